/*
 * Clicks Alpha's row in the device list, then checks the intent that starts DeviceDetailActivity.
 * Launched with that intent's device_name extra, the detail screen must list only Alpha's one
 * back-dated transfer and leave no dialog showing.
 */
package com.app.share.activity;

import android.content.Intent;
import android.widget.ListView;

import com.app.share.fragment.DetailFragment;
import com.app.share.fragment.DeviceListFragment;
import com.telrevan.filetransfer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest {

    @Test
    public void tappingADeviceOpensItsTransfersOnly() {
        DeviceAndHistoryActivityTest.saveTwoDevices();
        DeviceAndHistoryActivity history = TestSupport.launch(DeviceAndHistoryActivity.class, null).get();
        ListView devices = DeviceAndHistoryActivityTest.list(history, DeviceListFragment.class);
        // Position 1 is Alpha, because the device list puts Beta, saved today, first.
        devices.performItemClick(null, 1, 1);

        Intent started = TestSupport.nextStarted();
        assertEquals(DeviceDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Alpha", started.getStringExtra("device_name"));
        // The captured intent is launched unchanged, so the detail screen gets exactly the extra
        // the list sent.
        DeviceDetailActivity detail = TestSupport.launch(DeviceDetailActivity.class, started).get();

        ListView records = DeviceAndHistoryActivityTest.list(detail, DetailFragment.class);
        // Beta's transfer must not appear: there is one record, and it holds both of Alpha's
        // files.
        assertEquals(1, records.getAdapter().getCount());
        String text = DeviceAndHistoryActivityTest.itemText(records, 0);
        assertTrue(text, text.contains("a1.jpg, a2.mp3") && text.contains("Receiver: Alpha"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
