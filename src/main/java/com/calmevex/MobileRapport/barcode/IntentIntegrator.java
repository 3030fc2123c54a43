package com.calmevex.MobileRapport.barcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Starts the barcode scanner app through ZXing's android-integration and reads its reply.
 */
public class IntentIntegrator {
	private Activity mActivity = null;

	public IntentIntegrator(Activity theActivity) {
		mActivity = theActivity;
	}

	/**
	 * The reply arrives in the activity's onActivityResult. Without a scanner app ZXing offers to
	 * install one.
	 */
	public void initiateScan() {
		new com.google.zxing.integration.android.IntentIntegrator(mActivity).initiateScan();
	}

	public boolean isBarcodeScannerAppInstalled() {
		return !mActivity.getPackageManager().queryIntentActivities(
				new Intent("com.google.zxing.client.android.SCAN"), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * Null unless the request code is the scanner's.
	 */
	public static IntentResult parseActivityResult(int theRequestCode, int theResultCode, Intent theIntent) {
		com.google.zxing.integration.android.IntentResult result =
				com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(theRequestCode, theResultCode, theIntent);
		return result == null ? null : new IntentResult(result.getContents());
	}
}
