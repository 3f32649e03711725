/*
 * Shared set-up for the call recorder tests: a fresh phone (FakePhone) and fresh singletons for
 * each test, plus helpers that act as the phone: call-state changes, running a started service,
 * waiting for background loads.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tordetix.dialer.icaller.FakePhone;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public abstract class RecordBaseTest {
    static final long DAY = 24 * 60 * 60 * 1000L;
    Application app;
    RecordsDatabase db;

    @Before
    public void setUpPhone() throws Exception {
        for (Class<?> c : new Class<?>[]{RecordsDatabase.class, CallStateTracker.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        CallReciever.telephonyManager = null;
        FakePhone.install();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        db = RecordsDatabase.getInstance(app);
    }

    /** The phone's call state changes: listeners hear it, then PHONE_STATE is broadcast. */
    void callState(int state, String extraState, String number) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first start of the given service since the last look, or null when it was not started. */
    Intent started(Class<? extends Service> service) {
        Intent i, first = null;
        while ((i = shadowOf(app).getNextStartedService()) != null)
            if (first == null && i.getComponent().getClassName().equals(service.getName())) first = i;
        return first;
    }

    boolean stopped(Class<? extends Service> service) {
        Intent i;
        while ((i = shadowOf(app).getNextStoppedService()) != null)
            if (i.getComponent().getClassName().equals(service.getName())) return true;
        return false;
    }

    /** Runs the service as the phone does when it is started with this intent. */
    <T extends Service> ServiceController<T> run(Class<T> service, Intent intent) {
        return Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /** Waits, running the main looper, until a background load or cleanup has done its work. */
    void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.call());
    }

    /** Saves a recording of a call that started ageDays ago, with a real (empty) file. */
    Recording saveRecording(String number, long ageDays, boolean favourite, boolean kept) throws Exception {
        Recording r = new Recording();
        r.setNumber(number);
        File file = File.createTempFile("record", ".3gp", app.getFilesDir());
        r.setName(file.getAbsolutePath());
        long start = System.currentTimeMillis() - ageDays * DAY;
        r.getValues().put(RecordsDatabase.COLUMN_START_TIME, start);
        r.getValues().put(RecordsDatabase.COLUMN_END_TIME, start + 90000);
        r.setKept(kept);
        r.save(app);
        if (favourite) db.addToFavourites(r.getId());
        return r;
    }
}
