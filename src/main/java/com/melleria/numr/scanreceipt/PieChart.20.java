package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import org.json.JSONArray;

/**
 * Report fragment that shows either a pie or a bar chart, picked by the "chart_type" setting, and
 * exports the report as a PDF. Its nested tasks read and change its view fields, so they must run
 * only while the fragment's container is inflated.
 */
public class PieChart extends Fragment {
	JSONArray servercallJSON;
	Context mContext = null;
	ViewGroup container = null;
    com.github.mikephil.charting.charts.PieChart pieChart;
	String id = "", message;
	SharedPreferences settings;
    android.app.ProgressDialog progressDialog;

    public class Signin extends AsyncTask<String, Void, String> {
		boolean generatereport = false;
		SharedPreferences settings;
		JSONArray servercallJSON;
		boolean isCategoryChanged;
		int callindex;

		/**
		 * Reads mContext, so mContext must be set before this task is built.
		 */
		public Signin() {
			this.settings = mContext.getSharedPreferences("Settings", mContext.MODE_PRIVATE);
			servercallJSON = new JSONArray();
			isCategoryChanged = false;
			callindex = -1;
		}

		/**
		 * A missing selection or "All Employees" matches every employee. Otherwise the name must
		 * equal the selected text exactly, with case counting.
		 */
		public boolean isValidEmployee(String emp) {
			if(empspinner.getSelectedItem() == null){
				return true;
			}
			String emptext = (String) empspinner.getSelectedItem();
			if (emptext.equals("All Employees")) {
				return true;
			} else {
				if(emptext.equals(emp))
					return true;
				else return false;
			}
		}

		/**
		 * Runs on the UI thread before loading. progressDialog must already exist, because it is
		 * shown here.
		 */
		protected void onPreExecute() {
			message = "";
			refresh_icon = "hide";
			progressDialog.show();
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Please wait data is loading");
			// getData() is null until data has been set once, so values are cleared only when
			// there are some.
			if (pieChart.getData() != null)
				pieChart.getData().clearValues();
			pieChart.clear();
			( container.findViewById(R.id.re_pro_bar1)).setVisibility(View.VISIBLE);
			(container.findViewById(R.id.bar_chart)).setVisibility(View.GONE);
			more_option_report = container.findViewById(R.id.more_option_report);
			report_details = container.findViewById(R.id.report_details);
			report_details.setVisibility(View.GONE);
			// Report controls stay disabled and dimmed while data loads, so a second request can't
			// start mid-load.
			more_option_report.setVisibility(View.GONE);
			(container.findViewById(R.id.current_month_layout)).setClickable(false);
			(container.findViewById(R.id.first_quarter_layout)).setClickable(false);
			(container.findViewById(R.id.last_quarter_layout)).setClickable(false);
			(container.findViewById(R.id.selectMonth)).setClickable(false);
			(container.findViewById(R.id.current_year_layout)).setClickable(false);
			(container.findViewById(R.id.pdfgeneration)).setEnabled(false);
			(container.findViewById(R.id.im_chat_option)).setEnabled(false);
			(container.findViewById(R.id.create)).setEnabled(false);

			(container.findViewById(R.id.xlsgeneration)).setEnabled(false);
			(container.findViewById(R.id.emailgeneration)).setEnabled(false);
			((ImageView) container.findViewById(R.id.emailgeneration)).setAlpha(40);
			((ImageView) container.findViewById(R.id.pdfgeneration)).setAlpha(40);
			((ImageView) container.findViewById(R.id.xlsgeneration)).setAlpha(40);
			((ImageView) container.findViewById(R.id.im_chat_option)).setAlpha(40);
			((ImageView) container.findViewById(R.id.create)).setAlpha(40);
			// setAlpha(int) takes 0 to 255, so 40 dims the icons to about 16% opacity.
			super.onPreExecute();
		}

	}

	public class GeneratePdf extends AsyncTask<Void, Void, Void> {

