/*
 * Checks that the batch uninstaller lists the installed apps, refuses to act with nothing ticked,
 * and then asks the system to remove each ticked app. Apps are installed through the
 * BackupActivityTest helper, and the rows are ticked by clicking the list items directly.
 */
package com.telrevan.filetransfer.batchuninstaller;

import android.content.Intent;
import android.widget.ListView;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;
import com.telrevan.filetransfer.activity.BackupActivityTest;

import org.junit.Test;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BatchUninstallerTest {

    @Test
    public void uninstallAsksToRemoveEachChosenApp() throws Exception {
        BackupActivityTest.install("Alpha", "com.example.alpha", new byte[8]);
        BackupActivityTest.install("Beta", "com.example.beta", new byte[8]);
        BatchUninstaller activity = TestSupport.launch(BatchUninstaller.class, null).get();
        ListView list = activity.findViewById(R.id.list);
        String shown = TestSupport.shownText(list);
        assertTrue(shown, shown.contains("Alpha") && shown.contains("Beta"));

        // With nothing ticked, the button only shows the nothing_chosen toast and starts no
        // activity.
        activity.findViewById(R.id.btn_uninstall).performClick();
        assertEquals(activity.getString(R.string.nothing_chosen), ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted());

        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows whose text starts with "SHAREall" are left unticked, so only the two installed
            // apps are chosen.
            if (!TestSupport.shownText(list.getChildAt(i)).startsWith("SHAREall"))
                list.performItemClick(list.getChildAt(i), i, i);
        }
        activity.findViewById(R.id.btn_uninstall).performClick();
        Set<String> asked = new HashSet<>();
        // This drains every intent that was started; each one must be a delete request.
        for (Intent delete; (delete = TestSupport.nextStarted()) != null; ) {
            assertEquals(Intent.ACTION_DELETE, delete.getAction());
            asked.add(delete.getDataString());
        }
        // A set is compared so that the order of the requests does not matter, while a missing or
        // extra package still fails.
        assertEquals(new HashSet<>(Arrays.asList("package:com.example.alpha", "package:com.example.beta")), asked);
    }
}
