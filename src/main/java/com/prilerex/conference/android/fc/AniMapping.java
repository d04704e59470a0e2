/*
 * Builds an AniMapping from a JSON object's "Ani" and "Enabled" entries; parseAniMapping returns
 * null for a null or JSONObject.NULL input, and the object is built only when an Ani string is
 * found.
 */
package com.prilerex.conference.android.fc;

import org.json.JSONObject;

public class AniMapping {
	
	public String m_ani;
	public boolean m_enabled;
	
	public AniMapping(String ani, boolean enabled)
	{
		m_ani = ani;
		m_enabled = enabled;
	}
	
	public static AniMapping parseAniMapping(Object aniMapping)
	{
		AniMapping ret = null;
		
		//  read the ANI mapping data block, if present
        Object returnValue = aniMapping;
        if (returnValue != null && returnValue != JSONObject.NULL)
        {
        	// Defaults to false, so an "Enabled" entry of JSONObject.NULL gives a disabled
        	// mapping.
        	boolean enabled = false;
        	String ani = null;

        	returnValue = BaseNetworkService.getJSONDataItem("Ani", (JSONObject)aniMapping);
            if (returnValue != JSONObject.NULL)
           		ani = (String) returnValue;

            returnValue = BaseNetworkService.getJSONDataItem("Enabled", (JSONObject)aniMapping);
            if (returnValue != JSONObject.NULL)
            	enabled = ((Boolean)returnValue).booleanValue();
       		
            // Enabled alone is not enough: without an Ani string the result stays null.
            if (ani != null)
            	ret = new AniMapping(ani, enabled);
        }
			
		return ret;
	}
}
