package com.tordetix.dialer.icaller.pstr.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

/**
 * Receives information about phone calls
 * Overriden methods give information about different actions performed by the user when talking on a phone
 */
public abstract class CallStateReceiver extends BroadcastReceiver {

    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static boolean ringing;
    private static String phoneNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        
        //We listen to two intents.  The new outgoing call only tells us of an outgoing call.  We use it to get the number.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            phoneNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
        } else {
            
            //The other intent tells us the phone state changed, together with the incoming number.
            String stateString = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String callNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            int state = TelephonyManager.CALL_STATE_IDLE;
            if (stateString.equals(TelephonyManager.EXTRA_STATE_IDLE)) 
                state = TelephonyManager.CALL_STATE_IDLE;
            else if (stateString.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) 
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            else if (stateString.equals(TelephonyManager.EXTRA_STATE_RINGING)) 
                state = TelephonyManager.CALL_STATE_RINGING;
            onCallStateChanged(context, state, callNumber);
        }
    }

    public void onCallStateChanged(final Context context, int state, String number) {
        if (lastState == state) return;
        switch (state) {
            //Incoming call
            case TelephonyManager.CALL_STATE_RINGING:
                ringing = true;
                phoneNumber = number;
                onRinging(context, phoneNumber);
                break;
            //Call Answered
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    ringing = false;
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onCallStarted(context, phoneNumber);
                                }
                            }
                    );
                } else {
                    ringing = true;
                    onAnswered(context, phoneNumber);
                }
                break;
            //Idle call
            case TelephonyManager.CALL_STATE_IDLE:
                //Ringing stopped without the call being picked up
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onCallRejected(context, phoneNumber);
                                }
                            }
                    );
                    //The call that ended had been ringing before it was picked up
                } else if (ringing) {
                    onMissedCall(context, phoneNumber);
                    // Call has come to end
                } else onCallEnded(context, phoneNumber);
                break;
        }
        //Update last state
        lastState = state;
    }

    protected abstract void onRinging(Context context, String number);

    protected abstract void onAnswered(Context context, String number);

    protected abstract void onMissedCall(Context context, String number);

    protected abstract void onCallStarted(Context context, String number);

    protected abstract void onCallEnded(Context context, String number);

    protected abstract void onCallRejected(Context context, String number);
}
