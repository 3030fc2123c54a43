/*
 * Shows a document's bookings as an HTML summary in a WebView, lets the user sign it and then
 * stores the signature with those bookings; in read-only mode it shows a stored summary image
 * instead. onCreate reads the intent. A Document extra opens edit mode, where bookings load
 * asynchronously, HTML is built on a worker thread, and the HTML is loaded into the WebView on the
 * UI thread. A signature path returned by another activity is followed by the page's getAddition()
 * script, and the SignatureJavaScript bridge then uses mSignatureSealed to choose between
 * re-rendering with the signature and committing. Committing captures the page as a PNG, upserts
 * the signature and links each loaded booking to it.
 */
package com.calmevex.MobileRapport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevex.MobileRapport.database.BookingSQLHelper;
import com.calmevex.MobileRapport.database.SignatureSQLHelper;
import com.calmevex.MobileRapport.interfaces.BookingHtmlHandler;
import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.interfaces.SignatureCommitHandler;
import com.calmevex.MobileRapport.model.Booking;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.Signature;
import com.calmevex.MobileRapport.tools.BookingSummaryBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sd.sdutils.Constants;

public class SignatureView extends ListItemView implements 
	SignatureCommitHandler{
	
	public static final String INTENT_KEY_SIGNATURE_UUID = "INTENT_KEY_SIGNATURE_UUID";
	/**
	 * Key whose String value onActivityResult treats as the path of the captured signature image.
	 */
	public static final String INTENT_KEY_SIGNATURE_PATH = "INTENT_KEY_SIGNATURE_PATH";

	

	/**
	 * Recreated in each onCreate with the pattern dd.MM.yyyy; used for the footer date, the
	 * signing date in the HTML and the mail subject.
	 */
	private static SimpleDateFormat DATEFORMATTER = null;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * initialised the class; the JavaScript bridge and the worker thread use it to reach the UI.
	 */
	protected static Handler MAINHANDLER = new Handler();

	/**
	 * Set by handleBundle: true once a Signature extra arrived, and this selects the header icons,
	 * the second right listener and the read-only rendering.
	 */
	private boolean mIsReadOnlyMode = false;
	private BookingSQLHelper mBookingSQLHelper = null;
	private DatabaseHandler<Booking> mBookingDBHandler = null;
	private WebView mBookingWebView = null;
	private Document mReceivedDocument = null;
	private Signature mReceivedSignature = null;
	private BookingHtmlHandler mBookingHtmlHandler = null;
	/**
	 * Replaced by the loader result; the editable HTML reads element 0, so rendering relies on the
	 * loader only building HTML for a non-empty list.
	 */
	private List<Booking> mBookingsForSigning = new ArrayList<Booking>();
	/**
	 * Holds the last non-null signature found among the loaded bookings, so a commit updates it;
	 * commitOkPressed creates a new one if none was found.
	 */
	private Signature mCurrentSignature = null;
	/**
	 * Non-null only after the gesture activity returned a path; it gates mailing and the summary
	 * capture in commitOkPressed.
	 */
	private String mSignaturePath = null;
	private String mAddition = Constants.STRING_EMPTY;
	private SignatureJavaScript mSignatureJSInterface = null;
	/**
	 * Cached PNG path, so mailing and committing reuse one capture instead of writing a second
	 * file.
	 */
	private String mCurrentHtmlFilePath = null;
	
	/**
	 * Set by an accepted activity result and cleared by setAddition, which uses it to tell a
	 * re-render request from an OK commit.
	 */
	private boolean mSignatureSealed = false;

	
	class SignatureJavaScript{
		private SignatureCommitHandler mCommitHandler = null;
		
		/**
		 * Only the OK button calls this, so commit() does nothing for additions that arrive before
		 * OK is pressed.
		 */
		public void addCommitHandler(SignatureCommitHandler theCommitHandler){
			mCommitHandler = theCommitHandler;
		}
		
		/**
		 * Does nothing until the OK button has attached a handler. The commit captures the WebView,
		 * so it is posted to the UI thread through MAINHANDLER.
		 */
		@JavascriptInterface
		public void commit(){
			if (mCommitHandler != null){
				MAINHANDLER.post(new Runnable() {
					@Override
					public void run() {
						mCommitHandler.commitOkPressed();
					}
				});
			}
		}
		
		/**
		 * Called from page script, off the UI thread. When a signature was just returned, it
		 * rebuilds the HTML with the city, today's date and the signature path, and clears the
		 * flag. Otherwise the request came from the OK button and the addition is committed.
		 */
		@JavascriptInterface
		public void setAddition(String theAddition){
			mAddition = theAddition;
			if (mSignatureSealed){
				createBookingsSummaryHTML(mReceivedDocument.getCity(), DATEFORMATTER.format(new Date()), mSignaturePath);
				mSignatureSealed = false;
			}else{
				commit();
			}
			
			
		}

		
	};


	@Override
	public void onCreate(Bundle theSavedInstanceState) {
		// handleBundle runs before initializeUI because the header icons and the footer depend on
		// the mode and on the received document.
		super.onCreate(theSavedInstanceState);
		this.setContentView(R.layout.signature);
		
		DATEFORMATTER = new SimpleDateFormat("dd.MM.yyyy");
		
		mBookingSQLHelper = new BookingSQLHelper(this);
		
		handleBundle();
		
		initializeUI();
		initializeHandlers();
		
		// Edit mode needs a Document extra, since its id selects the bookings to load; the result
		// arrives in mBookingDBHandler.onLoadFinished.
		if (mIsReadOnlyMode == false){
			mBookingSQLHelper.getBookingsForSigningAsync(null, mBookingDBHandler, mReceivedDocument.getId());
		}else{
			generateReadOnlyBookingView();
		}
		
	}

	@Override
	protected void onActivityResult(int theRequestCode, int theResultCode,
			Intent theData) {

		// Cancelled results, results without data and results without extras go straight to the
		// superclass and leave the page untouched.
		if (theResultCode != RESULT_OK || theData == null){
			super.onActivityResult(theRequestCode, theResultCode, theData);
			return;
		}

		Bundle bundle = theData.getExtras();
		if (bundle == null){
			super.onActivityResult(theRequestCode, theResultCode, theData);
			return;
		}
		
		// Any OK result with extras sets this, whatever its request code.
		mSignatureSealed = true;
		
		Set<String> keySet = bundle.keySet();
		
		for (String key : keySet){
			Object responseObject = bundle.get(key);

			if (key.equals(INTENT_KEY_SIGNATURE_PATH) == true){

				String response = (String) responseObject;
				setSignatureImage(response);

				// Runs the page's script so the current addition reaches setAddition while
				// mSignatureSealed is true, which re-renders the page with the signature.
				mBookingWebView.loadUrl("javascript:getAddition()");

				mBookingWebView.loadUrl("about:blank");

			}

		}
		
		// The footer is hidden because the signature is now shown inside the page.
		View signatureLayout = findViewById(R.id.booking_signature_linearlayout);
		if (signatureLayout != null){
			signatureLayout.setVisibility(View.GONE);
		}


		
		super.onActivityResult(theRequestCode, theResultCode, theData);
	}
	
	@Override
	protected void prepareIntent(Intent theIntent) {
		
	}

	/**
	 * Null arguments produce an editable addition field and no signature block; a signature path
	 * produces read-only addition text plus the signature with city and date.
	 */
	private void createBookingsSummaryHTML(
			final String theCity, 
			final String theDate,
			final String theSignatureFilePath){
		

		
		// Each call gets its own single-thread executor; shutdown after submit lets the queued
		// task finish and then ends the thread.
		ExecutorService executor = Executors.newSingleThreadExecutor();

		executor.submit(new Runnable() {

			@Override
			public void run() {

				try {
					BookingSummaryBuilder summaryBuilder = new BookingSummaryBuilder(getApplication());

					String bookingsSummaryHTML = summaryBuilder.appendDTD();
					bookingsSummaryHTML += summaryBuilder.appendHTMLSkeleton();

					// body
					String body = Constants.STRING_EMPTY;

					if (mIsReadOnlyMode == false){
						body += summaryBuilder
								.appendHeader(mReceivedDocument, mBookingsForSigning.get(0).getTimeRecord().getBeginDate());
						body += summaryBuilder.appendPreText();
						body += summaryBuilder.appendBookingData(mBookingsForSigning);
						body += summaryBuilder.appendMaterial(mBookingsForSigning);
					}else{
						// A synchronous query is used here because this already runs on the worker
						// thread.
						List<Booking> bookings = mBookingSQLHelper.getBookingsForSignatureIdSync(mReceivedSignature.getId());
						body += summaryBuilder
								.appendHeader(mReceivedDocument, bookings.get(0).getTimeRecord().getBeginDate());
						body += summaryBuilder.appendPreText();
						body += summaryBuilder.appendBookingData(bookings);
						body += summaryBuilder.appendMaterial(bookings);
					}
					
					


					if (theSignatureFilePath != null){
						
						body += summaryBuilder.appendAdditionReadOnly(mAddition);
						body += summaryBuilder.appendSignature(
								theSignatureFilePath,
								theCity,
								theDate);
						
					}else{
						
						body += summaryBuilder.appendAdditionEditable(mAddition);
					}


					// style
					String style = summaryBuilder.appendStyle();

					// create html from string
					bookingsSummaryHTML = String.format(
							bookingsSummaryHTML,
							Constants.STRING_EMPTY,
							style,
							body
							);

					// Success and failure both go through handleHtmlCreated, so the WebView is
					// only touched on the UI thread.
					handleHtmlCreated(null, bookingsSummaryHTML);

				} catch (Exception e) {
					// On failure an empty string is passed with the exception, and the HTML
					// handler shows an error dialog instead of loading it.
					handleHtmlCreated(e, Constants.STRING_EMPTY);
				}

			}
		});
		executor.shutdown();
	}
	
	/**
	 * Prefix, a space, then the signing date of a received signature, or today's date when only a
	 * document exists; with neither it returns an empty string.
	 */
	private String createEmailSubject(){

		StringBuilder stringBuilder = new StringBuilder();

		if (mReceivedSignature != null){
			stringBuilder.append(getString(R.string.signature_send_email_intent_subject_prefix));
			stringBuilder.append(Constants.STRING_SPACE);
			stringBuilder.append(DATEFORMATTER.format(mReceivedSignature.getSigningDateTime()));
		}else if (mReceivedDocument != null){
			stringBuilder.append(getString(R.string.signature_send_email_intent_subject_prefix));
			stringBuilder.append(Constants.STRING_SPACE);
			stringBuilder.append(DATEFORMATTER.format(new Date()));
		}

		return stringBuilder.toString();
	}
	
	/**
	 * Read-only mode renders no HTML; it shows the stored summary PNG scaled to the view width,
	 * with external storage's MobilRapport folder as base URL.
	 */
	private void generateReadOnlyBookingView(){
		hideFooter();
		removeWaitAnimation();
		
		
		mBookingWebView.loadDataWithBaseURL(
				Environment.getExternalStorageDirectory().toString() + File.separator + 
				"MobilRapport",
				
				"<img src=\"file:///" + mReceivedSignature.getBookingSummaryImageFilePath() + "\" style=\"max-width:100%;height:auto\" />", "text/html", "utf8", null);
	}
	
	/**
	 * The Signature extra is checked second, so if both extras are present it wins and read-only
	 * mode is chosen.
	 */
	private void handleBundle() {
		Bundle bundle = getIntent().getExtras();
		
		if (bundle == null){
			return;
		}else{
			Serializable documentExtra = 
					getIntent().getSerializableExtra(
							TasksView.INTENT_KEY_SIGNATURE_GESTURE);
			
			if (documentExtra != null
					&& documentExtra instanceof Document){
				mReceivedDocument = (Document) documentExtra;
				mIsReadOnlyMode = false;
			}
			
			Serializable signatureExtra = 
					getIntent().getSerializableExtra(
							MainView.INTENT_KEY_SIGNATURE);
			
			if (signatureExtra != null
					&& signatureExtra instanceof Signature){
				mReceivedSignature = (Signature) signatureExtra;
				mIsReadOnlyMode = true;
			}
		
			
		}
		
	}

	/**
	 * Posting matters because callers run on the worker thread, while WebView calls must happen on
	 * the UI thread.
	 */
	private void handleHtmlCreated(final Exception theException, final String theBookingsSummaryHtml){
		MAINHANDLER.post(new Runnable() {

			@Override
			public void run() {
				mBookingHtmlHandler.onHtmlCreated(theException, theBookingsSummaryHtml);
			}
		});
	}

	private void hideFooter(){
		ViewGroup signatureLayout = (ViewGroup) findViewById(R.id.booking_signature_linearlayout);
		if (signatureLayout != null){
			signatureLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Handles the asynchronous booking query started in onCreate; the count callback is unused.
	 */
	private void initializeBookingDBHandler(){
		mBookingDBHandler = new DatabaseHandler<Booking>() {

			@Override
			public void onLoadFinished(List<Booking> theList, Object theObject,
					Exception theException) {

				removeWaitAnimation();

				if (theException != null){
					
					ModalDialog.showErrorDialog(handleException(theException), SignatureView.this);
					
				}else{
					mBookingsForSigning = theList;
					
					if (mBookingsForSigning.size() > 0){
						
						// The addition is rebuilt from scratch on each load. For example,
						// signatures with additions "A", "B", "A" give "A", a newline, then "B".
						mAddition = Constants.STRING_EMPTY;
						
						for (Booking booking : mBookingsForSigning){
							Signature signature = booking.getSignature();
							if (signature != null){
								mCurrentSignature = signature;
								String addition = signature.getAddition();

								// This is a substring test, so an addition already contained in
								// the merged text is skipped too; for example, "A" is skipped
								// after "AB".
								if (mAddition.contains(addition) == false){

									if (mAddition.length() > 0){
										mAddition += Constants.STRING_NEWLINE;
									}

									mAddition += addition;

								}
							}


						}
						
						// Renders the editable page; no signature path exists yet.
						createBookingsSummaryHTML(null,null,null);

					}else{

						// With no bookings to sign, a non-cancellable dialog is shown, and its OK
						// button returns RESULT_CANCELED.
						AlertDialog.Builder builder = new AlertDialog.Builder(SignatureView.this);
						builder.setMessage(getString(R.string.error_message_signature));
						builder.setCancelable(false);
						builder.setPositiveButton(getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								sendResponse(Activity.RESULT_CANCELED, null);
							}
						});

						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			}

			@Override
			public void onCountFinished(int theCount, Object theObject,
					Exception theException) {

			}

		};
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initializeBookingSummaryView(){
		mBookingWebView = (WebView) findViewById(R.id.booking_webview);

		if (mBookingWebView != null){
			mBookingWebView.getSettings().setJavaScriptEnabled(true);

			mSignatureJSInterface = new SignatureJavaScript();
			// Page script reaches the bridge under the name SignatureInterface; JavaScript is
			// enabled above for that.
			mBookingWebView.addJavascriptInterface(mSignatureJSInterface, "SignatureInterface");

			mBookingWebView.loadData(Constants.STRING_EMPTY, "text/html", "utf8");
		}
	}

	/**
	 * In edit mode, OK attaches this activity as commit handler and runs getAddition(); the
	 * addition then flows through setAddition and commit to commitOkPressed on the UI thread.
	 */
	private void initializeFirstLeftIcon(){
		
		OnClickListener okOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a received signature there is nothing to commit, so OK acts as back.
				if (mReceivedSignature != null){
					SignatureView.this.onBackPressed();
				}else{
					mSignatureJSInterface.addCommitHandler(SignatureView.this);
					mBookingWebView.loadUrl("javascript:getAddition()");
				}
				
			}
		};

		FrameLayout firstLeftFrameLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_1);

		if (firstLeftFrameLayout != null){
			firstLeftFrameLayout.setOnClickListener(okOnClickListener);
		}

		ImageView firstLeftIcon = (ImageView) findViewById(R.id.adapter_header_icon_left_1);
		if (firstLeftIcon != null){
			firstLeftIcon.setOnClickListener(okOnClickListener);
		}
	}

	private void initializeFirstRightIcon(){

		OnClickListener mailOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Mailing in edit mode requires a captured signature; the summary PNG is captured
				// once and then cached.
				if (mSignaturePath != null){
					String htmlBitmapFilePath = mCurrentHtmlFilePath;
					
					try {
						if (mCurrentHtmlFilePath == null){
							htmlBitmapFilePath = saveHtmlAsBitmap();
						}

					} catch (IOException e) {
						ModalDialog.showErrorDialog(getString(R.string.error_message_signature_not_inserted), SignatureView.this);
						return;
					}
					
					// Caching here lets a later commitOkPressed store the same file as the booking
					// summary image.
					mCurrentHtmlFilePath = htmlBitmapFilePath;
					sendEmail(htmlBitmapFilePath);
				
				}else{
					ModalDialog.showDefaultDialog(SignatureView.this, R.string.error_message_signature_email_file_not_found);
				}

			}
		};

		FrameLayout firstRightFrameLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_right_1);

		if (firstRightFrameLayout != null){
			firstRightFrameLayout.setOnClickListener(mailOnClickListener);
		}

		ImageView firstRightIcon = (ImageView) findViewById(R.id.adapter_header_icon_right_1);
		if (firstRightIcon != null){
			firstRightIcon.setOnClickListener(mailOnClickListener);
		}
	}

	/**
	 * Only called when a document was received, since it reads the document's city.
	 */
	private void initializeFooter(){
		
		ViewGroup signatureLayout = (ViewGroup) findViewById(R.id.booking_signature_linearlayout);
		if (signatureLayout != null){
			signatureLayout.setBackgroundResource(R.drawable.layer_signature_background);
		}
		
		TextView signatureCityTextView = (TextView) findViewById(R.id.booking_signature_city_textview);
		if (signatureCityTextView != null){
			signatureCityTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateDescriptionTextSize());
			
			String separator = ",";
			String city = mReceivedDocument.getCity();
			// A comma is appended only to a non-empty city; an empty city leaves the field blank.
			signatureCityTextView.setText(city.length() > 0 ? city + separator : Constants.STRING_EMPTY);
		}
		
		TextView signatureDateTextView = (TextView) findViewById(R.id.booking_signature_date_textview);
		if (signatureDateTextView != null){
			signatureDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateDescriptionTextSize());
			
			Date now = new Date();
			
			String prefix = "den ";
			signatureDateTextView.setText(prefix + DATEFORMATTER.format(now));
		}
		
		ImageView signatureImageView = (ImageView) findViewById(R.id.booking_signature_date_imageview);
		if (signatureImageView != null){
			ViewGroup.LayoutParams params = signatureImageView.getLayoutParams();
			// The signature image view's layout size is scaled by the shared scaling factor before
			// any image is set.
			params.width = (int) (params.width * mScalingFactor.getValueAsFloat());
			params.height = (int) (params.height * mScalingFactor.getValueAsFloat());
			
			signatureImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View theV) {
					// Opens the gesture screen; its result comes back through onActivityResult
					// with INTENT_KEY_SIGNATURE_PATH.
					Intent signatureGestureIntent = new Intent(SignatureView.this, SignatureGestureView.class);
					
					startActivityForResult(
							signatureGestureIntent,
							Integer.parseInt(
									getString(R.string.request_code_signature_view_to_signaturegesture_view)
											));
					
					openTransition();
				}
			});
		}
	}

	private void initializeHandlers() {
		initializeBookingDBHandler();
		initializeHtmlHandler();
	}
	
	/**
	 * Edit mode gets OK, mail and cancel icons; read-only mode gets back, no first right icon, and
	 * mail in the second right slot.
	 */
	private void initializeHeader(){
		int firstLeftIconRessource = mScalingSelectorAssistant.getOkSelector();
		int firstRightIconRessource = 0;
		int secondRightIconRessource = mScalingSelectorAssistant.getCancelSelector();

		if (mIsReadOnlyMode){
			firstLeftIconRessource = mScalingSelectorAssistant.getBackSelector();
			secondRightIconRessource = mScalingSelectorAssistant.getMailSelector();
		}else{
			firstRightIconRessource = mScalingSelectorAssistant.getMailSelector();
		}
		
		addHeader(
				R.drawable.layer_header_background_green,
				firstLeftIconRessource,
				0,
				R.string.header_title_signature,
				R.color.white,
				0,
				firstRightIconRessource,
				secondRightIconRessource
				);
		
		initializeFirstLeftIcon();
		initializeFirstRightIcon();
		initializeSecondRightIcon();
	}

	private void initializeHtmlHandler(){
		mBookingHtmlHandler = new BookingHtmlHandler() {

			@Override
			public void onHtmlCreated(Exception theException, String theBookingsSummaryHtml) {
				

				
				removeWaitAnimation();

				if (theException != null){
					
					ModalDialog.showErrorDialog(handleException(theException), SignatureView.this);
					
				}else{
					// The generated HTML is loaded with external storage's MobilRapport folder as
					// base URL.
					mBookingWebView.loadDataWithBaseURL(
							Environment.getExternalStorageDirectory().toString() + File.separator + 
							"MobilRapport",

							theBookingsSummaryHtml, "text/html", "utf8", null);
				}

			}
		};
	}

	/**
	 * The same slot deletes in edit mode and mails in read-only mode; the listener is chosen by
	 * mIsReadOnlyMode.
	 */
	private void initializeSecondRightIcon() {

		OnClickListener deleteOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving without committing deletes the captured signature image file, if one
				// exists.
				if (mSignaturePath != null){
					File signatureImage = new File(mSignaturePath);
					signatureImage.delete();
				}
				
				SignatureView.this.onBackPressed();
			}
		};

		OnClickListener mailOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The guard tests the stored signature file path, and the mail attachment is the
				// stored booking summary image.
				if (mReceivedSignature != null
						&& mReceivedSignature.getSignatureFilePath().length() > 0){

					sendEmail(mReceivedSignature.getBookingSummaryImageFilePath());
				
				}else{
					ModalDialog.showDefaultDialog(SignatureView.this, R.string.error_message_signature_email_file_not_found);
				}

			}
		};

		FrameLayout secondRightFrameLayout = 
				(FrameLayout) findViewById(R.id.adapter_frame_header_icon_right_2);

		if (secondRightFrameLayout != null){
			if (mIsReadOnlyMode == false){
				secondRightFrameLayout.setOnClickListener(deleteOnClickListener);
			}else{
				secondRightFrameLayout.setOnClickListener(mailOnClickListener);
			}
		}

		ImageView secondRightIcon = (ImageView) findViewById(R.id.adapter_header_icon_right_2);
		if (secondRightIcon != null){
			if (mIsReadOnlyMode == false){
				secondRightIcon.setOnClickListener(deleteOnClickListener);
			}else{
				secondRightIcon.setOnClickListener(mailOnClickListener);
			}
		}
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void initializeUI(){
		initializeHeader();
		initializeBookingSummaryView();
		if (mReceivedDocument != null){
			initializeFooter();
		}
		
		showWaitAnimation(null, getString(R.string.signature_generating_html));
	}

	@SuppressWarnings("deprecation")
	private String saveHtmlAsBitmap() throws IOException{
		// - create bitmap screen capture
		Picture picture = mBookingWebView.capturePicture();
		// The picture is first drawn onto a canvas with no bitmap, and then drawn again into the
		// bitmap below.
		Canvas pictureCanvas = new Canvas();
		picture.draw(pictureCanvas);
		// The bitmap has the full size of the captured page content, at four bytes per pixel with
		// ARGB_8888.
		Bitmap screenshot = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas screenshotCanvas = new Canvas(screenshot);
		
		picture.draw(screenshotCanvas);
		
		String filePath = null;
		
		if (screenshot != null){
			
			String fileExtension = ".png";
			
			final File dir = new File(Environment.getExternalStorageDirectory(), "MobilRapport");
			// mkdir creates the MobilRapport folder on first use, and a random UUID gives each
			// capture a new file name.
			dir.mkdir();
			String name = UUID.randomUUID().toString();

			filePath = dir + File.separator + name + fileExtension;

			FileOutputStream fos = new FileOutputStream(filePath);
			if (fos != null) {
				// PNG is lossless, so the quality value 100 does not change the output.
				screenshot.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			fos.close();
		}

		return filePath;

	}
	
	/**
	 * Returns false after showing an error if the signature upsert or any booking update throws;
	 * bookings updated before the failure stay updated.
	 */
	private boolean saveSignatureAndUpdateBookings(){

		boolean success = false;
		
		SignatureSQLHelper signatureHelper = new SignatureSQLHelper(this);

		long signatureId = 0;

		try {
			signatureId = signatureHelper.updateOrInsertSignatureSync(mCurrentSignature);

		} catch (Throwable exception) {
			ModalDialog.showErrorDialog(exception, this);
			return success;
		}

		// An id of zero or less skips the booking updates, and the method still returns true.
		if (signatureId > 0){
			mCurrentSignature.setId(signatureId);
			

			for (Booking booking : mBookingsForSigning){
				booking.setSignatureId(signatureId);
				booking.setSignature(mCurrentSignature);
				
				try {
					mBookingSQLHelper.updateOrInsertBookingSync(booking, null);
				} catch (Throwable exception) {
					ModalDialog.showErrorDialog(exception, this);
					return success;
				}
			}
			
			
		}

		// succeeded
		return true;
	}
	
	/**
	 * A null path sends nothing. Otherwise it opens a chooser for a send intent with subject, text
	 * and the PNG as a file URI stream.
	 */
	private void sendEmail(String theHtmlBitmapFilePath){
		
		
		if (theHtmlBitmapFilePath != null){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("application/image");
			intent.putExtra(Intent.EXTRA_SUBJECT, createEmailSubject());
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.signature_send_email_intent_text));
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + theHtmlBitmapFilePath));
			startActivityForResult(
					Intent.createChooser(intent, getString(R.string.signature_send_email_intent_header)),
					Integer.parseInt(getString(R.string.request_code_signature_view_to_mail_app)));
		}
	}
	
	/**
	 * Stores the path that gates mailing and commit, and shows the image in the footer.
	 */
	private void setSignatureImage(String thePath){
mSignaturePath = thePath;
		
		ImageView signatureImageView = (ImageView)findViewById(R.id.booking_signature_date_imageview);
		
		if (signatureImageView != null){
		
			Drawable signature = Drawable.createFromPath(mSignaturePath);
			signatureImageView.setImageDrawable(signature);
		}
	}

	@Override
	public void commitOkPressed() {
		
		// Read-only mode has nothing to save and just returns RESULT_OK.
		if (mIsReadOnlyMode){
			sendResponse(RESULT_OK, null);
		}else{
			// update signature
			if (mCurrentSignature == null){
				// A new signature gets a random UUID; a loaded signature keeps its own.
				mCurrentSignature = new Signature();
				mCurrentSignature.setUUID(UUID.randomUUID().toString());
			}

			mCurrentSignature.setDocumentId(mReceivedDocument.getId());
			mCurrentSignature.setAddition(mAddition);


			if (mSignaturePath != null){
				mCurrentSignature.setSignatureFilePath(mSignaturePath);
				mCurrentSignature.setSigningDateTime(new Date());


				// A summary image is created only if the signature has none stored yet; the cached
				// PNG from mailing is reused when present.
				if (mCurrentSignature.getBookingSummaryImageFilePath().length() == 0){

					// save screenshot of the booking summary
					try {
						String bookingSummaryFilePath = null;
						
						if (mCurrentHtmlFilePath != null){
							bookingSummaryFilePath = mCurrentHtmlFilePath;
						}else{
							bookingSummaryFilePath = saveHtmlAsBitmap();
						}
						
						if (bookingSummaryFilePath != null){
							mCurrentSignature.setBookingSummaryImageFilePath(bookingSummaryFilePath);
						}
						
						
					} catch (IOException e) {
						// A capture failure aborts the commit before anything is written to the
						// database.
						ModalDialog.showErrorDialog(getString(R.string.error_message_signature_booking_summary_save_error), this);
						return;
					}
				}

			}

			// The activity only returns RESULT_OK after the signature and all bookings were saved;
			// on failure it stays open with the error dialog.
			if (saveSignatureAndUpdateBookings()) {
				sendResponse(RESULT_OK, null);
			}
		}
		
	}
}
