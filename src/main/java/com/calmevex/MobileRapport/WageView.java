package com.calmevex.MobileRapport;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevex.MobileRapport.adapter.ListItemAdapter;
import com.calmevex.MobileRapport.database.WageSQLHelper;
import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.interfaces.SyncWageHandler;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.lists.ESelectionType;
import com.calmevex.MobileRapport.lists.UniqueWageTagsItemList;
import com.calmevex.MobileRapport.model.Wage;
import com.calmevex.MobileRapport.synchronization.ESynchronizationType;
import com.calmevex.MobileRapport.synchronization.SyncManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**************************************************************************************************
 * Zeigt die hinterlegten Lohnarten zur Auswahl an
 **************************************************************************************************/
public class WageView extends ListItemView implements DatabaseHandler<Wage>, SyncWageHandler {

	/**
	 * Item that was checked when the list was last rebuilt. onListItemClick compares the clicked
	 * item against it by reference to detect a change of selection.
	 */
	private ListItem mCurrentCheckedItem = null;
	/**
	 * Adapter position restored from the saved state, where -1 means none. When set,
	 * updateListItems checks the item at this position after each rebuild.
	 */
	private int mCurrentCheckedItemPosition = -1;
	private UniqueWageTagsItemList mWageItemList = null;
	/**
	 * Wage passed in through the intent and may stay null. Rows are matched to it by name only.
	 */
	private Wage mReceivedWage = null;
	/**
	 * These are shown above the separator, and entries with an empty name are skipped.
	 */
	private List<Wage> mSubWages = new ArrayList<Wage>();
	/**
	 * This is replaced by each successful database load.
	 */
	private List<Wage> mWages = new ArrayList<Wage>();
	private WageSQLHelper mWageSQLHelper = null;

	/**
	 * Counts are not used by this view.
	 */
	@Override
	public void onCountFinished(int theCount, Object theIdentifier, Exception theError) {
	}

	/**********************************************************************************************
	 * On create
	 **********************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Mutter machen
		super.onCreate(savedInstanceState);

		// Benötigte Inhalte tragen
		setContentView(R.layout.listitemlist);

		// The position is read here so it is already set when the load started by handleBundle is
		// applied in updateListItems.
		if (savedInstanceState != null) {
			mCurrentCheckedItemPosition = savedInstanceState.getInt("CheckedItem");
		}

		// DB
		mWageSQLHelper = new WageSQLHelper(this);

		// Welche Daten kommen von aussen
		final Bundle tempBundle = getIntent().getExtras();

		// Spezielle Liste mit Lohnarten
		mWageItemList = new UniqueWageTagsItemList(ESelectionType.tiltRadioButtonType, 0, 0, R.drawable.radiobutton_red, R.drawable.radiobutton_notselected);

		// Adapter mit der Liste verbinden
		mAdapter = new ListItemAdapter(this, R.layout.listitem, mWageItemList);

		// Adapter sezten
		setListAdapter(mAdapter);

		// Gesendete Daten verarbeiten
		handleBundle(tempBundle);

		// Kamm die Activity aus dem Assistenten
		final boolean tempFromAssistant = getIntent().getBooleanExtra("fromAssistant", false);

		// Referenzen und Komponenten
		final FrameLayout tempLeftFrame = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_1);
		final ImageView tempLeftIconView = (ImageView) findViewById(R.id.adapter_header_icon_left_1);

		final FrameLayout tempRightFrame = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_right_2);
		final ImageView tempRightIconView = (ImageView) findViewById(R.id.adapter_header_icon_right_2);

		// Button-Logik
		if (!tempFromAssistant) { // Activity wurde direkt aufgrufen
			// Mit Hilfe die Kopfzeile präpariern
			addHeader(R.drawable.layer_header_background_red, 0, 0, R.string.header_title_wage, R.color.white, 0, 0, mScalingSelectorAssistant.getCancelSelector());

			// Rechten Button belegen
			if (tempRightFrame != null) {
				// The frame and the icon get the same listener, so a tap on either one has the
				// same effect.
				tempRightFrame.setOnClickListener(setButtonListener(0));
			}

			// Und den Icon
			if (tempRightIconView != null) {
				tempRightIconView.setOnClickListener(setButtonListener(0));
			}

		} else { // Activity wurde aus dem Assisenten aufgerufen
			// Mit Hilfe die Kopfzeile präpariern
			addHeader(R.drawable.layer_header_background_red, mScalingSelectorAssistant.getBackSelector(), 0, R.string.header_title_wage, R.color.white, 0, 0, 0);

			// Linken Button belegen
			if (tempLeftFrame != null) {
				// This matches the right button above, but the left one is used when the view is
				// opened from the assistant.
				tempLeftFrame.setOnClickListener(setButtonListener(0));
			}

			// Und den Icon
			if (tempLeftIconView != null) {
				tempLeftIconView.setOnClickListener(setButtonListener(0));
			}
		}

		// Ist zwar hässlich aber so erreiche ich das es dann doch gescheit aussieht
		final TextView tempTitle = (TextView) findViewById(R.id.adapter_header_title);

		// The title view may be missing from the layout, so its margin is only adjusted when it is
		// present.
		if (tempTitle != null) {

			final LinearLayout.LayoutParams tempLayout = (LinearLayout.LayoutParams) tempTitle.getLayoutParams();

			final Resources tempRes = getResources();

			// The string resource holds a number in dp, so "10" on a screen with density 2.0 gives
			// 20 px. A non-numeric value throws NumberFormatException.
			final float tempMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.valueOf(getString(R.string.adapter_header_left_margin)), tempRes.getDisplayMetrics());

			// The cast drops the fraction, so 20.7 px becomes 20.
			tempLayout.leftMargin = (int) tempMargin;

			// The params are set again so the changed margin takes effect in the next layout pass.
			tempTitle.setLayoutParams(tempLayout);
		}
	}

	/**********************************************************************************************
	 * Load finished
	 **********************************************************************************************/
	@Override
	public void onLoadFinished(List<Wage> theList, Object theIdentifier, Exception theError) {

		// Animation entfernen
		removeWaitAnimation();

		// On error the previous list stays and nothing is rebuilt.
		if (theError == null) {

			mWages = theList;

			updateListItems();

		} else {

			// Fehler
			ModalDialog.showErrorDialog(theError, this);
		}
	}

