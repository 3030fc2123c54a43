/*
 * Lists the objects passed in the List extra (projects, documents, employees, materials, or nested
 * lists of employees or materials) and returns the data of the checked item. handleBundle fills
 * mListElements before onCreate hands it to the adapter. A tap on an item ends the screen with
 * RESULT_OK, and prepareIntent then writes the checked item's data object into the result. The
 * header cancel button ends the screen with RESULT_CANCELED.
 */
package com.calmevex.MobileRapport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.calmevex.MobileRapport.adapter.ListItemAdapter;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.lists.ESelectionType;
import com.calmevex.MobileRapport.lists.TagsItemList;
import com.calmevex.MobileRapport.model.BaseItem;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.Employee;
import com.calmevex.MobileRapport.model.Material;
import com.calmevex.MobileRapport.model.Project;

import java.util.List;

public class BarCodeSelectionView extends ListItemView
{
    /**
     * Rows shown by the adapter; each row keeps its source object as data so that prepareIntent
     * can return it.
     */
    private TagsItemList mListElements = null;
    /**
     * The raw List extra; set only when the extra is present.
     */
    private List<Object> mObjects = null;
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle theSavedInstanceState)
    {
        super.onCreate(theSavedInstanceState);
        setContentView(R.layout.listitemlist);
        
        mListElements = new TagsItemList(ESelectionType.tiltRadioButtonType, 0, 0, 0, 0);
        
        // Must run before the adapter is created, so the rows are already in mListElements when
        // the adapter receives it.
        this.handleBundle();
        
        mAdapter = new ListItemAdapter(this, R.layout.listitem, mListElements);
        setListAdapter(mAdapter);
 
        this.addHeader(R.drawable.layer_header_background_dark_gray, 0, 0,
                this.getString(R.string.barcode_more_values), R.color.white, "", 0,
                this.mScalingSelectorAssistant.getCancelSelector());
        
        // The frame and the icon get the same listener, so a tap on either cancels, and the result
        // carries no intent data.
        View.OnClickListener cancelOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View theView)
            {
                BarCodeSelectionView.this.sendResponse(Activity.RESULT_CANCELED, null);

                // Animation übergang...
                if (mApplication.isDeviceCustomAnimationCompatible() == true)
                {
                    // The slide-out animation is applied only when the application reports that
                    // custom animations are supported.
                    overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
                }
            }
        };

        FrameLayout cancelFrameLayout = (FrameLayout) this.findViewById(R.id.adapter_frame_header_icon_right_2);

        if (cancelFrameLayout != null)
        {
            cancelFrameLayout.setOnClickListener(cancelOnClickListener);
        }

        ImageView cancel = (ImageView) this.findViewById(R.id.adapter_header_icon_right_2);

        if (cancel != null)
        {
            cancel.setOnClickListener(cancelOnClickListener);
        }
    }

    /**
     * Sends the selection back as soon as an item is clicked.
     * 
     * @param theListView
     * @param theView
     * @param thePosition
     * @param theId
     */
    @Override
    protected void onListItemClick(ListView theListView, View theView, int thePosition, long theId)
    {
        super.onListItemClick(theListView, theView, thePosition, theId);

        // The response is sent right after the superclass handles the click, so one tap both
        // selects and closes, with no confirm step.
        this.sendResponse(Activity.RESULT_OK, null);
    }

    /**
     * Is called in "sendResponse"
     */
    @Override
    protected void prepareIntent(Intent theIntent)
    {
        // Every checked row with data is written under the same extra key, so if more than one
        // were checked only the last in adapter order would remain in the intent.
        for (ListItem item: mAdapter.getTagsItems())
        {
            if((item != null) && (item.getCheckStatus() == true) && (item.getData() != null))
            {
                BaseItem objectItem = (BaseItem) item.getData();
                
                theIntent.putExtra(getString(R.string.extradata_barcodescan), objectItem);
            }
        }        
    }
    
    private void handleBundle()
    {
        Bundle bundle = this.getIntent().getExtras();
        
        if (bundle != null)
        {            
                // The List extra is cast without a type check; its elements may mix any of the
                // types handled in updateListItems.
                List<Object> list = (List<Object>)bundle.get("List");
                
                if(list != null)
                {
                    mObjects = list;                    
                    this.updateListItems();
                }
        }
    }
    
    private void updateListItems()
    {
        for(Object object : mObjects)
        {
            // Each element is tested against every type independently, and an element matching
            // none of them adds no row.
            if((object instanceof Project) == true)
            {
                Project project = (Project)object;
                ListItem projectItem = new ListItem(EItemType.itProject);
                projectItem.setLeftIconResourceId(this.mScalingIconAssistant.getProjectIcon());
                projectItem.setLeftTitle(project.getDescription());
                projectItem.setLeftDescription(project.getNumber());
                projectItem.setChildrenStatus(new String());
                projectItem.setCheckStatus(false);
                projectItem.setData(project);
                mListElements.add(projectItem);
            }
            
            if((object instanceof Document) == true)
            {
                Document document = (Document)object;
                ListItem documentItem = new ListItem(EItemType.itDocument);
                documentItem.setLeftIconResourceId(this.mScalingIconAssistant.getDocumentIcon());
                documentItem.setLeftTitle(document.getReference());
                documentItem.setLeftDescription(document.getNumber());
                documentItem.setChildrenStatus(new String());
                documentItem.setCheckStatus(false);
                documentItem.setData(document);
                mListElements.add(documentItem);
            }
            
            if((object instanceof Employee) == true)
            {
                Employee employee = (Employee)object;
                ListItem employeesItem = this.addEmployeeListItem(employee);
                mListElements.add(employeesItem);
            }
            
            if((object instanceof Material) == true)
            {
                Material material = (Material)object;
                ListItem materialUsageItem = this.addMaterialListItem(material);
                mListElements.add(materialUsageItem);
            }
            
            if((object instanceof List) == true)
            {
                List objects = (List)object;
                
                // Empty nested lists are skipped. For the rest only the first element is checked,
                // and any list whose first element is not an Employee is iterated as Materials.
                if(objects.size() > 0)
                {                   
                    // the first element decides whether the list holds employees or materials
                    if((objects.get(0) instanceof Employee) == true)
                    {
                        List<Employee> employees = (List<Employee>)object;
                        
                        for(Employee employee : employees)
                        {
                            ListItem employeesItem = this.addEmployeeListItem(employee);
                            mListElements.add(employeesItem);
                        }
                    }else{
                        List<Material> material = (List<Material>)object;
                        
                        for(Material materialItem : material)
                        {
                            ListItem materialUsageItem = this.addMaterialListItem(materialItem);
                            mListElements.add(materialUsageItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds an unchecked employee row titled with the search name and described by the internal
     * number; the employee is kept as data for prepareIntent.
     */
    private ListItem addEmployeeListItem(Employee theEmployee)
    {
        ListItem employeesItem = new ListItem(EItemType.itEmployee);
        employeesItem.setLeftIconResourceId(mScalingIconAssistant.getEmployeeIcon());
        employeesItem.setLeftTitle(theEmployee.getSearchName());
        employeesItem.setLeftDescription(theEmployee.getInternalNumber());
        employeesItem.setChildrenStatus(new String());
        employeesItem.setCheckStatus(false);
        employeesItem.setData(theEmployee);
        return employeesItem;
    }
    
    /**
     * Same layout as the employee row, but with the barcode icon and the EAN as description.
     */
    private ListItem addMaterialListItem(Material theMaterial)
    {
        ListItem materialUsageItem = new ListItem(EItemType.itMaterial);
        materialUsageItem.setLeftIconResourceId(mScalingIconAssistant.getBarcodeIcon());
        materialUsageItem.setLeftTitle(theMaterial.getDescription());
        materialUsageItem.setLeftDescription(theMaterial.getEAN());
        materialUsageItem.setChildrenStatus(new String());
        materialUsageItem.setCheckStatus(false);
        materialUsageItem.setData(theMaterial);
        return materialUsageItem;
    }
}
