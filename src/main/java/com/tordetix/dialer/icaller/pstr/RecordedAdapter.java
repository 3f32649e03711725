/*
 * The Recorded tab's rows: FavouritesAdapter's rows over every saved recording. A tap selects or
 * deselects a row; the play button, the expand button and a long press go to the
 * RecordedListener, the last two with the selection.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class RecordedAdapter extends FavouritesAdapter {

    private final RecordingListFragment.RecordedListener recordedListener;

    public RecordedAdapter(Context context, RecordingListFragment.RecordedListener listener) {
        // The base class gets no FavouriteListener. The handlers set in onBindViewHolder send the
        // play, expand, tap and long-press events of these rows to recordedListener.
        super(context, null);
        this.recordedListener = listener;
    }

    /**
     * Every stored recording becomes a row.
     */
    @Override
    ArrayList<Recording> loadRecords(RecordsDatabase db) {
        return db.getAllRecords();
    }

    @Override
    public void onBindViewHolder(final FavouriteViewHolder holder, final int position) {
        // The base binding fills the row. Each setOnClickListener or setOnLongClickListener call
        // below replaces whatever listener that binding left on the same view.
        super.onBindViewHolder(holder, position);

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordedListener.onRecordingSelected(holder.item);
            }
        });

        holder.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is selected first, so the selection handed on always includes this row.
                // A row that is already selected stays selected rather than being toggled off.
                if (!isSelected(position))
                    toggleSelection(position);
                recordedListener.onItemClicked(v, holder.item, getSelectedItems());
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the same row deselects it, and the listener receives the updated
                // selection.
                toggleSelection(position);
                recordedListener.onSelectionChanged(getSelectedItems());
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!isSelected(position))
                    toggleSelection(position);
                // The listener's boolean tells the view whether the long press was consumed.
                return recordedListener.onItemLongClicked(v, holder.item, getSelectedItems());
            }
        });
    }
}
