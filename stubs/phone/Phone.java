/*
 * Stand-in phone: the host's part that Robolectric alone does not do for this app. It runs the one
 * MusicService as Android does, fills the media store from a folder, gives the media player each
 * song's length, fires alarms, hosts the home-screen widget, taps views of the notification and
 * the widget, answers the permission prompt and shows what the screen shows.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.pelnotra.playmusic11.R;
import com.pelnotra.playmusic11.activities.MainActivity;
import com.pelnotra.playmusic11.receiver.MusicWidgetProvider;
import com.pelnotra.playmusic11.service.MusicService;
import com.pelnotra.playmusic11.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class Phone {

    static Phone current;

    public final Application app = RuntimeEnvironment.getApplication();
    public final MediaStoreProvider store;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ServiceConnection> connections = new ArrayList<>();
    private ServiceController<MusicService> service;
    private boolean started;
    private int startId;
    private ActivityController<MainActivity> activity;
    private int widgetId = -1;
    private int toastsSeen;

    /** A phone, its storage mounted, whose media store holds the audio files at or below songs. */
    public Phone(File songs) {
        current = this;
        // A new app process: Glide's singletons start anew, bound to this run's application.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        ReflectionHelpers.setField(RequestManagerRetriever.get(), "applicationManager", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        store = Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get();
        store.scan(songs);
        ShadowMediaPlayer.setMediaInfoProvider(this::mediaInfo);
        // AsyncTasks run at once; their results still reach the main thread as messages.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        setRunning(false);
    }

    // ------------------------------------------------------------------ the service manager

    ComponentName startService(Intent sent) {
        // Android copies the intent when it is sent; the sender may change its own afterwards.
        Intent intent = new Intent(sent);
        mainHandler.post(() -> {
            if (isMusicService(intent)) {
                createService();
                ReflectionHelpers.setField(shadowOf(service.get()), "selfStopped", false);
                service.withIntent(intent).startCommand(0, ++startId);
                started = !shadowOf(service.get()).isStoppedBySelf();
                destroyServiceWhenDone();
            }
        });
        return intent.getComponent();
    }

    boolean bindService(Intent intent, ServiceConnection connection) {
        if (!isMusicService(intent)) {
            return false;
        }
        mainHandler.post(() -> {
            createService();
            connections.add(connection);
            connection.onServiceConnected(intent.getComponent(), service.get().onBind(intent));
        });
        return true;
    }

    void unbindService(ServiceConnection connection) {
        if (connections.remove(connection) && connections.isEmpty() && service != null) {
            service.get().onUnbind(new Intent(app, MusicService.class));
            destroyServiceWhenDone();
        }
    }

    private boolean isMusicService(Intent intent) {
        return intent.getComponent() != null
                && intent.getComponent().getClassName().equals(MusicService.class.getName());
    }

    private void createService() {
        if (service == null) {
            service = Robolectric.buildService(MusicService.class).create();
            setRunning(true);
        }
    }

    private void destroyServiceWhenDone() {
        if (service != null && !started && connections.isEmpty()) {
            service.destroy();
            service = null;
            setRunning(false);
        }
    }

    private void setRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, MusicService.class);
        info.started = true;
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(running ? Collections.singletonList(info)
                : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    /** The open MainActivity, or null. */
    public MainActivity activity() {
        return activity == null ? null : activity.get();
    }

    /** The running MusicService, or null. */
    public MusicService service() {
        return service == null ? null : service.get();
    }

    // ------------------------------------------------------------------ the player

    /**
     * What the player finds in a song: its length from the media store; a song whose length the
     * scanner could not read is refused, and where the file holds less sound than its header
     * says, playback fails where the sound ends.
     */
    private ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        Uri uri = Uri.parse(ReflectionHelpers.<String>getField(source, "dataSource"));
        try (Cursor song = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"duration", "_data"}, "_id = ?", new String[]{uri.getLastPathSegment()}, null)) {
            if (song == null || !song.moveToFirst() || song.isNull(0)) {
                return null;
            }
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(song.getInt(0), 0);
            int playable = playableLength(new File(song.getString(1)));
            if (playable < song.getInt(0)) {
                info.scheduleErrorAtOffset(playable, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
            }
            return info;
        }
    }

    private static int playableLength(File file) {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            long bytes = 0;
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes += n;
            }
            return (int) (bytes / in.getFormat().getFrameSize() * 1000 / in.getFormat().getFrameRate());
        } catch (Exception e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ the user

    /** Starts the app from the launcher; the permission prompt is answered with "allow". */
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        settle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity.get()).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        settle();
    }

    /** Runs what is due now: messages, service starts, alarms, finished activities. */
    public void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
            fireDueAlarms();
            if (activity != null && activity.get().isFinishing()) {
                activity.pause().stop().destroy();
                activity = null;
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Sends each alarm whose time has come, once. The app reads the wall clock of this machine, so
     * wall-clock alarms come due by it; elapsed-time alarms by the phone's clock.
     */
    private void fireDueAlarms() {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            long now = wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.operation != null && alarm.triggerAtTime <= now) {
                manager.cancel(alarm.operation);
                try {
                    alarm.operation.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Lets time pass: playback moves on, songs end, due alarms fire. */
    public void waitFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }

    /** A media key pressed and released, as the two MEDIA_BUTTON intents that carry it. */
    static Intent[] keyPress(int keyCode) {
        return new Intent[]{
                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)),
                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode))};
    }

    /** A media key pressed and released, as a MEDIA_BUTTON broadcast. */
    public void key(int keyCode) {
        for (Intent intent : keyPress(keyCode)) {
            app.sendBroadcast(intent);
        }
        settle();
    }

    /** The app's media session as the phone's media session service sees it, or null. */
    public PhoneMediaSession session() {
        return PhoneMediaSession.latest;
    }

    /** A media key pressed and released while the app's media session is the one that gets keys. */
    public void sessionKey(int keyCode) {
        PhoneMediaSession.latest.key(keyCode);
        settle();
    }

    /** Adds the home-screen widget. */
    public void addWidget() {
        widgetId = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(MusicWidgetProvider.class, R.layout.status_widget);
        settle();
    }

    /** Taps the view with this id name on the notification, else on the widget; false where none shows. */
    public boolean click(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View notification = notificationView();
        View view = notification == null ? null : notification.findViewById(id);
        if (view == null && widgetView() != null) {
            view = widgetView().findViewById(id);
        }
        if (view == null) {
            return false;
        }
        view.performClick();
        settle();
        return true;
    }

    // ------------------------------------------------------------------ the screen

    public Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE);
    }

    /** The notification's expanded view as the phone shows it, or null. */
    public View notificationView() {
        Notification notification = notification();
        return notification == null || notification.bigContentView == null ? null
                : notification.bigContentView.apply(app, new FrameLayout(app));
    }

    public View widgetView() {
        return widgetId < 0 ? null : shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
    }

    /** Texts of the track, artist and album views and the play button's state. */
    private static String texts(View view, int playButton) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.status_bar_track_name, R.id.status_bar_artist_name, R.id.status_bar_album_name}) {
            text.append(((TextView) view.findViewById(id)).getText()).append(" | ");
        }
        int image = shadowOf(((ImageView) view.findViewById(playButton)).getDrawable()).getCreatedFromResId();
        return text.append(image == R.drawable.ic_pause_player ? "[pause]" : "[play]").toString();
    }

    /** What the phone shows: notification, widget, new toasts and the player. */
    public String show() {
        StringBuilder out = new StringBuilder();
        View notification = notificationView();
        out.append("notification: ").append(notification == null ? "none" : texts(notification, R.id.status_bar_play));
        View widget = widgetView();
        out.append("\nwidget: ").append(widget == null ? "not added" : texts(widget, R.id.status_widget_bar_play));
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            out.append("\ntoast: ").append(ReflectionHelpers.<String>getField(shadowOf(toasts.get(toastsSeen)), "text"));
        }
        MusicService music = service();
        out.append("\nplayer: ");
        if (music == null) {
            out.append("not running");
        } else {
            out.append(music.isPlaying() ? "playing " : "not playing ").append(music.getSongStreamPosition());
            if (music.getPlayingSong() != null) {
                out.append(" of ").append(music.getSongDuration()).append(" ms");
            }
            if (music.getPlayingSongList() != null) {
                out.append(", song ").append(music.getSongIndex() + 1).append(" of ")
                        .append(music.getPlayingSongList().size()).append(" (").append(music.getPlayingListType()).append(")");
            }
        }
        return out.toString();
    }
}
