/*
 * Checks the details screen for each kind of selection read from the ItemCache singleton. A file
 * hides the title and shows title, size, path and date in one text block, while an app shows its
 * name as the title and only size and date. Because the cache is shared by all tests, @After
 * clears both selections.
 */
package com.telrevan.filetransfer.activity;

import android.view.View;
import android.widget.TextView;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;
import com.telrevan.filetransfer.fmanager.FileItem;
import com.telrevan.filetransfer.fmanager.appsbackup.AppInfo;
import com.telrevan.filetransfer.fmanager.utils.ItemCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    @After
    public void clearCache() {
        ItemCache.getInstance().setSelectedFile(null);
        ItemCache.getInstance().setSelectedApp(null);
    }

    @Test
    public void showsTheSelectedFileAndTheSelectedApp() throws Exception {
        // 1536 bytes is 1.5 × 1024, which is shown as "1.5 KB".
        File file = TestSupport.writeFile("docs/report.txt", new byte[1536]);
        ItemCache.getInstance().setSelectedFile(new FileItem(file.getPath(), file.getName(), "text/plain", FileItem.TYPE_OTHER));
        DetailsActivity activity = TestSupport.launch(DetailsActivity.class, null).get();
        assertEquals(View.GONE, activity.findViewById(R.id.txt_title).getVisibility());
        String details = text(activity, R.id.txt_details);
        // The check uses startsWith because the date text depends on the file's timestamp.
        assertTrue(details, details.startsWith("Title: report.txt\n\nSize: 1.5 KB\n\nPath: " + file.getPath() + "\n\nDate: "));

        // Cleared before the app is set, so the second launch has only the app selection.
        ItemCache.getInstance().setSelectedFile(null);
        File apk = TestSupport.writeFile("Archived/demo.apk", new byte[2048]);
        // The length is passed explicitly; 2048 bytes is shown as "2 KB".
        ItemCache.getInstance().setSelectedApp(new AppInfo("Demo", "com.example.demo", apk.getPath(), apk.length()));
        activity = TestSupport.launch(DetailsActivity.class, null).get();
        assertEquals("Demo", text(activity, R.id.txt_title));
        assertTrue(text(activity, R.id.txt_details).startsWith("Size: 2 KB\n\nDate: "));
    }

    private static String text(DetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
