package com.tordetix.dialer.icaller.pstr.contact;

import android.content.Context;

public class BroadReceiver extends CallStateReceiver{

    @Override
    protected void onRinging(Context ctx, String phone) {

    }

    @Override
    protected void onAnswered(Context ctx, String phone) {

    }

    @Override
    protected void onMissedCall(Context ctx, String phone) {

    }

    @Override
    protected void onCallStarted(Context ctx, String phone) {

    }

    @Override
    protected void onCallEnded(Context ctx, String phone) {

    }

    @Override
    protected void onCallRejected(Context ctx, String phone) {

    }
}
