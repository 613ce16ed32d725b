/*
 * Starts SenderDeviceActivity with various intents and checks what it takes to send. Streams
 * inside the app's data folder are dropped. An intent left with nothing to send finishes the
 * screen with the no-data toast. A 3 GiB file keeps its full size. Coming back to the screen after
 * the hotspot was turned off leaves it off. Each start adds its controller to screens, and
 * tearDown destroys every one of them.
 */
package com.app.share.activity;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.net.Uri;

import com.app.share.model.FileInfo;
import com.app.share.util.Prefs;
import com.app.share.util.WifiApManager;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the sender accepts to send: shared streams, never the app's own files, never nothing. */
@RunWith(RobolectricTestRunner.class)
public class SenderDeviceActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<SenderDeviceActivity>> screens = new ArrayList<ActivityController<SenderDeviceActivity>>();

    @Before
    public void setUp() {
        // Every test starts with this preference true;
        // returnWithoutDataAfterTheDialogLeavesTheHotspotAlone sets it to false and then expects
        // the dialog with btn_thats_ok.
        Prefs.setBooleanPref(app, "TO_SHOW_DATA_DIALOG", true);
    }

    @Test
    public void streamInsideTheAppDataFolderIsRefused() throws Exception {
        // The file sits in the data folder itself, reached through a ".." step inside it.
        File own = new File(app.getApplicationInfo().dataDir, "shared_prefs/../secret.txt");
        own.getParentFile().mkdirs();
        new FileOutputStream(own).close();
        File photo = TestSupport.writeFile("DCIM/photo.jpg", new byte[10]);

        SenderDeviceActivity single = start(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.no_data)));
        ShadowToast.reset();

        // Mixing the app's own file with an outside photo keeps the screen open, with no no-data
        // toast, because the photo remains.
        SenderDeviceActivity mixed = start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        new ArrayList<Uri>(Arrays.asList(Uri.fromFile(own), Uri.fromFile(photo)))));
        assertFalse(mixed.isFinishing());
        assertFalse(ShadowToast.showedToast(app.getString(R.string.no_data)));
        ShadowToast.reset();

        // The files_list path applies the same rule: a list holding only the app's own file
        // finishes the screen.
        assertTrue(start(new Intent().putExtra("files_list", new ArrayList<File>(Arrays.asList(own)))).isFinishing());

        SenderDeviceActivity onlyOwn = start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(Uri.fromFile(own)))));
        assertTrue(onlyOwn.isFinishing());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.no_data)));
    }

    @Test
    public void emptyListShowsNoDataAndCloses() {
        SenderDeviceActivity sender = start(new Intent().putExtra("files_list", new ArrayList<File>()));
        assertTrue(sender.isFinishing());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.no_data)));
    }

    @Test
    public void totalSizeCountsPastTwoGigabytes() throws Exception {
        // 3L << 30 is 3221225472, larger than Integer.MAX_VALUE (2147483647), so the size would
        // overflow if it were kept in an int.
        File big = TestSupport.sparseFile("Movies/big.mp4", 3L << 30);
        SenderDeviceActivity sender = start(new Intent().putExtra("files_list", new ArrayList<File>(Arrays.asList(big))));
        TestSupport.settle();
        // fileList is a private field, read here through reflection.
        List<FileInfo> files = ReflectionHelpers.getField(sender, "fileList");
        assertEquals(3L << 30, files.get(0).getTotalSize());
    }

    @Test
    public void returnWithoutDataAfterTheDialogLeavesTheHotspotAlone() throws Exception {
        Prefs.setBooleanPref(app, "TO_SHOW_DATA_DIALOG", false);
        start(new Intent().putExtra("files_list", new ArrayList<File>(Arrays.asList(TestSupport.writeFile("a.txt", new byte[1])))));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_thats_ok).performClick();
        TestSupport.settle();
        WifiApManager hotspot = WifiApManager.getInstance(app);
        assertTrue(hotspot.isWifiApEnabled());
        // The hotspot is turned off and all networks are cleared while the screen is away, before
        // it returns.
        hotspot.setWifiApEnabled(false); // turned off meanwhile
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        // Drives the screen through a full return: pause, stop, restart, start, resume.
        screens.get(0).pause().stop().restart().start().resume();
        TestSupport.settle();
        assertFalse(hotspot.isWifiApEnabled());
    }

    @After
    public void tearDown() {
        for (ActivityController<SenderDeviceActivity> screen : screens) screen.pause().stop().destroy();
        TestSupport.settle();
    }

    private SenderDeviceActivity start(Intent intent) {
        screens.add(TestSupport.launch(SenderDeviceActivity.class, intent));
        return screens.get(screens.size() - 1).get();
    }
}
