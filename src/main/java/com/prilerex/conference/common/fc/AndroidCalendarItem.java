/*
 * Holds one calendar event (start and end times, title, description, location) and turns it into
 * either a calendar-app edit screen or a vCalendar text block. The two-argument constructors fill
 * every field from a ConferenceCall through setConferenceData, the Activity-only constructor sets
 * current times and empty strings, and the Context-only constructor leaves every public field
 * null. Create hands the fields to the system as Intent extras, toString dumps them for logging,
 * and toVCSString formats them together with the user's name and email from SettingsManager and
 * the UDID from DeviceInfo.
 */
package com.prilerex.conference.common.fc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prilerex.conference.android.fc.ConferenceCall;
import com.prilerex.conference.android.fc.R;
import com.prilerex.conference.android.fc.SettingsManager;

import java.util.Calendar;

public class AndroidCalendarItem {

    public Calendar StartTime = null;
    public Calendar EndTime = null;

    public String Description;
    public String Title;
    public String Location;

    private Context m_context;

    /**
     * Stores the application context, not the Activity itself; both times start at the current
     * moment and the strings are empty, so every method can run on the new object at once.
     */
    public AndroidCalendarItem(Activity activity) {
        m_context = activity.getApplicationContext();
        StartTime = Calendar.getInstance();
        EndTime = Calendar.getInstance();
        Title = "";
        Description = "";
        Location = "";
    }

    /**
     * If data for a valid conference is given, the StartTime, EndTime,
     * Description, Title and Location fields are filled with data from the given value.
     * 
     * @param activity
     * @param c
     */
    public AndroidCalendarItem(Activity activity, ConferenceCall c) {
        m_context = activity.getApplicationContext();
        setConferenceData(c);
    }

    /**
     * Leaves StartTime, EndTime and the strings null, so a caller must set them before toString or
     * toVCSString, which dereference the times; Create would fail inside its try and do nothing.
     */
    public AndroidCalendarItem(Context applicationContext) {
        m_context = applicationContext;
    }

    public AndroidCalendarItem(Context applicationContext, ConferenceCall c) {
        m_context = applicationContext;
        setConferenceData(c);
    }

    private void setConferenceData(ConferenceCall conf) {
        StartTime = Calendar.getInstance();
        // The start is copied as epoch milliseconds into a fresh Calendar in the default time
        // zone, and the end starts from that same instant.
        StartTime.setTimeInMillis(conf.getStartTime().getTime());

        EndTime = Calendar.getInstance();
        EndTime.setTimeInMillis(conf.getStartTime().getTime());
        // getDuration is taken as milliseconds and narrowed to int before being added, so a
        // duration of 3,600,000 makes the event end one hour after it starts.
        EndTime.add(Calendar.MILLISECOND, (int)conf.getDuration());

        String dialin = conf.getDialinNumber().getPhoneNumber();
        String access = conf.getDialinNumber().getFormattedAccessCode();
        Title = m_context.getString(R.string.calendar_item_title);
        Description = conf.getTopic();
        // Produces text of the form '<dial-in label> <number>, <access label> <code>', with both
        // labels taken from string resources.
        Location = String.format("%s %s, %s %s", m_context.getString(R.string.conference_dialin_number_label), dialin,
                m_context.getString(R.string.access), access);
    }

    /**
     * Creates a Calendar entry on the user's phone.
     */
    public void Create() {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            // The intent is started from the stored application context, which is not an Activity,
            // and Android requires FLAG_ACTIVITY_NEW_TASK to launch an activity from such a
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("beginTime", StartTime.getTimeInMillis());
            intent.putExtra("endTime", EndTime.getTimeInMillis());
            intent.putExtra("allDay", false);
            intent.putExtra("title", Title);
            intent.putExtra("description", Description);
            intent.putExtra("eventLocation", Location);
            // Any exception, such as no app handling the event edit intent or null times, is
            // dropped without a log entry, so a failed Create still returns normally.
            m_context.startActivity(intent);
        }
        catch (Exception ex) {
           
        }
    }

    @Override
    public String toString() {
        final String NEW_LINE = System.getProperty("line.separator");

        String result = NEW_LINE + this.getClass().getName() + " Object {" + NEW_LINE;
        String sTimeResult = " Start Time: " + StartTime.toString() + NEW_LINE;
        String eTimeResult = " End Time: " + EndTime.toString() + NEW_LINE;
        String desc = " Description: " + Description + NEW_LINE;
        String title = " Title: " + Title + NEW_LINE;
        String loc = " Location: " + Location + NEW_LINE;
        String footer = "}" + NEW_LINE;

        return result + sTimeResult + eTimeResult + desc + title + loc + footer;
    }

    /**
     * Builds the vCalendar text for this item.
     */

    public String toVCSString() {
        final String CRLF = "\r\n";
        final String beginStr = CRLF + CRLF + "BEGIN:VCALENDAR" + CRLF + "VERSION:2.0" + CRLF + "PRODID:%s" + CRLF + "BEGIN:VEVENT" + CRLF
                + "UID:%s" + CRLF + "DTSTAMP:%s" + CRLF + "ORGANIZER:%s" + CRLF + "DTSTART:%s" + CRLF + "DTEND:%s" + CRLF + "SUMMARY:%s" + CRLF
                + "END:VEVENT" + CRLF + "END:VCALENDAR" + CRLF;

        SettingsManager sm = SettingsManager.getInstance(m_context);
        // Init runs first because the UDID read below and the locale used by
        // LocalizedFormatter.FormatTime are both unset until DeviceInfo has been initialized;
        // without it getUDID would return null and the toString call on it would throw.
        DeviceInfo.GetInstance().Init(sm.getContext());
        // prodid = "-//" + NAME + "//NONSGML " + VERSION;
        String prodid = "-//" + sm.getStyleInterface().getStringByName("app_name", m_context) + "//NONSGML " + ApplicationInfo.GetInstance(m_context).getVersion();
        // uid = TIMESTAMP + "@" + UDID
        String uid = System.currentTimeMillis() + "@" + DeviceInfo.GetInstance().getUDID().toString();
        // dtstamp = TIMESTAMP
        String dtstamp = LocalizedFormatter.FormatTime(System.currentTimeMillis());
        // organizer = "CN=FIRST LAST:MAILTO:EMAIL"
        String org = "CN=" + sm.getFirstName() + " " + sm.getLastName() + ":MAILTO:" + sm.getEmailAddress();
        // dtstart = STARTTIMESTAMP
        String dts = LocalizedFormatter.FormatTime(StartTime.getTimeInMillis());
        // dtend = ENDTIMESTAMP
        String dte = LocalizedFormatter.FormatTime(EndTime.getTimeInMillis());
        // summary = DESCRIPTION
        String sum = Description;

        // The seven values fill the %s slots in order: PRODID, UID, DTSTAMP, ORGANIZER, DTSTART,
        // DTEND, SUMMARY; the text begins with two CRLF line breaks before BEGIN:VCALENDAR.
        String vcsText = String.format(beginStr, prodid, uid, dtstamp, org, dts, dte, sum);
        
        return vcsText;
        
    }
}
