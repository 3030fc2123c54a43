/*
 * Holds the texts, images, flags and payload that describe one row of a list, plus its kind from
 * EItemType. The constructor sets the kind, and everything else is set afterwards through setters
 * and read back through getters, with most fields left null until set. The payload from setData is
 * what the comparators in this package cast to a Document, Phase or Project and sort by, so it
 * must match the comparator in use.
 */
package com.calmevex.MobileRapport.items;

import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ListItem
{
	// MEMBERS
  private String mAdditionalDescription = null;
  /**
   * Defaults to 2; its setter keeps it at 1 or more.
   */
  private int mAdditionalDescriptionLinesCount = 2;
  private String mCenterDescription = null;
  private String mCenterTitle = null;
  /**
   * Boolean rather than boolean, so null means that no status has been set.
   */
  private Boolean mCheckStatus = null;
  private String mChildrenItemCount = null;
  private String mChildrenStatus = null;
  /**
   * Untyped payload that is stored and returned as is; callers and comparators cast it to the type
   * they expect.
   */
  private Object mData = null;
  private Boolean mLeftCheckBoxStatus = null;
  private Bitmap mImage = null;
  private String mLeftDescription = null;
  /**
   * Stays 0 until setLeftIconResourceId is called.
   */
  private int mLeftIconResourceId = 0;
  private String mLeftTitle = null;
  /**
   * Defaults to 50; setMinHeight rejects negatives, so it never drops below 0.
   */
  private int mMinHeight = 50;
  /**
   * Typed as Object and passed through unchanged by setParentList and getParentList.
   */
  private Object mParent = null;
  private String mRightDescription = null;
  private String mRightTitle = null;
  /**
   * Created lazily by addTableEntry, so it is null until the first entry is added.
   */
  private List<Pair<String, String>> mTableEntries = null;
  private String mTimeLowerLeft = null;
  private String mTimeLowerRight = null;
  private String mTimeUpperLeft = null;
  private String mTimeUpperRight = null;
  private Bitmap mThumbnail = null;
  /**
   * Set only by the constructor, and null if null is passed there.
   */
  private EItemType mType = null;
  /**
   * Holds a View visibility constant and is VISIBLE by default; setVisibility stores any int
   * without checking it.
   */
  private int mVisibility = View.VISIBLE;

	// PUBLIC METHODES
	public ListItem(EItemType theType)
	{
		mType = theType;	
	}
	
  /**
   * Appends one key/value pair in call order and keeps duplicate keys: adding ("A","1") and then
   * ("A","2") yields two entries.
   */
  public void addTableEntry(final String theKey, final String theValue)
  {
    if (mTableEntries == null)
    {
      mTableEntries = new ArrayList<Pair<String, String>>();
    }

    Pair<String, String> pair = new Pair<String, String>(theKey, theValue);

    mTableEntries.add(pair);
  }
	
  public String getAdditionalDescription()
  {
    return mAdditionalDescription;
  }

  public int getAdditionalDescriptionLinesCount()
  {
    return mAdditionalDescriptionLinesCount;
  }

  public String getCenterDescription()
  {
    return mCenterDescription;
  }

  public String getCenterTitle()
  {
    return mCenterTitle;
  }

  public Boolean getCheckStatus()
  {
    return mCheckStatus;
  }

  public String getChildrenItemCount()
  {
    return mChildrenItemCount;
  }

  public String getChildrenStatus()
  {
    return mChildrenStatus;
  }

  public Object getData()
  {
    return mData;
  }

  public Bitmap getImage()
  {
    return mImage;
  }

  public Boolean getLeftCheckBoxStatus()
  {
    return mLeftCheckBoxStatus;
  }

	public String getLeftDescription()
	{
		return mLeftDescription;
	}

  public int getLeftIconResourceId()
  {
    return mLeftIconResourceId;
  }

  public String getLeftTitle()
  {
    return mLeftTitle;
  }

  public int getMinHeight()
  {
    return mMinHeight;
  }

  public Object getParentList()
  {
    return mParent;
  }

  public String getRightDescription()
  {
    return mRightDescription;
  }

  public String getRightTitle()
  {
    return mRightTitle;
  }

  /**
   * Returns the stored list itself, not a copy, or null if addTableEntry was never called; changes
   * made through it alter this item.
   */
  public List<Pair<String, String>> getTableEntries()
  {
    return mTableEntries;
  }

  public Bitmap getThumbnail()
  {
    return mThumbnail;
  }

  public String getTimeLowerLeft()
  {
    return mTimeLowerLeft;
  }

  public String getTimeLowerRight()
  {
    return mTimeLowerRight;
  }

  public String getTimeUpperLeft()
  {
    return mTimeUpperLeft;
  }

  public String getTimeUpperRight()
  {
    return mTimeUpperRight;
  }

  public EItemType getType()
  {
    return mType;
  }

  public int getVisibility()
  {
    return mVisibility;
  }

  public void setAdditionalDescription(String theAdditionalDescription)
  {
    mAdditionalDescription = theAdditionalDescription;
  }

  public void setAdditionalDescriptionLinesCount(int theLinesCount)
  {
    // Values below 1 are ignored: 0 or -3 keep the previous count, while 4 replaces it.
    if (theLinesCount >= 1)
    {
      mAdditionalDescriptionLinesCount = theLinesCount;
    }
  }

  public void setCenterDescription(String theCenterDescription)
  {
    mCenterDescription = theCenterDescription;
  }

  public void setCenterTitle(String theCenterTitle)
  {
    mCenterTitle = theCenterTitle;
  }

  public void setCheckStatus(Boolean theStatus)
  {
    mCheckStatus = theStatus;
  }

  public void setChildrenItemCount(String theCount)
  {
    mChildrenItemCount = theCount;
  }

  public void setChildrenStatus(String theStatus)
  {
    mChildrenStatus = theStatus;
  }

  public void setData(Object theData)
  {
    mData = theData;
  }

  public void setImage(Bitmap theImage)
  {
    mImage = theImage;
  }

  /**
   * Autoboxes the value, so after this call the status is never null.
   */
  public void setLeftCheckBoxStatus(boolean theStatus)
  {
    mLeftCheckBoxStatus = theStatus;
  }

  public void setLeftCheckBoxStatus(String theStatus)
  {
    // Boolean.valueOf yields true only for "true" in any letter case; "yes", "1" or null give
    // false, never null.
    mLeftCheckBoxStatus = Boolean.valueOf(theStatus);
  }

  public void setLeftDescription(String theLeftDescription)
  {
    mLeftDescription = theLeftDescription;
  }

  public void setLeftIconResourceId(int theLeftIconResourceId)
  {
    mLeftIconResourceId = theLeftIconResourceId;
  }

  public void setLeftTitle(String theLeftTitle)
  {
    mLeftTitle = theLeftTitle;
  }

  public void setMinHeight(int theMinHeight)
  {
    // Negative heights are ignored; 0 is accepted.
    if (theMinHeight >= 0)
    {
      mMinHeight = theMinHeight;
    }
  }

  public void setParentList(Object theParent)
  {
    mParent = theParent;
  }

  public void setRightDescription(String theRightDescription)
  {
    mRightDescription = theRightDescription;
  }

  public void setRightTitle(String theRightTitle)
  {
    mRightTitle = theRightTitle;
  }

  public void setThumbnail(Bitmap theThumbnail)
  {
    mThumbnail = theThumbnail;
  }

  public void setTimeLowerLeft(String theTimeLowerLeft)
  {
    mTimeLowerLeft = theTimeLowerLeft;
  }

  public void setTimeLowerRight(String theTimeLowerRight)
  {
    mTimeLowerRight = theTimeLowerRight;
  }

  public void setTimeUpperLeft(String theTimeUpperLeft)
  {
    mTimeUpperLeft = theTimeUpperLeft;
  }

  public void setTimeUpperRight(String theTimeUpperRight)
  {
    mTimeUpperRight = theTimeUpperRight;
  }

	public void setVisibility(int theVisibility)
	{
		mVisibility = theVisibility;
	}
}
