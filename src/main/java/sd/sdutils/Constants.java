/*
 * Shared number and string constants that Converter and HardwareHelper use to build and parse
 * text, such as separators and the zero-padding digit.
 */
package sd.sdutils;

public final class Constants
{
	//storing class which includes constants for the whole apps

	//Basic-datatypes
	public static final double DOUBLE_ZERO = 0.0;

	//String
	public static final String STRING_ZERO = new String("0");
	/**
	 * Each string is made with new String, so it is a separate object from the literal; compare
	 * these constants with equals, not ==.
	 */
	public static final String STRING_COMMA = new String(",");
	public static final String STRING_EMPTY = new String();
	public static final String STRING_PLUS = new String("+");
	public static final String STRING_SPACE = new String(" ");
	public static final String STRING_HYPHEN = new String("-");
	public static final String STRING_COLON = new String(":");
	public static final String STRING_PERIOD = new String(".");
	public static final String STRING_NEWLINE = new String("\n");
	public static final String STRING_SEMICOLON = new String(";");
	public static final String STRING_EQUALITY = new String("=");
	public static final String STRING_MULTIPLIER = new String("*");
}
