package com.calmevex.MobileRapport;

import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import sd.sdutils.Converter;

/**
 * The SignatureGestureView allows the user to sign with his 
 * finger on the touch screen.
 */
public class SignatureGestureView extends ListItemView {
	/**
	 * Contains the default text size of the signature information
	 * text view.
	 */
	public static final float DEFAULTSIGNATUREDESCRIPTIONTEXTSIZE = 22.0f;
	/**
	 * The GestureOverlayView which will be used to draw the signature.
	 */
	private GestureOverlayView mSignatureOverlay = null;
	
	/**
	 * Back counts as cancel: the caller gets RESULT_CANCELED and no intent, so no signature path
	 * or UUID.
	 */
	@Override
	public void onBackPressed() {
		// Response without data.
		sendResponse(RESULT_CANCELED, null);
	}
	
	@Override
	public void onCreate(Bundle theSavedInstanceState) {
		super.onCreate(theSavedInstanceState);
		
		// Set the layout.
		setContentView(R.layout.signature_gesture);
		
		// Initialize the UI of this view.
		initializeUI();
	}
	
	/**
	 * Scales the base size by the device scaling factor, e.g. a factor of 1.5 gives 22 × 1.5 = 33
	 * sp.
	 */
	protected float calculateSignatureDescriptionTextSize() {
		return (DEFAULTSIGNATUREDESCRIPTIONTEXTSIZE * mScalingFactor.getValueAsFloat());
	}
	
	@Override
	protected void prepareIntent(Intent theIntent) {
		
	}
	
	/**
	 * Initialize all UI relevant items of this view.
	 */
	private void initializeUI() {
		// Configure header.
		addHeader(R.drawable.layer_header_background_green, 
				  mScalingSelectorAssistant.getOkSelector(), 0, R.string.header_title_signature_gesture, 
				  R.color.white, 0, 0,
				  mScalingSelectorAssistant.getCancelSelector());
		// Configure the signature overlay.
		mSignatureOverlay = (GestureOverlayView) findViewById(R.id.booking_gestureoverlayview);
		// Configure the OK button.
		View.OnClickListener okOnClickListener = new View.OnClickListener() {		
			// Takes a snapshot of the overlay, saves it as a PNG and returns its path and UUID.
			// The drawing cache is enabled only around the snapshot.
			@Override
			public void onClick(View theV) {
				// Enable the cache of the signature overlay.
				mSignatureOverlay.setDrawingCacheEnabled(true);
				// Get the content of the signature overlay as bitmap.
				Bitmap signatureImage = Bitmap.createBitmap(mSignatureOverlay.getDrawingCache());
				// Disable the cache of the signature overlay.
				mSignatureOverlay.setDrawingCacheEnabled(false);
				// Specify the extension of the signature file.
				String fileExtension = ".png";
				// Create a new MobilRapport directory.
				File signatureDir = new File(Environment.getExternalStorageDirectory(), "MobilRapport");
				// The result is ignored. An existing directory is fine. If the directory cannot be
				// created, opening the stream below throws and the catch reports it.
				signatureDir.mkdir();
				// Create a unique random id.
				String uuid = UUID.randomUUID().toString();
				// Generate the signature file path.
				File signatureFile = new File(signatureDir, (uuid + fileExtension));
				// Create file writer to store the signature image.
				FileOutputStream fos = null;
				// Each file is named by a random UUID, so every OK press writes a new file and
				// never overwrites an old one. PNG is lossless, so the quality value 95 has no
				// effect. On any failure the error dialog is shown and no response is sent, so the
				// view stays open and the user can press OK again.
				try {
					// Open the file.
					fos = new FileOutputStream(signatureFile);
					// Write the bitmap into the image file.
					if (!signatureImage.compress(Bitmap.CompressFormat.PNG, 95, fos)) {
						throw new IOException("The signature image could not be written.");
					}
					// Close the file.
					fos.close();
				} catch (Exception e) {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException closeException) {
							// Nothing more can be done here.
						}
					}
					// Show the exception text.
					ModalDialog.showErrorDialog(handleException(e), 
												SignatureGestureView.this);
					
					// Exit the method.
					return;
				}
	
				// Create a new intent.
				Intent resultIntent = new Intent();
				// Add the signature path information to the intent.
				resultIntent.putExtra("INTENT_KEY_SIGNATURE_PATH", signatureFile.getPath());
				// Add the signature UUID to the intent.
				resultIntent.putExtra("INTENT_KEY_SIGNATURE_UUID", uuid);
				// Response with signature information.
				sendResponse(RESULT_OK, resultIntent);
			}
		};
		// Get the frame layout of the OK button of the header.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_1);
		// Check if layout is found.
		if (frameLayout != null) {
			// Add the above created on click listener to the OK button.
			frameLayout.setOnClickListener(okOnClickListener);
		}
		
		// Get the image view of the OK button of the header.
		ImageView imageView = (ImageView) findViewById(R.id.adapter_header_icon_left_1);
		// Check if image view is found.
		if (imageView != null) {
			// Add the above created on click listener to the OK button.
			imageView.setOnClickListener(okOnClickListener);
		}
		// Configure the cancel button.
		// Get the frame layout of the cancel button of the header.
		frameLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_right_2);
		// Check if layout is found.
		if (frameLayout != null) {
			// Add a cancel on click listener to the cancel button.
			frameLayout.setOnClickListener(setButtonListener(RESULT_CANCELED));
		}
		
		// Get the image view of the cancel button of the header.
		imageView = (ImageView) findViewById(R.id.adapter_header_icon_right_2);
		// Check if image view is found.
		if (imageView != null) {
			// Add a cancel on click listener to the cancel button.
			imageView.setOnClickListener(setButtonListener(RESULT_CANCELED));
			
		}
		// Get the information about the view.
		TextView tv = (TextView) findViewById(R.id.signature_description);
		// Check if text view is found.
		if (tv != null) {
			// Set the scaled text size of the description.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateSignatureDescriptionTextSize());
		}
		
		// Configure the separator between gestureoverlayview and background.
		ImageView separator = (ImageView) findViewById(R.id.separator);

		// Check if found.
		if (separator != null) {
			// Get related layout parameter of gestureoverlayview.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) separator.getLayoutParams();
			// Correct size of the related bottom margin to be available.
			lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, (int)(lp.bottomMargin * mScalingFactor.getValueAsFloat()));
		}
		
		// Configure the clear button.
		ImageView clearButton = (ImageView) findViewById(R.id.booking_signature_clear_imageview);
		
		// Check if button is available.
		if (clearButton != null) {
			// Add the relevant clear icon  for current scaling.
			clearButton.setImageResource(mScalingIconAssistant.getDeleteIcon());
			// Get current layout parameters.
			ViewGroup.LayoutParams clearButtonLPs = clearButton.getLayoutParams();
			// Set corrected width.
			clearButtonLPs.width = (int) Converter.dipToPixels(this, 38 * mScalingFactor.getValueAsFloat());
			// Set corrected height.
			clearButtonLPs.height = (int) Converter.dipToPixels(this, 38 * mScalingFactor.getValueAsFloat());
		}
	}
}
