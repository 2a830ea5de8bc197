package com.pelnotra.playmusic11.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.pelnotra.playmusic11.service.MusicService;

/**
 * Maps hardware media keys to MusicService actions.
 */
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

            // Only key-down is handled. Each press also delivers an ACTION_UP, which would
            // otherwise send every command twice.
            if (action == KeyEvent.ACTION_DOWN) {

                Intent intentAction = new Intent(context, MusicService.class);
                switch (command) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // The headset hook button toggles play and pause, the same as the dedicated
                    // play/pause key.
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        intentAction.setAction("com.nano88.music_cube.action.play");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        intentAction.setAction("com.nano88.music_cube.action.next");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        intentAction.setAction("com.nano88.music_cube.action.prev");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        intentAction.setAction("com.nano88.music_cube.action.play_only");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        intentAction.setAction("com.nano88.music_cube.action.pause_only");
                        break;
                }
                // Keys not listed in the switch leave the action null, so no service start is sent
                // for them.
                if (intentAction.getAction() != null) context.startService(intentAction);

                intentAction.setAction("com.nano88.music_cube.action.play");
            }
        }
    }
}
