/*
 * The phone's audio albums (FakePhone's media store) open their songs, and a song plays
 * or becomes the phone's ringtone.
 */
package com.tordetix.dialer.icaller;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tordetix.dialer.icaller.main.backgrounds.ContactUtils;
import com.tordetix.dialer.icaller.pstr.FoldersAudioActivity;
import com.tordetix.dialer.icaller.pstr.RingtoneFolderActivity;
import com.vma.icaller.screen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks the ringtone screens against FakePhone's media store. Each test starts with the albums
 * Rock and Jazz and three songs, Zeta and Alpha in Rock and Blue in Jazz. The first test goes from
 * the album list to an album's songs and opens a player for one of them. The second test opens a
 * new album directly by its id. It checks that setting a ringtone first asks for storage
 * permission and, once that is granted, points the phone's ringtone at the song's media row.
 */
@RunWith(RobolectricTestRunner.class)
public class MainRingtoneTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        // install clears any earlier test's albums, so every test starts with exactly these three
        // songs.
        FakePhone.install();
        long rock = FakePhone.addAlbum("Rock");
        long jazz = FakePhone.addAlbum("Jazz");
        // Zeta is inserted before Alpha, so the songs list showing Alpha first proves that it
        // sorts rather than keeping insertion order.
        FakePhone.addSong(rock, "Zeta", song("zeta.mp3"));
        FakePhone.addSong(jazz, "Blue", song("blue.mp3"));
        FakePhone.addSong(rock, "Alpha", song("alpha.mp3"));
    }

    private static String song(String name) {
        // The path lies under the external storage directory. The first test later expects the
        // player URI's path to end with this file name.
        return new File(Environment.getExternalStorageDirectory(), name).getPath();
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void albumListOpensTheAlbumsSongsAndPlayOpensAPlayer() {
        RingtoneFolderActivity folders = Robolectric.setupActivity(RingtoneFolderActivity.class);
        RecyclerView albums = list(folders, R.id.rintonefolderrecycler);
        // The album list shows both albums: Rock and Jazz.
        assertEquals(2, albums.getAdapter().getItemCount());
        // Rock, inserted first, is row 0 even though Jazz sorts first alphabetically.
        assertEquals("Rock", rowText(albums, 0, R.id.folder_name));
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(folders).getNextStartedActivity();
        assertEquals(FoldersAudioActivity.class.getName(), opened.getComponent().getClassName());

        FoldersAudioActivity songs = Robolectric.buildActivity(FoldersAudioActivity.class, opened).setup().get();
        RecyclerView list = list(songs, R.id.foldersaudiorecycler);
        // Only Rock's two songs are listed; Blue belongs to Jazz.
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows show the stored display name, the title plus ".mp3", with Alpha before Zeta.
        assertEquals("Alpha.mp3", rowText(list, 0, R.id.ringtone_name));
        assertEquals("Zeta.mp3", rowText(list, 1, R.id.ringtone_name));
        // Row 1 is Zeta, so its play button should open zeta.mp3.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.play_button).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("audio/*", player.getType());
        // The song is handed to the player as a content URI under the app's provider authority,
        // not as a file path.
        assertEquals("com.vma.icaller.screen.provider", player.getData().getAuthority());
        assertTrue(player.getData().getPath().endsWith("/zeta.mp3"));
    }

    @Test
    public void setAsRingtoneAsksForStorageFirstThenSetsThePhonesRingtone() {
        long tones = FakePhone.addAlbum("Tones");
        FakePhone.addSong(tones, "Bell", "/storage/emulated/0/Ringtones/bell.mp3");
        // The album id is passed as a string extra.
        Intent intent = new Intent(app, FoldersAudioActivity.class).putExtra(ContactUtils.albumIdKey, String.valueOf(tones));
        FoldersAudioActivity songs = Robolectric.buildActivity(FoldersAudioActivity.class, intent).setup().get();
        RecyclerView list = list(songs, R.id.foldersaudiorecycler);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.set_ring_button).performClick();
        // Without the permission, the first click only requests it and leaves the ringtone unset.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(songs).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // Once the permission is granted, the same click sets the ringtone.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.set_ring_button).performClick();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The ringtone URI points into FakePhone's media table, so the same row can be read back
        // to check its path and its is_ringtone flag of 1.
        Cursor row = app.getContentResolver().query(ringtone, new String[]{"_data", "is_ringtone"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("/storage/emulated/0/Ringtones/bell.mp3", row.getString(0));
        assertEquals(1, row.getInt(1));
    }
}
