/*
 * Loads an image file and turns it into PNG bytes, returned either as Base64 text or as a string
 * with one char per byte. Both public methods go through one private loader, which decodes the
 * file, re-encodes it and releases the bitmap.
 */
package sd.sdutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapHelper
{

    public static String bitmapToBase64String(String theBitmapFilePath) throws IOException
    {
        // The DEFAULT flag wraps the Base64 output with line breaks.
        return Base64.encodeToString(bitmapToByteArray(theBitmapFilePath), Base64.DEFAULT);
    }

    /**
     * Each PNG byte becomes one char (ISO-8859-1), so the bytes can be read back unchanged.
     */
    public static String bitmapToString(String theBitmapFilePath) throws IOException
    {
        return new String(bitmapToByteArray(theBitmapFilePath), "ISO-8859-1");
    }

    private static byte[] bitmapToByteArray(String theBitmapFilePath) throws IOException
    {
        // A null or empty path is rejected before any decoding is tried.
        if (theBitmapFilePath == null || theBitmapFilePath.length() == 0)
        {
            throw new SignatureFileNotFoundException();
        }

        // decodeFile returns null when the file is missing or can't be decoded, so a second check
        // is needed.
        Bitmap bitmap = BitmapFactory.decodeFile(theBitmapFilePath);
        if (bitmap == null)
        {
            throw new SignatureFileNotFoundException();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Recycling frees the pixel memory; the bitmap must not be touched after this.
        bitmap.recycle();
        byte[] pictureBytes = baos.toByteArray();
        baos.flush();
        baos.close();

        return pictureBytes;
    }
}
