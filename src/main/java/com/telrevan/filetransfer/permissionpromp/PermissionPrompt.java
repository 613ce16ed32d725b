package com.telrevan.filetransfer.permissionpromp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Opens the full-screen prompt that shows the user which switch to turn on. */
public class PermissionPrompt {

    public static void showPrompt(Context context, String title) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("_permission_title", title);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
