/*
 * Turns bookings, a signature with its bookings, photos and device activation data into indented
 * XML strings built with the W3C DOM. Each public method makes a fresh Document, lets private
 * append helpers attach one root element and its children, then hands the document to formatXml,
 * which serializes it to text. Timestamps pass through formatDate, giving ISO 8601 text with a
 * colon in the offset. No state is kept between calls; the static constants hold the element
 * names, attribute names and fixed attribute values of the output format.
 */
package com.calmevex.MobileRapport.tools;

import android.media.ExifInterface;
import android.os.Build;
import android.util.Pair;

import com.calmevex.MobileRapport.model.AdditionalService;
import com.calmevex.MobileRapport.model.Booking;
import com.calmevex.MobileRapport.model.EDocumentType;
import com.calmevex.MobileRapport.model.Employee;
import com.calmevex.MobileRapport.model.Material;
import com.calmevex.MobileRapport.model.Phase;
import com.calmevex.MobileRapport.model.Picture;
import com.calmevex.MobileRapport.model.Position;
import com.calmevex.MobileRapport.model.Project;
import com.calmevex.MobileRapport.model.Signature;
import com.calmevex.MobileRapport.model.Wage;

import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sd.sdutils.BitmapHelper;
import sd.sdutils.Constants;
import sd.sdutils.Converter;

public class XMLSerializer
{
	public final static String BOOKING_ELEMENT = "booking";
	public final static String BOOKING_ATTRIBUTE_REVISION = "revision";
	/**
	 * Written as the revision attribute of every booking root, so the receiver can tell which
	 * layout of child elements to expect.
	 */
	public final static String BOOKING_ATTRIBUTE_REVISION_NUMBER = "1.1";
	public final static String BOOKING_ATTRIBUTE_PROJECTRELATED = "projectrelated";
	/**
	 * Values of the projectrelated attribute; appendBooking picks FALSE for come-go bookings and
	 * TRUE for all others.
	 */
	public final static String BOOKING_ATTRIBUTE_PROJECTRELATED_TRUE = "1";
	public final static String BOOKING_ATTRIBUTE_PROJECTRELATED_FALSE = "0";
	
	public final static String DOCUMENT_ELEMENT = "document";
	public final static String DOCUMENT_ATTRIBUTE_NUMBER = "documentnumber";
	public final static String DOCUMENT_ATTRIBUTE_TYPE = "documenttype";
	
	public final static String EMPLOYEES_ELEMENT = "employees";
	public final static String EMPLOYEE_ELEMENT = "employee";
	
	public final static String MATERIALS_ELEMENT = "materials";
	public final static String MATERIALS_ATTRIBUTE_REVISION = "revision";
	public final static String MATERIALS_ATTRIBUTE_REVISION_NUMBER = "1";
	
	public final static String MATERIAL_ELEMENT = "material";
	public final static String MATERIAL_ATTRIBUTE_EAN = "ean";
	public final static String	MATERIAL_ATTRIBUTE_NUMBER = "number";
	public final static String MATERIAL_ATTRIBUTE_DESCRIPTION = "description";
	public final static String MATERIAL_ATTRIBUTE_QUANTITY = "quantity";
	public final static String MATERIAL_ATTRIBUTE_QUANTITYUNIT = "quantityunit";
	public final static String MATERIAL_ATTRIBUTE_INT_QUANTITYUNIT = "internalquantityunit";
	
	public final static String PHASE_ELEMENT = "phase";
	public final static String PHASE_ATTRIBUTE_NUMBER = "number";
	public final static String PHASE_ATTRIBUTE_UNIQUENUMBER = "uniquenumber";
	
	public final static String POSITION_ELEMENT = "position";
	public final static String POSITION_ATTRIBUTE_UNIQUENUMBER = "uniquenumber";
	
	public final static String PICTURE_ELEMENT = "photo";
	public final static String	PICTURE_ATTRIBUTE_DESCRIPTION = "description";
	public final static String PICTURE_ATTRIBUTE_PROJECT_NUMBER = "projectnumber";
	public final static String PICTURE_ATTRIBUTE_DOCUMENT_NUMBER = "documentnumber";
	public final static String PICTURE_ATTRIBUTE_DATETIME = "datetime";
	public final static String PICTURE_ATTRIBUTE_GUID = "guid";
	
