/*
 * Builds a first intent from start.activity, or else from the package's launch intent, and adds
 * the start.extras pairs to it. It then loops up to start.screens times (8 by default). Each pass
 * launches the screen, grants any permission requests, prints the screen's text, saves its picture
 * and asks nextScreen for the following intent. The loop stops early once nextScreen returns null,
 * which also happens when the app opens something outside its own package.
 */
package com.telrevan.filetransfer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host as Android would, for a person to look at (README: "Start the app").
 * Without start.activity it opens the launcher activity and follows each screen the app opens next,
 * pressing Start on the first-run terms screen and granting each permission asked for, as a user
 * would. With -Dstart.activity=CLASS (and -Dstart.extras="k=v;k2=v2") it opens that activity. Each
 * screen's visible text is printed and its picture saved as target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            // A leading dot is resolved against the package name; for example,
            // ".activity.MainActivity" becomes the package name followed by
            // ".activity.MainActivity".
            intent = new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        }
        // An empty property splits into one empty string, which the eq > 0 test skips.
        for (String pair : System.getProperty("start.extras", "").split(";")) {
            // The key ends at the first '=': "a=b=c" puts key "a" with value "b=c", while a pair
            // with no key, such as "=x", is skipped.
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        File folder = new File("target/screens");
        folder.mkdirs();
        int screens = Integer.getInteger("start.screens", 8);
        for (int i = 1; i <= screens && intent != null; i++) {
            Activity activity = TestSupport.launch(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
            int asked = TestSupport.answerPermissionRequests(activity, true);
            if (asked > 0) System.out.println("granted " + asked + " permission requests as a user would");
            show(activity, String.format("%02d-%s", i, activity.getClass().getSimpleName()), folder);
            // Only the first screen of a launcher run may press Start.
            intent = nextScreen(activity, i == 1 && name.isEmpty());
        }
    }

    /** The screen the app opens next: at once, after the first-run Start button, or after a wait. */
    private static Intent nextScreen(Activity activity, boolean mayPressStart) {
        Intent next = TestSupport.nextScreen();
        int startId = activity.getResources().getIdentifier("btn_start", "id", activity.getPackageName());
        View start = activity.findViewById(startId);
        // Three tries, in order: a screen already asked for, then pressing a visible Start button,
        // then four seconds of simulated time.
        if (next == null && mayPressStart && start != null && start.isShown()) {
            System.out.println("presses Start");
            start.performClick();
            TestSupport.settle();
            next = TestSupport.nextScreen();
        }
        if (next == null) {
            // Advancing the main looper's clock by 4 s lets delayed launches, such as one posted
            // with a delay, fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            TestSupport.settle();
            next = TestSupport.nextScreen();
        }
        // An intent with no component, or one that names another package, is printed and ends the
        // walk.
        if (next != null && (next.getComponent() == null
                || !next.getComponent().getPackageName().equals(activity.getPackageName()))) {
            System.out.println("opens outside the app: " + next);
            return null;
        }
        return next;
    }

    private static void show(Activity activity, String title, File folder) throws Exception {
        System.out.println("== " + title);
        System.out.print(TestSupport.shownText(activity));
        save(activity.getWindow().getDecorView(), new File(folder, title + ".png"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            System.out.print(TestSupport.shownText(dialog.getWindow().getDecorView()));
            save(dialog.getWindow().getDecorView(), new File(folder, title + "-dialog.png"));
        }
    }

    private static void save(View view, File file) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out is
        // skipped.
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill shows through wherever the view draws nothing, so empty areas come out
        // white in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("saved " + file.getPath());
    }
}
