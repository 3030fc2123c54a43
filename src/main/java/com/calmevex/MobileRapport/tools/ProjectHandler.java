/*
 * Builds an in-memory Project tree from SAX events and hands each finished project to the
 * registered listener. startElement creates the Project, Phase, Document or Position for a
 * container tag, links it to its parent and records which kind is current. endElement then copies
 * the trimmed text of a leaf tag into the current object of that kind. Text is gathered by
 * characters into a buffer that every start tag clears.
 */
package com.calmevex.MobileRapport.tools;

import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.Phase;
import com.calmevex.MobileRapport.model.Position;
import com.calmevex.MobileRapport.model.Project;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProjectHandler extends SAXBaseContentHandler {	
	/**
	 * Stays set until the next container tag starts, so a leaf such as description goes to
	 * whichever of project, phase, document or position started most recently.
	 */
	private EItemType mCurrentItemType = EItemType.itMainElement;
	
	/**
	 * Reset on every start tag, so at an end tag it holds only the text read since the last start
	 * tag; for <number> 42 </number> it holds " 42 " and the setter receives "42".
	 */
	private StringBuilder mCurrentText  = new StringBuilder();
	
	private Document mDocument = null;
	private Phase mPhase = null;
	private Position mPosition = null;
	private Project mProject = null;
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String content = new String(ch, start, length);
		mCurrentText.append(content);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Fires before the switch, but the project's leaf tags have already ended by now, so the
		// listener receives a filled project.
		if(localName.equals("project")) {
			onProjectCreated(mProject);
		}
		
		switch (mCurrentItemType) {
			case itProject:
				if(localName.equals("customername")) {
					mProject.setCustomer(mCurrentText.toString().trim());
				} else if(localName.equals("description")) {
					mProject.setDescription(mCurrentText.toString().trim());
				} else if(localName.equals("number")) {
					mProject.setNumber(mCurrentText.toString().trim());
				}
				break;
			case itPhase:
				if(localName.equals("id")) {
					mPhase.setNumber(mCurrentText.toString().trim());					
				} else if(localName.equals("description")) {
					mPhase.setDescription(mCurrentText.toString().trim());
				}
				break;
			case itDocument:
				if(localName.equals("customer")) {
					mDocument.setCustomer(mCurrentText.toString().trim());
				} else if(localName.equals("description")) {
					mDocument.setDescription(mCurrentText.toString().trim());
				} else if(localName.equals("number")) {
					mDocument.setNumber(mCurrentText.toString().trim());
				}
				break;
			case itPosition:
				if(localName.equals("number")) {
					mPosition.setUniqueNumber(mCurrentText.toString().trim());
				} else if(localName.equals("text")) {
					mPosition.setText(mCurrentText.toString().trim());
				}
				break;
			default:
				break;
		}		
	}
	
	public void onProjectCreated(Project theCreatedItem) {
		if(mOnElementCreatedListener != null) {
			mOnElementCreatedListener.onElementCreated(theCreatedItem);
		}		
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		mCurrentText = new StringBuilder();
		
		if(localName.equals("project")) {
			mProject = new Project();
			mCurrentItemType = EItemType.itProject;
		} else if(localName.equals("phase")) {
			// A phase or document needs an open project, and a position needs an open document,
			// because each is added to that parent right here.
			mPhase = new Phase(mProject);
			mProject.addPhase(mPhase);
			mCurrentItemType = EItemType.itPhase;
		} else if(localName.equals("document")) {
			mDocument = new Document(mProject);
			mProject.addDocument(mDocument);
			mCurrentItemType = EItemType.itDocument;
		} else if(localName.equals("position")) {
			mPosition = new Position(mDocument);
			mDocument.addPosition(mPosition);
			mCurrentItemType = EItemType.itPosition;
		}
	}
}
