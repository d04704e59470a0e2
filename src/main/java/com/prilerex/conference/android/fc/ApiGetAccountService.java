/*
 * Fetches the account details for the current session and copies them into the shared settings.
 * Invoke sends the session token to the "Get" URL through the base class, and only when that call
 * succeeds does ProcessResponse read the return data: the names, the activation flag, the email,
 * dial-in numbers with their escape sequences, features, offers, usage statistics and mapped ANIs.
 * Each value is written to sharedSettings as soon as it is read, so a later failure leaves the
 * earlier values stored. The final ok flag only controls the session extension and the follow-up
 * refreshes. InvokeIfNeeded skips the call unless the settings report that an update is due or
 * their version is below 2.
 */
package com.prilerex.conference.android.fc;

import android.content.Context;
import android.util.Log;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetAccountService extends BaseNetworkService  {
	@Override
	public String GetOperationName() {
		return "Get";
	}

	@Override
	protected String GetResponseTypeName() {
		return "GetResp";
	}

	protected String GetMethodName() {
		return GetOperationName();
	}

	/**
	 * The URL is the base from GetOperationUrl(UrlShort) followed by "/Get"; useIP does not change it.
	 */
	protected String GetOperationUrl(boolean useIP) {
		return super.GetOperationUrl(UrlShort)+"/"+GetMethodName();
	}

	@Override
	protected Hashtable GetParameters() {
		Hashtable parametersToSend=new Hashtable();
		// The session value stored by ApiLoginService.ProcessResponse goes out as "_stok", so a
		// login must have succeeded before this call can authenticate.
		parametersToSend.put("_stok", sharedSettings.getLoginSession());
		return parametersToSend;
	}

	@Override
	protected String[] GetResponseValues() {
		// Names the response keys given to the base class; they match the email and dial-in list
		// that ProcessResponse treats as required.
		String[] values={"_e", "_dins"};
		return values;
	}

	public ApiGetAccountService(SettingsManager settings, Context myContext) {
		super(myContext, settings);
	}
	
	/**
	 * Returns null when "Name" or "Enabled" is absent, and the caller then drops the entry. Only
	 * the exact strings "true" and "True" enable the feature, so "TRUE" or "1" gives a disabled
	 * feature.
	 */
	private FeatureInfo parseFeatureInfo(Hashtable<String, String> entry) {
		FeatureInfo ret = null;
		
		String name = entry.get("Name");
		if (name != null) {
			String value = entry.get("Enabled");
			if (value != null) {
				boolean enabled = false;
				if ("true".equals(value) || "True".equals(value))
					enabled = true;
				ret = new FeatureInfo();
				ret.setFeature(name);
				ret.setEnabled(enabled);
			}
		}
		return ret;
	}
	
	/**
	 * All six keys must be present or null is returned and the offer is skipped. UrlOfferId,
	 * RateX100 and BillMode go through Integer.parseInt, so a non-numeric value throws. That
	 * exception reaches ProcessResponse's catch and fails the whole response, not just this offer.
	 */
	private AvailableOfferInfo parseAvailableOfferInfo(Hashtable<String, String> entry) {
		AvailableOfferInfo ret = null;
		
		String offerName = entry.get("OfferName");
		if (offerName != null) {
			String featureName = entry.get("FeatureName");
			if (featureName != null) {
				String offerDescription = entry.get("OfferDescription");
				if (offerDescription != null) {
					String value = entry.get("UrlOfferId");
					if (value != null) {
						
						int urlOfferId = Integer.parseInt(value);
						String rateValue = entry.get("RateX100");
						if (rateValue != null) {
							int rate = Integer.parseInt(rateValue);
							String billModeValue = entry.get("BillMode");
							if (billModeValue != null) {
								int mode = Integer.parseInt(billModeValue);
								ret = new AvailableOfferInfo();
								ret.setOfferName(offerName);
								ret.setFeatureName(featureName);
								ret.setOfferDescription(offerDescription);
								ret.setUrlOfferId(urlOfferId);
								ret.setRate(rate);
								ret.setBillMode(mode);
							}
						}
					}
				}
			}
		}
		return ret;
	}
	
	private boolean ProcessResponse() {
		// ok starts true and is only ever set to false, so one missing required field stops every
		// later dial-in row from being added, while the non-dial-in sections are still read.
		boolean ok=true;
		try {
			// Get the name
			String item=getStringReturnDataItem("_n");
			if (item!=null) {
				DiagnosticsLog.addMessage("Found name1: "+item, GetOperationName(), Log.DEBUG);
				sharedSettings.setFirstName(item);
			} 

			item=getStringReturnDataItem("_n2");
			if (item!=null) {
				DiagnosticsLog.addMessage("Found name2: "+item, GetOperationName(), Log.DEBUG);
				sharedSettings.setLastName(item);
			} 
			
			// Get the activation flag
			Boolean boolItem=getBooleanReturnDataItem("_act");
			if (boolItem!=null) {
				DiagnosticsLog.addMessage("Found activation flag: "+boolItem, GetOperationName(), Log.DEBUG);
				sharedSettings.setUserAccountActivated(boolItem);
			} 
			
			// Get the email address
			item=getStringReturnDataItem("_e");
			if (item!=null) {
				DiagnosticsLog.addMessage("Found email: "+item, GetOperationName(), Log.DEBUG);
				sharedSettings.setEmailAddress(item);
			} else {
				ok=false;
			}

            // The login name is recorded as successful only when an email came back, because ok
            // can only have been cleared by the email check at this point.
            if(ok) sharedSettings.setSuccessfulLoginName(sharedSettings.getLoginName());

            int count=getArrayReturnDataItemCount("_dins");
			if (count>0) {
				for (int i=0;i<count;i++) {
					
					// The loop keeps counting after ok turns false but does nothing more, so rows
					// after the first bad one are ignored.
					if (ok) {
						// Loop over the list of dialinNumbers
						
						//
						// Get a row of data from the overall response
						//
						Hashtable<String, String> entryParams=getArrayReturnDataItemRow("_dins", "_din", i);
						
						if (entryParams!=null) {
							// Telephone number
							String fmtTelephoneNumber=entryParams.get("_fdin");
							if (fmtTelephoneNumber==null) {
								ok=false;
							}
							
							// Access code
							String accessCode=entryParams.get("_code");
							if (accessCode==null) {
								ok=false;
							}

							// Formatted access code
							String formattedAccessCode=entryParams.get("_fcode");
							// The literal text "null" counts as missing. It is normalised to a
							// real null and also fails the row, the same as an absent key.
							if ((formattedAccessCode==null)||(formattedAccessCode.compareTo("null")==0)) {
								ok=false;
								formattedAccessCode=null;
							}

							// Organizer code
							String organizerCode=entryParams.get("_org");
							if (organizerCode==null) {
								ok=false;
							}
	
							// Formatted organizer code
							String formattedOrganizerCode=entryParams.get("_forg");
							if ((formattedOrganizerCode==null)||(formattedOrganizerCode.compareTo("null")==0)) {
								ok=false;
								formattedOrganizerCode=null;
							}
	
							// PIN
							String pinNumber=entryParams.get("_pin");
							if (pinNumber==null) {
								ok=false;
							}
							
							// Dialin type
							int dialinType=1;
							String dialinTypeStr=entryParams.get("_type");
							if (dialinTypeStr!=null) {
								try {
									dialinType=Integer.parseInt(dialinTypeStr);
								} catch (Exception ex) {
									// Nothing to do - use the default value of 1
								}
							}
							
							// Personalized Greeting Information
							String personalizedGreetingURL = entryParams.get("PersonalizedGreetingDownloadURL");
							// The greeting URL and GUID are optional. A "null" text is turned into
							// a real null, and neither value affects ok.
							if ((personalizedGreetingURL==null)||(personalizedGreetingURL.compareTo("null")==0)) {
								personalizedGreetingURL=null;
							}
							String personalizedGreetingGUID = entryParams.get("PersonalizedGreetingGUID");
							if ((personalizedGreetingGUID==null)||(personalizedGreetingGUID.compareTo("null")==0)) {
								personalizedGreetingGUID=null;
							}

							// Get an array of JSONObjects
							JSONObject jsonObject_dins = getArrayJSONObjectItemRowAsJSONObject(GetReturnData(), "_dins", "_din", i);
							
							String orgEsc = null;
							String partEsc = null;
							String orgEscNM = null;
							String partEscNM = null;
							// Get the escape sequences from subitems
							JSONArray jsonArray_escs=jsonObject_dins.getJSONArray("_escs");
							int count_escs= jsonArray_escs.length();
							for (int e=0;e<count_escs;e++) {
								DiagnosticsLog.addMessage("Retrieving escape sequences...", GetOperationName(), Log.DEBUG);
								
								//
								// Get a row of data from the overall response
								//
								Hashtable<String, String> entryParams_escs=getArrayJSONObjectItemRow(jsonObject_dins, "_escs", "_esc", e);
								
								if (entryParams_escs!=null) {
									String escType=entryParams_escs.get("_type");
									if (escType==null) {
										ok=false;
									}
									String escSeq=entryParams_escs.get("_seq");
									if (escSeq==null) {
										ok=false;
									}
									
									// Determine the type of the escape
									EscapeSequence.EscapeType escapeType=EscapeSequence.StringToType(escType);
									if (escapeType == EscapeSequence.EscapeType.kOrganizer)
										orgEsc = escSeq;
									if (escapeType == EscapeSequence.EscapeType.kParticipant)
										partEsc = escSeq;
									if (escapeType == EscapeSequence.EscapeType.kOrganizerNoMap)
										orgEscNM = escSeq;
									if (escapeType == EscapeSequence.EscapeType.kParticipantNoMap)
										partEscNM = escSeq;
								}
							}
							
							// Only the organizer escape is required; the participant sequences and
							// the no-map variants may stay null on the stored dial-in.
							if (orgEsc == null) {
								ok = false;
								DiagnosticsLog.addMessage("Escape sequence not found.", GetOperationName(), Log.DEBUG);
							}
							
							if (ok) {
								DialinNumber newDialinNumber=new DialinNumber();
								newDialinNumber.setPhoneNumber(fmtTelephoneNumber);
								newDialinNumber.setAccessCode(accessCode);
								newDialinNumber.setFormattedAccessCode(formattedAccessCode);
								newDialinNumber.setOrgCode(organizerCode);
								newDialinNumber.setFormattedOrgCode(formattedOrganizerCode);
								newDialinNumber.setPinNumber(pinNumber);
								// setVisible below acts on whatever addDialinNumber returns, not
								// necessarily the object built here.
								newDialinNumber.setId(sharedSettings.getNextId());
								newDialinNumber.setType(dialinType);
								newDialinNumber.setOrgEscapeSequence(orgEsc);
								newDialinNumber.setPartEscapeSequence(partEsc);
								newDialinNumber.setOrgEscapeSequenceNoMapping(orgEscNM);
								newDialinNumber.setPartEscapeSequenceNoMapping(partEscNM);
								newDialinNumber.setQuickDial(DialinNumber.QUICK);
								newDialinNumber.setPersonalizedGreetingGUID(personalizedGreetingGUID);
								newDialinNumber.setPersonalizedGreetingURL(personalizedGreetingURL);
								// These account-level greeting values are overwritten by each
								// dial-in that is added, so the last one in the list wins.
								sharedSettings.setPersonalizedGreetingUrl(newDialinNumber.getPersonalizedGreetingURL());
								sharedSettings.setPersonalizedGreetingGUID(newDialinNumber.getPersonalizedGreetingGUID());
								DiagnosticsLog.addMessage("Found dialin: "+newDialinNumber.getTextSummary(), GetOperationName(), Log.DEBUG);
								newDialinNumber=sharedSettings.addDialinNumber(newDialinNumber);
								newDialinNumber.setVisible(true);
								
							}
						}
					}
				}
			}
			
			// Process the features
			count=getArrayReturnDataItemCount("Features");
			if (count > 0) {
				ArrayList<FeatureInfo> newFeatureList = new ArrayList<FeatureInfo>(); 
				for (int i=0;i<count;i++) {
					Hashtable<String, String> entryParams=getArrayReturnDataItemRow("Features", "FeatureInfo", i);
					
					FeatureInfo fi = parseFeatureInfo(entryParams);
					if (fi != null) {
						newFeatureList.add(fi);
					}
				}
				sharedSettings.setFeatureList(newFeatureList);
			}
			
			// Process the AvailableOffers
			count=getArrayReturnDataItemCount("AvailableOffers");
			// Same rule as for features: the offer list is replaced only when at least one row is
			// present, and unparseable offers are omitted.
			if (count > 0) {
				ArrayList<AvailableOfferInfo> newOfferList = new ArrayList<AvailableOfferInfo>(); 
				for (int i=0;i<count;i++) {
					Hashtable<String, String> entryParams=getArrayReturnDataItemRow("AvailableOffers", "AvailableOfferInfo", i);
					
					AvailableOfferInfo offer = parseAvailableOfferInfo(entryParams);
					if (offer != null) {
						newOfferList.add(offer);
					}
				}
				sharedSettings.setOfferList(newOfferList);
			}
			
			// Process the usage statistics
			Object usageStatsObj = getJSONDataItem("UsageStats", returnData);
			// The statistics start from a fresh UsageStats, so any field the response omits keeps
			// that class's default value and not the previously stored one.
			UsageStats usageStats = new UsageStats();
			if ((usageStatsObj != null)&&(usageStatsObj != JSONObject.NULL)) {
				Object x = getJSONDataItem("CountConferences", (JSONObject) usageStatsObj);
				if (x != JSONObject.NULL) {
					// The cast throws when the server sends a non-integer, for example 12.5. The
					// catch below then fails the whole response.
					usageStats.m_conferencesConducted = (Integer) x;
				}
				x = getJSONDataItem("SumMinutes", (JSONObject) usageStatsObj);
				if (x != JSONObject.NULL) {
					usageStats.m_totalMinutes = (Integer) x;
				}
				x = getJSONDataItem("MaxPeakCallers", (JSONObject) usageStatsObj);
				if (x != JSONObject.NULL) {
					usageStats.m_biggestConference = (Integer) x;
				}
				x = getJSONDataItem("AvgPeakCallers", (JSONObject) usageStatsObj);
				if (x != JSONObject.NULL) {
					// -1 stays when the value is neither an Integer nor a Double. Both 3 and 2.5
					// are accepted, giving 3.0f and 2.5f.
					usageStats.m_averageParticipants = -1;
					if (x.getClass() == Integer.class)
						usageStats.m_averageParticipants = ((Integer)x).floatValue();
					if (x.getClass() == Double.class)
						usageStats.m_averageParticipants = ((Double)x).floatValue();
				}
			}
			item=getStringReturnDataItem("SignUpDateGMT");
			if (item != null) {
				usageStats.m_userSince = new Date();
				// Takes the digits after '(' up to the time offset or ')' as epoch milliseconds. For
				// example "/Date(1500000000000-0000)/" and "/Date(1500000000000)/" give 1500000000000.
				usageStats.m_userSince.setTime(Long.parseLong(item.substring(item.indexOf('(')+1).split("[-+)]")[0]));
			}
			// Usage statistics are stored every time, even when "UsageStats" is absent, which
			// replaces any earlier ones with a default-valued object.
			sharedSettings.setUsageStats(usageStats);
			
			// Process the mapped anis
			int count_anis = 0;
			// optJSONArray gives null when "MappedAnis" is absent, and then no ANI is read.
			JSONArray jsonArray_anis = returnData.optJSONArray("MappedAnis");
			if (jsonArray_anis != null) {
				count_anis = jsonArray_anis.length();
			}
			String aniPhoneNumber = null;
			DiagnosticsLog.addMessage("MappedAnis", "ApiGetAccountService", Log.INFO);
			boolean disableAniMappingFeature = false;
			// Any disabled mapping sets the flag. If several are disabled, the phone number of the
			// last one is the one kept.
			for (int a=0;a<count_anis; a++) {
				AniMapping aniX = AniMapping.parseAniMapping(jsonArray_anis.getJSONObject(a));
				if ((aniX != null) && (aniX.m_enabled == false)) {
					DiagnosticsLog.addMessage("MappedAnis - found disabled ANI", "ApiGetAccountService", Log.INFO);
					disableAniMappingFeature = true;
					aniPhoneNumber = aniX.m_ani;
				}
			}
			// Set the local value with a single setter
			SettingsManager.getInstance(null).blockAniMappingRequests(disableAniMappingFeature);
			// if a process is asking for the Ani
			if (SettingsManager.getInstance(null).getAniMappingState() == SettingsManager.AniMappingState.kRequested) {
				DiagnosticsLog.addMessage("MappedAnis - Ani was requested", "ApiGetAccountService", Log.INFO);
				// The number of the disabled ANI is taken as our own phone number, and a
				// background operation is queued to report the mapped ANI.
				if (disableAniMappingFeature) {
					DiagnosticsLog.addMessage("MappedAnis - Ani disabled, set phone number", "ApiGetAccountService", Log.INFO);
					SettingsManager.getInstance(null).setOurPhoneNumber(aniPhoneNumber);
					// Queue a background operation for the disabled ANI
					SettingsManager.getInstance(null).getBackgroundThread().RequestBackgroundOperation(false, BackgroundThread.BackgroundOperationRequestSetMappedAni, null, null, null, SettingsManager.getInstance(null).getContext());
				}else{
					DiagnosticsLog.addMessage("MappedAnis - Ani enabled", "ApiGetAccountService", Log.INFO);
				}
			}
			
			// Copy information into the settings manager
			if (ok) {
				// These follow-up refreshes run only when the email and every dial-in row were
				// complete; the values stored above are kept either way.
				sharedSettings.extendSessionTimeout();
				sharedSettings.setLastAccountSettingsUpdate();
				sharedSettings.updateAddressBook();
				sharedSettings.getWebContacts();
				sharedSettings.getWebUpcomingConferences();
			}
		} catch (Exception ex) {
			// An exception occurred. Record the error, and return false
			ok=false;
			DiagnosticsLog.addMessage("Exception in network call", GetOperationName(), Log.ERROR);
			DiagnosticsLog.addMessage("Message: "+ex.getMessage(), GetOperationName(), Log.ERROR);
		}

		return ok;
	}

	public boolean Invoke() {
		boolean success=false;
		// The same URL is passed for both arguments because GetOperationUrl ignores useIP.
		success=super.Invoke(false, GetOperationUrl(false), GetOperationUrl(true));
		
		if (success) {
			success=ProcessResponse();
		}
		return success;
	}

	public boolean InvokeIfNeeded() {
		boolean result = true;
		// Returns true without any network call when no update is due and the settings version is
		// 2 or higher.
		if ((sharedSettings.checkAccountSettingsUpdateTime() == true)||(sharedSettings.getVersion() < 2)) {
			result = Invoke();
		}
		return result;
	}

}
