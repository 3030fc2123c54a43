/*
 * Builds one Material per material element and hands each finished one to the inherited
 * element-created listener. startElement clears the text buffer and, on a material tag, starts a
 * new Material. endElement then copies the trimmed text into the matching field, so child elements
 * must appear inside a material element.
 */
package com.calmevex.MobileRapport.tools;

import com.calmevex.MobileRapport.model.Material;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MaterialManagementHandler extends SAXBaseContentHandler
{	
	private StringBuilder mCurrentText = new StringBuilder();
	private Material mMaterial = null;

    @Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		String content = new String(ch,start, length);
		mCurrentText.append(content);
	}
	
    @Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		if(localName.equals("number"))
			mMaterial.setNumber(mCurrentText.toString().trim());
		else if(localName.equals("ean"))
			mMaterial.setEAN(mCurrentText.toString().trim());
		else if(localName.equals("description"))
			mMaterial.setDescription(mCurrentText.toString().trim());
		else if(localName.equals("quantityunit"))
			mMaterial.setQuantityUnit(mCurrentText.toString().trim());
		else if(localName.equals("onetime"))
		{
			// Text "1" marks a one-time material. "0", any other number, and unparsable text,
			// which keeps this default of 0, all give false.
			int isOneTime = 0;
			try
			{
				isOneTime = Integer.valueOf(mCurrentText.toString().trim());
			}
			catch(NumberFormatException nfe){}
			
			switch(isOneTime)
			{
				case 0: mMaterial.setIsOneTimeMaterial(false); break;
				case 1: mMaterial.setIsOneTimeMaterial(true); break;
				default: mMaterial.setIsOneTimeMaterial(false);
			}
		}
		else if(localName.equals("material"))
			onMaterialCreated();
	}
	
    public void onMaterialCreated()
    {
    	if(mOnElementCreatedListener != null)
    		mOnElementCreatedListener.onElementCreated(mMaterial);
    }
    
    @Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
    {
    	mCurrentText = new StringBuilder();
    	if(localName.equals("material"))
    		mMaterial = new Material();
	}
}
