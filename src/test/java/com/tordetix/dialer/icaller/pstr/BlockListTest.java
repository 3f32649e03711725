/*
 * CallblockerActivity's block list (add by hand, from recent calls and from
 * contacts; delete with confirmation) and block log (delete with confirmation, call back).
 */
package com.tordetix.dialer.icaller.pstr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.tordetix.dialer.icaller.FakePhone;
import com.vma.icaller.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests of CallblockerActivity's block list and block log, driven through its buttons, popup menus
 * and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockListTest extends BlockBaseTest {
    /**
     * Set by start(); tests seed the database and FakePhone before calling start so the loaders
     * find that data.
     */
    CallblockerActivity activity;

    /**
     * Looked up on each call because the views can be made anew, as in the last test.
     */
    RecyclerView blockList() {
        return (RecyclerView) activity.findViewById(R.id.blocklist_recycler);
    }

    RecyclerView blockLog() {
        return (RecyclerView) activity.findViewById(R.id.list);
    }

    void start() throws Exception {
        activity = Robolectric.setupActivity(CallblockerActivity.class);
        // The two lists live in fragments that may not have their views yet when setupActivity
        // returns, so wait until both exist.
        waitFor(() -> blockList() != null && blockLog() != null);
    }

    /**
     * A saved ContactEntry is one block-list row; BlockCallTest uses this helper to seed its block
     * list too.
     */
    static void blockNumber(android.content.Context context, String number) {
        ContactEntry entry = new ContactEntry();
        entry.setPhoneNumber(number);
        entry.save(context);
    }

    /**
     * A saved BlockEntry stamped with the current time is one block-log row.
     */
    void logCall(String number) {
        BlockEntry logged = new BlockEntry();
        logged.setPhoneNumber(number);
        logged.setTime(Calendar.getInstance());
        logged.save(app);
    }

    @Test
    public void numberTypedByHandNeedsTenDigitsAndShowsInList() throws Exception {
        start();
        activity.findViewById(R.id.fab_manual).performClick();
        // Idling runs the posted work so the manual-entry dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) latestDialog();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText("987654321");
        // Nine digits are refused with a toast, and the dialog stays open for another try.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter 10 digits number", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        input.setText("9876543210");
        // With ten digits the dialog closes, and the row shows the number with "+91" put in front.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> rows(blockList(), R.id.contact_number).equals(Collections.singletonList("+919876543210")));
    }

    @Test
    public void recentCallerAndPickedContactAreAddedWithNameAndAvatar() throws Exception {
        // One incoming call in the fake call log; Alice's contact id is kept for the picker result
        // below.
        FakePhone.addCall("5550199", "Bob", CallLog.Calls.INCOMING_TYPE, 1000L, 30L);
        long alice = FakePhone.addContact("Alice", "5550100", false);
        start();

        activity.findViewById(R.id.fab_recents).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        ListView recents = find(dialog.getWindow().getDecorView(), ListView.class);
        // The recents dialog lists exactly that one call.
        assertEquals(1, recents.getAdapter().getCount());
        // Tapping the row adds its number and closes the dialog; the block-list row shows
        // "5550199".
        recents.performItemClick(null, 0, 0);
        assertFalse(dialog.isShowing());
        waitFor(() -> rows(blockList(), R.id.contact_number).equals(Collections.singletonList("5550199")));

        activity.findViewById(R.id.fab_contacts).performClick();
        // The contacts button starts ACTION_PICK for a result; the test answers with a phone data
        // URI ending in Alice's id, as the picker would.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
                Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, String.valueOf(alice))));
        // The second row shows the contact's name "Alice", after the row added first.
        waitFor(() -> rows(blockList(), R.id.contact_number).equals(Arrays.asList("5550199", "Alice")));
        ImageView avatar = (ImageView) blockList().getChildAt(1).findViewById(R.id.block_list_profile);
        // The avatar of the added contact's row is a TextDrawable.
        assertTrue(avatar.getDrawable() instanceof TextDrawable);
    }

    @Test
    public void tapOnBlockedNumberDeletesItOnlyWhenConfirmed() throws Exception {
        blockNumber(app, "5550123");
        start();
        waitFor(() -> rows(blockList(), R.id.contact_number).size() == 1);

        blockList().getChildAt(0).performClick();
        // Tapping a row opens a popup menu, and "Delete" opens a confirmation dialog.
        clickPopupItem("Delete");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After the negative button nothing should change, so there is no condition to wait on;
        // the short sleep leaves time for a stray reload before the row is counted.
        Thread.sleep(100);
        assertEquals(1, rows(blockList(), R.id.contact_number).size());

        blockList().getChildAt(0).performClick();
        clickPopupItem("Delete");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(blockList(), R.id.contact_number).isEmpty());
        // The positive button removes the entry both from the list and from ContactsDatabase.
        assertTrue(ContactsDatabase.getInstance(app).getContacts().isEmpty());
    }

    @Test
    public void blockLogShowsCallWithNameAndTimeOffersCallBackAndDelete() throws Exception {
        FakePhone.addContact("Alice", "5550100", false);
        Calendar time = Calendar.getInstance();
        // A fixed time keeps the expected time text the same on every run.
        time.set(2024, Calendar.MARCH, 5, 14, 30);
        BlockEntry logged = new BlockEntry();
        logged.setPhoneNumber("5550100");
        logged.setTime(time);
        logged.save(app);
        start();
        // The log row shows the contact name rather than the number 5550100.
        waitFor(() -> rows(blockLog(), R.id.text_number).equals(Collections.singletonList("Alice")));
        // The time text uses the pattern "MM/dd, E hh:mm a" in the default locale.
        assertEquals(new SimpleDateFormat("MM/dd, E hh:mm a").format(time.getTime()),
                rows(blockLog(), R.id.text_time).get(0));

        blockLog().getChildAt(0).performClick();
        clickPopupItem("Call back");
        // Without CALL_PHONE, "Call back" requests it, and whatever activity was started is not
        // the call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(activity).getNextStartedActivity().getAction()));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        blockLog().getChildAt(0).performClick();
        clickPopupItem("Call back");
        // With the permission granted, "Call back" dials tel:5550100 directly.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());

        blockLog().getChildAt(0).performClick();
        clickPopupItem("Delete");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(blockLog(), R.id.text_number).isEmpty());
        // Confirming the delete empties both the log on screen and the call logs in
        // ContactsDatabase.
        assertTrue(ContactsDatabase.getInstance(app).getCallLogs().isEmpty());
    }

    @Test
    public void bothListsCloseTheirContactLookups() throws Exception {
        // The same number is a contact, a block-list entry and a log entry, so both rows resolve
        // the name through contact lookups.
        FakePhone.addContact("Alice", "5550100", false);
        blockNumber(app, "5550100");
        logCall("5550100");
        start();
        waitFor(() -> rows(blockList(), R.id.contact_number).equals(Collections.singletonList("Alice"))
                && rows(blockLog(), R.id.text_number).equals(Collections.singletonList("Alice")));
        // FakePhone.lookups is copied first since loader threads may still add to it; every lookup
        // cursor must end up closed.
        waitFor(() -> new ArrayList<>(FakePhone.lookups).stream().allMatch(Cursor::isClosed));
    }

    /** Lists whose views are made anew (the pager detaching a page): only the new ones reload, safely. */
    @Test
    public void refreshReachesOnlyTheListsShownAndScrollingDuringTheReloadIsSafe() throws Exception {
        // Forty numbers, 5550110 to 5550149, each both blocked and logged.
        for (int i = 10; i < 50; i++) {
            blockNumber(app, "55501" + i);
            logCall("55501" + i);
        }
        start();
        // The first adapters are kept to check later that the change broadcasts do not reach them.
        RecyclerView.Adapter oldList = blockList().getAdapter(), oldLog = blockLog().getAdapter();
        waitFor(() -> oldList.getItemCount() == 40 && oldLog.getItemCount() == 40);
        FragmentManager fm = activity.getSupportFragmentManager();
        // Detaching and attaching each fragment rebuilds its views with new RecyclerViews and
        // adapters, as a pager dropping a page would.
        for (Fragment f : fm.getFragments()) {
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
        }
        waitFor(() -> rows(blockList(), R.id.contact_number).size() > 0 && blockList().getAdapter().getItemCount() == 40
                && rows(blockLog(), R.id.text_number).size() > 0 && blockLog().getAdapter().getItemCount() == 40);
        // sendBroadcastSync delivers to the registered receivers before returning, so the old
        // adapters' counts can be checked right after.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(BlockListActions.BLOCK_LIST_CHANGED));
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(BlockListActions.BLOCK_LOG_CHANGED));
        // The old adapters still hold their 40 rows, so the broadcasts did not reach them.
        assertEquals(Arrays.asList(40, 40), Arrays.asList(oldList.getItemCount(), oldLog.getItemCount()));
        // Scrolling while the new lists reload must not throw, and both lists must end with all 40
        // rows again.
        blockList().scrollBy(0, 2000);
        blockLog().scrollBy(0, 2000);
        waitFor(() -> blockList().getAdapter().getItemCount() == 40 && blockLog().getAdapter().getItemCount() == 40);
    }
}
