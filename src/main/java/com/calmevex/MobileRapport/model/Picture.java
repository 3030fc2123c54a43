/*
 * Describes one picture file on disk together with a thumbnail path and a UUID, and keeps a small
 * XML sidecar file next to the picture. The thumbnail path is derived from the picture path, and
 * the sidecar is named after the UUID, so mPath, mFileName and mUUID must be set before writeXML
 * or deleteFileData run. deleteFileData removes the thumbnail, the picture and the sidecar
 * together.
 */
package com.calmevex.MobileRapport.model;

import android.content.Context;
import android.util.Xml;

import com.calmevex.MobileRapport.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

/**
 * Model item for pictures.
 */
public class Picture extends BaseItem
{

	/**
	 * Prepended to the picture file name to form the thumbnail file name in the same folder.
	 */
	private static final String THUMBNAIL_PREFIX = "thumbnail_";
	/** For serialisation - uid */
	private static final long serialVersionUID = 2591835415433336249L;

	private String mDescription = null;
	private String mFileName = null;
	private boolean mIsDeletable = false;
	private String mPath = null;
	private String mThumbnailPath = null;
	private UUID mUUID = null;
	private boolean mUploaded = false;

	
	public Picture(final File theFile) throws IOException
	{
		if (theFile != null)
		{
			this.mPath = theFile.getPath();
			this.mFileName = theFile.getName();
			// Cutting the file name off the end of the path leaves the folder: "/pics/a.jpg"
			// becomes "/pics/", then "/pics/thumbnail_a.jpg".
			final StringBuilder tempThumbnailPath = new StringBuilder(mPath.substring(0, mPath.length() - mFileName.length()));
			tempThumbnailPath.append(THUMBNAIL_PREFIX);
			tempThumbnailPath.append(mFileName);
			this.mThumbnailPath = tempThumbnailPath.toString();
			this.mUUID = UUID.randomUUID();
			
			// A new picture gets a fresh random UUID and its sidecar XML is written at once, which
			// can throw IOException.
			writeXML();
		}
	}
	
	
	/**
	 * Unlike the one-argument constructor, this one does not write the sidecar XML.
	 */
	public Picture(final File theFile, final String theDescription, final String theUUID) throws IOException
	{
		if (theFile != null)
		{
			this.mPath = theFile.getPath();
			this.mFileName = theFile.getName();
			this.mDescription = theDescription;
			final StringBuilder tempThumbnailPath = new StringBuilder(mPath.substring(0, mPath.length() - mFileName.length()));
			tempThumbnailPath.append(THUMBNAIL_PREFIX);
			tempThumbnailPath.append(mFileName);
			this.mThumbnailPath = tempThumbnailPath.toString();
			
			if (theUUID != null)
			{
				// UUID.fromString throws IllegalArgumentException for a malformed string; a null
				// string falls back to a new random UUID.
				this.mUUID = UUID.fromString(theUUID);
			}
			else
			{
				this.mUUID = UUID.randomUUID();
			}
		}
	}
	
	
	public boolean deleteFileData()
	{
		// Tries all three deletions in turn, even after a failure, counting each file actually
		// deleted.
		short deleteCounter = 0;
		
		final File thumbnailFile = new File(mThumbnailPath);
		
		if (thumbnailFile.exists())
		{
			if (thumbnailFile.delete())
			{
				deleteCounter = 1;
			}
		}
		
		final File pictureFile = new File(mPath);
		
		if (pictureFile.exists())
		{
			if (pictureFile.delete())
			{
				++deleteCounter;
			}
		}
		
		final File xmlFile = new File(getXMLFilePath());
		
		if (xmlFile.exists())
		{
			if (xmlFile.delete())
			{
				++deleteCounter;
			}
		}
		
		// True only when all three were removed; a file already missing counts as a failure, e.g.
		// no thumbnail gives a count of 2 and false.
		if (deleteCounter != 3)
		{
			return false;
		}

		return true;
	}

	
	public String getDescription()
	{
		return this.mDescription;
	}
	
	
	public String getFileName()
	{
		return this.mFileName;
	}
	
	
	public String getPath()
	{
		return this.mPath;
	}

	
	public String getThumbnailPath()
	{
		return this.mThumbnailPath;
	}
	
	
	public int getThumbnailSize(final Context theContext)
	{
		// getDimension returns the size in pixels as a float; the cast drops the fractional part.
		return (int)theContext.getResources().getDimension(R.dimen.picture_thumbnail_width);
	}
	
	
	public UUID getUUID()
	{
		return this.mUUID;
	}

	
	public boolean isDeletable()
	{
		return this.mIsDeletable;
	}
	
	
	public boolean isUploaded()
	{
		return this.mUploaded;
	}
	
	
	public void setDeletable(final boolean theIsDeletable)
	{
		this.mIsDeletable = theIsDeletable;
	}
	
	
	public void setDescription(final String theDescription)
	{
		this.mDescription = theDescription;
	}
	
	
	public void setUploaded(final boolean theUploaded)
	{
		this.mUploaded = theUploaded;
	}

	
	public void writeXML() throws IOException
	{
		final File xmlFile = new File(getXMLFilePath());
		final FileOutputStream fileOutputStream = new FileOutputStream(xmlFile);
		
		try
		{
			fileOutputStream.write(createXml().getBytes());
			fileOutputStream.flush();
		}
		finally
		{
			// Closing in finally releases the stream even when write or flush throws.
			fileOutputStream.close();
		}
	}
	
	
	// creates the XML data for the file.
	private String createXml()
	{
		final XmlSerializer serializer = Xml.newSerializer();
		final StringWriter writer = new StringWriter();
		
		try
		{
			serializer.setOutput(writer);
			// <?xml version='1.0' encoding='UTF-8' standalone='yes' ?>
			serializer.startDocument("UTF-8", true);
			
			// root
			serializer.startTag(new String(), "picture");
			
			serializer.startTag(new String(), "uuid");
			
			// A null field still yields an empty element, so all four child elements are written
			// in the same order every time.
			if (mUUID != null)
			{
				serializer.text(mUUID.toString());
			}
			
			serializer.endTag(new String(), "uuid");
			
			serializer.startTag(new String(), "original");
			
			if (mPath != null)
			{
				serializer.text(mPath);
			}
			
			serializer.endTag(new String(), "original");
			
			serializer.startTag(new String(), "thumbnail");
			
			if (mThumbnailPath != null)
			{
				serializer.text(mThumbnailPath);
			}
			
			serializer.endTag(new String(), "thumbnail");
			
			serializer.startTag(new String(), "description");
			
			if (mDescription != null)
			{
				serializer.text(mDescription);
			}
			
			serializer.endTag(new String(), "description");
			
			serializer.endTag(new String(), "picture");
			serializer.endDocument();
			
			return writer.toString();
		}
		catch (Exception e)
		{
			// Any serializer failure is wrapped in an unchecked RuntimeException that passes
			// through writeXML to its caller.
			throw new RuntimeException(e);
		}
	}
	
	
	private String getXMLFilePath()
	{
		// Swaps the file name in the path for the UUID and appends ".xml": "/pics/a.jpg" with UUID
		// U becomes "/pics/U.xml".
		final StringBuilder xmlFilePath = new StringBuilder(
			mPath.replace(mFileName, mUUID.toString()));
		
		xmlFilePath.append(".xml");
		
		return xmlFilePath.toString();
	}
}
