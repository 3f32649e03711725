/*
 * Hands each broadcast it receives to its listener, so a list can reload when its data changes.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshReceiver extends BroadcastReceiver {
    private RefreshListener listener;

    public RefreshReceiver(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onRefresh(intent);
    }

    public interface RefreshListener {
        void onRefresh(Intent data);
    }
}
