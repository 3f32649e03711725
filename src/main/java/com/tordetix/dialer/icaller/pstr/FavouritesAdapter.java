/*
 * Shows favourite recordings in a RecyclerView. loadItems clears the list, raises the load counter
 * and starts a thread that reads recordings through loadRecords, fills in contact name and photo
 * for each, and posts one Message per item to a Handler on the constructing thread. handleMessage
 * appends only items tagged with the current load number, so a refresh discards late results from
 * an older load. Selection is kept as a set of adapter positions that each load resets. A long
 * press selects the row and passes every selected entry to the listener.
 */
package com.tordetix.dialer.icaller.pstr;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vma.icaller.screen.R;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.FavouriteViewHolder>
        implements Handler.Callback, RefreshReceiver.RefreshListener {

    private final Context context;
    /**
     * Built in the constructor with this as its callback, so it binds to the constructing thread's
     * Looper; the adapter must be created on a thread with a Looper. Every change to items then
     * happens on that thread.
     */
    private Handler handler;
    // message code that makes the handler refresh the whole list
    private static int doneWhat = 1;
    // number of the latest load; messages of an earlier load are dropped
    private int load;
    /**
     * Keys are adapter positions, not entries, so they would point at the wrong rows once the list
     * changes; loadItems therefore replaces this array with an empty one.
     */
    private SparseBooleanArray selected;
    /**
     * Replaced in loadItems and appended to in handleMessage; the loader thread only posts
     * messages and never touches the list itself.
     */
    private List<BlockLogEntry> items;
    private final Drawable receivedIcon;
    private final Drawable madeIcon;
    private final FavouritesFragment.FavouriteListener listener;

    /**
     * The first load uses notifyForEach true, so the list redraws as each favourite arrives
     * instead of staying empty until all are loaded.
     */
    public FavouritesAdapter(Context context, FavouritesFragment.FavouriteListener listener) {
        this.context = context;
        this.listener = listener;
        selected = new SparseBooleanArray();
        receivedIcon = context.getResources().getDrawable(R.drawable.ic_call_received_black_24dp);
        madeIcon = context.getResources().getDrawable(R.drawable.ic_call_made_black_24dp);

        this.handler = new Handler(this);
        loadItems(context, true);
    }

    /**
     * Static and free of adapter state so the loader thread can call it. It returns without
     * changes for an empty number or when READ_CONTACTS is not granted. It takes the first
     * matching contact's id and name, and decodes a photo only when the item has none yet. Any
     * exception is swallowed, possibly leaving the item partly filled.
     */
    static void loadContactInfo(Context context, BlockLogEntry item) {
        String phone = item.getRecord().getNumber();

        if (phone == null || phone.isEmpty())
            return;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Cursor c = null;
        try {
            String id = null;
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            c = context.getContentResolver().query(contactUri, projection, null, null, null);
            if (c.moveToFirst()) {
                id = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup._ID));
                item.setContactId(id);
                String name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                item.setDisplayName(name);

                if (item.getPhoto() == null) {
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
                    if (input != null) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), input);
                        item.setPhoto(bitmapDrawable);
                        input.close();
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * The list and selection are cleared and the view notified before the thread starts, so stale
     * rows disappear at once. thisLoad is captured so every message from this run carries its load
     * number.
     */
    private void loadItems(final Context context, final boolean notifyForEach) {
        items = new ArrayList<>();
        selected = new SparseBooleanArray();
        notifyDataSetChanged();
        final int thisLoad = ++load;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                RecordsDatabase db = RecordsDatabase.getInstance(context);
                ArrayList<Recording> records = loadRecords(db);

                for (Recording n : records) {
                    BlockLogEntry item = new BlockLogEntry(n);
                    loadContactInfo(context, item);

                    Message msg = Message.obtain();
                    // With notifyForEach, each item message has what set to doneWhat and redraws
                    // the list. Otherwise what stays 0 and items are appended silently. For
                    // example, three records with notifyForEach false post three messages with
                    // what 0, then one doneWhat message that has no item.
                    if (notifyForEach)
                        msg.what = doneWhat;

                    msg.obj = item;
                    msg.arg1 = thisLoad;
                    handler.sendMessage(msg);
                }

                // The closing message is needed when items were appended silently, and also when
                // there were no records, so that one doneWhat arrives in either case.
                if (!notifyForEach || records.size() == 0) {
                    Message msg = Message.obtain();
                    msg.what = doneWhat;
                    msg.arg1 = thisLoad;
                    handler.sendMessage(msg);
                }
            }
        };

        Thread t = new Thread(run);
        t.start();
    }

    /** The recordings that the list shows. */
    ArrayList<Recording> loadRecords(RecordsDatabase db) {
        return db.getFavourites();
    }

    @Override
    public FavouriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_favourite_list_item, parent, false);
        FavouriteViewHolder viewHolder = new FavouriteViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onRefresh(Intent intent) {
        loadItems(context, false);
    }

    @Override
    public void onBindViewHolder(final FavouriteViewHolder holder, final int position) {
        holder.item = items.get(position);

        holder.nameText.setText(holder.item.getDisplayName());

        if (holder.item.getPhoto() != null) {
            holder.contactImage.setImageDrawable(holder.item.getPhoto());
        } else {
            holder.contactImage.setImageResource(R.drawable.user);
        }

        if (holder.item.getRecord().isOutgoing())
            holder.typeIcon.setImageDrawable(madeIcon);
        else
            holder.typeIcon.setImageDrawable(receivedIcon);

        // Call length in milliseconds, from the start time to the last time. For example, 90000 ms
        // becomes 90000 / 1000 / 60 = 1.5 and is shown as 1.50 minutes; the decimal separator
        // follows the default locale.
        long ts = holder.item.getRecord().getLastTime().getTimeInMillis() - holder.item.getRecord().getTime().getTimeInMillis();


        holder.timeText.setText(String.format("%.2f", ts / 1000f / 60f));

        SimpleDateFormat f = new SimpleDateFormat("dd/MM HH:mm");
        holder.dateText.setText(f.format(holder.item.getRecord().getTime().getTime()));

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPlayClicked(holder.item);
            }
        });

        holder.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.showFavouritePopup(v, holder.item);
                }
            }
        });

        // A long press adds this row to the selection but never removes it, then passes the whole
        // selection to the listener. The listener's return value decides whether the long click is
        // consumed. The position is the one captured when the row was bound.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    if (!isSelected(position))
                        toggleSelection(position);
                    BlockLogEntry[] selectedItems = getSelectedItems();
                    return listener.showFavouritePopupForSelection(v, holder.item, selectedItems);
                }
                return false;
            }
        });
    }

    public boolean isSelected(int position) {
        return selected.get(position, false);
    }

    /**
     * Maps each selected position to its entry, in ascending position order as
     * getSelectedPositions returns them.
     */
    public BlockLogEntry[] getSelectedItems() {
        ArrayList<BlockLogEntry> selectedItems = new ArrayList<>();

        List<Integer> selectedPositions = getSelectedPositions();

        for (int pos : selectedPositions)
            selectedItems.add(items.get(pos));

        BlockLogEntry[] r = new BlockLogEntry[selectedItems.size()];
        r = selectedItems.toArray(r);
        return r;
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, and toggleSelection deletes entries
     * instead of storing false, so every key here is a selected position.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selected.size());
        for (int i = 0; i < selected.size(); i++) {
            positions.add(selected.keyAt(i));
        }

        return positions;
    }

    /**
     * Removing the key rather than storing false keeps selected.size() equal to the number of
     * selected rows. notifyItemChanged rebinds only that row.
     */
    public void toggleSelection(int position) {
        if (selected.get(position, false)) {
            selected.delete(position);
        } else {
            selected.put(position, true);
        }

        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Drops messages from older loads. For example, if a refresh raises load to 2 while the first
     * thread is still posting, messages tagged with arg1 1 are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.arg1 != load)
            return false;

        // obj is null only for the closing done message, which exists just to trigger the redraw
        // below.
        if (msg.obj != null) {
            BlockLogEntry item = (BlockLogEntry) msg.obj;
            items.add(item);
        }

        if (msg.what == doneWhat) {
            notifyDataSetChanged();
        }

        return false;
    }

    /**
     * item is set on each bind, and the click listeners read it at click time, so they always act
     * on the entry currently shown in the row. itemView holds the same view as the base class's
     * field of that name.
     */
    public class FavouriteViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final ImageView contactImage;
        public final TextView timeText;
        public final TextView dateText;
        public final ImageButton expandButton;
        public final ImageButton playButton;
        public final ImageView typeIcon;

        public BlockLogEntry item;
        public final View itemView;

        public FavouriteViewHolder(View view) {
            super(view);
            itemView = view;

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