	public final static String PROJECT_ELEMENT = "project";
	public final static String PROJECT_ATTRIBUTE_DESCRIPTION = "description";
	public final static String PROJECT_ATTRIBUTE_NUMBER = "number";
	
	public final static String TIMERECORD_ELEMENT = "time";
	public final static String TIMERECORD_ATTRIBUTE_BEGIN = "begin";
	public final static String TIMERECORD_ATTRIBUTE_END = "end";
	
	public final static String WAGE_ELEMENT = "wage";
	public final static String WAGE_ATTRIBUTE_NAME = "wagename";
	
	/**
	 * Empty marker element written by appendAdditionalService; its comment text goes into a
	 * separate sibling element rather than into this one.
	 */
	public final static String ADD_SERVICE_ELEMENT="regie";
	public final static String ADD_SERVICE_COMMENT_ELEMENT="regiecomment";
	
	public final static String SIGNATURE_ELEMENT="signature";
	public final static String SIGNATURE_ATTRIBUTE_REVISION="revision";
	public final static String SIGNATURE_ATTRIBUTE_REVISION_VALUE="1";
	public final static String SIGNATURE_ATTRIBUTE_NAME="signaturename";
	public final static String SIGNATURE_ATTRIBUTE_DATETIME = "datetime";
	public final static String SIGNATURE_ATTRIBUTE_PROJECTNUMBER = "projectnumber";
	public final static String SIGNATURE_ATTRIBUTE_DOCUMENTNUMBER = "documentnumber";
	public final static String SIGNATURE_ATTRIBUTE_DOCUMENTTYPE = "documenttype";
	public final static String SIGNATURE_ATTRIBUTE_UUID = "uuid";
	
	/**
	 * Same tag text as BOOKING_ELEMENT, but used only for the per-booking children under the
	 * bookings element of a signature document, where it carries begin, end, position and isregie
	 * attributes instead of child elements.
	 */
	public final static String SIGNATURE_BOOKING_ELEMENT = "booking";
	public final static String SIGNATURE_ATTRIBUTE_BOOKING_BEGIN = "begin";
	public final static String SIGNATURE_ATTRIBUTE_BOOKING_END = "end";
	public final static String SIGNATURE_ATTRIBUTE_POSITION_UNIQUE_NO = "positionuniquenumber";
	public final static String SIGNATURE_ATTRIBUTE_REGIE = "isregie";
	public final static String SIGNATURE_EMPLOYEES_ELEMENT = "employees";
	public final static String SIGNATURE_EMPLOYEE_ELEMENT = "employee";
	
	public final static String BOOKING_SUMMARY_IMAGE_ELEMENT = "bookingsummaryimage";
	public final static String BOOKINGS_ELEMENT = "bookings";
	
	public final static String ACTIVATION_ELEMENT = "activation";
	public final static String ACTIVATION_ATTRIBUTE_PHONE = "phone";
	public final static String ACTIVATION_ATTRIBUTE_MANUFACTURER = "manufacturer";
	public final static String ACTIVATION_ATTRIBUTE_MODEL = "model";
	public final static String ACTIVATION_ATTRIBUTE_DEVICE = "device";
	public final static String ACTIVATION_ATTRIBUTE_GUID = "guid";
	public final static String ADDITION_ELEMENT="addition";
	
	
	/**
	 * Returns the empty string for a null booking; otherwise appendBooking must run first because
	 * it creates the root that every later helper appends to. The order of the calls below is the
	 * order of the child elements in the output, and each optional part is left out when the
	 * booking lacks it. Parser and transformer configuration errors pass to the caller.
	 */
	public static String bookingToXML(Booking theBooking) throws ParserConfigurationException, TransformerConfigurationException, TransformerException
	{
		String theXMLString=Constants.STRING_EMPTY;
		if(theBooking==null)
		{
			return theXMLString;
		}
		
		// A new factory and document per call, so concurrent calls share no DOM objects.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = factory.newDocumentBuilder();
		Document document = db.newDocument();
		
		// The returned root is already attached to the document; a DOM document holds just one
		// element child, so nothing else may be appended to the document itself.
		Element bookingElement = appendBooking(document, theBooking);
		
		//<time begin end/>
		appendTime(document, bookingElement, theBooking);

		//<employees><employee></employees>
		appendEmployee(document, bookingElement, theBooking);
		
		//<project number,description/>
		appendProject(document, bookingElement, theBooking);
		
		//<phase number,uniquenumber/>
		appendPhase(document, bookingElement, theBooking);
		
		//<document number,type/>
		appendDocument(document, bookingElement, theBooking);
		
		//<position uniquenumber/>
		appendPosition(document, bookingElement, theBooking);
		
		//<wage wagename/>
		appendWage(document, bookingElement, theBooking);
		
		//Zusatzauftrag (Schlussrechnung oder normaler Zusatzauftrag)
		appendAdditionalService(document, bookingElement, theBooking);
		
		//<materials><material/></materials>
		appendMaterial(document, bookingElement, theBooking);
		
		// Identity transform of the finished DOM; the writer is only read afterwards through
		// toString.
		StringWriter sw = formatXml(document);
		
		theXMLString = sw.toString();
		
		return theXMLString;
	}
	
