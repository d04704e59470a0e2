package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.ArrayList;

/**
 * The activity displays the upsell for 800 numbers.
 * 
 * On accept, a checked PG or RS choice reports an error; otherwise a
 * toll-free dial-in number is added and the congratulations screen is shown.
 *  
 */
public class Upsell800 extends Activity {
	
	private Button m_acceptButton = null;	    
	/**
	 * Set in onCreate and read again by completeRequest, so they must stay bound to the
	 * checkboxes.
	 */
	CheckBox m_choicePG, m_choiceRS;
	
	// Event handlers
	private void onAccept() {
		// Check to see what was marked.
		if (m_choicePG.isChecked()) { 
			// TODO: Change this to a real request when it's ready
			reportError();
		}
		else if (m_choiceRS.isChecked()) {
			// TODO: Change this to a real request when it's ready
			reportError("Bo zupa byla za slona");
		}
		else {
			// TODO: Do the real request here.
			// This is dummy code. Nuke it.
			
			DialinNumber no = new DialinNumber();
			// Only reached when neither box is checked. The number is stored as a visible
			// toll-free entry.
			no.setAccessCode("HELLO MORTAL");
			no.setPinNumber("6666");
			no.setPhoneNumber("1-800-ITS-HELL");
			no.setVisible(true);
			no.setType(DialinNumber.TOLL_FREE);
			
			SettingsManager manager = SettingsManager.getInstance(
					getApplicationContext());
			manager.addDialinNumber(no);
			// completeRequest reads the boxes again. On this path both are unchecked, so only the
			// premium 800 feature is listed.
			completeRequest();
		}
	}
	
	private void completeRequest() {
		// The list order is the order the congratulations screen receives the features in.
		ArrayList<Integer> items = new ArrayList<Integer>();
		
		// Add this upsell first...
		items.add(new Integer(R.string.feature_premium800));
		
		// Then add feature names depending on what.
		if (m_choicePG.isChecked()) { 
			items.add(new Integer(R.string.feature_pg));
		}
		if (m_choiceRS.isChecked()) {
			items.add(new Integer(R.string.feature_recording_storage));
		}
		
		// Go to congratulations!
		Intent intent = Congratulations.createIntent(this, items,
				R.string.start_conferencing_button, Home.class);
        startActivity(intent);    	                	

	}
		
	
	
	private void reportError() {
		// Passes Upsell800.class as the target, while the overload below passes Home.class.
		Intent intent = Error.createIntent(this, Upsell800.class);
        startActivity(intent);                	
	}
		
	private void reportError(String error) {
		Intent intent = Error.createIntent(this, error, Home.class);
        startActivity(intent);                	
	}

	public void onTermsAndConditions() {
		// TODO: Get the 'terms and conditions' link (reuse whatever comes back from
		// the 'ask for upgrade' request), and render in language.
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Calls setContentView, so it must run before any findViewById below.
		StyleInterface.activitySetup(this, R.layout.upsell800, R.id.home_upsell800, R.id.upsell800_title);
		DiagnosticsLog.addMessage("Upsell800 activity created.", LOG_TAG, Log.INFO);

		// Stuff we get from setting manager
		SettingsManager manager = SettingsManager.getInstance(
				getApplicationContext());

		StyleInterface styles = manager.getStyleInterface();
		
		TextView header = (TextView) findViewById(R.id.upsell800_header); 
		styles.applyThemeToView(header, StyleInterface.strong_text);
		
		TextView body = (TextView) findViewById(R.id.upsell800_body); 
		styles.applyThemeToView(body, StyleInterface.table_text);
		
		View separationBar = findViewById(R.id.separation_bar1); 
		styles.applyThemeToView(separationBar, StyleInterface.separator);
		
		TextView choiceHeader = (TextView) findViewById(R.id.upsell800_choice_header); 
		styles.applyThemeToView(choiceHeader, StyleInterface.colored_text);
		
		m_choicePG = (CheckBox) findViewById(R.id.upsell800_choice_PG); 
		styles.applyThemeToView(m_choicePG, StyleInterface.checkbox);
		
		m_choiceRS = (CheckBox) findViewById(R.id.upsell800_choice_RS); 
		styles.applyThemeToView(m_choiceRS, StyleInterface.checkbox);
		
		separationBar = findViewById(R.id.separation_bar2); 
		styles.applyThemeToView(separationBar, StyleInterface.separator);
		
		TextView smallPrint1 = (TextView) findViewById(R.id.small_print_1);		
		styles.applyThemeToView(smallPrint1, StyleInterface.small_print_plain);
		
		// small_print_2 is a Button themed as small print text. Button extends TextView, so the
		// text theme's cast succeeds.
		Button smallPrint2 = (Button) findViewById(R.id.small_print_2);
		styles.applyThemeToView(smallPrint2, StyleInterface.small_print_colored);
		smallPrint2.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
				onTermsAndConditions();
			}
	    });
		
		TextView smallPrint3 = (TextView) findViewById(R.id.small_print_3);
		styles.applyThemeToView(smallPrint3, StyleInterface.small_print_plain);
		        
		// Set up the button.
		m_acceptButton = (Button) this.findViewById(R.id.accept_button);
		// The button theme casts to Button, so accept_button must be a Button in the layout.
		styles.applyThemeToView(m_acceptButton, StyleInterface.button);        		
		m_acceptButton.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
				onAccept();
			}
	    });			
	}
	
	// DATA
	private static final String LOG_TAG = "Upsell800";

}
