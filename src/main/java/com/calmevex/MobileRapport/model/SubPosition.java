package com.calmevex.MobileRapport.model;

import sd.sdutils.Constants;

/**
 * Represents a position whith a material or wage unit and is part of the position 
 * detail list 
 *
 */
public class SubPosition 
{
	/**
	 * Text fields start empty, but the setters store null as given, so the getters can return null
	 * afterwards.
	 */
	private long mId=0;
	private String mMaterialDescription=Constants.STRING_EMPTY;
	private String mMaterialEan=Constants.STRING_EMPTY;
	private String mMaterialNumber=Constants.STRING_EMPTY;
	private String mMaterialQuantityUnit=Constants.STRING_EMPTY;
	private String mNumber=Constants.STRING_EMPTY;
	private int mOrderNo=0;
	private long mPositionId = 0;
	private String mText=Constants.STRING_EMPTY;
	private String mWageGroup = Constants.STRING_EMPTY;
	private String mWageName=Constants.STRING_EMPTY;
	
	/**
	 * Constructor with paired position id
	 * @param thePositionId The position id to pair it to
	 */
	public SubPosition(long thePositionId)
	{
		// This is the only constructor, so every sub position is paired with a parent position id
		// from the start. Its own id stays 0 until setId is called.
		mPositionId = thePositionId;
	}
	
	/**
	 * Gets the identifier of the paired sub position
	 * @return The sub position identifier
	 */
	public long getId() {
		// This is the sub position's own identifier, distinct from the parent position id.
		return mId;
	}
	
	/**
	 * Gets a description text if the paired sub position is a material unit
	 * @return The material description text
	 */
	public String getMaterialDescription() {
		// Material and wage fields share one object and there is no type field. Which group holds
		// data is shown only by which fields were filled.
		return mMaterialDescription;
	}
	/**
	 * Gets the ean number if the paired sub position is a material unit
	 * @return The ean number
	 */
	public String getMaterialEan() {
		return mMaterialEan;
	}
	
	/**
	 * Gets the material number if the paired sub position is a material unit
	 * @return The material number
	 */
	public String getMaterialNumber() 
	{
		return mMaterialNumber;
	}
	
	/**
	 * Gets the quantity unit if the paired sub position is a material unit
	 * @return The material quantity unit
	 */
	public String getMaterialQuantityUnit() 
	{
		return mMaterialQuantityUnit;
	}
	
	/**
	 * Gets the position number of a material or wage subposition unit
	 * @return The position number
	 */
	public String getNumber() 
	{
		// One number field serves both unit kinds.
		return mNumber;
	}
	
	/**
	 * Gets the internal document related order number of the paired sub position
	 * @return The order number
	 */
	public int getOrderNo() 
	{
		return mOrderNo;
	}
	
	/**
	 * Gets the paired parent position identifier
	 * @return The position id
	 */
	public long getPositionId() 
	{
		return mPositionId;
	}

	/**
	 * Gets the sub position description of the paired sub position
	 * @return The sub position description
	 */
	public String getText() 
	{
		return mText;
	}
	
	/**
	 * Gets the wage group if the paired wage sub position is a wage unit
	 * @return The wage group
	 */
	public String getWageGroup() 
	{
		// Unlike PositionDetails, there is no wage description field here.
		return mWageGroup;
	}
	
	/**
	 * Gets the wage name if the paired sub position is a wage unit
	 * @return The sub position name
	 */
	public String getWageName() 
	{
		return mWageName;
	}
	
	/**
	 * Sets the sub position identifier of the paired sub item
	 * @param id The sub position identifier
	 */
	public void setId(long id) 
	{
		mId = id;
	}
	
	/**
	 * Sets a description text for a paired sub position material unit
	 * @param materialDescription The description 
	 */
	public void setMaterialDescription(String materialDescription) 
	{
		mMaterialDescription = materialDescription;
	}
	
	/**
	 * Sets a ean number for a paired sub position material unit
	 * @param materialEan The ean number
	 */
	public void setMaterialEan(String materialEan) 
	{
		mMaterialEan = materialEan;
	}
	
	/**
	 * Sets a material number for a paired sub position material unit
	 * @param materialNumber The material number
	 */
	public void setMaterialNumber(String materialNumber) 
	{
		mMaterialNumber = materialNumber;
	}
	
	/**
	 * Sets the quantity unit of a paired sub position material unit
	 * @param materialQuantityUnit The material quantity unit
	 */
	public void setMaterialQuantityUnit(String materialQuantityUnit) 
	{
		mMaterialQuantityUnit = materialQuantityUnit;
	}
	
	/**
	 * Sets a position number which could of a wage sub position 
	 * or a material sub unit
	 * @param number The position number of the paired sub position unit
	 */
	public void setNumber(String number) 
	{
		mNumber = number;
	}
	
	/**
	 * Sets the internal document related order number of sub position
	 * @param orderNo The order number of the paired position
	 */
	public void setOrderNo(int orderNo) 
	{
		mOrderNo = orderNo;
	}

	/**
	 * Sets the paired parent position identifier
	 * @param positionId The parent position identifier
	 */
	public void setPositionId(long positionId) 
	{
		// Can pair the sub position with a different parent after construction.
		mPositionId = positionId;
	}
	
	/**
	 * Sets the paired sub position description
	 * @param text The sub position description
	 */
	public void setText(String text) 
	{
		mText = text;
	}
	
	/**
	 * Sets the wage group for a paired sub position wage subunit
	 * @param wageGroup The wage group
	 */
	public void setWageGroup(String wageGroup) 
	{
		mWageGroup = wageGroup;
	}
	
	/**
	 * Sets the wage name for a paired sub position wage subunit unit 
	 * @param wageName The sub position wage name
	 */
	public void setWageName(String wageName) 
	{
		mWageName = wageName;
	}
}
