package sd.sdutils.analogwatch;

import java.util.GregorianCalendar;

// This interface is used for extended classes
// If you want to create custom components then you have to implement this interface
public interface AnalogWatchWatcher {
	/**
	 * Implementations receive the new time here; AnalogWatchTextView shows it as text.
	 */
	public void onTimeChanged(GregorianCalendar theTime);
}
