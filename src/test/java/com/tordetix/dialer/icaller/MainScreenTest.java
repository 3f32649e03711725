/*
 * The launcher MainActivity with its cards and runtime permissions, its two
 * caller-screen switches, and the ads it and the call screens load through the stand-in service.
 */
package com.tordetix.dialer.icaller;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.tordetix.dialer.icaller.main.backgrounds.PrefsHelper;
import com.tordetix.dialer.icaller.pstr.AppState;
import com.tordetix.dialer.icaller.pstr.CallRecordingActivity;
import com.tordetix.dialer.icaller.pstr.CallblockerActivity;
import com.tordetix.dialer.icaller.pstr.ChangeBackgroundActivity;
import com.tordetix.dialer.icaller.pstr.MainActivity;
import com.tordetix.dialer.icaller.pstr.MoreApps;
import com.tordetix.dialer.icaller.pstr.RingtoneFolderActivity;
import com.tordetix.dialer.icaller.pstr.contact.ContactsMainActivity;
import com.tordetix.dialer.icaller.pstr.receivers.IncomingBroadcastReceiver;
import com.tordetix.dialer.icaller.pstr.receivers.OutgoingBroadcastReceiver;
import com.vma.icaller.screen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests of MainActivity and ChangeBackgroundActivity; each test gets its own
 * application, and the AppState flags are reset below so every test starts as a fresh launch
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Permissions granted and the connectivity changed through this application apply to every
     * activity the test starts afterwards.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The AppState fields are static, so without this reset one test's cleared flags would carry
     * into the next; the ad test asserts that creating the main screen and clicking a card clear
     * them.
     */
    @Before
    public void freshProcess() {
        AppState.featureAdPending = true;
        AppState.mainInitPending = true;
        AppState.showAds = true;
    }

    /**
     * getNextStartedActivity pops the oldest started intent not yet read, so each call returns the
     * next launch in order; an intent with only an action and no component would fail here.
     */
    private static String next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunTurnsSwitchesOnAsksPermissionsAndCardsOpenTheirScreens() {
        // setupActivity runs create, start, resume and makes the window visible; with no prefs
        // stored yet, the switches come up checked and the prefs get "true" and background index
        // "0".
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(((SwitchCompat) main.findViewById(R.id.incomingcallswitch)).isChecked());
        assertTrue(((SwitchCompat) main.findViewById(R.id.outgoingcallswitch)).isChecked());
        assertEquals("true", PrefsHelper.getString(main, PrefsHelper.outgoingEnabledKey, null));
        assertEquals("0", PrefsHelper.getString(main, PrefsHelper.bgIndexKey, null));
        ShadowActivity shadow = shadowOf(main);
        // Only checks that WRITE_EXTERNAL_STORAGE is among the last requested batch, not the whole
        // list.
        assertTrue(Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Overlay drawing is not allowed by default here, so the activity sends the user to the
        // overlay settings; reading that intent also takes it off the queue that next() reads in
        // the loop.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadow.getNextStartedActivity().getAction());

        // cards[i] opens screens[i], so both arrays must keep the same length and order.
        int[] cards = {R.id.changebgcard, R.id.changeringtonecard, R.id.callblockercard, R.id.callrecordcard, R.id.contactscard};
        Class<?>[] screens = {ChangeBackgroundActivity.class, RingtoneFolderActivity.class,
                CallblockerActivity.class, CallRecordingActivity.class, ContactsMainActivity.class};
        for (int i = 0; i < cards.length; i++) {
            main.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), next(main));
        }
        // Back on the main screen opens MoreApps and finishes MainActivity rather than just
        // closing it.
        main.onBackPressed();
        assertEquals(MoreApps.class.getName(), next(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void asksOnlyForMissingPermissionsAndNothingOnceAllAreGranted() {
        // Every permission asked for here is granted except READ_CONTACTS, so the request that is
        // left must name only that one.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO);
        // With overlay drawing allowed, the overlay settings screen is not opened.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // assertArrayEquals checks length and order too: READ_CONTACTS must be the single
        // requested permission.
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // the last screen opened is the permission request, not the overlay settings
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Once READ_CONTACTS is granted as well, a new MainActivity in the same application
        // requests nothing, so its last requested permission is null.
        assertNull(shadowOf(Robolectric.setupActivity(MainActivity.class)).getLastRequestedPermission());
    }

    @Test
    public void switchOffStoresFalseDisablesItsReceiverAndStaysOffNextTime() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        PackageManager pm = app.getPackageManager();
        ComponentName incoming = new ComponentName(app, IncomingBroadcastReceiver.class);
        ComponentName outgoing = new ComponentName(app, OutgoingBroadcastReceiver.class);

        // performClick toggles the SwitchCompat; the activity stores "false" and disables only
        // IncomingBroadcastReceiver, leaving the outgoing receiver enabled.
        main.findViewById(R.id.incomingcallswitch).performClick();
        assertEquals("false", PrefsHelper.getString(main, PrefsHelper.incomingEnabledKey, null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(incoming));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(outgoing));

        main.findViewById(R.id.outgoingcallswitch).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(outgoing));
        // A second click turns the switch back on, which must both store "true" and re-enable the
        // receiver.
        main.findViewById(R.id.outgoingcallswitch).performClick();
        assertEquals("true", PrefsHelper.getString(main, PrefsHelper.outgoingEnabledKey, null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(outgoing));

        // A new activity reads the stored prefs instead of defaulting to on, so incoming stays
        // off.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        assertFalse(((SwitchCompat) again.findViewById(R.id.incomingcallswitch)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.outgoingcallswitch)).isChecked());
    }

    @Test
    public void adsNeedANetworkShowOncePerVisitAndTheUnfilledBannerStaysHidden() {
        // The controller is kept so the test can destroy this activity later and watch the flag
        // come back.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Robolectric reports an active network by default, so the ad placeholder is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_adplaceholder).getVisibility());
        assertFalse(AppState.mainInitPending);
        main.findViewById(R.id.callblockercard).performClick();
        // Opening a feature card clears featureAdPending, and destroying the main screen sets it
        // again, so the feature ad can show once per visit.
        assertFalse(AppState.featureAdPending);
        controller.destroy();
        assertTrue(AppState.featureAdPending);

        // ChangeBackgroundActivity puts an AdView into adBar but keeps the bar GONE, as the banner
        // is never filled in the test.
        FrameLayout adBar = (FrameLayout) Robolectric.setupActivity(ChangeBackgroundActivity.class).findViewById(R.id.adBar);
        assertTrue(adBar.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, adBar.getVisibility());

        // A null active network makes the device look offline to the activities started after this
        // line.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, offline.findViewById(R.id.fl_adplaceholder).getVisibility());
        // Offline, the placeholder is GONE and mainlnrlt gets weight exactly 100 (delta 0).
        assertEquals(100f, ((LinearLayout.LayoutParams) offline.findViewById(R.id.mainlnrlt).getLayoutParams()).weight, 0f);
        // Offline, ChangeBackgroundActivity adds no AdView at all, so adBar has no children.
        assertEquals(0, ((FrameLayout) Robolectric.setupActivity(ChangeBackgroundActivity.class).findViewById(R.id.adBar)).getChildCount());
    }
}
