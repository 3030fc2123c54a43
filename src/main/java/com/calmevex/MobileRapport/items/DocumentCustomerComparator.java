/*
 * Sorts list items by the customer of the Document held in each item's data, using case-sensitive
 * String.compareTo.
 */
package com.calmevex.MobileRapport.items;

import com.calmevex.MobileRapport.model.Document;

import java.util.Comparator;

public class DocumentCustomerComparator implements Comparator<ListItem>
{
	// PUBLIC METHODES
	@Override
	public boolean equals(Object theObject) 
	{
		return false;
	}

	@Override
	public int compare(ListItem theLhs, ListItem theRhs) 
	{
		// The cast throws ClassCastException if an item's data is not a Document.
		Document leftProject = (Document)theLhs.getData();
		Document rightProject = (Document)theRhs.getData();
		
		String leftStr;
		String rightStr;
		
		// An item with null data compares as an empty string and so sorts before any item with a
		// non-empty customer.
		if(leftProject != null)
			leftStr = leftProject.getCustomer();
		else leftStr = new String();
		
		if(rightProject != null)
			rightStr = rightProject.getCustomer();
		else rightStr = new String();
		
		return leftStr.compareTo(rightStr);
	}
}
