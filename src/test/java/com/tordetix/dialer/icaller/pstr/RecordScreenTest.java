/*
 * CallRecordingActivity lists the recordings in its Recorded and Favourite tabs,
 * plays one, and its row and toolbar actions change the database and both lists.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tordetix.dialer.icaller.FakePhone;
import com.vma.icaller.screen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest extends RecordBaseTest {
    /**
     * Set by open; every helper reads its views.
     */
    CallRecordingActivity activity;

    RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /**
     * Used with await. Each poll measures and lays the list out at 1000 by 1000, so the
     * RecyclerView binds rows, and then compares the adapter's count with rows.
     */
    Callable<Boolean> shows(final int id, final int rows) {
        return new Callable<Boolean>() {
            public Boolean call() {
                list(id).measure(1000, 1000);
                list(id).layout(0, 0, 1000, 1000);
                return list(id).getAdapter().getItemCount() == rows;
            }
        };
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that has not been laid out, so
     * this needs a shows poll first. Without one, it throws NullPointerException.
     */
    View row(int id, int position) {
        return list(id).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Both tabs put the shown name in favourite_name.
     */
    String name(int id, int position) {
        return ((TextView) row(id, position).findViewById(R.id.favourite_name)).getText().toString();
    }

    /** Long-presses a row and picks an item of the popup menu it opens. */
    void popup(int id, int position, int item) {
        row(id, position).performLongClick();
        pick(item);
    }

    /**
     * The latest popup's list is either a child with android.R.id.list or the content view itself,
     * and both are handled. performItemClick picks by position, so a null view is enough.
     */
    void pick(int item) {
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        ListView menu = (ListView) window.getContentView().findViewById(android.R.id.list);
        if (menu == null) menu = (ListView) window.getContentView();
        menu.performItemClick(null, item, 0);
        idle();
    }

    /**
     * Presses the positive button of the latest AlertDialog, then idles so that work it posts
     * runs.
     */
    void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Takes the screen through its full start-up with no intent extras.
     */
    void open() {
        activity = Robolectric.buildActivity(CallRecordingActivity.class).setup().get();
        idle();
    }

    @Test
    public void listsBothTabsAndPlays() throws Exception {
        // Ann is a contact, so her row shows her name. 5550000 has no contact, so its row shows
        // the number.
        FakePhone.addContact("Ann", "5551234", false);
        Recording ann = saveRecording("5551234", 1, true, false);
        saveRecording("5550000", 2, false, false);
        open();
        // Recorded lists the one-day-old recording above the two-day-old one. Ann's favourite
        // appears in both tabs.
        await(shows(R.id.list, 2));
        await(shows(R.id.favourite_list, 1));
        assertEquals("Ann", name(R.id.list, 0));
        assertEquals("5550000", name(R.id.list, 1));
        assertEquals("Ann", name(R.id.favourite_list, 0));
        // saveRecording makes each call 90000 ms long, and the row shows it in minutes with two
        // decimals: 90000 / 60000 = 1.50.
        assertEquals("1.50", ((TextView) row(R.id.list, 0).findViewById(R.id.favourite_time)).getText().toString());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ann.getName()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Play needs the media info registered above; it must start the activity's player and
        // enable its controller.
        row(R.id.list, 0).findViewById(R.id.favourite_play).performClick();
        idle();
        assertTrue(activity.player.isPlaying());
        assertTrue(activity.controller.isEnabled());
        // Each cursor FakePhone handed out for a contact lookup is kept in lookups. Every one must
        // be closed, and at least one lookup must have happened.
        assertFalse(FakePhone.lookups.isEmpty());
        for (Cursor c : FakePhone.lookups) assertTrue(c.isClosed());

        // a row that showed a photo, bound again to a recording without one, drops the photo
        FavouritesAdapter.FavouriteViewHolder holder =
                (FavouritesAdapter.FavouriteViewHolder) list(R.id.list).findViewHolderForAdapterPosition(0);
        // holder.item is the recording bound to this row. Giving it a photo and rebinding shows
        // that drawable. Binding position 1, which has no contact, must then replace the image
        // instead of keeping the one left from the earlier bind.
        Drawable photo = new ColorDrawable();
        holder.item.setPhoto(photo);
        list(R.id.list).getAdapter().bindViewHolder(holder, 0);
        assertSame(photo, holder.contactImage.getDrawable());
        list(R.id.list).getAdapter().bindViewHolder(holder, 1);
        assertNotSame(photo, holder.contactImage.getDrawable());
    }

    @Test
    public void twoRefreshesListEachRecordingOnce() throws Exception {
        saveRecording("5551111", 1, false, false);
        open();
        await(shows(R.id.list, 1));
        // Two refreshes are sent back to back. After both loads and another 500 ms, the list must
        // still hold one row, so overlapping loads must not append the same recording twice.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(RecordingActions.REFRESH_ACTION));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(RecordingActions.REFRESH_ACTION));
        idle();
        await(shows(R.id.list, 1));
        Thread.sleep(500);
        idle();
        assertEquals(1, list(R.id.list).getAdapter().getItemCount());
    }

    @Test
    public void favouriteAndRemoveFavourite() throws Exception {
        Recording a = saveRecording("5551111", 1, false, false);
        Recording b = saveRecording("5552222", 2, true, false);
        open();
        await(shows(R.id.list, 2));
        // In a Recorded row's popup, item 0 marks the recording favourite; the Favourite tab then
        // lists the newer A above B.
        popup(R.id.list, 0, 0);
        assertTrue(db.getRecord(a.getId()).isFavorite());
        await(shows(R.id.favourite_list, 2));

        // B's expand button removes B alone, though A was the last one chosen
        assertEquals("5552222", name(R.id.favourite_list, 1));
        // B's expand button opens the popup for B's row, and item 0 there removes B from
        // favourites.
        row(R.id.favourite_list, 1).findViewById(R.id.favourite_expand).performClick();
        pick(0);
        assertFalse(db.getRecord(b.getId()).isFavorite());
        assertTrue(db.getRecord(a.getId()).isFavorite());
        await(shows(R.id.favourite_list, 1));

        // In a Favourite row's popup, item 0 removes the favourite, leaving the tab empty.
        popup(R.id.favourite_list, 0, 0);
        assertFalse(db.getRecord(a.getId()).isFavorite());
        await(shows(R.id.favourite_list, 0));
        // the Recorded tab reloads on the same broadcast
        await(shows(R.id.list, 2));
    }

    @Test
    public void keepDeleteAndDeleteAll() throws Exception {
        Recording a = saveRecording("5551111", 1, false, false);
        Recording b = saveRecording("5552222", 2, false, false);
        saveRecording("5553333", 3, false, false);
        open();
        await(shows(R.id.list, 3));
        // Item 1 marks a recording kept. Item 2 asks for confirmation and deletes only after it,
        // taking the file with it.
        popup(R.id.list, 1, 1);
        assertTrue(db.getRecord(b.getId()).isKept());

        await(shows(R.id.list, 3));
        popup(R.id.list, 0, 2);
        assertNotNull(db.getRecord(a.getId()));
        confirm();
        assertNull(db.getRecord(a.getId()));
        assertFalse(new File(a.getName()).exists());
        await(shows(R.id.list, 2));

        // Delete all spares the kept B, so exactly one row, B's, is left.
        shadowOf(activity).clickMenuItem(R.id.action_delete_all);
        confirm();
        assertEquals(1, db.getAllRecords().size());
        assertEquals(b.getNumber(), db.getAllRecords().get(0).getNumber());
        await(shows(R.id.list, 1));
    }

    @Test
    public void finishedRecordingShowsInOpenScreen() throws Exception {
        open();
        await(shows(R.id.list, 0));
        Recording call = new Recording();
        call.setNumber("5554444");
        // requestStart sends the start that started then picks up. Running and destroying the
        // service saves the call, and the open screen must show it without being reopened.
        RecordCallService.requestStart(app, call);
        run(RecordCallService.class, started(RecordCallService.class)).destroy();
        await(shows(R.id.list, 1));
    }
}
