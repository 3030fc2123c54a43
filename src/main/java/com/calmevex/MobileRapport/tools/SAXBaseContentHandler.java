/*
 * Base SAX handler holding an optional listener that subclasses call once they finish building an
 * element.
 */
package com.calmevex.MobileRapport.tools;

import org.xml.sax.helpers.DefaultHandler;

public class SAXBaseContentHandler extends DefaultHandler {
	protected OnElementCreatedListener mOnElementCreatedListener = null;

	public void setOnElementCreatedListener(
			OnElementCreatedListener theListener) {
		this.mOnElementCreatedListener = theListener;
	}
}
