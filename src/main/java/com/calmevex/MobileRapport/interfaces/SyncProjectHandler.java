/*
 * Callbacks that mark the start of project sync and the end of its download.
 */
package com.calmevex.MobileRapport.interfaces;

public interface SyncProjectHandler
{
  void projectsSyncStarted();
  void projectsDownloaded(Exception theException);
}
