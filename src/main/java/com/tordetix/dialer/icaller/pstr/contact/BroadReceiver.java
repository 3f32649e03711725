package com.tordetix.dialer.icaller.pstr.contact;

import android.content.Context;
import android.content.Intent;

public class BroadReceiver extends CallStateReceiver{

    @Override
    protected void onRinging(Context ctx, String phone) {
        ctx.startService(new Intent(ctx, FlashlightService.class));
    }

    @Override
    protected void onAnswered(Context ctx, String phone) {
        ctx.stopService(new Intent(ctx, FlashlightService.class));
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
        ctx.stopService(new Intent(ctx, FlashlightService.class));
    }
}
