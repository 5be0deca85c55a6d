/*
 * Stand-in for the phone's telephony provider (part of the device, not of this library):
 * content://telephony/siminfo, content://sms and content://mms, backed by an in-memory SQLite
 * database. A test registers it under each authority with Robolectric.setupContentProvider.
 * As on a phone, a query naming a column that a table lacks fails with SQLiteException.
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class TelephonyProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE siminfo (_id INTEGER PRIMARY KEY, slot INTEGER, display_name TEXT)");
        mDb.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, sim_id INTEGER, thread_id INTEGER,"
                + " address TEXT, date INTEGER, read INTEGER, status INTEGER, subject TEXT, body TEXT)");
        mDb.execSQL("CREATE TABLE mms (_id INTEGER PRIMARY KEY, sim_id INTEGER, thread_id INTEGER)");
        return true;
    }

    private static boolean isTelephony(Uri uri) {
        return "telephony".equals(uri.getAuthority());
    }

    /** content://telephony/TABLE[/id], or content://TABLE[/id] for sms and mms. */
    private static String table(Uri uri) {
        return isTelephony(uri) ? uri.getPathSegments().get(0) : uri.getAuthority();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        int idAt = isTelephony(uri) ? 1 : 0;
        if (path.size() > idAt) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{path.get(idAt)});
        }
        return mDb.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Throws in this stub, unlike the phone's provider, which updates matching rows and
        // returns their count.
        throw new UnsupportedOperationException("update");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws here too; the phone's provider deletes rows.
        throw new UnsupportedOperationException("delete");
    }
}
