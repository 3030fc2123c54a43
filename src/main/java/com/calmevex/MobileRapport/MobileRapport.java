package com.calmevex.MobileRapport;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.model.Configuration;
import com.calmevex.MobileRapport.model.MainElement;
import com.calmevex.MobileRapport.preferences.MobileRapportPreferences;
import com.calmevex.MobileRapport.synchronization.SyncManager;
import com.calmevex.MobileRapport.tools.xmlassistant.XMLRevision;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sd.sdutils.EAnimationIncompatibilityDevice;

/**
 * Class that will be instantiated by Android on application start-up. Used to store persistent data.
 */
public class MobileRapport extends Application {

  /** The barcode scanner notification ID. */
  public static final int BARCODESCANNERNOTIFICATIONID = 20131111;

  /** The default title text-size of the list elements. */
  public static final float DEFAULTTITLETEXTSIZE = 18f;
  /** The default description text-size of the list elements. */
  public static final float DEFAULTDESCRIPTIONTEXTSIZE = 14f;
  /** The default header height of the list elements. */
  public static final float DEFAULTHEADERHEIGHT = 60f;
  /** The default frame size for icons of the list elements. */
  public static final float DEFAULTICONFRAMESIZE = 54f;
  /** The default icon size of the list elements. */
  public static final float DEFAULTICONSIZE = 38f;
  /** The default height of the list separators. */
  public static final float DEFAULTLISTSEPARATORHEIGHT = 30f;
  /** The default height of the list separator text size. */
  public static final float DEFAULTLISTSEPARATORTEXTHEIGHT = 16f;
  
  /** The image folder on the SD-Card.*/
  public static final String IMAGEFOLDER = "MobilRapport";

  /** The android permission request code for the read phone state permission */
  public static final int PERMISSION_REQUEST_CODE_READ_PHONE_STATE = 2;
  /** The android permission request code for the read sim cards phone number permission */
  public static final int PERMISSION_REQUEST_CODE_READ_PHONE_NUMBERS = 16;
  /** The android permission request code for the fine location permission */
  public static final int PERMISSION_REQUEST_CODE_ACCESS_LOCATION = 1;
  /** The android permission request code for the write external storage permission */
  public static final int PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 4;
  /** The android permission request code for the write external storage and camera permissions. */
  public static final int PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE_AND_CAMERA = 8;

  /** The maximum xml protocol revision that is sure to be supported by this application. */
  public static final XMLRevision MAX_SUPPORTED_XML_PROTOCOL_REVISION = new XMLRevision("1.0");

  /** The ice cream sandwich (version 4.0) sdk version. */
  public static final int ICE_CREAM_SANDWICH_SDK_VERSION = 14;

  /** An integer specifying the android sdk version of the running device. */
  public static final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

  /**
   * A Configuration Class that contains all application data.
   */
  private Configuration mConfiguration = null;

  /**
   * A MainElement Class that contains all hierarchical application data.
   */
  private MainElement mMainElementData = new MainElement(EItemType.itMainElement);

  /**
   * A sync manager to handle all synchronization issues.
   */
  private SyncManager mSyncManager = null;

  /**
   * A boolean indicating if the user id has changed.
   */
  private boolean mUserIdChanged = false;

  /** A boolean indicating if the device supports custom animations (set during runtime)*/
  private boolean mIsDeviceCustomAnimationCompatible = true;
  
  /**
   * Constructor.
   */
  public MobileRapport() {

    // create a new sync manager instance
    mSyncManager = new SyncManager(this);

    // check if the device supports animations
    mIsDeviceCustomAnimationCompatible = checkDeviceCustomAnimationCompatibility();
  }


  /**
   * Access function to receive the hierarchical application data.
   *
   * @return The hierarchical data structure.
   */
  public MainElement getApplicationData() {

    // Created with the object and never replaced in this class, so callers always get the same
    // instance.
    return mMainElementData;
  }


  /**
   * Access function to receive the application configuration.
   *
   * @return The application configuration.
   */
  public Configuration getConfiguration() {

    // Stays null until setConfiguration is called.
    return mConfiguration;
  }


  /**
   * Returns the current wifi ip address of the smartphone. The WifiManager returns the current IP as an integer value, which is converted to a string. (Assumes IPv4.)
   *
   * @return The wifi ip address of the smart phone.
   */
  public String getLocalIpAddress() {

    WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
    WifiInfo wifiInfo = wm.getConnectionInfo();
    int ip = wifiInfo.getIpAddress();
    String ipString =
        Integer.toString(ip & 0xff) + "." + Integer.toString((ip >> 8) & 0xff) + "." + Integer.toString((ip >> 16) & 0xff) + "."
            + Integer.toString((ip >> 24) & 0xff);
    return ipString;
  }


