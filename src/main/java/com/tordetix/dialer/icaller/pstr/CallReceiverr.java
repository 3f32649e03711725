/*
 * Reacts to PhoneCallReceiver's call-state callbacks. When an incoming call starts, it saves the
 * current ringer mode in AppPrefs and, if blocking is enabled, starts BlockService with the
 * caller's number. When an incoming call ends or the line goes idle, it puts the saved ringer mode
 * back, which undoes BlockService's MUTE action; the outgoing and missed-call callbacks do
 * nothing.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.util.Date;

public class CallReceiverr extends PhoneCallReceiver {

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                AppPrefs.getInstance(ctx).setRingerMode(AppPrefs.RingerMode.RINGING);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                AppPrefs.getInstance(ctx).setRingerMode(AppPrefs.RingerMode.VIBRATE);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                AppPrefs.getInstance(ctx).setRingerMode(AppPrefs.RingerMode.SILENT);
                break;
        }

        AppPrefs appPref = AppPrefs.getInstance(ctx);
        if(appPref.isBlockingEnabled()) {
            // The "NUMBER_PHONE" key must match the extra that BlockService.onStartCommand reads.
            Intent intent = new Intent(ctx, BlockService.class);
            intent.putExtra("NUMBER_PHONE", number);
            ctx.startService(intent);
        }
    }


    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        AppPrefs.RingerMode ringerMode = AppPrefs.getInstance(ctx).getRingerMode();
        final AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        int newRingerMode;
        switch (ringerMode) {
            case RINGING:
                newRingerMode = AudioManager.RINGER_MODE_NORMAL;
                break;
            case VIBRATE:
                newRingerMode = AudioManager.RINGER_MODE_VIBRATE;
                break;
            case SILENT:
                newRingerMode = AudioManager.RINGER_MODE_SILENT;
                break;
            default:
                return;
        }
        audioManager.setRingerMode(newRingerMode);
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
    }

    /**
     * Uses the same mapping as onIncomingCallEnded; when both run for one call, the same saved
     * mode is simply applied twice.
     */
    @Override
    protected void onCallIdle(Context ctx, String number, Date start) {
        AppPrefs.RingerMode ringerMode = AppPrefs.getInstance(ctx).getRingerMode();
        final AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        int newRingerMode;
        switch (ringerMode) {
            case RINGING:
                newRingerMode = AudioManager.RINGER_MODE_NORMAL;
                break;
            case VIBRATE:
                newRingerMode = AudioManager.RINGER_MODE_VIBRATE;
                break;
            case SILENT:
                newRingerMode = AudioManager.RINGER_MODE_SILENT;
                break;
            default:
                return;
        }
        audioManager.setRingerMode(newRingerMode);
    }
}
