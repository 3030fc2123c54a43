/*
 * Parses a settings XML document with SAX and writes it to the local database. Each attribute of a
 * settings element is written as a global key/value pair as soon as it is read. Each setting
 * element is only collected in memory, and the whole list is written in one call when the document
 * ends.
 */
package com.calmevex.MobileRapport.tools;

import android.content.Context;

import com.calmevex.MobileRapport.database.GlobalSQLHelper;
import com.calmevex.MobileRapport.database.SettingSQLHelper;
import com.calmevex.MobileRapport.exception.SAXBaseException;
import com.calmevex.MobileRapport.model.Global;
import com.calmevex.MobileRapport.model.Setting;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SettingXMLHandler extends DefaultHandler {
	
	private SettingSQLHelper mSettingsSQLHelper = null;
	private GlobalSQLHelper mGlobalSQLHelper = null;
	private ArrayList<Setting> mSettings = new ArrayList<Setting>();

	public SettingXMLHandler(Context theContext) {
		mSettingsSQLHelper = new SettingSQLHelper(theContext);
		mGlobalSQLHelper = new GlobalSQLHelper(theContext);
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
	}

	@Override
	public void endDocument() throws SAXException {
		try {
			// This runs only at the end of the document, so a parse error earlier leaves the
			// stored settings unchanged, though globals already written stay. A failure here is
			// rethrown as SAXBaseException.
			mSettingsSQLHelper.deleteAndInsertSettingsSync(mSettings);
		} catch (Throwable aThrowable) {
			throw new SAXBaseException(aThrowable);
		}
		
		super.endDocument();
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		if (localName.equals("settings")) {						
			// Every attribute of this element becomes a global. For example, x="1" stores key x
			// with value 1.
			for (int i = 0; i < attributes.getLength(); i++) {
				Global aGlobal = new Global();
				aGlobal.setKey(attributes.getLocalName(i));
				aGlobal.setValue(attributes.getValue(i));
				
				mGlobalSQLHelper.updateOrInsertGlobalAsync(aGlobal);
			}
		}
		else if (localName.equals("setting")) {
			Setting aSettings = new Setting();
			aSettings.setKey(attributes.getValue("key"));
			aSettings.setCaption(attributes.getValue("caption"));
			// The optional and manual attributes must be present, because getValue returns null
			// for a missing one and equals then throws NullPointerException. Only the exact text
			// "true" sets the flag.
			if (attributes.getValue("optional").equals("true"))
				aSettings.setOptional(true);
			if (attributes.getValue("manual").equals("true"))
				aSettings.setManual(true);
			aSettings.setDefaultValue(attributes.getValue("defaultvalue"));
			aSettings.setAdditionalOptions(attributes.getValue("additionaloptions"));
			
			mSettings.add(aSettings);
		}

	}

}
