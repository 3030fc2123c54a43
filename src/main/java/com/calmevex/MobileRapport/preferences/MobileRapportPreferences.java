/*
 * Stores and reads the app's settings in one SharedPreferences file, keeping every value, booleans
 * included, as a string. Getters supply a default when a key is missing. Setters go through
 * setKeyValue, which writes only when the new value differs from the stored value (or the default)
 * and reports whether it wrote. The device UUID is created lazily on first read, and
 * savePreferences sets the online mode and client id together from user input.
 */
package com.calmevex.MobileRapport.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.calmevex.MobileRapport.MobileRapport;
import com.calmevex.MobileRapport.ModalDialog;
import com.calmevex.MobileRapport.R;
import com.calmevex.MobileRapport.items.EItemType;

import java.util.UUID;

import sd.sdutils.Constants;
import sd.sdutils.EScalingFactor;
import sd.sdutils.TextProcessingHelper;

public class MobileRapportPreferences {

	/**
	 * NetworkParams opens the same file name, so both classes see the same stored values.
	 */
	public static final String PREFERENCE_NAME = "MobileZeiterfassungPreferences";

	public static final String KEY_SCALING_FACTOR = "ScalingFactor";
	public static final String KEY_SCALING_FACTOR_INIT = "ScalingFactorInit";
	public static final String KEY_SORTING_MODE_PROJECT = "SortingModeProject";
	public static final String KEY_SORTING_MODE_PHASE = "SortingModePhase";
	public static final String KEY_SORTING_MODE_DOCUMENT = "SortingModeDocument";
	public static final String KEY_RESTRICTED_APP_USAGE = "RestrictedAppUsage";
	public static final String KEY_CLIENTID = "ClientId";
	private static final String KEY_CLIENTIDASLONG = "ClientIdAsLong";
	private static final String KEY_ONLINE_MODE = "OnlineMode";
	public static final String KEY_DEVICE_UUID = "DeviceUUID";
	public static final String KEY_APPLICATION_STATUS = "Status"; 
	public static final String KEY_ACTIVATION_SUCCESSFUL = "ActivationSuccessful";
	
	public static final String KEY_BARCODE_SCANNER_HINT_STATUS = "BarcodeScannerHintStatus";
	
	private static final String KEY_SYNCHRONIZATION_STAMP = "SynchronizationStamp";
	private static final String KEY_PURGE_DATA_STAMP = "PurgeDataStamp";	
	
	private static final String DEFAULT_SORTING_MODE_PROJECT = "Kundenname";
	private static final String DEFAULT_SORTING_MODE_PHASE = "Phasennummer";
	private static final String DEFAULT_SORTING_MODE_DOCUMENT = "Kundenname";
	
	/**
	 * Boolean settings are stored as these strings. Readers compare against TRUE_STRING, so any
	 * other stored text, or a missing key, reads as false.
	 */
	private static final String TRUE_STRING = "true";
	private static final String FALSE_STRING = "false";

	/**
	 * The empty status is both the stored default and the value returned before any status has
	 * been saved.
	 */
	public static final String APPLICATION_STATUS_NONE = "";
	public static final String APPLICATION_STATUS_SEND_REQUEST = "SendRequest";
	public static final String APPLICATION_STATUS_AUTHENTICATED = "Authenticated";
	public static final String APPLICATION_STATUS_COMPLETE = "Complete";

	public static final String GOOGLE_PLAY_STORE_REVIEW_CLIENT_ID = "YOUR_REVIEW_CLIENT_ID";
	private static final String GOOGLE_PLAY_STORE_REVIEW_GUID = "YOUR_REVIEW_DEVICE_GUID";
	
	
	public static String getApplicationStatus(final SharedPreferences theSharedPreferences) {			
		return theSharedPreferences.getString(KEY_APPLICATION_STATUS, APPLICATION_STATUS_NONE);
	}

	public static String getClientId(final SharedPreferences theSharedPreferences) {			
		return theSharedPreferences.getString(KEY_CLIENTID, "");
	}
	
	public static String getClientIdAsLong(final SharedPreferences theSharedPreferences) {			
		return theSharedPreferences.getString(KEY_CLIENTIDASLONG, "");
	}

