// Stand-in replacing ksoap2's org.ksoap2.transport.HttpTransportSE (not served by any registry):
// POSTs the envelope's request over HttpURLConnection and parses the reply into the envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private static final int TIMEOUT = 20000;
	private final String mUrl;

	public HttpTransportSE(final String theUrl) {
		mUrl = theUrl;
	}

	public void call(final String theSoapAction, final SoapSerializationEnvelope theEnvelope)
			throws IOException, XmlPullParserException {
		byte[] request = theEnvelope.createRequestData();
		HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + theSoapAction + "\"");
		connect(connection);
		try {
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request);
			}
			// a SOAP Fault comes with status 500
			theEnvelope.parse(connection.getResponseCode() == 500 ? connection.getErrorStream() : connection.getInputStream());
		} finally {
			// closes the socket, so that the next call really connects in connect()
			connection.disconnect();
		}
	}

	protected String getUrl() {
		return mUrl;
	}

	protected void connect(final HttpURLConnection theConnection) throws IOException {
		theConnection.connect();
	}
}
