/*
 * Callback that receives the created HTML text together with an exception argument.
 */
package com.calmevex.MobileRapport.interfaces;

public interface BookingHtmlHandler
{
  void onHtmlCreated(Exception theException, String theHtml);
}
