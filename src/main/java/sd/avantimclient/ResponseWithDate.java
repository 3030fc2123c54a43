/*
 * A LiteralArrayVector holding DatasetListWithDate elements under the item descriptor
 * "datasetlistwithdate".
 */
package sd.avantimclient;

public class ResponseWithDate extends LiteralArrayVector {

	private static final long serialVersionUID = 3154993689474499059L;

	@Override
	protected String getItemDescriptor() {
		return "datasetlistwithdate";
	}

	@Override
	protected Class getElementClass() {
		// Creates a DatasetListWithDate only to read its class, which requires a no-argument
		// constructor.
		return new DatasetListWithDate().getClass();
	}

}
