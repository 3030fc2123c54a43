/*
 * Reads screen size figures from the given Resources, returning -1 when none are given.
 */
package sd.sdutils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayHelper
{

    public static double getDiagonalDisplaySize(Resources theResources)
    {
        double   diagonalInch = -1;

        if (theResources != null)
        {
            DisplayMetrics  dm = theResources.getDisplayMetrics();

            // For 1080 x 1920 px the diagonal is about 2203 px, and with an xdpi of 440 that is
            // about 5.0 inches.
            double   diagonalDpi = Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2));

            diagonalInch = diagonalDpi / dm.xdpi;
        }

        return diagonalInch;
    }

    public static int getDisplayHeight(Resources theResources)
    {
        int     height  = -1;

        if (theResources != null)
        {
            DisplayMetrics  dm = theResources.getDisplayMetrics();

            height = dm.heightPixels;
        }

        return height;
    }
}
