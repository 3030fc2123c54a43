/*
 * A FileNotFoundException subtype that adds no behaviour of its own, so callers can catch this
 * case separately.
 */
package sd.sdutils;

import java.io.FileNotFoundException;

public class SignatureFileNotFoundException extends FileNotFoundException {

	private static final long serialVersionUID = 3474599994893924593L;

	public SignatureFileNotFoundException() {
		super();
	}

	public SignatureFileNotFoundException(String theDetailMessage) {
		super(theDetailMessage);
	}

}
