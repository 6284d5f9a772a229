/*
 * Builds and refreshes the dashboard screen. It inflates the dashboard layout and wires up the
 * offer banner, the floating add menu, the month tabs, the currency picker, the ads, the
 * top-transactions list and the category grid, and it draws a six-month line chart and an
 * income-versus-expense chart as Highcharts pages inside WebViews. The data is the call-28 report,
 * taken from a fresh server call, from the response MainActivity already holds, or from the cache
 * file callindex28. The Signin task parses the six-month part, and its onPostExecute calls
 * refreshChar.check() to parse the one-month receipts and income that fall between first_date and
 * last_date. Each step leaves its results in static fields of FragmentViewContainer and of this
 * class, so the task, the callback, the adapters and the chart loaders each read what the step
 * before them wrote.
 */
package com.melleria.numr.scanreceipt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melleria.numr.income.Income;
import com.melleria.numr.income.IncomeItem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

/**
 * A LinearLayout that inflates dash_board into itself. The GoogleApiClient callbacks and onClick
 * have empty bodies here, so the real work is in the constructor, the Signin task and the
 * refreshChar callback.
 */
public class DashboardView extends LinearLayout implements View.OnClickListener,
        com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

    /**
     * The google image chart URL
     */
    static final String urlGoogleChart = "http://chart.apis.google.com/chart";
    static final String urlGoogleChartNew = "http://chart.googleapis.com/chart";
    public static boolean calledBefore;
    static boolean ismeunopen;
    /**
     * Static, so every DashboardView shares it. Each constructor call overwrites it with the tree
     * it has just inflated, and the Signin task, the refreshChar callback and both chart loaders
     * find their views through it rather than through this.
     */
    static View layout;
    SharedPreferences mSettings = null;
    /**
     * Inclusive bounds of the month on screen. The constructor and each tab handler set first_date
     * to day one at 00:00:00.000 and last_date to the month's last day at 23:59:59.000. check()
     * keeps only receipts and income whose dates fall between them.
     */
    static Date last_date, first_date;
    /**
     * Raw JSON text of the latest call-28 report. Signin.doInBackground writes it, since the task
     * has no field of this name, and check() parses it again on every tab change. When it is still
     * null, check() reads the cache file callindex28 instead.
     */
    String result;
    /**
     * Full month name shown in brackets beside the two month captions. Each tab handler reformats
     * it from the month it selects.
     */
    static String title = "";
    /**
     * Currency code sent as the request's selectedCurrency and also used as the filter in
     * isValidcurrnecy. It starts from the Default Currency preference and then follows the
     * currency picker through loadservercallforlastsixemonth.
     */
    static String selectedCurrency = "";

    /**
     * While this is not true, the constructor looks for a stored crash log or the exceedsLimit
     * flag and shows the matching notice. onBackPressed resets it to false, and so does onResume
     * when MainActivity.sExit is set.
     */
    static boolean showFlag;
    /**
     * Four-digit year of the row being bound, worked out in DashboardAdaptor.getView.
     */
    static int val_date;
    /**
     * Set to true by both income controls just before replaceFragment(5). It is public and static,
     * so it outlives this view.
     */
    public static Boolean add_income=false;
    /**
     * Element 0 of the onemonthreceipt response, which is itself an array of receipt objects.
     * check() keeps it static once extracted.
     */
    static JSONArray jaforonemonthdetails;
    int margin;

    String newaccounttype = "";
    String defaultaccounttype = "NO";
    Boolean isFABOpen = false;
    /**
     * fab opens and closes the menu. The other five buttons slide up from behind it in showFABMenu
     * and back in closeFABMenu, and the TextViews declared next to them move to the same offsets
     * as their labels.
     */
    FloatingActionButton fab, fab_miles, fab_income, fab_manual, fab_scan, fab_scan_new;
    TextView scan_text_new, add_miles_text_view, income_text_view, expense_text_view, scan_text_view;

    /**
     * Income plus expenses for the chosen month. It is the denominator for percentages in the pie
     * form of the income-versus-expense data.
     */
    static double total;
    /**
     * Copied from result after each parse. onPostExecute only updates the dashboard when it is
     * non-null and lacks the session-expired text.
     */
    String message = "";
    Income income = null;
    /**
     * Set to true when check() accepts a receipt. It gates the category totals, the sorted lists
     * and the receipt chart strings.
     */
    boolean isvalidreceipt = false;
    String errorMessage = "";
    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    /**
     * Decoded bitmaps for category, retailer and thumbnail images, keyed by URL or path.
     * Global.mBitmapHolder maps the same keys to file paths on disk.
     */
    MemoryCache memoryCache = new MemoryCache();
    boolean flag = false;
    /**
     * Holds the last response text that reached the chart-building code. The exception path in
     * doInBackground sets it back to null.
     */
    String reportJson = null;
    /**
     * Per-category expense totals for the chosen month, plus a Tax entry. check() rebuilds it from
     * scratch, and its sorted copy in hm_for_categ feeds the category grid.
     */
    static HashMap<String, Double> hm = new HashMap<String, Double>();
    /**
     * Receipt totals keyed by each receipt's full JSON text, filled alongside hm.
     */
    static HashMap<String, Double> hm1 = new HashMap<String, Double>();

    /**
     * Income totals per income category for the chosen month. Each income pass in check() replaces
     * it with a new map.
     */
    static HashMap<String, Double> hmforincome = new HashMap<String, Double>();

    /**
     * Income categories sorted by descending total. check() builds
     * FragmentViewContainer.incomecontent from it.
     */
    static ArrayList<SortCategory> listcategoryforincome = new ArrayList<SortCategory>();
    String[] arryofstringforincome = null;
    ListView toptran = null;
    GridView grid_dashboard = null;

    /**
     * Footer row of the top-transactions list. Its text switches between a load-more prompt and
     * Loading, and tapping it shows every receipt of the month.
     */
    View mFooterView = null;
    /**
     * Static so that the refreshChar callback and onPostExecute can notify the grid. The
     * constructor replaces it with a new adapter on every construction.
     */
    static CatagoryAdaptor catagoryAdaptor;

    /**
     * Code and symbol used in chart labels. The symbol is refreshed from Global.getCurrencySymbol
     * only when the code is found in Global.mCurrencyNames; otherwise the earlier symbol, $ at
     * first, stays.
     */
    String currencyname = "USD";
    String currencysymbal = "$";

    /**
     * chart types used for the dashboard charts
     */
    String chartTypeforreceipt = "pie";
    /**
     * Sent to Highcharts as the six-month series type. With its initial value line, doInBackground
     * takes the non-pie branch and writes {y,color} points plus a static bar-chart query.
     */
    String chartTypefoxsixmonth = "line";
    public static RefreshDashboard refreshChar;
    /**
     * Chart type for income versus expense. With column, check() writes named coloured points, and
     * LoadHighChartincomevsexpense hides the legend and labels each column with its point name.
     */
    String chartType = "column";
    /**
     * Retry guard. The first exception in Signin.doInBackground sets it to 1 and asks for a fresh
     * report once. Later failures do not retry, because only the constructor sets it back to 0.
     */
    int autoRRefresh = 0;
    Typeface walkway = null;
    /**
     * Query string for the static chart service, rebuilt for each chart. It is only sent through
     * loadChart on platform levels below Honeycomb.
     */
    String strtopost = "";

    Context mContext = null;
    /**
     * Set by loadLastSixMonthReceipt and by the offline start path. Signin consumes it: it resets
     * the flag to false and makes a real server call instead of reusing a stored response.
     */
    boolean isloadlastsix = false;
    static boolean sortacctypeclclick;

    boolean previousselectacctype = false;
    List<Map.Entry<String, Double>> sorted_catergy_list = new ArrayList<Map.Entry<String, Double>>();

    /**
     * Category totals in descending order. A LinkedHashMap keeps the order in which the sorted
     * entries were inserted, and CatagoryAdaptor relies on that order to place the biggest
     * category first.
     */
    static LinkedHashMap<String, Double> hm_for_categ =
            new LinkedHashMap<String, Double>();
    /**
     * Maps a category name to its logo URL. check() stores the URL the first time it meets a
     * category, and stores No Logo when the category has no categoryURL.
     */
    HashMap<String, String> cat_name_url = new HashMap<String, String>();
    /**
     * The thirteen bar colours read in the constructor. Cater_Icon_color cycles through them for
     * category tiles that have no logo.
     */
    ArrayList<Integer> colors_cat = new ArrayList<Integer>();
    /**
     * Symbol for the Default Currency preference, worked out at the end of doInBackground. Like
     * currencysymbal, it is URL-encoded below Honeycomb.
     */
    String newcurrencysymbol = "$";

    /**
     * PLUS and PRO plans are asked whether the new account type should become the default, and the
     * answer is stored in defaultaccounttype before AddAccountType runs. Every other plan submits
     * at once with whatever defaultaccounttype already holds, which is NO unless an earlier answer
     * changed it.
     */
    void showDefaultAccountTypeAlert() {

        SharedPreferences settings = mSettings;
        if (settings.getString("planType", "FREE").equals("PLUS")
                || settings.getString("planType", "FREE").equals("PRO")) {

            new AlertDialog.Builder(mContext)
                    .setMessage("Do you want to set this as a default for all future receipts?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            defaultaccounttype = "YES";

                            // The task reads newaccounttype and defaultaccounttype when it runs,
                            // so both must be set before execute.
                            new AddAccountType().execute("");
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            defaultaccounttype = "NO";

                            new AddAccountType().execute("");
                        }
                    }).create().show();

        } else {

            new AddAccountType().execute("");
        }

    }

    /**
     * Returns a Runnable rather than acting at once, because getHitRect only gives real bounds
     * after layout. Post it to the parent after layout. The delegate's touch area then grows by
     * the given paddings: 20 on every side makes a 40 by 40 button answer over 80 by 80.
     */
    private Runnable getTouchDelegateAction(final View parent, final View delegate, final int topPadding,
                                            final int bottomPadding, final int leftPadding,
                                            final int rightPadding) {
        return new Runnable() {
            @Override
            public void run() {
                Rect touchRect = new Rect();
                delegate.getHitRect(touchRect);
                touchRect.top -= topPadding;
                touchRect.bottom += bottomPadding;
                touchRect.left -= leftPadding;
                touchRect.right += rightPadding;
                TouchDelegate touchDelegate = new TouchDelegate(touchRect, delegate);
                parent.setTouchDelegate(touchDelegate);
            }
        };
    }

    /**
     * When MainActivity.sExit is set, clears showFlag so that the crash and size notices can show
     * again.
     */
    protected void onResume(boolean recycleLastImage) {
        if (MainActivity.sExit) {
            showFlag = false;
        }
        // Frees the bitmap left by the last scan and nulls the static reference, so nothing later
        // draws a recycled bitmap. The isRecycled check keeps recycle from running twice.
        if (recycleLastImage && ScanAndUpload.lastimage != null && !ScanAndUpload.lastimage.isRecycled()) {
            ScanAndUpload.lastimage.recycle();
            ScanAndUpload.lastimage = null;
        }
    }

    /**
     * Loads and parses the six-month report off the UI thread, then fills the highest, lowest and
     * average labels and the six-month chart. params[0] is the call index and params[1] the
     * request body. Its onPostExecute hands over to refreshChar.check() for the one-month data.
     */
    public class Signin extends AsyncTask<String, Void, String> {

        ArrayList<SortCategory> listcategoryforincome = new ArrayList<SortCategory>();
        boolean generatereport = false;

        double weerktotal = 0;

        /**
         * Created on the thread that builds the task. Settings is the preference file read
         * throughout the dashboard.
         */
        SharedPreferences settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        double tax = 0.0;

        boolean isCategoryChanged = false;

        int callindex = -1;

        @Override
        protected void onProgressUpdate(Void... values) {

            super.onProgressUpdate(values);
        }

        /**
         * Before the background work starts, shows both chart spinners and the container's refresh
         * indicator, and starts a fresh list for the highest and lowest months.
         */
        @Override
        protected void onPreExecute() {
            layout.findViewById(R.id.dashbaordchartprogressforreceipt)
                    .setVisibility(View.VISIBLE);
            layout.findViewById(R.id.chartprogressforincome).setVisibility(View.VISIBLE);
            FragmentViewContainer.mngfarg.startRefreshProgresh();

            // A new list, so the sort and the highest and lowest labels only see months from this
            // run.
            FragmentViewContainer.listcategoryhigest = new ArrayList<DashboardView.SortMonthandHighet>();
            FragmentViewContainer.listcategoryhigest.clear();

            // Called for its effect when Global.mCurrencyNames is still null, ahead of the binary
            // searches on that array.
            if (Global.mCurrencyNames == null) {
                Global.getCurrencySymbol(settings.getString("Default Currency", "USD"));
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Clears the shared result before one of the branches below fills it.
            result = "";

            // Adds a label to the worker thread's name so this task can be told apart in thread
            // dumps and logs.
            Thread.currentThread().setName(Thread.currentThread().getName() + "Signinin dashbord");

            try {

                // Currency change or offline start. The totals are reset, loadcontent becomes Yes
                // so the block below parses the new text, and for call index 28 a fresh response
                // is fetched with params[1] as its body.
                if (isloadlastsix) {
                    FragmentViewContainer.totalforincome = 0.0;
                    FragmentViewContainer.totalforreceipt = 0.0;
                    FragmentViewContainer.totalforsixmonth = 0.0;
                    FragmentViewContainer.loadcontent = "Yes";
                    isloadlastsix = false;

                    // Only call index 28 fetches anything. With any other index, result stays
                    // empty and the parse below throws.
                    if (Integer.parseInt(params[0]) == 28) {
                        generatereport = true;
                        result = Global.makeServerCallJsonResponse(
                                Integer.parseInt(params[0]), params[1]);
                    }
                } else if (FragmentViewContainer.loadcontent.equals("First")) {
                    // First load after sign-in. The response MainActivity already fetched is
                    // reused instead of asking the server again.
                    FragmentViewContainer.totalforincome = 0.0;
                    FragmentViewContainer.totalforreceipt = 0.0;
                    FragmentViewContainer.totalforsixmonth = 0.0;
                    FragmentViewContainer.loadcontent = "Yes";
                    result = MainActivity.dashboardservercallresult;
                }

                // loadcontent works as a small state machine. First, or the fresh-request path,
                // sets it to Yes, so the text just obtained is parsed. No means no new text
                // arrived, so the cached callindex28 file is parsed instead. After every parse it
                // is left at No, so later runs without isloadlastsix read the cache.
                if (FragmentViewContainer.loadcontent.equals("Yes")
                        || FragmentViewContainer.loadcontent.equals("No")) {

                    if (FragmentViewContainer.loadcontent.equals("No")) {
                        FragmentViewContainer.totalforincome = 0.0;
                        FragmentViewContainer.totalforreceipt = 0.0;
                        FragmentViewContainer.totalforsixmonth = 0.0;
                        result = Global.readFile("cache", "callindex28");
                    }

                    FragmentViewContainer.loadcontent = "No";

                    // Cleared so that receipt chart data and expense rows from the previous run
                    // are not shown again if parsing stops early.
                    FragmentViewContainer.hifhchartdatasetforreceipt = "";
                    FragmentViewContainer.expensescontent = "";

                    // Empty or malformed text throws a JSONException. It lands in the catch below,
                    // which triggers the one-time retry.
                    JSONObject jaresponse = new JSONObject(result).getJSONObject("response");

                    if (jaresponse.has("sixmonthreport")) {

                        // An empty report, written as [] or [{}], clears the six-month bitmap and
                        // the month names. LoadHighChartforsixmonth then clears its WebView
                        // instead of drawing.
                        if (jaresponse.getJSONArray("sixmonthreport").toString().equals("[{}]")
                                || jaresponse.getJSONArray("sixmonthreport").toString().equals("[]")) {
                            FragmentViewContainer.bm3DPiefoxsixmonth = null;

                            /** to remove the last received bitmap image */
                            FragmentViewContainer.arryofstringforsixmonth = null;

                        } else {

                            // The report is an array whose first object maps MMM-yyyy keys to that
                            // month's total.
                            JSONObject jaforsixmonthdetails = jaresponse.getJSONArray(
                                    "sixmonthreport")
                                    .getJSONObject(0);

                            reportJson = result;

                            String strforchart = "";
                            String strcolors = "";

                            // Months are collected unsorted from the JSON keys and sorted by date
                            // afterwards, because JSONObject does not define a key order.
                            List<SortMonth> list = new ArrayList<SortMonth>();

                            // Built from whatever hmforsixmonth held before this loop. After the
                            // loop it is replaced by the date-sorted names.
                            Set<String> set1 = FragmentViewContainer.hmforsixmonth.keySet();
                            FragmentViewContainer.arryofstringforsixmonth = set1
                                    .toArray(new String[set1.size()]);

                            /* Total price month wise */
                            for (Iterator<?> iterator = jaforsixmonthdetails.keys(); iterator
                                    .hasNext();) {
                                // One SortMonth per key carries the name, the rounded total and
                                // the parsed date, so that the list can later be ordered by date.
                                SortMonth sm = new SortMonth();
                                String key = (String) iterator.next();

                                // The month label is the part before the dash, so a key of the
                                // form Mar-yyyy gives Mar.
                                sm.monthName = key.split("-")[0];

                                // Each month's value is formatted and parsed back before being
                                // added, so the total and the labels use the same rounded figure.
                                FragmentViewContainer.totalforsixmonth += Global.getDouble(Global
                                        .formatDouble(jaforsixmonthdetails.getString(key)));
                                sm.price = Global.getDouble(Global.formatDouble(jaforsixmonthdetails
                                        .getString(key)));
                                // Locale.US keeps English month abbreviations parsable whatever
                                // the device language. When parsing fails the month keeps a null
                                // date.
                                SimpleDateFormat sdf = new SimpleDateFormat("MMM-yyyy",
                                        Locale.US);
                                try {
                                    sm.date = sdf.parse(key);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Each month goes into two lists that sort differently: SortMonth
                                // by date here, SortMonthandHighet by price below.
                                list.add(sm);

                                // The second record of the same month, used for the highest and
                                // lowest labels.
                                SortMonthandHighet sort = new SortMonthandHighet();
                                sort.monthName = key.split("-")[0];
                                sort.price = Global.getDouble(Global.formatDouble(jaforsixmonthdetails
                                        .getString(key)));
                                FragmentViewContainer.listcategoryhigest.add(sort);

                                // hmforsixmonth maps each abbreviation to its total. The chart
                                // loops below look values up through the sorted names.
                                FragmentViewContainer.hmforsixmonth.put(key.split("-")[0],
                                        new Double(Global.formatDouble(jaforsixmonthdetails
                                                .getString(key))));

                            }

                            // Rebuilt in date order. Collections.sort uses SortMonth.compareTo, so
                            // the chart runs from oldest to newest, while listcategoryhigest is
                            // sorted by descending price.
                            FragmentViewContainer.arryofstringforsixmonth = new String[list.size()];
                            Collections.sort(list);
                            Collections.sort(FragmentViewContainer.listcategoryhigest);
                            for (int i = 0; i < list.size(); i++) {
                                FragmentViewContainer.arryofstringforsixmonth[i] = list.get(i).monthName;
                            }

                            // The labels use the picker's currency when one is set. Otherwise they
                            // use the Default Currency preference, falling back to USD.
                            if (selectedCurrency != null && !selectedCurrency.equals("")) {
                                currencyname = selectedCurrency;
                            } else {
                                /** shared preference to get the value */
                                SharedPreferences settings = mContext.getSharedPreferences(
                                        "Settings", 0);
                                currencyname = settings.getString("Default Currency", "USD");

                            }

                            if (Global.mCurrencyNames == null) {
                                Global.getCurrencySymbol(currencyname);
                            }

                            // binarySearch expects Global.mCurrencyNames in ascending order; the
                            // currency picker sorts that array in place. A negative index keeps
                            // the previous symbol.
                            int index = Arrays.binarySearch(Global.mCurrencyNames, currencyname);

                            if (index >= 0) {
                                currencysymbal = Global.getCurrencySymbol(currencyname);
                            }

                            // Below Honeycomb the symbol goes into a chart service URL, so it is
                            // URL-encoded. With the platform's UTF-8 default, £ becomes %C2%A3.
                            if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
                                /** to support Pound and Euro sign */
                                currencysymbal = URLEncoder.encode(currencysymbal);
                            }

                            // max tracks the largest monthly value for the bar chart's axis range.
                            // The dataset and categories strings start with an opening bracket,
                            // and the last entry closes them.
                            double max = 0.0d;
                            FragmentViewContainer.hifhchartdatasetforsixmonth = "[";

                            FragmentViewContainer.categoriesforsixmonth = "[";

                            // Pie form: each entry becomes a legend label with its amount and
                            // percentage. Only the last entry leaves out the separator and closes
                            // the arrays.
                            if (chartTypefoxsixmonth.equals("pie")) {
                                for (int i = 0; i < FragmentViewContainer.arryofstringforsixmonth.length; i++) {
                                    double val = FragmentViewContainer.hmforsixmonth
                                            .get(FragmentViewContainer.arryofstringforsixmonth[i]);

                                    // Share of the six-month total in percent: 50 out of 200 gives
                                    // 25.00. A 0 over a total of 0 is NaN, which is shown as 0.
                                    float f = new Float(
                                            ((val / FragmentViewContainer.totalforsixmonth) * 100));

                                    if (Float.isNaN(f))
                                        f = 0;

                                    // Every entry except the last gets a trailing separator, so
                                    // the finished string needs no trimming.
                                    if ((i + 1) < FragmentViewContainer.arryofstringforsixmonth.length) {
                                        String spaces = "";
                                        // Pads each legend label to a common width. The loop runs
                                        // from the name's length up to 28 inclusive, so a
                                        // three-letter month gets 26 spaces.
                                        for (int j =
                                                FragmentViewContainer.arryofstringforsixmonth[i].length(); j <= 28; j++) {
                                            spaces += " ";
                                        }

                                        strforchart += FragmentViewContainer.arryofstringforsixmonth[i]
                                                + " "
                                                + String.format("%.2f", val)
                                                + currencysymbal
                                                + "("
                                                + String.format("%.2f", f) + "% )"
                                                + spaces
                                                + "|";

                                        // The pie data string holds percentages, for example
                                        // 25.00,75.00.
                                        strcolors += String.format("%.2f", f) + ",";

                                        FragmentViewContainer.categoriesforsixmonth += "'"
                                                + FragmentViewContainer.arryofstringforsixmonth[i]
                                                + "',";

                                        FragmentViewContainer.hifhchartdatasetforsixmonth += "['"
                                                + FragmentViewContainer.arryofstringforsixmonth[i]
                                                + " "
                                                + String.format("%.2f", val)
                                                + currencysymbal
                                                + "("
                                                + String.format("%.2f", f)
                                                + "% )',"
                                                + val
                                                + "],";

                                    } else {
                                        strforchart += FragmentViewContainer.arryofstringforsixmonth[i]
                                                + " "
                                                + String.format("%.2f", val)
                                                + currencysymbal
                                                + "("
                                                + String.format("%.2f", f) + "% )";

                                        strcolors += String.format("%.2f", f);

                                        FragmentViewContainer.categoriesforsixmonth += "'"
                                                + FragmentViewContainer.arryofstringforsixmonth[i]
                                                + "',";
                                        FragmentViewContainer.hifhchartdatasetforsixmonth += "['"
                                                + FragmentViewContainer.arryofstringforsixmonth[i]
                                                + " "
                                                + String.format("%.2f", val)
                                                + currencysymbal
                                                + "("
                                                + String.format("%.2f", f) + "% )'," + val
                                                + "]]";
                                    }
                                }
                            } else {

                                // Fourteen hex colours, picked with i modulo the array length, so
                                // a fifteenth entry reuses the first colour.
                                String[] colorvalue =
                                        {
                                                "82ca9c", "f5989d", "008000", "80C65A",
                                                "FF9900", "FFCC33", "C2BDDD",
                                                "FFFF88", "49188F", "990066", "A02B00",
                                                "65D8D8", "95E3F7", "000000"
                                        };

                                // Non-pie form. Each month becomes a Highcharts point
                                // {y:value,color:'#...'}, a text marker for the static bar chart
                                // and a 0,value pair in that chart's data string.
                                for (int i = 0; i < FragmentViewContainer.arryofstringforsixmonth.length; i++) {
                                    double val = FragmentViewContainer.hmforsixmonth
                                            .get(FragmentViewContainer.arryofstringforsixmonth[i]);

                                    if (max < val) {
                                        max = val;
                                    }

                                    /** calculate the percentage of the months */
                                    float f = new Float(
                                            ((val / FragmentViewContainer.totalforsixmonth) * 100));

                                    if (Float.isNaN(f))
                                        f = 0;

                                    // Marker spec for the static chart. Its index steps by 2
                                    // because every entry adds a 0,value pair to the data string.
                                    String style = ",000000,0," + (i * 2) + ",12,-1";

                                    if ((i + 1) < FragmentViewContainer.arryofstringforsixmonth.length) {

                                        // The t prefix starts a text marker whose text is the
                                        // month, the amount with its symbol and the percentage,
                                        // followed by the style spec.
                                        strforchart += "t"
                                                + FragmentViewContainer.arryofstringforsixmonth[i]
                                                + " "
                                                + String.format("%.2f", val)
                                                + currencysymbal
                                                + "("
                                                + String.format("%.2f", f) + "% )"
                                                + style
                                                + "|";

                                        // Each month contributes two values, 0 and its total, for
                                        // example 0,120.50, to the data string.
                                        strcolors += "0,"
                                                + String.format("%.2f", val)
                                                + ",";

                                        FragmentViewContainer.categoriesforsixmonth += "'"
                                                + FragmentViewContainer.arryofstringforsixmonth[i]
                                                + "',";
                                        FragmentViewContainer.hifhchartdatasetforsixmonth += "{y:"
                                                + val
                                                + ",color:'#"
                                                + colorvalue[i
                                                % colorvalue.length]
                                                + "'},";

                                    } else {
                                        strforchart += "t"
                                                + FragmentViewContainer.arryofstringforsixmonth[i]
                                                + " "
                                                + String.format("%.2f", val)
                                                + currencysymbal
                                                + "("
                                                + String.format("%.2f", f) + "% )"
                                                + style;

                                        strcolors += "0,"
                                                + String.format("%.2f", val);

                                        FragmentViewContainer.categoriesforsixmonth += "'"
                                                + FragmentViewContainer.arryofstringforsixmonth[i]
                                                + "',";
                                        FragmentViewContainer.hifhchartdatasetforsixmonth += "{y:"
                                                + val
                                                + ",color:'#"
                                                + colorvalue[i
                                                % colorvalue.length]
                                                + "'}]";
                                    }
                                }

                            }
                            if (FragmentViewContainer.categoriesforsixmonth.lastIndexOf(",") > -1) {
                                FragmentViewContainer.categoriesforsixmonth = FragmentViewContainer.categoriesforsixmonth
                                        .substring(
                                                0,
                                                FragmentViewContainer.categoriesforsixmonth
                                                        .length() - 1) + "]";
                            } else {
                                FragmentViewContainer.categoriesforsixmonth = FragmentViewContainer.categoriesforsixmonth
                                        + "]";
                            }

                            // message now holds the parsed text. That lets onPostExecute update
                            // the labels, unless the text carries the session-expired message.
                            message = result;

                            // Pixel width for the static chart. The receipt and income charts use
                            // 236.
                            width = 230;

                            FragmentViewContainer.bm3DPiefoxsixmonth = null;

                            // Builds the static bar-chart query: axis labels such as |Jan|Feb from
                            // the categories string, data t:v1,v2, and a y range from 0 to max.
                            if (FragmentViewContainer.arryofstringforsixmonth.length > 0) {

                                String strcategories = FragmentViewContainer.categoriesforsixmonth;
                                strcategories = strcategories.replace("[", "");
                                strcategories = strcategories.replace("]", "");

                                // Splitting the bracket-free categories on commas and removing the
                                // quotes turns 'Jan','Feb' into |Jan|Feb.
                                String catstring[] = strcategories.split(",");
                                String stroffinalcat = "";
                                for (int i = 0; i < catstring.length; i++) {
                                    stroffinalcat += "|" + catstring[i].replaceAll("'", "");
                                }

                                String straxis = "t:";
                                for (int i = 0; i < FragmentViewContainer.arryofstringforsixmonth.length; i++) {
                                    straxis += FragmentViewContainer.hmforsixmonth.get(
                                            FragmentViewContainer.arryofstringforsixmonth[i])
                                            .doubleValue() + ",";

                                }

                                // Drops the comma after the last value, so the data string ends on
                                // a number.
                                if (straxis.substring(straxis.length() - 1, straxis.length())
                                        .equals(",")) {
                                    straxis = straxis.substring(0, straxis.length() - 1);
                                }
                                // Query for a vertical stacked bar chart: y then x axes, a 120 by
                                // 100 size and the data scaled from 0 to max.
                                strtopost = "chxl=1:"
                                        + stroffinalcat
                                        + "&chxr=0,0,"
                                        + max
                                        + "&chxt=y,x&chbh=a&chs=120x100&cht=bvs&chco=008000&chd="
                                        + straxis + "&chds=0," + max;

                                // The static chart image is only fetched on platforms below
                                // Honeycomb. The Highcharts pages are built at every level.
                                if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
                                    FragmentViewContainer.bm3DPiefoxsixmonth = loadChart(urlGoogleChart,
                                            strtopost.trim());
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in parsing or loading, including a JSON error on empty text, asks
                // once for a fresh server report through refreshChar. autoRRefresh stops this from
                // repeating.
                try {
                    if (autoRRefresh == 0) {
                        autoRRefresh = 1;
                        try {
                            // Calls back into loadservercallforlastsixemonth, which starts another
                            // Signin task from this worker thread.
                            refreshChar.loadLastSixMonthReceipt();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Clearing reportJson marks that no usable report came from this run.
                    reportJson = null;
                    message = result;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
            }

            // A separate symbol for the Default Currency preference. It is computed whether or not
            // parsing succeeded.
            String currencyname1 = settings.getString("Default Currency", "USD");

            if (Global.mCurrencyNames == null) {
                Global.getCurrencySymbol(currencyname1);
            }

            // This symbol is only replaced, and encoded below Honeycomb, when the code is found in
            // the currency list.
            int index = Arrays.binarySearch(Global.mCurrencyNames, currencyname1);
            if (index >= 0) {
                newcurrencysymbol = Global.getCurrencySymbol(currencyname1);
                if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    /** to support Pound and Euro sign */
                    newcurrencysymbol = URLEncoder.encode(newcurrencysymbol);
                }
            }
            // Returns the receipt total with two decimals, for example 123.40.
            return String.format("%.2f", FragmentViewContainer.totalforreceipt);
        }

        /**
         * Returns true only when the given date is strictly after firstdate and strictly before
         * lastdate. Equal dates and unparsable text both give false.
         */
        private boolean checkcurrentweek(String givenDateString, String firstdate, String lastdate) {
            SimpleDateFormat sdf = new SimpleDateFormat("DD/MM/yy");

            try {
                Date mDate = sdf.parse(givenDateString);
                Date firstDate = sdf.parse(firstdate);
                Date lastDate = sdf.parse(lastdate);

                /** Returns TRUE if date objects are in between first date and last date */
                if (mDate.after(firstDate)) {
                    if (mDate.before(lastDate)) {
                        return true;
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Runs on the UI thread after parsing. It fills the highest, lowest and average labels,
         * loads the six-month chart, then calls refreshChar.check() to parse the one-month part
         * and fill the top-five list.
         */
        @Override
        protected void onPostExecute(String result) {

            if (message != null) {
                // A response whose lowercased text contains the session-expired message skips
                // every view update below.
                if (!message.toLowerCase().contains("session has been expired.!!")) {

                    // Fonts are loaded from assets on every run: bold for amounts, regular for
                    // captions.
                    Typeface typeFaceBold = Typeface.createFromAsset(mContext.getAssets(),
                            "roboto_bold.ttf");

                    Typeface typeFace_normal = Typeface.createFromAsset(mContext.getAssets(),
                            "roboto_regular.ttf");

                    ((TextView) layout.findViewById(R.id.averagelabel)).setText(Html.fromHtml(
                            "<font color=#FFFFFF>"
                                    + getResources().getString(R.string.txt_average) + "</font>"));

                    ((TextView) layout.findViewById(R.id.averagelabel)).setTypeface(typeFace_normal);

                    // listcategoryhigest is sorted by descending price, so index 0 is the highest
                    // month and the last index the lowest. With no months, both labels show the
                    // currency symbol and 0.00.
                    if (FragmentViewContainer.listcategoryhigest.size() > 0) {

                        ((TextView) layout.findViewById(R.id.currentmonthlabel)).setText(Html
                                .fromHtml("<font color=#FFFFFF>"
                                        + getResources().getString(R.string.txt_highest)
                                        + " :</font> <font color=#8be8f9>"
                                        + FragmentViewContainer.listcategoryhigest.get(0).monthName
                                        + "</font>"));

                        ((TextView) layout.findViewById(R.id.currentmonthlabel))
                                .setTypeface(typeFace_normal);

                        ((TextView) layout.findViewById(R.id.currentmonthtotalvalue)).setText(
                                Global.getCurrencySymbol(selectedCurrency)
                                        + " "
                                        + String.format("%.2f",
                                        FragmentViewContainer.listcategoryhigest.get(0).price));

                        ((TextView) layout.findViewById(R.id.currentmonthtotalvalue))
                                .setTypeface(typeFaceBold);

                        // With only one month, the lowest label repeats the highest month.
                        if (FragmentViewContainer.listcategoryhigest.size() > 1) {

                            ((TextView) layout.findViewById(R.id.lowestmonthlabel)).setText(Html
                                    .fromHtml("<font color=#FFFFFF>"
                                            + getResources().getString(R.string.txt_lowest)
                                            + " :</font> <font color=#f7941d>"
                                            + FragmentViewContainer.listcategoryhigest.get(FragmentViewContainer.listcategoryhigest
                                            .size() - 1).monthName + "</font>"));
                            ((TextView) layout.findViewById(R.id.lowestmonthlabel))
                                    .setTypeface(typeFace_normal);

                            ((TextView) layout.findViewById(R.id.lowestmonthtotalvalue)).setText(
                                    Global.getCurrencySymbol(selectedCurrency)
                                            + " "
                                            + String.format("%.2f",
                                            FragmentViewContainer.listcategoryhigest.get(FragmentViewContainer.listcategoryhigest
                                                    .size() - 1).price));

                            ((TextView) layout.findViewById(R.id.lowestmonthtotalvalue))
                                    .setTypeface(typeFaceBold);

                        } else {

                            ((TextView) layout.findViewById(R.id.lowestmonthlabel)).setText(Html
                                    .fromHtml("<font color=#FFFFFF>"
                                            + getResources().getString(R.string.txt_lowest)
                                            + " :</font> <font color=#f7941d>"
                                            + FragmentViewContainer.listcategoryhigest.get(0).monthName
                                            + "</font>"));
                            ((TextView) layout.findViewById(R.id.lowestmonthlabel))
                                    .setTypeface(typeFace_normal);

                            ((TextView) layout.findViewById(R.id.lowestmonthtotalvalue)).setText(
                                    Global.getCurrencySymbol(selectedCurrency)
                                            + " "
                                            + String.format("%.2f",
                                            FragmentViewContainer.listcategoryhigest.get(0).price));

                            ((TextView) layout.findViewById(R.id.lowestmonthtotalvalue))
                                    .setTypeface(typeFaceBold);
                        }
                    } else {
                        ((TextView) layout.findViewById(R.id.currentmonthlabel)).setText(Html
                                .fromHtml("<font color=#FFFFFF>"
                                        + getResources().getString(R.string.txt_highest)
                                        + " :</font> "));

                        ((TextView) layout.findViewById(R.id.currentmonthlabel))
                                .setTypeface(typeFace_normal);

                        ((TextView) layout.findViewById(R.id.currentmonthtotalvalue)).setText(Global
                                .getCurrencySymbol(selectedCurrency) + "0.00 ");

                        ((TextView) layout.findViewById(R.id.currentmonthtotalvalue))
                                .setTypeface(typeFaceBold);

                        ((TextView) layout.findViewById(R.id.lowestmonthlabel)).setText(Html
                                .fromHtml("<font color=#FFFFFF>"
                                        + getResources().getString(R.string.txt_lowest)
                                        + " :</font> "));
                        ((TextView) layout.findViewById(R.id.lowestmonthlabel))
                                .setTypeface(typeFace_normal);
                        ((TextView) layout.findViewById(R.id.lowestmonthtotalvalue)).setText(Global
                                .getCurrencySymbol(selectedCurrency) + "0.00 ");

                        ((TextView) layout.findViewById(R.id.lowestmonthtotalvalue))
                                .setTypeface(typeFaceBold);
                    }

                    // Average over the months present in hmforsixmonth: 300 over 3 months shows
                    // 100.00. With no months the label shows 0.00.
                    if (FragmentViewContainer.hmforsixmonth.size() >= 1) {
                        ((TextView) layout.findViewById(R.id.averagevalue)).setText(Global
                                .getCurrencySymbol(selectedCurrency)
                                + " "
                                + String.format("%.2f",
                                (FragmentViewContainer.totalforsixmonth / FragmentViewContainer.hmforsixmonth
                                        .size())));
                        ((TextView) layout.findViewById(R.id.averagevalue))
                                .setTypeface(typeFaceBold);
                    } else {
                        ((TextView) layout.findViewById(R.id.averagevalue)).setText(Global
                                .getCurrencySymbol(selectedCurrency) + "0.00 ");
                        ((TextView) layout.findViewById(R.id.averagevalue))
                                .setTypeface(typeFaceBold);
                    }

                    // The chart WebView is made visible before its page loads; the spinner hides
                    // when the page finishes.
                    layout.findViewById(R.id.dashbaordchartwebViewforreceipt).setVisibility(
                            View.VISIBLE);

                    // Builds the Highcharts page from the strings filled in doInBackground. It
                    // must come after that parse, or it draws the previous data.
                    LoadHighChartforsixmonth();

                    SimpleDateFormat month_date = new SimpleDateFormat("MMM");

                    // check() parses the same response for the selected month. The chart it queues
                    // on the main looper runs after this method returns, so the income and expense
                    // labels below still see the totals it just computed, before
                    // LoadHighChartincomevsexpense resets them to 0.
                    refreshChar.check();

                    ((TextView) layout.findViewById(R.id.income)).setText(getResources().getString(R.string.txt_income)
                            + " ("
                            + month_date.format(new Date()) + ")");
                    ((TextView) layout.findViewById(R.id.incometotal)).setText(Global.formatDouble(FragmentViewContainer.totalforincome) + " "
                            + Global.getCurrencySymbol(selectedCurrency));
                    ((TextView) layout.findViewById(R.id.expense)).setText(getResources().getString(R.string.txt_expenses)
                            + " ("
                            + month_date.format(new Date()) + ")");
                    ((TextView) layout.findViewById(R.id.expensetotal)).setText(Global.formatDouble(FragmentViewContainer.totalforreceipt) + " "
                            + Global.getCurrencySymbol(selectedCurrency));

                    // Runs unless the receipt dataset was left as a bare opening bracket. It shows
                    // at most five rows from sortTotalList, which check() sorted by descending
                    // price.
                    if (!FragmentViewContainer.hifhchartdatasetforreceipt.equals("[")) {

                        ((TextView) layout.findViewById(R.id.textView1)).setText(getResources().getString(R.string.txt_top_five_transactions));

                        // A new list replaces the old one, so the list adapter must be notified
                        // below.
                        FragmentViewContainer.topFiveTranscation = new ArrayList<InboxItem>();

                        // The & evaluates both sides on each pass. The loop stops after five rows
                        // or at the end of the list, whichever comes first.
                        for (int i = 0; i < FragmentViewContainer.sortTotalList.size()
                                & i < 5; i++) {
                            FragmentViewContainer.topFiveTranscation.add(FragmentViewContainer.sortTotalList.get(i).inboxitem);
                        }

                        // for removing listView footer
                        toptran.removeFooterView(mFooterView);
                        // The footer is removed first and added back only when more than five
                        // receipts exist, so this block never attaches it twice. Tapping it later
                        // loads the rest.
                        if (FragmentViewContainer.sortTotalList.size() > 5) {
                            ((TextView) mFooterView.findViewById(R.id.footer_textView)).setText(getResources().getString(R.string.txt_clickto_loadmore));
                            ((TextView) mFooterView.findViewById(R.id.footer_textView))
                                    .setVisibility(View.VISIBLE);

                            ((ProgressBar) mFooterView.findViewById(R.id.progressBar1))
                                    .setVisibility(View.GONE);

                            // After this, a tap at the position just past the last row reaches the
                            // footer branch of the item listener.
                            toptran.addFooterView(
                                    mFooterView);
                        }
                        // Both adapters read static data that check() has just replaced, so they
                        // are notified before the list height is recomputed.
                        FragmentViewContainer.topTranscationAdaptor.notifyDataSetChanged();
                        catagoryAdaptor.notifyDataSetChanged();

                        // Sizes the ListView to the sum of its rows, so it sits inside scrollView1
                        // at full length instead of scrolling on its own.
                        getListViewSize(toptran, "loadAllReceipt");

                        // enable header text and catagory text
                        ((TextView) layout.findViewById(R.id.textView1)).setVisibility(View.VISIBLE);

                        ((TextView) layout.findViewById(R.id.textView3)).setVisibility(View.VISIBLE);

                        ((TextView) layout.findViewById(R.id.textView3)).setText(getResources().getString(R.string.txt_Spendingby_Catgory));

                        // Stops the refresh indicator and scrolls back to the top once the rows
                        // are in place.
                        FragmentViewContainer.mngfarg.finishRefreshProgresh();
                        ((ScrollView) layout.findViewById(R.id.scrollView1))
                                .fullScroll(ScrollView.FOCUS_UP);
                    }

                }
            }

            SharedPreferences mSettings;

            mSettings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);

            // The shortcut tutorial is only offered during the first three app opens (appOpenCount
            // 0 to 2) and only while dashboardT is still true. MaterialDesignTapForDashoard clears
            // that flag, so the tutorial appears once.
            int appCount = mSettings.getInt("appOpenCount", 0);

            if (appCount <= 2) {
                if (mSettings.getBoolean("dashboardT", false) == true) {
                    MaterialDesignTapForDashoard();
                }

            }
        }
    }

    LinearLayout offerView;

    ImageView cancelOffer;

    TextView offerString;

    TextView trialString;

    SharedPreferences settings;

    public static MenuOnClick menuOnClick;

    /**
     * Builds the whole dashboard. It inflates the layout into this view; sets up analytics, the
     * offer banner, the add menu and its shortcuts, the month tabs and the date range, the
     * colours, the currency, the ads, the adapters and refreshChar. It then starts the first data
     * load and shows any pending crash or size notice. refreshChar must be assigned before the
     * load starts, because Signin calls it from onPostExecute and from its error path.
     */
    public DashboardView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        // A new view may retry once after a failed parse, whatever earlier views did.
        autoRRefresh = 0;

        // Inflated with attachToRoot set to true, so dash_board becomes a child of this
        // LinearLayout and findViewById on this and on layout reach the same views.
        layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dash_board, this, true);

        // Analytics collection is switched on for every dashboard, with a minimum session of 20
        // 000 ms and a session timeout of 500 ms.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        firebaseAnalytics.setMinimumSessionDuration(20 * 1000);
        firebaseAnalytics.setSessionTimeoutDuration(500);

        // final, so the delayed runnable and the click listeners below can read the same
        // preferences later.
        final SharedPreferences settings1 = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        shadowView = findViewById(R.id.shadowView);

        fab = (FloatingActionButton) layout.findViewById(R.id.fab_ic);

        fab_miles = (FloatingActionButton)findViewById(R.id.fab_miles);
        fab_income = (FloatingActionButton)findViewById(R.id.fab_income);
        fab_manual = (FloatingActionButton)findViewById(R.id.fab_manual);
        fab_scan = (FloatingActionButton)findViewById(R.id.fab_scan);
        fab_scan_new = (FloatingActionButton)findViewById(R.id.fab_scan_new);

        scan_text_new =(TextView)findViewById(R.id.scan_text_new);
        add_miles_text_view =(TextView)findViewById(R.id.add_miles_text_view);
        income_text_view =(TextView)findViewById(R.id.income_text_view);
        expense_text_view =(TextView)  findViewById(R.id.expense_text_view);
        scan_text_view =(TextView)  findViewById(R.id.scan_text_view);

        offerView = (LinearLayout) layout.findViewById(R.id.offerView);
        cancelOffer = (ImageView) layout.findViewById(R.id.cancelOffer);
        offerString = (TextView) layout.findViewById(R.id.offerString);
        trialString = (TextView) layout.findViewById(R.id.trialString);
        // Hidden by default. It is only shown when MainActivity.showOffer is set and the plan and
        // role checks below allow it.
        offerView.setVisibility(GONE);
        // showOffer is static on MainActivity. The cancel button clears it, which hides the banner
        // for every dashboard built afterwards.
        if (MainActivity.showOffer) {
            int j = 0;
            // When a trial length is on offer, plans whose name contains FREE see the banner after
            // a 10000 ms delay, and other non-PRO plans after 5000 ms. PRO plans keep j at 0 and
            // the banner hidden until the runnable decides.
            if (MainActivity.trialDays != null && !MainActivity.trialDays.equals("")) {
                String planType = settings1.getString("planType", "FREE");
                if (planType.contains("FREE")) {
                    j = 10000;
                    offerView.setVisibility(VISIBLE);
                } else if (!planType.contains("PRO")) {
                    j = 5000;
                    offerView.setVisibility(VISIBLE);
                }
                String trialDaysstring = trialString.getText().toString();
                // Appends a second line such as (7 days trial) to the layout's trial text.
                trialDaysstring = trialDaysstring + "\n" + "(" + MainActivity.trialDays + " days trial" + ")";
                trialString.setText(trialDaysstring);
                trialString.setVisibility(VISIBLE);
                offerString.setVisibility(GONE);
            } else {
                trialString.setVisibility(GONE);
                offerString.setVisibility(VISIBLE);
            }
            // After j milliseconds the trial text slides out and the offer text slides in. The
            // role decides which offer is shown, and the banner is tagged PRO for the click
            // handler. When no trial is on offer, j stays 0.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slideup);
                    Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
                    // USER, BUSINESSOWNER and ACCOUNTANT each get the offer unless they are
                    // already on the top plan for their role. BUSINESSOWNER also gets its own
                    // offer text.
                    if (settings1.getString("RoleName", "USER").equalsIgnoreCase("USER")
                            && !settings1.getString("planType", "FREE").equals("PRO")) {
                        offerView.setVisibility(VISIBLE);
                        trialString.startAnimation(slideDown);
                        trialString.setVisibility(GONE);
                        offerString.setVisibility(VISIBLE);
                        offerString.startAnimation(slideUp);
                        offerView.setTag("PRO");
                    } else if (settings1.getString("RoleName", "USER").equalsIgnoreCase("BUSINESSOWNER")
                            && !settings1.getString("planType", "BUSINESSFREE").equals("BUSINESSPRO")) {
                        offerView.setVisibility(VISIBLE);
                        offerView.setTag("PRO");
                        trialString.setVisibility(GONE);
                        offerString.setVisibility(VISIBLE);
                        offerString.setText("60% offer available for you on BUSINESSPRO Yearly subscription!!");
                    } else if (settings1.getString("RoleName", "USER").equalsIgnoreCase("ACCOUNTANT")
                            && !settings1.getString("planType", "ACCOUNTANTFREE").equals("ACCOUNTANTPRO")) {
                        offerView.setVisibility(VISIBLE);
                        trialString.startAnimation(slideDown);
                        trialString.setVisibility(GONE);
                        offerString.setVisibility(VISIBLE);
                        offerString.startAnimation(slideUp);
                        offerView.setTag("PRO");
                    } else {
                        // Other roles, and users already on their role's top plan, get no banner
                        // from this runnable.
                        offerView.setVisibility(GONE);
                    }
                }
            }, j);

        } else {
            offerView.setVisibility(GONE);
        }
        // Logs the click, then routes it. Trial accounts must sign up first. While the trial text
        // is visible, the trial billing page opens. Otherwise the regular upgrade page for the
        // role opens.
        offerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                String URL = "Numr_DashB_Offer_Click";
                bundle.putString(URL, URL);
                firebaseAnalytics.logEvent(URL, bundle);
                // isTrialAccount marks a trial user. They get a sign-up prompt, and no billing
                // page opens.
                if (settings1.getBoolean("isTrialAccount", false)) {
                    AlertDialog.Builder emailSignUp = new AlertDialog.Builder(mContext);
                    emailSignUp.setTitle("Caution");
                    emailSignUp.setMessage("Please Sign Up to Upgrade.");
                    emailSignUp.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Global.addEmail(mContext);
                        }
                    });
                    emailSignUp.setNegativeButton("Cancel", null);
                    emailSignUp.create().show();
                } else {
                    // A visible trial text means the banner is still in its trial phase, so the
                    // trial billing link is used.
                    if (trialString.getVisibility() == VISIBLE) {
                        Intent intent = new Intent(mContext, WebViewUpgrade.class);
                        intent.putExtra("isTrial", "TRUE");
                        // Uses the settings field, which the constructor assigns further down. By
                        // the time a click arrives it is already set.
                        String planType = settings.getString("RoleName", "");
                        String url;
                        // BUSINESSOWNER gets a BUSINESSPRO trial, ACCOUNTANT an ACCOUNTANTPRO
                        // trial, and every other role, including an empty one, a PRO trial.
                        if (planType.equals("") || !planType.equals("BUSINESSOWNER")) {

                            if (planType.equals("") || !planType.equals("ACCOUNTANT")) {
                                url = Global.getBillingUrlForTrail(64, "PRO");
                            } else {
                                url = Global.getBillingUrlForTrail(64, "ACCOUNTANTPRO");
                            }
                        } else {
                            url = Global.getBillingUrlForTrail(64, "BUSINESSPRO");
                        }
                        intent.putExtra("UpgradeURl", url);
                        mContext.startActivity(intent);
                    } else {
                        // The upgrade type comes from the banner tag set by the delayed runnable,
                        // or PRO when no tag was set. Business owners get BUSINESS put in front of
                        // it, giving BUSINESSPRO.
                        String UpgradeType = "PRO";
                        if (offerView.getTag() != null) {
                            UpgradeType = offerView.getTag().toString();
                        }
                        if (settings1.getString("RoleName", "USER").equalsIgnoreCase("USER")) {
                            Intent intent = new Intent(mContext, WebViewUpgrade.class);
                            String url = Global.getBillingUrl(25, UpgradeType + "");
                            intent.putExtra("UpgradeURl", url);
                            mContext.startActivity(intent);
                        } else if (settings1.getString("RoleName", "USER").equals("BUSINESSOWNER")) {
                            Intent intent = new Intent(mContext, WebViewUpgrade.class);
                            String url = Global.getBillingUrl(25, "BUSINESS" + UpgradeType + "");
                            intent.putExtra("UpgradeURl", url);
                            mContext.startActivity(intent);
                        } else if (settings1.getString("RoleName", "USER").equals("ACCOUNTANT")) {
                            Intent intent = new Intent(mContext, WebViewUpgrade.class);
                            String url = Global.getBillingUrl(25, "ACCOUNTANTPRO");
                            intent.putExtra("UpgradeURl", url);
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        });

        // Closing the banner also clears MainActivity.showOffer, so dashboards built later in this
        // process skip it.
        cancelOffer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                offerView.setVisibility(GONE);
                Bundle bundle = new Bundle();
                String URL = "Numr_DashB_Offer_Cancel";
                bundle.putString(URL, URL);
                firebaseAnalytics.logEvent(URL, bundle);
                MainActivity.showOffer = false;
            }
        });

        // Toggles the add menu using isFABOpen, which showFABMenu and closeFABMenu keep in step
        // with the buttons.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFABOpen) {
                    showFABMenu();
                } else {
                    closeFABMenu();
                }
            }
        });

        // Label taps go to the same targets as their buttons: miles to fragment 6, income to 5,
        // manual expense to 2, and scan to the container's camera flow.
        add_miles_text_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentViewContainer.mngfarg.replaceFragment(6);

            }
        });

        income_text_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                add_income=true;
                FragmentViewContainer.mngfarg.replaceFragment(5);
            }
        });

        expense_text_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentViewContainer.mngfarg.replaceFragment(2);

            }
        });

        scan_text_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentViewContainer.mngfarg.oldcamera();

            }
        });

        fab_scan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                    FragmentViewContainer.mngfarg.oldcamera();

            }
        });

        fab_manual.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentViewContainer.mngfarg.replaceFragment(2);

            }
        });

        fab_income.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                add_income=true;
                FragmentViewContainer.mngfarg.replaceFragment(5);
            }
        });

        fab_miles.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentViewContainer.mngfarg.replaceFragment(6);

            }
        });
        fab_scan_new.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without CAMERA permission, the permission is requested with code 100 and the
                // scan does not start, so the user taps again once it is granted. With permission,
                // the beta scan flow opens and the menu closes.
                if (ActivityCompat.checkSelfPermission((Activity) mContext, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity)mContext,
                            new String[]{Manifest.permission.CAMERA},
                            100);
                    // requestCameraPermission asks again for the same permission with the same
                    // code.
                    requestCameraPermission();
                } else {

                    ((FragmentViewContainer) mContext).ScanExpenseBeta("Scan-expense");
                    closeFABMenu();
                }
            }
        });
        // Same permission check as fab_scan_new, but the menu stays open after the scan starts.
        scan_text_new.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ActivityCompat.checkSelfPermission((Activity) mContext, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Camera permission is not granted
                    ActivityCompat.requestPermissions((Activity)mContext,
                            new String[]{Manifest.permission.CAMERA},
                            100);
                    requestCameraPermission();
                } else {

                    ((FragmentViewContainer) mContext).ScanExpenseBeta("Scan-expense");
                }
            }
        });

        /** Gets the TextView from the layout */
        final TextView textViewreceipttlasixmonth = (TextView) layout.findViewById(R.id.title_month);

        // Holds the second caption that shows the chosen month. The tab handlers update it
        // together with title_month.
        final TextView textViewtoptrans_month_textriew = (TextView) layout
                .findViewById(R.id.toptrans_month_text);

        // mSettings and settings both refer to the Settings preferences. Later methods use one or
        // the other.
        mSettings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        /** Calendar to get the current month */
        Calendar c = Calendar.getInstance();
        // title is set here from today's month. It is set again below from the end of the current
        // month, which is the same month.
        title = new SimpleDateFormat("MMMM").format(c.getTime());
        textViewreceipttlasixmonth.setText("(" + title + ")");
        textViewtoptrans_month_textriew.setText("(" + title + ")");

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_fragment);

        Calendar currentdate = Calendar.getInstance();
        int year = currentdate.get(Calendar.YEAR);
        int month = currentdate.get(Calendar.MONTH);

        // The time fields are zeroed before set(year, month, 1), because that call only changes
        // the date fields. first_date therefore lands at 00:00:00.000 on day one.
        currentdate.set(Calendar.MILLISECOND, 0);
        currentdate.set(Calendar.SECOND, 0);
        currentdate.set(Calendar.MINUTE, 0);
        currentdate.set(Calendar.HOUR_OF_DAY, 0);

        currentdate.set(year, month, 1);
        int days = currentdate.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);

        first_date = currentdate.getTime();
        // Adds days minus 1 to day one. In a 30-day month, 29 days are added and the date lands on
        // the 30th; the time is then set to 23:59:59.
        currentdate.add(Calendar.DAY_OF_MONTH, days - 1);

        currentdate.set(Calendar.MILLISECOND, 0);
        currentdate.set(Calendar.SECOND, 59);
        currentdate.set(Calendar.MINUTE, 59);
        currentdate.set(Calendar.HOUR_OF_DAY, 23);

        // last_date gets milliseconds of 0, so a receipt timed in the final second's fractional
        // part falls past the inclusive bound.
        last_date = currentdate.getTime();

        // Four tabs, oldest first: three, two and one month ago, then the current month. Each
        // label is the month's English name with only its first letter upper case.
        TabLayout.Tab threemonthago = tabLayout.newTab();
        Calendar beforethree = Calendar.getInstance();
        beforethree.add(Calendar.MONTH, -3);

        // add(MONTH, -3) on today's date picks the month, and getDisplayName gives its full
        // English name.
        String s = beforethree.getDisplayName(Calendar.MONTH, Calendar.LONG,
                Locale.ENGLISH);
        threemonthago.setText(s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase());
        tabLayout.addTab(threemonthago);

        TabLayout.Tab twomonthago = tabLayout.newTab();
        Calendar beforetwo = Calendar.getInstance();
        beforetwo.add(Calendar.MONTH, -2);

        String s1 = beforetwo.getDisplayName(Calendar.MONTH, Calendar.LONG,
                Locale.ENGLISH);

        twomonthago.setText(s1.substring(0, 1).toUpperCase() + s1.substring(1).toLowerCase());
        tabLayout.addTab(twomonthago);

        TabLayout.Tab onemonthago = tabLayout.newTab();
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);

        String s2 = before.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);

        onemonthago.setText(s2.substring(0, 1).toUpperCase() + s2.substring(1)
                .toLowerCase());
        tabLayout.addTab(onemonthago);

        TabLayout.Tab currentmonth = tabLayout.newTab();
        Calendar nowdate = Calendar.getInstance();
        String s3 = nowdate.getDisplayName(Calendar.MONTH, Calendar.LONG,
                Locale.ENGLISH);
        // currentdate now holds the month's last day, so title still names the current month.
        title = new SimpleDateFormat("MMMM").format(currentdate.getTime());

        currentmonth.setText(s3.substring(0, 1).toUpperCase() + s3.substring(1).toLowerCase());

        tabLayout.addTab(currentmonth);
        // The current tab is selected before the listener is attached, so this first selection
        // does not call check(). The first data comes from the load at the end of the constructor.
        currentmonth.select();

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Grey text for unselected tabs, blue for the selected one.
                tabLayout.setTabTextColors(Color.parseColor("#727272"),
                        Color.parseColor("#4b81fa"));

                // Each position moves first_date and last_date to a whole month, updates the two
                // month captions and reruns check() on the stored response. The income spinner
                // stays visible until the chart page finishes.
                switch (tab.getPosition()) {
                    case 0:
                        ((ProgressBar) layout.findViewById(R.id.chartprogressforincome)).setVisibility(View.VISIBLE);

                        // Three months back, first day at midnight. last_date is the same month's
                        // last day, found with getActualMaximum, at 23:59:59.
                        Calendar nowdate = Calendar.getInstance();
                        nowdate.add(Calendar.MONTH, -3);
                        nowdate.set(Calendar.DAY_OF_MONTH, 1);

                        nowdate.set(Calendar.MILLISECOND, 0);
                        nowdate.set(Calendar.SECOND, 0);
                        nowdate.set(Calendar.MINUTE, 0);
                        nowdate.set(Calendar.HOUR_OF_DAY, 0);

                        first_date = nowdate.getTime();
                        title = new SimpleDateFormat("MMMM").format(nowdate.getTime());

                        // getActualMaximum gives the month's real length, 28 or 29 for February,
                        // so the range ends on the final day.
                        nowdate.set(Calendar.DAY_OF_MONTH, nowdate.getActualMaximum(Calendar.DAY_OF_MONTH));
                        nowdate.set(Calendar.MILLISECOND, 0);
                        nowdate.set(Calendar.SECOND, 59);
                        nowdate.set(Calendar.MINUTE, 59);
                        nowdate.set(Calendar.HOUR_OF_DAY, 23);

                        last_date = nowdate.getTime();

                        textViewreceipttlasixmonth.setText("(" + title + ")");
                        textViewtoptrans_month_textriew.setText("(" + title + ")");

                        // Only the stored response is re-filtered; no server call is made on a tab
                        // change.
                        refreshChar.check();
                        break;


                    case 1:
                        ((ProgressBar) layout.findViewById(R.id.chartprogressforincome)).setVisibility(View.VISIBLE);

                        Calendar nowdate1 = Calendar.getInstance();
                        nowdate1.add(Calendar.MONTH, -2);
                        nowdate1.set(Calendar.DAY_OF_MONTH, 1);

                        nowdate1.set(Calendar.MILLISECOND, 0);
                        nowdate1.set(Calendar.SECOND, 0);
                        nowdate1.set(Calendar.MINUTE, 0);
                        nowdate1.set(Calendar.HOUR_OF_DAY, 0);

                        first_date = nowdate1.getTime();
                        title = new SimpleDateFormat("MMMM").format(nowdate1.getTime());

                        nowdate1.set(Calendar.DAY_OF_MONTH, nowdate1.getActualMaximum(Calendar.DAY_OF_MONTH));
                        nowdate1.set(Calendar.MILLISECOND, 0);
                        nowdate1.set(Calendar.SECOND, 59);
                        nowdate1.set(Calendar.MINUTE, 59);
                        nowdate1.set(Calendar.HOUR_OF_DAY, 23);

                        last_date = nowdate1.getTime();

                        textViewreceipttlasixmonth.setText("(" + title + ")");
                        textViewtoptrans_month_textriew.setText("(" + title + ")");

                        refreshChar.check();
                        break;

                    case 2:
                        ((ProgressBar) layout.findViewById(R.id.chartprogressforincome)).setVisibility(View.VISIBLE);

                        Calendar nowdate2 = Calendar.getInstance();
                        nowdate2.add(Calendar.MONTH, -1);
                        nowdate2.set(Calendar.DAY_OF_MONTH, 1);

                        nowdate2.set(Calendar.MILLISECOND, 0);
                        nowdate2.set(Calendar.SECOND, 0);
                        nowdate2.set(Calendar.MINUTE, 0);
                        nowdate2.set(Calendar.HOUR_OF_DAY, 0);

                        first_date = nowdate2.getTime();
                        title = new SimpleDateFormat("MMMM").format(nowdate2.getTime());

                        nowdate2.set(Calendar.DAY_OF_MONTH, nowdate2.getActualMaximum(Calendar.DAY_OF_MONTH));
                        nowdate2.set(Calendar.MILLISECOND, 0);
                        nowdate2.set(Calendar.SECOND, 59);
                        nowdate2.set(Calendar.MINUTE, 59);
                        nowdate2.set(Calendar.HOUR_OF_DAY, 23);

                        last_date = nowdate2.getTime();

                        textViewreceipttlasixmonth.setText("(" + title + ")");
                        textViewtoptrans_month_textriew.setText("(" + title + ")");

                        refreshChar.check();
                        break;

                    case 3:
                        ((ProgressBar) layout.findViewById(R.id.chartprogressforincome)).setVisibility(View.VISIBLE);

                        // The current month, computed the same way as in the constructor.
                        Calendar currentdate = Calendar.getInstance();
                        int year = currentdate.get(Calendar.YEAR);
                        int month = currentdate.get(Calendar.MONTH);

                        currentdate.set(year, month, 1);
                        int days = currentdate.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
                        currentdate.set(Calendar.MILLISECOND, 0);
                        currentdate.set(Calendar.SECOND, 0);
                        currentdate.set(Calendar.MINUTE, 0);
                        currentdate.set(Calendar.HOUR_OF_DAY, 0);

                        first_date = currentdate.getTime();

                        title = new SimpleDateFormat("MMMM").format(currentdate
                                .getTime());
                        currentdate.add(Calendar.DAY_OF_MONTH, days - 1);

                        currentdate.set(Calendar.MILLISECOND, 0);
                        currentdate.set(Calendar.SECOND, 59);
                        currentdate.set(Calendar.MINUTE, 59);
                        currentdate.set(Calendar.HOUR_OF_DAY, 23);

                        last_date = currentdate.getTime();

                        textViewreceipttlasixmonth.setText("("
                               + title + ")");
                        textViewtoptrans_month_textriew.setText("("
                                + title + ")");

                        refreshChar.check();
                        break;

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Thirteen colours in order. Cater_Icon_color picks position modulo 13, so the fourteenth
        // tile reuses bar1.
        colors_cat.clear();
        colors_cat.add((ContextCompat.getColor(getContext(), R.color.bar1)));
        colors_cat.add((ContextCompat.getColor(getContext(), R.color.bar2)));
        colors_cat.add((ContextCompat.getColor(getContext(), R.color.bar3)));
        colors_cat.add((ContextCompat.getColor(getContext(), R.color.bar4)));
        colors_cat.add((ContextCompat.getColor(getContext(), R.color.bar5)));
        colors_cat.add((ContextCompat.getColor(getContext(), R.color.bar6)));
        colors_cat.add((ContextCompat.getColor(getContext(), R.color.bar7)));
        colors_cat.add((ContextCompat.getColor(getContext(), R.color.bar8)));
        colors_cat.add((ContextCompat.getColor(getContext(), R.color.bar9)));
        colors_cat.add((ContextCompat.getColor(getContext(), R.color.bar10)));
        colors_cat.add((ContextCompat.getColor(getContext(), R.color.bar11)));
        colors_cat.add((ContextCompat.getColor(getContext(), R.color.bar12)));
        colors_cat.add((ContextCompat.getColor(getContext(), R.color.bar13)));

        // The first currency is the Default Currency preference. Its image and code are shown
        // beside the picker.
        selectedCurrency = settings.getString("Default Currency", "USD");

        setCurrencyLogo(selectedCurrency);

        ((TextView) layout.findViewById(R.id.currencyselected)).setText(selectedCurrency);

        // Users with plususeradvertisements set see no ad. Everyone else gets the ad SDK set up,
        // with logging and test mode both driven by the amazon_testing boolean resource.
        if (settings.getBoolean("plususeradvertisements", false) == true) {
            layout.findViewById(R.id.ad_view).setVisibility(GONE);

        } else {
            try {
                // set true to enable Logs
                AdRegistration.enableLogging(context.getResources().getBoolean(
                        R.bool.amazon_testing));
                // set true to test ADs
                AdRegistration.enableTesting(context.getResources().getBoolean(
                        R.bool.amazon_testing));
                adView = (AdLayout) layout.findViewById(R.id.ad_view);
                adView.setListener(new SampleAdListener());

            } catch (Exception e) {
                e.printStackTrace();
            }

            // setAppKey throws IllegalArgumentException for a key it rejects. The error is logged,
            // and loadAd is not reached.
            try {
                AdRegistration.setAppKey(context.getResources().getString(
                        R.string.amazon_ad_key));
                adView.loadAd();
            } catch (IllegalArgumentException e) {
                Log.e("Dashboard-ADs", "IllegalArgumentException thrown: " + e.toString());
            }
        }

        // EMPLOYEE users do not see the income panel or the income-versus-expense chart.
        String userRole = settings.getString("RoleName", "");
        if (!userRole.equals("") && userRole.equals("EMPLOYEE")) {
            layout.findViewById(R.id.incomelayout).setVisibility(View.GONE);
            layout.findViewById(R.id.incomevsexpense).setVisibility(View.GONE);
        }

        // The grid and the top-transactions list both read static data, and their adapters are
        // replaced here on every construction.
        catagoryAdaptor = new CatagoryAdaptor(mContext);

        // The grid reads hm_for_categ through catagoryAdaptor, so it stays empty until check()
        // fills that map.
        grid_dashboard = (GridView) layout.findViewById(R.id.grid_dashboard);
        grid_dashboard.setAdapter(catagoryAdaptor);

        // Stored on FragmentViewContainer so that other code can notify the list after it replaces
        // topFiveTranscation.
        FragmentViewContainer.topTranscationAdaptor = new DashboardAdaptor(context);

        toptran = (ListView) layout.findViewById(R.id.listView1);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The footer starts with its text hidden. onPostExecute shows a load-more prompt when
        // there are more than five receipts.
        mFooterView = inflater.inflate(R.layout.footer_layout, null, false);

        ((TextView) mFooterView.findViewById(R.id.footer_textView))
                .setText("Continue searching on server");
        ((TextView) mFooterView.findViewById(R.id.footer_textView)).setVisibility(View.GONE);

        // Added before setAdapter, which older platform ListViews require for footers.
        toptran.addFooterView(mFooterView);

        // With a footer attached, ListView wraps this adapter, so getAdapter() later returns a
        // wrapper whose count includes the footer.
        toptran.setAdapter(FragmentViewContainer.topTranscationAdaptor);

        /** to empty all the cache images */
        memoryCache.clear();

        ((ImageView) layout.findViewById(R.id.currencyimageView))
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // items is Global.mCurrencyNames itself, so Arrays.sort orders the shared
                        // array in place, ready for the binary searches elsewhere.
                        final String[] items = Global.mCurrencyNames;
                        /* sort the String before loading to the user */
                        Arrays.sort(items);

                        // Single-choice dialog listing every currency code; picking one closes it.
                        AlertDialog.Builder select = new AlertDialog.Builder(mContext);

                        select.setTitle("Currency");

                        List<String> arryofstringforchartdata = Arrays.asList(items);

                        // Preselects the code now shown, found with indexOf in the sorted list. A
                        // result of -1 shows no selection.
                        int select1 = arryofstringforchartdata
                                .indexOf(((TextView) layout.findViewById(R.id.currencyselected))
                                        .getText());

                        // The chosen index points into the sorted items array, so items[item] is
                        // the code the user tapped.
                        select.setSingleChoiceItems(items, select1,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {

                                        // The image and code beside the picker change right away;
                                        // the charts follow when the new report arrives.
                                        setCurrencyLogo(items[item]);

                                        ((TextView) layout.findViewById(R.id.currencyselected))
                                                .setText(items[item]);

                                        Bundle bundle = new Bundle();
                                        String URL = "Numr_Currency_click";
                                        bundle.putString(URL,
                                                ((TextView) layout.findViewById(R.id.currencyselected))
                                                        .toString());
                                        firebaseAnalytics.logEvent("NumA_currency_click", bundle);

                                        dialog.dismiss();
                                        // Picking a currency asks for a fresh report for that
                                        // currency through loadservercallforlastsixemonth.
                                        refreshChar.loadLastSixMonthReceipt();
                                        ((ScrollView) layout.findViewById(R.id.scrollView1))
                                                .fullScroll(ScrollView.FOCUS_UP);
                                    }
                                });
                        select.create().show();

                    }
                });

        // Tapping a transaction opens it for editing. Tapping past the last transaction means the
        // footer, which expands the list.
        toptran.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                // topFiveTranscation holds the rows shown, so any position at or past its size is
                // the footer row.
                if (FragmentViewContainer.topFiveTranscation.size() > position) {

                    FragmentViewContainer.mngfarg.replaceFragment(1);

                    // Switches to fragment 1 first, then waits 400 ms before calling
                    // Inbox.refresh, so the fragment switch happens before the receipt opens.
                    new CountDownTimer(400, 400) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // inbox tab
                            Inbox.refresh
                                    .openReceiptEditpage(FragmentViewContainer.topFiveTranscation.get(position));

                        }
                    }.start();

                } else {


                    ((TextView) mFooterView.findViewById(R.id.footer_textView))
                            .setText("Loading");

                    ((ProgressBar) mFooterView.findViewById(R.id.progressBar1))
                            .setVisibility(View.VISIBLE);

                    // The 5 ms post lets the Loading text and spinner draw before loadAllReceipt
                    // rebuilds the list and its height.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            loadAllReceipt();
                            FragmentViewContainer.topTranscationAdaptor.notifyDataSetChanged();
                            getListViewSize(toptran, "loadAllReceipt");

                        }

                    }, 5);

                }

            }
        });

        // Callback shared through the static refreshChar. loadLastSixMonthReceipt asks the server
        // again; check() re-parses the stored response for the current date range and currency.
        refreshChar = new RefreshDashboard() {

            @Override
            public void loadLastSixMonthReceipt() {
                isloadlastsix = true;
                loadservercallforlastsixemonth();
            }

            // Parses the one-month receipts and income from DashboardView.this.result. It fills
            // the category map, the sorted row list and the chart strings, then queues the
            // income-versus-expense page and a list refresh.
            @Override
            public void check() {
                // Totals start from zero because every receipt and income in range is added back
                // below.
                FragmentViewContainer.totalforincome = 0.0;
                FragmentViewContainer.totalforreceipt = 0.0;
                try {

                    // Reads the cache file callindex28 when no response is held yet.
                    if (DashboardView.this.result == null) {
                        result = Global.readFile("cache", "callindex28");
                    }

                    JSONObject jaresponse = new JSONObject(DashboardView.this.result).getJSONObject("response");

                    // The one-month receipts arrive as an array wrapped in another array, so
                    // element 0 holds the receipt objects.
                    jaforonemonthdetails = jaresponse.getJSONArray("onemonthreceipt").getJSONArray(0);

                    if (jaresponse.has("onemonthreceipt")) {
                        FragmentViewContainer.listcategory = new ArrayList<SortCategory>();

                        /** for category */
                        FragmentViewContainer.listcategory = new ArrayList<SortCategory>();
                        // Emptied so that a month without valid receipts leaves no chart data from
                        // the previous month.
                        FragmentViewContainer.hifhchartdatasetforreceipt = "";

                        if (!jaresponse.getJSONArray("onemonthreceipt").equals("[[]]")
                                && !jaresponse.getJSONArray("onemonthreceipt").equals("[]")
                                && !jaresponse.getJSONArray("onemonthreceipt").equals("[[]]")) {

                            // Fresh maps for each pass, so categories from a previously shown
                            // month do not carry over.
                            hm = new HashMap<String, Double>();
                            hm1 = new HashMap<String, Double>();

                            reportJson = result;

                            // New row list for this pass. The top rows and loadAllReceipt read it
                            // after the sort below.
                            FragmentViewContainer.sortTotalList = new ArrayList<DashboardView.SortTotal>();

                            double taxval = 0.0;

                            /* date wise price */
                            for (int i = 0; i < jaforonemonthdetails.length(); i++) {
                                try {
                                    // Each receipt is parsed on its own. A ParseException or
                                    // JSONException skips only that receipt.
                                    InboxItem inbox = Global.getInboxItem(
                                            jaforonemonthdetails.getJSONObject(i));

                                    Date receiptdate = inbox.date;

                                    // Inclusive range check: compareTo must be at least 0 against
                                    // first_date and at most 0 against last_date. The currency
                                    // must then equal selectedCurrency exactly.
                                    if (receiptdate.compareTo(first_date) >= 0) {
                                        if (receiptdate.compareTo(last_date) <= 0) {
                                            if (isValidcurrnecy(inbox.currency,
                                                    selectedCurrency)) {

                                                isvalidreceipt = true;

                                                // SortTotal pairs the receipt with its rounded
                                                // total. sortTotalList is later sorted by descending
                                                // price for the top rows.
                                                SortTotal sort = new SortTotal();

                                                sort.inboxitem = Global.getInboxItem(
                                                        jaforonemonthdetails.getJSONObject(
                                                                i));

                                                /** for table on dashboard */
                                                sort.price = Double
                                                        .parseDouble(Global.formatDouble(inbox.total));

                                                // Receipts enter the row list even when their
                                                // category data is missing.
                                                FragmentViewContainer.sortTotalList.add(sort);

                                                /** towards donut chart */
                                                hm1.put(jaforonemonthdetails.getJSONObject(i).toString(),
                                                        Double.parseDouble(Global.formatDouble(inbox.total)));

                                                // Category data is a JSON array of objects carrying
                                                // category (or Category), price and categoryURL.
                                                // Prices add into hm by name and into
                                                // totalforreceipt. Food 10 and Fuel 20 with tax 3
                                                // add 33 to the total.
                                                if (inbox.category != null) {
                                                    JSONArray categories = new JSONArray(inbox.category
                                                            .toString());

                                                    if (categories.length() > 0) {
                                                        /* price is available for all category */
                                                        for (int j = 0; j < categories
                                                                .length(); j++) {

                                                            String key = "";

                                                            // Both key spellings are accepted. An object with
                                                            // neither is summed under the empty name.
                                                            if (categories.getJSONObject(j)
                                                                    .has("category"))
                                                                key = categories.getJSONObject(
                                                                        j)
                                                                        .getString("category")
                                                                        .trim();
                                                            else if (categories.getJSONObject(j)
                                                                    .has("Category"))
                                                                key = categories.getJSONObject(
                                                                        j)
                                                                        .getString("Category")
                                                                        .trim();

                                                            // An existing name adds the new price to its running
                                                            // sum. A new name also records its logo URL, once.
                                                            if (hm.containsKey(key)) {
                                                                double val = hm.get(key) +
                                                                        Double.parseDouble(
                                                                                categories.getJSONObject(j)
                                                                                        .getString("price")
                                                                                        .trim());
                                                                FragmentViewContainer.totalforreceipt +=
                                                                        Global.getDouble(
                                                                                categories.getJSONObject(j)
                                                                                        .getString("price"));
                                                                hm.put(key, new Double(val));
                                                            } else {
                                                                double val = Global.getDouble(
                                                                        categories.getJSONObject(j)
                                                                                .getString("price"));
                                                                FragmentViewContainer.totalforreceipt +=
                                                                        val;
                                                                hm.put(key, new Double(val));
                                                                // A categoryURL that is present is stored trimmed; a
                                                                // missing one is stored as No Logo.
                                                                cat_name_url.put(key, categories.getJSONObject(j)
                                                                        .has("categoryURL") ?
                                                                        categories.getJSONObject(
                                                                                j)
                                                                                .getString("categoryURL")
                                                                                .trim() :
                                                                        "No Logo");
                                                            }
                                                        }
                                                    }
                                                }

                                                /* tax of the receipt */
                                                taxval += Global.getDouble(inbox.tax);

                                                /* total of the receipts */
                                                FragmentViewContainer.totalforreceipt +=
                                                        Global.getDouble(inbox.tax);
                                            }

                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                } catch (JSONException jsone) {
                                    jsone.printStackTrace();
                                }

                            }

                            // Tax becomes its own entry, so it appears in the grid and the sorted
                            // list beside the spending categories.
                            if (isvalidreceipt) {
                                // Add tax
                                hm.put("Tax", taxval);

                                /** in descending order display the category and price */
                                Set<Map.Entry<String, Double>> set = hm.entrySet();

                                // Sorted by value in descending order with the comparator below,
                                // giving for example Fuel 20, Food 10, Tax 3.
                                sorted_catergy_list = new ArrayList<>(set);

                                Collections.sort(sorted_catergy_list,
                                        new Comparator<Map.Entry<String, Double>>() {
                                            public int compare(Map.Entry<String, Double> object1,
                                                               Map.Entry<String, Double> object2) {
                                                return (object2.getValue()).compareTo(object1.getValue());
                                            }
                                        });

                                // Cleared and refilled in sorted order; the LinkedHashMap keeps
                                // that order for the grid.
                                hm_for_categ.clear();
                                Iterator<Map.Entry<String, Double>> it = sorted_catergy_list
                                        .iterator();
                                while (it.hasNext()) {
                                    Map.Entry<String, Double> pair = it.next();
                                    String keys = pair.getKey();
                                    Double values = pair.getValue();

                                    hm_for_categ.put(keys, values);

                                }

                                // The adapter update is posted to the main looper so it runs on
                                // the UI thread whichever thread called check().
                                new Handler(Looper
                                        .getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The grid reads hm_for_categ directly in getView, so the
                                        // notify is what brings in the new totals.
                                        catagoryAdaptor.updateItems(hm_for_categ);
                                        catagoryAdaptor.notifyDataSetChanged();
                                    }

                                });

                                // The first pass uses hm's unordered keys to build SortCategory
                                // records. The name array is then rebuilt in the order of the
                                // sorted list.
                                Set<String> set1 = hm.keySet();
                                FragmentViewContainer.arryofstringforreceipt = set1
                                        .toArray(new String[set1.size()]);

                                // prepare the list with category and price
                                for (int i = 0; i < FragmentViewContainer.arryofstringforreceipt.length; i++) {
                                    // category
                                    SortCategory sort = new SortCategory();
                                    sort.categoryName = FragmentViewContainer.arryofstringforreceipt[i];
                                    double val = hm.get(
                                            FragmentViewContainer.arryofstringforreceipt[i]);
                                    sort.price = Global.getDouble(Global
                                            .formatDouble(hm.get(
                                                    FragmentViewContainer.arryofstringforreceipt[i])
                                                    .toString()));

                                    FragmentViewContainer.listcategory.add(sort);
                                }

                                FragmentViewContainer.arryofstringforreceipt = new String[FragmentViewContainer.listcategory
                                        .size()];

                                // Rows are ordered by descending price, so the first five shown
                                // are the largest receipts of the month.
                                Collections.sort(FragmentViewContainer.sortTotalList); // for sorting

                                Collections.sort(FragmentViewContainer.listcategory);

                                for (int i = 0; i < FragmentViewContainer.listcategory.size(); i++) {
                                    FragmentViewContainer.arryofstringforreceipt[i] =
                                            FragmentViewContainer.listcategory.get(i).categoryName;
                                }

                                // The symbol here comes from the Default Currency preference, not
                                // from selectedCurrency.
                                SharedPreferences settings =
                                        mContext.getSharedPreferences(
                                                "Settings", 0);
                                currencyname =
                                        settings.getString("Default Currency", "USD");

                                if (Global.mCurrencyNames == null) {
                                    Global.getCurrencySymbol(currencyname);
                                }

                                int index1 =
                                        Arrays.binarySearch(Global.mCurrencyNames, currencyname);

                                // Only a code found in the currency list replaces currencysymbal.
                                if (index1 >= 0) {
                                    currencysymbal = Global.getCurrencySymbol(currencyname);
                                }

                                // encode the "pound" and "Euro" sign
                                if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
                                    /** to support Pound and Euro sign */
                                    currencysymbal = URLEncoder.encode(currencysymbal);
                                }
                                double max = 0.0d;
                                String strforchart = "";
                                String strcolors = "";
                                FragmentViewContainer.hifhchartdatasetforreceipt = "[";

                                // With the initial value pie, each category becomes ['Name
                                // 10.00$(25.00% )',10.0] for Highcharts, and the last entry closes
                                // the array with ]].
                                if (chartTypeforreceipt.equals("pie")) {
                                    for (int i = 0; i < FragmentViewContainer.arryofstringforreceipt.length; i++) {
                                        double categorytotal =
                                                hm.get(
                                                        FragmentViewContainer.arryofstringforreceipt[i])
                                                        .doubleValue();

                                        /** calculate the percentage of the categories */
                                        float f =
                                                new Float(
                                                        ((categorytotal / FragmentViewContainer.totalforreceipt) * 100));

                                        if (Float.isNaN(f))
                                            f = 0;

                                        // Every entry but the last is padded and ends with a
                                        // separator, the same way as in the six-month code.
                                        if ((i + 1) < FragmentViewContainer.arryofstringforreceipt.length) {
                                            String spaces = "";
                                            for (int j =
                                                    FragmentViewContainer.arryofstringforreceipt[i].length(); j <= 28; j++) {
                                                spaces += " ";
                                            }

                                            strforchart += FragmentViewContainer.arryofstringforreceipt[i]
                                                    + " "
                                                    + String.format("%.2f", categorytotal)
                                                    + currencysymbal
                                                    + "("
                                                    + String.format("%.2f", f) + "% )"
                                                    + spaces
                                                    + "|";

                                            strcolors += String
                                                    .format("%.2f", f) + ",";

                                            /* append for high chart */
                                            FragmentViewContainer.hifhchartdatasetforreceipt += "['"
                                                    + FragmentViewContainer.arryofstringforreceipt[i]
                                                    + " "
                                                    + String.format("%.2f", categorytotal)
                                                    + currencysymbal
                                                    + "("
                                                    + String.format("%.2f", f) + "% )',"
                                                    + categorytotal + "],";

                                        } else {
                                            strforchart += FragmentViewContainer.arryofstringforreceipt[i]
                                                    + " "
                                                    + String.format("%.2f", categorytotal)
                                                    + currencysymbal
                                                    + "("
                                                    + String.format("%.2f", f) + "% )";

                                            strcolors += String
                                                    .format("%.2f", f);

                                            /* append for high chart */
                                            FragmentViewContainer.hifhchartdatasetforreceipt += "['"
                                                    + FragmentViewContainer.arryofstringforreceipt[i]
                                                    + " "
                                                    + String.format("%.2f", categorytotal)
                                                    + currencysymbal
                                                    + "("
                                                    + String.format("%.2f", f) + "% )',"
                                                    + categorytotal + "]]";
                                        }
                                    }
                                } else {
                                    // Bar form: named points, each with a colour cycled from the
                                    // fourteen values.
                                    String[] colorvalue =
                                            {

                                                    "82ca9c", "f5989d", "008000", "80C65A",
                                                    "FF9900", "FFCC33", "C2BDDD",
                                                    "FFFF88", "49188F", "990066", "A02B00",
                                                    "65D8D8", "95E3F7", "000000"};

                                    for (int i = 0; i < FragmentViewContainer.arryofstringforreceipt.length; i++) {
                                        double categorytotal = hm
                                                .get(FragmentViewContainer.arryofstringforreceipt[i])
                                                .doubleValue();

                                        if (max < categorytotal) {
                                            max = categorytotal;
                                        }

                                        /** calculate the percentage of the categories */
                                        float f =
                                                new Float(
                                                        ((categorytotal / FragmentViewContainer.totalforreceipt) * 100));

                                        if (Float.isNaN(f))
                                            f = 0;

                                        // Marker spec that steps by 2 per category, matching the
                                        // 0,value pairs added to strcolors.
                                        String style = ",000000,0," + (i * 2) + ",12,-1";

                                        if ((i + 1) < FragmentViewContainer.arryofstringforreceipt.length) {
                                            strforchart += "t"
                                                    + FragmentViewContainer.arryofstringforreceipt[i]
                                                    + " "
                                                    + String.format("%.2f", categorytotal)
                                                    + currencysymbal
                                                    + "("
                                                    + String.format("%.2f", f) + "% )"
                                                    + style
                                                    + "|";

                                            // Two values per category, 0 and its total.
                                            strcolors += "0,"
                                                    + String.format("%.2f", categorytotal)
                                                    + ",";

                                            /* append for high chart */
                                            FragmentViewContainer.hifhchartdatasetforreceipt += "{name:'"
                                                    + FragmentViewContainer.arryofstringforreceipt[i]
                                                    + " "
                                                    + String.format("%.2f", categorytotal)
                                                    + currencysymbal
                                                    + "("
                                                    + String.format("%.2f", f)
                                                    + "% )',y:"
                                                    + categorytotal
                                                    + ",color:'#"
                                                    + colorvalue[i
                                                    % colorvalue.length]
                                                    + "'},";

                                        } else {
                                            strforchart += "t"
                                                    + FragmentViewContainer.arryofstringforreceipt[i]
                                                    + " "
                                                    + String.format("%.2f", categorytotal)
                                                    + currencysymbal
                                                    + "("
                                                    + String.format("%.2f", f) + "% )"
                                                    + style;

                                            strcolors += "0,"
                                                    + String.format("%.2f", categorytotal);

                                            /* append for high chart */
                                            FragmentViewContainer.hifhchartdatasetforreceipt += "{name:'"
                                                    + FragmentViewContainer.arryofstringforreceipt[i]
                                                    + " "
                                                    + String.format("%.2f", categorytotal)
                                                    + currencysymbal
                                                    + "("
                                                    + String.format("%.2f", f)
                                                    + "% )',y:"
                                                    + categorytotal
                                                    + ",color:'#"
                                                    + colorvalue[i
                                                    % colorvalue.length]
                                                    + "'}]";
                                        }
                                    }

                                }
                                // Same trailing-comma trim as for the six-month categories,
                                // applied to categoriesforeceipt.
                                if (FragmentViewContainer.categoriesforeceipt.lastIndexOf(",") > -1) {
                                    FragmentViewContainer.categoriesforeceipt =
                                            FragmentViewContainer.categoriesforeceipt
                                                    .substring(
                                                            0,
                                                            FragmentViewContainer.categoriesforeceipt
                                                                    .length() - 1)
                                            + "]";
                                } else {
                                    FragmentViewContainer.categoriesforeceipt =
                                            FragmentViewContainer.categoriesforeceipt
                                            + "]";
                                }

                                // message takes the parsed text, which onPostExecute checks on the
                                // next run.
                                message = result;

                                width = 236;

                                FragmentViewContainer.bm3DPieforreceipt = null;

                                // The static pie grows 20 px per category above 90 px, so 3
                                // categories give 236x150. The bar form uses 30 px per category
                                // above 30 px.
                                if (chartTypeforreceipt.equals("pie")) {
                                    strtopost = "cht=p3&chs="
                                            + width
                                            + "x"
                                            + ((FragmentViewContainer.arryofstringforreceipt.length * 20) + 90)
                                            + "&chdl=" + strforchart
                                            + "&chco=" +
                                            "82ca9c|f5989d|008000|80C65A|FF9900|FFCC33|C2BDDD|FFFF88|49188F|990066|A02B00|65D8D8|95E3F7|000000"
                                            + "&chdlp=b&chd=t:" + strcolors;
                                } else {
                                    // Horizontal stacked bar query. Each colour appears twice to
                                    // match the two values per category.
                                    strtopost = "chxt=x&chs="
                                            + width
                                            + "x"
                                            + ((FragmentViewContainer.arryofstringforreceipt.length * 30) + 30)
                                            + "&chm=" + strforchart
                                            + "&chbh=a,0,0&chxr=0,0,"
                                            + max
                                            + "&chco=" +
                                            "82ca9c|82ca9c|f5989d|f5989d|008000|008000|80C65A|80C65A|FF9900|FF9900|FFCC33|FFCC33|C2BDDD|C2BDDD|FFFF88|FFFF88|49188F|49188F|990066|990066|A02B00|A02B00|65D8D8|65D8D8|95E3F7|95E3F7|000000|000000"
                                            + "&cht=bhs&chd=t:" + strcolors
                                            + "&chds=0," + max;

                                }

                                // The image is only fetched below Honeycomb; newer levels rely on
                                // the Highcharts pages.
                                if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
                                    FragmentViewContainer.bm3DPieforreceipt = loadChart(urlGoogleChart, strtopost.trim());
                                }
                            }
                        }
                    }

                    // Income uses the same inclusive date range and exact currency match, grouped
                    // by income category.
                    if (jaresponse.has("onemonthincome")) {

                        FragmentViewContainer.incomecontent = "";
                        // A new map, so income from the previously shown month is dropped.
                        hmforincome = new HashMap<String, Double>();
                        if (!jaresponse.getJSONArray("onemonthincome").equals("[]")
                                && !jaresponse.getJSONArray("onemonthincome").equals("[]")
                                && !jaresponse.getJSONArray("onemonthincome").equals("[[]]")) {
                            JSONArray JAforincome =
                                    jaresponse.getJSONArray("onemonthincome");
                            for (int i = 0; i < JAforincome.length(); i++) {
                                // Each income item is parsed with Global.getIncomeItem. A JSON
                                // error here ends the whole check() pass at the outer catch.
                                IncomeItem income = Global.getIncomeItem(JAforincome.getJSONObject(i));

                                Date incomedate = income.date;
                                if (incomedate.compareTo(first_date) >= 0
                                        && incomedate.compareTo(last_date) <= 0) {
                                    /** check if the currency of the income and current selected are same */
                                    if (isValidcurrnecy(income.currency, selectedCurrency)) {
                                        // An existing category adds the formatted total; a new one
                                        // starts with the parsed total. Both add to
                                        // totalforincome.
                                        if (hmforincome.containsKey(income.incomecategory)) {
                                            double val =
                                                    hmforincome.get(income.incomecategory) +
                                                            Global.getDouble(Global
                                                                    .formatDouble(
                                                                            income.total));
                                            FragmentViewContainer.totalforincome +=
                                                    Global.getDouble(income.total);
                                            hmforincome.put(income.incomecategory, new Double(val));
                                        } else {
                                            double val = Global.getDouble(income.total);
                                            FragmentViewContainer.totalforincome += val;
                                            hmforincome.put(income.incomecategory, new Double(
                                                    val));
                                        }
                                    }

                                    // The sorted income list is rebuilt from hmforincome after
                                    // each in-range item, so it reflects everything summed so far.
                                    listcategoryforincome = new ArrayList<SortCategory>();

                                    Set<String> set2 = hmforincome.keySet();
                                    // This reuses FragmentViewContainer.arryofstringforreceipt for
                                    // the income category names. After an income pass, that array
                                    // lists income categories rather than expense ones.
                                    FragmentViewContainer.arryofstringforreceipt = set2
                                            .toArray(new String[set2.size()]);

                                    for (int j = 0; j < FragmentViewContainer.arryofstringforreceipt.length; j++) {
                                        SortCategory sortcategory = new SortCategory();
                                        sortcategory.categoryName =
                                                FragmentViewContainer.arryofstringforreceipt[j];
                                        sortcategory.price = Global.getDouble(Global
                                                .formatDouble(
                                                        hmforincome
                                                                .get(FragmentViewContainer.arryofstringforreceipt[j])
                                                                .doubleValue()));
                                        listcategoryforincome.add(sortcategory);
                                    }

                                    // Income categories ordered by descending total.
                                    Collections.sort(listcategoryforincome);
                                }
                            }
                            FragmentViewContainer.incomecontent = "";
                            // Static bar-chart prefix. Each income total is appended after chd=t:,
                            // separated by |.
                            String chartcolor =
                                    "cht=bhs&chs=150x50&chco=000000," +
                                            "C6D9FD,82ca9c,f5989d,008000,80C65A,FF9900,FFCC33,C2BDDD,FFFF88,49188F,990066,A02B00,65D8D8"
                                            + "&chd=t:";
                            /** append row for each category */
                            for (int i = 0; i < listcategoryforincome.size(); i++) {
                                // Builds a Highcharts series array such as [{name: 'Sales',data:
                                // [500.0]},{name: 'Fees',data: [20.0]}]. The closing bracket is
                                // added after the last entry. With no income the string stays
                                // empty.
                                if (i == 0) {
                                    FragmentViewContainer.incomecontent +=
                                            "[{name: '"
                                                    + listcategoryforincome.get(i).categoryName
                                                    + "',data: ["
                                                    + listcategoryforincome.get(i).price + "]}";
                                    chartcolor += listcategoryforincome.get(i).price;

                                } else {
                                    FragmentViewContainer.incomecontent +=
                                            ",{name: '"
                                                    + listcategoryforincome.get(i).categoryName
                                                    + "',data: ["
                                                    + listcategoryforincome.get(i).price + "]}";
                                    chartcolor += "|" + listcategoryforincome.get(i).price;
                                }
                                // The last category closes the array; there is no trailing comma
                                // to trim.
                                if (i == listcategoryforincome.size() - 1) {
                                    FragmentViewContainer.incomecontent += "]";
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Two entries, Income and Expenses, keyed by the localised labels. Both values are
                // rounded through formatDouble.
                HashMap<String, Double> arrylist = new HashMap<String, Double>();
                arrylist.put(getResources().getString(R.string.txt_income),
                        Global
                                .getDouble(Global.formatDouble(FragmentViewContainer.totalforincome)));
                arrylist
                        .put(getResources().getString(R.string.txt_expenses), Global
                                .getDouble(Global.formatDouble(FragmentViewContainer.totalforreceipt)));

                // Unrounded sum used as the pie denominator: income 300 and expenses 100 give
                // 75.00 and 25.00 percent.
                total = FragmentViewContainer.totalforincome + FragmentViewContainer.totalforreceipt;
                FragmentViewContainer.arryofstring = new String[2];
                FragmentViewContainer.arryofstring[0] = getResources().getString(R.string.txt_income);
                FragmentViewContainer.arryofstring[1] = getResources().getString(R.string.txt_expenses);

                // Unlike the receipt pass, this chart uses selectedCurrency for its symbol.
                currencyname = selectedCurrency;

                if (Global.mCurrencyNames == null) {
                    Global.getCurrencySymbol(currencyname);
                }

                int index = Arrays.binarySearch(Global.mCurrencyNames, currencyname);
                if (index >= 0) {
                    currencysymbal = Global.getCurrencySymbol(currencyname);
                }

                // encode the "pound" and "Euro" sign
                if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    /** to support Pound and Euro sign */
                    currencysymbal = URLEncoder.encode(currencysymbal);
                }
                // max becomes the larger of the two values; it sets the bar chart's axis range.
                double max = 0;
                String weekcontent = "";
                String weekcontentforchart = "";

                FragmentViewContainer.hifhchartdataset = "[";

                // chartType starts as column, so the non-pie branch builds [{name:'Income
                // 500.00$',y:500.0,color:'#...'},{...}].
                if (chartType.equals("pie")) {
                    for (int i = 0; i < FragmentViewContainer.arryofstring.length; i++) {
                        double categorytotal =
                                arrylist.get(FragmentViewContainer.arryofstring[i]);

                        /** calculate the percentage of the categories */
                        float f = new Float(((categorytotal / total) * 100));

                        if (Float.isNaN(f))
                            f = 0;

                        // With exactly two entries, the first gets the separator and the second
                        // closes the arrays.
                        if ((i + 1) < FragmentViewContainer.arryofstring.length) {
                            String spaces = "";
                            for (int j = FragmentViewContainer.arryofstring[i].length(); j <= 28; j++) {
                                spaces += " ";
                            }

                            weekcontent += FragmentViewContainer.arryofstring[i]
                                    + " "
                                    + String.format("%.2f", categorytotal) + currencysymbal
                                    + spaces
                                    + "|";

                            // Pie data holds percentages, for example 75.00,25.00.
                            weekcontentforchart += String.format("%.2f", f) + ",";

                            /* append for high chart */
                            FragmentViewContainer.hifhchartdataset += "['"
                                    + FragmentViewContainer.arryofstring[i] + " "
                                    + String.format("%.2f", categorytotal) + currencysymbal
                                    + "],";

                        } else {
                            weekcontent += FragmentViewContainer.arryofstring[i]
                                    + " "
                                    + String.format("%.2f", categorytotal) + currencysymbal;

                            weekcontentforchart += String
                                    .format("%.2f", f);

                            /* append for high chart */
                            FragmentViewContainer.hifhchartdataset += "['"
                                    + FragmentViewContainer.arryofstring[i] + " "
                                    + String.format("%.2f", categorytotal) + currencysymbal
                                    + "]]";

                        }
                    }
                } else {

                    String[] colorvalue =
                            {

                                    "82ca9c", "f5989d", "008000", "80C65A",
                                    "FF9900", "FFCC33", "C2BDDD",
                                    "FFFF88", "49188F", "990066", "A02B00",
                                    "65D8D8", "95E3F7", "000000"};

                    // Each entry becomes a named, coloured point whose label shows the amount with
                    // two decimals and the symbol.
                    for (int i = 0; i < FragmentViewContainer.arryofstring.length; i++) {
                        double categorytotal =
                                arrylist.get(FragmentViewContainer.arryofstring[i]);

                        if (max < categorytotal) {
                            max = categorytotal;
                        }

                        String style = ",000000,0," + (i * 2) + ",12,-1";

                        if ((i + 1) < FragmentViewContainer.arryofstring.length) {

                            weekcontent += "t"
                                    + FragmentViewContainer.arryofstring[i] + " "
                                    + String.format("%.2f", categorytotal) + currencysymbal
                                    + style
                                    + "|";

                            weekcontentforchart += "0,"
                                    + String.format("%.2f", categorytotal)
                                    + ",";

                            /* append for high chart */
                            FragmentViewContainer.hifhchartdataset += "{name:'"
                                    + FragmentViewContainer.arryofstring[i] + " "
                                    + String.format("%.2f", categorytotal) + currencysymbal
                                    + "',y:"
                                    + categorytotal
                                    + ",color:'#"
                                    + colorvalue[i
                                    % colorvalue.length]
                                    + "'},";

                        } else {
                            weekcontent += "t"
                                    + FragmentViewContainer.arryofstring[i] + " "
                                    + String.format("%.2f", categorytotal) + currencysymbal
                                    + style;

                            weekcontentforchart += "0,"
                                    + String.format("%.2f", categorytotal);

                            /* append for high chart */
                            FragmentViewContainer.hifhchartdataset += "{name:'"
                                    + FragmentViewContainer.arryofstring[i] + " "
                                    + String.format("%.2f", categorytotal) + currencysymbal
                                    + "',y:"
                                    + categorytotal
                                    + ",color:'#"
                                    + colorvalue[i
                                    % colorvalue.length]
                                    + "'}]";

                        }
                    }

                }

                // message takes the current response text.
                message = result;

                width = 236;

                // arryofstring was given two labels just above, so the static chart query is built
                // on every pass; the image itself is only fetched below Honeycomb.
                FragmentViewContainer.bm3DPie = null;
                if (FragmentViewContainer.arryofstring.length > 0) {

                    if (chartType.equals("pie")) {
                        strtopost = "cht=p3&chs="
                                + width
                                + "x"
                                + ((FragmentViewContainer.arryofstring.length * 20) + 90)
                                + "&chdl=" + weekcontent
                                + "&chco=" +
                                "82ca9c|f5989d|008000|80C65A|FF9900|FFCC33|C2BDDD|FFFF88|49188F|990066|A02B00|65D8D8|95E3F7|000000"
                                + "&chdlp=b&chd=t:" + weekcontentforchart;
                    } else {
                        strtopost = "chxt=x&chs="
                                + width
                                + "x"
                                + ((FragmentViewContainer.arryofstring.length * 30) + 30)
                                + "&chm="
                                + weekcontent
                                + "&chbh=a,0,0&chxr=0,0,"
                                + max
                                + "&chco=" +
                                "82ca9c|82ca9c|f5989d|f5989d|008000|008000|80C65A|80C65A|FF9900|FF9900|FFCC33|FFCC33|C2BDDD|C2BDDD|FFFF88|FFFF88|49188F|49188F|990066|990066|A02B00|A02B00|65D8D8|65D8D8|95E3F7|95E3F7|000000|000000"
                                + "&cht=bhs&chd=t:" + weekcontentforchart + "&chds=0,"
                                + max;
                    }

                    if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
                        FragmentViewContainer.bm3DPie = loadChart(urlGoogleChart, strtopost.trim());
                    }
                }
                // Queues the income-versus-expense page on the main looper. That runnable resets
                // both totals after loading.
                LoadHighChartincomevsexpense();

                // After 5 ms, every sorted receipt is copied into the list, the refresh indicator
                // stops and the list is resized.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        // catagory() shows every receipt of the month rather than the top five.
                        catagory();
                        FragmentViewContainer.mngfarg.finishRefreshProgresh();
                        FragmentViewContainer.topTranscationAdaptor.notifyDataSetChanged();
                        // With more than six rows the footer is removed.
                        if (FragmentViewContainer.topFiveTranscation.size() > 6) {
                            toptran.removeFooterView(mFooterView);
                        }
                        // The value firstfive1 is not the exact string firstfive, so
                        // getListViewSize measures every row.
                        getListViewSize(toptran, "firstfive1");

                    }
                }, 5);


            }
        };

        // Start-up load. A pending settings change asks the server for a new report. Otherwise,
        // with a connection, Signin reuses MainActivity's response or the cache file, as
        // loadcontent decides. Without a connection, isloadlastsix is set and a request is built.
        if (Settings.updatedashboardchart) {
            refreshChar.loadLastSixMonthReceipt();
            Settings.updatedashboardchart = false;
        } else if (Global.dc != null && Global.dc.isConnectingToInternet()) {
            // An empty body and isloadlastsix still false, so doInBackground takes the loadcontent
            // branches instead of calling the server.
            new Signin().execute("28", "");
        } else {
            // The flag has to be set first so that Signin sends the request body built by
            // loadservercallforlastsixemonth.
            isloadlastsix = true;
            loadservercallforlastsixemonth();
        }

        // Crash and size notices are shown only while showFlag is not true.
        if (showFlag != true) {

            // AFTER_CRASH marks that the notice for the stored log has not been shown yet. It is
            // cleared once the notice appears.
            boolean aftercrash = mSettings.getBoolean("AFTER_CRASH", false);

            MainActivity mainactivity = new MainActivity();
            boolean exeedsvalue = mainactivity.exceedsLimit;

            // A stored crash log takes priority over the size limit. The log's notice is shown
            // once per crash: a toast, or a low-memory dialog when the log mentions
            // OutOfMemoryError. The log is then uploaded with call 15 and cleared.
            if (!mSettings.getString("CRASH_LOG", "").equals("") || exeedsvalue) {

                if (!mSettings.getString("CRASH_LOG", "").equals("")) {

                    final SharedPreferences.Editor editor = mSettings.edit();

                    if (!mSettings.getString("CRASH_LOG", "").equals("")) {
                        if (aftercrash) {

                            if (!mSettings.getString("CRASH_LOG", "").toLowerCase().contains("outofmemoryerror")) {
                                Toast.makeText(mContext, getResources().getString(R.string.txt_errormsg_oops_message), Toast.LENGTH_LONG).show();
                            } else {
                                AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
                                adb.setMessage(getResources().getString(R.string.txt_errormsg_notenough_memory));
                                adb.setPositiveButton(getResources().getString(R.string.btn_ok), null);
                                adb.create().show();
                            }
                            // Cleared straight after showing, so the same log is not announced
                            // again when the next dashboard is built.
                            editor.putBoolean("AFTER_CRASH", false);
                            editor.commit();
                        }
                    }

                    // Creates the shared connection checker when it is missing, since the upload
                    // below uses it.
                    if (Global.dc == null && mContext != null) {
                        Global.dc = new ConnectionDetector(mContext);
                    }

                    // The upload runs on a plain thread. CRASH_LOG is cleared only after the
                    // server call returns.
                    if (Global.dc.isConnectingToInternet() && !mSettings.getString("CRASH_LOG", "").equals("")) {
                        new Thread(new Runnable() {
                            public void run() {
                                String s = Global.makeServerCallJsonResponse(
                                        15, mSettings.getString("CRASH_LOG", ""));
                                Log.e("", "Error LogVV Response" + s);

                                // The editor comes from mSettings, so this commit writes to the
                                // same Settings preferences.
                                editor.putString("CRASH_LOG", "");
                                editor.commit();
                            }
                        }).start();
                    }

                } else {

                    // No crash log, but over the size limit: the user is offered an upgrade.
                    // ACCOUNTANTFREE plans go to the ACCOUNTANTPRO billing page, other plans see
                    // the BASIC upgrade dialog, and offline users get a message.
                    AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
                    adb.setMessage(getResources().getString(R.string.txt_errormsg_exeed_maxallowessize));
                    // Add the buttons
                    adb.setPositiveButton(
                            getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (Global.dc.isConnectingToInternet()) {
                                        Intent xp;
                                        xp = new Intent(mContext, WebViewUpgrade.class);

                                        // A PLUS billing URL is set first; the ACCOUNTANTFREE
                                        // branch below overwrites it before the activity starts.
                                        xp.putExtra("UpgradeURl", Global.getBillingUrl(25, "PLUS"));

                                        if (mSettings.getString("planType", "FREE").equals(
                                                "ACCOUNTANTFREE")) {
                                            xp.putExtra("UpgradeURl", Global.getBillingUrl(25,
                                                    "ACCOUNTANTPRO"));
                                            mContext.startActivity(xp);

                                        } else {
                                            Global.showUpgradeDialog(mContext, "BASIC", "");
                                        }
                                    } else {
                                        Toast.makeText(
                                                mContext,
                                                "You are running in offline mode. Please make sure you have an internet connection and try again.",
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                    adb.setNegativeButton(getResources().getString(R.string.btn_no), null);
                    adb.create().show();
                }
            }
        }

        Typeface.createFromAsset(mContext.getAssets(), "GOUDYSTO.TTF");

        // Panel taps navigate: the income panel to fragment 6, the expense panel to 1, and a
        // category tile or the six-month panel to 4.
        layout.findViewById(R.id.incomelayout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentViewContainer.mngfarg.replaceFragment(6);

            }
        });

        layout.findViewById(R.id.expenselayout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentViewContainer.mngfarg.replaceFragment(1);

            }
        });

        // Every grid tile goes to the same place, whatever the position.
        grid_dashboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FragmentViewContainer.mngfarg.replaceFragment(4);

            }
        });

        // The six-month panel goes to the same fragment as the category tiles.
        layout.findViewById(R.id.sixmonthdetails).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentViewContainer.mngfarg.replaceFragment(4);

            }
        });
    }

    /**
     * Opens the add menu. It first dismisses the tutorial prompt if one is on screen, then slides
     * each button and its label up by a dimension resource. Users with no role, and roles other
     * than EMPLOYEE, use five slots; EMPLOYEE hides income and moves the other buttons into four
     * slots.
     */
    private void showFABMenu() {
            if (materialTapTargetSequence != null) {
                materialTapTargetSequence.dismiss();
            }
        isFABOpen = true;
        String userRole = settings.getString("RoleName", "");
        if (userRole.equals("")) {
            // Offsets from standard_55 to standard_255 stack the buttons upward, with scan_new
            // nearest the main button.
            fab_scan.animate().translationY(-getResources().getDimension(R.dimen.standard_255));
            fab_manual.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
            fab_income.animate().translationY(-getResources().getDimension(R.dimen.standard_155));
            fab_miles.animate().translationY(-getResources().getDimension(R.dimen.standard_205));
            fab_scan_new.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        } else if (userRole.equals("EMPLOYEE")) {
            fab_income.setVisibility(View.GONE);
            // EMPLOYEE reuses the slots without income: scan_new, manual, miles, then scan at the
            // top.
            fab_miles.animate().translationY(-getResources().getDimension(R.dimen.standard_155));
            fab_scan_new.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
            fab_scan.animate().translationY(-getResources().getDimension(R.dimen.standard_205));
            fab_manual.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
        } else {
            fab_scan.animate().translationY(-getResources().getDimension(R.dimen.standard_255));
            fab_manual.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
            fab_income.animate().translationY(-getResources().getDimension(R.dimen.standard_155));
            fab_miles.animate().translationY(-getResources().getDimension(R.dimen.standard_205));
            fab_scan_new.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        }
        // The labels are made visible, then moved to the same offsets as their buttons;
        // income_text_view is hidden again for EMPLOYEE.
        scan_text_view.setVisibility(View.VISIBLE);
        expense_text_view.setVisibility(View.VISIBLE);
        income_text_view.setVisibility(View.VISIBLE);
        add_miles_text_view.setVisibility(View.VISIBLE);
        scan_text_new.setVisibility(View.VISIBLE);
        income_text_view.setVisibility(View.VISIBLE);
        if (userRole.equals("")) {
            scan_text_view.animate().translationY(-getResources().getDimension(R.dimen.standard_255));
            expense_text_view.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
            income_text_view.animate().translationY(-getResources().getDimension(R.dimen.standard_155));
            add_miles_text_view.animate().translationY(-getResources().getDimension(R.dimen.standard_205));
            scan_text_new.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        } else if (userRole.equals("EMPLOYEE")) {
            income_text_view.setVisibility(View.GONE);
            scan_text_view.animate().translationY(-getResources().getDimension(R.dimen.standard_205));
            expense_text_view.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
            add_miles_text_view.animate().translationY(-getResources().getDimension(R.dimen.standard_155));
            scan_text_new.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        } else {
            scan_text_view.animate().translationY(-getResources().getDimension(R.dimen.standard_255));
            expense_text_view.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
            income_text_view.animate().translationY(-getResources().getDimension(R.dimen.standard_155));
            add_miles_text_view.animate().translationY(-getResources().getDimension(R.dimen.standard_205));
            scan_text_new.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        }
        // The main button shows the cancel icon and the shadow covers the screen while the menu is
        // open.
        fab.setImageResource(R.drawable.cancel_new_1);
        shadowView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns every button and label to its resting position, hides the labels and the shadow, and
     * restores the add icon. isFABOpen goes false first, so the toggle stays in step.
     */
    private void closeFABMenu() {
        isFABOpen = false;
        fab_miles.animate().translationY(0);
        fab_income.animate().translationY(0);
        fab_manual.animate().translationY(0);
        fab_scan.animate().translationY(0);
        fab_scan_new.animate().translationY(0);

        scan_text_view.animate().translationY(0);
        expense_text_view.animate().translationY(0);
        income_text_view.animate().translationY(0);
        add_miles_text_view.animate().translationY(0);
        scan_text_new.animate().translationY(0);

        scan_text_view.setVisibility(View.GONE);
        expense_text_view.setVisibility(View.GONE);
        income_text_view.setVisibility(View.GONE);
        add_miles_text_view.setVisibility(View.GONE);
        scan_text_new.setVisibility(View.GONE);
        // The add icon tells the user the next tap opens the menu again.
        fab.setImageResource(R.drawable.add_1);
        shadowView.setVisibility(View.GONE);
    }

    /**
     * Requests CAMERA with code 100. Both branches make the same call, whether or not a rationale
     * should be shown.
     */
    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{Manifest.permission.CAMERA}, 100);
        }
    }

    /**
     * constructor used when the dashboard is built in code
     */
    public DashboardView(Context context) {
        // Delegates to the two-argument constructor with no attributes.
        this(context, null);
    }

    /**
     * sets the context used by the dashboard
     *
     * @param context
     *            : Context value
     */
    public void setContext(Context context) {
        // Replaces mContext only. The views and adapters built in the constructor were created
        // with the earlier context.
        mContext = context;
    }

    /**
     * Looks for <code>.jpg, in lower case, under the app folder's CurrencyImages directory on
     * external storage; EUR reads eur.jpg.
     */
    public void setCurrencyLogo(final String currencyname) {
        String imagepath =
                Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER
                        + "/CurrencyImages/" + currencyname.toLowerCase() + ".jpg";

        File imgFile = new File(imagepath);
        // When the file is missing, the image view keeps its current picture.
        if (imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

            ((ImageView) findViewById(R.id.currencyimageView)).setImageBitmap(myBitmap);
        }
    }

    /**
     * Shows every receipt of the month in descending price order, then drops the footer.
     */
    protected void loadAllReceipt() {
        FragmentViewContainer.topFiveTranscation = new ArrayList<InboxItem>();

        for (int i = 0; i < FragmentViewContainer.sortTotalList.size(); i++) {
            // Removing before adding means an item already in the list moves to the end instead of
            // being added again.
            FragmentViewContainer.topFiveTranscation.remove(
                    FragmentViewContainer.sortTotalList.get(i).inboxitem);
            FragmentViewContainer.topFiveTranscation.add(
                    FragmentViewContainer.sortTotalList.get(i).inboxitem);
        }

        // for removing listView footer
        toptran.removeFooterView(mFooterView);
        // The list count follows topFiveTranscation, so the adapter is notified after the swap.
        FragmentViewContainer.topTranscationAdaptor.notifyDataSetChanged();
    }

    /**
     * Copies every sorted receipt into topFiveTranscation and notifies both adapters. Unlike
     * loadAllReceipt, it does not touch the footer.
     */
    public void catagory() {
        // Replaced with a new list; the adapter reads the static field, so it picks up the new
        // list on notify.
        FragmentViewContainer.topFiveTranscation = new ArrayList<InboxItem>();

        for (int i = 0; i < FragmentViewContainer.sortTotalList.size(); i++) {
            FragmentViewContainer.topFiveTranscation.add(
                    FragmentViewContainer.sortTotalList.get(i).inboxitem);
        }
        FragmentViewContainer.topTranscationAdaptor.notifyDataSetChanged();

        catagoryAdaptor.notifyDataSetChanged();
    }

    /**
     * Cached view references for one transaction row, stored as the row's tag so recycled rows
     * skip findViewById.
     */
    class InboxRowViewHolder {

        TextView date;

        TextView total;

        TextView retailer;

        TextView retailerText;

        ProgressBar retailerProgress;

        ProgressBar receiptProgress;

        ProgressBar categoryProgress;

        ImageView retailerLogo;

        ImageView receiptThumb;

        ImageView categoryLogo;

        TextView category_txt;

        View centreview;

        View inboxrow;

        TextView categorycontinue;
        ImageView statusicon;
    }

    /**
     * List adapter over FragmentViewContainer.topFiveTranscation. Rows show date, total, retailer,
     * category, status and thumbnail, and images come from memory, disk or a download.
     */
    class DashboardAdaptor extends BaseAdapter {

        Context context = null;

        LayoutInflater minflater = null;


        public DashboardAdaptor(Context context) {

            minflater = LayoutInflater.from(context);

            this.context = context;
        }

        @Override
        public int getCount() {

            // The count follows the static list, so the adapter must be notified whenever that
            // list is replaced.
            return FragmentViewContainer.topFiveTranscation.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns no item object. Click handlers read topFiveTranscation by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup vg) {

            InboxRowViewHolder holder = null;

            View localView = convertView;

            // A recycled view whose tag is not a row holder is dropped and a new row is inflated.
            if (localView != null) {
                try {
                    holder = (InboxRowViewHolder) localView.getTag();
                } catch (Exception e) {
                    localView = null;
                }
            }

            // New rows are inflated and their holder filled once. Recycled rows reuse the holder
            // from their tag.
            if (localView == null) {

                // The Walkway font is loaded from assets only when a new row is inflated.
                walkway = Typeface.createFromAsset(mContext.getAssets(), "Walkway Upper.ttf");

                localView = minflater.inflate(R.layout.inbox_row_2, null);

                holder = new InboxRowViewHolder();

                holder.date = (TextView) localView.findViewById(R.id.textView4);

                holder.total = (TextView) localView.findViewById(R.id.inbox_total);
                holder.retailer = (TextView) localView.findViewById(R.id.inbox_retailer);

                holder.retailerText = (TextView) localView
                        .findViewById(R.id.retailer_txt);

                holder.retailerText.setTypeface(walkway);

                holder.retailerProgress = (ProgressBar) localView
                        .findViewById(R.id.progressBar1);

                holder.receiptProgress = (ProgressBar) localView
                        .findViewById(R.id.progressBar2);

                holder.categoryProgress = (ProgressBar) localView
                        .findViewById(R.id.progressBar3);

                holder.retailerLogo = (ImageView) localView.findViewById(R.id.imageView1);

                holder.receiptThumb = (ImageView) localView.findViewById(R.id.imageView2);

                holder.categoryLogo = (ImageView) localView.findViewById(R.id.category_image);

                holder.statusicon = (ImageView) localView.findViewById(R.id.status_icon);

                holder.category_txt = (TextView) localView.findViewById(R.id.category_text);

                holder.centreview = localView.findViewById(R.id.centre_view);

                holder.inboxrow = localView.findViewById(R.id.inbox_row);

                localView.setTag(holder);
            }

            // The date label is built by hand. getMonth() is zero-based, so index 2 picks Mar, and
            // getYear() counts years from 1900, so 1900 is added.
            String[] months = {
                    "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
                    "Nov", "Dec"
            };

            val_date =
                    FragmentViewContainer.topFiveTranscation.get(position).date.getYear()
                            + 1900;

            // Shows month abbreviation, day of month and four-digit year, separated by spaces.
            holder.date.setText(months[FragmentViewContainer.topFiveTranscation.get(position).date.getMonth()] + " "
                    + FragmentViewContainer.topFiveTranscation.get(position).date.getDate() + " "
                    + val_date);


            // The total uses the receipt's own currency symbol, not the selected one.
            holder.total.setText(Global.formatDouble(FragmentViewContainer.topFiveTranscation
                    .get(position).total)
                    + Global.getCurrencySymbol(FragmentViewContainer.topFiveTranscation.get(
                    position).currency));

            SharedPreferences settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            String rolename = settings.getString("RoleName", "");

            // Status icons appear only for BUSINESSOWNER and EMPLOYEE, chosen by the status prefix
            // (App, Rej, Pend, Cre or Revi). Any other prefix keeps whatever icon the recycled row
            // already had.
            if (!rolename.equals("")) {
                if (rolename.equals("BUSINESSOWNER") || rolename.equals("EMPLOYEE")) {
                    String status = FragmentViewContainer.topFiveTranscation.get(position).receiptStatus;
                    if (status.startsWith("App")) {
                        holder.statusicon.setImageResource(R.drawable.ic_approve);
                    } else if (status.startsWith("Rej")) {
                        holder.statusicon.setImageResource(R.drawable.ic_reject);
                    } else if (status.startsWith("Pend")) {
                        holder.statusicon.setImageResource(R.drawable.ic_pending);
                    } else if (status.startsWith("Cre")) {
                        holder.statusicon.setImageResource(R.drawable.ic_create);
                    } else if (status.startsWith("Revi")) {
                        holder.statusicon.setImageResource(R.drawable.ic_review);
                    }
                    holder.statusicon.setVisibility(View.VISIBLE);
                } else {
                    holder.statusicon.setVisibility(View.GONE);
                }
            } else {
                holder.statusicon.setVisibility(View.GONE);
            }

            holder.retailer
                    .setText(FragmentViewContainer.topFiveTranscation.get(position).retailer);
            String strreatiler = holder.retailer.getText().toString();

            // Names longer than 10 characters keep the first 10 and gain ..., so Supermarket Plus
            // becomes Supermarke....
            if (strreatiler.length() > 10) {
                String resName = strreatiler.substring(0,
                        Math.min(strreatiler.length(), 10))
                        + "...";
                holder.retailer.setText(resName);
            }

            int catsize = 0;
            String receiptUrl = "No Logo";

            String CategoryText = "";

            // Only the first category decides the row's logo. A categoryURL of null text counts as
            // No Logo, and then the category name is kept for a letter tile.
            if (FragmentViewContainer.topFiveTranscation.get(position).category != null) {

                try {
                    JSONArray categories = new JSONArray(
                            FragmentViewContainer.topFiveTranscation.get(position)
                                    .category.toString());

                    if (categories.length() > 0) {

                        catsize = categories.length();

                        // getString throws when categoryURL is absent. The catch below then leaves
                        // the row with no logo URL and no letter.
                        receiptUrl = categories.getJSONObject(0).getString("categoryURL");

                        if (receiptUrl.equals("null")) {
                            receiptUrl = "No Logo";
                        }
                        if (receiptUrl.equals("No Logo") || receiptUrl == null
                                || receiptUrl.equals("")) {
                            CategoryText = categories.getJSONObject(0)
                                    .getString("category");
                            CategoryText = CategoryText.equals("null") ? "" : CategoryText;
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            // With a logo URL, the image comes from memoryCache, from a file already on disk, or
            // from a download. Without one, a single letter is shown.
            if (catsize >= 1) {

                holder.category_txt.setVisibility(View.INVISIBLE);
                holder.categoryLogo.setVisibility(View.VISIBLE);
                holder.categoryProgress.setVisibility(View.VISIBLE);

                if (!receiptUrl.equals("No Logo") && !receiptUrl.equals("")) {

                    // mBitmapHolder doubles as a marker. A key mapped to null is registered but
                    // has no file path yet, so nothing is drawn. A key mapped to a path can be
                    // decoded.
                    if (Global.mBitmapHolder.containsKey(receiptUrl)) {

                        if (Global.mBitmapHolder.get(receiptUrl) != null) {
                            // Decodes the file once into memoryCache; later rows with the same URL
                            // reuse that bitmap.
                            if (memoryCache.get(receiptUrl) == null) {

                                if (!receiptUrl.equals("No Logo") && BitmapFactory.decodeFile(Global.mBitmapHolder.get(receiptUrl)) != null) {
                                    memoryCache.put(receiptUrl,
                                            BitmapFactory.decodeFile(Global.mBitmapHolder.get(receiptUrl)));
                                }
                            }
                            holder.categoryLogo.setImageBitmap(memoryCache.get(receiptUrl));
                            holder.categoryProgress.setVisibility(View.INVISIBLE);
                            holder.categoryLogo.setVisibility(View.VISIBLE);
                        }
                    } else {

                        // The key is registered with null first, so other rows asking for the same
                        // URL do not start another download. A file already on disk is recorded
                        // and shown at once by calling onPostExecute directly; otherwise
                        // DownloadImage runs as a task.
                        String path = Global.chkFileAvailability(receiptUrl, "Logos");
                        Global.mBitmapHolder.put(receiptUrl, null);

                        if (path != null) {

                            Global.mBitmapHolder.put(receiptUrl, path);
                            DownloadImage image = new DownloadImage();
                            image.setCallIndex(3);
                            image.setImageView(holder.categoryLogo);
                            image.setProgressBar(holder.categoryProgress);
                            image.onPostExecute(receiptUrl);

                        } else {
                            DownloadImage image = new DownloadImage();
                            image.setCallIndex(3);
                            image.setProgressBar(holder.categoryProgress);
                            image.setImageView(holder.categoryLogo);
                            // Call index 3 is set on the task before execute.
                            image.execute(receiptUrl);
                        }
                    }

                } else {
                    // Letter tile. With ::, it shows the first character after it, so
                    // Travel::Hotel shows H; otherwise it shows the first character of the name.
                    String strmsg = null;

                    String cat = CategoryText;

                    if (cat.length() > 0) {
                        if (cat.contains("::")) {
                            strmsg = cat.substring(cat.indexOf("::") + 2, cat.indexOf("::") + 3);
                        } else {
                            strmsg = cat.substring(0, 1);
                        }
                    }
                    // The letter view is shown even when strmsg is null; it then keeps its
                    // previous text.
                    holder.category_txt.setVisibility(View.VISIBLE);

                    if (strmsg != null) {
                        holder.category_txt.setText(strmsg);
                    }

                    holder.categoryLogo.setVisibility(View.INVISIBLE);
                    holder.categoryProgress.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.categoryLogo.setVisibility(View.INVISIBLE);
                holder.categoryProgress.setVisibility(View.INVISIBLE);
            }

            // Tapping the thumbnail opens FullScreenImage unless the receipt URL is empty or
            // contains null.
            holder.receiptThumb.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The URL is read when the tap happens, so it reflects the list at that
                    // moment.
                    String url = FragmentViewContainer.topFiveTranscation.get(position).receiptUrl
                            .trim();
                    // reciept image view click
                    if (url != null
                            && !url.contains("null")
                            && !url.equals("")) {
                        Intent intent = new Intent(mContext, FullScreenImage.class);
                        intent.putExtra("receiptUrl", url);
                        mContext.startActivity(intent);
                    }
                }
            });

            try {

                String strratiler = FragmentViewContainer.topFiveTranscation.get(position).retailer;

                // Retailer logo. A key already in mBitmapHolder reuses the cached bitmap. An http
                // URL, or No Logo Blue, is loaded like the category logo. Anything else gets a
                // coloured letter tile.
                String url = Global.getRetailerLogo(strratiler).trim();

                holder.retailerText.setVisibility(View.VISIBLE);
                // When the key is known, the logo view replaces the letter. While the path is
                // still null, the old bitmap stays.
                if (Global.mBitmapHolder.containsKey(url)) {

                    holder.retailerLogo.setVisibility(View.VISIBLE);
                    holder.retailerText.setVisibility(View.INVISIBLE);

                    if (Global.mBitmapHolder.get(url) != null) {
                        if (memoryCache.get(url) == null) {
                            memoryCache.put(url,
                                    BitmapFactory.decodeFile(Global.mBitmapHolder.get(url)));
                        }
                        holder.retailerLogo.setImageBitmap(memoryCache.get(url));
                        holder.retailerProgress.setVisibility(View.INVISIBLE);
                    }

                } else {
                    // Same register-then-load pattern as the category logo, with call index 3.
                    if (url.startsWith("http") || url.equals("No Logo Blue")) {
                        holder.retailerLogo.setVisibility(View.VISIBLE);
                        holder.retailerProgress.setVisibility(View.VISIBLE);
                        holder.retailerText.setVisibility(View.INVISIBLE);
                        String path = Global.chkFileAvailability(url, "Logos");
                        Global.mBitmapHolder.put(url, null);
                        if (path != null) {
                            Global.mBitmapHolder.put(url, path);

                            DownloadImage image = new DownloadImage();
                            image.setCallIndex(3);
                            image.setImageView(holder.retailerLogo);
                            image.setProgressBar(holder.retailerProgress);
                            image.onPostExecute(url);

                        } else {
                            DownloadImage image = new DownloadImage();
                            image.setCallIndex(3);
                            image.setImageView(holder.retailerLogo);
                            image.setProgressBar(holder.retailerProgress);
                            image.execute(url);
                        }
                    } else {
                        holder.retailerLogo.setVisibility(View.INVISIBLE);
                        holder.retailerProgress.setVisibility(View.INVISIBLE);
                        // The tile colour comes from the retailer name's hash: its low 24 bits
                        // with an FF alpha. A hash of 0x12345678 gives #FF345678, so one retailer
                        // always gets the same colour.
                        String retailerbgcolor = "#"
                                + String.format("FF%06X", (0xFFFFFF & strratiler.hashCode()));
                        holder.retailerText.setBackgroundColor(Color.parseColor(retailerbgcolor));
                        holder.retailerText
                                .setText(Character.toString(strratiler.toUpperCase().charAt(0)));
                    }
                }

                // Remote thumbnails outside pendingreceipts go through the same cache and download
                // path with call index -1. Local files are decoded directly and their path is
                // recorded in mBitmapHolder.
                String thumbURL = Inbox.getReceiptThumbUrl(FragmentViewContainer.topFiveTranscation
                        .get(position).thumbURL);

                // A local file, or any path containing pendingreceipts, skips the cache and
                // download path.
                if (!new File(thumbURL).exists() && !thumbURL.contains("pendingreceipts")) {
                    if (Global.mBitmapHolder.containsKey(thumbURL)) {

                        if (Global.mBitmapHolder.get(thumbURL) != null) {
                            if (memoryCache.get(thumbURL) == null) {

                                memoryCache.put(thumbURL,
                                        BitmapFactory.decodeFile(Global.mBitmapHolder.get(thumbURL)));
                            }
                            holder.receiptThumb.setImageBitmap(memoryCache.get(thumbURL));
                            holder.receiptProgress.setVisibility(View.INVISIBLE);
                        }
                    } else {

                        String path = Global.chkFileAvailability(thumbURL, "Thumnail");
                        Global.mBitmapHolder.put(thumbURL, null);
                        if (path != null) {
                            Global.mBitmapHolder.put(thumbURL, path);

                            DownloadImage image = new DownloadImage();
                            image.setCallIndex(-1);
                            image.setImageView(holder.receiptThumb);
                            image.setProgressBar(holder.receiptProgress);
                            image.onPostExecute(thumbURL);

                        } else {

                            DownloadImage image = new DownloadImage();
                            image.setCallIndex(-1);
                            image.setImageView(holder.receiptThumb);
                            image.setProgressBar(holder.receiptProgress);
                            image.execute(thumbURL);
                        }

                    }
                } else {
                    if (new File(thumbURL).exists()) {
                        Global.mBitmapHolder.put(thumbURL, thumbURL);
                        // The local thumbnail is decoded on every bind; memoryCache is not used
                        // here.
                        holder.receiptThumb.setImageBitmap(BitmapFactory.decodeFile(thumbURL));
                        holder.receiptProgress.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (OutOfMemoryError ex) {
                // On OutOfMemoryError both image caches are emptied, so later rows start with
                // memory freed.
                Global.mBitmapHolder.clear();
                memoryCache.clear();
            }

            flag = !flag;

            if (flag) {
                holder.centreview.setBackgroundResource(R.drawable.inbox_row_white_state);
            } else {
                holder.centreview.setBackgroundResource(R.drawable.inbox_row_white_state);
            }

            // The same view is returned whether it was recycled or newly inflated.
            return localView;

        }
    }

    /**
     * View references for one category tile, kept as the tile's tag.
     */
    class CatagoryHolder {

        TextView grid_catagory;
        TextView grid_cost;
        RoundRectCornerImageView grid_image;
        TextView category_val;
        ProgressBar pr_img_cat;

    }

    /**
     * Grid adapter over the static hm_for_categ, whose keys are in descending total order. Each
     * tile shows the category label and its total with the currency symbol, plus either a logo or
     * a coloured letter.
     */
    class CatagoryAdaptor extends BaseAdapter {

        Context context = null;
        String categoryURL1 = "No Logo";
        int categorylength = 0;


        String cat_main = "  ";
        String cat_sub = "  ";

        LayoutInflater minflater = null;
        HashMap<String, Double> mData = new HashMap<String, Double>();
        private String[] mKeys;
        private String[] mKeys1;

        public CatagoryAdaptor(Context context) {

            minflater = LayoutInflater.from(context);
            this.context = context;

        }
        public void updateItems(HashMap<String,Double> newContent){
            mKeys = mData.keySet().toArray(new String[newContent.size()]);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The count follows hm_for_categ, which check() refills before notifying this adapter.
            return hm_for_categ.size();
        }

        @Override
        public Object getItem(int position1) {
            return mData.get(mKeys[position1]);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, final ViewGroup vg) {

            String strmsg = null;
            CatagoryHolder holder = null;
            View localView = convertView;
            // A recycled view without a CatagoryHolder tag is dropped and a new tile is inflated.
            if (localView != null) {
                try {
                    holder = (CatagoryHolder) localView.getTag();
                } catch (Exception e) {
                    localView = null;
                }

            }

            // New tiles are inflated from dashboard_catagories and their holder stored as the tag.
            if (localView == null) {
                walkway = Typeface.createFromAsset(mContext.getAssets(), "Walkway Upper.ttf");

                localView = minflater.inflate(R.layout.dashboard_catagories, null);

                holder = new CatagoryHolder();
                holder.grid_image = (RoundRectCornerImageView) localView
                        .findViewById(R.id.grid_image);

                holder.grid_catagory = (TextView) localView.findViewById(R.id.grid_catagory);
                holder.grid_cost = (TextView) localView.findViewById(R.id.grid_cost);
                holder.category_val = (TextView) localView.findViewById(R.id.category_val);
                holder.pr_img_cat = (ProgressBar) localView.findViewById(R.id.pr_img_cat);
                // Stops the container's refresh indicator whenever a new tile is inflated.
                FragmentViewContainer.mngfarg.finishRefreshProgresh();

                localView.setTag(holder);

            }
            String cat_name1 = "";

            // With an empty map, the tile is returned without any binding.
            if (hm_for_categ.size() > 0) {
                String val_str = "";
                try {
                    // Keys are taken in hm_for_categ order, so position 0 is the largest category.
                    // If this step fails, the name stays empty.
                    mKeys1 = hm_for_categ.keySet().toArray(new String[mData.size()]);
                    val_str = mKeys1[position];
                    Double cs = hm_for_categ.get(mKeys1[position]);
                    String stringValue = String.format("%.2f", cs);
                    // Amounts use the symbol of selectedCurrency with two decimals, for example
                    // $12.50.
                    holder.grid_cost.setText(Global.getCurrencySymbol(selectedCurrency) + stringValue);
                    cat_name1 = mKeys1[position];
                    } catch (Exception e) {
                }
                    // Names in Main::Sub form are shortened: the sub part keeps 7 characters plus
                    // ..., so Food::Restaurants gives Restaur....
                    if (cat_name1.contains("::")) {
                       cat_main = cat_name1.split("::")[0];
                       cat_sub = cat_name1.split("::")[1];
                       if(cat_sub.length() > 7){
                           cat_sub = cat_sub.substring(0, 7)+"...";
                       }
                    try {
                        if (cat_main.length() > 1) {
                            cat_main.substring(0, 1);
                        } else {
                            cat_main = "";
                        }
                        holder.grid_catagory.setText(cat_main+"..."+"::"+cat_sub);
                    }catch (Exception ex){
                        // If building the label throws, the full name is shown, and a report
                        // carrying the name and the exception text goes to the server as call 15
                        // on a background thread.
                        holder.grid_catagory.setText(cat_name1);
                        final  String msgforout = ":::catagoryname ::::"+cat_name1+"Error :::"+ex.toString();
                        new Thread(new Runnable() {
                            public void run() {
                                // The report's timestamp is formatted in GMT.
                                DateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a z");
                                df.setTimeZone( TimeZone.getTimeZone("GMT+0000"));
                                long timestamp = System.currentTimeMillis();
                                df.format(timestamp);
                                String s = Global.makeServerCallJsonResponse(
                                        15, "userPID=" + MainActivity.sUserPID + "&deviceDetails=" + MainActivity.sUsername + "||" +
                                                df.format(timestamp) + "|Model:" + Build.MODEL + "|Android Version:" + Build.VERSION.RELEASE +
                                                "|MajorVersion" + Build.ID + "|Manufacturer:" + Build.MANUFACTURER
                                                + "|NumrAndroid Version:" + Global.getVersionInfo() +
                                                "&errorLog=ERR-xxxxx:ERR-ac4b3342b5a82bf3a79d482c84e39b44 |StackTrace: "+msgforout);
                                Log.e("", "Error LogVV Response" + s);
                            }
                        }).start();
                    }
                     } else {
                     // Names without :: keep only their first word, so Home Office shows Home....
                     // One-word names are shown whole.
                     if(cat_name1.contains(" ")) {
                         cat_name1 = cat_name1.split(" ")[0]+"...";
                         holder.grid_catagory.setText(cat_name1);
                     }else {
                         holder.grid_catagory.setText(cat_name1);
                     }
                }

                // The logo lookup tries the sub-category name first and the full key last. A
                // stored value of null text counts as No Logo.
                String category_cate = String.valueOf(val_str);
                String cat_name = "No catergy";
                String cat_sub_name = "No catergy";
                String receiptUrl = "No Logo";
                // Only names with :: are split; other names keep No catergy as both parts, so only
                // the full-key lookup can match.
                if (category_cate.contains("::")) {
                    cat_name = category_cate.split("::")[0];
                    cat_sub_name = category_cate.split("::")[1];
                }
                if (cat_name_url.containsKey(cat_sub_name)) {
                    if ("null".equals(cat_name_url.get(cat_sub_name))) {
                        receiptUrl = "No Logo";
                    } else {
                        receiptUrl = cat_name_url.get(cat_sub_name);
                    }
                }    else if (cat_name_url.containsKey(cat_name_url.get(cat_name))) {
                    if ("null".equals(cat_name_url.get(cat_name))) {
                        receiptUrl = "No Logo";
                    } else {
                        receiptUrl = cat_name_url.get(cat_name);
                    }
                } else if (cat_name_url.containsKey(category_cate)) {
                    if ("null".equals(cat_name_url.get(category_cate))) {
                        receiptUrl = "No Logo";
                    } else {
                        receiptUrl = cat_name_url.get(category_cate);
                    }
                }

                // Names of at least one character show a logo or a letter. An empty name hides
                // both the image and the progress bar.
                if (category_cate.length() >= 1) {

                    holder.category_val.setVisibility(View.GONE);
                    holder.grid_image.setVisibility(View.VISIBLE);

                    // With a URL, the bitmap comes from memoryCache or from disk, or a download
                    // starts with the tile's progress bar. Without one, a rounded letter badge
                    // coloured by position is shown.
                    if (!receiptUrl.equals("No Logo") && !receiptUrl.equals("")) {

                        if (Global.mBitmapHolder
                                .containsKey(receiptUrl)
                                && Global.mBitmapHolder.get(receiptUrl) != null) {

                            if (Global.mBitmapHolder.get(receiptUrl) != null) {
                                if (memoryCache.get(receiptUrl) == null) {
                                    if (!receiptUrl.equals("No Logo") && BitmapFactory.decodeFile(Global.mBitmapHolder.get(receiptUrl)) != null) {
                                        memoryCache.put(receiptUrl, BitmapFactory
                                                .decodeFile(Global.mBitmapHolder
                                                        .get(receiptUrl)));
                                    }
                                }

                                if (receiptUrl.equals("null") || receiptUrl == null || receiptUrl.equals("")) {
                                    String firstLetter = category_cate.substring(0, 1);
                                    holder.category_val.setText(firstLetter);
                                    holder.category_val.setVisibility(View.VISIBLE);
                                    holder.grid_image.setVisibility(View.GONE);
                                    holder.pr_img_cat.setVisibility(View.GONE);
                                } else {
                                    holder.grid_image.setImageBitmap(memoryCache.get(receiptUrl));
                                    holder.grid_image.setVisibility(View.VISIBLE);
                                    holder.category_val.setVisibility(View.GONE);
                                    holder.pr_img_cat.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // Same register-then-load pattern as the list rows: null first, then
                            // the file path if one exists on disk.
                            String path = Global.chkFileAvailability(receiptUrl, "Logos");
                            Global.mBitmapHolder.put(receiptUrl, null);

                            if (path != null) {

                                Global.mBitmapHolder.put(receiptUrl, path);

                                DownloadImage image = new DownloadImage();
                                image.setCallIndex(3);
                                image.setImageView(holder.grid_image);
                                // A file found on disk is shown at once by calling onPostExecute
                                // directly, with no progress bar attached.
                                image.onPostExecute(receiptUrl);

                            } else {

                                DownloadImage image = new DownloadImage();
                                image.setCallIndex(3);
                                image.setProgressBar(holder.pr_img_cat);
                                image.setImageView(holder.grid_image);
                                image.execute(receiptUrl);
                                 }

                        }

                    } else {

                        // Letter badge. The first character after ::, or else the first character
                        // of the name.
                        if (category_cate.length() > 0) {
                            if (category_cate.contains("::")) {
                                strmsg = category_cate.substring(category_cate.indexOf("::") + 2,
                                        category_cate.indexOf("::") + 3);
                            } else {
                                strmsg = category_cate.substring(0, 1);
                            }
                        }
                        holder.category_val
                                .setBackgroundResource(R.drawable.rounded_corner_btn);
                        // The badge colour cycles through colors_cat by grid position, so
                        // neighbouring tiles get different colours.
                        int colo = Cater_Icon_color(position);
                        // The rounded_corner_btn background is cast to GradientDrawable so its
                        // fill can be recoloured for each tile.
                        GradientDrawable bgShape = (GradientDrawable) holder.category_val.getBackground();
                        bgShape.setColor(colo);
                        holder.category_val.setVisibility(View.VISIBLE);

                        if (strmsg != null) {
                            holder.category_val.setText(strmsg);
                        }
                        holder.grid_image.setVisibility(View.GONE);
                        holder.category_val.setVisibility(View.VISIBLE);
                        holder.pr_img_cat.setVisibility(View.GONE);
                    }
                } else {
                    holder.grid_image.setVisibility(View.GONE);
                    holder.pr_img_cat.setVisibility(View.GONE);
                }

                // memoryCache is emptied after each tile is bound.
                memoryCache.clear();
            }
            return localView;
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Adds a new account type on the server.
     */
    public class AddAccountType extends AsyncTask<String, Void, String> {

        android.app.ProgressDialog dialog = null;

        /**
         * Shows the confirmation toast twice in a row before the server call starts.
         */
        @Override
        protected void onPreExecute() {

            for (int i = 0; i < 2; i++) {
                Toast.makeText(mContext, "Your new Account/Travel is created.", Toast.LENGTH_LONG)
                        .show();
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            Thread.currentThread().setName(
                    Thread.currentThread().getName() + "AddAccountType");

            // Call 24 with the URL-encoded account type name, the YES or NO default flag and the
            // user id.
            return Global.makeServerCallJsonResponse(24,
                    "accounttype=" + URLEncoder.encode(newaccounttype)
                            + "&defaultaccounttype=" + defaultaccounttype + "&userPID="
                            + MainActivity.sUserPID);
        }

        @Override
        protected void onPostExecute(String result) {

            String message = "";

            try {
                // Only the exact success message, ignoring case, adds the type to Global.accTypes.
                // When it was chosen as default, it is also stored under Default Business or
                // Travel Account. A JSON error leaves both unchanged.
                JSONObject jaResponse = new JSONObject(result).getJSONObject("response");

                if (jaResponse.has("message")) {
                    message = jaResponse.getString("message");
                }

                if (message.equalsIgnoreCase("Account type inserted successfully.")) {

                    Global.accTypes.add(newaccounttype);

                    if (defaultaccounttype.equals("YES")) {
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putString("Default Business or Travel Account", newaccounttype);
                        editor.commit();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a one-step tap-target prompt on the add button while dashboardT is true, then stores
     * false so it appears only once. showFABMenu dismisses it if it is still visible.
     */
    public void MaterialDesignTapForDashoard() {
        SharedPreferences mSettings;
        mSettings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        if (mSettings.getBoolean("dashboardT", false) == true) {

            fab = (FloatingActionButton) layout.findViewById(R.id.fab_ic);

            ((Activity) mContext).findViewById(R.id.Refresh);
            // The sequence is kept in materialTapTargetSequence so that opening the menu can
            // dismiss it.
            materialTapTargetSequence = new MaterialTapTargetSequence()
                    .addPrompt(new MaterialTapTargetPrompt.Builder((Activity) mContext)
                                    .setTarget(R.id.fab_ic).setPrimaryText("Shorcut Key")
                                    .setSecondaryText("Click + to Add Miles,Income,Expense and Scan.")
                                    .setFocalPadding(R.dimen.dp60).setIcon(R.drawable.add_1).create(),
                            4000)
                    .show();

            // commit writes the flag synchronously, so a dashboard built right afterwards already
            // sees false.
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean("dashboardT", false);
            editor.commit();
        }

    }

    private Activity getActivity() {
        return null;
    }

    /**
     * Kept so that showFABMenu can dismiss the prompt when the user opens the menu.
     */
    private MaterialTapTargetSequence materialTapTargetSequence;

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Orders receipts by price, highest first. compareTo compares the other price to this one, so
     * 30 sorts before 12.
     */
    class SortTotal implements Comparable<SortTotal> {

        Double price = null;
        /**
         * inbox item
         */
        InboxItem inboxitem = null;

        @Override
        public int compareTo(SortTotal other) {
            /** Descending order */
            return (other.price).compareTo(price);
        }
    }

    /**
     * Orders months by parsed date, oldest first, so the six-month chart runs left to right in
     * time.
     */
    private class SortMonth implements Comparable<SortMonth> {

        String monthName = null;
        Double price = null;
        public Date date;

        @Override
        public int compareTo(SortMonth other) {

            // Relies on both dates having been parsed from the MMM-yyyy key.
            return  date.compareTo(other.date);
        }
    }

    /**
     * Orders categories by total, highest first, the same way as SortTotal.
     */
    class SortCategory implements Comparable<SortCategory> {

        String categoryName = null;
        Double price = null;

        @Override
        public int compareTo(SortCategory o) {
            /** Descending order */
            return (o.price).compareTo(price);
        }
    }

    /**
     * Orders months by total, highest first, so the first element is the highest month and the
     * last the lowest.
     */
    class SortMonthandHighet implements Comparable<SortMonthandHighet> {

        String monthName = null;
        Double price = null;
        public Date date;

        @Override
        public int compareTo(SortMonthandHighet other) {

            return (other.price).compareTo(price);
        }
    }

    /**
     * Static chart width in pixels. It is set to 230 for the six-month chart and 236 for the
     * others before each query is built.
     */
    int width;

    /**
     * Builds the call-28 request: user id, two start dates, the end of the current month, the
     * device's GMT offset and the chosen currency, then runs Signin with that JSON. It also copies
     * the picker's currency into selectedCurrency, so the parse filters on it.
     */
    private void loadservercallforlastsixemonth() {

        // Fallback offset if formatting fails.
        String timeZone = "GMT+00:00";
        // The Z pattern formats the device's offset from GMT as +hhmm.
        SimpleDateFormat simpleformat = new SimpleDateFormat("Z");

        try {

            TimeZone tz = simpleformat.getTimeZone();
            System.out.println(
                    tz.getID() + "\t" + simpleformat.format(new Date()) + "\t"
                            + simpleformat.parse(simpleformat.format(new Date())));

            Date date = new Date(System.currentTimeMillis());
            timeZone = simpleformat.format(date);
            // Inserts a colon after the sign and hours, so +0530 becomes GMT+05:30.
            timeZone = "GMT" + timeZone.substring(0, 3) + ":"
                    + timeZone.substring(3, timeZone.length());

        } catch (Exception e) {
        }

        // End dates go to the server as dd/MM/yy.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");

        Calendar sixmonth = Calendar.getInstance();
        sixmonth.setTime(new Date());
        // Five months back plus the current month gives the six-month window. Its start is day 01
        // of that month.
        sixmonth.add(Calendar.MONTH, -5);

        Date date5 = sixmonth.getTime();

        // Today, moved below to the month's last day when the block runs.
        Calendar currentdate = Calendar.getInstance();

        Calendar onemonth = Calendar.getInstance();
        onemonth.setTime(new Date());
        // Three months back is the start of the one-month data, so all four month tabs fall inside
        // the receipts returned.
        onemonth.add(Calendar.MONTH, -3);
        Date date11 = onemonth.getTime();

        try {

            mSettings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            if (!mSettings.getString("planType", "FREE").equals("FREE")
                    || !mSettings.getString("planType", "FREE").equals("BUSINESSFREE")
                    || !mSettings.getString("planType", "FREE").equals("ACCOUNTANTFREE")
                    || !mSettings.getString("planType", "FREE").equals("BASIC")
                    || !mSettings.getString("planType", "FREE").equals("BUSINESSBASIC")) {
                /** Set the date as per last day of the current month */
                currentdate.set(Calendar.DATE, currentdate.getActualMaximum(Calendar.DATE));
                // Moves currentdate to 23:59:59 on the month's last day, so dateEnd covers the
                // whole current month.
                currentdate.set(Calendar.HOUR_OF_DAY, 23);
                currentdate.set(Calendar.MINUTE, 59);
                currentdate.set(Calendar.SECOND, 59);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        JSONObject jon = new JSONObject();

        try {

            jon.put("userPID", MainActivity.sUserPID);

            /** three months back date */
            String datestart1 = "01/" + Integer.valueOf(date11.getMonth() + 1) + "/"
                    + new SimpleDateFormat("yy").format(date11);
            /** five months back date */
            String datestart = "01/" + Integer.valueOf(date5.getMonth() + 1) + "/"
                    + new SimpleDateFormat("yy").format(date5);

            // Start dates are written as 01/month/yy with an unpadded month, such as 01/3/yy,
            // while dateEnd uses dd/MM/yy.
            jon.put("onemonthdateStart", datestart1);
            jon.put("sixmonthdateStart", datestart);
            // dateEnd carries only the date; the time set above does not appear in the text.
            jon.put("dateEnd", sdf.format(currentdate.getTime()));

            // The offset is URL-encoded, so + becomes %2B and : becomes %3A.
            jon.put("timezone", URLEncoder.encode(timeZone));

            // The currency is read from the picker's TextView, so the request matches what the
            // user sees.
            jon.put("selectedCurrency",
                    ((TextView) layout.findViewById(R.id.currencyselected)).getText().toString());

            selectedCurrency = ((TextView) layout.findViewById(R.id.currencyselected)).getText()
                    .toString();

            // Runs Signin with call index 28. isloadlastsix must already be true for the task to
            // send this body; loadLastSixMonthReceipt and the offline start path set it.
            new Signin().execute("28", "reportjson=" + jon.toString());

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Re-arms the crash and size notices for the next dashboard.
     */
    public void onBackPressed() {

        showFlag = false;
    }

    /**
     * check if the currency of the receipt and selected in main are same or not, if same return true
     *
     * @param currency
     *            : currency of the receipt
     * @param selectedcurrency
     *            : currency selected in mainscreen
     * @return boolean :boolean telling whether the currency of receipt and the currency selected are same or
     *         not
     */
    public boolean isValidcurrnecy(String currency, String selectedcurrency) {
        // Exact, case-sensitive comparison of currency codes: USD and usd do not match.
        return currency.equals(selectedcurrency) ? true : false;
    }

    /**
     * Create Chart -- high chart for income vs expense
     */
    public void LoadHighChartincomevsexpense() {

        // Posted to the main looper because WebView work must run on the UI thread, and check()
        // may call this from either thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {

                    // Nothing is drawn when arryofstring is null; the WebView is cleared instead.
                    if (FragmentViewContainer.arryofstring != null) {

                        // Page skeleton: highcharts.js from the app assets, jQuery from a public
                        // CDN, and a 300 by 200 px container.
                        String impact =
                                "<html debug=\"true\"><head><title>Highcharts Demo - Pie chart</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><link rel=\"shortcut icon\" href=\"/favicon.ico\"/><script type=\"text/javascript\" src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.7.1/jquery.min.js\"></script><link rel=\"stylesheet\" type=\"text/css\" href=\"/highslide/highslide.css\" /></head>"
                                        +
                                        "<body>"
                                        + "<div id=\"demo-content\"><div style=\"margin: 0 1em\">"
                                        + "<script src=\"file:///android_asset/highcharts.js\"></script>"
                                        + "<div id=\"container\" style=\"width: "
                                        + (300)
                                        + "px; height: " + 200 + "px; margin: 0 auto\"></div>"
                                        + "</div></div>"
                                        + "<script type=\"text/javascript\">var gaJsHost = ((\"https:\" == document.location.protocol) ? \"https://ssl.\" : \"https://www.\");document.write(unescape(\"%3Cscript src='\" + gaJsHost + \"google-analytics.com/ga.js' type='text/javascript'%3E%3C/script%3E\"));</script>"
                                        + "<script type=\"text/javascript\">try {var pageTracker = _gat._getTracker(\"UA-XXXXXXX-X\");pageTracker._trackPageview();} catch(err) {}</script>"
                                        + "<script type=\"text/javascript\">jQuery.noConflict();</script><script type=\"text/javascript\" src=\"/highslide/highslide-full.min.js\"></script><script type=\"text/javascript\" src=\"/highslide/highslide.config.js\" charset=\"utf-8\"></script>"
                                        + "<script type=\"text/javascript\">"
                                        + "(function($){ $(function () {"
                                        + "var chart;"
                                        + "$(document).ready(function() {"
                                        + " chart = new Highcharts.Chart({ chart: {"
                                        + "inverted:false,"
                                        + "backgroundColor: '#ffffff',"
                                        + "renderTo: 'container',plotBackgroundColor: null,"
                                        + "plotBorderWidth: null,"
                                        + "plotShadow: false},";

                        // For column charts the legend is off, the y axis is titled Total, x
                        // labels are hidden and each column is labelled with its point name. Pie
                        // keeps the defaults.
                        impact += (chartType.equals("column") ? "legend: {enabled: false, }," :
                                "");
                        impact += "title: {" + "text: '' }, tooltip: {formatter: function() {"
                                + " return '<b>'+ this.point.name +'</b>';"

                                + "}"
                                + "},";
                        // Column charts only: the y axis is titled Total.
                        impact += (chartType.equals("column") ? "yAxis:{    title:{        text:'Total'"
                                + "  } }," :
                                "");
                        impact += "plotOptions: {" + chartType
                                + ": {"
                                + "allowPointSelect: true,"
                                + "cursor: 'pointer',"
                                + " dataLabels: {"
                                + "enabled: true,"
                                + "color: '#000000',"
                                + "connectorColor: '#000000',"
                                + "formatter: function() {"
                                + "return ; }"
                                + "}";

                        // Column charts also hide the x-axis labels; the point names are shown as
                        // data labels instead.
                        impact += (chartType.equals("column") ? ",showInLegend: false}" +
                                "},xAxis:{labels:{enabled:false}}," : ",showInLegend: false}},");

                        // Column charts get a second plotOptions block whose data labels return
                        // the point name, for example Income 500.00$.
                        impact += (chartType.equals("column") ? " plotOptions: {"
                                +
                                "   series: {"
                                +
                                "       dataLabels: {"
                                +
                                "          enabled: true,"
                                +
                                "        formatter: function() {"
                                +
                                "var value=this.point.name;"
                                + "            return value ;"
                                + "        }"
                                + "    }"
                                + "   } }," : "");

                        // The series data is FragmentViewContainer.hifhchartdataset exactly as
                        // check() wrote it, so its brackets must already be balanced.
                        impact += "series: [{type: '" + chartType + "',"
                                + "name: '',"
                                + "data: "
                                + FragmentViewContainer.hifhchartdataset
                                + " }]});"
                                + "});"
                                + "});"
                                + "})(jQuery);" + "</script>" + "</body></html>";

                        // Income-versus-expense WebView, reached through the shared layout.
                        WebView wv =
                                (WebView) layout.findViewById(R.id.chartwebViewincomevsexpense);
                        WebSettings webSettings = wv.getSettings();
                        // JavaScript must be on for Highcharts to draw.
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setPluginState(WebSettings.PluginState.ON);
                        webSettings.setBuiltInZoomControls(true);
                        wv.setBackgroundColor(Color.TRANSPARENT);
                        wv.getSettings().setAppCacheEnabled(true);
                        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                        // When the page finishes, the income spinner hides and the WebView shows.
                        wv.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                ((ProgressBar) layout
                                        .findViewById(R.id.chartprogressforincome)).setVisibility(View.GONE);

                                ((WebView) layout.findViewById(R.id.chartwebViewincomevsexpense))
                                        .setVisibility(View.VISIBLE);

                                super.onPageFinished(view, url);
                            }
                        });

                        // The base URL is empty, so the page's relative links have no host. The
                        // asset script loads by its file URL.
                        wv.loadDataWithBaseURL("", impact, "text/html", null, null);

                        // The totals are reset after the chart is queued, so the next check()
                        // starts from zero. The labels in onPostExecute have already read them.
                        FragmentViewContainer.totalforreceipt = 0;
                        FragmentViewContainer.totalforincome = 0;
                    } else {

                        ((WebView) layout.findViewById(R.id.chartwebViewincomevsexpense)).clearView();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, which is the UI thread when called from onPostExecute. Draws a
     * line chart with categoriesforsixmonth as the x labels and hifhchartdatasetforsixmonth as the
     * points.
     */
    public void LoadHighChartforsixmonth() {

        // A null month array, as left by an empty report, hides the spinner and clears the WebView
        // instead.
        if (FragmentViewContainer.arryofstringforsixmonth != null) {
            // The tooltip shows the month and the total with two decimals and the currency symbol,
            // for example Mar<br/>Total:120.50$. Data labels are on but their formatter returns
            // nothing.
            String impact =
                    "<html debug=\"true\"><head><title>Highcharts Demo - Pie chart</title>"
                            +
                            "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
                            +
                            "<link rel=\"shortcut icon\" href=\"/favicon.ico\"/><script type=\"text/javascript\" src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.7.1/jquery.min.js\"></script><link rel=\"stylesheet\" type=\"text/css\" href=\"/highslide/highslide.css\" /></head>"
                            +
                            "<body>"
                            +
                            "<div id=\"demo-content\"><div>"
                            +
                            "<script src=\"file:///android_asset/highcharts.js\"></script>"
                            +
                            "<div id=\"container\" style=\"height:200px;overflow: hidden;\"></div></div></div>"
                            +
                            "<script type=\"text/javascript\">var gaJsHost = ((\"https:\" == document.location.protocol) ? \"https://ssl.\" : \"http://www.\");document.write(unescape(\"%3Cscript src='\" + gaJsHost + \"google-analytics.com/ga.js' type='text/javascript'%3E%3C/script%3E\"));</script>"
                            +
                            "<script type=\"text/javascript\">try {var pageTracker = _gat._getTracker(\"UA-XXXXXXX-X\");pageTracker._trackPageview();} catch(err) {}</script>"
                            +
                            "<script type=\"text/javascript\">jQuery.noConflict();</script><script type=\"text/javascript\" src=\"/highslide/highslide-full.min.js\"></script><script type=\"text/javascript\" src=\"/highslide/highslide.config.js\" charset=\"utf-8\"></script>"
                            +
                            "<script type=\"text/javascript\">(function($){ $(function () {var chart;"
                            +
                            "$(document).ready(function() {"
                            +
                            " chart = new Highcharts.Chart({"
                            +
                            " chart: {inverted:false,"
                            +
                            "backgroundColor:"
                            +
                            " '#ffffff',type:'line',"
                            +
                            "renderTo: 'container',plotBackgroundColor: null,plotBorderWidth: null,plotShadow: false},"
                            +
                            "xAxis:{categories: "
                            + FragmentViewContainer.categoriesforsixmonth
                            + ",labels: { rotation: 0"
                            + "}},"
                            +
                            "plotOptions: {"
                            +
                            "line: { dataLabels: { enabled: true,formatter: function() { }  } } },"
                            +
                            "tooltip: { formatter: function() {"
                            + "  return this.x+'<br/>'+'Total:' +this.y.toFixed(2)+'"
                            + Global.getCurrencySymbol(selectedCurrency) + "'; }},"
                            + "title: { text: ''},"
                            + "yAxis: { title: { text: '' } },"
                            + "legend: { enabled: false},"
                            + "series: [{type: '"
                            + chartTypefoxsixmonth
                            + "',"
                            + "name: '',"
                            + "data: "
                            + FragmentViewContainer.hifhchartdatasetforsixmonth
                            + " }]});"
                            + "});"
                            + "});"
                            + "})(jQuery);" + "</script>" + "</body></html>";

            // Six-month WebView, reached through the shared layout.
            WebView wv = (WebView) layout.findViewById(R.id.dashbaordchartwebViewforreceipt);
            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setBuiltInZoomControls(true);
            wv.setBackgroundColor(Color.TRANSPARENT);
            wv.getSettings().setAppCacheEnabled(true);
            wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // The spinner hides only after the page has finished loading.
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    ((ProgressBar) layout.findViewById(R.id.dashbaordchartprogressforreceipt))
                            .setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }
            });
            // Same loading call as the income chart, with an empty base URL.
            wv.loadDataWithBaseURL("", impact, "text/html", null, null);
        } else {
            ((ProgressBar) layout.findViewById(R.id.dashbaordchartprogressforreceipt))
                    .setVisibility(View.GONE);

            ((WebView) layout.findViewById(R.id.dashbaordchartwebViewforreceipt)).clearView();
        }
    }

    /**
     * method used to return the bitmap image for display
     *
     * @param url
     *            required url need to be loaded
     * @param postBody
     *            text used for post operation
     * @return img
     *         - bitmap image
     */
    private Bitmap loadChart(String url, String postBody) {

        // POSTs the chart query to the chart service and decodes the reply as a bitmap. It blocks
        // on network input and output, and an IOException returns null.
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {

            URL chartUrl = new URL(url);
            conn = (HttpURLConnection) chartUrl.openConnection();
            // The query goes in the request body rather than the URL, so long label strings are
            // not limited by URL length.
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            // Content-Length is the body's character count. The body is sent using the platform's
            // default encoding.
            if (null != postBody) {
                conn.setRequestProperty(
                        "Content-Length", "" + postBody.length());
            }
            // The connection is opened before the body is written; the body goes out through
            // getOutputStream.
            conn.connect();

            if (null != postBody) {
                final OutputStream requestBody = conn.getOutputStream();
                requestBody.write(postBody.getBytes());
                requestBody.flush();
            }
            // decodeStream returns null for a reply that is not an image.
            bitmap = BitmapFactory.decodeStream(conn.getInputStream());

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns null when decoding failed or the request threw.
        return bitmap;
    }

    /**
     * get the listviews size
     *
     * @param listView
     * @param value
     */
    protected void getListViewSize(ListView listView, String value) {

        // Sets the ListView's height to the sum of its rows' measured heights plus dividers, so
        // the list sits inside a ScrollView at full length. Three rows of 100 px with a 2 px
        // divider give 304 px.
        ListAdapter myListAdapter = listView.getAdapter();
        Log.i("item", value);
        // With no adapter there is nothing to measure, and the height is left as it is.
        if (myListAdapter == null) {
            return;
        }
        // set listAdapter in loop for getting final size
        int totalHeight = 0;
        // Only the exact value firstfive caps the count at five rows; every other value measures
        // all rows. getAdapter() returns the list's wrapper, which counts the footer when one is
        // attached.
        if ("firstfive".equalsIgnoreCase(value)) {
            if (myListAdapter.getCount() >= 5) {
                for (int size = 0; size < 5; size++) {
                    View listItem = myListAdapter.getView(size, null, listView);
                    // measure(0, 0) uses UNSPECIFIED specs, so each row reports its natural
                    // height.
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
            } else {
                for (int size = 0; size < myListAdapter.getCount(); size++) {
                    View listItem = myListAdapter.getView(size, null, listView);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }

        } else {
            // Each row view is created fresh with no convertView, so binding runs once per row
            // just to measure it.
            for (int size = 0; size < myListAdapter.getCount(); size++) {
                View listItem = myListAdapter.getView(size, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

        }

        // setting listview item in adapter
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The divider count is one less than the rows: four rows have three dividers.
        params.height =
                totalHeight + (listView.getDividerHeight() * (myListAdapter.getCount() - 1));
        listView.setLayoutParams(params);

        // Requests a new layout pass so the new height takes effect.
        listView.requestLayout();
        Log.i("height of listItem:", String.valueOf(totalHeight));
        Log.i("height of listItem:", value);
    }

    /*
     * Recived to catagory icon image color
     */
    int Cater_Icon_color(int position) {

        // Positions past the end wrap with modulo: position 15 with 13 colours gives index 2.
        if (position >= colors_cat.size()) {
            position = position % colors_cat.size();
            return colors_cat.get(position);
        } else if (position < 0) {
            return colors_cat.get(position);
        } else {
            return colors_cat.get(position);
        }

    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    /**
     * Dimming overlay shown while the add menu is open.
     */
    View shadowView;

    /**
     * Ad banner view. It stays null when plususeradvertisements turns ads off.
     */
    private AdLayout adView;
    /**
     * Analytics instance set up in the constructor. The offer banner, its close button and the
     * currency picker log events through it.
     */
    FirebaseAnalytics firebaseAnalytics;
}
