/*
 * Tests the device and history screens over transfer history saved through
 * Utils.saveTransferHistory. saveTwoDevices builds two devices and rewrites one of them in Prefs
 * with an older date. Each test opens an activity and reads every fragment's list through its
 * adapter. The checks cover tab titles, newest-first order, row text, the static
 * FragmentProvider.needsReload flag (raised by a save, cleared by a reload) and that no dialog
 * stays showing.
 */
package com.app.share.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.app.share.fragment.DetailFragment;
import com.app.share.fragment.DeviceListFragment;
import com.app.share.fragment.FragmentProvider;
import com.app.share.fragment.HistoryFragment;
import com.app.share.model.DeviceHistory;
import com.app.share.model.TransferRecord;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndHistoryActivityTest {

    /**
     * A fixed past date in the dd-MM-yyyy form the rows show, so Alpha is older than Beta, which
     * is saved today.
     */
    static final String OLD_DATE = "01-02-2020";

    /** Alpha (sent to, back-dated) and Beta (received from, today), saved the app's way. */
    static void saveTwoDevices() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared and settled first, so the later check that a save raises the flag cannot pass on
        // a leftover value.
        FragmentProvider.needsReload = false;
        TestSupport.settle();
        // Each entry is a path, a colon and a size in bytes. true makes this a transfer sent to
        // Alpha, shown as Receiver: Alpha.
        Utils.saveTransferHistory(app, true, "Alpha", null, 2048L, Arrays.asList("/sdcard/a1.jpg:1024", "/sdcard/a2.mp3:1024"));
        // Settled so that the save has finished before Alpha is read back from Prefs.
        TestSupport.settle();
        DeviceHistory alpha = Prefs.getSavedObject(app, "Alpha", DeviceHistory.class);
        // A fresh save holds one date key with one list of records, so the first value is this
        // transfer.
        List<TransferRecord> records = alpha.getTransferMap().values().iterator().next();
        records.get(0).setDate(OLD_DATE);
        alpha.setDate(OLD_DATE);
        // Saved again under the old key, so the record, the device and the map key all carry
        // OLD_DATE.
        alpha.setTransferMap(Collections.singletonMap(OLD_DATE, records));
        Prefs.saveObject(app, alpha, "Alpha");
        // false records a transfer received from Beta, shown as Sender: Beta. 5000 bytes appear as
        // 4.88 kB (5000 / 1024) or 5.00 kB (5000 / 1000), and the test accepts either.
        Utils.saveTransferHistory(app, false, "Beta", null, 5000L,
                Arrays.asList("/sdcard/SHAREall/Images/b1.png:5000"));
        TestSupport.settle();
    }

    static ListView list(BaseActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Matches the exact class, so a subclass of the fragment type is not found.
            if (fragment.getClass() == type) return fragment.getView().findViewById(R.id.list);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String itemText(ListView list, int position) {
        // Builds a fresh row view for the position, so rows that are off screen can be read too.
        return TestSupport.shownText(list.getAdapter().getView(position, null, list));
    }

    @Before
    public void clearFlag() {
        // The flag is static and lives on from one test to the next, so each test starts with it
        // false.
        FragmentProvider.needsReload = false;
    }

    @Test
    public void tabsListDevicesNewestFirstAndTheirRecords() {
        saveTwoDevices();
        assertTrue(FragmentProvider.needsReload);
        DeviceAndHistoryActivity activity = TestSupport.launch(DeviceAndHistoryActivity.class, null).get();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("DEVICE", tabs.getTabAt(0).getText());
        assertEquals("HISTORY", tabs.getTabAt(1).getText());
        // A dialog was shown during launch (getLatestDialog returns it), and it must not still be
        // showing once the tabs are filled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ListView devices = list(activity, DeviceListFragment.class);
        assertEquals(2, devices.getAdapter().getCount());
        assertTrue(TestSupport.shownText(devices).startsWith("Beta\n"));
        assertTrue(itemText(devices, 1).equals("Alpha\n" + OLD_DATE + "\n"));

        ListView history = list(activity, HistoryFragment.class);
        assertEquals(2, history.getAdapter().getCount());
        String newest = itemText(history, 0);
        assertTrue(newest, newest.contains("Files (1): b1.png") && newest.contains("Sender: Beta"));
        assertTrue(newest, newest.contains("4.88 kB") || newest.contains("5.00 kB"));
        String oldest = itemText(history, 1);
        assertTrue(oldest, oldest.contains("Files (2): a1.jpg, a2.mp3") && oldest.contains("Receiver: Alpha")
                && oldest.contains(OLD_DATE));
    }

    @Test
    public void sameDayTransfersShowTheLaterFirstByFileName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.saveTransferHistory(app, true, "Delta", null, 6L, Arrays.asList("/sdcard/old.txt:6"));
        TestSupport.settle();
        // Sleeps a few milliseconds so the two same-day saves get distinct times, and the second
        // save is plainly the later one.
        Thread.sleep(5);
        Utils.saveTransferHistory(app, true, "Delta", null, 500006L,
                Arrays.asList("/sdcard/Movies/clip.mp4:500000", "/sdcard/notes.txt:6"));
        TestSupport.settle();

        String later = "Files (2): clip.mp4, notes.txt\n";
        DeviceAndHistoryActivity history = TestSupport.launch(DeviceAndHistoryActivity.class, null).get();
        assertTrue(itemText(list(history, HistoryFragment.class), 0).startsWith(later));
        DeviceDetailActivity detail = TestSupport.launch(DeviceDetailActivity.class,
                new Intent().putExtra("device_name", "Delta")).get();
        assertTrue(itemText(list(detail, DetailFragment.class), 0).startsWith(later));
    }

    @Test
    public void noHistoryShowsEmptyTabs() {
        DeviceAndHistoryActivity activity = TestSupport.launch(DeviceAndHistoryActivity.class, null).get();

        assertEquals(0, list(activity, DeviceListFragment.class).getAdapter().getCount());
        assertEquals(0, list(activity, HistoryFragment.class).getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void transferSavedMeanwhileReloadsOnReturn() {
        ActivityController<DeviceAndHistoryActivity> controller =
                TestSupport.launch(DeviceAndHistoryActivity.class, null);
        controller.pause().stop();
        Utils.saveTransferHistory(RuntimeEnvironment.getApplication(), true, "Gamma", null, 10L,
                Arrays.asList("/sdcard/g.txt:10"));
        TestSupport.settle();
        // Coming back must pick up the flag raised by the save, reload the lists, then clear the
        // flag.
        controller.restart().start().resume();
        TestSupport.settle();

        ListView devices = list(controller.get(), DeviceListFragment.class);
        assertEquals(1, devices.getAdapter().getCount());
        assertTrue(itemText(devices, 0).startsWith("Gamma\n"));
        assertFalse(FragmentProvider.needsReload);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
