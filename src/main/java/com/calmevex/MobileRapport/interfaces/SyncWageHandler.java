/*
 * Callbacks that mark the start of wage sync and the end of its download.
 */
package com.calmevex.MobileRapport.interfaces;

public interface SyncWageHandler
{
  void wagesSyncStarted();
  void wagesDownloaded(Exception theException);
}
