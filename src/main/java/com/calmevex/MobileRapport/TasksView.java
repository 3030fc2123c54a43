/*
 * Shows the documents and bookings of one selected day as a single list, lets the user open, copy,
 * delete or sign them, and drives a chained server synchronization. Data flows from the SQL
 * helpers, often through DatabaseHandler callbacks, into createMainViewElements, which rebuilds
 * the TagsItemList that the adapter displays. Synchronization is a sequence of steps started
 * through synchronize; each sync callback implemented here chooses the next step, from booking
 * upload through signatures, activation, configuration and master data down to the data purge, and
 * a failing step usually stops the sync manager. A calendar dialog, a settings popover and a
 * document details overlay change the header date or act on the long-pressed row, whose position
 * is kept in mLastSelectedBooking or mLastSelectedDocument.
 */
package com.calmevex.MobileRapport;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belneza.CaldroidFragment;
import com.belneza.CaldroidListener;
import com.belneza.EColor;
import com.belneza.OnStartCallbackListener;
import com.calmevex.MobileRapport.adapter.ListItemAdapter;
import com.calmevex.MobileRapport.barcode.IntentIntegrator;
import com.calmevex.MobileRapport.calendar.CalendarData;
import com.calmevex.MobileRapport.calendar.CalendarDataHelper;
import com.calmevex.MobileRapport.database.BookingSQLHelper;
import com.calmevex.MobileRapport.database.DocumentSQLHelper;
import com.calmevex.MobileRapport.database.GlobalSQLHelper;
import com.calmevex.MobileRapport.database.SettingSQLHelper;
import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.interfaces.SyncActivationHandler;
import com.calmevex.MobileRapport.interfaces.SyncBookingHandler;
import com.calmevex.MobileRapport.interfaces.SyncConfigurationHandler;
import com.calmevex.MobileRapport.interfaces.SyncEmployeeHandler;
import com.calmevex.MobileRapport.interfaces.SyncGeneralHandler;
import com.calmevex.MobileRapport.interfaces.SyncMaterialHandler;
import com.calmevex.MobileRapport.interfaces.SyncProjectHandler;
import com.calmevex.MobileRapport.interfaces.SyncSignatureHandler;
import com.calmevex.MobileRapport.interfaces.SyncWageHandler;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.lists.ESelectionType;
import com.calmevex.MobileRapport.lists.TagsItemList;
import com.calmevex.MobileRapport.model.AdditionalService;
import com.calmevex.MobileRapport.model.Booking;
import com.calmevex.MobileRapport.model.BookingInfo;
import com.calmevex.MobileRapport.model.Configuration;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.EDocumentType;
import com.calmevex.MobileRapport.model.Employee;
import com.calmevex.MobileRapport.model.Global;
import com.calmevex.MobileRapport.model.Material;
import com.calmevex.MobileRapport.model.Phase;
import com.calmevex.MobileRapport.model.Position;
import com.calmevex.MobileRapport.model.Project;
import com.calmevex.MobileRapport.model.TimeRecord;
import com.calmevex.MobileRapport.model.Wage;
import com.calmevex.MobileRapport.preferences.MobileRapportPreferences;
import com.calmevex.MobileRapport.preferences.PreferencesView;
import com.calmevex.MobileRapport.synchronization.ESynchronizationType;
import com.calmevex.MobileRapport.synchronization.SyncManager;
import com.calmevex.MobileRapport.tools.BookingAssistant;
import com.calmevex.MobileRapport.tools.SAXExceptionWithData;
import com.calmevex.MobileRapport.tools.xmlassistant.XMLRevision;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.joda.time.DateTime;

import sd.sdutils.Constants;
import sd.sdutils.Converter;
import sd.sdutils.EScalingFactor;
import sd.sdutils.HalfRoundLinearLayout;
import sd.sdutils.HardwareHelper;

/**
 * Receives every synchronization callback itself: synchronize registers this activity with the
 * sync manager for the step it starts, and removeHandlers unregisters it from all of them in
 * onDestroy so a finished activity is not called back. OnStartCallbackListener is the calendar
 * dialog's start hook, used to move the dialog to the header date.
 */
