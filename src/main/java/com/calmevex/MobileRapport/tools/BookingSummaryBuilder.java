/*
 * Builds the HTML pieces of a booking summary from text templates in the app's assets, filling
 * each template's placeholders with String.format and HTML-escaped values. Each public append
 * method returns one piece, and the caller joins the pieces. appendBookingData sorts the bookings,
 * groups them by day, and adds date titles and rows whose layout depends on the regie setting's
 * options. appendMaterial sums material quantities across bookings. The constructor must run
 * before any formatting, because it sets the shared formatters and the application used to open
 * assets.
 */
package com.calmevex.MobileRapport.tools;

import android.content.Context;

import com.calmevex.MobileRapport.MobileRapport;
import com.calmevex.MobileRapport.model.Booking;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.Material;
import com.calmevex.MobileRapport.model.Project;
import com.calmevex.MobileRapport.model.Setting;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.joda.time.DateTimeComparator;

import sd.sdutils.Constants;

public class BookingSummaryBuilder
{
	public static final String DATEFORMAT = "dd.MM.yyyy";
	public static final String TIMEFORMAT = "HH:mm";
	public static final String FILEPREFIX = "file" + File.pathSeparator + File.separator + File.separator;

	/**
	 * Static, so all instances share both formatters, and every constructor call replaces them.
	 */
	private static SimpleDateFormat DATEFORMATTER = null;
	private static SimpleDateFormat TIMEFORMATTER = null;
	
	private MobileRapport mApplication = null;

	public BookingSummaryBuilder(Context theContext)
	{
		super();
		// The context must be the MobileRapport application object itself; any other Context fails
		// this cast with a ClassCastException.
		mApplication = ((MobileRapport)theContext);
		DATEFORMATTER = new SimpleDateFormat(DATEFORMAT);
		TIMEFORMATTER = new SimpleDateFormat(TIMEFORMAT);
	}

	/**
	 * Unlike appendAdditionReadOnly, this always fills the template, even for an empty addition.
	 */
	public String appendAdditionEditable(String theAddition)
	{
		String addition = loadAsset("bookings-summary-fragments/addition-editable.txt");
		return String.format(addition, escapeHtml4(theAddition));
	}
	
	public String appendAdditionReadOnly(String theAddition)
	{
		String result;
		if(theAddition != null && theAddition.length() > 0)
		{
			String addition = loadAsset("bookings-summary-fragments/addition-readonly.txt");
			result = String.format(addition, escapeHtml4(theAddition));
		}
		else
			result = Constants.STRING_EMPTY;
		
		return result;
	}
	/**
	 * orderBookings sorts the caller's list in place. All day groups are joined into the single
	 * placeholder of booking.txt. Null or empty input gives STRING_EMPTY.
	 */
	public String appendBookingData(List<Booking> theBookings)
	{
		if(theBookings != null && theBookings.size() > 0)
		{
			Map<String, ArrayList<Booking>>orderedBookings = orderBookings(theBookings);
			String bookingsTable = loadAsset("bookings-summary-fragments/booking.txt");
			String bookingContent = Constants.STRING_EMPTY;
			for(String dateStr : orderedBookings.keySet())
			{
				// isMultiDays checks the whole list, not this day's group, so either every day
				// gets a title or none does. For example, bookings on two different days give two
				// titles, while three bookings on one day give none.
				bookingContent = addDateTitle(theBookings, bookingContent, dateStr);
				ArrayList<Booking> bookings = orderedBookings.get(dateStr);
				bookingContent = addBookings(bookings, bookingContent);
			}
			return String.format(bookingsTable, bookingContent);
		}
		else
			return Constants.STRING_EMPTY;
	}
	
	public String appendDTD()
	{
		return loadAsset("bookings-summary-fragments/doctype-declaration.txt");
	}
	
	/**
	 * theBookingDate is always formatted, so it must not be null. A null document only blanks the
	 * customer, street, address and number fields. The placeholders are filled in this order:
	 * customer name, date, street, address, project number, document number and reference.
	 */
	public String appendHeader(Document theDocument, Date theBookingDate)
	{
		String address = Constants.STRING_EMPTY;
		if(theDocument != null)
			address = theDocument.getCountryCode() + "-" + theDocument.getPostCode() + Constants.STRING_SPACE + theDocument.getCity();
		Project documentParent = null;
		if(theDocument != null)
			documentParent = theDocument.getProjectParent();
		
		String header = loadAsset("bookings-summary-fragments/header.txt");
		return String.format(header,
				escapeHtml4(theDocument != null ? theDocument.createCustomerName() : Constants.STRING_EMPTY),
				escapeHtml4(DATEFORMATTER.format(theBookingDate)),
				escapeHtml4(theDocument != null ? theDocument.getStreet() : Constants.STRING_EMPTY),
				escapeHtml4(address),
				escapeHtml4(documentParent != null ? documentParent.getNumber() : Constants.STRING_EMPTY),
				escapeHtml4(theDocument != null ? theDocument.getNumber() : Constants.STRING_EMPTY),
				escapeHtml4(theDocument != null ? theDocument.getReference() : Constants.STRING_EMPTY));
	}
	
