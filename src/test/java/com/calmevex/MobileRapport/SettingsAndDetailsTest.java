/*
 * Checks the screens reached from TasksView and PreferencesView on an activated app. These are the
 * document popover and DocumentDetailsView with their address, navigation, map and phone intents
 * and errors, a client ID change in the settings, the support and backup mails, and the info,
 * open-source and help screens. tasksWithDocument inserts a project and one document dated today,
 * opens TasksView and waits for its synchronisation; rowOfDocument finds that document's row by
 * its number, A-9. Intents the activities start are read back from Robolectric's shadows and,
 * where a screen follows, used to build it.
 */
package com.calmevex.MobileRapport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.calmevex.MobileRapport.database.BaseSQLHelper;
import com.calmevex.MobileRapport.database.DocumentSQLHelper;
import com.calmevex.MobileRapport.database.ProjectSQLHelper;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.Project;
import com.calmevex.MobileRapport.preferences.InfoView;
import com.calmevex.MobileRapport.preferences.MobileRapportPreferences;
import com.calmevex.MobileRapport.preferences.PreferencesView;


/** Document details and popover, settings, info and help screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndDetailsTest {

	@Rule
	public final TestSupport.ActivatedServer mStandIn = new TestSupport.ActivatedServer();
	/**
	 * The application under test, cast so that its sync manager and file helpers are reachable.
	 */
	private final MobileRapport mApp = (MobileRapport) RuntimeEnvironment.getApplication();

	/** TasksView after its synchronisation, with a document of today (street may be empty) under a project. */
	private TasksView tasksWithDocument(String theStreet) throws Throwable {
		Project project = new Project();
		project.setNumber("P-1");
		project.setStreet("Bahnhofplatz 3");
		project.setPostCode("8000");
		project.setCity("Musterstadt");
		// The document is constructed with the row ID returned when the project is inserted, which
		// links it to project P-1 for the project map later.
		Document document = new Document(new ProjectSQLHelper(mApp).updateOrInsertProjectSync(project));
		document.setNumber("A-9");
		document.setDocumentType("27");
		document.setStreet(theStreet);
		document.setPostCode("8810");
		document.setCity("Horgen");
		document.setShippingDate(new Date());
		new DocumentSQLHelper(mApp).updateOrInsertDocumentSync(document);
		final TasksView tasks = Robolectric.buildActivity(TasksView.class).setup().get();
		// Both conditions are awaited: the sync may still rebuild the list, and the row must exist
		// before a test presses it. A result of -1 (not found) keeps waiting.
		TestSupport.waitFor(() -> !mApp.getSyncManager().isRunning() && rowOfDocument(tasks.getListView()) > 0);
		return tasks;
	}

	/** Long-presses the inserted document's row (the database may hold other tests' documents). */
	private static void longPressDocument(ListView theList) {
		int row = rowOfDocument(theList);
		// The listener is called directly with a null view and the row as both position and ID;
		// this opens the popover the tests then read.
		theList.getOnItemLongClickListener().onItemLongClick(theList, null, row, row);
	}

	private static int rowOfDocument(ListView theList) {
		for (int i = 0; i < theList.getCount(); i++) {
			// Rows may hold null items or ListItems without Document data; only a Document
			// numbered A-9 matches, and -1 is returned when none does.
			Object data = theList.getItemAtPosition(i) == null ? null : ((ListItem) theList.getItemAtPosition(i)).getData();
			if (data instanceof Document && "A-9".equals(((Document) data).getNumber())) {
				return i;
			}
		}
		return -1;
	}

	private static String dataOfNext(android.app.Activity theActivity) {
		// Returns the data URI of the next started activity; each call consumes one, so the calls
		// follow the clicks in order.
		return shadowOf(theActivity).getNextStartedActivity().getData().toString();
	}

	private static String latestMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void documentPopoverAndDetailsShowAddressAndStartIntents() throws Throwable {
		TasksView tasks = tasksWithDocument("Seestrasse 12");
		longPressDocument(tasks.getListView());
		// The popover address puts the street on the first line and post code and city on the
		// second.
		assertEquals("Seestrasse 12\n8810 Horgen", ((TextView) tasks.findViewById(R.id.address_textview)).getText().toString());
		tasks.findViewById(R.id.navigation_layout_default).performClick();
		// The navigation and map URIs join street, post code and city with +, keeping the space
		// inside the street as it is; the phone intent for this document is tel:0.
		assertEquals("google.navigation:q=Seestrasse 12+8810+Horgen", dataOfNext(tasks));
		tasks.findViewById(R.id.map_layout_default).performClick();
		assertEquals("geo:0,0?q=Seestrasse 12+8810+Horgen", dataOfNext(tasks));
		tasks.findViewById(R.id.phone_layout_default).performClick();
		assertEquals("tel:0", dataOfNext(tasks));

		tasks.findViewById(R.id.information_layout).performClick();
		// The details screen is started for a result, so its intent is taken from the for-result
		// queue and used to build DocumentDetailsView.
		Intent intent = shadowOf(tasks).getNextStartedActivityForResult().intent;
		DocumentDetailsView details = Robolectric.buildActivity(DocumentDetailsView.class, intent).setup().get();
		assertTrue(((TextView) details.findViewById(R.id.documentdetails_second_description)).getText().toString().endsWith("Seestrasse 12\n8810 Horgen"));
		assertTrue(TestSupport.roundRectColours(details.findViewById(R.id.documentdetails_relativelayout)).contains(Color.parseColor("#FFF2B5")));
		details.findViewById(R.id.navigation_layout).performClick();
		assertEquals("google.navigation:q=Seestrasse 12+8810+Horgen", dataOfNext(details));
		details.findViewById(R.id.project_map_layout).performClick();
		// The project map uses the project's own address, not the document's.
		assertEquals("geo:0,0?q=Bahnhofplatz 3+8000+Musterstadt", dataOfNext(details));
	}

	@Test
	public void navigationWithoutStreetOrAppShowsErrors() throws Throwable {
		// An empty street makes navigation from the popover fail with the no-address message.
		TasksView tasks = tasksWithDocument("");
		longPressDocument(tasks.getListView());
		tasks.findViewById(R.id.navigation_layout_default).performClick();
		assertEquals(tasks.getString(R.string.navigation_error_no_address), latestMessage());

		tasks.findViewById(R.id.information_layout).performClick();
		Intent intent = shadowOf(tasks).getNextStartedActivityForResult().intent;
		DocumentDetailsView details = Robolectric.buildActivity(DocumentDetailsView.class, intent).setup().get();
		// checkActivities makes Robolectric refuse intents that no installed activity handles, so
		// navigation and maps now fail with their app-missing errors.
		shadowOf(mApp).checkActivities(true);
		details.findViewById(R.id.project_navigation_layout).performClick();
		assertEquals(details.getString(R.string.navigation_error), latestMessage());
		details.findViewById(R.id.project_map_layout).performClick();
		assertEquals(details.getString(R.string.google_maps_error), latestMessage());
	}

	@Test
	public void changedClientIdIsStoredAndAuthenticatedAgain() throws Throwable {
		TasksView tasks = tasksWithDocument("Seestrasse 12");
		// The header's right icon opens a popup window whose settings entry starts PreferencesView
		// for a result.
		tasks.findViewById(R.id.adapter_frame_header_icon_right_2).performClick();
		shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.settings_halfround).performClick();
		Intent intent = shadowOf(tasks).getNextStartedActivityForResult().intent;
		PreferencesView preferences = Robolectric.buildActivity(PreferencesView.class, intent).setup().get();
		AutoCompleteTextView clientId = (AutoCompleteTextView) preferences.findViewById(R.id.preferences_onlineconnectivity_userid_edittext);
		// The client ID field is ready once its adapter is set, which happens after setup returns.
		TestSupport.waitFor(() -> clientId.getAdapter() != null);
		clientId.setText("4712");
		// The latest dialog is remembered so that the wait below ends only on a new one; 4712 is
		// still unknown to the server, which gives the unknown-user error.
		Dialog before = ShadowDialog.getLatestDialog();
		preferences.findViewById(R.id.adapter_frame_header_icon_left_1).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		assertEquals(preferences.getString(R.string.startup_user_error), latestMessage());

		// Once the server knows 4712 through an Authentification dataset, saving again stores the
		// ID, sets the status to Authenticated and finishes the screen.
		mStandIn.server.store("4712", "Authentification", "", "UploadDate", "2024-05-01");
		preferences.findViewById(R.id.adapter_frame_header_icon_left_1).performClick();
		TestSupport.waitFor(() -> preferences.isFinishing());
		assertEquals("4712", MobileRapportPreferences.getClientId(TestSupport.preferences()));
		assertEquals("Authenticated", MobileRapportPreferences.getApplicationStatus(TestSupport.preferences()));
		// Returning RESULT_CANCELED to TasksView after the ID change makes it start
		// StartUpActivity.
		shadowOf(tasks).receiveResult(intent, android.app.Activity.RESULT_CANCELED, null);
		assertEquals(StartUpActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void supportMailAndBackupMailWithTheDatabaseFile() throws Throwable {
		// the device's layout, <data>/data/<package>/databases, around the open database
		File database = new File(((SQLiteDatabase) ReflectionHelpers.getStaticField(BaseSQLHelper.class, "mDatabase")).getPath());
		File data = new File(mApp.getDataDir().getParentFile(), "android-data");
		new File(data, "data").mkdirs();
		// The link makes <data>/data/<package> point at the directory two levels above the
		// database file, so paths built from Environment's data directory reach the real file.
		Files.createSymbolicLink(new File(data, "data/" + mApp.getPackageName()).toPath(), database.getParentFile().getParentFile().toPath());
		// Environment's static data directory is replaced by reflection so the app resolves it to
		// the linked tree.
		ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);

		PreferencesView preferences = Robolectric.buildActivity(PreferencesView.class).setup().get();
		preferences.findViewById(R.id.preferences_developer_relativlayout).performClick();
		// The developer entry starts a chooser, and the mail intent is its EXTRA_INTENT; the
		// support mail has a recipient and no attachment.
		Intent support = shadowOf(preferences).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@company.example", support.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertNull(support.getParcelableExtra(Intent.EXTRA_STREAM));

		preferences.findViewById(R.id.preferences_backup_linearlayout).performClick();
		Intent mail = shadowOf(preferences).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The backup mail's text begins with the user ID line, and its attachment is a file named
		// MobileRapport_Backup_… of exactly the database's length.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Benutzerkennung: 4711"));
		File backup = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(backup.getName().startsWith("MobileRapport_Backup_"));
		assertEquals(database.length(), backup.length());
	}

	@Test
	public void eachInfoEntryOpensItsText() throws Throwable {
		PreferencesView preferences = Robolectric.buildActivity(PreferencesView.class).setup().get();
		// The first two texts belong to the info dialog's first two items; the last three belong
		// to the open-source list's rows, in order.
		int[] texts = { R.string.data_restriction, R.string.software_licence, R.string.apache, R.string.caldroid, R.string.ksoap };
		Intent intent = null;
		// The third item is opened only for its intent, which builds the OpenSourceView below; its
		// text is not compared.
		for (int i = 0; i < 3; i++) {
			preferences.findViewById(R.id.adapter_frame_header_icon_right_2).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			intent = shadowOf(preferences).getNextStartedActivityForResult().intent;
			if (i < 2) {
				assertEquals(preferences.getString(texts[i]), infoText(intent));
			}
		}
		OpenSourceView openSource = Robolectric.buildActivity(OpenSourceView.class, intent).setup().get();
		ListView list = openSource.getListView();
		for (int i = 0; i < 3; i++) {
			// Row i of the open-source list must open texts[i + 2].
			list.performItemClick(list.getChildAt(i), i, i);
			assertEquals(openSource.getString(texts[i + 2]), infoText(shadowOf(openSource).getNextStartedActivityForResult().intent));
		}

		preferences.findViewById(R.id.connection_type_description_linearlayout).performClick();
		// The help screen is built from the intent that the connection-type entry started, and it
		// must show the information title and a screenshot.
		UserDescriptionView help = Robolectric.buildActivity(UserDescriptionView.class, shadowOf(preferences).getNextStartedActivity()).setup().get();
		assertEquals(help.getString(R.string.information), ((TextView) help.findViewById(R.id.adapter_header_title)).getText().toString());
		assertNotNull(((ImageView) help.findViewById(R.id.userdescription_screenshot)).getDrawable()); // the default page's screenshot
	}

	private static String infoText(Intent theIntent) {
		// Builds InfoView from the given intent and returns the text it displays.
		InfoView info = Robolectric.buildActivity(InfoView.class, theIntent).setup().get();
		return ((TextView) info.findViewById(R.id.info_text)).getText().toString();
	}
}
