/*
 * Forwards Bluetooth A2DP connection changes to MusicService: a connect sends BLUETOOTH_PLUGGED
 * and a disconnect sends PAUSE_ONLY. Each is sent only when Utilities reports the service already
 * running, so these events do not launch a service that is not running.
 */
package com.pelnotra.playmusic11.receiver;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnotra.playmusic11.service.MusicService;
import com.pelnotra.playmusic11.utils.Constants;
import com.pelnotra.playmusic11.utils.Utilities;

public class BluetoothReceiver extends BroadcastReceiver {

    /**
     * Default used when EXTRA_STATE is missing; it matches no case in a2dpStateChanged, so the
     * broadcast is ignored.
     */
    private static final int FAIL = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        if(extras != null){
            if(action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)){
                a2dpStateChanged(context, extras.getInt(BluetoothProfile.EXTRA_STATE, FAIL));
            }
        }
    }
    private void a2dpStateChanged(Context context, int state) {
        // Intermediate states such as connecting or disconnecting fall through the switch with no
        // action.
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                if(new Utilities().isServiceRunning(context)){
                    Intent intentplugged = new Intent(context, MusicService.class);
                    intentplugged.setAction(Constants.ACTION.BLUETOOTH_PLUGGED);
                    context.startService(intentplugged);
                }
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                if(new Utilities().isServiceRunning(context)){
                    Intent intentAction = new Intent(context,MusicService.class);
                    intentAction.setAction(Constants.ACTION.PAUSE_ONLY);
                    context.startService(intentAction);
                }
                break;
        }
    }
}
