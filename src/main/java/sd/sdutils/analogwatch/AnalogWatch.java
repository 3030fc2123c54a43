package sd.sdutils.analogwatch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import sd.sdutils.Converter;
import sd.sdutils.R;

/**
 * The analog watch. It offers methods to view the analog watch with the set hours and minutes and to
 * choose another time.<br>
 * Setting hours:<br>
 * Initially the hour numbers are displayed. The user may choose an hour on the clock. Then the watch
 * hand is moved to the chosen hour and the minutes are displayed. Touching the center disc toggles
 * between hours and minutes.
 * <br><br>
 * Setting minutes:<br>
 * By touching a minute number the watch hand is moved to it and the minute is set.
 */
public class AnalogWatch extends ViewGroup
  {
  /**
   * Set as this view's tag on every init.
   */
  public static final String ANALOGWATCH_TAG = "ANALOGWATCH";
  
  /**
   * The radius of the numbers inside for AM and PM with respect to the outer numbers 
   * radius is multiplied by this value
   */
  private static final double INNERNUMBERSRADIUSMULTIPLIER = 0.6;
  /** The default margin value in dip for margin. */
  private static final int MARGIN_DEFAULT_DIP = 5;
  /** Margin for the disc of the watch. */
  private static int MARGIN_DEFAULT = 0;
  /** The text size of the hours and minute numbers. */
  private static float NUMBERSTEXTSIZE = 24;
  /** The watch time. On creating the watch time is set to the actual time. */
  private GregorianCalendar mTime = new GregorianCalendar();
  /** Which watch hands are displayed, hours or minutes. On creating the watch mode is set to hours. */
  private EAnalogWatchMode mWatchMode = EAnalogWatchMode.wmHours;
  
  /** All the AnalogWatchWatchers that get notified if the time changes. */
  private List<AnalogWatchWatcher> mTimeWatchers = new ArrayList<AnalogWatchWatcher>();
  /** The context for this Views. */
  private Context mContext = null;
  /** The disc of the watch. */
  private View mDisc = null;
  /** The disc in the center with the toggle HOUR/MINUTE if switching the mode. */
  private View mToggleDisc = null;
  /** The inner disc in the center with the toggle HOUR/MINUTE if switching the mode. */
  private View mInnerToggleDisc = null;
  /** The hours or minute watch hand. */
  private View mWatchHand = null;
  /** The disc that underlays the watch hand disc. */
  private View mWatchHandDisc = null;
  /** The inner disc of the watch hand disc. */
  private View mWatchHandInnerDisc = null;
  /** The shape of the watch hand. */
  private Path mPath = null;
  /** The text view showing the 'HOUR' toggle string. */
  private TextView mHourToggle = null;
  /** The text view showing the 'MINUTE' toggle string. */
  private TextView mMinuteToggle = null;
  
  /** The numbers for AM, from 0 to 11. */
  private ArrayList<TextView> mNumbersAM = null;
  /** The numbers for PM, from 12 to 23. */
  private ArrayList<TextView> mNumbersPM = null;
  /** The minute numbers, from 0 to 59. */
  private ArrayList<TextView> mNumbersMinute = null;
  
  /**
   * Instantiates a new analog watch.
   * 
   * @param theContext The context for this view.
   */
  public AnalogWatch (Context theContext)
    {
    super(theContext);
    mContext = theContext;
    init();
    } // AnalogWatch
  
  /** Parameters for the watch. **/
  class AnalogWatchParameters
    {
    public int mWidth = 0;
    public int mHeight = 0;
    public int mCenterX = 0;
    public int mCenterY = 0;
    public double mMarginLandscape = 0;
    public double mMarginPortrait = 0;
    public double mOuterNumbersRadius = 0;
    public double mInnerNumbersRadius = 0;
    
    /**
     * The default constructor of the parameters.
     * 
     * @param theL The left border.
     * @param theT The top border.
     * @param theR The right border.
     * @param theB The bottom border.
     * @param theMaxTextViewDimension The maximum dimension in x,y directions of all the text views of the numbers
     */
    public AnalogWatchParameters (int theL, int theT, int theR, int theB, int theMaxTextViewDimension)
      {
      mWidth = theR-theL;
      mHeight = theB-theT;
      mCenterX = mWidth/2;
      mCenterY = mHeight/2;
      
      // Integer division before widening: a dimension of 41 gives a margin of 20.
      mMarginLandscape = theMaxTextViewDimension/2;
      mMarginPortrait = theMaxTextViewDimension/2;
      
      // The radius follows the shorter side. Example: 400x600 with a dimension of 40 gives a
      // margin of 20, an outer radius of 200 - 48 = 152 and an inner radius of 91.2.
      if (mHeight>mWidth)
        {
        mOuterNumbersRadius = mWidth/2.0-(2.4*mMarginPortrait);
        mInnerNumbersRadius = mOuterNumbersRadius*INNERNUMBERSRADIUSMULTIPLIER;
        }
      else
        {
        mOuterNumbersRadius = mHeight/2.0-(2.4*mMarginLandscape);
        mInnerNumbersRadius = mOuterNumbersRadius*INNERNUMBERSRADIUSMULTIPLIER;
        }
      } // default constructor
    } 
  
  /**
   * Instantiates a new analog watch.
   * 
   * @param theContext The context for this view.
   * @param theAttrs The attrs for the XML definition of the widget.
   */
  public AnalogWatch (Context theContext, AttributeSet theAttrs)
    {
    super(theContext, theAttrs);
    mContext = theContext;
    init();
    } // AnalogWatch
  
  /**
   * Instantiates a new analog watch.
   * 
   * @param theContext The context for this view.
   * @param theAttrs The attrs for the XML definition of the widget.
   * @param theDefStyle The theme definition.
   */
  public AnalogWatch (Context theContext, AttributeSet theAttrs, int theDefStyle)
    {
    super(theContext, theAttrs, theDefStyle);
    mContext = theContext;
    init();
    } // AnalogWatch
  
  /**
   * Adds an {@link AnalogWatchWatcher AnalogWatchWatcher} to the watch. This watcher
   * is notified if the watch time changes.
   * 
   * @param theWatcher The watched to be added.
   */
  public void addWatcher (AnalogWatchWatcher theWatcher)
    {
    // A watcher already present (by equals) is not added twice.
    if (!mTimeWatchers.contains(theWatcher))
      {
      mTimeWatchers.add(theWatcher);
      } // if 
    } // addWatcher

  /**
   * Gets the chosen time.
   * 
   * @return The chosen time of the watch.
   */
  public GregorianCalendar getTime ()
    {
    // Returns the live calendar, not a copy; changes by the caller alter the watch time without
    // notifying any watcher.
    return mTime;
    } // getTime
  
  /**
   * Removes an {@link AnalogWatchWatcher AnalogWatchWatcher} from the watch.
   * 
   * @param theWatcher The watcher to be removed.
   * @see {@link AnalogWatch#addWatcher(AnalogWatchWatcher) addWatcher(AnalogWatchWatcher)}.
   */
  public void removeWatcher (AnalogWatchWatcher theWatcher)
    {
    // Removing a watcher that was never added does nothing.
    mTimeWatchers.remove(theWatcher);
    } // removeWatcher
  
  /**
   * Sets the new time to show from outside and notifies the watchers.
   * 
   * @param theTime The time to be set.
   * @param theWatchMode The watch mode to be set.
   */
  public void setTime (GregorianCalendar theTime, EAnalogWatchMode theWatchMode)
    {
    // A field-by-field copy, so later changes to the caller's calendar don't move the watch.
    // Milliseconds are dropped and the default time zone is used.
    mTime = new GregorianCalendar(theTime.get(Calendar.YEAR), theTime.get(Calendar.MONTH), theTime.get(Calendar.DATE),
        theTime.get(Calendar.HOUR_OF_DAY), theTime.get(Calendar.MINUTE), theTime.get(Calendar.SECOND));
    mWatchMode = theWatchMode;
    
    // Children are rebuilt for the given mode before the watchers are notified.
    clean();
    init();
    notifyTimeChanged();
    } // setTime
  
  /* (non-Javadoc)
   * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
   */
  @SuppressLint("DrawAllocation")
  @Override
  protected void onLayout (boolean theChanged, int theL, int theT, int theR, int theB)
    {
    // Reads the sizes set by onMeasure, so onMeasure must have run in the current mode. After
    // measureMaxTextViewDimension every number is a square of the same size.
    int aMaxTextViewDimension = 0;
    if (mWatchMode==EAnalogWatchMode.wmHours)
      {
      calculateMaxTextViewWidthAndHeight(mNumbersAM);
      int aPMMaxTextViewDimension = calculateMaxTextViewWidthAndHeight(mNumbersPM);
      
      aMaxTextViewDimension = Math.max(aMaxTextViewDimension, aPMMaxTextViewDimension);
      }
    else if (mWatchMode==EAnalogWatchMode.wmMinutes)
      {
      int aMinuteMaxTextViewDimension = calculateMaxTextViewWidthAndHeight(mNumbersMinute);
      aMaxTextViewDimension = aMinuteMaxTextViewDimension;
      }
    AnalogWatchParameters aParameters = new AnalogWatchParameters(theL, theT, theR, theB, aMaxTextViewDimension);
    
    // The hand path is created here and later extended by setWatchHand, so this call must precede
    // it.
    positionAndLayoutDisc(aParameters, theL, theT, theR, theB);
    positionAndLayoutWatchHand(theL, theT, theR, theB);
    positionAndLayoutToggleDisc(aParameters);
    positionAndLayoutInnerToggleDisc(aParameters);
    positionAndLayoutToggleTexts(aParameters);
    
    if (mWatchMode==EAnalogWatchMode.wmHours)
      {
      positionAndLayoutNumbers(aParameters, mNumbersAM, EAnalogWatchNumberType.ntAM);
      positionAndLayoutNumbers(aParameters, mNumbersPM, EAnalogWatchNumberType.ntPM);
      }
    else if (mWatchMode==EAnalogWatchMode.wmMinutes)
      {
      positionAndLayoutNumbers(aParameters, mNumbersMinute, EAnalogWatchNumberType.ntMinutes);
      }
    
    // Must run after the numbers are laid out, because setWatchHand reads the selected number's
    // bounds.
    TextView aNumber = timeToAnalogWatchNumber(mWatchMode);
    setWatchHand(aNumber);
    } // onLayout
  
  /* (non-Javadoc)
   * @see android.view.View#onMeasure(int, int)
   */
  @SuppressLint("DrawAllocation")
  @Override
  protected void onMeasure (int theWidthMeasureSpec, int theHeightMeasureSpec)
    {
    // Sets only this view's size; the number and toggle views are measured explicitly below. The
    // discs and the hand get explicit bounds in onLayout.
    super.onMeasure(theWidthMeasureSpec, theHeightMeasureSpec);

    // Number text is 7% of the shorter side: 400 px gives 28 px. The toggle texts get half of
    // that, 14 px.
    final float aTEXTSIZEPART = 0.07f;
    float aTextSizeMax = Math.min(getMeasuredWidth(), getMeasuredHeight())*aTEXTSIZEPART;
    if (mWatchMode==EAnalogWatchMode.wmHours)
      {
      int aAMTextViewDimension = calculateMaxTextViewDimension(mNumbersAM, aTextSizeMax);
      int aPMTextViewDimension = calculateMaxTextViewDimension(mNumbersPM, aTextSizeMax);
      int aTextViewDimension = Math.max(aAMTextViewDimension, aPMTextViewDimension);
      
      measureMaxTextViewDimension(mNumbersAM, aTextViewDimension);
      measureMaxTextViewDimension(mNumbersPM, aTextViewDimension);
      }
    else if (mWatchMode==EAnalogWatchMode.wmMinutes)
      {
      int aTextViewDimension = calculateMaxTextViewDimension(mNumbersMinute, aTextSizeMax);
      
      measureMaxTextViewDimension(mNumbersMinute, aTextViewDimension);
      }
    measureToggleTexts((int)(aTextSizeMax*0.5f));
    } // onMeasure
  
  /**
   * Calculates the angle in degrees for the touch event from the top of the watch position.
   * 
   * @param theEvent The motion event.
   * @return The touch position in degrees measured from the top clockwise.
   */
  private double calculateAngleByTouch (MotionEvent theEvent)
    {
    double aWidth = getMeasuredWidth()/2.0;
    double aHeight = getMeasuredHeight()/2.0;
    
    double aCautionAngle = 2*Math.PI;
    
    double aX = theEvent.getX();
    double aY = theEvent.getY();
    // True on the right half of the view; aYIsUpperpart is true on the lower half, because screen
    // y grows downward.
    boolean aXIsUpperpart = (aX>=aWidth);
    boolean aYIsUpperpart = (aY>=aHeight);
    
    // Angle clockwise from the top, in [0, 360). The raw atan of dx/dy is moved into the right
    // quadrant by the corrections below. Screen y grows downward. A touch to the right of the
    // center gives 90, straight below gives 180, to the left 270, and up-left at 45 degrees gives
    // 315. A touch exactly on the center divides 0 by 0 and yields NaN.
    double aAngleInRadiants = aCautionAngle-Math.atan((aX-aWidth)/(aY-aHeight));
    if (!aXIsUpperpart && aYIsUpperpart)
      aAngleInRadiants = aAngleInRadiants -Math.PI;
    if (aXIsUpperpart && !aYIsUpperpart)
      aAngleInRadiants = aAngleInRadiants -aCautionAngle;
    if (aXIsUpperpart && aYIsUpperpart)
      aAngleInRadiants = aAngleInRadiants -Math.PI;
    
    double aAngleInDegrees = (aAngleInRadiants*180)/Math.PI;
    
    return aAngleInDegrees;
    } // calculateAngleByTouch
  
  /**
   * Determines the maximum dimension (width or height) of all the text views of the
   * numbers. The one biggest text view delivers the maximum value.
   * 
   * @param theNumbers The numbers to determine the max dimension.
   * @param theTextSize The text size in pixels set to the numbers.
   * @return The maximum dimension in x,y directions of all the text views of the numbers.
   */
  private int calculateMaxTextViewDimension (ArrayList<TextView> theNumbers, float theTextSize)
    {
    int aMaxTextViewDimension = 0;
    for (TextView aNumber : theNumbers)
      {
      aNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, theTextSize);
      // A spec of 0 is UNSPECIFIED with size 0, so this yields the text's natural size at the new
      // text size.
      aNumber.measure(0, 0);
      
      // Width and height are folded into one value so each number can later get a square box.
      aMaxTextViewDimension = Math.max(aNumber.getMeasuredWidth()+MARGIN_DEFAULT, aMaxTextViewDimension);
      aMaxTextViewDimension = Math.max(aNumber.getMeasuredHeight()+MARGIN_DEFAULT, aMaxTextViewDimension);
      } // for aNumber
    
    return aMaxTextViewDimension;
    } // calculateMaxTextViewDimension
  
  /**
   * Determines the biggest dimension (width or height) of all the text views of the
   * numbers. From every dimension the maximum value is taken. The one biggest text view delivers
   * the relevant value.
   * 
   * @param theNumbers The numbers to determine the max dimension.
   * @return The maximum dimension in x,y directions of all the text views of the numbers.
   */
    private int calculateMaxTextViewWidthAndHeight (ArrayList<TextView> theNumbers)
      {
      // Reads the sizes from the last measure pass; an empty list gives 0.
      int aMaxTextViewDimension = 0;
      for (int i=0; i<theNumbers.size(); i++)
        {
        TextView aNumber = theNumbers.get(i);
        
        int aWidth = aNumber.getMeasuredWidth();
        int aHeight = aNumber.getMeasuredHeight();
        
        aMaxTextViewDimension = Math.max(aWidth, aMaxTextViewDimension);
        aMaxTextViewDimension = Math.max(aHeight, aMaxTextViewDimension);
        } // for i
      
      return aMaxTextViewDimension;
      } // calculateMaxTextViewWidthAndHeight
    
  /**
   * Cleans the watch for repainting in another mode.
   */
  private void clean ()
    {
    // Removes every child, including the discs and hand that init recreates.
    removeAllViews();
    } // clean
  
  /**
   * Determines the selected number by the given touch angle.
   * 
   * @param theTouchedAngle The touched angle in degrees.
   * @param theNumber The watch number.
   * @param theNumberIndex The number index in the list of all watch numbers.
   * @return The touched number.
   */
  private TextView handleNumberTouch (double theTouchedAngle, TextView theNumber, int theNumberIndex)
    {
    TextView aResultNumber = null;
    
    // Integer division, so the mode value must divide 360 to keep the sections matching the
    // laid-out numbers: 12 gives 30 and 60 gives 6.
    int aWatchSectionAngle = 360/mWatchMode.getValue();
    // Adding half a section rounds to the nearest number rather than truncating. With a mode value
    // of 12 the section is 30 degrees, so touches from 345 to 14 degrees map to index 0 and 15 to
    // 44 map to index 1.
    int aTouchedAngle = (int)theTouchedAngle+aWatchSectionAngle/2;
    int aAngle = aTouchedAngle/aWatchSectionAngle;
    // Touches in the last half section before the top would give an index equal to the list size,
    // so they wrap to index 0.
    boolean aOverdrive = (aTouchedAngle>359);
    if (aOverdrive)
      aAngle = 0;
    
    if (aAngle==theNumberIndex)
      {
      aResultNumber = theNumber;
      } // if aAngle 
    return aResultNumber;
    } // handleNumberTouch
  
  /**
   * Initializes the watch.
   */
  private void init ()
    {
    // Static field shared by all instances; each init overwrites it with the pixel value for this
    // context.
    MARGIN_DEFAULT = (int)Converter.dipToPixels(mContext, MARGIN_DEFAULT_DIP);

    setTag(ANALOGWATCH_TAG);
    setBackgroundResource(R.color.analogwatch_background);
    
    // Child views are added in this order and later reordered by bringToFront during layout.
    initBackgroundDisc();
    initToggleDisc();
    initInnerToggleDisc();
    initToggleTexts();
    initWatchHand();
    initWatchHandDiscs();
    
    if (mWatchMode==EAnalogWatchMode.wmHours)
      {
      initNumbersAM();
      initNumbersPM();
      }
    else if (mWatchMode==EAnalogWatchMode.wmMinutes)
      {
      initNumbersMinute();
      }
    initTouchListener();
    // Watchers hear the current time after every rebuild, including each mode switch.
    notifyTimeChanged();
    } // init
  
  /**
   * Initializes the disc with the numbers of the watch.
   */
  private void initBackgroundDisc ()
    {
    mDisc = new View(mContext);
    addView(mDisc);

    OvalShape aDotShape = new OvalShape();

    ShapeDrawable aBackgroundDrawable = new ShapeDrawable(aDotShape);
    aBackgroundDrawable.getPaint().setColor(getResources().getColor(R.color.analogwatch_disc_background));

    // setBackground exists from API 16; older levels use setBackgroundDrawable. Reflection keeps
    // both calls out of the compiled linkage. If the call fails, the view simply has no
    // background. The same pattern recurs for the other discs and the hand.
    try
      {
      if (android.os.Build.VERSION.SDK_INT >=16)
        mDisc.getClass().getMethod("setBackground", Drawable.class).invoke(mDisc, aBackgroundDrawable);
      else
        mDisc.getClass().getMethod("setBackgroundDrawable", Drawable.class).invoke(mDisc, aBackgroundDrawable);
      }
    catch (Exception theException)
      {
      }
    } // initBackgroundDisc
  
  /**
   * Initializes the inner toggle disc. 
   */
  private void initInnerToggleDisc ()
    {
    OvalShape aDotShape = new OvalShape();
    ShapeDrawable aDotDrawable = new ShapeDrawable(aDotShape);
    aDotDrawable.getPaint().setColor(getResources().getColor(R.color.analogwatch_toogle_inner_disc));
    
    mInnerToggleDisc = new View(mContext);
    try
      {
      if (android.os.Build.VERSION.SDK_INT >=16)
        mInnerToggleDisc.getClass().getMethod("setBackground", Drawable.class).invoke(mInnerToggleDisc, aDotDrawable);
      else
        mInnerToggleDisc.getClass().getMethod("setBackgroundDrawable", Drawable.class).invoke(mInnerToggleDisc, aDotDrawable);
      }
    catch (Exception theException)
      {
      }
    addView(mInnerToggleDisc);
    } // initInnerToggleDisc
  
  /**
   * Initializes all the AM textviews.
   */
  private void initNumbersAM ()
    {
    mNumbersAM = new ArrayList<TextView>();
    // The list index equals the hour, which timeToAnalogWatchNumber and the touch angle rely on.
    for (int i=0; i<12; i++)
      {
      TextView aNumber = new TextView(mContext);
      aNumber.setText(Integer.toString(i));
      aNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, NUMBERSTEXTSIZE);
      aNumber.setTextColor(getResources().getColor(R.color.analogwatch_number_textcolor));
      aNumber.setGravity(Gravity.CENTER);
      mNumbersAM.add(aNumber);
      addView(aNumber);
      } // for i
    } // initNumbersAM
  
  /**
   * Initializes all the minute textviews.
   */
  private void initNumbersMinute ()
    {
    mNumbersMinute = new ArrayList<TextView>();
    // All 60 views exist so the list index equals the minute and the angle step is 6 degrees. Only
    // multiples of 5 are visible, but hidden ones are still selectable and can carry the hand.
    for (int i=0; i<60; i++)
      {
      TextView aNumber = new TextView(mContext);
      if (mWatchMode==EAnalogWatchMode.wmHours)
        aNumber.setText(Integer.toString(i));
      if (mWatchMode==EAnalogWatchMode.wmMinutes)
        {
        aNumber.setText(Integer.toString(i));
        if ((i%5)!=0)
          aNumber.setVisibility(View.INVISIBLE);
        } // if wmMinutes
      
      aNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, NUMBERSTEXTSIZE);
      aNumber.setTextColor(getResources().getColor(R.color.analogwatch_number_textcolor));
      aNumber.setGravity(Gravity.CENTER);
      mNumbersMinute.add(aNumber);
      addView(aNumber);
      } // for i
    } // initNumbersMinute
  
  /**
   * Initializes all the PM numbers.
   */
  private void initNumbersPM ()
    {
    mNumbersPM = new ArrayList<TextView>();
    for (int i=0; i<12; i++)
      {
      TextView aNumber = new TextView(mContext);
      // The index plus 12 gives the hour shown and parsed on touch.
      aNumber.setText(Integer.toString(i+12));
      aNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, NUMBERSTEXTSIZE);
      aNumber.setTextColor(getResources().getColor(R.color.analogwatch_number_textcolor));
      aNumber.setGravity(Gravity.CENTER);
      mNumbersPM.add(aNumber);
      addView(aNumber);
      } // for i
    } // initNumbersPM
  
  /**
   * Initializes the disc in the center of the watch. 
   */
  private void initToggleDisc ()
    {
    OvalShape aDotShape = new OvalShape();
    ShapeDrawable aDotDrawable = new ShapeDrawable(aDotShape);
    aDotDrawable.getPaint().setColor(getResources().getColor(R.color.analogwatch_disc_dot));
    
    mToggleDisc = new View(mContext);
    try
      {
      if (android.os.Build.VERSION.SDK_INT >=16)
        mToggleDisc.getClass().getMethod("setBackground", Drawable.class).invoke(mToggleDisc, aDotDrawable);
      else
        mToggleDisc.getClass().getMethod("setBackgroundDrawable", Drawable.class).invoke(mToggleDisc, aDotDrawable);
      }
    catch (Exception theException)
      {
      }
    addView(mToggleDisc);
    } // initToggleDisc
  
  /**
   * Initializes the toggle texts in the center of the watch. 
   */
  private void initToggleTexts ()
    {
    mHourToggle = new TextView(mContext);
    mHourToggle.setGravity(Gravity.CENTER);
    mHourToggle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, NUMBERSTEXTSIZE);
    mHourToggle.setTextColor(getResources().getColor(R.color.analogwatch_number_textcolor));
    mHourToggle.setText(getResources().getString(R.string.analogwatch_toggle_hour));
    addView(mHourToggle);
    
    mMinuteToggle = new TextView(mContext);
    mMinuteToggle.setGravity(Gravity.CENTER);
    mMinuteToggle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, NUMBERSTEXTSIZE);
    mMinuteToggle.setTextColor(getResources().getColor(R.color.analogwatch_number_textcolor));
    mMinuteToggle.setText(getResources().getString(R.string.analogwatch_toggle_minute));
    addView(mMinuteToggle);

    // Bold marks the toggle of the current mode.
    if (mWatchMode==EAnalogWatchMode.wmHours)
      mHourToggle.setTypeface(mHourToggle.getTypeface(), Typeface.BOLD);
    else if (mWatchMode==EAnalogWatchMode.wmMinutes)
      mMinuteToggle.setTypeface(mHourToggle.getTypeface(), Typeface.BOLD);
    } // initToggleTexts
  
  /**
   * Initializes the watch and handles watch touches. 
   */
  private void initTouchListener ()
    {
    setOnTouchListener(new OnTouchListener()
      {
      // Runs for every event of a gesture (down, each move, up). The hand follows the finger and
      // watchers are notified on each move, not only on release.
      public boolean onTouch (View theV, MotionEvent theEvent)
        {
        double aTouchAngleInDegrees = calculateAngleByTouch(theEvent);
        TextView aNumber = null;
        TextView aSecondNumber = null;
        if (mWatchMode==EAnalogWatchMode.wmHours)
          {
          aNumber = selectTouchedNumber(mNumbersAM, aTouchAngleInDegrees);
          aSecondNumber = selectTouchedNumber(mNumbersPM, aTouchAngleInDegrees);
          } // if wmHours
        else if (mWatchMode==EAnalogWatchMode.wmMinutes)
          {
          aNumber = selectTouchedNumber(mNumbersMinute, aTouchAngleInDegrees);
          } // else if wmMinutes
        
        // In hour mode both rings must match the angle; the AM and PM numbers share an index and
        // differ only in radius.
        if ((mWatchMode==EAnalogWatchMode.wmHours) && aNumber!=null && aSecondNumber!=null)
          {
          // The inner AM ring and the outer PM ring lie on the same ray, so distance to the finger
          // picks the ring.
          aNumber = selectNumberByTouchDistance(theEvent, aNumber, aSecondNumber);
          int aHour = Integer.valueOf(aNumber.getText().toString());
          setHour(aHour);
          setWatchHand(aNumber);
          } // if aNumber!=null
        else if ((mWatchMode==EAnalogWatchMode.wmMinutes) && aNumber!=null)
          {
          int aMinute = Integer.valueOf(aNumber.getText().toString());
          setMinute(aMinute);
          setWatchHand(aNumber);
          } // if wmMinutes
        // On ACTION_UP in hour mode, switchWatchMode rebuilds every child view, so aNumber and the
        // lists read above are detached afterwards.
        invalidate();
        
        // switch to the minutes once the touch in hour mode ends
        if (theEvent.getAction()==MotionEvent.ACTION_UP && mWatchMode==EAnalogWatchMode.wmHours)
          switchWatchMode();

        // Consumes every event so the move and up events keep arriving here.
        return true;
        } // onTouch
      });

    // Tapping the center disc toggles the mode at any time; the listener is set anew on each init
    // because the disc is recreated.
    mInnerToggleDisc.setOnClickListener(new OnClickListener()
      {
      public void onClick (View theV)
        {
        switchWatchMode();
        }
      });
    } // initTouchListener
  
  /**
   * Initializes the watch hand. 
   */
  private void initWatchHand ()
    {
    mWatchHand = new ImageView(mContext);
    addView(mWatchHand);
    } // initWatchHand
  
  /**
   * Initializes the watch hand discs. 
   */
  private void initWatchHandDiscs ()
    {
    OvalShape aDotShape = new OvalShape();
    ShapeDrawable aDotDrawable = new ShapeDrawable(aDotShape);
    aDotDrawable.getPaint().setColor(getResources().getColor(R.color.analogwatch_watchhand_disc));
    mWatchHandDisc = new View(mContext);
    try
      {
      if (android.os.Build.VERSION.SDK_INT >=16)
        mWatchHandDisc.getClass().getMethod("setBackground", Drawable.class).invoke(mWatchHandDisc, aDotDrawable);
      else
        mWatchHandDisc.getClass().getMethod("setBackgroundDrawable", Drawable.class).invoke(mWatchHandDisc, aDotDrawable);
      }
    catch (Exception theException)
      {
      }
    addView(mWatchHandDisc);
    
    aDotShape = new OvalShape();
    aDotDrawable = new ShapeDrawable(aDotShape);
    aDotDrawable.getPaint().setColor(getResources().getColor(R.color.analogwatch_watchhand));
    
    mWatchHandInnerDisc = new View(mContext);
    try
      {
      if (android.os.Build.VERSION.SDK_INT >=16)
        mWatchHandInnerDisc.getClass().getMethod("setBackground", Drawable.class).invoke(mWatchHandInnerDisc, aDotDrawable);
      else
        mWatchHandInnerDisc.getClass().getMethod("setBackgroundDrawable", Drawable.class).invoke(mWatchHandInnerDisc, aDotDrawable);
      }
    catch (Exception theException)
      {
      }
    addView(mWatchHandInnerDisc);
    } // initWatchHandDiscs
  
  /**
   * Measures all the number views. The max text view dimension is the maximum value of height and
   * width of all the number views.
   * 
   * @param theNumbers The number text views.
   * @param theMaxTextViewDimension The max text dimension.
   */
  private void measureMaxTextViewDimension (ArrayList<TextView> theNumbers, int theMaxTextViewDimension)
    {
    for (TextView aNumber : theNumbers)
      {
      // Every number gets the same exact square. Their centers then sit on the circle regardless
      // of digit count, and the touch-distance check compares like boxes.
      aNumber.measure(MeasureSpec.makeMeasureSpec(theMaxTextViewDimension, MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(theMaxTextViewDimension, MeasureSpec.EXACTLY));
      } // for aNumber
    } // measureMaxTextViewDimension
  
  /**
   * Measures the toggle text views. 
   * @param theTextSize The text size of the texts.
   */
  private void measureToggleTexts (float theTextSize)
    {
    mHourToggle.setTextSize(TypedValue.COMPLEX_UNIT_PX, theTextSize);
    mMinuteToggle.setTextSize(TypedValue.COMPLEX_UNIT_PX, theTextSize);
    mHourToggle.measure(0, 0);
    mMinuteToggle.measure(0, 0);
    
    int aMaxWidth = Math.max(mHourToggle.getMeasuredWidth(), mMinuteToggle.getMeasuredWidth());
    int aMaxHeight = Math.max(mHourToggle.getMeasuredHeight(), mMinuteToggle.getMeasuredHeight());
    
    // Both toggles get the same box so the stacked HOUR and MINUTE texts stay centered over each
    // other.
    mHourToggle.measure(MeasureSpec.makeMeasureSpec(aMaxWidth, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(aMaxHeight, MeasureSpec.EXACTLY));
    mMinuteToggle.measure(MeasureSpec.makeMeasureSpec(aMaxWidth, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(aMaxHeight, MeasureSpec.EXACTLY));
    } // measureToggleTexts
  
  /**
   * Notifies all the watchers about changed watch time. 
   */
  private void notifyTimeChanged ()
    {
    // Each watcher receives the live calendar. Adding or removing watchers from inside
    // onTimeChanged makes this loop throw ConcurrentModificationException.
    for (AnalogWatchWatcher aWatcher : mTimeWatchers)
      {
      aWatcher.onTimeChanged(mTime);
      } // for aWatcher
    } // notifyTimeChanged
  
  /**
   * Positions and layouts the disc of the watch.
   * 
   * @param theParameters The AnalogWatchParameters for the watch.
   * @param theL The left border.
   * @param theT The top border.
   * @param theR The right border.
   * @param theB The bottom border.
   */
  private void positionAndLayoutDisc (AnalogWatchParameters theParameters, int theL, int theT, int theR, int theB)
    {
    // Square disc whose side is the shorter dimension minus twice the margin, centered in the
    // view.
    if (theParameters.mHeight>theParameters.mWidth)
      {
      mDisc.layout((int)(theParameters.mCenterX-((theParameters.mWidth/2)-theParameters.mMarginLandscape)),
          (int)(theParameters.mCenterY-((theParameters.mWidth/2)-theParameters.mMarginPortrait)), 
          (int)(theParameters.mCenterX+((theParameters.mWidth/2)-theParameters.mMarginLandscape)),
          (int)(theParameters.mCenterY+((theParameters.mWidth/2)-theParameters.mMarginPortrait)));
      }
    else
      {
      mDisc.layout((int)(theParameters.mCenterX-((theParameters.mHeight/2)-theParameters.mMarginLandscape)),
          (int)(theParameters.mCenterY-((theParameters.mHeight/2)-theParameters.mMarginPortrait)), 
          (int)(theParameters.mCenterX+((theParameters.mHeight/2)-theParameters.mMarginLandscape)),
          (int)(theParameters.mCenterY+((theParameters.mHeight/2)-theParameters.mMarginPortrait)));
      }
    } // positionAndLayoutDisc
  
  /**
   * Positionates and layouts the inner toggle disc in the center of the watch. 
   * 
   * @param theParameters The AnalogWatchParameters for the watch.
   */
  private void positionAndLayoutInnerToggleDisc (AnalogWatchParameters theParameters)
    {
    final float A_TOGGLEDISCRADIUS = 0.095f;
    // 9.5% of the shorter side, slightly under the 10% toggle disc, so the outer disc shows as a
    // ring: 400 px gives radii of 38 and 40.
    int aInnerDiscRadius = (int)(Math.min(getMeasuredWidth(), getMeasuredHeight())*A_TOGGLEDISCRADIUS);
    mInnerToggleDisc.layout(theParameters.mCenterX-aInnerDiscRadius, theParameters.mCenterY-aInnerDiscRadius,
        theParameters.mCenterX+aInnerDiscRadius, theParameters.mCenterY+aInnerDiscRadius);
    
    // Layout runs the toggle disc, the inner disc and then the texts, each brought to front, so
    // the texts end up on top.
    mInnerToggleDisc.bringToFront();
    } // positionAndLayoutInnerToggleDisc
  
  /**
   * Positions and layouts all dotted numbers of the watch. 
   * 
   * @param theParameters The AnalogWatchParameters for the watch.
   * @param theNumbers The numbers to be positioned and layouted.
   * @param theNumberType Which numbers must be layouted?
   */
  private void positionAndLayoutNumbers (AnalogWatchParameters theParameters, ArrayList<TextView> theNumbers,
      EAnalogWatchNumberType theNumberType)
    {
    // Step between numbers: 30 degrees for 12 numbers, 6 for 60.
    double aNumberDegrees = (360.0/theNumbers.size());
    
    // -90 degrees points to the top in screen coordinates, so index 0 is at twelve o'clock and the
    // indices run clockwise.
    double aStartPointOffset = -90.0;
    double aRadius = 0.0;
    switch (theNumberType)
      {
      case ntAM:
        aRadius = theParameters.mInnerNumbersRadius;
        break;

      case ntPM:
        aRadius = theParameters.mOuterNumbersRadius;
        break;

      case ntMinutes:
        aRadius = theParameters.mOuterNumbersRadius;
        break;

      default:
        aRadius = theParameters.mOuterNumbersRadius;
        break;
      } // switch theNumberType
    for (TextView aNumber : theNumbers)
      {
      double aCurrentAngle = Math.PI*(aStartPointOffset)/180.0;
      double aOffsetX = aRadius*Math.cos(aCurrentAngle);
      double aOffsetY = aRadius*Math.sin(aCurrentAngle);
      
      // Example: index 3 of 12 lies at 0 degrees, so its center is the radius to the right of the
      // center.
      int aLeft = theParameters.mCenterX+(int)aOffsetX;
      int aTop = theParameters.mCenterY+(int)aOffsetY;

      int aWidth = aNumber.getMeasuredWidth();
      int aHeight = aNumber.getMeasuredHeight();
      
      // Shifts from the circle point to the top left corner so the view is centered on the circle.
      aLeft = aLeft-aWidth/2;
      aTop = aTop-aHeight/2;
      aNumber.layout(aLeft, aTop, aLeft+aWidth, aTop+aHeight);
      aStartPointOffset = aStartPointOffset + aNumberDegrees;
      } // for aNumber
    } // positionAndLayoutNumbers
  
  /**
   * Positionates and layouts the toggle disc in the center of the watch. 
   * 
   * @param theParameters The AnalogWatchParameters for the watch.
   */
  private void positionAndLayoutToggleDisc (AnalogWatchParameters theParameters)
    {
    final float A_TOGGLEDISCRADIUS = 0.1f;
    int aDiscRadius = (int)(Math.min(getMeasuredWidth(), getMeasuredHeight())*A_TOGGLEDISCRADIUS);
    mToggleDisc.layout(theParameters.mCenterX-aDiscRadius, theParameters.mCenterY-aDiscRadius,
        theParameters.mCenterX+aDiscRadius, theParameters.mCenterY+aDiscRadius);
    
    mToggleDisc.bringToFront();
    } // positionAndLayoutToggleDisc
  
  /**
   * Positionates and layouts the toggle texts in the center of the watch. 
   * 
   * @param theParameters The AnalogWatchParameters for the watch.
   */
  private void positionAndLayoutToggleTexts (AnalogWatchParameters theParameters)
    {
    // HOUR sits just above the center line and MINUTE just below it.
    mHourToggle.layout(theParameters.mCenterX-mHourToggle.getMeasuredWidth()/2, theParameters.mCenterY-mHourToggle.getMeasuredHeight(),
        theParameters.mCenterX+mHourToggle.getMeasuredWidth()/2, theParameters.mCenterY);
    mHourToggle.bringToFront();
    
    mMinuteToggle.layout(theParameters.mCenterX-mMinuteToggle.getMeasuredWidth()/2, theParameters.mCenterY,
        theParameters.mCenterX+mMinuteToggle.getMeasuredWidth()/2, theParameters.mCenterY+mMinuteToggle.getMeasuredHeight());
    mMinuteToggle.bringToFront();
    
    } // positionAndLayoutToggleTexts
  
  /**
   * Positions and layouts the watch hand. 
   * 
   * @param theL The left border.
   * @param theT The top border.
   * @param theR The right border.
   * @param theB The bottom border.
   */
  private void positionAndLayoutWatchHand (int theL, int theT, int theR, int theB)
    {
    int aWatchHandWidth = getWidth();
    int aWatchHandHeight = getHeight();
    
    // Starts only at the center; setWatchHand resets this Path and adds the line to the selected
    // number.
    mPath = new Path();
    mPath.moveTo(aWatchHandWidth/2, aWatchHandHeight/2);
    
    ShapeDrawable aWatchHandDrawable = new ShapeDrawable(new PathShape(mPath, aWatchHandWidth, aWatchHandHeight));
    
    Paint aWatchPaint = aWatchHandDrawable.getPaint();
    aWatchPaint.setColor(getResources().getColor(R.color.analogwatch_watchhand));
    aWatchPaint.setStyle(Paint.Style.STROKE);
    // A stroke width of 0 draws a one-pixel hairline.
    aWatchPaint.setStrokeWidth(0);
    try
      {
      if (android.os.Build.VERSION.SDK_INT >=16)
        mWatchHand.getClass().getMethod("setBackground", Drawable.class).invoke(mWatchHand, aWatchHandDrawable);
      else
        mWatchHand.getClass().getMethod("setBackgroundDrawable", Drawable.class).invoke(mWatchHand, aWatchHandDrawable);
      }
    catch (Exception theException)
      {
      }

    // The hand view covers the whole watch, so path coordinates map onto the view at the same
    // scale.
    mWatchHand.layout(theL, theT, theR, theB);
    } // positionAndLayoutWatchHand
  
  /**
   * Selects the number which centre is most close to the motion event position.
   * 
   * @param theEvent The motion event.
   * @param theFirstNumber The first number.
   * @param theSecondNumber The second number.
   * @return The number most closest to the motion event position.
   */
  private TextView selectNumberByTouchDistance (MotionEvent theEvent, TextView theFirstNumber, TextView theSecondNumber)
    {
    TextView aResultNumber = null;
    
    if (theEvent!=null && theFirstNumber!=null && theSecondNumber!=null)
      {
      float aX = theEvent.getX();
      float aY = theEvent.getY();
      
      // Centers come from the laid-out bounds; the touch coordinates are truncated to int.
      int aX1 = (theFirstNumber.getRight()+theFirstNumber.getLeft())/2;
      int aY1 = (theFirstNumber.getBottom()+theFirstNumber.getTop())/2;
      
      int aX2 = (theSecondNumber.getRight()+theSecondNumber.getLeft())/2;
      int aY2 = (theSecondNumber.getBottom()+theSecondNumber.getTop())/2;
      
      int aDiffX1 = Math.abs(aX1-(int)aX);
      int aDiffY1 = Math.abs(aY1-(int)aY);
      int aDiffX2 = Math.abs(aX2-(int)aX);
      int aDiffY2 = Math.abs(aY2-(int)aY);
      
      double aPythagoras1 = Math.sqrt(Math.pow(aDiffX1,2)+Math.pow(aDiffY1,2));
      double aPythagoras2 = Math.sqrt(Math.pow(aDiffX2,2)+Math.pow(aDiffY2,2));
      
      aResultNumber = theFirstNumber;
      // On equal distance the second number (PM in hour mode) wins.
      if (aPythagoras1>=aPythagoras2)
        {
        aResultNumber = theSecondNumber;
        }
      }
    
    return aResultNumber;
    } // selectNumberByTouchDistance
  
  /**
   * Selects the number touched by the touch angle.
   * 
   * @param theNumbers The numbers to search for the touched one.
   * @param theTouchAngleInDegrees The touch angle in degrees.
   * @return The selected number. May be null.
   */
  private TextView selectTouchedNumber (ArrayList<TextView> theNumbers, double theTouchAngleInDegrees)
    {
    TextView aResultNumber = null;
    // The list index must equal the number's angular slot, which holds because
    // positionAndLayoutNumbers places the list in order clockwise from the top. The first match
    // wins.
    for (int i=0; i<theNumbers.size(); i++)
      {
      TextView aNumber = theNumbers.get(i);
      TextView aNumberTouched = handleNumberTouch(theTouchAngleInDegrees, aNumber, i);
      if (aNumberTouched!=null)
        {
        aResultNumber = aNumberTouched;
        break;
        }
      } // for i

    return aResultNumber;
    } // selectTouchedNumber
  
  /**
   * Sets the new hour for the watch. Notifies the watchers.
   * 
   * @param theHour The hour to be changed.
   */
  private void setHour (int theHour)
    {
    // The value comes from the number text, 0 to 23 in hour mode.
    mTime.set(Calendar.HOUR_OF_DAY, theHour);
    notifyTimeChanged();
    } // setHour
    
  /**
   * Sets a new minute for the watch. Notifies the watchers.
   * 
   * @param theMinute The minute to be changed.
   */
  private void setMinute (int theMinute)
    {
    mTime.set(Calendar.MINUTE, theMinute);
    notifyTimeChanged();
    } // setMinute
  
  /**
   * Sets the watch hand to the position of the given selected watch number.
   * 
   * @param theSelectedNumber The selected number. May be null.
   */
  private void setWatchHand (TextView theSelectedNumber)
    {
    // A null number leaves the hand where it was.
    if (theSelectedNumber!=null)
      {
      int aWatchHandWidth = getWidth();
      int aWatchHandHeight = getHeight();
      
      mPath.reset();
      mPath.moveTo(aWatchHandWidth/2, aWatchHandHeight/2);
      
      // Center of the number's laid-out box; before layout the bounds are all zero.
      int aX = (theSelectedNumber.getLeft()+theSelectedNumber.getRight())/2;
      int aY = (theSelectedNumber.getTop()+theSelectedNumber.getBottom())/2;
      
      mPath.lineTo(aX, aY);
      mWatchHand.invalidate();
      
      final float A_WATCHHANDRADIUS = 0.055f;
      // The disc radius is 5.5% of the shorter side: 400 px gives 22, and the inner disc 20% of
      // that, 4 after truncation.
      int aWatchHandDiscRadius = (int)(Math.min(getMeasuredWidth(), getMeasuredHeight())*A_WATCHHANDRADIUS);
      mWatchHandDisc.layout(aX-aWatchHandDiscRadius, aY-aWatchHandDiscRadius, aX+aWatchHandDiscRadius, aY+aWatchHandDiscRadius);
      // Brought to front after the numbers were laid out, so the disc draws above them.
      mWatchHandDisc.bringToFront();
      mWatchHandDisc.invalidate();
      
      final double A_WATCHHANDDISCRADIUSMULTIPLIER = 0.2;
      int aWatchHandInnerDiscRadius = (int)(aWatchHandDiscRadius*A_WATCHHANDDISCRADIUSMULTIPLIER);
      mWatchHandInnerDisc.layout(aX-aWatchHandInnerDiscRadius, aY-aWatchHandInnerDiscRadius, aX+aWatchHandInnerDiscRadius, aY+aWatchHandInnerDiscRadius);
      mWatchHandInnerDisc.bringToFront();
      mWatchHandInnerDisc.invalidate();
      } // if
    } // setWatchHand
  
  /**
   * Invert the watch mode.
   */
  private void switchMode ()
    {
    switch (mWatchMode)
      {
      case wmHours:
        mWatchMode = EAnalogWatchMode.wmMinutes;
        break;

      case wmMinutes:
        mWatchMode = EAnalogWatchMode.wmHours;
        break;

      default:
        mWatchMode = EAnalogWatchMode.wmHours;
        break;
    } // switch mWatchMode
    } // switchMode

  /**
   * Invert the watch mode. If hour mode the minute mode is set and vice versa. 
   */
  private void switchWatchMode ()
    {
    // The mode must change before init, because init builds only the number views of the new mode.
    // clean drops all old children, while the unused list field keeps its detached views.
    switchMode();
    
    clean();
    init();
    } // switchWatchMode
  
  /**
   * Gets the watch hand number from the time for the given watch mode.
   * 
   * @param theWatchMode The analog watch mode.
   * @return The watch hand number.
   */
  private TextView timeToAnalogWatchNumber (EAnalogWatchMode theWatchMode)
    {
    TextView aResult = null;
    
    switch (theWatchMode)
      {
      case wmHours:
        // Hours 0 to 11 index the AM list, and 12 to 23 index the PM list at hour - 12. The list
        // of the current mode must have been built by init.
        int aHour = mTime.get(Calendar.HOUR_OF_DAY);
        if (aHour<=11)
          aResult = mNumbersAM.get(aHour);
        else
          aResult = mNumbersPM.get(aHour-12);
        break;

      case wmMinutes:
        int aMinute = mTime.get(Calendar.MINUTE);
        // The minute list always holds 60 views, so MINUTE is always a valid index, even for
        // minutes whose number is hidden.
        aResult = mNumbersMinute.get(aMinute);
        break;
      
      default:
        break;
      } // switch theWatchMode
    
    return aResult;
    } // timeToAnalogWatchNumber
  } // AnalogWatch
