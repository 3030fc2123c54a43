/*
 * Settings screen where the user enters a client id, with suggestions from stored clients, and can
 * open support mail, the backup mail with a database export, the info menu and a description page.
 * OK saves the preferences through MobileRapportPreferences and, when the id changed or developer
 * mode is on, starts an authentication download through the application's sync manager. The
 * activity registers itself as a sync handler in onCreate and gets the results back as callbacks;
 * most callbacks only end the wait animation on error. mOkPressed links the OK button, the back
 * key and allJobsFinished: OK pressed during a running sync is replayed once all jobs finish.
 * Handlers are removed in onDestroy and before the screen finishes in showMainView.
 */
package com.calmevex.MobileRapport.preferences;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevex.MobileRapport.ListItemView;
import com.calmevex.MobileRapport.ModalDialog;
import com.calmevex.MobileRapport.OpenSourceView;
import com.calmevex.MobileRapport.R;
import com.calmevex.MobileRapport.UserDescriptionView;
import com.calmevex.MobileRapport.database.ClientSQLHelper;
import com.calmevex.MobileRapport.database.DatabaseHelper;
import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.interfaces.SyncActivationHandler;
import com.calmevex.MobileRapport.interfaces.SyncAuthentificationHandler;
import com.calmevex.MobileRapport.interfaces.SyncBookingHandler;
import com.calmevex.MobileRapport.interfaces.SyncConfigurationHandler;
import com.calmevex.MobileRapport.interfaces.SyncEmployeeHandler;
import com.calmevex.MobileRapport.interfaces.SyncGeneralHandler;
import com.calmevex.MobileRapport.interfaces.SyncMaterialHandler;
import com.calmevex.MobileRapport.interfaces.SyncProjectHandler;
import com.calmevex.MobileRapport.interfaces.SyncSignatureHandler;
import com.calmevex.MobileRapport.interfaces.SyncWageHandler;
import com.calmevex.MobileRapport.tasks.CheckAuthentificationTask;
import com.calmevex.MobileRapport.tasks.ETaskType;

import java.util.List;

import sd.sdutils.Constants;
import sd.sdutils.NetworkHelper;

/**
 * Implements ten sync handler interfaces, but onCreate registers only the general and
 * authentication ones; the start callbacks are empty and the result callbacks end the wait only
 * when they carry an error.
 */
public class PreferencesView extends ListItemView implements SyncGeneralHandler, SyncAuthentificationHandler, SyncActivationHandler, SyncConfigurationHandler, SyncBookingHandler, SyncProjectHandler, SyncEmployeeHandler, SyncMaterialHandler, SyncWageHandler, SyncSignatureHandler {

	/**
	 * Result code handed to sendResponse when OK closes the screen without an authentication
	 * check.
	 */
	private final static int RESULT_SETTINGS = 123456;

	private AutoCompleteTextView mClientAutoCompleteTextView = null;

	/**
	 * Kept up to date by the text watcher: stored id "abc" and typed "abcd" gives true, and
	 * deleting back to "abc" gives false again.
	 */
	private boolean mHasUserIdChanged = false;

	private SharedPreferences mPreferences = null;

	/**
	 * Client id read once in onCreate; it is the baseline the text watcher compares against and
	 * the initial text of the id field.
	 */
	private String mCurrentClientId = Constants.STRING_EMPTY;

	/**
	 * Dismissed and cleared in onDestroy, and dismissed before each error or authentication dialog
	 * is shown.
	 */
	private ProgressDialog mProgressDialog = null;

	/**
	 * In-layout message bar used instead of a system toast; hidden at start, shown by showToast,
	 * hidden again when tapped.
	 */
	private LinearLayout mToast = null;

	/**
	 * Only ever set to true, in onOkClicked; afterwards the back key does nothing and
	 * allJobsFinished replays the OK flow.
	 */
	private boolean mOkPressed = false;

	/**
	 * Receives the asynchronous client list requested in onCreate and fills the id field's
	 * suggestions.
	 */
	private DatabaseHandler<String> mClientResultHandler = null;

	@Override
	public void allJobsFinished() {
		removeWaitAnimation();
		if(mOkPressed){
			onOkClicked();
		}
	}

