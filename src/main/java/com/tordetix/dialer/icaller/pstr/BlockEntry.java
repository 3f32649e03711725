/*
 * Wraps ContentValues for a call-log row. The setters fill the number and start time, and save
 * hands the row to the contacts database.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.ContentValues;
import android.content.Context;

import java.util.Calendar;

public class BlockEntry {
  private ContentValues values;
  public boolean isNew = true;

  public BlockEntry(){
    values = new ContentValues();
  }

  public ContentValues getValues(){
    return values;
  }

  public void save(Context context) {
    ContactsDatabase.getInstance(context).saveCallLog(this);
  }

  public void setPhoneNumber(String phoneNumber){
    values.put(ContactsDatabase.COLUMN_RECORD_PHONE_NUMBER, phoneNumber);
  }

  public void setTime(Calendar cal){
    values.put(ContactsDatabase.COLUMN_START_TIME, cal.getTimeInMillis());
  }

  public int getId(){
    // Throws when the id column is absent, since the Integer is unboxed.
    return values.getAsInteger(ContactsDatabase.COLUMN_RECORD_ID);
  }
}
