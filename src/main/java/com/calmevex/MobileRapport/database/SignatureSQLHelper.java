/*
 * Keeps signature rows in a SQLite table: it inserts, updates, marks as uploaded, deletes and
 * loads them, and each public method runs its database work as a task on the inherited mExecutor.
 * The load methods return at once and pass a list or an exception to a DatabaseHandler through
 * handleSignatureLoadFinished, while the Sync methods block on the task's Future. Writes reuse
 * three SQLiteStatement fields that are compiled from SQL asset files on first use and then kept
 * for later calls. Saving tries an update first and inserts only when the update step yields the
 * id -1.
 */
package com.calmevex.MobileRapport.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.model.EBookingState;
import com.calmevex.MobileRapport.model.Signature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import sd.sdutils.Constants;

public class SignatureSQLHelper extends BaseSQLHelper
{
    // Member Variables
SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
/**
 * Compiled the first time it is needed and then reused for every call, so its bindings must be
 * cleared before each use.
 */
private   SQLiteStatement mStatementInsertSignature =null;
private   SQLiteStatement mStatementUpdateSignature =null;
private   SQLiteStatement mStatementUpdateSignatureUploaded =null;

// Public Methods

    public SignatureSQLHelper(Context theContext)
    {
        super(theContext);

    }

    /**
     * Blocks until the delete task finishes and returns the number of rows removed; any failure or
     * interrupt is swallowed, so the caller gets 0 in that case.
     */
    public long deleteSignatureSync(final long theSignatureId)
    {
        Future<Long> countFuture = mExecutor.submit(new Callable<Long>()
        {
            public Long call()
            {
                return deleteSignatureBackground(theSignatureId);
            }
        });
        Long count = Long.valueOf(0);
        try
        {
            count = countFuture.get();
        }
        catch (Exception e)
        {
        }
        return count;
    }

