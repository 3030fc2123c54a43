package com.calmevex.MobileRapport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevex.MobileRapport.model.EBookingState;
import com.calmevex.MobileRapport.model.Picture;
import com.calmevex.MobileRapport.tools.PictureAssistant;

import java.io.IOException;
import java.io.Serializable;
import java.util.Set;

import sd.sdutils.Converter;

/**
 * View for showing the details of a selected picture.
 * 
 */
public class PictureDetailView extends ListItemView
{

    /** Key for depicting the picture object in the intent. */
    private static final String INTENT_KEY_PICTUREDETAIL = new String("INTENT_KEY_PICTUREDETAIL");
    
    /** Picture object. */
    private Picture mPicture = null;
    
    /** Status of the booking the user currently works with. */
    private EBookingState mBookingState = EBookingState.bDraft;
    
    /**
     * Checks if some activity will initialize the app with hw accelerated
     * graphics.
     * 
     * @param theActivity
     *            information about the launching activity
     * @return <code>true</code> if hw accelerated graphics will be available,
     *         <code>false</code> otherwise
     */
    public static boolean hasHardwareAcceleration(Activity theActivity)
    {
        // Starts as true so that the early return below reports hardware acceleration when only
        // the activity's manifest flag is set.
        boolean hasFlag = true;

        // Fall back to the activity info if the window flag is not set
        Window window = theActivity.getWindow();
        // The window flag is checked first; if the window is missing or lacks the flag, the
        // activity info from the package manager decides.
        if (window == null
            || (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) == 0)
        {
            try
            {
                PackageManager pm = theActivity.getPackageManager();
                ActivityInfo info = pm.getActivityInfo(theActivity.getComponentName(), 0);

                // The manifest declares hardware acceleration for this activity, so the result is
                // true even without the window flag.
                if ((info.flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0)
                {
                    return hasFlag;
                }
            }
            catch (PackageManager.NameNotFoundException ex)
            {
                // NOTE: should not happen, we should be searching for
                // ourselves.
                Log.e("Chrome", "getActivityInfo(self) should not fail");
            }

            // Reached when neither flag is set or the activity info lookup failed, so the result
            // is false.
            hasFlag = false;
        }

        return hasFlag;
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.picturedetail);
        
        // Restore the content from a previous stored state
        if (savedInstanceState != null)
        {
        	// The restored picture keeps any unsaved description edits, and initializeContent only
        	// reads the intent while mPicture is still null.
        	mPicture = (Picture) savedInstanceState.getSerializable("Picture");
        	Serializable state = savedInstanceState.getSerializable("BookingState");
        	if (state instanceof EBookingState)
        	{
        		mBookingState = (EBookingState) state;
        	}
        }
                
        // Only reading the EXIF data can throw here. After the error dialog the view still gets
        // its listeners, with the image left empty.
        try
        {
        	initializeContent();
        }
        catch (IOException e)
        {
        	String message = getString(R.string.picture_error_exif);
			ModalDialog.showErrorDialog(message, this);
        }
        // Listeners are attached after the content, so filling the description from the picture
        // does not set the modified flags.
        initializeListener();
    }

