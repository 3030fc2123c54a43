/*
 * Keeps the app's local SQLite data in step with a SOAP web service reached through the static
 * AvantimClient. It downloads activation, authentication, configuration, employee, material,
 * project and wage data, uploads bookings, pictures, signatures and activation requests, and
 * purges old local rows. Each public start method sets mIsRunning and hands its network work to
 * one single-thread executor, so requests run one at a time and off the caller's thread. Results
 * are posted through a Handler bound to the constructing thread and delivered to the registered
 * listener lists. Downloads parse Base64 XML datasets with SAX handlers and store a per-entity
 * change date, so the next request asks only for newer data.
 */
package com.calmevex.MobileRapport.synchronization;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Pair;

import com.calmevex.MobileRapport.database.BookingSQLHelper;
import com.calmevex.MobileRapport.database.DocumentSQLHelper;
import com.calmevex.MobileRapport.database.EmployeeSQLHelper;
import com.calmevex.MobileRapport.database.GlobalSQLHelper;
import com.calmevex.MobileRapport.database.MaterialSQLHelper;
import com.calmevex.MobileRapport.database.ProjectSQLHelper;
import com.calmevex.MobileRapport.database.SignatureSQLHelper;
import com.calmevex.MobileRapport.database.WageSQLHelper;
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
import com.calmevex.MobileRapport.model.Booking;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.EBookingState;
import com.calmevex.MobileRapport.model.Employee;
import com.calmevex.MobileRapport.model.Global;
import com.calmevex.MobileRapport.model.Material;
import com.calmevex.MobileRapport.model.Picture;
import com.calmevex.MobileRapport.model.Project;
import com.calmevex.MobileRapport.model.Signature;
import com.calmevex.MobileRapport.model.Wage;
import com.calmevex.MobileRapport.preferences.MobileRapportPreferences;
import com.calmevex.MobileRapport.tools.ActivationConfirmationHandler;
import com.calmevex.MobileRapport.tools.EmployeeXMLHandler;
import com.calmevex.MobileRapport.tools.MaterialXMLHandler;
import com.calmevex.MobileRapport.tools.PictureAssistant;
import com.calmevex.MobileRapport.tools.ProjectXMLHandler;
import com.calmevex.MobileRapport.tools.SAXExceptionWithData;
import com.calmevex.MobileRapport.tools.SettingXMLHandler;
import com.calmevex.MobileRapport.tools.WageXMLHandler;
import com.calmevex.MobileRapport.tools.XMLImporter;
import com.calmevex.MobileRapport.tools.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.ksoap2.SoapFault;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

import sd.avantimclient.AvantimClient;
import sd.avantimclient.Dataset;
import sd.avantimclient.DatasetListWithDate;
import sd.avantimclient.DatasetWithDate;
import sd.avantimclient.LiteralArrayVector;
import sd.avantimclient.Response;
import sd.avantimclient.ResponseWithDate;
import sd.sdutils.Constants;
import sd.sdutils.Converter;

public class SyncManager {
	/**
	 * Target JPEG file size for uploaded pictures: 1024 * 200 = 204800 bytes. adjustBitmap scales
	 * larger images down toward this size.
	 */
	private static final int PICTURE_TARGET_SIZE = 1024 * 200;
	/**
	 * Pattern for the synchronization stamp, with milliseconds and a numeric zone offset. stamp()
	 * writes the stamp and isSynchronizationDueByTime reads it with this same pattern, so both
	 * sides always agree on the format.
	 */
	private static final String mDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	
	/**
	 * Each TYPE, ELEMENT and SUBELEMENT constant below fills the matching field of a request
	 * Dataset. Where a request method passes theDeviceGuid instead of one of them, that field
	 * carries the device id.
	 */
	private static final String ACTIVATION_CONF_ELEMENT = new String("Avantim");
	private static final String ACTIVATION_CONF_TYPE = new String("Activation");
	private static final String ACTIVATION_REQ_ELEMENT = new String("Avantim");
	private static final String ACTIVATION_REQ_SUBELEMENT = new String("Request");
	private static final String ACTIVATION_REQ_TYPE = new String("Activation");
	private static final String AUTHENTIFICATION_SUBELEMENT = new String("UploadDate");
	private static final String AUTHENTIFICATION_TYPE = new String("Authentification");
	private static final String BOOKING_ELEMENT = new String("Booking");
	private static final String BOOKING_TYPE = new String("Avantim");
	private static final String CONFIGURATION_SUBELEMENT = new String("Settings");
	private static final String CONFIGURATION_TYPE = new String("Avantim");
	private static final String EMPLOYEE_SUBELEMENT = new String("EmployeeData");
	private static final String EMPLOYEE_TYPE = new String("Avantim");
	private static final String MATERIAL_TYPE = new String("Avantim");
	private static final String MATERIAL_SUBELEMENT = new String("MaterialData");
	private static final String PICTURE_META_TYPE = new String("Avantim");
	private static final String PICTURE_META_ELEMENT = new String("Photo");
	private static final String PICTURE_BINARY_TYPE = new String("Avantim");
	private static final String PICTURE_BINARY_ELEMENT = new String("PhotoData");
	private static final String PROJECT_TYPE = new String("Avantim");
	private static final String PROJECT_SUBELEMENT = new String("ProjectData");
	private static final String SIGNATURE_TYPE = new String("Avantim");
	private static final String SIGNATURE_ELEMENT = new String("Signature");
	/**
	 * Static, so every SyncManager instance talks to the same endpoint. setDeveloperMode replaces
	 * it for all instances at once.
	 */
	private static AvantimClient mAvantimClient = new AvantimClient();
	private static final String WAGE_SUBELEMENT = new String("WageData");
	private static final String WAGE_TYPE = new String("Avantim");
	
	/**
	 * Shared static formatter that each constructor replaces. SimpleDateFormat keeps internal
	 * state, so every format and parse call locks on SyncManager.class.
	 */
	private static SimpleDateFormat mDateFormatter = null;
	/**
	 * Set on the calling thread before a download job is queued, and reset to stNone by that job
	 * before its finished event is posted. It holds only one value, so a download queued behind
	 * another overwrites it.
	 */
	private static ESynchronizationType mCurrentSyncStatus = ESynchronizationType.stNone;
	/**
	 * Every public start method sets this flag. It is cleared by setStopRunning, by the end of the
	 * purge chain, and by the *Finished handlers only when they receive an error.
	 */
	private static boolean mIsRunning = false;
	
	/**
	 * The SQL helpers below start as null. initSQLHelpers creates the missing ones, and several
	 * load and delete methods replace them with fresh instances.
	 */
	private Context mApplicationContext = null;
	private GlobalSQLHelper mGlobalSQLHelper = null;
	private BookingSQLHelper mBookingHelper = null;
	/**
	 * Callbacks for asynchronous database loads. They are built once in the constructor and are
	 * passed to the helpers with each request.
	 */
	private DatabaseHandler<Booking> mBookingHandler = null;
	private DatabaseHandler<Booking> mBookingPurgeHandler = null;
	private SignatureSQLHelper mSignatureSQLHelper = null;
	private DatabaseHandler<Signature> mSignatureHandler = null;
	private DatabaseHandler<Signature> mSignaturePurgeHandler = null;
	private ProjectSQLHelper mProjectSQLHelper = null;
	private DatabaseHandler<Project> mProjectHandler = null;
	private DocumentSQLHelper mDocumentSQLHelper = null;
	private DatabaseHandler<Document> mDocumentHandler = null;	
	private EmployeeSQLHelper mEmployeeSQLHelper = null;
	private DatabaseHandler<Employee> mEmployeeHandler = null;
	private WageSQLHelper mWageSQLHelper = null;
	private DatabaseHandler<Wage> mWageHandler = null;
	private MaterialSQLHelper mMaterialSQLHelper = null;
	private DatabaseHandler<Material> mMaterialHandler = null;
	/**
	 * Bookings waiting to be uploaded. Each uploadBooking task pops one booking, and an empty
	 * stack ends the run through EmptyStackException.
	 */
	private Stack<Booking> mBookingsStack = new Stack<Booking>();
	/**
	 * The booking the current executor task is uploading. The picture upload methods read it, and
	 * they return -1 when it is null.
	 */
	private Booking mCurrentBooking = null;
	/**
	 * Each signature is paired with the bookings it covers, because signatureToXML serializes the
	 * two together.
	 */
	private Stack<Pair<Signature, List<Booking>>> mSignaturesStack = new Stack<Pair<Signature, List<Booking>>>();
	private Signature mCurrentSignature = null;
	/**
	 * A single worker thread, so downloads, uploads and their SAX imports never overlap. Queued
	 * jobs run in submission order, and the upload loops re-submit themselves behind any jobs that
	 * are already queued.
	 */
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * android.os.Handler() binds to the Looper of the constructing thread. Every emit* call is
	 * posted through it, so listeners run on that thread and not on the executor.
	 */
	private final Handler mMainHandler = new Handler();
	/**
	 * Listener lists for each event kind. The add methods skip a listener that is already in a
	 * list, so each listener gets an event once.
	 */
	private ArrayList<SyncGeneralHandler> mSyncGeneralHandlers = new ArrayList<SyncGeneralHandler>();
	private ArrayList<SyncActivationHandler> mSyncActivationHandlers = new ArrayList<SyncActivationHandler>();
	private ArrayList<SyncAuthentificationHandler> mSyncAuthentificationHandlers = new ArrayList<SyncAuthentificationHandler>();
	private ArrayList<SyncBookingHandler> mSyncBookingHandlers = new ArrayList<SyncBookingHandler>();
	private ArrayList<SyncConfigurationHandler> mSyncConfigurationHandlers = new ArrayList<SyncConfigurationHandler>();
	private ArrayList<SyncEmployeeHandler> mSyncEmployeeHandlers = new ArrayList<SyncEmployeeHandler>();
	private ArrayList<SyncProjectHandler> mSyncProjectHandlers = new ArrayList<SyncProjectHandler>();
	private ArrayList<SyncMaterialHandler> mSyncMaterialHandlers = new ArrayList<SyncMaterialHandler>();
	private ArrayList<SyncWageHandler> mSyncWageHandlers = new ArrayList<SyncWageHandler>();
	private ArrayList<SyncSignatureHandler> mSyncSignatureHandlers = new ArrayList<SyncSignatureHandler>();
	
