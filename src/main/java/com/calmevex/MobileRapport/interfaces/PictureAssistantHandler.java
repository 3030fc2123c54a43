/*
 * Callback that receives the written picture file, its list item and an exception.
 */
package com.calmevex.MobileRapport.interfaces;

import com.calmevex.MobileRapport.items.ListItem;

import java.io.File;

public interface PictureAssistantHandler
{
  void onPictureWritten(File theFile, ListItem theListItem, Exception theException);
}
