/*
 * Checks the reminder path end to end. A call saved through EditDetails leaves an alarm, and
 * firing it posts notification 1. Opening that notification brings up Home with a prompt whose OK
 * sends a call intent to the account's first dial-in. The second test builds
 * ScheduledConferenceNotification directly and reads the posted notification from Robolectric's
 * NotificationManager shadow.
 */
package com.prilerex.conference.android.fc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.prilerex.conference.common.fc.ScheduledConferenceNotification;

import host.Host;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: the reminder alarm of a scheduled call shows the notification, which leads to the dial. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private Host h;

    @After
    public void close() {
        if (h != null) h.close();
    }

    @Test
    public void alarmNotifiesAndDials() throws Exception {
        h = Host.start();
        h.signUpAndLogIn("Kim", "Park", ScheduleTest.EMAIL, ScheduleTest.PASSWORD);
        h.click(R.id.schedule_new_text);
        h.waitFor(EditDetails.class, 2000);
        Calendar start = ScheduleTest.tomorrowAt(9);
        ScheduleTest.pickStart(h, start);
        h.type(R.id.edit_details_subject_value, "Standup");
        h.click(R.id.edit_details_save_button);
        h.waitFor(Home.class, 10000);
        h.waitForServer(10000); // the sync of upcoming calls that follows the save

        // fireNextAlarm reports false when no alarm is pending, so the save and the sync must
        // already have set the reminder.
        assertTrue("no alarm is set", h.fireNextAlarm());
        Notification n = h.notification(1);
        assertNotNull("no notification", n);
        assertEquals(h.app.getString(R.string.fc_app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(h.app.getString(R.string.ready_to_call), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        h.openNotification(1);
        h.waitFor(Home.class, 2000);
        assertTrue(h.screenText(), h.screenText().contains(h.app.getString(R.string.ready_to_call)));
        // Outside intents are cleared first, so the single one recorded after OK can only come
        // from the dial prompt.
        h.outside.clear();
        h.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, h.outside.size());
        Intent call = h.outside.get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        String din = h.server.account(ScheduleTest.EMAIL).getJSONArray("dins").getJSONObject(0).getString("number");
        // Both numbers are cut to digits because the URI is percent-encoded and formatted.
        // startsWith lets the dialled string carry more digits after the dial-in number.
        String dialled = Uri.decode(call.getData().getSchemeSpecificPart()).replaceAll("[^0-9]", "");
        assertTrue(dialled, dialled.startsWith(din.replaceAll("[^0-9]", "")));
    }

    /** A reminder made with its own icon and text is posted at once, under the app's name. */
    @Test
    public void reminderWithItsOwnTextIsPosted() {
        Context app = RuntimeEnvironment.getApplication();
        // Constructing the object is enough to post the notification; nothing else is called
        // before it is read back.
        new ScheduledConferenceNotification(app, 1797498000000L, R.drawable.fc_icon, "Standup in 5 minutes");
        // The shadow returns no notification when nothing was posted under id 1, which the next
        // assertion reports.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertNotNull("no notification", n);
        assertEquals(app.getString(R.string.fc_app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Standup in 5 minutes", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