	public static String getDeviceUUID(final SharedPreferences theSharedPreferences)
	{            
	    // Ensures a UUID is stored before reading, so the result is that stored id rather than the
	    // empty default.
	    setDeviceUUID(theSharedPreferences);
	    
	    return theSharedPreferences.getString(KEY_DEVICE_UUID, new String());
	}

	public static String getOnlineMode(final SharedPreferences theSharedPreferences)
	{
		return theSharedPreferences.getString(KEY_ONLINE_MODE, "Normal");
	}
	
	public static String getPurgeDataStamp(final SharedPreferences theSharedPreferences)
	{
		return theSharedPreferences.getString(KEY_PURGE_DATA_STAMP, Constants.STRING_EMPTY);
	}
	
	public static boolean getRestrictedAppUsage(final SharedPreferences theSharedPreferences)
	{
		return theSharedPreferences.getString(KEY_RESTRICTED_APP_USAGE, FALSE_STRING).equals(TRUE_STRING);
	}

	public static EScalingFactor getScalingFactor(final SharedPreferences theSharedPreferences)
	{
		// Matching is case-insensitive, and a stored value that matches none of the three factors
		// falls back to sfSmall.
		String lFactor = theSharedPreferences.getString(KEY_SCALING_FACTOR, EScalingFactor.sfSmall.getValue());
		
		EScalingFactor lResult = EScalingFactor.sfSmall;
		
		if (lFactor.equalsIgnoreCase(EScalingFactor.sfSmall.getValue())) {
			lResult = EScalingFactor.sfSmall;
		}
		else if (lFactor.equalsIgnoreCase(EScalingFactor.sfMedium.getValue())) {
			lResult = EScalingFactor.sfMedium;
		}
		else if (lFactor.equalsIgnoreCase(EScalingFactor.sfLarge.getValue())) {
			lResult = EScalingFactor.sfLarge;
		}
				
		return lResult;
	}
		
	public static String getSortingMode(final SharedPreferences theSharedPreferences, final EItemType theItemType)
	{
		// Item types without a sorting key get the string "0".
		String result = String.valueOf(0);

		switch (theItemType)
		{
		case itProject:
			result = theSharedPreferences.getString(KEY_SORTING_MODE_PROJECT, DEFAULT_SORTING_MODE_PROJECT);
			break;
		case itPhase:
			result = theSharedPreferences.getString(KEY_SORTING_MODE_PHASE, DEFAULT_SORTING_MODE_PHASE);
			break;
		case itDocument:
			result = theSharedPreferences.getString(KEY_SORTING_MODE_DOCUMENT, DEFAULT_SORTING_MODE_DOCUMENT);
			break;
		default:
			break;
		}

		return result;
	}
	
	public static String getSynchronizationStamp(final SharedPreferences theSharedPreferences)
	{
		return theSharedPreferences.getString(KEY_SYNCHRONIZATION_STAMP, Constants.STRING_EMPTY);
	}
	
	public static boolean isOnlineModeDeveloper(final SharedPreferences theSharedPreferences)
	{
		// The comparison is exact and case-sensitive: any other value, including the default
		// Normal, reads as not developer mode.
		return theSharedPreferences.getString(KEY_ONLINE_MODE, "Normal").equals("Entwickler");
	}	

	public static boolean isUniqueScalingFactorInit(final SharedPreferences theSharedPreferences)
	{
		return theSharedPreferences.getString(KEY_SCALING_FACTOR_INIT, FALSE_STRING).equals(TRUE_STRING);
	}	

