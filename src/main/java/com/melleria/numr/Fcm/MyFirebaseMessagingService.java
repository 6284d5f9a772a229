/*
 * Receives Firebase Cloud Messaging pushes, turns their data fields into a notification, and
 * stores each refreshed device token through SharedPrefManager. onMessageReceived copies the
 * payload into instance fields, then sendNotification builds the notification from them. On M and
 * later it uses custom layouts, with an expanded view holding a downloaded picture when requested;
 * on older levels it uses the standard builder with a big-picture style. Tapping opens either a
 * link taken from the title or MainActivity.
 */
package com.melleria.numr.Fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melleria.numr.scanreceipt.MainActivity;
import com.melleria.numr.scanreceipt.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Payload values live in fields, so they persist across messages handled by the same service
     * instance: a message lacking summarytxt or image keeps the earlier value or the default.
     */
    String title = "Numreceipt", content, image;
    String name = "Numreceipt";
    Intent launchIntent, intents;
    PendingIntent pendingIntent, intent;
    String sumarytext = "Numreceipt";
    Boolean isSummaryfield = false;
    Bitmap remote_picture = null;
    Boolean check = false;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Any exception while reading is swallowed and sendNotification still runs with
            // whatever fields were set.
            try {
                if (remoteMessage.getData() != null) {
                    title = remoteMessage.getData().get("title");
                    content = remoteMessage.getData().get("content");
                    // Boolean.valueOf gives true only for the text "true" in any case; a missing
                    // key gives false.
                    isSummaryfield = Boolean.valueOf(remoteMessage.getData().get("isSummaryfield"));


                    if (remoteMessage.getData().containsKey("summarytxt")) {
                        sumarytext = remoteMessage.getData().get("summarytxt");
                    }

                    if (remoteMessage.getData().containsKey("image")) {
                        image = remoteMessage.getData().get("image");
                    }
                }
            } catch (Exception e) {

            }

            sendNotification(title);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token: " + s);
        // The token is stored in the "Settings" preferences via the singleton, using the
        // application context.
        SharedPrefManager.getInstance(getApplicationContext()).saveDeviceToken(s);
    }

    private void sendRegistrationToServer(String token) {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a notification from the received FCM data fields.
     */
    private void sendNotification(String messageBody) {

        // A title holding a link opens that link instead of the app
        check = title.contains("https://");
        // Two paths by platform level: M and later post a custom RemoteViews notification, older
        // levels a standard one with title, text, sound and style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!check) {
                launchIntent = new Intent(this, MainActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.putExtra("startscreen", "notification");
                // FLAG_ONE_SHOT lets this pending intent be sent once; request code 0 is shared by
                // every notification this service posts.
                intent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_ONE_SHOT);
            } else {
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(title));
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("startscreen", "notification");
                intent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_ONE_SHOT);
            }

            // On O and later this is "Channel_id"; below O the helper returns null, as channels do
            // not exist there.
            String channelId = createNotificationChannel(this);
            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);

            notificationBuilder.setContentIntent(intent);
            notificationBuilder.setTicker("dfgdfrgdfg");
            notificationBuilder.setSmallIcon(R.drawable.launcher_icon);
            notificationBuilder.setAutoCancel(true);
            // The notification is built first and its contentView then replaced, so the visible
            // title and content come only from the custom layout.
            final Notification customnotification = notificationBuilder.build();
            RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification);
            rv.setTextViewText(R.id.title_txt, title);
            rv.setTextViewText(R.id.content_txt, content);
            customnotification.contentView = rv;

            // FCM calls onMessageReceived off the main thread, so this blocking download is
            // permitted; image must hold a URL, and an IOException leaves only the collapsed view.
            if (isSummaryfield) {

                try {
                    InputStream in = (InputStream) new URL(image).getContent();
                    try {
                        remote_picture = BitmapFactory.decodeStream(in);
                    } finally {
                        // The finally block closes the stream even when decoding throws.
                        in.close();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        RemoteViews bigView = new RemoteViews(getPackageName(), R.layout.notification_expanded);

                        bigView.setTextViewText(R.id.txt_title, title);
                        bigView.setTextViewText(R.id.txt_content, sumarytext);
                        bigView.setImageViewBitmap(R.id.img_notification, remote_picture);

                        customnotification.bigContentView = bigView;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            NotificationManager notificationmanage = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("Notifications", "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // Id 0 is reused for every post, so a new message replaces the notification still
            // showing.
            mNotificationManager.notify(0, customnotification);

        } else {
            if (!check) {
                launchIntent = new Intent(this, MainActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.putExtra("startscreen", "notification");
                pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_ONE_SHOT);
            } else {
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(title));
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("startscreen", "notification");
                pendingIntent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_ONE_SHOT);
            }

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                notificationBuilder.setSmallIcon(R.drawable.notification_launcher_icon);
                // The small icon is tinted with the accent color defined in the easypermissions
                // library's resources.
                notificationBuilder.setColor(ContextCompat.getColor(this, pub.devrel.easypermissions.R.color.colorAccent));
            } else {
                notificationBuilder.setSmallIcon(R.drawable.logo);
            }
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(content);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setBadgeIconType(1);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pendingIntent);

            if (isSummaryfield) {
                try {
                    InputStream in = (InputStream) new URL(image).getContent();
                    try {
                        remote_picture = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle().bigPicture(remote_picture);
                    }

                    // Expanded, the picture is shown with sumarytext beneath it; collapsed, the
                    // title and content remain.
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(remote_picture).setSummaryText(sumarytext));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        channelId,
                        title,
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // Posted under the same id 0 as on the newer path, replacing any earlier notification.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    /**
     * Returns the channel id for the builder, or null below O. Creating a channel whose id already
     * exists adds no second channel, so calling this for every notification is allowed.
     */
    public String createNotificationChannel(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        } else {
            String channelId = "Channel_id";
            CharSequence channelName = "Numreceipt";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            return channelId;
        }
    }
}
