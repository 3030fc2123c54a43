package com.calmevex.MobileRapport.tools.xmlassistant;

import android.content.Context;

public class XMLAssistant
{
	
	/**
	 * 
	 * @param theRevision
	 * @return <strong><em>Always</em></strong> returns a valid base class. Never null.
	 */
	public static MaterialBaseXMLAssistant createMaterialXMLAssistant(final String theRevision) 
	{
		final XMLRevision r = new XMLRevision(theRevision);
		// Unknown revisions fall back to 1.0. For example, "2.0" and "1.7" both get the 1.0
		// assistant, and a null revision parses as 0.0.
		switch (r.getMajor()) {
			case 1:
				switch(r.getMinor()) {
					case 0:
						return new Material_1_0_XMLAssistant();
					case 1:
						return new Material_1_1_XMLAssistant();
					default:
						return new Material_1_0_XMLAssistant();
				}
			default: // Default==1.0
				return new Material_1_0_XMLAssistant();
		}
	}
	
	/**
	 * 
	 * @param theContext
	 * @param theRevision
	 * @return <strong><em>Always</em></strong> returns a valid base class. Never null.
	 */
	public static ProjectBaseXMLAssistant createProjectXMLAssistant(final Context theContext, final String theRevision) 
	{
		final XMLRevision r = new XMLRevision(theRevision);
		// Same fallback as for materials: anything other than 1.1 gets the 1.0 assistant.
		switch (r.getMajor()) {
			case 1:
				switch(r.getMinor()) {
					case 0:
						return new Project_1_0_XMLAssistant(theContext);
					case 1:
						return new Project_1_1_XMLAssistant(theContext);
					default:
						return new Project_1_0_XMLAssistant(theContext);
				}
			default: // Default==1.0
				return new Project_1_0_XMLAssistant(theContext);
		}
	}
}
