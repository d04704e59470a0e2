/*
 * Activity that shows a list of strings as a single-choice list with radio buttons, and closes as
 * soon as a row is tapped. Callers build the launching Intent with createIntent, which packs the
 * items and the preselected index as extras. onCreate unpacks the extras and sets up the views,
 * and each onResume either fills the list or shows the empty-list message. The tapped position is
 * passed to itemClicked just before finish; itemClicked is empty here, so a subclass can override
 * it to act on the choice.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class RadioDropDown extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Extra keys shared by createIntent, which writes them, and processParameters, which reads
	 * them.
	 */
	protected static final java.lang.String SELECTION = "SELECTION";
	protected static final java.lang.String ITEMS = "ITEMS";
	private java.lang.String[] m_items = null;
	private ListView mItemListView;
	private TextView mNoItemsTextView;
	private int m_selection;

	/**
	 * Uses selection 0, so the first row starts checked.
	 */
	public static Intent createIntent(Activity activity, java.lang.String[] items, Class<?> dialog) {
		return createIntent(activity, items, 0, dialog);
	}

	public static Intent createIntent(Activity activity, java.lang.String[] items, int selection, Class<?> dialog) {

		Intent i = new Intent(activity, dialog);

		// If an instance of the target activity is already in the task, the activities above it
		// are cleared and that top instance receives the intent instead of a new one being
		// created.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// The array is copied into an ArrayList so it can travel as an extra; processParameters
		// casts it back to ArrayList.
		ArrayList<java.lang.String> it = new ArrayList<java.lang.String>();
		for (int j = 0; j < items.length; j++) {
			it.add(items[j]);
		}
		i.putExtra(ITEMS, it);

		i.putExtra(SELECTION, selection);

		return i;
	}

	/**
	 * Rebuilds the item array in its original order. getInt returns 0 when SELECTION is absent.
	 */
	private void processParameters() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			ArrayList<java.lang.String> it = (ArrayList<java.lang.String>) extras.get(ITEMS);
			m_items = new java.lang.String[it.size()];
			for (int i = 0; i < it.size(); i++) {
				m_items[i] = it.get(i);
			}
			m_selection = extras.getInt(SELECTION);
		}

	}

	/**
	 * String here is the class's own type parameter, not java.lang.String, which is why getView
	 * casts mData[position] to CharSequence.
	 */
	private class RadioArrayAdapter<String> extends ArrayAdapter<String> {
		private String[] mData;
		private int viewId;
		private int selectedIndex = -1;

		public RadioArrayAdapter(Context parent, int textViewResourceId, int selection, String[] objects) {
			super(parent, textViewResourceId, objects);
			mData = objects;
			viewId = textViewResourceId;
			this.selectedIndex = selection;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Row views are reused, so each call must set both the label and the check state; the
			// else branch clears a check left over from an earlier row.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(viewId, null);
			}
			SettingsManager mSettingsManager = SettingsManager.getInstance(getApplicationContext());
			StyleInterface styleInterface = mSettingsManager.getStyleInterface();
			TextView nameText = (TextView) v.findViewById(R.id.single_select_row_item_label);
			nameText.setText((CharSequence) mData[position]);
			styleInterface.applyThemeToView(nameText, StyleInterface.strong_text);

			RadioGroup rg = (RadioGroup) v.findViewById(R.id.single_select_dialog_row_radiogroup);
			RadioButton rb = (RadioButton) v.findViewById(R.id.single_select_dialog_row_is_selected);
			// A selection outside 0 to count-1, such as -1, leaves every row unchecked.
			if (position == selectedIndex) {
				rb.setChecked(true);
			} else
				rg.clearCheck();

			return v;
		}
	}

	/**
	 * processParameters must run here, because populateScreen in onResume reads m_items and
	 * m_selection.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		processParameters();

		setContentView(R.layout.single_select_dialog);

		SettingsManager mSettingsManager = SettingsManager.getInstance(getApplicationContext());
		StyleInterface styleInterface = mSettingsManager.getStyleInterface();
		TextView screenHeader = (TextView) findViewById(R.id.single_select_dialog_title_textview);
		styleInterface.applyThemeToView(screenHeader, StyleInterface.screen_header);

		mItemListView = (ListView) findViewById(R.id.single_select_dialog_item_list);

		mNoItemsTextView = (TextView) findViewById(R.id.single_select_dialog_empty_textview);
		mNoItemsTextView.setText(R.string.NoAccessCodes);
		styleInterface.applyThemeToView(mNoItemsTextView, StyleInterface.strong_text);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is rebuilt every time the activity comes back to the foreground.
		populateScreen();
	}

	private void populateScreen() {
		int count = m_items.length;
		// An empty item array hides the list and shows the no-items text instead.
		if (count > 0) {
			mNoItemsTextView.setVisibility(View.GONE);
			mItemListView.setVisibility(View.VISIBLE);
			mItemListView.setAdapter(new RadioArrayAdapter<java.lang.String>(this, R.layout.single_select_dialog_row,
					m_selection, m_items));
			mItemListView.setOnItemClickListener(this);
			mItemListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		} else {
			mNoItemsTextView.setVisibility(View.VISIBLE);
			mItemListView.setVisibility(View.GONE);
		}
	}

	/**
	 * finish follows immediately, so a subclass that wants to return a result has to set it inside
	 * itemClicked.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		itemClicked(position);
		finish();
	}

	public void itemClicked(int position) {
	}

}
