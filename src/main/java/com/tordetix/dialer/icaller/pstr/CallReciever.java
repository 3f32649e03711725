/*
 * Turns CallStateTracker's call-state listening on or off according to RecordingPrefs. When recording
 * as a whole, or recording for the call's direction, is disabled, the tracker is unregistered;
 * otherwise, after storing the dialled number for outgoing calls, the tracker is registered for
 * call-state changes. The TelephonyManager is kept in a static field so that later receiver
 * instances, created anew for each broadcast, can unregister the same listener.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallReciever extends BroadcastReceiver {

    /**
     * Static because a receiver object lives only for a single onReceive; a later broadcast needs
     * the manager that registered the listener.
     */
    static TelephonyManager telephonyManager;

    private void stopListening() {
        // Checking isInstanceCreated means only a tracker that already exists is unregistered, and
        // getInstance is not reached with a null context when none exists.
        if (telephonyManager != null && CallStateTracker.isInstanceCreated())
            telephonyManager.listen(CallStateTracker.getInstance(null), PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!RecordingPrefs.getInstance(context).isRecordingEnabled()) {
                stopListening();
                return;
            }
            
            String action = intent.getAction();
            // Any action other than NEW_OUTGOING_CALL is treated as an incoming call.
            if( Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
                if (!RecordingPrefs.getInstance(context).isOutgoingRecordingEnabled()) {
                    stopListening();
                    return;
                }
                CallStateTracker.getInstance(context).setNumber(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            } else {
                // Incoming call.
                if (!RecordingPrefs.getInstance(context).isIncomingRecordingEnabled()) {
                    stopListening();
                    return;
                }
            }

            if (telephonyManager == null)
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Registers the single tracker instance, the same object stopListening later removes;
            // every exception in onReceive is swallowed.
            if (telephonyManager != null)
                telephonyManager.listen(CallStateTracker.getInstance(context), PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception ex) {
        }
    }
}