	@Override
	public void activationConfirmationDownloaded(final boolean theIsActivated, final boolean theSendActivationRequest, final Object theObject,
			final Exception theError) {
		// Only an error ends the wait here; on success the animation stays until allJobsFinished
		// or authentificationDownloaded removes it.
		if (theError != null) {
			removeWaitAnimation();
		}
	}

	@Override
	public void activationRequestUploaded(final boolean theIsActivationRequested, final Exception theError) {
		if (theError != null) {
			removeWaitAnimation();
		}
	}

	@Override
	public void allBookingsUploaded(final Exception theException) {
		if (theException != null) {
			removeWaitAnimation();
		}
	}

	@Override
	public void allSignaturesUploaded(final Throwable theException) {
		if (theException != null) {
			removeWaitAnimation();
		}
	}

	@Override
	public void authentificationDownloaded(final boolean theIsAuthentificated, final Exception theError) {
		removeWaitAnimation();

		if (theError != null) {
			showError(handleException(theError));

		} else {

			if (theIsAuthentificated) {
				showMainView(false);

			} else {
				showClientAuthentifactionDialog();
				// Stops further sync work, since the jobs after authentication cannot go on with a
				// rejected client id.
				mApplication.getSyncManager().setStopRunning();
			}
		}
	}

	@Override
	public void bookingUploaded(final boolean theIsBookingUploaded, final Object theBooking, final Exception theError) {
		if (theError != null) {
			removeWaitAnimation();
		}
	}

	@Override
	public void bookingUploadStarted(final Object theBooking) {

	}

	@Override
	public void configurationDownloaded(final Exception theError) {
		if (theError != null) {
			removeWaitAnimation();
		}
	}

	@Override
	public void employeesDownloaded(final Exception theError) {
		if (theError != null) {
			removeWaitAnimation();
		}
	}

	@Override
	public void employeesSyncStarted() {

	}

	@Override
	public void materialsDownloaded(final Exception theError) {
		if (theError != null) {
			removeWaitAnimation();
		}
	}

	@Override
	public void materialsSyncStarted() {

	}

	@Override
	public void onBackPressed() {
		if(!mOkPressed){
			onOkClicked();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mApplication.isDeviceCustomAnimationCompatible()) {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}

		setContentView(R.layout.preferences);

		// Mode 0 is Context.MODE_PRIVATE; the same preferences object is used by every save and
		// status write in this class.
		mPreferences = getSharedPreferences("MobileZeiterfassungPreferences", 0);
		mCurrentClientId = MobileRapportPreferences.getClientId(mPreferences);

		// Registered before any check is started so that authentificationDownloaded and
		// allJobsFinished reach this activity.
		mApplication.getSyncManager().addGeneralHandler(this);
		mApplication.getSyncManager().addAuthentificationHandler(this);

		// The handler must exist before getClientsAsync is called, because it is passed in as the
		// result target.
		initializeClientResultHandler();
		final ClientSQLHelper clientHelper = new ClientSQLHelper(this);
		// Loads the stored client names in the background; the suggestions appear in
		// onLoadFinished once the load completes.
		clientHelper.getClientsAsync(null, mClientResultHandler);

		// The header's left icon is wired to OK and the right one to the info menu by
		// initializeOkImageView and initializeInfoImageView.
		addHeader(R.drawable.layer_header_background_dark_gray, mScalingSelectorAssistant.getOkSelector(), 0, R.string.preferences_header_title, R.color.white,
				0, 0, mScalingSelectorAssistant.getInfoSelector());

		initializeSupportArea();
		initializeBackupArea();
		initializeOkImageView();
		initializeInfoImageView();
		initializeTitle();
		// Must run before initializeUserIdArea, which attaches mTextWatcher to the id field.
		initializeTextWatcher();
		initializeUserIdArea();
		initializeOnlineActivityArea();
		initializeToast();
	}

