/*
 * Drives the first-run flow in which a client ID is entered, authenticated, submitted for
 * activation and then polled until the server confirms activation, after which the tasks screen is
 * opened. The activity registers itself with the shared sync manager as authentication and
 * activation handler, issues download or upload requests through it, and reacts in the callback
 * methods. Progress is persisted in shared preferences as an application status of "SendRequest"
 * or "Complete", and onCreate reads it to resume at the right step. A single Timer field doubles
 * as the marker that polling has started, so checkForActivation and the callbacks decide between
 * starting polling and a one-off check by testing it for null.
 */
package com.calmevex.MobileRapport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevex.MobileRapport.database.ClientSQLHelper;
import com.calmevex.MobileRapport.database.GlobalSQLHelper;
import com.calmevex.MobileRapport.interfaces.SyncActivationHandler;
import com.calmevex.MobileRapport.interfaces.SyncAuthentificationHandler;
import com.calmevex.MobileRapport.preferences.MobileRapportPreferences;
import com.calmevex.MobileRapport.synchronization.SyncManager;
import com.calmevex.MobileRapport.tools.SAXExceptionWithData;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import sd.sdutils.Constants;
import sd.sdutils.NetworkHelper;

public class StartUpActivity extends ListItemView implements SyncAuthentificationHandler, SyncActivationHandler {
	
	/**
	 * Request code used for both description screens launched from the two info links.
	 */
	protected static final int USER_DESCR_ACTIVITY_REQUEST_CODE = 0;	
	private EditText mClientIdEditText = null;
	private SharedPreferences mPreferences = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Non-null once activation polling has started; it is cancelled in showMainView and onDestroy
	 * but never reset to null.
	 */
	private Timer mTimer = null;

	
	@Override
	public void activationConfirmationDownloaded(boolean theIsActivated, boolean theSendActivationRequest, Object theObject, Exception theError) {
		this.removeWaitAnimation();
		if (!theIsActivated && theSendActivationRequest) {
			this.mApplication.getSyncManager().uploadActivationRequest(this, MobileRapportPreferences.getClientId(this.mPreferences));
		} else {
			// Errors of type SAXExceptionWithData skip this branch and fall through to the
			// activated or polling checks below.
			if (theError != null && !(theError instanceof SAXExceptionWithData)) {
				Boolean android =  (Boolean) theObject;
				// The error dialog appears only when theObject is Boolean false; a null or true
				// object leaves the error silent, and a non-Boolean object would fail the cast
				// above.
				if (android != null && android == false) {
					this.showError(this.handleException(theError));
				}
			} else if (theIsActivated) {
				this.showMainView();
			} else {
				if (this.mTimer == null) {
					this.setUpTimer(MobileRapportPreferences.getClientId(this.mPreferences), MobileRapportPreferences.getDeviceUUID(this.mPreferences));
				}
			}
		}
	}

	@Override
	public void activationRequestUploaded(boolean theIsActivationRequested, Exception theError) {
		this.removeWaitAnimation();
		// A failed upload stops here and does not change the stored status, so the user stays on
		// the entry screen.
		if (theError != null) {
			// There was a problem (mainly connection problem).
			this.showError(this.handleException(theError));
		} else if (theIsActivationRequested) {
			// Activation request succeeded.
			this.showRequestView();
			// Persisting the status lets onCreate reopen the request view and resume polling after
			// a restart.
			MobileRapportPreferences.setApplicationStatus(this.mPreferences, "SendRequest");
			this.checkForActivation(MobileRapportPreferences.getClientId(this.mPreferences));
		}
	}
	
