/*
 * Lists the names of the participant groups held by the settings manager and returns the tapped
 * name to the caller as a result extra under SELECT_GROUP_RESULT_KEY with RESULT_OK. Each onResume
 * rebuilds the name array from the group table and attaches a new adapter. The click handler reads
 * the name at the clicked position from that same array. Leaving without a tap sets no result.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Enumeration;
import java.util.Hashtable;

public class SelectGroup extends Activity implements AdapterView.OnItemClickListener
{
  public static String SELECT_GROUP_RESULT_KEY = "com.prilerex.conference.android.selectedgroup";
  private SettingsManager mSettingsManager;
  private ListView mGroupListView;
  private TextView mNoGroupsTextView;
  private Hashtable<String, ParticipantGroup> mGroupList;
  private String[] mGroupNames;


  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.single_select_dialog);

    mSettingsManager = SettingsManager.getInstance(getApplicationContext());
    StyleInterface styleInterface = mSettingsManager.getStyleInterface();

    TextView screenHeader = (TextView) findViewById(R.id.single_select_dialog_title_textview);
    styleInterface.applyThemeToView(screenHeader, StyleInterface.screen_header);

    mGroupListView = (ListView) findViewById(R.id.single_select_dialog_item_list);
    styleInterface.applyThemeToView(mGroupListView, StyleInterface.cell_background);
    mNoGroupsTextView = (TextView) findViewById(R.id.single_select_dialog_empty_textview);
    mNoGroupsTextView.setText(R.string.NoGroups);
    styleInterface.applyThemeToView(mNoGroupsTextView, StyleInterface.strong_text);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    populateScreen();
  }

  private void populateScreen()
  {
    // Re-read on each resume so groups added or removed elsewhere appear.
    mGroupList = mSettingsManager.getGroupList();
    int index = 0;
    int count = 0;
    if (mGroupList!= null)
    {
      count = mGroupList.size();
    }
    if (count > 0)
    {
      mNoGroupsTextView.setVisibility(View.GONE);
      mGroupListView.setVisibility(View.VISIBLE);
    }
    else
    {
      mNoGroupsTextView.setVisibility(View.VISIBLE);
      mGroupListView.setVisibility(View.GONE);
    }

    // Sized to the table's count so the enumeration below fills every slot exactly once.
    mGroupNames = new String[count];

    // A Hashtable enumerates in no defined order, so the on-screen order of groups can differ from
    // insertion order. Positions still match because both the adapter and onItemClick use
    // mGroupNames.
    Enumeration<ParticipantGroup> groups = mGroupList.elements();
    while(groups.hasMoreElements())
    {
      ParticipantGroup group = groups.nextElement();
      mGroupNames[index++] = group.getName();
    }
    mGroupListView.setAdapter(new GroupArrayAdapter(this, R.layout.single_select_dialog_row, mGroupNames));
    mGroupListView.setOnItemClickListener(this);
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The position indexes mGroupNames directly; the result carries the group's name, not the
    // group object.
    String choice = mGroupNames[position];
    Intent result = new Intent();
    result.putExtra(SELECT_GROUP_RESULT_KEY, choice);
    setResult(RESULT_OK, result);
    finish();
  }

  /**
   * Its type parameter is named String and hides java.lang.String, so getView casts each item to
   * CharSequence before setting it as text.
   */
  private class GroupArrayAdapter<String> extends ArrayAdapter<String>
  {
    private int viewId;
    private String[] mData;
    private StyleInterface styleInterface = mSettingsManager.getStyleInterface();;

    public GroupArrayAdapter(SelectGroup context, int textViewResourceId, String[] objects)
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
        // The background is styled only on fresh inflation because a recycled row keeps the
        // styling it already got.
        styleInterface.applyThemeToView(retView, StyleInterface.cell_background);
      }
      TextView nameText = (TextView)retView.findViewById(R.id.single_select_row_item_label);
      nameText.setText((CharSequence) mData[position]);
      styleInterface.applyThemeToView(nameText, StyleInterface.strong_text);

      return retView;
    }
  }
}
