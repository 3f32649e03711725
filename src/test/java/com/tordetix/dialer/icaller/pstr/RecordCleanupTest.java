/*
 * The daily alarm starts CleanupService, which deletes recordings older than the retention
 * period (favourites aside) and tells the lists.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RecordCleanupTest extends RecordBaseTest {

    /** Fires the daily alarm and runs the cleanup it starts to its end. */
    void alarm() throws Exception {
        // An explicit broadcast to MyAlarmReceiver stands in for the alarm firing. The receiver
        // must start CleanupService; otherwise started returns null.
        app.sendBroadcast(new Intent(app, MyAlarmReceiver.class));
        idle();
        final CleanupService service = run(CleanupService.class, started(CleanupService.class)).get();
        // The cleanup works in the background, so isRunning is polled until it clears. The looper
        // is then idled once more, so a broadcast posted at the end is delivered.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !service.isRunning.get();
            }
        });
        idle();
    }

    @Test
    public void deletesOldRecordingsButFavourites() throws Exception {
        final List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter(RecordingActions.RECORDINGS_CHANGED));
        // Ages of 10 and 6 days lie on either side of a week, so the weekly period deletes one and
        // keeps the other. The favourite is also 10 days old.
        Recording old = saveRecording("5551111", 10, false, false);
        Recording favourite = saveRecording("5552222", 10, true, false);
        Recording fresh = saveRecording("5553333", 6, false, false);

        // With no retention period set, a run keeps all three rows and sends no broadcast.
        alarm();
        assertEquals(3, db.getAllRecords().size());
        assertTrue(heard.isEmpty());

        RecordingPrefs.getInstance(app).setRetentionPeriod(RecordingPrefs.RetentionPeriod.WEEKLY);
        alarm();
        assertNull(db.getRecord(old.getId()));
        assertFalse(new File(old.getName()).exists());
        assertNotNull(db.getRecord(favourite.getId()));
        assertNotNull(db.getRecord(fresh.getId()));
        // The run that deleted one recording sent exactly one RECORDINGS_CHANGED.
        assertEquals(1, heard.size());
    }
}