	/**
	 * Builds the database callbacks but no SQL helpers. initSQLHelpers must run before any
	 * download, because the download jobs and resetIsOnline dereference the helpers.
	 */
	public SyncManager(Context theApplicationContext) {
		mApplicationContext = theApplicationContext;
		initializeDatabaseHandlers();
		mDateFormatter = new SimpleDateFormat(mDateFormat);		
	}
	
	/**
	 * Decodes the Base64 payload of a Dataset into text. String.getBytes and new String both use
	 * the platform default charset here.
	 */
	public static String decodeData(final Dataset theSet) {
		return new String(Base64.decode(theSet.getData().getBytes(), Base64.DEFAULT));
	}
	
	/**
	 * The duplicate check keeps one listener from receiving the same event twice. The other add
	 * methods follow the same rule.
	 */
	public void addActivationHandler(final SyncActivationHandler theHandler) {
		if (!mSyncActivationHandlers.contains(theHandler)) {
			mSyncActivationHandlers.add(theHandler);
		}
	}
	
	public void addAuthentificationHandler(final SyncAuthentificationHandler theHandler) {
		if (!mSyncAuthentificationHandlers.contains(theHandler)) {
			mSyncAuthentificationHandlers.add(theHandler);
		}		
	}
	
	public void addBookingHandler(final SyncBookingHandler theHandler) {
		if (!mSyncBookingHandlers.contains(theHandler)) {
			mSyncBookingHandlers.add(theHandler);
		}		
	}
	
	public void addConfigurationHandler(final SyncConfigurationHandler theHandler) {
		if (!mSyncConfigurationHandlers.contains(theHandler)) {
			mSyncConfigurationHandlers.add(theHandler);
		}				
	}
	
	public void addEmployeeHandler(final SyncEmployeeHandler theHandler) {
		if (!mSyncEmployeeHandlers.contains(theHandler)) {
			mSyncEmployeeHandlers.add(theHandler);
		}				
	}
	
	public void addGeneralHandler(final SyncGeneralHandler theHandler) {
		if (!mSyncGeneralHandlers.contains(theHandler)) {
			mSyncGeneralHandlers.add(theHandler);
		}						
	}
	
	public void addMaterialHandler(final SyncMaterialHandler theHandler) {
		if (!mSyncMaterialHandlers.contains(theHandler)) {
			mSyncMaterialHandlers.add(theHandler);
		}								
	}
	
	public void addProjectHandler(SyncProjectHandler theHandler) {
		if (!mSyncProjectHandlers.contains(theHandler)) {
			mSyncProjectHandlers.add(theHandler);
		}								
	}
	
	public void addSignatureHandler(final SyncSignatureHandler theHandler) {
		if (!mSyncSignatureHandlers.contains(theHandler)) {
			mSyncSignatureHandlers.add(theHandler);
		}										
	}
	
	public void addWageHandler(final SyncWageHandler theHandler) {
		if (!mSyncWageHandlers.contains(theHandler)) {
			mSyncWageHandlers.add(theHandler);
		}										
	}
	
	/**
	 * Asks the service whether this device is activated. A non-empty response means activated, and
	 * the response is imported through ActivationConfirmationHandler either way. theObject and
	 * theSendActivationRequest are passed through unchanged to the listeners.
	 */
	public void downloadActivationConfirmation(final String theClientId, final boolean theSendActivationRequest, final Object theObject, 
			final String theDeviceGuid, final boolean theThrowSAXExceptionWhenZeroResponse) {
		mIsRunning = true;
		
		mExecutor.submit(new Runnable() {
			
			@Override
			public void run() {
				boolean isActivated = false;
				Exception error = null;
				
				try {
					Response response = syncDownloadActivation(theClientId, theDeviceGuid);
					
					// isActivated is decided before the import runs, so an import failure reports
					// true together with the exception.
					if (response.isEmpty()) {
						isActivated = false;
					} else {
						isActivated = true;
					}
					
					handleDownloadActivationResponse(response);
					
					// With the flag set, a response of zero datasets is reported as an error. The
					// error is a SAXExceptionWithData that carries no data.
					if (response.size() == 0 && theThrowSAXExceptionWhenZeroResponse) {
						error = new SAXExceptionWithData();
					}
				} catch (Exception e) {
					error = e;
				}
				
				handleDownloadActivationFinished(isActivated, theSendActivationRequest, theObject, error);
			}
		});
	}
	
	/**
	 * Authentication succeeds when the service returns a non-empty response. Nothing is imported.
	 * On an exception isEmpty stays true, so listeners get false together with the error.
	 */
	public void downloadAuthentification(final String theClientId) {
		mIsRunning = true;
		
		mExecutor.submit(new Runnable() {
			
			@Override
			public void run() {
				boolean isEmpty = true;
				Exception error = null;
				
				try {
					Response response = syncDownloadAuthentification(theClientId);
				
					isEmpty = response.isEmpty();
				} catch (Exception e) {
					error = e;
				}
				
				handleDownloadAuthentificationFinished(!isEmpty, error);
			}
		});
	}
	
	/**
	 * Downloads the device settings and imports them with SettingXMLHandler.
	 */
	public void downloadConfiguration(final String theClientId, final String theDeviceGuid) {
		mIsRunning = true;
		
		mExecutor.submit(new Runnable() {
			
			@Override
			public void run() {
				Exception error = null;
				
				try {
					Response response = syncDownloadConfiguration(theClientId, theDeviceGuid);
					
					// The stamp is written before the import, so a failed import still counts as a
					// recent sync in isSynchronizationDueByTime.
					stamp();
					handleDownloadConfigurationResponse(response);
				} catch (Exception e) {
					error = e;
				}
				
				handleDownloadConfigurationFinished(error);					
			}
		});
	}
	
	/**
	 * Queues an incremental employee download. The started event is posted and the status set on
	 * the calling thread, so getSyncStatus reports stEmployee while the job waits in the queue.
	 */
	public void downloadEmployees(final String theClientId, final String theDeviceGuid) {
		mIsRunning = true;
		
		handleDownloadEmployeesStarted();
		mCurrentSyncStatus = ESynchronizationType.stEmployee;
		
		mExecutor.submit(new Runnable() {
			
			@Override
			public void run() {
				Exception error = null;
				
				try {
					// The stored change date is read on the executor thread and sent as the
					// "changed since" filter. It must use the same key that
					// handleDownloadEmployeesResponse writes.
					ResponseWithDate response = syncDownloadEmployees(theClientId, theDeviceGuid,
							mGlobalSQLHelper.getChangeDate("latest_employee_changedate"));

					stamp();
					handleDownloadEmployeesResponse(response);
				} catch (Exception e) {
					error = e;
				}
				
				// The status is reset before the finished event is posted, so listeners already
				// see stNone when they are notified.
				mCurrentSyncStatus = ESynchronizationType.stNone;
				handleDownloadEmployeesFinished(error);					
			}
		});		
	}
	
