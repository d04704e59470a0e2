package com.prilerex.conference.android.fc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;

import com.aldanor.common.v10.util.BaseBackgroundThread;

import host.Host;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/** Job: schedule a call (EditDetails and its pickers), its errors, and the background sync. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    static final String EMAIL = "kim.park@example.com", PASSWORD = "secret1";
    private Host h;

    @After
    public void close() {
        if (h != null) h.close();
    }

    /** Tomorrow at hour:00, local time. */
    static Calendar tomorrowAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** On EditDetails: sets the date, then the time, on the pickers and presses their OK. */
    static void pickStart(Host h, Calendar when) {
        h.click(R.id.edit_details_edit_date_button);
        ((DatePickerDialog) h.dialog()).getDatePicker().updateDate(
            when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        h.dialogButton(DialogInterface.BUTTON_POSITIVE);
        ((TimePickerDialog) h.dialog()).updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        h.dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** On EditDetails: opens the picker behind button and taps its row. */
    static void pick(Host h, int button, Class<? extends android.app.Activity> picker, int row) {
        h.click(button);
        h.waitFor(picker, 2000);
        h.clickListItem(R.id.single_select_dialog_item_list, row);
        h.waitFor(EditDetails.class, 2000);
    }

    /** On EditDetails: opens the invitee list, then its contact picker. */
    static void openContactPicker(Host h) {
        h.click(R.id.edit_details_edit_participant_button);
        h.waitFor(NewParticipantList.class, 2000);
        h.click(R.id.addParticipantButton);
        h.waitFor(NewSelectParticipants.class, 2000);
    }

    /** The message of the alert that shows, which the user then dismisses with OK. */
    static String alert(Host h) {
        assertNotNull("no alert shows", h.dialog());
        String text = h.screenText();
        h.dialogButton(DialogInterface.BUTTON_POSITIVE);
        return text;
    }

    /** The provider's web site, another client of the same API: one request to the stand-in. */
    static JSONObject web(String op, JSONObject req) throws Exception {
        String base = op.equals("Auth") ? "secure_short/" : "secure_api/";
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + Host.PORT + "/" + base + op).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("req", req).toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject d = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("d");
        assertTrue(d.toString(), d.optBoolean("Success", d.optBoolean("_S")));
        return d;
    }

    /** A web-site session of the account. */
    static String webSession() throws Exception {
        return web("Auth", new JSONObject().put("_usn", EMAIL).put("_pwd", PASSWORD)).getString("_stok");
    }

    /** The account's upcoming conferences as the server has them. */
    static JSONArray serverConferences() throws Exception {
        return web("GetUpcomingConferences", new JSONObject().put("SessionToken", webSession())
            .put("MaxRecordCount", "200").put("LastSyncGMT", "0")).getJSONArray("Conferences");
    }

    @Test
    public void scheduleCallWithTwoInvitees() throws Exception {
        h = Host.start(phone -> {
            phone.contacts.add("Ann Lee", "+12405550101", "ann.lee@example.com");
            phone.contacts.add("Bob Stone", "+12405550102", "bob.stone@example.com");
        });
        h.signUpAndLogIn("Kim", "Park", EMAIL, PASSWORD);
        // Recording is a paid feature; the Get that Home's start sends brings it to the app.
        h.server.setFeature(EMAIL, "TollRecording", true);
        assertTrue(h.waitUntil(() -> SettingsManager.getInstance(null).isFeatureEnabled(FeatureInfo.Feature.kTollRecording), 8000));
        h.click(R.id.schedule_new_text);
        h.waitFor(EditDetails.class, 2000);
        Calendar start = tomorrowAt(10);
        pickStart(h, start);
        pick(h, R.id.edit_details_edit_duration_button, SelectDuration.class, 2);        // 55 min
        pick(h, R.id.edit_details_phone_number_button, SelectDialinType.class, 0);       // toll
        pick(h, R.id.edit_details_participants_button, SelectNoOfParticipants.class, 7); // 8 callers
        assertEquals(View.VISIBLE, h.view(R.id.edit_details_recording_button).getVisibility());
        pick(h, R.id.edit_details_recording_button, SelectRecordingEnabled.class, 1);    // yes
        h.type(R.id.edit_details_subject_value, "Budget review");

        openContactPicker(h);
        h.clickListItem(R.id.participants_list, 0); // Ann Lee
        h.clickListItem(R.id.participants_list, 1); // Bob Stone
        h.click(R.id.saveButton);
        h.waitFor(NewParticipantList.class, 2000);
        // Invitations go by SMS unless the user changes it: Bob is invited by email instead.
        h.clickInListItem(R.id.participants_list, 1, R.id.leftButton);
        h.clickInListItem(R.id.participants_list, 1, R.id.rightButton);
        h.click(R.id.saveButton);
        h.waitFor(EditDetails.class, 2000);
        String screen = h.screenText();
        assertTrue(screen, screen.contains("55 min") && screen.contains("8") && screen.contains("Yes"));
        h.click(R.id.edit_details_save_button);
        h.waitFor(Home.class, 10000);
        assertTrue(h.waitUntil(() -> h.screenText().contains("Budget review"), 8000));
        // Bob's invitation goes out by email, through the server.
        assertTrue(h.waitUntil(() -> h.server.account(EMAIL).has("emails"), 8000));
        JSONArray recips = h.server.account(EMAIL).getJSONArray("emails").getJSONObject(0).getJSONArray("_recips");
        assertEquals(1, recips.length());
        assertEquals("bob.stone@example.com", recips.getJSONObject(0).getString("_e"));

        JSONArray confs = serverConferences();
        assertEquals(1, confs.length());
        JSONObject c = confs.getJSONObject(0);
        assertEquals(start.getTimeInMillis() / 1000, c.getLong("ISOStart_GMT"));
        assertEquals(55, c.getInt("DurationMinutes"));
        assertEquals(8, c.getInt("Parties"));
        assertTrue(c.getBoolean("WantRecording"));
        assertEquals(2, c.getJSONArray("Participants").length());
        String number = android.net.Uri.decode(c.getJSONObject("DialInNumber").getString("FormattedNumber"));
        String code = c.getJSONObject("DialInNumber").getString("FormattedAccessCode");
        assertTrue(h.screenText().contains(number));

        // Ann by SMS, and no SMS to Bob, who comes after her.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+12405550101", sms.getDestinationAddress());
        assertTrue(sms.getText(), sms.getText().contains("Kim Park") && sms.getText().contains(number)
            && sms.getText().contains(code));

        Intent calendar = null;
        for (Intent i : h.outside) if (Intent.ACTION_EDIT.equals(i.getAction())) calendar = i;
        assertNotNull(calendar);
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals(start.getTimeInMillis(), calendar.getLongExtra("beginTime", 0));
        assertEquals(start.getTimeInMillis() + 55 * 60000L, calendar.getLongExtra("endTime", 0));
    }

    @Test
    public void scheduleErrors() throws Exception {
        h = Host.start();
        h.signUpAndLogIn("Kim", "Park", EMAIL, PASSWORD);
        h.click(R.id.schedule_new_text);
        h.waitFor(EditDetails.class, 2000);
        h.click(R.id.edit_details_save_button);
        assertTrue(alert(h).contains(h.app.getString(R.string.start_time_not_set)));

        Calendar past = Calendar.getInstance();
        past.add(Calendar.HOUR_OF_DAY, -2);
        pickStart(h, past);
        assertTrue(alert(h).contains(h.app.getString(R.string.start_time_to_old)));

        Calendar start = tomorrowAt(10);
        pickStart(h, start);
        pick(h, R.id.edit_details_phone_number_button, SelectDialinType.class, 1); // toll-free: not in the plan
        h.click(R.id.edit_details_save_button);
        assertTrue(alert(h).contains(h.app.getString(R.string.toll_free_not_available)));
        assertEquals(EditDetails.class, h.top().getClass());

        pick(h, R.id.edit_details_phone_number_button, SelectDialinType.class, 0);
        h.click(R.id.edit_details_save_button);
        h.waitFor(Home.class, 10000);
        assertEquals(1, h.server.conferenceCount(EMAIL));

        // From the app's next start, logged in: a second call at the same time overlaps the first.
        h.restart();
        h.waitFor(Home.class, 5000);
        assertTrue(h.waitUntil(() -> SettingsManager.getInstance(null).getNoOfScheduledConferenceCall() == 1, 8000));
        h.waitForServer(20000);
        h.click(R.id.schedule_new_text);
        h.waitFor(EditDetails.class, 2000);
        pickStart(h, start);
        h.click(R.id.edit_details_save_button);
        assertTrue(alert(h).contains(h.app.getString(R.string.conflict_with_scheduled_call)));
        assertEquals(EditDetails.class, h.top().getClass());
        assertEquals(1, h.server.conferenceCount(EMAIL));
    }

    /**
     * Editing existing calls (Upcoming, View or edit): a call shorter than the app allows is refused;
     * a changed call with an invitee asks to send the invitations again, and Yes texts the invitee.
     */
    @Test
    public void editCallsErrorsAndResend() throws Exception {
        h = Host.start(phone -> phone.contacts.add("Ann Lee", "+12405550101", "ann.lee@example.com"));
        h.signUpAndLogIn("Kim", "Park", EMAIL, PASSWORD);
        web("SaveScheduledConference", booking(webSession(), tomorrowAt(15), "Short call").put("DurationMinutes", "15"));
        h.click(R.id.schedule_new_text);
        h.waitFor(EditDetails.class, 2000);
        pickStart(h, tomorrowAt(9));
        openContactPicker(h);
        h.clickListItem(R.id.participants_list, 0);
        h.click(R.id.saveButton);
        h.waitFor(NewParticipantList.class, 2000);
        h.click(R.id.saveButton);
        h.waitFor(EditDetails.class, 2000);
        h.click(R.id.edit_details_save_button);
        h.waitFor(Home.class, 10000);
        h.waitForServer(10000); // the sync after the save brings the web site's call too
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        h.menu(ApplicationMenu.CONFERENCES_ID);
        h.waitFor(ListMenu.class, 2000);
        h.clickListItem(R.id.menu, 0);
        h.waitFor(CopyConference.class, 2000);
        // The row of the call without a topic, reused for the one with a topic, shows that topic.
        android.widget.ListView list = (android.widget.ListView) h.view(R.id.scheduled_conference_list);
        View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.call_description_textview).getVisibility());

        h.contextMenu(R.id.scheduled_conference_list, 1, ApplicationMenu.VIEW_EDIT_CALL); // the 15-minute call
        h.waitFor(EditDetails.class, 2000);
        h.click(R.id.edit_details_save_button);
        assertTrue(alert(h).contains(h.app.getString(R.string.duration_not_valid)));
        h.back();
        h.dialogButton(DialogInterface.BUTTON_POSITIVE); // discard
        h.waitFor(CopyConference.class, 2000);

        h.contextMenu(R.id.scheduled_conference_list, 0, ApplicationMenu.VIEW_EDIT_CALL);
        h.waitFor(EditDetails.class, 2000);
        Calendar later = tomorrowAt(11);
        pickStart(h, later);
        h.click(R.id.edit_details_save_button);
        String prompt = h.app.getString(R.string.resend_invitations_prompt);
        assertTrue(h.waitUntil(() -> h.dialog() != null && h.screenText().contains(prompt), 10000));
        assertEquals(EditDetails.class, h.top().getClass());
        h.dialogButton(DialogInterface.BUTTON_POSITIVE);
        h.waitFor(CopyConference.class, 2000);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertNotNull(sms);
        assertEquals("+12405550101", sms.getDestinationAddress());
        assertTrue(sms.getText(), sms.getText().contains(
            com.prilerex.conference.common.fc.LocalizedFormatter.FormatTime(later.getTime())));
    }

    /** The web site books two calls and cancels one; the app's sync follows, and the invitee becomes a web contact. */
    @Test
    public void backgroundSyncFollowsServer() throws Exception {
        h = Host.start();
        h.signUpAndLogIn("Kim", "Park", EMAIL, PASSWORD);
        String session = webSession();
        int first = web("SaveScheduledConference", booking(session, tomorrowAt(11), "Web call")).getJSONObject("Conference").getInt("ConferenceId");
        web("SaveScheduledConference", booking(session, tomorrowAt(15), "Later call"));
        // Home's start asks for the account, then for the contacts and the upcoming calls; the
        // screen shows what the app then has when Home starts again.
        backToHome();
        assertTrue(h.waitUntil(() -> SettingsManager.getInstance(null).getNoOfScheduledConferenceCall() == 2, 10000));
        backToHome();
        assertTrue(h.screenText(), h.screenText().contains("Web call"));

        web("CancelScheduledConference", new JSONObject().put("SessionToken", session).put("ConferenceId", first));
        backToHome();
        assertTrue(h.waitUntil(() -> SettingsManager.getInstance(null).getNoOfScheduledConferenceCall() == 1, 10000));
        backToHome();
        assertTrue(h.screenText(), h.screenText().contains("Later call") && !h.screenText().contains("Web call"));

        h.waitForServer(20000); // the contacts sync that Home's start set off has ended
        h.click(R.id.schedule_new_text);
        h.waitFor(EditDetails.class, 2000);
        openContactPicker(h);
        // The list is shown again once the phone's contacts have been collected.
        assertTrue(h.screenText(), h.waitUntil(() -> h.screenText().contains("Zoe Web"), 5000));
    }

    /** The user opens Settings from Home's menu and goes back. */
    private void backToHome() {
        h.menu(ApplicationMenu.SETTINGS_ID);
        h.back();
        h.waitFor(Home.class, 2000);
    }

    private static JSONObject booking(String session, Calendar start, String subject) throws Exception {
        return new JSONObject().put("SessionToken", session).put("TollFree", "false")
            .put("StartTimeGMT", String.valueOf(start.getTimeInMillis() / 1000)).put("Parties", "5")
            .put("DurationMinutes", "55").put("Subject", subject).put("Agenda", "").put("EnableRecording", "false")
            .put("ParticipantInvitations", new JSONArray().put(new JSONObject().put("__type", "ConferenceInvitation")
                .put("Name", "Zoe Web").put("EmailAddress", "zoe@example.com")))
            .put("OrganizerInvitations", new JSONArray());
    }

    /** A request that waits for the background slot goes in as soon as the thread takes the one before it. */
    @Test
    public void waitingRequestGoesInOnceTheSlotIsTaken() {
        BaseBackgroundThread thread = new BaseBackgroundThread(60000) {
            @Override
            protected long TimeToNextRun() {
                return 60000;
            }
        };
        long start = System.currentTimeMillis();
        assertTrue(thread.RequestBackgroundOperation(false, 1, null, null, null, null));
        assertTrue(thread.RequestBackgroundOperation(true, 2, null, null, null, null));
        assertTrue(System.currentTimeMillis() - start < 10000);
    }

    /** Invitation mail for a call without a start or a topic: no request without a start, the topic is left out. */
    @Test
    public void invitationMailWithoutStartOrTopic() throws Exception {
        h = Host.start();
        h.signUpAndLogIn("Kim", "Park", EMAIL, PASSWORD);
        Hashtable<String, String> to = new Hashtable<>();
        to.put("Zoe Web", "zoe@example.com");
        ApiSendEmailService mail = new ApiSendEmailService(SettingsManager.getInstance(h.app), h.app);
        assertFalse(mail.Invoke(to, null, "020 7946 0000", "123 456", "Weekly"));
        mail.Invoke(to, tomorrowAt(9).getTime(), "020 7946 0000", "123 456", null);
        assertNotNull(mail.GetParameters().get("TemplateParameters"));
    }

    /** A follow-up page of the contacts sync that cannot be fetched ends the sync; it is not asked for again and again. */
    @Test
    public void contactsSyncEndsWhenAFollowUpPageFails() throws Exception {
        h = Host.startWith(null); // no server is running: the follow-up page fails
        JSONObject firstPage = new JSONObject().put("Contacts", new JSONArray()).put("CountOfUpdates", 0)
            .put("MaxSyncGMT", 0).put("NextRequest", new JSONObject().put("RequestId", "2"));
        ApiWebContactsService sync = new ApiWebContactsService(SettingsManager.getInstance(h.app), h.app) {
            @Override
            public boolean Invoke(String url, String ipUrl) {
                returnData = firstPage; // as if the server had sent the first page
                return true;
            }
        };
        boolean[] result = {true};
        Thread t = new Thread(() -> result[0] = sync.Invoke());
        t.setDaemon(true);
        t.start();
        assertTrue(h.waitUntil(() -> !t.isAlive(), 30000));
        assertFalse(result[0]);
    }
}
