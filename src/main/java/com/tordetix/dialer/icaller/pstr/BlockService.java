/*
 * Started once per incoming call with the caller's number, the service hands the work to a
 * background handler thread, which reads the block mode from AppPrefs and decides whether to act
 * on the call. It acts on every caller, only on numbers with no contact name, or only on numbers
 * that match a row in ContactsDatabase. Acting means getting the telephony binder by reflection
 * and applying the configured hangup action, saving a BlockEntry, sending a local update
 * broadcast and posting a notification. onStartCommand passes the caller's number in the message,
 * and the handler stores it in phoneNumber before it acts, so each call is checked with its own
 * number.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.phone.telephony.internal.TelephonyController;
import com.vma.icaller.screen.R;

import java.lang.reflect.Method;
import java.util.Calendar;

public class BlockService extends Service {


    /**
     * Looper of the background HandlerThread created in onCreate; every ServiceHandler message is
     * processed on it, one at a time and in arrival order.
     */
    private Looper serviceLooper;
    private ServiceHandler handler;
    /**
     * Written only in the BLOCK_UNKNOWN branch, with the result of lookupContactName for the
     * current number.
     */
    private String lastContactName = null;
    /**
     * Assigned by reflection in handleIncomingCall; the delayed endCall runnable of
     * ANSWER_AND_HANGUP reads this field when it fires, not a copy taken when it was posted.
     */
    private TelephonyController telephony;
    private BlockEntry callLog;

    /**
     * Written and read on the handler thread; each message sets it to the number of its own call.
     */
    String phoneNumber;


    /**
     * Returns the display name of the first row that the PhoneLookup filter URI gives for the
     * number, or null when the cursor is null or empty. The number is URI-encoded so characters
     * such as + or # stay inside one path segment of the lookup URI.
     */
    public String lookupContactName(String phoneNumber, Context context) {

        String contactName = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{
                ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null,
                null, null);
        try {
            // The count check guards moveToNext: a fresh cursor sits before the first row, so one
            // moveToNext lands on row 0.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                contactName = cursor
                        .getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
        } finally {
            // Closing in finally releases the cursor even when reading the column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactName;
    }



    /**
     * Posts a notification only when AppPrefs has notifications enabled; it plays the default
     * notification sound, removes itself when tapped and opens MainActivity.
     */
    public void showBlockNotification() {
        AppPrefs appPref = AppPrefs.getInstance(this);
        if (appPref.isNotificationEnabled()) {
            // The same constant serves as the notification id and as the PendingIntent request
            // code, so each new block notification replaces the one still showing.
            int NOTIFICATION_ID = 0xFEED;
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setContentTitle(getApplicationContext().getString
                    (R.string.app_name));
            mBuilder.setContentText(getApplicationContext().getString
                    (R.string.notification_text));
            mBuilder.setContentInfo(getApplicationContext().getString
                    (R.string.notification_more_text));

            mBuilder.setSound(notification);
            mBuilder.setAutoCancel(true);

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // A timestamp action makes each Intent differ under Intent.filterEquals, so
            // getActivity builds a fresh PendingIntent instead of matching an earlier one.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            // With SINGLE_TOP, a MainActivity already at the top of its task gets onNewIntent
            // instead of a second instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(pendingIntent);
            mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }


    /**
     * Looks up the getITelephony method on the TelephonyManager's runtime class, invokes it and
     * casts the result to TelephonyController, then applies the block type from AppPrefs.
     * Afterwards it saves a BlockEntry with phoneNumber and the current time and sends
     * ServiceActions.ACTION_UPDATE locally. Any exception, including a failed reflective lookup or
     * cast, is printed and skips every later step, so no log entry or broadcast is produced for
     * that call.
     */
    public void handleIncomingCall(final Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);

        try {
            // getDeclaredMethod finds only methods declared on this exact class, not inherited
            // ones; setAccessible is needed because the method is not public API.
            final Class<?> telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());
            final Method getITelephonyMethod = telephonyManagerClass.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            telephony = (TelephonyController) getITelephonyMethod.invoke(telephonyManager);

            AppPrefs appPref = AppPrefs.getInstance(context);
            AppPrefs.BlockType hangupAction = appPref.getBlockType();
            switch (hangupAction) {
                // Answers by simulating a headset-hook press on a separate thread, then ends the
                // call 3000 ms later.
                case ANSWER_AND_HANGUP:


                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // On API 21 and up, a shell "input keyevent" sends the headset-hook
                            // key and any failure is swallowed; below 21, two ordered MEDIA_BUTTON
                            // broadcasts send the key down and then up, delivered only to
                            // receivers holding CALL_PRIVILEGED.
                            if (Build.VERSION.SDK_INT >= 21) {
                                try {
                                    String command = "input keyevent " +
                                            Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
                                    Runtime.getRuntime().exec(command);
                                    Log.d(BlockService.class.getSimpleName(), "SDK > 21");
                                } catch (Throwable t) {

                                }
                            } else {
                                Intent intenta = new Intent(Intent.ACTION_MEDIA_BUTTON);
                                KeyEvent eventa = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent
                                        .KEYCODE_HEADSETHOOK);
                                intenta.putExtra(Intent.EXTRA_KEY_EVENT, eventa);
                                sendOrderedBroadcast(intenta, "android.permission.CALL_PRIVILEGED");

                                intenta = new Intent(Intent.ACTION_MEDIA_BUTTON);
                                eventa = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                                intenta.putExtra(Intent.EXTRA_KEY_EVENT, eventa);
                                sendOrderedBroadcast(intenta, "android.permission.CALL_PRIVILEGED");

                                // A toast needs a looper, so it is shown on the main thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast toast = Toast.makeText(context, "Call Answered!", Toast
                                                .LENGTH_LONG);
                                        toast.show();
                                    }
                                });

                                String msg = "callAnswered!";
                                Log.d(BlockService.class.getName(), msg);
                            }
                        }
                    }).start();

                    // Bound to the main looper, so endCall still runs 3000 ms later after the
                    // service has stopped and quit its background thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            telephony.endCall();
                        }
                    }, 3000);
                    break;
                case HANGUP:
                    telephony.endCall();
                    break;
                // Silences the ringer; CallReceiverr restores the ringer mode it saved at call
                // start once the call ends or goes idle.
                case MUTE:
                    final AudioManager mAudioManager = (AudioManager)
                            getBaseContext().getSystemService(Context.AUDIO_SERVICE);
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }

            this.callLog = new BlockEntry();
            this.callLog.setPhoneNumber(phoneNumber);
            this.callLog.setTime(Calendar.getInstance());
            this.callLog.save(this);

            // Broadcast.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                    .getInstance(this);
            // Screens listening for ACTION_UPDATE can reload the call log after the new entry is
            // saved.
            Intent intent = new Intent(ServiceActions.ACTION_UPDATE);
            localBroadcastManager.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The service is only started, never bound, so there is no binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs calls, contact queries and database reads on a background-priority HandlerThread
     * instead of the main thread.
     */
    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the Handler Looper
        serviceLooper = thread.getLooper();

        handler = new ServiceHandler(serviceLooper);


    }

    @Override
    public void onDestroy() {
        serviceLooper.quit();
    }

    /**
     * Queues one message carrying startId and the number for ServiceHandler. If the system restarts
     * the sticky service with a null intent, getStringExtra throws, no message is queued and the
     * service stops itself.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        try {

            Message msg = handler.obtainMessage();
            msg.obj = intent.getStringExtra("NUMBER_PHONE");
            msg.arg1 = startId;
            handler.sendMessage(msg);
        } catch (Exception ex) {
            stopSelf(startId);
        }

        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;

    }


    /**
     * Each message is one check of the current phoneNumber against the block mode, and it ends by
     * stopping the service for its own startId.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            phoneNumber = (String) msg.obj;
            AppPrefs appPref = AppPrefs.getInstance(BlockService.this);
            AppPrefs.BlockMode blockMode = appPref.getBlockMode();
            switch (blockMode) {
                // Blocks every caller; the notification is in its own try, so it is posted even
                // when handleIncomingCall fails.
                case BLOCK_ALL:
                    try {
                        handleIncomingCall(BlockService.this);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    try {
                        showBlockNotification();
                    } catch (Exception ex) {
                    }

                    break;

                case BLOCK_UNKNOWN:
                    try {
                        lastContactName = lookupContactName(phoneNumber, BlockService.this);
                        // A missing name or one of at most one character counts as unknown: no
                        // contact gives null and is blocked, while a contact named "Al" (length 2)
                        // is not.
                        if (lastContactName == null || lastContactName.length() <= 1) {
                            try {
                                handleIncomingCall(BlockService.this);
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                            try {
                                showBlockNotification();
                            } catch (Exception ex) {
                            }

                        }
                    } catch (Exception e) {
                    }

                    break;

                case BLOCK_LIST:
                    try {
                        // Every row of ContactsDatabase is compared with all whitespace stripped
                        // and case ignored, so a stored "+1 555 0100" matches an incoming
                        // "+15550100".
                        ContactsDatabase contacts = new ContactsDatabase(BlockService.this);

                        Cursor cursor = contacts.getContactsCursor();

                        if (cursor.moveToFirst()) {
                            // iterate rows
                            while (!cursor.isAfterLast()) {
                                String phoneNumberToBlock = cursor.getString(cursor
                                        .getColumnIndex(ContactsDatabase.COLUMN_PHONE_NUMBER));

                                Log.v("Service:", phoneNumberToBlock);

                                if (phoneNumberToBlock.trim().replaceAll("\\s+", "")
                                        .equalsIgnoreCase(phoneNumber.trim().replaceAll("\\s+",
                                                ""))) {
                                    try {
                                        handleIncomingCall(BlockService.this);

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    showBlockNotification();
                                }
                                cursor.moveToNext();
                            }

                        }
                        cursor.close();

                        contacts.close();
                    } catch (Exception exe) {

                    }

                    break;
            }
            // Stop the service using the startId, so that we don't stop
            // the service in the middle of handling another job
            stopSelf(msg.arg1);
        }
    }


}
