/*
 * Contract for copying a material element's SAX attributes onto a Material, with one subclass per
 * format revision.
 */
package com.calmevex.MobileRapport.tools.xmlassistant;

import com.calmevex.MobileRapport.model.Material;

import org.xml.sax.Attributes;

public abstract class MaterialBaseXMLAssistant
{
    public abstract void handleMaterial(Material theMaterial,
                                        Attributes theAttributes);
}
