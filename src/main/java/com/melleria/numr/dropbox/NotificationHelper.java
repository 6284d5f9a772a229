/*
 * Posts upload-progress, chat and reminder notifications through NotificationManager. On M and
 * above it uses custom RemoteViews layouts, and below M a plain NotificationCompat title and text.
 * Each create method draws a random id and stores the builder, notification and content view in
 * fields. progressUpdate and progressUpdateChat then edit that stored view or rebuild, and repost
 * under the same id. So on M and above the matching create call must come first, or those fields
 * are still null. On O and above every channel is registered through createNotificationChannel and
 * then again directly before notify.
 */
package com.melleria.numr.dropbox;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.melleria.numr.scanreceipt.MainActivity;
import com.melleria.numr.scanreceipt.NotificationButtonActionReceiver;
import com.melleria.numr.scanreceipt.R;

import java.util.Random;

/**
 * Builds the upload, chat and reminder notifications and updates them. Each instance keeps the
 * NOTIFICATION_ID of its last create call, so progressUpdate, progressUpdateChat and completed
 * act on the notification that this instance created last.
 */
@SuppressLint("NewApi")
public class NotificationHelper {

	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private CharSequence mContentTitle;
	private PendingIntent mContentIntent;
	NotificationCompat.Builder builder;
	/**
	 * Overwritten by every create call with a random value (0–100 for uploads, 0–99 otherwise); a
	 * later notify with an id already showing replaces that notification.
	 */
	public int NOTIFICATION_ID = 1;
	private Context mContext;
	Notification notification;
	/**
	 * The text the user sees on M and above comes from this view, which the progress methods
	 * change in place before reposting.
	 */
	RemoteViews contentView;
	/**
	 * Hold the last id and name passed to createNotificationChannel on O and above; they stay
	 * empty below O.
	 */
	String channelId = "";
	CharSequence channelName = "";
	int UploadingFileCout=5;

	public NotificationHelper(Context context) {

		this.mContext = context;
	}

