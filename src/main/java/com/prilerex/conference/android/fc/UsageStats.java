package com.prilerex.conference.android.fc;

import java.util.Date;

/**
 * Data structure that holds usage statistics for users and administrators.
 */
public class UsageStats {
    /**
     * Date first introduced to the service.
     */
    public Date m_userSince;

    /**
     * The sum total of minutes.
     */
    public int m_totalMinutes;

    /**
     * The total number of conferences conducted.
     */
    public int m_conferencesConducted;

    /**
     * The average number of participants per conference.
     */
    public float m_averageParticipants;

    /**
     * The maximum number of participants in any one conference.
     */
    public int m_biggestConference;

}
