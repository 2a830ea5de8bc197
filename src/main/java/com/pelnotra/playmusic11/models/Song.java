/*
 * Immutable record of one media store audio row. Its ids, texts and length in milliseconds are
 * fixed by the constructor, and the album art URI is derived from the album id.
 */
package com.pelnotra.playmusic11.models;

/**
 * One audio entry of the device's media store.
 */
public class Song
{
    private final int id;
    private final String title;
    private final String artist;
    private final String album;
    private final int albumId;
    private final int duration;

    public Song(int id, String title, String artist, String album, int albumId, int duration)
    {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.albumId = albumId;
        this.duration = duration;
    }

    public int getID()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getArtist()
    {
        return artist;
    }

    public String getAlbum()
    {
        return album;
    }

    public int getAlbumId()
    {
        return albumId;
    }

    /**
     * Length in milliseconds.
     */
    public int getDuration()
    {
        return duration;
    }

    /**
     * The album's art as the media store serves it.
     */
    public String getAlbumBmpUri()
    {
        return "content://media/external/audio/albumart/" + albumId;
    }
}