		/**
		 * The chart snapshot is taken here on the UI thread, because views may only be touched
		 * there. chart.jpg is therefore written before doInBackground starts.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			// Keeps the path up to and including the last '/'. For ".../PDF/Numreceipt_Report.pdf"
			// it shows ".../PDF/".
			String toastString = "PDF is being generated and will be stored in " + pdfstoredlocation.substring(0, pdfstoredlocation.lastIndexOf("/") + 1);
			if (!isvalidedchart)
				toastString = toastString + "\nChart will not be embedded in PDF, as some categories are not selected.";
			// Two long toasts are queued, so the message stays up twice as long.
			for (int i = 0; i < 2; i++)
				Toast.makeText(mContext, toastString, Toast.LENGTH_LONG).show();
			((ImageView) container.findViewById(R.id.pdfgeneration)).setVisibility(View.GONE);
			(container.findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);

			Bitmap chartbitmap = null;
			// With no stored type the bar path runs. Only "Pie", in any case, takes the pie path.
			String chattype = getContext().getSharedPreferences("Settings", mContext.MODE_PRIVATE).getString("chart_type", "Bar");
			if (chattype.equalsIgnoreCase("Pie")) {
				com.github.mikephil.charting.charts.PieChart chart_view_pie = (com.github.mikephil.charting.charts.PieChart) container.findViewById(R.id.pie_chart);
				// Clears any highlighted slice so the snapshot shows the plain chart.
				chart_view_pie.getOnTouchListener().setLastHighlighted(null);
				chart_view_pie.highlightValues(null);
				chart_view_pie.notifyDataSetChanged();
				chart_view_pie.invalidate();
				com.github.mikephil.charting.charts.PieChart wv = container.findViewById(R.id.pie_chart);
				// The background is white only for the capture and goes back to report_blue right
				// after. Keep this order, or the snapshot gets the blue background.
				wv.setBackgroundColor(getResources().getColor(R.color.white));
				// Turning the cache off and on throws away the old cache, so buildDrawingCache
				// draws a fresh one.
				wv.setDrawingCacheEnabled(false);
				wv.setDrawingCacheEnabled(true);
				wv.buildDrawingCache();
				Bitmap bitmap1 = wv.getDrawingCache(); // get the visible screen data

				wv.setBackgroundColor(getResources().getColor(R.color.report_blue));
				RelativeLayout re_lay_report = container.findViewById(R.id.RelativeLayout1);
				re_lay_report.setBackgroundColor(getResources().getColor(R.color.white));
				re_lay_report.setDrawingCacheEnabled(false);
				re_lay_report.setDrawingCacheEnabled(true);
				// UNSPECIFIED gives the panel its natural size. If measuring yields zero, a
				// 420x620 layout is used so the cache is not empty.
				re_lay_report.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				int width = re_lay_report.getMeasuredWidth();
				int height = re_lay_report.getMeasuredHeight();
				if (width != 0 && height != 0)
					re_lay_report.layout(0, 0, width, height);
				else
					re_lay_report.layout(0, 0, 420, 620);
				re_lay_report.buildDrawingCache();

				Bitmap bitmap2 = re_lay_report.getDrawingCache();
				re_lay_report.setBackgroundColor(getResources().getColor(R.color.report_blue));

				LinearLayout ll = container.findViewById(R.id.chart_layout);
				// With no entries, only the bar chart's own bitmap is exported, without the side
				// panel.
				if (entries.size() == 0) {
					BarChart ll_new = container.findViewById(R.id.bar_chart);
					ll.setBackgroundColor(getResources().getColor(R.color.white));
					Bitmap bitmap = ll_new.getChartBitmap();
					ll.setBackgroundColor(getResources().getColor(R.color.report_blue));
					chartbitmap = bitmap;

				} else {
					barchart_visiblity = false;
					// Sizes the canvas to hold both captures side by side, as tall as the taller
					// one. Example: 500x400 and 300x600 give 800x600. If either capture is null
					// the width falls back to 1061.
					int chartWidth = 0, chartHeight = 420;
					if (bitmap1 != null & bitmap2 != null) {
						if (bitmap1.getWidth() > bitmap2.getWidth()) {
							chartWidth = bitmap1.getWidth() + bitmap2.getWidth();
							chartHeight = bitmap1.getHeight();
						} else {
							chartWidth = bitmap2.getWidth() + bitmap2.getWidth();
							chartHeight = bitmap1.getHeight();
						}
						if (bitmap1.getHeight() > bitmap2.getHeight())
							chartHeight = bitmap1.getHeight();
						else
							chartHeight = bitmap2.getHeight();
					} else
						chartWidth = 1061;
					chartbitmap = Bitmap.createBitmap(chartWidth, chartHeight, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(chartbitmap);
					canvas.drawColor(Color.WHITE);


					canvas.drawBitmap(bitmap1, 0f, 0f, null);


					if (bitmap1 == null || bitmap1.isRecycled()) {
						wv.setBackgroundColor(getResources().getColor(R.color.white));
						wv.setDrawingCacheEnabled(false);
						wv.setDrawingCacheEnabled(true);
						wv.buildDrawingCache();
						bitmap1 = wv.getDrawingCache(); // get the visible screen data
						wv.setBackgroundColor(getResources().getColor(R.color.report_blue));
					}
					if (bitmap2 == null || bitmap2.isRecycled()) {
						RelativeLayout re_lay_report_new = container.findViewById(R.id.RelativeLayout1);
						re_lay_report_new.setBackgroundColor(getResources().getColor(R.color.white));
						re_lay_report_new.setDrawingCacheEnabled(false);
						re_lay_report_new.setDrawingCacheEnabled(true);
						re_lay_report_new.buildDrawingCache();
						bitmap2 = re_lay_report_new.getDrawingCache();
						re_lay_report_new.setBackgroundColor(getResources().getColor(R.color.report_blue));
					}
					canvas.drawBitmap(bitmap2, bitmap1.getWidth(), 0f, null);

				}

			} else {

				if (entries.size() == 0) {
					LinearLayout ll = container.findViewById(R.id.chart_layout);
					BarChart ll_new = container.findViewById(R.id.bar_chart);
					ll.setBackgroundColor(getResources().getColor(R.color.white));
					Bitmap bitmap = ll_new.getChartBitmap();
					ll.setBackgroundColor(getResources().getColor(R.color.report_blue));
					chartbitmap = bitmap;

				} else {
					barchart_visiblity = true;
					LinearLayout ll = container.findViewById(R.id.chart_layout);
					ll.setBackgroundColor(getResources().getColor(R.color.white));
					BarChart bch_chart_view = container.findViewById(R.id.bar_chart);
					bch_chart_view.setDrawingCacheEnabled(false);
					bch_chart_view.setDrawingCacheEnabled(true);
					bch_chart_view.buildDrawingCache();
					Bitmap bitmap1 = bch_chart_view.getDrawingCache(); // get the visible screen data

					RelativeLayout re_lay_report = container.findViewById(R.id.RelativeLayout1);
					re_lay_report.setBackgroundColor(getResources().getColor(R.color.white));
					re_lay_report.setDrawingCacheEnabled(false);
					re_lay_report.setDrawingCacheEnabled(true);
					re_lay_report.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int width = re_lay_report.getMeasuredWidth();
					int height = re_lay_report.getMeasuredHeight();
					if (width != 0 && height != 0)
						re_lay_report.layout(0, 0, width, height);
					else
						re_lay_report.layout(0, 0, 420, 620);
					re_lay_report.buildDrawingCache();

					Bitmap bitmap2 = re_lay_report.getDrawingCache();


					bitmap2 = Bitmap.createBitmap(bitmap2);
					re_lay_report.setBackgroundColor(getResources().getColor(R.color.report_blue));
					ll.setBackgroundColor(getResources().getColor(R.color.report_blue));

					int chartWidth = 0, chartHeight = 420;
					if (bitmap1 != null & bitmap2 != null) {
						if (bitmap1.getWidth() > bitmap2.getWidth()) {
							chartWidth = bitmap1.getWidth() + bitmap2.getWidth();
							chartHeight = bitmap1.getHeight();
						} else {
							chartWidth = bitmap2.getWidth() + bitmap2.getWidth();
							chartHeight = bitmap1.getHeight();
						}
						if (bitmap1.getHeight() > bitmap2.getHeight())
							chartHeight = bitmap1.getHeight();
						else
							chartHeight = bitmap2.getHeight();
					} else
						chartWidth = 1061;
					chartbitmap = Bitmap.createBitmap(chartWidth, chartHeight, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(chartbitmap);
					canvas.drawColor(Color.WHITE);


					canvas.drawBitmap(bitmap1, 0f, 0f, null);


					canvas.drawBitmap(bitmap2, bitmap1.getWidth(), 0f, null);
				}
			}


			// If this write fails, the exception is only printed and doInBackground still runs.
			if (chartbitmap != null) {
				try {


					String root = Environment.getExternalStorageDirectory().toString();
					File myDir = new File(root + "/" + Global.APP_FOLDER + "/PDF/");
					myDir.mkdirs();


					File file = new File(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/" + "chart.jpg");
					OutputStream fileOutputStream = new FileOutputStream(file);
					chartbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
					if (chartbitmap != null) {
						// The bitmap is no longer needed once compressed, so its pixel memory is
						// freed before the stream closes.
						chartbitmap.recycle();
						chartbitmap = null;
					}

					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		protected Void doInBackground(Void... voids) {
			generatepdf("One");
			return null;
		}

		/**
		 * Runs on the UI thread after generatepdf returns. It restores the PDF icon and opens the
		 * file in a viewer.
		 */
		protected void onPostExecute(Void unused) {
			Context context = getContext();
			try {
				((ImageView) container.findViewById(R.id.pdfgeneration)).setVisibility(View.VISIBLE);
				(container.findViewById(R.id.progressBar1)).setVisibility(View.GONE);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				File file = new File(pdfstoredlocation);
				Uri uri = Uri.fromFile(file);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP);

				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					if (context != null) {
						uri = FileProvider.getUriForFile(
								context,
								context.getApplicationContext()
										.getPackageName() + ".provider", file);
						intent.setDataAndType(uri, "application/pdf");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}


				} else {
					intent.setDataAndType(uri,
							"application/pdf");

				}
				// setFlags replaces every flag set so far. Only NO_HISTORY and the read grant
				// added next remain.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				PieChart.this.startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
				// Showing a dialog on a finishing activity would fail, so the alert is skipped
				// then.
				if (!((Activity) mContext).isFinishing()) {
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
					// A null context means the fragment was detached. Otherwise the failure is
					// taken to mean no app can view PDFs.
					if (context != null) {
						alert.setTitle("PDF Reader not Found");
						alert.setMessage("Please install a valid PDF reader app from GooglePlay to view the PDF document.");
					} else {
						alert.setTitle("Cannot generate PDF report");
						alert.setMessage("Please move to report page to generate PDF Report.");
					}
					alert.setNegativeButton("Ok", null);
					alert.create().show();
				}
			}
			super.onPostExecute(unused);
		}
	}


    boolean isvalidedchart = true;
    LinearLayout current_month_layout, current_year_layout, first_quarter_layout, last_quarter_layout,report_details;
    String refresh_icon = "show";
    TextView more_option_report;
    static int i = 1;
    boolean isCategoryChanged;
    Spinner empspinner = null;
    ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
    /**
     * Fixed output path, built once when the class loads. The toast and the viewer intent both
     * read it.
     */
    private static String pdfstoredlocation = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/" + "Numreceipt_Report.pdf";

	static boolean barchart_visiblity = true;
}
