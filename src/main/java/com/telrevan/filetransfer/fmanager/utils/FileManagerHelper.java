package com.telrevan.filetransfer.fmanager.utils;

import android.content.Context;

/**
 * The file manager's one helper for the process, made on demand by the application with the
 * application context.
 */
public class FileManagerHelper {

    private static FileManagerHelper instance;

    private final Context context;

    private FileManagerHelper(Context context) {
        this.context = context;
    }

    public static synchronized FileManagerHelper getInstance(Context context) {
        if (instance == null || instance.context != context)
            instance = new FileManagerHelper(context);
        return instance;
    }
}
