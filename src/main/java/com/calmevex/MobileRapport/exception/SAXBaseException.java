package com.calmevex.MobileRapport.exception;

import org.xml.sax.SAXException;

/**
 * SAXException for a failure inside an XML import handler, e.g. a failed database write.
 */
public class SAXBaseException extends SAXException {
	private static final long serialVersionUID = 4127658219054318723L;

	public SAXBaseException(Throwable theCause) {
		// SAXException only wraps an Exception; message and cause come from it.
		super(theCause instanceof Exception ? (Exception) theCause : new Exception(theCause));
	}
}
