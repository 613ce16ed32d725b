package com.telrevan.filetransfer.fmanager.utils;

import com.telrevan.filetransfer.fmanager.FileItem;
import com.telrevan.filetransfer.fmanager.appsbackup.AppInfo;

/**
 * Holds the app or file the user picked, so the details screen can show it without passing it
 * through an Intent.
 */
public class ItemCache {

    private static ItemCache instance;

    private AppInfo selectedApp;
    private FileItem selectedFile;

    public static synchronized ItemCache getInstance() {
        if (instance == null)
            instance = new ItemCache();
        return instance;
    }

    public AppInfo getSelectedApp() {
        return selectedApp;
    }

    public void setSelectedApp(AppInfo selectedApp) {
        this.selectedApp = selectedApp;
    }

    public FileItem getSelectedFile() {
        return selectedFile;
    }

    public void setSelectedFile(FileItem selectedFile) {
        this.selectedFile = selectedFile;
    }
}
