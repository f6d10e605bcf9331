/*
 * An in-memory SQLite table answers every call; a trailing ID segment becomes an extra _id
 * condition.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's media store under Robolectric, which has none: audio rows for the "media" authority
 * (content://media/VOLUME/audio/media[/ID]) in an SQLite table with the columns the app uses.
 * The volume is not told apart.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " album TEXT, artist TEXT, duration INTEGER, is_music INTEGER, year TEXT, date_added INTEGER)");
        return true;
    }

    /** Narrows selection to the row a .../media/ID uri names. */
    private static String where(Uri uri, String selection, List<String> args) {
        if (!"media".equals(uri.getLastPathSegment())) {
            args.add(uri.getLastPathSegment());
            return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
        }
        return selection;
    }

    private static List<String> args(String[] selectionArgs) {
        return new ArrayList<>(selectionArgs == null ? List.of() : Arrays.asList(selectionArgs));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = args(selectionArgs);
        String where = where(uri, selection, args);
        return db.query("audio", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("audio", null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = args(selectionArgs);
        return db.delete("audio", where(uri, selection, args), args.toArray(new String[0]));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = args(selectionArgs);
        return db.update("audio", values, where(uri, selection, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        // Gives the directory type even for a .../media/ID uri, where the platform's media store
        // reports a single item.
        return "vnd.android.cursor.dir/audio";
    }
}
