package com.telrevan.filetransfer.fmanager.appsbackup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.telrevan.filetransfer.activity.SendActivity;

import java.io.File;

/**
 * The user's profile and app settings, kept in one preferences file: the name and icon shown to
 * peers, the backup folder, the language, hidden files and whether the terms were accepted.
 */
public class UserProfileManager {

    private static final String PREF_NAME = "user_profile";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_ICON_ID = "icon_id";
    private static final String KEY_STORAGE_PATH = "storage_path";
    private static final String KEY_LANGUAGE_INDEX = "language_index";
    private static final String KEY_SHOW_HIDDEN = "show_hidden_files";
    private static final String KEY_TERMS_ACCEPTED = "terms_accepted";

    private static UserProfileManager instance;
    private final Context context;
    private final SharedPreferences prefs;

    private UserProfileManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UserProfileManager getInstance(Context context) {
        // The application context is the same object for the whole process; a new one (a new
        // process) gets a new manager.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext)
            instance = new UserProfileManager(appContext);
        return instance;
    }

    /** The name peers see; the device model until one is saved. */
    public String getUserName() {
        return prefs.getString(KEY_USER_NAME, Build.MODEL);
    }

    /** "" for the default icon, one digit for a built-in icon, longer for the saved profile picture. */
    public String getIconId() {
        return prefs.getString(KEY_ICON_ID, "");
    }

    /** Folder of the app backups; by default the one BackupActivity starts with. */
    public String getStoragePath() {
        return prefs.getString(KEY_STORAGE_PATH, SendActivity.rootPath + File.separator + "Archived");
    }

    public void setStoragePath(String path) {
        prefs.edit().putString(KEY_STORAGE_PATH, path).commit();
    }

    /** Index into languages_arr. */
    public int getLanguageIndex() {
        return prefs.getInt(KEY_LANGUAGE_INDEX, 0);
    }

    public void setLanguageIndex(int index) {
        // commit, not apply: the caller kills the process right after.
        prefs.edit().putInt(KEY_LANGUAGE_INDEX, index).commit();
    }

    public boolean isShowHiddenFiles() {
        return prefs.getBoolean(KEY_SHOW_HIDDEN, false);
    }

    public void setShowHiddenFiles(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_HIDDEN, show).commit();
    }

    public boolean isTermsAccepted() {
        return prefs.getBoolean(KEY_TERMS_ACCEPTED, false);
    }

    public void setTermsAccepted(boolean accepted) {
        prefs.edit().putBoolean(KEY_TERMS_ACCEPTED, accepted).commit();
    }
}
