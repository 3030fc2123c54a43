/*
 * Shows a checkable list of employees loaded asynchronously from the local database, and
 * prepareIntent puts the checked ones into an intent keyed by search name. Rows are rebuilt in
 * updateListItems from mEmployeeList in the same order, so a click position indexes both. Each
 * rebuild applies the default employee first and then the launching intent's selections through
 * handleBundle; intent employees the database lacks are appended as checked rows. The view
 * registers with the application's SyncManager in onCreate and unregisters in onDestroy. While an
 * employee sync runs it shows a wait message and reloads once the download callback arrives.
 */
package com.calmevex.MobileRapport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevex.MobileRapport.adapter.ListItemAdapter;
import com.calmevex.MobileRapport.database.EmployeeSQLHelper;
import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.interfaces.SyncEmployeeHandler;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.lists.ESelectionType;
import com.calmevex.MobileRapport.lists.TagsItemList;
import com.calmevex.MobileRapport.model.Employee;
import com.calmevex.MobileRapport.synchronization.ESynchronizationType;
import com.calmevex.MobileRapport.synchronization.SyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as its own DatabaseHandler for the full employee load and as the sync callback; the
 * default-employee lookup uses the separate mEmployeeHandler.
 */
public class EmployeeView extends ListItemView implements DatabaseHandler<Employee>, SyncEmployeeHandler {
	
	/**
	 * Extras of the launching intent, kept so that each reload can check the preselected employees
	 * again.
	 */
	private Bundle mEmployeeBundle = null;
	private TagsItemList mEmployeeItemList = null;
	/**
	 * Same order as the adapter rows, so onListItemClick can index it by list position.
	 */
	private ArrayList<Employee> mEmployeeList = new ArrayList<Employee>();
	/**
	 * Links each row to its employee; prepareIntent reads the row check status through it.
	 */
	private HashMap<ListItem, Employee> mEmployees = new HashMap<ListItem, Employee>();
	private EmployeeSQLHelper mEmployeeSQLHelper = null;
	/**
	 * Intent employees with no matching database row, rebuilt by every handleBundle call.
	 */
	private ArrayList<Employee> mNotVisibleEmployees = new ArrayList<Employee>();
	private boolean mFromAssistant = false;
	private DatabaseHandler<Employee> mEmployeeHandler = null;
	/**
	 * Stays null unless the assistant-mode lookup returns an employee.
	 */
	private String mDefaultSearchName = null;

	/**
	 * Reloads whatever theError holds, so even a failed download removes the wait animation
	 * through onLoadFinished.
	 */
	@Override
	public void employeesDownloaded(Exception theError) {
		mEmployeeSQLHelper.getEmployeesAsync(null, this);
	}
	
	@Override
	public void employeesSyncStarted() {
		String waitMessage = String.format(getString(R.string.synchronization_info_message), getString(R.string.synchronization_info_employees));
		
		showWaitAnimation(null, waitMessage);
	}
	
	@Override
	public void onCountFinished(int theCount, Object theObject, Exception theException) {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listitemlist);
		
		mEmployeeItemList = new TagsItemList(ESelectionType.tiltCheckBoxType, R.drawable.checkmark, R.drawable.checkmark_notselected, 0, 0);
		
		mAdapter = new ListItemAdapter(this, R.layout.listitem, mEmployeeItemList);
		
		setListAdapter(mAdapter);
		
		// Create EmployeeSQLHelper instance
		mEmployeeSQLHelper = new EmployeeSQLHelper(this);
		
		MobileRapport application = (MobileRapport)getApplication();
		SyncManager syncManager = application.getSyncManager();
		// Registering before the status check means a sync that ends after the check still reaches
		// employeesDownloaded.
		syncManager.addEmployeeHandler(this);

