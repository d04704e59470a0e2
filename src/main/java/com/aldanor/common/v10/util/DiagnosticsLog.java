package com.aldanor.common.v10.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/** Represents the diagnostic data log. */
public class DiagnosticsLog
{
	/**
	 * These are the same values as android.util.Log, so one level serves both Log.println and the
	 * in-memory filter. Filtering relies on their ascending order.
	 */
	public final static int logLevelDebug	= Log.DEBUG;			//	3
	public final static int logLevelInfo	= Log.INFO;				//	4
	public final static int logLevelWarn	= Log.WARN;				//	5
	public final static int logLevelError	= Log.ERROR;			//	6

    /** Defines the maximum number of diagnostic messages to store in memory. */
    public static int mMaximumMessages = 500;

    /** Defines the lowest level of messages to record. */
    public static int mMinimumLevelToRecord = logLevelInfo;

    /** Defines the maximum length of messages to record.  If message is bigger, just store first x chars. */
    public static int mMaximumLengthToRecord = -1;

    /** Cached reference to the list of diagnostic messages.
     */
    private static Vector<DiagnosticsDataItem> mDiagInfo = null;

    /** Cached reference to the date formatter. */
    private static SimpleDateFormat mDateFormatter;

    /** Singleton. */
    private DiagnosticsLog()
    {
    }
    
    /** Initializes the diagnostic log. */
    private static void initialize()
    {
        // Created lazily on the first addMessage. SimpleDateFormat is not thread-safe, so keep its
        // use inside the synchronized methods.
        mDiagInfo = new Vector<DiagnosticsDataItem>();
        mDateFormatter = new SimpleDateFormat("MM/dd HH:mm:ss");
    }

    /** Adds a new message to the log.
    * Synchronization used to handle if adds happen from different threads.
     */
    synchronized public static void addMessage(String message, String tag, int level)
    {
        //	first, output to system log
        Log.println(level, tag, message);

        //  verify resources created
        if (mDiagInfo == null)
        	initialize();

        //	only process if appropriate level selected
        if (level >= mMinimumLevelToRecord)
        {
        	//	see if we need to truncate log entry
        	String s = message;
        	// A limit of 0 or less turns truncation off. With a limit of 10, a 15-character
        	// message is stored as its first 10 characters plus "...", 13 characters in all.
        	if ((mMaximumLengthToRecord > 0) && (message.length() > mMaximumLengthToRecord))
        	{
        		s = message.substring(0, mMaximumLengthToRecord) + "...";
        	}
        	
            // Messages below the minimum level still reach the system log above, but are never
            // stored here.
            DiagnosticsDataItem thisItem = new DiagnosticsDataItem(s, mDateFormatter.format(new Date()), tag, level);

            //  append new item 
            if (thisItem != null)
            	mDiagInfo.addElement(thisItem);

            //  maintain up to maximum number of messages (if we adjust size downwards)
            int currentSize = mDiagInfo.size();
            // At most mMaximumMessages entries remain. With 500, the add that reaches 501 drops
            // the oldest and leaves 500.
            while (currentSize > mMaximumMessages)
            {
                mDiagInfo.removeElementAt(0);
                currentSize = currentSize - 1;
            }
        }
    }

    /** Returns a vector of message strings representing the current log, particularly for presentation in the UI. */
    synchronized public static Vector<String> getMessages(int logLevel)
    {
        //  we always return a vector -- could have no items in it, which is ok
        Vector<String> ReturnedData = new Vector<String>();

        //  nothing logged yet
        if (mDiagInfo == null)
        	return ReturnedData;

        //  for each item
        int count = mDiagInfo.size();
        DiagnosticsDataItem thisItem;
        // Items come out oldest first. Messages below mMinimumLevelToRecord were never stored, so
        // a lower logLevel cannot bring them back.
        for (int i = 0; i < count; i++)
        {
            thisItem = mDiagInfo.elementAt(i);

            //  add if valid value (should always be)
            if (thisItem.level >= logLevel)
            	ReturnedData.addElement(thisItem.formatMessage());
        }

        return ReturnedData;
    }
}
