package com.melleria.numr.scanreceipt;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

/**
 * Runs when the "disable" button (R.id.btn_disable) of the expanded reminder notification is
 * tapped. NotificationHelper.createAlarmNotify wires that button to this receiver.
 *
 * It turns the daily reminder off. Both reminder flags in "Settings" are cleared:
 * "Reminder_daily_alarm", which ReminderReceiver and MainActivity read as "reminder on", and
 * "NumReceipt Reminder", which BootReceiver and AlarmNotifier read. The two repeating alarms are
 * cancelled: ReminderReceiver's (request code 12) and AlarmNotifier's (request code 0). The
 * reminder notification is then removed.
 */
public class NotificationButtonActionReceiver extends BroadcastReceiver {

    /** Channel id NotificationHelper posts the reminder on. */
    private static final String REMINDER_CHANNEL_ID = "100";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("Reminder_daily_alarm", false);
        editor.putBoolean("NumReceipt Reminder", false);
        // commit, not apply: the process may end right after the receiver returns.
        editor.commit();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        cancelAlarm(context, alarmManager, 12, ReminderReceiver.class);
        cancelAlarm(context, alarmManager, 0, AlarmNotifier.class);

        cancelReminderNotifications(context);

        Toast.makeText(context, context.getString(R.string.reminder_disabled), Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancels the alarm and its PendingIntent. ReminderReceiver and BootReceiver test whether the
     * alarm exists with FLAG_NO_CREATE, so the PendingIntent itself has to go too. Request code
     * and intent must match the ones the alarm was set with.
     */
    private void cancelAlarm(Context context, AlarmManager alarmManager, int requestCode, Class<?> receiver) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                new Intent(context, receiver), PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            pendingIntent.cancel();
        }
    }

    /**
     * The reminder is posted under a random id, so it is found among the active notifications.
     * It is the one on the reminder channel (O and above) or the one whose expanded view is the
     * notificationalram layout. Upload and chat notifications stay. Active notifications can only
     * be listed from M on; below M the notification has no button, so this receiver is not
     * reached there.
     */
    private void cancelReminderNotifications(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        StatusBarNotification[] active = notificationManager.getActiveNotifications();
        if (active == null) {
            return;
        }
        for (StatusBarNotification statusBarNotification : active) {
            if (isReminder(statusBarNotification.getNotification())) {
                notificationManager.cancel(statusBarNotification.getTag(), statusBarNotification.getId());
            }
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isReminder(Notification notification) {
        if (notification == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && REMINDER_CHANNEL_ID.equals(notification.getChannelId())) {
            return true;
        }
        return notification.bigContentView != null
                && notification.bigContentView.getLayoutId() == R.layout.notificationalram;
    }
}
