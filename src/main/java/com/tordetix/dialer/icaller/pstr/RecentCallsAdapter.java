/*
 * ListView adapter over the phone's recent calls (CallLog), newest first, for the dialog in which
 * CallblockerActivity adds a recent caller to the block list. Each row shows the cached contact
 * name (or the number when there is none) above the number; getItem gives the RecentCallItem.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RecentCallsAdapter extends BaseAdapter {

    private final Context context;
    private final List<RecentCallItem> items = new ArrayList<>();

    public RecentCallsAdapter(Context context) {
        this.context = context;
        loadItems();
    }

    private void loadItems() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME}, null, null,
                    CallLog.Calls.DEFAULT_SORT_ORDER);
            while (cursor != null && cursor.moveToNext()) {
                RecentCallItem item = new RecentCallItem();
                item.number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                item.name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                items.add(item);
            }
        } catch (SecurityException e) {
            // Without READ_CALL_LOG the list stays empty.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        RecentCallItem item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(
                item.name == null || item.name.isEmpty() ? item.number : item.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.number);
        return view;
    }

    public static class RecentCallItem {
        public String number;
        public String name;
    }
}
