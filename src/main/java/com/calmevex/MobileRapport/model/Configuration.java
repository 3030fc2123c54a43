/*
 * Holds a configuration made of a name, a Setting object for each booking field (project,
 * document, phase, position, sub-position, wage, wage group, employee, regie, pre-text) and
 * string-valued options for time mode, barcode, location tracking and material usage. All fields
 * start null and are filled only through the setters. The boolean checks parse the option strings
 * on each call and treat null as disabled.
 */
package com.calmevex.MobileRapport.model;

public class Configuration extends BaseItem 
{
	private static final long serialVersionUID = -2480934090119000103L;
	
	private Setting mDocument = null;
	private Setting mEmployee = null;
	private Setting mPhase = null;
	private Setting mPosition = null;
	private Setting mProject = null;
	private Setting mRegie = null;
	private Setting mSubPosition = null;
	private Setting mWage = null;
	private Setting mWageGroup = null;
	private String mName = null;
	private String mTimeMode = null;
	private String mEnableBarcode = null;
	private String mLocationTracking = null;
	private String mMaterialUsage = null;
	private Setting mPreText = null;

	public Configuration()
	{
		
	}
	
	public Setting getDocument() 
	{
		return mDocument;
	}
	
	public Setting getEmployee() 
	{
		return mEmployee;
	}

	public Setting getPreText() 
	{
		return mPreText;
	}

	/**
	 * Enabled only for the exact text "true"; "TRUE" or "True" count as disabled.
	 */
	public boolean isBarcodeEnabled()
	{
		return mEnableBarcode != null && mEnableBarcode.equals( "true" );
	}

	public boolean isLocationTrackingEnabled()
	{
		return mLocationTracking != null && mLocationTracking.equals( "true" );
	}

	/**
	 * Unlike the barcode and location checks, this comparison ignores case, so "TRUE" also enables
	 * material usage.
	 */
	public boolean isMaterialUsageEnabled()
	{
		return mMaterialUsage != null && mMaterialUsage.equalsIgnoreCase( "true" );
	}

	public String getName()
	{
		return mName;
	}

	public Setting getPhase() 
	{
		return mPhase;
	}
	
	public Setting getPosition() 
	{
		return mPosition;
	}

	public Setting getProject()
	{
		return mProject;
	}
	
	public Setting getRegie() 
	{
		return mRegie;
	}

	public Setting getSubPosition() 
	{
		return mSubPosition;
	}

	/**
	 * Returned as stored; the mode text is not interpreted here.
	 */
	public String getTimeMode() 
	{
		return mTimeMode;
	}
	
	public Setting getWage() 
	{
		return mWage;
	}
	
	public Setting getWageGroup() 
	{
		return mWageGroup;
	}

	public void setDocument( Setting theDocument ) 
	{
		mDocument = theDocument;
	}
	
	public void setEmployee( Setting theEmployee ) 
	{
		mEmployee = theEmployee;
	}
	
	/**
	 * Takes the raw option text, which isBarcodeEnabled interprets.
	 */
	public void setEnableBarcode( String theEnableBarcode )
	{
		mEnableBarcode = theEnableBarcode;
	}
	
	public void setLocationTracking( String theLocationTracking )
	{
		mLocationTracking = theLocationTracking;
	}
	
	/**
	 * Stores text despite the boolean-sounding name; isMaterialUsageEnabled reads it.
	 */
	public void setMaterialUsageEnabled( String theMaterialUsage )
	{
		mMaterialUsage = theMaterialUsage;
	}
	
	public void setName( String theName )
	{
		mName = theName;
	}
	
	public void setPhase( Setting thePhase ) 
	{
		mPhase = thePhase;
	}

	public void setPosition( Setting thePosition ) 
	{
		mPosition = thePosition;
	}

	public void setPreText( Setting thePreText ) 
	{
		mPreText = thePreText;
	}

	public void setProject( Setting theProject )
	{
		mProject = theProject;
	}

	public void setRegie( Setting theRegie ) 
	{
		mRegie = theRegie;
	}
	
	public void setSubPosition( Setting theSubPosition ) 
	{
		mSubPosition = theSubPosition;
	}
	
	public void setTimeMode( String theTimeMode ) 
	{
		mTimeMode = theTimeMode;
	}
	
	public void setWage( Setting theWage ) 
	{
		mWage = theWage;
	}

	public void setWageGroup( Setting theWageGroup ) 
	{
		mWageGroup = theWageGroup;
	}
}
