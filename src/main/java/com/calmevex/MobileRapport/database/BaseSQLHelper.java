/*
 * Manages the app's single shared SQLite connection and resolves scanned codes to stored records.
 * The constructor reads the client id from shared preferences, loads the CREATE scripts from
 * assets and opens the static mDatabase once; onCreate runs those scripts, and onUpgrade applies
 * ALTER scripts from assets step by step. Transaction bracketing and scan lookups are queued on
 * one static single-thread executor, so they run in submission order on the same worker thread,
 * and scan results are posted back through mMainHandler to a DatabaseHandler. The cursorTo*
 * helpers turn the current cursor row into model objects and are protected, so subclasses can
 * reuse them.
 */
package com.calmevex.MobileRapport.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.calmevex.MobileRapport.ModalDialog;
import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.Employee;
import com.calmevex.MobileRapport.model.Global;
import com.calmevex.MobileRapport.model.Material;
import com.calmevex.MobileRapport.model.Phase;
import com.calmevex.MobileRapport.model.Position;
import com.calmevex.MobileRapport.model.Project;
import com.calmevex.MobileRapport.model.Signature;
import com.calmevex.MobileRapport.model.Wage;
import com.calmevex.MobileRapport.preferences.MobileRapportPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sd.sdutils.Constants;

public class BaseSQLHelper extends SQLiteOpenHelper
{
    private final static String DATABASE_NAME = "Avantim.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version; the toVersion_*
     * steps cover stored versions 1 through 5.
     */
    private final static int DATABASE_VERSION = 6;
    /**
     * Static, so every instance shares one connection; the constructor opens it only while it is
     * null, and closeDB resets it to null.
     */
    protected static SQLiteDatabase mDatabase = null;
    /**
     * One worker thread shared by every instance: queued transactions and scan lookups run
     * strictly in submission order, which keeps beginTransaction, the work queued after it and
     * endTransaction on the same thread.
     */
    protected static ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that first loads
     * this class; scan results are delivered there.
     */
    protected static Handler mMainHandler = new Handler();
    protected static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Bound as the client_id parameter of every scan query.
     */
    private String mClientId = Constants.STRING_EMPTY;
    private Context mContext = null;
    /**
     * Holds the CREATE scripts in the order the constructor adds them, and onCreate executes them
     * in that order. An entry is null when its asset could not be read.
     */
    private List<String> mCreateTableStrings = new ArrayList<String>();

