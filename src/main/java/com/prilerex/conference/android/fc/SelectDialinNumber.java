/*
 * Lets the user pick one stored dial-in number, either for the draft conference call or, when the
 * launching intent sets SELECTION_FOR_DEFAULT, as the app-wide default. Each onResume reloads all
 * dial-ins from the settings manager and copies them in order into the adapter's array, so a
 * clicked position indexes the same entry in mDialinNumbers. The adapter checks the row whose id
 * matches the draft call's dial-in, or the default dial-in id in default mode. A click applies the
 * choice and closes the screen.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectDialinNumber extends Activity implements AdapterView.OnItemClickListener
{
  /**
   * Boolean intent extra; when true, a click sets the default dial-in instead of the draft call's
   * number, and rows are checked against the default id.
   */
  public static String SELECTION_FOR_DEFAULT = "com.prilerex.confefrence.android.defaultdialin";
  private SettingsManager mSettingsManager;
  private ListView mItemListView;
  private TextView mNoItemsTextView;
  private ArrayList<DialinNumber> mDialinNumbers;
  private ConferenceCall mWorkingConferenceCall;

  boolean pickDefault = false;


  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.single_select_dialog);

    mSettingsManager = SettingsManager.getInstance(getApplicationContext());
    StyleInterface styleInterface = mSettingsManager.getStyleInterface();
    // Fetched once here. A null draft makes rows compare against the default id, and makes a click
    // mark the chosen entry selected instead of updating a call.
    mWorkingConferenceCall = mSettingsManager.getDraftConferenceCall();

    pickDefault = getIntent().getBooleanExtra(SELECTION_FOR_DEFAULT, false);
    TextView screenHeader = (TextView) findViewById(R.id.single_select_dialog_title_textview);
    styleInterface.applyThemeToView(screenHeader, StyleInterface.screen_header);

    mItemListView = (ListView) findViewById(R.id.single_select_dialog_item_list);
    styleInterface.applyThemeToView(mItemListView, StyleInterface.cell_background);

    mNoItemsTextView = (TextView) findViewById(R.id.single_select_dialog_empty_textview);
    mNoItemsTextView.setText(R.string.NoAccessCodes);
    styleInterface.applyThemeToView(mNoItemsTextView, StyleInterface.strong_text);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    populateScreen();
  }

  private void populateScreen()
  {
    // Reloaded on every resume so edits made on other screens show up here.
    mDialinNumbers = mSettingsManager.getAllDialinNumbers(true);

    int count = 0;
    if (mDialinNumbers!= null)
    {
      count = mDialinNumbers.size();
    }
    if (count > 0)
    {
      mNoItemsTextView.setVisibility(View.GONE);
      mItemListView.setVisibility(View.VISIBLE);
      DialinNumber[] list = new DialinNumber[count];
      for (int index=0; index<count; index++)
      {
        list[index] = mDialinNumbers.get(index);
      }
      mItemListView.setAdapter(new DialinArrayAdapter(this, R.layout.single_select_dialog_row, list));
      mItemListView.setOnItemClickListener(this);
    }
    else
    {
      mNoItemsTextView.setVisibility(View.VISIBLE);
      mItemListView.setVisibility(View.GONE);
    }
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Position maps straight into mDialinNumbers because populateScreen kept the list order when
    // building the adapter array.
    DialinNumber choice = mDialinNumbers.get(position);
    if (!pickDefault && mWorkingConferenceCall != null)
    {
    	mWorkingConferenceCall.setPhoneNumber(choice);
    }
    else
    {
        // Reached in default mode, or when there is no draft call. In the latter case the loop
        // marks only the clicked entry selected; for example, clicking position 1 of three leaves
        // entries 0 and 2 unselected.
        int count = 0;
        if (mDialinNumbers!= null)
        {
          count = mDialinNumbers.size();
        }
        for (int index=0; index<count; index++)
        {
          DialinNumber d = mDialinNumbers.get(index);
          if (index == position)
          {
        	  // In default mode only the clicked entry is touched, and the selected flags of the
        	  // others are left as they were.
        	  if (pickDefault)
        	  {
        	      mSettingsManager.setDefaultDialinNumber(d);
        	  }
        	  else
        	  {
            	  d.setSelected(true);
        	  }
          }
          else if (!pickDefault)
          {
            d.setSelected(false);
          }
        }
    }
    finish();
  }

  private class DialinArrayAdapter extends ArrayAdapter<DialinNumber>
  {
    private int viewId;
    private DialinNumber[] mData;
    private StyleInterface styleInterface = mSettingsManager.getStyleInterface();;

    public DialinArrayAdapter(Context context, int textViewResourceId, DialinNumber[] objects)
    {
      super(context, textViewResourceId, objects);
      mData = objects;
      viewId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View retView = convertView;
      if (retView == null)
      {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        retView = inflater.inflate(viewId, null);
      }

      TextView nameText = (TextView)retView.findViewById(R.id.single_select_row_item_label);
      nameText.setText(mData[position].getPhoneNumber()+"\n"+mData[position].getFormattedAccessCode());
      styleInterface.applyThemeToView(nameText, StyleInterface.strong_text);

      RadioGroup rg = (RadioGroup)retView.findViewById(R.id.single_select_dialog_row_radiogroup);
      RadioButton rb = (RadioButton)retView.findViewById(R.id.single_select_dialog_row_is_selected);
      boolean entryIsSelected = false;
      // Mark the draft call's dialin number, or the default one when picking the default
      if ((!pickDefault) && (mWorkingConferenceCall!= null))
      {
        // Ids are compared rather than object references, so an equal id matches even if the draft
        // holds a different DialinNumber object.
        long dialinId = mWorkingConferenceCall.getDialinNumber().getId();
        long thisDialinId = mData[position].getId();
        if (dialinId == thisDialinId)
        {
          entryIsSelected = true;
        }
      }
      else
      {
        if (mData[position].getId() == mSettingsManager.getDefaultDialinNumberId())
        {
          entryIsSelected = true;
        }
      }

      if (entryIsSelected)
      {
        rb.setChecked(true);
      }
      else
      {
        // Clearing the group drops any check a recycled row still carries from its previous
        // position.
        rg.clearCheck();
      }
      return retView;
    }
  }
}
