/*
 * Feeds a RecyclerView with the stored contact entries. loadItems reads every entry from the
 * contacts database on a new thread and adds a name and letter avatar from the phone's contacts.
 * It then posts each entry to a Handler created on the adapter's thread, where handleMessage
 * appends it to items and notifies the view. Clicks mark a row selected and pass its entry to the
 * fragment's listener. onRefresh, reached through the refresh receiver, restarts the whole load.
 */
package com.tordetix.dialer.icaller.pstr;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.vma.icaller.screen.R;

import java.util.ArrayList;
import java.util.List;

public class BlockListAdapter extends RecyclerView.Adapter implements Handler.Callback, RefreshReceiver.RefreshListener {
  /**
   * Message what code that makes handleMessage call notifyDataSetChanged. Messages keeping the
   * default what of 0 only append their entry.
   */
  private static int refreshWhat = 1;
  View inflatedView;
  private List<BlockedContactEntry> items;
  private final BlockListFragment.BlockContactListener listener;
  private Handler handler;
  private SparseBooleanArray selectedItems;
  /**
   * Counts the loads started; handleMessage drops the messages of any load but the latest.
   */
  private int loadCount;

  Context context;

  public BlockListAdapter(Context context, BlockListFragment.BlockContactListener listener) {
    this.context = context;
    this.listener = listener;
    // The Handler binds to the looper of the constructing thread, so the adapter must be built on
    // the UI thread for items to be changed and notified there.
    this.handler = new Handler(this);
    this.selectedItems = new SparseBooleanArray();
    this.loadItems(context, true);
  }

  /**
   * Runs on the loading thread. The label is always the raw number. The display name and avatar
   * are set only when READ_CONTACTS is granted and the phone's contacts contain a match for the
   * number.
   */
  private void loadContactInfo(Context context, BlockedContactEntry item) {
    String phoneNumber = item.getEntry().getPhoneNumber();
    item.setLabel(phoneNumber);
    if (phoneNumber != null && !phoneNumber.isEmpty()) {
      if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
        return;
      } else {
          try {
              String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.Contacts._ID};
              // Encodes the number into a phone lookup URI so the contacts provider matches it
              // against stored numbers.
              Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
              ContentResolver mContentResolver = context.getContentResolver();
              Cursor c = mContentResolver.query(lookupUri, projection, null, null, null);
              if (c.moveToFirst()) {
                String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                String name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                item.setDisplayName(name);
                // The first character of the contact name becomes the avatar letter.
                String CapitalLetter = String.valueOf(name.charAt(0));
                int color = ColorGenerator.MATERIAL.getRandomColor();
                TextDrawable draw = TextDrawable.builder().buildRound(CapitalLetter, color);
                if (name != null) {
                  item.putDrawable(draw);
                }
              }
              c.close();
          }catch (Exception ex){

          }
      }
    }
  }

  /**
   * Replaces items and the selection at once on the caller's thread and notifies the view, so the
   * list is empty until the first message arrives.
   */
  private void loadItems(final Context context, final boolean forceNotify) {
    items = new ArrayList<BlockedContactEntry>();
    selectedItems = new SparseBooleanArray();
    notifyDataSetChanged();
    final int load = ++loadCount;
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        ArrayList<ContactEntry> contacts = ContactsDatabase.getInstance(context).getContacts();
        for (ContactEntry contactEntry : contacts) {
          final BlockedContactEntry call = new BlockedContactEntry(contactEntry);
          loadContactInfo(context, call);
          Message message = Message.obtain();
          message.arg1 = load;
          // With forceNotify, each entry carries the refresh code and the list is notified after
          // every add. Without it, entries are appended silently and one final message notifies
          // once. For example, three entries give three notifications when forced and one when
          // not.
          if(forceNotify){
            message.what = refreshWhat;
          }
          message.obj = call;
          handler.sendMessage(message);
        }
        // This extra message carries no entry. It covers the non-forced case and also an empty
        // database on the first load, where no per-entry message would ever notify.
        if(!forceNotify || contacts.size() == 0) {
          Message message = Message.obtain();
          message.arg1 = load;
          message.what = refreshWhat;
          handler.sendMessage(message);
        }
      }
    };

    Thread th = new Thread(runnable);
    th.start();
  }

  @Override
  public BlockListAdapter.BlockListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((BlockListViewHolder) holder, position);
  }

  public BlockListAdapter.BlockListViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    BlockListViewHolder holder;
    try {
     inflatedView = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.block_list_item, parent, false);
    }catch (Exception ex){

    }
    holder = new BlockListViewHolder(inflatedView);
    return holder;
  }

  @Override
  public void onRefresh(Intent data) {
    // Reloads without per-entry notifications, so the list redraws once when loading is done.
    this.loadItems(context, false);
  }

  public void bindItem(final BlockListViewHolder holder, final int position) {
    holder.item = items.get(position);
    holder.numberText.setText(holder.item.getDisplayName());
    if(holder.item.getDrawable() != null) {
      holder.avatar.setImageDrawable(holder.item.getDrawable());
    }
    holder.root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(listener != null){
          // Clicks only ever add a position to the selection; clicking a selected row again leaves
          // it selected.
          if(!isSelected(position)){
            toggleSelection(position);
          }
          listener.onItemClick(v, holder.item);
        }
      }
    });
    // Restores the selected state because a recycled view may still carry the state of another
    // position.
    holder.itemView.setSelected(selectedItems.get(position, false));
  }

  /**
   * Indicates if the item at position position is selected
   * @param pos Position of the item to check
   * @return true if the item is selected, false otherwise
   */
  public boolean isSelected(int pos) {
    return selectedItems.get(pos, false);
  }

  /**
   * Toggle the selection status of the item at a given position
   * @param pos Position of the item to toggle the selection status for
   */
  public void toggleSelection(int pos) {
    if (selectedItems.get(pos, false)) {
      selectedItems.delete(pos);
    }
    else {
      selectedItems.put(pos, true);
    }
    // Redraws only this row, so onBindViewHolder applies the new selected state.
    notifyItemChanged(pos);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public boolean handleMessage(Message message) {
      try {
          if (message.arg1 != loadCount)
              return false;
          // Entries arrive in the order the database returned them, and items keeps that order.
          if (message.obj != null)
              items.add((BlockedContactEntry) message.obj);

          if (message.what == refreshWhat) {
              notifyDataSetChanged();
          }
      }catch (Exception ex){

      }
    // Returning false lets the plain Handler's own handleMessage run as well, and that does
    // nothing here.
    return false;
  }

  public class BlockListViewHolder extends RecyclerView.ViewHolder {
      public ImageView avatar;
      public View root;
      public TextView numberText;
      public BlockedContactEntry item;

      public BlockListViewHolder(View view) {
      super(view);
          try {
              root = view;
              numberText = (TextView) view.findViewById(R.id.contact_number);
              avatar = (ImageView) view.findViewById(R.id.block_list_profile);
          }
          catch (Exception ex){

          }
      }
  }
}
