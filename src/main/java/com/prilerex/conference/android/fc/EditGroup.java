/*
 * Lets the user choose which contacts belong to a participant group and give the group a name.
 * onCreate loads the draft group from SettingsManager, or makes a new one, takes a snapshot of it,
 * and decides whether edits also go into the draft conference call. onResume and the contact
 * callback rebuild the contact list, and each row shows a check when the group holds a participant
 * with that contact id. Tapping a row toggles that membership and marks the edits unsaved. Save
 * validates the group and stores it, while cancel, back and an unsaved destroy all go through
 * cancelEdits to restore the snapshot.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Edits the draft group held by SettingsManager. mGroupClone is a snapshot taken on entry, and
 * again at each save, so that cancel, back or leaving without saving can restore the member list.
 */
public class EditGroup extends Activity implements AdapterView.OnItemClickListener, ContactListListener {
	
	/**
	 * Intent extra key. When true, saving skips addGroup because the group is already stored, and
	 * a changed name goes through renameGroup.
	 */
	public static String editExistingGroup = "com.prilerex.conference.android.editExistingGroup";
	/**
	 * Intent extra key, read only when the draft call does not already hold the group. When true,
	 * save and cancel also put the group into the draft conference call.
	 */
	public static String applyGroupImmediately = "com.prilerex.conference.android.applyGroupImmediately";
	private ParticipantGroup mGroup = null;
	/**
	 * Snapshot of the group's members, or null when there was no draft group on entry.
	 */
	private ParticipantGroup mGroupClone = null;
	private SettingsManager mSettingsManager;
	private ArrayList<Participant> mParticipantList = null;
	private ListView mGroupMembersView;
	private boolean isExistingGroup = false;
	private boolean doApplyGroupImmediately = false;
	private ApplicationMenu applicationMenu;
	private EditText mGroupNameField;
	/**
	 * Participant of the row whose context menu was opened last. It is set in onCreateContextMenu
	 * and read in onContextItemSelected.
	 */
	private Participant mSelectedContextItem;
	private TextView mNoGroupMembersTextView;
	/**
	 * Starts true so that a screen closed without any toggle is not rolled back in onDestroy.
	 * toggleSelection sets it false, and saveSettings and cancelEdits set it true again.
	 */
	private boolean changesHaveBeenSaved = true;
	private Activity activityRef;
	private StyleInterface styleInterface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		//don't allow the screen to rotate
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (customTitleSupported)
        {
            getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
        }

		setContentView(R.layout.edit_group);
		
		mSettingsManager = SettingsManager.getInstance(getApplicationContext());
		// Registers this screen so that onContactsCollected is called when the contact enumeration
		// finishes.
		mSettingsManager.setContactListListener(this);
		applicationMenu = new ApplicationMenu(this);
		activityRef = this;

		
		// With no draft group a new one is built and no snapshot is kept, so cancelEdits stores a
		// null draft, restores no members and puts nothing into the call.
		mGroup = mSettingsManager.getDraftParticipantGroup();
		if (mGroup == null) {
			mGroup = new ParticipantGroup();
			mGroupClone = null;
		}
		else {
			mGroupClone = mGroup.clone();
		}

		isExistingGroup = getIntent().getBooleanExtra(editExistingGroup, false);
		
		//If this group has already been applied, then automatically 
		//apply any changes to the group as well
		ConferenceCall draft = mSettingsManager.getDraftConferenceCall();
		// The group counts as already applied when its id is in the draft call's group list. In
		// that case the intent extra is ignored.
		if ((draft != null) && (ParticipantGroup.idIsMemberOf(mGroup.getId(), draft.getGroupList()))) {
			doApplyGroupImmediately = true;
		}
		else {
			//Look for the existence of the launch parameter "applyGroupImmediately"
			doApplyGroupImmediately = getIntent().getBooleanExtra(applyGroupImmediately, false);
		}
		
        styleInterface =  mSettingsManager.getStyleInterface();
        LinearLayout screenTitleManager =  (LinearLayout) findViewById(R.id.screenTitle);
        // The header background and logo are looked up by name through the style interface, so the
        // current theme picks the drawable.
        screenTitleManager.setBackgroundDrawable(getResources().getDrawable(styleInterface.getDrawableByName("hdr_gradient", this)));      
        ImageView screenTitle = (ImageView) findViewById(R.id.screenTitleOverlay);
        screenTitle.setImageDrawable(getResources().getDrawable(styleInterface.getDrawableByName("hdr_logo", this)));
        screenTitleManager.setVisibility(View.VISIBLE);
		LinearLayout tableManager = (LinearLayout) findViewById(R.id.edit_group_name_table_manager);
		styleInterface.applyThemeToView(tableManager, StyleInterface.table);
		TextView tableHeader = (TextView) findViewById(R.id.edit_group_table_textview);
		styleInterface.applyThemeToView(tableHeader, StyleInterface.table_header);	
		TextView name = (TextView) findViewById(R.id.group_name_textview);
		styleInterface.applyThemeToView(name, StyleInterface.colored_strong_text);
		
