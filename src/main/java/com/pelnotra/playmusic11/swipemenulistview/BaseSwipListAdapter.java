/*
 * Adapter base where every position allows swiping unless a subclass overrides it.
 */
package com.pelnotra.playmusic11.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {
    public boolean getSwipEnableByPosition(int position) {
        return true;
    }

}
