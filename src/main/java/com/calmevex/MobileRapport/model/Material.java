package com.calmevex.MobileRapport.model;

/**
 * Model item for materials.
 */
public class Material extends BaseItem
{

	/** For serialisation - uid */
	private static final long serialVersionUID = 4663401229181169457L;
	
	/*-- Attributes --*/
	private String mDescription = new String();
	private String mEAN = new String();
	private long mId = 0;
	private boolean mIsOneTimeMaterial = false;
	private String mNumber = new String();
	/**
	 * Quantity defaults to 1.0, not 0.
	 */
	private double mQuantity = 1.0;
	private String mQuantityUnit = new String();
	/**
	 * The internal quantity unit starts as null, unlike the other strings, which start empty.
	 */
	private String mInternalQuantityUnit = null;
	
	
	/*-- Con(De)structors --*/
	public Material()
	{}
	
	
	/**
	 * A null argument leaves all defaults. Strings are copied with new String, so the source's
	 * description, EAN, number and quantity unit must not be null, or this throws
	 * NullPointerException.
	 */
	public Material(final Material theMaterial)
	{
		if (theMaterial != null)
		{
			mDescription = new String(theMaterial.getDescription());
			mEAN = new String(theMaterial.getEAN());
			mId = theMaterial.getId();
			mIsOneTimeMaterial = theMaterial.isOneTimeMaterial();
			mNumber = new String(theMaterial.getNumber());
			mQuantity = theMaterial.getQuantity();
			mQuantityUnit = new String(theMaterial.getQuantityUnit());
			mInternalQuantityUnit = theMaterial.getInternalQuantityUnit();
		}
	}
	
	
	/*-- Properties --*/
	
	/**
	 * Gets the description.
	 * @return a string with the material description
	 */
	public String getDescription()
	{
		return this.mDescription;
	}
	
	
	/**
	 * Gets the EAN number.
	 * @return a string with the EAN number of the current material
	 */
	public String getEAN()
	{
		return this.mEAN;
	}
	
	
	/**
	 * Gets the id.
	 * @return a long which is the id of the current material in the list.
	 */
	public long getId()
	{
		return this.mId;
	}
	
	
	public String getInternalQuantityUnit()
	{
		return mInternalQuantityUnit;
	}
	
	
	/**
	 * Gets the number.
	 * @return a string with the material's number of the current material
	 */
	public String getNumber()
	{
		return this.mNumber;
	}
	
	
	/**
	 * Gets the quantity.
	 * @return a double that shows the quantity of the material
	 */
	public double getQuantity()
	{
		return this.mQuantity;
	}
	
	
	/**
	 * Gets the quantity unit.
	 * @return a string with the quantity unit, for example piece or metres.
	 */
	public String getQuantityUnit()
	{
		return this.mQuantityUnit;
	}
	
	
	/**
	 * Returns if the material was one time added.
	 * @return a boolean if the material was one time added to the check list
	 */
	public boolean isOneTimeMaterial()
	{
		return this.mIsOneTimeMaterial;
	}
	
	
	/**
	 * Sets the description.
	 * @param theDescription a string which will be the description
	 */
	public void setDescription(final String theDescription)
	{
		// String setters store null as given. A material with a null string field cannot be passed
		// to the copy constructor.
		this.mDescription = theDescription;
	}
	
	
	/**
	 * Sets the EAN number.
	 * @param theEAN a string with the material's EAN number.
	 */
	public void setEAN(final String theEAN)
	{
		this.mEAN = theEAN;
	}
	
	
	/**
	 * Sets the id.
	 * @param id a long value for the material's id
	 */
	public void setId(final long id)
	{
		this.mId = id;
	}
	
	
	public void setInternalQuantityUnit(final String theInternalQuantityUnit)
	{
		this.mInternalQuantityUnit = theInternalQuantityUnit;
	}
	
	
	/**
	 * If it is a one time material this flag is set to true.
	 * @param theIsOneTimeMaterial a boolean if it is a one time material or not
	 */
	public void setIsOneTimeMaterial(final boolean theIsOneTimeMaterial)
	{
		this.mIsOneTimeMaterial = theIsOneTimeMaterial;
	}
	
	
	/**
	 * Sets a string with the material's number.
	 * @param theNumber a string with the material's number
	 */
	public void setNumber(final String theNumber)
	{
		this.mNumber = theNumber;
	}
	
	
	/**
	 * Sets the material's quantity number.
	 * @param theQuantity a double for the material's quantity number.
	 */
	public void setQuantity(final double theQuantity)
	{
		this.mQuantity = theQuantity;
	}
	
	
	/**
	 * Sets the quantity unit.
	 * @param theQuantityUnit the quantity unit as string
	 */
	public void setQuantityUnit(final String theQuantityUnit)
	{
		this.mQuantityUnit = theQuantityUnit;
	}
}
