package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class PieChart extends Fragment {

    String currencyname = "USD";
    String currencysymbal = "$";
    /**
     * Shared by every instance and indexed in parallel with Global.accTypes.
     */
    public static boolean[] checkSelected;
    /**
     * Every child view is tagged with a MonthSeriesHolder, and the date filters below read those
     * tags.
     */
    public static LinearLayout monthSelector;

    /**
     * The reference month and year for the request and for the current-month and current-year
     * totals.
     */
    public static Calendar cStart_current_month1;
    String start_first_quater, end_first_quater;

    String id = "";
    ListView list = null;
    Activity pieact;
    String result;
    static int i = 1;
    Servercall servercall;
    ScrollView scrollView, scrollview_child;
    Context mContext = null;
    ViewGroup container = null;
    Spinner empspinner = null;
    SharedPreferences settings;
    ArrayList<BarEntry> entries = new ArrayList<>();
    List<Double> list12 = new ArrayList<>();
    List<String> list_cat_split = new ArrayList<>();
    ArrayList<Integer> colors = new ArrayList<Integer>();
    List<PieEntry> entriespiechart = new ArrayList<>();


    public void LoadHighChart() {
        try {
            setCustomLegend();
            final BarChart chart = container.findViewById(R.id.bar_chart);
            final com.github.mikephil.charting.charts.PieChart pieChart = container.findViewById(R.id.pie_chart);
            ProgressBar pbar = (ProgressBar) container.findViewById(R.id.re_pro_bar1);
            pbar = container.findViewById(R.id.re_pro_bar1);
            pbar.setVisibility(View.GONE);
            container.findViewById(R.id.bar_chart).setVisibility(View.VISIBLE);

            SharedPreferences preferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            // Defaults to "Bar". Only a case-insensitive "Pie" shows the pie chart instead.
            String visulaizeReceipt = preferences.getString("chart_type", "Bar" + "");

            if (visulaizeReceipt.equalsIgnoreCase("Pie")) {
                container.findViewById(R.id.bar_chart).setVisibility(View.GONE);
                container.findViewById(R.id.ln_pie_chart).setVisibility(View.VISIBLE);
            } else {
                container.findViewById(R.id.bar_chart).setVisibility(View.VISIBLE);
                container.findViewById(R.id.ln_pie_chart).setVisibility(View.GONE);
            }


            pieChart.getDescription().setEnabled(false);
            pieChart.setExtraOffsets(5, 10, 5, 5);
            pieChart.setDrawMarkers(false);
            pieChart.setDrawMarkerViews(false);

            // Both charts are filled from the same data whatever the chart type setting is, so
            // switching the setting needs only a visibility change.
            if (entries.size() > 0) {
                BarDataSet bardataset = new BarDataSet(entries, "New DataSet 1");
                bardataset.setColors(ColorTemplate.VORDIPLOM_COLORS);
                bardataset.setBarShadowColor(Color.rgb(203, 203, 203));
                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(bardataset);

                XAxis myaxis = chart.getXAxis();
                myaxis.setValueFormatter(new IndexAxisValueFormatter(list_cat_split));
                myaxis.setLabelCount(list_cat_split.size());
                chart.getDescription().setEnabled(false);
                chart.setDrawGridBackground(false);
                chart.setExtraLeftOffset(20);
                chart.setExtraBottomOffset(20);
                chart.setNoDataText("No Receipt data available");
                XAxis xAxis = chart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(true);
                xAxis.enableGridDashedLine(10f, 10f, 0f);
                xAxis.setGridColor(ContextCompat.getColor(getContext(), R.color.black_light));
                xAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.black_light));

                xAxis.setMultiLineLabel(true);

                Typeface ty = Typeface.defaultFromStyle(Typeface.BOLD);
                // This replaces the template colours set when the data set was created. Bars,
                // value text, pie slices and axis labels all share the colors list.
                bardataset.setColors(colors);
                bardataset.setValueTextColors(colors);
                bardataset.setDrawValues(false);
                bardataset.setValueTextSize(1f);
                BarData data = new BarData(dataSets);
                data.setBarWidth(0.08f);
                chart.setData(data);
                chart.setFitBars(true);
                chart.setDoubleTapToZoomEnabled(false);
                chart.setPinchZoom(false);
                chart.setPinchZoom(false);
                chart.setScaleEnabled(false);
                chart.setDoubleTapToZoomEnabled(false);
                xAxis.setCenterAxisLabels(true);

                xAxis.setDrawAxisLine(false);
                chart.setDragEnabled(true);
                chart.getXAxis().setSpaceMin(0.5f);
                chart.getXAxis().setSpaceMax(0.5f);
                xAxis.setYOffset(10);
                // Equal minimum and maximum keep exactly six categories in view, and dragging
                // scrolls through the rest.
                chart.setVisibleXRangeMinimum(6);
                chart.setVisibleXRangeMaximum(6);
                YAxis y = chart.getAxisLeft();
                YAxis yr = chart.getAxisRight();
                yr.setDrawLabels(false);
                chart.getAxisLeft().setTextColor(ContextCompat.getColor(getContext(), R.color.black_light));
                chart.getDescription().setEnabled(false);
                chart.getDescription().setEnabled(false);
                Legend l = chart.getLegend();
                l.setEnabled(false);
                chart.getAxisLeft().setSpaceTop(0f);
                chart.getAxisLeft().setSpaceBottom(0f);
                chart.getAxisLeft().setAxisMinimum(0f);
                chart.getAxisLeft().setAxisMinimum(0f);
                chart.animateY(700);
                // round the first value up to the next multiple of 10 for the axis maximum
                int gf = (int) list12.get(0).doubleValue();
                // Rounds the axis maximum up to a multiple of 10, after truncating toward zero:
                // 47.9 becomes 47, then 50, and 50 stays 50. A negative value such as -3 gives a
                // remainder of -3, so it becomes 10.
                int modulo = gf % 10;
                if (modulo != 0) {
                    gf = gf + (10 - modulo);
                }
                int gf1 = gf;
                float v_data = 0;
                y.setAxisMinimum(v_data);
                y.setAxisMaximum(gf1);
                // Five evenly spaced labels are forced from 0 to the rounded maximum. A maximum of
                // 50 gives steps of 12.5.
                y.setLabelCount(5, true);

                PieDataSet set = new PieDataSet(entriespiechart, "New DataSet 1");
                set.setColors(colors);
                PieData data_pie = new PieData(set);
                pieChart.setData(data_pie);
                pieChart.getDescription().setEnabled(false);
                pieChart.getLegend().setEnabled(false);
                set.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

                set.setDrawValues(false);

                pieChart.setDrawHoleEnabled(true);
                pieChart.setHoleRadius(60f);
                pieChart.setTransparentCircleRadius(68f);
                pieChart.setTransparentCircleColor(ContextCompat.getColor(getContext(), R.color.sign_up_tab));
                pieChart.setTransparentCircleAlpha(200);
                pieChart.setHoleColor(ContextCompat.getColor(getContext(), R.color.report_blue));
                pieChart.animateY(1000);

                // Clears any highlight left from earlier data so that a reload does not keep an
                // old slice selected.
                pieChart.getOnTouchListener().setLastHighlighted(null);
                pieChart.highlightValues(null);
                pieChart.invalidate();

                chart.setXAxisRenderer(new ColoredLabelXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT), colors));
                chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        // A new marker is built on each selection so that it uses the current
                        // currency symbol.
                        CustomMarkerView mv = new CustomMarkerView(getContext(), R.layout.marker_layout, currencysymbal);
                        chart.setMarkerView(mv);
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });

                pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        Log.v("VAL SELECTED", "TOUCHED IN : ");
                        if (e == null)
                            return;
                        // The highlight's x is the slice index, and it is used directly as the
                        // child index of the legend table. This only points at the matching row
                        // while the pie entries are in the same order as list_cat_split.
                        int position = (int) h.getX();
                        piechart_highligt(position, true);
                        if (position >= 0) {
                            for (int i = 0; i < colors.size(); i++) {
                            }
                            h.getX();
                        }
                    }

                    @Override
                    public void onNothingSelected() {
                        // Clears every row's background. Position 0 here only affects the scroll
                        // attempt.
                        piechart_highligt(0, false);
                    }
                });

                chart.notifyDataSetChanged();
            } else {

                // With no entries both charts are emptied, and the bar chart is left visible
                // whatever the chart type setting is.
                chart.clear();
                chart.notifyDataSetChanged();
                chart.invalidate();
                pieChart.clear();
                pieChart.notifyDataSetChanged();
                pieChart.invalidate();

                pbar = (ProgressBar) container.findViewById(R.id.re_pro_bar1);
                pbar.setVisibility(View.GONE);
                container.findViewById(R.id.bar_chart).setVisibility(View.VISIBLE);
                container.findViewById(R.id.ln_pie_chart).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCustomLegend() {
        TableLayout table = container.findViewById(R.id.table_chart);
        // Rows are rebuilt in list_cat_split order. The pie listener relies on that order to find
        // a row by slice index.
        table.removeAllViews();
        for (int i1 = 0; i1 < list_cat_split.size(); i1++) {
            int color = Cater_Icon_color(i1);
            TableRow row = new TableRow(getContext());
            TextView label = new TextView(getContext());
            label.setPadding(20, 5, 10, 5);

            if (!(list_cat_split.get(i1).replace(".", "").length() > 15)) {
                label.setText(list_cat_split.get(i1));
            } else {
                // Names longer than 15 characters, not counting dots, are split at the midpoint
                // onto two lines. A 21-character name gives 10 characters, then 11.
                label.setText(list_cat_split.get(i1).substring(0, list_cat_split.get(i1).length() / 2) + "\n" + list_cat_split.get(i1).substring(list_cat_split.get(i1).length() / 2));
            }

            label.setTextColor(color);
            label.setGravity(Gravity.START);
            row.addView(label);
            // list12 is read with the same index as list_cat_split, so it must hold at least as
            // many values as there are categories.
            String formal = String.format(currencysymbal + " %.2f", list12.get(i1));
            TextView amount = new TextView(getContext());
            amount.setText(formal);
            amount.setPadding(10, 5, 10, 5);
            amount.setTextColor(color);
            amount.setGravity(Gravity.END);
            row.addView(amount);
            table.addView(row);
        }
    }

    private void piechart_highligt(int position, Boolean highlight) {
        TableLayout table = container.findViewById(R.id.table_chart);
        View vi = table.getChildAt(position);
        try {
            // An out-of-range position gives a null row, and the resulting exception sends the
            // outer scroll view back to the top instead.
            scrollview_child.scrollTo(0, vi.getTop());
        } catch (Exception e) {
            scrollView.scrollTo(0, 0);
            scrollView.pageScroll(ScrollView.FOCUS_UP);
            scrollView.smoothScrollTo(0, 0);
        }

        // Exactly one row gets a white background and the rest are made transparent.
        if (highlight) {
            for (int i = 0; i < table.getChildCount(); i++) {
                View view = table.getChildAt(i);
                if (i == position) {
                    view.setBackgroundColor(getResources().getColor(android.R.color.white));
                } else {
                    view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
            }
        } else {
            for (int i = 0; i < table.getChildCount(); i++) {
                View row = table.getChildAt(i);
                row.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        }
    }


    class MonthSeriesHolder {
        int monthValue = 0;
        int yearValue = 0;
        boolean isSelected = true;
    }


    public static boolean isValidDate(String dateExtracted) {
        // A two-digit year pattern. Text that does not parse, or that matches no selected month,
        // gives false.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy");
        Date date;
        try {
            date = formatter.parse(dateExtracted);
            for (int i = 0; i < monthSelector.getChildCount(); i++) {
                MonthSeriesHolder holder = (MonthSeriesHolder) monthSelector.getChildAt(i).getTag();
                if (holder.isSelected) {
                    // Date.getMonth is zero-based and getYear counts from 1900, so each holder
                    // must store its month and year the same way. Every child of monthSelector
                    // must carry a MonthSeriesHolder tag.
                    if (holder.monthValue == date.getMonth() && holder.yearValue == date.getYear()) {
                        return true;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isValidate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd KK:mm:ss Z yyyy");
        try {
            for (int i = 0; i < monthSelector.getChildCount(); i++) {
                MonthSeriesHolder holder = (MonthSeriesHolder) monthSelector.getChildAt(i).getTag();
                if (holder.isSelected) {
                    if (holder.monthValue == date.getMonth() && holder.yearValue == date.getYear()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private synchronized void checkVaildAccount() {
        String tempString = settings.getString("selectedacctypes", "");
        ArrayList<String> fromPreferences = new ArrayList<String>(Arrays.asList(tempString.split(",")));
        // Rebuilt to the same length and order as Global.accTypes. Entries from the
        // comma-separated preference must match exactly, because nothing is trimmed.
        checkSelected = new boolean[Global.accTypes.size()];
        for (int i = 0; i < checkSelected.length; i++) {
            checkSelected[i] = false;
            if (fromPreferences.contains(Global.accTypes.get(i))) {
                checkSelected[i] = true;
            }
        }
    }


    public boolean isValidcurrnecy(String c1, String c2) {
        Log.e("", "Default load : " + c1 + ">>" + c2);
        // An exact, case-sensitive match.
        if (c1.equals(c2)) {
            return true;
        }
        return false;
    }

    public boolean isValidEmployee(String str) {
        // No selection, or "All Employees", accepts every name.
        if (this.empspinner.getSelectedItem() == null) {
            return true;
        }
        String item = (String) this.empspinner.getSelectedItem();
        if (item.equals("All Employees")) {
            return true;
        }
        if (item.equals(str)) {
            return true;
        }
        return false;
    }

    private void loadinitiallist() {
        String monthandyear;
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM yyyy");
        String date = sdf2.format(cStart_current_month1.getTime()).toString();
        monthandyear = date;
        SimpleDateFormat tz = new SimpleDateFormat("Z");
        String offset = "GMT+00:00";
        try {
            String current_timezone_name = tz.format(new Date(System.currentTimeMillis()));
            // Turns the "Z" form into a GMT label, for example "+0530" into "GMT+05:30". If
            // anything throws, the default "GMT+00:00" is kept.
            offset = "GMT" + current_timezone_name.substring(0, 3) + ":" + current_timezone_name.substring(3, current_timezone_name.length());
        } catch (Exception e) {

        }

        String passinguserPID = MainActivity.sUserPID;
        // Only the timezone is URL-encoded, so its "+" is not read as a space by the server.
        String url = "dateandyear=" + monthandyear + "&userPID=" + passinguserPID + "&timezone=" + URLEncoder.encode(offset);
        this.servercall = new Servercall();
        this.servercall.setCallIndex(32, mContext);
        this.servercall.execute(url);
    }

    void Total_For_Current_Month(final String result) {
        // Runs on the UI thread because it writes to views. An empty, "" or "null" result shows
        // 0.00.
        pieact.runOnUiThread(new Runnable() {
            public void run() {
                Double Total = 0.0d;

                if (result != null && !result.equals("") && !result.equals("null")) {
                    try {
                        JSONArray jarray = new JSONArray(result);
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jobj = jarray.getJSONObject(i);
                            // A row with a Date but no Currency throws JSONException, which ends
                            // the loop. Rows already added stay in the displayed total.
                            if (jobj.has("Date") && isValidcurrnecy(jobj.getString("Currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString()) && isValidDatefor_Current_Month(jobj.getString("Date").trim())) {

                                String amount = jobj.getString("Toatl").toString();
                                Total += Double.valueOf(jobj.getDouble("Toatl")).doubleValue();
                            }
                        }
                    } catch (JSONException E) {
                        E.printStackTrace();
                    }
                }
                String str = String.format("%.2f", new Object[]{Total});
                TextView textView = (TextView) container.findViewById(R.id.current_month_value);
                textView.setText(Global.getCurrencySymbol(currencyname) + " " + String.valueOf(str));
            }
        });
    }

    public boolean isValidDatefor_Current_Month(String str) {
        int currentYear;
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date exp_date = formatter.parse(str);
            currentYear = cStart_current_month1.get(Calendar.YEAR);
            int currentMonth = cStart_current_month1.get(Calendar.MONTH);
            int expdateMonth = exp_date.getMonth();
            int expyearMonth = exp_date.getYear();

            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            cal.setTime(exp_date);
            int expdateYear = cal.get(Calendar.YEAR);


            // Date.getMonth and Calendar.MONTH are both zero-based, and both read the default
            // timezone, so the same month compares equal.
            if ((cStart_current_month1.get(Calendar.MONTH)) == (exp_date.getMonth()) && (currentYear) == (expdateYear)) {
                return true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    void Total_First_quater(final String result) {
        pieact.runOnUiThread(new Runnable() {
            public void run() {
                Double Total = 0.0d;
                String start_date_str = start_first_quater;
                String end_date_str = end_first_quater;
                if (result != null && !result.equals("") && !result.equals("null")) {
                    try {
                        JSONArray jarray = new JSONArray(result);
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jobj = jarray.getJSONObject(i);
                            // Counts rows whose date falls between the quarter bounds inclusively
                            // and whose currency matches the one shown.
                            if (jobj.has("Date") && WithIn_Range(jobj.getString("Date").trim(), start_first_quater, end_first_quater) && isValidcurrnecy(jobj.getString("Currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString())) {
                                Total += Double.valueOf(jobj.getDouble("Toatl")).doubleValue();
                            }
                        }
                    } catch (JSONException E) {
                        E.printStackTrace();
                    }
                }
                String str = String.format("%.2f", new Object[]{Total});
                TextView textView = (TextView) container.findViewById(R.id.frst_quater_month_value);
                textView.setText(Global.getCurrencySymbol(currencyname) + " " + str);
            }
        });
    }

    public Boolean WithIn_Range(String inputDate, String start_date, String end_date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Integer year = Calendar.getInstance().get(Calendar.YEAR);
        try {
            Date start = sdf.parse(start_date);
            Date end = sdf.parse(end_date);
            Date input = sdf.parse(inputDate);
            String inputDet = sdf.format(input);
            // Both ends are inclusive. Every value is parsed with the same day-only pattern, so
            // comparing the formatted strings matches equal days.
            if ((input.after(start) && input.before(end)) || inputDet.equals(sdf.format(start)) || inputDet.equals(sdf.format(end))) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public Boolean WithIn_Range_quater(String inputDate, String start_date, String end_date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Integer year = Calendar.getInstance().get(Calendar.YEAR);
        try {
            Date start = sdf.parse(start_date);
            Date end = sdf.parse(end_date);
            Date input = sdf.parse(inputDate);
            // All three dates are parsed at midnight from the same pattern, so equals catches the
            // start and end days and the range is inclusive.
            if ((input.after(start) && input.before(end)) || input.equals(start) || input.equals(end)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    String Total_For_Current_Year(final String result) {
        pieact.runOnUiThread(new Runnable() {
            public void run() {
                Double Total = 0.0d;

                final SimpleDateFormat sdfAmerica = new SimpleDateFormat("dd/MM/yyyy");

                if (result != null && !result.equals("") && !result.equals("null")) {
                    try {
                        JSONArray jarray = new JSONArray(result);
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jobj = jarray.getJSONObject(i);
                            if (jobj.has("Date")) {
                                Date exp_date = null;

                                try {
                                    exp_date = sdfAmerica.parse(jobj.getString("Date"));

                                    Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                                    cal.setTime(exp_date);
                                    int expdateYear = cal.get(Calendar.YEAR);

                                    // Only the year is compared with the reference calendar, so
                                    // every month of that year counts.
                                    if ((cStart_current_month1.get(Calendar.YEAR)) == expdateYear && isValidcurrnecy(jobj.getString("Currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString())) {
                                        Total += Double.valueOf(jobj.getDouble("Toatl")).doubleValue();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception E) {
                        E.printStackTrace();
                    }
                }
                String str = String.format("%.2f", new Object[]{Total});
                TextView textView = (TextView) container.findViewById(R.id.current_year_value);
                textView.setText(Global.getCurrencySymbol(currencyname) + " " + String.valueOf(str));
            }
        });

        // This fixed string is returned as soon as the runnable is posted, possibly before the
        // total is written, so callers get no total from it.
        return "kkk";
    }

    public boolean isValidDatefor_Current_Year(String str) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date exp_date = formatter.parse(str);
            int currentYear = cStart_current_month1.get(Calendar.YEAR);
            int expdateYear;
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            cal.setTime(exp_date);
            expdateYear = cal.get(Calendar.YEAR);

            // Only the year matters, read in the default timezone.
            if ((currentYear) == (expdateYear)) {
                return true;
            }
            return false;

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    private Boolean AccoutypeUpdate() {
        // When the list is missing, it is refreshed and the caller is told to continue.
        if (Global.accTypes == null) {
            Global.updateValues();
            return true;
        }
        if (Global.accTypes == null) {
            if (!Global.dc.isConnectingToInternet()) {
                Toast.makeText(mContext,
                        mContext.getResources().getString(
                                R.string.txt_errormsg_nointernet),
                        Toast.LENGTH_LONG).show();
                return false;
            }

            new android.os.AsyncTask<String, String, String>() {
                ProgressDialog dialog = null;
                String result = "";

                @Override
                protected void onPreExecute() {
                    dialog = ProgressDialog.show(getContext(), "",
                            "Please wait", true);
                    dialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... arg0) {
                    Global.doLoginCall();
                    return result;
                }

                @Override
                protected void onPostExecute(final String result) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }.execute();
        }
        return true;
    }

    public boolean isValidAccountType(String str) {
        if (Global.accTypes == null) {
            if (!AccoutypeUpdate()) {
                return false;
            }
            for (int i = 0; i < Global.accTypes.size(); i++) {
                if (str.equals(Global.accTypes.get(i))) {
                    return checkSelected[i];
                }
            }
        } else {
            for (int i2 = 0; i2 < Global.accTypes.size(); i2++) {
                if (str.equals(Global.accTypes.get(i2))) {
                    // An empty selection array is rebuilt from preferences before indexing. Any
                    // other length is assumed to match Global.accTypes.
                    if (checkSelected.length == 0) {
                        checkVaildAccount();
                    }
                    return checkSelected[i2];
                }
            }
        }
        // A type not found in Global.accTypes is treated as unselected.
        return false;
    }
}
