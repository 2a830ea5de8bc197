/*
 * Base of the Robolectric tests. It writes real WAV files under the external storage directory,
 * grants the read permission and builds a Phone over that storage. Tests drive MusicService only
 * through start intents sent by service, which calls phone.settle after each one so the intent's
 * effects are in place before the test asserts. music, title and song read the running service
 * through phone.service, and setting writes preferences at once with commit.
 */
package com.pelnotra.playmusic11;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.pelnotra.playmusic11.models.Song;
import com.pelnotra.playmusic11.service.MusicService;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import phone.Phone;

/** Songs on the stand-in phone's storage and the app's service driven by intents. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final File storage = Environment.getExternalStorageDirectory();
    protected Phone phone;

    /** A silent WAV whose header gives ms of sound, of which only dataMs are in the file. */
    protected File wav(String path, int ms, int dataMs) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        // 8000 samples a second at 8 bits mono is 8000 bytes a second, so each ms is 8 bytes; 2000
        // ms gives 16000 bytes of sound.
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        // The stream length counts frames, and a frame here is one byte, so ms * 8 matches the
        // array size.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[ms * 8]), format, ms * 8),
                AudioFileFormat.Type.WAVE, file);
        if (dataMs < ms) {
            // Cuts data off the end but leaves the header as written, so the file claims ms of
            // sound and holds dataMs. For example, 2000 and 500 remove 12000 bytes.
            new java.io.RandomAccessFile(file, "rw").setLength(file.length() - (ms - dataMs) * 8);
        }
        return file;
    }

    /** A phone with Alpha and Beta (Band/One, 2 s each) and Gamma (Band/Two, 3 s) and storage permission. */
    protected Phone phone() throws Exception {
        // Beta is written before Alpha, so the Alpha, Beta order the tests expect has to come from
        // sorting rather than file order.
        wav("Music/Band/One/Beta.wav", 2000, 2000);
        wav("Music/Band/One/Alpha.wav", 2000, 2000);
        wav("Music/Band/Two/Gamma.wav", 3000, 3000);
        // Tests built on this start with the permission granted unless they deny it afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return phone = new Phone(storage);
    }

    /** The phone with the service started as the app starts it. */
    protected Phone started() throws Exception {
        phone();
        service(com.pelnotra.playmusic11.utils.Constants.ACTION.START_SERVICE_NORMAL);
        return phone;
    }

    /** Starts the service with this action and extras given as name, value pairs. */
    protected void service(String action, Object... extras) {
        Bundle bundle = new Bundle();
        // Extras come in name, value pairs: an odd count fails at extras[i + 1], and a value that
        // is not a Boolean must be an Integer, or the cast throws.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) {
                bundle.putBoolean((String) extras[i], (Boolean) extras[i + 1]);
            } else {
                bundle.putInt((String) extras[i], (Integer) extras[i + 1]);
            }
        }
        app.startService(new Intent(app, MusicService.class).setAction(action).putExtras(bundle));
        phone.settle();
    }

    protected MusicService music() {
        return phone.service();
    }

    protected String title() {
        return music().getPlayingSong().getTitle();
    }

    protected Song song(String title) {
        for (Song song : music().getUserSongList()) {
            if (song.getTitle().equals(title)) {
                return song;
            }
        }
        // Null when no song in the user list has that title; a caller that then calls getID
        // throws.
        return null;
    }

    protected void setting(String key, Object value) {
        if (value instanceof Boolean) {
            // commit rather than apply, so the value is stored before the next step of the test
            // runs.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(key, (Integer) value).commit();
        }
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
