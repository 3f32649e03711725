/*
 * Lists the audio albums on external storage. onCreate queries the media store for each album's
 * _ID and ALBUM columns and hands the open cursor to FolderAdapter in a vertical RecyclerView. Any
 * exception is swallowed and leaves the list empty.
 */
package com.tordetix.dialer.icaller.pstr;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tordetix.dialer.icaller.main.adapters.FolderAdapter;
import com.vma.icaller.screen.R;

public class RingtoneFolderActivity extends AppCompatActivity {
    RecyclerView folderList;
    Cursor albumCursor;
    private void loadFolders()
    {

    }
    private void findViews(RingtoneFolderActivity activity)
    {
        folderList=(RecyclerView)activity.findViewById(R.id.rintonefolderrecycler);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_folder);
        findViews(this);
        try {
            loadFolders();
            String[] projection = { MediaStore.Audio.Albums._ID,MediaStore.Audio.Albums.ALBUM };
            albumCursor = getContentResolver().query(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);
            // A fixed size tells the RecyclerView that its own bounds do not depend on the
            // adapter's content, so content changes skip a full relayout.
            folderList.setHasFixedSize(true);
            folderList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            // The cursor is not closed here; it stays open for the adapter to read rows from
            // until onDestroy closes it.
            FolderAdapter adapter=new FolderAdapter(albumCursor);
            folderList.setAdapter(adapter);
        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected void onDestroy() {
        if (albumCursor != null)
            albumCursor.close();
        super.onDestroy();
    }
}
