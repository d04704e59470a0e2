package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldanor.common.v10.util.DiagnosticsLog;
import com.prilerex.conference.common.fc.ApplicationInfo;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Login screen: collects the company ID, login name and password and signs the user in
 *
 */
public class Login extends Activity 
{
	/**
	 * Pointer to unique Preferences manager
	 */
	private SettingsManager mSettingsManager;
	

    /** Progress dialog shown while the login request is running */
    private ProgressDialog loginDialog = null;
    
    /**
     * Pointer to widgets
     */
    private EditText mCompanyIdField;
    private EditText mLoginNameField;
    private EditText mPasswordField;
    
    /**
     * Reference to current activity for status display
     */
    private Activity activityRef;
    
    /**
     * Information associated with intents
     */
    public static String cancelShouldNotExitTagName = "com.prilerex.conference.android.logincancelshouldnotexit";
    
    /**
     * Configuration flags. If the cancelShouldNotExit flag is set to true then when the user selects
     * the back key, the action should be to return to the parent activity as history rather than exiting
     * back to the home page.
     */
    private boolean cancelShouldNotExit;

 	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        /* 
         * Lock the screen to portrait and turn off the title bar.
         */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // requestWindowFeature must run before setContentView further down, because the platform
        // rejects window feature requests once content has been set.
        boolean bRet = requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The feature int is only set when the platform granted the no-title request.
        if( bRet )
        {
        	getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
      	}
        DiagnosticsLog.addMessage("Login activity created.", "Login", Log.INFO);

		setContentView(R.layout.login);
        // The settings manager must exist before the style interface can be read, and all later
        // theming depends on it.
        mSettingsManager = SettingsManager.getInstance(getApplicationContext());
        activityRef = this;
        final StyleInterface styleInterface = mSettingsManager.getStyleInterface();

        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        
        /* Retrieve the parent intent. If the factor is true, then we should always return to the
         * parent via a back key. If it is false, then we should behave as the top level.
         */
        Intent parentForManager = getIntent();
        // With no extra present the default is false, so Login behaves as the top-level screen.
        cancelShouldNotExit = parentForManager.getBooleanExtra(cancelShouldNotExitTagName, false);


	    LinearLayout screenTitleManager = (LinearLayout)this.findViewById(R.id.screenTitle);
	    screenTitleManager.setBackgroundDrawable(getResources().getDrawable(
	    		styleInterface.getDrawableByName("hdr_gradient", this)));
	    ImageView screenTitle = (ImageView)this.findViewById(R.id.screenTitleOverlay);
	    screenTitle.setImageDrawable(getResources().getDrawable(
	    		styleInterface.getDrawableByName("hdr_logo", this)));
	    screenTitleManager.setVisibility(View.VISIBLE);

	    /*
	     * Update the appropriate labels according to the white label
	     */
        LinearLayout tableManager = (LinearLayout)this.findViewById(R.id.login_main_table_manager);
        styleInterface.applyThemeToView(tableManager, StyleInterface.table);

        LinearLayout registerTableManager = (LinearLayout)this.findViewById(R.id.login_register_table_manager);

        TextView companyIdLabel = (TextView)this.findViewById(R.id.company_id_label);
        if( styleInterface.isGcBranded())
        {
        	styleInterface.applyThemeToView(companyIdLabel, StyleInterface.small_plain_text);
        }
        else
        {
        	// Only GC brands use a company Id, so hide the field
        	companyIdLabel.setVisibility(View.GONE);
        }

        TextView loginNameLabel = (TextView)this.findViewById(R.id.login_name_label);
        styleInterface.applyThemeToView(loginNameLabel, StyleInterface.small_plain_text);
        
        if( styleInterface.isFcBranded())
        {
        	// FC brand uses user ID
        	loginNameLabel.setText(this.getString(R.string.login_name_user_id));
        }
        else
        {
        	// All other brands use email as the login ID
        	loginNameLabel.setText(this.getString(R.string.login_name_email_address));
        }

