package com.aldanor.common.v10.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Holds one SQLiteOpenHelper for a per-user database file and a single table name. Subclasses
 * supply the creation SQL through createDatabaseStatement.
 */
public class BaseDatabaseAdaptor 
{
	public static final String KEY_ID = "_key";

	protected final Context mContext;

	/// <summary>
	/// Database operation variables
	/// </summary>
	protected SQLiteDatabase mDb;
	protected DbOpenHelper mDbHelper;
	protected String mDatabaseTable;
	protected String mDatabaseName;
	protected int mDatabaseVersion;
	protected boolean dirty; // If this is set, the database is dirty and needs to be synced or cleared

	/**
	 * Database creation sql statement
	 */
	public String createDatabaseStatement()
	{
		// The base constructor calls this before subclass fields are set, so an override should
		// return a constant. The result is what the helper's onCreate runs.
		return null;
	}
	
	private static String dbPath; // the app's database folder, set by the constructor

	private static String escapeSpecial( String input)
	{
		String i;
		String output = new String();
		for (int ii =0; ii < input.length() ; ii++)
		{
			if ( !Character.isLetterOrDigit( input.charAt(ii)))
			{				
				// The whole character code. A name's own digits are marked with "_", which no code
				// holds, so a code cannot read as digits of the name.
				i =  Integer.toString(input.charAt(ii));
				output+=i;
			}
			else if ( Character.isDigit( input.charAt(ii)))
				output+= "_" + input.charAt(ii);
			else
				output+= input.charAt(ii);
		}	
		return output;
	}


	private static String createDatabaseName(String appName, String userName)
	{
		String escapedString = escapeSpecial( userName); 
		// For example, appName "App" with user "a@b" gives "Appa64b.db", user "a64b" gives
		// "Appa_6_4b.db", and an empty user gives "App.db".
		return appName+escapedString+".db";
	}


	private static String exists( String oldDatabaseName)
	{	  
		File oldDatabaseFile = new File( dbPath, oldDatabaseName);		 			 
		// Returns the directory when the file exists, else null.
		return oldDatabaseFile.exists() ? dbPath : null;		
	}


	private static void rename(String oldDatabasePath, String oldDatabaseName, String newDatabaseName)		
	{
		File oldDatabaseFile = new File(oldDatabasePath,oldDatabaseName);
		File newDatabaseFile = new File(oldDatabasePath,newDatabaseName);		 
		oldDatabaseFile.renameTo(newDatabaseFile); 		
	}
	
	private static void remove(String oldDatabasePath, String oldDatabaseName)		
	{
		File oldDatabaseFile = new File(oldDatabasePath,oldDatabaseName);
		oldDatabaseFile.delete();
	}



	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * @param _context the Context within which to work
	 * @param _databaseTable Name of the table that the adaptor interfaces with
	 * @param _databaseVersion Version number for the database
	 */
	public BaseDatabaseAdaptor(Context _context, String appName, String email,
			String _databaseTable, int _databaseVersion)
	{
		mDatabaseName = createDatabaseName(appName, email);
		String oldDatabasename = createDatabaseName(appName, "");
		dbPath = _context.getDatabasePath(oldDatabasename).getParent();
		// A database named without a user (appName + ".db") is renamed to this user's file. The
		// first user to construct an adaptor therefore takes over its data.
		String oldDatabasePath = exists( oldDatabasename );
		
		if (oldDatabasePath != null )
		{
			rename( oldDatabasePath, oldDatabasename, mDatabaseName);		
		}
		
		mContext = _context;
		mDatabaseTable = _databaseTable;
		mDatabaseVersion = _databaseVersion;
		dirty = false;
		
		// Create mDbHelper
		mDbHelper = new DbOpenHelper(mContext, mDatabaseName, null, mDatabaseVersion, this.createDatabaseStatement(), mDatabaseTable);
	}
	
	
	///////////////////////////////////////////////////////
	// dirty
	///////////////////////////////////////////////////////
	public synchronized boolean isDirty()
	{
		return dirty;
	}
	
	
	public synchronized void setDirty(boolean value)
	{
		dirty = value;
	}

	
	///////////////////////////////////////////////////////
	// open
	///////////////////////////////////////////////////////
	public BaseDatabaseAdaptor open() throws SQLException
	{
		mDb = mDbHelper.getWritableDatabase();
		// The creation statement runs on every open, not only for a new file, so it must succeed
		// when the table already exists.
		mDbHelper.onCreate(mDb);
		return this;
	}

