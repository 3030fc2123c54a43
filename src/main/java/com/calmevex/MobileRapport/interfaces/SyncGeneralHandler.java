/*
 * Single callback invoked once all sync jobs have finished.
 */
package com.calmevex.MobileRapport.interfaces;

public interface SyncGeneralHandler
{
  void allJobsFinished();
}
