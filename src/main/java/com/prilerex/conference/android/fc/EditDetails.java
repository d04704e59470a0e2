package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.aldanor.common.v10.util.DiagnosticsLog;
import com.prilerex.conference.common.fc.AndroidCalendarItem;
import com.prilerex.conference.common.fc.LocalizedFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * An activity that displays the details of a conference call, and allows
 * the user to view and alter its settings.
 * 
 * The user can opt to close the screen by choosing to discard any unsaved changes,
 * or by cancelling or deleting the call.
 * 
 * Or the user can select to save the call. This launches a background operation that
 * schedules the call. If this is successful, the optional confirmation prompt is displayed
 * and the Activity closes.
 * 
 * In all cases, an instance of the conference call is maintained through SettingsManager.getDraftConferenceCall()
 * which is updated by child activities that alter a specific setting.
 * 
 * If the user exits without saving the call, then the original setting of this screen is restored through 
 * setDraftConferenceCall before the screen closes.
 */
public class EditDetails extends Activity implements DialogInterface.OnClickListener {

	/**
     * The maximum number of participants that this Activity supports.
     */
    private static int MAX_NO_OF_PARTICIPANTS = 150;
    
	public static String editExistingCall = "com.prilerex.conference.android.editExistingCall";

	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;

	// Tolerance in milliseconds used when checking for overlapping calls.
	private static final long overlapTolerance = 9001L;
	
	private static String[] phoneNumberSelections = null;
	private static String[] yesNoSelections = null;
	private static String[] noOfParticipants = null;

	private TextView mConferenceDateTextView;
	private TextView mConferenceDurationValue;
	private TextView mConferenceParticipantsValue;
	private TextView mConferenceParticipantsTextview;
	private EditText mConferenceSubjectEditText;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private Activity activityRef;

	private ProgressDialog networkDialog = null;
	private boolean isExistingCall = false;
	private ConferenceCall mWorkingConferenceCall = null;
	private ConferenceCall mWorkingCallClone = null;
	private ArrayList<Integer> mParticipantList = null;
	private boolean timeHasBeenSet = false;
	
	private static final String CALL_TIME_SET_KEY = "CallTimeset Statekey";
	private static final String CALL_TOPIC_STATE_KEY = "CallTopic StateKey";
	
	// A singleton instance of the default Settings Manager.
	private SettingsManager mSettingsManager;

	// Dial-in number data
	private int[] mDialinNumberIds; 
	private ArrayList<DialinNumber> mDialinNumbers;
	private String[] mDialinNumbersList;
	private DatePickerDialog mDatePickerDialog;

	private boolean unsavedChangesMayExist = true;
	private ApplicationMenu applicationMenu;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		/**
		 * Let's just stick to this one orientation for starters, until we cannot really ignore others.
		 */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		/**
		 * 
		 * Remove the standard screen title.
		 * 
		 */
		final boolean customTitleSupported =
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (customTitleSupported) {
		  getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
		}
		setContentView(R.layout.edit_details);
		activityRef = this;
        mSettingsManager = SettingsManager.getInstance(getApplicationContext());
        StyleInterface styleInterface = mSettingsManager.getStyleInterface();
        
        applicationMenu = new ApplicationMenu(this);
        
		// See if this is an existing call or a new one
		mWorkingConferenceCall = mSettingsManager.getDraftConferenceCall();
		Intent intent = getIntent();
		// When the extra is absent, the screen treats the call as existing.
		isExistingCall = intent.getBooleanExtra(editExistingCall, true);

