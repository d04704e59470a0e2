/*
 * Contact source that returns null from getContactList for every context, so callers get no
 * contacts.
 */
package com.prilerex.conference.android.fc;

import android.content.Context;

public class ContactIntegrationPre20 implements ContactIntegration {
	
	
	private static final String TAG = "ContactIntegrationPre20";


	public Participant[] getContactList(Context context) {
		return null;
	}


}
