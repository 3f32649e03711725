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

        if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent1 = new Intent(context, IncomingCallActivity.class);
                    intent1.putExtras(intent1);
                    intent1.putExtra(ContactUtils.incomingNumberKey, incomingNumber);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent1);

                }
            }, 3000);

        }

    }

}
