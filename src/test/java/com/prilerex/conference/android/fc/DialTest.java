package com.prilerex.conference.android.fc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import host.Host;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: dialling from Home (start, quick call, Quick call item), then the ANI mapping; a busy phone. */
@RunWith(RobolectricTestRunner.class)
public class DialTest {
    static final String EMAIL = "dana@example.com";
    private Host h;

    @After
    public void close() {
        if (h != null) h.close();
    }

    private void logIn() {
        h = Host.start();
        ConferencesTest.logIn(h, EMAIL);
        assertTrue(h.waitUntil(() -> ((ListView) h.view(R.id.conference_dialin_list)).getCount() > 0, 10000));
    }

    @Test
    public void dialFromHomeThenNumberIsMapped() throws Exception {
        logIn();
        JSONObject din = h.server.account(EMAIL).getJSONArray("dins").getJSONObject(0);
        String number = din.getString("number");
        // The organizer code, '#', and "*1" asking the bridge to map the caller's number.
        h.clickInListItem(R.id.conference_dialin_list, 0, R.id.quick_call_button);
        String dialled = ConferencesTest.lastDialled(h);
        assertTrue(dialled, dialled.startsWith(number + ",,"));
        assertEquals(number + din.getString("org") + "#*1", dialled.replace(",", ""));
        assertTrue(dialled, !dialled.substring(number.length()).matches(".*(\\d)\\1.*"));  // a pause between repeated digits

        // The bridge noted the caller's number; back from the call, Get and SetMappedAni follow.
        h.server.seedMappedAni(EMAIL, "12405550177", false);
        h.leaveAndReturn();
        assertTrue(h.waitUntil(() -> h.server.account(EMAIL).optJSONArray("anis").optJSONObject(0).optBoolean("Enabled"), 15000));

        // Mapped: the bare number. A call under way has its start button enabled.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, -(now.get(Calendar.MINUTE) % 15));
        ConferencesTest.schedule(h, EMAIL, now, "Standup", false);
        assertTrue(h.waitUntil(() -> h.screenText().contains("Standup"), 5000));
        int calls = h.outside.size();
        h.clickInListItem(R.id.upcoming_conference_list, 0, R.id.StartCallButton);
        assertEquals(calls + 1, h.outside.size());
        assertEquals(number, ConferencesTest.lastDialled(h));

        h.contextMenu(R.id.conference_dialin_list, 0, ApplicationMenu.QUICK_CALL);
        assertEquals(calls + 2, h.outside.size());
        assertEquals(number, ConferencesTest.lastDialled(h));
    }

    @Test
    public void busyPhoneIsNotDialled() {
        logIn();
        TelephonyManager tm = (TelephonyManager) h.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        h.contextMenu(R.id.conference_dialin_list, 0, ApplicationMenu.QUICK_CALL);
        assertTrue(h.outside.isEmpty());
        assertTrue(h.screenText(), h.screenText().contains(h.app.getString(R.string.error_phone_in_use)));
    }
}