		boolean isSyncing = false;
		if(syncManager.getSyncStatus() == ESynchronizationType.stEmployee) {
			String waitMessage = String.format(getString(R.string.synchronization_info_message), getString(R.string.synchronization_info_employees));
			
			showWaitAnimation(null, waitMessage);
			
			isSyncing = true;
		}
		
		if(savedInstanceState == null) {
			// Entered first time.
			if(!isSyncing) {	
				// Skipped while syncing, because employeesDownloaded starts the load once the sync
				// is done.
				mEmployeeSQLHelper.getEmployeesAsync(null, this);
			}
			
			// Get list of employees from intent
			mEmployeeBundle = getIntent().getExtras();
			
			// refresh
			handleBundle(mEmployeeBundle);

		} else { // Entered second time.
			// Get list of employees from intent, applied again on later reloads
			mEmployeeBundle = getIntent().getExtras();
			
			try {
				// If the saved value is not an ArrayList, the error dialog is shown and the list
				// stays empty.
				mEmployeeList = (ArrayList<Employee>)savedInstanceState.getSerializable("Employees");;
			} catch(ClassCastException e) {
				ModalDialog.showErrorDialog(e, this);
			}

			// A restore rebuilds rows from the saved check flags only; handleBundle is not run, so
			// intent selections are not reapplied until a reload.
			mSelectedItemsCount = 0;
			
			for(Employee employee : mEmployeeList) {						
				ListItem employeeItem = new ListItem(EItemType.itEmployee);
				employeeItem.setLeftTitle(employee.getSearchName());
				employeeItem.setCheckStatus(employee.IsChecked());
				
				if(employee.IsChecked()) 
					mSelectedItemsCount++;
				
				mEmployeeItemList.add(employeeItem);
				mEmployees.put(employeeItem, employee);
			}
		}
		
		mFromAssistant = getIntent().getBooleanExtra("fromAssistant", false);
		
