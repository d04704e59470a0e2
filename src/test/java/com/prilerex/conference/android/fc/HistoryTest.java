/*
 * Tests the call history list, the usage stats screen, the recordings list and its playback dialog
 * against the fake server. Each test logs in and schedules one or more conferences on the server,
 * then moves the server clock two days ahead so they count as past. The test reaches the screens
 * through the app menu and reads list rows through the adapter. The player tests use Robolectric's
 * ShadowMediaPlayer. A create listener hands the test the shadow of the player the dialog builds,
 * and media info, exceptions and error callbacks are set on that shadow to steer each playback
 * path. Audio focus changes are sent straight to the listener the app last registered.
 */
package com.prilerex.conference.android.fc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.conference.common.fc.LocalizedFormatter;

import host.Host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs: call history (CallHistory) with Stats, recordings (Recordings) and their player (PlaybackDialog). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private Host h;

    @After
    public void close() {
        if (h != null) h.close();
    }

    /** Logged in with the recording feature, which the Get after coming back to Home brings. */
    private void logInWithRecording(String email) {
        // The account is created and logged in before the recording feature is set, so the feature
        // reaches the client only through the Get that leaveAndReturn triggers.
        h = Host.start();
        ConferencesTest.logIn(h, email);
        h.server.setFeature(email, "TollRecording", true);
        h.leaveAndReturn();
        assertTrue(h.waitUntil(() -> SettingsManager.getInstance(null).isFeatureEnabled(FeatureInfo.Feature.kTollRecording), 10000));
    }

    /**
     * Opens the menu entry, picks a row of the ListMenu it shows, and blocks until the target
     * screen is on top. Each wait has a 2000 ms limit.
     */
    private void openMenuRow(int menu, int row, Class<? extends android.app.Activity> screen) {
        h.menu(menu);
        h.waitFor(ListMenu.class, 2000);
        h.clickListItem(R.id.menu, row);
        h.waitFor(screen, 2000);
    }

    private View row(int position) {
        // The row is built fresh from the adapter with no recycled view, so its text matches the
        // adapter's current data even when the list has not laid out children.
        ListView list = (ListView) h.view(R.id.previously_scheduled_list);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        TextView t = row.findViewById(id);
        // A hidden field reads as null, so assertions can tell a hidden line apart from an empty
        // one.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    @Test
    public void pastConferencesInHistoryAndStats() throws Exception {
        String email = "hana@example.com";
        logInWithRecording(email);
        // Both conferences are tomorrow, at 10:00 and 12:00. Only Retro is scheduled with the
        // recording flag set.
        Calendar retro = ScheduleTest.tomorrowAt(10), plan = ScheduleTest.tomorrowAt(12);
        ConferencesTest.schedule(h, email, retro, "Retro", true);
        ConferencesTest.schedule(h, email, plan, "Plan", false);
        // Two days pass on the server: both conferences have ended.
        h.server.advanceClock(2 * 24 * 3600);

        openMenuRow(ApplicationMenu.CONFERENCES_ID, 1, CallHistory.class);
        // The list only turns visible once the history has loaded and the progress dialog is gone.
        // Checking both keeps the row reads from racing the load.
        assertTrue(h.waitUntil(() -> h.dialog() == null && h.view(R.id.previously_scheduled_list).getVisibility() == View.VISIBLE, 10000));
        JSONObject din = h.server.account(email).getJSONArray("dins").getJSONObject(0);
        assertEquals(2, ((ListView) h.view(R.id.previously_scheduled_list)).getAdapter().getCount());
        // Rows are newest first, so Plan at 12:00 is row 0 and Retro at 10:00 is row 1.
        View newest = row(0), older = row(1);
        assertEquals(LocalizedFormatter.FormatDate(plan.getTime()), text(newest, R.id.call_date_textview));
        assertEquals(LocalizedFormatter.FormatTime(plan.getTime()), text(newest, R.id.call_time_textview));
        // The bridge and code columns show the account's first dial-in number and its fcode from
        // the server's account data.
        assertEquals(din.getString("number"), text(newest, R.id.call_bridge_textview));
        assertEquals(din.getString("fcode"), text(newest, R.id.call_code_textview));
        // Hist rows carry no topic that the client reads, so the description line stays hidden.
        assertEquals(null, text(newest, R.id.call_description_textview));
        // Plan was scheduled without recording, so its recording line stays hidden while Retro's
        // shows the available text.
        assertEquals(null, text(newest, R.id.recording_link_textview));
        assertEquals(LocalizedFormatter.FormatTime(retro.getTime()), text(older, R.id.call_time_textview));
        assertEquals(h.app.getString(R.string.recording_available), text(older, R.id.recording_link_textview));
        assertEquals(View.VISIBLE, older.findViewById(R.id.recording_playback_button).getVisibility());

        // Stats come with the Get that Home's start sends.
        h.menu(ApplicationMenu.HOME_ID);
        h.waitFor(Home.class, 2000);
        // Stats are filled only by the Get sent from Home. The test waits for them before it opens
        // the Stats screen, or it would read empty values.
        assertTrue(h.waitUntil(() -> SettingsManager.getInstance(null).getUsageStats() != null, 10000));
        openMenuRow(ApplicationMenu.MYSTUFF_ID, 1, Stats.class);
        // The counts shown are the server's stats for the two ended conferences.
        assertEquals("2", ((TextView) h.view(R.id.conferences_conducted_value)).getText().toString());
        assertEquals("50", ((TextView) h.view(R.id.total_minutes_value)).getText().toString());
    }

    @Test
    public void emptyHistory() {
        // A fresh account has no conferences, so the history shows the no-past-calls text and
        // hides the list.
        h = Host.start();
        ConferencesTest.logIn(h, "ivy@example.com");
        openMenuRow(ApplicationMenu.CONFERENCES_ID, 1, CallHistory.class);
        assertTrue(h.waitUntil(() -> h.dialog() == null, 10000));
        assertEquals(View.VISIBLE, h.view(R.id.NoPastCallsTextView).getVisibility());
        assertEquals(View.GONE, h.view(R.id.previously_scheduled_list).getVisibility());
    }

    @Test
    public void recordingPlays() throws Exception {
        String email = "reed@example.com";
        logInWithRecording(email);
        Calendar start = ScheduleTest.tomorrowAt(9);
        ConferencesTest.schedule(h, email, start, "Board", true);
        // The recording URL is built from the server's conference id and the start time in epoch
        // seconds, so the media info must be registered under exactly that string.
        int id = ConferencesTest.serverConferences(email).getJSONObject(0).getInt("ConferenceId");
        h.server.advanceClock(2 * 24 * 3600);
        // The media host serves the recording: MediaPlayer is given a 2-minute file for its URL.
        String url = "http://www.media-host.example/Recordings/ConferenceRecording-" + id + "-" + start.getTimeInMillis() / 1000 + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(120000, 0));
        // A one-element array lets the create listener, a lambda, store the shadow for the test to
        // read later.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // The player reacts to a call in the wrong state as a phone's does: it goes to ERROR.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            player[0] = shadow;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });

        openMenuRow(ApplicationMenu.MYSTUFF_ID, 0, Recordings.class);
        assertTrue(h.waitUntil(() -> h.dialog() == null && h.view(R.id.previously_scheduled_list).getVisibility() == View.VISIBLE, 10000));
        assertEquals(h.app.getString(R.string.click_to_listen), text(row(0), R.id.recording_link_textview));
        h.clickInListItem(R.id.previously_scheduled_list, 0, R.id.recording_playback_button);
        // The dialog hands the player exactly the URL built above.
        assertEquals(DataSource.toDataSource(url), player[0].getDataSource());
        assertTrue(h.screenText(), h.screenText().contains(h.app.getString(R.string.recording_playback)));
        // Preparation is immediate for this source, so the player is already PREPARED when the
        // dialog shows.
        assertEquals(ShadowMediaPlayer.State.PREPARED, player[0].getState());

        h.click(R.id.playback_dialog_play);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // Another app ducks the sound for a moment, then gives the focus back.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) h.top().getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // A duck loss lowers the volume to 0.1, and the gain below restores it to 1.0.
        assertEquals(0.1f, player[0].getLeftVolume(), 0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, player[0].getLeftVolume(), 0f);
        h.click(R.id.playback_dialog_fast_forward);
        // Fast forward from the start must move at least 30000 ms, and rewind must bring the
        // position back below that mark.
        assertTrue(player[0].getCurrentPositionRaw() >= 30000);
        h.click(R.id.playback_dialog_rewind);
        assertTrue(player[0].getCurrentPositionRaw() < 30000);
        h.click(R.id.playback_dialog_pause);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
        // A transient focus loss while paused must not change the player's state, so the pause
        // button still resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
        h.click(R.id.playback_dialog_pause);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        h.click(R.id.playback_dialog_stop);
        assertEquals(ShadowMediaPlayer.State.STOPPED, player[0].getState());
        // Once stopped, a skip does nothing and Play starts the recording again.
        h.click(R.id.playback_dialog_fast_forward);
        assertEquals(ShadowMediaPlayer.State.STOPPED, player[0].getState());
        h.click(R.id.playback_dialog_play);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        h.click(R.id.dialog_close_button);
        assertEquals(null, h.dialog());
        // Closing the dialog releases the player, which is the END state, and abandons focus with
        // the same listener it requested it with.
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
        assertSame(focus, shadowOf((AudioManager) h.top().getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void recordingThatCannotBePlayed() throws Exception {
        String email = "rory@example.com";
        logInWithRecording(email);
        ConferencesTest.schedule(h, email, ScheduleTest.tomorrowAt(9), "Board", true);
        h.server.advanceClock(2 * 24 * 3600);
        // The media host does not answer: preparing goes on until the player reports an error.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, -1));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));

        openMenuRow(ApplicationMenu.MYSTUFF_ID, 0, Recordings.class);
        assertTrue(h.waitUntil(() -> h.dialog() == null && h.view(R.id.previously_scheduled_list).getVisibility() == View.VISIBLE, 10000));
        h.clickInListItem(R.id.previously_scheduled_list, 0, R.id.recording_playback_button);
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(0).getState());
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The step lets the dialog handle the error callback before the player count is checked.
        h.step();
        // The failed player is not rebuilt to be prepared, and fail, again.
        assertEquals(1, players.size());
        h.click(R.id.dialog_close_button);

        // Now the recording cannot even be opened: the dialog says so.
        ShadowMediaPlayer.addException(players.get(0).getDataSource(), new IOException("no route to host"));
        h.clickInListItem(R.id.previously_scheduled_list, 0, R.id.recording_playback_button);
        // With an IOException registered for the data source, setting it fails, and the dialog
        // shows the playback error text.
        assertTrue(h.screenText(), h.screenText().contains(h.app.getString(R.string.playback_error)));
    }
}