	///////////////////////////////////////////////////////
	// close
	///////////////////////////////////////////////////////
	public void close()
	{
		// mDb is still null when no open has succeeded, as after a failed upgrade.
		if (mDb != null)
			mDb.close();
	}

	///////////////////////////////////////////////////////
	// removeEntry - Remove a database entry from index
	///////////////////////////////////////////////////////
	public boolean removeEntry(long _index)
	{
		// True when at least one row had that key.
		return mDb.delete(mDatabaseTable, KEY_ID + "=" + _index, null) > 0;
	}
	
	///////////////////////////////////////////////////////
	// remove all records from table
	///////////////////////////////////////////////////////
	public boolean removeAllRecords()
	{
		try {
			mDb.execSQL("delete from " + mDatabaseTable + ";");
			return true;
		}
		catch (Exception ex)
		{
			DiagnosticsLog.addMessage("Remove all records: exception", "DB:" + mDatabaseName, Log.ERROR);
			DiagnosticsLog.addMessage("Message: " + ex.getMessage(), "DB:" + mDatabaseName, Log.ERROR);
			return false;
		}
	}
	
	

	// Upgrade support:
	//
	// Classes registered with addTableClass get their public static
	// onDbUpgrade(SQLiteDatabase, int, int, DbOpenHelper) method called via reflection
	// when the database is upgraded.
	
	private static ArrayList<Class> m_tableClasses = new ArrayList<Class>();
	
	/**
	 * Utility function to set the class for later reflection access
	 * @param c
	 */
	public static void addTableClass(Class c)
	{
		// Duplicates are ignored, and upgrade hooks run in registration order.
		if (! m_tableClasses.contains( c) )
			m_tableClasses.add(c);
	}
	
	public static void upgradeTableClasses( SQLiteDatabase _db, int _oldVersion, int _newVersion, DbOpenHelper helper)
	{
		for (int i = 0; i < m_tableClasses.size(); i++)
		{
			Class c = m_tableClasses.get(i);
			Method m = null;
			final Class[] ps = {SQLiteDatabase.class, int.class, int.class, DbOpenHelper.class};
			try 
			{
				// A class without a public static onDbUpgrade of exactly this signature is skipped
				// without notice.
				m = c.getMethod("onDbUpgrade", ps);
			}
			catch (SecurityException e1) 
			{
			}
			catch (NoSuchMethodException e1) 
			{
			}
			
			final Object[] params =  {_db, _oldVersion, _newVersion, helper};
			if (m != null)
			{
				try 
				{
					// Invoked on no receiver because the hook is static. An exception from a hook
					// ends the upgrade, which is then rolled back and not marked done.
					m.invoke(null, params);
				} 
				catch (IllegalArgumentException e) 
				{
				} 
				catch (IllegalAccessException e) 
				{
				} 
				catch (InvocationTargetException e) 
				{
					throw new SQLException("Upgrade hook of " + c.getName() + " failed", e.getCause());
				}
			}			
		}
	}
	
	///////////////////////////////////////////////////////
	// Utility classes managing the database
	///////////////////////////////////////////////////////
	public class DbOpenHelper extends SQLiteOpenHelper
	{
		private String mDatabaseCreate;
		private String mTableName;
		
        public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String sql, String table)
        {
            super(context, name, factory, version);
            mDatabaseCreate = sql;
            mTableName = table;
        }
        
        @Override
		public void onCreate(SQLiteDatabase _db)
		{
        	_db.execSQL(mDatabaseCreate);
		}
        
        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion)
        {
        	// Downgrades and unchanged versions reach no upgrade hook.
        	if (_newVersion > _oldVersion)
        	{
        		DiagnosticsLog.addMessage("Upgrading database from version " + _oldVersion + " to " + _newVersion, 
        					 "DB:" + mDatabaseName, Log.DEBUG);

        		upgradeTableClasses(_db, _oldVersion, _newVersion, this);
        	}
        }
	}
}
