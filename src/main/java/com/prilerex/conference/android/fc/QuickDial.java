/*
 * Activity for the quick-dial screen. It sets up its layout and title through StyleInterface,
 * themes the organizer-only label as small print, and hands options-menu creation and item
 * selection to the shared ApplicationMenu.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.aldanor.common.v10.util.DiagnosticsLog;

public class QuickDial extends Activity {
	private static final String LOG_TAG = "QuickDial";
	private ApplicationMenu applicationMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any menu callback can run, since both menu methods below use it.
		applicationMenu = new ApplicationMenu(this);
		DiagnosticsLog.addMessage("Activity created.", LOG_TAG, Log.INFO);

		StyleInterface.activitySetup(this, R.layout.quick_dial, R.id.table_manager, R.id.quick_dial_title);

		SettingsManager settingsManager = SettingsManager.getInstance(getApplicationContext());
		StyleInterface styleInterface = settingsManager.getStyleInterface();
		TextView organizerOnly = (TextView) findViewById(R.id.organizer_only_label);
		styleInterface.applyThemeToView(organizerOnly, StyleInterface.small_print_plain);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return applicationMenu.onCreateOptionsMenu(menu);
	}

	/**
	 * Items that ApplicationMenu does not handle fall through to the default Activity handling.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return applicationMenu.onMenuItemSelected(featureId, item)
				? true
				: super.onMenuItemSelected(featureId, item);
	}

}
