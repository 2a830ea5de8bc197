/*
 * Wraps the app's default SharedPreferences. Settings are read with fixed defaults (0, false or
 * -1) when never stored, and only the shuffle flag and the recent songs are written here. The
 * recent list is stored as a JSON array string of song objects. savedRecentlyPlayedSong rebuilds
 * that array with the new song first, and getLastPlayedSongList turns it back into Song objects.
 */
package com.pelnotra.playmusic11.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelnotra.playmusic11.models.Song;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's settings and the recently played songs, kept in the app's default preferences.
 */
public class PreferenceHandler
{
    /**
     * Preference keys; any other code that reads these settings must use the same strings.
     */
    private static final String SLEEP_TIME_HOUR = "sleep_time_hour";
    private static final String SLEEP_TIME_MINUTES = "sleep_time_minutes";
    private static final String SHUFFLE_MODE_WAS_ON = "shuffle_mode_was_on";
    private static final String HEADSET_PLUGGED_START_PLAYING = "headset_plugged_start_playing";
    private static final String BLUETOOTH_PLUGGED_START_PLAYING = "bluetooth_plugged_start_playing";
    private static final String LAST_SONG_ID = "last_song_id";
    private static final String LAST_PLAYED_SONG_LIST = "last_played_song_list";

    private final SharedPreferences preferences;

    public PreferenceHandler(Context context)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Hour and minutes of the sleep time; 0:00 means the sleep timer is off.
     */
    public int getSleepTimeHour()
    {
        return preferences.getInt(SLEEP_TIME_HOUR, 0);
    }

    public int getSleepTimeMinutes()
    {
        return preferences.getInt(SLEEP_TIME_MINUTES, 0);
    }

    public boolean getShuffleModeWasOn()
    {
        return preferences.getBoolean(SHUFFLE_MODE_WAS_ON, false);
    }

    public void saveShuffleModeWasOn(boolean shuffleOn)
    {
        // apply saves in the background, but later reads through the same preferences already see
        // the new value.
        preferences.edit().putBoolean(SHUFFLE_MODE_WAS_ON, shuffleOn).apply();
    }

    public boolean getHeadsetPluggedStartPlaying()
    {
        return preferences.getBoolean(HEADSET_PLUGGED_START_PLAYING, false);
    }

    public boolean getBluetoothPluggedStartPlaying()
    {
        return preferences.getBoolean(BLUETOOTH_PLUGGED_START_PLAYING, false);
    }

    /**
     * @return the id of the song played last, or -1 when none was
     */
    public int getLastSongId()
    {
        return preferences.getInt(LAST_SONG_ID, -1);
    }

    /**
     * Makes the song the last song and puts it at the front of the recently played list, which
     * holds each song once.
     */
    public void savedRecentlyPlayedSong(Song song)
    {
        JSONArray songs = new JSONArray();
        try
        {
            songs.put(new JSONObject().put("id", song.getID()).put("title", song.getTitle())
                    .put("artist", song.getArtist()).put("album", song.getAlbum())
                    .put("albumId", song.getAlbumId()).put("duration", song.getDuration()));
            // Starts from "[]" when nothing is saved, so the first call stores a one-song list.
            JSONArray saved = new JSONArray(preferences.getString(LAST_PLAYED_SONG_LIST, "[]"));
            for (int i = 0; i < saved.length(); i++)
            {
                // Drops the older entry with this id, so replaying a song moves it to the front
                // instead of listing it twice: saved [B, A] and playing A give [A, B].
                if (saved.getJSONObject(i).getInt("id") != song.getID())
                {
                    songs.put(saved.getJSONObject(i));
                }
            }
        }
        catch (JSONException e)
        {
            // If the saved text cannot be parsed, only what was copied before the error is kept,
            // which is at least the new song.
            e.printStackTrace();
        }
        // Runs after a JSONException too, so the last song id and the list are written in one edit
        // in every case.
        preferences.edit().putInt(LAST_SONG_ID, song.getID())
                .putString(LAST_PLAYED_SONG_LIST, songs.toString()).apply();
    }

    /**
     * @return the recently played songs, most recent first, or null when none was ever saved
     */
    public List<Song> getLastPlayedSongList()
    {
        // The null default, unlike the "[]" used when saving, tells a list that was never saved
        // apart from an empty one.
        String saved = preferences.getString(LAST_PLAYED_SONG_LIST, null);
        if (saved == null)
        {
            return null;
        }
        List<Song> songs = new ArrayList<>();
        try
        {
            JSONArray list = new JSONArray(saved);
            for (int i = 0; i < list.length(); i++)
            {
                JSONObject song = list.getJSONObject(i);
                // JSONObject.put drops keys whose value is null, so optString with a null fallback
                // brings such texts back as null. The int fields use getInt, which throws when one
                // is missing.
                songs.add(new Song(song.getInt("id"), song.optString("title", null),
                        song.optString("artist", null), song.optString("album", null),
                        song.getInt("albumId"), song.getInt("duration")));
            }
        }
        catch (JSONException e)
        {
            // A bad entry ends the loop, and the songs read before it are still returned.
            e.printStackTrace();
        }
        return songs;
    }
}
