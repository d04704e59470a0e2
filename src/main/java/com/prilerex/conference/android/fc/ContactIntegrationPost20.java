/*
 * Reads the device address book through the ContactsContract provider into a sorted array of
 * Participants. getContactList walks every contact and keeps those in a visible group that have
 * both an id and a name. For each one it calls createParticipantFromContact, which runs one phone
 * query and one email query for that contact to choose a number and an address. The static
 * enumeratedSkipped flag is set after the first finished scan and limits failure logging to that
 * scan within the process.
 */
package com.prilerex.conference.android.fc;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.ArrayList;
import java.util.Collections;

public class ContactIntegrationPost20 implements ContactIntegration {
	
	private static final String TAG = "ContactIntegrationPost20";
	
	private static boolean enumeratedSkipped = false;

	/**
	 * Returns null when a query or a type parse throws, so a contact with a non-numeric type
	 * string is dropped. When several rows share a type, the last row read wins.
	 */
	public static Participant createParticipantFromContact(String id, String name, Context context) {
		String mobile = null;
		String work = null;
		String home = null;
		String unknown = null;
		String mobileEmail = null;
		String workEmail = null;
		String homeEmail = null;
		String unknownEmail = null;
		
		try
		{
			ContentResolver cr = context.getContentResolver();
			Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{ id }, null); 
			while (pCur.moveToNext()) { 
				String number = pCur.getString( pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER) );
				if ( number == null )
					continue;
				String stype = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				int type;
				// A null type gives -1, which matches no known type and falls into the other
				// bucket.
				if ( stype == null )
				{
					type = -1;
					DiagnosticsLog.addMessage("NULL type string for contact phone number, assuming other: " + number, TAG, DiagnosticsLog.logLevelDebug);
				}
				else
				{
					type = Integer.parseInt(stype);
				}
				 if (type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
				 {
					 home = number;
				 }
				 else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
				 {
					 mobile = number;
				 }
				 else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
				 {
					 work = number;
				 }
				 else 
				 {
					 unknown = number;
				 }
			}
			pCur.close();
			pCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
			        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{ id }, null); 
			while (pCur.moveToNext()) { 
				String email = pCur.getString( pCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA) );
				if ( email == null )
					continue;
				String stype = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
				int type;
				if ( stype == null )
				{
					type = -1;
					DiagnosticsLog.addMessage("NULL type string for address: " + email, TAG, DiagnosticsLog.logLevelError);
				}
				else
				{
					type = Integer.parseInt(stype);
				}
				if (type == ContactsContract.CommonDataKinds.Email.TYPE_HOME)
				{
					homeEmail = email;
				}
				else if (type == ContactsContract.CommonDataKinds.Email.TYPE_MOBILE)
				{
					mobileEmail = email;
				}
				else if (type == ContactsContract.CommonDataKinds.Email.TYPE_WORK)
				{
					workEmail = email;
				}
				else 
				{
					unknownEmail = email;
				}
			}
			pCur.close();				
		} catch (Exception ex) {
			DiagnosticsLog.addMessage("Exception thrown: " + ex.toString(), TAG, DiagnosticsLog.logLevelError);
			return null;
		}
		
		Participant p = new Participant();
		if (id != null)
		{
			p.setContactId(id);
		}
		if (name != null)
		{
			p.setName(name);
		}
		else
		{	
			p.setName("Unknown");
		}
		// Phone priority is mobile, then work, then home, then other, so a contact with a work
		// number and a home number gets the work one. Empty strings are passed over, and with no
		// number at all setMobile is not called.
		if ( mobile != null && mobile.length() > 0  )
		{
			p.setMobile(mobile);
		}
		else if (work != null && work.length() > 0 )
		{
			p.setMobile(work);
		}
		else if (home != null && home.length() > 0 )
		{
			p.setMobile(home);
		}
		else if (unknown != null && unknown.length() > 0 )
		{
			p.setMobile(unknown);
		}

		// Email uses the same order, so a mobile address outranks a work address.
		if ( mobileEmail != null && mobileEmail.length() > 0  )
		{
			p.setEmail(mobileEmail);
		}
		else if (workEmail != null && workEmail.length() > 0 )
		{
			p.setEmail(workEmail);
		}
		else if (homeEmail != null && homeEmail.length() > 0 )
		{
			p.setEmail(homeEmail);
		}
		else if (unknownEmail != null && unknownEmail.length() > 0 )
		{
			p.setEmail(unknownEmail);
		}
		
		// Every participant made here gets TYPE_PHONE.
		p.setType(Participant.TYPE_PHONE);
		
		return p;
	}

	/**
	 * Returns null rather than an empty array when the list is null or empty.
	 */
	private Participant[] arrayFromArrayList(ArrayList<Participant> list)
	{
		int count;
		Participant[] result = null;

		if (list != null)
		{
			count = list.size();
			if (count >= 1)
			{
				result = new Participant[count];
				for (int n = 0; n < list.size(); n++)
				{
					result[n] = list.get(n);
				}
			}
		}
		return result;
	}
	
	
	
	// read the contacts from the phone
	public Participant[] getContactList(Context context) {
		// Stays null when no contact qualifies or when the scan throws.
		Participant[] result = null;

		try {
			ArrayList<Participant> addressBookList = new ArrayList<Participant>();
			Cursor cursor = context.getContentResolver() .query(
						ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

			int count = 0;
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor .getColumnIndex(ContactsContract.Contacts._ID));
				String name = cursor.getString(cursor .getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
				String visible = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.IN_VISIBLE_GROUP)); 
				// Contacts with a null visibility value are kept; only a value other than "1"
				// causes a contact to be skipped.
				if (visible != null )
				{
					if (visible.compareTo("1") != 0)
					{
						count++;
						continue;
					}
				}
				if ((name == null) || (id == null) )
				{
					count++;
					continue;
				}
				
				Participant p;
				p = createParticipantFromContact(id, name, context);
				if ( p != null )
					addressBookList.add(p);
				else
				{
					count++;
					// Failures are logged only until the first scan completes, which keeps later
					// scans quiet.
					if  ( !enumeratedSkipped && name != null && name.length() > 0) {
						DiagnosticsLog.addMessage("Address book scan, failed making contact for: " + name, "ContactIntegration.post20", DiagnosticsLog.logLevelError);
					}
				}
			}		
			
			cursor.close();
			enumeratedSkipped = true;
			
			// Sorted with the comparator from Participant before conversion, so callers get the
			// order that comparator defines.
			Collections.sort(addressBookList, Participant.getAlphaNameComperator() );

			result = arrayFromArrayList(addressBookList);
		} catch (Exception ex) {
			DiagnosticsLog.addMessage("Exception making contact list", "getContactList", DiagnosticsLog.logLevelError);
			DiagnosticsLog.addMessage("Message: " + ex.getMessage(), "getContactList", DiagnosticsLog.logLevelError);
		}
		
		return result;
	}
}
