package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import jxl.write.WritableCellFormat;
import org.json.JSONArray;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

public class PieChart extends Fragment {

    static final String urlGoogleChart = "http://chart.apis.google.com/chart";
    /**
     * Touch modes held in mode.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    /**
     * These paths are built once, when the class loads. The four PDF paths share one file name, so
     * each PDF export replaces the last.
     */
    private static String pdfstoredlocation = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/" + "Numreceipt_Report.pdf";
    private static String pdfstoredlocationTworeceiptperpage = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/" + "Numreceipt_Report.pdf";
    private static String pdfstoredlocationThreereceiptperpage = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/" + "Numreceipt_Report.pdf";
    private static String pdfstoredlocationFourreceiptperpage = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/" + "Numreceipt_Report.pdf";
    private static String defaultxlsstoredlocation = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/" + "Numreceipt_Report.xls";
    private static String numreceipttemplatexlsstoredlocation = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/" + "Numreceipt_Report_Template.xls";
    private static String zipstoredlocation = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/ZIP/" + "NumReceipt_Images.zip";
    public static LinearLayout monthSelector;
    public static boolean[] checkSelected;
    static boolean category_split;
    static boolean custom_start;
    static boolean custom_end;
    public static Calendar cStart_current_month1;
    static String fq = "";
    static String lq = "";
    static String cm = "";
    static String cy = "";
    static String reportResult;
    static ReportAdaptor reportAdaptor;
    public static boolean gridview_selection;
    public static Calendar current_month;
    public static String category_name = "";
    static ArrayList<InboxItem> datavalue = new ArrayList<InboxItem>();
    static ArrayList<String> category_array = new ArrayList<String>();
    static ArrayList<SortValue> sortTotalValue = new ArrayList<SortValue>();
    static int i = 1;
    static String do_call;
    static String value_result;
    static Date last_date;
    static Date first_date;
    static boolean barchart_visiblity = true;
    ImageView img_report;
    double total;

    String start_first_quater, end_first_quater, start_last_quater, end_last_quater;
    TextView more_option_report;
    String pdf_call;

    SharedPreferences settings;

    SimpleDateFormat sdf, sdff;
    LinearLayout spinner_text_layout, report_details;
    com.github.mikephil.charting.charts.PieChart pieChart;
    LinearLayout current_month_layout, current_year_layout, first_quarter_layout, last_quarter_layout;
    Calendar startCalender, endCalender;
    int width, mMonth1, mDay1, mYear1, mMonth2, mDay2, mYear2;
    int margin;
    AlertDialog alert_chart_selection;
    String result;
    JSONArray incomeArray;
    PieData pieData;
    PieDataSet pieDataSet;
    ArrayList<String> PieEntryLabels;
    String[] catergy;
    Boolean first_time_to_caluate_toatal;
    boolean isCategoryChanged;
    MenuItem report_refresh;
    ScrollView scrollView;
    ScrollView scrollview_child;
    View viewforRefrech;


    View viewforSwich;
    String reportResultIncome;
    private WritableCellFormat times, timesBoldUnderline;
    SwitchCompat switchAB;
    Signin singin1;
    Servercall servercall;
    JSONArray servercallJSON;
    boolean isvalidedchart = true;
    String refresh_icon = "show";
    android.app.ProgressDialog progressDialog;
    String message;
    FirebaseAnalytics firebaseAnalytics;
    Boolean current_mont;
    String[] reporttype = {"PDF Report", "One receipt per page", "Two receipts per page", "Three receipts per page", "Four receipts per page", "XLS Report",
            "Excel-NumReceipt Template", "Excel-My Template", "Zip - Receipt Images"};
    ArrayList mSelectedItems = new ArrayList();
    String showstartdate = null;
    String showenddate = null;
    Bitmap bm3DPie = null;
    String[] arryofstring = null;
    String currencyname = "USD";
    String currencysymbal = "$";

    String strtopost = "";
    String hifhchartdataset = "";
    String chart_categories = "";
    String color_category = "";
    int currentapiVersion = Build.VERSION.SDK_INT;

    View.OnTouchListener ote = null;
    View.OnTouchListener otl = null;
    View.OnTouchListener otsc = null;
    private boolean expanded;
    private PopupWindow pw;
    ArrayList<InboxItem> mTempReceiptList = new ArrayList<InboxItem>();
    String composeEmailError = "NO";
    GridView grid_report = null;
    MemoryCache memoryCache = new MemoryCache();
    ArrayList<SortCategory> listcategory = new ArrayList<SortCategory>();
    int lastchangedviewid = 0;


