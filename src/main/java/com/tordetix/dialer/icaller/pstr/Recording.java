/*
 * Wraps a ContentValues row of the records database with typed getters and setters, so callers
 * work with a record without knowing column names. The no-argument constructor starts with three
 * flag columns set to false, while the other constructor adopts the given values as they are.
 * Getters for text, times and the kept flag fall back to defaults when a column is missing.
 * save passes the record to the records database.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.ContentValues;
import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Recording {
    private ContentValues values;

    public Recording() {
        values = new ContentValues();
        values.put(RecordsDatabase.COLUMN_OUTGOING, false);
        values.put(RecordsDatabase.COLUMN_KEEP, false);
        values.put(RecordsDatabase.COLUMN_FAVOURITE, false);
    }

    public Recording(ContentValues values) {
        this.values = values;
    }

    /**
     * Returns the live map, so changes made through it show up in this record.
     */
    public ContentValues getValues() {
        return values;
    }

    boolean isNew = true;

    public void save(Context context) {
        RecordsDatabase.getInstance(context).saveRecord(this);
    }

    public void setNumber(String number) {
        values.put(RecordsDatabase.COLUMN_PHONE_NUMBER, number);
    }

    public void setTime(Calendar cal) {
        values.put(RecordsDatabase.COLUMN_START_TIME, cal.getTimeInMillis());
    }

    public void setKept(boolean kept) {
        values.put(RecordsDatabase.COLUMN_KEEP, kept);
    }

    public String getNumber() {
        String number = values.getAsString(RecordsDatabase.COLUMN_PHONE_NUMBER);
        // A missing number becomes an empty string, so callers can test isEmpty without a null
        // check.
        return number == null ? "" : number;
    }

    public void setName(String name) {
        values.put(RecordsDatabase.COLUMN_RECORDING_PATH, name);
    }

    public void setLastTime(Calendar cal) {
        values.put(RecordsDatabase.COLUMN_END_TIME, cal.getTimeInMillis());
    }

    public int getId() {
        // The Integer is unboxed, so this throws when the column is absent.
        return values.getAsInteger(RecordsDatabase.COLUMN_ID);
    }

    public boolean isOutgoing() {
        // Also unboxed; values passed to the second constructor without this column make it throw.
        return values.getAsBoolean(RecordsDatabase.COLUMN_OUTGOING);
    }

    public void markOutgoing() {
        values.put(RecordsDatabase.COLUMN_OUTGOING, true);
    }

    public Calendar getTime() {
        Long time = values.getAsLong(RecordsDatabase.COLUMN_START_TIME);
        // getInstance holds the current time, so a missing start time yields now rather than the
        // epoch.
        Calendar calendar = GregorianCalendar.getInstance();
        if (time != null)
            calendar.setTimeInMillis(time);
        return calendar;
    }

    public Calendar getLastTime() {
        Long time = values.getAsLong(RecordsDatabase.COLUMN_END_TIME);
        Calendar calendar = GregorianCalendar.getInstance();
        if (time != null)
            calendar.setTimeInMillis(time);
        return calendar;
    }

    public String getName() {
        String name = values.getAsString(RecordsDatabase.COLUMN_RECORDING_PATH);
        return name == null ? "" : name;
    }

    public boolean isKept() {
        Boolean kept = values.getAsBoolean(RecordsDatabase.COLUMN_KEEP);
        // A missing flag counts as not kept.
        return kept == null ? false : kept;
    }

    public boolean isFavorite() {
        Boolean favourite = values.getAsBoolean(RecordsDatabase.COLUMN_FAVOURITE);
        // A missing flag counts as not favourite.
        return favourite == null ? false : favourite;
    }
}
