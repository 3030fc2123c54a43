package com.calmevex.MobileRapport.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.items.DocumentComparator;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.EBookingState;
import com.calmevex.MobileRapport.model.Project;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Data access for the document table. Every public method hands its database work to mExecutor.
 * Async results come back through a DatabaseHandler, posted via mMainHandler. Most queries are
 * limited to the client id from getClientId().
 */
public class DocumentSQLHelper extends BaseSQLHelper {

    // Database fields
    private String[] mAllColumns = {
            "document_id",
            "project_id",
            "documentnumber",
            "documenttype",
            "description",
            "reference",
            "customer",
            "employeeno",
            "shippingdate",
            "street",
            "city",
            "postcode",
            "countrycode",
            "amounttime",
            "isinvoiced",
            "workorder",
            "customername1",
            "customername2"
    };

    /**
     * Each statement is compiled on first use and then reused for the life of the helper. Bindings
     * live on the statement object, so binding and executing must not be interleaved between
     * threads.
     */
    private SQLiteStatement mStatementInsertDocument = null;
    private SQLiteStatement mStatementSelectDocumentId = null;
    private SQLiteStatement mStatementUpdateDocument = null;

    /**
     * C'tor
     * @param theContext the application context
     */
    public DocumentSQLHelper(Context theContext) {
        super(theContext);
    }

