/*
 * The single PhoneStateListener that CallReciever registers for call-state changes. A ringing
 * call gives the caller's number and marks the call incoming; CallReciever sets the dialled number
 * of an outgoing call through setNumber. When the call goes off hook, a Recording with the number
 * and its direction is handed to RecordCallService, unless the number's contact is on the
 * whitelist; when the line goes idle the recording is stopped.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateTracker extends PhoneStateListener {

    private static CallStateTracker instance;

    private final Context context;
    private String number;
    private boolean outgoing;

    private CallStateTracker(Context context) {
        this.context = context;
    }

    public static synchronized CallStateTracker getInstance(Context context) {
        if (instance == null) {
            instance = new CallStateTracker(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isInstanceCreated() {
        return instance != null;
    }

    /**
     * The number of a call being dialled; the call that follows is an outgoing one.
     */
    public void setNumber(String number) {
        this.number = number;
        this.outgoing = true;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                number = incomingNumber;
                outgoing = false;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Calls with a whitelisted contact are not recorded.
                if (number != null && RecordsDatabase.isWhitelisted(context, number))
                    break;
                Recording recording = new Recording();
                recording.setNumber(number);
                if (outgoing)
                    recording.markOutgoing();
                RecordCallService.requestStart(context, recording);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                RecordCallService.requestStop(context);
                break;
        }
    }
}
