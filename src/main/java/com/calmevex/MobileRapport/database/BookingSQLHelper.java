/*
 * Stores and loads work bookings in the local SQLite database, together with their linked
 * employees, materials and photos, filtering most queries by the current client id. Each public
 * method queues a private background method on the shared mExecutor. Sync variants block on the
 * returned Future, while Async variants post the result or the caught exception to a
 * DatabaseHandler through mMainHandler. Reads turn cursor rows into Booking or BookingInfo objects
 * and, for most queries, fill in the project, document, phase, position, employees, wage,
 * material, pictures and signature with further queries. Writes try an update first and fall back
 * to an insert, then replace the child rows keyed by the resulting booking id, using SQL
 * statements loaded from assets and compiled once per instance.
 */
package com.calmevex.MobileRapport.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import com.calmevex.MobileRapport.interfaces.DatabaseHandler;
import com.calmevex.MobileRapport.model.AdditionalService;
import com.calmevex.MobileRapport.model.Booking;
import com.calmevex.MobileRapport.model.BookingInfo;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.EBookingState;
import com.calmevex.MobileRapport.model.Employee;
import com.calmevex.MobileRapport.model.Material;
import com.calmevex.MobileRapport.model.Phase;
import com.calmevex.MobileRapport.model.Picture;
import com.calmevex.MobileRapport.model.Position;
import com.calmevex.MobileRapport.model.Project;
import com.calmevex.MobileRapport.model.Signature;
import com.calmevex.MobileRapport.model.TimeRecord;
import com.calmevex.MobileRapport.model.Wage;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Relies on mDatabase, mExecutor, mMainHandler, getClientId, loadAsset, stringToDate and the
 * cursorTo mappers, which it uses but does not declare. Every private query method here is reached
 * only from a task submitted to mExecutor, never directly on the caller's thread.
 */
public class BookingSQLHelper extends BaseSQLHelper {

	/**
	 * Compiled statements are cached on first use and reused for every later call on this
	 * instance, so each call must rebind or clear every slot it uses.
	 */
	private SQLiteStatement mStatementInsertBooking =null;
	private SQLiteStatement mStatementInsertBookingEmployee=null;
	private SQLiteStatement mStatementInsertBookingMaterial=null;
	private SQLiteStatement mStatementInsertBookingPicture=null;
	private SQLiteStatement mStatementUpdateBooking =null;
	
	public BookingSQLHelper(Context theContext) {
		super(theContext);
	}

    /**
     * The deleted row count is dropped, and the caller gets no signal when the delete has run.
     */
    public void deleteBookingAsync(final long theBooking) throws android.database.SQLException { mExecutor.submit(new Runnable() {
        @Override public void run() { deleteBookingBackground(theBooking); } }); }
    /**
     * Blocks the caller until the executor has run the delete. Returns the number of booking rows
     * removed, or 0 if the waiting thread is interrupted, and rethrows whatever the delete task
     * threw.
     */
    public long deleteBookingSync(final long theBooking) throws Throwable {
        Future<Long> booking = mExecutor.submit(new Callable<Long>() {
            @Override public Long call() { return deleteBookingBackground(theBooking); } });
        try { return booking.get(); } catch(InterruptedException e) { return Long.parseLong("0"); }
        catch(ExecutionException e) { throw e.getCause(); } }

