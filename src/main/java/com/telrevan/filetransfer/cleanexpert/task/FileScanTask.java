/*
 * Walks external storage depth first on a worker thread and sorts matching files into three slots
 * of mKinds: 0 for apk, 1 for log, 2 for tmp or temp. Each match is reported through onProgress as
 * soon as it is found. onFinish then receives only the kinds that had files, in slot order, so the
 * list may hold fewer than three items.
 */
package com.telrevan.filetransfer.cleanexpert.task;

import android.os.AsyncTask;
import android.os.Environment;

import com.telrevan.filetransfer.cleanexpert.callback.ScanCallback;
import com.telrevan.filetransfer.cleanexpert.model.JunkItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds .apk, .log and .tmp/.temp files under external storage. The result holds one item per
 * kind that was found, its files as its items and their total as its size.
 */
public class FileScanTask extends AsyncTask<Void, Void, Void> {
    private final ScanCallback mCallback;
    /**
     * A slot stays null until its first file arrives; an AsyncTask instance runs only once, so
     * every scan starts with empty slots.
     */
    private final JunkItem[] mKinds = new JunkItem[3];

    public FileScanTask(ScanCallback callback) {
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        mCallback.onBegin();
        scan(Environment.getExternalStorageDirectory());
        ArrayList<JunkItem> items = new ArrayList<JunkItem>();
        for (JunkItem kind : mKinds) {
            if (kind != null) items.add(kind);
        }
        mCallback.onFinish(items);
        return null;
    }

    private void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            String name = file.getName();
            int kind;
            // Suffix matching is case-sensitive: "A.APK" is not matched, while "x.temp" goes to
            // slot 2.
            if (name.endsWith(".apk")) {
                kind = 0;
            } else if (name.endsWith(".log")) {
                kind = 1;
            } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                kind = 2;
            } else {
                continue;
            }
            JunkItem item = new JunkItem();
            item.name = file.getName();
            item.path = file.getAbsolutePath();
            item.size = file.length();
            mCallback.onProgress(item);
            // The group item carries no name or path, only its files and their summed size.
            if (mKinds[kind] == null) {
                mKinds[kind] = new JunkItem();
                mKinds[kind].items = new ArrayList<JunkItem>();
            }
            mKinds[kind].items.add(item);
            mKinds[kind].size += item.size;
        }
    }
}
