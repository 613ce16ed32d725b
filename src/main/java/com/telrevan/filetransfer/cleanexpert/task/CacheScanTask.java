/*
 * Measures each installed app's cache on a worker thread and reports through ScanCallback: onBegin
 * first, then onProgress once per app with a non-empty cache, then onFinish with the whole list.
 * For each app, getCacheFolders supplies candidate folders, sizeOf measures them, and empty ones
 * are dropped. An app's size is therefore the sum of its sub items.
 */
package com.telrevan.filetransfer.cleanexpert.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.telrevan.filetransfer.ShareAllApplication;
import com.telrevan.filetransfer.cleanexpert.callback.ScanCallback;
import com.telrevan.filetransfer.cleanexpert.model.JunkItem;
import com.telrevan.filetransfer.cleanexpert.util.JunkUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Measures the cache folders of every installed app. An app with a non-empty cache becomes one
 * item whose sub items are its cache folders.
 */
public class CacheScanTask extends AsyncTask<Void, Void, Void> {
    private final ScanCallback mCallback;

    public CacheScanTask(ScanCallback callback) {
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        mCallback.onBegin();
        Context context = ShareAllApplication.getInstance();
        PackageManager pm = context.getPackageManager();
        ArrayList<JunkItem> items = new ArrayList<JunkItem>();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            JunkItem item = new JunkItem();
            item.packageName = app.packageName;
            item.name = pm.getApplicationLabel(app).toString();
            item.items = new ArrayList<JunkItem>();
            for (File folder : JunkUtils.getCacheFolders(app)) {
                long size = JunkUtils.sizeOf(folder);
                // A missing folder also measures 0, because listFiles yields null for it, so it is
                // skipped here.
                if (size == 0) continue;
                JunkItem sub = new JunkItem();
                sub.packageName = app.packageName;
                sub.name = folder.getAbsolutePath();
                sub.path = folder.getAbsolutePath();
                sub.size = size;
                sub.subItem = true;
                sub.expanded = false;
                item.items.add(sub);
                item.size += size;
            }
            // Apps whose folders all measured 0 are neither reported nor listed. For example,
            // folders of 4096 and 0 bytes give one item of 4096 with one sub item.
            if (item.size > 0) {
                mCallback.onProgress(item);
                items.add(item);
            }
        }
        mCallback.onFinish(items);
        return null;
    }
}
