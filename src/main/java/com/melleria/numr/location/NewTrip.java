/*
 * Shows a trip mileage form inside a LinearLayout, used both for a new trip (null JSON) and for
 * editing a stored one (non-null JSON). The constructor inflates the layout and Create wires the
 * listeners, then fills the form through one of the two initilizeView overloads. Start/stop and
 * pause/resume register a GPS listener and a repeating 30-second countdown. Countdown ticks and
 * location updates add the meters between the last two GPS fixes into a running total, which is
 * converted to the chosen unit when tracking stops or pauses. Odometer, rate and distance watchers
 * keep distance and total in step through the static ratevalue. Save validates the fields,
 * serialises them with getTripReceiptJson and posts them through SaveTripServerCall, while
 * TripServerCall fetches recent trips to prefill the start odometer and refresh the trip-name
 * cache.
 */
package com.melleria.numr.location;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melleria.numr.scanreceipt.DecimalConveterTextWacher;
import com.melleria.numr.scanreceipt.Global;
import com.melleria.numr.scanreceipt.MainActivity;
import com.melleria.numr.scanreceipt.R;
import com.melleria.numr.scanreceipt.WebViewUpgrade;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so the location permission requested by
 * permissionlocaltion can be answered on this view.
 */
public class NewTrip extends LinearLayout implements EasyPermissions.PermissionCallbacks
{
	private final int LOCATIONPERMISSION = 123;
	/**
	 * Static flag read when a save reply has status 3: when set, the session dialog is shown
	 * instead of the offline-saved toast and the flag is cleared. The constructor clears it for
	 * each new form.
	 */
	public static boolean doRestart = false;
	/**
	 * Unit label for tracked distance; only the values KMs and Miles select a conversion from
	 * meters, and for a new trip start and updateDistanceUnit overwrite it from settings.
	 */
	public String distanceoption = "Miles";

	protected LocationManager locationManager;
	/**
	 * Smallest movement, in meters, that the GPS provider must see before it sends an update to
	 * the listener.
	 */
	public static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 2; // in Meters
	/**
	 * Smallest GPS update interval, and also the length of each MyCount countdown window, so
	 * elapsed time is counted in 30-second windows.
	 */
	public static final long MINIMUM_TIME_BETWEEN_UPDATES = 30000; // in
	// Milliseconds
	double distance;
	/**
	 * Collects validation messages in isValidationSuccess, joined with newlines; it is emptied at
	 * the start of each validation.
	 */
	String mErrorMessage = "";

	double clat;
	double clon;
	/**
	 * s1 holds the milliseconds left in the current countdown window and r1 the whole seconds
	 * already elapsed in it; r1 stays null until the first tick, which the location listener
	 * checks before updating the display.
	 */
	Long s1,r1;
	/**
	 * Tracked distance in meters, summed by setTraceInfo and set back to zero when the start
	 * button begins a trip.
	 */
	double dis;
	/**
	 * Static count of completed 30-second countdown windows; elapsed time is n * 30 + r1 seconds.
	 */
	static double n = 0;
	long starttime = 0;
	MyCount counter;
	Thread t1;
	MyLocationListener mll=null;
	/**
	 * clocation is the latest GPS fix and plocation the one before it, used by getDistance;
	 * startLocation and endLocation are the points serialised with the trip and opened from the
	 * map previews.
	 */
	Location clocation,plocation,startLocation=null,endLocation=null;
	/**
	 * Static rate shared by the watchers, the stop and pause summaries and getTripReceiptJson,
	 * kept as the string form of a double.
	 */
	public static String ratevalue = "0.00";
	Context context=null;
	SharedPreferences settings;
	View ContentView=null;
	/**
	 * Trip being edited, or null for a new trip; this null check chooses between new-trip and
	 * stored-trip behaviour for initialisation, units, reset or delete, and the payload ids.
	 */
	JSONObject jsn = null;
	/**
	 * Holds the chosen trip date; mYear1, mMonth1 and mDay1 mirror it so the date picker opens on
	 * the current selection.
	 */
	Calendar startCalender = null;
	int mYear1 = 0, mMonth1 = 0, mDay1 = 0;
	EditText e1;
	/**
	 * Static account type picked in the account dialog; getTripReceiptJson falls back to the
	 * account label when it is empty and clears it after building each payload.
	 */
	static String acct_type = "";
	/**
	 * Call indices passed to Global.makeServerCallJsonResponse; the AsyncTasks also compare them
	 * to decide how to read the reply.
	 */
	public static final int GET_TRIP_DATA = 20;
	public static final int UPDATE_NEW_TRIP = 21;
	public static final int SAVE_TRIP_DATA = 19;
	/**
	 * Raw TripCache contents, parsed for trip names to offer in the trip-name autocomplete.
	 */
	String autopopulate_trpname = "";
	ArrayList<String> tripname ;
	FirebaseAnalytics firebaseAnalytics;
	/**
	 * Last nonzero end odometer found among recent trips; TripServerCall takes a value only while
	 * this is still 0.0, and getTripReceiptJson sets it back to 0.0.
	 */
	Double lastOdometer = 0.0;
	/**
	 * Built in the constructor by joining three string resources, and appended as the key
	 * parameter of every static map URL.
	 */
	String CLOUD_VISION_API_KEY="";

