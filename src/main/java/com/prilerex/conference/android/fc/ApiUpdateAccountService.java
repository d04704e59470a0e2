/*
 * Sends account changes to the server under the current session token: the user's two names and
 * email address. UpdateInvoke stores its arguments in fields, and GetParameters reads those
 * fields, so they are assigned before super.Invoke runs.
 */
package com.prilerex.conference.android.fc;

import android.content.Context;

import java.util.Hashtable;

public class ApiUpdateAccountService extends BaseNetworkService {
	
	/**
	 * These stay set on the instance after a call, and each UpdateInvoke overwrites all three.
	 */
	private String userName1;
	private String userName2;
	private String userEmail;
	
	
	@Override
	public String GetOperationName() {
		return "Update";
	}
	@Override
	protected String GetResponseTypeName() {
		return "UpdateResp";
	}
	
	public String GetMethodName() {
		return GetOperationName();
	}
	
	public String GetOperationUrl(boolean byIp) {
		return super.GetOperationUrl(UrlShort) + "/" + GetMethodName();
	}
	@Override
	public Hashtable<String, Object> GetParameters() {
		Hashtable<String, Object> parametersToSend = new Hashtable<String, Object>();                
        parametersToSend.put("_stok", this.sharedSettings.getLoginSession());
		// A null value leaves its key out of the request entirely, while _stok is always sent.
		if (this.userName1 != null) {
			parametersToSend.put("_n", this.userName1);
		}
		if (this.userName2 != null) {
			parametersToSend.put("_n2", this.userName2);
		}
		if (this.userEmail != null) {
			parametersToSend.put("_e", this.userEmail);
		}
        return parametersToSend;
	}
	@Override
	public String[] GetResponseValues() {
		String[] values = {};
        return values;
	}


	public ApiUpdateAccountService(SettingsManager extResourceManager, Context myContext) {
		super(myContext, extResourceManager);
	}

	/**
	 * The reply carries no values to read, so success rests on the base call alone.
	 */
	private boolean ProcessResponse() {
		return true;
	}
	
	public boolean UpdateInvoke(String emailAddress, String userName1, String userName2) {
		this.userEmail = emailAddress;
		this.userName1 = userName1;
		this.userName2 = userName2;
		
		boolean useTestData = false;
		
		boolean result = super.Invoke(useTestData, GetOperationUrl(false), GetOperationUrl(true));
		if (result) {
			result = this.ProcessResponse();
		}

		return result;
	}
}
