/*
 * Selects which document or booking condition checkDocument or checkBooking tests for a day.
 */
package com.calmevex.MobileRapport.calendar;

public enum ECalendarStatus {

    csDocumentIsOnlineIsNotInvoicedHasNoBookings,
    csDocumentIsOnlineIsNotInvoicedHasBookings,
    csDocumentIsOnlineIsInvoiced,
    csBookingIsDraft,
    csDocumentIsNotOnline,
    csBookingIsFinished,
    csUndefined

}
