package com.melleria.numr.scanreceipt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melleria.numr.dropbox.NotificationHelper;

/**
 * Target of the daily repeating reminder alarm that BootReceiver sets (request code 0, at the
 * "ReminderTime" of the "Settings" preferences). Each time it fires it shows the reminder
 * notification that NotificationHelper builds, the same one ReminderReceiver shows.
 *
 * BootReceiver sets this alarm only while "NumReceipt Reminder" is true, so the same flag decides
 * here. Once the reminder has been turned off (NotificationButtonActionReceiver clears it), a
 * firing that is still pending cancels the alarm instead of notifying.
 */
public class AlarmNotifier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (!settings.getBoolean("NumReceipt Reminder", false)) {
            // FLAG_NO_CREATE only looks the alarm up. It must match BootReceiver's request code
            // and intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, AlarmNotifier.class), PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                }
                pendingIntent.cancel();
            }
            return;
        }
        new NotificationHelper(context).createAlarmNotify();
    }
}
