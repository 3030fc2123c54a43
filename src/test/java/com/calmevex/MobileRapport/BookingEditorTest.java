/*
 * Drives the booking editor and its picker screens under Robolectric as a user would, with a test
 * server held by the mStandIn rule. Each screen is opened with open, which builds the activity
 * from the intent its parent last started for a result. It is closed with back, which hands the
 * child's result to the parent. Clicks go through the list's own item click listener. Several
 * tests first change one sample dataset on the server with storeChanged, so the app syncs altered
 * settings or project data. Results are checked on screen or in the database through
 * BookingSQLHelper, after tasks has waited for the first sync.
 */
package com.calmevex.MobileRapport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import com.calmevex.MobileRapport.database.BookingSQLHelper;
import com.calmevex.MobileRapport.database.EmployeeSQLHelper;
import com.calmevex.MobileRapport.database.WageSQLHelper;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.model.Booking;
import com.calmevex.MobileRapport.model.BookingInfo;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.TimeRecord;
import com.calmevex.MobileRapport.tools.BookingAssistant;

import kankan.wheel.widget.WheelView;
import sd.sdutils.analogwatch.AnalogWatch;
import sd.sdutils.analogwatch.EAnalogWatchMode;

/** The booking editor (MainView) and its pickers, reached from the day overview as a user would. */
@RunWith(RobolectricTestRunner.class)
public class BookingEditorTest {

	/** The shipping day of document A-5001 in the sample data. */
	private static final Date DAY = new GregorianCalendar(2024, 4, 6, 12, 0).getTime();

	/**
	 * Holds the server that storeChanged writes datasets to. As a JUnit rule it is applied around
	 * each test.
	 */
	@Rule
	public final TestSupport.ActivatedServer mStandIn = new TestSupport.ActivatedServer();

	@Test
	@Config(qualifiers = "w200dp-h300dp") // a small device: TimeRecordView opens the AnalogWatch as a dialog
	public void freeBookingWithPickersIsSentAndListed() throws Throwable {
		// tasks(null) shows today, so the sent booking is later counted with new Date().
		TasksView tasks = tasks(null);
		MainView main = newBooking(tasks);

		// the project picker leads on to the documents and positions of P-24001 (one phase)
		click(main, EItemType.itProject);
		// Each open first asserts that the parent started exactly this class.
		ProjectView projects = open(main, ProjectView.class);
		click(projects, 1);
		DocumentView documents = open(projects, DocumentView.class);
		click(documents, 1);
		PositionView positions = open(documents, PositionView.class);
		click(positions, 1);
		// Each back returns one result a level up, innermost screen first, so the chain unwinds in
		// reverse order of opening.
		back(documents, positions);
		back(projects, documents);
		back(main, projects);

		click(main, EItemType.itEmployee);
		EmployeeView employees = open(main, EmployeeView.class);
		click(employees, 0);
		click(employees, 1);
		// The left header icon finishes the screen. back would fail if it were not finishing.
		employees.findViewById(R.id.adapter_header_icon_left_1).performClick();
		back(main, employees);

		click(main, EItemType.itWage);
		WageView wages = open(main, WageView.class);
		// Row 2 of the wage list. The sent booking later shows SERV as its wage title.
		click(wages, 2);
		back(main, wages);

		click(main, EItemType.itTimeRecord);
		TimeRecordView time = open(main, TimeRecordView.class);
		// Begin and end each open their own watch dialog, and setWatch acts on the latest one.
		time.findViewById(R.id.linearlayout_inner_begin).performClick();
		setWatch(7, 30);
		time.findViewById(R.id.linearlayout_inner_end).performClick();
		setWatch(11, 45);
		time.findViewById(R.id.adapter_header_icon_left_1).performClick();
		back(main, time);

		// The right header icon sends. confirm accepts the dialog that follows.
		main.findViewById(R.id.adapter_header_icon_right_2).performClick();
		confirm();
		// Sending completes off the test thread, so waitFor polls the database until the booking
		// is there.
		TestSupport.waitFor(() -> bookings(new Date()).size() == 1);
		back(tasks, main);

		ListItem listed = item(tasks, EItemType.itBooking);
		// The list row shows the begin time as its right title and the end time as its right
		// description.
		assertEquals("07:30", listed.getRightTitle());
		assertEquals("11:45", listed.getRightDescription());
		assertEquals("Rohinstallation EG", listed.getLeftDescription());

		// a sent booking opens read-only
		click(tasks, EItemType.itBooking);
		MainView sent = open(tasks, MainView.class);
		// A sent booking keeps the send icon in the layout but hidden, and its first row is
		// disabled.
		assertEquals(View.INVISIBLE, sent.findViewById(R.id.adapter_header_icon_right_2).getVisibility());
		assertFalse(sent.getListAdapter().isEnabled(0));
		assertEquals("Beispiel, Muster", item(sent, EItemType.itEmployee).getLeftDescription());
		assertEquals("SERV", item(sent, EItemType.itWage).getLeftTitle());
	}

