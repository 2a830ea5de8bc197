/*
 * Stand-in phone, its service manager: hands the app's startService, bindService and
 * unbindService calls to the Phone, which runs MusicService as Android does. Registered for
 * every run in robolectric.properties.
 */
package phone;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class PhoneContext extends ShadowContextImpl {

    @Resetter
    public static void reset() {
        if (Phone.current != null) {
            Phone.current.store.shutdown();
        }
        Phone.current = null;
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        // With a Phone present, the start actually runs MusicService; Robolectric's own
        // startService only records the intent.
        return Phone.current == null ? super.startService(service) : Phone.current.startService(service);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        return Phone.current == null ? super.bindService(service, connection, flags)
                : Phone.current.bindService(service, connection);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        if (Phone.current == null) {
            super.unbindService(connection);
        } else {
            Phone.current.unbindService(connection);
        }
    }
}
