package com.prilerex.conference.android.fc;

import android.content.Context;

import java.util.Hashtable;

public class ApiCancelScheduledConferenceService extends BaseNetworkService {

	private int m_id;

	//	returns the REST string for the operation
	public String GetOperationName()
	{
		return "CancelScheduledConference";
	}

	//	returns the name of the expected response type
	protected String GetResponseTypeName()
	{
		return "CancelScheduledConferenceResponse";
	}

	//	returns the REST string for the operation
	protected String GetMethodName()
	{
		return GetOperationName();
	}

	//  returns the standard operation URL, but section is target's API version
	//  IPs are not used, so the same URL is always returned.
	protected String GetOperationUrl(boolean useIP)
	{
		// Uses the secure long URL and ignores useIP, so both URLs passed to the base Invoke are
		// identical.
		return super.GetOperationUrl(UrlSecureLong) + "/" + GetMethodName();
	}

	//  returns the hashtable of parameters to send
	protected Hashtable GetParameters()
	{
		Hashtable parametersToSend = new Hashtable();
		parametersToSend.put("SessionToken", sharedSettings.getLoginSession());
		parametersToSend.put("ConferenceId", m_id);

		return parametersToSend;
	}

	//  return names of values in the response
	private final static String[] returnValues = new String[]
	{
	};

	/**
	 * No response values are expected, so success comes from the base handler alone.
	 */
	protected String[] GetResponseValues()
	{
		return returnValues;
	}

	//  returns the name of the success key
	protected String GetSuccessKey()
	{
		return "Success";
	}

	//  returns the name of the message key
	protected String GetMessageKey()
	{
		return "Message";
	}

	//  returns the name of the result key
	protected String GetResultKey()
	{
		return "Result";
	}

	public ApiCancelScheduledConferenceService(SettingsManager settings, Context myContext)
	{
		super(myContext, settings);
	}

	public boolean Invoke(int id)
	{
		// The id is stored before the request so GetParameters sends it. A direct call to Invoke()
		// sends whatever id was stored last, or 0 if none was.
		m_id = id;

		return Invoke();
	}

	/**
	 * Execute the POST request to the server.
	 * @return A boolean value indicating success or failure.
	 */
    public boolean Invoke()
	{
    	boolean useTestData = false;

		//  now call the base handler
        return super.Invoke(useTestData, GetOperationUrl(false), GetOperationUrl(true));
	}

    @Override
    public boolean handleResponseError(int errorId, String url, String ipUrl)
    {
    	boolean result = false;
    	switch(errorId)
    	{
    	// Code 28 returns false without reaching the base handler. All other codes are passed on
    	// to it.
    	case API_RC_SCHEDULING_FAILURE: //Meaning that the conference is already canceled, so it is not treated as an error.
    		result = false;
    		break;
    	default:
    		result = super.handleResponseError(errorId, url, ipUrl);
    	}
    	return result;
    }

}
