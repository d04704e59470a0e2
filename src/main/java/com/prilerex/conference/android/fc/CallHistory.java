/*
 * Shows the user's past conference calls as a styled list and refreshes it from the network.
 * onCreate styles the title bar and table, then starts a history request on the settings manager's
 * background thread and shows a blocking progress dialog. Either the success Runnable or the
 * failure Runnable dismisses that dialog. Success redraws the list with populateScreen. Failure
 * shows an error alert instead. populateScreen also runs on every resume, showing whatever history
 * the settings manager already holds. MyListAdapter binds each call to a row, and rows with a
 * usable recording link get a button that opens a PlaybackDialog.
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

/**
 * Activity for the call history screen; it keeps no history of its own and re-reads it from the
 * settings manager each time the list is drawn.
 */
public class CallHistory extends Activity {
	
	/**
	 * Source of the stored call history, the style interface and the background thread used for
	 * the refresh request.
	 */
	private SettingsManager mSettingsManager;

	/**
	 * Non-null only while a history request is outstanding; whichever callback runs first
	 * dismisses it and sets it back to null.
	 */
	private ProgressDialog networkDialog   = null;

	/**
	 * Always this activity; it lets the anonymous Runnables and dialog builders reach the activity
	 * rather than the inner object.
	 */
	private Activity activityRef;

	/**
	 * Replaced by a fresh copy on every populateScreen and then sorted in place.
	 */
	private ArrayList<ConferenceCall>  mPreviousCalls;	
	private TextView mNoCallsTextView;
	private ListView mPreviousCallListView;

