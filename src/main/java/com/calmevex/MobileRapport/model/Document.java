/*
 * Holds the data of one document of a project: customer and address text, a document type decoded
 * from a numeric code, flags, and a list of Position items. It is tied to its project either by id
 * or by a Project reference, depending on which constructor is used. createCustomerName builds
 * display text from the two customer name fields, with the customer field as fallback.
 * setDocumentType turns an incoming code into an EDocumentType whose getValue string can be fed
 * back in.
 */
package com.calmevex.MobileRapport.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sd.sdutils.Constants;

/**
 * Model item for documents.
 */
public class Document extends BaseItem
{
	/** For serialisation - uid */
	private static final long serialVersionUID = 8799060652271550453L;
	
	
	/* --- Attributes --- */
	private long mAmountTime = 0;
	private String mCity = Constants.STRING_EMPTY;
	private String mCountryCode = Constants.STRING_EMPTY;
	private String mCustomer = Constants.STRING_EMPTY;
	private String mDescription = Constants.STRING_EMPTY;
	private EDocumentType mDocumentType = EDocumentType.dtUndefined;
	private String mEmployeeNo = Constants.STRING_EMPTY;
	private long mId = 0;
	private String mNumber = Constants.STRING_EMPTY;
	/**
	 * Set only through setPositionCount; addPosition does not change it, so it is independent of
	 * the size of mPositions.
	 */
	private int mPositionCount = 0;
	/**
	 * Returned directly by getPositions, so changes callers make to that list show up here as
	 * well.
	 */
	private List<Position> mPositions = new ArrayList<Position>();
	private String mPostCode = Constants.STRING_EMPTY;
	private long mProjectId = 0;
	private Project mProjectParent = null;
	private String mReference = Constants.STRING_EMPTY;
	private Date mShippingDate = null;
	private String mStreet = Constants.STRING_EMPTY;
	private boolean mIsOnline = false;
	private boolean mIsInvoiced = false;
	private String mWorkOrder = null;
	private String mCustomerName1 = Constants.STRING_EMPTY;
	private String mCustomerName2 = Constants.STRING_EMPTY;
	
	
	/* --- Con(De)structors --- */	
	public Document(final long theProjectId)
	{
		// Only the id is stored; getProjectParent returns null for a document built this way.
		setProjectId(theProjectId);
	}
	
	
	public Document(final Project theProjectParent)
	{
		// A null parent leaves mProjectParent null; in both cases mProjectId stays 0 because the
		// parent's id is not copied.
		if (theProjectParent != null)
		{
			setProjectParent(theProjectParent);
		}
	}
	
	
	public void addPosition(final Position thePosition)
	{
		// A null position is dropped, so null entries never enter the list through this method.
		if (thePosition != null)
		{
			mPositions.add(thePosition);
		}
	}
	
	
	/**
	 * Creates the customer name, depending on the customer name fields.
	 * Falls back to the customer field if both name fields are empty.
	 * @return String - the customer name.
	 */
	public String createCustomerName()
	{
		// Example: name1 "A" and name2 "B" give "A", the STRING_NEWLINE constant, then "B"; only
		// name2 "B" gives "B"; both empty gives mCustomer.
		final StringBuilder customerName = new StringBuilder();

		Boolean hasCustomerName1 = false;
		Boolean hasCustomerName2 = false;
		
		if (mCustomerName1.length() > 0)
		{
			customerName.append(mCustomerName1);
			hasCustomerName1 = true;
		}
		
		if (mCustomerName2.length() > 0)
		{
			// The separator goes in only when a first name is already there, so a lone second name
			// has no leading line break.
			if (hasCustomerName1)
			{
				customerName.append(Constants.STRING_NEWLINE);
			}
			
			customerName.append(mCustomerName2);
			hasCustomerName2 = true;
		}
		
		// mCustomer is used only when both name fields are empty; it is never combined with them.
		if (!hasCustomerName1 && !hasCustomerName2)
		{
			customerName.append(mCustomer);
		}
		
		return customerName.toString();
	}
	
	
	public long getAmountTime()
	{
		return mAmountTime;
	}
	
	
	public String getCity()
	{
		return mCity;
	}
	
	
	public String getCountryCode()
	{
		return mCountryCode;
	}
	
	
	public String getCustomer()
	{
		return mCustomer;
	}
	
	
	public String getCustomerName1()
	{
		return mCustomerName1;
	}
	
	
	public String getCustomerName2()
	{
		return mCustomerName2;
	}
	
	
	public String getDescription()
	{
		return mDescription;
	}
	
	
	public EDocumentType getDocumentType()
	{
		return mDocumentType;
	}
	
	
	/**
	 * Returns the type's code, such as "07" for a repair order, which setDocumentType maps back to
	 * the same type.
	 */
	public String getDocumentTypeAsString()
	{
		return mDocumentType.getValue();
	}
	
	
	public String getEmployeeNo()
	{
		return mEmployeeNo;
	}
	
	
	public long getId()
	{
		return mId;
	}
	
	
	public String getNumber()
	{
		return mNumber;
	}
	
	
	public int getPositionCount()
	{
		return mPositionCount;
	}
	
	
	public List<Position> getPositions()
	{
		return mPositions;
	}
	
	
	public String getPostCode()
	{
		return mPostCode;
	}
	
	
	public long getProjectId()
	{
		return mProjectId;
	}
	
	
	public Project getProjectParent()
	{
		return mProjectParent;
	}
	
	
	public String getReference()
	{
		return mReference;
	}
	
	
	public Date getShippingDate()
	{
		return mShippingDate;
	}
	
	
	public String getStreet()
	{
		return mStreet;
	}
	
	
	public String getWorkOrder()
	{
		return mWorkOrder;
	}
	
	
	public boolean isInvoiced()
	{
		return mIsInvoiced;
	}

	
	public boolean isOnline()
	{
		return mIsOnline;
	}