    /**
     * Hands a list of zero or one fully filled booking to the handler, or a null list with the
     * exception. theObject is passed back unchanged so the caller can match the callback to its
     * request.
     */
    public void getBookingForIdAsync(final long theId, final Object theObject, final DatabaseHandler<Booking> theHandler) {
        mExecutor.submit(new Runnable() { @Override public void run() { try { List<Booking> result = getBookingForIdBackground(theId);
            handleBookingLoadFinished(result, theObject, null, theHandler); } catch (Exception e) {
            handleBookingLoadFinished(null, theObject, e, theHandler); } } }); }
    /**
     * Only SQLException is turned into a handler callback here; any other exception ends the task
     * without calling the handler.
     */
    public void getBookingInfosForDateAsync(final Date theDate, final Object theObject, final DatabaseHandler<BookingInfo> theHandler) {
        mExecutor.submit(new Runnable() { @Override public void run() { try { ArrayList<BookingInfo> result = getBookingInfosForDateBackground(theDate);
            handleBookingInfoLoadFinished(result, theObject, null, theHandler); } catch (SQLException e) {
            handleBookingInfoLoadFinished(null, theObject, e, theHandler); } } }); }
    /**
     * Returns null instead of a list if the waiting thread is interrupted; a failure inside the
     * query is rethrown as its original cause.
     */
    public ArrayList<BookingInfo> getBookingInfosForDateSync(final Date theDate) throws Throwable {
        Future<ArrayList<BookingInfo>> futureResult = mExecutor.submit(new Callable<ArrayList<BookingInfo>>() {
            @Override public ArrayList<BookingInfo> call() { return getBookingInfosForDateBackground(theDate); } });
        ArrayList<BookingInfo> list = null; try { list = futureResult.get(); } catch(InterruptedException e) {}
        catch(ExecutionException e) { throw e.getCause(); } return list; }
    /**
     * Only SQLException reaches the handler here, as in the BookingInfo loader. The bookings carry
     * only the columns of the booking row; related objects are not filled in.
     */
    public void getBookingsForDateAsync(final Date theDate, final Object theObject, final DatabaseHandler<Booking> theHandler) {
        mExecutor.submit(new Runnable() { @Override public void run() { try { List<Booking> result = getBookingsForDateBackground(theDate);
            handleBookingLoadFinished(result, theObject, null, theHandler); } catch (SQLException e) {
            handleBookingLoadFinished(null, theObject, e, theHandler); } } }); }
    public List<Booking> getBookingsForDateSync(final Date theDate) throws Throwable {
        Future<List<Booking>> futureResult = mExecutor.submit(new Callable<List<Booking>>() {
            @Override public List<Booking> call() { return getBookingsForDateBackground(theDate); } });
        List<Booking> list = null; try { list = futureResult.get(); } catch(InterruptedException e) {}
        catch(ExecutionException e) { throw e.getCause(); } return list; }
    /**
     * Every failure is swallowed. A query error inside the task and any failure while waiting both
     * end in a null return, while a query with no matching rows returns an empty list.
     */
    public List<Booking> getBookingsForDocumentIdSync(final long theDocumentId) {
        Future<List<Booking>> futureResult = mExecutor.submit(new Callable<List<Booking>>() {
            @Override public List<Booking> call() { List<Booking> list1 = null; try {
                list1 = getBookingsForDocumentIdBackground(theDocumentId); } catch (Exception e) {} return list1; } });
        List<Booking> list = null; try { list = futureResult.get(); } catch (Exception e) {} return list; }
    /**
     * The requested Calendar itself is passed to the handler as the tag object, so the callback
     * can tell which month it belongs to. Bookings from this query are not filled with related
     * objects.
     */
    public void getBookingsForMonthAsync(final Calendar theDate, final Object theObject, final DatabaseHandler<Booking> theHandler) {
        mExecutor.submit(new Runnable() { @Override public void run() { try { List<Booking> result = getBookingsForMonthBackground(theDate);
            handleBookingsLoadFinished(result, theDate, null, theHandler); } catch (Exception e) {
            handleBookingsLoadFinished(null, theDate, e, theHandler); } } }); }
    /**
     * The task starts from an empty list, so a query failure yields an empty list, while a failure
     * or interruption while waiting yields null.
     */
    public List<Booking> getBookingsForSignatureIdSync (final long theSignatureId) {
        Future<List<Booking>> futureResult = mExecutor.submit(new Callable<List<Booking>>() {
            @Override public List<Booking> call() { List<Booking> bookings = new ArrayList<Booking>(); try {
                bookings = getBookingsForSignatureIdBackground(theSignatureId); } catch (Exception e) {} return bookings; } });
        List<Booking> list = null; try { list = futureResult.get(); } catch (InterruptedException | ExecutionException e) {}
        return list; }
    /**
     * Delivers the fully filled bookings of one document that match the signing query, or the
     * exception, to the handler.
     */
    public void getBookingsForSigningAsync(final Object theObject, final DatabaseHandler<Booking> theHandler, final long theDocumentId) {
        mExecutor.submit(new Runnable() { @Override public void run() { try { List<Booking> result = getBookingsForSigningBackground(theDocumentId);
            handleBookingLoadFinished(result, theObject, null, theHandler); } catch (Exception e) {
            handleBookingLoadFinished(null, theObject, e, theHandler); } } }); }
    public void getFinishedAndPictureBookingsAsync(final Object theObject, final DatabaseHandler<Booking> theHandler) {
        mExecutor.submit(new Runnable() { @Override public void run() { try { List<Booking> result = getFinishedAndPhotoBookingsBackground();
            handleBookingLoadFinished(result, theObject, null, theHandler); } catch (Exception e) {
            handleBookingLoadFinished(null, theObject, e, theHandler); } } }); }
    /**
     * The threshold is formatted to the second before binding; getPurgeableBookingsBackground
     * describes the parameters.
     */
    public void getPurgeableBookingsAsync(final Date thePurgeDataThresholdDate, final Object theObject,
                                                final DatabaseHandler<Booking> theHandler) { mExecutor.submit(new Runnable() {
        @Override public void run() { try { List<Booking> result = getPurgeableBookingsBackground(thePurgeDataThresholdDate);
            handleBookingLoadFinished(result, theObject, null, theHandler); } catch (Exception e) {
            handleBookingLoadFinished(null, theObject, e, theHandler); } } }); }
    /**
     * The resulting row id is not written back into theBooking here; only
     * updateOrInsertBookingSync does that.
     */
    public void updateOrInsertBookingAsync(final Booking theBooking, final Date theReferenceDate) throws android.database.SQLException { mExecutor.submit(new Runnable() {
        @Override public void run() { updateOrInsertBookingBackground(theBooking, theReferenceDate); } }); }
    /**
     * Writes the returned row id into the booking, so after a new booking (id 0) is inserted the
     * object carries its database id, and the next save takes the update path. If interrupted, it
     * returns 0 and leaves the booking untouched.
     */
    public long updateOrInsertBookingSync (final Booking theBooking, final Date theReferenceDate) throws Throwable {
        Future<Long> booking = mExecutor.submit(new Callable<Long>() {@Override public Long call()
        { return updateOrInsertBookingBackground(theBooking, theReferenceDate); } });
        try { long row = booking.get(); theBooking.setId(row); return row; }
        catch(InterruptedException e) { return Long.parseLong("0"); }
        catch(ExecutionException e) { throw e.getCause(); } }

	/**
	 * Maps the current cursor row to a Booking, or returns null when the cursor has no booking_id
	 * column. Unparsable time strings become null dates instead of failing the row, so the
	 * TimeRecord may hold a null begin or end. Reference begin is read only when the caller asks
	 * for it; in this class only the month query does.
	 */
	private Booking cursorToBooking(Cursor theCursor, boolean theReadReferenceDateBegin) throws ParseException {
		Booking booking = null;
		int colIndex = theCursor.getColumnIndex("booking_id");
		if(colIndex!=-1){
			booking=new Booking();
			booking.setId((long)theCursor.getInt(colIndex));
			Date begin=null;
			try{begin=stringToDate(theCursor.getString(theCursor.getColumnIndex("timebegin")));}
			catch(ParseException e){ /*ignore parse exceptions*/ }
			Date end=null;
			try{end=stringToDate(theCursor.getString(theCursor.getColumnIndex("timeend")));}
			catch(ParseException e){/*ignore parse exceptions*/}
			TimeRecord tr = new TimeRecord(begin, end);		
			// Only the value 1 marks a come/go record; any other value leaves the flag as the
			// TimeRecord constructor set it.
			if(theCursor.getLong(theCursor.getColumnIndex("comego"))==1 && tr!=null) { tr.setComeGoBooking(true); }
			if(theReadReferenceDateBegin) {
				Date referenceBeginDate=null;
				try { referenceBeginDate=stringToDate(theCursor.getString(theCursor.getColumnIndex("referencedatebegin"))); }
				catch(ParseException e) { /*ignore parse exceptions*/ } catch(IllegalStateException e) { }
				tr.setReferenceBeginDate(referenceBeginDate); }
			booking.setTimeRecord(tr);
			booking.setProjectId(theCursor.getLong(theCursor.getColumnIndex("project_id")));
			booking.setPhaseId(theCursor.getLong(theCursor.getColumnIndex("phase_id")));
			booking.setDocumentId(theCursor.getLong(theCursor.getColumnIndex("document_id")));
			booking.setPositionId(theCursor.getLong(theCursor.getColumnIndex("position_id")));
			booking.setSubPositionId(theCursor.getLong(theCursor.getColumnIndex("subposition_id")));
			booking.setWageId(theCursor.getLong(theCursor.getColumnIndex("wage_id")));
			booking.setSignatureId(theCursor.getLong(theCursor.getColumnIndex("signature_id")));
			AdditionalService add;
			// Any nonzero regie value counts as an additional service. The comment is copied in
			// both branches, so a stored comment survives even when the flag is off.
			if(theCursor.getInt(theCursor.getColumnIndex("regie"))!=0) { add = new AdditionalService(true,
					theCursor.getString(theCursor.getColumnIndex("regie_comment"))); } 
			else { add = new AdditionalService(false,
					theCursor.getString(theCursor.getColumnIndex("regie_comment"))); }
			booking.setRegie(add);
			// The state column holds the ordinal written by the insert and update, mapped back
			// through setStateForInt.
			booking.setStateForInt((int)theCursor.getLong(theCursor.getColumnIndex("state")));
			// Only the value 1 reads as free; 0 or any other number reads as not free.
			if(theCursor.getLong(theCursor.getColumnIndex("free"))==1) { booking.setFree(true); }
			else{ booking.setFree(false);}
			booking.setUUID(theCursor.getString(theCursor.getColumnIndex("uuid")));	}
		return booking; }

