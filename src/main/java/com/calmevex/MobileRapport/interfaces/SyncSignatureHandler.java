/*
 * Callbacks for signature sync: its start, each upload and all uploads, the latter two carrying a
 * Throwable.
 */
package com.calmevex.MobileRapport.interfaces;

public interface SyncSignatureHandler
{
  void allSignaturesUploaded(Throwable theExeption);
  void signatureUploaded(Throwable theExeption);
  void signaturesSyncStarted();
}
