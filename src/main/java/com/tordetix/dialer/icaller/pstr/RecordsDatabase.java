/*
 * Keeps call recordings and a whitelist of contacts in SQLite behind one shared helper from
 * getInstance. A records row holds the number, direction, start and end times, a recording file
 * path, and keep, backup and favourite flags; a whitelist row holds a contact id and a record
 * flag. Each query and update method is synchronized on the helper, opens the database and closes
 * it in finally. Reads go through cursorToRecord or cursorToWhitelistEntry. Deleting a recording
 * also deletes its file on disk, while favourites are only a flag column set to 1 or 0.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class RecordsDatabase extends SQLiteOpenHelper {
    public static int DATABASE_VERSION = 1;
    public static String DATABASE_NAME = "callRecorder";

    public static String TABLE_RECORDS = "records";
    public static String COLUMN_ID = "_id";
    public static String COLUMN_PHONE_NUMBER = "phone_number";
    public static String COLUMN_OUTGOING = "outgoing";
    public static String COLUMN_START_TIME = "start_date_time";
    public static String COLUMN_END_TIME = "end_date_time";
    public static String COLUMN_RECORDING_PATH = "path_to_recording";
    public static String COLUMN_KEEP = "keep";
    public static String COLUMN_BACKUP_STATE = "backup_state";
    public static String COLUMN_FAVOURITE = "make_favourite";

    public static String TABLE_WHITELIST = "whitelist";
    public static String COLUMN_WHITELIST_ID = BaseColumns._ID;
    public static String COLUMN_CONTACT_ID = "contact_id";
    public static String COLUMN_RECORD = "record";

    /**
     * keep, backup_state and make_favourite default to 0, so a Recording saved without those keys
     * starts unkept, with backup state 0, and not a favourite.
     */
    String CREATE_RECORDS_SQL = "CREATE TABLE " + TABLE_RECORDS + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY, " +
            COLUMN_PHONE_NUMBER + " TEXT, " +
            COLUMN_OUTGOING + " INTEGER, " +
            COLUMN_START_TIME + " INTEGER, " +
            COLUMN_END_TIME + " INTEGER, " +
            COLUMN_RECORDING_PATH + " TEXT, " +
            COLUMN_KEEP + " INTEGER DEFAULT 0, " +
            COLUMN_BACKUP_STATE + " INTEGER DEFAULT 0 , " +
            COLUMN_FAVOURITE + " INTEGER DEFAULT 0)";

    public static String CREATE_WHITELIST_SQL =
            "CREATE TABLE " + TABLE_WHITELIST + "( " +
                    COLUMN_WHITELIST_ID + " INTEGER PRIMARY KEY, " +
                    COLUMN_CONTACT_ID + " TEXT, " +
                    COLUMN_RECORD + " INTEGER )";

    /**
     * Created lazily under the class lock in getInstance and shared by every caller, including the
     * static isWhitelisted.
     */
    private static RecordsDatabase instance;

    private RecordsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Copies all nine columns of the current row into a Recording marked not new, so saving it
     * again updates that row.
     */
    private Recording cursorToRecord(Cursor cursor) {
        Recording record = new Recording();
        record.isNew = false;

        int index = cursor.getColumnIndex(COLUMN_ID);
        record.getValues().put(COLUMN_ID, cursor.getInt(index));

        index = cursor.getColumnIndex(COLUMN_PHONE_NUMBER);
        record.getValues().put(COLUMN_PHONE_NUMBER, cursor.getString(index));

        index = cursor.getColumnIndex(COLUMN_OUTGOING);
        record.getValues().put(COLUMN_OUTGOING, cursor.getInt(index));

        index = cursor.getColumnIndex(COLUMN_START_TIME);
        record.getValues().put(COLUMN_START_TIME, cursor.getLong(index));

        index = cursor.getColumnIndex(COLUMN_END_TIME);
        record.getValues().put(COLUMN_END_TIME, cursor.getLong(index));

        index = cursor.getColumnIndex(COLUMN_RECORDING_PATH);
        record.getValues().put(COLUMN_RECORDING_PATH, cursor.getString(index));

        index = cursor.getColumnIndex(COLUMN_KEEP);
        record.getValues().put(COLUMN_KEEP, cursor.getInt(index));

        index = cursor.getColumnIndex(COLUMN_BACKUP_STATE);
        record.getValues().put(COLUMN_BACKUP_STATE, cursor.getInt(index));

        index = cursor.getColumnIndex(COLUMN_FAVOURITE);
        record.getValues().put(COLUMN_FAVOURITE, cursor.getInt(index));
        return record;
    }

    /**
     * If construction throws, the exception is swallowed and instance stays null, so callers can
     * receive null.
     */
    public static synchronized RecordsDatabase getInstance(Context context) {
        try {
            if (instance == null) {
                instance = new RecordsDatabase(context.getApplicationContext());
            }
        }catch (Exception e){

        }
        return instance;
    }

    /**
     * Looks the number up in the contacts provider and checks only the first matching contact's id
     * against the whitelist. A number that matches no contact is reported as not whitelisted. The
     * lock here is the class lock, which is separate from the helper's own lock.
     */
    public static synchronized boolean isWhitelisted(Context context, String phoneNumber) {
        String id = null;
        String[] projection = new String[]{ContactsContract.PhoneLookup._ID};
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor c = context.getContentResolver().query(contactUri, projection, null, null, null);
        if (c.moveToFirst()) {
            id = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup._ID));
            c.close();
            RecordsDatabase db = RecordsDatabase.getInstance(context);
            WhitelistEntry whitelistEntry = db.getWhitelistEntry(id);
            return whitelistEntry != null;
        }
        c.close();

        return false;
    }

    private synchronized WhitelistEntry cursorToWhitelistEntry(Cursor c) {
        WhitelistEntry cl = new WhitelistEntry();

        int index = c.getColumnIndex(COLUMN_WHITELIST_ID);
        cl.getValues().put(COLUMN_WHITELIST_ID, c.getInt(index));

        index = c.getColumnIndex(COLUMN_CONTACT_ID);
        cl.getValues().put(COLUMN_CONTACT_ID, c.getString(index));

        index = c.getColumnIndex(COLUMN_RECORD);
        cl.getValues().put(COLUMN_RECORD, c.getString(index));

        return cl;
    }

    /**
     * The contact id is placed into the SQL text unquoted. Only the first matching row is
     * returned, or null when there is none.
     */
    public synchronized WhitelistEntry getWhitelistEntry(String contactId) {
        SQLiteDatabase dbRead = getReadableDatabase();

        try {

            String selectQuery = "select * from " + TABLE_WHITELIST + " where " + COLUMN_CONTACT_ID + " = " + contactId;

            Cursor c = dbRead.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                WhitelistEntry entry = cursorToWhitelistEntry(c);
                c.close();
                return entry;
            }
            c.close();
        } finally {
            dbRead.close();
        }

        return null;
    }

    /**
     * Newest first by start time; deleteRecords builds on this full list.
     */
    public synchronized ArrayList<Recording> getAllRecords() {
        ArrayList<Recording> records = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            String selectQuery = "select * from " + TABLE_RECORDS + " ORDER BY " + COLUMN_START_TIME + " DESC";

            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Recording record = cursorToRecord(c);
                records.add(record);
                c.moveToNext();
            }
            c.close();
        } finally {
            db.close();
        }

        return records;
    }

    /**
     * Sets the favourite flag to 1; an unknown id matches no row and changes nothing.
     */
    public synchronized void addToFavourites(int recordId) {
        final SQLiteDatabase db = getWritableDatabase();
        try {
            String selectQuery = "UPDATE " + TABLE_RECORDS + " SET " + COLUMN_FAVOURITE + " = 1 WHERE " + COLUMN_ID + " = " + recordId;
            db.execSQL(selectQuery);
            Log.d(RecordsDatabase.class.getSimpleName(), "ADDED TO FAVOURITE" + recordId);
        } finally {
            db.close();
        }
    }

    /**
     * getAllRecords closes the database before returning, so a fresh writable handle is opened
     * here; the reentrant lock lets this nested call run. With deleteKept false, recordings whose
     * isKept is true survive. Each file delete and row delete has its own try, so one failure does
     * not stop the loop.
     */
    public synchronized void deleteRecords(boolean deleteKept) {
        ArrayList<Recording> allRecords = getAllRecords();


        SQLiteDatabase db = getWritableDatabase();
        try {
            for (Recording n : allRecords
                    ) {
                if (deleteKept || !n.isKept()) {
                    // delete the file
                    try {
                        // The path comes from getName. File.delete returns false rather than
                        // throwing when the file is missing.
                        File fdelete = new File(n.getName());
                        fdelete.delete();
                    } catch (Exception e) {

                    }
                    try {
                        String selectQuery = "Delete from " + TABLE_RECORDS + " where " + COLUMN_ID + "=" + n.getId();
                        db.execSQL(selectQuery);
                    } catch (Exception e) {

                    }
                }

            }
        } finally {
            db.close();
        }
    }

    // Adding new record
    public synchronized boolean saveWhitelistEntry(WhitelistEntry entry) {
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Insert the new row
            db.insert(
                    TABLE_WHITELIST,
                    null,
                    entry.getValues());

        } finally {
            db.close();
        }
        return true;
    }

    // Adding new record
    public synchronized boolean saveRecord(Recording record) {
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Insert the new row, returning the primary key value of the new row
            if (record.isNew) {
                long newRowId = db.insert(
                        TABLE_RECORDS,
                        null,
                        record.getValues());

                record.getValues().put(COLUMN_ID, newRowId);
                record.isNew = false;
            } else {
                db.update(TABLE_RECORDS, record.getValues(), COLUMN_ID + "=" + record.getId(), null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Selects rows whose flag is 1, with no ORDER BY. FavouritesAdapter shows this list.
     */
    public synchronized ArrayList<Recording> getFavourites() {
        ArrayList<Recording> records = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            String selectQuery = "select * from " + TABLE_RECORDS + " WHERE " + COLUMN_FAVOURITE + " = " + 1;

            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Recording record = cursorToRecord(c);
                records.add(record);
                c.moveToNext();
            }
            c.close();
        } finally {
            db.close();
        }

        return records;
    }

    /**
     * Sets the flag back to 0; the row and its recording file stay.
     */
    public synchronized void removeFromFavourites(int recordId) {
        final SQLiteDatabase db = getWritableDatabase();
        try {
            String selectQuery = "UPDATE " + TABLE_RECORDS + " SET " + COLUMN_FAVOURITE + " = 0 WHERE " + COLUMN_ID + " = " + recordId;
            db.execSQL(selectQuery);
        } finally {
            db.close();
        }
    }


    /**
     * Returns null when no row has this id.
     */
    public synchronized Recording getRecord(int recordId) {
        SQLiteDatabase dbRead = getReadableDatabase();

        try {

            String selectQuery = "select * from " + TABLE_RECORDS + " where " + COLUMN_ID + "=" + recordId;

            Cursor c = dbRead.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                Recording record = cursorToRecord(c);
                c.close();
                return record;
            }
            c.close();
        } finally {
            dbRead.close();
        }

        return null;
    }

    public synchronized ArrayList<WhitelistEntry> getWhitelist() {
        ArrayList<WhitelistEntry> entries = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            String selectQuery = "select * from " + TABLE_WHITELIST;

            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            c.moveToFirst();
            while (!c.isAfterLast()) {
                WhitelistEntry entry = cursorToWhitelistEntry(c);
                entries.add(entry);
                c.moveToNext();
            }
            c.close();
        } finally {
            db.close();
        }

        return entries;
    }

    /**
     * Reads the row first to learn the file path, deletes that file when the path is non-null,
     * then deletes the row. An unknown id changes nothing.
     */
    public synchronized void deleteRecord(int recordId) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            String selectQuery = "select * from " + TABLE_RECORDS + " where " + COLUMN_ID + "=" + recordId;

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                Recording record = cursorToRecord(cursor);
                String path = record.getName();
                if (path != null) {
                    try {
                        File fdelete = new File(path);
                        fdelete.delete();
                    } catch (Exception e) {

                    }
                }
                String delQuery = "Delete from " + TABLE_RECORDS + " where " + COLUMN_ID + "=" + recordId;
                db.execSQL(delQuery);
            }
            cursor.close();
        } finally {
            db.close();
        }
    }

    /**
     * Deletes by the whitelist row id, not the contact id, with no existence check; an unknown id
     * deletes nothing.
     */
    public synchronized void deleteWhitelistEntry(int id) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            String delQuery = "Delete from " + TABLE_WHITELIST + " where " + COLUMN_WHITELIST_ID + "=" + id;
            db.execSQL(delQuery);
        } finally {
            db.close();
        }
    }

    /**
     * Each table is created in its own try, so a failure on the records table does not keep the
     * whitelist table from being created.
     */
    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_RECORDS_SQL);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL(CREATE_WHITELIST_SQL);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty: raising DATABASE_VERSION leaves existing tables and data exactly as they are.
     */
    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
