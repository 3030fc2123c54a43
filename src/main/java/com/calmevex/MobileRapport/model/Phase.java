package com.calmevex.MobileRapport.model;

import sd.sdutils.Constants;

/**
 * Model item for phases.
 */
public class Phase extends BaseItem
{
	/** For serialisation - uid */
	private static final long serialVersionUID = -9110717431994226318L;
	
	
	/*-- Attributes --*/
	private String mDescription = Constants.STRING_EMPTY;
	private long mId = 0;
	private String mNumber = Constants.STRING_EMPTY;
	private long mProjectId = 0;
	private Project mProjectParent = null;
	private String mOfficeUniqueNumber = Constants.STRING_EMPTY;
	
	
	/*-- Con(De)structors --*/
	public Phase(final long theProjectId)
	{
		mProjectId = theProjectId;
	}
	
	
	/**
	 * A null parent is ignored. mProjectId stays 0 here unless setProjectId is called.
	 */
	public Phase(final Project theProjectParent)
	{
		if (theProjectParent != null)
		{
			mProjectParent = theProjectParent;
		}
	}
	
	
	/**
	 * Creates phase text.
	 * Phase text is designed by number and description.
	 * 
	 * @return Formatted phase text.
	 */
	public static String createPhaseText(final Phase thePhase)
	{
		// The number, STRING_PERIOD and a newline come first, then the description. For example,
		// number "3" and description "Dig" give "3", the period constant, a newline, then "Dig". A
		// null or empty number leaves only the description. A null phase gives an empty string.
		if (thePhase == null)
		{
			return Constants.STRING_EMPTY;
		}
		
		final StringBuilder phaseText = new StringBuilder(); 
		final String numberStr = thePhase.getNumber();
		
		// setNumber accepts null, so the number can be null here.
		if (numberStr != null && numberStr.length() > 0)
		{
			phaseText.append(numberStr);
			phaseText.append(Constants.STRING_PERIOD);
			phaseText.append(Constants.STRING_NEWLINE);
		}
		
		phaseText.append(thePhase.getDescription());
		
		return phaseText.toString();
	}
	
	
	/*-- Properties --*/
	
	/**
	 * Gets the phase description.
	 * @return
	 */
	public String getDescription()
	{
		return mDescription;
	}
	
	
	/**
	 * Gets the id.
	 * @return
	 */
	public long getId()
	{
		return mId;
	}


	/**
	 * Gets the phase number.
	 * @return
	 */
	public String getNumber()
	{
		return mNumber;
	}
	
	
	/**
	 * Gets the office unique number.
	 * @return
	 */
	public String getOfficeUniqueNumber()
	{
		return mOfficeUniqueNumber;
	}
	
	
	public long getProjectId()
	{
		return mProjectId;
	}

	
	/**
	 * Sets the phase description.
	 * @param theDescription
	 */
	public void setDescription(final String theDescription)
	{
		// Null is ignored, so the description is never null.
		if (theDescription != null)
		{
			mDescription = theDescription;
		}
	}
	
	
	/**
	 * Sets the id.
	 * @param theId
	 */
	public void setId(final long theId)
	{
		mId = theId;
	}


	/**
	 * Sets the phase number.
	 * @param number
	 */
	public void setNumber(final String number)
	{
		mNumber = number;
	}
	
	
	/**
	 * Sets the office unique number.
	 * @param theOfficeUniqueNumber
	 */
	public void setOfficeUniqueNumber(final String theOfficeUniqueNumber)
	{
		mOfficeUniqueNumber = theOfficeUniqueNumber;
	}


	public void setProjectId(final long projectId)
	{
		mProjectId = projectId;
	}
}
