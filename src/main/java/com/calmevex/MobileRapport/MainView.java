/*
 * Drives the screen for creating or editing one booking: it builds a list of rows from the
 * configuration (time record, employee, project, phase, document, position, wage, additional
 * service, material, pictures, signature and barcode), opens a sub-activity when a row is tapped,
 * and merges the returned extras into mBooking before refreshing the rows. The booking arrives in
 * one of three ways: as an intent extra, from saved instance state, or loaded asynchronously by
 * id, in which case onLoadFinished builds the rows. Barcode scans go through IntentIntegrator, and
 * the scanned number is looked up asynchronously. analysisOfBarcodeScan then either applies a
 * single hit or opens a selection list under request code 321. Leaving asks through a popover
 * whether to save or discard, and sending first validates the required inputs and then writes the
 * booking as finished. A Handler runnable refreshes an open time record every second and is
 * removed on every path that leaves the screen.
 */
package com.calmevex.MobileRapport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevex.MobileRapport.adapter.ListItemAdapter;
import com.calmevex.MobileRapport.barcode.IntentIntegrator;
import com.calmevex.MobileRapport.barcode.IntentResult;
import com.calmevex.MobileRapport.database.BaseSQLHelper;
import com.calmevex.MobileRapport.database.BookingSQLHelper;
import com.calmevex.MobileRapport.database.DocumentSQLHelper;
import com.calmevex.MobileRapport.database.EmployeeSQLHelper;
import com.calmevex.MobileRapport.database.ProjectSQLHelper;
import com.calmevex.MobileRapport.database.WageSQLHelper;
import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.interfaces.DialogHandler;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.lists.ESelectionType;
import com.calmevex.MobileRapport.lists.TagsItemList;
import com.calmevex.MobileRapport.model.AdditionalService;
import com.calmevex.MobileRapport.model.Booking;
import com.calmevex.MobileRapport.model.Configuration;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.EBookingState;
import com.calmevex.MobileRapport.model.EDocumentType;
import com.calmevex.MobileRapport.model.Employee;
import com.calmevex.MobileRapport.model.Material;
import com.calmevex.MobileRapport.model.Phase;
import com.calmevex.MobileRapport.model.Picture;
import com.calmevex.MobileRapport.model.Position;
import com.calmevex.MobileRapport.model.Project;
import com.calmevex.MobileRapport.model.Signature;
import com.calmevex.MobileRapport.model.TimeRecord;
import com.calmevex.MobileRapport.model.Wage;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import sd.sdutils.Constants;
import sd.sdutils.Converter;

/**
* Main view when you enter a date to add or modify an booking.
*/
public class MainView extends ListItemView implements DatabaseHandler<Booking>, DialogHandler {
	
	/**
	 * Default size of the send button size.
	 */
	public static final float DEFAULTSENDICONSIZE = 130f;

	/* Private fields */
	
	private static final int REQUEST_CHANGED_BOOKING = 99;
	
	/**
	 * Bundle keys for the extras handed to sub-activities; these two are public so other screens
	 * can read the signature and the booking state under the same names.
	 */
	public static final String INTENT_KEY_SIGNATURE = new String("INTENT_KEY_SIGNATURE");
	public static final String INTENT_KEY_BOOKING_STATE = new String("INTENT_KEY_BOOKING_STATE");
	
	/**
	 * Keys for the current selection passed to each picker screen. Results do not come back under
	 * these keys: the manage methods read the returned bundle by its key set or by the extradata
	 * string resources.
	 */
	private static final String INTENT_KEY_ADDITIONALSERVICE = new String("INTENT_KEY_ADDITIONALSERVICE");
	private static final String INTENT_KEY_DOCUMENT = new String("INTENT_KEY_DOCUMENT");
	private static final String INTENT_KEY_WAGE = new String("INTENT_KEY_WAGE");
	private static final String INTENT_KEY_MATERIALUSAGE = new String("INTENT_KEY_MATERIALUSAGE");
	private static final String INTENT_KEY_PHASE = new String("INTENT_KEY_PHASE");
	private static final String INTENT_KEY_POSITION = new String("INTENT_KEY_POSITION");
	private static final String INTENT_KEY_PROJECT = new String("INTENT_KEY_PROJECT");
	private static final String INTENT_KEY_TIMERECORD = new String("INTENT_KEY_TIMERECORD");
	
	/**
	 * Date text taken from the "Date" intent extra. It is parsed with mDateFormatter when saving
	 * or when answering the caller, and it is also shown as the time record row description.
	 */
	private String mCurrentDate = null;
	
	/**
	 * Set for bookings that come with a document or position assignment; createMainViewElements
	 * then shows project, phase and document as read-only footers instead of selectable rows.
	 */
	private boolean mIsAssistant = false;
	/**
	 * True only when the booking was handed over directly in the intent; back navigation then
	 * always shows the full "new" popover, whose discard option deletes picture files.
	 */
	private boolean mIsAssistantNew = false;
	
	/**
	 * Free booking flag; it enables the default-value lookups for rows and starts a running time
	 * record when the time mode is not duration based.
	 */
	private boolean mIsFree = false;
	/*
	 * The present booking which the main view represents.
	 */
	private Booking mBooking = null;
	/**
	 * Taken from the application object in onCreate, and written back to it when restored from
	 * saved state.
	 */
	private Configuration mConfiguration = null;
	
	/* SQL Database Helper */
	private EmployeeSQLHelper mEmployeeSQLHelper = null;
	
	/*
	 * Database asnychronous handler.
	 */
	private DatabaseHandler<Document> mDocumentHandler = null;
	/**
	 * Async result handler for the employee default-value lookup started by addEmployeeListItem.
	 */
	private DatabaseHandler<Employee> mEmployeeHandler = null;
	/**
	 * Home icon in the header; besides handling clicks, it is the anchor for the save/discard
	 * popover.
	 */
	private ImageView mHome = null;
	
	/*
	 * Elements of the main view.
	 */
	private TagsItemList mMainViewElements = null; 
	/**
	 * Handlers for project and wage default-value lookups; each applies the first result and
	 * refreshes the row that started the query.
	 */
	private DatabaseHandler<Project> mProjectHandler = null;
	private DatabaseHandler<Wage> mWageHandler = null;
	/**
	 * Receives the objects found for a scanned barcode number and passes them to
	 * analysisOfBarcodeScan.
	 */
	private DatabaseHandler<Object> mScanResultHandler = null;
	
	/*
	 * List of footer items.
	 */
	private List<View> mFooterViews = new ArrayList<View>();
	
	/**
	 * Handler and runnable that tick the open time record row; the runnable must be removed before
	 * finishing or starting another activity, otherwise it keeps reposting itself.
	 */
	private Handler mMainHandler = null;
	private Runnable mRunnableDuration = null;
	
	/* Public Methods */
	
	@Override
	public void onBackPressed() {
		// ask for saving or discarding changes before leaving
		if (mIsFree == false && mBooking.getId() != 0) {
			// A stored, non-free booking (non-zero id) that was passed in new gets the "new"
			// popover; a stored booking that was only edited gets the change popover; an untouched
			// one closes directly.
			if (mIsAssistantNew == true) {
				createPopOverMenu(mHome, true);
			} else if (mMainModified == true) {
				createPopOverMenu(mHome, false);
			} else {
				closeActivity();
			}
		} else if (mMainModified == false && mIsAssistantNew == false) {
			// A free or not yet stored booking closes without asking only if nothing was modified
			// and it is not a new assistant booking; otherwise the "new" popover decides between
			// saving and discarding.
			closeActivity();
		} else {
			createPopOverMenu(mHome, true);
		}
	}

