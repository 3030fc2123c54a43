/*
 * Keeps wage rows for the current client in a SQLite table: it loads them by name or as the online
 * set, counts them, saves them by update-or-insert, clears the online flag and deletes purgeable
 * rows. Each public method runs its database work as a task on the inherited mExecutor. Async
 * loads report through a DatabaseHandler that is posted via mMainHandler, and Sync methods block
 * on the Future and turn failures into a default value or a rethrow. Saving runs the update
 * statement, then looks the id up by name and client, and inserts only when that lookup finds
 * nothing. The client id from getClientId scopes every query and every write.
 */
package com.calmevex.MobileRapport.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.model.EBookingState;
import com.calmevex.MobileRapport.model.Wage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class WageSQLHelper extends BaseSQLHelper
{
    // Member Variables
    private String[] mAllColumns = {
            "wage_id",
            "name",
            "groupname",
            "description"};

    private SQLiteStatement   mStatementInsertWage    =null;
    private SQLiteStatement   mStatementSelectWageId  =null;
    private SQLiteStatement   mStatementUpdateWage    =null;
    // Public Methods
    public WageSQLHelper(Context theContext)
    {
        super(theContext);
    }

    /**
     * When the delete is done the handler gets a null list, plus the caught exception if the
     * delete failed.
     */
    public void deletePurgeableWagesAsync(final Object theObject, final DatabaseHandler<Wage> theHandler)
    {
        mExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    deletePurgeableWagesBackground();
                    handleDeletePurgeableWagesFinished(theObject, null, theHandler);

                }
                catch (Exception aException)
                {
                    handleDeletePurgeableWagesFinished(theObject, aException, theHandler);
                }
            }
        });

    }

    /**
     * Returns 0 on interrupt or on any failure in the count query; otherwise it returns the
     * integer in the first column of the first row.
     */
    public int getWageCountSync()
    {
        int aCount = 0;
        Future<Integer> aWageCountFuture = mExecutor.submit(new Callable<Integer>()
        {
            public Integer call()
            {
                final String aQuery = loadAsset("sql/statements/countwages.sql");
                final Cursor aCursor = mDatabase.rawQuery(aQuery, new String[] {getClientId()});
                aCursor.moveToFirst();
                int anInt = aCursor.getInt(0);
                aCursor.close();

                return anInt;
            }
        });
        Integer anInteger;
        try
        {
            anInteger = aWageCountFuture.get();
        }
        catch (InterruptedException e)
        {
            return aCount;
        }
        catch (ExecutionException e)
        {
            // Rethrowing the cause only to catch it at once means every failure ends in the same
            // fallback of 0.
            try
            {
                throw e.getCause();
            }
            catch (Throwable throwable)
            {
                return aCount;
            }
        }

        return anInteger;

    }

    public void getWageForNameAsync(final String theName, final Object theObject, final DatabaseHandler<Wage> theHandler)
    {
        mExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final List<Wage> aResult = getWagesImplBackground(theName);
                    handleWageLoadFinished(aResult, theObject, null, theHandler);
                }
                catch (Exception aException)
                {
                    handleWageLoadFinished(null, theObject, aException, theHandler );
                }
            }
        });
    }

    /**
     * Swallows every error: a failed query, a failed wait or no matching row all give null, and
     * with several matches the first one in name order is returned.
     */
    public Wage getWageForNameSync(final String theWageName)
    {
        Future<List<Wage>> wageFuture = mExecutor.submit(new Callable<List<Wage>>()
        {
            public List<Wage> call()
            {
                List<Wage> aWage = null;
                try
                {
                    aWage = getWagesImplBackground(theWageName);
                }
                catch (Exception theE)
                {

                }

                return aWage;
            }
        });
        Wage aWage = null;
        try
        {
            List<Wage> aResult = wageFuture.get();

            if(aResult!=null && aResult.size()>0)
            {
                aWage = aResult.get(0);
            }
        }
        catch (Exception theE)
        {

        }
        return aWage;
    }

    public void getWagesAsync( final Object theObject, final DatabaseHandler<Wage> theHandler)
    {
        mExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // A null name selects every row of this client whose isonline is 1, sorted by
                    // name.
                    final List<Wage> aResult = getWagesImplBackground(null);
                    handleWageLoadFinished(aResult, theObject, null, theHandler);
                }
                catch (Exception aException)
                {
                    handleWageLoadFinished(null, theObject, aException, theHandler );
                }
            }
        });
    }

    /**
     * Fire-and-forget: the where clause is null, so isonline becomes 0 on every wage row
     * regardless of client.
     */
    public void resetIsOnline()
    {
        mExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                final ContentValues aValues = new ContentValues();
                aValues.put("isonline", Integer.valueOf(0));
                mDatabase.update("wage", aValues, null, null);
            }
        });
    }

    public void updateOrInsertWageAsync( final Wage theWage) throws SQLException
    {
        mExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                updateOrInsertWageBackground( theWage);
            }
        });
    }

    public long updateOrInsertWageSync( final Wage theWage) throws Throwable
    {
        Future<Long> anIdFuture = mExecutor.submit(new Callable<Long>()
        {
            public Long call()
            {
                return updateOrInsertWageBackground(theWage);
            }
        });
        Long anId;
        try
        {
            anId = anIdFuture.get();
        }
        catch (InterruptedException e)
        {
            return Long.parseLong("0");
        }
        catch (ExecutionException e)
        {
            throw e.getCause();
        }
        // The background task already wrote the id into the wage; setting it here again leaves the
        // same value.
        theWage.setId(anId);
        return anId;

    }

    // Private Methods

    private void deletePurgeableWagesBackground()
    {
        final String aQuery = loadAsset("sql/statements/deletepurgeablewages.sql");
        // A delete statement run through rawQuery; its four parameters are 0, the ordinal of
        // bUploaded, the client id and 0.
        final Cursor aCursor = mDatabase.rawQuery(aQuery, new String[]{String.valueOf(0),
                String.valueOf(EBookingState.bUploaded.ordinal()),
                getClientId(),
                String.valueOf(0)
        }
        );
        // the statement is only run when the cursor is read
        aCursor.moveToFirst();
        aCursor.close();
    }

    private long executeInsertWageStatement(final Wage theWage)
    {
        if (mStatementInsertWage == null)
        {
            mStatementInsertWage = mDatabase.compileStatement(loadAsset("sql/statements/insertwage.sql"));
        }

        final SQLiteStatement  aStatement = mStatementInsertWage;
        aStatement.clearBindings();
        if (theWage.getName() !=null) aStatement.bindString(1, theWage.getName());
        if (theWage.getGroupName() !=null) aStatement.bindString(2, theWage.getGroupName());
        if (theWage.getDescription() !=null) aStatement.bindString(3, theWage.getDescription());
        // getClientId must hold a numeric string, since it is parsed as a long here and a
        // non-numeric value would throw NumberFormatException.
        aStatement.bindLong(4, Long.parseLong(getClientId()));
        aStatement.bindLong(5, 1L);
        aStatement.execute();

        // The new id is found by looking up name and client rather than taken from an insert row
        // id, so it depends on that pair finding the row just written.
        return executeSelectWageIdStatement(theWage.getName());
    }

    private long executeSelectWageIdStatement(final String theName)
    {
        if (mStatementSelectWageId == null)
        {
            mStatementSelectWageId = mDatabase.compileStatement(loadAsset("sql/statements/selectwageid.sql"));
        }

        final SQLiteStatement  aStatement = mStatementSelectWageId;
        aStatement.clearBindings();
        // A null name leaves parameter 1 unbound, and the earlier clearBindings makes it NULL.
        if (theName !=null) aStatement.bindString(1, theName);
        aStatement.bindLong(2, Long.parseLong(getClientId()));

        long anId = -1;
        try
        {
            // simpleQueryForLong throws SQLiteDoneException when no row matches; that case is
            // caught and gives -1, which tells the caller to insert.
            anId = aStatement.simpleQueryForLong();
        }
        catch (SQLiteDoneException e)
        {
        }
        return anId;
    }

    /**
     * Updates the group and description by name and client, then returns the looked-up id; for a
     * name not yet stored nothing is updated and the lookup returns -1.
     */
    private long executeUpdateWageStatement(final Wage theWage)
    {

        if (mStatementUpdateWage== null)
        {
            mStatementUpdateWage= mDatabase.compileStatement(loadAsset("sql/statements/updatewage.sql"));
        }

        final SQLiteStatement  aStatement = mStatementUpdateWage;
        aStatement.clearBindings();
        if (theWage.getGroupName() !=null) aStatement.bindString(1, theWage.getGroupName());
        if (theWage.getDescription() !=null) aStatement.bindString(2, theWage.getDescription());
        aStatement.bindLong(3, 1L);

        if (theWage.getName() !=null) aStatement.bindString(4, theWage.getName());
        aStatement.bindLong(5, Long.parseLong(getClientId()));
        aStatement.execute();
        return executeSelectWageIdStatement(theWage.getName());
    }

    private List<Wage> getWagesImplBackground(final String theName) throws Exception
    {
        List<Wage>  aWages = new ArrayList<>();
        Cursor cursor = null;
        if (theName == null)
        {
            cursor =
                mDatabase.query("wage",
                    mAllColumns, "isonline=1 and client_id=?", new String[] {getClientId()}, null, null, "name");
        }
        else
        {
            // A name lookup does not filter on isonline, so it can also return wages whose online
            // flag has been reset.
            cursor =
                mDatabase.query("wage",
                    mAllColumns, "name=? and client_id=?", new String[] {theName, getClientId()}, null, null, "name");

        }
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop does
        // not run and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Wage aWage = cursorToWage(cursor);
            aWages.add(aWage);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return aWages;
    }

    private void handleDeletePurgeableWagesFinished(final Object theObject, final Exception theException,
                                                    final DatabaseHandler<Wage> theHandler)
    {
        mMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The list argument is always null, because a delete has no rows to return.
                theHandler.onLoadFinished(null, theObject, theException);
            }
        });
    }

    private void handleWageLoadFinished(final List<Wage> theWages, final Object theObject, final Exception theException,
                                        final DatabaseHandler<Wage> theHandler)
    {
        mMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                theHandler.onLoadFinished(theWages, theObject, theException);
            }
        });
    }

    /**
     * For example, a wage named "A" that is not yet stored makes the update step return -1, so it
     * is inserted and the id found for "A" is written back into the wage object.
     */
    private long updateOrInsertWageBackground(final Wage theWage)
    {
        long anId = executeUpdateWageStatement(theWage);
        if(anId ==-1) {
            anId = executeInsertWageStatement(theWage);
        }
        theWage.setId(anId);
        return anId;
    }
}