    /**
     * Starts with no drag or zoom in progress.
     */
    int mode = NONE;
    float oldDist = 0;
    int loopcount = 2;


    String reportJson = null;
    Activity pieact;
    String id = "";
    String datformat = "dd-MMM-yyyy hh:mm:ss a";
    ListView list = null;
    MyAdaptor adaptor = null;

    ArrayList<ComposeOption> al = null;
    Map<String, String> optionforcomprosemail = new HashMap<String, String>();

    boolean repeatMonthLeftScroll = false;
    boolean repeatMonthRightScroll = false;
    boolean repeatCategoryLeftScroll = false;
    boolean repeatCategoryRightScroll = false;
    boolean repeatSubCategoryLeftScroll = false;
    boolean repeatSubCategoryRightScroll = false;
    private Handler repeatUpdateHandler = new Handler();

    boolean numreceiptxmltemplate = false;
    String[] elements = null;
    boolean[] selections = null;


    View lastSelectedMainCatView = null;


    String chartType = "column";
    boolean isMapShown = false;

    String mStartIndex = "";
    String mEndIndex = "";


    MaterialTapTargetSequence materialTapTargetSequence;

    HashMap<String, String> pdf_currency = new HashMap<String, String>();

    Context mContext = null;
    ViewGroup container = null;

    private String selected_value = "";

    private int selectedCount = 1;
    Spinner empspinner = null;
    RelativeLayout multisel = null;
    ArrayList<BarEntry> entries = new ArrayList<>();
    List<String> list1 = new ArrayList<String>();
    List<Double> list12 = new ArrayList<Double>();
    List<String> list_cat_split = new ArrayList<>();
    HashMap<String, String> temp1 = new HashMap<>();
    ArrayList<Integer> colors = new ArrayList<>();
    String ViewOption = "Show Less";
    List<PieEntry> entriespiechart = new ArrayList<>();
    String HeaderTxt = "";

    DateRange thismdaterange = null;
    DateRange thisqudaterange = null;
    DateRange lastqudaterange = null;
    DateRange thisyeardaterange = null;
    DateRange thisandlastyeardaterange = null;


    DateRange selecteddaterange = null;

    HashMap<String, Double> hmforincome = new HashMap<>();
    HashMap<String, String> hmincomecat = new HashMap<>();
    ArrayList<SortCategory> listcatforincome = new ArrayList<SortCategory>();

    Boolean disableBtnFrstTime = true;
    Boolean firsttime_currency = true;
    float thisexpensemonthtotal = 0;
    float thisexpensequartertotal = 0;
    float lastexpensequartertotal = 0;
    float thisexpenseyeartotal = 0;

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Uses the physical horizontal density xdpi, not the density bucket. For example, xdpi 320
        // over the default 160 gives a factor of 2, so 10 dp becomes 20 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }


    /**
     * This only ever enables the grid; nothing here disables it.
     */
    public void grid_ViewEnable_Disable() {
        grid_report.setClickable(true);
        grid_report.setEnabled(true);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HorizontalScrollView horiscroll = (HorizontalScrollView) container.findViewById(R.id.horiscroll);
        HorizontalScrollView hori = (HorizontalScrollView) container.findViewById(R.id.HorizontalScrollView01);
        HorizontalScrollView hori2 = (HorizontalScrollView) container.findViewById(R.id.HorizontalScrollView02);
        LinearLayout topLay = (LinearLayout) container.findViewById(R.id.toplayer);
        ViewGroup.LayoutParams param = horiscroll.getLayoutParams();
        ViewGroup.LayoutParams param1 = topLay.getLayoutParams();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Both orientations use the same sizes: scroll rows get the screen width minus 40 px, and
        // the top layer gets the full width. For example, 1080 px gives 1040 px rows.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            param.width = (displaymetrics.widthPixels - 40);
            horiscroll.setLayoutParams(param);
            hori.setLayoutParams(param);
            hori2.setLayoutParams(param);
            param1.width = displaymetrics.widthPixels;
            topLay.setLayoutParams(param1);

        } else {
            param.width = (displaymetrics.widthPixels - 40);
            horiscroll.setLayoutParams(param);
            hori.setLayoutParams(param);
            hori2.setLayoutParams(param);
            param1.width = displaymetrics.widthPixels;
            topLay.setLayoutParams(param1);

        }
    }


    /**
     * Rebuilds the main-category row from elements, each entry as "Main: Sub". Every exception is
     * caught and only printed, so the row can be left half-built or empty.
     */
    public void addCategorySeries() {
        try {

            final LinearLayout categorySelector = (LinearLayout) container.findViewById(R.id.selectcategory);
            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lparam.setMargins(1, 1, 1, 1);
            lparam.gravity = Gravity.CENTER;
            // Clearing happens before elements is read, so a null elements array throws after the
            // row is already empty.
            categorySelector.removeAllViews();


            ArrayList<String> mainCategories = new ArrayList<String>();
            HashMap<String, ArrayList<String>> subCategories = new HashMap<>();

            String mainCat = null;
            String subCat = null;

            for (int i = 0; i < elements.length; i++) {

                mainCat = elements[i];
                subCat = "others";

                // elements look like "Main: Sub"; ones without a colon go under "others"
                if (elements[i].indexOf(':') != -1) {
                    mainCat = elements[i].substring(0, elements[i].indexOf(':'));
                    // Skips the colon and the single character after it, so "Food: Lunch" gives
                    // "Lunch". At least one character must follow the colon, or substring throws.
                    subCat = elements[i].substring(elements[i].indexOf(':') + 2, elements[i].length());
                }

                // Removing before adding keeps each main category once, however often it appears
                // in elements.
                mainCategories.remove(mainCat);
                mainCategories.add(mainCat);

                if (subCategories.containsKey(mainCat)) {
                    // Subcategory lists are not de-duplicated. A main category seen both with and
                    // without a colon also collects "others" next to its real subcategories.
                    subCategories.get(mainCat).add(subCat);
                } else {
                    ArrayList<String> temp = new ArrayList<String>();
                    temp.add(subCat);
                    subCategories.put(mainCat, temp);
                }
            }

            // Sorted descending because each button is inserted at index 0 below, which reverses
            // the order again. For example, [A, C, B] sorts to [C, B, A], and the inserts show A,
            // B, C from left to right.
            Collections.sort(mainCategories, java.util.Collections.<String>reverseOrder());


            for (int i = 0; i < mainCategories.size(); i++) {
                TextView mainBtn = new TextView(mContext);

                mainBtn.setGravity(Gravity.CENTER);
                mainBtn.setTextColor(getResources().getColor(R.color.black));
                mainBtn.setText(mainCategories.get(i));


                CategorySeriesHolder holder = new CategorySeriesHolder();
                holder.isSelected = true;
                holder.mainCategory = mainCategories.get(i);

                if (subCategories.get(holder.mainCategory) != null) {

                    // A main category whose only subcategory is "others" keeps a null
                    // subcategories array.
                    if (!(subCategories.get(holder.mainCategory).size() == 1 && subCategories.get(holder.mainCategory).get(0).equals("others"))) {

                        ArrayList<String> subcategories = subCategories.get(holder.mainCategory);

                        // Sorts the list stored in the map in place.
                        Collections.sort(subcategories, java.util.Collections.<String>reverseOrder());

                        holder.subcategories = new String[subcategories.size()];
                        subcategories.toArray(holder.subcategories);
                    }
                }

                mainBtn.setTag(holder);

                mainBtn.setBackgroundResource(R.drawable.report_selected);
                // Ids run from 124 to 123 + count. Because of the prepend, the highest id sits
                // leftmost.
                mainBtn.setId(i + 124);
                categorySelector.addView(mainBtn, 0, lparam);
            }

            // Child 0 is the alphabetically first main category. It becomes the initial selection
            // and fills the subcategory row.
            if (categorySelector.getChildAt(0) != null) {
                lastSelectedMainCatView = categorySelector.getChildAt(0);
                addSubCategorySeriesView(categorySelector.getChildAt(0), true);
            } else {
                ((LinearLayout) container.findViewById(R.id.selectsubcategory)).removeAllViews();

                // With no main categories, the subcategory scroll buttons are detached so they
                // cannot act on an empty row.
                container.findViewById(R.id.button5).setOnClickListener(null);
                container.findViewById(R.id.button5).setOnTouchListener(null);
                container.findViewById(R.id.button6).setOnClickListener(null);
                container.findViewById(R.id.button6).setOnTouchListener(null);
            }
            categorySelector.setOnTouchListener(otl);
            final HorizontalScrollView hsv = (HorizontalScrollView) container.findViewById(R.id.HorizontalScrollView01);
            hsv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // Every touch goes to the category row. Returning true stops the scroll view
                    // from drag-scrolling by itself, so only the arrow buttons move it.
                    categorySelector.dispatchTouchEvent(motionEvent);
                    return true;
                }
            });

            if (categorySelector.getChildCount() > 0) {


                container.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each step is the width of the leftmost button. Buttons wrap their text,
                        // so one step may not line up with the other buttons.
                        hsv.scrollBy(-categorySelector.getChildAt(0).getWidth(), 0);
                    }
                });
                container.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hsv.scrollBy(categorySelector.getChildAt(0).getWidth(), 0);
                    }
                });
                container.findViewById(R.id.button3).setOnTouchListener(
                        new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {


                                // Returning false lets the click listener still run, so a tap
                                // scrolls one step. A press also sets the repeat flag and posts
                                // RptUpdater after 200 ms. The flag is cleared on up or cancel.
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_UP:
                                        repeatCategoryLeftScroll = false;
                                        break;
                                    case MotionEvent.ACTION_DOWN:


                                        repeatCategoryLeftScroll = true;
                                        repeatUpdateHandler.postDelayed(new RptUpdater(), 200);
                                        break;

                                }
                                return false;
                            }
                        });
                container.findViewById(R.id.button4).setOnTouchListener(
                        new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {


                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_UP:
                                        repeatCategoryRightScroll = false;
                                        break;
                                    case MotionEvent.ACTION_DOWN:


                                        repeatCategoryRightScroll = true;
                                        repeatUpdateHandler.postDelayed(new RptUpdater(), 200);
                                        break;

                                }
                                return false;
                            }
                        });
            } else {

                // No categories, so the arrow buttons are detached.
                container.findViewById(R.id.button3).setOnClickListener(null);
                container.findViewById(R.id.button3).setOnTouchListener(null);
                container.findViewById(R.id.button4).setOnClickListener(null);
                container.findViewById(R.id.button4).setOnTouchListener(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCurrencyLogocurrency(String Curr_code) {
        // The file name is the lower-cased code, so "USD" reads usd.jpg. If the file is missing,
        // img_report keeps its current image.
        String path = Environment.getExternalStorageDirectory() + "/"
                + Global.APP_FOLDER + "/CurrencyImages/"
                + Curr_code.toLowerCase() + ".jpg";

        File file = new File(path);
        if (file.exists()) {
            Bitmap mBitmap = BitmapFactory.decodeFile(file
                    .getAbsolutePath());
            img_report.setImageBitmap(mBitmap);


        }
    }

    public void setCurrencyLogo(String Curr_code) {
        // Same lookup as setCurrencyLogocurrency, but it sets currencyimageView. Nothing changes
        // when the file is absent.
        String path = Environment.getExternalStorageDirectory() + "/"
                + Global.APP_FOLDER + "/CurrencyImages/"
                + Curr_code.toLowerCase() + ".jpg";

        File file = new File(path);
        if (file.exists()) {
            Bitmap mBitmap = BitmapFactory.decodeFile(file
                    .getAbsolutePath());
            ((ImageView) container.findViewById(R.id.currencyimageView)).setImageBitmap(mBitmap);


        }
    }

    class ComposeOption {
        String category;
        boolean isParent = false;
        boolean isExpanded = false;
        int parentimage = R.drawable.unsubscribe;
        int childimage = android.R.drawable.radiobutton_off_background;
    }

    /**
     * A null subcategories array means the main category has only "others".
     */
    class CategorySeriesHolder {
        boolean isSelected = true;
        String mainCategory = null;
        String[] subcategories = null;
    }

    class SortValue implements Comparable<SortValue> {
        InboxItem inboxitem = null;
        Double price = null;

        @Override
        public int compareTo(SortValue another) {
            // Compares in reverse, so sorting puts the highest price first. A null price on either
            // side throws.
            return another.price.compareTo(price);
        }
    }

    private class SortCategory implements Comparable<SortCategory> {
        String categoryName = null;
        Double price = null;

        @Override
        public int compareTo(SortCategory another) {
            // Orders categories from the highest price to the lowest. A null price throws.
            return another.price.compareTo(price);
        }
    }

    private class DateRange {
        Date mStartDate;
        Date mEndDate;
    }

}