	/**********************************************************************************************
	 * On restore instance state
	 **********************************************************************************************/
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Nothing is restored here, because the checked position is already read in onCreate.
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**********************************************************************************************
	 * On save instance state
	 **********************************************************************************************/
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// This is read back in onCreate under the same key.
		savedInstanceState.putInt("CheckedItem", mCurrentCheckedItemPosition);
	}

	/**********************************************************************************************
	 * Wages downloaded
	 **********************************************************************************************/
	@Override
	public void wagesDownloaded(Exception theError) {

		// The list is reloaded even when theError is set, so it shows whatever the database holds.
		// The result arrives in onLoadFinished.
		mWageSQLHelper.getWagesAsync(null, this);
	}

	/**********************************************************************************************
	 * Wages Sync Started
	 **********************************************************************************************/
	@Override
	public void wagesSyncStarted() {

		// Animation starten
		showWaitAnimation(null, String.format(getString(R.string.synchronization_info_message), getString(R.string.synchronization_info_wages)));
	}

	/**********************************************************************************************
	 * Destroy and remove synchronization handler
	 **********************************************************************************************/
	@Override
	protected void onDestroy() {
		// Anwendungseigene Daten
		final MobileRapport tempApplication = (MobileRapport) this.getApplication();

		// Synchronisationsverwaltung
		final SyncManager tempManager = tempApplication.getSyncManager();

		// Aktueller Handler nicht mehr verfügbar
		tempManager.removeWageHandler(this);

		// Removed here because handleBundle registered this activity as a wage handler.
		super.onDestroy();
	}

	/**********************************************************************************************
	 * ListItem Clicked
	 **********************************************************************************************/
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Geklickter Eintrag
		final ListItem tempItem = (ListItem) getListView().getItemAtPosition(position);

		// Wenn die Selection vorm Klicken nicht leer war und es
		// sich um ein anderes Objekt handelt, wurde sich um eine Editierung gehandelt
		if ((tempItem != null) && (mCurrentCheckedItem != null) && (mCurrentCheckedItem != tempItem)) {
			// Only a click on a different item marks the data as modified. Clicking the already
			// checked item, or clicking before any load has set mCurrentCheckedItem, does not.
			mModified = true;
			mMainModified = true;
		}

		// sich direkt tracken und zurückgehen

		sendResponse(Activity.RESULT_OK, null);
	}

	/**********************************************************************************************
	 * Intent vorbereiten
	 **********************************************************************************************/
	@Override
	protected void prepareIntent(Intent theIntent) {

		// Schleife für alle Elemente welche nicht null sind
		for (ListItem tempListItem : mAdapter.getTagsItems()) {

			// Ausgewählte Items
			if ((tempListItem != null) && (tempListItem.getCheckStatus() == true)) {

				// The blank row carries no data, so an empty Wage is sent in its place. All
				// checked rows use the same extra key, so the last one wins.
				if (tempListItem.getData() == null) {

					// Leere Lohnart übergeben
					final Wage tempWage = new Wage();

					theIntent.putExtra(getString(R.string.extradata_wageitem), tempWage);

				} else {

					// Lohnarten-Obkekt
					final Wage tempWage = (Wage) tempListItem.getData();

					// Extra hinzufügen
					theIntent.putExtra(getString(R.string.extradata_wageitem), tempWage);
				}

			}
		}
	}

	/**********************************************************************************************
	 * Blank Wage hinzufügen
	 **********************************************************************************************/
	private ListItem addBlankWage() {

		// Lohnarteneintrag
		final ListItem tempWageListItem = new ListItem(EItemType.itWage);

		// Einstellungen
		tempWageListItem.setLeftTitle(getString(R.string.common_no_assignment_with_backets));
		tempWageListItem.setCheckStatus(false);
		tempWageListItem.setChildrenStatus(new String());
		// Null data is what prepareIntent uses to recognise the blank row.
		tempWageListItem.setData(null);

		return tempWageListItem;
	}

	/**********************************************************************************************
	 * Bundle verarbeiten
	 **********************************************************************************************/
	private void handleBundle(final Bundle theBundle) {

		// Wenn vorhanden
		if (theBundle != null) {

			// Alle Keys
			final Set<String> tempDataKeys = theBundle.keySet();

			// over all
			for (String tempKey : tempDataKeys) {

				// Meine Unter-Lohnarten
				if (getIntent().getSerializableExtra(tempKey) instanceof ArrayList<?>) {
					// Any ArrayList extra is taken as the sub-wage list. The cast is unchecked, so
					// its elements are only treated as Wage when updateListItems iterates them.
					mSubWages = (ArrayList<Wage>) getIntent().getSerializableExtra(tempKey);
				}

				// A key whose value is null also passes, leaving mReceivedWage null. Each passing
				// key registers the handler and may start another load.
				if (getIntent().getSerializableExtra(tempKey) instanceof Wage || getIntent().getSerializableExtra(tempKey) == null) {
					mReceivedWage = (Wage) getIntent().getSerializableExtra(tempKey);

					// Anwendungseigene Daten
					final MobileRapport tempApplication = (MobileRapport) this.getApplication();

					// Synchronisationsverwaltung
					final SyncManager tempManager = tempApplication.getSyncManager();

					// Aktueller Handler, damit immer bescheid gesagt wird
					tempManager.addWageHandler(this);

					// Status
					final ESynchronizationType tempStatus = tempManager.getSyncStatus();

					// While a wage synchronization runs, no load is started here. wagesDownloaded
					// starts it once the download is done.
					boolean tempWait = false;

					// Zuladen
					if (tempStatus == ESynchronizationType.stWage) {

						// Animation
						showWaitAnimation(null, String.format(getString(R.string.synchronization_info_message), getString(R.string.synchronization_info_wages)));

						tempWait = true;
					}

					// Wenn das nichts passiert ist
					if (!tempWait) {

						// Lohnarten aus verknüpfter DB laden
						mWageSQLHelper.getWagesAsync(null, this);

					}
				}
			}
		}
	}

	/**********************************************************************************************
	 * ListItems aktualisieren
	 **********************************************************************************************/
	private void updateListItems() {

		// clear
		mWageItemList.clear();

		// Ersten leeren Eintrag hinzufügen
		mWageItemList.add(addBlankWage());

		// Merker für spätere Abfragen, ob ein Eintrag ausgewählt wurde
		boolean tempItemDone = false;

		// Zählt wieviele Untier-Lohnarten es gibt
		int tempSubWagesCount = 0;

		// Combination zu meinen Unter-Lohnarten
		for (Wage tempWage : mSubWages) {

			// erstmal uninteressante Daten
			if (tempWage.getName().length() == 0) {
				// Skipped rows do not count towards the separator.
				continue;
			}

			// Matching to mReceivedWage is by name only, and every sub-wage with that name is
			// checked. Item 0 of the adapter is the blank row added above.
			final ListItem tempWageListItem = new ListItem(EItemType.itWage);

			// Einstellungen
			tempWageListItem.setLeftTitle(tempWage.getName());
			// Only sub-wages show a left description.
			tempWageListItem.setLeftDescription(tempWage.getFromPosition());

			tempWageListItem.setCheckStatus(false);
			tempWageListItem.setData(tempWage);
			tempWageListItem.setChildrenStatus(new String());

			mWageItemList.add(tempWageListItem);

			tempSubWagesCount++;

			// Wenn ich beim Start irgendein Assignment mitbrachte, wie ist dort der Check-Status?
			// Wenn ein ausgewählter Eintrag in meiner Liste ist
			if ((mReceivedWage != null) && (tempWage != null) && (tempWage.getName().equals(mReceivedWage.getName()))) {

				// Eintrag auswählen
				tempWageListItem.setCheckStatus(true);

				// genutzt
				tempItemDone = true;

				// Ersten Eintrag (kein Eintrag) deaktivieren
				mAdapter.getItem(0).setCheckStatus(false);

				// Aktueller Eintrag
				mCurrentCheckedItem = tempWageListItem;
			}

		}

		// Trennlinie hinzufügen
		if (tempSubWagesCount > 0) {

			// The separator is added only when at least one named sub-wage was added.
			final ListItem tempSeperatorItem = new ListItem(EItemType.itSeperatorWage);

			// nicht auswahlbar
			tempSeperatorItem.setCheckStatus(false);

			mWageItemList.add(tempSeperatorItem);
		}

		// Alle Daten aus der Datenbank
		// Alle Lohnarten durchgehen
		for (Wage tempWage : mWages) {

			final ListItem tempWageListItem = new ListItem(EItemType.itWage);

			// Einstellungen
			tempWageListItem.setLeftTitle(tempWage.getName());
			tempWageListItem.setCheckStatus(false);
			tempWageListItem.setData(tempWage);
			tempWageListItem.setChildrenStatus(new String());

			// Wenn ich beim Start irgendein Assignment mitbrachte, wie ist dort der Check-Status?
			// Wenn ein ausgewählter Eintrag in meiner Liste ist
			if ((mReceivedWage != null) && (tempWage != null) && (tempWage.getName().equals(mReceivedWage.getName()))) {

				// A database row is checked only if no earlier row matched, so at most one
				// database row is selected.
				if (!tempItemDone) {

					// Eintrag auswählen
					tempWageListItem.setCheckStatus(true);

					// genutzt
					tempItemDone = true;

					// Ersten Eintrag (kein Eintrag) deaktivieren
					mAdapter.getItem(0).setCheckStatus(false);

					// Aktueller Eintrag
					mCurrentCheckedItem = tempWageListItem;
				}
			}

			// In meine Liste aufnehmen.
			mWageItemList.add(tempWageListItem);
		}

		// Sprich: Ich habe den Ausgangseintrag nicht gefunden
		if (!tempItemDone) {

			// reInstantiate with data
			if (mReceivedWage != null) {

				// A received wage found in neither list is appended at the end and checked, so the
				// incoming selection stays visible.
				final ListItem tempWageListItem = new ListItem(EItemType.itWage);

				// Daten der empfangenen Lohnart
				tempWageListItem.setLeftTitle(mReceivedWage.getName());
				tempWageListItem.setCheckStatus(true);
				tempWageListItem.setData(mReceivedWage);
				tempWageListItem.setChildrenStatus(new String());

				// Hinzufügen
				mWageItemList.add(tempWageListItem);

				final ListItem tempItem = mAdapter.getTagsItems().get(mAdapter.getTagsItems().size() - 1);
				tempItem.setCheckStatus(true);

				// Aktueller Eintrag
				mCurrentCheckedItem = tempItem;

			} else {

				// Also kein Empfangseintrag

				mAdapter.getItem(0).setCheckStatus(true);

				// Aktueller Eintrag
				mCurrentCheckedItem = mAdapter.getItem(0);
			}
		}

		// Adapter aktualisieren
		if (mAdapter != null) {

			// Wenn nötig, das gleiche Spiel nochmal mit dem getrackten Daten
			if ((mCurrentCheckedItemPosition != -1) && (mWages.size() >= mCurrentCheckedItemPosition)) {

				// Den bisher gewählten Eintrag abwählen
				mCurrentCheckedItem.setCheckStatus(false);

				// Gemerkten Eintrag auswählen
				mAdapter.getItem(mCurrentCheckedItemPosition).setCheckStatus(true);

				// Aktueller Eintrag
				mCurrentCheckedItem = mAdapter.getItem(mCurrentCheckedItemPosition);

			}

			// aktualisieren
			mAdapter.notifyDataSetChanged();

		}
	}
}
