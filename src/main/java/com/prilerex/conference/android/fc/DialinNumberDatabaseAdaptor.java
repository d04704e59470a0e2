/*
 * Copies the conference dial-in numbers held by a SettingsManager into a SQLite table and reads
 * them back. The table lives in a separate database for each server and account. saveData deletes
 * every row and writes the manager's current list. loadData empties the manager, turns each row
 * into a DialinNumber through getAllRecordsCursor and getDialinRecord, hands the list back and
 * records the largest dial-in id. Both wrap their work in open and close, while the single-row
 * methods work on the base class's mDb as it stands. onDbUpgrade adds columns that older schema
 * versions lack.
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

public class DialinNumberDatabaseAdaptor extends BaseDatabaseAdaptor {

	/**
	 * Column names, used alike by the create statement, the ContentValues in insertRecord and
	 * updateRecord, and both queries, so a rename must match in all of them.
	 */
	public static final String KEY_D_ID = "dialin_id";

	public static final String KEY_D_PHONE = "phone";

	public static final String KEY_D_PIN = "pin";

	public static final String KEY_D_CODE = "code";

	public static final String KEY_D_ORG = "org";

	public static final String KEY_D_ORGESC = "orgesc";
	
	public static final String KEY_D_PARTESC = "partesc";
	
	public static final String KEY_D_ORGESC_NOMAP = "orgescnomap";
		
	public static final String KEY_D_PARTESC_NOMAP = "partescnomap";

	public static final String KEY_D_QUICK = "quick";

	public static final String KEY_D_EXTRA = "extra";

	public static final String KEY_D_TYPE = "type";

	public static final String KEY_D_VISIBLE = "visible";

	public static final String KEY_D_FCODE = "Fcode";

	public static final String KEY_D_FORG = "forg";

	/** Database prefix for brand. **/
	private static final String _dbPrefix = "GCP_";

	/** Database table name. **/
	private static final String _dbTable = "DialinNumbers";

	/** Database version. **/
	private static final int _dbVersion = 7;

	/**
	 * Source of the list that saveData writes and target of the list that loadData reads back.
	 */
	private SettingsManager mSettingsManager;

	/**
	 * Largest dialin_id seen by the last loadData that found at least one row. An empty table
	 * leaves the previous value, which starts at 0.
	 */
	private int mMaxId;
	
	/**
	 * The database name is "GCP_" followed by the server, so each server gets its own database
	 * file name.
	 */
	public DialinNumberDatabaseAdaptor(Context ctx, String server, String account, SettingsManager settingsManager) {
		super(ctx, _dbPrefix + server, account, _dbTable, _dbVersion);
		mSettingsManager = settingsManager;
	}

	public int getMaxId() {
		return mMaxId;
	}
	
	@Override
	public String createDatabaseStatement() {
		// "if not exists" makes a repeated run harmless. _key is the row identity used by
		// removeRecord, updateRecord and setCursorToRecord; dialin_id has no unique constraint, so
		// duplicates can be stored.
		return "create table if not exists " + mDatabaseTable + " (_key integer primary key autoincrement, "
				+ "dialin_id integer not null, " + "phone text not null, " + "pin text not null, "
				+ "code text not null, " + "org text not null, " 
				+ "extra text not null, " + "type integer not null, "
				+ "visible boolean not null, " + "Fcode text not null, " + "forg text not null, "
				+ "orgesc text not null, " + "partesc text not null, "						
				+ "quick integer not null, " 
				+ "orgescnomap text not null, " + "partescnomap text not null "
				+ ");";
	}

	/**
	 * The steps add up: a version 4 database runs both blocks, a version 5 database only the
	 * second, and a version 6 database nothing. The DEFAULT values fill rows that already exist,
	 * so the NOT NULL rules hold for them.
	 */
	public static void onDbUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion,
			DbOpenHelper _openHelper) {

		if (_oldVersion < 5) {
			String commandString = "ALTER TABLE " + _dbTable + " ADD partesc TEXT NOT NULL DEFAULT ''";
			_db.execSQL(commandString);
			commandString = "ALTER TABLE " + _dbTable + " ADD quick INT NOT NULL DEFAULT 1";
			_db.execSQL(commandString);			
		}
		
		if (_oldVersion < 6) {
			String commandString = "ALTER TABLE " + _dbTable + " ADD partescnomap TEXT NOT NULL DEFAULT ''";
			_db.execSQL(commandString);
			commandString = "ALTER TABLE " + _dbTable + " ADD orgescnomap TEXT NOT NULL DEFAULT ''";
			_db.execSQL(commandString);			
		}
	}

	/**
	 * Optional fields that are null become "" because every column is NOT NULL. Phone, code, org
	 * and orgesc are stored as given, so a null in one of them makes the insert fail and return
	 * -1.
	 */
	public long insertRecord(DialinNumber d) {
		ContentValues newValues = new ContentValues();

		newValues.put(KEY_D_ID, d.getId());
		newValues.put(KEY_D_PHONE, d.getPhoneNumber());

		String itemString = d.getPinNumber();
		if (itemString == null)
			itemString = "";
		newValues.put(KEY_D_PIN, itemString);

		newValues.put(KEY_D_CODE, d.getAccessCode());
		newValues.put(KEY_D_ORG, d.getOrgCode());
		newValues.put(KEY_D_ORGESC, d.getOrgEscapeSequence());
		itemString = d.getPartEscapeSequence();
		if (itemString == null)
			itemString = "";
		newValues.put(KEY_D_PARTESC, itemString);
		
		String orgEscNoMap = d.getOrgEscapeSequenceNoMapping();
		if (orgEscNoMap == null) {
			orgEscNoMap = "";
		}

		String partEscNoMap = d.getPartEscapeSequenceNoMapping();
		if (partEscNoMap == null) {
			partEscNoMap = "";
		}

		newValues.put(KEY_D_ORGESC_NOMAP, orgEscNoMap);
		newValues.put(KEY_D_PARTESC_NOMAP, partEscNoMap);

		newValues.put(KEY_D_QUICK, d.getQuickDial());
		
		itemString = d.getExtraInfo();
		if (itemString == null)
			itemString = "";
		newValues.put(KEY_D_EXTRA, itemString);

		newValues.put(KEY_D_TYPE, d.getType());
		// The boolean goes in through ContentValues, which SQLite keeps as 1 or 0; that is one of
		// the two forms getDialinRecord accepts.
		newValues.put(KEY_D_VISIBLE, d.getVisible());

		itemString = d.getFormattedAccessCode();
		if (itemString == null)
			itemString = "";
		newValues.put(KEY_D_FCODE, itemString);

		itemString = d.getFormattedOrgCode();
		if (itemString == null)
			itemString = "";
		newValues.put(KEY_D_FORG, itemString);

		return mDb.insert(mDatabaseTable, null, newValues);
	}

	/**
	 * Returns true only when a row with this _key existed and was deleted.
	 */
	public boolean removeRecord(long index) {
		return mDb.delete(mDatabaseTable, "_key = " + index, null) > 0;
	}

	/**
	 * Writes the same fields as insertRecord over the row with this _key and returns false when no
	 * row matched.
	 */
	public boolean updateRecord(long index, DialinNumber d) {

		ContentValues newValues = new ContentValues();

		newValues.put(KEY_D_ID, d.getId());
		newValues.put(KEY_D_PHONE, d.getPhoneNumber());
		
		String itemString = d.getPinNumber();
		if (itemString == null)
			itemString = "";
		newValues.put(KEY_D_PIN, itemString);
		
		newValues.put(KEY_D_CODE, d.getAccessCode());
		newValues.put(KEY_D_ORG, d.getOrgCode());
		newValues.put(KEY_D_ORGESC, d.getOrgEscapeSequence());
		itemString = d.getPartEscapeSequence();
		if (itemString == null)
			itemString = "";
		newValues.put(KEY_D_PARTESC, itemString);
		newValues.put(KEY_D_QUICK, d.getQuickDial());
		
		itemString = d.getOrgEscapeSequenceNoMapping();
		if (itemString == null)
			itemString = "";
		newValues.put(KEY_D_ORGESC_NOMAP, itemString);
		itemString = d.getPartEscapeSequenceNoMapping();
		if (itemString == null)
			itemString = "";
		newValues.put(KEY_D_PARTESC_NOMAP, itemString);
		
		itemString = d.getExtraInfo();
		if (itemString == null)
			itemString = "";
		newValues.put(KEY_D_EXTRA, itemString);

		newValues.put(KEY_D_TYPE, d.getType());
		// Unlike insertRecord, visible is written here as the text "true" or "false";
		// getDialinRecord reads both forms.
		newValues.put(KEY_D_VISIBLE, new Boolean(d.getVisible()).toString());

		itemString = d.getFormattedAccessCode();
		if (itemString == null)
			itemString = "";
		newValues.put(KEY_D_FCODE, itemString);

		itemString = d.getFormattedOrgCode();
		if (itemString == null)
			itemString = "";
		newValues.put(KEY_D_FORG, itemString);

		return mDb.update(mDatabaseTable, newValues, "_key = " + index, null) > 0;

	}

	/**
	 * No filter and no ordering, so rows come back in whatever order SQLite returns them.
	 */
	public Cursor getAllRecordsCursor() {
		return mDb.query(mDatabaseTable, new String[] { "_key", KEY_D_ID, KEY_D_PHONE, KEY_D_PIN, KEY_D_CODE,
				KEY_D_ORG, KEY_D_EXTRA, KEY_D_TYPE, KEY_D_VISIBLE, KEY_D_FCODE, KEY_D_FORG, KEY_D_ORGESC, KEY_D_PARTESC, KEY_D_QUICK, KEY_D_PARTESC_NOMAP, KEY_D_ORGESC_NOMAP },
				null, null, null, null, null);
	}

	/**
	 * On success the cursor is already on its row and the caller must close it. On no match the
	 * cursor is closed here before the exception is thrown.
	 */
	public Cursor setCursorToRecord(long index) throws SQLException {

		Cursor cursor = mDb.query(true, mDatabaseTable, new String[] { "_key", KEY_D_ID, KEY_D_PHONE, KEY_D_PIN,
				KEY_D_CODE, KEY_D_ORG, KEY_D_EXTRA, KEY_D_TYPE, KEY_D_VISIBLE, KEY_D_FCODE, KEY_D_FORG, KEY_D_ORGESC, KEY_D_PARTESC, KEY_D_QUICK, KEY_D_PARTESC_NOMAP, KEY_D_ORGESC_NOMAP }, "_key = " + index, null,
				null, null, null, null);

		if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
			cursor.close();
			throw new SQLException("No record found for row: " + index);
		}

		return cursor;
	}

	/**
	 * An exception from setCursorToRecord passes on to the caller; no cursor is left open in that
	 * case.
	 */
	public DialinNumber getDialinRecord(long index) throws SQLException {
		Cursor cursor = setCursorToRecord(index);
		DialinNumber rslt = getDialinRecord(cursor);
		cursor.close();
		return rslt;
	}

	/**
	 * Columns are looked up by name, so a cursor from either query works. Only the current row is
	 * read and the cursor is not moved.
	 */
	public DialinNumber getDialinRecord(Cursor cursor) throws SQLException {

		int columnIndex;
		columnIndex = cursor.getColumnIndex(KEY_D_ID);
		int id = cursor.getInt(columnIndex);

		columnIndex = cursor.getColumnIndex(KEY_D_PHONE);
		String phone = cursor.getString(columnIndex);

		columnIndex = cursor.getColumnIndex(KEY_D_PIN);
		String pin = cursor.getString(columnIndex);

		columnIndex = cursor.getColumnIndex(KEY_D_CODE);
		String code = cursor.getString(columnIndex);

		columnIndex = cursor.getColumnIndex(KEY_D_ORG);
		String org = cursor.getString(columnIndex);
		
		columnIndex = cursor.getColumnIndex(KEY_D_ORGESC);
		String orgesc = cursor.getString(columnIndex);
				
		columnIndex = cursor.getColumnIndex(KEY_D_PARTESC);
		String partesc = cursor.getString(columnIndex);
		
		columnIndex = cursor.getColumnIndex(KEY_D_ORGESC_NOMAP);
		String orgescnomap = cursor.getString(columnIndex);
				
		columnIndex = cursor.getColumnIndex(KEY_D_PARTESC_NOMAP);
		String partescnomap = cursor.getString(columnIndex);
		
		columnIndex = cursor.getColumnIndex(KEY_D_QUICK);
		int quick = cursor.getInt(columnIndex);
		
		columnIndex = cursor.getColumnIndex(KEY_D_EXTRA);
		String extra = cursor.getString(columnIndex);

		columnIndex = cursor.getColumnIndex(KEY_D_TYPE);
		int type = cursor.getInt(columnIndex);

		boolean visible = false;

		// Stored either as a boolean string or as 1/0
		columnIndex = cursor.getColumnIndex(KEY_D_VISIBLE);
		String value = cursor.getString(columnIndex);
		// For example, "TRUE" and "1" give true, while "false" and "0" leave it false.
		if ((value.compareToIgnoreCase("true") == 0) || (value.compareTo("1") == 0))
			visible = true;

		columnIndex = cursor.getColumnIndex(KEY_D_FCODE);
		String Fcode = cursor.getString(columnIndex);

		columnIndex = cursor.getColumnIndex(KEY_D_FORG);
		String Forg = cursor.getString(columnIndex);

		// The table's _key is not copied into the result, so the caller needs the cursor's _key to
		// update or remove this row later.
		DialinNumber d = new DialinNumber();
		d.setId(id);
		d.setPhoneNumber(phone);
		d.setPinNumber(pin);
		d.setAccessCode(code);
		d.setOrgCode(org);
		d.setExtraInfo(extra);
		d.setType(type);
		d.setVisible(visible);
		d.setFormattedAccessCode(Fcode);
		d.setFormattedOrgCode(Forg);
		d.setOrgEscapeSequence(orgesc);
		d.setPartEscapeSequence(partesc);
		d.setOrgEscapeSequenceNoMapping(orgescnomap);
		d.setPartEscapeSequenceNoMapping(partescnomap);
		d.setQuickDial(quick);
		return d;
	}
	
	/**
	 * The manager is cleared before any row is read, so an empty table leaves it empty and returns
	 * false. After an exception it may also stay empty, mMaxId may hold a partial maximum, and the
	 * result is false. The cursor and the database are closed on every path.
	 */
	public boolean loadData() {
		Cursor dbCursor = null;
		boolean rslt = false;
		try {
			this.open();
			dbCursor = getAllRecordsCursor();
			dbCursor.requery();

			ArrayList<DialinNumber> loadedDialinList;
			
			//Clear any existing dialin numbers from settings manager before loading from database
			mSettingsManager.clearDialinNumbers();
			
			// moveToFirst is false for an empty table, so the list is never handed to the manager
			// and mMaxId is not reset.
			if (dbCursor.moveToFirst()) {
				loadedDialinList = new ArrayList<DialinNumber>();
				int recordCount = 0;
				mMaxId = 0;
				do {
					DialinNumber d = getDialinRecord(dbCursor);
					loadedDialinList.add(d);
					if (d.getId() > mMaxId) {
						mMaxId = d.getId();
					}
					dbCursor.moveToNext();
					recordCount++;
				} while (!dbCursor.isAfterLast());
				rslt = true; // Load was successful if you get here (with at least one record)
				mSettingsManager.setDialinNumbers(loadedDialinList);
			}
		} catch (Exception ex) {
			DiagnosticsLog.addMessage("Load database: exception", "DB:" + mDatabaseName, DiagnosticsLog.logLevelError);
			DiagnosticsLog.addMessage("Message: " + ex.getMessage(), "DB:" + mDatabaseName, DiagnosticsLog.logLevelError);
			rslt = false;
		}

		if (dbCursor != null)
			dbCursor.close();
		this.close();

		return rslt;
	}

	/**
	 * The old rows are deleted before the new ones are written, with no transaction around them.
	 * An exception midway can therefore leave the table partly written.
	 */
	public boolean saveData() {
		boolean rslt;
		try {
			open();
			// Delete old records
			removeAllRecords();
			// Create new records
			ArrayList<DialinNumber> dialinList = mSettingsManager.getAllDialinNumbers(true);
			// An empty list gives true here, so the table stays empty and the dirty flag is
			// cleared.
			rslt = saveData(dialinList);
			close();
			// Cleared only when every record was written, so a failed save stays due.
			if (rslt)
				setDirty(false);
		} catch (Exception ex) {
			DiagnosticsLog.addMessage("Save database: exception", "DB:" + mDatabaseName, DiagnosticsLog.logLevelError);
			DiagnosticsLog.addMessage("Message: " + ex.getMessage(), "DB:" + mDatabaseName, DiagnosticsLog.logLevelError);
			close();
			rslt = false;
		}
		return rslt;
	}

	/**
	 * An empty list returns true without touching the database.
	 */
	private boolean saveData(ArrayList<DialinNumber> dialinList) {
		boolean rslt = true;
		int numDialins = dialinList.size();
		if ((numDialins >= 1)) {
			// Stops at the first record that throws; one that fails to insert makes the result false
			try {
				for (int index = 0; index < numDialins; index++) {
					DialinNumber d = dialinList.get(index);
					// A failed insert does not stop the loop. With three records where the second
					// returns -1, the first and third are still written and the result is false.
					if (insertRecord(d) == -1)
						rslt = false;
				}
			} catch (Exception ex) {
				DiagnosticsLog.addMessage("Save database: exception", "DB:" + mDatabaseName, DiagnosticsLog.logLevelError);
				DiagnosticsLog.addMessage("Message: " + ex.getMessage(), "DB:" + mDatabaseName, DiagnosticsLog.logLevelError);
				rslt = false;
			}
		}
		return rslt;
	}
}
