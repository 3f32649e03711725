/*
 * CallrecordingSettingActivity shows the recordings' number and size, stores the chosen
 * switches, retention period and audio source, and on leaving (Back or the up arrow) schedules or
 * cancels the daily cleanup.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.AlarmManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.vma.icaller.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordSettingsTest extends RecordBaseTest {

    /**
     * Sets a spinner's position, then measures, lays it out and idles, because AdapterView reports
     * a changed selection only after layout.
     */
    void choose(CallrecordingSettingActivity activity, int spinner, int position) {
        Spinner s = (Spinner) activity.findViewById(spinner);
        s.setSelection(position);
        s.measure(500, 500);
        s.layout(0, 0, 500, 500);
        idle();
    }

    String text(CallrecordingSettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void storesChoicesAndSchedulesCleanup() throws Exception {
        // Of the two recordings, only the first is given 3 × 1024 bytes; the other file stays
        // empty, so the size shown for both is 3 KB.
        Recording r = saveRecording("5551111", 1, false, false);
        saveRecording("5552222", 1, false, false);
        try (FileOutputStream out = new FileOutputStream(r.getName())) {
            out.write(new byte[3 * 1024]);
        }
        ActivityController<CallrecordingSettingActivity> screen =
                Robolectric.buildActivity(CallrecordingSettingActivity.class).setup();
        CallrecordingSettingActivity activity = screen.get();
        assertEquals("Recordings: 2", text(activity, R.id.textView4));
        assertEquals("Size of recordings: 3 KB", text(activity, R.id.textView5));

        // A single click must leave auto manage on, so the switch opens off.
        activity.findViewById(R.id.checkBox).performClick();
        // Position 3 of spinner2 stores WEEKLY, and position 1 of sourceSpinner stores VOICE_CALL.
        choose(activity, R.id.spinner2, 3);
        choose(activity, R.id.sourceSpinner, 1);
        RecordingPrefs prefs = RecordingPrefs.getInstance(app);
        assertTrue(prefs.isAutoManage());
        assertEquals(RecordingPrefs.RetentionPeriod.WEEKLY, prefs.getRetentionPeriod());
        assertEquals(RecordingPrefs.AudioSource.VOICE_CALL, prefs.getAudioSource());

        // The cleanup is scheduled on leaving, so the alarm is checked only after pause and stop.
        screen.pause().stop();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertNotNull(alarms.getNextScheduledAlarm());

        // Shown again on return; choosing "never" cancels the cleanup on leaving.
        screen = Robolectric.buildActivity(CallrecordingSettingActivity.class).setup();
        // The new screen shows the stored period at position 3.
        assertEquals(3, ((Spinner) screen.get().findViewById(R.id.spinner2)).getSelectedItemPosition());
        // Position 0 is the period that, on leaving, must cancel the scheduled cleanup.
        choose(screen.get(), R.id.spinner2, 0);
        // the up arrow leaves the screen as Back does
        shadowOf(screen.get()).clickMenuItem(android.R.id.home);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void folderIsChosenWithTheCardRemoved() {
        // "unknown" is not a mounted state, so the folder spinner must offer a single entry.
        ShadowEnvironment.setExternalStorageState("unknown");
        CallrecordingSettingActivity activity = Robolectric.buildActivity(CallrecordingSettingActivity.class).setup().get();
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinner)).getCount());
        choose(activity, R.id.spinner, 0);
        // Choosing that entry stores the app's internal files folder under FOLDER.
        assertEquals(app.getFilesDir().getAbsolutePath(),
                app.getSharedPreferences(RecordingPrefs.PREFS_NAME, 0).getString(RecordingPrefs.FOLDER, null));
    }
}
