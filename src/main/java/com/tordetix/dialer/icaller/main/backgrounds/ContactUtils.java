/*
 * Static helpers that resolve a phone number to a contact through the PhoneLookup filter URI,
 * build that contact's photo URI, fill a list with six background drawables, and end the current
 * call through reflection. getContactPhotoUri relies on getContactId: it first checks that the
 * resolved contact has a photo data row and only then builds the URI, returning null otherwise.
 * getContactName keeps its result in the static field cachedContactName, which it resets on each
 * call.
 */
package com.tordetix.dialer.icaller.main.backgrounds;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.vma.icaller.screen.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ContactUtils {


    public static String incomingNumberKey = "incoming_number";
    public static String outgoingNumberKey = "outgoing_number";
    public static String albumIdKey = "album_id";


    /**
     * Returns Contacts.CONTENT_URI with the contact id and the photo directory appended, or null
     * when no photo row exists, the cursor is null or the query throws. An unknown number resolves
     * to id 0, which matches no row, so the result is null; id 42 with a photo row gives the
     * contacts URI, then 42, then the photo path.
     */
    public static Uri getContactPhotoUri(String contactNumber, Context context) {

        try {

            Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null, ContactsContract.Data.CONTACT_ID + "="
                            + getContactId(contactNumber, context) + " AND "
                            + ContactsContract.Data.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null,
                    null);

            if (cursor != null) {

                // Only whether a row exists matters; no column is read, and the cursor is closed
                // in both branches.
                if (cursor.moveToFirst()) {

                    cursor.close();
                } else {

                    cursor.close();
                    return null;

                }
            } else {

                return null;

            }

        } catch (Exception e) {

            e.printStackTrace();

            return null;

        }

        // getContactId runs a second lookup here, so the id in the URI comes from a fresh query,
        // not from the one checked above.
        Uri person = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, getContactId(contactNumber,
                        context));

        return Uri.withAppendedPath(person,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);


    }

    ////get list of backgrounds ids
    public static ArrayList<Integer> fillBackgroundIds(ArrayList<Integer> backgroundIds){

        // Clears and refills the passed list in place, so the return value is the caller's own
        // list; positions 0 to 5 hold bg1 to bg6.
        backgroundIds.clear();

        backgroundIds.add(R.drawable.bg1);
        backgroundIds.add(R.drawable.bg2);
        backgroundIds.add(R.drawable.bg3);
        backgroundIds.add(R.drawable.bg4);
        backgroundIds.add(R.drawable.bg5);
        backgroundIds.add(R.drawable.bg6);

        return backgroundIds;
    }

    // Ends the current call through the hidden ITelephony interface of the TelephonyManager
    public static  void endCall(Activity activity)
    {
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // The method is looked up on the manager's runtime class and made accessible because
            // getITelephony is not public API; the object it returns supplies endCall.
            Method getITelephony = Class.forName(telephonyManager.getClass().getName()).getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object telephonyObject = getITelephony.invoke(telephonyManager);
            Class.forName(telephonyObject.getClass().getName()).getDeclaredMethod("endCall").invoke(telephonyObject);

            // Reached only if every reflective step succeeds; any failure goes to the catch and
            // leaves the activity open.
            activity.finish();

        }


        catch (Exception e) {
            e.printStackTrace();
        }
    }


    static String cachedContactName;

    /**
     * Returns the _ID of the last row the lookup cursor yields, or 0 when none match; for example,
     * rows with ids 7 and 12 give 12. The finally closes the cursor even if reading a column
     * throws.
     */
    public static int getContactId(String incomingNumber, Context context) {

        Cursor contactLookupCursor = context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(incomingNumber)), new String[] {
                        ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, null, null, null);
        int id = 0;
        try {
            while (contactLookupCursor.moveToNext()) {
                id = (contactLookupCursor.getInt(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID)));

            }
        } finally {
            contactLookupCursor.close();
        }
        return id;

    }

    public static String getContactName(String phnumber, Context context)
    {

        try{
            // Reset first so that a failed or empty lookup cannot return the name found by an
            // earlier call.
            cachedContactName = null;
            Uri callUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phnumber));
            Cursor phoneCursor = context.getContentResolver().query(callUri, new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

            if (phoneCursor.moveToFirst())
            {
                cachedContactName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }

            phoneCursor.close();

        }
        catch (Exception e)
        {

        }
        // Only the first matching row supplies the name, and exceptions are swallowed, so both a
        // failed lookup and an unmatched number give "Unknown".
        return cachedContactName == null ? "Unknown" :  cachedContactName;
    }

}
