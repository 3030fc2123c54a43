package com.calmevex.MobileRapport.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.model.EPositionType;
import com.calmevex.MobileRapport.model.Material;
import com.calmevex.MobileRapport.model.Position;
import com.calmevex.MobileRapport.model.PositionDetails;
import com.calmevex.MobileRapport.model.Wage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class PositionSQLHelper extends BaseSQLHelper {

	
	/**
	 * prepared statement for inserting a new position 
	 */
	private SQLiteStatement mStatementInsertPosition = null;
	
	/**
	 * prepared statement for inserting a new wage position 
	 */
	private SQLiteStatement mStatementInsertWagePosition = null;
	
	/**
	 * prepared statement for inserting a new material position 
	 */
	private SQLiteStatement mStatementInsertMaterialPosition = null;
	
	/**
	 * prepared statement for updating a position 
	 */
	private SQLiteStatement mStatementUpdatePosition = null;

	/**
	 * prepared statement for updating a wage position 
	 */
	private SQLiteStatement mStatementWageUpdatePosition = null;

	/**
	 * prepared statement for updating a material position 
	 */
	private SQLiteStatement mStatementMaterialUpdatePosition = null;

	/**
	 * prepared statement for selecting a position
	 */
	private SQLiteStatement mStatementSelectPositionId = null;

	/**
	 * prepared statement for selecting a wage position 
	 */
	private SQLiteStatement mStatementSelectWagePositionId = null;

	/**
	 * prepared statement for selecting a material position 
	 */
	private SQLiteStatement mStatementSelectMaterialPositionId = null;

	/**
	 * String array of position columns to be retrieved 
	 */
	private String[] mAllColumns = { "position_id",
		      "document_id", "parent_id","uniquenumber",
		      "orderno","identnumber","text",
		      "searchname"};
	
	/**
	 * Constructor 
	 * @param theContext context
	 */
	public PositionSQLHelper(Context theContext) {
		super(theContext);
	}
	 
	
	/**
	 * Retrieve all positions of the client asynchronously
	 * @param theObject object (caller)
	 * @param theHandler DatabaseHandler
	 */
	public void getPositionAsync( final Object theObject,final DatabaseHandler<Position> theHandler ) {

		this.mExecutor.submit(new Runnable() {
	        @Override
	        public void run () {
	            try {
	                // Any exception is passed to the handler with a null list instead of
	                // propagating out of the executor.
	                final List<Position> aResult = getPositionsImplBackground(null,theHandler);
	                handlePositionLoadFinished(aResult,theObject, null,theHandler);
	            } catch (Exception e) {
	            	handlePositionLoadFinished(null,theObject, e,theHandler);
	            }
	        }
	    });
		
	}
	
	/**
	 * Retrieve positions of a document asynchronously
	 * @param theDocumentId requested document id
	 * @param theObject object (caller)
	 * @param theHandler DatabaseHandler
	 */
	public void getPositionsFromDocumentIdAsync(final long theDocumentId, final Object theObject,final DatabaseHandler<Position> theHandler ) {

		this.mExecutor.submit(new Runnable() {
	        @Override
	        public void run () {
	            try {
	                final List<Position> aResult = getPositionsImplBackground(theDocumentId,theHandler);
	                handlePositionLoadFinished(aResult,theObject, null,theHandler);
	            } catch (Exception e) {
	            	handlePositionLoadFinished(null,theObject, e,theHandler);
	            }
	        }
	    });
		
	}
	
	/**
	 * Updates or inserts details of a position in background thread (synchronous)
	 * @param theId position id
	 * @param theDetails details object
	 * @return id of the details row
	 */
	public long updateOrInsertDetailsBackground(long theId,PositionDetails theDetails) {
		
		// The update is followed by a select on wage name or material number plus position id; -1
		// means no details row matched, and only then is a row inserted. On insert the row id from
		// executeInsert is returned (-1 if the insert failed).
		long aId = executeUpdateDetailsStatement(theId, theDetails);
		
		if(aId == -1) {
			aId = executeInsertDetailsStatement(theId, theDetails);
		}
		
		return aId;
	}
	
	/**
	 * Updates or inserts a position asynchronously
	 * @param thePosition
	 * @throws SQLException
	 */
	public void updateOrInsertPositionAsync(final Position thePosition) throws SQLException {

		// The Future is not kept, so the caller gets neither the id nor any exception from this
		// run.
		this.mExecutor.submit(new Runnable() {
	        @Override
	        public void run () {
	            updateOrInsertPositionBackground(thePosition);
	        }
	    });
		
	}
	
	/**
	 * Update or insert a position in a background thread (synchronous)
	 * @param thePosition the position
	 * @return position id
	 */
	public long updateOrInsertPositionBackground(final Position thePosition) {
		
		// The update runs first and its follow-up select doubles as the existence check: -1 means
		// no position with this unique number in this document for the client, so only then is a
		// new row inserted.
		long aId = executeUpdatePositionStatement(thePosition);
		
		if(aId == -1) {
			aId = executeInsertPositionStatement(thePosition);
		}
		
		thePosition.setId(aId);
		
		return aId;
	}
	
	/**
	 * All DB operations are performed asynchronously.
	 * But sometimes we want to know when the insert or update operation is completed.
	 * Invoke DB operation in background thread and wait for the result.
	 * @param thePosition
	 * @return position id
	 * @throws Throwable
	 */
	public long updateOrInsertPositionSync(final Position thePosition) throws Throwable {
		 
		final Future<Long> aBooking = this.mExecutor.submit(new Callable<Long>() {
			 
	            @Override
	            public Long call() {
	            	return updateOrInsertPositionBackground(thePosition);
	            }
	    });
		
		try {
            Long aId = aBooking.get();
            thePosition.setId(aId);
            return aId;
        }
        catch (InterruptedException ignore) {
        }
        catch (ExecutionException e) {
            throw e.getCause();
        }
		
        // Reached only after an interrupted wait.
        return Long.parseLong("0");
	}
	
	/**
	 * All DB operations are performed asynchronously.
	 * But sometimes we want to know when the insert or update operation is completed.
	 * Invoke DB operation in background thread and wait for the result.
	 * @param thePosition
	 * @param theDetails
	 * @return position id
	 * @throws Throwable
	 */
	public long updateOrInsertPositionWithDetailsSync(final Position thePosition,final PositionDetails theDetails) throws Throwable {
		 
		final Future<Long> aBooking = this.mExecutor.submit(new Callable<Long>() {
			 
	            @Override
	            public Long call() {
	            	// Position and details are written in one task, so the details are keyed by
	            	// the id this same call produced.
	            	Long aId = updateOrInsertPositionBackground(thePosition);
	            	// Details are written only for wage or material types; a null details object
	            	// or any other type writes only the position.
	            	if((theDetails != null)) {
	            		if(theDetails.getType() == EPositionType.pWage) {
	            			updateOrInsertDetailsBackground(aId, theDetails);
	            		} else if(theDetails.getType() == EPositionType.pMaterial) {
	            			updateOrInsertDetailsBackground(aId, theDetails);
	            		}
	            	}
					return aId;
	            }
	    });
		
		try {
            Long aId = aBooking.get();
            thePosition.setId(aId);
            return aId;
        }
        catch (InterruptedException ignore) {
        }
        catch (ExecutionException e) {
            throw e.getCause();
        }
		
        // Reached only after an interrupted wait.
        return Long.parseLong("0");
	}
	
	/**
	 * Create a new wage object based on a cursor from database
	 * @param theSubWages cursor
	 * @return
	 */
	private Wage cursorToSubWage(Cursor theSubWages) {
		Wage aWage = new Wage();
		aWage.setId(theSubWages.getLong(theSubWages.getColumnIndex("wage_id")));
		aWage.setName(theSubWages.getString(theSubWages.getColumnIndex("wagename")));
		aWage.setGroupName(theSubWages.getString(theSubWages.getColumnIndex("wagegroup")));
		aWage.setDescription(theSubWages.getString(theSubWages.getColumnIndex("description")));
		return aWage;
	}

	/**
	 * Create a new material object based on a cursor from database
	 * @param theMaterial cursor
	 * @return
	 */
	private Material cursorToSubMaterial(Cursor theMaterial) {
		Material aMaterial = new Material();
		aMaterial.setId(theMaterial.getLong(theMaterial.getColumnIndex("material_id")));
		aMaterial.setNumber(theMaterial.getString(theMaterial.getColumnIndex("materialnumber")));
		aMaterial.setEAN(theMaterial.getString(theMaterial.getColumnIndex("ean")));
		aMaterial.setDescription(theMaterial.getString(theMaterial.getColumnIndex("description")));
		aMaterial.setQuantityUnit(theMaterial.getString(theMaterial.getColumnIndex("quantityunit")));
		// The query selects no quantity, so every material sub object starts at 0.0.
		aMaterial.setQuantity(0.0);
		return aMaterial;
	}
	
	/**
	 * Insert details of a position
	 * @param theId position id
	 * @param theDetails details  
	 * @return 
	 */
	private long executeInsertDetailsStatement(long theId,PositionDetails theDetails) {

		// Both insert statements are compiled on first use, whatever the type of this call.
		if(this.mStatementInsertWagePosition == null) {
			String aWagePositionSqlQuery = loadAsset("sql/statements/insertwageposition.sql");
			this.mStatementInsertWagePosition = mDatabase.compileStatement(aWagePositionSqlQuery);
		}
		
		if(this.mStatementInsertMaterialPosition == null) {
			String aMaterialPositionSqlQuery = loadAsset("sql/statements/insertmaterialposition.sql");
			this.mStatementInsertMaterialPosition = mDatabase.compileStatement(aMaterialPositionSqlQuery);
		}
		
		SQLiteStatement aStatement = null;
		
		// Every type other than pWage takes the material branch.
		if(theDetails.getType() == EPositionType.pWage) {
			aStatement = this.mStatementInsertWagePosition;
			// The statements are reused between calls; clearing drops the previous values, so a
			// field skipped because it is null is bound as NULL.
			aStatement.clearBindings();
			aStatement.bindLong(1,theId);
			if(theDetails.getWageName() != null) {
				aStatement.bindString(2,theDetails.getWageName());
			}
			if(theDetails.getWageGroup() != null) {
				aStatement.bindString(3,theDetails.getWageGroup());
			}
			if(theDetails.getWageDescription() != null) {
				aStatement.bindString(4, theDetails.getWageDescription());
			}
			// Parameter indices must follow the placeholder order in insertwageposition.sql.
			// parseLong throws NumberFormatException if the client id is not numeric.
			aStatement.bindLong(5, Long.parseLong(getClientId()));
		} else {
			aStatement = this.mStatementInsertMaterialPosition;
			aStatement.clearBindings();
			aStatement.bindLong(1,theId);
			if(theDetails.getMaterialNumber() != null) {
				aStatement.bindString(2,theDetails.getMaterialNumber());
			}
			if(theDetails.getMaterialEan() != null) {
				aStatement.bindString(3,theDetails.getMaterialEan());
			}
			if(theDetails.getMaterialDescription() != null) {
				aStatement.bindString(4,theDetails.getMaterialDescription());
			}

			// Parameter indices must follow the placeholder order in insertmaterialposition.sql.
			aStatement.bindLong(5, Long.parseLong(getClientId()));
		}
		
		return aStatement.executeInsert();
	}
	
	/**
	 * Insert a new position
	 * @param thePosition
	 * @return
	 */
	private long executeInsertPositionStatement(Position thePosition) {
		
		if(this.mStatementInsertPosition == null) {
			String aSqlQuery = loadAsset("sql/statements/insertposition.sql");
			this.mStatementInsertPosition = mDatabase.compileStatement(aSqlQuery);
		}
		
		SQLiteStatement aPositionStatement = this.mStatementInsertPosition;
		// Cleared so that fields skipped because they are null go in as NULL rather than keeping
		// values from the previous position.
		aPositionStatement.clearBindings();
		
		aPositionStatement.bindLong(1,thePosition.getDocumentId());
		aPositionStatement.bindLong(2,thePosition.getParentId());
		if(thePosition.getUniqueNumber() != null) {
			aPositionStatement.bindString(3,  thePosition.getUniqueNumber());
		}
		aPositionStatement.bindLong(4,thePosition.getOrderNo());
		if(thePosition.getIdentNumber() != null) {
			aPositionStatement.bindString(5,thePosition.getIdentNumber());
		}
		if(thePosition.getText() != null) {
			aPositionStatement.bindString(6,  thePosition.getText());
		}
		if(thePosition.getQuantityUnit() != null) {
			aPositionStatement.bindString(7,  thePosition.getQuantityUnit());
		}
		// Parameter indices must follow the placeholder order in insertposition.sql; the client id
		// is bound at 8 and the search name at 9.
		aPositionStatement.bindLong(8, Long.parseLong(getClientId()));
		
		if(thePosition.getSearchName() != null) {
			aPositionStatement.bindString(9,  thePosition.getSearchName());
		}
		long aId = aPositionStatement.executeInsert();
		if(aId != -1) {
			// look up the position id of the inserted row
			aId = executeSelectPositionIdStatement(thePosition.getUniqueNumber(),thePosition.getDocumentId());
		}
		return aId;
	}

	/**
	 * Select the id of a existing material position
	 * @param theMaterialNumber material number
	 * @param thePositionId position id
	 * @return
	 */
	private long executeSelectMaterialPositionIdStatement(String theMaterialNumber, long thePositionId) {
		
		if(this.mStatementSelectMaterialPositionId  == null) {
			String aSqlQuery = loadAsset("sql/statements/selectmaterialpositionid.sql");
			this.mStatementSelectMaterialPositionId = mDatabase.compileStatement(aSqlQuery);
		}
		
		SQLiteStatement aStatement = this.mStatementSelectMaterialPositionId;
		aStatement.clearBindings();
		
		// A null material number leaves parameter 1 unbound, which is NULL after clearBindings.
		if(theMaterialNumber != null) {
			aStatement.bindString(1,theMaterialNumber);
		}
		aStatement.bindLong(2,thePositionId);
		aStatement.bindLong(3, Long.parseLong(getClientId()));
		
		// Stays -1 when simpleQueryForLong finds no row and throws SQLiteDoneException.
		long aId = -1;
		try {
			aId = aStatement.simpleQueryForLong();
		} catch (SQLiteDoneException e) {
			// no matching row
		}
		
		return aId;
		
	}

	/**
	 * Select the id of a existing position
	 * @param thePositionNumber position number
	 * @param theDocumentId document id
	 * @return
	 */
	private long executeSelectPositionIdStatement(String thePositionNumber,long theDocumentId) {
		
		if(this.mStatementSelectPositionId  == null) {
			String aSqlQuery = loadAsset("sql/statements/selectpositionid.sql");
			this.mStatementSelectPositionId = mDatabase.compileStatement(aSqlQuery);
		}
		
		SQLiteStatement aStatement = this.mStatementSelectPositionId;
		
		aStatement.clearBindings();
		
		// A null position number leaves parameter 1 unbound, which is NULL after clearBindings.
		if(thePositionNumber != null) {
			aStatement.bindString(1,thePositionNumber);
		}
		aStatement.bindLong(2, theDocumentId);
		aStatement.bindLong(3, Long.parseLong(getClientId()));
		
		// Stays -1 when simpleQueryForLong finds no row and throws SQLiteDoneException.
		long aId = -1;
		try {
			aId = aStatement.simpleQueryForLong();
		} catch (SQLiteDoneException e) {
			// no matching row
		}
		
		return aId;
		
	}
	
	/**
	 * Select the id of a existing wage position
	 * @param theWageName wage name
	 * @param thePositionId position id
	 * @return
	 */
	private long executeSelectWagePositionIdStatement(String theWageName,long thePositionId) {
		
		if(this.mStatementSelectWagePositionId  == null) {
			String aSqlQuery = loadAsset("sql/statements/selectwagepositionid.sql");
			this.mStatementSelectWagePositionId = mDatabase.compileStatement(aSqlQuery);
		}
		
		SQLiteStatement aStatement = this.mStatementSelectWagePositionId;
		aStatement.clearBindings();
		
		// A null wage name leaves parameter 1 unbound, which is NULL after clearBindings.
		if(theWageName != null) {
			aStatement.bindString(1,theWageName);
		}
		
		aStatement.bindLong(2,thePositionId);
		aStatement.bindLong(3, Long.parseLong(getClientId()));
		
		// Stays -1 when simpleQueryForLong finds no row and throws SQLiteDoneException.
		long aId = -1;
		try {
			aId = aStatement.simpleQueryForLong();
		} catch (SQLiteDoneException e) {
			// no matching row
		}
		
		return aId;
		
	}

	/**
	 * Update the details of a wage or material position
	 * @param theId position id
	 * @param theDetails details object 
	 * @return
	 */
	private long executeUpdateDetailsStatement(long theId,PositionDetails theDetails) {
		
		// Both update statements are compiled on first use, whatever the type of this call.
		if(this.mStatementWageUpdatePosition == null) {
			String aPositionUpdateSqlQuery = loadAsset("sql/statements/updatewageposition.sql");
			this.mStatementWageUpdatePosition = mDatabase.compileStatement(aPositionUpdateSqlQuery);
		}
		
		if(this.mStatementMaterialUpdatePosition == null) {
			String aMaterialPositionSqlQuery = loadAsset("sql/statements/updatematerialposition.sql");
			this.mStatementMaterialUpdatePosition = mDatabase.compileStatement(aMaterialPositionSqlQuery);
		}
		
		SQLiteStatement aStatement = null;
		
		// Every type other than pWage takes the material branch.
		if(theDetails.getType() == EPositionType.pWage) {
			
			aStatement = this.mStatementWageUpdatePosition;
			aStatement.clearBindings();
			
			// Parameter indices must follow the placeholder order in updatewageposition.sql.
			if(theDetails.getWageGroup() != null) {
				aStatement.bindString(1,theDetails.getWageGroup());
			}
			if(theDetails.getWageDescription()!= null) {
				aStatement.bindString(2,theDetails.getWageDescription());
			}
			if(theDetails.getWageName() != null) {
				aStatement.bindString(3,theDetails.getWageName());
			}
			aStatement.bindLong(4,theId);
			aStatement.bindLong(5,Long.parseLong(getClientId()));
			
		} else {
			aStatement = this.mStatementMaterialUpdatePosition;
			aStatement.clearBindings();
			// Parameter indices must follow the placeholder order in updatematerialposition.sql.
			if(theDetails.getMaterialEan() != null) {
				aStatement.bindString(1,theDetails.getMaterialEan());
			}
			if(theDetails.getMaterialDescription()!= null) {
				aStatement.bindString(2,theDetails.getMaterialDescription());
			}
			if(theDetails.getMaterialNumber() != null) {
				aStatement.bindString(3,theDetails.getMaterialNumber());
			}
			
			aStatement.bindLong(4,theId);
			aStatement.bindLong(5,Long.parseLong(getClientId()));
		}
		aStatement.execute();
		
		long aUpdatedPositionId = theId;
		
		// The details row is looked up by wage name or material number together with the position
		// id.
		if(theDetails.getType() == EPositionType.pWage) {
			aUpdatedPositionId = executeSelectWagePositionIdStatement(theDetails.getWageName(),theId);
		} else {
			aUpdatedPositionId = executeSelectMaterialPositionIdStatement(theDetails.getMaterialNumber(),theId);
		}
		
		return aUpdatedPositionId;
	}
	
	/**
	 * Update a position entity
	 * @param thePosition
	 * @return
	 */
	private long executeUpdatePositionStatement(Position thePosition) {
		
		if(this.mStatementUpdatePosition == null) {
			String aPositionUpdateSqlQuery = loadAsset("sql/statements/updateposition.sql");
			this.mStatementUpdatePosition = mDatabase.compileStatement(aPositionUpdateSqlQuery);
		}
		
		SQLiteStatement aPositionStatement = this.mStatementUpdatePosition;
		aPositionStatement.clearBindings();
		
		// The order here (orderno first, then unique number, document, parent and client at 6 to
		// 9) must follow the placeholders in updateposition.sql.
		aPositionStatement.bindLong(1, thePosition.getOrderNo());
		
		if(thePosition.getIdentNumber() != null) {
			aPositionStatement.bindString(2,thePosition.getIdentNumber());
		}
		if(thePosition.getText() != null) {
			aPositionStatement.bindString(3,  thePosition.getText());
		}
		if(thePosition.getQuantityUnit() != null) {
			aPositionStatement.bindString(4,  thePosition.getQuantityUnit());
		}
		
		if(thePosition.getSearchName() != null) {
			aPositionStatement.bindString(5,  thePosition.getSearchName());
		}
		
		if(thePosition.getUniqueNumber() != null) {
			aPositionStatement.bindString(6,  thePosition.getUniqueNumber());
		}
		
		aPositionStatement.bindLong(7, thePosition.getDocumentId());
		aPositionStatement.bindLong(8,  thePosition.getParentId());
		aPositionStatement.bindLong(9, Long.parseLong(getClientId()));
		aPositionStatement.execute();
		
		// The update itself reports no row count; the select tells whether a matching row exists
		// (-1 when none).
		return executeSelectPositionIdStatement(thePosition.getUniqueNumber(),thePosition.getDocumentId());
	}
	
	/**
	 * Load positions (all of the client, or the top level positions of a document) together with their wage and material sub objects
	 * @param theDocumentId document id or null for all positions
	 * @param theActivity DatabaseHandler
	 * @return list of positions
	 * @throws Exception
	 */
	private List<Position> getPositionsImplBackground(Long theDocumentId,DatabaseHandler<Position> theActivity) throws Exception {
		
		List<Position> aPositions = new ArrayList<Position>();

		Cursor aCursor = null; 
		
		// Without a document id every position of the client is loaded, children included. With
		// one, only top-level rows (parent_id=0) of that document are loaded, and their children
		// appear only as wage and material sub objects.
		if(theDocumentId == null) {
			aCursor = mDatabase.query("position",
			        this.mAllColumns, "client_id=?", new String[] { getClientId()}, null, null, "orderno");
		} else {
			String aSqlScript = "select position_id,parent_id,document_id,uniquenumber,orderno,identnumber,text,quantityunit,searchname from position where document_id=? and parent_id=0 and client_id=? order by orderno";
			aCursor = mDatabase.rawQuery(aSqlScript,   new String[] {String.valueOf(theDocumentId),getClientId()});
		}

		// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped and
		// an empty list is returned.
		aCursor.moveToFirst();
	    while (!aCursor.isAfterLast()) {
	    	Position aPosition = cursorToPosition(aCursor);
	    	
	    	setSelfSubPositions(aPosition);
	    	
	    	// Inner joins: a wage position whose wagename has no row in wage is left out of the
	    	// result.
	    	Cursor aSubWagesCursor = mDatabase.rawQuery("select wa.wage_id,w.wagename,w.wagegroup,w.description from position p join wageposition w on p.position_id=w.position_id join wage wa on w.wagename=wa.name where p.parent_id=? and p.client_id=? order by p.orderno",new String[]{String.valueOf(aPosition.getId()),getClientId()});
	    	// Rows attached to the position itself were added by setSelfSubPositions above; this
	    	// adds the wage rows of its child positions (parent_id equal to this id) after them,
	    	// in the children's orderno order.
	    	if(aSubWagesCursor.moveToFirst()) {
	    		while (!aSubWagesCursor.isAfterLast()) {
	    			aPosition.addWageSubPosition(cursorToSubWage(aSubWagesCursor));
			    	aSubWagesCursor.moveToNext();
	    		} 
	    	}
	    	aSubWagesCursor.close();

	    	// Inner joins: a material position whose materialnumber has no row in material is left
	    	// out of the result.
	    	Cursor aSubMaterialCursor = mDatabase.rawQuery("select ma.material_id,m.materialnumber,m.ean,m.description,p.quantityunit from position p join materialposition m on p.position_id=m.position_id join material ma on m.materialnumber=ma.number where p.parent_id=? and p.client_id=? order by p.orderno",new String[]{String.valueOf(aPosition.getId()),getClientId()});
	    	if(aSubMaterialCursor.moveToFirst()) {
	    		while (!aSubMaterialCursor.isAfterLast()) {
	    			aPosition.addMaterialSubPosition(cursorToSubMaterial(aSubMaterialCursor));
	    			aSubMaterialCursor.moveToNext();
	    		} 
	    	}
	    	aSubMaterialCursor.close();

	    	aPositions.add(aPosition);
	    	
	    	aCursor.moveToNext();
	    }
		// Make sure to close the cursor
		aCursor.close();
		return aPositions;
	}

	/**
	 * Passes the loaded positions or the exception to the handler on the main thread
	 * @param thePositions
	 * @param theObject
	 * @param theException
	 * @param theHandler
	 */
	private void handlePositionLoadFinished(final List<Position> thePositions,final Object theObject,final Exception theException,final DatabaseHandler<Position> theHandler) {
    	// The handler is always called through mMainHandler, never on the executor thread.
    	this.mMainHandler.post(new Runnable() {
    	    @Override
    	    public void run() {
    	    	theHandler.onLoadFinished(thePositions, theObject, theException);
    	    }
    	});
	}

	/**
	 * Each position can have assigned materials and wages, get material or wage sub objects
	 * @param thePosition 
	 */
	private void setSelfSubPositions(Position thePosition) {
		
		// Selects the wage and material rows attached to this position itself (position_id
		// matches), as opposed to those of its children.
		Cursor aSubWagesCursor = mDatabase.rawQuery("select wa.wage_id,w.wagename,w.wagegroup,w.description from position p join wageposition w on p.position_id=w.position_id join wage wa on w.wagename=wa.name where p.position_id=? and p.client_id=? order by p.orderno",new String[]{String.valueOf(thePosition.getId()),getClientId()});
    	if(aSubWagesCursor.moveToFirst()) {
    		while (!aSubWagesCursor.isAfterLast()) {
    			thePosition.addWageSubPosition(cursorToSubWage(aSubWagesCursor));
		    	aSubWagesCursor.moveToNext();
    		} 
    	}
    	aSubWagesCursor.close();

    	Cursor aSubMaterialCursor = mDatabase.rawQuery("select ma.material_id,m.materialnumber,m.ean,m.description,p.quantityunit from position p join materialposition m on p.position_id=m.position_id join material ma on m.materialnumber=ma.number where p.position_id=? and p.client_id=? order by p.orderno",new String[]{String.valueOf(thePosition.getId()),getClientId()});
    	if(aSubMaterialCursor.moveToFirst()) {
    		while (!aSubMaterialCursor.isAfterLast()) {
    			thePosition.addMaterialSubPosition(cursorToSubMaterial(aSubMaterialCursor));
    			aSubMaterialCursor.moveToNext();
    		} 
    	}
    	aSubMaterialCursor.close();
	}
	
}
