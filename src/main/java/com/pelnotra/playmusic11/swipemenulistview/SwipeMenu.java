package com.pelnotra.playmusic11.swipemenulistview;

/**
 * The menu that a SwipeMenuCreator fills for a swiped list row.
 */
public class SwipeMenu {
}
