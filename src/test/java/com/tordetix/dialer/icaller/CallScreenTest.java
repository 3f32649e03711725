/*
 * The incoming and outgoing call screens as the phone's broadcasts open them, and
 * the background choice they use. The phone's contacts are FakePhone; its telephony service is
 * PhoneLine, shaped as older phones gave it, with endCall (Robolectric's SDK 35 gives none).
 */
package com.tordetix.dialer.icaller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.tordetix.dialer.icaller.main.backgrounds.ContactUtils;
import com.tordetix.dialer.icaller.main.backgrounds.PrefsHelper;
import com.tordetix.dialer.icaller.pstr.ChangeBackgroundActivity;
import com.tordetix.dialer.icaller.pstr.IncomingCallActivity;
import com.tordetix.dialer.icaller.pstr.OutgoingCallActivity;
import com.vma.icaller.screen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the call screens as the phone's broadcasts and buttons would. Before each test, FakePhone
 * is reinstalled with the contact Alice, 5551234, and the PhoneLine counter is reset. The
 * class-wide shadow makes TelephonyManager's getITelephony return a PhoneLine, so a decline
 * button's endCall shows up as a count. Broadcast tests advance the main looper and take the next
 * started activity, then build that screen from the same intent to check its texts, images and
 * buttons. The background test saves a choice through ChangeBackgroundActivity and then checks
 * that a call screen built afterwards shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallScreenTest.ShadowPhoneLine.class)