	/**
	 * Builds the flat summary used for day lists: time and state from the booking plus display
	 * text from document, position and project columns that the date query returns under these
	 * names. Returns null when booking_id is missing.
	 */
	private BookingInfo cursorToBookingInfo(Cursor theCursor) { BookingInfo bookingInfo = null;
		int colIndex = theCursor.getColumnIndex("booking_id"); if(colIndex!=-1){
			bookingInfo=new BookingInfo(); bookingInfo.setId((long)theCursor.getInt(colIndex));
			Date begin=null; try{ begin=stringToDate(theCursor.getString(theCursor.getColumnIndex("timebegin")));}
			catch(ParseException e){ /*ignore parse exceptions*/ } Date end=null;
			try{ end=stringToDate(theCursor.getString(theCursor.getColumnIndex("timeend")));}
			catch(ParseException e){/*ignore parse exceptions*/} TimeRecord tr = new TimeRecord(begin, end);
			if(theCursor.getLong(theCursor.getColumnIndex("comego"))==1 && tr!=null) { tr.setComeGoBooking(true); }
			bookingInfo.setTimeRecord(tr);
			bookingInfo.setStateForInt((int)theCursor.getLong(theCursor.getColumnIndex("state")));
			bookingInfo.setDocumentNumber(theCursor.getString(theCursor.getColumnIndex("documentnumber")));
			bookingInfo.setDocumentDescription(theCursor.getString(theCursor.getColumnIndex("documentdescription")));
			bookingInfo.setDocumentReference(theCursor.getString(theCursor.getColumnIndex("reference")));
			bookingInfo.setDocumentStreet(theCursor.getString(theCursor.getColumnIndex("documentstreet")));
			bookingInfo.setPositionText(theCursor.getString(theCursor.getColumnIndex("text")));
			bookingInfo.setProjectNumber(theCursor.getString(theCursor.getColumnIndex("number")));
			bookingInfo.setProjectCustomer(theCursor.getString(theCursor.getColumnIndex("customername")));
			bookingInfo.setProjectDescription(theCursor.getString(theCursor.getColumnIndex("projectdescription")));
			bookingInfo.setProjectStreet(theCursor.getString(theCursor.getColumnIndex("projectstreet")));
			} return bookingInfo; }

	/**
	 * Replaces the employee links rather than merging them. Every existing booking_employee row
	 * for the booking is deleted before the current list is inserted, so an empty list leaves the
	 * booking with no employees. The list must not be null. All three slots are rebound for each
	 * row, so no clearBindings is needed.
	 */
	private void deleteAndInsertEmployeesForBookingId(List<Employee> theEmployees, long theId) {
		if(mStatementInsertBookingEmployee==null) { mStatementInsertBookingEmployee =
				mDatabase.compileStatement(this.loadAsset("sql/statements/insertbooking_employee.sql")); }
		mDatabase.delete("booking_employee", "booking_id=?", new String[]{ String.valueOf(theId)});
		for(Employee employee : theEmployees) { mStatementInsertBookingEmployee.bindLong(1, theId);
			mStatementInsertBookingEmployee.bindLong(2, employee.getId());
			// getClientId returns a String that is parsed on every row; a non-numeric value throws
			// NumberFormatException after the delete has already run.
			mStatementInsertBookingEmployee.bindLong(3, Long.parseLong(getClientId()));
			mStatementInsertBookingEmployee.executeInsert(); } }

	/**
	 * Uses the same replace-all rule for materials, taking the quantity from each Material and
	 * binding it as a double in slot 3.
	 */
	private void deleteAndInsertMaterialForBookingId(List<Material> theMaterial, long theId) {
		if(mStatementInsertBookingMaterial==null) { mStatementInsertBookingMaterial =
				mDatabase.compileStatement(this.loadAsset("sql/statements/insertbooking_material.sql")); }
		mDatabase.delete("booking_material", "booking_id=?", new String[]{String.valueOf(theId)});
		for(Material material:theMaterial){ mStatementInsertBookingMaterial.bindLong(1,theId);
			mStatementInsertBookingMaterial.bindLong(2,material.getId());
			mStatementInsertBookingMaterial.bindDouble(3,material.getQuantity());
			mStatementInsertBookingMaterial.bindLong(4, Long.parseLong(getClientId()));
			mStatementInsertBookingMaterial.executeInsert();	} }

