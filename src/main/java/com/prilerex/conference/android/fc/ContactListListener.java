package com.prilerex.conference.android.fc;

/**
 * Callback for when collecting the contacts has finished.
 */
public interface ContactListListener {
	
	// called when collecting the contacts has completed
	public void onContactsCollected();

}
