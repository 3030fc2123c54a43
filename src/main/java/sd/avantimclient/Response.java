/*
 * A LiteralArrayVector holding Dataset elements under the item descriptor "dataset".
 */
package sd.avantimclient;

public class Response extends LiteralArrayVector {

	private static final long serialVersionUID = -9114437113884066028L;
	
	@Override
	protected String getItemDescriptor() {
		return "dataset";
	}

	@Override
	protected Class getElementClass() {
		// Instantiates a Dataset only to read its class.
		return new Dataset().getClass();
	}

}
