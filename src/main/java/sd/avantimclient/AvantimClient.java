/*
 * Calls a SOAP web service for datasets through one transport held in a static field, so every
 * AvantimClient instance talks to whichever address was configured last. Operations that return a
 * single value go through DoOperation, which wraps an optional Dataset in a request element and
 * turns the primitive reply into an Integer or a Date. select and selectChangedSince first
 * register their reply types with the envelope, then return structured Response and
 * ResponseWithDate objects.
 */
package sd.avantimclient;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class AvantimClient {
    // Namespace of the Webservice
    private static final String NAMESPACE = "http://avantimws.company.example/";
    /**
     * Overwritten by the URL constructor, so no-argument constructors used later see the most
     * recently given address rather than this initial one.
     */
    private static String WS_URL = "https://mobileservice.company.example:8181/TimeRecWebService/AvantimWSService";
    private static final String dateTimeFormat = "yyyyMMddHHmmss";

    /**
     * Copied once when the class loads, so it keeps the initial address even after WS_URL is
     * reassigned.
     */
    private static String DEFAULT_URL = WS_URL;

    public static String getDefaultUrl() {
        return DEFAULT_URL;
    }


    /**
     * Shared by all instances and created lazily by the first constructor that runs.
     */
    private static HttpTransportAvantim httpTransport =null;

    public AvantimClient() {
        if (httpTransport == null) {
            httpTransport = new HttpTransportAvantim(WS_URL);
        }
    }

    /**
     * @param theUrl address where to find the webservice
     */
    public AvantimClient(final String theUrl) {
        WS_URL = theUrl;
        if (httpTransport == null) {
            httpTransport = new HttpTransportAvantim(theUrl);
        } else {
            // checking if previous instance was configured with same url
            // otherwise re-create
            if (!theUrl.equals(httpTransport.getActualUrl())) {
                httpTransport = new HttpTransportAvantim(theUrl);
            }
        }
    }

    public Integer testconnection() throws IOException,
            XmlPullParserException, ParseException {
        SoapPrimitive obj = DoOperation(null, "testconnection");
        // The reply text is parsed as a decimal integer; count, delete, insert and update convert
        // their replies the same way.
        return Integer.valueOf(obj.toString());
    }

    public Date currentDateTime() throws IOException,
            XmlPullParserException, ParseException {
        SoapPrimitive obj = DoOperation(null, "currentDateTime");
        // A new formatter is made on each call; the reply must be 14 digits in year, month, day,
        // hour, minute, second order, and it is read in the JVM default time zone.
        DateFormat dateFormat = new SimpleDateFormat(dateTimeFormat);
        Date ret = dateFormat.parse(obj.toString());
        return ret;
    }

    public Integer count(final Dataset request) throws IOException,
            XmlPullParserException, ParseException {
        SoapPrimitive obj = DoOperation(request, "count");
        return Integer.valueOf(obj.toString());
    }

    public Integer delete(final Dataset request) throws IOException,
            XmlPullParserException, ParseException {
        SoapPrimitive obj = DoOperation(request, "delete");
        return Integer.valueOf(obj.toString());
    }

    public Integer insert(final Dataset request) throws IOException,
            XmlPullParserException, ParseException {
        SoapPrimitive obj = DoOperation(request, "insert");
        return Integer.valueOf(obj.toString());
    }

    public Integer update(final Dataset request) throws IOException,
            XmlPullParserException, ParseException {
        SoapPrimitive obj = DoOperation(request, "update");
        return Integer.valueOf(obj.toString());
    }

    private SoapPrimitive DoOperation(final Dataset request,
                                      final String methodname) throws SoapFault, IOException,
            XmlPullParserException {
        // now call the webservice
        // using namespace here, not url!
        SoapObject client = new SoapObject(NAMESPACE, methodname);
        // With a null request, as testconnection and currentDateTime pass, the operation element
        // is sent without a request child.
        if (request != null) {
            client.addProperty("request", request);
        }
        // create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        envelope.bodyOut = client;
        // make the call
        httpTransport.call("", envelope);
        // parse response
        SoapPrimitive obj = (SoapPrimitive) envelope.getResponse();
        return obj;
    }

    public Response select(final Dataset request) throws IOException,
            XmlPullParserException, SoapFault {
        SoapObject client = new SoapObject(NAMESPACE, "select");
        client.addProperty("request", request);
        // create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        // This instance only serves to register the reply mapping before the call parses the
        // reply; it is then replaced by the object getResponse returns.
        Response tmp = new Response();
        tmp.register(envelope, NAMESPACE, "selectResponse");
        envelope.setOutputSoapObject(client);
        httpTransport.call("", envelope);
        tmp = (Response) envelope.getResponse();
        return tmp;
    }

    /**
     * Requests the datasets that changed since the date given in the request.
     *
     * @param theRequest dataset and change date to query
     * @throws IOException
     * @throws XmlPullParserException
     * @throws SoapFault
     */
    public ResponseWithDate selectChangedSince(final DatasetWithDate theRequest)
            throws IOException, XmlPullParserException, SoapFault {
        SoapObject client = new SoapObject(NAMESPACE, "selectChangedSince");
        client.addProperty("request", theRequest);
        // create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        // Same sequence as select, with the reply element selectChangedSinceResponse mapped to
        // ResponseWithDate.
        ResponseWithDate tmp = new ResponseWithDate();
        tmp.register(envelope, NAMESPACE, "selectChangedSinceResponse");
        envelope.setOutputSoapObject(client);
        httpTransport.call("", envelope);
        tmp = (ResponseWithDate) envelope.getResponse();
        return tmp;
    }

}
