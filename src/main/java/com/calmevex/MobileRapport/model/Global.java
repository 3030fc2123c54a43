package com.calmevex.MobileRapport.model;

/**
 * Model for global values inside the whole application.
 */
public class Global extends BaseItem
{
	/*-- For serialisation --*/
	private static final long serialVersionUID = -983300207456678147L;


	
	/*-- Defines --*/
	/** Activation revision number */
	public static final String ACTIVATION_CONFIRMATION_REVISION = "activationconfirmationrevision";

	
	/*-- Attributes --*/
	private long mId = 0;
	/**
	 * Key and value start as null, not empty, and the setters accept null, so callers must allow
	 * for null.
	 */
	private String mKey = null;
	private String mValue = null;
	
	
	/** 
	 * Returns the global's id.
	 * Is not important for use in code.
	 * @return long - id
	 */
	public long getId()
	{
		return mId;
	}
	
	
	/**
	 * Returns the global's key as string.
	 * Used for identification of the global.
	 * @return Return the global's key.
	 */
	public String getKey()
	{
		return mKey;
	}
	
	
	/**
	 * Returns the global's value as string.
	 * @return Return the global's value.
	 */
	public String getValue()
	{
		return mValue;
	}
	
	
	/** 
	 * Sets the global's id.
	 * Is not important for use in code.
	 * @param theId - id
	 */
	public void setId(final long theId)
	{
		mId = theId;
	}

	
	/**
	 * Sets the global's key as string.
	 * Used for identification of the global.
	 * @param theKey - The global's key.
	 */
	public void setKey(final String theKey)
	{
		// theKey is not checked; an empty or null key is stored as given.
		mKey = theKey;
	}
	
	
	/**
	 * Sets the global's value as string.
	 * @param theValue - The global's value.
	 */
	public void setValue(final String theValue)
	{
		mValue = theValue;
	}
}
