package com.prilerex.conference.android.fc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.aldanor.common.v10.util.BaseDatabaseAdaptor;
import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * DatabaseAdaptor for the personal group database
 */
public class GroupDatabaseAdaptor extends BaseDatabaseAdaptor {

	public static final String KEY_G_ID = "group_id";
	public static final String KEY_G_NAME = "name";
	public static final String KEY_G_MEMBERS = "members";

	/**
	 * The database name is this prefix plus the team code, so team code "A1" gives "GCP_A1" and
	 * each team gets its own database.
	 */
	private static final String _dbTable = "Groups";
	private static final String _dbPrefix = "GCP_";
	private static final int _dbVersion = 7;

	/**
	 * Only loadData sets this. It is reset to 0 only when at least one row is read, so an empty
	 * table leaves the previous value in place.
	 */
	private int mMaxId;

	private SettingsManager mSettingsManager;

	/**
	 * GroupDatabaseAdaptor constructor
	 * 
	 * @param appContext
	 *            the application context
	 */
	public GroupDatabaseAdaptor(Context appContext, String teamCode, String loginName, SettingsManager settings) {
		super(appContext, _dbPrefix + teamCode, loginName, _dbTable, _dbVersion);
		mSettingsManager = settings;
	}

	public int getMaxId() {
		return mMaxId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String createDatabaseStatement() {
		// _key is the row index taken by removeRecord, updateRecord and setCursorToRecord.
		// group_id is a separate column with no uniqueness constraint.
		return "create table if not exists " + mDatabaseTable + " (" + "_key integer primary key autoincrement, " + KEY_G_ID + " integer not null, " + KEY_G_NAME + " text not null, " + KEY_G_MEMBERS + " text not null);";
	}

	public static void onDbUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion, DbOpenHelper _openHelper) {
	}

