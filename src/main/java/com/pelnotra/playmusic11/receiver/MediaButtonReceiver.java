/*
 * Translates hardware media-button broadcasts into MusicService commands. Each key-down event is
 * mapped to an action string and delivered through startService. The headset hook button shares
 * the play/pause toggle with the dedicated play/pause key, while the separate play and pause keys
 * map to one-way actions.
 */
package com.pelnotra.playmusic11.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.pelnotra.playmusic11.service.MusicService;
import com.pelnotra.playmusic11.utils.Constants;

public class MediaButtonReceiver extends BroadcastReceiver
{
    public MediaButtonReceiver()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
        {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }

            int action = event.getAction();
            int command = event.getKeyCode();

            // Only ACTION_DOWN is handled; one press delivers both a down and an up event, so
            // acting on both would send each command twice.
            if (action == KeyEvent.ACTION_DOWN) {

                Intent intentAction = new Intent(context, MusicService.class);
                switch (command) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        intentAction.setAction(Constants.ACTION.PLAY_PAUSE_ACTION);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        intentAction.setAction(Constants.ACTION.NEXT_ACTION);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        intentAction.setAction(Constants.ACTION.PREV_ACTION);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        intentAction.setAction(Constants.ACTION.PLAY_ONLY);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        intentAction.setAction(Constants.ACTION.PAUSE_ONLY);
                        break;
                }
                // Keys outside the switch, for example KEYCODE_MEDIA_STOP, leave the action null,
                // and then no service start is issued.
                if (intentAction.getAction() != null) context.startService(intentAction);
            }
        }
    }
}
