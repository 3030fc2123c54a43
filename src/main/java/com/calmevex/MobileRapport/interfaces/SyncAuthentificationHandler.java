/*
 * Callback that reports whether the authentification download succeeded, with an exception
 * argument.
 */
package com.calmevex.MobileRapport.interfaces;

public interface SyncAuthentificationHandler
{
    void authentificationDownloaded(boolean theOk, Exception theException);
}
