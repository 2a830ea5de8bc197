/*
 * Checks FileItem's browsing: the first listing of the start folder, a folder listing with
 * audio-bearing folders first and then audio files, each in name order, and the stack of previous
 * folders.
 */
package com.pelnotra.playmusic11;

import static org.junit.Assert.*;

import com.pelnotra.playmusic11.models.FileItem;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class FileItemTest extends AppTestBase {

    @Test
    public void homeListsStorageAndAFolderItsAudioFoldersThenItsAudioFilesEachSorted() throws Exception {
        wav("Music/Band/Zed.wav", 1000, 1000);
        // Of these entries, the expected listing keeps only Live.flac and leaves out LOUD.MP3,
        // notes.txt, Pictures and Empty.
        for (String name : new String[]{"Live.flac", "notes.txt", "LOUD.MP3", "Pictures/a.png", "Empty/"}) {
            File file = new File(storage, "Music/Band/" + name);
            file.getParentFile().mkdirs();
            if (!name.endsWith("/")) {
                file.createNewFile();
            }
        }
        phone();
        FileItem item = new FileItem(app);
        assertEquals(storage, item.getAllFiles(item.getmCurrentDir(), false).get(0));
        File band = new File(storage, "Music/Band");
        // One and Two come from phone(), which writes WAV files into both folders.
        assertEquals(Arrays.asList(new File(band, "One"), new File(band, "Two"), new File(band, "Live.flac"),
                new File(band, "Zed.wav")), item.getAllFiles(band, true));
        item.setPreviousDir(storage);
        // Pushed storage then band, so they come back band then storage, after which no previous
        // folder is left.
        item.setPreviousDir(band);
        assertEquals(band, item.getPreviousDir());
        assertEquals(storage, item.getPreviousDir());
        assertFalse(item.hasPreviousDir());
    }
}
