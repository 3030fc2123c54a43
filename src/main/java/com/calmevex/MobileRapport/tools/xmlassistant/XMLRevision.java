package com.calmevex.MobileRapport.tools.xmlassistant;

import com.calmevex.MobileRapport.model.Global;

import org.apache.commons.lang3.StringUtils;

import sd.sdutils.Constants;

/*
 * Takes care of some characteristic of the document revision. Three access methods are given :
 * <ul>
 * <li>Get revision as a string in "major.minor" format.
 * <li>Get the major.
 * <li>Get the minor.
 * </ul>
 */
public class XMLRevision implements Comparable<XMLRevision>
{
	
    
    // **********************************************
    // D a t a
    // **********************************************
	
	/**
	 * XML separator string.
	 */
	private static final String SEPARATOR = Constants.STRING_PERIOD;
	
	private int mMajor = 0;
	
	private int mMinor = 0;

	// **********************************************
    // C o n s t r u c t o r s
    // **********************************************
	
    /**
     * Constructs an object of the class XMLRevision. This will be used to compare the 
     * revisions of different documents.
     * The method splits the revision in major, minor components.
     * 
     * @param theRevision x.y characterizing a document revision.
     */
    public XMLRevision(final String theRevision)
    {
    	try {
    		// Only the first two parts are used. "1.1.5" gives 1.1, "1" gives 1.0, and a
    		// non-numeric part stays 0, so "a.2" gives 0.2.
    		final String[] p = theRevision.split("\\.");
    		
    		for (int i = 0; i < p.length; i++) {
    			if (i == 0) {
    				if (StringUtils.isNumeric(p[i])) {
    					mMajor = Integer.parseInt(p[i]);
    				}
    			}
    			if (i == 1) {
    				if (StringUtils.isNumeric(p[i])) {
    					mMinor = Integer.parseInt(p[i]);
    				}
    			}
    		}
    	} catch (NullPointerException e) {
    		// A null revision is kept as 0.0
    	}
    }
	
    /**
     * Gives null for a null global, a null key or any key other than
     * "activationconfirmationrevision".
     */
    public static XMLRevision valueOf(final Global theGlobal)
    {
    	if (theGlobal == null) return null;
    	if (theGlobal.getKey() == null) return null;
    	if (theGlobal.getKey().equals("activationconfirmationrevision")) {
    		return new XMLRevision(theGlobal.getValue());
    	}
    	return null;
    }
    
    // **********************************************
    // P u b l i c m e t h o d s
    // **********************************************
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(final XMLRevision theAnother) {
		if (this == theAnother) return 0;
		// The parts compare as numbers, so "1.10" ranks above "1.9". A null argument throws
		// NullPointerException.
		if (mMajor < theAnother.mMajor) return -1;
		if (mMajor > theAnother.mMajor) return 1;
		if (mMinor < theAnother.mMinor) return -1;
		if (mMinor > theAnother.mMinor) return 1;
		return 0;
	}

	public int getMajor()
	{
		return mMajor;
	}
	
	public int getMinor()
	{
		return mMinor;
	}

	public String getRevision()
	{
		// Rebuilds the text from the parsed numbers, so "01.2" comes back as "1.2" and unparsed
		// input as "0.0".
		return mMajor + SEPARATOR + mMinor;
	}
	
	public boolean isMajorSmallerOrEqual(final XMLRevision theAnother) {
		// The minor part is ignored: 1.5 against 1.0 gives true.
		return (mMajor <= theAnother.mMajor);
	}
}
