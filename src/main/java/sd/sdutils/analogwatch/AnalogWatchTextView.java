/*
 * Shows the time given to onTimeChanged as text: the 24-hour hour and the minute, joined by shared
 * separator constants and followed by "Uhr". The text changes only when a caller calls
 * onTimeChanged, and the constructors just pass their arguments on to TextView.
 */
package sd.sdutils.analogwatch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import sd.sdutils.Constants;

// Subclass of Textview class. This component implements AnalogWatchWatcher interface
public class AnalogWatchTextView extends TextView implements AnalogWatchWatcher {
	
	// Class constructor
	public AnalogWatchTextView(Context theContext) {
		super(theContext);
	}

	/**
	 * Android calls this constructor when it inflates the view from a layout file.
	 */
	public AnalogWatchTextView(Context theContext, AttributeSet theAttrs) {
		super(theContext, theAttrs);
	}

	public AnalogWatchTextView(Context theContext, AttributeSet theAttrs, int theDefStyle) {
		super(theContext, theAttrs, theDefStyle);
	}
	
	/**
	 * Each field is padded by prepending "00" and then dropping as many leading characters as the
	 * value has digits. For example, hour 7 gives "007", and substring(1) leaves "07". Minute 45
	 * gives "0045", and substring(2) leaves "45".
	 */
	@Override
	public void onTimeChanged(GregorianCalendar theTime) {
		// Displays hours and minutes, each padded to two digits
		setText(new StringBuilder(
				("00" + String.valueOf(theTime.get(Calendar.HOUR_OF_DAY))).substring(String.valueOf(theTime.get(Calendar.HOUR_OF_DAY)).length())
				).append(Constants.STRING_COLON).append(
				("00" + String.valueOf(theTime.get(Calendar.MINUTE))).substring(String.valueOf(theTime.get(Calendar.MINUTE)).length())
				).append(Constants.STRING_SPACE).append(
				"Uhr"
				).toString());
	}
	
}