	/**
	 * Uses the same replace-all rule for photos. File name, description and UUID are optional, so
	 * clearBindings runs before each row; without it, a picture lacking a description would
	 * inherit the previous picture's description. The uploaded flag is stored as 1 or 0.
	 */
	private void deleteAndInsertPicturesForBookingId(List<Picture> thePictures, long theId) {
		if(mStatementInsertBookingPicture==null) { mStatementInsertBookingPicture =
				mDatabase.compileStatement(this.loadAsset("sql/statements/insertbooking_photo.sql")); }
		mDatabase.delete("booking_photo","booking_id=?", new String[]{String.valueOf(theId)});
		for(Picture picture : thePictures) { mStatementInsertBookingPicture.clearBindings(); mStatementInsertBookingPicture.bindLong(1, theId);
			if(picture.getFileName()!=null) { mStatementInsertBookingPicture.bindString(2, picture.getFileName()); }
			if(picture.getDescription()!=null) { mStatementInsertBookingPicture.bindString(3, picture.getDescription()); }
			if(picture.getUUID()!=null) { mStatementInsertBookingPicture.bindString(4,picture.getUUID().toString()); }
			mStatementInsertBookingPicture.bindLong(5, Long.parseLong(getClientId()));
			mStatementInsertBookingPicture.bindLong(6, picture.isUploaded() ? 1 : 0);
			mStatementInsertBookingPicture.executeInsert(); } }

	/**
	 * Loads the booking with its pictures first so each picture's file data can be deleted before
	 * the row goes. Any failure while loading or deleting files is ignored, so the row delete
	 * still runs. Returns the number of booking rows deleted, 0 when none matched. Linked
	 * employee, material and photo rows are not deleted here.
	 */
	private long deleteBookingBackground(long theBooking) {
		try { List<Booking> bookings = getBookingForIdBackground(theBooking);
			if(bookings.size() > 0) {Booking booking = bookings.get(0);
				ArrayList<Picture> pictures = booking.getPictures();
				for(Picture picture : pictures) { picture.deleteFileData(); } } } catch (Exception e) {}
		long count = mDatabase.delete("booking","booking_id=?", new String[]{ String.valueOf(theBooking)});
		return count; }

	/**
	 * Inserts a new booking row and returns the row id from executeInsert. The slot layout is: 1-2
	 * actual begin and end, left null when unknown; 3-4 reference begin and end; 5 come/go; 6-11
	 * project, phase, document, position, subposition and wage ids; 12-13 regie flag and comment;
	 * 14 state ordinal; 15 free; 16 client id; 17 UUID; 18 signature id.
	 */
	private long executeInsertBookingStatement(Booking theBooking, Date theReferenceDate)
            throws android.database.SQLException {
		if(mStatementInsertBooking==null) { mStatementInsertBooking = mDatabase.compileStatement(
                this.loadAsset("sql/statements/insertbooking.sql")); }
		SQLiteStatement statement = mStatementInsertBooking;
		// the statement is reused: a slot left unbound must be null, not the last booking's value
		statement.clearBindings();
		// A missing reference date falls back to the current time, so every inserted row gets
		// reference dates.
		if(theReferenceDate==null) {theReferenceDate = new Date();}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if(theBooking.getTimeRecord()!=null) {
			if(theBooking.getTimeRecord().getBeginDate()!=null) {
                statement.bindString(1, sdf.format(theBooking.getTimeRecord().getBeginDate())); }
			if(theBooking.getTimeRecord().getEndDate()!=null) { statement.bindString(2,
                    sdf.format(theBooking.getTimeRecord().getEndDate())); }
			// The reference slots copy the actual time when it is known and fall back to the
			// reference date otherwise. For example, a booking with a begin but no end gets slot 3
			// = begin and slot 4 = reference date, while slot 2 stays null.
			if(theBooking.getTimeRecord().getBeginDate()!=null) { statement.bindString(3,
                    sdf.format(theBooking.getTimeRecord().getBeginDate()));	}
            else { statement.bindString(3, sdf.format(theReferenceDate)); }
			if(theBooking.getTimeRecord().getEndDate()!=null) { statement.bindString(4,
                    sdf.format(theBooking.getTimeRecord().getEndDate())); }
            else { statement.bindString(4, sdf.format(theReferenceDate)); }
			if(theBooking.getTimeRecord().isComeGoBooking()) { statement.bindLong(5,1); }
            else { statement.bindLong(5,0); } } else {
			// Without a time record, both actual times stay null and both reference slots get the
			// reference date, so the booking still falls on that day for the queries that match on
			// reference dates.
			statement.bindString(3, sdf.format(theReferenceDate));
			statement.bindString(4, sdf.format(theReferenceDate));
			statement.bindLong(5,0); }
		statement.bindLong(6,theBooking.getProjectId());
		statement.bindLong(7,theBooking.getPhaseId());
		statement.bindLong(8,theBooking.getDocumentId());
		statement.bindLong(9,theBooking.getPositionId());
		statement.bindLong(10, theBooking.getSubPositionId());
		statement.bindLong(11, theBooking.getWageId());
		if(theBooking.getRegie()!=null&&theBooking.getRegie().IsAdditionalService()) { statement.bindLong(12,1); }
        else { statement.bindLong(12,0); }
		if(theBooking.getRegie()!=null&&theBooking.getRegie().getComment()!=null) {
            statement.bindString(13, theBooking.getRegie().getComment()); }
		// States are stored as enum ordinals here and in the queries, so reordering EBookingState
		// changes the meaning of every stored state value.
		statement.bindLong(14,theBooking.getState().ordinal());
		if(theBooking.isFree()) { statement.bindLong(15, 1); } else { statement.bindLong(15, 0); }
		statement.bindLong(16,Long.parseLong(getClientId()));
		// A fresh random UUID is bound on every insert. The UUID already held by theBooking is not
		// used, so the stored value differs from the in-memory one until the booking is reloaded.
		String newUUID = UUID.randomUUID().toString();
		if(newUUID!=null){ statement.bindString(17,newUUID); }
		statement.bindLong(18,theBooking.getSignatureId());
		long id = statement.executeInsert();
		return id; }

