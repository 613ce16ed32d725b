/*
 * Checks that each tool row on the More screen starts its own screen and finishes More. A new
 * activity is launched for every row because a click finishes the one before it.
 */
package com.telrevan.filetransfer.activity;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;
import com.telrevan.filetransfer.batchuninstaller.BatchUninstaller;
import com.telrevan.filetransfer.cleanexpert.ui.JunkCleanActivity;
import com.telrevan.filetransfer.imagefinder.DuplicateImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Test
    public void toolRowsOpenTheirScreens() {
        // rows and screens are parallel arrays, matched by index.
        int[] rows = {R.id.layoutPhoto, R.id.layoutBatch, R.id.layoutCache, R.id.layoutAppBackUp};
        Class<?>[] screens = {DuplicateImageActivity.class, BatchUninstaller.class,
                JunkCleanActivity.class, BackupActivity.class};
        for (int i = 0; i < rows.length; i++) {
            MoreActivity activity = TestSupport.launch(MoreActivity.class, null).get();
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), TestSupport.nextStarted().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }
}
