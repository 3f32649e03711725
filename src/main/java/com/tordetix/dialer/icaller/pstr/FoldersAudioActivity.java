/*
 * Lists the audio tracks of one album. onCreate reads the album id from the launching intent and
 * queries the external MediaStore audio table for rows with that album id, sorted by title. It
 * hands the live cursor to a RingtoneAdapter shown in a vertical RecyclerView. The activity owns
 * the cursor for its whole life and closes it in onDestroy.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tordetix.dialer.icaller.main.adapters.RingtoneAdapter;
import com.tordetix.dialer.icaller.main.backgrounds.ContactUtils;
import com.vma.icaller.screen.R;

public class FoldersAudioActivity extends AppCompatActivity {

    RecyclerView audioRecycler;
    String albumId = null;
    Cursor audioSongsCursor;

    private void bindViews(FoldersAudioActivity activity) {
        audioRecycler = (RecyclerView) activity.findViewById(R.id.foldersaudiorecycler);
    }

    private void initState() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folders_audio);
        Intent intent = getIntent();
        if (intent.hasExtra(ContactUtils.albumIdKey)) {
            albumId = intent.getExtras().getString(ContactUtils.albumIdKey);
        }
        bindViews(this);
        initState();
        // These five columns are the only ones the adapter can read from the cursor.
        final String[] columns = {
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.MIME_TYPE
        };
        // The "=?" placeholder is filled from selectionArgs, so the album id is bound as an
        // argument rather than spliced into the SQL text.
        final String selection = MediaStore.Audio.Media.ALBUM_ID + "=?";
        final String[] selectionArgs = {
                albumId
        };
        audioSongsCursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns,
                selection,
                selectionArgs,
                MediaStore.Audio.Media.TITLE);

        audioRecycler.setHasFixedSize(true);
        audioRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter reads rows straight from the cursor, so the cursor must stay open while the
        // list is shown; it is closed only in onDestroy.
        RingtoneAdapter ringtoneAdapter = new RingtoneAdapter(audioSongsCursor, FoldersAudioActivity.this);
        audioRecycler.setAdapter(ringtoneAdapter);
    }

    @Override
    protected void onDestroy() {
        // The query can return null, hence the check before closing.
        if (audioSongsCursor != null)
            audioSongsCursor.close();
        super.onDestroy();
    }
}
