/*
 * Shows a list of recorded trips with spending totals for this month, this quarter, last quarter
 * and this year, loading the trips from a server in the background. create() inflates the layout,
 * wires the four tabs and the row click handlers, computes the date ranges and then starts a load
 * request through TripServerCall. When the response arrives, the trips are stored in the static
 * ja, written to a cache file, summed per range into the header labels and filtered by TripAdaptor
 * for the selected range. The range fields must be filled before the response arrives and before
 * any tab is tapped, because both the totals and the filter read them.
 */
package com.melleria.numr.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melleria.numr.scanreceipt.Global;
import com.melleria.numr.scanreceipt.MainActivity;
import com.melleria.numr.scanreceipt.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripHistory extends LinearLayout{
	Context context;
	View contentView = null;
	ListView list=null;
	AbsListView.OnScrollListener mScrollListener = null;
	int mStartIndex = 0;
	int mEndIndex = 19;
	TripAdaptor mTripAdaptor = null;
	/**
	 * Defaults used until create() reads the saved currency; the symbol is put before header
	 * totals and after row totals.
	 */
	String currencyname="USD";
	/**
	 * Replaced from preferences on every getView call, so a changed setting shows on the next
	 * redraw.
	 */
	String datformt="dd-MMM-yyyy hh:mm:ss a";
	String currencysymbal="$";
	protected static int arg2;
	/**
	 * Set on a row tap to the tapped position in the filtered list, not in ja.
	 */
	public static int itemPos;
	FirebaseAnalytics firebaseAnalytics;

	/**
	 * All setup, including the network request, happens inside create(), so building the view
	 * starts a load.
	 */
	public TripHistory(Context context)
	{
		super(context);
		this.context=context;
		create();
	}



	/**
	 * Bounds are inclusive on both ends when compared with Date.compareTo; each range is built in
	 * the device's default time zone.
	 */
	private class DateRange {
		Date mStartDate;
		Date mEndDate;
	};

	/**
	 * Filled by the set...DateRange methods; selecteddaterange points at one of the four tab
	 * ranges and is reset to the month range after each load.
	 */
	DateRange thismdaterange = null;
	DateRange thisqudaterange = null;
	DateRange lastqudaterange = null;
	DateRange thisyeardaterange = null;
	DateRange thisandlastyeardaterange = null;
	DateRange selecteddaterange=null;

	/**
	 * Makes one pass over ja and adds each trip's total to every range containing its date, so a
	 * trip in the current month also counts toward this quarter and this year. Trip dates are read
	 * as GMT; a trip whose date or total fails to parse is skipped by the per-element catch and
	 * adds nothing.
	 */
	private void setDateRangeTotalValues(){

		SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy kk:mm",Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT0"));
		float this_month=0;
		float this_quarter=0;
		float last_quarter=0;
		float this_yr=0;
		for(int i=0; i< ja.length();i++){
			try {
				JSONObject ob= ja.getJSONObject(i);
				Date eventDate = format.parse(ob.getString("tripDate"));
				float tot=Float.parseFloat(ob.getString("total"));
				// Both bounds are inclusive. Parsed dates carry no seconds, and a range starts at
				// 00:00:00.000 on its first day, so a trip at 00:00 on that day is inside it.
				if(eventDate.compareTo(thismdaterange.mStartDate)>= 0 && eventDate.compareTo(thismdaterange.mEndDate) <= 0 ) {
					this_month=this_month+tot;
				}
				if(eventDate.compareTo(thisqudaterange.mStartDate)>= 0 && eventDate.compareTo(thisqudaterange.mEndDate) <= 0 ) {
					this_quarter=this_quarter+tot;
				}
				if(eventDate.compareTo(lastqudaterange.mStartDate)>= 0 && eventDate.compareTo(lastqudaterange.mEndDate) <= 0 ) {
					last_quarter=last_quarter+tot;
				}
				if(eventDate.compareTo(thisyeardaterange.mStartDate)>= 0 && eventDate.compareTo(thisyeardaterange.mEndDate) <= 0 ) {
					this_yr=this_yr+tot;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		((TextView)contentView.findViewById(R.id.current_month_value)).setText(currencysymbal+String.format("%.2f", this_month));
		((TextView)contentView.findViewById(R.id.this_quater_month_value)).setText(currencysymbal+String.format("%.2f", this_quarter));
		((TextView)contentView.findViewById(R.id.last_quater_month_value)).setText(currencysymbal+String.format("%.2f", last_quarter));
		((TextView)contentView.findViewById(R.id.current_year_value)).setText(currencysymbal+String.format("%.2f", this_yr));





	}


	/**
	 * Computes the range fields and writes their labels; the year label comes from the end date of
	 * the year range.
	 */
	private  void setStartEndDates(){

		setThisMonthDateRange();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM yyyy");
		((TextView)contentView.findViewById(R.id.current_month)).setText(""+dateFormat.format(thismdaterange.mStartDate));

		setThisAndLastQuarterDateRange();
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("MMM");
		((TextView)contentView.findViewById(R.id.this_quater_month)).setText(""+dateFormat1.format(thisqudaterange.mStartDate)+" - "+dateFormat1.format(thisqudaterange.mEndDate));
		((TextView)contentView.findViewById(R.id.last_quater_month)).setText(""+dateFormat1.format(lastqudaterange.mStartDate)+" - "+dateFormat1.format(lastqudaterange.mEndDate));

		setThisYearDateRange();
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy");
		((TextView)contentView.findViewById(R.id.current_year)).setText(""+dateFormat2.format(thisyeardaterange.mEndDate));

	}

	/**
	 * Start is the 1st of the current month at 00:00:00.000. End is the last day (28 to 31, from
	 * getActualMaximum) at 23:59:59; its milliseconds are not cleared, which does not matter for
	 * trip times that have no seconds.
	 */
	private DateRange setThisMonthDateRange() {
		thismdaterange = new DateRange();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
		Date lastdatemonth = cal.getTime();
		thismdaterange.mStartDate = lastdatemonth;

		cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		lastdatemonth = cal.getTime();
		thismdaterange.mEndDate = lastdatemonth;

		return thismdaterange;
	}

	/**
	 * Day 1 is set before the month moves to January, and December is set before its maximum day
	 * is read, so the end is always the 31st at 23:59:59.
	 */
	private DateRange setThisYearDateRange() {
		thisyeardaterange = new DateRange();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.MONTH, 0);
		Date lastdatemonth = cal.getTime();
		thisyeardaterange.mStartDate = lastdatemonth;

		cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MONTH, 11);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		lastdatemonth = cal.getTime();
		thisyeardaterange.mEndDate = lastdatemonth;

		return thisyeardaterange;
	}

	/**
	 * Spans 1 January of last year at 00:00:01 through 31 December of this year; used only to
	 * bound the load request, so it covers both quarter ranges and the year range.
	 */
	private DateRange setThisAndLastYearDateRange() {
		thisandlastyeardaterange = new DateRange();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 1);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.MONTH, 0);
		cal.add(Calendar.YEAR, -1);
		Date lastdatemonth = cal.getTime();
		thisandlastyeardaterange.mStartDate = lastdatemonth;

		cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MONTH, 11);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		lastdatemonth = cal.getTime();
		thisandlastyeardaterange.mEndDate = lastdatemonth;

		return thisandlastyeardaterange;
	}

	/**
	 * The zero-based month picks the quarter: for month index 4 (May), this quarter runs 1 Apr to
	 * 30 Jun. Subtracting three months gives 1 Jan, and Jun 30 becomes Mar 30, so the day is reset
	 * to March's maximum, 31. In January, last quarter rolls back to October of the previous year.
	 */
	private DateRange setThisAndLastQuarterDateRange() {
		thisqudaterange = new DateRange();
		Calendar startothis = Calendar.getInstance();
		startothis.set(Calendar.HOUR_OF_DAY, 0);
		startothis.set(Calendar.MINUTE, 0);
		startothis.set(Calendar.SECOND, 0);
		startothis.set(Calendar.MILLISECOND, 0);
		startothis.set(Calendar.DAY_OF_MONTH, startothis.getActualMinimum(Calendar.DAY_OF_MONTH));
		Calendar endothis = Calendar.getInstance();
		endothis.set(Calendar.HOUR_OF_DAY, 23);
		endothis.set(Calendar.MINUTE, 59);
		endothis.set(Calendar.SECOND, 59);
		// Moving to day 1 before changing the month keeps a day such as the 31st from rolling into
		// the following month when the target month is shorter.
		endothis.set(Calendar.DAY_OF_MONTH, 1);

		int quater = startothis.get(Calendar.MONTH);
		if (quater >= 0 && quater <= 2) {
			startothis.set(Calendar.MONTH, 0);
			endothis.set(Calendar.MONTH, 2);

		} else if (quater >= 3 && quater <= 5) {
			startothis.set(Calendar.MONTH, 3);
			endothis.set(Calendar.MONTH, 5);
		} else if (quater >= 6 && quater <= 8) {
			startothis.set(Calendar.MONTH, 6);
			endothis.set(Calendar.MONTH, 8);
		} else {
			startothis.set(Calendar.MONTH, 9);
			endothis.set(Calendar.MONTH, 11);
		}
		endothis.set(Calendar.DAY_OF_MONTH, endothis.getActualMaximum(Calendar.DAY_OF_MONTH));

		thisqudaterange.mStartDate = startothis.getTime();
		thisqudaterange.mEndDate = endothis.getTime();

		lastqudaterange = new DateRange();
		startothis.add(Calendar.MONTH, -3);
		lastqudaterange.mStartDate = startothis.getTime();
		endothis.add(Calendar.MONTH, -3);
		endothis.set(Calendar.DAY_OF_MONTH, endothis.getActualMaximum(Calendar.DAY_OF_MONTH));
		lastqudaterange.mEndDate = endothis.getTime();

		return thisqudaterange;
	}

	/**
	 * Each tab shows its own selection marker, hides the other three, points selecteddaterange at
	 * its range and refilters. The range fields are read when the tab is tapped, not when the
	 * listener is set, so the ranges computed later in create() are the ones used.
	 */
	public void setOnClickForTabs(){
		contentView.findViewById(R.id.current_month_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				contentView.findViewById(R.id.currentmonth_selection).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.this_quarter_selection).setVisibility(View.GONE);
				contentView.findViewById(R.id.last_quarter_selection).setVisibility(View.GONE);
				contentView.findViewById(R.id.current_year_selection).setVisibility(View.GONE);
				selecteddaterange=thismdaterange;
				mTripAdaptor.filterForDateRangeSelected();
			}
		});

		contentView.findViewById(R.id.this_quarter_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				contentView.findViewById(R.id.currentmonth_selection).setVisibility(View.GONE);
				contentView.findViewById(R.id.this_quarter_selection).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.last_quarter_selection).setVisibility(View.GONE);
				contentView.findViewById(R.id.current_year_selection).setVisibility(View.GONE);
				selecteddaterange=thisqudaterange;
				mTripAdaptor.filterForDateRangeSelected();
			}
		});

		contentView.findViewById(R.id.last_quarter_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				contentView.findViewById(R.id.currentmonth_selection).setVisibility(View.GONE);
				contentView.findViewById(R.id.this_quarter_selection).setVisibility(View.GONE);
				contentView.findViewById(R.id.last_quarter_selection).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.current_year_selection).setVisibility(View.GONE);
				selecteddaterange=lastqudaterange;
				mTripAdaptor.filterForDateRangeSelected();
			}
		});

		contentView.findViewById(R.id.current_year_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				contentView.findViewById(R.id.currentmonth_selection).setVisibility(View.GONE);
				contentView.findViewById(R.id.this_quarter_selection).setVisibility(View.GONE);
				contentView.findViewById(R.id.last_quarter_selection).setVisibility(View.GONE);
				contentView.findViewById(R.id.current_year_selection).setVisibility(View.VISIBLE);
				selecteddaterange=thisyeardaterange;
				mTripAdaptor.filterForDateRangeSelected();
			}
		});
	}


	/**
	 * The order matters: ranges are computed before makeServerCall, and ja and the adapter exist
	 * before any tab can be tapped.
	 */
	public void create()
	{
		firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
		firebaseAnalytics.setAnalyticsCollectionEnabled(true);
		firebaseAnalytics.setMinimumSessionDuration(20000);
		firebaseAnalytics.setSessionTimeoutDuration(500);
		SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		// Inflating with attachToRoot true returns this view itself, so contentView lookups search
		// this layout.
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.triphistory,this,true);
		list=(ListView)contentView.findViewById(R.id.listView1);
		setOnClickForTabs();
		setStartEndDates();

		currencyname=prefs.getString("Default Currency" , "USD");
		// Arrays.binarySearch needs Global.mCurrencyNames in sorted order; an unknown currency
		// name keeps the "$" default.
		if (Arrays.binarySearch(Global.mCurrencyNames, currencyname) >= 0) {
			currencysymbal=Global.getCurrencySymbol(currencyname);
		}


		list.setOnScrollListener(mScrollListener);

		// Starts with an empty array so filtering and getCount work before the server responds;
		// because ja is static this also clears trips held for any other instance.
		ja = new JSONArray();
		mTripAdaptor = new TripAdaptor(context);
		list.setAdapter(mTripAdaptor);
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, final int arg2,
										   long arg3) {
				// Positions index the filtered list, so a position beyond its length is ignored.
				if(mTripAdaptor.jafiltered.length()>arg2){
					JSONObject object = null;
					try {
						object = mTripAdaptor.jafiltered.getJSONObject(arg2);
						if(object != null){
							AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.alert_deletetrip))
									.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {
												Bundle b = new Bundle();
												b.putString("Triphistory_Delete", "Triphistory_Delete");
												firebaseAnalytics.logEvent("NumA_Triphistory_Delete", b);
												// The trip is read again when Yes is tapped, so it
												// takes whatever jafiltered holds at that moment;
												// the post body is "id=" followed by the trip's id.
												String postData="id="+mTripAdaptor.jafiltered.getJSONObject(arg2).getString("id");
												TripServerCall call = new TripServerCall();
												// Index 21 selects the delete request; its reply is
												// handled in the callIndex 21 branch of
												// onPostExecute.
												call.setCallIndex(21);
												call.execute(postData);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									})
									.setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									}).create();
							dialog.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Returning true consumes the long press so the ordinary item click does not fire
				// as well.
				return true;
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				JSONObject object=null;
				try {
					// No length check here; an out-of-range position raises JSONException, which
					// is caught, and the trip is not passed on.
					itemPos = arg2;
					object=mTripAdaptor.jafiltered.getJSONObject(arg2);
					TrackMilage.newTriponSave.onItemClick(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
		makeServerCall();
	}

	/**
	 * The "Z" pattern gives an offset such as "-0800", which the substrings turn into "GMT-08:00".
	 * The date window is formatted as dd/MM/yy, and index 58 selects the load request.
	 */
	public void makeServerCall(){
		TripServerCall call = new TripServerCall();
		DateFormat df = new SimpleDateFormat("Z");
		String tzfinal = df.format(new Date(System.currentTimeMillis()));
		String strdate="GMT"+tzfinal.substring(0,3)+":"+tzfinal.substring(3,tzfinal.length());
		setThisAndLastYearDateRange();
		SimpleDateFormat formit = new SimpleDateFormat("dd/MM/yy");
		String postaData="dateStart="+formit.format(thisandlastyeardaterange.mStartDate)+"&dateEnd="+formit.format(thisandlastyeardaterange.mEndDate)+"&userPID="+MainActivity.sUserPID+"&timezone="+strdate;
		call.setCallIndex(58);
		call.execute(postaData);
	}
	public void onClickOfTrippage (View v){
		Log.e("","trip history page clicked tab");
	}

	/**
	 * callIndex decides both the background work and how the reply is handled: 58 loads trips and
	 * 21 deletes one.
	 */
	public class TripServerCall extends AsyncTask<String, Void, String> {
		int callIndex;
		int deleteTrip;
		boolean isFirst20ItemCall = false;

		public void setCallIndex(int index){
			callIndex = index;
		}

		public void deletetrip(int delete){
			deleteTrip = delete;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// For 58 while online, each saved pending trip file is uploaded with request 19 before
			// the load; the files and their folder are deleted after the upload loop. Any
			// exception in that block is swallowed, and the load still goes ahead.
			String result = "";
			if(callIndex == 58){
				// Global.dc is created lazily from this view's context when it has not been set up
				// yet.
				if(Global.dc==null){
					Global.getInstance().setContext(context);
				}
				// Upload trips saved while offline before loading the history
				if(Global.dc.isConnectingToInternet()){
					try{
						File file1=new File(Global.extStorageDirectory +"/"+Global.APP_FOLDER+"/pendingtrips/");
						if(file1.exists())
						{
							File[] files=file1.listFiles();
							if(files!=null && files.length>0){
								for(int i=0;i<files.length;i++)
								{
									String filename=files[i].getName();
									// Global.readFile takes the name without the .txt extension.
									filename=filename.replace(".txt", "");
									String jsonData=Global.readFile("pendingtrips", filename);
									Global.globalObj.makeServerCall(19,jsonData);
								}
								for(int i=0;i<files.length;i++)
								{
									files[i].delete();
								}
								file1.delete();
							}
						}
					}catch(Exception e){

					}
				}
			}
			try {
				// On failure the exception text (or an empty string) is returned in place of JSON;
				// for a load, parsing it then fails and the catch shows that parse failure as a
				// toast.
				result = Global.makeServerCallJsonResponse(callIndex, params[0]);
			} catch (Exception e) {
				String errorMessage = "";

				if(e.getMessage()!=null)
					errorMessage = e.getMessage();

				e.printStackTrace();
				return errorMessage;
			}
			return result;
		}

		/**
		 * Runs on the UI thread. For a load, a missing session cookie while online brings up the
		 * restart dialog, and a reply containing the expiry text leaves the current data as it is.
		 * Otherwise the first element of the reply array becomes ja, is cached to cache/TripCache,
		 * the selection resets to this month, and the totals and list are rebuilt.
		 */
		protected void onPostExecute(String jsonMessage) {

			if(callIndex == 58){

				String errorMessage = "";
				try {
					if(Global.dc.isConnectingToInternet()){
						if(MainActivity.sCookie == null){
							handleSession();
						}
					}
					if (jsonMessage.contains("Session has been expired.!!")) {
					} else {
						JSONArray res0 = new JSONArray(jsonMessage);
						ja=res0.getJSONArray(0);
						Global.writeFile(ja.toString(), "cache", "TripCache");
						selecteddaterange=thismdaterange;
						setDateRangeTotalValues();
						mTripAdaptor.filterForDateRangeSelected();
					}

				} catch (Exception e) {
					e.printStackTrace();

					if (e.getMessage() != null)
						errorMessage = e.getMessage();

					Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT)
					.show();

				}
				if (errorMessage != null) {
					if (errorMessage.equalsIgnoreCase("Session has been expired.!!")) {
					}
				}
				super.onPostExecute(jsonMessage);
			}else if(callIndex == 21){
				String message="";
				try {
					JSONObject jsobje=new JSONObject(jsonMessage);
					JSONObject res0=jsobje.getJSONObject("response");
					if(res0.has("deletemilesstatus")){
						message=res0.getString("deletemilesstatus");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(message.equals("1")){
					TrackMilage.newTriponSave.onSaveSuccess();
					Toast.makeText(getContext(),"Trip deleted successfully!!", Toast.LENGTH_SHORT).show();
				}else
					Toast.makeText(getContext(),"Deletion failed", Toast.LENGTH_SHORT).show();
			}
		}

	}



	/**
	 * Shared by all instances; replaced in create() and on each load, and read by the totals and
	 * by the filter.
	 */
	static JSONArray ja;

	/**
	 * Cached in each row's tag so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView date;
		TextView total;
		TextView tripname;
		TextView distance;
		ImageView distanceshowview;
		TextView distanceincircle;
		TextView unitincircle;

	}

	class TripData {
		String startOdo;
		String endOdo;
		String distance;
		String tripname;
		String date;
		String total;
	}
	/**
	 * The dialog cannot be dismissed by tapping outside it. Restart launches MainActivity with
	 * NEW_TASK and CLEAR_TOP and then ends the process with System.exit; "Not now" only closes the
	 * dialog, and the load handling continues either way.
	 */
	private void handleSession(){
		final AlertDialog.Builder builder= new AlertDialog.Builder(context);
		builder.setMessage("Session has been expired!!.Please restart the app.");
		builder.setPositiveButton("Restart Now", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			    Intent i = new Intent(context, MainActivity.class);
			    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    context.startActivity(i);
			    System.exit(0);

			}
		});
		builder.setNegativeButton("Not now",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(false);
		builder.create().show();
		return;

	}
	/**
	 * Shows jafiltered; getItem returns null and getItemId returns 0, so the click handlers read
	 * jafiltered directly by position.
	 */
	class TripAdaptor extends BaseAdapter {
		String lastheader = "null";
		public JSONArray jafiltered =new JSONArray();
		LayoutInflater minflater = null;
		Context context = null;

		TripAdaptor(Context context) {
			minflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * Rebuilds the filtered list from the whole of ja on each call, so successive tab changes
		 * never narrow each other. A trip with an unparsable date is dropped, and a null
		 * selecteddaterange leaves the list empty through the per-element catch.
		 */
		public void filterForDateRangeSelected() {
			SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy kk:mm",Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT0"));
			jafiltered=new JSONArray();
			for(int i=0; i< ja.length();i++){
				try {
					JSONObject obj=ja.getJSONObject(i);
					Date eventDate = format.parse(obj.getString("tripDate"));
					if(eventDate.compareTo(selecteddaterange.mStartDate)>= 0 && eventDate.compareTo(selecteddaterange.mEndDate) <= 0 ) {
						jafiltered.put(obj);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			notifyDataSetChanged();
		}

		public int getCount() {
			return jafiltered.length();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row with a holder is reused as it is; otherwise a new row is inflated and
			// its holder stored in the tag.
			if (convertView != null && holder.date != null) {
			} else {
				LayoutInflater inflater=	minflater;
				convertView = inflater.inflate(R.layout.trip_row, null);
				holder = new ViewHolder();
				holder.date = (TextView) convertView.findViewById(R.id.textView4);
				holder.total = (TextView) convertView.findViewById(R.id.textView3);
				holder.tripname = (TextView) convertView.findViewById(R.id.textView2);
				holder.distance = (TextView) convertView.findViewById(R.id.textView1);
				holder.distanceshowview = (ImageView) convertView.findViewById(R.id.disshowimg);
				holder.distanceincircle = (TextView) convertView.findViewById(R.id.disincircle);
				holder.unitincircle = (TextView) convertView.findViewById(R.id.unitincircle);
				convertView.setTag(holder);
			}
			try {
				JSONObject object=jafiltered.getJSONObject(position);
				SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
				datformt=prefs.getString("Select Date format" , "dd-MMM-yyyy hh:mm:ss a");
				// Removing " hh:mm:ss a" turns "dd-MMM-yyyy hh:mm:ss a" into "dd-MMM-yyyy " so
				// rows show only the date; a saved format without that exact suffix keeps its time
				// part.
				SimpleDateFormat dateFormat = new SimpleDateFormat(datformt.replace(" hh:mm:ss a", " "));
				SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy kk:mm",Locale.US);
				df .setTimeZone(TimeZone.getTimeZone("GMT0"));
				// The trip time is parsed as GMT and shown in the device's zone, so the shown day
				// can differ from the stored day near midnight.
				dateFormat.setTimeZone(TimeZone.getDefault());
				holder.date.setText("");
				try{
					// A JSON null read through getString arrives as the text "null", which is
					// checked for here, leaving the date cell blank.
					if(object.getString("tripDate")!=null && !object.getString("tripDate").equals("null")) {
						Date eventDate = df.parse(object.getString("tripDate"));
						holder.date.setText(dateFormat.format(eventDate));
					}
				}catch (Exception e) {
				}

				holder.distance.setText(object.getString("miles") +" "+object.getString("unit"));
				holder.total.setText(object.getString("total") +currencysymbal);
				holder.tripname.setText(object.getString("tripName"));
				float distance=Float.parseFloat(object.getString("miles"));
				int colour = 0;
				// Colour bands: under 10 is green, 10 through 100 is blue and above 100 is red, so
				// 100 is blue and 100.5 is red.
				if(distance<10){
					holder.distanceshowview.setImageDrawable(getResources().getDrawable(R.drawable.tripdistanceicongreen));
					Color c =new Color();
					colour=Color.parseColor("#48AE4C");

				}else if(distance<=100){
					holder.distanceshowview.setImageDrawable(getResources().getDrawable(R.drawable.tripdistanceiconblue));
					Color c =new Color();
					colour=Color.parseColor("#42449c");

				}else{
					holder.distanceshowview.setImageDrawable(getResources().getDrawable(R.drawable.tripdistanceiconred));
					Color c =new Color();
					colour=Color.parseColor("#e5556a");

				}

				holder.distanceincircle.setTextColor(colour);
				// The cast truncates toward zero, so 12.9 is shown as 12.
				int drt=(int)Float.parseFloat(object.getString("miles"));
				holder.distanceincircle.setText(""+drt);
				holder.unitincircle.setTextColor(colour);
				String tm="";
				// Shows the first two letters of the unit in lower case, so "Miles" becomes "mi";
				// a unit shorter than two characters throws, and the outer catch leaves the row
				// with only the fields already set.
				tm=object.getString("unit").toLowerCase().substring(0, 2);
				holder.unitincircle.setText(tm);


			} catch (Exception e) {
				// Any failure in filling the row still returns the view, so a partly filled row is
				// shown rather than none.
				e.printStackTrace();
			}

			return convertView;
		}
	}

}
