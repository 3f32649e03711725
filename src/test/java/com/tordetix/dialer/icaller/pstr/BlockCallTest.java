/*
 * A ringing call reaches CallReceiverr, which saves the ringer mode and starts
 * BlockService; the service acts as the block mode says (type MUTE, since hanging up needs the
 * phone's telephony service), logs the call, refreshes the block log and notifies; the ringer
 * mode is put back when the line goes idle.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;

import com.tordetix.dialer.icaller.FakePhone;
import com.vma.icaller.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests drive CallReceiverr with broadcasts and run BlockService by hand; BlockBaseTest gives each
 * test a fresh FakePhone and new singletons.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockCallTest extends BlockBaseTest {

    /**
     * The ringer mode that the receiver saves and puts back is read and set through this
     * AudioManager.
     */
    AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The explicit component sends the broadcast straight to CallReceiverr, and idling the main
     * looper runs onReceive before this returns, so the asserts that follow see its effects.
     */
    void phone(String action, String extra, String value, String number) {
        Intent intent = new Intent(action).setComponent(new ComponentName(app, CallReceiverr.class));
        intent.putExtra(extra, value).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For OFFHOOK and IDLE the tests pass a null number, as only RINGING needs one.
     */
    void state(String state, String number) {
        phone(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE, state, number);
    }

    /** The next BlockService start the app asked for (other receivers start their own services). */
    Intent startedBlockService() {
        Intent started;
        // Starts of other services are skipped; null comes back when the queue runs out with no
        // BlockService start, which the blocking-off and outgoing tests assert.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(BlockService.class.getName()));
        return started;
    }

    /** Rings from the number and runs the BlockService the receiver started, as the phone would. */
    void ring(String number) throws Exception {
        state(TelephonyManager.EXTRA_STATE_RINGING, number);
        Intent started = startedBlockService();
        assertNotNull("BlockService not started", started);
        // Robolectric does not run started services on its own, so the service is built from the
        // received intent and given onStartCommand with flags 0 and start id 1.
        ServiceController<BlockService> service = Robolectric.buildService(BlockService.class, started)
                .create().startCommand(0, 1);
        // The service does its work on a handler thread and stops itself when done, so the test
        // waits on that instead of a fixed sleep.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // The phone then destroys the service, which must end its handler thread.
        Field looper = BlockService.class.getDeclaredField("serviceLooper");
        looper.setAccessible(true);
        Thread thread = ((Looper) looper.get(service.get())).getThread();
        service.destroy();
        // The thread gets up to 5 seconds to end after destroy; if it is still alive the test
        // fails.
        thread.join(5000);
        assertFalse("handler thread still runs", thread.isAlive());
    }

    /**
     * Numbers of the calls BlockService saved in ContactsDatabase, in the order getCallLogs
     * returns them.
     */
    List<String> logged() {
        List<String> numbers = new ArrayList<>();
        for (Recording r : ContactsDatabase.getInstance(app).getCallLogs()) numbers.add(r.getNumber());
        return numbers;
    }

    int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size();
    }

    /**
     * Every test here uses MUTE, so the effect checked is the ringer mode, not a hung-up call.
     */
    void prefs(AppPrefs.BlockMode mode) {
        AppPrefs.getInstance(app).setBlockMode(mode);
        AppPrefs.getInstance(app).setBlockType(AppPrefs.BlockType.MUTE);
    }

    @Test
    public void callFromBlockListIsMutedLoggedAndRingerPutBackWhenIdle() throws Exception {
        BlockListTest.blockNumber(app, "+919876543210");
        prefs(AppPrefs.BlockMode.BLOCK_LIST);
        audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // The activity is opened before the call so the test can see its block log refresh while
        // it is showing.
        CallblockerActivity activity = Robolectric.setupActivity(CallblockerActivity.class);

        ring("+919876543210");
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
        assertEquals(Collections.singletonList("+919876543210"), logged());
        assertEquals(1, notifications());
        waitFor(() -> rows((RecyclerView) activity.findViewById(R.id.list), R.id.text_number)
                .equals(Collections.singletonList("+919876543210")));

        // Going IDLE puts back the mode saved at RINGING, NORMAL here.
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
    }

    @Test
    public void blockListMatchesNumbersWithoutSpacesOnly() throws Exception {
        // The entry is saved with spaces and the call rings without them; the assertion shows they
        // match, while "+15550199" is not logged.
        BlockListTest.blockNumber(app, "+1 555 0100");
        prefs(AppPrefs.BlockMode.BLOCK_LIST);
        ring("+15550100");
        // Each call ends with IDLE so that the next RINGING starts from the idle state.
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        ring("+15550199");
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(Collections.singletonList("+15550100"), logged());
    }

    @Test
    public void blockUnknownBlocksNumbersWithoutContactName() throws Exception {
        FakePhone.addContact("Alice", "5550100", false);
        // The expected set shows that a call from the contact named "A" is blocked like one with
        // no contact, while Alice is let through.
        FakePhone.addContact("A", "5550101", false);
        prefs(AppPrefs.BlockMode.BLOCK_UNKNOWN);
        audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ring("5550100");
        // Alice's call is not muted, so the ringer stays NORMAL.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        ring("5550177");
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        ring("5550101");
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Compared as sets, since the order of the log is not part of the check.
        assertEquals(new HashSet<>(Arrays.asList("5550177", "5550101")), new HashSet<>(logged()));
    }

    @Test
    public void blockAllWithNotificationOffLogsSilently() throws Exception {
        FakePhone.addContact("Alice", "5550100", false);
        prefs(AppPrefs.BlockMode.BLOCK_ALL);
        // With notifications off the call is still logged, but nothing is posted.
        AppPrefs.getInstance(app).setNotificationEnabled(false);
        ring("5550100");
        assertEquals(Collections.singletonList("5550100"), logged());
        assertEquals(0, notifications());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    @Test
    public void blockingOffStartsNoServiceButRingerIsStillPutBack() throws Exception {
        AppPrefs.getInstance(app).setBlockingEnabled(false);
        audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // With blocking off no BlockService start is queued, yet the receiver still saves VIBRATE
        // at RINGING.
        state(TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        assertNull(startedBlockService());
        // The mode is changed mid-call to SILENT; IDLE restores VIBRATE, so the value saved at
        // RINGING is put back, not the current one.
        audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
    }

    @Test
    public void outgoingCallStartsNoBlocking() throws Exception {
        prefs(AppPrefs.BlockMode.BLOCK_ALL);
        // The outgoing call broadcast comes first, so the OFFHOOK and IDLE that follow belong to a
        // placed call; even under BLOCK_ALL no BlockService start is queued.
        phone(Intent.ACTION_NEW_OUTGOING_CALL, Intent.EXTRA_PHONE_NUMBER, "5550100", null);
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(startedBlockService());
    }
}
