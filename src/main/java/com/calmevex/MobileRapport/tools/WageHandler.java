/*
 * Parses wage XML with SAX. It builds a Wage for each wage element, sets its name from the trimmed
 * text of a name element, and hands each finished Wage to the inherited listener if one is set.
 */
package com.calmevex.MobileRapport.tools;

import com.calmevex.MobileRapport.model.Wage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WageHandler extends SAXBaseContentHandler {

	private StringBuilder mCurrentText = new StringBuilder();
	private Wage mWage = null;
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		String aFirst = new String(ch, start, length);
		mCurrentText.append(aFirst);
				
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("name")) {
			mWage.setName(mCurrentText.toString().trim());
		}
		else if (localName.equals("wage")) {
			onEmployeeCreated(mWage);
		}
	}
	
	public void onEmployeeCreated(Wage theCreatedItem) {
		if (mOnElementCreatedListener != null) {
			mOnElementCreatedListener.onElementCreated(theCreatedItem);
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Text is collected from the most recent start tag onward. A name element outside any wage
		// finds mWage null.
		mCurrentText = new StringBuilder();

		if (localName.equals("wage")) {
			mWage = new Wage();
		}
		
	}

}
