/*
 * Builds its launch intent through RadioDropDown for this class and, on a click, sets the draft
 * call's dial-in type: position 0 is toll, position 1 is toll-free, and any other position changes
 * nothing.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.content.Intent;

public class SelectDialinType extends RadioDropDown
{
	public static Intent createIntent(Activity activity, String[] items, int selection)
	{
	  return createIntent(activity, items, selection, SelectDialinType.class);
	}

  public void itemClicked(int position)
  {
    ConferenceCall cc = SettingsManager.getInstance(null).getDraftConferenceCall();
    if (cc != null)
    {
      if (position == 0)
      {
        cc.getDialinNumber().setType(DialinNumber.TOLL);
      }
      if (position == 1)
      {
        cc.getDialinNumber().setType(DialinNumber.TOLL_FREE);
      }
    }
  }
}
