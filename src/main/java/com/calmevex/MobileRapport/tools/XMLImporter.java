package com.calmevex.MobileRapport.tools;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML stream into a handler. Unlike SAXParser, every error reaches the caller unwrapped.
 */
public class XMLImporter {
	private InputStream mInputStream = null;
	private DefaultHandler mHandler = null;

	public XMLImporter(InputStream theInputStream, DefaultHandler theHandler) {
		mInputStream = theInputStream;
		mHandler = theHandler;
	}

	public void importXML() throws SAXException, IOException, ParserConfigurationException {
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// The handlers match on localName, which needs a namespace aware parser.
		parserFactory.setNamespaceAware(true);
		XMLReader reader = parserFactory.newSAXParser().getXMLReader();
		reader.setContentHandler(mHandler);
		reader.parse(new InputSource(mInputStream));
	}
}
