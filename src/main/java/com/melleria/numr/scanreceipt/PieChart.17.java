package com.melleria.numr.scanreceipt;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import io.fabric.sdk.android.services.concurrency.AsyncTask;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// Chart fragment. ComposeEmail builds a chart image and saves it as a JPEG
// before the email share is opened.
public class PieChart extends Fragment {

	String id = "";

	Map<String, String> optionforcomprosemail = new HashMap<String, String>();
	
	Context mContext = null;

	ViewGroup container = null;

	ArrayList<BarEntry> entries = new ArrayList<>();

	/**
	 * Runs all its work in onPreExecute, on the UI thread, because it reads and resizes views; it
	 * captures the chart on screen and writes it to chart.jpg.
	 */
	public class ComposeEmail extends android.os.AsyncTask<Void, Void, Void> {

		private Context context;

		public ComposeEmail(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Bitmap bitmap = null;

			if (optionforcomprosemail.containsKey("Excel-My Template")) {
				if (MainActivity.userXlsTemplateName.equals("NO")) {
					Toast.makeText(
							mContext,
							"You do not have an XLS template uploaded. Please login to www.app-portal.example and upload an XLS template.",
							Toast.LENGTH_SHORT).show();
				}
			}

			// When the only selected option is "Excel-My Template" and no template is uploaded,
			// the zipping message is held back so only the missing-template message shows.
			if (optionforcomprosemail.size() == 1) {

				if (optionforcomprosemail.containsKey("Excel-My Template")
						&& MainActivity.userXlsTemplateName.equals("NO")) {
					// the missing template was already reported above
				} else {
					Toast.makeText(
							mContext,
							"Receipt images are getting zipped and "
									+ "'Email Share will be opened shortly",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
						mContext,
						"Receipt images are getting zipped and " 
								+ "'Email Share will be opened shortly",
						Toast.LENGTH_LONG).show();
			}

			ImageView mView3 = (ImageView) container
					.findViewById(R.id.emailgeneration);
			mView3.setVisibility(android.view.View.GONE);

			ProgressBar progressBar3 = (ProgressBar) container
					.findViewById(R.id.progressBar3);
			progressBar3.setVisibility(android.view.View.VISIBLE);

			ProgressBar progressBar1 = (ProgressBar) container
					.findViewById(R.id.re_pro_bar1);

			// capture the shown chart as an image
			bitmap = null;

			SharedPreferences sp = getContext().getSharedPreferences(

			"Settings", mContext.MODE_PRIVATE);
			// Missing setting defaults to "Bar"; any value other than "Pie" (case ignored) takes
			// the bar path.
			String charttype = sp.getString("chart_type", "Bar");

			if (charttype.equalsIgnoreCase("Pie")) {

				com.github.mikephil.charting.charts.PieChart pichart = (com.github.mikephil.charting.charts.PieChart) container
						.findViewById(R.id.pie_chart);
				// Clear any selected slice so the captured image shows the chart without a
				// highlight.
				pichart.getOnTouchListener().setLastHighlighted(null);
				pichart.highlightValues(null);
				pichart.notifyDataSetChanged();
				pichart.invalidate();

				final com.github.mikephil.charting.charts.PieChart pichart1 = (com.github.mikephil.charting.charts.PieChart) container
						.findViewById(R.id.pie_chart);
				// Background is white only while capturing, so the image gets white instead of
				// report_blue; it is restored right after.
				pichart1.setBackgroundColor(getResources()
						.getColor(R.color.white));
				// Turning the cache off and on discards an old cache so buildDrawingCache renders
				// the current state.
				pichart1.setDrawingCacheEnabled(false);
				pichart1.setDrawingCacheEnabled(true);
				pichart1.buildDrawingCache();
				Bitmap bm1 = pichart1.getDrawingCache();
				pichart1.setBackgroundColor(getResources().getColor(
						R.color.report_blue));

				final RelativeLayout ll2 = (RelativeLayout) container
						.findViewById(R.id.RelativeLayout1);
				ll2.setBackgroundColor(getResources().getColor(R.color.white));
				ll2.setDrawingCacheEnabled(false);
				ll2.setDrawingCacheEnabled(true);

				int measuredWidth = 0;
				int measuredHeight = 0;

				// Measure with no size limit to get the layout's natural size; if either side
				// measures 0, a fixed 420x620 layout is used.
				measuredWidth = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				measuredHeight = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				ll2.measure(measuredWidth, measuredHeight);
				measuredWidth = ll2.getMeasuredWidth();
				measuredHeight = ll2.getMeasuredHeight();
				if (measuredWidth != 0 && measuredHeight != 0) {
					ll2.layout(0, 0, measuredWidth, measuredHeight);
				} else {
					ll2.layout(0, 0, 420, 620);
				}
				ll2.buildDrawingCache();
				Bitmap bm2 = ll2.getDrawingCache();
				ll2.setBackgroundColor(getResources().getColor(
						R.color.report_blue));

				LinearLayout ll4 = (LinearLayout) container
						.findViewById(R.id.chart_layout);
				// With no entries, only the bar chart's own bitmap is saved, even in Pie mode.
				if (entries.size() == 0) {
					BarChart mbarchar = (BarChart) container
							.findViewById(R.id.bar_chart);
					ll4.setBackgroundColor(getResources()
							.getColor(R.color.white));
					bitmap = mbarchar.getChartBitmap();
					ll4.setBackgroundColor(getResources().getColor(
							R.color.report_blue));
				} else {
					final int pic_width, pic_height;
					boolean b = (bm1 != null) & (bm2 != null);
					if (b) {

						// Images sit side by side, so the canvas is as tall as the taller one;
						// e.g. bm1 600x400 and bm2 300x500 give 900x500.
						if (bm1.getWidth() > bm2.getWidth()) {
							pic_width = bm1.getWidth() + bm2.getWidth();
						} else {
							pic_width = bm2.getWidth() + bm2.getWidth();
						}
						if (bm1.getHeight() > bm2.getHeight()) {
							pic_height = bm1.getHeight();
						} else {
							pic_height = bm2.getHeight();
						}

					} else {
						// Fixed canvas size when either capture is null.
						pic_width = 1061;
						pic_height = 420;
					}

					bitmap = Bitmap.createBitmap(pic_width, pic_height,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);

					canvas.drawColor(Color.WHITE);
					// Second capture starts at x = first capture's width, both top-aligned.
					canvas.drawBitmap(bm1, 0, 0, null);
					canvas.drawBitmap(bm2, bm1.getWidth(), 0, null);

				}

			} else {

				if (entries.size() == 0) {

					final LinearLayout ll = (LinearLayout) container
							.findViewById(R.id.chart_layout);

					BarChart mbarchar = (BarChart) container
							.findViewById(R.id.bar_chart);

					ll.setBackgroundColor(getResources().getColor(
							R.color.white));

					bitmap = mbarchar.getChartBitmap();

					ll.setBackgroundColor(getResources().getColor(
							R.color.report_blue));

				} else {
					final LinearLayout ll = (LinearLayout) container
							.findViewById(R.id.chart_layout);

					ll.setBackgroundColor(getResources().getColor(
							R.color.white));
					BarChart barchar = (BarChart) container
							.findViewById(R.id.bar_chart);
					barchar.setDrawingCacheEnabled(false);
					barchar.setDrawingCacheEnabled(true);
					barchar.buildDrawingCache();
					Bitmap barbit = barchar.getDrawingCache();

					final RelativeLayout ll2 = (RelativeLayout) container
							.findViewById(R.id.RelativeLayout1);
					ll2.setBackgroundColor(getResources()
							.getColor(R.color.white));
					ll2.setDrawingCacheEnabled(false);
					ll2.setDrawingCacheEnabled(true);

					// Same natural-size measuring as the Pie path, with the same 420x620 fallback.
					int measuredWidth = 0;
					int measuredHeight = 0;

					measuredWidth = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					measuredHeight = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					ll2.measure(measuredWidth, measuredHeight);
					measuredWidth = ll2.getMeasuredWidth();
					measuredHeight = ll2.getMeasuredHeight();
					
					if (measuredWidth != 0 && measuredHeight != 0) {
						ll2.layout(0, 0, measuredWidth, measuredHeight);
					} else {
						ll2.layout(0, 0, 420, 620);
					}

					ll2.buildDrawingCache();
					Bitmap barStack = Bitmap.createBitmap(ll2
							.getDrawingCache());
					ll2.setBackgroundColor(getResources().getColor(
							R.color.report_blue));

					ll.setBackgroundColor(getResources().getColor(
							R.color.report_blue));

					int pic_width, pic_height;

					boolean b = (barbit != null) & (barStack != null);
					if (b) {

						// Width example: barbit 700 wide and barStack 300 wide give 1000; height
						// is then set to the taller of the two.
						if (barbit.getWidth() > barStack.getWidth()) {
							pic_width = barbit.getWidth() + barStack.getWidth();
							pic_height = barbit.getHeight();
						} else {
							pic_width = barStack.getWidth()
									+ barStack.getWidth();
							pic_height = barbit.getHeight();
						}
						if (barbit.getHeight() > barStack.getHeight()) {
							pic_height = barbit.getHeight();
						} else {
							pic_height = barStack.getHeight();
						}

					} else {
						pic_width = 1061;
						pic_height = 420;
					}

					bitmap = Bitmap.createBitmap(pic_width, pic_height,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);

					canvas.drawColor(Color.WHITE);
					canvas.drawBitmap(barbit, 0, 0, null);
					canvas.drawBitmap(barStack, barbit.getWidth(), 0, null);

				}

			}

			FileOutputStream stream = null;

			// Overwrites chart.jpg at JPEG quality 100. FileOutputStream does not create folders,
			// so if the PDF folder is missing the error is only printed and no image is written.
			// The bitmap is recycled after compressing and cannot be drawn again.
			if (bitmap != null) {

				try {
					File file = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ Global.APP_FOLDER + "/PDF/chart.jpg");
					stream = new FileOutputStream(file);
					if (bitmap != null) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						bitmap.recycle();
						stream.flush();
						stream.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		}

	}
}
