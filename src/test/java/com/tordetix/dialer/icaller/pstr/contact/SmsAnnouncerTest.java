/*
 * Checks the SMS announcement path: an SMS broadcast with PDUs reaches SMSReceiver, which starts
 * TtsService, and the service speaks a sentence naming the sender from contacts seeded through
 * FakePhone. pdu builds a minimal SMS-DELIVER PDU for a sender number, and announce starts the
 * service and calls its TextToSpeech init listener with a chosen status, so each test decides
 * whether the engine comes up. Tests then read the spoken text, language, rate, shutdown state and
 * ring volume through Robolectric shadows.
 */
package com.tordetix.dialer.icaller.pstr.contact;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.tordetix.dialer.icaller.FakePhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An incoming SMS is announced with the sender's contact name. */
@RunWith(RobolectricTestRunner.class)
public class SmsAnnouncerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FakePhone.install();
        // The only contact; a sender number must match it exactly for the announcement to use the
        // name Alice.
        FakePhone.addContact("Alice", "+15551234567", false);
    }

    /** A GSM SMS-DELIVER PDU from an international number, with an empty text. */
    private static byte[] pdu(String from) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Drops the one-character prefix, the '+', leaving only digits to encode.
        String digits = from.substring(1);
        out.write(0);                       // no SMSC
        out.write(4);                       // SMS-DELIVER
        // The address length counts digits, not bytes: 11 for "+15551234567".
        out.write(digits.length());
        out.write(0x91);                    // international number
        // An odd count of digits is padded with F so the last byte is filled.
        String odd = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < odd.length(); i += 2) {
            // Each pair is written with its digits swapped: "15551234567F" gives 0x51, 0x55, 0x21,
            // 0x43, 0x65, 0xF7.
            out.write(Integer.parseInt("" + odd.charAt(i + 1) + odd.charAt(i), 16));
        }
        out.write(new byte[]{0, 0, 0x71, 0x10, 0x10, 0x21, 0x43, 0x65, 0, 0}, 0, 10); // pid, dcs, time, length
        return out.toByteArray();
    }

    /** Starts TtsService as SMSReceiver asks, then its speech engine comes up with status. */
    private static TtsService announce(Intent serviceIntent, int status) {
        // Flags 0 and start id 1; the service's tts field is read right after.
        TtsService service = Robolectric.buildService(TtsService.class, serviceIntent).create().startCommand(0, 1).get();
        // The init status decides whether the service speaks at all.
        shadowOf(service.tts).getOnInitListener().onInit(status);
        return service;
    }

    @Test
    public void smsFromAContactIsSpokenWithItsName() {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // Two PDUs from one sender model a message in two parts.
        sms.putExtra("pdus", new Object[]{pdu("+15551234567"), pdu("+15551234567")});  // in two parts
        app.sendBroadcast(sms);
        // Idles a second of looper time so work the receiver posts, delayed or not, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TtsService.class.getName(), started.getComponent().getClassName());
        // No second start: both parts lead to one announcement.
        assertNull(shadowOf(app).getNextStartedService());
        TtsService service = announce(started, TextToSpeech.SUCCESS);
        // The leading space is part of the spoken sentence.
        assertEquals(" you have got a new message from Alice", shadowOf(service.tts).getLastSpokenText());

        // once spoken, the service stops itself
        shadowOf(service.tts).getUtteranceProgressListener().onDone("announce");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void speaksInTheChosenLanguageAndRate() {
        // Stored before the service starts, so the engine is set up from them when it initialises.
        ContactSettings.getInstance(app).setLanguage(app, ContactSettings.Language.GERMANY);
        ContactSettings.getInstance(app).setSpeechRate(app, ContactSettings.SpeechRate.SLOW);
        TextToSpeech tts = announce(new Intent().putExtra("NAME", "+15551234567"), TextToSpeech.SUCCESS).tts;
        assertEquals(Locale.GERMANY, shadowOf(tts).getCurrentLanguage());
        // The rate is read from the engine's mParams bundle; SLOW is expected as 50.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(50, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
    }

    @Test
    public void unknownSenderIsNamedSoAndAFailedEngineSaysNothing() {
        // Baseline count of resources left unclosed, compared after both look-ups.
        int open = ShadowCloseGuard.getErrors().size();
        TtsService service = announce(new Intent().putExtra("NAME", "+15550000000"), TextToSpeech.SUCCESS);
        assertEquals(" you have got a new message from unknown number", shadowOf(service.tts).getLastSpokenText());

        // With an ERROR status the engine speaks nothing, though the contact is known.
        service = announce(new Intent().putExtra("NAME", "+15551234567"), TextToSpeech.ERROR);
        assertNull(shadowOf(service.tts).getLastSpokenText());
        assertEquals(open, ShadowCloseGuard.getErrors().size());    // the look-ups closed their cursors
    }

    @Test
    public void anotherMessageReplacesTheEngineAndTheEndGivesTheRingerItsVolume() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The ring volume before the announcement, which destroy must put back.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ServiceController<TtsService> controller = Robolectric.buildService(TtsService.class,
                new Intent().putExtra("NAME", "+15551234567")).create().startCommand(0, 1);
        TextToSpeech first = controller.get().tts;
        // A second start, id 2, shuts down the engine the first one made.
        controller.startCommand(0, 2);
        assertTrue(shadowOf(first).isShutdown());
        // While the service runs the ring stream is held at 1.
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));
        controller.destroy();
        // Destroying the service restores the ring volume to 5.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }
}