public class TasksView extends ListItemView implements 
      SyncGeneralHandler, 
      SyncConfigurationHandler,
      SyncEmployeeHandler,
      SyncProjectHandler,   
      SyncWageHandler,
      SyncMaterialHandler,
      SyncBookingHandler,
      OnStartCallbackListener,
      SyncSignatureHandler,
      SyncActivationHandler
   {
   public final static String APPLICATION_MODE      = "APPLICATION_MODE";
   /**
    * Used as the request code when opening MainView, but onActivityResult compares it with the
    * result code; when a returning activity finishes with this value the list is reloaded, for the
    * booking date it passes back if there is one.
    */
   private         static final int REQUEST_CHANGED_BOOKING = 99;
   
   /**
    * Request code of the settings screen; onActivityResult restarts at the start-up activity when
    * this request returns and the user ID has changed.
    */
   private static final    int               REQUEST_SETTINGS      = 12345;
   /**
    * A returning activity that reports this result code makes onActivityResult skip all of its
    * handling.
    */
   private static final    int               RESULT_SETTINGS       = 123456;
   /**
    * Bundle key under which the selected document is handed to SignatureView.
    */
   public static final     String            INTENT_KEY_SIGNATURE_GESTURE = new String("INTENT_KEY_SIGNATURE_GESTURE");
   /**
    * Created anew on every calendar button click; onDialogStarted and the month-data handlers
    * always talk to the latest instance.
    */
   protected               CaldroidFragment  mDialogCaldroidFragment = null;
   
   /**
    * Multi-step booking assistant started from a document row; it stays non-null while its steps
    * run, is saved in the instance state under the key Assistent, and is dropped when the user
    * steps back before its first step.
    */
   private BookingAssistant            mAssistant = null;
   
   private DatabaseHandler<Booking>       mBookingHandler         = null;
   /**
    * Booking rows of the header date, in the same order as the rows that follow the new-booking
    * row; copy, delete and open look bookings up in this list by subtracting the rows above them.
    */
   private List<BookingInfo>              mBookings               = null;
   private BookingSQLHelper               mBookingSQLHelper       = null;
   private FrameLayout                    mCalendarButtonlayout   = null;
   private ImageView                      mCalendarButton         = null;
   private DatabaseHandler<Configuration> mConfigurationHandler   = null;
   private DatabaseHandler<Document>      mDocumentHandler        = null;
   /**
    * Documents of the header date; their count shifts every booking row, so each booking index
    * calculation subtracts its size.
    */
   private List<Document>                 mDocuments              = null;
   private DocumentSQLHelper              mDocumentSQLHelper      = null;
   /**
    * List position of the last long-pressed booking, or -1; the long-click handler always sets it
    * together with mLastSelectedDocument so that only one of them is valid, which decides the
    * context menu.
    */
   private int                            mLastSelectedBooking    = -1;
   /**
    * Row model shared with the adapter; createMainViewElements clears and refills this same
    * instance after the first build, so the adapter keeps pointing at the current rows.
    */
   private TagsItemList                   mListItems              = null;
   private SharedPreferences              mPreferences            = null;
   private GlobalSQLHelper                mGlobalSQLHelper        = null;
   private SettingSQLHelper               mSettingsSQLHelper      = null;
   /**
    * List position of the last long-pressed document or disabled document, or -1;
    * getDocumentFromSelectedId turns it into a document.
    */
   private int                            mLastSelectedDocument   = -1;
   /**
    * Drives the once-per-second refresh of running booking durations; its callbacks are removed in
    * onDestroy.
    */
   private Handler                        mMainHandler            = null;
   
   /**
    * Two-stage loader for the calendar dialog: the document handler fills mCalendarData and then
    * asks for the month's bookings, whose handler colours the calendar days.
    */
   private DatabaseHandler<Document>      mDocumentForMonthHandler= null;
   private DatabaseHandler<Booking>       mBookingForMonthHandler = null;
   
   /**
    * When true, showError only hides the sync animation and shows no dialog. It starts true so
    * background syncs stay quiet, the manual sync button sets it false, and it returns to true
    * after one error dialog or when all jobs finish.
    */
   private boolean                        mSilent                       = true;
   private boolean                        mTrackingServiceMessageShown  = false;
   
   private SimpleDateFormat               mHeaderDateFormatter    = null;
   private Date                           mHeaderDate             = new Date();
   /**
    * Documents and bookings of the month shown in the calendar dialog; cleared on each month
    * change before reloading.
    */
   private CalendarData                   mCalendarData           = new CalendarData();
   /**
    * Set by onCountingFinished from a positive count; deleteBooking reads it to decide between
    * three and two header rows above the bookings.
    */
   private boolean                        mShowingDocuments       = false;
   /**
    * Overlay view added on top of the screen content while document details are shown; null when
    * hidden.
    */
   private ViewGroup                      mDocumentDetailsPopoverMenu       = null;
   private View                           mPopoverMenu            = null;
   /**
    * True while the document details overlay is visible; onBackPressed closes the overlay instead
    * of leaving the screen.
    */
   private boolean                        mIsPopoverShown         = false;
   /**
    * Tracks the revision hint so handleActivationConfirmation shows its dialog only the first time
    * the hint appears.
    */
   private boolean                        mIsShowingIncompatibilityHint = false;
   private boolean                        mPermissionAccessLocationRequested = false;
   
   
   /**
    * Last step before configuration sync. A SAXExceptionWithData is not treated as a failure
    * because its data carries the activation and revision answer; any other error is reported and
    * stops the sync. When the server reports the device as not activated, the status is set back
    * to authenticated and the app restarts at the start-up activity, and
    * handleActivationConfirmation still runs with the same error.
    */
   @Override
   public void activationConfirmationDownloaded (boolean theIsActivated, boolean theSendActivationRequest, Object theObject, Exception theError)
      {
      if (theError != null && !(theError instanceof SAXExceptionWithData))
         {
         showError (handleException (theError));
         mApplication.getSyncManager ().setStopRunning ();
         showSyncAnimation (false);
         }
      else
         {
         if (!theIsActivated)
            {
            MobileRapportPreferences.setApplicationStatus(mPreferences, "Authenticated");
            mApplication.getSyncManager().setStopRunning();
            finish();
            Intent intent = new Intent(this, StartUpActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            }
         
         handleActivationConfirmation (theError);
         }
      }
   
   /**
    * Required by SyncActivationHandler; this screen starts no activation request, so the callback
    * does nothing.
    */
   @Override
   public void activationRequestUploaded (boolean theIsActivationRequested, Exception theError)
      {
      
      }
   

   /**
    * Called after the booking upload. An EmptyStackException is handled like success, so the chain
    * moves on to signature upload; any other error is reported and stops the sync manager.
    */
   @Override
	public void allBookingsUploaded(Exception theException)
		{
      if (theException != null && !(theException instanceof EmptyStackException))
         {
         showError(handleException(theException));
         mApplication.getSyncManager().setStopRunning();
         }
      else
         {
         synchronize(ESynchronizationType.stSignature);
         }
		}

   /**
    * Called when the sync manager has finished its queued jobs; restoring silent mode means later
    * automatic syncs show no dialogs until the user starts one from the popover.
    */
   @Override
	public void allJobsFinished()
		{
      mSilent = true;
		}
   
   /**
    * Same rule as for bookings: success or an EmptyStackException continues with the activation
    * confirmation download, other errors stop the chain.
    */
   @Override
	public void allSignaturesUploaded(Throwable theThrowable)
   {
	   if (theThrowable != null && !(theThrowable instanceof EmptyStackException))
	   {
		   showError(handleException(theThrowable));
		   mApplication.getSyncManager().setStopRunning();
	   }
	   else
	   {
		   	synchronize(ESynchronizationType.stActivationConfirmation);
	   }
   }

   /**
    * Per-booking upload result: the row icon becomes the clock icon on success and the booking
    * history icon on failure, replacing the spinner set by bookingUploadStarted.
    */
   @Override
	public void bookingUploaded(boolean theIsBookingUploaded, Object theBooking,
         Exception theError)
		{
      if (theError != null)
         {
         setItemAnimation(theBooking, mScalingIconAssistant.getBookingHistoryIcon());
         }
      else
         {
         setItemAnimation(theBooking, mScalingIconAssistant.getClockIcon());
         }
		}
   
   /**
    * Marks the booking's row with the spinner icon while its upload runs.
    */
   @Override
	public void bookingUploadStarted(Object theBooking)
		{
      setItemAnimation(theBooking, mScalingIconAssistant.getSpinnerIcon());		
		}

   /**
    * After the configuration download the list is reloaded and the stored configuration picks the
    * next step: if project, phase, document, position or sub-position is set, projects are
    * downloaded; otherwise employees if set, else wages if set, else materials. Example: only a
    * wage configured leads straight to the wage download.
    */
   @Override
   public void configurationDownloaded(Exception theError)
      {
      if (theError != null)
         {
         showError(handleException(theError));
         mApplication.getSyncManager().setStopRunning();
         }
      else
         {
         refreshList();
         Configuration config;
         try
            {
            // The synchronous read may throw any Throwable, so the error dialog is shown and the
            // chain stops instead of continuing with stale settings.
            config = mSettingsSQLHelper.getConfigurationSync();
            }
         catch (Throwable e)
            {
            ModalDialog.showErrorDialog(e, this);
            mApplication.getSyncManager().setStopRunning();
            return;
            }
         if (config == null)
            {
            showError(getString(R.string.error_message_configuration_not_found));
            mApplication.getSyncManager().setStopRunning();
            }
         else
            {
            if (config.getProject() == null && config.getPhase() == null &&
                config.getDocument() == null && config.getPosition() == null &&
                config.getSubPosition() == null)
               {
               if (config.getEmployee() != null)
                  {
                  synchronize(ESynchronizationType.stEmployee);
                  }
               else
                  {
                  if(config.getWage() != null)
                     {
                     synchronize(ESynchronizationType.stWage);
                     }
                  else
                     {
                     synchronize(ESynchronizationType.stMaterial);
                     }
                  }
               }
            else
               {
               synchronize(ESynchronizationType.stProject);
               }
            }
         }
      }
   
   /**
    * Continues the master-data chain after employees: wages when the application's configuration
    * has a wage, otherwise materials.
    */
   @Override
   public void employeesDownloaded(Exception theError)
      {
      if (theError != null)
         {
         showError(handleException(theError));
         mApplication.getSyncManager().setStopRunning();
         }
      else
         {
         Configuration config = mApplication.getConfiguration();
         if (config.getWage() != null)
            {
            synchronize(ESynchronizationType.stWage);
            }
         else
            {
            synchronize(ESynchronizationType.stMaterial);
            }
         }
      }
   
   @Override
   public void employeesSyncStarted()
      {
      }

   /**
    * Materials are the last download; on success the animation is hidden and the data purge step
    * runs.
    */
   @Override
   public void materialsDownloaded(Exception theError)
      {
      if (theError != null)
         {
         showError(handleException(theError));
         mApplication.getSyncManager().setStopRunning();
         }
      else
         {
         showSyncAnimation(false);
         synchronize(ESynchronizationType.stPurgeData);
         }
      }
   
   @Override
   public void materialsSyncStarted()
      {
      }
   
   /**
    * The overlay takes the back key first; only when it is hidden does the screen close, and then
    * the document database is closed too, which onResume undoes by creating new helpers.
    */
   @Override
   public void onBackPressed()
      {
      if (mIsPopoverShown)
         {
         hideDocumentDetailsPopoverMenu();
         }
      else
         {
         super.onBackPressed();
         
         if (mDocumentSQLHelper != null)
            {
            mDocumentSQLHelper.closeDB();
            }
         }
      }

   /**
    * Stores the loaded bookings and rebuilds the rows; on an error the previous list is kept and a
    * dialog is shown.
    */
   public void onBookingHandlerFinished(List<BookingInfo> theList, Exception e)
	{
      if (e != null)
		{
        ModalDialog.showErrorDialog(e, this);
		}
      else
		{
		  mBookings = theList;
          createMainViewElements();
		}
	}
   
   /**
    * After a rotation or other configuration change, the software info is shown again once the
    * list has been laid out, and the document overlay margins are recomputed for the new
    * orientation.
    */
   @Override 
   public void onConfigurationChanged(android.content.res.Configuration newConfig)
   {
        super.onConfigurationChanged(newConfig);
        
        ViewTreeObserver observer = getListView().getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressWarnings("deprecation")
			@Override 
            public void onGlobalLayout()
            {
                showSoftwareInfo(true);
                
                // Remove the listener, otherwise onGlobalLayout will be called again.
                getListView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        
        setDocumentDetailsMenuOuterGap();
   }

   /**
    * Receives the asynchronous configuration load started by refreshList; the first entry becomes
    * the application's configuration and then drives the barcode scanner notification check. An
    * empty list changes nothing.
    */
   public void onConfigurationHandlerFinished(List<Configuration> theList, Exception theException)
	{
	  if (theException != null)
	  {
		  ModalDialog.showErrorDialog(theException, this);
	  }
      else
      {
    	  if (theList.size() > 0)
    	  {
		      MobileRapport app = (MobileRapport)getApplication();
		      app.setConfiguration(theList.get(0));
		      checkForBarcodeScannerNotification();
    	  }
      }
	}
   
   /**
    * Dispatches both context menus: delete and copy act on mLastSelectedBooking, signature and
    * information on the document at mLastSelectedDocument; unknown items go to the superclass.
    */
   @Override
   public boolean onContextItemSelected(MenuItem item)
      {
      boolean result = true;
      switch (item.getItemId())
         {
         case R.id.booking_context_delete:
            {
            showDeleteAlert();
            break;
            }
         case R.id.booking_context_new_from_booking:
            {
               copyFromBooking();
               break;
            }
         case R.id.menu_document_signature:
            {
               showSignatureActivity(getDocumentFromSelectedId());
            break;
            }
         case R.id.menu_document_information:
            {
            showDocumentDetails();
            break;
            }
     
         default:
            {
            result = super.onContextItemSelected(item);
            }
         }
      return result;
      }

   /**
    * Shared count callback of the configuration and document handlers; a positive count marks
    * documents as shown, zero clears the flag, and an error leaves the flag unchanged.
    */
   public void onCountingFinished (int theCount, Object theObject, Exception e)
      {
      if (e != null)
         {
         ModalDialog.showErrorDialog (e, this);
         }
      else
         {
         if (theCount > 0)
            {
            mShowingDocuments = true;
            }
         else
            {
            mShowingDocuments = false;
            }
         }
      }

	/**
	 * Builds the screen in a fixed order: preferences and handlers first, then SQL helpers, the
	 * restored assistant and date, the rows, the adapter, the header and its buttons, and finally
	 * the timer and long-click handling.
	 */
	@Override
	public void onCreate(Bundle theSavedInstanceState)
		{
		super.onCreate(theSavedInstanceState);
      
      // The header shows the date with its day name, while mDateFormatter is the plain format used
      // for saved state and intent extras.
      mHeaderDateFormatter = new SimpleDateFormat (getString (R.string.dateformat_datename_day_dede));
      mDateFormatter       = new SimpleDateFormat(getString(R.string.dateformat_dede));
        setContentView (R.layout.listitemlist);
        
        initializeHandler();
        // Preferences must be loaded before the activation message check, which reads and writes a
        // flag in them.
        mPreferences = getSharedPreferences("MobileZeiterfassungPreferences", 0);
        
        showUniqueActivationSuccessfulMessage();
      		
      // Registered for general sync events here, so allJobsFinished reaches this screen even
      // before any step has started.
      mApplication.getSyncManager ().addGeneralHandler (this);
      
        mDocumentSQLHelper    = new DocumentSQLHelper     (this);
        mBookingSQLHelper     = new BookingSQLHelper      (this);
        mSettingsSQLHelper    = new SettingSQLHelper      (this);
        mGlobalSQLHelper      = new GlobalSQLHelper       (this);
        
        // Restores the running assistant and the header date; a date string that cannot be parsed
        // falls back to today.
        if (theSavedInstanceState != null)
           {
           mAssistant = (BookingAssistant)theSavedInstanceState.getSerializable("Assistent");
           
           try
			{
				mHeaderDate = mDateFormatter.parse(theSavedInstanceState.getString("currentDate"));
			}
			catch (ParseException e)
			{
				mHeaderDate = new Date();
			}
           }    
      
        // Builds mListItems before the adapter is created so the adapter gets a non-null list;
        // mAdapter is still null here, so no change notification is sent.
        createMainViewElements();       
         appendContextMenuInfo();

        mAdapter = new ListItemAdapter(this, R.layout.listitem, mListItems);
        setListAdapter(mAdapter);
        	
        // The header carries the app icon on the left and the calendar and settings selectors on
        // the right; the spacer and bottom divider below it are hidden.
        addHeader(R.drawable.layer_header_background_green, mScalingSelectorAssistant.getAppSelector(), 0, getString(R.string.app_name), R.color.white,
              mHeaderDateFormatter.format(mHeaderDate), mScalingSelectorAssistant.getCalendarSelector(), mScalingSelectorAssistant.getSettingsSelector());
        LinearLayout spacerLayout = (LinearLayout)findViewById (R.id.spacer_linearlayout);
        if (spacerLayout != null)
           {
           spacerLayout.setVisibility(View.GONE);
           }
        LinearLayout bottomDividerLayout = (LinearLayout)findViewById(R.id.adaper_header_bottom_divider);
        if (bottomDividerLayout != null) 
           {
           bottomDividerLayout.setVisibility(View.GONE);
           }
        
        // In restricted mode the revision hint is visible from the start, and row clicks only show
        // the not-supported dialog.
        if (isRestrictedAppUsageActivated()) 
           {
           displayRevisionIncompatibilityHint(true);
           }

        
        refreshList ();
        
        // The left header icon jumps back to today; both the frame and the image get the listener,
        // so a tap on either works.
        View.OnClickListener todayOnClickListener = new View.OnClickListener()
           {

            @Override
            public void onClick(View theSettingsIcon)
               {
               setDate(new Date());                  
               }
               };


            FrameLayout todayButtonLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_left_1);
            if (todayButtonLayout != null)
               {
               todayButtonLayout.setOnClickListener(todayOnClickListener);
               }
            
            ImageView today = (ImageView)findViewById(R.id.adapter_header_icon_left_1);
            if (today != null)
               {
               today.setOnClickListener (todayOnClickListener);
               }
        
        
           View.OnClickListener settingsOnClickListener = new View.OnClickListener()
                 {

               @Override
               public void onClick(View theSettingsIcon)
                  {
                  createPopoverMenu(theSettingsIcon);
                  }
            };


            FrameLayout settingsButtonLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_right_2);
            if (settingsButtonLayout != null)
               {
               settingsButtonLayout.setOnClickListener(settingsOnClickListener);
               }
            
            ImageView settings = (ImageView)findViewById(R.id.adapter_header_icon_right_2);
            if (settings != null)
               {
               settings.setOnClickListener (settingsOnClickListener);
               }

            // Refreshes running booking durations every second: the first run is immediate, and
            // each run posts itself again until onDestroy removes the callbacks.
            mMainHandler = new Handler();
            mMainHandler.postDelayed (new Runnable()
               {               
               @Override
               public void run()
                  {
                  updateBookingTime();
                  mMainHandler.postDelayed (this, 1000);
                  }
              }, 0);         

            // Opens a date picker dialog preselected on the header date; each click creates a new
            // fragment.
            View.OnClickListener calendarOnClickListener = new View.OnClickListener()
                  {
               final String dialogTag = "CALDROID_DIALOG_FRAGMENT";

               @Override
               public void onClick(View v)
                  {
                  // Both calendar buttons stay disabled while the dialog is open to prevent a
                  // second dialog; cancel, dismiss and a selected date enable them again.
                  mCalendarButtonlayout.setEnabled(false);
                  mCalendarButton.setEnabled(false);
                  mDialogCaldroidFragment = new CaldroidFragment();
                  
                  // Setup arguments
                  Bundle     bundle = new Bundle();

                  Calendar   cal = Calendar.getInstance();
                  cal.setTime (mHeaderDate);

                  // Setup listener
                  mDialogCaldroidFragment.setCaldroidListener(new CaldroidListener()
                     {
                     @Override
                     public void onCancel()
                        {
                        enableCalendarItems();
                        }

                     // Reloads the colour marks for the shown month: the dialog reports months
                     // from 1 to 12 while Calendar.MONTH counts from 0, so month 3 becomes index
                     // 2. The calendar is passed along so the month handlers can load bookings for
                     // it and redraw the dialog.
                     public void onChangeMonth(int month, int year)
                        {
                        mCalendarData.clear();
                        
                        Calendar c = Calendar.getInstance();

                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, month - 1);
                        
                        mDocumentSQLHelper.getDocumentsForMonthAsync(c, c, mDocumentForMonthHandler);
                        
                        super.onChangeMonth (month, year);
                        }
                     
                     @Override
                     public void onDismiss()
                        {
                        enableCalendarItems();
                        }

                     // Picking a day makes it the header date, reloads the list and closes the
                     // dialog.
                     public void onSelectDate (Date date, View view)
                        {
                        setDate(date);
                        mDialogCaldroidFragment.dismiss();
                        }

                     });

                  // Add arguments to fragment
                  bundle.putString ("dialogTitle", getString(R.string.task_view_calendar_select_date));
                  mDialogCaldroidFragment.setArguments(bundle);
                  mDialogCaldroidFragment.setCalendarDate(cal.getTime());
                  mDialogCaldroidFragment.show (getSupportFragmentManager(),
                        dialogTag);
                  mDialogCaldroidFragment.setSelectedDates (cal.getTime(),
                        cal.getTime());
                  // The start callback moves the dialog to the header date once it is running, via
                  // onDialogStarted.
                  mDialogCaldroidFragment.setStartCallBackListener(TasksView.this);
                  }
               };


            mCalendarButtonlayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_right_1);
            if (mCalendarButtonlayout != null)
               {
               mCalendarButtonlayout.setOnClickListener (calendarOnClickListener);
               }
            
            mCalendarButton = (ImageView)findViewById(R.id.adapter_header_icon_right_1);
            if (mCalendarButton != null)
               {
               mCalendarButton.setOnClickListener (calendarOnClickListener);
               }

            // Long press chooses the action by row type: bookings open the booking context menu,
            // documents and disabled documents open the details overlay. Other rows do nothing,
            // and the event is always consumed.
            getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
               {
               @Override
               public boolean onItemLongClick (AdapterView<?> adapterView, View v,
                     int position, long id)
                  {
                  if (!TasksView.this.isRestrictedAppUsageActivated ())
                     {
                     ListItem item = (ListItem)getListView().getItemAtPosition (position);
                     if (item.getType() == EItemType.itBooking)
                        {                          
                        mLastSelectedBooking = position;
                        mLastSelectedDocument = -1;
                        getListView().showContextMenu();
                        }
                     else if (item.getType () == EItemType.itDocument 
                           || item.getType() == EItemType.itDisabled)
                        {
                        mLastSelectedDocument = position;
                        mLastSelectedBooking = -1;
                        createDocumentDetailsMenu();
                        }
                     }
                  else 
                     { 
                     ModalDialog.showXMLRevisionNotSupportedDialog (TasksView.this);
                     }
                  return true;
                  }
               });
            
            // Registers the list for the context menu that onCreateContextMenu fills.
            registerForContextMenu(getListView());
		}

   /**
    * Chooses the menu from the last long press: a valid booking position inflates the booking
    * menu, anything else the document menu.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v,
         ContextMenu.ContextMenuInfo menuInfo)
      {
      super.onCreateContextMenu(menu, v, menuInfo);
      if (mLastSelectedBooking > -1)
         {
         MenuInflater inflater = getMenuInflater();
         inflater.inflate(R.menu.booking_context_menu, menu);
         }
      else
         {
         MenuInflater inflater = getMenuInflater();
         inflater.inflate(R.menu.document_context_menu, menu);
         }
      }
   
   /**
    * Runs when the calendar dialog starts and moves it to the header date.
    */
   @Override
   public void onDialogStarted()
		{
		mDialogCaldroidFragment.moveToDateTime(new DateTime(mHeaderDate));  
		}

   /**
    * Result of the asynchronous documents load from refreshList; stores them and rebuilds all
    * rows, because every booking row shifts by the document count.
    */
   public void onDocumentHandlerFinished(List<Document> theDocuments, Exception e)
	{
      if (e != null)
		{
        ModalDialog.showErrorDialog(e, this);
		}
      else
		{
		  mDocuments = theDocuments;
          createMainViewElements();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
		{
		  super.onRestoreInstanceState(savedInstanceState);
		}

	/**
	 * Saves the assistant and the header date as a string in mDateFormatter's format, which
	 * onCreate parses back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
		{		
		  super.onSaveInstanceState(savedInstanceState);
		  savedInstanceState.putSerializable("Assistent", mAssistant);
		  savedInstanceState.putString ("currentDate", mDateFormatter.format(mHeaderDate));
		}

   /**
    * After the project download the list is reloaded and the chain goes on to employees, wages or
    * materials, whichever is configured first in that order.
    */
   @Override
   public void projectsDownloaded(Exception theError)
      {
      if (theError != null)
         {
         showError(handleException(theError));
         mApplication.getSyncManager().setStopRunning();
         }
      else
         {
         showSyncAnimation(false);
         refreshList ();
         Configuration config = mApplication.getConfiguration();
         if (config.getEmployee() != null)
            {
            synchronize (ESynchronizationType.stEmployee);
            }
         else
            {
            if(config.getWage() != null)
               {
               synchronize (ESynchronizationType.stWage);
               }
            else
               {
               synchronize (ESynchronizationType.stMaterial);
               }
            }
         }
      }
   
   @Override
   public void projectsSyncStarted()
      {
      }

	/**
	 * Shows a blocking dialog with an OK button only when not silent, then goes back to silent so
	 * one sync run shows at most one dialog; the sync animation is hidden in every case.
	 */
	public void showError(String theMessage)
		{
		if (!mSilent)
		   {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setMessage(theMessage);
         builder.setCancelable(false);
         
         builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
         {
             public void onClick(DialogInterface dialog, int id) {}
         });
         
         AlertDialog alert = builder.create();
         alert.show();
         
         mSilent = true;
		   }
		showSyncAnimation(false);
		}

   @Override
   public void signaturesSyncStarted()
      {
      }
   
   /**
    * A signature error is only reported; the chain continues through allSignaturesUploaded.
    */
   @Override
	public void signatureUploaded(Throwable theError)
		{
		if (theError != null)
			{
			showError(handleException(theError));
			}		
		}

   /**
    * After wages, materials are always downloaded next.
    */
   @Override
   public void wagesDownloaded(Exception theError)
      {
      if (theError != null)
         {
         showError(handleException(theError));
         mApplication.getSyncManager().setStopRunning();
         }
      else
         {
         synchronize(ESynchronizationType.stMaterial);
         }
      }
   
   @Override
   public void wagesSyncStarted()
      {
      }

   /**
    * Handles the return from settings, from the booking assistant's steps, and from booking
    * screens, in that order.
    */
   @Override
	protected void onActivityResult(int theRequestCode, int theResultCode, Intent theData)
	   {
     /** Returning from the settings with a changed user ID restarts the app at the start-up activity. */
     if (theResultCode != RESULT_SETTINGS)
        {
        if (theRequestCode == REQUEST_SETTINGS 
        && mApplication.hasUserIdChanged())
           {
           finish();
           
           Intent intent = new Intent(this, StartUpActivity.class);
           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           startActivity(intent);
           }
        
		
		// While the assistant runs, each returning step moves it: a non-OK result merges any
		// returned data and steps back, and a position below zero ends the assistant; an OK result
		// merges the data and starts the next step.
		if(mAssistant != null)
		{
			 if (theResultCode != RESULT_OK)
			    {
			    if (theData != null)
			       {
			       manageData(theData);
			       }
			    mAssistant.previous(this);
			    if (mAssistant.getPosition() < 0)
			       {
			       mAssistant = null;
			       }
			    }
			 else
			    {
			    manageData(theData);
			    mAssistant.next(this);
			    }
		}
      
      // A booking screen can return the booking's date; the header then jumps to that day before
      // reloading, otherwise the current day is reloaded.
      if (theResultCode == REQUEST_CHANGED_BOOKING)
      {
			TextView dateText = (TextView)findViewById (R.id.adapter_header_description);
			if (dateText != null)
			{
				if (theData != null)
		        {
					Date beginDate = (Date)theData.getSerializableExtra("bookingDate");
					if (beginDate != null)
					{
			            mHeaderDate = beginDate;
			            refreshList();
			            dateText.setText(mHeaderDateFormatter.format(mHeaderDate));
					}
		        }
		        else
		        {
		        	refreshList();
		        }
			}
      }
	   }
	}

	/**
	 * Stops the duration ticker and unregisters from the sync manager before the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy()
		{
      if (mMainHandler != null)
         {
         mMainHandler.removeCallbacksAndMessages(null);
         }
      removeHandlers();
      super.onDestroy ();
		}

	/**
	 * A normal tap opens the row through openActivity unless restricted mode is on, in which case
	 * only the not-supported dialog appears.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
		{
		ListItem item = mAdapter.getItem(position);
		if (item != null)
			{
         if (!isRestrictedAppUsageActivated ())
            {
            openActivity(item, position);
            }
         else
            {
            ModalDialog.showXMLRevisionNotSupportedDialog(this);
            }
			}
		super.onListItemClick(l, v, position, id);
		}

	/**
	 * Closes a leftover document overlay and starts a new synchronization check each time the
	 * screen comes to the front.
	 */
	@Override
	protected void onResume()
		{
		super.onResume();
      hideDocumentDetailsPopoverMenu();
      if (mAssistant == null)
         {
      // Reopen the SQL helpers, the database is closed in onBackPressed().
         mDocumentSQLHelper    = new DocumentSQLHelper     (this);
         mBookingSQLHelper     = new BookingSQLHelper      (this);
         mSettingsSQLHelper    = new SettingSQLHelper      (this);
         }
      beginSynchronization();
		}

   private void appendDocumentDetailsGroup(ViewGroup theParent,
         LinearLayout.LayoutParams theParams, FrameLayout.LayoutParams theSeparatorParams)
      {
      final List<Pair<String, String>> groups = new ArrayList<Pair<String, String>>();
      for (Pair<String, String> group : groups)
         {
         FrameLayout separator = new FrameLayout (this);
         separator.setBackgroundResource(R.color.light_grey);
         separator.setLayoutParams(theSeparatorParams);
         
         TextView groupTextView = new TextView(this);
         groupTextView.setText (Html.fromHtml ("<b>" + (String)group.first + Constants.STRING_COLON + 
            Constants.STRING_SPACE + "</b>" + (String)group.second));
         groupTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
         groupTextView.setTextColor(Color.BLACK);
         groupTextView.setLayoutParams(theParams);

         theParent.addView(separator);
         theParent.addView(groupTextView);
         }
      }

@Override
protected void prepareIntent(Intent theIntent)
	{   
	}

   /**
    * First stage of each sync run: loads the finished and picture bookings for this client and
    * device, and mBookingHandler decides from the result whether booking upload starts.
    */
   private void beginSynchronization()
      {
      Pair<String, String> identity = new Pair<String, String>(MobileRapportPreferences.getClientId(mPreferences), MobileRapportPreferences.getDeviceUUID(mPreferences));
      mBookingSQLHelper.getFinishedAndPictureBookingsAsync(identity, mBookingHandler);
      }
   
   /**
    * Sums the booked minutes of a document, leaving out bookings whose wage is named Pause and
    * bookings without a time record; a booking with several employees counts once per employee.
    * Example: a 30-minute booking with 3 employees adds 90, a 45-minute one with a single employee
    * adds 45, giving 135.
    */
   private long calculateActualBookingMinutes(Document theDocument)
      {
      List<Booking> bookings = mBookingSQLHelper.getBookingsForDocumentIdSync(theDocument.getId());
      long minutes = 0;
      if (bookings != null)
         {
         for (Booking booking : bookings)
            {
            Wage wage = booking.getWage();
            if (wage == null || (wage.getName() == null || !wage.getName().equals("Pause")))
               {
               TimeRecord timeRecord = booking.getTimeRecord();
               if (timeRecord != null)
                  {
                  long minutesPerBooking = timeRecord.getDuration();
                  int numberOfEmployees = booking.getEmployeesCount();
                  if (numberOfEmployees > 1)
                     {
                     minutesPerBooking *= numberOfEmployees;
                     }
                  minutes += minutesPerBooking;
                  }
               }
            }
         }
      return minutes;
      }
   
   /**
    * When barcode scanning is enabled and no scanner app is installed, a notification is sent once
    * and the flag is stored; disabling barcode scanning resets the flag so the notification can
    * appear again later.
    */
   private void checkForBarcodeScannerNotification()
      {
      MobileRapport         app      = (MobileRapport)getApplication();
      Configuration         config   = app.getConfiguration();
      if (config.isBarcodeEnabled())
         {
         IntentIntegrator barcodeScannerIntegrator = new IntentIntegrator(this);
         if(!MobileRapportPreferences.wasBarcodeScannerHintShown(mPreferences)&& !barcodeScannerIntegrator.isBarcodeScannerAppInstalled())
        	 {
        	 mApplication.sendBarcodeScannerNotification();
        	 MobileRapportPreferences.setBarcodeScannerHintShown(mPreferences, true);
        	 }
         }
      else
         {
         MobileRapportPreferences.setBarcodeScannerHintShown(mPreferences, false);
         }
      }
   
   /**
    * Opens MainView with a copy of the long-pressed booking for the header date. The booking index
    * is the adapter item id minus the documents and the header rows. Example: with 2 documents the
    * offset is 3, so item id 6 gives index 1, the second booking.
    */
   private void copyFromBooking()
      {
      long id = mAdapter.getItemId (mLastSelectedBooking) - 
              mDocuments.size() -
            getListHeadersOffset();
      BookingInfo b = null;
      if (id >= 0)
         {
         b = mBookings.get ((int)id);
         }
      if (b != null)
         {
         Intent intent = new Intent(this, MainView.class);
         Bundle bundle = new Bundle();		
         bundle.putSerializable("booking_id", b.getId());
         bundle.putBoolean ("isCopy", true);   
         bundle.putString("Date", mDateFormatter.format(mHeaderDate));
         intent.putExtras(bundle);		
         startActivityForResult(intent, 1);
         
         if (mApplication.isDeviceCustomAnimationCompatible())
            {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }	
         }
      }
   
   /**
    * Joins customer name, street and post code with city, leaving out entries equal to the empty
    * string and putting a newline after each entry except the last. Example: name A, empty street,
    * 8000 B gives A on the first line and 8000 B on the second.
    */
   private String createCustomerAddress (Document theDocument)
      {
      String[] address = {theDocument.createCustomerName(),
                          theDocument.getStreet(),
                          theDocument.getPostCode() + Constants.STRING_SPACE + theDocument.getCity()};
      
      StringBuilder addressString = new StringBuilder();
      for (int i = 0; i < address.length; i++)
         {
         if (!address[i].equals(Constants.STRING_EMPTY))
            {
            if (i < address.length - 1)
               {
               String s = address[i];
               addressString.append (s + Constants.STRING_NEWLINE);
               }
            else
               {
               addressString.append (address[i]);
               }
            }
         }
      
      return addressString.toString();

      }
   
   /**
    * Layout parameters for one group text row: full width, weight 2, margins of 5, 6, 5 and 7 dp
    * converted to pixels.
    */
   private LinearLayout.LayoutParams createDocumentDetailsGroupItemParams()
      {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
      params.leftMargin   = (int)Converter.dipToPixels (this, 5f);
      params.topMargin    = (int)Converter.dipToPixels (this, 6f);
      params.rightMargin  = (int)Converter.dipToPixels (this, 5f);
      params.bottomMargin = (int)Converter.dipToPixels (this, 7f);
      return params;
      }
   
   private FrameLayout.LayoutParams createDocumentDetailsGroupSeparatorParams()
      {
      FrameLayout.LayoutParams separatorParams = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT, 
                                                                               (int)Converter.dipToPixels (this, 1), 
                                                                                android.view.Gravity.CENTER);
      return separatorParams;
      }
   
   /**
    * Shows the document details overlay over the whole screen: the inflated layout gets a partly
    * transparent background (alpha 120 of 255), is added as extra content view, and is filled for
    * the selected document before the tablet margins are applied.
    */
   private void createDocumentDetailsMenu()
      {
      LayoutInflater inflater           = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
      mDocumentDetailsPopoverMenu  = (ViewGroup) inflater.inflate (R.layout.popover_document_details, null);
      mDocumentDetailsPopoverMenu.getBackground().setAlpha (120);
      addContentView (mDocumentDetailsPopoverMenu, new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      
      mIsPopoverShown = true;
      Document selectedDocument = getDocumentFromSelectedId();
      initializeDocumentDetailsPopoverMenu (selectedDocument);
      setDocumentDetailsMenuOuterGap();
      }

	/**
	 * Rebuilds all rows in a fixed order: an order separator and one row per document only when
	 * documents exist, then a separator, the new-booking row and one row per booking. Example:
	 * with 2 documents the positions are 0 separator, 1 and 2 documents, 3 separator, 4 new
	 * booking, 5 onward bookings; without documents bookings start at 2.
	 */
	private void createMainViewElements()
		{
		if (mListItems == null)
			{
		  mListItems = new TagsItemList(ESelectionType.tiltRadioButtonType, 0, 0, 0, 0);
			}
		else
			{
			mListItems.clear();
			}
	
		if (mDocuments != null && mDocuments.size() > 0)
			{				
		  ListItem separator = new ListItem(EItemType.itSeparatorOrder);
		  mListItems.add(separator);
			
			for (Document document : mDocuments)
				{
				ListItem documentItem = new ListItem(EItemType.itDocument);
            // Offline documents become disabled rows with the history icon; they still open the
            // details overlay on long press.
            if (!document.isOnline())
               {
               documentItem = new ListItem (EItemType.itDisabled);
               documentItem.setLeftIconResourceId (mScalingIconAssistant.getDocumentHistoryIcon());
               }
            else
               {
               documentItem.setLeftIconResourceId (mScalingIconAssistant.getDocumentIcon());
               }
            setDocumentItemTexts (document, documentItem);
            documentItem.setChildrenStatus(new String());
            documentItem.setData(document);
            mListItems.add(documentItem);
            }
         }
      
      ListItem separator = new ListItem (EItemType.itSeparator);
      mListItems.add(separator);
      
      ListItem newBooking = new ListItem (EItemType.itNewBooking);
      newBooking.setLeftIconResourceId(mScalingIconAssistant.getAddIcon());
      newBooking.setLeftTitle(getString (R.string.tasksview_new_booking));
      newBooking.setCheckStatus(null);
      newBooking.setChildrenStatus(new String());
      newBooking.setData(null);
      mListItems.add(newBooking);
      
      // Booking rows show the start time on the right and below it the end time, or the running
      // duration while there is no end time.
      SimpleDateFormat format = new SimpleDateFormat ("HH:mm");
      if (mBookings != null && mBookings.size() > 0)
         {
         for (BookingInfo booking : mBookings)
            {               
            ListItem bookingItem = new ListItem (EItemType.itBooking);
            bookingItem.setData (booking);
            
            switch (booking.getState())
               {
               case bDraft:
                  {
                  bookingItem.setLeftIconResourceId (mScalingIconAssistant.getBookingHistoryDraftIcon());
                  break;
                  }
               case bFinished:
                  {
                  bookingItem.setLeftIconResourceId (mScalingIconAssistant.getBookingHistoryIcon());
                  break;
                  }
               case bUploaded:
                  {
                  bookingItem.setLeftIconResourceId (mScalingIconAssistant.getClockIcon());
                  break;
                  }
               }
            
            setBookingItemTexts (booking, bookingItem);
            
            if (booking.getTimeRecord() != null)
               {
               if (booking.getTimeRecord().getBeginDate () != null)
                  {
                  bookingItem.setRightTitle(format.format(booking.getTimeRecord().getBeginDate()));
                  }
               if (booking.getTimeRecord().getEndDate() != null)
                  {
                  bookingItem.setRightDescription(format.format(booking.getTimeRecord().getEndDate()));
                  }
               else
                  {
                  bookingItem.setRightDescription(booking.getDurationString());
                  }
               }
            bookingItem.setChildrenStatus(new String());
            mListItems.add(bookingItem);
            }
         }
      // The adapter is null during the first build in onCreate; afterwards the notification makes
      // it redraw the refilled shared list.
      if (mAdapter != null)
         {
         mAdapter.notifyDataSetChanged();
         }
      }
   
   /**
    * Shows the settings popover under the header icon. Measuring with unspecified specs gives the
    * layout's natural size, which sizes the window; scaling options are offered only on tablets.
    */
   @SuppressLint("ClickableViewAccessibility")
   private void createPopoverMenu(View theAnchor)
      {
      LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
      mPopoverMenu = inflater.inflate(R.layout.popover_size_and_settings, null);
      if (mPopoverMenu != null)
         {
         mPopoverMenu.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
               View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
         int height = mPopoverMenu.getMeasuredHeight();
         int width = mPopoverMenu.getMeasuredWidth();

         final PopupWindow popUpWindow = new PopupWindow(mPopoverMenu, width, height, true);

         boolean showScalingOptions = false;
         if (HardwareHelper.isDeviceInTabletMode(getResources()))
            {
            showScalingOptions = true;
            }
         
         initializePopoverScalingOptions (mPopoverMenu, popUpWindow, showScalingOptions);

         initializePopoverSynchronization(mPopoverMenu, popUpWindow);
         initializePopoverSettings (mPopoverMenu, popUpWindow);

         popUpWindow.setOutsideTouchable(true);
         popUpWindow.setTouchable(true);

         int bottomHeight = mPopoverMenu.getMeasuredHeight();
         // The negative x offset aligns the popover's right edge with the anchor's. Example: a 300
         // px popover under a 60 px icon is shifted by -240 px.
         popUpWindow.showAsDropDown(theAnchor, mPopoverMenu.getMeasuredWidth() * -1 
               + theAnchor.getMeasuredWidth(), 0);
         // A touch that reaches the popover's root view closes the window and is consumed.
         mPopoverMenu.setOnTouchListener(new View.OnTouchListener()
            {
            @Override
            public boolean onTouch(View v, MotionEvent event)
               {
               if (popUpWindow != null && popUpWindow.isShowing())
                  {
                  popUpWindow.dismiss();
                  }
               return true;
               }

            });
         }
      }
   
   /**
    * Deletes the long-pressed booking after confirmation. The index subtracts three header rows
    * when documents are shown, else two, and then the document count. Example: item id 6 with 2
    * documents gives 6 - 3 - 2 = 1. The selection is reset in every case.
    */
   private void deleteBooking()
      {
      long id = mAdapter.getItemId (mLastSelectedBooking);
      if (mShowingDocuments)
         {
         id = id - 3; // document separator, booking separator and new booking item
         }
      else
         {
         id = id - 2; // booking separator and new booking item
         }
      id = id - mDocuments.size();
      BookingInfo b = null;
      if (id >= 0)
         {
         b = mBookings.get ((int)id);
         }
      if (b != null)
         {
         mBookingSQLHelper.deleteBookingAsync (b.getId());
         refreshList();
         }
      mLastSelectedBooking = -1;
      }
   
   /**
    * Shows the revision hint, which opens the not-supported dialog on tap, or hides it, and keeps
    * mIsShowingIncompatibilityHint in step with its visibility.
    */
   private void displayRevisionIncompatibilityHint (boolean useTheXMLRevision)
   {
	   ViewGroup revisionIncompatibilityHint = (ViewGroup)findViewById(R.id.revision_incompatibility_hint);
	if (useTheXMLRevision)
		{
		mIsShowingIncompatibilityHint = true;
		revisionIncompatibilityHint.setVisibility(View.VISIBLE);
		revisionIncompatibilityHint.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View theView)
				{
				ModalDialog.showXMLRevisionNotSupportedDialog(TasksView.this);
				}
			});
		}
	else
		{
		mIsShowingIncompatibilityHint = false;
		revisionIncompatibilityHint.setVisibility(View.GONE);
		}
	}
   
   /**
    * Enables both calendar buttons again after the dialog has ended or a date was chosen.
    */
   private void enableCalendarItems()
      {
      mCalendarButtonlayout.setEnabled(true);
      mCalendarButton.setEnabled(true);
      }
   
   /**
    * Maps the long-pressed document row to its document: the adapter item id minus one for the
    * order separator is the index into mDocuments; a negative index gives null.
    */
   private Document getDocumentFromSelectedId()
      {
      long id = mAdapter.getItemId (mLastSelectedDocument) - 1;
      Document document = null;
      if (id >= 0)
         {
         document = mDocuments.get ((int)id);
         }
      return document;
      }
   
   /**
    * Rows above the first booking besides the documents: separator and new-booking row, plus the
    * order separator when documents exist.
    */
   private int getListHeadersOffset()
      {
      return mDocuments.size() == 0 ? 2 : 3;
      }
   
   /**
    * Decides from the activation answer whether sync may go on. Data on a SAXExceptionWithData
    * means activated, and data that parses as a date marks a server from before revisioning;
    * without such an exception the device counts as activated. The stored protocol revision is
    * then compared with the highest supported major revision.
    */
   private void handleActivationConfirmation (Exception theException)
      {
      boolean isPreRevisioning  = false;
      boolean isActivated = true;
      if (theException instanceof SAXExceptionWithData)
         {
         // Exception data that parses as a date marks a server from before the revisioning.
         isPreRevisioning = isActivationConfirmationExceptionDataADate ((SAXExceptionWithData)theException);
         if (((SAXExceptionWithData)theException).getData () != null)
            {
            isActivated = true;
            }
         else
            {
            isActivated = false;
            }
         }
      
      Global activationConfirmationRevision = null;
      try
		{
    	  activationConfirmationRevision = mGlobalSQLHelper.getGlobalForKeySync("activationconfirmationrevision");
		}
      catch (ExecutionException | InterruptedException e)
		{
		}
      XMLRevision xmlRevision = XMLRevision.valueOf (activationConfirmationRevision);
      // Not activated: restrictions and hint are removed and the sync stops.
      if(!isActivated)
      {
         MobileRapportPreferences.setRestrictedAppUsage (mPreferences, false);
         displayRevisionIncompatibilityHint (false);
      mApplication.getSyncManager ().setStopRunning();
      showSyncAnimation(false);
      }
      else if (isPreRevisioning || 
            (xmlRevision != null &&
             xmlRevision.isMajorSmallerOrEqual (MobileRapport.MAX_SUPPORTED_XML_PROTOCOL_REVISION)))
         {
         MobileRapportPreferences.setRestrictedAppUsage (mPreferences, false);
         displayRevisionIncompatibilityHint (false);
         
         synchronize (ESynchronizationType.stConfig);
         }
      else
         {
      // The server's protocol revision is not supported: restrict the app usage.
      MobileRapportPreferences.setRestrictedAppUsage (mPreferences, true);
      mApplication.getSyncManager ().setStopRunning();
      showSyncAnimation(false);
      
      // Show the dialog only while the hint is not shown yet, the hint is always displayed.
      if (!mIsShowingIncompatibilityHint)
         {
         ModalDialog.showXMLRevisionNotSupportedDialog(this);
         }
      displayRevisionIncompatibilityHint (true);
         }
      }
   
   /**
    * Greys out and disables the sync entry of an open settings popover while a sync runs, and
    * restores it afterwards; without an open popover nothing changes.
    */
   private void handlePopoverSynchronizationButton (boolean theIsSynchronizing)
      {
      HalfRoundLinearLayout syncPopoverLayout = null;
      TextView syncPopoverText = null;
      if (mPopoverMenu != null)
         {
         syncPopoverLayout = (HalfRoundLinearLayout)mPopoverMenu.findViewById (R.id.synchronization_halfround);
         syncPopoverText   = (TextView)mPopoverMenu.findViewById(R.id.synchronization_text);
         }
      
      if (theIsSynchronizing)
         {
        if (syncPopoverLayout != null && syncPopoverText != null)
           {
           syncPopoverLayout.setEnabled (false);
           syncPopoverText.setTextColor (getResources().getColor (R.color.gray));
           }
        }
        else
           {
           if (syncPopoverLayout != null && syncPopoverText != null)
              {
              syncPopoverLayout.setEnabled (true);
              syncPopoverText.setTextColor (getResources().getColor (R.color.black));
              }
           }
      }
   
   /**
    * The information button shows a pressed state while the finger is down or moving; the touch
    * listener returns false so the click still fires and opens the document details screen.
    */
   @SuppressLint("ClickableViewAccessibility")
   private void initializeDocumentDetailsCustomerInformationButton()
      {
      final HalfRoundLinearLayout information = (HalfRoundLinearLayout)mDocumentDetailsPopoverMenu.findViewById (R.id.information_layout);
      if (information != null)
         {         
         information.setTop (true);
         information.setBottom (true);
         information.setOnTouchListener(new View.OnTouchListener()
            {
            @Override
            public boolean onTouch(View v, MotionEvent event)
               {
               if (event.getAction() == MotionEvent.ACTION_DOWN
                     || event.getAction() == MotionEvent.ACTION_MOVE)
                  {
                  information.setSelected (true);
                  }
               else
                  {
                  information.setSelected (false);
                  }
               return false;
               }

            });
         information.setOnClickListener(new View.OnClickListener()
            {               
            @Override
            public void onClick(View v)
               {               
               TasksView.this.showDocumentDetails();
               }
            });
         }
      }
   
   /**
    * Writes the same customer address into both the multi-line and the single-line text view; only
    * one of them is visible, depending on the device mode.
    */
   private void initializeDocumentDetailsAddress (Document theDocument)
      {
      TextView addressTextView = (TextView)findViewById(R.id.address_textview);
      if (addressTextView != null)
         {
         addressTextView.setText (createCustomerAddress (theDocument));
         }
      TextView addressSingleLineTextView = (TextView)findViewById (R.id.address_single_line_textview);
      if (addressSingleLineTextView != null)
         {
         addressSingleLineTextView.setText (createCustomerAddress (theDocument));
         }
      }
   
   /**
    * Wires navigation, map and phone buttons of the phone layout; missing views are skipped by the
    * null checks in each helper.
    */
   @SuppressLint("ClickableViewAccessibility")
   private void initializeDocumentDetailsAddressButtonLayoutsDefault (Document theDocument)
      {
      initializeDocumentDetailsNavigationLayout (R.id.navigation_layout_default, theDocument);
      initializeDocumentDetailsMapLayout (R.id.map_layout_default, theDocument);
      initializeDocumentDetailsPhoneLayout (R.id.phone_layout_default, theDocument);
      }

   /**
    * Same wiring for the single-line layout used on tablets.
    */
   @SuppressLint("ClickableViewAccessibility")
   private void initializeDocumentDetailsAddressButtonLayoutsSingleLine (Document theDocument)
      {
      initializeDocumentDetailsNavigationLayout (R.id.navigation_layout_single_line, theDocument);
      initializeDocumentDetailsMapLayout (R.id.map_layout_single_line, theDocument);
      initializeDocumentDetailsPhoneLayout (R.id.phone_layout_single_line, theDocument);
      }
   
   /**
    * Tablets see the single-line address layout and phones the default one; exactly one is
    * visible.
    */
   private void initializeDocumentDetailsAddressLayout()
      {
      LinearLayout smartphoneLayout = (LinearLayout)findViewById (R.id.address_layout_default);
      LinearLayout tabletLayout     = (LinearLayout)findViewById (R.id.address_layout_single_line);
      boolean      isTablet         = HardwareHelper.isDeviceInTabletMode(getResources());
      if (isTablet)
         {
         smartphoneLayout.setVisibility (View.GONE);
         tabletLayout.setVisibility (View.VISIBLE);
         }
      else
         {
         tabletLayout.setVisibility (View.GONE);
         smartphoneLayout.setVisibility (View.VISIBLE);
         }
      }
      
   
   private void initializeDocumentDetailsAddressTitle()
      {
      TextView addressTitleTextView = (TextView)findViewById(R.id.address_title);
      if (addressTitleTextView != null)
         {
         addressTitleTextView.setText (getString(R.string.document_details_customer_address));
         }
      }
   
   /**
    * Shows the document reference as construction project, or an empty text when there is none.
    */
   private void initializeDocumentDetailsConstructionProjectText (Document theDocument)
      {
      TextView addressSingleLineTextView = (TextView)findViewById (R.id.construction_project_textview);
      if (addressSingleLineTextView != null)
         {
         if (theDocument.getReference() != null)
            {
            addressSingleLineTextView.setText (theDocument.getReference());
            }
         else
            {
            addressSingleLineTextView.setText (Constants.STRING_EMPTY);
            }
      
         }
      }
   
   /**
    * Fills the maintenance section with group rows when that layout exists.
    */
   private void initializeDocumentDetailsGroups()
      {
      HalfRoundLinearLayout maintenance = (HalfRoundLinearLayout)mDocumentDetailsPopoverMenu.findViewById (R.id.maintenance_layout);
      if (maintenance != null)
         {
         LinearLayout.LayoutParams    params = createDocumentDetailsGroupItemParams();
         FrameLayout.LayoutParams separatorParams = createDocumentDetailsGroupSeparatorParams();
         appendDocumentDetailsGroup (maintenance, params, separatorParams);
         }
      }

   
   private void initializeDocumentDetailsMaintenanceInfo()
      {
      TextView maintenanceInfo = (TextView)findViewById(R.id.maintenance_info_textview);
      if (maintenanceInfo != null)
         {
         maintenanceInfo.setText (Constants.STRING_HYPHEN);
         }
      }
   
   /**
    * Repair orders label the section as maintenance, all other document types as additional
    * information.
    */
   private void initializeDocumentDetailsMaintenanceTitle (Document theDocument)
      {
      TextView maintenanceTitle = (TextView)findViewById(R.id.maintenance_title_textview);
      if (maintenanceTitle != null)
         {
         if (theDocument.getDocumentType() == EDocumentType.dtRepairOrder)
            {
            maintenanceTitle.setText(getString (R.string.document_details_maintenance));
            }
         else
            {
            maintenanceTitle.setText(getString (R.string.document_details_additional_information));
            }
         }
      }
   
   /**
    * Map button with the same pressed-state handling; a click shows the document address on a map.
    */
   @SuppressLint("ClickableViewAccessibility")
   private void initializeDocumentDetailsMapLayout (int theLayoutId, final Document theDocument)
      {
      final HalfRoundLinearLayout mapDefault = (HalfRoundLinearLayout)findViewById(theLayoutId);
      if (mapDefault != null)
         {
         mapDefault.setTop (true);
         mapDefault.setBottom (true);
         mapDefault.setOnTouchListener(new View.OnTouchListener()
             {
             @Override
             public boolean onTouch(View v, MotionEvent event)
                 {
                 if (event.getAction() == MotionEvent.ACTION_DOWN
                     || event.getAction() == MotionEvent.ACTION_MOVE)
                    {
                    mapDefault.setSelected (true);
                    }
                 else
                    {
                    mapDefault.setSelected (false);
                    }
                return false;
                }
             
             });
         mapDefault.setOnClickListener(new View.OnClickListener()
            {               
            @Override
            public void onClick(View v)
               {
               TasksView.this.mapForDocumentAddress (theDocument, false);
               }
            });
         }
      }
   
   
   /**
    * Navigation button with the same pressed-state handling; a click starts navigation to the
    * document address.
    */
   private void initializeDocumentDetailsNavigationLayout (int theLayoutId, final Document theDocument)
      {
      final HalfRoundLinearLayout navigationDefault = (HalfRoundLinearLayout)findViewById(theLayoutId);
      if (navigationDefault != null)
         {
         navigationDefault.setTop (true);
         navigationDefault.setBottom (true);
         navigationDefault.setOnTouchListener(new View.OnTouchListener()
            {
            @Override
            public boolean onTouch(View v, MotionEvent event)
                {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_MOVE)
                   {
                   navigationDefault.setSelected (true);
                   }
                else
                   {
                   navigationDefault.setSelected (false);
                   }

                return false;
                }

            });
         navigationDefault.setOnClickListener(new View.OnClickListener()
            {               
            @Override
            public void onClick(View v)
               {               
               TasksView.this.navigateToDocumentAddress (theDocument, false);
               }
            });
         }
      }
   

   /**
    * Phone button with the same pressed-state handling; a click opens the dialer through
    * ACTION_DIAL with a tel: URI, so the call is not placed without the user.
    */
   @SuppressLint("ClickableViewAccessibility")
   private void initializeDocumentDetailsPhoneLayout (int theLayoutId, final Document theDocument)
      {
      final HalfRoundLinearLayout telephoneDefault = (HalfRoundLinearLayout)findViewById(theLayoutId);
      if (telephoneDefault != null)
         {
         telephoneDefault.setTop (true);
         telephoneDefault.setBottom (true);
         telephoneDefault.setOnTouchListener(new View.OnTouchListener()
            {
            @Override
            public boolean onTouch(View v, MotionEvent event)
                {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_MOVE)
                   {
                   telephoneDefault.setSelected (true);
                   }
                else
                   {
                   telephoneDefault.setSelected (false);
                   }
                return false;
                }
             
             });
         telephoneDefault.setOnClickListener(new View.OnClickListener()
            {               
            @Override
            public void onClick(View v)
               {               
               
               Intent callIntent = new Intent(Intent.ACTION_DIAL);
               int phoneNumber = 0;
               callIntent.setData(Uri.parse("tel:" + phoneNumber));
               startActivity(callIntent);
               }
            });
         }
      }
   
   /**
    * Fills the overlay for the chosen document; the root layout is wired first so a tap outside
    * the inner content closes the overlay.
    */
   private void initializeDocumentDetailsPopoverMenu (Document theSelectedDocument)
      {
      initializeDocumentDetailsRootLayout();
      initializeDocumentDetailsAddressTitle();
      initializeDocumentDetailsAddressLayout();
      initializeDocumentDetailsAddress (theSelectedDocument);
      initializeDocumentDetailsAddressButtonLayoutsDefault (theSelectedDocument);
      initializeDocumentDetailsAddressButtonLayoutsSingleLine (theSelectedDocument);
      initializeDocumentDetailsConstructionProjectText (theSelectedDocument);
      initializeDocumentDetailsWorkOrderText (theSelectedDocument);
      initializeDocumentDetailsMaintenanceTitle (theSelectedDocument);
      initializeDocumentDetailsMaintenanceInfo();
    
      initializeDocumentDetailsGroups();
      initializeDocumentDetailsSignatureButton();
      initializeDocumentDetailsCustomerInformationButton();
      }

   /**
    * Any touch on the dimmed root closes the overlay and is consumed.
    */
   @SuppressLint("ClickableViewAccessibility")
   private void initializeDocumentDetailsRootLayout()
      {      
      ViewGroup rootLayout = (ViewGroup)mDocumentDetailsPopoverMenu.findViewById (R.id.root_layout);         
      rootLayout.setOnTouchListener(new View.OnTouchListener()
         {
         @Override
         public boolean onTouch(View v, MotionEvent event)
            {
            TasksView.this.hideDocumentDetailsPopoverMenu();
            return true;
            }
         });
      }
   
   /**
    * Signature button with the same pressed-state handling; a click opens the signature screen for
    * the long-pressed document.
    */
   @SuppressLint("ClickableViewAccessibility")
   private void initializeDocumentDetailsSignatureButton()
      {
      final HalfRoundLinearLayout signature = (HalfRoundLinearLayout)mDocumentDetailsPopoverMenu.findViewById (R.id.signature_layout);
      if (signature != null)
         {         
         signature.setTop (true);
         signature.setBottom (true);
         signature.setOnTouchListener(new View.OnTouchListener()
            {
            @Override
            public boolean onTouch(View v, MotionEvent event)
               {
               if (event.getAction() == MotionEvent.ACTION_DOWN
                     || event.getAction() == MotionEvent.ACTION_MOVE)
                  {
                  signature.setSelected (true);
                  }
               else
                  {
                  signature.setSelected (false);
                  }
               return false;
               }

            });
         signature.setOnClickListener(new View.OnClickListener()
            {               
            @Override
            public void onClick(View v)
               {               
               TasksView.this.showSignatureActivity (getDocumentFromSelectedId());
               }
            });
         }
   }
   
   /**
    * The work order line is made visible only for repair orders with a non-empty work order;
    * otherwise the layout's default visibility is kept.
    */
   private void initializeDocumentDetailsWorkOrderText (Document theDocument)
      {
      String workOrder = theDocument.getWorkOrder();
      if (workOrder != null && workOrder.length() > 0 && theDocument.getDocumentType() == EDocumentType.dtRepairOrder)
         {
         ViewGroup workOrderLayout = (ViewGroup)findViewById(R.id.workorder_layout);
         if (workOrderLayout != null)
            {
            workOrderLayout.setVisibility(View.VISIBLE);
            }
         TextView workOrderView = (TextView)findViewById (R.id.workorder_textview);
         if (workOrderView != null)
            {
            workOrderView.setText(workOrder);
            }
         }
      }
   
   /**
    * Creates the five database callbacks; each forwards results to the activity methods or starts
    * the next load, so they must exist before refreshList or beginSynchronization run.
    */
   private void initializeHandler()
   {
		 mConfigurationHandler = new DatabaseHandler<Configuration> ()
		      {
		
		         @Override
		         public void onCountFinished(int theCount, Object theObject,
		               Exception theException)
		            {
		            onCountingFinished(theCount, theObject, theException);
		            }
		
		         @Override
		         public void onLoadFinished (List<Configuration> theList, Object theObject,
		               Exception theException)
		            {
		            onConfigurationHandlerFinished(theList, theException);
		            }
		       };
		
			mDocumentHandler = new DatabaseHandler<Document>()
				{
				
					@Override
					public void onCountFinished(int theCount, Object theObject, Exception theException)
					{
					onCountingFinished(theCount, theObject, theException);
				
					}
				
					@Override
					public void onLoadFinished(List<Document> theList, Object theObject, Exception theException)
					{
				       onDocumentHandlerFinished(theList, theException);
					
					}
				};
				
				
				mBookingHandler = new DatabaseHandler<Booking>()
					{
						
							@Override
							public void onCountFinished(int theCount, Object theObject, Exception theException)
							{
							}
						
							@Override
							public void onLoadFinished(List<Booking> theList, Object theObject, Exception theException)
							{
							   // Booking upload starts when finished bookings are waiting, when a
							   // sync is due, or when the user ID changed, and the changed flag is
							   // cleared first; otherwise the sync manager is stopped with nothing
							   // to do.
							   SyncManager syncManager = mApplication.getSyncManager();
							   if (theException != null)
							      {
							      ModalDialog.showErrorDialog (handleException (theException), TasksView.this);
							      mApplication.getSyncManager().setStopRunning();
							      }
							   else if ((theList.size() > 0 && theException == null)
							         || syncManager.isSynchronizationDue()
							         || mApplication.hasUserIdChanged())
							   {
							   mApplication.setUserIdChanged (false);
							   synchronize(ESynchronizationType.stBooking);
							   }
							   else
							      {
							      mApplication.getSyncManager().setStopRunning();
							      }
							}
					};
					
				mDocumentForMonthHandler = new DatabaseHandler<Document>()
					{
						
						@Override
						public void onCountFinished(int theCount, Object theObject, Exception theException)
						{
						}
					
						@Override
						public void onLoadFinished(List<Document> theList, Object theObject, Exception theException)
							{
							// Collects the month's documents, then loads the bookings of the same
							// month, passing the calendar through as the handler object.
							for (Document document : theList)
								{
								mCalendarData.addDocument (document);
								}
								
																
							 Calendar calendar = (Calendar)theObject;
							 if (calendar != null)
								{
							  mBookingSQLHelper.getBookingsForMonthAsync (calendar, theObject, mBookingForMonthHandler);
								}
							}
					};
					
				mBookingForMonthHandler = new DatabaseHandler<Booking>()
					{
					
						@Override
						public void onCountFinished(int theCount, Object theObject, Exception theException)
						{
						}
					
						@Override
						public void onLoadFinished(List<Booking> theList, Object theObject, Exception theException)
							{
							// Adds the month's bookings to the collected data, turns them into day
							// and colour pairs and redraws the open dialog.
							for (Booking booking : theList)
								{
								mCalendarData.addBooking (booking);
								}

							Calendar calendar = (Calendar)theObject;
							if (calendar != null)
								{
							  ArrayList<Pair<DateTime,EColor>> dateTimePairs = CalendarDataHelper.generateDateTimePairs (calendar, mCalendarData, TasksView.this);
							  mDialogCaldroidFragment.setDocumentDates (dateTimePairs);
							  mDialogCaldroidFragment.refreshView();
								}
							}
					};				
	}

   
