/*
 * Application subclass that stores itself in a static field, caches the screen size in pixels in
 * the static width and height fields, and applies the saved language once at start-up. The file
 * helper and the apps helper are each created lazily from the application context on first request
 * and then reused.
 */
package com.telrevan.filetransfer;

import android.app.Application;
import android.content.res.Configuration;

import com.telrevan.filetransfer.fmanager.appsbackup.UserProfileManager;
import com.telrevan.filetransfer.fmanager.helper.DataManager;
import com.telrevan.filetransfer.fmanager.utils.FileManagerHelper;

import java.util.Locale;

public class ShareAllApplication extends Application {
    public static int width;
    public static int height;
    FileManagerHelper fileHelper = null;
    DataManager appsHelper = null;

    private static ShareAllApplication instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set before anything else runs, so getInstance returns this object from
        // here on; before onCreate it returns null.
        instance = this;

        height = getResources().getDisplayMetrics().heightPixels;
        width = getResources().getDisplayMetrics().widthPixels;

        System.out.println("<<<checking ShareAllApplication.onCreate " + width + " " + height);
        applyLanguage();
    }

    /** Every screen shows the language chosen in Settings: language_codes pairs with languages_arr. */
    private void applyLanguage() {
        // The saved language index selects one entry of language_codes, for example index 2 gives
        // the third code.
        Locale locale = new Locale(getResources().getStringArray(R.array.language_codes)[
                UserProfileManager.getInstance(this).getLanguageIndex()]);
        Locale.setDefault(locale);
        Configuration configuration = getResources().getConfiguration();
        // Putting the locale into the configuration and passing it to updateConfiguration makes
        // later string lookups through these resources use that language.
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    public FileManagerHelper getFileHelper() {
        if (fileHelper == null)
            fileHelper = FileManagerHelper.getInstance(getApplicationContext());
        return fileHelper;
    }


    public DataManager getAppsHelper() {
        if (appsHelper == null)
            appsHelper = new DataManager(getApplicationContext());
        return appsHelper;
    }

}
