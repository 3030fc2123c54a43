package com.calmevex.MobileRapport.database;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements handler to save the current Database to a different Path
 * and to delete the saved backups.
 *
 */
public class DatabaseHelper {

	/**
	 * Shared by the backup file names and the deletion filter; changing it stops older backups
	 * from being matched for deletion.
	 */
	private static String BACKUP_PREFIX = "MobileRapport_Backup_";

	
	public static void deleteBackupDatabases(){
		// get folder
		File aBackupFolder = new File(Environment.getExternalStorageDirectory(), "MobilRapport");
		// filter for databases
		FilenameFilter aFilter = new FilenameFilter() {
			@Override
			public boolean accept(File theFile, String theFileName) {
				// Matches the prefix anywhere in the name, not only at the start.
				return theFileName.contains(BACKUP_PREFIX) && theFileName.endsWith(".db");
			}
		};
		String[] aFiles = aBackupFolder.list(aFilter);
		// list returns null when the folder does not exist or cannot be read.
		if(aFiles != null){
			// delete the found
			for(String aFile : aFiles){
				File aBackupFile = new File(aBackupFolder, aFile);
				aBackupFile.delete();
			}
		}
	}

	/**
	 * The method exports the database to a timestamped backup file on external storage.
	 *
	 * @return the path of the backup file, or null if no backup was written.
	 */
	public static String exportBackupDatabase() {
		
		String aBackupFilePath = null;
		try {
			File sd = Environment.getExternalStorageDirectory();
		    File data = Environment.getDataDirectory();
	
		    File aBackupFolder = new File(sd, "MobilRapport");
		    aBackupFolder.mkdirs();
		    if (aBackupFolder.canWrite()) {
		        // File collapses the doubled separators, giving <data
		        // dir>/data/com.calmevex.MobileRapport/databases/Avantim.db.
		        String currentDBPath = "//data//" + "com.calmevex.MobileRapport"
		                + "//databases//" + "Avantim.db";
		        // The 14-digit timestamp makes backup names sort chronologically, e.g.
		        // MobileRapport_Backup_ followed by 14 digits and .db.
		        String backupDBPath = BACKUP_PREFIX + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".db";
		        File currentDB = new File(data, currentDBPath);
		        File backupDB = new File(aBackupFolder, backupDBPath);
		        if (currentDB.exists()) {
		            FileChannel src = new FileInputStream(currentDB).getChannel();
		            try {
		                FileChannel dst = new FileOutputStream(backupDB).getChannel();
		                try {
		                    dst.transferFrom(src, 0, src.size());
		                } finally {
		                    dst.close();
		                }
		            } finally {
		                src.close();
		            }
		            // Set only after the copy completes, so any exception leaves the result null.
		            aBackupFilePath = backupDB.getPath();
		        }
		    }
		} catch (Exception e) {
		}
		return aBackupFilePath; 
	}

}
