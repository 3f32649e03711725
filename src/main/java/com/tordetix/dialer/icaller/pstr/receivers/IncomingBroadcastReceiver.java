/*
 * Opens the incoming-call screen three seconds after a phone-state broadcast reports ringing,
 * passing it the caller's number. The number is kept in a field so the delayed runnable can read
 * it when it runs.
 */
package com.tordetix.dialer.icaller.pstr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.tordetix.dialer.icaller.pstr.IncomingCallActivity;
import com.tordetix.dialer.icaller.main.backgrounds.ContactUtils;

public class IncomingBroadcastReceiver extends BroadcastReceiver {

    String incomingNumber;


    @Override
    public void onReceive(final Context context, Intent intent) {

        // Idle and off-hook broadcasts do nothing.
        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent screenIntent = new Intent(context, IncomingCallActivity.class);
                    screenIntent.putExtras(screenIntent);
                    screenIntent.putExtra(ContactUtils.incomingNumberKey, incomingNumber);
                    // NEW_TASK is needed to start an activity from a receiver's context;
                    // SINGLE_TOP reuses the screen if it is already on top.
                    screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    screenIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(screenIntent);

                }
            }, 3000);

        }

    }

}
