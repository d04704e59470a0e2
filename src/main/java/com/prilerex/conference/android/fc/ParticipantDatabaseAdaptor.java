/*
 * Keeps the conference participant list in a local SQLite table and moves it between that table
 * and the SettingsManager passed in at construction. loadData opens the database, clears the
 * manager's participants, turns each row into a Participant through getParticipantRecord, hands
 * the list back and records the highest person id seen. saveData does the reverse: it takes the
 * manager's list, empties the table and inserts one row per participant. The per-row insert,
 * update, delete and cursor methods work on the table's own `_key` column, not on the participant
 * id.
 */
package com.prilerex.conference.android.fc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.aldanor.common.v10.util.BaseDatabaseAdaptor;
import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.ArrayList;

///////////////////////////////////////////////////////////////////////////////////////////////////
// Database interface to local participant storage
//
public class ParticipantDatabaseAdaptor extends BaseDatabaseAdaptor {

	// Member variables
	private int mMaxId;
	/**
	 * Receives loaded participants and supplies the list to save; it is never reassigned after
	 * construction.
	 */
	private SettingsManager mSettingsManager;
	
	// Database schema
	private static final String _dbPrefix = "GCP_";
	/**
	 * Passed to the base class at construction and reused by saveData as both old and new version
	 * in its upgrade call.
	 */
	private static final int _dbVersion = 7;
	private static final String _dbTable = "Participants";
	public static final String KEY_P_ID = "person_id";
	public static final String KEY_P_NAME = "name";
	public static final String KEY_P_EMAIL = "email";
	public static final String KEY_P_MOBILE = "phone";
	public static final String KEY_P_INVITE = "invite";
	public static final String KEY_P_CONTACT = "contact_id";
	
	// Public Methods
	public ParticipantDatabaseAdaptor(Context appContext, String brandTheme, String loginName,
			SettingsManager settings) {
        // The database name joins the fixed prefix with brandTheme, so each theme value gives a
        // differently named database.
        super(appContext, _dbPrefix + brandTheme, loginName, _dbTable,
        		_dbVersion);
        mSettingsManager = settings;
	}
	
	/**
	 * Zero until loadData finds at least one row; an empty or failed load leaves the previous
	 * value in place.
	 */
	public int getMaxId() {return mMaxId;}

