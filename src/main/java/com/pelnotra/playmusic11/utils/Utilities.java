/*
 * Tells whether the music service runs by matching each running service's class name against
 * Constants.ACTION.SERVICE_CLASS.
 */
package com.pelnotra.playmusic11.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Helpers shared by the receivers.
 */
public class Utilities {

    /**
     * @return true while MusicService runs
     */
    public boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; on newer Android versions this call
        // may report only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (Constants.ACTION.SERVICE_CLASS.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
