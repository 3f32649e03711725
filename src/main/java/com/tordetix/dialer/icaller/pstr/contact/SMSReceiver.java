/*
 * On an incoming SMS broadcast, reads the sender of the first PDU. One second later it starts the
 * speech service with that sender as NAME and shows a toast containing it.
 */
package com.tordetix.dialer.icaller.pstr.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.widget.Toast;

public class SMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        final Bundle bundle = intent.getExtras();

        try {

            // A broadcast without extras is ignored. A bundle lacking "pdus" throws at the length
            // check, and the catch only prints the error.
            if (bundle != null) {

                final Object[] pdusObj = (Object[]) bundle.get("pdus");

                // The parts of a long message come together from one sender, who is announced once
                if (pdusObj.length > 0) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[0]);
                    final String sender = currentMessage.getDisplayOriginatingAddress();

                    // The Handler posts to the looper of the thread running onReceive; the speech
                    // service starts after 1000 ms, without the CALL extra that the ringing path
                    // in BroadReceiver adds.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent serviceIntent = new Intent(context, TtsService.class);
                            serviceIntent.putExtra("NAME", sender);
                            context.startService(serviceIntent);
                            Toast.makeText(context, "DemoSMS"+sender, Toast.LENGTH_SHORT).show();
                        }
                    },1000);


                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