	/**
	 * Only the signature half of the pair is null-checked, and the pair itself is dereferenced at
	 * once, so it must not be null. The document-level attributes of the root come from the
	 * booking list through Booking's static readers, while date, UUID, addition and summary image
	 * come from the signature.
	 */
	public static String signatureToXML(Pair<Signature, List<Booking>> theSignatureAndBookings) throws ParserConfigurationException, TransformerException, IOException
	{
		String theXMLString=Constants.STRING_EMPTY;
		
		if(theSignatureAndBookings.first==null)
		{
			return theXMLString;
		}
		
		//Dokument erstellen
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = factory.newDocumentBuilder();
		Document document = db.newDocument();
		
		String documentNo = Booking.readDocumentNo(theSignatureAndBookings.second);
		// The document number is read first because the type lookup takes it as an argument.
		String documentType= Booking.readDocumentType(theSignatureAndBookings.second, documentNo);
		
		//root
		Element signatureElement = 
		appendSignature(document, Booking.readSignatureName(theSignatureAndBookings.second), formatDate(theSignatureAndBookings.first.getSigningDateTime()), Booking.readProjectNo(theSignatureAndBookings.second), documentNo, documentType, theSignatureAndBookings.first.getUUID());
		
		//addition
		appendAddition(document, signatureElement, theSignatureAndBookings.first.getAddition());
		
		// The summary image file is converted to a Base64 string here; appendSignatureBinary then
		// writes it as CDATA, or writes nothing when the string is null or empty. Children end up
		// in the order addition, summary image, bookings.
		String base64=BitmapHelper.bitmapToBase64String(theSignatureAndBookings.first.getBookingSummaryImageFilePath());
		//Bookingsummaryimage
		appendSignatureBinary(document, signatureElement, base64);
		
		// Added last, so the bookings element follows the image in the output.
		appendSignatureBooking(document, signatureElement, theSignatureAndBookings.second);
		
		StringWriter sw = formatXml(document);
		
		theXMLString = sw.toString();
		
		return theXMLString;
	}

	/**
	 * The photo element is the document root, with no wrapper. The picture and its UUID are read
	 * without a null check, so both must be present; the project and document numbers are copied
	 * unchanged into attributes.
	 */
	public static String pictureToXML(Picture thePicture, String theProjectNumber, String theDocumentNumber) throws ParserConfigurationException, TransformerException
	{
		//Direkt mit Document als Root
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = factory.newDocumentBuilder();
		Document document = db.newDocument();

		appendPicture(document, thePicture, theProjectNumber, theDocumentNumber);
		
		StringWriter sw = formatXml(document);
		String theXMLString = sw.toString();
		
		return theXMLString;
	}
	
	/**
	 * A null phone number or GUID simply omits that attribute; manufacturer, model and device
	 * always come from the running device's Build constants.
	 */
	public static String phoneDataToXML(String thePhoneNumber, String theGUID) throws ParserConfigurationException, TransformerException, TransformerConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = factory.newDocumentBuilder();
		Document document = db.newDocument();

		appendActivation(document, thePhoneNumber, theGUID);
		