	/**
	 * Updates the stored row and returns the booking's id when it already exists. It returns -1,
	 * which updateOrInsertBookingBackground reads as "insert instead", when the id is 0 or no row
	 * with that id exists for this client. Slots match the insert up to 15, then differ: 16
	 * signature id, 17 UUID, 18 booking id, 19 client id.
	 */
	private long executeUpdateBookingStatement(Booking theBooking, Date theReferenceDate)
            throws android.database.SQLException {
		if(mStatementUpdateBooking==null){
			mStatementUpdateBooking = mDatabase.compileStatement(loadAsset("sql/statements/updatebooking.sql")); }
		long id =-1;
		List<Booking> test;
		// The existence check goes through the full loader, so the related rows are queried too
		// although only the list size is used. A lookup error is rethrown as SQLException.
		try { test = getBookingForIdBackground(theBooking.getId()); }
		catch (Exception e) { throw new SQLException("booking lookup failed", e); }
		// Id 0 marks a booking that has never been stored. An empty lookup is treated the same
		// way.
		if (theBooking.getId() == 0 || test == null || test.size() == 0) { return id; }
		if(theReferenceDate == null) { theReferenceDate = new Date(); }
		SQLiteStatement statement = mStatementUpdateBooking;
		// the statement is reused: a slot left unbound must be null, not the last booking's value
		statement.clearBindings();
		// Unlike the insert, this path calls getTimeRecord() without a null check, so a booking
		// that is already stored must carry a time record when it is saved again.
		if(theBooking.getTimeRecord().getBeginDate() != null) {
			statement.bindString(1,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(theBooking.getTimeRecord().getBeginDate())); }
		if(theBooking.getTimeRecord().getEndDate() != null) { statement.
                bindString(2,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(theBooking.getTimeRecord().getEndDate())); }
		// Uses the same reference fallback as the insert: the actual time when known, otherwise
		// the reference date.
		if(theBooking.getTimeRecord().getBeginDate()!=null) { statement.bindString(3,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                format(theBooking.getTimeRecord().getBeginDate())); }
        else { statement.bindString(3, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(theReferenceDate)); }
		if(theBooking.getTimeRecord().getEndDate() != null) { statement.
                bindString(4,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(theBooking.getTimeRecord().getEndDate())); }
        else { statement.bindString(4, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(theReferenceDate)); }
		if(theBooking.getTimeRecord().isComeGoBooking()) { statement.bindLong(5, 1); }
        else { statement.bindLong(5, 0); }
		statement.bindLong(6, theBooking.getProjectId());
		statement.bindLong(7, theBooking.getPhaseId());
		statement.bindLong(8, theBooking.getDocumentId());
		statement.bindLong(9, theBooking.getPositionId());
		statement.bindLong(10, theBooking.getSubPositionId());
		statement.bindLong(11, theBooking.getWageId());
		if(theBooking.getRegie()!=null&&theBooking.getRegie().IsAdditionalService()) { statement.bindLong(12, 1); }
        else { statement.bindLong(12, 0); }
		if(theBooking.getRegie()!=null&&theBooking.getRegie().getComment()!=null) { statement.
                bindString(13, theBooking.getRegie().getComment()); }
		statement.bindLong(14, theBooking.getState().ordinal());
		if(theBooking.isFree()) { statement.bindLong(15, 1); } else { statement.bindLong(15, 0); }
		statement.bindLong(16, theBooking.getSignatureId());
		// An existing UUID is kept. A null UUID leaves slot 17 unbound, which after clearBindings
		// means null.
		if(theBooking.getUUID()!=null){ statement.bindString(17, theBooking.getUUID()); }
		statement.bindLong(18,theBooking.getId());
		statement.bindLong(19, Long.parseLong(getClientId()));
		// The affected row count is not read; the booking's own id is returned as the result.
		statement.execute();
		id = theBooking.getId();
		return id; }

	/**
	 * Completes a booking read from the booking table by looking up each related object through
	 * the ids copied from the row. A missing related row leaves that field unset instead of
	 * failing. Employees, material and pictures are appended through addEmployee, addMaterial and
	 * addPicture.
	 */
	private void fillBooking(Booking theBooking) throws ParseException, IOException,
            ExecutionException, InterruptedException {
		selectProjectFromBooking(theBooking);
		selectDocumentFromBooking(theBooking);
		selectPhaseFromBooking(theBooking);
		selectPositionFromBooking(theBooking);
		selectEmployeesFromBooking(theBooking);
		selectWageFromBooking(theBooking);
		selectMaterialFromBooking(theBooking);
		selectPicturesFromBooking(theBooking);
		selectSignatureFromBooking(theBooking); }

	/**
	 * Counts only documents with isonline=1 for this client. count(*) always returns one row, so
	 * the count is set even when it is 0.
	 */
	private void fillProjectWithDocumentCount(Project theProject) {
		Cursor countDocument = this.mDatabase.rawQuery("select count (*) from document where project_id=?"
                + " and isonline=1 and client_id=?", new String[]{
		String.valueOf(theProject.getId()), this.getClientId()});
		if (countDocument.moveToFirst()) { theProject.setDocumentCount(countDocument.getInt(0)); }
		countDocument.close(); }

	/**
	 * The count defaults to 0 and is set on the project in every case.
	 */
	private void fillProjectWithPhaseCount(Project theProject) {
		Cursor cursor = this.mDatabase.rawQuery("select count (*) from phase where client_id=?"
                + " and project_id=?", new String[]{this.getClientId(), String.valueOf(theProject.getId())});
		int count = 0;
		if (cursor.moveToFirst()) { count = cursor.getInt(0); } cursor.close();
		theProject.setPhaseCount(count); }

    /**
     * Returns a list rather than a single booking: empty when no row matches this id and client,
     * otherwise one fully filled booking. Callers test size() before get(0).
     */
    private List<Booking> getBookingForIdBackground(long theId) throws Exception{
		List<Booking> bookings = new ArrayList<Booking>();
		String str =
                "select booking_id,timebegin,timeend,comego,project_id,phase_id,document_id,position_id,subposition_id,wage_id,regie,regie_comment,signature_id,state,free,uuid from booking where booking_id=? and client_id=?";
        Cursor cursor = mDatabase.rawQuery(str, new String[]{String.valueOf(theId), getClientId()});
		boolean test = cursor.moveToFirst();
		if (test) {Booking booking = cursorToBooking(cursor, false);
			if(booking!=null) { fillBooking(booking);
                bookings.add(booking); } } cursor.close();
		return bookings; }

