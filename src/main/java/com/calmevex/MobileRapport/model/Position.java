package com.calmevex.MobileRapport.model;

import java.util.ArrayList;
import java.util.List;

import sd.sdutils.Constants;

/**
 * Represents a position within a document an can be material or wage. A
 * position can contain sub positions of the opposite type. Units are com.calmevex.MobileRapport.model.Material
 * and com.calmevex.MobileRapport.model.Wage.
 * 
 */
public class Position extends BaseItem 
{
	
	/**
	 * Fixed so that serialized positions stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -588147991375459967L;

	/**
	 * The document identifier of the assigned document
	 */
	private long mDocumentId=0;
	
	/**
	 * The document object
	 */
	private Document mDocumentParent=null;
	
	/**
	 * The identifier number
	 */
	private String mIdentNumber = Constants.STRING_EMPTY;

	/**
	 * A list of all com.calmevex.MobileRapport.model.Material sub positions
	 */
	private List<Material> mMaterial = new ArrayList<Material>(); 
	/**
	 * The ternary position number, which is a three part number
	 */
	private String mUniqueNumber = Constants.STRING_EMPTY;
	
	/**
	 * The order number of this position
	 */
	private int mOrderNo = 0;	
	
	/**
	 * The parent id, which equals the position id of the parent object 
	 */
	private long mParentId=0;
	
	/**
	 * The position identifier
	 */
	private long mPositionId=0;
	
	/**
	 * The units quantity unit
	 */
	private String mQuantityUnit=Constants.STRING_EMPTY;
	
	/**
	 * The position description text
	 */
	private String mText=Constants.STRING_EMPTY;
	
	/**
	 * A list of all com.calmevex.MobileRapport.model.Wage sub positions	 
	 */
	private List<Wage> mWages = new ArrayList<Wage>();
	
	/**
	 * An internal search name of the position
	 */
	private String mSearchName=null;
	
	/**
	 * Constructor with document id
	 * @param theDocumentId The document identifier
	 */
	public Position(long theDocumentId)
	{
		// Only the id is stored. The document object stays null with this constructor.
		setDocumentId(theDocumentId);
	}
	
	/**
	 * Constructor with document object
	 * @param theDocumentParent The document object
	 */
	public Position(Document theDocumentParent)
	{
		// With this constructor the document id stays 0, and only the object reference is kept.
		if (theDocumentParent!=null)
		{
			mDocumentParent = theDocumentParent;
		}
	}
	
	/**
	 * Adds a material sub position
	 * @param theMaterial The material object
	 */
	public void addMaterialSubPosition(Material theMaterial)
	{
		// The list is null after setMaterial(null), and the new material is then dropped without
		// notice. Null materials are not filtered and are added as they are.
		if (mMaterial!=null)
		{
			mMaterial.add(theMaterial);
		}
	}
	
	/**
	 * Add a wage sub position
	 * @param theWage The wage object
	 */
	public void addWageSubPosition(Wage theWage)
	{
		// The same rule applies as for materials. After setWages(null) the wage is dropped, and a
		// null wage is added as it is.
		if (mWages!=null)
		{
			mWages.add(theWage);
		}
	}
	
	/**
	 * Gets the position description text
	 * @return The position description text
	 */
	public String getDescription()
	{
		// Returns the same text as getText, since both read the description field.
		return mText;
	}
	
	/**
	 * Gets the document identifier of the assigned parent document
	 * @return The document identifier
	 */
	public long getDocumentId() 
	{
		return mDocumentId;
	}
	
	/**
	 * Gets the position identifier
	 * @return The position identifier
	 */
	public long getId() 
	{
		return mPositionId;
	}

	/**
	 * Gets the identifier number
	 * @return The identifier number as a string
	 */
	public String getIdentNumber() 
	{
		return mIdentNumber;
	}

	/**
	 * Gets all sub positions of the type com.calmevex.MobileRapport.model.Material
	 * @return A list of com.calmevex.MobileRapport.model.Material objects
	 */
	public List<Material> getMaterial() 
	{
		// Returns the held list itself, so changes made by the caller change this position's sub
		// positions. It is null after setMaterial(null).
		return mMaterial;
	}
	
	
	/**
	 * Gets the ternary position number
	 * @return The ternary position number
	 */
	public String getUniqueNumber( ) 
	{
		return mUniqueNumber;
	}
	
