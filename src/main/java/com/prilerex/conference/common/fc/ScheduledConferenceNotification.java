/*
 * Builds the ready-to-call notification for one conference time and posts it through the base
 * class. The first constructor uses the app's fixed icon and message resources and waits for Show.
 * The second takes an icon and literal text and posts at once. Show puts the time into an intent
 * that opens Home.
 */
package com.prilerex.conference.common.fc;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.prilerex.conference.android.fc.Home;
import com.prilerex.conference.android.fc.R;

public class ScheduledConferenceNotification extends StatusBarNotification 
{
	private long dateMillis = 0;

	public ScheduledConferenceNotification(Context context, long dateToCall) 
	{	
		super(context);
		
		dateMillis = dateToCall;
		
		setIconResource(R.drawable.fc_icon);
		setFromMessageResource(R.string.fc_app_name);
		setMainMessageResource(R.string.ready_to_call);
	}
	
	public ScheduledConferenceNotification(Context context, long dateToCall, int iconResource, String messageToDisplay)
	{
		super(context);
		
		dateMillis = dateToCall;
		
		setIconResource(iconResource);
		setFromMessageResource(R.string.fc_app_name);
		setMainMessage(messageToDisplay);
		
		flags |= Notification.FLAG_AUTO_CANCEL;
		
		// The notification is posted from the constructor, so a later Show posts again under the
		// base class's fixed id and replaces it.
		this.Show();
	}
	
	public void setDateMillis(long dateToCall)
	{
		dateMillis = dateToCall;
	}

	public void Show()
	{
		//Create the intent to open the home screen
		Intent intentScheduledConferenceAlert = new Intent(context, Home.class);
		
	    intentScheduledConferenceAlert.setFlags(
	            Intent.FLAG_ACTIVITY_CLEAR_TOP
	            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    
	    // Using the time as the action keeps intents for different conferences distinct.
	    // PendingIntent matching ignores extras, and the base class requests with code 0 and no
	    // flags.
	    intentScheduledConferenceAlert.setAction(Long.toString(dateMillis));
	    
	    intentScheduledConferenceAlert.putExtra("additionalAction", "ScheduledConferenceAlert");
	    
	    intentScheduledConferenceAlert.putExtra("conferenceWhenMillis", dateMillis);
	    
	    //Show the notification
	    flags |= Notification.FLAG_AUTO_CANCEL;	//Dismiss the notification when it is clicked
	    
	    // This overwrites any defaults a caller set, so this notification always uses sound,
	    // vibration and lights.
	    defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
	    	    
	    super.Show(intentScheduledConferenceAlert);
	}
}
