package com.telrevan.filetransfer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** The one shared helper of the tests: start screens, let their work finish, read what they show. */
public final class TestSupport {

    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private TestSupport() {
    }

    private static final AtomicInteger PENDING = new AtomicInteger();
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /** Runs AsyncTask work on real threads while counting it, so settle knows when it is done. */
    private static final Executor TRACKED = new Executor() {
        @Override
        public void execute(final Runnable command) {
            PENDING.incrementAndGet();
            POOL.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        command.run();
                    } finally {
                        PENDING.decrementAndGet();
                    }
                }
            });
        }
    };

    /** Starts an activity as Android would (create, start, resume, visible) and lets it settle. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ShadowPausedAsyncTask.overrideExecutor(TRACKED);
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), type);
        else intent.setClass(RuntimeEnvironment.getApplication(), type);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    /**
     * Lets AsyncTasks and main-looper work run until neither has anything left, for at most five
     * seconds. Tasks started before the first launch or settle of a test are not waited for.
     */
    public static void settle() {
        ShadowPausedAsyncTask.overrideExecutor(TRACKED);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (PENDING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void grantAll(String... permissions) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(permissions);
    }

    /**
     * Answers each pending runtime-permission request of the activity as the system's dialog does,
     * through the activity result, granting or refusing every permission asked for; returns how many
     * requests were answered.
     */
    public static int answerPermissionRequests(Activity activity, boolean grant) {
        int answered = 0;
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (!REQUEST_PERMISSIONS.equals(request.intent.getAction())) continue;
            String[] names = request.intent.getStringArrayExtra(PERMISSION_NAMES);
            if (grant) grantAll(names);
            int[] results = new int[names.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                    new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
            settle();
            answered++;
        }
        return answered;
    }

    /** The next activity the app asked to start other than the system's permission dialog. */
    public static Intent nextScreen() {
        Intent next;
        do {
            next = nextStarted();
        } while (next != null && REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    /** All text shown by visible TextViews under the view, one per line. */
    public static String shownText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    public static String shownText(Activity activity) {
        return shownText(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), text);
        }
    }

    /** Writes a file of the given bytes under external storage, making its folders. */
    public static File writeFile(String relativePath, byte[] data) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file;
    }

    /** A file of that length on external storage, sparse, so nothing is written. */
    public static File sparseFile(String relativePath, long length) throws IOException {
        File file = writeFile(relativePath, new byte[0]);
        try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
            sparse.setLength(length);
        }
        return file;
    }
}
