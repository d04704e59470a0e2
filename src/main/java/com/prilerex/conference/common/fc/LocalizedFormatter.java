/*
 * Formats dates, times and phone numbers for display, choosing the time format and phone prefix
 * from the locale and region flag held by the shared DeviceInfo, so its time and phone output
 * depends on DeviceInfo.Init having run.
 */
package com.prilerex.conference.common.fc;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocalizedFormatter {

    public synchronized static String FormatDate(Date dateValue) {
        SimpleDateFormat formatter = null;
        formatter = (SimpleDateFormat) DateFormat.getDateInstance();
        SimpleDateFormat dayformatter = new SimpleDateFormat("EEE");
        // Joins the default-locale abbreviated weekday with the default-locale medium date, giving
        // text such as 'Tue, ' followed by the date.
        return String.format("%s, %s", dayformatter.format(dateValue), formatter.format(dateValue));
    }

    public static String FormatDate(long dateMillis) {
        Date d = new Date(dateMillis);
        return FormatDate(d);
    }

    public synchronized static String FormatTime(Date dateValue) {
        String s;
        Locale loc = DeviceInfo.GetInstance().getLocale();

        // Returns an empty string when DeviceInfo.Init has not yet set a locale.
        if (loc == null) {
            s =  "";
        }
        else {
            String timefmt;
            if (loc.equals(Locale.US))
                timefmt = "hh:mm aa z"; // If the locale is the US, use a time specific format.
            else
                timefmt = "kk:mm Z";  // Otherwise use a 24-hour format with a numeric zone.

            // kk counts hours 1 to 24, so midnight in the non-US format prints as 24:00; both
            // patterns use the default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat(timefmt);
            s = formatter.format(dateValue);
        }

        return s;
    }

    public static String FormatTime(long timeMillis) {
        Date d = new Date(timeMillis);
        return FormatTime(d);
    }

    public static String FormatTelephone(String unformattedTelephone) {
        String result;
        // Before Init the flag keeps its default true, so numbers come back unchanged.
        if (!DeviceInfo.GetInstance().getIsNorthAmerica()) {
            result = "+" + unformattedTelephone;
        }
        else {
            result = unformattedTelephone;
        }
        return result;
    }
}