	public void setAmountTime(final long theAmountTime)
	{
		mAmountTime = theAmountTime;
	}
	
	
	public void setCity(final String city)
	{
		mCity = city;
	}
	
	
	public void setCountryCode(final String countryCode)
	{
		mCountryCode = countryCode;
	}
	
	
	/**
	 * Null is ignored and the old value kept; the same guard on the two name fields keeps null
	 * away from the length() calls in createCustomerName.
	 */
	public void setCustomer(final String theCustomer)
	{
		if (theCustomer != null)
		{
			mCustomer = theCustomer;
		}
	}
	
	
	public void setCustomerName1(final String theCustomerName1)
	{
		if (theCustomerName1 != null)
		{
			mCustomerName1 = theCustomerName1;
		}
	}
	
	
	public void setCustomerName2(final String theCustomerName2)
	{
		if (theCustomerName2 != null)
		{
			mCustomerName2 = theCustomerName2;
		}
	}
	
	
	public void setDescription(final String theDescription)
	{
		if (theDescription != null)
		{
			mDescription = theDescription;
		}
	}
	
	
	/**
	 * Codes are compared as exact strings, not parsed as numbers: "7" and "07" give a repair
	 * order, "27" a work order, and anything else, such as "007" or "-01", gives dtUndefined, as
	 * does null.
	 */
	public void setDocumentType(final String theDocumentTypeStr)
	{
		if (theDocumentTypeStr == null)
		{
			mDocumentType = EDocumentType.dtUndefined;
			return;
		}

		if (theDocumentTypeStr.equalsIgnoreCase("7") || theDocumentTypeStr.equalsIgnoreCase("07"))
		{
			mDocumentType = EDocumentType.dtRepairOrder;
		}
		else if (theDocumentTypeStr.equalsIgnoreCase("27"))
		{
			mDocumentType = EDocumentType.dtWorkOrder;
		}
		else
		{
			mDocumentType = EDocumentType.dtUndefined;
		}
	}
	
	
	public void setEmployeeNo(final String employeeNo)
	{
		mEmployeeNo = employeeNo;
	}
	
	
	public void setId(final long theId)
	{
		mId = theId;
	}
	
	
	public void setInvoiced(final boolean theIsInvoiced)
	{
		mIsInvoiced = theIsInvoiced;
	}
	
	
	public void setIsOnline(final boolean isOnline)
	{
		mIsOnline = isOnline;
	}


	public void setNumber(final String theNumber)
	{
		if (theNumber != null)
		{
			mNumber = theNumber;
		}
	}
	
	
	public void setPositionCount(final int positionCount)
	{
		mPositionCount = positionCount;
	}
	
	
	public void setPostCode(final String postCode)
	{
		mPostCode = postCode;
	}

	
	public void setProjectId(final long projectId)
	{
		mProjectId = projectId;
	}
	
	
	public void setProjectParent(final Project projectParent)
	{
		mProjectParent = projectParent;
	}


	public void setReference(final String reference)
	{
		mReference = reference;
	}
	
	
	public void setShippingDate(final Date shippingDate)
	{
		mShippingDate = shippingDate;
	}

	
	public void setStreet(final String street)
	{
		mStreet = street;
	}


	public void setWorkOrder(final String theWorkOrder)
	{
		mWorkOrder = theWorkOrder;
	}
}
