/*
 * Re-creates the daily reminder alarm when a broadcast arrives, if the Settings flags call for it
 * and no matching pending broadcast exists. It reads the stored hour and minute, picks the next
 * time they occur and registers a repeating daily wake-up alarm that broadcasts to AlarmNotifier.
 */
package com.melleria.numr.scanreceipt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        SharedPreferences sharedPreferences=context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Both flags default to false, so nothing is scheduled until the reminder preference is
        // stored as true.
        Boolean isReminder=sharedPreferences.getBoolean("NumReceipt Reminder",false);
       Boolean isalarm= sharedPreferences.getBoolean("Reminder_daily_alarm",false);
        // FLAG_NO_CREATE returns null instead of building a PendingIntent, so this only checks
        // whether one for BootReceiver with request code 0 already exists.
        boolean alarmUp = (PendingIntent.getBroadcast(context, 0,
                new Intent(context, BootReceiver.class),
                PendingIntent.FLAG_NO_CREATE) != null);
        // reschedule the daily reminder when it is enabled but not yet set
       if(!isalarm&&isReminder&&!alarmUp){
           String reminderDate = sharedPreferences.getString("ReminderTime", "");
           if (reminderDate.contains("::")) {
               // ReminderTime is stored as hour::minute, so 8::30 gives hour 8 and minute 30; a
               // non-numeric part makes parseInt throw.
               int hour = Integer.parseInt(reminderDate.split("::")[0]);
               int minite = Integer.parseInt(reminderDate.split("::")[1]);
               // Seconds come from the current time; a time already passed today is moved to
               // the same time tomorrow.
               Calendar calendar = Calendar.getInstance();
               calendar.set(Calendar.HOUR_OF_DAY, hour);
               calendar.set(Calendar.MINUTE, minite);
               if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                   calendar.add(Calendar.DAY_OF_YEAR, 1);
               }
               new Intent(context, MainActivity.class);

               // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, and setRepeating with the
               // same PendingIntent replaces an earlier alarm instead of adding a second one.
               PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmNotifier.class), PendingIntent.FLAG_UPDATE_CURRENT);
               AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
               mgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
           }
       }
    }
}
