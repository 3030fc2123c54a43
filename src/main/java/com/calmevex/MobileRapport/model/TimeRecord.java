package com.calmevex.MobileRapport.model;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Represents a single time recording. Could be a come - go recording
 * or a simple time run tracking in any area
 * 
 */
public class TimeRecord extends BaseItem 
{
	
	private static final long serialVersionUID = 4097488747296265432L;
	
	/**
	 * The start date and time
	 */
	private GregorianCalendar mBeginDateTime = new GregorianCalendar();
	
	/**
	 * Represents the calculated duration of the start to the end date.
	 */
	private long mDuration = 0;
	
	/**
	 * The end date and time
	 */
	private GregorianCalendar mEndDateTime = new GregorianCalendar();
	
	/**
	 * A flag indicating if this recording comes from an user come-go booking or
	 * an automatically collected data e.g. a time run
	 */
	private boolean mIsComeGoBooking = false;
	
	/**
	 * A reference begin date and time
	 */
	private GregorianCalendar mReferenceBeginDateTime = new GregorianCalendar();
	
	
	/**
	 * Copy constructor
	 * @param theTimeRecord The timerecord object to copy
	 */
	public TimeRecord(TimeRecord theTimeRecord)
	{
		// A null source keeps all defaults: begin and end are the current time at construction and
		// the duration is 0.
		if (theTimeRecord!=null)
		{
			//copy the property values from the given object 
			//
			//Date objects have to be copied explizit
			GregorianCalendar lBeginDateTime = new GregorianCalendar();
			// A null begin in the source gives a null begin here rather than the current-time
			// default.
			if (theTimeRecord.getBeginDate()!=null)
			{
				lBeginDateTime.setTime(theTimeRecord.getBeginDate());
				mBeginDateTime=lBeginDateTime;
			}
			else
			{
				mBeginDateTime = null;
			}
			
			GregorianCalendar lEndDateTime = new GregorianCalendar();
			if (theTimeRecord.getEndDate() !=null)
			{
				lEndDateTime.setTime(theTimeRecord.getEndDate());
				mEndDateTime=lEndDateTime;
			}
			else
			{
				mEndDateTime=null;
			}
			
			
			// The duration is recomputed from the copied dates rather than taken from the source,
			// so a value set through setDuration is not carried over. It stays 0 if either date is
			// null.
			if (mEndDateTime!=null && mBeginDateTime !=null)
			{
				long lTimeDiff = mEndDateTime.getTimeInMillis() - mBeginDateTime.getTimeInMillis();
				// Whole minutes, truncated. For example, 90 500 ms gives 90 s and then 1 minute.
				mDuration = lTimeDiff/1000/60; 
				
			}
			
			mIsComeGoBooking = theTimeRecord.mIsComeGoBooking;
			setReferenceBeginDate(theTimeRecord.getReferenceBeginDate());
		}
	}
	
	
	
	/**
	 * Standard constructor
	 */
	public TimeRecord()
	{}
	
	/**
	 * Constructor with begin and end dates. Calculates
	 * automatically the duration 
	 * @param theBegin The begin date and time
	 * @param theEnd The end date and time
	 */
	public TimeRecord(Date theBegin, Date theEnd)
	{
		// A null argument makes the matching calendar null, and the duration then stays 0.
		setBeginDate(theBegin);
		setEndDate(theEnd);
		
		
		if ( mEndDateTime!=null && mBeginDateTime!=null)
		{
			long lTimeDiff = mEndDateTime.getTimeInMillis() - mBeginDateTime.getTimeInMillis();
			mDuration = lTimeDiff/1000/60; 
		}
	}
	
	/**
	 * Gets the begin date and time 
	 * @return The begin date 
	 */
	public Date getBeginDate()
	{
		Date lDate=null;
		
		if(mBeginDateTime!=null)
		{
			lDate = mBeginDateTime.getTime();
		}
		
		return lDate;
	}
	
	/**
	 * Gets the begin GregorianCalendar object
	 * @return The begin GregorianCalendar object
	 */
	public GregorianCalendar getBeginGregorian()
	{
		// Returns the held calendar, so changing it moves the begin time without updating the
		// duration.
		return mBeginDateTime;
	}
	
	/**
	 * Gets the calculated duration in minutes calculated with the start
	 * and end date time.
	 * @return The calculated duration
	 */
	public long getDuration()
	{
		return mDuration;
	}
	
	
	/**
	 * Gets the duration as formatted string
	 * @param theWithSeconds If true seconds are added
	 * @return The duration as string
	 */
    public String getDurationAsText(boolean theWithSeconds)
    {
 	 StringBuilder lTimeDuration = new StringBuilder();
 	 String lSplitSymbol = new String(":");
 	 long lTimeDiff;
 	 
 	 
 	 // Computed from the dates rather than the stored duration. A null begin gives null.
 	 if (getBeginDate()!=null)
 	 {
 	  
 	  if(getEndDate()!=null)
 	  {
 	   //get time difference in milliseconds
 	   lTimeDiff = getEndDate().getTime() - getBeginDate().getTime();
 	  }
 	  else
 	  {
 	   // With no end, the time runs up to the current moment.
 	   lTimeDiff = new Date().getTime() - getBeginDate().getTime();
 	  }
 	  
 	  
 	  //get time difference in seconds
 	  lTimeDiff = lTimeDiff/1000; 
 	  
 	  // For example, 3 725 000 ms is 3725 s, which gives 1 hour, 2 minutes and 5 seconds, shown as
 	  // 01:02:05.
 	  long lHours = lTimeDiff / 3600;
 	  lTimeDiff = lTimeDiff - (lHours * 3600);
 	  long lMinutes = lTimeDiff / 60;
 	  long lSeconds = lTimeDiff % 60;
 	  
 	  // add leading zero
 	  if (lHours<10)
 	  {
 	   // Hours are padded to two digits but not capped, so 125 hours prints as 125.
 	   lTimeDuration.append("0");
 	  }
 	  
 	  lTimeDuration.append(lHours);
 	  
 	  lTimeDuration.append(lSplitSymbol);
 	  
 	  
 	  if (lMinutes<10)
 	  {
 	   lTimeDuration.append("0");
 	  }
 	  
 	  lTimeDuration.append(lMinutes);
 	  
 	  
 	  if (theWithSeconds)
 	  {
 	   lTimeDuration.append(lSplitSymbol);
 	   
 	   if (lSeconds<10)
 	   {
 	    lTimeDuration.append("0");
 	   }
 	   
 	   lTimeDuration.append(lSeconds);
 	  }
 	  
 	  return lTimeDuration.toString();
 	 }
 	 else
 	 {
 	  return null; 
 	 }
    }
	
