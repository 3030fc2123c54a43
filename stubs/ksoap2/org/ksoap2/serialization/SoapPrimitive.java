// Stand-in replacing ksoap2's org.ksoap2.serialization.SoapPrimitive (not served by any registry):
// the text of an element without children.
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String mValue;

	public SoapPrimitive(final String theValue) {
		mValue = theValue;
	}

	@Override
	public String toString() {
		return mValue;
	}
}
