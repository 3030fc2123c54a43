/*
 * Shows one month as a calendar grid in a dialog, with day cells filled in per-date colours and a
 * chosen date range outlined. The displayed month is held in mMonthStart. showMonth changes it,
 * reports the new month and year to the listener, then redraws through refreshView, which rebuilds
 * the DayAdapter's list of leading blanks and days. setSelectedDates and setDocumentDates only
 * store state. The first calls refreshView and the second does not, so colours appear at the next
 * redraw. The views exist only after onCreateView, so a redraw before that returns early, and
 * onCreateView redraws once itself.
 */
package com.belneza;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.calmevex.MobileRapport.R;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Kalender-Dialog: ein Monat als Raster (Woche ab Montag), Pfeile fuer den Vor- und Folgemonat.
 * Tage werden mit den Farben aus setDocumentDates hinterlegt, der gewaehlte Bereich wird umrandet.
 * Jeder Monatswechsel (auch der erste Monat aus setCalendarDate) meldet onChangeMonth an den
 * Listener; refreshView zeichnet nur neu.
 */
public class CaldroidFragment extends DialogFragment {

	/** Schluessel des Arguments mit dem Dialogtitel. */
	private static final String DIALOG_TITLE = "dialogTitle";

	/**
	 * Month and weekday names come from this fixed locale, so the title and header text do not
	 * follow the device language.
	 */
	private static final Locale LOCALE = Locale.GERMAN;

	/**
	 * Receives month changes, date clicks, cancel and dismiss. Every call is guarded by a null
	 * check, so it may stay unset.
	 */
	private CaldroidListener mCaldroidListener;
	/**
	 * Notified from onStart each time the dialog starts.
	 */
	private OnStartCallbackListener mStartCallbackListener;
	/** Erster Tag des angezeigten Monats. */
	private LocalDate mMonthStart = new LocalDate().withDayOfMonth(1);
	/**
	 * Inclusive bounds of the outlined range, set together by setSelectedDates. While
	 * mSelectedFrom is null, no cell is outlined.
	 */
	private LocalDate mSelectedFrom;
	private LocalDate mSelectedTo;
	/**
	 * Keys are LocalDate, so a lookup in getView matches on the calendar day alone. A later pair
	 * for the same day replaces the earlier colour.
	 */
	private final HashMap<LocalDate, EColor> mDocumentDates = new HashMap<LocalDate, EColor>();

	/**
	 * Both are assigned in onCreateView. mDayAdapter also serves as the sign that the view exists.
	 */
	private TextView mMonthTextView;
	private DayAdapter mDayAdapter;

	public void setCaldroidListener(CaldroidListener theListener) {
		mCaldroidListener = theListener;
	}

	public void setStartCallBackListener(OnStartCallbackListener theListener) {
		mStartCallbackListener = theListener;
	}

	/** Zeigt den Monat des Datums und meldet ihn mit onChangeMonth. */
	public void setCalendarDate(Date theDate) {
		// The listener hears of this month even when it equals the one already shown.
		showMonth(new LocalDate(theDate));
	}

	/** Wechselt nur dann den Monat (mit onChangeMonth), wenn das Datum in einem anderen liegt. */
	public void moveToDateTime(DateTime theDateTime) {
		// Reduced to the first of the month, so it equals mMonthStart for any day of the month
		// already shown.
		LocalDate month = new LocalDate(theDateTime).withDayOfMonth(1);
		if (!month.equals(mMonthStart)) {
			showMonth(month);
		}
	}

	public void setSelectedDates(Date theFromDate, Date theToDate) {
		mSelectedFrom = new LocalDate(theFromDate);
		mSelectedTo = new LocalDate(theToDate);
		refreshView();
	}

	/** Uebernimmt die Tagesfarben; verglichen wird nach Jahr, Monat und Tag. */
	public void setDocumentDates(ArrayList<Pair<DateTime, EColor>> theDates) {
		// Clears first, so each call replaces the colours rather than adding to them. No redraw
		// happens here.
		mDocumentDates.clear();
		for (Pair<DateTime, EColor> pair : theDates) {
			mDocumentDates.put(new LocalDate(pair.first), pair.second);
		}
	}

	/** Zeichnet den angezeigten Monat neu, ohne onChangeMonth; ohne View geschieht nichts. */
	public void refreshView() {
		if (mDayAdapter == null) {
			return;
		}
		// getMonths is zero-based while getMonthOfYear runs from 1 to 12. For example, month 3
		// reads index 2, the third month's name, followed by a space and the year.
		mMonthTextView.setText(new DateFormatSymbols(LOCALE).getMonths()[mMonthStart.getMonthOfYear() - 1]
				+ " " + mMonthStart.getYear());
		// Stops every add from notifying the grid. The single notifyDataSetChanged at the end
		// redraws once.
		mDayAdapter.setNotifyOnChange(false);
		mDayAdapter.clear();
		// Leere Zellen bis zum Wochentag des Ersten (Montag = 1)
		for (int i = 1; i < mMonthStart.getDayOfWeek(); i++) {
			// For a month whose first falls on a Wednesday (getDayOfWeek 3), the loop runs for i =
			// 1 and 2 and adds two blanks. A Monday start adds none.
			mDayAdapter.add(null);
		}
		// Steps one day at a time until the month number changes, so 28 to 31 day cells follow the
		// blanks, depending on the month's length.
		for (LocalDate day = mMonthStart; day.getMonthOfYear() == mMonthStart.getMonthOfYear(); day = day.plusDays(1)) {
			mDayAdapter.add(day);
		}
		mDayAdapter.notifyDataSetChanged();
	}