	/**
	 * Same flow as downloadEmployees. It uses the material change-date key and MaterialXMLHandler.
	 */
	public void downloadMaterials(final String theClientId, final String theDeviceGuid) {
		mIsRunning = true;
		
		handleDownloadMaterialsStarted();
		mCurrentSyncStatus = ESynchronizationType.stMaterial;
		
		mExecutor.submit(new Runnable() {
			
			@Override
			public void run() {
				Exception error = null;
				
				try {
					ResponseWithDate response = syncDownloadMaterials(theClientId, theDeviceGuid,
							mGlobalSQLHelper.getChangeDate("latest_material_changedate"));

					stamp();
					handleDownloadMaterialsResponse(response);
				} catch (Exception e) {
					error = e;
				}
				
				mCurrentSyncStatus = ESynchronizationType.stNone;
				handleDownloadMaterialsFinished(error);					
			}
		});		
	}
	
	/**
	 * Same flow as downloadEmployees. It uses the project key, and its resetIsOnline step also
	 * clears the document online flags.
	 */
	public void downloadProjects(final String theClientId, final String theDeviceGuid) {
		mIsRunning = true;
		
		handleDownloadProjectsStarted();
		mCurrentSyncStatus = ESynchronizationType.stProject;
		
		mExecutor.submit(new Runnable() {
			
			@Override
			public void run() {
				Exception error = null;
				
				try {
					ResponseWithDate response = syncDownloadProjects(theClientId, theDeviceGuid,
							mGlobalSQLHelper.getChangeDate("latest_project_changedate"));

					stamp();
					handleDownloadProjectsResponse(response);
				} catch (Exception e) {
					error = e;
				}
				
				mCurrentSyncStatus = ESynchronizationType.stNone;
				handleDownloadProjectsFinished(error);					
			}
		});		
	}
	
	/**
	 * Same flow as downloadEmployees. It uses the wage change-date key and WageXMLHandler.
	 */
	public void downloadWages(final String theClientId, final String theDeviceGuid) {
		mIsRunning = true;
		
		handleDownloadWagesStarted();
		mCurrentSyncStatus = ESynchronizationType.stWage;
		
		mExecutor.submit(new Runnable() {
				
			@Override
			public void run() {
				Exception error = null;
				
				try {
					ResponseWithDate response = syncDownloadWages(theClientId, theDeviceGuid,
							mGlobalSQLHelper.getChangeDate("latest_wage_changedate"));

					stamp();
					handleDownloadWagesResponse(response);
				} catch (Exception e) {
					error = e;
				}
				
				mCurrentSyncStatus = ESynchronizationType.stNone;
				handleDownloadWagesFinished(error);					
			}
		});		
	}
	
	/**
	 * Reads the static status, which any SyncManager instance may have set.
	 */
	public ESynchronizationType getSyncStatus() {
		return mCurrentSyncStatus;
	}
	
	/**
	 * Creates only the helpers that are still null, so calling it again keeps the existing
	 * instances.
	 */
	public void initSQLHelpers() {
		if (mGlobalSQLHelper == null) {
			mGlobalSQLHelper = new GlobalSQLHelper(mApplicationContext);
		}
		if (mBookingHelper == null) {
			mBookingHelper = new BookingSQLHelper(mApplicationContext);
		}
		if (mSignatureSQLHelper == null) {
			mSignatureSQLHelper = new SignatureSQLHelper(mApplicationContext);
		}
		if (mProjectSQLHelper == null) {
			mProjectSQLHelper = new ProjectSQLHelper(mApplicationContext);
		}
		if (mDocumentSQLHelper == null) {
			mDocumentSQLHelper = new DocumentSQLHelper(mApplicationContext);
		}
		if (mEmployeeSQLHelper == null) {
			mEmployeeSQLHelper = new EmployeeSQLHelper(mApplicationContext);
		}
		if (mWageSQLHelper == null) {
			mWageSQLHelper = new WageSQLHelper(mApplicationContext);
		}
		if (mMaterialSQLHelper == null) {
			mMaterialSQLHelper = new MaterialSQLHelper(mApplicationContext);
		}
	}

	/**
	 * Reads the static flag, which is shared by all instances.
	 */
	public boolean isRunning() {
		return mIsRunning;
	}
	
	/**
	 * The signature check runs first. When signatures are pending, the stored time stamp is never
	 * read.
	 */
	public boolean isSynchronizationDue() {
		return isSynchronizationDueBySignature() || isSynchronizationDueByTime();
	}
	
	/**
	 * Starts the purge chain with bookings older than 84 days. Its steps are: purgeable bookings,
	 * then the project, document, employee, wage and material deletes, then the material callback
	 * loads old signatures, then the signature purge calls handleAllJobsFinished. mBookingHelper
	 * must already exist, either from initSQLHelpers or from a booking upload.
	 */
	public void purgeData(final String theClientId) {
		mIsRunning = true;
		mBookingHelper.getPurgeableBookingsAsync(computePurgeDataThresholdDate(), null, mBookingPurgeHandler);
	}	
	
	/**
	 * remove does nothing when the listener is not registered. The other remove methods behave the
	 * same way.
	 */
	public void removeActivationHandler(final SyncActivationHandler theHandler) {
		mSyncActivationHandlers.remove(theHandler);
	}
	
	public void removeAuthentificationHandler(final SyncAuthentificationHandler theHandler) {
		mSyncAuthentificationHandlers.remove(theHandler);
	}

	public void removeBookingHandler(final SyncBookingHandler theHandler) {
		mSyncBookingHandlers.remove(theHandler);
	}	
	
	public void removeConfigurationHandler(final SyncConfigurationHandler theHandler) {
		mSyncConfigurationHandlers.remove(theHandler);
	}
	
	public void removeEmployeeHandler(final SyncEmployeeHandler theHandler) {
		mSyncEmployeeHandlers.remove(theHandler);
	}
	
	public void removeGeneralHandler(final SyncGeneralHandler theHandler) {
		mSyncGeneralHandlers.remove(theHandler);
	}
	
	public void removeMaterialHandler(final SyncMaterialHandler theHandler) {
		mSyncMaterialHandlers.remove(theHandler);
	}
	
	public void removeProjectHandler(final SyncProjectHandler theHandler) {
		mSyncProjectHandlers.remove(theHandler);
	}
	
	public void removeSignatureHandler(final SyncSignatureHandler theHandler) {
		mSyncSignatureHandlers.remove(theHandler);
	}
	
	public void removeWageHandler(final SyncWageHandler theHandler) {
		mSyncWageHandlers.remove(theHandler);
	}
	
	/**
	 * Replaces the static client with one of two fixed service endpoints. This affects every
	 * instance and every later request.
	 */
	public void setDeveloperMode(final boolean theStatus) {
		if (theStatus) {
			mAvantimClient = new AvantimClient("http://192.168.0.2:1226/SDTimeRecWebService/AvantimWSService");
		} else {			
			mAvantimClient = new AvantimClient("https://mobileservice.example:8181/SDTimeRecWebService/AvantimWSService");
		}
	}
	
	/**
	 * Only clears the flag. Jobs already queued on the executor still run.
	 */
	public void setStopRunning() {
		mIsRunning = false;
	}
	
	/**
	 * Sends this device's phone number and UUID as an activation request. Listeners get true when
	 * the insert returns any nonzero value.
	 */
	public void uploadActivationRequest(final Context theContext, final String theClientId) {
		mIsRunning = true;
		
		mExecutor.submit(new Runnable() {
			
			@Override
			public void run() {
				boolean inserted = false;
				Exception error = null;
				
				try {
					int response = syncUploadActivation(theContext, theClientId);
					
					if (response != 0) {
						inserted = true;
					}
				} catch (Exception e) {
					error = e;
				}
				
				handleUploadActivationFinished(inserted, error);
			}
		});
	}
	
	/**
	 * Only starts an asynchronous load. The upload itself begins in mBookingHandler.onLoadFinished
	 * once the bookings have been read.
	 */
	public void uploadBookings(final String theClientId, final String theDeviceGuid) {
		mIsRunning = true;
		
		loadFinishedAndPictureBookings(theClientId, theDeviceGuid);
	}
	
	/**
	 * Same two-step start as uploadBookings. mSignatureHandler collects the signatures and their
	 * bookings, then starts uploadSignature.
	 */
	public void uploadSignatures(final String theClientId, final String theDeviceGuid) {
		mIsRunning = true;
		
		loadSignaturesToBeUploaded(theClientId, theDeviceGuid);
	}
	