	public static boolean savePreferences(final MobileRapport theApplication, 
										  final Context theContext, 
										  final SharedPreferences theSharedPreferences,
										  final EditText theClientIdEditText)
	{
		boolean result = false;
		
		String clientId = theClientIdEditText.getText().toString();

		// An empty id shows an error dialog and returns false without changing any stored setting.
		if (clientId.length() == 0)
		{
			ModalDialog.showErrorDialog(theContext, R.string.missing_client_id_message, android.R.string.ok);
		}
		else
		{
			// check if developer mode entered
			String uniqueClientId = TextProcessingHelper.createFormattedUserWithIdentifier(clientId); 
			
			// A null result means ordinary input and selects normal mode. A non-null result
			// selects developer mode: an empty string is rejected, and anything else replaces the
			// typed id.
			if (uniqueClientId != null)
			{
				if (uniqueClientId.length() == 0)
				{
					ModalDialog.showErrorDialog(theContext, R.string.missing_program_name_message, android.R.string.ok);
					
					// Returns before the online mode or client id is stored, so a rejected
					// developer entry keeps the previous settings.
					return result;
				}
				else
				{
					clientId = uniqueClientId;
				}
				
				// Writes the reformatted id back to the field so the user sees the value that is
				// stored.
				theClientIdEditText.setText(clientId);

				MobileRapportPreferences.setOnlineMode(theSharedPreferences, theContext.getString(R.string.onlinemode_developer));
				theApplication.getSyncManager().setDeveloperMode(true);
			}
			else {
				MobileRapportPreferences.setOnlineMode(theSharedPreferences, theContext.getString(R.string.onlinemode_normal));
				theApplication.getSyncManager().setDeveloperMode(false);
			}

			// Reached only on the two accepted paths, after the online mode has been written.
			MobileRapportPreferences.setClientId(theSharedPreferences, clientId);

			result = true;
		}

		return result;
	}
	
	public static boolean setApplicationStatus(final SharedPreferences theSharedPreferences, final String theValue)
	{
		return setKeyValue(KEY_APPLICATION_STATUS, theSharedPreferences, theValue, APPLICATION_STATUS_NONE);
	}	
	
	public static boolean setBarcodeScannerHintShown(final SharedPreferences theSharedPreferences, final boolean theStatus)
	{
		return setKeyValue(KEY_BARCODE_SCANNER_HINT_STATUS, theSharedPreferences, (theStatus == true) ? TRUE_STRING : FALSE_STRING, FALSE_STRING);
	}
	
	public static boolean setClientId(final SharedPreferences theSharedPreferences, final String theValue)
	{
		return setKeyValue(KEY_CLIENTID, theSharedPreferences, theValue, "");
	}
	
	public static boolean setClientIdAsLong(final SharedPreferences theSharedPreferences, final long theClientId)
	{
		return setKeyValue(KEY_CLIENTIDASLONG, theSharedPreferences, String.valueOf(theClientId), "");
	}
	
	public static void setDeviceUUIDForGooglePlayStoreReview(final SharedPreferences theSharedPreferences)
    {
	    // Replaces any generated UUID with the fixed review GUID. Later getDeviceUUID calls keep
	    // it because it is not empty.
	    setKeyValue(KEY_DEVICE_UUID, theSharedPreferences, MobileRapportPreferences.GOOGLE_PLAY_STORE_REVIEW_GUID, new String());
    }

	public static boolean setOnlineMode(final SharedPreferences thePreferences, final String theValue)
	{
		// Because the default is Normal, setOnlineMode(prefs, "Normal") on fresh preferences
		// writes nothing and returns false, yet later reads still yield Normal.
		return setKeyValue(KEY_ONLINE_MODE, thePreferences, theValue, "Normal");		
	}		
	
	public static boolean setPurgeDataStamp(final SharedPreferences theSharedPreferences, final String theDate)
	{
		return setKeyValue(KEY_PURGE_DATA_STAMP, theSharedPreferences, theDate, Constants.STRING_EMPTY);
	}
	
	public static boolean setRestrictedAppUsage(final SharedPreferences thePreferences, final boolean theRestrictedAppUsage)
	{
		return setKeyValue(KEY_RESTRICTED_APP_USAGE, thePreferences, (theRestrictedAppUsage == true) ? TRUE_STRING : FALSE_STRING, FALSE_STRING);
	}	

	public static boolean setScalingFactor(final SharedPreferences theSharedPreferences, final EScalingFactor theScalingFactor)
	{
		return setKeyValue(KEY_SCALING_FACTOR, theSharedPreferences, theScalingFactor.getValue(), EScalingFactor.sfSmall.getValue());
	}	
	
