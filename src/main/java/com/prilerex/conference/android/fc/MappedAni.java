/*
 * Holds an ANI string together with an enabled flag, each with a plain getter and setter.
 */
package com.prilerex.conference.android.fc;

public class MappedAni 
{
	private String m_value;
	private boolean m_enabled;
	
	public String getANI()
	{
		return m_value;
	}
	
	public void setANI( String value )
	{
		m_value = value;
	}
	
	public boolean isEnabled()
	{
		return m_enabled;
	}
	
	public void setEnabled( boolean enabled )
	{
		m_enabled = enabled;
	}
}
