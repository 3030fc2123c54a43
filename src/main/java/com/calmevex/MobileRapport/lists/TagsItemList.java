/*
 * Holds ListItem entries as an ArrayList and records the selection style of the list (check box,
 * radio button or none) together with the two drawable resource ids for that style. The
 * constructor picks the matching id pair from the type once, and callers then read the ids and the
 * type through the getters. Each item passed to add is linked back to this list as its parent
 * before it is stored.
 */
package com.calmevex.MobileRapport.lists;

import com.calmevex.MobileRapport.items.ListItem;

import java.util.ArrayList;

public class TagsItemList extends ArrayList<ListItem>
{

	private static final long serialVersionUID = 6733778601665162986L;
	
	/**
	 * Check box ids are kept only for tiltCheckBoxType and radio ids only for tiltRadioButtonType;
	 * the unused pair stays 0.
	 */
	private int mCheckBoxActiveResourceId = 0;
	private int mCheckBoxInactiveResourceId = 0;

	private int mRadioButtonNotSelectedResourceId = 0;
	private int mRadioButtonSelectedResourceId = 0;

	private ESelectionType mType = ESelectionType.tiltNotType;

	public TagsItemList(ESelectionType theType,
			                int theCheckBoxActiveRessourceId,
			                int theCheckBoxInactiveRessourceId,
			                int theRadioButtonSelectedRessourceId,
			                int theRadioButtonNotSelectedRessourceId)
	{
		super();
		mType = theType;
		// Example: tiltRadioButtonType with ids (a, b, c, d) keeps c and d and leaves both check
		// box ids at 0, while tiltNotType leaves all four at 0.
		switch ( mType )
		{
			case tiltCheckBoxType    :				
				mCheckBoxActiveResourceId = theCheckBoxActiveRessourceId;
				mCheckBoxInactiveResourceId = theCheckBoxInactiveRessourceId;
				break;
			case tiltRadioButtonType :
				mRadioButtonSelectedResourceId = theRadioButtonSelectedRessourceId;
				mRadioButtonNotSelectedResourceId = theRadioButtonNotSelectedRessourceId;
				break;
			case tiltNotType         :				
			default                  :
				break;
		}
	}

	/** Setzt diese Liste als Elternliste des Elements und haengt es an */
	@Override
	public boolean add(ListItem theItem)
	{
		theItem.setParentList(this);
		return super.add(theItem);
	}
	
	public int getCheckBoxActiveResourceId()
	{
		return mCheckBoxActiveResourceId;
	}

	public int getCheckBoxInactiveResourceId()
	{
		return mCheckBoxInactiveResourceId;
	}

	public int getRadioButtonNotSelectedResourceId()
	{
		return mRadioButtonNotSelectedResourceId;
	}
	
	public int getRadioButtonSelectedResourceId()
	{
		return mRadioButtonSelectedResourceId;
	}
	
	public ESelectionType getType()
	{
		return mType;
	}
}
