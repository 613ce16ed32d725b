/*
 * Tests search results. Launched with a "query" extra, the screen groups matching files into
 * sections with headers. A tap selects a file and shows the Send bar with the count, a long press
 * offers options whose second item shows details, and Send passes the chosen files to
 * SenderDeviceActivity. The query is also saved to the recent-suggestions provider, which the test
 * polls because the row appears later.
 */
package com.telrevan.filetransfer.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.share.activity.SenderDeviceActivity;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityNewTest {

    @Test
    public void listsMatchesSelectsAndSendsOffersDetailsAndSavesTheQuery() throws Exception {
        // Two files of different types match "trip", and other.jpg must not match.
        File note = TestSupport.writeFile("notes/trip.txt", new byte[2048]);
        TestSupport.writeFile("pics/trip.jpg", new byte[1]);
        TestSupport.writeFile("pics/other.jpg", new byte[1]);
        SearchActivityNew activity = TestSupport.launch(SearchActivityNew.class,
                new Intent().putExtra("query", "trip")).get();
        RecyclerView list = activity.findViewById(R.id.list);
        // Two section headers plus one cell each make 4 items.
        assertEquals(4, list.getAdapter().getItemCount()); // two sections of one file each

        // Position 1 is the first cell; the details and send checks below show it is trip.txt.
        View cell = cell(list, 1);
        cell.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_send).getVisibility());
        // The Send label carries the number of chosen files.
        assertEquals("Send (1)", ((Button) activity.findViewById(R.id.btn_send)).getText().toString());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView).getVisibility());

        cell.performLongClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the options dialog opens the details dialog.
        options.getListView().performItemClick(null, 1, 1);
        TestSupport.settle();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        String shown = ((TextView) details.findViewById(android.R.id.message)).getText().toString();
        // 2048 bytes is shown as "2 KB", and the path is absolute.
        assertTrue(shown, shown.contains("Size: 2 KB") && shown.contains("Path: " + note.getAbsolutePath()));
        details.dismiss();

        activity.findViewById(R.id.btn_send).performClick();
        Intent send = TestSupport.nextStarted();
        assertEquals(SenderDeviceActivity.class.getName(), send.getComponent().getClassName());
        // files_list holds exactly the one chosen file.
        assertEquals(Arrays.asList(note), send.getSerializableExtra("files_list"));

        Uri suggestions = Uri.parse("content://com.telrevan.filetransfer.MySuggestionProvider/suggestions");
        Cursor cursor = null;
        // Polls up to 100 times at 20 ms, about two seconds, until a suggestion row appears.
        for (int i = 0; i < 100 && (cursor == null || cursor.getCount() == 0); i++) {
            Thread.sleep(20);
            cursor = activity.getContentResolver().query(suggestions, null, null, null, null);
        }
        assertTrue(cursor.moveToFirst());
        assertEquals("trip", cursor.getString(cursor.getColumnIndex("query")));
    }

    @Test
    public void noMatchShowsNoData() {
        SearchActivityNew activity = TestSupport.launch(SearchActivityNew.class,
                new Intent().putExtra("query", "nothing-like-this")).get();
        TextView empty = activity.findViewById(R.id.txt_nodata);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty state shows the literal text "No data".
        assertEquals("No data", empty.getText().toString());
    }

    private static View cell(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
