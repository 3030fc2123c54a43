package sd.avantimclient;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

// A reply read as a list: the vector is the response itself, each item element
// (getItemDescriptor) becomes an instance of getElementClass and is appended.
@SuppressWarnings({ "rawtypes", "serial", "unchecked" })
public abstract class LiteralArrayVector extends Vector implements KvmSerializable {

	protected abstract String getItemDescriptor();

	protected abstract Class getElementClass();

	// maps the reply element {theNamespace}theName to this class, must be called before the call
	public void register(final SoapSerializationEnvelope theEnvelope, final String theNamespace, final String theName) {
		theEnvelope.addMapping(theNamespace, theName, getClass());
	}

	@Override
	public Object getProperty(final int theIndex) {
		return this;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void setProperty(final int theIndex, final Object theValue) {
		addElement(theValue);
	}

	@Override
	public void getPropertyInfo(final int theIndex, final Hashtable theProperties, final PropertyInfo theInfo) {
		theInfo.name = getItemDescriptor();
		theInfo.type = getElementClass();
	}
}
