/*
 * Robolectric tests for booking materials: adding and removing materials with quantities,
 * searching the material list, creating and deleting one-time materials, and barcode scans in
 * MaterialManagementView and MainView. setUp imports settings and material data from the XML
 * stubs, inserts a second material sharing an imported EAN, and registers a scanner activity so
 * scan intents resolve. The tests drive the views through list clicks and the quantity dialog,
 * then hand each child activity's result back to its caller with receiveResult. After clicks,
 * dialog buttons and scans, the main looper is idled, and settle() first waits for queued database
 * work.
 */
package com.calmevex.MobileRapport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.helpers.DefaultHandler;

import com.calmevex.MobileRapport.database.MaterialSQLHelper;
import com.calmevex.MobileRapport.database.SettingSQLHelper;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.model.Material;
import com.calmevex.MobileRapport.tools.MaterialXMLHandler;
import com.calmevex.MobileRapport.tools.SettingXMLHandler;
import com.calmevex.MobileRapport.tools.XMLImporter;


/** Jobs 21-23: material usage, material management, barcode scans (scanner answered as zxing's app). */
@RunWith(RobolectricTestRunner.class)
public class MaterialTest {

	/**
	 * Used where a scan must resolve to exactly one material, so MainView sets it directly and
	 * shows the found toast.
	 */
	private static final String EAN_ONCE = "7612345000022";
	/**
	 * Shared by an imported material and the twin inserted in setUp, so a scan of it yields two
	 * candidates and a selection list.
	 */
	private static final String EAN_TWICE = "7612345000015";
	private MobileRapport mApp;
	@Rule
	public final TestSupport.ActivatedServer mStandIn = new TestSupport.ActivatedServer();

