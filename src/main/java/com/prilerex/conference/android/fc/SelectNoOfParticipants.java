/*
 * Builds its launch intent through RadioDropDown for this class and, on a click, stores position
 * plus one as the draft call's participant count, so position 4 sets 5.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.content.Intent;

public class SelectNoOfParticipants extends RadioDropDown
{
	public static Intent createIntent(Activity activity, String[] items, int selection)
	{
	  return createIntent(activity, items, selection, SelectNoOfParticipants.class);
	}

  public void itemClicked(int position)
  {
    ConferenceCall cc = SettingsManager.getInstance(null).getDraftConferenceCall();
    if (cc != null)
    {
      cc.setNoOfParticipants(position+1);
    }
  }
}
