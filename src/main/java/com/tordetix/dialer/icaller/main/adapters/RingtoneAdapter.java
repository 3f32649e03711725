/*
 * Lists audio files from a MediaStore cursor by display name. Each row has a play button that
 * hands the file to an external player, and a set button that registers the file as a ringtone and
 * makes it the device default. On Android M and later, setting first needs write-external-storage
 * permission and then the write-settings permission, for which the system settings screen is
 * opened; older versions set the ringtone at once. Setting deletes any MediaStore row for the file
 * path, inserts a fresh row flagged as ringtone, and passes the new uri to RingtoneManager.
 */
package com.tordetix.dialer.icaller.main.adapters;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordetix.dialer.icaller.pstr.FoldersAudioActivity;
import com.vma.icaller.screen.R;

import java.io.File;

public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.RingtoneViewHolder> {
    private Cursor cursor = null;
    /**
     * Reassigned before each cursor read, including inside click handlers, so it holds whichever
     * column was looked up last.
     */
    private int columnIndex = 0;
    public static SharedPreferences prefs;
    int position = 0;
    /**
     * Set on each bind to the text just shown, so it holds the name of the row bound last, not of
     * any clicked row.
     */
    String ringtoneName;
    /**
     * Must be an Activity when the permission request runs, because requestStoragePermission casts
     * it.
     */
    Context context;
    Activity activity = new FoldersAudioActivity();

    public RingtoneAdapter(Cursor cursor, Context context) {
        this.cursor = cursor;
        this.context = context;

    }

    /**
     * When the system says a rationale should be shown, only a toast appears and no request is
     * made; otherwise the permission is requested with request code 1, and the answer goes to the
     * activity's onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if ((ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            Toast.makeText(context, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    private boolean hasStoragePermission() {
        int writeStoragePermission = ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            Log.d("==========>", "permission  not  granted");
            return false;
        } else {
            Log.d("=========>", "permission granted");
            return true;
        }
    }


    @Override
    public RingtoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.folders_audio_recycler_item, parent, false);
        return new RingtoneViewHolder(v);
    }

    public void setAsRingtone(int pos, String name, File file) {
        Toast.makeText(context, "setting ringtone..", Toast.LENGTH_SHORT).show();
        Log.d("---file path---", file.toString());

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.SIZE, 215454);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        // The content uri is derived from the file path, and the delete and insert below use this
        // same uri so they act on the same table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        Log.d("---URI---", uri.toString());

        // Remove any existing entry for this file before inserting it again
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        // Insert it into the database
        Uri newUri = context.getContentResolver().insert(uri, values);
        Log.d("---NEW URI---", newUri.toString());

        // Makes the inserted row the default phone ringtone; this needs the write-settings
        // permission that onItemClick checks on M and later.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);

    }

    @Override
    public void onBindViewHolder(final RingtoneViewHolder holder, final int pos) {

        columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
        cursor.moveToPosition(pos);
        holder.nameView.setText(cursor.getString(columnIndex));
        ringtoneName = holder.nameView.getText().toString();

        // position is the holder's adapter position at click time; the cursor is moved to it
        // before each read because every bind moves the same shared cursor.
        holder.setListener(new RingtoneViewHolder.RingtoneClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onItemClick(View v, int position, boolean isLongClick) {

                 if (v.getId() == R.id.play_button) {

                    if (!isLongClick) {
                        // Any exception here, such as a missing column or no app able to open
                        // audio, is caught and ignored, so a failed play does nothing.
                        try {
                            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                            cursor.moveToPosition(position);

                                Intent intent = new Intent();
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                File file = new File(cursor.getString(columnIndex));
                                Log.d("====>", file.toString());
                                Uri uriForFile;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uriForFile = FileProvider.getUriForFile(holder.context, holder.context.getApplicationContext().getPackageName() + ".provider", file);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    uriForFile = Uri.fromFile(file);
                                }
                                intent.setDataAndType(uriForFile, "audio/*");
                                holder.context.startActivity(intent);


                        } catch (Exception e) {

                        }
                    }
                }
                else if (v.getId() == R.id.set_ring_button && !isLongClick) {

                    columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    cursor.moveToPosition(position);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    File file = new File(cursor.getString(columnIndex));
                    Log.d("path of new file", file.toString());


                    // The checks run in order: storage permission first, then write settings. When
                    // either is missing, only the request or the settings screen is shown, and the
                    // user must tap again after granting it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!hasStoragePermission()) {
                            requestStoragePermission();
                        } else {
                            boolean settingsCanWrite = Settings.System.canWrite(context.getApplicationContext());

                            if (settingsCanWrite) {
                                Log.d("--->", cursor.getString(columnIndex));

                                // The TITLE column is read at the same cursor position as the file
                                // path, so the name and the file come from the same row.
                                setAsRingtone(position, cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)), file);

                            } else {
                                Log.d("--->", "Else part");

                                // Ask the user to grant the write-settings permission
                                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package uri opens the write-settings screen for this app;
                                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context
                                // is not an Activity.
                                settingsIntent.setData(Uri.parse("package:" + holder.context.getPackageName()));
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(settingsIntent);
                            }

                            String value = "Permission already Granted, Now you can change ringtone.";
                            Log.e("value", value);
                        }
                    } else {
                        // Below M, permissions are granted at install time, so the ringtone is set
                        // with no checks.
                        setAsRingtone(position, cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)), file);
                        String value = "Not required for requesting runtime permission";
                        Log.e("value", value);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    public static class RingtoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView nameView;
        ImageView playButton, setRingButton;
        public RingtoneClickListener listener;
        public Context context;

        /**
         * Both buttons send short and long clicks to this holder, which passes the clicked view on
         * so the listener can tell them apart by id.
         */
        RingtoneViewHolder(View parent) {

            super(parent);
            playButton = parent.findViewById(R.id.play_button);
            setRingButton = parent.findViewById(R.id.set_ring_button);
            nameView = parent.findViewById(R.id.ringtone_name);
            context = parent.getContext();
            playButton.setOnClickListener(this);
            playButton.setOnLongClickListener(this);

            setRingButton.setOnClickListener(this);
            setRingButton.setOnLongClickListener(this);

        }

        public void setListener(RingtoneClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            try {
                listener.onItemClick(v, getAdapterPosition(), false);
            } catch (Exception e) {

            }

        }

        @Override
        public boolean onLongClick(View v) {
            // Unlike onClick, this call is not wrapped in try/catch; both listener branches ignore
            // long clicks, and returning true consumes the press.
            listener.onItemClick(v, getAdapterPosition(), true);
            return true;

        }

        public interface RingtoneClickListener {
            void onItemClick(View v, int pos, boolean isLongClick);
        }
    }
}
