/*
 * Authenticates a user and stores the resulting tokens in the shared settings. LoginInvoke first
 * saves the credentials in fields that GetParameters reads when the base class builds the request,
 * so they must be set before super.Invoke runs. On success ProcessResponse stores the login token,
 * the session token and its time-to-live, and the absence of any of these three fails the login.
 * The session value stored here is what the account and history services send as "_stok".
 */
package com.prilerex.conference.android.fc;

import android.content.Context;
import android.util.Log;

import com.aldanor.common.v10.util.DiagnosticsLog;
import com.prilerex.conference.common.fc.DeviceInfo;

import java.util.Hashtable;

public class ApiLoginService extends BaseNetworkService {
	private String userName;
	private String passWord;
	private String userCompany;
	
	public ApiLoginService(SettingsManager settings, Context myContext) {
		super(myContext, settings);
	}

	@Override
	public String GetOperationName() {
		return "Auth";
	}

	@Override
	protected String GetResponseTypeName() {
		return "AuthResp";
	}

	public String GetMethodName() {
		return GetOperationName();
	}

	public String GetOperationUrl(boolean useIP) {
		// Uses the secure short URL, unlike the account and history services, which use the short one.
		return super.GetOperationUrl(UrlSecureShort)+"/"+GetMethodName();
	}

	@Override
	public Hashtable<String, Object> GetParameters() {
		Hashtable<String, Object> parametersToSend=new Hashtable<String, Object>();
		parametersToSend.put("_L", sharedSettings.getProductLicenseKey());
		parametersToSend.put("_P", sharedSettings.getApiProtectedKey());
		parametersToSend.put("_usn", userName);
		parametersToSend.put("_pwd", passWord);

		// The company id is sent only for a GC-branded interface with a non-null company;
		// otherwise "_coid" is sent as an empty string.
		if (sharedSettings.getStyleInterface().isGcBranded() && userCompany != null){
			parametersToSend.put("_coid", userCompany);
		}
		else{
			parametersToSend.put("_coid", "");
		}

		// The device identifier and a JSON description of the device go with every login.
		parametersToSend.put("_udid", DeviceInfo.GetInstance().getUDID().toString());
		parametersToSend.put("_device", DeviceInfo.GetInstance().toJSON());
		return parametersToSend;
	}

	@Override
	public String[] GetResponseValues() {
		String[] values={"_tok", "_stok", "_ttl"};
		return values;
	}

	
	private boolean ProcessResponse() {
		boolean ok=true;
		try {
			String item=getStringReturnDataItem("_tok");
			if (item!=null) {
				sharedSettings.setLoginToken(item);
			} else {
				ok=false;
			}

			item=getStringReturnDataItem("_stok");
			if (item!=null) {
				sharedSettings.setLoginSession(item);
			} else {
				ok=false;
			}

			Integer intItem=getIntegerReturnDataItem("_ttl");
			if (intItem!=null) {
				sharedSettings.setSessionTtl(intItem);
			} else {
				ok=false;
			}
			
			// Get the activation flag
			Boolean activationFlag=getBooleanReturnDataItem("_act");
			if(activationFlag!=null){
				DiagnosticsLog.addMessage("Found activation flag: "+activationFlag, GetOperationName(), Log.DEBUG);
				sharedSettings.setUserAccountActivated(activationFlag);
			}else{
				// An absent activation flag is taken as an activated account.
				sharedSettings.setUserAccountActivated(true);
			}
			
			// Record the User ID
			intItem=getIntegerReturnDataItem("UserId");
			// User id and platform are optional; when they are missing, the stored values are left
			// unchanged and ok is not affected.
			if (intItem!=null) {
				sharedSettings.setUserId(intItem);
			}

			//--
			// Record the User Platform
			// (processing will not fail, if skipped)
			//--
			intItem=getIntegerReturnDataItem("UserPlatform");
			if (intItem!=null) {
				sharedSettings.setUserPlatform(intItem);
			}
			
			// Copy information into the settings manager
			if (ok) {
				// The session is extended, and the user name recorded as the successful login,
				// only when the token, session and TTL were all present.
				sharedSettings.extendSessionTimeout();
				sharedSettings.setSuccessfulLoginName(userName);
			}
		} catch (Exception ex) {
			// An exception occurred. Record the error, and return false
			ok=false;
			DiagnosticsLog.addMessage("Exception in network call", GetOperationName(), Log.ERROR);
			DiagnosticsLog.addMessage("Message: "+ex.getMessage(), GetOperationName(), Log.ERROR);
		}

		return ok;
	}

	public boolean LoginInvoke(String user, String password, String company) {
		boolean success=false;
		// With a null user or password no request is made and false is returned. The credentials
		// set here stay in the fields after the call.
		if ((user!=null)&&(password!=null)) {
			// Save the user name and password in local members.
			// These will be used to generate the actual authentication message
			userName=user;
			passWord=password;
			userCompany=company;
			
			success=super.Invoke(false, this.GetOperationUrl(false), GetOperationUrl(true));
			
			if (success) {
				success=ProcessResponse();
			}
		} else {
			DiagnosticsLog.addMessage("NULL input data value", GetOperationName(), Log.ERROR);
		}
		
		return success;
	}

}