    public BaseSQLHelper(Context theContext)
    {
        super(theContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = theContext;
        // Mode 0 is Context.MODE_PRIVATE; the client id comes from this preferences file, not from
        // the database.
        final SharedPreferences prefs = theContext.getSharedPreferences("MobileZeiterfassungPreferences", 0);
        this.setClientId(MobileRapportPreferences.getClientIdAsLong(prefs));

        // The list must be filled before getWritableDatabase below, because that call may run
        // onCreate, which reads it.
        this.mCreateTableStrings.add(this.createStringForTable("client"));
        this.mCreateTableStrings.add(this.createStringForTable("setting"));
        this.mCreateTableStrings.add(this.createStringForTable("global"));
        this.mCreateTableStrings.add(this.createStringForTable("project"));
        this.mCreateTableStrings.add(this.createStringForTable("document"));
        this.mCreateTableStrings.add(this.createStringForTable("phase"));
        this.mCreateTableStrings.add(this.createStringForTable("position"));
        this.mCreateTableStrings.add(this.createStringForTable("wageposition"));
        this.mCreateTableStrings.add(this.createStringForTable("materialposition"));
        this.mCreateTableStrings.add(this.createStringForTable("employee"));
        this.mCreateTableStrings.add(this.createStringForTable("wage"));
        this.mCreateTableStrings.add(this.createStringForTable("material"));
        this.mCreateTableStrings.add(this.createStringForTable("booking"));
        this.mCreateTableStrings.add(this.createStringForTable("booking_material"));
        this.mCreateTableStrings.add(this.createStringForTable("booking_photo"));
        this.mCreateTableStrings.add(this.createStringForTable("booking_employee"));
        this.mCreateTableStrings.add(this.createStringForTable("signature"));

        // Only the first instance opens the connection; later instances reuse the static one and
        // never trigger onCreate or onUpgrade themselves.
        if (mDatabase == null)
        {
            mDatabase = this.getWritableDatabase();
        }
    }

    /**
     * Queued rather than run directly so the transaction opens on the executor thread, where work
     * submitted afterwards also runs. Callers must pair it with endTransaction, queued after their
     * work.
     */
    public void beginTransaction()
    {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                mDatabase.beginTransaction();
            }
        });
    }

    /**
     * Runs on the caller's thread, not on the executor. Resetting the static field lets the next
     * constructor open a fresh connection.
     */
    public void closeDB()
    {
        if (mDatabase != null)
        {
            mDatabase.close();
            mDatabase = null;
        }
    }


    public void endTransaction()
    {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The transaction is marked successful unconditionally, so everything queued
                // between beginTransaction and this call is committed. After a failed parse that
                // began none, there is nothing to end.
                if (mDatabase.inTransaction()) {
                    mDatabase.setTransactionSuccessful();
                    mDatabase.endTransaction();
                }
            }
        });
    }

    public String getClientId()
    {
        return this.mClientId;
    }

    /**
     * Queues a lookup of theScan against projects, documents, positions, employees, material and
     * wages. theObject is not read here; it is handed back to theHandler unchanged along with the
     * results. Any exception escaping the lookup is reported instead of the list, which is then
     * null.
     */
    public void getObjectsForScanAsync(final String theScan, final Object theObject, final Document theDocument, final DatabaseHandler<Object> theHandler)
    {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try{
                    List<Object> result = getObjectsForScanBackground(theScan, theDocument, theHandler);
                    handleScanLoadFinished(result, theObject, null, theHandler);
                }catch(Exception e) {
                    handleScanLoadFinished(null, theObject, e, theHandler);
                }
            }
        });
    }

    @Override
    public void onCreate(SQLiteDatabase theDatabase)
    {
        try
        {
            for (String create : this.mCreateTableStrings)
            {
                if (create != null)
                {
                    // loadAsset joins a file's lines with no separator, so semicolons are the only
                    // statement boundaries. The text is split on them, and each piece runs on its
                    // own because execSQL takes a single statement.
                    String[] lines = create.split(";");
                    for (String statement : lines)
                    {
                        theDatabase.execSQL(statement.trim());
                    }
                }
            }
        }
        catch (Exception e)
        {
            ModalDialog.showErrorDialog(e, this.mContext);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase theDatabase)
    {
        super.onOpen(theDatabase);
        // SQLite leaves foreign key enforcement off by default and sets it per connection, so it
        // is switched on at every open. A read-only database is skipped.
        if (!theDatabase.isReadOnly())
        {
            theDatabase.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase theDatabase, int theOldVersion, int theNewVersion)
    {
        this.toVersion_1_1(theDatabase, theOldVersion);
        this.toVersion_1_2(theDatabase, theOldVersion);
        this.toVersion_1_3(theDatabase, theOldVersion);
        this.toVersion_1_3_5(theDatabase, theOldVersion);
        this.toVersion_1_3_15(theDatabase, theOldVersion);
    }

    /**
     * Replaces the static connection for all instances.
     */
    public void openDB()
    {
        mDatabase = this.getWritableDatabase();
    }

    /**
     * Returns null when the cursor has no client column; otherwise it returns that column's value
     * in the current row.
     */
    protected String cursorToClient(Cursor theCursor)
    {
        String client = null;
        int clientIdentifier = theCursor.getColumnIndex("client");
        if (clientIdentifier != -1)
        {
            client = theCursor.getString(clientIdentifier);
        }

        return client;
    }

    /**
     * Returns null when the projection lacks document_id. Otherwise it reads the current row, so
     * the cursor must already be positioned. A shippingdate not in yyyy-MM-dd HH:mm:ss form throws
     * ParseException, and a null shippingdate gives a null date.
     */
    protected Document cursorToDocument(Cursor theCursor) throws ParseException
    {
        Document document = null;
        int documentIdentifier = theCursor.getColumnIndex("document_id");
        if (documentIdentifier != -1)
        {
            int projectId = theCursor.getInt(theCursor.getColumnIndex("project_id"));
            document = new Document(projectId);
            document.setId(theCursor.getInt(documentIdentifier));
            document.setNumber(theCursor.getString(theCursor.getColumnIndex("documentnumber")));
            document.setDocumentType(theCursor.getString(theCursor.getColumnIndex("documenttype")));
            document.setDescription(theCursor.getString(theCursor.getColumnIndex("description")));
            document.setReference(theCursor.getString(theCursor.getColumnIndex("reference")));
            document.setCustomer(theCursor.getString(theCursor.getColumnIndex("customer")));
            document.setEmployeeNo(theCursor.getString(theCursor.getColumnIndex("employeeno")));
            document.setShippingDate(this.stringToDate(theCursor.getString(theCursor.getColumnIndex("shippingdate"))));
            document.setStreet(theCursor.getString(theCursor.getColumnIndex("street")));
            document.setCity(theCursor.getString(theCursor.getColumnIndex("city")));
            document.setPostCode(theCursor.getString(theCursor.getColumnIndex("postcode")));
            document.setCountryCode(theCursor.getString(theCursor.getColumnIndex("countrycode")));
            document.setAmountTime(theCursor.getInt(theCursor.getColumnIndex("amounttime")));
            // isonline is optional. The query in selectDocumentFromScan does not select it, so
            // setIsOnline is not called for scanned documents. Only a value of exactly 1 sets the
            // flag.
            int onlineIndex = theCursor.getColumnIndex("isonline");
            if (onlineIndex != -1)
            {
                if (theCursor.getLong(onlineIndex) == 1)
                {
                    document.setIsOnline(true);
                }
            }
            // Any value other than 1 counts as not invoiced.
            document.setInvoiced(theCursor.getInt(theCursor.getColumnIndex("isinvoiced")) == 1);
            document.setWorkOrder(theCursor.getString(theCursor.getColumnIndex("workorder")));
            document.setCustomerName1(theCursor.getString(theCursor.getColumnIndex("customername1")));
            document.setCustomerName2(theCursor.getString(theCursor.getColumnIndex("customername2")));
        }

        return document;
    }

    /**
     * Returns null when employee_id is not in the projection; the id is read as a long.
     */
    protected Employee cursorToEmployee(Cursor theCursor)
    {
        Employee employee = null;
        int employeeIdentifier = theCursor.getColumnIndex("employee_id");
        if (employeeIdentifier != -1)
        {
            employee = new Employee();
            employee.setId(theCursor.getLong(employeeIdentifier));
            employee.setSearchName(theCursor.getString(theCursor.getColumnIndex("searchname")));
            employee.setFullName(theCursor.getString(theCursor.getColumnIndex("fullname")));
            employee.setInternalNumber(theCursor.getString(theCursor.getColumnIndex("internalnumber")));
        }

        return employee;
    }

    /**
     * Returns null when global_id is absent; otherwise it maps one key/value row.
     */
    protected Global cursorToGlobal(Cursor theCursor)
    {
        Global global = null;
        int globalIdentifier = theCursor.getColumnIndex("global_id");
        if (globalIdentifier != -1)
        {
            global = new Global();
            global.setId(theCursor.getLong(globalIdentifier));
            global.setKey(theCursor.getString(theCursor.getColumnIndex("key")));
            global.setValue(theCursor.getString(theCursor.getColumnIndex("value")));
        }

        return global;
    }

    protected Material cursorToMaterial(Cursor theCursor)
    {
        Material material = null;
        int materialIdentifier = theCursor.getColumnIndex("material_id");
        if (materialIdentifier != -1)
        {
            material = new Material();
            material.setId(theCursor.getLong(materialIdentifier));
            material.setNumber(theCursor.getString(theCursor.getColumnIndex("number")));
            material.setEAN(theCursor.getString(theCursor.getColumnIndex("ean")));
            material.setDescription(theCursor.getString(theCursor.getColumnIndex("description")));
            material.setQuantityUnit(theCursor.getString(theCursor.getColumnIndex("quantityunit")));
            // singleuse equal to 1 marks one-time material, and any other value clears the flag.
            if (theCursor.getInt(theCursor.getColumnIndex("singleuse")) == 1)
            {
                material.setIsOneTimeMaterial(true);
            }
            else
            {
                material.setIsOneTimeMaterial(false);
            }
            // quantity and internalquantityunit are optional. The scan query selects
            // internalquantityunit but not quantity, so scanned materials get no quantity from
            // here.
            if (theCursor.getColumnIndex("quantity") != -1)
            {
                material.setQuantity(theCursor.getDouble(theCursor.getColumnIndex("quantity")));
            }
            if (theCursor.getColumnIndex("internalquantityunit") != -1)
            {
                material.setInternalQuantityUnit(theCursor.getString(theCursor.getColumnIndex("internalquantityunit")));
            }
        }

        return material;
    }

    /**
     * The owning project id goes to the constructor. The method returns null when phase_id is
     * absent.
     */
    protected Phase cursorToPhase(Cursor theCursor)
    {
        Phase phase = null;
        int phaseIdentifier = theCursor.getColumnIndex("phase_id");
        if (phaseIdentifier != -1)
        {
            phase = new Phase(theCursor.getLong(theCursor.getColumnIndex("project_id")));
            phase.setId(theCursor.getLong(phaseIdentifier));
            phase.setNumber(theCursor.getString(theCursor.getColumnIndex("number")));
            phase.setDescription(theCursor.getString(theCursor.getColumnIndex("description")));
            phase.setOfficeUniqueNumber(theCursor.getString(theCursor.getColumnIndex("officeuniquenumber")));
        }

        return phase;
    }

    /**
     * Built around its document_id, and null when position_id is absent. The quantityunit column
     * selected by the scan query is not read here.
     */
    protected Position cursorToPosition(Cursor theCursor)
    {
        Position position = null;
        int positionIdentifier = theCursor.getColumnIndex("position_id");
        if (positionIdentifier != -1)
        {
            position = new Position(theCursor.getLong(theCursor.getColumnIndex("document_id")));
            position.setId(theCursor.getLong(positionIdentifier));
            position.setParentId(theCursor.getLong(theCursor.getColumnIndex("parent_id")));
            position.setUniqueNumber(theCursor.getString(theCursor.getColumnIndex("uniquenumber")));
            position.setOrderNo(theCursor.getInt(theCursor.getColumnIndex("orderno")));
            position.setIdentNumber(theCursor.getString(theCursor.getColumnIndex("identnumber")));
            position.setText(theCursor.getString(theCursor.getColumnIndex("text")));
            position.setSearchName(theCursor.getString(theCursor.getColumnIndex("searchname")));
        }

        return position;
    }

    protected Project cursorToProject(Cursor theCursor) throws ParseException
    {
        Project project = null;
        int projectIdentifier = theCursor.getColumnIndex("project_id");
        if (projectIdentifier != -1)
        {
            project = new Project();
            project.setId(theCursor.getInt(projectIdentifier));
            project.setNumber(theCursor.getString(theCursor.getColumnIndex("number")));
            // The customer comes from the customername column, separate from customername1 and
            // customername2 read below.
            project.setCustomer(theCursor.getString(theCursor.getColumnIndex("customername")));
            project.setDescription(theCursor.getString(theCursor.getColumnIndex("description")));
            project.setStreet(theCursor.getString(theCursor.getColumnIndex("street")));
            project.setCity(theCursor.getString(theCursor.getColumnIndex("city")));
            project.setPostCode(theCursor.getString(theCursor.getColumnIndex("postcode")));
            project.setCountryCode(theCursor.getString(theCursor.getColumnIndex("countrycode")));
            // begin and end are parsed only when they are present, so a NULL leaves the project's
            // date unset. A malformed value throws ParseException to the caller.
            if (theCursor.getString(theCursor.getColumnIndex("begin")) != null)
            {
                project.setBegin(this.stringToDate(theCursor.getString(theCursor.getColumnIndex("begin"))));
            }
            if (theCursor.getString(theCursor.getColumnIndex("end")) != null)
            {
                project.setEnd(this.stringToDate(theCursor.getString(theCursor.getColumnIndex("end"))));
            }
            project.setCustomerName1(theCursor.getString(theCursor.getColumnIndex("customername1")));
            project.setCustomerName2(theCursor.getString(theCursor.getColumnIndex("customername2")));
        }

        return project;
    }

    /**
     * uploaded equal to 1 means uploaded. A datetime that fails to parse is swallowed and stored
     * as a null signing date, so a bad timestamp does not stop the signature from loading.
     */
    protected Signature cursorToSignature(Cursor theSignature)
    {
        Signature signature = null;
        int signatureId = theSignature.getColumnIndex("signature_id");
        if (signatureId != -1)
        {
            signature = new Signature();
            signature.setId(theSignature.getLong(signatureId));
            signature.setDocumentId(theSignature.getLong(theSignature.getColumnIndex("document_id")));
            signature.setUUID(theSignature.getString(theSignature.getColumnIndex("uuid")));
            signature.setSignatureFilePath(theSignature.getString(theSignature.getColumnIndex("filepath")));
            signature.setAddition(theSignature.getString(theSignature.getColumnIndex("textaddition")));
            signature.setUploaded(theSignature.getLong(theSignature.getColumnIndex("uploaded")) == 1);
            signature.setBookingSummaryImageFilePath(theSignature.getString(theSignature.getColumnIndex("bookingsummaryfilepath")));
            Date signingDate = null;
            try
            {
                signingDate = this.stringToDate(theSignature.getString(theSignature.getColumnIndex("datetime")));
            }
            catch (ParseException e)
            {
            }
            signature.setSigningDateTime(signingDate);
        }

        return signature;
    }

    protected Wage cursorToWage(Cursor theCursor)
    {
        Wage wage = null;
        int wageIdentifier = theCursor.getColumnIndex("wage_id");
        if (wageIdentifier != -1)
        {
            wage = new Wage();
            wage.setId(theCursor.getLong(wageIdentifier));
            wage.setName(theCursor.getString(theCursor.getColumnIndex("name")));
            wage.setGroupName(theCursor.getString(theCursor.getColumnIndex("groupname")));
            wage.setDescription(theCursor.getString(theCursor.getColumnIndex("description")));
        }

        return wage;
    }

	/**
	 * Reads an asset as text, with lines concatenated and no newline between them, so statements
	 * in a script must be separated by semicolons, not by line breaks alone. The reader is closed
	 * in finally even when reading fails. On IOException, for example a missing file, the stack
	 * trace is printed and null is returned, and onCreate skips null scripts.
	 */
	protected String loadAsset(String theAssetName)
	{          
		try
		{
            AssetManager assetManager = this.mContext.getAssets();
            InputStream inputStream = assetManager.open(theAssetName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			try
			{
			StringBuilder total = new StringBuilder();
			String line; 
			while ((line = reader.readLine()) != null)
			{
	            total.append(line); 
	        }
			
			return total.toString(); 
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	protected void setClientId(String theClientId)
	{
		this.mClientId = theClientId;
	}
	
	/**
	 * Parses the fixed pattern yyyy-MM-dd HH:mm:ss in the default time zone, and null passes
	 * through as null. Creating a fresh SimpleDateFormat per call avoids sharing a formatter that
	 * is not thread-safe between the executor and other threads.
	 */
	protected Date stringToDate(String theDate) throws ParseException
	{
		Date result = null;
		if (theDate != null)
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			result = dateFormat.parse(theDate);
		}
		
		return result;
	}

	/**
	 * Maps a table name to sql/create/<table>.sql in assets, for example "wage" to
	 * sql/create/wage.sql; the result is null when the asset cannot be read.
	 */
	private String createStringForTable(String theTable)
	{
		return this.loadAsset("sql/create/" + theTable + ".sql");
	}

    /**
     * Runs every lookup with the same scan and collects the hits in a fixed order: project,
     * document, position, the employee list, the material list, then wage. A slot is left out when
     * nothing matches, so the list's size and element types vary and it may be empty; callers must
     * check each element's type. A date that fails to parse only drops the project or document,
     * and the remaining lookups still run.
     */
    private List<Object> getObjectsForScanBackground(String theScan, Document theDocument, DatabaseHandler<Object> theHandler)
    {
        List<Object> objects = new ArrayList<>();

        try
        {
            Project project = this.selectProjectFromScan(theScan);
            if (project != null)
            {
                objects.add(project);
            }
        }
        catch (ParseException e)
        {
        }

        try
        {
            Document document = this.selectDocumentFromScan(theScan);
            if (document != null)
            {
                objects.add(document);
            }
        }
        catch (ParseException e)
        {
        }
        Position position = this.selectPositionFromScan(theScan, theDocument);
        if (position != null)
        {
            objects.add(position);
        }
        List<Employee> employees = this.selectEmployeesFromScan(theScan);
        if (employees != null)
        {
            // Added as one List<Employee> element, not flattened into the result.
            objects.add(employees);
        }
        List<Material> material = this.selectMaterialFromScan(theScan);
        if (material != null)
        {
            objects.add(material);
        }
        Wage wage = this.selectWageFromScan(theScan);
        if (wage != null)
        {
            objects.add(wage);
        }

        return objects;
    }

    /**
     * Posts through mMainHandler so the callback runs on that handler's thread, not on the
     * executor. theObjects is null whenever theException is set.
     */
    private void handleScanLoadFinished(final List<Object> theObjects, final Object theObject, final Exception theException, final DatabaseHandler<Object> theHandler)
    {
        // Handle this on the mainthread
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                theHandler.onLoadFinished(theObjects, theObject, theException);
            }
        });
    }

	/**
	 * Matches documentnumber among the client's online documents, and only the first row is used
	 * if several match. The parent project is then loaded by id and client, without the isonline
	 * filter, and attached. Both cursors close in finally blocks, so a ParseException from either
	 * row still releases them.
	 */
	private Document selectDocumentFromScan(String theScan) throws ParseException
	{
		Document d = null;
        Cursor document = mDatabase.rawQuery("select document_id,project_id,documentnumber,documenttype,description,reference,customer,employeeno,shippingdate,street,city,postcode,countrycode,amounttime,isinvoiced,workorder,customername1,customername2 from document where documentnumber=? and client_id=? and isonline=1", new String[]{theScan, this.getClientId()});
        try
        {
        if (document.moveToFirst())
        {
            d = cursorToDocument(document);
            Cursor parentProject = mDatabase.rawQuery("select * from project where project_id=? and client_id=?", new String[]{String.valueOf(d.getProjectId()), this.getClientId()});
            try
            {
                if (parentProject.moveToFirst())
                {
                    d.setProjectParent(cursorToProject(parentProject));
                }
            }
            finally
            {
                parentProject.close();
            }
        }
        }
        finally
        {
            document.close();
        }
		return d;
	}

	/**
	 * Matches internalnumber and may return several employees. An empty result becomes null, so
	 * the caller's null check leaves it out of the scan results.
	 */
	private List<Employee> selectEmployeesFromScan(String theScan)
	{
		List<Employee> employeeList = new ArrayList<Employee>();
        Cursor employees = mDatabase.rawQuery("select employee_id,searchname,fullname,internalnumber from employee e where internalnumber=? and client_id=? and isonline=1", new String[]{theScan, this.getClientId()});
        if (employees.moveToFirst())
        {
            while (!employees.isAfterLast())
            {
                Employee employee = this.cursorToEmployee(employees);
                employeeList.add(employee);
                employees.moveToNext();
            }
        }

        employees.close();
        if (employeeList.size() <= 0)
        {
            employeeList = null;
        }

		return employeeList;
	}

	/**
	 * Matches ean, and every matching online material is returned, since several can share one
	 * code. An empty result becomes null, as in the employee lookup.
	 */
	private List<Material> selectMaterialFromScan(String theScan)
	{
		List<Material> materials = new ArrayList<Material>();
        Cursor materialList = mDatabase.rawQuery("select material_id,number,ean,description,quantityunit,singleuse,internalquantityunit from material where ean=? and client_id=? and isonline=1", new String[]{theScan, this.getClientId()});
        if (materialList.moveToFirst())
        {
            while (!materialList.isAfterLast())
            {
                Material material = this.cursorToMaterial(materialList);
                materials.add(material);
                materialList.moveToNext();
            }

        }

        materialList.close();
        if (materials.size() <= 0)
        {
            materials = null;
        }

		return materials;
	}

	/**
	 * Positions are searched only inside the given document, matched by identnumber. With no
	 * document the lookup is skipped and null is returned. Unlike the other scan queries, it does
	 * not filter on isonline.
	 */
	private Position selectPositionFromScan(String theScan, Document theDocument)
	{
		Position position = null;
		if (theDocument != null)
		{
			Cursor positionCursor = mDatabase.rawQuery("select position_id,parent_id,document_id,uniquenumber,orderno,identnumber,text,quantityunit,searchname from position where identnumber=? and document_id=? and client_id=?", new String[]{theScan, String.valueOf(theDocument.getId()), this.getClientId()});
			if (positionCursor.moveToFirst())
			{
				position = this.cursorToPosition(positionCursor);
			}

            positionCursor.close();
		}
		
		return position;
	}
	
	/**
	 * Matches the project number among the client's online projects and takes the first row; a
	 * ParseException from its dates propagates to the caller.
	 */
	private Project selectProjectFromScan(String theScan) throws ParseException
	{
		Project p = null;
        Cursor project = mDatabase.rawQuery("select project_id,number,customername,description,street,city,postcode,countrycode,begin,end,customername1,customername2 from project where number=? and client_id=? and isonline=1", new String[]{theScan, this.getClientId()});
        if (project.moveToFirst())
        {
            p = this.cursorToProject(project);
        }

        project.close();
		return p;
	}

	/**
	 * Matches the wage name among the client's online wages and takes the first row.
	 */
	private Wage selectWageFromScan(String theScan)
	{
        Cursor wage = mDatabase.rawQuery("select wage_id,name,groupname,description from wage where name=? and client_id=? and isonline=1", new String[]{theScan, this.getClientId()});
		Wage w = null;
        if (wage.moveToFirst())
        {
            w = this.cursorToWage(wage);
        }

        wage.close();
		return w;
	}

	/**
	 * Runs only for a stored version of exactly 1, unlike the later steps, which use a less-than
	 * check.
	 */
	private void toVersion_1_1(SQLiteDatabase theDatabase, int theOldVersion)
	{
        if (theDatabase != null)
        {
            if (theOldVersion == 1)
            {
                // Add "IsInvoiced" column into Document table
                String addIsInvoicedColumn = this.loadAsset("sql/v1.1/document_alter_table.sql");
                theDatabase.execSQL(addIsInvoicedColumn);
            }
        }
	}

	/**
	 * Runs for stored versions 1 and 2, so a version-1 database gets both this step and
	 * toVersion_1_1. Each asset is run whole as one statement, without the semicolon split done in
	 * onCreate.
	 */
	private void toVersion_1_2(SQLiteDatabase theDatabase, int theOldVersion)
	{
		if (theDatabase != null)
		{
			if (theOldVersion < 3)
			{
				// Add column "WorkOrder" to Document
				String addWorkOrderColumn = this.loadAsset("sql/v1.2/document_alter_table.sql");
				theDatabase.execSQL(addWorkOrderColumn);

				// Add column "SearchName" to Position
				String addSearchNameColumn = this.loadAsset("sql/v1.2/position_alter_table.sql");
				theDatabase.execSQL(addSearchNameColumn);
				
				// Add column "InternalQuantityUnit" to Material
				String addInternalQuantityUnit = this.loadAsset("sql/v1.2/material_alter_table.sql");
				theDatabase.execSQL(addInternalQuantityUnit); 
			}
		}
	}
	
	/**
	 * Runs for stored versions 1 to 3.
	 */
	private void toVersion_1_3(SQLiteDatabase theDatabase, int theOldVersion)
	{
		if (theDatabase != null)
		{
			if (theOldVersion < 4)
			{
				// Add column "Creation" to Client
				String addCreationColumn = this.loadAsset("sql/v1.3/client_alter_table.sql");
				theDatabase.execSQL(addCreationColumn); 
			}
		}
	}
	
	/**
	 * Runs for stored versions 1 to 4.
	 */
	private void toVersion_1_3_5(SQLiteDatabase theDatabase, int theOldVersion)
	{
		if (theDatabase != null)
		{
			if (theOldVersion < 5)
			{
				// Add column "AdditionalOptions" to Setting
				String addAdditionalOptionsColumn = this.loadAsset("sql/v1.3.5/setting_alter_table.sql");
				theDatabase.execSQL(addAdditionalOptionsColumn); 
			}
		}
	}
	
	/**
	 * Runs for every stored version below the current DATABASE_VERSION of 6, so every upgrade
	 * reaches this step. Its four scripts run in order, each as one statement.
	 */
	private void toVersion_1_3_15(SQLiteDatabase theDatabase, int theOldVersion)
	{
		if (theDatabase != null)
		{
			if (theOldVersion < 6)
			{
				// Add column "CustomerName1" to Document
				String addDocumentCustomerName1Column = this.loadAsset("sql/v1.3.15/document_customername1_alter_table.sql");
				theDatabase.execSQL(addDocumentCustomerName1Column); 
				// Add column "CustomerName2" to Document
				String addDocumentCustomerName2Column = this.loadAsset("sql/v1.3.15/document_customername2_alter_table.sql");
				theDatabase.execSQL(addDocumentCustomerName2Column);
				// Add column "CustomerName1" to Project
				String addProjectCustomerName1Column = this.loadAsset("sql/v1.3.15/project_customername1_alter_table.sql");
				theDatabase.execSQL(addProjectCustomerName1Column); 
				// Add column "CustomerName2" to Project
				String addProjectCustomerName2Column = this.loadAsset("sql/v1.3.15/project_customername2_alter_table.sql");
				theDatabase.execSQL(addProjectCustomerName2Column); 

			}
		}
	}

}