	@Override
	public void authentificationDownloaded(boolean theIsAuthentificated, Exception theError) {
		
		final String clientId = MobileRapportPreferences.getClientId(this.mPreferences);
		// For this one fixed client ID the stored device UUID is replaced before anything else
		// happens.
		if(clientId.equalsIgnoreCase("G-2201-2014-42")){
			MobileRapportPreferences.setDeviceUUIDForGooglePlayStoreReview(this.mPreferences);
		}
		if (theError != null) {
			this.removeWaitAnimation();
			this.showError(this.handleException(theError));
		} else if (theIsAuthentificated) {
			// This ID skips the activation request upload and goes straight to activation
			// checking.
			if(clientId.equalsIgnoreCase("G-2201-2014-42")){
				this.checkForActivation(MobileRapportPreferences.getClientId(this.mPreferences));
			}else{
				this.mApplication.getSyncManager().uploadActivationRequest(this, clientId);
			}
		} else {
			this.removeWaitAnimation();
			// Not authenticated without an error means the entered ID was rejected, so the user is
			// told to correct it.
			this.showClientAuthentifactionDialog();
		}
	}
	
	public ProgressDialog getProgressDialog() {
		return this.mProgressDialog;
	}
	
	@Override
    public void onAttachedToWindow() {
            super.onAttachedToWindow();
            Window window = getWindow();
            // Asks for a 32-bit RGBA surface for this window.
            window.setFormat(PixelFormat.RGBA_8888);
    }

