/*
 * Robolectric tests for taking, describing and deleting a camera photo in PictureView, and for
 * signing a document booking in SignatureView and reopening the signature read-only. MediaScanner
 * answers media-store calls with a file Uri for the given path, and the RenderedWebView shadow
 * returns a blank white page from capturePicture, throwing off the main thread as a real WebView
 * does. The photo test writes a JPEG to the camera's EXTRA_OUTPUT path and checks the stored
 * photo, thumbnail and XML file through description and deletion. The signature test inserts a
 * document and a finished booking, supplies the signature and addition through the gesture view
 * and the page's bridge, then checks the stored signature, its files and the mailed summary.
 */
package com.calmevex.MobileRapport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import com.calmevex.MobileRapport.database.BookingSQLHelper;
import com.calmevex.MobileRapport.database.DocumentSQLHelper;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.model.Booking;
import com.calmevex.MobileRapport.model.Configuration;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.EBookingState;
import com.calmevex.MobileRapport.model.Picture;
import com.calmevex.MobileRapport.model.Signature;
import com.calmevex.MobileRapport.model.TimeRecord;


/**
 * The Config installs RenderedWebView for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PictureAndSignatureTest.RenderedWebView.class)
public class PictureAndSignatureTest {

	/** The media scanner Intent asks to convert a file: EXTRA_OUTPUT (targetSdk below 30): it keeps the file's Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override public Bundle call(String theMethod, String theArg, Bundle theExtras) {
			Bundle scanned = new Bundle();
			// The arg is taken as a file path and returned as a file Uri under EXTRA_STREAM.
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(theArg)));
			return scanned;
		}
		@Override public boolean onCreate() { return true; }
		/**
		 * The remaining provider operations only return null or 0.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Robolectric renders no HTML: the page captures as a blank sheet, and as in WebView only on the UI thread. */
	@Implements(WebView.class)
	public static class RenderedWebView extends ShadowWebView {
		@Implementation
		protected android.graphics.Picture capturePicture() {
			// Capturing off the UI thread fails, as it would on a real WebView.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalStateException("WebView called on thread " + Thread.currentThread().getName());
			}
			android.graphics.Picture page = new android.graphics.Picture();
			// A 300 by 200 white sheet stands in for the rendered page.
			page.beginRecording(300, 200).drawColor(Color.WHITE);
			page.endRecording();
			return page;
		}
	}

	private final MobileRapport mApp = (MobileRapport) RuntimeEnvironment.getApplication();
	@Rule
	public final TestSupport.ActivatedServer mStandIn = new TestSupport.ActivatedServer();

	@Test
	public void cameraPhotoIsStoredDescribedAndDeleted() throws Exception {
		shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Registered under the media store authority, so resolver calls to that authority reach
		// MediaScanner.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing thumbnail decodes to null
		Intent start = new Intent(mApp, PictureView.class).putExtra(MainView.INTENT_KEY_BOOKING_STATE, EBookingState.bDraft);
		PictureView view = Robolectric.buildActivity(PictureView.class, start).setup().get();
		ListView list = view.getListView();
		// Row 0 starts the camera.
		shadowOf(list).performItemClick(0);

		// the camera app writes the photo to EXTRA_OUTPUT and answers RESULT_OK without data
		Intent camera = shadowOf(view).getNextStartedActivity();
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(photo);
		// A real 40 by 30 JPEG at quality 90, so thumbnail creation has image data to decode.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// No data Intent is passed, so the view has to find the photo at the path it supplied.
		shadowOf(view).receiveResult(camera, Activity.RESULT_OK, null);
		// The new picture is expected at row 2; deleting it later leaves the other two rows.
		Picture picture = (Picture) view.mAdapter.getItem(2).getData();
		File thumbnail = new File(picture.getThumbnailPath());
		// The picture's XML file sits beside the photo, named by its UUID.
		File xml = new File(photo.getParent(), picture.getUUID() + ".xml");
		assertTrue(thumbnail.exists() && xml.exists());

		shadowOf(list).performItemClick(2);
		Intent detailIntent = shadowOf(view).getNextStartedActivity();
		PictureDetailView detail = Robolectric.buildActivity(PictureDetailView.class, detailIntent).setup().get();
		((EditText) detail.findViewById(R.id.picturedetail_description_edittext)).setText("Zaehler");
		// The left header icon ends the detail view with its result, which is handed back to
		// PictureView.
		detail.findViewById(R.id.adapter_frame_header_icon_left_1).performClick();
		shadowOf(view).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		// The description lands in the picture's XML file as a description element.
		assertTrue(new String(Files.readAllBytes(xml.toPath())).contains("<description>Zaehler</description>"));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		view.onContextItemSelected(new RoboMenuItem(R.id.general_context_delete));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleMainLooper();
		// The photo, its thumbnail and its XML file are all removed.
		assertFalse(photo.exists() || thumbnail.exists() || xml.exists());
		assertEquals(2, view.mAdapter.getCount());
	}

	@Test
	public void documentBookingsAreSignedAndTheSignatureOpensReadOnly() throws Throwable {
		Booking booking = insertBooking();
		// The booking's document is passed to SignatureView as the extra.
		Intent start = new Intent(mApp, SignatureView.class).putExtra(TasksView.INTENT_KEY_SIGNATURE_GESTURE, booking.getDocument());
		SignatureView view = Robolectric.buildActivity(SignatureView.class, start).setup().get();
		WebView web = (WebView) view.findViewById(R.id.booking_webview);
		// The page is loaded asynchronously, so the test waits until its addition textarea
		// appears.
		TestSupport.waitFor(() -> page(web).contains("<textarea id=\"addition\""));

		// The date image opens SignatureGestureView; confirming it returns the signature to
		// SignatureView.
		view.findViewById(R.id.booking_signature_date_imageview).performClick();
		Intent gestureIntent = shadowOf(view).getNextStartedActivity();
		SignatureGestureView gesture = Robolectric.buildActivity(SignatureGestureView.class, gestureIntent).setup().get();
		gesture.findViewById(R.id.adapter_frame_header_icon_left_1).performClick();
		shadowOf(view).receiveResult(gestureIntent, Activity.RESULT_OK, shadowOf(gesture).getResultIntent());

		// WebView runs no script here: the page's getAddition() answers through the bridge
		Object bridge = shadowOf(web).getJavascriptInterface("SignatureInterface");
		setAdditionFromPage(bridge, "Tor geprueft");
		// The page is regenerated with the addition shown above the signature table.
		TestSupport.waitFor(() -> page(web).contains("<div id=\"addition\">Tor geprueft</div><table class=\"signature\">"));
		view.findViewById(R.id.adapter_frame_header_icon_left_1).performClick();
		// After the save click the addition is supplied again, as the page would answer it through
		// the bridge.
		setAdditionFromPage(bridge, "Tor geprueft");
		idleMainLooper();
		// Saving finishes SignatureView with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
		List<Booking> signed = new BookingSQLHelper(mApp).getBookingsForDocumentIdSync(booking.getDocumentId());
		Signature signature = signed.get(0).getSignature();
		// The booking row points at the stored signature.
		assertEquals(signature.getId(), signed.get(0).getSignatureId());
		assertEquals("Tor geprueft", signature.getAddition());
		assertTrue(new File(signature.getSignatureFilePath()).exists());
		String summary = signature.getBookingSummaryImageFilePath();
		assertTrue(new File(summary).exists());

		// MainView shows the signed booking; its signature row opens the summary read-only
		Intent open = new Intent(mApp, MainView.class).putExtra("booking_id", booking.getId()).putExtra("Date", "01.02.2025");
		MainView main = Robolectric.buildActivity(MainView.class, open).setup().get();
		ListView list = main.getListView();
		// The rows load asynchronously; the signature row is expected last.
		TestSupport.waitFor(() -> list.getCount() > 1 && main.mAdapter.getItem(list.getCount() - 1).getType() == EItemType.itSignature);
		shadowOf(list).performItemClick(list.getCount() - 1);
		view = Robolectric.buildActivity(SignatureView.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// With the signing controls hidden, SignatureView is read-only.
		assertEquals(View.GONE, view.findViewById(R.id.booking_signature_linearlayout).getVisibility());
		// The read-only page shows the stored summary image instead of a freshly rendered one.
		assertTrue(page((WebView) view.findViewById(R.id.booking_webview)).contains("file:///" + summary));

		// read-only, the second right icon mails the stored summary
		view.findViewById(R.id.adapter_frame_header_icon_right_2).performClick();
		// The started Intent wraps the ACTION_SEND in EXTRA_INTENT, whose stream is the summary
		// file.
		Intent mail = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Uri.parse("file://" + summary), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** A finished booking of a new document, as TasksView offers it for signing (with its configuration loaded). */
	private Booking insertBooking() throws Throwable {
		// A default configuration is set before the views read it.
		mApp.setConfiguration(new Configuration());
		Document document = new Document(0);
		document.setNumber("SIG-1");
		document.setCity("Koeln");
		// The id from the insert is put back on the document so the booking can reference it.
		document.setId(new DocumentSQLHelper(mApp).updateOrInsertDocumentSync(document));
		Booking booking = new Booking();
		booking.setDocument(document);
		booking.setDocumentId(document.getId());
		booking.setState(EBookingState.bFinished);
		Date begin = new Date(1738400400000L);
		// The booking lasts 7200000 ms, two hours after begin.
		booking.setTimeRecord(new TimeRecord(begin, new Date(begin.getTime() + 7200000L)));
		// Stored as finished, so it can be offered for signing.
		new BookingSQLHelper(mApp).updateOrInsertBookingSync(booking, begin);
		return booking;
	}

	private static String page(WebView theWebView) {
		ShadowWebView.LoadDataWithBaseURL last = shadowOf(theWebView).getLastLoadDataWithBaseURL();
		// Before any load, an empty string makes the waitFor conditions simply false.
		return last == null ? "" : last.data;
	}

	/** The page's SignatureInterface.setAddition(text): WebView calls only @JavascriptInterface methods, on its own thread. */
	private static void setAdditionFromPage(Object theBridge, String theAddition) throws Exception {
		// getMethod finds only public methods, and the assert requires the annotation a WebView
		// needs before it will call a method.
		Method method = theBridge.getClass().getMethod("setAddition", String.class);
		assertNotNull(method.getAnnotation(JavascriptInterface.class));
		// Lets invoke succeed even if the bridge's class itself is not public.
		method.setAccessible(true);
		// Called on a separate thread named "JavaBridge", as WebView does, so code that must run
		// on the UI thread cannot rely on being there.
		Thread thread = new Thread(() -> {
			try {
				method.invoke(theBridge, theAddition);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}, "JavaBridge");
		thread.start();
		// Joining makes sure the call has finished before the test goes on.
		thread.join();
	}

}
