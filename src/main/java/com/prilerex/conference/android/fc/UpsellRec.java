/*
 * Shows a themed upsell screen and, when its accept button is tapped, moves on to a
 * congratulations screen. onCreate sets up the activity, fetches the current StyleInterface from
 * the SettingsManager singleton, applies a style role to each header, body, footer, separator and
 * small-print view, and wires two click listeners. The accept listener calls onAccept, which
 * passes straight to completeRequest, and the small_print_2 button calls onTermsAndConditions.
 * completeRequest builds the next Intent with Congratulations.createIntent from a one-item feature
 * list, a button label and Home as the screen to reach afterwards.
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

public class UpsellRec extends Activity {

    private final static String LOG_TAG = "UpsellRec";

    private Button m_acceptButton = null;

    private void onAccept() {
        completeRequest();
    }
    
    private void completeRequest() {
        // The list holds string resource ids, not text; here it has a single entry, the
        // recording-storage feature, boxed as an Integer.
        ArrayList<Integer> items = new ArrayList<Integer>();
        items.add(new Integer(R.string.feature_recording_storage));
        // The arguments are the feature ids, the string id for the follow-on button label, and
        // Home.class as the destination class handed on to Congratulations.
        Intent i = Congratulations.createIntent(this, items, R.string.start_conferencing_button, Home.class);
        startActivity(i);
    }
    
    private void reportError() {
        Intent i = Error.createIntent(this, UpsellRec.class);
        startActivity(i);
    }
    
    private void reportError(String error) {
        Intent i = Error.createIntent(this, error, Home.class);
        startActivity(i);
    }
    
    public void onTermsAndConditions() {
    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        StyleInterface.activitySetup(this, R.layout.upsell_rec, R.id.home, R.id.title);

        DiagnosticsLog.addMessage("UpsellRec activity created.", LOG_TAG, Log.INFO);

        // Setup active style variables.
        SettingsManager settingsManager = SettingsManager.getInstance(getApplicationContext());
        StyleInterface styleInterface = settingsManager.getStyleInterface();

        TextView header = (TextView) findViewById(R.id.upsell_rec_header);
        // The header and footer both use strong_text, so they render alike.
        styleInterface.applyThemeToView(header, StyleInterface.strong_text);

        TextView body = (TextView) findViewById(R.id.upsell_rec_body);
        styleInterface.applyThemeToView(body, StyleInterface.table_text);

        TextView footer = (TextView) findViewById(R.id.upsell_rec_footer);
        styleInterface.applyThemeToView(footer, StyleInterface.strong_text);

        View view = findViewById(R.id.separation_bar);
        styleInterface.applyThemeToView(view, StyleInterface.separator);

        TextView smallPrint1 = (TextView) findViewById(R.id.small_print_1);
        styleInterface.applyThemeToView(smallPrint1, StyleInterface.small_print_plain);

        // small_print_2 is cast to Button rather than TextView because it is the one small-print
        // view that takes clicks, and it gets the colored style to set it apart from the plain
        // smallPrint1 and smallPrint3.
        Button smallPrint2 = (Button) findViewById(R.id.small_print_2);
        styleInterface.applyThemeToView(smallPrint2, StyleInterface.small_print_colored);
        smallPrint2.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTermsAndConditions();
            }

        });

        TextView smallPrint3 = (TextView) findViewById(R.id.small_print_3);
        styleInterface.applyThemeToView(smallPrint3, StyleInterface.small_print_plain);


        // Kept in a field, unlike the other views, which are only used locally during onCreate.
        m_acceptButton = (Button) findViewById(R.id.accept_button);
        styleInterface.applyThemeToView(m_acceptButton, StyleInterface.button);

        // Setup button click handlers.
        m_acceptButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                onAccept();
            }

        });


    }

}
