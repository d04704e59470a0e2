package com.prilerex.conference.android.fc;

import android.content.Context;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class ApiConfirmationService extends BaseNetworkService
{
	//	returns the REST string for the operation
	public String GetOperationName()
	{
		return "ReqConfirm";
	}
	
	//	returns the name of the expected response type
	protected String GetResponseTypeName()
	{
		return "ReqConfirmResp";
	}

	//	returns the REST string for the operation
	protected String GetMethodName()
	{
		return GetOperationName();
	}
	
	//  returns the standard opertion URL, but section is target's API version 
	//  IPs are not used, so the same URL is always returned.
	protected String GetOperationUrl(boolean useIP)
	{
		// Uses the short URL, unlike the services on the secure long one, and useIP is ignored.
		return super.GetOperationUrl(UrlShort) + "/" + GetMethodName();
	}
	
	//  returns the hashtable of parameters to send
	protected Hashtable<String, Object> GetParameters()
	{
		Hashtable<String, Object> parametersToSend = new Hashtable<String, Object>();
		parametersToSend.put("_stok", sharedSettings.getLoginSession());
		
		ArrayList<Integer> participants = draftConferenceCall.getParticipantList();
		if (participants != null)
		{
			// The count is sent as a string, and as "0" when there is no participant list.
			parametersToSend.put("_count", new Integer(participants.size()).toString());
		} else
		{
			parametersToSend.put("_count", "0");
		}
		
		parametersToSend.put("_start", formatDateTime(draftConferenceCall.getStartTime()));
		parametersToSend.put("_end", getEndTime(draftConferenceCall));
		
		return parametersToSend;
	}
	
	/**
	 * Returns whole seconds since the epoch. The division truncates, so 1999 ms gives "1".
	 */
	private String formatDateTime(Date when)
	{
		//	seconds since epoch
		long time = when.getTime() / 1000;
		
		return new Long(time).toString();
	}
	
	private String getEndTime(ConferenceCall forCall)
	{
        Date start = draftConferenceCall.getStartTime();
        long duration = draftConferenceCall.getDuration();
        // The duration is added to the start in milliseconds. A start of 0 ms and a duration of
        // 90000 give an end of "90".
        Date end = new Date(start.getTime() + duration);
        
        return formatDateTime(end);
	}
	
	//  return names of values in the response
	protected String[] GetResponseValues()
	{
		String[] values = new String[]
		{
		};
		
		return values;
	}

	//  set when ReqConfirm is invoked
	private ConferenceCall draftConferenceCall;
	
	public ApiConfirmationService(SettingsManager settings, Context myContext)
	{
		super(myContext, settings);
	}
	
	/**
	 * Parse the response data from the server.
	 * @return A boolean value indicating success or failure.
	 */
	private boolean ProcessResponse()
	{
		Boolean Result = true;

		try
		{
			// A missing or empty prompt clears the stored one, so a prompt from an earlier call is
			// not shown again.
			String sValue = getStringReturnDataItem("_p");
			if ((sValue != null) && (sValue.length() > 0))
			{
	        	DiagnosticsLog.addMessage("Found prompt: " + sValue, GetOperationName(), DiagnosticsLog.logLevelDebug);
				//	prompt returned that needs to be shown
				sharedSettings.setCallConfirmationPrompt(sValue);
			} else
			{
				//	reset prompt
				sharedSettings.setCallConfirmationPrompt(null);
			}

			if (Result)
				sharedSettings.extendSessionTimeout();

			return Result;
			
		} catch (Exception ex)
		{
        	// Any exception while reading the response makes the call report failure.
        	DiagnosticsLog.addMessage("Exception in network call", GetOperationName(), DiagnosticsLog.logLevelError);
        	DiagnosticsLog.addMessage("Message: " + ex.getMessage(), GetOperationName(), DiagnosticsLog.logLevelError);
		}
		
		return false;
	}

	/**
	 * Execute the POST request to the server.
	 * @return A boolean value indicating success or failure.
	 */
    public boolean Invoke()
	{
		boolean Result = false;

        // Without a draft call no request is sent and false is returned. GetParameters and
        // getEndTime both read this field.
        draftConferenceCall = sharedSettings.getDraftConferenceCall();
        if (draftConferenceCall == null)
        {
        	DiagnosticsLog.addMessage("Invoked with NULL draft call", GetOperationName(), DiagnosticsLog.logLevelError);
        } else
        {
        	boolean useTestData = false;
		
        	//  now call the base handler
        	Result = super.Invoke(useTestData, GetOperationUrl(false), GetOperationUrl(true));
		
        	//  verify success
        	if (Result)
        	{
        		Result = ProcessResponse();
        	}
        }
		return Result;
	}
}
