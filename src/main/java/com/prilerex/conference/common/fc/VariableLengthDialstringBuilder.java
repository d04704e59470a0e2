/*
 * Formats a dial string as three comma-separated fields: Flags, the access code stripped of
 * asterisks, and the PIN. Each field is led by its length, and luhn is appended at the end.
 */
package com.prilerex.conference.common.fc;

import android.content.Context;

public class VariableLengthDialstringBuilder extends DialstringBuilder
{
	public VariableLengthDialstringBuilder(Context context, String code, String pin)
	{
		super(context, code, pin);		
	}
	
	@Override
	public String buildDialString()
	{
		String sFlags = Integer.toString(Flags);
		String code = accessCode.replace("*", "");
		
		// Example: Flags 3, code "12*34" and PIN "5678" give "13,41234,45678" followed by luhn.
		String dialString = String.format("%s%s,%s%s,%s%s%c", getLengthString(sFlags.length()),sFlags, getLengthString(code.length()), code, getLengthString(subscriberPIN.length()), subscriberPIN, luhn);
		return dialString;
	}
	
	//Prefixes the length with one '0' per extra digit it has
	private String getLengthString(int length)
	{
		// Length 7 gives "7", 12 gives "012" and 105 gives "00105", so the leading zeros tell how
		// many digits the length takes.
		String sLength = Integer.toString(length);
		StringBuilder sb = new StringBuilder();
		
		for(int x = 0; x < sLength.length() -1; x++)
		{
			sb.append('0');
		}
		
		sb.append(sLength);
		return sb.toString();
	}
}
