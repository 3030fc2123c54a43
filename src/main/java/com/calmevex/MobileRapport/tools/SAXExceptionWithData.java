/*
 * SAX exception carrying one optional string payload, which is null until setData stores a value.
 */
package com.calmevex.MobileRapport.tools;

import org.xml.sax.SAXException;

public class SAXExceptionWithData extends SAXException {
	private static final long serialVersionUID = -5633365589489998969L;
	private String mData = null;
	
	public String getData() {
		return mData;
	}
	
	public void setData(String theData) {
		mData = theData;
	}	
}
