/*
 * Represents one booked unit of work, tying a time record, employees, materials, pictures, an
 * additional service and an optional signature to a project, phase, document, position,
 * sub-position and wage. Each linked object is kept both as a reference and as a separate numeric
 * id, and the setters store the two independently, so nothing here keeps them in step. The static
 * read helpers scan a list of bookings for the first usable document number, document type,
 * project number or signature name. copyIntoNewBooking builds a draft follow-up booking, and the
 * state moves between draft, finished and uploaded through setState or setStateForInt.
 */
package com.calmevex.MobileRapport.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sd.sdutils.Constants;

/**
 * Teileinsatz gebucht mit Times, positions, employees
 *
 */
public class Booking extends BaseItem implements Serializable
{
  /**
   * Fixed stream version for Java serialization; changing it makes previously serialized bookings
   * unreadable.
   */
  private static final long serialVersionUID = -5960020323145852018L;

  private Document mDocument = null;

  private long mDocumentId = 0;

  private List<Employee> mEmployeeList = new ArrayList<Employee>();

  private boolean mFree = false;

  private long mId = 0;

  private List<Material> mMaterialList = new ArrayList<Material>();

  private Phase mPhase = null;

  private long mPhaseId = 0;

  private ArrayList<Picture> mPictures = new ArrayList<Picture>();

  private Position mPosition = null;

  private long mPositionId = 0;

  private Project mProject = null;

  private long mProjectId = 0;

  /**
   * Starts as an empty AdditionalService, so getRegie returns an object unless setRegie has been
   * given null.
   */
  private AdditionalService mRegie  = new AdditionalService();

  private EBookingState mState = EBookingState.bDraft;

  private SubPosition mSubPosition = null;

  private long mSubPositionId = 0;

  private TimeRecord mTimeRecord = null;

	private Wage mWage = null;

  private long mWageId = 0;

  private long mSignatureId = 0;

  private String mUUID = Constants.STRING_EMPTY;

  private Signature mSignature = null;
  
  /**
   * Returns the number of the first document that has a non-empty number, skipping bookings
   * without a document. If none qualifies, the result is the last document number read, or
   * Constants.STRING_EMPTY for an empty list or a list with no documents.
   */
  public static String readDocumentNo( List<Booking> theBookings )
  {
    String result = Constants.STRING_EMPTY;
    for( Booking booking : theBookings )
    {
      Document document = booking.getDocument();
      if ( document == null )
      {
        continue;
      }
      result = document.getNumber();
      if ( result.length() > 0 )
      {
        break;
      }
    }
    return result;
  }
  
  /**
   * Finds the first booking whose document number equals theDocumentNo and returns that document's
   * type string; gives Constants.STRING_EMPTY when no document matches.
   */
  public static String readDocumentType( List<Booking> theBookings, String theDocumentNo )
  {
    String result = Constants.STRING_EMPTY;
    for( Booking booking : theBookings )
    {
      Document document = booking.getDocument();
      if ( document == null )
      {
        continue;
      }
      String documentNo = document.getNumber();
      if ( documentNo.equals( theDocumentNo ) )
      {
    	result = document.getDocumentTypeAsString();
      	break;
      }
    }
    return result;
  }
  
  /**
   * Same scan as readDocumentNo, but over project numbers.
   */
  public static String readProjectNo( List<Booking> theBookings )
  {
    String result = Constants.STRING_EMPTY;
    for( Booking booking : theBookings )
    {
      Project project = booking.getProject();
      if ( project == null )
      {
        continue;
      }
      result = project.getNumber();
      if ( result.length() > 0 )
      {
        break;
      }
    }
    return result;
  }

  /**
   * For each booking the project customer is tried before the document customer, and the first
   * non-empty value ends the search. Example: booking 1 has a project with an empty customer and a
   * document with customer C, so C is returned and booking 2 is never read.
   */
  public static String readSignatureName( List<Booking> theBookings )
  {
    String result = Constants.STRING_EMPTY;
    for( Booking booking : theBookings )
    {
      Project project = booking.getProject();
      if ( project != null )
      {
        result = project.getCustomer();
        if ( result.length() > 0 )
        {
          break;
        }
      }
      Document document = booking.getDocument();
      if ( document == null )
      {
        continue;
      }
      result = document.getCustomer();
      if ( result.length() > 0 )
      {
        break;
      }
    }
    return result;
  }
  