	private ApplicationMenu applicationMenu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires requestWindowFeature before setContentView, so the title feature is
		// requested before the layout is set.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
		}
		
		activityRef = this;
		// The layout must be set before any findViewById below, or those lookups find nothing.
		setContentView(R.layout.call_history);
	
		mSettingsManager = SettingsManager.getInstance(getApplicationContext());
		
		StyleInterface styleInterface = mSettingsManager.getStyleInterface();
		
		applicationMenu = new ApplicationMenu(this);
		
		// Apply titlebar styling
		LinearLayout screenTitleManager = (LinearLayout)findViewById(R.id.screenTitle);
		// getDrawableByName yields a resource id, which getResources turns into the actual
		// drawable for the current style.
		screenTitleManager.setBackgroundDrawable(getResources().getDrawable(styleInterface.getDrawableByName("hdr_gradient", this)));
		ImageView screenTitle = (ImageView)findViewById(R.id.screenTitleOverlay);
		screenTitle.setImageDrawable(getResources().getDrawable(styleInterface.getDrawableByName("hdr_logo", this)));
		screenTitleManager.setVisibility(View.VISIBLE);

		LinearLayout tableManager = (LinearLayout)findViewById(R.id.past_call_table_manager);
		styleInterface.applyThemeToView(tableManager, StyleInterface.table);

		TextView previousHeader = (TextView)findViewById(R.id.previously_scheduled_textview);
		styleInterface.applyThemeToView(previousHeader, StyleInterface.table_header);

		mPreviousCallListView = (ListView)findViewById(R.id.previously_scheduled_list);
		mNoCallsTextView = (TextView)findViewById(R.id.NoPastCallsTextView);
		styleInterface.applyThemeToView(mNoCallsTextView, StyleInterface.table_text);
		
		// Request the call history
		performHistoryUpdate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume(){
	    // Android calls onResume after onCreate, so the stored history is shown at once, before
	    // the network request started in onCreate has returned.
	    super.onResume();
	    
		// Display the call history
		populateScreen();
	}
	
    /**
     * Display the call history
     */
    private void populateScreen()
    {
        //
        // Display history.
        //
        mPreviousCalls = mSettingsManager.copyHistoryConferenceCalls();
        
        // The count stays 0 when the copy is null, so a null history and an empty one both show
        // the no-calls text.
        int numberOfPreviousCalls = 0;
        if (mPreviousCalls != null)
            numberOfPreviousCalls = mPreviousCalls.size();
        
        
        if (numberOfPreviousCalls > 0)
        {
            // Sorts with the start-time comparator ConferenceCall supplies; the adapter shows
            // calls in exactly this order.
            Collections.sort(mPreviousCalls, ConferenceCall.getStartTimeComparatorReverse());
            
            mNoCallsTextView.setVisibility(View.GONE);

            // The adapter takes an array and indexes it by row position; with 3 calls the array
            // holds indices 0 to 2 and row 1 shows element 1.
            ConferenceCall[] previousCallArray = new ConferenceCall[numberOfPreviousCalls];
            for (int i = 0; i < numberOfPreviousCalls; i++)
            {
                previousCallArray[i] = mPreviousCalls.get(i);
            }

            // A new adapter is built on each call, so the list always reflects the latest copy.
            mPreviousCallListView.setAdapter(new MyListAdapter(this, R.layout.call_history_row, previousCallArray));
            mPreviousCallListView.setVisibility(View.VISIBLE);
        }
        else
        {
            mNoCallsTextView.setVisibility(View.VISIBLE);
            mPreviousCallListView.setVisibility(View.GONE);
        }
    }
    
	/**
	 * Builds the Runnable run when the history request succeeds. A failure while dismissing the
	 * dialog is logged and ignored so that populateScreen still redraws the list.
	 */
	private Runnable HistorySuccessCallback() {
		
		Runnable myRunnableCode = new Runnable() {  
			public void run() {
				
				try {
					if (networkDialog != null)
					{
						networkDialog.dismiss();
						networkDialog = null;
					}
		        } catch (Exception ex) {
		        	DiagnosticsLog.addMessage("Exception in HistorySuccessCallback (ignored): " + ex.getMessage(), "EditDetails", Log.ERROR);
		        }
		        
		        // Display History
				populateScreen();
			}
		};
		return myRunnableCode;
	}
	
	/**
	 * Builds the Runnable run when the history request fails. If any step throws, the exception is
	 * only logged and no error alert appears.
	 */
	private Runnable HistoryFailureCallback() {
		
		Runnable myRunnableCode = new Runnable() {  
			public void run() {
				 
				try {
					if (networkDialog != null)
					{
						networkDialog.dismiss();
						networkDialog = null;
					}

	                // BaseNetworkService adds network detail to the base failure text before it is
	                // shown.
	                String myMsg = BaseNetworkService.augmentNetworkErrorMessage(getString(R.string.get_history_failed), activityRef);
	                
					showErrorDialog(myMsg);

		        } catch (Exception ex) {
		        	DiagnosticsLog.addMessage("Exception in HistoryFailureCallback: " + ex.getMessage(), "EditDetails", Log.ERROR);
		        }
	         }
		};
		return myRunnableCode;
	}

	/**
	 * Shows a cancelable alert with one OK button that only closes it.
	 */
	private void showErrorDialog(String errorMessageToDisplay) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activityRef);

		builder.setMessage(errorMessageToDisplay);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	} 

    /**
     * This method will initiate a call history update request.
     * The request is processed in a background thread
     * and results handled via callbacks
     */
    private boolean performHistoryUpdate()
    {
		// Lock screen - network call imminent
		networkDialog = ProgressDialog.show(activityRef, "", getString(R.string.network_wait_dialog_text), true);
		
    	// Request a call history update
    	mSettingsManager.getBackgroundThread().RequestBackgroundOperation(
    			false, 
				BackgroundThread.BackgroundOperationRequestHistory, 
				null,
				HistorySuccessCallback(),
				HistoryFailureCallback(),
				getApplicationContext());
    	
        // The result is fixed at true because success or failure is reported later through the
        // callbacks, not here.
        return true;
    }

	
	/**
	 * The Call History screen uses the normal application menu
	 */
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Options menu creation is delegated to the shared application menu.
		return applicationMenu.onCreateOptionsMenu(menu);
	}

	@Override 
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The shared menu gets first chance at the item; only unhandled items fall through to the
		// Activity default.
		if (applicationMenu.onMenuItemSelected(featureId, item))
			return true;	// The menu master handled it
		return super.onMenuItemSelected(featureId, item);			// Or else pass it on
	}

    /**
     * Adapter over a fixed ConferenceCall array that builds one call_history_row per call.
     */
    private class MyListAdapter extends ArrayAdapter<ConferenceCall> {
        private ConferenceCall[]                items;
        /**
         * Initialised from the outer activity's settings manager, so the adapter can only be
         * created after onCreate has assigned it.
         */
        private StyleInterface styleInterface = mSettingsManager.getStyleInterface();          
 
        public MyListAdapter(Context context, int textViewResourceId, ConferenceCall[] items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Rows are reused. The cell_background theme is applied to the row only when it is first inflated, so
            // per-call content and visibility must be reset on every bind.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.call_history_row, null);
                styleInterface.applyThemeToView(v, StyleInterface.cell_background);
            }
            ConferenceCall      myCall = items[position];
 
            // -------- Date/Time Row-------
            TextView callDateTextView = (TextView)v.findViewById(R.id.call_date_textview);
            // Date and time both come from the call's start time, formatted separately by
            // LocalizedFormatter.
            callDateTextView.setText(LocalizedFormatter.FormatDate(myCall.getStartTime()));
            styleInterface.applyThemeToView(callDateTextView, StyleInterface.colored_strong_text);
            
            // Show the call time in the custom Locale
            TextView callTimeTextView = (TextView)v.findViewById(R.id.call_time_textview);
            callTimeTextView.setText(LocalizedFormatter.FormatTime(myCall.getStartTime()));
            styleInterface.applyThemeToView(callTimeTextView, StyleInterface.colored_strong_text);
    
            // -------- Logistics -------
            TextView callBridgeTextView = (TextView)v.findViewById(R.id.call_bridge_textview);
            callBridgeTextView.setText(myCall.getDialinNumber().getPhoneNumber());
            styleInterface.applyThemeToView(callBridgeTextView, StyleInterface.table_text);
            
            TextView callCodeTextView = (TextView)v.findViewById(R.id.call_code_textview);
            callCodeTextView.setText(myCall.getDialinNumber().getFormattedAccessCode());
            styleInterface.applyThemeToView(callCodeTextView, StyleInterface.table_text);
            
            // ---------------Description-------------
            TextView callDescriptionTextView = (TextView)v.findViewById(R.id.call_description_textview);
            String parDescription = myCall.getTopic();
            
            // A null or empty topic hides the description line entirely rather than showing a
            // blank one.
            if ((parDescription == null) || (parDescription.length() < 1)) {
            	callDescriptionTextView.setVisibility(View.GONE);
            }
            else {
                callDescriptionTextView.setText(myCall.getTopic());
                // A recycled row may have hidden the description
                callDescriptionTextView.setVisibility(View.VISIBLE);
                styleInterface.applyThemeToView(callDescriptionTextView, StyleInterface.table_text);
            }
            
            // ---------------Recording Link-------------
            String parRecLink = "";
            // Only a link longer than 5 characters is taken; for example a 5-character link leaves
            // parRecLink empty, while a 6-character one is used.
            if (myCall.recordingLink.length() > 5) {
            	parRecLink = myCall.recordingLink; 
            }
            TextView tvReclink = (TextView)v.findViewById(R.id.recording_link_textview);
            ImageButton recButton = (ImageButton)v.findViewById(R.id.recording_playback_button);
            
            // An empty parRecLink has length 0 and lands here, so rows without a usable link hide
            // both the label and the button.
            if (parRecLink.length() < 5) {
            	tvReclink.setVisibility(View.GONE);
            	recButton.setVisibility(View.GONE);
            }
            else {
            	tvReclink.setText(getString(R.string.recording_available));
            	tvReclink.setVisibility(View.VISIBLE);
                styleInterface.applyThemeToView(tvReclink, StyleInterface.table_text);
            	
                // Setup the playback button
                StyleInterface styleInterface = SettingsManager.getInstance(v.getContext()).getStyleInterface();
                // The playback icon is resolved by name through a style interface fetched for the
                // row's context, then set on the button.
                recButton.setImageDrawable(getResources().getDrawable(styleInterface.getDrawableByName("note_smart", v.getContext())));
                recButton.setVisibility(View.VISIBLE);
                // The listener reads the button's tag at click time, so a recycled row plays the
                // link from its most recent bind.
                recButton.setOnClickListener(
                    	new View.OnClickListener() {
                            @Override
                            public void onClick(View vv) {
                            	// A null tag means nothing was attached to the button, and the
                            	// click is ignored.
                            	RecordingInfo ri = (RecordingInfo)vv.getTag();
                            	if (ri != null) {
                                	// Start playback dialog...
                					
                					String link = ConferenceCall.getDirectRecordingURI(ri.recordingLink);

                					// getDirectRecordingURI may return null, in which case no
                					// dialog opens and nothing is logged.
                					if (link != null) {
                                    	DiagnosticsLog.addMessage("Playing back conference recording " + link, "CallHistory", Log.INFO);
                    	            	
                    	            	new PlaybackDialog(ri.view.getContext(), link);
                					}
                            	}
                            }
                        });
                // Each bind replaces the tag, keeping the button paired with the current call's
                // link.
                recButton.setTag(new RecordingInfo(recButton, parRecLink));
            }
            return v;
        }
    }

    /**
     * Pairs a playback button with its recording link; the view's context is what opens the
     * PlaybackDialog.
     */
    private class RecordingInfo
    {
    	public final View view;
    	public final String recordingLink;
    	
    	public RecordingInfo(View parView, String parRecLink) {
    		view = parView;
        	recordingLink = parRecLink;
    	}
    }
    
    
    /**
     * <b>createImageSpan()</b>
     * <p>
     * Method to create an image span from a drawable resource
     * <p>
     * @param key
     * @param resource
     */
    public ImageSpan createImageSpan(String key, int resource)
    {
    	// Return object
    	ImageSpan retSpan = null;
    	
        // Loads the drawable for the given resource id; the key argument plays no part in the
        // result.
        Drawable d = getResources().getDrawable(resource);
        // ImageSpan draws using the drawable's bounds, so they are set to its intrinsic size;
        // without this the image would have empty bounds.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The image is aligned to the text baseline rather than to the bottom of the line.
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE); 		
        
        // Set the return
        retSpan = span;
        
        // Return
        return retSpan;
    }
    

	
}