	/**
	 * The body is empty, so no rows or columns are changed for any version pair.
	 */
	public static void onDbUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion,
                               DbOpenHelper  _openHelper)
	{} // onDbUpgrade
	
	@Override
	public String createDatabaseStatement() {
		// `_key` is the row handle used by remove, update and lookup; person_id has no unique
		// constraint, so two rows may share a participant id.
		return ("create table if not exists " + mDatabaseTable + " (_key integer primary key autoincrement, " +
				KEY_P_ID + " integer not null, " +
				KEY_P_NAME + " text not null, " +
				KEY_P_EMAIL + " text, " +
				KEY_P_MOBILE + " text, " +
				KEY_P_INVITE + " integer not null, " +
				KEY_P_CONTACT + " text not null);");
	} // createDatabaseStatement

	public synchronized long insertRecord(Participant participant) {
		// Missing name and contact id are replaced so the not-null columns accept the row
		ContentValues newValues = new ContentValues();
        newValues.put (KEY_P_ID, participant.getId());
        String name = participant.getName();
        if (name == null) name = "Unknown";
        newValues.put (KEY_P_NAME, name);
        newValues.put (KEY_P_EMAIL, participant.getEmail());
        newValues.put (KEY_P_MOBILE, participant.getMobile());
        newValues.put (KEY_P_INVITE, participant.getInvitationMethod());
        String contactId = participant.getContactId();
        if (contactId == null) contactId = "";
        newValues.put (KEY_P_CONTACT, contactId);

        // SQLiteDatabase.insert returns the new row's `_key`, or -1 if the row could not be
        // written.
        return (mDb.insert (mDatabaseTable, null, newValues));
	} // insertRecord

	public synchronized boolean removeRecord (long index) {
        // index is a `_key` value, not a participant id; the result is true only when a matching
        // row existed and was deleted.
        return mDb.delete (mDatabaseTable, "_key = " + index, null) > 0;
    } // removeRecord

	public synchronized boolean updateRecord (long index, Participant participant) {
        ContentValues newValues = new ContentValues();
        newValues.put (KEY_P_ID, participant.getId());
        String name = participant.getName();
        if (name == null) name = "Unknown";
        newValues.put (KEY_P_NAME, name);
        newValues.put (KEY_P_EMAIL, participant.getEmail());
        newValues.put (KEY_P_MOBILE, participant.getMobile());
        newValues.put (KEY_P_INVITE, participant.getInvitationMethod());
        // Same not-null substitutions for name and contact id as in insertRecord.
        String contactId = participant.getContactId();
        if (contactId == null) contactId = "";
        newValues.put (KEY_P_CONTACT, contactId);
        
        // Every column is rewritten from the participant, and the result is false when no row has
        // that `_key`.
        return mDb.update (mDatabaseTable, newValues, "_key = " + index, null) > 0;
    } // updateRecord

	/**
	 * No selection or ordering is given, so every row comes back in whatever order SQLite returns;
	 * the caller must close the cursor.
	 */
	public Cursor getAllRecordsCursor () {
		return (mDb.query (mDatabaseTable, new String[] {"_key",
        		KEY_P_ID,
        		KEY_P_NAME,
        		KEY_P_EMAIL,
        		KEY_P_MOBILE,
        		KEY_P_INVITE,
        		KEY_P_CONTACT},
                null, null, null, null, null));        	
    } // getAllRecordsCursor

	public Cursor setCursorToRecord (long index) throws SQLException {
    	
        // `_key` is the primary key, so this query yields at most one row.
        Cursor result = mDb.query (true, mDatabaseTable, new String[] {"_key",
        		KEY_P_ID,
        		KEY_P_NAME,
        		KEY_P_EMAIL,
        		KEY_P_MOBILE,
        		KEY_P_INVITE,
        		KEY_P_CONTACT},
                "_key = " + index, null, null, null, null, null);
        // The cursor is closed before the throw, so no cursor leaks when the row is missing; on
        // success it is left on the row and the caller must close it.
        if ((result.getCount() == 0) || (!result.moveToFirst())) {
            result.close();
            throw new SQLException ("No record found for row: " + index);
        } // if
        return result;
    } // setCursorToRecord
	
	public Participant getParticipantRecord(long index) throws SQLException {
		Cursor cursor = setCursorToRecord(index);
		// Any SQLException from the lookup propagates before this line, so the close below only
		// runs once a row was found.
		Participant participant = getParticipantRecord(cursor);
		cursor.close();
        return participant;
	}
	
	/**
	 * Reads the cursor's current row without moving it, and finds columns by name, so it works
	 * with either query above. Email and mobile can come back null, while name and contact id are
	 * non-null for rows written by this class.
	 */
	public Participant getParticipantRecord(Cursor cursor) throws SQLException {
		Participant participant;

    	int _col_ndx = cursor.getColumnIndex(KEY_P_ID);
    	int id = cursor.getInt(_col_ndx);
        _col_ndx = cursor.getColumnIndex(KEY_P_NAME);
        String name = cursor.getString(_col_ndx);
        _col_ndx = cursor.getColumnIndex(KEY_P_EMAIL);
        String email = cursor.getString(_col_ndx);
        _col_ndx = cursor.getColumnIndex(KEY_P_MOBILE);
        String mobile = cursor.getString(_col_ndx);
        _col_ndx = cursor.getColumnIndex(KEY_P_INVITE);
        int invitationMethod = cursor.getInt(_col_ndx);
    	_col_ndx = cursor.getColumnIndex(KEY_P_CONTACT);
        String contactId = cursor.getString(_col_ndx);
    	participant = new Participant();
    	participant.setId(id);
    	participant.setName(name);
    	participant.setEmail(email);
    	participant.setMobile(mobile);
    	participant.setInvitationMethod(invitationMethod);
    	participant.setContactId(contactId);
        return participant;
    } // getParticipantRecord
	
	public synchronized boolean loadData () {
        // Load the stored configuration from persistent memory
		Cursor dbCursor = null;
		Participant participant;
		int recordCount = 0;
		boolean ok = false;
		
		try {
			open ();
			dbCursor = getAllRecordsCursor ();
	        dbCursor.requery ();
	                    	                	                    
			// Clearing comes before the emptiness check, so an empty table leaves the manager with
			// no participants and the method returns false.
			mSettingsManager.clearParticipants();
			if (dbCursor.moveToFirst()) {
				mMaxId = 0;
	            ArrayList<Participant> participants = new ArrayList<Participant>();
				do {
					participant = getParticipantRecord(dbCursor);
	                participants.add(participant);
		            // Example: rows with ids 3, 7 and 5 leave mMaxId at 7.
		            if (participant.getId() > mMaxId) mMaxId = participant.getId();
					dbCursor.moveToNext();
					recordCount++;
	            } while (!dbCursor.isAfterLast ());
	            mSettingsManager.setParticipants(participants);
	            ok = true;
			}
        } catch (Exception ex) {
            DiagnosticsLog.addMessage ("Load database: exception", "DB:" + mDatabaseName, DiagnosticsLog.logLevelError);
            DiagnosticsLog.addMessage ("Message: " + ex.getMessage(), "DB:" + mDatabaseName, DiagnosticsLog.logLevelError);
            ok = false;
        }
	    
		// Runs on both the success and the exception path, so the cursor and the database are
		// closed either way.
		if (dbCursor != null) dbCursor.close ();
        close ();

		return (ok);
	} // loadData

	public synchronized boolean saveData () {
        // Save the configuration data to persistent memory

		Cursor dbCursor = null;
		int recordCount = 0;
		boolean ok = true;

		ArrayList<Participant> participants = mSettingsManager.copyParticipants();
		recordCount = participants.size();
		// The stored rows are replaced by the list, so with no participants the table is emptied.
		if (recordCount >= 0) {
			try {
				open ();
        		// Runs the helper's upgrade hook at the current version, old equal to new, and
        		// empties the table before every in-memory participant is inserted as a new row.
        		mDbHelper.onUpgrade (mDb, _dbVersion, _dbVersion);
        		removeAllRecords();
		
				for (int i = 0; i < recordCount; i++) {
					Participant participant = participants.get(i);					
					insertRecord(participant);
				}
	                    
				ok = true;
	            // Reached only when no exception was thrown; after a failure the dirty flag keeps
	            // its earlier value.
	            setDirty(false);
		    
			} catch (Exception ex) {
	            DiagnosticsLog.addMessage ("Save database: exception", "DB:" + mDatabaseName, DiagnosticsLog.logLevelError);
	            DiagnosticsLog.addMessage ("Message: " + ex.getMessage(), "DB:" + mDatabaseName, DiagnosticsLog.logLevelError);
	            ok = false;
	        }
			
			if (dbCursor != null) dbCursor.close ();
	        close ();
		}
		return ok;
	} // saveData
} // ParticipantDatabaseAdaptor
