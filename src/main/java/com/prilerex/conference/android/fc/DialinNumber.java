/*
 * Models one conference dial-in entry: the phone number, access and organizer codes, PIN, escape
 * sequences and personalized greeting data. An entry is built either through setters or from a
 * server JSON object by parseDialinNumber. Phone numbers pass through fixPhoneNumber in the full
 * constructor and in both phone-number setters. getPhoneContactString joins the number with an
 * organizer escape sequence picked by the ANI mapping state in SettingsManager, adding comma
 * pauses, and getPhoneUri wraps that result in a tel: URI. Formatted codes fall back to the raw
 * codes when unset, and equals compares the dialing data but not the id or UI flags.
 */
package com.prilerex.conference.android.fc;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialinNumber
{
	/**
	 * Stored already normalized by fixPhoneNumber, so it may hold the "1 (240) 555-1212" form
	 * rather than the text that was passed in.
	 */
	private String phoneNumber = null;
	private String accessCode = null;
	/**
	 * Null means "not set": getFormattedAccessCode then returns the raw accessCode instead.
	 */
	private String formattedAccessCode = null;
	private String orgCode = null;
	private String formattedOrgCode = null;
	private String extraInfo = null;
	/**
	 * The default constructor sets -1. equals ignores this field, so entries that differ only in
	 * id compare equal.
	 */
	private int id;
	/**
	 * isVisible and isSelected are UI state only. The constructors reset them, and equals does not
	 * compare them.
	 */
	private boolean isVisible = true;
	private boolean isSelected = false;
	private String pinNumber = null;
	/**
	 * Both constructors start this at QUICK. setQuickDial stores any int without checking it.
	 */
	private int m_quickDial;
	/**
	 * Holds TOLL or TOLL_FREE, and isTollFree tests it against TOLL_FREE. parseDialinNumber fills
	 * it from the JSON DINType.
	 */
	private int m_dialinType;
	private String m_alternatePhoneNumber;
	
	// Escape sequences dialed after the phone number
	
	// The NoMapping variants are used when ANI mapping requests are blocked
	private String m_orgEscapeSequence;
	private String m_partEscapeSequence;
	private String m_orgEscapeSequenceNoMapping;
	private String m_partEscapeSequenceNoMapping;
	
	
	// If there is a personalized greeting uploaded
	private String m_personalizedGreetingGUID;
	private String m_personalizedGreetingDownloadURL;
		
	/**
	 * TOLL and QUICK are both 1, so a type value and a quick-dial value cannot be told apart by
	 * number alone.
	 */
	public static int TOLL = 1;
	public static int TOLL_FREE = 2;

	public static int QUICK = 1;
	public static int WS = 2;
	
	/**
	 * The longest run of characters InsertPausesIntoDuplicateDigits allows before it forces a
	 * comma pause.
	 */
	private static int FORCE_PAUSE_DIGS = 4;
	
	/**
	 * Produces an empty toll entry with id -1 and QUICK dialing. parseDialinNumber starts from
	 * this and fills the fields through setters.
	 */
	public DialinNumber()
	{
		this.phoneNumber = null;
		this.pinNumber = null;
		this.accessCode = null;
		this.formattedAccessCode = null;
		setOrgCode(null);
		setFormattedOrgCode(null);
		this.extraInfo = null;	
		m_dialinType = DialinNumber.TOLL;
		this.isVisible = true;
		this.isSelected = false;
		this.id = -1;
		setOrgEscapeSequence(null);
		setPartEscapeSequence(null);
		setOrgEscapeSequenceNoMapping(null);
		setPartEscapeSequenceNoMapping(null);
		m_personalizedGreetingGUID = null;
		m_personalizedGreetingDownloadURL = null;
		m_alternatePhoneNumber = null;
		m_quickDial = QUICK;
	}
	
	/**
	 * Only the organizer escape sequence is taken here. Until the no-mapping organizer sequence is
	 * also set, getPhoneContactString returns null for this entry.
	 */
	public DialinNumber(String phoneNumber, String pinNumber, String accessCode, String orgCode, String orgEscapeSequence, String extraInfo, int id)
	{
		this.phoneNumber = fixPhoneNumber(phoneNumber);
		this.pinNumber = pinNumber;
		this.accessCode = accessCode;
		this.formattedAccessCode = null;
		setOrgCode(orgCode);
		setFormattedOrgCode(null);
		this.extraInfo = extraInfo;	
		this.isVisible = true;
		this.isSelected = false;
		this.id = id;
		m_alternatePhoneNumber = null;
		setOrgEscapeSequence(orgEscapeSequence);
		setPartEscapeSequence(null);
		setOrgEscapeSequenceNoMapping(null);
		setPartEscapeSequenceNoMapping(null);
		m_quickDial = QUICK;
		m_dialinType = DialinNumber.TOLL;
	}
	
	/**
	 * Rewrites a number that starts with '1', has at least 10 characters and lacks a "(...)" pair.
	 * Its first dash-separated group is kept, and the second group is put in parentheses. For
	 * example, "1-240-555-1212" gives "1 (240) 555-1212". Any other input, including null, comes
	 * back unchanged.
	 */
	private static String fixPhoneNumber(String number)
	{
        // Turn a number of the form 1-240-555-1212 into 1 (240) 555-1212
		if (number != null && number.length() >= 10 && number.charAt(0) == '1'
				&& !(number.contains("(") && number.contains(")")))
		{
	     	// Two dashes are needed. A number with only one dash, or none, falls through to the
	     	// unchanged return below.
	     	int pos1 = number.indexOf('-');
	     	if (pos1 != -1)
	     	{
		    	 int pos2 = number.indexOf('-', pos1+1);
		    	 if (pos2 != -1)
		    	 {
		    		 return number.substring(0,pos1) +
		    					" (" + number.substring(pos1+1, pos2) + ") " +
		    					number.substring(pos2+1, number.length());
		    	 }
	     	}
		}
		
		return number;
	}

	/**
	 * Joins the phone number, access code and PIN with single spaces, skipping null parts. A null
	 * phone number leaves a leading space. Because parseDialinNumber stores a missing PIN as "",
	 * the result can end in a trailing space.
	 */
	public String getTextSummary()
	{
		StringBuilder retval = new StringBuilder();

    	if (phoneNumber != null)
    	{
    		retval.append(phoneNumber);
    	}
    	
    	if (accessCode != null)
    	{
    		retval.append( " " + accessCode );
    	}
    	
    	if (pinNumber != null)
    	{
    		retval.append( " " + pinNumber );
    	}
    		
    	return retval.toString();

	}
	
	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = fixPhoneNumber(phoneNumber);
	}
	public String getPhoneNumber()
	{
		return phoneNumber;
	}
	
	/**
	 * Uses the URI-encoded dial string, so comma pauses and separators survive inside the tel:
	 * URI. It returns null whenever getPhoneContactString does.
	 */
	public Uri getPhoneUri(SettingsManager settings, Context context)
	{
		String number = getPhoneContactString(settings, context, true);
			
		if (number == null)
		{
			return null;
		}
		else
		{
			return Uri.parse("tel:" + number);
		}		
	}
	
	/**
	 * Appends the first character, then for each later one counts down from FORCE_PAUSE_DIGS. A
	 * ',' goes in front of a character that repeats the one before it, or when the count reaches
	 * zero, and either case resets the count. For example, "1123456" becomes "1,1234,56". The
	 * input must hold at least one character, because characters[0] is read before the loop.
	 */
	private static String InsertPausesIntoDuplicateDigits(String digits)
	{
	    int forcePauseCount = FORCE_PAUSE_DIGS;
		char[] characters = digits.toCharArray();
		StringBuilder sb = new StringBuilder();
		
		sb.append(characters[0]);
		for (int c = 1; c < characters.length; ++c)
		{
			forcePauseCount -= 1;
			// A repeated digit gets a pause so it is not lost as a double press. The countdown
			// splits long runs into chunks of at most four characters.
			if (characters[c] == characters[c-1] || forcePauseCount == 0)
			{
				sb.append(',');
				forcePauseCount = FORCE_PAUSE_DIGS;
			}
			
			sb.append(characters[c]);
		}
		
		return sb.toString();
	}
	
	/**
	 * Builds the string to dial, or to show when forDialing is false, from the stored number and
	 * an organizer escape sequence. The sequence is inserted through the gcp_escaped_call_pattern
	 * resource. Which sequence is used depends on the ANI mapping state and on whether mapping
	 * requests are blocked.
	 */
	public String getPhoneContactString(SettingsManager settings, Context context, boolean forDialing)
	{
		String organizerSequence = getOrgEscapeSequence();
		String organizerSequenceNoMapping = getOrgEscapeSequenceNoMapping();
		String phoneNumber;
		
		// Both organizer sequences must be present even though only one is used, so an entry
		// parsed without both kOrganizer and kOrganizerNoMap gives null.
		if (organizerSequence == null || organizerSequenceNoMapping == null)
		{
			phoneNumber = null;
		}
		else
		{
			// Pauses go into both candidates before the state is checked, so whichever sequence is
			// picked already carries its commas.
			organizerSequence = InsertPausesIntoDuplicateDigits(organizerSequence);
			organizerSequenceNoMapping = InsertPausesIntoDuplicateDigits(organizerSequenceNoMapping);
			String contactNumber = getPhoneNumber();
	       	// The pattern gets two arguments in order: the contact number, then the escape
	       	// sequence.
	       	String format = context.getString(R.string.gcp_escaped_call_pattern);
			switch (settings.getAniMappingState())
			{

				case kMapped:
					phoneNumber = contactNumber;
					break;
					
				case kRequested:
					phoneNumber = String.format(format, contactNumber,organizerSequence);
					break;
					
				// When no request has been made, blocked requests select the no-mapping sequence.
				// Otherwise the normal organizer sequence is used, as in kRequested.
				case kNotRequested:
					if (settings.blockAniMappingRequests())
					{
						phoneNumber = String.format(format, contactNumber, organizerSequenceNoMapping);
					}
					else
					{
						phoneNumber = String.format(format, contactNumber, organizerSequence);
					}
					break;
				
				// Any other mapping state gives no dial string, so getPhoneUri returns null for
				// it.
				default:	
					phoneNumber = null;
					break;
			}
			
			// The dial form is percent-encoded for use inside a tel: URI. The display form keeps
			// its commas and spaces as they are.
			if (forDialing)
			{
				phoneNumber = Uri.encode(phoneNumber);
			}
		}
		
		return phoneNumber;
	}
	
	public void setPinNumber(String pinNumber)
	{
		this.pinNumber = pinNumber;
	}
	public String getPinNumber()
	{
		return pinNumber;
	}
	
	public void setAccessCode(String accessCode)
	{
		this.accessCode = accessCode;
	}
	public String getAccessCode()
	{
		return accessCode;
	}
	
	public void setFormattedAccessCode(String value)
	{
		this.formattedAccessCode = value;
	}
	/**
	 * Returns the raw access code when no formatted one was set. It can therefore still be null if
	 * neither was set.
	 */
	public String getFormattedAccessCode()
	{
		return formattedAccessCode == null ? getAccessCode() : formattedAccessCode;		
	}
	
	public void setExtraInfo(String extraInfo)
	{
		this.extraInfo = extraInfo;
	}
	
	public String getExtraInfo()
	{
		return extraInfo;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public int getId()
	{
		return id;
	}
	
	/**
	 * Only an exact TOLL_FREE type counts. Any other stored value, including unknown ones, reads
	 * as not toll-free.
	 */
	public boolean isTollFree()
	{
		return m_dialinType == DialinNumber.TOLL_FREE;
	}
	
	public void setType(int type)
	{
		m_dialinType = type;
	}
	
	public int getType()
	{
		return m_dialinType;
	}

	public void setQuickDial(int quickDial)
	{
		m_quickDial = quickDial;
	}
	
	public int getQuickDial()
	{
		return m_quickDial;
	}
	
	public void setVisible(boolean isVisible)
	{
		this.isVisible = isVisible;
	}
	
	public boolean getVisible()
	{
		return isVisible;
	}
	
	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}
	
	public boolean getSelected()
	{
		return this.isSelected;
	}
	
	/**
	 * Treats two nulls as equal and a null against a non-null as unequal. Otherwise it compares
	 * the text with compareTo, which is 0 exactly when the strings match.
	 */
	public static boolean compareStrings(String a, String b)
	{
		boolean retval;
		
		if (a == null)
		{
			retval = (b == null);
		}
		else if (b == null)
		{
			retval = false;
		}
		else
		{
			retval = (a.compareTo(b) == 0);
		}
		
		return retval;
	}
	
	/**
	 * Compares all thirteen string fields plus the quick-dial and dial-in type values. The id,
	 * extraInfo, isVisible and isSelected fields are left out, so two lists of entries compare by
	 * their dialing data alone.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		
		if (o == this)
			return true;
		
		if (getClass() != o.getClass())
			return false;
		
		DialinNumber d = (DialinNumber)o;
		boolean equal = true;
		
		// Compare the object properties, starting with the most likely to differ.
		
		if (!(compareStrings(d.phoneNumber, phoneNumber)
				&& compareStrings(d.pinNumber, pinNumber)
				&& compareStrings(d.accessCode, accessCode)
				&& compareStrings(d.formattedAccessCode, formattedAccessCode)
				&& compareStrings(d.orgCode, orgCode)
				&& compareStrings(d.formattedOrgCode, formattedOrgCode)
				&& compareStrings(d.m_orgEscapeSequence, m_orgEscapeSequence)
				&& compareStrings(d.m_partEscapeSequence, m_partEscapeSequence)
				&& compareStrings(d.m_partEscapeSequenceNoMapping, m_partEscapeSequenceNoMapping)
				&& compareStrings(d.m_orgEscapeSequenceNoMapping, m_orgEscapeSequenceNoMapping)
				&& compareStrings(d.m_personalizedGreetingGUID, m_personalizedGreetingGUID)
				&& compareStrings(d.m_personalizedGreetingDownloadURL, m_personalizedGreetingDownloadURL)
				&& compareStrings(d.m_alternatePhoneNumber, m_alternatePhoneNumber)))
		{
			equal = false;
		}
		else if (!(d.m_quickDial == m_quickDial
				&& d.m_dialinType == m_dialinType))
		{
			equal = false;
		}
		
		return equal;
	}

	public void setOrgCode(String orgCode)
	{
		this.orgCode = orgCode;
	}

	public String getOrgCode()
	{
		return orgCode;
	}

	public void setFormattedOrgCode(String formattedOrgCode)
	{
		this.formattedOrgCode = formattedOrgCode;
	}

	public String getFormattedOrgCode()
	{
		return formattedOrgCode == null ? getOrgCode() : formattedOrgCode;
	}

	
	public void setOrgEscapeSequence(String m_orgEscapeSequence)
	{
		this.m_orgEscapeSequence = m_orgEscapeSequence;
	}

	public String getOrgEscapeSequence()
	{
		return m_orgEscapeSequence;
	}
	
	public void setPartEscapeSequence(String escapeSequence)
	{
		m_partEscapeSequence = escapeSequence;
	}
	
	public String getPartEscapeSequence()
	{
		return m_partEscapeSequence;
	}
	
	public void setOrgEscapeSequenceNoMapping(String val)
	{
		m_orgEscapeSequenceNoMapping = val;
	}
	
	public void setPartEscapeSequenceNoMapping(String val)
	{
		m_partEscapeSequenceNoMapping = val;
	}

	public String getOrgEscapeSequenceNoMapping()
	{
		return m_orgEscapeSequenceNoMapping;
	}
	
	public String getPartEscapeSequenceNoMapping()
	{
		return m_partEscapeSequenceNoMapping;
	}

	public String getPersonalizedGreetingGUID()
	{
		return m_personalizedGreetingGUID;
	}
	
	public void setPersonalizedGreetingGUID(String guid)
	{
		m_personalizedGreetingGUID = guid;
	}
	
	public String getPersonalizedGreetingURL()
	{
		return m_personalizedGreetingDownloadURL;
	}
	
	public void setPersonalizedGreetingURL(String url)
	{
		m_personalizedGreetingDownloadURL = url;
	}
	
	public String getAlternatePhoneNumber()
	{
		return m_alternatePhoneNumber;
	}
	
	public void setAlternatePhoneNumber(String no)
	{
		m_alternatePhoneNumber = fixPhoneNumber(no);
	}
	
	/**
	 * Reads the object under "DialInNumber". Six fields are required: DINType, FormattedNumber,
	 * AccessCode, FormattedAccessCode, OrganizerCode and FormattedOrganizerCode. Each required
	 * field is checked in turn, and the first one that comes back as JSONObject.NULL makes the
	 * result null, with no later fields read. AlternateNumber, SubscriberPIN, the greeting fields
	 * and EscapeSequences are optional.
	 */
	public static DialinNumber parseDialinNumber(JSONObject number) throws JSONException
	{
		DialinNumber dn;
		
		// Read it from JSON.  If a required field is missing, the result is null.
		{
			JSONObject dialIn = number.getJSONObject("DialInNumber");
			Object field = null;
			Object value;
			
			if (dialIn == JSONObject.NULL)
			{
				dn = null;
			}
			else
			{	
				dn = new DialinNumber();
				// DINType
				value = BaseNetworkService.getJSONDataItem("DINType", dialIn);
				if (value == JSONObject.NULL)
				{
					dn = null;
				}
				else
				{
					// DINType must arrive as an Integer. Any other JSON type makes this cast throw
					// rather than return null.
					int type = (Integer)value;
					dn.setType(type);
					
					// Phone number.
					value = BaseNetworkService.getJSONDataItem("FormattedNumber", dialIn);
					if (value == JSONObject.NULL)
					{
						dn = null;
					}
					else
					{
						// The number is URL-decoded first, and setPhoneNumber then applies
						// fixPhoneNumber to the decoded text.
						dn.setPhoneNumber(Uri.decode((String)value));
						
						// Alternate phone number
						value = BaseNetworkService.getJSONDataItem("AlternateNumber", dialIn);
						if (value != JSONObject.NULL)
						{
							dn.setAlternatePhoneNumber(Uri.decode((String)value));
						}
						else
						{
							// A JSON null alternate number clears it.
							dn.setAlternatePhoneNumber(null);
						}
						
						// Access code
						value = BaseNetworkService.getJSONDataItem("AccessCode", dialIn);
						if (value == JSONObject.NULL)
						{
							dn = null;
						}
						else
						{
							dn.setAccessCode((String)value);
							
							// Formatted access code
							value = BaseNetworkService.getJSONDataItem("FormattedAccessCode", dialIn);
							if (value == JSONObject.NULL)
							{
								dn = null;
							}
							else
							{
								dn.setFormattedAccessCode((String)value);

								// Organizer code
								value = BaseNetworkService.getJSONDataItem("OrganizerCode", dialIn);
								if (value == JSONObject.NULL)
								{
									dn = null;
								}
								else
								{
									dn.setOrgCode((String)value);
									
									// Formatted organizer code
									value = BaseNetworkService.getJSONDataItem("FormattedOrganizerCode", dialIn);
									if (value == JSONObject.NULL)
									{
										dn = null;
									}
									else
									{
										dn.setFormattedOrgCode((String)value);
										
										// SubscriberPIN
										value = BaseNetworkService.getJSONDataItem("SubscriberPIN", dialIn);
										// A missing PIN is stored as "" rather than null, so
										// getTextSummary still appends a space for it.
										if (value == JSONObject.NULL)
										{
											// Set the pinNumber field to empty string
											dn.setPinNumber("");
										}
										else
										{
											dn.setPinNumber((String)value);
										}							
										
										// Personalized greeting guid
										value = BaseNetworkService.getJSONDataItem("PersonalizedGreetingGUID", dialIn);
										if (value != JSONObject.NULL)
										{
											dn.setPersonalizedGreetingGUID((String)value);
										}
										
										// URL
										value = BaseNetworkService.getJSONDataItem("PersonalizedGreetingDownloadURL", dialIn);
										if (value != JSONObject.NULL)
										{
											dn.setPersonalizedGreetingURL((String)value);
										}
										
										// Alternate escape sequences
										int numberOfSequences = 0;
										// optJSONArray gives null when the key is absent or not an
										// array, and the count then stays 0, leaving all escape
										// sequences null.
										JSONArray sequences = dialIn.optJSONArray("EscapeSequences");
										if (sequences != null)
										{
											numberOfSequences = sequences.length();
										}
										
										for (int j = 0; j < numberOfSequences; ++j)
										{
											 // dialIn is reused for each array element. That is
											 // only possible because no field of the outer object
											 // is read after this loop.
											 dialIn = sequences.getJSONObject(j);
											 // A JSON null Type stays an empty string, which
											 // StringToType passes as is. A null or missing
											 // Sequence stays null, as a dial-in without that
											 // sequence has.
											 String escapeType = new String();
											 String sequence = null;
											 
											 // Escape Type
											 field = BaseNetworkService.getJSONDataItem("Type", dialIn);
											 if (field != JSONObject.NULL)
											 {
												 escapeType = (String)field;
											 }
											 
											 // Escape seq
											 field = BaseNetworkService.getJSONDataItem("Sequence", dialIn);
											 if (field != JSONObject.NULL)
											 {
												 sequence = (String)field;
											 }
											 
											 // Entries are applied in array order, so a later
											 // entry of the same type overwrites an earlier one.
											 // Types that map to none of the four cases are
											 // ignored.
											 EscapeSequence.EscapeType escType = EscapeSequence.StringToType(escapeType);
											 switch (escType)
											 {
												 case kOrganizer:
													 dn.setOrgEscapeSequence(sequence);
													 break;
													 
												 case kParticipant:
													 dn.setPartEscapeSequence(sequence);
													 break;
													 
												 case kOrganizerNoMap:
													 dn.setOrgEscapeSequenceNoMapping(sequence);
													 break;
													 
												 case kParticipantNoMap:
													 dn.setPartEscapeSequenceNoMapping(sequence);
													 break;
												default:
													break;
											 }
										}
									}
								}
							}
						}
					}
				}

			}
		}
		
		// The result is null if any required field was missing. Otherwise it is a fully filled
		// entry whose id is still -1 from the default constructor.
		return dn;
	}
}
