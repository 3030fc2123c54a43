/*
 * Enumerates four named colours as hex strings plus cUndefined, which holds an empty string;
 * getValue returns the string.
 */
package com.belneza;

public enum EColor
{
    cRed("#953734"),
    cYellow("#FFC10A"),
    cGreen("#005F4D"),
    cGrey("#B4B4B4"),
    cUndefined(new String());

    private final String mColor;

    private EColor (final String theColor)
    {
        mColor = theColor;
    }

    public String getValue()
    {
        return mColor;
    }
}
