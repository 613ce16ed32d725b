/*
 * Checks the path from a package-added broadcast to the backup screen. The tracker receiver starts
 * the prompt only for a new app, and accepting the prompt opens the backup screen marked as a new
 * backup, which lists the installed app.
 */
package com.telrevan.filetransfer.fmanager.appsbackup;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import app.pnd.mediatracker.NewApplicationTracker;

import com.telrevan.filetransfer.TestSupport;
import com.telrevan.filetransfer.activity.BackupActivity;
import com.telrevan.filetransfer.activity.BackupActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewAppInstalledPromptTest {

    @Test
    public void newInstallPromptsABackupThatListsTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The installed app needs package file bytes so that the backup screen can list it.
        BackupActivityTest.install("Notes", "com.example.notes", "notes apk".getBytes());
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"));
        // Robolectric matches manifest receivers by action only, so the system's intent is handed over.
        new NewApplicationTracker().onReceive(app, new Intent(added).putExtra(Intent.EXTRA_REPLACING, true));
        assertNull(TestSupport.nextStarted()); // an update is no new app
        // The same broadcast without the replacing flag is treated as a new install and starts the
        // prompt.
        new NewApplicationTracker().onReceive(app, added);

        Intent ask = TestSupport.nextStarted();
        assertEquals(NewAppInstalledPrompt.class.getName(), ask.getComponent().getClassName());
        NewAppInstalledPrompt prompt = TestSupport.launch(NewAppInstalledPrompt.class, ask).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the dialog starts the backup screen and closes the prompt.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        Intent started = TestSupport.nextStarted();
        // The isNewBackup flag defaults to false here, so the true result proves that the prompt
        // set it.
        assertTrue(started.getBooleanExtra("isNewBackup", false));
        assertTrue(prompt.isFinishing());
        BackupActivity backup = TestSupport.launch(BackupActivity.class, started).get();
        // The newline after "Notes" checks that the app name is shown as its own line.
        assertTrue(TestSupport.shownText(backup.getCurrentFragment().getView()).contains("Notes\n"));
    }
}
