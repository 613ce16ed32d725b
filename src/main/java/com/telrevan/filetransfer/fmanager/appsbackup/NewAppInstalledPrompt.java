package com.telrevan.filetransfer.fmanager.appsbackup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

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
        android.support.v7.app.d.a builder = new android.support.v7.app.d.a(this, R.style.MyDialogTheme);
        builder.g(getString(R.string.backup_alert));
        builder.h(getString(R.string.wanttotakebackup));
        builder.t(false);
        builder.a(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(NewAppInstalledPrompt.this, BackupActivity.class);
                intent.putExtra("isNewBackup", true);
                startActivity(intent);
                finish();
            }
        });
        builder.b(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.cz();
    }
}
