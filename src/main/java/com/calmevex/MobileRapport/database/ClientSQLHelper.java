package com.calmevex.MobileRapport.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.calmevex.MobileRapport.interfaces.DatabaseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Implements a handler class to access the sql database
 *
 */
public class ClientSQLHelper extends BaseSQLHelper {

	/**
	 * Compiled lazily on first use and reused afterwards, so each call rebinds its parameters on
	 * the same statement object.
	 */
	private SQLiteStatement mStatementInsertClient = null;
	private SQLiteStatement mStatementSelectClientId = null;
	private SQLiteStatement mStatementUpdateClient = null;
	
	public ClientSQLHelper(Context theContext) {
		super(theContext);

	}

	/**
	 * Loads all client names asynchronously.
	 * <p>
	 * When the load finishes, the handler's onLoadFinished is executed on the main
	 * thread with the data or an exception.
	 * </p>
	 * 
	 * @param theObject the object that is passed on to the handler.
	 * @param theHandler The handler to handle the load.
	 */
	public void getClientsAsync(final Object theObject, final DatabaseHandler<String> theHandler) {
			mExecutor.submit(new Runnable() {
				@Override
				public void run() {

					// On SQLException the handler gets a null list plus the exception; on success
					// the list is never null, only possibly empty.
					List<String> aClientList = null;
					try {
						aClientList = executeSelectClientsBackground();

						// post results to the handler
						handleClientsLoadFinished(aClientList, theObject, null, theHandler);

					}
					// catch DB exceptions and forward them to the handler
					catch (SQLException theException) {

						handleClientsLoadFinished(null, theObject, theException, theHandler);
					}
				}
			});
	}




	/**
	 * Update or insert a single client in the database over a runnable and return immediately.
	 * Runs on the executor thread.
	 *
	 * @param theClient The name of the client that is to be updated.
	 * @param theInputDate The input date.
	 *
	 * @throws SQLException Thrown that represents a SQL error.
	 */

	public void updateOrInsertClientAsync(final String theClient, final Date theInputDate) throws SQLException {

			// The returned Future is not kept, so the caller never sees the client id or any
			// exception from this run.
			mExecutor.submit(new Runnable() {

				@Override
				public void run() {
					updateOrInsertClientBackground(theClient, theInputDate);

				}
			});
	}

	/**
	 * Update or insert a single client in the database over a callable and waits for the operation to return.
	 * Runs on the executor thread.
	 * 
	 * 
	 * @param theClientName - The name of the new or existing client.
	 * @param theInputDate - The input date.
	 * 
	 * @throws Throwable The throwable that is to be thrown. 
	 * @throws SQLException Thrown that represents a SQL error.
	 */

	public long updateOrInsertClientSync(final String theClientName, final Date theInputDate) throws Throwable {
		
				// Blocks the calling thread until the executor has run the work.
				Future<Long> aFuture = mExecutor.submit(new Callable<Long>() {

					@Override
					public Long call() {
						Long aNewClientId = updateOrInsertClientBackground(theClientName, theInputDate);
                        return aNewClientId;
					}
				});

				Long aNewId;
				try {
					aNewId = aFuture.get();
				} catch (InterruptedException e) {
					// An interrupted wait yields 0, which differs from the -1 that means the
					// client could not be found.
					return Long.parseLong("0");
				} catch(ExecutionException e) {
					// Unwraps the executor's wrapper so the caller receives the exception thrown
					// by the background work itself.
					throw e.getCause();
				}
		return aNewId;
	}

	/**
	 * Executes the SQL command for inserting a new client in the database.
	 * The statement will be pre-compiled for future use.
	 *
	 * @param theClientName the name of the new client.
	 * @param theInputDate the input date.
	 *
	 * @return the new ID for the Client.
	 */

	private long executeInsertClientStatement(String theClientName, Date theInputDate) {

		if (mStatementInsertClient == null) {
			mStatementInsertClient = mDatabase.compileStatement(loadAsset("sql/statements/insertclient.sql"));
		}
		SQLiteStatement aStatement = mStatementInsertClient;
		aStatement.clearBindings();

		if (theClientName != null) {
			aStatement.bindString(1, theClientName);
			
			if(theInputDate != null) {
			    aStatement.bindString(2, SIMPLE_DATE_FORMAT.format(theInputDate));
			}
		}

		aStatement.execute();

		// The id is read back by name after inserting, so it is the id of the row matching that
		// name.
		return executeSelectClientIdStatement(theClientName);
	}

