/*
 * Drives a folder browser over device storage that shows only directories and audio files that
 * pass its checks. The constructor sets the starting directory to the filesystem root when
 * external storage is mounted. Callers then track their position with setCurrentDir, push each
 * directory they leave with setPreviousDir, and pop it back with getPreviousDir. getAllFiles
 * builds the list to show, and its hasPrevDir flag chooses between a storage-root home view and a
 * plain directory listing.
 */
package com.pelnotra.playmusic11.models;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.pelnotra.playmusic11.handlers.CursorHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class FileItem implements Comparable<FileItem>
{
    private final CursorHandler cursorHandler;
    private File mCurrentDir;
    private Stack<File> mHistory;

    public FileItem(Context context)
    {
        cursorHandler = new CursorHandler(context);
        init();
    }

    private void init()
    {
        mHistory = new Stack<>();

        String state = Environment.getExternalStorageState();

        // When storage is not in the mounted state, mCurrentDir stays null, so getmCurrentDir
        // returns null until setCurrentDir is called.
        if (state.equals( Environment.MEDIA_MOUNTED ))
        {
            mCurrentDir = new File("/");
        }
    }

    public File getmCurrentDir()
    {
        return this.mCurrentDir;
    }

    public void setCurrentDir(File file)
    {
        this.mCurrentDir = file;
    }

    public boolean hasPreviousDir()
    {
        return !mHistory.isEmpty();
    }

    /**
     * Pops the most recently pushed directory; Stack.pop throws EmptyStackException on an empty
     * history, so check hasPreviousDir first.
     */
    public File getPreviousDir()
    {
        return mHistory.pop();
    }

    public void setPreviousDir(File file)
    {
        mHistory.add(file);
    }

    public List <File> getAllFiles(File mCurrentDir, boolean hasPrevDir)
    {
        File[] content = mCurrentDir.listFiles();

        List <File> fileList = new ArrayList<>();
        List <File> tempFileList = new ArrayList<>();

        // With no history the home view is built: the primary external storage directory first,
        // then the /storage entries in listing order, unsorted; the current directory's listing is
        // not used.
        if (!hasPrevDir) // home
        {
            fileList.add( Environment.getExternalStorageDirectory() );

            File f = new File("/storage");
            if (f.isDirectory()) {
                File[] dList = f.listFiles();

                if (dList != null) {
                    for (File _file : dList) {
                        // /storage/emulated is skipped because the primary storage is already
                        // added above; other volumes appear only if they pass isAcceptedDir.
                        if (_file.isDirectory() &&
                                !_file.getPath().equals("/storage/emulated") &&
                                isAcceptedDir( _file )) {
                            fileList.add( _file );
                        }
                    }
                }
            }
        }

        else // listing files and folders
        {
            // listFiles returns null for a non-directory or on an I/O error, and that case yields
            // an empty list here.
            if (content != null)
            {
                for (File _file : content)
                {
                    if (_file.isDirectory())
                    {
                        if (isAcceptedDir( _file ))
                        {
                            fileList.add( _file );
                        }
                    }
                    else
                    {
                        if (isAcceptedFile( _file ))
                        {
                            tempFileList.add( _file );
                        }
                    }
                }
            }

            // Sorting the two lists separately and then appending keeps directories ahead of
            // files, each ordered by File path comparison; for example, [b, a.mp3, a] becomes [a,
            // b, a.mp3].
            Collections.sort( fileList );
            Collections.sort( tempFileList );

            fileList.addAll( tempFileList );
        }
        return fileList;
    }

    @Override
    public int compareTo(@NonNull FileItem fileItem) {
        return 0;
    }

    /**
     * The suffix match is case-sensitive, so song.mp3 passes and SONG.MP3 does not.
     */
    private boolean isAcceptedFile(File file)
    {
        return file.getName().endsWith( ".mp3" ) || file.getName().endsWith( ".wma" ) ||
                file.getName().endsWith( ".wav" ) || file.getName().endsWith( ".ogg" ) ||
                file.getName().endsWith( ".flac" ) || file.getName().endsWith( ".aac" ) ||
                file.getName().endsWith( ".pla" );
    }

    //Checks if the dir is non-empty and contains accepted media files
    private boolean isAcceptedDir(File fromLoc)
    {
        // Short-circuit && runs the cheap listFiles checks first, so the CursorHandler query is
        // skipped for unreadable or empty directories.
        return fromLoc.listFiles() != null && (fromLoc.listFiles().length > 0)
                && cursorHandler.dirHasAcceptedFiles(fromLoc.getPath());
    }
}
