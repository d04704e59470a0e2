/*
 * Shows past conference calls that carry a recording link, newest first, with a button on each row
 * that opens playback. onCreate themes the header and table and then starts a background history
 * request behind a progress dialog. Both onResume and the success callback run populateScreen,
 * which rebuilds mPreviousCalls from a copy of the stored history and sets a fresh adapter. The
 * two callbacks share networkDialog with performHistoryUpdate: whichever runs first dismisses it
 * and clears it, so a later dismiss is skipped. Each row passes its link to the click handler
 * through the button's tag, a RecordingInfo.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldanor.common.v10.util.DiagnosticsLog;
import com.prilerex.conference.common.fc.LocalizedFormatter;

import java.util.ArrayList;
import java.util.Collections;

public class Recordings extends Activity {

	private SettingsManager mSettingsManager = null;
	private ApplicationMenu applicationMenu;
	private ListView mPreviousCallListView;
	private TextView mNoCallsTextView;
	private ProgressDialog networkDialog = null;
	/**
	 * Set to this in onCreate before performHistoryUpdate runs, because the progress dialog, the
	 * error dialog and the callbacks all use it as their Context.
	 */
	private Activity activityRef = null;
	/**
	 * Holds only the calls whose recordingLink is longer than five characters; it is rebuilt and
	 * sorted newest first on every populateScreen call.
	 */
	private ArrayList<ConferenceCall> mPreviousCalls;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// lock the screen to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// requestWindowFeature has to be called before setContentView, which comes a few lines
		// later.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
		}

		activityRef = this;

		setContentView(R.layout.call_history);
		mSettingsManager = SettingsManager.getInstance(getApplicationContext());

		StyleInterface styleInterface = mSettingsManager.getStyleInterface();

		applicationMenu = new ApplicationMenu(this);

		// get the global style and set the screen title & background
		LinearLayout screenTitleManager = (LinearLayout)findViewById(R.id.screenTitle);
		screenTitleManager.setBackgroundDrawable(getResources().getDrawable(styleInterface.getDrawableByName("hdr_gradient", this)));
		ImageView screenTitle = (ImageView)findViewById(R.id.screenTitleOverlay);
		screenTitle.setImageDrawable(getResources().getDrawable(styleInterface.getDrawableByName("hdr_logo", this)));
		screenTitleManager.setVisibility(View.VISIBLE);
		LinearLayout tableManager = (LinearLayout)findViewById(R.id.past_call_table_manager);

		styleInterface.applyThemeToView(tableManager, StyleInterface.table);
		
		TextView previousHeader = (TextView)findViewById(R.id.previously_scheduled_textview);
		previousHeader.setText(R.string.previous_recordings);
		styleInterface.applyThemeToView(previousHeader, StyleInterface.table_header);
		mPreviousCallListView = (ListView)findViewById(R.id.previously_scheduled_list);
		
		mNoCallsTextView = (TextView)findViewById(R.id.NoPastCallsTextView);
		mNoCallsTextView.setText(R.string.no_past_recordings);
		styleInterface.applyThemeToView(mNoCallsTextView, StyleInterface.table_text);
		// The request starts once per creation, while the list itself is filled in onResume from
		// the history already stored and filled again when the success callback runs.
		performHistoryUpdate();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, showing whatever history is stored at that moment,
		// even while the network request is still pending.
		populateScreen();
	}

	private void populateScreen() {
		// get the calls that have a recording
		ConferenceCall callAry[] = null;
		ArrayList<ConferenceCall> previousCalls = mSettingsManager.copyHistoryConferenceCalls();
		mPreviousCalls = new ArrayList<ConferenceCall>();
		for (int j= 0; j < previousCalls.size(); j++) {			
			// Example: a 5-character link is left out and a 6-character link is kept.
			if (previousCalls.get(j).recordingLink.length() > 5) {
				mPreviousCalls.add(previousCalls.get(j));
			}
		}
		
		// build call lists for rendering
		int previousCallSize = 0;
		if (mPreviousCalls != null) {
			previousCallSize = mPreviousCalls.size();
		}

		if (previousCallSize > 0) {
			// Sorting happens before the copy into the array, so the adapter's rows follow the
			// newest-first order.
			Collections.sort(mPreviousCalls, ConferenceCall.getStartTimeComparatorReverse());

			mNoCallsTextView.setVisibility(View.GONE);

			callAry = new ConferenceCall[previousCallSize];
			for (int index = 0; index < previousCallSize; index++) {
				callAry[index] = mPreviousCalls.get(index);
			}
			// A new adapter replaces the old one on each call, so the rows are rebuilt from
			// scratch rather than updated in place.
			mPreviousCallListView.setAdapter(new MyListAdapter(this, R.layout.call_history_row, callAry));
			mPreviousCallListView.setVisibility(View.VISIBLE);
		}
		else {
			// With no recorded calls, the empty-state message takes the list's place.
			mNoCallsTextView.setVisibility(View.VISIBLE);
			mPreviousCallListView.setVisibility(View.GONE);
		}
	}
	
	private Runnable HistorySuccessCallback() {
		return new Runnable() {

			@Override
			public void run() {
				// The dismiss is wrapped so that a failure there is only logged and populateScreen
				// still runs.
				try {
					if (networkDialog != null) {
						networkDialog.dismiss();
						networkDialog = null;
					}
				} catch (Exception ex) {
					DiagnosticsLog.addMessage("Exception in HistorySuccessCallback (ignored): " + ex.getMessage(), "EditDetails", Log.ERROR);
				}

				// refresh the list from the updated history
				populateScreen();
			}
		};
	}
	
	private Runnable HistoryFailureCallback() {
		return new Runnable() {

			@Override
			public void run() {
				// Any Exception raised while dismissing or while building and showing the dialog
				// is caught and logged, so none escapes the runnable.
				try {
					if (networkDialog != null) {
						networkDialog.dismiss();
						networkDialog = null;
					}

					String message = BaseNetworkService.augmentNetworkErrorMessage(getString(R.string.get_history_failed), activityRef);
					showErrorDialog(message);
				} catch (Exception ex) {
					DiagnosticsLog.addMessage("Exception in HistoryFailureCallback: " + ex.getMessage(), "EditDetails", Log.ERROR);
				}
			}
		};
	}	
	
	private void showErrorDialog(String message) {
		// Only an OK button is offered; it and the back key both just cancel the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activityRef);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/*
	 * Initiate the asynchronous history update prior to rendering the information. While this operation executes we show a progress dialog which
	 * will be dismissed by the success or failure callback.
	 */
	private boolean performHistoryUpdate() {

		// Indeterminate wait dialog with an empty title; it stays up until one of the two
		// callbacks dismisses it.
		networkDialog = ProgressDialog.show(activityRef, "", getString(R.string.network_wait_dialog_text), true);
		
		// Both callbacks go to the shared background thread: success refreshes the list, and
		// failure shows an error dialog.
		mSettingsManager.getBackgroundThread().RequestBackgroundOperation(false,
			BackgroundThread.BackgroundOperationRequestHistory, null, HistorySuccessCallback(), HistoryFailureCallback(), getApplicationContext());

		// Always returns true; onCreate ignores the result.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return applicationMenu.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Items the ApplicationMenu handles stop here; all others fall through to the default
		// handling.
		if (applicationMenu.onMenuItemSelected(featureId, item)) {
			return true;
		} else {
			return super.onMenuItemSelected(featureId, item);
		}
	}

	/**
	 * Create an ImageSpan based on the resource.
	 * 
	 * @param resource
	 *            the Drawable resource for the ImageSpan
	 * @return ImageSpan to display inline.
	 */
	public ImageSpan createImageSpan(String s, int resource) {
		Drawable icon = getResources().getDrawable(resource);
		// ImageSpan sizes itself from the drawable's bounds, so they are set to the intrinsic
		// width and height first.
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		return new ImageSpan(icon, ImageSpan.ALIGN_BASELINE);
	}

	/*
	 * Use a container class so, we can associate the link with the view in the play button handler
	 */
	private class RecordingInfo {
		/**
		 * The playback dialog is opened with this view's context.
		 */
		public final View view;
		public final String recordingLink;

		public RecordingInfo(View view, String recordingLink) {
			this.view = view;
			this.recordingLink = recordingLink;
		}
	}

	private class MyListAdapter extends ArrayAdapter<ConferenceCall> {
		private ConferenceCall[] items;
		/**
		 * Read once per adapter from the settings singleton and reused for every row.
		 */
		private StyleInterface styleInterface = mSettingsManager.getStyleInterface();

		public MyListAdapter(Context context, int textViewResourceId, ConferenceCall[] items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled rows reuse convertView; the cell background is applied only on inflation
			// because a recycled row already has it.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.call_history_row, null);
				styleInterface.applyThemeToView(v, StyleInterface.cell_background);
			}

			// Building conference call page initial content
			ConferenceCall cc = items[position];

			TextView dateText = (TextView)v.findViewById(R.id.call_date_textview);
			dateText.setText(LocalizedFormatter.FormatDate(cc.getStartTime()));
			styleInterface.applyThemeToView(dateText, StyleInterface.colored_strong_text);
			
			TextView timeText = (TextView)v.findViewById(R.id.call_time_textview);
			timeText.setText(LocalizedFormatter.FormatTime(cc.getStartTime()));
			styleInterface.applyThemeToView(timeText, StyleInterface.colored_strong_text);
			
			TextView noDataText = (TextView)v.findViewById(R.id.call_bridge_textview);
			// Bridge, code and description are hidden on every row, so a row shows only date, time
			// and the recording controls.
			noDataText.setVisibility(View.GONE);
			noDataText = (TextView)v.findViewById(R.id.call_code_textview);
			noDataText.setVisibility(View.GONE);
			noDataText = (TextView)v.findViewById(R.id.call_description_textview);
			noDataText.setVisibility(View.GONE);
	
			String recordingLink = "";
			// get the recording link, if any
			if (cc.recordingLink.length() > 5) {
				recordingLink = cc.recordingLink;
			}

			TextView tvReclink = (TextView)v.findViewById(R.id.recording_link_textview);
			ImageButton recButton = (ImageButton)v.findViewById(R.id.recording_playback_button);

			// No recording, so hide both the text view and button
			if (recordingLink.length() < 5) {
				tvReclink.setVisibility(View.GONE);
				recButton.setVisibility(View.GONE);
			}
			else {  // Show link and button to handle playing the file.
				tvReclink.setText(getString(R.string.click_to_listen));
				tvReclink.setVisibility(View.VISIBLE);
				styleInterface.applyThemeToView(tvReclink, StyleInterface.table_text);

				// The style is looked up again through the row's own context to pick the button
				// image.
				StyleInterface mStyleInterface = SettingsManager.getInstance(v.getContext()).getStyleInterface();

				recButton.setImageDrawable(getResources().getDrawable(mStyleInterface.getDrawableByName("note_smart", v.getContext())));
				
				recButton.setVisibility(View.VISIBLE);

				// The link is read from the tag at click time rather than captured here, so a
				// recycled button plays the link of the row it currently shows.
				recButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View vv) {
						// We use the RecordingInfo object as a container for the recording link.
						RecordingInfo ri = (RecordingInfo)vv.getTag();
						if (ri != null) {
							// A null URI means nothing is played and nothing is logged.
							String uri = ConferenceCall.getDirectRecordingURI(ri.recordingLink);
							if (uri != null) {
								DiagnosticsLog.addMessage("Playing back conference recording " + uri, "CallHistory", Log.INFO);
								new PlaybackDialog(ri.view.getContext(), uri);
							}
						}
					}
				});

				// The tag is replaced on every bind, keeping the button's link in step with its
				// current position.
				recButton.setTag(new RecordingInfo(recButton, recordingLink));
			}
		
			return v;
		}
	}
}
