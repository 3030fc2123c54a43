/*
 * Turns one month's documents and bookings into a list of per-day colors for a calendar.
 * generateDays builds a pair for every day of the month given by the Calendar.
 * generateDateTimePairs then tests each day against a fixed sequence of status checks and keeps
 * the color of the first check that matches. The document checks go through checkDocument and the
 * booking check through checkBooking, and both match on day, month and year. The two checks for
 * online, not invoiced documents also query the booking database through the Context.
 */
package com.calmevex.MobileRapport.calendar;

import android.content.Context;
import android.util.Pair;

import com.belneza.EColor;
import com.calmevex.MobileRapport.database.BookingSQLHelper;
import com.calmevex.MobileRapport.model.Booking;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.EBookingState;
import com.calmevex.MobileRapport.model.TimeRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

public class CalendarDataHelper {

    /**
     * Returns one pair per day of the month, in day order, with the color of the first matching
     * check; the colors from generateDays are ignored and only their dates are used.
     */
    public static ArrayList<Pair<DateTime, EColor>> generateDateTimePairs(Calendar theCalendar, CalendarData theCalendarData, Context theContext) {

        ArrayList<Pair<DateTime, EColor>> aDays = generateDays(theCalendar);
        ArrayList<Pair<DateTime, EColor>> aDateTimePairs = new ArrayList<Pair<DateTime, EColor>>();

        // The order sets priority when one day has several items: a day with an invoiced online
        // document and a document that is not online becomes cGreen, because the invoiced check
        // runs first and the loop moves on to the next day.
        for (Pair<DateTime, EColor> aPair : aDays) {
            // Red means an online, not invoiced document shipped that day has no bookings in the
            // database; this check and the next may each query the database once per matching
            // document.
            if (checkDocumentIsOnlineIsNotInvoicedHasNoBookings(aPair.first, theCalendarData.getDocuments(), theContext)) {
                aDateTimePairs.add(new Pair<DateTime, EColor>(aPair.first, EColor.cRed));
                continue;
            }
            if (checkDocumentIsOnlineIsNotInvoicedHasBookings(aPair.first, theCalendarData.getDocuments(), theContext)) {
                aDateTimePairs.add(new Pair<DateTime, EColor>(aPair.first, EColor.cYellow));
                continue;
            }
            if (checkDocumentIsOnlineIsInvoiced(aPair.first, theCalendarData.getDocuments())) {
                aDateTimePairs.add(new Pair<DateTime, EColor>(aPair.first, EColor.cGreen));
                continue;
            }
            // Draft bookings only color a day when no document check matched it, and they use the
            // same cYellow as online documents that have bookings.
            if (checkBookingIsDraft(aPair.first, theCalendarData.getBookings())) {
                aDateTimePairs.add(new Pair<DateTime, EColor>(aPair.first, EColor.cYellow));
                continue;
            }
            if (checkDocumentIsNotOnline(aPair.first, theCalendarData.getDocuments())) {
                aDateTimePairs.add(new Pair<DateTime, EColor>(aPair.first, EColor.cGrey));
                continue;
            }

            aDateTimePairs.add(new Pair<DateTime, EColor>(aPair.first, EColor.cUndefined));
        }

        return aDateTimePairs;
    }


