package com.aldanor.common.v10.util;

/** Represents a diagnostic data log item.
 */
public class DiagnosticsDataItem
{
    public String message;
    public String datestamp;
    public String tag;
    public Integer level;

    /** Initializes the object. */
    public DiagnosticsDataItem(String message, String date, String tag, int level)
    {
        // trim() throws NullPointerException for a null message, date or tag, and strips
        // surrounding whitespace.
        this.message = message.trim();
        this.datestamp = date.trim();
        this.tag = tag.trim();
        this.level = new Integer(level);
    }
    
    /** Returns a nicely formatted string suitable for presentation to the user.
     */
    public String formatMessage()
    {
    	String sLevel = "";
    	// A level outside the four constants leaves the label empty, giving "()" in the output.
    	if (level == DiagnosticsLog.logLevelDebug)
    		sLevel = "DEBUG";
    	if (level == DiagnosticsLog.logLevelInfo)
    		sLevel = "INFO";
    	if (level == DiagnosticsLog.logLevelWarn)
    		sLevel = "WARN";
    	if (level == DiagnosticsLog.logLevelError)
    		sLevel = "ERROR";

        return datestamp + " (" + sLevel + ") - " + tag + ": " + message;
    }
}