	private void showMonth(LocalDate theDate) {
		// Normalises any date to the first, so the arrows step whole months from a day-1 base.
		mMonthStart = theDate.withDayOfMonth(1);
		if (mCaldroidListener != null) {
			mCaldroidListener.onChangeMonth(mMonthStart.getMonthOfYear(), mMonthStart.getYear());
		}
		// The listener runs before the redraw, so colours or a selection it sets here are drawn by
		// this refresh.
		refreshView();
	}

	@Override
	public View onCreateView(LayoutInflater theInflater, ViewGroup theContainer, Bundle theSavedInstanceState) {
		// Reads the title from the arguments bundle, which has to be supplied before the dialog is
		// shown.
		getDialog().setTitle(getArguments().getString(DIALOG_TITLE));
		View view = theInflater.inflate(R.layout.calendar_view, theContainer, false);
		mMonthTextView = (TextView)view.findViewById(R.id.calendar_month_year_textview);

		view.findViewById(R.id.calendar_left_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View theView) {
				// Goes one month back through showMonth, so onChangeMonth fires as for any other
				// month change.
				showMonth(mMonthStart.minusMonths(1));
			}
		});
		view.findViewById(R.id.calendar_right_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View theView) {
				showMonth(mMonthStart.plusMonths(1));
			}
		});

		// Wochentage ab Montag; getShortWeekdays beginnt bei Index 1 mit Sonntag
		String[] weekdays = new DateFormatSymbols(LOCALE).getShortWeekdays();
		String[] header = new String[7];
		for (int i = 0; i < 7; i++) {
			// Maps i 0 to 5 onto indices 2 to 7 (Monday to Saturday) and i 6 onto index 1
			// (Sunday), matching the grid's Monday-first columns.
			header[i] = weekdays[i == 6 ? 1 : i + 2];
		}
		((GridView)view.findViewById(R.id.weekday_gridview)).setAdapter(
				new ArrayAdapter<String>(getActivity(), R.layout.date_cell, header));

		GridView grid = (GridView)view.findViewById(R.id.calendar_gridview);
		// From here on, refreshView no longer returns early.
		mDayAdapter = new DayAdapter();
		grid.setAdapter(mDayAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> theParent, View theView, int thePosition, long theId) {
				if (mCaldroidListener != null) {
					// The adapter item at the clicked position is passed on as a Date, together
					// with the tapped cell.
					mCaldroidListener.onSelectDate(mDayAdapter.getItem(thePosition).toDate(), theView);
				}
			}
		});
		// Draws the month that was set before the view existed, without another onChangeMonth.
		refreshView();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mStartCallbackListener != null) {
			mStartCallbackListener.onDialogStarted();
		}
	}

	@Override
	public void onCancel(DialogInterface theDialog) {
		super.onCancel(theDialog);
		if (mCaldroidListener != null) {
			mCaldroidListener.onCancel();
		}
	}

	@Override
	public void onDismiss(DialogInterface theDialog) {
		super.onDismiss(theDialog);
		if (mCaldroidListener != null) {
			mCaldroidListener.onDismiss();
		}
	}

	/** Tageszellen eines Monats; null steht fuer eine leere Zelle vor dem Ersten. */
	private class DayAdapter extends ArrayAdapter<LocalDate> {

		DayAdapter() {
			// Starts empty. refreshView fills it.
			super(getActivity(), R.layout.date_cell);
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Reports that some items, the leading blanks, are disabled, so the grid asks
			// isEnabled per position.
			return false;
		}

		@Override
		public boolean isEnabled(int thePosition) {
			return getItem(thePosition) != null;
		}

		@Override
		public View getView(int thePosition, View theConvertView, ViewGroup theParent) {
			// Reuses a recycled cell when the grid offers one. The root of the date_cell layout
			// has to be a TextView.
			TextView cell = (TextView)(theConvertView != null ? theConvertView
					: LayoutInflater.from(getContext()).inflate(R.layout.date_cell, theParent, false));
			LocalDate day = getItem(thePosition);
			// A new drawable on every call, so a recycled cell never keeps the previous day's fill
			// or outline.
			GradientDrawable background = new GradientDrawable();
			cell.setText(day == null ? "" : String.valueOf(day.getDayOfMonth()));
			EColor color = day == null ? null : mDocumentDates.get(day);
			// A colour whose value is empty counts as uncoloured and stays transparent, so
			// parseColor is never handed an empty string.
			boolean colored = color != null && !TextUtils.isEmpty(color.getValue());
			background.setColor(colored ? Color.parseColor(color.getValue()) : Color.TRANSPARENT);
			// Red and green fills get white text. Every other case, blank cells included, gets
			// black.
			cell.setTextColor(color == EColor.cRed || color == EColor.cGreen ? Color.WHITE : Color.BLACK);
			// Both bounds are inclusive, so a day equal to either bound is outlined as well.
			if (day != null && mSelectedFrom != null && !day.isBefore(mSelectedFrom) && !day.isAfter(mSelectedTo)) {
				background.setStroke(4, Color.BLUE);
			}
			cell.setBackgroundDrawable(background);
			return cell;
		}
	}
}
