/*
 * Lets the user view and edit one TimeRecord of a booking: the begin date is picked on three
 * wheels, and begin, end and duration are set on an analog watch shown inline or, on small
 * devices, in a dialog. The record comes from saved state or an intent extra and is handed back by
 * prepareIntent. Clicking a row calls selectLayout, which stores that row's id in
 * mCurrentSelected. handleAndCalculateTimes routes each watch time by that id, keeps begin, end
 * and duration consistent, and redraws the rows through refreshItems. When the time mode lacks
 * "duration", the rows are disabled and a Handler loop redraws them every second until the screen
 * is left.
 */
package com.calmevex.MobileRapport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevex.MobileRapport.model.Booking;
import com.calmevex.MobileRapport.model.Configuration;
import com.calmevex.MobileRapport.model.TimeRecord;
import com.calmevex.MobileRapport.preferences.MobileRapportPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import sd.sdutils.Constants;
import sd.sdutils.EScalingFactor;
import sd.sdutils.HalfRoundLinearLayout;
import sd.sdutils.HardwareHelper;
import sd.sdutils.analogwatch.AnalogWatch;
import sd.sdutils.analogwatch.AnalogWatchTextView;
import sd.sdutils.analogwatch.AnalogWatchWatcher;
import sd.sdutils.analogwatch.EAnalogWatchMode;

public class TimeRecordView extends ListItemView implements AnalogWatchWatcher {
	/**
	 * Intent extra key under which prepareIntent returns the edited record; initializeContent
	 * reads the incoming record under the same literal text.
	 */
	private static final String INTENT_KEY_TIMERECORD = new String(
			"INTENT_KEY_TIMERECORD");

	private Bundle mSavedInstanceState = null;

	private LinearLayout mTimeRecordDate = null;
	private LinearLayout mTimeRecordTime = null;

	private LinearLayout mBeginLayout = null;
	private LinearLayout mEndLayout = null;
	private HalfRoundLinearLayout mDurationLayout = null;
	private HalfRoundLinearLayout mDateLayout = null;

	/**
	 * Rows that selectLayout highlights or clears, in the order date, duration, end, begin; filled
	 * by initializeListener.
	 */
	private List<LinearLayout> mTimeLayouts = null;

	private AnalogWatch mAnalogWatch = null;

	private TimeRecord mTimeRecord = null;
	private Configuration mConfiguration = null;
	private Booking mCurrentBooking = null;

	/**
	 * Read from the "fromAssistant" extra; it chooses the header's right selector, the header
	 * button actions and whether the come/go row may show.
	 */
	private boolean mfromAssistant = false;
	private boolean mIsFree = false;

	/**
	 * Runs mRunnableDuration, a self-reposting refresh loop, only when the time mode lacks
	 * "duration"; every exit path removes its callbacks so the loop stops with the screen.
	 */
	private Handler mHandler = null;
	private Runnable mRunnableDuration = null;

