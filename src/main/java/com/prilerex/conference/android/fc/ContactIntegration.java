/*
 * Contract for reading the device contacts into an array of Participant objects.
 */
package com.prilerex.conference.android.fc;

import android.content.Context;

public interface ContactIntegration {
	public Participant[] getContactList(Context context);
}
