/*
 * Requests a login session from the server and stores the returned session token and its
 * time-to-live in the shared settings. Invoke runs the base network call with the license key,
 * protected key and login token as parameters. Only when that call succeeds does ProcessResponse
 * read the reply's _stok and _ttl values. Both must be present for the session timeout to be
 * extended and for Invoke to report success.
 */
package com.prilerex.conference.android.fc;

import android.content.Context;
import android.util.Log;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.Hashtable;

public class ApiSessionService extends BaseNetworkService {

    @Override
    public String GetOperationName() {
        return "Sess";
    }

    @Override
    protected String GetResponseTypeName() {
        return "SessResp";
    }

    public String GetMethodName() {
        return GetOperationName();
    }
    public String GetOperationUrl(boolean byIp) {
        // byIp is not consulted, so Invoke passes the same URL twice, built from UrlSecureShort
        // plus the operation name.
        return super.GetOperationUrl(UrlSecureShort) + "/" + GetMethodName();
    }
    @Override
    public Hashtable<String, Object> GetParameters() {
        Hashtable<String, Object> parametersToSend = new Hashtable<String, Object>();
        parametersToSend.put("_L", sharedSettings.getProductLicenseKey());
        parametersToSend.put("_P", sharedSettings.getApiProtectedKey());
        parametersToSend.put("_tok", sharedSettings.getLoginToken());
        return parametersToSend;                
    }
    @Override
    public String[] GetResponseValues() {
        String[] values = {"_stok","_ttl"};
        return values;
    }


    public ApiSessionService(SettingsManager extResourceManager, Context myContext) {
        super(myContext, extResourceManager);
    }

    /**
     * Stores each value it finds even if the other is missing. A reply with _stok but no _ttl
     * still replaces the session token, yet the method returns false. Any exception also returns
     * false after writing two log lines.
     */
    private boolean ProcessResponse() {
        boolean result;
        try {
            result = true;
            String sValue = this.getStringReturnDataItem("_stok");
            if (sValue != null) {
                sharedSettings.setLoginSession(sValue);
            }
            else {
                result = false;
            }

            Integer iValue = this.getIntegerReturnDataItem("_ttl");
            if (iValue != null) {
                sharedSettings.setSessionTtl(iValue);
            }
            else {
                result = false;
            }

            if (result) {
                sharedSettings.extendSessionTimeout();
            }

        } catch (Exception ex) {
            result = false;
            DiagnosticsLog.addMessage("Exception in network call", GetOperationName(), Log.ERROR);
            DiagnosticsLog.addMessage("Message: " + ex.getMessage(), GetOperationName(), Log.ERROR);
        }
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
