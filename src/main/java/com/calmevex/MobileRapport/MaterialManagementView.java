/*
 * Shows a selectable list of materials with a fixed first entry for creating a one-time material,
 * and hands the checked material back to the calling activity. Materials are loaded asynchronously
 * through MaterialSQLHelper into mMaterialList, and updateListItems turns them into ListItems in
 * mMaterialItemList, which the adapter displays. If a material sync is already running at startup,
 * the load is deferred until the SyncManager calls materialsDownloaded. A barcode scan is matched
 * by EAN against the loaded list: no match opens a dialog that creates a one-time material with
 * that EAN, one match selects it, and several matches open BarCodeSelectionView under request code
 * 321. Long-pressing a one-time material opens a context menu that deletes it from the list and
 * the database.
 */
package com.calmevex.MobileRapport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevex.MobileRapport.adapter.ListItemAdapter;
import com.calmevex.MobileRapport.barcode.IntentIntegrator;
import com.calmevex.MobileRapport.barcode.IntentResult;
import com.calmevex.MobileRapport.database.MaterialSQLHelper;
import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.interfaces.DialogHandler;
import com.calmevex.MobileRapport.interfaces.SyncMaterialHandler;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.lists.ESelectionType;
import com.calmevex.MobileRapport.lists.TagsItemList;
import com.calmevex.MobileRapport.model.Material;
import com.calmevex.MobileRapport.synchronization.ESynchronizationType;
import com.calmevex.MobileRapport.synchronization.SyncManager;

import java.io.Serializable;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sd.sdutils.Constants;

public class MaterialManagementView extends ListItemView implements DatabaseHandler<Material>, DialogHandler, SyncMaterialHandler
{
	/**
	 * Backing list of the adapter. After updateListItems it holds the add-entry at index 0
	 * followed by one entry per loaded material; scanned or newly created materials are appended
	 * at the end.
	 */
	private TagsItemList mMaterialItemList = null;
	/**
	 * Materials from the last successful load, replaced as a whole in onLoadFinished. EAN lookups
	 * search this list rather than the adapter.
	 */
	private List<Material> mMaterialList = new ArrayList<Material>();
	private MaterialSQLHelper mMaterialSQLHelper = null;
	/**
	 * Adapter position of the one-time material that was last long-pressed, or -1 when none. It is
	 * set by the long-click listener and consumed by deleteOneTimeMaterial.
	 */
	private int mLastSelectedOneTimeMaterial = -1;
    
	/**
	 * Runs when the material sync ends and does not inspect theError. It starts a fresh async load
	 * whose onLoadFinished removes the wait animation shown by materialsSyncStarted or onCreate.
	 */
	@Override
	public void materialsDownloaded(Exception theError)
	{
		mMaterialSQLHelper.getMaterialAsync(null, this, null);
	}

	@Override
	public void materialsSyncStarted()
	{
		showWaitAnimation(null, String.format(getString(R.string.synchronization_info_message), getString(R.string.synchronization_info_materials)));
	}

