/*
 * Shows a list of drawable resource ids as selectable background thumbnails and stores the chosen
 * index as a string through PrefsHelper under bgIndexKey. Binding reads that stored index to pick
 * the checked or unchecked drawable for each row. A short click on a card writes the new position
 * and refreshes both the old and the new row, so one row looks checked at a time. The view holder
 * forwards card clicks and long clicks to a listener that each bind replaces.
 */
package com.tordetix.dialer.icaller.main.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.tordetix.dialer.icaller.main.backgrounds.PrefsHelper;
import com.vma.icaller.screen.R;

import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {

    /**
     * Resource ids in display order; the list position of an id is the same number that is stored
     * as the selected background index.
     */
    private ArrayList<Integer> imageIds = new ArrayList<>();

    public BackgroundAdapter(ArrayList<Integer> imageIds) {
        this.imageIds = imageIds;
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.background_recycler_item, parent, false);
        return new BackgroundViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final BackgroundViewHolder holder, final int position) {

        holder.image.setImageResource(imageIds.get(position));
        // The stored background index is shown as checked
        if (Integer.parseInt(PrefsHelper.getString(holder.context, PrefsHelper.bgIndexKey, "0")) == position) {
            holder.checkBox.setImageResource(R.drawable.chk_checked);
        } else {
            holder.checkBox.setImageResource(R.drawable.chk_unchecked);
        }
        // A fresh listener is set on every bind, so a recycled holder does not keep the callback
        // of its previous row; pos comes from getAdapterPosition at click time, not from the bound
        // position.
        holder.setListener(new BackgroundViewHolder.BackgroundClickListener() {
            @Override
            public void onItemClick(View v, int pos, boolean isLongClick) {
                if (v.getId() == R.id.background_cardview) {
                    // Long clicks reach this listener too but leave the selection unchanged.
                    if (!isLongClick) {
                        // The old index is read before it is overwritten so both affected rows are
                        // rebound; e.g. moving from 2 to 5 stores "5", then calls
                        // notifyItemChanged(2) and notifyItemChanged(5), and rebinding swaps their
                        // checkbox images. A missing key parses as 0.
                        int previousPosition = Integer.parseInt(PrefsHelper.getString(holder.context, PrefsHelper.bgIndexKey, "0"));
                        PrefsHelper.putString(holder.context, PrefsHelper.bgIndexKey, String.valueOf(pos));
                        notifyItemChanged(previousPosition);
                        notifyItemChanged(pos);
                    }
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        return imageIds.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public BackgroundClickListener listener;
        RoundedImageView image;
        Context context;
        ImageView checkBox;
        CardView card;

        BackgroundViewHolder(View parent) {
            super(parent);
            checkBox = parent.findViewById(R.id.bg_checkbox_img);
            image = parent.findViewById(R.id.background_imageview);
            card = parent.findViewById(R.id.background_cardview);
            card.setOnClickListener(this);
            card.setOnLongClickListener(this);
            context = parent.getContext();
        }

        public void setListener(BackgroundClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getAdapterPosition(), false);
        }


        @Override
        public boolean onLongClick(View v) {
            listener.onItemClick(v, getAdapterPosition(), true);
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }

        public interface BackgroundClickListener {
            void onItemClick(View v, int pos, boolean isLongClick);
        }
    }
}
