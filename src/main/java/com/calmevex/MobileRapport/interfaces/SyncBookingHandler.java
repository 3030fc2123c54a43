/*
 * Callbacks for booking uploads: the start and result of each booking, plus one for all bookings
 * done.
 */
package com.calmevex.MobileRapport.interfaces;

public interface SyncBookingHandler
{
  void allBookingsUploaded(Exception theException);
  void bookingUploadStarted(Object theBooking);
  void bookingUploaded(boolean theSuccess, Object theBooking, Exception theException);
}
