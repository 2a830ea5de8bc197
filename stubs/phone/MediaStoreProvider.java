/*
 * Stand-in for the phone's media store and media scanner (authority "media"), part of the
 * stand-in phone that Robolectric is not: an SQLite store filled by scanning a folder.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;
    private final Map<String, Long> albumIds = new HashMap<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, media_type INTEGER)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER, track INTEGER, year INTEGER, duration INTEGER, _data TEXT,"
                + " mime_type TEXT, is_music INTEGER, date_added INTEGER)");
        return true;
    }

    /** Adds each audio file at or below folder, as the phone's media scanner does. */
    public void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            if (mime == null || !mime.startsWith("audio/")) {
                continue;
            }
            ContentValues row = new ContentValues();
            row.put("_data", file.getAbsolutePath());
            row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
            long id = db.insert("files", null, row);
            File album = file.getParentFile();
            Long albumId = albumIds.get(album.getPath());
            if (albumId == null) {
                albumId = albumIds.size() + 1L;
                albumIds.put(album.getPath(), albumId);
            }
            String name = file.getName();
            row = new ContentValues();
            row.put("_id", id);
            // The title comes from the file name without its extension, the album from the file's
            // folder and the artist from the folder above it; the platform scanner reads these
            // from the file's tags where it can.
            row.put("title", name.substring(0, name.lastIndexOf('.')));
            row.put("album", album.getName());
            row.put("album_id", albumId);
            row.put("artist", album.getParentFile() == null ? null : album.getParentFile().getName());
            row.put("duration", headerDuration(file));
            row.put("_data", file.getAbsolutePath());
            row.put("mime_type", mime);
            row.put("is_music", 1);
            row.put("date_added", file.lastModified() / 1000);
            db.insert("audio", null, row);
        }
    }

    /** The length in ms that the file's header gives, or null where the header can't be read. */
    static Integer headerDuration(File file) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            long frames = format.getFrameLength();
            return frames < 0 ? null : (int) (frames * 1000 / format.getFormat().getFrameRate());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Any URI other than "file" ones, album and artist URIs included, reads the audio table
        // here; the platform provider has separate album and artist views.
        String table = uri.getPathSegments().contains("file") ? "files" : "audio";
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Serves audio/albumart/ID from a cover.png or cover.jpg in the album's folder. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor song = db.query("audio", new String[]{"_data"}, "album_id = ?",
                new String[]{uri.getLastPathSegment()}, null, null, null, "1")) {
            if (uri.getPathSegments().contains("albumart") && song.moveToFirst()) {
                File folder = new File(song.getString(0)).getParentFile();
                for (String cover : new String[]{"cover.png", "cover.jpg"}) {
                    if (new File(folder, cover).isFile()) {
                        return ParcelFileDescriptor.open(new File(folder, cover),
                                ParcelFileDescriptor.MODE_READ_ONLY);
                    }
                }
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, whereas the platform media provider gives a MIME type for
        // its content.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are refused here, while the platform media store accepts them.
        throw new UnsupportedOperationException("the stand-in media store is filled by scan()");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the stand-in media store is filled by scan()");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the stand-in media store is filled by scan()");
    }
}