	// Verändert die Grösse des Bildes so, dass die als Ziel konfigurierte Dateigrösse des Bildes
	// erreicht wird
	private Bitmap adjustBitmap(final String thePicturePath) {
		// The explicit collection frees memory before a large image is decoded.
		System.gc();
		
		int sampleSize = PictureAssistant.getInSampleSize();
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		// The image is decoded with PictureAssistant's sample size. Multiplying the decoded size
		// by it below estimates the size of the original image.
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(thePicturePath, options);
		
		if (bitmap == null) {
			return null;
		}
		
		int pictureWidth = bitmap.getWidth() * sampleSize;
		int pictureHeight = bitmap.getHeight() * sampleSize;
		long picturePixelsCount = pictureWidth * pictureHeight;
		long pictureFileSize = new File(thePicturePath).length();

		// When the file is already at or below the target size, the sampled bitmap is returned
		// unchanged and the EXIF rotation below is not applied.
		if (pictureFileSize > PICTURE_TARGET_SIZE) {
			// targetPixelsCount = targetFileSize * originalPixelsCount / originalFileSize
			long adjustedPixelsCount = PICTURE_TARGET_SIZE * picturePixelsCount / pictureFileSize;
		
			// Skalierungsfaktor je Seite = Quadratwurzel aus originalPixelsCount / adjustedPixelsCount
			double factor = Math.sqrt((double) picturePixelsCount / adjustedPixelsCount);
		
			// Zielabmessungen des Bildes
			double adjustedWidth = pictureWidth / factor;
			double adjustedHeight = pictureHeight / factor;

			// The target size is computed from the original dimensions but applied to the sampled
			// bitmap. The result therefore has the original's aspect ratio and the computed pixel
			// count.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) adjustedWidth, (int) adjustedHeight, false);				

			// createScaledBitmap can return the same object when the size does not change. The
			// rotation step only runs when a new bitmap was produced.
			if (scaledBitmap != bitmap) {
				bitmap = null;
				
				try {
					ExifInterface exif = new ExifInterface(thePicturePath);
					// A missing orientation tag reads as ORIENTATION_NORMAL. Converter turns the
					// EXIF code into degrees for the matrix.
					int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					int rotationInDegrees = Converter.exifRotationToDegrees(rotation);
					Matrix rotationMatrix = new Matrix();
					
					if (rotation != 0f) {
						rotationMatrix.preRotate(rotationInDegrees);
					}
				
					// An identity matrix may make createBitmap return scaledBitmap itself. It is
					// recycled only when a different bitmap came back, so the returned image is
					// never recycled.
					bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), rotationMatrix, false);
					if (bitmap != scaledBitmap) {
						scaledBitmap.recycle();
					}
				} catch (IOException e) {
					// Ohne lesbare EXIF-Daten wird kein Bild zurückgegeben
				}
			}				
		}
		
		return bitmap;
	}
	
	/**
	 * 84 days in milliseconds is 84 * 86400000 = 7257600000. The 84L literal keeps the product in
	 * long, because it does not fit in an int.
	 */
	private Date computePurgeDataThresholdDate() {
		final long purgeDataThreshold = 84L * 24 * 60 * 60 * 1000;
		Date currentDate = new Date();
		Date thresholdDate = new Date(currentDate.getTime() - purgeDataThreshold);
		
		return thresholdDate;		
	}
	
	/**
	 * Each purge delete creates a fresh helper, replacing the field, and passes its callback. Only
	 * the material callback continues the chain.
	 */
	private void deletePurgeableDocuments() {
		mDocumentSQLHelper = new DocumentSQLHelper(mApplicationContext);
		mDocumentSQLHelper.deletePurgeableDocumentsAsync(null, mDocumentHandler);		
	}
	
	private void deletePurgeableEmployees() {
		mEmployeeSQLHelper = new EmployeeSQLHelper(mApplicationContext);
		mEmployeeSQLHelper.deletePurgeableEmployeesAsync(null, mEmployeeHandler);
	}
	
	private void deletePurgeableMaterials() {
		mMaterialSQLHelper = new MaterialSQLHelper(mApplicationContext);
		mMaterialSQLHelper.deletePurgeableMaterialsAsync(null, mMaterialHandler);
	}
	
	private void deletePurgeableProjects() {
		mProjectSQLHelper = new ProjectSQLHelper(mApplicationContext);
		mProjectSQLHelper.deletePurgeableProjectsAsync(null, mProjectHandler);
	}
	
	private void deletePurgeableWages() {
		mWageSQLHelper = new WageSQLHelper(mApplicationContext);
		mWageSQLHelper.deletePurgeableWagesAsync(null, mWageHandler);
	}
	
	/**
	 * Iterates over a copy while holding the list's monitor. A listener may then add or remove
	 * listeners during its own callback.
	 */
	private void emitActivated(final boolean theIsActivated, final boolean theSendActivationRequest, final Object theObject, final Exception theError) {
		synchronized (mSyncActivationHandlers) {
			for (SyncActivationHandler handler : new ArrayList<SyncActivationHandler>(mSyncActivationHandlers)) {
				handler.activationConfirmationDownloaded(theIsActivated, theSendActivationRequest, theObject, theError);
			}
		}
	}
	
	private void emitActivationRequested(final boolean theIsActivationRequested, final Exception theError) {
		// Iterates the live list. A listener must not register or unregister from inside this
		// callback.
		for (SyncActivationHandler handler : mSyncActivationHandlers) {
			handler.activationRequestUploaded(theIsActivationRequested, theError);
		}		
	}
	
	private void emitAllBookingsUploaded(final Exception theException) {
		for (SyncBookingHandler handler : mSyncBookingHandlers) {
			handler.allBookingsUploaded(theException);
		}		
	}
	
	/**
	 * Runs on the handler thread, posted by handleAllJobsFinished once the purge chain has
	 * finished.
	 */
	private void emitAllJobsFinished() {
		for (SyncGeneralHandler handler : mSyncGeneralHandlers) {
			handler.allJobsFinished();
		}		
	}
	
	private void emitAllSignaturesUploaded(final Throwable theException) {
		for (SyncSignatureHandler handler : mSyncSignatureHandlers) {
			handler.allSignaturesUploaded(theException);	
		}
	}
	
	private void emitAuthentificated(final boolean theIsAuthentificated, final Exception theError) {
		// Iterates over a copy, so an authentication listener may unregister itself while it
		// handles the event.
		for (SyncAuthentificationHandler handler : new ArrayList<SyncAuthentificationHandler>(mSyncAuthentificationHandlers)) {
			handler.authentificationDownloaded(theIsAuthentificated, theError);
		}		
	}
	
	private void emitBookingUploaded(final boolean theIsBookingsUploaded, final Object theBooking, final Exception theError) {
		for (SyncBookingHandler handler : mSyncBookingHandlers) {
			handler.bookingUploaded(theIsBookingsUploaded, theBooking, theError);
		}
	}
	
	private void emitBookingUploadStarted(final Object theBooking) {
		for (SyncBookingHandler handler : mSyncBookingHandlers) {
			handler.bookingUploadStarted(theBooking);
		}
	}
	
	private void emitConfigurationDownloaded(final Exception theError) {
		for (SyncConfigurationHandler handler : mSyncConfigurationHandlers) {
			handler.configurationDownloaded(theError);
		}		
	}	
	
	private void emitEmployeesDownloaded(final Exception theError) {
		for (SyncEmployeeHandler handler : mSyncEmployeeHandlers) {
			handler.employeesDownloaded(theError);
		}		
	}
	
	private void emitEmployeesDownloadStarted() {
		for (SyncEmployeeHandler handler : mSyncEmployeeHandlers) {
			handler.employeesSyncStarted();
		}		
	}
	
	private void emitMaterialsDownloaded(final Exception theError) {
		for (SyncMaterialHandler handler : mSyncMaterialHandlers) {
			handler.materialsDownloaded(theError);
		}		
	}
	
	private void emitMaterialsDownloadStarted() {
		for (SyncMaterialHandler handler : mSyncMaterialHandlers) {
			handler.materialsSyncStarted();
		}		
	}
	
	private void emitProjectsDownloaded(final Exception theError) {
		for (SyncProjectHandler handler : mSyncProjectHandlers) {
			handler.projectsDownloaded(theError);
		}		
	}
	
	private void emitProjectsDownloadStarted() {
		for (SyncProjectHandler handler : mSyncProjectHandlers) {
			handler.projectsSyncStarted();
		}		
	}
	
	private void emitSignaturesUploadStarted() {
		for (SyncSignatureHandler handler : mSyncSignatureHandlers) {
			handler.signaturesSyncStarted();
		}		
	}
	
	private void emitSignatureUploaded(final boolean theIsSignatureUploaded, final Object theSignature, final Throwable theError) {
		// Only the error reaches the listeners. The flag and the signature are not passed to
		// signatureUploaded.
		for (SyncSignatureHandler handler : mSyncSignatureHandlers) {
			handler.signatureUploaded(theError);
		}
	}
	
	private void emitWagesDownloadStarted() {
		for (SyncWageHandler handler : mSyncWageHandlers) {
			handler.wagesSyncStarted();
		}		
	}
	
	private void emitWagesDownloaded(final Exception theError) {
		for (SyncWageHandler handler : mSyncWageHandlers) {
			handler.wagesDownloaded(theError);
		}				
	}
	
	private String getPhoneNumber(final Context theContext) {
		TelephonyManager tMgr = (TelephonyManager) theContext.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number returns null when no number is available. The empty string keeps the XML
		// serializer from receiving null.
		String phoneNumber = tMgr.getLine1Number();
		
		if (phoneNumber == null) {
			phoneNumber = Constants.STRING_EMPTY;
		}
		
		return phoneNumber;
	}
	
	private void handleAllJobsFinished() {
		// The flag is cleared before the event is posted, so listeners see isRunning() false when
		// they are notified.
		mIsRunning = false;		
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				emitAllJobsFinished();
			}					
		});		
	}
	
	private void handleDownloadActivationFinished(final boolean theIsActivated, final boolean theSendActivationRequest, final Object theObject, final Exception theError) {
		// Like all *Finished handlers here, it clears the running flag only on error. After a
		// successful job the flag stays set until setStopRunning or the purge chain clears it.
		if (theError != null) {
			mIsRunning = false;
		}
		
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				emitActivated(theIsActivated, theSendActivationRequest, theObject, theError);
			}
		});
	}
	
	private void handleDownloadActivationResponse(final Response theResponse) throws IOException, SAXException, ParserConfigurationException {
		// The null change-date key means no date is stored for activation data.
		performImport(theResponse, new ActivationConfirmationHandler(mApplicationContext), null);		
	}
	
	private void handleDownloadAuthentificationFinished(final boolean theIsAuthentificated, final Exception theError) {
		if (theError != null) {
			mIsRunning = false;
		}
		
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				emitAuthentificated(theIsAuthentificated, theError);
			}
		});
	}
	
	private void handleDownloadConfigurationFinished(final Exception theError) {
		if (theError != null) {
			mIsRunning = false;
		}
		
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				emitConfigurationDownloaded(theError);
			}
		});		
	}
	
	/**
	 * Configuration import stores no change date, so every configuration download fetches the full
	 * settings.
	 */
	private void handleDownloadConfigurationResponse(final Response theResponse) throws IOException, SAXException, ParserConfigurationException {
		performImport(theResponse, new SettingXMLHandler(mApplicationContext), null);
	}
	
	private void handleDownloadMaterialsFinished(final Exception theError) {
		if (theError != null) {
			mIsRunning = false;
		}
		
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				emitMaterialsDownloaded(theError);
			}
		});				
	}
	
	private void handleDownloadEmployeesFinished(final Exception theError) {
		if (theError != null) {
			mIsRunning = false;
		}
		
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				emitEmployeesDownloaded(theError);
			}
		});						
	}
	
	private void handleDownloadEmployeesResponse(final LiteralArrayVector theResponse) throws IOException, SAXException, ParserConfigurationException {
		// This key names the Global row that downloadEmployees reads as its change date. It also
		// selects which table resetIsOnline clears.
		performImport(theResponse, new EmployeeXMLHandler(mApplicationContext), "latest_employee_changedate");
	}
	
	/**
	 * Posted from the calling thread, so the started event reaches listeners before the finished
	 * event of the same job.
	 */
	private void handleDownloadEmployeesStarted() {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				emitEmployeesDownloadStarted();
			}
		});
	}
	
	private void handleDownloadMaterialsResponse(final LiteralArrayVector theResponse) throws IOException, SAXException, ParserConfigurationException {
		// Key shared with downloadMaterials, which reads the material change date back.
		performImport(theResponse, new MaterialXMLHandler(mApplicationContext), "latest_material_changedate");
	}
	
	private void handleDownloadMaterialsStarted() {
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				emitMaterialsDownloadStarted();			
			}					
		});
	}
	
	private void handleDownloadProjectsFinished(final Exception theError) {
		if (theError != null) {
			mIsRunning = false;
		}
		
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				emitProjectsDownloaded(theError);			
			}					
		});									
	}
	
	private void handleDownloadProjectsResponse(final LiteralArrayVector theResponse) throws IOException, SAXException, ParserConfigurationException {
		// Key shared with downloadProjects. resetIsOnline also clears documents for it.
		performImport(theResponse, new ProjectXMLHandler(mApplicationContext), "latest_project_changedate");
	}
	
	private void handleDownloadProjectsStarted() {
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				emitProjectsDownloadStarted();			
			}					
		});
	}
	
	private void handleDownloadWagesFinished(final Exception theError) {
		if (theError != null) {
			mIsRunning = false;
		}
		
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				emitWagesDownloaded(theError);			
			}					
		});									
	}
	
	private void handleDownloadWagesResponse(final LiteralArrayVector theResponse) throws IOException, SAXException, ParserConfigurationException {
		// Key shared with downloadWages, which reads the wage change date back.
		performImport(theResponse, new WageXMLHandler(mApplicationContext), "latest_wage_changedate");
	}
	
	private void handleDownloadWagesStarted() {
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				emitWagesDownloadStarted();			
			}					
		});
	}
	
	private void handleUploadActivationFinished(final boolean theIsInserted, final Exception theError) {
		if (theError != null) {
			mIsRunning = false;
		}
		
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				emitActivationRequested(theIsInserted, theError);
			}
		});
	}
	
	private void handleUploadAllBookingsFinished(final Exception theError) {
		// Also called with the EmptyStackException that ends every booking run. That call clears
		// the running flag.
		if (theError != null) {
			mIsRunning = false;
		}

		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				emitAllBookingsUploaded(theError);
			}
		});
	}
	
	private void handleUploadAllSignaturesFinished(final Throwable theError) {
		// Also called with the EmptyStackException that ends every signature run. That call clears
		// the running flag.
		if (theError != null) {
			mIsRunning = false;
		}
		
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				emitAllSignaturesUploaded(theError);
			}					
		});
	}
		
	private void handleUploadBookingFinished(final boolean theIsUploaded, final Object theBooking, final Exception theError) {
		if (theError != null) {
			mIsRunning = false;
		}
		
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				emitBookingUploaded(theIsUploaded, theBooking, theError);
			}
		});
	}
	
	private void handleUploadSignatureFinished(final boolean theIsUploaded, final Object theSignature, final Throwable theError) {
		if (theError != null) {
			mIsRunning = false;
		}
		
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				emitSignatureUploaded(theIsUploaded, theSignature, theError);
			}					
		});
	}
	
	private void initializeBookingHandler() {
		mBookingHandler = new DatabaseHandler<Booking>() {

			@Override
			public void onCountFinished(final int theCount, final Object theObject, final Exception theException) {				
			}

			@Override
			public void onLoadFinished(final List<Booking> theList, final Object theObject, final Exception theException) {
				// Pushes from the last element to the first, so pops come back in list order. For
				// [A, B, C] the pushes are C, B, A, and A is popped first.
				for (int i = theList.size(); i > 0; i--) {
					mBookingsStack.push(theList.get(i - 1));			
				}
				
				// theObject is the client and device pair that loadFinishedAndPictureBookings
				// passed in. The upload starts even for an empty list, and that run ends at once
				// through EmptyStackException.
				Pair<String, String> identity = (Pair<String, String>) theObject;				
				
				uploadBooking(identity.first, identity.second);				
			}			
		};
	}
	
	private void initializeBookingPurgeHandler() {
		mBookingPurgeHandler = new DatabaseHandler<Booking>() {

			@Override
			public void onCountFinished(final int theCount, final Object theObject, final Exception theException) {				
			}

			@Override
			public void onLoadFinished(final List<Booking> theList, final Object theObject, final Exception theException) {
				// Purge Bookings
				for (Booking booking : theList) {
					// Each delete is asynchronous and not awaited, so the purge of the other
					// tables starts while bookings are still being deleted.
					mBookingHelper.deleteBookingAsync(booking.getId());
				}
				
				// Purge other objects
				deletePurgeableProjects();
				deletePurgeableDocuments();
				deletePurgeableEmployees();
				deletePurgeableWages();
				deletePurgeableMaterials();
			}			
		};		
	}
	
	/**
	 * Every callback is built here, before any asynchronous load or delete can refer to one.
	 */
	private void initializeDatabaseHandlers() {
		initializeBookingHandler();
		initializeSignatureHandler();
		initializeBookingPurgeHandler();
		initializeProjectHandler();
		initializeDocumentHandler();
		initializeEmployeeHandler();
		initializeWageHandler();
		initializeMaterialHandler();
		initializeSignaturePurgeHandler();
	}
	
	private void initializeDocumentHandler() {
		// The completion of document purges is ignored. The employee, project and wage callbacks
		// below are empty in the same way.
		mDocumentHandler = new DatabaseHandler<Document>() {

			@Override
			public void onCountFinished(final int theCount, final Object theObject, final Exception theException) {				
			}

			@Override
			public void onLoadFinished(final List<Document> theList, final Object theObject, final Exception theException) {				
			}			
		};		
	}
	
	private void initializeEmployeeHandler() {
		mEmployeeHandler = new DatabaseHandler<Employee>() {

			@Override
			public void onCountFinished(final int theCount, final Object theObject, final Exception theException) {				
			}

			@Override
			public void onLoadFinished(final List<Employee> theList, final Object theObject, final Exception theException) {				
			}			
		};		
	}
	
	private void initializeMaterialHandler() {
		mMaterialHandler = new DatabaseHandler<Material>() {

			@Override
			public void onCountFinished(final int theCount, final Object theObject, final Exception theException) {				
			}

			@Override
			public void onLoadFinished(final List<Material> theList, final Object theObject, final Exception theException) {
				// The material delete continues the purge chain with signatures. The threshold is
				// computed again, so it is measured from this moment and not from the start of
				// purgeData.
				mSignatureSQLHelper.getPurgeableSignaturesAsync(computePurgeDataThresholdDate(), null, mSignaturePurgeHandler);				
			}			
		};		
	}
	
	private void initializeProjectHandler() {
		mProjectHandler = new DatabaseHandler<Project>() {

			@Override
			public void onCountFinished(final int theCount, final Object theObject, final Exception theException) {				
			}

			@Override
			public void onLoadFinished(final List<Project> theList, final Object theObject, final Exception theException) {				
			}			
		};		
	}
	
	private void initializeSignatureHandler() {
		mSignatureHandler = new DatabaseHandler<Signature>() {

			@Override
			public void onCountFinished(final int theCount, final Object theObject, final Exception theException) {				
			}

			@Override
			public void onLoadFinished(final List<Signature> theList, final Object theObject, final Exception theException) {
				// A null list leaves the stack as it was. The upload still starts and ends through
				// EmptyStackException if nothing is queued.
				if (theList != null) {
					List<Booking> matchingBookingsList = null;
	
					for (int i = 0; i < theList.size(); i++) {
						// Bookings are fetched synchronously, one query per signature, on the
						// thread that delivers this callback.
						matchingBookingsList = mBookingHelper.getBookingsForSignatureIdSync(theList.get(i).getId());
						
						// Signatures are pushed in list order, so they are uploaded in reverse.
						// The last signature loaded is sent first.
						mSignaturesStack.push(new Pair<Signature, List<Booking>>(theList.get(i), matchingBookingsList));
					}
				}
				
				Pair<String, String> identity = (Pair<String, String>) theObject;				
				
				uploadSignature(identity.first, identity.second);				
			}			
		};
	}
	
	private void initializeSignaturePurgeHandler() {
		mSignaturePurgeHandler = new DatabaseHandler<Signature>() {

			@Override
			public void onCountFinished(final int theCount, final Object theObject, final Exception theException) {				
			}

			@Override
			public void onLoadFinished(final List<Signature> theList, final Object theObject, final Exception theException) {
				// Purge Signatures
				for (Signature signature : theList) {
					// File.delete returns false for a file that does not exist, and that result is
					// ignored. The row is deleted either way.
					File signatureFile = new File(signature.getSignatureFilePath());
					if (signatureFile != null) {
						signatureFile.delete();
					}
					File bookingSummaryImageFile = new File(signature.getBookingSummaryImageFilePath());
					if (bookingSummaryImageFile != null) {
						bookingSummaryImageFile.delete();
					}
					
					mSignatureSQLHelper.deleteSignatureSync(signature.getId());
				}
				
				// This is the last step of the purge chain. It clears the running flag and
				// notifies the general listeners.
				handleAllJobsFinished();
			}			
		};		
	}
	
	private void initializeWageHandler() {
		mWageHandler = new DatabaseHandler<Wage>() {

			@Override
			public void onCountFinished(final int theCount, final Object theObject, final Exception theException) {				
			}

			@Override
			public void onLoadFinished(final List<Wage> theList, final Object theObject, final Exception theException) {				
			}			
		};				
	}
	
	private boolean isSynchronizationDueBySignature() {
		boolean due = false;
		
		// Creates the helper on demand, because this check can run before initSQLHelpers.
		if (mSignatureSQLHelper == null) {
			mSignatureSQLHelper = new SignatureSQLHelper(mApplicationContext);
		}
		
		List<Signature> signaturesToBeUploaded = null;
		
		try {
			signaturesToBeUploaded = mSignatureSQLHelper.getSignaturesToBeUploadedSync();
		} catch (Exception e) {
			return due;
		}
		
		if (signaturesToBeUploaded.size() > 0) {
			due = true;
		}
		
		return due;
	}
	
	private boolean isSynchronizationDueByTime() {
		// 10 minutes = 10 * 60 * 1000 = 600000 milliseconds.
		final int syncThreshold = 10 * 60 * 1000;
		boolean due = true;
		
		// Must use the same preferences file that stamp() writes to.
		SharedPreferences preferences = mApplicationContext.getSharedPreferences("MobileZeiterfassungPreferences", Context.MODE_PRIVATE);
		String lastSyncStamp = MobileRapportPreferences.getSynchronizationStamp(preferences);
		
		// An empty stamp means no sync has been recorded yet, so a sync is due.
		if (lastSyncStamp.length() != 0) {
			Date now = new Date();
			Date lastSyncDate = new Date();
			
			try {
				synchronized (SyncManager.class) {
					lastSyncDate = mDateFormatter.parse(lastSyncStamp);
				}
			} catch (ParseException e) {						
			}
			
			// Example: a stamp 9 minutes old gives 540000 <= 600000, so the sync is not due. At 11
			// minutes it is due. A stamp in the future gives a negative difference and also counts
			// as not due.
			if (now.getTime() - lastSyncDate.getTime() <= syncThreshold) {
				due = false;
			}			
		}
		
		return due;
	}
	
	private void loadFinishedAndPictureBookings(final String theClientId, final String theDeviceGuid) {
		// A fresh helper replaces the field. Later purge and picture steps use this same instance.
		mBookingHelper = new BookingSQLHelper(mApplicationContext);
		
		// The pair travels through the asynchronous load as theObject, so the callback knows which
		// client and device to upload for.
		Pair<String, String> identity = new Pair<String, String>(theClientId, theDeviceGuid);
		
		mBookingHelper.getFinishedAndPictureBookingsAsync(identity, mBookingHandler);
	}
	
	private void loadSignaturesToBeUploaded(final String theClientId, final String theDeviceGuid) {
		mSignatureSQLHelper = new SignatureSQLHelper(mApplicationContext);
		
		Pair<String, String> identity = new Pair<String, String>(theClientId, theDeviceGuid);
		
		mSignatureSQLHelper.getSignaturesToBeUploadedAsync(identity, mSignatureHandler);
	}
	
	private void performDataSet(final Dataset theDataset, DefaultHandler theHandler) throws IOException, SAXException, ParserConfigurationException {
		// The Base64 payload is decoded to text and turned back into bytes with the default
		// charset for the SAX parser.
		String data = decodeData(theDataset);
		InputStream inputStream = new ByteArrayInputStream(data.getBytes());
		XMLImporter importer = new XMLImporter(inputStream, theHandler);
		
		try {
			importer.importXML();
		} catch (SAXException e) {
			// A parse stopped inside the root element leaves the handler's transaction open.
			new GlobalSQLHelper(mApplicationContext).endTransaction();
			// The raw XML is attached to the new exception so callers can see the payload that
			// failed. IOException and parser configuration errors pass through unwrapped.
			SAXExceptionWithData exc = new SAXExceptionWithData();
			
			exc.setData(data);
			
			throw exc;
		}
	}
	
	private void performImport(final LiteralArrayVector theResponse, final DefaultHandler theHandler, final String theLastChangedKeyword) throws IOException, SAXException, ParserConfigurationException {
		DatasetListWithDate datasetListWithDate = null;
		Dataset dataset = null;
		
		for (int i = 0; i < theResponse.size(); i++) {					
			// A response element is either a DatasetListWithDate, which holds incremental entity
			// data with per-dataset change dates, or a single plain Dataset, which is imported
			// without a date.
			if (theResponse.get(i) instanceof DatasetListWithDate) {
				datasetListWithDate  = (DatasetListWithDate)theResponse.get(i);
				
				for (int j = 0; j < datasetListWithDate.getDatasets().size(); j++) {
					// The online flags are reset before each dataset is imported. Only rows that
					// the handler marks online again then count as present on the server.
					resetIsOnline(theLastChangedKeyword);
					performDataSet((Dataset) datasetListWithDate.getDatasets().get(j), theHandler);
					// The change date advances only after a dataset imports without error. If the
					// second of three datasets fails, the first one's date stays stored and the
					// next request asks for changes since then.
					updateLastChanged(theLastChangedKeyword, ((Dataset) datasetListWithDate.getDatasets().get(j)).getLastchanged());
				}
			} else {
				dataset = (Dataset)theResponse.get(i);
				
				performDataSet(dataset, theHandler);
			}
		}
	}
	
	private void resetIsOnline(final String theLastChangedKeyword) {
		// The project key also resets documents. A key that matches none of the branches resets
		// nothing.
		if (theLastChangedKeyword.equals("latest_project_changedate")) {
			mProjectSQLHelper.resetIsOnline();
			mDocumentSQLHelper.resetIsOnline();
		} else if (theLastChangedKeyword.equals("latest_employee_changedate")) {
			mEmployeeSQLHelper.resetIsOnline();
		} else if (theLastChangedKeyword.equals("latest_material_changedate")) {
			mMaterialSQLHelper.resetIsOnline();
		} else if (theLastChangedKeyword.equals("latest_wage_changedate")) {
			mWageSQLHelper.resetIsOnline();
		}		
	}
	
	private void stamp() {
		Date now = null;
		
		try {
			// Server time is preferred. Any failure, including a network error, falls back to the
			// device clock.
			now = mAvantimClient.currentDateTime();
		} catch (Exception e) {
			now = new Date();
		}
		
		SharedPreferences preferences = mApplicationContext.getSharedPreferences("MobileZeiterfassungPreferences", Context.MODE_PRIVATE);
		String stampText;
		// Formatting happens under the class lock because the formatter is static and shared with
		// isSynchronizationDueByTime.
		synchronized (SyncManager.class) {
			stampText = mDateFormatter.format(now);
		}
		MobileRapportPreferences.setSynchronizationStamp(preferences, stampText);
	}
	
	private Response syncDownloadActivation(final String theClientId, final String theDeviceGuid) throws SoapFault, IOException, XmlPullParserException {		
		Dataset activationRequest = new Dataset();
	
		activationRequest.setClient(theClientId);
		activationRequest.setType(ACTIVATION_CONF_TYPE);
		activationRequest.setElement(ACTIVATION_CONF_ELEMENT);
		// The activation lookup sends the device GUID as the subelement, with fixed type and
		// element values.
		activationRequest.setSubelement(theDeviceGuid);
	
		return mAvantimClient.select(activationRequest);
	}
	
	private Response syncDownloadAuthentification(final String theClientId) throws SoapFault, IOException, XmlPullParserException {
		Dataset authentificationRequest = new Dataset();
	
		authentificationRequest.setClient(theClientId);
		authentificationRequest.setType(AUTHENTIFICATION_TYPE);
		// The authentication request sets no element, only the client, the type and a fixed
		// subelement.
		authentificationRequest.setSubelement(AUTHENTIFICATION_SUBELEMENT);
	
		return mAvantimClient.select(authentificationRequest);
	}
	
	private Response syncDownloadConfiguration(final String theClientId, final String theDeviceGuid) throws SoapFault, IOException, XmlPullParserException {
		Dataset configurationRequest = new Dataset();
	
		configurationRequest.setClient(theClientId);
		configurationRequest.setType(CONFIGURATION_TYPE);
		// Configuration is addressed per device through the element field.
		configurationRequest.setElement(theDeviceGuid);
		configurationRequest.setSubelement(CONFIGURATION_SUBELEMENT);
	
		return mAvantimClient.select(configurationRequest);
	}	

	private ResponseWithDate syncDownloadEmployees(final String theClientId, final String theDeviceGuid, final String theChangeDate) throws SoapFault, IOException, XmlPullParserException {
		Dataset employeesRequest = new Dataset();
	
		employeesRequest.setClient(theClientId);
		employeesRequest.setType(EMPLOYEE_TYPE);
		employeesRequest.setElement(theDeviceGuid);
		employeesRequest.setSubelement(EMPLOYEE_SUBELEMENT);
	
		// The request is wrapped with the stored change date, so selectChangedSince returns only
		// data changed after it. The material, project and wage requests below follow the same
		// pattern.
		DatasetWithDate employeesRequestWithDate = new DatasetWithDate();
		
		employeesRequestWithDate.setDataset(employeesRequest);
		employeesRequestWithDate.setChangeDate(theChangeDate);
	
		return mAvantimClient.selectChangedSince(employeesRequestWithDate);
	}
	
	private ResponseWithDate syncDownloadMaterials(final String theClientId, final String theDeviceGuid, final String theChangeDate) throws SoapFault, IOException, XmlPullParserException {
		Dataset materialsRequest = new Dataset();
	
		materialsRequest.setClient(theClientId);
		materialsRequest.setType(MATERIAL_TYPE);
		materialsRequest.setElement(theDeviceGuid);
		materialsRequest.setSubelement(MATERIAL_SUBELEMENT);
	
		DatasetWithDate materialsRequestWithDate = new DatasetWithDate();
		
		materialsRequestWithDate.setDataset(materialsRequest);
		materialsRequestWithDate.setChangeDate(theChangeDate);
	
		return mAvantimClient.selectChangedSince(materialsRequestWithDate);
	}
	
	private ResponseWithDate syncDownloadProjects(final String theClientId, final String theDeviceGuid, final String theChangeDate) throws SoapFault, IOException, XmlPullParserException {
		Dataset projectsRequest = new Dataset();
	
		projectsRequest.setClient(theClientId);
		projectsRequest.setType(PROJECT_TYPE);
		projectsRequest.setElement(theDeviceGuid);
		projectsRequest.setSubelement(PROJECT_SUBELEMENT);
	
		DatasetWithDate projectsRequestWithDate = new DatasetWithDate();
		
		projectsRequestWithDate.setDataset(projectsRequest);
		projectsRequestWithDate.setChangeDate(theChangeDate);
	
		return mAvantimClient.selectChangedSince(projectsRequestWithDate);
	}
	
	private ResponseWithDate syncDownloadWages(final String theClientId, final String theDeviceGuid, final String theChangeDate) throws SoapFault, IOException, XmlPullParserException {
		Dataset wagesRequest = new Dataset();
	
		wagesRequest.setClient(theClientId);
		wagesRequest.setType(WAGE_TYPE);
		wagesRequest.setElement(theDeviceGuid);
		wagesRequest.setSubelement(WAGE_SUBELEMENT);
	
		DatasetWithDate wagesRequestWithDate = new DatasetWithDate();
		
		wagesRequestWithDate.setDataset(wagesRequest);
		wagesRequestWithDate.setChangeDate(theChangeDate);
	
		return mAvantimClient.selectChangedSince(wagesRequestWithDate);	
	}	
	
	private int syncUploadActivation(final Context theContext, final String theClientId) throws SoapFault, IOException, ParseException, XmlPullParserException, TransformerException, TransformerConfigurationException, ParserConfigurationException {
		Dataset set = new Dataset();
		
		set.setClient(theClientId);
		set.setType(ACTIVATION_REQ_TYPE);
		set.setElement(ACTIVATION_REQ_ELEMENT);
		set.setSubelement(ACTIVATION_REQ_SUBELEMENT);
		
		SharedPreferences pref = theContext.getSharedPreferences("MobileZeiterfassungPreferences", Context.MODE_PRIVATE);
		// The phone number and device UUID are serialized to XML and sent Base64 encoded. The
		// result of the insert is returned unchanged.
		String phoneDataXml = XMLSerializer.phoneDataToXML(getPhoneNumber(theContext), MobileRapportPreferences.getDeviceUUID(pref));
				
		set.setData(Converter.stringToBase64(phoneDataXml));
		
		return mAvantimClient.insert(set);
	}
	
	// Gibt das Ergebnis des Inserts zurück oder -1, wenn's nicht geklappt hat
	private int syncUploadBinaryPicture(final String theClientId, final String theDeviceGuid, final Picture thePicture) throws ParseException, XmlPullParserException, IOException {
		int result = -1;
		
		if (mCurrentBooking != null) {
			Dataset pictureBinary = new Dataset();
		
			pictureBinary.setClient(theClientId);
			pictureBinary.setType(PICTURE_BINARY_TYPE);
			pictureBinary.setElement(PICTURE_BINARY_ELEMENT);
			// The picture UUID goes in the subelement, which lets the server pair this binary with
			// the metadata record sent afterwards.
			pictureBinary.setSubelement(thePicture.getUUID().toString());

			// adjustBitmap returns null when the file cannot be decoded, and also when the EXIF
			// data cannot be read for an image it scaled. Both cases leave the result at -1.
			Bitmap bitmap = adjustBitmap(thePicture.getPath());
		
			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
				// Re-encoded as JPEG at quality 95. The bitmap is recycled right away to free its
				// pixel memory before the Base64 copy is built.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
				bitmap.recycle();
				System.gc();
			
				byte[] pictureBytes = baos.toByteArray();
			
				baos.flush();
				baos.close();
	
				String encodedImage = Base64.encodeToString(pictureBytes, Base64.DEFAULT);
			
				pictureBinary.setData(encodedImage);
				
				result = mAvantimClient.insert(pictureBinary);
			}
		}
		
		return result;
	}
	
	private int syncUploadBooking(final String theClientId, final String theDeviceGuid) throws SoapFault, IOException, ParseException, XmlPullParserException, TransformerConfigurationException, ParserConfigurationException, TransformerException {
		// pop throws EmptyStackException on an empty stack, and uploadBooking treats that as the
		// end of the run. The started event gets a final local copy of the booking, as the
		// anonymous class requires.
		mCurrentBooking = mBookingsStack.pop();		
		final Booking startedBooking = mCurrentBooking;
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				emitBookingUploadStarted(startedBooking);
			}					
		});
		
		int bookingResult;
		
		// A booking already sent but with pictures still pending is not sent again. -2 tells
		// uploadBooking to upload only the pictures, and it stays apart from the -1 used for
		// picture failures.
		if (mCurrentBooking.wasSentWithNotUploadedPictures()) {
			bookingResult = -2;			
		} else {
			Dataset booking = new Dataset();
			booking.setClient(theClientId);
			booking.setType(BOOKING_TYPE);
			booking.setElement(BOOKING_ELEMENT);
			booking.setSubelement(theDeviceGuid);
		
			String xml = XMLSerializer.bookingToXML(mCurrentBooking);			
			booking.setData(Converter.stringToBase64(xml));
		
			bookingResult = mAvantimClient.insert(booking);
		}
		
		return bookingResult;
	}
	
	private int syncUploadSignature(final String theClientId, final String theDeviceGuid) throws ParseException, XmlPullParserException, IOException, TransformerException, ParserConfigurationException {
		// An empty stack throws EmptyStackException here, which ends the uploadSignature loop.
		Pair<Signature, List<Booking>> signatureAndBookings = mSignaturesStack.pop();
		
		mCurrentSignature = signatureAndBookings.first;
		
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				// signaturesSyncStarted is emitted once for each signature popped, not once per
				// run.
				emitSignaturesUploadStarted();
			}					
		});
		
		Dataset signature = new Dataset();
		
		signature.setClient(theClientId);
		signature.setType(SIGNATURE_TYPE);
		signature.setElement(SIGNATURE_ELEMENT);
		signature.setSubelement(theDeviceGuid);
		
		String xml = XMLSerializer.signatureToXML(signatureAndBookings); 	
		
		signature.setData(Converter.stringToBase64(xml));
		
		return mAvantimClient.insert(signature);		
	}
	
	private void syncUploadPicture(final String theClientId, final String theDeviceGuid, final Picture theBookingMetaPicture) throws ParseException, XmlPullParserException, ParserConfigurationException, IOException, TransformerException {		
		int pictureBinaryResponse = syncUploadBinaryPicture(theClientId, theDeviceGuid, theBookingMetaPicture);

		// The metadata is sent only after the binary insert returns something other than -1.
		if (pictureBinaryResponse != -1) {
			stamp();

			int pictureMetaResponse = syncUploadMetaPicture(theClientId, theDeviceGuid, theBookingMetaPicture);
			
			// The picture is marked uploaded and the booking saved only after both inserts
			// succeed. Otherwise the picture stays not uploaded. Any result other than -1 counts
			// as success.
			if (pictureMetaResponse != -1) {
				stamp();
				theBookingMetaPicture.setUploaded(true);
				mBookingHelper.updateOrInsertBookingAsync(mCurrentBooking, null);
			}
		}
	}
	
	// Gibt das Ergebnis des Inserts zurück oder -1, wenn's nicht geklappt hat
	private int syncUploadMetaPicture(final String theClientId, final String theDeviceGuid, final Picture thePicture) throws ParseException, XmlPullParserException, ParserConfigurationException, IOException, TransformerException {
		int result = -1;
		
		if (mCurrentBooking != null) {
			Dataset pictureMeta = new Dataset();

			pictureMeta.setClient(theClientId);
			pictureMeta.setType(PICTURE_META_TYPE);
			pictureMeta.setElement(PICTURE_META_ELEMENT);
			pictureMeta.setSubelement(theDeviceGuid);
			
			// A booking with no project or document sends empty numbers in the picture metadata.
			String projectNumber = Constants.STRING_EMPTY;
			Project project = mCurrentBooking.getProject();
			if (project != null) {
				projectNumber = project.getNumber();
			}
			
			String documentNumber = Constants.STRING_EMPTY;
			Document document = mCurrentBooking.getDocument();
			if (document != null) {
				documentNumber = document.getNumber();
			}
			
			String xml = XMLSerializer.pictureToXML(thePicture, projectNumber, documentNumber);
				
			pictureMeta.setData(Converter.stringToBase64(xml));
			
			result = mAvantimClient.insert(pictureMeta);
		}
		
		return result;
	}
	
	private void updateLastChanged(final String theLastChangedKeyword, final String theLastChangedTimestamp) {
		// A null key, as used for activation and configuration, stores nothing.
		if (theLastChangedKeyword != null) {
			Global global = new Global();
			global.setKey(theLastChangedKeyword);
			global.setValue(theLastChangedTimestamp);
			
			try {
				// A failure is swallowed, so the import goes on, but this dataset's change date is
				// not stored.
				mGlobalSQLHelper.updateOrInsertGlobalSync(global);
			} catch (Throwable e) {				
			}
		}
	}
	
	/**
	 * Uploads one booking per executor task and re-submits itself until the stack is empty.
	 */
	private void uploadBooking(final String theClientId, final String theDeviceGuid) {
		mExecutor.submit(new Runnable() {
			
			@Override
			public void run() {
				boolean uploaded = false;
				Exception error = null;
				
				try {
					final int bookingResponse = syncUploadBooking(theClientId, theDeviceGuid);
					// On -2 only the pending pictures are sent. uploaded stays false, so listeners
					// see the booking itself as not uploaded this time.
					if (bookingResponse == -2) {
						for (Picture bookingMetaPicture : mCurrentBooking.getPictures()) {
							if (!bookingMetaPicture.isUploaded()) {
								syncUploadPicture(theClientId, theDeviceGuid, bookingMetaPicture);
							}
						}						
					} else if (bookingResponse > -1) {
						stamp();
						
						uploaded = true;
						
						mCurrentBooking.setState(EBookingState.bUploaded);
						mBookingHelper.updateOrInsertBookingAsync(mCurrentBooking, null);
						
						// Every picture of the booking is sent here, whatever its uploaded flag
						// says.
						for (Picture bookingMetaPicture : mCurrentBooking.getPictures()) {
							syncUploadPicture(theClientId, theDeviceGuid, bookingMetaPicture);
						}
					}
				} catch (EmptyStackException e) {
					handleUploadAllBookingsFinished(e);
					
					mCurrentBooking = null;
					
					return;					
				} catch (Exception e) {
					error = e;
				}

				handleUploadBookingFinished(uploaded, mCurrentBooking, error);
				
				// The next booking is queued as a new task, so other jobs already waiting on the
				// executor can run in between.
				if (mBookingsStack.size() > 0) {
					uploadBooking(theClientId, theDeviceGuid);
				} else {
					// The final event carries the error of the last booking only. Errors from
					// earlier bookings were already reported one by one.
					handleUploadAllBookingsFinished(error);						
				}				
			}
		});	
	}
	
	/**
	 * Same loop as uploadBooking, but it catches Throwable, so Errors such as running out of
	 * memory are also reported as the signature's error.
	 */
	private void uploadSignature(final String theClientId, final String theDeviceGuid) {
		mExecutor.submit(new Runnable() {
			
			@Override
			public void run() {
				boolean uploaded = false;
				Throwable error = null;
				
				try {
					final int signatureResponse = syncUploadSignature(theClientId, theDeviceGuid);
					
					// On success the signature is marked uploaded and saved synchronously before
					// the next one is queued.
					if (signatureResponse > -1) {
						stamp();
						uploaded = true;
						
						mCurrentSignature.setUploaded(uploaded);
						mSignatureSQLHelper.updateOrInsertSignatureSync(mCurrentSignature);
					}
				} catch (EmptyStackException e) {
					handleUploadAllSignaturesFinished(e);
				
					mCurrentSignature = null;
					
					return;
				} catch (Throwable e) {
					error = e;
				}
				
				handleUploadSignatureFinished(uploaded, mCurrentSignature, error);
				
				// The loop re-submits itself while signatures remain. Otherwise it reports the
				// last error with the all-uploaded event.
				if (mSignaturesStack.size() > 0) {
					uploadSignature(theClientId, theDeviceGuid);
				} else {
					handleUploadAllSignaturesFinished(error);
				}				
			}
		});			
	}
}
