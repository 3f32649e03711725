/*
 * Home screen that turns the incoming and outgoing call receivers on and off, opens the feature
 * screens from cards, and manages ad display. onCreate decides whether the ad area is shown, runs
 * one-time ad setup, binds views and attaches listeners. onResume checks permissions, writes
 * default preferences on first run and syncs the two switches from stored preferences. A switch
 * change stores "true" or "false" under its preference key and enables or disables the matching
 * receiver component, so the stored value and the component state move together. The static
 * AppState.featureAdPending flag is cleared by the first ad-hooked feature card tapped and set
 * again when this activity is destroyed.
 */
package com.tordetix.dialer.icaller.pstr;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tordetix.dialer.icaller.main.backgrounds.PrefsHelper;
import com.tordetix.dialer.icaller.pstr.contact.ContactsMainActivity;
import com.tordetix.dialer.icaller.pstr.receivers.IncomingBroadcastReceiver;
import com.tordetix.dialer.icaller.pstr.receivers.OutgoingBroadcastReceiver;
import com.vma.icaller.screen.R;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Each switch is paired with one receiver: incoming with IncomingBroadcastReceiver, outgoing
     * with OutgoingBroadcastReceiver.
     */
    SwitchCompat incomingCallSwitch, outgoingCallSwitch;
    CardView changeBgCard, changeRingtoneCard, callBlockerCard, callRecordCard, contactsCard;
    FrameLayout adPlaceholder;
    LinearLayout mainLayout;

    private void setListeners() {
        incomingCallSwitch.setOnCheckedChangeListener(this);
        outgoingCallSwitch.setOnCheckedChangeListener(this);
        changeBgCard.setOnClickListener(this);
        changeRingtoneCard.setOnClickListener(this);
        callBlockerCard.setOnClickListener(this);
        callRecordCard.setOnClickListener(this);
        contactsCard.setOnClickListener(this);
    }

    private void bindViews(MainActivity activity) {
        incomingCallSwitch = (SwitchCompat) activity.findViewById(R.id.incomingcallswitch);
        outgoingCallSwitch = (SwitchCompat) activity.findViewById(R.id.outgoingcallswitch);
        changeBgCard = (CardView) activity.findViewById(R.id.changebgcard);
        changeRingtoneCard = (CardView) activity.findViewById(R.id.changeringtonecard);
        callBlockerCard = (CardView) activity.findViewById(R.id.callblockercard);
        callRecordCard = (CardView) activity.findViewById(R.id.callrecordcard);
        contactsCard = (CardView) activity.findViewById(R.id.contactscard);
    }

    /**
     * Returns true when the app may write system settings. Otherwise it shows a dialog whose
     * positive button opens the system settings page for this package with request code 1, and
     * returns false. isRetry only changes the dialog texts; for example, true gives "you deny the
     * permission" with a "try again" button.
     */
    private boolean checkWriteSettings(boolean isRetry) {
        String msg = "need WRITE_SETTINGS permission";
        if (isRetry) {
            msg = "you deny the permission";
        }
        String button = "ok";
        if (isRetry) {
            button = "try again";
        }
        // From Marshmallow on, write access is granted through Settings.System.canWrite rather
        // than a runtime grant, so this branch returns before the older check below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                new AlertDialog.Builder(this)
                        .setMessage(msg)
                        .setPositiveButton(button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent openSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                                startActivityForResult(openSettings, 1);
                            }
                        })
                        .setNegativeButton("cancel", null)
                        .create().show();
                return false;
            } else {
                return true;
            }
        }
        // Below Marshmallow the permission is checked as an ordinary manifest permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton(button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent openSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                            startActivityForResult(openSettings, 1);
                        }
                    })
                    .setNegativeButton("cancel", null)
                    .create().show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings page (request 1) runs the check again. If access is still
        // missing, the dialog reappears in its retry wording, and this repeats each time the user
        // comes back without granting.
        switch (requestCode) {
            case 1:
                checkWriteSettings(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; the MoreApps screen is then started
        // in its place.
        super.onBackPressed();
        Intent moreIntent = new Intent(this, MoreApps.class);
        startActivity(moreIntent);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both switches share this handler; the view id decides which preference and which
        // receiver change.
        int id = buttonView.getId();
        switch (id) {
            case R.id.incomingcallswitch:
                if (isChecked) {
                    PrefsHelper.putString(MainActivity.this, PrefsHelper.incomingEnabledKey, "true");
                    // DONT_KILL_APP keeps the app process alive while the receiver component is
                    // enabled or disabled.
                    ComponentName componentName = new ComponentName(this.getApplicationContext(), IncomingBroadcastReceiver.class);
                    this.getApplicationContext().getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else {
                    PrefsHelper.putString(MainActivity.this, PrefsHelper.incomingEnabledKey, "false");
                    ComponentName componentName = new ComponentName(this.getApplicationContext(), IncomingBroadcastReceiver.class);
                    this.getApplicationContext().getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                break;

            case R.id.outgoingcallswitch:
                if (isChecked) {
                    PrefsHelper.putString(MainActivity.this, PrefsHelper.outgoingEnabledKey, "true");
                    ComponentName componentName = new ComponentName(this.getApplicationContext(), OutgoingBroadcastReceiver.class);
                    this.getApplicationContext().getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else {
                    PrefsHelper.putString(MainActivity.this, PrefsHelper.outgoingEnabledKey, "false");
                    ComponentName componentName = new ComponentName(this.getApplicationContext(), OutgoingBroadcastReceiver.class);
                    this.getApplicationContext().getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.changebgcard:
                // The first of these four cards tapped while the flag is set calls
                // AdPolicy.onFeatureOpened and clears the flag. Later taps skip the call until
                // onDestroy sets the flag again.
                if (AppState.featureAdPending) {
                    AppState.featureAdPending = false;
                    AdPolicy.onFeatureOpened(getApplicationContext());
                }
                intent = new Intent(this, ChangeBackgroundActivity.class);
                startActivity(intent);
                break;

            case R.id.changeringtonecard:
                if (AppState.featureAdPending) {
                    AppState.featureAdPending = false;
                    AdPolicy.onFeatureOpened(getApplicationContext());
                }
                intent = new Intent(this, RingtoneFolderActivity.class);
                startActivity(intent);
                break;

            case R.id.callblockercard:
                if (AppState.featureAdPending) {
                    AppState.featureAdPending = false;
                    AdPolicy.onFeatureOpened(getApplicationContext());
                }
                intent = new Intent(this, CallblockerActivity.class);
                startActivity(intent);
                break;

            case R.id.callrecordcard:
                if (AppState.featureAdPending) {
                    AppState.featureAdPending = false;
                    AdPolicy.onFeatureOpened(getApplicationContext());
                }
                intent = new Intent(this, CallRecordingActivity.class);
                startActivity(intent);
                break;

            // Contacts opens without the ad hook used by the other cards and never touches the
            // flag.
            case R.id.contactscard:
                intent = new Intent(this, ContactsMainActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        mainLayout = (LinearLayout) findViewById(R.id.mainlnrlt);

        // Ad settings are loaded before isAdEnabled is checked below.
        AdPolicy.loadSettings(getApplicationContext());
        Analytics.register(this, "acmeICS", "I Caller Screen (Acme)");
        if (adPlaceholder != null) {
            try {
                // With ads enabled, the placeholder is shown and an interstitial is prepared. With
                // ads off, the placeholder is hidden and the main layout gets weight 100 to take
                // the freed space. Exceptions from the ad calls are swallowed, leaving the
                // placeholder as it was.
                if (AdPolicy.isAdEnabled(getApplicationContext())) {
                    adPlaceholder.setVisibility(View.VISIBLE);
                    InterstitialLoader.init(getApplicationContext());
                    InterstitialLoader.load(true, true, this, "fPlaylist");
                } else {
                    adPlaceholder.setVisibility(View.GONE);
                    LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    mainParams.weight = 100;
                    mainLayout.setLayoutParams(mainParams);
                }
            } catch (Exception ex) {
            }
        }

        // Views must be bound before setListeners runs below and before onResume touches the
        // switches.
        bindViews(this);

        // AppState.mainInitPending limits AdInitializer to one run while the flag stays false;
        // unlike the incoming screen, no catch surrounds it.
        if (AppState.mainInitPending) {
            AdInitializer.initialize(getApplicationContext());
            AppState.mainInitPending = false;
        }
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Re-arms the feature-card hook for the next time this screen is created.
        AppState.featureAdPending = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // An exception from any check skips the checks after it; the exception is printed and
            // the rest of onResume still runs.
            PermissionChecker.checkCallPermissions(this, this.getApplicationContext());
            PermissionChecker.checkContactPermissions(this, this.getApplicationContext());
            PermissionChecker.checkStoragePermissions(this, this.getApplicationContext());
            PermissionChecker.checkDrawOverlayPermission(this, this.getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A missing first-time key marks the first run, and the defaults enable both features with
        // background index 0. Listeners are already attached, so setChecked(true) on an unchecked
        // switch fires onCheckedChanged, which also enables the receiver component.
        if (!PrefsHelper.contains(MainActivity.this, PrefsHelper.firstTimeKey)) {
            PrefsHelper.putString(MainActivity.this, PrefsHelper.firstTimeKey, "false");
            PrefsHelper.putString(MainActivity.this, PrefsHelper.incomingEnabledKey, "true");
            PrefsHelper.putString(MainActivity.this, PrefsHelper.outgoingEnabledKey, "true");
            PrefsHelper.putString(MainActivity.this, PrefsHelper.bgIndexKey, "0");

            incomingCallSwitch.setChecked(true);
            outgoingCallSwitch.setChecked(true);
        }

        // A missing key reads as "true". This code only ever checks a switch; a stored "false"
        // leaves the switch in whatever state it already has.
        boolean isIn = Boolean.parseBoolean(PrefsHelper.getString(this, PrefsHelper.incomingEnabledKey, "true"));
        if (isIn) {
            incomingCallSwitch.setChecked(true);
        }

        boolean isOut = Boolean.parseBoolean(PrefsHelper.getString(this, PrefsHelper.outgoingEnabledKey, "true"));
        if (isOut) {
            outgoingCallSwitch.setChecked(true);
        }
    }
}
