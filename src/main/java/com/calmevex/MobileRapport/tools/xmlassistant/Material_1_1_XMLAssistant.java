/*
 * Reads a revision 1.1 material element: the 1.0 fields plus the internal quantity unit.
 */
package com.calmevex.MobileRapport.tools.xmlassistant;

import com.calmevex.MobileRapport.model.Material;

import org.xml.sax.Attributes;

public class Material_1_1_XMLAssistant extends Material_1_0_XMLAssistant
{
    @Override
    public void handleMaterial(Material theMaterial,
                               Attributes theAttributes)
    {
        // Runs the 1.0 mapping first, so only the attribute new in 1.1 is handled here.
        super.handleMaterial(theMaterial, theAttributes);
        
        theMaterial.setInternalQuantityUnit(theAttributes
        		.getValue("internalquantityunit"));
    }
}