	/**
	 * Required by DatabaseHandler; counting queries are not used by this screen.
	 */
	@Override
	public void onCountFinished(int theCount, Object theObject, Exception theException) {
		// nothing
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class runs first because the fields used below, such as mApplication,
        // mScalingSelectorAssistant and mAdapter's type, come from ListItemView.
        super.onCreate(savedInstanceState);
		
        // The configuration must be read before any row is built, because every add*ListItem
        // method reads captions and defaults from it.
        mConfiguration = mApplication.getConfiguration();
        
        // get the current date of the main view
        mCurrentDate = this.getIntent().getStringExtra("Date");
        
        // instanciate the employee sql helper object
        mEmployeeSQLHelper = new EmployeeSQLHelper(this);
        
        // initialize database handler
		initializeDatebaseHandler();
		
        // The date pattern comes from a string resource; the same formatter parses mCurrentDate in
        // updateOrInsertBooking and sendResponseWithDate.
        mDateFormatter = new SimpleDateFormat(getString(R.string.dateformat_dede));
		
        setContentView(R.layout.listitemlist);
        
		// The adapter is built over this list, so later rebuilds clear and refill this same
		// instance rather than replace it.
		mMainViewElements = new TagsItemList(ESelectionType.tiltRadioButtonType, 0, 0, 0, 0);
		mMainModified = false;
		
		mAdapter = new ListItemAdapter(this, R.layout.listitem, mMainViewElements);
		
		// -1 marks "no id passed", meaning a new booking; the send button check further down
		// relies on this value.
		long bookingId = getIntent().getLongExtra("booking_id", -1);
		mBooking = (Booking)getIntent().getSerializableExtra("Booking");
		
		mIsFree = getIntent().getBooleanExtra("isFree", false);
		
		// Three start paths: the booking is loaded by id when neither the intent nor saved state
		// carries it; it is restored from saved state after recreation; or it is passed directly
		// as a new assistant booking.
		if (savedInstanceState == null && mBooking == null) {
			BookingSQLHelper book = new BookingSQLHelper(this);
			// The result comes back in this class's onLoadFinished, which builds the rows once the
			// booking is known.
			book.getBookingForIdAsync(bookingId, null, this);
		} else if (savedInstanceState != null && mBooking == null) {
			// Restoring also puts the saved configuration back into the application object.
			// mMainModified is set to true so that leaving asks whether to save the recovered
			// edits.
			mBooking = (Booking)savedInstanceState.getSerializable("Booking");
			mApplication.setConfiguration((Configuration)savedInstanceState.getSerializable("Config"));
			mConfiguration = mApplication.getConfiguration();
			createMainViewElements();
			mIsFree = savedInstanceState.getBoolean("isFree");
			mMainModified = true;
			refreshAllListItems();
		} else {
			// A booking passed in the intent counts as new and assisted, so rows render in
			// assistant mode, and back navigation treats it as unsaved even if nothing changed.
			mIsAssistantNew = true; // new assistant booking
			mIsAssistant = true;
			mIsFree = mBooking.isFree();
			createMainViewElements();
			refreshAllListItems();
		}
		
		// On the async path mBooking is still null here, so an empty placeholder keeps the code
		// below from failing; onLoadFinished replaces it when the load returns a booking.
		if (mBooking == null) {
			// create new booking instance if none is existing
			mBooking = new Booking();
		}
		
		if (mIsFree && mConfiguration != null) {
			// When the time mode does not contain "duration", a free booking starts as a running
			// come/go style record beginning now with no end. refreshAllListItems then ticks it
			// every second.
			if (!mConfiguration.getTimeMode().contains("duration")) {
				mBooking.setTimeRecord(new TimeRecord(new Date(), null));
			}
		}

		// This runs after the booking exists, so a free booking with a configured employee caption
		// gets its default employee synchronously.
		checkAndSetForCaptionEmployee();
		
		// Non-free bookings first get a header with the no-document and no-position placeholders,
		// and a second header call follows with the real reference and description when both are
		// assigned.
		if (mIsFree == false) {
			// check if booking has assignments (project, document or position)
			addHeader(	R.drawable.layer_header_background_green, 
					mScalingSelectorAssistant.getAppSelector(), 
					0, 
	            	getString(R.string.mainview_no_document_assignment), 
	            	R.color.white, 
	        		getString(R.string.mainview_no_position_assignment), 
	        		0, 
					mScalingSelectorAssistant.getSendSelector());
			
            if (mBooking.getDocument() != null && mBooking.getPosition() != null) {
				addHeader(	R.drawable.layer_header_background_green, 
					mScalingSelectorAssistant.getAppSelector(), 
					0, 
            		mBooking.getDocument().getReference(), 
            		R.color.white, 
            		mBooking.getPosition().getDescription(), 
            		0, 
					mScalingSelectorAssistant.getSendSelector());
            }
		} else {
			// A free booking has no assignment to show, so its header carries only the generic
			// booking title.
			addHeader(	R.drawable.layer_header_background_green, 
					mScalingSelectorAssistant.getAppSelector(), 
					0, 
	            	getString(R.string.booking), 
	            	R.color.white, 
	        		"", 
	        		0, 
					mScalingSelectorAssistant.getSendSelector());
		}
		
        // One listener serves both the send icon and its surrounding frame, so a tap on either
        // area triggers the same validation in onSendClicked.
        View.OnClickListener sendOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSendClicked();
			}
		};
        
        // The widths are scaled before visibility is decided, so that the send area has its final
        // size whether it is shown or not.
        scaleSendLayoutAndButton();
		
		FrameLayout secondRightLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_right_2);
		if (secondRightLayout != null) {
			secondRightLayout.setOnClickListener(sendOnClickListener);
		}
		
        ImageView send = (ImageView)findViewById(R.id.adapter_header_icon_right_2);
        if (send != null) {
        	// The send button is hidden only for a booking opened by id that is not a draft. For
        	// example, a new booking (id -1) shows send. On the async path this is judged on the
        	// placeholder, and onLoadFinished sets it again from the loaded state.
        	if (bookingId != -1 && (mBooking == null || mBooking.getState() != EBookingState.bDraft)) {
        		send.setVisibility(View.GONE);
        		if (secondRightLayout != null) {
        			secondRightLayout.setVisibility(View.GONE);
        		}
        	} else {
        		send.setVisibility(View.VISIBLE);
        		if (secondRightLayout != null) {
        			secondRightLayout.setVisibility(View.VISIBLE);
        		}
        	}
        	send.setOnClickListener(sendOnClickListener);
        }
		
        // The header home icon goes through onBackPressed so the hardware back key and the icon
        // ask the same save or discard question.
        View.OnClickListener homeOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
	    
		FrameLayout homeFrameLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_left_1);
		if (homeFrameLayout != null) {
			homeFrameLayout.setOnClickListener(homeOnClickListener);
		}
		
		mHome = (ImageView)findViewById(R.id.adapter_header_icon_left_1);
        if (mHome != null) {
        	mHome.setOnClickListener(homeOnClickListener);
        }
    }
	
	@Override
	public void onDialogPositiveDismiss(Object theObject) {
		// Scanned material is merged by EAN. If the EAN is already listed, its quantity grows, so
		// 2 plus a scanned 3 gives 5; otherwise the material is appended as a new entry.
		if (theObject instanceof Material) {
			Material material = (Material)theObject;
			// add to material list
			boolean isInsideMaterial = false;
			for (Material mat : mBooking.getMaterialList()) {
				if (mat.getEAN().equals(material.getEAN())) {
					isInsideMaterial = true;
					mat.setQuantity(mat.getQuantity() + material.getQuantity());
				}
			}
			if (isInsideMaterial == false) {
				mBooking.addMaterial(material);
			}
			Toast.makeText(this, getString(R.string.main_view_material_found) + material.getDescription(), Toast.LENGTH_SHORT).show();
	
			refreshAllListItems();
			mMainModified = true;
			
        	// After each confirmed material the scanner restarts, so several articles can be
        	// scanned in a row; non-material hits restart it in setResultForBooking.
        	IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.initiateScan();
		}
   			
	}

	@Override
	public void onLoadFinished(List<Booking> theList, Object theObject, Exception theException) {
		// An empty result with no error means no stored booking was found, so rows are built for
		// the placeholder created in onCreate.
		if (theException == null && theList != null && theList.size() == 0) {
			createMainViewElements();
			refreshAllListItems();
		// handle error if it exists
		} else if (theException == null) {
			// booking loaded
			if (theList.size() > 0) {
				// Only the first loaded booking is used; the header is chosen by its free flag,
				// and assisted bookings fall back to placeholder texts for a missing document or
				// position.
				mBooking = theList.get(0);
				if (mBooking != null) {
					if (mBooking.isFree()) {
						// booking is free
			            addHeader(	R.drawable.layer_header_background_green, 
			            		mScalingSelectorAssistant.getAppSelector(), 
			            		0, 
			            		getString(R.string.booking), 
			            		R.color.white, 
				        		"", 
				        		0, 
				        		mScalingSelectorAssistant.getSendSelector());
					} else {
						// booking is assisted
						mIsAssistant = true;
			        	String doc = getString(R.string.mainview_no_document_assignment);
			        	if (mBooking.getDocument() != null) {
			        		doc = mBooking.getDocument().getReference();
			        	}
			        	String pos = getString(R.string.mainview_no_position_assignment);
			        	if (mBooking.getPosition() != null) {
			        		pos = mBooking.getPosition().getDescription();
			        	}
			            addHeader(	R.drawable.layer_header_background_green, 
			            		mScalingSelectorAssistant.getAppSelector(), 
			            		0, 
			            		doc, 
			            		R.color.white, 
				        		pos, 
				        		0, 
				        		mScalingSelectorAssistant.getSendSelector());
					}
					Intent intent = getIntent();
					boolean isCopy = intent.getBooleanExtra("isCopy", false);
					// A copy request replaces the loaded booking with a new copy before the rows
					// are built, so the rows and a later save refer to the copy, while the header
					// already shows the original's document and position.
					if (isCopy == true) {
						mBooking = mBooking.copyIntoNewBooking();
					}
		            // handle main view elements
					createMainViewElements();
					refreshAllListItems();
					FrameLayout sendFrameLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_right_2);
					ImageView send = (ImageView)findViewById(R.id.adapter_header_icon_right_2);
					if (send != null) {
						scaleSendLayoutAndButton();
			        	// Drafts stay editable with the send button visible. Other states disable
			        	// the adapter so that rows cannot be changed, and they hide send with
			        	// INVISIBLE, which keeps its layout space.
			        	if (mBooking.getState() == EBookingState.bDraft) {
			        		if (sendFrameLayout != null) {
			        			sendFrameLayout.setVisibility(View.VISIBLE);
			        		}
			        		send.setVisibility(View.VISIBLE);
			        	} else {
			        		mAdapter.setEnabled(false);
			        		mAdapter.notifyDataSetChanged();
			        		if (sendFrameLayout != null) {
			        			sendFrameLayout.setVisibility(View.INVISIBLE);
			        		}
			        		send.setVisibility(View.INVISIBLE);
			        	}
					}	
				}
			}
		} else {
			// show error dialog
			ModalDialog.showErrorDialog(theException, this);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Nothing is restored here; onCreate reads the saved booking, configuration and free flag
		// back from the bundle.
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// These three values are exactly what onCreate's restore branch reads; it uses them only
		// when the intent carries no Booking extra.
		savedInstanceState.putSerializable("Booking", mBooking);
		savedInstanceState.putSerializable("Config", mConfiguration);
		savedInstanceState.putBoolean("isFree", mIsFree);
	}
	
	/*
	 * Retrieve results from other activities.
	 */
	@Override
	protected void onActivityResult(int theRequestCode, int theResultCode, Intent theData) {
		// The request codes are parsed from string resources, so they must equal the values that
		// openActivity passes to startActivityForResult through Integer.parseInt.
		int reqMainToEmployee = Integer.valueOf(getString(R.string.request_code_main_view_to_employee_view));
		int reqMainToTimeRecord = Integer.valueOf(getString(R.string.request_code_main_view_to_timerecord_view));
		int reqMainToAttitionalServices = Integer.valueOf(getString(R.string.request_code_main_view_to_additionalservice_view));
		int reqMainToWage = Integer.valueOf(getString(R.string.request_code_main_view_to_wage_view));
		int reqMainToProject = Integer.valueOf(getString(R.string.request_code_main_view_to_project_view));
		int reqMainToPhase = Integer.valueOf(getString(R.string.request_code_main_view_to_phase_view));
		int reqMainToDocument = Integer.valueOf(getString(R.string.request_code_main_view_to_document_view));
		int reqMainToPosition = Integer.valueOf(getString(R.string.request_code_main_view_to_position_view));
		int reqMainToMaterialUsage = Integer.valueOf(getString(R.string.request_code_main_view_to_materialusage_view));
		int reqMainToPicture = Integer.valueOf(getString(R.string.request_code_main_view_to_picture_view));
		
		if (theRequestCode ==  reqMainToEmployee){
			// Each branch acts only on RESULT_OK; a cancelled picker leaves the booking unchanged.
			if (theResultCode == RESULT_OK) {
				manageEmployees(theData);
			}
		} else if (theRequestCode ==  reqMainToTimeRecord){
			if (theResultCode ==  RESULT_OK) {
				manageTimeRecord(theData);	
			}
		} else if (theRequestCode ==  reqMainToAttitionalServices){
			if (theResultCode ==  RESULT_OK) {
				manageAdditionalService(theData);	
			}
		} else if (theRequestCode ==  reqMainToWage){
			if (theResultCode ==  RESULT_OK) {
				manageWage(theData);	
			}
		} else if (theRequestCode ==  reqMainToProject){
			if (theResultCode ==  RESULT_OK) {
				// A project, phase or document change can make the document a repair order, so
				// handleAdditionalService runs after each of them to flag and show the additional
				// service row.
				manageProject(theData);
				
				handleAdditionalService();
			}
		} else if (theRequestCode ==  reqMainToPhase){
			if (theResultCode ==  RESULT_OK) {
				managePhase(theData);
				
				handleAdditionalService();
			}
		} else if (theRequestCode ==  reqMainToDocument){
			if (theResultCode ==  RESULT_OK) {
				manageDocument(theData);
				
				handleAdditionalService();
			}
		} else if (theRequestCode ==  reqMainToPosition){
			if (theResultCode ==  RESULT_OK) {
				managePosition(theData);	
			}
		} else if (theRequestCode ==  reqMainToMaterialUsage){
			if (theResultCode ==  RESULT_OK) {
				manageMaterialUsage(theData);
			}
		} else if (theRequestCode ==  reqMainToPicture){
			if (theResultCode ==  RESULT_OK) {
				managePicture(theData);
			}
		} else if (theRequestCode == 321 && theResultCode == RESULT_OK) {
			// manage barcode scan
			Serializable base = theData.getSerializableExtra(getString(R.string.extradata_barcodescan));
			
			// A Material chosen in the barcode selection list still needs a quantity, so it goes
			// to the material dialog; onDialogPositiveDismiss merges it. Any other type is applied
			// directly.
			if (base instanceof Material) {
				base = (Material)base;
				ModalDialog.showMaterialFoundManagementDialog((Material)base, this, null, this);
			} else {
				setResultForBooking(base);
			}
		}
		
		if (theResultCode == RESULT_OK) {
			// Every successful result is also offered to IntentIntegrator; only a non-empty
			// scanned number starts the lookup.
			IntentResult scanResult = IntentIntegrator.parseActivityResult(theRequestCode, theResultCode, theData);
			if (scanResult != null) {
			    String number = scanResult.getContents();
			    // handle scan result
			    if (number != null && number.length() > 0) {
					// search objects for the scanned number
					BaseSQLHelper base = new BaseSQLHelper(this);
					// The lookup gets the booking and its document, and its matches arrive in
					// mScanResultHandler and then in analysisOfBarcodeScan.
					base.getObjectsForScanAsync(number, mBooking, mBooking.getDocument(), mScanResultHandler);
			    }
			}
		}
		super.onActivityResult(theRequestCode, theResultCode, theData);
		
		// All rows are refreshed after every result, whatever the request code or outcome, so the
		// rows always show the current booking.
		this.refreshAllListItems();
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Positions at or beyond count minus footer count belong to footer views, which are not
    	// adapter items; taps on them open nothing.
    	if (position < getListView().getCount()-getListView().getFooterViewsCount()) {
			ListItem item = (ListItem)mAdapter.getItem(position);
	    	openActivity(item);
    	}
    	super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected void onRestart() {
		// Redrawing on return lets rows pick up booking changes made while another activity was in
		// front.
		getListView().invalidateViews();
		super.onRestart();
	}

	@Override
	protected void prepareIntent(Intent theIntent) {
		// The per-second time record runnable is removed before another activity starts;
		// refreshAllListItems restarts it when results come back.
		if (mMainHandler != null) {
			mMainHandler.removeCallbacks(mRunnableDuration);
		}
	}
	
	/* Private Methods */

	/*
	 * Add barcode list item to the main view item list.
	 */
	private void addBarcodeListItem() {
		// The barcode row is a plain action row: tapping it in openActivity starts a scan, and it
		// has no count or description to refresh.
		ListItem barcodeItem = new ListItem(EItemType.itBarcode);
		barcodeItem.setLeftIconResourceId(mScalingIconAssistant.getBarcodeTransparentIcon());
		barcodeItem.setLeftTitle(getString(R.string.main_view_barcode_scan_from_document));
		barcodeItem.setChildrenStatus(new String());
		mMainViewElements.add(barcodeItem);		
	}
	
	/*
	 * Add document list item to the main view item list.
	 */
	private void addDocumentListItem() {
		ListItem documentItem = new ListItem(EItemType.itDocument);
		documentItem.setLeftIconResourceId(mScalingIconAssistant.getDocumentIcon());
		
		// The configured caption is preferred, with the fixed no-document text as the fallback;
		// the same rule is applied again in refreshDocument.
		String caption = mConfiguration.getDocument().getCaption();
		if (caption != null && caption.length() > 0)
			documentItem.setLeftTitle(caption);
		else
			documentItem.setLeftTitle(getString(R.string.mainview_no_document_assignment));
		
		documentItem.setLeftDescription(getString(R.string.common_no_assignment_with_backets));
		documentItem.setChildrenStatus(new String());
		
		// read document if it is unset and the default value is set
		String defaultValue = mConfiguration.getDocument().getDefaultValue();
		// Only free bookings load the configured default document. The ListItem is passed along so
		// mDocumentHandler can find this exact row by reference and refresh it.
		if (mIsFree && defaultValue != null && defaultValue.length() > 0) {
			DocumentSQLHelper helper = new DocumentSQLHelper(this);
			helper.getDocumentForNameAsync(defaultValue, null, documentItem, mDocumentHandler);
		}
		
		mMainViewElements.add(documentItem);
	}
	
	/*
	 * Add employee list item to the main view item list.
	 */
	private void addEmployeeListItem() {
		ListItem employeesItem = new ListItem(EItemType.itEmployee);
		employeesItem.setLeftIconResourceId(mScalingIconAssistant.getEmployeeIcon());
		
		// The employee caption follows the same rule as the other rows: the configured caption if
		// non-empty, otherwise the generic employee header title.
		String caption = mConfiguration.getEmployee().getCaption();
		if (caption != null && caption.length() > 0)
			employeesItem.setLeftTitle(caption);
		else
			employeesItem.setLeftTitle(getString(R.string.header_title_employee));
		
		employeesItem.setChildrenItemCount(getString(R.string.default_value_no_children_item_count));
		employeesItem.setChildrenStatus(new String());
		
		// read employee if it is unset and the default value is set
		String defaultValue = mConfiguration.getEmployee().getDefaultValue();
		// For free bookings the default employee is looked up asynchronously; mEmployeeHandler
		// replaces the booking's employees with the result and refreshes this row.
		if (mIsFree && defaultValue != null && defaultValue.length() > 0) {
			EmployeeSQLHelper helper = new EmployeeSQLHelper(this);
			helper.getEmployeeForNameAsync(defaultValue, employeesItem, mEmployeeHandler);
		}
		
		mMainViewElements.add(employeesItem);
	}
	
	private void addFooterToListView(String theHeading, String theDescription, int theImageResource) {
		// Create an inflater object from main view
		View view = getLayoutInflater().inflate(R.layout.footeritem, null);
    	
		ViewGroup innerRootLayout = (ViewGroup)view.findViewById(R.id.adapter_footer_layout);
		if (innerRootLayout != null) {
	    	// Sizes are scaled by mScalingFactor: the minimum height is the general adapter height
	    	// times the factor, the icon frame is 54dp times the factor, and the icon is a 38dp
	    	// square times the factor. For example, a factor of 1.5 gives an 81dp frame and a 57dp
	    	// icon.
	    	float height = Float.valueOf(getResources().getDimension(R.dimen.adapter_general_height)) * mScalingFactor.getValueAsFloat();
	    	innerRootLayout.setMinimumHeight((int)height);
		}

	    ViewGroup layout = (ViewGroup)view.findViewById(R.id.adapter_frame_footer_icon_left_1);
	    if (layout != null) {
        	ViewGroup.LayoutParams params = layout.getLayoutParams();
        	params.width = (int)Converter.dipToPixels(this, 54f * mScalingFactor.getValueAsFloat());
        }
	    
	    ImageView image = (ImageView)view.findViewById(R.id.adapter_footer_icon_left_1);
	    if (image != null) {
        	ViewGroup.LayoutParams params = image.getLayoutParams();
        	params.width = (int)Converter.dipToPixels(this, 38f * mScalingFactor.getValueAsFloat());
        	params.height = (int)Converter.dipToPixels(this, 38f * mScalingFactor.getValueAsFloat());
        	image.setImageResource(theImageResource);
	    }
	    
	    TextView title = (TextView)view.findViewById(R.id.adapter_footer_title);
	    if (title != null) {
	    	// The text sizes come from the base class helpers so the footers match the regular
	    	// rows.
	    	title.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateTitleTextSize());
	    	title.setText(theHeading);
	    }

	    TextView title1 = (TextView)view.findViewById(R.id.adapter_footer_description);
	    if (title1 != null) {
	    	title1.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateDescriptionTextSize());
	    	title1.setText(theDescription);
	    }

    	// add footer to list view
    	getListView().addFooterView(view);
    	// References are kept so that manageTimeRecord can hide the footers for come/go bookings
    	// and show them again later.
    	mFooterViews.add(view);
	}
	
	/*
	 * Add material list item to the main view item list.
	 */
	private void addMaterialListItem() {
		ListItem materialUsageItem = new ListItem(EItemType.itMaterial);
		// The material row starts with the default count text; manageMaterialUsage and
		// refreshMaterial fill in the listing and count.
		materialUsageItem.setLeftIconResourceId(mScalingIconAssistant.getBarcodeIcon());
		materialUsageItem.setLeftTitle(getString(R.string.header_title_material));
		materialUsageItem.setChildrenItemCount(getString(R.string.default_value_no_children_item_count));
		materialUsageItem.setChildrenStatus(new String());
		mMainViewElements.add(materialUsageItem);
	}
	
	/*
	 * Add phase list item to the main view item list.
	 */
	private void addPhaseListItem() {
		ListItem phaseItem = new ListItem(EItemType.itPhase);
		phaseItem.setLeftIconResourceId(mScalingIconAssistant.getPhaseIcon());
		
		// The phase row has no default lookup; it shows the caption or the no-phase text until a
		// phase is picked.
		String caption = mConfiguration.getPhase().getCaption();
		if (caption != null && caption.length() > 0)
			phaseItem.setLeftTitle(caption);
		else
			phaseItem.setLeftTitle(getString(R.string.mainview_no_phase_assignment));
		
		phaseItem.setLeftDescription(getString(R.string.common_no_assignment_with_backets));
		phaseItem.setChildrenStatus(new String());
		mMainViewElements.add(phaseItem);
	}
	
	/*
	 * Add picture list item to the main view item list.
	 */
	private void addPictureListItem() {
		ListItem pictureItem = new ListItem(EItemType.itPicture);
		// The picture row shows only a count; refreshPicture sets it from the booking's picture
		// list.
		pictureItem.setLeftIconResourceId(mScalingIconAssistant.getCameraIcon());
		pictureItem.setLeftTitle(getString(R.string.header_title_pictures));
		pictureItem.setChildrenItemCount(getString(R.string.default_value_no_children_item_count));
		pictureItem.setChildrenStatus(new String());
		mMainViewElements.add(pictureItem);
	}
	
	/*
	 * Add position list item to the main view item list.
	 */
	private void addPositionListItem() {
		ListItem positionItem = new ListItem(EItemType.itPosition);
		positionItem.setLeftIconResourceId(mScalingIconAssistant.getPositionIcon());
		
		// Position has no default-value lookup either; it depends on a chosen document, so it
		// starts as unassigned.
		String caption = mConfiguration.getPosition().getCaption();
		if (caption != null && caption.length() > 0)
			positionItem.setLeftTitle(caption);
		else
			positionItem.setLeftTitle(getString(R.string.mainview_no_position_assignment));
		
		positionItem.setLeftDescription(getString(R.string.common_no_assignment_with_backets));
		positionItem.setChildrenStatus(new String());
		mMainViewElements.add(positionItem);
	}
	
	/*
	 * Add project list item to the main view item list.
	 */
	private void addProjectListItem() {
		ListItem projectItem = new ListItem(EItemType.itProject);
		projectItem.setLeftIconResourceId(mScalingIconAssistant.getProjectIcon());
		
		// The caption rule is the same as for the other rows; when configured, the default project
		// is then looked up by name for free bookings.
		String caption = mConfiguration.getProject().getCaption();
		if (caption != null && caption.length() > 0)
			projectItem.setLeftTitle(caption);
		else
			projectItem.setLeftTitle(getString(R.string.mainview_no_project_assignment));
		
		projectItem.setLeftDescription(getString(R.string.common_no_assignment_with_backets));
		projectItem.setChildrenStatus(new String());
		
		// read project if it is unset and the default value is set
		String defaultValue = mConfiguration.getProject().getDefaultValue();
		// mProjectHandler sets both the project object and its id on the booking, then refreshes
		// this row and the phase visibility.
		if (mIsFree && defaultValue != null && defaultValue.length() > 0) {
			ProjectSQLHelper helper = new ProjectSQLHelper(this);
			helper.getProjectForNameAsync(defaultValue, projectItem, mProjectHandler);
		}
		
		mMainViewElements.add(projectItem);
	}
	
	/*
	 * Add additionalservice list item to the main view item list.
	 */
	private void addRegieListItem() {
		ListItem additionalServiceItem = new ListItem(EItemType.itAdditionalServices);
		additionalServiceItem.setLeftIconResourceId(mScalingIconAssistant.getAdditionalServiceIcon());
		// The row starts unchecked; refreshAdditionalService later sets the checkbox from the
		// booking's regie flag.
		additionalServiceItem.setLeftCheckBoxStatus(false);
		String caption = null;
		// This row can be added without a regie configuration, when the document is a repair
		// order, so the caption lookup is guarded and falls back to the fixed title.
		if (mConfiguration.getRegie() != null) {
			caption = mConfiguration.getRegie().getCaption();
		}
		if (caption != null && caption.length() > 0)
			additionalServiceItem.setLeftTitle(caption);
		else
			additionalServiceItem.setLeftTitle(getString(R.string.header_title_additionalservices));
		
		additionalServiceItem.setChildrenStatus(new String());
		mMainViewElements.add(additionalServiceItem);
	}
	
	/*
	 * Add signature list item to the main view item list.
	 */
	private void addSignatureListItem() {
		ListItem signatureItem = new ListItem(EItemType.itSignature);
		// The signature row is only prepared here; refreshSignature swaps in the signature image
		// once a signature file exists.
		initializeSignatureItem(signatureItem);
		mMainViewElements.add(signatureItem);
	}
	
	/*
	 * Add time-record list item to the main view item list.
	 */
	private void addTimeRecordListItem() {
		ListItem timeRecItem = new ListItem(EItemType.itTimeRecord);
		timeRecItem.setLeftIconResourceId(mScalingIconAssistant.getClockIcon());
		
		timeRecItem.setLeftTitle(getString(R.string.default_value_timerec_time));
		// The date extra is read again and stored in mCurrentDate, so each rebuild of the rows
		// keeps the field in step with the intent.
		String dateString = this.getIntent().getStringExtra("Date");
		timeRecItem.setLeftDescription(dateString);
		mCurrentDate = dateString;
		
		// The right side starts with default length texts; refreshTimeRecord replaces the title
		// with the duration text.
		timeRecItem.setRightTitle(getString(R.string.default_value_timerec_length));
		timeRecItem.setRightDescription(getString(R.string.item_timerec_length));
		mMainViewElements.add(timeRecItem);
	}
	
	/*
	 * Add wage item list to the main view item list.
	 */
	private void addWageListItem() {
		ListItem wageItem = new ListItem(EItemType.itWage);		
		wageItem.setLeftIconResourceId(mScalingIconAssistant.getWageIcon());
		
		// The wage row follows the same caption fallback and free-booking default lookup as
		// project and employee.
		String caption = mConfiguration.getWage().getCaption();
		if (caption != null && caption.length() > 0)
			wageItem.setLeftTitle(caption);
		else
			wageItem.setLeftTitle(getString(R.string.mainview_no_wage_assignment));
		
		wageItem.setLeftDescription(getString(R.string.common_no_assignment_with_backets));
		wageItem.setChildrenStatus(new String());

		// read wage if it is unset and the default value is set
		String defaultValue = mConfiguration.getWage().getDefaultValue();
		if (mIsFree && defaultValue != null && defaultValue.length() > 0) {
			WageSQLHelper helper = new WageSQLHelper(this);
			// The result arrives in mWageHandler, which stores the first wage and its id and
			// refreshes this row.
			helper.getWageForNameAsync(defaultValue, wageItem, mWageHandler);
		}
		
		mMainViewElements.add(wageItem);
	}
	
	/*
	 * Analysis of barcode scanned results.
	 * @param theList Barcode scanned list.
	 */
	private void analysisOfBarcodeScan(List<Object> theList) {
		// A single entry that is itself a list holds the matches of one type: employees are
		// checked first, and any other list is treated as material. One match is applied directly,
		// several open the selection list, and an empty inner list does nothing.
		if (theList.size() == 1) {
    		Object object = theList.get(0);
    		if (object instanceof List<?>) {
				// handle object list
    			List<?> objects = (List<?>)object;
				
    			if (objects.size() > 0) {
					if (objects.get(0) instanceof Employee) {
						List<Employee> employees = (List<Employee>)object;
						if (employees.size() == 1) {
							setResultForBooking(employees.get(0));
						} else {
							showBarcodeSelectionListView(employees);
						}
					} else {
						List<Material> material = (List<Material>)object;
						if (material.size() == 1) {
							setResultForBooking(material.get(0));
						} else {
							showBarcodeSelectionListView(material);
						}
					}
				}
    		} else {
				// handle single object
				setResultForBooking(object);
			}
    	} else if (theList.size() > 1) {
			// Several entries of mixed kinds go to the selection list, whose choice comes back
			// under request code 321.
			showBarcodeSelectionListView(theList);
		} else {
			// handle no result list
			showNoResultForScanDialog();
		}
	}
	
	private boolean bookingHasRepairOrder() {
		// A repair order document makes the additional service row appear and the position row
		// disappear, and it lifts the position requirement when sending.
		return (mBooking.getDocument() != null && mBooking.getDocument().getDocumentType() == EDocumentType.dtRepairOrder);
	}
	
	private void checkAndSetForCaptionEmployee() {
		// Only free bookings with a non-empty employee caption get the default employee, and only
		// while the booking has none. The synchronous lookup result replaces the list with that
		// single employee.
		if (mIsFree && mConfiguration != null && mConfiguration.getEmployee() != null) {
			if (mConfiguration.getEmployee().getCaption().length() > 0) {
				if (mBooking.getEmployeesCount() == 0) {
					Employee employee = mEmployeeSQLHelper.getEmployeeForNameSync(mConfiguration.getEmployee().getDefaultValue());
					if (employee != null) {
						mBooking.clearEmployees();
						mBooking.addEmployee(employee);
					}
				}
			}
		}
	}
	
	/*
	 * Close main view.
	 */
	private void closeActivity() {
		if (mMainHandler != null) {
			// The ticker is removed first, so the runnable cannot repost itself onto a finishing
			// activity.
			mMainHandler.removeCallbacks(mRunnableDuration);
		}
		
		finish();
		// The slide transition is applied only on devices the application marks as compatible with
		// custom animations.
		if (mApplication.isDeviceCustomAnimationCompatible()) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}
	
	/*
	 * Create main view elements.
	 */
	private void createMainViewElements() {
		// The existing list is cleared rather than replaced, because mAdapter was created over
		// this instance in onCreate.
		if (mMainViewElements == null) {
			mMainViewElements = new TagsItemList(ESelectionType.tiltRadioButtonType,0, 0, 0, 0);
		} else {
			mMainViewElements.clear();
		}
		
		if (mConfiguration != null) {
			// The barcode row appears only for non-assisted bookings with barcode enabled, when
			// the time record is missing or is not come/go; either condition adds it once.
			if (mConfiguration.isBarcodeEnabled() == true && mIsAssistant == false) {
				// handle barcode scanning
				if (mBooking != null && mBooking.getTimeRecord() != null) {
					if (!mBooking.getTimeRecord().isComeGoBooking()) {
						addBarcodeListItem();
					}
				}
				if (mBooking.getTimeRecord() == null) {
					addBarcodeListItem();
				}
			}
			
			// The time record row is added whenever a configuration exists; the employee row
			// follows if it is configured.
			addTimeRecordListItem();
			
			if (mConfiguration.getEmployee() != null) {
				addEmployeeListItem();
			}
			
			// For come/go records only the time record and employee rows, plus the signature row,
			// are built; the assignment, wage, material and picture rows are skipped.
			if (mBooking.getTimeRecord() == null || mBooking.getTimeRecord().isComeGoBooking() == false) {
				if (mIsAssistant == true && mIsFree == false) {
					// Footers are added only when the list has none, because rebuilding the rows
					// must not stack duplicate project, phase or document footers.
					if (getListView().getFooterViewsCount() == 0) {
						if (mBooking.getProject() != null && mConfiguration.getProject() != null) {
							// The footer shows the description, or the number when the description
							// is null or empty.
							String title = mBooking.getProject().getDescription();
							if (title == null || title.length() == 0)
								title = mBooking.getProject().getNumber();
							addFooterToListView(getString(R.string.mainview_no_project_assignment), title, mScalingIconAssistant.getProjectIcon());
						}
						if (mBooking.getPhase() != null && mConfiguration.getPhase() != null) {
							addFooterToListView(getString(R.string.mainview_no_phase_assignment), mBooking.getPhase().getDescription(), mScalingIconAssistant.getPhaseIcon());
						}
						if (mBooking.getDocument() != null && mConfiguration.getDocument() != null) {
							String title = mBooking.getDocument().getDescription();
							if (title == null || title.length() == 0)
								title = mBooking.getDocument().getNumber();
							addFooterToListView(getString(R.string.mainview_no_document_assignment), title, mScalingIconAssistant.getDocumentIcon());
						}
					}
				} else {
					if (mConfiguration.getProject() != null) {
						addProjectListItem();
					}
					// Phase and position rows depend on their parent being configured: phase needs
					// project, and position needs document.
					if (mConfiguration.getPhase() != null && mConfiguration.getProject() != null) {
						addPhaseListItem();
					}
					if (mConfiguration.getDocument() != null) {
						addDocumentListItem();
					}
				}
				
				if (mConfiguration.getPosition() != null && mConfiguration.getDocument() != null) {
					addPositionListItem();
				}
				
				if (mConfiguration.getWage() != null) {
					addWageListItem();
				}
				
				// The additional service row appears when regie is configured or the booking's
				// document is a repair order, even if regie is not configured.
				if (mConfiguration.getRegie() != null || (mBooking.getDocument() != null && mBooking.getDocument().getDocumentType() == EDocumentType.dtRepairOrder)) {
					addRegieListItem();
				}
				
				if (mConfiguration.isMaterialUsageEnabled()) {
					addMaterialListItem();
				}
				
				addPictureListItem();
			}
			
			// The signature row appears only for non-free bookings that have left the draft state.
			if (mIsFree == false && mBooking.getState() != EBookingState.bDraft) {
				// booking can be signed
				addSignatureListItem();
			}
		}
		
		if (mAdapter != null) {
			// Setting the adapter again makes the list pick up the rebuilt rows.
			setListAdapter(mAdapter);
		}
	}
	
	private void createPopOverMenu(ImageView theAnchor, final boolean isNew) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		Display display = getWindowManager().getDefaultDisplay(); 
		int halfWidth = display.getWidth()/2;
		int halfHeight = display.getHeight()/2;
		
		View pop = null; 

		// New bookings get the layout offering discard, while edited stored ones get the change
		// layout; both are handled by the same delete and save buttons below.
		if (isNew == true) {
			pop = inflater.inflate(R.layout.popover, null);
		} else {
			pop = inflater.inflate(R.layout.popover_change, null);
		}

		if (pop != null) {
			// Measuring with UNSPECIFIED specs gives the content's natural size, which is then
			// used as the popup's size.
			pop.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int height = pop.getMeasuredHeight();
			int width = pop.getMeasuredWidth();
			final PopupWindow popUp = new PopupWindow(pop, width, height, true);
			popUp.setOutsideTouchable(true);
			popUp.setTouchable(true);
			popUp.showAsDropDown(theAnchor, 0, 0);
			// Any touch on the popup body that a button does not consume dismisses it, and the
			// touch is reported as handled.
			pop.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popUp != null && popUp.isShowing()) {
						popUp.dismiss();
					}
					return true;
				}
			});
			
			ImageView deleteDraft = (ImageView)pop.findViewById(R.id.delete_draft);
			if (deleteDraft != null) {
				deleteDraft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// close popover and close activity
						if (popUp != null && popUp.isShowing()) {
							popUp.dismiss();
						}
						if (mMainHandler != null) {
							mMainHandler.removeCallbacks(mRunnableDuration);
						}
						
						// Discarding a new booking deletes the file data of its pictures, since no
						// stored booking will refer to them; an edited booking keeps its files.
						if (isNew == true) {
							// set all added pictures to be deleted
							for (Picture picture : mBooking.getPictures()) {
								picture.deleteFileData();
							}
						}
						
						// The activity finishes without saving, so all edits made on this screen
						// are dropped.
						finish();
						if (mApplication.isDeviceCustomAnimationCompatible()) {
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
						}
					}
				});
			}
			
			ImageView saveDraft = (ImageView)pop.findViewById(R.id.save_draft);
			if (saveDraft != null) {
				saveDraft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// create or update booking in the source list, close popover and close activity
						updateOrInsertBooking(false);
						
						if (popUp != null && popUp.isShowing()) {
							popUp.dismiss();
						}
						if (mMainHandler != null) {
							mMainHandler.removeCallbacks(mRunnableDuration);
						}
						sendResponseWithDate();
						
						if (mApplication.isDeviceCustomAnimationCompatible()) {
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
						}
					}
				});
			}
		}
	}
	
	private void displayListItem(EItemType theItemType, boolean theDisplayPosition) {
		// Every item of the given type is set to VISIBLE or GONE. The adapter is set again so that
		// the list redraws with the new visibility.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			ListItem listItem = mAdapter.getItem(i);
			if (listItem.getType() == theItemType) {
				// set list item position enabled or disable
				if (theDisplayPosition) {
					listItem.setVisibility(View.VISIBLE);
				} else {
					listItem.setVisibility(View.GONE);
				}
			}
		}
		
		if (mAdapter != null) {
			setListAdapter(mAdapter);
		}
	}
	
	private void handleAdditionalService() {
		// The regie object is marked as an additional service, and its row is added only if
		// missing, so repeated results do not add a second row.
		if (bookingHasRepairOrder()) {
			mBooking.getRegie().setIsAdditionalService(true);
			// check if listitemview is there and add it if needed
			if (!hasAdditionalServiceListItem()) {
				addRegieListItem();
			}
		}
	}
	
	private void handlePhaseVisibilityByProject() {
		// The phase row is hidden when the project has at most one phase (0 or 1). It is shown for
		// several phases and also when no project is set.
		if (mBooking.getProject() != null && mBooking.getProject().getPhaseCount() <= 1) {
			// hide phase if the project has at most one phase
			displayListItem(EItemType.itPhase, false);
		} else {
			// check if phase is displayed and active it
			displayListItem(EItemType.itPhase, true);
		}
	}
	
	private void handlePositionVisibility() {
		// check if position is displayed and active it
		if (bookingHasRepairOrder()) {
			displayListItem(EItemType.itPosition, false);
		} else {
			displayListItem(EItemType.itPosition, true);
		}
	}

	private boolean hasAdditionalServiceListItem() {
		boolean retValue = false;
		// A linear scan over the adapter that stops at the first additional service row.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			ListItem listItem = mAdapter.getItem(i);
			if (listItem.getType() == EItemType.itAdditionalServices) {
				retValue = true;
				break;
			}
		}
		
		return retValue;
	}

	private void initializeDatebaseHandler() {
		// initialize asynchronous document query database handler
		mDocumentHandler = new DatabaseHandler<Document>() {
			@Override
			public void onCountFinished(int theCount, Object theObject, Exception theException) {
				// nothing
			}

			@Override
			public void onLoadFinished(List<Document> theList, Object theObject, Exception theException) {
				// handle exception or return a result list
				if (theException == null) {
					// The first document found becomes the booking's document, and its id is
					// copied. The row that started the query is matched by reference and
					// refreshed.
					if (mBooking != null && theList.size() > 0) {
						mBooking.setDocument(theList.get(0));
						mBooking.setDocumentId(mBooking.getDocument().getId());
					}
					if (theObject != null && theObject instanceof ListItem) {
						ListItem listItem = (ListItem) theObject;
						for (int i = 0; i < getListView().getCount() - getListView().getFooterViewsCount(); i++) {
							ListItem listItemFromList = (ListItem) getListAdapter().getItem(i);
							if (listItemFromList == listItem) {
								refreshDocument(listItem, i);
							}
						}
					}
				} else {
					// show error dialog
					ModalDialog.showErrorDialog(theException, MainView.this);
				}
			}
		};
		// initialize asynchronous employee query database handler
		mEmployeeHandler = new DatabaseHandler<Employee>() {
			@Override
			public void onCountFinished(int theCount, Object theObject, Exception theException) {
				// nothing
			}

			@Override
			public void onLoadFinished(List<Employee> theList, Object theObject, Exception theException) {
				// handle exception or return a result list
				if (theException == null) {
					// The employee list is cleared even when the lookup returns nothing, so an
					// empty result leaves the booking with no employees.
					if (mBooking != null) {
						mBooking.clearEmployees();
						if (theList.size() > 0) {
							for (Employee e : theList) {
								mBooking.addEmployee(e);
							}
						}
					}
					if (theObject != null && theObject instanceof ListItem) {
						ListItem listItem = (ListItem) theObject;
						for (int i = 0; i < getListView().getCount() - getListView().getFooterViewsCount(); i++) {
							ListItem listItemFromList = (ListItem) getListAdapter().getItem(i);
							if (listItemFromList == listItem) {
								refreshEmployee(listItem, i);
							}
						}
					}
				} else {
					// show error dialog
					ModalDialog.showErrorDialog(theException, MainView.this);
				}
			}
		};
		// initialize asynchronous project query database handler
		mProjectHandler = new DatabaseHandler<Project>() {
			@Override
			public void onCountFinished(int theCount, Object theObject,
					Exception theException) {
				// nothing
			}

			@Override
			public void onLoadFinished(List<Project> theList, Object theObject, Exception theException) {
				// handle exception or return a result list
				if (theException == null) {
					// Like the document handler, this one stores the first project and its id. It
					// also updates the phase row, since the phase count may hide it.
					if (mBooking != null && theList.size() > 0){
						mBooking.setProject(theList.get(0));
						mBooking.setProjectId(mBooking.getProject().getId());
					}
					if (theObject != null && theObject instanceof ListItem) {
						ListItem listItem = (ListItem) theObject;
						for (int i = 0; i < getListView().getCount() - getListView().getFooterViewsCount(); i++) {
							ListItem listItemFromList = (ListItem) getListAdapter().getItem(i);
							// set the list item
							if (listItemFromList == listItem) {
								refreshProject(listItem, i);
								handlePhaseVisibilityByProject();
							}
						}
					}
				} else {
					// show error dialog
					ModalDialog.showErrorDialog(theException, MainView.this);
				}
			}
		};
	
		// initialize asynchronous barcode scan result handler
		mScanResultHandler = new DatabaseHandler<Object>() {
			@Override
			public void onCountFinished(int theCount, Object theObject,
					Exception theException) {
				// nothing
			}

			@Override
			public void onLoadFinished(List<Object> theList,
					Object theObject, Exception theException) {
				// handle exception or return a result list
				if (theException == null) {
					// The matches are handed to analysisOfBarcodeScan, which decides between
					// applying one hit, showing a selection list or showing the no-result dialog.
					analysisOfBarcodeScan(theList);
				} else {
					// Errors of the scan lookup are shown in a dialog.
					ModalDialog.showErrorDialog(theException, MainView.this);
				}
			}
		};
		// initialize asynchronous wage query database handler
		mWageHandler = new DatabaseHandler<Wage>() {
			@Override
			public void onCountFinished(int theCount, Object theObject, Exception theException) {
				// nothing
			}

			@Override
			public void onLoadFinished(List<Wage> theList, Object theObject, Exception theException) {
				// handle exception or return a result list
				if (theException == null) {
					// The first wage found and its id are stored, and the matching row is
					// refreshed.
					if (mBooking != null && theList.size() > 0){
						mBooking.setWage(theList.get(0));
						mBooking.setWageId(mBooking.getWage().getId());
					}
					if (theObject != null && theObject instanceof ListItem) {
						ListItem listItem = (ListItem) theObject;
						for (int i = 0; i < getListView().getCount() - getListView().getFooterViewsCount(); i++) {
							ListItem listItemFromList = (ListItem) getListAdapter().getItem(i);
							// set the list item
							if (listItemFromList == listItem) {
								refreshWage(listItem, i);
							}
						}
					}
				} else {
					// show error dialog
					ModalDialog.showErrorDialog(theException, MainView.this);
				}
			}
		};
	}
	
	private void initializeSignatureItem(ListItem theSignatureListItem) {
		// Items of other types are left untouched; a signature row is reset to unchecked with the
		// default signature title.
		if (theSignatureListItem.getType() == EItemType.itSignature) {
			theSignatureListItem.setLeftCheckBoxStatus(false);
			theSignatureListItem.setLeftTitle(getString(R.string.mainview_signature));
		}
	}
	
	private void initializeTimeRecordToUpdate(final ListItem theListItem, final int thePosition) {
		if (mMainHandler == null) {
			mMainHandler = new Handler();
		}
		
		// Any earlier runnable is removed before a new one is created, so only one ticker runs at
		// a time.
		if (mMainHandler != null) {
			mMainHandler.removeCallbacks(mRunnableDuration);
		}
		
		mRunnableDuration = new Runnable() {
			public void run() {
				refreshTimeRecord(theListItem, thePosition);
				
				// After each refresh the runnable posts itself again 1000 ms later, so it runs
				// until a leaving path removes it.
				mMainHandler.postDelayed(this, 1 * 1000); // call every second
			}
		};
				
		// The first refresh runs without delay.
		mMainHandler.postDelayed(mRunnableDuration, 0 * 1000);
	}
	
	private void manageAdditionalService(Intent theData) {
		Bundle bundle = theData.getExtras();
		if (bundle != null) {
			Set<String> keySet = bundle.keySet();
			// Every extra is read as an AdditionalService; a null value installs a fresh empty
			// one. The row title is the fixed header text, and an empty comment clears the
			// description.
			for (String key : keySet) {
				AdditionalService additionalService = (AdditionalService)theData.getSerializableExtra(key);
				if (additionalService != null) {
					mBooking.setRegie(additionalService);
				} else {
					additionalService = new AdditionalService();
					mBooking.setRegie(additionalService);
				}
				
				ListView listView = getListView();
				for (int i = 0; i < listView.getCount() - listView.getFooterViewsCount(); i++) {
					ListItem listItem = (ListItem)getListAdapter().getItem(i);
					if (listItem != null) {
						if (listItem.getType() == EItemType.itAdditionalServices) {
							listItem.setLeftCheckBoxStatus(additionalService.IsAdditionalService());
							listItem.setLeftTitle(getString(R.string.header_title_additionalservices));
							
							// set description of the item
							String comment = additionalService.getComment();
							if (comment.length() > 0) {
								listItem.setLeftDescription(comment);
							} else {
								listItem.setLeftDescription(null);
							}
						}
					}
				}
			}
		}
	}
	
	/*
	 * Manage a document add by choice to the booking
	 * If a document exist also the position of the document have to take.
	 * @param theData Intent data.
	 */
	private void manageDocument(Intent theData) {
		Bundle bundle = theData.getExtras();
		if (bundle != null) {
			Set<String> keySet = bundle.keySet();
			// make sure keys are sorted hierarchicaly because of the problem of 
			// further loading of data which use foreing keys and calling asynchronously
			ArrayList<String> hierarchicOrder = sortProjectItemsHierarchicly(keySet);
			// iterate all keys which make sure hierarchic load of data possible
			for (String key : hierarchicOrder) {
				if (key.equals(getString(R.string.extradata_documentitem))) {
					Document document = (Document)theData.getSerializableExtra(key);
					mBooking.setDocument(document);
					if (document != null) {
						mBooking.setDocumentId(document.getId());
						if (mBooking.getProjectId() == 0) {
							mBooking.setProjectId(document.getProjectId());
						}
					} else {
						mBooking.setDocumentId(0);
					}
					
					ListView listView = getListView();
					for (int i = 0; i < listView.getCount() - listView.getFooterViewsCount(); i++) {
						ListItem listItem = (ListItem)getListAdapter().getItem(i);
						if (listItem != null) {
							if (listItem.getType() == EItemType.itDocument) {
								if (document == null) {
									listItem.setLeftTitle(getString(R.string.mainview_no_project_assignment));
									listItem.setLeftDescription(getString(R.string.common_no_assignment_with_backets));
								} else {
									listItem.setLeftTitle(document.getCustomer());
									// The document row shows the customer as title, with number
									// and description below.
									listItem.setLeftDescription(document.getNumber() + " " + document.getDescription());
								}
							}
						}
					}
					
				} else if (key.equals(getString(R.string.extradata_positionitem))) {
					// The sorted keys contain only these four names, so the final branch runs for
					// the project and phase keys and clears the position. For keys {project,
					// document, position}, the position is first cleared, then the document is
					// set, then the position is applied.
					managePosition(theData);
				} else {
					// document comes from barcode scan
					managePosition(null);
				}
			}
		}
	}

	/*
	 * Manage employee results to the booking.
	 * @param theData Intent data.
	 */
	private void manageEmployees(Intent theData) {
		Bundle bundle = theData.getExtras();
		// Employees are cleared before reading, so the returned set replaces the old one; every
		// extra is read as an Employee, keyed by search name as in openActivity.
		mBooking.clearEmployees();
		if (bundle != null) {
			Set<String> keySet = bundle.keySet();
			for (String key : keySet) {
				Employee employee = (Employee)theData.getSerializableExtra(key);
				if (employee != null) {
					mBooking.addEmployee(employee);
				} 
			}
			String employeeListing = mBooking.getEmployeesListing();
			setEmployeesListing(employeeListing, mBooking.getEmployeesCount());
		} else {
			// With no extras at all, the row falls back to the empty listing and default count.
			setEmployeesListing(new String(""), 0);
		}
	}
	
	/*
	 * Manage material usage results to the booking.
	 * @param theData Intent data.
	 */
	private void manageMaterialUsage(Intent theData) {
		// The material list is cleared before the returned list is read, so the result replaces
		// the booking's materials instead of adding to them.
		mBooking.clearMaterial();
		Bundle bundle = theData.getExtras();
		if (bundle != null) {
	    	for (int i = 0; i < getListView().getCount() - getListView().getFooterViewsCount(); i++) {
	    		ListItem listItem = (ListItem)getListAdapter().getItem(i);
	    		if (listItem != null) {
		    		if (listItem.getType() == EItemType.itMaterial) {
		    			List<Material> materialUsage = new ArrayList<Material>();
		    			try {
		    				// If the extra has the wrong type, the error dialog is shown and the
		    				// empty list set above is kept, leaving the booking with no material.
		    				materialUsage = (List<Material>)theData.getSerializableExtra(getString(R.string.extradata_materialusage));
		    			} catch (ClassCastException e) {
		    				ModalDialog.showErrorDialog(e, this);
		    			}
		    			
		    			for (Material material : materialUsage) {
		    				if (material != null) {
		        				mBooking.addMaterial(material);
		        			}
		    			}
		    			
		    			// A non-empty list shows the material listing and count; an empty one
		    			// resets the row to the no-material text and the default count.
		    			if (mBooking.getMaterialList().size() > 0) {
		    				listItem.setLeftDescription(mBooking.getMaterialUsageListing());
		    				listItem.setChildrenItemCount(mBooking.getMaterialUsageCountStr());
		    			} else {
		    				listItem.setLeftTitle(getString(R.string.mainview_no_material_assignment));
		    				listItem.setLeftDescription(null);
		    				listItem.setChildrenItemCount(getString(R.string.default_value_no_children_item_count));
		    			}
		    		}
	    		}
	    	}
		}
	}
	
	/*
	 * Manage phase results to the booking.
	 * @param theData Intent data.
	 */
	private void managePhase(Intent theData) {
		Bundle bundle = theData.getExtras();
		if (bundle != null) {
			Set<String> keySet = bundle.keySet();
			// make sure keys are sorted hierarchicaly because of the problem of 
			// further loading of data which use foreing keys and calling asynchronously
			ArrayList<String> hierarchicOrder = sortProjectItemsHierarchicly(keySet);
			for (String key : hierarchicOrder) {
				// The phase and its id are set together, with a null phase storing id 0; document
				// and position keys in the same result are forwarded to their own handlers after
				// the phase.
				if (key.equals(getString(R.string.extradata_phaseitem))) {
					Phase phase = (Phase)theData.getSerializableExtra(key);
					mBooking.setPhase(phase);
					if (phase != null) { 
						mBooking.setPhaseId(phase.getId());
					} else {
						mBooking.setPhaseId(0);
					}
					
					ListView listView = getListView();
					for (int i = 0; i < listView.getCount() - listView.getFooterViewsCount(); i++) {
						ListItem listItem = (ListItem)getListAdapter().getItem(i);
						if (listItem != null) {
							if (listItem.getType() == EItemType.itPhase) {
								if (phase == null) {
									listItem.setLeftTitle(getString(R.string.mainview_no_phase_assignment));
									listItem.setLeftDescription(getString(R.string.common_no_assignment_with_backets));
								} else {
									// The phase row shows the phase number as title and its
									// description below.
									listItem.setLeftTitle(phase.getNumber());
									listItem.setLeftDescription(phase.getDescription());
								}
							}
						}
					}
				} else if (key.equals(getString(R.string.extradata_documentitem))) {
					manageDocument(theData);	
				} else if (key.equals(getString(R.string.extradata_positionitem))) {
					managePosition(theData);	
				}
			}
		}
	}
	
	/*
	 * Manage pictures results to the booking.
	 * @param theData Intent data.
	 */
	private void managePicture(Intent theData) {
		Bundle bundle = theData.getExtras();
		// Pictures are cleared first, and every extra is read as a Picture, so the returned set
		// replaces the booking's pictures.
		mBooking.clearPictures();
		if (bundle != null) {
			Set<String> keySet = bundle.keySet();
			
			for (String key : keySet) {
				Picture picture = (Picture)theData.getSerializableExtra(key);
				if (picture != null) {
					mBooking.addPicture(picture);
				} 
			}
			ListView listView = getListView();
			for (int i = 0; i < listView.getCount() - listView.getFooterViewsCount(); i++) {
				ListItem listItem = (ListItem)getListAdapter().getItem(i);
				if (listItem != null) {
					if (listItem.getType() == EItemType.itPicture) {
						listItem.setLeftTitle(getString(R.string.header_title_pictures));
						
						// set descriotion of item
						refreshPicture(listItem, i);
					}
				}
			}
		}
	}
	
	/*
	 * Manage position results to the booking.
	 * @param theData Intent data.
	 */
	private void managePosition(Intent theData) {
		Bundle bundle = null;
		// check if position is a result of a selected document
		// or document comes from barcode scan and position have to be removed
		if (theData != null) {
			bundle = theData.getExtras();
		} else {
			// remove regarding position from list view and make document and its position disabled
			ListView listView = getListView();
			for (int i = 0; i < listView.getCount() - listView.getFooterViewsCount(); i++) {
				ListItem listItem = (ListItem)getListAdapter().getItem(i);
				if (listItem != null) {
					if (listItem.getType() == EItemType.itPosition) {
						listItem.setLeftTitle(getString(R.string.mainview_no_position_assignment));
						listItem.setLeftDescription(getString(R.string.common_no_assignment_with_backets));
						mBooking.setPosition(null);
						mBooking.setPositionId(0);
					}
				}
			}	 
		}
		
		if (bundle != null) {
			Set<String> keySet = bundle.keySet();
			// make sure keys are sorted hierarchicaly because of the problem of 
			// further loading of data which use foreing keys and calling asynchronously
			ArrayList<String> hierarchicOrder = sortProjectItemsHierarchicly(keySet);
			for (String key : hierarchicOrder) {
				// Only the position key is handled here. A null position stores id 0 and shows the
				// placeholder; otherwise the title is the position abbreviation followed by the
				// order number.
				if (key.equals(getString(R.string.extradata_positionitem))) {
					Position position = (Position)theData.getSerializableExtra(key);
					mBooking.setPosition(position);
					if (position != null) { 
						mBooking.setPositionId(position.getId());
					} else {
						mBooking.setPositionId(0);
					}
					
					ListView listView = getListView();
					for (int i = 0; i < listView.getCount() - listView.getFooterViewsCount(); i++) {
						ListItem listItem = (ListItem)getListAdapter().getItem(i);
						if (listItem != null) {
							if (listItem.getType() == EItemType.itPosition) {
								
								if (position == null) {
									listItem.setLeftTitle(getString(R.string.mainview_no_position_assignment));
									listItem.setLeftDescription(getString(R.string.common_no_assignment_with_backets));
								} else {
									listItem.setLeftTitle(getString(R.string.position_abbreviation) + " " + position.getOrderNo());
									listItem.setLeftDescription(position.getDescription());
								}
							}
						}
					}
				}
			}
		}
	}
	
	/*
	 * Manage project results to the booking.
	 * @param theData Intent data.
	 */
	private void manageProject(Intent theData) {
		Bundle bundle = theData.getExtras();
		if (bundle != null) {
			Set<String> keySet = bundle.keySet();
			// make sure keys are sorted hierarchicaly because of the problem of 
			// further loading of data which use foreing keys and calling asynchronously
			ArrayList<String> hierarchicOrder = sortProjectItemsHierarchicly(keySet);
			for (String key : hierarchicOrder) {
				if (key.equals(getString(R.string.extradata_projectitem))) {
					Project project = (Project)theData.getSerializableExtra(key);
					// Compared by id. Whenever the result is a different project than the one the
					// booking holds, document, phase and position are cleared.
					if (project == null ? mBooking.getProject() != null : (mBooking.getProject() == null || project.getId() != mBooking.getProject().getId())) {
						mBooking.setProject(project);
						if (project != null) { 
							mBooking.setProjectId(project.getId());
						} else {
							mBooking.setProjectId(0);
						}
						mBooking.setDocumentId(0);
						mBooking.setDocument(null);
						mBooking.setPhaseId(0);
						mBooking.setPhase(null);
						mBooking.setPosition(null);
						mBooking.setPositionId(0);
					}
					
					ListView listView = getListView();
					for (int i = 0; i < listView.getCount() - listView.getFooterViewsCount(); i++) {
						ListItem listItem = (ListItem)getListAdapter().getItem(i);
						if (listItem != null) {
							if (listItem.getType() == EItemType.itProject) {
								if (project == null) {
									listItem.setLeftTitle(getString(R.string.mainview_no_project_assignment));
									listItem.setLeftDescription(getString(R.string.common_no_assignment_with_backets));
								} else {
									// The project row shows the customer as title, with number and
									// description below.
									listItem.setLeftTitle(project.getCustomer());
									listItem.setLeftDescription(project.getNumber() + " " + project.getDescription());
								}
							}
						}
					}
				} else if (key.equals(getString(R.string.extradata_phaseitem))) {
					// The keys are sorted, so these dependent items are applied only after the
					// project has possibly cleared them.
					managePhase(theData);
				} else if (key.equals(getString(R.string.extradata_documentitem))) {
					manageDocument(theData);
				} else if (key.equals(getString(R.string.extradata_positionitem))) {
					managePosition(theData);
				}
			}
		}
	}
	
	/*
	 * Manage time-record of from the selected time-recod activity.
	 * @param theData Intent data.
	 */
	private void manageTimeRecord(Intent theData) {
		Bundle bundle = theData.getExtras();
		if (bundle != null) {
			Set<String> keySet = bundle.keySet();
			for (String key : keySet) {
				// Extras that are null are skipped. Each time record found replaces the booking's
				// record, and the rows are adjusted to its kind.
				TimeRecord timeRecord = (TimeRecord)theData.getSerializableExtra(key);
				if (timeRecord != null) {
					mBooking.setTimeRecord(timeRecord);
				} else {
					continue;
				}
				// Add all elements which will be hidden for come/go-booking
				if (timeRecord.isComeGoBooking() == false && mMainViewElements.size() < 4){
					createMainViewElements();
					if (getListView().getFooterViewsCount() != 0) {
						for (View view : mFooterViews) {
							view.setVisibility(View.VISIBLE);
						}
					}
				}
				
				for (int i = 0; i < mMainViewElements.size(); i++) {
					ListItem listItem = ((ListItem)getListAdapter().getItem(i));
					if (listItem != null) {
						if (listItem.getType() == EItemType.itTimeRecord) {
							listItem.setLeftTitle(mTimeFormatter.format(timeRecord.getBeginDate().getTime()) + " " + getString(R.string.mainview_oclock));
							listItem.setLeftDescription(mDateFormatter.format(timeRecord.getBeginDate().getTime()));
							listItem.setRightTitle(timeRecord.getDurationAsText(true));
							// An open record (no end date) starts the ticker. The index passed is
							// 1 when a barcode row may precede it, or when the record is come/go
							// and the time mode is not duration based; otherwise it is 0.
							if (mBooking.getTimeRecord() != null && mBooking.getTimeRecord().getEndDate() == null) {
								if (timeRecord.isComeGoBooking() && !mConfiguration.getTimeMode().contains("duration")) {
									initializeTimeRecordToUpdate(listItem, 1);
								} else {
									if (mConfiguration.isBarcodeEnabled() == true) {
										initializeTimeRecordToUpdate(listItem, 1);
									} else {
										initializeTimeRecordToUpdate(listItem, 0);
									}
								}
							}
						}
						if (timeRecord != null) {
							// Hide all elements which not have to be shown for come/go-booking
							if (timeRecord.isComeGoBooking() && listItem != null 
									&& listItem.getType() != EItemType.itTimeRecord
									&& listItem.getType() != EItemType.itEmployee) {
								// For come/go records every row except time record and employee
								// has its booking data cleared and is then removed. i is
								// decremented so that the item moved into this index is not
								// skipped.
								resetForComeGoBooking(listItem);
								mMainViewElements.remove(listItem);
								i--;
							}
						}
					}
				}
				
				// A non-free come/go booking also hides the assignment footers and zeroes the
				// document, project and phase ids.
				if (mBooking.isFree() == false && timeRecord != null) {
					if (timeRecord.isComeGoBooking()) {
						for (View view : mFooterViews) {
							view.setVisibility(View.GONE);
						}
						mBooking.setDocumentId(0);
						mBooking.setProjectId(0);
						mBooking.setPhaseId(0);
					}
				}
				
				// The rows were edited in place, so the adapter is notified to redraw them.
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/*
	 * Manage wage results to the booking.
	 * @param theData Intent data.
	 */
	private void manageWage(Intent theData) {
		Bundle bundle = theData.getExtras();
		if (bundle != null) {
			Set<String> keySet = bundle.keySet();
			for (String key : keySet) {
				Wage wage = (Wage)theData.getSerializableExtra(key);
				// A wage id of 0 stands for "no wage": the booking's wage becomes null, while the
				// id, 0 here, is still stored, and the row shows the no-wage placeholder.
				if (wage.getId() == 0) {
					mBooking.setWage(null);
				} else {
					mBooking.setWage(wage);
				}
				mBooking.setWageId(wage.getId());
				
				ListView listView = getListView();
				for (int i = 0; i < listView.getCount() - listView.getFooterViewsCount(); i++) {
					ListItem listItem = (ListItem)getListAdapter().getItem(i);
					if (listItem != null) {
						if (listItem.getType() == EItemType.itWage) {
							if (wage.getId() == 0) {
								listItem.setLeftTitle(getString(R.string.mainview_no_wage_assignment));
								listItem.setLeftDescription(getString(R.string.common_no_assignment_with_backets));
							} else {
								listItem.setLeftTitle(wage.getName());
								listItem.setLeftDescription(null);
							}
						}
					}
				}
			}
		}
	}
	
	/*
	 * Send-button was clicked.
	 */
	private void onSendClicked() {
		List<String> missingInputs = new ArrayList<String>();
    	List<String> incorrectInputs = new ArrayList<String>();
    	
    	// In duration mode a time is required: a missing record, or one with neither begin nor end
    	// date, counts as missing time.
    	if (mConfiguration.getTimeMode().contains("duration") && (mBooking.getTimeRecord() == null || (mBooking.getTimeRecord().getBeginDate() == null && mBooking.getTimeRecord().getEndDate() == null))) {
			missingInputs.add(getString(R.string.time) + "\n");
		}
    	if (mConfiguration.getEmployee() != null) {
    		boolean isOptional = mConfiguration.getEmployee().isOptional();
			if (isOptional == false) {
				if (mBooking.getEmployees() == null || mBooking.getEmployees().size() == 0) {
					missingInputs.add(getString(R.string.header_title_employee) + "\n");
				}
			}
		}
		// Project, phase, document, position and wage are checked only for a time record that is
		// not come/go, since come/go bookings hide those rows.
		if (mBooking.getTimeRecord() != null && mBooking.getTimeRecord().isComeGoBooking() == false) { // check optional inputs if not come/go-booking is set
			// check optional inputs
			if (mConfiguration.getProject() != null) {
				boolean isOptional = mConfiguration.getProject().isOptional();
				if (isOptional == false) {
					if (mBooking.getProject() == null) {
						missingInputs.add(getString(R.string.mainview_no_project_assignment) + "\n");
					}
				}
			}
			if (mConfiguration.getPhase() != null) {
				boolean isOptional = mConfiguration.getPhase().isOptional();
				if (isOptional == false) {
					// A mandatory phase is demanded only when a project with a non-empty number is
					// set, and a mandatory document only when the project has documents.
					if (mBooking.getPhase() == null && mBooking.getProject() != null && mBooking.getProject().getNumber().length() != 0) {
						missingInputs.add(getString(R.string.mainview_no_phase_assignment) + "\n");
					}
				}
			}
			if (mConfiguration.getDocument() != null) {
				boolean isOptional = mConfiguration.getDocument().isOptional();
				if (isOptional == false) {
					if (mBooking.getDocument() == null && mBooking.getProject() != null && mBooking.getProject().getDocumentCount() != 0) {
						missingInputs.add(getString(R.string.mainview_no_document_assignment) + "\n");
					}
				}
			}
			if (mConfiguration.getPosition() != null) {
				boolean isOptional = mConfiguration.getPosition().isOptional();
				if (isOptional == false) {
					// A mandatory position is required only when the document has positions and is
					// not a repair order, matching the hidden position row for repair orders.
					if (mBooking.getPosition() == null && mBooking.getDocument() != null && mBooking.getDocument().getPositionCount() != 0 && mBooking.getDocument().getDocumentType() != EDocumentType.dtRepairOrder) {
						missingInputs.add(getString(R.string.mainview_no_position_assignment) + "\n");
					}
				}
			}
			if (mConfiguration.getWage() != null) {
				boolean isOptional = mConfiguration.getWage().isOptional();
				if (isOptional == false) {
					if (mBooking.getWage() == null) {
						missingInputs.add(getString(R.string.mainview_no_wage_assignment) + "\n");
					}
				}
			}
			
			// Materials without a project move the complaint from the missing group to the
			// incorrect group with a material-specific message. Materials on a project with an
			// empty number get a separate new-project message.
			if (mBooking.getMaterialUsageCount() > 0 && mBooking.getProject() == null && !missingInputs.contains(getString(R.string.mainview_no_project_assignment))) {
				missingInputs.remove(getString(R.string.mainview_no_project_assignment) + "\n");
				incorrectInputs.add(getString(R.string.mainview_no_project_to_material_assignment) + "\n");
			} else if (mBooking.getMaterialUsageCount() > 0 && mBooking.getProject() != null && mBooking.getProject().getNumber().equals(Constants.STRING_EMPTY)) {
				incorrectInputs.add(getString(R.string.mainview_new_project_to_material_assignment) + "\n");
			}
			
			// Pictures follow the same rule as materials. For example, with no project, 2
			// materials and 1 picture, the missing-project entry is removed and two incorrect
			// entries are added.
			if (mBooking.getPictures().size() > 0 && mBooking.getProject() == null && !missingInputs.contains(getString(R.string.mainview_no_project_assignment))) {
				missingInputs.remove(getString(R.string.mainview_no_project_assignment) + "\n");
				incorrectInputs.add(getString(R.string.mainview_no_project_to_photo_assignment) + "\n");
			} else if (mBooking.getPictures().size() > 0 && mBooking.getProject() != null && mBooking.getProject().getNumber().equals(Constants.STRING_EMPTY)) {
				incorrectInputs.add(getString(R.string.mainview_new_project_to_photo_assignment) + "\n");
			}
		}
    	
    	// check if missing or incorrect input is there, if not send booking
		if(missingInputs.size() > 0 || incorrectInputs.size() > 0) {
			StringBuilder inputsMessage = new StringBuilder();
			for (String missingInput : missingInputs) {
				inputsMessage.append(missingInput);
			}
			boolean newLineAppended = false;
			for (String incorrectInput : incorrectInputs) {
				// While any input is missing, an extra "\n" is put before the first incorrect entry,
				// which separates the two groups.
				if (missingInputs.size() > 0 && newLineAppended == false) {
					inputsMessage.append("\n");
					newLineAppended = true;
				}
				inputsMessage.append(incorrectInput);
			}
			// The last character, the final "\n", is dropped. For example, "Time\n" plus
			// "Employee\n" becomes "Time\nEmployee".
			inputsMessage.delete(inputsMessage.length()-1, inputsMessage.length());
			
			// show send error
			if (missingInputs.size() > 0) {
				showErrorAlert(inputsMessage.toString(), true);
			} else if (incorrectInputs.size() > 0) {
				showErrorAlert(inputsMessage.toString(), false);
			}
		} else {
			showSendAlert();
		}
	}

	private void openActivity(ListItem theSelectedItem) {
		switch (theSelectedItem.getType()) {
			case itTimeRecord:
				// The time record screen receives the record, the whole booking, the date text and
				// a free flag: the booking's own flag for non-free views, or mIsFree otherwise.
				if (mConfiguration != null) {
					Intent timeRecordIntent = new Intent(this, TimeRecordView.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(INTENT_KEY_TIMERECORD, mBooking.getTimeRecord());
					bundle.putSerializable("INTENT_KEY_BOOKING", this.mBooking);
					if (mIsFree == false) {
						bundle.putSerializable("isFree", mBooking.isFree());
					} else {
						bundle.putSerializable("isFree", mIsFree);
					}
					bundle.putString("Date", mCurrentDate);
					timeRecordIntent.putExtras(bundle);
					startActivityForResult(timeRecordIntent, Integer.parseInt(getString(R.string.request_code_main_view_to_timerecord_view)));
				}
				break;
			case itEmployee:
				Intent employeesIntent = new Intent(this, EmployeeView.class);
				Bundle bundle = new Bundle();
				// Each employee is stored under its search name; manageEmployees reads the result
				// back by the same kind of key set.
				for (Employee employee : mBooking.getEmployees()) {
					String key = employee.getSearchName();
					bundle.putSerializable(key, employee);
					employeesIntent.putExtras(bundle);
				}
				startActivityForResult(employeesIntent, Integer.parseInt(getString(R.string.request_code_main_view_to_employee_view)));
				break;
			case itProject:
				Intent projectIntent = new Intent(this, ProjectView.class);
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable(INTENT_KEY_PROJECT, mBooking.getProject());
				projectIntent.putExtras(bundle2);
				startActivityForResult(projectIntent, Integer.parseInt(getString(R.string.request_code_main_view_to_project_view)));
				break;
			case itPhase:
				// Phase needs a chosen project, and document needs one only when projects are
				// configured. The error paths return early, so openTransition is not played.
				if (mBooking.getProject() == null) {
					ModalDialog.showErrorDialog(this, R.string.error_message_project_not_chosen, android.R.string.ok);
					return;
				} else {
					Intent phaseIntent = new Intent(this, PhaseView.class);
					Bundle bundle3 = new Bundle();
					bundle3.putSerializable(INTENT_KEY_PROJECT, mBooking.getProject());
					bundle3.putSerializable(INTENT_KEY_PHASE, mBooking.getPhase());
					phaseIntent.putExtras(bundle3);
					startActivityForResult(phaseIntent, Integer.parseInt(getString(R.string.request_code_main_view_to_phase_view)));
				}
				break;
			case itDocument:
				if (mBooking.getProject() == null && mConfiguration.getProject() != null) {
					ModalDialog.showErrorDialog(this, R.string.error_message_project_not_chosen, android.R.string.ok);
					return;
				} else {
					Intent documentIntent = new Intent(this, DocumentView.class);
					Bundle bundle4 = new Bundle();
					bundle4.putSerializable(INTENT_KEY_PROJECT, mBooking.getProject());
					bundle4.putSerializable(INTENT_KEY_DOCUMENT, mBooking.getDocument());
					documentIntent.putExtras(bundle4);
					startActivityForResult(documentIntent, Integer.parseInt(getString(R.string.request_code_main_view_to_document_view)));
				}
				break;
			case itPosition:
				// Position requires both a project and a document, and each missing one gets its
				// own error message.
				if (mBooking.getProject() == null) {
					ModalDialog.showErrorDialog(this,R.string.error_message_project_not_chosen, android.R.string.ok);
					return;
				}
				else if (mBooking.getDocument() == null) {
					ModalDialog.showErrorDialog(this, R.string.error_message_document_not_chosen, android.R.string.ok);
					return;
				}
				else {
					Intent positionIntent = new Intent(this, PositionView.class);
					Bundle bundle6 = new Bundle();
					bundle6.putSerializable(INTENT_KEY_DOCUMENT, mBooking.getDocument());
					bundle6.putSerializable(INTENT_KEY_POSITION, mBooking.getPosition());
					positionIntent.putExtras(bundle6);
					startActivityForResult(positionIntent, Integer.parseInt(getString(R.string.request_code_main_view_to_position_view)));
				}
				break;
			case itWage:
				Intent wageIntent = new Intent(this, WageView.class);
				Bundle bundle7 = new Bundle();
				bundle7.putSerializable(INTENT_KEY_WAGE, mBooking.getWage());
				wageIntent.putExtras(bundle7);
				startActivityForResult(wageIntent, Integer.parseInt(getString(R.string.request_code_main_view_to_wage_view)));
				break;
			case itAdditionalServices:
				Intent additionalServiceIntent = new Intent(this, AdditionalServicesView.class);
				Bundle bundle8 = new Bundle();
				// The additional service screen receives the whole booking and returns only the
				// AdditionalService, which manageAdditionalService reads.
				bundle8.putSerializable(INTENT_KEY_ADDITIONALSERVICE, mBooking);
				additionalServiceIntent.putExtras(bundle8);
				startActivityForResult(additionalServiceIntent, Integer.parseInt(getString(R.string.request_code_main_view_to_additionalservice_view)));
				break;
			case itMaterial:
				Intent materialUsageIntent = new Intent(this, MaterialUsageView.class);
				Bundle bundle9 = new Bundle();
				bundle9.putSerializable(INTENT_KEY_MATERIALUSAGE, (Serializable)mBooking.getMaterialList());
				materialUsageIntent.putExtras(bundle9);
				startActivityForResult(materialUsageIntent, Integer.parseInt(getString(R.string.request_code_main_view_to_materialusage_view)));
				break;
			case itPicture:
				Intent pictureIntent = new Intent(this, PictureView.class);
				Bundle bundle10 = new Bundle();
				// Pictures are keyed by file path, and the booking state is added so the picture
				// screen can tell whether the booking may still be changed.
				for (Picture picture : mBooking.getPictures()) {
					String key = picture.getPath();
					bundle10.putSerializable(key, picture);
					pictureIntent.putExtras(bundle10);
				}
				bundle10.putSerializable(INTENT_KEY_BOOKING_STATE, mBooking.getState());
				pictureIntent.putExtras(bundle10);
				startActivityForResult(pictureIntent, Integer.parseInt(getString(R.string.request_code_main_view_to_picture_view)));
				break;
			case itBarcode:
				// Scan barcode
				IntentIntegrator integrator = new IntentIntegrator(this);
				integrator.initiateScan();
				break;
			case itSignature:
				Signature signature = mBooking.getSignature();
				
				// The signature screen opens only for a signature with a non-empty file path;
				// otherwise a dialog reports that nothing is signed yet.
				if (signature != null && signature.getSignatureFilePath().length() > 0) {
					Intent signatureIntent = new Intent(this, SignatureView.class);
					Bundle bundle11 = new Bundle();
					bundle11.putSerializable(INTENT_KEY_SIGNATURE, signature);
					signatureIntent.putExtras(bundle11);
					startActivityForResult(signatureIntent, Integer.parseInt(getString(R.string.request_code_main_view_to_signature_view)));
				} else {
					ModalDialog.showDefaultDialog(this, R.string.error_message_signature_not_signed);
				}
				break;
		default:
			break;
		}
		
		// Every case that does not return early ends with the opening transition, including the
		// barcode scan.
		openTransition();
	}
	
    private void refreshAdditionalService(ListItem theListItem, int theIndex) {
		// Without a regie object the row is unchecked and has no comment. The caption rule matches
		// addRegieListItem, so a refresh keeps the configured title.
		if (mBooking.getRegie() != null)
			theListItem.setLeftCheckBoxStatus(mBooking.getRegie().IsAdditionalService());
		else
			theListItem.setLeftCheckBoxStatus(false);
    	
    	String caption = null;
		if (mConfiguration.getRegie() != null)
			caption = mConfiguration.getRegie().getCaption();
		if (caption != null && caption.length() > 0)
			theListItem.setLeftTitle(caption);
		else
			theListItem.setLeftTitle(getString(R.string.header_title_additionalservices));
		
		String comment = "";
		if (mBooking.getRegie() != null)
			comment = mBooking.getRegie().getComment();
		if (comment.length() > 0) {
			theListItem.setLeftDescription(comment);
		} else {
			theListItem.setLeftDescription(null);
		}
		
		refreshTextViewsForListItem(theListItem, theIndex);
    }
    
    
	private void refreshAllListItems() {
		// Only non-footer positions are adapter items. Each row type is refreshed from mBooking,
		// and the project and position refreshes also apply the visibility rules that depend on
		// them.
		for (int i = 0; i < getListView().getCount() - getListView().getFooterViewsCount(); i++) {
			ListItem listItem = (ListItem)getListAdapter().getItem(i);
			int index = i;
			if (listItem != null) {
				switch (listItem.getType()) {
				case itTimeRecord:
					// An open record (no end date) outside duration mode starts the ticker at its
					// index; otherwise the row is drawn once from the current record.
					if (mBooking.getTimeRecord() != null && mBooking.getTimeRecord().getEndDate() == null && !mConfiguration.getTimeMode().contains("duration")) {
						initializeTimeRecordToUpdate(listItem, index);
					} else {
						refreshTimeRecord(listItem, index);
					}
					break;
				case itEmployee:
					refreshEmployee(listItem, index);
					break;
				case itProject:
					refreshProject(listItem, index);
					handlePhaseVisibilityByProject();
					break;
				case itPhase:
					refreshPhase(listItem, index);
					break;
				case itDocument:
					refreshDocument(listItem, index);
					break;
				case itPosition:
					refreshPosition(listItem, index);
					handlePositionVisibility();
					break;
				case itWage:
					refreshWage(listItem, index);
					break;
				case itAdditionalServices:
					refreshAdditionalService(listItem, index);
					break;
				case itMaterial:
					refreshMaterial(listItem, index);
					break;
				case itPicture:
					refreshPicture(listItem, index);
					break;
				case itSignature:
					refreshSignature(listItem, index);
					break;
				default:
					break;
				}
			}
		}
	}
	
	private void refreshDocument(ListItem theListItem, int theIndex) {
		// An unassigned document shows the caption or the fallback text; an assigned one shows the
		// customer, with number and description below.
		if (mBooking.getDocument() == null) {
			String caption = mConfiguration.getDocument().getCaption();
			if (caption != null && caption.length() > 0)
				theListItem.setLeftTitle(caption);
			else
				theListItem.setLeftTitle(getString(R.string.mainview_no_document_assignment));
			theListItem.setLeftDescription(getString(R.string.common_no_assignment_with_backets));
		} else {
			theListItem.setLeftTitle(mBooking.getDocument().getCustomer());
			theListItem.setLeftDescription(mBooking.getDocument().getNumber() + " " + mBooking.getDocument().getDescription());
		}
		
		refreshTextViewsForListItem(theListItem, theIndex);
	}
	
	private void refreshEmployee(ListItem theListItem, int theIndex) {
		// An empty listing clears the description and shows the default count; otherwise the
		// listing and the employee count are shown.
		if (!mBooking.getEmployeesListing().equals("")) {
			theListItem.setLeftDescription(mBooking.getEmployeesListing());
			theListItem.setChildrenItemCount(String.valueOf(mBooking.getEmployeesCount()));
			theListItem.setChildrenStatus(new String());
		} else {
			theListItem.setLeftDescription(null);
			theListItem.setChildrenItemCount(getString(R.string.default_value_no_children_item_count));
		}

		refreshTextViewsForListItem(theListItem, theIndex);
	}
	
	private void refreshMaterial(ListItem theListItem, int theIndex) {
		// The material listing and count strings come from the booking. An empty list resets the
		// title to the no-material text.
		if (mBooking.getMaterialList().size() > 0) {
			theListItem.setLeftDescription(mBooking.getMaterialUsageListing());
			theListItem.setChildrenItemCount(mBooking.getMaterialUsageCountStr());
		} else {
			theListItem.setLeftTitle(getString(R.string.mainview_no_material_assignment));
			theListItem.setLeftDescription(null);
			theListItem.setChildrenItemCount(getString(R.string.default_value_no_children_item_count));
		}
		
		refreshTextViewsForListItem(theListItem, theIndex);
	}
	
	private void refreshPhase(ListItem theListItem, int theIndex) {
		if (mBooking.getPhase() == null) {
			String caption = mConfiguration.getPhase().getCaption();
			if (caption != null && caption.length() > 0)
				theListItem.setLeftTitle(caption);
			else
				theListItem.setLeftTitle(getString(R.string.mainview_no_phase_assignment));
			theListItem.setLeftDescription(getString(R.string.common_no_assignment_with_backets));
		} else {
			// The phase title is built by Phase.createPhaseText, and the description stays empty.
			theListItem.setLeftTitle(Phase.createPhaseText(mBooking.getPhase()));
			
			theListItem.setLeftDescription(null);
		}
		
		refreshTextViewsForListItem(theListItem, theIndex);
	}
	
	private void refreshPicture(ListItem theListItem, int theIndex) {
		// Zero pictures shows the default count string; otherwise the count is shown as digits.
		int pictureCount = mBooking.getPictures().size();
		if (pictureCount == 0) {
			theListItem.setChildrenItemCount(getString(R.string.default_value_no_children_item_count));
		} else {
			theListItem.setChildrenItemCount(String.valueOf(pictureCount));
		}
		
		refreshTextViewsForListItem(theListItem, theIndex);
	}
	
	private void refreshPosition(ListItem theListItem, int theIndex) {
		if (mBooking.getPosition() == null) {
			String caption = mConfiguration.getPosition().getCaption();
			if (caption != null && caption.length() > 0)
				theListItem.setLeftTitle(caption);
			else
				theListItem.setLeftTitle(getString(R.string.mainview_no_position_assignment));
			theListItem.setLeftDescription(getString(R.string.common_no_assignment_with_backets));
		} else {
			// The title is the position abbreviation, a space and the order number, with the
			// position description below.
			theListItem.setLeftTitle(getString(R.string.position_abbreviation) + " " + mBooking.getPosition().getOrderNo());
			theListItem.setLeftDescription(mBooking.getPosition().getDescription());
		}
		
		refreshTextViewsForListItem(theListItem, theIndex);
	}
	
	private void refreshProject(ListItem theListItem, int theIndex) {
		if (mBooking.getProject() == null) {
			String caption = mConfiguration.getProject().getCaption();
			if (caption != null && caption.length() > 0)
				theListItem.setLeftTitle(caption);
			else
				theListItem.setLeftTitle(getString(R.string.mainview_no_project_assignment));
			theListItem.setLeftDescription(getString(R.string.common_no_assignment_with_backets));
		} else {
			// Without a customer the title is the project description alone; with one, the
			// customer is the title and "number description" the line below.
			if (mBooking.getProject().getCustomer() == null || mBooking.getProject().getCustomer().length() == 0) {
				// set the project description to main row
				theListItem.setLeftTitle(mBooking.getProject().getDescription());
				theListItem.setLeftDescription(null);
			} else {
				// set project customer to main row and the description to first row beneath main row
				theListItem.setLeftTitle(mBooking.getProject().getCustomer());
				theListItem.setLeftDescription(mBooking.getProject().getNumber() + " " + mBooking.getProject().getDescription());
			}
		}
		
		refreshTextViewsForListItem(theListItem, theIndex);
	}

	private void refreshSignature(ListItem theListItem, int theIndex) {
		// A signature with a non-empty file path is decoded into a bitmap shown in the row, with
		// the title cleared and the checkbox set. Otherwise the row is reset to the unsigned
		// default.
		if (mBooking.getSignature() != null && !mBooking.getSignature().getSignatureFilePath().equals(Constants.STRING_EMPTY)) {
			theListItem.setLeftCheckBoxStatus(true);
			theListItem.setLeftTitle(null);
			Bitmap signature = BitmapFactory.decodeFile(mBooking.getSignature().getSignatureFilePath());
			
			theListItem.setImage(signature);
		} else {
			initializeSignatureItem(theListItem);
			
			refreshTextViewsForListItem(theListItem, theIndex);
		}
	}
	
	private void refreshTimeRecord(ListItem theListItem, int theIndex) {
		if (mBooking.getTimeRecord() != null) {
			// The title shows the begin time with the clock suffix, and the description the begin
			// date; the right title gets the duration text when it is not null.
			if (mBooking.getTimeRecord().getBeginDate() != null) {
				theListItem.setLeftTitle(mTimeFormatter.format(mBooking.getTimeRecord().getBeginDate().getTime()) + " " + getString(R.string.mainview_oclock));
				theListItem.setLeftDescription(mDateFormatter.format(mBooking.getTimeRecord().getBeginDate().getTime()));
			}
			if (mBooking.getTimeRecord().getDurationAsText(true) != null) {
				theListItem.setRightTitle(mBooking.getTimeRecord().getDurationAsText(true));
			}
		}
		refreshTextViewsForListItem(theListItem, theIndex);
	}
	
	private void refreshWage(ListItem theListItem, int theIndex) {
		if (mBooking.getWage() == null) {
			String caption = mConfiguration.getWage().getCaption();
			if (caption != null && caption.length() > 0)
				theListItem.setLeftTitle(caption);
			else
				theListItem.setLeftTitle(getString(R.string.mainview_no_wage_assignment));
			
			theListItem.setLeftDescription(getString(R.string.common_no_assignment_with_backets));
		} else {
			theListItem.setLeftTitle(mBooking.getWage().getName());
			theListItem.setLeftDescription(null);
		}
		
		refreshTextViewsForListItem(theListItem, theIndex);
	}
	
	/*
	 * Reset partial list item content for come/go-booking.
	 * @param theListItem List item to reset.
	 */
	private void resetForComeGoBooking(ListItem theListItem) {
		// Clears the booking data behind a row that a come/go record removes, so the removed rows'
		// values are not kept on the booking. Types not listed, such as employee, are left alone.
		switch (theListItem.getType()) {
		case itProject:
			mBooking.setProject(null);
			mBooking.setProjectId(0);
			break;
		case itPhase:
			mBooking.setPhase(null);
			mBooking.setPhaseId(0);
			break;
		case itDocument:
			mBooking.setDocument(null);
			mBooking.setDocumentId(0);
			break;
		case itPosition:
			mBooking.setPosition(null);
			mBooking.setPositionId(0);
			break;
		case itWage:
			mBooking.setWage(null);
			mBooking.setWageId(0);
			break;
		case itAdditionalServices:
			mBooking.setRegie(new AdditionalService());
			break;
		case itMaterial:
			mBooking.setMaterialList(new ArrayList<Material>());
			break;
		case itPicture:
			mBooking.clearPictures();
			break;
		default:
			break;
		}
	}
	
	private void scaleSendLayoutAndButton() {
		FrameLayout secondRightLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_right_2);
		if (secondRightLayout != null) {
			ViewGroup.LayoutParams layoutParams = secondRightLayout.getLayoutParams();
			// Both the frame and the icon get a width of DEFAULTSENDICONSIZE times the scaling
			// factor in dip. For example, a factor of 0.8 gives 104dp.
			layoutParams.width = (int)Converter.dipToPixels(this, DEFAULTSENDICONSIZE * mScalingFactor.getValueAsFloat());
		}
		
		ImageView send = (ImageView)findViewById(R.id.adapter_header_icon_right_2);
		if (send != null) {
			ViewGroup.LayoutParams layoutParams = send.getLayoutParams();
			layoutParams.width = (int)Converter.dipToPixels(this, DEFAULTSENDICONSIZE * mScalingFactor.getValueAsFloat());
		}
	}
	
	private void sendResponseWithDate() {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		// The reported date is the record's begin date, otherwise mCurrentDate parsed, or now if
		// parsing fails. A null mCurrentDate leaves the date null.
		if (mBooking.getTimeRecord() != null && mBooking.getTimeRecord().getBeginDate() != null) {
			bundle.putSerializable("bookingDate", mBooking.getTimeRecord().getBeginDate());
		} else {
			Date date = null;
			try {
				if (mCurrentDate != null) {
					date = mDateFormatter.parse(mCurrentDate);
				}
			} catch (ParseException e) {
				date = new Date();
			}
			bundle.putSerializable("bookingDate", date);
		}
		data.putExtras(bundle);
		// The result is tagged with REQUEST_CHANGED_BOOKING so the calling screen can tell a
		// changed booking from other results.
		sendResponse(REQUEST_CHANGED_BOOKING, data);
	}
	
	private void setEmployeesListing(String theListing, int theEmployeesCount) {
		ListView listView = getListView();
		for (int i = 0; i < listView.getCount() - listView.getFooterViewsCount(); i++) {
			ListItem listItem = (ListItem)getListAdapter().getItem(i);
			if (listItem != null) {
				if (listItem.getType() == EItemType.itEmployee) {
					// Same display rule as refreshEmployee, but it takes the listing and count
					// from the caller, and only employee rows are updated.
					if (!theListing.equals("")) {
						listItem.setLeftDescription(theListing);
						listItem.setChildrenItemCount(String.valueOf(theEmployeesCount));
						listItem.setChildrenStatus(new String());
					} else {
						listItem.setLeftDescription(null);
						listItem.setChildrenItemCount(getString(R.string.default_value_no_children_item_count));
					}
					refreshTextViewsForListItem(listItem, i);
				}
			}
		}
	}
	
	private void setResultForBooking(Object theObject) {
		if (theObject != null) {
			if (theObject instanceof Project) {
				Project project = (Project)theObject;
				// A new project clears phase, document and position. A new document takes its
				// parent project and clears only the position, and the phase is kept. Re-scanning
				// the current id changes nothing but still shows the toast.
				if (project.getId() != mBooking.getProjectId()) {
					mBooking.setProject(project);
					mBooking.setProjectId(project.getId());
					mBooking.setPhase(null);
					mBooking.setPhaseId(0);
					mBooking.setDocument(null);
					mBooking.setDocumentId(0);
					mBooking.setPosition(null);
					mBooking.setPositionId(0);
				}
				Toast.makeText(this, getString(R.string.main_view_project_found) + project.getDescription(), Toast.LENGTH_SHORT).show();
			}
			if (theObject instanceof Document) {
				Document document = (Document)theObject;
				if (document.getId() != mBooking.getDocumentId()) {
					mBooking.setDocument(document);
					mBooking.setDocumentId(document.getId());
					mBooking.setProject(document.getProjectParent());
					mBooking.setProjectId(document.getProjectId());
					mBooking.setPosition(null);
					mBooking.setPositionId(0);
				}
				Toast.makeText(this, getString(R.string.main_view_document_found) + document.getDescription(), Toast.LENGTH_SHORT).show();
			}
			if (theObject instanceof Position) {
				Position position = (Position)theObject;
				mBooking.setPosition(position);
				mBooking.setPositionId(position.getId());
				Toast.makeText(this, getString(R.string.main_view_position_found) + position.getDescription(), Toast.LENGTH_SHORT).show();
			}
			if (theObject instanceof Employee) {
				Employee employee = (Employee)theObject;
				boolean isInside = false;
				// A scanned employee is added only if no listed employee has the same search name,
				// so scanning twice adds one entry.
				for (Employee empl : mBooking.getEmployees()) {
					if (empl.getSearchName().equals(employee.getSearchName())) {
						isInside = true;
					}
				}
				if (isInside == false) {
					mBooking.addEmployee(employee);
				}
				Toast.makeText(this, getString(R.string.main_view_employee_found) + employee.getSearchName(), Toast.LENGTH_SHORT).show();
			}
			if (theObject instanceof Material) {
				// Material needs a quantity first; the dialog's positive dismiss merges it and
				// restarts the scanner.
				ModalDialog.showMaterialFoundManagementDialog((Material)theObject, MainView.this, null, MainView.this);
			}
			if (theObject instanceof Wage) {
				Wage wage = (Wage)theObject;
				mBooking.setWage(wage);
				mBooking.setWageId(wage.getId());
				Toast.makeText(this, getString(R.string.main_view_wage_found) + wage.getName(), Toast.LENGTH_SHORT).show();
			}
		}
		// Every non-material result, including null, restarts the scanner, refreshes the rows and
		// marks the booking modified.
		if (theObject instanceof Material == false) {
			// start barcode scan again
	    	IntentIntegrator integrator = new IntentIntegrator(this);
	        integrator.initiateScan();
			refreshAllListItems();
			mMainModified = true;
		}
	}

	private void showBarcodeSelectionListView(List<?> theList) {
		Intent intent = new Intent(this, BarCodeSelectionView.class); 
		Bundle bundle = new Bundle();
		bundle.putSerializable("List", (Serializable)theList);
		intent.putExtras(bundle);
		// Code 321 is the value onActivityResult checks to read the chosen object from the
		// extradata_barcodescan extra.
		startActivityForResult(intent, 321);
		
		if (mApplication.isDeviceCustomAnimationCompatible()) {
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
		}
	}
	
	/*
	 * Show send error alert dialog.
	 * @param theError Error message.
	 * @param theShowTitle Show title or not.
	 */
	private void showErrorAlert(String theError, boolean theShowTitle) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	StringBuilder messageBuilder = new StringBuilder();
    	// The send-error title is used only when inputs are missing. The dialog cannot be
    	// cancelled, so it has to be closed with OK.
    	if (theShowTitle) {
    		messageBuilder.append(getString(R.string.main_view_send_error));
    	}
    	messageBuilder.append(theError);
    	builder.setMessage(messageBuilder.toString());
    	builder.setCancelable(false);
    	builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			//nothing
    		}
    	});
    	AlertDialog alert = builder.create();
		alert.show();
    }
	
    private void showNoResultForScanDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.main_view_nothing_found));
    	builder.setCancelable(false);
    	// The scan button starts a new scan, and cancel simply closes the dialog.
    	builder.setPositiveButton(getString(R.string.scan), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			IntentIntegrator integrator = new IntentIntegrator(MainView.this);
    			integrator.initiateScan();
    		}
    	});
    	builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			//nothing
    		}
    	});
    	AlertDialog alert = builder.create();
		alert.show();
    }
    
    /*
	 * Show send alert dialog.
	 */
	private void showSendAlert() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.main_view_complete_message));
    	builder.setCancelable(false);
    	builder.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
				// Send saves the booking as finished, closing an open time record, and then stops
				// the ticker and returns the booking date to the caller.
				updateOrInsertBooking(true);
				if (mMainHandler != null) {
					mMainHandler.removeCallbacks(mRunnableDuration);
				}
				sendResponseWithDate();
				
				if (mApplication.isDeviceCustomAnimationCompatible()) {
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				}
    		}
    	});
    	builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			//nothing
    		}
    	});
    	AlertDialog alert = builder.create();
		alert.show();
    }
    
    /**
     * Orders the selection keys as project, phase, document, position, so that a parent is applied
     * before the items that depend on it. Four null slots are filled in first. Each recognised key
     * replaces the null at its own index, and the remaining nulls are
     * stripped afterwards. Keys other than these four are dropped from the result.
     */
    private ArrayList<String> sortProjectItemsHierarchicly(Set<String> theKeySet) {
    	int capacity = 4;
    	ArrayList<String> hierarchicOrder = new ArrayList<String>(capacity);
		for (int i = 0; i < capacity; i++) {
			hierarchicOrder.add(null);
		}
		
		for (String key : theKeySet) {
			if (key.equals(getString(R.string.extradata_projectitem))) {
				// on first place go project
				hierarchicOrder.set(0, key);
			} else if (key.equals(getString(R.string.extradata_phaseitem))) {
				// on second place go phase
				hierarchicOrder.set(1, key);
			} else if (key.equals(getString(R.string.extradata_documentitem))) {
				// on third place go document
				hierarchicOrder.set(2, key);
			} else if (key.equals(getString(R.string.extradata_positionitem))) {
				// on fourth place go position
				hierarchicOrder.set(3, key);
			}
		}
		
		// removeAll with a null singleton removes every remaining null slot. For example, keys
		// {position, project, other} give [project, null, null, position], which becomes [project,
		// position].
		hierarchicOrder.removeAll(Collections.singleton(null));
		
		return hierarchicOrder;
    }
    
    /*
     * Create or update the booking in the database.
     */
    private void updateOrInsertBooking(boolean isFinish) {
    	Date date = null;
    	
		try {
			if (mCurrentDate != null) {
				// The save date comes from mCurrentDate, falls back to now when parsing fails, and
				// stays null when no date text exists.
				date = mDateFormatter.parse(mCurrentDate);
			}
		} catch (ParseException e) {
			date = new Date();
		}
		
    	// create booking in anyway
    	BookingSQLHelper helper = new BookingSQLHelper(this);
    	
    	// The free flag is only ever set to true here, so a booking that is already marked free
    	// keeps that flag.
    	if (mIsFree) {
    		mBooking.setFree(mIsFree);
    	}
    	
    	try {
    		// update booking state is send method was clicked
    		if (isFinish) {
    			mBooking.setState(EBookingState.bFinished);
    			if (mBooking.getTimeRecord() != null && mBooking.getTimeRecord().getEndDate() == null) {
    				mBooking.getTimeRecord().setEndDate(new Date());
    			}
    		}
			// The write runs asynchronously. The catch block shows only errors thrown while the
			// write is being started, not failures reported later.
			helper.updateOrInsertBookingAsync(mBooking, date);
		} catch (Throwable throwable) {
			ModalDialog.showErrorDialog(throwable, this);
		}
    }
    
}