  /**
   * Returns a new file according to the passed file name. If a file with this file name exists, a counter is added automatically.
   *
   * @param theFileName
   *          The preferred file name. If null, a default image file name is created based on the current date and time.
   * @return A File instance representing a not yet existing file.
   */
  public File getNewFile( String theFileName ) {

    // The folder sits directly in the external storage root. mkdirs leaves an existing folder as
    // it is, and its result is not checked.
    File picturesDir = new File(Environment.getExternalStorageDirectory(), IMAGEFOLDER);

    // create directory if it doesn't already exist
    picturesDir.mkdirs();

    File tempFile;

    String fileName = theFileName;

    // if no file name given, create one based on the current date and time
    if ( fileName == null ) {
      Date date = new Date();
      // The date format comes from a string resource, so the generated name depends on that
      // resource and on the default locale.
      SimpleDateFormat sdFormat = new SimpleDateFormat(getString(R.string.datetimeformat_filenames));
      fileName = sdFormat.format(date) + ".jpg";
    }

    // Group 1 is the shortest prefix, group 2 is an optional run of digits right before group 3,
    // and group 3 runs from the dot after those digits to the end. "photo.jpg" gives "photo",
    // null, ".jpg". "img12.jpg" gives "img", "12", ".jpg".
    Pattern ptrn = Pattern.compile("(.*?)(\\d+)?(\\..*)?"); // split the filname into 3 groups: 1. anything - 2. a number - 3. anything

    // counter is necessary, if a file with this name already exists
    // first it is only checked, if a file with that name already exists. If yes, -1 is appended to the file name (counter=0)
    // if a file with this name exists as well, 1 is added to counter and a new file name is tested.
    int nCounter = -1;

    // The first pass (nCounter -1) tests the name unchanged. The second pass appends "-1", and
    // every later pass increments the trailing number. "photo.jpg" goes to "photo-1.jpg", then
    // "photo-2.jpg". "img12.jpg" goes to "img12-1.jpg", then "img12-2.jpg".
    do {
      Matcher m = ptrn.matcher(fileName);

      if ( m.matches() ) { // do something is dependent on the value of nCounter
        if ( nCounter == 0 ) {
          fileName =
              m.group(1) + ((m.group(2) == null) ? "-1" : m.group(2) + "-1")
                  + ((m.group(3) == null) ? "" : m.group(3));
        }
        else if ( nCounter > 0 ) {
          fileName =
              m.group(1) + ((m.group(2) == null) ? 1 : (Integer.parseInt(m.group(2)) + 1))
                  + ((m.group(3) == null) ? "" : m.group(3));
        }
      }

      tempFile = new File(picturesDir, fileName);
      nCounter++;

      // check if file name exists
    } while ( tempFile.exists() );

    // The file is not created here. It only did not exist when it was checked.
    return tempFile;
  }


  /**
   * Returns the selected sorting mode in the selected item type.
   * @param theItemType The item type for which the sorting mode is requested.
   * @return An integer value corresponding to the selected sorting mode or -1, if an error occurred.
   */
  public int getSortingMode( EItemType theItemType ) {
    int nResult = -1;

    // The same preferences file name is used by isDeveloperMode and setSortingMode, so all three
    // must stay identical.
    SharedPreferences sharedPreferences = getSharedPreferences("MobileZeiterfassungPreferences", Context.MODE_PRIVATE);

    String sCurrentValue;

    //find out the current value and the resource-array
    String[] stringArraySortingMode;
    // Only projects, phases and documents have sorting arrays. Every other type returns -1.
    switch ( theItemType ) {
      case itProject:
        stringArraySortingMode = getResources().getStringArray(R.array.sorting_mode_project);
        break;
      case itPhase:
        stringArraySortingMode = getResources().getStringArray(R.array.sorting_mode_phase);
        break;
      case itDocument:
        stringArraySortingMode = getResources().getStringArray(R.array.sorting_mode_document);
        break;
      default:
        return nResult;
    }
    sCurrentValue = MobileRapportPreferences.getSortingMode(sharedPreferences, theItemType);

    //compare the sortModes with the current-value and figure out the index
    int nValueIndex = 0;
    // The stored value is matched against every entry, and the index of the last match wins. If
    // the stored value is absent from the array, the result stays -1.
    for ( String sCurrentSortMode : stringArraySortingMode ) {
      if ( sCurrentSortMode.equals(sCurrentValue) ) {
        nResult = nValueIndex;
      }

      nValueIndex++;
    }

    return nResult;
  }


  /**
   * Access function to receive a synchronization manager instance.
   *
   * @return A sync manager handler.
   */
  public SyncManager getSyncManager() {

    return mSyncManager;
  }


  /**
   * Function that checks, if the user id has changed.
   *
   * @return True, if the user id has changed.
   */
  public boolean hasUserIdChanged() {

    return mUserIdChanged;
  }


  /**
   * Indicates if we are in an developer mode.
   *
   * @return true, if this is the case.
   */
  public boolean isDeveloperMode() {

    SharedPreferences sharedPreferences = getSharedPreferences("MobileZeiterfassungPreferences", Context.MODE_PRIVATE);

    return MobileRapportPreferences.isOnlineModeDeveloper(sharedPreferences);
  }

  /**
   * Indicates if the device supports custom animations.
   *
   * @return True, if the device supports custom animations.
   */
  public boolean isDeviceCustomAnimationCompatible() {

    return mIsDeviceCustomAnimationCompatible;
  }

