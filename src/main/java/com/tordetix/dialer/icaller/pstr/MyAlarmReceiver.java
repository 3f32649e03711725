/*
 * Schedules a roughly daily repeating alarm that starts CleanupService, and can cancel it. Both
 * methods build the same intent with request code 0, so cancelAlarm matches the alarm that
 * scheduleAlarm set.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyAlarmReceiver extends BroadcastReceiver {

    public static void scheduleAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, MyAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        long intervals = AlarmManager.INTERVAL_DAY;
        // Cancelling first replaces any earlier schedule of this alarm instead of adding a second
        // one.
        manager.cancel(pendingIntent);
        // ELAPSED_REALTIME counts from boot and does not wake the device. The first trigger is set
        // to one day after boot, so on a device that has been up longer than that it fires soon,
        // then about once a day.
        manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, intervals, intervals, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CleanupService.startCleanup(context);
    }

    public static void cancelAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, MyAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        manager.cancel(pendingIntent);
    }
}
