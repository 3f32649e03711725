/*
 * Lists audio albums from a MediaStore cursor, one card per row, showing the album name. A short
 * click on a card opens FoldersAudioActivity with that album's id passed under
 * ContactUtils.albumIdKey. The cursor is supplied by the caller and read by position: each bind
 * moves it to the row and looks up the needed column, and the row count is the cursor's count. The
 * view holder forwards card clicks to a listener that is set again on each bind.
 */
package com.tordetix.dialer.icaller.main.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordetix.dialer.icaller.main.backgrounds.ContactUtils;
import com.tordetix.dialer.icaller.pstr.FoldersAudioActivity;
import com.vma.icaller.screen.R;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    private Cursor cursor = null;
    /**
     * Scratch value for the column just looked up; it is reassigned before every read, so its
     * value between binds carries no meaning.
     */
    private int columnIndex = 0;

    public FolderAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ringtone_folder_recycler_item, parent, false);
        return new FolderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder holder, final int position) {
       final String albumId;
        // Column indexes are looked up by name on each bind; getColumnIndexOrThrow throws
        // IllegalArgumentException if the cursor lacks the album or _ID column.
        columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
        cursor.moveToPosition(position);
        holder.nameView.setText(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
        cursor.moveToPosition(position);
        // albumId is captured as a final local so the click listener opens the album of the row
        // bound here; e.g. row 3 passes the _ID read at cursor position 3.
        albumId=cursor.getString(columnIndex);

        holder.setListener(new FolderViewHolder.FolderClickListener() {
            @Override
            public void onItemClick(View v, int position, boolean isLongClick) {
                    if (v.getId() == R.id.ringtone_folder_cardview) {
                    if (!isLongClick) {
                        Intent intent = new Intent(holder.context, FoldersAudioActivity.class);
                        intent.putExtra(ContactUtils.albumIdKey,albumId);
                        holder.context.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list size comes straight from the cursor's row count.
        return cursor.getCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView nameView;
        CardView card;
        Context context;
        public FolderClickListener listener;

        FolderViewHolder(View parent) {

            super(parent);
            card = parent.findViewById(R.id.ringtone_folder_cardview);
            nameView = parent.findViewById(R.id.folder_name);
            context = parent.getContext();
            card.setOnClickListener(this);
        }

        public void setListener(FolderClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getAdapterPosition(), false);

        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemClick(v, getAdapterPosition(), true);
            return true;
        }

        public interface FolderClickListener {
            void onItemClick(View v, int pos, boolean isLongClick);
        }
    }
}
