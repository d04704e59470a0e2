package com.prilerex.conference.android.fc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import host.Host;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SelectDialinNumber and SelectAccessCode, started by intent. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private Host h;

    @After
    public void close() {
        // Host.start may throw before h is set, so a close is attempted only on a host that was
        // started.
        if (h != null) h.close();
    }

    @Test
    public void pickersSetTheTappedDialin() {
        h = Host.start();
        h.signUpAndLogIn("Pia", "Kerr", "pia@example.com", "secret1");
        h.server.setFeature("pia@example.com", "TollFreeMinute", true);
        h.leaveAndReturn(); // Home asks for the account again and gets the toll-free dial-in too
        SettingsManager sm = SettingsManager.getInstance(null);
        // The toll-free feature reaches the app only through that account fetch. The test
        // therefore waits up to ten seconds for the second dial-in before it reads the list.
        assertTrue(h.waitUntil(() -> sm.getAllDialinNumbers(true).size() == 2, 10000));
        h.waitForServer(10000);

        List<DialinNumber> dins = sm.getAllDialinNumbers(true);
        // Chooses the row that is not the current default: if the first number is the default, row
        // 1 is tapped, otherwise row 0.
        int row = dins.get(0).getId() == sm.getDefaultDialinNumberId() ? 1 : 0;
        h.startActivity(new Intent(h.app, SelectDialinNumber.class).putExtra(SelectDialinNumber.SELECTION_FOR_DEFAULT, true));
        String text = h.screenText();
        for (DialinNumber d : dins) assertTrue(text, text.contains(d.getPhoneNumber() + "\n" + d.getFormattedAccessCode()));
        h.clickListItem(R.id.single_select_dialog_item_list, row);
        h.waitFor(Home.class, 1000);
        assertEquals(dins.get(row).getId(), sm.getDefaultDialinNumberId());

        h.menu(ApplicationMenu.SCHEDULE_ID); // a draft call: the plain picker sets its dial-in
        h.waitFor(EditDetails.class, 2000);
        ConferenceCall draft = sm.getDraftConferenceCall();
        h.waitForServer(10000);
        dins = sm.getAllDialinNumbers(true);
        // The draft's dial-in gets the same choice of the other row, so the plain picker must
        // really change it.
        row = dins.get(0).getId() == draft.getDialinNumber().getId() ? 1 : 0;
        h.startActivity(new Intent(h.app, SelectDialinNumber.class));
        h.clickListItem(R.id.single_select_dialog_item_list, row);
        h.waitFor(EditDetails.class, 1000);
        assertEquals(dins.get(row).getId(), draft.getDialinNumber().getId());

        DialinNumber din = dins.get(0);
        h.startActivity(new Intent(h.app, SelectAccessCode.class).putExtra(SelectAccessCode.SELECTION_START_NUMBER, din.getPhoneNumber()));
        text = h.screenText();
        // The picker started for one number lists only its access codes, so the other number's
        // phone number must be absent.
        assertTrue(text, text.contains(din.getFormattedAccessCode()) && !text.contains(dins.get(1).getPhoneNumber()));
        h.clickListItem(R.id.single_select_dialog_item_list, 0);
        h.waitFor(EditDetails.class, 1000);
        assertTrue(din.getSelected());
    }
}
