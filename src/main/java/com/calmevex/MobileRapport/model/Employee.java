/*
 * Holds one employee's names, id, internal number and a checked flag. It also offers a lookup that
 * reads all employees through EmployeeSQLHelper and returns one only when exactly one is stored,
 * and getLastName derives a last name from the search name.
 */
package com.calmevex.MobileRapport.model;

import android.content.Context;

import com.calmevex.MobileRapport.database.EmployeeSQLHelper;

import java.util.List;

import sd.sdutils.Constants;

/**
 * Model item for employees.
 */
public class Employee extends BaseItem
{
	private static final long serialVersionUID = 1824753002566736741L;
	
	private String mFullName = Constants.STRING_EMPTY;
	private long mId = 0;
	private boolean mIsChecked = false;
	private String mSearchName = Constants.STRING_EMPTY;
	private String mInternalNumber = Constants.STRING_EMPTY;
	
	
	/**
	 * Returns null for a null context and also whenever the stored list has zero or more than one
	 * employee, so callers get an employee only when the choice is unambiguous.
	 */
	public static Employee getSingleEmployee(final Context theContext)
	{
		if (theContext == null)
		{
			return null;
		}
		
		final EmployeeSQLHelper sqlHelper = new EmployeeSQLHelper(theContext);
		final List<Employee> employees = sqlHelper.getEmployeesSync();
		
		if (employees.size() == 1)
		{
			return employees.get(0);
		}
		
		return null;
	}
	
	
	public String getFullName()
	{
		return mFullName;
	}
	

	public long getId()
	{
		return mId;
	}
	
	
	public String getInternalNumber()
	{
		return mInternalNumber;
	}
	
	
	/**
	 * Takes the text before the first comma of the search name: "Lastname, First" gives
	 * "Lastname"; without a comma the whole search name is returned.
	 */
	public String getLastName()
	{
		final String separator = new String(",");
		int separatorIndex = mSearchName.indexOf(separator);
		
		if (separatorIndex >= 0)
		{
			return mSearchName.subSequence(0, separatorIndex).toString();
		}

		return mSearchName;
	}
	
	
	public String getSearchName()
	{
		return mSearchName;
	}


	public Boolean IsChecked()
	{
		return mIsChecked;
	}
	
	
	public void setChecked(final Boolean theCheck)
	{
		mIsChecked = theCheck;
	}
	
	
	public void setFullName(final String fullName)
	{
		mFullName = fullName;
	}
	
	
	public void setId(final long id)
	{
		mId = id;
	}
	
	
	public void setInternalNumber(final String internalNumber)
	{
		mInternalNumber = internalNumber;
	}
	
	
	public void setSearchName(final String theSearchName)
	{
		mSearchName = theSearchName;
	}
}
