/*
 * Reacts to call-state callbacks. When a call rings, it starts the flashlight service and, if the
 * phone's ringer mode matches the chosen announce mode, also starts the speech service with the
 * number. Answering or rejecting the call stops both services.
 */
package com.tordetix.dialer.icaller.pstr.contact;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class BroadReceiver extends CallStateReceiver{

    @Override
    protected void onRinging(Context ctx, String phone) {
        ctx.startService(new Intent(ctx, FlashlightService.class));
        // AnnounceMode's NORMAL, SILANT and VIBRATE, in that order
        int[] ringerModes = {AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE};
        int ringerMode = ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        // The mode ordinal indexes ringerModes. For example, ordinal 2 maps to
        // RINGER_MODE_VIBRATE, so the number is spoken only while the phone is set to vibrate.
        if (ringerMode == ringerModes[ContactSettings.getInstance(ctx).getMode(ctx).ordinal()]) {
            ctx.startService(new Intent(ctx, TtsService.class).putExtra("NAME", phone).putExtra("CALL", true));
        }
    }

    @Override
    protected void onAnswered(Context ctx, String phone) {
        ctx.stopService(new Intent(ctx, FlashlightService.class));
        ctx.stopService(new Intent(ctx, TtsService.class));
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
        ctx.stopService(new Intent(ctx, TtsService.class));
    }
}
