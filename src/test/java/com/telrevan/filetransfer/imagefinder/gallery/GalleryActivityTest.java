/*
 * Checks that the gallery opens at the index stored in the GalleryStore singleton and shares that
 * image. The share button starts a chooser around ACTION_SEND with the file's Uri, and home
 * finishes the activity.
 */
package com.telrevan.filetransfer.imagefinder.gallery;

import android.content.Intent;
import android.net.Uri;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Test
    public void opensAtStoredIndexAndSharesIt() throws Exception {
        File a = TestSupport.writeFile("DCIM/a.jpg", new byte[4]);
        File b = TestSupport.writeFile("DCIM/b.jpg", new byte[4]);
        File c = TestSupport.writeFile("DCIM/c.jpg", new byte[4]);
        // The store is filled before launch; index 1 points at b, which the share assertion
        // expects.
        GalleryStore.getInstance().setItems(Arrays.asList(a, b, c), 1);

        GalleryActivity activity = TestSupport.launch(GalleryActivity.class, null).get();
        activity.findViewById(R.id.fab_share).performClick();

        Intent chooser = TestSupport.nextStarted();
        // The chooser wraps the real share intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(b), share.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.home).performClick();
        assertTrue(activity.isFinishing());
    }
}
