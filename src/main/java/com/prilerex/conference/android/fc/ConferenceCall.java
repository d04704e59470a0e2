/*
 * Holds the settings of one conference call invitation (dial-in number id, start time, duration,
 * topic, party count and recording choice) and tracks selected participants, groups and
 * already-invited people as lists of integer ids. Those ids are resolved to objects through the
 * SettingsManager singleton each time they are needed. Adding a group pulls in its known members,
 * deleting a participant drops any group that is no longer complete, and deleting a group removes
 * only members that no other selected group holds. An optional ScheduledConferenceAlert is
 * scheduled from the current start time by setAlert, so the start time should be set first. The id
 * lists are written as ArrayList text and parsed back by appending to the current lists.
 */
package com.prilerex.conference.android.fc;

import com.aldanor.common.v10.util.DiagnosticsLog;
import com.prilerex.conference.common.fc.ScheduledConferenceAlert;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/*
 * Represents all the settings related to a conference call
 * invitation.
 */

public class ConferenceCall {

    /**
     * Id of the dial-in number, looked up in SettingsManager on demand; the no-argument
     * constructor leaves it at -1.
     */
    private int phoneNumberId;
    private Date startTime;
    /**
     * Call length; setDuration keeps it unchanged for zero or negative values.
     */
    private long duration;

    private String topic;
    private ArrayList<Integer> participantList; //ids of participants that have been selected by this user.
    /**
     * Ids of groups whose entire membership is currently in participantList; updateGroupList
     * enforces this after participant removals.
     */
    private ArrayList<Integer> groupList;
    /**
     * Ids of participants already sent an invitation, cleared by resetInvitationsForResend.
     */
    private ArrayList<Integer> invitedList;

    private int id;

    private String calendarId;

    public static final int invitationMethodEmail = 1;
    public static final int invitationMethodSms = 2;
    public static final int invitationMethodBoth = 3;

    public String recordingLink;

    /**
     * Created, rescheduled or cancelled only through setAlert, which keeps it tied to startTime.
     */
    public ScheduledConferenceAlert alert = null;
    private boolean _wantAlert;

    private int m_noOfParticipants;
    private boolean m_wantsRecording;

    public ConferenceCall() {
        phoneNumberId = -1;
        startTime = null;
        duration = 0;
        topic = null;
        participantList = new ArrayList<Integer>();

        groupList = new ArrayList<Integer>();
        invitedList = new ArrayList<Integer>();

        id = -1;
        calendarId = null;

        recordingLink = null;

        alert = null;
        _wantAlert = false;

        // Party count defaults to 5 until set from ConferenceData or setNoOfParticipants.
        m_noOfParticipants = 5;
        m_wantsRecording = false;
    }

    public ConferenceCall(int phoneId,
                          Date start,
                          long length,
                          String subject,
                          int how,
                          int id,
                          Boolean wantAlert) {
        phoneNumberId = phoneId;

        alert = null;

        // Start time is stored before setAlert runs so that a requested alert is created for this
        // start rather than for null.
        setStartTime(start);
        // The Boolean is unboxed here, so a null argument throws NullPointerException; alert was
        // just set to null, so true always builds a new alert.
        setAlert(wantAlert);
        duration = length;
        topic = subject;
        participantList = new ArrayList<Integer>();

        groupList = new ArrayList<Integer>();
        invitedList = new ArrayList<Integer>();

        this.id = id;
        calendarId = null;
        recordingLink = null;

        m_noOfParticipants = 5;
        m_wantsRecording = false;
    }

    public ConferenceCall(ConferenceData data) {
        alert = null;
        participantList = new ArrayList<Integer>();

        groupList = new ArrayList<Integer>();
        invitedList = new ArrayList<Integer>();

        calendarId = null;
        recordingLink = null;

        topic = data.subject;
        // setDuration ignores non-positive values, so a zero or negative duration leaves the field
        // at its default of 0.
        setDuration(data.duration);
        setPhoneNumber(data.dialInNumber);
        setId(data.id);
        setNoOfParticipants(data.parties);

        Date startDate = new Date();
        // startGMT is in seconds and Date wants milliseconds, e.g. 1,000 seconds becomes 1,000,000
        // ms.
        startDate.setTime(data.startGMT * 1000L);  //GMT in seconds
        setStartTime(startDate);

        int i;

        for (i=0;i<data.participants.length;i++) {
            addParticipant(data.participants[i]);
        }

        // Organizers are added to the same participant list; addParticipant skips an id already
        // present, so someone listed both ways appears once.
        for (i=0;i<data.organizers.length;i++) {
            addParticipant(data.organizers[i]);
        }

        setWantsRecording(data.wantsRecording);
    }

