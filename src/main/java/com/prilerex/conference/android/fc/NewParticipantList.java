/*
 * Lets the user edit the participant list of the draft conference call held by SettingsManager,
 * and choose which invitation method bits each participant gets. On create, a clone of the draft
 * is taken so Cancel can put the participant list back; on each resume, the draft is re-read and
 * the list is rebuilt. Invitation changes are not written to participants straight away but kept
 * in a pending table keyed by participant id, which getInvitationMethod consults first. Save
 * stores the draft and then copies pending methods onto participants still in the call. Header
 * buttons change one bit for every participant, row buttons for one, and the context menu removes
 * a participant.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

/**************************************************************************
* NewParticipantList - Shows the participants of the draft conference call
*                      and their invitation methods.
*                      Required Args: None
*  
***************************************************************************/
public class NewParticipantList extends Activity {

	public  static String selectParticipantIsNewTagName   = "com.prilerex.conference.android.selectparticipantisnew";
	
	/**
	 * Lets the anonymous click listeners below reach the activity to finish it or start another
	 * one from it.
	 */
	private Activity activityRef = null;
	private SettingsManager mSettingsManager;
	//participant ids of the working conference call
	private ArrayList<Integer>       mParticipantList = null;
	//the draft conference call being edited
	private ConferenceCall mWorkingConferenceCall = null;
	//backup of the draft conference call; its participant list is restored
	//to the draft conference call when the cancel button is clicked
	private ConferenceCall mWorkingCallClone = null;
	//pending invitation methods, applied to the participants when the changes are saved.
	private Hashtable<Integer, Integer> mInvitationMethodTable = null;
	/**
	 * Flags flipped on each header-button click; the header icons themselves are recomputed from
	 * participant data, not from these flags.
	 */
	private boolean allEmailInviteState;
	private boolean allSmsInviteState;
	private ImageButton allEmailInviteButton;
	private ImageButton allSmsInviteButton;
	//the menu of this activity
	private ApplicationMenu     applicationMenu;

	private TextView mNoParticipantsTextView;
	private ListView mParticipantListView = null;

	/**
	 * Set in onCreateContextMenu and read in onContextItemSelected, so it refers to the row whose
	 * context menu was opened last.
	 */
	private Participant mSelectedContextItem;

