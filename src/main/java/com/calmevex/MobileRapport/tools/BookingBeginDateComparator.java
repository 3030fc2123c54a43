/*
 * Orders bookings by ascending begin date of their time records, so both bookings need a time
 * record with a begin date.
 */
package com.calmevex.MobileRapport.tools;

import com.calmevex.MobileRapport.model.Booking;

import java.util.Comparator;

public class BookingBeginDateComparator implements Comparator<Booking> {

	@Override
	public int compare(Booking theLeftBooking,
			Booking theRightBooking) {
		return theLeftBooking.getTimeRecord().getBeginDate().compareTo(theRightBooking.getTimeRecord().getBeginDate());
	}
}