	/**
	 * Binds the client id and then the day's start and end twice, in the order of the asset's
	 * placeholders. Only the date part of theDate is formatted, so any time of that day yields the
	 * same 00:00:00 and 23:59:59 bounds. On an empty cursor moveToFirst leaves it after the last
	 * row, so the loop body never runs.
	 */
	private ArrayList<BookingInfo> getBookingInfosForDateBackground(Date theDate){
		ArrayList<BookingInfo> result = new ArrayList<BookingInfo>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String sql = this.loadAsset("sql/statements/selectbookinginfobydate.sql");
		Cursor cursor = mDatabase.rawQuery(sql, new String[] { getClientId(),
											sdf.format(theDate) +" 00:00:00", sdf.format(theDate) +" 23:59:59",
											sdf.format(theDate) +" 00:00:00", sdf.format(theDate) +" 23:59:59" });
		cursor.moveToFirst(); while (!cursor.isAfterLast()) { BookingInfo booking = cursorToBookingInfo(cursor);
			if(booking!=null) { result.add(booking); } cursor.moveToNext(); } cursor.close();
		return result; }

	/**
	 * A booking is returned when its reference begin or its reference end lies within 00:00:00 to
	 * 23:59:59 of the given day. A booking running past midnight therefore appears on both days.
	 * The rows are not filled with related objects.
	 */
	private List<Booking> getBookingsForDateBackground(Date theDate) throws SQLException{
		List<Booking> bookings = new ArrayList<Booking>();
		// The two date conditions are grouped in parentheses, so the client_id condition applies
		// to both branches of this query.
		Cursor cursor = this.mDatabase.rawQuery("select "
				+ "booking_id,timebegin,timeend,comego,project_id,phase_id,document_id,position_id,subposition_id,wage_id,regie,regie_comment,signature_id,state,free,uuid from booking where client_id="
                + getClientId() + " and (referencedatebegin between '"
				+ (new SimpleDateFormat("yyyy-MM-dd")).format(theDate) + " 00:00:00' and '"
				+ (new SimpleDateFormat("yyyy-MM-dd")).format(theDate) + " 23:59:59' or referencedateend between '"
                + (new SimpleDateFormat("yyyy-MM-dd")).format(theDate) + " 00:00:00' and '"
				+ (new SimpleDateFormat("yyyy-MM-dd")).format(theDate) + " 23:59:59')", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) { try { Booking booking = cursorToBooking(cursor, false);
			// A row whose mapping throws ParseException is skipped, and the loop still advances.
			if(booking!=null) { bookings.add(booking); } } catch (ParseException e) {}
			cursor.moveToNext();
		}cursor.close();
		return bookings; }

	/**
	 * Loads and fully fills every booking of one document for this client, in the order the asset
	 * query returns them.
	 */
	private List<Booking> getBookingsForDocumentIdBackground(long theDocumentId) throws Exception{
		List<Booking> bookings = new ArrayList<Booking>();
		String sql = loadAsset("sql/statements/selectbookingbydocumentid.sql");
		Cursor cursor = this.mDatabase.rawQuery(sql, new String[] {this.getClientId(),
                String.valueOf(theDocumentId)});
		boolean test = cursor.moveToFirst();
		if(test) {
			while (!cursor.isAfterLast()) { Booking booking = cursorToBooking(cursor, false);
				if(booking!=null) { fillBooking(booking); bookings.add(booking); }
				cursor.moveToNext(); } } cursor.close();
		return bookings; }

	/**
	 * Builds the first and last day of theDate's month. Setting DAY_OF_MONTH to 1 keeps a current
	 * day such as the 31st from rolling into the following month when the target month is shorter.
	 * For a 30-day month getActualMaximum gives 30, so the bounds are day 1 at 00:00:00 and day 30
	 * at 23:59:59. Only the date part of each calendar is formatted, so their time fields do not
	 * matter.
	 */
	private List<Booking> getBookingsForMonthBackground(Calendar theDate) {
		List<Booking> bookings = new ArrayList<Booking>();
		Calendar first = Calendar.getInstance(); first.set(Calendar.DAY_OF_MONTH,1);
		first.set(Calendar.MONTH, theDate.get(Calendar.MONTH));
		first.set(Calendar.YEAR, theDate.get(Calendar.YEAR));
		Calendar second = Calendar.getInstance(); second.set(Calendar.DAY_OF_MONTH,1);
		second.set(Calendar.MONTH, theDate.get(Calendar.MONTH));
		second.set(Calendar.YEAR, theDate.get(Calendar.YEAR));
		second.set(Calendar.DATE, second.getActualMaximum(Calendar.DATE));
		String beginDate = new SimpleDateFormat("yyyy-MM-dd").format(first.getTime());
		String endDate = new SimpleDateFormat("yyyy-MM-dd").format(second.getTime());
		Cursor cursor = mDatabase.rawQuery(this.loadAsset("sql/statements/selectbookingbydate.sql"),
                new String[] {this.getClientId(), beginDate +" 00:00:00", endDate +" 23:59:59" });
		// Rows are mapped with the reference begin included and are not filled with related
		// objects; a row that throws ParseException is skipped.
		cursor.moveToFirst(); while (!cursor.isAfterLast()) { try { Booking booking = cursorToBooking(cursor,true);
			bookings.add(booking); } catch (ParseException e) {} cursor.moveToNext(); } cursor.close();
		return bookings; }

	/**
	 * Binds only the signature id, then loads and fills every booking that shares that signature.
	 */
	private List<Booking> getBookingsForSignatureIdBackground(long theSignatureId) throws Exception{
		List<Booking> bookings = new ArrayList<Booking>();
		String sql = loadAsset("sql/statements/selectbookingsignatureid.sql");
		Cursor cursor = this.mDatabase.rawQuery(sql, new String[] { String.valueOf(theSignatureId) });
		boolean test = cursor.moveToFirst();
		if(test) { while (!cursor.isAfterLast()) { Booking booking = cursorToBooking(cursor, false);
				if(booking!=null) { fillBooking(booking); bookings.add(booking); }
				cursor.moveToNext(); } } cursor.close();
		return bookings; }

