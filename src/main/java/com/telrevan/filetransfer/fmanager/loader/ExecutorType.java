package com.telrevan.filetransfer.fmanager.loader;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/** Where the picture loaders run: the shared pool, so many thumbnails load side by side. */
public enum ExecutorType implements Executor {
    THREAD_POOL_EXECUTOR;

    @Override
    public void execute(Runnable command) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(command);
    }
}
