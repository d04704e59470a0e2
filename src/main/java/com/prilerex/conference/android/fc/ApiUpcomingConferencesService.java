/*
 * Downloads the user's upcoming conferences page by page and mirrors them into the shared
 * settings. Invoke performs the first call. ProcessResponse then turns each row of the Conferences
 * array into a ConferenceData through processConferenceData, upserts the valid ones and deletes
 * the ids in DeletedConferenceIds. It repeats with the server's NextRequest object until none is
 * returned, then saves the last page's MaxSyncGMT as the scheduled conferences' last sync time.
 */
package com.prilerex.conference.android.fc;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUpcomingConferencesService extends BaseNetworkService {

	private static final String[] returnValues = {"CountOfUpdates", "Conferences","NextRequest"};
	private long m_serialNumber = 0;
	
	@Override
	public String GetOperationName() {
		return "GetUpcomingConferences";
	}
	@Override
	protected String GetResponseTypeName() {
		return "GetUpcomingConferencesResponse";
	}
	protected String GetMethodName() {
		return GetOperationName();		
	}
	protected String GetOperationUrl(boolean byIp) {
		return super.GetOperationUrl(UrlSecureLong) + "/" + GetMethodName();
	}

	public ApiUpcomingConferencesService(SettingsManager extResourceManager,
			Context myContext) {
		super(myContext, extResourceManager);
	}
	
	
	@Override
	protected Hashtable GetParameters() {

		Hashtable parametersToSend = new Hashtable();
		parametersToSend.put("SessionToken", this.sharedSettings.getLoginSession());
		// Both values are sent as fixed strings, so the first page always starts from sync time
		// zero and asks for at most 200 records.
		parametersToSend.put("MaxRecordCount", "200");
		parametersToSend.put("LastSyncGMT", "0");
		return parametersToSend;
		
	}
	@Override
	protected String[] GetResponseValues() {
		return ApiUpcomingConferencesService.returnValues;
	}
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
	
	/**
	 * Reads the row twice: as a string table for the scalar fields, and as the raw JSONObject for
	 * the dial-in number and participant lists. Every field except Agenda is required. The first
	 * missing field sets cd to null and skips the remaining checks, so a null return means the row
	 * is ignored. Number parse errors are not caught here and reach the caller.
	 */
	ConferenceData processConferenceData(int index) throws JSONException {
		
		JSONArray conferences = this.returnData.getJSONArray("Conferences");
		JSONObject row = conferences.getJSONObject(index);
		ConferenceData cd = new ConferenceData();
		Hashtable<String, String> entry = this.getArrayReturnDataItemRow("Conferences", "UpcomingConference", index);
		if (entry == null) cd = null;
		else {
			String value = entry.get("ConferenceId");
			if (value != null) {
				cd.id = Integer.parseInt(value);
			} else cd = null;
			if (cd != null) {
				value = entry.get("ISOStart_GMT");
				if (value != null) {
					cd.startGMT = Long.parseLong(value);
				} else cd = null;
			}
			if (cd != null) {
				value = entry.get("Parties");
				if (value != null) {
					cd.parties = Integer.parseInt(value);
				} else cd = null;
			}
			if (cd != null) {
				cd.accessCode = entry.get("AccessCode");
				if (cd.accessCode == null) cd = null;
			}
			if (cd != null) {
				cd.organizerCode = entry.get("OrganizerCode");
				if (cd.organizerCode == null) cd = null;
			}
			if (cd != null) {
				value = entry.get("DurationMinutes");
				if (value != null) {
					// Converted from minutes to milliseconds in int arithmetic, so 30 becomes
					// 1,800,000, and values above 35791 minutes wrap past Integer.MAX_VALUE.
					cd.duration = Integer.parseInt(value) * 60 * 1000;
				} else cd = null;
			}
			if (cd != null) {
				cd.subject = entry.get("Subject");
				if (cd.subject == null) cd = null;
				else {
					cd.subject = Uri.decode(cd.subject);
				}
			}
			if (cd != null) {
				cd.agenda = entry.get("Agenda");
				if (cd.agenda != null) {
					cd.agenda = Uri.decode(cd.agenda);
				}
			}
			if (cd != null) {
				value = entry.get("WantRecording");
				if (value != null) {
					cd.wantsRecording = Boolean.parseBoolean(value);
				} else cd = null;
			}
			if (cd != null) {
				cd.dialInNumber = DialinNumber.parseDialinNumber(row);
				if (cd.dialInNumber == null) cd = null;
				else {
					cd.dialInNumber.setQuickDial(DialinNumber.WS);
					// These settings are written for every conference that gets this far, so after
					// a page they hold the values from the last such row.
					this.sharedSettings.setPersonalizedGreetingUrl(cd.dialInNumber.getPersonalizedGreetingURL());
					this.sharedSettings.setPersonalizedGreetingGUID(cd.dialInNumber.getPersonalizedGreetingGUID());
				}
			}
			if (cd != null) {
				cd.participants = Participant.parseParticipants("Participants", row,
															    this.sharedSettings);
				if (cd.participants == null) cd = null;
			}
			if (cd != null) {
				cd.organizers = Participant.parseParticipants("Organizers", row,
																		this.sharedSettings);
				if (cd.organizers == null) cd = null;
			}

		}
		return cd;
	}
	
	/**
	 * result turns true only when some row yields a conference, so a reply with no usable rows
	 * reports false. A row that throws ends the whole sync at once, but rows already upserted stay
	 * stored.
	 */
	private boolean ProcessResponse() {
		boolean result = false;
		
		// Keep processing responses while the server hands back a NextRequest
		while (true) {
			int maxGMT;
			JSONObject nextRequest;
			try {
				int count = this.getArrayReturnDataItemCount("Conferences");
				for (int i=0; i<count; ++i) {
					
					ConferenceData cd;
					try {
						cd = this.processConferenceData(i);
					} catch (Exception ex) {
						DiagnosticsLog.addMessage("Exception Processing Upcoming Conferences", GetOperationName(), Log.ERROR);
						DiagnosticsLog.addMessage("Message: " + ex.getMessage(), GetOperationName(), Log.ERROR);
						return false;
					}
					if (cd != null) {
						result = true;
						this.sharedSettings.upsertUpcomingConference(cd);
					}
				}
				
				JSONArray deletedRecords;
				
				try {
					// A reply without this array ends processing with false, after that page's
					// upserts have already been applied.
					deletedRecords = this.returnData.getJSONArray("DeletedConferenceIds");
				} catch (JSONException e) {
					return false;
				}
				
				for (int i=0; i<deletedRecords.length(); ++i) {
					int deletedConference = deletedRecords.getInt(i);
					this.sharedSettings.deleteUpcomingConference(deletedConference);
				}
				
				// Unboxing a missing MaxSyncGMT throws, and so does reading a missing
				// CountOfUpdates, whose value is otherwise discarded. Either exception lands in
				// the catch below and returns false.
				maxGMT = this.getIntegerReturnDataItem("MaxSyncGMT");
				this.getIntegerReturnDataItem("CountOfUpdates").intValue();
				Object ret = this.getReturnDataItem("NextRequest");
				// A JSON null marks the last page, and a plain Java null also casts to null and
				// ends the loop.
				if (ret == JSONObject.NULL) {
					nextRequest = null;
				}
				else {
					nextRequest = (JSONObject)ret;
				}
				this.sharedSettings.extendSessionTimeout();	// Mark session alive...
			} catch ( Exception ex) {
				DiagnosticsLog.addMessage("Exception in network call", GetOperationName(), Log.ERROR);
				DiagnosticsLog.addMessage("Message: " + ex.getMessage(), GetOperationName(), Log.ERROR);
				return false;
			}

			if (nextRequest != null) {       // Need to redo the call...
				try {
					// Puts the currently stored session token into the next request. A failed put
					// is ignored and the request is sent as it is.
					nextRequest.put("SessionToken", this.sharedSettings.getLoginSession());
				} catch (JSONException e) {
				}
				result = super.Invoke(false, GetOperationUrl(false), GetOperationUrl(true),
						nextRequest);
			}
			else {
				this.sharedSettings.setScheduledConferencesLastGMT(maxGMT);
				return result;
			}
		}
	}
	
	/**
	 * Treats input as seconds since the epoch, so "90" gives a Date 90,000 ms after it.
	 * Non-numeric input throws NumberFormatException.
	 */
	private Date parseLongDateString(String input) {
	    Long lValue = Long.parseLong(input);
        Date result = new Date(lValue * 1000L);
        return result;
	}
	public boolean Invoke() {
		boolean useTestData = false;
		
		boolean result = super.Invoke(useTestData, GetOperationUrl(false), GetOperationUrl(true));
		if (result) {
			result = this.ProcessResponse();
		}

		return result;
	}
}
