/*
 * Copies the four attributes of a revision 1.0 material element onto a Material, and the 1.1
 * mapping reuses it through super.
 */
package com.calmevex.MobileRapport.tools.xmlassistant;

import com.calmevex.MobileRapport.model.Material;

import org.xml.sax.Attributes;

public class Material_1_0_XMLAssistant extends MaterialBaseXMLAssistant
{
    @Override
    public void handleMaterial(Material theMaterial,
                               Attributes theAttributes)
    {
        // Attributes.getValue returns null for an absent attribute, so a missing attribute reaches
        // the setter as null.
        theMaterial.setNumber(theAttributes.getValue("number"));
        theMaterial.setEAN(theAttributes.getValue("ean"));
        theMaterial.setDescription(theAttributes.getValue("description"));
        theMaterial.setQuantityUnit(theAttributes.getValue("quantityunit"));
    }
}