    /**
     * Scans the bookings for one whose time record begins on the given day and whose state matches
     * the requested status, returning true at the first hit.
     */
    private static boolean checkBooking(DateTime theDate, List<Booking> theBookings, ECalendarStatus theCalendarStatus) {

        Calendar aCal;
        int aBeginDay;
        int aBeginMonth;
        int aBeginYear;
        int aDay = theDate.getDayOfMonth();
        int aMonth = theDate.getMonthOfYear();
        int aYear = theDate.getYear();

        for (Booking aBooking : theBookings) {
            TimeRecord aTimeRecord = aBooking.getTimeRecord();
            // Bookings without a time record are skipped, since they have no begin date to
            // compare.
            if (aTimeRecord == null) {
                continue;
            }

            // The begin date is read through a Calendar in the default time zone, so the
            // comparison uses the local calendar day.
            aCal = Calendar.getInstance();
            aCal.setTime(aBooking.getTimeRecord().getReferenceBeginDate());

            aBeginDay = aCal.get(Calendar.DAY_OF_MONTH);
            // Calendar months are zero-based and Joda's are one-based, so March is 2 here and
            // becomes 3 after the increment, matching getMonthOfYear.
            aBeginMonth = aCal.get(Calendar.MONTH);
            aBeginMonth++;
            aBeginYear = aCal.get(Calendar.YEAR);

            // Only the draft and finished statuses are compared; any other status returns false at
            // the first booking that has a time record.
            switch (theCalendarStatus) {
                case csBookingIsDraft: {
                    if ((aBeginDay == aDay) && (aBeginMonth == aMonth) && (aBeginYear == aYear) && (aBooking.getState() == EBookingState.bDraft)) {
                        return true;
                    } else {
                        continue;
                    }
                }
                case csBookingIsFinished: {
                    if ((aBeginDay == aDay) && (aBeginMonth == aMonth) && (aBeginYear == aYear) && (aBooking.getState() == EBookingState.bFinished)) {
                        return true;
                    } else {
                        continue;
                    }
                }
                default: {
                    return false;
                }
            }
        }
        return false;
    }


    private static boolean checkBookingIsDraft(DateTime theDate, List<Booking> theBookings) {
        return checkBooking(theDate, theBookings, ECalendarStatus.csBookingIsDraft);
    }


