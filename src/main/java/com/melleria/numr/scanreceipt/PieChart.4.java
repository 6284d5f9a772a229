package com.melleria.numr.scanreceipt;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.github.mikephil.charting.data.BarEntry;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.services.concurrency.AsyncTask;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Report screen with pie and bar charts, date-range selection and PDF, XLS and email export.
 * createView expects mContext and container to be set before it runs, because both are used from
 * its first lines.
 */
public class PieChart extends Fragment {

    Context mContext = null;
    ViewGroup container = null;
    Spinner empspinner = null;
    DateRange thismdaterange = null;
    DateRange thisqudaterange = null;
    DateRange lastqudaterange = null;
    DateRange thisyeardaterange = null;
    DateRange selecteddaterange = null;
    /**
     * 1 while a finger is down on one of the three series views, 0 otherwise. All three touch
     * listeners share this field, so a move on any of them is honoured after a down on any of
     * them.
     */
    int mode = 0;
    SharedPreferences settings;
    FirebaseAnalytics firebaseAnalytics;
    SimpleDateFormat sdf;
    SimpleDateFormat sdff;
    /**
     * Reset to "NO" before each email attempt.
     */
    String composeEmailError = "NO";
    String datformat = "dd-MMM-yyyy hh:mm:ss a";
    HashMap<String, String> pdf_currency = new HashMap<String, String>();
    private String selected_value = "";
    /**
     * The chart toggle checks its size: when it is empty, the bar chart stays visible on switching
     * to pie.
     */
    ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
    String HeaderTxt = "";
    String id = "";
    boolean isCategoryChanged;
    int mYear1, mMonth1, mDay1, mYear2, mMonth2, mDay2;
    Calendar startCalender, endCalender;
    public static Calendar current_month;
    public static LinearLayout monthSelector;
    LinearLayout current_month_layout, first_quarter_layout, last_quarter_layout, current_year_layout, spinner_text_layout;

    JSONArray incomeArray;

    android.app.ProgressDialog progressDialog;


    View.OnTouchListener ote = null;
    View.OnTouchListener otl = null;
    View.OnTouchListener otsc = null;

    /**
     * Static, so the chosen range is shared by every PieChart instance and outlives a single view.
     * Almost every range handler writes both of these before it calls report_data or
     * filterForDateRangeSelected, and the date pickers compare against them.
     */
    static Date first_date;
    static Date last_date;
    static int i = 1;
    /**
     * Reset to 0 at the end of every gesture by all three touch listeners.
     */
    int lastchangedviewid = 0;

    /**
     * Set to true whenever a picked start or end date sends the range through
     * addMonthSeries(false) instead of report_data. Nothing in this method sets it back to false.
     */
    static boolean custom_start;

    /**
     * Start and end of a range. It is a plain holder with no checks, and either field may be null.
     */
    private class DateRange {
        Date mEndDate;
        Date mStartDate;
    }