	/**
	 * Gets the hour part of the duration
	 * @return The hour part as integer
	 */
	public int getDurationHours()
	{
		// The cast applies before the division. For example, 135 minutes give 2 hours here and 15
		// minutes in getDurationMinutes.
		return (int)getDuration()/60;
	}
	
	/**
	 * Gets the minute part of the duration
	 * @return The minute part as integer
	 */
	public int getDurationMinutes()
	{
		return (int)getDuration()%60;
	}
	
	/**
	 * Gets the end date and time 
	 * @return The end date and time 
	 */
	public Date getEndDate()
	{
		Date lDate = null;
		
		if(mEndDateTime!=null)
		{
			lDate= mEndDateTime.getTime();
		}
		
		return lDate;
	}
	
	/**
	 * Gets the end GregorianCalendar object
	 * @return The end GregorianCalendar object
	 */
	public GregorianCalendar getEndGregorian()
	{
		return mEndDateTime;
	}
	
	/**
	 * Gets the reference begin date time.
	 * @return The reference begin date time or null if none is set
	 */
	public Date getReferenceBeginDate()
	{
		if (mReferenceBeginDateTime==null)
		{
			return null;
		}
		return mReferenceBeginDateTime.getTime();
	}
	
	/**
	 * Returns if this recording comes for an user come go booking of
	 * an automatically tracked time record
	 * @return The flag for an user come go booking
	 */
	public boolean isComeGoBooking()
	{
		return mIsComeGoBooking;
	}

	
	/**
	 * Sets the start date and time 
	 * @param theDate The start date time
	 */
	public void setBeginDate(Date theDate)
	{
		if (theDate!=null)
		{
			GregorianCalendar lBeginDateTime = new GregorianCalendar();
			lBeginDateTime.setTime(theDate);
			// A new calendar is created on each call, so a calendar obtained earlier from
			// getBeginGregorian is left unchanged. The duration is not recomputed.
			mBeginDateTime = lBeginDateTime;
		}
		else
		{
			mBeginDateTime = null;
		}		
	}
	
	/**
	 * Sets the duration of the time record in minutes, negative values are ignored
	 * @param theMinutes The duration in minutes
	 */
	public void setDuration(long theMinutes)
	{
		// A negative value leaves the previous duration in place.
		if(theMinutes>=0)
		{
			mDuration = theMinutes;
		}
	}
	
	/**
	 * Sets the end date and time 
	 * @param theDate The end date time
	 */
	public void setEndDate(Date theDate)
	{
		if (theDate!=null)
		{
			GregorianCalendar lEndDateTime = new GregorianCalendar();
			lEndDateTime.setTime(theDate);
			// A new calendar is created on each call, and the duration is not recomputed.
			mEndDateTime = lEndDateTime;
		}
		else
		{
			mEndDateTime = null;
		}		
	}
	
	/**
	 * Set if this object is a recording of an user come go booking of an automatically
	 * collected time record
	 * @param theIsComeGoBooking The flag for the user come go booking
	 */
	public void setComeGoBooking(boolean theIsComeGoBooking)
	{
		mIsComeGoBooking = theIsComeGoBooking;
	}
	
	/**
	 * Sets the reference begin date time. 
	 * @param theDate The reference begin date time 
	 */
	public void setReferenceBeginDate(Date theDate)
	{
		if(theDate!=null)
		{	
			// The existing calendar is reused. Only a null date drops it.
			if(mReferenceBeginDateTime==null)
			{
				mReferenceBeginDateTime = new GregorianCalendar();
			}
			
			mReferenceBeginDateTime.setTime(theDate);
		}
		else
		{
			mReferenceBeginDateTime = null;
		}
	}
	
	private String convertMinutesToTimePeriod()
	{
	 StringBuilder lTimeDuration = new StringBuilder();
	 String lSplitSymbol = new String(":");

	 long lHours = mDuration / 60;
	 long lMinutes = mDuration % 60;
	 
	 lTimeDuration.append(lHours);
	 lTimeDuration.append(lSplitSymbol);
	 
	 if(lMinutes <10)
	 {
	  lTimeDuration.append("0");
	 }
	 lTimeDuration.append(lMinutes);
	 
	 return lTimeDuration.toString();	     
	}
}
