/*
 * Binds starred contacts to a RecyclerView list, one FavouriteViewHolder per row with a photo,
 * name, number and call button. bindItem stores the row's position and number in the holder. The
 * holder's listeners use them to dial that number, or to re-run the starred-phone query and open
 * the contact at the same position. It uses the favourite layout and view ids, and its tap query
 * adds the same starred filter that FavouriteFragment uses.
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

public class FavouriteAdapter extends RecyclerView.Adapter {
    /**
     * Must be a ContactsMainActivity; used for the provider query, the permission check and
     * starting activities.
     */
    ContactsMainActivity activity;
    private List<ContactItem> items;

    public class FavouriteViewHolder extends RecyclerView.ViewHolder {
        String label;
        String phoneNumber;
        Drawable photo;
        /**
         * Set by bind and read on tap to choose the provider row.
         */
        int position;
        ImageView callButton;
        ImageView photoView;
        TextView nameView, numberView;
        LinearLayout infoLayout;

        public FavouriteViewHolder(View itemView, int viewType) {
            super(itemView);
                callButton = (ImageView) itemView.findViewById(R.id.ccbtn_fv);
                photoView = (ImageView) itemView.findViewById(R.id.pic_fv);
                nameView = (TextView) itemView.findViewById(R.id.name_fv);
                numberView = (TextView) itemView.findViewById(R.id.no_fv);
                infoLayout = (LinearLayout) itemView.findViewById(R.id.ppcall);
                infoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Same query as the favourites list, so the row position matches
                            String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC";
                            String select = ContactsContract.CommonDataKinds.Phone.STARRED + "='1'";
                            Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                            // The position matches only while FavouriteFragment keeps every row of
                            // this query in the same order. A position beyond the cursor's end
                            // opens nothing, but the cursor is still closed.
                            Cursor cursor = activity.getContentResolver().query(contactUri, null, select, null, sortOrder);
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
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:"+phoneNumber));
                            // Without the CALL_PHONE permission the tap is ignored, and no request
                            // is made.
                            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            activity.startActivity(intent);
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
     * The second argument is not stored, and an activity that is not a ContactsMainActivity makes
     * the cast throw.
     */
    public FavouriteAdapter(Activity activity, String fragment) {
        this.activity = (ContactsMainActivity) activity;
    }

    /**
     * Unlike ContactAdapter.createHolder, an inflation failure is not caught here and reaches the
     * RecyclerView.
     */
    public FavouriteViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_adapter_favourite, parent, false);
        FavouriteViewHolder holder = new FavouriteViewHolder(view, viewType);
        return holder;
    }

    /**
     * The position stored in the holder is the adapter position at bind time; the info listener
     * uses it later.
     */
    public void bindItem(FavouriteViewHolder holder, int position) {
        holder.bind(position, items.get(position).getName(), items.get(position).getNumber(), items.get(position).getPhoto());
        holder.nameView.setText(items.get(position).getName());
        holder.numberView.setText(items.get(position).getNumber());
        holder.photoView.setImageDrawable(items.get(position).getPhoto());
    }

    public void setItems(List<ContactItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FavouriteViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FavouriteViewHolder mainHolder = createHolder(parent, viewType);
        return mainHolder;
    }
}
