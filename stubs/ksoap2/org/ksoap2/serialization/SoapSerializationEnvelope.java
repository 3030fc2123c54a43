// Stand-in replacing ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (not served by any
// registry): writes bodyOut as a SOAP 1.1 request and reads the reply into bodyIn.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope {

	public Object bodyOut;
	public Object bodyIn;
	private final Hashtable<String, Class<?>> mMappings = new Hashtable<>();

	// only SOAP 1.1 (110) is used
	public SoapSerializationEnvelope(final int theVersion) {
	}

	public void setOutputSoapObject(final Object theSoapObject) {
		bodyOut = theSoapObject;
	}

	// a reply element {theNamespace}theName is read into a new instance of theClass
	public void addMapping(final String theNamespace, final String theName, final Class<?> theClass) {
		mMappings.put(theNamespace + theName, theClass);
	}

	// first property of the reply element
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		// Only the first property is returned, even when the reply holds several, which ksoap2
		// returns together in a Vector.
		return bodyIn instanceof KvmSerializable ? ((KvmSerializable) bodyIn).getProperty(0) : null;
	}

	public byte[] createRequestData() {
		SoapObject body = (SoapObject) bodyOut;
		// The envelope is always written as SOAP 1.1 whatever version the constructor got, unlike
		// ksoap2, which uses the namespaces of the version asked for.
		StringBuilder builder = new StringBuilder("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:n0=\"" + body.mNamespace
				+ "\"><v:Header/><v:Body>");
		write(builder, "n0:" + body.mName, body);
		return builder.append("</v:Body></v:Envelope>").toString().getBytes(StandardCharsets.UTF_8);
	}

	private void write(final StringBuilder theBuilder, final String theName, final Object theValue) {
		theBuilder.append('<').append(theName);
		if (theValue == null) {
			theBuilder.append(" i:null=\"true\"/>");
			return;
		}
		// Values go out without xsi:type attributes, which ksoap2 writes unless implicit types are
		// set.
		theBuilder.append('>');
		if (theValue instanceof KvmSerializable) {
			KvmSerializable object = (KvmSerializable) theValue;
			for (int i = 0; i < object.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				object.getPropertyInfo(i, null, info);
				write(theBuilder, info.name, object.getProperty(i));
			}
		} else {
			theBuilder.append(theValue.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		theBuilder.append("</").append(theName).append('>');
	}

	public void parse(final InputStream theStream) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(theStream, null);
		parser.nextTag();
		// skips a Header
		while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName())) {
			read(parser, null);
		}
		parser.nextTag();
		bodyIn = read(parser, null);
		if ("Fault".equals(parser.getName())) {
			bodyIn = new SoapFault(((SoapObject) bodyIn).getPrimitivePropertySafelyAsString("faultstring"));
		}
	}

	// reads the element at the parser's START_TAG up to its END_TAG
	private Object read(final XmlPullParser theParser, final Object theType) throws IOException, XmlPullParserException {
		Class<?> mapped = mMappings.get(theParser.getNamespace() + theParser.getName());
		if (mapped == null && theType instanceof Class && KvmSerializable.class.isAssignableFrom((Class<?>) theType)) {
			mapped = (Class<?>) theType;
		}
		if (mapped != null) {
			KvmSerializable object;
			try {
				object = (KvmSerializable) mapped.getConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IOException(e);
			}
			// child elements by property name, unknown ones are skipped
			while (theParser.nextTag() == XmlPullParser.START_TAG) {
				int index = object.getPropertyCount();
				PropertyInfo info = new PropertyInfo();
				while (--index >= 0) {
					info = new PropertyInfo();
					object.getPropertyInfo(index, null, info);
					if (theParser.getName().equals(info.name)) {
						break;
					}
				}
				Object value = read(theParser, index < 0 ? null : info.type);
				if (index >= 0) {
					object.setProperty(index, value);
				}
			}
			return object;
		}
		SoapObject object = new SoapObject(theParser.getNamespace(), theParser.getName());
		StringBuilder text = new StringBuilder();
		for (int event; (event = theParser.next()) != XmlPullParser.END_TAG;) {
			if (event == XmlPullParser.START_TAG) {
				object.addProperty(theParser.getName(), read(theParser, null));
			} else {
				text.append(theParser.getText());
			}
		}
		String value = text.toString();
		if (object.getPropertyCount() > 0) {
			return object;
		} else if (theType != PropertyInfo.INTEGER_CLASS && theType != PropertyInfo.STRING_CLASS) {
			return new SoapPrimitive(value);
		} else if (value.isEmpty()) {
			return null;
		}
		return theType == PropertyInfo.INTEGER_CLASS ? Integer.valueOf(value) : value;
	}
}
