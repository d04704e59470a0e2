/*
 * Pairs an escape-sequence string with an EscapeType. StringToType maps four exact names to types:
 * the names ending in "_ReqAniMap" give kOrganizer or kParticipant, the plain names give the NoMap
 * variants, and anything else gives kUnknown. Two instances are equal when both the type and the
 * sequence match.
 */
package com.prilerex.conference.android.fc;

public class EscapeSequence {
	
	enum EscapeType
	{
		kUnknown,
		kOrganizer,
		kParticipant,
		kOrganizerNoMap,
		kParticipantNoMap
	}
	
	private static String ORGANIZER = "Organizer";
	private static String PARTICIPANT = "Participant";
	private static String ORGANIZER_ANI_MAP = "Organizer_ReqAniMap";
	private static String PARTICIPANT_ANI_MAP = "Participant_ReqAniMap";

	/**
	 * Matching is exact and case-sensitive. For example, "Organizer_ReqAniMap" gives kOrganizer,
	 * "Organizer" gives kOrganizerNoMap and "organizer" gives kUnknown. A null argument throws
	 * NullPointerException from compareTo.
	 */
	public static EscapeType StringToType(String sequenceType)
	{
		EscapeType type = EscapeType.kUnknown;
		if ( sequenceType.compareTo(ORGANIZER_ANI_MAP) == 0)
			type = EscapeType.kOrganizer;
		else if (sequenceType.compareTo(PARTICIPANT_ANI_MAP) == 0)
			type = EscapeType.kParticipant;
		else if (sequenceType.compareTo(PARTICIPANT) == 0)
			type = EscapeType.kParticipantNoMap;
		else if (sequenceType.compareTo(ORGANIZER) == 0)
			type = EscapeType.kOrganizerNoMap;
		return type;
	}
	// -------------------------------------------------------------------------
	//
	// Initial data
	//
	// -------------------------------------------------------------------------

	/**
	 * The type of escape sequence
	 */
	private EscapeType m_type;
	
	/**
	 * The escape sequence string
	 */
	private String m_sequence;
	
	
	// -------------------------------------------------------------------------
	//
	// Methods
	//
	// -------------------------------------------------------------------------
	
	public EscapeSequence ( EscapeType type, String sequence )
	{
		m_type = type;
		m_sequence = sequence;
	}
	
	public String getSequence ()
	{
		return m_sequence;
	}
	
	public void setSequence ( String seq )
	{
		m_sequence = seq;
	}
	
	public EscapeType getType ()
	{
		return m_type;
	}

	public void setType ( EscapeType type )
	{
		m_type = type;
	}

	@Override
	public boolean equals(Object other) {
		if ( other == null ) return false;
		if ( other == this ) return true;
		// The exact class check keeps a subclass instance from ever equalling a base instance.
		if ( getClass() != other.getClass() ) return false;
		EscapeSequence esc = (EscapeSequence) other;
		// Sequences are compared through DialinNumber.compareStrings and types by identity, which
		// works because enum constants are singletons.
		if (( DialinNumber.compareStrings(m_sequence, esc.m_sequence) == false)
				|| ( m_type != esc.m_type))
			return false;
		else
			return true;
	}

}
