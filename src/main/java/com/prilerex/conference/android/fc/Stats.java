/*
 * Shows the user's conference usage figures. On creation it builds the stats layout through a
 * shared setup helper, themes each label and value view, and fills the values from the singleton
 * settings manager's usage stats and scheduled-call data. Numeric values that are zero or below
 * are shown as zero, and missing dates show a date-unknown string. When the stats object is null,
 * the four stats-based values are left as the layout set them, while the upcoming count and next
 * conference still come from the settings manager. Menu creation and item selection go to an
 * application menu that onCreate builds, so both need onCreate to have run first.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Stats extends Activity {
	private static final String LOG_TAG = "Stats";
	private ApplicationMenu applicationMenu;
	
	private void onBack() {

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);		
		// Built before anything else so the menu callbacks below always find it set.
		applicationMenu = new ApplicationMenu(this);
		StyleInterface.activitySetup(this, R.layout.stats, R.id.home_stats, R.id.stats_title);
		DiagnosticsLog.addMessage("Stats activity created.", LOG_TAG, Log.INFO);
		
		// Set the contents of the activity
		SettingsManager mSettingsManager = SettingsManager.getInstance(getApplicationContext());
        StyleInterface styleInterface = mSettingsManager.getStyleInterface();
		// May be null; each stats-based value below checks for that before reading its fields.
		UsageStats stats = mSettingsManager.getUsageStats();
		
		// Labels
        TextView conductedLabel = (TextView)findViewById(R.id.conferences_conducted);
        styleInterface.applyThemeToView(conductedLabel, StyleInterface.colored_text);
        TextView upcomingLabel = (TextView)findViewById(R.id.conferences_upcoming);
        styleInterface.applyThemeToView(upcomingLabel, StyleInterface.colored_text);
        TextView totalMinutesLabel = (TextView)findViewById(R.id.total_minutes);
        styleInterface.applyThemeToView(totalMinutesLabel, StyleInterface.colored_text);
        TextView nextConferenceLabel = (TextView)findViewById(R.id.next_conference);
        styleInterface.applyThemeToView(nextConferenceLabel, StyleInterface.colored_text);
        
        TextView averageParticipantsLabel = (TextView)findViewById(R.id.average_participants);
        styleInterface.applyThemeToView(averageParticipantsLabel, StyleInterface.colored_text);
        TextView biggestConferenceLabel = (TextView)findViewById(R.id.biggest_conference);
        styleInterface.applyThemeToView(biggestConferenceLabel, StyleInterface.colored_text);
        TextView userSinceLabel = (TextView)findViewById(R.id.user_since);
        styleInterface.applyThemeToView(userSinceLabel, StyleInterface.colored_text);
        
        // Values
        TextView conductedValue = (TextView)findViewById(R.id.conferences_conducted_value);
        styleInterface.applyThemeToView(conductedValue, StyleInterface.table_text);
        if( stats != null ) {
        	// Any count at or below zero, including a negative one, is shown as 0; for example, a
        	// value of -1 displays "0".
        	if( stats.m_conferencesConducted > 0)
        		conductedValue.setText( Integer.toString(stats.m_conferencesConducted) );
        	else
        		conductedValue.setText( Integer.toString(0) );
        }
        
        TextView upcomingValue = (TextView)findViewById(R.id.conferences_upcoming_value);
        styleInterface.applyThemeToView(upcomingValue, StyleInterface.table_text);
        // Read straight from the settings manager without a stats check, so this value is filled
        // even when stats is null.
        upcomingValue.setText( Integer.toString(mSettingsManager.getNoOfScheduledConferenceCall()) );
        
        TextView totalMinutesValue = (TextView)findViewById(R.id.total_minutes_value);
        styleInterface.applyThemeToView(totalMinutesValue, StyleInterface.table_text);
        if( stats != null ) {
        	if( stats.m_totalMinutes > 0)
        		totalMinutesValue.setText( Integer.toString(stats.m_totalMinutes) );
        	else
        		totalMinutesValue.setText( Integer.toString(0) );
        }
        
        TextView nextConferenceValue = (TextView)findViewById(R.id.next_conference_value);
        styleInterface.applyThemeToView(nextConferenceValue, StyleInterface.table_text);
        // One formatter serves both dates: abbreviated month name, unpadded day and four-digit
        // year, in the device's default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        ConferenceCall nextConferenceCall = mSettingsManager.getNextScheduledConferenceCall();
        // With no scheduled call, the next-conference value falls back to the date-unknown string.
        if( nextConferenceCall != null)
        	nextConferenceValue.setText( dateFormat.format(nextConferenceCall.getStartTime()) );
        else
        	nextConferenceValue.setText(R.string.date_unknown);
        
        TextView averageParticipantsValue = (TextView)findViewById(R.id.average_participants_value);
        styleInterface.applyThemeToView(averageParticipantsValue, StyleInterface.table_text);
        if( stats != null ) {
        	// Float check: 0.0 or any negative average is shown as "0.0"; a positive average such
        	// as 3.5 is shown as "3.5".
        	if( stats.m_averageParticipants > 0.0f )
        		averageParticipantsValue.setText( Float.toString(stats.m_averageParticipants) );
        	else
        		averageParticipantsValue.setText( Float.toString(0.0f) );
        }
        
        TextView biggestConferenceValue = (TextView)findViewById(R.id.biggest_conference_value);
        styleInterface.applyThemeToView(biggestConferenceValue, StyleInterface.table_text);
        if( stats != null ) {
        	if( stats.m_biggestConference > 0)
        		biggestConferenceValue.setText( Integer.toString(stats.m_biggestConference) );
        	else
        		biggestConferenceValue.setText( Integer.toString(0) );
        }
        
        TextView userSinceValue = (TextView)findViewById(R.id.user_since_value);
        styleInterface.applyThemeToView(userSinceValue, StyleInterface.table_text);
        // Both the stats object and its user-since date must be present; otherwise the
        // date-unknown string is shown.
        if( (stats != null) && (stats.m_userSince != null) )
        	userSinceValue.setText( dateFormat.format(stats.m_userSince) );
        else
        	userSinceValue.setText(R.string.date_unknown);
	}

	// This is required for screen menu selection
	public boolean onCreateOptionsMenu(Menu menu) {
		// The base call runs first, but its return value is ignored; only the application menu's
		// answer decides whether the menu is shown.
		super.onCreateOptionsMenu(menu);
		return applicationMenu.onCreateOptionsMenu(menu);
	}

    // This is required for screen menu selection
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The application menu gets the first chance at the item; only when it returns false does
		// the base class handle it.
		return applicationMenu.onMenuItemSelected(featureId, item) ? true : super.onMenuItemSelected(featureId, item);
	}
}
