package com.pelnotra.playmusic11.handlers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelnotra.playmusic11.models.Song;
import com.pelnotra.playmusic11.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's music library from the media store.
 */
public class CursorHandler
{
    private final ContentResolver contentResolver;

    public CursorHandler(Context context)
    {
        contentResolver = context.getContentResolver();
    }

    /**
     * The user's music sorted by title; an empty list when there is none.
     */
    public List<Song> getLibrarySongs()
    {
        return getSongs(MediaStore.Audio.AudioColumns.IS_MUSIC + " = ?", new String[]{"1"});
    }

    /**
     * @return the song with this media store id, or null when there is none
     */
    public Song getSongByAudioId(int audioId)
    {
        List<Song> songs = getSongs(Constants.SQL_SORT.FILTER_AUDIO_ID,
                new String[]{String.valueOf(audioId)});
        return songs.isEmpty() ? null : songs.get(0);
    }

    /**
     * Whether the media store holds audio files at or below the folder at path.
     */
    public boolean dirHasAcceptedFiles(String path)
    {
        Cursor cursor = contentResolver.query(Constants.SQL_TABLES.FILES,
                Constants.SQL_PROJECTION.FILES_COLS,
                MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? AND "
                        + MediaStore.Files.FileColumns.DATA + " LIKE ?",
                new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO), path + "/%"},
                null);
        if (cursor == null)
        {
            return false;
        }
        try
        {
            return cursor.getCount() > 0;
        }
        finally
        {
            cursor.close();
        }
    }

    private List<Song> getSongs(String selection, String[] selectionArgs)
    {
        List<Song> songs = new ArrayList<>();
        Cursor cursor = contentResolver.query(Constants.SQL_TABLES.SONGS,
                Constants.SQL_PROJECTION.AUDIO_COLS_ALL, selection, selectionArgs,
                Constants.SQL_SORT.TITLE_ASC);
        if (cursor == null)
        {
            return songs;
        }
        try
        {
            // Indexes follow the order of AUDIO_COLS_ALL.
            while (cursor.moveToNext())
            {
                songs.add(new Song(cursor.getInt(0), cursor.getString(3), cursor.getString(1),
                        cursor.getString(2), cursor.getInt(5), cursor.getInt(6)));
            }
        }
        finally
        {
            cursor.close();
        }
        return songs;
    }
}
