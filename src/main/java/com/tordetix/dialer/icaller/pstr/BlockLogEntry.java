/*
 * A list row of the block log and of the recordings lists: wraps a Recording with the contact id,
 * display name and photo that the adapters find for its number.
 */
package com.tordetix.dialer.icaller.pstr;

import android.graphics.drawable.Drawable;

public class BlockLogEntry {
    private Recording record;
    private String contactId;
    private String displayName;
    private Drawable photo;

    public BlockLogEntry(Recording record) {
        this.record = record;
        // Until a contact is found, the row shows the number.
        this.displayName = record.getNumber();
    }

    public Recording getRecord() {
        return record;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Drawable getPhoto() {
        return photo;
    }

    public void setPhoto(Drawable photo) {
        this.photo = photo;
    }
}
