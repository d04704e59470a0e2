/*
 * Builds its launch intent through RadioDropDown for this class and, on a click, turns recording
 * off on the draft call for position 0 and on for any other position.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.content.Intent;

public class SelectRecordingEnabled extends RadioDropDown
{
	public static Intent createIntent(Activity activity, String[] items, int selection)
	{
	  return createIntent(activity, items, selection, SelectRecordingEnabled.class);
	}

  @Override
  public void itemClicked(int position)
  {
    ConferenceCall cc = SettingsManager.getInstance(null).getDraftConferenceCall();
    if (cc != null)
    {
      cc.setWantsRecording(position != 0);
    }
  }
}
