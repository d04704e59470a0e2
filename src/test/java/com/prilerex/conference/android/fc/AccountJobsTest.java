/*
 * Robolectric tests that drive the app through a Host harness: sign-up and login, form alerts,
 * saving settings and logging out, session renewal, usage stats, menus and help. They also run
 * direct checks on stored dial-ins, reading a chunked HTTP answer, connectivity on a Wi-Fi-only
 * device, and parsing account replies. Each UI test starts a Host into h, acts by clicks, typing
 * and menu picks, waits for the expected activity or for the fake server, then asserts on the
 * server's account records or the visible screen text. close() shuts the Host after every test.
 */
package com.prilerex.conference.android.fc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldanor.common.v10.util.BaseServerOperation;
import com.prilerex.conference.common.fc.DeviceInfo;

import host.Host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private Host h;

    @After
    public void close() {
        // JUnit builds a new instance per test, and tests that never call Host.start leave h null.
        if (h != null) h.close();
    }

    /**
     * Resolves a string resource through the running app, so it works only after h is started.
     */
    private String s(int id) {
        return h.app.getString(id);
    }

    /** The alert shows the message; OK closes it. */
    private void expectAlert(int messageId) {
        // Fails when no dialog is showing; the message is looked for in the whole screen text, and
        // the positive button then closes the dialog so the next step starts without one.
        assertNotNull("no alert for " + s(messageId), h.dialog());
        String text = h.screenText();
        assertTrue(text, text.contains(s(messageId)));
        h.dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private int imageOf(int buttonId) {
        // Robolectric records the resource each drawable was loaded from, which tells which on or
        // off image a toggle button shows.
        return shadowOf(((ImageButton) h.view(buttonId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void signUpThenLogInShowsDialinOnHome() throws Exception {
        h = Host.start();
        h.signUpAndLogIn("Ann", "Lee", "ann@example.com", "secret1");
        JSONObject acc = h.server.account("ann@example.com");
        assertEquals("Ann", acc.getString("firstName"));
        assertEquals("Lee", acc.getString("lastName"));
        // The first dial-in the server gave the new account must show on Home with its number,
        // code and PIN, next to the no-calls message.
        JSONObject din = acc.getJSONArray("dins").getJSONObject(0);
        String text = h.screenText();
        assertTrue(text, text.contains(din.getString("number")));
        assertTrue(text, text.contains(din.getString("fcode")));
        assertTrue(text, text.contains(din.getString("pin")));
        assertTrue(text, text.contains(s(R.string.NoCalls)));
        // Leaving an unsaved new call through the menu asks to discard it; the positive button
        // confirms and Home returns.
        h.click(R.id.schedule_new_img);
        h.waitFor(EditDetails.class, 2000);
        h.menu(ApplicationMenu.HOME_ID);
        h.dialogButton(DialogInterface.BUTTON_POSITIVE); // discard the new call
        h.waitFor(Home.class, 2000);

        h.click(R.id.view_all_text);
        h.waitFor(ListMenu.class, 2000);
        text = h.screenText();
        assertTrue(text, text.contains(s(R.string.menu_upcoming)) && text.contains(s(R.string.menu_history)));
    }

    @Test
    public void registerAndLogInErrors() {
        h = Host.start();
        h.waitFor(Login.class, 5000);
        // An empty form is refused for the user id first; once an id is typed, the password is
        // what is refused.
        h.click(R.id.loginButton);
        expectAlert(R.string.user_id_required);
        h.type(R.id.login_name_value, "bob@example.com");
        h.click(R.id.loginButton);
        expectAlert(R.string.password_required);

        h.click(R.id.registerButton);
        h.waitFor(Register.class, 2000);
        // The address has no domain suffix, so it is refused with email_required even though both
        // passwords match.
        h.fillRegister("Bob", "Ray", "bob@example", "pw1", "pw1");
        h.click(R.id.registerRegisterButton);
        expectAlert(R.string.email_required);
        h.type(R.id.register_email_address_value, "bob@example.com");
        // With the address fixed, a differing second password gives password_mismatch; retyping it
        // registers the account and returns to Login.
        h.type(R.id.register_password2_value, "pw2");
        h.click(R.id.registerRegisterButton);
        expectAlert(R.string.password_mismatch);
        h.type(R.id.register_password2_value, "pw1");
        h.click(R.id.registerRegisterButton);
        h.waitFor(Login.class, 15000);
        assertNotNull(h.server.account("bob@example.com"));

        // The Login blurb holds a clickable span whose text is exactly the sign-up word; clicking
        // it must open Register.
        TextView blurb = (TextView) h.view(R.id.login_registger_info_label);
        Spanned spanned = (Spanned) blurb.getText();
        ClickableSpan link = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        assertEquals(s(R.string.signup_designator),
                spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString());
        link.onClick(blurb);
        h.step();
        h.waitFor(Register.class, 2000);
        // A second sign-up with an address already registered fails on the server; after the
        // alert, Register stays on top.
        h.fillRegister("Bob", "Two", "bob@example.com", "pw3", "pw3");
        h.click(R.id.registerRegisterButton);
        assertTrue(h.waitUntil(() -> h.dialog() != null && h.screenText().contains(s(R.string.fc_register_failed)), 15000));
        h.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Register.class, h.top().getClass());
        h.back();
        h.waitFor(Login.class, 2000);

        // A wrong password gives login_failed and leaves Login on top.
        h.type(R.id.login_password_value, "wrong");
        h.click(R.id.loginButton);
        assertTrue(h.waitUntil(() -> h.dialog() != null && h.screenText().contains(s(R.string.login_failed)), 15000));
        h.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Login.class, h.top().getClass());
    }

    @Test
    public void settingsSaveProfileKeepTogglesAndLogOut() throws Exception {
        h = Host.start();
        h.signUpAndLogIn("Cy", "Doe", "cy@example.com", "pw");
        h.menu(ApplicationMenu.SETTINGS_ID);
        h.waitFor(Settings.class, 2000);
        // Bit 0 of the default method is read as email and bit 1 as SMS, and each toggle is
        // clicked once, so the expected image is the opposite of the start. Example: method 1 has
        // email on and SMS off, so afterwards email expects emailinvite_off and SMS expects
        // fc_smsinvite_on.
        int method = SettingsManager.getInstance(null).getDefaultInvitationMethod();
        h.click(R.id.EmailInvitationButton);
        h.click(R.id.SmsInvitationButton);
        h.click(R.id.assistantButton);
        int email = (method & 1) == 0 ? R.drawable.fc_emailinvite_on : R.drawable.emailinvite_off;
        int sms = (method & 2) == 0 ? R.drawable.fc_smsinvite_on : R.drawable.smsinvite_off;
        // With a toggle changed, a key other than back (volume) passes through without a prompt.
        assertFalse(h.top().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertNull(h.dialog());

        // A cleared first name is refused on save; the same Settings screen then takes the
        // corrected fields.
        h.type(R.id.firstName, "");
        h.click(R.id.saveButton);
        expectAlert(R.string.first_name_requried);
        h.type(R.id.firstName, "Cyd");
        h.type(R.id.lastName, "Dow");
        h.type(R.id.emailAddress, "cyd@example.com");
        h.click(R.id.saveButton);
        h.waitFor(Home.class, 15000);
        h.waitForServer(10000); // Home asks for the account (Get) again
        // The account is found under the new address, so the email change reached the server along
        // with the names.
        JSONObject acc = h.server.account("cyd@example.com");
        assertNotNull(acc);
        assertEquals("Cyd", acc.getString("firstName"));
        assertEquals("Dow", acc.getString("lastName"));

        h.menu(ApplicationMenu.SETTINGS_ID);
        h.waitFor(Settings.class, 2000);
        String text = h.screenText();
        // Exactly two activities are on the stack after reopening Settings.
        assertEquals(h.activities().toString(), 2, h.activities().size());
        assertTrue(text, text.contains("Cyd") && text.contains("Dow") && text.contains("cyd@example.com"));
        // The toggles changed before the save still show their changed state on a fresh Settings
        // screen, including the assistant check now on.
        assertEquals(email, imageOf(R.id.EmailInvitationButton));
        assertEquals(sms, imageOf(R.id.SmsInvitationButton));
        assertEquals(R.drawable.fc_check_on, imageOf(R.id.assistantButton));

        // Logging out puts Login on top with Home right below it.
        h.click(R.id.logOutButton);
        h.waitFor(Login.class, 3000);
        assertEquals(h.activities().toString(), Home.class, h.activities().get(h.activities().size() - 2).getClass());
    }

    @Test
    public void expiredSessionIsRenewedAndTheCallGoesThrough() throws Exception {
        h = Host.start();
        h.signUpAndLogIn("Di", "Fox", "di@example.com", "pw");
        // Every session on the fake server becomes invalid, so the save can only reach the server
        // after the app gets a new session; the 20000 ms wait allows for the extra round trip.
        h.server.expireSessions();
        h.menu(ApplicationMenu.SETTINGS_ID);
        h.waitFor(Settings.class, 2000);
        h.type(R.id.firstName, "Dina");
        h.click(R.id.saveButton);
        h.waitFor(Home.class, 20000);
        assertEquals("Dina", h.server.account("di@example.com").getString("firstName"));
    }

    @Test
    public void statsFromTheAccountAndTheScheduledCalls() throws Exception {
        h = Host.start();
        h.signUpAndLogIn("Fay", "Hu", "fay@example.com", "pw");
        h.click(R.id.schedule_new_text);
        h.waitFor(EditDetails.class, 2000);
        // Tomorrow at 10:00 local time, set through the date dialog and then the time dialog, each
        // confirmed with its positive button.
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.add(java.util.Calendar.DATE, 1);
        start.set(java.util.Calendar.HOUR_OF_DAY, 10);
        start.set(java.util.Calendar.MINUTE, 0);
        h.click(R.id.edit_details_edit_date_button);
        ((android.app.DatePickerDialog) h.dialog()).getDatePicker().updateDate(start.get(java.util.Calendar.YEAR),
                start.get(java.util.Calendar.MONTH), start.get(java.util.Calendar.DAY_OF_MONTH));
        h.dialogButton(DialogInterface.BUTTON_POSITIVE);
        ((android.app.TimePickerDialog) h.dialog()).updateTime(10, 0);
        h.dialogButton(DialogInterface.BUTTON_POSITIVE);
        h.click(R.id.edit_details_save_button);
        h.waitFor(Home.class, 10000);
        h.waitForServer(10000);
        // Three days on, the server counts the call as held; Home's next start asks for the account.
        h.server.advanceClock(3 * 24 * 3600);
        h.menu(ApplicationMenu.HELP_ID);
        h.waitFor(Help.class, 2000);
        h.back();
        h.waitFor(Home.class, 2000);
        h.waitForServer(10000);

        h.menu(ApplicationMenu.MYSTUFF_ID);
        h.waitFor(ListMenu.class, 2000);
        // The first My Stuff entry opens Stats.
        h.clickListItem(R.id.menu, 0);
        h.waitFor(Stats.class, 2000);
        // Dates are formatted with the same pattern and default locale the Stats rows are expected
        // to use.
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("MMM d, yyyy", java.util.Locale.getDefault());
        String since = day.format(new java.util.Date(h.server.account("fay@example.com").getLong("signUpMs")));
        String text = h.screenText();
        // Each expected row is label, newline, value, newline, so an expected "1" cannot match the
        // start of a "10".
        for (String row : new String[] {s(R.string.conferences_conducted) + "\n1\n", s(R.string.total_minutes) + "\n25\n",
                s(R.string.average_participants) + "\n1.0\n", s(R.string.biggest_conference) + "\n1\n",
                s(R.string.user_since) + "\n" + since + "\n", s(R.string.conferences_upcoming) + "\n1\n",
                s(R.string.next_conference) + "\n" + day.format(start.getTime()) + "\n"}) {
            assertTrue(row + " in\n" + text, text.contains(row));
        }
    }

    @Test
    public void helpAndMenus() throws Exception {
        h = Host.start();
        h.signUpAndLogIn("Ed", "Gu", "ed@example.com", "pw");
        Menu m = h.optionsMenu();
        // Each row is item id, title string and icon drawable, in the order the options menu must
        // list them; the size check first rules out extra items.
        int[][] items = {
            {ApplicationMenu.HOME_ID, R.string.menu_home, R.drawable.ic_menu_home},
            {ApplicationMenu.SCHEDULE_ID, R.string.menu_schedule, R.drawable.ic_menu_schedule},
            {ApplicationMenu.CONFERENCES_ID, R.string.menu_conferences, R.drawable.ic_menu_conference},
            {ApplicationMenu.MYSTUFF_ID, R.string.menu_mystuff, R.drawable.ic_menu_mystuff},
            {ApplicationMenu.SETTINGS_ID, R.string.menu_settings, R.drawable.ic_menu_settings},
            {ApplicationMenu.HELP_ID, R.string.menu_help, R.drawable.ic_menu_help}};
        assertEquals(items.length, m.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i][0], m.getItem(i).getItemId());
            assertEquals(s(items[i][1]), m.getItem(i).getTitle().toString());
            assertEquals(items[i][2], shadowOf(m.getItem(i).getIcon()).getCreatedFromResId());
        }

        h.menu(ApplicationMenu.CONFERENCES_ID);
        h.waitFor(ListMenu.class, 2000);
        String text = h.screenText();
        assertTrue(text, text.contains(s(R.string.menu_conferences)) && text.contains(s(R.string.menu_upcoming)));
        h.menu(ApplicationMenu.MYSTUFF_ID);
        h.waitFor(ListMenu.class, 2000);
        text = h.screenText();
        assertTrue(text, text.contains(s(R.string.menu_mystuff)) && text.contains(s(R.string.menu_stats)));
        // Recordings must not be offered under My Stuff for this account.
        assertFalse(text, text.contains(s(R.string.menu_recordings)));
        h.clickListItem(R.id.menu, 0);
        h.waitFor(Stats.class, 2000);
        h.menu(ApplicationMenu.SCHEDULE_ID);
        h.waitFor(EditDetails.class, 2000);
        h.menu(ApplicationMenu.HOME_ID);
        h.dialogButton(DialogInterface.BUTTON_POSITIVE); // discard the new call
        h.waitFor(Home.class, 2000);

        h.menu(ApplicationMenu.HELP_ID);
        h.waitFor(Help.class, 2000);
        text = h.screenText();
        // Help shows the version label, a space, then 1.0.
        assertTrue(text, text.contains(s(R.string.version) + " 1.0"));
        assertTrue(text, text.contains(s(R.string.faq_q1)) && text.contains(s(R.string.faq_a5)));
        h.click(R.id.email_support_button);
        // h.outside keeps the intents sent out of the app; the newest must be a chooser wrapping a
        // send to the support address.
        Intent chooser = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(s(R.string.supportEmailAddress), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Home activity created."));
        h.click(R.id.quick_dial_button);
        h.waitFor(QuickDial.class, 2000);
        // Quick dial for this account shows the organizer-only message.
        assertTrue(h.screenText().contains(s(R.string.organizer_only)));
    }

    /** Stored dial-ins: one without participant escape or PIN is kept and updates; one that cannot be stored is no success. */
    @Test
    public void storedDialinsWithoutOptionalParts() {
        h = Host.start();
        SettingsManager sm = SettingsManager.getInstance(h.app);
        DialinNumberDatabaseAdaptor dialins = new DialinNumberDatabaseAdaptor(h.app, "Din", "d", sm);
        // The null arguments in this entry must not stop it being saved or reloaded; after the
        // round trip exactly one dial-in is held.
        DialinNumber toll = new DialinNumber("2405550100", null, "1234", "5678", "5678#", null, 7);
        sm.addDialinNumber(toll);
        assertTrue(dialins.saveData());
        assertTrue(dialins.loadData());
        assertEquals(1, sm.getAllDialinNumbers(true).size());

        dialins.open();
        // Inserting the same entry directly gives a key whose record can then be updated.
        long key = dialins.insertRecord(toll);
        assertTrue(dialins.updateRecord(key, toll));
        dialins.close();

        // An entry with null escape sequences cannot be saved: saveData returns false and the
        // adaptor stays dirty.
        sm.addDialinNumber(new DialinNumber("2405550199", "", "4321", "8765", null, null, 8)); // no escape sequences
        dialins.setDirty(true);
        assertFalse(dialins.saveData());
        assertTrue(dialins.isDirty());
    }

    /** A server answer is read whole: a character split across reads stays whole, and a cut-off answer fails. */
    @Test
    public void serverAnswersAreReadWholeOrFail() throws Exception {
        String text = "\u20ac".repeat(700); // 3 bytes each, so reads of 1024 bytes split them
        // A whole answer comes back unchanged; a cut-off one makes Invoke fail, so answer returns
        // null.
        assertEquals(text, answer(text, true));
        assertNull(answer(text, false));
    }

    /** One GET to a server on this machine that sends text in a chunk, then ends the answer or cuts it off. */
    private static String answer(String text, boolean whole) throws Exception {
        // Port 0 lets the system pick a free port; closing the server socket at the end of the try
        // makes accept throw, which ends the thread.
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                while (true) {
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        // Skips the request line and headers up to the blank line that ends them.
                        while (!in.readLine().isEmpty()) { }
                        byte[] body = text.getBytes(StandardCharsets.UTF_8);
                        OutputStream out = s.getOutputStream();
                        // One chunk is announced at the body's byte length, 2100 (hex 834) for 700
                        // three-byte characters; the cut-off case announces 100 bytes more, sends
                        // neither those nor the closing zero chunk, and the socket then closes
                        // mid-chunk.
                        out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                                + Integer.toHexString(body.length + (whole ? 0 : 100)) + "\r\n").getBytes());
                        out.write(body);
                        out.write((whole ? "\r\n0\r\n\r\n" : "").getBytes());
                        out.flush();
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            // Invoke returns true only when the whole answer was read, and GetResponseData then
            // gives the body as text.
            BaseServerOperation op = new BaseServerOperation("GET", RuntimeEnvironment.getApplication()) { };
            return op.Invoke("http://127.0.0.1:" + server.getLocalPort() + "/", null) ? op.GetResponseData() : null;
        }
    }

    /** A tablet with Wi-Fi and no mobile radio is online when its Wi-Fi is connected. */
    @Test
    public void internetOnWithoutMobileNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile entry models a device with no mobile radio, leaving Wi-Fi as the only
        // connection.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(DeviceInfo.GetInstance().isInternetOn(app));
    }

    /** Account replies whose sign-up date carries no minus sign, or that list no mapped ANIs, are taken. */
    @Test
    public void accountReplyWithoutOffsetOrMappedAnisIsTaken() throws Exception {
        h = Host.start();
        h.signUpAndLogIn("Gus", "Lee", "gus@example.com", "pw");
        SettingsManager sm = SettingsManager.getInstance(h.app);
        // The first reply has no offset after the milliseconds and an empty MappedAnis; the second
        // has a plus offset and no MappedAnis. Both must give exactly 1500000000000 ms, so the
        // offset does not shift the stored time.
        for (String reply : new String[] {
                "{_e:'gus@example.com', _dins:[], SignUpDateGMT:'/Date(1500000000000)/', MappedAnis:[]}",
                "{_e:'gus@example.com', _dins:[], SignUpDateGMT:'/Date(1500000000000+0100)/'}"}) {
            JSONObject data = new JSONObject(reply);
            // Overriding Invoke(url, ipUrl) puts the reply in place without the network; Invoke()
            // must then accept it and store the sign-up time.
            ApiGetAccountService get = new ApiGetAccountService(sm, h.app) {
                @Override
                public boolean Invoke(String url, String ipUrl) {
                    returnData = data;  // as if the server had sent this reply
                    return true;
                }
            };
            assertTrue(reply, get.Invoke());
            assertEquals(reply, 1500000000000L, sm.getUsageStats().m_userSince.getTime());
        }
    }
}
