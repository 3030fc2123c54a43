/*
 * Callback invoked when the configuration download ends, with an exception argument.
 */
package com.calmevex.MobileRapport.interfaces;

public interface SyncConfigurationHandler
{
    void configurationDownloaded(Exception theException);
}