		StringWriter sw = formatXml(document);
		String theXMLString = sw.toString();
		return theXMLString;
	}
	
	private static void appendActivation(Document document, String thePhoneNumber, String theGUID)
	{
		Element ActivationElement= document.createElement(ACTIVATION_ELEMENT);
		if(thePhoneNumber!=null)
		{
			ActivationElement.setAttribute(ACTIVATION_ATTRIBUTE_PHONE, thePhoneNumber);
		}
		ActivationElement.setAttribute(ACTIVATION_ATTRIBUTE_MANUFACTURER, Build.MANUFACTURER);
		ActivationElement.setAttribute(ACTIVATION_ATTRIBUTE_MODEL, Build.MODEL);
		ActivationElement.setAttribute(ACTIVATION_ATTRIBUTE_DEVICE, Build.DEVICE);
		
		if(theGUID!=null)
		{
			ActivationElement.setAttribute(ACTIVATION_ATTRIBUTE_GUID, theGUID);
		}
		
		document.appendChild(ActivationElement);
	}
	
	/**
	 * newTransformer without a stylesheet yields an identity transform, so the DOM is copied to
	 * text unchanged apart from formatting. INDENT turns on line breaks and the extra property
	 * sets two spaces per nesting level. The whole document is held in memory in the returned
	 * StringWriter.
	 */
	private static StringWriter formatXml(Document document) throws TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		
		DOMSource source = new DOMSource(document);
		transformer.transform(source, result);
		
		return sw;
	}
	
	/**
	 * A null or empty addition writes nothing; otherwise the text goes into a CDATA section, so
	 * characters such as < or & appear literally rather than as entities.
	 */
	private static void appendAddition(Document document, Element rootElement, String addition)
	{
		if(addition!=null && addition.length()>0)
		{
			Element additionElement = document.createElement(ADDITION_ELEMENT);
			rootElement.appendChild(additionElement);
			additionElement.appendChild(document.createCDATASection(addition));
		}
	}
	
	/**
	 * The regie element is written when the booking's document type is dtRepairOrder, or when a
	 * regie object exists and reports IsAdditionalService. The regiecomment element needs only a
	 * regie with a non-empty comment, so getComment must not return null. Example: type
	 * dtRepairOrder and no regie gives just an empty regie element; a regie whose flag is false
	 * with comment "x" gives only a regiecomment element holding "x".
	 */
	private static void appendAdditionalService(Document document, Element rootElement, Booking booking)
	{
		boolean isDocumentFinalInvoice=false;
		if(booking.getDocument()!=null)
		{
			isDocumentFinalInvoice=(booking.getDocument().getDocumentType()==EDocumentType.dtRepairOrder);
		} 
		AdditionalService additionalService = booking.getRegie();
		if(additionalService!=null || isDocumentFinalInvoice)
		{
			if((additionalService!=null && additionalService.IsAdditionalService()) || isDocumentFinalInvoice)
			{
				Element addServiceElement = document.createElement(ADD_SERVICE_ELEMENT);
				rootElement.appendChild(addServiceElement);
			}
			
			if(additionalService!=null && additionalService.getComment().length()>0)
			{
				Element addServiceCommentElement = document.createElement(ADD_SERVICE_COMMENT_ELEMENT);
				addServiceCommentElement.setTextContent(additionalService.getComment());
				rootElement.appendChild(addServiceCommentElement);
			}
		}
	}
	
	private static Element appendBooking(Document document, Booking booking)
	{
		/* Booking Tag*/
		Element bookingElement = document.createElement(BOOKING_ELEMENT);
		bookingElement.setAttribute(BOOKING_ATTRIBUTE_REVISION, BOOKING_ATTRIBUTE_REVISION_NUMBER);
		// The time record is read without a null check, so every booking serialized here must have
		// one.
		boolean projectRelated=!booking.getTimeRecord().isComeGoBooking();
		bookingElement.setAttribute(BOOKING_ATTRIBUTE_PROJECTRELATED, projectRelated?BOOKING_ATTRIBUTE_PROJECTRELATED_TRUE:BOOKING_ATTRIBUTE_PROJECTRELATED_FALSE);
		document.appendChild(bookingElement);
		return bookingElement;
	}
	
	private static void appendDocument(Document document, Element rootElement, Booking booking)
	{
		// Fully qualified because org.w3c.dom.Document is already imported under the short name.
		com.calmevex.MobileRapport.model.Document theDocument = booking.getDocument();
		if(theDocument!=null)
		{
			Element documentElement = document.createElement(DOCUMENT_ELEMENT);
			documentElement.setAttribute(DOCUMENT_ATTRIBUTE_NUMBER, theDocument.getNumber());
			documentElement.setAttribute(DOCUMENT_ATTRIBUTE_TYPE, theDocument.getDocumentTypeAsString());
			rootElement.appendChild(documentElement);
		}
	}
	
	/**
	 * Shared by booking and signature output. With zero employees no employees wrapper is written;
	 * otherwise one employee element per entry, holding the search name as text.
	 */
	private static void appendEmployee(Document document, Element rootElement, Booking booking)
	{
		if(booking.getEmployeesCount()>0)
		{
			//Mehrere Employees
			Element employeesElement = document.createElement(EMPLOYEES_ELEMENT);
			rootElement.appendChild(employeesElement);
			
			for (Employee employee : booking.getEmployees())
			{
				Element employeeElement = document.createElement(EMPLOYEE_ELEMENT);
				employeeElement.setTextContent(employee.getSearchName());
				employeesElement.appendChild(employeeElement);
			}
		}
	}
	
	// <materials>
	//	 <material number ean description quantity quantityunit internalquantityunit>
	// </materials>
	private static void appendMaterial(Document document, Element rootElement, Booking booking)
	{
		// The materials wrapper is created whenever the usage count is positive, before the
		// quantities are checked, so if every material has a quantity of zero or below the wrapper
		// is written with no material children.
		if(booking.getMaterialUsageCount()>0)
		{
			Element materialsElement = document.createElement(MATERIALS_ELEMENT);
			materialsElement.setAttribute(MATERIALS_ATTRIBUTE_REVISION, MATERIALS_ATTRIBUTE_REVISION_NUMBER);
			rootElement.appendChild(materialsElement);
			
			for (Material material : booking.getMaterialList())
			{
				double quantity = material.getQuantity();
				// Materials with zero or negative quantity are skipped.
				if(quantity>0)
				{
					Element materialElement= document.createElement(MATERIAL_ELEMENT);
					materialElement.setAttribute(MATERIAL_ATTRIBUTE_NUMBER, material.getNumber());
					materialElement.setAttribute(MATERIAL_ATTRIBUTE_EAN, material.getEAN());
					materialElement.setAttribute(MATERIAL_ATTRIBUTE_DESCRIPTION, material.getDescription());
					String quantityStr = Constants.STRING_EMPTY;
					
					// If the conversion throws, the quantity attribute is still written, as the
					// empty string.
					try
					{
						quantityStr = Converter.doubleToCommaDecimalString(quantity);
					}
					catch(Exception e)
					{
						
					}
					
					materialElement.setAttribute(MATERIAL_ATTRIBUTE_QUANTITY, quantityStr);
					materialElement.setAttribute(MATERIAL_ATTRIBUTE_QUANTITYUNIT, material.getQuantityUnit());
					// A null internal unit becomes an empty attribute, so internalquantityunit is
					// present on every material element.
					if(material.getInternalQuantityUnit()!=null)
					{
						materialElement.setAttribute(MATERIAL_ATTRIBUTE_INT_QUANTITYUNIT, material.getInternalQuantityUnit());
					}
					else
					{
						materialElement.setAttribute(MATERIAL_ATTRIBUTE_INT_QUANTITYUNIT, Constants.STRING_EMPTY);
					}
					
					materialsElement.appendChild(materialElement);
				}
			}
		}
	}
	
	//<phase number uniquenumber>
	private static void appendPhase(Document document, Element rootElement, Booking booking)
	{
		Phase thePhase = booking.getPhase();
		if(thePhase!=null)
		{
			Element phaseElement = document.createElement(PHASE_ELEMENT);
			phaseElement.setAttribute(PHASE_ATTRIBUTE_NUMBER, thePhase.getNumber());
			// The uniquenumber attribute is filled from the phase's office unique number, not from
			// its plain number.
			phaseElement.setAttribute(PHASE_ATTRIBUTE_UNIQUENUMBER, thePhase.getOfficeUniqueNumber());
			rootElement.appendChild(phaseElement);
		}
	}
	
	//<photo guid projectnumber documentnumber description datetime/>
	private static void appendPicture(Document document, Picture picture, String projectNo, String documentNo)
	{
		// The datetime attribute is written only when the EXIF reader opens the file; within that
		// case a missing or unparsable EXIF date falls back to the current time, so the attribute
		// is then always present.
		Element photoElement = document.createElement(PICTURE_ELEMENT);
		
		//Assign GUID
		photoElement.setAttribute(PICTURE_ATTRIBUTE_GUID, picture.getUUID().toString());
		photoElement.setAttribute(PICTURE_ATTRIBUTE_PROJECT_NUMBER, projectNo);
		photoElement.setAttribute(PICTURE_ATTRIBUTE_DOCUMENT_NUMBER, documentNo);
		
		//Beschreibung
		String theDescription = picture.getDescription();
		if(theDescription==null)
		{
			theDescription = Constants.STRING_EMPTY;
		}
		photoElement.setAttribute(PICTURE_ATTRIBUTE_DESCRIPTION, theDescription);

		
		ExifInterface exifInterface=null;
		
		try
		{
			// The constructor throws IOException when the file at the path can't be read; the
			// catch leaves the reader null and the photo gets no datetime.
			exifInterface = new ExifInterface(picture.getPath());
		}
		catch(IOException e)
		{
			exifInterface = null;
		}
		
		if(exifInterface!=null)
		{
			// Recording time from EXIF, current time if missing or unparsable
			Date theDate;
			String input = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
	
			try
			{
				if (input != null)
				{
					// The pattern matches the EXIF DateTime layout. The parsed value is taken as
					// local time in the default time zone, and parse(String) ignores any text
					// after a successful match.
					theDate = (new SimpleDateFormat("yyyy:MM:dd HH:mm:ss")).parse(input);
				} 
				else
				{
					theDate = new Date();
				}
			} 
			catch (ParseException ex)
			{
				theDate = new Date();
			}
			
			String theDateTime = formatDate(theDate);
			photoElement.setAttribute(PICTURE_ATTRIBUTE_DATETIME, theDateTime);
		}
		document.appendChild(photoElement);
	}
	
	private static void appendPosition(Document document, Element rootElement, Booking booking)
	{
		Position thePosition = booking.getPosition();
		if(thePosition!=null)
		{
			Element positionElement = document.createElement(POSITION_ELEMENT);
			// The unique number is the only data written for a position.
			positionElement.setAttribute(POSITION_ATTRIBUTE_UNIQUENUMBER, booking.getPosition().getUniqueNumber());
			rootElement.appendChild(positionElement);
		}
	}
	
	//<project number and description>
	private static void appendProject(Document document, Element rootElement, Booking booking)
	{
		Project theProject = booking.getProject();
		if(theProject!=null)
		{
			Element projectElement = document.createElement(PROJECT_ELEMENT);
			// Both number and description are copied from the project as they stand.
			projectElement.setAttribute(PROJECT_ATTRIBUTE_NUMBER, theProject.getNumber());
			projectElement.setAttribute(PROJECT_ATTRIBUTE_DESCRIPTION, theProject.getDescription());
			rootElement.appendChild(projectElement);
		}
	}
	
	//<signature></signature> Root
	private static Element appendSignature(Document document, String signatureName,String signatureDatetime, String projectNo, String documentNo,  String documentType, String guid)
	{
		/* Signatur Tag*/
		Element signatureElement = document.createElement(SIGNATURE_ELEMENT);
		// Every attribute is set unconditionally from the caller's values; the datetime must
		// already be formatted text. The element becomes the document root.
		signatureElement.setAttribute(SIGNATURE_ATTRIBUTE_REVISION, SIGNATURE_ATTRIBUTE_REVISION_VALUE);
		signatureElement.setAttribute(SIGNATURE_ATTRIBUTE_NAME, signatureName);
		signatureElement.setAttribute(SIGNATURE_ATTRIBUTE_DATETIME, signatureDatetime);
		signatureElement.setAttribute(SIGNATURE_ATTRIBUTE_PROJECTNUMBER, projectNo);
		signatureElement.setAttribute(SIGNATURE_ATTRIBUTE_DOCUMENTNUMBER, documentNo);
		signatureElement.setAttribute(SIGNATURE_ATTRIBUTE_DOCUMENTTYPE, documentType);
		signatureElement.setAttribute(SIGNATURE_ATTRIBUTE_UUID, guid);
		
		document.appendChild(signatureElement);
		
		return signatureElement;
	}
	
	//Binary
	private static void appendSignatureBinary(Document document, Element rootElement, String data)
	{
		// Only a non-empty string produces the bookingsummaryimage element.
		if(data!=null && data.length()>0)
		{
			//Bookingsummaryimage (Base64)
			Element bookingSummaryImageElement = document.createElement(BOOKING_SUMMARY_IMAGE_ELEMENT);
			rootElement.appendChild(bookingSummaryImageElement);
			bookingSummaryImageElement.appendChild(document.createCDATASection(data));
		}
	}
	
	//Bookings
	private static void appendSignatureBooking(Document document, Element rootElement, List<Booking> bookings)
	{
		// A null or empty list writes no bookings element. The wrapper is filled completely and
		// attached to the root only after the loop, which keeps it after the addition and image
		// elements already present. Each child booking gets begin and end, an optional position
		// number and the isregie flag, followed by nested employees and materials from the same
		// helpers used for single bookings.
		if(bookings!=null && bookings.size() != 0)
		{
			//Bookings for Signatur
			Element bookingsElement = document.createElement(BOOKINGS_ELEMENT);
			
			for(Booking booking : bookings)
			{
				Element sigBookingElement = document.createElement(SIGNATURE_BOOKING_ELEMENT);
				sigBookingElement.setAttribute(SIGNATURE_ATTRIBUTE_BOOKING_BEGIN, formatDate(booking.getTimeRecord().getBeginDate()));
				sigBookingElement.setAttribute(SIGNATURE_ATTRIBUTE_BOOKING_END, formatDate(booking.getTimeRecord().getEndDate()));
				
				if(booking.getPosition()!=null)
				{
					sigBookingElement.setAttribute(SIGNATURE_ATTRIBUTE_POSITION_UNIQUE_NO, booking.getPosition().getUniqueNumber());
				}
				
				// getRegie is dereferenced without a check here, so every booking in a signature
				// must carry a regie object; the flag is "1" or "0".
				sigBookingElement.setAttribute(SIGNATURE_ATTRIBUTE_REGIE, booking.getRegie().IsAdditionalService()?"1":"0");
				
				//Append Booking
				bookingsElement.appendChild(sigBookingElement);
				
				//Append Employees
				appendEmployee(document, sigBookingElement, booking);
				
				//Append Materials
				appendMaterial(document, sigBookingElement, booking);
			}
			
			//Append Bookings
			rootElement.appendChild(bookingsElement);

		}
	}
	
	//<time begin end/>
	private static void appendTime(Document document, Element rootElement, Booking booking)
	{
		// Always written, even though the other parts are optional; the time record and both of
		// its dates must be present.
		Element timeElement = document.createElement(TIMERECORD_ELEMENT);
		timeElement.setAttribute(TIMERECORD_ATTRIBUTE_BEGIN, formatDate(booking.getTimeRecord().getBeginDate()));
		timeElement.setAttribute(TIMERECORD_ATTRIBUTE_END, formatDate(booking.getTimeRecord().getEndDate()));
		rootElement.appendChild(timeElement);
	}

	//<wage wagename/>
	private static void appendWage(Document document, Element rootElement, Booking booking)
	{
		Wage theWage = booking.getWage();
		if(theWage!=null)
		{
			Element wageElement = document.createElement(WAGE_ELEMENT);
			// The wage name is the only attribute written for a wage.
			wageElement.setAttribute(WAGE_ATTRIBUTE_NAME, theWage.getName());
			rootElement.appendChild(wageElement);
		}
	}
	
	// ISO 8601 with a colon in the time zone offset (e.g. +01:00)
	private static String formatDate(Date theSource)
	{
		// With pattern letter Z the formatter ends in an offset such as -0530. The part before it,
		// yyyy-MM-dd'T'HH:mm:ss.SSS, is 23 characters for a four-digit year, so characters 23 to
		// 25 hold the sign and hours and the rest hold the minutes. Trace: -0530 splits into "-05"
		// and "30" and comes back as "-05:30". The fixed positions rely on that 23-character
		// prefix, and the formatter uses the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat();
		formatter.applyPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		
		String date = formatter.format(theSource);
		
		String part1 = date.substring(0, 23);
		String part2= date.substring(23,26);
		String part3= date.substring(26, date.length());
		
		return part1+part2+":"+part3;
	}
}
