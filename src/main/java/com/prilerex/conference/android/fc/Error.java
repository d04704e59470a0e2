/*
 * Shows an error screen with a fixed header, an optional message and a Continue button that opens
 * a follow-up activity. Callers build the launching Intent with a createIntent overload, which
 * stores the follow-up Class and optionally the message as extras. onCreate reads these through
 * processParameters before setting up the views. onContinue then starts the follow-up with flags
 * that bring an existing instance forward.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldanor.common.v10.util.DiagnosticsLog;

public class Error extends Activity {
	
	private static final String LOG_TAG = "Error";

	// -------------------------------------------------------------------------
	//
	// Constants
	//
	// -------------------------------------------------------------------------

	private static final String FOLLOWUP_ACTIVITY = "FOLLOWUP_ACTIVITY";
	private static final String ERROR_TEXT = "ERROR_TEXT";
	
	public static Intent createIntent ( Activity activity, Class<?> followup )
	{
		Intent i = new Intent( activity, Error.class );
		// CLEAR_TOP replaces an Error already in the task with a new one showing this intent, and
		// drops activities above it, instead of stacking a second one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra(FOLLOWUP_ACTIVITY, followup);
		return i;
	}
	
	/**
	 * Builds the base intent, then adds the message. Without a message the dynamic line stays
	 * hidden.
	 */
	public static Intent createIntent ( Activity activity, String errorText, Class<?> followup )
	{
		Intent i = createIntent(activity, followup);
		i.putExtra(ERROR_TEXT, errorText);
		
		return i;
	}

	/**
	 * Same intent as the Activity overload, for callers that only hold a Context.
	 */
	public static Intent createIntent ( Context ctx, Class<?> followup )
	{
		Intent i = new Intent( ctx, Error.class );
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra(FOLLOWUP_ACTIVITY, followup);
		return i;
	}
	
	public static Intent createIntent ( Context ctx, String errorText, Class<?> followup )
	{
		Intent i = createIntent(ctx, followup);
		i.putExtra(ERROR_TEXT, errorText);
		
		return i;
	}

	// -------------------------------------------------------------------------
	//
	// UI Settings
	//
	// -------------------------------------------------------------------------

	// UI Elements
	private Button m_continueButton = null;
	
	// Extras
	private String m_errorText = null;
	private Class<?> m_followup = null;
	
	// -------------------------------------------------------------------------
	//
	// Methods
	//
	// -------------------------------------------------------------------------

	private void processParameters()
	{
		Bundle extras = getIntent().getExtras();
		// With no extras both fields stay null, so no message is shown.
		if ( extras != null )
		{
			m_errorText = extras.getString(ERROR_TEXT);
			// A Class is Serializable, so it travels as an extra and is read back with a cast.
			m_followup = (Class<?>) extras.get(FOLLOWUP_ACTIVITY); 
		}
	}
	
	private void onContinue ()
	{
		// Starts whatever class the launching intent named as the follow-up.
		Intent i = new Intent ( this, m_followup );
		// CLEAR_TOP with SINGLE_TOP, so a follow-up already in the back stack is brought forward
		// and the activities above it are cleared.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}

	// -------------------------------------------------------------------------
	//
	// Callbacks
	//
	// -------------------------------------------------------------------------

	/**
	 * Sets up the UI and initializes the callbacks.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super. onCreate ( icicle );
		
		// Must run before the views are set up, because m_errorText decides whether the dynamic
		// line is shown.
		processParameters();

		StyleInterface.activitySetup(this, R.layout.error, R.id.home, R.id.title);
		
		DiagnosticsLog.addMessage("Error activity created.", LOG_TAG, Log.INFO);
		
        SettingsManager settingsManager = SettingsManager.getInstance(getApplicationContext());
        StyleInterface styleInterface = settingsManager.getStyleInterface();
        
    	TextView header = (TextView) findViewById(R.id.error_static);
    	styleInterface.applyThemeToView(header, StyleInterface.strong_text);
    	TextView header1 = (TextView) findViewById(R.id.error_dynamic);
    	// For example, createIntent(ctx, Main.class) without text shows only the static header,
    	// while the text overloads also show the styled message.
    	if ( m_errorText != null )
    	{
    		header1.setVisibility(View.VISIBLE);
        	styleInterface.applyThemeToView(header1, StyleInterface.medium_print_plain);
    		header1.setText(m_errorText);
    	}
    	else
    		header1.setVisibility(View.GONE);

    	m_continueButton = (Button) findViewById(R.id.continue_button);
    	styleInterface.applyThemeToView(m_continueButton, StyleInterface.button);
    	m_continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    			onContinue();
			}
		});
	}
}
