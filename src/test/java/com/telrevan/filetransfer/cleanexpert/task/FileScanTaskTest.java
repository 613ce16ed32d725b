/*
 * Runs the file scan synchronously and checks how matching files are grouped into one JunkItem per
 * kind. The callback counts one progress event per matched file and keeps the groups handed to
 * onFinish.
 */
package com.telrevan.filetransfer.cleanexpert.task;

import com.telrevan.filetransfer.TestSupport;
import com.telrevan.filetransfer.cleanexpert.callback.ScanCallback;
import com.telrevan.filetransfer.cleanexpert.model.JunkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileScanTaskTest {

    @Test
    public void groupsFilesOnePerKind() throws Exception {
        TestSupport.writeFile("a.apk", new byte[10]);
        TestSupport.writeFile("deep/er/b.apk", new byte[20]);
        TestSupport.writeFile("c.log", new byte[5]);
        TestSupport.writeFile("d.tmp", new byte[3]);
        TestSupport.writeFile("x/e.temp", new byte[4]);
        TestSupport.writeFile("f.txt", new byte[100]);
        // Neither .txt file matches, and apk.log.txt shows that an "apk" or "log" elsewhere in the
        // name is not enough.
        TestSupport.writeFile("apk.log.txt", new byte[100]);
        final ArrayList<JunkItem> found = new ArrayList<JunkItem>();
        final int[] progress = new int[1];

        new FileScanTask(new ScanCallback() {
            public void onBegin() {
            }

            public void onProgress(JunkItem item) {
                progress[0]++;
            }

            public void onFinish(ArrayList<JunkItem> items) {
                found.addAll(items);
            }
        }).doInBackground();

        // Five files match: two apk, one log, one tmp and one temp, so five progress events fire.
        assertEquals(5, progress[0]);
        assertEquals(3, found.size());
        assertEquals(2, found.get(0).items.size());
        // The apk group adds up 10 + 20 = 30 bytes, including the file two folders deep.
        assertEquals(30, found.get(0).size);
        assertEquals("c.log", found.get(1).items.get(0).name);
        // The .tmp and .temp files fall into one group of 3 + 4 = 7 bytes.
        assertEquals(7, found.get(2).size);
        assertEquals(2, found.get(2).items.size());
    }
}
