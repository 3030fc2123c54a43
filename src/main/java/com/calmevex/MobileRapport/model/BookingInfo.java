/*
 * Flattens the display data of a booking into plain strings, covering document and project
 * numbers, customers, descriptions, streets and the position text, and keeps a state and a time
 * record beside them. getDurationString turns the time record into an elapsed-time text and uses
 * the current time when the record has no end. setStateForInt maps stored integers to
 * EBookingState the same way Booking does.
 */
package com.calmevex.MobileRapport.model;

import java.io.Serializable;
import java.util.Date;

import sd.sdutils.Constants;

/**
 * 
 * Model class for BookingInfo
 *
 */
public class BookingInfo extends BaseItem implements Serializable 
{
  private static final long serialVersionUID = 5229012249462034045L;

  static boolean first = true;

  /**
   * Text fields start as Constants.STRING_EMPTY, and the setters store whatever value they are
   * given, null included.
   */
  private String mDocumentCustomer = Constants.STRING_EMPTY;

  private String mDocumentDescription = Constants.STRING_EMPTY;

  private String mDocumentNumber = Constants.STRING_EMPTY;

  private String mDocumentReference = Constants.STRING_EMPTY;

  private String mDocumentStreet = Constants.STRING_EMPTY;

  private long mId = 0;

  private String mPositionText = Constants.STRING_EMPTY;

  private String mProjectCustomer = Constants.STRING_EMPTY;

  private String mProjectDescription = Constants.STRING_EMPTY;

  private String mProjectNumber = Constants.STRING_EMPTY;

  private String mProjectStreet = Constants.STRING_EMPTY;

  private EBookingState mState = EBookingState.bDraft;

  /**
   * Stays null until setTimeRecord is called; getDurationString then returns null.
   */
  private TimeRecord mTimeRecord = null;

  public BookingInfo()
  {

  }

  public String getDocumentCustomer()
  {
    return mDocumentCustomer;
  }

  public String getDocumentDescription()
  {
    return mDocumentDescription;
  }

  public String getDocumentNumber()
  {
    return mDocumentNumber;
  }

  public String getDocumentReference()
  {
    return mDocumentReference;
  }

  public String getDocumentStreet()
  {
    return mDocumentStreet;
  }

  /**
   * Returns null when there is no time record or no begin date. With both dates the fixed interval
   * is formatted, while with only a begin the end is taken as now, so repeated calls on a running
   * record give growing values.
   */
  public String getDurationString()
  {
    StringBuilder result = new StringBuilder();
    String separator = new String( ":" );
    String durationString = null;
    Date begin = null;
    Date end = null;

    if ( mTimeRecord != null && mTimeRecord.getBeginDate() != null )
    {
      begin = mTimeRecord.getBeginDate();
    }
    if ( mTimeRecord != null && mTimeRecord.getEndDate() != null )
    {
      end = mTimeRecord.getEndDate();
    }
    if ( begin != null && end != null )
    {
      calculateDuration( result, separator, begin, end );
      durationString = result.toString();
    }
    else if ( begin != null )
    {
      end = new Date();
      calculateDuration( result, separator, begin, end );
      durationString = result.toString();
    }
    return durationString;
  }

  public long getId()
  {
    return mId;
  }

  public String getPositionText()
  {
    return mPositionText;
  }

  public String getProjectCustomer()
  {
    return mProjectCustomer;
  }

  public String getProjectDescription()
  {
    return mProjectDescription;
  }

  public String getProjectNumber()
  {
    return mProjectNumber;
  }

  public String getProjectStreet()
  {
    return mProjectStreet;
  }

  public EBookingState getState()
  {
    return mState;
  }

  public TimeRecord getTimeRecord()
  {
    return mTimeRecord;
  }

  public boolean isUploading()
  {
    boolean result = false;
    return result;
  }

  public void setDocumentCustomer( String documentCustomer )
  {
    mDocumentCustomer = documentCustomer;
  }

  public void setDocumentDescription( String documentDescription )
  {
    mDocumentDescription = documentDescription;
  }

  public void setDocumentNumber( String documentNumber )
  {
    mDocumentNumber = documentNumber;
  }

  public void setDocumentReference( String documentReference )
  {
    mDocumentReference = documentReference;
  }

  public void setDocumentStreet( String documentStreet )
  {
    mDocumentStreet = documentStreet;
  }

  public void setId( long id )
  {
    mId = id;
  }

  public void setPositionText( String positionText )
  {
    mPositionText = positionText;
  }

  public void setProjectCustomer( String projectCustomer )
  {
    mProjectCustomer = projectCustomer;
  }

  public void setProjectDescription( String projectDescription )
  {
    mProjectDescription = projectDescription;
  }

  public void setProjectNumber( String projectNumber )
  {
    mProjectNumber = projectNumber;
  }

  public void setProjectStreet( String projectStreet )
  {
    mProjectStreet = projectStreet;
  }

  public void setState( EBookingState state )
  {
    mState = state;
  }

  /**
   * 0 gives draft, 1 finished and 2 uploaded; any other value keeps the current state.
   */
  public void setStateForInt( int theState )
  {
    switch ( theState )
    {
      case 0 :
        mState = EBookingState.bDraft;
        break;
      case 1 :
        mState = EBookingState.bFinished;
        break;
      case 2 :
        mState = EBookingState.bUploaded;
        break;
      default :
        break;
    }
  }

  public void setTimeRecord( TimeRecord timeRecord )
  {
    mTimeRecord = timeRecord;
  }

  /**
   * Appends the time from begin to end to result as hours:minutes:seconds, with minutes and
   * seconds padded to two digits and hours left unpadded. Example: 3,725,000 ms is 3725 s, which
   * gives 1 hour with 125 s left, then 2 minutes and 5 seconds, so the text is "1:02:05".
   */
  private void calculateDuration( StringBuilder result, String separator, Date begin, Date end )
  {
    // Integer division drops leftover milliseconds, and hours are not capped at 24, so 90000 s
    // gives "25:00:00".
    long duration = ( end.getTime() - begin.getTime() ) / 1000;
    long hours = duration / 3600;
    duration -= hours * 3600;
    long minutes = duration / 60;
    long seconds = duration % 60;
    result.append( hours );
    result.append( separator );
    // The padding keeps a fixed width, so 7 minutes appears as "07".
    if ( minutes < 10 )
    {
      result.append( "0" );
    }
    result.append( minutes );
    result.append( separator );
    if ( seconds < 10 )
    {
      result.append( "0" );
    }
    result.append( seconds );
  }
}
