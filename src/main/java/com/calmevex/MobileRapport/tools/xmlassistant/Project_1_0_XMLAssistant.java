/*
 * Maps the attributes of revision 1.0 project, document, phase and position elements onto model
 * objects, and is the base that the 1.1 mapping extends. The Context given to the constructor is
 * kept in mContext and used to look up the shipping date format, so it must be set before
 * handleDocument runs. Date parse failures are wrapped in SAXBaseException. Other fields are
 * copied as the raw attribute strings, which are null when an attribute is absent.
 */
package com.calmevex.MobileRapport.tools.xmlassistant;

import android.content.Context;

import com.calmevex.MobileRapport.R;
import com.calmevex.MobileRapport.exception.SAXBaseException;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.EPositionType;
import com.calmevex.MobileRapport.model.Phase;
import com.calmevex.MobileRapport.model.Position;
import com.calmevex.MobileRapport.model.PositionDetails;
import com.calmevex.MobileRapport.model.Project;

import java.text.SimpleDateFormat;
import java.util.List;

import org.xml.sax.Attributes;

public class Project_1_0_XMLAssistant extends ProjectBaseXMLAssistant
{
	
	// **********************************************
    // P r o t e c t e d m e m b e r s
    // **********************************************
	
	/**
	 * Application context
	 */
	protected Context mContext = null;
	
	
	// **********************************************
    // P u b l i c m e t h o d s
    // **********************************************
    
	/**
	 * Simply set the context 
	 * @param theContext
	 */
	public Project_1_0_XMLAssistant(final Context theContext)
	{
		// The subclass also reads mContext in its own handleDocument.
		mContext = theContext;
	}
	
	@Override
	public void handleDocument(final Document theDocument, final Attributes theAttributes) throws SAXBaseException
	{
		theDocument.setCustomer(theAttributes.getValue("customer"));
		theDocument.setNumber(theAttributes.getValue("documentnumber"));
		theDocument.setDescription(theAttributes.getValue("description"));
		theDocument.setDocumentType(theAttributes.getValue("documenttype"));
		theDocument.setReference(theAttributes.getValue("reference"));
		theDocument.setEmployeeNo(theAttributes.getValue("employeeno"));
		try {
			// The pattern comes from a string resource. A missing shippingdate, or one that does
			// not match the pattern, makes parse fail, and any Throwable raised here is rethrown
			// as SAXBaseException.
			theDocument.setShippingDate(
					(new SimpleDateFormat(mContext.getString(R.string.datetimeformat_default_xml))).parse(theAttributes.getValue("shippingdate")));
		} catch (Throwable e) {
			throw new SAXBaseException(e);
		}
		// Parsed outside the try, so a missing or non-numeric amounttime throws
		// NumberFormatException directly rather than SAXBaseException.
		theDocument.setAmountTime(Long.parseLong(theAttributes.getValue("amounttime")));
		// Attribute names are matched case-sensitively, so both spellings are read, and IsInvoiced
		// wins when both are present.
		final String isinvoiced0 = theAttributes.getValue("IsInvoiced");
		final String isinvoiced1 = theAttributes.getValue("isinvoiced");
		final String isinvoiced = (isinvoiced0 != null) ? isinvoiced0 : isinvoiced1;
		// Calling equalsIgnoreCase on the "true" constant accepts any case, such as TRUE, and
		// yields false when neither attribute is present.
		theDocument.setInvoiced(Boolean.toString(true).equalsIgnoreCase(isinvoiced));
	}
	
	@Override
	public void handleDocumentAddress(final Document theDocument, final Attributes theAttributes)
	{
		theDocument.setStreet(theAttributes.getValue("street"));
		theDocument.setCity(theAttributes.getValue("city"));
		theDocument.setPostCode(theAttributes.getValue("postcode"));
		theDocument.setCountryCode(theAttributes.getValue("countrycode"));
	}
	
	@Override
	public void handlePhase(final Phase thePhase, final Attributes theAttributes)
	{
		thePhase.setNumber(theAttributes.getValue("number"));
		thePhase.setDescription(theAttributes.getValue("description"));
		thePhase.setOfficeUniqueNumber(theAttributes.getValue("uniquenumber"));
	}
	
	@Override
	public void handlePosition(final Position thePosition, final Attributes theAttributes, 
			                   final List<Long> thePositionIds, final PositionDetails theDetails, final String theElementName)
	{
		// The last id in the list becomes the parent: for [5, 9] the parent is 9, and an empty
		// list leaves the parent unset.
		if (thePositionIds.size() > 0) {
			thePosition.setParentId(thePositionIds.get(thePositionIds.size() - 1));
		}
		thePosition.setUniqueNumber(theAttributes.getValue("uniquenumber"));
		
		// Get the sequence number
		if (theAttributes.getValue("orderno") != null) // check for << null >> 
		{
			try {
				// A non-numeric orderno such as "a1" stores 0, while an absent one leaves the
				// order number as it was.
				thePosition.setOrderNo(Integer.parseInt(theAttributes.getValue("orderno")));
			}
			catch (NumberFormatException e) { // Let this one die silent.
				thePosition.setOrderNo(0);
			}
		}
		thePosition.setIdentNumber(theAttributes.getValue("identnumber"));
		thePosition.setText(theAttributes.getValue("text"));
		
		// Only wageposition and materialposition set a type and details; any other element name
		// leaves theDetails untouched.
		if (theElementName.equals("wageposition")) {
			theDetails.setType(EPositionType.pWage);
			theDetails.setWageName(theAttributes.getValue("wagename"));
			theDetails.setWageGroup(theAttributes.getValue("wagegroup"));
		}
		if (theElementName.equals("materialposition")) {
			theDetails.setType(EPositionType.pMaterial);
			theDetails.setMaterialNumber(theAttributes.getValue("materialnumber"));
			theDetails.setMaterialEan(theAttributes.getValue("materialean"));
			theDetails.setMaterialDescription(theAttributes.getValue("materialdescription"));
			// The material unit goes onto the position itself, not onto theDetails.
			thePosition.setQuantityUnit(theAttributes.getValue("materialquantityunit"));
		}
	}
	
	@Override
	public void handleProject(final Project theProject, final Attributes theAttributes) throws SAXBaseException
	{
		theProject.setCustomer(theAttributes.getValue("customername"));
		theProject.setNumber(theAttributes.getValue("number"));
		theProject.setDescription(theAttributes.getValue("description"));
		try {
			// begin and end carry only a date, so midnight is appended to fit the pattern. An
			// absent value becomes "null 00:00:00", which fails to parse and is rethrown as
			// SAXBaseException.
			theProject.setBegin((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(theAttributes.getValue("begin") + " 00:00:00"));
			// Runs only after begin has parsed, so a bad begin leaves the end date unset.
			theProject.setEnd((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(theAttributes.getValue("end") + " 00:00:00"));
		} catch (Throwable e) {
			throw new SAXBaseException(e);
		}
	}
	
	@Override
	public void handleProjectAddress(final Project theProject, final Attributes theAttributes)
	{
		theProject.setStreet(theAttributes.getValue("street"));
		theProject.setCity(theAttributes.getValue("city"));
		theProject.setPostCode(theAttributes.getValue("postcode"));
		theProject.setCountryCode(theAttributes.getValue("countrycode"));
	}
}