  public void addEmployee( Employee theEmployee )
  {
    mEmployeeList.add( theEmployee );
  }

  public void addMaterial( Material theMaterial )
  {
    mMaterialList.add( theMaterial );
  }

  public void addPicture( Picture thePicture )
  {
    mPictures.add( thePicture );
  }

  public void clearEmployees()
  {
    mEmployeeList.clear();
  }

  public void clearMaterial()
  {
    mMaterialList.clear();
  }

  public void clearPictures()
  {
    mPictures.clear();
  }

	/**
	 * Builds a new draft booking that continues this one: the time record, the regie and the
	 * employee and material lists are new objects, while project, phase, document, position and
	 * wage are shared references. Id, UUID, sub-position, pictures and signature are not carried
	 * over, so the copy keeps their defaults. mTimeRecord must be set before the call.
	 */
	public Booking copyIntoNewBooking()
	{
		Booking booking = new Booking();
		// A running record (begin set, no end) first has its begin moved to now on this booking's
		// own record, so the original and the copy both start at the current time.
		if ( mTimeRecord.getEndDate() == null &&
				 mTimeRecord.getBeginDate() != null )
		{
			mTimeRecord.setBeginDate( new Date() );
		}
		booking.setTimeRecord( new TimeRecord( mTimeRecord ) );
		// The new lists hold the same Employee and Material objects, so adding to or clearing one
		// booking's list leaves the other booking's list unchanged.
		booking.setEmployeeList( new ArrayList<Employee>( mEmployeeList ) );

		booking.setProject( mProject );
		booking.setProjectId( mProjectId );

		booking.setPhase( mPhase );
		booking.setPhaseId( mPhaseId );

		booking.setDocument( mDocument );
		booking.setDocumentId( mDocumentId );

		booking.setPosition( mPosition );
		booking.setPositionId( mPositionId );

		booking.setWage( mWage );
		booking.setWageId( mWageId );

		booking.setRegie( new AdditionalService( mRegie ) );

		booking.setMaterialList( new ArrayList<Material>( mMaterialList ) );

		booking.setFree( mFree );

		booking.setState( EBookingState.bDraft );

		return booking;
	}

	public Document getDocument()
  {
    return mDocument;
  }

  public long getDocumentId()
  {
    return mDocumentId;
  }

  /**
   * Returns the live list, so changes the caller makes also change this booking.
   */
  public List<Employee> getEmployees()
  {
    return mEmployeeList;
  }

  public int getEmployeesCount()
  {
    return mEmployeeList.size();
  }

  /**
   * Joins employee last names with ", " in list order; an empty list yields an empty string.
   * Example: last names A, B, C give "A, B, C".
   */
  public String getEmployeesListing()
  {
    StringBuilder employeesListing = new StringBuilder();
		String separator = new String( ", " );
    for( Employee employee : mEmployeeList )
    {
      employeesListing.append(  employee.getLastName() );
      // The separator is left out only for the element that is the same object as the list's last
      // entry.
      if ( mEmployeeList.get( mEmployeeList.size() - 1 ) != employee )
      {
      	employeesListing.append( separator );
      }
    }
    return employeesListing.toString();
  }

  public long getId()
  {
    return mId;
  }

  public List<Material> getMaterialList()
  {
    return mMaterialList;
  }

  public int getMaterialUsageCount()
  {
    return mMaterialList.size();
  }

  public String getMaterialUsageCountStr()
  {
    return String.valueOf( mMaterialList.size() );
  }

  /**
   * Same joining as getEmployeesListing, using material descriptions.
   */
  public String getMaterialUsageListing()
  {
    StringBuilder materialsListing = new StringBuilder();
		String separator = new String( ", " );
    for ( Material material : mMaterialList )
    {
      materialsListing.append( material.getDescription() );
      if ( mMaterialList.get( mMaterialList.size() - 1 ) != material )
      {
      	materialsListing.append( separator );
      }
    }
    return materialsListing.toString();
  }

