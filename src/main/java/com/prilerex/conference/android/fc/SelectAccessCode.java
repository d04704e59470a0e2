/*
 * Lists the stored dial-in entries whose phone number exactly equals the number passed in the
 * launching intent, each row showing that number and its formatted access code, and records the
 * tapped entry as the selected dial-in in the settings manager before closing. onCreate reads the
 * number and loads all dial-ins once. onResume calls populateScreen, which filters them through
 * getMatchingDialins and hands the matches to the inner adapter. The adapter tags every row with
 * its entry, so the click handler reads the choice from the row view rather than from its
 * position.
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

public class SelectAccessCode extends Activity implements AdapterView.OnItemClickListener
{
  /**
   * Intent extra key for the phone number to filter by; a missing or empty value makes onCreate
   * call finish.
   */
  public static String SELECTION_START_NUMBER = "com.prilerex.confefrence.android.phonenumber";
  public static String SELECTION_RESULT_KEY = "com.prilerex.conference.android.selectedaccesscode";
  private SettingsManager mSettingsManager;
  private ListView mItemListView;
  private TextView mNoItemsTextView;

  private ArrayList<DialinNumber> mDialinNumbers;
  private String focussedPhoneNumber;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.single_select_dialog);

    mSettingsManager = SettingsManager.getInstance(getApplicationContext());
    focussedPhoneNumber = getIntent().getStringExtra(SELECTION_START_NUMBER);
    if ((focussedPhoneNumber == null) || (focussedPhoneNumber.length() < 1))
    {
      finish();
    }

    // Loaded only here, so entries changed while this screen is paused are not seen when onResume
    // repopulates.
    mDialinNumbers = mSettingsManager.getAllDialinNumbers(true);

    StyleInterface styleInterface = mSettingsManager.getStyleInterface();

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

  /**
   * Returns the entries whose phone number equals phone, in list order, or null rather than an
   * empty array when dialins is null, empty or has no match. For example, numbers 555, 777, 555
   * with phone 555 give an array of the first and third entries.
   */
  public static DialinNumber[] getMatchingDialins(String phone, ArrayList<DialinNumber> dialins)
  {
    DialinNumber[] result = null;

    if ((dialins != null) && (dialins.size() >= 1))
    {
      ArrayList<DialinNumber> matchingDialins = new ArrayList<DialinNumber>();

      for (int index=0; index<dialins.size(); index++)
      {
        DialinNumber d = dialins.get(index);
        if (d.getPhoneNumber().compareTo(phone) == 0)
        {
          matchingDialins.add(d);
        }
      }

      int count = matchingDialins.size();
      if (count > 0)
      {
        result = new DialinNumber[count];
        for (int index=0; index<matchingDialins.size(); index++)
        {
          result[index] = matchingDialins.get(index);
        }
      }
    }
    return result;
  }

  private void populateScreen()
  {
    // With no dial-ins loaded, neither view's visibility is touched, so both stay as the layout
    // declares them.
    if ((mDialinNumbers != null) && (mDialinNumbers.size() >= 1))
    {
      DialinNumber[] list = getMatchingDialins(focussedPhoneNumber, mDialinNumbers);
      int count = (list != null) ? list.length : 0;

      if (count > 0)
      {
        mNoItemsTextView.setVisibility(View.GONE);
        mItemListView.setVisibility(View.VISIBLE);
        mItemListView.setAdapter(new DialinArrayAdapter(this, R.layout.single_select_dialog_row, list));
        mItemListView.setOnItemClickListener(this);
      }
      else
      {
        mNoItemsTextView.setVisibility(View.VISIBLE);
        mItemListView.setVisibility(View.GONE);
      }
    }
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The tag is the DialinNumber set by the adapter's getView; a null tag leaves settings
    // unchanged, but the screen still closes.
    DialinNumber choice = (DialinNumber)view.getTag();

    if (choice != null)
    {
      mSettingsManager.setSelectedDialinNumber(choice);
    }
    finish();
  }

  private class DialinArrayAdapter extends ArrayAdapter<DialinNumber>
  {
    private int viewId;
    private DialinNumber[] mData;
    /**
     * Initialised from the outer activity's settings manager, so the adapter can only be built
     * after onCreate has assigned it.
     */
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
      // Rows are recycled, so every field below is reset for the current position rather than only
      // on first inflation.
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

      if (mData[position].getSelected())
      {
        rb.setChecked(true);
      }
      else
      {
        // Clearing the group removes a check left over from the entry a recycled row last showed.
        rg.clearCheck();
      }

      retView.setTag(mData[position]);
      return retView;
    }
  }
}
