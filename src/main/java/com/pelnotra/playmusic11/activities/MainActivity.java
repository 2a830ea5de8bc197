/*
 * Starts the player from the launcher. onCreate registers the stop receiver, binds to MusicService
 * and asks for storage read permission if it is not granted yet. The service is started only once
 * the bind has delivered the service and the permission is granted. startServiceWhenPermitted runs
 * from both the connection callback and the permission result, so whichever of the two comes
 * second starts it. onDestroy unregisters the receiver and unbinds.
 */
package com.pelnotra.playmusic11.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.pelnotra.playmusic11.service.MusicService;
import com.pelnotra.playmusic11.utils.Constants;

/**
 * The app's start: binds to MusicService and, once the user allows reading the music, starts it.
 */
public class MainActivity extends Activity {

    private static final int REQUEST_READ_STORAGE = 1;

    /**
     * Null until the bind completes and again after a disconnect; startServiceWhenPermitted checks
     * it before use.
     */
    private MusicService musicService;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // MusicBinder hands back the service instance itself, so later calls go straight to
            // that object.
            musicService = ((MusicService.MusicBinder) binder).getService();
            // Covers the case where the permission was granted before the bind finished, when no
            // permission result will follow.
            startServiceWhenPermitted();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    // MusicService sends "stopMain" when its notification's close button stops it.
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(stopReceiver, new IntentFilter("stopMain"));
        // BIND_AUTO_CREATE creates the service for the binding, but the start intent is sent only
        // from startServiceWhenPermitted.
        bindService(new Intent(this, MusicService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // When the permission is already granted, no dialog is shown and the start comes from
        // onServiceConnected.
        if (!hasStoragePermission()) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whatever the user chose and whatever the request code; the check inside decides
        // whether to start.
        startServiceWhenPermitted();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(stopReceiver);
        unbindService(serviceConnection);
        super.onDestroy();
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hands the permission to the bound service and has it load the songs and show its
     * notification.
     */
    private void startServiceWhenPermitted() {
        if (musicService != null && hasStoragePermission()) {
            // Set before startService, so the flag is in place when the start intent is handled.
            musicService.setServiceHasPermission(true);
            startService(new Intent(this, MusicService.class)
                    .setAction(Constants.ACTION.START_SERVICE_NORMAL));
        }
    }
}
