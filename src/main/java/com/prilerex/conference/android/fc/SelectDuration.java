/*
 * Shows the duration names from the settings manager as a single-choice list, checking the row
 * that matches the draft call's current duration. On a click it stores the duration for that
 * position on the draft call and closes. The adapter computes the checked index once when
 * populateScreen builds it on each resume, so the mark reflects the draft at that moment.
 * overlapsWithExistingCall tests a proposed time span against the scheduled calls using a
 * one-minute tolerance.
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

public class SelectDuration extends Activity implements AdapterView.OnItemClickListener
{
  private SettingsManager mSettingsManager;
  private ListView mItemListView;
  private TextView mNoItemsTextView;
  private String[] mDurationNameList;
  /**
   * 60001 ms, one minute plus a millisecond. Edges closer than this do not count as overlap in the
   * window tests, but they do count when two starts or two ends are this close.
   */
  private static final long oneMinuteOverlap = (60L * 1000L) + 1L;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.single_select_dialog);

    mSettingsManager = SettingsManager.getInstance(getApplicationContext());
    mDurationNameList = mSettingsManager.getDurationNameList();

    StyleInterface styleInterface = mSettingsManager.getStyleInterface();

    TextView screenHeader = (TextView) findViewById(R.id.single_select_dialog_title_textview);
    styleInterface.applyThemeToView(screenHeader, StyleInterface.screen_header);

    mItemListView = (ListView) findViewById(R.id.single_select_dialog_item_list);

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
    int count = mDurationNameList.length;
    if (count > 0)
    {
      mNoItemsTextView.setVisibility(View.GONE);
      mItemListView.setVisibility(View.VISIBLE);
      mItemListView.setAdapter(new DurationArrayAdapter(this, R.layout.single_select_dialog_row, mDurationNameList));
      mItemListView.setOnItemClickListener(this);
      mItemListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }
    else
    {
      mNoItemsTextView.setVisibility(View.VISIBLE);
      mItemListView.setVisibility(View.GONE);
    }
  }

  /**
   * Falls back to the first entry when there is no draft call or the settings manager returns a
   * negative index for its duration.
   */
  private int getDurationIndex()
  {
    long duration;
    int durationIndex;

    ConferenceCall workingCall = mSettingsManager.getDraftConferenceCall();
    if (workingCall != null)
    {
        duration = mSettingsManager.getDraftConferenceCall().getDuration();
        durationIndex = mSettingsManager.getDurationIndex(duration);
        if (durationIndex >= 0)
        {
            return durationIndex;
        }
    }
    return 0;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    ConferenceCall c;
    long duration = mSettingsManager.getDurationByIndex(position);
    c = mSettingsManager.getDraftConferenceCall();
    // Without a draft call nothing is stored and the screen stays open.
    if (c != null)
    {
        c.setDuration(duration);
        finish();
    }
  }

  private boolean overlapsWithExistingCall(long proposedStart, long proposedEnd)
  {
    boolean result = false;

    // Times are epoch milliseconds, and each end is start plus duration.
    ArrayList<ConferenceCall> callListData = mSettingsManager.copyScheduledConferenceCalls();
    if ((callListData!= null) && (callListData.size() >=1))
    {
      ConferenceCall c = mSettingsManager.getDraftConferenceCall();
      for (int i=0;i<callListData.size(); i++)
      {
        long thisStartTime, thisEndTime, fudgeStart, fudgeEnd;
        ConferenceCall call = callListData.get(i);
        if (call != null)
        {
          // Skips the draft's own scheduled entry when the draft already has a non-negative id, so
          // an edited call is not compared with its saved version.
          if ((call.getId() == c.getId()) && (c.getId() >= 0))
          {
          }
          else
          {
            thisStartTime = call.getStartTime().getTime();
            thisEndTime = call.getStartTime().getTime() + call.getDuration();
            fudgeStart = thisStartTime + oneMinuteOverlap;
            fudgeEnd = thisEndTime - oneMinuteOverlap;

            // Each of the first four tests asks whether one span's start or end falls inside the
            // other span shrunk by the tolerance at both ends. For example, against 10:00-11:00, a
            // proposal of 10:30-11:30 hits because 10:30 lies within roughly 10:01-10:59. A
            // proposal of 11:00-12:00 passes every test, since 11:00 is outside the shrunk window
            // and the starts and ends differ by an hour.
            if ((proposedStart >= fudgeStart) && (proposedStart <= fudgeEnd))
            {
              result = true;
              break;
            }
            if ((proposedEnd >= fudgeStart) && (proposedEnd <= fudgeEnd))
            {
              result = true;
              break;
            }
            fudgeStart = proposedStart + oneMinuteOverlap;
            fudgeEnd = proposedEnd - oneMinuteOverlap;
            if ((thisStartTime >= fudgeStart) && (thisStartTime <= fudgeEnd))
            {
              result = true;
              break;
            }
            if ((thisEndTime >= fudgeStart) && (thisEndTime <= fudgeEnd))
            {
              result = true;
              break;
            }
            // Catches identical or near-identical spans, such as two equal calls, whose starts and
            // ends sit on the shrunk window's edges and so slip past the range tests.
            if ((Math.abs(proposedStart - thisStartTime) < oneMinuteOverlap)
                || (Math.abs(proposedEnd - thisEndTime) < oneMinuteOverlap))
            {
              result = true;
              break;
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * The type parameter named String hides java.lang.String inside this class, which is why getView
   * casts each item to CharSequence.
   */
  private class DurationArrayAdapter<String> extends ArrayAdapter<String>
  {
    private int viewId;
    private String[] mData;
    private int selectedIndex = -1;
    private StyleInterface styleInterface = mSettingsManager.getStyleInterface();;

    public DurationArrayAdapter(Context context, int textViewResourceId, String[] objects)
    {
      super(context, textViewResourceId, objects);
      mData = objects;
      viewId = textViewResourceId;

      // Computed once per adapter; populateScreen creates a fresh adapter on each resume, which
      // refreshes it.
      selectedIndex = getDurationIndex();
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
      nameText.setText((CharSequence) mData[position]);
      styleInterface.applyThemeToView(nameText, StyleInterface.strong_text);

      RadioGroup rg = (RadioGroup)retView.findViewById(R.id.single_select_dialog_row_radiogroup);
      RadioButton rb = (RadioButton)retView.findViewById(R.id.single_select_dialog_row_is_selected);

      if (position == selectedIndex)
      {
        rb.setChecked(true);
      }
      else
      {
        rg.clearCheck();
      }

      return retView;
    }
  }
}
