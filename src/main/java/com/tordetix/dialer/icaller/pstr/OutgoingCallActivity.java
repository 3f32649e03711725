/*
 * Shows the in-call screen for an outgoing number passed in the starting Intent, with the contact
 * name and photo looked up through ContactUtils, a running call timer and a chosen background.
 * onCreate binds the views, may start a banner ad and registers a call-state listener. onResume
 * then fills in the caller details, starts the timer and applies the background, indexing the list
 * that onCreate filled. All button taps go through the single onClick, which ends the call, opens
 * the contact picker or dialer, or toggles speaker and microphone through AudioManager. Every
 * action swallows its exceptions, so a failure leaves the screen unchanged.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Chronometer;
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

public class OutgoingCallActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView declineButton,loudspeakerButton,dialpadButton,contactButton,muteButton;
    CircleImageView callerImage;
    TextView callerNameView,callerNumberView;
    String phoneNumber;
    Chronometer callTimer;
    LinearLayout topDownLayout;
    FrameLayout topFrame;
    Uri callerPhotoUri = null;
    FrameLayout adBar;
    /**
     * Filled by ContactUtils.fillBackgroundIds in onCreate and indexed in onResume by the saved
     * background index, so an empty list makes that lookup throw.
     */
    private ArrayList<Integer> backgroundResIds = new ArrayList<>();
    AdView adView;
    Handler handler;
    PhoneStateListener callStateListener;
    /**
     * All five buttons share this activity as their listener, so onClick must dispatch on the view
     * id. Call this only after findViews has set the fields.
     */
    private void bindClickListeners()
    {
        declineButton.setOnClickListener(this);
        loudspeakerButton.setOnClickListener(this);
        dialpadButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
    }
    /**
     * Builds an AdView, adds it to the given container and starts an asynchronous load. The
     * handler only changes visibility: a message whose what equals 121 makes the bar visible, and
     * any other leaves it as it is. The handler reads the field adBar, not the parameter, so
     * onCreate must assign adBar before calling this.
     */
    private void loadBannerAd(FrameLayout adContainer) {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 121) {
                    adBar.setVisibility(View.VISIBLE);
                }

                // Returning false lets the Handler fall through to its own handleMessage, which is
                // not overridden here and so adds nothing.
                return false;
            }
        });
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.admob_banner));
        adView.setAdSize(AdSize.g);
        adView.setAdListener(new AdEventListener(this, handler));

        FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL);
        adContainer.addView(adView,params);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        System.out.println("admob called");
        Log.e("error","admob called");
    }
    private void findViews(OutgoingCallActivity activity)
    {
        declineButton=(ImageView)activity.findViewById(R.id.imgdecline);
        callerImage=(CircleImageView)activity.findViewById(R.id.callerimage);
        callerNameView=(TextView)activity.findViewById(R.id.lblcallername);
        callerNumberView=(TextView)activity.findViewById(R.id.lblcallernumber);
        callTimer=(Chronometer)activity.findViewById(R.id.lblcalltimer);
        topDownLayout=(LinearLayout)activity.findViewById(R.id.topdownlayout);
        topFrame=(FrameLayout)activity.findViewById(R.id.topframayout);
        loudspeakerButton=(ImageView)activity.findViewById(R.id.imgloudspeaker);
        dialpadButton=(ImageView)activity.findViewById(R.id.imgdialpad);
        contactButton=(ImageView)activity.findViewById(R.id.imgcontact);
        muteButton=(ImageView)activity.findViewById(R.id.imgmutemicrophone);
    }
    /**
     * Checks only the active network. getActiveNetworkInfo() returns null when there is none, and
     * the && chain stops there, so having no connection yields false rather than an exception.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.imgdecline:
                try {
                    // The timer is stopped first, so it freezes even when ContactUtils.endCall
                    // throws and the empty catch ignores the failure.
                    callTimer.stop();
                    ContactUtils.endCall(this);
                }
                catch (Exception e)
                {

                }
                break;
            case R.id.imgcontact:
                try {
                    // ACTION_PICK with the phone content type opens a picker of phone entries. The
                    // pick is never read, because startActivity is used rather than
                    // startActivityForResult.
                    Intent contactIntent = new Intent(Intent.ACTION_PICK);
                    contactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

                    startActivity(contactIntent);
                }
                catch (Exception e)
                {

                }
                break;
            case R.id.imgdialpad:
                try {
                    Intent dialPadIntent = new Intent(Intent.ACTION_DIAL);

                    startActivity(dialPadIntent);
                }
                catch (Exception e)
                {

                }
                break;
            case R.id.imgloudspeaker:
                try {
                    // The toggle starts from the speaker state AudioManager reports now rather
                    // than from a stored flag, and the icon is set to match the new state. Both
                    // branches set MODE_IN_CALL before switching the speaker.
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    if (!am.isSpeakerphoneOn())
                    {
                        am.setMode(AudioManager.MODE_IN_CALL);
                        am.setSpeakerphoneOn(true);
                        loudspeakerButton.setImageResource(R.drawable.ic_loud_speaker);
                    }
                    else
                    {
                        am.setMode(AudioManager.MODE_IN_CALL);
                        am.setSpeakerphoneOn(false);
                        loudspeakerButton.setImageResource(R.drawable.ic_loud_speaker_off);
                    }
                }
                catch (Exception e)
                {

                }
                break;
            case R.id.imgmutemicrophone:
                try {
                    // Follows the same pattern as the speaker. The current mute state picks the
                    // branch and the opposite is applied; for example, a muted microphone is
                    // unmuted and shows ic_mic_on.
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    if (am.isMicrophoneMute())
                    {
                        am.setMode(AudioManager.MODE_IN_CALL);
                        am.setMicrophoneMute(false);
                        muteButton.setImageResource(R.drawable.ic_mic_on);
                    }
                    else
                    {
                        am.setMode(AudioManager.MODE_IN_CALL);
                        am.setMicrophoneMute(true);
                        muteButton.setImageResource(R.drawable.ic_mic_off);
                    }
                }
                catch (Exception e)
                {

                }
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outgoing_call);
        // The starting Intent must carry extras holding the number under
        // ContactUtils.incomingNumberKey. getExtras() returns null when there are none, and this
        // line would then throw.
        phoneNumber = getIntent().getExtras().getString(ContactUtils.incomingNumberKey);
        findViews(OutgoingCallActivity.this);
        adBar=(FrameLayout)findViewById(R.id.adBar);
        // With no network the ad view is never created, and adView and handler stay null.
        if(isNetworkAvailable())
        {
            loadBannerAd(adBar);
        }
        bindClickListeners();
        // Must run before onResume indexes this list; the activity lifecycle always calls onCreate
        // first.
        ContactUtils.fillBackgroundIds(backgroundResIds);
        if (isNetworkAvailable()) {
            try {
                // AppState.outgoingInitPending works as a one-shot flag: the first onCreate that
                // finds it true initializes AdInitializer and clears it. Later calls skip the step
                // while the flag stays false.
                if (AppState.outgoingInitPending)
                {
                    AdInitializer.initialize(getApplicationContext());
                    AppState.outgoingInitPending=false;

                }

            }
            catch (Exception e)
            {

            }
        }
        try {
            // The listener only logs; none of these states triggers any other action.
            callStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    String stateString;
                    if(state==TelephonyManager.CALL_STATE_RINGING)
                    {
                        stateString="Ring";
                        Log.e("State:", stateString);
                    }
                    else if(state==TelephonyManager.CALL_STATE_IDLE)
                    {
                        stateString="idle";
                        Log.e("State:", stateString);
                    }
                    else if(state==TelephonyManager.CALL_STATE_OFFHOOK)
                    {
                        stateString="off";
                        Log.e("State:", stateString);
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
            TelephonyManager telephonyManager =  (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephonyManager != null)
                telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Caller details are refreshed on every resume, so returning from the contact picker or
        // the dialer redraws them from ContactUtils.
        callerNumberView.setText(phoneNumber);
        callerNameView.setText(ContactUtils.getContactName(phoneNumber, this));
        callerPhotoUri = ContactUtils.getContactPhotoUri(phoneNumber, this);

        // When the number has no photo URI, the bundled default image is shown.
        if (callerPhotoUri == null)
        {
            callerImage.setImageResource(R.drawable.contact_default);

        }
        else
        {
            callerImage.setImageURI(callerPhotoUri);

        }
        // start() is not preceded by setBase, so each resume keeps counting from the base the
        // Chronometer already holds. The "%s" format shows only the elapsed-time text.
        callTimer.start();
        callTimer.setFormat("%s");
        // The saved index is a string that defaults to "0" and is parsed into a list position; a
        // stored "2" selects the third id filled in onCreate. A non-numeric value throws
        // NumberFormatException, and an index past the end of the list throws
        // IndexOutOfBoundsException.
        topFrame.setBackgroundResource(backgroundResIds.get(Integer.parseInt(PrefsHelper.getString(getApplicationContext(), PrefsHelper.bgIndexKey, "0"))));
    }

    @Override
    protected void onDestroy() {
        TelephonyManager telephonyManager =  (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }
}