	@Before
	public void setUp() throws Throwable {
		mApp = (MobileRapport) RuntimeEnvironment.getApplication();
		// Settings go in first, because the configuration is read back from the database right
		// after.
		load("Settings.xml", new SettingXMLHandler(mApp));
		load("MaterialData.xml", new MaterialXMLHandler(mApp));
		mApp.setConfiguration(new SettingSQLHelper(mApp).getConfigurationSync());
		// A second row with the same EAN but its own number, M-1004; the twin tests expect it as
		// row 1 of the selection.
		Material twin = new Material();
		twin.setNumber("M-1004");
		twin.setEAN(EAN_TWICE);
		twin.setDescription("Installationsrohr M20 schwarz");
		new MaterialSQLHelper(mApp).insertMaterialSync(twin);
		// The scanner app, as zxing's IntentIntegrator looks for it.
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "CaptureActivity");
		ShadowPackageManager packages = shadowOf(mApp.getPackageManager());
		// The package manager must know the activity before an intent filter can be attached to
		// it.
		packages.addActivityIfNotPresent(scanner);
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		// IntentIntegrator asks for activities in the default category, so without this category
		// the filter would not match.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(scanner, filter);
	}

	@Test
	public void materialsAreAddedWithQuantitiesAndOneRemoved() {
		MainView main = Robolectric.buildActivity(MainView.class, new Intent().putExtra("isFree", true)).setup().get();
		// Searched by type rather than fixed index, so the layout of MainView's rows can change.
		int row = row(main, EItemType.itMaterial);
		click(main, row);
		// Opening the material row starts MaterialUsageView for a result; its intent seeds the
		// usage activity built next.
		IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		MaterialUsageView usage = Robolectric.buildActivity(MaterialUsageView.class, open.intent).setup().get();
		// Row 0 of the usage list opens management; picking row 1 twice adds up, 3 + 1 giving the
		// 4.0 checked below, while row 2 becomes a second entry.
		pick(usage, 1, "3");
		pick(usage, 2, "2");
		pick(usage, 1, "1");
		// Three rows: the add row at 0 plus the two distinct materials.
		assertEquals(3, usage.getListAdapter().getCount());
		assertEquals("4.0", item(usage, 1).getCenterTitle());

		// Clicking a booked row reopens the quantity dialog; 5 replaces the 4.0 rather than adding
		// to it, as the booked quantity of 5.0 later shows.
		click(usage, 1);
		quantity("5");
		// The long click selects row 2 for the context menu, so the delete that follows removes
		// the second material.
		usage.getListView().getOnItemLongClickListener().onItemLongClick(usage.getListView(), null, 2, 0);
		usage.onContextItemSelected(new RoboMenuItem(R.id.general_context_delete));
		// The left header icon finishes with the booked list, which is passed back to MainView's
		// pending request.
		usage.findViewById(R.id.adapter_header_icon_left_1).performClick();
		shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(usage).getResultIntent());

		assertEquals("Installationsrohr M20 grau", item(main, row).getLeftDescription());
		click(main, row);
		// Reopening the row hands the booked list back in the extra, showing what MainView kept:
		// one material at 5.0.
		List<?> booked = (List<?>) shadowOf(main).getNextStartedActivityForResult().intent.getSerializableExtra("INTENT_KEY_MATERIALUSAGE");
		assertEquals(1, booked.size());
		assertEquals(5.0, ((Material) booked.get(0)).getQuantity(), 0);
	}

	@Test
	public void quantitiesTakeADecimalPoint() {
		MainView main = Robolectric.buildActivity(MainView.class, new Intent().putExtra("isFree", true)).setup().get();
		click(main, row(main, EItemType.itMaterial));
		MaterialUsageView usage = Robolectric.buildActivity(MaterialUsageView.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		// The quantity field accepts a fractional value both when a material is first picked and
		// when its row is edited.
		pick(usage, 1, "2.5");
		assertEquals("2.5", item(usage, 1).getCenterTitle());
		click(usage, 1);
		quantity("1.5");
		assertEquals("1.5", item(usage, 1).getCenterTitle());
	}

	@Test
	public void searchNarrowsTheListAndOneTimeMaterialIsCreatedAndDeleted() throws Exception {
		MaterialManagementView management = management();
		((EditText) management.findViewById(R.id.searchbar_search_edit)).setText("dose");
		// Idling only the main looper would miss the filter's background work, so every looper is
		// drained.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle(); // the filter's thread, then what it posted
		}
		// The "dose" search leaves two rows: row 0, which opens the create dialog, and one
		// matching material.
		assertEquals(2, management.getListAdapter().getCount());
		assertEquals("M-1002", item(management, 1).getLeftTitle());

		click(management, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// With description and unit still empty, the positive button must leave the dialog open.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.materialmanagementdialog_description_edittext)).setText("Kleinmaterial");
		((EditText) dialog.findViewById(R.id.materialmanagementdialog_unit_edittext)).setText("Stk");
		// quantity() presses the positive button again, now with the fields filled, which saves
		// and returns the material.
		quantity("2");
		Material created = returned(management);
		assertTrue(created.isOneTimeMaterial());
		assertEquals(2.0, created.getQuantity(), 0);
		// Four materials existed before, so the new one-time material has been stored.
		assertEquals(5, new MaterialSQLHelper(mApp).getMaterialSync(null).size());

		// A fresh activity reloads the list from the database; the new material is expected in the
		// last row.
		management = management();
		int row = management.getListAdapter().getCount() - 1;
		assertEquals("Kleinmaterial", item(management, row).getLeftDescription());
		management.getListView().getOnItemLongClickListener().onItemLongClick(management.getListView(), null, row, 0);
		management.onContextItemSelected(new RoboMenuItem(R.id.general_context_delete));
		// Deleting from the context menu removes it from the database, back to four.
		assertEquals(4, new MaterialSQLHelper(mApp).getMaterialSync(null).size());
	}

	@Test
	public void scanInMaterialManagementPicksAmongTwinsOrOffersAOneTimeMaterial() throws Exception {
		MaterialManagementView management = management();
		// The right header icon starts the scan that scan() answers.
		management.findViewById(R.id.adapter_header_icon_right_1).performClick();
		scan(management, EAN_TWICE);
		IntentForResult select = shadowOf(management).getNextStartedActivityForResult();
		// A twin EAN makes management start BarCodeSelectionView under request code 321 instead of
		// opening the quantity dialog.
		assertEquals(321, select.requestCode);
		BarCodeSelectionView selection = Robolectric.buildActivity(BarCodeSelectionView.class, select.intent).setup().get();
		assertEquals(2, selection.getListAdapter().getCount());
		click(selection, 1);
		shadowOf(management).receiveResult(select.intent, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
		// Once the selection comes back, management asks for the quantity and returns the chosen
		// twin with it.
		quantity("3");
		Material picked = returned(management);
		assertEquals("M-1004", picked.getNumber());
		assertEquals(3.0, picked.getQuantity(), 0);

		management = management();
		management.findViewById(R.id.adapter_header_icon_right_1).performClick();
		// An EAN matching no material opens the create dialog with the EAN already filled in.
		scan(management, "4000000000006");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("4000000000006", ((EditText) dialog.findViewById(R.id.materialmanagementdialog_ean_edittext)).getText().toString());
		((EditText) dialog.findViewById(R.id.materialmanagementdialog_description_edittext)).setText("Dübel");
		quantity("1");
		// The id returned to the caller matches the row stored under that EAN, so the new material
		// was saved before returning.
		assertEquals(returned(management).getId(), new MaterialSQLHelper(mApp).getMaterialSync("4000000000006").get(0).getId());
	}

	@Test
	public void scanIntoBookingSetsMaterialOpensSelectionOrSaysNothingFound() {
		MainView main = Robolectric.buildActivity(MainView.class, new Intent().putExtra("isFree", true)).setup().get();
		// The barcode row starts a scan; the EAN_ONCE lookup runs on the database executor, which
		// settle() waits for before the quantity dialog shows.
		click(main, row(main, EItemType.itBarcode));
		scan(main, EAN_ONCE);
		settle();
		quantity("2");
		assertEquals(main.getString(R.string.main_view_material_found) + "Unterputzdose 1-fach", ShadowToast.getTextOfLatestToast());
		assertEquals("Unterputzdose 1-fach", item(main, row(main, EItemType.itMaterial)).getLeftDescription());

		// scan() asserts that the next started activity is again a SCAN request, so one is still
		// pending here without another click.
		scan(main, EAN_TWICE);
		settle();
		IntentForResult select = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BarCodeSelectionView.class.getName(), select.intent.getComponent().getClassName());
		// The two twin materials travel to the selection view in the "List" extra.
		assertEquals(2, ((List<?>) select.intent.getSerializableExtra("List")).size());

		click(main, row(main, EItemType.itBarcode));
		scan(main, "4000000000006");
		settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A failed lookup in MainView shows a message dialog rather than the create dialog used in
		// management.
		assertEquals(main.getString(R.string.main_view_nothing_found), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	/** Answers the scan the activity started, as the scanner app would. */
	private static void scan(Activity theActivity, String theCode) {
		// Consumes the pending request, so each call answers exactly one started scan.
		IntentForResult scan = shadowOf(theActivity).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		assertEquals(0xc0de, scan.requestCode);
		// The extras carry the code and format as the scanner app returns them, for the activity
		// to read back as a scan result.
		shadowOf(theActivity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", theCode).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Material returned(MaterialManagementView theView) {
		// The result extra's key comes from a string resource, so the same resource is read here.
		return (Material) shadowOf(theView).getResultIntent().getSerializableExtra(theView.getString(R.string.extradata_materialusage));
	}

	private MaterialManagementView management() {
		// Started without an intent; settle() waits until the material list has loaded.
		MaterialManagementView management = Robolectric.buildActivity(MaterialManagementView.class).setup().get();
		settle();
		return management;
	}

	/** Opens MaterialManagementView from the usage list, picks a row with a quantity and returns. */
	private void pick(MaterialUsageView theUsage, int theRow, String theQuantity) {
		// Row 0 of the usage list is the entry that opens material management.
		click(theUsage, 0);
		IntentForResult open = shadowOf(theUsage).getNextStartedActivityForResult();
		MaterialManagementView management = Robolectric.buildActivity(MaterialManagementView.class, open.intent).setup().get();
		settle();
		click(management, theRow);
		quantity(theQuantity);
		shadowOf(theUsage).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(management).getResultIntent());
	}

	private static void quantity(String theQuantity) {
		// The quantity dialog is the most recently shown one, so callers must open it just before.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.materialmanagementdialog_quantity_edittext)).setText(theQuantity);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int row(ListItemView theView, EItemType theType) {
		// There is no upper bound: the type must occur, otherwise the loop runs past the adapter's
		// rows.
		for (int i = 0; ; i++) {
			if (item(theView, i).getType() == theType) {
				return i;
			}
		}
	}

	private static ListItem item(ListItemView theView, int theRow) {
		return (ListItem) theView.getListAdapter().getItem(theRow);
	}

	private static void click(ListItemView theView, int theRow) {
		ListView list = theView.getListView();
		// performItemClick needs a row view, so the adapter builds one without a recycled view.
		list.performItemClick(list.getAdapter().getView(theRow, null, list), theRow, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the database executor, then runs what it posted to the main thread. */
	private void settle() {
		// A synchronous query whose result is discarded; it is issued so that the database work is
		// done, and only then is the main looper idled.
		new MaterialSQLHelper(mApp).getMaterialSync(null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void load(String theFile, DefaultHandler theHandler) throws Exception {
		// Paths are relative to the working directory of the test run.
		new XMLImporter(new FileInputStream("stubs/server/data/" + theFile), theHandler).importXML();
	}
}
