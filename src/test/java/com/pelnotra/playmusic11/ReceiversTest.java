package com.pelnotra.playmusic11;

import static com.pelnotra.playmusic11.utils.Constants.ACTION.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.KeyEvent;

import com.pelnotra.playmusic11.models.Song;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

public class ReceiversTest extends AppTestBase {

    /**
     * Settling after the send lets the receiver run, along with any service start it posts, before
     * the caller asserts.
     */
    private void broadcast(String action, String extra, int value) {
        app.sendBroadcast(new Intent(action).putExtra(extra, value));
        phone.settle();
    }

    private void plug(int state) {
        // The "state" extra is 1 for plugged in and 0 for unplugged.
        broadcast(Intent.ACTION_HEADSET_PLUG, "state", state);
    }

    private void bluetooth(int state) {
        broadcast("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED", BluetoothProfile.EXTRA_STATE, state);
    }

    private List<ScheduledAlarm> alarms() {
        // Phone.settle cancels each alarm it fires, so this list holds only alarms that are still
        // pending.
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    @Test
    public void mediaKeysReachTheServiceThroughTheReceiverAndTheSession() throws Exception {
        started();
        // phone.key sends a down broadcast and an up broadcast; PLAY_PAUSE starts playback and
        // HEADSETHOOK toggles it off again.
        phone.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(music().isPlaying());
        phone.key(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(music().isPlaying());
        phone.key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(music().isPlaying());
        phone.key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(music().isPlaying());
        phone.key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Beta", title());
        phone.key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Alpha", title());
        // The same keys are sent again through the media session's callback rather than the
        // MEDIA_BUTTON receiver; both paths must lead to the same actions.
        phone.sessionKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Beta", title());
        phone.sessionKey(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(music().isPlaying());
        phone.sessionKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(music().isPlaying());
    }

    @Test
    public void headsetAndBluetoothStartPlayingWhenSetAndPauseWhenGone() throws Exception {
        setting("headset_plugged_start_playing", true);
        setting("bluetooth_plugged_start_playing", true);
        started();
        plug(1);
        assertTrue(music().isPlaying());
        plug(0);
        assertFalse(music().isPlaying());
        bluetooth(BluetoothProfile.STATE_CONNECTED);
        assertTrue(music().isPlaying());
        bluetooth(BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(music().isPlaying());
        // Once the service is stopped, a Bluetooth connection must not bring it back, so music()
        // stays null.
        service(STOP_SERVICE);
        bluetooth(BluetoothProfile.STATE_CONNECTED);
        assertNull(music());
    }

    @Test
    public void withTheSettingsOffPluggingInStartsNothing() throws Exception {
        started();
        plug(1);
        bluetooth(BluetoothProfile.STATE_CONNECTED);
        // With both settings at their defaults, neither event starts playback.
        assertFalse(music().isPlaying());
    }

    @Test
    public void sleepTimerPausesAtItsTimeAndArmsAgainForTheNextDay() throws Exception {
        setting("sleep_time_hour", 12);
        setting("sleep_time_minutes", 34);
        started();
        // Playback is started first so that the alarm has something to pause.
        service(PLAY_PAUSE_ACTION);
        Calendar armed = Calendar.getInstance();
        armed.setTimeInMillis(alarms().get(0).triggerAtTime);
        assertEquals(12, armed.get(Calendar.HOUR_OF_DAY));
        assertEquals(34, armed.get(Calendar.MINUTE));
        // Sends the alarm's PendingIntent straight away, as if its time had come.
        alarms().get(0).operation.send();
        phone.settle();
        assertFalse(music().isPlaying());
        assertEquals("Sleep Timer: Music stopped", toast());
        // Firing must leave exactly one alarm, set again for a later time.
        assertEquals(1, alarms().size());
        assertTrue(alarms().get(0).triggerAtTime > System.currentTimeMillis());
        music().cancelSleepTimer();
        assertTrue(alarms().isEmpty());
        // A timer that is still armed must be cleared when the service stops.
        music().setSleepTimer(3, 4);
        service(STOP_SERVICE);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void aSleepTimeEqualToNowMovesToTomorrowALaterOneStaysToday() throws Exception {
        started();
        Calendar now = Calendar.getInstance();
        // The current minute has already begun, so a timer set to it lands tomorrow. For example,
        // at 10:15:30 a timer for 10:15 fires after about 23 h 59 min 30 s.
        music().setSleepTimer(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        long wait = alarms().get(0).triggerAtTime - System.currentTimeMillis();
        assertTrue(wait > Duration.ofHours(23).toMillis() && wait <= Duration.ofDays(1).toMillis());
        // Two minutes ahead, for example 10:17 at 10:15:30, must fire today, within 0 to 2
        // minutes; Calendar carries the hour and day over near midnight.
        now.add(Calendar.MINUTE, 2);
        music().setSleepTimer(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        wait = alarms().get(0).triggerAtTime - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= Duration.ofMinutes(2).toMillis());
    }

    @Test
    public void harmlessMistakesShowAMessageAndNothingElse() throws Exception {
        wav("Music/Band/One/Noise.wav", 1000, 1000);
        // Overwrites the file with 100 zero bytes, so it holds no audio header that can be read.
        java.nio.file.Files.write(new java.io.File(storage, "Music/Band/One/Noise.wav").toPath(), new byte[100]);
        started();
        service(PLAY_PAUSE_ACTION);
        // Volume keys, sent both as broadcasts and as session keys, must leave playback and the
        // song unchanged.
        phone.key(KeyEvent.KEYCODE_VOLUME_UP);
        phone.sessionKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(music().isPlaying());
        assertEquals("Alpha", title());
        // An unplayable song gives one error toast and nothing more.
        service(START_SERVICE_SINGLE, "audioId", song("Noise").getID());
        phone.waitFor(Duration.ofMillis(300));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.service_error_source), toast());
        // An id that no scanned song has gives the same toast, which makes the second.
        service(START_SERVICE_SINGLE, "audioId", 999);
        phone.waitFor(Duration.ofMillis(300));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.service_error_source), toast());
        service(STOP_SERVICE);
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        service(START_SERVICE_NORMAL);
        // Without storage permission, queueing fails and the next action only shows the
        // permission-denied message.
        assertFalse(music().addSongToQueue(new Song(1, "x", "y", "z", 1, 1)));
        service(NEXT_ACTION);
        assertEquals(app.getString(R.string.main_permission_denied), toast());
    }
}
