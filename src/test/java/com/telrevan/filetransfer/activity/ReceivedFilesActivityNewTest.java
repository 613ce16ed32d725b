/*
 * Tests the grid of received files for one media type. The activity is launched with extras that
 * give the type index, the title, the count and the folder. It lists the files newest first under
 * a header, opens a tapped file, deletes a long-pressed selection through action mode, and returns
 * the remaining count when closed. cell() lays out the RecyclerView at a fixed size so view
 * holders exist before they are looked up.
 */
package com.telrevan.filetransfer.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceivedFilesActivityNewTest {

    @Test
    public void listsOpensSelectsDeletesAndReturnsTheCount() throws Exception {
        // The older file's time is set a minute back, so the order does not depend on how fast the
        // writes ran.
        File newer = TestSupport.writeFile("SHAREall/Images/b.jpg", new byte[1]);
        File older = TestSupport.writeFile("SHAREall/Images/a.jpg", new byte[1]);
        older.setLastModified(newer.lastModified() - 60000);
        Intent intent = new Intent().putExtra("mediaType", 0).putExtra("fileType", "Images")
                .putExtra("fileCount", 2).putExtra("mediaDirectory", newer.getParent());
        ReceivedFilesActivityNew activity = TestSupport.launch(ReceivedFilesActivityNew.class, intent).get();
        RecyclerView list = activity.findViewById(R.id.list);
        // Position 0 is the header, 1 is the newer b.jpg and 2 is the older a.jpg.
        assertEquals(3, list.getAdapter().getItemCount()); // header and two cells
        // Tapping position 1 opens the newer file with ACTION_VIEW.
        cell(list, 1).performClick();
        assertTrue(TestSupport.shownText(list).contains("a.jpg"));
        Intent opened = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.fromFile(newer), opened.getData());

        View cell = cell(list, 2);
        cell.performLongClick();
        assertEquals(View.VISIBLE, cell.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView).getVisibility());
        // actionMode is private, so it is read by reflection; the long press started it.
        ActionMode mode = ReflectionHelpers.getField(activity, "actionMode");
        // Only position 2, the older file, is selected, so only it is deleted.
        activity.onActionItemClicked(mode, new RoboMenuItem(R.id.action_delete));
        TestSupport.settle();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        // The title is recounted to "Images (1)", and the adapter drops from 3 to 2 items.
        assertEquals("Images (1)", activity.getTitle().toString());
        assertEquals(2, list.getAdapter().getItemCount());

        // Back finishes with RESULT_OK and returns count and mediaType so the caller can update
        // its row.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("count", -1));
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("mediaType", -1));
    }

    @Test
    public void closesWithoutAMediaType() {
        // An empty intent has no mediaType, so the activity finishes at once.
        assertTrue(TestSupport.launch(ReceivedFilesActivityNew.class, new Intent()).get().isFinishing());
    }

    /**
     * Without the measure and layout, findViewHolderForAdapterPosition has no holders to return.
     */
    private static View cell(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
