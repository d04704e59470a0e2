/*
 * Holds the text, icon and alert settings for a status bar notification. Show copies them into a
 * fresh Notification that opens the given intent when tapped. The object itself is never posted
 * and only carries settings. Its defaults and flags fields hide the inherited Notification fields
 * of the same names, and subclasses set them before calling Show.
 */
package com.prilerex.conference.common.fc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class StatusBarNotification extends Notification
{
	protected Context context = null;
	private int iconResource = 0;
	private String fromMessage = null;
	private int fromMessageResource = 0;
	private String mainMessage = null;
	private int mainMessageResource = 0;
	/**
	 * Starts with all three alert kinds; LIGHTS, SOUND and VIBRATE below are the bits that combine
	 * into this value.
	 */
	protected int defaults = DEFAULT_SOUND | DEFAULT_VIBRATE | DEFAULT_LIGHTS;
	protected int flags = 0;
	
	//Bit flags to control attributes
	protected final int LIGHTS 	= Notification.DEFAULT_LIGHTS;
	protected final int SOUND	= Notification.DEFAULT_SOUND;
	protected final int VIBRATE	= Notification.DEFAULT_VIBRATE;

	public StatusBarNotification(Context context)
	{
		super();
		this.context = context;
	}
	
	public void setIconResource(int iconResource)
	{
		this.iconResource = iconResource;
	}
	
	public void setFromMessage(String message)
	{
		this.fromMessage = message;
	}
	
	public void setFromMessageResource(int messageResource)
	{
		this.fromMessageResource = messageResource;
	}
	
	public void setMainMessage(String message)
	{
		this.mainMessage = message;
	}
	
	public void setMainMessageResource(int messageResource)
	{
		this.mainMessageResource = messageResource;
	}
	
	public void Show(Intent intent)
	{
		//Notify the user about the call now
	    NotificationManager notificationManager = 
	        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

	    CharSequence from;
	    
	    // A literal string wins over a resource id. With neither set, id 0 is passed to getString,
	    // so one of the two must be set before Show.
	    if(fromMessage != null)
	    {
	    	from = fromMessage;
	    }
	    else
	    {
	    	from = context.getString(fromMessageResource);
	    }
	    
	    CharSequence message;
	    
	    if(mainMessage != null)
	    {
	    	message = mainMessage;
	    }
	    else
	    {
	    	message = context.getString(mainMessageResource);
	    }
	    
	    //Create the pending intent that will launch the activity when clicked
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		
	    //Create the notification
	    Notification notification = new Notification(iconResource, message, System.currentTimeMillis());
	    
	    notification.defaults = defaults;
	    notification.flags = flags;
	    
	    // The fixed id 1 in notify below makes each post replace the previous one from this app
	    // instead of stacking.
	    notification.setLatestEventInfo(context, from, message, contentIntent);

	    //Display the notification
	    notificationManager.notify(1,  notification);
	}
}