    /**
     * Scans the documents for one shipped on the given day that meets the condition for the
     * requested status; the Context is used only by the two not-invoiced statuses, to look up
     * bookings.
     */
    private static boolean checkDocument(DateTime theDate, List<Document> theDocuments, ECalendarStatus theCalendarStatus, Context theContext) {

        Calendar aCal;
        int aShippingDay;
        int aShippingMonth;
        int aShippingYear;

        int aDay = theDate.getDayOfMonth();
        int aMonth = theDate.getMonthOfYear();
        int aYear = theDate.getYear();

        for (Document aDocument : theDocuments) {
            aCal = Calendar.getInstance();
            aCal.setTime(aDocument.getShippingDate());

            aShippingDay = aCal.get(Calendar.DAY_OF_MONTH);
            aShippingMonth = aCal.get(Calendar.MONTH);
            aShippingMonth++;
            aShippingYear = aCal.get(Calendar.YEAR);

            switch (theCalendarStatus) {
                case csDocumentIsOnlineIsNotInvoicedHasNoBookings: {
                    if ((aShippingDay == aDay) && (aShippingMonth == aMonth) && (aShippingYear == aYear)) {
                        // The database query is the last operand, so it runs only for online, not
                        // invoiced documents shipped that day; a document that fails the test
                        // continues the loop instead of ending the search.
                        if ((aDocument.isOnline() == true) && (aDocument.isInvoiced() == false) && !checkDocumentForBookings(aDocument, theContext)) {
                            return true;
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }
                case csDocumentIsOnlineIsNotInvoicedHasBookings: {
                    if ((aShippingDay == aDay) && (aShippingMonth == aMonth) && (aShippingYear == aYear)) {
                        if ((aDocument.isOnline() == true) && (aDocument.isInvoiced() == false) && checkDocumentForBookings(aDocument, theContext)) {
                            return true;
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }
                case csDocumentIsOnlineIsInvoiced: {
                    // Invoiced online documents match whether or not they have bookings.
                    if ((aShippingDay == aDay) && (aShippingMonth == aMonth) && (aShippingYear == aYear) && (aDocument.isOnline() == true) && (aDocument.isInvoiced() == true)) {
                        return true;
                    } else {
                        continue;
                    }
                }
                case csDocumentIsNotOnline: {
                    if ((aShippingDay == aDay) && (aShippingMonth == aMonth) && (aShippingYear == aYear) && (aDocument.isOnline() == false)) {
                        return true;
                    } else {
                        continue;
                    }
                }
                default: {
                    return false;
                }
            }
        }
        return false;
    }


    /**
     * Builds a BookingSQLHelper from the Context and fetches the bookings stored for the
     * document's id; the result is true when at least one comes back.
     */
    private static boolean checkDocumentForBookings(Document theDocument, Context theContext) {
        BookingSQLHelper aBookingHelper = new BookingSQLHelper(theContext);
        List<Booking> aBookings = aBookingHelper.getBookingsForDocumentIdSync(theDocument.getId());
        // A null result counts the same as an empty list.
        if ((aBookings != null) && (aBookings.size() > 0)) {
            return true;
        } else {
            return false;
        }
    }


    private static boolean checkDocumentIsNotOnline(DateTime theDate, List<Document> theDocuments) {
        // A null Context is enough here and in the invoiced check, because neither status reaches
        // checkDocumentForBookings.
        return checkDocument(theDate, theDocuments, ECalendarStatus.csDocumentIsNotOnline, null);
    }


    private static boolean checkDocumentIsOnlineIsInvoiced(DateTime theDate, List<Document> theDocuments) {
        return checkDocument(theDate, theDocuments, ECalendarStatus.csDocumentIsOnlineIsInvoiced, null);
    }


    private static boolean checkDocumentIsOnlineIsNotInvoicedHasBookings(DateTime theDate, List<Document> theDocuments, Context theContext) {
        return checkDocument(theDate, theDocuments, ECalendarStatus.csDocumentIsOnlineIsNotInvoicedHasBookings, theContext);
    }


    private static boolean checkDocumentIsOnlineIsNotInvoicedHasNoBookings(DateTime theDate, List<Document> theDocuments, Context theContext) {
        return checkDocument(theDate, theDocuments, ECalendarStatus.csDocumentIsOnlineIsNotInvoicedHasNoBookings, theContext);
    }


    /**
     * Creates one pair per day of theCalendar's month and year, each at midnight with cUndefined;
     * a 30-day month yields 30 pairs numbered 1 to 30.
     */
    private static ArrayList<Pair<DateTime, EColor>> generateDays(Calendar theCalendar) {

        // Start at day 1 so that the month does not roll over when today's day does not exist in the target month
        Calendar aCal = Calendar.getInstance();
        aCal.set(Calendar.DAY_OF_MONTH, 1);
        aCal.set(Calendar.MONTH, theCalendar.get(Calendar.MONTH));
        aCal.set(Calendar.YEAR, theCalendar.get(Calendar.YEAR));
        // Both loop bounds come from Calendars set to the first of the same month, so the loop
        // covers exactly that month.
        int aMinDay = aCal.getActualMinimum(Calendar.DAY_OF_MONTH);

        Calendar aCal2 = Calendar.getInstance();
        aCal2.set(Calendar.DAY_OF_MONTH, 1);
        aCal2.set(Calendar.MONTH, theCalendar.get(Calendar.MONTH));
        aCal2.set(Calendar.YEAR, theCalendar.get(Calendar.YEAR));
        int aMaxDay = aCal2.getActualMaximum(Calendar.DAY_OF_MONTH);

        ArrayList<Pair<DateTime, EColor>> aPairs = new ArrayList<Pair<DateTime, EColor>>();

        for (int i = aMinDay; i <= aMaxDay; i++) {
            // The month is shifted to Joda's one-based numbering, and the hour and minute are set
            // to zero.
            DateTime aDate = new DateTime(aCal.get(Calendar.YEAR), aCal.get(Calendar.MONTH) + 1, i, 0, 0);
            aPairs.add(new Pair<DateTime, EColor>(aDate, EColor.cUndefined));
        }

        return aPairs;
    }

}
