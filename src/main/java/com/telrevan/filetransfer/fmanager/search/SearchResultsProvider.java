/*
 * Stores search results as NAME and PATH rows in one SQLite table and exposes them as a content
 * provider at CONTENT_URI. onCreate opens a single writable database that query, insert and delete
 * share; these act on the table and use the URI only for change notification. update changes
 * nothing and returns 0. Raising the schema version drops and recreates the table, discarding
 * every stored row.
 */
package com.telrevan.filetransfer.fmanager.search;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

public class SearchResultsProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://shareall.search");
    /**
     * _id autoincrements and both NAME and PATH are not null, so an insert missing either column
     * fails.
     */
    private static final String createTableSql = String.format("CREATE TABLE %s (%s integer primary key autoincrement, %s text not null, %s text not null);", SearchDatabaseHelper.TABLE_NAME, BaseColumns._ID, "NAME", "PATH");
    private SearchDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        dbHelper = new SearchDatabaseHelper(getContext());
        // Opening the database here runs the helper's onCreate on first use, creating the table
        // before any query.
        database = dbHelper.getWritableDatabase();
        return dbHelper != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables(SearchDatabaseHelper.TABLE_NAME);
        // A null or empty sort order falls back to _id, which with autoincrement is insertion
        // order.
        Cursor mCursor = sqLiteQueryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder == null || sortOrder.isEmpty() ? BaseColumns._ID : sortOrder);
        mCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return mCursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert returns -1 on failure, for example a missing NAME or PATH, so the row > 0 test
        // turns that into an SQLException.
        long row = database.insert(SearchDatabaseHelper.TABLE_NAME, "", values);
        if (row > 0) {
            Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, row);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row; the count of removed rows is returned and the given
        // URI is notified.
        int count = database.delete(SearchDatabaseHelper.TABLE_NAME, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // The same MIME type is reported for any URI.
        return "vnd.android.cursor.item/vnd.openintents.search_result";
    }

    private static class SearchDatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "shareit_search.db";
        static final String TABLE_NAME = "search_results";
        private static final int DATABASE_VERSION = 1;

        SearchDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createTableSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change discards all stored results before the table is recreated.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