		if (mWorkingConferenceCall != null) {
			if (isExistingCall) {
				// make a copy of the call before we modify it.
				mWorkingCallClone = mWorkingConferenceCall.clone();
			}
			if (savedInstanceState != null) {
	            if (savedInstanceState.containsKey(CALL_TIME_SET_KEY)) {
	            	timeHasBeenSet = savedInstanceState.getBoolean(CALL_TIME_SET_KEY);
	            }        
			}
			// The Date overload rounds minutes down to a quarter hour, so 10:37 becomes 10:30.
			setInitialDate(mWorkingConferenceCall.getStartTime());
		} else {
			// create a new call; there is no original to restore on cancel.
			mWorkingConferenceCall = new ConferenceCall();
			mWorkingConferenceCall.setId(mSettingsManager.getNextId());
			mWorkingConferenceCall.setPhoneNumber(mSettingsManager.getDefaultDialinNumber());
			mWorkingConferenceCall.setTopic("");
			mWorkingConferenceCall.setStartTime(new Date(System.currentTimeMillis()));
			long duration = mSettingsManager.getDurationByIndex(0);
			mWorkingConferenceCall.setDuration(duration);
			// The new call becomes the draft so child activities edit this same instance.
			mSettingsManager.setDraftConferenceCall(mWorkingConferenceCall);
			// The Calendar overload does not round, so a new call starts from the current minute.
			setInitialDate(Calendar.getInstance());
			// Without a snapshot, discard and cancel set the draft back to null.
			mWorkingCallClone = null;
		}

		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.screenTitle);
		titleLayout.setBackgroundDrawable(getResources().getDrawable(styleInterface.
				getDrawableByName("hdr_gradient", this)));

		ImageView iconImageView = (ImageView) findViewById(R.id.screenTitleOverlay);
		iconImageView.setImageDrawable(getResources().getDrawable(styleInterface.
				getDrawableByName("hdr_logo", this)));
		titleLayout.setVisibility(View.VISIBLE);
		
		/**
		 * The table title is conditional on the state of this call.
		 */
		TextView table_title = (TextView)findViewById(R.id.conference_details_textview);
		styleInterface.applyThemeToView(table_title, StyleInterface.table_header);
		if (isExistingCall) {
			table_title.setText(getString(R.string.conference_details_label));
		}

		/**
		 * 
		 * Everything else gets themes applied.
		 * 
		 */
		TextView phoneNumberLabel = (TextView)findViewById(R.id.edit_details_phone_number_label);
		styleInterface.applyThemeToView(phoneNumberLabel, StyleInterface.colored_strong_text);

		TextView phoneNumberValue = (TextView)findViewById(R.id.edit_details_phone_number_value);
		styleInterface.applyThemeToView(phoneNumberValue, StyleInterface.table_text);

		TextView recordingEnabledValue = (TextView)findViewById(R.id.edit_details_recording_value);
		styleInterface.applyThemeToView(recordingEnabledValue, StyleInterface.table_text);

		TableLayout editDetailsTable = (TableLayout)findViewById(R.id.edit_details_call_table);
		styleInterface.applyThemeToView(editDetailsTable, StyleInterface.table);

		TextView dateLabel = (TextView)findViewById(R.id.edit_details_date_label);
		styleInterface.applyThemeToView(dateLabel, StyleInterface.colored_strong_text);
		dateLabel.setText(getString(R.string.date_label) + "\n" + 
				  getString(R.string.time_label));

		TextView durationLabel = (TextView)findViewById(R.id.edit_details_duration_label);
		styleInterface.applyThemeToView(durationLabel, StyleInterface.colored_strong_text);

		TextView participantsLabel = (TextView)findViewById(R.id.edit_details_participants_label);
		styleInterface.applyThemeToView(participantsLabel, StyleInterface.colored_strong_text);

		TextView inviteLabel = (TextView)findViewById(R.id.edit_details_invite_label);
		styleInterface.applyThemeToView(inviteLabel, StyleInterface.colored_strong_text);
		
        TextView recordingEnabledLabel = (TextView)findViewById(R.id.edit_details_recording_label);
        styleInterface.applyThemeToView(recordingEnabledLabel, StyleInterface.colored_strong_text);
		
        TextView conferenceTopicLabel = (TextView)findViewById(R.id.edit_details_subject_label);
        styleInterface.applyThemeToView(conferenceTopicLabel, StyleInterface.colored_strong_text);

		mConferenceDateTextView = (TextView)findViewById(R.id.edit_details_date_value);
		styleInterface.applyThemeToView(mConferenceDateTextView, StyleInterface.table_text);

		mConferenceDurationValue = (TextView)findViewById(R.id.edit_details_duration_value);
		styleInterface.applyThemeToView(mConferenceDurationValue, StyleInterface.table_text);

		mConferenceParticipantsValue = (TextView)findViewById(R.id.edit_details_participants_value);
		styleInterface.applyThemeToView(mConferenceParticipantsValue, StyleInterface.table_text);

        mConferenceSubjectEditText = (EditText)findViewById(R.id.edit_details_subject_value);
        // The restored text takes priority, because populateScreen only fills the topic when the
        // field is empty.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CALL_TOPIC_STATE_KEY)) {
                mConferenceSubjectEditText.setText(savedInstanceState.getString(CALL_TOPIC_STATE_KEY));
            }        
		}
		
        /**
         * Most of the following callbacks start an activity that alters the draft call.
         *	@see onResume() for the corresponding retrieval code.
         * 
         */
        final ImageButton dateButton = (ImageButton) findViewById(R.id.edit_details_edit_date_button);
        dateButton.setImageDrawable(getResources().getDrawable(styleInterface.
				getDrawableByName("more_smart", this)));
        dateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	showDialog(DATE_DIALOG_ID);
            }
        });
        dateButton.requestFocus();
        
        final ImageButton phoneNumberButton = (ImageButton) findViewById(R.id.edit_details_phone_number_button);
        phoneNumberButton.setImageDrawable(getResources().getDrawable(styleInterface.
				getDrawableByName("more_smart", this)));
        phoneNumberButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	int currentSetting = 0;
            	// Index 1 is toll-free and index 0 is toll, matching the order in
            	// getPhoneNumberSelections.
            	if (mWorkingConferenceCall.getDialinNumber().isTollFree()) {
            		currentSetting = 1;
            	}
                Intent i = SelectDialinType.createIntent(activityRef, getPhoneNumberSelections(), currentSetting);
                activityRef.startActivity(i);
            }
        });

        final ImageButton durationButton = (ImageButton) findViewById(R.id.edit_details_edit_duration_button);
        durationButton.setImageDrawable(getResources().getDrawable(styleInterface.
				getDrawableByName("more_smart", this)));
        durationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(activityRef, SelectDuration.class);
                activityRef.startActivity(i);
            }
        });

        final ImageButton participantsButton = (ImageButton) findViewById(R.id.edit_details_participants_button);
        participantsButton.setImageDrawable(getResources().getDrawable(styleInterface.
				getDrawableByName("more_smart", this)));
        participantsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = SelectNoOfParticipants.createIntent(activityRef, getNoOfParticipantsSelections(), 
                		mWorkingConferenceCall.getNoOfParticipants() - 1);
                activityRef.startActivity(i);
            }
        });
            
        final ImageButton recordingButton = (ImageButton) findViewById(R.id.edit_details_recording_button);
        recordingButton.setImageDrawable(getResources().getDrawable(styleInterface.
				getDrawableByName("more_smart", this)));
        recordingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	int currentSetting = 0;
                // Index 1 is "yes" and index 0 is "no", matching the order in getYesNoSelections.
                if (mWorkingConferenceCall.getWantsRecording()) {
                	currentSetting = 1;
                }
                Intent i = SelectRecordingEnabled.createIntent(activityRef, getYesNoSelections(), currentSetting);
                activityRef.startActivity(i);
            }
        });
        
		final ImageButton addParticipantButton = (ImageButton) findViewById(R.id.edit_details_edit_participant_button);
		addParticipantButton.setImageDrawable(getResources().getDrawable(styleInterface.
				getDrawableByName("add_smart", this)));
		addParticipantButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(activityRef, NewParticipantList.class);
				activityRef.startActivity(i);
			}
		});

		Button saveButton = (Button)findViewById(R.id.edit_details_save_button);
        styleInterface.applyThemeToView(saveButton, StyleInterface.button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (updateCallSettings()) {
                	performConfirmCall();
                }
            }
        });
        
		Button cancelDeleteButton = (Button)findViewById(R.id.edit_details_cancel_delete_button);
        styleInterface.applyThemeToView(cancelDeleteButton, StyleInterface.button);
        if (isExistingCall) {
        	cancelDeleteButton.setText(getString(R.string.delete));
            cancelDeleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	confirmDelete(getString(R.string.delete_prompt), mWorkingConferenceCall);
                }
            });
        } else {
        	cancelDeleteButton.setText(getString(R.string.cancel_label));
            cancelDeleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// In this branch isExistingCall is false, so mWorkingCallClone is always null
                	// and the draft is cleared.
                	mSettingsManager.setDraftConferenceCall(mWorkingCallClone);
                    finish();
                }
            });
        }
	};
	
	/*
	 * Return the set of string values for choice list.
	 */
	private static String[] getPhoneNumberSelections() {
		// Static caches are built once and shared by every instance of this screen.
		if (phoneNumberSelections == null) {
			phoneNumberSelections = new String[2];
			phoneNumberSelections[0] = SettingsManager.getInstance(null).getContext().
					getString(R.string.toll);
			phoneNumberSelections[1] = SettingsManager.getInstance(null).getContext().
					getString(R.string.toll_free);
		}
		return phoneNumberSelections;
	}

	/*
	 * Return the set of string values for choice list.
	 */
	private static String[] getYesNoSelections() {
		if (yesNoSelections == null) {
			yesNoSelections = new String[2];
			yesNoSelections[0] = SettingsManager.getInstance(null).getContext().
					getString(R.string.no);
			yesNoSelections[1] = SettingsManager.getInstance(null).getContext().
					getString(R.string.yes);
		}
		return yesNoSelections;
	}
	
	/*
	 * Return the set of string values for choice list.
	 */
	private static String[] getNoOfParticipantsSelections() {
		if (noOfParticipants == null) {
			// Holds 150 entries, "1" to "150". Entry i shows i + 1.
			noOfParticipants = new String[MAX_NO_OF_PARTICIPANTS];
			for (int count = 0; count < MAX_NO_OF_PARTICIPANTS; count++) {
				noOfParticipants[count] = Integer.toString(count + 1);
			}
		}
		return noOfParticipants;
	}
		

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	}

    /**
     * Confirm whether a scheduled call is to be deleted.
     */
    private void confirmDelete(String message, final ConferenceCall conferenceCall) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activityRef);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
			    // Delete this item and return to previous screen
				mSettingsManager.deleteScheduledConferenceCall(conferenceCall);
				dialog.dismiss();
				activityRef.finish();
		    }
		});
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        dialog.cancel();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
    }

    public void confirmDiscardClose() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activityRef);
		String message = getString(R.string.confirm_discard_prompt);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.discard), 
				new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	// close the screen and return
		    	// first update the draft call with the stored value.
		    	mSettingsManager.setDraftConferenceCall(mWorkingCallClone);
		    	dialog.dismiss();
		    	finish();
		    }
		});
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        dialog.cancel();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
    }

    @Override
    public void onBackPressed() {
    	// Stays true until isConfirmed succeeds, so every back press before a save asks for
    	// confirmation.
    	if (unsavedChangesMayExist) {
    		confirmDiscardClose();
    	} else {
    		super.onBackPressed();
    	}
	}

    /**
     * Save the changes typed into the topic EditText field.
     */
    @Override
	public void onSaveInstanceState(Bundle outState) {
    	if (mConferenceSubjectEditText != null) {
    		Editable fieldValue = mConferenceSubjectEditText.getText();
	    	// An empty topic is not saved. On restore the field is then filled from the draft's
	    	// topic.
	    	if (fieldValue != null && fieldValue.length() > 0) {
	    		outState.putString(CALL_TOPIC_STATE_KEY, fieldValue.toString());
	    	}
    	}
    	// Only true is stored, and an absent key reads as false in onCreate.
    	if (this.timeHasBeenSet) {
    		outState.putBoolean(CALL_TIME_SET_KEY, true);
    	}
		super.onSaveInstanceState(outState);
	}
    
	/**
	 * Send an SMS invitation to a single recipient.
	 * The message is the complete text of the invitation.
	 */
	private void sendSMS(String telNumber, String message) {
		SmsManager sms = SmsManager.getDefault();
		if (sms != null) {
			sms.sendTextMessage(telNumber, null, message, null, null);
		} else {
			DiagnosticsLog.addMessage("sendSMS: null sms manager, skipping...", "EditDetails", Log.DEBUG); 
		}
	}

	/**
	 * Send an SMS invitation to each of the recipients listed. The
	 * addressList is a string array containing SMS addresses.
	 */
	private void sendSMS(String[] addressList, String message) {
		for (int n = 0; n < addressList.length; n++) {
			sendSMS(addressList[n], message);
		}
	}
	
	/**
	 * Send an email invitation as a background operation.
	 * We create a hashtable of the values which are passed in with the request.
	 * No success or failure callbacks are supplied.
	 */
	private void sendEmail(Hashtable<String,String> addressList, String user) {
		String subject = createEmailSubject(user);
		String message = createEmailInvitation(user);
		
		// A raw Hashtable is used because the values mix types: a Hashtable of recipients, a Date
		// and Strings.
		Hashtable params = new Hashtable();

		params.put("recipients", addressList);
		params.put("conferenceStart", mWorkingConferenceCall.getStartTime());
		params.put("telephone", mWorkingConferenceCall.getDialinNumber().getPhoneNumber());
		params.put("accessCode", mWorkingConferenceCall.getDialinNumber().getFormattedAccessCode());
		params.put("subject", mWorkingConferenceCall.getTopic());

		mSettingsManager.getBackgroundThread().
			RequestBackgroundOperation(false, BackgroundThread.BackgroundOperationRequestEmailNotification, params, null, null, getApplicationContext());		
	}
	
	private void promptResendInvitations(String message) {
		if (mWorkingConferenceCall == null) {
			// abort
			finish();
		}
		// A new call (no snapshot) or an unchanged existing call skips the prompt. Only
		// participants not yet invited are sent invitations.
		if (mWorkingCallClone == null || mWorkingConferenceCall.equals(mWorkingCallClone)) {
			sendInvitations();
			this.finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activityRef);
			builder.setMessage(message);
			builder.setCancelable(true);
			builder.setPositiveButton(getString(R.string.yes), 
					new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
					// Reset the invited state so that the same people are invited again.
					mWorkingConferenceCall.resetInvitationsForResend();
					sendInvitations();
					dialog.dismiss();
					activityRef.finish();
			    }
			});
			builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			        // only invite those not yet invited.
			    	sendInvitations();
			        dialog.cancel();
			    	activityRef.finish();
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	private void sendInvitations() {
		mParticipantList = mWorkingConferenceCall.getParticipantList();
		int countParticipants = 0;
		if (mParticipantList != null) {
			countParticipants = mParticipantList.size(); 
		}
		if (countParticipants > 0) {
			Hashtable<String, String> emailRecipients = new Hashtable<String, String>();
			ArrayList<String> smsRecipients = new ArrayList<String>();
			// Loop thru the list of invited participants and collect email addresses and mobile numbers
			for (int i = 0; i < countParticipants; i++) {
				Participant p = mSettingsManager.getParticipantById(mParticipantList.get(i));
				// Participants already marked invited are skipped, so repeated saves do not
				// resend. Ids with no matching participant are ignored.
				if (p != null && !mWorkingConferenceCall.isInvited(p)) {
					// email invitation
					if ((p.getInvitationMethod() & ConferenceCall.invitationMethodEmail) > 0) {                       
						String value = p.getEmail();
						String fullName = p.getName();
						if (value != null && value.length() > 0 && fullName != null && fullName.length() > 0) {
							// The full name is the key, so two participants with the same name
							// keep only the later address. Email also needs a non-empty name.
							emailRecipients.put(fullName, value);
							mWorkingConferenceCall.addInvited(p);
						}
					}
					// sms invitation
					if ((p.getInvitationMethod() & ConferenceCall.invitationMethodSms) > 0) {                       
						String value = p.getMobile();
						if (value != null && value.length() > 0) {
							smsRecipients.add(value);
							mWorkingConferenceCall.addInvited(p);
						}
					}
				}
			}
			// Send the email invitations.
			if (emailRecipients.size() > 0) {
				sendEmail(emailRecipients, getUserName());
			}
			// Send the sms invitations.
			if (smsRecipients.size() > 0) {
		    	// We speak of "outbound" messages, the string array has mobile numbers to send to.
		        String[] list = arrayListToString(smsRecipients);				        
		        sendSMS(list, createSmsInvitation(getUserName()));
			}
		}
	}
	
	/**
	 * Always returns an array, empty when the list is null or empty, so the SMS loop can run
	 * without a null check.
	 */
	private String[] arrayListToString(ArrayList<String> list) {
    	int numMessages = 0; 
    	if (list != null) {
    		numMessages = list.size();
    	}
    	String[] result = null;
        if (numMessages < 1) {
        	// we can't send any messages without a recipient list.
        	result = new String[0];
        } else {  
            result = new String[numMessages];
            for (int i = 0; i < numMessages; i++) {
            	result[i] = list.get(i);
            }
        }
        return result;
	}

	/**
	 * Returns the user's first name and last name from the SettingsManager.
	 */
	private String getUserName() {
		return mSettingsManager.getFirstName() + " " + mSettingsManager.getLastName();
	}
		
	private String createEmailSubject(String user) {
		String subject = getString(R.string.meeting_invite_subject_prefix);
		return subject;
	}
	
	private String createEmailInvitation(String user) {
		String message = getString(R.string.meeting_invite_email_body);

	    Date startTime = mWorkingConferenceCall.getStartTime();
	    String date = formatDate(startTime) + " " + formatTime(startTime);

	    String telephone = mWorkingConferenceCall.getDialinNumber().getPhoneNumber();
	    String participantCode = mWorkingConferenceCall.getDialinNumber().getFormattedAccessCode();
				
		// The email template takes date, telephone and participant code in that order.
		String result = String.format(message, date, telephone, participantCode);
		return result;
	}
	
	private String createSmsInvitation(String user) {
		String message = getString(R.string.meeting_invite_sms_body);

	    Date startTime = mWorkingConferenceCall.getStartTime();
	    String date = formatTime(startTime) + " on " + formatDate(startTime);

	    String telephone = mWorkingConferenceCall.getDialinNumber().getPhoneNumber();
	    String participantCode = mWorkingConferenceCall.getDialinNumber().getFormattedAccessCode();
				
		// The SMS template takes user, date, telephone and participant code in that order. Its
		// date reads time first, unlike the email's date-then-time.
		String result = String.format(message, user, date, telephone, participantCode);
		return result;
	}
	
	private void displayConfirmDialog(String message) {
		// The activity itself is the listener. Both the service's confirmation prompt and the
		// failure messages use this dialog, and in each case Yes runs isConfirmed.
		new AlertDialog.Builder(this).setMessage(message).
			setPositiveButton(getString(R.string.yes), this).
			setNegativeButton(getString(R.string.no), this).show();     
	}
    
    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
        	// Negative or dismissed dialogs leave the call
        	// unsaved and the screen open.
        	isConfirmed();
        }           
    }

    /**
     * Stores the draft locally after the service accepts it. For a new call, any stored call with
     * the same id is removed first so saving again replaces the entry instead of duplicating it.
     * For an existing call, the pre-edit snapshot is removed and the draft is added in its place.
     */
    private void isConfirmed() {
    	try {
	    	if (!isExistingCall) {
		    	int tmpCallId = SettingsManager.getInstance(null).getDraftConferenceCall().getId();
		    	ConferenceCall callToBeReplaced = mSettingsManager.getConferenceCallById(tmpCallId);
		    	if (callToBeReplaced != null) {
		    		mSettingsManager.deleteUpcomingConference(tmpCallId);
		    	}
		    	mSettingsManager.addScheduledConferenceCall(
		    			SettingsManager.getInstance(null).getDraftConferenceCall());    		
	    	} else {
	        	mSettingsManager.deleteConferenceCall(this.mWorkingCallClone);
		    	mSettingsManager.addScheduledConferenceCall(
		    			SettingsManager.getInstance(null).getDraftConferenceCall());
	    	}
	
	    	mWorkingConferenceCall = SettingsManager.getInstance(null).getDraftConferenceCall();
			mWorkingConferenceCall.setAlert(true);
			// The draft is cleared here, but mWorkingConferenceCall still holds it for the
			// invitation step below.
			mSettingsManager.setDraftConferenceCall((ConferenceCall)null);
			// This is the only place that clears the flag. After it, back and menu actions no
			// longer ask before discarding.
			unsavedChangesMayExist = false;
    	} catch (Exception ex) {
    		DiagnosticsLog.addMessage("Exception in isConfirmed.1, ignored: " + ex.getMessage(), 
    				"EditDetails", Log.INFO); 
    	}
    	// This runs even if storing failed above. Invitations are only considered when the call
    	// has participants.
    	if (mWorkingConferenceCall.getParticipantList().size() > 0) {
    		try {
    			promptResendInvitations(getString(R.string.resend_invitations_prompt));
    		} catch (Exception ex) {
    			DiagnosticsLog.addMessage("Exception in isConfirmed.2, failing: " + ex.getMessage(), 
    	    			"EditDetails", Log.INFO); 
    			confirmInviteFailedDialog();
    		}
    	} else {
    		activityRef.finish();
    	}
    }
    
	private void confirmInviteFailedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activityRef);
		String message = getString(R.string.confirm_invite_failed);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.cancel_label), 
				new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	// close the screen and return
		    	dialog.dismiss();
				activityRef.finish();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
    }
	
    /**
     * Called when the operation to delete the existing call has completed successfully.
     * Schedules the updated call.
     */
	private Runnable DeletionSuccessCallback() {
		// This is the second stage of an update. It issues the same scheduling operation a new
		// call uses, with the same success and failure callbacks.
		return new Runnable() {
			public void run() {
				mSettingsManager.getBackgroundThread().
				RequestBackgroundOperation(false, BackgroundThread.BackgroundOperationRequestSaveScheduledConference, null, 
						ConfirmationSuccessCallback(), ConfirmationFailureCallback(), getApplicationContext());
			}
		};
	}
	
    /**
     * Called when the operation to delete the existing call has failed.
     * We abort the operation and display an error dialog.
     */
    private Runnable DeletionFailureCallback() {
		return new Runnable() {
			public void run() {
				try {
					if (networkDialog != null) {
						networkDialog.dismiss();
						networkDialog = null;
					}
					String errorMessage;
					if (mSettingsManager.getStyleInterface().isIcBranded()) {
						errorMessage = getString(R.string.confirm_failed_charges);
					} else {
						errorMessage = getString(R.string.confirm_failed_no_charges);
					}
					errorMessage = BaseNetworkService.augmentNetworkErrorMessage(errorMessage, activityRef);
					displayConfirmDialog(errorMessage);
				} catch (Exception ex) {
					DiagnosticsLog.addMessage("Exception in confirmFailure: " + ex.getMessage(), 
							"EditDetails", Log.ERROR); 
				}
			}
		};
    }

    /**
     * Called when the operation to schedule this call has completed successfully.
     */
	private Runnable ConfirmationSuccessCallback() {
		return new Runnable() {
			public void run() {
				try {
					if (networkDialog != null) {
						networkDialog.dismiss();
						networkDialog = null;
					}
	        		// The calendar entry is added before any prompt, and only for new calls
	        		// outside executive assistant mode.
	        		addToCalendar();
	
					// display the confirmation prompt if the service returned one
					String confirmationPrompt = 
						mSettingsManager.getCallConfirmationPrompt(); 
					// Just in case the following succeeds but isConfirmed fails ...
					mSettingsManager.setCallConfirmationPrompt(null);
					
					if (confirmationPrompt != null) {
						displayConfirmDialog(confirmationPrompt);	
					} else {
						isConfirmed();
					}
				} catch (Exception ex) {
					DiagnosticsLog.addMessage("Exception in confirmSuccess: " + ex.getMessage(), 
							"EditDetails", Log.ERROR); 
				}
				// The upcoming list is refreshed even when the block above threw.
				mSettingsManager.getWebUpcomingConferences();
			}
		};
    }

    /**
     * Called when the operation to schedule this call has failed.
     * We abort the operation and display an error dialog.
     */
	private Runnable ConfirmationFailureCallback() {
		return new Runnable() {
			public void run() {
				try {
					if (networkDialog != null) {
						networkDialog.dismiss();
						networkDialog = null;
					}
					String errorMessage;
					if (mSettingsManager.getStyleInterface().isIcBranded()) {
						errorMessage = getString(R.string.confirm_failed_charges);
					} else {
						errorMessage = getString(R.string.confirm_failed_no_charges);
					}
					errorMessage = BaseNetworkService.augmentNetworkErrorMessage(errorMessage, activityRef);
					displayConfirmDialog(errorMessage);
				} catch (Exception ex) {
					DiagnosticsLog.addMessage("Exception in confirmFailure: " + ex.getMessage(), 
							"EditDetails", Log.ERROR); 
				}
				// The upcoming list is refreshed after a failure too.
				mSettingsManager.getWebUpcomingConferences();
			}
		};
    }

    private boolean performConfirmCall() {
    	boolean op_was_accepted = false;
		if (mSettingsManager.getDraftConferenceCall() == null) {
			DiagnosticsLog.addMessage("No draft call to confirm", "EditDetails.performConfirmCall", Log.ERROR);
    	} else {
            // Initialise the Android UI handler 
            Handler ui_handler = new Handler();
            // Handler() binds to the calling thread's looper. This runs from a click, so that
            // thread is the UI thread.
            mSettingsManager.getBackgroundThread().setUiHandler(ui_handler);
    		// Each callback that ends the flow dismisses this dialog. The deletion success step
    		// leaves it open because scheduling follows.
    		networkDialog = ProgressDialog.show(activityRef, "", 
					getString(R.string.network_wait_dialog_text), true);
			if (isExistingCall) {
				/**
				 * An update of an existing call runs in two stages:
				 *
				 * 1. Delete the existing call by its id.
				 *
				 * 2. On success, schedule the updated call.
				 */
				Hashtable apiParams = new Hashtable();
				// The delete uses the snapshot's id, so the call is removed under the id it had
				// before editing.
				apiParams.put("id", mWorkingCallClone.getId());
				mSettingsManager.getBackgroundThread().
					RequestBackgroundOperation(false, BackgroundThread.BackgroundOperationRequestCancelScheduledConference, apiParams, 
							DeletionSuccessCallback(), DeletionFailureCallback(), getApplicationContext());
				op_was_accepted = true;
			} else{
				mSettingsManager.getBackgroundThread().
					RequestBackgroundOperation(false, BackgroundThread.BackgroundOperationRequestSaveScheduledConference, null, 
							ConfirmationSuccessCallback(), ConfirmationFailureCallback(), getApplicationContext());
				op_was_accepted = true;
			}
    	}
		// True whenever a draft exists. The operation's outcome arrives later through the
		// callbacks.
		return op_was_accepted;
    }
    
   /**
     * If we are not in executive assistant mode and this is a new call,
     * add the call to the android calendar.
     */
    private void addToCalendar() {
    	if (!mSettingsManager.getExecutiveAssistantMode()) {
        	if (!isExistingCall) {
	        	ConferenceCall tmpCall = mSettingsManager.getDraftConferenceCall();
	        	AndroidCalendarItem tmpAppointment = new AndroidCalendarItem(this, tmpCall);
	        	tmpAppointment.Create();
        	}
    	}
	}

    /**
     * Set the initial date to be display as the default start time of this call.
     */
	public void setInitialDate(Date d) {
		// A null date falls back to the current time without the quarter-hour rounding.
		if (d == null) {
			setInitialDate(Calendar.getInstance());
		} else {					
			// Date.getYear counts from 1900 and getMonth is zero-based, which matches
			// Calendar.MONTH and DatePicker. For example, 124 becomes 2024.
			mYear = d.getYear() + 1900;
			mMonth = d.getMonth();
			mDay = d.getDate();
			mHour = d.getHours();
			mMinute = d.getMinutes();
			mMinute = ((mMinute/15)*15);
		}
	}
	
	public void setInitialDate(Calendar c) {
		if (c == null) {
			c = Calendar.getInstance();
		}
	
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DATE);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener =
	    new DatePickerDialog.OnDateSetListener() {

	        public void onDateSet(DatePicker view, int year, 
	                              int monthOfYear, int dayOfMonth) {
	            mYear = year;
	            mMonth = monthOfYear;
	            mDay = dayOfMonth;
	            // The date is kept in fields only. The start time changes when the time dialog is
	            // set, through updateDateTimeDisplay.
	            mDatePickerDialog.dismiss();
	            showDialog(TIME_DIALOG_ID);
	        }
	};
	
    // the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
    	
            public void onTimeSet(TimePicker view, int hour_of_day, int min) {
            	
                mHour = hour_of_day;
                mMinute = min;
            	// Setting the time enables the date display, the overlap check in onResume and
            	// validation of a new call.
            	timeHasBeenSet = true;
            	updateDateTimeDisplay();
            }
    };
    
    /* (non-Javadoc)
     * @see android.widget.TimePicker.OnTimeChangedListener#onTimeChanged(android.widget.TimePicker, int, int)
     */
    private TimePicker.OnTimeChangedListener mStartTimeChangedListener = 
    		new TimePicker.OnTimeChangedListener() {
    			
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        	updateTimeDisplay(view, hourOfDay, minute);
        }
    };
    private TimePicker.OnTimeChangedListener mNullTimeChangedListener = 
		new TimePicker.OnTimeChangedListener() {
			
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			// do nothing.
		}
    };

    private void updateTimeDisplay(TimePicker timePicker, int hourOfDay, int minute) {
		/**
		 * Make single-minute steps jump to 15 minute blocks.
		 * A 1, 16, 31 or 46 value becomes 15, 30, 45 or 0 (of the next hour);
		 * a 59, 14, 29 or 44 value becomes 45, 0, 15 or 30.
		 */
		int minuteToSet = minute;
		int hourToSet = hourOfDay;
		// The picker moves in single minutes, so a step off a quarter boundary is turned into a
		// full quarter step. At 10:00, pressing up gives 10:01, which becomes 10:15. At 10:45, up
		// gives 10:46, which becomes 11:00. From 10:15, down gives 10:14, which becomes 10:00. Any
		// other minute value is left as it is.
		if ((minute == 1) || (minute == 16) || (minute == 31) || (minute == 46)) {
			minuteToSet = (minute + 14) % 60 ;
		}
		// Only 46 wraps past the hour. Its minute becomes (46 + 14) % 60 = 0, so the hour must
		// advance by one.
		if ((minute == 46)) {
			hourToSet = hourOfDay + 1;
		}
		if ((minute == 59) || (minute == 14) || (minute == 29) || (minute == 44)) {
			minuteToSet = minute - 14;
		}
		timePicker.setCurrentHour(hourToSet);
		timePicker.setCurrentMinute(minuteToSet);
    }

    // updates the date in the TextView
    private void updateDateTimeDisplay() {
    	if (this.timeHasBeenSet) {
	    	Calendar tmpCalendar = Calendar.getInstance();
	    	// clear() zeroes seconds and milliseconds, so the start time falls on a whole minute.
	    	tmpCalendar.clear();
	    	tmpCalendar.set(mYear, mMonth, mDay, mHour, mMinute);
	    	Date startTime = tmpCalendar.getTime();
	    	mConferenceDateTextView.setText(
	    			formatDate(startTime) + "\n" + 
	    		    formatTime(startTime));
			// A start time before the current slot is not applied. The display is blanked and the
			// user must pick the time again.
			if (!checkStartTime(startTime)) {
				this.timeHasBeenSet = false;
				mConferenceDateTextView.setText("");
				showErrorDialog(getString(R.string.start_time_to_old));
			} else {			
				mWorkingConferenceCall.setStartTime(startTime);
			}
			
    	} else if (this.isExistingCall) {
	    	Date startTime = this.mWorkingConferenceCall.getStartTime(); 
	    	mConferenceDateTextView.setText(
	    			formatDate(startTime) + "\n" + 
	    		    formatTime(startTime));
    	} else {
    		mConferenceDateTextView.setText("");
    	}
    }

	/**
	 * Check that the start time is not before the start of the current 15 minute slot
	 * (or of the previous slot when the current minute is 0).
 	 */
	public boolean checkStartTime(Date userStart) {
		// Rolls the current time back to the start of its quarter-hour slot with seconds cleared.
		// At 10:37:25 it rolls back 7 minutes to 10:30:00. At 10:15 nothing is rolled back. At
		// 10:00 it rolls back a whole slot to 9:45, so a start in the previous quarter still
		// passes.
		Calendar now = Calendar.getInstance();
		final int SLOT_SIZE = 15;
		int userMinutes = now.getTime().getMinutes();
		
		// number of minutes to roll back
		if (userMinutes == 0) {
			userMinutes = SLOT_SIZE;
		} else {
			userMinutes = userMinutes % SLOT_SIZE;
		}
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		if (userMinutes > 0) {
			now.add(Calendar.MINUTE, -userMinutes);
		}
	
		// The boundary itself is accepted. At 10:37 a start of exactly 10:30:00 returns true.
		boolean callIsInTheFuture = userStart.getTime() >= now.getTime().getTime();
		return callIsInTheFuture;
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
	    case DATE_DIALOG_ID:
	    	// showDialog creates each dialog once and reuses it. Later openings show the picker's
	    	// last state rather than the current mYear, mMonth and mDay.
	    	mDatePickerDialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
	        return mDatePickerDialog;
	    case TIME_DIALOG_ID:
	      	// false selects 12-hour display.
	      	TimePickerDialog timePicker = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, false) {
	    		private boolean off;
	    		@Override
	    			public void onTimeChanged(TimePicker view, int hourOfDay, int minutes) {
	    				super.onTimeChanged(view, hourOfDay, minutes);
	    				// guard against re-entry while the picker is being adjusted
	    				if (!off) { 
	    					off = true;
	    					// setCurrentHour and setCurrentMinute fire onTimeChanged again.
	    					// Without the flag, each adjustment would recurse into this method.
	    					updateTimeDisplay(view, hourOfDay, minutes);
	    					off = false;
	    				}
	    		}
	    	};
		return timePicker;
        }
        return null;
    }    
	/**
	 * The user has indicated that they wish to schedule this call. Validates the
	 * settings and, if valid, applies the topic and start time to the working call.
	 */
	private boolean updateCallSettings() {
    	String subjectValue = null;
		boolean result = false; 
    	
    	Editable fieldValue = mConferenceSubjectEditText.getText();
    	if (fieldValue != null && fieldValue.length() > 0) {
    		subjectValue = fieldValue.toString();
    	}

    	Calendar tmpCalendar = Calendar.getInstance();
    	tmpCalendar.clear();
    	// The start time is rebuilt from the picker fields. For an existing call never re-picked,
    	// these are the draft's start rounded down to a quarter hour.
    	tmpCalendar.set(mYear, mMonth, mDay, mHour, mMinute);
    	Date startTime = tmpCalendar.getTime();

    	long durationValue = mWorkingConferenceCall.getDuration();
	    int dialinNumberId = mWorkingConferenceCall.getDialinNumber().getId();
		if (!areSettingsValid(subjectValue, dialinNumberId, startTime, durationValue)) {
	    	result = false;
		} else {
	    	// now update the working call with the new values.
			if (subjectValue != null) {
				mWorkingConferenceCall.setTopic(subjectValue);
			} else {
				mWorkingConferenceCall.setTopic("");
			}	
			mWorkingConferenceCall.setStartTime(startTime);
			result = true;
		}
	    return result;
    }
    
    private boolean areSettingsValid(String topic, int dialinNumberId, Date start, long duration) {
        boolean is_valid = false;
        try {

        	String myTopic = topic;
	        Date myStartTime = start;
	        int myDialinNumberId = dialinNumberId;
	        long myDuration = duration;
	        
	        // valid start time
	
	        if (!timeHasBeenSet && !this.isExistingCall) {
				showErrorDialog(getString(R.string.start_time_not_set));	
	        } else {
	        	long now = System.currentTimeMillis();
	        	// Rejected as past only when both the start and the end are before now. A call
	        	// already under way still has to pass checkStartTime below.
	        	if (myStartTime==null || (myStartTime.getTime()<now && myStartTime.getTime()+myDuration<now)) {
					showErrorDialog(getString(R.string.start_time_in_past));
				} else if (!checkStartTime(myStartTime)) {
					showErrorDialog(getString(R.string.start_time_to_old));
		        // valid duration hour selected?
				} else if (myDuration < mSettingsManager.getDurationByIndex(0)) {
					showErrorDialog(getString(R.string.duration_not_valid));
		        } else if (overlapsWithExistingCall(myStartTime.getTime(), myStartTime.getTime() + myDuration)) {
		        	// reset the current settings in case they were altered during the call. 
		        	if (mWorkingCallClone != null && isExistingCall) {
		        		mWorkingConferenceCall.setStartTime(mWorkingCallClone.getStartTime());
		        		mWorkingConferenceCall.setDuration(mWorkingCallClone.getDuration());
		        	}
		            showErrorDialog(getString(R.string.conflict_with_scheduled_call));
		        } else {
	                // feature verification
		            DialinNumber dn = mWorkingConferenceCall.getDialinNumber();
	                // Toll-free numbers need the toll-free minutes feature and toll numbers need
	                // the toll minutes feature. These branches return false directly instead of
	                // reaching is_valid.
	                if (dn.isTollFree()) {
	                    if  (!mSettingsManager.isFeatureEnabled(FeatureInfo.Feature.kTollFreeMinutes)) {
	                    	showErrorDialog(getString(R.string.toll_free_not_available));
	                        return false;
	                    }    
	                } else {
	                    if  (!mSettingsManager.isFeatureEnabled(FeatureInfo.Feature.kTollMinutes)) {
	                    	showErrorDialog(getString(R.string.toll_not_available));
	                        return false;
	                    }
	                }
		    	  	is_valid = true;
		      }
	        }
	        
        } catch (Exception ex) {
    		DiagnosticsLog.addMessage("Exception in areSettingsValid: " + ex.getMessage(), 
    				"EditDetails", Log.ERROR); 
        }
        return is_valid;
    }
    
    private void showErrorDialog(final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.OK), 
				new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        dialog.cancel();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
    	// Child activities replace the draft, so it is read again each time this screen returns.
    	mWorkingConferenceCall = mSettingsManager.getDraftConferenceCall();
    	if (mWorkingConferenceCall != null) {
    		populateScreen();
    		// The overlap warning only appears once the user has picked a time in this screen.
    		if (this.timeHasBeenSet) {
        		long duration = mWorkingConferenceCall.getDuration();
    			Date start = mWorkingConferenceCall.getStartTime();
		        if (overlapsWithExistingCall(start.getTime(), start.getTime() + duration)) {
		        	showErrorDialog(getString(R.string.conflict_with_scheduled_call));
		        }
    		}
    	}
	}

	/**
	 * updates the UI elements from the local backing store.
	 */
    private void populateScreen() {
    	
    	updateDateTimeDisplay();
    	
    	// show the duration if this is an existing call or a duration is set
    	if (this.isExistingCall || mWorkingConferenceCall.getDuration() > 0) {
			// duration
	    	mConferenceDurationValue.setText(mSettingsManager.durationMillisToName(
	    			mWorkingConferenceCall.getDuration()));    		
    	} else {
    		mConferenceDurationValue.setText("");
    	}    	
    
    	mConferenceParticipantsValue.setText(Integer.toString(
    			mWorkingConferenceCall.getNoOfParticipants()));
    	mConferenceParticipantsValue.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

    	mSettingsManager.getStyleInterface();
    	// phone number and recording values
    	boolean recordingFeatureEnabled;
        TextView textView = (TextView)findViewById(R.id.edit_details_phone_number_value);
        if (mWorkingConferenceCall.getDialinNumber().isTollFree()) {
        	textView.setText(getPhoneNumberSelections()[1]);
			recordingFeatureEnabled = 
				mSettingsManager.isFeatureEnabled(FeatureInfo.Feature.kTollFreeRecording);
        } else {
        	textView.setText(getPhoneNumberSelections()[0]);
        	recordingFeatureEnabled = 
        		mSettingsManager.isFeatureEnabled(FeatureInfo.Feature.kTollRecording);
        }
        
        ImageButton button = (ImageButton) findViewById(R.id.edit_details_recording_button);
        // When recording is not available for the selected number type, it is forced off and the
        // button is hidden. INVISIBLE keeps the button's space in the layout.
        if (!recordingFeatureEnabled) {
        	mWorkingConferenceCall.setWantsRecording(false);
        	button.setVisibility(View.INVISIBLE);
        } else {
        	button.setVisibility(View.VISIBLE);
        }
        textView = (TextView)findViewById(R.id.edit_details_recording_value);
        if (mWorkingConferenceCall.getWantsRecording()) {
            textView.setText(getYesNoSelections()[1]);        	
        } else {
            textView.setText(getYesNoSelections()[0]);        	
        }
        
		Editable fieldValue = mConferenceSubjectEditText.getText();
		// Text the user has typed survives returning from a child activity. The draft's topic only
		// fills an empty field.
		if (fieldValue == null || fieldValue.length() < 1) {
			// only add the default topic if the user has not entered one themselves
			if (mWorkingConferenceCall.getTopic() != null) {
				mConferenceSubjectEditText.setText(mWorkingConferenceCall.getTopic());
			}
		}
		
		mParticipantList = mWorkingConferenceCall.getParticipantList();
    }
    
    /**
     * Checks whether the given period overlaps a scheduled call other than the one being edited.
     * @param callStart start time in milliseconds
     * @param callEnd end time in milliseconds
     * @return true if an overlap is found
     */
    private boolean overlapsWithExistingCall(long callStart, long callEnd) {
    	
    	boolean overlaps = false;
    	
    	// Scans every scheduled call except the one being edited. With the 9001 ms tolerance,
    	// existing 10:00-11:00 and new 11:00-12:00 do not overlap, because back-to-back calls are
    	// allowed. New 10:00-10:30 overlaps because its end falls inside the existing call. An
    	// identical 10:00-11:00 slot is caught only by the final start/end distance test.
    	ArrayList<ConferenceCall> callListData = mSettingsManager.copyScheduledConferenceCalls();
    	if (callListData == null || callListData.size() < 1) {
        	overlaps = false;
    	} else {
    		ConferenceCall tmpCall;
    		ConferenceCall tmpCall2 = mWorkingConferenceCall;
    		for (int i = 0; i < callListData.size(); i++) {
    			tmpCall = callListData.get(i);
    			if (tmpCall != null) {
			    	// skip this call if it is actually the one the user is working on.
			        if (tmpCall.getId() != tmpCall2.getId() || tmpCall.getId() < 0) {
			    		long colCallStart = tmpCall.getStartTime().getTime();
			    		long colCallEnd = tmpCall.getStartTime().getTime() + tmpCall.getDuration();
			    		
			    		// check whether the new call overlaps the current call
			    		if (callStart >= colCallStart + overlapTolerance && 
			    				callStart <= colCallEnd - overlapTolerance) {
				    		overlaps = true;
				    		break;
				    	} else if (callEnd >= colCallStart + overlapTolerance && 
		    					callEnd <= colCallEnd - overlapTolerance) {				    		
				    		overlaps = true;
				    		break;
				    	// see if the current call overlaps the new call.
				    	} else if (colCallStart >= callStart + overlapTolerance && 
			    				colCallStart <= callEnd - overlapTolerance) {
				    		overlaps = true;
				    		break;
				    	} else if (colCallEnd >= callStart + overlapTolerance && 
	    					colCallEnd <= callEnd - overlapTolerance) {				    		
				    		overlaps = true;
				    		break;
			    		} else {
				    		// Do not let calls start or end within the tolerance of each other
				    		if (Math.abs(callStart - colCallStart) < overlapTolerance || 
				    				Math.abs(callEnd - colCallEnd) < overlapTolerance) {
					    		overlaps = true;
					    		break;
				    		}
			    		}
			    	}
    			}
    		}
    	}
    	return overlaps;
    }
    
	synchronized private String formatDate(Date dateValue) {
		return LocalizedFormatter.FormatDate(dateValue);
    }
  
    synchronized private String formatTime(Date dateValue) {
		return LocalizedFormatter.FormatTime(dateValue);
    }

    /*
	 * 
	 * More Menu Support 
	 * 
	 * 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return applicationMenu.onCreateOptionsMenu(menu);
	}

	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item){
		boolean result = true;
		// While unsaved changes may exist, only CALL_ID and HOME_ID go through the discard prompt.
		// All other items go straight to applicationMenu.
		if (unsavedChangesMayExist && (item.getItemId() == ApplicationMenu.CALL_ID || 
				item.getItemId() == ApplicationMenu.HOME_ID)) {
			confirmDiscardMenuSelection(featureId, item);
		} else if (!applicationMenu.onMenuItemSelected(featureId, item)) {					
			result = super.onMenuItemSelected(featureId, item);
		}
		return result;
    }

    public void confirmDiscardMenuSelection( final int featureId, final MenuItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activityRef);
		String message = getString(R.string.confirm_discard_prompt);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.discard), 
				new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	// close the screen and return
		    	dialog.dismiss();
		    	// Unlike back and cancel, this clears the draft instead of restoring the snapshot.
		    	mSettingsManager.setDraftConferenceCall((ConferenceCall)null);
		    	activityRef.finish();
		    	// finish() does not stop execution, so the chosen menu action still runs after the
		    	// screen is marked to close.
		    	applicationMenu.onMenuItemSelected(featureId, item);
		    }
		});
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        dialog.cancel();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
    }
	
}
