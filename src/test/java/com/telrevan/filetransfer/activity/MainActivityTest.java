/*
 * Tests the home screen: each button opens its screen, the received-files dialog counts the files
 * in each media folder and opens the chosen type for a result, and the lock screen appears only
 * when a PIN is saved and passwordRequired is set. passwordRequired is a static shared across
 * tests, so @Before sets it to true for each one. startedClass takes the next started intent from
 * TestSupport and returns its class name.
 */
package com.telrevan.filetransfer.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;

import app.pnd.mediatracker.SettingActivity;

import com.app.share.activity.DeviceAndHistoryActivity;
import com.app.share.activity.ReceiverDeviceActivity;
import com.app.share.activity.UpgradeActivity;
import com.app.share.util.Prefs;
import com.app.share.util.Utils;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void lockRequired() {
        // Static fields survive between tests in one JVM, and other tests clear this one.
        MainActivity.passwordRequired = true;
    }

    private static String startedClass() {
        return TestSupport.nextStarted().getComponent().getClassName();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity activity = TestSupport.launch(MainActivity.class, null).get();
        // Even with passwordRequired set, no lock screen opens while no PIN is saved.
        assertNull(TestSupport.nextStarted()); // no PIN saved: no lock screen
        // Each pair holds a button id and the class it must start.
        Object[][] buttons = {{R.id.btn_main_send, SendActivity.class},
                {R.id.btn_main_receive, ReceiverDeviceActivity.class},
                {R.id.btn_main_history, DeviceAndHistoryActivity.class},
                {R.id.btn_main_settings, SettingsActivity.class}, {R.id.btn_main_more, MoreActivity.class},
                {R.id.btn_main_alerts, SettingActivity.class}, {R.id.btn_main_upgrade, UpgradeActivity.class}};
        for (Object[] button : buttons) {
            activity.findViewById((Integer) button[0]).performClick();
            // Each nextStarted call takes one intent, so each assert sees only the intent from its
            // own click.
            assertEquals(((Class<?>) button[1]).getName(), startedClass());
        }

        ((EditText) activity.findViewById(R.id.etv_search)).setText("holiday");
        activity.findViewById(R.id.btn_main_search).performClick();
        Intent search = TestSupport.nextStarted();
        assertEquals(SearchActivityNew.class.getName(), search.getComponent().getClassName());
        // The typed text travels as the "query" extra.
        assertEquals("holiday", search.getStringExtra("query"));
    }

    @Test
    public void receivedFilesCountsWhenShownAndOpensTheTypeForResult() throws Exception {
        // The root of Utils is fixed at class load, so it may hold older tests' files: removed first.
        Runtime.getRuntime().exec(new String[]{"rm", "-rf", Utils.getDirectory("").getPath()}).waitFor();
        // After the wipe, one APK is placed in the apps folder before launch.
        new File(Utils.getDirectory(Utils.STORAGE_PATHS.DIR_APPS), "c.apk").createNewFile();
        ActivityController<MainActivity> controller = TestSupport.launch(MainActivity.class, null);
        MainActivity activity = controller.get();
        // The images are written while the activity is stopped and it is then brought back, so the
        // counts must refresh on return and not only at creation.
        controller.pause().stop(); // two images arrive while the main screen is in the background
        File image = new File(Utils.getDirectory(Utils.STORAGE_PATHS.DIR_IMAGE), "a.jpg");
        image.createNewFile();
        new File(Utils.getDirectory(Utils.STORAGE_PATHS.DIR_IMAGE), "b.jpg").createNewFile();
        controller.restart().start().resume();

        ListAdapter items = openReceived(activity);
        // The rows are Images at 0, Apps at 3 and Other at 5, each with its count in parentheses;
        // Other stays at 0 because no other file was written.
        assertEquals("Images (2)", items.getItem(0));
        assertEquals("Apps (1)", items.getItem(3));
        assertEquals("Other (0)", items.getItem(5));

        // Clicking row 0 (Images) starts the list screen for a result.
        latestDialog().getListView().performItemClick(null, 0, 0);
        TestSupport.settle();
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ReceivedFilesActivityNew.class.getName(), list.getComponent().getClassName());
        // mediaType is the row index 0, and fileCount repeats the 2 shown in the dialog.
        assertEquals(0, list.getIntExtra("mediaType", -1));
        assertEquals("Images", list.getStringExtra("fileType"));
        assertEquals(2, list.getIntExtra("fileCount", 0));

        // After one image is deleted, reopening the dialog shows 1, so the count is taken again on
        // each open.
        image.delete(); // deleted from the list screen
        assertEquals("Images (1)", openReceived(activity).getItem(0));
    }

    @Test
    public void savedPinShowsTheLockScreenUntilItIsEntered() {
        Prefs.setStringPref(RuntimeEnvironment.getApplication(), Prefs.SETTINGS.PREF_SAVE_PASSWORD, "1234");
        TestSupport.launch(MainActivity.class, null);
        assertEquals(PasswordPageActivity.class.getName(), startedClass());

        // With the flag cleared, the saved PIN alone no longer opens the lock screen.
        MainActivity.passwordRequired = false;
        TestSupport.launch(MainActivity.class, null);
        assertNull(TestSupport.nextStarted());
    }

    /**
     * Each call clicks Received, settles so the new dialog is shown, and returns that dialog's
     * list adapter.
     */
    private static ListAdapter openReceived(MainActivity activity) {
        activity.findViewById(R.id.btn_main_received).performClick();
        TestSupport.settle();
        return latestDialog().getListView().getAdapter();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
