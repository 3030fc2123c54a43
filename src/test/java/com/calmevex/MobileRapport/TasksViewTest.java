/*
 * Tests TasksView's day list, its calendar dialog, the text size on a tablet layout, the
 * restricted mode for a newer activation revision and the database upgrade from version 1, all
 * with the ActivatedServer rule's server. Documents and bookings are inserted through the SQL
 * helpers; then the list is refreshed or a day is picked, and rows polls until the expected number
 * of data rows appears. schema lists every table column from sqlite_master and table_info, and the
 * upgrade test compares it before and after opening a database stripped back to version 1.
 */
package com.calmevex.MobileRapport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.belneza.CaldroidFragment;
import com.belneza.EColor;
import com.calmevex.MobileRapport.database.BookingSQLHelper;
import com.calmevex.MobileRapport.database.DocumentSQLHelper;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.model.Booking;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.TimeRecord;
import com.calmevex.MobileRapport.preferences.MobileRapportPreferences;


/** The day list of TasksView, its calendar, its restricted mode and the database it reads. */
@RunWith(RobolectricTestRunner.class)
public class TasksViewTest {

	private final Context mContext = RuntimeEnvironment.getApplication();
	@Rule
	public final TestSupport.ActivatedServer mStandIn = new TestSupport.ActivatedServer();

