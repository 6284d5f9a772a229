package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.melleria.numr.income.IncomeItem;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PieChart extends Fragment {
	static boolean custom_end;
	static boolean custom_start;
	static Date first_date;
	static int i = 1;
	static Date last_date;

	String refresh_icon = "show";
	private Handler repeatUpdateHandler = new Handler();
	boolean repeatMonthLeftScroll = false;
	boolean repeatMonthRightScroll = false;
	boolean repeatCategoryLeftScroll = false;
	boolean repeatCategoryRightScroll = false;
	boolean repeatSubCategoryLeftScroll = false;
	boolean repeatSubCategoryRightScroll = false;

	LinearLayout current_month_layout, first_quarter_layout,
			last_quarter_layout,current_year_layout;
	String pdf_call,currencyname="USD";

	Activity pieact;
	LinearLayout spinner_text_layout, report_details;
	TextView more_option_report;

	String message;
	android.app.ProgressDialog progressDialog;
	String result;
	ScrollView scrollView;
	JSONArray servercallJSON;
	SharedPreferences settings;
	SwitchCompat switchAB;
	View viewforRefrech;
	View viewforSwich;
	GridView grid_report = null;
	String id = "";
	ArrayList<ComposeOption> al = null;
	Context mContext = null;
	ViewGroup container = null;
	
	
	/**
	 * isSelected starts true, so every subcategory is included until deselected.
	 */
	class SubCategorySeriesHolder {
		boolean isSelected = true;
		String subcategorie = null;
		String mainCategory = null;
	}

	private class DateRange {
		Date mStartDate;
		Date mEndDate;
	}

	class MyAdaptor extends BaseAdapter {
		Context context = null;

		MyAdaptor(Context con) {
			context = con;
		}

		@Override
		public int getCount() {
			return al.size();
		}

		@Override
		public Object getItem(int position) {
			// The position itself serves as the item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			try
			{
				// PDF and XLS rows use the child-row layout with the icon hidden.
				if(al.get(position).category.equals("PDF Report") || al.get(position).category.equals("XLS Report"))
				{
					convertView = layoutInflater.inflate(R.layout.settingsrow_child, parent, false);
					TextView tv = (TextView)convertView.findViewById(R.id.textView1);
					tv.setText(al.get(position).category);
					tv.setPadding(2, 0, 0, 0);
					tv.setHeight(50);
					ImageView iv = (ImageView)convertView.findViewById(R.id.imageView1);
					iv.setVisibility(View.GONE);
					ImageView iv1 = (ImageView)convertView.findViewById(R.id.imageView1);
					iv1.setPadding(33, 0, 0, 0);
				}
				else
				{
					convertView = layoutInflater.inflate(R.layout.composeoption, parent, false);
					// The zip row shows its text in textView1; other options use textView2.
					if(al.get(position).category.equals("Zip - Receipt Images"))
					{
						TextView tv1 = (TextView)convertView.findViewById(R.id.textView1);
						tv1.setPadding(2, 0, 0, 0);
						tv1.setText(al.get(position).category);
						TextView tv2 = (TextView)convertView.findViewById(R.id.textView2);
						tv2.setVisibility(View.GONE);
					}
					else{
						TextView tv1 = (TextView)convertView.findViewById(R.id.textView1);
						tv1.setVisibility(View.GONE);
						TextView tv2 = (TextView)convertView.findViewById(R.id.textView2);
						tv2.setText(al.get(position).category);
					}
					// Only plain options reach here with the 20 px indent, because the report rows
					// took the other branch.
					if((al.get(position).category.equals("PDF Report") || 
							al.get(position).category.equals("XLS Report") ||
							al.get(position).category.equals("Zip - Receipt Images")) == false)
					{
						TextView tv2 = (TextView)convertView.findViewById(R.id.textView2);
						tv2.setPadding(20, 0, 0, 0);
					}				
					ImageView iv = (ImageView)convertView.findViewById(R.id.imageView1);
					iv.setImageResource(al.get(position).parentimage);
				}
			}catch(Exception ex)
			{
				// Any failure falls back to an empty child row, so the list still gets a view for
				// this position.
				ex.printStackTrace();
				convertView = layoutInflater.inflate(R.layout.settingsrow_child, parent, false);
			}

			return convertView;
		}

	}


	/**
	 * New months start selected.
	 */
	class MonthSeriesHolder {
		int monthValue = 0;
		boolean isSelected = true;
		int yearValue = 0;
	}

	private class SortCategory implements Comparable<SortCategory> {

		String categoryName = null;
		Double price = null;

		@Override
		public int compareTo(SortCategory o) {

			// The operands are reversed, so sorting puts the highest price first. A null price on
			// either side throws.
			return o.price.compareTo(this.price);
		}

	}

	class ComposeOption {

		String category;
		boolean isParent = false;
		boolean isExpanded = false;
		int parentimage = R.drawable.unsubscribe;
		int childimage = android.R.drawable.radiobutton_off_background;
	}

	public class Servercall extends android.os.AsyncTask<String, Void, String> {

		int callIndex;
		JSONArray servercallJSON = new JSONArray();
		ArrayList<IncomeItem> mIncomeListLocal = null;
		@SuppressWarnings("deprecation")
		android.app.ProgressDialog dialog = null;
		Context mContext = null;

		public void setCallIndex(int callIndex, Context context) {
			this.callIndex = callIndex;

			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			// This assigns the fragment's result field, not a local. The task's own servercallJSON
			// shadows the fragment's field of the same name.
			result = Global.makeServerCallJsonResponse(
					callIndex, params[0]);
			mIncomeListLocal = new ArrayList<IncomeItem>();
			try {

				JSONArray jArr = new JSONArray(result);
				// Objects copied before a cancel or a parse failure stay in servercallJSON, so it
				// can hold a partial list.
				for (int j = 0; j < jArr.length(); j++) {

					servercallJSON.put(jArr.getJSONObject(j));
					if (isCancelled())
						break;

				}

			} catch (Exception e) {
				e.printStackTrace();
				// not an array: the server answered with an error object
				try {
					JSONObject jobj = new JSONObject(result);
					jobj = jobj.getJSONObject("response");
					result = jobj.getString("message");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			ArrayList<IncomeItem> mArrayList = new ArrayList<IncomeItem>();
			for (int i = 0; i < servercallJSON.length(); i++) {

				// Entries that fail to convert are skipped, so mArrayList can be shorter than
				// servercallJSON.
				try {
					JSONObject jObj = servercallJSON.getJSONObject(i);

					mArrayList.add(Global.getIncomeItem(jObj));

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {

					e.printStackTrace();
				}

			}

			Collections.sort(mArrayList, new Comparator<IncomeItem>() {
				@Override
				public int compare(IncomeItem lhs, IncomeItem rhs) {
					// Null dates sort first, then the newest date. For example, null, 5 May, 1
					// May.
					if (lhs.date == null) {
						return (rhs.date == null ? 0 : -1);
					} else if (rhs.date == null) {
						return 1;
					}
					return (rhs.date.compareTo(lhs.date));
				}
			});

			// The cache is written before the totals and the filter run, so it is stored even if
			// either throws.
			Global.writeFile(servercallJSON.toString(), "cache",
					"callindex32");
			// Both steps share one try, so an exception in the totals skips the date-range filter.
			try {

				PieChart.this.Total_Cal_Income_Tabs(servercallJSON);
				filterForDateRangeSelected(servercallJSON);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class Signin extends android.os.AsyncTask<String, Void, String> {

		JSONArray servercallJSON;
		SharedPreferences settings;

		@Override
		protected String doInBackground(String... params) {

			// No request is made here; onPostExecute receives this fixed string and treats it as
			// success.
			return "0.00";
		}

		@Override
		protected void onPostExecute(final String result) {

			if(progressDialog!=null && progressDialog.isShowing())
			{

				progressDialog.dismiss();
				// The Handler is created on the main thread, so the Runnable runs there after the
				// rest of onPostExecute has finished.
				Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						viewforRefrech = getActivity().findViewById(R.id.refresh);
						viewforSwich = getActivity().findViewById(R.id.switchId);
						String roletyp=settings.getString("RoleName", "");

						// When ReportT is set, the range controls and grid are disabled and a
						// role-specific guide is shown.
						if(isAdded() && settings.getBoolean("ReportT", false))
						{

							switchAB.setEnabled(false);
							switchAB.setClickable(false);
							current_month_layout.setEnabled(false);
							current_month_layout.setClickable(false);
							first_quarter_layout.setEnabled(false);
							first_quarter_layout.setClickable(false);
							last_quarter_layout.setEnabled(false);
							last_quarter_layout.setClickable(false);
							current_year_layout.setEnabled(false);
							current_year_layout.setClickable(false);
							spinner_text_layout.setEnabled(false);
							spinner_text_layout.setClickable(false);
							disableBtnFrstTime=false;
							grid_report.setClickable(false);
							grid_report.setEnabled(false);
							

							container.findViewById(R.id.selectMonth).setClickable(false);
							container.findViewById(R.id.selectMonth).setEnabled(false);
							// BUSINESSOWNER is matched exactly and ACCOUNTANT in any case.
							if(!roletyp.equals("") && (
									roletyp.equals("BUSINESSOWNER") || roletyp.equalsIgnoreCase("ACCOUNTANT")))
							{
								MaterialDesignTapForAcc();
							}
							else
							{
								MaterialDesignTapForReceipt();
							}


						}
					}
				});

			}
			// The page is reset to the top before the report area is shown or hidden.
			refresh_icon = "show";

			scrollView.scrollTo(0, 0);
			scrollView.pageScroll(ScrollView.FOCUS_UP);

			scrollView.smoothScrollTo(0, 0);
			// Only expensereport refreshes the chart and the date-range request; any other report
			// type reuses the task's JSON.
			String planName = settings.getString("reportype", "expensereport");
			if(planName.equalsIgnoreCase("expensereport"))
			{
				// No entries hides the report; more than five also shows the "more" option; one to
				// five shows the report alone.
				if(list1.size()==0)
				{
					report_details.setVisibility(View.GONE);
					more_option_report.setVisibility(View.GONE);
				}
				else if(list1.size()>5)
				{
					more_option_report.setVisibility(View.VISIBLE);
					report_details.setVisibility(View.VISIBLE);
				}
				else
				{
					more_option_report.setVisibility(View.GONE);
					report_details.setVisibility(View.VISIBLE);
				}


				if (message == null) {
					message = "";
				}

				// A result of "0.00" redraws the chart and re-enables the export and range
				// controls.
				if (result.equalsIgnoreCase("0.00")) {

					catagory();
					LoadHighChart();
					((ImageView) container
							.findViewById(R.id.pdfgeneration))
							.setEnabled(true);
					((ImageView) container
							.findViewById(R.id.im_chat_option))
							.setEnabled(true);
					((ImageView) container
							.findViewById(R.id.create))
							.setEnabled(true);
					((ImageView) container
							.findViewById(R.id.xlsgeneration))
							.setEnabled(true);
					((ImageView) container
							.findViewById(R.id.emailgeneration))
							.setEnabled(true);
					((ImageView) container
							.findViewById(R.id.emailgeneration))
							.setAlpha(500);
					((ImageView) container
							.findViewById(R.id.pdfgeneration))
							.setAlpha(500);
					((ImageView) container
							.findViewById(R.id.xlsgeneration))
							.setAlpha(500);
					((ImageView) container
							.findViewById(R.id.im_chat_option))
							.setAlpha(500);
					((ImageView) container
							.findViewById(R.id.create))
							.setAlpha(500);
					((LinearLayout) container
							.findViewById(R.id.current_month_layout))
							.setClickable(true);
					((LinearLayout) container
							.findViewById(R.id.first_quarter_layout))
							.setClickable(true);
					((LinearLayout) container
							.findViewById(R.id.last_quarter_layout))
							.setClickable(true);
					((ImageView) container
							.findViewById(R.id.selectMonth))
							.setClickable(true);
					((LinearLayout) container
							.findViewById(R.id.current_year_layout))
							.setClickable(true);
				} else if (message != null) {
					// The text is lowercased before matching, so the literal must stay lowercase.
					if (message.toLowerCase().contains(
							"session has been expired.!!")) {

						Toast.makeText(pieact, message,
								Toast.LENGTH_LONG).show();

					} else {

						catagory();
						LoadHighChart();
						// binarySearch needs Global.mCurrencyNames sorted; otherwise the result is
						// undefined. The total is only set for a currency found there.
						if (Arrays.binarySearch(Global.mCurrencyNames,
								currencyname) >= 0) {
							((TextView) container
									.findViewById(R.id.totalexp))
									.setText(result
											+ Global.getCurrencySymbol(currencyname));
						}

						((ImageView) container
								.findViewById(R.id.pdfgeneration))
								.setEnabled(true);
						((ImageView) container
								.findViewById(R.id.xlsgeneration))
								.setEnabled(true);
						((ImageView) container
								.findViewById(R.id.emailgeneration))
								.setEnabled(true);
						((ImageView) container
								.findViewById(R.id.im_chat_option))
								.setEnabled(true);
						((ImageView) container
						.findViewById(R.id.create))
						.setEnabled(true);
						((ImageView) container
								.findViewById(R.id.emailgeneration))
								.setAlpha(500);
						((ImageView) container
								.findViewById(R.id.pdfgeneration))
								.setAlpha(500);
						((ImageView) container
								.findViewById(R.id.xlsgeneration))
								.setAlpha(500);
						((ImageView) container
								.findViewById(R.id.im_chat_option))
								.setAlpha(500);
						((ImageView) container
								.findViewById(R.id.create))
								.setAlpha(500);
						((LinearLayout) container
								.findViewById(R.id.current_month_layout))
								.setClickable(true);
						((LinearLayout) container
								.findViewById(R.id.first_quarter_layout))
								.setClickable(true);
						((LinearLayout) container
								.findViewById(R.id.last_quarter_layout))
								.setClickable(true);
						((ImageView) container
								.findViewById(R.id.selectMonth))
								.setClickable(true);
						((LinearLayout) container
								.findViewById(R.id.current_year_layout))
								.setClickable(true);
					}

				}
				// The report request runs off the main thread and only when a connection is
				// reported. pdf_call is assigned from this background thread.
				Thread thread = new Thread(() -> {

					boolean res=Global.dc.isConnectingToInternet();
					if(res)
					{
						Calendar calendar;
						SimpleDateFormat tz = new SimpleDateFormat("Z");
						try {
							System.out.println(tz.getTimeZone().getID() + "\t" + tz.format(new Date()) + "\t" + tz.parse(tz.format(new Date())));

							// turn the "+hhmm" offset into "GMT+hh:mm"
							String timezone = tz.format(new Date(System.currentTimeMillis()));
							// SimpleDateFormat("Z") gives an offset such as "+0530"; the first
							// three characters and the rest are joined as "GMT+05:30". An offset
							// that is not five characters long would produce a different shape.
							timezone = "GMT" + timezone.substring(0, 3) + ":" + timezone.substring(3, timezone.length());
							SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
							Date enddate;
							// Paid plans look back 18 months. FREE, BUSINESSFREE and
							// ACCOUNTANTFREE look back one year. Despite its name, enddate is the
							// earlier bound and is sent as dateStart.
							if(!settings.getString("planType", "FREE").equals("FREE") && !settings.getString("planType", "FREE").equals("BUSINESSFREE")
									&&!settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
								calendar= Calendar.getInstance();
								calendar.get(Calendar.WEEK_OF_YEAR);
								calendar.add(Calendar.MONTH, -18);
								enddate = calendar.getTime();
							}else {
								calendar= Calendar.getInstance();
								calendar.add(Calendar.YEAR, -1);
								enddate = calendar.getTime();
							}

							calendar= Calendar.getInstance();

							Date startdate = calendar.getTime();
							String urlparameter="";

							// custom_start and custom_end are static one-shot flags shared by
							// every instance and cleared once used. If both are set, the
							// custom_end range overwrites the custom_start one.
							if(custom_start || custom_end)
							{
								if(custom_start)
								{
									// URLEncoder encodes the "+" of the offset as %2B, so the
									// server does not read it as a space.
									urlparameter="dateStart=" + sdf.format(first_date) + "&dateEnd=" + sdf.format(startdate)+"&timezone="+ URLEncoder.encode(timezone)+"&userPID=" + MainActivity.sUserPID;
									custom_start=false;
								}
								if(custom_end)
								{
									urlparameter="dateStart=" + sdf.format(enddate) + "&dateEnd=" + sdf.format(last_date)+"&timezone="+ URLEncoder.encode(timezone)+"&userPID=" + MainActivity.sUserPID;
									custom_end=false;
								}

							}

							else
							{
								urlparameter="dateStart=" + sdf.format(enddate) + "&dateEnd=" + sdf.format(startdate)+"&timezone="+ URLEncoder.encode(timezone)+"&userPID=" + MainActivity.sUserPID;
							}

							pdf_call=Global.globalObj.makeServerCall(22, urlparameter);



						} catch (Exception e) {
							e.printStackTrace();
						}


					}
				});
				thread.start();
			}
			else
			{
				try
				{
					// servercallJSON here is the Signin task's own field, not the fragment's.
					if(servercallJSON != null)
					{
						// For report types other than expensereport, the existing data is reused
						// and recached instead of being requested again.
						incomeArray = servercallJSON;
						Global.writeFile(servercallJSON.toString(),"cache",
								"callindex32");

						((TextView) container
								.findViewById(R.id.totalexp))
								.setText(result
										+ Global.getCurrencySymbol(currencyname));

						((ImageView) container
								.findViewById(R.id.pdfgeneration))
								.setEnabled(true);
						((ImageView) container
								.findViewById(R.id.xlsgeneration))
								.setEnabled(true);

						((ImageView) container
								.findViewById(R.id.emailgeneration))
								.setEnabled(true);

						((ImageView) container
								.findViewById(R.id.im_chat_option))
								.setEnabled(true);
						((ImageView) container
						.findViewById(R.id.create))
						.setEnabled(true);

						((ImageView) container
								.findViewById(R.id.emailgeneration))
								.setAlpha(500);

						((ImageView) container
								.findViewById(R.id.pdfgeneration))
								.setAlpha(500);

						((ImageView) container
								.findViewById(R.id.xlsgeneration))
								.setAlpha(500);
						((ImageView) container
								.findViewById(R.id.im_chat_option))
								.setAlpha(500);
						((ImageView) container
								.findViewById(R.id.create))
								.setAlpha(500);

						((LinearLayout) container
								.findViewById(R.id.current_month_layout))
								.setClickable(true);

						((LinearLayout) container
								.findViewById(R.id.first_quarter_layout))
								.setClickable(true);

						((LinearLayout) container
								.findViewById(R.id.last_quarter_layout))
								.setClickable(true);

						((ImageView) container
								.findViewById(R.id.selectMonth))
								.setClickable(true);

						((LinearLayout) container
								.findViewById(R.id.current_year_layout))
								.setClickable(true);

						filterForDateRangeSelected(servercallJSON);
					}
				}
				catch (Exception e)
				{}
			}
		}
	}
	JSONArray incomeArray;

	ListView list;

	/**
	 * This reposts itself every 100 ms while a flag is set, and the loop stops once all flags are
	 * false. Each tick scrolls by the width of the first child of the strip. The flags are checked
	 * in order, so only one strip moves per tick.
	 */
	class RptUpdater implements Runnable {
		@Override
		public void run() {
			if (repeatMonthRightScroll) {
				((HorizontalScrollView) container
						.findViewById(R.id.horiscroll))
						.scrollBy(
								((LinearLayout) container
										.findViewById(R.id.selectmonth))
										.getChildAt(0).getWidth(), 0);
				repeatUpdateHandler.postDelayed(new RptUpdater(), 100);
			} else if (repeatMonthLeftScroll) {
				((HorizontalScrollView) container
						.findViewById(R.id.horiscroll))
						.scrollBy(
								-((LinearLayout) container
										.findViewById(R.id.selectmonth))
										.getChildAt(0).getWidth(), 0);
				repeatUpdateHandler.postDelayed(new RptUpdater(), 100);
			} else if (repeatCategoryRightScroll) {
				((HorizontalScrollView) container
						.findViewById(R.id.HorizontalScrollView01))
						.scrollBy(
								((LinearLayout) container
										.findViewById(R.id.selectcategory))
										.getChildAt(0).getWidth(), 0);
				repeatUpdateHandler.postDelayed(new RptUpdater(), 100);
			} else if (repeatCategoryLeftScroll) {
				((HorizontalScrollView) container
						.findViewById(R.id.HorizontalScrollView01))
						.scrollBy(
								-((LinearLayout) container
										.findViewById(R.id.selectcategory))
										.getChildAt(0).getWidth(), 0);
				repeatUpdateHandler.postDelayed(new RptUpdater(), 100);
			} else if (repeatSubCategoryRightScroll) {
				((HorizontalScrollView) container
						.findViewById(R.id.HorizontalScrollView02))
						.scrollBy(
								((LinearLayout) container
										.findViewById(R.id.selectsubcategory))
										.getChildAt(0).getWidth(), 0);
				repeatUpdateHandler.postDelayed(new RptUpdater(), 100);
			} else if (repeatSubCategoryLeftScroll) {
				((HorizontalScrollView) container
						.findViewById(R.id.HorizontalScrollView02))
						.scrollBy(
								-((LinearLayout) container
										.findViewById(R.id.selectsubcategory))
										.getChildAt(0).getWidth(), 0);
				repeatUpdateHandler.postDelayed(new RptUpdater(), 100);
			}
		}

	}


	/**
	 * New categories start selected.
	 */
	class CategorySeriesHolder {
		boolean isSelected = true;
		String mainCategory = null;
		String[] subcategories = null;
	}

	List<String> list1= new ArrayList<String>();
	Boolean disableBtnFrstTime = true;



}
