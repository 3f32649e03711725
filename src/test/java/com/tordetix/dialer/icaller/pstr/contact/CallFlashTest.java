/*
 * Drives the call flash and caller announcement through phone-state broadcasts, checks which
 * services the app starts and stops, then runs FlashlightService and TtsService by hand. state
 * sends a PHONE_STATE_CHANGED broadcast and runs the main looper, so every receiver has reacted
 * before the next assertion. services drains the shadow's queue of started or stopped services, so
 * each call sees only what happened since the last one. setUp leaves the phone idle with both
 * queues empty, so every test begins with no call under way and no recorded starts or stops.
 */
package com.tordetix.dialer.icaller.pstr.contact;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.tordetix.dialer.icaller.FakePhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A ringing call blinks the camera flash until the ringing ends, and in the chosen
 * ringer mode announces the caller until answered.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFlashTest {
    /**
     * phone is the shadow that records every service start and stop the app makes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication phone = shadowOf(app);
    private static final String FLASH = FlashlightService.class.getName();
    private static final String TTS = TtsService.class.getName();

    @Before
    public void setUp() {
        // The idle broadcast may itself stop services, so both queues are emptied after it.
        state(TelephonyManager.EXTRA_STATE_IDLE);   // no call is under way
        phone.clearStartedServices();
        while (phone.getNextStoppedService() != null) ;
    }

    private void state(String state) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        // Every state carries the same incoming number, which the announcement test gives to
        // Alice.
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The services the app started (or else stopped) since the last look. */
    private List<String> services(boolean started) {
        List<String> names = new ArrayList<>();
        // Stops at the first null, so the chosen queue is left empty.
        for (Intent i; (i = started ? phone.getNextStartedService() : phone.getNextStoppedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void ringingWithFlashOnStartsTheFlashUntilAnswered() {
        Robolectric.buildActivity(ContactsSettingActivity.class).setup();     // first run turns flash on
        // After the settings screen's first run, the flash service must be an enabled component.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, FlashlightService.class)));

        state(TelephonyManager.EXTRA_STATE_RINGING);
        // Ringing starts the flash without stopping it in the same step.
        assertTrue(services(true).contains(FLASH));
        assertFalse(services(false).contains(FLASH));

        // Answering stops the flash; the idle after it leaves the phone with no call for the next
        // test.
        state(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(services(false).contains(FLASH));
        state(TelephonyManager.EXTRA_STATE_IDLE);
    }

    @Test
    public void rejectedCallStopsTheFlashAndOutgoingCallsNeverStartIt() {
        // Ringing then idle with no answer is a rejected call, and the flash must be stopped.
        state(TelephonyManager.EXTRA_STATE_RINGING);
        state(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(services(false).contains(FLASH));

        // Starts are cleared so that only the outgoing call is checked. NEW_OUTGOING_CALL before
        // off-hook marks the call outgoing, and no flash start may follow.
        phone.clearStartedServices();
        Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550000");
        app.sendBroadcast(outgoing);
        state(TelephonyManager.EXTRA_STATE_OFFHOOK);
        state(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(services(true).contains(FLASH));
    }

    @Test
    public void ringingInTheChosenRingerModeAnnouncesTheCallerUntilAnswered() {
        // FakePhone supplies the contact, so the ringing number resolves to Alice.
        FakePhone.install();
        FakePhone.addContact("Alice", "5551234", false);
        // With the mode set to VIBRATE, ringing while the ringer is normal must not start
        // TtsService.
        ContactSettings.getInstance(app).setInterval(app, ContactSettings.Interval.Two);
        ContactSettings.getInstance(app).setMode(app, ContactSettings.AnnounceMode.VIBRATE);
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        state(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(services(true).contains(TTS));
        state(TelephonyManager.EXTRA_STATE_IDLE);

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        state(TelephonyManager.EXTRA_STATE_RINGING);
        Intent announce;
        while (!TTS.equals((announce = phone.getNextStartedService()).getComponent().getClassName())) ;
        TtsService service = Robolectric.buildService(TtsService.class, announce).create().startCommand(0, 1).get();
        // Speech is only made after the engine reports init, so the shadow's listener is called
        // with SUCCESS by hand. With the Two interval, the name is spoken twice.
        shadowOf(service.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Arrays.asList("Alice", "Alice"), shadowOf(service.tts).getSpokenTextList());

        state(TelephonyManager.EXTRA_STATE_OFFHOOK);
        // Answering stops the announcement.
        assertTrue(services(false).contains(TTS));
        state(TelephonyManager.EXTRA_STATE_IDLE);
    }

    @Test
    public void serviceBlinksTheCameraUntilDestroyed() {
        // the lifecycle is called by hand, to step through the blinks
        FlashlightService flash = Robolectric.buildService(FlashlightService.class).get();
        // Opening and releasing camera 1 makes 1 the last opened id, so reading 0 afterwards
        // proves onCreate opened camera 0 itself.
        Camera.open(1).release();                       // another camera was the last opened
        flash.onCreate();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // the torch stays lit until the next step turns it off, and each step posts the next one
        Camera camera = ReflectionHelpers.getStaticField(FlashlightService.class, "camera");
        // The camera is read from the service's static field, and its torch must be lit.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The looper being idle means the next step is posted with a delay rather than due at
        // once.
        assertTrue(main.isIdle());
        // Running that one step must release the camera and post another step with a nonzero
        // delay.
        main.runOneTask();
        assertTrue(shadowOf(camera).isReleased());
        assertNotEquals(Duration.ZERO, main.getNextScheduledTaskTime());

        flash.onDestroy();
        // A next task time of zero means nothing is left queued, so onDestroy removed the pending
        // step.
        assertEquals(Duration.ZERO, main.getNextScheduledTaskTime());
    }
}