        TextView passwordLabel = (TextView)this.findViewById(R.id.login_password_label);
        styleInterface.applyThemeToView(passwordLabel, StyleInterface.small_plain_text);
        
        TextView xLabel = (TextView)this.findViewById(R.id.login_intro_message_label);
        
        // Designate the text snipplet as the login intro text
    	xLabel.setText(styleInterface.getStringByName("login_intro_message_label", this));

    	// and apply the theme accordingly.
        if(styleInterface.isIcBranded())
        {
        	styleInterface.applyThemeToView(xLabel, StyleInterface.colored_text);
        }
        else
        {
        	styleInterface.applyThemeToView(xLabel, StyleInterface.strong_text);
        }

        ImageView loginBugImage = (ImageView)this.findViewById(R.id.loginBugImage);
        loginBugImage.setImageDrawable(getResources().getDrawable(
        		styleInterface.getDrawableByName("login_bug", this)));

        xLabel = (TextView)this.findViewById(R.id.login_registger_info_label);
        styleInterface.applyThemeToView(xLabel, StyleInterface.strong_text);
        
        /*
         * Retrieve the company ID input field for updating
         * the values. Populate it with prefs values if present.
         */
        mCompanyIdField = (EditText)this.findViewById(R.id.company_id_value);
        if( styleInterface.isGcBranded() )
        {
	        String prefValue = mSettingsManager.getCompanyId();
	        // The stored company ID is only shown for GC brands because the field is hidden
	        // otherwise.
	        if( prefValue != null && prefValue.length() > 0 )
	        {
	        	this.mCompanyIdField.setText(prefValue);
	        }
        }
        else
        {
        	// For all brands besides GC, hide this field.
        	this.mCompanyIdField.setVisibility(View.GONE);
        }

        /*
         * Repeat for login name
         */
        mLoginNameField = (EditText)this.findViewById(R.id.login_name_value);
        String prefValue = mSettingsManager.getLoginName();
        // Only a non-empty stored name is prefilled; the password field is never prefilled.
        if( prefValue != null && prefValue.length() > 0 )
        {
        	this.mLoginNameField.setText(prefValue);
        }
        
        /*
         * Again for password
         */
        mPasswordField = (EditText)this.findViewById(R.id.login_password_value);
        
        /*
         * Wire up the login button
         */
        Button loginButton = (Button)this.findViewById(R.id.loginButton);
        styleInterface.applyThemeToView(loginButton, StyleInterface.button);
	    loginButton.setOnClickListener(new View.OnClickListener() {
           	public void onClick(View v) {
        		
        		// Get the currently configured values
        		String companyId = null;
        		// Empty fields are turned into null so validation only has to test one case for
        		// "not entered".
        		Editable currentCompanyId = mCompanyIdField.getText();
        		if( currentCompanyId != null && currentCompanyId.length() > 0)
        		{
        			companyId = currentCompanyId.toString();
        		}
        		
        		String loginName = null;
        		Editable currentLoginName = mLoginNameField.getText();
        		if( currentLoginName != null && currentLoginName.length() > 0)
        		{
        			loginName = currentLoginName.toString();
        		}
        		
        		String password = null;
        		Editable currentPassword = mPasswordField.getText();
        		if( currentPassword != null && currentPassword.length() > 0)
        		{
        			password = currentPassword.toString();
        		}
        		
        		
        		// True means a login request was issued, and in that case loginName is non-null.
        		// Success or failure is reported asynchronously.
        		if( areSettingsValid(companyId, loginName, password )==true)
        		{
	        		/*
	        		 * if they are, save them to pref manager.
	        		 */
	            	mSettingsManager.setLoginName(loginName);
	            	// For non-GC brands the company field is hidden and empty, so companyId is
	            	// null here.
	            	mSettingsManager.setCompanyId(companyId);
        		}
        	}
        });
        
        
        /*
         * Set registration info text
         */
        xLabel = (TextView)this.findViewById(R.id.login_registger_info_label);
        styleInterface.applyThemeToView(xLabel, StyleInterface.table_text);
        String blurb = styleInterface.getStringByName("login_signup_blurb", this);
        if( styleInterface.isGcBranded() )
        {
        	xLabel.setText(blurb);
        }
        else
        {
        	// The blurb must contain the signup designator text with a space on both sides for the
        	// link to land on the intended words.
        	SpannableStringBuilder richBlurb = new SpannableStringBuilder(blurb);
        	String designatorString = this.getString(R.string.signup_designator);
        	String annotateString = " " + designatorString + " ";
        	// If the designator is not surrounded by spaces in the blurb, indexOf returns -1 and
        	// the increment below makes the span start at 0. For example, blurb "Tap here now"
        	// with designator "here" gives indexOf 3, start 4 and end 8; a missing match gives
        	// start 0 and end 4.
        	int annotateStart = blurb.indexOf(annotateString);
        	annotateStart++;	// skip over space
        	int annotateAfterEnd = annotateStart + designatorString.length();
        	
        	int handleNothingNow = 0;
            // Create a click span that opens the registration for the designator text
            ClickableSpan myActivityLauncher = new ClickableSpan() {
            	@Override
           		public void onClick(View view)
            	{
            		if( styleInterface.isGcBranded() )
            		{
            			showErrorDialog(getString(R.string.gc_register_info_message));
            		}
            		else
            		{
            			// Fire the registration activity
            			Intent intent = new Intent(activityRef,  Register.class);
            			activityRef.startActivity(intent);
            		}
            	}
            };
            
            // Perform the magic
            richBlurb.setSpan(myActivityLauncher, annotateStart, annotateAfterEnd, handleNothingNow);
            
            xLabel.setText(richBlurb);
            // now allows it to handle the
            // click spans mode
            xLabel.setMovementMethod(LinkMovementMethod.getInstance());
        }
        
