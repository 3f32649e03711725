/*
 * A row of the recorder's whitelist: a contact whose calls are not recorded, keyed by the
 * contact's id, wrapped in ContentValues for RecordsDatabase. The contact's phone number is not
 * stored; the whitelist screen fills it in when it looks the contact up.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.ContentValues;

public class WhitelistEntry {
    private ContentValues values = new ContentValues();
    private String number;

    public ContentValues getValues() {
        return values;
    }

    public int getId() {
        return values.getAsInteger(RecordsDatabase.COLUMN_WHITELIST_ID);
    }

    public String getContactId() {
        return values.getAsString(RecordsDatabase.COLUMN_CONTACT_ID);
    }

    public void setContactId(String contactId) {
        values.put(RecordsDatabase.COLUMN_CONTACT_ID, contactId);
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
