// Stand-in replacing ksoap2's org.ksoap2.SoapFault (not served by any registry): a SOAP Fault reply.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	private static final long serialVersionUID = 1L;

	public SoapFault(final String theFaultString) {
		super(theFaultString);
	}
}
