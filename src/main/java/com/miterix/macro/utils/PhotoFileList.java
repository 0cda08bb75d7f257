package com.miterix.macro.utils;

import android.content.Intent;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miterix.macro.NVApplication;
import com.miterix.macro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The photos and videos of Pictures/folder_name, newest first.
 */
public class PhotoFileList {

    private static final PhotoFileList instance = new PhotoFileList();

    private final List<File> files = new ArrayList<>();

    private PhotoFileList() {
        reload();
    }

    public static PhotoFileList getInstance() {
        return instance;
    }

    public List<File> getFiles() {
        return files;
    }

    /**
     * Reads the folder again. A folder that does not exist yet gives an empty list.
     */
    public void reload() {
        files.clear();
        File[] found = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                NVApplication.getContext().getString(R.string.folder_name)).listFiles();
        if (found != null) {
            files.addAll(Arrays.asList(found));
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
    }

    public void addAbsoluteFile(File file) {
        files.add(0, file.getAbsoluteFile());
    }

    /**
     * Adds a saved photo and tells the app that it was saved.
     */
    public void addFile(File file) {
        addAbsoluteFile(file);
        LocalBroadcastManager.getInstance(NVApplication.getContext()).sendBroadcast(new Intent(NVApplication.BROADCAST_ACTION));
    }

    /**
     * The newest file as a "file://" URI, or null when there is none.
     */
    public String getLatestUri() {
        return files.isEmpty() ? null : "file://" + files.get(0).getAbsolutePath();
    }
}
