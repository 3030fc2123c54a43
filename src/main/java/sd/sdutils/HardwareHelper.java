/*
 * Classifies the device by its diagonal screen size, using DisplayHelper, and reports memory
 * figures in kilobytes from the Java runtime and from /proc/meminfo.
 */
package sd.sdutils;

import android.content.res.Resources;

import java.io.IOException;
import java.io.RandomAccessFile;

public class HardwareHelper
{
    private static boolean isDiagonalDisplaySizeBelow(double theThresholdDiagonalDisplaySize, Resources theResources)
    {
        final double abtractedDisplaySize = DisplayHelper.getDiagonalDisplaySize(theResources);

        // Returns true only when the size is strictly greater than the threshold, so missing
        // Resources (size -1) give false.
        return abtractedDisplaySize > theThresholdDiagonalDisplaySize;
    }

    public static boolean isDeviceInTabletMode(Resources theResources)
    {
        // A 5.0 inch phone gives false here, and a 10 inch tablet gives true.
        final double thresholdDiagonalDisplaySize = 6.0;

        return isDiagonalDisplaySizeBelow(thresholdDiagonalDisplaySize, theResources);
    }

    public static boolean isDeviceNotSmallSized(Resources theResources)
    {	
        final double	thresholdDiagonalDisplaySize = 3.20;

        return isDiagonalDisplaySizeBelow(thresholdDiagonalDisplaySize, theResources);
    }

    public static long readMaxHeapMemory()
    {
        Runtime runtime = Runtime.getRuntime();

        // maxMemory is in bytes, so dividing by 1024 gives kilobytes.
        return runtime.maxMemory() / 1024;
    }

    public static long readTotalMemory()
    {

        long totalMemoryInKiloByte = 0;

        try
        {
            // Only the first line is read, which is expected to look like "MemTotal: 2048000 kB";
            // stripping the label and unit leaves 2048000.
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String line = reader.readLine();
            reader.close();

            if (line.contains("MemTotal:"))
            {
                line = line.replace("MemTotal:", Constants.STRING_EMPTY);
                final String totalMemory = line.replace("kB", Constants.STRING_EMPTY).trim();
                final long digitValue = Long.parseLong(totalMemory);
                totalMemoryInKiloByte = digitValue;
            }
        }
        catch (IOException ex)
        {
        }

        // Stays 0 if the first line has no MemTotal label or the read fails.
        return totalMemoryInKiloByte;
    }
}
