/*
 * Tests choosing invitees for a new call. The login uses three address-book contacts, the third
 * with no email. Contacts are ticked on NewSelectParticipants, and Save or Cancel returns to
 * NewParticipantList. There the SMS and email invitation buttons and the delete context item
 * change the list, and the list's Save or Cancel decides whether EditDetails keeps the changes.
 * Button state is read from the drawable resource each row's image button was created from. Other
 * tests drive search intents, Participant equality and the participant database adaptor directly.
 */
package com.prilerex.conference.android.fc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ListView;

import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the invitees of a new call (NewParticipantList) picked from the contacts (NewSelectParticipants). */
@RunWith(RobolectricTestRunner.class)
public class InviteesTest {
    private Host h;

    @After
    public void close() {
        if (h != null) h.close();
    }

    /** Logged in with three address-book contacts, on NewSelectParticipants of a new call. */
    private void openContacts() {
        h = Host.start(phone -> {
            phone.contacts.add("Ann Lee", "+12405550101", "ann.lee@example.com");
            phone.contacts.add("Bob Stone", "+12405550102", "bob.stone@example.com");
            // Cal Diaz has no email, so an email search must never match him.
            phone.contacts.add("Cal Diaz", "+12405550103", null);
        });
        h.signUpAndLogIn("Kim", "Park", ScheduleTest.EMAIL, ScheduleTest.PASSWORD);
        h.click(R.id.schedule_new_text);
        h.waitFor(EditDetails.class, 2000);
        ScheduleTest.openContactPicker(h);
    }

