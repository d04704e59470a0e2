/*
 * Lets the user tick phone and website contacts as participants of the draft conference call kept
 * by SettingsManager. onCreate takes the stored draft and keeps a clone of it, or builds and
 * stores a new draft. Cancel copies the clone's participant list back into the working call, and
 * Save stores the working call as the draft. The contact list is loaded in onResume and again when
 * the contact listener reports that collection is done. It is shown through an adapter whose
 * filter applies the search query that arrived with an ACTION_SEARCH intent. Row taps add or
 * remove a contact by contact id, and the context menu deletes one.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.ArrayList;
import java.util.Date;

public class NewSelectParticipants extends Activity implements  AdapterView.OnItemClickListener, ContactListListener  
{
	public static String selectParticipantIsNewTagName = "com.prilerex.conference.android.selectparticipantisnew";

	final static int DELETE_DIALOG_ID = 0;
	private ConferenceCall mWorkingConferenceCall = null;
	/**
	 * Snapshot taken when a draft already exists. It stays null when a new draft is built, and
	 * then Cancel has nothing to restore.
	 */
	private ConferenceCall mWorkingCallClone = null;
	private ArrayList<Participant> mParticipantList = null;
	private ListView mParticipantListView = null;
    private SettingsManager mSettingsManager;
	private TextView mNoParticipantsTextView;
	private StyleInterface styleInterface;
	private ApplicationMenu applicationMenu;
	/**
	 * Participant of the row whose context menu was opened last. onContextItemSelected reads it.
	 */
	private Participant mSelectedContextItem;
	private Activity activityRef;
	/**
	 * Search text passed to the adapter's filter on every populateScreen. An empty string shows
	 * every contact.
	 */
	private String ResultsFilter = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature has to be called before setContentView below, or Android refuses
        // the request.
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
        if ( customTitleSupported ) {
        	getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
        }
		// Kept so the anonymous click listeners can call finish and reach this activity.
		activityRef = this;
        setContentView(R.layout.new_select_participants);
        Intent intent = getIntent();
        ResultsFilter = "";
    	// A search started from this screen comes back as ACTION_SEARCH, and the query becomes the
    	// list filter. An absent extra leaves the filter empty.
    	if (Intent.ACTION_SEARCH.equals(intent.getAction())  ) 
    	{
    	      ResultsFilter = intent.getStringExtra(SearchManager.QUERY);
    	      if (ResultsFilter == null) ResultsFilter = "";
    	      DiagnosticsLog.addMessage("Contact search filter: "+ ResultsFilter, "NewSelectParticipants", Log.INFO);
    	}
        mSettingsManager = SettingsManager.getInstance(getApplicationContext());
        // Registers this screen so that onContactsCollected is called back once contacts are
        // gathered.
        mSettingsManager.setContactListListener(this);
        styleInterface = mSettingsManager.getStyleInterface();

		applicationMenu = new ApplicationMenu(this);
		mWorkingConferenceCall = mSettingsManager.getDraftConferenceCall();
		if ( mWorkingConferenceCall != null )
		{
			mWorkingCallClone = mWorkingConferenceCall.clone();
		}else
		{
			// A fresh draft gets a new id, the default dial-in number, an empty topic, the current
			// time and the first duration. It is stored at once, so later screens see it.
			ConferenceCall c = new ConferenceCall();
			c.setId(mSettingsManager.getNextId());
			c.setPhoneNumber(mSettingsManager.getDefaultDialinNumber());
			c.setTopic("");
			c.setStartTime(new Date(System.currentTimeMillis()));
			c.setDuration(mSettingsManager.getDurationByIndex(0));
			mSettingsManager.setDraftConferenceCall(c);
			mWorkingConferenceCall = c;
		}

		LinearLayout screenTitleManager = (LinearLayout) findViewById(R.id.screenTitle);		
		screenTitleManager.setBackgroundDrawable(this.getResources().getDrawable(styleInterface.getDrawableByName("hdr_gradient", this )));
		ImageView screenTitle = (ImageView) findViewById(R.id.screenTitleOverlay);		
		screenTitle.setImageDrawable(this.getResources().getDrawable(styleInterface.getDrawableByName("hdr_logo", this )));
		screenTitleManager.setVisibility(View.VISIBLE);		

		LinearLayout tableManager = (LinearLayout) findViewById(R.id.select_participants_table_manager);
		styleInterface.applyThemeToView(tableManager, StyleInterface.table);

		TextView scheduledHeader = (TextView) findViewById(R.id.participants_textview);

		// The header ends in spaces; one of them is replaced by a clickable search / stop-search icon
		SpannableStringBuilder ss;
		if ( ResultsFilter.length() > 0 )
		{
			String s = String.format("%s   %s '%s'   ", this.getString(R.string.select_participants),this.getString(R.string.contacts_filtered_by),ResultsFilter);
			ss = new SpannableStringBuilder(s);
			Drawable searchImg = this.getResources().getDrawable(R.drawable.btn_stopsearch);
			searchImg .setBounds(0, 0, searchImg .getIntrinsicWidth(), searchImg .getIntrinsicHeight());
			ImageSpan span = new ImageSpan(searchImg , ImageSpan.ALIGN_BASELINE);
			// The string ends in three spaces, and length-2 is the middle one. For "Select
			// filtered by 'ann'   " the icon lands on the second-to-last character.
			int l = s.length()-2;
			ss.setSpan(span, l, l+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			ClickableSpan click_span = new ClickableSpan() {

	            @Override
	            public void onClick(View view) {

	            	// Clears the query and closes this filtered instance through the normal back
	            	// handling.
	            	ResultsFilter = "";
	            	onBackPressed();
	            }
	        };		
	        ss.setSpan(click_span, l, l + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);				
		}else
		{
			ss = new SpannableStringBuilder(this.getString(R.string.select_participants)+"      ");
			Drawable searchImg = this.getResources().getDrawable(R.drawable.btn_search);
			searchImg .setBounds(0, 0, searchImg .getIntrinsicWidth(), searchImg .getIntrinsicHeight());
			ImageSpan span = new ImageSpan(searchImg , ImageSpan.ALIGN_BASELINE);
			// Six spaces follow the title, so title length + 4 is the fifth of them. With a
			// 19-character title the spaces occupy 19..24 and the icon sits at 23.
			int l = this.getString(R.string.select_participants).length()+4;
			ss.setSpan(span, l, l+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			ClickableSpan click_span = new ClickableSpan() {

	            @Override
	            public void onClick(View view) {

	            	// Opens the search box with no initial text and no app data. The query then
	            	// starts this screen with ACTION_SEARCH.
	            	startSearch(null,false,null,false);
	            }
	        };		
	        ss.setSpan(click_span, l, l + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);		
		}
		scheduledHeader.setText(ss);
		// Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
		scheduledHeader.setMovementMethod(LinkMovementMethod.getInstance());
		styleInterface.applyThemeToView(scheduledHeader, StyleInterface.table_header);

		mNoParticipantsTextView = (TextView) findViewById(R.id.NoParticipantsTextView);
		
		styleInterface.applyThemeToView(mNoParticipantsTextView, StyleInterface.strong_text);

		Button aButton = (Button) findViewById(R.id.cancelButton);
		styleInterface.applyThemeToView(aButton, StyleInterface.button);

	    aButton.setOnClickListener(
	    	      new View.OnClickListener() {
	    	         public void onClick(View v) {
	    	        	 
	    	        	 
	    		    	// Undoes ticks by putting back the participant list from the clone. It
	    		    	// only has an effect when a draft existed at open time.
	    		    	if ( mWorkingConferenceCall != null && mWorkingCallClone != null )
	    		    	{
	    		    		mWorkingConferenceCall.setParticipantList(mWorkingCallClone.getParticipantList());
	    		    	}
	    	        	 activityRef.finish();
	    	         }
	    	      }
	    	   );

	    aButton = (Button) findViewById(R.id.saveButton);
		styleInterface.applyThemeToView(aButton, StyleInterface.button);

	    aButton.setOnClickListener(
	    	      new View.OnClickListener() {
	    	         public void onClick(View v) {
	    	        	 
	    	        	 // Stores the edited call as the draft before closing. The same object
	    	        	 // already holds the edits, so this makes the save explicit.
	    	        	 mSettingsManager.setDraftConferenceCall(mWorkingConferenceCall);
	    	        	 activityRef.finish();
	    	         }
	    	      }
	    	   );

	    
		mParticipantListView = ((ListView) this.findViewById(R.id.participants_list));
		mParticipantListView.setOnItemClickListener(this);
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	// Passes true here, while the contacts-collected callback passes false.
    	populateScreen(true);
    }

	/** Called from the contact enumeration thread: the list is shown again with the collected contacts. */
	public void onContactsCollected() {
		// The callback arrives off the UI thread, so the views are only touched through
		// runOnUiThread.
		runOnUiThread(new Runnable() {
			public void run() {
				populateScreen(false);
			}
		});
	}
    
    private void populateScreen( Boolean refreshList )
    {
        // The returned contacts are copied into a list owned by this screen, and a new adapter is
        // built on every call.
        mParticipantList = new ArrayList<Participant>(mSettingsManager.getIntegratedContactList(this, refreshList ));
    	int count = 0;
    	
    	if (mParticipantList != null) 
    		count = mParticipantList.size();
		if (count > 0) 
		{
			mNoParticipantsTextView.setVisibility(View.GONE);
			mParticipantListView.setVisibility(View.VISIBLE);

            ParticipantListAdapter adapter =
                new ParticipantListAdapter(this, R.layout.new_select_participants_row, mParticipantList);
            // Filter.filter runs performFiltering on a worker thread and publishResults on the UI
            // thread, so rows appear filtered a moment later.
            adapter.getFilter().filter(ResultsFilter);
			mParticipantListView.setAdapter(adapter);
		}
		else 
		{
			mParticipantListView.setVisibility(View.GONE);
			mNoParticipantsTextView.setVisibility(View.VISIBLE);
		}    	
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		Participant p;
		
		if ( mParticipantList != null )
		{
			// The participant is taken from the row's ViewHolder rather than from position, so it
			// matches the row actually shown after filtering.
			ViewHolder holder = (ViewHolder)(view.getTag());
			p = holder.participant;
			// The right button is the check icon that toggleParticipant switches.
			ImageButton i = (ImageButton) ((LinearLayout)view).findViewById(R.id.rightButton);
	    	
			if ( p != null )
				toggleParticipant(p,i);
		}	
	}	

	private void toggleParticipant(Participant p, ImageButton iButton) 
	{

		if ( mWorkingConferenceCall != null )
		{
			// Membership is decided by contact id, not by equals. A contact is ticked if any
			// participant of the call carries its id.
			Participant found = mWorkingConferenceCall.findParticipantByContactId(p.getContactId());
			
			if ( found != null )
			{
				// Removes the call's own instance, which may differ from the list object p.
				mWorkingConferenceCall.deleteParticipant(found);
				iButton.setImageDrawable( getResources().getDrawable(R.drawable.check_off) );
			}else
			{
				// The contact-list object itself is added to the call and gets a new id, unless the
				// participants already hold it under its id, so a tick after an untick keeps it.
				if (mSettingsManager.getParticipantById(p.getId()) != p) p.setId(mSettingsManager.getNextId());
				// Reads the phone contact again to pick up its current e-mail and mobile. The
				// result is used only when both contact id and name still match.
				Participant p2 = ContactIntegrationPost20.createParticipantFromContact(p.getContactId(), p.getName(), SettingsManager.getInstance(null).getContext());
				if ( p2 != null && p2.getContactId().equals(p.getContactId()) && p2.getName().equals(p.getName()))
				{
					if (p2.getEmail() != null )
						p.setEmail(p2.getEmail());
					if (p2.getMobile() != null )
						p.setMobile(p2.getMobile());
					// Non-null fresh values are copied onto p, and the stored phone contact is
					// updated with both values under p's id.
					SettingsManager.getInstance(null).updatePhoneContact(p.getId(), p2.getEmail(), p2.getMobile());
				}
				
				// Each add resets the invitation method to the current default.
				p.setInvitationMethod(mSettingsManager.getDefaultInvitationMethod());
				mWorkingConferenceCall.addParticipant(p);
				// The tick icon is picked through the style interface, while the untick icon is a
				// fixed drawable.
				iButton.setImageDrawable( getResources().getDrawable(styleInterface.getDrawableByName("check_on", activityRef)) );
				
			}

		}
		
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);

		// All option items come from ApplicationMenu.
		return applicationMenu.onCreateOptionsMenu(menu);
	}	

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{	
		if ( applicationMenu.onMenuItemSelected(featureId, item) )
			return true;
		else
			return super.onMenuItemSelected(featureId, item);
	}	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo 	) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	
		ViewHolder h = (ViewHolder)v.getTag();
		// The ViewHolder set in getView supplies the participant for the pressed row.
		mSelectedContextItem = h.participant;
		// DELETE_PARTICIPANT is the only context item offered, and onContextItemSelected handles it.
		int contextMenuItems[] = {ApplicationMenu.DELETE_PARTICIPANT};
		
		applicationMenu.onCreateContextMenu(menu, v, menuInfo, contextMenuItems);
	};
	
    @Override
	public boolean onContextItemSelected(MenuItem item) 
	{
    	super.onContextItemSelected(item);
    	
    	if ( mParticipantListView != null && mSelectedContextItem != null )
    	{
    		switch ( item.getItemId() )
			{
				case ApplicationMenu.DELETE_PARTICIPANT:
					// The participant is removed from the working call and the list is reloaded
					// with refresh requested. Any other item id falls through to false.
					mWorkingConferenceCall.deleteParticipant(mSelectedContextItem);
					populateScreen(true);
					return true;
			}
    	}
    	
    	return false;
	}


    /**
     * items is the list currently displayed, replaced by each filter result. allitems is a full
     * copy made at construction, so the filter always searches every contact.
     */
    private class ParticipantListAdapter
    extends ArrayAdapter<Participant> implements Filterable     
    {
        private ArrayList<Participant> items;
        private Context myContext;
		public ArrayList<Participant> subitems;		
		public ArrayList<Participant>allitems;
		private int viewId; 
		private LayoutInflater mInflater;
		private Drawable checkOn;
		private Drawable checkOff;
		private Drawable droidIcon;
		private Drawable webIcon;
		private StyleInterface styleInterface = mSettingsManager.getStyleInterface();
		private Filter filter = null;
		
		public ParticipantListAdapter(Context context, int viewResourceId, ArrayList<Participant> items) 
        {
            super(context, viewResourceId, items);
            myContext = context;
            this.items = items;
            viewId = viewResourceId;

    		mInflater = LayoutInflater.from(context);
    	    // Icons are loaded once per adapter instead of once per row.
    	    checkOn = getResources().getDrawable(styleInterface.getDrawableByName("check_on", myContext));
    	    checkOff = getResources().getDrawable(R.drawable.check_off);
    	    droidIcon = getResources().getDrawable(R.drawable.icon_android_contact_small);
    	    webIcon = getResources().getDrawable(R.drawable.icon_fc_contact_small);
    	    
			subitems = new ArrayList<Participant>();
            allitems = new ArrayList<Participant>();
            for(int i=0;i<items.size();i++)
            {
            	allitems.add(items.get(i));
            }         

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	
            View v = convertView;
            ViewHolder holder;

            if (v == null) 
            {
                // Holder pattern: a row is inflated and tagged once, and recycled rows reuse the
                // tag.
                v = mInflater.inflate(viewId, null);
                holder = new ViewHolder();
                holder.name = (TextView) v.findViewById(R.id.participant_name);
                styleInterface.applyThemeToView(holder.name, StyleInterface.table_text);

                holder.icon = (ImageView) v.findViewById(R.id.icon);
                holder.button1 = ((ImageButton)v.findViewById(R.id.leftButton));
                // The row buttons are made non-clickable and non-focusable. A focusable child in a
                // ListView row would take the touch, and onItemClick would never fire.
                holder.button1.setClickable(false);
                holder.button1.setFocusable(false);
                holder.button1.setFocusableInTouchMode(false);
                holder.button1.setVisibility(View.GONE);
                
                holder.button2 = ((ImageButton)v.findViewById(R.id.rightButton));
                holder.button2.setClickable(false);
                holder.button2.setFocusable(false);
                holder.button2.setFocusableInTouchMode(false);
                
                holder.participant = null;
                v.setTag(holder);
            }else
            {
                holder = (ViewHolder) v.getTag();
            }
            

            if ( position > (items.size())) return v;

        	// Reassigned on every bind because recycled views move between participants.
        	holder.participant = items.get(position);

        	if (holder.participant.getName() == null )
        		holder.name.setText("Unknown");
        	else
        		holder.name.setText(holder.participant.getName());
        	
        	// Phone and website icons are chosen by type. A participant of any other type keeps
        	// whatever icon the recycled view showed.
        	if ( holder.participant.isFromPhone() )
        	{
        		holder.icon.setImageDrawable(droidIcon);
        	}
        	if ( holder.participant.isFromWebsite() )
        	{
        		holder.icon.setImageDrawable(webIcon);
        	}
        	
        	// The tick state is read from the working call by contact id, so ticks survive
        	// filtering and view recycling.
        	if ( mWorkingConferenceCall.findParticipantByContactId(holder.participant.getContactId()) != null )
        	{
        		holder.button2.setImageDrawable(checkOn);
        	}else
        	{
        		holder.button2.setImageDrawable(checkOff);
        	}
        	
            return v;

        }

        
        @Override
        public Filter getFilter()
        {
        	// Created lazily and reused, so repeated filter calls share one ParticipantFilter.
        	if ( filter == null )
        	{
        		filter = new ParticipantFilter();
        	}

            return filter;
        }
        

        /**
         * <p>Keeps the participants whose name, e-mail or mobile number
         * contains the constraint.</p>
         */
        private class ParticipantFilter extends Filter 
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) 
            {
                // Initiate our results object
                FilterResults result = new FilterResults();
         
                // With an empty constraint the original array is sent back
                String s = constraint.toString().toLowerCase();
                if(s != null && s.toString().length() > 0) 
                {
                    ArrayList<Participant> filt = new ArrayList<Participant>();
                    ArrayList<Participant> Items = new ArrayList<Participant>();
                    // Perform filtering operation
         
                    // Lock the array for quick copy
                    synchronized (this) {							
                        if(allitems != null)	
                            Items.addAll(allitems);	                                                					
                    }

                    int l = Items.size();
                    for(int i=0; i< l; i++)
                    {
                        Participant m = Items.get(i);

                        if(m.contains(s)) {
                                filt.add(m);
                        }                                                                            
                    }
         
                    result.count = filt.size();
                    result.values = filt;                                                           
         
                } else {
                    synchronized(this) {									
                        result.values = allitems;
                        result.count = allitems.size();
                    }
                }
                return result;
 
            }

            
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) 
            {	                           
                    // Example: with allitems [Ann, Bob, Dana] and "an", items becomes [Ann, Dana].
                    // getCount then returns 2, and the list redraws after the invalidation.
                    subitems = (ArrayList<Participant>) results.values;
                    items = subitems;

                    notifyDataSetInvalidated();

            }
        }  	 


        @Override
        public int getCount(){
            // Returns the size of the displayed list, not of allitems, so the ListView only asks
            // for filtered rows.
            return items == null ? 0 : items.size();        
        }

    };

    /**
     * Row views cached per inflated row, plus the participant currently bound to that row.
     */
    private class ViewHolder {

        public ImageView icon;
        public TextView name;
        public ImageButton button1;
        public ImageButton button2;
        public Participant participant;

    }
}
