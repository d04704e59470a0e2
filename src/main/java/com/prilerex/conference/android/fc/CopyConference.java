package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldanor.common.v10.util.DiagnosticsLog;
import com.prilerex.conference.common.fc.LocalizedFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;

/**
 * Lists scheduled conference calls by start time. Long-pressing a row offers call, edit, copy and
 * delete.
 */
public class CopyConference extends Activity {
	private TextView mNoCallsTextView;
	private ListView mcallListView;
	private ProgressDialog networkDialog;
	private SettingsManager mSettingsManager;
	private Activity activityRef;
	private boolean m_updateAccount = false;	
	private Object mSelectedContextItem = null;
	private ArrayList<ConferenceCall> mCallListData;
    private ApplicationMenu applicationMenu;
	private int idToDelete = 0;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (customTitleSupported) getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);                         
		setContentView(R.layout.scheduled_conferences);
		activityRef = this;

		// Get business logic layer data access object
		mSettingsManager = SettingsManager.getInstance(getApplicationContext());
		StyleInterface styleInterface = mSettingsManager.getStyleInterface();

		applicationMenu = new ApplicationMenu(this);
	    // Set the header
		LinearLayout screenTitleManager = (LinearLayout)findViewById(R.id.screenTitle);
		screenTitleManager.setBackgroundDrawable(getResources().getDrawable(styleInterface.getDrawableByName("hdr_gradient", this)));
		ImageView screenTitle = (ImageView) findViewById(R.id.screenTitleOverlay);
		screenTitle.setImageDrawable(getResources().getDrawable(styleInterface.getDrawableByName("hdr_logo", this)));
		screenTitleManager.setVisibility(View.VISIBLE);
		
		LinearLayout tableManager = (LinearLayout)findViewById(R.id.scheduled_conference_table_manager);
		styleInterface.applyThemeToView(tableManager, StyleInterface.table);
		
		
		TextView tableHeader = (TextView)findViewById(R.id.scheduled_conference_list_textview);
		styleInterface.applyThemeToView(tableHeader, StyleInterface.table_header);
		
		// Set up buttons
		Button mScheduleCallButton = (Button)findViewById(R.id.mainScheduleCallButton);
		styleInterface.applyThemeToView(mScheduleCallButton, StyleInterface.button);
		mScheduleCallButton.setText(getString(R.string.schedule_conference_label));
		mScheduleCallButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialinNumber d = mSettingsManager.getDefaultDialinNumber();
				// Without a default dial-in number no draft is created and only the error is
				// shown.
				if (d == null) {
					showErrorDialog(getString(R.string.error_no_dialin));
				} else {
					ConferenceCall c = new ConferenceCall();
					// The new draft gets the next id, the default dial-in, an empty topic, the
					// current time and the first duration option. EditDetails opens it as a new
					// call.
					c.setId(mSettingsManager.getNextId());
					c.setPhoneNumber(d);
					c.setTopic("");
					c.setStartTime(new Date(System.currentTimeMillis()));
					c.setDuration(mSettingsManager.getDurationByIndex(0));
					mSettingsManager.setDraftConferenceCall(c);
										
					Intent intent = new Intent(activityRef, EditDetails.class);
					intent.putExtra(EditDetails.editExistingCall, false);
					activityRef.startActivity(intent);
				}
			}
		});
		
		// Set up call list	
		mNoCallsTextView = (TextView)findViewById(R.id.NoPastCallsTextView);
		styleInterface.applyThemeToView(mNoCallsTextView, StyleInterface.table_text);
		
		mcallListView = (ListView) findViewById(R.id.scheduled_conference_list);
		// Set up row click handler
		mcallListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The tag is the row's ConferenceCall, set in getView. A plain click does nothing.
				Object selectedItem = v.getTag();
				// Actions on a call are offered through the context menu
				if (selectedItem instanceof ConferenceCall) {
					ConferenceCall call = (ConferenceCall) selectedItem;
				}
			}
		});
		populateScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume refreshes the list so changes made in EditDetails show on return. On first
		// start both onCreate and onResume populate the list.
		populateScreen();
	} 
	
	private void populateScreen() {
		// Set after a call is placed, so the account update is requested once, on the next
		// refresh.
		if (m_updateAccount) {
			m_updateAccount = false;
			DiagnosticsLog.addMessage("requesting account update", "CopyConference", Log.INFO);
			SettingsManager.getInstance(null).requestAccountUpdate();
		}
		// Populate call history list
		// Get a copy because people like to scribble on theirs
		mCallListData = mSettingsManager.copyScheduledConferenceCalls();
		// The text is always set but is shown only when the list is null or empty.
		mNoCallsTextView.setText(getString(R.string.NoPastCalls));
		int count = 0;
		if (mCallListData != null) {
			count = mCallListData.size();
		} 
		// If have data, display it
		if (count > 0) {
			Collections.sort(mCallListData, ConferenceCall.getStartTimeComparator());
			mNoCallsTextView.setVisibility(View.GONE);
			mcallListView.setVisibility(View.VISIBLE);
		    ConferenceCall[] calls = new ConferenceCall[count];
		    for (int i = 0; i < count; i++) {
				calls[i] = mCallListData.get(i);
			}
			mcallListView.setAdapter(new MyListAdapter(activityRef, R.layout.conference_row, calls));
		} else {
			mcallListView.setVisibility(View.GONE);
			mNoCallsTextView.setVisibility(View.VISIBLE);
		}
	} 

	/**
	 * Move the start time of a copied conference call to today,
	 * keeping its time of day
	 * @param call
	 */
	
	public static void adjustStartTime(ConferenceCall call) {
		// Changes the Date returned by getStartTime and keeps its time of day.
		Date startTime = call.getStartTime();
		Calendar now = Calendar.getInstance();
		// The day is 1 while the year and month change, so a day past the end of the stored or
		// the new month cannot roll over into the next one.
		startTime.setDate(1);
		// Date.setYear counts from 1900. Calendar and Date both count months from zero, so the
		// month passes through unchanged.
		startTime.setYear(now.get(Calendar.YEAR) - 1900);
		startTime.setMonth(now.get(Calendar.MONTH));
		startTime.setDate(now.get(Calendar.DAY_OF_MONTH));
		
		call.setStartTime(startTime);
		
	}
	
	/**
	 * Rounding for when duration is set
	 * @param call
	 */
	
	private void adjustDuration(ConferenceCall call) {
		long duration = mSettingsManager.getRoundedDuration(call.getDuration());
		call.setDuration(duration);
	}
	
	
	/**
	 * Override so application menu can generate menu.
	 * This is called once, the first time the options menu is
	 * displayed.  To update the menu every time it is displayed,
	 * see onPrepareOptionsMenu().
	 * 
	 * @param menu A design time blank menu item
	 * @return result The application menu's value; must be true to
	 * get menu to actually display.
	 * 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns the application menu's result rather than the superclass value.
		super.onCreateOptionsMenu(menu);
		// override right value
		return applicationMenu.onCreateOptionsMenu(menu);
	}

	
	/**
	 * Called whenever a user selects an options menu item.
	 * @param featureId The feature Id of this menu item, always 0 for main options menu.
	 * @param item The item that is associated with this menu item.
	 * @return Return true to consume the click here and go no further.
	 * 
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (applicationMenu.onMenuItemSelected(featureId, item)) {
			return true;

		} else {
			// Now check parent's choices
			return super.onMenuItemSelected(featureId, item);
		}
	}	
	
    /**
     * Override so can implement context menu for entries in the call list.
     * 
     * @param menu The context menu that is being built
     * @param v The view for which the context menu is being built
     * @param menuInfo Extra info about the item for which the context menu should be shown. This
     * information will vary depending on the class of view.
	 *
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	// Do should also call parents 
    	super.onCreateContextMenu(menu, v, menuInfo);
    	// Remembered here because onContextItemSelected receives only the MenuItem, not the row
    	// view.
    	mSelectedContextItem = v.getTag();
    	if (mSelectedContextItem instanceof ConferenceCall) {
    		// These ids match the cases in onContextItemSelected: CALL_NOW calls, VIEW_EDIT_CALL
    		// edits, CLONE_EDIT_CALL copies and DELETE_CALL deletes.
    		int [] items = {ApplicationMenu.CALL_NOW, ApplicationMenu.VIEW_EDIT_CALL, ApplicationMenu.CLONE_EDIT_CALL, ApplicationMenu.DELETE_CALL};
    		applicationMenu.onCreateContextMenu(menu, v, menuInfo, items);
    	} 
    }    
    
	// Show an error message with an OK button
	private void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activityRef);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
    /**
     * Override so can handle context menu selection.
     * 
     * @param item The selected item
	 *
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// Allow parent to handle any details first
    	super.onContextItemSelected(item);
    	boolean result;
    	// Null when the long-pressed view carried no tag.
    	if (mSelectedContextItem == null) {
    		return false;
    	} 
    	if (mSelectedContextItem instanceof ConferenceCall) {
    		switch(item.getItemId()) {
			case ApplicationMenu.CALL_NOW:
	    		DialinNumber d = ((ConferenceCall)mSelectedContextItem).getDialinNumber();
	    		// An existing phone call blocks dialing.
	    		if (BaseNetworkService.isPhoneInUse(this, "Place call")) {
	                showErrorDialog(getString(R.string.error_phone_in_use));
	    		} else {
	    			// Need to save first in case phone decides to quit on us
	    			mSettingsManager.saveDirtyData();
					Uri uri = d == null ? null : d.getPhoneUri(mSettingsManager, this);
					// With no dial-in number or no dialable uri the item is still consumed, but
					// nothing is dialed and no account update is flagged.
					if (uri == null) {
						return true;
					}
					DiagnosticsLog.addMessage("CallNow", "Home", Log.INFO);
	    			Intent i = new Intent(Intent.ACTION_CALL);
	    			i.setData(uri);
	    			startActivity(i);
	    			// Makes the next populateScreen request an account update once the user
	    			// returns.
	    			m_updateAccount = true;
	    		}
				result = true;
				break;
			case ApplicationMenu.VIEW_EDIT_CALL:
				if (mSelectedContextItem instanceof ConferenceCall) {
					// The draft is a clone of the listed call. VIEW_EDIT_CALL and CLONE_EDIT_CALL differ
					// only in the editExistingCall flag.
					mSettingsManager.setDraftConferenceCall(((ConferenceCall)mSelectedContextItem).clone());
					Intent i = new Intent(this, EditDetails.class);
					i.putExtra(EditDetails.editExistingCall, true);
					startActivity(i);
	    			result = true;
				} else {
					result = false;
				}
				break;
			case ApplicationMenu.DELETE_CALL:
				confirmDelete(getString(R.string.delete_prompt), (ConferenceCall)mSelectedContextItem);
    			result = true;
				break;
			case ApplicationMenu.CLONE_EDIT_CALL:
				if (mSelectedContextItem instanceof ConferenceCall) {
					mSettingsManager.setDraftConferenceCall(((ConferenceCall)mSelectedContextItem).clone());
					Intent i = new Intent(this, EditDetails.class);
					i.putExtra(EditDetails.editExistingCall, false);
					startActivity(i);
	    			result = true;
				} else {
					result = false;
				}
				break;
			default:
	    		result = false;
				break;
    		}
    	} else {
    		result = false;
    	}
    	return result;
    }
    

	// Bring up confirmation box
	private void confirmDelete(String message, ConferenceCall conferenceCall) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activityRef);
		builder.setMessage(message);
		builder.setCancelable(true);
		// Kept in a field because the dialog and success callbacks read it later. A second delete
		// prompt overwrites it.
		idToDelete = conferenceCall.getId();		
		builder.setPositiveButton(getString(R.string.delete),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						performDeleteCall(idToDelete);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	// Clean up background operation stuff and display status
	private Runnable DeletionSuccessCallback() {
		return new Runnable() {
			public void run() {
				// executed when background op is completed                                          
				try {
					if (networkDialog != null) {
						networkDialog.dismiss();
						networkDialog = null;
					}
					
					// The local copy is removed only after the background delete succeeds. The
					// list is then refreshed and the screen closed.
					mSettingsManager.deleteConferenceCall(idToDelete);
					// force refresh
					populateScreen();
					// Clear the confirmation prompt
					mSettingsManager.getCallConfirmationPrompt();
					mSettingsManager.setCallConfirmationPrompt(null);
					activityRef.finish();

				} catch (Exception ex) {
					DiagnosticsLog.addMessage("Exception in confirmDeleteSuccess: " + ex.getMessage(), "CopyConference", Log.ERROR);
				}	
			}
		};
	}
    	

	// Bring up error report for failure to delete
	private Runnable DeletionFailureCallback() {
		return new Runnable() {
			public void run() {
				// executed when background op has failed   
				// Dismiss any modal
				try {
					if (networkDialog != null) {
						networkDialog.dismiss();
						networkDialog = null;
					}

					// The failure message depends on isIcBranded.
					if (mSettingsManager.getStyleInterface().isIcBranded()) {
						showErrorDialog(BaseNetworkService.augmentNetworkErrorMessage(getString(R.string.confirm_failed_charges), activityRef));
					} else {
						showErrorDialog(BaseNetworkService.augmentNetworkErrorMessage(getString(R.string.confirm_failed_no_charges), activityRef));
					}
				} catch (Exception ex) {
					DiagnosticsLog.addMessage("Exception in confirmFailure: " + ex.getMessage(), "CopyConference", Log.ERROR);
				}	
			}
		};
	}	    
	
	/* Start background delete call operation */
	private boolean performDeleteCall(int id) {
		// new Handler() binds to the calling thread's looper. This runs from the dialog click on
		// the main thread.
		mSettingsManager.getBackgroundThread().setUiHandler(new Handler());
		
		// Indeterminate dialog, dismissed by whichever callback runs.
		networkDialog = ProgressDialog.show(activityRef, "", getString(R.string.network_wait_dialog_text), true);
		Hashtable apiParams = new Hashtable();
		// The call id is sent under the key "id".
		apiParams.put("id", id);
		mSettingsManager.getBackgroundThread().RequestBackgroundOperation(false, BackgroundThread.BackgroundOperationRequestCancelScheduledConference, apiParams, DeletionSuccessCallback(), DeletionFailureCallback(), getApplicationContext());

		
		return true;
	}    
    
	// Adapter to customize display of the list
	private class MyListAdapter extends ArrayAdapter<ConferenceCall> {

		private ConferenceCall[] items;
		private Context myContext;
		/**
		 * Read from the outer activity's mSettingsManager, so the adapter can only be built after
		 * onCreate sets it.
		 */
		private StyleInterface styleInterface = mSettingsManager.getStyleInterface();
		public MyListAdapter(Context context, int viewResourceId, ConferenceCall[] items) {
			super(context, viewResourceId, items);
			myContext = context;
			this.items = items;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			int mainResource = R.layout.call_history_row;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(mainResource, null);
				// The theme is applied only to newly inflated rows. Recycled views keep theirs.
				styleInterface.applyThemeToView(v, StyleInterface.cell_background);		
			}
			ConferenceCall call = items[position];
			
			// Allow context menu to handle actions
			CopyConference.this.registerForContextMenu(v);
			v.setTag(call);
			
			Date startTime = call.getStartTime();	
			TextView dateText = (TextView) v.findViewById(R.id.call_date_textview);
			dateText.setText(LocalizedFormatter.FormatDate(startTime));
			styleInterface.applyThemeToView(dateText, StyleInterface.colored_strong_text);
			
			TextView timeText = (TextView) v.findViewById(R.id.call_time_textview);
			timeText.setText(LocalizedFormatter.FormatTime(startTime));
			styleInterface.applyThemeToView(timeText, StyleInterface.colored_strong_text);
			

			TextView dialinText = (TextView) v.findViewById(R.id.call_bridge_textview);
			styleInterface.applyThemeToView(dialinText, StyleInterface.table_text);
			TextView accessCodeText = (TextView) v.findViewById(R.id.call_code_textview);
			styleInterface.applyThemeToView(accessCodeText, StyleInterface.table_text);

			DialinNumber d = call.getDialinNumber();
			if (d != null) {
				dialinText.setText(d.getPhoneNumber());
				accessCodeText.setText(call.getDialinNumber().getFormattedAccessCode());
			} else {
				dialinText.setText("");
				accessCodeText.setText("");
			}
			
			TextView descriptionText = (TextView) v.findViewById(R.id.call_description_textview);
			String topic = call.getTopic();
			// A null or empty topic hides the description line.
			if (topic == null || topic.length() < 1) {
				descriptionText.setVisibility(View.GONE);
			} else {
				descriptionText.setText(call.getTopic());
				descriptionText.setVisibility(View.VISIBLE);
				styleInterface.applyThemeToView(descriptionText, StyleInterface.table_text);
			}
			return v;	
		}
	}    
    
}