    /**
     * Returns at once; the handler later receives either the list of purgeable signatures with a
     * null exception, or a null list with the exception that was caught.
     */
    public void getPurgeableSignaturesAsync(final Date thePurgeDataThresholdDate, final Object theObject, final DatabaseHandler<Signature> theHandler)
    {
        mExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final List<Signature> aResult = getPurgeableSignaturesBackground(thePurgeDataThresholdDate);
                    handleSignatureLoadFinished(aResult, theObject, null, theHandler);
                }
                catch (Exception aException)
                {
                    handleSignatureLoadFinished(null, theObject, aException, theHandler);

                }
            }
        });

    }

    public void getSignatureByIdAsync(final long theSignatureId, final Object theObject, final DatabaseHandler<Signature> theHandler)
    {
        mExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final List<Signature> aResult = getSignatureByIdBackground(theSignatureId);
                    handleSignatureLoadFinished(aResult, theObject, null, theHandler);
                }
                catch (Exception aException)
                {
                    handleSignatureLoadFinished(null, theObject, aException, theHandler);

                }
            }
        });

    }

    /**
     * Failures inside the task are not thrown from here; they reach the handler as the exception
     * argument.
     */
    public void getSignaturesToBeUploadedAsync(final Object theObject, final DatabaseHandler<Signature> theHandler) throws SQLException
    {
        mExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final List<Signature> aResult = selectSignaturesToBeUploadedBackground();
                    handleSignatureLoadFinished(aResult, theObject, null, theHandler);
                }
                catch (Exception aException)
                {
                    handleSignatureLoadFinished(null, theObject, aException, theHandler);
                }
            }
        });
    }

    /**
     * Blocks the caller; a failure in the query comes back as ExecutionException wrapping the
     * original error.
     */
    public List<Signature> getSignaturesToBeUploadedSync() throws ExecutionException, InterruptedException
    {
        Future<List<Signature>> aSignatureFuture = mExecutor.submit(new Callable<List<Signature>>()
        {
            public List<Signature> call()
            {
                return selectSignaturesToBeUploadedBackground();
            }
        });
        List<Signature> aResult = aSignatureFuture.get();
        return aResult;
    }

    /**
     * Fire-and-forget: the Future is discarded, so an error in the update is held in that Future
     * and the caller is never told about it.
     */
    public void setSignatureUploadedAsync(final long theSignatureId) throws SQLException
    {
        mExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                updateSignatureBackground(theSignatureId);
            }
        });

    }

    public void updateOrInsertSignatureAsync(final Signature theSignature) throws SQLException
    {
        mExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                updateOrInsertSignatureBackground(theSignature);
            }
        });
    }

    /**
     * An interrupted wait yields 0, and a failure inside the task is unwrapped so the caller sees
     * the original exception, which is why this method declares Throwable.
     */
    public long updateOrInsertSignatureSync(final Signature theSignature) throws Throwable
    {
        Future<Long> idFuture = mExecutor.submit(new Callable<Long>()
        {
            public Long call()
            {
                return updateOrInsertSignatureBackground(theSignature);
            }
        });
        Long anId;
        try
        {
            anId = idFuture.get();
        }
        catch (InterruptedException e)
        {
            return Long.parseLong("0");
        }
        catch (ExecutionException e)
        {
            throw e.getCause();
        }
        return anId;

    }

    // Private Methods
    private long deleteSignatureBackground(final long theSignatureId)
    {
        // Uses a bound parameter instead of building the id into the where clause; the return
        // value is the count of deleted rows.
        final long aCount = mDatabase.delete("signature", "signature_id=?", new String[]{String.valueOf(theSignatureId)});
        return aCount;
    }

    private long executeInsertSignatureStatement(final Signature theSignature)
    {
        // Lazily compiles the insert statement from its asset the first time, then keeps it in the
        // field for reuse.
        if (mStatementInsertSignature == null)
        {
            mStatementInsertSignature = mDatabase.compileStatement(loadAsset("sql/statements/insertsignature.sql"));
        }

        final SQLiteStatement aStatement = mStatementInsertSignature;
        // Clearing is needed because the statement is shared: without it a parameter skipped below
        // for a null field would keep the previous signature's value instead of being NULL.
        aStatement.clearBindings();
        aStatement.bindLong(1, theSignature.getDocumentId());
        // A new random UUID is generated for every insert, so any UUID already set on the
        // signature is not written here.
        String aUUID = UUID.randomUUID().toString();
        if (aUUID != null)
        {
            aStatement.bindString(2, aUUID);
        }
        if (theSignature.getSignatureFilePath() != null)
        {
            aStatement.bindString(3, theSignature.getSignatureFilePath());
        }
        // A new row is always stored with the uploaded flag 0, so it is picked up by the
        // to-be-uploaded query.
        aStatement.bindLong(4, 0L);
        // bindString rejects null, so the addition and the booking summary image path must be
        // non-null here.
        aStatement.bindString(5, theSignature.getAddition());
        aStatement.bindString(6, theSignature.getBookingSummaryImageFilePath());
        if (theSignature.getSigningDateTime() != null)
            aStatement.bindString(7, mSimpleDateFormat.format(theSignature.getSigningDateTime()));
        final long anId = aStatement.executeInsert();
        return anId;
    }

    /**
     * Binds the same fields as the insert plus the row id as parameter 8; it returns the
     * signature's own id rather than a result from the database.
     */
    private long executeUpdateSignatureStatement( final Signature theSignature)
    {
        if (mStatementUpdateSignature == null)
        {
            mStatementUpdateSignature = mDatabase.compileStatement(loadAsset("sql/statements/updatesignature.sql"));
        }

        final SQLiteStatement aStatement = mStatementUpdateSignature;
        aStatement.clearBindings();
        aStatement.bindLong(1, theSignature.getDocumentId());

        String aUUID = theSignature.getUUID();
        if (aUUID != null)
        {
            aStatement.bindString(2, aUUID);
        }

        if (theSignature.getSignatureFilePath() != null)
        {
            aStatement.bindString(3, theSignature.getSignatureFilePath());
        }

        // The boolean upload state is stored as 1 or 0.
        aStatement.bindLong(4, (theSignature.isUploaded() ? 1 : 0));
        aStatement.bindString(5, theSignature.getAddition());
        aStatement.bindString(6, theSignature.getBookingSummaryImageFilePath());
        if (theSignature.getSigningDateTime() != null)
            aStatement.bindString(7, mSimpleDateFormat.format(theSignature.getSigningDateTime()));

        aStatement.bindLong(8, theSignature.getId());

        aStatement.execute();
        // Because this id is passed back unchanged, updateOrInsertSignatureBackground inserts only
        // when the signature carries id -1.
        return theSignature.getId();
    }

    private List<Signature> getSignatureByIdBackground(final long theSignatureId)
    {
        List<Signature> aSignatureList = new ArrayList<>();
        String aQuery = loadAsset("sql/statements/selectsignatureid.sql");

        final Cursor cursor = mDatabase.rawQuery(aQuery,
                new String[]{String.valueOf(theSignatureId)});

        // moveToFirst is false for an empty result, so an unknown id gives an empty list rather
        // than null.
        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                Signature aSign = cursorToSignature(cursor);
                aSignatureList.add(aSign);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return aSignatureList;
    }

    private List<Signature> getPurgeableSignaturesBackground(final Date thePurgeDataThresholdDate)
    {
        List<Signature> aPurgeableSignatures = new ArrayList<>();

        String aQuery = loadAsset("sql/statements/selectpurgeablesignatureid.sql");

        // The query takes two parameters: the literal 1, and the threshold date formatted with the
        // same pattern that is used to store signing times, so the two text values compare in date
        // order.
        final Cursor cursor =
                mDatabase.rawQuery(aQuery,
                        new String[]{"1", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(thePurgeDataThresholdDate)});

        final boolean isFirstRow = cursor.moveToFirst();
        if (isFirstRow)
        {
            while (!cursor.isAfterLast())
            {
                Signature aSignature = cursorToSignature(cursor);
                if (aSignature != null) aPurgeableSignatures.add(aSignature);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return aPurgeableSignatures;
    }

    /**
     * Posts the callback through mMainHandler, so the handler runs on that handler's thread and
     * not on the executor thread that did the query.
     */
    private void handleSignatureLoadFinished(final List<Signature> theSignatures, final Object theObject, final Exception theException, final DatabaseHandler<Signature> theHandler)
    {
        mMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                theHandler.onLoadFinished(theSignatures, theObject, theException);
            }
        });
    }

    private List<Signature> selectSignaturesToBeUploadedBackground()
    {
        List<Signature> aSignatureList = new ArrayList<>();
        String aQuery = loadAsset("sql/statements/selectsignature.sql");

        // Uses enum ordinals as stored values, so reordering EBookingState would change which rows
        // match; the empty-string constant and 0 fill the first two parameters of the asset query.
        final Cursor cursor = mDatabase.rawQuery(aQuery,
                new String[]{String.valueOf(0),
                        Constants.STRING_EMPTY,
                        String.valueOf(EBookingState.bUploaded.ordinal()),
                        String.valueOf(EBookingState.bDraft.ordinal()),
                        String.valueOf(EBookingState.bFinished.ordinal())});

        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                Signature aSign = cursorToSignature(cursor);
                aSignatureList.add(aSign);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return aSignatureList;
    }

    private long updateOrInsertSignatureBackground(final Signature theSignature)
    {
        Long anId = executeUpdateSignatureStatement(theSignature);
        // For example, a signature with id -1 makes the update step return -1, so a new row is
        // inserted and the insert's row id is returned; with id 7 the update's 7 is returned.
        if (anId == -1)
        {
            anId = executeInsertSignatureStatement(theSignature);
        }
        return anId;
    }

    private void updateSignatureBackground(final long theSignatureId)
    {
        if (mStatementUpdateSignatureUploaded == null)
        {
            mStatementUpdateSignatureUploaded = mDatabase.compileStatement(
                    loadAsset("sql/statements/updatesignatureuploaded.sql"));

        }
        // Both parameters are bound again on each call, so no clearBindings is needed: 1 is the
        // uploaded flag and the second parameter is the row id.
        mStatementUpdateSignatureUploaded.bindLong(1, 1L);
        mStatementUpdateSignatureUploaded.bindLong(2, theSignatureId);
        mStatementUpdateSignatureUploaded.execute();

    }
}
