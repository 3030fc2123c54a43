package com.calmevex.MobileRapport.model;

import android.content.Context;
import android.util.Log;

import com.calmevex.MobileRapport.database.PhaseSQLHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sd.sdutils.Constants;

/**
 * Represents an project item with all related data. Could contain multiple
 * documents and phases.
 *
 */
public class Project extends BaseItem 
{

	/**
	 * Fixed so that serialized projects stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -8205940859174111513L;
	private Date mBegin=null;
	private String mCity=Constants.STRING_EMPTY;
	private String mCountryCode=Constants.STRING_EMPTY;
	private String mCustomer = Constants.STRING_EMPTY;
	
	private String mDescription=Constants.STRING_EMPTY;
	
	private int mDocumentCount=0;
	private List<Document> mDocuments = new ArrayList<Document>();
	private Date mEnd=null;
	private long mId=0;
	private String mNumber = Constants.STRING_EMPTY;
	private int mPhaseCount=0;
	private List<Phase> mPhases= new ArrayList<Phase>();
	private String mPostCode=Constants.STRING_EMPTY;
	
	private String mStreet =Constants.STRING_EMPTY;
	
	private String mCustomerName1=Constants.STRING_EMPTY;
	private String mCustomerName2=Constants.STRING_EMPTY;
	
	/**
	 * Adds a document object
	 * @param theDocument The document.
	 */
	public void addDocument(Document theDocument)
	{
		// Null documents are ignored, so this method never adds a null entry.
		if (theDocument != null)
		{
			mDocuments.add(theDocument);
		}
	}
	
	/**
	 * Adds a phase object
	 * @param thePhase The phase
	 */
	public void addPhase(Phase thePhase)
	{
		// Null phases are ignored, so this method never adds a null entry.
		if (thePhase!=null)
		{
			mPhases.add(thePhase);
		}
		
	}
	
	/**
	 * Creates a customer name from the customer 1 and 2 fields. If those are both empty the
	 * creates the name from the customer field.
	 * @return The customer name as a string
	 */
	public String createCustomerName()
	{
		// Joins the two name parts with Constants.STRING_NEWLINE and falls back to the single
		// customer field only when both parts are empty. For example, parts "A" and "" give "A",
		// parts "" and "B" give "B", and parts "A" and "B" give "A", the separator, then "B".
		StringBuilder lCustomerName = new StringBuilder();
		Boolean lHasCustomerName1 = false;
		Boolean lHasCustomerName2 = false;
		
		// The name setters ignore null and the fields start empty, so both parts are never null
		// and length() is safe here.
		if(mCustomerName1.length()>0)
		{
			lCustomerName.append(mCustomerName1);
			lHasCustomerName1=true;
		}
		
		if (mCustomerName2.length()>0)
		{
			// The separator is added only when a first part precedes it, so the result never
			// starts with it.
			if (lHasCustomerName1)
			{
				lCustomerName.append(Constants.STRING_NEWLINE);
			}
			lCustomerName.append(mCustomerName2);
			lHasCustomerName2=true;
		}
		
		// The plain customer field is used only when neither part had text, and it is never
		// combined with them.
		if (lHasCustomerName1==false && lHasCustomerName2==false)
		{
			lCustomerName.append(mCustomer);
		}		
		
		return lCustomerName.toString();
	}
	
	/**
	 * Gets the phase of the given project which is marked as default
	 * @param theContext The application context
	 * @param theProject The project object for which you'd like to get the phase
	 * @return The default phase or null
	 */
	public static Phase getDefaultPhase(Context theContext, Project theProject)
	{
		Phase lPhase = null;
		
		// Returns null when the context or the project is null, without touching the database.
		if(theContext!=null && theProject!=null)
		{
			// A new helper is created on every call.
			PhaseSQLHelper localPhaseHelper = new PhaseSQLHelper(theContext);
			try
			{
				lPhase = localPhaseHelper.getPhaseForProjectSync(theProject.getId());
			}
			catch(Exception e)
			{
				Log.e("Project", "Could not read the default phase of project " + theProject.getId(), e);
			}		
	
		}
		return lPhase;
	}

	
	/**
	 * Gets the begin date and time of the project
	 * @return The date and time
	 */
	public Date getBegin()
	{
		return mBegin;
	}
	
	/**
	 * Gets the city of the customer of this project
	 * @return The city name
	 */
	public String getCity() 
	{
		return mCity;
	}
	
	/**
	 * Gets the country code of the customer city 
	 * @return  The country code string
	 */
	public String getCountryCode() 
	{
		return mCountryCode;
	}
	
	/**
	 * Gets the customer name
	 * @return The customer name string
	 */
	public String getCustomer() 
	{
		return mCustomer;
	}
	
	/**
	 * Gets the customer name, first part
	 * @return The customer name part one string
	 */
	public String getCustomerName1() {
		return mCustomerName1;
	}

