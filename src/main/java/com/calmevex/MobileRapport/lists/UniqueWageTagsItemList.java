/*
 * Narrows the tagged list so it accepts only wage items and separator-wage items, and it refuses a
 * new one whose Wage name equals the name of a Wage already in the list. Names are compared with
 * String.equals, so the match is case-sensitive.
 */
package com.calmevex.MobileRapport.lists;

import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.model.Wage;

public class UniqueWageTagsItemList extends TagsItemList
{

	private static final long serialVersionUID = 8567945399891507331L;

	public UniqueWageTagsItemList(ESelectionType theType,
			int theCheckBoxActiveRessourceId,
			int theCheckBoxInactiveRessourceId,
			int theRadioButtonSelectedRessourceId,
			int theRadioButtonNotSelectedRessourceId)
	{
		super(theType,
				theCheckBoxActiveRessourceId,
				theCheckBoxInactiveRessourceId,
				theRadioButtonSelectedRessourceId,
				theRadioButtonNotSelectedRessourceId);
	}

	/**
	 * Hierdurch wird das Anhaengen von Wage-Eintraegen 
	 * mit identischen Namen an die Liste verhindert. 
	 */
	@Override
	public boolean add( ListItem theAddableItem )
	{
		// Stays false, with nothing added, when the item is null, has any other item type, or
		// repeats an existing wage name.
		boolean result = false;
		if ( theAddableItem != null )
		{
			if ( theAddableItem.getType() == EItemType.itWage ||
					 theAddableItem.getType() == EItemType.itSeperatorWage )
			{
				boolean hasItem = false;
				
				for( ListItem item : this )
				{
					Wage wage = (Wage)item.getData();
					Wage addableWage = (Wage)theAddableItem.getData();
					if ( wage != null &&
							 addableWage != null &&
							 wage != null &&
							 addableWage != null )
					{
						// hasItem is overwritten for each entry, so the loop has to stop at the
						// first match or a later mismatch would reset it. Example: with names [X,
						// Y], adding X sets hasItem true at the first entry and breaks.
						hasItem = wage.getName().equals( addableWage.getName() );
						if ( hasItem )
						{
							break;
						}
					}
				}
				if ( !( hasItem ) ||
						 ( theAddableItem.getData() == null ) )
				{
					result = super.add( theAddableItem );
				}
			}
		}
		return result;
	}
}
