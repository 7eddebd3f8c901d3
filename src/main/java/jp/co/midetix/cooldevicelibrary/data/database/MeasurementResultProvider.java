/*
 * Lets other apps read the measurement_result table and change its rows through a single
 * collection URI, backed by the library's SQLite helper. Every operation first resolves the URI
 * through table(), which accepts only that one path, so a wrong URI fails before the database is
 * touched. Query results are tied to the URI, and a successful update notifies it, so observing
 * cursors refresh after an update.
 */
package jp.co.midetix.cooldevicelibrary.data.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Gives the library's measurement_result table (cooldevicelibrary.db) to
 * content://jp.co.midetix.andmedicalcoolbp1/measurement_result: query, and update of sent_flag.
 */
public class MeasurementResultProvider extends ContentProvider {
    public static final String AUTHORITY = "jp.co.midetix.andmedicalcoolbp1";
    private static final int MEASUREMENT_RESULT = 1;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the exact table path matches; a row URI with an id appended returns NO_MATCH and is
        // refused.
        URI_MATCHER.addURI(AUTHORITY, CdlDatabaseOpenHelper.MeasurementResultColumns.TABLE, MEASUREMENT_RESULT);
    }

    private CdlDatabaseOpenHelper openHelper;

    @Override
    public boolean onCreate() {
        openHelper = new CdlDatabaseOpenHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        // Throwing here makes query, update and getType all fail with IllegalArgumentException for
        // any other URI.
        if (URI_MATCHER.match(uri) != MEASUREMENT_RESULT) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return CdlDatabaseOpenHelper.MeasurementResultColumns.TABLE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = openHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        // Registers the cursor for change notifications on this URI, which update below sends.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = openHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        if (count > 0) {
            // Notifies only when a row changed, so an update whose selection matches nothing wakes
            // no observers.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Built from the authority and table name, giving "vnd.android.cursor.dir/vnd." followed
        // by the authority, a dot and the table.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }

    /** Rows are written by the library itself, not through the provider. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete");
    }
}