    /** The image a row's button shows, as the drawable resource it was made from. */
    private int icon(int row, int button) {
        ListView list = (ListView) h.view(R.id.participants_list);
        // Rows exist as children only after populateItems, and getChildAt below needs them.
        shadowOf(list).populateItems();
        ImageButton b = (ImageButton) list.getChildAt(row).findViewById(button);
        // The drawable is compared by the resource id it was inflated from, which tells the on and
        // off icons apart.
        return shadowOf(b.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void chooseInvitees() {
        openContacts();
        String screen = h.screenText();
        assertTrue(screen, screen.contains("Ann Lee") && screen.contains("Bob Stone") && screen.contains("Cal Diaz"));
        h.clickListItem(R.id.participants_list, 2);
        h.clickListItem(R.id.participants_list, 1);
        h.clickListItem(R.id.participants_list, 0);
        // Ticking row 2 and then ticking it again clears it, so only rows 0 and 1 stay on.
        h.clickListItem(R.id.participants_list, 2); // off again
        assertEquals(R.drawable.fc_check_on, icon(0, R.id.rightButton));
        assertEquals(R.drawable.fc_check_on, icon(1, R.id.rightButton));
        assertEquals(R.drawable.check_off, icon(2, R.id.rightButton));
        // Cancel drops the picks, so the invitee list comes back empty and the next picker opens
        // with row 0 unticked.
        h.click(R.id.cancelButton);
        h.waitFor(NewParticipantList.class, 2000);
        assertTrue(h.screenText().contains(h.app.getString(R.string.no_participants_label)));

        h.click(R.id.addParticipantButton);
        h.waitFor(NewSelectParticipants.class, 2000);
        assertEquals(R.drawable.check_off, icon(0, R.id.rightButton));
        h.clickListItem(R.id.participants_list, 0);
        h.clickListItem(R.id.participants_list, 1);
        h.click(R.id.saveButton);
        h.waitFor(NewParticipantList.class, 2000);
        screen = h.screenText();
        assertTrue(screen, screen.contains("Ann Lee") && screen.contains("Bob Stone") && !screen.contains("Cal Diaz"));
        // By SMS unless changed; email for all, then no SMS for Bob.
        assertEquals(R.drawable.fc_smsinvite_on, icon(0, R.id.rightButton));
        assertEquals(R.drawable.emailinvite_off, icon(0, R.id.leftButton));
        h.click(R.id.emailInvitationAllButton);
        // The right button on row 1 turns Bob's SMS off, while the email-for-all press just before
        // it leaves both email icons on.
        h.clickInListItem(R.id.participants_list, 1, R.id.rightButton);
        assertEquals(R.drawable.fc_emailinvite_on, icon(0, R.id.leftButton));
        assertEquals(R.drawable.fc_emailinvite_on, icon(1, R.id.leftButton));
        assertEquals(R.drawable.fc_smsinvite_on, icon(0, R.id.rightButton));
        assertEquals(R.drawable.smsinvite_off, icon(1, R.id.rightButton));

        h.longClickListItem(R.id.participants_list, 1);
        h.contextMenu(ApplicationMenu.DELETE_PARTICIPANT);
        assertFalse(h.screenText().contains("Bob Stone"));
        // Save carries the list without Bob back to EditDetails, and reopening the list shows Ann
        // with both invitations kept.
        h.click(R.id.saveButton);
        h.waitFor(EditDetails.class, 2000);

        h.click(R.id.edit_details_edit_participant_button);
        h.waitFor(NewParticipantList.class, 2000);
        screen = h.screenText();
        assertTrue(screen, screen.contains("Ann Lee") && !screen.contains("Bob Stone"));
        assertEquals(R.drawable.fc_emailinvite_on, icon(0, R.id.leftButton));
        assertEquals(R.drawable.fc_smsinvite_on, icon(0, R.id.rightButton));
        h.longClickListItem(R.id.participants_list, 0);
        h.contextMenu(ApplicationMenu.DELETE_PARTICIPANT);
        assertFalse(h.screenText().contains("Ann Lee"));
        // Cancel throws away the removal of Ann, so reopening the list shows her again.
        h.click(R.id.cancelButton);
        h.waitFor(EditDetails.class, 2000);
        h.click(R.id.edit_details_edit_participant_button);
        h.waitFor(NewParticipantList.class, 2000);
        assertTrue(h.screenText().contains("Ann Lee"));
    }

    /** The search that Android delivers to the screen as a new intent with the query. */
    private void search(String query, String... shown) {
        // The query arrives as an ACTION_SEARCH intent aimed at the picker, as the search
        // framework would deliver it.
        h.startActivity(new Intent(Intent.ACTION_SEARCH).setClass(h.app, NewSelectParticipants.class)
            .putExtra(SearchManager.QUERY, query));
        h.waitFor(NewSelectParticipants.class, 2000);
        String[] all = {"Ann Lee", "Bob Stone", "Cal Diaz"};
        // The wait's result is not asserted, and the loop below then checks each contact on its
        // own.
        h.waitUntil(() -> ((ListView) h.view(R.id.participants_list)).getAdapter().getCount() == shown.length, 2000);
        String screen = h.screenText();
        for (String name : all) {
            // Each contact must be on screen exactly when it is in the expected list, so an extra
            // match fails as well as a missing one.
            assertEquals(query + ": " + screen, java.util.Arrays.asList(shown).contains(name), screen.contains(name));
        }
        h.back();
    }

    @Test
    public void searchFiltersContacts() {
        openContacts();
        // Bob is ticked before searching, and the searches must still filter him out where he does
        // not match.
        h.clickListItem(R.id.participants_list, 1); // Bob Stone ticked
        search("lee", "Ann Lee");
        search("STONE@", "Bob Stone");
        // Number searches match digit runs of a contact's mobile, and 0103 appears only in Cal's
        // number.
        search("0103", "Cal Diaz");
        search("0102", "Bob Stone");
        // The domain matches Ann and Bob through their emails, and Cal, with no email, is left
        // out.
        search("example.com", "Ann Lee", "Bob Stone");
    }

    @Test
    public void contactTickedAgainKeepsItsInvitationAndHeadersNeedNoCall() {
        openContacts();
        h.clickListItem(R.id.participants_list, 0); // Ann Lee
        h.click(R.id.saveButton);
        h.waitFor(NewParticipantList.class, 2000);
        h.click(R.id.addParticipantButton);
        h.waitFor(NewSelectParticipants.class, 2000);
        h.clickListItem(R.id.participants_list, 0); // off
        // Turning Ann off and on again must keep her existing invitation rather than reset it, so
        // adding email then gives the combined value 3 checked below.
        h.clickListItem(R.id.participants_list, 0); // and on again
        h.click(R.id.cancelButton);
        h.waitFor(NewParticipantList.class, 2000);
        h.clickInListItem(R.id.participants_list, 0, R.id.leftButton); // email too
        h.click(R.id.saveButton);
        h.waitFor(EditDetails.class, 2000);
        SettingsManager sm = SettingsManager.getInstance(null);
        assertEquals(3, sm.getParticipantById(sm.getDraftConferenceCall().getParticipantList().get(0)).getInvitationMethod());

        // With no draft call, the all-email and all-SMS buttons must do nothing harmful, and the
        // screen stays on top.
        sm.setDraftConferenceCall((ConferenceCall) null); // no call is being drafted
        h.startActivity(new Intent(h.app, NewParticipantList.class));
        h.click(R.id.emailInvitationAllButton);
        h.click(R.id.textInvitationAllButton);
        assertEquals(NewParticipantList.class, h.top().getClass());
    }

    /** Participants equal by name, email and mobile are one entry of a hash set. */
    @Test
    public void equalParticipantsAreOneHashEntry() {
        java.util.Set<Participant> set = new java.util.HashSet<>();
        set.add(new Participant(1, "Ann Lee", "ann.lee@example.com", "+12405550101", 1));
        set.add(new Participant(2, "Ann Lee", "ann.lee@example.com", "+12405550101", 2));
        // The ids 1 and 2 and the last constructor argument differ, yet the set keeps one entry,
        // so equality and the hash ignore them.
        assertEquals(1, set.size());
    }

    /** Stored invitees: a deleted one stays deleted, a save does not double them, one without a name updates. */
    @Test
    public void storedInviteesFollowTheList() {
        h = Host.start();
        SettingsManager sm = SettingsManager.getInstance(h.app);
        ParticipantDatabaseAdaptor people = new ParticipantDatabaseAdaptor(h.app, "Inv", "p", sm);
        Participant ann = sm.addParticipant(new Participant(-1, "Ann Lee", "ann@example.com", "2405550101", 0));
        // Saving twice and then loading must still give one participant, so a save does not
        // duplicate rows.
        assertTrue(people.saveData());
        assertTrue(people.saveData());
        assertTrue(people.loadData());
        assertEquals(1, sm.copyParticipants().size());
        sm.deleteParticipant(ann);
        // After the delete, a save and a reload leave no participants, so the removed row does not
        // come back from the table.
        assertTrue(people.saveData());
        people.loadData();
        assertTrue(sm.copyParticipants().isEmpty());

        people.open();
        long key = people.insertRecord(ann);
        // A record updated with a null name reads back with the name Unknown.
        ann.setName(null);
        assertTrue(people.updateRecord(key, ann));
        assertEquals("Unknown", people.getParticipantRecord(key).getName());
        people.close();
    }
}
