/*
 * Reads a conference time in epoch milliseconds from the "Date" extra of a broadcast, logs it at
 * debug level, and posts the ready-to-call notification for that time.
 */
package com.prilerex.conference.common.fc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.Date;

public class ScheduledConferenceAlertReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Bundle.getLong returns 0 when the "Date" key is absent, so the epoch start time would be
		// logged and posted.
		long whenToCall = intent.getExtras().getLong("Date");
		Date dt = new Date(whenToCall);
		DiagnosticsLog.addMessage("Broadcast received for conference on " + dt.toString(), "ConferenceAlertReceiver", DiagnosticsLog.logLevelDebug);
		
		//Show the scheduled conference alert notification
		ScheduledConferenceNotification n = new ScheduledConferenceNotification(context, whenToCall);
		n.Show();
	}

}
