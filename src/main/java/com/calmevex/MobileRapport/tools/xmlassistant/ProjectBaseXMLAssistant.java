/*
 * Defines the steps a parser calls to fill Document, Phase, Position and Project objects from the
 * attributes of their XML elements, with one implementation per format revision. Document and
 * project handling may fail with SAXBaseException, which the shown implementations throw when a
 * date attribute cannot be parsed.
 */
package com.calmevex.MobileRapport.tools.xmlassistant;

import com.calmevex.MobileRapport.exception.SAXBaseException;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.Phase;
import com.calmevex.MobileRapport.model.Position;
import com.calmevex.MobileRapport.model.PositionDetails;
import com.calmevex.MobileRapport.model.Project;

import java.util.List;

import org.xml.sax.Attributes;

public abstract class ProjectBaseXMLAssistant
{
    
	public abstract void handleDocument(Document theDocument, Attributes theAttributes) throws SAXBaseException;
	
	public abstract void handleDocumentAddress(Document theDocument, Attributes theAttributes);
	
	public abstract void handlePhase(Phase thePhase, Attributes theAttributes);
	
	/**
	 * In the shown implementations, the last id in thePositionIds becomes the parent, and
	 * theElementName selects which detail fields are read.
	 */
	public abstract void handlePosition(Position thePosition, Attributes theAttributes, List<Long> thePositionIds, PositionDetails theDetails, String theElementName);
	
	public abstract void handleProject(Project theProject, Attributes theAttributes) throws SAXBaseException;
	
	public abstract void handleProjectAddress(Project theProject, Attributes theAttributes);
}
