/*
 * Generic callback for loads and counts, each result tagged with the caller's id and an exception.
 */
package com.calmevex.MobileRapport.interfaces;

import java.util.List;

public interface DatabaseHandler<T>
{
  void onLoadFinished(List<T> theList, Object theId, Exception theException);
  void onCountFinished(int theCount, Object theId, Exception theException);
}
