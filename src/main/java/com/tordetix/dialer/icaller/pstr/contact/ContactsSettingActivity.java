/*
 * Settings screen for the announcer. Each of the three switches saves "true" or "false" through
 * ContactSettings and enables or disables its component (BroadReceiver, SMSReceiver or
 * FlashlightService) through PackageManager, so a disabled receiver gets no broadcasts. The four
 * spinners map the selected position to the enum constant with that ordinal and store it. Each
 * spinner starts at the stored constant's ordinal, so its entries must follow its enum's order.
 * onResume writes defaults on the first run and turns on the switches whose saved value is true.
 */
package com.tordetix.dialer.icaller.pstr.contact;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.vma.icaller.screen.R;

public class ContactsSettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {


    Button xiaomiButton;

    SwitchCompat callSwitch, smsSwitch, flashSwitch;

    Spinner countSpinner, languageSpinner, modeSpinner, rateSpinner;

    ActionBar actionBar;

    /**
     * Called last in onCreate, once every view is found; onResume runs afterwards, so its
     * setChecked calls already reach onCheckedChanged.
     */
    private void bindSwitchListeners() {
        callSwitch.setOnCheckedChangeListener(this);
        smsSwitch.setOnCheckedChangeListener(this);
        flashSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The view id picks the setting; each branch saves the string first and then changes the
        // component state.
        switch (buttonView.getId()) {


            case R.id.callswitch:
                if (isChecked) {

                    ContactSettings.savePreference(this, ContactSettings.CALL_ANNOUNCER, "true");

                    ComponentName receiver = new ComponentName(getApplicationContext(), BroadReceiver.class);
                    PackageManager pm = getApplicationContext().getPackageManager();

                    // DONT_KILL_APP keeps the app process running while the component state
                    // changes; the new state stays in effect until it is set again.
                    pm.setComponentEnabledSetting(receiver,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                } else {
                    ContactSettings.savePreference(this, ContactSettings.CALL_ANNOUNCER, "false");

                    ComponentName receiver = new ComponentName(getApplicationContext(), BroadReceiver.class);
                    PackageManager pm = getApplicationContext().getPackageManager();

                    pm.setComponentEnabledSetting(receiver,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                }
                break;
            case R.id.smsswitch:
                if (isChecked) {
                    ContactSettings.savePreference(this, ContactSettings.SMS_ANNOUNCER, "true");

                    ComponentName receiver = new ComponentName(getApplicationContext(), SMSReceiver.class);
                    PackageManager pm = getApplicationContext().getPackageManager();

                    pm.setComponentEnabledSetting(receiver,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                } else {
                    ContactSettings.savePreference(this, ContactSettings.SMS_ANNOUNCER, "false");

                    ComponentName receiver = new ComponentName(getApplicationContext(), SMSReceiver.class);
                    PackageManager pm = getApplicationContext().getPackageManager();

                    pm.setComponentEnabledSetting(receiver,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                }
                break;
            case R.id.flashswitch:
                if (isChecked) {
                    ContactSettings.savePreference(this, ContactSettings.FLASH, "true");

                    ComponentName service = new ComponentName(getApplicationContext(), FlashlightService.class);
                    PackageManager pm = getApplicationContext().getPackageManager();

                    pm.setComponentEnabledSetting(service,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                } else {
                    ContactSettings.savePreference(this, ContactSettings.FLASH, "false");
                    ComponentName service = new ComponentName(getApplicationContext(), FlashlightService.class);
                    PackageManager pm = getApplicationContext().getPackageManager();

                    pm.setComponentEnabledSetting(service,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);



        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        if (actionBar != null)
            actionBar.setTitle("Settings");

        xiaomiButton = (Button) findViewById(R.id.xiaomiset);

        // The button is shown only when the device manufacturer equals the checked string,
        // ignoring case. Otherwise it keeps the visibility from the layout, though its click
        // listener is attached either way.
        if ("xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            xiaomiButton.setVisibility(View.VISIBLE);
        }


        xiaomiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), XiaomiSettings.class);
                startActivity(intent);
            }
        });


        callSwitch = (SwitchCompat) findViewById(R.id.callswitch);
        smsSwitch = (SwitchCompat) findViewById(R.id.smsswitch);
        flashSwitch = (SwitchCompat) findViewById(R.id.flashswitch);

        countSpinner = (Spinner) findViewById(R.id.tvcount);
        languageSpinner = (Spinner) findViewById(R.id.tvlanguage);
        modeSpinner = (Spinner) findViewById(R.id.tvmode);
        rateSpinner = (Spinner) findViewById(R.id.tvrate);


        countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // values()[position] requires the spinner to have no more entries than Interval
                // has constants; a higher position throws ArrayIndexOutOfBoundsException.
                ContactSettings.Interval interval = ContactSettings.Interval.values()[position];
                ContactSettings.getInstance(getApplicationContext()).setInterval(getApplicationContext(), interval);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The listener is set before the selection, so when the spinner reports the stored
        // position, the same value is written back.
        countSpinner.setSelection(ContactSettings.getInstance(getApplicationContext()).getInterval(getApplicationContext()).ordinal());

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ContactSettings.Language language = ContactSettings.Language.values()[position];
                ContactSettings.getInstance(getApplicationContext()).setLanguage(getApplicationContext(), language);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        languageSpinner.setSelection(ContactSettings.getInstance(getApplicationContext()).getLanguage(getApplicationContext()).ordinal());

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 2 gives the AnnounceMode constant with ordinal 2, which
                // BroadReceiver compares against RINGER_MODE_VIBRATE.
                ContactSettings.AnnounceMode mode = ContactSettings.AnnounceMode.values()[position];
                ContactSettings.getInstance(getApplicationContext()).setMode(getApplicationContext(), mode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        modeSpinner.setSelection(ContactSettings.getInstance(getApplicationContext()).getMode(getApplicationContext()).ordinal());

        rateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Follows the same position-to-ordinal rule as the other spinners.
                ContactSettings.SpeechRate rate = ContactSettings.SpeechRate.values()[position];
                ContactSettings.getInstance(getApplicationContext()).setSpeechRate(getApplicationContext(), rate);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        rateSpinner.setSelection(ContactSettings.getInstance(getApplicationContext()).getSpeechRate(getApplicationContext()).ordinal());

        bindSwitchListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // FIRST_TIME is only tested for presence, and the "false" stored in it is never read here;
        // on the first run, all three features are stored as on.
        if (!ContactSettings.hasPreference(this, ContactSettings.FIRST_TIME)) {
            ContactSettings.savePreference(this, ContactSettings.FIRST_TIME, "false");
            ContactSettings.savePreference(this, ContactSettings.CALL_ANNOUNCER, "true");
            ContactSettings.savePreference(this, ContactSettings.SMS_ANNOUNCER, "true");
            ContactSettings.savePreference(this, ContactSettings.FLASH, "true");

            // The switch listeners are already bound, so each setChecked(true) that changes a
            // switch also saves "true" again and enables the component.
            callSwitch.setChecked(true);
            smsSwitch.setChecked(true);
            flashSwitch.setChecked(true);
        }

        // Only "true", ignoring case, parses as true, and a missing value counts as true. Switches
        // are only turned on here, so a saved "false" leaves a switch in its current state.
        if (Boolean.parseBoolean(ContactSettings.getPreference(this, ContactSettings.CALL_ANNOUNCER, "true"))) {
            callSwitch.setChecked(true);
        }
        if (Boolean.parseBoolean(ContactSettings.getPreference(this, ContactSettings.SMS_ANNOUNCER, "true"))) {
            smsSwitch.setChecked(true);
        }
        if (Boolean.parseBoolean(ContactSettings.getPreference(this, ContactSettings.FLASH, "true"))) {
            flashSwitch.setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The toolbar Up arrow acts like Back and returns to the previous screen.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