	public static boolean setSortingMode(final SharedPreferences theSharedPreferences, final EItemType theItemType, final String theValue)
	{
		boolean result = false;

		switch (theItemType)
		{
		case itProject:
			result = setKeyValue(KEY_SORTING_MODE_PROJECT, theSharedPreferences, theValue, DEFAULT_SORTING_MODE_PROJECT);
			break;
		case itPhase:
			result = setKeyValue(KEY_SORTING_MODE_PHASE, theSharedPreferences, theValue, DEFAULT_SORTING_MODE_PHASE);
			break;
		case itDocument:
			result = setKeyValue(KEY_SORTING_MODE_DOCUMENT, theSharedPreferences, theValue, DEFAULT_SORTING_MODE_DOCUMENT);
			break;
		// Other item types store nothing and return false.
		default:
			break;
		}

		return result;
	}		
	
	public static boolean setSynchronizationStamp(final SharedPreferences theSharedPreferences, final String theDate)
	{
		return setKeyValue(KEY_SYNCHRONIZATION_STAMP, theSharedPreferences, theDate, Constants.STRING_EMPTY);
	}
	
	public static boolean setUniqueActivationSuccessfulMessageShown(final SharedPreferences theSharedPreferences, final boolean theStatus)
	{
		return setKeyValue(KEY_ACTIVATION_SUCCESSFUL, theSharedPreferences, (theStatus == true) ? TRUE_STRING : FALSE_STRING, FALSE_STRING);
	}	
	
	public static boolean setUniqueScalingFactorInit(final SharedPreferences theSharedPreferences, final boolean theStatus)
	{
		return setKeyValue(KEY_SCALING_FACTOR_INIT, theSharedPreferences, (theStatus == true) ? TRUE_STRING : FALSE_STRING, FALSE_STRING);
	}		
	
	public static boolean wasBarcodeScannerHintShown(final SharedPreferences theSharedPreferences) {
		return theSharedPreferences.getString(KEY_BARCODE_SCANNER_HINT_STATUS, FALSE_STRING).equals(TRUE_STRING);
	}
	
	public static boolean wasUniqueActivationSuccessfulMessageShown(final SharedPreferences theSharedPreferences) {
		// Unlike the other flag readers, this one ignores case, so a stored TRUE also counts as
		// shown.
		return theSharedPreferences.getString(KEY_ACTIVATION_SUCCESSFUL, FALSE_STRING).equalsIgnoreCase(TRUE_STRING);
	}
	
	// ***********************************************************************
	// private methods
	// ***********************************************************************

	private static void setDeviceUUID(final SharedPreferences theSharedPreferences)
	{	
	    // A missing key and a stored empty string are treated alike; both lead to a new UUID.
	    String deviceUUID = theSharedPreferences.getString(KEY_DEVICE_UUID, new String());
	    
		if (deviceUUID.length() == 0)
		{            			
			// A random 36-character UUID, stored at once so every later read returns the same id.
			deviceUUID = UUID.randomUUID().toString();

			setKeyValue(KEY_DEVICE_UUID, theSharedPreferences,  deviceUUID, new String());
		}
	}

	/**
	 * Boolean counterpart of setKeyValue using putBoolean. It holds the SharedPreferences monitor,
	 * so the compare and write form one step with respect to other code synchronized on the same
	 * object.
	 */
	private static boolean setKeyEnabled(final String theKey, final SharedPreferences theSharedPreferences, final boolean theValue, final boolean theDefValue)
	{
		boolean result = false;

		synchronized(theSharedPreferences)
		{				
			if (theSharedPreferences.getBoolean(theKey, theDefValue) != theValue)
			{
				SharedPreferences.Editor editor = theSharedPreferences.edit();

				editor.putBoolean(theKey, theValue);
				editor.commit();

				result = true;
			}
		}

		return result;
	}

	private static boolean setKeyValue(final String theKey, final SharedPreferences theSharedPreferences, final String theValue, final String theDefValue)
	{
		boolean result = false;

		// Compares against the stored value or, if the key is absent, theDefValue. For example,
		// setClientId(prefs, "") on fresh preferences returns false and writes nothing, while a
		// changed value is written and returns true.
		if (!theSharedPreferences.getString(theKey, theDefValue).equals(theValue))
		{
			SharedPreferences.Editor editor = theSharedPreferences.edit();

			editor.putString(theKey, theValue);
			// The returned true means the value differed and a write was issued; the outcome of
			// commit is not part of the result.
			editor.commit();

			result = true;
		}

		return result;
	}
}
