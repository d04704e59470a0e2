/*
 * Asks the web service to send the invitation e-mail template to a set of named recipients. The
 * template is filled with the conference start, dial-in number, access code and subject. Invoke
 * stores its arguments in fields, and GetParameters reads them through formatParameters and
 * formatRecipients to build the request. After the inherited Invoke reports success,
 * ProcessResponse logs how many recipient entries came back and extends the session timeout. Those
 * entries are only logged and are not treated as a failure.
 */
package com.prilerex.conference.android.fc;

import android.content.Context;
import android.util.Log;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiSendEmailService extends BaseNetworkService {

	@Override
	public String GetOperationName() {
		return "Email";
	}

	@Override
	protected String GetResponseTypeName() {
		return "EmailResp";
	}

	public String GetMethodName() {
		return GetOperationName();
	}

	public String GetOperationUrl(boolean byIp) {
		return super.GetOperationUrl(UrlSecureShort) + "/" + GetMethodName();
	}

	@Override
	public Hashtable<String, Object> GetParameters() {
		Hashtable<String, Object> parametersToSend;
		parametersToSend = new Hashtable<String, Object>();
		parametersToSend.put("_stok", sharedSettings.getLoginSession());
		parametersToSend.put("TemplateName", "fc_apps_invitation");
		// Without template parameters (no start date) no request is built, and the call fails.
		JSONArray templateParameters = formatParameters();
		if (templateParameters == null) return null;
		parametersToSend.put("TemplateParameters", templateParameters );
		parametersToSend.put("_recips", formatRecipients() );
		return parametersToSend;
	}

	private String AccessCode;
	private String Subject;
	private Date ConferenceStart;
	private String Telephone;
	private Hashtable<String, String> emailRecipients;
	/**
	 * The __type value given to each template parameter object.
	 */
	private final String TEMPLATE_PSEUDOFIELD = "TemplateParameter";

	public ApiSendEmailService( SettingsManager settings, Context context ) {
		super(context, settings);
	}

	/**
	 * Date and time are formatted separately as MM/dd/yyyy and hh:mm a, using the device default
	 * time zone and locale. A null ConferenceStart throws, and the whole array becomes null. A null
	 * Subject is left out.
	 */
	private JSONArray formatParameters() {
		JSONArray array;
		try {
			array = new JSONArray();
			SimpleDateFormat dt = new SimpleDateFormat("MM/dd/yyyy");
			// String.format with "%s" returns the formatted date unchanged.
			String StartDate = String.format( "%s", dt.format(ConferenceStart) );

			// hh is the 12-hour clock, so 14:05 formats as "02:05" followed by the locale's PM
			// marker.
			SimpleDateFormat tm = new SimpleDateFormat( "hh:mm a" );
			String StartTime = String.format( "%s", tm.format( ConferenceStart ) );

			JSONObject pStartDate = new JSONObject( );
			pStartDate.put( "__type", TEMPLATE_PSEUDOFIELD );
			pStartDate.put( "Name", "StartDate" );
			pStartDate.put( "Value", StartDate );
			array.put( pStartDate );

			JSONObject pStartTime = new JSONObject( );
			pStartTime.put( "__type", TEMPLATE_PSEUDOFIELD );
			pStartTime.put( "Name", "StartTime" );
			pStartTime.put( "Value", StartTime );
			array.put( pStartTime );

			JSONObject pTelephone = new JSONObject( );
			pTelephone.put( "__type", TEMPLATE_PSEUDOFIELD );
			pTelephone.put( "Name", "DialInNumber" );
			pTelephone.put( "Value", Telephone );
			array.put( pTelephone );

			JSONObject pAccessCode = new JSONObject( );
			pAccessCode.put( "__type", TEMPLATE_PSEUDOFIELD );
			pAccessCode.put( "Name", "AccessCode" );
			pAccessCode.put( "Value", AccessCode );
			array.put( pAccessCode );

			// A missing subject, or one of 0 to 2 characters, is left out.
			if (Subject != null && Subject.length() > 2){
				JSONObject pSubject = new JSONObject( );
				pSubject.put( "__type", TEMPLATE_PSEUDOFIELD );
				pSubject.put( "Name", "Subject" );
				pSubject.put( "Value", Subject );
				array.put( pSubject );
			}

		} catch (Exception ex) {
			array = null;
			DiagnosticsLog.addMessage( "Exception formatting JSON data", GetOperationName(), Log.ERROR );
			DiagnosticsLog.addMessage( "Message: " + ex.getMessage(), GetOperationName(), Log.ERROR );
		}
		return array;
	}

	/**
	 * Builds one object with __type "_recip", _n name and _e address per table entry, in the
	 * Hashtable's unspecified key order. Names are keys, so each name appears once, while two
	 * names may share an address. An empty table yields an empty array, and an exception partway
	 * through logs and returns the entries added so far.
	 */
	private JSONArray formatRecipients() {
		JSONArray recipientArray = new JSONArray();
		if (emailRecipients.size() > 0){
			try {
				Enumeration<String> e = emailRecipients.keys();
				while( e.hasMoreElements()){
					String name = e.nextElement();
					String address = emailRecipients.get(name);
					JSONObject recipient = new JSONObject();
					recipient.put( "__type", "_recip" );
					recipient.put( "_n", name );
					recipient.put( "_e", address );
					recipientArray.put(recipient);
				}
			} catch (Exception ex) {
				DiagnosticsLog.addMessage( "Exception formatting JSON data", GetOperationName(), Log.ERROR );
				DiagnosticsLog.addMessage( "Message: " + ex.getMessage(), GetOperationName(), Log.ERROR );
			}
		}
		return recipientArray;
	}
	
	@Override
	public String[] GetResponseValues() {
		// An empty array: no response item names are listed for this call.
		String[] values = new String[0];
		return values;
	}

	private boolean ProcessResponse() {
		boolean result = true;
		try {
			Object recips = this.getReturnDataItem( "_recips" );
			// Only a JSON-null _recips skips the count; any entries present are counted as faults
			// and logged, and the result stays true.
			if ( recips != JSONObject.NULL ){
				int faultCount = this.getArrayReturnDataItemCount("_recips");
				if ( faultCount > 0){
					DiagnosticsLog.addMessage( "Send email reported faults, count: " + faultCount,  GetOperationName(), Log.ERROR );
				}
			}
			if (result) {
				sharedSettings.extendSessionTimeout( );
			}
		} catch (Exception ex) {
			result = false;
			DiagnosticsLog.addMessage( "Exception in network call", GetOperationName(), Log.ERROR );
			DiagnosticsLog.addMessage( "Message: " + ex.getMessage(), GetOperationName(), Log.ERROR );
		}
		return result;
	}


	public boolean Invoke( Hashtable<String, String> recipients, Date ConferenceStart, String Telephone, String AccessCode, String Subject ) {
		boolean result = false;
		// Only recipients is checked; a null ConferenceStart is caught later, when the template
		// parameters are formatted.
		if (recipients == null){
			DiagnosticsLog.addMessage( "NULL input data value", GetOperationName(), Log.ERROR );
		}
		else{
			// Stored before the network call because GetParameters reads these fields.
			this.ConferenceStart = ConferenceStart;
			this.AccessCode = AccessCode;
			this.Telephone = Telephone;
			this.Subject = Subject;
			
			this.emailRecipients = recipients;
			boolean useTestData = false;
			result = super.Invoke(useTestData, GetOperationUrl(false), GetOperationUrl(true));
			if (result) {
				result = ProcessResponse();
			}
		}
		return result;
	}
}
