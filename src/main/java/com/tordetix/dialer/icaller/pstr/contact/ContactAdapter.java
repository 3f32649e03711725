/*
 * Binds contact rows to a RecyclerView list, one ContactViewHolder per row with a photo, name,
 * number and call button. bindItem copies the row's position and number into the holder, and the
 * holder's two click listeners read them back. The call button dials that number. Tapping the text
 * area re-queries the contacts provider to open the matching contact. Items come in through
 * setItems and are read on every bind, so their order must stay in step with the provider query
 * used on tap.
 */
package com.tordetix.dialer.icaller.pstr.contact;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vma.icaller.screen.R;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter {
    ContactsMainActivity activity;
    private List<ContactItem> items;
    /**
     * Holds the most recently created holder; createHolder returns it.
     */
    ContactViewHolder viewHolder;

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        String label;
        String phoneNumber;
        Drawable photo;
        /**
         * Row index from the last bind, used on tap to pick the matching provider row.
         */
        int position;
        ImageView callButton;
        ImageView photoView;
        TextView nameView, numberView;
        LinearLayout infoLayout;

        public ContactViewHolder(View itemView, int viewType) {
            super(itemView);
                callButton = (ImageView) itemView.findViewById(R.id.ccbtn);
                photoView = (ImageView) itemView.findViewById(R.id.pic);
                nameView = (TextView) itemView.findViewById(R.id.name);
                numberView = (TextView) itemView.findViewById(R.id.no);
                infoLayout = (LinearLayout) itemView.findViewById(R.id.info);
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:"+phoneNumber));
                        // Without the CALL_PHONE permission the tap does nothing, and no
                        // permission request is made.
                        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        activity.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Looks up the row's contact by its position in the name-sorted phone list
                        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC";
                        Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                        // Runs the same phone query and order as ContactsFragment.loadContacts.
                        // The position points at the same row only while the list keeps every row
                        // of that query in that order; a position past the end opens nothing.
                        Cursor cursor = activity.getContentResolver().query(contactUri, null, null, null, sortOrder);
                        if (cursor.moveToPosition(position)) {
                            long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                            intent.setData(uri);
                            intent.putExtra("finishActivityOnSaveCompleted", true);
                            activity.startActivity(intent);
                        }
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            });
        }

        public void bind(int position, String label, String phoneNumber, Drawable photo) {
            this.position = position;
            this.label = label;
            this.phoneNumber = phoneNumber;
            this.photo = photo;
        }
    }

    /**
     * The activity must be a ContactsMainActivity or the cast throws; the second argument is not
     * stored.
     */
    public ContactAdapter(Activity activity, String fragment) {
        this.activity = (ContactsMainActivity) activity;
    }

    /**
     * If inflation throws, the exception is swallowed and the previously created holder, or null,
     * is returned.
     */
    public ContactViewHolder createHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_adapter_contact, parent, false);
            viewHolder = new ContactViewHolder(view, viewType);
        } catch (Exception e) {
        }
        return viewHolder;
    }

    /**
     * Passes the position and number to the holder for its click listeners, then shows the name,
     * number and photo in the row's views.
     */
    public void bindItem(ContactViewHolder holder, int position) {
        holder.bind(position, items.get(position).getName(), items.get(position).getNumber(), items.get(position).getPhoto());
        holder.nameView.setText(items.get(position).getName());
        holder.numberView.setText(items.get(position).getNumber());
        holder.photoView.setImageDrawable(items.get(position).getPhoto());
    }

    public void setItems(List<ContactItem> items) {
        this.items = items;
    }

    /**
     * Zero until setItems is called with a non-null list.
     */
    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContactViewHolder mainHolder = createHolder(parent, viewType);
        return mainHolder;
    }
}
