/*
 * Imports a projects XML file into the database while it is parsed, reading all data from tag
 * attributes and none from text. The revision on the root projects tag picks an XML assistant that
 * fills model objects from attributes, and a transaction begun there is ended when that tag
 * closes. Projects and documents are written when their address tag starts, phases and positions
 * when their own tag starts. The primary keys returned are kept so later children point at their
 * parent row. Any database failure is wrapped in SAXBaseException, which stops the parse.
 */
package com.calmevex.MobileRapport.tools;

import android.content.Context;

import com.calmevex.MobileRapport.database.DocumentSQLHelper;
import com.calmevex.MobileRapport.database.PhaseSQLHelper;
import com.calmevex.MobileRapport.database.PositionSQLHelper;
import com.calmevex.MobileRapport.database.ProjectSQLHelper;
import com.calmevex.MobileRapport.exception.SAXBaseException;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.Phase;
import com.calmevex.MobileRapport.model.Position;
import com.calmevex.MobileRapport.model.PositionDetails;
import com.calmevex.MobileRapport.model.Project;
import com.calmevex.MobileRapport.tools.xmlassistant.ProjectBaseXMLAssistant;
import com.calmevex.MobileRapport.tools.xmlassistant.XMLAssistant;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProjectXMLHandler extends DefaultHandler {
	// temp data
	private Document mCurrentDocument = null;
	private EItemType mCurrentItemType = EItemType.itMainElement;
	private Phase mCurrentPhase = null;
	private Position mCurrentPosition = null;
	private Project mCurrentProject = null;

	// database helpers
	private DocumentSQLHelper mDocumentHelper = null;
	private PhaseSQLHelper mPhaseHelper = null;
	private PositionSQLHelper mPositionHelper = null;
	/**
	 * Ids of the position elements currently open, innermost last; passed to the assistant for
	 * each new position, pushed after its insert and popped at its end tag.
	 */
	private List<Long> mPositionIdStack = new ArrayList<Long>();
	private ProjectSQLHelper mProjectHelper = null;
	private Context mContext = null;

	// xmlassistant
	private ProjectBaseXMLAssistant mProjectXMLAssistant = null;

	// primary keys
	private long currentDocumentId;
	private long currentPositionId;
	/**
	 * Set only when a project's address is saved, so phases and documents must come after the
	 * project's address tag to get its id.
	 */
	private long currentProjectId;

	public ProjectXMLHandler(Context theContext) {
		mProjectHelper = new ProjectSQLHelper(theContext);
		mContext = theContext;
		mPhaseHelper = new PhaseSQLHelper(theContext);
		mDocumentHelper = new DocumentSQLHelper(theContext);
		mPositionHelper = new PositionSQLHelper(theContext);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// donothing
	}

	@Override
	public void endElement(String theUri, String theLocalName, String theQName)
			throws SAXException {
		// Uses the same name test as startElement, so every push has a matching pop: wageposition
		// pushes and pops, while the positions wrapper does neither.
		if (theLocalName.contains("position") && !theLocalName.equals("positions")) {
			mPositionIdStack.remove(mPositionIdStack.size()-1);
		}
		
		if (theLocalName.equals("projects")) {
			mProjectHelper.endTransaction();
		}
	}

	@Override
	public void startElement(String theURI, String theLocalName,
			String theQName, Attributes theAttributes) throws SAXException {
		if (theLocalName.equals("projects")) {
			String revision = theAttributes.getValue("revision");
			// Must run before any other branch, since every later branch calls this assistant.
			mProjectXMLAssistant = XMLAssistant
					.createProjectXMLAssistant(mContext, revision);
			
			mProjectHelper.beginTransaction();
		} else if (theLocalName.equals("project")) {
			mCurrentProject = new Project();
			mProjectXMLAssistant.handleProject(mCurrentProject, theAttributes);
			mCurrentItemType = EItemType.itProject;
		} else if (theLocalName.equals("address")) {
			// Only while the type is still itProject is the address the project's; after a
			// document or position tag, any address is treated as the current document's.
			if (mCurrentItemType == EItemType.itProject) {
				mProjectXMLAssistant.handleProjectAddress(mCurrentProject,
						theAttributes);
				try {
					currentProjectId = mProjectHelper
							.updateOrInsertProjectSync(mCurrentProject);
				} catch (Throwable e) {
					throw new SAXBaseException(e);
				}
			} else {
				// also a document address
				mProjectXMLAssistant.handleDocumentAddress(mCurrentDocument,
						theAttributes);
				try {
					currentDocumentId = mDocumentHelper
							.updateOrInsertDocumentSync(mCurrentDocument);
				} catch (Throwable e) {
					throw new SAXBaseException(e);
				}
			}
		} else if (theLocalName.equals("phase")) {
			// create phase
			mCurrentPhase = new Phase(currentProjectId);
			mProjectXMLAssistant.handlePhase(mCurrentPhase, theAttributes);
			try {
				mPhaseHelper.updateOrInsertPhaseSync(mCurrentPhase);
			} catch (Throwable e) {
				throw new SAXBaseException(e);
			}
		} else if (theLocalName.equals("document")) {
			// create document
			mCurrentDocument = new Document(currentProjectId);
			mProjectXMLAssistant.handleDocument(mCurrentDocument, theAttributes);
			mCurrentItemType = EItemType.itDocument;
		} else if (theLocalName.contains("position") && !theLocalName.equals("positions")) {
			// create position
			mCurrentItemType = EItemType.itPosition;
			PositionDetails details = null;

			// Only these two tags get a PositionDetails record; other position tags pass null
			// details.
			if (theLocalName.equals("wageposition")
					|| theLocalName.equals("materialposition")) {
				details = new PositionDetails();
			}

			mCurrentPosition = new Position(currentDocumentId);
			mProjectXMLAssistant.handlePosition(mCurrentPosition, theAttributes,
					mPositionIdStack, details, theLocalName);

			try {
				currentPositionId = mPositionHelper
						.updateOrInsertPositionWithDetailsSync(
								mCurrentPosition, details);
			} catch (Throwable e) {
				throw new SAXBaseException(e);
			}
			// Pushed after the insert, so the assistant saw only the enclosing positions and not
			// the new one.
			mPositionIdStack.add(currentPositionId);
		}
	}
}
