/*
 * Stores conference participants in a per-theme SQLite table, one row per person id, and loads
 * them into the SettingsManager's web contacts. Writes go through upsertRecord and removeRecord,
 * each of which opens and closes the database itself. loadData replaces the SettingsManager's list
 * with every stored row and records the largest id in mMaxId. The synchronized methods keep one
 * open/close cycle from overlapping another on the same adaptor.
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

public class ContactsDatabaseAdaptor extends BaseDatabaseAdaptor {

	private static final String _dbPrefix = "GCP_";
	private static final String _dbTable = "Contacts";
	
	private static final int _dbVersion = 7;
	public static final String KEY_P_ID = "person_id";
	public static final String KEY_P_NAME = "name";
	public static final String KEY_P_EMAIL = "email";
	public static final String KEY_P_MOBILE = "phone";
	public static final String KEY_P_INVITE = "invite";
	public static final String KEY_P_SOURCE = "source";
	public static final String KEY_P_CONTACT = "contact_id";
	private SettingsManager mSettingsManager;
	/**
	 * Largest person id seen by the last loadData that found rows; it keeps its old value when the
	 * table is empty or a load fails.
	 */
	private int mMaxId;

	/**
	 * Constructor - need App Theme to derive unique database name
	 * @param appContext Global application context 
	 * @param appTheme Theme used to build the database name
	 * @param loginName Database account
	 * @param settings Settings Manager 
	 */
	public ContactsDatabaseAdaptor(Context appContext, String appTheme, String loginName, SettingsManager settings) {
		// The database name is the prefix joined to the theme, so a theme "Blue" gives "GCP_Blue",
		// and each theme gets its own database.
		super(appContext, _dbPrefix + appTheme, loginName, _dbTable, _dbVersion);
		mSettingsManager = settings;
		
	}
	
	public int getMaxId() {
		return mMaxId;
	}
	
	@Override
	public String createDatabaseStatement() {
		// person_id is an integer primary key, so SQLite uses it as the row id and upsertRecord's
		// insert returns that same id.
		return "create table if not exists " + mDatabaseTable  + " (" +
		KEY_P_ID + " integer primary key, " +
		KEY_P_NAME + " text not null, " +	
		KEY_P_EMAIL + " text, " +
		KEY_P_MOBILE + " text, " +	
		KEY_P_INVITE + " integer not null, " +
		KEY_P_SOURCE + " integer not null, " +
		KEY_P_CONTACT + " text not null);";
		
	}

	/**
	 * Does nothing, so moving to a new version leaves any existing table and its rows as they are.
	 */
	public static void onDbUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, DbOpenHelper dbHelper) {
		// nothing to upgrade
	}
	
	/**
	 * Insert a record or replace existing one
	 * @param p participant to insert
	 * @return row id of the inserted record, or -1 on error
	 */
	
	public synchronized long upsertRecord(Participant p) {
		long id = -1;
		open();
		// delete if already in database
		mDb.delete(mDatabaseTable, KEY_P_ID + " = " + p.getId(), null);
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_P_ID, p.getId());
		String pName = p.getName();
		// name and contact_id are declared not null, so null values are swapped for "Unknown" and
		// "" before the insert.
		if (pName == null) {
			pName = "Unknown";
		}
		newValues.put(KEY_P_NAME, pName);
		newValues.put(KEY_P_EMAIL, p.getEmail());
		newValues.put(KEY_P_MOBILE, p.getMobile());
		newValues.put(KEY_P_INVITE, p.getInvitationMethod());
		newValues.put(KEY_P_SOURCE, p.getType());
		String cId = p.getContactId();
		if (cId == null) {
			cId = "";
		}
		newValues.put(KEY_P_CONTACT, cId);
			
		// Returns the new row id, or -1 if SQLite rejects the row.
		id = mDb.insert(mDatabaseTable, null, newValues);
		close();
		return id;
	}

	
	public synchronized boolean removeRecord(long index) {
		boolean ret = false;
		open();
		// True only when at least one row with this person id was deleted.
		ret = mDb.delete(mDatabaseTable, KEY_P_ID + " = " + index, null) > 0;
		close();
		return ret;
	}
	
	private Cursor getAllRecordsCursor() {
		return mDb.query(mDatabaseTable, new String[] { KEY_P_ID, KEY_P_NAME, KEY_P_EMAIL, KEY_P_MOBILE, KEY_P_INVITE, KEY_P_SOURCE, KEY_P_CONTACT }, null, null, null, null, null);
	}

	private Cursor setCursorToRecord(long index) throws SQLException {
		Cursor result = mDb.query(true, mDatabaseTable, new String[] {KEY_P_ID, KEY_P_NAME, KEY_P_EMAIL, KEY_P_MOBILE, KEY_P_INVITE, KEY_P_SOURCE, KEY_P_CONTACT}, KEY_P_ID + " = " + index, null, null, null, null, null);
		// With no match the cursor is closed before the exception, so callers only get back an
		// open cursor already on the row.
		if ((result.getCount() == 0) || !result.moveToFirst()) {
			result.close();
			throw new SQLException("No record found for row: " + index);
		}
		return result;
	}

	/**
	 * @param index - row for which to return record
	 * @return Participant object
	 * @throws SQLException thrown if id invalid
	 */
	public Participant getParticipantRecord(long index) throws SQLException {
		Cursor cursor = setCursorToRecord(index);
		Participant p = getParticipantRecord(cursor);
		cursor.close();
		return p;
	}	
	
	
	/**
	 * Reads the row the cursor is on; the caller must position it and remains responsible for
	 * moving and closing it.
	 */
	public Participant getParticipantRecord(Cursor cursor) throws SQLException {
		int column;
		column = cursor.getColumnIndex(KEY_P_ID);
		int id = cursor.getInt(column);

		column = cursor.getColumnIndex(KEY_P_NAME);
		String name = cursor.getString(column);

		column = cursor.getColumnIndex(KEY_P_EMAIL);
		String email = cursor.getString(column);
		
		column = cursor.getColumnIndex(KEY_P_MOBILE);
		String mobile = cursor.getString(column);

		column = cursor.getColumnIndex(KEY_P_INVITE);
		int invite = cursor.getInt(column);

		column = cursor.getColumnIndex(KEY_P_SOURCE);
		int source = cursor.getInt(column);

		column = cursor.getColumnIndex(KEY_P_CONTACT);
		String contact= cursor.getString(column);

		Participant p = new Participant();
		p.setId(id);
		p.setName(name);
		p.setEmail(email);
		p.setMobile(mobile);
		p.setInvitationMethod(invite);
		p.setType(source);
		p.setContactId(contact);
		return p;
	}

	public synchronized boolean loadData() {
		boolean result = false;
		Cursor dbCursor = null;
		// read from database	
		try {
			open();
			dbCursor = getAllRecordsCursor();	
			dbCursor.requery();
			// The old list is cleared before the rows are read, so an empty table or a failed read
			// leaves the SettingsManager with no web contacts.
			mSettingsManager.clearWebContacts();
			if (dbCursor.moveToFirst()) {
				int record = 0;
				ArrayList<Participant> loadedParticipants = new ArrayList<Participant>();
				mMaxId = 0;
				do {
					Participant p = getParticipantRecord(dbCursor);
					loadedParticipants.add(p);
					int pid = p.getId();
					// Keeps a running maximum; ids 3, 9 and 5 leave mMaxId at 9.
					if (pid > mMaxId) {
						mMaxId = pid;
					}
					dbCursor.moveToNext();
					record++;

				} while (!dbCursor.isAfterLast());
				result = true;
				// The list is handed over only after every row has been read, so a read that
				// throws part way sets no partial list.
				mSettingsManager.setWebContacts(loadedParticipants);
			}			
		} catch(Exception ex) {
			DiagnosticsLog.addMessage("Load database: exception", "DB:" + mDatabaseName, DiagnosticsLog.logLevelError);
			DiagnosticsLog.addMessage("Message: " + ex.getMessage(), "DB:" + mDatabaseName, DiagnosticsLog.logLevelError);
			result = false;
		}
		// Runs whether or not the read threw, so the cursor and the database are closed on both
		// paths.
		if (dbCursor != null) {
			dbCursor.close();
		}
		close();
		return result;
	}

	
	/**
	 * Writes nothing and always reports success, since rows are written immediately by
	 * upsertRecord and removeRecord.
	 */
	public synchronized boolean saveData() {
		return true;
	}
}