		mGroupNameField = (EditText) findViewById(R.id.group_name_edittext);
		if ((mGroup != null) && (mGroup.getName() != null)) {
			mGroupNameField.setText(mGroup.getName());
			mGroupNameField.setHint(R.string.group_name_label);
		}
		
		mGroupMembersView = (ListView) findViewById(R.id.group_member_list);
		// Row taps reach onItemClick because the adapter makes each row's check button
		// non-focusable.
		mGroupMembersView.setOnItemClickListener(this);

		mNoGroupMembersTextView = (TextView) findViewById(R.id.NoGroupMembersTextView);
		styleInterface.applyThemeToView(mNoGroupMembersTextView, StyleInterface.strong_text);

		Button saveButton = (Button) findViewById(R.id.saveButton);
		styleInterface.applyThemeToView(saveButton, StyleInterface.button);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The screen closes only when validation passes. On failure the error dialog is
				// left over this screen.
				if (saveSettings() == true) {
					activityRef.finish();
				}				
			}
			
		});
        
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		styleInterface.applyThemeToView(cancelButton, StyleInterface.button);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancelEdits runs before finish, so onDestroy sees the edits as saved and does
				// not restore the snapshot a second time.
				cancelEdits();
				activityRef.finish(); 
			}
			
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the list with refreshList true each time the screen comes forward, so the
		// checks match mGroup after any change made elsewhere.
		populateScreen(true);
	}

	/** Called from the contact enumeration thread: the list is shown again with the collected contacts. */
	public void onContactsCollected() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Posted to the UI thread because the callback arrives on the enumeration thread
				// and populateScreen touches views.
				populateScreen(false);
			}
		});
	}

	/**
	 * Builds a new adapter over a copy of the integrated contact list on every call. With zero
	 * contacts the list is hidden and the no-members text is shown instead.
	 */
	private void populateScreen(Boolean refreshList) {
		mParticipantList = new ArrayList<Participant>(mSettingsManager.getIntegratedContactList(this, refreshList));
		int count = 0;
		if (mParticipantList != null) count = mParticipantList.size();
		if (count > 0) {
			mNoGroupMembersTextView.setVisibility(View.GONE);
			mGroupMembersView.setVisibility(View.VISIBLE);
			ParticipantListAdapter adapter = new ParticipantListAdapter(this, R.layout.select_group_row, mParticipantList);
	        mGroupMembersView.setAdapter(adapter);
		}
		else {
			mGroupMembersView.setVisibility(View.GONE);
			mNoGroupMembersTextView.setVisibility(View.VISIBLE);
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mParticipantList != null) {
			// position indexes mParticipantList, the same list the current adapter was built on.
			Participant p = mParticipantList.get(position);
			LinearLayout l = (LinearLayout) view;
			// Relies on the select_group_row layout being a LinearLayout whose second child, at
			// index 1, is the check ImageButton.
			ImageButton i = (ImageButton) l.getChildAt(1);
			toggleSelection(i, p);
		}
	}

	private void toggleSelection(View v, Participant p) {
		// Membership is matched by contact id, so the group's own Participant object is the one
		// that gets removed.
		Participant found = mGroup.findParticipantContactId(p.getContactId());
		if (found != null) {
			//Found participant in group, remove him/her
			mGroup.deleteParticipant(found);
			ConferenceCall draft = mSettingsManager.getDraftConferenceCall();
			// A removed member is taken out of the draft call at once, not at save time.
			if (draft != null) draft.deleteParticipant(found);
			((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.check_off));
		}
		else { 
			// A negative id means none has been assigned, so one is drawn from getNextId before
			// the participant joins. Each added participant also gets the current default
			// invitation method.
			if (p.getId() < 0) p.setId(mSettingsManager.getNextId());
			p.setInvitationMethod(mSettingsManager.getDefaultInvitationMethod());
			mGroup.addParticipant(p);
			((ImageButton) v).setImageDrawable(getResources().getDrawable(styleInterface.getDrawableByName("check_on", activityRef)));
		}
		// Any toggle marks the edits unsaved, so onDestroy will restore the snapshot unless save
		// or cancel runs first.
		changesHaveBeenSaved = false;
	}
	

	@Override
	public void onDestroy() {
		// Covers leaving the screen by a path other than the buttons or back, such as the system
		// finishing the activity.
		if (changesHaveBeenSaved == false) cancelEdits();
		super.onDestroy();
	}
	
	/**
	 * Returns false after showing a dialog when the name is empty or the group has no members.
	 * Otherwise it names the group, gives it an id if needed, stores and saves it, and applies it
	 * to the draft call when required, then returns true.
	 */
	private boolean saveSettings() {
		boolean success = true;
		
		String name = null;
		Editable fieldValue = mGroupNameField.getText();
		// An empty field leaves name null, which areSettingsValid rejects.
		if ((fieldValue != null) && (fieldValue.length() > 0)) {
			name = fieldValue.toString();						
		}
		int memberCount = 0;
		if ((mGroup != null) && (mGroup.getParticipantList() != null))  { 
			memberCount = mGroup.getParticipantList().size();
		}
		
		if (areSettingsValid(name, memberCount) == false) {
			// A failed save also clears the draft group in SettingsManager.
			mSettingsManager.setDraftParticipantGroup(null);
			success = false;
		}
		else {
			// Renaming happens only for an existing group that already has a name different from
			// the field. A new group, an unnamed one or an unchanged name falls through to
			// setName. name is non-null here because validation passed.
			if ((isExistingGroup) && (mGroup.getName() != null) && (mGroup.getName().compareTo(name) != 0)) {
				//Rename the existing group.
				mSettingsManager.renameGroup(mGroup, name);
			}
			else {
				mGroup.setName(name);
			}
			// The group gets an id before it is added, saved or put into a call.
			if (mGroup.getId() < 0) mGroup.setId(mSettingsManager.getNextId());
			
			//Running through this screen constitutes a new group when not editing a pre-existing group
			if (isExistingGroup == false) {
				mSettingsManager.addGroup(mGroup);
			}
			mSettingsManager.saveGroups();
			
			// The group goes into the call only after it has an id and has been saved.
			if (doApplyGroupImmediately) {
				ConferenceCall call = mSettingsManager.getDraftConferenceCall();
				if (call != null) {
					call.deleteGroup(mGroup);									//Remove if it is there -- if not, no harm no foul 
					call.addGroup(mGroup);				
				}
			}
			// Marks the edits as saved so onDestroy does not roll them back, and takes a new snapshot
			// so a later cancel or back restores the saved members.
			changesHaveBeenSaved = true;
			mGroupClone = mGroup.clone();
			// The draft is cleared only after the new snapshot has been taken.
			mSettingsManager.setDraftParticipantGroup(null);
		}
		
		return success;
	}
	
	/**
	 * The name is checked first, so a null or empty name reports only the name error even when the
	 * group is also empty. For example, name "A" with count 0 shows the empty-group error.
	 */
	private boolean areSettingsValid(String name, int count) {
		boolean isValid = false;

		if ((name == null) || (name.length() < 1)) {
			showErrorDialog(getString(R.string.group_name_invalid));
		}
		else if (count < 1) showErrorDialog(getString(R.string.group_is_empty));
		else isValid = true;
		
		return isValid;

	}

	
	private void showErrorDialog(String errorMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorMsg);
		builder.setCancelable(true);
		// The dialog does not block. saveSettings has already returned false by the time the user
		// taps OK.
		builder.setPositiveButton(getString(R.string.OK), 
				new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                     dialog.cancel();
	                }
	           });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return applicationMenu.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// ApplicationMenu gets the first chance at the item, and the Activity default handles any
		// item it does not handle.
		boolean handled = applicationMenu.onMenuItemSelected(featureId, item);
		if (handled == false) {
			handled = super.onMenuItemSelected(featureId, item);
		}
		return handled;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Rows must carry the ViewHolder tag set in getView. DELETE_PARTICIPANT is the item id
		// handled in onContextItemSelected.
		ViewHolder h = (ViewHolder) v.getTag();
		mSelectedContextItem = h.participant;
		final int [] contextItems = { ApplicationMenu.DELETE_PARTICIPANT };
		applicationMenu.onCreateContextMenu(menu, v, menuInfo, contextItems);
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		boolean handled = false;
		
		if ((mGroupMembersView != null) && (mSelectedContextItem != null)) {
			switch (item.getItemId()) {
			case ApplicationMenu.DELETE_PARTICIPANT: {
				// Deletes the participant object held in the row's ViewHolder.
				mGroup.deleteParticipant(mSelectedContextItem);
				ConferenceCall draft = mSettingsManager.getDraftConferenceCall();
				if (draft != null) {
					draft.deleteParticipant(mSelectedContextItem);
				}
				// Saves at once. If the deleted participant was the last member, saveSettings
				// shows the empty-group error, returns false and clears the draft group, while the
				// removal stays in mGroup.
				saveSettings();
				populateScreen(true);
				handled = true;
				break;
			}
			default: 
				break;											
			}
		}
		
		return handled;
	}
	
    
    private class ParticipantListAdapter extends ArrayAdapter<Participant> {
    	
        private ArrayList<Participant> items;
        private int viewId;
		private Context myContext;
		private LayoutInflater mInflater;
        private Drawable checkOn;
        private Drawable checkOff;
        /**
         * Initialised from the outer mSettingsManager, so an adapter can only be built after
         * onCreate has set that field.
         */
        private StyleInterface styleInterface =  mSettingsManager.getStyleInterface();

        public ParticipantListAdapter(Context context, int viewResourceId, ArrayList<Participant> items) {
                super(context, viewResourceId, items);
                myContext = context;
                this.items = items;
                viewId = viewResourceId;
                mInflater = LayoutInflater.from(context);
                // Both check images are loaded once per adapter and shared by every row.
                checkOn = getResources().getDrawable(styleInterface.getDrawableByName("check_on", myContext));
                checkOff = getResources().getDrawable(R.drawable.check_off); 
 
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                   
            View v = convertView;
            ViewHolder holder;
            
            // New rows are inflated and their views are cached in a ViewHolder tag, and recycled
            // rows reuse that holder.
            if (v == null) {
                v = mInflater.inflate(viewId, null);
            
                holder = new ViewHolder();
                holder.name = (TextView) v.findViewById(R.id.group_name_textview);
                styleInterface.applyThemeToView(holder.name, StyleInterface.table_text);
                holder.button1 = (ImageButton) v.findViewById(R.id.selectGroupCheckButton);
                // With the button neither clickable nor focusable, a tap goes to the list row and
                // reaches onItemClick.
                holder.button1.setClickable(false);
                holder.button1.setFocusable(false);
                holder.button1.setFocusableInTouchMode(false);
                v.setTag(holder);
            }
            else {
            	holder = (ViewHolder) v.getTag();
            }
            
            // The holder's participant is replaced on every bind because recycled rows change
            // position. The context menu reads it from here.
            holder.participant = items.get(position);
            if (holder.participant.getName() == null) {
            	holder.name.setText("Unknown");
            }
            else {
            	holder.name.setText(holder.participant.getName());
            }

            // The check state is read from the group on every bind, so a recycled row does not
            // keep the previous row's check.
            Participant p = mGroup.findParticipantContactId(holder.participant.getContactId());
            if (p != null) { 
            	holder.button1.setImageDrawable(checkOn);
            }
            else {
            	holder.button1.setImageDrawable(checkOff);
            }
            
            return v;

        }
       
    }

	private class ViewHolder {
		public TextView name;
		public ImageButton button1;
		public Participant participant;
	}
    
    /**
     * Restores the snapshot's members into the same mGroup object, so references to it, such as in
     * the draft call, stay valid. The list is copied so later edits do not change the snapshot.
     * The copy is shallow, so Participant objects are shared. A group without a snapshot has never
     * been saved, so it is not put into the call.
     */
    private void cancelEdits() {
		if (mGroupClone != null) {
			@SuppressWarnings("unchecked")
			ArrayList<Integer> pl = (ArrayList<Integer>) mGroupClone.getParticipantList().clone();
			mGroup.setMemberList(pl);
		}
		// The draft group becomes the snapshot, which is null when no draft existed on entry.
		mSettingsManager.setDraftParticipantGroup(mGroupClone);
		if (doApplyGroupImmediately && (mGroupClone != null)) {
			ConferenceCall call = mSettingsManager.getDraftConferenceCall();
			if ((call != null) && (mGroup != null)) {
				call.deleteGroup(mGroup);									//Remove if it is there -- if not, no harm no foul 
				call.addGroup(mGroup);				
			}
		}
		// Set so that onDestroy after a cancel does not restore the snapshot again.
		changesHaveBeenSaved = true;
    }
    
	@Override
	public void onBackPressed() {
		// Back always restores the snapshot. After a save the snapshot already holds the saved
		// members, so nothing saved is lost.
		cancelEdits();
		super.onBackPressed();
	}

}
