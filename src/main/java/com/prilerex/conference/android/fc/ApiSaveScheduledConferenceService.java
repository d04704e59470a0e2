/*
 * Sends the draft conference call held in the shared settings to the service for scheduling, and
 * replaces the draft with the conference the service returns. Invoke reads the draft into
 * m_draftConferenceCall. GetParameters turns that field into request fields, resolving participant
 * ids through the settings and rendering them as invitation objects with InvitationsToJSON. After
 * the inherited Invoke reports success, ProcessResponse requires a SchedulingResult item and has
 * processConferenceData build a ConferenceData from the "Conference" object. The
 * scheduling-failure result code is answered with false here instead of being passed to the
 * inherited error handling.
 */
package com.prilerex.conference.android.fc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiSaveScheduledConferenceService extends BaseNetworkService {
	/**
	 * A shared static array that GetResponseValues returns as is, so callers must not change it.
	 */
	private final static String[] returnValues = { "Conference" };

	@Override
	public String GetOperationName() {
		return "SaveScheduledConference";
	}

	private int m_startTimeGMT;
	private int m_parties;
	private boolean m_enableRecording;
	private int m_durationMinutes;
	private String m_subject;
	private String m_agenda;
	private String m_participantAccessCode;
	private boolean m_tollFree;

	@Override
	protected String GetResponseTypeName() {
		return "SaveScheduledConferenceResponse";
	}

	protected String GetMethodName() {
		return GetOperationName();
	}

	protected String GetOperationUrl(boolean byIp) {
		// Uses the long secure base URL, unlike the other services here, followed by
		// "/SaveScheduledConference".
		return super.GetOperationUrl(UrlSecureLong) + "/" + GetMethodName();
	}

	private JSONArray InvitationsToJSON(ArrayList<Participant> invitations) {
		JSONArray array;
		try {
			array = new JSONArray();
			for (int i = 0; i < invitations.size(); i++) {
				JSONObject requestData = new JSONObject();
				requestData.put("__type", "ConferenceInvitation");
				requestData.put("Name", invitations.get(i).getName());
				// Bit 0 of the invitation method decides e-mail: method 2 gives 2 & 1 = 0, so
				// SendEmail false is sent, while method 3 leaves the key out.
				if ( (invitations.get(i).getInvitationMethod() & 1) == 0)
					requestData.put("SendEmail", new Boolean(false));
				requestData.put("EmailAddress", invitations.get(i).getEmail());
				requestData.put("PhoneNumber", invitations.get(i).getMobile());
				array.put(requestData);
			}
		} catch (Exception ex) {
			// Any failure turns the whole array into null rather than returning a partial list.
			array = null;
			DiagnosticsLog.addMessage("Exception formatting JSON data",
					GetOperationName(), Log.ERROR);
			DiagnosticsLog.addMessage("Message: " + ex.getMessage(),
					GetOperationName(), Log.ERROR);
		}
		return array;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Hashtable GetParameters() {
		Hashtable parametersToSend = new Hashtable();
		parametersToSend.put("SessionToken", sharedSettings.getLoginSession());
		parametersToSend.put("TollFree", Boolean.toString(m_draftConferenceCall.getDialinNumber().isTollFree()));
		// Milliseconds become whole seconds here and whole minutes below, truncating: a start of
		// 1,000,500 ms gives "1000", and a duration of 5,430,000 ms gives 5,430,000 / 60 / 1000 =
		// "90".
		parametersToSend.put("StartTimeGMT", Long.toString(m_draftConferenceCall.getStartTime().getTime() / 1000));
		parametersToSend.put("Parties", Integer.toString(m_draftConferenceCall.getNoOfParticipants()));
		parametersToSend.put("DurationMinutes", Long.toString(m_draftConferenceCall.getDuration() / 60 / 1000));
		parametersToSend.put("Subject", m_draftConferenceCall.getTopic());
		parametersToSend.put("Agenda", m_draftConferenceCall.getTextSummary());
		parametersToSend.put("EnableRecording", Boolean.toString(m_draftConferenceCall.getWantsRecording()));
		ArrayList<Participant> participants = new ArrayList<Participant>();
		ArrayList<Participant> organizers = new ArrayList<Participant>();
		ArrayList<Integer> invited = m_draftConferenceCall.getParticipantList();
		// Ids with no matching participant in the settings are skipped without logging.
		for (int i=0; i<invited.size(); i++){
			Participant p = sharedSettings.getParticipantById(invited.get(i));
			if (p != null){
				participants.add(p);
			}
		}
		parametersToSend.put("ParticipantInvitations", InvitationsToJSON(participants));
		// organizers is never filled here, so OrganizerInvitations is always an empty JSON array.
		parametersToSend.put("OrganizerInvitations", InvitationsToJSON(organizers));
		return parametersToSend;
	}

	@Override
	protected String[] GetResponseValues() {
		return returnValues;
	}

	/**
	 * Of the services in this document, only this one overrides the key names for the success
	 * flag, message and result entries.
	 */
	@Override
	protected String GetSuccessKey() {
		return "Success";
	}

	@Override
	protected String GetMessageKey() {
		return "Message";
	}

	@Override
	protected String GetResultKey() {
		return "Result";
	}

	public ApiSaveScheduledConferenceService(SettingsManager settings, Context context) {
		super(context, settings);
	}

	/**
	 * Required fields are checked in this order: ConferenceId, ISOStart_GMT, Parties, AccessCode,
	 * OrganizerCode and DurationMinutes. The first one that is absent or JSON null makes the
	 * result null, while Subject, Agenda and WantRecording are optional. A missing "Conference"
	 * object throws JSONException, and a value of an unexpected type fails its cast with
	 * ClassCastException.
	 */
	ConferenceData processConferenceData() throws JSONException {
		// "Conference"
		JSONObject obj = returnData.getJSONObject("Conference");
		ConferenceData cd = new ConferenceData();
		// "ConferenceId" -- Integer
		Object idValue = getJSONDataItem("ConferenceId", obj);
		if ((idValue != null) && (idValue != JSONObject.NULL)) {
			cd.id = (Integer) idValue;
			// "ISOStart_GMT" -- Integer
			Object startValue = getJSONDataItem("ISOStart_GMT", obj);
			if ((startValue != null) && (startValue != JSONObject.NULL)) {
				cd.startGMT = ((Integer) startValue).intValue();
				// "Parties" -- Integer
				Object partiesValue = getJSONDataItem("Parties", obj);
				if ((partiesValue != null) && (partiesValue != JSONObject.NULL)) {
					cd.parties = (Integer) partiesValue;
					// "AccessCode" -- String
					Object accessCodeValue = getJSONDataItem("AccessCode", obj);
					if ((accessCodeValue != null) && (accessCodeValue != JSONObject.NULL)) {
						cd.accessCode = (String) accessCodeValue;
						// "OrganizerCode" -- String
						Object organizerCodeValue = getJSONDataItem("OrganizerCode", obj);
						if ((organizerCodeValue != null) && (organizerCodeValue != JSONObject.NULL)) {
							cd.organizerCode = (String) organizerCodeValue;
							// "DurationMinutes" -- Integer
							Object durationValue = getJSONDataItem("DurationMinutes", obj);
							if ((durationValue != null) && (durationValue != JSONObject.NULL)) {
								// Minutes back to milliseconds: 90 becomes 5,400,000.
								cd.duration = ((Integer) durationValue).intValue() * 60 * 1000;
								// "Subject" -- String
								Object subjectValue = getJSONDataItem("Subject", obj);
								if ((subjectValue != null) && (subjectValue != JSONObject.NULL)) {
									cd.subject = (String) subjectValue;
									// Subject and agenda arrive URI-encoded and are decoded, so
									// "Team%20sync" becomes "Team sync".
									cd.subject = Uri.decode(cd.subject);
								}
								// "Agenda" -- String
								Object agendaValue = getJSONDataItem("Agenda", obj);
								if ((agendaValue != null) && (agendaValue != JSONObject.NULL)) {
									cd.agenda = (String) agendaValue;
									cd.agenda = Uri.decode(cd.agenda);
								}
								// "WantRecording" -- Boolean
								cd.wantsRecording = false;
								Object recordingValue = getJSONDataItem("WantRecording", obj);
								if ((recordingValue != null) && (recordingValue != JSONObject.NULL)) {
									cd.wantsRecording = (Boolean) recordingValue;
								}
								// Dial-in number
								cd.dialInNumber = DialinNumber.parseDialinNumber(obj);
								if (cd.dialInNumber == null)
									cd = null;
								else {
									cd.dialInNumber.setQuickDial(DialinNumber.WS);
									// The greeting URL and GUID are written to the settings before
									// participants are parsed, so they stay set even if a later
									// step nulls the result.
									sharedSettings.setPersonalizedGreetingUrl(cd.dialInNumber.getPersonalizedGreetingURL());
									sharedSettings.setPersonalizedGreetingGUID(cd.dialInNumber.getPersonalizedGreetingGUID());
									// "Participants"
									cd.participants = Participant.parseParticipants("Participants", obj, sharedSettings);
									if (cd.participants == null)
										cd = null;
									else {
										// "Organizers"
										cd.organizers = Participant.parseParticipants("Organizers", obj, sharedSettings);
										if (cd.organizers == null)
											cd = null;
									}
								}
							} else
								cd = null;
						} else
							cd = null;
					} else
						cd = null;
				} else
					cd = null;
			} else
				cd = null;
		} else
			cd = null;
		return cd;
	}

	private boolean ProcessResponse() {
		boolean result = true;
		try {
			// throws if "SchedulingResult" is missing
			getIntegerReturnDataItem("SchedulingResult").intValue();
			ConferenceData cd = null;
			// Only JSONException is caught here, which leaves cd null, the result true and the
			// draft unchanged; a ClassCastException from a cast reaches the outer catch and
			// returns false.
			try {
				cd = processConferenceData();
			} catch (JSONException e) {
				DiagnosticsLog.addMessage("Exception Processing Save Scheduled Conference", GetOperationName(), Log.ERROR);
				DiagnosticsLog.addMessage("Message: ", GetOperationName(), Log.ERROR);
			}
			if (cd != null){
				// The parsed conference replaces the draft in the settings.
				sharedSettings.setDraftConferenceCall(cd);
				sharedSettings.extendSessionTimeout();
				
			}
		} catch (Exception ex) {
			result = false;
			DiagnosticsLog.addMessage("Exception in network call",
					GetOperationName(), Log.ERROR);
			DiagnosticsLog.addMessage("Message: " + ex.getMessage(),
					GetOperationName(), Log.ERROR);
		}
		return result;
	}

	/**
	 * Turns a decimal string of seconds since the epoch into a Date: "1700" gives 1,700,000 ms. A
	 * non-numeric string throws NumberFormatException.
	 */
	private Date parseLongDateString(String input) {
		Long lValue = java.lang.Long.parseLong(input);
		Date result = new Date(lValue * 1000);
		return result;
	}

	ConferenceCall m_draftConferenceCall;
	public boolean Invoke() {
		boolean result = false;
		// Read again on each call, since GetParameters works from this field rather than from the
		// settings.
		m_draftConferenceCall = sharedSettings.getDraftConferenceCall();
		if (m_draftConferenceCall == null){
			DiagnosticsLog.addMessage("Invoked with NULL draft call", GetOperationName(), Log.ERROR);
		}
		else{
			boolean useTestData = false;
			result = super.Invoke(useTestData, GetOperationUrl(false), GetOperationUrl(true));
			if (result) {
				result = ProcessResponse();
			}
		}
		return result;
	}
	
	@Override
	public boolean handleResponseError(int resultCode, String url, String ipUrl) {
		boolean result;
		switch (resultCode){
		// A scheduling failure returns false directly; every other code goes to the inherited
		// handler.
		case API_RC_SCHEDULING_FAILURE:
			result = false;  
			break;
		default:
			result = super.handleResponseError(resultCode, url, ipUrl);
		}
		return result;
	}

	
	/**
	 * Builds a cancelable dialog on appContext whose single OK button only closes it.
	 */
	private void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(appContext.getString(R.string.OK),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();		
	}
}
