/*
 * Single callback invoked when the signature commit OK action is pressed.
 */
package com.calmevex.MobileRapport.interfaces;

public interface SignatureCommitHandler
{
  void commitOkPressed();
}
