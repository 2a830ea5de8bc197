/*
 * Nine list kinds, ranging from the whole library to a custom list.
 */
package com.pelnotra.playmusic11.utils;

public enum ListType {

    LIBRARY, SINGLE, ARTIST, ALBUM, PLAYLIST, GENRE, DIRECTORY, LAST_PLAYED, CUSTOM

}
