/*
 * Reads and writes phase rows for a project and the current client. The Async and Sync methods run
 * their work on the inherited mExecutor. Async methods deliver lists or counts to a
 * DatabaseHandler through mMainHandler, and Sync methods block on the Future. Saving a phase runs
 * an update bound with the phase's number, project id and client id, looks the id up again, and
 * inserts only when no id is found. This uses three statements compiled once from SQL assets and
 * then reused.
 */
package com.calmevex.MobileRapport.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.model.Phase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class PhaseSQLHelper extends BaseSQLHelper {

	private String[] mAllColumns = { "phase_id", "project_id", "number", "description" };

	/**
	 * Compiled on first use from insertphase.sql; positions 1 to 5 are project id, number,
	 * description, client id and office unique number.
	 */
	private SQLiteStatement mStatementInsertPhase = null;

	private SQLiteStatement mStatementSelectPhaseId = null;

	private SQLiteStatement mStatementUpdatePhase = null;

	public PhaseSQLHelper(final Context theContext) {
		super(theContext);
	}

	/**
	 * The handler receives the result through onCountFinished; on failure the count is 0 and the
	 * exception is passed along.
	 */
	public void getPhasesCountForProjectIdAsync(final long theProjectId, final DatabaseHandler<?> theHandler,
			final Object theObject) {
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					int result = getPhasesCountForProjectIdBackground(theProjectId);
					handlePhaseCountFinished(result, null, theObject, theHandler);
				} catch (Exception e) {
					handlePhaseCountFinished(0, e, theObject, theHandler);
				}
			}
		});
	}

	public void getPhasesForProjectAsync(final long theProjectId, final Object theObject,
			final DatabaseHandler<Phase> theHandler) {
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					List<Phase> result = getPhasesForProjectIdBackground(theProjectId);
					handlePhaseLoadFinished(result, theObject, null, theHandler);
				} catch (Exception e) {
					handlePhaseLoadFinished(null, theObject, e, theHandler);
				}
			}
		});
	}

	/**
	 * Returns the first phase of the project, or null if there is none.
	 * 
	 * @throws ExecutionException
	 * @throws InterruptedException
	 */
	public Phase getPhaseForProjectSync(final long theProjectId) throws ExecutionException, InterruptedException {
		Future<List<Phase>> futureResult = mExecutor.submit(new Callable<List<Phase>>() {
			@Override
			public List<Phase> call() {
				return getPhasesForProjectIdBackground(theProjectId);

			}
		});

		List<Phase> phases = futureResult.get();

		// Phases come back ordered by phase_id, so this is the phase with the lowest id; an empty
		// list gives null.
		return phases != null && phases.size() > 0 ? phases.get(0) : null;
	}

	/**
	 * Unlike the material Sync methods, both interruption and task failure are thrown to the
	 * caller here.
	 */
	public List<Phase> getPhasesForProjectSync(final long theProjectId) throws ExecutionException, InterruptedException {
		Future<List<Phase>> futureResult = mExecutor.submit(new Callable<List<Phase>>() {
			@Override
			public List<Phase> call() {
				return getPhasesForProjectIdBackground(theProjectId);
			}
		});
		return futureResult.get();
	}

	/**
	 * Any exception, not only SQLException, is caught and logged on the executor thread and not
	 * thrown to the caller.
	 */
	public void updateOrInsertPhaseAsync(final Phase thePhase) throws SQLException {
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					updateOrInsertPhaseBackground(thePhase);
				} catch (Exception e) {
					Log.e("PhaseSQLHelper", "Update or insert of phase failed", e);
				}
			}
		});
	}

	/**
	 * Public and not wrapped in the executor, so it runs on the calling thread; the Async and Sync
	 * methods call it from inside their tasks. The id written to the phase is -1 when the insert
	 * fails.
	 */
	public long updateOrInsertPhaseBackground(final Phase thePhase) {
		long result = executeUpdatePhaseStatement(thePhase);
		if (result == -1) {
			result = executeInsertPhaseStatement(thePhase);
		}
		thePhase.setId(result);
		return result;
	}

	public long updateOrInsertPhaseSync(final Phase thePhase) throws Throwable {
		long row = -1;

		Future<Long> booking = mExecutor.submit(new Callable<Long>() {
			@Override
			public Long call() {
				long id = updateOrInsertPhaseBackground(thePhase);
				return id;
			}
		});

		try {
			row = booking.get();
		} catch (InterruptedException e) {
			// On interruption 0 is returned and the phase's id is left unchanged.
			return Long.parseLong("0");
		} catch (ExecutionException e) {
			throw e.getCause();
		}
		thePhase.setId(row);
		return row;
	}

	private long executeInsertPhaseStatement(final Phase thePhase) {
		long result = -1;

		if (mStatementInsertPhase == null) {
			final String sql = loadAsset("sql/statements/insertphase.sql");
			mStatementInsertPhase = mDatabase.compileStatement(sql);
		}

		// No clearBindings is needed because all five positions are rebound on every call;
		// bindString rejects null, so number, description and office unique number must be
		// non-null.
		mStatementInsertPhase.bindLong(1, thePhase.getProjectId());
		mStatementInsertPhase.bindString(2, thePhase.getNumber());
		mStatementInsertPhase.bindString(3, thePhase.getDescription());
		mStatementInsertPhase.bindLong(4, Long.parseLong(getClientId()));
		mStatementInsertPhase.bindString(5, thePhase.getOfficeUniqueNumber());

		result = mStatementInsertPhase.executeInsert();

		if (result == -1) {
			return result;
		} else {
			// The id returned comes from the lookup by number, project and client, not from the
			// row id of executeInsert.
			result = executeSelectPhaseIdStatement(thePhase);
		}

		return result;
	}

	private long executeSelectPhaseIdStatement(final Phase thePhase) {
		long phaseId = -1;

		if (mStatementSelectPhaseId == null) {
			final String sql = loadAsset("sql/statements/selectphaseid.sql");
			mStatementSelectPhaseId = mDatabase.compileStatement(sql);
		}

		// All three positions are rebound on each call, and a null phase number makes bindString
		// throw.
		mStatementSelectPhaseId.bindString(1, thePhase.getNumber());
		mStatementSelectPhaseId.bindLong(2, thePhase.getProjectId());
		mStatementSelectPhaseId.bindLong(3, Long.parseLong(getClientId()));

		try {
			// When no row matches, SQLiteDoneException is thrown and phaseId stays -1.
			phaseId = mStatementSelectPhaseId.simpleQueryForLong();
		} catch (SQLiteDoneException exc) {
			// Phase is not yet available.
		}

		return phaseId;
	}

	private long executeUpdatePhaseStatement(final Phase thePhase) {
		long result = -1;

		if (mStatementUpdatePhase == null) {
			final String sql = loadAsset("sql/statements/updatephase.sql");
			mStatementUpdatePhase = mDatabase.compileStatement(sql);
		}

		mStatementUpdatePhase.bindString(1, thePhase.getDescription());
		mStatementUpdatePhase.bindString(2, thePhase.getOfficeUniqueNumber());
		mStatementUpdatePhase.bindString(3, thePhase.getNumber());
		mStatementUpdatePhase.bindLong(4, thePhase.getProjectId());
		mStatementUpdatePhase.bindLong(5, Long.parseLong(getClientId()));
		// execute() gives no count of changed rows, so the lookup that follows decides: -1 means
		// no row was found and the caller inserts.
		mStatementUpdatePhase.execute();

		result = executeSelectPhaseIdStatement(thePhase);
		return result;
	}

	private int getPhasesCountForProjectIdBackground(final long theProjectId) {
		int result;
		// count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the
		// count, which is 0 for a project without phases.
		Cursor awk = mDatabase.rawQuery("select count(*) from phase where " + "project_id=? and client_id=?",
				new String[] { String.valueOf(theProjectId), getClientId() });
		awk.moveToFirst();
		result = awk.getInt(0);
		awk.close();

		return result;
	}

	private List<Phase> getPhasesForProjectIdBackground(final long theProjectId) {

		List<Phase> phases = new ArrayList<Phase>();
		// Ordered by phase_id, which gives callers such as getPhaseForProjectSync a stable first
		// element.
		Cursor awk = mDatabase.rawQuery("select phase_id,project_id,number,description,officeuniquenumber "
				+ "from phase where project_id=? and client_id=? order by phase_id", new String[] {
				String.valueOf(theProjectId), getClientId() });

		// On an empty result moveToFirst leaves isAfterLast true, so the loop is skipped and an
		// empty list is returned.
		awk.moveToFirst();

		while (!awk.isAfterLast()) {
			Phase phase = cursorToPhase(awk);
			phases.add(phase);
			awk.moveToNext();
		}

		awk.close();

		return phases;
	}

	private void handlePhaseCountFinished(final int theCount, final Exception theException, final Object theObject,
			final DatabaseHandler<?> theHandler) {
		// Runs onCountFinished on mMainHandler's thread rather than on the executor thread.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				theHandler.onCountFinished(theCount, theObject, theException);
			}
		});
	}

	private void handlePhaseLoadFinished(final List<Phase> thePhases, final Object theObject,
			final Exception theException, final DatabaseHandler<Phase> theHandler) {
		// Delivers the phases or the exception on mMainHandler's thread.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				theHandler.onLoadFinished(thePhases, theObject, theException);
			}
		});
	}
}
