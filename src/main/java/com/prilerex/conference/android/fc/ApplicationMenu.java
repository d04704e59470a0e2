/*
 * Builds the application's options menu and context menus, and turns a chosen options item into
 * the start of another activity. Each activity makes one instance with itself as the caller,
 * forwards its menu callbacks here, and falls back to its own handling when onMenuItemSelected
 * returns false. Item ids are fixed offsets from Menu.FIRST, with main-menu and context-menu ids
 * in separate ranges. Some selections first prepare shared state in the SettingsManager singleton,
 * such as a draft call, or build a ListMenu intent from matching arrays of icons, labels and
 * activity class names.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.Date;

public class ApplicationMenu
{
  /**
   * The activity that serves as Context for SettingsManager and for each Intent, and that starts
   * every target activity.
   */
  private Activity callerActivity;
    /** The base for the main menu identifiers. */
    private static final int MAIN_MENU_BASE = (Menu.FIRST);
    
    /**
     * Menu.FIRST is 1, so main-menu ids step by 100 from CALL_ID at 1 up to STATS_ID at 1101; for
     * example, HISTORY_ID is 101 and HOME_ID is 401.
     */
    public static final int HISTORY_ID = (MAIN_MENU_BASE + 100);
    public static final int SETTINGS_ID = (MAIN_MENU_BASE + 200);
    public static final int HELP_ID = (MAIN_MENU_BASE + 300);
    public static final int HOME_ID = (MAIN_MENU_BASE + 400);

    public static final int CONFERENCES_ID = (MAIN_MENU_BASE + 500);
    public static final int SCHEDULE_ID = (MAIN_MENU_BASE + 600);
    public static final int MYSTUFF_ID = (MAIN_MENU_BASE + 700);
    
    public static final int UPCOMING_ID = (MAIN_MENU_BASE + 800);
    public static final int RECORDINGS_ID = (MAIN_MENU_BASE + 900);
    public static final int PG_ID = (MAIN_MENU_BASE + 1000);
    
    /** Identifier for the menu item which displays the conference call stats */
    
    public static final int STATS_ID = (MAIN_MENU_BASE + 1100);
    
    /**
     * onCreateOptionsMenu never adds this id, but onMenuItemSelected handles it exactly like
     * SCHEDULE_ID, so any activity that adds an item with it gets the new-call flow.
     */
    public static final int CALL_ID = (MAIN_MENU_BASE + 0);
    
    
    /** The base for the context menu identifiers. */
    private static final int CONTEXT_MENU_BASE = (Menu.FIRST + 1000);

    public static final int DELETE_PARTICIPANT = (CONTEXT_MENU_BASE + 0);
    
    public static final int EDIT_GROUP = (CONTEXT_MENU_BASE + 100);
    public static final int DELETE_GROUP = (CONTEXT_MENU_BASE + 200);
    public static final int CALL_NOW = (CONTEXT_MENU_BASE + 500);
    public static final int SELECT_CODE = (CONTEXT_MENU_BASE + 400);
    public static final int QUICK_CALL = (CONTEXT_MENU_BASE + 300);
    public static final int VIEW_EDIT_CALL = (CONTEXT_MENU_BASE + 600);
    public static final int DELETE_CALL = (CONTEXT_MENU_BASE + 700);
    public static final int CLONE_EDIT_CALL = (CONTEXT_MENU_BASE + 800);

    public ApplicationMenu(Activity caller)
    {
      callerActivity = caller;
    }

    /**
     * Add the main menu items of the application to the given menu.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
		// Home, Schedule and Conferences share order 0, so they appear in the order added, ahead
		// of My stuff (1), Settings (2) and Help (3).
		menu.add(0, HOME_ID, 0, R.string.menu_home).setIcon(R.drawable.ic_menu_home);
		menu.add(0, SCHEDULE_ID, 0, R.string.menu_schedule).setIcon(R.drawable.ic_menu_schedule);
		menu.add(0, CONFERENCES_ID, 0, R.string.menu_conferences).setIcon(R.drawable.ic_menu_conference);
		menu.add(0, MYSTUFF_ID, 1, R.string.menu_mystuff).setIcon(R.drawable.ic_menu_mystuff);
		menu.add(0, SETTINGS_ID, 2, R.string.menu_settings).setIcon(R.drawable.ic_menu_settings);
		menu.add(0, HELP_ID, 3, R.string.menu_help).setIcon(R.drawable.ic_menu_help);
		// Returning true lets the platform show the menu.
		return true;
    }

    /**
     * Create an intent which starts the actual activity behind whatever menu item
     * was just selected.
     */    
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
    	// Starts true and is cleared only by the default branch, so the caller can tell whether
    	// the id belonged to this menu.
    	boolean selectionHandled = true;
    	
        switch (item.getItemId()) {
        
          case CALL_ID:
          case SCHEDULE_ID:
          {
        	// A fresh draft takes the next id from the settings, the default dial-in number, an
        	// empty topic, the current time as start, and the first duration in the duration list.
        	ConferenceCall c = new ConferenceCall();
          	SettingsManager sm = SettingsManager.getInstance(callerActivity);
          	c.setId( sm.getNextId() );
          	c.setPhoneNumber( sm.getDefaultDialinNumber() );
          	c.setTopic("");
          	c.setStartTime(new Date(System.currentTimeMillis()));
          	c.setDuration(sm.getDurationByIndex(0));
          	// The draft travels through the SettingsManager singleton, not through the intent; the
          	// false extra tells EditDetails the call is new, not an existing one.
          	sm.setDraftConferenceCall(c);
          	Intent i = new Intent(callerActivity, EditDetails.class);
          	i.putExtra(EditDetails.editExistingCall, false);
            // With CLEAR_TOP and SINGLE_TOP, an EditDetails already in the task has the activities
            // above it finished and receives this intent, instead of a second copy being stacked.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            callerActivity.startActivity(i);
            break;
          }
                    
          case SETTINGS_ID:
          {
          	Intent i = new Intent(callerActivity, Settings.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            callerActivity.startActivity(i);
            break;
          }
                    
          case HELP_ID:
          {
        	Intent i = new Intent(callerActivity, Help.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            callerActivity.startActivity(i);
            break;
          }
          
          case CONFERENCES_ID:
          {
            // Index k of icons, items and launchables describes the same entry, so all three
            // arrays must keep the same length and order: Upcoming opens CopyConference and
            // History opens CallHistory.
            int [] icons = { R.drawable.ic_menu_upcoming, R.drawable.ic_menu_history};
            int [] items = { R.string.menu_upcoming, R.string.menu_history};
        	String [] launchables = { CopyConference.class.getName(), CallHistory.class.getName() };
        	Intent i = ListMenu.createIntent(callerActivity, R.string.menu_conferences, icons, items, launchables);
            callerActivity.startActivity(i);
            break;
          }
          
          case MYSTUFF_ID:
          {
          	SettingsManager sm = SettingsManager.getInstance(callerActivity);
          	FeatureInfo.Feature [] pgs = {FeatureInfo.Feature.kTollPersonalizedGreeting, FeatureInfo.Feature.kTollFreePersonalizedGreeting};
          	FeatureInfo.Feature [] recordings = {FeatureInfo.Feature.kTollRecording, FeatureInfo.Feature.kTollFreeRecording};
          	boolean pgPresent = sm.areAnyFeaturesEnabled(pgs);
          	boolean recordingPresent = sm.areAnyFeaturesEnabled(recordings);
        	Intent i;
          	// Stats are always there
        	if (pgPresent) {
        		if (recordingPresent) {
		            int [] icons = { R.drawable.ic_menu_recordings, R.drawable.ic_menu_pg, R.drawable.ic_menu_stats};
		            int [] items = { R.string.menu_recordings, R.string.menu_pg, R.string.menu_stats};
		        	String [] launchables = { Recordings.class.getName(), AudioRecord.class.getName(), Stats.class.getName() };
		        	i = ListMenu.createIntent(callerActivity, R.string.menu_mystuff, icons, items, launchables);
        		} else {
		            int [] icons = { R.drawable.ic_menu_pg, R.drawable.ic_menu_stats};
		            int [] items = { R.string.menu_pg, R.string.menu_stats};
		        	String [] launchables = { AudioRecord.class.getName(), Stats.class.getName() };
		        	i = ListMenu.createIntent(callerActivity, R.string.menu_mystuff, icons, items, launchables);          			
        		}
	       	} else {
	        	if (recordingPresent) {
		            int [] icons = { R.drawable.ic_menu_recordings, R.drawable.ic_menu_stats};
		            int [] items = { R.string.menu_recordings, R.string.menu_stats};
		        	String [] launchables = {  Recordings.class.getName(), Stats.class.getName() };
		        	i = ListMenu.createIntent(callerActivity, R.string.menu_mystuff, icons, items, launchables);
	        	} else {
		            int [] icons = {  R.drawable.ic_menu_stats};
		            int [] items = {  R.string.menu_stats};
		        	String [] launchables = { Stats.class.getName() };
		        	i = ListMenu.createIntent(callerActivity, R.string.menu_mystuff, icons, items, launchables);
	        	}
	       	}
            callerActivity.startActivity(i);
            break;
          }

          case HOME_ID:
          {
	        Intent intent = new Intent(callerActivity, Home.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        callerActivity.startActivity(intent);
	        break;
          }
          
          default:
          {
        	// Unknown ids, including STATS_ID or any id added by the activity itself, return false
        	// so the caller can pass them to its superclass.
        	selectionHandled = false;
            break;
          }
            
        }
        
        return selectionHandled;
    }
    
    /**
     * Linear scan that stops at the first match; an empty array gives false, and a null array
     * throws a NullPointerException when its length is read.
     */
    private boolean isInArray(int item, int [] list)
    {
    	boolean inArray = false;
    	
        for (int index = 0; index < list.length; index++) {
          if (list[index] == item) {
        	  inArray = true;
        	  break;
          }
        }
        
        return inArray;
    }
    
    /**
     * Create context menu according to items listed in the list
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, int [] menuItems)
    {
      // Each requested id is checked separately, so duplicates in menuItems still add one item,
      // and the display order is the fixed order below, whatever order the caller lists ids in.
      menu.setHeaderTitle(R.string.context_menu_title);
      
      if (isInArray(DELETE_PARTICIPANT, menuItems))
      {
        menu.add(0, DELETE_PARTICIPANT, 0, R.string.menu_delete);
      }
      
      if (isInArray(EDIT_GROUP, menuItems))
      {
        menu.add(0, EDIT_GROUP, 0, R.string.menu_edit);
      }
      
      if (isInArray(DELETE_GROUP, menuItems))
      {
        menu.add(0, DELETE_GROUP, 0, R.string.menu_delete);
      }
      
      if (isInArray(QUICK_CALL, menuItems))
      {
        menu.add(0, QUICK_CALL, 0, R.string.menu_quick_call);
      }
      
      if (isInArray(SELECT_CODE, menuItems))
      {
        menu.add(0, SELECT_CODE, 0, R.string.menu_select_code);
      }
      
      if (isInArray(CALL_NOW, menuItems))
      {
        menu.add(0, CALL_NOW, 0, R.string.menu_call_now);
      }
      
      if (isInArray(VIEW_EDIT_CALL, menuItems))
      {
        menu.add(0, VIEW_EDIT_CALL, 0, R.string.menu_view_edit);
      }
      
      if (isInArray(DELETE_CALL, menuItems))
      {
        menu.add(0, DELETE_CALL, 0, R.string.menu_delete_call);
      }
      
      if (isInArray(CLONE_EDIT_CALL, menuItems))
      {
        menu.add(0, CLONE_EDIT_CALL, 0, R.string.menu_clone_edit);
      }
    }
}