	/**
	 * Binds the client id, the document id, two zeros, and the ordinals of the finished and
	 * uploaded states, in the order of the asset's placeholders. Each matching booking is fully
	 * filled.
	 */
	private List<Booking> getBookingsForSigningBackground(long theDocumentId) throws Exception{
		List<Booking> bookings = new ArrayList<Booking>();
		String sql = loadAsset("sql/statements/selectbookingtosign.sql");
        Cursor cursor = this.mDatabase.rawQuery(sql, new String[] { this.getClientId(),
                String.valueOf(theDocumentId), String.valueOf(0), String.valueOf(0),
                String.valueOf(EBookingState.bFinished.ordinal()),
				String.valueOf(EBookingState.bUploaded.ordinal())});
		boolean test = cursor.moveToFirst();
		if(test) { while (!cursor.isAfterLast()) { Booking booking = cursorToBooking(cursor, false);
				if(booking!=null) { fillBooking(booking); bookings.add(booking); }
				cursor.moveToNext(); } } cursor.close();
		return bookings; }

	/**
	 * Selects bookings in the finished state for this client, plus bookings in the uploaded state
	 * that still have a photo row with uploaded=0, ordered by begin time. Parameters bind in
	 * order: finished ordinal, client id, 0, uploaded ordinal.
	 */
	private List<Booking> getFinishedAndPhotoBookingsBackground() throws Exception {
		List<Booking> bookings = new ArrayList<Booking>();
		String sql = "select booking_id,timebegin,timeend,comego,project_id,phase_id,document_id,"
				+ "position_id,subposition_id,wage_id,regie,regie_comment,signature_id,state,free,uuid from booking where "
				+ "state=? and client_id=? or exists (select * from booking_photo where "
                + "booking.booking_id=booking_photo.booking_id and booking_photo.uploaded=? "
                + "and booking.state=?) order by timebegin";
        Cursor cursor = this.mDatabase.rawQuery(sql, new String[] { String.valueOf(EBookingState.bFinished.ordinal()),
                this.getClientId(), String.valueOf(0), String.valueOf(EBookingState.bUploaded.ordinal()) });
		boolean test = cursor.moveToFirst();
		if(test) { while (!cursor.isAfterLast()) { Booking booking = cursorToBooking(cursor, false);
				if(booking!=null) { fillBooking(booking); bookings.add(booking); }
				cursor.moveToNext(); } } cursor.close();
		return bookings; }

	/**
	 * Binds the uploaded state ordinal, the client id and the threshold in yyyy-MM-dd HH:mm:ss.
	 * That is the text format the insert and update use for times, and in it text order matches
	 * time order. Each returned booking is fully filled.
	 */
	private List<Booking> getPurgeableBookingsBackground(Date thePurgeDataThresholdDate) throws Exception {
		List<Booking> purgeableBookings = new ArrayList<Booking>();
		String sql = loadAsset("sql/statements/selectpurgeablebookingid.sql");
        String purgeThresholdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(thePurgeDataThresholdDate);
        Cursor cursor = this.mDatabase.rawQuery(sql, new String[]{ String.valueOf(EBookingState.bUploaded.ordinal()),
                this.getClientId(), purgeThresholdDate});
		boolean isFirstRow = cursor.moveToFirst();
		if(isFirstRow) { while (!cursor.isAfterLast()) { Booking booking = cursorToBooking(cursor,false);
				if(booking!=null) { fillBooking(booking); purgeableBookings.add(booking); }
				cursor.moveToNext(); } } cursor.close();
		return purgeableBookings; }

	/**
	 * Posts the callback to mMainHandler, so onLoadFinished runs on that handler's thread rather
	 * than the executor thread. In every call from this class, exactly one of the list and the
	 * exception is non-null.
	 */
	private void handleBookingInfoLoadFinished(final List<BookingInfo> theBookingInfos,
                                               final Object theObject, final Exception theException,
                                               final DatabaseHandler<BookingInfo> theHandler) { mMainHandler.post(new Runnable() { @Override public void run() {
		theHandler.onLoadFinished(theBookingInfos, theObject, theException); } }); }

	private void handleBookingLoadFinished(final List<Booking> theBookings,
                                           final Object theObject, final Exception theException,
                                           final DatabaseHandler<Booking> theHandler) {
		mMainHandler.post(new Runnable() { @Override public void run() {
			theHandler.onLoadFinished(theBookings, theObject, theException); } }); }
	/**
	 * Posts the callback the same way as handleBookingLoadFinished; it serves the month loader,
	 * whose tag object is the requested Calendar.
	 */
	private void handleBookingsLoadFinished(final List<Booking> theBookings,
                                            final Object theObject, final Exception theException,
                                            final DatabaseHandler<Booking> theHandler) {
		mMainHandler.post(new Runnable() { @Override public void run() {
			theHandler.onLoadFinished(theBookings, theObject, theException); } }); }

	/**
	 * Sets the booking's document for this client and stores on it the count of its top-level
	 * positions, those with parent_id=0.
	 */
	private void selectDocumentFromBooking(Booking theBooking) throws ParseException { // document erzeugen
		Cursor document =
				this.mDatabase.rawQuery(
						"select document_id,project_id,documentnumber,documenttype,description,reference,customer,employeeno,shippingdate,street,city,postcode,countrycode,amounttime,isinvoiced,workorder,customername1,customername2 from document where document_id=? and client_id=?",
						new String[] { String.valueOf(theBooking.getDocumentId()),
								this.getClientId() });
		boolean documentAvailable = document.moveToFirst();		
		if (documentAvailable) { Document d = cursorToDocument(document);
			if (d != null) { theBooking.setDocument(d);
				Cursor positionCount = this.mDatabase.rawQuery("select count (*) from position where document_id=? and client_id=? and parent_id=0",
						new String[] { String.valueOf(d.getId()), this.getClientId() });
				if (positionCount.moveToFirst()) { d.setPositionCount(positionCount.getInt(0)); }
				positionCount.close(); } } document.close(); }

	/**
	 * The join requires both the link row and the employee row to belong to this client; a link
	 * whose employee row is missing is dropped by the join.
	 */
	private void selectEmployeesFromBooking(Booking theBooking) { Cursor employees = 
			this.mDatabase.rawQuery("select e.employee_id,e.searchname,e.fullname,e.internalnumber from booking_employee b join employee e on b.employee_id=e.employee_id where b.booking_id=? and b.client_id=? and e.client_id=?",
					new String[] { String.valueOf(theBooking.getId()), this.getClientId(), this.getClientId() });
		boolean employeesAvailable = employees.moveToFirst();
		if (employeesAvailable) { while (!employees.isAfterLast()) {
				Employee employee = cursorToEmployee(employees);
				if (employee != null) {theBooking.addEmployee(employee); } employees.moveToNext(); } } employees.close(); }