    /**
     * Builds the whole screen: ads, currency map, touch listeners, date pickers, quick-range
     * buttons, presets, export buttons and the currency chooser. The initial series is drawn only
     * at the end, after every listener and default range is in place.
     */
    public void createView() {
        setSpinnerorAcctype();
        progressDialog = new android.app.ProgressDialog(mContext);
        container.findViewById(R.id.status_icon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the status icon opens empspinner as though the spinner itself had been
                // tapped.
                empspinner.performClick();
            }
        });

        // Settings is the preference file that every plan, format, chart and currency setting
        // below is read from.
        settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        datformat = settings.getString("Select Date format", "dd-MMM-yyyy hh:mm:ss a");

        // Users with plususeradvertisements set get no banner. Everyone else gets a 50dp-high
        // banner added to banner_container. The listener callbacks are empty, so load errors go
        // unreported.
        if (settings.getBoolean("plususeradvertisements", false)) {
            container.findViewById(R.id.banner_container).setVisibility(View.GONE);
        } else {
            AdView adView = new AdView(mContext, mContext.getResources().getString(R.string.facebook_ad_key), AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = (LinearLayout) container.findViewById(R.id.banner_container);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            adView.loadAd();
        }

        try {
            // The PDF currency map is read off the UI thread from the cached file callindex0.
            // Under "response", "allpdfcurrrency" holds a JSON object encoded as a string, so it
            // is parsed a second time, and each key is copied into pdf_currency. Any read or parse
            // failure is only printed and leaves the map as it was.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {

                        String responeResult = Global.readFile("cache", "callindex0");
                        JSONObject mainObject = new JSONObject(responeResult);
                        JSONObject jsonObject = mainObject.getJSONObject("response");
                        if (jsonObject.has("allpdfcurrrency")) {
                            JSONObject pdfjsonArray = new JSONObject(jsonObject.getString("allpdfcurrrency"));
                            Iterator<String> iter = pdfjsonArray.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                pdf_currency.put(key, pdfjsonArray.getString(key));
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    return null;
                }

            }.execute();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        monthSelector = (LinearLayout) container.findViewById(R.id.selectmonth);

        // Touch handler for the series view. The action is masked with ACTION_MASK, so secondary
        // fingers arrive as ACTION_POINTER_DOWN/UP and are ignored; only the first finger drives
        // the gesture. Returning true for every event, ACTION_DOWN included, is what keeps the
        // later MOVE and UP events coming to this listener. Returning false on DOWN would end the
        // gesture there.
        ote = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // handle touch events here
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mode = 1;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    // Release does one last update at the lift point, clears lastchangedviewid and
                    // starts a new Signin task. The reload therefore runs once per gesture, not on
                    // every move.
                    case MotionEvent.ACTION_UP:
                        mode = 0;

                        updateSeriesView(v, event);
                        lastchangedviewid = 0;
                        Signin login = new Signin();
                        login.execute("null");

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == 1)
                            updateSeriesView(v, event);
                        break;
                }
                return true;
            }
        };

        // Same gesture rules as ote, applied to the category series. The Signin task started on
        // release is flagged with isCategoryChanged.
        otl = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mode = 1;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_UP:
                        mode = 0;
                        updateCategorySeriesView(v, event);
                        lastchangedviewid = 0;
                        Signin login = new Signin();
                        login.isCategoryChanged = true;
                        login.execute("null");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == 1) updateCategorySeriesView(v, event);
                        break;
                }
                return true;
            }
        };

        // Same gesture rules again, for the sub-category series. Its release also flags
        // isCategoryChanged on the new Signin task.
        otsc = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mode = 1;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_UP:
                        mode = 0;
                        updateSubCategorySeriesView(v, event);
                        lastchangedviewid = 0;
                        Signin login = new Signin();
                        login.isCategoryChanged = true;
                        login.execute("null");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == 1)
                            updateSubCategorySeriesView(v, event);
                        break;
                }
                return true;
            }
        };


        /*earlier data show start from here before user select date*/
        startCalender = Calendar.getInstance();
        // Until a date is picked, the range starts on the 1st of the current month. The start
        // picker opens on mYear1/mMonth1/mDay1. startCalender itself is replaced further down, so
        // these fields, not startCalender, hold the picker's initial date.
        mYear1 = startCalender.get(Calendar.YEAR);
        mMonth1 = startCalender.get(Calendar.MONTH);
        startCalender.set(Calendar.DAY_OF_MONTH, 1);
        mDay1 = startCalender.get(Calendar.DAY_OF_MONTH);

        // Date-only pattern for the labels. The time part is removed by exact text match, so the
        // default "dd-MMM-yyyy hh:mm:ss a" becomes "dd-MMM-yyyy". A stored format that does not
        // end in exactly " hh:mm:ss a" keeps its time fields. The picker callbacks below also read
        // this local.
        String date = datformat.replace(" hh:mm:ss a", "");
        sdf = new SimpleDateFormat(date);
        TextView startdate = (TextView) container.findViewById(R.id.startdate);
        startdate.setText(sdf.format(startCalender.getTime()));

        container.findViewById(R.id.startdatepicker).setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                {

                    DatePickerDialog mDatePicker = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                            mYear1 = selectedYear;
                            mMonth1 = selectedMonth;
                            mDay1 = selectedDay;

                            // startCalender takes the picked day before any plan check runs and
                            // keeps its current time of day. The label and first_date change only
                            // in the branches that accept the date.
                            startCalender.set(mYear1, mMonth1, mDay1);
                            SimpleDateFormat sdf = new SimpleDateFormat(date);


                            // Look-back cutoffs taken from today with hours, minutes and seconds
                            // zeroed: 1, 2, 3 and 10 years back. Milliseconds are left as they
                            // are, so each cutoff can sit a fraction of a second after midnight.
                            Calendar calenderMonth = Calendar.getInstance();
                            calenderMonth.set(Calendar.HOUR_OF_DAY, 0);
                            calenderMonth.set(Calendar.MINUTE, 0);
                            calenderMonth.set(Calendar.SECOND, 0);
                            calenderMonth.add(Calendar.YEAR, -1);
                            Date yearzerodate = calenderMonth.getTime();

                            Calendar calenderMonthsecond = Calendar.getInstance();
                            calenderMonthsecond.set(Calendar.HOUR_OF_DAY, 0);
                            calenderMonthsecond.set(Calendar.MINUTE, 0);
                            calenderMonthsecond.set(Calendar.SECOND, 0);
                            calenderMonthsecond.add(Calendar.YEAR, -2);
                            Date yearnextdate = calenderMonthsecond.getTime();

                            Calendar calenderMonththird = Calendar.getInstance();
                            calenderMonththird.set(Calendar.HOUR_OF_DAY, 0);
                            calenderMonththird.set(Calendar.MINUTE, 0);
                            calenderMonththird.set(Calendar.SECOND, 0);
                            calenderMonththird.add(Calendar.YEAR, -3);
                            Date yearthirddate = calenderMonththird.getTime();

                            Calendar calenderMonth10year = Calendar.getInstance();
                            calenderMonth10year.set(Calendar.HOUR_OF_DAY, 0);
                            calenderMonth10year.set(Calendar.MINUTE, 0);
                            calenderMonth10year.set(Calendar.SECOND, 0);
                            calenderMonth10year.add(Calendar.YEAR, -10);
                            Date yearforthYear = calenderMonth10year.getTime();

                            // 1 January of the current year minus 18 months, which is 1 July two
                            // years earlier; in year Y it gives 1 July of Y-2. An accepted start
                            // on or after this goes through report_data. An older start rebuilds
                            // the month series instead.
                            Calendar calInitial = Calendar.getInstance();
                            calInitial.set(Calendar.HOUR_OF_DAY, 0);
                            calInitial.set(Calendar.MINUTE, 0);
                            calInitial.set(Calendar.SECOND, 0);
                            calInitial.set(Calendar.DAY_OF_YEAR, 1);
                            calInitial.add(Calendar.MONTH, -18);
                            Date initialdate = calInitial.getTime();


                            // each plan may only look back a limited number of years
                            if (!(settings.getString("planType", "FREE").equals("FREE") || settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) || startCalender.getTime().compareTo(yearzerodate) < 0 || endCalender.getTime().compareTo(first_date) < 0) {
                                // BASIC and BUSINESSBASIC: accepted only if the start is at most
                                // two years back and not after the end date.
                                if ((settings.getString("planType", "FREE").equals("BASIC") || settings.getString("planType", "FREE").equals("BUSINESSBASIC")) && startCalender.getTime().compareTo(yearnextdate) >= 0 && endCalender.getTime().compareTo(startCalender.getTime()) >= 0) {
                                    startCalender.set(mYear1, mMonth1, mDay1);
                                    startdate.setText(sdf.format(startCalender.getTime()));

                                    first_date = startCalender.getTime();
                                    // report_data only when the new start is on or after
                                    // initialdate and the stored last_date is not before it.
                                    // Otherwise custom_start is raised and the month series is
                                    // rebuilt.
                                    if (first_date.compareTo(initialdate) >= 0 && last_date.compareTo(first_date) >= 0)
                                        report_data();
                                    else {
                                        custom_start = true;
                                        addMonthSeries(false);
                                    }

                                } else if ((settings.getString("planType", "FREE").equals("PLUS") || settings.getString("planType", "FREE").equals("BUSINESSPLUS")) && startCalender.getTime().compareTo(yearthirddate) >= 0 && endCalender.getTime().compareTo(startCalender.getTime()) >= 0) {
                                    startCalender.set(mYear1, mMonth1, mDay1);
                                    startdate.setText(sdf.format(startCalender.getTime()));
                                    first_date = startCalender.getTime();
                                    if (first_date.compareTo(initialdate) >= 0 && last_date.compareTo(first_date) >= 0)
                                        report_data();
                                    else {
                                        custom_start = true;
                                        addMonthSeries(false);
                                    }
                                } else if ((settings.getString("planType", "FREE").equals("PRO") || settings.getString("planType", "FREE").equals("BUSINESSPRO") || settings.getString("planType", "FREE").equals("ACCOUNTANTPRO")) && first_date.compareTo(yearforthYear) >= 0 && endCalender.getTime().compareTo(startCalender.getTime()) >= 0) {

                                    startCalender.set(mYear1, mMonth1, mDay1);
                                    startdate.setText(sdf.format(startCalender.getTime()));
                                    first_date = startCalender.getTime();
                                    if (first_date.compareTo(initialdate) >= 0 && last_date.compareTo(first_date) >= 0)
                                        report_data();
                                    else {
                                        custom_start = true;
                                        addMonthSeries(false);
                                    }

                                } else if (endCalender.getTime().compareTo(startCalender.getTime()) >= 0) {
                                    if (settings.getString("planType", "FREE").equals("FREE") || settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                                        showUpgradeDialog(settings.getString("planType", "FREE"), "You cannot set date more than one year." + "Please Upgrade to Basic,Plus or Pro", mContext);
                                    } else if (settings.getString("planType", "FREE").equals("BASIC") || settings.getString("planType", "FREE").equals("BUSINESSBASIC")) {
                                        showUpgradeDialog(settings.getString("planType", "FREE"), "You cannot set date more than two years.Please Upgrade to Plus or Pro", mContext);
                                    } else if (settings.getString("planType", "FREE").equals("PLUS") || settings.getString("planType", "FREE").equals("BUSINESSPLUS")) {
                                        showUpgradeDialog(settings.getString("planType", "FREE"), "You cannot set date more than three years.Please Upgrade to Pro", mContext);
                                    } else {
                                        Toast.makeText(mContext, "You cannot set date  more than ten years.", Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(mContext, "Your To date is greater than From date", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                custom_start = true;
                                startCalender.set(mYear1, mMonth1, mDay1);
                                startdate.setText(sdf.format(startCalender.getTime()));
                                first_date = startCalender.getTime();
                                addMonthSeries(false);


                            }
                        }

                    }, mYear1, mMonth1, mDay1);
                    mDatePicker.show();


                }

            }
        });

            /*earlier data show end here before user select date*/


        Calendar calstart = Calendar.getInstance();
        calstart.set(Calendar.HOUR_OF_DAY, 0);
        calstart.set(Calendar.MINUTE, 0);
        calstart.set(Calendar.SECOND, 1);
        startCalender = calstart;

        Calendar calend = Calendar.getInstance();
        calend.set(Calendar.HOUR_OF_DAY, 23);
        calend.set(Calendar.MINUTE, 59);
        calend.set(Calendar.SECOND, 59);
        endCalender = calend;

        // Only this calendar's MONTH is read, by the quarter buttons. It is taken once when the
        // view is built. If the screen stays open past a quarter boundary, the buttons still use
        // the quarter that was current at build time.
        Calendar cStart_current_month = Calendar.getInstance();
        cStart_current_month.set(Calendar.HOUR_OF_DAY, 0);
        cStart_current_month.set(Calendar.MINUTE, 0);
        cStart_current_month.set(Calendar.SECOND, 1);

        Calendar cend_current_month = Calendar.getInstance();
        cend_current_month.set(Calendar.HOUR_OF_DAY, 23);
        cend_current_month.set(Calendar.MINUTE, 59);
        cend_current_month.set(Calendar.SECOND, 59);


        Calendar cStart = Calendar.getInstance();
        cStart.add(Calendar.YEAR, 0);
        cStart.set(Calendar.MONTH, 0);
        cStart.set(Calendar.DAY_OF_MONTH, 1);
        Calendar cEnd = Calendar.getInstance();
        cEnd.set(Calendar.MONTH, 11);
        cEnd.set(Calendar.DAY_OF_MONTH, calend.getActualMaximum(Calendar.DAY_OF_MONTH));


        cStart.add(Calendar.YEAR, 0);
        current_month_layout = (LinearLayout) container.findViewById(R.id.current_month_layout);
        first_quarter_layout = (LinearLayout) container.findViewById(R.id.first_quarter_layout);
        last_quarter_layout = (LinearLayout) container.findViewById(R.id.last_quarter_layout);
        current_year_layout = (LinearLayout) container.findViewById(R.id.current_year_layout);
        spinner_text_layout = (LinearLayout) container.findViewById(R.id.spinner_text_layout);

        final View view = container.findViewById(R.id.view);
        final View view1 = container.findViewById(R.id.view1);
        final View view2 = container.findViewById(R.id.view2);
        final View view3 = container.findViewById(R.id.view3);
        final TextView current_month = (TextView) container.findViewById(R.id.current_month);
        final TextView current_month_value = (TextView) container.findViewById(R.id.current_month_value);
        final TextView frst_quater_month = (TextView) container.findViewById(R.id.frst_quater_month);
        final TextView frst_quater_month_value = (TextView) container.findViewById(R.id.frst_quater_month_value);
        final TextView last_quater_month = (TextView) container.findViewById(R.id.last_quater_month);
        final TextView last_quater_month_value = (TextView) container.findViewById(R.id.last_quater_month_value);
        final TextView current_year = (TextView) container.findViewById(R.id.current_year);
        final TextView current_year_value = (TextView) container.findViewById(R.id.current_year_value);

        // toggle between the pie chart and the bar chart
        container.findViewById(R.id.im_chat_option).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                SharedPreferences sharedPreferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                ImageView im_chat_option = (ImageView) container.findViewById(R.id.im_chat_option);

                // The choice is stored under chart_type in Settings (default "Bar") and committed
                // synchronously, so the last pick persists. Switching to pie with no entries
                // leaves the bar chart visible together with the pie layout.
                if (sharedPreferences.getString("chart_type", "Bar").equalsIgnoreCase("Pie")) {
                    im_chat_option.setImageResource(R.drawable.donut_);
                    container.findViewById(R.id.bar_chart).setVisibility(View.VISIBLE);
                    container.findViewById(R.id.ln_pie_chart).setVisibility(View.GONE);
                    editor.putString("chart_type", "Bar");
                } else {
                    if (entries.size() == 0) {
                        container.findViewById(R.id.bar_chart).setVisibility(View.VISIBLE);
                        if (sharedPreferences.getString("chart_type", "Bar").equalsIgnoreCase("Pie"))
                            im_chat_option.setImageResource(R.drawable.donut_);
                        else
                            im_chat_option.setImageResource(R.drawable.bar_);
                    } else {
                        container.findViewById(R.id.bar_chart).setVisibility(View.GONE);
                    }
                    container.findViewById(R.id.ln_pie_chart).setVisibility(View.VISIBLE);
                    im_chat_option.setImageResource(R.drawable.bar_);
                    editor.putString("chart_type", "Pie");
                }
                editor.commit();
            }
        });


        //  setting data for current month
        current_month_layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Quick button for the current month: from the 1st at 00:00:01.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                first_date = calendar.getTime();

                calendar = Calendar.getInstance();
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.HOUR, 23);
                last_date = calendar.getTime();

                selecteddaterange = thismdaterange;

                // reportype picks the data path. "expensereport" (also the default when unset,
                // compared ignoring case) goes to report_data; any other value filters
                // incomeArray. Every range handler below makes this same choice.
                if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                    report_data();
                } else {
                    filterForDateRangeSelected(incomeArray);
                }


                container.findViewById(R.id.toplayer1).setVisibility(View.GONE);

                spinner_text_layout.setVisibility(View.GONE);
                TextView spinner_txt = (TextView) container.findViewById(R.id.spinner_txt);
                spinner_txt.setText("");
                // The selected button's text is white (#ffffff) and the others pale blue
                // (#c7d8ff). Exactly one of the four underline views is visible. Every range
                // handler repeats this pattern for its own button.
                current_month.setTextColor(Color.parseColor("#ffffff"));
                current_month_value.setTextColor(Color.parseColor("#ffffff"));
                frst_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                frst_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                last_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                last_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                current_year.setTextColor(Color.parseColor("#c7d8ff"));
                current_year_value.setTextColor(Color.parseColor("#c7d8ff"));
                view.setVisibility(View.VISIBLE);
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.INVISIBLE);
                view3.setVisibility(View.INVISIBLE);
                HeaderTxt = current_month.getText().toString();


            }
        });


        first_quarter_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 1);
                first_date = calendar.getTime();

                Calendar endcalendar = Calendar.getInstance();
                endcalendar.set(Calendar.HOUR_OF_DAY, 23);
                endcalendar.set(Calendar.MINUTE, 59);
                endcalendar.set(Calendar.SECOND, 59);
                last_date = endcalendar.getTime();

                spinner_text_layout.setVisibility(View.GONE);
                container.findViewById(R.id.toplayer1).setVisibility(View.GONE);
                TextView spinner_txt = (TextView) container.findViewById(R.id.spinner_txt);
                spinner_txt.setText("");
                current_month.setTextColor(Color.parseColor("#c7d8ff"));
                current_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                frst_quater_month.setTextColor(Color.parseColor("#ffffff"));
                frst_quater_month_value.setTextColor(Color.parseColor("#ffffff"));
                last_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                last_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                current_year.setTextColor(Color.parseColor("#c7d8ff"));
                current_year_value.setTextColor(Color.parseColor("#c7d8ff"));
                view.setVisibility(View.INVISIBLE);
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.INVISIBLE);
                view3.setVisibility(View.INVISIBLE);


                // Quarter from a 0-based month: 0-2 is Jan-Mar, 3-5 Apr-Jun, 6-8 Jul-Sep and 9-11
                // Oct-Dec. The month comes from cStart_current_month, not from the time of the
                // click.
                int month = cStart_current_month.get(Calendar.MONTH);
                if (month >= 0 && month <= 2) {
                    calendar.set(Calendar.MONTH, 0);
                    endcalendar.set(Calendar.MONTH, 2);
                } else if (month >= 3 && month <= 5) {
                    calendar.set(Calendar.MONTH, 3);
                    endcalendar.set(Calendar.MONTH, 5);

                } else if (month >= 6 && month <= 8) {
                    calendar.set(Calendar.MONTH, 6);
                    endcalendar.set(Calendar.MONTH, 8);
                } else {
                    calendar.set(Calendar.MONTH, 9);
                    endcalendar.set(Calendar.MONTH, 11);
                }
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                endcalendar.set(Calendar.DAY_OF_MONTH, endcalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

                // The label is the first three letters of each English month name, for example
                // "Apr-Jun". "May" has exactly three letters and is kept whole by the length
                // check. Locale.ENGLISH keeps the label the same whatever the device language.
                String first_month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
                String last_month = endcalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
                String frs_quaterfirst_month = (first_month.length() > 3) ? first_month.substring(0, Math.min(first_month.length(), 3)) : first_month;
                String frs_quaterlast_month = (last_month.length() > 3) ? last_month.substring(0, Math.min(last_month.length(), 3)) : last_month;
                TextView frs_quater = (TextView) container.findViewById(R.id.frst_quater_month);
                frs_quater.setText(frs_quaterfirst_month + "-" + frs_quaterlast_month);

                // These overwrite the today-only values set at the top of the handler. Only these
                // values reach report_data.
                first_date = calendar.getTime();
                last_date = endcalendar.getTime();

                HeaderTxt = frst_quater_month.getText().toString();
                selecteddaterange = thisqudaterange;
                if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                    report_data();
                } else {
                    filterForDateRangeSelected(incomeArray);
                }

            }

        });


        last_quarter_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 1);
                first_date = calendar.getTime();

                Calendar endcalendar = Calendar.getInstance();
                endcalendar.set(Calendar.HOUR_OF_DAY, 23);
                endcalendar.set(Calendar.MINUTE, 59);
                endcalendar.set(Calendar.SECOND, 59);
                last_date = endcalendar.getTime();

                spinner_text_layout.setVisibility(View.GONE);
                container.findViewById(R.id.toplayer1).setVisibility(View.GONE);
                TextView spinner_txt = (TextView) container.findViewById(R.id.spinner_txt);
                spinner_txt.setText("");
                current_month.setTextColor(Color.parseColor("#c7d8ff"));
                current_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                frst_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                frst_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                last_quater_month.setTextColor(Color.parseColor("#ffffff"));
                last_quater_month_value.setTextColor(Color.parseColor("#ffffff"));
                current_year.setTextColor(Color.parseColor("#c7d8ff"));
                current_year_value.setTextColor(Color.parseColor("#c7d8ff"));
                view.setVisibility(View.INVISIBLE);
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.INVISIBLE);

                // Previous quarter. In Jan-Mar it is Oct-Dec of the year before, so the year steps
                // back only in that case. Otherwise it is the quarter three months earlier in the
                // same year.
                int month = cStart_current_month.get(Calendar.MONTH);
                if (month >= 0 && month <= 2) {

                    calendar.add(Calendar.YEAR, -1);
                    calendar.set(Calendar.MONTH, 9);

                    endcalendar.add(Calendar.YEAR, -1);
                    endcalendar.set(Calendar.MONTH, 11);
                } else if (month >= 3 && month <= 5) {
                    calendar.set(Calendar.MONTH, 0);
                    endcalendar.set(Calendar.MONTH, 2);

                } else if (month >= 6 && month <= 8) {

                    calendar.set(Calendar.MONTH, 3);
                    endcalendar.set(Calendar.MONTH, 5);
                } else {

                    calendar.set(Calendar.MONTH, 6);
                    endcalendar.set(Calendar.MONTH, 8);


                }
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                endcalendar.set(Calendar.DAY_OF_MONTH, endcalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                String first_month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
                String last_month = endcalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
                String laz_quaterfirst_month = (first_month.length() > 3) ? first_month.substring(0, Math.min(first_month.length(), 3)) : first_month;
                String laz_quaterlast_month = (last_month.length() > 3) ? last_month.substring(0, Math.min(last_month.length(), 3)) : last_month;

                first_date = calendar.getTime();
                last_date = endcalendar.getTime();

                TextView laz_quater = (TextView) container.findViewById(R.id.last_quater_month);
                laz_quater.setText(laz_quaterfirst_month + "-" + laz_quaterlast_month);
                selecteddaterange = lastqudaterange;
                if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                    report_data();
                } else {
                    filterForDateRangeSelected(incomeArray);
                }
                HeaderTxt = last_quater_month.getText().toString();
            }

        });


        current_year_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // Current calendar year, 1 January to 31 December. Hours are not reset, so both
                // ends keep the time of day of the click.
                calendar.set(Calendar.DAY_OF_YEAR, 1);

                first_date = calendar.getTime();

                calendar.set(Calendar.MONTH, 11);
                calendar.set(Calendar.DAY_OF_MONTH, 31);

                last_date = calendar.getTime();
                selecteddaterange = thisyeardaterange;
                if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                    report_data();
                } else {
                    filterForDateRangeSelected(incomeArray);
                }

                spinner_text_layout.setVisibility(View.GONE);
                container.findViewById(R.id.toplayer1).setVisibility(View.GONE);
                TextView spinner_txt = (TextView) container.findViewById(R.id.spinner_txt);
                spinner_txt.setText("");
                current_month.setTextColor(Color.parseColor("#c7d8ff"));
                current_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                frst_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                frst_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                last_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                last_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                current_year.setTextColor(Color.parseColor("#ffffff"));
                current_year_value.setTextColor(Color.parseColor("#ffffff"));
                view.setVisibility(View.INVISIBLE);
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.INVISIBLE);
                view3.setVisibility(View.VISIBLE);
                spinner_text_layout.setVisibility(View.GONE);
                spinner_txt.setText("");

                HeaderTxt = current_year.getText().toString();

            }

        });

        container.findViewById(R.id.selectMonth).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Range presets. The branches below match these exact strings, ignoring case, so a
                // label changed here must be changed in its branch too. "LastWeek" is written
                // without a space in both places.
                final CharSequence[] Monthitems = {"Today", "This Week", "This Week-to-date", "This Month", "This Month-to-date", "This Quarter", "This Quarter-to-date", "This Year", "This Year-to-date", "Yesterday", "LastWeek", "Last Week-to-date", "Last Month", "Last Month-to-date", "Last Quarter", "Last Quarter-to-date", "Last Year", "Last Year-to-date", "Since 30 Days Ago", "Since 60 Days Ago", "Since 90 Days Ago", "Since 365 Days Ago", "Custom Duration"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                builder.setItems(Monthitems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Each choice gets a fresh DateRange and resets both calendars to today,
                        // 00:00:01 to 23:59:59. Every branch then moves the ends from that base.
                        // The DateRange objects used before are left untouched.
                        selecteddaterange = new DateRange();
                        Calendar calstart = Calendar.getInstance();
                        calstart.set(Calendar.HOUR_OF_DAY, 0);
                        calstart.set(Calendar.MINUTE, 0);
                        calstart.set(Calendar.SECOND, 1);
                        startCalender = calstart;

                        Calendar calend = Calendar.getInstance();
                        calend.set(Calendar.HOUR_OF_DAY, 23);
                        calend.set(Calendar.MINUTE, 59);
                        calend.set(Calendar.SECOND, 59);
                        endCalender = calend;

                        selected_value = Monthitems[item].toString();

                        container.findViewById(R.id.spinner_text_layout).setVisibility(View.VISIBLE);
                        container.findViewById(R.id.spinner_txt).setVisibility(View.VISIBLE);
                        TextView spinner_txt = (TextView) container.findViewById(R.id.spinner_txt);
                        spinner_txt.setText(selected_value);
                        HeaderTxt = selected_value;
                        // toplayer1 is hidden for every preset; only Custom Duration shows it
                        // again.
                        container.findViewById(R.id.toplayer1).setVisibility(View.GONE);
                        spinner_txt.setTextColor(Color.parseColor("#ffffff"));
                        current_month.setTextColor(Color.parseColor("#c7d8ff"));
                        current_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                        frst_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                        frst_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                        last_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                        last_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                        current_year.setTextColor(Color.parseColor("#c7d8ff"));
                        current_year_value.setTextColor(Color.parseColor("#c7d8ff"));
                        container.findViewById(R.id.view).setVisibility(View.INVISIBLE);
                        container.findViewById(R.id.view1).setVisibility(View.INVISIBLE);
                        container.findViewById(R.id.view2).setVisibility(View.INVISIBLE);
                        container.findViewById(R.id.view3).setVisibility(View.INVISIBLE);


                        // Choosing a preset re-registers the four quick buttons, replacing the
                        // handlers set earlier. These versions write their dates into the preset's
                        // fresh DateRange instead of pointing selecteddaterange at the fixed
                        // ranges. This current-month version ends at the moment of the click
                        // rather than at 23:59:59.
                        current_month_layout.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.HOUR_OF_DAY, 0);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 1);
                                calendar.set(Calendar.DAY_OF_MONTH, 1);
                                first_date = calendar.getTime();
                                last_date = Calendar.getInstance().getTime();
                                selecteddaterange.mStartDate = first_date;
                                selecteddaterange.mEndDate = last_date;
                                if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                    report_data();
                                } else {
                                    filterForDateRangeSelected(incomeArray);
                                }
                                container.findViewById(R.id.toplayer1).setVisibility(View.GONE);
                                current_month.setTextColor(Color.parseColor("#ffffff"));
                                current_month_value.setTextColor(Color.parseColor("#ffffff"));
                                frst_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                                frst_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                                last_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                                last_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                                current_year.setTextColor(Color.parseColor("#c7d8ff"));
                                current_year_value.setTextColor(Color.parseColor("#c7d8ff"));
                                view.setVisibility(View.VISIBLE);
                                view1.setVisibility(View.INVISIBLE);
                                view2.setVisibility(View.INVISIBLE);
                                view3.setVisibility(View.INVISIBLE);

                                spinner_text_layout.setVisibility(View.GONE);
                                TextView spinner_txt = (TextView) container.findViewById(R.id.spinner_txt);
                                spinner_txt.setText("");


                            }
                        });
                        // In this replacement, the quarter's dates are copied into
                        // selecteddaterange only on the income path.
                        first_quarter_layout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {

                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.HOUR_OF_DAY, 0);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 1);
                                first_date = calendar.getTime();

                                Calendar endcalendar = Calendar.getInstance();
                                endcalendar.set(Calendar.HOUR_OF_DAY, 23);
                                endcalendar.set(Calendar.MINUTE, 59);
                                endcalendar.set(Calendar.SECOND, 59);
                                last_date = endcalendar.getTime();

                                spinner_text_layout.setVisibility(View.GONE);
                                container.findViewById(R.id.toplayer1).setVisibility(View.GONE);
                                TextView spinner_txt = (TextView) container.findViewById(R.id.spinner_txt);
                                spinner_txt.setText("");
                                current_month.setTextColor(Color.parseColor("#c7d8ff"));
                                current_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                                frst_quater_month.setTextColor(Color.parseColor("#ffffff"));
                                frst_quater_month_value.setTextColor(Color.parseColor("#ffffff"));
                                last_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                                last_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                                current_year.setTextColor(Color.parseColor("#c7d8ff"));
                                current_year_value.setTextColor(Color.parseColor("#c7d8ff"));
                                view.setVisibility(View.INVISIBLE);
                                view1.setVisibility(View.VISIBLE);
                                view2.setVisibility(View.INVISIBLE);
                                view3.setVisibility(View.INVISIBLE);


                                int month = cStart_current_month.get(Calendar.MONTH);
                                if (month >= 0 && month <= 2) {
                                    calendar.set(Calendar.MONTH, 0);
                                    endcalendar.set(Calendar.MONTH, 2);
                                } else if (month >= 3 && month <= 5) {
                                    calendar.set(Calendar.MONTH, 3);
                                    endcalendar.set(Calendar.MONTH, 5);

                                } else if (month >= 6 && month <= 8) {
                                    calendar.set(Calendar.MONTH, 6);
                                    endcalendar.set(Calendar.MONTH, 8);
                                } else {
                                    calendar.set(Calendar.MONTH, 9);
                                    endcalendar.set(Calendar.MONTH, 11);
                                }
                                calendar.set(Calendar.DAY_OF_MONTH, 1);
                                endcalendar.set(Calendar.DAY_OF_MONTH, endcalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

                                String first_month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
                                String last_month = endcalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
                                String frs_quaterfirst_month = (first_month.length() > 3) ? first_month.substring(0, Math.min(first_month.length(), 3)) : first_month;
                                String frs_quaterlast_month = (last_month.length() > 3) ? last_month.substring(0, Math.min(last_month.length(), 3)) : last_month;
                                TextView frs_quater = (TextView) container.findViewById(R.id.frst_quater_month);
                                frs_quater.setText(frs_quaterfirst_month + "-" + frs_quaterlast_month);
                                first_date = calendar.getTime();
                                last_date = endcalendar.getTime();
                                if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                    report_data();
                                } else {
                                    selecteddaterange.mStartDate = first_date;
                                    selecteddaterange.mEndDate = last_date;
                                    filterForDateRangeSelected(incomeArray);
                                }
                            }

                        });


                        last_quarter_layout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.HOUR_OF_DAY, 0);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 1);
                                first_date = calendar.getTime();

                                Calendar endcalendar = Calendar.getInstance();
                                endcalendar.set(Calendar.HOUR_OF_DAY, 23);
                                endcalendar.set(Calendar.MINUTE, 59);
                                endcalendar.set(Calendar.SECOND, 59);
                                last_date = endcalendar.getTime();

                                spinner_text_layout.setVisibility(View.GONE);
                                TextView spinner_txt = (TextView) container.findViewById(R.id.spinner_txt);
                                spinner_txt.setText("");
                                container.findViewById(R.id.toplayer1).setVisibility(View.GONE);
                                current_month.setTextColor(Color.parseColor("#c7d8ff"));
                                current_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                                frst_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                                frst_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                                last_quater_month.setTextColor(Color.parseColor("#ffffff"));
                                last_quater_month_value.setTextColor(Color.parseColor("#ffffff"));
                                current_year.setTextColor(Color.parseColor("#c7d8ff"));
                                current_year_value.setTextColor(Color.parseColor("#c7d8ff"));
                                view.setVisibility(View.INVISIBLE);
                                view1.setVisibility(View.INVISIBLE);
                                view2.setVisibility(View.VISIBLE);
                                view3.setVisibility(View.INVISIBLE);

                                int month = cStart_current_month.get(Calendar.MONTH);
                                if (month >= 0 && month <= 2) {
                                    calendar.add(Calendar.YEAR, -1);
                                    calendar.set(Calendar.MONTH, 9);

                                    endcalendar.add(Calendar.YEAR, -1);
                                    endcalendar.set(Calendar.MONTH, 11);
                                } else if (month >= 3 && month <= 5) {
                                    calendar.set(Calendar.MONTH, 0);
                                    endcalendar.set(Calendar.MONTH, 2);

                                } else if (month >= 6 && month <= 8) {

                                    calendar.set(Calendar.MONTH, 3);
                                    endcalendar.set(Calendar.MONTH, 5);
                                } else {

                                    calendar.set(Calendar.MONTH, 6);
                                    endcalendar.set(Calendar.MONTH, 8);


                                }
                                calendar.set(Calendar.DAY_OF_MONTH, 1);
                                endcalendar.set(Calendar.DAY_OF_MONTH, endcalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                                String first_month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
                                String last_month = endcalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
                                String laz_quaterfirst_month = (first_month.length() > 3) ? first_month.substring(0, Math.min(first_month.length(), 3)) : first_month;
                                String laz_quaterlast_month = (last_month.length() > 3) ? last_month.substring(0, Math.min(last_month.length(), 3)) : last_month;

                                first_date = calendar.getTime();
                                last_date = endcalendar.getTime();

                                TextView laz_quater = (TextView) container.findViewById(R.id.last_quater_month);
                                laz_quater.setText(laz_quaterfirst_month + "-" + laz_quaterlast_month);

                                if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                    report_data();
                                } else {
                                    selecteddaterange.mStartDate = first_date;
                                    selecteddaterange.mEndDate = last_date;
                                    filterForDateRangeSelected(incomeArray);
                                }
                            }

                        });


                        // Year button replacement: 1 January to 31 December at the click's time of
                        // day, written into the preset's DateRange before the data call.
                        current_year_layout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.DAY_OF_YEAR, 1);
                                first_date = calendar.getTime();
                                calendar.set(Calendar.MONTH, 11);
                                calendar.set(Calendar.DAY_OF_MONTH, 31);
                                last_date = calendar.getTime();
                                selecteddaterange.mStartDate = first_date;
                                selecteddaterange.mEndDate = last_date;
                                if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                    report_data();
                                } else {
                                    filterForDateRangeSelected(incomeArray);
                                }
                                container.findViewById(R.id.toplayer1).setVisibility(View.GONE);
                                current_month.setTextColor(Color.parseColor("#c7d8ff"));
                                current_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                                frst_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                                frst_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                                last_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                                last_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                                current_year.setTextColor(Color.parseColor("#ffffff"));
                                current_year_value.setTextColor(Color.parseColor("#ffffff"));
                                view.setVisibility(View.INVISIBLE);
                                view1.setVisibility(View.INVISIBLE);
                                view2.setVisibility(View.INVISIBLE);
                                view3.setVisibility(View.VISIBLE);
                                spinner_text_layout.setVisibility(View.GONE);
                                TextView spinner_txt = (TextView) container.findViewById(R.id.spinner_txt);
                                spinner_txt.setText("");
                            }

                        });


                        if (selected_value.equalsIgnoreCase("Today")) {

                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(startCalender.getTime().toString());

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(endCalender.getTime().toString());

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }


                        } else if (selected_value.equalsIgnoreCase("This Week")) {
                            // Which Sunday and Saturday these land on depends on the default
                            // locale's first day of the week. With a Sunday-first week the range
                            // is Sunday 00:00:01 to Saturday 23:59:59 of the current week.
                            startCalender.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                            endCalender.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);

                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(startCalender.getTime().toString());

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(endCalender.getTime().toString());

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }
                        } else if (selected_value.equalsIgnoreCase("This Week-to-date")) {
                            // Week-to-date runs from this week's Sunday to the end of today.
                            startCalender.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(startCalender.getTime().toString());

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(endCalender.getTime().toString());

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }
                        } else if (selected_value.equalsIgnoreCase("This Month")) {
                            // The month's range ends on its last day, for example the 30th in
                            // April, at 23:59:59.
                            startCalender.set(Calendar.HOUR_OF_DAY, 0);
                            startCalender.set(Calendar.MINUTE, 0);
                            startCalender.set(Calendar.SECOND, 1);
                            startCalender.set(Calendar.DAY_OF_MONTH, 1);
                            endCalender.set(Calendar.DAY_OF_MONTH, endCalender.getActualMaximum(Calendar.DAY_OF_MONTH));

                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(startCalender.getTime().toString());

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(endCalender.getTime().toString());

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }
                        } else if (selected_value.equalsIgnoreCase("This Month-to-date")) {
                            // Month-to-date runs from the 1st at 00:00:01 to the end of today.
                            startCalender.set(Calendar.DAY_OF_MONTH, 1);
                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(startCalender.getTime().toString());

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(endCalender.getTime().toString());
                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }
                        } else if (selected_value.equalsIgnoreCase("This Quarter")) {

                            // Quarter from today's month at the time of the click, using the same
                            // 0-2, 3-5, 6-8, 9-11 split as the quick buttons.
                            int month = startCalender.get(Calendar.MONTH);

                            if (month >= 0 && month <= 2) {
                                startCalender.set(Calendar.MONTH, 0);
                                endCalender.set(Calendar.MONTH, 2);
                            } else if (month >= 3 && month <= 5) {

                                startCalender.set(Calendar.MONTH, 3);
                                endCalender.set(Calendar.MONTH, 5);

                            } else if (month >= 6 && month <= 8) {
                                startCalender.set(Calendar.MONTH, 6);
                                endCalender.set(Calendar.MONTH, 8);
                            } else {

                                startCalender.set(Calendar.MONTH, 9);
                                endCalender.set(Calendar.MONTH, 11);

                            }
                            startCalender.set(Calendar.DAY_OF_MONTH, 1);
                            endCalender.set(Calendar.DAY_OF_MONTH, endCalender.getActualMaximum(Calendar.DAY_OF_MONTH));

                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(startCalender.getTime().toString());

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(endCalender.getTime().toString());

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }
                        } else if (selected_value.equalsIgnoreCase("This Quarter-to-date")) {

                            // Quarter-to-date moves only the start. The end stays at the end of
                            // today.
                            int month = startCalender.get(Calendar.MONTH);

                            if (month >= 0 && month <= 2) {
                                startCalender.set(Calendar.MONTH, 0);
                            } else if (month >= 3 && month <= 5) {

                                startCalender.set(Calendar.MONTH, 3);
                            } else if (month >= 6 && month <= 8) {
                                startCalender.set(Calendar.MONTH, 6);
                            } else {
                                startCalender.set(Calendar.MONTH, 9);
                            }
                            startCalender.set(Calendar.DAY_OF_MONTH, 1);


                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(startCalender.getTime().toString());

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(endCalender.getTime().toString());

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }
                        } else if (selected_value.equalsIgnoreCase("This Year")) {
                            // Whole current year: 1 January 00:00:01 to 31 December 23:59:59.
                            startCalender.set(Calendar.MONTH, 0);
                            startCalender.set(Calendar.DAY_OF_MONTH, 1);
                            endCalender.set(Calendar.MONTH, 11);
                            endCalender.set(Calendar.DAY_OF_MONTH, endCalender.getActualMaximum(Calendar.DAY_OF_MONTH));

                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(startCalender.getTime().toString());

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(endCalender.getTime().toString());

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }
                        } else if (selected_value.equalsIgnoreCase("This Year-to-date")) {

                            // Year-to-date runs from 1 January to the end of today.
                            startCalender.set(Calendar.MONTH, 0);
                            startCalender.set(Calendar.DAY_OF_MONTH, 1);

                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(startCalender.getTime().toString());

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(endCalender.getTime().toString());

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }
                        } else if (selected_value.equalsIgnoreCase("Yesterday")) {
                            // Both ends step back one day, so yesterday runs from 00:00:01 to
                            // 23:59:59.
                            startCalender.add(Calendar.DATE, -1);
                            endCalender.add(Calendar.DATE, -1);


                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(startCalender.getTime().toString());

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(endCalender.getTime().toString());

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }

                        } else if (selected_value.equalsIgnoreCase("LastWeek")) {

                            startCalender.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);  // Sunday of this week
                            startCalender.add(Calendar.DATE, -7);  // last week's start date

                            // The end keeps 23:59:59, so with a Sunday-first week last week closes
                            // at the very end of the Saturday before this week's Sunday.
                            endCalender.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);  // Sunday of this week
                            endCalender.add(Calendar.DATE, -1); // last week's end date

                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(startCalender.getTime().toString());

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(endCalender.getTime().toString());

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }
                        } else if (selected_value.equalsIgnoreCase("Last Week-to-date")) {


                            // Last week-to-date runs from last week's Sunday through the end of
                            // today. With a Sunday-first week that is between 8 and 14 days.
                            startCalender.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); //this week start date
                            startCalender.add(Calendar.DATE, -7); // last week's start date

                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(startCalender.getTime().toString());

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(endCalender.getTime().toString());

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }
                        } else if (selected_value.equalsIgnoreCase("Last Month")) {

                            // Calendar.add keeps the day inside the target month, so from 31 March
                            // the end first becomes the last day of February. The end day is then
                            // taken from startCalender, which already sits on the 1st of last
                            // month. That gives 28 or 29 for February and 31 for January.
                            startCalender.add(Calendar.MONTH, -1);
                            startCalender.set(Calendar.DAY_OF_MONTH, 1);
                            endCalender.add(Calendar.MONTH, -1);
                            endCalender.set(Calendar.DAY_OF_MONTH, startCalender.getActualMaximum(Calendar.DAY_OF_MONTH));

                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            // From this preset on, the labels use the user's date pattern through
                            // sdf. The presets above write Date.toString() instead.
                            startdate.setText(sdf.format(startCalender.getTime()));

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(sdf.format(endCalender.getTime()));

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }


                        } else if (selected_value.equalsIgnoreCase("Last Month-to-date")) {

                            // Last month-to-date runs from the 1st of last month to the end of
                            // today.
                            startCalender.add(Calendar.MONTH, -1);
                            startCalender.set(Calendar.DAY_OF_MONTH, 1);

                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(sdf.format(startCalender.getTime()));

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(sdf.format(endCalender.getTime()));

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }
                        } else if (selected_value.equalsIgnoreCase("Last Quarter")) {

                            // Previous quarter, chosen the same way as on the quick button. Only
                            // Jan-Mar steps the year back, to Oct-Dec.
                            int month = startCalender.get(Calendar.MONTH);

                            if (month >= 0 && month <= 2) {
                                startCalender.add(Calendar.YEAR, -1);
                                startCalender.set(Calendar.MONTH, 9);

                                endCalender.add(Calendar.YEAR, -1);
                                endCalender.set(Calendar.MONTH, 11);
                            } else if (month >= 3 && month <= 5) {
                                startCalender.set(Calendar.MONTH, 0);
                                endCalender.set(Calendar.MONTH, 2);

                            } else if (month >= 6 && month <= 8) {

                                startCalender.set(Calendar.MONTH, 3);
                                endCalender.set(Calendar.MONTH, 5);
                            } else {

                                startCalender.set(Calendar.MONTH, 6);
                                endCalender.set(Calendar.MONTH, 8);


                            }
                            startCalender.set(Calendar.DAY_OF_MONTH, 1);
                            endCalender.set(Calendar.DAY_OF_MONTH, endCalender.getActualMaximum(Calendar.DAY_OF_MONTH));

                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(sdf.format(startCalender.getTime()));

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(sdf.format(endCalender.getTime()));

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }
                        } else if (selected_value.equalsIgnoreCase("Last Quarter-to-date")) {

                            // Last quarter-to-date moves only the start, to the first day of the
                            // previous quarter. The end stays at the end of today.
                            int month = startCalender.get(Calendar.MONTH);

                            if (month >= 0 && month <= 2) {
                                startCalender.add(Calendar.YEAR, -1);
                                startCalender.set(Calendar.MONTH, 9);

                            } else if (month >= 3 && month <= 5) {
                                startCalender.set(Calendar.MONTH, 0);

                            } else if (month >= 6 && month <= 8) {

                                startCalender.set(Calendar.MONTH, 3);
                            } else {

                                startCalender.set(Calendar.MONTH, 6);
                            }
                            startCalender.set(Calendar.DAY_OF_MONTH, 1);

                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(sdf.format(startCalender.getTime()));

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(sdf.format(endCalender.getTime()));

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }
                        } else if (selected_value.equalsIgnoreCase("Last Year")) {
                            // free plans fall back to the current month and are asked to upgrade
                            if (settings.getString("planType", "FREE").equals("FREE") || settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                                // Current month from the 1st at 00:00:01 up to the moment of the
                                // click. It is highlighted as the current-month button.
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.HOUR_OF_DAY, 0);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 1);
                                calendar.set(Calendar.DAY_OF_MONTH, 1);
                                first_date = calendar.getTime();


                                last_date = Calendar.getInstance().getTime();
                                selecteddaterange.mStartDate = first_date;
                                selecteddaterange.mEndDate = last_date;
                                if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                    report_data();
                                } else {
                                    filterForDateRangeSelected(incomeArray);
                                }

                                container.findViewById(R.id.toplayer1).setVisibility(View.GONE);
                                current_month.setTextColor(Color.parseColor("#ffffff"));
                                current_month_value.setTextColor(Color.parseColor("#ffffff"));
                                frst_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                                frst_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                                last_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                                last_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                                current_year.setTextColor(Color.parseColor("#c7d8ff"));
                                current_year_value.setTextColor(Color.parseColor("#c7d8ff"));
                                view.setVisibility(View.VISIBLE);
                                view1.setVisibility(View.INVISIBLE);
                                view2.setVisibility(View.INVISIBLE);
                                view3.setVisibility(View.INVISIBLE);

                                spinner_text_layout.setVisibility(View.GONE);
                                // Clears the "Last Year" text that was written into spinner_txt
                                // when the preset was chosen.
                                spinner_txt.setText("");

                                // Upgrade target for each free tier: FREE to PRO, BUSINESSFREE to
                                // BUSINESSPRO, ACCOUNTANTFREE to ACCOUNTANTPRO.
                                String upgradetext = "";

                                if (settings.getString("planType", "FREE").equals("FREE")) {
                                    upgradetext = "PRO";
                                } else if (settings.getString("planType", "FREE").equals("BUSINESSFREE")) {
                                    upgradetext = "BUSINESSPRO";
                                } else if (settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                                    upgradetext = "ACCOUNTANTPRO";
                                }
                                showUpgradeDialog(settings.getString("planType", "FREE"), "Please upgrade to " + upgradetext + " to get data more than an year", mContext);


                            } else {
                                // Paid plans: both ends step back one year, then widen to 1
                                // January and 31 December of that year.
                                startCalender.add(Calendar.YEAR, -1);
                                endCalender.add(Calendar.YEAR, -1);
                                startCalender.set(Calendar.MONTH, 0);
                                startCalender.set(Calendar.DAY_OF_MONTH, 1);
                                endCalender.set(Calendar.MONTH, 11);
                                endCalender.set(Calendar.DAY_OF_MONTH, endCalender.getActualMaximum(Calendar.DAY_OF_MONTH));

                                TextView startdate = (TextView) container.findViewById(R.id.startdate);
                                startdate.setText(sdf.format(startCalender.getTime()));

                                TextView enddate = (TextView) container.findViewById(R.id.enddate);
                                enddate.setText(sdf.format(endCalender.getTime()));

                                first_date = startCalender.getTime();
                                last_date = endCalender.getTime();
                                selecteddaterange.mStartDate = first_date;
                                selecteddaterange.mEndDate = last_date;
                                if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                    report_data();
                                } else {
                                    filterForDateRangeSelected(incomeArray);
                                }
                            }

                        } else if (selected_value.equalsIgnoreCase("Last Year-to-date")) {
                            // Free tiers get the same current-month range and upgrade prompt as
                            // Last Year.
                            if (settings.getString("planType", "FREE").equals("FREE") || settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.HOUR_OF_DAY, 0);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 1);
                                calendar.set(Calendar.DAY_OF_MONTH, 1);
                                first_date = calendar.getTime();


                                last_date = Calendar.getInstance().getTime();
                                selecteddaterange.mStartDate = first_date;
                                selecteddaterange.mEndDate = last_date;
                                if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                    report_data();
                                } else {
                                    filterForDateRangeSelected(incomeArray);
                                }

                                container.findViewById(R.id.toplayer1).setVisibility(View.GONE);
                                current_month.setTextColor(Color.parseColor("#ffffff"));
                                current_month_value.setTextColor(Color.parseColor("#ffffff"));
                                frst_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                                frst_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                                last_quater_month.setTextColor(Color.parseColor("#c7d8ff"));
                                last_quater_month_value.setTextColor(Color.parseColor("#c7d8ff"));
                                current_year.setTextColor(Color.parseColor("#c7d8ff"));
                                current_year_value.setTextColor(Color.parseColor("#c7d8ff"));
                                view.setVisibility(View.VISIBLE);
                                view1.setVisibility(View.INVISIBLE);
                                view2.setVisibility(View.INVISIBLE);
                                view3.setVisibility(View.INVISIBLE);

                                spinner_text_layout.setVisibility(View.GONE);
                                spinner_txt.setText("");

                                String upgradetext = "";

                                if (settings.getString("planType", "FREE").equals("FREE")) {
                                    upgradetext = "PRO";
                                } else if (settings.getString("planType", "FREE").equals("BUSINESSFREE")) {
                                    upgradetext = "BUSINESSPRO";
                                } else if (settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                                    upgradetext = "ACCOUNTANTPRO";
                                }
                                showUpgradeDialog(settings.getString("planType", "FREE"), "Please upgrade to " + upgradetext + " to get data more than an year", mContext);


                            } else {
                                // Paid plans: from 1 January of last year to the end of today.
                                startCalender.add(Calendar.YEAR, -1);
                                startCalender.set(Calendar.MONTH, 0);
                                startCalender.set(Calendar.DAY_OF_MONTH, 1);


                                TextView startdate = (TextView) container.findViewById(R.id.startdate);
                                startdate.setText(sdf.format(startCalender.getTime()));

                                TextView enddate = (TextView) container.findViewById(R.id.enddate);
                                enddate.setText(sdf.format(endCalender.getTime()));

                                first_date = startCalender.getTime();
                                last_date = endCalender.getTime();
                                selecteddaterange.mStartDate = first_date;
                                selecteddaterange.mEndDate = last_date;
                                if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                    report_data();
                                } else {
                                    filterForDateRangeSelected(incomeArray);
                                }
                            }
                        } else if (selected_value.equalsIgnoreCase("Since 30 Days Ago")) {

                            // The start moves back 30 days from today at 00:00:01 and the end
                            // stays at 23:59:59 today. The range therefore covers 31 calendar days
                            // including today. The 60, 90 and 365 presets work the same way,
                            // covering 61, 91 and 366 days.
                            startCalender.add(Calendar.DATE, -30);


                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(sdf.format(startCalender.getTime()));

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(sdf.format(endCalender.getTime()));

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }

                        } else if (selected_value.equalsIgnoreCase("Since 60 Days Ago")) {
                            startCalender.add(Calendar.DATE, -60);


                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(sdf.format(startCalender.getTime()));

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(sdf.format(endCalender.getTime()));

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }
                        } else if (selected_value.equalsIgnoreCase("Since 90 Days Ago")) {
                            startCalender.add(Calendar.DATE, -90);


                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(sdf.format(startCalender.getTime()));

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(sdf.format(endCalender.getTime()));

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }
                        } else if (selected_value.equalsIgnoreCase("Since 365 Days Ago")) {
                            startCalender.add(Calendar.DATE, -365);


                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(sdf.format(startCalender.getTime()));

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(sdf.format(endCalender.getTime()));

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }
                        } else if (selected_value.equalsIgnoreCase("Custom Duration")) {
                            // Custom Duration seeds the range with the whole current month and is
                            // the only preset that shows toplayer1.
                            startCalender.set(Calendar.DAY_OF_MONTH, 1);
                            endCalender.set(Calendar.DAY_OF_MONTH, endCalender.getActualMaximum(Calendar.DAY_OF_MONTH));


                            TextView startdate = (TextView) container.findViewById(R.id.startdate);
                            startdate.setText(sdf.format(startCalender.getTime()));

                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            enddate.setText(sdf.format(endCalender.getTime()));

                            first_date = startCalender.getTime();
                            last_date = endCalender.getTime();
                            selecteddaterange.mStartDate = first_date;
                            selecteddaterange.mEndDate = last_date;
                            container.findViewById(R.id.toplayer1).setVisibility(View.VISIBLE);
                            if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                                report_data();
                            } else {
                                filterForDateRangeSelected(incomeArray);
                            }

                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // The end defaults to the last day of the current month, at the current time of day. The
        // end picker opens on mYear2/mMonth2/mDay2.
        endCalender = Calendar.getInstance();
        mYear2 = endCalender.get(Calendar.YEAR);
        mMonth2 = endCalender.get(Calendar.MONTH);
        endCalender.set(Calendar.DAY_OF_MONTH, endCalender.getActualMaximum(Calendar.DAY_OF_MONTH));
        mDay2 = endCalender.get(Calendar.DAY_OF_MONTH);

        TextView enddate = (TextView) container.findViewById(R.id.enddate);
        enddate.setText(sdf.format(endCalender.getTime()));
        container.findViewById(R.id.enddatepicker).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                {

                    DatePickerDialog mDatePicker = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                            TextView enddate = (TextView) container.findViewById(R.id.enddate);
                            mYear2 = selectedYear;
                            mMonth2 = selectedMonth;
                            mDay2 = selectedDay;

                            // endCalender takes the picked day before the checks run. On rejection
                            // it is reset further down.
                            endCalender.set(mYear2, mMonth2, mDay2);
                            SimpleDateFormat sdf = new SimpleDateFormat(date);


                            Calendar calenderMonth = Calendar.getInstance();
                            calenderMonth.set(Calendar.HOUR_OF_DAY, 0);
                            calenderMonth.set(Calendar.MINUTE, 0);
                            calenderMonth.set(Calendar.SECOND, 0);
                            calenderMonth.add(Calendar.YEAR, -1);
                            Date yearzerodate = calenderMonth.getTime();


                            Calendar calenderMonthsecond = Calendar.getInstance();
                            calenderMonthsecond.set(Calendar.HOUR_OF_DAY, 0);
                            calenderMonthsecond.set(Calendar.MINUTE, 0);
                            calenderMonthsecond.set(Calendar.SECOND, 0);
                            calenderMonthsecond.add(Calendar.YEAR, -2);
                            Date yearnextdate = calenderMonthsecond.getTime();

                            Calendar calenderMonththird = Calendar.getInstance();
                            calenderMonththird.set(Calendar.HOUR_OF_DAY, 0);
                            calenderMonththird.set(Calendar.MINUTE, 0);
                            calenderMonththird.set(Calendar.SECOND, 0);
                            calenderMonththird.add(Calendar.YEAR, -3);
                            Date yearthirddate = calenderMonththird.getTime();

                            Calendar calenderMonth10year = Calendar.getInstance();
                            calenderMonth10year.set(Calendar.HOUR_OF_DAY, 0);
                            calenderMonth10year.set(Calendar.MINUTE, 0);
                            calenderMonth10year.set(Calendar.SECOND, 0);
                            calenderMonth10year.add(Calendar.YEAR, -10);
                            Date yearforthYear = calenderMonth10year.getTime();

                            // This cutoff counts 18 months back from today, not from 1 January as
                            // in the start picker.
                            Calendar calInitial = Calendar.getInstance();
                            calInitial.set(Calendar.HOUR_OF_DAY, 0);
                            calInitial.set(Calendar.MINUTE, 0);
                            calInitial.set(Calendar.SECOND, 0);
                            calInitial.get(Calendar.WEEK_OF_YEAR);
                            calInitial.add(Calendar.MONTH, -18);
                            Date initialdate = calInitial.getTime();


                            // each plan may only look back a limited number of years
                            if (!(settings.getString("planType", "FREE").equals("FREE") || settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) || first_date.compareTo(yearzerodate) < 0 || endCalender.getTime().compareTo(first_date) < 0) {
                                // BASIC and BUSINESSBASIC: first_date must be at most two years
                                // back and not after the new end.
                                if ((settings.getString("planType", "FREE").equals("BASIC") || settings.getString("planType", "FREE").equals("BUSINESSBASIC")) && first_date.compareTo(yearnextdate) >= 0 && endCalender.getTime().compareTo(first_date) >= 0) {

                                    if (startCalender.getTime().compareTo(initialdate) >= 0 && endCalender.getTime().compareTo(first_date) >= 0)
                                        report_data();
                                    else {
                                        custom_start = true;
                                        addMonthSeries(false);
                                    }

                                    // On acceptance the end label and last_date take the new end.
                                    enddate.setText(sdf.format(endCalender.getTime()));
                                    last_date = endCalender.getTime();

                                } else if ((settings.getString("planType", "FREE").equals("PLUS") || settings.getString("planType", "FREE").equals("BUSINESSPLUS")) && startCalender.getTime().compareTo(yearthirddate) >= 0 && endCalender.getTime().compareTo(startCalender.getTime()) >= 0) {
                                    if (startCalender.getTime().compareTo(initialdate) >= 0 && endCalender.getTime().compareTo(startCalender.getTime()) >= 0)
                                        report_data();
                                    else {
                                        custom_start = true;
                                        addMonthSeries(false);
                                    }
                                    enddate.setText(sdf.format(endCalender.getTime()));
                                    last_date = endCalender.getTime();
                                } else if ((settings.getString("planType", "FREE").equals("PRO") || settings.getString("planType", "FREE").equals("BUSINESSPRO") || settings.getString("planType", "FREE").equals("ACCOUNTANTPRO")) && startCalender.getTime().compareTo(yearforthYear) >= 0 && endCalender.getTime().compareTo(startCalender.getTime()) >= 0) {

                                    if (startCalender.getTime().compareTo(initialdate) >= 0 && endCalender.getTime().compareTo(startCalender.getTime()) >= 0)
                                        report_data();
                                    else {
                                        custom_start = true;
                                        addMonthSeries(false);
                                    }
                                    enddate.setText(sdf.format(endCalender.getTime()));
                                    last_date = endCalender.getTime();
                                } else {
                                    // Rejected. An end that is not before first_date means the
                                    // plan's window was exceeded. Otherwise the end is earlier
                                    // than the start.
                                    if (endCalender.getTime().compareTo(first_date) >= 0) {
                                        if (settings.getString("planType", "FREE").equals("FREE") || settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                                            showUpgradeDialog(settings.getString("planType", "FREE"), "You cannot set date more than one year." + "Please Upgrade to Basic,Plus or Pro", mContext);
                                        } else if (settings.getString("planType", "FREE").equals("BASIC") || settings.getString("planType", "FREE").equals("BUSINESSBASIC")) {
                                            showUpgradeDialog(settings.getString("planType", "FREE"), "You cannot set date more than two years.Please Upgrade to Plus or Pro", mContext);
                                        } else if (settings.getString("planType", "FREE").equals("PLUS") || settings.getString("planType", "FREE").equals("BUSINESSPLUS")) {
                                            showUpgradeDialog(settings.getString("planType", "FREE"), "You cannot set date more than three years.Please Upgrade to Pro", mContext);
                                        } else {
                                            Toast.makeText(mContext, "You cannot set date  more than ten years.", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(mContext, "Your To date is greater than From date", Toast.LENGTH_LONG).show();
                                    }

                                    // rejected end date: fall back to the end of the current month
                                    endCalender = Calendar.getInstance();
                                    // The picker fields follow the fallback, so the next picker
                                    // opens on the end of the current month.
                                    mYear2 = endCalender.get(Calendar.YEAR);
                                    mMonth2 = endCalender.get(Calendar.MONTH);
                                    endCalender.set(Calendar.DAY_OF_MONTH, endCalender.getActualMaximum(Calendar.DAY_OF_MONTH));
                                    mDay2 = endCalender.get(Calendar.DAY_OF_MONTH);
                                    enddate.setText(sdf.format(endCalender.getTime()));
                                }
                            } else {
                                // Free plan with first_date inside the last year and the end not
                                // before it. The end is accepted and is always drawn through the
                                // month series.
                                custom_start = true;

                                addMonthSeries(false);
                                enddate.setText(sdf.format(endCalender.getTime()));
                                last_date = endCalender.getTime();

                            }
                        }

                    }, mYear2, mMonth2, mDay2);
                    mDatePicker.show();

                }
            }
        });


        sdff = new SimpleDateFormat("dd/MM/yyyy");

        container.findViewById(R.id.pdfgeneration).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Expense reports build the report data first and need at least one selected
                // month. Income reports go straight to their own generator without that check.
                if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {

                    report_generation();

                    Bundle bunRefresh = new Bundle();
                    bunRefresh.putString("NumA_Report_PDF", "NumA_Report_PDF");
                    firebaseAnalytics.logEvent("NumA_Report_PDF", bunRefresh);
                    if (!isselectedyear()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("Please select one or more months.");
                        builder.setNegativeButton("Ok", null);
                        builder.create().show();
                    } else {
                        // Online, the PDF starts at once. Offline, the user must confirm first,
                        // because only receipts already downloaded can be embedded. "No" leaves
                        // everything as it is.
                        if (Global.dc.isConnectingToInternet()) {
                            new GeneratePdf().execute();
                        } else {
                            new android.app.AlertDialog.Builder(mContext)
                                    .setMessage(" In offline mode, only the paper receipt already downloaded will be embedded in the PDF report").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new GeneratePdf().execute();
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
                        }

                    }
                } else {
                    if (Global.dc.isConnectingToInternet()) {
                        new GeneratePdfIncome().execute();
                    } else {
                        new android.app.AlertDialog.Builder(mContext)
                                .setMessage(" In offline mode, only the paper receipt already downloaded will be embedded in the PDF report").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new GeneratePdfIncome().execute();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
                    }
                }
            }
        });


        container.findViewById(R.id.xlsgeneration).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // XLS export has no connectivity check. The expense path still needs at least one
                // selected month.
                if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {

                    report_generation();
                    Bundle bunRefresh = new Bundle();
                    bunRefresh.putString("NumA_Report_XLS", "NumA_Report_XLS");
                    firebaseAnalytics.logEvent("NumA_Report_XLS", bunRefresh);

                    if (!isselectedyear()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("Please select one or more months.");
                        builder.setNegativeButton("Ok", null);
                        builder.create().show();
                    } else {
                        new GenerateXLS().execute();
                    }
                } else {
                    new GenerateXLSIncome().execute();

                }

            }
        });

        container.findViewById(R.id.emailgeneration).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Email is offered only for expense reports; on the income path this click does
                // nothing. The button is made unclickable before the work starts. The PDF folder
                // on external storage is created if it does not exist.
                if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
                    container.findViewById(R.id.emailgeneration).setClickable(false);
                    String xmlPath = Environment.getExternalStorageDirectory().toString() + "/" + Global.APP_FOLDER + "/PDF/";
                    File f = new File(xmlPath);
                    if (!f.exists())
                        f.mkdirs();

                    report_generation();
                    Bundle bunRefresh = new Bundle();
                    bunRefresh.putString("NumA_Report_Mail", "NumA_Report_Mail");
                    firebaseAnalytics.logEvent("NumA_Report_Mail", bunRefresh);
                    if (!isselectedyear()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("Please select one or more months.");
                        builder.setNegativeButton("Ok", null);
                        builder.create().show();
                    } else {
                        // composeEmailError is reset to "NO" before each compose attempt.
                        composeEmailError = "NO";
                        openComposeEmailOption();
                    }
                }
            }
        });

        // Default Currency falls back to USD when unset. The logo and the label start from the
        // same value.
        setCurrencyLogo(settings.getString("Default Currency", "USD"));
        ((TextView) container.findViewById(R.id.currencyselected)).setText(settings.getString("Default Currency", "USD"));
        container.findViewById(R.id.currencyimageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arrays.sort works in place, so Global.mCurrencyNames itself ends up sorted.
                // items is that same array, and the click handler indexes into it.
                String[] items = Global.mCurrencyNames;
                Arrays.sort(items);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Currency");

                // The current label's position in the sorted list is preselected. indexOf gives -1
                // when the label is not found, and that leaves no item checked.
                builder.setSingleChoiceItems(items, Arrays.asList(items).indexOf(((TextView) container.findViewById(R.id.currencyselected)).getText()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setCurrencyLogo(items[which]);

                        // Analytics errors are caught so they cannot stop the currency change.
                        try {
                            Bundle bunRefresh = new Bundle();
                            bunRefresh.putString("NumA_Report_Currency", "NumA_Report_Currency");
                            firebaseAnalytics.logEvent("NumA_Report_Currency", bunRefresh);

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                        ((TextView) container.findViewById(R.id.currencyselected)).setText((items[which]));
                        dialog.dismiss();

                        // A new Signin task is started only after the currency label has been
                        // updated.
                        Signin login = new Signin();
                        login.execute("null");
                    }
                });

                AlertDialog dialog = builder.create();

                dialog.show();
            }
        });

        // Called last, once every listener, label and default range above has been set.
        addMonthSeries(true);
        initializeDropDown();
        Current_Month_Year_Heading();
    }
}
