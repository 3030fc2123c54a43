/*
 * Builds one Employee per employee element from its searchname and checked child text, and passes
 * each finished employee to the listener inherited from SAXBaseContentHandler. startElement resets
 * mCurrentText, so each end tag reads only the text after the latest start tag. The child elements
 * must sit inside an employee element.
 */
package com.calmevex.MobileRapport.tools;

import com.calmevex.MobileRapport.model.Employee;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EmployeeHandler extends SAXBaseContentHandler
{	
	private StringBuilder mCurrentText = new StringBuilder();
	private Employee mEmployee = null;

    @Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		String content = new String(ch,start, length);
		mCurrentText.append(content);
	}
	
    @Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		if(localName.equals("searchname"))
			mEmployee.setSearchName(mCurrentText.toString().trim());
		else if(localName.equals("checked"))
			mEmployee.setChecked(Boolean.parseBoolean(mCurrentText.toString().trim()));
		else if(localName.equals("employee"))
			onEmployeeCreated(mEmployee);
	}
	
    public void onEmployeeCreated(Employee theCreatedItem)
    {
    	if(mOnElementCreatedListener != null)
    		mOnElementCreatedListener.onElementCreated(theCreatedItem);
    }
    
    @Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
    {
    	mCurrentText = new StringBuilder();
    	if(localName.equals("employee"))
    		mEmployee = new Employee();
	}
}
