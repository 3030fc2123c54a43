package com.calmevex.MobileRapport.model;

import java.util.Date;

import sd.sdutils.Constants;

/**
 * Represents a signature object for a digital signing activity. The signing could consist
 * of signature drawn on the screen but also a captura image of a booking summary.  
 *
 */
public class Signature extends BaseItem 
{
	/**
	 * Fixed so that serialized signatures stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 4311770157913402954L;
	
	/**
	 * The signing addition. Represents a free text description
	 * who and/or why he is signing. 
	 */
	private String mAddition = Constants.STRING_EMPTY;
	
	/**
	 * The path to the booking summary image file.  
	 */
	private String mBookingSummaryImageFilePath = Constants.STRING_EMPTY;
	
	/**
	 * The database identifier
	 */
	private long mId = -1;
	
	/**
	 * The document identifier of the dependent document.
	 */
	private long mDocumentId = 0;
	
	/**
	 * The file path to the drawn signature.
	 */
	private String mSignatureFilePath=Constants.STRING_EMPTY;
	
	/**
	 * The date and time when signing happended.
	 */
	private Date mSigningDateTime = null;
	
	/**
	 * The signing unique identifier.
	 */
	private String mUUID = Constants.STRING_EMPTY;
	
	/**
	 * Flag indicating if the filled signature form (image, addition etc) was 
	 * succesffuly uploaded to the server.
	 */
	private boolean mUploaded = false;
	
	
	/**
	 * Gets any signing addition or description
	 * @return The signing information. Could be empty.
	 */
	public String getAddition() 
	{
		return mAddition;
	}
	
	/**
	 * Gets the booking summary image file path
	 * @return The booking summary image file path
	 */
	public String getBookingSummaryImageFilePath() 
	{
		return mBookingSummaryImageFilePath;
	}

	/**
	 * Gets the document id
	 * @return The document id
	 */
	public long getDocumentId() 
	{
		// This is 0 until it is set, and this class makes no document link on its own.
		return mDocumentId;
	}

	/**
	 * Gets the database id
	 * @return The database id
	 */
	public long getId() {
		// Starts at -1 rather than the 0 used by the other model ids, so 0 is not the unset value
		// for this class.
		return mId;
	}
	
	/**
	 * Gets the signature file path
	 * @return The signature file path 
	 */
	public String getSignatureFilePath() 
	{
		return mSignatureFilePath;
	}
	
	/**
	 * Gets the signing date time object 
	 * @return The signing date time
	 */
	public Date getSigningDateTime() 
	{
		// This is null until a signing time is set.
		return mSigningDateTime;
	}

	/**
	 * Gets the signing uuid
	 * @return The signing uuid 
	 */
	public String getUUID() 
	{
		// This is empty until it is set, because this class does not generate a UUID.
		return mUUID;
	}
	
	/**
	 * True if the whole signing form was successfully uploaded 
	 * to the server
	 * @return The upload flag.
	 */
	public boolean isUploaded() 
	{
		// This is false by default and changes only through setUploaded.
		return mUploaded;
	}

	/**
	 * Sets any specification (addition) related to the signing
	 * @param theAddition The signing addition as text
	 */
	public void setAddition(String theAddition) 
	{
		// All setters store null as given, so the text getters may return null despite the empty
		// defaults.
		this.mAddition = theAddition;
	}
	
	/**
	 * Sets the booking summary image file path
	 * @param theFilePath The file path.
	 */
	public void setBookingSummaryImageFilePath(String theFilePath) 
	{
		this.mBookingSummaryImageFilePath = theFilePath;
	}

	/**
	 * Sets the document identifier of the dependent
	 * document that was signed at the signing process
	 * @param theDocumentId The document identifier
	 */
	public void setDocumentId(long theDocumentId) 
	{
		this.mDocumentId = theDocumentId;
	}

	/**
	 * Sets the database identifier
	 * @param theId The database identifier
	 */
	public void setId(long theId) {
		this.mId = theId;
	}
	
	/**
	 * Sets the path of the local image file to the drawn signature 
	 * @param theFilePath The file path.
	 */
	public void setSignatureFilePath(String theFilePath) 
	{
		this.mSignatureFilePath = theFilePath;
	}
	
	/**
	 * Sets the signing date and time 
	 * @param theSigningDateTime The signing date time.
	 */
	public void setSigningDateTime(Date theSigningDateTime) 
	{
		// Stores the Date reference itself, so changes to that object show up here.
		this.mSigningDateTime = theSigningDateTime;
	}

	/**
	 * Sets a unique identifier for tracking the signing data
	 * @param theUUID The unique identifier
	 */
	public void setUUID(String theUUID) 
	{
		this.mUUID = theUUID;
	}

	/**
	 * Sets the upload flag of the signing form
	 * @param theUploaded True if all related file data were uploaded
	 */
	public void setUploaded(boolean theUploaded) 
	{
		this.mUploaded = theUploaded;
	}
}