	/**
	 * Cause the database to create a new row, set fields based on the passed
	 * ParticipantGroup object, and insert it.
	 * 
	 * @param g
	 *            the group object to be inserted
	 * @return the newly created row ID
	 */
	public long insertRecord(ParticipantGroup g) {
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_G_ID, g.getId());
		newValues.put(KEY_G_NAME, g.getName());
		newValues.put(KEY_G_MEMBERS, g.serializeMembers());
		// SQLiteDatabase.insert returns -1 on failure instead of throwing.
		return mDb.insert(mDatabaseTable, null, newValues);
	}

	/**
	 * Cause the database to delete the record at the specified row index
	 * 
	 * @param index
	 *            the row to be deleted
	 * @return true if delete OK, false otherwise
	 */
	public boolean removeRecord(long index) {
		// The index is the _key row index, not the group id. The method returns false when no row
		// matched.
		return mDb.delete(mDatabaseTable, "_key = " + index, null) > 0;
	}

	/**
	 * Update the specified row with data based on the passed ParticipantGroup
	 * object
	 * 
	 * @param index
	 *            the row updated
	 * @param g
	 *            the group object to override the old data
	 * @return true if the update succeeded, false otherwise
	 */
	public boolean updateRecord(long index, ParticipantGroup g) {
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_G_ID, g.getId());
		newValues.put(KEY_G_NAME, g.getName());
		newValues.put(KEY_G_MEMBERS, g.serializeMembers());
		return mDb.update(mDatabaseTable, newValues, "_key = " + index, null) > 0;
	}

	/**
	 * Return a cursor set to return all records in the database.
	 * 
	 * @return the cursor
	 */
	public Cursor getAllRecordsCursor() {
		return mDb.query(mDatabaseTable, new String[] { "_key", KEY_G_ID, KEY_G_NAME, KEY_G_MEMBERS }, null, null, null, null, null);
	}

	/**
	 * Return a cursor set to the specified record.
	 * 
	 * @param index
	 *            the record in the database to be returned
	 * @return the cursor
	 * @throws SQLException
	 */
	public Cursor setCursorToRecord(long index) throws SQLException {
		Cursor result = mDb.query(true, mDatabaseTable, new String[] { "_key", KEY_G_ID, KEY_G_NAME, KEY_G_MEMBERS }, "_key = " + index, null, null, null, null, null);
		// Throws when no row matches, so callers never receive an empty cursor. On return the
		// cursor is positioned on the first row.
		if ((result.getCount() == 0) || !result.moveToFirst()) {
			result.close();
			throw new SQLException("No record found for row: " + index);
		}
		return result;
	}

	/**
	 * Return a ParticipantGroup object pointed to by passed index
	 * 
	 * @param index
	 *            the record to be returned
	 * @return the ParticipantGroup object
	 * @throws SQLException
	 */
	public ParticipantGroup getGroupRecord(long index) throws SQLException {
		Cursor cursor = setCursorToRecord(index);
		ParticipantGroup g = getGroupRecord(cursor);
		cursor.close();

		return g;

	}

	/**
	 * Return a ParticipantGroup object read from the cursor's current record
	 * 
	 * @param cursor
	 *            the cursor pointing to the ParticipantGroup
	 * @return the ParticipantGroup object
	 * @throws SQLException
	 */
	public ParticipantGroup getGroupRecord(Cursor cursor) throws SQLException {

		// Columns are looked up by name, so any cursor whose projection includes these three
		// columns works. The cursor must already be on a row.
		int idIndex = cursor.getColumnIndex(KEY_G_ID);
		int id = cursor.getInt(idIndex);
		int nameIndex = cursor.getColumnIndex(KEY_G_NAME);
		String name = cursor.getString(nameIndex);
		int membersIndex = cursor.getColumnIndex(KEY_G_MEMBERS);
		String members = cursor.getString(membersIndex);

		// Records without a valid id get a fresh one
		ParticipantGroup g = new ParticipantGroup();
		// Only negative ids are replaced, so 0 counts as valid. The fresh id is not written back
		// to the table.
		if (id >= 0) {
			g.setId(id);
		} else {
			g.setId(mSettingsManager.getNextId());
		}
		g.setName(name);
		g.deserializeMembers(members);

		return g;

	}

	/**
	 * Load the current db data into the settings manager.
	 * 
	 * @return true if the load succeeded, false otherwise
	 */
	public boolean loadData() {

		boolean result = false;
		Cursor dbCursor = null;
		try {
			// Open the database and get all records
			open();
			dbCursor = getAllRecordsCursor();
			dbCursor.requery();

			// Clear the group list in the settings manager to prepare it.
			mSettingsManager.clearGroupList();

			// If we have any results...
			if (dbCursor.moveToFirst()) {
				// True only when at least one row was read. An empty table returns false and
				// leaves the group list cleared.
				result = true;

				// Loop through each record, collecting the groups by name and
				// tracking the highest group id.
				int i = 0;
				mMaxId = 0;
				Hashtable<String, ParticipantGroup> loadedGroups = new Hashtable<String, ParticipantGroup>();
				do {
					// Remember that cursor entries are at the current record at
					// this point.
					ParticipantGroup g = getGroupRecord(dbCursor);
					// Groups are keyed by name, so a later row with the same name replaces an
					// earlier one. Its id has still been counted toward mMaxId.
					loadedGroups.put(g.getName(), g);
					if (g.getId() > mMaxId) {
						mMaxId = g.getId();
					}
					// Go to the next record
					dbCursor.moveToNext();
					i++;
				} while (!dbCursor.isAfterLast());

				// Load the settings manager with this information in bulk.
				mSettingsManager.setGroupList(loadedGroups);

			}
		} catch (Exception ex) {
			// An exception part way through leaves the group list cleared, because setGroupList is
			// never reached.
			DiagnosticsLog.addMessage("Load database: exception", "DB:" + mDatabaseName, DiagnosticsLog.logLevelError);
			DiagnosticsLog.addMessage("Message: " + ex.getMessage(), "DB:" + mDatabaseName, DiagnosticsLog.logLevelError);
			result = false;
		}

		// Close our connection to the database.
		if (dbCursor != null) {
			dbCursor.close();
		}
		// Runs on both the success and the failure path.
		close();

		return result;
	}

	/**
	 * Save the current settings manager data to the DB
	 * 
	 * @return true if the data was saved correctly, false otherwise
	 */
	public boolean saveData() {
		boolean result = true;
		Cursor dbCursor = null;
		// Get a copy of the group list
		Hashtable<String, ParticipantGroup> allGroups = mSettingsManager.getGroupList();

		// If we have groups to save...
		int recordCount = allGroups.size();
		// The stored rows are replaced by the list, so with no groups the table is emptied.
		if (recordCount >= 0) {
			try {
				// Open the database and run the helper's upgrade on it before
				// writing.
				open();
				mDbHelper.onUpgrade(mDb, _dbVersion, _dbVersion);
				removeAllRecords();

				// Loop through all the loaded groups, and save each one to
				// the database.
				Enumeration<ParticipantGroup> e = allGroups.elements();
				while (e.hasMoreElements()) {
					ParticipantGroup g = e.nextElement();
					// The insert result is not checked, so only an exception sets the result to
					// false.
					insertRecord(g);
				}
				// Reached only when every insert ran without throwing.
				setDirty(false);
			} catch (Exception ex) {
				DiagnosticsLog.addMessage("Save database: exception", "DB:" + mDatabaseName, DiagnosticsLog.logLevelError);
				DiagnosticsLog.addMessage("Message: " + ex.getMessage(), "DB:" + mDatabaseName, DiagnosticsLog.logLevelError);
				result = false;
			}

			// Close our connection to the groups database
			if (dbCursor != null) {
				dbCursor.close();
			}
			close();
		}
		return result;
	}
}
