/*
 * Plain holder for one conference's fields; participants and organizers are package-private, and
 * the rest are public.
 */
package com.prilerex.conference.android.fc;

public class ConferenceData
{
	public int id;
	public String accessCode;
	public String agenda;
	public String organizerCode;
	public DialinNumber dialInNumber;
	public int parties;
	Participant[] participants;
	Participant[] organizers;
	public long startGMT;
	public int duration;
	public boolean wantsRecording;
	public String subject;
	
}
