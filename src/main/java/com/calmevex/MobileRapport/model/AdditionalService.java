/*
 * Models an additional-service entry, held by a Booking as its Regie, as a flag plus a free-text
 * comment; it extends BaseItem so it is serialized along with the booking that holds it.
 */
package com.calmevex.MobileRapport.model;

import sd.sdutils.Constants;

/**
 * 
 * Model class for Regie, actually called AdditionalService
 *
 */
public class AdditionalService extends BaseItem
{
  private static final long serialVersionUID = 8510074505499397609L;
  
  private String mComment = Constants.STRING_EMPTY;
  private boolean mIsAdditionalService = false;

  public AdditionalService()
  {
  	
  }
  
  public AdditionalService( AdditionalService theAdditionalService )
  {
  	// Copies the flag and builds a new String with the same text; Booking.copyIntoNewBooking
  	// relies on this so the copy gets its own Regie object.
  	mIsAdditionalService = theAdditionalService.mIsAdditionalService;
  	mComment = new String( theAdditionalService.mComment );
  }
  
  public AdditionalService( boolean isRegie, String theComment )
  {
    mIsAdditionalService = isRegie;
    mComment = theComment;
  }

  public String getComment()
  {
    return mComment;
  }

  public boolean IsAdditionalService()
  {
    return mIsAdditionalService;
  }

  public void setComment( String theComment )
  {
    // A null comment is ignored and the previous text is kept.
    if ( theComment != null )
    {
      mComment = theComment;
    }
  }

  public void setIsAdditionalService( boolean theIsAdditionalService )
  {
  	mIsAdditionalService = theIsAdditionalService;
  }
}
