/*
 * Callbacks that mark the start of material sync and the end of its download.
 */
package com.calmevex.MobileRapport.interfaces;

public interface SyncMaterialHandler
{
  void materialsSyncStarted();
  void materialsDownloaded(Exception theException);
}