    public ConferenceCall clone() {
        // Starting from the no-argument constructor means alert and the want-alert flag are not
        // carried over; the copy has no alert.
        ConferenceCall clone_copy = new ConferenceCall();

        clone_copy.setId(id);
        clone_copy.setPhoneNumber(phoneNumberId);
        if (startTime != null) {
            clone_copy.setStartTime((Date)startTime.clone());
        }
        clone_copy.setDuration(duration);

        if (topic != null) {
            clone_copy.setTopic(new String(topic));
        }
        // ArrayList.clone is shallow, but Integer entries are immutable, so the copy's lists can
        // be changed independently.
        clone_copy.setParticipantList((ArrayList<Integer>)(participantList.clone()));

        clone_copy.setGroupList((ArrayList<Integer>)(groupList.clone()));
        clone_copy.setInvitedList((ArrayList<Integer>)(invitedList.clone()));

        if (calendarId != null) {
            clone_copy.setCalendarId(new String(calendarId));
        }

        clone_copy.recordingLink = recordingLink;

        clone_copy.m_noOfParticipants = m_noOfParticipants;
        clone_copy.m_wantsRecording = m_wantsRecording;

        return clone_copy;
    }

    @Override
    public boolean equals(Object other) {
        boolean retval = false;

        if (other != null) {
            if (other == this) {
                retval = true;
            }
            else {
                if (getClass() == other.getClass()) {
                    ConferenceCall c = (ConferenceCall)other;

                    if (c.getPhoneNumberId() == phoneNumberId) {
                        // A null start time on either side counts as a match, as do null
                        // participant or group lists below; id, invited list and calendar id are
                        // not compared.
                        if ((c.getStartTime() == null) ||
                                (startTime == null) ||
                                ((startTime != null && (c.getStartTime().equals(startTime))))) {
                            if (c.getDuration() == duration) {
                                if (DialinNumber.compareStrings(c.getTopic(), topic)) {
                                    if ((c.getParticipantList() == null) ||
                                            (participantList == null) ||
                                            ((participantList != null && c.getParticipantList().equals(participantList)))) {
                                        if ((c.getGroupList() == null) ||
                                                (groupList == null) ||
                                                ((groupList != null && c.getGroupList().equals(groupList)))) {
                                            retval = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return retval;
    }

    //return what should show up as the conference call start time
    //inour particular case, its  part from the start of the call that we're
    // interested in.
    public String getFormattedStart() {
        // Takes the first 20 characters of Date.toString, i.e. weekday, month, day and time to the
        // second plus a trailing space, dropping zone and year; startTime must be non-null.
        return startTime.toString().substring(0,20);
    }

    //used for sms and email send contents
    public String getTextSummary() {
        StringBuilder retval = new StringBuilder();

        // Summary is the start line, then the dial-in number's own summary when the id resolves,
        // then the topic (empty when unset).
        retval.append(startTime.toString().substring(0,20) + '\n');

        if (getDialinNumber() != null) {
            retval.append(getDialinNumber().getTextSummary() + "\n");
        }

        retval.append(getTopic());

        return retval.toString();
    }

    /*
     * Getters and setters for fields
     */

    public void setPhoneNumber(int id) {
        phoneNumberId = id;
    }

    public void setPhoneNumber(DialinNumber number) {
        if (number != null) {
            phoneNumberId = number.getId();
        }
    }

    public int getPhoneNumberId() {
        return phoneNumberId;
    }

    public DialinNumber getDialinNumber() {
        SettingsManager sm = SettingsManager.getInstance(null);
        // Looked up afresh on each call, so changes in SettingsManager are seen immediately;
        // returns whatever the lookup gives for an unknown id.
        DialinNumber number = sm.getDialinNumberById(phoneNumberId);
        return number;
    }

    public String getPhoneNumber() {
        SettingsManager sm = SettingsManager.getInstance(null);
        DialinNumber number = sm.getDialinNumberById(phoneNumberId);

        // No null check: the dial-in id must resolve to a stored number.
        return number.getPhoneNumber();
    }

    public boolean wantAlert() {
        return _wantAlert;
    }

    public void setAlert(boolean value) {
        _wantAlert = value;

        // Turning alerts on reschedules an existing alert to the current start time or creates
        // one; turning them off cancels it but keeps the object for later rescheduling.
        if (value) {
            if (alert != null) {
                alert.reschedule(startTime);
            }
            else {
                alert = new ScheduledConferenceAlert(startTime);
            }
        }
        else {
            if (alert != null) {
                alert.cancel();
            }
        }
    }

    public void setStartTime(Date when) {
        startTime = when;
    }

    public Date getStartTime() {
        return startTime;
    }

    public static Comparator<ConferenceCall> getStartTimeComparator() {
        return new Comparator<ConferenceCall> () {
            public int compare(ConferenceCall object1, ConferenceCall object2) {
                // Compares the millisecond values explicitly instead of subtracting, which avoids
                // overflow when a long difference is cast to int; both start times must be
                // non-null.
                return (object1.getStartTime().getTime() < object2.getStartTime().getTime()) ? -1 :
                        (object1.getStartTime().getTime() > object2.getStartTime().getTime()) ? 1 :
                                0;
            }
        };
    }

    public static Comparator<ConferenceCall> getStartTimeComparatorReverse() {
        return new Comparator<ConferenceCall> () {
            public int compare(ConferenceCall object1, ConferenceCall object2) {
                // Same comparison with the signs swapped, so sorting puts the latest call first.
                return (object1.getStartTime().getTime() < object2.getStartTime().getTime()) ? 1 :
                        (object1.getStartTime().getTime() > object2.getStartTime().getTime()) ? -1 :
                                0;
            }
        };
    }

    public void setDuration(long value) {
        if (value > 0) {
            duration = value;
        }
    }

    public long getDuration() {
        return duration;
    }

    public void setTopic(String subject) {
        topic = subject;
    }

    public String getTopic() {
        return topic != null ? topic : "";
    }

    public void setParticipantList(ArrayList<Integer> list) {
        participantList = list;
    }

    public ArrayList<Integer> getParticipantList() {
        return participantList;
    }

    public void addParticipant(Participant p) {
        if (participantList == null) {
            participantList = new ArrayList<Integer>();
        }

        SettingsManager sm = SettingsManager.getInstance(null);
        // The participant is first registered with SettingsManager and the returned object's id is
        // the one recorded.
        p = sm.addParticipant(p);

        // Skipping ids already present keeps each participant listed once even when several groups
        // share them.
        if (!ParticipantGroup.idIsMemberOf(p.getId(), participantList)) {
            participantList.add(new Integer(p.getId()));
        }
    }

    public boolean participantHasBeenAdded(int id) {
        return ParticipantGroup.idIsMemberOf(id, participantList);
    }

    public void addParticipant(int participantId, String name, String email, String phone, int inviteBy) {
        Participant p = new Participant(participantId, name, email, phone, inviteBy);
        addParticipant(p);
    }

    public void deleteParticipant(Participant who) {
        int count = participantList.size();

        for (int i=0;i<count;i++) {
            // Every entry with the matching id is removed; after each removal the group list is
            // pruned, and i is stepped back so the element shifted into this slot is checked.
            if (participantList.get(i).intValue() == who.getId()) {
                participantList.remove(i);
                updateGroupList();
                i--;
                count = participantList.size();
            }
        }
    }

    public void updateGroupList() {
        int count = 0;
        if (groupList != null) {
            count = groupList.size();
        }

        for (int i=0;i<count;i++) {
            Integer id = groupList.get(i);
            // A group is dropped once any of its members is gone from participantList or the group
            // is unknown to SettingsManager.
            if ((id != null) && (allGroupMembersPresent(id) == false)) {
                groupList.remove(i);
                i--;
                count = groupList.size();
            }
        }
    }

    public boolean allGroupMembersPresent(int gid) {
        boolean result = true;

        SettingsManager sm = SettingsManager.getInstance(null);
        ParticipantGroup g = sm.getGroup(gid);
        // Unknown groups and groups with a null member list count as incomplete; a group with an
        // empty member list counts as complete.
        if (g != null) {
            ArrayList<Integer> mlist = g.getParticipantList();
            if (mlist != null) {
                int count = mlist.size();

                for (int i=0;i<count;i++) {
                    Integer id = mlist.get(i);
                    if (participantList.contains(id) == false) {
                        result = false;
                    }
                }
            }
            else {
                result = false;
            }
        }
        else {
            result = false;
        }

        return result;
    }

    public Participant findParticipantByContactId(String id) {
        Participant result = null;

        if (id != null) {
            SettingsManager sm = SettingsManager.getInstance(null);
            // Maps the external contact id to a stored participant, then returns it only if that
            // participant's id is selected for this call.
            Participant p = sm.getParticipantByContactId(id);
            if (p != null) {
                result = getParticipantById(p.getId(), participantList);
            }
        }

        return result;
    }

    /**
     * Returns null when the list is null or lacks the id; otherwise fetches the participant from
     * SettingsManager, which may itself return null.
     */
    public static Participant getParticipantById(int findId, ArrayList<Integer> list) {
        Participant participant = null;

        if (list != null) {
            Integer id;
            int count = list.size();
            for (int i=0;i<count;i++) {
                id = list.get(i);
                if (findId == id.intValue()) {
                    SettingsManager sm = SettingsManager.getInstance(null);
                    participant = sm.getParticipantById(findId);
                    break;
                }
            }
        }

        return participant;
    }

    public void addInvited(Participant p) {
        if (invitedList == null) {
            invitedList = new ArrayList<Integer>();
        }

        // No duplicate check, so the same id can be recorded more than once.
        invitedList.add(new Integer(p.getId()));
    }

    public boolean isInvited(Participant p) {
        Participant found = getParticipantById(p.getId(), invitedList);
        return found != null;
    }

    public void resetInvitationsForResend() {
        if (invitedList != null) {
            invitedList.clear();
        }
    }

    public void setInvitedList(ArrayList<Integer> list) {
        invitedList = list;
    }

    public ArrayList<Integer> getInvitedList() {
        return invitedList;
    }

    public void setGroupList(ArrayList<Integer> list) {
        groupList = list;
    }

    public ArrayList<Integer> getGroupList() {
        return groupList;
    }

    public void addGroup(ParticipantGroup g) {
        if (groupList == null) {
            groupList = new ArrayList<Integer>();
        }

        // A group already selected is ignored entirely, so its members are not re-added.
        if (!ParticipantGroup.idIsMemberOf(g.getId(), groupList)) {
            groupList.add(new Integer(g.getId()));

            //add the group members
            ArrayList<Integer> members = g.getParticipantList();
            // The group's member list must be non-null here; members unknown to SettingsManager
            // are skipped.
            int count = members.size();
            if (count > 0) {
                SettingsManager sm = SettingsManager.getInstance(null);
                Participant datum;

                for (int i=0;i<count;i++) {
                    datum = sm.getParticipantById(members.get(i));
                    if (datum != null) {
                        addParticipant(datum);
                    }
                }
            }
        }
    }

    private boolean participantInOtherGroup(Participant p, ParticipantGroup g) {
        boolean result = false;
        SettingsManager sm = SettingsManager.getInstance(null);

        int count = groupList.size();

        for (int i=0;i<count;i++) {
            try {
                // Scans every selected group except g; any exception while checking one entry is
                // swallowed and the scan moves on.
                if (groupList.get(i).intValue() != g.getId()) {
                    ParticipantGroup otherGroup = sm.getGroup(groupList.get(i).intValue());

                    if (otherGroup != null) {
                        if (ParticipantGroup.idIsMemberOf(p.getId(), otherGroup.getParticipantList())) {
                            //its a member of this one too.
                            result = true;
                        }
                    }
                }
            }
            catch (Exception ex) {
                //continue
            }
        }

        return result;
    }

    public void deleteGroup(ParticipantGroup g) {
        int count = 0;

        if (groupList != null) {
            count = groupList.size();
        }

        SettingsManager sm = SettingsManager.getInstance(null);

        for (int i=0;i<count;i++) {
            if (groupList.get(i).intValue() == g.getId()) {
                // The group entry is removed before its members are checked, so membership in g
                // itself never keeps a participant.
                groupList.remove(i);
                Participant datum;

                //remove members of the group as well.
                ArrayList<Integer> members = g.getParticipantList();
                int mcount = 0;
                if (members != null) {
                    mcount = members.size();
                }

                if (mcount > 0) {
                    for (int n=0;n<mcount;n++) {
                        datum = sm.getParticipantById(members.get(n));
                        if (datum != null) {
                            // Members shared with another selected group stay; deleteParticipant
                            // may also prune further groups that become incomplete.
                            if (!participantInOtherGroup(datum, g)) {
                                deleteParticipant(datum);
                            }
                        }
                    }
                }

                i--;
                // Count is re-read because both this removal and the group pruning in
                // deleteParticipant can shrink groupList.
                count = groupList.size();
            }
        }
    }

    public boolean validInvitationMethod(int how) {
        // Accepts only the email and SMS values; invitationMethodBoth (3) returns false.
        return (how == invitationMethodEmail || how == invitationMethodSms);
    }

    public void setId(int value) {
        id = value;
    }

    public int getId() {
        return id;
    }

    public void setCalendarId(String value) {
        calendarId = value;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public int getNoOfParticipants() {
        return m_noOfParticipants;
    }

    public void setNoOfParticipants(int no) {
        m_noOfParticipants = no;
    }

    public boolean getWantsRecording() {
        return m_wantsRecording;
    }

    public void setWantsRecording(boolean wants) {
        m_wantsRecording = wants;
    }

    /*
     * Serial/deserial functions for a conf call here
     */

    public String serializeParticipants() {
        // ArrayList.toString yields the bracketed form, e.g. "[4, 7]", which
        // deserializeStringToList reads back.
        return participantList.toString();
    }

    private void deserializeStringToList(String input, ArrayList<Integer> list) {
        // Strips the outer brackets and splits on comma-space: "[4, 7]" gives "4" and "7"; "[]"
        // gives a single empty string, which the length check skips.
        String [] data = input.substring(1, input.length()-1).split(", ");
        int len = data.length;
        int id;
        Integer datum;

        for (int n=0;n<len;n++) {
            if (data[n].length() >= 1) {
                try {
                    id = Integer.parseInt(data[n]);
                    datum = Integer.valueOf(id);
                    // Parsed ids are appended, so deserializing into a non-empty list keeps its
                    // existing entries.
                    list.add(datum);
                }
                catch (Exception ex) {
                    // An unparsable entry is logged and skipped; the remaining entries are still
                    // read.
                    DiagnosticsLog.addMessage("Exception extracting list data","deserializeStringToList", DiagnosticsLog.logLevelError);
                    DiagnosticsLog.addMessage("Message: " + ex.getMessage(),"deserializeStringToList", DiagnosticsLog.logLevelError);
                }
            }
        }
    }

    public void deserializeParticipants(String input) {
        deserializeStringToList(input, participantList);
    }

    public String serializeGroups() {
        return groupList.toString();
    }

    public void deserializeGroups(String input) {
        deserializeStringToList(input, groupList);
    }

    public String serializeInvitations() {
        return invitedList.toString();
    }

    public void deserializeInvitations(String input) {
        deserializeStringToList(input, invitedList);
    }

    public static final String getDirectRecordingURI(String indirectURI) {
        String s = null;

        if (indirectURI != null) { //indirect link carries the recording in R= and E= query parameters
            int rpos = indirectURI.indexOf("R=");

            // Requires at least five characters before "R=" and before "E="; any missing piece
            // makes the method return null.
            if (rpos >= 5) {
                rpos += 2;

                // The search for '&' begins two characters into the R value; e.g.
                // "page?R=abc&E=xyz" gives R value "abc" and E value "xyz".
                int amppos = indirectURI.indexOf("&", rpos + 2);

                if (amppos >= 5) {
                    String rs = indirectURI.substring(rpos, amppos);

                    int epos = indirectURI.indexOf("E=");
                    if (epos >= 5) {
                        epos += 2;
                        // The E value runs to the end of the input, so it must be the last
                        // parameter.
                        String es = indirectURI.substring(epos);
                        s = "http://www.media-host.example/Recordings/ConferenceRecording-" + rs + "-" + es +
                            ".mp3";
                    }
                }
            }
        }

        return s;
    }
}
