package com.prilerex.conference.android.fc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import host.Host;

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
        if (h != null) h.close();
    }

    @Test
    public void pickersSetTheTappedDialin() {
        h = Host.start();
        h.signUpAndLogIn("Pia", "Kerr", "pia@example.com", "secret1");
        SettingsManager sm = SettingsManager.getInstance(null);
        DialinNumber din = sm.getAllDialinNumbers(true).get(0);

        h.startActivity(new Intent(h.app, SelectDialinNumber.class).putExtra(SelectDialinNumber.SELECTION_FOR_DEFAULT, true));
        String text = h.screenText();
        assertTrue(text, text.contains(din.getPhoneNumber()) && text.contains(din.getFormattedAccessCode()));
        h.clickListItem(R.id.single_select_dialog_item_list, 0);
        h.waitFor(Home.class, 1000);
        assertEquals(din.getId(), sm.getDefaultDialinNumberId());

        din.setSelected(false);
        h.startActivity(new Intent(h.app, SelectDialinNumber.class));
        h.clickListItem(R.id.single_select_dialog_item_list, 0);
        h.waitFor(Home.class, 1000);
        assertTrue(din.getSelected());

        din.setSelected(false);
        h.startActivity(new Intent(h.app, SelectAccessCode.class).putExtra(SelectAccessCode.SELECTION_START_NUMBER, din.getPhoneNumber()));
        text = h.screenText();
        assertTrue(text, text.contains(din.getFormattedAccessCode()));
        h.clickListItem(R.id.single_select_dialog_item_list, 0);
        h.waitFor(Home.class, 1000);
        assertTrue(din.getSelected());
    }
}