	public void createNotification(String Title, int Filecount) {
		// nextInt(101) gives 0 to 100 inclusive, so two helpers can still draw the same id.
		NOTIFICATION_ID = new Random().nextInt(101);
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String numFile="";
		UploadingFileCout = Filecount;
		// For example, Filecount 4 gives "4 files remaining..".
		numFile = UploadingFileCout + " files remaining..";

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

			// Any exception while building or posting is swallowed, so no notification appears and
			// the fields may be left partly set.
			try {
				Intent naviIntent = new Intent(mContext, MainActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(
						mContext, 0, naviIntent,
						PendingIntent.FLAG_ONE_SHOT);

				// On M and N this returns null, since channels only exist from O.
				String generalChannelId = createNotificationChannel(mContext, "101", "General");

				builder = new NotificationCompat.Builder(mContext, generalChannelId);
				// Ongoing keeps the user from swiping it away during the upload, and alert-once
				// keeps the repeated progress notifies from sounding again.
				builder.setOngoing(true);
				builder.setContentIntent(contentIntent);
				builder.setTicker("");
				builder.setSmallIcon(R.drawable.launcher_icon);
				builder.setAutoCancel(true);
				builder.setOnlyAlertOnce(true);
				builder.setProgress(100, 0, false);
				notification = builder.build();
				contentView = new RemoteViews(mContext.getPackageName(),
						R.layout.notification);
				contentView.setTextViewText(R.id.title_txt, Title);
				contentView.setTextViewText(R.id.content_txt, numFile);
				// Replaces the standard collapsed layout, so title_txt and content_txt carry the
				// title and file count.
				notification.contentView = contentView;

				TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
				stackBuilder.addParentStack(MainActivity.class);
				stackBuilder.addNextIntent(naviIntent);
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
				// The task-stack intent replaces the one-shot intent, and it is set on the already
				// built notification too because builder changes after build do not reach it.
				builder.setContentIntent(resultPendingIntent).setAutoCancel(true);
				notification.contentIntent = resultPendingIntent;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					String CHANNEL_ID = "101";// The id of the channel.
					CharSequence name = "General";// The user-visible name of the channel.
					int importance = NotificationManager.IMPORTANCE_DEFAULT;
					NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
					mNotificationManager.createNotificationChannel(mChannel);
				}
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			} catch (Exception e) {

			}

		} else {
			// Below M: a plain notification that is not ongoing, clears on tap and opens
			// MainActivity with its parent stack.
			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			int icon = R.drawable.launcher_icon;
			long when = System.currentTimeMillis();

			mContentTitle = Title;
			CharSequence contentText = numFile;
			Intent notificationIntent = new Intent(mContext, MainActivity.class);
			mContentIntent = PendingIntent.getActivity(mContext, 0,
					notificationIntent, 0);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					mContext).setSmallIcon(icon)
					.setContentTitle(mContentTitle).setContentText(contentText)
					.setOngoing(false);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
			stackBuilder.addParentStack(MainActivity.class);
			stackBuilder.addNextIntent(notificationIntent);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
					0, PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder.setContentIntent(resultPendingIntent).setAutoCancel(true);
			mNotification = mBuilder.build();

			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}
	}
	
	public void createNotification(int Msgcount) {
		// Drawn from 0 to 99, so it can match the id of an upload notification and replace it.
		NOTIFICATION_ID = new Random().nextInt(100);
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.launcher_icon;
		long when = System.currentTimeMillis();
		
		mContentTitle = "You have got new messages.";
		CharSequence contentText ="";
		contentText= Msgcount +" new messages available";

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			Intent naviIntent = new Intent(mContext, MainActivity.class);
			// Using NOTIFICATION_ID as request code gives each chat notification its own
			// PendingIntent instead of all sharing request code 0.
			PendingIntent contentIntent = PendingIntent.getActivity(
					mContext, NOTIFICATION_ID, naviIntent,
					PendingIntent.FLAG_ONE_SHOT);

			String chatChannelId = createNotificationChannel(mContext, "102", "Chat");

			builder = new NotificationCompat.Builder(mContext, chatChannelId);
			builder.setContentIntent(contentIntent);
			builder.setTicker("");
			builder.setSmallIcon(R.drawable.launcher_icon);
			builder.setAutoCancel(true);
			notification = builder.build();
			contentView = new RemoteViews(mContext.getPackageName(),
					R.layout.notification);
			contentView.setTextViewText(R.id.title_txt, "You have got new messages.");
			contentView.setTextViewText(R.id.content_txt, contentText);
			notification.contentView = contentView;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String CHANNEL_ID = "102";// The id of the channel.
				CharSequence name = "Chat";// The user-visible name of the channel.
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
				mNotificationManager.createNotificationChannel(mChannel);
			}
			mNotificationManager.notify(NOTIFICATION_ID, notification);
		} else {
			Intent notificationIntent = new Intent();
			mContentIntent = PendingIntent.getActivity(mContext, 0,
					notificationIntent, 0);

			// Below M the chat notification is plain title and text with no tap action set.
			mNotification = new NotificationCompat.Builder(mContext)
					.setSmallIcon(icon).setContentTitle(mContentTitle)
					.setContentText(contentText).setOngoing(false).build();
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}

		
	}
	

	public void createAlarmNotify() {
		NOTIFICATION_ID = new Random().nextInt(100);
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.launcher_icon;
		
		mContentTitle = "NumReceipt Reminder" ;
		CharSequence contentText = "This is a gentle reminder to upload your receipts for the day (if any) to NumReceipt.";

		Intent notificationIntent = new Intent();
	

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent naviIntent = new Intent(mContext, MainActivity.class);
			// CLEAR_TOP closes activities above an existing MainActivity in its task; NEW_TASK
			// lets the activity start from a context outside an activity.
			naviIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			naviIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			PendingIntent contentIntent = PendingIntent.getActivity(
					mContext, NOTIFICATION_ID, naviIntent,
					PendingIntent.FLAG_ONE_SHOT);

			String reminderChannelId = createNotificationChannel(mContext, "100", "Reminder");

			// These locals shadow the fields, so a reminder leaves the stored upload or chat
			// builder, notification and view unchanged.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, reminderChannelId);
			builder.setContentIntent(contentIntent);
			builder.setTicker("");
			builder.setSmallIcon(R.drawable.launcher_icon);
			builder.setAutoCancel(true);
			Notification notification = builder.build();
			RemoteViews contentViews = new RemoteViews(mContext.getPackageName(),R.layout.notificationalram);
			contentViews.setTextViewText(R.id.title_txt, "NumReceipt Reminder");
			contentViews.setTextViewText(R.id.content_txt, contentText);
			// The reminder layout goes into the expanded view only; the collapsed form uses the
			// builder's default layout.
			notification.bigContentView = contentViews;

			// The disable button in the layout sends a broadcast to NotificationButtonActionReceiver

			Intent buttonIntent = new Intent(mContext, NotificationButtonActionReceiver.class);
			// A fixed request code with FLAG_UPDATE_CURRENT makes every reminder share one
			// broadcast PendingIntent, refreshed in place each time.
			int reqCode = 1;
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, reqCode, buttonIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Tapping btn_disable in the expanded view sends that broadcast to
			// NotificationButtonActionReceiver.
			notification.bigContentView.setOnClickPendingIntent(R.id.btn_disable, pendingIntent);

			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O){

				String CHANNEL_ID = "100";// The id of the channel.
				CharSequence name = "Reminder";// The user-visible name of the channel.
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
				mNotificationManager.createNotificationChannel(mChannel);
			}
			mNotificationManager.notify(NOTIFICATION_ID, notification);
		} else {
			mNotification = new NotificationCompat.Builder(mContext)
					.setSmallIcon(icon).setContentTitle(mContentTitle)
					.setContentText(contentText).setOngoing(false).build();
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}

	}

	public void progressUpdate(int Filecount) {
		String numFile="";
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			numFile = Filecount + " files remaining..";

			// Edits the stored view and reposts the same notification object under the same id,
			// replacing the shown one; without a prior upload create call contentView and builder
			// are null.
			contentView.setTextViewText(R.id.content_txt, numFile);
			builder.setContentText(numFile).setOngoing(true);
			mNotificationManager.notify(NOTIFICATION_ID, notification);

		} else {
			numFile = Filecount + " files remaining..";
			// Below M nothing is stored to edit, so a fresh notification with the last title is
			// built and posted under the same id.
			mNotification = new NotificationCompat.Builder(mContext).setSmallIcon(R.drawable.launcher_icon).setContentTitle(mContentTitle)
					.setContentText(numFile).setOngoing(false).build();

			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}
	}

	public void progressUpdateChat(int Filecount) {

		Log.d("title",":::1:::::::"+Filecount);
		Boolean CheckNoti =false;
		CharSequence contentText ="";
		contentText= Filecount +" new messages available";
		// Check_Notification is only consulted from JELLY_BEAN; it returns true below M anyway, so
		// only M and above really look at active notifications.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

			CheckNoti = Check_Notification();

		}

		// True means the chat notification is still showing and is updated in place; false means
		// it was dismissed or never posted, so a new one is built.
		if(CheckNoti==true){
			mContentTitle = "You have got new messages.";
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

				contentView.setTextViewText(R.id.content_txt, contentText);
				builder.setContentText(contentText).setOngoing(true);
				mNotificationManager.notify(NOTIFICATION_ID, notification);

			} else {
				mNotificationManager = (NotificationManager) mContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.launcher_icon;

				mNotification = new NotificationCompat.Builder(mContext).setSmallIcon(icon)
						.setContentTitle(mContentTitle).setContentText(contentText)
						.setOngoing(false).build();

				mNotificationManager.notify(NOTIFICATION_ID, mNotification);
			}

		}else{

			// The fallback uses mContentTitle as left by the last create or progressUpdateChat
			// call, and the current NOTIFICATION_ID.
			Intent notificationIntent = new Intent(mContext, MainActivity.class);
			mContentIntent = PendingIntent.getActivity(mContext, 0,
					notificationIntent, 0);
			int icon = R.drawable.launcher_icon;
			mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Below O the channel id passed here is null.
			mNotification = new NotificationCompat.Builder(mContext, createNotificationChannel(mContext, "102", "Chat"))
					.setSmallIcon(icon).setContentTitle(mContentTitle)
					.setContentText(contentText).setOngoing(false).setContentIntent(mContentIntent).build();

			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}

	}

	/**
	 * Cancels only the notification under this instance's NOTIFICATION_ID.
	 */
	public void completed() {
		// The manager is fetched again so this works even if no create call set it; with no create
		// call the id is still the initial 1.
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

	/**
	 * Registers the channel and returns its id on O and above, and records both values in the
	 * fields; returns null below O.
	 */
	public String  createNotificationChannel(Context context, String channelIdCustom, String channelNameCustom) {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelId = channelIdCustom;
			channelName = channelNameCustom;
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);

			return channelId;
		}
		return null;
	}

	/**
	 * Below M it always returns true, since active notifications cannot be queried there. On M and
	 * above it returns true only if a notification with the current NOTIFICATION_ID is active, and
	 * false if mNotificationManager is still null.
	 */
	Boolean Check_Notification()
	{


		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

			if(mNotificationManager!=null) {
				StatusBarNotification[] pendingNotifications = mNotificationManager.getActiveNotifications();
				for(StatusBarNotification notification: pendingNotifications)
				{
					// Matches on id alone, so a different notification of this app that drew the
					// same random id also counts as active.
					if(notification.getId() == NOTIFICATION_ID)
					{
						return true;
					}
				}
			}else{

				return false;
			}

		}else{
			return true;
		}

		// Reached when the manager exists but none of the active notifications has the current id.
		return false;
	}

}
