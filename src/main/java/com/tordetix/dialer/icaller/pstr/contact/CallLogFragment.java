/*
 * Shows the device call log in a swipe-to-refresh list. onCreateView builds the views and starts a
 * CallLogTask. The task reads the call log provider on a background thread into ContactItem rows,
 * each with a letter badge, a formatted time, a duration and a call type. Back on the UI thread it
 * hands them to the fragment's current adapter. A refresh swipe replaces the adapter and the item
 * list with empty ones, starts a new task and stops the spinner at once. The fields name, number,
 * photo and cursor are written by every task run as shared scratch state.
 */
package com.tordetix.dialer.icaller.pstr.contact;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.vma.icaller.screen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogFragment extends Fragment {
    /**
     * Replaced on each refresh; updateList reads this field when it runs, so a finishing task
     * fills the newest adapter, not the one that existed when the task started.
     */
    CallLogAdapter adapter;
    List<ContactItem> items;
    String name, number;
    RecyclerView recyclerView;
    Drawable photo;
    /**
     * Shared by every task run; assigned in loadCallLog and closed in its finally block.
     */
    Cursor cursor;
    SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_call_log, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.call_log_re);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.relative_re);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The new adapter gets an empty list and is attached right away, so the old rows
                // vanish until the started task finishes and calls setCalls with its own loaded
                // list.
                items = new ArrayList<>();
                adapter = new CallLogAdapter(getActivity(), "");
                new CallLogTask().execute();
                adapter.notifyDataSetChanged();
                adapter.setCalls(items);
                recyclerView.setAdapter(adapter);
                // The spinner stops as soon as the task is started, not when loading ends.
                refreshLayout.setRefreshing(false);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        items = new ArrayList<>();
        // This adapter is only attached in updateList, so the list stays empty until the first
        // load completes.
        adapter = new CallLogAdapter(getActivity(), "");
        CallLogTask callTask = new CallLogTask();
        callTask.execute();
        return view;
    }

    /**
     * loadCallLog always returns null, so the rows reach the UI thread through the loaded field
     * rather than the task result.
     */
    private class CallLogTask extends AsyncTask<Void, String, ArrayList<String>> {
        // Filled in the background, and only handed to the adapter on the UI thread once loaded
        List<ContactItem> loaded = new ArrayList<>();

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            return loadCallLog(params);
        }

        @Override
        protected void onPostExecute(ArrayList<String> list) {
            updateList(list);
        }

        /**
         * Reads every call log row in the provider's default sort order and turns each into a
         * ContactItem. Any exception, including one from a null cursor, ends the loop quietly and
         * keeps the rows gathered so far; the finally block closes the cursor.
         */
        protected ArrayList<String> loadCallLog(Void... params) {
            try {
                Uri uri = Uri.parse(CallLog.Calls.CONTENT_URI.toString());
                cursor =getActivity().getContentResolver().query(uri, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                while (cursor.moveToNext()) {
                    // The column index depends only on the cursor's layout, not on the row, so
                    // this check keeps or skips every row alike.
                    if (cursor.getColumnIndex(CallLog.Calls.NUMBER) > 0) {
                        int nameColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                        int phoneColumn = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                        String type = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
                        long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                        long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
                        // A fresh random Material colour is picked per row, so the same caller's
                        // badge colour can change between loads.
                        int color = ColorGenerator.MATERIAL.getRandomColor();
                        TextDrawable drawable;
                        // An empty cached name gives a row named Unknown with a + badge; otherwise
                        // the badge shows the upper-cased first letter of the name.
                        if (TextUtils.isEmpty(cursor.getString(nameColumn))) {
                            name = "Unknown";
                            number = cursor.getString(phoneColumn);
                            drawable = TextDrawable.builder().buildRound("+", color);
                        } else {
                            name = cursor.getString(nameColumn);
                            number = cursor.getString(phoneColumn);
                            String firstChar = String.valueOf(name.charAt(0));
                            drawable = TextDrawable.builder().buildRound(firstChar.toUpperCase(), color);
                        }
                        photo = drawable;
                        // Day/month and 24-hour time with no year, in the default locale and time
                        // zone.
                        String timePattern = "dd/MM HH:mm";
                        SimpleDateFormat sdf = new SimpleDateFormat(timePattern);
                        String time = sdf.format(new Date(date));
                        String length = "";
                        // Duration is in seconds, and minutes are not capped at 60. For 125 s, mn
                        // = 2 and sec = 125 % 3600 % 60 = 5, giving 2m 5s. For 3725 s, mn = 62 and
                        // sec = 5.
                        long mn = duration / 60;
                        long sec = duration % 3600 % 60;
                        length += mn + "m " + sec + "s";
                        String callTypeDescription = null;
                        // A type other than incoming, outgoing or missed leaves the description
                        // null. A non-numeric type makes parseInt throw, which ends the whole
                        // load.
                        switch(Integer.parseInt(type)) {
                            case CallLog.Calls.INCOMING_TYPE:
                                callTypeDescription = "Incoming";
                                break;
                            case CallLog.Calls.OUTGOING_TYPE:
                                callTypeDescription = "Outgoing";
                                break;
                            case CallLog.Calls.MISSED_TYPE:
                                callTypeDescription = "Missed";
                                break;
                        }
                        ContactItem item = new ContactItem();
                        item.setPhoto(photo);
                        item.setName(name);
                        item.setNumber(number);
                        item.setType(callTypeDescription);
                        item.setDuration(length);
                        item.setDate(time);
                        loaded.add(item);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after loading: swaps the fragment's items for the loaded rows,
         * then reattaches the adapter so the RecyclerView rebinds and the spinner is cleared.
         */
        protected void updateList(ArrayList<String> result) {
            super.onPostExecute(result);
            items = loaded;
            adapter.setCalls(items);
            recyclerView.setAdapter(adapter);
            refreshLayout.setRefreshing(false);
        }
    }
}
