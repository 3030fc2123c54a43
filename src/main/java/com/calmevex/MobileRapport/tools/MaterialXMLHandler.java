/*
 * Streams a materials XML document into the database: each material element is read from its
 * attributes and updated or inserted through MaterialSQLHelper. The materials element brackets
 * this work in a helper transaction that opens at its start tag and ends at its end tag. Element
 * text is ignored.
 */
package com.calmevex.MobileRapport.tools;

import android.content.Context;

import com.calmevex.MobileRapport.database.MaterialSQLHelper;
import com.calmevex.MobileRapport.exception.SAXBaseException;
import com.calmevex.MobileRapport.model.Material;
import com.calmevex.MobileRapport.tools.xmlassistant.MaterialBaseXMLAssistant;
import com.calmevex.MobileRapport.tools.xmlassistant.XMLAssistant;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MaterialXMLHandler extends DefaultHandler
{
	private MaterialSQLHelper mMaterialSQLHelper = null;
	private MaterialBaseXMLAssistant mMaterialXMLAssistant = null;
	
	public MaterialXMLHandler(Context theContext)
	{
		mMaterialSQLHelper = new MaterialSQLHelper(theContext);
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException{}
	
	@Override
	public void endElement(String theUri, String theLocalName, String theQName) throws SAXException 
	{
		if(theLocalName.equals("materials"))
			mMaterialSQLHelper.endTransaction();
	}
	
	@Override
	public void startElement(String theUri, String theLocalName, String theQName, Attributes theAttributes) throws SAXException
	{
		if(theLocalName.equals("materials"))
		{
			String revision = theAttributes.getValue("revision");
			
			// Only the first materials element's revision picks the assistant; later ones reuse
			// it.
			if(mMaterialXMLAssistant == null)
			{
				// Inflate the correct assistant based on the revision
				mMaterialXMLAssistant = XMLAssistant.createMaterialXMLAssistant(revision);
			}
			
			mMaterialSQLHelper.beginTransaction();
		}
		
		if(theLocalName.equals("material"))
		{
			Material material = new Material();
			
			try
			{
				mMaterialXMLAssistant.handleMaterial(material, theAttributes);
				mMaterialSQLHelper.updateOrInsertMaterialSync(material);
			}
			catch(Throwable e)
			{
				// Any failure, including a material that appears while the assistant is still
				// null, is wrapped in SAXBaseException and leaves the parser.
				throw new SAXBaseException(e);
			}
		}
	}
}
