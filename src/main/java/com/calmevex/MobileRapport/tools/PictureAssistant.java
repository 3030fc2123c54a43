/*
 * Copies a picture stream into a file on a background thread and reports the result through a
 * Handler on the calling thread. copyPictureFile counts the copy as pending and runs a channel
 * transfer on a new single-thread executor. Success or the IOException is then posted to the
 * caller's PictureAssistantHandler. The pending count and the handler are static and shared by all
 * copies.
 */
package com.calmevex.MobileRapport.tools;

import android.os.Handler;

import com.calmevex.MobileRapport.interfaces.PictureAssistantHandler;
import com.calmevex.MobileRapport.items.ListItem;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PictureAssistant
{
	protected static Handler mMainHandler = null;

	private static int mPendingCopies = 0;

	public static int getInSampleSize()
	{
		return 4;
	}
	
	public static void copyPictureFile(final File theFile, final InputStream theInputStream, final PictureAssistantHandler theHandler, final ListItem theListItem)
	{
		// Each call replaces the shared handler, so every later callback is posted through the
		// newest one. The calling thread needs a Looper.
		mMainHandler = new Handler();
		mPendingCopies++;

		final ExecutorService ex = Executors.newSingleThreadExecutor();  
		ex.submit(new Runnable()
		{
			@Override
			public void run()
			{
			      OutputStream out = null;
			      FileChannel src = null;
			      FileChannel dst = null;
			      try 
			      {
			    	  out = new FileOutputStream(theFile);
				      // theInputStream must be a FileInputStream, or this cast throws a
				      // ClassCastException, which the IOException catch does not handle.
				      src = ((FileInputStream) theInputStream).getChannel();
				      dst = ((FileOutputStream) out).getChannel();
				      dst.transferFrom(src, 0, src.size());
				      out.close();
				      src.close();
				      dst.close();
				      handlePictureWritten(theHandler, theFile, theListItem, null);
			      } 
			      catch (IOException e)
			      {
			    	  closeQuietly(out);
			    	  closeQuietly(src);
			    	  closeQuietly(dst);
			    	  handlePictureWritten(theHandler, theFile, theListItem, e);
			      }
			}
		});
		// shutdown lets the submitted copy finish, then ends this executor's thread.
		ex.shutdown();
	}

	private static void closeQuietly(final Closeable theCloseable)
	{
		if (theCloseable == null)
			return;
		try
		{
			theCloseable.close();
		}
		catch (IOException e)
		{
		}
	}
	
	/**
	 * theException is null on success. The shared handler is cleared after the last pending
	 * callback, so a later copy creates a new one.
	 */
	private static void handlePictureWritten(final PictureAssistantHandler theHandler, final File theCopiedPicture, final ListItem theListItem, final Exception theException)
	{
		mMainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				theHandler.onPictureWritten(theCopiedPicture, theListItem, theException);
				if (--mPendingCopies == 0)
					mMainHandler = null;
			}
		});
	}
}