    /**
     * Deletes documents that can be purged.
     */
    public void deletePurgeableDocumentsAsync(final Object theObject, final DatabaseHandler<Document> theHandler) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    deletePurgeableDocumentsBackground();
                    handleDeletePurgeableDocumentsFinished(theObject, null, theHandler);
                } catch (Exception ex) {
                    handleDeletePurgeableDocumentsFinished(theObject, ex, theHandler);
                }
            }
        });
    }

    /**
     * Retrieves a Document with specified id.
     *
     * @param theDocumentId the document id to search for.
     */
    public List<Document> getDocumentByIdSync(final long theDocumentId) {
        // This blocks the calling thread until the executor has run the task. The result is null
        // on a ParseException or an interruption, and an empty list when no document has this id.
        Future<List<Document>> documentList = mExecutor.submit(new Callable<List<Document>>() {
            @Override
            public List<Document> call() {
                List<Document> result = null;
                try {
                    result = getDocumentBackground(theDocumentId);
                } catch (ParseException ex) {
                    // result stays null
                }
                return result;
            }
        });

        // On error, return null
        List<Document> list = null;
        try {
            list = documentList.get();
        } catch (InterruptedException | ExecutionException e) {
            // list stays null
        }

        return list;
    }

    /**
     * Returns the count of documents, present in the database.
     */
    public void getDocumentCountAsync(final DatabaseHandler<?> theHandler, final Object theObject) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null project id selects the count of all online documents of the current
                    // client.
                    int result = getDocumentCountImplBackground(null, theObject);
                    handleDocumentCountFinished(result, null, theObject, theHandler);
                } catch (Exception ex) {
                    handleDocumentCountFinished(0, ex, theObject, theHandler);
                }
            }
        });
    }

    /**
     * Returns the count of documents for specified projectId, present in the database.
     *
     * @param theHandler the handler that is called from the background when low level database job finished.
     */
    public void getDocumentCountForProjectAsync(final long theProjectId, final DatabaseHandler<?> theHandler, final Object theObject) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    int result = getDocumentCountImplBackground(theProjectId, theObject);
                    handleDocumentCountFinished(result, null, theObject, theHandler);
                } catch (Exception ex) {
                    handleDocumentCountFinished(0, ex, theObject, theHandler);
                }
            }
        });
    }

    /**
     * Retrieves Documents with specified Documentnumber.
     *
     * @param theNumber  the number to search for.
     * @param theType    the type of documents to search for. It is not used for filtering.
     * @param theHandler the handler that is called from the background when low level database job finished.
     */
    public void getDocumentForNameAsync(final String theNumber, final String theType, final Object theObject, final DatabaseHandler<Document> theHandler) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Document> result = getDocumentsImplBackground(theNumber, theType, null, theHandler);
                    handleDocumentLoadFinished(result, theObject, null, theHandler);
                } catch (Exception ex) {
                    handleDocumentLoadFinished(null, theObject, ex, theHandler);
                }
            }
        });
    }

    /**
     * Retrieves Document, present in the database.
     *
     * @param theHandler the handler that is called from the background when low level database job finished.
     */
    public void getDocumentsAsync(final Object theObject, final DatabaseHandler<Document> theHandler) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Document> result = getDocumentsImplBackground(null, null, null, theHandler);
                    handleDocumentLoadFinished(result, theObject, null, theHandler);
                } catch (Exception ex) {
                    handleDocumentLoadFinished(null, theObject, ex, theHandler);
                }
            }
        });
    }

    /**
     * Retrieves Document, that are inside shippingdate range.
     */
    public void getDocumentsForDateAsync(final Date theDate, final Object theObject, final DatabaseHandler<Document> theHandler) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Document> result = getDocumentsForDateBackground(theDate);

                    // The count callback is posted before the load callback, so handlers receive
                    // them in that order. On an exception only the load callback is posted.
                    handleDocumentCountFinished(result.size(), null, theObject, theHandler);
                    handleDocumentLoadFinished(result, theObject, null, theHandler);
                } catch (Exception exception) {
                    handleDocumentLoadFinished(null, theObject, exception, theHandler);
                }
            }
        });
    }

    /**
     * Retrieves Document, that has documents with shippingdates between supplied month.
     */
    public void getDocumentsForMonthAsync(final Calendar theDate, final Object theObject, final DatabaseHandler<Document> theHandler) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Document> result = getDocumentsForMonthBackground(theDate);
                    handleDocumentDatesLoadFinished(result, theObject, null, theHandler);
                } catch (Exception exception) {
                    handleDocumentDatesLoadFinished(null, theObject, exception, theHandler);
                }
            }
        });
    }

    /**
     * Retrieves Documents with specified Projectid.
     *
     * @param theProjectId the projectId to search for.
     * @param theHandler   the handler that is called from the background when low level database job finished.
     */
    public void getDocumentsFromProjectIdAsync(final long theProjectId, final Object theObject, final DatabaseHandler<Document> theHandler) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Document> result = getDocumentsImplBackground(null, null, theProjectId, theHandler);
                    handleDocumentLoadFinished(result, theObject, null, theHandler);
                } catch (Exception ex) {
                    handleDocumentLoadFinished(null, theObject, ex, theHandler);
                }
            }
        });
    }

    /**
     * Resets the isonline status for all documents.
     */
    public void resetIsOnline() {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ContentValues v = new ContentValues();
                v.put("isonline", 0);
                // The null where clause updates every row of the document table. Loads filter on
                // isonline=1, so afterwards they return nothing until documents are written again.
                mDatabase.update("document", v, null, null);
            }
        });
    }

    /**
     * Updates or inserts a document. Asyncronous call.
     *
     * @param theDocument the document, that should be updated.
     * @throws SQLException
     */
    public void updateOrInsertDocumentAsync(final Document theDocument) throws SQLException {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The Future is not kept, so an exception thrown here never reaches the caller.
                // updateOrInsertDocumentSync reports failures instead.
                updateOrInsertDocumentBackground(theDocument);
            }
        });
    }

    /**
     * Update or insert a document to database. This method may only be called in a context of a background thread.
     *
     * @throws SQLException
     */
    public long updateOrInsertDocumentBackground(Document theDocument) throws SQLException {
        // update document data in table.
        long rowId = executeUpdateDocumentStatement(theDocument);
        // The select that follows the update looks rows up by document number, type and client id.
        // It returns -1 only when no such row exists, and in that case the document is inserted
        // instead.
        if (rowId == -1) {
            rowId = executeInsertDocumentStatement(theDocument);
        }

        // rowId can still be -1 here if the insert failed as well, and that value is written to
        // the document too.
        theDocument.setId(rowId);

        return rowId;
    }

    /**
     * Update or insert a document to database.
     *
     * @param theDocument the document that will be inserted or updated in database.
     * @throws SQLException
     */
    public long updateOrInsertDocumentSync(final Document theDocument) throws Throwable {
        Future<Long> booking = mExecutor.submit(new Callable<Long>() {
            @Override
            public Long call() {
                return updateOrInsertDocumentBackground(theDocument);
            }
        });

        // Get result of future or return 0 when interrupted.
        Long row;
        try {
            row = booking.get();
        } catch (InterruptedException e) {
            // Interruption only stops the wait, not the submitted task. The background call may
            // still finish later and set the id itself.
            return 0;
        } catch (ExecutionException e) {
            // The cause is rethrown rather than the ExecutionException wrapper, so callers see the
            // original exception, such as an SQLException. This is why the method declares
            // Throwable.
            throw e.getCause();
        }

        // The same value was already set by updateOrInsertDocumentBackground on the executor
        // thread. This sets it again on the calling thread.
        theDocument.setId(row);

        return row;
    }

    /**
     * Implementation of purging job.
     */
    private void deletePurgeableDocumentsBackground() {
        String delete = loadAsset("sql/statements/deletepurgeabledocuments.sql");

        // The booking state is passed as its enum ordinal. Reordering the constants of
        // EBookingState changes which rows match.
        Cursor cursor = mDatabase.rawQuery(delete, new String[]{String.valueOf(0), String.valueOf(EBookingState.bUploaded.ordinal()), getClientId(), String.valueOf(0)});
        // the statement is only run when the cursor is read
        cursor.moveToFirst();
        cursor.close();
    }

    /**
     * Executes an insert statement.
     */
    private long executeInsertDocumentStatement(Document theDocument) throws SQLException {
        // Create new statement
        if (mStatementInsertDocument == null) {
            mStatementInsertDocument = mDatabase.compileStatement(loadAsset("sql/statements/insertdocument.sql"));
        }

        // Bind parameters and execute statement
        SQLiteStatement statement = mStatementInsertDocument;
        statement.bindLong(1, theDocument.getProjectId());
        if (theDocument.getNumber() != null) {
            statement.bindString(2, theDocument.getNumber());
        }
        if (theDocument.getDocumentTypeAsString() != null) {
            statement.bindString(3, theDocument.getDocumentTypeAsString());
        }
        if (theDocument.getDescription() != null) {
            statement.bindString(4, theDocument.getDescription());
        }
        if (theDocument.getReference() != null) {
            statement.bindString(5, theDocument.getReference());
        }
        if (theDocument.getCustomer() != null) {
            statement.bindString(6, theDocument.getCustomer());
        }
        if (theDocument.getEmployeeNo() != null) {
            statement.bindString(7, theDocument.getEmployeeNo());
        }
        if (theDocument.getShippingDate() != null) {
            // The pattern has no zone, so the date is written in the default time zone. The day
            // and month queries compare shippingdate as text against strings in this same
            // zero-padded format, so both sides must keep it.
            SimpleDateFormat sdfWithTimezone = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            statement.bindString(8, sdfWithTimezone.format(theDocument.getShippingDate()));
        }
        if (theDocument.getStreet() != null) {
            statement.bindString(9, theDocument.getStreet());
        }
        if (theDocument.getCity() != null) {
            statement.bindString(10, theDocument.getCity());
        }
        if (theDocument.getPostCode() != null) {
            statement.bindString(11, theDocument.getPostCode());
        }
        if (theDocument.getCountryCode() != null) {
            statement.bindString(12, theDocument.getCountryCode());
        }
        // getClientId() is a String. It is parsed here, so a non-numeric client id throws
        // NumberFormatException before anything is executed.
        statement.bindLong(13, Long.parseLong(getClientId()));
        statement.bindLong(14, 1);
        statement.bindLong(15, theDocument.getAmountTime());
        statement.bindLong(16, theDocument.isInvoiced() ? 1 : 0);
        if (theDocument.getWorkOrder() != null) {
            statement.bindString(17, theDocument.getWorkOrder());
        }
        if (theDocument.getCustomerName1() != null) {
            statement.bindString(18, theDocument.getCustomerName1());
        }
        if (theDocument.getCustomerName2() != null) {
            statement.bindString(19, theDocument.getCustomerName2());
        }

        // Database was updated without error. Query row id of the document and return it.
        long id = statement.executeInsert();
        // The statement is cached, and SQLite keeps bindings between executions. Clearing them
        // makes every parameter that the next document skips because it is null bind as NULL,
        // instead of keeping this document's value.
        statement.clearBindings();
        if (id != -1) {
            // Callers get the document_id found by number, type and client id, not the value
            // executeInsert reports. A -1 from executeInsert means the insert failed and is
            // returned unchanged.
            id = executeSelectDocumentIdStatement(theDocument.getNumber(), theDocument.getDocumentTypeAsString());
        }

        return id;
    }

    /**
     * Executes document id select statement
     */
    private long executeSelectDocumentIdStatement(String theDocumentNumber, String theDocumentType) throws SQLException {
        // Create new statement.
        if (mStatementSelectDocumentId == null) {
            mStatementSelectDocumentId = mDatabase.compileStatement(loadAsset("sql/statements/selectdocumentid.sql"));
        }

        // Bind parameters and execute statement
        SQLiteStatement statement = mStatementSelectDocumentId;
        statement.clearBindings();
        if (theDocumentNumber != null) {
            statement.bindString(1, theDocumentNumber);
        }
        if (theDocumentType != null) {
            statement.bindString(2, theDocumentType);
        }
        statement.bindLong(3, Long.parseLong(getClientId()));

        // Either database query succeeds, or it fails.
        // Since the updated element might be an empty element (does not exist in table )the result might be empty
        long id = -1;
        try {
            // simpleQueryForLong reads the first column of the first row. If several rows match,
            // only the first is used.
            id = statement.simpleQueryForLong();
        } catch (SQLiteDoneException e) {
            // id is already -1
        }

        return id;
    }

    /**
     * Executes update statement.
     */
    private long executeUpdateDocumentStatement(Document theDocument) throws SQLException {
        // Create new statement
        if (mStatementUpdateDocument == null) {
            mStatementUpdateDocument = mDatabase.compileStatement(loadAsset("sql/statements/updatedocument.sql"));
        }

        // Bind parameters and execute statement
        SQLiteStatement statement = mStatementUpdateDocument;
        statement.bindLong(1, theDocument.getProjectId());
        if (theDocument.getDescription() != null) {
            statement.bindString(2, theDocument.getDescription());
        }
        if (theDocument.getReference() != null) {
            statement.bindString(3, theDocument.getReference());
        }
        if (theDocument.getCustomer() != null) {
            statement.bindString(4, theDocument.getCustomer());
        }
        if (theDocument.getEmployeeNo() != null) {
            statement.bindString(5, theDocument.getEmployeeNo());
        }
        if (theDocument.getShippingDate() != null) {
            SimpleDateFormat sdfWithTimezone = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            statement.bindString(6, sdfWithTimezone.format(theDocument.getShippingDate()));
        }
        if (theDocument.getStreet() != null) {
            statement.bindString(7, theDocument.getStreet());
        }
        if (theDocument.getCity() != null) {
            statement.bindString(8, theDocument.getCity());
        }
        if (theDocument.getPostCode() != null) {
            statement.bindString(9, theDocument.getPostCode());
        }
        if (theDocument.getCountryCode() != null) {
            statement.bindString(10, theDocument.getCountryCode());
        }
        statement.bindLong(11, 1);
        statement.bindLong(12, theDocument.getAmountTime());
        statement.bindLong(13, theDocument.isInvoiced() ? 1 : 0);
        if (theDocument.getWorkOrder() != null) {
            statement.bindString(14, theDocument.getWorkOrder());
        }
        if (theDocument.getCustomerName1() != null) {
            statement.bindString(15, theDocument.getCustomerName1());
        }
        if (theDocument.getCustomerName2() != null) {
            statement.bindString(16, theDocument.getCustomerName2());
        }
        if (theDocument.getNumber() != null) {
            statement.bindString(17, theDocument.getNumber());
        }
        if (theDocument.getDocumentTypeAsString() != null) {
            statement.bindString(18, theDocument.getDocumentTypeAsString());
        }
        statement.bindLong(19, Long.parseLong(getClientId()));
        statement.execute();
        statement.clearBindings();

        // Database was updated without error. Query row id of the document and return it.
        return executeSelectDocumentIdStatement(theDocument.getNumber(), theDocument.getDocumentTypeAsString());
    }

    /**
     * Retrieves a specific document by id, together with its parent project.
     */
    private List<Document> getDocumentBackground(long theDocumentId) throws ParseException {
        List<Document> documentList = new ArrayList<>();

        // Load document.
        String stmt = loadAsset("sql/statements/selectdocumentbyid.sql");
        Cursor cursor = mDatabase.rawQuery(stmt, new String[]{String.valueOf(theDocumentId), getClientId()});
        try {

        // Parse document from result.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Document document = cursorToDocument(cursor);
            documentList.add(document);

            // Search for parent project id and set parent project to result.
            Cursor parentProject = mDatabase.rawQuery("select * from project where project_id=? and client_id=?", new String[]{String.valueOf(document.getProjectId()), getClientId()});
            if (parentProject.moveToFirst()) {
                Project project = cursorToProject(parentProject);
                document.setProjectParent(project);
            }
            parentProject.close();

            cursor.moveToNext();
        }
        } finally {
            // Close cursor
            cursor.close();
        }

        return documentList;
    }

    /**
     * Retrieves count of online documents.
     */
    private int getDocumentCountImplBackground(Long theProjectId, Object theOnActivity) {
        Cursor cursor;

        if (theProjectId == null) {
            // Load Documents count for online documents (all).
            cursor = mDatabase.rawQuery("select count(*) from document where client_id=? and isonline=1", new String[]{getClientId()});
        } else {
            // Load Documents count for the given id.
            cursor = mDatabase.rawQuery("select count(*) from document where isonline=1 and project_id=? and client_id=?", new String[]{String.valueOf(theProjectId), getClientId()});
        }
        cursor.moveToFirst();

        // Store result
        int count = cursor.getInt(0);

        // Close cursor
        cursor.close();

        return count;
    }

    /**
     * Retrieve documents for specific Date.
     */
    private List<Document> getDocumentsForDateBackground(Date theDate) {
        List<Document> documents = new ArrayList<>();

        // Load Documents
        String query = "select document_id,project_id,documentnumber,documenttype,description,reference,customer,employeeno,shippingdate,street,city,postcode,countrycode,isonline,amounttime,isinvoiced,workorder,customername1,customername2 from document where client_id=?"
                + " and shippingdate between '" + new SimpleDateFormat("yyyy-MM-dd").format(theDate) + " 00:00:00' and '"
                + new SimpleDateFormat("yyyy-MM-dd").format(theDate) + " 23:59:59'";

        Cursor cursor = mDatabase.rawQuery(query, new String[]{getClientId()});

        // Parse Documents from cursor
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                // A row that fails to parse is dropped. The remaining rows are still returned.
                Document doc = cursorToDocument(cursor);

                Cursor parentProject = mDatabase.rawQuery("select * from project where project_id=? and client_id=?", new String[]{String.valueOf(doc.getProjectId()), getClientId()});
                if (parentProject.moveToFirst()) {
                    Project project = cursorToProject(parentProject);

                    // Load parent phase for count
                    Cursor countPhase = mDatabase.rawQuery("select count (*) from phase where project_id=? and client_id=?", new String[]{String.valueOf(project.getId()), getClientId()});
                    if (countPhase.moveToFirst()) {
                        int count;
                        count = countPhase.getInt(0);
                        project.setPhaseCount(count);
                    }
                    countPhase.close();

                    doc.setProjectParent(project);
                }

                // Only positions with parent_id=0 are counted, so nested positions do not add to
                // the count.
                Cursor positionCount = mDatabase.rawQuery("select count (*) from position where document_id=? and client_id=? and parent_id=0", new String[]{String.valueOf(doc.getId()), getClientId()});
                if (positionCount.moveToFirst()) {
                    doc.setPositionCount(positionCount.getInt(0));
                }
                positionCount.close();

                documents.add(doc);
            } catch (ParseException ex) {
                // Error while parsing
            }
            cursor.moveToNext();
        }

        // Close cursor, we no longer need it
        cursor.close();

        // Sort documents
        Collections.sort(documents, new DocumentComparator());

        return documents;
    }

    /**
     * Retrieve documents for specific month.
     */
    private List<Document> getDocumentsForMonthBackground(Calendar theDate) {
        List<Document> documentDates = new ArrayList<>();

        // Generate two dates , that define beginning and end of month
        Calendar first = Calendar.getInstance();
        // The day is set to 1 before the month. Setting the month first from a day such as 31
        // would roll a 30-day month over into the next one.
        first.set(Calendar.DATE, 1);
        first.set(Calendar.MONTH, theDate.get(Calendar.MONTH));
        first.set(Calendar.YEAR, theDate.get(Calendar.YEAR));

        Calendar second = Calendar.getInstance();
        // Start at day 1 so the month does not roll over on short months
        second.set(Calendar.DATE, 1);
        second.set(Calendar.MONTH, theDate.get(Calendar.MONTH));
        second.set(Calendar.YEAR, theDate.get(Calendar.YEAR));
        // getActualMaximum is computed for the target month and year. For February this gives 28,
        // or 29 in a leap year, so the range ends on that day at 23:59:59.
        second.set(Calendar.DATE, second.getActualMaximum(Calendar.DAY_OF_MONTH));

        // Convert date types to string
        String firstDate = new SimpleDateFormat("yyyy-MM-dd").format(first.getTime());
        String secondDate = new SimpleDateFormat("yyyy-MM-dd").format(second.getTime());

        // Query database for Documents that are between these two dates.
        String query = "select document_id,project_id,documentnumber,documenttype,description,reference,customer,employeeno,shippingdate,street,city,postcode,countrycode,isonline,amounttime,isinvoiced,workorder,customername1,customername2 from document where client_id=?"
                + " and shippingdate between '" + firstDate + " 00:00:00' and '"
                + secondDate + " 23:59:59'";
        Cursor cursor = mDatabase.rawQuery(query, new String[]{getClientId()});

        // Parse the documents. There is no need to parse parent items or count them here.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                Document doc = cursorToDocument(cursor);
                documentDates.add(doc);
            } catch (ParseException ex) {
                // Ignore
            }
            cursor.moveToNext();
        }

        // Close cursor, we no longer need it
        cursor.close();

        return documentDates;
    }

    /**
     * Retrieves the document information from database.
     */
    private List<Document> getDocumentsImplBackground(String theNumber, String theType, Long theProjectId, DatabaseHandler<Document> theActivity) throws Exception {
        List<Document> documents = new ArrayList<>();
        Cursor cursor;
        // With neither a project id nor a number, every online document of the current client is
        // read using mAllColumns.
        // That array lists the same columns in the same order as the two rawQuery selects below,
        // so keep them in step.
        if (theProjectId == null && theNumber == null) {
            cursor = mDatabase.query("document",
                    mAllColumns, "isonline=1 and client_id=?", new String[]{getClientId()}, null, null, null);
        } else {
            // When a number is given, it takes precedence and any project id is ignored. theType
            // is never used as a filter.
            if (theProjectId != null && theNumber == null) {
                cursor = mDatabase.rawQuery("select document_id,project_id,documentnumber,documenttype,description,reference,customer,employeeno,shippingdate,street,city,postcode,countrycode,amounttime,isinvoiced,workorder,customername1,customername2 from document"
                                + " where isonline=1 and project_id=? and client_id=?",
                        new String[]{String.valueOf(theProjectId), getClientId()});
            } else {
                cursor = mDatabase
                        .rawQuery("select document_id,project_id,documentnumber,documenttype,description,reference,customer,employeeno,shippingdate,street,city,postcode,countrycode,amounttime,isinvoiced,workorder,customername1,customername2 from document"
                                + " where isonline=1 and documentnumber=? and client_id=?",
                                new String[]{theNumber, getClientId()});
            }
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                Document doc = cursorToDocument(cursor);

                Cursor positionCount = mDatabase
                        .rawQuery(
                                "select count (*) from position where document_id=? and client_id=? and parent_id=0",
                                new String[]{String.valueOf(doc.getId()), getClientId()});

                if (positionCount.moveToFirst()) {
                    int n = positionCount.getInt(0);
                    doc.setPositionCount(n);
                }
                positionCount.close();
                documents.add(doc);
            } catch (ParseException e) {
            }
            cursor.moveToNext();
        }

        // close cursor
        cursor.close();

        return documents;
    }

    /**
     * The purge has no result list. The callback always receives null documents, and the exception
     * is non-null only on failure.
     */
    private void handleDeletePurgeableDocumentsFinished(final Object theObject, final Exception theException, final DatabaseHandler<Document> theHandler) {
        // The callback is posted to mMainHandler instead of being called on the executor thread.
        mMainHandler.post(new Runnable() {
            public void run() {
                theHandler.onLoadFinished(null, theObject, theException);
            }
        });
    }

    /**
     * On failure the count passed is 0, so handlers must check the exception to tell an error from
     * an empty table.
     */
    private void handleDocumentCountFinished(final int theCount, final Exception theException, final Object theObject, final DatabaseHandler<?> theHandler) {
        mMainHandler.post(new Runnable() {
            public void run() {
                theHandler.onCountFinished(theCount, theObject, theException);
            }
        });
    }

    /**
     * This delivers the same onLoadFinished call as handleDocumentLoadFinished. It is kept
     * separate for the month query.
     */
    private void handleDocumentDatesLoadFinished(final List<Document> theDocuments, final Object theObject, final Exception theException, final DatabaseHandler<Document> theHandler) {
        mMainHandler.post(new Runnable() {
            public void run() {
                theHandler.onLoadFinished(theDocuments, theObject, theException);
            }
        });
    }

    /**
     * A null document list together with a non-null exception marks a failed load. An empty list
     * means the query succeeded with no matching documents.
     */
    private void handleDocumentLoadFinished(final List<Document> theDocuments, final Object theObject, final Exception theException, final DatabaseHandler<Document> theHandler) {
        mMainHandler.post(new Runnable() {
            public void run() {
                theHandler.onLoadFinished(theDocuments, theObject, theException);
            }
        });
    }
}