	/**
	 * Executes the SQL command for returning the id of a client in the database.
	 * The statement will be pre-compiled for future use.
	 *
	 * @param theName the name of the client.
	 *
	 * @return the ID for the client with the given name or -1 if the client does not exist.
	 */
	private long executeSelectClientIdStatement(String theName) {
		if (mStatementSelectClientId == null) {
			mStatementSelectClientId = mDatabase.compileStatement(loadAsset("sql/statements/selectclientid.sql"));
		}
		SQLiteStatement aStatement = mStatementSelectClientId;

		aStatement.bindString(1, theName);

		long aResult = -1;
		try {
			// Throws SQLiteDoneException when the query returns no row, which maps to -1.
			aResult = aStatement.simpleQueryForLong();
		} catch (SQLiteDoneException e) {
			// return -1 instead
		}

		return aResult;
	}

	/**
	 * Executes the SQL command for getting all client names
	 *
	 * @return A List of strings that represent the names of the clients
	 */
	private List<String> executeSelectClientsBackground() {
		List<String> aResult = new ArrayList<String>();
		String query = loadAsset("sql/statements/selectclientids.sql");
		// Go through the cursor values and put them into a list
		Cursor cursor = mDatabase.rawQuery(query, null);
		// An empty result leaves moveToFirst false and yields an empty list.
		boolean moveToFirst = cursor.moveToFirst();
		if (moveToFirst) {
            while (!cursor.isAfterLast()) {
                String aClientID = cursorToClient(cursor);
                // Rows that map to null are left out of the list.
                if (aClientID != null) {
                    aResult.add(aClientID);
                }
                cursor.moveToNext();
            }
        }
		cursor.close();

		return aResult;
	}

	/**
	 * Executes the SQL command for updating a Client in the database.
	 * The statement will be pre-compiled for future use.
	 *
	 * @param theClientName the name of the client.
	 * @param theInputDate the input date.
	 *
	 * @return the ID for the client with the given name or -1 if the client does not exist.
	 */

	private long executeUpdateClientStatement(String theClientName, Date theInputDate) {

		if (mStatementUpdateClient == null) {
			mStatementUpdateClient = mDatabase.compileStatement(loadAsset("sql/statements/updateclient.sql"));
		}
		SQLiteStatement aStatement = mStatementUpdateClient;

		if (theClientName != null) {
			// Bind order is date first, then name, and must match the placeholders in
			// updateclient.sql. The date must be non-null here whenever a name is given.
			aStatement.bindString(1, SIMPLE_DATE_FORMAT.format(theInputDate));
			aStatement.bindString(2, theClientName);
		}

		aStatement.execute();

		// The update's own row count is not used. Whether the client exists is decided by this
		// lookup, and -1 makes the caller insert.
		return executeSelectClientIdStatement(theClientName);
	}

	/**
	 * Posts the result of loading clients to the handler on the main thread.
	 *
	 * @param theClients The clients that have been loaded, or null on error
	 * @param theObject The object that is passed on to the handler
	 * @param theException The exception that occurred, or null
	 * @param theHandler The handler that receives the result
	 */
	private void handleClientsLoadFinished(final List<String> theClients, final Object theObject, final Exception theException, final DatabaseHandler<String> theHandler) {
		// Posting to mMainHandler makes onLoadFinished run on the main thread, not on the executor
		// thread.
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				theHandler.onLoadFinished(theClients, theObject, theException);
			}
		});
	}

	/**
	 * Update an existing or insert a single one in the database. Runs on the executor thread.
	 *
	 * @param theClientName – the name of the new client.
	 * @param theInputDate – the input date.
	 *
	 * @return The ID of the client, or -1 if it could not be found.
	 */
	private long updateOrInsertClientBackground(String theClientName, Date theInputDate) {

		 // first try to update an existing client with the given name
		long aResult = executeUpdateClientStatement(theClientName, theInputDate);

		// client does not exist, insert it
		if (aResult == -1) {
			// Insert only when the update found no row with this name, so a name already present
			// is never inserted twice.
			aResult = executeInsertClientStatement(theClientName, theInputDate);
		}

		return aResult;
	}

}
