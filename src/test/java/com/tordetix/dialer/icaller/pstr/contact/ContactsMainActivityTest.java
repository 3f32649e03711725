/*
 * Drives ContactsMainActivity under Robolectric against contacts and calls seeded through
 * FakePhone, then reads texts, icons and started intents off the three tab lists. setUp installs
 * FakePhone and runs AsyncTask work inline, so each open() builds the activity and idles the main
 * looper, after which the lists hold their rows; seeding must therefore come before open() unless
 * a test refreshes. column reads the laid-out RecyclerView children, refresh fires a
 * SwipeRefreshLayout's listener directly, and load runs AsyncTask work that one test queues
 * instead, to show results reach the lists only when the main looper runs.
 */
package com.tordetix.dialer.icaller.pstr.contact;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.tordetix.dialer.icaller.FakePhone;
import com.vma.icaller.screen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts screen's three tabs, their rows and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class ContactsMainActivityTest {
    /**
     * Set by open() and read by every helper; it stays null until open() runs, so helpers called
     * earlier fail.
     */
    private ContactsMainActivity activity;

    @Before
    public void setUp() {
        // Installed before each test so the contacts and calls added afterwards are the ones the
        // activity queries.
        FakePhone.install();
        // Runs AsyncTask background work on the calling thread, so a load finishes inside the same
        // idle() that delivers its result; one test swaps this executor for a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void open() {
        // setup() takes the activity through create, start, resume and first layout, which the
        // RecyclerViews need before they have child views to read.
        activity = Robolectric.buildActivity(ContactsMainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // The paused main looper runs nothing posted until idled; without this, results delivered
        // on the UI thread never arrive and the lists stay empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** The text of view textId in each shown row of the list. */
    private static List<String> column(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Counts child views, so only rows actually laid out are read, not every item the adapter
        // holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void tabsListCallLogContactsAndStarredContacts() {
        FakePhone.addContact("Carol", "333", false);
        FakePhone.addContact("Bob", "555", true);
        // The expected date text is built below with the same pattern and the default time zone,
        // so the test does not hang on a fixed zone.
        long date = 1500000000000L;
        // A 65-second call is expected as "1m 5s": 65 / 60 gives 1 minute, 65 % 60 gives 5
        // seconds.
        FakePhone.addCall("555", "Bob", CallLog.Calls.INCOMING_TYPE, date, 65);
        open();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals("Recent", tabs.getTabAt(0).getText());
        assertEquals("Contact", tabs.getTabAt(1).getText());
        assertEquals("Favourite", tabs.getTabAt(2).getText());

        RecyclerView recent = list(R.id.call_log_re);
        assertEquals(Arrays.asList("Bob"), column(recent, R.id.phone_name));
        assertEquals(Arrays.asList("555"), column(recent, R.id.phone_number));
        assertEquals(Arrays.asList("1m 5s"), column(recent, R.id.phone_time));
        assertEquals(Arrays.asList(new SimpleDateFormat("dd/MM HH:mm").format(new Date(date))),
                column(recent, R.id.phone_date));

        RecyclerView contacts = list(R.id.contact_re);
        // Bob comes before Carol although Carol was added first, so the contact list is sorted by
        // name.
        assertEquals(Arrays.asList("Bob", "Carol"), column(contacts, R.id.name));
        assertEquals(Arrays.asList("555", "333"), column(contacts, R.id.no));
        // no photo: a letter avatar
        assertTrue(((ImageView) contacts.getChildAt(0).findViewById(R.id.pic)).getDrawable() instanceof TextDrawable);

        // The favourites list is filled only after its tab is selected and the looper idles; Bob
        // is the only contact added with the flag true.
        tabs.getTabAt(2).select();
        idle();
        assertEquals(Arrays.asList("Bob"), column(list(R.id.fv_re), R.id.name_fv));
    }

    @Test
    public void callLogRowsShowTypeAndUnknownCallersNewestFirst() {
        // Dates 3000, 2000, 1000 are expected in that order, newest first; the null name of 222 is
        // shown as "Unknown".
        FakePhone.addCall("111", "Ann", CallLog.Calls.OUTGOING_TYPE, 3000L, 0);
        FakePhone.addCall("222", null, CallLog.Calls.MISSED_TYPE, 2000L, 0);
        FakePhone.addCall("333", "Cid", CallLog.Calls.INCOMING_TYPE, 1000L, 3725);
        open();

        RecyclerView recent = list(R.id.call_log_re);
        assertEquals(Arrays.asList("Ann", "Unknown", "Cid"), column(recent, R.id.phone_name));
        // 3725 seconds gives 3725 / 60 = 62 minutes and 3725 % 60 = 5 seconds, so "62m 5s".
        assertEquals(Arrays.asList("0m 0s", "0m 0s", "62m 5s"), column(recent, R.id.phone_time));
        // Icons follow the rows: outgoing, missed, incoming.
        int[] icons = {R.drawable.ic_call_made_black_24dp, R.drawable.ic_call_missed_black_24dp,
                R.drawable.ic_call_received_black_24dp};
        for (int i = 0; i < icons.length; i++) {
            ImageView type = (ImageView) recent.getChildAt(i).findViewById(R.id.phone_type);
            // getCreatedFromResId tells which drawable resource the row's type view was given.
            assertEquals(icons[i], shadowOf(type.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void rowsAndButtonsCallOpenAndDial() {
        FakePhone.addContact("Amy", "111", true);
        // The id addContact returns is the one the info button's view intent must carry.
        long zed = FakePhone.addContact("Zed", "999", false);
        FakePhone.addCall("222", "Bea", CallLog.Calls.INCOMING_TYPE, 1000L, 5);
        open();

        // without the permission a call button does nothing
        list(R.id.contact_re).getChildAt(1).findViewById(R.id.ccbtn).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The same button as before is clicked again, now that the call permission is held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        list(R.id.contact_re).getChildAt(1).findViewById(R.id.ccbtn).performClick();
        // Child 1 is Zed because Amy sorts before it, so the call goes to 999.
        assertStarted(Intent.ACTION_CALL, "tel:999");
        // Clicking a whole call-log row calls that row's number, 222.
        list(R.id.call_log_re).getChildAt(0).performClick();
        assertStarted(Intent.ACTION_CALL, "tel:222");

        // a row opens its own contact, found by its place in the sorted list
        list(R.id.contact_re).getChildAt(1).findViewById(R.id.info).performClick();
        assertStarted(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI + "/" + zed);

        activity.findViewById(R.id.fab).performClick();
        // Only the action is checked here, not any data on the dial intent.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        // The searchview menu item starts a contact insert, not a search.
        shadowOf(activity).clickMenuItem(R.id.searchview);
        assertStarted(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI.toString());
        shadowOf(activity).clickMenuItem(R.id.setting);
        assertEquals(ContactsSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsWithoutANameAreListedWithTheOthers() {
        // An empty name shows as "Unknown" in the call log but as an empty string in the contact
        // and favourite lists, and such rows are kept in the list.
        FakePhone.addContact("", "444", true);
        FakePhone.addContact("Bob", "555", true);
        FakePhone.addCall("444", "", CallLog.Calls.INCOMING_TYPE, 2000L, 5);
        FakePhone.addCall("555", "Bob", CallLog.Calls.INCOMING_TYPE, 1000L, 5);
        open();
        assertEquals(Arrays.asList("Unknown", "Bob"), column(list(R.id.call_log_re), R.id.phone_name));
        assertEquals(Arrays.asList("", "Bob"), column(list(R.id.contact_re), R.id.name));
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        assertEquals(Arrays.asList("", "Bob"), column(list(R.id.fv_re), R.id.name_fv));
    }

    private void assertStarted(String action, String data) {
        // getNextStartedActivity removes the intent it returns, so successive calls check started
        // activities in order; none left gives null here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    @Test
    public void pullToRefreshListsNewEntries() {
        // Opened empty, so the rows counted after each refresh can only come from the entries
        // added afterwards.
        open();
        FakePhone.addContact("Eve", "777", true);
        FakePhone.addCall("777", "Eve", CallLog.Calls.OUTGOING_TYPE, 1000L, 5);
        assertEquals(1, refresh(R.id.relative_re, R.id.call_log_re));
        assertEquals(1, refresh(R.id.contact_lin, R.id.contact_re));
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        FakePhone.addContact("Fay", "888", true);
        // Eve and Fay are both starred, so the refreshed favourites list holds 2 rows.
        assertEquals(2, refresh(R.id.fav_lin, R.id.fv_re));
    }

    @Test
    public void pullToRefreshDuringALoadListsEachEntryOnce() {
        List<Runnable> loads = new ArrayList<>();
        // Background loads are queued, not run, so the refreshes below happen while the first load
        // is still pending.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        FakePhone.addContact("Eve", "777", true);
        FakePhone.addCall("777", "Eve", CallLog.Calls.OUTGOING_TYPE, 1000L, 5);
        open();
        refresh(R.id.relative_re, R.id.call_log_re);
        refresh(R.id.contact_lin, R.id.contact_re);
        // One row in each list means the first load and the refresh load together do not list Eve
        // twice.
        assertEquals(Arrays.asList(1, 1), load(loads, R.id.call_log_re, R.id.contact_re));
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        refresh(R.id.fav_lin, R.id.fv_re);
        assertEquals(Arrays.asList(1), load(loads, R.id.fv_re));
    }

    /** Runs the waiting loads, which change the shown lists only on the UI thread; gives their rows. */
    private List<Integer> load(List<Runnable> loads, int... listIds) {
        for (Runnable load : loads) {
            load.run();
        }
        // Cleared so the next call runs only the loads queued since.
        loads.clear();
        List<Integer> rows = new ArrayList<>();
        for (int id : listIds) {
            // Before the looper idles each adapter is still empty, showing load results are
            // applied only on the UI thread.
            assertEquals(0, list(id).getAdapter().getItemCount());
        }
        idle();
        for (int id : listIds) {
            rows.add(list(id).getChildCount());
        }
        return rows;
    }

    /** Pulls the list down and gives how many rows it then holds. */
    private int refresh(int layoutId, int listId) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(layoutId);
        // The listener is read from the layout's mListener field and called directly, as if the
        // user had pulled the list down.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        idle();
        // After the refresh completes, its spinner must be turned off.
        assertEquals(false, layout.isRefreshing());
        return list(listId).getChildCount();
    }
}
