/*
 * Holds one dataset record with nine fields and exposes them to ksoap2 by index, in the order id,
 * client, type, element, subelement, data, validuntil, created, lastchanged. getProperty,
 * setProperty and getPropertyInfo share this index order, while getPropertyCount limits what
 * ksoap2 writes out to the first seven. Callers such as DatasetListWithDate still reach indices 7
 * and 8 by calling setProperty directly.
 */
package sd.avantimclient;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

// Define a datastructure with the same fields as the webservice
// although the names of the members need not be identical
// but just for the sake of easier understanding
public final class Dataset extends BaseObject {

	private Integer id;
	private String client;
	private String type;
	private String element;
	private String subelement;
	private String data;
	/**
	 * validuntil, created and lastchanged are kept as plain strings with no format check.
	 */
	private String validuntil;
	private String created;
	private String lastchanged;

	public Dataset() {

	}

	public void setCreated(final String theCreated) {
		this.created = theCreated;
	}

	public String getCreated() {
		return created;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setLastchanged(String theLastchanged) {
		this.lastchanged = theLastchanged;
	}

	public String getLastchanged() {
		return lastchanged;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getClient() {
		return client;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setElement(String element) {
		this.element = element;
	}

	public String getElement() {
		return element;
	}

	public void setSubelement(String subelement) {
		this.subelement = subelement;
	}

	public String getSubelement() {
		return subelement;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}

	public void setValiduntil(String validuntil) {
		this.validuntil = validuntil;
	}

	public String getValiduntil() {
		return validuntil;
	}

	// created and lastchanged (index 7 and 8) are not serialized
	@Override
	public int getPropertyCount() {
		// ksoap2 walks the indices below this count, so raising it to 9 would send created and
		// lastchanged too, since their metadata already exists in getPropertyInfo.
		return 7;
	}

	@Override
	public Object getProperty(int __index) {
		// Any index outside 0 to 8 yields null.
		switch (__index) {
		case 0:
			return this.id;
		case 1:
			return client;
		case 2:
			return type;
		case 3:
			return element;
		case 4:
			return subelement;
		case 5:
			return data;
		case 6:
			return validuntil;
		case 7:
			return created;
		case 8:
			return lastchanged;
		default:
			return null;
		}
	}

	@Override
	public void setProperty(int __index, Object __obj) {
		// Values are cast to the field type, so an object of another type throws
		// ClassCastException; unknown indices are ignored.
		switch (__index) {
		case 0:
			// A null value is accepted and clears the field, since casting null succeeds.
			this.id = (Integer) __obj;
			break;
		case 1:
			client = (String) __obj;
			break;
		case 2:
			type = (String) __obj;
			break;
		case 3:
			element = (String) __obj;
			break;
		case 4:
			subelement = (String) __obj;
			break;
		case 5:
			data = (String) __obj;
			break;
		case 6:
			validuntil = (String) __obj;
			break;
		case 7:
			created = (String) __obj;
			break;
		case 8:
			lastchanged = (String) __obj;
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int __index, Hashtable properties,
			PropertyInfo __info) {
		// These names become the XML element names on the wire and must stay aligned with the
		// index order of getProperty, otherwise values would be written under the wrong names.
		switch (__index) {
		case 0:
			__info.name = "id";
			__info.type = PropertyInfo.INTEGER_CLASS;
			break;
		case 1:
			__info.name = "client";
			__info.type = PropertyInfo.STRING_CLASS;
			break;
		case 2:
			__info.name = "type";
			__info.type = PropertyInfo.STRING_CLASS;
			break;
		case 3:
			__info.name = "element";
			__info.type = PropertyInfo.STRING_CLASS;
			break;
		case 4:
			__info.name = "subelement";
			__info.type = PropertyInfo.STRING_CLASS;
			break;
		case 5:
			__info.name = "data";
			__info.type = PropertyInfo.STRING_CLASS;
			break;
		case 6:
			__info.name = "validuntil";
			__info.type = PropertyInfo.STRING_CLASS;
			break;
		case 7:
			__info.name = "created";
			__info.type = PropertyInfo.STRING_CLASS;
			break;
		case 8:
			__info.name = "lastchanged";
			__info.type = PropertyInfo.STRING_CLASS;
			break;
		default:
			break;
		}
	}
}
