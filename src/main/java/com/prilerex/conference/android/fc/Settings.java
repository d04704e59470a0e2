package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen for the user's name, email address, default invitation methods and executive assistant
 * mode. Invitation and assistant toggles are stored as soon as they are tapped; name and email are
 * stored only through Save, or through the back-key prompt.
 */
public class Settings extends Activity {
	private Activity activityRef;
    private EditText mFirstNameField,
    				 mLastNameField, 
    				 mEmailAddressField;
    private SettingsManager mSettingsManager;
    private ProgressDialog networkDialog = null;
    private ApplicationMenu applicationMenu;
    /**
     * Snapshot taken before any toggle is tapped. Toggles write straight to SettingsManager, so
     * this is the only record the back-key check can compare against and Discard can restore.
     */
    private int oldDefaultInvitationMethod;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (customTitleSupported) {
        	getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
        }
        
        setContentView(R.layout.settings);
        mSettingsManager = SettingsManager.getInstance(getApplicationContext());
        activityRef = this;
        StyleInterface styleInterface = mSettingsManager.getStyleInterface();
		applicationMenu = new ApplicationMenu(this);
		
		// sets for comparison when trying to exit Settings activity
		oldDefaultInvitationMethod = mSettingsManager.getDefaultInvitationMethod();
		
        // Set the screen title styles
		LinearLayout screenTitleManager = (LinearLayout) findViewById(R.id.screenTitle);
		screenTitleManager.setBackgroundDrawable( getResources().getDrawable(styleInterface.getDrawableByName("hdr_gradient", this)) );
		ImageView screenTitle = (ImageView) findViewById(R.id.screenTitleOverlay);
		screenTitle.setImageDrawable( getResources().getDrawable(styleInterface.getDrawableByName("hdr_logo", this)) );
		screenTitleManager.setVisibility(View.VISIBLE);
        
        // Main table manager
        LinearLayout tableManager = (LinearLayout)findViewById(R.id.settings_main_table_manager);
        styleInterface.applyThemeToView(tableManager, StyleInterface.table);
        
        // Intro message label
        TextView introMessageLabel = (TextView) findViewById(R.id.settings_intro_message_label);
        styleInterface.applyThemeToView(introMessageLabel, StyleInterface.table_header);
        
        // First name label
        TextView firstNameLabel = (TextView)findViewById(R.id.first_name_label);
        styleInterface.applyThemeToView(firstNameLabel, StyleInterface.small_plain_text);
        
        // Last name label
        TextView lastNameLabel = (TextView)findViewById(R.id.last_name_label);
        styleInterface.applyThemeToView(lastNameLabel, StyleInterface.small_plain_text);
        
        // Email address label
        TextView emailAddressLabel = (TextView)findViewById(R.id.email_address_label);
        styleInterface.applyThemeToView(emailAddressLabel, StyleInterface.small_plain_text);
        
        // Default invitation method label
        TextView defaultInvitationMethodLabel = (TextView)findViewById(R.id.default_invitation_method_label);
        styleInterface.applyThemeToView(defaultInvitationMethodLabel, StyleInterface.colored_strong_text);
        ImageButton emailInvitationButton = (ImageButton) findViewById(R.id.EmailInvitationButton);
        displayInvitationMethod(ConferenceCall.invitationMethodEmail, emailInvitationButton);
		emailInvitationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int currentMethod = mSettingsManager.getDefaultInvitationMethod();
				// The invitation method is a bit mask: bit 1 is email and bit 2 is SMS. XOR flips
				// only the email bit, for example 3 ^ 1 = 2 (SMS only) and 0 ^ 1 = 1. The result
				// is stored at once, not on Save.
				currentMethod = currentMethod ^ ConferenceCall.invitationMethodEmail;
				
				mSettingsManager.setDefaultInvitationMethod(currentMethod);
				
