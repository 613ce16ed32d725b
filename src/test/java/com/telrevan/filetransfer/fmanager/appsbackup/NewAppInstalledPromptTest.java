package com.telrevan.filetransfer.fmanager.appsbackup;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.telrevan.filetransfer.TestSupport;
import com.telrevan.filetransfer.activity.BackupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewAppInstalledPromptTest {

    @Test
    public void okOpensBackupAsANewBackup() {
        NewAppInstalledPrompt prompt = TestSupport.launch(NewAppInstalledPrompt.class, null).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        Intent started = TestSupport.nextStarted();
        assertEquals(BackupActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isNewBackup", false));
        assertTrue(prompt.isFinishing());
    }
}