	@Override
	public void onDestroy() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		removeHandlers();
		super.onDestroy();
	}

	/**
	 * Marks the application status as "SendRequest" and starts the activation check task with this
	 * activity as its second argument.
	 */
	public void postExecuteAuthentification(final String theClientName) {

		MobileRapportPreferences.setApplicationStatus(mPreferences, "SendRequest");
		new CheckAuthentificationTask(this, ETaskType.tCheckActivation).execute(null, this, null);
	}

	@Override
	public void projectsDownloaded(final Exception theError) {
		if (theError != null) {
			removeWaitAnimation();
		}
	}

	@Override
	public void projectsSyncStarted() {

	}

	@Override
	public void signaturesSyncStarted() {

	}

	@Override
	public void signatureUploaded(final Throwable theError) {
		if (theError != null) {
			removeWaitAnimation();
		}
	}

	/**
	 * Handlers are removed first so no sync callback reaches the finishing activity; true stores
	 * "Complete" and slides out to the right, false stores "Authenticated" and finishes with the
	 * default transition.
	 */
	public void showMainView(final boolean found) {
		removeHandlers();
		if (found) {
			MobileRapportPreferences.setApplicationStatus(mPreferences, "Complete");
			finish();
			if (mApplication.isDeviceCustomAnimationCompatible()) {
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}

		} else {
			MobileRapportPreferences.setApplicationStatus(mPreferences, "Authenticated");
			finish();
		}
	}

	@Override
	public void wagesDownloaded(final Exception theError) {
		if (theError != null) {
			removeWaitAnimation();
		}
	}

	@Override
	public void wagesSyncStarted() {

	}

	@Override
	protected void prepareIntent(final Intent theIntent) {

	}

	/**
	 * Shows the wait animation with a formatted check message, then asks the sync manager to
	 * download the authentication for the given client; the answer arrives in
	 * authentificationDownloaded.
	 */
	private void checkAuthentification(final String theClientName) {

		showWaitAnimation(
				null,
				String.format(getString(R.string.synchronization_info_check),
						getString(R.string.synchronization_info_authentification)));
		mApplication.getSyncManager().downloadAuthentification(theClientName);
	}

	private void initializeBackupArea() {
		initializeBackupLinearLayout();
		initializeBackupTextView();
	}

	private void initializeBackupLinearLayout() {
		final LinearLayout supportRelativeLayout = (LinearLayout) findViewById(R.id.preferences_backup_linearlayout);
		final ViewGroup.LayoutParams params = supportRelativeLayout.getLayoutParams();
		// Scales the section height by the device factor and truncates: a 50 px dimension with
		// factor 1.25 gives 62.5, stored as 62.
		params.height = (int) (getResources().getDimension(R.dimen.section_height) * mScalingFactor.getValueAsFloat());

		supportRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View theView) {
				final String userId = MobileRapportPreferences.getClientId(mPreferences);
				final String deviceId = MobileRapportPreferences.getDeviceUUID(mPreferences);
				// true makes the mail carry the ids in its body and a database backup as
				// attachment.
				showMailApp(true, userId, deviceId);
			}

		});
	}

	private void initializeBackupTextView() {
		final TextView supportText = (TextView) findViewById(R.id.preferences_backup_textview);
		supportText.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateDescriptionTextSize());
	}

	private void initializeClientResultHandler() {
		// Only load results are used; the count callback is left empty.
		mClientResultHandler = new DatabaseHandler<String>() {

			@Override
			public void onCountFinished(final int theCount, final Object theObject, final Exception theException) {

			}

			@Override
			public void onLoadFinished(final List<String> theList, final Object theObject, final Exception theException) {
				if (theException == null) {
					// The only place the field is assigned; it stays null until the client load
					// has finished.
					mClientAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.preferences_onlineconnectivity_userid_edittext);
					// Copies the list into an array for the ArrayAdapter; an empty list gives an
					// empty suggestion array.
					final String[] clients = new String[theList.size()];
					for (int i = 0; i < theList.size(); i++) {
						clients[i] = theList.get(i);
					}
					final ArrayAdapter<String> adapter = new ArrayAdapter<String>(PreferencesView.this, R.layout.auto_complete_textview_dropdown_item, clients);
					mClientAutoCompleteTextView.setAdapter(adapter);
				} else {
					// A failed load shows an error dialog and leaves the field without
					// suggestions.
					ModalDialog.showErrorDialog(theException, PreferencesView.this);
				}
			}
		};
	}

	private void initializeInfoImageView() {
		final View.OnClickListener infoOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View theView) {
				onInfoClicked();
			}
		};

		// The frame and the icon inside it share one listener so a tap on either opens the menu;
		// the icon may be absent, the frame is required.
		final FrameLayout infoFrameLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_right_2);
		infoFrameLayout.setOnClickListener(infoOnClickListener);

		final ImageView infoImageView = (ImageView) findViewById(R.id.adapter_header_icon_right_2);
		if (infoImageView != null) {
			infoImageView.setOnClickListener(infoOnClickListener);
		}
	}

	private void initializeOkImageView() {
		final View.OnClickListener okOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View theView) {
				onOkClicked();
			}
		};

		final FrameLayout okFrameLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_1);
		okFrameLayout.setOnClickListener(okOnClickListener);

		final ImageView okImageView = (ImageView) findViewById(R.id.adapter_header_icon_left_1);
		if (okImageView != null) {
			okImageView.setOnClickListener(okOnClickListener);
		}
	}

	private void initializeOnlineActivityArea() {
		initializeOnlineActivityLayout();
		initializeOnlineActivityDescription();
	}

	private void initializeOnlineActivityDescription() {
		final TextView description = (TextView) findViewById(R.id.connection_type_description_textview);
		if (description != null) {
			description.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateDescriptionTextSize());
			// ORing in the underline flag keeps the paint flags already set on the text.
			description.setPaintFlags(description.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		final LinearLayout descriptionLinearLayout = (LinearLayout) findViewById(R.id.connection_type_description_linearlayout);
		if (descriptionLinearLayout != null) {
			descriptionLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View theView) {
					final Intent descriptionIntent = new Intent(PreferencesView.this, UserDescriptionView.class);
					startActivity(descriptionIntent);
					if (mApplication.isDeviceCustomAnimationCompatible()) {
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					}
				}
			});
		}

	}

	private void initializeOnlineActivityLayout() {
		final ViewGroup layout = (ViewGroup) findViewById(R.id.connection_type_description_linearlayout);
		if (layout != null) {
			final ViewGroup.LayoutParams params = layout.getLayoutParams();
			params.height = (int) (getResources().getDimension(R.dimen.section_height) * mScalingFactor.getValueAsFloat());
		}
	}

	private void initializeSupportArea() {
		initializeSupportRelativeLayout();
		initializeSupportTextView();
	}

	private void initializeSupportRelativeLayout() {
		final LinearLayout supportRelativeLayout = (LinearLayout) findViewById(R.id.preferences_developer_relativlayout);
		if (supportRelativeLayout != null) {
			final ViewGroup.LayoutParams params = supportRelativeLayout.getLayoutParams();
			params.height = (int) (getResources().getDimension(R.dimen.section_height) * mScalingFactor.getValueAsFloat());

			supportRelativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View theView) {
					final String userId = MobileRapportPreferences.getClientId(mPreferences);
					final String deviceId = MobileRapportPreferences.getDeviceUUID(mPreferences);
					// Unlike the backup area, false sends a plain support mail with no ids and no
					// attachment.
					showMailApp(false, userId, deviceId);
				}

			});
		}
	}

	private void initializeSupportTextView() {
		final TextView supportText = (TextView) findViewById(R.id.preferences_developer_textview);
		if (supportText != null) {
			supportText.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateDescriptionTextSize());
		}
	}

	private void initializeTextWatcher() {
		// Only onTextChanged is used; it compares the whole current text with the stored id on
		// each edit.
		mTextWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(final Editable s) {

			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				// Exact, case-sensitive comparison: "ABC" against stored "abc" counts as changed,
				// as does a trailing space.
				if (!s.toString().equals(mCurrentClientId)) {
					mHasUserIdChanged = true;
				} else {
					mHasUserIdChanged = false;
				}
			}
		};
	}

	private void initializeTitle() {
		final TextView title = (TextView) findViewById(R.id.preferences_onlineconnectivity_header_textview);
		if (title != null) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateTitleTextSize());
		}
	}

	private void initializeToast() {
		mToast = (LinearLayout) findViewById(R.id.toast_view);
		if (mToast != null) {
			mToast.setVisibility(View.GONE);
			mToast.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Tapping the visible bar hides it; it does not hide on its own.
					if (mToast.getVisibility() == View.VISIBLE) {
						mToast.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	private void initializeUserIdArea() {
		initializeUserIdLayout();
		initializeUserIdEditArea();
	}

	private void initializeUserIdEditArea() {
		final TextView userTitle = (TextView) findViewById(R.id.preferences_onlineconnectivity_user_textview);
		if (userTitle != null) {
			userTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateDescriptionTextSize());
		}
		final EditText userIdEditText = (EditText) findViewById(R.id.preferences_onlineconnectivity_userid_edittext);
		if (userIdEditText != null) {
			userIdEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateDescriptionTextSize());
			// The text is set before the watcher is attached, so filling in the stored id does not
			// mark it as changed.
			userIdEditText.setText(mCurrentClientId);
			userIdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(final View theView, final boolean theHasFocus) {
					if (theHasFocus) {
						// Puts the cursor at the end on focus: for "abc" the selection moves to 3.
						int pos = userIdEditText.getText().length();
						userIdEditText.setSelection(pos);
					}
				}
			});
			userIdEditText.addTextChangedListener(mTextWatcher);
		}

	}

	private void initializeUserIdLayout() {
		final ViewGroup layout = (ViewGroup) findViewById(R.id.preferences_onlineconnectivity_user_linearlayout);
		if (layout != null) {
			final ViewGroup.LayoutParams params = layout.getLayoutParams();
			params.height = (int) (getResources().getDimension(R.dimen.section_height) * mScalingFactor.getValueAsFloat());
		}
	}

	/**
	 * The title is app name plus versionName; any exception while reading the version falls back
	 * to a fixed title.
	 */
	private void onInfoClicked() {
		final CharSequence[] items = getResources().getStringArray(R.array.info_context_menu);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		try {
			final String appName = getString(R.string.app_name);
			final String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			builder.setTitle(appName + " " + version);
		} catch (final Exception e) {
			builder.setTitle(getString(R.string.preferences_info_title));
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int item) {
				// Every entry but the last opens InfoView with the entry's text as "title"; the
				// last opens OpenSourceView. With three entries, indices 0 and 1 open InfoView and
				// 2 opens OpenSourceView.
				if (item < items.length - 1) {
					final Intent softwareInfo = new Intent(PreferencesView.this, InfoView.class);
					softwareInfo.putExtra("title", items[item]);

					startActivityForResult(softwareInfo, 0);
					if (mApplication.isDeviceCustomAnimationCompatible()) {
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					}
				} else {
					final Intent openSource = new Intent(PreferencesView.this, OpenSourceView.class);

					startActivityForResult(openSource, 0);
					if (mApplication.isDeviceCustomAnimationCompatible()) {
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					}
				}
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Method which is called if OK was clicked.
	 */
	private void onOkClicked() {
		// Set before anything else so a sync still running makes allJobsFinished call this method
		// again.
		mOkPressed = true;
		if(mApplication.getSyncManager().isRunning()){
			// While a sync runs nothing is saved; the pending message stays until allJobsFinished
			// replays this method.
			showWaitAnimation(null, getString(R.string.synchronization_info_pending));
		}else{
			// A failed save stops here; nothing is sent and the screen stays open.
			if (savePreferences()) {
				boolean developerModeEnabled = mApplication.isDeveloperMode();
				// In developer mode the network checks must pass first; a failure shows a toast
				// and stops the flow.
				if(!developerModeEnabled || verifyDeveloperModeRequirements()){
					// Nothing that needs a server check: the result is returned to the caller and
					// the screen slides out to the right.
					if (!mHasUserIdChanged && !developerModeEnabled) {
						sendResponse(RESULT_SETTINGS, null);
						if (mApplication.isDeviceCustomAnimationCompatible()) {
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
						}
					} else {
						if (mHasUserIdChanged) {
							mApplication.setUserIdChanged(true);
							// A new id resets the activation message flag so the activation
							// message can be shown again for the new client.
							MobileRapportPreferences.setUniqueActivationSuccessfulMessageShown(mPreferences, false);
						}
						// The id is read back from preferences after the save, not from the text
						// field.
						checkAuthentification(MobileRapportPreferences.getClientId(mPreferences));
					}
				}
			} 
		}
	}

	private void removeHandlers() {
		// Removes all ten handler kinds, including those never registered in onCreate.
		mApplication.getSyncManager().removeGeneralHandler(this);
		mApplication.getSyncManager().removeAuthentificationHandler(this);
		mApplication.getSyncManager().removeActivationHandler(this);
		mApplication.getSyncManager().removeConfigurationHandler(this);
		mApplication.getSyncManager().removeBookingHandler(this);
		mApplication.getSyncManager().removeProjectHandler(this);
		mApplication.getSyncManager().removeEmployeeHandler(this);
		mApplication.getSyncManager().removeMaterialHandler(this);
		mApplication.getSyncManager().removeWageHandler(this);
		mApplication.getSyncManager().removeSignatureHandler(this);
	}

	private boolean savePreferences() {
		// Validation and storage are done by MobileRapportPreferences from the suggestion field's
		// current content.
		return MobileRapportPreferences.savePreferences(mApplication, this, mPreferences, mClientAutoCompleteTextView);
	}

	/**
	 * Displays a dialog for the client authentification
	 */
	private void showClientAuthentifactionDialog() {
		// Non-cancelable notice that the entered client id was not accepted; its OK button only
		// closes it and the screen stays open for a new entry.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.startup_user_error));
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Displays a dialog for an error.
	 */
	private void showError(final String theMessage) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(theMessage);
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * ACTION_SEND with type message/rfc822 limits the chooser to mail apps. The subject includes
	 * versionName and drops it if the package lookup fails. When theAppendDatabase is true, the
	 * ids go into the body and a fresh database export is attached.
	 */
	private void showMailApp(final boolean theAppendDatabase, final String theClientId, final String theDeviceUUID) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");

		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@company.example" });
		try {
			intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback zu Mobilrapport " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName
					+ " für Android");
		} catch (final PackageManager.NameNotFoundException e) {
			intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback zu Mobilrapport für Android");
		}

		if (theAppendDatabase) {
			// Old backups are deleted before the new export, so only the current copy is left on
			// the device.
			DatabaseHelper.deleteBackupDatabases();
			final String text = "Benutzerkennung: " + theClientId + Constants.STRING_NEWLINE + "Gerätekennung: " + theDeviceUUID;
			intent.putExtra(Intent.EXTRA_TEXT, text);
			final String databaseFileLocation = DatabaseHelper.exportBackupDatabase();
			// With no export path the mail is still sent, only without an attachment.
			if (databaseFileLocation != null) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + databaseFileLocation));
			}
		}

		try {
			startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
		} catch (final ActivityNotFoundException ex) {
			showToast(getString(R.string.no_email_client));
		}
	}

	private void showToast(final String theMessage) {
		// Makes the bar visible and replaces its text; it stays until tapped.
		if(mToast.getVisibility() == View.GONE){
			mToast.setVisibility(View.VISIBLE);	
		}
		final TextView text = (TextView) mToast.findViewById(R.id.toast_text);
		if(text != null){
			text.setText(theMessage);
		}
	}

	private boolean verifyDeveloperModeRequirements() {
		// Checks run in order and stop at the first failure, which shows its own toast: Wi-Fi off,
		// then wrong network, then a local IP outside the subnet, which is put into the message.
		boolean result = false;
		
		if(!mApplication.isWifiActivated()){
			showToast(getString(R.string.preferences_developer_error_wifi_not_activated));
		} else if(!NetworkHelper.isSalesForceNetwork(this)){
			showToast(getString(R.string.preferences_developer_error_wifi_no_sales_network));
		}else if(!mApplication.isLocalIpAddressInSalesForceSubNet()){
			showToast(String.format(getString(R.string.preferences_developer_error_wifi_ip_not_in_sales_network), mApplication.getLocalIpAddress()));
		} else{
			result = true;
		}
		
		return result;
	}
}