	@Test
	public void sendingWithoutProjectShowsMissingInput() throws Throwable {
		// the back office makes the project mandatory
		storeChanged("Settings", "caption=\"Projekt\" optional=\"true\"", "caption=\"Projekt\" optional=\"false\"");
		TasksView tasks = tasks(null);
		MainView main = newBooking(tasks);
		click(main, EItemType.itTimeRecord);
		TimeRecordView time = open(main, TimeRecordView.class);
		time.findViewById(R.id.adapter_header_icon_left_1).performClick();
		back(main, time);

		main.findViewById(R.id.adapter_header_icon_right_2).performClick();
		// The refusal comes as an alert whose message starts with the general send error and has
		// one line for each missing input.
		String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
		assertTrue(message, message.startsWith(main.getString(R.string.main_view_send_error)));
		assertTrue(message, message.contains("\n" + main.getString(R.string.mainview_no_project_assignment)));
		// The editor stays open, so the user can still add the project.
		assertFalse(main.isFinishing());
	}

	@Test
	public void draftIsCopiedReopenedAndDeletedOnADayWithDocuments() throws Throwable {
		TasksView tasks = tasks("06.05.2024");
		// item returns the first row of the given type, here the day's first document.
		assertEquals("A-5001", ((Document) item(tasks, EItemType.itDocument).getData()).getNumber());
		saveDraftWithWage(tasks, newBooking(tasks), 2);

		// copy it into a second draft with another wage
		longClick(tasks, row(tasks.getListView(), EItemType.itBooking));
		tasks.onContextItemSelected(new RoboMenuItem(R.id.booking_context_new_from_booking));
		// The copy opens a new editor. Wage row 1 instead of row 2 makes the second draft differ
		// from the first.
		saveDraftWithWage(tasks, open(tasks, MainView.class), 1);
		assertEquals(2, bookings(DAY).size());

		// a draft opens editable, with its send button
		click(tasks, row(tasks.getListView(), EItemType.itBooking) + 1);
		MainView reopened = open(tasks, MainView.class);
		assertTrue(reopened.getListAdapter().isEnabled(0));
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.adapter_header_icon_right_2).getVisibility());
		// back would fail unless onBackPressed finished the editor.
		reopened.onBackPressed();
		back(tasks, reopened);

		// deleting the second booking row deletes that booking
		int second = row(tasks.getListView(), EItemType.itBooking) + 1;
		// The id is read before deleting, so the surviving booking can be shown to be the other
		// one.
		long chosen = ((BookingInfo) ((ListItem) tasks.getListView().getItemAtPosition(second)).getData()).getId();
		longClick(tasks, second);
		tasks.onContextItemSelected(new RoboMenuItem(R.id.booking_context_delete));
		confirm();
		// Deletion completes asynchronously. The test waits until a single booking is left for the
		// day.
		TestSupport.waitFor(() -> bookings(DAY).size() == 1);
		assertNotEquals(chosen, bookings(DAY).get(0).getId());
	}

	@Test
	public void assistantWalksConfiguredSteps() throws Throwable {
		TasksView tasks = tasks("06.05.2024");
		click(tasks, EItemType.itDocument);
		List<Class<?>> steps = new ArrayList<Class<?>>();
		while (true) {
			// Each step is read from the intent the overview last started, so the loop follows
			// whatever order the configuration yields until the editor appears.
			Intent intent = shadowOf(tasks).peekNextStartedActivityForResult().intent;
			Class<?> step = Class.forName(intent.getComponent().getClassName());
			steps.add(step);
			if (step == MainView.class) {
				break;
			}
			ListItemView view = (ListItemView) open(tasks, step.asSubclass(Activity.class));
			// Position and wage steps finish on a row click. The other steps need the right header
			// icon, and the employee step needs a row checked first.
			if (view instanceof PositionView || view instanceof WageView) {
				click(view, 1);
			} else {
				if (view instanceof EmployeeView) {
					click(view, 0);
				}
				view.findViewById(R.id.adapter_header_icon_right_2).performClick();
			}
			back(tasks, view);
		}
		// The step order that follows from the sample settings.
		assertEquals(java.util.Arrays.asList(PositionView.class, TimeRecordView.class, EmployeeView.class, WageView.class,
				AdditionalServicesView.class, MaterialUsageView.class, MainView.class), steps);
		MainView main = open(tasks, MainView.class);
		Booking booking = (Booking) main.getIntent().getSerializableExtra("Booking");
		assertEquals("A-5001", booking.getDocument().getNumber());
		assertEquals("Rohinstallation EG", booking.getPosition().getDescription());
		assertEquals(1, booking.getEmployeesCount());
		assertEquals(3, main.getListView().getFooterViewsCount());
	}

	@Test
	public void revisitedAssistantStepsKeepTheNewPick() throws Throwable {
		// Adds a second phase to the project, so the phase step offers a real choice.
		storeChanged("ProjectData", "uniquenumber=\"PH-24001-10\"/>",
				"uniquenumber=\"PH-24001-10\"/><phase number=\"20\" description=\"Elektroinstallation Ausbau\" uniquenumber=\"PH-24001-20\"/>");
		storeDefaultEmployee();
		TasksView tasks = tasks("06.05.2024");
		click(tasks, EItemType.itDocument);
		pick(tasks, PhaseView.class, 0); // phase 10
		press(tasks, PositionView.class, R.id.adapter_header_icon_left_1); // back to the phase step
		pick(tasks, PhaseView.class, 1); // phase 20 instead
		pick(tasks, PositionView.class, 1); // position 100
		press(tasks, TimeRecordView.class, R.id.adapter_header_icon_left_1); // back to the position step
		pick(tasks, PositionView.class, 0); // no position instead
		// The right header icon on the time step moves on to the employee step.
		press(tasks, TimeRecordView.class, R.id.adapter_header_icon_right_2);

		// the configured default employee is checked and counted in the header
		EmployeeView employees = open(tasks, EmployeeView.class);
		String header = ((TextView) employees.findViewById(R.id.adapter_header_title)).getText().toString();
		// The header counts the checked employees. A count of one means only the configured
		// default is checked.
		assertTrue(header, header.endsWith("(1 " + employees.getString(R.string.header_title_employee_chosen) + ")"));
		employees.findViewById(R.id.adapter_header_icon_right_2).performClick();
		back(tasks, employees);
		pick(tasks, WageView.class, 1);
		press(tasks, AdditionalServicesView.class, R.id.adapter_header_icon_right_2);
		press(tasks, MaterialUsageView.class, R.id.adapter_header_icon_right_2);
		Booking booking = (Booking) open(tasks, MainView.class).getIntent().getSerializableExtra("Booking");
		// The later pick wins both times: the second phase, and no position.
		assertEquals("20", booking.getPhase().getNumber());
		assertNull(booking.getPosition());
		assertEquals("Muster, Hans", booking.getEmployees().get(0).getSearchName());
	}

	@Test
	public void defaultEmployeeUncheckedAfterAReloadIsNotReturned() throws Throwable {
		storeDefaultEmployee();
		TasksView tasks = tasks(null);
		// Opened directly as an assistant step, not through the overview's flow.
		EmployeeView employees = Robolectric.buildActivity(EmployeeView.class, new Intent().putExtra("fromAssistant", true)).setup().get();
		employees.employeesDownloaded(null); // an employee sync ends, so the list is loaded again
		new EmployeeSQLHelper(tasks).getEmployeesSync(); // waits for the database executor
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = employees.getListView();
		int hans = 0;
		// Finds the default employee's row by its title.
		while (!"Muster, Hans".equals(((ListItem) list.getItemAtPosition(hans)).getLeftTitle())) {
			hans++;
		}
		assertTrue(((ListItem) list.getItemAtPosition(hans)).getCheckStatus()); // the default stays checked
		// Clicking the checked default unchecks it.
		click(employees, hans);
		employees.findViewById(R.id.adapter_header_icon_right_2).performClick();
		// The result carries no extra keyed by that employee's search name.
		assertFalse(shadowOf(employees).getResultIntent().hasExtra("Muster, Hans"));
	}

	@Test
	public void timeRecordKeepsTheSameDayOfAnotherMonth() throws Throwable {
		GregorianCalendar day = new GregorianCalendar();
		// Calendar.add clamps the day when the previous month is shorter, so dayText is always a
		// valid date.
		day.add(GregorianCalendar.MONTH, -1);
		String dayText = new SimpleDateFormat("dd.MM.yyyy").format(day.getTime());
		MainView main = newBooking(tasks(dayText));
		click(main, EItemType.itTimeRecord);
		TimeRecordView time = open(main, TimeRecordView.class);
		time.findViewById(R.id.adapter_header_icon_left_1).performClick();
		// The left header icon returns the time record without any edit.
		TimeRecord chosen = (TimeRecord) shadowOf(time).getResultIntent().getSerializableExtra("INTENT_KEY_TIMERECORD");
		assertEquals(dayText, new SimpleDateFormat("dd.MM.yyyy").format(chosen.getBeginDate()));
	}

	@Test
	public void assistantWithoutADocumentStartsTheTimeStepToday() throws Throwable {
		TasksView tasks = tasks("06.05.2024");
		// The assistant is started directly on the overview rather than from a document row.
		new BookingAssistant(((MobileRapport) tasks.getApplication()).getConfiguration(), tasks, null).start(tasks);
		TimeRecordView time = open(tasks, TimeRecordView.class);
		// The time step shows today's date, not the day restored in the overview.
		assertEquals(new SimpleDateFormat(time.getString(R.string.dateformat_datename_day_and_month_dede)).format(new Date()),
				((TextView) time.findViewById(R.id.timerecord_date_text_right)).getText().toString());
	}

	@Test
	public void projectsAreSortedByTheChosenMode() throws Throwable {
		// The renamed customer sorts before the others by name.
		storeChanged("ProjectData", "customername=\"Stadtwerke Musterstadt\"", "customername=\"Amt fuer Hochbau\"");
		MainView main = newBooking(tasks(null));
		click(main, EItemType.itProject);
		ProjectView projects = open(main, ProjectView.class);
		assertEquals("Amt fuer Hochbau", ((ListItem) projects.getListView().getItemAtPosition(1)).getLeftTitle());
		projects.findViewById(R.id.adapter_header_icon_right_1).performClick();
		// Choosing sort option 0 stores the mode per item type in the application and reorders the
		// list.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(0, ((MobileRapport) projects.getApplication()).getSortingMode(EItemType.itProject));
		assertEquals("Seeblick Immobilien AG", ((ListItem) projects.getListView().getItemAtPosition(1)).getLeftTitle());
	}

	@Test
	public void manualProjectIsCreatedAndChosen() throws Throwable {
		// With manual input enabled, row 0 of the project list opens a dialog to create a project.
		storeChanged("Settings", "caption=\"Projekt\" optional=\"true\" manual=\"false\"", "caption=\"Projekt\" optional=\"true\" manual=\"true\"");
		MainView main = newBooking(tasks(null));
		click(main, EItemType.itProject);
		ProjectView projects = open(main, ProjectView.class);
		click(projects, 0);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.new_project_entry)).setText("Umbau Garage");
		confirm();
		// The new project arrives asynchronously, so the test waits until the list has five rows.
		TestSupport.waitFor(() -> projects.getListView().getCount() == 5);
		click(projects, 2);
		back(main, projects);
		assertEquals("Umbau Garage", item(main, EItemType.itProject).getLeftTitle());
	}

	@Test
	public void phaseIsPickedAmongSeveral() throws Throwable {
		// Adds phase 15 after phase 20 in the data, so only a sort by number puts it first.
		storeChanged("ProjectData", "uniquenumber=\"PH-24002-20\"/>",
				"uniquenumber=\"PH-24002-20\"/><phase number=\"15\" description=\"Neuinstallation\" uniquenumber=\"PH-24002-15\"/>");
		MainView main = newBooking(tasks(null));
		click(main, EItemType.itProject);
		ProjectView projects = open(main, ProjectView.class);
		click(projects, 2);
		PhaseView phases = open(projects, PhaseView.class);
		phases.findViewById(R.id.adapter_header_icon_right_1).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // by number: 15 before 20
		// A phase title is the number, a dot, a newline and the description.
		assertEquals("15.\nNeuinstallation", ((ListItem) phases.getListView().getItemAtPosition(0)).getLeftTitle());
		click(phases, 0);
		DocumentView documents = open(phases, DocumentView.class);
		click(documents, 0);
		back(phases, documents);
		back(projects, phases);
		back(main, projects);
		assertEquals("15.\nNeuinstallation", item(main, EItemType.itPhase).getLeftTitle());
	}

	@Test
	public void discardedDraftIsNotSaved() throws Throwable {
		TasksView tasks = tasks(null);
		MainView main = newBooking(tasks);
		click(main, EItemType.itWage);
		WageView wages = open(main, WageView.class);
		click(wages, 2);
		back(main, wages);
		// Back on an edited new draft shows a popup offering to save or delete it.
		main.onBackPressed();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_draft).performClick();
		back(tasks, main);
		assertEquals(0, bookings(new Date()).size()); // queued after any save on the helpers' one thread
	}

	@Test
	public void runningBookingSavedAfterAFinishedOneHasNoEnd() throws Throwable {
		// Writes bookings straight through the helper, without any screen.
		BookingSQLHelper helper = new BookingSQLHelper(RuntimeEnvironment.getApplication());
		long now = System.currentTimeMillis();
		Booking finished = new Booking();
		// The finished booking runs from two hours ago (7,200,000 ms) to one hour ago (3,600,000
		// ms).
		finished.setTimeRecord(new TimeRecord(new Date(now - 7200000), new Date(now - 3600000)));
		helper.updateOrInsertBookingSync(finished, new Date(now));
		Booking running = new Booking();
		// The running booking started ten minutes ago (600,000 ms) and has a null end.
		running.setTimeRecord(new TimeRecord(new Date(now - 600000), null));
		helper.updateOrInsertBookingSync(running, new Date(now));
		int withoutEnd = 0;
		for (Booking booking : helper.getBookingsForDateSync(new Date(now))) {
			withoutEnd += booking.getTimeRecord().getEndDate() == null ? 1 : 0;
		}
		assertEquals(1, withoutEnd); // the finished one keeps its end, the running one gets none
	}

	@Test
	public void chosenMonthClampsTheDayAndIsReturned() throws Throwable {
		MainView main = newBooking(tasks("31.01.2026"));
		click(main, EItemType.itTimeRecord);
		TimeRecordView time = open(main, TimeRecordView.class);
		time.findViewById(R.id.linearlayout_inner_date).performClick();
		// The tapped date field is drawn with the highlight colour.
		assertTrue(TestSupport.roundRectColours(time.findViewById(R.id.linearlayout_inner_date)).contains(Color.parseColor("#C6EEFF")));
		WheelView day = (WheelView) time.findViewById(R.id.timerecord_day);
		// The day wheel is zero-based, so item 30 is the 31st.
		assertEquals(30, day.getCurrentItem());
		((WheelView) time.findViewById(R.id.timerecord_month)).setCurrentItem(1); // February 2026: 28 days
		assertEquals(27, day.getCurrentItem()); // day 31 clamped to the 28th
		day.setCurrentItem(28); // one past the month's end: the cyclic wheel is back at day 1
		assertEquals(0, day.getCurrentItem());
		time.findViewById(R.id.adapter_header_icon_left_1).performClick();
		TimeRecord chosen = (TimeRecord) shadowOf(time).getResultIntent().getSerializableExtra("INTENT_KEY_TIMERECORD");
		assertEquals("01.02.2026", new SimpleDateFormat("dd.MM.yyyy").format(chosen.getBeginDate()));
	}

	/** TasksView on the given day (dd.MM.yyyy, restored as after a recreation) or today, after its first sync. */
	private TasksView tasks(String theDay) throws Throwable {
		TasksView tasks;
		// A bundle passed to setup arrives as saved instance state, so TasksView restores
		// currentDate from it.
		if (theDay != null) {
			Bundle state = new Bundle();
			state.putString("currentDate", theDay);
			tasks = Robolectric.buildActivity(TasksView.class).setup(state).get();
		} else {
			tasks = Robolectric.buildActivity(TasksView.class).setup().get();
		}
		MobileRapport app = (MobileRapport) tasks.getApplication();
		WageSQLHelper wages = new WageSQLHelper(tasks);
		// Waits until the sync has finished and wages are stored, since every picker depends on
		// synced data.
		TestSupport.waitFor(() -> !app.getSyncManager().isRunning() && wages.getWageCountSync() > 0);
		return tasks;
	}

	/** Stores a sample dataset with one text changed at the stand-in, as the back office would. */
	private void storeChanged(String theName, String theText, String theChanged) throws Exception {
		// Reads the sample dataset from a path relative to the working directory.
		String data = new String(Files.readAllBytes(Paths.get("stubs/server/data/" + theName + ".xml")), "UTF-8");
		// Fails early when the text is absent, because replace would otherwise change nothing.
		assertTrue(data.contains(theText));
		// Stores the whole changed dataset for the test client, so the app's next sync delivers
		// it.
		mStandIn.server.store(TestSupport.CLIENT, "Avantim", "", theName, data.replace(theText, theChanged));
	}

	/** Configures "Muster, Hans" as the default employee. */
	private void storeDefaultEmployee() throws Exception {
		storeChanged("Settings", "caption=\"Mitarbeiter\" optional=\"false\" manual=\"false\" defaultvalue=\"\"",
				"caption=\"Mitarbeiter\" optional=\"false\" manual=\"false\" defaultvalue=\"Muster, Hans\"");
	}

	private static MainView newBooking(TasksView theTasks) throws Exception {
		click(theTasks, EItemType.itNewBooking);
		return open(theTasks, MainView.class);
	}

	private static void saveDraftWithWage(TasksView theTasks, MainView theMain, int theWageRow) throws Exception {
		click(theMain, EItemType.itWage);
		WageView wages = open(theMain, WageView.class);
		click(wages, theWageRow);
		back(theMain, wages);
		// The count is taken before saving, so waitFor can wait for exactly one more booking.
		int before = bookings(DAY).size();
		theMain.onBackPressed();
		View popover = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popover.findViewById(R.id.save_draft).performClick();
		TestSupport.waitFor(() -> bookings(DAY).size() == before + 1);
		back(theTasks, theMain);
	}

	private static List<Booking> bookings(Date theDay) {
		try {
			return new BookingSQLHelper(RuntimeEnvironment.getApplication()).getBookingsForDateSync(theDay);
		} catch (Throwable e) {
			// Turns any throwable into a failed assertion, so lambdas passed to waitFor can call
			// this without a throws clause.
			throw new AssertionError(e);
		}
	}

	private static ListItem item(ListItemView theActivity, EItemType theType) {
		return (ListItem) theActivity.getListView().getItemAtPosition(row(theActivity.getListView(), theType));
	}

	/**
	 * Positions include header rows, as getItemAtPosition does. Rows that are not ListItems are
	 * skipped.
	 */
	private static int row(ListView theList, EItemType theType) {
		for (int i = 0; i < theList.getCount(); i++) {
			Object item = theList.getItemAtPosition(i);
			if (item instanceof ListItem && ((ListItem) item).getType() == theType) {
				return i;
			}
		}
		// Fails the test when no row of the type exists.
		throw new AssertionError("no row " + theType);
	}

	private static void click(ListItemView theActivity, EItemType theType) {
		click(theActivity, row(theActivity.getListView(), theType));
	}

	private static void click(ListItemView theActivity, int thePosition) {
		ListView list = theActivity.getListView();
		// Builds the row view from the adapter and uses the position as the id, so the activity's
		// item click listener runs as for a tap.
		list.performItemClick(list.getAdapter().getView(thePosition, null, list), thePosition, thePosition);
	}

	/** Opens the assistant's next step, clicks the row and returns its result to the day overview. */
	private static void pick(TasksView theTasks, Class<? extends ListItemView> theStep, int theRow) throws Exception {
		ListItemView step = open(theTasks, theStep);
		click(step, theRow);
		back(theTasks, step);
	}

	/** Opens the assistant's next step, presses the header icon and returns its result to the day overview. */
	private static void press(TasksView theTasks, Class<? extends ListItemView> theStep, int theIcon) throws Exception {
		ListItemView step = open(theTasks, theStep);
		step.findViewById(theIcon).performClick();
		back(theTasks, step);
	}

	private static void longClick(TasksView theTasks, int thePosition) {
		ListView list = theTasks.getListView();
		// Calls the listener with a null row view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, thePosition, thePosition);
	}

	private static <T extends Activity> T open(Activity theParent, Class<T> theClass) throws Exception {
		// peek leaves the intent queued, so back can later take it with
		// getNextStartedActivityForResult.
		Intent intent = shadowOf(theParent).peekNextStartedActivityForResult().intent;
		assertEquals(theClass.getName(), intent.getComponent().getClassName());
		// Built from the parent's intent, so its extras reach the child.
		T child = Robolectric.buildActivity(theClass, intent).setup().get();
		// The pause and the always-true waitFor give work queued during setup time to finish
		// before the test goes on.
		Thread.sleep(100);
		TestSupport.waitFor(() -> true);
		return child;
	}

	private static void back(Activity theParent, Activity theChild) throws Exception {
		// Takes the request off the queue, so the next open sees the following start.
		Intent request = shadowOf(theParent).getNextStartedActivityForResult().intent;
		assertTrue(theChild.isFinishing());
		// Delivers the child's result code and intent to the parent, as a return from the child
		// would.
		shadowOf(theParent).receiveResult(request, shadowOf(theChild).getResultCode(), shadowOf(theChild).getResultIntent());
		TestSupport.waitFor(() -> true);
	}

	private static void setWatch(int theHour, int theMinute) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		AnalogWatch watch = (AnalogWatch) dialog.getWindow().getDecorView().findViewWithTag(AnalogWatch.ANALOGWATCH_TAG);
		// Sets the watch in minute mode before the dialog is confirmed.
		watch.setTime(new GregorianCalendar(2000, 0, 1, theHour, theMinute), EAnalogWatchMode.wmMinutes);
		confirm();
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper, so work posted by the click handlers runs before the test
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
