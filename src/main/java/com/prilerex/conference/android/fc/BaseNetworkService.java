/*
 * Runs one JSON-over-POST API operation on top of BaseServerOperation and reads back its result.
 * Subclasses supply the operation name, the expected response type name, the required response
 * keys and the request parameters. Invoke checks the session timeout, wraps the parameters under
 * "req", sends them, and passes the reply to ProcessResponseData. That step checks the "d"
 * object's type, success flag, result code and required keys, then stores it in returnData for the
 * typed getters and array-row helpers. An invalid-request failure on an operation that does not
 * create a session triggers a session renewal through ApiSessionService and a retry, with
 * sessionRenewAttempts limiting how often this repeats.
 */
package com.prilerex.conference.android.fc;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.aldanor.common.v10.util.BaseDataSync;
import com.aldanor.common.v10.util.BaseServerOperation;
import com.aldanor.common.v10.util.DiagnosticsLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseNetworkService extends BaseServerOperation {
	
	/**
	 * Server result codes as read from the response's result key; only API_RC_SUCCESS, together
	 * with a true success flag, lets ProcessResponseData accept a reply.
	 */
	public static final int API_RC_SUCCESS = 0;
	public static final int API_RC_INVALID_LICENSE = 1;
	public static final int API_RC_INTERNAL_ERROR = 2;
	public static final int API_RC_INVALID_EMAIL = 3;
	public static final int API_RC_USER_EXISTS = 4;
	public static final int API_RC_EMAIL_EXISTS = 5;
	public static final int API_RC_USER_NAME_EXISTS = 6;
	public static final int API_RC_USER_DOES_NOT_EXIST = 7;
	public static final int API_RC_NO_AVAILABLE_NUMBER = 8;
	public static final int API_RC_INVALID_ACTION = 9;
	public static final int API_RC_FEATURE_NOT_ENABLED = 10;
	public static final int API_RC_INVALID_CONFIGURATION = 11;
	public static final int API_RC_INVALID_REQUEST = 12;
	public static final int API_RC_INAVLID_PASSWORD = 13;
	public static final int API_RC_BAD_CARD = 14;
	public static final int API_RC_LICENSE_OVER_LIMIT = 15;
	public static final int API_RC_UNSUPPORTED_FEATURE_FOR_LICENSE = 16;
	public static final int API_RC_SUB_ACCOUNT_NOT_FOUND = 17;
	public static final int API_RC_LEVEL_DOES_NOT_EXIST = 18;
	public static final int API_RC_NO_MATCHING_RESULT_OR_ENTRIES = 19;
	public static final int API_RC_ACCESS_CODE_DOES_NOT_EXIST = 20;
	public static final int API_RC_ACCESS_CODE_NOT_SPECIFIED = 21;
	public static final int API_RC_ACCESS_CODE_NOT_ALLOWED = 22;
	public static final int API_RC_LEVEL_TYPE_DOES_NOT_EXIST = 23;
	public static final int API_RC_CONFERENCE_IS_NOT_IN_PROGRESS = 24;
	public static final int API_RC_CONFERENCE_IS_IN_PROGRESS = 25;
	public static final int API_RC_NO_BETA_SLOTS_AVAILABLE = 26;
	public static final int API_RC_TEMPLATE_NOT_DEFINED = 27;
	public static final int API_RC_SCHEDULING_FAILURE = 28;
	public static final int API_RC_FAILED_TO_SETUP_OFFER = 29;
	public static final int API_RC_PAYMENT_PROFILE_NOT_SPECIFIED_OR_DOES_NOT_EXIST = 30;
	public static final int API_RC_PAYMENT_PROFILE_NOT_ACTIVE = 31;
	public static final int API_RC_PAYMENT_PROFILE_FAILED_TO_VALIDATE = 32;
	
	public static final int API_RC_NOT_SET = -1;
	/**
	 * Set at the start of every ProcessResponseData call, so it stays as the result code whenever
	 * the reply cannot be parsed or has the wrong type name.
	 */
	public static final int API_RC_NO_RESPONSE = -100;
	
	// constants for selecting the URL to be used for this operation
	public static final int UrlShort = 0;					// the short api url
	public static final int UrlLong = 1;					// the fully qualified api url
	public static final int UrlSecureShort = 2;				// the short secure api url
	public static final int UrlSecureLong = 3;				// the fully qualified secure api url
	
	public String GetOperationName() { return "error"; }
	protected String GetResponseTypeName() { return "error"; }
	protected String [] GetResponseValues() { return null; }
	
	/**
	 * Decides by the current operation name; Auth, Sess and New skip the session timeout check and
	 * are never retried after a session renewal.
	 */
	private boolean methodCreatesSession(String methodName) {
		return (this.GetOperationName().compareTo("Auth") == 0) || 
			   (this.GetOperationName().compareTo("Sess") == 0) ||
			   (this.GetOperationName().compareTo("New") == 0);
	}
	
	/**
	 * Maps one of the Url* selectors to a string resource; any other value falls through the
	 * switch and returns an empty string.
	 */
	public String GetOperationUrl(int urlType) {
		String url = "";
		switch (urlType) {
		  case UrlShort:
			  url = appContext.getString(R.string.short_api_url);
			  break;
		  case UrlLong:
			  url = appContext.getString(R.string.api_url);
			  break;
		  case UrlSecureShort:
			  url = appContext.getString(R.string.secure_short_api_url);
			  break;
		  case UrlSecureLong:
			  url = appContext.getString(R.string.secure_api_url);
			  break;
		}
		return url;
	}

	/**
	 * Paired by index with GetHeaderValues, so the two arrays must stay the same length and order
	 * when overridden.
	 */
	protected String[] GetHeaderNames() {
		String [] data = {"Content-Type"};
		return data;
	}

	protected String[] GetHeaderValues() {
		String [] data = {"application/json"};
		return data;
	}

	// this is the returned data, as a JSON object
	protected JSONObject returnData;
		
	protected SettingsManager sharedSettings;
	
	/**
	 * Bounds the recursive renew-and-retry chain in handleResponseError, which counts renewals
	 * across nested Invoke calls on this instance.
	 */
	private final int MAX_SESSION_RENEW_ATTEMPTS = 10;
	private int sessionRenewAttempts = 0;
	
	public BaseNetworkService(Context myContext, SettingsManager settings) {
		super("POST", myContext);
		sharedSettings = settings;
	}
	
	private int resultCode;
	private String resultMessage;
	
	public int getResultCode() {
		return resultCode;
	}
	
	public String getResultMessage() {
		return resultMessage;
	}
	
	protected JSONObject GetReturnData() {
		return returnData;
	}

	/**
	 * Returns null when the key is absent or reading it throws; a JSON null value comes back as
	 * JSONObject.NULL, not as Java null.
	 */
	public static Object getJSONDataItem(String name, JSONObject object) {
		Object value = null;
		try {
			if (object.has(name)) {
				value = object.get(name);
			}
		} catch (Exception ex) {
		}
		return value;
	}
	
	protected Object getReturnDataItem(String name) {
		return getJSONDataItem(name, returnData);
	}
	
	/**
	 * Maps JSONObject.NULL to null; an absent key already yields null from getReturnDataItem, and
	 * any non-string value fails the cast.
	 */
	protected String getStringReturnDataItem(String name) {
		Object value = getReturnDataItem(name);
		return (value == JSONObject.NULL) ? null : (String)value;
	}
	
	/**
	 * Absent keys give null; the value is cast directly, so it must already be a JSON boolean.
	 */
	protected Boolean getBooleanReturnDataItem(String name) {
		return (Boolean)getReturnDataItem(name);
	}

	protected Integer getIntegerReturnDataItem(String name) {
		return (Integer)getReturnDataItem(name);
	}
	
	/**
	 * Case-sensitive exact match of the row's "__type" field; a row without that field is
	 * rejected.
	 */
	private boolean validDialinEntry(JSONObject row, String type) {
		boolean value = false;
		if (row.has("__type")) {
			String data = (String)getJSONDataItem("__type", row);
			if (data.compareTo(type) == 0) {
				value = true;
			}
		}
		return value;
	}
	
	/**
	 * Returns -1 when the key is missing or is not an array (getJSONArray throws and is logged),
	 * and 0 for an empty array, so callers can tell the two apart.
	 */
	protected int getArrayReturnDataItemCount(String name) {
		int ret = -1;
		try {
			if (returnData.has(name)) {
				JSONArray array = returnData.getJSONArray(name);
				if (array != null) {
					ret = array.length();
				}
			}
		} catch (Exception ex) {
			DiagnosticsLog.addMessage("Exception extracting JSON array size", GetOperationName(), Log.ERROR);
			String message = "Message: " + ex.getMessage();
			DiagnosticsLog.addMessage(message, GetOperationName(), Log.ERROR);
		}
		return ret;
	}
	
	protected static int getArrayJSONObjectItemCount(JSONObject returnData, String name) {
		int ret = -1;
		try {
			if (returnData.has(name)) {
				JSONArray array = returnData.getJSONArray(name);
				if (array != null) {
					ret = array.length();
				}
			}
		} catch (Exception ex) {
			DiagnosticsLog.addMessage("Exception extracting JSON array size", "getArrayJSONObjectItemCount", Log.ERROR);
			String message = "Message: " + ex.getMessage();
			DiagnosticsLog.addMessage(message, "getArrayJSONObjectItemCount", Log.ERROR);
		}
		return ret;
	}
	
	/**
	 * An out-of-range row makes getJSONObject throw; the exception is logged and null is returned.
	 */
	protected static JSONObject getArrayJSONObjectItemRowAsJSONObject(
			JSONObject returnData, String query, String type, int row) {
		JSONObject value = null;
		try {
			if (returnData.has(query)) {
				JSONArray array = returnData.getJSONArray(query);
				if (array != null) {
					JSONObject result = array.getJSONObject(row);
					if (result != null) {
						// here, result is the desired row
						value = result;
					}
				}
			}
		} catch (Exception ex) {
			DiagnosticsLog.addMessage("Exception extracting JSON array row data", "getArrayJSONObjectItemRowAsJSONObject", Log.ERROR);
			String message = "Message: " + ex.getMessage();
			DiagnosticsLog.addMessage(message, "getArrayJSONObjectItemRowAsJSONObject", Log.ERROR);
		}		
		return value;
	}
	
	/**
	 * Copies every field of the chosen row into a string table through getString; any failure part
	 * way through logs and returns the partly filled table.
	 */
	protected static Hashtable<String, String> 
		getArrayJSONObjectItemRow(JSONObject returnData, String query, String type, int row) {
		Hashtable<String, String> value = null;
		try {
			if (returnData.has(query)) {
				JSONArray array = returnData.getJSONArray(query);
				if (array != null) {
					JSONObject object = array.getJSONObject(row);
					if (object != null) {
						// here, object is the desired row
						Iterator<String> objectKeys = object.keys();
			        	value = new Hashtable<String, String>();
			            while (objectKeys.hasNext()) {
			            	String key = objectKeys.next();
			            	String datum = object.getString(key);
			            	value.put(key, datum);
			            }
					}
				}
			}
		} catch (Exception ex) {
			DiagnosticsLog.addMessage("Exception extracting JSON array row data", "getArrayJSONObjectItemRow", Log.ERROR);
			String message = "Message: " + ex.getMessage();
			DiagnosticsLog.addMessage(message, "getArrayJSONObjectItemRow", Log.ERROR);
		}
		return value;
	}
	
	// this method will either return the data from the specified row in the named data array, or
	// null if the requested row cannot be found or is not of the requested type.
	protected Hashtable<String, String> getArrayReturnDataItemRow(String query, String type, int row) {
		Hashtable<String, String> value = null;
		try {
			if (returnData.has(query)) {
				JSONArray array = returnData.getJSONArray(query);
				if (array != null) {
					JSONObject object = array.getJSONObject(row);
					if (object != null) {
						if (validDialinEntry(object, type)) {
							// here, object is the desired row
							Iterator<String> objectKeys = object.keys();
				        	value = new Hashtable<String, String>();
				            while (objectKeys.hasNext()) {
				            	String key = objectKeys.next();
				            	String datum = object.getString(key);
				            	value.put(key, datum);
				            }
						}
					}
				}
			}
		} catch (Exception ex) {
			DiagnosticsLog.addMessage("Exception extracting JSON array row data", GetOperationName(), Log.ERROR);
			String message = "Message: " + ex.getMessage();
			DiagnosticsLog.addMessage(message, GetOperationName(), Log.ERROR);
		}
		return value;
	}
	
	/**
	 * Keys inside the "d" object: success flag, message text and numeric result code; overridable
	 * for APIs that use other names.
	 */
	protected String GetSuccessKey() { return "_S"; }
	protected String GetMessageKey() { return "_M"; }
	protected String GetResultKey() { return "_R"; }
	
	/**
	 * Expects a reply shaped like {"d":{"__type":T,"_S":true,"_R":0,"_M":"",...}}, where T must
	 * equal GetResponseTypeName() ignoring case. It returns true only when the code is 0, the flag
	 * is true and every key from GetResponseValues() is present. resultCode and resultMessage are
	 * left set for handleResponseError and the public getters.
	 */
	private boolean ProcessResponseData(String rs) {
		boolean result = false;
		resultCode = API_RC_NO_RESPONSE;
		resultMessage = null;
		try {
			// cast the response to a JSON object
			JSONObject root = new JSONObject(rs);
			// get the object we really care about
			JSONObject rootData = root.getJSONObject("d");
			// this bit validates the returned JSON types
			final String typeName = rootData.optString("__type", "notfound");
			if (typeName.equalsIgnoreCase(GetResponseTypeName())) {
				// extract the success flag
				final boolean success = rootData.optBoolean(GetSuccessKey(), false);
				resultMessage = rootData.optString(GetMessageKey(), "");
				resultCode = rootData.optInt(GetResultKey(), API_RC_NO_RESPONSE);
				// Stored only after the type name has matched; a reply with the wrong type or an
				// unparsable body never reaches this call.
				sharedSettings.setLastResultCode(resultCode);
				if (resultCode == API_RC_SUCCESS && success) {
					boolean everything = true;
					// One missing key is enough to reject the whole reply; for example, with
					// required keys {"a","b"} and a reply holding only "a", result is false and
					// returnData becomes null.
					for (int n=0; n < GetResponseValues().length; ++n) {
						if (rootData.has(GetResponseValues()[n]) == false) {
							everything = false;
						}
					}
					result = everything;
					if (everything) {
						returnData = rootData;
					} else {
						DiagnosticsLog.addMessage(GetOperationName() + 
								" operation failed - required return value missing", GetOperationName(), Log.ERROR);
						returnData = null;
					}					
				} else {
					// returnData stays null on this path because Invoke cleared it before sending.
					DiagnosticsLog.addMessage(GetOperationName() + 
							" operation failed - server returned error", GetOperationName(), Log.ERROR);
					if (resultMessage.length() > 0) {
						DiagnosticsLog.addMessage(GetOperationName() + " message: " + resultMessage, 
							GetOperationName(), Log.ERROR);
					}
				}
			} else {
				DiagnosticsLog.addMessage(GetOperationName() + " operation failed - bad response type name", GetOperationName(), Log.ERROR);				
				}
		} catch (Exception ex) {
			DiagnosticsLog.addMessage(GetOperationName()	+ 
					" failed, exception processing response", GetOperationName(), Log.ERROR);
			String message = GetOperationName() + " message: " + ex.getMessage();
			DiagnosticsLog.addMessage(message, GetOperationName(), Log.ERROR);
		}
		return result;
	}
	
	private static final String newline = "\r\n";
	
	/**
	 * The JSON body is followed by two CRLF pairs; any exception yields null, which Invoke reports
	 * as a request-building error.
	 */
	private String FormatRequest(JSONObject data) {
		String s = null;
		try {
			JSONObject root = new JSONObject();
			root.put("req", data);
			s = root.toString() + newline + newline;
		} catch (Exception ex) {
			DiagnosticsLog.addMessage("Exception formatting JSON data", GetOperationName(), Log.ERROR);
			String message = "Message: " + ex.getMessage();
			DiagnosticsLog.addMessage(message, GetOperationName(), Log.ERROR);
		}
		return s;
	}
	
	/**
	 * Each parameter becomes one field of the "req" object, in Hashtable enumeration order. A null
	 * table throws inside the try block, so the method returns null.
	 */
	private String FormatRequest(Hashtable<String, Object> parameters) {
		String s = null;
		try {
			JSONObject data = new JSONObject();
			Enumeration<String> k = parameters.keys();
			while (k.hasMoreElements()) {
				String key = k.nextElement();
				Object value = parameters.get(key);
				data.put(key, value);
			}
			s = FormatRequest(data);
		} catch (Exception ex) {
			DiagnosticsLog.addMessage("Exception formatting JSON data", GetOperationName(), Log.ERROR);
			String message = "Message: " + ex.getMessage();
			DiagnosticsLog.addMessage(message, GetOperationName(), Log.ERROR);
		}
		return s;
	}
	
	/**
	 * Default of null makes FormatRequest fail, so a subclass that sends through Invoke(url,
	 * ipUrl) has to return its own parameters.
	 */
	protected Hashtable<String, Object> GetParameters() {
		return null;
	}

	/**
	 * Only result code 12 on a non-session operation leads to a retry. When the renewal succeeds,
	 * the result of the nested Invoke is returned directly. Each retry that fails again re-enters
	 * this method, so after ten renewals the counter reaches the limit and is reset to 0, and
	 * false unwinds through every level. A failed renewal also resets the counter and returns
	 * false.
	 */
	public boolean handleResponseError(int resultCode, String url, String ipUrl) {
		boolean handled = false;
		if ((resultCode == API_RC_INVALID_REQUEST) && 
				(methodCreatesSession(GetOperationName()) == false)) {
			// the server has let the session expire, so assume this is the case now,
			// renew the session automatically and retry the operation
			try {
				DiagnosticsLog.addMessage(GetOperationName() + " operation failed due to expired session", GetOperationName(), Log.ERROR);
				if (sessionRenewAttempts < MAX_SESSION_RENEW_ATTEMPTS) {
					++sessionRenewAttempts;
					ApiSessionService apiCall = new ApiSessionService(sharedSettings, appContext);
					boolean result = apiCall.Invoke();
					if (result == true) {
						return Invoke(url, ipUrl);
					}
				}
				sessionRenewAttempts = 0;
			} catch (Exception ex) {
				DiagnosticsLog.addMessage("Exception extending session", GetOperationName(), Log.ERROR);
				String message = "Message: " + ex.getMessage();
				DiagnosticsLog.addMessage(message, GetOperationName(), Log.ERROR);							
			}
		} else {
			DiagnosticsLog.addMessage(GetOperationName() + " operation failed", GetOperationName(), Log.ERROR);
		}
		return handled;
	}
		
	/**
	 * Sequence: clear returnData, check the session timeout, set headers, send, then parse. On a
	 * parse failure the return value comes from handleResponseError, so a successful retry turns
	 * this call's result into true.
	 */
	public final boolean Invoke(String url, String ipUrl, String requestString) {
		boolean responseCode = false;
		returnData = null;
		if (methodCreatesSession(GetOperationName()) == false) {
			sharedSettings.checkSessionTimeout(false);
		}
		super.SetRequestHeader(GetHeaderNames(), GetHeaderValues());
		if (requestString == null) { 
			DiagnosticsLog.addMessage("Error building request string", GetOperationName(), Log.ERROR);				
			responseCode = false;
		} else {
			DiagnosticsLog.addMessage("Request: " + requestString, GetOperationName(), Log.INFO);
			// Encoded with the platform default charset, since getBytes is called without one.
			super.SetRequestData(requestString.getBytes());
			responseCode = super.Invoke(url, ipUrl);
			if (responseCode == true) {
				String serverData = super.GetResponseData();
				if (serverData != null) {
					responseCode = ProcessResponseData(serverData);
					if (responseCode == true) {
						// Resetting on success means the renewal limit applies to each run of
						// consecutive expired-session failures, not to the instance's lifetime.
						sessionRenewAttempts = 0;
						DiagnosticsLog.addMessage(GetOperationName() + " operation successful", GetOperationName(), Log.INFO);
					} else {
						responseCode = handleResponseError(resultCode, url, ipUrl);
					}
				} else {
					DiagnosticsLog.addMessage(GetOperationName() + 
							" operation failed, null server response data", GetOperationName(), Log.ERROR);
				}
			} else {
				DiagnosticsLog.addMessage(GetOperationName() + 
						" operation failed during base invoke", GetOperationName(), Log.ERROR);				
			}
		}
		return responseCode;
	}
	
	@Override
	public boolean Invoke(String url, String ipUrl) {
		if (methodCreatesSession(GetOperationName()) == false) {
			sharedSettings.checkSessionTimeout(false);
		}
		String serverRequest = FormatRequest(GetParameters());
		return Invoke(url, ipUrl, serverRequest);
	}
	
	/**
	 * Delegates to Invoke(url, ipUrl), building the body from GetParameters().
	 */
	public boolean Invoke(boolean noApi, String url, String ipUrl) {
		return Invoke(url, ipUrl);
	}
	
	/**
	 * Sends the given object in place of GetParameters(), wrapped under "req" by FormatRequest.
	 */
	public boolean Invoke(boolean noApi, String url, String ipUrl, JSONObject jsonData) {
		return Invoke(url, ipUrl, FormatRequest(jsonData));
	}

	/**
	 * Lines are joined with no separator; a resource with lines "a" and "b" returns "ab". On an
	 * IOException the text read so far is returned.
	 */
	public String LoadResourceText(int ResourceId) {
	    StringBuffer sb = new StringBuffer();
	    InputStream is = appContext.getResources().openRawResource(ResourceId);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String read;
        try {
			while ((read = br.readLine()) != null) {
			   sb.append(read);        
			}
			is.close();
			br.close();		
		} catch (IOException e) {
			e.printStackTrace();
		}           
        return sb.toString();
	}
	
	/**
	 * Any state other than idle (ringing or off-hook) counts as in use; a missing TelephonyManager
	 * or an exception gives false.
	 */
	public static boolean isPhoneInUse(Context appContext, String logName) {
		boolean ret = false;
		try {
			TelephonyManager tm = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE); 
			if (tm != null) { 
				int state = tm.getCallState();
				if (state != TelephonyManager.CALL_STATE_IDLE) {
					DiagnosticsLog.addMessage("Telephony call state check: not idle", logName, Log.INFO);
					ret = true;
				} else {
					DiagnosticsLog.addMessage("Telephony call state check: IDLE", logName, Log.INFO);
				}
			} else {
				DiagnosticsLog.addMessage("Telephony manager null", logName, Log.INFO);
			}
		} catch (Exception ex) {
			DiagnosticsLog.addMessage("Exception checking telephony state", logName, Log.ERROR);
			String message = "Message: " + ex.getMessage();
			DiagnosticsLog.addMessage(message, logName, Log.ERROR);
		}
		return ret;
	}
	
	// call this method if the process can actually fail due to a Wifi or data connection
	public static String augmentNetworkErrorMessage(String baseMessage, Context context) {
		// first, check for an active network connection
		String message = baseMessage;
		// Coverage is tested first, so at most one suffix is appended: the voice-call check runs
		// only when a data connection exists.
		if (BaseDataSync.isInCoverage(context) == false) {
			message += " " + context.getString(R.string.no_data_coverage);
		} else {
			// second, check if a voice call is active
			if (isPhoneInUse(context, "UI.NetError")) {
				message += " " + context.getString(R.string.no_simultaneous_voice_data);				
			}
		}
		return message;
	}

}
