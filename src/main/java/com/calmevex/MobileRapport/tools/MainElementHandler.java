/*
 * Declares a SAXBaseContentHandler subclass that adds no behaviour of its own.
 */
package com.calmevex.MobileRapport.tools;

public class MainElementHandler extends SAXBaseContentHandler
{
}
