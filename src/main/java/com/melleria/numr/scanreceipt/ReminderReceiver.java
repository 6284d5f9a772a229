/*
 * Broadcast receiver that runs only when the daily reminder setting is on. It first makes sure a
 * repeating alarm aimed back at this receiver exists, scheduling one and saving its time to
 * preferences if not. It then shows a reminder notification if the saved last login is at least 18
 * hours old, so each alarm firing repeats this check.
 */
package com.melleria.numr.scanreceipt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.melleria.numr.dropbox.NotificationHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("receiver", "currency value ");
        // The same "Settings" preferences file that the refer screen uses.
        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String lastLoginTime = settings.getString("lastlogin","");
        // Defaults to off, so with no stored value the receiver does nothing.
        Boolean isreminderOn = settings.getBoolean("Reminder_daily_alarm",false);
        // FLAG_NO_CREATE returns null when no matching pending intent exists, so this tests
        // whether the request-code-12 alarm is scheduled without creating it.
        boolean alarmUp = (PendingIntent.getBroadcast(context, 12,
                new Intent(context, ReminderReceiver.class),
                PendingIntent.FLAG_NO_CREATE) != null);
        if (isreminderOn){
            if (alarmUp == false){
                Calendar calNow = Calendar.getInstance();
                Calendar calSet = (Calendar) calNow.clone();
                // Sets the alarm for 18:00:00 today (tomorrow once that has passed), repeating every 1000*60*60*24 = 86 400 000 ms
                // (24 h).
                calSet.set(Calendar.HOUR_OF_DAY,18);
                calSet.set(Calendar.MINUTE, 0);
                calSet.set(Calendar.SECOND, 0);
                if (calSet.before(calNow)) {
                    calSet.add(Calendar.DAY_OF_YEAR, 1);
                }
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The same request code and intent as the check above, so later broadcasts find
                // this alarm and do not schedule it again.
                PendingIntent pi = PendingIntent.getBroadcast(context, 12, new Intent(context, ReminderReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // RTC_WAKEUP wakes the device at the wall-clock time, and each firing delivers a
                // broadcast back into onReceive.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(),
                        1000 * 60 * 60 * 24, pi);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("NumReceipt Reminder",true);

                // AM_PM is 0 for AM and 1 for PM; for 18:00 it is 1, giving "PM".
                int amPm = calSet.get(Calendar.AM_PM);
                String time;
                if(amPm == 0)
                    time = "AM";
                else
                    time = "PM";
                // kk is the 1 to 24 hour field, so 18:00 formats as "18::00" and is stored as
                // "18::00::PM".
                SimpleDateFormat df2 = new SimpleDateFormat("kk::mm");
                String dateValue = df2.format(calSet.getTime());
                editor.putString("ReminderTime",dateValue+"::"+time);
                editor.commit();
            }
            // lastlogin must parse as "dd-MMM-yyyy HH:mm:ss". If parsing fails, both dates stay at
            // now, the difference is about 0, and no notification is sent.
            if (!lastLoginTime.equals("")){
                // Now is formatted and parsed back with the same pattern, so both dates are
                // truncated to whole seconds before subtracting.
                Calendar calendarNow = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                String nowDate = sdf.format(calendarNow.getTime());
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                Date date1 = calendarNow.getTime();
                Date Date2 = calendarNow.getTime();
                try {
                    date1 = formatter.parse(lastLoginTime);
                    Date2 = formatter.parse(nowDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Integer division truncates: 17 h 59 min gives elapsedHours 17 and no
                // notification, while 18 h gives 18 and one.
                long difference = Date2.getTime() - date1.getTime();
                long secondsInMilli = 1000;
                long minutesInMilli = secondsInMilli * 60;
                long hoursInMilli = minutesInMilli * 60;
                long elapsedSeconds = difference / secondsInMilli;
                long elapsedMinutes = difference / minutesInMilli;
                long elapsedHours = difference / hoursInMilli;
                // The notification is shown again at each firing for as long as the last login
                // stays at least 18 hours old.
                if (elapsedHours >= 18) {
                    NotificationHelper notificationHelper = new NotificationHelper(context);
                    notificationHelper.createAlarmNotify();
                }

            }
        }


    }
}
