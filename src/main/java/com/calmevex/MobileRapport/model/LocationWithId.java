package com.calmevex.MobileRapport.model;

import android.location.Location;

/**
 * Location with building site id.
 */
public class LocationWithId extends Location
{
	private long mId = 0;
	
	
	/**
	 * Builds a locations instance for a given id.
	 * @param theLocation
	 * @param theId
	 */
	public LocationWithId(final Location theLocation, final long theId)
	{
		// Copies the values of theLocation. The id exists only in this subclass.
		super(theLocation);
		
		setId(theId);
	}
	
	
	public long getId()
	{
		return mId;
	}
	
	
	public void setId(final long theId)
	{
		mId = theId;		
	}
	
	
}
