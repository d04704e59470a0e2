/*
 * Synchronises the user's web contacts from the server into the shared settings, one page at a
 * time. Invoke clears m_nonZeroReturn and makes the first call. ProcessResponse parses each
 * Contacts row with processContactData, then upserts or deletes the contact according to its last
 * action. It follows NextRequest objects until the server stops returning one. If any page carried
 * contacts, the final MaxSyncGMT is saved and updateWebContacts is called.
 */
package com.prilerex.conference.android.fc;

import android.content.Context;
import android.util.Log;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiWebContactsService extends BaseNetworkService {

	private static final String[] responseValues = {"CountOfUpdates", "Contacts","NextRequest"};
	
	/**
	 * Indexed by the server's LastAction number: 0 is Added, 1 GroupsModified, 2 Edited and 3
	 * Deleted.
	 */
	private static ContactAction[] m_contactActionMapping = {ContactAction.Added,ContactAction.GroupsModified,ContactAction.Edited,ContactAction.Deleted};
	
	private class ContactData {
		public int id;
		public String name;
		public String email;
		public int locale;
		public int updatedGMT;
		public ContactAction lastAction;
		public int[] groupIds;
	}
	
	public enum ContactAction {
		Added,
		GroupsModified,
		Edited,
		Deleted
	}
	@Override
	public String GetOperationName() {
		return "GetContactUpdates";
	}

	@Override
	protected String GetResponseTypeName() {
		return "GetContactUpdatesResponse";
	}
	
	protected String GetMethodName() {
		return GetOperationName();		
	}
	protected String GetOperationUrl(boolean byIp) {
		return super.GetOperationUrl(UrlSecureLong) + "/" + GetMethodName();
	}

	/**
	 * A value outside 0 to 3 throws ArrayIndexOutOfBoundsException. It escapes processContactData
	 * and is caught in ProcessResponse, which drops the rest of that page.
	 */
	private ContactAction intToContactAction(final int value) {
		return m_contactActionMapping[value];
	}

	/**
	 * True once any page in the current Invoke has held at least one contact. It decides whether
	 * the sync time is saved after the loop.
	 */
	private boolean m_nonZeroReturn;
	
	@Override
	protected Hashtable GetParameters() {
		Hashtable parametersToSend = new Hashtable();
		parametersToSend.put("SessionToken", this.sharedSettings.getLoginSession());
		parametersToSend.put("MaxRecordCount", "200");
		// The sync time is always zero and the request id is fixed at "1", so every sync starts
		// from sync time zero.
		long lastSyncGMT = 0;
		parametersToSend.put("LastSyncGMT", Long.toString(lastSyncGMT));
		parametersToSend.put("RequestId", "1");
		return parametersToSend;
	}

	@Override
	protected String[] GetResponseValues() {
		return ApiWebContactsService.responseValues;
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
	
	public ApiWebContactsService(SettingsManager extResourceManager,
			Context myContext) {
		super(myContext, extResourceManager);
	}
	
	/**
	 * Id, Name, Email, Locale, Updated_GMT and LastAction are all required, and the first one
	 * missing makes the method return null. groupIds stays null when the reply has no GroupIds
	 * entries.
	 */
	ContactData processContactData(int index) {
		
		ContactData cd = new ContactData();		
		Hashtable<String, String> entry = this.getArrayReturnDataItemRow("Contacts", "ContactInfo", index);
		if (entry == null) cd = null;
		else {
			String value = entry.get("Id");
			if (value != null) {
				cd.id = Integer.parseInt(value);
			} else cd = null;
			if (cd != null) {
				cd.name = entry.get("Name");
				if (cd.name == null) cd = null;
			}
			if (cd != null) {
				cd.email = entry.get("Email");
				if (cd.email == null) cd = null;
			}
			if (cd != null) {
				value = entry.get("Locale");
				if (value != null) {
					cd.locale = Integer.parseInt(value);
				} else cd = null;
			}
			if (cd != null) {
				value = entry.get("Updated_GMT");
				if (value != null) {
					cd.updatedGMT = Integer.parseInt(value);
				} else cd = null;
			}
			if (cd != null) {
				value = entry.get("LastAction");
				if (value != null) {
					cd.lastAction = this.intToContactAction(Integer.parseInt(value));
				} else cd = null;
			}
			if (cd != null) {	// And the GroupIds array, if its there...
				int groupCount = this.getArrayReturnDataItemCount("GroupIds");
				if (groupCount > 0) {
					ArrayList<Integer> groupIds = new ArrayList<Integer>();
					for (int i=0; i<groupCount; ++i) {
						entry = this.getArrayReturnDataItemRow("GroupIds", "int", i);
						value = "1";
						if (value == null) return null;
						int groupId = Integer.parseInt(value);
						groupIds.add(groupId);
					}	
					cd.groupIds = new int[groupIds.size()];
					for (int i=0; i<groupIds.size(); ++i) {
						cd.groupIds[i] = groupIds.get(i);
					}
				}
			}
		}
		return cd;
	}

	/**
	 * A row that fails to parse sets result to false, but the remaining rows are still applied.
	 * The session timeout is extended only while result is still true.
	 */
	private boolean ProcessResponse() {
		boolean result = true;
		
		int maxGMT = 0;
		JSONObject nextRequest;
		nextRequest = null;
		
		// Keep processing responses while the server hands back a NextRequest
		do {
			// Cleared for each page, so a page that fails ends the loop instead of resending the
			// previous page's request.
			nextRequest = null;
			try {
				int count = this.getArrayReturnDataItemCount("Contacts");
				if (count > 0) {
					this.m_nonZeroReturn = true;
					
					for (int i=0; i<count; ++i) {
						
						ContactData cd = this.processContactData(i);
						if (cd != null) {
							// Added, Edited and GroupsModified all lead to the same upsert with
							// the full record, while Deleted removes the contact by id.
							switch (cd.lastAction) {
								case Added:
								case Edited:
								case GroupsModified:
									this.sharedSettings.upsertWebContact(cd.id, cd.name, cd.email, cd.groupIds);
									break;
								case Deleted:
									this.sharedSettings.deleteWebContact(cd.id);
									break;
							}
						}
						else {
							result = false;
						}
					}
				}
		
				// maxGMT keeps the value from the last page that got this far, or 0 if none did,
				// and that value is saved after the loop.
				maxGMT = this.getIntegerReturnDataItem("MaxSyncGMT");
				this.getIntegerReturnDataItem("CountOfUpdates").intValue();

				Object ret = this.getReturnDataItem("NextRequest");
				if (ret == JSONObject.NULL) {
					nextRequest = null;
				}
				else {
					nextRequest = (JSONObject)ret;
				}

				if (result) this.sharedSettings.extendSessionTimeout();	// Mark session alive...
			} catch ( Exception ex) {
				result = false;
				DiagnosticsLog.addMessage("Exception in network call", GetOperationName(), Log.ERROR);
				DiagnosticsLog.addMessage("Message: " + ex.getMessage(), GetOperationName(), Log.ERROR);
			}
			if (nextRequest != null) {       // Need to redo the call...
				try {
					nextRequest.put("SessionToken", this.sharedSettings.getLoginSession());
				} catch (JSONException e) {
				}
				// result is overwritten by the follow-up call's outcome, so a false from an
				// earlier page does not carry past this point.
				result = super.Invoke(false, GetOperationUrl(false), GetOperationUrl(true),
						nextRequest);
			}
			
		} while (nextRequest != null);
		
		// Skipped when every page was empty, so neither the sync time nor the contact list is
		// touched.
		if (this.m_nonZeroReturn) {
			this.sharedSettings.setWebContactsLastGMT(maxGMT);
			this.sharedSettings.updateWebContacts();
		}
		
		return result;
	}
	
	/**
	 * Treats input as seconds since the epoch, so "5" yields a Date 5,000 ms after it.
	 */
	private Date parseLongDateString(String input) {
	    Long lValue = Long.parseLong(input);
        Date result = new Date(lValue * 1000L);
        return result;
	}
	public boolean Invoke() {
		
		this.m_nonZeroReturn = false;
		boolean useTestData = false;
		
		boolean result = super.Invoke(useTestData, GetOperationUrl(false), GetOperationUrl(true));
			if (result) {
			result = this.ProcessResponse();
		}

		return result;
	}
}
