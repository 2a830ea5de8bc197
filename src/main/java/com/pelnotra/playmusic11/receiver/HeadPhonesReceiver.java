package com.pelnotra.playmusic11.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnotra.playmusic11.service.MusicService;
import com.pelnotra.playmusic11.utils.Constants;

/**
 * Registered by MusicService: plugging a headset in asks the service to start playing, pulling it
 * out asks it to pause.
 */
public class HeadPhonesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Registering delivers the last sticky plug broadcast, which tells the state but is no
        // plug event.
        if (isInitialStickyBroadcast() || !Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        Intent intentAction = new Intent(context, MusicService.class);
        switch (intent.getIntExtra("state", -1)) {
            case 1:
                intentAction.setAction(Constants.ACTION.HEADSET_PLUGGED);
                context.startService(intentAction);
                break;
            case 0:
                intentAction.setAction(Constants.ACTION.PAUSE_ONLY);
                context.startService(intentAction);
                break;
        }
    }
}
