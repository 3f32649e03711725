/*
 * SettingActivity stores the chosen block mode and type and the two switches, shows each
 * choice at once and again when reopened; on SDK 23 and up only hang up can be chosen.
 */
package com.tordetix.dialer.icaller.pstr;

import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.vma.icaller.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * app, clickPopupItem, find and topWindow are inherited from BlockBaseTest.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockSettingsTest extends BlockBaseTest {

    /**
     * Reads the shown text of a view by id; the cast throws ClassCastException if the id names a
     * view that is not a TextView.
     */
    static String label(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenModeTypeAndSwitchesAreStoredAndShown() throws Exception {
        // MUTE is stored before the activity is created, so the checks below show that a stored
        // type is displayed on creation and not only after a click. The mode is not set first.
        AppPrefs.getInstance(app).setBlockType(AppPrefs.BlockType.MUTE);
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("Block numbers on the block list", label(activity, R.id.block_mode));
        assertEquals("Mute", label(activity, R.id.block_type_description));

        // Each choice opens the row's popup and picks an item by its visible text, so a changed
        // label breaks clickPopupItem's lookup. The choice is then checked on screen and in
        // AppPrefs.
        activity.findViewById(R.id.layout_block_mode).performClick();
        clickPopupItem("Block unknown numbers");
        assertEquals("Block unknown numbers", label(activity, R.id.block_mode));
        assertEquals(AppPrefs.BlockMode.BLOCK_UNKNOWN, AppPrefs.getInstance(app).getBlockMode());

        // HANGUP replaces the MUTE stored earlier, so this shows a stored type being overwritten
        // rather than defaulted.
        activity.findViewById(R.id.layout_block_type).performClick();
        clickPopupItem("Hang up");
        assertEquals("Hang up", label(activity, R.id.block_type_description));
        assertEquals(AppPrefs.BlockType.HANGUP, AppPrefs.getInstance(app).getBlockType());

        ((SwitchCompat) activity.findViewById(R.id.checkBox)).performClick();
        ((SwitchCompat) activity.findViewById(R.id.checkBox_notification)).performClick();
        // A single click turned each switch off, so both were on when the screen opened. Reading
        // false from AppPrefs right away shows each click is written through at once.
        assertFalse(AppPrefs.getInstance(app).isBlockingEnabled());
        assertFalse(AppPrefs.getInstance(app).isNotificationEnabled());

        // A newly set-up activity can only read from storage, so these checks show the choices
        // persist beyond the first activity's views.
        SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("Block unknown numbers", label(again, R.id.block_mode));
        assertEquals("Hang up", label(again, R.id.block_type_description));
        assertFalse(((SwitchCompat) again.findViewById(R.id.checkBox)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.checkBox_notification)).isChecked());
    }

    @Test
    public void onlyHangUpCanBeChosenOnNewerPhones() throws Exception {
        // No type is stored in this test, yet the label reads Hang up.
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("Hang up", label(activity, R.id.block_type_description));
        activity.findViewById(R.id.layout_block_type).performClick();
        // The popup's menu is the first ListView in the top window. Every item must be enabled
        // exactly when it is the hang-up item, so an enabled mute or a disabled hang up both fail.
        ListView menu = find(topWindow(), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) menu.getAdapter().getItem(i);
            assertEquals(item.getItemId() == R.id.block_type_hangup, item.isEnabled());
        }
    }
}
