/*
 * Holds one contacts row as ContentValues keyed by ContactsDatabase columns. save hands it to the
 * shared ContactsDatabase, which inserts it while isNew is true and updates it by id after that.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.ContentValues;
import android.content.Context;

public class ContactEntry {

    private ContentValues values;
    boolean isNew = true;

    public ContactEntry() {
        values = new ContentValues();
    }

    public ContentValues getValues() {
        return values;
    }

    public void save(Context context) {
        ContactsDatabase db = ContactsDatabase.getInstance(context);
        db.saveContact(this);
    }

    public void setPhoneNumber(String phoneNumber) {
        values.put(ContactsDatabase.COLUMN_PHONE_NUMBER, phoneNumber);
    }

    public String getPhoneNumber() {
        String r = values.getAsString(ContactsDatabase.COLUMN_PHONE_NUMBER);
        return r == null ? "" : r;
    }

    /**
     * Needs an id in the values, which saveContact or a cursor read puts there; before that
     * getAsInteger yields null and unboxing it throws.
     */
    public int getId() {
        return values.getAsInteger(ContactsDatabase.COLUMN_ID);
    }
}