	/**
	 * Gets the customer name, second part
	 * @return The customer name part two string
	 */
	public String getCustomerName2() {
		return mCustomerName2;
	}

	/**
	 * Gets the description text of this project
	 * @return The description text string
	 */
	public String getDescription() 
	{
		return mDescription;
	}
	
	/**
	 * Gets the count of the assigned documents
	 * @return The document count
	 */
	public int getDocumentCount() 
	{
		// This count is stored on its own and is neither derived from nor kept in step with the
		// documents list.
		return mDocumentCount;
	}
	
	/**
	 * Gets all assigned documents
	 * @return A list of documents dependent to this project
	 */
	public List<Document> getDocuments() 
	{
		// Returns the held list, so changes made by the caller apply to this project.
		return mDocuments;
	}
	
	/**
	 * Gets the end date and time of the project
	 * @return The end date and time object
	 */
	public Date getEnd() 
	{
		return mEnd;
	}

	/**
	 * Gets the identifier of the project
	 * @return The project identifier
	 */
	public long getId() 
	{
		return mId;
	}

	/**
	 * Gets the project number
	 * @return The project number
	 */
	public String getNumber() 
	{
		return mNumber;
	}

	/**
	 * Gets the phase count
	 * @return The phase count
	 */
	public int getPhaseCount() 
	{
		// This count is stored on its own and is neither derived from nor kept in step with the
		// phases list.
		return mPhaseCount;
	}
	
	/**
	 * Gets all assigned phases
	 * @return The phase list
	 */
	public List<Phase> getPhases() 
	{
		return mPhases;
	}

	/**
	 * Gets the customer city, post code data
	 * @return The customer city post code string
	 */
	public String getPostCode() 
	{
		return mPostCode;
	}

	/**
	 * Gets the customer adress 
	 * @return The customer adress as text
	 */
	public String getStreet() 
	{
		return mStreet;
	}

	
	/**
	 * Sets the project begin date and time
	 * @param begin The begin date and time
	 */
	public void setBegin(Date begin)
	{
		// Stores the Date reference as given, so later changes to that Date object show up here.
		mBegin = begin;
	}
	
	/**
	 * Sets the customer city
	 * @param mCity The city name
	 */
	public void setCity(String mCity) {
		// Unlike the customer and description setters, the address setters accept null.
		this.mCity = mCity;
	}

	/**
	 * Sets the country code of the customer
	 * @param mCountryCode  The country code 
	 */
	public void setCountryCode(String mCountryCode) {
		this.mCountryCode = mCountryCode;
	}

	/**
	 * Set the customer name string
	 * @param theCustomer The customer name
	 */
	public void setCustomer(String theCustomer) {
		if (theCustomer!=null)
		{
			this.mCustomer = theCustomer;
		}
	}

	/**
	 * Sets the customer name, partial string One
	 * @param theCustomerName1 The customer name string
	 */
	public void setCustomerName1(String theCustomerName1) 
	{
		if (theCustomerName1!=null)
		{
			this.mCustomerName1 = theCustomerName1;
		}
	}

	/**
	 * Sets the customer name,partial string Two
	 * @param theCustomerName2 The customer name string
	 */
	public void setCustomerName2(String theCustomerName2) 
	{
		if (theCustomerName2!=null)
		{
			this.mCustomerName2 = theCustomerName2;
		}
		
	}

	/**
	 * Sets the project description text
	 * @param theDescription  The project description string
	 */
	public void setDescription(String theDescription) {
		if (theDescription!=null)
		{
			this.mDescription = theDescription;
		}
	}
	
	/**
	 * Sets the document count  
	 * @param documentCount The document count
	 */
	public void setDocumentCount(int documentCount) {
		this.mDocumentCount = documentCount;
	}
	
	/**
	 * Sets the end date time
	 * @param end The end date and time
	 */
	public void setEnd(Date end) {
		mEnd = end;
	}
	
	/**
	 * Sets the project identifier
	 * @param mId The project identifier
	 */
	public void setId(long mId) {
		this.mId = mId;
	}

	/**
	 * Sets the project number
	 * @param theNumber The project number
	 */
	public void setNumber(String theNumber) 
	{
		if (theNumber!=null)
		{
			this.mNumber = theNumber;
		}
	}

	/**
	 * Sets the phase count
	 * @param phaseCount The phase count
	 */
	public void setPhaseCount(int phaseCount) 
	{
		this.mPhaseCount = phaseCount;
	}


	/**
	 * Sets the customer city post code
	 * @param mPostCode The customer city post code
	 */
	public void setPostCode(String mPostCode) 
	{
		this.mPostCode = mPostCode;
	}

	/**
	 * Sets the customer adress 
	 * @param mStreet The adress string
	 */
	public void setStreet(String mStreet) {
		this.mStreet = mStreet;
	}

}
