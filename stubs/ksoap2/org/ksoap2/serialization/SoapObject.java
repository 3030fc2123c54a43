// Stand-in replacing ksoap2's org.ksoap2.serialization.SoapObject (not served by any registry):
// an element with named child values (SoapPrimitive, SoapObject or KvmSerializable).
package org.ksoap2.serialization;

import java.util.Hashtable;
import java.util.Vector;

public class SoapObject implements KvmSerializable {

	final String mNamespace;
	final String mName;
	private final Vector<String> mNames = new Vector<>();
	private final Vector<Object> mValues = new Vector<>();

	public SoapObject(final String theNamespace, final String theName) {
		mNamespace = theNamespace;
		mName = theName;
	}

	public SoapObject addProperty(final String theName, final Object theValue) {
		mNames.add(theName);
		mValues.add(theValue);
		return this;
	}

	public String getPrimitivePropertyAsString(final String theName) {
		int index = mNames.indexOf(theName);
		if (index < 0) {
			throw new RuntimeException("illegal property: " + theName);
		}
		Object value = mValues.get(index);
		return value instanceof SoapPrimitive ? value.toString() : "";
	}

	public String getPrimitivePropertySafelyAsString(final String theName) {
		return mNames.contains(theName) ? getPrimitivePropertyAsString(theName) : "";
	}

	@Override
	public Object getProperty(final int theIndex) {
		// An index past the end gives null here, where ksoap2's SoapObject throws.
		return theIndex < mValues.size() ? mValues.get(theIndex) : null;
	}

	@Override
	public int getPropertyCount() {
		return mValues.size();
	}

	@Override
	public void setProperty(final int theIndex, final Object theValue) {
		mValues.set(theIndex, theValue);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(final int theIndex, final Hashtable theProperties, final PropertyInfo theInfo) {
		// Only the name is filled in, where ksoap2 also copies the property's type and value.
		theInfo.name = mNames.get(theIndex);
	}
}
