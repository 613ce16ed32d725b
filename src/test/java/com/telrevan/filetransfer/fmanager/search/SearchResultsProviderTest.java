/*
 * Checks the search results provider through the ContentResolver: inserting rows, a LIKE query on
 * NAME, and a delete by exact name. The provider is reached by its content URI alone, and the same
 * ContentValues object is reused for both rows.
 */
package com.telrevan.filetransfer.fmanager.search;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsProviderTest {

    @Test
    public void insertsQueriesAndDeletesRows() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Every call below uses this one content URI, with no row id appended.
        Uri uri = Uri.parse("content://shareall.search");
        ContentValues values = new ContentValues();
        values.put("NAME", "trip.jpg");
        values.put("PATH", "/sdcard/trip.jpg");
        Uri row = resolver.insert(uri, values);
        // Overwriting both keys turns the same ContentValues into the second row.
        values.put("NAME", "note.txt");
        values.put("PATH", "/sdcard/note.txt");
        resolver.insert(uri, values);
        // The URI returned by the first insert ends in a positive row id.
        assertTrue(ContentUris.parseId(row) > 0);

        // "%trip%" matches only trip.jpg, and index 1 is PATH because of the projection order.
        Cursor cursor = resolver.query(uri, new String[]{"NAME", "PATH"}, "NAME LIKE ?", new String[]{"%trip%"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("/sdcard/trip.jpg", cursor.getString(1));
        assertEquals(1, cursor.getCount());

        // The delete reports one removed row, which leaves only note.txt.
        assertEquals(1, resolver.delete(uri, "NAME = ?", new String[]{"trip.jpg"}));
        assertEquals(1, resolver.query(uri, null, null, null, null).getCount());
    }
}
