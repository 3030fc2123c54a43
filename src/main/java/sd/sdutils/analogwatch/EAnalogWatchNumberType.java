package sd.sdutils.analogwatch;

// Type of number view component
// ntAM is used for ante meridiem time
// ntPM is used for post meridiem time
// ntMinutes is used for minutes
public enum EAnalogWatchNumberType {
	ntAM,
	ntPM,
	ntMinutes
}
