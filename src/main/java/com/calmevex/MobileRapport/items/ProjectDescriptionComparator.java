/*
 * Sorts list items by the description of the Project held in each item's data, using
 * case-sensitive String.compareTo.
 */
package com.calmevex.MobileRapport.items;

import com.calmevex.MobileRapport.model.Project;

import java.util.Comparator;

public class ProjectDescriptionComparator implements Comparator<ListItem>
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
		// The cast throws ClassCastException if an item's data is not a Project.
		Project leftProject = (Project)theLhs.getData();
		Project rightProject = (Project)theRhs.getData();
		
		String leftStr;
		String rightStr;
		
		if(leftProject != null)
			leftStr = leftProject.getDescription();
		else leftStr = new String();
		
		if(rightProject != null)
			rightStr = rightProject.getDescription();
		else rightStr = new String();
		
		// Comparison goes by character code, so "Zinc" sorts before "apple", and null data, taken
		// as an empty string, sorts first.
		return leftStr.compareTo(rightStr);
	}
}
