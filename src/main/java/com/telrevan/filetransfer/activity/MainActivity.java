/*
 * Runs the home screen: each button opens one screen, the search button hands the trimmed query
 * text to SearchActivityNew, and the received-files button counts the files in each MEDIA_FOLDERS
 * folder before offering them in a dialog. onResume checks the static passwordRequired flag
 * against the saved PIN preference on every return to this screen. The lock screen therefore keeps
 * reappearing until that flag is cleared. When a folder is chosen, its index, absolute path, label
 * and count go to ReceivedFilesActivityNew as extras. fileCounts is filled by countReceivedFiles
 * and read by the dialog, so the count must run before the dialog is built.
 */
package com.telrevan.filetransfer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.pnd.mediatracker.SettingActivity;

import com.app.share.activity.BaseActivity;
import com.app.share.activity.DeviceAndHistoryActivity;
import com.app.share.activity.ReceiverDeviceActivity;
import com.app.share.activity.UpgradeActivity;
import com.app.share.util.Prefs;
import com.app.share.util.Utils;
import com.telrevan.filetransfer.R;

import java.io.File;

/**
 * Main screen: one button for each screen that nothing else opens. While passwordRequired is set
 * and a PIN is saved, the lock screen is shown over it.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /** Cleared by the lock screen once the right PIN is entered; set again at every process start. */
    public static boolean passwordRequired = true;

    /** The received-file folders under SHAREall, in the order offered; the index is the mediaType. */
    static final String[] MEDIA_FOLDERS = {Utils.STORAGE_PATHS.DIR_IMAGE, Utils.STORAGE_PATHS.DIR_VIDEO,
            Utils.STORAGE_PATHS.DIR_AUDIO, Utils.STORAGE_PATHS.DIR_APPS, Utils.STORAGE_PATHS.DIR_DOC,
            Utils.STORAGE_PATHS.DIR_OTHER};
    /**
     * Request code passed along when the received-files screen is started.
     */
    private static final int REQUEST_RECEIVED_FILES = 201;

    /**
     * Indexed like MEDIA_FOLDERS. It is refilled before each dialog and read again when a row is
     * tapped, so the count sent matches the one shown.
     */
    private int[] fileCounts;
    private EditText searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        searchText = findViewById(R.id.etv_search);
        // Every button shares this activity as its listener; onClick tells them apart by view id.
        int[] buttons = {R.id.btn_main_send, R.id.btn_main_receive, R.id.btn_main_history,
                R.id.btn_main_received, R.id.btn_main_search, R.id.btn_main_settings, R.id.btn_main_more,
                R.id.btn_main_alerts, R.id.btn_main_upgrade};
        for (int id : buttons)
            findViewById(id).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty or absent saved PIN means no lock is set, so the lock screen is skipped even
        // while passwordRequired is true.
        if (passwordRequired && !TextUtils.isEmpty(Prefs.getStringPref(this, Prefs.SETTINGS.PREF_SAVE_PASSWORD, "")))
            startActivity(new Intent(this, PasswordPageActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_main_send:
                startActivity(new Intent(this, SendActivity.class));
                break;
            case R.id.btn_main_receive:
                startActivity(new Intent(this, ReceiverDeviceActivity.class));
                break;
            case R.id.btn_main_history:
                startActivity(new Intent(this, DeviceAndHistoryActivity.class));
                break;
            case R.id.btn_main_received:
                showReceivedTypes();
                break;
            case R.id.btn_main_search:
                // Whitespace-only input trims to a length of 0, so nothing opens; for example "  "
                // becomes "".
                String query = searchText.getText().toString().trim();
                if (query.length() > 0)
                    startActivity(new Intent(this, SearchActivityNew.class).putExtra("query", query));
                break;
            case R.id.btn_main_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.btn_main_more:
                startActivity(new Intent(this, MoreActivity.class));
                break;
            case R.id.btn_main_alerts:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.btn_main_upgrade:
                startActivity(new Intent(this, UpgradeActivity.class));
                break;
        }
    }

    /** Counts the files in each received-file folder. */
    private void countReceivedFiles() {
        // A fresh array zeroes every count on each call. Only plain files are counted, so
        // subfolders add nothing. A missing or unreadable folder makes listFiles return null,
        // which leaves that count at 0.
        fileCounts = new int[MEDIA_FOLDERS.length];
        for (int i = 0; i < MEDIA_FOLDERS.length; i++) {
            File[] files = Utils.getDirectory(MEDIA_FOLDERS[i]).listFiles();
            if (files != null)
                for (File file : files)
                    if (file.isFile())
                        fileCounts[i]++;
        }
    }

    /** Counts afresh each time, so files received or deleted meanwhile are reflected. */
    private void showReceivedTypes() {
        countReceivedFiles();
        // The labels array must not be longer than MEDIA_FOLDERS, because each index i also reads
        // fileCounts[i].
        final String[] names = getResources().getStringArray(R.array.main_received_types);
        String[] items = new String[names.length];
        for (int i = 0; i < names.length; i++)
            items[i] = getString(R.string.file_count, names[i], fileCounts[i]);
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_received)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MainActivity.this, ReceivedFilesActivityNew.class);
                        // which is the tapped row's index, which is also the index into
                        // MEDIA_FOLDERS and fileCounts, so it serves directly as the mediaType.
                        intent.putExtra("mediaType", which);
                        intent.putExtra("mediaDirectory", Utils.getDirectory(MEDIA_FOLDERS[which]).getAbsolutePath());
                        intent.putExtra("fileType", names[which]);
                        intent.putExtra("fileCount", fileCounts[which]);
                        startActivityForResult(intent, REQUEST_RECEIVED_FILES);
                    }
                }).show();
    }
}
