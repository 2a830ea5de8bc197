/*
 * Drives MusicService through start intents, notification and widget clicks, the binder and the
 * audio focus listener. It checks the queue, the playing state, the media session and the text the
 * phone shows. The three songs from phone() sort as Alpha, Beta, Gamma, and that order fixes the
 * expected indexes and wrap-arounds. Timed cases use waitFor so that songs finish or fail during
 * the test.
 */
package com.pelnotra.playmusic11;

import static com.pelnotra.playmusic11.utils.Constants.ACTION.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.widget.ImageView;

import com.pelnotra.playmusic11.activities.MainActivity;
import com.pelnotra.playmusic11.models.Song;
import com.pelnotra.playmusic11.utils.ListType;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class MusicServiceTest extends AppTestBase {

    /**
     * Each part must appear somewhere in phone.show(), and the whole shown text becomes the
     * failure message.
     */
    private void assertShows(String... parts) {
        String shown = phone.show();
        for (String part : parts) {
            assertTrue(shown, shown.contains(part));
        }
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Song song : music().getPlayingSongList()) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    private void cover() throws Exception {
        // Puts a small image in Band/One; the test that calls this expects album art in the
        // metadata and in the notification.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(storage, "Music/Band/One/cover.png"));
    }

    @Test
    public void startUpQueuesTheLibraryAndShowsItsFirstSong() throws Exception {
        phone();
        phone.addWidget();
        service(START_SERVICE_NORMAL);
        assertEquals(ListType.LIBRARY, music().getPlayingListType());
        // The library queue is in title order, not in the order the files were written.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles());
        assertShows("notification: Alpha | Band | One | [play]", "widget: Alpha | Band | One | [play]");
    }

    @Test
    public void recentlyPlayedSongsAreRestoredAtTheNextStartMostRecentFirstAndOnce() throws Exception {
        started();
        // Plays Alpha, then Beta, then Alpha again. The stored recent list is therefore Alpha,
        // Beta, with Alpha first as the last one played and no duplicate.
        service(PLAY_PAUSE_ACTION);
        service(NEXT_ACTION);
        service(PREV_ACTION);
        service(STOP_SERVICE);
        // After STOP_SERVICE no service runs, so phone.service gives null.
        assertNull(music());
        service(START_SERVICE_NORMAL);
        assertEquals(ListType.LAST_PLAYED, music().getPlayingListType());
        assertEquals(Arrays.asList("Alpha", "Beta"), titles());
        assertEquals("Alpha", title());
    }

    @Test
    public void aChosenSongPlaysAlone() throws Exception {
        started();
        // Gamma's media store id goes in the audioId extra.
        service(START_SERVICE_SINGLE, "audioId", song("Gamma").getID());
        // Gives the single song time to start playing.
        phone.waitFor(Duration.ofMillis(300));
        assertEquals(ListType.SINGLE, music().getPlayingListType());
        assertEquals(Arrays.asList("Gamma"), titles());
        assertTrue(music().isPlaying());
    }

    @Test
    public void playTogglesWhilePlayOnlyAndPauseOnlyDoOnlyThat() throws Exception {
        started();
        phone.addWidget();
        service(PLAY_PAUSE_ACTION);
        assertTrue(music().isPlaying());
        assertShows("One | [pause]\nwidget: Alpha | Band | One | [pause]");
        service(PLAY_PAUSE_ACTION);
        assertFalse(music().isPlaying());
        assertShows("One | [play]\nwidget: Alpha | Band | One | [play]");
        service(PAUSE_ONLY);
        assertFalse(music().isPlaying());
        // A second PLAY_ONLY must keep the player playing, whereas PLAY_PAUSE_ACTION would pause
        // it.
        service(PLAY_ONLY);
        service(PLAY_ONLY);
        assertTrue(music().isPlaying());
        service(PAUSE_ONLY);
        assertFalse(music().isPlaying());
    }

    @Test
    public void nextAndPrevWrapAroundAndShuffleOutlivesTheService() throws Exception {
        started();
        // Prev from Alpha, the first song, wraps to Gamma, the last, and next from Gamma wraps
        // back to Alpha.
        service(PREV_ACTION);
        assertEquals("Gamma", title());
        service(NEXT_ACTION);
        assertEquals("Alpha", title());
        service(NEXT_ACTION);
        assertEquals("Beta", title());
        // The flag must survive the stop and restart below, so it is kept outside the service.
        service(SHUFFLE_ACTION, "shuffle", true);
        service(STOP_SERVICE);
        service(START_SERVICE_NORMAL);
        assertTrue(music().isShuffleOn());
    }

    @Test
    public void shuffleNeverDrawsTheSameIndexRepeatKeepsItAndEachClearsTheOther() throws Exception {
        started();
        service(SHUFFLE_ACTION, "shuffle", true);
        // With three songs a random pick could hit the current index; 20 rounds check that next
        // always moves to another one.
        for (int i = 0; i < 20; i++) {
            long before = music().getSongIndex();
            service(NEXT_ACTION);
            assertNotEquals(before, music().getSongIndex());
        }
        // Turning repeat on turns shuffle off, and next then stays on the same index.
        service(REPEAT_ACTION, "repeat", true);
        assertFalse(music().isShuffleOn());
        long index = music().getSongIndex();
        service(NEXT_ACTION);
        assertEquals(index, music().getSongIndex());
        service(SHUFFLE_ACTION, "shuffle", true);
        assertFalse(music().isRepeatOn());
    }

    @Test
    public void seekMovesThePlayer() throws Exception {
        started();
        service(PLAY_PAUSE_ACTION);
        // 1500 ms lies inside Alpha's 2000 ms.
        service(SEEKBAR_PROGRESS_ACTION, "progress", 1500);
        assertEquals(1500, music().getSongStreamPosition());
    }

    @Test
    public void aFinishedSongPlaysTheNextAndOneThatFailsIsSkipped() throws Exception {
        // Alpha lasts 1 s. Broken's header claims 2 s but holds only 0.5 s of data, and Clean is
        // whole.
        wav("Music/Band/One/Alpha.wav", 1000, 1000);
        wav("Music/Band/One/Broken.wav", 2000, 500);
        wav("Music/Band/One/Clean.wav", 2000, 2000);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Built here instead of through phone(), so the library holds only these three files.
        phone = new phone.Phone(storage);
        service(START_SERVICE_NORMAL);
        service(PLAY_PAUSE_ACTION);
        // At 1100 ms Alpha has ended and Broken plays; 600 ms later, past its 500 ms of data,
        // Clean must be playing.
        phone.waitFor(Duration.ofMillis(1100));
        assertEquals("Broken", title());
        phone.waitFor(Duration.ofMillis(600));
        assertEquals("Clean", title());
        assertTrue(music().isPlaying());
    }

    @Test
    public void stopReleasesThePlayerAndClosesTheApp() throws Exception {
        phone();
        phone.addWidget();
        phone.launch();
        service(PLAY_PAUSE_ACTION);
        // Taken before the stop, since music() is null afterwards.
        ShadowMediaPlayer player = shadowOf(music().getMediaPlayer());
        // The close button must release the player, end the service, remove the notification and
        // close the activity launched above.
        phone.click("status_bar_collapse");
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertNull(music());
        assertNull(phone.notification());
        assertNull(phone.activity());
        assertShows("widget: Thanks for listening | The player is stopped | Tap here to open it again | [play]");
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsDriveTheService() throws Exception {
        started();
        assertShows("notification: Alpha | Band | One | [play]");
        phone.click("status_bar_play");
        assertTrue(music().isPlaying());
        phone.click("status_bar_next");
        assertEquals("Beta", title());
        // The notification is marked ongoing, so the user cannot swipe it away.
        assertTrue((phone.notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        phone.notification().contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        phone.click("status_bar_prev");
        assertEquals("Alpha", title());
    }

    @Test
    public void widgetButtonsDriveTheServiceAndAFirstWidgetIsFilled() throws Exception {
        started();
        phone.addWidget();
        assertShows("widget: Alpha | Band | One | [play]");
        phone.click("status_widget_bar_play");
        assertShows("widget: Alpha | Band | One | [pause]");
        phone.click("status_widget_bar_next");
        assertEquals("Beta", title());
        phone.click("status_widget_bar_prev");
        assertEquals("Alpha", title());
        phone.click("widgetBg");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void focusLossPausesDuckLowersAndGainResumesOnlyWhatALossPaused() throws Exception {
        started();
        service(PLAY_PAUSE_ACTION);
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(AudioManager.class));
        // The listener from the service's last focus request lets the test feed it focus changes
        // directly.
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(music().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(music().isPlaying());
        ShadowMediaPlayer player = shadowOf(music().getMediaPlayer());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking lowers the volume to 0.1 without pausing, and the next gain restores 1.
        assertEquals(0.1f, player.getLeftVolume(), 0);
        assertTrue(music().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, player.getLeftVolume(), 0);
        // Paused by the user before the full loss, so the gain that follows must not resume
        // playback.
        service(PLAY_PAUSE_ACTION);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(music().isPlaying());
        service(PLAY_PAUSE_ACTION);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // After a full loss, playing again must request focus anew, which gives a different
        // request object.
        ShadowAudioManager.AudioFocusRequest lastRequest = audio.getLastAudioFocusRequest();
        service(PLAY_PAUSE_ACTION);
        assertTrue(music().isPlaying());
        assertNotSame(lastRequest, audio.getLastAudioFocusRequest());
    }

    @Test
    public void soundEffectsActOnThePlayersEffects() throws Exception {
        started();
        // Enabling turns on the equalizer, bass boost and virtualizer together, and disabling
        // turns all three off.
        music().setEqualizerSettingsEnabled(true);
        assertTrue(music().getEqualizer().getEnabled() && music().getBassBoost().getEnabled()
                && music().getVirtualizer().getEnabled());
        music().setEqBandlevel((short) 1, (short) 300);
        music().setBassBoost((short) 500);
        music().setVirtualizerStrength((short) 600);
        assertEquals(300, music().getEqualizer().getBandLevel((short) 1));
        assertEquals(500, music().getBassBoost().getRoundedStrength());
        assertEquals(600, music().getVirtualizer().getRoundedStrength());
        music().setEqualizerSettingsEnabled(false);
        assertFalse(music().getEqualizer().getEnabled() || music().getBassBoost().getEnabled()
                || music().getVirtualizer().getEnabled());
    }

    @Test
    public void aQueueSetThroughTheBinderPlaysInItsOrder() throws Exception {
        started();
        // A CUSTOM queue of Gamma alone, with Alpha then Beta appended through the binder, must
        // play in exactly that order.
        music().setPlayingSongList(new ArrayList<>(Arrays.asList(song("Gamma"))), ListType.CUSTOM);
        assertTrue(music().addSongToQueue(song("Alpha")));
        assertTrue(music().addSongListToQueue(Arrays.asList(song("Beta"))));
        service(PLAY_PAUSE_ACTION);
        assertEquals("Gamma", title());
        // Gamma's 3000 ms comes from its WAV header.
        assertEquals(3000, music().getSongDuration());
        service(NEXT_ACTION);
        service(NEXT_ACTION);
        assertEquals("Beta", title());
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), titles());
    }

    @Test
    public void mediaSessionAndNotificationCarryTheSongItsArtAndThePlayingState() throws Exception {
        phone();
        cover();
        service(START_SERVICE_NORMAL);
        service(PLAY_PAUSE_ACTION);
        MediaMetadata metadata = phone.session().metadata;
        assertEquals("Alpha", metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals("Band", metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
        assertEquals("One", metadata.getString(MediaMetadata.METADATA_KEY_ALBUM));
        assertEquals(2000, metadata.getLong(MediaMetadata.METADATA_KEY_DURATION));
        assertNotNull(metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART));
        assertEquals(PlaybackState.STATE_PLAYING, phone.session().state.getState());
        service(PLAY_PAUSE_ACTION);
        assertEquals(PlaybackState.STATE_PAUSED, phone.session().state.getState());
        ImageView art = null;
        // The art may reach the notification late, so this polls up to 100 times, 50 ms apart,
        // settling each time.
        for (int i = 0; i < 100 && (art == null || art.getDrawable() == null); i++) {
            Thread.sleep(50);
            phone.settle();
            art = phone.notificationView().findViewById(R.id.status_bar_album_art_large);
        }
        assertNotNull(art.getDrawable());
        // Prev from Alpha wraps to Gamma, and the session must report playing again after the
        // pause above.
        service(PREV_ACTION);
        assertEquals("Gamma", phone.session().metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals(PlaybackState.STATE_PLAYING, phone.session().state.getState());
    }

    @Test
    public void launcherStartsTheServiceOnceReadingMusicIsAllowed() throws Exception {
        phone();
        // With the permission denied before launch, the test expects the app to still end with the
        // library queued and the notification shown.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        phone.launch();
        assertEquals(ListType.LIBRARY, music().getPlayingListType());
        assertShows("notification: Alpha | Band | One | [play]");
    }
}
