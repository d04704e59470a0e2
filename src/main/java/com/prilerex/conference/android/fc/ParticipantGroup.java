/*
 * Describes a named group as a list of participant ids, while the Participant objects themselves
 * live in the SettingsManager singleton and are fetched by id when needed. Adding a member
 * registers the participant with that manager and stores the returned id once. The member list can
 * be written out as ArrayList's bracketed text form and read back. A static comparator orders
 * groups by name.
 */
package com.prilerex.conference.android.fc;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.ArrayList;
import java.util.Comparator;

public class ParticipantGroup {

	/**
	 * Stays at -1 when the no-argument constructor is used and setId is never called.
	 */
	private int id = -1;
	private String name = null;
	private ArrayList<Integer> members;
	
	public ParticipantGroup() {
		members = new ArrayList<Integer>();
	}
	
	public ParticipantGroup(int id, String name) {
		this.id = id;
		this.name = name;
		members = new ArrayList<Integer>();
	}
	
	public ParticipantGroup clone() {
		ParticipantGroup clone_copy = new ParticipantGroup();
		
		clone_copy.setId(id);
		// name must not be null here, because new String(null) throws NullPointerException.
		clone_copy.setName(new String(name));
		// The copied list holds the same Integer values, so adding or removing members in the
		// clone does not change this group.
		@SuppressWarnings("unchecked")
		ArrayList<Integer> clonedMembers = (ArrayList<Integer>)members.clone();
		clone_copy.setMemberList(clonedMembers);
		
		return clone_copy;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return(name);
	}
	
	public int getId() {
		return(id);
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public void setMemberList(ArrayList<Integer> list){
		// Stores the caller's list itself, so later changes to that list show up in the group.
		members = list;
	}
	
	public ArrayList<Integer> getParticipantList(){
		return(members);
	}
	
	public void addParticipant(Participant newParticipant){
		if (members == null) {
			members = new ArrayList<Integer>();
		}
		
		// The id recorded is taken from the participant the manager returns, and duplicate ids are
		// skipped.
		Participant participant = SettingsManager.getInstance(null).addParticipant(newParticipant);
		
		if (!idIsMemberOf(participant.getId(), members)) {
			members.add(participant.getId());
		}
	}
	
	/**
	 * Linear scan by int value; a null or empty list gives false.
	 */
	static public boolean idIsMemberOf(int id, ArrayList<Integer> list){
		boolean ret = false;
		
		int count = 0;
		if (list != null) count = list.size(); 
		for (int i=0;i<count;i++){
			if(list.get(i).intValue() == id) {
				ret = true;
				break;
			}
		}
		
		return(ret);
	}
	
	public Participant findParticipantContactId(String id) {
		Participant foundParticipant = null;

		if (id != null) {
			SettingsManager sm = SettingsManager.getInstance(null);

			int count = members.size();
			for (int i = 0; i < count; i++){
				Participant p = sm.getParticipantById(members.get(i).intValue());
				if (p != null) {
					if (p.getContactId() != null) {
		    			// Exact, case-sensitive match; the first member whose contact id matches
		    			// is returned, otherwise null.
		    			if (p.getContactId().compareTo(id) == 0) {
		    				foundParticipant = p;
		    				break;
		    			}
					}
				}
			}
		}

		return foundParticipant;
	}

	public void deleteParticipant(Participant who){
		if (members != null) {
			int count = members.size();
			for(int i=0;i<count;i++){
				if(members.get(i).intValue()==who.getId()) {
					members.remove(i);
					// Stepping back re-checks the element that shifted into slot i, so every copy
					// is removed; for example [4, 4, 9] without 4 becomes [9].
					i--;
					count = members.size();
				}
			}
		}
	}
	
	public String serializeMembers() {
		// Produces text such as "[4, 9]", or "[]" for an empty group.
		return(members.toString());
	}
	
	/**
	 * Appends to the current members rather than replacing them. Example: "[4, 9]" has its
	 * brackets stripped and is split into 4 and 9; "[]" leaves one empty piece, whose parse
	 * failure is logged and nothing is added.
	 */
	public void deserializeMembers(String input){
		String inputClean = input.substring(1,input.length()-1);
		String [] data = inputClean.split(", ");
		for(int n=0;n<data.length;n++) {
			try	{
				int id = Integer.parseInt(data[n]);
				members.add(id);
			} catch (Exception e){
				DiagnosticsLog.addMessage("Exception making group member list",
						"deserializeMembers", DiagnosticsLog.logLevelError);
				DiagnosticsLog.addMessage("Message: " + e.getMessage(),
						"deserializeMembers", DiagnosticsLog.logLevelError);
			}
		}
	}
	
	public static Comparator<ParticipantGroup> getAlphaNameComperator() { 
        return m_alphaNameSort; 
    } 
	
	private static Comparator<ParticipantGroup> m_alphaNameSort = new Comparator<ParticipantGroup>() { 
        public int compare(ParticipantGroup object1, ParticipantGroup object2) { 
              // Case-sensitive String order; a group with a null name throws NullPointerException.
              return object1.getName().compareTo(object2.getName());   
        } 
   }; 
}
