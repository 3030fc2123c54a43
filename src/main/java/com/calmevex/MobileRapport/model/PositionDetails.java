package com.calmevex.MobileRapport.model;

import sd.sdutils.Constants;

/**
 * Represents a position whith a material or wage unit and is part of the displayed 
 * detail list 
 *
 */
public class PositionDetails 
{
	/**
	 * Every text field starts empty rather than null. The setters store null as given, so a getter
	 * returns null only after an explicit null was set.
	 */
	private long mId=0;
	private String mMaterialDescription=Constants.STRING_EMPTY;
	private String mMaterialEan=Constants.STRING_EMPTY;
	private String mMaterialNumber=Constants.STRING_EMPTY;
	private String mMaterialQuantityUnit=Constants.STRING_EMPTY;
	private String mNumber=Constants.STRING_EMPTY;
	private int mOrderNo=0;
	private long mPositionId=0;
	private String mText=Constants.STRING_EMPTY;
	/**
	 * The type is EPositionType.pComp until setType is called.
	 */
	private EPositionType mType=EPositionType.pComp;
	private String mWageDescription=Constants.STRING_EMPTY;
	private String mWageGroup = Constants.STRING_EMPTY;
	private String mWageName=Constants.STRING_EMPTY;
	
	
	/**
	 * Default constructor
	 */
	public PositionDetails()
	{
		
	}
	
	/**
	 *  Constructor with paired position id
	 * @param thePositionId The position id to pair it to 
	 */
	public PositionDetails(long thePositionId)
	{
		// Only the paired position id is set here. The entry's own identifier stays 0 until setId
		// is called.
		mPositionId = thePositionId;
	}
	
	/**
	 * Gets the identifier of this details entry
	 * @return The identifier
	 */
	public long getId() {
		// This is the entry's own identifier, which is separate from the paired position id.
		return mId;
	}
	
	/** Gets a description text if the paired position is a material unit
	 * @return The material description text
	 */
	public String getMaterialDescription() {
		// Material fields and wage fields sit side by side in one object. Which group carries data
		// depends on the type, and the other group keeps its empty defaults unless it is set.
		return mMaterialDescription;
	}
	/**
	 * Gets the ean number if the paired position is a material unit
	 * @return The ean number
	 */
	public String getMaterialEan() {
		return mMaterialEan;
	}
	
	/**
	 * Gets the material number if the paired position is a material unit
	 * @return The material number
	 */
	public String getMaterialNumber() 
	{
		return mMaterialNumber;
	}
	
	/**
	 * Gets the quantity unit if the paired position is a material unit
	 * @return The material quantity unit
	 */
	public String getMaterialQuantityUnit() 
	{
		return mMaterialQuantityUnit;
	}
	
	/**
	 * Gets the position number of a material or wage unit
	 * @return The position number
	 */
	public String getNumber() 
	{
		// The number is shared by both unit kinds and is not split per type.
		return mNumber;
	}
	
	/**
	 * Gets the internal document related order number of the paired position
	 * @return The order number
	 */
	public int getOrderNo() 
	{
		return mOrderNo;
	}
	
	/**
	 * Gets the paired position identifier
	 * @return The position id
	 */
	public long getPositionId() 
	{
		// This is 0 when the default constructor was used and setPositionId has not been called.
		return mPositionId;
	}

	/**
	 * Gets the position description of the paired position
	 * @return The position description
	 */
	public String getText() 
	{
		return mText;
	}
	
	/**
	 * Gets the type of the paired position
	 * @return The position type as enum value
	 */
	public EPositionType getType() 
	{
		return mType;
	}
	
	/**
	 * Gets the description text if the paired position is a wage unit
	 * @return The wage description
	 */
	public String getWageDescription() 
	{
		return mWageDescription;
	}

	/**
	 * Gets the wage group if the paired position is a wage unit
	 * @return The wage group
	 */
	public String getWageGroup() 
	{
		return mWageGroup;
	}
	
	/**
	 * Gets the wage name if the paired position is a wage unit
	 * @return The wage name
	 */
	public String getWageName() 
	{
		return mWageName;
	}
	
	/**
	 * Sets the identifier of this details entry
	 * @param id The identifier
	 */
	public void setId(long id) 
	{
		mId = id;
	}
	
	/**
	 * Sets a description text for a paired material unit
	 * @param materialDescription The description 
	 */
	public void setMaterialDescription(String materialDescription) 
	{
		mMaterialDescription = materialDescription;
	}
	
	/**
	 * Sets a ean number for a paired material unit
	 * @param materialEan The ean number
	 */
	public void setMaterialEan(String materialEan) 
	{
		mMaterialEan = materialEan;
	}
	
	/**
	 * Sets a material number for a paired material unit
	 * @param materialNumber The material number
	 */
	public void setMaterialNumber(String materialNumber) 
	{
		mMaterialNumber = materialNumber;
	}
	
	/**
	 * Sets the quantity unit of a paired material unit
	 * @param materialQuantityUnit The material quantity unit
	 */
	public void setMaterialQuantityUnit(String materialQuantityUnit) 
	{
		mMaterialQuantityUnit = materialQuantityUnit;
	}
	
	/**
	 * Sets a position number which could of a wage or material unit
	 * @param number The position number of the paired unit
	 */
	public void setNumber(String number) 
	{
		mNumber = number;
	}
	
	/**
	 * Sets the internal document related order number 
	 * @param orderNo The order number of the paired position
	 */
	public void setOrderNo(int orderNo) 
	{
		mOrderNo = orderNo;
	}

	/**
	 * Sets the paired position identifier
	 * @param positionId The position identifier
	 */
	public void setPositionId(long positionId) 
	{
		mPositionId = positionId;
	}
	
	/**
	 * Sets the paired position description
	 * @param text The position description
	 */
	public void setText(String text) 
	{
		// Unlike Position.setText, null is stored here as given.
		mText = text;
	}
	
	/**
	 *  Sets the paired position type
	 * @param type The position type as enum value
	 */
	public void setType(EPositionType type) {
		// Null is accepted and replaces the pComp default, so getType can return null afterwards.
		mType = type;
	}
	
	/**
	 * Sets a description for a paired wage unit
	 * @param wageDescription The wage description
	 */
	public void setWageDescription(String wageDescription) 
	{
		mWageDescription = wageDescription;
	}
	/**
	 * Sets the wage group for a paired wage unit
	 * @param wageGroup The wage group
	 */
	public void setWageGroup(String wageGroup) 
	{
		mWageGroup = wageGroup;
	}
	
	/**
	 * Sets the wage name for a paired wage unit 
	 * @param wageName The wage name
	 */
	public void setWageName(String wageName) 
	{
		mWageName = wageName;
	}
}
