/*
 * Stands in for the media provider under Robolectric. install registers it for the MediaStore
 * authority. insert writes a row through the content resolver; the row lands in an in-memory
 * SQLite table named after the URI, and a change notice is then posted. Idling the main looper
 * afterwards lets any observer the tracker registered handle that notice before the test goes on.
 */
package app.pnd.mediatracker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** The host's MediaStore for the tests: one table per media type, a change notice per insert. */
public class FakeMediaStore extends ContentProvider {

    /**
     * Shared by all tables and never reset, so each insert gets a larger date_added than any
     * earlier insert in the same run.
     */
    private static long added;
    private SQLiteDatabase db;

    static void install() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds the file as the newest row of the table and lets the observers run. */
    static void insert(Uri table, File file, String mimeType) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        row.put(MediaStore.MediaColumns.DATE_ADDED, ++added);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String table(Uri uri) {
        String name = uri.getPathSegments().get(1);
        // Created on first use, with the same three columns that insert writes, so a query on a
        // table with no inserts yet returns no rows instead of failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (_data TEXT, mime_type TEXT, date_added INTEGER)");
        return name;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        // Without this notice, a content observer on the table URI would never fire.
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
