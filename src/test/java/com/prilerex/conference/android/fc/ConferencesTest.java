package com.prilerex.conference.android.fc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import android.database.sqlite.SQLiteDatabase;
import com.aldanor.common.v10.util.BaseDatabaseAdaptor;
import java.io.File;
import host.Host;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the upcoming conferences (CopyConference) with Call now, Edit, Delete and Copy. */
@RunWith(RobolectricTestRunner.class)
public class ConferencesTest {
    static final String PASSWORD = "secret1";
    private Host h;

    @After
    public void close() {
        if (h != null) h.close();
    }

    /** From the app's start: sign-up and login; returns on Home. */
    static void logIn(Host h, String email) {
        h.signUpAndLogIn("Alex", "Moss", email, PASSWORD);
    }

    /** From Home, through EditDetails: a call at start with the topic (recorded if asked); back on Home. */
    static void schedule(Host h, String email, Calendar start, String topic, boolean recording) {
        int before = h.server.conferenceCount(email);
        h.click(R.id.schedule_new_text);
        h.waitFor(EditDetails.class, 2000);
        ScheduleTest.pickStart(h, start);
        if (recording) {
            h.click(R.id.edit_details_recording_button);
            h.waitFor(SelectRecordingEnabled.class, 2000);
            h.clickListItem(R.id.single_select_dialog_item_list, 1);
            h.waitFor(EditDetails.class, 2000);
        }
        h.type(R.id.edit_details_subject_value, topic);
        h.click(R.id.edit_details_save_button);
        h.waitFor(Home.class, 10000);
        assertEquals(before + 1, h.server.conferenceCount(email));
    }

    /** The dial string of the last call placed: the tel: URI's part after "tel:", decoded. */
    static String lastDialled(Host h) {
        Intent call = null;
        for (Intent i : h.outside) if (Intent.ACTION_CALL.equals(i.getAction())) call = i;
        assertEquals("tel", call.getData().getScheme());
        return android.net.Uri.decode(call.getData().getEncodedSchemeSpecificPart());
    }

    static String webSession(String email) throws Exception {
        return ScheduleTest.web("Auth", new JSONObject().put("_usn", email).put("_pwd", PASSWORD)).getString("_stok");
    }

    /** The account's upcoming conferences as the server has them. */
    static JSONArray serverConferences(String email) throws Exception {
        return ScheduleTest.web("GetUpcomingConferences", new JSONObject().put("SessionToken", webSession(email))
            .put("MaxRecordCount", "200").put("LastSyncGMT", "0")).getJSONArray("Conferences");
    }

    private void openUpcoming() {
        h.menu(ApplicationMenu.CONFERENCES_ID);
        h.waitFor(ListMenu.class, 2000);
        h.clickListItem(R.id.menu, 0);
        h.waitFor(CopyConference.class, 2000);
    }

    private int rows() {
        return ((ListView) h.view(R.id.scheduled_conference_list)).getAdapter().getCount();
    }

    @Test
    public void upcomingCallNowEditDeleteCopy() throws Exception {
        String email = "alex@example.com";
        h = Host.start();
        logIn(h, email);
        schedule(h, email, ScheduleTest.tomorrowAt(10), "Alpha", false);
        // Home's next call: its start button is off until 4 minutes before the start.
        assertTrue(h.waitUntil(() -> h.screenText().contains("Alpha"), 5000));
        ListView next = (ListView) h.view(R.id.upcoming_conference_list);
        assertFalse(next.getAdapter().getView(0, null, next).findViewById(R.id.StartCallButton).isEnabled());
        openUpcoming();
        assertTrue(h.screenText(), h.screenText().contains("Alpha"));

        // Copy: EditDetails on a copy, saved as a new call two hours later.
        h.contextMenu(R.id.scheduled_conference_list, 0, ApplicationMenu.CLONE_EDIT_CALL);
        h.waitFor(EditDetails.class, 2000);
        ScheduleTest.pickStart(h, ScheduleTest.tomorrowAt(12));
        h.click(R.id.edit_details_save_button);
        h.waitFor(CopyConference.class, 10000);
        assertEquals(2, h.server.conferenceCount(email));
        assertEquals(2, rows());

        // Edit the first: the old conference is cancelled and the edited one saved.
        int oldId = serverConferences(email).getJSONObject(0).getInt("ConferenceId");
        h.contextMenu(R.id.scheduled_conference_list, 0, ApplicationMenu.VIEW_EDIT_CALL);
        h.waitFor(EditDetails.class, 2000);
        h.type(R.id.edit_details_subject_value, "Alpha review");
        h.click(R.id.edit_details_save_button);
        h.waitFor(CopyConference.class, 10000);
        JSONArray confs = serverConferences(email);
        assertEquals(2, confs.length());
        java.util.Set<String> subjects = new java.util.TreeSet<>();
        for (int i = 0; i < confs.length(); i++) {
            assertTrue(oldId != confs.getJSONObject(i).getInt("ConferenceId"));
            subjects.add(confs.getJSONObject(i).getString("Subject"));
        }
        assertEquals("[Alpha, Alpha%20review]", subjects.toString());
        assertTrue(h.screenText(), h.screenText().contains("Alpha review"));

        // Call now dials the conference's bridge with the organizer sequence.
        String number = android.net.Uri.decode(confs.getJSONObject(0).getJSONObject("DialInNumber").getString("FormattedNumber"));
        h.contextMenu(R.id.scheduled_conference_list, 0, ApplicationMenu.CALL_NOW);
        assertTrue(lastDialled(h), lastDialled(h).startsWith(number + ",,"));

        // Delete, confirmed: gone from the server, and the screen closes.
        h.contextMenu(R.id.scheduled_conference_list, 1, ApplicationMenu.DELETE_CALL);
        h.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(h.waitUntil(() -> h.top().getClass() != CopyConference.class, 10000));
        assertEquals(1, h.server.conferenceCount(email));
        openUpcoming();
        assertEquals(1, rows());
        assertTrue(h.screenText(), h.screenText().contains("Alpha review"));
    }

