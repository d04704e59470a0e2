/*
 * Schedules a wake-up broadcast to ScheduledConferenceAlertReceiver at a conference's start time
 * through AlarmManager, and can cancel or move it. The alarm is identified by a PendingIntent
 * whose action and request code both derive from date, so cancel only finds the alarm while date
 * still holds the scheduled value.
 */
package com.prilerex.conference.common.fc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.aldanor.common.v10.util.DiagnosticsLog;
import com.prilerex.conference.android.fc.R;
import com.prilerex.conference.android.fc.SettingsManager;

import java.util.Date;

public class ScheduledConferenceAlert {

    private Date date;

    public Date getDate() {
        return date;
    }

    public ScheduledConferenceAlert(Date date) {
        this.date = date;
        // Alerts starting 2 seconds or less from now, or already past, are not scheduled; for
        // example 2,999 ms ahead truncates to 2 and is skipped.
        if (secondsUntilStartTime() > 2) {
            createAlert();
        }
    }

    public void cancel() {
        Context context = SettingsManager.getInstance(null).getContext();

        PendingIntent pendingIntent = createPendingIntent(context);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.cancel(pendingIntent);
    }

    public void reschedule(Date newDate) {
        // Must come before date is replaced, because the PendingIntent it rebuilds has to match
        // the old date's action and request code.
        cancel();

        date = newDate;

        // A null newDate cancels without scheduling anything; otherwise the threshold here is more
        // than 1 second.
        if (date != null && secondsUntilStartTime() > 1) {
            createAlert();
        }
    }

    private void createAlert() {
        Context context = SettingsManager.getInstance(null).getContext();

        PendingIntent pendingIntent = createPendingIntent(context);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
        DiagnosticsLog.addMessage("Conference Alert created for " + date.toString(), "ConferenceAlert", DiagnosticsLog.logLevelDebug);
    }

    private PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, ScheduledConferenceAlertReceiver.class);
        intent.setAction(context.getString(R.string.scheduled_conference_alert_intent_name) + date.getTime());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Date", date.getTime());

        // The request code is the start time in whole seconds; FLAG_UPDATE_CURRENT replaces the
        // extras of a matching pending intent and FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) (date.getTime() / 1000), intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    public int secondsUntilStartTime() {
        Date now = new Date(System.currentTimeMillis());
        // Integer division truncates toward zero, so past times give zero or negative values.
        return ((int) ((date.getTime() - now.getTime()) / 1000));
    }
}
