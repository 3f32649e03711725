/*
 * The phone's own content providers for tests: contacts (com.android.contacts), the call log
 * (call_log) and the media store's audio (media), kept in one in-memory SQLite database. A path
 * names its table ("data/phones" is data_phones), a trailing number selects that row's _id, and
 * phone_lookup/NUMBER finds the contacts with that number. install() gives each test a new phone.
 */
package com.tordetix.dialer.icaller;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FakePhone extends ContentProvider {
    private static SQLiteDatabase db;
    /** The cursors of every phone lookup since install, so tests can see that each was closed. */
    public static final List<Cursor> lookups = new Vector<>();

    public static void install() {
        db = SQLiteDatabase.create(null);
        lookups.clear();
        db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT, starred INTEGER)");
        db.execSQL("CREATE VIEW data_phones AS SELECT _id, _id AS contact_id, display_name, data1,"
                + " starred, NULL AS photo_thumb_uri FROM people");
        db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, starred FROM people");
        // No contact has a photo, so the data table holds no photo rows.
        db.execSQL("CREATE VIEW data AS SELECT _id AS contact_id, NULL AS mimetype FROM people WHERE 0");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type INTEGER,"
                + " date INTEGER, duration INTEGER)");
        db.execSQL("CREATE TABLE external_audio_albums (_id INTEGER PRIMARY KEY, album TEXT)");
        db.execSQL("CREATE TABLE external_audio_media (_id INTEGER PRIMARY KEY, title TEXT,"
                + " _display_name TEXT, mime_type TEXT, album_id INTEGER, _data TEXT, _size INTEGER,"
                + " duration INTEGER, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER,"
                + " is_music INTEGER)");
        for (String authority : new String[]{"com.android.contacts", "call_log", "media"}) {
            Robolectric.setupContentProvider(FakePhone.class, authority);
        }
    }

    /** Adds a contact with one phone number; returns its id. */
    public static long addContact(String name, String number, boolean starred) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("data1", number);
        v.put("starred", starred ? 1 : 0);
        return db.insert("people", null, v);
    }

    /** Adds a call log row; type is one of CallLog.Calls' *_TYPE values. */
    public static long addCall(String number, String cachedName, int type, long date, long duration) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("name", cachedName);
        v.put("type", type);
        v.put("date", date);
        v.put("duration", duration);
        return db.insert("calls", null, v);
    }

    public static long addAlbum(String album) {
        ContentValues v = new ContentValues();
        v.put("album", album);
        return db.insert("external_audio_albums", null, v);
    }

    public static long addSong(long albumId, String title, String path) {
        ContentValues v = new ContentValues();
        v.put("album_id", albumId);
        v.put("title", title);
        v.put("_display_name", title + ".mp3");
        v.put("mime_type", "audio/mpeg");
        v.put("_data", path);
        return db.insert("external_audio_media", null, v);
    }

    private static String table(Uri uri) {
        List<String> seg = new ArrayList<>(uri.getPathSegments());
        if (TextUtils.isDigitsOnly(seg.get(seg.size() - 1))) {
            seg.remove(seg.size() - 1);
        }
        // The primary volume (external_primary) is the external one.
        return TextUtils.join("_", seg).replace("external_primary", "external");
    }

    /** Narrows the selection to the row whose id ends the path, if one does. */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (!TextUtils.isDigitsOnly(last)) {
            return selection;
        }
        return "_id = " + Long.parseLong(last) + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if ("phone_lookup".equals(uri.getPathSegments().get(0))) {
            Cursor c = db.query("data_phones", projection, "data1 = ?",
                    new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
            lookups.add(c);
            return c;
        }
        return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }
}
