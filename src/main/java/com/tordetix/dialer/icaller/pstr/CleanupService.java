package com.tordetix.dialer.icaller.pstr;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class CleanupService extends Service {

    AtomicBoolean isRunning = new AtomicBoolean();

    private long daysBetween(Calendar start, Calendar end) {

        long timeDiff = end.getTimeInMillis() - start.getTimeInMillis();
        return TimeUnit.DAYS.convert(timeDiff, TimeUnit.MILLISECONDS);
    }

    public static void startCleanup(Context context) {
        Intent i = new Intent(context, CleanupService.class);
        i.setAction("com.example.om.callrecordingapp.ACTION_CLEAN_UP");
        context.startService(i);
    }

    @Override
    public IBinder onBind(Intent intent) {

        // we just don't have a binder. return null
        return null;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // call super method
        super.onStartCommand(intent, flags, startId);

        // skip if a cleanup is already running
        if (!isRunning.get()) {

            // set flag to true
            isRunning.set(true);

            // create a new thread to execute long running task
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        //read user prefs
                        RecordingPrefs.RetentionPeriod period = RecordingPrefs.getInstance(getApplicationContext()).getRetentionPeriod();
                        if (period != RecordingPrefs.RetentionPeriod.NEVER) {
                            int days = 0;
                            switch (period) {
                                case DAILY:
                                    days = 1;
                                    break;
                                case THREE_DAYS:
                                    days = 3;
                                    break;
                                case WEEKLY:
                                    days = 7;
                                    break;
                                case MONTHLY:
                                    days = 31;
                                    break;
                                case QUARTERLY:
                                    days = 92;
                                    break;
                                case YEARLY:
                                    days = 365;
                                    break;
                            }

                            //current time
                            Calendar current = GregorianCalendar.getInstance();

                            boolean deletedFiles = false;
                            //get a list of all files from data base
                            RecordsDatabase recordsDatabase = RecordsDatabase.getInstance(getApplicationContext());
                            ArrayList<Recording> recordings = recordsDatabase.getAllRecords();
                            for (Recording recording : recordings) {
                                if (!recording.isFavorite()) {
                                    Calendar startTime = recording.getTime();
                                    if (daysBetween(startTime, current) >= days) {
                                        //delete the record
                                        recordsDatabase.deleteRecord(recording.getId());
                                        deletedFiles = true;
                                    }
                                }
                            }

                            if (deletedFiles) {
                                LocalBroadcastManager.getInstance(getApplicationContext())
                                        .sendBroadcast(new Intent(RecordingActions.RECORDINGS_CHANGED));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // allow the next cleanup to run
                        isRunning.set(false);
                        stopSelf();
                    }
                }
            };

            Thread mythread = new Thread(runnable);
            mythread.start();

        }

        return START_REDELIVER_INTENT;
    }
}