	static final int DELETE_DIALOG_ID = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate( Bundle icicle ) {
		super.onCreate( icicle );
		// Receives this activity's layout resource; the views looked up by id further down come
		// from that layout.
		StyleInterface.activitySetup(this, R.layout.new_participants_list, R.id.participants_list_table_manager, R.id.participants_textview);

		activityRef = this;
		mSettingsManager = SettingsManager.getInstance(getApplicationContext());
		StyleInterface styleInterface = mSettingsManager.getStyleInterface();
		

		//setup the menu.
		applicationMenu = new ApplicationMenu(this);

		// With no draft, no clone is taken; Cancel then just finishes, and the header and list
		// helpers return early on the null draft.
		mWorkingConferenceCall = mSettingsManager.getDraftConferenceCall();
		if (mWorkingConferenceCall != null){
			mWorkingCallClone = mWorkingConferenceCall.clone();
		}

		// Starts empty on each creation, so pending choices from an earlier visit that was not
		// saved are dropped.
		mInvitationMethodTable = new Hashtable<Integer, Integer>();

		//customize the layout
		mNoParticipantsTextView = (TextView) findViewById(R.id.NoParticipantsTextView);
		styleInterface.applyThemeToView(mNoParticipantsTextView, StyleInterface.strong_text);
		TextView participantTitle = (TextView) findViewById(R.id.participant_title);
		styleInterface.applyThemeToView(participantTitle, StyleInterface.colored_strong_text);
		
		//set up email invitation header
		allEmailInviteButton = (ImageButton)findViewById(R.id.emailInvitationAllButton);
		adjustAllEmailInviteButton();
		allEmailInviteButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The helper decides set or clear from the current participant data, then this
				// flag is flipped for the next click.
				toggleInvitationMethodForAll( ConferenceCall.invitationMethodEmail, allEmailInviteState, v );
				allEmailInviteState = !allEmailInviteState;
			}
		});
		
		//set up sms invitation header
		allSmsInviteButton = (ImageButton)findViewById(R.id.textInvitationAllButton);
		adjustAllSmsInviteButton();
		allSmsInviteButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toggleInvitationMethodForAll( ConferenceCall.invitationMethodSms, allSmsInviteState, v );
				allSmsInviteState = !allSmsInviteState;
			}
		});

		
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		styleInterface.applyThemeToView(cancelButton, StyleInterface.button);
		cancelButton
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//update the draft conference call back to the clone version.
				if(mWorkingConferenceCall != null && mWorkingCallClone != null){
					mWorkingConferenceCall.setParticipantList(mWorkingCallClone.getParticipantList());
				}
				activityRef.finish();
			}
		});

		Button saveButton = (Button) findViewById(R.id.saveButton);
		styleInterface.applyThemeToView(saveButton, StyleInterface.button);
		saveButton
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The draft is stored first, then the pending methods are applied to participants
				// still in the call, and only then does the activity finish.
				mSettingsManager.setDraftConferenceCall(mWorkingConferenceCall);
				applyInvitationSettings();
				activityRef.finish();
			}
		});

		ImageButton addParticipantButton = (ImageButton) findViewById(R.id.addParticipantButton);
		addParticipantButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Participants are picked in another activity; when it returns, onResume re-reads
				// the draft and redraws this list.
				Intent intent = new Intent(activityRef,
						NewSelectParticipants.class);
				activityRef.startActivity(intent);
			}
		});

		mParticipantListView = (ListView) this
		.findViewById(R.id.participants_list);
		styleInterface.applyThemeToView(mParticipantListView, StyleInterface.cell_background);
	}

	/**
	 * Resolves a participant's method in three steps: a pending choice in the table wins, else the
	 * stored participant's method, else the settings default. For example, if id 7 has no pending
	 * entry and no stored participant, the default method is returned.
	 */
	private int getInvitationMethod( int participantId ) {
		Integer inviteMethod = null;

		Integer idInt =  new Integer(participantId);

		inviteMethod = mInvitationMethodTable.get(idInt);

		if( inviteMethod == null ) {
			Participant p = mSettingsManager.getParticipantById( idInt );
			if( p != null ) {
				inviteMethod = new Integer(p.getInvitationMethod());
			}
		}
		if( inviteMethod == null) {
			inviteMethod = new Integer( mSettingsManager.getDefaultInvitationMethod() );
		}

		return inviteMethod;
	}

	/**
	 * Records the choice only in the pending table; participants are changed later, when
	 * applyInvitationSettings runs on Save.
	 */
	private void setInvitationMethod( int participantId, int invitationMethod ) {
		Integer idInt =  new Integer(participantId);
		Integer inviteMethod = new Integer( invitationMethod );

		mInvitationMethodTable.put(idInt, inviteMethod);

	}

	/**
	 * Walks every pending entry but skips ids no longer in the call, such as a participant deleted
	 * from the context menu after its method was changed, and ids with no stored participant.
	 */
	private void applyInvitationSettings() {
		Enumeration<Integer> keys = mInvitationMethodTable.keys();
		Integer id;

		Participant p;
		Integer method;
		while( keys.hasMoreElements() ) {
			id = keys.nextElement();
			if(mWorkingConferenceCall.participantHasBeenAdded(id)){
				p = mSettingsManager.getParticipantById( id );
				if( p != null ) {
					method = mInvitationMethodTable.get(id);
					p.setInvitationMethod( method );
				}
			}			
		}
	}
	
	/**
	 * The icon shows check_off only when no participant has the email bit; if even one participant
	 * has it, the themed check_on image is shown.
	 */
	private void adjustAllEmailInviteButton(){
		boolean allOff = noParticipantsInvitedBy(ConferenceCall.invitationMethodEmail);
		if( allOff ){
			allEmailInviteButton.setImageDrawable( 
					getResources().getDrawable(R.drawable.check_off));
		} else {
			allEmailInviteButton.setImageDrawable( 
					getResources().getDrawable(
							mSettingsManager.getStyleInterface().getDrawableByName("check_on", this)));
		}
	}
	
	private void adjustAllSmsInviteButton(){
		boolean allOff = noParticipantsInvitedBy(ConferenceCall.invitationMethodSms);
		if( allOff ){
			allSmsInviteButton.setImageDrawable( 
				getResources().getDrawable(R.drawable.check_off));
		} else {
			allSmsInviteButton.setImageDrawable( 
				getResources().getDrawable(
					mSettingsManager.getStyleInterface().getDrawableByName("check_on", this)));
		}	
	}

	/**
	 * Stops at the first participant that has all bits of m and returns false for an empty list.
	 * It reads the draft without a null check; its only caller returns early when the draft is
	 * null.
	 */
	private boolean anyParticipantInvitedBy( int m ) {
		boolean result = false;
		mParticipantList = mWorkingConferenceCall.getParticipantList();

		int size = 0;
		if ( mParticipantList != null ){
			size = mParticipantList.size();
		}

		if( size > 0 ) {
			for( int i = 0; i < size; i++ ) {
				// Masking keeps only the bits in m, so a method of 3 tested against m = 1 gives 1
				// == 1, which counts as invited.
				if( (getInvitationMethod(mParticipantList.get(i).intValue()) & m) == m ) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Returns true for an empty or null list, since no participant fails the test;
	 * toggleInvitationMethodForAll only calls this once the list is known to be non-empty.
	 */
	private boolean allParticipantsInvitedBy( int m ) {
		boolean result = true;
		mParticipantList = mWorkingConferenceCall.getParticipantList();

		int size = 0;
		if ( mParticipantList != null ){
			size = mParticipantList.size();
		}
		if( size > 0 ) {
			for( int i = 0; i < size; i++ ) {
				if( (getInvitationMethod(mParticipantList.get(i).intValue()) & m) != m ) {
					result = false;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Mirror of anyParticipantInvitedBy, but it also returns true when there is no draft, so both
	 * header icons start as check_off in that case.
	 */
	private boolean noParticipantsInvitedBy( int m ) {
		boolean result = true;
		if ( mWorkingConferenceCall == null ){
			return result;
		}
		mParticipantList = mWorkingConferenceCall.getParticipantList();
		int size = 0;
		if ( mParticipantList != null ){
			size = mParticipantList.size();
		}
		if( size > 0 ) {
			for( int i = 0; i < size; i++ ) {
				if( (getInvitationMethod(mParticipantList.get(i).intValue()) & m) == m ) {
					result = false;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Turns bit m on or off for every participant in the draft. If every participant already has
	 * it, it is cleared; otherwise it is set for all. For example, with m = 1, a method of 3
	 * becomes ~1 & 3 = 2 when all are on, and a method of 2 becomes 1 | 2 = 3 when not. Other bits
	 * are kept either way. With no draft call nothing changes.
	 */
	private void toggleInvitationMethodForAll( int m, boolean allOff, View button ) {

		int size = 0;
		int inviteMethod; 
		if ( mWorkingConferenceCall == null ){
			return;
		}
		mParticipantList = mWorkingConferenceCall.getParticipantList();
		if ( mParticipantList != null ){
			size = mParticipantList.size();
		}
		if( size > 0 ) {
			// Decided once before the loop, because the loop writes pending values that would
			// change the answer midway. If two of three participants have the bit, it is set for
			// all three; if all three have it, it is cleared for all.
			boolean allOn = allParticipantsInvitedBy( m );

			for( int i = 0; i < size; i++ ) {
				inviteMethod = getInvitationMethod(mParticipantList.get(i).intValue());
				if( allOn ) {
					setInvitationMethod(mParticipantList.get(i).intValue(), ( ~m) & inviteMethod );
				} else {
					setInvitationMethod(mParticipantList.get(i).intValue(), m | inviteMethod );
				}
			}
		}
		// Recomputed after the change, so the icon shows check_on whenever at least one
		// participant now has the bit.
		if ( anyParticipantInvitedBy( m ) ){
			((ImageButton)button).setImageDrawable( 
					getResources().getDrawable(
								mSettingsManager.getStyleInterface().getDrawableByName("check_on", this)));
		} else {
			((ImageButton)button).setImageDrawable( 
					getResources().getDrawable(R.drawable.check_off));
		}
		// Rebuilds the adapter so each row's buttons reflect the new pending methods.
		this.populateScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume so participants added in the selection screen appear; the clone
		// used by Cancel is not refreshed here.
		mWorkingConferenceCall = mSettingsManager.getDraftConferenceCall();
		populateScreen();
		adjustAllEmailInviteButton();
		adjustAllSmsInviteButton();
	}

	/**
	 * Sorts the participant list with the settings comparator, in place on the list returned by
	 * the draft, then shows either the rows or the empty-list text. It does nothing when there is
	 * no draft.
	 */
	private void populateScreen() {

		if (mWorkingConferenceCall != null){
			mParticipantList = mWorkingConferenceCall.getParticipantList();

			int size = 0;
			if (mParticipantList != null &&  mParticipantList.size() > 0 ){
				size = mParticipantList.size();
				// Sort the list
				Collections.sort( mParticipantList, mSettingsManager.getParticipantComparatorById() );	
			}

			// We have some participants so we will do something
			if (size > 0) {

				mNoParticipantsTextView.setVisibility(View.GONE);
				// An id with no stored participant leaves a null slot at its position; getView
				// hides such rows instead of removing them.
				Participant[] data = new Participant[size];
				Participant datum;
				for( int i = 0; i < size; i++ ) {
					datum = mSettingsManager.getParticipantById( mParticipantList.get(i).intValue() );
					if( datum != null ) {
						data[i] = datum;
					}
				}
				mParticipantListView.setVisibility(View.VISIBLE);
				// Passing false for addIcons means rows never get the phone or website contact
				// icon on this screen.
				mParticipantListView.setAdapter(new ParticipantListAdapter(this, false, R.layout.new_select_participants_row, data));
			} else {
				mParticipantListView.setVisibility(View.GONE);
				mNoParticipantsTextView.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Caches a row's child views and its bound participant; it is stored as the row view's tag so
	 * recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public ImageView icon;
		public TextView name;
		public Participant participant;
		public ImageButton button1;
		public ImageButton button2;
	}

	/**
	 * Binds the Participant array to rows built from the given layout, with one email button and
	 * one SMS button per row.
	 */
	private class ParticipantListAdapter extends ArrayAdapter<Participant> {
		private StyleInterface  styleInterface = mSettingsManager.getStyleInterface();
		private Participant[]   items;
		private LayoutInflater  mInflater;
		private Drawable emailOn;
		private Drawable emailOff;
		private Drawable smsOn;
		private Drawable smsOff;
		private Drawable emailUnavailable;
		private Drawable smsUnavailable;
		private int viewId;
		private Context myContext;
		private Drawable droidIcon;
		private Drawable webIcon;
		private Boolean m_addIcons;
		
		public ParticipantListAdapter(Context context, Boolean addIcons, int viewResourceId, Participant[] items ) {
			super(context, viewResourceId, items);
			myContext = context;
			this.items = items;
			viewId = viewResourceId;
			mInflater = LayoutInflater.from(context);
			// All drawables are loaded once here instead of per row; on and unavailable images
			// come from the theme by name, while the off images are fixed resources.
			emailOn = getResources().getDrawable(
					styleInterface.getDrawableByName("emailinvite_on", myContext));
			emailOff = getResources().getDrawable(R.drawable.emailinvite_off);
			smsOn = getResources().getDrawable(
					styleInterface.getDrawableByName("smsinvite_on", myContext));
			smsOff = getResources().getDrawable(R.drawable.smsinvite_off);
			emailUnavailable = getResources().getDrawable(
					styleInterface.getDrawableByName("email_none", myContext));
			smsUnavailable = getResources().getDrawable(
					styleInterface.getDrawableByName("sms_none", myContext));
			droidIcon = getResources().getDrawable(R.drawable.icon_android_contact_small);
			webIcon = getResources().getDrawable(R.drawable.icon_fc_contact_small);
			m_addIcons = addIcons;
		}

		/**
		 * Flips a single bit for one participant, based on the resolved current method, and
		 * updates that row's button without rebuilding the list. It then refreshes only the header
		 * button for the same method.
		 */
		private void toggleInvitation(final ViewHolder h, final int invitationMethod) {
			int currentInviteMethod = getInvitationMethod(h.participant.getId());

			// Any overlap counts as set; the bit is then cleared with ~bit & current, so 3 with
			// bit 1 becomes 2, and other bits are kept.
			if ((currentInviteMethod & invitationMethod) > 0) {
				// A participant without an email or mobile is left unchanged here; getView does
				// not attach a listener in that case anyway.
				if (invitationMethod == ConferenceCall.invitationMethodEmail && h.participant.getEmail() != null) {
					setInvitationMethod(h.participant.getId(),
							(~invitationMethod)&currentInviteMethod);
					h.button1.setImageDrawable(emailOff);
				} else if (invitationMethod == ConferenceCall.invitationMethodSms && h.participant.getMobile() != null) {
					setInvitationMethod(h.participant.getId(),
							(~invitationMethod)&currentInviteMethod);
					h.button2.setImageDrawable(smsOff);
				}
			} else {				
				if (invitationMethod == ConferenceCall.invitationMethodEmail && h.participant.getEmail() != null) {
					setInvitationMethod(h.participant.getId(),
							invitationMethod|currentInviteMethod);
					h.button1.setImageDrawable(emailOn);
				} else if (invitationMethod == ConferenceCall.invitationMethodSms && h.participant.getMobile() != null) {
					setInvitationMethod(h.participant.getId(),
							invitationMethod|currentInviteMethod);
					h.button2.setImageDrawable(smsOn);
				}
			}
			
			if(invitationMethod == ConferenceCall.invitationMethodEmail){
				adjustAllEmailInviteButton();
			} else {
				adjustAllSmsInviteButton();
			}
		}

		@Override
		public View getView(int position, View c, ViewGroup parent) {
			View v = c;
			ViewHolder holder;

			if (v == null) {
				v = mInflater.inflate(viewId,null);
				holder = new ViewHolder();

				holder.icon            = (ImageView) v.findViewById(R.id.icon);
				holder.name            = (TextView)  v.findViewById(R.id.participant_name);
				styleInterface.applyThemeToView(holder.name, StyleInterface.table_text);
				holder.button1         = (ImageButton) v.findViewById(R.id.leftButton);
				holder.button2         = (ImageButton) v.findViewById(R.id.rightButton);
				
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// Rebinding happens on every call, because a recycled view may still hold another
			// participant's data and listeners.
			holder.participant = items[position];

			// Hides the null slots left in populateScreen for ids that had no stored participant.
			if( holder.participant == null ) {
				v.setVisibility(View.GONE);
			} else {
				v.setVisibility(View.VISIBLE);
				if (m_addIcons){
					if ( holder.participant.isFromPhone() ){
						holder.icon.setImageDrawable(droidIcon);
					} 
					if ( holder.participant.isFromWebsite() ){
						holder.icon.setImageDrawable(webIcon);
					}
				}
				holder.name.setTag( holder.participant );
				holder.name.setText( holder.participant.getName() );
				int currentInviteMethod = getInvitationMethod(holder.participant.getId());

				/* Configure the email button */
				if( holder.participant.getEmail() != null && !holder.participant.getEmail().equals("") ) {
					// Shows the email icon from the resolved method, so pending changes appear
					// before they are saved.
					if ((currentInviteMethod & ConferenceCall.invitationMethodEmail) > 0) {
						holder.button1.setImageDrawable(emailOn);
					} else {
						holder.button1.setImageDrawable(emailOff);
					}

					// A final copy is captured so the listener acts on this holder, whose
					// participant field is updated each time the row is rebound.
					final ViewHolder itemHolder = holder;
					holder.button1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toggleInvitation( itemHolder, ConferenceCall.invitationMethodEmail );
						}
					});
				} else {
					holder.button1.setImageDrawable(emailUnavailable);
					// Clears any listener left from a previous participant bound to this recycled
					// row, so tapping an unavailable method does nothing.
					holder.button1.setOnClickListener(null);
				}

				/* Configure the sms button */
				if( holder.participant.getMobile() != null && !holder.participant.getMobile().equals("") ) {
					if ((currentInviteMethod & ConferenceCall.invitationMethodSms) > 0) {
						holder.button2.setImageDrawable(smsOn);
					} else {
						holder.button2.setImageDrawable(smsOff);
					}

					final ViewHolder itemHolder = holder;
					holder.button2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toggleInvitation( itemHolder, ConferenceCall.invitationMethodSms );
						}
					});
				} else {
					holder.button2.setImageDrawable(smsUnavailable);
					holder.button2.setOnClickListener(null);
				}
				// Registers the row itself, whose tag is the ViewHolder, for the context menu;
				// onCreateContextMenu handles both that tag and a Participant tag.
				NewParticipantList.this.registerForContextMenu(v);
			}
			return v;
		}
	}

	/**************************************************
	 *                 Menu Handling                  *
	 **************************************************/
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		super.onCreateOptionsMenu(menu);

		// The base menu is set up first, then ApplicationMenu adds its items and decides the
		// return value.
		return applicationMenu.onCreateOptionsMenu(menu);
	}

	/*
	 * Respond to the option menu selection
	 * See 'Menu Handling' for more info
	 */
	@Override
	public boolean onMenuItemSelected( int featureId, MenuItem item ) {
		// True when ApplicationMenu handled the item; otherwise the result of the base class is
		// returned.
		boolean returnValue = true;

		// Let the applicationMenu object try to handle it first,
		if( applicationMenu.onMenuItemSelected( featureId, item ) ) {
		}
		// Might be able to use the parent class to handle it
		else {
			returnValue = super.onMenuItemSelected( featureId, item );
		}

		return returnValue;
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The tag may be the Participant stored on the name view or the ViewHolder stored on the
		// row; both give the participant that will be acted on.
		Object tag = v.getTag();
		if( tag instanceof Participant ) {
			mSelectedContextItem = (Participant)tag;
		} else {
			mSelectedContextItem = ((ViewHolder)tag).participant;
		}
		// DELETE_PARTICIPANT is the only context action here and is handled in onContextItemSelected
		// as removing the participant.
		final int[] contextItems = { ApplicationMenu.DELETE_PARTICIPANT, 
		};
		applicationMenu.onCreateContextMenu(menu, v, menuInfo, contextItems);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		boolean returnValue = false;
		// Returns false when nothing was selected or the item is not the delete action.
		if (mParticipantListView != null && mSelectedContextItem != null ) {
			final Participant p = mSelectedContextItem;
			switch (item.getItemId()) {
			// remove the selected participant from the call
			case ApplicationMenu.DELETE_PARTICIPANT:				
				// Deletes from the working draft right away, so the removal survives even if
				// Cancel is not pressed later; then the rows are rebuilt.
				mWorkingConferenceCall.deleteParticipant(p);
				populateScreen();	
				
				returnValue = true;
			}
		}

		return returnValue;
	}
}
