package com.telrevan.filetransfer.fmanager.appsbackup;

import android.graphics.Bitmap;

/**
 * One app: an installed one (its path is the installed APK) or a backup (its path is the APK in
 * the archive folder).
 */
public class AppInfo {

    private final String appName;
    private final String packageName;
    private final String path;
    private final long size;
    /** Filled by the list the first time it shows the app's icon. */
    private Bitmap icon;

    public AppInfo(String appName, String packageName, String path, long size) {
        this.appName = appName;
        this.packageName = packageName;
        this.path = path;
        this.size = size;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
