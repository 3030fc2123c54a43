/*
 * Callbacks that report an activation request upload and a confirmation download, the latter with
 * an activation flag and code.
 */
package com.calmevex.MobileRapport.interfaces;

public interface SyncActivationHandler
{
  void activationRequestUploaded(boolean theOK, Exception theException);
  void activationConfirmationDownloaded(boolean theOK, boolean theActivated, Object theActivationCode, Exception theException);
}