    /** The conference was cancelled elsewhere (the web site): the server refuses the delete with 28. */
    @Test
    public void deleteRefusedByServer() throws Exception {
        String email = "robin@example.com";
        h = Host.start();
        logIn(h, email);
        schedule(h, email, ScheduleTest.tomorrowAt(9), "Gamma", false);
        openUpcoming();
        int id = serverConferences(email).getJSONObject(0).getInt("ConferenceId");
        JSONObject d = ScheduleTest.web("CancelScheduledConference", new JSONObject().put("SessionToken", webSession(email)).put("ConferenceId", id));
        assertTrue(d.getBoolean("Success"));
        h.contextMenu(R.id.scheduled_conference_list, 0, ApplicationMenu.DELETE_CALL);
        h.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(h.waitUntil(() -> h.dialog() != null && h.screenText().contains(
            h.app.getString(R.string.confirm_failed_no_charges)), 10000));
        assertEquals(CopyConference.class, h.top().getClass());
        assertFalse(h.outside.stream().anyMatch(i -> Intent.ACTION_CALL.equals(i.getAction())));
    }

    /** Calls kept by an older version (table version 1 or 2) load after the upgrade. */
    @Test
    public void olderCallTableIsUpgraded() {
        h = Host.start();
        SettingsManager sm = SettingsManager.getInstance(h.app);
        BaseDatabaseAdaptor.addTableClass(ConferenceCallDatabaseAdaptor.class);
        for (int version = 1; version <= 2; version++) {
            File file = h.app.getDatabasePath("GCP_Oldv_" + version + ".db");
            file.getParentFile().mkdirs();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            String alert = version == 2 ? ", alert" : ""; // version 2 added the alert column
            db.execSQL("create table ConferenceCalls (_key integer primary key autoincrement, call_id integer not null, "
                + "dialin integer not null, start long not null, duration long not null, topic text not null, "
                + "invite integer not null, participants text not null, groups text not null, invitations text not null, "
                + "calendar text" + (version == 2 ? ", alert int not null)" : ")"));
            // The user's file holds every table, and each table's upgrade steps run on it.
            db.execSQL("create table DialinNumbers (_key integer primary key autoincrement)");
            db.execSQL("insert into ConferenceCalls (call_id, dialin, start, duration, topic, invite, participants, groups, "
                + "invitations, calendar" + alert + ") values (5, 1, 1000000, 3600000, 'Weekly', 0, '[]', '[]', '[]', ''"
                + (version == 2 ? ", 1" : "") + ")");
            db.setVersion(version);
            db.close();

            ConferenceCallDatabaseAdaptor calls = new ConferenceCallDatabaseAdaptor(h.app, "Old", "v" + version, sm);
            assertTrue(calls.loadData());
            assertEquals("Weekly", sm.copyPreviousConferenceCalls().get(0).getTopic());
        }
    }

    /** A dial-in entry keeps its alternate number; its escape sequences may be left out, and one may be null. */
    @Test
    public void dialinEntryAlternateNumberAndOptionalEscapes() throws Exception {
        h = Host.start();
        JSONObject din = new JSONObject().put("DINType", 1).put("FormattedNumber", "020 7946 0000")
            .put("AlternateNumber", "020 7946 0001").put("AccessCode", "123456").put("FormattedAccessCode", "123 456")
            .put("OrganizerCode", "654321").put("FormattedOrganizerCode", "654 321")
            .put("EscapeSequences", new JSONArray()
                .put(new JSONObject().put("Type", "Organizer_ReqAniMap").put("Sequence", JSONObject.NULL))
                .put(new JSONObject().put("Type", "Organizer").put("Sequence", "#1")));
        DialinNumber dn = DialinNumber.parseDialinNumber(new JSONObject().put("DialInNumber", din));
        assertEquals("020 7946 0001", dn.getAlternatePhoneNumber());
        // Without its organizer sequence the entry gives no number to dial.
        assertNull(dn.getPhoneContactString(SettingsManager.getInstance(h.app), h.app, false));
        din.remove("EscapeSequences");
        assertNotNull(DialinNumber.parseDialinNumber(new JSONObject().put("DialInNumber", din)));
    }
}
