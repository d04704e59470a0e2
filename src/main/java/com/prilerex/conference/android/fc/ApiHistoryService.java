/*
 * Downloads the conference history for the last 90 days, at most 200 conferences, and rebuilds the
 * history list in the shared settings. Invoke sends the session token and a start time through the
 * base class, and only on success does ProcessResponse turn each "_confs" row into a
 * ConferenceCall. A call that uses a dial-in number the settings do not know gets a hidden dial-in
 * created for it. The session is extended only when every row and the count were complete.
 */
package com.prilerex.conference.android.fc;

import android.content.Context;
import android.util.Log;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.Date;
import java.util.Hashtable;

public class ApiHistoryService extends BaseNetworkService {
	private final int PRIOR_HISTORY_LIMIT_DAYS = 90;
	
	public ApiHistoryService(SettingsManager settings, Context myContext) {
		super(myContext, settings);
	}

	@Override
	public String GetOperationName() {
		return "Hist";
	}

	@Override
	protected String GetResponseTypeName() {
		return "HistResp";
	}

	protected String GetMethodName() {
		return GetOperationName();
	}

	protected String GetOperationUrl(boolean useIP) {
		return super.GetOperationUrl(UrlShort)+"/"+GetMethodName();
	}

	@Override
	protected Hashtable GetParameters() {
		Hashtable parametersToSend=new Hashtable();
		parametersToSend.put("_stok", sharedSettings.getLoginSession());
		parametersToSend.put("_start", calculateStartDate());
		parametersToSend.put("_max", "200");
		return parametersToSend;
	}

	
	
	private long calculateStartDate(){
		// Gives the start as epoch seconds. 90 days is 90*24*60*60 = 7,776,000 seconds, so at
		// 1,700,000,000 seconds now the start sent is 1,692,224,000.
		return (System.currentTimeMillis()/1000) - (PRIOR_HISTORY_LIMIT_DAYS*24*60*60);
	}

	@Override
	protected String[] GetResponseValues() {
		String[] values={"_count", "_confs"};
		return values;
	}

	private boolean ProcessResponse() {
		boolean ok=true;
		try {
			Integer intItem=getIntegerReturnDataItem("_count");
			// A missing count only clears ok. The rows are still fetched but skipped, because each
			// one is gated on ok.
			if (intItem==null) {
				ok=false;
			}

			int count=getArrayReturnDataItemCount("_confs");
			if (count>0) {
				// The stored history is cleared only when the response has rows; an empty "_confs"
				// keeps the old history. Once cleared, a row failing partway leaves only the calls
				// added before it.
				sharedSettings.clearHistoryConferenceCalls();
				for (int i=0;i<count;i++) {
					
					if (ok) {
						// Loop over the list of conferences
						
						//
						// Get a row of data from the overall response
						//
						Hashtable<String, String> entryParams=getArrayReturnDataItemRow("_confs", "_conf", i);
						
						if (entryParams!=null) {
							// Conference Dialin used
							String fmtTelephoneNumber=entryParams.get("_fdin");
							if (fmtTelephoneNumber==null) {
								ok=false;
							}
							
							//Access code
							String accessCode=entryParams.get("_code");
							if (accessCode==null) {
								ok=false;
							}

							// Time of beginning of the conference
							Date startTime=null;
							String startTimeStr=entryParams.get("_start");
							if (startTimeStr!=null) {
								startTime=parseLongDateString(startTimeStr);
							} else {
								ok=false;
							}

							long duration=0;
							
							// Anticipated end time of the conference (may be null/empty)
							String endTimeStr=entryParams.get("_end");
							// An empty end time is treated like an absent one, which means the
							// conference is still running.
							if ((endTimeStr!=null)&&(endTimeStr.length()<1)) {
								endTimeStr=null;
							}

							// Anticipated duration of the conference
							String durationStr=entryParams.get("_secs");
							if (durationStr!=null) {
								// "_secs" takes precedence over the end time and is converted to
								// milliseconds, for example "90" gives 90,000. Multiplying by
								// 1000L makes the product a long.
								duration=Integer.parseInt(durationStr)*1000L;
							} else {
								// If endTimeStr is null, then the conference is still in progress
								Date endTime=null;
								if (endTimeStr==null) {
									endTime=new Date(System.currentTimeMillis());
								} else {
									endTime=parseLongDateString(endTimeStr);
								}
								// With an end time the duration is the gap between the two stamps.
								// For example, a start of 1000 and an end of 1600 seconds give
								// 600,000 ms; without an end time it is measured up to now.
								duration=endTime.getTime()-startTime.getTime();
							}

							String recordingLink=entryParams.get("_rec");
							
							if (ok) {
								ConferenceCall newConferenceCall=new ConferenceCall();
								newConferenceCall.setDuration(duration);
								newConferenceCall.setStartTime(startTime);
								newConferenceCall.setId(sharedSettings.getNextId());
								DialinNumber dialinNumber;
								// Matches an existing dial-in by its formatted number. When there
								// is none, a hidden dial-in with an empty PIN is added so the call
								// still has a number to point at.
								dialinNumber=sharedSettings.getDialinByNumber(fmtTelephoneNumber);
								if (dialinNumber==null) {
									dialinNumber=new DialinNumber();
									dialinNumber.setAccessCode(accessCode);
									dialinNumber.setPhoneNumber(fmtTelephoneNumber);
									dialinNumber.setPinNumber("");
									dialinNumber.setId(sharedSettings.getNextId());
									dialinNumber.setVisible(false);
									dialinNumber=sharedSettings.addDialinNumber(dialinNumber);
								}
								newConferenceCall.setPhoneNumber(dialinNumber);
								newConferenceCall.recordingLink = recordingLink;
								sharedSettings.addHistoryConferenceCall(newConferenceCall);
							}
						}
					}
				}
			}
			
			// Copy information into the settings manager
			if (ok) {
				sharedSettings.extendSessionTimeout();
			}
		} catch (Exception ex) {
			// An exception occurred. Record the error, and return false
			ok=false;
			DiagnosticsLog.addMessage("Exception in network call", GetOperationName(), Log.ERROR);
			DiagnosticsLog.addMessage("Message: "+ex.getMessage(), GetOperationName(), Log.ERROR);
		}

		return ok;
	}

	/**
	 * Treats the text as epoch seconds, so "1700000000" becomes 1,700,000,000,000 ms. Non-numeric
	 * text throws NumberFormatException, which fails the whole response in ProcessResponse.
	 */
	private Date parseLongDateString(String itemStr){
		Date date=null;
		Long itemLong=Long.parseLong(itemStr);
		date=new Date(itemLong*1000);
		return date;
	}
	
	public boolean Invoke() {
		boolean success=false;
		success=super.Invoke(false, GetOperationUrl(false), GetOperationUrl(true));
		
		if (success) {
			success=ProcessResponse();
		}
		return success;
	}
}
