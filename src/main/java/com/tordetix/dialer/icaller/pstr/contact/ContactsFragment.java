/*
 * Shows every phone entry from the contacts provider in a swipe-to-refresh list sorted by display
 * name. onCreateView sets up the RecyclerView and starts a ContactsLoadTask. The task reads the
 * phone rows on a background thread and builds a ContactItem with a thumbnail or a letter badge
 * for each. On the UI thread it gives the list to the fragment's current adapter and attaches it.
 * A refresh swipe attaches a new empty adapter first, so the list clears until the new task
 * finishes. ContactAdapter repeats this query when a row's info area is tapped, so the row order
 * must match it.
 */
package com.tordetix.dialer.icaller.pstr.contact;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment {
    List<ContactItem> items;
    /**
     * Replaced on each refresh; updateList uses whichever adapter this holds when the task
     * finishes.
     */
    ContactAdapter adapter;
    RecyclerView recyclerView;
    Drawable photo;
    Cursor cursor;
    SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_contact, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.contact_lin);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Attaching the empty adapter before the task starts clears the list at once. The
                // notifyDataSetChanged call that follows only affects that empty adapter.
                items = new ArrayList<>();
                adapter = new ContactAdapter(getActivity(), "");
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
                new ContactsLoadTask().execute();
                adapter.notifyDataSetChanged();
                // The spinner stops immediately rather than when loading completes.
                refreshLayout.setRefreshing(false);
            }
        });
        items = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.contact_re);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        // Not attached until the first load finishes, so the list shows nothing before then.
        adapter = new ContactAdapter(getActivity(), "");
        ContactsLoadTask contactsTask = new ContactsLoadTask();
        contactsTask.execute();
        return view;
    }

    private class ContactsLoadTask extends AsyncTask<Void, String, ArrayList<String>> {
        // Filled in the background, and only handed to the adapter on the UI thread once loaded
        List<ContactItem> loaded = new ArrayList<>();

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            return loadContacts(params);
        }

        @Override
        protected void onPostExecute(ArrayList<String> dataList) {
            updateList(dataList);
        }

        /**
         * Queries all columns of the phone table by display name ascending, so a contact with
         * several numbers gives several rows. Exceptions end the loop quietly and keep the rows
         * read so far; the cursor is closed in finally.
         */
        protected ArrayList<String> loadContacts(Void... params) {
            String firstChar;
            try {
                Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC";
                cursor = getActivity().getContentResolver().query(contactUri, null, null, null, sortOrder);
                while (cursor.moveToNext()) {
                    // The column index does not vary by row, so this keeps or skips every row
                    // alike.
                    if (cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER) > 0) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        String thumbnail = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                        Drawable drawable;
                        int color = ColorGenerator.MATERIAL.getRandomColor();
                        // A thumbnail URI means the entry has a photo. If reading it throws
                        // IOException, the bitmap stays null and the drawable is built without
                        // one.
                        if (thumbnail != null) {
                            Bitmap b = null;
                            try {
                                b = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse(thumbnail));
                            } catch (IOException io) {
                                io.printStackTrace();
                            }
                            drawable = new BitmapDrawable(getResources(), b);
                        } else {
                            // Without a photo, an empty name gives a + badge; otherwise the badge
                            // shows the upper-cased first letter, on a random Material colour.
                            firstChar = TextUtils.isEmpty(name) ? "+" : String.valueOf(name.charAt(0));
                            drawable = TextDrawable.builder().buildRound(firstChar.toUpperCase(), color);
                        }
                        photo = drawable;
                        ContactItem item = new ContactItem();
                        item.setPhoto(photo);
                        item.setName(name);
                        item.setNumber(number);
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
         * Runs on the UI thread. Unlike CallLogFragment, it leaves the refresh spinner alone,
         * since onRefresh already stopped it.
         */
        protected void updateList(ArrayList<String> result) {
            super.onPostExecute(result);
            items = loaded;
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        }
    }
}
