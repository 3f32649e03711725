/*
 * Edits the call-blocking preferences held by AppPrefs.getInstance. onCreate shows the stored
 * block mode and block type as labels and wires two switches that write their value as soon as it
 * changes. Tapping the mode or type row opens a context menu built in onCreateContextMenu.
 * onContextItemSelected then writes the picked option and updates its label at once, so screen and
 * preferences stay in step without a save step.
 */
package com.tordetix.dialer.icaller.pstr;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vma.icaller.screen.R;

public class SettingActivity extends AppCompatActivity {


    private TextView blockModeView;
    private TextView blockTypeView;
    /**
     * Used by the two switches, while the menu handlers fetch AppPrefs.getInstance again each
     * time.
     */
    AppPrefs blockSettings;
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.block_mode_all) {
            blockModeView.setText(R.string.block_mode_all);
            AppPrefs.getInstance(this).setBlockMode(AppPrefs.BlockMode.BLOCK_ALL);
            return true;
        } else if (item.getItemId() == R.id.block_mode_unknown) {
            blockModeView.setText(R.string.block_mode_unknown);
            AppPrefs.getInstance(this).setBlockMode(AppPrefs.BlockMode.BLOCK_UNKNOWN);
            return true;
        }else if (item.getItemId() == R.id.block_mode_blockList) {
            blockModeView.setText(R.string.block_mode_blocklist);
            AppPrefs.getInstance(this).setBlockMode(AppPrefs.BlockMode.BLOCK_LIST);
            return true;
        } else if (item.getItemId() == R.id.block_type_hangup) {
            blockTypeView.setText(R.string.block_type_hangup);
            AppPrefs.getInstance(this).setBlockType(AppPrefs.BlockType.HANGUP);
            return  true;
        } else if (item.getItemId() == R.id.block_type_mute) {
            blockTypeView.setText(R.string.block_type_mute);
            AppPrefs.getInstance(this).setBlockType(AppPrefs.BlockType.MUTE);
            return  true;
        } else if (item.getItemId() == R.id.block_type_answer_hangup) {
            blockTypeView.setText(R.string.block_type_answer_hangup);
            AppPrefs.getInstance(this).setBlockType(AppPrefs.BlockType.ANSWER_AND_HANGUP);
            return  true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_child_toolbar);
        setSupportActionBar(toolbar);
        Drawable drawable= getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        // The back arrow is tinted white with SRC_ATOP before it becomes the Up indicator.
        drawable.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(drawable);
        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        blockSettings=AppPrefs.getInstance(this);
        blockModeView = (TextView) findViewById(R.id.block_mode);
        blockTypeView = (TextView) findViewById(R.id.block_type_description);
        AppPrefs.BlockMode mode = AppPrefs.getInstance(this).getBlockMode();
        // There is no default case, so a stored mode outside these three leaves the label with its
        // layout text. The type switch below works the same way.
        switch (mode) {
            case BLOCK_ALL:
                blockModeView.setText(R.string.block_mode_all);
                break;
            case BLOCK_LIST:
                blockModeView.setText(R.string.block_mode_blocklist);
                break;
            case BLOCK_UNKNOWN:
                blockModeView.setText(R.string.block_mode_unknown);
                break;
        }

        AppPrefs.BlockType type = AppPrefs.getInstance(this).getBlockType();
        switch (type) {
            case HANGUP:
                blockTypeView.setText(R.string.block_type_hangup);
                break;
            case MUTE:
                blockTypeView.setText(R.string.block_type_mute);
                break;
            case ANSWER_AND_HANGUP:
                blockTypeView.setText(R.string.block_type_answer_hangup);
                break;
        }
        SwitchCompat checkBox=(SwitchCompat)findViewById(R.id.checkBox);
        // setChecked runs before the listener is attached, so showing the stored value does not
        // write it back.
        checkBox.setChecked(blockSettings.isBlockingEnabled());
        // Every toggle is written immediately, with no confirmation.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                blockSettings.setBlockingEnabled(b);
            }
        });
        SwitchCompat checkBoxNotification=(SwitchCompat)findViewById(R.id.checkBox_notification);
        checkBoxNotification.setChecked(blockSettings.isNotificationEnabled());
        checkBoxNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                blockSettings.setNotificationEnabled(b);
            }
        });
        findViewById(R.id.layout_block_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registering, opening and then unregistering lets a plain tap show the context
                // menu, while a later long press on the row opens nothing.
                SettingActivity.this.registerForContextMenu(view);
                SettingActivity.this.openContextMenu(view);
                SettingActivity.this.unregisterForContextMenu(view);
            }
        });

        findViewById(R.id.layout_block_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.registerForContextMenu(view);
                SettingActivity.this.openContextMenu(view);
                SettingActivity.this.unregisterForContextMenu(view);
            }
        });

    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The id of the clicked row picks the menu to inflate, and those menus hold the item ids
        // handled in onContextItemSelected.
        if (v.getId() == R.id.layout_block_mode) {
            getMenuInflater().inflate(R.menu.menu_block_mode_context, menu);
            menu.setHeaderTitle(R.string.action_block_type);
        } else if (v.getId() == R.id.layout_block_type) {
            getMenuInflater().inflate(R.menu.menu_block_type_context, menu);
            menu.setHeaderTitle(R.string.block_type_title);
            // On API 23 and above, the mute and answer-and-hangup options stay visible but cannot
            // be chosen, which leaves hangup as the only selectable type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                menu.findItem(R.id.block_type_answer_hangup).setEnabled(false);
                menu.findItem(R.id.block_type_mute).setEnabled(false);
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
