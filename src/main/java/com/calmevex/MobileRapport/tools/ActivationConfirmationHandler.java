/*
 * Reads a SAX stream and stores the revision attribute of each activation element as a global
 * value under the key activationconfirmationrevision, through GlobalSQLHelper.
 */
package com.calmevex.MobileRapport.tools;

import android.content.Context;

import com.calmevex.MobileRapport.database.GlobalSQLHelper;
import com.calmevex.MobileRapport.model.Global;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ActivationConfirmationHandler extends DefaultHandler {
	private GlobalSQLHelper mGlobalSQLHelper = null;
	private final static String REVISION_ATTRIBUTE = "revision";

	public ActivationConfirmationHandler(Context theContext) {
		mGlobalSQLHelper = new GlobalSQLHelper(theContext);
	}
	
	@Override
	  public void startElement(String theUri, String theLocalName,
			  String theQName, Attributes theAttributes) throws SAXException {

		// The match uses the local name, which SAX parsers may leave empty when namespace
		// processing is off.
		if (theLocalName.equals("activation")) {
			for (int i = 0; i < theAttributes.getLength(); i++) {
				String attributeName = theAttributes.getLocalName(i);

				// Each revision attribute found starts an asynchronous insert-or-update under the
				// same key.
				if (attributeName.equals(REVISION_ATTRIBUTE)) {
					Global global = new Global();
					global.setKey("activationconfirmationrevision");
					global.setValue(theAttributes.getValue(i));
					
					// Revision merken.
					mGlobalSQLHelper.updateOrInsertGlobalAsync(global);
				}
			}
		}
	}
}
