/*
 * Binds a list of ContactItem entries, supplied through setCalls, to call-log rows showing name,
 * number, duration, date, a direction icon and a photo or placeholder. Each row's holder keeps a
 * copy of its bound values, and its click listener reads them to place a call through the owning
 * ContactsMainActivity. With no list set, the adapter reports zero items.
 */
package com.tordetix.dialer.icaller.pstr.contact;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vma.icaller.screen.R;

import java.util.List;

/**
 * Provides views for RecyclerView of call logs
 */

public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder> {

    /**
     * Set by the constructor, which casts the given Activity and so throws ClassCastException for
     * any other activity type; it is used both to check the call permission and to start the call.
     */
    public ContactsMainActivity activity;

    /**
     * May be null until setCalls runs; getItemCount treats null as an empty list.
     */
    public List<ContactItem> calls;


    public class CallLogViewHolder extends RecyclerView.ViewHolder {
        ImageView profilePic, phoneType;
        TextView nameView, numberView, dateView, timeView;

        /**
         * Refreshed by setData on every bind because holders are recycled across positions; the
         * click listener reads these fields at click time, so it acts on the row currently shown.
         */
        int position;
        String name, number, type, time, date;

        RelativeLayout container;

        public CallLogViewHolder(ViewGroup v, int viewType) {
            super(v);

            profilePic = (ImageView) v.findViewById(R.id.profile_pic);
            phoneType = (ImageView) v.findViewById(R.id.phone_type);
            nameView = (TextView) v.findViewById(R.id.phone_name);
            numberView = (TextView) v.findViewById(R.id.phone_number);
            dateView = (TextView) v.findViewById(R.id.phone_date);
            timeView = (TextView) v.findViewById(R.id.phone_time);
            container = (RelativeLayout) v.findViewById(R.id.relative1);


            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    try {

                        Log.d("name",""+name);
                        Log.d("number",""+number);
                        Log.d("pos",""+position);

                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + number));

                        // Without CALL_PHONE granted, the tap does nothing and no permission
                        // request is made; exceptions from starting the call are swallowed.
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                            return;

                        activity.startActivity(intent);
                    }
                    catch (Exception e)
                    {

                    }
                }
            });

        }

        public void setData(int position, String name, String number, String type, String time, String date) {
            this.position = position;
            this.name = name;
            this.number = number;
            this.type = type;
            this.time = time;
            this.date = date;
        }

    }

   public CallLogAdapter(Activity activity, String type) {
       this.activity = (ContactsMainActivity) activity;
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // layout root must be a ViewGroup for the cast to succeed.
        ViewGroup v = (ViewGroup)
                LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_adapter_call_log,
                        parent, false);

        CallLogViewHolder vh = new CallLogViewHolder(v, viewType);
        return vh;
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder holder, final int position) {

        holder.setData(position, calls.get(position).getName(),
                calls.get(position).getNumber(), calls.get(position).getType(),
                calls.get(position).getDuration(), calls.get(position).getDate());

        holder.nameView.setText(calls.get(position).getName());
        holder.numberView.setText(calls.get(position).getNumber());
        holder.timeView.setText(calls.get(position).getDuration());
        holder.dateView.setText(calls.get(position).getDate());

        // The icon is cleared before the checks because holders are recycled; without this, a row
        // would keep the arrow of the call it showed before.
        try{
            // other call types (rejected, blocked, voicemail) have no type and no icon
            holder.phoneType.setImageDrawable(null);
            if("Outgoing".equals(calls.get(position).getType())){
                holder.phoneType.setImageResource(R.drawable.ic_call_made_black_24dp);
            }

            if("Incoming".equals(calls.get(position).getType())){
                holder.phoneType.setImageResource(R.drawable.ic_call_received_black_24dp);
            }

            if("Missed".equals(calls.get(position).getType())){
                holder.phoneType.setImageResource(R.drawable.ic_call_missed_black_24dp);
            }

            Drawable drawable;

            if(calls.get(position).getPhoto()!=null)
            {
                drawable = calls.get(position).getPhoto();
            }
            else
            {
                // placeholder "+" drawable in a generated color
                int colorGen= com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL.getRandomColor();
                // A new random color is drawn on every bind, so a row without a photo can change
                // color when it is scrolled back into view.
                drawable = com.amulyakhare.textdrawable.TextDrawable.builder().buildRound("+",colorGen);
            }

             holder.profilePic.setImageDrawable(drawable);

             }
        catch (Exception e)
        {

            // A failure here is only printed; the text fields set above stay as they are.
            e.printStackTrace();
        }
    }

    /**
     * Replaces only the list reference and does not notify the adapter, so the caller must refresh
     * it for rows to change.
     */
    public void setCalls(List<ContactItem> calls) {
        this.calls = calls;
    }

    @Override
    public int getItemCount() {
        if (calls != null) {

            return calls.size();
        } else {
            return 0;
        }
    }


}
