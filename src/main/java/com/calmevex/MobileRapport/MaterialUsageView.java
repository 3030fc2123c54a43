package com.calmevex.MobileRapport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevex.MobileRapport.adapter.ListItemAdapter;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.lists.ESelectionType;
import com.calmevex.MobileRapport.lists.TagsItemList;
import com.calmevex.MobileRapport.model.Material;

import java.io.Serializable;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MaterialUsageView extends ListItemView
{
    /**
     * -1 means no row is selected. The long-click listener sets a list position here, and
     * deleteMaterial uses it as an adapter index and then resets it. List positions and adapter
     * positions must therefore stay aligned.
     */
    private int mLastSelectedMaterial = -1;
    private BitmapDrawable mQuantityViewDrawable = null;

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean wasHandled = true;

        switch (item.getItemId())
        {
            // deleteMaterial uses mLastSelectedMaterial. The long-click listener sets it, and that
            // listener is the only path that opens this menu.
            case R.id.general_context_delete:

                // Delete selected element.
                deleteMaterial();

                // Check if the context menu info can be removed.
                if (mShowsContextMenuInfo == true && mAdapter.getCount() <= 1)
                {
                    // A count of 1 means only the append row is left, so no material remains to
                    // long-press.
                    removeContextMenuInfo();
                }
                break;

            default:
                wasHandled = super.onContextItemSelected(item);
                break;
        }

        return wasHandled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.listitemlist);

        // The append row is added before any material, so it always sits at position 0.
        // onListItemClick treats position 0 as that row.
        TagsItemList materialItemList = new TagsItemList(ESelectionType.tiltNotType, 0, 0, 0, 0);

        // Create the new booking list item.
        ListItem materialAdditionItem = new ListItem(EItemType.itNewBooking);
        materialAdditionItem.setLeftIconResourceId(mScalingIconAssistant.getAddIcon());
        materialAdditionItem.setLeftTitle(getString(R.string.common_append));

        // Add the new booking item as the first element to the list.
        materialItemList.add(materialAdditionItem);

        // The append row is always created fresh. Only materials come from the saved state, and
        // addItems skips null entries, so items saved without material data produce no row.
        if (savedInstanceState != null)
        {
            // Get the materials from the saved instance state.
            @SuppressWarnings("unchecked")
            ArrayList<Material> materials = (ArrayList<Material>)savedInstanceState.getSerializable("Materials");

            // Add the items from the save instance state.
            addItems(materialItemList, materials);
        }
        else
        {
            // Handle the bundle (search for materials).
            handleBundle(materialItemList);
        }

        // Create the list item adapter.
        mAdapter = new ListItemAdapter(this, R.layout.listitem, materialItemList);

        // Bind the list item adapter to the list view.
        setListAdapter(mAdapter);

        // Check to see if this view was called from the assistant or not.
        boolean fromAssistant = getIntent().getBooleanExtra("fromAssistant", false);

        // -1 is the value of Activity.RESULT_OK. Outside the assistant, back passes -1 and cancel
        // passes RESULT_CANCELED. From the assistant, back passes RESULT_CANCELED and next passes
        // -1.
        FrameLayout firstLeftFrameLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_left_1);
        ImageView firstLeftIcon = (ImageView)findViewById(R.id.adapter_header_icon_left_1);
        FrameLayout secondRightFrameLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_right_2);
        ImageView secondRightIcon = (ImageView)findViewById(R.id.adapter_header_icon_right_2);

        // Check if the activity was called from the assistant.
        if (fromAssistant == false)
        {
            // Add the header.
            addHeader(R.drawable.layer_header_background_brown, mScalingSelectorAssistant.getBackSelector(), 0,
                      R.string.header_title_materialusage, R.color.white, 0, 0, mScalingSelectorAssistant.getCancelSelector());

            // Set the buttons to listen for the click events.
            if (firstLeftFrameLayout != null)
                firstLeftFrameLayout.setOnClickListener(setButtonListener(-1));
            if (firstLeftIcon != null)
                firstLeftIcon.setOnClickListener(setButtonListener(-1));
            if (secondRightFrameLayout != null)
                secondRightFrameLayout.setOnClickListener(setButtonListener(Activity.RESULT_CANCELED));
            if (secondRightIcon != null)
                secondRightIcon.setOnClickListener(setButtonListener(Activity.RESULT_CANCELED));
        }
        else
        {
            // Add the new header.
            addHeader(R.drawable.layer_header_background_brown, mScalingSelectorAssistant.getBackSelector(), 0,
                      R.string.header_title_materialusage, R.color.white, 0, 0, mScalingSelectorAssistant.getNextSelector());

            // Set the buttons to listen for the click events.
            if (firstLeftFrameLayout != null)
                firstLeftFrameLayout.setOnClickListener(setButtonListener(Activity.RESULT_CANCELED));
            if (firstLeftIcon != null)
                firstLeftIcon.setOnClickListener(setButtonListener(Activity.RESULT_CANCELED));
            if (secondRightFrameLayout != null)
                secondRightFrameLayout.setOnClickListener(setButtonListener(-1));
            if (secondRightIcon != null)
                secondRightIcon.setOnClickListener(setButtonListener(-1));
        }

        // Set the long click listener for the list item.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            // Returning true consumes every long click. The context menu therefore opens only
            // through showContextMenu below, and only for material rows; the append row gets no
            // menu.
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int itemPosition, long itemId)
            {
                // Get the list item.
                ListItem item = (ListItem)getListView().getItemAtPosition(itemPosition);

                // Check if the list item is a material item.
                if (item.getType() == EItemType.itMaterial)
                {
                    // Save the last selected material item.
                    mLastSelectedMaterial = itemPosition;

                    // Show the context menu.
                    getListView().showContextMenu();
                }

                // Without true, the default long-press handling of the registered list view would
                // also try to show the context menu.
                return true;
            }
        });

        // Register the long clicking elements for the context menu.
        registerForContextMenu(getListView());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.general_context_menu, menu); // Delete.
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Saved under "Materials", the key onCreate reads back.
        super.onSaveInstanceState(savedInstanceState);

        // Get the list item adapter.
        TagsItemList items = mAdapter.getTagsItems();

        // Create an array list of materials.
        ArrayList<Material> material = new ArrayList<Material>();

        // Add all items from the item list.
        for (ListItem item1 : items)
        {
            // Every item's data is cast, whatever its type. Rows without data add null entries,
            // which addItems skips on restore.
            material.add((Material)item1.getData());
        }

        // Save the materials bundle.
        savedInstanceState.putSerializable("Materials", material);
    }

    /**
     * The request code is stored as a string resource and must parse as an int. openActivity uses
     * the same resource. The adapter is rebuilt and the rows refreshed after every result,
     * whatever its request code.
     */
    @Override
    protected void onActivityResult(int theRequestCode, int theResultCode, Intent theData)
    {
        // Get the items of the adapter.
        TagsItemList itemList = mAdapter.getTagsItems();

        // Check the request code.
        if (theRequestCode == Integer.parseInt(getString(R.string.request_code_materialusage_view_to_materialmanagement_view)))
        {
            // Get the extra data bundle.
            Bundle bundle = theData.getExtras();

            // Check the bundle.
            if (bundle != null)
            {
                // Get the key set.
                Set<String> keySet = bundle.keySet();

                // Analyze the key set.
                for (String key : keySet)
                {
                    // Only the extra under the material usage key is read; other keys in the
                    // result are ignored.
                    if (key.equals(getString(R.string.extradata_materialusage)))
                    {
                        // Get the material object.
                        Material material = (Material)theData.getSerializableExtra(key);

                        // Check the material.
                        if (material != null)
                        {
                            // Get the id of the material that has been used.
                            long materialDBId = material.getId();

                            // Check if the material is already in the list.
                            ListItem existingListItem = checkForListItem(materialDBId);

                            // Set the main modified flag.
                            mMainModified = true;

                            // Check if the material to add already exists in the list.
                            if (existingListItem != null)
                            {
                                // The same material ID merges into the existing row by adding the
                                // quantities instead of adding a second row. Example: 2.5 existing
                                // plus 1.0 returned gives 3.5; refreshMaterialUsageItems then
                                // updates the shown text.
                                addMaterialToExistingItem(existingListItem, material);
                            }
                            else
                            {
                                // Create a new list item and set its properties.
                                ListItem materialUsageListItem = new ListItem(EItemType.itMaterial);
                                // "%1$,.1f" uses grouping and one decimal in the default locale.
                                // Example: 1234.56 shows as "1,234.6" in English and "1.234,6" in
                                // German.
                                materialUsageListItem.setCenterTitle(String.format("%1$,.1f", material.getQuantity()));
                                materialUsageListItem.setCenterDescription(material.getQuantityUnit());
                                materialUsageListItem.setRightTitle(material.getNumber());
                                materialUsageListItem.setRightDescription(material.getDescription());
                                materialUsageListItem.setChildrenStatus(new String());
                                materialUsageListItem.setData(material);

                                // Add the new item to the item list.
                                itemList.add(materialUsageListItem);
                            }
                        }
                    }
                }
            }
        }

        // Create a new adapter with the material items.
        mAdapter = new ListItemAdapter(this, R.layout.listitem, itemList);

        // Bind the list adapter to this activity.
        setListAdapter(mAdapter);

        // Refresh the material item values.
        refreshMaterialUsageItems();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Get the list item.
        ListItem item = (ListItem)getListView().getItemAtPosition(position);

        // Check the position.
        if (position == 0)
        {
            // Open the activity.
            openActivity(item);
        }
        else
        {
            // Create an alert dialog.
            AlertDialog.Builder materialManagementDialogBuilder = new AlertDialog.Builder(this);

            // Get the material.
            final Material material = (Material)item.getData();

            // Set the title of the dialog.
            materialManagementDialogBuilder.setTitle(getString(R.string.materialmanagement_dialog_title));

            // Create the inflater.
            LayoutInflater inflater = LayoutInflater.from(materialManagementDialogBuilder.create().getContext());

            // Inflate the material management dialog.
            final View materialManagementDialog = inflater.inflate(R.layout.materialmanagementdialog, null);

            // Get the EAN of the material.
            final EditText eanEdit = (EditText)materialManagementDialog.findViewById(R.id.materialmanagementdialog_ean_edittext);

            // Check the EAN.
            if (eanEdit != null)
            {
                // Disable the EAN edit.
                eanEdit.setFocusable(false);

                // Set the EAN text.
                eanEdit.setText(material.getEAN());
            }

            // Get the description of the material.
            final EditText descriptionEdit = (EditText)materialManagementDialog.findViewById(R.id.materialmanagementdialog_description_edittext);

            // Check the description.
            if (descriptionEdit != null)
            {
                // Disable the description edit.
                descriptionEdit.setFocusable(false);

                // Set the description text.
                descriptionEdit.setText(material.getDescription());
            }

            // Get the quantity of the material.
            final EditText quantityEdit = (EditText)materialManagementDialog.findViewById(R.id.materialmanagementdialog_quantity_edittext);

            // Check the quantity.
            if (quantityEdit != null)
            {
                // Set the quantity text.
                quantityEdit.setText(String.format("%1$.1f", material.getQuantity()));

                // Get the quantity title view.
                TextView quantityTextView = (TextView)materialManagementDialog.findViewById(R.id.materialmanagementdialog_quantity_title_textview);
                quantityTextView.setVisibility(View.VISIBLE);

                // Set the quantity unit and measure the text view.
                quantityTextView.setText(material.getQuantityUnit());
                // The unit view is not yet attached to a window, so it is measured with
                // UNSPECIFIED specs and laid out by hand before its drawing cache can hold an
                // image of the unit text.
                quantityTextView.setDrawingCacheEnabled(true);
                quantityTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                         View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                quantityTextView.layout(0, 0, quantityTextView.getMeasuredWidth(), quantityTextView.getMeasuredHeight());

                // Get the drawing cache of the view.
                Bitmap quantityBitmap = quantityTextView.getDrawingCache();

                // Set the drawable of the quantity view.
                if (quantityBitmap != null)
                {
                    // The drawing cache is destroyed when caching is switched off below, so a copy
                    // is kept. If no bitmap was produced, the drawable from an earlier dialog is
                    // reused.
                    mQuantityViewDrawable = new BitmapDrawable(quantityBitmap.copy(quantityBitmap.getConfig(), quantityBitmap.isMutable()));
                }

                // Set the drawable as compound drawable.
                quantityEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, mQuantityViewDrawable, null);

                // Disable the cache of the quantity view and hide it.
                quantityTextView.setDrawingCacheEnabled(false);
                // Hidden after rendering, so the unit shows only as the right-hand compound
                // drawable inside the quantity field.
                quantityTextView.setVisibility(View.GONE);

                // Create the quantity edit focus changed listener.
                quantityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {
                    // Selecting the old value on focus lets typed input replace it.
                    @Override
                    public void onFocusChange(View theView, boolean theHasFocus)
                    {
                        // Check if the quantity text has the focus.
                        if (theHasFocus)
                        {
                            // Get the edit text.
                            EditText quantityEdit = (EditText)theView;

                            // Select the old text.
                            quantityEdit.selectAll();
                        }
                    }
                });

                // Create a text watcher.
                quantityEdit.addTextChangedListener(new TextWatcher()
                {
                    // Add the position attribute.
                    private int position = 0;

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // Do nothing here.
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                        // Save the state before the decimal sign.
                        this.position = after;
                    }

                    @Override
                    public void afterTextChanged(Editable theEditable)
                    {
                        // A typed point becomes the locale's decimal sign when that sign is not
                        // a point. setText re-enters this method, but the new text holds no
                        // point, so this branch runs only once per edit. The cursor is set to
                        // the "after" count saved by beforeTextChanged.
                        String quantityText = quantityEdit.getText().toString();
                        char decimalSeparator = new DecimalFormatSymbols(Locale.getDefault()).getDecimalSeparator();

                        // Check if the decimal sign is altered.
                        if (decimalSeparator != '.' && quantityText.contains("."))
                        {
                            // Replace the decimal sign.
                            quantityText = quantityText.replace('.', decimalSeparator);

                            // Set the text.
                            quantityEdit.setText(quantityText);

                            // Check the position.
                            if (this.position >= 0)
                            {
                                // Set the position.
                                quantityEdit.setSelection(this.position);
                            }
                        }
                    }
                });
            }

            // Set the view of the modal dialog.
            materialManagementDialogBuilder.setView(materialManagementDialog);

            // Create and implement the positive-button listener.
            class PositiveButtonClickListener implements DialogInterface.OnClickListener
            {
                /**
                 * Changes the Material object in place. That object is the row's data, so no new
                 * list item is needed. An empty field leaves the quantity unchanged.
                 */
                @Override
                public void onClick(DialogInterface theDialog, int theWhichButton)
                {
                    // Get the quantity edit text.
                    EditText quantityEdit = (EditText)materialManagementDialog.findViewById(R.id.materialmanagementdialog_quantity_edittext);

                    boolean validParameters = true;

                    // Check the quantity edit control.
                    if (quantityEdit != null)
                    {
                        // Check if the text is empty.
                        if (quantityEdit.getText().toString().equals("") == false)
                        {
                            try
                            {
                                // Parsing follows the default locale and reads only the leading
                                // number. Under a German locale "1.234,5" gives 1234.5; under an
                                // English locale "2,5" gives 25, because the comma there is a
                                // grouping sign. A ParseException comes only when the text does
                                // not start with a number.
                                NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());

                                // Parse the string to a number.
                                Number number = nf.parse(quantityEdit.getText().toString());

                                // Get the double value of the number.
                                double value = number.doubleValue();

                                // Set the quantity of the material.
                                material.setQuantity(value);
                            }
                            catch (NumberFormatException error)
                            {
                                validParameters = false;
                            }
                            catch (ParseException error)
                            {
                                validParameters = false;
                            }

                            // On an invalid value the material keeps its old quantity and the
                            // error dialog is shown. The method returns before the list is
                            // refreshed.
                            if (validParameters == false)
                            {
                                // Show the error modal dialog.
                                ModalDialog.showErrorDialog(materialManagementDialog.getContext(),
                                                            R.string.error_message_materialmanagement_invalid_value, android.R.string.ok);

                                return;
                            }
                        }
                    }

                    // Close the dialog.
                    theDialog.dismiss();

                    // Notify the adapter for data set changes.
                    setListAdapter(mAdapter);
                    // The adapter is set again and the views invalidated, so the edited row is
                    // redrawn.
                    getListView().invalidateViews();

                    // Refresh the values of the material items.
                    refreshMaterialUsageItems();
                }
            }

            // Set the positive modify button with a new OnClickListener.
            materialManagementDialogBuilder.setPositiveButton(getString(R.string.common_modify), new PositiveButtonClickListener());

            // Create and implement the negative-button listener.
            class NegativeButtonClickListener implements DialogInterface.OnClickListener
            {
                @Override
                public void onClick(DialogInterface theDialog, int theWhichButton)
                {
                    // Close the dialog.
                    theDialog.dismiss();
                }
            }

            // Set the negative cancel button with a new OnClickListener.
            materialManagementDialogBuilder.setNegativeButton(getString(R.string.default_cancel_button_no), new NegativeButtonClickListener());

            // Show the alert dialog.
            AlertDialog dialog = materialManagementDialogBuilder.show();

            // Set the soft input mode.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    protected void onRestart()
    {
        // Apply the transitions.
        if (mApplication.isDeviceCustomAnimationCompatible() == true)
        {
            // The slide transition is applied only on devices flagged as compatible with custom
            // animations.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }

        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        // The context menu info is added once at least one material row exists; a count above 1 is
        // needed because the append row always counts. The flag stops it from being added twice.
        super.onResume();

        // Check if the context menu info is attached.
        if (mShowsContextMenuInfo == false && mAdapter.getCount() > 1)
        {
            // Append the context menu info.
            appendContextMenuInfo();

            // Reset the list adapter.
            setListAdapter(mAdapter);
        }
    }

    /**
     * Only rows carrying data are sent back. The cast to Serializable selects the Serializable
     * overload of putExtra. The key matches the one onActivityResult reads from
     * MaterialManagementView.
     */
    @Override
    protected void prepareIntent(Intent theIntent)
    {
        // Initialize a list of materials.
        List<Material> materials = new ArrayList<Material>();

        // Iterate over each tags item (material).
        for (ListItem item : mAdapter.getTagsItems())
        {
            if (item.getData() != null)
            {
                materials.add((Material)item.getData());
            }
        }

        // Add the material list instance.
        theIntent.putExtra(getString(R.string.extradata_materialusage), (Serializable)materials);
    }

    /**
     * Add the material usage elements.
     *
     * @param theList.
     * @param theMaterial.
     */
    private void addItems(TagsItemList theList, List<Material> theMaterial)
    {
        // Analyze the material list.
        for (Material material : theMaterial)
        {
            // Null entries are skipped, so a list with nulls yields fewer rows than entries.
            if (material != null)
            {
                // Create a new list item and set its properties.
                ListItem materialAdditionItem = new ListItem(EItemType.itMaterial);
                materialAdditionItem.setCenterTitle(String.format("%1$,.1f", material.getQuantity()));
                materialAdditionItem.setCenterDescription(material.getQuantityUnit());
                materialAdditionItem.setRightTitle(material.getNumber());
                materialAdditionItem.setRightDescription(material.getDescription());
                materialAdditionItem.setChildrenStatus(new String());
                materialAdditionItem.setData(material);

                // Add the element to the list.
                theList.add(materialAdditionItem);
            }
        }
    }

    /**
     * Add the material to an existing item in the list.
     *
     * @param theExistingListItem
     * @param theMaterialToAdd
     */
    private void addMaterialToExistingItem(ListItem theExistingListItem, Material theMaterialToAdd)
    {
        // Get the quantity of the new material.
        double addition = theMaterialToAdd.getQuantity();

        // Get the existing material.
        Material existingMaterial = (Material)theExistingListItem.getData();

        // Get the previous quantity of the material.
        double existingQuantity = existingMaterial.getQuantity();

        // Set the new quantity for the material.
        existingMaterial.setQuantity(existingQuantity + addition);
    }

    /**
     * Iterate over the list and check for an existing list item regarding the ID of the material.
     *
     * @param theId.
     * @return ListItem.
     */
    private ListItem checkForListItem(long theId)
    {
        ListItem result = null;

        // Iterate over all items of the list.
        ListView listView = getListView();

        // The scan starts at position 0, so it includes the append row; rows without a Material
        // are skipped.
        for (int i = 0; i < listView.getCount(); i++)
        {
            // Get the list item.
            ListItem listItem = (ListItem)listView.getItemAtPosition(i);

            // Check the list item.
            if (listItem != null)
            {
                // Get the material.
                Material material = (Material)listItem.getData();

                if (material != null)
                {
                    // Get the ID of the material.
                    long materialId = material.getId();

                    if (materialId == theId)
                    {
                        result = listItem;
                        // The first row with a matching ID is returned, even if several share that
                        // ID.
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Delete the material (usage) based on the saved last selected material index.
     */
    private void deleteMaterial()
    {
        // Get the material item.
        ListItem id = mAdapter.getItem(mLastSelectedMaterial);

        // Remove the material item from the list.
        mAdapter.remove(id);

        // Set the modified flag.
        mModified = true;
        // Both flags are set here. Adding a material through onActivityResult sets only
        // mMainModified.
        mMainModified = true;

        // Reset the saved index.
        mLastSelectedMaterial = -1;
    }

    /**
     * Handle the given bundle and display the extra information.
     *
     * @param theMaterialItemList
     */
    @SuppressWarnings("unchecked")
    private void handleBundle(TagsItemList theMaterialItemList)
    {
        // Get the extra data bundle of the intent.
        Bundle bundle = getIntent().getExtras();

        // Check the bundle.
        if (bundle != null)
        {
            // Get the key set of the bundle.
            Set<String> keySet = bundle.keySet();

            // Initialize the result list.
            List<Material> materialList = new ArrayList<Material>();

            // Analyze the key set.
            for (String key : keySet)
            {
                // Get the serialized extra data.
                Object data = getIntent().getSerializableExtra(key);

                // Each extra holding a list replaces materialList. If several such extras exist,
                // the last one iterated wins, and a Bundle's key order is not defined. The cast
                // does not check element types.
                if (data instanceof List<?>)
                {
                    try
                    {
                        // Cast the data.
                        materialList = (List<Material>)getIntent().getSerializableExtra(key);
                    }
                    catch (ClassCastException error)
                    {
                        ModalDialog.showErrorDialog(error, this);
                    }
                }
            }

            // Add the material to the list.
            addItems(theMaterialItemList, materialList);
        }
    }

    /**
     * Open the activity.
     *
     * @param theSelectedItem
     */
    private void openActivity(ListItem theSelectedItem)
    {
        // Create the intent.
        Intent materialUsageIntent = new Intent(this, MaterialManagementView.class);

        // Start the activity.
        startActivityForResult(materialUsageIntent,
                               Integer.parseInt(getString(R.string.request_code_materialusage_view_to_materialmanagement_view)));
        openTransition();
    }

    /**
     * Refresh the values of all material items.
     */
    private void refreshMaterialUsageItems()
    {
        // Iterate over all items of the adapter.
        for (int i = 0; i < getListAdapter().getCount(); i++)
        {
            // Get the list item by position.
            ListItem listItem = (ListItem)getListAdapter().getItem(i);

            // Get the material.
            Material material = (Material)listItem.getData();

            // Set the values if the material is valid.
            if (listItem != null && material != null)
            {
                // Set the values of the list item.
                listItem.setCenterTitle(String.format("%1$,.1f", material.getQuantity()));
                // All texts are rebuilt from the Material, so the row follows any in-place change
                // made by the edit dialog or by a merge.
                listItem.setCenterDescription(material.getQuantityUnit());
                listItem.setRightTitle(material.getNumber());
                listItem.setRightDescription(material.getDescription());
            }
        }
    }
}