/**
 * Shows only the checkmark of the stored scaling factor; all three start invisible, so an
 * unmatched factor shows none.
 */
private void initializePopoverScalingCheckmarks (ImageView theCheckmarkSmall, ImageView theCheckmarkMedium, ImageView theCheckmarkLarge)
      {
      
      theCheckmarkSmall.setVisibility(ImageView.INVISIBLE);
      theCheckmarkMedium.setVisibility(ImageView.INVISIBLE);
      theCheckmarkLarge.setVisibility(ImageView.INVISIBLE);
   
      EScalingFactor currentScalingFactor = MobileRapportPreferences.getScalingFactor (mPreferences);
      switch(currentScalingFactor)
         {
         case sfSmall:
            {
            theCheckmarkSmall.setVisibility(ImageView.VISIBLE);
            break;
            }
         case sfMedium:
            {             
            theCheckmarkMedium.setVisibility(ImageView.VISIBLE);
            break;
            }
         case sfLarge:
            {
            theCheckmarkLarge.setVisibility(ImageView.VISIBLE);
            break;
            }
         }      
      }
   
   /**
    * Clicking a size option moves the checkmark to it, stores the factor, closes the popover,
    * rescales the header and sets the adapter again so the rows are rebuilt at the new size.
    */
   private void initializePopoverScalingOption (
         final PopupWindow thePopUpWindow, 
         final HalfRoundLinearLayout theScalingLayout, 
         final EScalingFactor theScalingFactor, 
         final ImageView theCheckmark,
         final List<ImageView> theCheckmarks)
      {
      if (theScalingLayout != null)
         {

      theScalingLayout.setOnClickListener(new View.OnClickListener()
         {
         @Override
         public void onClick(View v)
            {
            for (ImageView view : theCheckmarks)
               {
               view.setVisibility(ImageView.INVISIBLE);
               }
            theCheckmark.setVisibility(ImageView.VISIBLE);

            theScalingLayout.setSelected (true);
            MobileRapportPreferences.setScalingFactor (mPreferences, theScalingFactor);
            if (thePopUpWindow != null)
               {
               thePopUpWindow.dismiss();
               }
            refreshHeaderScaling();
            setListAdapter(mAdapter);
            }
         });
         }
      }
   
   /**
    * Sets the visibility of the size section, then wires the three options with a shared checkmark
    * list so each click can clear the others.
    */
   private void initializePopoverScalingOptions (View thePopoverMenu, PopupWindow thePopUpWindow, boolean theShowScalingOptions)
      {
      initializePopoverScalingSizeAndVisibility (thePopoverMenu, thePopUpWindow, theShowScalingOptions);

      List<ImageView> checkmarks = new ArrayList<ImageView>();
      ImageView checkmarkSmall = (ImageView)thePopoverMenu.findViewById(R.id.size_option_1_checkmark);
      checkmarks.add (checkmarkSmall);

      ImageView checkmarkMedium = (ImageView)thePopoverMenu.findViewById(R.id.size_option_2_checkmark);
      checkmarks.add (checkmarkMedium);
      
      ImageView checkmarkLarge = (ImageView)thePopoverMenu.findViewById(R.id.size_option_3_checkmark);
      checkmarks.add (checkmarkLarge);

      initializePopoverScalingCheckmarks(checkmarkSmall, checkmarkMedium, checkmarkLarge);
      
      initializePopoverScalingOption (thePopUpWindow, 
       (HalfRoundLinearLayout)thePopoverMenu.findViewById(R.id.size_option_1), 
       EScalingFactor.sfSmall, checkmarkSmall, checkmarks);
      
      initializePopoverScalingOption (thePopUpWindow, 
       (HalfRoundLinearLayout)thePopoverMenu.findViewById(R.id.size_option_2), 
       EScalingFactor.sfMedium, checkmarkMedium, checkmarks);
      
      initializePopoverScalingOption (thePopUpWindow, 
            (HalfRoundLinearLayout)thePopoverMenu.findViewById(R.id.size_option_3), 
            EScalingFactor.sfLarge, checkmarkLarge, checkmarks);
      }
   
   /**
    * Shows or hides the size title and options, then measures again and resizes the window, so a
    * phone's popover shrinks to fit the hidden section.
    */
   private void initializePopoverScalingSizeAndVisibility (View thePopoverMenu, PopupWindow thePopUpWindow, boolean theShowScalingOptions)
      {
      TextView scalingTitle = (TextView)thePopoverMenu.findViewById (R.id.size_title);     
      if (scalingTitle != null)
         {
         if (theShowScalingOptions)
            {
            scalingTitle.setVisibility(View.VISIBLE);
            }
         else
            {
            scalingTitle.setVisibility (View.GONE);
            }
         }
      
      LinearLayout scalingLayout = (LinearLayout)thePopoverMenu.findViewById(R.id.size); 
      if (scalingLayout != null)
         {
         if (theShowScalingOptions)
            {
            scalingLayout.setVisibility(View.VISIBLE);
            }
         else
            {
            scalingLayout.setVisibility (View.GONE);
            }
         
         }      

      mPopoverMenu.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

       thePopUpWindow.setWidth(mPopoverMenu.getMeasuredWidth());
       thePopUpWindow.setHeight(mPopoverMenu.getMeasuredHeight());

      }
   
   /**
    * Settings entry with the same pressed-state handling; a click opens the settings screen and
    * closes the popover.
    */
   @SuppressLint("ClickableViewAccessibility")
   private void initializePopoverSettings(
         View thePopoverMenu,
         final PopupWindow thePopUpWindow)
      {
      final HalfRoundLinearLayout settings = (HalfRoundLinearLayout)thePopoverMenu
            .findViewById(R.id.settings_halfround);
      if (settings != null)
         {
         settings.setTop (true);
         settings.setBottom (true);
         
         settings.setOnTouchListener(new View.OnTouchListener()
            {
            @Override
            public boolean onTouch(View v, MotionEvent event)
               {
               if (event.getAction() == MotionEvent.ACTION_DOWN
                     || event.getAction() == MotionEvent.ACTION_MOVE)
                  {
                  settings.setSelected (true);
                  }
               else
                  {
                  settings.setSelected (false);
                  }

               return false;
               }

            });
         
         settings.setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(View v)
               {
               settings.setSelected (true);
               openSettings();
               if (thePopUpWindow != null)
                  {
                  thePopUpWindow.dismiss();
                  }
               }
            });
         }
      
      }
   
   /**
    * Manual sync entry: a click shows the animation, turns off silent mode so errors produce a
    * dialog, and starts with the booking upload; the entry is disabled while a sync is already
    * running.
    */
   @SuppressLint("ClickableViewAccessibility")
   private void initializePopoverSynchronization(View thePopoverMenu,
         final PopupWindow thePopUpWindow)
      {
      final HalfRoundLinearLayout synchronization = (HalfRoundLinearLayout)thePopoverMenu
            .findViewById(R.id.synchronization_halfround);
      if (synchronization != null)
         {
         synchronization.setTop (true);
         synchronization.setBottom (true);
         
         synchronization.setOnTouchListener(new View.OnTouchListener()
            {
            @Override
            public boolean onTouch(View v, MotionEvent event)
               {
               if (event.getAction() == MotionEvent.ACTION_DOWN
                     || event.getAction() == MotionEvent.ACTION_MOVE)
                  {                        
                  synchronization.setSelected (true);
                  }
               else
                  {
                  synchronization.setSelected (false);
                  }

               return false;
               }

            });
         synchronization.setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(View v)
               {
               synchronization.setSelected (true);
               showSyncAnimation(true);
               mSilent = false;
               synchronize(ESynchronizationType.stBooking);
               if (thePopUpWindow != null)
                  {
                  thePopUpWindow.dismiss();
                  }
               }
            });
         }
      handlePopoverSynchronizationButton(mApplication.getSyncManager().isRunning());
      }
   
   /**
    * Hides and empties the overlay, clears the shown flag and drops the reference, so a later long
    * press builds a fresh one.
    */
   private void hideDocumentDetailsPopoverMenu()
      {
      if (mDocumentDetailsPopoverMenu != null)
         {
         mDocumentDetailsPopoverMenu.setVisibility(ViewGroup.GONE);
         mDocumentDetailsPopoverMenu.removeAllViews();
         mIsPopoverShown = false;
         mDocumentDetailsPopoverMenu = null;
         }
      }
   
   /**
    * Tests whether the exception data, with CR and LF removed and trimmed, starts with a date in
    * the form yyyy.MM.dd HH:mm:ss; missing data or a parse error gives false.
    */
   private boolean isActivationConfirmationExceptionDataADate (SAXExceptionWithData theException)
      {
      boolean result = false;
      if (theException != null)
         {
         if (theException.getData() != null)
            {
            SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy.MM.dd HH:mm:ss");
            try
               {
               String data = theException.getData ();
               data = data.replace ("\r", Constants.STRING_EMPTY);
               data = data.replace ("\n", Constants.STRING_EMPTY).trim();
               dateFormat.parse (data);
               result = true;
               } catch (ParseException e)
               {
               }
            }
         }
      return result;
      }
   
   /**
    * Reads the restricted-usage flag that handleActivationConfirmation stores in the preferences.
    */
   private boolean isRestrictedAppUsageActivated()
      {
      return MobileRapportPreferences.getRestrictedAppUsage (mPreferences);
      }
   
   private void manageData(Intent theData)
   	{
      // Merges the extras returned by an assistant step into the assistant's booking, dispatching
      // on the runtime type of each value. Phases and positions are taken only from their
      // extradata keys, since the steps also echo the caller's extras with the booking's earlier
      // values; materials are read from theirs.
      Bundle bundle = theData.getExtras();
      Booking booking = mAssistant.getBooking();
      if (bundle != null)
      {
            Set<String> keySet = bundle.keySet();
            boolean isFirstEmployee = true;
            
            for (String key : keySet)
            {
               if (key.equals(getString(R.string.extradata_positionitem)))
         	{
               Position position = (Position)theData.getSerializableExtra(key);
      		   booking.setPosition(position);
      		   if (position != null)
      		   {
      		      booking.setPositionId (position.getId());
      		   }
      		   else
      		   {
      		      booking.setPositionId (0);
      		   }
         		}
               // A returned time record replaces the booking's one; the null check guards against
               // a stored null.
               if (theData.getSerializableExtra(key) instanceof TimeRecord)
         	{
               TimeRecord timeRecord = (TimeRecord)theData.getSerializableExtra(key);
      		   if (timeRecord != null)
             		{
      		      booking.setTimeRecord(timeRecord);
         		}
         	}
               // The first employee extra clears the booking's employees so the returned set
               // replaces the old one; employees with an empty search name are skipped.
               if (theData.getSerializableExtra(key) instanceof Employee)
               {
               if (isFirstEmployee)
            	{
                  booking.getEmployees().clear ();
                  isFirstEmployee = false;
            	}
            Employee employee = (Employee)theData.getSerializableExtra(key);
      		   if (employee != null && employee.getSearchName().length() > 0)
      		   {
      		      booking.addEmployee (employee);
      		   }
               }
               // A wage with id 0 means no wage, so the object is cleared while the id 0 is
               // stored.
               if (theData.getSerializableExtra(key) instanceof Wage) 
               {
            Wage wage = (Wage)theData.getSerializableExtra(key);
      			if(wage.getId() == 0)
      			{
      			   booking.setWage(null);
      			}
      			else
      			{
      			   booking.setWage(wage);
      			}
            booking.setWageId (wage.getId());
               }
               // A null service extra is stored as a new empty AdditionalService instead of null.
               if (theData.getSerializableExtra(key) instanceof AdditionalService)
               {
            AdditionalService additionalService = (AdditionalService)theData.getSerializableExtra(key);
      		   if (additionalService != null)
      		   {
      		      booking.setRegie(additionalService);
      		   }
      		   else
      		   {
      		      booking.setRegie(new AdditionalService());
      		   }
         	}
               if (key.equals(getString(R.string.extradata_materialusage))
                     && theData.getSerializableExtra(key) instanceof ArrayList)
               {
            // Only an ArrayList extra under the extradata_materialusage key is read as materials.
            // Materials are appended and nulls skipped. On a ClassCastException an error dialog
            // appears and the empty list is used.
            List<Material> materialUsage = new ArrayList<Material>();
            try
         	  {
               materialUsage = (List<Material>)theData.getSerializableExtra(getString(R.string.extradata_materialusage));
         	  }
            catch (ClassCastException e)
         	  {
         	     ModalDialog.showErrorDialog (e, this);
         	  }
      		for (Material material : materialUsage)
      		{
      		   if (material != null)
      		   {
      		      booking.addMaterial(material);
      		   }
      		}
               }
               if (key.equals(getString(R.string.extradata_phaseitem)))
                  {
                  Phase phase = (Phase)theData.getSerializableExtra(key);
                  booking.setPhase (phase);
                  if (phase != null)
                     {
                     booking.setPhaseId (phase.getId());
                     }
                  else
                     {
                     booking.setPhaseId (0);
                     }
                  }
            }
   	}
   	}

   /**
    * Opens the tapped row: a document starts the booking assistant with the current configuration,
    * the new-booking row opens an empty MainView for the header date, and a booking opens MainView
    * with its id; the slide transition follows every case.
    */
   private void openActivity(ListItem theSelectedItem, int thePosition)
		{
		switch (theSelectedItem.getType())
			{
		  case itDocument:
		    {
		    Document doc = (Document)theSelectedItem.getData();
	        MobileRapport app = (MobileRapport)getApplication();
	        mAssistant = new BookingAssistant(app.getConfiguration(), this, doc);
	        mAssistant.start(this);
	        break;
		    }
         case itNewBooking:
            {
            Intent mainViewIntent = new Intent(this, MainView.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFree", true);
            bundle.putString("Date", mDateFormatter.format(mHeaderDate));
            mainViewIntent.putExtras(bundle);
            startActivityForResult(mainViewIntent, REQUEST_CHANGED_BOOKING);
            break;
            }
         case itBooking:
            {
            // The booking index is clamped into the list. Example: 2 documents and position 5 give
            // 5 - 2 - 3 = 0; a result of -1 becomes 0.
            int bookingSelected = thePosition - mDocuments.size() - getListHeadersOffset();
            if (bookingSelected < 0)
               {
               bookingSelected = 0;
               }
            if (bookingSelected >= mBookings.size())
               {
               bookingSelected = mBookings.size() - 1;
               }
            BookingInfo info = mBookings.get(bookingSelected);
            Intent mainViewIntent = new Intent(this, MainView.class);
            Bundle bundle = new Bundle();

            bundle.putLong ("booking_id", info.getId());
            bundle.putString("Date", mDateFormatter.format(mHeaderDate));
            mainViewIntent.putExtras(bundle);
            startActivityForResult(mainViewIntent, REQUEST_CHANGED_BOOKING);
            break;
            }
			}
      openTransition();			
		}
   
   /**
    * Opens settings with REQUEST_SETTINGS so onActivityResult can react to a changed user ID.
    */
   private void openSettings()
   {
	   Intent intent = new Intent(getApplicationContext(), PreferencesView.class);
	   startActivityForResult(intent, REQUEST_SETTINGS);
	   if (mApplication.isDeviceCustomAnimationCompatible())
   		{
		   overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
   		}
   }
   
   /**
    * Reloads the header date: documents asynchronously (onDocumentHandlerFinished rebuilds the
    * rows again), bookings synchronously followed by a rebuild, and the configuration
    * asynchronously; a booking read error is shown only when not silent.
    */
   private void refreshList()
      {
      mDocumentSQLHelper.getDocumentsForDateAsync (mHeaderDate, null, mDocumentHandler);
		try
			{
		  	mBookings = mBookingSQLHelper.getBookingInfosForDateSync (mHeaderDate);
      	  createMainViewElements();
			}
		catch (Throwable e)
			{
        if (!mSilent)
           {
           ModalDialog.showErrorDialog (e, this);
           }
			}
      mSettingsSQLHelper.getConfigurationAsync(null, mConfigurationHandler);
      }
   
   /**
    * Unregisters this activity from all nine handler lists that synchronize and onCreate add it
    * to.
    */
   private void removeHandlers()
   {
      SyncManager syncManager = mApplication.getSyncManager ();
      syncManager.removeGeneralHandler(this);
      syncManager.removeBookingHandler(this);
      syncManager.removeSignatureHandler(this);
      syncManager.removeActivationHandler(this);
		syncManager.removeConfigurationHandler(this);
		syncManager.removeEmployeeHandler(this);
      syncManager.removeProjectHandler(this);
      syncManager.removeWageHandler(this);
      syncManager.removeMaterialHandler(this);
   }

   /**
    * The booking title is the first non-empty value of document reference, project description,
    * document customer, document street, project customer, project street, document description
    * and project number; come-go bookings always get their own title. The description falls back
    * from position text to document number to project number.
    */
   private void setBookingItemTexts (BookingInfo theBooking, ListItem theBookingItem)
      {
      if (theBooking.getDocumentReference() != null && theBooking.getDocumentReference().length() > 0)
         {
         theBookingItem.setLeftTitle (theBooking.getDocumentReference());
         }
      else if (theBooking.getProjectDescription() != null && theBooking.getProjectDescription().length () > 0)
         {
         theBookingItem.setLeftTitle (theBooking.getProjectDescription());
         }
      else if (theBooking.getDocumentCustomer() != null && theBooking.getDocumentCustomer().length() > 0)
         {
         theBookingItem.setLeftTitle (theBooking.getDocumentCustomer());
         }
      else if (theBooking.getDocumentStreet() != null && theBooking.getDocumentStreet().length() > 0)
         {
         theBookingItem.setLeftTitle (theBooking.getDocumentStreet ());
         }
      else if (theBooking.getProjectCustomer() != null && theBooking.getProjectCustomer().length() > 0)
         {
         theBookingItem.setLeftTitle (theBooking.getProjectCustomer());
         }
      else if (theBooking.getProjectStreet() != null && theBooking.getProjectStreet().length() > 0)
         {
         theBookingItem.setLeftTitle (theBooking.getProjectStreet());
         }
      else if (theBooking.getDocumentDescription() != null && theBooking.getDocumentDescription().length() > 0)
         {
         theBookingItem.setLeftTitle (theBooking.getDocumentDescription());
         }
      else if (theBooking.getProjectNumber() != null && theBooking.getProjectNumber().length() > 0)
         {
         theBookingItem.setLeftTitle (theBooking.getProjectNumber());
         }
      else
         {
         theBookingItem.setLeftTitle (getString(R.string.task_view_no_document_selected));
         }
      if (theBooking.getTimeRecord() != null && theBooking.getTimeRecord().isComeGoBooking())
         {
         theBookingItem.setLeftTitle(getString(R.string.task_view_come_go_booking));
         } 
      if (theBooking.getPositionText() != null && theBooking.getPositionText().length() > 0)
         {
         theBookingItem.setLeftDescription (theBooking.getPositionText());
         }
      else if (theBooking.getDocumentNumber() != null && theBooking.getDocumentNumber().length() > 0)
         {
         theBookingItem.setLeftDescription (theBooking.getDocumentNumber());
         }
      else if (theBooking.getProjectNumber() != null && theBooking.getProjectNumber().length() > 0)
         {
         theBookingItem.setLeftDescription (theBooking.getProjectNumber());
         }
      else
         {
         theBookingItem.setLeftDescription(null);
         }  
      }
   
   /**
    * Makes the date the header date, updates the header text, reloads the list and enables the
    * calendar buttons.
    */
   private void setDate(Date theDate)
   {
		TextView dateText = (TextView)findViewById (R.id.adapter_header_description);
	    mHeaderDate = theDate;
	    dateText.setText(mHeaderDateFormatter.format(mHeaderDate));
        refreshList();
        enableCalendarItems();
   }
   
   /**
    * On tablets only: landscape multiplies the current side margins of the overlay by five,
    * portrait sets them to the dimension resource. Example: a 4 px margin becomes 20 px in
    * landscape.
    */
   private void setDocumentDetailsMenuOuterGap()
      {
      if (HardwareHelper.isDeviceInTabletMode(getResources()))
         {
         LinearLayout documentDetailsMenuOuterRoundedLayout = (LinearLayout)findViewById (R.id.outer_rounded_layout);
         if (documentDetailsMenuOuterRoundedLayout != null)
            {
            LinearLayout.LayoutParams params = 
                  (LinearLayout.LayoutParams)documentDetailsMenuOuterRoundedLayout.getLayoutParams();
            if (params != null)
               {
               if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
                  {
                  params.leftMargin = params.leftMargin * 5;
                  params.rightMargin = params.rightMargin * 5;
                  }
               else
                  {
                  int marginLeftAndRight = (int)getResources()
                              .getDimension(R.dimen.document_details_menu_outer_rounded_layout_margin_left_right);
                  params.leftMargin = marginLeftAndRight;
                  params.rightMargin = marginLeftAndRight;
                  }
               }
            }
         }
      }

   
   /**
    * The document title is the first non-empty value of reference, parent project description,
    * customer, street, parent customer, parent street, parent post code with city, and finally the
    * description. The number is followed by the description unless the description already is the
    * title.
    */
   private void setDocumentItemTexts (Document theDocument, ListItem theDocumentItem)
      {
      Project parent = theDocument.getProjectParent();
      
      if (theDocument.getReference() != null && theDocument.getReference().length() > 0)
         {
         theDocumentItem.setLeftTitle (theDocument.getReference());
         }
      else if (parent != null 
      && parent.getDescription() != null
      && parent.getDescription().length () > 0)
         {
         theDocumentItem.setLeftTitle (parent.getDescription());
         }
      else if (theDocument.getCustomer() != null 
            && theDocument.getCustomer().length() > 0)
         {
         theDocumentItem.setLeftTitle (theDocument.getCustomer());
         }
      else if (theDocument.getStreet() != null
            && theDocument.getStreet().length() > 0)
         {
         theDocumentItem.setLeftTitle (theDocument.getStreet());
         }
      else if (parent != null && parent.getCustomer() != null 
            && parent.getCustomer().length() > 0)
         {
         theDocumentItem.setLeftTitle (parent.getCustomer());
         }
      else if (parent != null && parent.getStreet() != null
            && parent.getStreet().length() > 0)
         {
         theDocumentItem.setLeftTitle (parent.getStreet());
         }
      else if (parent != null && parent.getPostCode() != null && parent.getPostCode().length() > 0
            && parent.getCity() != null && parent.getCity().length() > 0)
         {
         theDocumentItem.setLeftTitle (parent.getPostCode() + " " + parent.getCity());
         }
      else
         {
         theDocumentItem.setLeftTitle (theDocument.getDescription());
         }
        if (theDocumentItem.getLeftTitle().equals (theDocument.getDescription()))
           {
           theDocumentItem.setLeftDescription(theDocument.getNumber());
           }
        else
           {
           theDocumentItem.setLeftDescription(theDocument.getNumber() + " " + theDocument.getDescription());
           }
        
        setDocumentItemTimeData (theDocumentItem, theDocument);
      }
   
   /**
    * Repair orders show the shipping time and the booked time; work orders show the planned amount
    * of time in hours and the booked time. Other document types get no time data.
    */
   private void setDocumentItemTimeData(ListItem theDocumentItem,
         Document theDocument)
      {
      long       totalMinutes = calculateActualBookingMinutes (theDocument);
      switch (theDocument.getDocumentType())
         {
         case dtRepairOrder:
            {
            Date shippingDate = theDocument.getShippingDate();
            theDocumentItem.setTimeUpperLeft(mTimeFormatter.format(shippingDate));
            theDocumentItem.setTimeUpperRight(getString(R.string.common_oclock));
            theDocumentItem.setTimeLowerLeft(Converter.minutesToAmountTimeString(totalMinutes)); 
            theDocumentItem.setTimeLowerRight(getString(R.string.common_booked));
            break;
            }
         case dtWorkOrder:
            {
            theDocumentItem.setTimeUpperLeft(Converter.minutesToAmountTimeString (theDocument.getAmountTime()));
            theDocumentItem.setTimeUpperRight (getString (R.string.common_hour_abbreviation));
            theDocumentItem.setTimeLowerLeft(Converter.minutesToAmountTimeString(totalMinutes)); 
            theDocumentItem.setTimeLowerRight(getString(R.string.common_booked));
            break;
            }
         }
      }
   
   /**
    * Sets the icon of every row whose booking id matches the uploaded booking; non-Booking objects
    * are ignored.
    */
   private void setItemAnimation(Object theBooking, int theAnimationId)
      {
      if (theBooking instanceof Booking)
         {
         Booking booking = (Booking)theBooking;
         long bookingId = booking.getId();
         for (ListItem listItem : mListItems)
            {
            Object data = listItem.getData ();
            if (data != null && data instanceof BookingInfo)
               {
               BookingInfo bookingInfo = (BookingInfo)data;
               if (bookingId == bookingInfo.getId())
                  {
                  listItem.setLeftIconResourceId (theAnimationId);
                  }
               }
            }
         mAdapter.notifyDataSetChanged();
         }
      }
   
   /**
    * Asks before deleting; only the delete button calls deleteBooking, and the dialog cannot be
    * dismissed by tapping outside.
    */
   private void showDeleteAlert()
   {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.task_view_delete_booking_message));
        builder.setCancelable(false);
        
        builder.setPositiveButton(getString (R.string.booking_context_delete), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            	{
            	deleteBooking();
            	}
        });
        
        builder.setNegativeButton(getString (android.R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });
        
        AlertDialog alert = builder.create();
        alert.show();
   }
   
   /**
    * Opens the details screen for the long-pressed document; nothing happens when no document
    * matches.
    */
   private void showDocumentDetails()
      {
      Document document = getDocumentFromSelectedId();
      if (document != null)
         {
         Intent intent = new Intent (this, DocumentDetailsView.class);
         Bundle bundle = new Bundle();
         bundle.putSerializable("Document", document);
         intent.putExtras (bundle);
         startActivityForResult(intent, 1);
         openTransition();
         }
      }

   /**
    * The request code is parsed from a string resource, so that resource must hold an integer or
    * parseInt throws.
    */
   private void showSignatureActivity (Document theSelectedDocument)
      {
      Intent signatureIntent = new Intent(this, SignatureView.class);

      Bundle bundle = new Bundle();
      bundle.putSerializable(INTENT_KEY_SIGNATURE_GESTURE, theSelectedDocument);
      signatureIntent.putExtras(bundle);

      startActivityForResult(signatureIntent,
            Integer.parseInt(getString(R.string.request_code_tasks_view_to_signature_view)));

      openTransition();
      }

   /**
    * Shows the refresh icon with its animation or the static icon and blocks or frees the
    * popover's sync entry. The animation is started through a posted runnable only when the
    * drawable is an AnimationDrawable that is not running.
    */
   private void showSyncAnimation(boolean theShow)
      {
      ImageView refreshAnimation = (ImageView)findViewById(R.id.adapter_header_icon_right_0);
      FrameLayout syncToolbarLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_right_0);
      if (theShow)
         {
         syncToolbarLayout.setVisibility (View.VISIBLE);
         refreshAnimation.setVisibility(View.VISIBLE);
         refreshAnimation.setImageResource(mScalingSelectorAssistant.getRefreshAnimationSelector());
         handlePopoverSynchronizationButton(true);
         if (refreshAnimation.getDrawable().getClass() == AnimationDrawable.class)
            {
            final AnimationDrawable myAnimationDrawable = (AnimationDrawable)refreshAnimation.getDrawable();
            if (!myAnimationDrawable.isRunning())
               {
               Handler h = new Handler();
               h.post(new Runnable()
                  {
                  @Override 
                  public void run() 
                     {
                     myAnimationDrawable.start();   
                     }
               });
               }
            }
         }
      else
         {
         syncToolbarLayout.setVisibility (View.GONE);
         refreshAnimation.setVisibility(View.GONE);
         refreshAnimation.setImageResource(mScalingSelectorAssistant.getRefreshSelector());
         handlePopoverSynchronizationButton (false);
         }
      }
   
   /**
    * Shows the activation success dialog only once, recorded in the preferences.
    */
   private void showUniqueActivationSuccessfulMessage()
      {
      if (!MobileRapportPreferences.wasUniqueActivationSuccessfulMessageShown(mPreferences))
         {
         ModalDialog.showDefaultDialog(this, R.string.tasksview_activation_successful_message);
         MobileRapportPreferences.setUniqueActivationSuccessfulMessageShown(mPreferences, true);
         }
      }

   /**
    * Starts one sync step. In developer online mode with the demo client id an error dialog
    * appears and nothing is synchronized. Otherwise this activity is registered for the step's
    * callback before the request so the result comes back here; employee, wage, material and purge
    * steps run with the animation hidden.
    */
   private void synchronize(ESynchronizationType theSynchronizationType)
		{
	    if (MobileRapportPreferences.isOnlineModeDeveloper(mPreferences) 
	    && MobileRapportPreferences.getClientId(mPreferences).equals("SD-Demo"))
	    	{
	    	ModalDialog.showErrorDialog (this, R.string.missing_program_name_message, android.R.string.ok);
	    	showSyncAnimation(false);
	    	}
	    else
	    	{
			showSyncAnimation (true);
			SyncManager syncManager = mApplication.getSyncManager();
			syncManager.initSQLHelpers();
			String clientId = MobileRapportPreferences.getClientId(mPreferences);
			String deviceUuid = MobileRapportPreferences.getDeviceUUID(mPreferences);
			switch (theSynchronizationType)
				{
				case stBooking:
					{
					  syncManager.addBookingHandler(this);
					  syncManager.uploadBookings(clientId, deviceUuid);
					  break;
					}
				case stSignature:
				{
					syncManager.addSignatureHandler(this);
					syncManager.uploadSignatures (clientId, deviceUuid);
					break;
				}
				case stActivationConfirmation:
				   {
					syncManager.addActivationHandler(this);
					syncManager.downloadActivationConfirmation(clientId, false, null, deviceUuid, true);
				      break;
				   }
				case stConfig:
				   {
					syncManager.addConfigurationHandler(this);
					syncManager.downloadConfiguration(clientId, deviceUuid);
				      break;
				   }
				case stProject:
				{
					syncManager.addProjectHandler(this);
					syncManager.downloadProjects(clientId, deviceUuid);
					break;
				}
            case stEmployee:
               {
               showSyncAnimation(false);
               syncManager.addEmployeeHandler(this);
               syncManager.downloadEmployees(clientId, deviceUuid);
               break;
               }
            case stWage:
               {
               showSyncAnimation(false);
               syncManager.addWageHandler(this);
               syncManager.downloadWages (clientId, deviceUuid);
               break;
               }
            case stMaterial:
               {
               showSyncAnimation(false);
               syncManager.addMaterialHandler(this);
               syncManager.downloadMaterials(clientId, deviceUuid);
               break;
               }
            case stPurgeData:
               {
               showSyncAnimation(false);
               syncManager.purgeData(clientId);
               break;
               }
				default:
					{
					showSyncAnimation(false);
					}
				}
	    	}
		}
   
   /**
    * Refreshes the duration text of bookings still running, that is without an end date, scanning
    * from past the document rows and skipping rows that carry no BookingInfo.
    */
   private void updateBookingTime()
      {    
      if (mDocuments != null)
         {
         for(int i = mDocuments.size() + 2; i < getListView().getCount(); i++) 
	         {
	         if (i <= getListView().getCount())
	            {
              	ListItem booking = (ListItem) getListView().getItemAtPosition(i);
	            if (booking != null && booking.getData() instanceof BookingInfo)
	               {
	               BookingInfo b = (BookingInfo) booking.getData();
	               if (b.getTimeRecord() != null && b.getTimeRecord().getEndDate() == null)
	                  {
	                  booking.setRightDescription(b.getDurationString());
	                  refreshTextViewsForListItem (booking, i);
	                  }
	               }
	            }
	         }
         }
      }
   }
