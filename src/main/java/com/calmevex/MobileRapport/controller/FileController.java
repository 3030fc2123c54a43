package com.calmevex.MobileRapport.controller;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileController {

    private static final String TAG     = "FileController";
    private static final boolean DEBUG  = false;
    
    
    /**
     * Load a file from external storage into a String
     * @param theFileName       Name of the file to load (without full path)
     * @return                  String with file contents
     */
    public static String loadExternalFile(String theFileName) throws IOException {

        // The name is resolved against the external storage root, not the app's private files.
        File aRoot = Environment.getExternalStorageDirectory();
         
        File aFile = new File(aRoot, theFileName);
        FileInputStream aFIS = new FileInputStream (aFile);
        // available() is taken as the whole file length, and the content is read in one call; an
        // empty file yields an empty string.
        byte[] aBuffer = new byte[aFIS.available()];
         
        aFIS.read(aBuffer);
        aFIS.close();
        // Decodes with the platform default charset, the same charset saveFile uses to encode.
        return new String(aBuffer);
    }
    
    
    /**
     * Load a file from the applications internal file storage into a String
     * @param theContext        Context
     * @param theFileName       Name of the file to load
     * @return                  String with file contents
     */
    public static String loadFile(Context theContext, String theFileName) throws IOException {
        
        FileInputStream aFIS;
        byte[] aBuffer;
        
        aFIS = theContext.openFileInput(theFileName);
        aBuffer = new byte[aFIS.available()];
        try {            
            aFIS.read(aBuffer);
        } finally {
            // Closing in finally releases the stream even when read throws.
            aFIS.close(); 
        }
        
        return new String(aBuffer);
    }
    
    
    /**
     * Save a file to the applications internal file storage
     * @param theContext        Context
     * @param theContent        Content to write to the file
     * @param theFileName       Name of the file to write
     */
    public static void saveFile(Context theContext, String theContent, String theFileName) throws IOException {
        
        FileOutputStream aFOS;
        
        // MODE_PRIVATE replaces any existing content, and the file stays accessible only to this
        // app.
        aFOS = theContext.openFileOutput(theFileName, Context.MODE_PRIVATE);
        try {
            aFOS.write(theContent.getBytes());
            aFOS.flush();           
        } finally {
            aFOS.close();
        }
    }

}
