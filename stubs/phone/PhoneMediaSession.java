/*
 * Stand-in phone, its media session service: keeps what an app's media session publishes (its
 * callback, metadata and playback state) and hands media keys to the session. Registered for every
 * run in robolectric.properties.
 */
package phone;

import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaSession;

@Implements(MediaSession.class)
public class PhoneMediaSession extends ShadowMediaSession {

    /** The session that set a callback last. */
    static PhoneMediaSession latest;

    private MediaSession.Callback callback;
    private Handler handler;
    public MediaMetadata metadata;
    public PlaybackState state;

    @Resetter
    public static void reset() {
        ShadowMediaSession.reset();
        latest = null;
    }

    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler != null ? handler : new Handler(Looper.myLooper());
        if (callback != null) {
            latest = this;
        }
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    @Implementation
    protected void setPlaybackState(PlaybackState state) {
        this.state = state;
    }

    /** A media key pressed and released, handed to the session's callback. */
    void key(int keyCode) {
        for (Intent intent : Phone.keyPress(keyCode)) {
            handler.post(() -> callback.onMediaButtonEvent(intent));
        }
    }
}