	/**
	 * @see com.calmevex.MobileRapport.ListItemView#onRestoreInstanceState(android.os.Bundle)
	 */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);
    }
	
	/**
	 * @see com.calmevex.MobileRapport.ListItemView#onSaveInstanceState(android.os.Bundle)
	 */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
    	super.onSaveInstanceState(savedInstanceState);
    	
    	// Store the content
        savedInstanceState.putSerializable("Picture", mPicture);
        savedInstanceState.putSerializable("BookingState", mBookingState);
    }

	/**
	 * @see com.calmevex.MobileRapport.BaseView#onRestart()
	 */
    @Override
    protected void onRestart()
    {		
        // The transition override comes before the base onRestart and only runs on devices that
        // report custom animation support.
        if (mApplication.isDeviceCustomAnimationCompatible())
        {        
	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
        
    	super.onRestart();
    }

	/**
	 * @see com.calmevex.MobileRapport.ListItemView#prepareIntent(android.content.Intent)
	 */
    @Override
	protected void prepareIntent(Intent theIntent)
	{
	    // Prepare intent with data from this view to return to parent view
		theIntent.putExtra(INTENT_KEY_PICTUREDETAIL, mPicture);
	}

	/**
	 * Handle bundle from parent view (containing all needed informations).
	 * 
	 * @param theBundle
	 *            bundle from the parent view
	 */
    private void handleBundle(Bundle theBundle)
    {
    	// Every extra holding a Picture is taken, whatever its key, so with several the last one
    	// iterated wins. The booking state is only read under its dedicated key.
    	if (theBundle != null)
    	{
	    	// Get selected stored picture object out of the bundle
	        Set<String> keys = theBundle.keySet();
			for (String key : keys) {
			    Serializable o = getIntent().getSerializableExtra(key);
			    if (o != null && o instanceof Picture)
				{
			    	mPicture = (Picture) o;
				}
			    else if (key.equals(MainView.INTENT_KEY_BOOKING_STATE) && o != null && o instanceof EBookingState)
    			{
    				mBookingState = (EBookingState) o;    					
    			}
			}
    	}
    }
    
	/**
	 * Initialize the content of this view.
	 * @throws IOException
	 */
    private void initializeContent() throws IOException
    {
    	// Handle intent from parent view (containing all needed informations) if there is no persistent object restored from last time
        Bundle bundle = getIntent().getExtras();
		// A picture restored from the saved state takes precedence over the one passed in the
		// intent.
		if (bundle != null && mPicture == null)
		{
			handleBundle(bundle);
		}        
        
        // Setup the header with design buttons and header name and description as well as content type
        addHeader(
        	R.drawable.layer_header_background_light_gray,
        	mScalingSelectorAssistant.getBackSelector(), 
        	0, 
        	0, 
        	R.color.white, 
        	0, 
        	0, 
        	mScalingSelectorAssistant.getCancelSelector());
        
        // Refresh the header title
        refreshHeaderTitle();
        
        // Set picture into image view
        ImageView iv = (ImageView) findViewById(R.id.picturedetail_image_image);
    	// Without a picture or a path the image view stays empty, but the rest of the view is
    	// still set up.
    	if (iv != null && mPicture != null && mPicture.getPath() != null)
    	{
    		hasHardwareAcceleration(this);
    		
    		BitmapFactory.Options options = null;    		
    		options = new BitmapFactory.Options();
    		
    		String imagePath = mPicture.getPath();
    		int inSampleSize = PictureAssistant.getInSampleSize();    		
    		// Decodes at reduced resolution to limit memory use. For example, a value of 4 yields
    		// a quarter of the width and height.
    		options.inSampleSize = inSampleSize;
    		
    		final Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
    		// decodeFile returns null for unreadable files. The view then stays empty, and no EXIF
    		// data is read.
    		if (bitmap != null)
    		{    			
    			// Setup rotation
    			ExifInterface ei = new ExifInterface(imagePath);
    			// A file without an orientation tag is treated as ORIENTATION_NORMAL.
    			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 
    			        ExifInterface.ORIENTATION_NORMAL);
    			
    			int rotation = Converter.exifRotationToDegrees(orientation);
    			
    			Matrix matrix = new Matrix();
    			// The modulo keeps the angle within one full turn.
    			matrix.postRotate(rotation % 360);
    			// Applying the rotation in a new bitmap with filtering shows the photo upright
    			// regardless of how the camera stored it.
    			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    			
    			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			    iv.setImageBitmap(rotatedBitmap);
    		}            			
    	}
    	
    	// Set the delete button image and adjust size
    	ImageView objectImage = (ImageView) findViewById(R.id.picturedetail_image_delete_button);
    	if (objectImage != null)
    	{
    		// Pictures of an uploaded booking cannot be deleted, so the delete button is removed
    		// from the layout.
    		if (mBookingState == EBookingState.bUploaded)
    		{
    			objectImage.setVisibility(View.GONE);
    		}
    		else
    		{
    			// Set the delete icon matching the scaling
    	    	objectImage.setImageResource(mScalingIconAssistant.getDeleteIcon());
    	    	
    	    	// Adjust size
    	        ViewGroup.LayoutParams objectParams = objectImage.getLayoutParams();
    	        // The 38 dp base size grows with the scaling factor. For example, a factor of 1.5
    	        // gives 57 dp, converted to pixels and truncated to int.
    	        objectParams.height = (int) Converter.dipToPixels(this, 38 * mScalingFactor.getValueAsFloat());
    	        objectParams.width = (int) Converter.dipToPixels(this, 38 * mScalingFactor.getValueAsFloat());
    		}
    	}
    	
    	final EditText editText = (EditText) findViewById(R.id.picturedetail_description_edittext);
    	if (editText != null)
    	{
	        float designFactor = calculateTitleTextSize();
	        // The description uses the same scaled size as the header title, in sp.
	        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, designFactor);
    		if (mPicture != null && mPicture.getDescription() != null)
    		{
    			editText.setText(mPicture.getDescription());
    		}
    		
    		if (mBookingState == EBookingState.bUploaded)
    		{
    			// Uploaded bookings are read-only. Because the field can no longer gain focus, the
    			// focus listener never fires for it.
    			editText.setFocusable(false);
    			editText.setEnabled(false);
    		}
    	}
    }
    
    /**
	 * Initialize listeners for the header buttons, the description edit text
	 * and the delete button.
	 */
    private void initializeListener()
    {
    	FrameLayout frameLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_1);
    	if (frameLayout != null)
    	{
    		// Set onClick listener to this layout container
    		frameLayout.setOnClickListener(setButtonListener(-1));
    	}    
    	
    	ImageView backButtonIcon = (ImageView) findViewById(R.id.adapter_header_icon_left_1);
    	if (backButtonIcon != null)
    	{
    		backButtonIcon.setOnClickListener(setButtonListener(-1));
    	}
    	
    	FrameLayout frameLayout2 = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_right_2);
    	if (frameLayout2 != null)
    	{
    		// Set onClick listener to this layout container
    		frameLayout2.setOnClickListener(setButtonListener(0));
    	}    		
    	
    	ImageView accept = (ImageView) findViewById(R.id.adapter_header_icon_right_2);
    	if (accept != null)
    	{
    		accept.setOnClickListener(setButtonListener(0));
    	}
    	
    	final EditText editText = (EditText) findViewById(R.id.picturedetail_description_edittext);
    	if (editText != null)
    	{
    		editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
    		{
				@Override
				public void onFocusChange(View theView, boolean theHasFocus)
				{					
					if (theHasFocus)
					{
						// Places the cursor after the existing text when editing starts.
						editText.setSelection(editText.length());
						editText.removeTextChangedListener(mTextWatcher);
						editText.addTextChangedListener(mTextWatcher);
					}
				}    			
    		});
    		
    		TextWatcher textWatcher = new TextWatcher()
    		{
				@Override
				public void onTextChanged(CharSequence theSequence, int theStart, int theBefore, int theCount)
				{					
        	    	String text = theSequence.toString();
        	        // Clearing the field stores null rather than an empty description.
        	        if (text.length() > 0)
        	        {
        	        	mPicture.setDescription(theSequence.toString());
        	        }
        	        else
        	        {
        	        	mPicture.setDescription(null);
        	        }
        	        
        	        // Any edit marks both this view and the main view as modified.
        	        mModified = true;
        	        mMainModified = true;
				}

				@Override
				public void beforeTextChanged(CharSequence theSequence, int theStart, int theBefore, int theCount)
				{										
				}

				@Override
				public void afterTextChanged(Editable theEditable)
				{										
				}
    		};
    		
    		editText.addTextChangedListener(textWatcher);
    	}
    	
    	ImageView objectImage = (ImageView) findViewById(R.id.picturedetail_image_delete_button);
    	if (objectImage != null)
    	{
    		objectImage.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View theView)
				{
					// Show a dialog for really deleting it...
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PictureDetailView.this);
					alertDialogBuilder
						.setTitle(getString(R.string.picturedetail_delete_button_contentdescription))
						.setMessage(getString(R.string.picturedetail_delete_confirmation_question))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								// The picture is only flagged as deletable here before the
								// response is sent.
								mPicture.setDeletable(true);
								
								// Send intent to parent view
								PictureDetailView.super.sendResponse(Activity.RESULT_OK, null);
								
							}
						})
						.setNegativeButton(getString(R.string.default_cancel_button_no), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								// Nothing to do here

							}
						});
														
					// Create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// Show it
					alertDialog.show();
					
				}
			});
    	}
    }
    
    /**
     * Refresh the header title with the file name of the picture.
     */
	private void refreshHeaderTitle() {
		TextView title = (TextView) findViewById(R.id.adapter_header_title);
		// The title is only replaced when a file name exists; otherwise the header keeps what
		// addHeader set.
		if (title != null && mPicture != null && mPicture.getFileName() != null) {
			title.setText(mPicture.getFileName());
			title.setTextColor(getResources().getColor(R.color.white));
		}
	}

}
