/*
 * Stores key/value settings per client in the shared database, for example the latest change date
 * for wages, materials, projects and employees. Reads go through getGlobalForKeySync, which runs
 * the query on mExecutor and blocks on the Future; getChangeDate wraps it and falls back to a
 * default timestamp. Writes follow the same update, then lookup, then insert path as employees,
 * using three statements that are compiled the first time they are used and reused on later calls.
 */
package com.calmevex.MobileRapport.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.calmevex.MobileRapport.model.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class GlobalSQLHelper extends BaseSQLHelper {
    //Todo: man sollte sich mal überlegen, ob man hier nicht sauberer abstrahieren kann...
    public static final String LATEST_WAGE_CHANGEDATE = "latest_wage_changedate";
    /**
     * Each of these key constants names one kind of record whose latest change date is stored as a
     * Global row and read back through getChangeDate.
     */
    public static final String LATEST_MATERIAL_CHANGEDATE = "latest_material_changedate";
    public static final String LATEST_PROJECT_CHANGEDATE = "latest_project_changedate";
    public static final String LATEST_EMPLOYEE_CHANGEDATE = "latest_employee_changedate";
    //TODO: Check, ob das so wirklich clever ist...
    private static final String CHANGEDATE_DEFAULT_TIMESTAMP = new String("1970-01-01T00:00:00.000+00:00");
    /**
     * Compiled from its asset on the first insert and kept for later calls.
     */
    private SQLiteStatement mStatementInsertGlobal = null;
    private SQLiteStatement mStatementSelectGlobalId = null;
    private SQLiteStatement mStatementUpdateGlobal = null;

    public GlobalSQLHelper(Context context) {
        super(context);
    }

    /**
     * Returns the stored value for the key, or the default timestamp when no row exists or the
     * stored value is null.
     */
    public String getChangeDate(String theLastChangedKeyword) throws ExecutionException, InterruptedException {
        String changeDate = CHANGEDATE_DEFAULT_TIMESTAMP;
        Global global = getGlobalForKeySync(theLastChangedKeyword);
        if (global != null && global.getValue() != null) {
            changeDate = global.getValue();
        }
        return changeDate;
    }

    /**
     * Blocks until the query finishes; an exception from the query arrives wrapped in
     * ExecutionException. When several rows match, the first row of the result is used.
     */
    public Global getGlobalForKeySync(final String theKey) throws ExecutionException, InterruptedException {
        Future<List<Global>> globals = mExecutor.submit(new Callable<List<Global>>() {
            @Override
            public List<Global> call() {
                return getGlobalsForKeyBackground(theKey);
            }
        });
        List<Global> result = globals.get();
        return result != null && result.size() > 0 ? result.get(0) : null;
    }

    /**
     * Fire-and-forget: errors stay in the discarded Future and never reach the caller.
     */
    public void updateOrInsertGlobalAsync(final Global theGlobal) throws SQLException {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                updateOrInsertGlobalBackground(theGlobal);
            }
        });
    }

    /**
     * Example: for a key that was never saved, the update matches nothing, the lookup returns -1,
     * and the insert runs; its id is then read back by key and stored with setId.
     */
    public long updateOrInsertGlobalBackground(Global theGlobal) throws SQLException {
        long rowId;
        //Versuche zuerst zu updaten
        rowId = executeUpdateGlobalStatement(theGlobal);
        if (rowId == -1) //Update has failed, lets insert
        {
            rowId = executeInsertGlobalStatement(theGlobal);
        }
        theGlobal.setId(rowId);
        return rowId;
    }

    /**
     * An interrupted wait returns 0 without setting the id; a failure is rethrown as its original
     * cause.
     */
    public long updateOrInsertGlobalSync(final Global theGlobal) throws Throwable {
        Future<Long> global = mExecutor.submit(new Callable<Long>() {
            @Override
            public Long call() {
                return updateOrInsertGlobalBackground(theGlobal);
            }
        });
        Long row;
        try {
            row = global.get();
        } catch (InterruptedException e) {
            return Long.parseLong("0");
        } catch (ExecutionException e) {
            throw e.getCause();
        }
        theGlobal.setId(row);
        return row;
    }

    private long executeInsertGlobalStatement(Global theGlobal) throws SQLException {
        if (mStatementInsertGlobal == null) {
            mStatementInsertGlobal = mDatabase.compileStatement(loadAsset("sql/statements/insertglobal.sql"));
        }
        SQLiteStatement statement = mStatementInsertGlobal;
        //KEY
        if (theGlobal.getKey() != null) {
            statement.bindString(1, theGlobal.getKey());
        }
        //VALUE
        if (theGlobal.getValue() != null) {
            statement.bindString(2, theGlobal.getValue());
        } else {
            statement.bindNull(2);
        }
        //CLIENTID
        statement.bindLong(3, Long.parseLong(getClientId()));

        // The id returned to the caller comes from the lookup by key, not from executeInsert.
        long newId = statement.executeInsert();
        if (newId != -1) {
            //Der Eintrag wurde eingefügt und der Primary Key kann ausgelesen werden
            newId = executeSelectGlobalIdStatement(theGlobal.getKey());
        }
        return newId;
    }

    /**
     * Returns -1 when no row has this key for the client, which simpleQueryForLong signals with
     * SQLiteDoneException.
     */
    private long executeSelectGlobalIdStatement(String theKey) throws SQLException {
        if (mStatementSelectGlobalId == null) {
            mStatementSelectGlobalId = mDatabase.compileStatement(loadAsset("sql/statements/selectglobalid.sql"));
        }
        SQLiteStatement statement = mStatementSelectGlobalId;
        if (theKey != null) {
            statement.bindString(1, theKey);
        }
        statement.bindLong(2, Long.parseLong(getClientId()));
        long rowId = -1;
        try {
            rowId = statement.simpleQueryForLong();
        } catch (SQLiteDoneException theException) {
            //Logic to acknowledge that this is sometimes thrown, and needs to be ignored
        }
        return rowId;
    }

    /**
     * The number of rows changed is not examined; the lookup by key alone decides whether an
     * insert follows.
     */
    private long executeUpdateGlobalStatement(Global theGlobal) throws SQLException {
        if (mStatementUpdateGlobal == null) {
            mStatementUpdateGlobal = mDatabase.compileStatement(loadAsset("sql/statements/updateglobal.sql"));
        }
        SQLiteStatement statement = mStatementUpdateGlobal;
        //VALUE
        if (theGlobal.getValue() != null) {
            statement.bindString(1, theGlobal.getValue());
        } else {
            statement.bindNull(1);
        }
        //KEY
        if (theGlobal.getKey() != null) {
            statement.bindString(2, theGlobal.getKey());
        }
        //CLIENTID
        statement.bindLong(3, Long.parseLong(getClientId()));

        statement.execute();

        return executeSelectGlobalIdStatement(theGlobal.getKey());
    }

    /**
     * Returns every row that matches the key and client; an empty cursor gives an empty list.
     */
    private List<Global> getGlobalsForKeyBackground(String theKey) {
        List<Global> globals = new ArrayList<>();

        Cursor cursor = mDatabase.rawQuery(loadAsset("sql/statements/selectglobalbykey.sql"), new String[]{theKey, getClientId()});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Global global = cursorToGlobal(cursor);
            globals.add(global);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return globals;
    }
}
