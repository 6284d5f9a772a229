package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import org.json.JSONObject;

/**
 * This fragment shows report periods (current month, current quarter, previous quarter, year), an
 * account-type picker and a category grid.
 */
public  class PieChart extends Fragment   {

    GridView grid_report = null;
    static ReportAdaptor reportAdaptor;
    public static boolean checkSelected[];
    static int i = 1;
    ArrayList<SortCategory> listcategory = new ArrayList<SortCategory>();
    String id = "";
    static ArrayList<String> category_array = new ArrayList<String>();
    ListView list = null;


    Context mContext = null;
    ViewGroup container = null;
    private int selectedCount = 1;
    FirebaseAnalytics firebaseAnalytics;
    ArrayList<Integer> colors = new ArrayList<Integer>();
    SimpleDateFormat sdf;

    private void initializeDropDown() {
        final ArrayList<String> items = new ArrayList<String>();

        // If the cache holds no "accountTypes", Global.accTypes can still be null. In that case
        // addAll throws, the exception is caught, and items stays empty.
        if (Global.accTypes == null) {
            try {
                org.json.JSONObject jobj = new org.json.JSONObject(com.melleria.numr.scanreceipt.Global.readFile("cache", "callindex0"));
                JSONObject job1 = jobj.getJSONObject("response");

                if (job1.has("accountTypes"))
                    com.melleria.numr.scanreceipt.Global.setAccountTypes(job1.getString("accountTypes"));
                items.addAll(Global.accTypes);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            items.addAll(Global.accTypes);
        }
        settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Selected account types are read as a comma-separated list. Business owners use
        // "selectedacctypes" instead of the default account setting.
        String selectedacctypes = settings.getString("Default Business or Travel Account", "Personal");
        if (settings.getString("RoleName", "Personal").equals("BUSINESSOWNER"))
            selectedacctypes = settings.getString("selectedacctypes", "Business");
        final ArrayList<String> items_selected = new ArrayList<String>(Arrays.asList(selectedacctypes.split(",")));

        // Each flag lines up with the same index in items and is true when that type is in the
        // saved selection. selectedCount starts at 1, so after the loop it is the number of
        // matches plus one.
        checkSelected = new boolean[items.size()];
        for (int count = 0; count < checkSelected.length; count++) {
            checkSelected[count] = false;
            if (items_selected.contains(items.get(count))) {
                checkSelected[count] = true;
                selectedCount += 1;
            }
        }
        final TextView tv = (TextView) container.findViewById(R.id.SelectBox);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Bundle params = new Bundle();
                    params.putString("NumA_Report_AccType", "NumA_Report_AccType");
                    firebaseAnalytics.logEvent("NumA_Report_AccType", params);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                initiatePopUp(items, tv);
            }
        });

        // Accountants get the whole selector layout hidden. Everyone else sees the saved selection
        // as text.
        if (!settings.getString("RoleName", "").equalsIgnoreCase("ACCOUNTANT"))
            tv.setText(selectedacctypes);
        else {
            RelativeLayout rel_Layout = (RelativeLayout) container.findViewById(R.id.relativeLayout1);
            rel_Layout.setVisibility(View.INVISIBLE);
        }
        // The icon opens the same popup as the text, but only a click on the text logs the
        // analytics event.
        ImageView sor = (ImageView) container.findViewById(R.id.create);
        sor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                initiatePopUp(items, tv);
            }
        });
    }

    private void initiatePopUp(final ArrayList<String> items, final TextView tv) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.pop_up_window, (ViewGroup) container.findViewById(R.id.PopUpView));
        final RelativeLayout rel_report_whole = (RelativeLayout) container.findViewById(R.id.relativeLayout1);
        // The dialog is shown first, and its contents are filled in afterwards on the inflated
        // layout.
        final AlertDialog builder = new AlertDialog.Builder(container.getContext()).create();
        builder.setView(layout);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.show();
        // The sub-category switch appears only for expense reports, which are also the default
        // when "reportype" is unset.
        if(settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")){
            LinearLayout ln_subcat=(LinearLayout)layout.findViewById(R.id.ln_subcat);
            ln_subcat.setVisibility(View.VISIBLE);
            CheckBox cb_category_split_content = (CheckBox) layout.findViewById(R.id.category_checkbox);
            
            // The box is checked before the listener is attached, so setting the initial state
            // does not trigger report_data.
            if(category_split) {
                cb_category_split_content.setChecked(true);
            }
            else cb_category_split_content.setChecked(false);
            // Either toggle stores the static category_split, reruns report_data and closes the
            // dialog. The setting is shared by all instances of this fragment.
            cb_category_split_content.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                    if(b){
                        category_split=true;
                        report_data();
                    }
                    else{
                        category_split=false;
                        report_data();
                    }
                    builder.dismiss();
                }
            });
        }
        else{
            LinearLayout ln_subcat=(LinearLayout)layout.findViewById(R.id.ln_subcat);
            ln_subcat.setVisibility(View.GONE);
        }
        ListView lst = ((ListView) layout.findViewById(R.id.DropDownList_dropDownList));
        DropDownListAdapter adapter = new DropDownListAdapter(getActivity(), items, tv, builder);

        lst.setAdapter(adapter);

    }
    public void catagory() {
        category_array = new ArrayList<String>();

            // Removing before adding keeps each name only once, at the spot of its last
            // occurrence. For example, A, B, A becomes B, A.
            for (int j = 0; j < listcategory.size(); j++) {

                category_array.remove((listcategory.get(j)).categoryName);
                category_array.add((listcategory.get(j)).categoryName);

            }
        // After the list changes, the grid is resized with 3 columns and the current show-less or
        // show-all mode.
        reportAdaptor.notifyDataSetChanged();
        setGridViewHeightBasedOnChildren(grid_report,3,ViewOption);
    }

    @Override
    public void onResume() {
        // This keeps the soft keyboard closed whenever the fragment comes back to the foreground.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        chart_colors();
        super.onResume();
    }


    //================== qurter function start============================
   static String cm = "", cy = "";
    /**
     * These are static, so they are shared by every instance of this fragment and outlive any
     * single one.
     */
    public static Calendar current_month;
  public static Calendar cStart_current_month1;
    static Date first_date, last_date;
    static boolean category_split;
    /**
     * Order matters here: cStart_current_month1 must be set before First_Quater_Heading and
     * Second_Quater_heading run, because both take their quarter from its month. The startdate and
     * enddate views and first_date and last_date are written several times, so only the last
     * writes stick.
     */
    void Current_Month_Year_Heading() {

        Calendar cStart = Calendar.getInstance();
        cStart.set(Calendar.HOUR_OF_DAY, 0);
        cStart.set(Calendar.MINUTE, 0);
        cStart.set(Calendar.SECOND, 1);
        startCalender=cStart;


        Calendar cEnd_current_month = Calendar.getInstance();
        cEnd_current_month.set(Calendar.HOUR_OF_DAY, 23);
        cEnd_current_month.set(Calendar.MINUTE, 59);
        cEnd_current_month.set(Calendar.SECOND, 59);


        cStart_current_month1 = Calendar.getInstance();
        cStart_current_month1.set(Calendar.HOUR_OF_DAY, 0);
        cStart_current_month1.set(Calendar.MINUTE, 0);
        cStart_current_month1.set(Calendar.SECOND, 1);
        startCalender=cStart_current_month1;

        current_month = Calendar.getInstance();
        current_month.set(Calendar.HOUR_OF_DAY, 0);
        current_month.set(Calendar.MINUTE, 0);
        current_month.set(Calendar.SECOND, 1);
        endCalender=cEnd_current_month;
        container.findViewById(R.id.view).setVisibility(View.VISIBLE);
        container.findViewById(R.id.view1).setVisibility(View.INVISIBLE);
        container.findViewById(R.id.view2).setVisibility(View.INVISIBLE);
        container.findViewById(R.id.view3).setVisibility(View.INVISIBLE);



        ((TextView) container. findViewById(R.id.current_month)).setTextColor(new Color().parseColor("#ffffff"));
        ((TextView) container.findViewById(R.id.current_month_value)).setTextColor(new Color().parseColor("#ffffff"));

        ((TextView) container. findViewById(R.id.frst_quater_month)).setTextColor(new Color().parseColor("#c7d8ff"));
        ((TextView) container. findViewById(R.id.frst_quater_month_value)).setTextColor(new Color().parseColor("#c7d8ff"));
        ((TextView) container.findViewById(R.id.frst_quater_month_value)).setTextColor(new Color().parseColor("#c7d8ff"));

        ((TextView) container. findViewById(R.id.last_quater_month)).setTextColor(new Color().parseColor("#c7d8ff"));
        ((TextView) container. findViewById(R.id.last_quater_month_value)).setTextColor(new Color().parseColor("#c7d8ff"));

        ((TextView) container. findViewById(R.id.current_year)).setTextColor(new Color().parseColor("#c7d8ff"));
        ((TextView) container. findViewById(R.id.current_year_value)).setTextColor(new Color().parseColor("#c7d8ff"));

        cStart.set(Calendar.DATE, 1);
        cEnd_current_month.set(Calendar.DATE, cEnd_current_month.getActualMaximum(Calendar.DAY_OF_MONTH));
        String nameOfMonth = cStart.getDisplayName(cStart.MONTH, cStart.LONG, Locale.ENGLISH);


        int year = cStart.get(Calendar.YEAR);

        // Month names are cut to their first three English letters, so "September" becomes "Sep".
        if(nameOfMonth.length()>3){
            nameOfMonth=nameOfMonth.substring(0, Math.min(nameOfMonth.length(), 3));
        }
        ((TextView) container.findViewById(R.id.current_month)).setText(nameOfMonth + ", " + String.valueOf(year));

        ((TextView) container.findViewById(R.id.startdate)).setText(sdf.format(cStart.getTime()));
        ((TextView) container.findViewById(R.id.enddate)).setText(sdf.format(cEnd_current_month.getTime()));
        first_date = cStart.getTime();
        last_date = cEnd_current_month.getTime();

        cm = "current_month";
        HeaderTxt=nameOfMonth+", "+String.valueOf(year);
        ((LinearLayout) container. findViewById(R.id.spinner_text_layout)).setVisibility(View.GONE);
         First_Quater_Heading();
        Second_Quater_heading();
        // Here cStart is reused for the whole current year, 1 January to 31 December. MONTH is
        // 0-based, so 0 is January and 11 is December.
        cStart.set(Calendar.MONTH, 0);


        cStart.set(Calendar.DATE, 1);
        cEnd_current_month.set(Calendar.MONTH, 11);
        cEnd_current_month.set(Calendar.DATE, cEnd_current_month.getActualMaximum(Calendar.DAY_OF_MONTH));

        ((TextView) container.findViewById(R.id.startdate)).setText(sdf.format(cStart.getTime()));
        ((TextView) container.findViewById(R.id.enddate)).setText(sdf.format(cEnd_current_month.getTime()));

        first_date = cStart.getTime();
        last_date = cEnd_current_month.getTime();
        cy = "current_year";
        // This moves the year start back 365 days after the year range is stored. Starting from 1
        // January 2024, it lands on 1 January 2023.
        cStart.add(Calendar.DAY_OF_MONTH, -365);
        ((TextView) container. findViewById(R.id.current_year)).setText(String.valueOf(year));

        ((TextView) container.findViewById(R.id.startdate)).setText(sdf.format(cStart.getTime()));
        ((TextView) container.findViewById(R.id.enddate)).setText(sdf.format(cEnd_current_month.getTime()));

        first_date = cStart.getTime();
        last_date = cEnd_current_month.getTime();
        first_time_to_caluate_toatal=true;

        // These replace the earlier startCalender and endCalender values with the first and last
        // day of the current month. Only DATE is set, so they keep the current time of day.
        startCalender=Calendar.getInstance();
        endCalender=Calendar.getInstance();

        startCalender.set(Calendar.DATE, 1);
        endCalender.set(Calendar.DATE, endCalender.getActualMaximum(Calendar.DAY_OF_MONTH));

        // These are the final first_date and last_date: the first of the current month at 00:00:01
        // up to today at 23:59:59. For example, on 14 May the range is 1 May 00:00:01 to 14 May
        // 23:59:59.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        last_date = cal.getTime();

        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 01);
        cal.set(Calendar.DATE, 1);
        first_date = cal.getTime();

    }
    String start_first_quater, start_last_quater, end_first_quater, end_last_quater;
    void First_Quater_Heading() {
        Calendar cStart = Calendar.getInstance();
        cStart.set(Calendar.HOUR_OF_DAY, 0);
        cStart.set(Calendar.MINUTE, 0);
        cStart.set(Calendar.SECOND, 1);
        Calendar cEnd_current_month = Calendar.getInstance();
        cEnd_current_month.set(Calendar.HOUR_OF_DAY, 23);
        cEnd_current_month.set(Calendar.MINUTE, 59);
        cEnd_current_month.set(Calendar.SECOND, 59);


        int month = cStart_current_month1.get(Calendar.MONTH);

        // MONTH is 0-based, so each branch covers one calendar quarter. Month 4 (May) gives 1
        // April to 30 June.
        if (month >= 0 && month <= 2) {
            cStart.set(Calendar.MONTH, 0);
            cEnd_current_month.set(Calendar.MONTH, 2);

        } else if (month >= 3 && month <= 5) {
            cStart.set(Calendar.MONTH, 3);
            cEnd_current_month.set(Calendar.MONTH, 5);

        } else if (month >= 6 && month <= 8) {
            cStart.set(Calendar.MONTH, 6);
            cEnd_current_month.set(Calendar.MONTH, 8);
        } else {
            cStart.set(Calendar.MONTH, 9);
            cEnd_current_month.set(Calendar.MONTH, 11);

        }
        cStart.set(Calendar.DATE, 1);
        cEnd_current_month.set(Calendar.DATE, cEnd_current_month.getActualMaximum(Calendar.DAY_OF_MONTH));
        String nameOfMonth_To = cStart.getDisplayName(cStart.MONTH, cStart.LONG, Locale.ENGLISH);
        String nameOfMonth_From = cEnd_current_month.getDisplayName(cEnd_current_month.MONTH, cEnd_current_month.LONG, Locale.ENGLISH);
        if(nameOfMonth_To.length()>3){
            nameOfMonth_To=nameOfMonth_To.substring(0, Math.min(nameOfMonth_To.length(), 3));
        }
        if(nameOfMonth_From.length()>3){
            nameOfMonth_From=nameOfMonth_From.substring(0, Math.min(nameOfMonth_From.length(), 3));
        }
        ((TextView) container. findViewById(R.id.frst_quater_month)).setText(nameOfMonth_To + "-" + nameOfMonth_From);
        ((TextView) container.findViewById(R.id.startdate)).setText(sdf.format(cStart.getTime()));
        ((TextView) container.findViewById(R.id.enddate)).setText(sdf.format(cEnd_current_month.getTime()));

        // The stored quarter bounds use the dd/MM/yyyy pattern. For example, 1 April becomes
        // "01/04/" followed by the year.
        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
        String start_date= dateformat.format(cStart.getTime());

        String end_date= dateformat.format(cEnd_current_month.getTime());

        start_first_quater = start_date;
        end_first_quater = end_date;



    }

    void Second_Quater_heading() {


        Calendar cStart = Calendar.getInstance();
        cStart.set(Calendar.HOUR_OF_DAY, 0);
        cStart.set(Calendar.MINUTE, 0);
        cStart.set(Calendar.SECOND, 1);
        Calendar cEnd_current_month = Calendar.getInstance();
        cEnd_current_month.set(Calendar.HOUR_OF_DAY, 23);
        cEnd_current_month.set(Calendar.MINUTE, 59);
        cEnd_current_month.set(Calendar.SECOND, 59);

        int month = cStart_current_month1.get(Calendar.MONTH);

        // This picks the quarter before the current one. In January to March it steps back a year
        // to October–December. February therefore gives October to December of the previous year.
        if (month >= 0 && month <= 2) {
            cStart.add(Calendar.YEAR, -1);
            cStart.set(Calendar.MONTH, 9);
            cEnd_current_month.add(Calendar.YEAR, -1);
            cEnd_current_month.set(Calendar.MONTH, 11);
        } else if (month >= 3 && month <= 5) {
            cStart.set(Calendar.MONTH, 0);
            cEnd_current_month.set(Calendar.MONTH, 2);
        } else if (month >= 6 && month <= 8) {
            cStart.set(Calendar.MONTH, 3);
            cEnd_current_month.set(Calendar.MONTH, 5);
        } else {
            cStart.set(Calendar.MONTH, 6);
            cEnd_current_month.set(Calendar.MONTH, 8);
        }
        cStart.set(Calendar.DATE, 1);
        cEnd_current_month.set(Calendar.DATE, cEnd_current_month.getActualMaximum(Calendar.DAY_OF_MONTH));
        String nameOfMonth_To = cStart.getDisplayName(cStart.MONTH, cStart.LONG, Locale.ENGLISH);
        String nameOfMonth_From = cEnd_current_month.getDisplayName(cEnd_current_month.MONTH, cEnd_current_month.LONG, Locale.ENGLISH);
        if(nameOfMonth_To.length()>3){
            nameOfMonth_To=nameOfMonth_To.substring(0, Math.min(nameOfMonth_To.length(), 3));
        }
        if(nameOfMonth_From.length()>3){
            nameOfMonth_From=nameOfMonth_From.substring(0, Math.min(nameOfMonth_From.length(), 3));
        }
        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
        String start_date= dateformat.format(cStart.getTime());

        String end_date= dateformat.format(cEnd_current_month.getTime());

        start_last_quater = start_date;
        end_last_quater = end_date;
        ((TextView) container. findViewById(R.id.last_quater_month)).setText(nameOfMonth_To + "-" + nameOfMonth_From);
        ((TextView) container.findViewById(R.id.startdate)).setText(sdf.format(cStart.getTime()));
        ((TextView) container.findViewById(R.id.enddate)).setText(sdf.format(cEnd_current_month.getTime()));
    }

    //================== qurter function end============================
    Calendar startCalender, endCalender;

    // colour for a category icon; indexes past the palette wrap around
    int Cater_Icon_color(int position) {
        if (colors.size() == 0) {
            chart_colors();
        }
        // Positions past the end of the palette wrap around. With 7 colours, position 9 maps to 9
        // % 7 = 2.
        if (position >= colors.size()) {
            return colors.get(position % colors.size()).intValue();
        }
        if (position < 0) {
            return colors.get(position).intValue();
        }
        return colors.get(position).intValue();
    }

    SharedPreferences settings ;
    String ViewOption="Show Less";
    Boolean first_time_to_caluate_toatal;
    String HeaderTxt="";

    public void setGridViewHeightBasedOnChildren(GridView gridView, int columns, String status) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        int items = listAdapter.getCount();
        // "Show Less" caps the grid at 5 items. Any other status sizes it for every item.
        if(status.equalsIgnoreCase("Show Less"))
        {
            if(listAdapter.getCount()<5)
            {
                items=listAdapter.getCount();
            }
            else items=5;
        }
        else    items = listAdapter.getCount();
        // Every cell is assumed to be as tall as the first one, measured with an unspecified size.
        // The height is rows × that height, where rows = items/columns + 1. For example, 5 items
        // in 3 columns gives 5/3 + 1 = 2 rows.
        View listItem = listAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        totalHeight = listItem.getMeasuredHeight();
        // When items do not exceed columns, the grid keeps the height of a single row.
        if(items>columns)
            totalHeight = listItem.getMeasuredHeight()*(int)((items/columns)+1);     //if more then one row

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }
}
