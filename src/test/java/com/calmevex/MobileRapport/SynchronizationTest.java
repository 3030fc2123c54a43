/*
 * Runs TasksView synchronisations against the ActivatedServer rule's server and checks the local
 * database afterwards. The cases are the first import of sample data, later updates driven by
 * change dates, the upload of finished bookings, photos and signatures followed by the purge of
 * old and orphaned rows, and the errors for an unreachable server and malformed project XML. sync
 * registers a general handler on the app's sync manager and waits until it fires, and clickSync
 * starts a sync from the header popover. count opens the database file read-only and counts the
 * rows of a table.
 */
package com.calmevex.MobileRapport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calmevex.MobileRapport.database.*;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.model.*;

import sd.sdutils.Converter;
import standin.DataServer;

/** Synchronisation from TasksView against the stand-in server (jobs 28, 34). */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationTest {

	private final MobileRapport mApp = (MobileRapport) RuntimeEnvironment.getApplication();
	@Rule
	public final TestSupport.ActivatedServer mStandIn = new TestSupport.ActivatedServer();
	/**
	 * Set by the handler registered in sync and cleared before each wait, so the end of an earlier
	 * sync cannot satisfy it.
	 */
	private boolean mFinished;

	/** Waits for the end of a sync (onResume's or the popover's), idling the main looper. */
	private TasksView sync(TasksView theActivity) throws Exception {
		mFinished = false;
		// The handler sets the flag when the sync manager reports the end of a sync.
		mApp.getSyncManager().addGeneralHandler(() -> mFinished = true);
		TestSupport.waitFor(() -> mFinished);
		return theActivity;
	}

	private void clickSync(TasksView theActivity) {
		theActivity.findViewById(R.id.adapter_header_icon_right_2).performClick();
		shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.synchronization_halfround).performClick();
	}

	@Test
	public void syncImportsSampleDataThenAsksOnlyForChanges() throws Throwable {
		Bundle state = new Bundle();
		// The saved state fixes the shown day through the currentDate key, so the sample document
		// appears at row 1.
		state.putString("currentDate", "06.05.2024");
		TasksView activity = sync(Robolectric.buildActivity(TasksView.class).setup(state).get());

		assertEquals(2, new EmployeeSQLHelper(mApp).getEmployeesSync().size());
		assertEquals(2, new WageSQLHelper(mApp).getWageCountSync());
		assertEquals(3, new MaterialSQLHelper(mApp).getMaterialSync(null).size());
		ListItem item = (ListItem) activity.getListAdapter().getItem(1);
		assertEquals("A-5001 Rohinstallation Erdgeschoss", item.getLeftDescription());
		Document document = (Document) item.getData();
		assertEquals("P-24001", document.getProjectParent().getNumber());
		assertEquals(1, document.getProjectParent().getPhaseCount());
		assertEquals(1, document.getPositionCount());

		// the employees change at the server without a new change date, the wages with one
		DataServer.Dataset employees = mStandIn.server.datasets("Avantim", "").stream().filter(d -> "EmployeeData".equals(d.subelement)).findFirst().get();
		employees.data = Converter.stringToBase64("<employees><employee searchname=\"Neu, Nina\" fullname=\"\" internalnumber=\"\"/></employees>");
		mStandIn.server.store(TestSupport.CLIENT, "Avantim", "", "WageData", "<wages><wage name=\"NEU\" groupname=\"\" description=\"\"/></wages>");
		clickSync(activity);
		sync(activity);
		assertNotNull(new WageSQLHelper(mApp).getWageForNameSync("NEU"));
		assertNull(new EmployeeSQLHelper(mApp).getEmployeeForNameSync("Neu, Nina"));
		assertEquals(employees.lastchanged, new GlobalSQLHelper(mApp).getGlobalForKeySync("latest_employee_changedate").getValue());
	}

	@Test
	public void syncUploadsFinishedBookingAndSignatureThenPurgesOldData() throws Throwable {
		Signature signature = new Signature();
		// The same PNG serves as both the signature and the booking summary image.
		signature.setSignatureFilePath(image("summary.png", Bitmap.CompressFormat.PNG).getPath());
		signature.setBookingSummaryImageFilePath(signature.getSignatureFilePath());
		signature.setSigningDateTime(new Date());
		signature.setId(new SignatureSQLHelper(mApp).updateOrInsertSignatureSync(signature));
		// 100 days back, old enough for the booking to be purged after upload.
		Date old = new Date(System.currentTimeMillis() - 100L * 24 * 60 * 60 * 1000);
		File oldPhoto = image("old.jpg", Bitmap.CompressFormat.JPEG);
		// One booking per date: the old one with signature ID 0, the recent one tied to the
		// signature; each carries one photo.
		book(old, 0, new Picture(oldPhoto));
		book(new Date(), signature.getId(), new Picture(image("photo.jpg", Bitmap.CompressFormat.JPEG)));
		// rows the sample data does not hold: offline after the download, without bookings
		Employee employee = new Employee();
		employee.setSearchName("Alt, Otto");
		new EmployeeSQLHelper(mApp).updateOrInsertEmployeeSync(employee);
		Wage wage = new Wage();
		wage.setName("ALT");
		new WageSQLHelper(mApp).updateOrInsertWageSync(wage);
		Material material = new Material();
		material.setNumber("M-0999");
		new MaterialSQLHelper(mApp).updateOrInsertMaterialSync(material);
		// A document under parent 0, numbered D-0, which the sample data does not hold.
		Document document = new Document(0);
		document.setNumber("D-0");
		new DocumentSQLHelper(mApp).updateOrInsertDocumentSync(document);

		// The sync that building TasksView triggers does the uploads and the purge in a single
		// run.
		sync(Robolectric.buildActivity(TasksView.class).setup().get());

		// Both bookings reach the server, with two datasets each under Booking, PhotoData and
		// Photo, and the single signature arrives once.
		assertEquals(2, mStandIn.server.datasets("Avantim", "Booking").size());
		assertEquals(2, mStandIn.server.datasets("Avantim", "PhotoData").size());
		assertEquals(2, mStandIn.server.datasets("Avantim", "Photo").size());
		assertEquals(1, mStandIn.server.datasets("Avantim", "Signature").size());
		Booking recent = new BookingSQLHelper(mApp).getBookingsForSignatureIdSync(signature.getId()).get(0);
		assertEquals(EBookingState.bUploaded, recent.getState());
		assertTrue(recent.getPictures().get(0).isUploaded());
		assertEquals(0, new SignatureSQLHelper(mApp).getSignaturesToBeUploadedSync().size());
		// After upload, the old day's bookings are removed with their photo file, and rows absent
		// from the server data are deleted, leaving the sample's two employees.
		assertEquals(0, new BookingSQLHelper(mApp).getBookingsForDateSync(old).size());
		assertFalse(oldPhoto.exists());
		assertEquals(0, count("employee", "searchname='Alt, Otto'") + count("wage", "name='ALT'")
				+ count("material", "number='M-0999'") + count("document", "documentnumber='D-0'"));
		assertEquals(2, count("employee", null));
	}

	@Test
	public void syncWithServerUnreachableShowsErrorAndKeepsBooking() throws Throwable {
		// A finished booking with no signature and no picture exists before the server stops.
		book(new Date(), 0, null);
		mStandIn.server.stop();
		TasksView activity = Robolectric.buildActivity(TasksView.class).setup().get();
		clickSync(activity);
		// after the dialog on the successful activation
		TestSupport.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith(activity.getString(R.string.thread_error_network_connection_refused)));
		// The booking stays finished; the state column holds the enum's ordinal, so the count
		// filters on it.
		assertEquals(1, count("booking", "state=" + EBookingState.bFinished.ordinal()));
	}

	@Test
	public void malformedProjectDataShowsErrorAndKeepsTheImport() throws Throwable {
		// A first complete sync stores the project change date that is compared at the end.
		TasksView activity = sync(Robolectric.buildActivity(TasksView.class).setup().get());
		String changed = new GlobalSQLHelper(mApp).getGlobalForKeySync("latest_project_changedate").getValue();
		// Truncated XML: the project element is never closed.
		mStandIn.server.store(TestSupport.CLIENT, "Avantim", "", "ProjectData", "<projects><project number=\"P-9\"");
		clickSync(activity);
		TestSupport.waitFor(() -> activity.getString(R.string.thread_error_xml_parsing)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// asked for again at the next sync; the import's transaction is closed, the earlier rows stay
		assertEquals(changed, new GlobalSQLHelper(mApp).getGlobalForKeySync("latest_project_changedate").getValue());
		assertEquals(2, count("project", null));
		assertEquals(1, count("document", "documentnumber='A-5001'"));
	}

	private File image(String theName, Bitmap.CompressFormat theFormat) throws Exception {
		// getNewFile gives a file in the app's storage; a 4x4 bitmap is enough for a valid image
		// in either format.
		File file = mApp.getNewFile(theName);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(theFormat, 90, new FileOutputStream(file));
		return file;
	}

	private void book(Date theEnd, long theSignatureId, Picture thePicture) throws Throwable {
		Booking booking = new Booking();
		// The booking spans the hour that ends at theEnd and is stored as finished.
		booking.setTimeRecord(new TimeRecord(new Date(theEnd.getTime() - 60 * 60 * 1000), theEnd));
		booking.setState(EBookingState.bFinished);
		booking.setSignatureId(theSignatureId);
		if (thePicture != null) {
			booking.addPicture(thePicture);
		}
		new BookingSQLHelper(mApp).updateOrInsertBookingSync(booking, null);
	}

	private long count(String theTable, String theWhere) {
		// Opened read-only for each call and closed by try-with-resources; a null theWhere counts
		// every row.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(mApp.getDatabasePath("Avantim.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			return DatabaseUtils.queryNumEntries(db, theTable, theWhere);
		}
	}
}
