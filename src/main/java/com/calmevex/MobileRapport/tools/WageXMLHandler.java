/*
 * Imports wages from a SAX stream into the database. The start of <wages> opens a transaction on
 * the helper and its end closes it. Each <wage> in between becomes a Wage built from three
 * attributes and is written synchronously. Any failure of that write is rethrown as a
 * SAXException, which ends the parse.
 */
package com.calmevex.MobileRapport.tools;

import android.content.Context;

import com.calmevex.MobileRapport.database.WageSQLHelper;
import com.calmevex.MobileRapport.exception.SAXBaseException;
import com.calmevex.MobileRapport.model.Wage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes each <wage> straight to the database from its attributes, inside a transaction that
 * spans the enclosing <wages> element. Element text is ignored.
 */
public class WageXMLHandler extends DefaultHandler
{
	/**
	 * The transaction's begin and end both act on this one helper instance.
	 */
	private WageSQLHelper mWageSQLHelper = null;
	
	public WageXMLHandler(Context theContext)
	{
		mWageSQLHelper = new WageSQLHelper(theContext);
	}
	
	@Override
	public void endElement(String theUri, String theLocalName, String theQName) throws SAXException 
	{
		// Matching on the local name depends on a namespace aware parser.
		if(theLocalName.equals("wages"))
			mWageSQLHelper.endTransaction();
	}
	
	@Override
	public void startElement(String theUri, String theLocalName, String theQName, Attributes theAttributes) throws SAXException
	{
		if(theLocalName.equals("wages"))
			mWageSQLHelper.beginTransaction();
		
		if(theLocalName.equals("wage"))
		{
			Wage wage = new Wage();
			wage.setName(theAttributes.getValue("name"));
			wage.setGroupName(theAttributes.getValue("groupname"));
			wage.setDescription(theAttributes.getValue("description"));
			
			try
			{
				mWageSQLHelper.updateOrInsertWageSync(wage);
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
