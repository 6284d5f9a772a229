package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for the expense report: a pie chart, a category grid and a "Show More/Show Less"
 * toggle, all inflated from R.layout.report.
 */
public class PieChart extends Fragment{
    MemoryCache memoryCache = new MemoryCache();

    FirebaseAnalytics firebaseAnalytics;

    String currencyname = "USD";

    ScrollView scrollView;
    ScrollView scrollview_child;

    com.github.mikephil.charting.charts.PieChart pieChart;

    static int i = 1;
    static ReportAdaptor reportAdaptor;
    static String reportResult;
    Calendar startCalender;
    Calendar endCalender;
    Boolean first_time_to_caluate_toatal;
    ListView list = null;
    Spinner empspinner = null;
    RelativeLayout multisel = null;
    /**
     * Totals indexed by grid position; a grid click reads list12.get(position), so it needs an
     * entry for every item shown in grid_report.
     */
    List<Double> list12 = new ArrayList<>();
    DateRange selecteddaterange = null;

    private class DateRange {
        Date mEndDate;
        Date mStartDate;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // pieact is set only below API 23; from API 23 upward this method leaves it null.
        if (Build.VERSION.SDK_INT < 23)
        {
            pieact =activity;
        }
    }


    GridView grid_report=null;

  String id="";
    public static String category_name="";


    Context mContext=null;


    TextView more_option_report;
    String ViewOption="Show Less";
    String HeaderTxt="";


    LinearLayout report_details;


    public static boolean gridview_selection = false;
    public static Calendar cStart_current_month1;
    String reportResultIncome;
    JSONArray incomeArray;
    JSONArray servercallJSON;


    SharedPreferences settings=null;
    public void enableOptionsMenu (boolean flag) { super.setHasOptionsMenu(flag); }
    ViewGroup container=null;
    Activity pieact = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container1,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the root's layout params from XML are not applied; the
        // passed-in container1 is not used.
        container = (ViewGroup) inflater.inflate(R.layout.report, null);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Both Firebase values are in milliseconds; 20000 means a 20-second minimum session.
        firebaseAnalytics.setMinimumSessionDuration(20000);
        firebaseAnalytics.setSessionTimeoutDuration(500);

        mContext=container.getContext();
        enableOptionsMenu(true);
        AccoutypeUpdate();

        settings = getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        currencyname = settings.getString("Default Currency","USD");
        // Written synchronously with commit() so the grid click listener below reads
        // "expensereport" from the same preferences.
        editor.putString("reportype", "expensereport");

        editor.commit();
        getActivity().setTitle("Expense Report");
        selecteddaterange = new DateRange();
        startCalender = Calendar.getInstance();
        endCalender = Calendar.getInstance();


        // Range covers the current month, e.g. in a leap-year February the end day is 29; the time
        // of day is left as now.
        startCalender.set(Calendar.DAY_OF_MONTH, 1);
        endCalender.set(Calendar.DAY_OF_MONTH, endCalender.getActualMaximum(Calendar.DAY_OF_MONTH));

        ((ImageView) container.findViewById(R.id.pdfgeneration)).setEnabled(false);
        ((ImageView) container.findViewById(R.id.xlsgeneration)).setEnabled(false);
        ((ImageView) container.findViewById(R.id.emailgeneration)).setEnabled(false);
        ((ImageView) container.findViewById(R.id.im_chat_option)).setEnabled(false);
        ((ImageView) container.findViewById(R.id.create)).setEnabled(false);
        ((ImageView) container.findViewById(R.id.emailgeneration)).setAlpha(40);
        ((ImageView) container.findViewById(R.id.pdfgeneration)).setAlpha(40);
        ((ImageView) container.findViewById(R.id.xlsgeneration)).setAlpha(40);
        ((ImageView) container.findViewById(R.id.im_chat_option)).setAlpha(40);
        ((ImageView) container.findViewById(R.id.create)).setAlpha(40);

        // Today at 00:00:01; milliseconds keep their current value because they are not reset.
        cStart_current_month1 = Calendar.getInstance();
        cStart_current_month1.set(Calendar.HOUR_OF_DAY, 0);
        cStart_current_month1.set(Calendar.MINUTE, 0);
        cStart_current_month1.set(Calendar.SECOND, 1);

        reportResultIncome = Global.readFile("cache", "callindex32");
        // Any parse failure is swallowed, leaving incomeArray and servercallJSON unchanged.
        try {
            incomeArray = new JSONArray(reportResult);
            servercallJSON = incomeArray;

        } catch (Exception e) {
        }
        // creating pie chart object
         pieChart = (com.github.mikephil.charting.charts.PieChart) container.findViewById(R.id.pie_chart);

        createView();


        MovableFloatingActionButton fab = (MovableFloatingActionButton)  getActivity().findViewById(R.id.fab_help);


