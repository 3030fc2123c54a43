/*
 * Checks, off the UI thread, either the stored client id's authentication or its activation, and
 * shows a progress dialog while the check runs. The constructor reads the client id once from
 * shared preferences. doInBackground calls NetworkParams, keeps the outcome in mFound, and returns
 * any XML, I/O or parse exception instead of throwing it. onPostExecute then runs on the UI
 * thread. It either shows an error and clears the stored client id, shows a failure dialog, or
 * hands control back to the launching context. That context must be a StartUpActivity or a
 * PreferencesView, because it is cast to one of them.
 */
package com.calmevex.MobileRapport.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.calmevex.MobileRapport.R;
import com.calmevex.MobileRapport.StartUpActivity;
import com.calmevex.MobileRapport.paramter.NetworkParams;
import com.calmevex.MobileRapport.preferences.MobileRapportPreferences;
import com.calmevex.MobileRapport.preferences.PreferencesView;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParserException;

public class CheckAuthentificationTask extends AsyncTask<Context, Context, Exception> {
	private ProgressDialog mProgressDialog;
	private Context mBaseContext = null;
	private String mClientName = null;

	private boolean mFound = false;
	private SharedPreferences mPreferences = null;
	private ETaskType mType;
	
	public CheckAuthentificationTask(Context theContext, ETaskType theType) {
		mBaseContext = theContext;
		// Mode 0 is Context.MODE_PRIVATE.
		mPreferences = theContext.getSharedPreferences("MobileZeiterfassungPreferences", 0); 
		// The id is read only here, so clearing it later in handleException does not change
		// mClientName.
		mClientName = MobileRapportPreferences.getClientId(mPreferences);
		mType = theType;
	}

	public void showClientActivationDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseContext);
		builder.setMessage(
				mBaseContext.getString(R.string.startup_no_activation));
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The exact class is compared, so any context other than StartUpActivity itself is
				// cast to PreferencesView.
				if (mBaseContext.getClass() != StartUpActivity.class) {
					PreferencesView ac = (PreferencesView) mBaseContext;
					// This dialog appears only when mFound is false, so false is passed here.
					ac.showMainView(mFound);
				}
			}
		});
		AlertDialog alert = builder.create();
	    alert.show();
	}
	
	public void showError(String theMessage) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseContext);
		builder.setMessage(theMessage);
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alert = builder.create();
	    alert.show();
	}
	
	@Override
	protected Exception doInBackground(Context... params) {
		try {
			if (mType == ETaskType.tCheckAuthentification) {
				// The authentication request is sent only after the check returns true.
				mFound = NetworkParams.checkAuthentification(mClientName);
				if (mFound) {
					NetworkParams.sendAuthentificationRequest(mClientName, mBaseContext);
				}
			}
			else {
				// Any type other than tCheckAuthentification, which here means tCheckActivation,
				// runs the activation check.
				mFound = NetworkParams.checkActivation(mClientName, mBaseContext);
			}
			return null;
		}
		catch (
				XmlPullParserException
				| IOException
				| ParseException theException
						) {
			// The exception is returned rather than thrown, so that onPostExecute can report it on
			// the UI thread.
			return theException;
		}
	}
	
	@Override
	protected void onPostExecute(Exception result) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		if (result != null) {
			showError(handleException(result));
		} else {
			// If nothing went wrong but the check failed, the dialog shown matches the task type.
			if (mFound == false) {
				if (mType == ETaskType.tCheckAuthentification) {
					this.showClienAuthentifactionDialog();
				}
				else {
					this.showClientActivationDialog();
				}
				
			} else {
				// On success, the start-up screen and the preferences screen get different
				// follow-up calls for each task type.
				if (mBaseContext.getClass() == StartUpActivity.class) {
					StartUpActivity ac = (StartUpActivity) mBaseContext;
					
					if (mType == ETaskType.tCheckAuthentification) {
						ac.postExecuteAuthentification(mClientName);
					}
					else {
						ac.showMainView();
					}
				} else {
					PreferencesView ac = (PreferencesView) mBaseContext;

					if (mType == ETaskType.tCheckAuthentification) {
						ac.postExecuteAuthentification(mClientName);
					}
					else {
						ac.showMainView(mFound);						
					}
				}
			}

			super.onPostExecute(result);
		}
	}

	@Override
	protected void onPreExecute() {
		// The title is empty and the spinner is indeterminate; it is dismissed in onPostExecute or
		// by the dialog methods.
		mProgressDialog = ProgressDialog.show(mBaseContext, new String(),
				mBaseContext.getString(R.string.common_please_wait), true);
		super.onPreExecute();
	}

	/**
	 * Setzt die Client-Id zurueck und liefert die Meldung, die dem Benutzer angezeigt wird.
	 */
	private String handleException(Exception theException) {
		StringBuilder exceptionTextBuilder = new StringBuilder();

		
		// Every exception clears the stored client id, whatever its type.
		MobileRapportPreferences.setClientId(mPreferences, "");

		
		// Only socket and unknown-host failures get a text, so any other exception leads to an
		// error dialog with an empty message.
		if (theException instanceof SocketException || theException instanceof UnknownHostException) {
			exceptionTextBuilder.append(mBaseContext.getString(R.string.thread_error_noroute));		
		}

		return exceptionTextBuilder.toString();
	}
	
	/**
	 * Shown when the authentication check returned false; OK only closes the dialog.
	 */
	private void showClienAuthentifactionDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseContext);
		builder.setMessage(
				mBaseContext.getString(R.string.startup_user_error));
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alert = builder.create();
	    alert.show();
	}
}
