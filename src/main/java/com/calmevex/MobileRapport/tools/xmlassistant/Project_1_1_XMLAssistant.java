/*
 * Maps revision 1.1 project, document and position elements by extending the 1.0 mapping.
 * Positions and projects run the 1.0 code through super and then read the new attributes.
 * Documents repeat the 1.0 field mapping in full and add a work order and two customer names.
 * Phases and addresses are inherited unchanged, as is the mContext used for the shipping date
 * pattern.
 */
package com.calmevex.MobileRapport.tools.xmlassistant;

import android.content.Context;

import com.calmevex.MobileRapport.R;
import com.calmevex.MobileRapport.exception.SAXBaseException;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.Position;
import com.calmevex.MobileRapport.model.PositionDetails;
import com.calmevex.MobileRapport.model.Project;

import java.text.SimpleDateFormat;
import java.util.List;

import org.xml.sax.Attributes;

public class Project_1_1_XMLAssistant extends Project_1_0_XMLAssistant
{
    
    // **********************************************
    // C o n s t r u c t o r s
    // **********************************************
    
    public Project_1_1_XMLAssistant(final Context theContext)
    {
        // Stores the context in the inherited mContext, which handleDocument needs for the date
        // format resource.
        super(theContext);
    }
    // **********************************************
    // P u b l i c m e t h o d s
    // **********************************************
    
    @Override
    public void handleDocument(final Document theDocument,
                               final Attributes theAttributes) throws SAXBaseException
    {
        // Does not call super, so any change to the 1.0 document mapping must be repeated here.
        theDocument.setCustomer(theAttributes.getValue("customer"));
        theDocument.setNumber(theAttributes.getValue("documentnumber"));
        theDocument.setDescription(theAttributes.getValue("description"));
        theDocument.setDocumentType(theAttributes.getValue("documenttype"));
        theDocument.setReference(theAttributes.getValue("reference"));
        theDocument.setEmployeeNo(theAttributes.getValue("employeeno"));
        try
        {
            // As in 1.0, any failure to read or parse shippingdate is rethrown as
            // SAXBaseException.
            theDocument.setShippingDate((new SimpleDateFormat(mContext
                    .getString(R.string.datetimeformat_default_xml))).parse(theAttributes
                    .getValue("shippingdate")));
        }
        catch (Throwable e)
        {
            throw new SAXBaseException(e);
        }
        theDocument.setAmountTime(Long.parseLong(theAttributes
                .getValue("amounttime")));
        final String isinvoiced0 = theAttributes.getValue("IsInvoiced");
        final String isinvoiced1 = theAttributes.getValue("isinvoiced");
        // The capitalised spelling takes precedence over the lower-case one.
        final String isinvoiced = (isinvoiced0 != null) ? isinvoiced0
                : isinvoiced1;
        theDocument.setInvoiced(isinvoiced.equalsIgnoreCase(Boolean
                .toString(true)));
        theDocument.setWorkOrder(theAttributes.getValue("workorder"));
        
        // Customer names are set only when present, so an absent attribute leaves any earlier
        // value on the document instead of writing null.
        final String name1 = theAttributes.getValue("customername1");
        if (name1 != null)
        {
            theDocument.setCustomerName1(name1);
        }
        final String name2 = theAttributes.getValue("customername2");
        if (name2 != null)
        {
            theDocument.setCustomerName2(name2);
        }
        
    }
    
    @Override
    public void handlePosition(final Position thePosition,
                               final Attributes theAttributes,
                               final List<Long> thePositionIds,
                               final PositionDetails theDetails,
                               final String theElementName)
    {
        // The 1.0 mapping sets the parent, order number, text and type-specific details before the
        // search name is added.
        super.handlePosition(thePosition, theAttributes, thePositionIds,
                theDetails, theElementName);
        
        thePosition.setSearchName(theAttributes.getValue("searchname"));
    }
    
    // **********************************************
    // O v e r r i d e s
    // **********************************************    
    @Override
    public void handleProject(final Project theProject,
                              final Attributes theAttributes) throws SAXBaseException
    {
        // Runs first so the dates and base fields are set. If a date fails, the exception leaves
        // before the customer names are read.
        super.handleProject(theProject, theAttributes);
        final String name1 = theAttributes.getValue("customername1");
        if (name1 != null)
        {
            theProject.setCustomerName1(name1);
        }
        final String name2 = theAttributes.getValue("customername2");
        if (name2 != null)
        {
            theProject.setCustomerName2(name2);
        }
        
    }
}
