/*
 * Speaks the name of a caller, or a sentence naming a message's sender, through text-to-speech
 * while turning the ringer down. onStartCommand lowers the ring stream, looks the number extra up
 * in the contacts, builds the spoken text and creates a new engine. The engine's init callback,
 * onInit, applies the stored language and speech rate and queues the utterances. When the last
 * utterance finishes, the progress listener stops the service, and onDestroy restores the saved
 * ring volume and shuts the engine down; if no name was found or init failed, onInit stops the
 * service at once.
 */
package com.tordetix.dialer.icaller.pstr.contact;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

public class TtsService extends Service implements TextToSpeech.OnInitListener {

    /**
     * A new engine is made on each start command and is released either there, on the next start,
     * or in onDestroy.
     */
    TextToSpeech tts;
    String contactName;
    String message;
    /**
     * True for a phone call and false for a message; it chooses both the spoken text and how many
     * times it is spoken.
     */
    boolean call;
    int ringVolume;

    /**
     * Asks the contacts provider's phone lookup for the number and returns the display name of the
     * first matching row, or "unknown number" when nothing matches; the cursor is closed in
     * finally on both paths.
     */
    private String lookupContactName(String incomingNumber, Context ctx) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);


        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return "unknown number";
        } finally {
            cursor.close();
        }

    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The ringer's volume, lowered for the announcement, is given back when the service ends
        ringVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

    }

    @Override
    public void onInit(int status) {


        // contactName stays null when the lookup in onStartCommand threw, so nothing is spoken
        // then; stopping the service also runs onDestroy, which puts the ring volume back.
        if (contactName != null && status != TextToSpeech.ERROR) {

            ContactSettings.Language language = ContactSettings.getInstance(getApplicationContext()).getLanguage(getApplicationContext());
            // Any language not listed leaves the engine on its default locale.
            switch (language) {
                case US:
                    tts.setLanguage(Locale.US);
                    break;
                case UK:
                    tts.setLanguage(Locale.UK);
                    break;
                case FRANCE:
                    tts.setLanguage(Locale.FRANCE);
                    break;
                case GERMANY:
                    tts.setLanguage(Locale.GERMANY);
                    break;
                case JAPAN:
                    tts.setLanguage(Locale.JAPAN);
                    break;

                case CHINA:
                    tts.setLanguage(Locale.CHINA);
                    break;

                default:
                    break;
            }

            ContactSettings.SpeechRate speechRate = ContactSettings.getInstance(getApplicationContext()).getSpeechRate(getApplicationContext());
            // Rates are multipliers of the engine's normal speed of 1.0, so VERY_SLOW speaks at
            // one tenth of it and VERY_FAST at double.
            switch (speechRate) {
                case VERY_SLOW:

                    tts.setSpeechRate(.1f);
                    break;
                case SLOW:
                    tts.setSpeechRate(.5f);
                    break;

                case NORMAL:

                    tts.setSpeechRate(1.0f);

                    break;
                case FAST:
                    tts.setSpeechRate(1.5f);
                    break;
                case VERY_FAST:
                    tts.setSpeechRate(2f);
                    break;


                default:
                    break;
            }


            // A call's name is repeated as many times as the announce count
            int times = call ? ContactSettings.getInstance(getApplicationContext()).getInterval(getApplicationContext()).ordinal() + 1 : 1;
            // An utterance id is needed for the progress listener to be called
            HashMap<String, String> params = new HashMap<>();
            // With times 3, the first speak flushes anything already queued, the second and third
            // are appended, and only the third carries the "announce" id.
            for (int i = 1; i <= times; i++) {
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, i == times ? "announce" : "repeat");
                tts.speak(message, i == 1 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, params);
            }


        } else {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The ring stream is dropped to level 1 so the announcement is heard over the ringer;
        // flags 0 shows no volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 1, 0);


        try {
            call = intent.getBooleanExtra("CALL", false);
            // If this throws, call and contactName keep their earlier values.
            contactName = lookupContactName(intent.getStringExtra("NAME"), TtsService.this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // For a call only the name is spoken; for a message it goes into a sentence.
        message = call ? contactName : " you have got a new message from " + contactName;

        // A service started again, by another message, gives up the speech engine it had
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(this, this);

        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onDone(String s) {
                // Only the final utterance stops the service; the "repeat" ones do nothing.
                if ("announce".equals(s)) stopSelf();
            }

            @Override
            public void onError(String s) {

            }
        });


        return super.onStartCommand(intent, flags, startId);
    }


}
