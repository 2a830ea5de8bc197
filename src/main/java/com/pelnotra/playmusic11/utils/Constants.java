/*
 * Collects shared values in nested interfaces, whose fields are implicitly public static final.
 * ACTION holds intent action names and NOTIFICATION_ID a notification id. The SQL_* interfaces
 * hold MediaStore content Uris, column projections, sort orders and selection clauses that can be
 * combined into one content query.
 */
package com.pelnotra.playmusic11.utils;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Constants used in the project
 */

public class Constants {

    /**
     * SERVICE_CLASS is a fully qualified class name in this app's package, unlike the other
     * entries, which all share one action prefix.
     */
    public interface ACTION {
        String BLUETOOTH_PLUGGED = "com.nano88.music_cube.action.bluetooth_plugged";
        String PAUSE_ONLY = "com.nano88.music_cube.action.pause_only";
        String PLAY_ONLY = "com.nano88.music_cube.action.play_only";
        String HEADSET_PLUGGED = "com.nano88.music_cube.action.headset_plugged";
        String MAIN_ACTION = "com.nano88.music_cube.action.main";
        String PREV_ACTION = "com.nano88.music_cube.action.prev";
        String PLAY_PAUSE_ACTION = "com.nano88.music_cube.action.play";
        String NEXT_ACTION = "com.nano88.music_cube.action.next";
        String REPEAT_ACTION = "com.nano88.music_cube.action.repeat";
        String SHUFFLE_ACTION = "com.nano88.music_cube.action.shuffle";
        String START_SERVICE_NORMAL = "com.nano88.music_cube.action.start_service_normal";
        String START_SERVICE_SINGLE = "com.nano88.music_cube.action.start_service_single";
        String SERVICE_CLASS = "com.pelnotra.playmusic11.service.MusicService";
        String STOP_SERVICE = "com.nano88.music_cube.action.stop_service";
        String WIDGET_ENABLED = "com.nano88.music_cube.action.widget.enabled";
        String SEEKBAR_PROGRESS_ACTION = "com.nano88.music_cube.action.seekbarprogress";
    }

    public interface NOTIFICATION_ID {
        /**
         * Android rejects an id of zero for a foreground service notification, so this value must
         * stay non-zero if it is passed to startForeground.
         */
        int FOREGROUND_SERVICE = 1111;
    }

    public interface SQL_SORT {
        // Audio
        String ASC = " COLLATE NOCASE ASC";
        String DESC = " COLLATE NOCASE DESC";
        String TITLE_ASC = MediaStore.Audio.AudioColumns.TITLE + ASC;
        String TITLE_DESC = MediaStore.Audio.AudioColumns.TITLE + DESC;
        String ARTIST_ASC = MediaStore.Audio.AudioColumns.ARTIST + ASC;
        String ARTIST_DESC = MediaStore.Audio.AudioColumns.ARTIST + DESC;
        String ALBUM_ASC = MediaStore.Audio.AudioColumns.ALBUM + ASC;
        String ALBUM_DESC = MediaStore.Audio.AudioColumns.ALBUM + DESC;
        /**
         * Duration is numeric, and SQLite applies collations only to text, so NOCASE does not
         * change this ordering.
         */
        String DURATION_ASC = MediaStore.Audio.AudioColumns.DURATION + ASC;
        String DURATION_DESC = MediaStore.Audio.AudioColumns.DURATION + DESC;

        // Filter
        String FILTER_AUDIO_ID = MediaStore.Audio.AudioColumns._ID + " =?";
        /**
         * Matches only rows flagged as music whose title, album or artist matches. The three ?
         * placeholders need three selection arguments, for example "%love%" each time for a
         * substring search. The parentheses keep the OR group under the IS_MUSIC condition.
         */
        String FILTER_SEARCH = MediaStore.Audio.AudioColumns.IS_MUSIC + " =1 AND ( " + MediaStore.Audio.AudioColumns.TITLE + " LIKE ? OR " + MediaStore.Audio.AudioColumns.ALBUM + " LIKE ? OR " + MediaStore.Audio.AudioColumns.ARTIST + " LIKE ? )";
    }

    public interface SQL_TABLES {

        /**
         * These Uris address the MediaStore tables of the external storage volume.
         */
        Uri SONGS = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri ALBUMS = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        Uri PLAYLISTS = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        Uri GENRES = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        /**
         * The Files table indexes all media files, not only audio, so queries on it can filter by
         * the MEDIA_TYPE column.
         */
        Uri FILES = MediaStore.Files.getContentUri("external");

    }

    public interface SQL_PROJECTION {

        // Audio
        String AUDIO_COLS[] = {
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.DATE_ADDED
        };
        /**
         * Adds album, track, album id, file path, year and MIME type to AUDIO_COLS. Array order
         * fixes each column's cursor index: TITLE is index 3 here but index 2 in AUDIO_COLS.
         */
        String AUDIO_COLS_ALL[] = {
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.YEAR,
                MediaStore.Audio.AudioColumns.MIME_TYPE
        };

        // Album
        String ALBUMS_COLS[] = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.AlbumColumns.ALBUM,
                MediaStore.Audio.AlbumColumns.ARTIST,
                MediaStore.Audio.AlbumColumns.ALBUM_ART,
                MediaStore.Audio.AlbumColumns.FIRST_YEAR,
                MediaStore.Audio.AlbumColumns.LAST_YEAR,
                MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS
        };

        // Playlist
        String PLAYLISTS_COLS[] = {
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.PlaylistsColumns.NAME
        };

        // Playlist members
        String PLAYLISTS_MEMBERS_COLS[] = {
                MediaStore.Audio.Playlists.Members._ID,
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Playlists.Members.ARTIST,
                MediaStore.Audio.Playlists.Members.TITLE,
                MediaStore.Audio.Playlists.Members.DURATION
        };

        // Genre
        String GENRE_COLS[] = {
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.GenresColumns.NAME
        };

        // Files
        String FILES_COLS[] = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MEDIA_TYPE
        };
    }
}
