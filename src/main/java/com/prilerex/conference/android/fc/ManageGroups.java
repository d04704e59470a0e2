/*
 * Lets the user choose which participant groups belong to the draft conference call held by the
 * settings manager, and edit or delete those groups. On creation it keeps a clone of the draft
 * call. Tapping a row toggles that group in the live draft and clears the saved flag. Save
 * finishes and keeps the edits, while cancel, back, and a destroy with unsaved toggles all put the
 * clone back as the draft. The list is rebuilt from the settings manager's group table on every
 * resume, after a delete, and on return from a CHOOSE_GROUP request, and each row's check icon is
 * read from the draft call.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

public class ManageGroups extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Copy of the draft call taken in onCreate; it is written back as the draft whenever edits are
	 * discarded.
	 */
	private ConferenceCall      mWorkingCallClone = null;
	
	private ApplicationMenu applicationMenu;
	private SettingsManager mSettingsManager;
	/**
	 * Request code that onActivityResult answers by rebuilding the list.
	 */
	protected static final int CHOOSE_GROUP      = 2;
	
	private ListView mGroupListView;
	private TextView mNoGroupsTextView;
	/**
	 * Group names in sorted list order; a list position indexes this array, and it stays null
	 * until a non-empty table has been shown.
	 */
	private String[] mGroupNameList;
	/**
	 * Name of the group that a long press or context menu targets, read from the row's tag.
	 */
	private String mSelectedContextItem;
	private Activity activityRef;
	
	/**
	 * Groups keyed by name, refreshed in populateScreen; row binding and toggling look groups up
	 * here by the displayed name.
	 */
	private Hashtable<String, ParticipantGroup> mGroupList;	
	
	/**
	 * Becomes false once a row toggle changes the draft call; onDestroy then restores the clone.
	 */
	private boolean changesHaveBeenSaved = true;

	
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    // Portrait only, without the standard title bar
    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // The window feature is requested before setContentView, because Android rejects feature
    // requests once content has been added.
    boolean customTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
    if ( customTitleSupported ) {
    	getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
    }
    
    this.setContentView(R.layout.manage_groups);
    
    activityRef = this;
    
    mSettingsManager = SettingsManager.getInstance(this.getApplicationContext());
    // The clone is taken before any toggle can run, so it records the draft as it was on entry.
    mWorkingCallClone = mSettingsManager.getDraftConferenceCall().clone();
    
	applicationMenu = new ApplicationMenu(this);

	// Set theme settings
	StyleInterface styleInterface = mSettingsManager.getStyleInterface();
	
	// Skin the screen title
	LinearLayout screenTitleManager = (LinearLayout) findViewById(R.id.screenTitle);
	screenTitleManager.setBackgroundDrawable(this.getResources().getDrawable(styleInterface.getDrawableByName("hdr_gradient", this)));
	ImageView screenTitle = (ImageView) findViewById(R.id.screenTitleOverlay);
	screenTitle.setImageDrawable(this.getResources().getDrawable(styleInterface.getDrawableByName("hdr_logo", this)));
	screenTitleManager.setVisibility(View.VISIBLE);
    LinearLayout tableManager = (LinearLayout) findViewById(R.id.manage_groups_table_manager);
	styleInterface.applyThemeToView(tableManager, StyleInterface.table);
	TextView tableHeader = (TextView) findViewById(R.id.group_table_textview); 
	styleInterface.applyThemeToView(tableHeader, StyleInterface.table_header);
    
    mGroupListView = (ListView)findViewById(R.id.manage_group_list);
	mGroupListView.setOnItemClickListener(this);
	mGroupListView.setOnItemLongClickListener(this);
	mNoGroupsTextView = (TextView)findViewById(R.id.NoManageableGroupsTextView);
	styleInterface.applyThemeToView(mNoGroupsTextView, StyleInterface.strong_text);
	
	// Add the click listeners to the save and cancel buttons
	Button saveButton = (Button)findViewById(R.id.saveButton);
	styleInterface.applyThemeToView(saveButton, StyleInterface.button);
	saveButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// Marking the edits as saved stops onDestroy from replacing the edited draft with the
			// clone.
			changesHaveBeenSaved = true;
			activityRef.finish();
		}
		
	});
	
	Button cancelButton = (Button)findViewById(R.id.cancelButton);
	styleInterface.applyThemeToView(cancelButton, StyleInterface.button);
	cancelButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// Cancel puts the entry-time copy back; the flag is left as it is, so onDestroy may
			// write the same copy again.
			mSettingsManager.setDraftConferenceCall(mWorkingCallClone);
			activityRef.finish();
		}
		
	});
    
  }

  @Override
  protected void onResume()
  {
	  super.onResume();
	  
	  // Rebuilding on every resume picks up groups that were changed in EditGroup.
	  populateScreen();
  }
  
  /**
   * Reads the group table, collects its values, sorts them with the alphabetical name comparator,
   * and binds their names to the list. A null or empty table shows the no-groups text and hides
   * the list instead.
   */
  public void populateScreen()
  {
	  int size = 0;
	  mGroupList = mSettingsManager.getGroupList();
	  
	  if ( mGroupList != null )
	  {
		  size = mGroupList.size();
	  }
	  
	  if ( size > 0 )
	  {
		  mNoGroupsTextView.setVisibility(View.GONE);
		  ArrayList<ParticipantGroup> groupNames = new ArrayList<ParticipantGroup>();
		  
		  Enumeration<ParticipantGroup> e = mGroupList.elements();
		  while( e.hasMoreElements() )
		  {
			  ParticipantGroup group = e.nextElement();
			  groupNames.add( group );
		  }
		  
		  // Hashtable enumeration order is unspecified, so sorting is what fixes which list
		  // position maps to which group.
		  Collections.sort(groupNames, ParticipantGroup.getAlphaNameComperator());
		  
		  mGroupNameList = arrayFromArrayList( groupNames );
		  mGroupListView.setAdapter(new GroupArrayAdapter<String>(this, R.layout.select_group_row, mGroupNameList));
		  mGroupListView.setVisibility(View.VISIBLE);
	  }
	  else
	  {
		  mNoGroupsTextView.setVisibility(View.VISIBLE);
		  mGroupListView.setVisibility(View.GONE);
	  }
  }
  
  /**
   * Copies each group's name in list order, so three groups yield a three-name array. Returns null
   * rather than an empty array when the list is null or empty.
   */
  private String[] arrayFromArrayList(ArrayList<ParticipantGroup> list)
  {
	  String[] result = null;
	  int count = 0;
	  if ( list != null )
	  {
		  count = list.size();
	  }
	  
	  if ( count >= 1 )
	  {
		  result = new String[count];
		  for ( int n = 0; n < count; n++ )
		  {
			  result[n] = list.get(n).getName();
		  }
	  }
	  return result;
  }

  /** Refreshes the group list when returning from group selection */
  @Override
  public void onActivityResult(int reqCode, int resultCode, Intent data) 
  {
      super.onActivityResult(reqCode, resultCode, data);

      // Only CHOOSE_GROUP triggers a refresh; any other request code is ignored.
      switch (reqCode) 
      {
          case (CHOOSE_GROUP) :
        	  populateScreen();
              break;
      }
  }

  /** Called when a participant group is clicked in the list View, so we toggle its selection in the draft conference call */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
  {
	  if ( mGroupNameList != null )
	  {
		  // The position indexes the sorted names built by the last populateScreen.
		  String g = mGroupNameList[position];
		  LinearLayout l = (LinearLayout)view;
		  // The check button is expected to be the row layout's second child.
		  ImageButton i = (ImageButton)l.getChildAt(1);
		  toggleSelection(i, g);
	  }
  }

  
  /**
   * Shows a two-item dialog: item 0 opens EditGroup for the pressed group, and item 1 deletes it
   * and rebuilds the list. Returning true consumes the long press, so the item click does not also
   * toggle the row.
   */
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
  {
		// The tag holds the group name that GroupArrayAdapter.getView set on the row.
		mSelectedContextItem = (String)view.getTag();
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.context_menu_label));
        String[] items = {getString(R.string.menu_edit), getString(R.string.menu_delete)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	switch ( which )
            	{
            		case 0:
            			ParticipantGroup g = mSettingsManager.getGroup(mSelectedContextItem);
                  	  
                  	  	Intent i = new Intent ( activityRef, EditGroup.class );
                  	  	// A known group is handed to EditGroup as the draft, together with the
                  	  	// edit-existing flag. Otherwise the draft is cleared and the flag is
                  	  	// omitted.
                  	  	if ( g != null )
                  		{
                  		  mSettingsManager.setDraftParticipantGroup(g);
                  		  i.putExtra(EditGroup.editExistingGroup, true);
                  		}
                  		else
                  		{
                  			mSettingsManager.setDraftParticipantGroup(null);
                  		}
                  	  
                  	    startActivity(i);            			
            			break;
            		case 1:
            			mSettingsManager.deleteGroup(mSelectedContextItem);
            			populateScreen();
            			break;
            	}
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
		return true;
	}

  /**
   * Flips the group's membership in the live draft call and swaps the icon to match. A member is
   * removed and shown unchecked; a non-member is added and shown with the themed check. Nothing
   * happens if either the draft call or the group is missing.
   */
  private void toggleSelection(ImageButton i , String groupName)
  {
	  ConferenceCall c = mSettingsManager.getDraftConferenceCall();
	  ParticipantGroup g = mGroupList.get(groupName);
	  
	  if ( c != null && g != null )
	  {
		  // Membership is decided by the group's id against the call's group list, not by the
		  // object itself.
		  boolean state = ParticipantGroup.idIsMemberOf(new Integer(g.getId()) , c.getGroupList());
		  if ( state ) {
			  c.deleteGroup(g);
		      i.setImageDrawable(getResources().getDrawable(R.drawable.check_off));
		  } else {
			  c.addGroup(g);
		      i.setImageDrawable(getResources().getDrawable(mSettingsManager.getStyleInterface().getDrawableByName("check_on", activityRef)));
		  }
		  // Any toggle marks the screen unsaved, even one that undoes an earlier toggle.
		  changesHaveBeenSaved = false;
	  }
  }
  

  /** Called when the activity menu is opened */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) 
  {
    super.onCreateOptionsMenu(menu);
    
    return this.applicationMenu.onCreateOptionsMenu(menu);
  }
    
  /** Handles menu item selections */
  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) 
  {
    // The application menu gets the selection first; only items it does not handle reach the
    // default handling.
    return this.applicationMenu.onMenuItemSelected(featureId, item) ? true : super.onMenuItemSelected(featureId, item);
  }
  
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	
		// Records the target group from the view's tag, as the long-press path does.
		mSelectedContextItem = (String)v.getTag();
		
		// These ids must match the cases in onContextItemSelected: EDIT_GROUP edits, DELETE_GROUP
		// deletes.
		applicationMenu.onCreateContextMenu(menu, v, menuInfo, new int[] { ApplicationMenu.EDIT_GROUP, ApplicationMenu.DELETE_GROUP });
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		
		// Stays false unless an edit or delete item runs for a recorded target.
		boolean ret = false;
	    
		if ( mGroupListView != null && mSelectedContextItem != null )
		{
			switch ( item.getItemId() )
			{
				case ApplicationMenu.EDIT_GROUP:
					// Follows the same edit path as item 0 of the long-press dialog.
					ParticipantGroup g = mSettingsManager.getGroup(mSelectedContextItem);
			      
					Intent i = new Intent ( this, EditGroup.class );
					if ( g != null )
					{
						i.putExtra(EditGroup.editExistingGroup, true);
						mSettingsManager.setDraftParticipantGroup(g); 
					}
					else
					{
						mSettingsManager.setDraftParticipantGroup(null); 
					}
	      
					startActivity(i);
					ret = true;
					break;
				case ApplicationMenu.DELETE_GROUP:
					mSettingsManager.deleteGroup(mSelectedContextItem);
					populateScreen();
					ret = true;
					break;
			}
		}
 	    
	    return ret;
	}
	
	@Override
	public void onDestroy()
	{
		// Unsaved toggles are rolled back so the draft leaves this screen as it entered.
		if ( !changesHaveBeenSaved )
		{
			// Force the conference call to have the state it had before the group editing started
			mSettingsManager.setDraftConferenceCall(mWorkingCallClone);
		}
		
		super.onDestroy();
		
	}
	
	@Override
	public void onBackPressed()
	{
		// Force the conference call to have the state it had before the group editing started
		mSettingsManager.setDraftConferenceCall(mWorkingCallClone);
		// The clone has already been restored here, so the flag is set to keep onDestroy from
		// restoring it a second time.
		changesHaveBeenSaved = true;
		super.onBackPressed();
	}
	
  /**
   * Binds the sorted group names to rows, setting each row's tag to its name and its check icon
   * from the current draft call.
   */
  private class GroupArrayAdapter<S> extends ArrayAdapter<S> 
  {
    private String[] mData;
    private Context mContext;
    private int viewId;
    /**
     * This initializer runs at construction and reads the style from the enclosing activity's
     * settings manager.
     */
    private StyleInterface styleInterface = mSettingsManager.getStyleInterface();
    
    public GroupArrayAdapter(Context context, int textViewResourceId, String[] objects) 
    {
      // The cast lets the String array pass as S[]; populateScreen creates the adapter only with S
      // as String.
      super(context, textViewResourceId, (S[]) objects);
      mData = objects;
      mContext = context;
      viewId = textViewResourceId;
    }
      
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
      // Reuse the recycled row view if one is passed in, otherwise inflate a new one
      View retView = convertView;
      
      if (retView == null) {
          LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          retView = vi.inflate(viewId, null);
      }
      
      TextView nameText = (TextView) retView.findViewById(R.id.group_name_textview);
      nameText.setText(mData[position]);
      styleInterface.applyThemeToView(nameText, StyleInterface.table_text);
      ImageButton iButton = (ImageButton)retView.findViewById(R.id.selectGroupCheckButton);
      // The button is made non-clickable and non-focusable so that taps reach the list's item
      // click handler instead of the button.
      iButton.setClickable(false);
      iButton.setFocusable(false);
      iButton.setFocusableInTouchMode(false);
      
      // The icon state is recomputed from the draft on every bind, so a recycled row does not keep
      // an earlier check.
      ParticipantGroup g = mGroupList.get(mData[position]);
      boolean state = false;
      
      if ( g != null && mSettingsManager.getDraftConferenceCall() != null )
      {
    	  state = ParticipantGroup.idIsMemberOf(new Integer(g.getId()) , mSettingsManager.getDraftConferenceCall().getGroupList());
      }
      
      if ( state ) {
 	      iButton.setImageDrawable(getResources().getDrawable(mSettingsManager.getStyleInterface().getDrawableByName("check_on", mContext)));
      } else {
	      iButton.setImageDrawable(getResources().getDrawable(R.drawable.check_off));
      }
      // Long press and the context menu read this tag to find the group.
      retView.setTag(mData[position]);
      return retView;
    }
    
  }
  

	
}
