package com.calmevex.MobileRapport.barcode;

/**
 * Reply of the barcode scanner; the contents are null when the scan was cancelled.
 */
public class IntentResult {
	private String mContents = null;

	IntentResult(String theContents) {
		mContents = theContents;
	}

	public String getContents() {
		return mContents;
	}
}
