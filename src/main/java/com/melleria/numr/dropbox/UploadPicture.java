/*
 * Backs up a batch of receipt images, one file at a time, either by uploading each one to Dropbox
 * or, for the "sdcard" option, by making sure a local copy exists. The constructor takes the first
 * path off the caller's list. startUpload makes sure a v2 client exists, reloading it from the
 * stored token if needed, then shows a notification and starts the first ReceiptImageUpload task.
 * Each task's onPostExecute takes the next path off the list and starts a new task, so the tasks
 * run in sequence and can share the outer fields filePath, mFile, mErrorMsg and isMailSent. The
 * remaining count is published in the static uploadimgcount.
 */
package com.melleria.numr.dropbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.users.FullAccount;
import com.melleria.numr.scanreceipt.Global;
import com.melleria.numr.scanreceipt.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class UploadPicture {

	private final Context mContext;
	private final DropboxAPI<?> mApi;
	/**
	 * Dropbox folder prefix that is joined directly to the file name with no separator added, so
	 * it must end in its own slash.
	 */
	private final String mPath;

	private String filePath = null;

	private File mFile;

	private long mFileLen;
	private String mErrorMsg;

	public static int uploadimgcount;

	private NotificationHelper mNotificationHelper;

	/**
	 * "dropbox" uploads each file. Any other value skips the upload and only ensures a local copy,
	 * and "sdcard" also switches the notification and toast texts.
	 */
	String backupoption="dropbox";
	/**
	 * Set by the first error report of a batch, so that later errors in the same batch send no
	 * report; onPostExecute clears it when the batch ends.
	 */
	boolean isMailSent=false;

	private DropboxAPI.UploadRequest mRequest;
	ArrayList<String> filepathList=null;

	public UploadPicture(Context context, DropboxAPI<?> api,
						 String dropboxPath, ArrayList<String> filepathList,String optionValue) {
		this.filepathList=filepathList;
		// Mutates the caller's list. An empty list makes remove(0) throw
		// IndexOutOfBoundsException, so at least one path is required.
		this.filePath = filepathList.remove(0);
		mFile = new File(filePath);
		mContext = context.getApplicationContext();
		mApi = api;
		mPath = dropboxPath;
		backupoption=optionValue;
	}

	public void startUpload(boolean isautoupload){


		try {
			// An exception here whose stack trace mentions "Client not initialized" is handled by
			// the catch below.
			if(DropboxClientFactory.getClient() != null) {
				AfterDropBoxClientIntial(isautoupload);
				return;
			}
			else
			{
				loadData();
			}
		}
		catch(Exception e)
		{
			if(Global.getStackTrace(e).contains("Client not initialized"))
			{
				// Retries the token reload at most four times (i = 0 to 3) and stops early once a
				// client is available; failures inside the loop are ignored.
				for (int i = 0; i <= 3; i++) {
					try
					{
						loadData();
						if(DropboxClientFactory.getClient() != null)
							break;
					}
					catch (Exception e2){}

				}

			}
		}
		// Reached after both the else branch and the catch, so the batch starts whether or not a
		// client was set up.
		AfterDropBoxClientIntial(isautoupload);
	}

	private void AfterDropBoxClientIntial(boolean isautoupload)
	{
		ReceiptImageUpload my = new ReceiptImageUpload();
		my.setAutoUpload(isautoupload);
		// Counts only the files still waiting, because the constructor already took the first one;
		// for three paths this is 2.
		uploadimgcount = filepathList.size();
		mNotificationHelper = new NotificationHelper(mContext);

		if(backupoption.equals("sdcard"))
			mNotificationHelper.createNotification("Downloading in progress....",filepathList.size());
		else
			mNotificationHelper.createNotification("Uploading to Dropbox...",filepathList.size());
		Intent intent = new Intent();
		// The same broadcast is sent again in onPostExecute when the batch finishes.
		intent.setAction("ACTION_BACKUP");
		mContext.sendBroadcast(intent);
		my.execute();
	}

	protected void loadData() {
		Context context = mContext;
		Context applicationContext=mContext;
		SharedPreferences pref = context.getSharedPreferences("dropboxV2", 0);
		String accessToken = pref.getString("access-token", "");

		// With no stored token nothing is initialized and no error is recorded.
		if(accessToken !=null && !accessToken.equalsIgnoreCase("")) {
			DropboxClientFactory.setContext(mContext);
			DropboxClientFactory.init(accessToken);

			new GetCurrentAccountTask(DropboxClientFactory.getClient(),
					new GetCurrentAccountTask.Callback() {

						@Override
						public void onComplete(FullAccount result) {

							String Accesstoken = Auth.getOAuth2Token();
							Context context1 = mContext;
							Context applicationContext=mContext;
							SharedPreferences pref = context1.getSharedPreferences("dropboxV2", 0);
							SharedPreferences.Editor edit;

							// A null token from Auth leaves the previously stored token in place.
							if (Accesstoken != null) {
								edit = pref.edit();
								edit.putString("access-token", Auth.getOAuth2Token());
								edit.commit();
							}
						}

						@Override
						public void onError(Exception e) {
							// Records the failure and sends an error report through server call 15
							// on a separate thread.
							Log.e(getClass().getName(),
									"Failed to get account details.", e);
							mErrorMsg="Failed to get account details." + e;
							new Thread(new Runnable() {
								public void run() {
									SimpleDateFormat sdf = new SimpleDateFormat(
											"MM-dd-yyyy HH:mm:ss a z",
											Locale.US);
									sdf.setTimeZone(TimeZone
											.getTimeZone("GMT+0000"));
									String currentDate = sdf.format(System.currentTimeMillis());
									// Query-style payload with the user id and name, a GMT
									// timestamp, device build fields, the app version and the
									// error message.
									String ErrorVV = "userPID="+MainActivity.sUserPID+"&deviceDetails="+ MainActivity.sUsername
											+"||"+ sdf.format(System.currentTimeMillis())
											+"|Model:"+Build.MODEL
											+"|Android Version:"+Build.VERSION.RELEASE
											+"|MajorVersion"+Build.ID
											+"|Manufacturer:"+Build.MANUFACTURER
											+"|NumrAndroid Version:"+ Global.getVersionInfo(mContext)+"&errorLog=ERR-xxxxx:ERR-00006-Drop box upload|StackTrace: "+mErrorMsg;
									String ReceiptListResponse = Global
											.makeServerCallJsonResponse(
													15, ErrorVV);
									Log.e("",
											"Error LogVV Response" + ReceiptListResponse);

								}
							}).start();
						}

					}).execute();
		}

	}


	private void showToast(String msg) {
		Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		error.show();
	}

	/**
	 * One task per file; the result of doInBackground is not used by onPostExecute.
	 */
	public class ReceiptImageUpload extends AsyncTask<Void, Long, Boolean>
	{	boolean isautoupload=false;

		public void setAutoUpload(boolean isautoupload){
			this.isautoupload = isautoupload;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// When the path is not a local file, it is fetched as an image and saved under
				// "Receipts". The original path is mapped to the saved copy in
				// Global.mBitmapHolder, and if the save fails Global.getFileFromUrl is used
				// instead.
				if ((mFile.exists() == false)) {
					String df = null;

					Bitmap bitmap = Global.getBitMapFromUrl(filePath);
					if(bitmap!=null)
						df = Global.saveImage(bitmap,filePath,"Receipts",false);

					if(filePath!=null && df!=null)
						Global.mBitmapHolder.put(filePath, df);

					if(df!=null)
						mFile=new File(df);
					else
						mFile=Global.getFileFromUrl(filePath);
				}

				// For non-Dropbox options the local copy made above is the whole job.
				if(!(backupoption.equals("dropbox")))
				{
					// Only Dropbox backups are uploaded
					return true;
				}

				mFileLen = mFile.length();
				try (FileInputStream inputStream = new FileInputStream(mFile)) {
				String path = mPath + mFile.getName();
				// The v1 request is created before the v2 upload but sent after it, while
				// inputStream is still open inside this try block.
				mRequest = mApi.putFileOverwriteRequest(path, inputStream, mFileLen, null);
				// The v2 upload is best effort: its failures (a client never initialized too) are
				// only printed, and the request below still stores the file.
				try (InputStream in = new FileInputStream(mFile.getPath())) {
					// Upload the file.
					DropboxClientFactory.getClient().files().uploadBuilder("/Photos/" + mFile.getName())
							.withMode(WriteMode.OVERWRITE)
							.uploadAndFinish(in);

				} catch (DbxException | IOException | IllegalStateException e) {
					e.printStackTrace();
				}

				// With no request, the method falls through and returns false without setting an
				// error.
				if (mRequest != null) {
					mRequest.upload();
					return true;
				}
				}

			} catch (DropboxUnlinkedException e) {
				// This session wasn't authenticated properly or user unlinked

				mErrorMsg = "This app wasn't authenticated properly.";
			} catch (DropboxFileSizeException e) {
				// File size too big to upload via the API
				mErrorMsg = "This file is too big to upload";
			} catch (DropboxPartialFileException e) {
				// We canceled the operation
				mErrorMsg = "Upload canceled";
			} catch (DropboxServerException e) {
				// Server-side exception. These are examples of what could happen,
				// but we don't do anything special with them here.
				if (e.error == DropboxServerException._401_UNAUTHORIZED) {
					// Unauthorized
				} else if (e.error == DropboxServerException._403_FORBIDDEN) {
					// Not allowed to access this
				} else if (e.error == DropboxServerException._404_NOT_FOUND) {
					// path not found
				} else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE) {
					// user is over quota
				} else {
					// Something else
				}
				// The user-facing error text is preferred; the raw error is used only when the
				// user text is null.
				mErrorMsg = e.body.userError;
				if (mErrorMsg == null) {
					mErrorMsg = e.body.error;
				}
			} catch (DropboxIOException e) {
				mErrorMsg = "Network error.  Try again.";
			} catch (DropboxParseException e) {
				mErrorMsg = "Dropbox error.  Try again.";
			} catch (DropboxException e) {
				// Unknown error
				mErrorMsg = "Unknown error.  Try again.";
			} catch (FileNotFoundException e) {
				// A missing file is reported like the other errors
				mErrorMsg = "File not found. :: "
						+ Global.getStackTrace(e);
			} catch (IOException ee) {
				mErrorMsg = "IOException. :: "
						+ Global.getStackTrace(ee);
			} catch (Exception e) {
				// This reloads the client for later tasks. The trace print and message below run
				// for every exception caught here, not only this case.
				if(Global.getStackTrace(e).contains("Client not initialized"))
					loadData();
					e.printStackTrace();
					mErrorMsg = "Exception. :: "
							+ Global.getStackTrace(e);
			}

			// Sends at most one report per batch, including whether a token is stored and the
			// "Auto BackUp" setting, which defaults to "None".
			if (mErrorMsg != null && (!mErrorMsg.equals(""))
					&& (isMailSent == false)) {
				isMailSent = true;
				String accessToken =mContext.getSharedPreferences("dropboxV2", 0).getString("access-token", "");
				final boolean hasAccessToken = accessToken != null && !accessToken.equals("");
				String userBackup =mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("Auto BackUp", "None");
				new Thread(new Runnable() {
					public void run() {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"MM-dd-yyyy HH:mm:ss a z", Locale.US);
						sdf.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
						String currentDate = sdf.format(System
								.currentTimeMillis());



						String ErrorVV = "userPID="
								+ MainActivity.sUserPID
								+ "&deviceDetails="
								+ MainActivity.sUsername
								+ "||"
								+ sdf.format(System.currentTimeMillis())
								+ "|Model:"+Build.MODEL
								+"|Android Version:"+Build.VERSION.RELEASE
								+"|MajorVersion"+ Build.ID
								+"|Manufacturer:"+ Build.MANUFACTURER
								+"|NumrAndroid Version:"+Global.getVersionInfo(mContext)
								+ "&errorLog=ERR-xxxxx:ERR-00006-Drop box upload|StackTrace:"+ "ErrorUpload UploadPicture"+ "User has acccessToken"+hasAccessToken + "User has backup"+userBackup+mErrorMsg;
						String ReceiptListResponse = Global
								.makeServerCallJsonResponse(
										15, ErrorVV);
						Log.e("",
								"Error LogVV Response" + ReceiptListResponse);
						// Clears the shared message after sending, so stale text is not reported
						// again.
						mErrorMsg = "";
					}
				}).start();

			}



			// Reached on every error and when no v1 request exists.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Takes the next path and starts a new task. With three paths, the counts reported go
			// 2, then 1, and the else branch runs after the third file.
			if (filepathList.size() > 0) {
				mNotificationHelper.progressUpdate(filepathList.size());
				uploadimgcount = filepathList.size();
				filePath = filepathList.remove(0);
				mFile = new File(filePath);
				mFileLen = mFile.length();
				DBRoulette.updateProgressInView();
				ReceiptImageUpload my = new ReceiptImageUpload();
				my.setAutoUpload(isautoupload);
				my.execute();
			} else {
				// A failure toast is shown only for automatic uploads where an error report was
				// sent during this batch.
				if(isautoupload && isMailSent)
					Toast.makeText(mContext,"Upload to Dropbox fails.",Toast.LENGTH_LONG).show();

				isMailSent=false;
				mNotificationHelper.completed();
				uploadimgcount = 0;
				DBRoulette.updateProgressInView();
				if(backupoption.equals("sdcard"))
					Toast.makeText(mContext, "Download on SDCard finished. Files are stored in sdcard/NumReceipt/Receipts folder.",
							Toast.LENGTH_LONG).show();
				else
					Toast.makeText(mContext, "Upload to Dropbox finished.",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.setAction("ACTION_BACKUP");
				mContext.sendBroadcast(intent);

			}

		}
	}

}
