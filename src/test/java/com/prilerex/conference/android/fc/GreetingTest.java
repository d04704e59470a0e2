/*
 * Tests recording a personalized greeting and uploading it. The fake server first turns on the
 * TollPersonalizedGreeting feature, and the test leaves and returns to Home so the client picks it
 * up. The AudioRecord screen, opened from the first My Stuff menu row, is then driven through
 * record, play, stop and save. Bytes written by hand into the recorder's output file must reach
 * the server unchanged, and a later Get must bring back the greeting's GUID and URL. A separate
 * test points the upload service at a local server that answers every request with status 500.
 */
package com.prilerex.conference.android.fc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import host.Host;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GreetingTest {
    static final String EMAIL = "gail@example.com";
    private Host h;

    @After
    public void close() {
        if (h != null) h.close();
    }

    @Test
    public void recordedGreetingIsUploadedAndComesBackInGet() throws Exception {
        h = Host.start();
        h.signUpAndLogIn("Gail", "Ford", EMAIL, "secret1");
        h.server.setFeature(EMAIL, "TollPersonalizedGreeting", true);
        SettingsManager sm = SettingsManager.getInstance(null);
        h.leaveAndReturn();
        // The feature flag only reaches the client with the Get sent when Home starts again, so
        // the test waits for it after leaveAndReturn.
        assertTrue(h.waitUntil(() -> sm.isFeatureEnabled(FeatureInfo.Feature.kTollPersonalizedGreeting), 10000));

        h.menu(ApplicationMenu.MYSTUFF_ID);
        h.waitFor(ListMenu.class, 2000);
        h.clickListItem(R.id.menu, 0);
        h.waitFor(AudioRecord.class, 2000);

        // The microphone: what the recorder writes to its output file while recording.
        byte[] audio = new byte[12000];
        // The audio is a repeating byte pattern, so a truncated or reordered upload cannot pass
        // the array comparison. The cast wraps modulo 256, so for i = 40 the product 280 becomes
        // the byte 24.
        for (int i = 0; i < audio.length; i++) audio[i] = (byte) (i * 7);
        h.click(R.id.record_button);
        assertEquals(h.app.getString(R.string.audio_record_status_recording), ((TextView) h.view(R.id.status)).getText().toString());
        // The file is written after Record and before Stop, where the recorder's output would
        // land, so the upload must read it after recording ends.
        Files.write(new File(Environment.getExternalStorageDirectory(), "audiorecord.3gp").toPath(), audio);
        h.click(R.id.stop_button);

        // Every media source reports a 3000 ms duration and no preparation delay, so Play can
        // reach the playing status at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        h.click(R.id.play_button);
        assertEquals(h.app.getString(R.string.audio_record_status_playing), ((TextView) h.view(R.id.status)).getText().toString());
        h.click(R.id.stop_button);
        assertEquals(h.app.getString(R.string.audio_record_status_idle), ((TextView) h.view(R.id.status)).getText().toString());

        h.click(R.id.save_button);
        // The save is done only when the server holds the greeting and the progress dialog has
        // closed. Both conditions are checked so the later comparison does not read a
        // half-finished upload.
        assertTrue(h.waitUntil(() -> h.server.greeting(EMAIL) != null && h.dialog() == null, 15000));
        assertArrayEquals(audio, h.server.greeting(EMAIL));

        h.back();
        h.back();
        h.waitFor(Home.class, 2000);
        // The GUID arrives with the Get sent when Home shows again after the two back presses, so
        // it is polled and not read right away.
        assertTrue(h.waitUntil(() -> sm.getPersonalizedGreetingGUID() != null, 10000));
        String guid = sm.getPersonalizedGreetingGUID();
        assertTrue(sm.getPersonalizedGreetingUrl(), sm.getPersonalizedGreetingUrl().endsWith("/greetings/" + guid + ".amr"));
    }

    @Test
    public void savingWhileRecordingEndsTheRecordingFirst() throws Exception {
        h = Host.start();
        h.signUpAndLogIn("Gail", "Ford", EMAIL, "secret1");
        h.server.setFeature(EMAIL, "TollPersonalizedGreeting", true);
        h.leaveAndReturn();
        assertTrue(h.waitUntil(() -> SettingsManager.getInstance(null).isFeatureEnabled(FeatureInfo.Feature.kTollPersonalizedGreeting), 10000));
        h.menu(ApplicationMenu.MYSTUFF_ID);
        h.waitFor(ListMenu.class, 2000);
        h.clickListItem(R.id.menu, 0);
        h.waitFor(AudioRecord.class, 2000);

        byte[] audio = "a short greeting".getBytes();
        h.click(R.id.record_button);
        Files.write(new File(Environment.getExternalStorageDirectory(), "audiorecord.3gp").toPath(), audio);
        // Save is pressed while the recorder still runs.
        h.click(R.id.save_button);
        assertTrue(h.waitUntil(() -> h.server.greeting(EMAIL) != null && h.dialog() == null, 15000));
        assertArrayEquals(audio, h.server.greeting(EMAIL));
        // The recording has ended, so Play plays it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        h.click(R.id.play_button);
        assertEquals(h.app.getString(R.string.audio_record_status_playing), ((TextView) h.view(R.id.status)).getText().toString());
    }

    /** A chunk that the server answers with an error status fails the upload. */
    @Test
    public void uploadAnsweredWithServerErrorFails() throws Exception {
        // The server binds the port the Host talks to, so the upload's chunk requests land here.
        // The test relies on nothing else holding that port.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", Host.PORT), 0);
        // A length of -1 sends status 500 with no response body, and the exchange is closed at
        // once.
        failing.createContext("/", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        failing.start();
        try {
            h = Host.startWith(null);
            File greeting = File.createTempFile("greeting", ".3gp");
            greeting.deleteOnExit();
            Files.write(greeting.toPath(), new byte[] {1, 2, 3});
            // Invoke runs the upload directly and must return false once a chunk gets the error
            // status.
            assertFalse(new ApiSavePGService(SettingsManager.getInstance(h.app), h.app).Invoke(greeting.getPath()));
        } finally {
            // The server is stopped in finally, so the port is freed even when the assertion
            // fails.
            failing.stop(0);
        }
    }
}
