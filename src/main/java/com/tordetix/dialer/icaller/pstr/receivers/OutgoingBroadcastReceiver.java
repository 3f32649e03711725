/*
 * Opens the outgoing-call screen one second after an outgoing-call broadcast, passing it the
 * dialled number.
 */
package com.tordetix.dialer.icaller.pstr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.tordetix.dialer.icaller.pstr.OutgoingCallActivity;
import com.tordetix.dialer.icaller.main.backgrounds.ContactUtils;

public class OutgoingBroadcastReceiver extends BroadcastReceiver {

    String outgoingNumber;

    @Override
    public void onReceive(final Context context, Intent intent) {


        outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                    Intent screenIntent = new Intent(context, OutgoingCallActivity.class);
                screenIntent.putExtras(screenIntent);
                // The dialled number goes under the same key the incoming screen uses.
                screenIntent.putExtra(ContactUtils.incomingNumberKey, outgoingNumber);
                // NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP
                // reuses the screen if it is already on top.
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(screenIntent);
            }
        }, 1000);


    }
}
