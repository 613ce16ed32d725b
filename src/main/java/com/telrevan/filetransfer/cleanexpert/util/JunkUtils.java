/*
 * Gathers the clean screen's helpers: size formatting and measuring, the two cache folder paths
 * per app, and the steps that kill processes, empty caches and delete files. The clean steps do
 * their work on the calling thread and block it until done. When finished, they send a message
 * with a fixed code to the given Handler, so the receiver can tell which step ended.
 */
package com.telrevan.filetransfer.cleanexpert.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Formatter;

import com.telrevan.filetransfer.ShareAllApplication;
import com.telrevan.filetransfer.cleanexpert.model.JunkItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Sizes and the clean steps; the cache and file steps post their message code when done. */
public class JunkUtils {

    public static String formatShortFileSize(Context context, long size) {
        return Formatter.formatShortFileSize(context, size);
    }

    /** Ends the background processes of the package. */
    public static void killBackgroundProcesses(String packageName) {
        Context context = ShareAllApplication.getInstance();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system lets this end only background processes, and it requires the
        // KILL_BACKGROUND_PROCESSES permission.
        am.killBackgroundProcesses(packageName);
    }

    /** Empties the cache folders of every installed app, then posts 4352. */
    public static void clearCache(Handler handler) {
        Context context = ShareAllApplication.getInstance();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            for (File folder : getCacheFolders(app)) {
                // The cache folder itself stays; only its contents are deleted. Missing or
                // unreadable folders give null and are skipped.
                File[] files = folder.listFiles();
                if (files == null) continue;
                for (File file : files) {
                    delete(file);
                }
            }
        }
        // Sent only after the last app's folders are processed, so receiving it means the whole
        // pass is over.
        handler.obtainMessage(4352).sendToTarget();
    }

    /** Deletes each item's file, then posts 4354. */
    public static void cleanFiles(ArrayList<JunkItem> items, Handler handler) {
        for (JunkItem item : items) {
            // Items without a path, such as FileScanTask's kind groups, are skipped; a path that
            // is a folder is deleted with everything in it.
            if (item.path != null) delete(new File(item.path));
        }
        handler.obtainMessage(4354).sendToTarget();
    }

    /** The app's internal cache folder and its cache folder on external storage. */
    public static List<File> getCacheFolders(ApplicationInfo app) {
        List<File> folders = new ArrayList<File>();
        // When dataDir is null, only the external folder is returned. For package p that folder is
        // Android/data/p/cache under external storage.
        if (app.dataDir != null) folders.add(new File(app.dataDir, "cache"));
        folders.add(new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + app.packageName + "/cache"));
        return folders;
    }

    public static long sizeOf(File file) {
        // A file counts its length, and a folder sums its children recursively. Anything missing
        // or unlistable counts 0.
        if (file.isFile()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) size += sizeOf(child);
        }
        return size;
    }

    /**
     * Children go first because File.delete removes a folder only once it is empty; the result of
     * each delete is not checked.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) delete(child);
        }
        file.delete();
    }
}
