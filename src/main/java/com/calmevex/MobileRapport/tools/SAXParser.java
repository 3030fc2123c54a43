/*
 * Runs a SAX parse of a file stream with a caller-supplied content handler, first passing that
 * handler the listener stored here. External entities resolve to empty input and the stream is
 * read as UTF-8. Parser failures are logged and rethrown as IOException.
 */
package com.calmevex.MobileRapport.tools;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SAXParser {
	private OnElementCreatedListener mOnElementCreatedListener;

	public OnElementCreatedListener getOnElementCreatedListener() {
		return mOnElementCreatedListener;
	}

	public void parse(final FileInputStream theInputStream,
			final SAXBaseContentHandler theContentHandler) throws IOException {
		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();

			// create parser
			javax.xml.parsers.SAXParser parser = parserFactory.newSAXParser();
			XMLReader reader = parser.getXMLReader();

			// never resolve external entities
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// An empty reader makes any external entity reference expand to nothing
					// instead of being loaded.
					return new InputSource(new StringReader(""));
				}
			});

			// Copied at this point, so setOnElementCreatedListener must be called before parse to
			// take effect.
			theContentHandler.setOnElementCreatedListener(mOnElementCreatedListener);
			
			// try parsing
			reader.setContentHandler(theContentHandler);
			
			InputSource inputSource = new InputSource(theInputStream);
			// Tells the parser to decode the byte stream as UTF-8.
			inputSource.setEncoding("UTF-8");
			
			// Configuration and parse errors are logged and reach the caller as IOException.
			reader.parse(inputSource);			
		} catch (ParserConfigurationException pce) {
			Log.e("SAX", "SAX Parse Error", pce);
			throw new IOException("SAX Parse Error", pce);
		} catch (SAXException se) {
			Log.e("SAX", "SAX Error", se);
			throw new IOException("SAX Error", se);
		} finally {
			// Closed on success and on failure alike, so callers must not reuse the stream
			// afterwards.
			theInputStream.close();
		}
	}

	public void setOnElementCreatedListener(
			OnElementCreatedListener theListener) {
		this.mOnElementCreatedListener = theListener;
	}
}
