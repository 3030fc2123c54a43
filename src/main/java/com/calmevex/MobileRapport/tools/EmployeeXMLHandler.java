/*
 * Imports employees from a SAX stream into the database. The start of <employees> opens a
 * transaction on the helper and its end closes it. Each <employee> in between becomes an Employee
 * built from three attributes and is written synchronously. Any failure of that write is rethrown
 * as a SAXException, which ends the parse.
 */
package com.calmevex.MobileRapport.tools;

import android.content.Context;

import com.calmevex.MobileRapport.database.EmployeeSQLHelper;
import com.calmevex.MobileRapport.exception.SAXBaseException;
import com.calmevex.MobileRapport.model.Employee;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes each <employee> straight to the database from its attributes, inside a transaction that
 * spans the enclosing <employees> element. Element text is ignored.
 */
public class EmployeeXMLHandler extends DefaultHandler
{
	/**
	 * The transaction's begin and end both act on this one helper instance.
	 */
	private EmployeeSQLHelper mEmployeeSQLHelper = null;
	
	public EmployeeXMLHandler(Context theContext)
	{
		mEmployeeSQLHelper = new EmployeeSQLHelper(theContext);
	}
	
	@Override
	public void endElement(String theUri, String theLocalName, String theQName) throws SAXException 
	{
		// Matching on the local name depends on a namespace aware parser.
		if(theLocalName.equals("employees"))
			mEmployeeSQLHelper.endTransaction();
	}
	
	@Override
	public void startElement(String theUri, String theLocalName, String theQName, Attributes theAttributes) throws SAXException
	{
		if(theLocalName.equals("employees"))
			mEmployeeSQLHelper.beginTransaction();
		
		if(theLocalName.equals("employee"))
		{
			Employee employee = new Employee();
			employee.setSearchName(theAttributes.getValue("searchname"));
			employee.setFullName(theAttributes.getValue("fullname"));
			employee.setInternalNumber(theAttributes.getValue("internalnumber"));
			
			try
			{
				mEmployeeSQLHelper.updateOrInsertEmployeeSync(employee);
			}
			catch(Throwable e)
			{
				// Catching Throwable also wraps Errors, so the parser always sees a SAXException
				// and stops.
				throw new SAXBaseException(e);
			}
		}
	}
}
