/*
 * Shows the PG feature upsell screen. onCreate lets StyleInterface.activitySetup inflate and brand
 * the layout, then themes each view and wires its click handlers. Accepting calls completeRequest,
 * which opens Congratulations with the PG feature listed and a record-greeting button that leads
 * to AudioRecord.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.ArrayList;

/**
 * The activity displays the upsell for the PG feature.
 * 
 * On accept, the congratulations screen is shown, leading on to greeting recording.
 *  
 */
public class UpsellPG extends Activity {
	
	private Button m_acceptButton = null;	    
	
	// Event handlers
	private void onAccept() {
		// TODO: Make number upgrade request and add error reporting.
		completeRequest();
	}
	
	private void completeRequest() {
		// Feature string resource ids in display order; Congratulations receives them along with
		// the button label and the activity to open next.
		ArrayList<Integer> items = new ArrayList<Integer>();
		
		// Add this upsell first...
		items.add(new Integer(R.string.feature_pg));
		
		// Go to congratulations!
		Intent intent = Congratulations.createIntent(this, items, R.string.record_greeting_button,
				AudioRecord.class);
        startActivity(intent);    	                	

	}
		
	private void reportError() {
		Intent intent = Error.createIntent(this, UpsellPG.class);
        startActivity(intent);                	
	}
		
	private void reportError(String error) {
		Intent intent = Error.createIntent(this, error, Home.class);
        startActivity(intent);                	
	}

	private void onPlaySample() {
	}

	public void onTermsAndConditions() {
		// TODO: Get the 'terms and conditions' link (reuse whatever comes back from
		// the 'ask for upgrade' request), and render in language.
	}
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must run before any findViewById below: it calls setContentView with upsell_pg and
		// themes the views with ids home and title.
		StyleInterface.activitySetup(this, R.layout.upsell_pg, R.id.home, R.id.title);
		DiagnosticsLog.addMessage("UpsellRec activity created.", LOG_TAG, Log.INFO);

		// Stuff we get from setting manager
		SettingsManager manager = SettingsManager.getInstance(
				getApplicationContext());
		// Fetched the same way activitySetup fetches its instance, so these views use the same
		// brand lookups as the title bar.
		StyleInterface styles = manager.getStyleInterface();
		
		TextView h1 = (TextView) findViewById(R.id.upsell_pg_header1); 
		styles.applyThemeToView(h1, StyleInterface.strong_text);
		
		TextView h2 = (TextView) findViewById(R.id.upsell_pg_header2); 
		// The headers alternate themes: 1, 3 and 5 use strong_text, and 2 and 4 use
		// colored_strong_text.
		styles.applyThemeToView(h2, StyleInterface.colored_strong_text);
		
		TextView h3 = (TextView) findViewById(R.id.upsell_pg_header3); 
		styles.applyThemeToView(h3, StyleInterface.strong_text);
		
		TextView h4 = (TextView) findViewById(R.id.upsell_pg_header4); 
		styles.applyThemeToView(h4, StyleInterface.colored_strong_text);
		
		TextView h5 = (TextView) findViewById(R.id.upsell_pg_header5); 
		styles.applyThemeToView(h5, StyleInterface.strong_text);
		
		Button teaser = (Button) findViewById(R.id.upsell_pg_teaser); // TODO: Fix id and layout
		// Themed as colored text, not as a button, so only its text appearance changes and the
		// Button keeps its default background.
		styles.applyThemeToView(teaser, StyleInterface.colored_text);
	    teaser.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
				onPlaySample();
			}
	    });

	    TextView body = (TextView) findViewById(R.id.upsell_pg_body); 
		styles.applyThemeToView(body, StyleInterface.table_text); 

		TextView footer = (TextView) findViewById(R.id.upsell_pg_footer); 
		styles.applyThemeToView(footer, StyleInterface.strong_text); 
		
		View separationBar = findViewById(R.id.separation_bar); 
		// The separator theme replaces the bar's background with a solid drawable in the screen
		// header color.
		styles.applyThemeToView(separationBar, StyleInterface.separator);
		
		TextView smallPrint1 = (TextView) findViewById(R.id.small_print_1);		
		styles.applyThemeToView(smallPrint1, StyleInterface.small_print_plain);
		
		Button smallPrint2 = (Button) findViewById(R.id.small_print_2); 
		// small_print_colored only sets the text appearance, so this Button also keeps its own
		// background.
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
		// The button theme swaps in the brand's custom_button drawable and button text style; the
		// view must be a Button, or the cast in applyThemeToView fails.
		styles.applyThemeToView(m_acceptButton, StyleInterface.button);        		
		m_acceptButton.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
				onAccept();
			}
	    });			
	}
	
	// DATA
	private static final String LOG_TAG = "UpsellPG";

}
