package com.prilerex.conference.android.fc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The upsell offers, their Congratulations and Error screens, and the credit card form. */
@RunWith(RobolectricTestRunner.class)
public class UpsellTest {
    private Host h;

    @Before
    public void logIn() {
        h = Host.start();
        h.signUpAndLogIn("Una", "Sell", "una@example.com", "secret1");
    }

    @After
    public void close() {
        h.close();
    }

    /** Ticks or unticks a check box (it has no click listener of its own). */
    private void tick(int id) {
        h.view(id).performClick();
        h.step();
    }

    private void assertShows(int stringId) {
        String text = h.screenText();
        assertTrue(text, text.contains(h.app.getString(stringId)));
    }

    @Test
    public void tollFreeOfferAcceptedAddsNumberAndCongratulates() {
        h.startActivity(new Intent(h.app, Upsell800.class));
        assertShows(R.string.upsell800_header);
        h.click(R.id.accept_button);
        h.waitFor(Congratulations.class, 2000);
        assertShows(R.string.feature_premium800);
        assertFalse(h.screenText().contains(h.app.getString(R.string.feature_pg)));
        h.click(R.id.start_conferencing);
        h.waitFor(Home.class, 2000);
        boolean tollFree = false;
        for (DialinNumber d : SettingsManager.getInstance(null).getAllDialinNumbers(true)) {
            tollFree |= d.isTollFree();
        }
        assertTrue(tollFree);
    }

    @Test
    public void tollFreeOfferWithExtraChoiceShowsError() {
        h.startActivity(new Intent(h.app, Upsell800.class));
        tick(R.id.upsell800_choice_PG);
        h.click(R.id.accept_button);
        h.waitFor(Error.class, 2000);
        assertShows(R.string.error_static);
        h.click(R.id.continue_button);
        h.waitFor(Upsell800.class, 2000);

        tick(R.id.upsell800_choice_PG);
        tick(R.id.upsell800_choice_RS);
        h.click(R.id.accept_button);
        h.waitFor(Error.class, 2000);
        assertTrue(h.screenText().contains("Bo zupa byla za slona"));
        h.click(R.id.continue_button);
        h.waitFor(Home.class, 2000);
    }

    @Test
    public void recordingAndGreetingOffersCongratulate() {
        h.startActivity(new Intent(h.app, UpsellRec.class));
        assertShows(R.string.upsell_rec_header);
        h.click(R.id.accept_button);
        h.waitFor(Congratulations.class, 2000);
        assertShows(R.string.feature_recording_storage);
        h.click(R.id.start_conferencing);
        h.waitFor(Home.class, 2000);

        h.startActivity(new Intent(h.app, UpsellPG.class));
        assertShows(R.string.upsell_pg_header1);
        h.click(R.id.accept_button);
        h.waitFor(Congratulations.class, 2000);
        assertShows(R.string.feature_pg);
        assertShows(R.string.record_greeting_button);
        h.click(R.id.start_conferencing);
        h.waitFor(AudioRecord.class, 2000);
    }

    @Test
    public void creditCardIsDeclined() {
        h.startActivity(new Intent(h.app, CreditCard.class));
        h.type(R.id.first_name_value, "Una");
        h.type(R.id.last_name_value, "Sell");
        h.type(R.id.address_value, "1 Main St");
        h.type(R.id.city_value, "Springfield");
        h.type(R.id.state_value, "IL");
        h.type(R.id.country_value, "US");
        h.type(R.id.zip_value, "62701");
        h.type(R.id.phone_value, "2175551212");
        h.type(R.id.card_type_value, "Visa");
        h.type(R.id.card_value, "4111111111111111");
        h.type(R.id.expiration_month_value, "12");
        h.type(R.id.expiration_year_value, "2030");
        h.type(R.id.csc_value, "123");
        h.click(R.id.add_to_account_button);
        h.waitFor(Error.class, 15000);
        assertEquals(14, SettingsManager.getInstance(null).getLastResultCode());
        assertShows(R.string.error_static);
        h.click(R.id.continue_button);
        h.waitFor(CreditCard.class, 2000);
    }
}
