/*
 * Registers the device's own phone number as the mapped ANI for the current session and records
 * the outcome in the shared settings. The request carries the session token and the number, and
 * GetResponseValues names no reply values. Invoke sets the mapping state from the base call's
 * result alone.
 */
package com.prilerex.conference.android.fc;

import android.content.Context;

import java.util.Hashtable;

public class ApiSetMappedAniService extends BaseNetworkService {

	/**
	 * Empty, so GetResponseValues gives the base call no named reply values.
	 */
	private static final String[] returnValues = new String[0];
	
	@Override
	public String GetOperationName() {
		return "SetMappedAni";
	}

	@Override
	protected String GetResponseTypeName() {
		return "SetMappedAniResponse";
	}
	protected String GetMethodName() {
		return GetOperationName();
	}
	protected String GetOperationUrl(boolean byIp) {
		return super.GetOperationUrl(UrlSecureLong) + "/" + GetMethodName();
	}
	@Override
	protected Hashtable GetParameters() {
		Hashtable parametersToSend = new Hashtable();
		parametersToSend.put("SessionToken", this.sharedSettings.getLoginSession());
		parametersToSend.put("MappedAni", this.sharedSettings.getOurPhoneNumber());
		return parametersToSend;		
	}
	@Override
	protected String[] GetResponseValues() {
		return ApiSetMappedAniService.returnValues;		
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

	public ApiSetMappedAniService(SettingsManager extResourceManager,
			Context myContext) {
		super(myContext, extResourceManager);
	}

	public boolean Invoke() {

		boolean useTestData = false;

		boolean result = super.Invoke(useTestData, GetOperationUrl(false), GetOperationUrl(true));  

		if (result) {
			// Success and failure both overwrite the state, so a failure returns it to
			// kNotRequested rather than leaving the earlier value in place.
			this.sharedSettings.setAniMappingState(SettingsManager.AniMappingState.kMapped);
		}
		else {
			this.sharedSettings.setAniMappingState(SettingsManager.AniMappingState.kNotRequested);
		}

		return result;
	}

	/**
	 * Only delegates to the base handler, so error handling is the same as the base class.
	 */
	@Override
	public boolean handleResponseError(int resultCode, String url, String ipUrl)
	{
		return super.handleResponseError(resultCode, url, ipUrl);
	}
}
