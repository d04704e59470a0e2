package com.prilerex.conference.android.fc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Host h;

    @After
    public void close() {
        if (h != null) h.close();
    }

    @Test
    public void launcherShowsSplashThenHomeOpensLogin() {
        h = Host.start();
        // Splash may already have gone on a busy machine: what it showed is in h.opened.
        h.waitFor(Login.class, 5000);
        assertEquals(3, h.opened.size());
        assertTrue(h.opened.get(0).startsWith("Splash\n[image fc_splash]"));
        assertTrue(h.opened.get(1).startsWith("Home\n"));
        assertEquals(Home.class, h.activities().get(0).getClass());
        String text = h.screenText();
        for (int id : new int[] {R.string.login_name_user_id, R.string.login_password_label,
                R.string.login_button_label, R.string.create_account, R.string.fc_login_signup_blurb}) {
            assertTrue(text, text.contains(h.app.getString(id)));
        }
        h.view(R.id.login_name_value);
        h.view(R.id.login_password_value);
    }

    /** Back on the splash leaves the app: Home does not open when the splash time is up. */
    @Test
    public void backOnSplashLeavesTheApp() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash._splashTime = 60000; // held until back is pressed
        splash.onBackPressed();
        splash._splashTime = 0;
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