	/**
	 * Only the delete entry is handled here. Afterwards, if at most one entry (the add-entry)
	 * remains in the adapter, the context-menu hint is removed because nothing deletable is left.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem theItem)
	{
		boolean handled = true;
		switch (theItem.getItemId())
		{
		  	case R.id.general_context_delete:
		  		deleteOneTimeMaterial();
		    	if ((mShowsContextMenuInfo == true) && (mAdapter.getCount() <= 1))
		    	{
		    		removeContextMenuInfo();
		    	}
	            break;
	        default:
	        	handled = super.onContextItemSelected(theItem);
	        	break;
		}
		return handled;		
	}

	/**
	 * Required by DatabaseHandler. No count is requested in this activity, so the callback does
	 * nothing.
	 */
	@Override
	public void onCountFinished(int theCount, Object theObject, Exception theException)
	{
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        
        setContentView(R.layout.listitemlist);

        // The helper is created first because both the immediate load below and the later reload
        // in materialsDownloaded use it.
        mMaterialSQLHelper = new MaterialSQLHelper(this);
        MobileRapport application = (MobileRapport)getApplication();
        SyncManager syncManager = application.getSyncManager();
        // Registration happens before the status check, so a sync that finishes right after the
        // check still reaches materialsDownloaded.
        syncManager.addMaterialHandler(this);
        
        boolean isSyncing = false;
        // While materials are syncing, loading now would read a table that is being refilled. The
        // load is skipped, and materialsDownloaded starts it instead.
        if (syncManager.getSyncStatus() == ESynchronizationType.stMaterial)
        {
        	showWaitAnimation(null, String.format(getString(R.string.synchronization_info_message), getString(R.string.synchronization_info_materials)));
        	isSyncing = true;
        }
    	mMaterialItemList = new TagsItemList(ESelectionType.tiltRadioButtonType, 0, 0, R.drawable.radiobutton_brown, R.drawable.radiobutton_notselected);
        if (isSyncing == false)
        {
        	mMaterialSQLHelper.getMaterialAsync(null, this, null);
        }
        addHeader(R.drawable.layer_header_background_brown, mScalingSelectorAssistant.getBackSelector(), 0, R.string.header_title_material, R.color.white, 0, mScalingSelectorAssistant.getBarcodeSelector(), mScalingSelectorAssistant.getCancelSelector());
    	FrameLayout fistLeftFrameLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_left_1);
    	// Both the frame and the icon inside it get the same listener, so a tap on either one is
    	// handled; the same pattern is repeated for the other header buttons.
    	if (fistLeftFrameLayout != null)
    	{
    		fistLeftFrameLayout.setOnClickListener(setButtonListener(-1));
    	}
        ImageView firstLeftIcon = (ImageView)findViewById(R.id.adapter_header_icon_left_1);
        if (firstLeftIcon != null)
        {
        	firstLeftIcon.setOnClickListener(setButtonListener(-1));
        }
        FrameLayout secondRightFrameLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_right_2);
        if (secondRightFrameLayout != null)
        {
        	secondRightFrameLayout.setOnClickListener(setButtonListener(0));
        }
    	ImageView secondRightIcon = (ImageView)findViewById(R.id.adapter_header_icon_right_2);
    	if (secondRightIcon != null)
    	{
    		secondRightIcon.setOnClickListener(setButtonListener(0));
    	}
    	// The scan result arrives in onActivityResult, where IntentIntegrator.parseActivityResult
    	// recognises it.
    	View.OnClickListener barcodeOnClickListener = new View.OnClickListener()
        {
			@Override
			public void onClick(View theView)
			{
		        IntentIntegrator integrator = new IntentIntegrator(MaterialManagementView.this);
		        integrator.initiateScan();				
			}
        };
        FrameLayout firstRightFrameLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_right_1);
        if (firstRightFrameLayout != null)
        {
        	firstRightFrameLayout.setOnClickListener(barcodeOnClickListener);
        }
        ImageView firstRightIcon = (ImageView)findViewById(R.id.adapter_header_icon_right_1);
        if (firstRightIcon != null)
        {
        	firstRightIcon.setOnClickListener(barcodeOnClickListener);
        }
        appendSearchBar(true);
    	initializeSearchBar();
        // The adapter wraps mMaterialItemList directly, so changes made by updateListItems and
        // handleEANOneItemFound show up after notifyDataSetChanged.
        mAdapter = new ListItemAdapter(this, R.layout.listitem, mMaterialItemList);
        mAdapter.setKeepCount(1);
        initializeLongClickListener();
		setListAdapter(mAdapter);
		// A context menu is registered, but the long-click listener consumes every long press and
		// opens the menu itself only for one-time materials.
		registerForContextMenu(getListView());
    }

	@Override
	public void onCreateContextMenu(ContextMenu theMenu, View theView, ContextMenu.ContextMenuInfo theMenuInfo)
	{
		super.onCreateContextMenu(theMenu, theView, theMenuInfo);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.general_context_menu, theMenu);
	}

	@Override
	public void onDialogPositiveDismiss(Object theObject)
	{
		sendResponse(RESULT_OK, null);
	}

	/**
	 * On success the loaded list replaces mMaterialList and the rows are rebuilt. On failure an
	 * error dialog is shown and the previous rows stay as they were.
	 */
	@Override
	public void onLoadFinished(List<Material> theList, Object theObject, Exception theException)
	{
		removeWaitAnimation();
		if (theException == null)
		{
			mMaterialList = theList;
			updateListItems();
		}
		else
		{
			ModalDialog.showErrorDialog(theException, this);
		}
	}

    /**
     * A non-null scanResult means the scanner returned. A null result with request code 321 is the
     * answer from BarCodeSelectionView, carrying the chosen Material under extradata_barcodescan.
     * Empty or null scan contents are ignored. For example, an EAN shared by two loaded materials
     * hits the default case and opens the selection view.
     */
    @Override
    protected void onActivityResult(int theRequestCode, int theResultCode, Intent theIntent)
    {
    	IntentResult scanResult = IntentIntegrator.parseActivityResult(theRequestCode, theResultCode, theIntent);
    	if (scanResult != null)
    	{
    		String ean = scanResult.getContents();
    		if ((ean != null) && (ean.length() > 0))
    		{
	    		List<Material> materials = findMaterialsByEAN(ean);
	    		switch (materials.size())
	    		{
	    			case 0:
	    				handleEANNoItemFound(ean);
	    				break;
	    			case 1:
	    				handleEANOneItemFound(materials.get(0));
	    				break;
	    			default:
	    				handleEANManyItemsFound(materials);
	    				break;
	    		}
    		}
    	}
    	else if ((theRequestCode == 321) && (theResultCode == RESULT_OK))
    	{
            Bundle bundle = theIntent.getExtras(); 
            Material material = (Material)bundle.get(getString(R.string.extradata_barcodescan)); 
    		handleEANOneItemFound(material);
    	}
    }

    /**
     * Unregisters the activity so the SyncManager no longer calls back into it after it is
     * destroyed.
     */
    @Override
    protected void onDestroy()
    {
    	MobileRapport application = (MobileRapport)getApplication();
        SyncManager syncManager = application.getSyncManager();
        syncManager.removeMaterialHandler(this);
        super.onDestroy();    	
    }

    @Override
	protected void onListItemClick(ListView theListView, View theView, int thePosition, long theId)
    {
    	ListItem item = (ListItem)getListView().getItemAtPosition(thePosition);
    	// The item is checked before the dialog opens; cancelling the dialog clears the check
    	// again through NegativeButtonClickListener.
    	item.setCheckStatus(true);
    	super.onListItemClick(theListView, theView, thePosition, theId);

    	// Position 0 is always the add-entry placed first by updateListItems, so it opens the
    	// creation dialog instead of a material dialog.
    	if (thePosition == 0)
    	{
			showMaterialSingleUseManagementDialog();
    	}
    	else
    	{
    		showMaterialFoundManagementDialog(item);
    	}
	}

    /**
     * Every checked item writes to the same extra key, so if several are checked, the last one in
     * list order wins. The null check skips the add-entry, whose check status is null.
     */
    @Override
	protected void prepareIntent(Intent theIntent)
    {
    	for (ListItem item : mAdapter.getTagsItems())
    	{
    		if ((item.getCheckStatus() != null) && (item.getCheckStatus() == true))
    		{
    			Material selectedMaterial = (Material)item.getData();
    			theIntent.putExtra(getString(R.string.extradata_materialusage), selectedMaterial);
    		}
    	}
    }

    /**
     * The add-entry has null data and a null check status. Those nulls are what prepareIntent,
     * deselectAllListItems and the long-click listener use to tell it apart from real materials.
     */
    private ListItem addOneTimeMaterial()
    {
    	ListItem blankListItem = new ListItem(EItemType.itMaterial);
    	blankListItem.setLeftIconResourceId(mScalingIconAssistant.getAddIcon());
    	blankListItem.setLeftTitle(getString(R.string.materialmanagement_new_onetime_material));
    	blankListItem.setCheckStatus(null);
    	blankListItem.setData(null);
    	
    	return blankListItem;
    }

    /**
     * A regular entry starts unchecked and carries its Material as data, which prepareIntent and
     * the lookups read back.
     */
    private ListItem createMaterialListItem(Material theMaterial)
    {
        ListItem materialItem = new ListItem(EItemType.itMaterial);
        materialItem.setLeftTitle(theMaterial.getNumber());
        materialItem.setLeftDescription(theMaterial.getDescription());
        materialItem.setCheckStatus(false);
        materialItem.setData(theMaterial);
        materialItem.setChildrenStatus(Constants.STRING_EMPTY);
        
        return materialItem;
    }

    /**
     * The item is fetched before it is removed from the adapter, since its Material is still
     * needed for the in-memory and database removals. The index is reset afterwards so a stale
     * position is not reused.
     */
    private void deleteOneTimeMaterial()
    {
    	ListItem id = mAdapter.getItem(mLastSelectedOneTimeMaterial);
    	mAdapter.remove(id);
    	mMaterialList.remove(id.getData());
    	deleteOneTimeMaterialFromDB((Material)id.getData());
    	mLastSelectedOneTimeMaterial = -1;
    }

    private void deleteOneTimeMaterialFromDB(Material theOneTimeMaterial)
    {
    	mMaterialSQLHelper.deleteOneTimeMaterialSync(theOneTimeMaterial);
    }

    /**
     * Clears every check. The add-entry, recognised by null data, goes back to a null status so
     * prepareIntent keeps skipping it.
     */
    private void deselectAllListItems()
	{
		for (int i=0; i<mAdapter.getCount(); i++)
		{
			ListItem item = (ListItem)mAdapter.getItem(i);
			if (item != null)
			{
				item.setCheckStatus(false);
				if (item.getData() == null)
				{
					item.setCheckStatus(null);
				}
			}
		}
	}

    /**
     * Scans the adapter rows and matches by material id, not by object identity, because the
     * scanned Material may be a different instance. Rows with no Material, such as the add-entry,
     * are skipped. Returns null when no row matches.
     */
    private ListItem findMaterialListItem(Material theMaterial)
    {
    	ListItem listItem = null;

    	ListAdapter listAdapter = getListAdapter();
    	for (int i=0; i<listAdapter.getCount(); i++)
    	{
    		listItem = (ListItem)listAdapter.getItem(i);
    		Material material = (Material)listItem.getData();
        	if (material != null)
        	{
        		if (material.getId() == theMaterial.getId())
        		{
        			return listItem;
        		}
        	}
    	}
    	return null;
    }

    /**
     * Collects every loaded material whose EAN equals the scanned string exactly. Returns an empty
     * list when nothing matches, which onActivityResult treats as case 0.
     */
    private List<Material> findMaterialsByEAN(String theEAN)
    {
    	List<Material> materials = new ArrayList<Material>();
    	
    	for (Material material : mMaterialList)
    	{
    		if (material.getEAN().equals(theEAN) == true)
    		{
    			materials.add(material);
    		}
    	}
    	
    	return materials;
    }

    /**
     * The matches are passed as a Serializable under the key "List", so the list given here must
     * be serializable; findMaterialsByEAN supplies an ArrayList. The choice returns through
     * onActivityResult with request code 321. The slide animation is used only on devices reported
     * as compatible.
     */
    private void handleEANManyItemsFound(List<Material> theMaterials)
    {
		Intent intent = new Intent(this, BarCodeSelectionView.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("List", (Serializable)theMaterials);
		intent.putExtras(bundle);
    	startActivityForResult(intent, 321);
    	if (mApplication.isDeviceCustomAnimationCompatible() == true)
    	{
    		overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    	}
    }

    private void handleEANNoItemFound(String theEAN)
    {
    	showMaterialNotFoundManagementDialog(theEAN);
    }

    /**
     * If the material has no row yet, one is appended to the end of the list. Either way the row
     * is checked before its dialog opens, so a confirm returns that material.
     */
    private void handleEANOneItemFound(Material theMaterial)
    {
    	ListItem materialItem = findMaterialListItem(theMaterial);
    	if (materialItem == null)
    	{
    		materialItem = createMaterialListItem(theMaterial);
    		mMaterialItemList.add(materialItem);
    		if (mAdapter != null)
    		{
    			mAdapter.notifyDataSetChanged();
    		}
    	}
    	materialItem.setCheckStatus(true);
		showMaterialFoundManagementDialog(materialItem);
    }

    private void initializeLongClickListener()
    {
    	getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id)
			{
		    	// Long-pressing the add-entry or a regular material does nothing, but the press is
		    	// still consumed by returning true.
		    	ListItem item = (ListItem)getListView().getItemAtPosition(position);
		    	if (item.getData() != null)
		    	{
		    		Material material = (Material)item.getData();
		    		if (material.isOneTimeMaterial() == true)
		    		{
		    			mLastSelectedOneTimeMaterial = position;
		    			getListView().showContextMenu();
		    		}
		    	}
				return true;
			}
		});
    }

    /**
     * Scales the search field's height by the app scaling factor; for example, a 40 px dimension
     * with a factor of 1.5 gives a height of 60 px.
     */
    private void initializeSearchBar()
    {
    	EditText searchEdit = (EditText)findViewById(R.id.searchbar_search_edit);
    	if (searchEdit != null)
    	{
			float searchEditHeight = getResources().getDimension(R.dimen.searchbar_edittext_height);
			ViewGroup.LayoutParams params = (ViewGroup.LayoutParams)searchEdit.getLayoutParams();
			params.height = (int)(mScalingFactor.getValueAsFloat() * searchEditHeight);
			searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateTitleTextSize());
    	}
    }

    private void showMaterialFoundManagementDialog(ListItem theItem)
    {
    	// The activity is passed as the DialogHandler, so a positive dismiss calls
    	// onDialogPositiveDismiss, which returns RESULT_OK. The negative button clears all checks.
    	ModalDialog.showMaterialFoundManagementDialog((Material)theItem.getData(), this, new NegativeButtonClickListener(), this);
    }

	/**
	 * Creates a one-time material for an EAN that matched nothing. The EAN is prefilled and not
	 * focusable, and the unit field is made visible.
	 */
	private void showMaterialNotFoundManagementDialog(String theEAN)
	{
		AlertDialog.Builder materialManagementDialogBuilder = new AlertDialog.Builder(this);
		final Material material = new Material();
		material.setEAN(theEAN);

		materialManagementDialogBuilder.setTitle(getString(R.string.materialmanagement_dialog_singleuse_title));

		final View materialManagementDialog = LayoutInflater.from(materialManagementDialogBuilder.create().getContext()).inflate(R.layout.materialmanagementdialog, null);
		EditText eanEdit = (EditText)materialManagementDialog.findViewById(R.id.materialmanagementdialog_ean_edittext);
		if (eanEdit != null)
		{
			eanEdit.setFocusable(false);
			eanEdit.setText(material.getEAN());
		}
		EditText unitEdit = (EditText)materialManagementDialog.findViewById(R.id.materialmanagementdialog_unit_edittext);
		if (unitEdit != null)
		{
			unitEdit.setVisibility(View.VISIBLE);
		}
		materialManagementDialogBuilder.setView(materialManagementDialog);
		final EditText quantityEdit = (EditText)materialManagementDialog.findViewById(R.id.materialmanagementdialog_quantity_edittext);
		// Replaces every '.' typed into the quantity with ','. Setting the text calls the watcher
		// again, but that second pass finds no '.' and stops.
		quantityEdit.addTextChangedListener(new TextWatcher()
		{
			private int position = 0;
			
			@Override
			public void afterTextChanged(Editable theEditable)
			{
				String input = quantityEdit.getText().toString();
				if (input.contains(".") == true)
				{
					input = input.replace('.', ',');
					quantityEdit.setText(input);
					if (position >= 0)
					{
						quantityEdit.setSelection(position);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Den Cursor merken
				position = after;
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}
		});
		materialManagementDialogBuilder.setView(materialManagementDialog);
		// The positive listener is null here and is attached after show(), so a click does not
		// dismiss the dialog automatically. This lets validation return early and keep the dialog
		// open.
		materialManagementDialogBuilder.setPositiveButton(getString(R.string.common_append), null);
		materialManagementDialogBuilder.setNegativeButton(getString(R.string.default_cancel_button_no), new NegativeButtonClickListener());
		final AlertDialog dialog = materialManagementDialogBuilder.create();
		dialog.show();
		// Keeps the soft keyboard open so the fields can be typed into right away.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				material.setIsOneTimeMaterial(true);
				
				EditText descriptionEdit = (EditText)materialManagementDialog.findViewById(R.id.materialmanagementdialog_description_edittext);
				if (descriptionEdit != null)
				{
					// An empty description blocks saving: the hint turns red, the field gets
					// focus, and the dialog stays open.
					if (descriptionEdit.getText().toString().length() == 0)
					{
						descriptionEdit.setHintTextColor(getResources().getColor(R.color.red));
						descriptionEdit.requestFocus();
						return;
					}
					else
					{
						material.setDescription(descriptionEdit.getText().toString());
					}
				}
		    	// Commas are turned into the locale's decimal separator before parsing. In a
		    	// locale that uses ',', "2,5" stays as it is and parses to 2.5; in a locale that
		    	// uses '.', it becomes "2.5" and also parses to 2.5. An empty field leaves the
		    	// quantity untouched, and text that cannot be parsed falls back to 1.0.
		    	double defaultQuantity = 1.0;
				if ((quantityEdit != null) && (quantityEdit.getText().toString().equals("") == false))
				{
					Number number;
					try
					{
						NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
						number = format.parse(quantityEdit.getText().toString().replace(',', new DecimalFormatSymbols(Locale.getDefault()).getDecimalSeparator()));
						double d = number.doubleValue();
						material.setQuantity(d);
					}
					catch (NumberFormatException e)
					{
						material.setQuantity(defaultQuantity);
					}
					catch (ParseException e)
					{
						material.setQuantity(defaultQuantity);
					}
				}
				EditText unitEdit = (EditText)materialManagementDialog.findViewById(R.id.materialmanagementdialog_unit_edittext);
				if (unitEdit != null)
				{
					material.setQuantityUnit(unitEdit.getText().toString());
				}
				// The new row is added already checked, so prepareIntent returns this material to
				// the caller.
				ListItem materialItem = new ListItem(EItemType.itMaterial);
				materialItem.setLeftTitle(material.getNumber());
				materialItem.setLeftDescription(material.getDescription());
				materialItem.setCheckStatus(true);
				materialItem.setData(material);
				materialItem.setChildrenStatus(new String());				
				mAdapter.add(materialItem);
				setListAdapter(mAdapter);
				MaterialSQLHelper materialHelper = new MaterialSQLHelper(MaterialManagementView.this);
				try
				{
					// The material is stored keyed by its EAN, and the returned id is kept on it.
					// On failure an error dialog is shown, but the dialog is still dismissed and
					// RESULT_OK is still sent.
					material.setId(materialHelper.updateOrInsertMaterialEANSync(material));
				}
				catch (Throwable e)
				{
					ModalDialog.showErrorDialog(e, MaterialManagementView.this);
				}
				dialog.dismiss();
				sendResponse(RESULT_OK, null);
			}
		});
	}

	/**
	 * Creates a one-time material without a barcode. The EAN fields are hidden, and the material
	 * number and unit fields are shown instead.
	 */
	private void showMaterialSingleUseManagementDialog()
	{
		AlertDialog.Builder materialManagementDialogBuilder = new AlertDialog.Builder(this);
		final Material material = new Material();

		materialManagementDialogBuilder.setTitle(getString(R.string.materialmanagement_dialog_singleuse_title));

		final View materialManagementDialog = LayoutInflater.from(materialManagementDialogBuilder.create().getContext()).inflate(R.layout.materialmanagementdialog, null);
		TextView eanView = (TextView)materialManagementDialog.findViewById(R.id.materialmanagementdialog_ean_title_textview);
		if (eanView != null)
		{
			eanView.setVisibility(View.GONE);
		}
		EditText eanEdit = (EditText)materialManagementDialog.findViewById(R.id.materialmanagementdialog_ean_edittext);
		if (eanEdit != null)
		{
			eanEdit.setVisibility(View.GONE);
		}
		TextView materialNumberView = (TextView)materialManagementDialog.findViewById(R.id.materialmanagementdialog_materialnumber_textview);
		if (materialNumberView != null)
		{
			materialNumberView.setVisibility(View.VISIBLE);
		}
		EditText materialNumberEdit = (EditText)materialManagementDialog.findViewById(R.id.materialmanagementdialog_materialnumber_edittext);
		if (materialNumberEdit != null)
		{
			materialNumberEdit.setVisibility(View.VISIBLE);
		}
		EditText unitEdit = (EditText)materialManagementDialog.findViewById(R.id.materialmanagementdialog_unit_edittext);
		if (unitEdit != null)
		{
			unitEdit.setVisibility(View.VISIBLE);
		}
		final EditText quantityEdit = (EditText)materialManagementDialog.findViewById(R.id.materialmanagementdialog_quantity_edittext);
		quantityEdit.addTextChangedListener(new TextWatcher()
		{
			private int position = 0;
			
			@Override
			public void afterTextChanged(Editable theEditable)
			{
				String input = quantityEdit.getText().toString();
				if (input.contains(".") == true)
				{
					input = input.replace('.', ',');
					quantityEdit.setText(input);
					if (position >= 0)
					{
						quantityEdit.setSelection(position);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Den Cursor merken
				position = after;
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}
		});
		materialManagementDialogBuilder.setView(materialManagementDialog);
		materialManagementDialogBuilder.setPositiveButton(getString(R.string.common_append), null);
		materialManagementDialogBuilder.setNegativeButton(getString(R.string.default_cancel_button_no), new NegativeButtonClickListener());
		final AlertDialog dialog = materialManagementDialogBuilder.create();
		dialog.show();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				material.setIsOneTimeMaterial(true);
				
				// The number is read before the description check, so a rejected attempt has
				// already copied it into the Material; the next attempt overwrites it.
				EditText materialNumberEdit = (EditText)materialManagementDialog.findViewById(R.id.materialmanagementdialog_materialnumber_edittext);
				if (materialNumberEdit != null)
				{
					material.setNumber(materialNumberEdit.getText().toString());
				}
				
				EditText descriptionEdit = (EditText)materialManagementDialog.findViewById(R.id.materialmanagementdialog_description_edittext);
				if (descriptionEdit != null)
				{
					if (descriptionEdit.getText().toString().length() == 0)
					{
						descriptionEdit.setHintTextColor(getResources().getColor(R.color.red));
						descriptionEdit.requestFocus();
						return;
					}
					else
					{
						material.setDescription(descriptionEdit.getText().toString());
					}
				}
		    	double defaultQuantity = 1.0;
				if ((quantityEdit != null) && (quantityEdit.getText().toString().equals("") == false))
				{
					Number number;
					try
					{
						NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
						number = format.parse(quantityEdit.getText().toString().replace(',', new DecimalFormatSymbols(Locale.getDefault()).getDecimalSeparator()));
						double d = number.doubleValue();
						material.setQuantity(d);
					}
					catch (NumberFormatException e)
					{
						material.setQuantity(defaultQuantity);
					}
					catch (ParseException e)
					{
						material.setQuantity(defaultQuantity);
					}
				}
				EditText unitEdit = (EditText)materialManagementDialog.findViewById(R.id.materialmanagementdialog_unit_edittext);
				if (unitEdit != null)
				{
					material.setQuantityUnit(unitEdit.getText().toString());
				}
				ListItem materialItem = new ListItem(EItemType.itMaterial);
				materialItem.setLeftTitle(material.getNumber());
				materialItem.setLeftDescription(material.getDescription());
				materialItem.setCheckStatus(true);
				materialItem.setData(material);
				materialItem.setChildrenStatus(new String());				
				mAdapter.add(materialItem);
				setListAdapter(mAdapter);
				MaterialSQLHelper materialHelper = new MaterialSQLHelper(MaterialManagementView.this);
				try
				{
					// Without an EAN, the material is always inserted as a new record rather than
					// updated by EAN.
					material.setId(materialHelper.insertMaterialSync(material));
				}
				catch (Throwable e)
				{
					ModalDialog.showErrorDialog(e, MaterialManagementView.this);
				}
				dialog.dismiss();
				sendResponse(RESULT_OK, null);
			}
		});
	}

	/**
	 * Rebuilds the rows from mMaterialList, with the add-entry first and then each material in
	 * load order. The load is started in onCreate before the adapter is created, hence the null
	 * check.
	 */
	private void updateListItems()
	{
		mMaterialItemList.clear();
		mMaterialItemList.add(addOneTimeMaterial());
		
		for (Material material : mMaterialList)
		{
	        ListItem materialItem = createMaterialListItem(material);
	        mMaterialItemList.add(materialItem);
		}
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Shared Cancel handler for all three dialogs: it clears any check set when the dialog opened,
	 * then dismisses the dialog.
	 */
	class NegativeButtonClickListener implements DialogInterface.OnClickListener
    {
		@Override
		public void onClick(DialogInterface theDialog, int theWhichButton)
		{
			deselectAllListItems();
			theDialog.dismiss();
		}
    }
}