	public String appendHTMLSkeleton()
	{
		return loadAsset("bookings-summary-fragments/html-skeleton.txt");
	}
	
	/**
	 * The section template is loaded only before the first row, so when no material has a positive
	 * quantity, no material.txt markup is produced.
	 */
	public String appendMaterial(List<Booking> theBookings)
	{
		boolean materialHeadersDrawn = false;
		String materialHTML = Constants.STRING_EMPTY;
		String materialRows = Constants.STRING_EMPTY;
		Map<Long, Material> uniqueMaterialMap = accumulateMaterial(theBookings);
		// Rows follow HashMap iteration order over material ids, not booking order.
		List<Material> materials = new ArrayList<Material>(uniqueMaterialMap.values());
		for(Material m : materials)
		{
			if(!materialHeadersDrawn)
			{
				materialHTML = loadAsset("bookings-summary-fragments/material.txt");
				materialHeadersDrawn = true;
			}
			String materialRow = loadAsset("bookings-summary-fragments/material-row.txt");
			String materialQuantity = m.getQuantity() + Constants.STRING_SPACE + m.getQuantityUnit();
			materialRow = String.format(materialRow,
					escapeHtml4(materialQuantity),
					escapeHtml4(m.getDescription()));
			materialRows = materialRows + materialRow;
		}

		return String.format(materialHTML, materialRows);
	}
	
	public String appendPreText()
	{
		// Only the setting's default value is shown; a missing pretext setting gives STRING_EMPTY.
		Setting preTextSetting = mApplication.getConfiguration().getPreText();
		String result;
		if(preTextSetting != null)
		{
			String preTextHtml = loadAsset("bookings-summary-fragments/pretext.txt");
			result = String.format(preTextHtml, escapeHtml4(preTextSetting.getDefaultValue()));
		}
		else
			result = Constants.STRING_EMPTY;
		
		return result;
	}
	
	/**
	 * Only the path is escaped, after FILEPREFIX is put in front of it. theCity gets a trailing
	 * comma and theDate the prefix "den ", and both are inserted as given.
	 */
	public String appendSignature(String theSignatureFilePath, String theCity, String theDate)
	{
		String signatureHtml = loadAsset("bookings-summary-fragments/signature.txt");
		return String.format(signatureHtml, theCity + ",", escapeHtml4(FILEPREFIX + theSignatureFilePath), "den " + theDate);
	}

	public String appendStyle()
	{
		return loadAsset("bookings-summary-fragments/style.txt");
	}

	/**
	 * Merges the materials of all bookings by id and skips quantities of zero or less. The first
	 * occurrence of an id is stored as a new Material built from it, and later occurrences add
	 * their quantity to that entry. For example, id 7 with quantity 2 in one booking and 3 in
	 * another gives one entry with quantity 5.
	 */
	private Map<Long, Material> accumulateMaterial(List<Booking> theBookings)
	{
		Map<Long, Material> uniqueMaterialMap = new HashMap<Long, Material>();
		for(Booking b : theBookings)
		{
			List<Material> materials = b.getMaterialList();
			for(Material currentMaterial : materials)
			{
				if(currentMaterial.getQuantity() > 0)
				{
					if(uniqueMaterialMap.containsKey(currentMaterial.getId()))
					{
						Material containedMaterial = uniqueMaterialMap.get(currentMaterial.getId());
						containedMaterial.setQuantity(containedMaterial.getQuantity() + currentMaterial.getQuantity());
					}
					else
						uniqueMaterialMap.put(currentMaterial.getId(), new Material(currentMaterial));
				}
			}
		}
		return uniqueMaterialMap;
	}

	/**
	 * Appends one day's rows to theBookingContent and returns the grown string. The header is
	 * added once, before the first row. Its regie variant is chosen when the options contain
	 * "regiecommentreplacewage", and the regie row template when they contain
	 * "regiecommentbelowwage". Both are substring tests, and each row is followed by a separator.
	 */
	private String addBookings(ArrayList<Booking> theBookings, String theBookingContent)
	{
		Setting regieSetting = mApplication.getConfiguration().getRegie();
		
		boolean bookingTableHeaderSet = false;
		for(Booking b : theBookings)
		{
			if(!bookingTableHeaderSet)
			{
				if(regieSetting == null || regieSetting.getAdditionalOptions() == null || !regieSetting.getAdditionalOptions().contains("regiecommentreplacewage"))
					theBookingContent = theBookingContent + loadAsset("bookings-summary-fragments/booking-table-header.txt");
				else
					theBookingContent = theBookingContent + loadAsset("bookings-summary-fragments/booking-table-header-regie.txt");

				bookingTableHeaderSet = true;
			}
			String bookingData = Constants.STRING_EMPTY;
			if(regieSetting != null && regieSetting.getAdditionalOptions() != null && regieSetting.getAdditionalOptions().contains("regiecommentbelowwage"))
				bookingData = loadAsset("bookings-summary-fragments/booking-data-regie.txt");
			else
				bookingData = loadAsset("bookings-summary-fragments/booking-data.txt");
			
			theBookingContent = theBookingContent + createBookingData(bookingData, b, (regieSetting != null ? regieSetting.getAdditionalOptions() : Constants.STRING_EMPTY));

			theBookingContent = theBookingContent + loadAsset("bookings-summary-fragments/booking-separator.txt");
		}
		return theBookingContent;
	}
	
