/*
 * Shows a full-screen incoming call screen. onCreate takes the caller number from the intent
 * extras, binds views, loads a banner ad when a network is up, and registers a call-state listener
 * that only logs. onResume fills in the caller's name, number, photo and chosen background. The
 * accept button answers by sending a headset-hook key event and then switches to
 * OutgoingCallActivity with the same number; the decline button delegates to ContactUtils.endCall.
 * The listener registered in onCreate is removed in onDestroy.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tordetix.dialer.icaller.main.backgrounds.ContactUtils;
import com.tordetix.dialer.icaller.main.backgrounds.PrefsHelper;
import com.vma.icaller.screen.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class IncomingCallActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView declineButton, acceptButton;
    CircleImageView callerImage;
    TextView callerNameView, callerNumberView;
    LinearLayout topDownLayout;
    FrameLayout topFrameLayout;
    FrameLayout adBar;
    Handler handler;
    AdView adView;
    PhoneStateListener psl;
    String callerNumber;
    Uri callerImageUri = null;
    /**
     * Drawable ids filled by ContactUtils.fillBackgroundIds in onCreate; onResume indexes it with
     * the saved background index.
     */
    private ArrayList<Integer> backgroundResIds = new ArrayList<>();

    private void bindViews(IncomingCallActivity activity) {
        declineButton = (ImageView) activity.findViewById(R.id.imgdecline);
        acceptButton = (ImageView) activity.findViewById(R.id.imgaccept);
        callerImage = (CircleImageView) activity.findViewById(R.id.callerimage);
        callerNameView = (TextView) activity.findViewById(R.id.lblcallername);
        callerNumberView = (TextView) activity.findViewById(R.id.lblcallernumber);
        topDownLayout = (LinearLayout) activity.findViewById(R.id.topdownlayout);
        topFrameLayout = (FrameLayout) activity.findViewById(R.id.topframelayout);
    }

    private void setClickListeners() {
        declineButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
    }

    private void loadAd(FrameLayout flAdPlaceHolder) {
        // The Handler is built on the main thread inside onCreate, so its callback may touch
        // adBar. A message whose what is 121 reveals the ad bar, and returning false lets the
        // Handler's own handleMessage run as well.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 121) {
                    adBar.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.admob_banner));
        adView.setAdSize(AdSize.g);
        // The handler is handed to AdEventListener so ad events can reach the callback above.
        adView.setAdListener(new AdEventListener(this, handler));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        // The ad view sizes itself to its content and is centred horizontally inside the
        // placeholder.
        flAdPlaceHolder.addView(adView, params);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        System.out.println("admob called");
        Log.e("error", "admob called");
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A network counts only when there is an active network that is both available and
        // connected; otherwise no ad is requested.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgaccept:
                // Answer the ringing call by simulating a headset button press.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // The media-session work runs on a worker thread, started fresh for each tap.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MediaSessionManager manager = (MediaSessionManager) getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);

                                // getActiveSessions requires the given component to be an enabled
                                // notification listener; otherwise it throws SecurityException,
                                // which is caught below and leaves the call ringing.
                                List<MediaController> controllers = manager.getActiveSessions(new ComponentName(getApplicationContext(), ServiceDemo.class));
                                for (MediaController controller : controllers) {
                                    // Only the telecom session receives the key event. The loop
                                    // stops after the first match, so the switch to
                                    // OutgoingCallActivity happens at most once per tap.
                                    if ("com.android.server.telecom".equals(controller.getPackageName())) {
                                        controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                        Intent i = new Intent(getApplicationContext(), OutgoingCallActivity.class);
                                        // NEW_TASK is needed because this start goes through the
                                        // application context. CLEAR_TASK combined with it drops
                                        // the existing activities of the task, and
                                        // EXCLUDE_FROM_RECENTS keeps the screen out of the recents
                                        // list.
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        i.putExtra(ContactUtils.incomingNumberKey, callerNumber);
                                        startActivity(i);
                                        finish();
                                        break;
                                    }
                                }
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    // Before Lollipop, a press is simulated with a down and then an up
                    // ACTION_MEDIA_BUTTON ordered broadcast, each delivered only to receivers
                    // holding CALL_PRIVILEGED. The activity then switches to the outgoing screen
                    // without waiting for any result.
                    Intent down = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    down.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                    sendOrderedBroadcast(down, "android.permission.CALL_PRIVILEGED");

                    Intent up = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    up.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                    sendOrderedBroadcast(up, "android.permission.CALL_PRIVILEGED");

                    Intent outGoingIntent = new Intent(IncomingCallActivity.this, OutgoingCallActivity.class);
                    outGoingIntent.putExtra(ContactUtils.incomingNumberKey, callerNumber);
                    startActivity(outGoingIntent);
                    finish();
                }
                break;
            case R.id.imgdecline:
                // Declining only calls ContactUtils.endCall; this activity does not finish itself
                // here.
                ContactUtils.endCall(IncomingCallActivity.this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);
        Bundle params = getIntent().getExtras();
        // The extras bundle must be present. The number stored here is used by onResume and by the
        // accept path.
        callerNumber = params.getString(ContactUtils.incomingNumberKey);

        bindViews(this);

        adBar = (FrameLayout) findViewById(R.id.adBar);
        // The network is checked here before loading the ad and checked again before the one-time
        // SDK setup.
        if (isNetworkAvailable())
            loadAd(adBar);

        setClickListeners();
        ContactUtils.fillBackgroundIds(backgroundResIds);

        if (isNetworkAvailable()) {
            try {
                // AppState.incomingInitPending limits AdInitializer to one run until the flag is
                // set true again. If initialize throws, the exception is swallowed and the flag
                // stays true, so the setup is attempted again next time.
                if (AppState.incomingInitPending) {
                    AdInitializer.initialize(getApplicationContext());
                    AppState.incomingInitPending = false;
                }
            } catch (Exception ex) {
            }
        }
        try {
            // The listener only logs each call state and takes no action.
            psl = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        Log.e("State:", "Ring");

                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        Log.e("State:", "idle");

                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        Log.e("State:", "off");
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
            TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure while registering is swallowed, so the screen still works without the
            // listener.
            if (telephony != null)
                telephony.listen(psl, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            callerNumberView.setText(callerNumber);
            // Contact lookup runs on every resume, so a changed name or photo appears when the
            // screen returns.
            callerNameView.setText(ContactUtils.getContactName(callerNumber, this));
            callerImageUri = ContactUtils.getContactPhotoUri(callerNumber, this);
            // A null photo URI means no photo was found, so the bundled default avatar is shown.
            if (callerImageUri == null) {
                callerImage.setImageResource(R.drawable.contact_default);
            } else {
                callerImage.setImageURI(callerImageUri);
            }
            // The saved background index is stored as a string and defaults to "0" when unset; for
            // example, "2" selects backgroundResIds.get(2). A malformed string or an out-of-range
            // index throws, the catch swallows it, and the frame keeps its previous background.
            topFrameLayout.setBackgroundResource(backgroundResIds.get(Integer.parseInt(PrefsHelper.getString(getApplicationContext(),
                    PrefsHelper.bgIndexKey, "0"))));
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        // Passing LISTEN_NONE with the same listener stops the call-state updates registered in
        // onCreate.
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null)
            telephony.listen(psl, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }
}
