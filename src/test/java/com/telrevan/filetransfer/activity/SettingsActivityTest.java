/*
 * Tests the settings screen. switchesPersist clicks each switch row once and checks that the
 * stored values flipped, which also turns protection off and clears the PIN. The storage test goes
 * through ChangeStorage by hand and checks that only the APK moves to the new folder and that both
 * stored paths follow. The language test turns System.exit into an exception, then replays the
 * relaunch from the scheduled alarm and checks the French text on the main screen.
 */
package com.telrevan.filetransfer.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import app.pnd.mediatracker.TrackerPrefs;

import com.app.share.util.Prefs;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;
import com.telrevan.filetransfer.fmanager.appsbackup.UserProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void switchesPersist() {
        // A saved PIN makes the protection switch start checked.
        Prefs.setStringPref(app, Prefs.SETTINGS.PREF_SAVE_PASSWORD, "1234");
        SettingsActivity activity = TestSupport.launch(SettingsActivity.class, null).get();
        TrackerPrefs tracker = new TrackerPrefs(app);
        // The alert values are read before the clicks, so each assert expects the inverse whatever
        // the starting value was.
        boolean image = tracker.isImageAlertEnabled(), video = tracker.isVideoAlertEnabled(),
                audio = tracker.isAudioAlertEnabled(), apps = tracker.isAppAlertEnabled();
        assertTrue(((Switch) activity.findViewById(R.id.switch_pass_protect)).isChecked());

        for (int row : new int[]{R.id.rl_show_hidden, R.id.rl_image_alert, R.id.rl_video_alert,
                R.id.rl_audio_alert, R.id.rl_app_alert, R.id.rl_pass_protect})
            activity.findViewById(row).performClick();

        // Show-hidden is stored both in the profile and in the static flag on SendActivity.
        assertTrue(UserProfileManager.getInstance(app).isShowHiddenFiles());
        assertTrue(SendActivity.showHiddenFiles);
        // A new TrackerPrefs reads the stored values again instead of relying on the first
        // instance.
        tracker = new TrackerPrefs(app);
        assertEquals(!image, tracker.isImageAlertEnabled());
        assertEquals(!video, tracker.isVideoAlertEnabled());
        assertEquals(!audio, tracker.isAudioAlertEnabled());
        assertEquals(!apps, tracker.isAppAlertEnabled());
        // The default "x" proves the key holds an empty string and has not just gone missing.
        assertEquals("", Prefs.getStringPref(app, Prefs.SETTINGS.PREF_SAVE_PASSWORD, "x"));
        assertEquals(activity.getString(R.string.pass_not_protected),
                ((TextView) activity.findViewById(R.id.txt_protection_status)).getText().toString());

        // A second click, now with no PIN saved, opens ChangePasswordActivity.
        activity.findViewById(R.id.rl_pass_protect).performClick(); // on without a PIN asks for one
        assertEquals(ChangePasswordActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void storageRowReturnsAFolderAndMovesTheBackups() throws Exception {
        // The old folder holds an APK and a text file; only the APK must move.
        File oldDir = TestSupport.writeFile("Old/a.apk", new byte[]{1, 2}).getParentFile();
        TestSupport.writeFile("Old/notes.txt", new byte[1]);
        File newDir = new File(Environment.getExternalStorageDirectory(), "Backups");
        newDir.mkdirs();
        UserProfileManager.getInstance(app).setStoragePath(oldDir.getPath());
        SettingsActivity settings = TestSupport.launch(SettingsActivity.class, null).get();

        settings.findViewById(R.id.rl_location).performClick();
        Intent request = TestSupport.nextStarted();
        // The request intent is copied into a real launch of ChangeStorage, since the started
        // intent alone does not run it.
        ChangeStorage storage = TestSupport.launch(ChangeStorage.class, new Intent(request)).get();
        ListView folders = storage.findViewById(R.id.list_view);
        for (int i = 0; i < folders.getCount(); i++)
            if ("Backups".equals(folders.getItemAtPosition(i)))
                folders.performItemClick(null, i, i);
        storage.findViewById(R.id.btn_setpath).performClick();
        Intent result = shadowOf(storage).getResultIntent();
        // The chosen folder comes back as an absolute path under "path".
        assertEquals(newDir.getAbsolutePath(), result.getStringExtra("path"));

        // Delivers the result to settings as if ChangeStorage had returned it.
        shadowOf(settings).receiveResult(request, SettingsActivity.RESULT_OK, result);
        TestSupport.settle();
        assertTrue(new File(newDir, "a.apk").exists());
        assertFalse(new File(oldDir, "a.apk").exists());
        assertTrue(new File(oldDir, "notes.txt").exists());
        assertEquals(newDir.getAbsolutePath(), UserProfileManager.getInstance(app).getStoragePath());
        assertEquals(newDir.getAbsolutePath(), BackupActivity.archiveDir);
    }

    @Test
    public void chosenLanguageShowsAfterTheRelaunch() {
        SettingsActivity activity = TestSupport.launch(SettingsActivity.class, null).get();
        activity.findViewById(R.id.rl_language).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Français
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Kept so the original manager is restored in finally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Left empty so every other permission check passes and only exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turning exit into an exception keeps the test JVM alive.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The click and the queued work it posts store the language and schedule the relaunch
            // alarm before exit is reached.
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
            // the app ends its process here to relaunch
        } finally {
            System.setSecurityManager(previous);
        }
        // Index 1 is stored even though the exit was interrupted.
        assertEquals(1, UserProfileManager.getInstance(app).getLanguageIndex());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent carries the relaunch intent, which targets
        // TermsPolicyActivity.
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(TermsPolicyActivity.class.getName(), relaunch.getComponent().getClassName());

        app.onCreate(); // the relaunched process starts the application again
        // Terms are marked accepted so the terms screen goes on to the main screen; idleFor runs
        // its delayed start.
        UserProfileManager.getInstance(app).setTermsAccepted(true);
        TestSupport.launch(TermsPolicyActivity.class, relaunch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainActivity main = TestSupport.launch(MainActivity.class, TestSupport.nextStarted()).get();
        // "Envoyer" on the send button shows the French resources are in use after the relaunch.
        assertEquals("Envoyer", ((TextView) main.findViewById(R.id.btn_main_send)).getText().toString());
    }
}
