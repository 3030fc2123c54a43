/*
 * Holds the documents and bookings shown for one calendar view in two lists that start empty, skip
 * null entries on add, and are emptied together by clear.
 */
package com.calmevex.MobileRapport.calendar;

import com.calmevex.MobileRapport.model.Booking;
import com.calmevex.MobileRapport.model.Document;

import java.util.ArrayList;
import java.util.List;

public class CalendarData {

    private List<Document> mDocuments;
    private List<Booking> mBookings;


    public CalendarData() {
        mDocuments = new ArrayList<Document>();
        mBookings = new ArrayList<Booking>();
    }

    public void addBooking(Booking theBooking) {
        if (theBooking != null) {
            mBookings.add(theBooking);
        }
    }

    public void addDocument(Document theDocument) {
        if (theDocument != null) {
            mDocuments.add(theDocument);
        }
    }

    public void clear() {
        mDocuments.clear();
        mBookings.clear();
    }

    /**
     * Returns the internal list itself, so changes made by the caller show in later color checks.
     */
    public List<Booking> getBookings() {
        return mBookings;
    }

    public List<Document> getDocuments() {
        return mDocuments;
    }

}
