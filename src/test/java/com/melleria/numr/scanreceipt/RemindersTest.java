/*
 * Robolectric tests cover the daily reminder alarm and its notification, a reboot, a reminder
 * posted beside an upload notification, and push messages and tokens handled by
 * MyFirebaseMessagingService. Alarms are scheduled by opening the app's reminder page. Each one is
 * then fired by sending its PendingIntent from ShadowAlarmManager and running the main looper, so
 * the broadcast reaches its receiver. Notifications are checked by inflating their RemoteViews and
 * reading the title and content TextViews. The @Before hook resets SharedPrefManager's static
 * singleton by reflection, so each test's token store is built from that test's application.
 */
package com.melleria.numr.scanreceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.melleria.numr.Fcm.MyFirebaseMessagingService;
import com.melleria.numr.Fcm.SharedPrefManager;
import com.melleria.numr.dropbox.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Reminders, boot, notifications and push messages, delivered by the host as Android does. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest extends AppTestBase {

    private Application app;

    @Before
    public void freshTokenStore() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the token store keeps the first context it is given for the whole process
        Field f = SharedPrefManager.class.getDeclaredField("mInstance");
        // mInstance is private, so it must be made accessible before the static field can be
        // nulled; the next getInstance call then builds a fresh store.
        f.setAccessible(true);
        f.set(null, null);
    }

    private android.view.View shown(android.widget.RemoteViews views) {
        // Notifications are never laid out in a test, so their RemoteViews are applied to a
        // throwaway FrameLayout parent to get real views to read.
        return views.apply(app, new FrameLayout(app));
    }

    private String shownText(android.widget.RemoteViews views, int id) {
        return ((TextView) shown(views).findViewById(id)).getText().toString();
    }

    @Test
    public void reminderSetInTheAppFiresAndPostsItsNotification() throws Exception {
        signUpAndLogIn("ann@example.com", "Secret123");
        MainActivity.sCookie = null;
        FragmentViewContainer hub = logIn("ann@example.com", "Secret123");
        // Opening the reminder page is what schedules the alarm; the looper is run so the
        // scheduling work finishes before the alarm is read.
        hub.gotoActualPage("reminder");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The saved intent is the one wrapped in the PendingIntent, and it must be aimed at
        // ReminderReceiver.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), fired.getComponent().getClassName());

        // the last login is 19 hours old when the alarm goes off
        app.getSharedPreferences("Settings", 0).edit().putString("lastlogin",
                new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 19 * 3600_000L)))
                .commit();
        // Sending the PendingIntent delivers the broadcast the way the alarm would, and the looper
        // run lets the receiver post its notification.
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("NumReceipt Reminder", shownText(n.bigContentView, R.id.title_txt));

        // the notification's "disable" button turns the daily reminder off
        shown(n.bigContentView).findViewById(R.id.btn_disable).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The default here is true, so false can only mean that the app wrote the setting off.
        assertEquals(false, app.getSharedPreferences("Settings", 0).getBoolean("Reminder_daily_alarm", true));
        // The button also cancels the scheduled alarm.
        assertEquals(null, alarms.getNextScheduledAlarm());
    }

    /** The titles of the notifications showing: the reminder's expanded view or the upload's view. */
    private List<String> shownTitles(NotificationManager nm) {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // The reminder has an expanded view and the upload has only a content view, so the
            // expanded one is preferred when present.
            titles.add(shownText(n.bigContentView != null ? n.bigContentView : n.contentView, R.id.title_txt));
        }
        return titles;
    }

    @Test
    public void reminderPostedDuringAnUploadStaysWhenTheUploadCompletes() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This flag makes AlarmNotifier post the reminder when the broadcast arrives.
        app.getSharedPreferences("Settings", 0).edit().putBoolean("NumReceipt Reminder", true).commit();
        NotificationHelper upload;
        do {  // ids are random: should the reminder's fall on the upload's, start both again
            // Clearing notifications left by a failed try keeps the size check below from counting
            // them.
            nm.cancelAll();
            upload = new NotificationHelper(app);
            upload.createNotification("Uploading receipts", 2);
            app.sendBroadcast(new Intent(app, AlarmNotifier.class));
            shadowOf(android.os.Looper.getMainLooper()).idle();
        } while (shadowOf(nm).size() < 2);
        // Completing the upload must remove only its own notification.
        upload.completed();
        assertEquals("[NumReceipt Reminder]", shownTitles(nm).toString());
    }

    @Test
    public void noReminderSeventeenHoursAfterAnAfternoonLogin() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // the login is at about 15:00 local time, the alarm 17 hours later at about 08:00 local time
        int utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // Worked example: at 10 UTC the offset is 15-10 = +5, so it is 15:00 in GMT+05:00. At 03
        // UTC, 15-3 = 12 is over 6, so 12-24 = -12 is used and it is 15:00 of the previous day in
        // GMT-12:00.
        int loginOffset = 15 - utcHour > 6 ? 15 - utcHour - 24 : 15 - utcHour;  // -17..+6
        try {
            // %+03d gives a sign and two digits, so +5 becomes GMT+05:00 and -12 becomes
            // GMT-12:00.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", loginOffset)));
            signUpAndLogIn("dee@example.com", "Secret123");
            MainActivity.sCookie = null;
            logIn("dee@example.com", "Secret123").gotoActualPage("reminder");
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNotEquals("", app.getSharedPreferences("Settings", 0).getString("lastlogin", ""));
            AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();

            // Moving the zone 17 hours east makes the stored 15:00 login read as 17 hours old
            // without waiting, because the clock's instant is unchanged and only local time moves.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", loginOffset + 17)));  // 0..+23
            alarm.operation.send();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // An empty list means the 17-hour-old login posted no reminder.
            assertEquals("[]", shownTitles(nm).toString());
        } finally {
            // The default zone belongs to the whole JVM, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void bootSetsNoAlarmForTheReminderTurnedOnInTheDrawer() throws Exception {
        signUpAndLogIn("cy@example.com", "Secret123");
        MainActivity.sCookie = null;
        logIn("cy@example.com", "Secret123").gotoActualPage("reminder");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        am.cancel(shadowOf(am).getNextScheduledAlarm().operation);  // a reboot drops the alarms
        // The package is set so that the broadcast reaches this app's receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // BootReceiver sets its alarm only for "NumReceipt Reminder" without "Reminder_daily_alarm"
        assertEquals(null, shadowOf(am).getNextScheduledAlarm());
    }

    @Test
    public void pushMessagePostsItsNotification() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Data messages carry the title and content in their data map, and the service builds the
        // notification from those keys.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("title", "Tax day")
                .addData("content", "Your receipts are ready").build());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Tax day", shownText(n.contentView, R.id.title_txt));
        assertEquals("Your receipts are ready", shownText(n.contentView, R.id.content_txt));
    }

    @Test
    public void newTokenIsKeptAndSentAtLogin() throws Exception {
        // The new token must land in SharedPrefManager, which was reset in @Before.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-42");
        assertEquals("token-42", SharedPrefManager.getInstance(app).getDeviceToken());
        signUpAndLogIn("bob@example.com", "Secret123");
        MainActivity.sCookie = null;
        logIn("bob@example.com", "Secret123");
        // The server keeps its state in data.json under the test data folder.
        final File data = new File(dataFolder, "data.json");
        // The token is sent after login, possibly after logIn returns, so the file is polled until
        // it contains it.
        waitFor("the token at the server", () -> new String(Files.readAllBytes(data.toPath()), "UTF-8").contains("token-42"));
    }
}
