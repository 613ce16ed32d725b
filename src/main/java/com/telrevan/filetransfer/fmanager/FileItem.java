package com.telrevan.filetransfer.fmanager;

import android.content.pm.ApplicationInfo;

/**
 * One file of a list. The type chooses how its picture is made: 1 image, 2 APK, 3 video (its
 * thumbnail comes from the thumbnail path), 4 installed app, 5 audio, 0 anything else.
 */
public class FileItem {

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_APK = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_APP = 4;
    public static final int TYPE_AUDIO = 5;

    private final String path;
    private final String name;
    private final String mimeType;
    private final int type;
    private String thumbnailPath;
    private String packageName;
    private ApplicationInfo applicationInfo;

    public FileItem(String path, String name, String mimeType, int type) {
        this.path = path;
        this.name = name;
        this.mimeType = mimeType;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getType() {
        return type;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    /** For an APK or an installed app: the package it holds. */
    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
        this.packageName = applicationInfo == null ? null : applicationInfo.packageName;
    }
}
