package sd.sdutils.analogwatch;

// AnalogWatch component mode
// wmHours - hour mode
// wmMinutes - minute mode
public enum EAnalogWatchMode {
	/**
	 * getValue returns the units on one full dial: 12 hours or 60 minutes.
	 */
	wmHours(12),
	wmMinutes(60);
	private final int mUnitQuantity;
	private EAnalogWatchMode(int theUnitQuantity) {
		mUnitQuantity = theUnitQuantity;
	}
	public int getValue() {
		return mUnitQuantity;
	}
}