				displayInvitationMethod(ConferenceCall.invitationMethodEmail, (ImageButton)v);
			}
		});
		ImageButton smsInvitationButton = (ImageButton) findViewById(R.id.SmsInvitationButton);
		displayInvitationMethod(ConferenceCall.invitationMethodSms, smsInvitationButton);
		smsInvitationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int currentMethod = mSettingsManager.getDefaultInvitationMethod();
				// Flips only the SMS bit, for example 1 ^ 2 = 3 (both on) and 3 ^ 2 = 1.
				currentMethod = currentMethod ^ ConferenceCall.invitationMethodSms;
				
				mSettingsManager.setDefaultInvitationMethod(currentMethod);
				
				displayInvitationMethod(ConferenceCall.invitationMethodSms, (ImageButton)v);
			}
		});
        
        // Executive assistant mode label
        TextView executiveAssistantModeLabel = (TextView)findViewById(R.id.executive_assistant_mode_label);
        styleInterface.applyThemeToView(executiveAssistantModeLabel, StyleInterface.colored_strong_text);

        // Executive assistant mode button
        ImageButton assistantButton = (ImageButton) findViewById(R.id.assistantButton);
        if (!mSettingsManager.getExecutiveAssistantMode())
			assistantButton.setImageDrawable( getResources().getDrawable(R.drawable.check_off) );
		else 
			assistantButton.setImageDrawable( getResources().getDrawable(styleInterface.getDrawableByName("check_on", activityRef)) );
        assistantButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stored immediately. This setting is not part of the unsaved-change check and is
				// not restored by Discard.
				mSettingsManager.setExecutiveAssistantMode(!mSettingsManager.getExecutiveAssistantMode());
				
				if (!mSettingsManager.getExecutiveAssistantMode())
					((ImageButton)v).setImageDrawable( getResources().getDrawable(R.drawable.check_off) );
				else 
					((ImageButton)v).setImageDrawable( getResources().getDrawable(mSettingsManager.getStyleInterface().getDrawableByName("check_on", activityRef)) );
			}
		});
        
        // First name edit text
        mFirstNameField = (EditText) findViewById(R.id.firstName);
        String value = mSettingsManager.getFirstName();
        if (value != null) mFirstNameField.setText(value);
        
        // Last name edit text
        mLastNameField = (EditText) findViewById(R.id.lastName);
        value = mSettingsManager.getLastName();
        if (value != null) mLastNameField.setText(value);
        
        // Email address edit text
        mEmailAddressField = (EditText) findViewById(R.id.emailAddress);
        value = mSettingsManager.getEmailAddress();
        if (value != null) mEmailAddressField.setText(value);
        
        Button saveButton = (Button)findViewById(R.id.saveButton);
        styleInterface.applyThemeToView(saveButton, StyleInterface.button);
        saveButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Retrieve the values for first and last names and email address
        		String firstName = null;
        		Editable fieldValue = mFirstNameField.getText();
        		if ((fieldValue != null) && (fieldValue.length() > 0))
        			firstName = fieldValue.toString();
        		String lastName = null;
        		fieldValue = mLastNameField.getText();
        		if ((fieldValue != null) && (fieldValue.length() > 0))
        			lastName = fieldValue.toString();
        		String emailAddress = null;
        		fieldValue = mEmailAddressField.getText();
        		if ((fieldValue != null) && (fieldValue.length() > 0))
        			emailAddress = fieldValue.toString();
        		
        		// A valid set of settings is sent; it is stored once the server has taken it
        		areSettingsValid(firstName, lastName, emailAddress);
        	}
        });
        
        Button logoutButton = (Button)findViewById(R.id.logOutButton);
        styleInterface.applyThemeToView(logoutButton, StyleInterface.button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// CLEAR_TOP with SINGLE_TOP brings an existing Home to the front and removes every
        		// activity above it, including this one, instead of stacking a second Home.
        		mSettingsManager.logOut();
        		
        		// Jump back to home activity
				Context context = mSettingsManager.getContext();
				Intent intent = new Intent(context, Home.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityRef.startActivity(intent);
        	}
        });
    }    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
	// display a non-highlighted button graphic when access method is off
	// display a highlighted button graphic when access method is on
	// (method 1 is email, method 2 is SMS)
	private void displayInvitationMethod(int method, ImageButton iButton) {
		int currentInviteMethod = mSettingsManager.getDefaultInvitationMethod();
		if( (currentInviteMethod & method) > 0) {
			if( method == ConferenceCall.invitationMethodEmail)
				iButton.setImageDrawable( getResources().getDrawable(mSettingsManager.getStyleInterface().getDrawableByName("emailinvite_on", activityRef)) );
			else
				iButton.setImageDrawable( getResources().getDrawable(mSettingsManager.getStyleInterface().getDrawableByName("smsinvite_on", activityRef)) );
		}else{
			if( method == ConferenceCall.invitationMethodEmail)
				iButton.setImageDrawable( getResources().getDrawable(R.drawable.emailinvite_off) );
			else
				iButton.setImageDrawable( getResources().getDrawable(R.drawable.smsinvite_off) );
		}
	}
	
	/**
	 * Makes sure all user-provided settings comply with the application rules (for example a entered email address
	 * 		must have the standard email address format
	 * @return Indicates whether the entered settings conform with the application standards
	 */
	private boolean areSettingsValid(String firstName, String lastName, String emailAddress) {
		// Test if first and last names are entered first
		if( (firstName == null) || (firstName.length() < 1) ) {
			showErrorDialog( getString(R.string.first_name_requried) );
			mFirstNameField.requestFocus();
			return false;
		}
		if( (lastName == null) || (lastName.length() < 1) ) {
			showErrorDialog( getString(R.string.last_name_required) );
			mLastNameField.requestFocus();
			return false;
		}
		if( (emailAddress == null) || (emailAddress.length() < 1) ) {
			showErrorDialog( getString(R.string.email_required) );
			mEmailAddressField.requestFocus();
			return false;
		}

		// Test the minimum criteria for an email address
		if( !mSettingsManager.getStyleInterface().isFcBranded() ) {
			// This is not FC brand and validation should be performed against a predefined regex string
			if( !emailMatchesRegex(emailAddress) ) {
				// A malformed address reuses the "email required" message.
				showErrorDialog( getString(R.string.email_required) );
				mEmailAddressField.requestFocus();
				return false;
			}
		}
		
		// If we have reached this point it means we do have a valid set of options to save
		if( performUpdate(firstName, lastName, emailAddress) == true)
			return true;
		else
			return false;
    }
	
	/**
	 * Checks to see if the input string matches with predefined regular expression pattern for the appropriate email address string
	 * @param emailAddress The email address that needs to be verified with the regex
	 */
	private boolean emailMatchesRegex(String emailAddress) {
		Pattern pattern = Pattern.compile(getString(R.string.email_validation_regex));
		Matcher matcher = pattern.matcher(emailAddress);
		return matcher.matches();
	}
	
	/**
     * Sends a request to the network manager with UI callbacks to save the provided information within the database table
     * @param firstName What to consider as the user's first name
     * @param lastName What to consider as the user's last name
     * @param emailAddress What to consider as the user's email address
     * @return always true once the request has been queued
     */
    private boolean performUpdate(String firstName, String lastName, String emailAddress) {
    	// Display a modal dialog box indicating activity
    	networkDialog = ProgressDialog.show(activityRef, "", getString(R.string.network_wait_dialog_text), true);
    	  	
        // Create parameter list
        Hashtable<String, String> apiParams = new Hashtable<String, String>();
        // Hashtable rejects null values. The empty checks in areSettingsValid guarantee that all
        // three values are non-null here.
        apiParams.put("name1", firstName);
        apiParams.put("name2", lastName);
        apiParams.put("email", emailAddress);
        
        // Start the background thread to perform the operation
        mSettingsManager.getBackgroundThread().setUiHandler(new Handler());
    	mSettingsManager.getBackgroundThread().RequestBackgroundOperation(false, BackgroundThread.BackgroundOperationRequestUpdateAccount,
    			apiParams, UpdateSuccessCallback(firstName, lastName, emailAddress), UpdateFailureCallback(), this.getApplicationContext());
    	
        return true; 
    }
    
    /**
     * Gets called when the Update network request is successful
     */
    private Runnable UpdateSuccessCallback(final String firstName, final String lastName, final String emailAddress) {
  	   // Stores the sent values, dismisses the progress dialog, confirms the save, then always
  	   // finishes the activity, even if showing the dialog threw. Clearing networkDialog keeps a
  	   // later callback from dismissing it twice.
  	   return new Runnable() {
  	      public void run() {
  	    	mSettingsManager.setFirstName(firstName);
  	    	mSettingsManager.setLastName(lastName);
  	    	mSettingsManager.setEmailAddress(emailAddress);
  	    	try {
  	    		// Remove the modal dialog box indicating activity
            	if(networkDialog != null) {
                   networkDialog.dismiss();
                   networkDialog = null;
            	}
            	            	
            	showErrorDialog( getString(R.string.settings_saved) );
  	    	} catch (Exception ex) {
  	    		DiagnosticsLog.addMessage("Exception in UpdateSuccessCallback: " + ex.getMessage(), "Settings", Log.ERROR);
  	    	}
    		
  	    	// Close the activity and goto home
  	    	activityRef.finish();
    	  }
        };
    }
        
    /**
     * Gets called when the update network request is NOT successful
     */
    private Runnable UpdateFailureCallback() {
  	   // Unlike success, this callback leaves the activity open, so the user can correct the
  	   // fields or try again.
  	   return new Runnable() {
  	      public void run() {
           	try {
	     		// Remove the modal dialog box indicating activity
	           	if(networkDialog != null) {
	       	           networkDialog.dismiss();
	       	           networkDialog = null;
	         	}
	           	
	           	String message = BaseNetworkService.augmentNetworkErrorMessage(getString(R.string.settings_failed), activityRef);           	            	
	           	showErrorDialog(message);
           	} catch (Exception ex) {
           		DiagnosticsLog.addMessage("Exception in UpdateFailureCallback: " + ex.getMessage(), "Settings", Log.ERROR);
           	}
     	 }
        };
    }
    
    /**
     * Used for error messages and for the "settings saved" confirmation.
     */
    private void showErrorDialog(String message) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(message);
    	builder.setCancelable(true);
    	builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
    		}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    /**
     * Checks whether two string values are different interpreting null as an empty string
     */
    private boolean stringValueChange(String oldValue, String newValue) {
    	boolean changeStatus = false;
    	
    	if( oldValue == null) {
    		if( newValue == null || newValue.length() <= 0)
    			changeStatus = false;
    		else
    			changeStatus = true;
    	}else{
    		if( newValue == null) {
    			if( oldValue.length() <= 0)
    				changeStatus = false;
    			else
    				changeStatus = true;
    		}else{
    			if( oldValue.compareTo(newValue) == 0)
    				changeStatus = false;
    			else
    				changeStatus = true;
    		}
    	}
    	return changeStatus;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 // The block runs for the first back press only. Other keys and auto-repeated back events
    	 // from a held key go straight to the base class.
    	 if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
    		 // Has user provided any values other than what is set already?
    		 boolean anyFieldChanged = false;
    		 
    		 // Retrieve the values for first and last names and email address
    		 String firstName = null;
    		 String lastName = null;
    		 String emailAddress = null;
    		 Editable fieldValue = mFirstNameField.getText();
    		 if ((fieldValue != null) && (fieldValue.length() > 0))
    			firstName = fieldValue.toString();
    		 if( stringValueChange(mSettingsManager.getFirstName(), firstName) )
    			 anyFieldChanged = true;
    		 fieldValue = mLastNameField.getText();
    		 if ((fieldValue != null) && (fieldValue.length() > 0))
    			lastName = fieldValue.toString();
    		 if( stringValueChange(mSettingsManager.getLastName(), lastName) )
    			 anyFieldChanged = true;
    		 fieldValue = mEmailAddressField.getText();
    		 if ((fieldValue != null) && (fieldValue.length() > 0))
    	    	emailAddress = fieldValue.toString();
    		 if( stringValueChange(mSettingsManager.getEmailAddress(), emailAddress) )
    			 anyFieldChanged = true;
    		 
    		 // Have they changed the invitation method?
    		 if( mSettingsManager.getDefaultInvitationMethod() != oldDefaultInvitationMethod )
    			 anyFieldChanged = true;
    		 
    		 // If any of the fields have changed, provide an OK/Cancel prompt
    		 if(anyFieldChanged) {
    			// Copies are made final so the dialog listener can capture them.
    			final String fn = firstName, ln = lastName, email = emailAddress;
    			AlertDialog.Builder builder = new AlertDialog.Builder(activityRef);
    	    	builder.setMessage(getString(R.string.unsaved_changes_prompt));
    	    	builder.setCancelable(true);

    	    	builder.setPositiveButton(getString(R.string.save_label), new DialogInterface.OnClickListener() {
    	    		public void onClick(DialogInterface dialog, int id) {
    	    			// Valid attributes are sent, and stored once the server has taken them
    	    			areSettingsValid(fn, ln, email);
    	    			dialog.dismiss();
    	    		}
    	    	});
    	    	
    	    	builder.setNegativeButton(getString(R.string.discard_label), new DialogInterface.OnClickListener() {
    	    		public void onClick(DialogInterface dialog, int id) {
    	    			// Discard the changes that took place
    	    			mSettingsManager.setDefaultInvitationMethod(oldDefaultInvitationMethod);
    	    			
    	    			dialog.dismiss();
    	    			activityRef.finish();
    	    		}
    	    	});
    	    	
    	    	AlertDialog alert = builder.create();
    	    	alert.show();
    		 }else{
    			 // Nothing has changed, jump out of the settings screen
    			 return super.onKeyDown(keyCode, event); 
    		 }
    	 } else
    		 return super.onKeyDown(keyCode, event);
    	 // The key is consumed while the prompt is shown, so back does not leave the screen
    	 // underneath it.
    	 return true;
    }    

    // This is required for screen menu selection
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return applicationMenu.onCreateOptionsMenu(menu);
	}
    
    // This is required for screen menu selection
    public boolean onMenuItemSelected(int featureId, MenuItem item) {    	
    	// The shared application menu gets the first chance; unhandled items fall through to the
    	// default.
    	return applicationMenu.onMenuItemSelected(featureId, item) ? true : super.onMenuItemSelected(featureId, item);
    }
}
