/*
 * Registers a new account with the web service and, on success, stores the returned login token,
 * session token and session lifetime in the shared settings. Invoke copies the four user inputs
 * into fields, because GetParameters takes no arguments and reads them from there. It then calls
 * the inherited Invoke with the operation URL. When that reports success, ProcessResponse reads
 * the three returned items and, only if all are present, records the login name and starts
 * fetching contacts and upcoming conferences.
 */
package com.prilerex.conference.android.fc;

import android.content.Context;
import android.util.Log;

import com.aldanor.common.v10.util.DiagnosticsLog;
import com.prilerex.conference.common.fc.DeviceInfo;

import java.util.Hashtable;
import java.util.TimeZone;

public class ApiNewAccountService extends BaseNetworkService {

	@Override
	public String GetOperationName( ) {
		return "New";
	}

	@Override protected String GetResponseTypeName( ) {
		return "NewResp";
	}
	public String GetMethodName( ) {
		return GetOperationName();
	}

	public String GetOperationUrl( boolean byIp ) {
		// Builds the short secure base URL followed by "/New"; the byIp argument does not change
		// the result.
		return super.GetOperationUrl( UrlSecureShort ) + "/" + GetMethodName( );
	}

	@Override
	public Hashtable<String, Object> GetParameters( ) {
		Hashtable<String, Object> parametersToSend;
		parametersToSend = new Hashtable<String, Object>( );
		parametersToSend.put( "_L", sharedSettings.getProductLicenseKey() );
		parametersToSend.put( "_P", sharedSettings.getApiProtectedKey() );
		parametersToSend.put( "_tz", getCurrentTimezonename() );
		parametersToSend.put( "_e", userEmail);
		parametersToSend.put( "_n", userName1 );
		parametersToSend.put( "_n2", userName2);
		parametersToSend.put( "_pwd", passWord );
		parametersToSend.put( "_pcse", "false" );
		parametersToSend.put( "_mark", "false" );
		// DeviceInfo is initialised with the settings' context before its UDID and JSON form are
		// read.
		DeviceInfo.GetInstance().Init( SettingsManager.getInstance( null ).getContext( ) );
		parametersToSend.put( "_udid", DeviceInfo.GetInstance( ).getUDID( ).toString( ) );
		parametersToSend.put( "_device", DeviceInfo.GetInstance( ).toJSON( ) );
		return parametersToSend;
	}

	private String getCurrentTimezonename( ) {
		TimeZone tz = TimeZone.getDefault( );
		// getDisplayName gives the long name in the default locale, such as "Pacific Standard
		// Time", not an ID like "America/Los_Angeles".
		String longName = tz.getDisplayName( );
		return longName;
	}

	@Override
	public String[] GetResponseValues( ) {
		String[] values = {"_tok", "_stok", "_ttl"};
		return values;
	}

	public ApiNewAccountService( SettingsManager settings, Context context ) {
		super( context, settings );
	}

	/**
	 * Each item is checked separately, so a value that is present is stored even when another item
	 * is missing; the method then returns false. Any exception also returns false after two
	 * diagnostic log lines.
	 */
	private boolean ProcessResponse( ) {
		boolean result = true;
		try {
			// "_tok", "_stok", "_ttl"
			String sValue = getStringReturnDataItem( "_tok" );
			if (sValue != null){
				sharedSettings.setLoginToken( sValue );
			}
			else{
				result = false;
			}
			sValue = getStringReturnDataItem( "_stok" );
			if (sValue != null){
				sharedSettings.setLoginSession( sValue );
			}
			else{
				result = false;
			}
			Integer iValue = getIntegerReturnDataItem( "_ttl" );
			if (iValue != null){
				sharedSettings.setSessionTtl( iValue );
			}
			else{
				result = false;
			}
			// The login name is recorded and the follow-up fetches started only when all three
			// items were stored.
			if (result) {
				sharedSettings.setSuccessfulLoginName( sharedSettings.getLoginName() );
				sharedSettings.extendSessionTimeout( );
				// kick off post processing
				sharedSettings.getWebContacts();
				sharedSettings.getWebUpcomingConferences();
			}
		} catch (Exception ex) {
			result = false;
			DiagnosticsLog.addMessage( "Exception in network call", GetOperationName( ), Log.ERROR );
			DiagnosticsLog.addMessage( "Message: " + ex.getMessage( ), GetOperationName( ), Log.ERROR );
		}
		return result;
	}

	private String userEmail;
	private String userName1;
	private String userName2;
	private String passWord;

	public boolean Invoke( String userEmail, String userName1, String userName2, String passWord ) {
		boolean result = false;
		// Any null input skips the network call, logs one error and returns false.
		if ( ( userEmail != null ) && ( userName1 != null ) && ( userName2 != null ) && ( passWord != null ) ) {
			this.userEmail = userEmail;
			this.userName1 = userName1;
			this.userName2 = userName2;
			this.passWord = passWord;
			boolean useTestData = false;
			result = super.Invoke( useTestData, GetOperationUrl( false ), GetOperationUrl( true ) );
			if ( result ) {
				result = ProcessResponse( );
			}
		}
		else{
			DiagnosticsLog.addMessage( "NULL input data value", GetOperationName( ), Log.ERROR );
		}
		return result;
	}
}
