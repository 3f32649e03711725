/*
 * Keeps two SQLite tables behind one shared helper from getInstance: contacts, which holds unique
 * phone numbers, and records, which holds a phone number with a start time. The save methods
 * insert entries flagged new and write the returned row id back into them; otherwise they update
 * by id. The read methods turn rows into ContactEntry or Recording objects through the cursorTo
 * helpers. Each synchronized instance method opens the database and closes it in finally, so calls
 * run one at a time. getContactsCursor is the exception: it leaves its cursor open for the caller.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class ContactsDatabase extends SQLiteOpenHelper {
    /**
     * Passed to the helper; when it is higher than the version stored on the device, onUpgrade
     * runs on the next open.
     */
    public static int DATABASE_VERSION = 1;
    public static String DATABASE_NAME = "contactsManager";

    public static String TABLE_CONTACTS = "contacts";
    public static String COLUMN_ID = BaseColumns._ID;
    public static String COLUMN_PHONE_NUMBER = "phone_number";
    public static String TABLE_RECORDS = "records";
    public static String COLUMN_RECORD_ID = BaseColumns._ID;
    public static String COLUMN_RECORD_PHONE_NUMBER = "phone_number";
    public static String COLUMN_START_TIME = "start_date_time";
    public static String COLUMN_PHONE_NAME = "phone_name";

    /**
     * The phone number is NOT NULL UNIQUE, so inserting a number twice fails.
     * SQLiteDatabase.insert reports that by returning -1 rather than throwing.
     */
    String CREATE_CONTACTS_SQL = "CREATE TABLE " + TABLE_CONTACTS + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY, " +
            COLUMN_PHONE_NUMBER + " TEXT not null unique)";

    String CREATE_RECORDS_SQL = "CREATE TABLE " + TABLE_RECORDS + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY, " +
            COLUMN_RECORD_PHONE_NUMBER + " TEXT, " +
            COLUMN_START_TIME + " INTEGER)";

    /**
     * Created lazily by getInstance under the class lock and then reused for every caller.
     */
    private static ContactsDatabase instance;

    public ContactsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Copies the current row's id, number and start time into a Recording marked not new, so a
     * later save of it takes the update path.
     */
    private Recording cursorToCallRecord(Cursor cursor) {
        Recording cl = new Recording();
        cl.isNew = false;

        int index = cursor.getColumnIndex(COLUMN_RECORD_ID);
        cl.getValues().put(COLUMN_RECORD_ID, cursor.getInt(index));

        index = cursor.getColumnIndex(COLUMN_RECORD_PHONE_NUMBER);
        cl.getValues().put(COLUMN_RECORD_PHONE_NUMBER, cursor.getString(index));

        index = cursor.getColumnIndex(COLUMN_START_TIME);
        cl.getValues().put(COLUMN_START_TIME, cursor.getLong(index));

        return cl;
    }

    /**
     * Uses the application context so the shared helper does not hold on to a caller's activity.
     * synchronized keeps two threads from each creating a helper.
     */
    public static synchronized ContactsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsDatabase(context.getApplicationContext());
        }

        return instance;
    }

    private ContactEntry cursorToContact(Cursor cursor) {
        ContactEntry contact = new ContactEntry();
        contact.isNew = false;

        int index = cursor.getColumnIndex(COLUMN_ID);
        contact.getValues().put(COLUMN_ID, cursor.getInt(index));

        index = cursor.getColumnIndex(COLUMN_PHONE_NUMBER);
        contact.getValues().put(COLUMN_PHONE_NUMBER, cursor.getString(index));

        return contact;
    }

    /**
     * Not synchronized and does not close anything: the caller owns the returned cursor over every
     * contact's id and number and must close it.
     */
    public Cursor getContactsCursor() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor result = db.query(TABLE_CONTACTS,
                new String[]{COLUMN_ID, COLUMN_PHONE_NUMBER},
                null,
                null,
                null,
                null,
                null);
        return result;
    }

    /**
     * Deletes only after the select finds the row, so an unknown id changes nothing.
     */
    public synchronized void deleteCallLog(int logId) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            String selectQuery = "select * from " + TABLE_RECORDS + " where " + COLUMN_RECORD_ID + "=" + logId;

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                String delQuery = "Delete from " + TABLE_RECORDS + " where " + COLUMN_RECORD_ID + "=" + logId;
                db.execSQL(delQuery);
            }
            cursor.close();
        } finally {
            db.close();
        }
    }

    /**
     * The entry type is shown only through isNew, getValues and getId. On insert, the new row id
     * goes back into the values so the next save becomes an update. The method returns false only
     * when an exception escapes the insert or update.
     */
    public synchronized boolean saveCallLog(BlockEntry entry) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            if (entry.isNew) {
                long newRowId = db.insert(
                        TABLE_RECORDS,
                        null,
                        entry.getValues());

                entry.getValues().put(COLUMN_RECORD_ID, newRowId);
                entry.isNew = false;
            } else {
                db.update(TABLE_RECORDS, entry.getValues(), COLUMN_RECORD_ID + "=" + entry.getId(), null);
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
     * A duplicate number makes insert return -1; that -1 is stored as the entry's id and isNew is
     * cleared, and the method still returns true.
     */
    public synchronized boolean saveContact(ContactEntry entry) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            if (entry.isNew) {
                long newRowId = db.insert(
                        TABLE_CONTACTS,
                        null,
                        entry.getValues());

                entry.getValues().put(COLUMN_ID, newRowId);
                entry.isNew = false;
            } else {
                db.update(TABLE_CONTACTS, entry.getValues(), COLUMN_ID + "=" + entry.getId(), null);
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
     * Newest first by start time. On an empty table moveToFirst leaves the cursor after the last
     * row, so the loop is skipped and an empty list comes back.
     */
    public synchronized ArrayList<Recording> getCallLogs() {
        ArrayList<Recording> entries = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            String selectQuery = "select * from " + TABLE_RECORDS + " ORDER BY " + COLUMN_START_TIME + " DESC";

            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Recording callLogEntry = cursorToCallRecord(c);
                entries.add(callLogEntry);
                c.moveToNext();
            }
            c.close();
        } finally {
            db.close();
        }

        return entries;
    }

    public synchronized void deleteContact(int contactId) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            String selectQuery = "select * from " + TABLE_CONTACTS + " where " + COLUMN_ID + "=" + contactId;

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                String delQuery = "Delete from " + TABLE_CONTACTS + " where " + COLUMN_ID + "=" + contactId;
                db.execSQL(delQuery);
            }
            cursor.close();
        } finally {
            db.close();
        }
    }

    /**
     * No ORDER BY, so the list follows whatever order SQLite returns the rows in.
     */
    public synchronized ArrayList<ContactEntry> getContacts() {
        ArrayList<ContactEntry> entries = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            String selectQuery = "select * from " + TABLE_CONTACTS;

            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            c.moveToFirst();
            while (!c.isAfterLast()) {
                ContactEntry contact = cursorToContact(c);
                entries.add(contact);
                c.moveToNext();
            }
            c.close();
        } finally {
            db.close();
        }

        return entries;
    }

    /**
     * Each CREATE runs in its own try so that a failing first statement, for example on an
     * existing table, does not keep the second from running.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_CONTACTS_SQL);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL(CREATE_RECORDS_SQL);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reruns onCreate. Its CREATE TABLE statements lack IF NOT EXISTS, so existing tables make
     * them fail and the error is printed and swallowed. Only missing tables get created, and
     * existing ones keep their old columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
