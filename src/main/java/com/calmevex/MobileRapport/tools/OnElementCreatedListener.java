/*
 * Receives each item a SAX handler finishes building, of any type.
 */
package com.calmevex.MobileRapport.tools;

public interface OnElementCreatedListener
{
	public <T> void onElementCreated(T theCreatedItem);
}
