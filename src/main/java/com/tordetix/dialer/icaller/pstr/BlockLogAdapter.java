/*
 * Feeds a RecyclerView with call records read from the contacts database, each wrapped in a
 * BlockLogEntry with an optional contact name and letter avatar. Loading runs on a new thread that
 * looks up each record's number in the phone's contacts. It then posts the entry to a Handler on
 * the adapter's thread, where handleMessage appends it and notifies the view. Rows show the name,
 * formatted start time and avatar. Clicks and long clicks mark a row selected and hand its entry
 * to the fragment's listener, and onRefresh reloads everything.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BlockLogAdapter extends RecyclerView.Adapter implements Handler.Callback, RefreshReceiver.RefreshListener {
  /**
   * Message what code that triggers notifyDataSetChanged; messages with the default what of 0 only
   * append their entry.
   */
  private static int refreshWhat = 1;
  private List<BlockLogEntry> items;
  private final BlockLogFragment.BlockLogListener listener;
  private Handler handler;
  private SparseBooleanArray selectedItems;
  /**
   * Counts the loads started; handleMessage drops the messages of any load but the latest.
   */
  private int loadCount;
  /**
   * Kept so that onRefresh can reload with the same context the adapter was built with.
   */
  private final Context context;

  public BlockLogAdapter(final Context context, BlockLogFragment.BlockLogListener listener) {
    this.context = context;
    this.listener = listener;
    // Bound to the constructing thread's looper, so items are only changed and notified on that
    // thread, normally the UI thread.
    this.handler = new Handler(this);
    this.selectedItems = new SparseBooleanArray();
    this.loadItems(context, true);
  }

  /**
   * Runs on the loading thread. Nothing is set unless the number is non-empty, READ_CONTACTS is
   * granted and the contacts provider finds a match. Recording.getNumber returns an empty string,
   * never null, for a missing number.
   */
  private void loadContactInfo(Context context, BlockLogEntry item) {
      String phoneNumber = item.getRecord().getNumber();
    if (phoneNumber != null && !phoneNumber.isEmpty()) {
      if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
        return;
      } else
          try {
              String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.Contacts._ID};
              Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
              ContentResolver mContentResolver = context.getContentResolver();
              Cursor cursor = mContentResolver.query(lookupUri, projection, null, null, null);

              if (cursor.moveToFirst()) {
                  // Stores the matched contact's id on the entry, next to its name and avatar.
                  item.setContactId(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                  String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                  item.setDisplayName(name);
                  // The first character of the contact name becomes the letter drawn on the
                  // avatar.
                  String CapitalLetter = String.valueOf(name.charAt(0));
                  int color = ColorGenerator.MATERIAL.getRandomColor();
                  TextDrawable draw = TextDrawable.builder().buildRound(CapitalLetter, color);
                  item.setPhoto(draw);
              }
              cursor.close();
          } catch (Exception ex) {

          }
    }
  }

  /**
   * Clears items and the selection immediately on the caller's thread and notifies the view; the
   * list refills as messages from the loading thread arrive.
   */
  private void loadItems(final Context context, final boolean forceNotify) {
    items = new ArrayList<BlockLogEntry>();
    selectedItems = new SparseBooleanArray();
    notifyDataSetChanged();
    final int load = ++loadCount;
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        ArrayList<Recording> callLogs = ContactsDatabase.getInstance(context).getCallLogs();
        for (Recording callLogEntry : callLogs) {
          BlockLogEntry blockLogEntry = new BlockLogEntry(callLogEntry);
          loadContactInfo(context, blockLogEntry);
          Message message = Message.obtain();
          message.arg1 = load;
          // When forced, every entry triggers its own notification. Otherwise entries are added
          // quietly and the final message below notifies once.
          if(forceNotify) {
            message.what = refreshWhat;
          }
          message.obj = blockLogEntry;
          handler.sendMessage(message);
        }
        // Also needed for an empty result on the first load, since no per-entry message would
        // notify the view.
        if(!forceNotify || callLogs.size() == 0) {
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
  public BlockLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((BlockLogViewHolder) holder, position);
  }

  public BlockLogViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.block_log_item, parent, false);
    BlockLogViewHolder holder = new BlockLogViewHolder(view);
    return holder;
  }

  @Override
  public void onRefresh(Intent data) {
    // Non-forced reload: all entries are appended first and the view is notified a single time.
    this.loadItems(context, false);
  }

  public void bindItem(final BlockLogViewHolder holder, final int position) {
    holder.item = items.get(position);
    holder.numberText.setText(holder.item.getDisplayName());
    if(holder.item.getPhoto() != null) {
      holder.avatar.setImageDrawable(holder.item.getPhoto());
    }

    // Pattern gives the two-digit month and day, the abbreviated weekday, then 12-hour time with
    // an AM/PM marker, in the default locale.
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd, E hh:mm a");
    // Recording.getTime falls back to the current time when no start time is stored, so such rows
    // show the moment of binding.
    holder.timeText.setText(sdf.format(holder.item.getRecord().getTime().getTime()));
    holder.root.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        if(listener != null){
          if(!isSelected(position)){
            toggleSelection(position);
          }
          // The long click counts as consumed only when the listener returns true; without a
          // listener it is never consumed.
          return listener.onItemAction(v, holder.item);
        }
        return false;
      }
    });
    holder.root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(listener != null){
          if(!isSelected(position)){
            toggleSelection(position);
          }
          // A plain click ignores the listener's return value.
          listener.onItemAction(v, holder.item);
        }
      }
    });

    // Reapplies the selected state, because a recycled view may hold the state of a different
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
    // Rebinds just this row so its selected state is shown.
    notifyItemChanged(pos);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public boolean handleMessage(Message message) {
    if(message.arg1 != loadCount)
      return false;
    // Messages with no entry, such as the final refresh message, only trigger notification.
    if(message.obj != null)
      items.add((BlockLogEntry) message.obj);

    if(message.what == refreshWhat){
      notifyDataSetChanged();
    }
    // Returning false lets the plain Handler's own handleMessage run too, and that does nothing
    // here.
    return false;
  }



  public class BlockLogViewHolder extends RecyclerView.ViewHolder {
    public ImageView avatar;
    public final View root;
    public TextView numberText;
    public TextView timeText;
    public BlockLogEntry item;

    public BlockLogViewHolder(View view) {
      super(view);
      root = view;
      numberText = (TextView) view.findViewById(R.id.text_number);
      timeText = (TextView) view.findViewById(R.id.text_time);
      avatar = (ImageView) view.findViewById(R.id.profile_image);
    }
  }
}