	@Test
	public void todayListsItsDocumentsAndBookingsAfterTheSync() throws Throwable {
		TasksView activity = startAfterSync();
		// Today's midnight in the default time zone; documents dated then and bookings starting
		// then fall on today.
		long midnight = new LocalDate().toDate().getTime();
		insertDocument("Montage Küche", new Date(midnight));
		insertDocument("Service Heizung", new Date(midnight));
		// A finished booking from 00:01 to 00:02, and a running one from midnight with no end.
		insertBooking(new Date(midnight + 60000), new Date(midnight + 120000));
		insertBooking(new Date(midnight), null);

		// After the left header icon, the list must show both documents and then both bookings,
		// with the earlier-starting booking first.
		activity.findViewById(R.id.adapter_header_icon_left_1).performClick();
		String rows = rows(activity, 4);
		// the running booking shows its duration instead of an end
		assertTrue(rows, rows.matches("\\[Montage Küche, Service Heizung, Kein Auftrag 00:00-\\d+:\\d\\d:\\d\\d, Kein Auftrag 00:01-00:02]"));
		// the sample configuration enables barcodes, and no scanner app is installed
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(manager).getNotification(MobileRapport.BARCODESCANNERNOTIFICATIONID));
	}

	@Test
	public void dayPickedInTheColouredCalendarIsListed() throws Throwable {
		TasksView activity = startAfterSync();
		// The 15th of this month, or the 16th when today is the 15th, so the picked day always
		// differs from today.
		LocalDate day = new LocalDate().withDayOfMonth(new LocalDate().getDayOfMonth() == 15 ? 16 : 15);
		insertDocument("Wartung Lüftung", day.toDate());

		activity.findViewById(R.id.adapter_header_icon_right_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CaldroidFragment calendar = (CaldroidFragment) activity.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
		GridView grid = (GridView) calendar.getDialog().findViewById(R.id.calendar_gridview);
		// Counts back from the grid's end, taking its last cell as the month's last day: with 42
		// cells, a 30-day month and day 15, the cell is 42 − 30 + 15 − 1 = 26.
		int cell = grid.getAdapter().getCount() - day.dayOfMonth().getMaximumValue() + day.getDayOfMonth() - 1;
		int red = Color.parseColor(EColor.cRed.getValue());
		// red: an online document, not invoiced, without bookings
		TestSupport.waitFor(() -> ((GradientDrawable) grid.getAdapter().getView(cell, null, grid).getBackground()).getColor().getDefaultColor() == red);

		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
		assertEquals("[Wartung Lüftung]", rows(activity, 1));
		// The header description must end with the picked day in dd.MM.yyyy.
		assertTrue(((TextView) activity.findViewById(R.id.adapter_header_description)).getText().toString().endsWith(day.toString("dd.MM.yyyy")));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-mdpi")
	public void tabletListTakesThePickedTextSize() throws Throwable {
		TasksView activity = Robolectric.buildActivity(TasksView.class).setup().get();
		activity.findViewById(R.id.adapter_header_icon_right_2).performClick();
		shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.size_option_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View newBooking = activity.getListView().getChildAt(1);
		// Option 3 scales the 18 title size by 1.5, giving 27 px at mdpi, where one px equals one
		// sp.
		assertEquals(18 * 1.5f, ((TextView) newBooking.findViewById(R.id.adapter_general_title_left)).getTextSize(), 0.1f);
	}

	@Test
	public void newerServerProtocolRestrictsTheList() throws Throwable {
		// An activation answer with revision 2.0 switches the app to restricted usage and shows
		// the incompatibility hint.
		mStandIn.server.store(TestSupport.CLIENT, "Activation", "Avantim", MobileRapportPreferences.getDeviceUUID(TestSupport.preferences()), "<activation revision=\"2.0\"/>");
		TasksView activity = Robolectric.buildActivity(TasksView.class).setup().get();
		TestSupport.waitFor(() -> MobileRapportPreferences.getRestrictedAppUsage(TestSupport.preferences()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.revision_incompatibility_hint).getVisibility());

		// Dialogs are reset so that the message read below comes from the click.
		ShadowDialog.reset();
		ListView list = activity.getListView();
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Clicking a row starts no activity and shows the unsupported-revision message instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.xml_revision_not_supported_message),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void databaseOfVersionOneIsUpgradedToTheFreshSchema() throws Throwable {
		// The fresh schema is recorded first; then the helper's connection is closed so the file
		// can be rewritten directly.
		List<String> fresh = schema();
		new DocumentSQLHelper(mContext).closeDB();
		SQLiteDatabase old = SQLiteDatabase.openDatabase(mContext.getDatabasePath("Avantim.db").getPath(), null, 0);
		// version 1 lacks the columns the upgrade steps add
		for (String column : new String[] {"document isinvoiced", "document workorder", "document customername1", "document customername2", "position searchname",
				"material internalquantityunit", "client creation", "setting additionaloptions", "project customername1", "project customername2"}) {
			// Each "table column" entry becomes a drop, for example "document isinvoiced" gives
			// "alter table document drop column isinvoiced".
			old.execSQL("alter table " + column.replace(" ", " drop column "));
		}
		// A row that fits the version 1 columns, dated now and owned by the current client, must
		// be listed after the upgrade.
		old.execSQL("insert into document (documentnumber,documenttype,description,shippingdate,client_id,isonline) values ('A-1','27','Altbau Dach',?,?,1)",
				new Object[] {new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), MobileRapportPreferences.getClientIdAsLong(TestSupport.preferences())});
		// The stored user version of 1 makes the next open by the app's helper run its upgrade
		// steps from version 1.
		old.setVersion(1);
		old.close();

		TasksView activity = Robolectric.buildActivity(TasksView.class).setup().get();
		assertEquals("[Altbau Dach]", rows(activity, 1));
		// The upgraded schema must match the fresh one column for column, including declared
		// types.
		assertEquals(fresh, schema());
	}

	private TasksView startAfterSync() throws Exception {
		TasksView activity = Robolectric.buildActivity(TasksView.class).setup().get();
		// A non-empty synchronisation stamp shows that a sync has finished at least once, and the
		// manager must also be idle.
		TestSupport.waitFor(() -> !MobileRapportPreferences.getSynchronizationStamp(TestSupport.preferences()).isEmpty()
				&& !((MobileRapport) activity.getApplication()).getSyncManager().isRunning());
		return activity;
	}

	private void insertDocument(String theDescription, Date theDate) throws Throwable {
		Document document = new Document(0);
		document.setNumber(theDescription);
		document.setDocumentType("27");
		document.setDescription(theDescription);
		document.setShippingDate(theDate);
		new DocumentSQLHelper(mContext).updateOrInsertDocumentSync(document);
	}

	private void insertBooking(Date theBegin, Date theEnd) throws Throwable {
		Booking booking = new Booking();
		booking.setTimeRecord(new TimeRecord(theBegin, theEnd));
		new BookingSQLHelper(mContext).updateOrInsertBookingSync(booking, theBegin);
	}

	/** Waits for theCount rows with data, shown as title and begin-end or begin-duration. */
	private static String rows(TasksView theActivity, int theCount) throws Exception {
		List<String> rows = new ArrayList<String>();
		ListView list = theActivity.getListView();
		// The list is re-read on every poll, so rows is cleared first; only items with data count,
		// which skips headers and empty rows.
		TestSupport.waitFor(() -> {
			rows.clear();
			for (int i = 0; i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				if (item instanceof ListItem && ((ListItem) item).getData() != null) {
					ListItem row = (ListItem) item;
					// Rows with a right title append it and the right description joined by "-",
					// read as begin-end or begin-duration; other rows show the title alone.
					rows.add(row.getLeftTitle() + (row.getRightTitle() == null ? "" : " " + row.getRightTitle() + "-" + row.getRightDescription()));
				}
			}
			return rows.size() == theCount;
		});
		return rows.toString();
	}

	/** Every column of the app's database, as "table column type". */
	private List<String> schema() {
		SQLiteDatabase database = SQLiteDatabase.openDatabase(mContext.getDatabasePath("Avantim.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		List<String> columns = new ArrayList<String>();
		Cursor tables = database.rawQuery("select name from sqlite_master where type='table'", null);
		while (tables.moveToNext()) {
			Cursor table = database.rawQuery("pragma table_info(" + tables.getString(0) + ")", null);
			while (table.moveToNext()) {
				columns.add(tables.getString(0) + " " + table.getString(1) + " " + table.getString(2));
			}
			table.close();
		}
		tables.close();
		database.close();
		// Sorting makes the comparison independent of table and column order.
		Collections.sort(columns);
		return columns;
	}

}
