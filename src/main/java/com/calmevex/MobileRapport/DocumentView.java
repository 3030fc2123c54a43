/*
 * Lets the user pick one document, or a "no assignment" entry, from a radio-button list and return
 * it to the calling activity. handleBundle reads the caller's extras. If a Project is present, it
 * registers for sync callbacks and loads that project's documents through DocumentSQLHelper;
 * otherwise it loads all documents. onLoadFinished stores the result, and updateListItems rebuilds
 * the list, preselects an entry and applies the stored sorting mode. A click either opens
 * PositionView for documents that have positions or hands the checked document to sendResponse via
 * prepareIntent. Results coming back from PositionView are kept in mAdditionalExtras and passed on
 * to this activity's caller.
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
import com.calmevex.MobileRapport.database.DocumentSQLHelper;
import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.interfaces.SyncProjectHandler;
import com.calmevex.MobileRapport.items.DocumentCustomerComparator;
import com.calmevex.MobileRapport.items.DocumentDescriptionComparator;
import com.calmevex.MobileRapport.items.DocumentNumberComparator;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.lists.ESelectionType;
import com.calmevex.MobileRapport.lists.TagsItemList;
import com.calmevex.MobileRapport.model.BaseItem;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.EDocumentType;
import com.calmevex.MobileRapport.model.Project;
import com.calmevex.MobileRapport.synchronization.ESynchronizationType;
import com.calmevex.MobileRapport.synchronization.SyncManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DocumentView extends ListItemView implements DatabaseHandler<Document>,SyncProjectHandler
{
	  /**
	   * Keys for the chosen document and the application's current position in the extras sent to
	   * PositionView.
	   */
	  private static final String INTENT_KEY_DOCUMENT = new String("INTENT_KEY_DOCUMENT");
	  private static final String INTENT_KEY_POSITION = new String("INTENT_KEY_POSITION");
	  
	  /**
	   * BaseItem extras from the last successful child result; prepareIntent copies every entry
	   * into outgoing intents, and null values stay as null entries.
	   */
	  private HashMap<String, BaseItem> mAdditionalExtras = new HashMap<String, BaseItem>();
	  /**
	   * Entry checked when the list was last built; onListItemClick compares against it to decide
	   * whether the selection changed.
	   */
	  private ListItem mCurrentCheckedItem = null;
	  /**
	   * Adapter index of the checked entry, -1 for none; it counts the "no assignment" entry at
	   * index 0 and survives recreation under "CheckedItem".
	   */
	  private int mCurrentCheckedItemPosition = -1;
	  private TagsItemList mDocumentItemList = null;
	  private List<Document> mDocuments = new ArrayList<Document>();
	  private DocumentSQLHelper mDocumentSQLHelper = null;
	  /**
	   * Document handed in by the caller; it is matched by number to preselect its entry.
	   */
	  private Document mReceivedDocument = null;
	  /**
	   * When set, documents are loaded by this project's id and reloaded after a project sync.
	   */
	  private Project mReceivedProject = null;

	  
	  /**
	   * Count results are not used here.
	   */
	  public void onCountFinished(int theCount, Object theObject, Exception theException) {
	  }
	  
	  /**
	   * Keeps only null or BaseItem extras from the child's result, so they reach prepareIntent
	   * later, then forwards the result upward.
	   */
	  protected void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
		  if (resultCode == RESULT_OK)
		  {
			  if (data != null)
			  {
				  Bundle extras = data.getExtras();
				  if (extras != null)
				  {
					  // Clearing happens only when the new result carries extras, so a result
					  // without extras leaves earlier entries in place.
					  mAdditionalExtras.clear();
					  Set<String> extraKeys = extras.keySet();
					  for (String key : extraKeys)
					  {
						  Object extra = extras.get(key);
						  
						  if (extra == null)
						  {
							  mAdditionalExtras.put(key, null);
							  continue;
						  }
						  
						  if (extra instanceof BaseItem)
						  {
							  mAdditionalExtras.put(key, (BaseItem) extra);
							  continue;
						  }
					  }
				  }
			  }
			  // Any RESULT_OK from a child is passed straight on to this activity's caller, even
			  // when data is null.
			  sendResponse(RESULT_OK,data);
		  }
	    super.onActivityResult(requestCode, resultCode, data);
	  }

	  protected void onDestroy()
	  {
	    SyncManager mySyncManager = mApplication.getSyncManager();
	    // Undoes the addProjectHandler call in handleBundle; it runs even when no project was
	    // received.
	    mySyncManager.removeProjectHandler(this);
	    
	    super.onDestroy();
	  }

	  protected void onListItemClick(ListView l, View v, int position, long id)
	  {
	    super.onListItemClick(l, v, position, id);
	    
	    ListItem myCurrentItem = (ListItem) this.getListView().getItemAtPosition(position);
	    
	    // The activity is flagged as modified only when the click lands on a different entry than
	    // the one checked when the list was built.
	    if ((myCurrentItem != null) && (this.mCurrentCheckedItem != null) && 
	      (this.mCurrentCheckedItem != myCurrentItem) && (position >= 0))
	    {
	      this.mModified = true;
	      this.mMainModified = true;
	    }

	    mCurrentCheckedItemPosition = position;
	    // The "no assignment" entry carries null data, so document is null for it and the else
	    // branch is taken.
	    Document document = (Document) myCurrentItem.getData();

	    

	    // Drills into positions only if positions are configured, the document is not a repair
	    // order and its position count is nonzero; every other click returns the selection at
	    // once.
	    if ((this.mApplication.getConfiguration().getPosition() != null) && 
	      (document != null) && 
	      (document.getDocumentType() != EDocumentType.dtRepairOrder) && 
	      (document.getPositionCount() != 0))
	    {
	      Intent myIntent = new Intent(this, PositionView.class);

	      Bundle myExtras = new Bundle();
	      // The caller's extras are copied first so PositionView gets the same context, then the
	      // document and the application's current position are added.
	      if (this.getIntent().getExtras() != null) {
	        myExtras.putAll(this.getIntent().getExtras());
	      }

	      myExtras.putSerializable(INTENT_KEY_DOCUMENT, document);
	      myExtras.putSerializable(INTENT_KEY_POSITION, mApplication.getApplicationData().getPosition());

	      myIntent.putExtras(myExtras);

	      // Also writes the checked document and collected extras into the PositionView intent.
	      this.prepareIntent(myIntent);

	      this.startActivityForResult(myIntent, Integer.parseInt(this.getString(R.string.request_code_document_view_to_position_view)));

	      this.openTransition();
	    }
	    else
	    {
	      Intent myIntent = new Intent();
	      this.prepareIntent(myIntent);
	      // The caller's extras are merged in after prepareIntent has written the selection and
	      // collected extras.
	      myIntent.putExtras(getIntent());
	      sendResponse(RESULT_OK, myIntent);
	    }
	  }

	  protected void onRestart() 
	  {
	    // Plays the slide-out animation when coming back to this screen, only on devices reported
	    // as compatible.
	    if(mApplication.isDeviceCustomAnimationCompatible())
	    {
	    	overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
	    }
	    super.onRestart();
	  }
	  
	  public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);

		    setContentView(R.layout.listitemlist);

		    if (savedInstanceState != null)
		    {
		      System.out.println("recover Documents");

		      // Restored before any load finishes, so updateListItems can reapply it.
		      this.mCurrentCheckedItemPosition = savedInstanceState.getInt("CheckedItem");
		    }

		    this.handleBundle();

		    // Radio-button selection type, with the green and unselected drawables for the two
		    // states.
		    this.mDocumentItemList = new TagsItemList(ESelectionType.tiltRadioButtonType, 0, 0, R.drawable.radiobutton_green,
		      R.drawable.radiobutton_notselected);

		    this.mAdapter = new ListItemAdapter(this, R.layout.listitem, mDocumentItemList);

		    this.setListAdapter(this.mAdapter);

		    // Header with a sort selector and a cancel selector; the first right icon gets the
		    // sort dialog, the second gets setButtonListener(0).
		    this.addHeader(R.drawable.layer_header_background_green, 0, 0, R.string.header_title_document, 
		      R.color.white, 0, mScalingSelectorAssistant.getSortSelector(), mScalingSelectorAssistant.getCancelSelector());

		    TextView myHeaderTitle = (TextView) this.findViewById(R.id.adapter_header_title);
		    if (myHeaderTitle != null)
		    {
		      LinearLayout.LayoutParams myLayoutParams = (LinearLayout.LayoutParams) myHeaderTitle.getLayoutParams();

		      Resources r = getResources();
		      // The margin string is parsed as a dp value and converted to pixels, e.g. "10" at
		      // density 2.0 gives 20.0, truncated to 20 by the cast.
		      float myLeftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
		        Float.valueOf(getString(R.string.adapter_header_left_margin)).floatValue(), r.getDisplayMetrics());

		      myLayoutParams.leftMargin = ((int)myLeftMargin);
		      myHeaderTitle.setLayoutParams(myLayoutParams);
		    }

		    View.OnClickListener mySortingOnClickListener = new View.OnClickListener()
		    {
		      public void onClick(View v) {
		        showSortingModeDialog();
		      }
		    };
		    // Both the frame and the icon inside it get the listener, so a tap on either opens the
		    // dialog.
		    FrameLayout myRightFrameLayout1 = (FrameLayout)this.findViewById(R.id.adapter_frame_header_icon_right_1);
		    if (myRightFrameLayout1 != null)
		    {
		      myRightFrameLayout1.setOnClickListener(mySortingOnClickListener);
		    }

		    ImageView myRightIcon1 = (ImageView)this.findViewById(R.id.adapter_header_icon_right_1);
		    if (myRightIcon1 != null)
		    {
		      myRightIcon1.setOnClickListener(mySortingOnClickListener);
		    }

		    FrameLayout myRightFrameLayout2 = (FrameLayout)this.findViewById(R.id.adapter_frame_header_icon_right_2);
		    if (myRightFrameLayout2 != null)
		    {
		      myRightFrameLayout2.setOnClickListener(setButtonListener(0));
		    }

		    ImageView myRightIcon2 = (ImageView)this.findViewById(R.id.adapter_header_icon_right_2);
		    if (myRightIcon2 != null)
		    {
		      myRightIcon2.setOnClickListener(setButtonListener(0));
		    }
		  }

  
  /**
   * Hides the wait animation started in handleBundle or projectsSyncStarted; on error the previous
   * list is left unchanged and only a dialog is shown.
   */
  public void onLoadFinished(List<Document> theList, Object theObject, Exception theException) {
    this.removeWaitAnimation();

    if (theException == null)
    {
      this.mDocuments = theList;
      this.updateListItems();
    }
    else
    {
      ModalDialog.showErrorDialog(theException, this);
    }
  }
  
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    // Saves the adapter index, which counts the "no assignment" entry at 0.
    savedInstanceState.putInt("CheckedItem", this.mCurrentCheckedItemPosition);
  }

  public void projectsDownloaded(Exception theError) {
    // Reloads from the local database whatever theError holds; this callback is only registered
    // when mReceivedProject is set, and mDocumentSQLHelper is created in that same path.
    this.mDocumentSQLHelper.getDocumentsFromProjectIdAsync(this.mReceivedProject.getId(), null, this);
  }

  public void projectsSyncStarted() {
    // Same message that handleBundle shows when a project sync is already running.
    this.showWaitAnimation(null, String.format(this.getString(R.string.synchronization_info_message), 
      new Object[] { this.getString(R.string.synchronization_info_documents) }));
  }
  
  protected void prepareIntent(Intent theIntent) {
	    // Every checked entry writes the same key, so a later one would replace an earlier one;
	    // the null-data entry writes a null String, leaving the key present with no document.
	    for (ListItem myItem : this.mAdapter.getTagsItems())
	    {
	      if ((myItem.getCheckStatus() != null) && (myItem.getCheckStatus().booleanValue()))
	      {
	        if (myItem.getData() == null) {
	          theIntent.putExtra(this.getString(R.string.extradata_documentitem), (String)null);
	        }
	        else {
	          Document myDataSource = (Document) myItem.getData();

	          theIntent.putExtra(this.getString(R.string.extradata_documentitem), myDataSource);
	        }
	      }

	    }

	    // Written after the selection, so a collected extra under the same key would replace the
	    // selected document.
	    for (String myKey : this.mAdditionalExtras.keySet())
	    {
	      theIntent.putExtra(myKey, (BaseItem) this.mAdditionalExtras.get(myKey));
	    }
	  }
  
  /**
   * Scans every extra; a Project triggers sync registration and a load, and a Document is
   * remembered for preselection.
   */
  private void handleBundle() {
	    Bundle myExtras = getIntent().getExtras();

	    if (myExtras != null)
	    {
	      Set<String> myKeys = myExtras.keySet();

	      for (String myKey : myKeys)
	      {
	        Serializable myReceivedExtra = getIntent().getSerializableExtra(myKey);

	        if ((myReceivedExtra != null) && ((myReceivedExtra instanceof Project)))
	        {
	          this.mReceivedProject = ((Project)getIntent().getSerializableExtra(myKey));

	          if (this.mReceivedProject != null)
	          {
	            SyncManager mySyncManager = this.mApplication.getSyncManager();
	            mySyncManager.addProjectHandler(this);

	            boolean mySyncActive = false;
	            // While a project sync is running, the load is skipped and the wait animation
	            // stays until projectsDownloaded triggers the load.
	            if (mySyncManager.getSyncStatus() == ESynchronizationType.stProject)
	            {
	              this.showWaitAnimation(null, 
	                String.format(getString(R.string.synchronization_info_message), 
	                new Object[] { this.getString(R.string.synchronization_info_documents) }));
	              mySyncActive = true;
	            }

	            // Created before the optional load so projectsDownloaded can reuse it later.
	            this.mDocumentSQLHelper = new DocumentSQLHelper(this);
	            if (!mySyncActive) {
	              this.mDocumentSQLHelper.getDocumentsFromProjectIdAsync(this.mReceivedProject.getId(), null, this);
	            }

	          }

	        }

	        if ((myReceivedExtra != null) && ((myReceivedExtra instanceof Document)))
	        {
	          this.mReceivedDocument = ((Document)myReceivedExtra);
	        }
	      }
	    }

	    // Without a project, all documents are loaded and no sync handler is registered.
	    if (this.mReceivedProject == null)
	    {
	      this.mDocumentSQLHelper = new DocumentSQLHelper(this);
	      this.mDocumentSQLHelper.getDocumentsAsync(null, this);
	    }
	  }
  
  private void showSortingModeDialog() {
	    // Item order in this array defines the mode numbers used by sortDocuments.
	    final String[] mySortingModeItems = getResources().getStringArray(R.array.sorting_mode_document);
	    final AlertDialog.Builder myAlertDialogBuilder = new AlertDialog.Builder(this);

	    myAlertDialogBuilder.setTitle(getString(R.string.common_sort_by));
	    myAlertDialogBuilder.setItems(mySortingModeItems, new DialogInterface.OnClickListener()
	    {
	      public void onClick(DialogInterface dialog, int item) {
	        // The dialog's item index is stored as the sorting mode, so the order of the string
	        // array must match the cases in sortDocuments.
	        mApplication.setSortingMode(EItemType.itDocument, item);
	        sortDocuments(mApplication.getSortingMode(EItemType.itDocument));
	      }
	    });
	    AlertDialog myAlertDialog = myAlertDialogBuilder.create();
	    myAlertDialog.show();
	  }

  
  /**
   * Copies every entry after index 0, sorts the copy, then removes those entries and appends them
   * sorted, e.g. [none, C, A, B] with mode 0 becomes [none, A, B, C] if the comparator orders that
   * way; an unknown mode returns before anything changes.
   */
  private void sortDocuments(int theSortingMode) {
	    TagsItemList myCurrentItems = this.mAdapter.getTagsItems();
	    // the first entry ("no assignment") keeps its place at the top
	    ArrayList<ListItem> myTempItems = new ArrayList<ListItem>();
	    for (int i = 1; i < myCurrentItems.size(); i++) {
	      myTempItems.add(myCurrentItems.get(i));
	    }
	    switch (theSortingMode) {
	    case 0:
	      Collections.sort(myTempItems, new DocumentNumberComparator());
	      break;
	    case 1:
	      Collections.sort(myTempItems, new DocumentCustomerComparator());
	      break;
	    case 2:
	      Collections.sort(myTempItems, new DocumentDescriptionComparator());
	      break;
	    default:
	      return;
	    }
	    myCurrentItems.removeAll(myTempItems);
	    myCurrentItems.addAll(myTempItems);

	    // Setting the adapter again makes the list view redraw in the new order.
	    this.getListView().setAdapter(this.mAdapter);
	  }
  
  private void updateListItems() {
	    // Rebuilds from mDocuments each time, so check states are recalculated from scratch.
	    this.mDocumentItemList.clear();

	    // First entry lets the user choose no document; its null data makes prepareIntent send a
	    // null value.
	    ListItem myDocumentNoAssignment = new ListItem(EItemType.itDocument);
	    myDocumentNoAssignment.setLeftTitle(getString(R.string.common_no_assignment));
	    myDocumentNoAssignment.setCheckStatus(Boolean.valueOf(false));
	    myDocumentNoAssignment.setChildrenStatus(new String());
	    myDocumentNoAssignment.setData(null);
	    this.mDocumentItemList.add(myDocumentNoAssignment);

	    boolean isCheckedItem = false;
	    for (Document myDocument : this.mDocuments)
	    {
	      ListItem myDocumentItem = new ListItem(EItemType.itDocument);
	      myDocumentItem.setLeftTitle(myDocument.getCustomer());
	      myDocumentItem.setLeftDescription(myDocument.getNumber() + " " + myDocument.getDescription());
	      myDocumentItem.setCheckStatus(Boolean.valueOf(false));

	      // A count of zero or less, or positions not being configured, sets -1 so no child count
	      // is shown.
	      int myPositionCount = myDocument.getPositionCount();
	      if ((myPositionCount <= 0) || 
	        (this.mApplication.getConfiguration().getPosition() == null)) {
	        myPositionCount = -1;
	      }

	      if (myPositionCount > 0) {
	        myDocumentItem.setChildrenItemCount(String.valueOf(myPositionCount));
	      }

	      myDocumentItem.setChildrenStatus(new String());

	      myDocumentItem.setData(myDocument);

	      // Matching uses document number only; if several documents share it, each is checked and
	      // the last becomes mCurrentCheckedItem.
	      if ((this.mReceivedDocument != null) && (myDocument != null) && 
	        (myDocument.getNumber().equals(this.mReceivedDocument.getNumber())))
	      {
	        myDocumentItem.setCheckStatus(Boolean.valueOf(true));
	        isCheckedItem = true;
	        // Unchecks the adapter's item 0 so it does not stay checked alongside the match.
	        this.mAdapter.getItem(0).setCheckStatus(Boolean.valueOf(false));
	        this.mCurrentCheckedItem = myDocumentItem;
	      }

	      this.mDocumentItemList.add(myDocumentItem);
	    }

	    // A received document missing from the loaded list is appended as its own checked entry,
	    // so the caller's current choice stays visible; with no received document, "no assignment"
	    // is checked.
	    if (!isCheckedItem)
	    {
	      if (this.mReceivedDocument != null)
	      {
	        ListItem myReceivedDocumentItem = new ListItem(EItemType.itDocument);
	        myReceivedDocumentItem.setLeftTitle(this.mReceivedDocument.getCustomer());
	        myReceivedDocumentItem.setLeftDescription(this.mReceivedDocument.getNumber() + " " + this.mReceivedDocument.getDescription());
	        myReceivedDocumentItem.setCheckStatus(Boolean.valueOf(false));

	        int myPositionCount = this.mReceivedDocument.getPositionCount();
	        if ((myPositionCount <= 0) || 
	          (this.mApplication.getConfiguration().getPosition() == null)) {
	          myPositionCount = -1;
	        }

	        if (myPositionCount > 0) {
	          myReceivedDocumentItem.setChildrenItemCount(String.valueOf(myPositionCount));
	        }

	        myReceivedDocumentItem.setChildrenStatus(new String());

	        myReceivedDocumentItem.setData(this.mReceivedDocument);
	        this.mDocumentItemList.add(myReceivedDocumentItem);

	        // Reads the last adapter entry, which is the one just appended.
	        ListItem myCheckedDocumentItem = (ListItem)this.mAdapter.getTagsItems().get(this.mAdapter.getTagsItems().size() - 1);
	        myCheckedDocumentItem.setCheckStatus(Boolean.valueOf(true));
	        this.mCurrentCheckedItem = myCheckedDocumentItem;
	      }
	      else {
	        this.mAdapter.getItem(0).setCheckStatus(Boolean.valueOf(true));
	        this.mCurrentCheckedItem = this.mAdapter.getItem(0);
	      }

	    }

	    // Check status lives on each ListItem, so checked entries keep their mark while sorting
	    // moves them.
	    sortDocuments(mApplication.getSortingMode(EItemType.itDocument));

	    if (this.mAdapter != null)
	    {
	      // A saved index overrides the preselection; with 3 documents and a saved index of 3, 3
	      // >= 3 passes and the entry at index 3, after the "no assignment" entry, is checked.
	      if ((this.mCurrentCheckedItemPosition != -1) && (this.mDocuments.size() >= this.mCurrentCheckedItemPosition)) {
	        this.mAdapter.getItem(0).setCheckStatus(Boolean.valueOf(false));
	        this.mCurrentCheckedItem.setCheckStatus(Boolean.valueOf(false));
	        this.mAdapter.getItem(this.mCurrentCheckedItemPosition).setCheckStatus(Boolean.valueOf(true));
	        this.mCurrentCheckedItem = this.mAdapter.getItem(this.mCurrentCheckedItemPosition);
	      }

	      // Tells the adapter its data changed so the rebuilt list is shown.
	      this.mAdapter.notifyDataSetChanged();
	    }
	  }

}
