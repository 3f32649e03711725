/*
 * The Recorded tab's rows: every saved recording with its contact's name and photo (found as
 * FavouritesAdapter finds them), direction, length in minutes and date, in FavouritesAdapter's row
 * layout. A tap selects or deselects a row; the play button, the expand button and a long press
 * go to the RecordedListener with the selection. A refresh broadcast reloads the list.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vma.icaller.screen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RecordedAdapter extends RecyclerView.Adapter<RecordedAdapter.RecordedViewHolder>
        implements RefreshReceiver.RefreshListener {

    private final Context context;
    private final RecordingListFragment.RecordedListener listener;
    private final Drawable receivedIcon;
    private final Drawable madeIcon;
    private List<BlockLogEntry> items;
    private SparseBooleanArray selected;

    public RecordedAdapter(Context context, RecordingListFragment.RecordedListener listener) {
        this.context = context;
        this.listener = listener;
        receivedIcon = context.getResources().getDrawable(R.drawable.ic_call_received_black_24dp);
        madeIcon = context.getResources().getDrawable(R.drawable.ic_call_made_black_24dp);
        loadItems();
    }

    private void loadItems() {
        items = new ArrayList<>();
        selected = new SparseBooleanArray();
        for (Recording record : RecordsDatabase.getInstance(context).getAllRecords()) {
            BlockLogEntry item = new BlockLogEntry(record);
            FavouritesAdapter.loadContactInfo(context, item);
            items.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onRefresh(Intent data) {
        loadItems();
    }

    @Override
    public RecordedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordedViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_favourite_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecordedViewHolder holder, final int position) {
        final BlockLogEntry item = items.get(position);
        final Recording record = item.getRecord();

        holder.nameText.setText(item.getDisplayName());
        if (item.getPhoto() != null)
            holder.contactImage.setImageDrawable(item.getPhoto());
        holder.typeIcon.setImageDrawable(record.isRead() ? madeIcon : receivedIcon);
        long ts = record.getLastTime().getTimeInMillis() - record.getTime().getTimeInMillis();
        holder.timeText.setText(String.format("%.2f", ts / 1000f / 60f));
        holder.dateText.setText(new SimpleDateFormat("dd/MM HH:mm").format(record.getTime().getTime()));

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRecordingSelected(item);
            }
        });
        holder.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected.put(position, true);
                listener.onItemClicked(v, item, getSelectedItems());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.get(position, false))
                    selected.delete(position);
                else
                    selected.put(position, true);
                listener.onSelectionChanged(getSelectedItems());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selected.put(position, true);
                return listener.onItemLongClicked(v, item, getSelectedItems());
            }
        });
    }

    private BlockLogEntry[] getSelectedItems() {
        BlockLogEntry[] r = new BlockLogEntry[selected.size()];
        for (int i = 0; i < selected.size(); i++)
            r[i] = items.get(selected.keyAt(i));
        return r;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RecordedViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final ImageView contactImage;
        final TextView timeText;
        final TextView dateText;
        final ImageButton expandButton;
        final ImageButton playButton;
        final ImageView typeIcon;

        RecordedViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.favourite_name);
            dateText = (TextView) view.findViewById(R.id.favourite_date);
            timeText = (TextView) view.findViewById(R.id.favourite_time);
            playButton = (ImageButton) view.findViewById(R.id.favourite_play);
            expandButton = (ImageButton) view.findViewById(R.id.favourite_expand);
            contactImage = (ImageView) view.findViewById(R.id.favourite_contact_image);
            typeIcon = (ImageView) view.findViewById(R.id.favourite_type);
        }
    }
}