  public Phase getPhase()
  {
    return mPhase;
  }

  public long getPhaseId()
  {
    return mPhaseId;
  }

  public ArrayList<Picture> getPictures()
  {
    return mPictures;
  }

  public Position getPosition()
  {
    return mPosition;
  }

  public long getPositionId()
  {
    return mPositionId;
  }

  public Project getProject()
  {
    return mProject;
  }

  public long getProjectId()
  {
    return mProjectId;
  }

  public AdditionalService getRegie()
  {
    return mRegie;
  }

  public Signature getSignature()
  {
  	return mSignature;
  }

  public long getSignatureId()
  {
  	return mSignatureId;
  }

  public EBookingState getState()
  {
    return mState;
  }

  public SubPosition getSubPosition()
  {
    return mSubPosition;
  }

  public long getSubPositionId()
  {
    return mSubPositionId;
  }

  public TimeRecord getTimeRecord()
  {
    return mTimeRecord;
  }

  public String getUUID()
  {
    return mUUID;
  }

  public Wage getWage()
  {
		return mWage;
  }

  public long getWageId()
  {
		return mWageId;
  }

  public boolean isFree()
  {
    return mFree;
  }

  public void setDocument( Document document )
  {
    mDocument = document;
  }

  public void setDocumentId( long documentId )
  {
    mDocumentId = documentId;
  }

  /**
   * Stores the given list itself, not a copy.
   */
  public void setEmployeeList( List<Employee> emplyoeeList )
  {
    mEmployeeList = emplyoeeList;
  }

  public void setFree( boolean free )
  {
    mFree = free;
  }

  public void setId( long id )
  {
    mId = id;
  }

  public void setMaterialList( List<Material> materialList )
  {
    mMaterialList = materialList;
  }

  public void setPhase( Phase phase )
  {
    mPhase = phase;
  }

  public void setPhaseId( long phaseId )
  {
    mPhaseId = phaseId;
  }

  public void setPictures( ArrayList<Picture> pictures )
  {
    mPictures = pictures;
  }

  public void setPosition( Position position )
  {
    mPosition = position;
  }

  public void setPositionId( long positionId )
  {
    mPositionId = positionId;
  }

  public void setProject( Project project )
  {
    mProject = project;
  }

  public void setProjectId( long projectId )
  {
    mProjectId = projectId;
  }

  public void setRegie( AdditionalService regie )
  {
    mRegie = regie;
  }

  public void setSignature( Signature theSignature )
  {
  	mSignature = theSignature;
  }

  public void setSignatureId( long theSignatureId )
  {
  	mSignatureId = theSignatureId;
  }

  public void setState( EBookingState state )
  {
    mState = state;
  }

  /**
   * Maps 0 to draft, 1 to finished and 2 to uploaded; any other value leaves the current state
   * unchanged.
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

  public void setSubPosition( SubPosition subPosition )
  {
    mSubPosition = subPosition;
  }

  public void setSubPositionId( long subPositionId )
  {
    mSubPositionId = subPositionId;
  }

  public void setTimeRecord( TimeRecord timeRecord )
  {
    mTimeRecord = timeRecord;
  }

  public void setUUID( String theUUID )
  {
    mUUID = theUUID;
  }

  public void setWage( Wage wage )
  {
  	mWage = wage;
  }

  public void setWageId( long wageId )
  {
  	mWageId = wageId;
  }

	/**
	 * True only when the booking is already uploaded and at least one picture reports that it is
	 * not uploaded; a booking with no pictures gives false.
	 */
	public boolean wasSentWithNotUploadedPictures()
  {
    boolean result = false;
    boolean notUploadedPicture = false;
    for ( Picture picture : mPictures )
    {
      if ( picture.isUploaded() == false )
      {
        notUploadedPicture = true;
      }
    }
    if ( getState() == EBookingState.bUploaded &&
         notUploadedPicture == true )
    {
      result = true;
    }
    return result;
  }
}
