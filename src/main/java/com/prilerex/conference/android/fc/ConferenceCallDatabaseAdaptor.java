/*
 * Stores conference calls in a SQLite table and moves them to and from the SettingsManager lists.
 * loadData opens the database, rebuilds each ConferenceCall through getConferenceCallRecord,
 * splits the calls into scheduled and previous by end time and records the highest call id.
 * saveData empties the table and then writes the scheduled list followed by the previous list
 * through insertRecord. Rows are addressed by the autoincrement _key column, while call_id holds
 * the call's own id. The table layout is defined by createDatabaseStatement and onDbUpgrade, which
 * must stay in step with _dbVersion.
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
import java.util.Date;

public class ConferenceCallDatabaseAdaptor extends BaseDatabaseAdaptor {
	
	public static final String KEY_C_ID           = "call_id";
	public static final String KEY_C_DIALIN_ID    = "dialin";
	public static final String KEY_C_START        = "start";
	public static final String KEY_C_DURATION     = "duration";
    public static final String KEY_C_TOPIC	      = "topic";
    public static final String KEY_C_INVITE	      = "invite";
    public static final String KEY_C_PARTICIPANTS = "participants";
    public static final String KEY_C_GROUPS       = "groups";
    public static final String KEY_C_INVITATIONS  = "invitations";
    public static final String KEY_C_CALENDAR     = "calendar";
    public static final String KEY_C_ALERT        = "alert";
    public static final String KEY_C_RECORDING    = "recording";
	
    /**
     * Passed to the base class as the schema version; a column added in createDatabaseStatement
     * also needs an onDbUpgrade step guarded by the old version, as the existing "< 7" step is.
     */
    private static final int    _dbVersion = 7;     // Current version of our database.  See android sqlite database doc.
    private static final String _dbTable   = "ConferenceCalls";
    private static final String _dbPrefix  = "GCP_";

    private SettingsManager     mSettingsManager;
    /**
     * Highest call_id found by the last loadData that read at least one row; it starts at 0 and
     * keeps its old value when the table is empty.
     */
    private int                 mMaxId;


    public ConferenceCallDatabaseAdaptor(Context context, String brandName, String loginName, SettingsManager st) {
		// The database name joins the prefix and the brand, so brand "demo" gives "GCP_demo"; the
		// table name and schema version go to the base class unchanged.
		super(context, _dbPrefix + brandName, loginName, _dbTable, _dbVersion);
		mSettingsManager = st;
	}
    
    
    public int getMaxId() {
    	return mMaxId;
    }
    

    @Override public String createDatabaseStatement()
	   {
	   	String dbCreate;
		// _key is the row index that removeRecord, updateRecord and setCursorToRecord match on.
		// SQLite accepts the type names long, alert and boolean and gives those columns numeric
		// affinity. calendar is the only column allowed to hold null.
		dbCreate = "create table if not exists " + mDatabaseTable + " (_key integer primary key autoincrement, "
		          + KEY_C_ID + " integer not null, "
		          + KEY_C_DIALIN_ID + " integer not null, "
		          + KEY_C_START + " long not null, "
		          + KEY_C_DURATION + " long not null, "
		          + KEY_C_TOPIC + " text not null, "
		          + KEY_C_INVITE + " integer not null, "
		          + KEY_C_PARTICIPANTS + " text not null, "
		          + KEY_C_GROUPS + " text not null, "
		          + KEY_C_INVITATIONS + " text not null, "
		          + KEY_C_CALENDAR + " text, "
		          + KEY_C_ALERT + " alert not null, "
			      + KEY_C_RECORDING + " boolean not null "
			      + ");";
			
			return dbCreate;
	   }

	   
	   
	   /**
	    * The steps add up rather than exclude each other: a database at version 2 runs both the "<
	    * 3" and the "< 7" step, and one at version 1 runs all three.
	    */
	   public static void onDbUpgrade( SQLiteDatabase _db, int _oldVersion, int _newVersion, DbOpenHelper _openHelper )
	   {
		   if ( _oldVersion < 2 )
		   {
			   // Existing rows get alert 1, which getConferenceCallRecord reads as true, the same
			   // default it uses when the column is absent.
			   _db.execSQL("ALTER TABLE ConferenceCalls ADD alert INT NOT NULL DEFAULT 1");
		   }
		   if ( _oldVersion < 3)
		   {
			   _db.execSQL("ALTER TABLE ConferenceCalls ADD qqq INT NOT NULL DEFAULT 0");
		   }
		   if ( _oldVersion < 7)
		   {
			   _db.execSQL("ALTER TABLE ConferenceCalls ADD recording BOOLEAN NOT NULL DEFAULT FALSE");
		   }
	   }
	   
	   
	   //insert a conference call into the database
	   public long insertRecord( ConferenceCall c )
	   {
	       // Returns the new _key from SQLiteDatabase.insert, or -1 when the insert fails; the
	       // start time is stored as epoch milliseconds taken from the Date.
	       ContentValues newValues = new ContentValues();
	       newValues.put( KEY_C_ID, c.getId());
	       newValues.put( KEY_C_DIALIN_ID, c.getPhoneNumberId());
	       newValues.put( KEY_C_START, c.getStartTime().getTime());
	       newValues.put( KEY_C_DURATION, c.getDuration());
	       // A null topic or calendar becomes an empty string; the topic column is declared not
	       // null, so a null topic would make the insert fail.
	       String topic = c.getTopic() ;
	       if ( topic == null )
	    	   topic = "";
	       newValues.put( KEY_C_TOPIC, topic);
	       // invite is always written as 0, and getConferenceCallRecord reads it and discards the
	       // value.
	       newValues.put( KEY_C_INVITE, 0 );
	       newValues.put( KEY_C_PARTICIPANTS, c.serializeParticipants());
	       newValues.put( KEY_C_GROUPS, c.serializeGroups());
	       newValues.put( KEY_C_INVITATIONS, c.serializeInvitations());
	       String calendar = c.getCalendarId() ;
	       if ( calendar == null )
	    	   calendar = "";
	       newValues.put( KEY_C_CALENDAR, calendar );
	       newValues.put( KEY_C_ALERT, c.wantAlert()?1:0);
	       // Stored as a Boolean, which Android binds as integer 1 or 0, so the row reads back as
	       // "1" or "0"; updateRecord writes text instead.
	       newValues.put( KEY_C_RECORDING, c.getWantsRecording());
	       return mDb.insert( mDatabaseTable, null, newValues );
	   }
	   
	   
	            
	   //remove a conference call record
	   public boolean removeRecord( long rowIndex )
	   {
	       // rowIndex is the _key value, not the call id; returns true when at least one row was
	       // deleted and false when none matched.
	       return mDb.delete( mDatabaseTable, "_key = " + rowIndex, null ) > 0;
	   }


	// change an existing conference call in the database
	   public boolean updateRecord( long rowIndex, ConferenceCall c)
	   {
	       // Same columns as insertRecord, but topic and calendar are written as given, without
	       // the empty-string substitution.
	       ContentValues newValues = new ContentValues();
	       newValues.put( KEY_C_ID, c.getId());
	       newValues.put( KEY_C_DIALIN_ID, c.getPhoneNumberId());
	       newValues.put( KEY_C_START, c.getStartTime().getTime());
	       newValues.put( KEY_C_DURATION, c.getDuration());
	       newValues.put( KEY_C_TOPIC, c.getTopic());
	       newValues.put( KEY_C_INVITE, 0 );
	       newValues.put( KEY_C_PARTICIPANTS, c.serializeParticipants());
	       newValues.put( KEY_C_GROUPS, c.serializeGroups());
	       newValues.put( KEY_C_INVITATIONS, c.serializeInvitations());
	       newValues.put( KEY_C_CALENDAR, c.getCalendarId());
	       newValues.put( KEY_C_ALERT, c.wantAlert()?1:0);
	       // Recording is written as the text "true" or "false", the other form that
	       // getConferenceCallRecord accepts.
	       newValues.put( KEY_C_RECORDING, new Boolean(c.getWantsRecording()).toString());
	       
	       // True when a row with this _key was changed; an unknown rowIndex gives false and
	       // inserts nothing.
	       int count =  mDb.update( mDatabaseTable, newValues, "_key = " + rowIndex, null );
	       return  count > 0;
	   }
	                 
	                 
	   /**
	    * Returns a cursor over every row with all columns, not yet moved to a row; the caller must
	    * move it and close it.
	    */
	   public Cursor getAllRecordsCursor()
	   {
	       return mDb.query( mDatabaseTable, new String[] { "_key", KEY_C_ID, KEY_C_DIALIN_ID, KEY_C_START, KEY_C_DURATION, KEY_C_TOPIC, KEY_C_INVITE, KEY_C_PARTICIPANTS, KEY_C_GROUPS, KEY_C_INVITATIONS, KEY_C_CALENDAR, KEY_C_ALERT, KEY_C_RECORDING }, null, null, null, null, null );
	   }
	   
	   
	   
	   public Cursor setCursorToRecord( long rowIndex ) throws SQLException
	   {
	       Cursor cursor =  mDb.query( true, mDatabaseTable, new String[] { "_key", KEY_C_ID, KEY_C_DIALIN_ID, KEY_C_START, KEY_C_DURATION, KEY_C_TOPIC, KEY_C_INVITE, KEY_C_PARTICIPANTS, KEY_C_GROUPS, KEY_C_INVITATIONS, KEY_C_CALENDAR, KEY_C_ALERT, KEY_C_RECORDING }, "_key = " + rowIndex, null,null, null, null, null );
	        // When no row matches, the cursor is closed before throwing, so callers never receive
	        // an empty cursor; on success it is already on the row and the caller must close it.
	        if ( (cursor.getCount() == 0 ) || !cursor.moveToFirst() )
	        {
	        	cursor.close();
	        	throw new SQLException( "No record found for row: " + rowIndex );
	        }
	        return cursor;
	   }
	
	   
	   // get the stored record from the database into the class
	   public ConferenceCall getConferenceCallRecord( long rowIndex ) throws SQLException
	   {
		   // For an unknown rowIndex, setCursorToRecord throws SQLException, which passes straight
		   // to the caller.
		   Cursor cursor = setCursorToRecord(rowIndex);
	       ConferenceCall c = getConferenceCallRecord(cursor);
	       cursor.close();
	       return c;
	   }
	   
	   
	   // get the call from the current cursor location
	   public ConferenceCall getConferenceCallRecord( Cursor cursor ) throws SQLException
	   {
		   // Reads the row the cursor is on without moving it, so loadData advances the cursor
		   // itself; columns are found by name, so any projection holding these columns works.
		   int column = cursor.getColumnIndex( KEY_C_ID );
		   int id = cursor.getInt( column );
		   column = cursor.getColumnIndex( KEY_C_DIALIN_ID );
		   int dialin = cursor.getInt( column );
		   column = cursor.getColumnIndex( KEY_C_START );
		   long start = cursor.getLong( column );
		   column = cursor.getColumnIndex( KEY_C_DURATION );
		   long duration = cursor.getLong( column );
		   column = cursor.getColumnIndex( KEY_C_TOPIC );
		   String topic = cursor.getString( column );
		   column = cursor.getColumnIndex( KEY_C_INVITE );
		   cursor.getInt( column );
		   column = cursor.getColumnIndex( KEY_C_PARTICIPANTS );
		   String participants = cursor.getString( column );
		   column = cursor.getColumnIndex( KEY_C_GROUPS );
		   String groups = cursor.getString( column );
		   column = cursor.getColumnIndex( KEY_C_INVITATIONS );
		   String invitations = cursor.getString( column );
		   column = cursor.getColumnIndex( KEY_C_CALENDAR );
		   String calendar = cursor.getString( column );
		   // A missing alert column gives index -1, and the call then defaults to alert on.
		   Boolean wantAlert = true;
		   column = cursor.getColumnIndex( KEY_C_ALERT );
		   if ( column >= 0 )
		   {
			   wantAlert = cursor.getInt( column ) != 0 ;
		   }
		   // stored either as "true"/"false" or as 1/0
		   column = cursor.getColumnIndex( KEY_C_RECORDING );
		   String bWantsRecording = cursor.getString(column);
		   boolean wantsRecording = false;
		   // Any other text, such as "0" or "false", leaves recording off.
		   if ( (bWantsRecording.compareToIgnoreCase("true") == 0) || (bWantsRecording.compareTo("1") == 0 ) )
			   wantsRecording = true;
		   
	       ConferenceCall c = new ConferenceCall();
	       c.setId(id);
	       c.setPhoneNumber(dialin);
	       c.setStartTime(new Date(start));
	       c.setDuration(duration);
	       c.setTopic(topic);
	       c.deserializeParticipants(participants);
	       c.deserializeGroups(groups);
	       c.deserializeInvitations(invitations);
	       c.setCalendarId(calendar);
	       c.setAlert(wantAlert.booleanValue());
	       c.setWantsRecording(wantsRecording);
	       return c ;
	   }
	   
	   // load data from the database into the classes
	   public boolean loadData()
	   {
	       // Opens the database itself and closes it before returning, whether or not an exception
	       // occurred.
	       Cursor dbCursor = null;
	       boolean result;
	       try
	       {
	    	   result = false;
	    	   this.open();
	           dbCursor = getAllRecordsCursor();
	           dbCursor.requery();
	           
	           // Both lists are emptied before reading, so they stay empty for an empty table; in
	           // that case the method returns false.
	           mSettingsManager.clearScheduledConferenceCalls();
	           mSettingsManager.clearPreviousConferenceCalls();

	           if ( dbCursor.moveToFirst() )
	           {
	        	   ArrayList<ConferenceCall> clCurrent = new ArrayList<ConferenceCall>();
	        	   ArrayList<ConferenceCall> clExpired = new ArrayList<ConferenceCall>();
	        	   mMaxId = 0;
	        	   
	    		   try
	    		   {
	    			  
               	       int iRecords = 0;
	    			   long now = System.currentTimeMillis();

	    			   do
	    			   {
	                       ConferenceCall c = getConferenceCallRecord(dbCursor);
	                       // A call stays current until its end has passed: start 1000 ms with
	                       // duration 500 ends at 1500, so it is current at now 1400 and previous
	                       // at now 1600. Duration is therefore in milliseconds.
	                       long endTime = c.getStartTime().getTime() + c.getDuration();
	                       if ( endTime >= now )
	                    	   clCurrent.add(c);
	                       else
	                    	   clExpired.add(c);
	                       
	                       if ( c.getId() > mMaxId )
	                    	   mMaxId = c.getId() ;

	                       // Checking isAfterLast after moveToNext ends the loop once the last row
	                       // has been read.
	                       dbCursor.moveToNext();
	                       iRecords += 1;
                       } while ( ! dbCursor.isAfterLast() ) ;
	    			   
	    			   result = true;
	    			   
	    			   // The lists are handed over only after every row has been read, so a
	    			   // failure partway through leaves them empty.
	    			   mSettingsManager.setScheduledConferenceCalls(clCurrent);
	    			   mSettingsManager.setPreviousConferenceCalls(clExpired);
	               }
	               catch ( Exception ex )
	               {
	            	   result = false;
	                   DiagnosticsLog.addMessage( "Load database: exception", "DB:" + mDatabaseName, DiagnosticsLog.logLevelError );
	                   DiagnosticsLog.addMessage( "Message: " + ex.getMessage(), "DB:" + mDatabaseName, DiagnosticsLog.logLevelError );
	               }
	           }
	       }
	       catch ( Exception ex )
	       {
	    	   result = false;
	           DiagnosticsLog.addMessage( "Load database: exception", "DB:" + mDatabaseName, DiagnosticsLog.logLevelError );
	           DiagnosticsLog.addMessage( "Message: " + ex.getMessage(), "DB:" + mDatabaseName, DiagnosticsLog.logLevelError );
	       }
	       
	       if ( dbCursor != null )
	    	   dbCursor.close();
	       
	       this.close();

	       return result ;

	   }

		// load the database from our current data set
		public boolean saveData()
		{
	  	   // If the scheduled list fails, the previous list is not written and false is returned.
	  	   // Otherwise the result for the previous list is returned, and the dirty flag is cleared
	  	   // in either case.
	  	   ArrayList<ConferenceCall> callList;
		   
		   DiagnosticsLog.addMessage("Save database:", "DB:" + mDatabaseName, DiagnosticsLog.logLevelDebug);
			
		   //First, delete any prior records
		   try
		   {
			   this.open();

		     // Because the rows are deleted first, a later failure leaves the table holding only
		     // the calls inserted before it.
		     removeAllRecords();
 			   mDbHelper.onUpgrade(mDb, _dbVersion, _dbVersion);
		     callList = mSettingsManager.copyScheduledConferenceCalls();
		     if ( saveData( callList ) )
		     {
		    	 callList = mSettingsManager.copyPreviousConferenceCalls();
		    	 boolean b = saveData( callList );
		    	 close();
		    	 setDirty(false);
		    	 return b;
		     }
		     else
		    	this.close();
		    	
		 
		   }
		   catch ( Exception ex )
		   {
		     DiagnosticsLog.addMessage( "Save database: exception", "DB:" + mDatabaseName, DiagnosticsLog.logLevelError );
		     DiagnosticsLog.addMessage( "Message: " + ex.getMessage(), "DB:" +mDatabaseName, DiagnosticsLog.logLevelError );
		     this.close();
		   }
		   
		   return false;
		}
		
		private boolean saveData( ArrayList<ConferenceCall> callList )
		{
		   //Now create a record for each call in the list
			boolean result = true;
		   // An empty list writes nothing and returns true; an exception stops the loop, leaves
		   // the earlier calls inserted and returns false.
		   int iMax = callList.size();
		   int r = 0;
		   
		   if ( iMax >= 1 )
		   {
			   
		     try
		     {
		         
               do
               {
            	   ConferenceCall c = callList.get(r);
                   insertRecord( c );
                   r += 1;
               } while ( r < iMax ) ;
		     }
		     catch ( Exception ex )
		     {
		       DiagnosticsLog.addMessage( "Save database: exception", "DB:" + mDatabaseName, DiagnosticsLog.logLevelError );
		       DiagnosticsLog.addMessage( "Message: " + ex.getMessage(), "DB:" +mDatabaseName, DiagnosticsLog.logLevelError );
		       result = false ;
		     }
		   }
		   return result ;

		}
}
