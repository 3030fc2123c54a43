/*
 * Sorts list items by the number of the Phase held in each item's data, using case-sensitive
 * String.compareTo.
 */
package com.calmevex.MobileRapport.items;

import com.calmevex.MobileRapport.model.Phase;

import java.util.Comparator;

public class PhaseNumberComparator implements Comparator<ListItem>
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
		// The cast throws ClassCastException if an item's data is not a Phase.
		Phase leftPhase = (Phase)theLhs.getData();
		Phase rightPhase = (Phase)theRhs.getData();
		
		String leftStr;
		String rightStr;
		
		if(leftPhase != null)
			leftStr = leftPhase.getNumber();
		else leftStr = new String();
		
		if(rightPhase != null)
			rightStr = rightPhase.getNumber();
		else rightStr = new String();
		
		// Numbers compare as text, so "2" sorts after "10", and null data counts as an empty
		// string and sorts first.
		return leftStr.compareTo(rightStr);
	}
}
