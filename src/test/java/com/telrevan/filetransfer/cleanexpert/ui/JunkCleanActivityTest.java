/*
 * Drives the junk-clean screen end to end: it scans the fake storage and the running processes,
 * shows a size for each group, and deletes the chosen files. Accessibility is switched on through
 * secure settings where the clean needs it. cleanAndWait spins the background executors and the
 * main looper until the header shows the completion text. The last test leaves the service off to
 * check the settings route and the permission prompt.
 */
package com.telrevan.filetransfer.cleanexpert.ui;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;
import com.telrevan.filetransfer.cleanexpert.GlobalAccessService;
import com.telrevan.filetransfer.cleanexpert.model.JunkCategory;
import com.telrevan.filetransfer.cleanexpert.util.JunkUtils;
import com.telrevan.filetransfer.permissionpromp.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Marks accessibility as on and lists this app's GlobalAccessService in the "package/class"
     * form that the enabled-services setting uses.
     */
    private void enableService() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + GlobalAccessService.class.getName());
    }

    @Test
    public void scansThenCleansSelectedJunk() throws Exception {
        enableService();
        // A second installed package with a running process gives the process group a row and
        // makes its cache folder count as app cache.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "com.example.other", 4242, new String[]{"com.example.other"});
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
        File apk = TestSupport.writeFile("Download/old.apk", new byte[3000]);
        File log = TestSupport.writeFile("logs/app.log", new byte[200]);
        File tmp = TestSupport.writeFile("a/b/x.tmp", new byte[50]);
        File keep = TestSupport.writeFile("Download/photo.jpg", new byte[10]);
        // This file sits under the other package's cache folder, so it counts as cache junk and
        // not as a loose file.
        File cache = TestSupport.writeFile("Android/data/com.example.other/cache/c.bin", new byte[700]);

        JunkCleanActivity activity = TestSupport.launch(JunkCleanActivity.class, null).get();

        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.junk_list)).getExpandableListAdapter();
        assertEquals("com.example.other", ((JunkCategory) adapter.getGroup(0)).items.get(0).packageName);
        // Index 0 is unused, because the process group is checked by package name above; groups 1
        // to 4 are cache 700, apk 3000, tmp 50 and log 200.
        long[] sizes = {0, 700, 3000, 50, 200};
        for (int group = 1; group < 5; group++)
            assertEquals(sizes[group], ((JunkCategory) adapter.getGroup(group)).size);
        assertTrue(activity.findViewById(R.id.do_junk_clean).isEnabled());
        // The 100 ms idle lets the posted UI update show the apk label with its formatted size on
        // the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String shown = TestSupport.shownText(activity);
        assertTrue(shown, shown.contains(activity.getString(R.string.apk_clean) + "\n"
                + JunkUtils.formatShortFileSize(activity, 3000)));

        cleanAndWait(activity);

        assertFalse(apk.exists());
        assertFalse(log.exists());
        assertFalse(tmp.exists());
        assertFalse(cache.exists());
        // The jpg matches no junk kind, so it must survive the clean.
        assertTrue(keep.exists());
        assertTrue(TestSupport.shownText(activity).contains(activity.getString(R.string.clean_complete)));
    }

    /** Presses Clean and waits, at most five seconds, until the header tells the clean is complete. */
    private static void cleanAndWait(JunkCleanActivity activity) throws InterruptedException {
        activity.findViewById(R.id.do_junk_clean).performClick();
        String done = activity.getString(R.string.clean_complete);
        // 500 passes of at least 10 ms each cap the wait near five seconds, and each pass drains
        // background work and then advances the main looper 20 ms so that posted results reach the
        // screen.
        for (int i = 0; i < 500 && !TestSupport.shownText(activity).contains(done); i++) {
            Thread.sleep(10);
            TestSupport.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Checks that a group ticked off and on again still cleans when no cache item is selected.
     */
    @Test
    public void retickedGroupCleansWhenNoCacheItemIsSelected() throws Exception {
        enableService();
        File first = TestSupport.writeFile("Download/one.apk", new byte[3000]);
        File second = TestSupport.writeFile("Download/two.apk", new byte[3000]);
        JunkCleanActivity activity = TestSupport.launch(JunkCleanActivity.class, null).get();
        ExpandableListView list = activity.findViewById(R.id.junk_list);

        for (int tick = 0; tick < 2; tick++) // off, then on again: the last box ticked was ticked on
            list.getExpandableListAdapter().getGroupView(2, false, null, list).findViewById(R.id.btn_select).performClick();
        // The two 3000-byte apks give a selection of 6000 bytes once group 2 is ticked again.
        assertTrue(TestSupport.shownText(activity).contains("Selected: " + JunkUtils.formatShortFileSize(activity, 6000)));
        cleanAndWait(activity);

        assertFalse(first.exists());
        assertFalse(second.exists());
        assertTrue(TestSupport.shownText(activity).contains(activity.getString(R.string.clean_complete)));
    }

    @Test
    public void cacheWithoutAccessibilityOpensSettingsAndPrompt() {
        // The service is left disabled in this test.
        JunkCleanActivity activity = TestSupport.launch(JunkCleanActivity.class, null).get();
        ExpandableListView list = activity.findViewById(R.id.junk_list);

        // Ticking the cache group without accessibility first opens the system's accessibility
        // settings.
        list.getExpandableListAdapter().getGroupView(1, false, null, list)
                .findViewById(R.id.btn_select).performClick();

        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, TestSupport.nextStarted().getAction());
        // After 600 ms the permission prompt follows, so it is read as the next started intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent prompt = TestSupport.nextStarted();
        assertEquals(PermissionActivity.class.getName(), prompt.getComponent().getClassName());

        PermissionActivity promptActivity = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        assertTrue(TestSupport.shownText(promptActivity).contains(activity.getString(R.string.clean_permission_msg)));
        // A single touch-down on the prompt closes it.
        promptActivity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(promptActivity.isFinishing());
    }
}
