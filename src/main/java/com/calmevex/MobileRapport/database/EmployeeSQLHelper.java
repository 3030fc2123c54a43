/*
 * Reads and writes employee rows for the current client in the shared SQLite database, and runs
 * every query as a task on mExecutor. The async methods submit the work and report back through
 * handleEmployeeLoadFinished or handleDeletePurgeableEmployeesFinished, which post the
 * DatabaseHandler callback through mMainHandler. The sync methods submit the same work and block
 * on the Future. Saving an employee runs the update statement, looks up the row id by search name
 * and client id, and inserts only when that lookup finds nothing. The three compiled statements
 * are created the first time they are used and then reused by every later task.
 */
package com.calmevex.MobileRapport.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.model.Employee;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class EmployeeSQLHelper extends BaseSQLHelper {
    /**
     * Column projection used by both employee queries; cursorToEmployee reads from cursors built
     * with these columns.
     */
    private String[] mAllColumns = {
            "employee_id",
            "searchname",
            "internalnumber",
            "fullname"
    };
    /**
     * Compiled from its asset the first time an employee is inserted, then reused with fresh
     * bindings on each call.
     */
    private SQLiteStatement mStatementInsertEmployee = null;
    private SQLiteStatement mStatementSelectEmployeeId = null;
    private SQLiteStatement mStatementUpdateEmployee = null;

    public EmployeeSQLHelper(Context context) {
        super(context);
    }

    /**
     * Runs the purge on mExecutor and always answers through the handler with a null list; a
     * failure is passed to the handler as the exception and is not thrown to the caller.
     */
    public void deletePurgeableEmployeesAsync(final Object theObject, final DatabaseHandler<Employee> theHandler) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    deletePurgeableEmployeesBackground();
                    handleDeletePurgeableEmployeesFinished(theObject, null, theHandler);
                } catch (Exception theException) {
                    handleDeletePurgeableEmployeesFinished(theObject, theException, theHandler);
                }
            }
        });
    }

    /**
     * Loads the rows whose searchname equals theName for the current client, whatever their
     * isonline value, and delivers the list, which may be empty, to theHandler; on error the list
     * is null.
     */
    public void getEmployeeForNameAsync(final String theName, final Object theObject, final DatabaseHandler<Employee> theHandler) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Employee> result = getEmployeesBackground(theName);
                    handleEmployeeLoadFinished(result, theObject, null, theHandler);
                } catch (Exception theException) {
                    handleEmployeeLoadFinished(null, theObject, theException, theHandler);
                }
            }
        });
    }

    /**
     * Blocks the calling thread until the query on mExecutor finishes. The employee is returned
     * only when exactly one row matches; no match, several matches, an interrupted wait or a
     * failed query all give null.
     */
    public Employee getEmployeeForNameSync(final String theName) {
        Future<List<Employee>> futureResult = mExecutor.submit(new Callable<List<Employee>>() {
            @Override
            public List<Employee> call() {
                return getEmployeesBackground(theName);
            }
        });
        List<Employee> employees = null;
        try {
            employees = futureResult.get();
        } catch (InterruptedException | ExecutionException e) {
            //Wir geben da nix zurück...
        }
        Employee employee = null;
        if (employees != null && employees.size() == 1) {
            employee = employees.get(0);
        }
        return employee;
    }

    /**
     * Loads the online employees of the current client, sorted by searchname, and delivers them to
     * theHandler.
     */
    public void getEmployeesAsync(final Object theObject, final DatabaseHandler<Employee> theHandler) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Employee> result = getEmployeesBackground(null);
                    handleEmployeeLoadFinished(result, theObject, null, theHandler);
                } catch (Exception theException) {
                    handleEmployeeLoadFinished(null, theObject, theException, theHandler);
                }
            }
        });
    }

    /**
     * Blocks until the query finishes; returns null when the wait is interrupted or the query
     * throws, and otherwise a list that may be empty.
     */
    public List<Employee> getEmployeesSync() {
        Future<List<Employee>> futureResult = mExecutor.submit(new Callable<List<Employee>>() {
            @Override
            public List<Employee> call() {
                return getEmployeesBackground(null);
            }
        });
        List<Employee> employees = null;
        try {
            employees = futureResult.get();
        } catch (InterruptedException | ExecutionException e) {
            //Wir geben da nix zurück...
        }
        return employees;
    }

    /**
     * Sets isonline to 0 on every row of the employee table, for all clients, because no where
     * clause is given. Saving an employee binds isonline to 1 again, so only rows saved after this
     * call come back online. Errors inside this task are not reported.
     */
    public void resetIsOnline() {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ContentValues v = new ContentValues();
                v.put("isonline", 0);
                EmployeeSQLHelper.mDatabase.update("employee", v, null, null);
            }
        });
    }

    /**
     * Fire-and-forget: the row id is written into theEmployee on the executor thread, and a
     * SQLException stays in the discarded Future instead of reaching the caller.
     */
    public void updateOrInsertEmployeeAsync(final Employee theEmployee) throws SQLException {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                updateOrInsertEmployeeBackground(theEmployee);
            }
        });
    }

    /**
     * The update runs first, then a lookup by searchname; -1 means no row exists for that search
     * name and client, so an insert follows. Example: for a new employee the lookup gives -1, the
     * insert path yields the new id, say 12, and setId(12) stores it on the object. If the insert
     * also fails, -1 is stored.
     */
    public long updateOrInsertEmployeeBackground(Employee theEmployee) throws SQLException {
        long rowId;
        rowId = executeUpdateEmployeeStatement(theEmployee);
        if (rowId == -1) //Update has failed, lets insert
        {
            rowId = executeInsertEmployeeStatement(theEmployee);
        }
        theEmployee.setId(rowId);
        return rowId;
    }

    /**
     * Unlike the async variant, a failure in the background task is rethrown as its original
     * cause. An interrupted wait returns 0 and leaves the employee id untouched.
     */
    public long updateOrInsertEmployeeSync(final Employee theEmployee) throws Throwable {
        Future<Long> employee = mExecutor.submit(new Callable<Long>() {
            @Override
            public Long call() {
                return updateOrInsertEmployeeBackground(theEmployee);
            }
        });
        Long row;
        try {
            row = employee.get();
        } catch (InterruptedException e) {
            return Long.parseLong("0");
        } catch (ExecutionException e) {
            throw e.getCause();
        }
        theEmployee.setId(row);
        return row;
    }

    /**
     * Binds the arguments 0, client id and 0, in that order, to the placeholders of the asset's
     * statement.
     */
    private void deletePurgeableEmployeesBackground() {
        Cursor cursor = mDatabase.rawQuery(loadAsset("sql/statements/deletepurgeableemployees.sql"), new String[]{String.valueOf(0), getClientId(), String.valueOf(0)});
        // the statement is only run when the cursor is read
        cursor.moveToFirst();
        cursor.close();
    }

    /**
     * Name fields that are null stay NULL after clearBindings. The client id comes from
     * getClientId as a string and must parse as a long, otherwise NumberFormatException is thrown.
     * The values are bound in the order search name, full name, internal number, client id, and
     * isonline as 1.
     */
    private long executeInsertEmployeeStatement(Employee theEmployee) throws SQLException {
        if (mStatementInsertEmployee == null) {
            mStatementInsertEmployee = mDatabase.compileStatement(loadAsset("sql/statements/insertemployee.sql"));
        }
        SQLiteStatement statement = mStatementInsertEmployee;
        statement.clearBindings();
        //Username
        if (theEmployee.getSearchName() != null) {
            statement.bindString(1, theEmployee.getSearchName());
        }
        //EmployeeName
        if (theEmployee.getFullName() != null) {
            statement.bindString(2, theEmployee.getFullName());
        }
        //InternalNumber
        if (theEmployee.getInternalNumber() != null) {
            statement.bindString(3, theEmployee.getInternalNumber());
        }
        //ClientId
        statement.bindLong(4, Long.parseLong(getClientId()));
        //IsOnline
        statement.bindLong(5, 1);

        // The id returned to the caller is read back by search name, so it is whatever
        // selectemployeeid.sql yields. A -1 from a failed insert is passed on unchanged.
        long newId = statement.executeInsert();
        if (newId != -1) {
            //Der Eintrag wurde eingefügt und der Primary Key kann ausgelesen werden
            newId = executeSelectEmployeeIdStatement(theEmployee.getSearchName());
        }
        return newId;
    }

    /**
     * The parameter holds the search name. The method returns the long from the first result row,
     * or -1 when no row matches, which simpleQueryForLong reports as SQLiteDoneException. A null
     * search name leaves parameter 1 unbound, so it is NULL.
     */
    private long executeSelectEmployeeIdStatement(String theEmployeeNumber) throws SQLException {
        if (mStatementSelectEmployeeId == null) {
            mStatementSelectEmployeeId = mDatabase.compileStatement(loadAsset("sql/statements/selectemployeeid.sql"));
        }
        SQLiteStatement statement = mStatementSelectEmployeeId;
        statement.clearBindings();
        if (theEmployeeNumber != null) {
            statement.bindString(1, theEmployeeNumber);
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
     * The number of rows the update changed is not checked. Only the id lookup that follows
     * decides whether the row exists, so an update that matched nothing still returns -1 and leads
     * to the insert.
     */
    private long executeUpdateEmployeeStatement(Employee theEmployee) throws SQLException {
        if (mStatementUpdateEmployee == null) {
            mStatementUpdateEmployee = mDatabase.compileStatement(loadAsset("sql/statements/updateemployee.sql"));
        }
        SQLiteStatement statement = mStatementUpdateEmployee;
        statement.clearBindings();
        //Namen des Mitarbeiters
        if (theEmployee.getFullName() != null) {
            statement.bindString(1, theEmployee.getFullName());
        }
        //Mitarbeiternummer (intern)
        if (theEmployee.getInternalNumber() != null) {
            statement.bindString(2, theEmployee.getInternalNumber());
        }
        //isonline
        statement.bindLong(3, 1);
        //Suchname
        if (theEmployee.getSearchName() != null) {
            statement.bindString(4, theEmployee.getSearchName());
        }
        //WHERE CLIENT ID
        statement.bindLong(5, Long.parseLong(getClientId()));

        statement.execute();

        return executeSelectEmployeeIdStatement(theEmployee.getSearchName());
    }

    /**
     * A null name selects the online employees of the client; a given name selects every row with
     * that searchname for the client, online or not. Both queries sort by searchname.
     */
    private List<Employee> getEmployeesBackground(String theName) {
        List<Employee> employees = new ArrayList<>();

        Cursor cursor;
        if (theName == null) {
            //Gib alle aus
            cursor = mDatabase.query("employee",
                    mAllColumns, "isonline=1 and client_id=?",
                    new String[]{getClientId()}, null, null, "searchname");
        } else {
            //Sonst nur diese
            cursor = mDatabase.query("employee",
                    mAllColumns, "searchname=? and client_id=?",
                    new String[]{theName, getClientId()}, null, null, "searchname");
        }

        // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is skipped and an
        // empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Employee employee = cursorToEmployee(cursor);
            employees.add(employee);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return employees;
    }

    /**
     * The callback runs through mMainHandler, not on the executor thread; theException is null on
     * success.
     */
    private void handleDeletePurgeableEmployeesFinished(final Object theObject, final Exception theException, final DatabaseHandler<Employee> theHandler) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                theHandler.onLoadFinished(null, theObject, theException);
            }
        });
    }

    private void handleEmployeeLoadFinished(final List<Employee> theEmployees, final Object theObject, final Exception theException, final DatabaseHandler<Employee> theHandler) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                theHandler.onLoadFinished(theEmployees, theObject, theException);
            }
        });
    }
}
