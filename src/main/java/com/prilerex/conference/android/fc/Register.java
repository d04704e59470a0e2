/*
 * Collects first name, last name, email and two password entries and checks them in a fixed order.
 * When every check passes, it sends a new-account request to the shared background thread behind a
 * progress dialog. The success callback dismisses that dialog and closes the screen. The failure
 * callback dismisses it and shows an error chosen from the last result code held by the settings
 * manager. The terms text is tied to terms_url in two ways: a click listener on the label, and
 * Linkify links on its matching words.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Register extends Activity {

	private SettingsManager mSettingsManager = null;
	private EditText mEmailAddressField;
	private EditText mFirstNameField;
	private EditText mLastNameField;
	private EditText mPassword1Field;
	private EditText mPassword2Field;
	/**
	 * Shared between performRegister, which shows the dialog, and the two callbacks, which dismiss
	 * it and clear the field.
	 */
	private ProgressDialog networkDialog = null;
	private Activity activityRef = null;
	private StyleInterface styleInterface;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// lock the screen to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// requestWindowFeature has to be called before setContentView, which follows.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
		}

		setContentView(R.layout.register);
		mSettingsManager = SettingsManager.getInstance(getApplicationContext());

		activityRef = this;

		styleInterface = mSettingsManager.getStyleInterface();

		// get the global style and set the screen title & background
		LinearLayout screenTitleManager = (LinearLayout)findViewById(R.id.screenTitle);
		screenTitleManager.setBackgroundDrawable(getResources().getDrawable(styleInterface.getDrawableByName("hdr_gradient", this)));
		ImageView screenTitle = (ImageView)findViewById(R.id.screenTitleOverlay);
		screenTitle.setImageDrawable(getResources().getDrawable(styleInterface.getDrawableByName("hdr_logo", this)));
		screenTitleManager.setVisibility(View.VISIBLE);

		LinearLayout tableManager = (LinearLayout)findViewById(R.id.register_main_table_manager);
		styleInterface.applyThemeToView(tableManager, StyleInterface.table);

		TextView introMessageLabel = (TextView)findViewById(R.id.register_intro_message_label);
		styleInterface.applyThemeToView(introMessageLabel, StyleInterface.table_header);

		// The same view id is looked up again as blurbView below, so the click listener, the terms
		// text and the links all land on one TextView.
		final TextView termsLabel = (TextView)findViewById(R.id.registger_terms_info_label);
		styleInterface.applyThemeToView(termsLabel, StyleInterface.strong_text);

		termsLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The terms URL is read from the style at click time and opened with ACTION_VIEW.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(styleInterface.getStringByName("terms_url", activityRef)));
				activityRef.startActivity(i);
			}
		});

		TextView firstNameLabel = (TextView)findViewById(R.id.register_first_name_label);
		styleInterface.applyThemeToView(firstNameLabel, StyleInterface.small_plain_text);

		TextView lastNameLabel = (TextView)findViewById(R.id.register_last_name_label);
		styleInterface.applyThemeToView(lastNameLabel, StyleInterface.small_plain_text);

		TextView emailAddressLabel = (TextView)findViewById(R.id.register_email_address_label);
		styleInterface.applyThemeToView(emailAddressLabel, StyleInterface.small_plain_text);

		TextView password1Label = (TextView)findViewById(R.id.register_password1_label);
		styleInterface.applyThemeToView(password1Label, StyleInterface.small_plain_text);

		TextView password2Label = (TextView)findViewById(R.id.register_password2_label);
		styleInterface.applyThemeToView(password2Label, StyleInterface.small_plain_text);

		TextView userIdLabel = (TextView)findViewById(R.id.register_fc_userid_label);

		// The user-id label is shown only when the style reports FC branding.
		if (styleInterface.isFcBranded()) {
			styleInterface.applyThemeToView(userIdLabel, StyleInterface.table_text);
			userIdLabel.setVisibility(View.VISIBLE);
		} else {
			userIdLabel.setVisibility(View.GONE);
		}

		mFirstNameField = (EditText)findViewById(R.id.register_first_name_value);
		mLastNameField = (EditText)findViewById(R.id.register_last_name_value);
		mEmailAddressField = (EditText)findViewById(R.id.register_email_address_value);
		mPassword1Field = (EditText)findViewById(R.id.register_password1_value);
		mPassword2Field = (EditText)findViewById(R.id.register_password2_value);
		
		TextView blurbView = (TextView)findViewById(R.id.registger_terms_info_label);
		// The text is set before Linkify runs, so the links are found in the terms_message
		// content.
		blurbView.setText(styleInterface.getStringByName("terms_message", this));
		styleInterface.applyThemeToView(blurbView, StyleInterface.table_text);
		
		// Case-insensitive, so "terms and conditions" written in lower case is linked too.
		Pattern p = Pattern.compile("Terms and Conditions", Pattern.CASE_INSENSITIVE);
		// The scheme is empty and the transform filter returns terms_url, so every match links to
		// that exact URL.
		Linkify.addLinks(blurbView, p, "", new signupMatchFilter(), new signupTransformFilter());

		Button registerButton = (Button)findViewById(R.id.registerRegisterButton);
		styleInterface.applyThemeToView(registerButton, StyleInterface.button);
		
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String firstName = null;
				// An empty field becomes null, so the validator's null checks cover both empty and
				// missing text.
				Editable fieldValue = mFirstNameField.getText();
				if (fieldValue != null && fieldValue.length() > 0) {
					firstName = fieldValue.toString();
				}

				String lastName = null;
				fieldValue = mLastNameField.getText();
				if (fieldValue != null && fieldValue.length() > 0) {
					lastName = fieldValue.toString();
				}

				String emailAddress = null;
				fieldValue = mEmailAddressField.getText();
				if (fieldValue != null && fieldValue.length() > 0) {
					emailAddress = fieldValue.toString();
				}

				String password1 = null;
				fieldValue = mPassword1Field.getText();
				if (fieldValue != null && fieldValue.length() > 0) {
					password1 = fieldValue.toString();
				}

				String password2 = null;
				fieldValue = mPassword2Field.getText();
				if (fieldValue != null && fieldValue.length() > 0) {
					password2 = fieldValue.toString();
				}

				// validate that the fields are populated and then finally attempt user registration
				if (areSettingsValid(firstName, lastName, emailAddress, password1, password2)) {
				}
			}

		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private boolean areSettingsValid(String firstName, String lastName, String emailAddress, String password1, String password2) {

		// Stays false unless every check passes and performRegister runs.
		boolean success = false;

		// Checks run in order and only the first failure is reported; for example, an empty first
		// name and an empty email produce just the name_required dialog, with focus on the
		// first-name field.
		if (firstName == null || firstName.length() < 1) {
			showErrorDialog(getString(R.string.name_required));
			mFirstNameField.requestFocus();
		} else if (lastName == null || lastName.length() < 1) {
			showErrorDialog(getString(R.string.name_required));
			mLastNameField.requestFocus();
		} else if (emailAddress == null || emailAddress.length() < 1) {
			showErrorDialog(getString(R.string.email_required));
			mEmailAddressField.requestFocus();
		} else if (!emailMatchesRegex(emailAddress)) {
			showErrorDialog(getString(R.string.email_required));
			mEmailAddressField.requestFocus();
		} else if (password1 == null || password1.length() < 1) {
			showErrorDialog(getString(R.string.password_required));
			mPassword1Field.requestFocus();
		} else if (password2 == null || password2.length() < 1) {
			showErrorDialog(getString(R.string.password_required));
			mPassword2Field.requestFocus();
		} else if (password1.compareTo(password2) != 0) {
			showErrorDialog(getString(R.string.password_mismatch));
			mPassword1Field.requestFocus();
		}
		else {
			// Both passwords are passed on, but only password1 goes into the request.
			success = performRegister(firstName, lastName, emailAddress, password1, password2);
		}

		return success;
	}

	private boolean emailMatchesRegex(String address) {
		// Create a Java 'Pattern' based on the internal regex string.
		Pattern pattern = Pattern.compile(getString(R.string.email_validation_regex));
		Matcher matcher = pattern.matcher(address);
		// matches() requires the whole address to fit the pattern, not just a substring of it.
		return matcher.matches();
	}

	/*
	 * Register the user based on the fields in the register form.
	 */
	private boolean performRegister(String firstName, String lastName, String emailAddress, String password1, String password2) {

		// The wait dialog stays up until a callback dismisses it.
		networkDialog = ProgressDialog.show(activityRef, "", getString(R.string.network_wait_dialog_text), true);

		// Hashtable rejects null values, but validation has already guaranteed that all four
		// values are non-empty strings.
		Hashtable<String, String> apiParams = new Hashtable<String, String>();
		apiParams.put("name1", firstName);
		apiParams.put("name2", lastName);
		apiParams.put("password", password1);
		apiParams.put("email", emailAddress);
		// The new account's token and data are kept under its login name, the email address.
		mSettingsManager.setLoginName(emailAddress);

		// new Handler() binds to the calling thread's looper, which here is the main thread
		// because this path starts from the button click.
		mSettingsManager.getBackgroundThread().setUiHandler(new Handler());
		mSettingsManager.getBackgroundThread().RequestBackgroundOperation(false, BackgroundThread.BackgroundOperationRequestNewAccount, apiParams,
			RegisterSuccessCallback(), RegisterFailureCallback(), getApplicationContext());

		// Always returns true once the request is queued, whatever the request's outcome.
		return true;
	}

	private Runnable RegisterSuccessCallback() {
		return new Runnable() {

			@Override
			public void run() {
				try {
					if (networkDialog != null) {
						networkDialog.dismiss();
						networkDialog = null;
					}
				} catch (Exception ex) {
					DiagnosticsLog.addMessage("Exception in RegisterSuccessCallback (ignored): " + ex.getMessage(), "EditDetails", Log.ERROR);
				}
				// Runs whether or not the dismiss succeeded, closing the form after a successful
				// registration.
				activityRef.finish();
			}
		};
	}	
	
	private Runnable RegisterFailureCallback() {
		return new Runnable() {

			@Override
			public void run() {
				try {
					if (networkDialog != null) {
						networkDialog.dismiss();
						networkDialog = null;
					}
				} catch (Exception ex) {
					DiagnosticsLog.addMessage("Exception in RegisterFailureCallback (ignored): " + ex.getMessage(), "EditDetails", Log.ERROR);
				}
				
				String message;
				// result code 26: no beta slots left
				if (mSettingsManager.getLastResultCode() == BaseNetworkService.API_RC_NO_BETA_SLOTS_AVAILABLE) {
					message = BaseNetworkService.augmentNetworkErrorMessage(styleInterface.getStringByName("register_failed_no_beta_slots", activityRef), activityRef);
				} else {
					message = BaseNetworkService.augmentNetworkErrorMessage(styleInterface.getStringByName("register_failed", activityRef), activityRef);
				}
				showErrorDialog(message);
			}
		};
	}	

	private void showErrorDialog(String message) {
		// this is the same object as activityRef, so the dialog belongs to this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private class signupMatchFilter implements Linkify.MatchFilter {
		@Override
		public boolean acceptMatch(CharSequence s, int start, int end) {
			// Accepts every match, so each occurrence of the phrase becomes a link.
			return true;
		}
	}

	private class signupTransformFilter implements Linkify.TransformFilter {
		@Override
		public String transformUrl(final Matcher match, String url) {
			// The matched text is ignored, and each link gets the terms_url string as its target.
			return styleInterface.getStringByName("terms_url", activityRef);
		}
	}
}