	/**
	 * Year at index 0 of the year wheel; initializeWheelViews overwrites it with the record's year
	 * minus one, and the year listener adds it back to turn a wheel index into a year.
	 */
	private int mDefaultYear = 2000;
	/**
	 * Resource id of the selected row, or 0 before any selection; handleAndCalculateTimes and
	 * setAnalogWatch switch on it to decide which value a watch time belongs to.
	 */
	private int mCurrentSelected = 0;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops the once-a-second refresh loop so it does not keep touching views after leaving.
		if (mHandler != null)
			mHandler.removeCallbacks(mRunnableDuration);
	}

	@Override
	public void onConfigurationChanged(
			android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout depends on orientation (see getContentView), so the views are rebuilt here.
		// initializeActivity(null) keeps the current mTimeRecord because initializeContent only
		// builds one when the field is null.
		setContentView(getContentView());

		initializeActivity(null);
		// Points the newly inflated watch at the value of the row that was selected before the
		// rebuild.
		setAnalogWatch();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentView());
		initializeActivity(savedInstanceState);

		setAnalogWatch();
	}

	/**
	 * Callback from the analog watch this activity registered with in initializeAnalogWatch; the
	 * selected row decides how the time is applied.
	 */
	public void onTimeChanged(GregorianCalendar theTime) {
		handleAndCalculateTimes(theTime);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so the watch holds no reference back to this finished
		// activity.
		if (mAnalogWatch != null)
			mAnalogWatch.removeWatcher(this);
		if (mHandler != null)
			mHandler.removeCallbacks(mRunnableDuration);

		super.onDestroy();
	}

	@Override
	protected void prepareIntent(Intent theIntent) {
		// Without duration mode the end is left open: the end date is cleared before the record is
		// returned, and the refresh loop is no longer needed.
		if (!mConfiguration.getTimeMode().contains("duration")) {
			mTimeRecord.setEndDate(null);
			if (mHandler != null)
				mHandler.removeCallbacks(mRunnableDuration);
		}

		theIntent.putExtra(INTENT_KEY_TIMERECORD, mTimeRecord);
	}

	/**
	 * Returns a message naming every assignment the current booking carries, or null when it has
	 * none. onSaveTimeRecord shows the message in a confirmation before saving a come/go booking.
	 */
	private String createErrorMessage() {
		String def = getString(R.string.time_record_come_go_error_message);
		ArrayList<String> error = new ArrayList<String>();

		if (mCurrentBooking.getProject() != null)
			error.add(getString(R.string.mainview_no_project_assignment));
		if (mCurrentBooking.getPhase() != null)
			error.add(getString(R.string.mainview_no_phase_assignment));
		if (mCurrentBooking.getDocument() != null)
			error.add(getString(R.string.mainview_no_document_assignment));
		if (mCurrentBooking.getPosition() != null)
			error.add(getString(R.string.mainview_no_position_assignment));
		if (mCurrentBooking.getWage() != null)
			error.add(getString(R.string.mainview_no_wage_assignment));

		if (mCurrentBooking.getRegie() != null
				&& mCurrentBooking.getRegie().getComment() != null
				&& mCurrentBooking.getRegie().getComment().length() > 0)
			error.add(getString(R.string.additional_service_comment));
		if (mCurrentBooking.getMaterialList() != null
				&& mCurrentBooking.getMaterialList().size() > 0)
			error.add(getString(R.string.material_number));
		if (mCurrentBooking.getPictures().size() > 0)
			error.add(getString(R.string.mainview_no_picture_assignment));

		if (error.size() > 0) {
			StringBuilder b = new StringBuilder();
			// Joins the parts as "a, b and c": index 0 is added bare, middle parts get the comma
			// resource and a space, and the last part (when not also the first) gets " and ". With
			// a single part, only that part is added.
			for (int i = 0; i < error.size(); i++) {
				String s = error.get(i);
				if (i < error.size() - 1 && i != 0)
					b.append(getString(R.string.comma) + Constants.STRING_SPACE
							+ s);
				else if (i == error.size() - 1 && i != 0)
					b.append(Constants.STRING_SPACE + getString(R.string.and)
							+ Constants.STRING_SPACE + s);
				else
					b.append(s);

			}
			// The joined list fills the placeholder in the come/go error format string.
			return String.format(def, b.toString());
		}

		return null;
	}

	/**
	 * Small devices always get the compact layout. Larger ones get the landscape layout or, in
	 * portrait, the layout with the attached wheel.
	 */
	private int getContentView() {
		if (!HardwareHelper.isDeviceNotSmallSized(getResources()))
			return R.layout.timerecord_small_sized;

		return getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE ? R.layout.timerecord
				: R.layout.timerecord_attached_wheel;
	}

	/**
	 * Applies a time from the watch to the selected row. Nothing happens when the date row is
	 * selected or nothing is selected.
	 */
	private void handleAndCalculateTimes(GregorianCalendar theTime) {
		switch (mCurrentSelected) {
		case R.id.linearlayout_inner_begin: {
			mTimeRecord.getBeginGregorian().set(Calendar.HOUR_OF_DAY,
					theTime.get(Calendar.HOUR_OF_DAY));
			mTimeRecord.getBeginGregorian().set(Calendar.MINUTE,
					theTime.get(Calendar.MINUTE));

			// The end date must be re-anchored before the duration is derived. Otherwise the
			// duration would come from a stale end day. Example: begin 08:00, end 17:00 on the
			// same day, begin set to 18:00. The end moves to 17:00 the next day, and the duration
			// becomes 23 h = 1380 min instead of a negative value.
			setEndDateFromBeginAndEndTime();

			setDurationFromBeginAndEnd();

			refreshItems();
		}
			break;
		case R.id.linearlayout_inner_end: {
			mTimeRecord.getEndGregorian().set(Calendar.HOUR_OF_DAY,
					theTime.get(Calendar.HOUR_OF_DAY));
			mTimeRecord.getEndGregorian().set(Calendar.MINUTE,
					theTime.get(Calendar.MINUTE));

			setEndDateFromBeginAndEndTime();

			setDurationFromBeginAndEnd();

			refreshItems();
		}
			break;
		case R.id.linearlayout_inner_duration: {
			// The watch's hour and minute are read as a length, so 2:30 gives 150 minutes. Because
			// HOUR_OF_DAY runs 0–23, the largest duration this can set is 23 h 59 min.
			mTimeRecord.setDuration(theTime.get(Calendar.HOUR_OF_DAY) * 60
					+ theTime.get(Calendar.MINUTE));
			// The end is rebuilt as begin plus the duration, then re-anchored to begin's day or
			// the next. Example: begin 22:00 with 150 min gives end 00:30, and since 22:00 is
			// after 00:30 the end lands on the following day.
			setEndTimeFromBeginAndDuration();
			setEndDateFromBeginAndEndTime();
			refreshItems();

		}
			break;

		}

	}

	private void initializeActivity(Bundle theSavedInstanceState) {
		// A saved state brings back the record being edited, so initializeContent will not rebuild
		// it from the intent.
		if (theSavedInstanceState != null) {
			mSavedInstanceState = theSavedInstanceState;
			mTimeRecord = (TimeRecord) mSavedInstanceState
					.getSerializable("TimeRecord");
		}

		MobileRapport app = (MobileRapport) getApplication();
		mConfiguration = app.getConfiguration();
		mfromAssistant = getIntent().getBooleanExtra("fromAssistant", false);

		mIsFree = getIntent().getBooleanExtra("isFree", false);

		initializeContent();
		initializeAnalogWatch();
		initializeListener();
		initializeWheelViews();

		if (!mfromAssistant)
			addHeader(R.drawable.layer_header_background_light_gray,
					mScalingSelectorAssistant.getBackSelector(), 0,
					R.string.header_title_timerecord, R.color.white, 0, 0,
					mScalingSelectorAssistant.getCancelSelector());
		else
			addHeader(R.drawable.layer_header_background_light_gray,
					mScalingSelectorAssistant.getBackSelector(), 0,
					R.string.header_title_timerecord, R.color.white, 0, 0,
					mScalingSelectorAssistant.getNextSelector());

		// The loop is only started without duration mode. Any earlier callback is removed first,
		// so a configuration change, which runs this method again, does not leave two loops
		// posting.
		if (!mConfiguration.getTimeMode().contains("duration")) {
			if (mHandler != null)
				mHandler.removeCallbacks(mRunnableDuration);
			mHandler = new Handler();
			mRunnableDuration = new Runnable() {

				public void run() {
					refreshItems();
					mHandler.postDelayed(this, 1000);
				}
			};
			// A delay of 0 draws the rows at once; each run then reposts itself 1000 ms later.
			mHandler.postDelayed(mRunnableDuration, 0);
		}
	}

	private void initializeAnalogWatch() {
		mAnalogWatch = (AnalogWatch) findViewById(R.id.analogwatch);
		// Registering makes the watch report times through onTimeChanged.
		if (mAnalogWatch != null)
			mAnalogWatch.addWatcher(this);

		// On small devices the inline time container is hidden; the row click listeners open the
		// watch in a dialog instead.
		if (!HardwareHelper.isDeviceNotSmallSized(getResources())) {
			ViewGroup analogWatchParent = (ViewGroup) findViewById(R.id.timerecord_time);
			if (analogWatchParent != null)
				analogWatchParent.setVisibility(View.GONE);
		}

	}

	private void initializeContent() {
		initializeOverViewSections();
		initializeOverViewTextSizes();

		// The "Date" extra is parsed with the dateformat_dede pattern. If the extra is missing,
		// parse throws NullPointerException and the current moment is used instead.
		String dateString = getIntent().getStringExtra("Date");

		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				getString(R.string.dateformat_dede));
		Date currentDate = null;

		try {
			currentDate = dateFormatter.parse(dateString);
		} catch (ParseException e) {
			ModalDialog.showErrorDialog(e, this);
		} catch (NullPointerException e) {
			currentDate = new Date();
		}

		TimeRecord timeRecord = (TimeRecord) getIntent().getSerializableExtra(
				"INTENT_KEY_TIMERECORD");
		mCurrentBooking = (Booking) getIntent().getSerializableExtra(
				"INTENT_KEY_BOOKING");

		Calendar cal = Calendar.getInstance();
		Calendar calNow = Calendar.getInstance();

		cal.setTime(currentDate);
		calNow.setTime(new Date());

		// When the date equals today's, the current moment replaces the parsed date, so
		// the time of day is the present one.
		if (cal.get(Calendar.YEAR) == calNow.get(Calendar.YEAR)
				&& cal.get(Calendar.DAY_OF_YEAR) == calNow.get(Calendar.DAY_OF_YEAR))
			currentDate = new Date();

		// The working record is only built when saved state did not restore one; it is created
		// from the incoming record, which may be null.
		if (mTimeRecord == null) {
			mTimeRecord = new TimeRecord(timeRecord);

			// Without an incoming record, begin and end both start at the chosen date.
			if (timeRecord == null) {
				mTimeRecord.setBeginDate(currentDate);
				mTimeRecord.setEndDate(currentDate);
			} else {

				if (timeRecord.getBeginDate() == null)
					mTimeRecord.setBeginDate(currentDate);
				// A missing end is only filled in duration mode, so in other modes an incoming
				// open end stays null.
				if (timeRecord.getEndDate() == null
						&& mConfiguration.getTimeMode().contains("duration"))
					mTimeRecord.setEndDate(currentDate);
			}
		}
	}

	private void initializeListener() {

		FrameLayout firstLeftFrameLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_1);
		ImageView firstLeftIcon = (ImageView) findViewById(R.id.adapter_header_icon_left_1);

		FrameLayout secondRightFrameLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_right_2);
		ImageView secondRightIcon = (ImageView) findViewById(R.id.adapter_header_icon_right_2);

		// Outside the assistant, the left header button saves through onSaveTimeRecord. Inside it,
		// both header buttons go to setButtonListener with the arguments 0 and -1.
		if (!mfromAssistant) {
			View.OnClickListener saveOnClickListener = new View.OnClickListener() {
				public void onClick(View theView) {
					onSaveTimeRecord();
				}
			};

			if (firstLeftFrameLayout != null)
				firstLeftFrameLayout.setOnClickListener(saveOnClickListener);
			if (firstLeftIcon != null)
				firstLeftIcon.setOnClickListener(saveOnClickListener);

			if (secondRightFrameLayout != null)
				secondRightFrameLayout.setOnClickListener(setButtonListener(0));
			if (secondRightIcon != null)
				secondRightIcon.setOnClickListener(setButtonListener(0));

		} else {
			if (firstLeftFrameLayout != null)
				firstLeftFrameLayout.setOnClickListener(setButtonListener(0));
			if (firstLeftIcon != null)
				firstLeftIcon.setOnClickListener(setButtonListener(0));

			if (secondRightFrameLayout != null)
				secondRightFrameLayout.setOnClickListener(setButtonListener(-1));
			if (secondRightIcon != null)
				secondRightIcon.setOnClickListener(setButtonListener(-1));

		}

		mTimeLayouts = new ArrayList<LinearLayout>();

		mDateLayout = (HalfRoundLinearLayout) findViewById(R.id.linearlayout_inner_date);
		mDurationLayout = (HalfRoundLinearLayout) findViewById(R.id.linearlayout_inner_duration);
		mEndLayout = (LinearLayout) findViewById(R.id.linearlayout_inner_end);
		mBeginLayout = (LinearLayout) findViewById(R.id.linearlayout_inner_begin);

		// Gives the date row, first in the section, its rounded-top form.
		mDateLayout.setTop(true);

		mTimeLayouts.add(mDateLayout);
		mTimeLayouts.add(mDurationLayout);
		mTimeLayouts.add(mEndLayout);
		mTimeLayouts.add(mBeginLayout);

		mTimeRecordDate = (LinearLayout) findViewById(R.id.timerecord_date);
		mTimeRecordTime = (LinearLayout) findViewById(R.id.timerecord_time);

		if (mDateLayout != null)
			mDateLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View theView) {
					selectLayout(mDateLayout);
				}
			});

		if (mBeginLayout != null)
			mBeginLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View theView) {
					selectLayout(mBeginLayout);

					// On small devices the inline watch is hidden, so the begin time is edited in
					// a modal dialog. selectLayout runs first so the dialog's OK result is routed
					// to the begin row.
					if (!HardwareHelper
							.isDeviceNotSmallSized(TimeRecordView.this
									.getResources()))
						showAnalogWatchAsModalDialog(
								mTimeRecord.getBeginGregorian(),
								EAnalogWatchMode.wmHours);

					if (mAnalogWatch != null)
						mAnalogWatch.setTime(mTimeRecord.getBeginGregorian(),
								EAnalogWatchMode.wmHours);

				}
			});

		if (mEndLayout != null)
			mEndLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View theView) {
					selectLayout(mEndLayout);

					if (!HardwareHelper
							.isDeviceNotSmallSized(TimeRecordView.this
									.getResources()))
						showAnalogWatchAsModalDialog(
								mTimeRecord.getEndGregorian(),
								EAnalogWatchMode.wmHours);

					if (mAnalogWatch != null)
						mAnalogWatch.setTime(mTimeRecord.getEndGregorian(),
								EAnalogWatchMode.wmHours);
				}
			});

		if (mDurationLayout != null)
			mDurationLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View theView) {
					selectLayout(mDurationLayout);

					// The duration is shown on the watch as if it were a time of day, with hours
					// in HOUR_OF_DAY and minutes in MINUTE; handleAndCalculateTimes reads it back
					// the same way.
					GregorianCalendar duration = new GregorianCalendar();
					duration.set(Calendar.HOUR_OF_DAY,
							mTimeRecord.getDurationHours());
					duration.set(Calendar.MINUTE,
							mTimeRecord.getDurationMinutes());

					if (!HardwareHelper
							.isDeviceNotSmallSized(TimeRecordView.this
									.getResources()))
						showAnalogWatchAsModalDialog(duration,
								EAnalogWatchMode.wmHours);

					if (mAnalogWatch != null)
						mAnalogWatch.setTime(duration, EAnalogWatchMode.wmHours);
				}
			});

		CheckBox checkBox = (CheckBox) findViewById(R.id.timerecord_checkbox);
		if (checkBox != null)
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton theButton,
						boolean theCheck) {
					// Both flags are set so the change counts as an edit for this screen and for
					// the main view.
					mTimeRecord.setComeGoBooking(theCheck);
					mModified = true;
					mMainModified = true;
				}
			});

		// The come/go row only shows when the time mode contains "comego", the screen is not part
		// of the assistant and the "isFree" extra is true. Otherwise it is hidden and the duration
		// row takes the rounded bottom as the last row.
		if (!(mConfiguration.getTimeMode().contains("comego") && !mfromAssistant && mIsFree)) {
			RelativeLayout comego = (RelativeLayout) findViewById(R.id.relativelayout_inner_come_go);
			if (comego != null)
				comego.setVisibility(View.GONE);

			FrameLayout comegoFrame = (FrameLayout) findViewById(R.id.framelayout_comego);
			if (comegoFrame != null)
				comegoFrame.setVisibility(View.GONE);

			mDurationLayout.setBottom(true);
		}

		// In duration mode, begin is preselected, so the watch edits the begin time until another
		// row is picked.
		if (mConfiguration.getTimeMode().contains("duration"))
			this.selectLayout(this.mBeginLayout);

		refreshItems();
	}

	/**
	 * Sizes are given in scaled pixels, so the user's font-size setting still applies on top of
	 * the computed size.
	 */
	private void initializeOverViewTextSize(int theTextViewResourceId,
			float theTextSize) {
		TextView textView = (TextView) findViewById(theTextViewResourceId);
		if (textView != null)
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, theTextSize);
	}

	private void initializeOverViewSection(int theLayoutResourceId,
			EScalingFactor theScalingFactor) {
		ViewGroup layout = (ViewGroup) findViewById(theLayoutResourceId);
		if (layout != null) {
			ViewGroup.LayoutParams params = layout.getLayoutParams();
			// Each row's height is the base section height times the scaling preference, for
			// example 48 px × 1.5 = 72 px. The layout params are changed in place while the views
			// are being set up.
			params.height = (int) (getResources().getDimension(
					R.dimen.section_height) * theScalingFactor.getValueAsFloat());
		}

	}

	private void initializeOverViewSections() {
		// Get current ScalingFactor
		EScalingFactor scalingFactor = MobileRapportPreferences
				.getScalingFactor(mPreferences);

		initializeOverViewSection(R.id.linearlayout_inner_date, scalingFactor);
		initializeOverViewSection(R.id.linearlayout_inner_begin, scalingFactor);
		initializeOverViewSection(R.id.linearlayout_inner_end, scalingFactor);
		initializeOverViewSection(R.id.linearlayout_inner_duration,
				scalingFactor);
		initializeOverViewSection(R.id.relativelayout_inner_come_go,
				scalingFactor);
	}

	private void initializeOverViewTextSizes() {
		float textSize = calculateDescriptionTextSize();

		initializeOverViewTextSize(R.id.timerecord_date_text_left, textSize);
		initializeOverViewTextSize(R.id.timerecord_date_text_right, textSize);

		initializeOverViewTextSize(R.id.timerecord_begin_text_left, textSize);
		initializeOverViewTextSize(R.id.timerecord_begin_text_right, textSize);

		initializeOverViewTextSize(R.id.timerecord_end_text_left, textSize);
		initializeOverViewTextSize(R.id.timerecord_end_text_right, textSize);

		initializeOverViewTextSize(R.id.timerecord_duration_text_left, textSize);
		initializeOverViewTextSize(R.id.timerecord_duration_text_right,
				textSize);

		initializeOverViewTextSize(R.id.timerecord_comego_text_left, textSize);
	}

	private void initializeWheelViews() {
		final WheelView dateDay = (WheelView) findViewById(R.id.timerecord_day);

		final WheelView dateMonth = (WheelView) findViewById(R.id.timerecord_month);

		final WheelView dateYear = (WheelView) findViewById(R.id.timerecord_year);

		String[] months = { "Jan.", "Feb.", "Mär.", "April", "Mai", "Juni",
				"Juli", "Aug.", "Sep.", "Okt.", "Nov.", "Dez." };

		// Wheel items are 0-based while days start at 1, so item n sets day n+1 in the begin's
		// current year and month.
		dateDay.addChangingListener(new OnWheelChangedListener() {

			@SuppressWarnings("deprecation")
			public void onChanged(WheelView theWheel, int theOldValue,
					int theNewValue) {
				int year = mTimeRecord.getBeginGregorian().get(Calendar.YEAR);
				int month = mTimeRecord.getBeginGregorian().get(Calendar.MONTH);
				mTimeRecord.getBeginGregorian().set(year, month,
						theNewValue + 1);
				setEndDateFromBeginAndEndTime();
				refreshItems();
			}
		});

		dateDay.setCyclic(true);

		ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<String>(
				this, months);
		monthAdapter.setTextSize((int) (monthAdapter.getTextSize() * mScalingFactor
				.getValueAsFloat()));

		dateMonth.setViewAdapter(monthAdapter);
		// Month wheel items match Calendar's 0-based months, so the record's month can be used
		// directly as the item index.
		dateMonth.setCurrentItem(mTimeRecord.getBeginGregorian().get(
				Calendar.MONTH));
		dateMonth.addChangingListener(new OnWheelChangedListener() {

			@SuppressWarnings("deprecation")
			public void onChanged(WheelView theWheel, int theOldValue,
					int theNewValue) {
				int month = mTimeRecord.getBeginGregorian().get(Calendar.MONTH);

				// Months are 0-based in both the wheel and Calendar. roll keeps the year and pins a
				// day past the new month's end to its last day.
				mTimeRecord.getBeginGregorian().roll(Calendar.MONTH, theNewValue - month);

				updateDays(dateYear, dateMonth, dateDay);
				setEndDateFromBeginAndEndTime();
				refreshItems();
			}
		});

		dateMonth.setCyclic(true);

		// The year wheel covers the year before the record's year up to five years after it, Y-1
		// to Y+5.
		mDefaultYear = mTimeRecord.getBeginGregorian().get(Calendar.YEAR) - 1;
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this,
				mDefaultYear,
				mTimeRecord.getBeginGregorian().get(Calendar.YEAR) + 5);
		yearAdapter.setTextSize((int) (yearAdapter.getTextSize() * mScalingFactor
				.getValueAsFloat()));

		dateYear.setViewAdapter(yearAdapter);
		// Year minus year is always 0, so this selects item 1, the record's own year Y in the Y-1
		// to Y+5 range.
		dateYear.setCurrentItem(mTimeRecord.getBeginGregorian().get(
				Calendar.YEAR)
				- mTimeRecord.getBeginGregorian().get(Calendar.YEAR) + 1);

		dateYear.addChangingListener(new OnWheelChangedListener() {

			@SuppressWarnings("deprecation")
			public void onChanged(WheelView theWheel, int theOldValue,
					int theNewValue) {
				int year = mTimeRecord.getBeginGregorian().get(Calendar.YEAR);

				// Index back to a year, using the same offset as the adapter's lower bound. add
				// keeps the month and pins 29 February to the 28th in other years.
				mTimeRecord.getBeginGregorian().add(Calendar.YEAR, mDefaultYear + theNewValue - year);
				updateDays(dateYear, dateMonth, dateDay);
				setEndDateFromBeginAndEndTime();
				refreshItems();
			}
		});

		// Builds the day wheel for the begin's month and selects the begin's day.
		updateDays(dateYear, dateMonth, dateDay);
	}

	/**
	 * Compares only the time of day in minutes since midnight, ignoring dates and seconds.
	 * Example: 22:00 is 1320 and 00:30 is 30, so 22:00 counts as after 00:30. Equal times are not
	 * after each other.
	 */
	private boolean isTimeAfter(Date theFirst, Date theSecond) {
		return theFirst.getHours() * 60 + theFirst.getMinutes() > theSecond
				.getHours() * 60 + theSecond.getMinutes();
	}

	private void onSaveTimeRecord() {
		mMainModified = true;

		// Plain bookings are returned at once. A come/go booking that still carries assignments
		// first needs confirmation in showIsComeGoBookingAlert.
		if (!mTimeRecord.isComeGoBooking())
			sendResponse(Activity.RESULT_OK, null);
		else {
			String message = createErrorMessage();
			if (message != null)
				showIsComeGoBookingAlert(message);
			else
				sendResponse(Activity.RESULT_OK, null);
		}
	}

	/**
	 * Rewrites every value row from mTimeRecord; called after each edit and, without duration
	 * mode, once a second by the refresh loop.
	 */
	private void refreshItems() {

		setBeginDate();
		setBeginTime();

		setEndTime();

		setDuration();

		setCheckBox();

		// Without duration mode the screen is read-only. Each refresh disables all rows, clears
		// the highlight and hides the date wheels and the time container.
		if (!mConfiguration.getTimeMode().contains("duration")) {
			mBeginLayout.setEnabled(false);
			mEndLayout.setEnabled(false);
			mDateLayout.setEnabled(false);
			mDurationLayout.setEnabled(false);
			selectLayout(null);

			mTimeRecordDate.setVisibility(View.GONE);
			if (mTimeRecordTime != null)
				mTimeRecordTime.setVisibility(View.GONE);
		}

	}

	private void selectLayout(LinearLayout theLayout) {
		for (LinearLayout layout : mTimeLayouts) {
			// The chosen row is marked: the rounded rows use their selected state, and the plain
			// rows get a light-blue background. Every other row is reset, so only one row looks
			// selected.
			if (layout == theLayout) {
				if (layout instanceof HalfRoundLinearLayout)
					((HalfRoundLinearLayout) layout).setSelected(true);
				else
					layout.setBackgroundColor(Color.parseColor("#C6EEFF"));

				// This id decides where later watch times go; see handleAndCalculateTimes.
				mCurrentSelected = layout.getId();
				continue;
			}

			if (layout instanceof HalfRoundLinearLayout) {
				HalfRoundLinearLayout roundLayout = (HalfRoundLinearLayout) layout;
				roundLayout.setSelected(false);
			} else
				layout.setBackgroundColor(Color.TRANSPARENT);
		}

		// The date row shows the date wheels, and any other row shows the time container instead.
		// With no row selected, the previous id still decides which is shown.
		if (mCurrentSelected == R.id.linearlayout_inner_date) {
			mTimeRecordDate.setVisibility(View.VISIBLE);
			if (mTimeRecordTime != null)
				mTimeRecordTime.setVisibility(View.GONE);
		} else {
			mTimeRecordDate.setVisibility(View.GONE);
			if (mTimeRecordTime != null)
				mTimeRecordTime.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * After a rebuild, puts the selected row's current value back on the new watch. The duration
	 * is shown as a clock time, as in the duration row's click listener. A selected date row
	 * leaves the watch unchanged.
	 */
	private void setAnalogWatch() {
		switch (mCurrentSelected) {
		case R.id.linearlayout_inner_begin:
			if (mAnalogWatch != null)
				mAnalogWatch.setTime(mTimeRecord.getBeginGregorian(),
						EAnalogWatchMode.wmHours);
			break;
		case R.id.linearlayout_inner_end:
			if (mAnalogWatch != null)
				mAnalogWatch.setTime(mTimeRecord.getEndGregorian(),
						EAnalogWatchMode.wmHours);
			break;
		case R.id.linearlayout_inner_duration:
			GregorianCalendar duration = new GregorianCalendar();
			duration.set(Calendar.HOUR_OF_DAY, mTimeRecord.getDurationHours());
			duration.set(Calendar.MINUTE, mTimeRecord.getDurationMinutes());
			if (mAnalogWatch != null)
				mAnalogWatch.setTime(duration, EAnalogWatchMode.wmHours);
		}

	}

	private void setBeginDate() {
		TextView beginDate = (TextView) findViewById(R.id.timerecord_date_text_right);
		if (beginDate != null)
			beginDate.setText(mDateFormatter.format(mTimeRecord
					.getBeginGregorian().getTime()));
	}

	private void setBeginTime() {
		TextView beginTime = (TextView) findViewById(R.id.timerecord_begin_text_right);
		if (beginTime != null)
			beginTime.setText(mTimeFormatter.format(mTimeRecord
					.getBeginGregorian().getTime()));
	}

	private void setCheckBox() {
		CheckBox checkBox = (CheckBox) findViewById(R.id.timerecord_checkbox);
		if (checkBox != null)
			checkBox.setChecked(mTimeRecord.isComeGoBooking());
	}

	private void setDuration() {
		TextView lengthTime = (TextView) findViewById(R.id.timerecord_duration_text_right);
		if (lengthTime != null)
			lengthTime.setText(mTimeRecord.getDurationAsText(true));
	}

	/**
	 * The difference is truncated to whole minutes, so begin 08:00:40 and end 09:00:10 give 59
	 * minutes.
	 */
	private void setDurationFromBeginAndEnd() {
		long end = mTimeRecord.getEndGregorian().getTimeInMillis();
		long begin = mTimeRecord.getBeginGregorian().getTimeInMillis();

		mTimeRecord.setDuration((end - begin) / 1000 / 60);
	}

	/**
	 * Keeps the end's time of day but moves it onto the begin's date, adding one day when that
	 * time is earlier than the begin's. This keeps the end on the begin's day or the next.
	 */
	private void setEndDateFromBeginAndEndTime() {
		if (mTimeRecord.getEndGregorian() != null) {
			mTimeRecord.getEndGregorian().set(
					mTimeRecord.getBeginGregorian().get(Calendar.YEAR),
					mTimeRecord.getBeginGregorian().get(Calendar.MONTH),
					mTimeRecord.getBeginGregorian().get(Calendar.DATE));
			if (isTimeAfter(mTimeRecord.getBeginGregorian().getTime(),
					mTimeRecord.getEndGregorian().getTime()))
				mTimeRecord.getEndGregorian().add(Calendar.DATE, 1);
		}

	}

	/**
	 * Shows the end time, adding the date on a second line when the end falls after 23:59:59 of
	 * the begin's day.
	 */
	@SuppressWarnings("deprecation")
	private void setEndTime() {
		int year = mTimeRecord.getBeginGregorian().get(Calendar.YEAR);
		int month = mTimeRecord.getBeginGregorian().get(Calendar.MONTH);
		int day = mTimeRecord.getBeginGregorian().get(Calendar.DAY_OF_MONTH);
		Calendar calendarReference = Calendar.getInstance();
		calendarReference.set(year, month, day, 23, 59, 59);

		TextView endTime = (TextView) findViewById(R.id.timerecord_end_text_right);
		if (endTime != null) {
			// An open end is shown as the current time. The date is added when now has already
			// passed the end of the begin's day.
			if (mTimeRecord.getEndGregorian() == null)

			{
				if (new Date().getTime() > calendarReference.getTimeInMillis())
					endTime.setText(mTimeFormatter.format(new Date()) + "\n"
							+ mDateFormatter.format(new Date()));
				else
					endTime.setText(mTimeFormatter.format(new Date()));
			} else if (mTimeRecord.getEndGregorian().getTimeInMillis() > calendarReference
					.getTimeInMillis())
				endTime.setText(mTimeFormatter.format(mTimeRecord
						.getEndGregorian().getTime())
						+ "\n"
						+ mDateFormatter.format(mTimeRecord.getEndDate()));
			else
				endTime.setText(mTimeFormatter.format(mTimeRecord
						.getEndGregorian().getTime()));
		}
	}

	/**
	 * Sets end to begin's date, hour and minute, then adds the duration in minutes, which may roll
	 * it into the next day.
	 */
	private void setEndTimeFromBeginAndDuration() {
		if (mTimeRecord.getEndGregorian() != null) {
			mTimeRecord.getEndGregorian().set(
					mTimeRecord.getBeginGregorian().get(Calendar.YEAR),
					mTimeRecord.getBeginGregorian().get(Calendar.MONTH),
					mTimeRecord.getBeginGregorian().get(Calendar.DATE),
					mTimeRecord.getBeginGregorian().get(Calendar.HOUR_OF_DAY),
					mTimeRecord.getBeginGregorian().get(Calendar.MINUTE));
			mTimeRecord.getEndGregorian().add(Calendar.MINUTE,
					(int) mTimeRecord.getDuration());
		}

	}

	private void showAnalogWatchAsModalDialog(GregorianCalendar theTime,
			EAnalogWatchMode theWatchMode) {
		AlertDialog.Builder analogWatchDialogBuilder = new AlertDialog.Builder(
				this);

		// Inflates with the context of a dialog created from the builder, so the content picks up
		// the dialog's theme.
		ViewGroup analogWatchDialog = (ViewGroup) LayoutInflater.from(
				analogWatchDialogBuilder.create().getContext()).inflate(
				R.layout.analogwatchdialog, null);

		final AnalogWatch analogWatch = (AnalogWatch) analogWatchDialog
				.findViewWithTag("ANALOGWATCH");
		if (analogWatch != null) {
			analogWatch.setBackgroundColor(mApplication.getResources()
					.getColor(R.color.analogwatch_background));

			analogWatch.setTime(theTime, theWatchMode);
		}

		AnalogWatchTextView watchTextView = (AnalogWatchTextView) analogWatchDialog
				.findViewById(R.id.analogwatch_dialog_textview);
		if (watchTextView != null) {
			// The text view is registered as a watcher so it follows the watch hands while the
			// dialog is open.
			analogWatch.addWatcher(watchTextView);
			// Each part is zero-padded to two digits by prefixing "00" and dropping as many
			// leading characters as the number has digits: 7 gives "007".substring(1) = "07", 14
			// gives "0014".substring(2) = "14". The time is followed by a space and "Uhr".
			watchTextView.setText(("00" + String.valueOf(theTime
					.get(Calendar.HOUR_OF_DAY)))
					.substring(String.valueOf(
							theTime.get(Calendar.HOUR_OF_DAY)).length())
					+ Constants.STRING_COLON
					+ ("00" + String.valueOf(theTime.get(Calendar.MINUTE)))
							.substring(String.valueOf(
									theTime.get(Calendar.MINUTE)).length())
					+ Constants.STRING_SPACE + "Uhr");
		}

		analogWatchDialogBuilder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface theDialog,
							int which) {
						// Only OK applies the time; it goes to the row stored in mCurrentSelected
						// by the click that opened the dialog. Cancel discards it.
						handleAndCalculateTimes(analogWatch.getTime());
						theDialog.dismiss();
					}
				});

		analogWatchDialogBuilder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface theDialog,
							int which) {
						theDialog.dismiss();
					}
				});

		analogWatchDialogBuilder.setView(analogWatchDialog);

		analogWatchDialogBuilder.show();
	}

	private void showIsComeGoBookingAlert(String theMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(theMessage);

		// The dialog cannot be dismissed without choosing: the positive button returns the record,
		// and cancel only closes the dialog, leaving the screen open.
		builder.setCancelable(false);
		builder.setPositiveButton(
				getString(R.string.time_record_view_create_come_go_delete),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						sendResponse(Activity.RESULT_OK, null);
					}
				});

		builder.setNegativeButton(getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Rebuilds the day wheel with 1 to the number of days in the begin's month, then keeps the
	 * selected day within that range.
	 */
	private void updateDays(WheelView theYear, WheelView theMonth,
			WheelView theDay) {
		int maxDays = mTimeRecord.getBeginGregorian().getActualMaximum(
				Calendar.DAY_OF_MONTH);
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1,
				maxDays);
		dayAdapter.setTextSize((int) (dayAdapter.getTextSize() * mScalingFactor
				.getValueAsFloat()));
		theDay.setViewAdapter(dayAdapter);
		// Item 0 is taken as not yet set, and the begin's day is selected; a begin on day 1 gives
		// item 0 anyway.
		if (theDay.getCurrentItem() == 0) {
			theDay.setCurrentItem(mTimeRecord.getBeginGregorian().get(
					Calendar.DATE) - 1);
		}
		// Clamps the day after a month or year change. Example: item 30 (day 31) in a month of 30
		// days gives min(30, 31) = 30, so item 29.
		int curDay = Math.min(maxDays, theDay.getCurrentItem() + 1);
		theDay.setCurrentItem(curDay - 1, true);
	}
}
