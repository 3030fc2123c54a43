package com.calmevex.MobileRapport.model;

import sd.sdutils.Constants;

/**
 * Represents a mobile rapport application setting. This objects defines
 * visibilty and default values. 
 *
 */
public class Setting extends BaseItem 
{

	/**
	 * Fixed so that serialized settings stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 4663401229181169457L;
	/**
	 * Setting key "regiecommentbelowwage"
	 */
	public static final String REGIECOMMENTBELOWWAGE = "regiecommentbelowwage";
	
	/**
	 * Setting key for the regie comment field visibility
	 */
	public static final String REGIECOMMENTINVISIBLE = "regiecommentinvisible";
	
	/**
	 * Setting key "regiecommentreplacewage"
	 */
	public static final String REGIECOMMENTREPLACEWAGE = "regiecommentreplacewage";
	
	/**
	 * Additional options, only filled if the setting should be displayed
	 * with a selection possibillities
	 */
	private String mAdditionalOptions = null;
	/**
	 * The caption string
	 */
	private String mCaption = Constants.STRING_EMPTY;
	
	/**
	 * The default value string
	 */
	private String mDefaultValue = Constants.STRING_EMPTY;
	
	/**
	 * The identifier of the setting.
	 */
	private long mId=0; 
	
	/**
	 * The key string which should be unique for a setting
	 */
	private String mKey = Constants.STRING_EMPTY;
	
	/**
	 * True if the the setting needs to be set manually
	 */
	private boolean mManual = false;
	
	/**
	 * True if the the setting can be optional
	 */
	private boolean mOptional=false;
	
	/**
	 * Gets the additional options, only filled if the setting should be displayed
	 * with a selection possibillities
	 * @return The additional options 
	 */
	public String getAdditionalOptions() 
	{
		// This is null unless it is set, while the other text fields start empty instead.
		return mAdditionalOptions;
	}

	
	/**
	 * Gets the setting caption string to display
	 * @return The setting caption
	 */
	public String getCaption() {
		return mCaption;
	}
	
	/**
	 * Gets the default value as a string
	 * @return The default value string
	 */
	public String getDefaultValue() 
	{
		return mDefaultValue;
	}
	
	/**
	 * Gets the setting identifier.
	 * @return The setting identifier
	 */
	public long getId() 
	{
		return mId;
	}
	
	/**
	 * Gets the setting key string  
	 * @return The setting key string
	 */
	public String getKey() 
	{
		// Uniqueness of the key is not checked in this class.
		return mKey;
	}
	
	/**
	 * Gets if the setting needs to be manually set
	 * @return True if the setting is manual
	 */
	public boolean isManual() {
		return mManual;
	}

	/**
	 * Gets if the setting is optional
	 * @return True if the setting is optional
	 */
	public boolean isOptional()
	{
		return mOptional;
	}

	/**
	 * Sets the additional options, only filled if the setting should be displayed
	 * with a selection possibilities
	 * @param theAdditionalOptions The additional options
	 */
	public void setAdditionalOptions(String theAdditionalOptions) 
	{
		this.mAdditionalOptions = theAdditionalOptions;
	}

	/**
	 * Sets the setting caption string
	 * @param caption The setting caption string
	 */
	public void setCaption(String caption) 
	{
		// Caption, default value and key accept null, so their getters may return null despite the
		// empty defaults.
		mCaption = caption;
	}
	
	/**
	 * Sets the default value as string  
	 * @param defaultValue The default value string
	 */
	public void setDefaultValue(String defaultValue) 
	{
		mDefaultValue = defaultValue;
	}
	
	/**
	 * Sets the setting identifier
	 * @param id The setting identifier
	 */
	public void setId(long id) 
	{
		mId = id;
	}
	
	/**
	 * Sets the setting key
	 * @param key The setting key
	 */
	public void setKey(String key) 
	{
		mKey = key;
	}

	/**
	 * Sets if the setting is manual and should be set by selection
	 * @param manual True if the setting is manual and needs be set by selection
	 */
	public void setManual(boolean manual) 
	{
		// Only stores the flag. Nothing in this class reacts to it.
		mManual = manual;
	}
	
	/**
	 * Sets if the setting is optional
	 * @param optional Sets true if the object is optional
	 */
	public void setOptional(boolean optional)
	{
		// Only stores the flag, and it stays false until it is set.
		mOptional=optional;
	}
}