	/**
	 * Uses the same join pattern for materials; the quantity comes from the link row b, not from
	 * the material row.
	 */
	private void selectMaterialFromBooking(Booking theBooking) { Cursor materialList =
			this.mDatabase.rawQuery(
					"select m.material_id,m.number,m.ean,m.description,m.quantityunit,m.singleuse,m.internalquantityunit,b.quantity from booking_material b join material m on b.material_id=m.material_id where b.booking_id=? and b.client_id=? and m.client_id=?",
					new String[] { String.valueOf(theBooking.getId()), this.getClientId(),
							this.getClientId() });
		boolean materialAvailable = materialList.moveToFirst(); if (materialAvailable) {
			while (!materialList.isAfterLast()) { Material material = cursorToMaterial(materialList);
				if (material != null) {theBooking.addMaterial(material); }
				materialList.moveToNext(); } } materialList.close(); }

	private void selectPhaseFromBooking(Booking theBooking) {
		Cursor phase =
				mDatabase.rawQuery(
						"select phase_id,project_id,number,description,officeuniquenumber from phase where phase_id=? and client_id=?",
						new String[] { String.valueOf(theBooking.getPhaseId()), this.getClientId() });
		boolean phaseAvailable = phase.moveToFirst();		
		if (phaseAvailable) { Phase p = cursorToPhase(phase);
			if (p != null) { theBooking.setPhase(p); } } phase.close(); }

	/**
	 * Photo files are resolved under a MobilRapport folder in external storage, joined with the
	 * stored file name. A photo counts as uploaded only when its flag is exactly 1, and the file
	 * is not checked for existence here.
	 */
	private void selectPicturesFromBooking(Booking theBooking) throws IOException { Cursor photoList =
			mDatabase.rawQuery("select filename,description,uuid,uploaded from booking_photo where booking_id=? and client_id=?",
					new String[] { String.valueOf(theBooking.getId()), this.getClientId() });
		boolean photoAvailable; photoAvailable = photoList.moveToFirst(); File dir =
				new File(Environment.getExternalStorageDirectory(), "MobilRapport"); if (photoAvailable) {
			while (!photoList.isAfterLast()) { Picture pic = new Picture(new File(dir,
                    photoList.getString(0)), photoList.getString(1), photoList.getString(2));
				if (pic != null) { pic.setUploaded(photoList.getLong(3) == 1); theBooking.addPicture(pic); }
				photoList.moveToNext(); } } photoList.close(); }

	private void selectPositionFromBooking(Booking theBooking) {
	Cursor position =
			this.mDatabase.rawQuery("select position_id,parent_id,document_id,uniquenumber,orderno,identnumber,text,quantityunit,searchname from position where position_id=? and client_id=?",
					new String[] { String.valueOf(theBooking.getPositionId()),this.getClientId() });
		boolean positionAvailable = position.moveToFirst();		
		if (positionAvailable) {Position p = cursorToPosition(position);
			if (p != null) { theBooking.setPosition(p); } }
		position.close(); }

	/**
	 * Sets the project and then stores its phase and document counts, each taken with a separate
	 * query.
	 */
	private void selectProjectFromBooking(Booking theBooking) throws ParseException,
            ExecutionException, InterruptedException { Cursor project =
			this.mDatabase.rawQuery("select project_id,number,customername,description,street,city,postcode,countrycode,begin,end,customername1,customername2 from project where project_id=? and client_id=?",
					new String[] { String.valueOf(theBooking.getProjectId()),this.getClientId() });
		boolean projectAvailable = project.moveToFirst();
		if (projectAvailable) { Project p = cursorToProject(project);
			if (p!= null) { theBooking.setProject(p);
				fillProjectWithPhaseCount(p);
				fillProjectWithDocumentCount(p); } } project.close(); }

	/**
	 * Looks the signature up by id alone, with no client condition, unlike the other related
	 * lookups.
	 */
	private void selectSignatureFromBooking(Booking theBooking) {
		Cursor signature =
				this.mDatabase.rawQuery(
						"select signature_id,document_id,uuid,filepath,uploaded,textaddition,bookingsummaryfilepath,datetime from signature where signature_id=?",
						new String[] { String.valueOf(theBooking.getSignatureId()) });
		boolean signatureAvailable = signature.moveToFirst();		
		if (signatureAvailable) { Signature sign = cursorToSignature(signature);
			if (sign != null) { theBooking.setSignature(sign); } }
		signature.close(); }

	private void selectWageFromBooking(Booking theBooking) { Cursor wage = 
			this.mDatabase.rawQuery(
					"select wage_id,name,groupname,description from wage where wage_id=? and client_id=?",
					new String[] { String.valueOf(theBooking.getWageId()), this.getClientId() });
		boolean wageAvailable = wage.moveToFirst();
		if (wageAvailable) {Wage w = cursorToWage(wage);
			if (w != null) { theBooking.setWage(w);	} } wage.close(); }

	/**
	 * Calls the update first; it returns -1 for an unsaved or unknown booking, which triggers the
	 * insert. The resulting id then keys the replacement of all employee, material and photo
	 * links. For example, a new booking with id 0 gets -1 from the update and, say, 57 from the
	 * insert, so its links are rewritten under 57. The steps run as separate statements, so a
	 * failure in a later step leaves the earlier writes in place.
	 */
	private long updateOrInsertBookingBackground(Booking theBooking, Date theReferenceDate) {
        Long rowId = executeUpdateBookingStatement(theBooking, theReferenceDate);
		if (rowId == -1) { rowId = executeInsertBookingStatement(theBooking, theReferenceDate); }
	deleteAndInsertEmployeesForBookingId(theBooking.getEmployees(), rowId);
	deleteAndInsertMaterialForBookingId(theBooking.getMaterialList(), rowId);
	deleteAndInsertPicturesForBookingId(theBooking.getPictures(), rowId);  return rowId; }
}
