/*
 * Callback interface whose single method receives a SwipeMenu to work on.
 */
package com.pelnotra.playmusic11.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
