/*
 * Stand-in phone, its image loader: MediaStore.Images.Media.getBitmap decodes what the content
 * resolver serves and throws where it serves nothing, as a phone does (Robolectric alone hands
 * back a made-up bitmap for any address). Registered for every run in robolectric.properties.
 */
package phone;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class PhoneImages {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