	/**
	 * Gets the order number of this position
	 * @return The order number
	 */
	public int getOrderNo() 
	{
		return mOrderNo;
	}
	
	/**
	 * Gets the parent position identifier from which this position is a sub position of
	 * @return The parent position identifier
	 */
	public long getParentId() {
		return mParentId;
	}
	
	/**
	 * Gets the position quantity unit
	 * @return The position quantity unit
	 */
	public String getQuantityUnit() 
	{
		return mQuantityUnit;
	}
	
	/**
	 * Gets the position search name
	 * @return The position search name
	 */
	public String getSearchName() 
	{
		// Unlike the other text fields, the search name starts as null and stays null until it is
		// set.
		return mSearchName;
	}
	
	/**
	 * Gets the position description text
	 * @return The position description text
	 */
	public String getText() 
	{
		return mText;
	}
	
	/**
	 * Gets all sub positions of the type com.calmevex.MobileRapport.model.Wage
	 * @return A list of com.calmevex.MobileRapport.model.Wage objects
	 */
	public List<Wage> getWages() 
	{
		// Returns the held list itself, so caller changes apply here. It is null after
		// setWages(null).
		return mWages;
	}
	
	/**
	 * Sets the assigned document identifier
	 * @param documentId The document identifier
	 */
	public void setDocumentId(long documentId) 
	{
		mDocumentId = documentId;
	}
	
	/**
	 * Sets the position identifier
	 * @param positionId The position identifier
	 */
	public void setId(long positionId) 
	{
		mPositionId = positionId;
	}

	/**
	 * Sets the identifier number
	 * @param identNumber The identifier number
	 */
	public void setIdentNumber(String identNumber) 
	{
		// Null is stored as given here, unlike in setText and setUniqueNumber.
		mIdentNumber = identNumber;
	}

	/**
	 * Sets all sub positions of type com.calmevex.MobileRapport.model.Material
	 * @param theMaterial A list of com.calmevex.MobileRapport.model.Material objects
	 */
	public void setMaterial(List<Material> theMaterial) 
	{
		// Stores the given list itself, including null, and replaces all materials added so far.
		mMaterial = theMaterial;
	}
	
	/**
	 * Sets the ternary position number, ignored if null
	 * @param theNumber The ternary position number
	 */
	public void setUniqueNumber(String theNumber) 
	{
		// The null check keeps getUniqueNumber from ever returning null, since the field starts
		// empty.
		if (theNumber!=null)
		{
			mUniqueNumber = theNumber;
		}
	}
	
	/**
	 * Sets the position order number
	 * @param orderNo The position order number
	 */
	public void setOrderNo(int orderNo) 
	{
		mOrderNo = orderNo;
	}
	
	/**
	 * Sets the parent position identifier
	 * @param parentId The parent position identifier
	 */
	public void setParentId(long parentId) 
	{
		mParentId = parentId;
	}
	
	/**
	 * Sets the position quantity unit
	 * @param quantityUnit The position quantity unit
	 */
	public void setQuantityUnit(String quantityUnit) 
	{
		// Accepts null, so getQuantityUnit may return null.
		mQuantityUnit = quantityUnit;
	}
	
	/**
	 * Sets the position internal search name which is used for search results
	 * @param theSearchName The internal search name
	 */
	public void setSearchName(String theSearchName) 
	{
		mSearchName = theSearchName;
	}
	
	/**
	 * Sets the position description text, ignored if null
	 * @param theText The position description text
	 */
	public void setText(String theText) 
	{
		// Ignoring null keeps getText and getDescription from returning null.
		if (theText!=null)
		{
			mText = theText;
		}
	}
	
	/**
	 * Sets all sub positions of type com.calmevex.MobileRapport.model.Wage
	 * @param wages A list of com.calmevex.MobileRapport.model.Wage objects
	 */
	public void setWages(List<Wage> wages) 
	{
		// Stores the list itself, including null. When it is null, later addWageSubPosition calls
		// have no effect.
		mWages = wages;
	}
}
