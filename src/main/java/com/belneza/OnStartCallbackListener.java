/*
 * Declares one no-argument callback, onDialogStarted, for implementers to receive.
 */
package com.belneza;

public interface OnStartCallbackListener {
	void onDialogStarted();
}
