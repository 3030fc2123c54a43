/*
 * Callback invoked with the caller's tag when a dialog is dismissed positively.
 */
package com.calmevex.MobileRapport.interfaces;

public interface DialogHandler
{
	void onDialogPositiveDismiss(Object theTag);
}
