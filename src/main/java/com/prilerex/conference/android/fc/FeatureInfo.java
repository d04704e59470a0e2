/*
 * Holds one account feature as an enabled flag plus a Feature value parsed from its name.
 * setFeature converts the name through nameToFeature. m_feature stays null until setFeature is
 * called.
 */
package com.prilerex.conference.android.fc;

public class FeatureInfo {

	/***************************************************************************
	 * 
	 * Feature class
	 * 
	 * 
	 **************************************************************************/
	enum Feature
	{	
		kUnknown,
		kTollPersonalizedGreeting,
		kTollFreePersonalizedGreeting,
		kTollRecording,
		kTollFreeRecording,
		kTollMinutes,
		kTollFreeMinutes,
		kTollDesktopSharing,
		kTollFreeDesktopSharing
	}

	private static String TOLL_DESKTOP_SHARING = "TollDesktopSharing";
	private static String TOLL_FREE_DESKTOP_SHARING = "TollFreeDesktopSharing";
	
	private static String TOLL_FREE_MINUTE = "TollFreeMinute";
	private static String TOLL_MINUTE = "TollMinute";
	
	private static String TOLL_FREE_RECORDING = "TollFreeRecording";
	private static String TOLL_RECORDING = "TollRecording";

	private static String TOLL_PERSONALIZED_GREETING = "TollPersonalizedGreeting";
	private static String TOLL_FREE_PERSONALIZED_GREETING = "TollFreePersonalizedGreeting";
		
	public boolean isEnabled() {
		return m_enabled;
	}

	public void setEnabled(boolean mEnabled) {
		this.m_enabled = mEnabled;
	}

	private boolean m_enabled;
	private Feature m_feature;
	
	/**
	 * Exact, case-sensitive match of eight names. The singular "TollMinute" and "TollFreeMinute"
	 * map to kTollMinutes and kTollFreeMinutes. An unmatched name gives kUnknown, and a null name
	 * throws NullPointerException.
	 */
	public static Feature nameToFeature (String name)
	{
		Feature f = Feature.kUnknown;
		if ( name.compareTo(TOLL_FREE_PERSONALIZED_GREETING) == 0)
			f = Feature.kTollFreePersonalizedGreeting;
		else if ( name.compareTo(TOLL_PERSONALIZED_GREETING) == 0)
			f = Feature.kTollPersonalizedGreeting;
		else if ( name.compareTo(TOLL_FREE_RECORDING) == 0)
			f = Feature.kTollFreeRecording;
		else if ( name.compareTo(TOLL_RECORDING) == 0)
			f = Feature.kTollRecording;
		else if ( name.compareTo(TOLL_FREE_DESKTOP_SHARING) == 0)
			f = Feature.kTollFreeDesktopSharing;
		else if ( name.compareTo(TOLL_DESKTOP_SHARING) == 0)
			f = Feature.kTollDesktopSharing;
		else if ( name.compareTo(TOLL_FREE_MINUTE) == 0)
			f = Feature.kTollFreeMinutes;
		else if ( name.compareTo(TOLL_MINUTE) == 0)
			f = Feature.kTollMinutes;
			
		return f;
	}

	/**
	 * Any name outside the eight known ones stores kUnknown rather than failing.
	 */
	public void setFeature (String name)
	{
		m_feature = nameToFeature(name);
	}
	
	public Feature getFeature() {
		return m_feature;
	}

}