		FrameLayout firstLeftFrameLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_left_1);
		ImageView firstLeftIcon = (ImageView)findViewById(R.id.adapter_header_icon_left_1);
		FrameLayout secondRightFrameLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_right_2);
		ImageView secondRightIcon = (ImageView)findViewById(R.id.adapter_header_icon_right_2);

		// Outside assistant mode the left controls get code -1 and the right ones code 0;
		// assistant mode swaps the two codes.
		if(!mFromAssistant) {
			addHeader(R.drawable.layer_header_background_blue, mScalingSelectorAssistant.getBackSelector(), 0, R.string.header_title_employee, R.color.white, 0, 0, 
													mScalingSelectorAssistant.getCancelSelector());
			
			if(firstLeftFrameLayout != null) 
				firstLeftFrameLayout.setOnClickListener(setButtonListener(-1));
			
			if(firstLeftIcon != null)
				firstLeftIcon.setOnClickListener(setButtonListener(-1));
			
			if(secondRightFrameLayout != null)
				secondRightFrameLayout.setOnClickListener(setButtonListener(0));
			
			if(secondRightIcon != null)
				secondRightIcon.setOnClickListener(setButtonListener(0));
			
		} else {
			addHeader(R.drawable.layer_header_background_blue, mScalingSelectorAssistant.getBackSelector(), 0, R.string.header_title_employee, R.color.white, 0, 0, 
													mScalingSelectorAssistant.getNextSelector());
			
			if(firstLeftFrameLayout != null) 
				firstLeftFrameLayout.setOnClickListener(setButtonListener(0));
			
			if(firstLeftIcon != null)
				firstLeftIcon.setOnClickListener(setButtonListener(0));
			
			if(secondRightFrameLayout != null)
				secondRightFrameLayout.setOnClickListener(setButtonListener(-1));
			
			if(secondRightIcon != null)
				secondRightIcon.setOnClickListener(setButtonListener(-1));
			
			// Initialize DatabaseHandler for Employee
			initializeEmployeeHandler();
			
			// Look up the default employee from the configuration so it gets checked
			String defaultValue = application.getConfiguration().getEmployee().getDefaultValue();
			// If this lookup finishes before the main load, updateListItems works on an empty
			// list, but mDefaultSearchName is kept and applied again when onLoadFinished rebuilds.
			if(defaultValue != null && (defaultValue.length() > 0)) {
				EmployeeSQLHelper helper = new EmployeeSQLHelper(this);
				helper.getEmployeeForNameAsync(defaultValue, null, mEmployeeHandler);
			}	
		}
		
		// Set Title in the Header
		refreshHeaderTitle();
	}

	@Override
	public void onLoadFinished(List<Employee> theList, Object theObject, Exception theException) {
		removeWaitAnimation();
		
		if(theException == null) {
			// Assumes the helper delivers an ArrayList. Passing true clears every item's check
			// status before the default employee and the intent's selections are applied again.
			mEmployeeList = (ArrayList<Employee>)theList;
			
			updateListItems(true);
			
		} else {
			ModalDialog.showErrorDialog(theException, this);
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    
	    // Saves every employee with its check flag under the key that onCreate reads back.
	    savedInstanceState.putSerializable("Employees", mEmployeeList);
	}
	
	@Override
	protected void onDestroy() {
		MobileRapport application = (MobileRapport)getApplication();
		SyncManager syncManager = application.getSyncManager();
		// Pairs with addEmployeeHandler in onCreate, so the manager stops calling back into this
		// view once it is destroyed.
		syncManager.removeEmployeeHandler(this);
		
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		ListItem item = (ListItem)getListView().getItemAtPosition(position);
		
		// Works because rows and mEmployeeList are built in the same order, including the appended
		// intent employees.
		Employee e = mEmployeeList.get(position);
		
		if(e.IsChecked())
			e.setChecked(false);
		else
			e.setChecked(true);
		
		// Only a non-null row refreshes the header and marks the view as changed.
		if(item != null) {		
			refreshHeaderTitle();
			mModified = true;
			mMainModified = true;
		}
	}
	
	@Override
	protected void prepareIntent(Intent theIntent) {
		// Add Employee for result into the intent
		boolean employeePrepared = false;;
		// Keys are search names, so two checked employees with the same name leave only one extra.
		for(Map.Entry<ListItem, Employee> item : mEmployees.entrySet()) {
			if(item.getKey().getCheckStatus()){
				theIntent.putExtra(item.getValue().getSearchName(), item.getValue());
				employeePrepared = true;
			}
		}

		// The assistant always gets at least one employee back, even when nothing is checked.
		if(!employeePrepared && mFromAssistant) {
			// If nothing is selected, add an empty employee
			Employee nullEmployee = new Employee();
			theIntent.putExtra(nullEmployee.getSearchName(), nullEmployee);
		}
	}
	
	/**
	 * Only the keys come from theBundle; the values are read from the intent. Every matching entry
	 * in mEmployees is checked, and the header counts the checked rows, a preset default employee
	 * among them. Employees with no match are kept for updateListItems to append.
	 */
	private void handleBundle(Bundle theBundle) {
		// Cleared first, so each call recomputes the unmatched set against the current rows.
		mNotVisibleEmployees.clear();
		
		if(theBundle != null) {
			Set<String> keySet = theBundle.keySet();
			for(String key : keySet) {
				// Keys whose intent value is not an Employee are ignored.
				if(getIntent().getSerializableExtra(key) instanceof Employee) {
					Employee employee = (Employee)getIntent().getSerializableExtra(key);
					if(employee != null) {
						
						boolean available = false;
						for(Map.Entry<ListItem, Employee> item : mEmployees.entrySet()) {
							// Every row with the same search name is checked, not just the first.
							if(item.getValue().getSearchName().equals(employee.getSearchName())) {
								available = true;
								item.getKey().setCheckStatus(true);
								item.getValue().setChecked(true);
							}
						}
						
						if(!available)
							mNotVisibleEmployees.add(employee);
					}
				}
			}
		}		
		
		// Counted from the rows, so a checked default employee is included; for example, a default
		// plus two intent employees gives 3.
		mSelectedItemsCount = 0;
		for(ListItem item : mEmployeeItemList) {
			if(item.getCheckStatus())
				mSelectedItemsCount++;
		}
	}
	
	private void initializeEmployeeHandler() {
		// Initialize DatabaseHandler for Employee
		mEmployeeHandler = new DatabaseHandler<Employee>() {
			
			@Override
			public void onLoadFinished(List<Employee> theList, Object theObject, Exception theException) {
				if(theException != null) {
					ModalDialog.showErrorDialog(handleException(theException), EmployeeView.this);
					
				} else {
					// Only the first result is used as the default.
					if(!theList.isEmpty() && theList.get(0) != null) {
						Employee employee = theList.get(0);
						String searchName = employee.getSearchName();
						mDefaultSearchName = searchName;
						
						// Update list items; they check the default employee
						updateListItems(false);
					}
				}
			}
			
			@Override
			public void onCountFinished(int theCount, Object theObject, Exception theException) {}
		};
	}

	private void refreshHeaderTitle() {
		// Set Title in the Header
		TextView title = (TextView)findViewById(R.id.adapter_header_title);
		
		if(title != null) {
			// For a count of 2 the text is the employee title followed by " (2 " and the chosen
			// label, closed with ")".
			StringBuilder titleText = new StringBuilder();
			titleText.append(getResources().getString(R.string.header_title_employee));
			titleText.append(" (");
			titleText.append(mSelectedItemsCount);
			titleText.append(" ");
			titleText.append(getResources().getString(R.string.header_title_employee_chosen));
			titleText.append(")");
			title.setText(titleText);
		}
	}
	
	private void updateListItems(boolean theResetCheckedStatus) {
		// Both are rebuilt together so each row keeps a single matching employee.
		mEmployeeItemList.clear();
		mEmployees.clear();
		
		ArrayList<String> employees = new ArrayList<String>();
		for(Employee employee : mEmployeeList) {						
			ListItem employeeItem = new ListItem(EItemType.itEmployee);
			employeeItem.setLeftTitle(employee.getSearchName());
			employeeItem.setCheckStatus(employee.IsChecked());
			
			mEmployeeItemList.add(employeeItem);
			mEmployees.put(employeeItem, employee);
			
			employees.add(employee.getSearchName());
		}
		
		// Add custom employees if not exists
		for(Employee employee : mNotVisibleEmployees) {
			// Names already loaded from the database are not added twice.
			if(!employees.contains(employee.getSearchName())) {
				ListItem employeeItem = new ListItem(EItemType.itEmployee);
				employeeItem.setLeftTitle(employee.getSearchName());
				employeeItem.setCheckStatus(true);
				
				mEmployeeItemList.add(employeeItem);
				// Appended to mEmployeeList as well, so click positions still line up with rows.
				mEmployeeList.add(employee);
				mEmployees.put(employeeItem, employee);
			}
		}
		
		// Only row statuses are cleared; the employees' own flags are untouched.
		if(theResetCheckedStatus) {
			for(Map.Entry<ListItem, Employee> item : mEmployees.entrySet()) {
				item.getKey().setCheckStatus(false);
			}
		}
		
		// Check the default employee again, whenever the list was loaded. Matched
		// case-insensitively here, while handleBundle matches case-sensitively.
		if(mDefaultSearchName != null) {
			for(Map.Entry<ListItem, Employee> item : mEmployees.entrySet()) {
				if(item.getValue().getSearchName().equalsIgnoreCase(mDefaultSearchName)) {
					item.getKey().setCheckStatus(true);
					item.getValue().setChecked(true);
				}
			}
		}
		
		// refresh
		handleBundle(mEmployeeBundle);
		
		// Set header title
		refreshHeaderTitle();
		
		// Null only before onCreate creates the adapter.
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}
}
