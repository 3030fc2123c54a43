// Stand-in replacing ksoap2's org.ksoap2.serialization.KvmSerializable (not served by any registry).
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

	Object getProperty(int theIndex);

	int getPropertyCount();

	void setProperty(int theIndex, Object theValue);

	@SuppressWarnings("rawtypes")
	void getPropertyInfo(int theIndex, Hashtable theProperties, PropertyInfo theInfo);
}
