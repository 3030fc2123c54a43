/*
 * Stateless helpers that turn values into display text or other units: dp to pixels, doubles with
 * a comma decimal separator, EXIF orientation codes to degrees, minute counts to "hh:mm", and text
 * to Base64.
 */
package sd.sdutils;

import android.content.Context;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Converter
{
    //a class to provide converting-functions

    public static float dipToPixels(Context context, float theDipValue)
    {
        // The result depends on the screen density, e.g. density 2.0 turns 10 dp into 20 px.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, theDipValue, metrics);
    }

    public static String doubleToCommaDecimalString(double theValue)
    {
        //create a string from a double-value, use comma as decimal-separator
        final String stringFromDoubleWithPointSeparator = Double.toString(theValue);
        // Only the decimal point is swapped, so 1.5 becomes "1,5" and 1.0E10 becomes "1,0E10".
        final String stringFromDoubleWithCommaSeparator = stringFromDoubleWithPointSeparator.replace(Constants.STRING_PERIOD, Constants.STRING_COMMA);

        return stringFromDoubleWithCommaSeparator;
    }

    public static int exifRotationToDegrees(int theInteger)
    {
        int rotationDegree = 0;

        // Only the three pure rotation codes map to angles; flipped or transposed orientations and
        // unknown codes all give 0.
        switch (theInteger)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationDegree = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationDegree = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationDegree = 270;
                break;

            default:
                // default rotationDegree is 0
                break;
        }

        return rotationDegree;
    }

    public static String minutesToAmountTimeString(long theAmountInMinutes)
    {
        // For 125 minutes this gives 2 hours and 5 minutes, formatted as "02:05".
        final long resultHours = theAmountInMinutes / 60;
        final long resultMinutes = theAmountInMinutes % 60;

        StringBuilder resultAmountBuilder = new StringBuilder();

        // Hours are padded to two digits but not cut, so 6000 minutes gives "100:00".
        if (resultHours < 10)
        {
            resultAmountBuilder.append(Constants.STRING_ZERO);
        }

        resultAmountBuilder.append(String.valueOf(resultHours));
        resultAmountBuilder.append(Constants.STRING_COLON);

        if (resultMinutes < 10)
        {
            resultAmountBuilder.append(Constants.STRING_ZERO);
        }

        resultAmountBuilder.append(String.valueOf(resultMinutes));

        return resultAmountBuilder.toString();
    }

    public static String stringToBase64(String theData)
    {
        //converting a given String to a stream of base64 bytes

        final String resultWithAsciiLineBreaks = new String(Base64.encode(theData.getBytes(), Base64.DEFAULT));

        return resultWithAsciiLineBreaks;
    }
}
