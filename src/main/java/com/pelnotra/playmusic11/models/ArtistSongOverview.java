/*
 * Immutable value object that pairs a ListType with an album id and album name; every field is
 * final, set once by the constructor and exposed only through getters.
 */
package com.pelnotra.playmusic11.models;

import com.pelnotra.playmusic11.utils.ListType;

public class ArtistSongOverview
{
    private final ListType type;
    private final int albumId;
    private final String albumName;

    public ArtistSongOverview(ListType type, int albumId, String albumName)
    {
        this.type = type;
        this.albumId = albumId;
        this.albumName = albumName;
    }

    public ListType getType()
    {
        return type;
    }

    public int getAlbumId()
    {
        return albumId;
    }

    public String getAlbumName()
    {
        return albumName;
    }
}