        // The help button shows only for the first three opens (count 0, 1 or 2). "BUSINESSOWNER"
        // matches case-sensitively, "ACCOUNTANT" in any case.
        if (settings.getInt("appOpenCount",0)<= 2) {
            String strRolename = settings.getString("RoleName", "");
            if (!strRolename.equals("") && (strRolename.equals("BUSINESSOWNER") || strRolename.equalsIgnoreCase("ACCOUNTANT"))) {
                fab.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
            }else{
                fab.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
            }
            fab.setVisibility(View.VISIBLE);
        }else{
            fab.setVisibility(View.GONE);
        }

        scrollView = (ScrollView) container.findViewById(R.id.scrollView1);

        scrollview_child = (ScrollView) container.findViewById(R.id.child_scrollview);


        // Paired with the child listener: touching the outer view lets it intercept scrolling
        // again. Returning false keeps normal scroll handling.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let the parent scroll view intercept touches again
                scrollview_child.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Touching the inner view stops the outer one from stealing the gesture, so the inner
        // content can scroll.
        scrollview_child.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        // Static field, so the adapter is shared by every instance and replaced on each
        // onCreateView.
        reportAdaptor = new PieChart.ReportAdaptor(mContext,"Show less");


        grid_report=(GridView) container.findViewById(R.id.grid_report);
        grid_report.setAdapter(reportAdaptor);
        // clear the memory cache
        memoryCache.clear();

        grid_report.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)

            {

                String strReportType = settings.getString("reportype", "expensereport");
                // Clicks act only while the stored report type is the expense report; the grid is
                // disabled so later taps are ignored.
                if(strReportType.equalsIgnoreCase("expensereport")){
                    grid_report.getItemAtPosition(position).toString();
                    grid_report.setClickable(false);
                    grid_report.setEnabled(false);
                     report_data();
                         gridview_selection = true;


                        FragmentViewContainer.Title = "Report";
                        report_generation();
                        enableOptionsMenu(false);
                        category_name=grid_report.getItemAtPosition(position).toString();
                        // Uses the default locale, e.g. 12.5 gives "12.50", or "12,50" where a
                        // comma is the decimal mark.
                        String totalamou=String.format("%.2f", list12.get(position));
                        FragmentViewContainer.mngfarg.showCatergySearchPage(HeaderTxt, totalamou);

                }

            }
        });



        more_option_report = (TextView) container.findViewById(R.id.more_option_report);
        report_details = (LinearLayout) container.findViewById(R.id.report_details);
        more_option_report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The label shows the opposite of ViewOption: tapping "Show More" sets the label
                // to "Show Less" and ViewOption to "Show More". Any other label text does nothing.
                if (more_option_report.getText().equals("Show More")) {

                    more_option_report.setText("Show Less");
                    ViewOption = "Show More";
                    reportAdaptor.notifyDataSetChanged();
                    setGridViewHeightBasedOnChildren(grid_report, 3, "Show More");


                } else if (more_option_report.getText().equals("Show Less")) {
                    more_option_report.setText("Show More");
                    ViewOption = "Show Less";
                    reportAdaptor.notifyDataSetChanged();
                    setGridViewHeightBasedOnChildren(grid_report, 3, "Show Less");

                }

            }

        });



        return container;
    }

    public void setSpinnerorAcctype(){
        SharedPreferences settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        String strRolename = settings.getString("RoleName", "");

        // The employee spinner starts hidden; only the exact role "BUSINESSOWNER" shows it.
        empspinner =(Spinner) container.findViewById(R.id.empspinner);
        empspinner.setVisibility(View.GONE);
        container.findViewById(R.id.empspilayout).setVisibility(View.GONE);
        multisel = (RelativeLayout)container.findViewById(R.id.relativeLayout1);
        if (!strRolename.equals("")){
            if(strRolename.equals("BUSINESSOWNER")) {
                empspinner.setVisibility(View.VISIBLE);
                container.findViewById(R.id.empspilayout).setVisibility(View.VISIBLE);

                List<String> emplist = new ArrayList<>();

                try {
                    JSONObject jsnObject = new JSONObject(Global.readFile("cache", "callindex0"));
                    jsnObject = jsnObject.getJSONObject("response");
                    if (jsnObject.has("employees")) {

                        // The order is "All Employees", then the current user, then the cached
                        // employees. Without an "employees" key the list stays empty. A parse
                        // error leaves whatever was added before it.
                        JSONArray  jsonArray = jsnObject.getJSONArray("employees");
                        emplist.add("All Employees");
                        emplist.add(MainActivity.sUsername);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            emplist.add(jsonArray.getString(i));
                        }
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, emplist);
                dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                empspinner.setAdapter(dataAdapter1);
                empspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Each selection restarts the total calculation and launches a new Signin
                        // task with the string "null".
                        first_time_to_caluate_toatal = true;
                        new Signin().execute("null");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }else if(strRolename.equals("EMPLOYEE")){
                empspinner.setVisibility(View.GONE);
                container.findViewById(R.id.empspilayout).setVisibility(View.GONE);
            }
        }
    }

}
