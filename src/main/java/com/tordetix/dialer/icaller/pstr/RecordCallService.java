/*
 * Records a phone call to a 3GP file while the service runs. onStartCommand rebuilds a Recording
 * from ContentValues in the Intent and starts a MediaRecorder. onDestroy stops the recorder, saves
 * the record, posts a notification and broadcasts RECORDING_FINISHED. isRecording, currentCall and
 * recorder are the shared state, and a start that arrives while a recording is active is ignored.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.vma.icaller.screen.R;

import java.io.File;
import java.util.Calendar;

public  class RecordCallService extends Service {
    /**
     * Set by startRecording; cleared by stopRecording or by a failed start.
     */
    private Recording currentCall = null;
    boolean isRecording = false;
    MediaRecorder recorder;


    private void stopRecording()
    {
        // The end time is recorded before the recorder stops, so the saved record covers the whole
        // recording. stop, reset and release run in that order, and nulling the field keeps the
        // released recorder from being reused. currentCall is cleared even when stop throws, and
        // in that case nothing is saved.
        if(isRecording)
        {
            try {


                currentCall.setLastTime(Calendar.getInstance());

                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;

                isRecording = false;
                currentCall.save(getBaseContext());

                showRecordingNotification(currentCall);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(RecordingActions.RECORDING_FINISHED)  );
            } catch (Exception e) {
                e.printStackTrace();
                if(recorder != null) {
                    recorder.release();
                    recorder = null;
                }
            }
        }
        currentCall = null;
    }

    /**
     * stopService ends the service and leads through onDestroy to stopRecording. That path never
     * reads the action set on the Intent.
     */
    public static void requestStop(Context context)
    {
        Intent stopIntent = new Intent(context, RecordCallService.class);
        stopIntent.setAction("com.example.app.callrecordingapp.ACTION_STOP_RECORDING");
        context.stopService(stopIntent);
    }

    /**
     * onStartCommand does not check the action, so this Intent is handled like any other start:
     * the call's values become a Recording and are passed to startRecording.
     */
    public static void requestStart(Context context, Recording call)
    {
        Intent startServiceIntent = new Intent(context, RecordCallService.class);
        startServiceIntent.setAction("com.example.app.callrecordingapp.ACTION_CLEAN_UP");
        startServiceIntent.putExtra("com.example.app.callrecordingapp.EXTRA_PHONE_CALL", call.getValues());
        context.startService(startServiceIntent);
    }
    private void startRecording(Recording callRecord){
        // A start while already recording is ignored, and the new Recording is dropped.
        if(!isRecording) {
            Log.d(RecordCallService.class.getSimpleName(), "Reording started!");
            isRecording = true;
            currentCall = callRecord;
            File audiofile = null;

            try {
                currentCall.setTime(Calendar.getInstance());
                File recordsFolder = RecordingPrefs.getInstance(getApplicationContext()).getRecordsFolder();
                recorder = new MediaRecorder();
                // createTempFile inserts a unique part between "record" and ".3gp" and creates a
                // new file, so an earlier recording in the records folder is never overwritten.
                audiofile = File.createTempFile("record", ".3gp", recordsFolder);

                currentCall.setName(audiofile.getAbsolutePath());

                RecordingPrefs.AudioSource audioSource = RecordingPrefs.getInstance(getApplicationContext()).getAudioSource();

                // The audio source must be set before the output format, encoder and output file,
                // and prepare must come before start. MediaRecorder rejects setup calls made out
                // of this order.
                switch (audioSource)
                {
                    case MIC:
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        break;
                    case VOICE_CALL:
                        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
                        break;
                    case CAMCORDER:
                        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                        break;
                    case VOICE_COMMUNICATION:
                        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
                        break;
                    case VOICE_RECOGNITION:
                        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
                        break;
                    case VOICE_UPLINK:
                        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_UPLINK);
                        break;
                    case VOICE_DOWNLINK:
                        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_DOWNLINK);
                        break;
                }
                Log.d("audioSource:", audioSource.toString());
                // 8000 Hz and 12200 bps suit AMR-NB, a narrowband 8 kHz codec whose highest rate
                // is 12.2 kbit/s.
                recorder.setAudioSamplingRate(8000);
                recorder.setAudioEncodingBitRate(12200);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(currentCall.getName());
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
                // On any setup failure the partly created file is deleted and the state is reset,
                // so a later stopRecording finds nothing to save.
                e.printStackTrace();
                isRecording = false;
                if(audiofile != null) {
                    audiofile.delete();
                }
                if(recorder != null) {
                    recorder.release();
                    recorder = null;
                }
                currentCall = null;
                isRecording = false;
            }
        }
    }

    public void showRecordingNotification(Recording callRecord)
    {
        // A fixed ID makes each new notification replace the previous one. The same value serves
        // as the PendingIntent request code.
        final int notifyID = 65261;
        NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);

        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(getApplicationContext().getString(R.string.notification_title));
        mBuilder.setContentText(getApplicationContext().getString(R.string.notification_text));
        mBuilder.setContentInfo(getApplicationContext().getString(R.string.notification_more_text));
        mBuilder.setAutoCancel(true);


        Intent notificationIntent = new Intent(getApplicationContext(),CallRecordingActivity.class);
        // A unique action per call makes this Intent differ from earlier ones, so a fresh
        // PendingIntent is built instead of an older matching one being reused.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("RecordingId", callRecord.getId());
        PendingIntent intent = PendingIntent.getActivity(this, notifyID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(intent);

        // Builds the notification and issues it.
        mNM.notify(notifyID, mBuilder.build());
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        stopRecording();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ContentValues values = intent.getParcelableExtra("com.example.app.callrecordingapp.EXTRA_PHONE_CALL");
        Recording callRecord = new Recording(values);
        startRecording(callRecord);
        // START_NOT_STICKY keeps the system from restarting the service with a null Intent after
        // killing it, so intent is the one passed to startService.
        return START_NOT_STICKY;
    }

}
