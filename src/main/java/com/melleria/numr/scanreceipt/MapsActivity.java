/*
 * Shows the user's receipts from a date range as markers on a Google Map, with a bottom panel
 * describing one selected receipt. onCreate requests the map asynchronously, and loading starts
 * only in onMapReady: updateview posts a loadMapPage task that fetches and filters receipts off
 * the UI thread into the static mTempReceiptList. onPostExecute then adds markers and fills
 * allmrop in the same order, so one index, sCurrentindex, selects both a receipt and its marker.
 * The previous/next icons and marker taps all move that index and redraw the panel through
 * changeBottomText.
 */
package com.melleria.numr.scanreceipt;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, View.OnClickListener,
	GoogleMap.OnMarkerClickListener
{

	Handler mhandler = new Handler();
	/**
	 * Shared index into both mTempReceiptList and allmrop, reset to 0 after each load.
	 */
	public static int sCurrentindex; 
	 public String mStartDate,mEndDate;	
	 /**
	  * Static so other code can reach the panel views; onDestroy clears them only when they belong
	  * to this instance.
	  */
	 public static TextView retailerview,dateview,noteview,totalview;
	 public  static ImageView statusicon;
	static public ArrayList<InboxItem>mTempReceiptList;
	 private GoogleMap mMap;
	/**
	 * Parallel to mTempReceiptList: entry i is receipt i's marker, or null when that receipt has
	 * no usable location.
	 */
	ArrayList<Marker> allmrop = null;
	private ProgressBar mProgressBar;
	private boolean mFirstTime = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		getSharedPreferences("Settings", MODE_PRIVATE);
		
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// Markers need mMap, so the server request waits for onMapReady rather than running here.
		mapFragment.getMapAsync(this);
		
		// Without extras both dates stay null and are put into the request as such.
		Bundle extra = getIntent().getExtras();
		if (extra != null)
		{
			mStartDate = extra.getString("StartDate");
			mEndDate = extra.getString("EndDate");
		}
		
		
		retailerview = (TextView) findViewById(R.id.textView1); 
		statusicon = (ImageView) findViewById(R.id.status_icon); 
		dateview = (TextView) findViewById(R.id.textView4); 
		noteview = (TextView) findViewById(R.id.textView2); 
		totalview = (TextView) findViewById(R.id.textView3); 
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		ImageView img = (ImageView) findViewById(R.id.previousicon);
		ImageView image = (ImageView) findViewById(R.id.nexticon);
		image.setOnClickListener(this);
		img.setOnClickListener(this);		
		LinearLayout mPanel = (LinearLayout) findViewById(R.id.bottom_panel);
		mPanel.setOnClickListener(this);
		
	}
	@Override
	protected void onDestroy() {
		// Another instance may have already replaced the static views, so only this activity's own
		// views are released.
		if (retailerview != null && retailerview.getContext() == this)
		{
			retailerview = dateview = noteview = totalview = null;
			statusicon = null;
		}
		super.onDestroy();
	}
	void updateview(){
		
		mhandler.post(new Runnable() {
			
			
			@Override
			public void run() {
				loadMapPage task = new loadMapPage();
				task.setCallIndex(16);
				JSONObject obj = new JSONObject();
				try {
					obj.put("userPID", MainActivity.sUserPID);
					obj.put("dateStart",mStartDate);
					obj.put("dateEnd",mEndDate);
					// Pattern "Z" yields an offset such as "+0530", which becomes "GMT+05:30" and
					// is URL-encoded as "GMT%2B05%3A30".
					SimpleDateFormat format = new SimpleDateFormat("Z");
					Date currentDate =new Date(System.currentTimeMillis());
					String currentDateWithTimeZone = format.format(currentDate);
					obj.put("timezone",
							URLEncoder.encode("GMT" +
									currentDateWithTimeZone.substring(0, 3) + ":" +
									currentDateWithTimeZone.substring(3,
											currentDateWithTimeZone.length())));
					// The whole JSON object is sent as the value of one reportsMapJson form
					// parameter.
					task.execute(new String[]{"reportsMapJson=" + obj.toString()});	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	private void findZoomLevel()
	{
		try
		{
			// A NullPointerException here, for example before mTempReceiptList is loaded, is
			// caught and only printed.
			setMapBoundsToPois(0, 0);
		} catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}
	public void setMapBoundsToPois(double currentlatitude, double currentlongitude)
	{
		// Coordinates are tracked as integer microdegrees, so 12.345678 becomes 12345678.
		int minLatitude = Integer.MAX_VALUE;
		int minLongitude = Integer.MAX_VALUE;
		int maxLatitude = Integer.MIN_VALUE;
		int maxLongitude = Integer.MIN_VALUE;
		// With exactly one receipt there is no range to compute, so the method stops before the
		// loop.
		if (mTempReceiptList.size() == 1)
		{
			return;
		}

		for (InboxItem item : mTempReceiptList)
		{
			// Receipts without a location, stored as "" or "0.0", are left out of the bounds.
			if (item.latitude.equals("") || item.latitude.equals("0.0"))
			{
				continue;
			}
			int latitude = (int) (Double.parseDouble(item.latitude) * 1E6);
			int longitude = (int) (Double.parseDouble(item.longitude) * 1E6);
			maxLatitude = Math.max(latitude, maxLatitude);
			minLatitude = Math.min(latitude, minLatitude);
			maxLongitude = Math.max(longitude, maxLongitude);
			minLongitude = Math.min(longitude, minLongitude);
		}
		// The device position from MyLocationListener widens the bounds so it lies inside them
		// too.
		maxLatitude = Math.max((int) (MyLocationListener.latitude* 1E6), maxLatitude);
		minLatitude = Math.min((int) (MyLocationListener.latitude * 1E6), minLatitude);
		maxLongitude = Math.max((int) (MyLocationListener.longitude * 1E6), maxLongitude);
		minLongitude = Math.min((int) (MyLocationListener.longitude * 1E6), minLongitude);
		
	}
	// The latest server response
	public static String result = "";
	/**
	 * Runs the map report request with the call index set before execute, replacing
	 * mTempReceiptList and then drawing markers.
	 */
	private class loadMapPage extends AsyncTask<String, Void, Void>{
		int callindex;
		int count = 0;
		ProgressDialog mProgressDialog = null;
		public void setCallIndex(int index){
			callindex = index;
		}
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(MapsActivity.this, "",
					"Loading. Please wait...", true);
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String... params) {
			result = Global.makeServerCallJsonResponse(callindex, params[0]);
		
			// A fresh list is built on each run, so a failed request leaves an empty list rather
			// than stale receipts.
			mTempReceiptList =new ArrayList<InboxItem>();
			try
			{
				// The response is a JSON array whose first element holds the receipt objects.
				JSONArray arr = new JSONArray(result).getJSONArray(0);
				for (int i = 0; i < arr.length(); i++)
				{
					try
					{
						// A receipt that fails to parse, or whose date formatted as dd/MM/yy is
						// rejected by PieChart.isValidDate, is skipped without stopping the loop.
						InboxItem Item = Global.getInboxItem(arr.getJSONObject(i));
						SimpleDateFormat mformat = new SimpleDateFormat("dd/MM/yy");
						String validReceiptDateString = mformat.format(Item.date);
						if (PieChart.isValidDate(validReceiptDateString))
						{
							mTempReceiptList.add(Item);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			sCurrentindex = 0;
			count = mTempReceiptList.size();
			allmrop = new ArrayList<Marker>();
			boolean kal = true;
			// Exactly one allmrop entry is added per receipt, even on failure, keeping indices
			// aligned with mTempReceiptList.
			for (int i = 0; i < count; i++)
			{
				InboxItem item = mTempReceiptList.get(i);
				try
				{
				if (!item.latitude.equals(""))
				{
					if (!item.latitude.equals("0.0"))
					{
						LatLng ltlgn = new LatLng(Double.parseDouble(item.latitude),
								Double.parseDouble(item.longitude));
						String title = item.retailer;
						if (title.equals(""))
						{
							title = "UnKnown Retailer";
						}
						Marker allmp = mMap.addMarker(new MarkerOptions().position(ltlgn).title(title));
						allmrop.add(allmp);
						// kal stays true only if no receipt produced a marker.
						kal = false;
					} else
					{
						allmrop.add(null);
					}
				} else
				{
					allmrop.add(null);
				}
				} catch (Exception e)
				{
					e.printStackTrace();
					allmrop.add(null);
				}
			}
			
			// No receipt had a location: show a single placeholder marker
			if (kal)
			{
				// The placeholder replaces all null entries, so allmrop then has one element while
				// the receipt list may have more.
				allmrop.clear();	
				LatLng ltlgn = new LatLng(0, 0);
				Marker allmp = mMap.addMarker(new MarkerOptions().position(ltlgn)
						.title("No receipts with"));
				allmrop.add(allmp);
			}
			// Shows the first receipt once loading is done and the dialog and progress bar are
			// hidden.
			changeBottomText(sCurrentindex);
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			mProgressBar.setVisibility(View.INVISIBLE);
			
			super.onPostExecute(result);
		}
		
		
		
	}

	/**
	 * Fills the bottom panel from receipt currentindex and opens its marker's info window; an
	 * index outside either list is caught, leaving later views unchanged.
	 */
	public void changeBottomText(int currentindex)
	{
		
		try
		{
		SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
		dateview.setText(myFormat.format(
				mTempReceiptList.get(currentindex).date));
		noteview.setText(mTempReceiptList.get(currentindex).notes.toString());
		retailerview.setText(mTempReceiptList.get(currentindex).retailer.toString());
		SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
		String Role = settings.getString("RoleName", "");
		// The status icon is shown only for the BUSINESSOWNER and EMPLOYEE roles and hidden
		// otherwise.
		if(!Role.equals(""))
		{
			if(Role.equals("BUSINESSOWNER") || Role.equals("EMPLOYEE"))
			{
				String  statusvalue = mTempReceiptList.get(currentindex).receiptStatus;
				// The icon is chosen by status prefix; a status matching none of them keeps the
				// previous image but is still shown.
				if(statusvalue.startsWith("App"))
				{
					statusicon.setImageResource(R.drawable.ic_approve);
				}
				else if(statusvalue.startsWith("Rej"))
				{
					statusicon.setImageResource(R.drawable.ic_reject);
				}
				else if(statusvalue.startsWith("Pend"))
				{
					statusicon.setImageResource(R.drawable.ic_pending);
				}
				else if(statusvalue.startsWith("Cre"))
				{
					statusicon.setImageResource(R.drawable.ic_create);
				}
				else if(statusvalue.startsWith("Revi"))
				{
					statusicon.setImageResource(R.drawable.ic_review);
				}
				statusicon.setVisibility(View.VISIBLE);
			}
			else
				statusicon.setVisibility(View.GONE);
		}
		else
			statusicon.setVisibility(View.GONE);
		String currency = settings.getString("Default Currency",
				"USD");
		String currencysymbol = "";
		// Arrays.binarySearch needs Global.mCurrencyNames sorted; an unknown currency gets no
		// symbol.
		if ((Arrays.binarySearch(Global.mCurrencyNames, currency) >= 0))
		{
			currencysymbol = Global.getCurrencySymbol(currency);
		} else
		{
			currencysymbol = "";
		}
		// The symbol follows the amount, giving for example "12.50" plus the symbol.
		totalview.setText(mTempReceiptList.get(currentindex).total.toString()
				+ currencysymbol);	
		if ((allmrop.get(currentindex) != null))
		{
		allmrop.get(currentindex).showInfoWindow();
		
		}			
		
		
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;
		// Marker taps go to onMarkerClick, which keeps the panel in step with the map.
		mMap.setOnMarkerClickListener(this);
		updateview();
	}
	
	@Override
	public void onClick(View v) {
		// Clicks before the first load finishes are ignored.
		if (mTempReceiptList == null || allmrop == null)
			return;
		switch (v.getId())
		{
		case R.id.previousicon:
			// Navigation wraps: with three receipts, previous from 0 goes to 2 and next from 2
			// goes to 0.
			if (sCurrentindex - 1 >= 0)
			{
				sCurrentindex = sCurrentindex - 1;
				changeBottomText(sCurrentindex);
			} else
			{
				sCurrentindex = mTempReceiptList.size() - 1;
				changeBottomText(sCurrentindex);
			}
			break;
		case R.id.nexticon:
			if (sCurrentindex + 1 <= mTempReceiptList.size() - 1)
			{
				sCurrentindex = sCurrentindex + 1;
				changeBottomText(sCurrentindex);
			} else
			{
				sCurrentindex = 0;
				changeBottomText(sCurrentindex);
			}
			break;
		case R.id.bottom_panel:
			break;
		}
		
	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		// indexOf gives the marker's position in allmrop, which is also its receipt's index.
		if (allmrop.contains(marker))
		{
			int index = allmrop.indexOf(marker);
			sCurrentindex = index;
			changeBottomText(sCurrentindex);
		}
		// Returning true consumes the tap, so the map skips its default handling; changeBottomText
		// opens the info window itself.
		return true;
	}
}