	private String addDateTitle(List<Booking> theBookings, String theBookingContent, String theDateStr)
	{
		if(isMultiDays(theBookings))
		{
			String bookingDateTitle = loadAsset("bookings-summary-fragments/booking-date-title.txt");
			bookingDateTitle = String.format(bookingDateTitle, theDateStr);
			theBookingContent = theBookingContent + bookingDateTitle;
			theBookingContent = theBookingContent + loadAsset("bookings-summary-fragments/booking-separator.txt");			
		}
		return theBookingContent;
	}
	
	/**
	 * With "regiecommentbelowwage", the template gets six values: begin, duration, employees, end,
	 * wage name and regie comment. Otherwise it gets five, the last being the regie comment under
	 * "regiecommentreplacewage" and the wage name without it. In both option cases getRegie() must
	 * not be null.
	 */
	private String createBookingData(String theHTMLSkeleton, Booking theBooking, String theRegieCommentSetting)
	{
		return (theRegieCommentSetting != null && theRegieCommentSetting.contains("regiecommentbelowwage")) ?
		 String.format(theHTMLSkeleton, 
				TIMEFORMATTER.format(theBooking.getTimeRecord().getBeginDate()),
				theBooking.getTimeRecord().getDurationAsText(false),
				escapeHtml4(theBooking.getEmployeesListing()),
				TIMEFORMATTER.format(theBooking.getTimeRecord().getEndDate()),
				theBooking.getWage() != null ? escapeHtml4(theBooking.getWage().getName()): Constants.STRING_EMPTY,
				theBooking.getRegie().getComment() != null ? escapeHtml4(theBooking.getRegie().getComment()) : Constants.STRING_EMPTY):
				
				String.format(theHTMLSkeleton, 
				TIMEFORMATTER.format(theBooking.getTimeRecord().getBeginDate()),
				theBooking.getTimeRecord().getDurationAsText(false),
				escapeHtml4(theBooking.getEmployeesListing()),
				TIMEFORMATTER.format(theBooking.getTimeRecord().getEndDate()),
				theRegieCommentSetting != null && theRegieCommentSetting.contains("regiecommentreplacewage") ?
						(theBooking.getRegie().getComment() != null ? escapeHtml4(theBooking.getRegie().getComment()) : Constants.STRING_EMPTY):
				theBooking.getWage() != null ? escapeHtml4(theBooking.getWage().getName()): Constants.STRING_EMPTY);
	}

	private String escapeHtml4(String theText)
	{
		return StringEscapeUtils.escapeHtml4(theText);
	}
	
	/**
	 * Compares each later booking's begin date with the first booking's by calendar day only, and
	 * stops at the first difference. Lists of zero or one booking are never multi-day.
	 */
	private boolean isMultiDays(List<Booking> theBookings)
	{
		boolean result = false;
		if(theBookings.size() > 1)
		{
			for(int i = 0; i < theBookings.size(); i++)
			{
				if(i > 0)
				{
					if(DateTimeComparator.getDateOnlyInstance().compare(theBookings.get(0).getTimeRecord().getBeginDate(), theBookings.get(i).getTimeRecord().getBeginDate()) != 0)
					{
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * readLine drops line terminators, so template lines are joined without breaks. Any
	 * IOException, such as a missing asset, yields STRING_EMPTY, and callers then format that
	 * instead of the template.
	 */
	private String loadAsset(String thePath)
	{
		StringBuilder assetBuilder = new StringBuilder();
		try
		{
			InputStream inputStream = mApplication.getAssets().open(thePath);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = null;            
			while((line = reader.readLine()) != null)
				assetBuilder .append(line);
			inputStream.close();
		}
		catch (IOException e) 
		{
			return Constants.STRING_EMPTY;
		}
		return assetBuilder.toString();
	}

	/**
	 * Sorts the caller's list in place with BookingBeginDateComparator, then groups the bookings
	 * by their dd.MM.yyyy begin-date string.
	 */
	private Map<String, ArrayList<Booking>> orderBookings(List<Booking> theBookings)
	{
		Collections.sort(theBookings, new BookingBeginDateComparator());
		// keeps the days in the sorted order of the bookings
		Map<String, ArrayList<Booking>>bookingsByDays = new LinkedHashMap<String, ArrayList<Booking>>();
		for(Booking b : theBookings)
		{
			String dateStr = DATEFORMATTER.format((b.getTimeRecord().getBeginDate()));
			ArrayList<Booking> bookingsPerDay = bookingsByDays.get(dateStr);
			if(bookingsPerDay == null)
			{
				bookingsPerDay = new ArrayList<Booking>();
				bookingsByDays.put(dateStr, bookingsPerDay);
			}
			bookingsPerDay.add(b);
		}
		return bookingsByDays;
	}
}
