/*
 * Callbacks that mark the start of employee sync and the end of its download.
 */
package com.calmevex.MobileRapport.interfaces;

public interface SyncEmployeeHandler
{
  void employeesSyncStarted();
  void employeesDownloaded(Exception theException);
}
