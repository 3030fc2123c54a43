package com.calmevex.MobileRapport.model;

import sd.sdutils.Constants;

/**
 * Represents a wage position item
 * 
 */
public class Wage extends BaseItem 
{

	private static final long serialVersionUID = -3508986050164925199L;
	private String mDescription=Constants.STRING_EMPTY;
	/**
	 * The source position starts as null, unlike the other text fields, which start empty.
	 */
	private String mFromPosition = null;
	private String mGroupName=Constants.STRING_EMPTY;
	private long mId=0;
	private boolean mIsBlank = false;
	private String mWageName=Constants.STRING_EMPTY;
	
	/**
	 * Gets the wage position description
	 * @return The wage position description
	 */
	public String getDescription()
	{
		return mDescription;
	}
	
	/**
	 * Gets the wage position template name, the identifier of the
	 * source position
	 * @return The wage position name
	 */
	public String getFromPosition()
	{
		return mFromPosition;
	}
	
	/**
	 * Gets the wage position group 
	 * @return The wage position group
	 */
	public String getGroupName()
	{
		return mGroupName;
	}
	
	/**
	 * Gets the wage position identifier
	 * @return The wage position identifier
	 */
	public long getId()
	{
		return mId;
	}
	
	/**
	 * Gets the wage position name
	 * @return The wage position name
	 */
	public String getName()
	{
		return mWageName;
	}
	
	/**
	 * Sets the wage position description
	 * @param description The wage position description
	 */
	public void setDescription(String description) 
	{
		// Description and group name accept null. Only setName ignores it.
		mDescription = description;
	}
	
	/**
	 * Sets the wage position template name, the identifier of the
	 * source position
	 * @param theFromPosition The wage position name
	 */
	public void setFromPosition(String theFromPosition) 
	{
		// Null is stored as given, which matches the null default.
		mFromPosition=theFromPosition;
	}
	
	/**
	 * Sets the wage position group 
	 * @param groupName The wage position group
	 */
	public void setGroupName(String groupName) 
	{
		mGroupName = groupName;
	}
	
	/**
	 * Sets the wage position identifier
	 * @param id The wage position identifier
	 */
	public void setId(long id) 
	{
		mId = id;
	}
	
	/**
	 * Sets if this object reflects a blank position or not
	 * @param theIsBlank True if this is a blank position
	 */
	public void setIsBlank(boolean theIsBlank)
	{
		mIsBlank = theIsBlank;
	}
	
	/**
	 * Sets the wage position name 
	 * @param theName The wage position name
	 */
	public void setName(String theName)
	{
		// Ignoring null keeps getName from returning null, since the name starts empty.
		if (theName!=null)
		{
			mWageName=theName;
		}
	}	
}