	/**
	 * Create must run after context and jsn are set, because it inflates the layout and picks the
	 * initialisation path by whether jsn is null.
	 */
	public NewTrip(Context context, JSONObject jsn) {
		super(context);
		this.context = context;
		CLOUD_VISION_API_KEY= this.context.getResources().getString(R.string.GC_api_key1)+this.context.getResources().getString(R.string.GC_api_key2)+this.context.getResources().getString(R.string.GC_api_key3);
		this.jsn = jsn;
		NewTrip.doRestart = false;
		Create();
	}
	/**
	 * Sets the unit label from the Select Distance option setting for a new trip, or from the
	 * edited trip's unit otherwise; any failure, such as a missing unit key, is only logged.
	 */
	public void updateDistanceUnit() {
		try {

			SharedPreferences settings = context.getSharedPreferences(
					"Settings", 0);
			if (NewTrip.this.jsn == null) {
				distanceoption = settings.getString("Select Distance option",
						null);
				((TextView) ContentView.findViewById(R.id.textView3))
						.setText(distanceoption);
			}
			else
				((TextView)ContentView.findViewById(R.id.textView3)).setText(this.jsn.getString("unit"));
		}catch (Exception e){
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Resets the form for a new trip: clears the fields, restores the default account and current
	 * rate, shows placeholder map text, sets today's date, loads trip-name suggestions from
	 * TripCache, then starts a TripServerCall for recent trips so the start odometer can be
	 * prefilled.
	 */
	public void initilizeView() {
		ContentView.findViewById(R.id.save).setEnabled(true);
		((TextView) findViewById(R.id.textView1)).setVisibility(View.GONE);
		((EditText) ContentView.findViewById(R.id.distance_view)).setText("");
		((EditText) ContentView.findViewById(R.id.end_odo_view)).setText("");
		((EditText) ContentView.findViewById(R.id.str_odo_view)).setText("");
		((EditText) ContentView.findViewById(R.id.total_view)).setText("");
		((EditText) ContentView.findViewById(R.id.note_view)).setText("");
		TextView tv = ((TextView)ContentView.findViewById(R.id.account));
		SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		tv.setText(settings.getString("Default Business or Travel Account", "Personal"));
		((EditText) ContentView.findViewById(R.id.rate_view)).setText(""+ratevalue);
		((EditText)ContentView.findViewById(R.id.trip_notes)).setText("");
		((WebView) ContentView.findViewById(R.id.webView1)).loadData(getResources().getString(R.string.msg_startLocation), "text/html","UTF-8");
		((WebView) ContentView.findViewById(R.id.webView2)).loadData(getResources().getString(R.string.msg_endLocation), "text/html", "UTF-8");
		// kk gives hours 1 to 24, so 00:30 is written as 24:30; the same pattern is used when the
		// label is parsed again, so the text round-trips.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy kk:mm", Locale.US);
		sdf.setTimeZone(TimeZone.getDefault());
		// startCalender is reset to now; the dateonly label takes the first two characters of the
		// dd-MMM-yyyy text, which is the day of month, such as 07.
		startCalender = Calendar.getInstance();
		mYear1 = startCalender.get(Calendar.YEAR);
		mMonth1 = startCalender.get(Calendar.MONTH);
		mDay1 = startCalender.get(Calendar.DAY_OF_MONTH);
		((TextView) ContentView.findViewById(R.id.trip_date)).setText(sdf.format(startCalender.getTime()));
		((TextView)findViewById(R.id.monthname)).setText(new SimpleDateFormat("dd MMM yyyy").format(startCalender.getTime()));
		((TextView)findViewById(R.id.dateonly)).setText(sdf.format(startCalender.getTime()).substring(0,2));
		((TextView) ContentView.findViewById(R.id.milageerror)).setVisibility(View.GONE);
		((Button)findViewById(R.id.trip_delete)).setText(getResources().getString(R.string.btn_reset));
		// Any failure here, such as a missing cache file or text that is not a JSON array, only
		// skips the suggestions; the rest of the reset has already run.
		try {
			autopopulate_trpname = Global.readFile("cache", "TripCache");
			JSONArray trip_arr = new JSONArray(autopopulate_trpname);
			tripname = new ArrayList<String>();
			// Entries without tripName are skipped; repeated names are kept as separate
			// suggestions.
			for (int i = 0; i < trip_arr.length(); i++) {
				JSONObject jb = trip_arr.getJSONObject(i);
				if (jb.has("tripName")) {
					tripname.add(jb.getString("tripName"));
				}
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.simple_list_item,tripname);
			AutoCompleteTextView autotextView = (AutoCompleteTextView) ContentView.findViewById(R.id.trip_notes);
			autotextView.setAdapter(adapter);
		}catch (Exception e){
			ThrowableExtension.printStackTrace(e);
		}
		// fetch the recent trips to prefill the start odometer
		try{
			// Asks for trips indexed 0 to 19 for the current user; onPostExecute prefills the
			// start odometer and rewrites the cache, so the suggestions built above come from the
			// cache as it was before this fetch.
			TripServerCall servercall = new TripServerCall();
			String start_index = "startindex=0";
			String end_index = "&endindex=19";
			String userpid = "&userPID=" + MainActivity.sUserPID;
				servercall.setCallIndex(GET_TRIP_DATA);
				servercall.execute(new String[]{start_index + end_index + userpid + ""});
		}
		catch(Exception e){ThrowableExtension.printStackTrace(e);}
	}

	/**
	 * Fills the form from a stored trip: fields are copied one by one, a stored odometer of 0 is
	 * left blank, the GMT trip date is shown in local time, the tracking controls are hidden, and
	 * map previews load only when all four coordinates exist. Any JSON or parse error stops
	 * filling at that point and is logged.
	 */
	public void initilizeView(JSONObject jsonObject) {
		try{
			ContentView.findViewById(R.id.save).setEnabled(true);
			((TextView) findViewById(R.id.trip_header)).setVisibility(View.VISIBLE);
			((TextView) ContentView.findViewById(R.id.textView1))
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.textView3)).setText(jsonObject.getString("unit"));
			((EditText) findViewById(R.id.distance_view)).setText(jsonObject.getString("miles"));
			// String comparison, so exactly 0 is left blank while 0.0 or 0.00 would still be
			// shown.
			if(!jsonObject.getString("endOdometer").equals("0")){
				((EditText) findViewById(R.id.end_odo_view)).setText(jsonObject.getString("endOdometer"));
			}
			if(!jsonObject.getString("startOdometer").equals("0")){
				((EditText) findViewById(R.id.str_odo_view)).setText(jsonObject.getString("startOdometer"));
			}

			((EditText) findViewById(R.id.total_view)).setText(jsonObject.getString("total"));
			((EditText) findViewById(R.id.rate_view)).setText(jsonObject.getString("rate"));
			try {
				((EditText) findViewById(R.id.note_view)).setText(jsonObject.has("notes") ? jsonObject.getString("notes") : "");
			}catch (Exception e){ThrowableExtension.printStackTrace(e);}
			// df reads the stored date as GMT and sdf writes it in the device zone; on a device at
			// GMT+2 a stored 10:00 is shown as 12:00, the reverse of the conversion in
			// getTripReceiptJson.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy kk:mm", Locale.US);
			DateFormat df = new SimpleDateFormat("dd-MMM-yyyy kk:mm", Locale.US);
			df.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
			sdf.setTimeZone(TimeZone.getDefault());
			((TextView)ContentView.findViewById(R.id.trip_date)).setText(sdf.format(df.parse(jsonObject.getString("tripDate"))));
			((TextView)findViewById(R.id.monthname)).setText(new SimpleDateFormat("dd MMM yyyy").format(df.parse(jsn.getString("tripDate").trim())));
			((TextView)findViewById(R.id.dateonly)).setText(sdf.format(df.parse(jsn.getString("tripDate").trim())).substring(0,2));
			((Button)findViewById(R.id.trip_delete)).setText(getResources().getString(R.string.btn_Delete));
			// The hidden local ID is read back by getTripReceiptJson as localid, so an edited trip
			// keeps it.
			if (jsonObject.has("localid")) {
				((TextView) findViewById(R.id.txt_local_ID)).setText(jsonObject.getString("localid"));
			}

			try {
				// Keeps the static rate in step with the loaded trip, so the watchers and the
				// payload use the stored rate.
				ratevalue = "" + Global.getDouble(jsonObject.getString("rate"));
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

			((EditText)ContentView.findViewById(R.id.trip_notes)).setText(jsonObject.getString("tripName"));
			// An empty account type falls back to the default account setting, the same default a
			// new trip gets.
			String account_type = jsonObject.getString("accountType");
			if (account_type == null || account_type.equals("")) {
				TextView tv = ((TextView) findViewById(R.id.account));
				SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
				tv.setText(settings.getString("Default Business or Travel Account", "Personal"));
			}
			else
				((TextView)findViewById(R.id.account)).setText(account_type);
			// Editing a stored trip hides the start/stop tracking controls.
			LinearLayout ll1 =((LinearLayout)ContentView.findViewById(R.id.gps_view));
			ll1.setVisibility(View.GONE);
			// All four coordinate strings must be non-blank; otherwise startLocation and
			// endLocation keep their previous values and no map image is requested.
			if(!jsonObject.getString("startlatitude").trim().equals("") && !jsonObject.getString("startlongitude").trim().equals("") && !jsonObject.getString("stoplatitude").trim().equals("") && !jsonObject.getString("stoplongitude").trim().equals("")){
				WebView web1 =((WebView) ContentView.findViewById(R.id.webView1));
				WebView web2 =((WebView) ContentView.findViewById(R.id.webView2));

				StringBuilder sb = new StringBuilder();
				// Static map image centred on the start point with a marker labelled S; %7C is the
				// URL-encoded | separator between marker options.
				sb.append("https://maps.googleapis.com/maps/api/staticmap?size=140x140&zoom=12&maptype=roadmap&markers=color:blue%7Clabel:S%7C");
				sb.append(jsonObject.getString("startlatitude").trim());
				sb.append(",");
				sb.append(jsonObject.getString("startlongitude").trim());
				sb.append("&sensor=false&key=");
				sb.append(CLOUD_VISION_API_KEY);
				// Rebuilds Location objects from the stored coordinates so the click handlers and
				// a later save use the same points.
				startLocation = new Location("gps");
				startLocation.setLatitude(Global.getDouble(jsonObject.getString("startlatitude").trim()));
				startLocation.setLongitude(Global.getDouble(jsonObject.getString("startlongitude").trim()));

				StringBuilder sb1 = new StringBuilder();
				sb1.append("https://maps.googleapis.com/maps/api/staticmap?size=140x140&zoom=12&maptype=roadmap&markers=color:blue%7Clabel:E%7C");
				sb1.append(jsonObject.getString("stoplatitude").trim());
				sb1.append(",");
				sb1.append(jsonObject.getString("stoplongitude").trim());
				sb1.append("&sensor=false&key=");
				sb1.append(CLOUD_VISION_API_KEY);
				endLocation = new Location("gps");
				endLocation.setLatitude(Global.getDouble(jsonObject.getString("stoplatitude").trim()));
				endLocation.setLongitude(Global.getDouble(jsonObject.getString("stoplongitude").trim()));
				web1.loadUrl(sb.toString());
				web2.loadUrl(sb1.toString());

				// Tapping a preview opens a MapviewDialog on the stored start point through the
				// activity's fragment manager, so context must be an Activity.
				web1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						MapviewDialog alert = new MapviewDialog(startLocation.getLatitude(),startLocation.getLongitude());
						if (alert != null && alert.isVisible()) {
							alert.dismissAllowingStateLoss();
						}
						alert = new MapviewDialog(startLocation.getLatitude(),startLocation.getLongitude());
						alert.show(((Activity)context).getFragmentManager(),"mapFragment");
					}
				});
				web2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						MapviewDialog alert = new MapviewDialog(endLocation.getLatitude(),endLocation.getLongitude());
						if (alert != null && alert.isVisible()) {
							alert.dismissAllowingStateLoss();
						}
						alert = new MapviewDialog(endLocation.getLatitude(),endLocation.getLongitude());
						alert.show(((Activity)context).getFragmentManager(),"mapFragment");
					}
				});

			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Builds the view once per instance: inflates the milage layout into this layout, sets up the
	 * date, account and odometer controls, picks the initialisation path, then attaches the
	 * watchers and buttons. The watchers are attached after initilizeView, so the first fill of
	 * the form does not fire them.
	 */
	public void Create()
	{
		/* Inflating the MileageLog View */
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ContentView = li.inflate(R.layout.milage, this, true);
		firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

		settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

		// No time zone is set, so this formats in the device default zone, matching the labels set
		// by initilizeView.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy kk:mm", Locale.US);
		startCalender = Calendar.getInstance();
		mYear1 = startCalender.get(Calendar.YEAR);
		mMonth1 = startCalender.get(Calendar.MONTH);
		mDay1 = startCalender.get(Calendar.DAY_OF_MONTH);
		TextView tv = ((TextView)ContentView.findViewById(R.id.account));
		tv.setText(settings.getString("Default Business or Travel Account", "Personal"));
		((TextView)findViewById(R.id.monthname)).setText(new SimpleDateFormat("dd MMM yyyy").format(startCalender.getTime()));
		((TextView)findViewById(R.id.dateonly)).setText(sdf.format(startCalender.getTime()).substring(0,2));
		((TextView) ContentView.findViewById(R.id.trip_date)).setText(sdf.format(startCalender.getTime()));
		((TextView) ContentView.findViewById(R.id.textView3)).setText(settings.getString("Select Distance option", null));
		((LinearLayout) ContentView.findViewById(R.id.linerlayout_date)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker changes only year, month and day on startCalender; the hour and
				// minute it already holds stay, and the trip date and month labels are refreshed.
				new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int byear, int bmonth, int bday) {
						mYear1 = byear;
						mMonth1 = bmonth;
						mDay1 = bday;
						startCalender.set(byear, bmonth, bday);

						((TextView) ContentView.findViewById(R.id.trip_date)).setText(sdf.format(startCalender.getTime()));
						((TextView)findViewById(R.id.monthname)).setText(new SimpleDateFormat("dd MMM yyyy").format(startCalender.getTime()));

					}
				}, mYear1, mMonth1, mDay1).show();
			}
		});

		// Users with the ACCOUNTANT role do not see the account selector or its separator.
		if(settings.getString("RoleName", "").equals("ACCOUNTANT")) {
			((LinearLayout) ContentView.findViewById(R.id.acc_layout)).setVisibility(View.GONE);
			((TextView) ContentView.findViewById(R.id.sep_acc)).setVisibility(View.GONE);
		}
		/**clearing the start odometer when user click X */
		ContentView.findViewById(R.id.resetStartOdometer).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((EditText) ContentView.findViewById(R.id.str_odo_view)).setText("");
				((TextView) ContentView.findViewById(R.id.resetStartOdometer)).setVisibility(View.GONE);

			}
		});
		/*
		 * This is to select the type of account under which user want to track
		 * it
		 */
		((LinearLayout) ContentView.findViewById(R.id.accountlayout)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// FREE, BASIC, BUSINESSFREE and BUSINESSBASIC plans cannot change the account
				// type; they get an upgrade prompt, or a sign-up prompt for a trial account, and
				// the label stays unchanged.
				if (settings.getString("planType", "FREE").equals("FREE") || settings.getString("planType", "FREE").equals("BASIC") || settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType", "FREE").equals("BUSINESSBASIC")) {
					//This is for free or basic users
					AlertDialog.Builder pd = new AlertDialog.Builder(context);
					pd.setTitle("Upgrade?");
					pd.setMessage("Choosing different Account types only for PLUS / PRO users. Do you want to Upgrade?");
					if (settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType", "FREE").equals("BUSINESSBASIC")) {
						pd.setMessage("Choosing different Account types only for BUSINESSPLUS / BUSINESSPRO users. Do you want to Upgrade?");
					}
					if (settings.getBoolean("isTrialAccount", false)) {
						//if trial
						AlertDialog.Builder pd1 = new AlertDialog.Builder(context);
						pd1.setTitle("Caution");
						pd1.setMessage("Please Sign Up to Upgrade");
						pd1.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Global.addEmail(context);
							}
						});
						pd1.setNegativeButton("Cancel", null);
						pd1.create().show();
					}
					else {
						//if not trial
						pd.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (Global.dc.isConnectingToInternet())
									Global.showUpgradeDialog(context, "BASIC", "");
								else Toast.makeText(context, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();
							}
						});
						pd.setNegativeButton("No", null);
						pd.create().show();

					}
				} else {
					//This is for paid users
					if(Global.accTypes == null)
						Global.updateValues();
					// Copies the account types into an array for the single-choice list; indexOf
					// returns -1 when the current label is not among them, so no item starts
					// checked.
					final CharSequence[] items = new CharSequence[Global.accTypes.size()];
					Global.accTypes.toArray(items);

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Account Type");
					int selpos = Arrays.asList(items).indexOf(((TextView) ContentView.findViewById(R.id.account)).getText());
					builder.setSingleChoiceItems(items, selpos,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int item) {
									((TextView) ContentView.findViewById(R.id.account)).setText(items[item]);
									// Stored in the static acct_type as well as on the label;
									// getTripReceiptJson prefers this value.
									acct_type = items[item].toString();
									dialog.dismiss();
								}
							});

					AlertDialog alert = builder.create();
					alert.show();

				}
			}
		});
		// A null jsn means a new trip, so the form is reset and the recent-trip fetch starts;
		// otherwise the form is filled from the stored trip.
		if (jsn == null) {
			initilizeView();
		} else {
			initilizeView(jsn);
		}

		/**
		 * Text watcher to check if any change in Start or End odometer then resultant distance will be changed
		 */
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both odometers must be non-empty; then distance is end minus start and total is
				// distance times ratevalue, so 1200 and 1250 give 50.00 and, at rate 0.5, 25.00.
				// Setting distance_view also fires the distance watcher, which writes total again.
				String endodo = ((EditText) ContentView.findViewById(R.id.end_odo_view)).getText().toString().trim();
				String strodo = ((EditText) ContentView.findViewById(R.id.str_odo_view)).getText().toString().trim();
				if(!strodo.equals("") && !endodo.equals("")) {
					try {
						Double result = Global.getDouble(endodo) - Global.getDouble(strodo);
						// US symbols keep the decimal separator a dot whatever the device locale.
						DecimalFormat decimalFormat1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
						((EditText) ContentView.findViewById(R.id.distance_view)).setText(decimalFormat1.format(result));
						((EditText) ContentView.findViewById(R.id.total_view)).setText(String.format(Locale.US, "%.2f", (result * Global.getDouble(ratevalue))));
					}catch (Exception e){
						ThrowableExtension.printStackTrace(e);
					}
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		((EditText) ContentView.findViewById(R.id.end_odo_view)).addTextChangedListener(textWatcher);
		((EditText) ContentView.findViewById(R.id.str_odo_view)).addTextChangedListener(textWatcher);




		((EditText) ContentView.findViewById(R.id.rate_view)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each rate edit stores the parsed rate in the static ratevalue before total is
				// recomputed from the current distance; any exception is only logged and leaves
				// total as it was.
				try {

					String newdis = ((EditText) ContentView.findViewById(R.id.distance_view)).getText().toString().trim();
					ratevalue = "" + Global.getDouble(((EditText) ContentView.findViewById(R.id.rate_view)).getText().toString().trim());
					((EditText) ContentView.findViewById(R.id.total_view)).setText(String.format(Locale.US, "%.2f", Global.getDouble(newdis)* Global.getDouble(ratevalue)));
				}catch (Exception e){
					ThrowableExtension.printStackTrace(e);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		((EditText) ContentView.findViewById(R.id.distance_view)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Commas become dots so a comma typed as the decimal separator still parses; the
				// values empty, ., 0 and 0.00 clear total instead of computing it.
				String newdis = ((EditText) ContentView.findViewById(R.id.distance_view)).getText().toString().trim().replaceAll(",",".");
				// Otherwise total is formatted in the default locale and any comma is turned back
				// into a dot, so 25,00 becomes 25.00.
				if (newdis.equals("") || newdis.equals(".") || newdis.equals("0") || newdis.equals("0.00")) {
					((EditText) ContentView.findViewById(R.id.total_view)).setText("");
				} else {
					((EditText) ContentView.findViewById(R.id.total_view)).setText(String.format("%.2f", Global.getDouble(newdis) * Global.getDouble(ratevalue)).replaceAll(",","."));
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		((EditText)ContentView.findViewById(R.id.total_view)).setTag("trip");
		((EditText) ContentView.findViewById(R.id.total_view)).addTextChangedListener(new DecimalConveterTextWacher((EditText) ContentView.findViewById(R.id.total_view)));

		e1 = (EditText)ContentView.findViewById(R.id.editText1);
		/*
		 * Button for starting or stopping the trip; on Android M and above the
		 * location permission is checked first
		 */
		((LinearLayout) ContentView.findViewById(R.id.btn_start_stop)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// From Android 6.0 the fine location permission is checked at run time; without it
				// this tap only requests the permission, and tracking starts on a later tap once
				// it is granted.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if(!EasyPermissions.hasPermissions(getContext(),"android.permission.ACCESS_FINE_LOCATION")) {
						Toast.makeText(context,"Please enable location permission for numreceipt to track your location...Please enable it in phone settings",Toast.LENGTH_LONG).show();
						permissionlocaltion();
					}
					else
						start(v);
				}
				else
					start(v);
			}

		});
		/*
		 * Button to pause or resume the trip
		 */
		((LinearLayout) ContentView.findViewById(R.id.btn_pause_resume)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// pause chooses between pausing and resuming by the text of the pause label.
				pause(v);
			}
		});
		/*
		 * Button for deleting the opened trip on the server (Reset on a new trip)
		 */
		((Button)findViewById(R.id.trip_delete)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation first; a new trip has nothing on the server, so Reset just
				// clears the form, while a stored trip's id is posted with UPDATE_NEW_TRIP and the
				// reply is handled in SaveTripServerCall.
				new AlertDialog.Builder(getContext())
						.setMessage("Delete " + "" + " Receipt, Are You Sure?")
						.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try{
									if (jsn == null) {
										// a new trip is not on the server yet: Reset clears the form
										initilizeView();
										return;
									}
									String postData = "id=" + jsn.getString("id");
									SaveTripServerCall saveserver = new SaveTripServerCall();
									saveserver.setCallIndex(UPDATE_NEW_TRIP);
									saveserver.execute(new String[]{postData});
								}catch (JSONException e){
									ThrowableExtension.printStackTrace(e);
								}
							}
						}).setNegativeButton(getResources().getString(R.string.btn_no),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			}
		});

		((Button)ContentView.findViewById(R.id.save)).setOnClickListener(new OnClickListener() {
			// Holds the last encoded payload sent by this listener.
			String miles = "";
			@Override
			public void onClick(View v) {
				// A failed validation leaves the save button enabled and the field errors on
				// screen.
				if (!isValidationSuccess()) {
					return;
				}
				Bundle params = new Bundle();
				params.putString("Numr_NewTrip_Save","NewTrip_Save");
				firebaseAnalytics.logEvent("NumA_NewTrip_Save",params);
				// Disabled until SaveTripServerCall.onPostExecute enables it again, so a tap sends
				// one request at a time.
				ContentView.findViewById(R.id.save).setEnabled(false);
				((TextView) findViewById(R.id.milageerror)).setVisibility(View.GONE);
				JSONObject jj = getTripReceiptJson();
				Log.e("","json to post"+jj.toString());
				// The whole trip JSON is URL-encoded into the single form field JSONmiles.
				miles = "JSONmiles="+URLEncoder.encode(jj.toString());
				SaveTripServerCall saveserver = new SaveTripServerCall();
				saveserver.setCallIndex(SAVE_TRIP_DATA);
				saveserver.execute(new String[]{miles});
			}
		});
	}
	// checks the trip name against the allowed characters
	public boolean ValidateTripName(String emailv){
		java.util.regex.Pattern pattern;
		java.util.regex.Matcher matchers;
		// Full-match check of 1 to 300 characters drawn from ASCII letters, digits, whitespace and
		// ' ! @ # $ ^ * _ -; Trip to site 2 passes, while a comma, a period or an accented letter
		// fails. The same rule is used for notes.
		String PATTERN2 ="^[A-Za-z0-9'!@#$^*\\s_-]{1,300}$";
		pattern = java.util.regex.Pattern.compile(PATTERN2);
		matchers = pattern.matcher(emailv);
		return matchers.matches();
	}

	//validation Checks
	public boolean isValidationSuccess(){
		// Checks trip name, distance, rate and total in that order and returns false at the first
		// failure, with an error on that field and focus on it; then checks lone dots, the note
		// and a future date without returning early and combines the results. mErrorMessage
		// gathers the text of most failures.
		mErrorMessage = "";
		String dist = ((EditText)ContentView.findViewById(R.id.distance_view)).getText().toString().trim();
		String total = ((EditText) ContentView.findViewById(R.id.total_view)).getText().toString().trim();
		String strOdo = ((EditText) ContentView.findViewById(R.id.str_odo_view)).getText().toString().trim();
		String endOdo = ((EditText) ContentView.findViewById(R.id.end_odo_view)).getText().toString().trim();
		String trip_notes = ((EditText) ContentView.findViewById(R.id.trip_notes)).getText().toString().trim();
		String rateStr = ((EditText) ContentView.findViewById(R.id.rate_view)).getText().toString().trim();
		String note = ((EditText) ContentView.findViewById(R.id.note_view)).getText().toString().trim();

		TextInputLayout inputLayoutTripNotes = ((TextInputLayout) ContentView.findViewById(R.id.Input_layout_trip_notes));
		TextInputLayout inputLayoutStrOdo = ((TextInputLayout) ContentView.findViewById(R.id.Input_layout_str_odo));
		TextInputLayout inputLayoutEndOdo = ((TextInputLayout) ContentView.findViewById(R.id.Input_layout_end_odo));
		TextInputLayout inputLayoutDistance = ((TextInputLayout) ContentView.findViewById(R.id.Input_layout_distance_view));
		TextInputLayout inputLayoutRate = ((TextInputLayout) ContentView.findViewById(R.id.Input_layout_rate_view));
		TextInputLayout inputLayoutTotal = ((TextInputLayout) ContentView.findViewById(R.id.Input_layout_total_view));
		TextInputLayout inputLayoutNote = ((TextInputLayout) ContentView.findViewById(R.id.Input_layout_note_view));

		//Trip Name Validations
			if(!trip_notes.equals("")){
				if(!ValidateTripName(trip_notes)){
					mErrorMessage+="Only ! @ ' # $  ^ _  * -   and spaces are allowed in Trip name";
					inputLayoutTripNotes.setError("Only ! @ ' # $  ^ _  * -   and spaces are allowed in Trip name");
					((EditText) ContentView.findViewById(R.id.trip_notes)).requestFocus();
					return false;}
			}if (trip_notes.equals("")) {
			inputLayoutTripNotes.setError(getResources().getString(R.string.error_msg_please)+ " Enter the trip Name");
			((EditText) ContentView.findViewById(R.id.trip_notes)).requestFocus();
			return false;
		}
		// The error is cleared only after the field passes, so a corrected field loses its old
		// error on the next save.
		inputLayoutTripNotes.setErrorEnabled(false);
		//Distance Validations
			if(dist.equals("")){
				if (mErrorMessage.equals("")) {
					mErrorMessage += getResources().getString(R.string.error_msg_distance);
				} else {
					mErrorMessage += "\n" + getResources().getString(R.string.error_msg_distance);
				}
				inputLayoutDistance.setError(getResources().getString(R.string.error_msg_distance));
				((EditText) ContentView.findViewById(R.id.distance_view)).requestFocus();
				return false;
			}else{
				java.util.regex.Pattern pattern;
				java.util.regex.Matcher matchers;
				// Up to 7 integer digits and an optional dot with up to 2 decimals: 1234567.89
				// passes, 12345678 and 1.234 fail. A lone . also matches, which is why dots are
				// checked again below.
				String finalPattern = "^\\d{0,7}(\\.\\d{0,2})?$";
				pattern = java.util.regex.Pattern.compile(finalPattern);
				matchers = pattern.matcher(dist);
				if(!matchers.matches()){
					if (mErrorMessage.equals("")) {
						mErrorMessage += "Please enter a maximum of 7 digits and 2 digits decimal point value in distance";
					} else {
						mErrorMessage += "\nPlease enter a maximum of 7 digits and 2 digits decimal point value in distance";
					}
					inputLayoutDistance.setError("Please enter a maximum of 7 digits and 2 digits decimal point value in distance");
					((EditText) ContentView.findViewById(R.id.distance_view)).requestFocus();
					return false;
				}
			}
		inputLayoutDistance.setErrorEnabled(false);
		//Rate Validation
		if (rateStr.equals("")) {
			if (mErrorMessage.equals("")) {
				mErrorMessage += getResources().getString(R.string.error_msg_rate);
			} else {
				mErrorMessage += "\n" + getResources().getString(R.string.error_msg_rate);
			}
			inputLayoutRate.setError(getResources().getString(R.string.error_msg_rate));
			((EditText) ContentView.findViewById(R.id.rate_view)).requestFocus();
			return false;
		}
		else {
			java.util.regex.Pattern pattern;
			java.util.regex.Matcher matchers;
			// Rate allows up to 10 integer digits and 3 decimals, so 0.585 passes and 0.5855
			// fails.
			String finelPattern1 = "^\\d{0,10}(\\.\\d{0,3})?$";
			pattern = java.util.regex.Pattern.compile(finelPattern1);
			matchers = pattern.matcher(rateStr);
			if (!matchers.matches()) {
				if (mErrorMessage.equals("")) {
					mErrorMessage += "Please enter a maximum of 10 digits and 3 digits decimal point value in rate";
				} else {
					mErrorMessage += "\nPlease enter a maximum of 10 digits and 3 digits decimal point value in rate";
				}
				inputLayoutRate.setError("Please enter a maximum of 10 digits and 3 digits decimal point value in rate");
				((EditText) ContentView.findViewById(R.id.rate_view)).requestFocus();
				return false;
			}
		}
		inputLayoutRate.setErrorEnabled(false);
		//Total Validations
		if (total.equals("")) {
			if (mErrorMessage.equals("")) {
				mErrorMessage += getResources().getString(R.string.error_msg_please)+ getResources().getString(R.string.enter_total);
			} else {
				mErrorMessage += "\n" + getResources().getString(R.string.error_msg_please)+ getResources().getString(R.string.enter_total);
			}
			inputLayoutTotal.setError(getResources().getString(R.string.error_msg_please)+ getResources().getString(R.string.enter_total));
			((EditText) ContentView.findViewById(R.id.total_view)).requestFocus();
			return false;
		} else {
			java.util.regex.Pattern pattern;
			java.util.regex.Matcher matchers;
			// Total allows up to 8 integer digits and 3 decimals, such as 12345678.125.
			String finelPattern = "^\\d{0,8}(\\.\\d{0,3})?$";
			pattern = java.util.regex.Pattern.compile(finelPattern);
			matchers = pattern.matcher(total);
			if (!matchers.matches()) {
				if (mErrorMessage.equals("")) {
					mErrorMessage += "Please enter a maximum of 8 digits and 3 digits decimal point value in total";
				} else {
					mErrorMessage += "\nPlease enter a maximum of 8 digits and 3 digits decimal point value in total";
				}
				inputLayoutTotal.setError("Please enter a maximum of 8 digits and 3 digits decimal point value in total");
				((EditText) ContentView.findViewById(R.id.total_view)).requestFocus();
				return false;
			}
		}
		inputLayoutTotal.setErrorEnabled(false);
		boolean isvalidationsuccess = true;
		// A single dot passes the patterns above but is not a number, so it fails here; the field
		// error goes to the first of start odometer, end odometer or total that is a dot.
		if(	strOdo.equals(".") ||
			endOdo.equals(".") ||
			dist.equals(".") ||
			total.equals(".")){
			if (mErrorMessage.equals("")) {
				mErrorMessage += "Invalid Number";
			} else {
				mErrorMessage += "\nInvalid Number";
			}
			if(strOdo.equals("."))
				inputLayoutStrOdo.setError("Invalid Number");
			else if(endOdo.equals("."))
				inputLayoutEndOdo.setError( "Invalid Number");
			else if(total.equals("."))
				inputLayoutTotal.setError( "Invalid Number");
			isvalidationsuccess = false;
		}
		// Notes are optional, but when present they must pass the trip-name character rule; a
		// failure is recorded and validation continues.
		if(!note.equals("")){
			if(!ValidateTripName(note)){
				if (mErrorMessage.equals("")) {
					mErrorMessage += "Only ! @ ' # $  ^ _  * -  and spaces are allowed in notes";
				} else {
					mErrorMessage += "Only ! @ ' # $  ^ _  * -  and spaces are allowed in notes";
				}
				inputLayoutNote.setError("Only ! @ ' # $ ^ _  * -  and spaces are allowed in notes");
				isvalidationsuccess = false;
			}
		}
		//Date validations
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy kk:mm", Locale.US);

		Date tripdate;

		try{
			// Now is formatted and parsed back to drop seconds, so a trip time in the current
			// minute is not in the future: at 10:15:40 the cutoff is 10:15, and 10:16 on the same
			// day counts as future.
			tripdate = sdf.parse(((TextView)findViewById(R.id.trip_date)).getText().toString());
			if(tripdate.compareTo(sdf.parse(sdf.format(Calendar.getInstance().getTime()))) > 0 ){
				//Future Date selected by the user; only allowed for the higher plans
				String err_msg  = "PLUS / PRO";
				SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
				String plantype = settings.getString("planType", "FREE");
				// These plans may not save a future date: an upgrade dialog names the plan to buy,
				// chosen by the RoleName setting, and validation fails. Other plans pass this
				// check.
				if(plantype.equals("FREE") || plantype.equals("BASIC") || plantype.equals("BUSINESSFREE") || plantype.equals("BUSINESSBASIC")|| plantype.equals("ACCOUNTANTFREE")) {
					//users on the plans listed above are asked to upgrade
					AlertDialog.Builder pd = new AlertDialog.Builder(context);
					String accType = settings.getString("RoleName", "");
					if (accType.equals("BUSINESSOWNER"))
						err_msg = "BUSINESSPLUS / BUSINESSPRO";
					else if (accType.equals("ACCOUNTANT"))
						err_msg = "ACCOUNTANTPRO";
					pd.setMessage("Future date is allowed only for "+err_msg+" users. Do you want to upgrade?");
					pd.setNegativeButton("No", null);
					final SharedPreferences finalSettings = settings;
					pd.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// The purchase event is logged only when the prod boolean resource is
							// true.
							if (context.getResources().getBoolean(R.bool.prod)) {
								if(context.getResources().getBoolean(R.bool.prod)){
									AppEventsLogger logger = AppEventsLogger.newLogger(context);
									logger.logEvent("PURCHASE_FUTUREADDTRIP");
								}
							}
							// The upgrade URL defaults to the PLUS billing page and is replaced
							// for the business and accountant free plans; the last putExtra for
							// the key wins.
							Intent it = new Intent(context, WebViewUpgrade.class);
							it.putExtra("UpgradeURl", Global.getBillingUrl(25, "PLUS"));
							if (finalSettings.getString("planType", "FREE").equals("BUSINESSFREE") || finalSettings.getString("planType", "FREE").equals("BUSINESSBASIC")) {
								it.putExtra("UpgradeURl", Global.getBillingUrl(25, "BUSINESSPLUS"));
							}
							if (finalSettings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
								it.putExtra("UpgradeURl", Global.getBillingUrl(25, "ACCOUNTANTPRO"));
							}
							context.startActivity(it);
						}
					});
					pd.create().show();
					isvalidationsuccess &= false;
				}
			}
		}catch (ParseException e) {
			// An unparsable date label skips the future-date check and does not fail validation.
			ThrowableExtension.printStackTrace(e);
		}
		return isvalidationsuccess;
	}
	
	/**
	 * Builds the save payload from the form. A new trip gets an empty id and a local id from the
	 * current time; a stored trip reuses its server id and local id. Distance, odometers and total
	 * are sent as the trimmed text typed, while rate comes from the static ratevalue.
	 */
	public JSONObject getTripReceiptJson()
	{
		SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		// Set back to 0.0 so the next TripServerCall can take a fresh end odometer.
		lastOdometer = 0.0;
		JSONObject jsn = new JSONObject();
		try{
			if (this.jsn == null) {
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", Locale.US);
				// The local id is the current local time to the second, written with a 12-hour
				// clock and an AM/PM marker.
				String cDate = sdf.format(Calendar.getInstance().getTime());
				jsn.put("id", "");
				jsn.put("localid",cDate);
			}
			else {
				jsn.put("localid", ((TextView) ContentView.findViewById(R.id.txt_local_ID)).getText().toString().trim());
				jsn.put("id", this.jsn.getString("id").trim());
			}
			jsn.put("tripName", ((EditText) ContentView.findViewById(R.id.trip_notes)).getText().toString().trim());
			jsn.put("miles", ((EditText) ContentView.findViewById(R.id.distance_view)).getText().toString().trim());
			// A new trip takes the unit from settings; a stored trip keeps its own unit even if
			// the setting has changed.
			if (this.jsn == null) {
				jsn.put("unit", settings.getString("Select Distance option", null));
			}
			else {
				jsn.put("unit", this.jsn.getString("unit"));
			}
			jsn.put("rate", ratevalue);
			String strOdo = ((EditText) ContentView.findViewById(R.id.str_odo_view)).getText().toString().trim();
			String endOdo = ((EditText) ContentView.findViewById(R.id.end_odo_view)).getText().toString().trim();
			String noteText = ((EditText) ContentView.findViewById(R.id.note_view)).getText().toString().trim();
			jsn.put("startOdometer", strOdo);
			jsn.put("endOdometer", endOdo);

			// Coordinates are sent as strings, or as empty strings when no point was recorded,
			// which initilizeView reads as no map.
			if (startLocation != null) {
				jsn.put("startlatitude", "" + startLocation.getLatitude());
				jsn.put("startlongitude", "" + startLocation.getLongitude());
			} else {
				jsn.put("startlatitude", "");
				jsn.put("startlongitude", "");
			}

			if (endLocation != null) {
				jsn.put("stoplatitude", "" + endLocation.getLatitude());
				jsn.put("stoplongitude", "" + endLocation.getLongitude());
			} else {
				jsn.put("stoplatitude", "");
				jsn.put("stoplongitude", "");
			}
			jsn.put("userPID", MainActivity.sUserPID);
			jsn.put("notes", noteText);

			// The account picked in the dialog wins over the label; clearing acct_type afterwards
			// keeps one trip's choice from carrying over to the next.
			if (acct_type == null || acct_type.equals("")) {
				acct_type =  ((TextView) ContentView.findViewById(R.id.account)).getText().toString();
			}
			jsn.put("accountType",acct_type.toString().trim());
			acct_type = "";
			jsn.put("total",((EditText) ContentView.findViewById(R.id.total_view)).getText().toString().trim());
			// If the date label cannot be parsed, today's date is used instead.
			Date tripdate = new Date(System.currentTimeMillis());
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy kk:mm", Locale.US);
					tripdate = sdf.parse(((TextView) findViewById(R.id.trip_date)).getText().toString().trim());
				} catch (ParseException e) {
					ThrowableExtension.printStackTrace(e);
				}
			Calendar cal = Calendar.getInstance();
			Date added_date = cal.getTime();
			// Only the date comes from the label; hour, minute and second are replaced by the
			// current time of day, so the time printed on the label is not what is saved.
			tripdate.setHours(added_date.getHours());
			tripdate.setMinutes(added_date.getMinutes());
			tripdate.setSeconds(added_date.getSeconds());

			// Sent in GMT: on a device at GMT+5:30 a local 10:00 is sent as 04:30 on the same day,
			// and initilizeView converts it back when the trip is reopened.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy kk:mm", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
			jsn.put("tripDate", sdf.format(tripdate));
			sdf.setTimeZone(TimeZone.getDefault());

		}catch (JSONException e){
			ThrowableExtension.printStackTrace(e);
		}
		return jsn;
	}

	/**
	 * Toggles tracking by the button label. Starting registers a GPS listener, takes the last
	 * known fix as the start point, resets the counters and starts the 30-second countdown;
	 * stopping converts the meter total to the unit, writes distance and total or asks before
	 * replacing them, stores the end point and removes the listener.
	 */
	public void start(View v)
	{
		TextView tv = (TextView) ContentView.findViewById(R.id.btn);
		ImageView start_stop_ic = (ImageView)ContentView.findViewById(R.id.start_stop_ic);
		ImageView pause_ic = (ImageView)ContentView.findViewById(R.id.pause_ic);
		LinearLayout ll = (LinearLayout)findViewById(R.id.btn_pause_resume);
		if (tv.getText().toString().trim()
				.equals(getResources().getString(R.string.btn_start))) {

			SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
			//keeping screen on when tracking mileage
			try {
				((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}catch (Exception e){ThrowableExtension.printStackTrace(e);}

			if (this.jsn == null) {
				distanceoption = settings.getString("Select Distance option",
						null);
				((TextView) ContentView.findViewById(R.id.textView3))
						.setText(distanceoption);
			} else {
				try {
					((TextView) ContentView.findViewById(R.id.textView3))
							.setText(this.jsn.getString("unit"));
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			((WebView) ContentView.findViewById(R.id.webView1)).loadData("Start location\n comes here", "text/html", "UTF-8");
			((WebView) ContentView.findViewById(R.id.webView2)).loadData("End location\n comes here", "text/html", "UTF-8");
			// Registers only when no manager is held, so a second start while tracking adds no
			// second listener; disableLocationService_local sets the manager back to null.
			if (locationManager==null) {

				mll = new MyLocationListener();
				locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				locationManager
						.requestLocationUpdates(
								LocationManager.GPS_PROVIDER,
								MINIMUM_TIME_BETWEEN_UPDATES,
								MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
								mll);
			}

			// With GPS off, a dialog offers the location settings screen and tracking does not
			// start.
			if (locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

				Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				// With no last known fix the previous clocation is kept; if there was none,
				// tracking does not start on this tap.
				if (location != null) {
					clocation = location;
				} else {
					Toast.makeText(context,
							"please wait.\n\nGPS in progress.",
							Toast.LENGTH_SHORT).show();
				}
			if (clocation != null) {

				t1 = new Thread();
				t1.start();
				// Resetting the window count and the meter total makes each trip begin at zero
				// time and distance.
				if (v.getId() == R.id.btn_start_stop) {
						n = 0;
						dis = 0;
				}

				// A 30-second countdown ticking every second drives the time display; MyCount
				// starts the next window itself when one finishes.
				counter = new MyCount(MINIMUM_TIME_BETWEEN_UPDATES, 1000);
				counter.start();
				// Meters to units: 3218.6 m gives 3.2186 KMs or 2.0 Miles; any other unit string
				// leaves distance as it was.
				if (distanceoption.equals("KMs")) {
					distance = (double) (dis / (1000.0));
				} else if (distanceoption.equals("Miles")) {
					distance = (double) (dis / 1609.3);
				}
				((TextView) findViewById(R.id.textView1))
						.setText("Distance in " + distanceoption + ":"
								+ 0.0
								+ " \nVelocity in " + distanceoption + "/sec :"
								+ "0.00" + " \nTime :00:00:00");
				((TextView) ContentView.findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
				tv.setText(getResources().getString(R.string.btn_stop));
				ll.setVisibility(View.VISIBLE);
				pause_ic.setImageDrawable(getResources().getDrawable(R.drawable.trippagepauseicon));
				start_stop_ic.setImageDrawable(getResources().getDrawable(R.drawable.trippagestopicon));
				WebView web1 =((WebView) ContentView.findViewById(R.id.webView1));
				web1.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				// The current fix becomes the trip start point saved with the trip.
				startLocation = clocation;
				StringBuilder sb = new StringBuilder();
				sb.append("https://maps.googleapis.com/maps/api/staticmap?size=140x140&zoom=12&maptype=roadmap&markers=color:blue%7Clabel:S%7C");
				sb.append(clocation.getLatitude());
				sb.append(",");
				sb.append(clocation.getLongitude());
				sb.append("&sensor=false&key=");
				sb.append(CLOUD_VISION_API_KEY);
				web1.loadUrl(sb.toString());

				web1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						MapviewDialog alert = new MapviewDialog(startLocation.getLatitude(),startLocation.getLongitude());
						if (alert != null && alert.isVisible()) {
							alert.dismissAllowingStateLoss();
						}
						alert = new MapviewDialog(startLocation.getLatitude(),startLocation.getLongitude());
						alert.show(((Activity)context).getFragmentManager(),"mapFragment");
					}
				});

			}
		}
			else {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("GPS");
            builder.setMessage("Please enable GPS to track mile.");
            builder.setCancelable(false);
            builder.setPositiveButton("Settings",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
							((Activity)context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                        }
                    });
            builder.setNegativeButton("Cancel", null);
            builder.show();
		}
		} else {
			// Stopping converts the meter total the same way, so 8046.5 m gives 5.0 Miles.
			if (distanceoption.equals("KMs")) {
				distance = (double) (dis / (1000.0));
			} else if (distanceoption.equals("Miles")) {
				distance = (double) (dis / 1609.3);
			}
			//releasing screen when tracking stopped
			try {
				((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}catch (Exception e){ThrowableExtension.printStackTrace(e);}
			//updating the ratevalue
			updateRateValue();
			tv.setText(getResources().getString(R.string.btn_start));
			ll.setVisibility(View.GONE);
			start_stop_ic.setImageDrawable(getResources().getDrawable(R.drawable.trippagestarticon));
			// Appends a summary line with distance times rate to four decimals, for example
			// 2.0000*0.5=1.0000.
			TextView tv1 = (TextView) ContentView.findViewById(R.id.textView1);
			tv1.setText(tv1.getText().toString()
					+ "\nTotal charge:"
					+ String.format("%.4f", distance)
					+ "*"
					+ ratevalue
					+ "="
					+ String.format("%.4f",distance * Global.getDouble(ratevalue)));
			 final EditText dist = ((EditText) ContentView.findViewById(R.id.distance_view));
			 final EditText tot = ((EditText) ContentView.findViewById(R.id.total_view));
			// Both fields empty means nothing was typed, so the traced values are written
			// directly; otherwise the user chooses whether to replace them.
			if (dist.getText().toString().trim().equals("") && tot.getText().toString().trim().equals("")) {
				 dist.setText(String.format(Locale.US, "%.2f",distance));
				 tot.setText(String.format(Locale.US, "%.2f",(distance * Global.getDouble(ratevalue))));
			} else {
				AlertDialog.Builder _alertboxBuilder = new AlertDialog.Builder(context);
				_alertboxBuilder.setMessage("Want to use traced distance(" + String.format("%.2f", distance)
						+ ") and total(" + String.format("%.3f", (distance*Global.getDouble(ratevalue)))
						+ ")?");
				_alertboxBuilder.setPositiveButton(getResources().getString(R.string.btn_yes),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						dist.setText(String.format(Locale.US, "%.2f", distance));
						tot.setText(String.format(Locale.US, "%.2f", (distance * Global.getDouble(ratevalue))));
					}
				}).setNegativeButton(getResources().getString(R.string.btn_no),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int button) {
									}
								});
				AlertDialog _ad = _alertboxBuilder.create();
				_ad.show();
			}
			if (counter != null)
				counter.cancel();
			 WebView web2 =((WebView) ContentView.findViewById(R.id.webView2));
			 web2.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			 // The latest fix becomes the saved end point; the map click handler below reads
			 // clocation when tapped, not this saved value.
			 endLocation = clocation;
			StringBuilder sb = new StringBuilder();
			sb.append("https://maps.googleapis.com/maps/api/staticmap?size=140x140&zoom=12&maptype=roadmap&markers=color:blue%7Clabel:E%7C");
			sb.append(clocation.getLatitude());
			sb.append(",");
			sb.append(clocation.getLongitude());
			sb.append("&sensor=false&key=");
			sb.append(CLOUD_VISION_API_KEY);
			 web2.loadUrl(sb.toString());
			 web2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						MapviewDialog alert = new MapviewDialog(clocation.getLatitude(),clocation.getLongitude());
						if (alert != null && alert.isVisible()) {
							alert.dismissAllowingStateLoss();
						}
						alert = new MapviewDialog(clocation.getLatitude(),clocation.getLongitude());
						alert.show(((Activity)context).getFragmentManager(),"mapFragment");
					}
				});

			// Removes the listener and cancels the countdown but leaves the form as it is, so the
			// traced values can be saved.
			disableLocationService_local();
		}
	}

	/**
	 * Pauses or resumes by the pause label. Pausing stops location updates and the countdown but
	 * keeps n and dis, so resuming continues the same totals; resuming registers the listener
	 * again and starts a new countdown window.
	 */
	public void pause(View v)
	{
		TextView tv = (TextView) ContentView.findViewById(R.id.btn_pause);
		ImageView start_stop_ic = (ImageView)ContentView.findViewById(R.id.start_stop_ic);
		ImageView pause_ic = (ImageView)ContentView.findViewById(R.id.pause_ic);
		LinearLayout ll = (LinearLayout)findViewById(R.id.btn_pause_resume);
		LinearLayout ll_start_stop = (LinearLayout)findViewById(R.id.btn_start_stop);
		// Pausing writes the literal Resume to the label below, and this literal check sends the
		// next tap down the resume path.
		if (tv.getText().toString().trim().equals("Resume")) {
			if (locationManager==null) {

				mll = new MyLocationListener();
				locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				locationManager
						.requestLocationUpdates(
								LocationManager.GPS_PROVIDER,
								MINIMUM_TIME_BETWEEN_UPDATES,
								MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
								mll);
			}

			if (locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

				Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					clocation = location;
				} else {
					Toast.makeText(context,
							"please wait.\n\nGPS in progress.",
							Toast.LENGTH_SHORT).show();
				}

				if (clocation != null) {

					t1 = new Thread();
					t1.start();
					// A fresh window restarts r1 from zero while n keeps only completed windows,
					// so a trip paused at 72 seconds (n 2, r1 12) shows 60 seconds again after
					// resuming.
					counter = new MyCount(MINIMUM_TIME_BETWEEN_UPDATES, 1000);
					counter.start();
					((TextView) findViewById(R.id.textView1))
							.setText("Distance in " + distanceoption + ":"
									+ 0.0
									+ " \nVelocity in " + distanceoption + "/sec :"
									+ "0.00" + " \nTime :00:00:00");
					((TextView) ContentView.findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
					tv.setText(getResources().getString(R.string.btn_pause));
					pause_ic.setImageDrawable(getResources().getDrawable(R.drawable.trippagepauseicon));
					// The stop control is hidden while paused and shown again here.
					ll_start_stop.setVisibility(View.VISIBLE);
					start_stop_ic.setImageDrawable(getResources().getDrawable(R.drawable.trippagestopicon));

				}
			}
			else {

	            AlertDialog.Builder builder = new AlertDialog.Builder(context);
	            builder.setTitle("GPS");
	            builder.setMessage("Please enable GPS to track mile.");
	            builder.setCancelable(false);
	            builder.setPositiveButton("Settings",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
							((Activity)context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                        }
                    });
                builder.setNegativeButton("Cancel", null);
                builder.show();
        	}
		} else {
			if (distanceoption.equals("KMs")) {
				distance = (double) (dis / (1000.0));
			} else if (distanceoption.equals("Miles")) {
				distance = (double) (dis / 1609.3);
			}
			updateRateValue();
			tv.setText("Resume");
			pause_ic.setImageDrawable(getResources().getDrawable(R.drawable.trippagestarticon));
			TextView tv1 = (TextView) ContentView.findViewById(R.id.textView1);
			tv1.setText(tv1.getText().toString()
					+ "\nTotal charge:"
					+ String.format("%.4f", distance)
					+ "*"
					+ ratevalue
					+ "="
					+ String.format("%.4f",
							distance * Global.getDouble(ratevalue))
					);

			// Hiding stop while paused means a trip can be stopped only while it is running.
			ll_start_stop.setVisibility(View.GONE);
			disableLocationService_local();
		}
	}
	/**
	 * Reads the rate field into the static ratevalue before totals are computed on stop or pause;
	 * an exception keeps the old rate.
	 */
	public void updateRateValue(){
		try {
			ratevalue = "" + Global.getDouble(((EditText) ContentView.findViewById(R.id.rate_view)).getText().toString().trim());
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	/**
	 * Returns the meters between the previous and the newest last-known GPS fix, shifting
	 * clocation into plocation; the result is 0 when no manager is registered, when there is no
	 * fix, or when the fix has not changed since the last call.
	 */
	public double getDistance() {
		
		if(locationManager!=null){
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				plocation = clocation;
				clocation = location;
				return clocation.distanceTo(plocation);
			} else
				return 0.0;
		}
		else
			return 0.0;
	}
	
	/*
	 * stops the location updates without resetting the view
	 */
	public void disableLocationService_local() {
		// Does nothing unless a manager is registered; clearing the manager and listener lets
		// start or resume register again.
		if (locationManager != null) {
			if (counter != null)
				counter.cancel();
			locationManager.removeUpdates(mll);
			mll=null;
			locationManager=null;
		}
	}

	/*
	 * stops the location updates and resets the view
	 */
	public void disableLocationService() {
		// Works like disableLocationService_local, but also sets the controls back to Start and
		// resets the form through initilizeView, which fetches recent trips again.
		if (locationManager != null) {
			if (counter != null)
				counter.cancel();
			locationManager.removeUpdates(mll);
			((TextView) ContentView.findViewById(R.id.btn))
					.setText(getResources().getString(R.string.btn_start));
			((LinearLayout)findViewById(R.id.btn_pause_resume)).setVisibility(View.GONE);
			((ImageView)ContentView.findViewById(R.id.start_stop_ic)).setImageDrawable(getResources().getDrawable(R.drawable.trippagestarticon));
			initilizeView();
			mll=null;
			locationManager=null;
		}
	}

	/*
	 * Adds the distance travelled since the last reading and shows the
	 * distance, velocity and elapsed time of the trip on screen
	 */
	public void setTraceInfo() {
		// Called on every countdown tick and on location updates once r1 is set, so it runs only
		// after the first tick.
		dis += getDistance();
		// Elapsed seconds are n full 30-second windows plus r1; n 2 and r1 12 give 72 seconds,
		// shown as 00:01:12 by the UTC formatter below.
		double d_tim = (n * 30 + r1);
		// Formatting elapsed milliseconds as a UTC time of day turns the duration into HH:mm:ss,
		// which holds for durations under 24 hours.
		TimeZone utc = TimeZone.getTimeZone("UTC");
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
		sdf.setTimeZone(utc);
		// Velocity below is units per second; with zero elapsed seconds the double division gives
		// Infinity or NaN rather than an exception.
		if (distanceoption.equals("KMs")) {
			distance = (double) (dis / (1000.0));
		} else if (distanceoption.equals("Miles")) {
			distance = (double) (dis / 1609.3);
		}
		((TextView) findViewById(R.id.textView1)).setText("Distance in "
				+ distanceoption + ":" + String.format("%.4f", distance)
				+ "\nVelocity in " + distanceoption + "/sec :"
				 + String.format("%.2f", (distance / d_tim))
				+ "\nTime :"
				+ sdf.format(new Date((long) (1000*(r1 + 30 * n)))));

	}

	/**
	 * GPS updates only trigger setTraceInfo, and only while the start/stop label is visible and
	 * both a fix and a first tick exist; the distance itself comes from getDistance, which reads
	 * the last known fix.
	 */
	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (((TextView) ContentView.findViewById(R.id.btn)).getVisibility() == View.VISIBLE) {
				if (clocation != null && r1 != null) {
					setTraceInfo();
				}
			}
		}

		@Override
		public void onStatusChanged(String s, int i, Bundle b) {
		}

		@Override
		public void onProviderDisabled(String s) {
		}

		@Override
		public void onProviderEnabled(String s) {
		}

	}

	/**
	 * Posts a save or delete in the background behind a progress dialog; setCallIndex must be
	 * called before execute, because the index picks both the server call and how onPostExecute
	 * reads the reply.
	 */
	public class SaveTripServerCall extends AsyncTask<String, Void, String> {
		int callIndex;
		public void setCallIndex(int index) {
			callIndex = index;
		}
		ProgressDialog dialog = null;
		@Override
		protected void onPreExecute() {
			String ok = context
					.getResources()
					.getString(R.string.uploading_pleasewait);
						dialog=ProgressDialog.show(context, "",ok,
					true);
			dialog.show();

			super.onPreExecute();
		}

		/**
		 * Sends the payload once; if the reply contains the session-expired text it logs in again
		 * with stored credentials under index 0 and repeats the call once. On an exception it
		 * reports the error on a separate thread and returns the exception message, or the reply
		 * so far when the message is null.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			String returnMsg = "";
			try {
					returnMsg = Global.makeServerCallJsonResponse(
							callIndex, arg0[0]);
				if (returnMsg.contains("Session has been expired.!!")) {
					// log in again and repeat the call
					SimpleDateFormat sdfe = new SimpleDateFormat("Z");
					sdfe.format(new Date(System
							.currentTimeMillis()));
					String tzShortName = sdfe.getTimeZone().getID();
					SharedPreferences settings = context.getSharedPreferences(
							"Settings", 0);
					// Credentials held in MainActivity are refilled from settings when they are
					// null, empty or the text null.
					if (MainActivity.sUsername == null
							|| MainActivity.sUsername.equals("")
							|| MainActivity.sUsername.equals("null"))
						MainActivity.sUsername = settings.getString("username",
								"");
					if (MainActivity.sPassword == null
							|| MainActivity.sPassword.equals("")
							|| MainActivity.sPassword.equals("null"))
						MainActivity.sPassword = settings.getString("password",
								"");

					Global
							.makeServerCallJsonResponse(
									0,
									"userId="
											+ MainActivity.sUsername
													.toLowerCase()
											+ "&password="
											+ URLEncoder
													.encode(MainActivity.sPassword)
											+ "&defaultTimeZone="
											+ URLEncoder
													.encode(tzShortName));
					returnMsg = Global.makeServerCallJsonResponse(callIndex,
							arg0[0]);
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				final String serverResponse1 =  returnMsg;

				final Throwable iae = e;
				try {
					// The error report runs on its own thread so doInBackground returns without
					// waiting; its reply is only logged. It sends call index 15 with user, time,
					// device details, app version, exception message, reply and call index.
					new Thread(new Runnable() {
						@Override
						public void run() {
							DateFormat dateFormat = new SimpleDateFormat(
									"MM-dd-yyyy HH:mm:ss a z", Locale.US);
							dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
							dateFormat.format(System.currentTimeMillis());
							String response = Global
									.makeServerCallJsonResponse(
											15,
											"userPID="
													+ MainActivity.sUserPID
													+ "&deviceDetails="
													+ MainActivity.sUsername
													+ "||"
													+ dateFormat
															.format(System
																	.currentTimeMillis())
													+ "|Model:"
													+ android.os.Build.MODEL
													+ "|Android Version:"
													+ android.os.Build.VERSION.RELEASE
													+ "|MajorVersion"
													+ android.os.Build.ID
													+ "|Manufacturer:"
													+ android.os.Build.MANUFACTURER
													+ "|NumrAndroid Version:"
													+ Global.getVersionInfo(context)
													+ "&errorLog="
													+ "ERR-xxxxx:ERR-00007-MilesException"
															+ "|StackTrace: "
																	+ iae.getMessage()
																	+ " || ServerResponse :: "
																	+ serverResponse1 +" || callIndex :: "+callIndex);

							Log.e("", "Error LogVV Response" + response);
						}
					}).start();
				} catch (Exception e2) {
				}
				returnMsg = iae.getMessage() != null ? iae.getMessage() : returnMsg;
			}

			return returnMsg;
		}

		/**
		 * Runs on the UI thread. For saves, status 1 or 3 resets the form and notifies
		 * TrackMilage.newTriponSave, and any other status shows the server message; for deletes,
		 * status 1 notifies and confirms, and anything else shows a failure toast.
		 */
		@Override
		protected void onPostExecute(String result) {
			String responseMessage = "";
			SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
			// Read from settings for the toast text, hiding the field of the same name.
			String distanceoption = settings.getString("Select Distance option",null);
			// handle the response by call type
			if (callIndex == SAVE_TRIP_DATA) {
				// Save is enabled again whatever the outcome, pairing with the disable in the save
				// click handler.
				ContentView.findViewById(R.id.save).setEnabled(true);
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null) {
					// Hides the keyboard; flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, and an
					// exception such as no focused view is ignored.
					try {
						imm.hideSoftInputFromWindow(
								((Activity) context).getCurrentFocus().getWindowToken(), 2);
					}catch (Exception e){}
				}
				try {
					JSONObject jo2 = new JSONObject(result).getJSONObject("response");
					if (jo2.has("message")) {
						responseMessage = jo2.getString("message");
					}
					if (jo2.has("savemilesstatus")) {
						String responsecode = jo2.getString("savemilesstatus")
								.trim();
						// Status 1 means saved and 3 means saved offline; both clear the form for
						// the next trip.
						if (responsecode.equals("1") || responsecode.equals("3")) {
							if(responsecode.equals("1")){
							Toast.makeText(
									context,distanceoption + " " +
									context.getResources().getString(R.string.miles_save_success),
									Toast.LENGTH_SHORT).show();
							}
							if(responsecode.equals("0")){
								handleSession();
							}
							if(responsecode.equals("3") && doRestart){
								doRestart =false;
								handleSession();
							}else if(responsecode.equals("3")){
								Toast.makeText(context,context.getResources().getString(R.string.successmsg_receiptsaved_inoffline),Toast.LENGTH_LONG)
										.show();}
							(NewTrip.this).initilizeView();
							TrackMilage.newTriponSave.onSaveSuccess();

						} else {
							Toast.makeText(context,
									responseMessage,
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					// A reply that is not JSON, such as exception text from doInBackground, ends
					// up here, and the parse error message is shown.
					ThrowableExtension.printStackTrace(e);
					if (e.getMessage() != null)
						responseMessage = e.getMessage();
					Toast.makeText(context, responseMessage,
							Toast.LENGTH_SHORT).show();
				}
				if (dialog!=null){
					dialog.dismiss();
				}
				super.onPostExecute(result);
			}else if(callIndex == UPDATE_NEW_TRIP){
				try{
					// The delete reply's deletemilesstatus is compared with 1; a missing key or
					// bad JSON leaves it empty, which counts as a failure.
					JSONObject jo = new JSONObject(result).getJSONObject("response");
					if(jo.has("deletemilesstatus")){
						responseMessage = jo.getString("deletemilesstatus");
					}
				}catch (JSONException e){
					ThrowableExtension.printStackTrace(e);
				}
				if(responseMessage.equals("1")){
						TrackMilage.newTriponSave.onSaveSuccess();
						Toast.makeText(getContext(),distanceoption+" "+getResources().getString(R.string.miles_delete_success),
								Toast.LENGTH_SHORT).show();
					}
				else
					Toast.makeText(getContext(),getResources().getString(R.string.delete_failed),Toast.LENGTH_SHORT).show();

				dialog.dismiss();
			}
		}

	}
	/**
	 * Fetches recent trips for the start-odometer prefill, from the server when online or from the
	 * TripCache file offline, behind a progress dialog.
	 */
	public class TripServerCall extends AsyncTask<String, Void, String> {
		int callIndex;
		public void setCallIndex(int index) {
			callIndex = index;
		}
		private ProgressDialog dialog = null;
		JSONArray ja = null;
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context, "", "Fetching previous end odometer", true);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String returnMsg = "";
			try {
				// Offline, the cache written by the last successful fetch is returned in place of
				// a server reply.
				if(Global.dc.isConnectingToInternet()) {
					returnMsg = Global.makeServerCallJsonResponse(callIndex, arg0[0]);
				}else{
					returnMsg = Global.readFile("cache","TripCache");
				}
			} catch (Exception e) {

				if (e.getMessage() != null)
					returnMsg = e.getMessage();
				ThrowableExtension.printStackTrace(e);
			}
			return returnMsg;
		}

		@Override
		protected void onPostExecute(String result) {

			String t = "";
			ja = new JSONArray();
			// Only GET_TRIP_DATA replies are handled here.
			if (callIndex == GET_TRIP_DATA) {
				try {
					// A session-expired reply skips parsing, so neither the odometer nor the cache
					// changes.
					if(!result.contains("Session has been expired.!!")){
					JSONArray rec = new JSONArray(result);
					// The reply may be a list of trips or a list whose first item is that list;
					// both shapes are reduced to the trip list.
					if (rec.optJSONArray(0) != null) rec = rec.getJSONArray(0);
					String endodo = "0";
						// the first usable end odometer becomes the start odometer
						for (int i = 0; i < rec.length(); i++) {
							ja.put(rec.getJSONObject(i));
							String odo = ja.getJSONObject(i).getString("endOdometer");
							// The first end odometer that is not empty or a zero form is taken,
							// since lastOdometer becomes nonzero after it; for 0, 1520.5, 1490 the
							// start odometer is set to 1520.5. If that value cannot be parsed,
							// later entries can still replace it.
							if (!odo.equals("") && !odo.equals("0") && !odo.equals("0.0") && !odo.equals("0.00") && lastOdometer == 0.0) {
								try {
									lastOdometer = Double.parseDouble(odo);
								} catch (Exception e) {
									ThrowableExtension.printStackTrace(e);
								}
								endodo = odo;
							}
						}
						try {
							// Filling str_odo_view fires the odometer watcher, and the X control
							// that clears it is shown.
							if (!endodo.equals("") && !endodo.equals("0") && !endodo.equals("0.0") && !endodo.equals("0.00")) {
									((EditText) ContentView.findViewById(R.id.str_odo_view)).setText(endodo);
									((TextView) ContentView.findViewById(R.id.resetStartOdometer)).setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
						// The normalised trip list replaces the cache used for offline fetches and
						// trip-name suggestions.
						Global.writeFile(ja.toString(),"cache","TripCache");
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					if (e.getMessage() != null)
						t = e.getMessage();
					Log.e("",t);
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Asks the user to restart: Restart Now starts MainActivity with NEW_TASK and CLEAR_TOP and
	 * then ends the process with System.exit, while Not now just closes the dialog.
	 */
	public void handleSession() {
		AlertDialog.Builder _alertboxBuilder = new AlertDialog.Builder(context);
		_alertboxBuilder.setMessage("Session has been expired!!.Please restart the app.");
		_alertboxBuilder.setPositiveButton("Restart Now", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent it = new Intent(context,MainActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(it);
				System.exit(0);
			}
		});
		_alertboxBuilder.setNegativeButton("Not now", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		_alertboxBuilder.setCancelable(false);
		AlertDialog _ad = _alertboxBuilder.create();
		_ad.show();
	}

	/**
	 * Repeating timer: each 30-second window ticks every second to update r1 and the display, and
	 * when it finishes it starts the next window and counts it in n.
	 */
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			counter = new MyCount(MINIMUM_TIME_BETWEEN_UPDATES, 1000);
			counter.start();
			// n grows only when a window runs to its end; a cancelled window is not counted.
			n += 1;

		}

		public void onTick(long millisUntilFinished) {
			s1 =  millisUntilFinished;

			// Whole seconds elapsed in this window: 12400 ms left gives (30000 - 12400) / 1000 =
			// 17 by integer division.
			r1 = (MINIMUM_TIME_BETWEEN_UPDATES - s1) / 1000;

			setTraceInfo();

		}

	}

	/**
	 * EasyPermissions runs this again once the permission for LOCATIONPERMISSION is granted;
	 * hasPermissions is then true, so it does nothing.
	 */
	@AfterPermissionGranted(LOCATIONPERMISSION)
	private void permissionlocaltion(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
				// The context must be an Activity to show the request; the rationale string is
				// shown when the system asks for one.
				EasyPermissions.requestPermissions((Activity) context,
						getContext().getResources().getString(R.string.rationale_glocatiom),
						LOCATIONPERMISSION,
						Manifest.permission.ACCESS_FINE_LOCATION);
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
	}

	/**
	 * Any denial shows a toast pointing the user to the phone settings.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		if(ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,Manifest.permission.ACCESS_FINE_LOCATION)){
			Toast.makeText(getContext(),"Please enable permissions in phone settings",Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getContext(),"Please enable permissions in phone settings",Toast.LENGTH_SHORT).show();
		}
	}
}
