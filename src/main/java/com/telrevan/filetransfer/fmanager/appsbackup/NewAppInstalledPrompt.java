/*
 * Asks in a dialog, shown as soon as the activity is created, whether to take a backup. OK opens
 * BackupActivity with isNewBackup set to true, Cancel only closes, and both buttons finish this
 * activity.
 */
package com.telrevan.filetransfer.fmanager.appsbackup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.activity.BackupActivity;

public class NewAppInstalledPrompt extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newappinstalled);

        showBackupDialog();
    }

    public void showBackupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.backup_alert));
        builder.setMessage(getString(R.string.wanttotakebackup));
        // With cancelable off, back presses and outside taps don't close the dialog, so it ends
        // only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(NewAppInstalledPrompt.this, BackupActivity.class);
                intent.putExtra("isNewBackup", true);
                startActivity(intent);
                // Finishing after the start removes the prompt so back from BackupActivity does
                // not return to it.
                finish();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }
}
