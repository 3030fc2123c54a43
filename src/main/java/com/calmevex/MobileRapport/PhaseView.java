/*
 * Lets the user pick one phase of a project passed in the intent, then either opens DocumentView
 * or returns the choice to the caller. handleBundle reads a Project, and optionally a preselected
 * Phase, from the extras and registers for project sync callbacks. It loads phases asynchronously
 * unless a project sync is running, in which case projectsDownloaded starts the load.
 * onLoadFinished rebuilds the rows through updateListItems, which checks the received phase or
 * else the first row, then reapplies a saved position. prepareIntent writes the checked phase and
 * any BaseItem extras buffered from a child result into the outgoing intent.
 */
package com.calmevex.MobileRapport;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.calmevex.MobileRapport.database.PhaseSQLHelper;
import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.interfaces.SyncProjectHandler;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.items.PhaseDescriptionComparator;
import com.calmevex.MobileRapport.items.PhaseNumberComparator;
import com.calmevex.MobileRapport.lists.ESelectionType;
import com.calmevex.MobileRapport.lists.TagsItemList;
import com.calmevex.MobileRapport.model.BaseItem;
import com.calmevex.MobileRapport.model.Phase;
import com.calmevex.MobileRapport.model.Project;
import com.calmevex.MobileRapport.synchronization.ESynchronizationType;
import com.calmevex.MobileRapport.synchronization.SyncManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PhaseView extends ListItemView implements DatabaseHandler<Phase>, SyncProjectHandler
{
	/**
	 * Bundle keys for the project and the document sent to DocumentView.
	 */
	private static final String INTENT_KEY_PROJECT = new String("INTENT_KEY_PROJECT");
	private static final String INTENT_KEY_DOCUMENT = new String("INTENT_KEY_DOCUMENT");
	
	/**
	 * BaseItem extras copied from the last successful child result; prepareIntent adds them, null
	 * values included, to every outgoing intent.
	 */
	private HashMap<String, BaseItem> mAdditionalExtras = new HashMap<String, BaseItem>();

	/*
	 * Section: where items are checked, but NOT saved yet!
	 */
	private ListItem mCurrentCheckedItem = null;
	/**
	 * Index of the checked row, -1 when none; saved under "CheckedItem" and reapplied after the
	 * list reloads.
	 */
	private int mCurrentCheckedItemPosition = -1;
	/**
	 * Set from the fromAssistant extra; it picks the header layout and skips the DocumentView
	 * step.
	 */
	private boolean mFromAssistant = false;
	
	private TagsItemList mPhaseItemList = null;
	private List<Phase> mPhaseList = new ArrayList<Phase>();
	private PhaseSQLHelper mPhaseSQLHelper = null;
	
	/*
	 * Section: where items are checked, using a extra.
	 */
	private Phase mReceivedPhase = null;
	/**
	 * Set only when the extras hold a Project; projectsDownloaded and updateListItems read its id
	 * and document count.
	 */
	private Project mReceivedProject = null;
	
	/**
	 * Only list loads are used, so count results are ignored.
	 */
	@Override
	public void onCountFinished(int theCount, Object theObject,	Exception theException)
	{
		// Do nothing here
	}
	@Override
	public void onCreate(
		Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listitemlist);
		
		// The position is restored before handleBundle can start the load, so updateListItems can
		// reapply it.
		if(savedInstanceState != null)
		{
			System.out.println("recover Phase");
			mCurrentCheckedItemPosition = savedInstanceState.getInt("CheckedItem");
		}
		
		// May start the async phase load; its result reaches the adapter created below through
		// onLoadFinished.
		handleBundle();
		
		//create a new Item List and apply it to the adapter.
		mPhaseItemList = new TagsItemList(ESelectionType.tiltRadioButtonType, 0, 0, R.drawable.radiobutton_green, R.drawable.radiobutton_notselected);		
		mAdapter = new ListItemAdapter(this, R.layout.listitem, mPhaseItemList);
		setListAdapter(mAdapter);
		
		// prepare Header
		mFromAssistant = getIntent().getBooleanExtra("fromAssistant", false);
		// The header icons differ by flow; the listeners below go on every slot that exists, so
		// left 1 and right 2 cancel while left 2 and right 1 open the sorting dialog.
		if(!mFromAssistant)
		{
			addHeader(R.drawable.layer_header_background_green, 0, 0, R.string.header_title_phase, R.color.white, 0, mScalingSelectorAssistant.getSortSelector(), mScalingSelectorAssistant.getCancelSelector());
		}
		else
		{
			addHeader(R.drawable.layer_header_background_green, mScalingSelectorAssistant.getBackSelector(), mScalingSelectorAssistant.getSortSelector(), R.string.header_title_phase, R.color.white, 0, 0, 0);
		}
		
		// Edit layout params: Not the best way!
		TextView title = (TextView)findViewById(R.id.adapter_header_title);
		if(title != null)
		{
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
			
			Resources r = getResources();
	        // The margin resource is a string holding a dp number, converted to pixels for the
	        // screen density; for example "16" at density 2.0 gives 32 pixels.
	        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.valueOf(getString(R.string.adapter_header_left_margin)), r.getDisplayMetrics());
			layoutParams.leftMargin = (int) px;
			title.setLayoutParams(layoutParams);
		}
		
		View.OnClickListener sortingOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(
				View v)
			{
				showSortingModeDialog();
			}
		};
		
		FrameLayout firstRightFrameLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_right_1);
		if(firstRightFrameLayout != null)
		{
			firstRightFrameLayout.setOnClickListener(sortingOnClickListener);
		}
		ImageView firstRightIcon = (ImageView)findViewById(R.id.adapter_header_icon_right_1);
		if(firstRightIcon != null)
		{
			firstRightIcon.setOnClickListener(sortingOnClickListener);
		}
		
		FrameLayout secondRightFrameLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_right_2);
		if(secondRightFrameLayout != null)
		{
			secondRightFrameLayout.setOnClickListener(setButtonListener(RESULT_CANCELED));
		}
		ImageView secondRightIcon = (ImageView)findViewById(R.id.adapter_header_icon_right_2);
		if(secondRightIcon != null)
		{
			secondRightIcon.setOnClickListener(setButtonListener(RESULT_CANCELED));
		}
		
		FrameLayout secondLeftFrameLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_left_2);
		if(secondLeftFrameLayout != null)
		{
			secondLeftFrameLayout.setOnClickListener(sortingOnClickListener);
		}
		ImageView secondLeftIcon = (ImageView)findViewById(R.id.adapter_header_icon_left_2);
		if(secondLeftIcon != null)
		{
			secondLeftIcon.setOnClickListener(sortingOnClickListener);
		}
		
		FrameLayout leftFrameLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_left_1);
		if(leftFrameLayout != null)
		{
			leftFrameLayout.setOnClickListener(setButtonListener(RESULT_CANCELED));
		}
		ImageView leftIcon = (ImageView)findViewById(R.id.adapter_header_icon_left_1);
		if(leftIcon != null)
		{
			leftIcon.setOnClickListener(setButtonListener(RESULT_CANCELED));
		}
	}
	
	@Override
	public void onLoadFinished(List<Phase> theList, Object theObject,
			Exception theException)
	{
		removeWaitAnimation();
		
		// On success the loaded list replaces mPhaseList and the rows are rebuilt; on failure the
		// old rows stay and an error dialog is shown.
		if(theException == null)
		{
			mPhaseList = theList;
			updateListItems();
		}
		else
		{
			ModalDialog.showErrorDialog(theException, this);
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putInt("CheckedItem", mCurrentCheckedItemPosition);
	}
	
	
	@Override
	public void projectsDownloaded(Exception theError)
	{
		// Runs when a project sync ends; the error is not checked and the phases are reloaded from
		// the database either way.
		mPhaseSQLHelper.getPhasesForProjectAsync(mReceivedProject.getId(), null ,this);
	}
	
	@Override
	public void projectsSyncStarted()
	{
		showWaitAnimation(null, String.format(getString(R.string.synchronization_info_message), getString(R.string.synchronization_info_phases)));
	}

	@Override
	protected void onActivityResult(
		int theRequestCode,
		int theResultCode,
		Intent theIntent)
	{
		// Only successful child results count: the child's BaseItem extras are buffered, then this
		// screen answers its own caller with RESULT_OK and passes the child's intent on.
		if(theResultCode == RESULT_OK)
		{
			//put all extras into buffer
			if(theIntent != null)
			{
				Bundle bundle = theIntent.getExtras();
				if(bundle != null)
				{
					// Cleared first so extras from an earlier child result do not carry over.
					mAdditionalExtras.clear();
					
					Set<String> keySet = bundle.keySet();
					for(String key : keySet)
					{           
						Object object = bundle.get(key);
						// Null extras are kept as null entries so prepareIntent still writes the
						// key; non-null values of other types are dropped.
						if(object == null)
						{
							mAdditionalExtras.put(key, null);
							continue;
						}
						
						// only base items are kept
						if(object instanceof BaseItem)
						{
							mAdditionalExtras.put(key, (BaseItem)object);
						}
					}
				}
			}
			
			sendResponse(RESULT_OK, theIntent); 
		}
		
		super.onActivityResult(theRequestCode, theResultCode, theIntent);
	}
	
	@Override
	protected void onDestroy()
	{
		SyncManager syncManager = mApplication.getSyncManager();
		// Removes the sync handler that handleBundle added.
		syncManager.removeProjectHandler(this);
		
		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(ListView theListView, View theView, int thePosition, long theId)
	{
		super.onListItemClick(theListView, theView, thePosition, theId);
		
		ListItem item = null;
		
		//get the selected ListItem
		item = (ListItem)getListView().getItemAtPosition(thePosition);
		
		// The modified flags are set only when a row other than the checked one is tapped;
		// mCurrentCheckedItem itself is not changed here.
		if((item != null) && (mCurrentCheckedItem != null))
		{
			if((mCurrentCheckedItem != item) && (thePosition >= 0))
			{
				//set modified
				mModified = true;
				mMainModified = true;
			}
		}
		
		mCurrentCheckedItemPosition = thePosition; 
		
		Phase phase = (Phase)item.getData();
		
		//set intent
		if((mApplication.getConfiguration().getDocument() != null) && (phase != null) && ((mReceivedProject == null) || ((mReceivedProject.getDocumentCount() != 0))) && !mFromAssistant)
		{
			Intent documentIntent = new Intent(this, DocumentView.class);
			
			//create a bundle
			Bundle bundle = new Bundle();
			
			//put the serializable and all others intent extras
			bundle.putSerializable(INTENT_KEY_PROJECT, mReceivedProject);
			
			bundle.putSerializable(INTENT_KEY_DOCUMENT, mApplication.getApplicationData().getDocument());
						
			documentIntent.putExtras(bundle);
			// Incoming extras are copied after the bundle, so for a key present in both the
			// incoming value wins.
			documentIntent.putExtras(getIntent());
			
			prepareIntent(documentIntent);
			startActivityForResult(documentIntent, Integer.parseInt(getString(R.string.request_code_document_view_to_position_view)));
			openTransition();
		}
		else
		{
			Intent intent = new Intent();
			prepareIntent(intent);
			intent.putExtras(getIntent());
			// prepareIntent runs before the incoming extras are copied, so for a shared key the
			// incoming value replaces the prepared one.
			sendResponse(RESULT_OK, intent);
		}
	}
	
	@Override
	protected void onRestart()
	{
		// Sets the slide-right transition when this screen returns to the foreground, on devices
		// that allow custom animations.
		if(mApplication.isDeviceCustomAnimationCompatible())
		{
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
		
		super.onRestart();
	}
	
	@Override
	protected void prepareIntent(
		Intent theIntent)
	{
		// Check all checked items
		for(ListItem item : mAdapter.getTagsItems())
		{
			// Each checked row writes to the same key, so with several checked rows the last one
			// in list order wins; a checked row without data writes a null String.
			if((item.getCheckStatus() != null) && (item.getCheckStatus() == true))
			{
				if(item.getData() == null)
				{
					theIntent.putExtra(getString(R.string.extradata_phaseitem), (String)null);
				}
				else
				{
					Phase phase = (Phase)item.getData();
					theIntent.putExtra(getString(R.string.extradata_phaseitem), phase);
				}
			}
		}
		
		//put all additional extras
		for(String key : mAdditionalExtras.keySet())
		{           
			// Buffered extras are added after the phase, so an entry under the phase key replaces
			// it.
			BaseItem object = mAdditionalExtras.get(key);
			theIntent.putExtra(key, object);
		}
	}
	
	/**
	 * Scans every extra: a Project registers this screen with the SyncManager and starts or defers
	 * the load, and a Phase is stored as the preselection.
	 */
	private void handleBundle()
	{
		//recover bundle
		Bundle getIntentExtras = getIntent().getExtras();
		if (getIntentExtras != null)
		{
			Set<String> keySet = getIntentExtras.keySet();
	
			for(String key : keySet)
			{           
				Serializable serializable = getIntent().getSerializableExtra(key);
				if (serializable != null && serializable instanceof Project)
				{
					mReceivedProject = (Project)getIntent().getSerializableExtra(key);
					
					if(mReceivedProject != null)
					{
						boolean isSyncing = false;
						
						SyncManager syncManager = mApplication.getSyncManager();
						syncManager.addProjectHandler(this);
						
						// While a project sync is running, the wait animation is shown and the
						// load waits for projectsDownloaded.
						if(syncManager.getSyncStatus() == ESynchronizationType.stProject)
						{
							showWaitAnimation(null, String.format(getString(R.string.synchronization_info_message), getString(R.string.synchronization_info_phases)));
							isSyncing = true;
						}
						
						// The helper is created even when the load is deferred, because
						// projectsDownloaded uses it later.
						mPhaseSQLHelper = new PhaseSQLHelper(this);
						if(!isSyncing)
						{
							mPhaseSQLHelper.getPhasesForProjectAsync(mReceivedProject.getId(), null, this);
						}
					}
				}
				if (serializable != null && serializable instanceof Phase)
				{
					mReceivedPhase = (Phase)serializable;
				}
			}
		}
	}
	
	private void showSortingModeDialog()
	{
		// Lists the sorting_mode_phase entries; the tapped index is stored as the phase sorting
		// mode and applied at once.
		String[] modes = getResources().getStringArray(R.array.sorting_mode_phase);

		// prepare the dialog builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.common_sort_by));
		builder.setItems(modes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				// set sorting mode
				mApplication.setSortingMode(EItemType.itPhase, item);
				// sort
				sortPhases(mApplication.getSortingMode(EItemType.itPhase));
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/** Sort the phases.
	 * If theSortingMode is not a acceptable option,
	 * no sorting is done. */
	private void sortPhases(int theSortingMode)
	{
		// Every row is a phase and all of them are sorted. Mode 0 sorts by number, mode 1 by
		// description, and any other value leaves the list unchanged. For example, [C, A, B] by
		// number gives [A, B, C].
		TagsItemList items = mAdapter.getTagsItems();
		
		// nothing to sort
		if(items.isEmpty())
		{
			return;
		}
		
		// Works on a copy so the sort does not change the adapter's list while it is rebuilt.
		ArrayList<ListItem> dynamicItems = new ArrayList<ListItem>();
		for(int i = 0; i < items.size(); i++)
		{
			dynamicItems.add(items.get(i));
		}
		
		switch(theSortingMode)
		{
			case 0:
				Collections.sort(dynamicItems, new PhaseNumberComparator());
				break;
			case 1:
				Collections.sort(dynamicItems, new PhaseDescriptionComparator());
				break;
			default: // nothing
				return;
		}
		
		// remove old items
		items.removeAll(dynamicItems);
		items.addAll(dynamicItems);
		
		// Setting the adapter again makes the ListView redraw in the new order.
		getListView().setAdapter(mAdapter);
	}

	/** 
	 * Update all phases in the list
	 */
	private void updateListItems()
	{	
		//clear the item list
		mPhaseItemList.clear();
		
		boolean checked = false;
		// Each phase becomes an unchecked row with the phase text and the phase as data; the
		// project's document count is shown as the child count only when it is positive and a
		// document is configured.
		for (Phase phase : mPhaseList)
		{			
			ListItem phaseItem = new ListItem(EItemType.itPhase);
			phaseItem.setLeftTitle(Phase.createPhaseText(phase));
			phaseItem.setCheckStatus(false);

			int documentCount = mReceivedProject.getDocumentCount();
			if((documentCount > 0) && (mApplication.getConfiguration().getDocument() != null))
			{
				phaseItem.setChildrenItemCount(String.valueOf(documentCount));
			}
			phaseItem.setChildrenStatus(new String());
			phaseItem.setData(phase);
			

			//add the item to the list
			mPhaseItemList.add(phaseItem);
			
			// Rows match the received phase by number; each match is checked and becomes
			// mCurrentCheckedItem, so the last match in load order wins.
			if((mReceivedPhase != null) && (phase != null) && (phase.getNumber().equals(mReceivedPhase.getNumber())))
			{
				phaseItem.setCheckStatus(true);
				checked = true;
				mCurrentCheckedItem = phaseItem;
			}
		}
		
		// keep the row order the user chose, so stored positions refer to the same rows
		sortPhases(mApplication.getSortingMode(EItemType.itPhase));

		// With no match, the first row after sorting is checked.
		if(!checked && mAdapter.getCount() > 0)
		{
			mAdapter.getItem(0).setCheckStatus(true);
			//set checked item
			mCurrentCheckedItem = mAdapter.getItem(0);
		}
		
		if(mAdapter != null)
		{
			// A saved position in range overrides both choices: the previous row is unchecked and
			// the row at that index is checked. For example, position 2 with 5 rows checks the
			// third row, while position 7 with 5 rows is ignored.
			if((mCurrentCheckedItemPosition != -1) && (mPhaseItemList.size() > mCurrentCheckedItemPosition))
			{
				mCurrentCheckedItem.setCheckStatus(false);
				
				mAdapter.getItem(mCurrentCheckedItemPosition).setCheckStatus(true);
				//set checked item
				mCurrentCheckedItem = mAdapter.getItem(mCurrentCheckedItemPosition);
			}
			
			//notify the adapter
			mAdapter.notifyDataSetChanged();
		}
	}
}