public class CallScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's telephony service; counts the calls it ends. */
    public static class PhoneLine extends ITelephony.Default {
        /**
         * Static because each getITelephony call returns a new PhoneLine. The count survives
         * between tests, which is why phone() resets it.
         */
        static int ended;

        public void endCall() {
            ended++;
        }
    }

    @Implements(TelephonyManager.class)
    public static class ShadowPhoneLine extends ShadowTelephonyManager {
        @Implementation
        protected static ITelephony getITelephony() {
            return new PhoneLine();
        }
    }

    @Before
    public void phone() {
        // Each test gets a new in-memory phone, so contacts from other tests never leak in.
        FakePhone.install();
        FakePhone.addContact("Alice", "5551234", false);
        PhoneLine.ended = 0;
    }

    /** The screen the app opened within the given time, or null. */
    private Intent openedWithin(int seconds) {
        // Runs every main-looper task due within the given seconds, including delayed ones.
        // openedWithin(3) catches a screen started up to 3 s after the broadcast.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Takes and removes the next started activity intent, or returns null when none was
        // started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int imageRes(Activity activity, int id) {
        // Compares the resource id the drawable was created from, because the drawable objects
        // cannot be compared directly.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int backgroundRes(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // A RecyclerView creates no view holders until it is measured and laid out. A 480×2000
        // layout gives room for every row the tests read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static Intent ring(String state) {
        // Uses Alice's number, so the screen can find her name.
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234");
    }

    @Test
    public void ringingOpensIncomingScreenWithCallerAndDeclineEndsTheCall() {
        // An off-hook state must not open the incoming screen; only the ringing broadcast below
        // does.
        app.sendBroadcast(ring(TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertNull(openedWithin(3));
        app.sendBroadcast(ring(TelephonyManager.EXTRA_STATE_RINGING));
        Intent opened = openedWithin(3);
        assertEquals(IncomingCallActivity.class.getName(), opened.getComponent().getClassName());

        // setup runs create, start and resume, so the views are filled before they are read.
        IncomingCallActivity screen = Robolectric.buildActivity(IncomingCallActivity.class, opened).setup().get();
        assertEquals("Alice", text(screen, R.id.lblcallername));
        assertEquals("5551234", text(screen, R.id.lblcallernumber));
        // FakePhone's data view holds no photo rows, so the default contact image is expected.
        assertEquals(R.drawable.contact_default, imageRes(screen, R.id.callerimage));
        // No background has been chosen in this test, so the first background is expected.
        assertEquals(R.drawable.bg1, backgroundRes(screen, R.id.topframelayout));
        screen.findViewById(R.id.imgdecline).performClick();
        assertEquals(1, PhoneLine.ended);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void acceptAnswersThroughTelecomAndHandsTheSameNumberOn() throws Exception {
        // Registers a media controller reported as belonging to the telecom package; the accept
        // button answers through it.
        MediaController telecom = new MediaController(app, new MediaSession(app, "call").getSessionToken());
        shadowOf(telecom).setPackageName("com.android.server.telecom");
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(telecom);
        Intent call = new Intent(app, IncomingCallActivity.class).putExtra(ContactUtils.incomingNumberKey, "5551234");
        IncomingCallActivity screen = Robolectric.buildActivity(IncomingCallActivity.class, call).setup().get();
        screen.findViewById(R.id.imgaccept).performClick();
        Intent opened = null;
        // Polls in real time, up to 100 × 50 ms = 5 s, instead of idling the looper.
        for (int i = 0; i < 100 && opened == null; i++) {
            Thread.sleep(50);
            opened = shadowOf(app).getNextStartedActivity();
        }
        // The accepted call continues on the outgoing screen with the same number and name.
        assertEquals(OutgoingCallActivity.class.getName(), opened.getComponent().getClassName());
        OutgoingCallActivity inCall = Robolectric.buildActivity(OutgoingCallActivity.class, opened).setup().get();
        assertEquals("5551234", text(inCall, R.id.lblcallernumber));
        assertEquals("Alice", text(inCall, R.id.lblcallername));
    }

    @Test
    public void dialledNumberOpensOutgoingScreenWithTimerAndButtons() {
        // 5550000 matches no contact, so the name falls back to "Unknown".
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550000"));
        Intent opened = openedWithin(1);
        assertEquals(OutgoingCallActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<OutgoingCallActivity> controller = Robolectric.buildActivity(OutgoingCallActivity.class, opened).setup();
        OutgoingCallActivity screen = controller.get();
        assertEquals("5550000", text(screen, R.id.lblcallernumber));
        assertEquals("Unknown", text(screen, R.id.lblcallername));
        // Robolectric leaves the window's visibility GONE; the phone shows the window
        screen.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // 5.5 s of looper time holds five whole seconds, so the timer reads 00:05.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("00:05", text(screen, R.id.lblcalltimer));

        screen.findViewById(R.id.imgdialpad).performClick();
        // The dialpad button opens the system dialer.
        assertEquals(Intent.ACTION_DIAL, shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.imgcontact).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The contact button asks for a phone-number picker, not a whole-contact one.
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, picker.getType());
        screen.findViewById(R.id.imgdecline).performClick();
        assertEquals(1, PhoneLine.ended);
        assertTrue(screen.isFinishing());
        // the closed screen stops listening to the call state
        controller.destroy();
        assertEquals(PhoneStateListener.LISTEN_NONE,
                shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
    }

    @Test
    public void speakerAndMicrophoneButtonsToggleAndChangeTheirIcon() {
        Intent call = new Intent(app, OutgoingCallActivity.class).putExtra(ContactUtils.incomingNumberKey, "5551234");
        OutgoingCallActivity screen = Robolectric.buildActivity(OutgoingCallActivity.class, call).setup().get();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Each click flips the setting, and the icon follows the new state; the second click
        // restores both.
        screen.findViewById(R.id.imgloudspeaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.ic_loud_speaker, imageRes(screen, R.id.imgloudspeaker));
        screen.findViewById(R.id.imgloudspeaker).performClick();
        assertEquals(false, audio.isSpeakerphoneOn());
        assertEquals(R.drawable.ic_loud_speaker_off, imageRes(screen, R.id.imgloudspeaker));

        screen.findViewById(R.id.imgmutemicrophone).performClick();
        assertTrue(audio.isMicrophoneMute());
        assertEquals(R.drawable.ic_mic_off, imageRes(screen, R.id.imgmutemicrophone));
        screen.findViewById(R.id.imgmutemicrophone).performClick();
        assertEquals(false, audio.isMicrophoneMute());
        assertEquals(R.drawable.ic_mic_on, imageRes(screen, R.id.imgmutemicrophone));
    }

    /**
     * Returns the resource id of the checkbox image in the row at that adapter position.
     */
    private static int check(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return shadowOf(((ImageView) row.findViewById(R.id.bg_checkbox_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void choosingABackgroundMovesTheCheckAndTheCallScreensUseIt() {
        ChangeBackgroundActivity chooser = Robolectric.setupActivity(ChangeBackgroundActivity.class);
        RecyclerView backgrounds = list(chooser, R.id.backgroundrecycler);
        // Six backgrounds are offered. Position 0 is checked while nothing is saved.
        assertEquals(6, backgrounds.getAdapter().getItemCount());
        assertEquals(R.drawable.chk_checked, check(backgrounds, 0));
        assertEquals(R.drawable.chk_unchecked, check(backgrounds, 3));
        backgrounds.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Runs the work posted by the click before the list is read again.
        shadowOf(app.getMainLooper()).idle();
        // Lays out again so the rebound rows show the new check.
        backgrounds = list(chooser, R.id.backgroundrecycler);
        // The chosen position is saved as a string.
        assertEquals("3", PrefsHelper.getString(app, PrefsHelper.bgIndexKey, null));
        assertEquals(R.drawable.chk_checked, check(backgrounds, 3));
        assertEquals(R.drawable.chk_unchecked, check(backgrounds, 0));

        Intent call = new Intent(app, OutgoingCallActivity.class).putExtra(ContactUtils.incomingNumberKey, "5551234");
        OutgoingCallActivity screen = Robolectric.buildActivity(OutgoingCallActivity.class, call).setup().get();
        // Position 3 maps to bg4, because adapter positions start at 0 and the drawable names
        // start at 1.
        assertEquals(R.drawable.bg4, backgroundRes(screen, R.id.topframayout));
    }
}
