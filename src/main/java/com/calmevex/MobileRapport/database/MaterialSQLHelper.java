/*
 * Reads and writes rows of the material table, with each public method submitting its database
 * work as a task to the inherited mExecutor. Async methods either only log failures or hand
 * results to a DatabaseHandler through mMainHandler, while Sync methods block on the returned
 * Future. Saving a material goes through SQLiteStatement fields that are compiled once from SQL
 * assets and then reused. A row is first updated by material number or EAN and then looked up
 * again, and an insert happens only when that lookup finds nothing. Most queries and statements
 * are filtered or stamped with getClientId().
 */
package com.calmevex.MobileRapport.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.model.Material;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class MaterialSQLHelper extends BaseSQLHelper {

	// The String-Array we use for our query
	private String[] mAllColumns = { "material_id", "number", "ean", "description", "quantityunit", "singleuse",
			"internalquantityunit" };

	// SQLite statements.
	private SQLiteStatement mStatementInsertMaterial = null;

	/**
	 * Compiled on first use from selectmaterialid.sql; position 1 takes the material number and
	 * position 2 the client id.
	 */
	private SQLiteStatement mStatementSelectMaterialId = null;

	/**
	 * Compiled on first use from selectmaterialeanid.sql; position 1 takes the EAN and position 2
	 * the client id.
	 */
	private SQLiteStatement mStatementSelectMaterialIdEAN = null;

	/**
	 * Compiled on first use; the column values go in positions 1 to 6, then the material number
	 * and client id in positions 7 and 8.
	 */
	private SQLiteStatement mStatementUpdateMaterial = null;

	/**
	 * Same layout as mStatementUpdateMaterial, but number sits at position 1 and the EAN at
	 * position 7.
	 */
	private SQLiteStatement mStatementUpdateMaterialEAN = null;

	public MaterialSQLHelper(final Context theContext) {
		super(theContext);
	}

	/**
	 * Delete the given material if it is marked for one time use
	 * 
	 * @param theOneTimeMaterial
	 * @return The number of deleted rows, 0 on failure
	 */
	public long deleteOneTimeMaterialSync(final Material theOneTimeMaterial) {
		// The delete runs on the executor while this thread blocks on get() until it is done.
		Future<Long> future = mExecutor.submit(new Callable<Long>() {
			@Override
			public Long call() {
				return deleteOneTimeMaterialBackground(theOneTimeMaterial);
			}
		});

		long row;
		try {
			row = future.get();
		} catch (InterruptedException e) {
			// Interruption and failures inside the task both give 0, which is also the result for
			// a material that is not single-use.
			row = Long.parseLong("0");
		} catch (ExecutionException e) {
			row = Long.parseLong("0");
		}
		return row;
	}

	/**
	 * Delete all purgeable materials.
	 */
	public void deletePurgeableMaterialsAsync(final Object theObject, final DatabaseHandler<Material> theHandler) {
		// The handler gets onLoadFinished with a null list, plus null on success or the thrown
		// exception on failure.
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					deletePurgeableMaterialsBackground();
					handleDeletePurgeableMaterialsFinished(theObject, null, theHandler);
				} catch (Exception e) {
					handleDeletePurgeableMaterialsFinished(theObject, e, theHandler);
				}
			}
		});
	}

	/**
	 * Async call to get a List of available materials
	 */
	public void getMaterialAsync(final Object theObject, final DatabaseHandler<Material> theHandler,
			final String theWithEAN) {
		// An exception from the query reaches the handler as the third argument with a null list;
		// a query that finds no rows delivers an empty list.
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					List<Material> result = getMaterialBackground(theWithEAN);
					handleMaterialLoadFinished(result, theObject, null, theHandler);
				} catch (Exception e) {
					handleMaterialLoadFinished(null, theObject, e, theHandler);
				}
			}
		});
	}

	/**
	 * Blocking variant that returns null rather than an empty list when the wait is interrupted or
	 * the query throws; in the first case it restores the interrupt flag.
	 */
	public List<Material> getMaterialSync(final String theWithEAN) {
		List<Material> result = null;
		Future<List<Material>> materialList = mExecutor.submit(new Callable<List<Material>>() {

			@Override
			public List<Material> call() {
				return getMaterialBackground(theWithEAN);
			}
		});

		try {
			result = materialList.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			// getCause() unwraps the exception thrown inside the task so the log shows the real
			// failure.
			Log.e("MaterialSQLHelper", "Loading materials failed", e.getCause());
		}
		return result;
	}

	/**
	 * Inserts without trying an update first, waits for the row id and stores it on the material;
	 * executeInsert yields -1 when the insert fails, and that -1 is stored as well.
	 */
	public long insertMaterialSync(final Material theMaterial) throws Throwable {
		long row = -1;

		Future<Long> material = mExecutor.submit(new Callable<Long>() {
			@Override
			public Long call() {
				long id = executeInsertMaterialStatement(theMaterial);
				return id;
			}
		});

		try {
			row = material.get();
		} catch (InterruptedException e) {
			// On interruption 0 is returned and the material's id is left unchanged.
			return Long.parseLong("0");
		} catch (ExecutionException e) {
			// The task's own exception, for example an SQLException, is rethrown instead of the
			// ExecutionException that wraps it.
			throw e.getCause();
		}
		theMaterial.setId(row);
		return row;
	}

	/**
	 * Submitted with no Future kept and no callback, so the caller learns nothing about when or
	 * whether the two updates ran.
	 */
	public void resetIsOnline() {
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				// Mark all materials as offline
				ContentValues v = new ContentValues();
				v.put("isonline", 0);
				// The null where clause touches every row of the table, for all clients.
				mDatabase.update("material", v, null, null);
				
				// One time materials stay online
				ContentValues custom = new ContentValues();
				// Must run after the blanket reset, or the reset would overwrite it and single-use
				// rows would end up offline.
				custom.put("isonline", 1);
				mDatabase.update("material", custom, "singleuse=1", null);
			}
		});
	}

	/**
	 * Async call to update or insert material
	 */
	public void updateOrInsertMaterialAsync(final Material theMaterial) throws SQLException {
		// An SQLException from the work is caught and logged on the executor thread and is not
		// thrown to the caller.
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					updateOrInsertMaterialBackground(theMaterial);
				} catch (SQLException e) {
					Log.e("MaterialSQLHelper", "Update or insert of material failed", e);
				}
			}
		});
	}

	/**
	 * Async call to update or insert material with EAN
	 */
	public void updateOrInsertMaterialEANAsync(final Material theMaterial) throws SQLException {
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					updateOrInsertMaterialEANBackground(theMaterial);
				} catch (SQLException e) {
					Log.e("MaterialSQLHelper", "Update or insert of material by EAN failed", e);
				}
			}
		});
	}

	/**
	 * Same flow as updateOrInsertMaterialSync, but existing rows are matched by EAN instead of
	 * material number.
	 */
	public long updateOrInsertMaterialEANSync(final Material theMaterial) throws Throwable {
		long row = -1;

		Future<Long> material = mExecutor.submit(new Callable<Long>() {
			@Override
			public Long call() {
				long id = updateOrInsertMaterialEANBackground(theMaterial);
				return id;
			}
		});

		try {
			row = material.get();
		} catch (InterruptedException e) {
			return Long.parseLong("0");
		} catch (ExecutionException e) {
			throw e.getCause();
		}
		theMaterial.setId(row);
		return row;
	}

	/**
	 * Blocks until the update-or-insert by material number finishes; returns 0 on interruption and
	 * rethrows the task's cause on failure.
	 */
	public long updateOrInsertMaterialSync(final Material theMaterial) throws Throwable {
		long row = -1;

		Future<Long> material = mExecutor.submit(new Callable<Long>() {
			@Override
			public Long call() {
				long id = updateOrInsertMaterialBackground(theMaterial);
				return id;
			}
		});

		try {
			row = material.get();
		} catch (InterruptedException e) {
			return Long.parseLong("0");
		} catch (ExecutionException e) {
			throw e.getCause();
		}
		theMaterial.setId(row);
		return row;
	}

	private long deleteOneTimeMaterialBackground(final Material theOneTimeMaterial) {
		long result = 0;
		// Only materials flagged single-use are deleted, and any other material returns 0; the
		// delete goes by local id, so the material must already carry it.
		if (theOneTimeMaterial.isOneTimeMaterial()) {
			result = mDatabase.delete("material", "material_id=?",
					new String[] { String.valueOf(theOneTimeMaterial.getId()) });
		}
		return result;
	}

	private void deletePurgeableMaterialsBackground() {
		// sql/statements/deletepurgeablematerials.sql
		String sqlPurgeMaterials = loadAsset("sql/statements/deletepurgeablematerials.sql");
		// The four arguments fill the asset's placeholders in order: 0, 0, the client id, 0.
		Cursor cursor = mDatabase.rawQuery(sqlPurgeMaterials,
				new String[] { String.valueOf(0), String.valueOf(0), getClientId(), String.valueOf(0) });
		// the statement is only run when the cursor is read
		cursor.moveToFirst();
		cursor.close();
	}

	/**
	 * Insert the material and look up its id by EAN.
	 * 
	 * @param theMaterial The material to insert.
	 * @return The id of the material or -1 if insert failed
	 * @throws SQLException
	 */
	private long executeInsertMaterialEANStatement(final Material theMaterial) throws SQLException {
		// Shares mStatementInsertMaterial with executeInsertMaterialStatement and binds it the
		// same way; the difference is that the returned id is looked up by EAN rather than taken
		// from executeInsert.
		long result = -1;

		// Compiled once and then reused for every insert, whichever of the two insert methods runs
		// first.
		if (mStatementInsertMaterial == null) {
			// sql/statements/insertmaterial.sql
			final String sql = loadAsset("sql/statements/insertmaterial.sql");

			mStatementInsertMaterial = mDatabase.compileStatement(sql);
		}

		// Needed because null fields are skipped below; without clearing, a null field would keep
		// the previous material's value instead of being bound as NULL.
		mStatementInsertMaterial.clearBindings();

		if (theMaterial.getNumber() != null) {
			mStatementInsertMaterial.bindString(1, theMaterial.getNumber());
		}

		if (theMaterial.getEAN() != null) {
			mStatementInsertMaterial.bindString(2, theMaterial.getEAN());
		}

		if (theMaterial.getDescription() != null) {
			mStatementInsertMaterial.bindString(3, theMaterial.getDescription());
		}

		if (theMaterial.getQuantityUnit() != null) {
			mStatementInsertMaterial.bindString(4, theMaterial.getQuantityUnit());
		}

		if (theMaterial.isOneTimeMaterial()) {
			mStatementInsertMaterial.bindLong(5, 1);
		} else {
			mStatementInsertMaterial.bindLong(5, 0);
		}

		// Long.parseLong throws NumberFormatException if the client id string is not a whole
		// number.
		mStatementInsertMaterial.bindLong(6, Long.parseLong(getClientId()));

		// Position 7 is the online flag, which is always 1 for a new row.
		mStatementInsertMaterial.bindLong(7, 1);

		if (theMaterial.getInternalQuantityUnit() != null) {
			mStatementInsertMaterial.bindString(8, theMaterial.getInternalQuantityUnit());
		}

		result = mStatementInsertMaterial.executeInsert();

		if (result == -1) {
			return result;
		} else {
			// If several rows share this EAN for the client, simpleQueryForLong returns the value
			// from the first row the query yields.
			result = executeSelectMaterialEANIdStatement(theMaterial.getEAN());
		}

		return result;
	}

	/**
	 * Binds the same eight positions as the EAN variant and returns the SQLite row id from
	 * executeInsert, or -1 on failure.
	 */
	private long executeInsertMaterialStatement(final Material theMaterial) throws SQLException {
		long result = -1;

		if (mStatementInsertMaterial == null) {
			// sql/statements/insertmaterial.sql
			final String sql = loadAsset("sql/statements/insertmaterial.sql");

			mStatementInsertMaterial = mDatabase.compileStatement(sql);
		}

		mStatementInsertMaterial.clearBindings();

		if (theMaterial.getNumber() != null) {
			mStatementInsertMaterial.bindString(1, theMaterial.getNumber());
		}

		if (theMaterial.getEAN() != null) {
			mStatementInsertMaterial.bindString(2, theMaterial.getEAN());
		}

		if (theMaterial.getDescription() != null) {
			mStatementInsertMaterial.bindString(3, theMaterial.getDescription());
		}

		if (theMaterial.getQuantityUnit() != null) {
			mStatementInsertMaterial.bindString(4, theMaterial.getQuantityUnit());
		}

		if (theMaterial.isOneTimeMaterial()) {
			mStatementInsertMaterial.bindLong(5, 1);
		} else {
			mStatementInsertMaterial.bindLong(5, 0);
		}

		mStatementInsertMaterial.bindLong(6, Long.parseLong(getClientId()));
		
		// Mark as online
		mStatementInsertMaterial.bindLong(7, 1);

		if (theMaterial.getInternalQuantityUnit() != null) {
			mStatementInsertMaterial.bindString(8, theMaterial.getInternalQuantityUnit());
		}

		result = mStatementInsertMaterial.executeInsert();

		return result;
	}

	/**
	 * Get the id of the local material from the database by EAN
	 * 
	 * @param theEAN The EAN of the material
	 * @return -1 if the material is not in the database
	 * @throws SQLException
	 */
	private long executeSelectMaterialEANIdStatement(final String theEAN) throws SQLException {
		long reportId = -1;

		if (mStatementSelectMaterialIdEAN == null) {
			// sql/statements/selectmaterialeanid.sql
			final String sql = loadAsset("sql/statements/selectmaterialeanid.sql");

			mStatementSelectMaterialIdEAN = mDatabase.compileStatement(sql);
		}

		// After clearing, a null EAN leaves position 1 as NULL instead of the previous lookup's
		// EAN.
		mStatementSelectMaterialIdEAN.clearBindings();
		if (theEAN != null) {
			mStatementSelectMaterialIdEAN.bindString(1, theEAN);
		}
		mStatementSelectMaterialIdEAN.bindLong(2, Long.parseLong(getClientId()));

		try {
			// simpleQueryForLong reads the first column of the first row and throws
			// SQLiteDoneException when there is no row, which keeps reportId at -1.
			reportId = mStatementSelectMaterialIdEAN.simpleQueryForLong();
		} catch (SQLiteDoneException exc) {
			// Material is not yet available.
			// We can safely ignore this.
		}

		return reportId;
	}

	/**
	 * Get the id of the local material from the database
	 * 
	 * @param theMaterialNumber The material number
	 * @return -1 if the material is not in the database
	 * @throws SQLException
	 */
	private long executeSelectMaterialIdStatement(final String theMaterialNumber) throws SQLException {
		long reportId = -1;

		if (mStatementSelectMaterialId == null) {
			// sql/statements/selectmaterialid.sql
			final String sql = loadAsset("sql/statements/selectmaterialid.sql");

			mStatementSelectMaterialId = mDatabase.compileStatement(sql);
		}

		// Clearing keeps an earlier material number from being reused when theMaterialNumber is
		// null.
		mStatementSelectMaterialId.clearBindings();
		if (theMaterialNumber != null) {
			mStatementSelectMaterialId.bindString(1, theMaterialNumber);
		}
		mStatementSelectMaterialId.bindLong(2, Long.parseLong(getClientId()));

		try {
			reportId = mStatementSelectMaterialId.simpleQueryForLong();
		} catch (SQLiteDoneException exc) {
			// Material is not yet available.
			// We can safely ignore this.
		}

		return reportId;
	}

	/**
	 * Here we do not use an id, but the EAN.
	 * 
	 * @param theMaterial
	 * @return -1 if the material is not in the database
	 * @throws SQLException
	 */
	private long executeUpdateMaterialEANStatement(final Material theMaterial) throws SQLException {
		long result = -1;

		if (mStatementUpdateMaterialEAN == null) {
			// sql/statements/updatematerialean.sql
			final String sql = loadAsset("sql/statements/updatematerialean.sql");

			mStatementUpdateMaterialEAN = mDatabase.compileStatement(sql);
		}

		// Cleared for the same reason as the insert statement, because every nullable field below
		// is skipped when null.
		mStatementUpdateMaterialEAN.clearBindings();

		if (theMaterial.getNumber() != null) {
			mStatementUpdateMaterialEAN.bindString(1, theMaterial.getNumber());
		}

		if (theMaterial.getDescription() != null) {
			mStatementUpdateMaterialEAN.bindString(2, theMaterial.getDescription());
		}

		if (theMaterial.getQuantityUnit() != null) {
			mStatementUpdateMaterialEAN.bindString(3, theMaterial.getQuantityUnit());
		}

		if (theMaterial.isOneTimeMaterial()) {
			mStatementUpdateMaterialEAN.bindLong(4, 1);
		} else {
			mStatementUpdateMaterialEAN.bindLong(4, 0);
		}
		
		// Mark as online
		mStatementUpdateMaterialEAN.bindLong(5, 1);
		
		if (theMaterial.getInternalQuantityUnit() != null) {
			mStatementUpdateMaterialEAN.bindString(6, theMaterial.getInternalQuantityUnit());
		}
		
		// EAN and client id are bound last, in positions 7 and 8, after the column values.
		if (theMaterial.getEAN() != null) {
			mStatementUpdateMaterialEAN.bindString(7, theMaterial.getEAN());
		}

		mStatementUpdateMaterialEAN.bindLong(8, Long.parseLong(getClientId()));

		// execute() does not report how many rows changed, so the lookup that follows decides: -1
		// there sends the caller to the insert path.
		mStatementUpdateMaterialEAN.execute();

		result = executeSelectMaterialEANIdStatement(theMaterial.getEAN());
		return result;
	}

	/**
	 * Here we do not use an id, but the material number.
	 * 
	 * @param theMaterial
	 * @return -1 if the material is not in the database
	 * @throws SQLException
	 */
	private long executeUpdateMaterialStatement(final Material theMaterial) throws SQLException {
		long result = -1;

		if (mStatementUpdateMaterial == null) {
			// sql/statements/updatematerial.sql
			final String sql = loadAsset("sql/statements/updatematerial.sql");

			mStatementUpdateMaterial = mDatabase.compileStatement(sql);
		}

		mStatementUpdateMaterial.clearBindings();

		if (theMaterial.getEAN() != null) {
			mStatementUpdateMaterial.bindString(1, theMaterial.getEAN());
		}

		if (theMaterial.getDescription() != null) {
			mStatementUpdateMaterial.bindString(2, theMaterial.getDescription());
		}

		if (theMaterial.getQuantityUnit() != null) {
			mStatementUpdateMaterial.bindString(3, theMaterial.getQuantityUnit());
		}

		if (theMaterial.isOneTimeMaterial()) {
			mStatementUpdateMaterial.bindLong(4, 1);
		} else {
			mStatementUpdateMaterial.bindLong(4, 0);
		}

		// Mark as online
		mStatementUpdateMaterial.bindLong(5, 1);
		
		if (theMaterial.getInternalQuantityUnit() != null) {
			mStatementUpdateMaterial.bindString(6, theMaterial.getInternalQuantityUnit());
		}		
		
		// Material number and client id are bound last, in positions 7 and 8, after the column
		// values.
		if (theMaterial.getNumber() != null) {
			mStatementUpdateMaterial.bindString(7, theMaterial.getNumber());
		}

		mStatementUpdateMaterial.bindLong(8, Long.parseLong(getClientId()));

		mStatementUpdateMaterial.execute();

		// After the update the id is looked up by material number; -1 tells
		// updateOrInsertMaterialBackground to insert.
		result = executeSelectMaterialIdStatement(theMaterial.getNumber());
		return result;
	}

	/**
	 * Get all materials from the database
	 * 
	 * @return A list of values
	 */
	private List<Material> getMaterialBackground(final String theWithEAN) {
		List<Material> materialList = new ArrayList<Material>();

		final Cursor cursor;
		// A null or empty EAN selects every online material of the client; otherwise only rows
		// with exactly that EAN, so "" lists all and "4000" lists only rows with EAN 4000.
		if (theWithEAN != null && theWithEAN.length() > 0) {
			cursor = mDatabase.query("material", mAllColumns, "isonline=1 and client_id=? and ean=?",
					new String[] { getClientId(), theWithEAN }, null, null, null);
		} else {
			cursor = mDatabase.query("material", mAllColumns, "isonline=1 and client_id=?",
					new String[] { getClientId() }, null, null, null);
		}
		// On an empty result moveToFirst leaves isAfterLast true, so the loop never runs and an
		// empty list is returned.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			Material material = cursorToMaterial(cursor);
			materialList.add(material);
			cursor.moveToNext();
		}

		cursor.close();

		return materialList;
	}

	private void handleDeletePurgeableMaterialsFinished(final Object theObject, final Exception theException,
			final DatabaseHandler<Material> theHandler) {
		// Posting to mMainHandler runs the callback on that handler's thread instead of the
		// executor thread; the list argument is null.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				theHandler.onLoadFinished(null, theObject, theException);
			}
		});

	}

	private void handleMaterialLoadFinished(final List<Material> theMaterial, final Object theObject,
			final Exception theException, final DatabaseHandler<Material> theHandler) {
		// Delivers the list or the exception on mMainHandler's thread, never on the executor
		// thread.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				theHandler.onLoadFinished(theMaterial, theObject, theException);
			}
		});
	}

	/**
	 * Updates first and inserts only when the lookup after the update finds no row; the resulting
	 * id, including -1 from a failed insert, is written back to the material.
	 */
	private long updateOrInsertMaterialBackground(final Material theMaterial) throws SQLException {
		long result = executeUpdateMaterialStatement(theMaterial);
		if (result == -1) {
			result = executeInsertMaterialStatement(theMaterial);
		}
		theMaterial.setId(result);
		return result;
	}

	/**
	 * Same as updateOrInsertMaterialBackground, but matched by EAN; after a fresh insert the id
	 * comes from a second EAN lookup.
	 */
	private long updateOrInsertMaterialEANBackground(final Material theMaterial) throws SQLException {
		long result = executeUpdateMaterialEANStatement(theMaterial);
		if (result == -1) {
			result = executeInsertMaterialEANStatement(theMaterial);
		}
		theMaterial.setId(result);
		return result;
	}

}