  /**
   * Returns true, if the ip address of my smartphone is part of the sales force subnet.
   *
   * @return True, if the ip address of my smartphone is part of the sales force subnet.
   */
  public boolean isLocalIpAddressInSalesForceSubNet() {

    String sLocalWifiIpAddressRequirement = "192.168.0";
    String sLocalWifiIpAddress = getLocalIpAddress();

    return sLocalWifiIpAddress.startsWith(sLocalWifiIpAddressRequirement);
  }


  /**
   * Indicates if wifi is available.
   *
   * @return true, if wifi is available.
   */
  public boolean isWifiActivated() {

    boolean bResult = false;

    ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
    // The type name is compared case-insensitively. One connected WIFI entry is enough to return
    // true.
    NetworkInfo[] info = connManager.getAllNetworkInfo();
    for ( NetworkInfo nwInfo : info ) {
      if ( nwInfo.getTypeName().equalsIgnoreCase("WIFI") ) if ( nwInfo.isConnected() ) bResult = true;
    }

    return bResult;
  }
  
  /**
   * Sends a notification to the action bar to inform the user that this application can now work in barcode scanner mode if he installs the barcode scanner app.
   */
  public void sendBarcodeScannerNotification() {

    NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this);
    notifyBuilder.setSmallIcon(R.drawable.launcher_barcode_hint);

    notifyBuilder.setContentTitle(getString(R.string.status_bar_barcode_scanner_title));

    notifyBuilder.setContentText(getString(R.string.status_bar_barcode_scanner_description));

    notifyBuilder.setAutoCancel(true);

    Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
    notificationIntent.setData(Uri.parse("market://details?id=com.google.zxing.client.android"));

    // The notification opens the store details page of the barcode scanner app. Auto-cancel
    // removes the notification once it is tapped.
    notifyBuilder.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, 0));

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // The ID is fixed, so repeated calls replace the existing notification instead of stacking new
    // ones.
    notificationManager.notify(BARCODESCANNERNOTIFICATIONID, notifyBuilder.build());
  }

  /**
   * Setter function for the application configuration.
   *
   * @param theConfiguration
   *          The new application configuration.
   */
  public void setConfiguration( Configuration theConfiguration ) {

    mConfiguration = theConfiguration;
  }


  /**
   * Sets the preference selection of the sorting option for the passed item type.
   * @param theItemType The item type for which the sorting mode should be set.
   * @param theItem The sorting mode index.
   */
  public void setSortingMode( EItemType theItemType, int theItem ) {

    SharedPreferences sharedPreferences = getSharedPreferences("MobileZeiterfassungPreferences", Context.MODE_PRIVATE);

    String sCurrentValue;

    //find out the current value and the resource-array
    String[] stringArraySortingMode;
    switch ( theItemType ) {
      case itProject:
        stringArraySortingMode = getResources().getStringArray(R.array.sorting_mode_project);
        // theItem must be an index within the array for the type, otherwise an
        // ArrayIndexOutOfBoundsException is thrown. Item types without a sorting array are
        // ignored.
        sCurrentValue = stringArraySortingMode[theItem];
        MobileRapportPreferences.setSortingMode(sharedPreferences, theItemType, sCurrentValue);
        break;
      case itPhase:
        stringArraySortingMode = getResources().getStringArray(R.array.sorting_mode_phase);
        sCurrentValue = stringArraySortingMode[theItem];
        MobileRapportPreferences.setSortingMode(sharedPreferences, theItemType, sCurrentValue);
        break;
      case itDocument:
        stringArraySortingMode = getResources().getStringArray(R.array.sorting_mode_document);
        sCurrentValue = stringArraySortingMode[theItem];
        MobileRapportPreferences.setSortingMode(sharedPreferences, theItemType, sCurrentValue);
        break;
      default:
    }
  }


  /**
   * Informs the application, that the user id has changed.
   *
   * @param theUserIdChanged
   *          A flag indicating if the user id has changed.
   */
  public void setUserIdChanged( boolean theUserIdChanged ) {

    // The flag is kept until it is set again. This class never resets it on its own.
    mUserIdChanged = theUserIdChanged;
  }

  /**
   * Returns true, if this device supports custom animations. Note: this function is for internal use
   * 
   * @return True, if the device model is not listed as animation incompatible.
   */
  private boolean checkDeviceCustomAnimationCompatibility() {

    // This runs from the constructor and reads only Build.MODEL, so it needs no attached Context.
    boolean bAnimationCompatible = true; // most devices support custom animations

    String sModelname = android.os.Build.MODEL;

    for ( EAnimationIncompatibilityDevice eAnimationIncompatibilityDevice : EAnimationIncompatibilityDevice.values() ) {
      String sAnimationIncompatibleDevice = eAnimationIncompatibilityDevice.getValue();

      // Model names are compared case-insensitively and must match in full. A partial model name
      // does not count.
      if ( sAnimationIncompatibleDevice.equalsIgnoreCase(sModelname) ) {

        bAnimationCompatible = false;
        break;
      }
    }

    return bAnimationCompatible;
  }

}
