/*
 * Recording a call: CallReciever and CallStateTracker hear the phone's call states,
 * RecordCallService records and saves the call, its notification opens the recordings and plays it.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaRecorder;
import android.telephony.TelephonyManager;

import com.tordetix.dialer.icaller.FakePhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordCallTest extends RecordBaseTest {
    /**
     * Short names for the int call states given to callState; the matching EXTRA_STATE strings are
     * passed beside them, because listeners get the int while the broadcast carries the string.
     */
    static final int RINGING = TelephonyManager.CALL_STATE_RINGING;
    static final int OFFHOOK = TelephonyManager.CALL_STATE_OFFHOOK;
    static final int IDLE = TelephonyManager.CALL_STATE_IDLE;

    /** Rings (or dials), answers and hangs up; returns the recording service's start, if any. */
    Intent call(String number, boolean outgoing) {
        // An outgoing call is announced with NEW_OUTGOING_CALL carrying the number, and the looper
        // is run so receivers see it before the off-hook state arrives.
        if (outgoing) {
            app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
            idle();
        } else {
            callState(RINGING, TelephonyManager.EXTRA_STATE_RINGING, number);
        }
        // For an outgoing call the off-hook state carries an empty number, so the number saved for
        // it must come from the outgoing-call broadcast.
        callState(OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, outgoing ? "" : number);
        // started drains every pending start, so a later call sees only its own. Null means this
        // call was not to be recorded.
        return started(RecordCallService.class);
    }

    @Test
    public void answeredCallIsSavedAndItsNotificationPlaysIt() throws Exception {
        Intent start = call("5551234", false);
        // The service is created and started with the intent the app itself sent, as the phone
        // would run it.
        ServiceController<RecordCallService> service = run(RecordCallService.class, start);
        // Going idle must make the app ask for the service to stop. destroy is then called by
        // hand, so the service's teardown runs before the database is read.
        callState(IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");
        assertTrue(stopped(RecordCallService.class));
        service.destroy();

        List<Recording> records = db.getAllRecords();
        assertEquals(1, records.size());
        Recording record = records.get(0);
        assertEquals("5551234", record.getNumber());
        assertFalse(record.isOutgoing());
        // The recording's name is its file path, and that file must exist after the save.
        assertTrue(new File(record.getName()).exists());

        List<Notification> notes = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notes.size());
        // Sending the notification's PendingIntent records an activity start. That intent then
        // builds the activity, so its extras reach the screen unchanged.
        notes.get(0).contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CallRecordingActivity.class.getName(), open.getComponent().getClassName());
        // ShadowMediaPlayer prepares only data sources it was told about. Registering this path
        // with a length of 60000 ms lets the player start on the saved file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getName()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        CallRecordingActivity activity = Robolectric.buildActivity(CallRecordingActivity.class, open).setup().get();
        assertTrue(activity.player.isPlaying());
    }

    @Test
    public void outgoingCallIsRecordedFromTheChosenSource() throws Exception {
        // The source is stored before the service runs, because the recorder is set up when the
        // service starts.
        RecordingPrefs.getInstance(app).setAudioSource(RecordingPrefs.AudioSource.VOICE_COMMUNICATION);
        RecordCallService service = run(RecordCallService.class, call("5559876", true)).get();
        // The shadow of the service's recorder reports the audio source that was passed to
        // MediaRecorder.
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, shadowOf(service.recorder).getAudioSource());
        service.onDestroy();
        Recording record = db.getAllRecords().get(0);
        assertEquals("5559876", record.getNumber());
        assertTrue(record.isOutgoing());
    }

    @Test
    public void whitelistedContactOrRecordingOffIsNotRecorded() {
        // The entry stores a contact id, not a number, so the number that rings must be resolved
        // to that contact through FakePhone's contacts before it can be skipped.
        WhitelistEntry entry = new WhitelistEntry();
        entry.setContactId(String.valueOf(FakePhone.addContact("Ann", "5551234", false)));
        db.saveWhitelistEntry(entry);
        assertNull(call("5551234", false));
        // Each call is ended with idle, so the next ring starts a fresh call.
        callState(IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");
        // A number that is not whitelisted is still recorded. This shows the null above came from
        // the whitelist and not from recording being off.
        assertNotNull(call("5550000", false));
        callState(IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");

        // Recording is switched off by writing the key straight into the prefs file, so this
        // depends on RecordingPrefs reading this key from this file.
        app.getSharedPreferences(RecordingPrefs.PREFS_NAME, 0).edit()
                .putBoolean(RecordingPrefs.RECORDING_ENABLED, false).commit();
        assertNull(call("5550000", false));
    }

    @Test
    public void failedStartSavesNothing() throws Exception {
        // The storage folder is a file, so no recording file can be created in it.
        File notAFolder = new File(app.getFilesDir(), "file");
        notAFolder.createNewFile();
        RecordingPrefs.getInstance(app).setFolder(notAFolder.getAbsolutePath());
        // The service is created, started and destroyed with the folder unusable. It must leave no
        // database row and post no notification.
        run(RecordCallService.class, call("5551234", false)).destroy();
        assertEquals(0, db.getAllRecords().size());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }
}
