package com.calmevex.MobileRapport;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.calmevex.MobileRapport.adapter.ListItemAdapter;
import com.calmevex.MobileRapport.database.PositionSQLHelper;
import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.interfaces.SyncProjectHandler;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.lists.ESelectionType;
import com.calmevex.MobileRapport.lists.TagsItemList;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.Position;
import com.calmevex.MobileRapport.synchronization.ESynchronizationType;
import com.calmevex.MobileRapport.synchronization.SyncManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sd.sdutils.Constants;

/**
 * Structure positions view class for selecting a specific position of a
 * document. This is done by this class which will list all available positions
 * for the opened document and will let the user choose one.
 * 
 */
public class PositionView extends ListItemView implements
		DatabaseHandler<Position>, SyncProjectHandler
{
	/** Key for defining the document on which this position belongs to. */
	private static final String INTENT_KEY_DOCUMENT = new String("INTENT_KEY_DOCUMENT");
	/** Key for defining the corresponding position object. */
	private static final String INTENT_KEY_POSITION = new String("INTENT_KEY_POSITION");
	
	/** Object displaying the currently checked element. */
	private ListItem mCurrentCheckedItem = null;

	/** Check status of currently checked item during first save the state to the bundle and with recreating/restoring this view later on. */
	private int mCurrentCheckedItemPosition = -1;

	/** Flag for expanding or cancelling expanding the item list view. */
	private boolean mListItemViewsAreExpanded = false;
		
	/** Instance of the positions list. */
	private TagsItemList mPositionItemList = null;
	
	/**  Received structure positions list. */
	private List<Position> mPositions = new ArrayList<Position>();
	
	/** Helper for database access. */
	private PositionSQLHelper mPositionSQLHelper = null;
	
	/** Document belonging to the received structure positions. */
	private Document mReceivedDocument = null;
	
	/** Position for which the structure positions will be displayed and selected (will be marked as checked). */
	private Position mReceivedPosition = null;
	
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The data is read from the intent before the list and adapter are created; the positions
	    // themselves arrive later through onLoadFinished.
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.listitemlist);
	    
	    // Get data out of intent and initialize the position item list
	    handleBundle();
	    
	    // Restore the content from a previous stored state
        if (savedInstanceState != null)
        {
        	// onSaveInstanceState always writes this key. It holds -1 when no item was clicked.
        	mCurrentCheckedItemPosition = savedInstanceState.getInt("CheckedItem");
        }
	    
		// Radio-button selection: updateListItems keeps exactly one item checked.
		mPositionItemList = new TagsItemList(ESelectionType.tiltRadioButtonType, 0, 0,	R.drawable.radiobutton_green, R.drawable.radiobutton_notselected);
		
		// Assign data from database within OnLoadFinished
		mAdapter = new ListItemAdapter(this, R.layout.listitem, mPositionItemList);
		setListAdapter(mAdapter);
		
		boolean fromAssistant = getIntent().getBooleanExtra("fromAssistant", false);
		// Opened directly: no back button, and cancel appears on the right. Opened from the
		// assistant: a back button on the left and no right button.
		if(!fromAssistant)
		{
			// Setup the header with design buttons and header name and description
	    	   addHeader(
	        		R.drawable.layer_header_background_green,
	       			0, 
	        		mScalingSelectorAssistant.getResizeSelector(),
		            R.string.header_title_position,
	        		R.color.white,
	        		0,
	        		0,
		            mScalingSelectorAssistant.getCancelSelector());   
		}
		else
		{
			// Setup the header with design buttons and header name and description
	    	addHeader(
	    		R.drawable.layer_header_background_green,
	    		mScalingSelectorAssistant.getBackSelector(),
	    		mScalingSelectorAssistant.getResizeSelector(),
	    		R.string.header_title_position, 
	    		R.color.white,
	    		0,
	    		0,
	    		0);   
		}
		
	    // Needs the header views that addHeader created above.
	    customizeLayoutAndAddListeners();
	}

	/**
	 * @see com.calmevex.MobileRapport.interfaces.DatabaseHandler#onCountFinished(int, java.lang.Object, java.lang.Exception)
	 */
	@Override
	public void onCountFinished(int theCount, Object theCaller, Exception theException) {
		// Count not necessary here
	}

	/**
	 * @see com.calmevex.MobileRapport.interfaces.DatabaseHandler#onLoadFinished(java.util.List, java.lang.Object, java.lang.Exception)
	 */
	@Override
	public void onLoadFinished(List<Position> theElements, Object theCaller, Exception theException) 
	{
		// Remove wait animation
		removeWaitAnimation();

		// If there was an exception, display it and don't handler the incoming
		// list...
		if (theException == null)
		{
			// Now this list is up-to-date as well as and within the database
			mPositions = theElements;	
			// The list is only rebuilt on success. After an error, the previously shown items
			// remain.
			updateListItems();
		}
		else
		{
			// Show error dialog
			ModalDialog.showErrorDialog(theException, this);
		}
	}
	
	/**
	 * @see com.calmevex.MobileRapport.ListItemView#onRestoreInstanceState(android.os.Bundle)
	 */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);
    }
	
	/**
	 * @see com.calmevex.MobileRapport.ListItemView#onSaveInstanceState(android.os.Bundle)
	 */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
    	super.onSaveInstanceState(savedInstanceState);
    	
    	// Store the content
        savedInstanceState.putInt("CheckedItem", mCurrentCheckedItemPosition);
    }
    
    /**
     * @see com.calmevex.MobileRapport.interfaces.SyncProjectHandler#projectsDownloaded(java.lang.Exception)
     */
    @Override
    public void projectsDownloaded(Exception theException)
    {
    	// Update list of structure positions for this document
    	mPositionSQLHelper.getPositionsFromDocumentIdAsync(mReceivedDocument.getId(), null, this);    	
    }
    
    /**
     * @see com.calmevex.MobileRapport.interfaces.SyncProjectHandler#projectsSyncStarted()
     */
    @Override
    public void projectsSyncStarted()
    {
		// Start wait animation
		String message = String.format(getString(R.string.synchronization_info_message), getString(R.string.synchronization_info_positions));
		showWaitAnimation(null, message);
    }
    
    /**
	 * @see com.calmevex.MobileRapport.BaseView#onDestroy()
	 */
    @Override
	protected void onDestroy()
	{
		// Remove project handler from sync manager
		MobileRapport application = (MobileRapport) getApplication();		
		SyncManager syncManager = application.getSyncManager();
		// Unregisters so that the sync manager does not call back into a destroyed view.
		syncManager.removeProjectHandler(this);
		
		super.onDestroy();
	}
	
	/**
	 * Store the position of the clicked list item and send the selection as result to the parent view.
	 * @see com.calmevex.MobileRapport.ListItemView#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);

		// Check and uncheck items
		ListItem checkedItem = (ListItem) getListView().getItemAtPosition(position);
		if (checkedItem != null && mCurrentCheckedItem != null)
		{
			// Only switching to a different item counts as a modification; clicking the checked
			// item again does not.
			if (mCurrentCheckedItem != checkedItem && position >= 0)
			{
				mModified = true;
				mMainModified = true;				
			}
		}
		
		// Store current position
		mCurrentCheckedItemPosition = position;
		
		// Send intent to parent view with the selected position
		Intent data = new Intent();
		// The original extras are passed back along with the selected position.
		data.putExtras(getIntent());
		prepareIntent(data);
		sendResponse(Activity.RESULT_OK, data);
	}

	/**
	 * @see com.calmevex.MobileRapport.ListItemView#prepareIntent(android.content.Intent)
	 */
    @Override
	protected void prepareIntent(Intent theIntent)
	{
	    // Prepare intent with data from this view to return to parent view
    	for (ListItem item : mAdapter.getTagsItems())
		{
			// A null check status counts as unchecked. If several items were checked, the last one
			// overwrites the extra.
			if (item.getCheckStatus() != null && item.getCheckStatus())
			{
				// Handle intent for no assignment
				if (item.getData() == null)
				{
					// A null extra under the key means no assignment. The cast selects the String
					// overload of putExtra.
					theIntent.putExtra(getString(R.string.extradata_positionitem), (String)null);
				}
				else
				{
					Position selectedPosition = (Position)item.getData();
					theIntent.putExtra(getString(R.string.extradata_positionitem), selectedPosition);
				}
			}
		}
	}
    
    /**
     * Do the customization of this view including the corresponding listener
     * for the special layout stuff.
     */
    private void customizeLayoutAndAddListeners()
    {
    	// Initialize the listener for the expand button
    	View.OnClickListener expandClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View theView)
			{		
				mListItemViewsAreExpanded = !mListItemViewsAreExpanded;
				
				int height;
				int additionalDescriptionLines;
				
				// Customize the list items according to the expanstion state
				Resources resources = getResources();
				if (mListItemViewsAreExpanded)
				{
					// getDimension returns pixels as a float, and intValue truncates, so 72.75
					// becomes 72.
					Float value = Float.valueOf(resources.getDimension(R.dimen.adapter_general_expanded_height));
					height = value.intValue();
					additionalDescriptionLines = 5;
				}
				else
				{
					Float value = Float.valueOf(resources.getDimension(R.dimen.adapter_general_height));
					height = value.intValue();
					additionalDescriptionLines = 2;
				}
				
				// Change height and description lines of the items
				for (int i = 1; i < mAdapter.getTagsItems().size(); i++)
				{
					// Index 0 is the no-assignment item, which keeps its size, so the loop starts
					// at 1.
					ListItem item = mAdapter.getTagsItems().get(i);
					item.setMinHeight(height);
					item.setAdditionalDescriptionLinesCount(additionalDescriptionLines);
				}
				
				// Also adjust the height of the existing item views
				ListView listView = getListView();
				for (int i = 1; i < listView.getCount(); i++)
				{
					// getChildAt only covers rows currently laid out and returns null beyond them,
					// hence the null check.
					View view = listView.getChildAt(i);
					if (view != null)
					{
						view.setMinimumHeight(height);
					}
				}
								
				// Update size of displayed list items
				getListView().invalidateViews();
				// The heights changed, so the rows are measured and laid out again, not just
				// redrawn.
				getListView().forceLayout();
				getListView().requestLayout();
			}
		};
    	
    	// Define buttons
    	FrameLayout frameLayout2 = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_2);
    	if (frameLayout2 != null)
    	{
    		// Set onClick listener to this layout container
    		frameLayout2.setOnClickListener(expandClickListener);
    	}    		
    	
    	ImageView expand = (ImageView) findViewById(R.id.adapter_header_icon_left_2);
    	if (expand != null)
    	{
    		expand.setOnClickListener(expandClickListener);
    	}
    	
    	FrameLayout frameLayout3 = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_right_2);
    	if (frameLayout3 != null)
    	{
    		// Set onClick listener to this layout container
    		frameLayout3.setOnClickListener(setButtonListener(0));
    	}    	
    	
    	ImageView cancel = (ImageView) findViewById(R.id.adapter_header_icon_right_2);
    	if (cancel != null)
    	{
    		cancel.setOnClickListener(setButtonListener(0));
    	}
    	
    	FrameLayout frameLayout4 = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_1);
    	if (frameLayout4 != null)
    	{
    		// Set onClick listener to this layout container
    		frameLayout4.setOnClickListener(setButtonListener(0));
    	}    		

    	ImageView credit = (ImageView) findViewById(R.id.adapter_header_icon_left_1);
    	if (credit != null)
    	{
    		credit.setOnClickListener(setButtonListener(0));
    	}   	
    }
    
    /**
	 * Handle bundle from parent view (containing all needed informations).
	 */
    private void handleBundle()
    {
    	Bundle bundle = getIntent().getExtras();
    	if (bundle != null)
    	{
	        // Restore selected document object out of the bundle
			Serializable o = getIntent().getSerializableExtra(INTENT_KEY_DOCUMENT);
			if (o != null && o instanceof Document)
			{
				mReceivedDocument = (Document) o;
				
				if (mReceivedDocument != null)
				{
					// Fill list with available structure positions for this document if there was no synchronization
					// and update the list of positions if there is a running synchronization
					MobileRapport application = (MobileRapport) getApplication();
					SyncManager syncManager = application.getSyncManager();
					// Registering before checking the status keeps this view from missing the end
					// of a sync that is already running.
					syncManager.addProjectHandler(this);
					boolean synchronizationStarted = false;
					// While a project sync runs, only the wait animation is shown; the load is
					// left to projectsDownloaded.
					if (syncManager.getSyncStatus() == ESynchronizationType.stProject)
					{
						String message = String.format(getString(R.string.synchronization_info_message), getString(R.string.synchronization_info_positions));
						showWaitAnimation(null, message);
						
						synchronizationStarted = true;
					}	
					mPositionSQLHelper = new PositionSQLHelper(this);
					if (!synchronizationStarted)
					{						
						// Without a running sync, the positions are loaded right away and
						// delivered to onLoadFinished.
						mPositionSQLHelper.getPositionsFromDocumentIdAsync(mReceivedDocument.getId(), null, this);
					}
				}
			}			
			
			// Restore selected corresponding position
			o = getIntent().getSerializableExtra(INTENT_KEY_POSITION);
			if (o != null && o instanceof Position)
			{
				mReceivedPosition = (Position) o;
			}
    	}
    }
        
    /**
     * Update the list of all displayed structure positions (The given ones and
     * the ones from the database which are all included in the synchronization).
     */
    private void updateListItems()
    {
    	// The list is rebuilt from scratch on every load.
    	mPositionItemList.clear();
		
		// Create first item for no assignment...
		ListItem item = new ListItem(EItemType.itPosition);
		// Index 0 is always the no-assignment entry. Its null data is what prepareIntent sends as
		// a null extra.
		item.setLeftTitle(getString(R.string.common_no_assignment));
		item.setCheckStatus(false);
		item.setChildrenStatus(new String());
		item.setData(null);
		// Add item to the list
		mPositionItemList.add(item);
		
		// Flag if the current position is already checked or not
		boolean isChecked = false;
	    
	    // Add each available structure position to the list
		for (Position position : mPositions)
		{
			// Create new list item
			item = new ListItem(EItemType.itPosition);
			// For example, ident "4711", search name "Wall" and description "Paint" give "4711
			// Wall\nPaint". Missing parts become Constants.STRING_EMPTY, and the separators are
			// always added.
			item.setAdditionalDescription(
					(position.getIdentNumber() != null ? position.getIdentNumber() : Constants.STRING_EMPTY)
					+ " " 
					+ (position.getSearchName() != null ? position.getSearchName() : Constants.STRING_EMPTY)
					+ "\n" 
					+ (position.getDescription() != null ? position.getDescription() : Constants.STRING_EMPTY));
			item.setCheckStatus(false);
			item.setChildrenStatus(new String());
			item.setData(position);
			
			// Check if the current position is received, no assignment will not be checked
			if (mReceivedPosition != null)
			{
				// The received position is matched by unique number, not by object identity.
				if (position != null && position.getUniqueNumber().equals(mReceivedPosition.getUniqueNumber()))
				{
					item.setCheckStatus(true);
					isChecked = true;
					// Unchecks no-assignment so that only the matching position is checked.
					mAdapter.getItem(0).setCheckStatus(false);
					mCurrentCheckedItem = item;
				}
			}
			
			// Add item to the list
			mPositionItemList.add(item);
		}
			
		// if there is no received position yet => check the no assignment!
		if (!isChecked)
		{
			// With no received position or no match, no assignment is checked by default.
			mAdapter.getItem(0).setCheckStatus(true);
			mCurrentCheckedItem = mAdapter.getItem(0);
		}
			
		if (mAdapter != null)
		{
			// A click index restored from the saved state overrides the received position. It is
			// ignored if the list is now too short to contain it.
			if (mCurrentCheckedItemPosition != -1 && mPositionItemList.size() > mCurrentCheckedItemPosition)
			{
				// Correct list stat when reloading this view and select correct position if it was selected before
				mCurrentCheckedItem.setCheckStatus(false);
				mAdapter.getItem(mCurrentCheckedItemPosition).setCheckStatus(true);
				mCurrentCheckedItem = mAdapter.getItem(mCurrentCheckedItemPosition);
			}
			
			mAdapter.notifyDataSetChanged();
		}
    }    
}
