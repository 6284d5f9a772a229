/*
 * Lets the user link a Dropbox account, pick a date range and back up receipts from that range,
 * either to Dropbox or to the sdcard. create() inflates the layout and builds an OAuth1 session
 * from stored keys. It upgrades a linked OAuth1 session to an OAuth2 token kept in the "dropboxV2"
 * preferences, and wires the buttons and date pickers. The backup button sends the range to the
 * server as report call 16. loadMapPage turns the reply into receipts, writes a spreadsheet and
 * hands its path and the receipt image paths to UploadPicture. Views, the API client and the
 * context are static and shared, so setLoggedIn, updateProgressInView and logOut work only after
 * create() has run, and onResume must follow create() because it reads mApi.
 */
package com.melleria.numr.dropbox;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.dropbox.client2.session.TokenPair;
import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxOAuth1AccessToken;
import com.dropbox.core.DbxOAuth1Upgrader;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.users.FullAccount;
import com.melleria.numr.excel.WriteExcel;
import com.melleria.numr.scanreceipt.Global;
import com.melleria.numr.scanreceipt.InboxItem;
import com.melleria.numr.scanreceipt.MainActivity;
import com.melleria.numr.scanreceipt.R;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jxl.write.WriteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBRoulette extends LinearLayout {
	/**
	 * The views are static so the static methods can update them, and each call to create()
	 * reassigns them to the latest inflated layout.
	 */
	private static ImageView mImage;

	private static RelativeLayout mDisplay;
	public static LinearLayout toplayer;
	private Button mRoulette;
	public static Button mPhoto;
	private static Button mSubmit;
	/**
	 * OAuth1 client built in create(); logOut, the roulette download and the uploads all reach the
	 * session through it.
	 */
	public static DropboxAPI<AndroidAuthSession> mApi;
	/**
	 * Mirrors the current auth button label, written on every setLoggedIn call.
	 */
	public static String data = "";

	private static final int NEW_PICTURE = 1;

	private String mCameraFileName;
	private static final String TAG = "DBRoulette";
	/**
	 * Static and overwritten by each constructor, so every static method uses the context of the
	 * most recently constructed instance.
	 */
	static Context context;
	public static final String PHOTO_DIR = "/Photos/";
	final static private String APP_KEY = "YOUR_APP_KEY";
	final static private String APP_SECRET = "YOUR_APP_SECRET";
	final static private Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	/**
	 * Preference file and keys for the OAuth1 key and secret; the OAuth2 token lives separately
	 * under "access-token" in "dropboxV2".
	 */
	private static final String ACCOUNT_PREFS_NAME = "prefs";
	private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
	private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
	/**
	 * Decides whether the auth button unlinks the account or starts linking.
	 */
	public static boolean mLoggedIn;
	/**
	 * Default only; create() replaces it with the user's "Select Date format" setting.
	 */
	String datformat = "dd-MMM-yyyy hh:mm:ss a";
	public static TextView backupprogress;

	View ContentView = null;
	/**
	 * Only the value "Settings" shows the backup button and date controls; any other value shows a
	 * success message instead.
	 */
	String file;

	/**
	 * Neither constructor inflates anything; the layout appears only when setBackUpOption calls
	 * create().
	 */
	public DBRoulette(Context context, String filename) {
		super(context);
		this.context = context;
		file = filename;
	}

	/**
	 * Either "dropbox" or "sdcard" is checked below; static so updateProgressInView can relabel
	 * progress text for sdcard.
	 */
	static String backupOption = "dropbox";

	public DBRoulette(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Stores the option before create(), because create() reads it to choose the login handling
	 * and the labels.
	 */
	public void setBackUpOption(String option) {
		backupOption = option;
		create();
	}

	/**
	 * sdf is reassigned in create() to the display format, so the backup click later parses the
	 * date fields with that format.
	 */
	SimpleDateFormat sdf1, sdf, sdff;

	protected void create() {

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ContentView = layoutInflater.inflate(R.layout.dropbox_link, this, true);

		backupprogress = (TextView) ContentView
				.findViewById(R.id.backup_progress);
		toplayer = (LinearLayout) ContentView.findViewById(R.id.toplayer);
		// We create a new AuthSession so that we can use the Dropbox API.

		AndroidAuthSession session = buildSession();
		mApi = new DropboxAPI<AndroidAuthSession>(session);
		datformat = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString(
				"Select Date format", "dd-MMM-yyyy hh:mm:ss a");
		// Drops the time part so the fields show dates only, e.g. "dd-MMM-yyyy hh:mm:ss a" becomes
		// "dd-MMM-yyyy"; a format without that exact suffix is kept unchanged.
		String format = datformat.replace(" hh:mm:ss a", "");

		checkAppKeySetup();

		mSubmit = (Button) ContentView.findViewById(R.id.auth_button);

		mSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This logs you out if you're logged in, or vice versa
				if (mLoggedIn) {
					logOut();
				} else {

					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							context);
					builder1.setMessage(context.getResources().getString(
							R.string.install_dropbox));
					builder1.setPositiveButton(context.getResources()
							.getString(R.string.btn_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface arg0, int arg1) {
									// onResume() finishes this session's authentication.
									mApi.getSession().startAuthentication(context);
									// The OAuth1 and the OAuth2 flows are both started; onResume
									// collects whichever result comes back.
									Auth.startOAuth2Authentication(
											context,
											DBRoulette.APP_KEY);
								}
							});

					AlertDialog builderAlertDialog = builder1.create();
					builderAlertDialog.show();

				}
			}

		});

		mDisplay = (RelativeLayout) ContentView
				.findViewById(R.id.logged_in_display);

		mImage = (ImageView) ContentView.findViewById(R.id.image_view);

		// Display the proper UI state if logged in or not
		if (backupOption.equals("dropbox")) {
			// Only the OAuth2 token counts as logged in; an OAuth1-only link takes the upgrade
			// path below.
			if (hasToken()) {
				setLoggedIn(true);

			} else {
				if (mApi.getSession().isLinked()) {
					final AndroidAuthSession linkedSession = mApi.getSession();
					try {
						// The upgrade makes network calls, so it runs off the main thread, and the
						// UI change is posted back to the main looper because it touches views.
						new Thread(new Runnable() {
							public void run() {
								try {

									TokenPair tokens = linkedSession
											.getAccessTokenPair();

									// Make a request to api to upgrade user
									// tokens
									DbxRequestConfig requestConfig = new DbxRequestConfig(
											"NumReceipt", Locale.getDefault()
													.toString());
									DbxAppInfo appInfo = new DbxAppInfo(
											DBRoulette.APP_KEY,
											DBRoulette.APP_SECRET);
									DbxOAuth1Upgrader auth1Upgrader = new DbxOAuth1Upgrader(
											requestConfig, appInfo);
									DbxOAuth1AccessToken oldToken = new DbxOAuth1AccessToken(
											tokens.key, tokens.secret);
									// The OAuth2 token is created before the OAuth1 token is
									// disabled, since the upgrade request needs the old token to
									// still be valid.
									String accessToken = auth1Upgrader
											.createOAuth2AccessToken(oldToken);
									// Disable old token.
									auth1Upgrader
											.disableOAuth1AccessToken(oldToken);

									SharedPreferences db = context
											.getSharedPreferences(
													"dropboxV2",
													Context.MODE_PRIVATE);
									// commit() writes synchronously, which is fine here because
									// this runs on the background thread.
									db.edit()
											.putString("access-token",
													accessToken).commit();
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										public void run() {
											DBRoulette.setLoggedIn(true);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					setLoggedIn(false);
				}

			}
			// For a linked session without an OAuth2 token, the user is told to relink and an
			// upgrade thread stores the new token without changing the UI.
			if (mApi.getSession().isLinked() && !hasToken()) {
				showToast("Please Unlink and link again your Dropbox account");

				final AndroidAuthSession linkedSession = mApi.getSession();
				new Thread(new Runnable() {
					public void run() {
						try {

							TokenPair tokens = linkedSession.getAccessTokenPair();

							// Make a request to api to upgrade user tokens
							DbxRequestConfig requestConfig = new DbxRequestConfig(
									"NumReceipt", Locale.getDefault()
											.toString());
							DbxAppInfo appInfo = new DbxAppInfo(
									DBRoulette.APP_KEY, DBRoulette.APP_SECRET);
							DbxOAuth1Upgrader auth1Upgrader = new DbxOAuth1Upgrader(
									requestConfig, appInfo);
							DbxOAuth1AccessToken oldToken = new DbxOAuth1AccessToken(
									tokens.key, tokens.secret);
							String accessToken = auth1Upgrader
									.createOAuth2AccessToken(oldToken);
							// Disable old token.
							auth1Upgrader.disableOAuth1AccessToken(oldToken);

							SharedPreferences db = context
									.getSharedPreferences("dropboxV2",
											Context.MODE_PRIVATE);
							db.edit()
									.putString("access-token", accessToken)
									.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

			}
		}

		mPhoto = (Button) ContentView.findViewById(R.id.photo_button);
		sdff = new SimpleDateFormat("dd/MM/yyyy");
		sdf = new SimpleDateFormat("dd-MMM-yyyy");
		mPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getClient() throws when the factory has no client yet; the client is then
				// initialised from the stored token, and an empty or missing token skips init.
				try {
					DropboxClientFactory.getClient();
				} catch (Exception e2) {
					SharedPreferences prefs = context
							.getSharedPreferences("dropboxV2",
									Context.MODE_PRIVATE);
					String accessToken = prefs.getString("access-token", "");
					if (accessToken != null && !accessToken.equalsIgnoreCase("")) {
						DropboxClientFactory.setContext(context);
						DropboxClientFactory.init(accessToken);
					}
				}
				Date startdate = null, enddate = null;
				try {
					startdate = sdf.parse(((TextView) ContentView
							.findViewById(R.id.startdate)).getText().toString()
							.trim());
					enddate = sdf.parse(((TextView) ContentView
							.findViewById(R.id.enddate)).getText().toString()
							.trim());
					// The limit is now plus five minutes, so today's date is accepted; both dates
					// must fall before it and the start may not be after the end.
					Calendar mytime = Calendar.getInstance();
					mytime.add(Calendar.MINUTE, 5);
					Date actualDate = mytime.getTime();

					if (startdate.before(actualDate)
							&& enddate.before(actualDate)) {

						if (startdate.before(enddate)
								|| startdate.equals(enddate)) {

						} else {
							Toast.makeText(
									getContext(),
									getContext().getResources().getString(
											R.string.error_msg_startdate),
									Toast.LENGTH_LONG).show();
							return;
						}

					} else {

						Toast.makeText(getContext(), "Future date not allowed",
								Toast.LENGTH_LONG).show();
						return;

					}
				} catch (ParseException e1) {
					e1.printStackTrace();
					// An unparseable date field ends the click silently, after logging the stack
					// trace.
					return;
				}

				String fromdate = "", todate = "";
				// Converts the displayed dates to dd/MM/yyyy for the server; the fields were
				// already parsed above, so failure here is not expected.
				try {
					fromdate = sdff
							.format(sdf.parse(((TextView) ContentView
									.findViewById(R.id.startdate)).getText()
									.toString().trim()));
					todate = sdff.format(sdf.parse(((TextView) ContentView
							.findViewById(R.id.enddate)).getText().toString()
							.trim()));

				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				loadMapPage mMapTask = new loadMapPage();
				// Set index
				mMapTask.setCallIndex(16);
				JSONObject JObject = new JSONObject();
				try {
					JObject.put("userPID", MainActivity.sUserPID);

					JObject.put("dateStart", fromdate);
					JObject.put("dateEnd", todate);

					// "Z" yields an offset such as "+0530"; the first three characters "+05", a
					// colon and the rest "30" give "GMT+05:30", which is then URL-encoded.
					DateFormat df = new SimpleDateFormat("Z");
					String localTime = df
							.format(new Date(System.currentTimeMillis()));
					String endDate1 = "GMT"
							+ localTime.substring(0, 3)
							+ ":"
							+ localTime.substring(3, localTime.length());

					JObject.put("timezone", URLEncoder.encode(endDate1));
					// Defin server call parameters
					String reportdata = "reportsMapJson=" + JObject.toString();
					// Becomes "-<start>-TO-<end>" with the dates as displayed; loadMapPage uses it
					// in the spreadsheet file name.
					mMapTask.setFileNamePart("-"
							+ ((TextView) ContentView
									.findViewById(R.id.startdate)).getText()
									.toString().trim()
							+ "-TO-"
							+ ((TextView) ContentView.findViewById(R.id.enddate))
									.getText().toString().trim());
					mMapTask.execute(reportdata);

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		});

		// The start date defaults to the first day of the current month and the end date to today.
		startCalender = Calendar.getInstance();
		mYear1 = startCalender.get(Calendar.YEAR);
		mMonth1 = startCalender.get(Calendar.MONTH);
		startCalender.set(Calendar.DAY_OF_MONTH, 1);
		mDay1 = startCalender.get(Calendar.DAY_OF_MONTH);
		sdf = new SimpleDateFormat(format);
		((TextView) ContentView.findViewById(R.id.startdate)).setText(sdf
				.format(startCalender.getTime()));

		ContentView.findViewById(R.id.startdatepicker).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker opens on the last chosen date, because onDateSet stores year,
						// month and day back into these fields.
						DatePickerDialog dpd = new DatePickerDialog(context,
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {

										mYear1 = year;
										mMonth1 = monthOfYear;
										mDay1 = dayOfMonth;

										startCalender.set(mYear1, mMonth1,
												mDay1);

										SimpleDateFormat sdf = new SimpleDateFormat(
												format);
										((TextView) ContentView
												.findViewById(R.id.startdate))
												.setText(sdf
														.format(startCalender
																.getTime()));

									}

								}, mYear1, mMonth1, mDay1);
						dpd.show();

					}
				});

		endCalender = Calendar.getInstance();
		mYear2 = endCalender.get(Calendar.YEAR);
		mMonth2 = endCalender.get(Calendar.MONTH);
		mDay2 = endCalender.get(Calendar.DAY_OF_MONTH);
		((TextView) ContentView.findViewById(R.id.enddate)).setText(sdf
				.format(endCalender.getTime()));
		ContentView.findViewById(R.id.enddatepicker).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						DatePickerDialog dpd = new DatePickerDialog(context,
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {
										mYear2 = year;
										mMonth2 = monthOfYear;
										mDay2 = dayOfMonth;
										endCalender.set(mYear2, mMonth2, mDay2);
										SimpleDateFormat sdf = new SimpleDateFormat(
												format);
										((TextView) ContentView
												.findViewById(R.id.enddate))
												.setText(sdf
														.format(endCalender
																.getTime()));
									}
								}, mYear2, mMonth2, mDay2);
						dpd.show();
					}
				});

		mRoulette = (Button) ContentView.findViewById(R.id.roulette_button);
		mRoulette.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Downloads a picture from PHOTO_DIR through mApi and shows it in mImage.
				DownloadRandomPicture downloadPicture = new DownloadRandomPicture(
						context, mApi, PHOTO_DIR, mImage);
				downloadPicture.execute();
			}
		});

		updateProgressInView();

		TextView mHelp = (TextView) ContentView.findViewById(R.id.help);
		// In sdcard mode the auth button is hidden and the help text is reworded for a download
		// into the local Receipts folder.
		if ("Settings".equals(file)) {
			if (backupOption.equals("sdcard")) {
				mPhoto.setText("Download");
				mSubmit.setVisibility(View.GONE);
				mHelp.setText(mHelp.getText().toString()
						.replace("upload", "download")
						+ " in /sdcard/NumReceipt/Receipts folder");
			} else {
				mHelp.setText(mHelp.getText().toString() + " to Dropbox");
			}
		} else {
			mHelp.setText(getResources().getString(
					R.string.dropbox_connections_success));
			mPhoto.setVisibility(View.GONE);
			ContentView.findViewById(R.id.calendercontrol).setVisibility(
					View.GONE);

		}
	}

	int mYear1, mMonth1, mDay1;
	int mYear2, mMonth2, mDay2;
	Calendar startCalender = null, endCalender = null;

	/**
	 * Does nothing before create() has set backupprogress; a zero count shows the backup controls,
	 * and any other count hides them and shows the count in the progress text.
	 */
	public static void updateProgressInView() {

		if (backupprogress != null) {
			if (UploadPicture.uploadimgcount == 0) {
				backupprogress.setVisibility(View.GONE);
				mPhoto.setVisibility(View.VISIBLE);
				toplayer.setVisibility(View.VISIBLE);
			} else {
				backupprogress.setVisibility(View.VISIBLE);
				backupprogress.setText(context.getResources().getString(
						R.string.uploading_inprogress,
						UploadPicture.uploadimgcount));
				mPhoto.setVisibility(View.GONE);
				toplayer.setVisibility(View.GONE);
				// The progress string resource says "Upload", so sdcard mode swaps in "Download"
				// after formatting.
				if (backupOption.equals("sdcard")) {
					backupprogress.setText(backupprogress.getText().toString()
							.replace("Upload", "Download"));
				}
			}
		}
	}

	/**
	 * Uses a stored OAuth2 token when there is one, otherwise one returned by a just-finished
	 * OAuth2 flow, which is saved first. Then it records a changed user id and completes any
	 * OAuth1 authentication.
	 */
	public void onResume() {

		AndroidAuthSession session = mApi.getSession();

		SharedPreferences prefs = context.getSharedPreferences("dropboxV2",
				Context.MODE_PRIVATE);
		String accessToken = prefs.getString("access-token", null);
		if (accessToken == null) {
			accessToken = Auth.getOAuth2Token();
			if (accessToken != null) {
				prefs.edit().putString("access-token", accessToken).apply();

				initAndLoadData(accessToken);
			}
		} else {
			initAndLoadData(accessToken);
		}

		String uid = Auth.getUid();
		String storedUid = prefs.getString("user-id", null);
		// Saves the uid only when it differs from the stored one, which avoids a write on every
		// resume.
		if (uid != null && !uid.equals(storedUid)) {
			prefs.edit().putString("user-id", uid).apply();
		}

		// The next part must be inserted in the onResume() method of the
		// activity from which session.startAuthentication() was called, so
		// that Dropbox authentication completes properly.
		if (session.authenticationSuccessful()) {
			// finishAuthentication throws IllegalStateException when authentication fails;
			// showToast then also suggests installing the app.
			try {

				// Mandatory call to complete the auth
				session.finishAuthentication();

				// Store it locally in our app for later use
				TokenPair tokens = session.getAccessTokenPair();
				storeKeys(tokens.key, tokens.secret);
				setLoggedIn(true);
			} catch (IllegalStateException e) {
				showToast("Couldn't authenticate with Dropbox:"
						+ e.getLocalizedMessage());
				Log.i(TAG, "Error authenticating", e);
			}
		}

	}

	/**
	 * The client must be initialised before loadData, because loadData fetches it from the
	 * factory.
	 */
	private void initAndLoadData(String accessToken) {
		DropboxClientFactory.setContext(context);
		DropboxClientFactory.init(accessToken);
		loadData();
	}

	/**
	 * Confirms the token by fetching the current account; only success marks the user as logged
	 * in, and an error is logged without changing the UI.
	 */
	protected void loadData() {
		new GetCurrentAccountTask(DropboxClientFactory.getClient(),
				new GetCurrentAccountTask.Callback() {
					@Override
					public void onComplete(FullAccount result) {
						// Account is reachable: mark as logged in and keep the token
						setLoggedIn(true);

						String accessToken = Auth.getOAuth2Token();
						SharedPreferences prefs = context
								.getSharedPreferences("dropboxV2",
										Context.MODE_PRIVATE);
						// Auth returns a token only after an OAuth2 flow in this process;
						// otherwise the stored token stays as it is.
						if (accessToken != null) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("access-token",
									Auth.getOAuth2Token());
							editor.commit();

						}
					}

					@Override
					public void onError(Exception e) {
						Log.e(getClass().getName(),
								"Failed to get account details.", e);
					}
				}).execute();
	}

	/**
	 * Checks only for presence, so even an empty stored string counts as a token.
	 */
	protected boolean hasToken() {
		SharedPreferences prefs = context.getSharedPreferences("dropboxV2",
				Context.MODE_PRIVATE);
		String accessToken = prefs.getString("access-token", null);
		if (accessToken == null) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Unlinks the OAuth1 session, wipes both preference files and switches the UI; static and
	 * dependent on create() having set mApi and the views.
	 */
	public static void logOut() {
		// Remove credentials from the session
		mApi.getSession().unlink();

		// Clear our stored keys
		clearKeys();
		// Change UI state to display logged out version
		setLoggedIn(false);
	}

	/**
	 * Convenience function to change UI state based on being logged in
	 */
	private static void setLoggedIn(boolean loggedIn) {
		// Needs create() to have run, since it writes to the static mSubmit, mDisplay and mImage.
		mLoggedIn = loggedIn;
		if (loggedIn) {
			mSubmit.setText(context.getResources().getString(
					R.string.disconnect_dropbox));
			mDisplay.setVisibility(View.VISIBLE);
		} else {
			mSubmit.setText(context.getResources().getString(
					R.string.connect_dropbox));
			mDisplay.setVisibility(View.GONE);
			mImage.setImageDrawable(null);
		}
		data = mSubmit.getText().toString();
	}

	/**
	 * Passes when some activity handles a VIEW intent for "db-<key>://1/test"; otherwise the toast
	 * names the scheme the manifest must declare.
	 */
	private void checkAppKeySetup() {
		// Check to make sure that we have a valid app key
		if (APP_KEY.startsWith("CHANGE") || APP_SECRET.startsWith("CHANGE")) {
			showToast("You must apply for an app key and secret from developers.dropbox.com, and add them to the DBRoulette ap before trying it.");

			return;
		}

		// Check if the app has set up its manifest properly.
		Intent testIntent = new Intent("android.intent.action.VIEW");
		String scheme = "db-" + APP_KEY;
		String uri = scheme + "://" + 1 + "/test";
		testIntent.setData(Uri.parse(uri));
		PackageManager pm = context.getPackageManager();
		if (pm.queryIntentActivities(testIntent, 0).isEmpty()) {
			showToast("URL scheme in your app's "
					+ "manifest is not set up correctly. You should have a "
					+ "com.dropbox.client2.android.AuthActivity with the "
					+ "scheme: " + scheme);
		}
	}

	/**
	 * Besides the toast, an authentication failure from onResume also opens a dialog asking the
	 * user to install the app.
	 */
	private void showToast(String msg) {
		Toast error = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		error.show();

		if (msg.contains("Couldn't authenticate with Dropbox:")) {

			AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
			builder1.setMessage("Please install Dropbox app in your device to use this feature");

			builder1.setPositiveButton(context.getResources().getString(
					R.string.btn_ok), null);

			AlertDialog builderAlertDialog = builder1.create();
			builderAlertDialog.show();
		}
	}

	/**
	 * Reads the stored OAuth1 access key and secret, or null if either is
	 * missing.
	 */
	private String[] getKeys() {
		SharedPreferences prefs = context.getSharedPreferences(
				ACCOUNT_PREFS_NAME, 0);
		String key = prefs.getString(ACCESS_KEY_NAME, null);
		String secret = prefs.getString(ACCESS_SECRET_NAME, null);
		if (key != null && secret != null) {
			String[] ret = new String[2];
			ret[0] = key;
			ret[1] = secret;
			return ret;
		} else {
			return null;
		}
	}

	/**
	 * commit() writes synchronously, so buildSession in a later create() sees the pair.
	 */
	private void storeKeys(String key, String secret) {
		// Save the access key for later
		SharedPreferences prefs = context.getSharedPreferences(
				ACCOUNT_PREFS_NAME, 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(ACCESS_KEY_NAME, key);
		edit.putString(ACCESS_SECRET_NAME, secret);
		edit.commit();
	}

	/**
	 * Clears both files completely, including the stored user id in "dropboxV2".
	 */
	private static void clearKeys() {
		SharedPreferences prefs = context.getSharedPreferences(
				ACCOUNT_PREFS_NAME, 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		edit.commit();

		SharedPreferences db = context.getSharedPreferences("dropboxV2",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit2 = db.edit();
		edit2.clear();
		edit2.commit();
	}

	/**
	 * With a stored pair the session starts already linked; without one it stays unlinked until
	 * the auth flow completes.
	 */
	private AndroidAuthSession buildSession() {
		AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session;

		String[] stored = getKeys();
		if (stored != null) {
			AccessTokenPair accessToken = new AccessTokenPair(stored[0],
					stored[1]);
			session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE,
					accessToken);
		} else {
			session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
		}

		return session;
	}

	/**
	 * Holds per-run state; setCallIndex and setFileNamePart must be called before execute, since
	 * the worker and onPostExecute read them.
	 */
	private class loadMapPage extends AsyncTask<String, Void, Void> {
		int count = 0;
		String result = "";
		ArrayList<InboxItem> mTempReceiptList = null;
		ProgressDialog mProgressDialog = null;
		int callindex;
		String filepath = null;
		ArrayList<String> thumbs = null;

		public void setCallIndex(int index) {
			callindex = index;
		}

		String filenamepart = null;

		public void setFileNamePart(String part) {
			filenamepart = part;
		}

		@Override
		protected void onPreExecute() {
			// Show loading dialog
			mProgressDialog = ProgressDialog.show(context, "",
					"Loading. Please wait...", true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			// The reply is expected to be a JSON array whose first element holds the receipts; bad
			// items are skipped, and invalid JSON leaves the list empty.
			result = Global.makeServerCallJsonResponse(callindex, params[0]);
			mTempReceiptList = new ArrayList<InboxItem>();

			JSONArray json = null;
			try {
				json = new JSONArray(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (json != null) {
				try {
					JSONArray mRAry = json.getJSONArray(0);
					for (int i = 0; i < mRAry.length(); i++) {
							try {
								InboxItem mItem = Global.getInboxItem(mRAry
										.getJSONObject(i));

								mTempReceiptList.add(mItem);
							} catch (Exception ee) {
								ee.printStackTrace();
							}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// With no receipts nothing is written or uploaded and only the progress dialog is
			// dismissed.
			if (mTempReceiptList.size() > 0) {
				ArrayList<String> downloadlist = new ArrayList<String>();
				for (int i = 0; i < mTempReceiptList.size(); i++) {
					// Receipts without a URL are skipped; a local copy found in "Receipts" is
					// preferred and the URL is the fallback.
					if (!mTempReceiptList.get(i).receiptUrl.equals("")) {

						filepath = Global.chkFileAvailability(
								mTempReceiptList.get(i).receiptUrl, "Receipts");
						if (filepath == null) {
							filepath = mTempReceiptList.get(i).receiptUrl;
						}
						String filename = filepath.substring(filepath.lastIndexOf('/') + 1);
						// A file whose name is in thumbs is left out, and this filter applies only
						// when thumbs is non-null.
						if (thumbs != null) {

							if (thumbs.contains(filename)) {

								continue;
							}
						}

						downloadlist.add(filepath);

					}
				}

				// create excel to sdcard
				WriteExcel wr = new WriteExcel();
				File dir = new File(Global.extStorageDirectory + "/"
						+ Global.APP_FOLDER + "/" + "Receipts"
						+ "/MetadataBackup/");
				dir.mkdirs();
				// The name becomes "NumrBackup" + "-<start>-TO-<end>" + ".xls", with both dates in
				// the user's display format, with any '/' turned into '-'.
				File file = new File(dir, "NumrBackup" + filenamepart.replace("/", "-") + ".xls");
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				SharedPreferences db = context.getSharedPreferences("Settings",
						Context.MODE_PRIVATE);
				wr.setReceiptList(mTempReceiptList);
				wr.setDefaultCurrency(db.getString("Default Currency", "USD"));
				// The spreadsheet path goes last, so a size above one means at least one receipt
				// file: three receipts, one without a URL, give two paths plus the spreadsheet, so
				// the upload runs.
				downloadlist.add(file.getPath());
				wr.setOutputFile(file.getPath());
				try {
					wr.write();
				} catch (WriteException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (downloadlist.size() > 1) {
					try {
						// Also used in sdcard mode, because backupOption is passed through to
						// UploadPicture.
						new UploadPicture(context, mApi, PHOTO_DIR,
								downloadlist, backupOption)
								.startUpload(false);
					} catch (Exception e) {

						// The message is chosen by the first matching text in the stack trace:
						// quota, then authentication, then network, else a generic one.
						if(Global.errorTrace(e).contains("storage quota")){
							Toast.makeText(
									context,
									"Dropbox was unable to complete this action because of a storage quota limit. Please try again later...",
									Toast.LENGTH_LONG).show();
						}else if(Global.errorTrace(e).contains("authenticated")){
							Toast.makeText(
									context,
									"Dropbox was unable to complete this action because of a Authentication failed. Please try again later...",
									Toast.LENGTH_LONG).show();
						}else if(Global.errorTrace(e).contains("Network")){
							Toast.makeText(
									context,
									"Dropbox was unable to complete this action because of a Network Error. Please try again later...",
									Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(
									context,
									"Dropbox was unable to complete this action because of IOException. Please try again later...",
									Toast.LENGTH_LONG).show();
						}
						e.printStackTrace();

					    SharedPreferences db1 = context.getSharedPreferences("dropboxV2", Context.MODE_PRIVATE);
					    // Read only to report whether a token exists.
					    String accessToken = db1.getString("access-token", "");
					    String backupMethod = db.getString("Auto BackUp", "None");
					    
					    // The error report is a server call (index 15), so it runs on its own
					    // thread; its timestamp is formatted in GMT with a US locale.
					    new Thread(new Runnable() {
							@Override
							public void run() {

								DateFormat format = new SimpleDateFormat(
										"MM-dd-yyyy HH:mm:ss a z", Locale.US);
								format.setTimeZone(TimeZone
										.getTimeZone("GMT+0000"));

								long timestamp = System.currentTimeMillis();

								// Only report whether a token exists, never the token itself
								String params1 = "userPID=" + MainActivity.sUserPID
										+ "&deviceDetails=" + MainActivity.sUsername
										+ "||"
										+ format.format(timestamp)
												.toString()
										+ "|Model:"
										+ Build.MODEL + "|Android Version:"
										+ Build.VERSION.RELEASE
										+ "|MajorVersion"
										+ Build.ID + "|Manufacturer:"
										+ Build.MANUFACTURER
										+ "|NumrAndroid Version:"
										+ Global.getVersionInfo(context)
										+ "&errorLog=ERR-xxxxx:ERR-00006-Drop box upload"
										+ "|StackTrace: DrRouleete user has accessToken"+!accessToken.equals("")+"user  has autobackup"+backupMethod+ Global.errorTrace(e);

								String errorLogresult = Global
										.makeServerCallJsonResponse(15, params1);

								Log.e("", "Error LogVV Response"
										+ errorLogresult);

							}
						}).start();
					}
					// Refreshes the view so it reflects the upload count after the upload starts.
					updateProgressInView();
				} else {
					Toast.makeText(
							context,
							"Can't find any receipt images for given start date and end date or already uploaded",
							Toast.LENGTH_LONG).show();

				}
			}
			// Dismissed on every path, including when no receipts came back.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();

			}

			super.onPostExecute(result);
		}
	}
}
