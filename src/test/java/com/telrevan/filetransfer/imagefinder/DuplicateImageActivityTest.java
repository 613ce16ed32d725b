/*
 * Drives the duplicate-image screen end to end on files in the public DCIM folder, which is what
 * the screen scans. One test builds a single group of identical files, confirms the clean dialog
 * and checks which files survive. The other test checks that the empty state shows when no two
 * files match. TestSupport.launch starts the activity, and settle plus idling the main looper let
 * its queued work finish.
 */
package com.telrevan.filetransfer.imagefinder;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DuplicateImageActivityTest {

    @Test
    public void oneGroupKeepsOneAndDeletesTheOther() throws Exception {
        File a = dcim("Camera/a.jpg", "same");
        File b = dcim("Camera/b.jpg", "same");
        File c = dcim("Camera/c.jpg", "other");

        DuplicateImageActivity activity = TestSupport.launch(DuplicateImageActivity.class, null).get();

        RecyclerView list = activity.findViewById(R.id.junk_list);
        // One group of two files (c differs) gives the list 3 items, and the count label reads 1.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("1", ((TextView) activity.findViewById(R.id.txt_image_count)).getText().toString());
        // Clean only opens a confirmation dialog; the files are deleted once its positive button
        // is pressed.
        activity.findViewById(R.id.btn_clean).performClick();
        TestSupport.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        // Extra main-looper time lets delayed work after the deletion run, including the call that
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The first file of the group is kept, its copy is deleted and the unique file is
        // untouched.
        assertTrue(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noDuplicatesShowsNoData() throws Exception {
        dcim("a.jpg", "one");
        dcim("b.jpg", "two");

        DuplicateImageActivity activity = TestSupport.launch(DuplicateImageActivity.class, null).get();

        // Both files differ, so the no-data text shows and the clean button is hidden.
        assertTrue(activity.findViewById(R.id.txt_nodata).isShown());
        assertFalse(activity.findViewById(R.id.btn_clean).isShown());
    }

    /** A file in the public DCIM folder, which the screen scans. */
    private static File dcim(String name, String content) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        // Creates subfolders such as Camera so nested names can be written.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes());
        out.close();
        return file;
    }
}
