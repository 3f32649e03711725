/*
 * The recordings menu opens WhiteListActivity, which adds a contact chosen in the contact
 * picker to the recorder's whitelist, lists it by name and number, and removes it.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.dialer.icaller.FakePhone;
import com.vma.icaller.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordWhitelistTest extends RecordBaseTest {

    @Test
    public void addsListsAndRemovesContact() {
        // addContact returns the contact id, which builds the picker's result for Ann. Bob is
        // never added and serves as the control.
        long ann = FakePhone.addContact("Ann", "5551234", false);
        FakePhone.addContact("Bob", "5559999", false);
        CallRecordingActivity recordings = Robolectric.buildActivity(CallRecordingActivity.class).setup().get();
        // The whitelist menu item must start WhiteListActivity; the recorded intent is what builds
        // it.
        shadowOf(recordings).clickMenuItem(R.id.action_whitelist);
        Intent open = shadowOf(recordings).getNextStartedActivity();
        WhiteListActivity activity = Robolectric.buildActivity(WhiteListActivity.class, open).setup().get();

        activity.findViewById(R.id.whitelist_add).performClick();
        // The add button must start an ACTION_PICK for a result. The shadow then hands back a
        // Contacts URI carrying Ann's id, as the picker would.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ann)));

        ListView list = (ListView) activity.findViewById(R.id.whitelist);
        assertEquals(1, list.getAdapter().getCount());
        // getView with no recycled view builds a fresh row, with the name in text1 and the number
        // in text2.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ann", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("5551234", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        // isWhitelisted takes a number, so the check is made by phone number: Ann's matches and
        // Bob's does not.
        assertTrue(RecordsDatabase.isWhitelisted(app, "5551234"));
        assertFalse(RecordsDatabase.isWhitelisted(app, "5559999"));

        // Clicking a row asks for confirmation. The entry is gone from the list and the whitelist
        // only after the positive button and an idle.
        list.performItemClick(row, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(RecordsDatabase.isWhitelisted(app, "5551234"));
    }
}