	@Override
	public void onConfigurationChanged(Configuration theNewConfig) {
		super.onConfigurationChanged(theNewConfig);
		if(theNewConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			TextView info_tv = (TextView) this.findViewById(R.id.activation_text);
			if (info_tv != null) {
				// Copying the current parameters keeps width and height and only the margins
				// change.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(info_tv.getLayoutParams());
				lp.setMargins(0, 0, 0, 0);
	
				info_tv.setLayoutParams(lp);
			}
		}else{
			TextView info_tv = (TextView) this.findViewById(R.id.activation_text);
			if (info_tv != null) {
				// In portrait the text gets a 110 dip bottom margin converted to pixels, for
				// example 220 px on a display with density 2.0; in landscape the margin is zero.
				float info_text_height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(info_tv.getLayoutParams());
				lp.setMargins(0, 0, 0, (int) info_text_height);	
	
				info_tv.setLayoutParams(lp);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.mTimer != null) {
			// Stops the 30 second polling task, which would otherwise keep calling the sync
			// manager after the activity is gone.
			this.mTimer.cancel();
		}
		
		// Unregisters so the sync manager no longer delivers callbacks to this destroyed activity.
		this.mApplication.getSyncManager().removeAuthentificationHandler(this);
		this.mApplication.getSyncManager().removeActivationHandler(this);
	}
	
	/**
	 * Same steps as a successful activation request upload: show the request view, persist
	 * "SendRequest" and start or run the activation check.
	 */
	public void postExecuteAuthentification(String theClientName) {
		this.showRequestView();
		MobileRapportPreferences.setApplicationStatus(this.mPreferences, "SendRequest");
		this.checkForActivation(theClientName);
	}
	
	public void setProgressDialog(ProgressDialog theDialog) {
		this.mProgressDialog = theDialog;
	}
	
	/**
	 * Shows an dialog with the passed parameter. 
	 * @param theMessage The error message the dialog
	 * should present.
	 */
	public void showError(String theMessage) {
		// Any open progress dialog is dismissed first so the error is not hidden behind it.
		if (this.mProgressDialog != null) {
			this.mProgressDialog.dismiss();
		}
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setMessage(theMessage);

		// Not cancelable, so the user must press OK to dismiss it.
		alertDialogBuilder.setCancelable(false);

		alertDialogBuilder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}
	
	public void showMainView() {

		final String clientId = MobileRapportPreferences.getClientId(this.mPreferences);
		// The database update is attempted before navigating; if it throws, an error dialog is
		// shown but navigation still continues.
		ClientSQLHelper csh = new ClientSQLHelper(this);
		try{
			// The returned row id is stored as the long client id for later use.
			long clientDBId = csh.updateOrInsertClientSync(clientId,  new Date());
			MobileRapportPreferences.setClientIdAsLong(this.mPreferences, clientDBId);
		}catch(Throwable e){
			ModalDialog.showErrorDialog(e, this);
		}
		
		// Cancel timer if necessary.
		if (this.mTimer != null) {
			// Activation is confirmed, so polling stops here.
			this.mTimer.cancel();
		}
		
		// Remove authentification and activation handlers.
		this.mApplication.getSyncManager().removeAuthentificationHandler(this);
		this.mApplication.getSyncManager().removeActivationHandler(this);
		
		// Marks setup finished so the next launch goes directly to the tasks view from onCreate.
		MobileRapportPreferences.setApplicationStatus(this.mPreferences, "Complete");
	
		Intent i = new Intent(this.getApplicationContext(), TasksView.class);
		// Reuse the tasks view if it is already on top.
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Start the tasks view.
		startActivity(i);
		// Close the current view.
		StartUpActivity.this.finish();
		// Check if custom animations are supported.
		if (this.mApplication.isDeviceCustomAnimationCompatible()) {
			// Add a slide out left animation.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}
	
	/**
	 * Called when the activity is first created.
	 * @param theSavedInstanceState
	 */
	@Override
	public void onCreate(Bundle theSavedInstanceState) {
		super.onCreate(theSavedInstanceState);
		setContentView(R.layout.start_up);
		
		// The UI.
		this.initializeOnlineActivityDescription();

		// 1. Preferences.
		this.mPreferences = getSharedPreferences("MobileZeiterfassungPreferences", MODE_PRIVATE);
			
		// Create the global SQL helper.
		new GlobalSQLHelper(this);
		
		// Developer mode on the sync manager is switched on from the stored preference before any
		// request is made.
		SyncManager syncMgr = this.mApplication.getSyncManager();
		
		// Check if developer mode is activated.
		if (MobileRapportPreferences.isOnlineModeDeveloper(mPreferences)) {
			syncMgr.setDeveloperMode(true);
		}
		
		// Must be looked up before the status branches below, because showRequestView uses this
		// field's window token.
		this.mClientIdEditText = (EditText) findViewById(R.id.startup_user);
		
		final String appStatus = MobileRapportPreferences.getApplicationStatus(this.mPreferences);
		final String clientId = MobileRapportPreferences.getClientId(this.mPreferences);
		
		
		// Handlers are registered before any download is started so the callback reaches this
		// activity.
		this.mApplication.getSyncManager().addAuthentificationHandler(this);
		this.mApplication.getSyncManager().addActivationHandler(this);
		
		// A completed setup skips this screen entirely; the handlers registered just above stay in
		// place until onDestroy removes them.
		if (appStatus.equals("Complete")) {
			
			Intent i = new Intent(this.getApplicationContext(), TasksView.class);

			startActivity(i);
			finish();
			
		} else if (appStatus.equals("Authenticated")) {
			// An authenticated status resumes by asking for the activation confirmation once
			// instead of starting the timer.
			this.mApplication.getSyncManager().downloadActivationConfirmation(MobileRapportPreferences.getClientId(this.mPreferences), true, null, MobileRapportPreferences.getDeviceUUID(this.mPreferences), false);
			this.showRequestView();
			
			
		} else if (appStatus.equals("SendRequest")) {
			
			// Show the request view.
			this.showRequestView();
			
			// Set timer.
			if (this.mTimer == null) {
				// With no timer yet, checkForActivation starts polling rather than doing a manual
				// check.
				this.checkForActivation(clientId);
			}
			
		}
		
		Button startButton = (Button) this.findViewById(R.id.startup_button);
		if (startButton != null) {
			
			startButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					// The start button only opens a confirmation dialog; authentication starts
					// when the user chooses send there.
					StartUpActivity.this.showSendActivationDialog();
				}
			});
		}
		
		
		Button checkActivationButton = (Button) this.findViewById(R.id.startup_check_activation);
		if (checkActivationButton != null) {
			
			checkActivationButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					// Uses the client ID read when the activity was created, not the one currently
					// stored.
					StartUpActivity.this.checkForActivation(clientId);
				}
			});
		}
	}
	
	// PRIVATE METHODS.
	
	private void checkAuthentification(String theClientName) {
		// The wait text is built by inserting the authentication label into the generic check
		// message.
		this.showWaitAnimation(null, 
				   			   String.format(this.getString(R.string.synchronization_info_check), 
						   			   	     this.getString(R.string.synchronization_info_authentification)));
		// Check authentification.
		this.mApplication.getSyncManager().downloadAuthentification(theClientName);
	}
	
	private void checkForActivation(String theClientName) {
		// The first call starts the timer, which polls at once, and later calls run a single check
		// with a wait animation.
		if (this.mTimer != null) {
			this.showWaitAnimation(null, 
							  	   String.format(this.getString(R.string.synchronization_info_check), 
									   			 this.getString(R.string.synchronization_info_activation)));
			this.checkForActivationManually(theClientName);				  
		} else {
			this.setUpTimer(theClientName, MobileRapportPreferences.getDeviceUUID(this.mPreferences));
		}
	}
	
	private void checkForActivationManually(String theClientName) {
		
		// Check activation.
		this.mApplication.getSyncManager().downloadActivationConfirmation(MobileRapportPreferences.getClientId(this.mPreferences), false, false, MobileRapportPreferences.getDeviceUUID(this.mPreferences), false);
	}
	
	
	
	public String handleException(Exception theException) {
		StringBuilder exBuilder = new StringBuilder();
		
		// Every call also overwrites the stored client ID with an empty string, so any error
		// routed here makes the user enter the ID again.
		MobileRapportPreferences.setClientId(this.mPreferences, "");
		
		// Socket and unknown-host failures get a fixed no-connection message; other exceptions
		// show their own message or an empty text when it is null.
		if (theException instanceof SocketException || theException instanceof UnknownHostException) {
			exBuilder.append(this.getString(R.string.thread_error_noroute));
		} else {
			exBuilder.append(theException.getMessage() != null ? theException.getMessage() : Constants.STRING_EMPTY);
		}
		
		return exBuilder.toString();
	}
	
	private void initializeOnlineActivityDescription() {
		TextView tv = (TextView) this.findViewById(R.id.connection_type_description_textview);
		// Check if text view is found.
		if (tv != null) {
			// Underline text.
			tv.setPaintFlags(tv.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		}
		final TextView activationTV = (TextView) this.findViewById(R.id.startup_description_activation_text);
		if (activationTV != null) {
			// Underline text.
			activationTV.setPaintFlags(activationTV.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		}
		// Get layout item.
		LinearLayout ll = (LinearLayout) this.findViewById(R.id.connection_type_description_linearlayout);
		// Check if layout item is found.
		if (ll != null) {
			// Add on click listener.
			ll.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View theView) {
					// Prepare description intent.
					Intent nextActivityIntent = new Intent(StartUpActivity.this, UserDescriptionView.class);
					// Start description view.
					StartUpActivity.this.startActivityForResult(nextActivityIntent, USER_DESCR_ACTIVITY_REQUEST_CODE);
					// Check if custom animations are supported.
					if(StartUpActivity.this.mApplication.isDeviceCustomAnimationCompatible()) {
						// Add a slide in left animation.
						StartUpActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					}
				}
			});
		}
		
		// Get layout item.
		LinearLayout activationLL = (LinearLayout) this.findViewById(R.id.startup_description_activation);
		// Check if layout item is found.
		if (activationLL != null) {
			// Add on click listener.
			activationLL.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View theView) {
					// Prepare description intent.
					Intent nextActivityIntent = new Intent(StartUpActivity.this, UserDescriptionView.class);
					// The extra tells the description screen to show the activation text,
					// screenshot and the extra info text instead of the default content.
					nextActivityIntent.putExtra("activation", true);
					// Start description view.
					StartUpActivity.this.startActivityForResult(nextActivityIntent, USER_DESCR_ACTIVITY_REQUEST_CODE);
					// Check if custom animations are supported.
					if(StartUpActivity.this.mApplication.isDeviceCustomAnimationCompatible()) {
						// Add a slide in left animation.
						StartUpActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					}
				}
			});
		}
	}
	
	private void onLetsGoClicked() {
		// Nothing happens when saving fails, for example when the entered ID is not accepted.
		boolean test = savePreferences();
		if (test) {
			String clientId = MobileRapportPreferences.getClientId(this.mPreferences);
			// Check if developer mode is activated.
			boolean isDeveloperMode = this.mApplication.isDeveloperMode();
			// If developer mode is activated check prerequisites.
			if (!isDeveloperMode || verifyDeveloperModeRequirements()) {

				this.checkAuthentification(clientId);
				
			}
		}
	}
	
	private boolean savePreferences() {
		return MobileRapportPreferences.savePreferences(this.mApplication, this, this.mPreferences, this.mClientIdEditText);
	}
	
	private void setUpTimer(final String theClientName, final String theDeviceGuid) {
		// Each call replaces the field, and callers only reach this when the field is null, so a
		// single timer runs.
		this.mTimer = new Timer();

		this.mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the timer's background thread at a delay of 0 and then every 30 000 ms
				// until the timer is cancelled.
				StartUpActivity.this.mApplication.getSyncManager().downloadActivationConfirmation(theClientName, false, true, theDeviceGuid, false);
			}
			
		}, 0, 30 * 1000);
	}
	
	private void showClientAuthentifactionDialog() {
		if (this.mProgressDialog != null) {
			this.mProgressDialog.dismiss();
		}
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setMessage(this.getString(R.string.startup_user_error));

		alertDialogBuilder.setCancelable(false);

		alertDialogBuilder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}
	
	private void showRequestView() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard that may still be open from typing the client ID.
		imm.hideSoftInputFromWindow(this.mClientIdEditText.getWindowToken(), 0);
		
		ViewGroup requestViewGroup = (ViewGroup) this.findViewById(R.id.startup_linearlayout_activation);
		requestViewGroup.setVisibility(View.VISIBLE);
		requestViewGroup = (ViewGroup) this.findViewById(R.id.startup_linearlayout);
		// INVISIBLE rather than GONE keeps the entry layout's space, so the activation layout does
		// not shift.
		requestViewGroup.setVisibility(View.INVISIBLE);
	}
	
	private void showSendActivationDialog() {
		if (this.mProgressDialog != null) {
			this.mProgressDialog.dismiss();
		}
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setMessage(this.getString(R.string.startup_send_activation));

		// Unlike the error dialogs this one can be cancelled, which simply aborts the send.
		alertDialogBuilder.setCancelable(true);

		alertDialogBuilder.setPositiveButton(this.getString(R.string.send),
							new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Send is the only route to saving the entered ID and starting authentication.
				StartUpActivity.this.onLetsGoClicked();
			}
		});
		
		alertDialogBuilder.setNegativeButton(android.R.string.cancel, 
				 new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}
	
	/**
	 * Verify that all requirements are fulfilled to connect to developer web hosting.
	 * @return True if all requirements are fulfilled, false otherwise.
	 */
	private boolean verifyDeveloperModeRequirements() {
		// Define the state of the return value.
		boolean requirementsOK = false;
		// Check Wifi availability.
		if (!this.mApplication.isWifiActivated()) {
			// Show error dialog.
			ModalDialog.showErrorDialog(this, R.string.preferences_developer_error_wifi_not_activated, android.R.string.ok);
		// Check SalesForce network availability.
		} else if (!NetworkHelper.isSalesForceNetwork(this)) {
			// Show error dialog.
			ModalDialog.showErrorDialog(this, R.string.preferences_developer_error_wifi_no_sales_network, android.R.string.ok);
		// Check correct sub-net.
		} else if (!this.mApplication.isLocalIpAddressInSalesForceSubNet()) {
			// Show error dialog.
			ModalDialog.showErrorDialog(String.format(getString(R.string.preferences_developer_error_wifi_ip_not_in_sales_network), this.mApplication.getLocalIpAddress()), this);
		// All requirements are fulfilled.
		} else {
			// Set return value.
			requirementsOK = true;
		}
		
		return requirementsOK;
	}
	
	@Override
	protected void prepareIntent(Intent theIntent) {
		
	}
}
