/*
 * Runs the app's home screen. It shows the next scheduled conference call, one row per distinct
 * dial-in phone number with its access code and PIN, and buttons to schedule a new call or open
 * the conference lists. onCreate styles and wires the views and registers a Handler with
 * SettingsManager so scheduled-call alerts reach this screen. onStart sends the user to Login when
 * there is no token, and otherwise may ask the background thread for fresh account data. onResume
 * redraws the screen and handles an alarm intent. Every place that dials does the same steps: it
 * checks that the phone is free, saves dirty data, builds an ACTION_CALL intent from the dial-in's
 * uri, and sets m_updateAccount, so the next populateScreen requests an account update.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldanor.common.v10.util.DiagnosticsLog;
import com.prilerex.conference.common.fc.DeviceInfo;
import com.prilerex.conference.common.fc.LocalizedFormatter;

import java.util.ArrayList;
import java.util.Date;

public class Home extends Activity {
	private static final String TAG = "Home";
	/**
	 * Set to this in onCreate, so the anonymous listeners can use the activity as the context for
	 * dialogs and intents.
	 */
	private Activity activityRef;
	private ApplicationMenu applicationMenu;
	/**
	 * Registered with SettingsManager as the alert handler; onDestroy clears the registration only
	 * while it still points at this instance.
	 */
	private Handler messageHandler;
	
	private ListView m_upcomingCallsListView;
	private TextView mNoCallsTextView;
	private View m_upsellSeparator;
	private TextView m_upsellTeaser;
	private ImageButton m_upsellButton;
	/**
	 * Reloaded on every populateScreen; getSelectedDialin searches this list for the row strings
	 * the dial-in adapter shows.
	 */
	private ArrayList<DialinNumber> mDialinNumbers;
	private ListView mDialinNumberListView;
	private ArrayList<ConferenceCall> mConferenceCalls;
	private SettingsManager mSettingsManager;
	/**
	 * Set to true after a call intent is started, then read and reset by the next populateScreen,
	 * which requests one account update for it.
	 */
	private boolean m_updateAccount = false;
	/**
	 * The tag of the view that opened the context menu, kept because onContextItemSelected only
	 * gets the MenuItem. Only DialinNumber and ConferenceCall tags lead to menu entries.
	 */
	private Object mSelectedContextItem = null;

	/**
	 * Builds a draft call and opens EditDetails on it: next id, the default dial-in, an empty
	 * topic, a start time of now, and the first duration option. Without a default dial-in it only
	 * shows an error dialog.
	 */
	public void onScheduleNew() {
		DialinNumber d = mSettingsManager.getDefaultDialinNumber();
		if (d == null) {
			showErrorDialog(getString(R.string.error_no_dialin));
		} else {
			ConferenceCall c = new ConferenceCall();
			c.setId(mSettingsManager.getNextId());
			c.setPhoneNumber(d);
			c.setTopic("");
			c.setStartTime(new Date(System.currentTimeMillis()));
			c.setDuration(mSettingsManager.getDurationByIndex(0));
			mSettingsManager.setDraftConferenceCall(c);
			Intent intent = new Intent(activityRef, EditDetails.class);
			// Only the editExistingCall flag travels in the intent; the call itself is handed over
			// as the SettingsManager draft set just above.
			intent.putExtra(EditDetails.editExistingCall, false);
			activityRef.startActivity(intent);
		}	
	}	
	
	public void onViewAll() {

		// The icon, label and launchable arrays are parallel: index 0 pairs the upcoming icon and
		// label with CopyConference, index 1 pairs history with CallHistory. They must keep the
		// same length and order.
		int[] icons = new int[] {R.drawable.ic_menu_upcoming, R.drawable.ic_menu_history};
		int[] items = new int[] { R.string.menu_upcoming, R.string.menu_history };
		String[] launchables = new String[] { CopyConference.class.getName(),
				CallHistory.class.getName() };

		Intent i = ListMenu.createIntent(this, R.string.menu_conferences, icons, items, launchables);
		startActivity(i);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StyleInterface.activitySetup(this, R.layout.main, R.id.home_upcoming_table_manager, R.id.upcoming_schedule_textview );
		
		mSettingsManager = SettingsManager.getInstance(getApplicationContext());
		StyleInterface styleInterface = mSettingsManager.getStyleInterface();
		
		// dialin section header
		TextView myMainDesc = (TextView) findViewById(R.id.conference_dialin_textview);
		styleInterface.applyThemeToView(myMainDesc, StyleInterface.table_header);
		LinearLayout tableManager = (LinearLayout) findViewById(R.id.home_dialin_table_manager);
		styleInterface.applyThemeToView(tableManager, StyleInterface.table);
		
		DiagnosticsLog.addMessage("Home activity created.", TAG, Log.INFO);
		
		activityRef = this;
		// create message handler, so we can receive scheduled call alerts
		messageHandler = new Handler() {
			@Override
			public void handleMessage( Message msg) {
				String sMSecs = msg.obj.toString();
				long when = Long.parseLong(sMSecs);

				Date dWhen = new Date(when);
				DiagnosticsLog.addMessage("Got a message: " + msg+" / "+msg.arg1+", "+when, TAG, Log.DEBUG );
				DiagnosticsLog.addMessage("date: " + dWhen, TAG, Log.DEBUG );
				onScheduledTimeArrived(dWhen);
			}
		};
		// From here on SettingsManager can post alert messages to this activity.
		mSettingsManager.setAlertHandler(messageHandler);
		
		DeviceInfo.GetInstance().Init(this.getApplicationContext());
		DiagnosticsLog.addMessage("Device Info: "+DeviceInfo.GetInstance().toString(), TAG, Log.INFO);

		// A fresh Handler made on the main thread gives the background thread a way to post work
		// back to the UI thread.
		mSettingsManager.getBackgroundThread().setUiHandler(new Handler());
		applicationMenu = new ApplicationMenu(this);
		
		m_upcomingCallsListView = (ListView)findViewById(R.id.upcoming_conference_list);
		mDialinNumberListView = (ListView)findViewById(R.id.conference_dialin_list);
		mNoCallsTextView = (TextView) findViewById( R.id.NoCallsTextView );			
		styleInterface.applyThemeToView(mNoCallsTextView, StyleInterface.table_text);

		// hook up schedule button
		// Get a handle to the button
		Button button = (Button)findViewById(R.id.schedule_new_text);
		styleInterface.applyThemeToView(button, StyleInterface.small_colored_text);		
		
        // start scheduling a new call
        button.setOnClickListener(new View.OnClickListener() {
         	public void onClick(View v) {
         		onScheduleNew();
         	} 
         });		

        // add listener to image button
        ImageButton imgButton = (ImageButton) findViewById( R.id.schedule_new_img );
        imgButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		onScheduleNew();
        	} 
        });             
        		
		View separator = findViewById( R.id.separation_bar0 );
		styleInterface.applyThemeToView(separator, StyleInterface.separator);	
		
		// hook up view all button
		button = (Button)findViewById(R.id.view_all_text);
		styleInterface.applyThemeToView(button, StyleInterface.small_colored_text);		
		
        // open the list of conferences
        button.setOnClickListener(new View.OnClickListener() {
         	public void onClick(View v) {
         		onViewAll();
         	} 
         });		

        // add listener to image button
        imgButton = (ImageButton) findViewById( R.id.view_all_img );
        imgButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		onViewAll();
        	} 
        });   		
        
        // add listener for upsell section
        m_upsellTeaser = (TextView)findViewById(R.id.upsell800_teaser);
        styleInterface.applyThemeToView(m_upsellTeaser, StyleInterface.medium_print_plain);
		m_upsellSeparator = findViewById(R.id.separation_bar);
		styleInterface.applyThemeToView(m_upsellSeparator, StyleInterface.separator);
		
		m_upsellButton = (ImageButton)findViewById(R.id.upsell800);
        // Opens CreditCard; populateScreen decides whether this upsell section is visible.
        m_upsellButton.setOnClickListener(new View.OnClickListener() {
         	public void onClick(View v) {
        		Intent intent = new Intent(activityRef, CreditCard.class);
        		activityRef.startActivity(intent);
        	} 
         });
		
        // fetch the contacts from the web..
        mSettingsManager.getWebContacts();
        
	}
	
	@Override
	protected void onDestroy()
	{
		// Unsaved settings are written before the activity goes away, and the alert handler is
		// let go unless a newer Home has already set its own.
		if ( mSettingsManager != null)
		{
			mSettingsManager.saveDirtyData();
			if (mSettingsManager.getAlertHandler() == messageHandler) {
				mSettingsManager.setAlertHandler(null);
			}
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		DiagnosticsLog.addMessage("Home activity onPause.", TAG, Log.INFO);

		if ( mSettingsManager != null)
		{
			// Saved on every pause, because the activity may not come back to the foreground.
			mSettingsManager.saveDirtyData();
		}

		super.onPause();

	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		DiagnosticsLog.addMessage("Home activity onNewIntent.", TAG, Log.INFO);
		
		// onResume reads getIntent(), so the newest intent must replace the old one here; without
		// this, an alarm intent delivered to a running Home would be ignored.
		setIntent( intent );
	}
	
	@Override
	protected void onResume() {
		DiagnosticsLog.addMessage("Home activity resumed.", TAG, Log.INFO);
		
		super.onResume();

		// Runs on every resume, so changes made in other screens show up and a pending
		// m_updateAccount is consumed.
		populateScreen();

		// see if back-end is calling us
		Boolean isAlarmCallback = getIntent().hasExtra("additionalAction") 
		&& getIntent().getStringExtra("additionalAction").equalsIgnoreCase("ScheduledConferenceAlert");

		if (isAlarmCallback) {
			// -1 is the default when the extra is missing; the when > 0 guard then skips the
			// prompt, but the action extra is still removed.
			long when = getIntent().getLongExtra("conferenceWhenMillis", -1);
			if (when > 0) {
				Date dWhen = new Date(when);
				onScheduledTimeArrived(dWhen);
			}
			// remove the parameter so the alert is handled only once
			getIntent().removeExtra("additionalAction");
		}
	}

	private void populateScreen() {
		
		if (m_updateAccount == true) {
			// The flag is reset before the request, so each placed call leads to exactly one
			// account update request.
			m_updateAccount = false;
			DiagnosticsLog.addMessage("requesting account update", TAG, Log.INFO);
			SettingsManager.getInstance(null).requestAccountUpdate();
		}
		
		// populate the upcoming conference call list
		// only the next scheduled conference call is shown
		ConferenceCall cc = mSettingsManager.getNextScheduledConferenceCall();
		if (cc == null) {
			// show the no call label, hide the list view
			m_upcomingCallsListView.setVisibility(View.GONE);
			mNoCallsTextView.setVisibility(View.VISIBLE);
		} else {
			m_upcomingCallsListView.setVisibility(View.VISIBLE);
			mNoCallsTextView.setVisibility(View.GONE);
			// The list adapter gets a one-element array, which is why at most one upcoming call
			// row appears.
			ConferenceCall items [] = { cc };
			m_upcomingCallsListView.setAdapter(
					new MyListAdapter(this, R.layout.scheduled_call_row_relative, items)
			);
		}

		mDialinNumbers = mSettingsManager.getQuickDialinNumbers(true);

		// Rows are keyed by phone string, so two DialinNumber entries with the same phone number
		// share one row.
		String [] uniqueNumbers = getUniqueDialinNumbers(mDialinNumbers);
		if (uniqueNumbers != null) {
			mDialinNumberListView.setAdapter(new DialinArrayAdapter<String>(this, R.layout.dialin_number_row,
							uniqueNumbers));
		}
		Boolean isTollFreeAccount = false;
		// isTollFreeAccount turns true as soon as any number is toll free.
		for(int i = 0; i < mDialinNumbers.size(); i++) {
			if (mDialinNumbers.get(i).isTollFree()) 
				isTollFreeAccount = true;
		}
		// the upsell section is always hidden
		isTollFreeAccount = true;

		if (isTollFreeAccount) {
			m_upsellSeparator.setVisibility(View.GONE);
			m_upsellTeaser.setVisibility(View.GONE);
			m_upsellButton.setVisibility(View.GONE);
		} else {
			m_upsellSeparator.setVisibility(View.VISIBLE);
			m_upsellTeaser.setVisibility(View.VISIBLE);
			m_upsellButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns the phone numbers in first-seen order, with exact duplicates dropped; null or empty
	 * input gives an empty array. Example: phones A, B, A give count 2 and the result [A, B].
	 * count always equals unique.size(), so the copy loop fills every slot.
	 */
	static public String [] getUniqueDialinNumbers( ArrayList<DialinNumber> dialins ) {
        ArrayList<String> unique = new ArrayList<String>();
        int count = 0;
        int size = 0;
        if (dialins != null) size = dialins.size();
		for(int n = 0; n < size; n++) {
			// compareTo == 0 is an exact, case-sensitive string match, so "555 1234" and "5551234"
			// count as different numbers.
			if (!listContainsNumber(unique, dialins.get(n).getPhoneNumber())) {
				count++;
				unique.add(dialins.get(n).getPhoneNumber());
			}
		}
		String [] result = new String[count];
		for(int n = 0; n < unique.size(); n++) {
			result[n] = unique.get(n);
		}				
		return result;
	}

	/**
	 * One phone number can appear in several entries, for example with different access codes. An
	 * entry marked selected wins. Otherwise the first entry with that phone is recorded through
	 * setSelectedDialinNumber and returned. Example: (X, code1, unselected) and (X, code2,
	 * selected) give code2; if neither is selected, code1 is returned and saved. With no match at
	 * all, the first list element is returned whatever its phone is.
	 */
	public DialinNumber getSelectedDialin(String item) {
		int size = 0;
		if (mDialinNumbers != null) size = mDialinNumbers.size();
		// First loop for selected numbers
		for(int n =0; n < size; n++) {
			DialinNumber d = mDialinNumbers.get(n);
			if (d.getPhoneNumber().compareTo(item) == 0 && d.getSelected()) {
				return d;
			}
		}
		// No selection found. Grab first one & save
		for(int n =0; n < size; n++) {
			DialinNumber d = mDialinNumbers.get(n);
			if (d.getPhoneNumber().compareTo(item) == 0) {
				mSettingsManager.setSelectedDialinNumber(d);
				return d;
			}
		}
		// No match: fall back to the first number
		return mDialinNumbers.get(0);
	}
	
	/**
	 * A linear scan with exact string equality; a null or empty list gives false.
	 */
	private static boolean listContainsNumber(ArrayList<String> list, String number) {
		if (list != null && list.size() >= 1) {
			for(int n = 0; n < list.size(); n++) {
				if (list.get(n).compareTo(number) == 0) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Runs before onResume each time the screen becomes visible. A null or empty login token
	 * starts Login on top of Home, which is not finished.
	 */
	public void onStart()
	{
		super.onStart();

		DiagnosticsLog.addMessage("Home activity onStart", TAG, Log.INFO);
		
		// before we start anything, make sure auth token is good
		if ( mSettingsManager.getLoginToken() == null || 
				mSettingsManager.getLoginToken().length() < 1){

			Intent i = new Intent(getApplicationContext(), Login.class);
			startActivity(i);
		} else {
			performAccountUpdateIfNeeded();
		}		
	}	
	
	// decide if we need to request a new set of data from the server, and if so,
	// send the async request. Returns whether a request was sent.
	private boolean performAccountUpdateIfNeeded() {

		SettingsManager sm = mSettingsManager;
		
		boolean result = false;
		
		// Any one condition triggers the request: the update-time check says an update is due, no
		// dial-in numbers are stored, the account is not activated, or the stored version is below
		// 2.
		if ( sm.checkAccountSettingsUpdateTime()||
				sm.getAllDialinNumbers(false).size()<1 ||
				!sm.getUserAccountActivated() ||
				(sm.getVersion()<2) ){

			// send a web call up to prompt update to our local settings..
        	mSettingsManager.getBackgroundThread().RequestBackgroundOperation(
        			false, 
        			BackgroundThread.BackgroundOperationRequestAccountData, 
        			null,
        			null,
        			null,
        			getApplicationContext() 
        		);
        	result = true;
		}
		
		return result;
	}
	
	// display an error dialog with the given message
	private void showErrorDialog(String message) {
    	
		// The dialog is cancelable, so both the back key and the OK button just close it.
		AlertDialog.Builder builder = new AlertDialog.Builder( activityRef );
		builder.setMessage( message );
		builder.setCancelable( true );
		builder.setPositiveButton( getString( R.string.OK), 
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			}
			}); 
		
		AlertDialog alert = builder.create();
        
		alert.show();
        
        return;
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	// Add our menu from the call to our menu class    	
    	return applicationMenu.onCreateOptionsMenu(menu);
    }
    /* Handles item selections */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if ( applicationMenu.onMenuItemSelected(featureId, item) )
        {
        	return true;
        }
        else
        {
        	return super.onMenuItemSelected(featureId, item);
        }
    }

	/*======================= REMINDER / ALARM processing =====*/

	// see if a scheduled call starts at the given time, and if so
    // ask the user whether to dial it.
    // Called from the alert handler and from onResume.
    private void onScheduledTimeArrived( final Date callDate ) {

		ConferenceCall call = null;
		
    	ArrayList<ConferenceCall> ccs = mSettingsManager.copyScheduledConferenceCalls();

    	// The first call whose start time matches wins, so when several calls share a start time
    	// only one is offered.
    	for (int i=0; i< ccs.size(); i++)
    	{
    		DiagnosticsLog.addMessage("looking for "+callDate.toGMTString() + " in "+
    				ccs.get(i).getStartTime().toString(), TAG, Log.DEBUG);
    		
    		// search a copy of the scheduled calls
    		if (ccs.get(i).getStartTime().getTime() == callDate.getTime())
    		{
    			call = ccs.get(i);
    			break;
    		}
    	}
    	// With no match, nothing is shown and the lookup is only logged.
    	if ( call == null){
    		DiagnosticsLog.addMessage("conference not found to auto-dial at date " + callDate.toGMTString(), TAG, Log.DEBUG);	
    	} else {
    		//  ask if they want to start the call immediately
    		confirmDialCall(getString(R.string.ready_to_call), call );
    	}
    }

	// display an alert dialog with the given message, and if user responds
	// by clicking yes, we start the given conference call
	private void confirmDialCall(String message, final ConferenceCall call) {
		activityRef.getCurrentFocus();
		AlertDialog.Builder builder = new AlertDialog.Builder( activityRef );
		builder.setMessage( message );
		builder.setCancelable( true );
		// Yes dials with the application context and newActivity true; No only closes the dialog.
		builder.setPositiveButton( getString( R.string.yes), 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				    dialog.dismiss();
				    // user accepted, immediately begin calling
				    dialCall(call, activityRef.getApplicationContext(), true);
				}
			});
	
		builder.setNegativeButton( getString( R.string.no), 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		
		DiagnosticsLog.addMessage("Displaying confirm dialog", TAG, Log.DEBUG);
	
		AlertDialog alert = builder.create();
	
		alert.show();	
    } 

	// initiate a call using the dialin number of the given conference
	private void dialCall( ConferenceCall call, Context context, Boolean newActivity) {
		try {
			DialinNumber d = call.getDialinNumber();
			
			if ( BaseNetworkService.isPhoneInUse(context,"Place call") )
			{
				showErrorDialog( getString( R.string.error_phone_in_use ) );
			}
			else
			{
				mSettingsManager.saveDirtyData();

				Uri uri = d.getPhoneUri(mSettingsManager, this);
				if (uri != null) {
					DiagnosticsLog.addMessage("CALL: dialCall", TAG, Log.INFO);
					Intent i = new Intent(Intent.ACTION_CALL);
					i.setData(uri) ;
					// An activity started from a non-activity context such as the application
					// context needs FLAG_ACTIVITY_NEW_TASK; callers passing the activity itself
					// use false.
					if (newActivity)
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
					context.startActivity(i);
					m_updateAccount = true;
				}
        	}
		} catch( ActivityNotFoundException ex ) {
			showErrorDialog( getString( R.string.start_call_failed ) );
		}
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	// Dial-in rows get a DialinNumber tag from DialinArrayAdapter; any other tag type adds no
    	// items to the menu.
    	mSelectedContextItem = v.getTag();
    	if (mSelectedContextItem instanceof DialinNumber) {
    		int [] contextItems;
    		if (mSettingsManager.getStyleInterface().isFcBranded()) {
    			// Branded builds offer only dialing (QUICK_CALL); SELECT_CODE opens access code selection.
    			int [] items = {ApplicationMenu.QUICK_CALL};
    			contextItems = items;
    		} else {
    			int [] items = {ApplicationMenu.QUICK_CALL, ApplicationMenu.SELECT_CODE};
    			contextItems = items;
    		}
    		applicationMenu.onCreateContextMenu(menu, v, menuInfo, contextItems);
    	} else if (mSelectedContextItem instanceof ConferenceCall) {
    		// CALL_NOW dials now; VIEW_EDIT_CALL and DELETE_CALL only report the selection as handled.
    		int [] items = {	ApplicationMenu.CALL_NOW, 
    							ApplicationMenu.VIEW_EDIT_CALL, 
    							ApplicationMenu.DELETE_CALL};
    		applicationMenu.onCreateContextMenu(menu, v, menuInfo, items);
    	}
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		// The superclass result is ignored; the return value reflects only the cases handled
		// below.
		super.onContextItemSelected(item);
		// With no stored tag the selection is reported as not handled.
		if (mSelectedContextItem == null) return result;
		
		if (mSelectedContextItem instanceof DialinNumber) {
			switch ( item.getItemId() )
			{
			case ApplicationMenu.QUICK_CALL:
			{
				DialinNumber d = (DialinNumber)mSelectedContextItem;
				if ( BaseNetworkService.isPhoneInUse(this,"Place call") )
				{
					showErrorDialog( getString( R.string.error_phone_in_use ) );
				}
				else
				{
					mSettingsManager.saveDirtyData();

					Uri uri = d.getPhoneUri(mSettingsManager, this);
					if (uri != null) {
						DiagnosticsLog.addMessage("CALL: QuickCall", TAG, Log.INFO);
						Intent i = new Intent(Intent.ACTION_CALL);
						i.setData(uri) ;					
						// Started from the activity itself, so no new-task flag is needed, unlike
						// dialCall from the confirm dialog.
						startActivity(i);
						m_updateAccount = true;
					}
				}
				// The item counts as handled even when the phone was busy or no uri could be
				// built.
				result = true;
				break;
			}
			case ApplicationMenu.SELECT_CODE:
			{
				DialinNumber c = (DialinNumber)mSelectedContextItem;
				String selectedNumber = c.getPhoneNumber();      
				Intent i = new Intent( getApplicationContext(), SelectAccessCode.class );
				// Only the phone number string is passed, so SelectAccessCode starts from that
				// number rather than from a particular entry.
				i.putExtra( SelectAccessCode.SELECTION_START_NUMBER, selectedNumber);
				startActivity(i);
				result = true;
				break;
			}
			}
		} else if (mSelectedContextItem instanceof ConferenceCall) {
			switch ( item.getItemId() )
			{
			case ApplicationMenu.CALL_NOW:
			{
				ConferenceCall cc = (ConferenceCall)mSelectedContextItem;
				DialinNumber d = cc.getDialinNumber();
				if ( BaseNetworkService.isPhoneInUse(this,"Place call") )
				{
					showErrorDialog( getString( R.string.error_phone_in_use ) );
				}
				else
				{
					mSettingsManager.saveDirtyData();

					// A call without a dial-in number has no uri.
					Uri uri = d == null ? null : d.getPhoneUri(mSettingsManager, this);
					if (uri != null) {
						DiagnosticsLog.addMessage("CALL: CallNow", TAG, Log.INFO);
						Intent i = new Intent(Intent.ACTION_CALL);
						i.setData(uri) ;					
						startActivity(i);
						m_updateAccount = true;
					}
				}
				result = true;
				break;
			}
			case ApplicationMenu.VIEW_EDIT_CALL:
			{
				result = true;
				break;
			}						
			case ApplicationMenu.DELETE_CALL:
			{
				result = true;
				break;
			}
			}
		}
		return result;
    }

	private void confirmDelete(String message, final ConferenceCall conferenceCall) {
		AlertDialog.Builder builder = new AlertDialog.Builder( activityRef );
		builder.setMessage( message );
		builder.setCancelable( true );
		builder.setPositiveButton( getString( R.string.delete), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// After deleting, the screen is repopulated so the upcoming slot shows the
						// next remaining call or the no-calls label.
						mSettingsManager.deleteScheduledConferenceCall(conferenceCall);
						// redisplay screen
						populateScreen();	
						dialog.dismiss();
					}
				});
		
		builder.setNegativeButton( getString( R.string.no), 
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/* ================ private member classes ================= */

	// start call button on upcoming screen will utilize this adapter
	private class MyListAdapter extends ArrayAdapter<ConferenceCall> {
		/**
		 * Keeps its own reference to the array so getView can read items[position] directly.
		 */
		private ConferenceCall[] items;
		private Context myContext;
		private StyleInterface styleInterface = SettingsManager.getInstance(null).getStyleInterface();

		public MyListAdapter(Context context, int viewResourceId, ConferenceCall[] items) {
			super(context, viewResourceId, items);
			myContext = context;
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A recycled row is reused as is. Every text, the enabled state and the image are set
			// on each call, so no values from an earlier position remain.
			if ( v == null )
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.scheduled_call_row_relative, null);
			}
			ConferenceCall call = items[position];

			TextView dateText = (TextView)v.findViewById( R.id.call_date_textview );
			Date startTime = call.getStartTime();
			dateText.setText( LocalizedFormatter.FormatDate(startTime) );

			styleInterface.applyThemeToView(dateText, StyleInterface.colored_strong_text);
			
			// keep only the first 8 characters of the formatted time
			TextView timeText = ( TextView)v.findViewById( R.id.call_time_textview);
			String time = LocalizedFormatter.FormatTime(startTime).substring(0,8); 
			timeText.setText( time);
			styleInterface.applyThemeToView(timeText, StyleInterface.colored_strong_text);
			
			TextView dialinText = (TextView)v.findViewById( R.id.CallDialinNumber );
			TextView accessCode = (TextView)v.findViewById( R.id.CallAccessCode );
			DialinNumber d = call.getDialinNumber();
			if (d != null)
			{
				dialinText.setText( d.getPhoneNumber() );
				// With no PIN only the formatted access code shows; with PIN 99 and formatted code
				// F the text is "F | 99".
				if ( d.getPinNumber() == null || d.getPinNumber().contentEquals("") ) {
					accessCode.setText(d.getFormattedAccessCode());
				} else {
					accessCode.setText(d.getFormattedAccessCode() +" | "+d.getPinNumber());
				}
			} else {
				dialinText.setText( "" );
				accessCode.setText( "" );				
			}
			

			TextView descriptionText = ( TextView )v.findViewById( R.id.CallDescription );
			descriptionText.setText( call.getTopic() );
			
			//Can the user actually call?
			ImageButton startButton = (ImageButton)v.findViewById( R.id.StartCallButton );
			Date now = new Date( System.currentTimeMillis() + 240000 ); // Current time + 4 mins
			// The button is enabled once the start is earlier than now plus 240000 ms. Example: a
			// call at 10:00 becomes callable from just after 9:56 and stays callable after it
			// starts; before that it shows the processing image.
			if ( startTime.before(now) )
			{
				startButton.setEnabled(true);
				startButton.setImageDrawable( getResources().getDrawable(styleInterface.getDrawableByName("startcall_smart", this.myContext)) );
			}
			else
			{
				startButton.setEnabled(false);
				startButton.setImageDrawable( getResources().getDrawable(R.drawable.startcall_processing) );							
			}
			
			styleInterface.applyThemeToView(dialinText, StyleInterface.strong_text);
			styleInterface.applyThemeToView(accessCode, StyleInterface.strong_text);
			styleInterface.applyThemeToView(descriptionText, StyleInterface.table_text);
			// hook up the call button
			startButton.setOnClickListener( new Button.OnClickListener() {
				public void onClick(View v) {
					dialCall( call, myContext, false);
				}
			});
			
			return v;
		}
	}

	//---class that handles the display of each item---//
	private class DialinArrayAdapter<T> extends ArrayAdapter<T>{

		/**
		 * In use T is String, the phone numbers from getUniqueDialinNumbers; getView casts each
		 * element to String before looking up its entry.
		 */
		private T[] items;
		private StyleInterface styleInterface = SettingsManager.getInstance(null).getStyleInterface();
		private Context mContext;


		public DialinArrayAdapter(Context context, int textViewResourceId, T[] objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.mContext = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View retView = convertView;

			if ( retView == null )
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				retView = vi.inflate(R.layout.dialin_number_row, null);
			}
			
			// Resolves the row's phone string to the entry whose access code and PIN are shown and
			// dialed.
			final DialinNumber dialin = getSelectedDialin((String)items[position]);			
			if (dialin == null)
			{
				retView.setVisibility(View.GONE);
			}
			else
			{
				// save the dialin number for the context menu
				retView.setTag(dialin);
				// Each row is registered separately because the adapter creates the row views;
				// without this, a long press would open no context menu.
				registerForContextMenu(retView);
				
				TextView numberText = (TextView)retView.findViewById( R.id.phoneNumberLabel);
				styleInterface.applyThemeToView(numberText, StyleInterface.colored_strong_text );
				numberText = ( TextView)retView.findViewById( R.id.phoneNumber);
				numberText.setText(dialin.getPhoneNumber());
				styleInterface.applyThemeToView(numberText, StyleInterface.table_text );
				
				TextView pinText = ( TextView)retView.findViewById( R.id.accessCodesLabel);
				styleInterface.applyThemeToView(pinText, StyleInterface.colored_strong_text );
				pinText = ( TextView)retView.findViewById( R.id.accessCodes);
				pinText.setText( dialin.getFormattedAccessCode()); 
				styleInterface.applyThemeToView(pinText, StyleInterface.table_text );

				// set the pin value, which may be empty
				pinText = ( TextView)retView.findViewById( R.id.pinLabel);
				styleInterface.applyThemeToView(pinText, StyleInterface.colored_strong_text );
				pinText = ( TextView)retView.findViewById( R.id.pinValue);
				// The PIN is set as is, so an empty PIN leaves the value blank next to its label.
				pinText.setText( dialin.getPinNumber() );
				styleInterface.applyThemeToView(pinText, StyleInterface.table_text );

				ImageButton quickCall = (ImageButton) retView.findViewById( R.id.quick_call_button );
				// The icon is looked up by name through StyleInterface rather than by a fixed
				// resource id.
				quickCall.setImageDrawable( getResources().getDrawable(styleInterface.getDrawableByName("startcall_smart", this.mContext)) );

				quickCall.setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								try {
									// Follows the same steps as dialCall, but dials through
									// mContext, the activity given to the adapter, and shows
									// start_call_failed if no activity handles the call.
									if ( BaseNetworkService.isPhoneInUse(mContext, "Place call") ) {
										showErrorDialog( getString( R.string.error_phone_in_use ) );
									} else {
										mSettingsManager.saveDirtyData();

										Uri uri = dialin.getPhoneUri(mSettingsManager, mContext);
										if (uri != null) {
											DiagnosticsLog.addMessage("CALL: DialinAdapter", TAG, Log.INFO);
											Intent i = new Intent(Intent.ACTION_CALL);
											i.setData(uri) ;					
											mContext.startActivity(i);
											m_updateAccount = true;
										}
									}
								} catch( ActivityNotFoundException ex ) {
									showErrorDialog( getString( R.string.start_call_failed ) );
								}
							}
				});
			}
			return retView;
		}
	}

}
