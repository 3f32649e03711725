/*
 * Opens ContactsSettingActivity under Robolectric and checks that its switches, spinners and a
 * manufacturer-dependent button read from and write to ContactSettings and the package manager.
 * Each open() builds a fresh activity and idles the main looper, so the screen shows what is
 * stored; values written through the ContactSettings instance before open() are the ones the
 * spinners must show. Each switch is tied to one stored key and one app component, whose enabled
 * state is read back from the package manager.
 */
package com.tordetix.dialer.icaller.pstr.contact;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Spinner;

import com.vma.icaller.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts settings screen stores its switches and choices. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same instance the activity gets from getInstance, so choices written here are what the
     * screen loads.
     */
    private final ContactSettings settings = ContactSettings.getInstance(app);

    private ContactsSettingActivity open() {
        ContactsSettingActivity activity = Robolectric.buildActivity(ContactsSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private int state(Class<?> component) {
        // Gives one of PackageManager's COMPONENT_ENABLED_STATE constants for that class in this
        // app.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, component));
    }

    @Test
    public void switchesStoreTheirSettingAndComponentState() {
        ContactsSettingActivity activity = open();
        // The three arrays run in step: switch i stores key i and enables or disables component i,
        // so their orders must match.
        int[] switches = {R.id.callswitch, R.id.smsswitch, R.id.flashswitch};
        String[] keys = {ContactSettings.CALL_ANNOUNCER, ContactSettings.SMS_ANNOUNCER, ContactSettings.FLASH};
        Class<?>[] components = {BroadReceiver.class, SMSReceiver.class, FlashlightService.class};
        for (int i = 0; i < switches.length; i++) {
            // first run turns every switch on
            SwitchCompat s = (SwitchCompat) activity.findViewById(switches[i]);
            assertTrue(s.isChecked());
            // Stored as the string "true"; the null default means a missing key fails this check.
            assertEquals("true", ContactSettings.getPreference(app, keys[i], null));
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(components[i]));

            // One click turns the switch off, which must store "false" and disable the component.
            s.performClick();
            assertEquals("false", ContactSettings.getPreference(app, keys[i], null));
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(components[i]));
        }

        // opened again, the screen shows them off
        activity = open();
        for (int id : switches) {
            assertFalse(((SwitchCompat) activity.findViewById(id)).isChecked());
        }
    }

    @Test
    public void choicesAreShownAndStored() {
        // Written before open() so the spinners' first selections show these values.
        settings.setInterval(app, ContactSettings.Interval.Three);
        settings.setLanguage(app, ContactSettings.Language.JAPAN);
        settings.setMode(app, ContactSettings.AnnounceMode.VIBRATE);
        settings.setSpeechRate(app, ContactSettings.SpeechRate.FAST);
        ContactsSettingActivity activity = open();
        Spinner count = (Spinner) activity.findViewById(R.id.tvcount);
        Spinner language = (Spinner) activity.findViewById(R.id.tvlanguage);
        Spinner mode = (Spinner) activity.findViewById(R.id.tvmode);
        Spinner rate = (Spinner) activity.findViewById(R.id.tvrate);
        // The spinner items are strings, so interval Three shows as "3".
        assertEquals("3", count.getSelectedItem());
        assertEquals("Japanese", language.getSelectedItem());
        assertEquals("Vibrate", mode.getSelectedItem());
        assertEquals("Fast", rate.getSelectedItem());

        // Position 4 must map to Interval.Five, language 1 to UK, mode 1 to SILANT and rate 0 to
        // VERY_SLOW, as asserted below.
        count.setSelection(4);
        language.setSelection(1);
        mode.setSelection(1);
        rate.setSelection(0);
        // Selection listeners run from posted callbacks, so the looper must idle before the
        // settings are read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ContactSettings.Interval.Five, settings.getInterval(app));
        assertEquals(ContactSettings.Language.UK, settings.getLanguage(app));
        assertEquals(ContactSettings.AnnounceMode.SILANT, settings.getMode(app));
        assertEquals(ContactSettings.SpeechRate.VERY_SLOW, settings.getSpeechRate(app));

        // the up arrow leaves the screen
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void xiaomiButtonOnlyOnXiaomiPhonesOpensItsSettings() {
        // With any other manufacturer string the button is hidden, GONE rather than just
        // invisible.
        ShadowBuild.setManufacturer("samsung");
        assertEquals(View.GONE, open().findViewById(R.id.xiaomiset).getVisibility());

        ShadowBuild.setManufacturer("Xiaomi");
        ContactsSettingActivity activity = open();
        View button = activity.findViewById(R.id.xiaomiset);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(XiaomiSettings.class.getName(), intent.getComponent().getClassName());
        // Builds the started screen from the same intent, so the test fails if that screen cannot
        // start.
        Robolectric.buildActivity(XiaomiSettings.class, intent).setup();
    }
}
