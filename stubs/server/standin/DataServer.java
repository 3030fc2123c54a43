// Stand-in for the company's SOAP data server (AvantimWSService), used for runs and tests.
// A SOAP 1.1 server on loopback that keeps datasets in memory, loads them at start from a folder
// (manifest.tsv: client, type, element, subelement, file) and answers every operation of
// sd.avantimclient.AvantimClient from what it holds. It grants nothing by itself.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DataServer {

	private static final String NAMESPACE = "http://avantimws.company.example/";
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");
	private static final DateTimeFormatter CHANGEDATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX]");

	/** A stored dataset; data is Base64 as on the wire. */
	public static class Dataset {
		public Integer id;
		public String client, type, element, subelement, data, validuntil, created, lastchanged;

		/** data decoded as UTF-8 text */
		public String text() {
			return data == null ? null : new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
		}
	}

	private final HttpServer mServer;
	private final List<Dataset> mDatasets = new ArrayList<Dataset>();
	private int mNextId = 1;

	private DataServer(int thePort) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", thePort), 0);
		mServer.createContext("/", this::handle);
	}

	public static DataServer start(int thePort, File theDataFolder) throws IOException {
		DataServer server = new DataServer(thePort);
		if (theDataFolder != null) {
			for (String line : Files.readAllLines(new File(theDataFolder, "manifest.tsv").toPath())) {
				String[] f = line.split("\t", -1);
				if (f.length >= 5 && !line.startsWith("#")) {
					server.store(f[0], f[1], f[2], f[3], new String(Files.readAllBytes(new File(theDataFolder, f[4]).toPath()), StandardCharsets.UTF_8));
				}
			}
		}
		server.mServer.start();
		return server;
	}

	/** args: port (0 = free port), data folder */
	public static void main(String[] args) throws IOException {
		System.out.println("Data server stand-in at " + start(Integer.parseInt(args[0]), new File(args[1])).getUrl());
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/TimeRecWebService/AvantimWSService";
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Stores a dataset as the back office would; theText is Base64-encoded here. */
	public synchronized Dataset store(String theClient, String theType, String theElement, String theSubelement, String theText) {
		Dataset d = new Dataset();
		d.client = theClient;
		d.type = theType;
		d.element = theElement;
		d.subelement = theSubelement;
		d.data = Base64.getEncoder().encodeToString(theText.getBytes(StandardCharsets.UTF_8));
		return insert(d);
	}

	/** The stored datasets with exactly this type and element, e.g. ("Avantim", "Booking") for uploaded bookings. */
	public synchronized List<Dataset> datasets(String theType, String theElement) {
		List<Dataset> result = new ArrayList<Dataset>();
		for (Dataset d : mDatasets) {
			if (Objects.equals(d.type, theType) && Objects.equals(d.element, theElement)) {
				result.add(d);
			}
		}
		return result;
	}

	private Dataset insert(Dataset theDataset) {
		theDataset.id = mNextId++;
		theDataset.created = theDataset.lastchanged = now();
		mDatasets.add(theDataset);
		return theDataset;
	}

	private static String now() {
		return OffsetDateTime.now().format(STAMP);
	}

	private static boolean matches(Dataset theRequest, Dataset theStored) {
		return theRequest.client != null && theRequest.client.equals(theStored.client) && fits(theRequest.type, theStored.type)
				&& fits(theRequest.element, theStored.element) && fits(theRequest.subelement, theStored.subelement);
	}

	// a field constrains only when both sides have a value
	private static boolean fits(String theRequested, String theStored) {
		return theRequested == null || theStored == null || theStored.isEmpty() || theRequested.equals(theStored);
	}

	private static String child(Element theParent, String theName) {
		Element e = element(theParent, theName);
		if (e == null || "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))
				|| "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "null")) || e.getTextContent().isEmpty()) {
			return null;
		}
		return e.getTextContent();
	}

	private static Element element(Element theParent, String theName) {
		for (Node n = theParent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (theName == null || theName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Dataset dataset(Element theElement) {
		Dataset d = new Dataset();
		String id = child(theElement, "id");
		d.id = id == null ? null : Integer.valueOf(id);
		d.client = child(theElement, "client");
		d.type = child(theElement, "type");
		d.element = child(theElement, "element");
		d.subelement = child(theElement, "subelement");
		d.data = child(theElement, "data");
		d.validuntil = child(theElement, "validuntil");
		return d;
	}

	private static String esc(String theValue) {
		return theValue == null ? "" : theValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String fields(Dataset theDataset) {
		return "<id>" + theDataset.id + "</id><client>" + esc(theDataset.client) + "</client><type>" + esc(theDataset.type)
				+ "</type><element>" + esc(theDataset.element) + "</element><subelement>" + esc(theDataset.subelement)
				+ "</subelement><data>" + esc(theDataset.data) + "</data><validuntil>" + esc(theDataset.validuntil) + "</validuntil>";
	}

	private List<Dataset> find(Dataset theRequest, String theOperation) {
		boolean write = "update".equals(theOperation) || "delete".equals(theOperation);
		List<Dataset> found = new ArrayList<Dataset>();
		for (Dataset d : mDatasets) {
			if (write && theRequest.id != null ? theRequest.id.equals(d.id)
					: "update".equals(theOperation) ? same(theRequest.client, d.client) && same(theRequest.type, d.type)
							&& same(theRequest.element, d.element) && same(theRequest.subelement, d.subelement)
					: matches(theRequest, d)) {
				found.add(d);
			}
		}
		return found;
	}

	private static boolean same(String theA, String theB) {
		return Objects.equals(theA == null ? "" : theA, theB == null ? "" : theB);
	}

	private synchronized String answer(String theOperation, Element theRequest) {
		Dataset request = theRequest == null ? null : dataset("selectChangedSince".equals(theOperation) ? element(theRequest, "dataset") : theRequest);
		List<Dataset> found = request == null ? null : find(request, theOperation);
		String result;
		switch (theOperation) {
		case "testconnection":
			result = "1";
			break;
		case "currentDateTime":
			result = OffsetDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
			break;
		case "count":
			result = String.valueOf(found.size());
			break;
		case "insert":
			insert(request);
			result = "1";
			break;
		case "update":
			for (Dataset d : found) {
				d.data = request.data;
				d.validuntil = request.validuntil;
				d.lastchanged = now();
			}
			result = String.valueOf(found.size());
			break;
		case "delete":
			mDatasets.removeAll(found);
			result = String.valueOf(found.size());
			break;
		case "select":
			StringBuilder select = new StringBuilder();
			for (Dataset d : found) {
				select.append("<dataset>").append(fields(d)).append("</dataset>");
			}
			return select.toString();
		case "selectChangedSince":
			String since = child(theRequest, "changedate");
			StringBuilder changed = new StringBuilder("<datasetlistwithdate>");
			found.sort(Comparator.comparing((Dataset d) -> OffsetDateTime.parse(d.lastchanged, STAMP).toInstant()).thenComparing(d -> d.id));
			for (Dataset d : found) {
				if (since == null || OffsetDateTime.parse(d.lastchanged, STAMP).isAfter(OffsetDateTime.parse(since, CHANGEDATE))) {
					changed.append("<datasetlist>").append(fields(d)).append("<created>").append(d.created).append("</created><lastchanged>")
							.append(d.lastchanged).append("</lastchanged></datasetlist>");
				}
			}
			return changed.append("<changedate>").append(now()).append("</changedate></datasetlistwithdate>").toString();
		default:
			throw new IllegalArgumentException("unknown operation " + theOperation);
		}
		return "<return>" + result + "</return>";
	}

	private void handle(HttpExchange theExchange) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element operation = element(element(factory.newDocumentBuilder().parse(theExchange.getRequestBody()).getDocumentElement(), "Body"), null);
			String name = operation.getLocalName();
			body = "<ns2:" + name + "Response xmlns:ns2=\"" + NAMESPACE + "\">" + answer(name, element(operation, "request")) + "</ns2:" + name + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<S:Fault><faultcode>S:Server</faultcode><faultstring>" + esc(String.valueOf(e)) + "</faultstring></S:Fault>";
		}
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
				+ body + "</S:Body></S:Envelope>").getBytes(StandardCharsets.UTF_8);
		theExchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		theExchange.sendResponseHeaders(status, reply.length);
		try (OutputStream out = theExchange.getResponseBody()) {
			out.write(reply);
		}
	}
}