        TextView versionLabel = (TextView)this.findViewById(R.id.login_application_version_number);
        styleInterface.applyThemeToView(versionLabel, StyleInterface.table_text);
        // The version text is the localized label, a space, then the version reported by
        // ApplicationInfo.
        versionLabel.setText(this.getString(R.string.version) + " " + ApplicationInfo.GetInstance(this).getVersion());

        /*
         * And finally, wire the Register button to the appropriate activity.
         */
        Button registerButton = (Button)this.findViewById(R.id.registerButton);
        styleInterface.applyThemeToView(registerButton, StyleInterface.button);
	    registerButton.setOnClickListener(new View.OnClickListener() {
           	public void onClick(View v) {
           		
            	if( styleInterface.isGcBranded() )
           		{
            		showErrorDialog(getString(R.string.gc_register_info_message));
           		}
           		else
           		{
	           		
	        		// Fire the registration activity
	    			Intent intent = new Intent(activityRef,  Register.class);
	    			activityRef.startActivity(intent);
           		}
        	}
  	    });
	}

	
	/**
	 * This is only called when the manifest declares the matching configChanges; otherwise the
	 * activity is recreated through onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	        super.onConfigurationChanged(newConfig);
	        
	        // IMPLEMENTATION NOTE: This allows the code
	        // executing this block to not need to go through
	        // the actual reconstruction of the Activity and re-running
	        // onResume() or onCreate. You must explicitly register
	        // in your Manifest the following
	        // android:configChanges="orientation|keyboardHidden"		
	}
	
	@Override
	protected void onResume()
	{
		DiagnosticsLog.addMessage("Login activity resumed.", "Login", Log.INFO);

		super.onResume();

        // Set the focus on the appropriate field. For gc, start with company Id. For all else start with authentication.
        if( mSettingsManager.getStyleInterface().isGcBranded() )
        {
        	this.mCompanyIdField.requestFocus();
        }
        else
        {
            this.mLoginNameField.requestFocus();
        }
	}
	
	/**
	 * Checks run in a fixed order: company ID (GC brands only), login name present, login name
	 * format, then password. The first failure shows a dialog and focuses the offending field.
	 * Returns true only when performLogin was reached.
	 */
	private boolean areSettingsValid( String companyId, String loginName, String password )
	{
		boolean result = false;
		
		/*
		 * First verify the Company ID is OK. Only GC brands require it;
		 * for all other brands it is ignored.
		 */
		if( mSettingsManager.getStyleInterface().isGcBranded() && (companyId == null || companyId.length() < 1 ))
		{
			String errorMessage = this.getString(R.string.company_id_required);
			showErrorDialog(errorMessage);
			this.mCompanyIdField.requestFocus();
		}
		
		/*
		 * Now verify the login name is OK. This is a little weird for FC. Because
		 * FC supports both "XXX" and "XXX@YYY" formats, we have to allow both BUT
		 * we need to enforce that the login name is not null, we will simply not
		 * attempt to infer that it must be a perfect email.
		 */
		else if( loginName == null || loginName.length() < 1 )
		{
			String errorMessage = null;
			if( mSettingsManager.getStyleInterface().isFcBranded() )
	    	{
	    		errorMessage = this.getString(R.string.user_id_required);
	    	}
	    	else
	    	{
	    		errorMessage = this.getString(R.string.email_required);
	    	}
    		
			showErrorDialog(errorMessage);
			this.mLoginNameField.requestFocus();
		}
		else if( mSettingsManager.getStyleInterface().isFcBranded() || emailMatchesRegex(loginName) == true )
		{
			// First check if the password is OK for length.
			if( password == null || password.length() < 1 )
			{
				String errorMessage = this.getString(R.string.password_required);
				showErrorDialog(errorMessage);
				this.mPasswordField.requestFocus();
			}
			else
			{
				result = performLogin(companyId, loginName, password);
			}
		}
		else
		{
			// The login name is not a valid email address
			String errorMessage = this.getString(R.string.email_required);
			showErrorDialog(errorMessage);
			this.mLoginNameField.requestFocus();
		}
			
		return result;
	}

	/**
	 * Helper method to jam the email address against a regex to make sure it is formated appropriately
	 * @param email Input string from user
	 * @return True if it matches the regex (and is valid), false otherwise
	 */
	private boolean emailMatchesRegex(String email)
	{
		// The pattern is compiled on every call from a string resource, and matches() requires the
		// entire input to match, not just a part of it.
		Pattern pattern = Pattern.compile(this.getString(R.string.email_validation_regex));

		Matcher matcher = pattern.matcher(email);

		return matcher.matches();
	}
	
	
	private boolean performLogin(String companyId, String loginName, String password)
	{
		 // The indeterminate dialog stays up until one of the callbacks dismisses it and clears
		 // loginDialog.
		 loginDialog = ProgressDialog.show(activityRef, "", getString(R.string.network_wait_dialog_text), true);

		 Hashtable<String, String> params = new Hashtable<String, String> ();
		 params.put("user", loginName);
		 params.put("password", password);
		 // Hashtable rejects null values, so a missing company ID is sent as an empty string.
		 // Login name and password are never null here because areSettingsValid only calls this
		 // after both passed its checks.
		 if( companyId == null )
		 {
			 companyId = "";
		 }
		 params.put("company", companyId);
		 
	     // The handler is created on the UI thread, so it is bound to the main looper.
	     mSettingsManager.getBackgroundThread().setUiHandler(new Handler());
		 mSettingsManager.getBackgroundThread().RequestBackgroundOperation(false, 
				 BackgroundThread.BackgroundOperationRequestLogin,	// LOGIN account operation 
				 params,
				 LoginSuccessCallback(),
	    		 LoginFailureCallback(),
	    		 getApplicationContext());
		 // The result means the request was queued, not that login succeeded; the outcome arrives
		 // later through the success or failure callback.
		 return true;
	}
    

    private Runnable LoginSuccessCallback()
    {
    	return new Runnable() 
    	{
            public void run() 
            {
            	// When the account is activated, the progress dialog stays up through the account
            	// fetch and is dismissed by the GetAccount callbacks instead.
            	if( mSettingsManager.getUserAccountActivated() == true )
            	{
            		performAccountUpdate();
            	}
            	else
            	{
        		    // Any exception from dismiss is ignored so the error dialog below is still
        		    // shown.
        		    try
        		    {
        				if( loginDialog != null )
        				{
        					loginDialog.dismiss();
        					loginDialog = null;
        				}
        		    }
        		    catch( java.lang.Exception nsme)
        		    {}
                    String err = getString( R.string.account_not_activated);
                    showErrorDialog(err);
            	}
            }
        };
    }
    
    private Runnable LoginFailureCallback()
    {
    	return new Runnable() 
    	{
            public void run() 
            {
    		    try
    		    {
    				if( loginDialog != null )
    				{
    					loginDialog.dismiss();
    					loginDialog = null;
    				}
    		    }
    		    catch( java.lang.Exception nsme)
    		    {}
                String err = null;
	    		// A last result code of 26 gets its own message; every other failure code gets the
	    		// generic login failure text.
	    		if( mSettingsManager.getLastResultCode() == BaseNetworkService.API_RC_NO_BETA_SLOTS_AVAILABLE )
	    		{
	    			err = BaseNetworkService.augmentNetworkErrorMessage(getString(R.string.login_failed_no_beta_slots), activityRef);
	    		}
	    		else
	    		{
	    			err = BaseNetworkService.augmentNetworkErrorMessage(getString(R.string.login_failed), activityRef);
	    		}
				
                showErrorDialog(err);
            }
        };
    }
    
    private Runnable GetAccountSuccessCallback()
    {
    	return new Runnable() 
    	{
            public void run() 
            {
        	   try
        	   {
     			  if( loginDialog != null )
     			  {
     			   	 loginDialog.dismiss();
     				 loginDialog = null;
     			  }
        	   }
 		       catch( java.lang.Exception nsme )
 		       {	}
               // Closing Login on account success returns the user to the activity beneath it in
               // the task.
               activityRef.finish();
            }
        };
    }
    
    private Runnable GetAccountFailureCallback()
    {
    	return new Runnable() 
    	{
            public void run() 
            {
            	// This try also wraps the error dialog, so an exception while showing it is
            	// dropped silently, unlike the other callbacks.
            	try
            	{
           		   if( loginDialog != null )
        		   {
	        		   loginDialog.dismiss();
					   loginDialog = null;
        		   }
                   String err = BaseNetworkService.augmentNetworkErrorMessage(getString(R.string.get_account_failed), activityRef);
                   showErrorDialog(err);
            	}
            	catch( java.lang.Exception nsme ){}
            }
        };
    } 
    
    /**
     * This method shows no dialog of its own and relies on the login dialog already showing; it
     * always returns true once the request is queued.
     */
    private boolean performAccountUpdate()
    {
         mSettingsManager.getBackgroundThread().RequestBackgroundOperation(false, 
				 BackgroundThread.BackgroundOperationRequestAccountDataNow,	// GET account info 
				 null /*optional parameters*/,
				 GetAccountSuccessCallback(),
	    		 GetAccountFailureCallback(),
	    		 getApplicationContext());
		 return true;
    }
    
    private void showErrorDialog(String errMessage) 
    {
	   // Dialogs are built on this activity's window, so they belong to Login and not to the
	   // application context.
	   AlertDialog.Builder builder = new AlertDialog.Builder(activityRef);
	    builder.setMessage(errMessage);        	      
	    builder.setCancelable(true);
	    builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	             dialog.cancel();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
    }





	@Override
	public void onBackPressed() 
	{
		// When the flag is set, back simply returns to the parent activity. Otherwise the login
		// token is cleared and the home screen is launched, which leaves this activity in its
		// task.
		boolean moveToParent = cancelShouldNotExit;
	    if( moveToParent == true)
	    {
	    	activityRef.finish();
	    }
	    else
	    {
        	if( mSettingsManager != null )
        	{
        		mSettingsManager.setLoginToken(null);
        	}
	    	Intent intent = new Intent(Intent.ACTION_MAIN);
	    	intent.addCategory(Intent.CATEGORY_HOME);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	startActivity(intent);
	    }
	}
}
