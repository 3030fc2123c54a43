package sd.avantimclient;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.ksoap2.transport.HttpTransportSE;

// SOAP transport of the AvantimClient; connection errors are reported as the Apache HTTP client does
public class HttpTransportAvantim extends HttpTransportSE {

	private final String mActualUrl;

	public HttpTransportAvantim(final String theUrl) {
		// the system property avantim.url, where set, replaces the address (e.g. a local test server)
		super(System.getProperty("avantim.url", theUrl));
		mActualUrl = theUrl;
	}

	// read at each call: the transport is static and may be built before the property is set
	@Override
	protected String getUrl() {
		return System.getProperty("avantim.url", mActualUrl);
	}

	public String getActualUrl() {
		return mActualUrl;
	}

	@Override
	protected void connect(final HttpURLConnection theConnection) throws IOException {
		URL url = theConnection.getURL();
		try {
			theConnection.connect();
		} catch (ConnectException e) {
			throw new HttpHostConnectException(e, new HttpHost(url.getHost(), url.getPort(), url.getProtocol()));
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException(e.getMessage());
		}
	}
}
