/*
 * Stores and reads the current client's settings on the helper's executor. A write deletes all of
 * the client's setting rows and inserts the new list in one transaction. A read turns the setting
 * rows and the client's global key/value rows into a single Configuration. Async variants report
 * through a DatabaseHandler via the main handler. Sync variants block on the executor's Future and
 * rethrow the task's own exception. All writes share one insert statement, compiled on first use
 * and rebound for every row.
 */
package com.calmevex.MobileRapport.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.model.Configuration;
import com.calmevex.MobileRapport.model.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class SettingSQLHelper extends BaseSQLHelper {

    //region private members
    private SQLiteStatement mStatementInsertSetting = null;
    //endregion

    //region constructor
    public SettingSQLHelper(Context theContext){
        super(theContext);
    }
    //endregion

    //region public methods

    public void deleteAndInsertSettingsAsync(final List<Setting> theSettings) throws SQLException {
        // Nothing is returned to the caller, so an exception thrown by the task stays inside the
        // Future that submit returns, and no one reads it.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                deleteAndInsertSettingsIdBackground(theSettings);
            }
        });
    }

    /**
     * Replaces the stored settings on the executor and waits for the result.
     * Returns the number of inserted settings, or 0 if interrupted.
     */
    public long deleteAndInsertSettingsSync(final List<Setting> theSettings) throws Throwable {
        // Does the same work as deleteAndInsertSettingsAsync, but blocks the calling thread until
        // the executor task has finished.
        Future<Long> booking = mExecutor.submit(new Callable<Long>() {

            @Override
            public Long call() {
                return deleteAndInsertSettingsIdBackground(theSettings);
            }
        });
        Long row;
        try {
            row = booking.get();
        } catch (InterruptedException e1) {
            // A result of 0 can mean either that an empty list was saved or that the wait was
            // interrupted.
            return Long.parseLong("0");
        } catch (ExecutionException e1) {
            // Unwraps the ExecutionException so callers see the task's own exception, such as an
            // SQLException from the insert, instead of the wrapper.
            throw e1.getCause();
        }
        return row;
    }

    public  void getConfigurationAsync(
            final Object theObject,
            final DatabaseHandler<Configuration> theHandler) {

        // Success and failure both go through handleConfigurationLoadFinished, so the handler
        // receives either a list or an exception.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Configuration> theSettings= getConfigurationBackground();
                    handleConfigurationLoadFinished(theSettings, theObject, null, theHandler);
                }
                catch(Exception ex){
                    handleConfigurationLoadFinished (null, theObject, ex, theHandler);
                }
            }
        });
    }

    /**
     * Loads the configuration on the executor and waits for the result.
     * Returns null if no settings are stored or if interrupted.
     */
    public Configuration getConfigurationSync() throws Throwable {
        Configuration setting = null;
        Future<List<Configuration>> configList = mExecutor.submit(new Callable<List<Configuration>>() {

            @Override
            public List<Configuration> call() {
                return getConfigurationBackground();
            }
        });

        List<Configuration> row;
        try {
            row = configList.get();
        } catch (InterruptedException e1) {
            return setting;
        } catch (ExecutionException e1) {
            throw e1.getCause();
        }
        // The background list holds at most one Configuration, so an empty list, meaning no
        // setting rows for this client, gives null here.
        if (row.size() > 0)
            setting = row.get(0);
        return setting;
    }
    //endregion

    //region private methods

    private Setting cursorToSetting(Cursor cursor) {
        //return null if the setting_id column is missing
        long tableIdentifier = cursor.getColumnIndex("setting_id");
        Setting theSetting = null;

        // Only setting_id is checked; the other columns are looked up by name and must be in the
        // cursor, which the query in getConfigurationBackground ensures.
        if(tableIdentifier != -1) {
            theSetting = new Setting();
            theSetting.setId(cursor.getLong((int) tableIdentifier));
            theSetting.setKey(cursor.getString(cursor.getColumnIndex("key")));
            theSetting.setCaption(cursor.getString(cursor.getColumnIndex("caption")));

            // Only a stored value of exactly 1 sets the flag; any other value leaves the Setting's
            // own default.
            if(cursor.getLong(cursor.getColumnIndex("optional")) == 1)
                theSetting.setOptional(true);
            if(cursor.getLong(cursor.getColumnIndex("manual")) == 1)
                theSetting.setManual(true);

            theSetting.setDefaultValue(cursor.getString(cursor.getColumnIndex("defaultvalue")));
            theSetting.setAdditionalOptions(cursor.getString(cursor.getColumnIndex("additionaloptions")));
        }
        return theSetting;
    }

    /**
     * The delete removes only the setting rows of the current client. All inserted
     * rows carry the current client id. Returns the list size without checking executeInsert's
     * results.
     */
    private long deleteAndInsertSettingsIdBackground(List<Setting> theSettings) {
        // Compiled once per helper instance and reused by every later call.
        if (mStatementInsertSetting == null) {
            mStatementInsertSetting = mDatabase.compileStatement(loadAsset("sql/statements/insertsetting.sql"));
        }

        //delete old entries and insert new entries
        mDatabase.beginTransaction();
        // The delete and all inserts commit together: if any insert throws, endTransaction runs
        // without setTransactionSuccessful, the work is rolled back and the old settings remain.
        try {
        mDatabase.delete("setting", "client_id=?", new String[] { getClientId() });

        for(Setting theSetting : theSettings){
            SQLiteStatement theStatement = mStatementInsertSetting;

            // The statement's bindings are never cleared, so every row must bind all seven
            // parameters again.
            theStatement.bindString (1, theSetting.getKey());
            theStatement.bindString (2, theSetting.getCaption());

            // Booleans are stored as 1 or 0, which matches the == 1 test in cursorToSetting.
            if(theSetting.isOptional())
                theStatement.bindLong(3, 1);
            else
                theStatement.bindLong(3, 0);

            if(theSetting.isManual())
                theStatement.bindLong(4, 1);
            else
                theStatement.bindLong(4, 0);

            theStatement.bindString (5, theSetting.getDefaultValue());
            theStatement.bindLong(6, Long.parseLong(getClientId()));

            // bindNull is needed here because the statement is reused; without it, a row with no
            // options would keep the previous row's options.
            if(theSetting.getAdditionalOptions() != null)
                theStatement.bindString(7, theSetting.getAdditionalOptions());
            else
                theStatement.bindNull(7);

            theStatement.executeInsert();
        }
        mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }

        // Returns the size of the input list, not the number of rows written; three settings give
        // 3 even if an executeInsert returned -1.
        return theSettings.size();
    }

    private List<Configuration> getConfigurationBackground(){
        List<Configuration> conf = new ArrayList<Configuration>();

        Cursor cursor  = mDatabase.rawQuery("select setting_id,key,caption,optional,manual,defaultvalue,additionaloptions from setting where client_id=?", new String[] {getClientId()});
        // If the client has no setting rows, the global table is not read and an empty list is
        // returned.
        if (cursor.moveToFirst()) {

            Configuration config = new Configuration();

            while (!cursor.isAfterLast()) {
                Setting s = cursorToSetting(cursor);

                // Keys that match no branch are dropped, and if a key appears twice, the later row
                // replaces the earlier one.
                if (s.getKey().equals("employee"))
                    config.setEmployee(s);
                else if (s.getKey().equals("project"))
                    config.setProject(s);
                else if (s.getKey().equals("document"))
                    config.setDocument(s);
                else if (s.getKey().equals("phase"))
                    config.setPhase(s);
                else if (s.getKey().equals("position"))
                    config.setPosition(s);
                else if (s.getKey().equals("subposition"))
                    config.setSubPosition(s);
                else if (s.getKey().equals("wage"))
                    config.setWage(s);
                else if (s.getKey().equals("wagegroup"))
                    config.setWageGroup(s);
                else if (s.getKey().equals("regie"))
                    config.setRegie(s);
                else if (s.getKey().equals("pretext"))
                    config.setPreText(s);

                cursor.moveToNext();
            }

            // Global values are passed on as raw strings; keys other than the five listed below
            // are ignored.
            Cursor globalCursor = mDatabase.rawQuery("select key,value from global where client_id=?", new String[] { getClientId() });

            if(globalCursor.moveToFirst()) {
                while (!globalCursor.isAfterLast()) {
                    if(globalCursor.getString(0).equals("name"))
                        config.setName(globalCursor.getString(1));
                    else if(globalCursor.getString(0).equals("timemode"))
                        config.setTimeMode(globalCursor.getString(1));
                    else if(globalCursor.getString(0).equals("enablebarcode"))
                        config.setEnableBarcode(globalCursor.getString(1));
                    else if(globalCursor.getString(0).equals("locationtracking"))
                        config.setLocationTracking(globalCursor.getString(1));
                    else if (globalCursor.getString(0).equals("enablematerialusage"))
                        config.setMaterialUsageEnabled(globalCursor.getString(1));

                    globalCursor.moveToNext();
                }
            }
            // Added only after both cursors have been read, so at most one Configuration is ever
            // returned.
            conf.add(config);
            globalCursor.close();
        }
        cursor.close();
        return conf;
    }
    private void handleConfigurationLoadFinished(
            final List<Configuration> theSettings,
            final Object theObject,
            final Exception theException,
            final DatabaseHandler<Configuration> theHandler) {

        // Posting moves the callback off the executor thread onto the main handler's thread, so
        // the handler never runs inside the background task.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                theHandler.onLoadFinished(theSettings, theObject, theException);
            }
        });
    }
    //endregion
}
