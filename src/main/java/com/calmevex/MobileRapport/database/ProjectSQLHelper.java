package com.calmevex.MobileRapport.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.model.EBookingState;
import com.calmevex.MobileRapport.model.Project;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Project specific requests
 */
public class ProjectSQLHelper extends BaseSQLHelper {

    //region private members
    private String[] mAllColumns = new String[]{
            "project_id",
            "number",
            "customername",
            "description",
            "street",
            "city",
            "postcode",
            "countrycode",
            "begin",
            "end",
            "customername1",
            "customername2"
    };
    /**
     * Compiled on first use and reused for every later call. Each use rebinds its parameters
     * before executing.
     */
    private SQLiteStatement mStatementInsertProject = null;
    private SQLiteStatement mStatementSelectProjectId = null;
    private SQLiteStatement mStatementUpdateProject = null;

    //endregion

    //region constructor
    public ProjectSQLHelper(Context theContext) {
        super(theContext);
    }
    //endregion

    //region async methods
    public void deletePurgeableProjectsAsync(
            final Object theObject,
            final DatabaseHandler<Project> theHandler){

        // Errors are not thrown to the caller. They reach theHandler on the main handler, with a
        // null list.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    deletePurgeableProjectsBackground();
                    handleDeletePurgeableProjectsFinished(theObject, null, theHandler);
                }
                catch(Exception ex){
                    handleDeletePurgeableProjectsFinished(theObject, ex, theHandler);
                }
            }
        });
    }

    /*
    * Selects the projects which have isonline=1 and number=theNumber and the current client_id from the database asynchronously.
    * All found projects will be parsed from cursors to models Project and returned through a List of Project to the invoked
    *  DatabaseHandler<Project> instance.
    * @param theNumber Project number to load
    */
    public void getProjectForNameAsync(
            final String theNumber,
            final Object theObject,
            final DatabaseHandler<Project> theHandler){

        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<com.calmevex.MobileRapport.model.Project> theResult = getProjectsBackground (theNumber);
                    handleProjectLoadFinished(theResult, theObject, null, theHandler);
                }
                catch(Exception ex){
                    handleProjectLoadFinished(null, theObject, ex, theHandler);
                }
            }
        });
    }

    /*
    * Selects all the projects which have isonline=1 and the current client_id from the database asynchronously.
    * All found projects will be parsed from cursors to models Project and returned through a List of Project to the invoked
    *  DatabaseHandler<Project> instance.
    */
    public void getProjectsAsync(
            final Object theObject,
            final DatabaseHandler<Project> theHandler){

        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Project> theResult = getProjectsBackground(null);
                    handleProjectLoadFinished(theResult, theObject, null, theHandler);
                }
                catch(Exception ex){
                    handleProjectLoadFinished(null, theObject, ex, theHandler);
                }
            }
        });
    }

    /*
    * Asynchronously sets isonline to 0 for all projects in the database,
    * then sets isonline to 1 for projects without a number.
    */
    public void resetIsOnline(){
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ContentValues updateResetIsOnline = new ContentValues();
                updateResetIsOnline.put("isonline",0);
                mDatabase.update("project", updateResetIsOnline, null, null);

                updateResetIsOnline = new ContentValues();
                updateResetIsOnline.put("isonline",1);
                // Order matters: all rows are first set offline, then rows with an empty number
                // are set online again. Swapping the two updates would leave every project
                // offline.
                mDatabase.update("project", updateResetIsOnline,"number==''",null);
            }
        });
    }

    /*
   * Executes either an update or insert statement to the database asynchronously.
   * @param theProject Project containing all the necessary data.
   */
    public void updateOrInsertProjectAsync(final Project theProject) throws SQLException{
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                updateOrInsertProjectBackground(theProject);
            }
        });
    }
    //endregion

    //region sync methods
    /*
    * Executes an update or insert statement to the database on the calling thread.
    * The statements for the insert and update operations are in the sql files "insertproject.sql" and
    * "updateproject.sql" respectively in the assets folder "sql/statements".
    * @param theProject Project containing all the necessary data.
    * return long operation result. Returns id of row if successful or -1 if failed
    * @throws SQLException
    */
    public long updateOrInsertProjectBackground(final Project theProject) throws SQLException{
        // -1 means no row was found or written. It sends the call on to the insert.
        long theProjectId = -1;

        // A null or empty number always goes straight to insert, so each call adds a new row. A
        // numbered project is updated first. If no row for that number and client exists, the id
        // lookup returns -1 and an insert follows.
        if(theProject.getNumber() != null && theProject.getNumber().length() > 0){
            //update if project number is not empty
            theProjectId = executeUpdateProjectStatement(theProject);
        }

        if(theProjectId == -1){
            theProjectId = executeInsertProjectStatement(theProject);
        }

        // The id is written back even when it is -1.
        theProject.setId(theProjectId);
        return theProjectId;
    }

    /**
     * Runs {@link #updateOrInsertProjectBackground(com.calmevex.MobileRapport.model.Project)} on the executor
     * and waits for its result. Returns 0 if interrupted.
     */
    public long updateOrInsertProjectSync(final Project theProject) throws Throwable {
        Future<Long> booking = mExecutor.submit(new Callable<Long>() {

            @Override
            public Long call() {
                return updateOrInsertProjectBackground(theProject);
            }
        });
        Long row;
        try {
            row = booking.get();
        } catch (InterruptedException e1) {
            Thread.currentThread().interrupt();
            // The task keeps running on the executor. 0 only means the wait was interrupted, and
            // the project id is then left untouched here.
            return Long.parseLong("0");
        } catch (ExecutionException e1) {
            // Rethrows the underlying cause, for example an SQLException, instead of the
            // ExecutionException wrapper.
            throw e1.getCause();
        }
        theProject.setId(row);
        return row;
    }
    //endregion

    //region private methods
    /*
    * Deletes purgeable projects of the current client from the database.
    * The delete request is in "sql/statements/deletepurgeableprojects.sql" in the assets folder.
    */
    private void deletePurgeableProjectsBackground(){
        // The four arguments are positional and must stay in the order of the placeholders in the
        // asset file.
        Cursor theCursor = mDatabase.rawQuery(loadAsset("sql/statements/deletepurgeableprojects.sql"),
                new String[]{
                        String.valueOf(0),
                        String.valueOf(EBookingState.bUploaded.ordinal()),
                        getClientId(),
                        String.valueOf(0)
                });
        //the statement is only run when the cursor is read
        theCursor.moveToFirst();
        theCursor.close();
    }

    /*
   * Executes an insert statement to the database.
   * The insert statement is in sql file "insertproject.sql" in the assets folder "sql/statements".
   * This method executes the database query and return the corresponding project id.
   * @param theProject Project containing all the necessary data essentially used for filling the values for the prepared statement.
   * @throws SQLException
   * return long operation result. Returns id of row if successful or -1 if failed
   */
    private long executeInsertProjectStatement(Project theProject) throws SQLException{
        if(mStatementInsertProject == null) {
            mStatementInsertProject = mDatabase.compileStatement( loadAsset("sql/statements/insertproject.sql") );
        }

        SQLiteStatement theStatement = mStatementInsertProject;
        // Null fields are skipped rather than bound. Without clearing, they would keep the
        // previous project's values instead of NULL.
        theStatement.clearBindings();

        if(theProject.getNumber() != null)
            theStatement.bindString(1, theProject.getNumber());

        if(theProject.getCustomer() != null)
            theStatement.bindString(2, theProject.getCustomer());

        if(theProject.getDescription() != null)
            theStatement.bindString(3, theProject.getDescription());

        if(theProject.getStreet() != null)
            theStatement.bindString(4, theProject.getStreet());

        if(theProject.getCity() != null)
            theStatement.bindString(5, theProject.getCity());

        if(theProject.getPostCode() != null)
            theStatement.bindString(6, theProject.getPostCode());

        if(theProject.getCountryCode() != null)
            theStatement.bindString(7, theProject.getCountryCode());

        if(theProject.getBegin() != null)
            theStatement.bindString(8, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(theProject.getBegin()));

        if(theProject.getEnd() != null)
            theStatement.bindString(9, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(theProject.getEnd()));

        // getClientId() must be numeric, or parseLong throws NumberFormatException.
        theStatement.bindLong(10, Long.parseLong(getClientId()));
        theStatement.bindLong(11, 1);

        if(theProject.getCustomerName1() != null)
            theStatement.bindString(12, theProject.getCustomerName1());

        if(theProject.getCustomerName2() != null)
            theStatement.bindString(13, theProject.getCustomerName2());

        long theProjectId = theStatement.executeInsert();

        // For a numbered project the returned id comes from the number lookup, not from
        // executeInsert. An unnumbered project returns the rowid from executeInsert.
        if(theProjectId != -1 && theProject.getNumber() != null && theProject.getNumber().length() > 0) {
            theProjectId = executeSelectProjectIdStatement(theProject.getNumber());
        }
        return theProjectId;
    }

    /*
   * Executes a select statement to the database.
   * The select statement is in sql file "selectprojectid.sql" in the assets folder "sql/statements".
   * @param theProjectNumber project number.
   * @throws SQLException
   * return long operation result. Returns id of row if found or -1 if not
   */
    private long executeSelectProjectIdStatement(String theProjectNumber) throws SQLException{
        if (mStatementSelectProjectId == null) {
            mStatementSelectProjectId = mDatabase.compileStatement(loadAsset("sql/statements/selectprojectid.sql"));
        }

        SQLiteStatement theStatement = mStatementSelectProjectId;

        if(theProjectNumber != null)
            theStatement.bindString(1, theProjectNumber);

        theStatement.bindLong(2, Long.parseLong(getClientId()));
        // Stays -1 when simpleQueryForLong finds no row and throws SQLiteDoneException.
        long id = -1;
        try {
            id = theStatement.simpleQueryForLong();
        } catch (SQLiteDoneException e) {
            // no matching project
        }
        return id;
    }

    /*
   * Executes an update statement to the database.
   * The update statement is in sql file "updateproject.sql" in the assets folder "sql/statements".
   * This method executes the database query and return the corresponding project id.
   * @param theProject Project containing all the necessary data essentially used for filling the values for the prepared statement.
   * @throws SQLException
   * return long operation result. Returns id of row if successful or -1 if failed
   */
    private long executeUpdateProjectStatement(Project theProject) throws SQLException{
        if(mStatementUpdateProject == null) {
            mStatementUpdateProject = mDatabase.compileStatement( loadAsset("sql/statements/updateproject.sql") );
        }

        SQLiteStatement theStatement = mStatementUpdateProject;
        // Same reason as in the insert: fields skipped as null must not inherit the last bound
        // values.
        theStatement.clearBindings();

        if(theProject.getCustomer() != null)
            theStatement.bindString(1, theProject.getCustomer());

        if(theProject.getDescription() != null)
            theStatement.bindString(2, theProject.getDescription());

        if(theProject.getStreet() != null)
            theStatement.bindString(3, theProject.getStreet());

        if(theProject.getCity() != null)
            theStatement.bindString(4, theProject.getCity());

        if(theProject.getPostCode() != null)
            theStatement.bindString(5, theProject.getPostCode());

        if(theProject.getCountryCode() != null)
            theStatement.bindString(6, theProject.getCountryCode());

        if(theProject.getBegin() != null)
            theStatement.bindString(7, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(theProject.getBegin()));

        if(theProject.getEnd() != null)
            theStatement.bindString(8, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(theProject.getEnd()));

        theStatement.bindLong(9, 1);

        if(theProject.getCustomerName1() != null)
            theStatement.bindString(10, theProject.getCustomerName1());

        if(theProject.getCustomerName2() != null)
            theStatement.bindString(11, theProject.getCustomerName2());

        if(theProject.getNumber() != null)
            theStatement.bindString(12, theProject.getNumber());

        theStatement.bindLong(13, Long.parseLong(getClientId()));

        // execute() reports no affected-row count, so the lookup below decides the result. It
        // returns -1 when no row with this number exists for the client.
        theStatement.execute();

        //return project id
        return executeSelectProjectIdStatement(theProject.getNumber());
    }

    /*
    * Selects the projects which have isonline=1 and the current client_id from the database,
    * optionally filtered by number, and returns them as a List of Project with their phase and document counts.
    * @param theNumber Project number to filter by, or null/empty for all projects.
    */
    private List<Project> getProjectsBackground (String theNumber){
        List<Project> theProjects = new ArrayList<Project>();
        Cursor theProjectsCursor = null;

        // A null or empty number loads all online projects of the client.
        if(theNumber == null || theNumber.length() == 0) {
            theProjectsCursor = mDatabase.query("project", mAllColumns, "isonline=1 and client_id=?", new String[]{getClientId()}, null, null, null);
        }
        else{
            theProjectsCursor = mDatabase.query("project", mAllColumns, "isonline=1 and number=? and client_id=?", new String[]{theNumber, getClientId()}, null, null, null);
        }

        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // an empty list is returned.
        theProjectsCursor.moveToFirst();
        while (!theProjectsCursor.isAfterLast()) {
            // Runs two count queries per project. A ParseException drops only that project, and
            // the loop continues with the next row.
            try {
                //store Cursor data part to Project object and insert Project to List
                Project theProject = cursorToProject(theProjectsCursor);

                //Query number of phases from subtable "Phase" and store value to the corresponding Project
                Cursor phaseCursor = mDatabase.rawQuery("select count (*) from phase where project_id=? and client_id=?",
                        new String[] {String.valueOf(theProject.getId()), getClientId() });

                // A count without GROUP BY always yields exactly one row.
                if(phaseCursor.moveToFirst()){
                    theProject.setPhaseCount(phaseCursor.getInt(0));
                }
                phaseCursor.close();

                //Query number of documents from subtable "Document" and store value to the corresponding Project
                Cursor documentCursor = mDatabase.rawQuery("select count (*) from document where project_id=? and isonline=1 and client_id=?",
                        new String[]{String.valueOf(theProject.getId()), getClientId() });
                // Only online documents are counted, while the phase count above includes all
                // phases.
                if(documentCursor.moveToFirst()) {
                    theProject.setDocumentCount(documentCursor.getInt(0));
                }
                documentCursor.close();

                theProjects.add(theProject);
            } catch (ParseException e) {
                // skip projects that cannot be parsed
            }
            theProjectsCursor.moveToNext();
        }

        //close the cursor and return result
        theProjectsCursor.close();
        return theProjects;
    }

    private void handleProjectLoadFinished(
            final List<Project> theProjects,
            final Object theObject,
            final Exception theException,
            final DatabaseHandler<Project> theHandler) {

        // The handler is always called on the main handler's thread. theProjects is null when
        // theException is set.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                theHandler.onLoadFinished(theProjects, theObject, theException);
            }
        });
    }

    private void handleDeletePurgeableProjectsFinished(
            final Object theObject,
            final Exception theException,
            final DatabaseHandler<Project> theHandler){

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reuses onLoadFinished with a null list. Success is signalled only by a null
                // exception.
                theHandler.onLoadFinished(null, theObject, theException);
            }
        });
    }
    //endregion
}
