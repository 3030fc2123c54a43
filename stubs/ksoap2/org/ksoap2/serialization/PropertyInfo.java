// Stand-in replacing ksoap2's org.ksoap2.serialization.PropertyInfo (not served by any registry).
package org.ksoap2.serialization;

public class PropertyInfo {

	public static final Class<?> OBJECT_CLASS = Object.class;
	public static final Class<?> STRING_CLASS = String.class;
	public static final Class<?> INTEGER_CLASS = Integer.class;

	// element name on the wire
	public String name;
	// a class implementing KvmSerializable is read into a new instance of it
	public Object type = OBJECT_CLASS;
}
