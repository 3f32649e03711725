/*
 * Holds one list row: a photo drawable plus name and number, and for call log rows also a call
 * type, duration and date, all kept as display strings.
 */
package com.tordetix.dialer.icaller.pstr.contact;

import android.graphics.drawable.Drawable;

public class ContactItem {
    /**
     * Only CallLogFragment sets type, duration and date; the contact and favourite lists leave
     * them null.
     */
    String name, number, type, duration, date;
    Drawable photo;

    public Drawable getPhoto() {
        return photo;
    }

    public void setPhoto(Drawable photo) {
        this.photo = photo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
