/*
 * Sorts list items by the number of the Document held in each item's data, using case-sensitive
 * String.compareTo.
 */
package com.calmevex.MobileRapport.items;

import com.calmevex.MobileRapport.model.Document;

import java.util.Comparator;

public class DocumentNumberComparator implements Comparator<ListItem>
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
		Document leftDocument = (Document)theLhs.getData();
		Document rightDocument = (Document)theRhs.getData();
		
		String leftStr;
		String rightStr;
		
		if(leftDocument != null)
			leftStr = leftDocument.getNumber();
		else leftStr = new String();
		
		if(rightDocument != null)
			rightStr = rightDocument.getNumber();
		else rightStr = new String();
		
		// Numbers compare as text, character by character, so "10" sorts before "9" because '1' is
		// less than '9'.
		return leftStr.compareTo(rightStr);
	}
}
