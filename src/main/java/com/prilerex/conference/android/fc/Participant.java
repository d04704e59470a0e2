/*
 * Holds a conference participant: name, e-mail, mobile, invitation method, numeric id, source type
 * and an address-book contact id. The selection screen uses contains for case-insensitive search
 * and matches calls by contact id. equals compares the three text fields, plus the contact ids
 * when both are set. parseParticipants turns a JSON array into participants resolved through
 * SettingsManager.
 */
package com.prilerex.conference.android.fc;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Participant 
{
	private String name;
	private String email;
	private String mobile;
	private int invitationMethod;
	private int id;
	private int m_type;
	private String contactId;
	

	/**
	 * Source types read by isFromWebsite and isFromPhone. Both constructors without a type default
	 * to TYPE_PHONE.
	 */
	static final public int TYPE_WEBSITE = 1;
	static final public int TYPE_PHONE = 2;
	
	public Participant()
	{
		super();
		// id and invitationMethod hold -1 until they are set.
		id = -1;
		name = null;
		email = null;
		mobile = null;
		invitationMethod = -1;
		m_type = Participant.TYPE_PHONE;
	}
	
	public Participant(int id, String name, String address, String mobileNum, int method)
	{
		super();
		
		this.id = id;
		this.name = name;
		this.email = address;
		this.mobile = mobileNum;
		this.invitationMethod = method;
		m_type = Participant.TYPE_PHONE;
	}

	public Participant(int type, int id, String name, String address, String mobileNum, int method)
	{
		super();
		
		this.id = id;
		this.name = name;
		this.email = address;
		this.mobile = mobileNum;
		this.invitationMethod = method;
		m_type = type;
	}

	/**
	 * Checks the lowercased text against name, then e-mail, then mobile, skipping null fields. An
	 * empty text is never a match. Example: name "Ann Lee", null e-mail, mobile "5550" with "55"
	 * matches through the mobile.
	 */
	public boolean contains(CharSequence ptext)
	{
		if ( ptext.length() < 1 ) return false;
		String text = ptext.toString().toLowerCase();
	
		if ( name.toLowerCase().indexOf(text) < 0 )
		{
			if ( email != null)
			{
				if ( email.toLowerCase().indexOf(text) < 0 )
				{
					if ( mobile != null)
					{
						if ( mobile.toLowerCase().indexOf(text) < 0 )
						{
							return false;
						}
					}else
						return false;
				}
			}else
			{
				if ( mobile != null)
				{
					if ( mobile.toLowerCase().indexOf(text) < 0 )
					{
						return false;
					}
				}else
					return false;
			}
		}
		
		return true;
	}
	
	public boolean equals(Object obj)
	{
		if ( obj == null ) return false;
		if ( obj == this ) return true;
		if (this.getClass() != obj.getClass() ) return false;
		
		Participant rhs = (Participant) obj;
		
		if ( 
				  DialinNumber.compareStrings(rhs.name,this.name ) &&
				  DialinNumber.compareStrings(rhs.email,this.email ) &&
				  DialinNumber.compareStrings(rhs.mobile,this.mobile ) 
			) 
		{
			// Contact ids are compared only when both are set, so a participant without one equals
			// any participant with the same name, e-mail and mobile.
			if ( contactId != null && rhs.contactId != null )
			{
				if ( contactId.compareTo(rhs.contactId) != 0 )
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Built from name, email and mobile, which equals always compares, so equal participants hash
	 * alike.
	 */
	public int hashCode()
	{
		return java.util.Objects.hash(name, email, mobile);
	}

	public String getLongDescription()
	{
		// Java concatenation writes "null" for any unset field.
		return name + "\n" + email + "\n" + mobile;
	}
	
	public void setName(String paramName)
	{
		name = paramName;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setEmail(String paramAddress)
	{
		email = paramAddress;
	}
	
	public String getEmail()
	{
		return email;
	}
	
	public void setMobile(String paramMobile)
	{
		mobile = paramMobile;
	}
	
	public String getMobile()
	{
		return mobile;
	}
	
	public void setInvitationMethod(int paramMethod)
	{
		invitationMethod = paramMethod;
	}
	
	public int getInvitationMethod()
	{
		return invitationMethod;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setContactId(String pId)
	{
		contactId = pId;
	}
	
	public String getContactId()
	{
		return contactId;
	}
	
    public void setType(int type)
    {
    	m_type = type;
    }
    

    public int getType()
    {
    	return m_type;
    }

    public Boolean isFromWebsite()
    {
    	return ( m_type == Participant.TYPE_WEBSITE );
    }

    public Boolean isFromPhone()
    {
    	return ( m_type == Participant.TYPE_PHONE);
    }
    
    
    
	public static Comparator<Participant> getAlphaNameComperator() 
	{
        return new Comparator<Participant>() 
        {
            public int compare(Participant object1, Participant object2) 
            {
                // Orders by name ignoring case, for example "bob" after "Ann".
                return object1.getName().toLowerCase().compareTo(object2.getName().toLowerCase());
            }
        };
    }
	
  /**
   * Reads the array under fieldName, and each entry must have a Name. A JSON-null Name makes the
   * whole call return null.
   */
  public static Participant[] parseParticipants(String fieldName, JSONObject row,SettingsManager sharedSettings) throws JSONException
  {
	ArrayList<Participant> parts = new ArrayList<Participant>();
      
  	JSONArray participants = row.getJSONArray(fieldName);
  	int size = participants.length();
      
  	if ( size == 0 )
  		size = 0;
  	
  	for ( int i = 0; i < size; i++ )
  	{
  		Participant p = new Participant();
  		JSONObject obj = participants.getJSONObject(i);
  		Object val = BaseNetworkService.getJSONDataItem("Name",obj);
  		
  		if ( val == JSONObject.NULL )
  			return null;
  		else
  			p.setName((String) val);
  		
  		val = BaseNetworkService.getJSONDataItem("EmailAddress",obj);
  		
  		// A missing or null e-mail becomes an empty string, while the mobile is only set when
  		// present.
  		if ( val == JSONObject.NULL || val == null )
  			p.setEmail("");
  		else
  			p.setEmail((String)val);
  		
  		val = BaseNetworkService.getJSONDataItem("PhoneNumber",obj);
  		
  		if ( val != JSONObject.NULL && val != null )
  			p.setMobile((String)val); 

  		// The partial participant is replaced by the stored one that SettingsManager finds for it.
  		// Entries it cannot resolve are dropped.
  		p = sharedSettings.getParticipantByPartialData(p);
  		if ( p != null )
  			parts.add(p);
  	}
  	// Copied into an array in the same order as the JSON entries.
  	Participant[] ret = new Participant[parts.size()];
  	
  	for ( int i = 0; i < parts.size(); i++ )
  	{
  		ret[i] = parts.get(i);
  	}
  	
  	return ret;
  }
}
