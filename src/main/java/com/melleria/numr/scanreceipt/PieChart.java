package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import au.com.bytecode.opencsv.CSVWriter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.appevents.AppEventsLogger;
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
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.melleria.numr.excel.WriteExcel;
import com.melleria.numr.excel.WriteExcelIncome;
import com.melleria.numr.income.IncomeItem;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.WritableCellFormat;
import jxl.write.WriteException;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

public class PieChart extends Fragment {
    AdView adView;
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
     *
     * All four start as the same undated path. generatepdf resets them and adds the layout and
     * date range to the name.
     *
     * Static, so every instance of this fragment shares the same output path.
     *
     * Resolved once, when the class loads. Both the toast and the viewer intent use this fixed
     * file name.
     *
     * Fixed output path, built once when the class loads. The toast and the viewer intent both
     * read it.
     */
    private static String pdfstoredlocation = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/" + "Numreceipt_Report.pdf";
    private static String pdfstoredlocationTworeceiptperpage = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/" + "Numreceipt_Report.pdf";
    private static String pdfstoredlocationThreereceiptperpage = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/" + "Numreceipt_Report.pdf";
    private static String pdfstoredlocationFourreceiptperpage = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/" + "Numreceipt_Report.pdf";
    /**
     * This is static and is rewritten on every export. The toast and the viewer intent both read
     * it, so they show the path from the latest run.
     */
    private static String defaultxlsstoredlocation = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/" + "Numreceipt_Report.xls";
    /**
     * Final location of the filled template. Its extension is replaced in place to match each
     * template's fileType.
     */
    private static String numreceipttemplatexlsstoredlocation = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/" + "Numreceipt_Report_Template.xls";
    private static String zipstoredlocation = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/ZIP/" + "NumReceipt_Images.zip";
    /**
     * Month selector; each child view is tagged with a MonthSeriesHolder
     *
     * Every child view is tagged with a MonthSeriesHolder, and the date filters below read those
     * tags.
     */
    public static LinearLayout monthSelector;
    /**
     * Shared by every instance and indexed in parallel with Global.accTypes.
     */
    public static boolean[] checkSelected;
    static boolean category_split;
    /**
     * Set to true whenever a picked start or end date sends the range through
     * addMonthSeries(false) instead of report_data. Nothing in this method sets it back to false.
     */
    static boolean custom_start;
    static boolean custom_end;
    /**
     * The reference month and year for the request and for the current-month and current-year
     * totals.
     *
     * Static, so its value is shared by every instance of this fragment.
     */
    public static Calendar cStart_current_month1;
    static String fq = "";
    static String lq = "";
    static String cm = "";
    static String cy = "";
    /**
     * This holds a JSON array read by generatexlsIncome. Each entry is expected to have
     * incomedate, total, currency and accounttype. It is static, so every instance shares it.
     */
    static String reportResult;
    static ReportAdaptor reportAdaptor;
    public static boolean gridview_selection;
    /**
     * These are static, so they are shared by every instance of this fragment and outlive any
     * single one.
     */
    public static Calendar current_month;
    public static String category_name = "";
    /**
     * Static, so these results are shared across instances and stay after a new fragment is
     * created.
     */
    static ArrayList<InboxItem> datavalue = new ArrayList<InboxItem>();
    static ArrayList<String> category_array = new ArrayList<String>();
    static ArrayList<SortValue> sortTotalValue = new ArrayList<SortValue>();
    /**
     * Static fields are shared by every instance of this fragment and outlive any single one.
     *
     * The loops below declare their own i, which shadows this field, so they never change it.
     */
    static int i = 1;
    static String do_call;
    static String value_result;
    /**
     * Static, so the date range and custom flags are shared by every PieChart instance.
     *
     * Static, so the chosen range is shared by every PieChart instance and outlives a single view.
     * Almost every range handler writes both of these before it calls report_data or
     * filterForDateRangeSelected, and the date pickers compare against them.
     *
     * Static, so every instance shares the range. Both must be set before generatepdf formats
     * them.
     *
     * first_date and last_date are static, so every instance filters on the same period.
     */
    static Date last_date;
    static Date first_date;
    /**
     * Static flag shared by all instances. When true, the report adds the note about the bar chart
     * category limit.
     */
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
    /**
     * When false, the saved chart.jpg is left out of the PDF.
     */
    boolean isvalidedchart = true;
    String refresh_icon = "show";
    android.app.ProgressDialog progressDialog;
    String message;
    FirebaseAnalytics firebaseAnalytics;
    Boolean current_mont;
    /**
     * Report types offered as attachment options
     */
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
    /**
     * Receipts to report. Each needs a non-null currency and date, because both are used without a
     * null check.
     */
    ArrayList<InboxItem> mTempReceiptList = new ArrayList<InboxItem>();
    /**
     * Reset to "NO" before each email attempt.
     *
     * A "NO"/"YES" flag read each time the dialog is built to show or hide the error text.
     */
    String composeEmailError = "NO";
    GridView grid_report = null;
    MemoryCache memoryCache = new MemoryCache();
    /**
     * This holds the categories being charted, sorted by descending total. It is rebuilt on every
     * expense run.
     */
    ArrayList<SortCategory> listcategory = new ArrayList<SortCategory>();
    /**
     * Reset to 0 at the end of every gesture by all three touch listeners.
     */
    int lastchangedviewid = 0;


    /**
     * Starts with no drag or zoom in progress.
     *
     * 1 while a finger is down on one of the three series views, 0 otherwise. All three touch
     * listeners share this field, so a move on any of them is honoured after a down on any of
     * them.
     */
    int mode = NONE;
    float oldDist = 0;
    int loopcount = 2;


    String reportJson = null;
    Activity pieact;
    String id = "";
    /**
     * Pattern for dates in the PDF. Rows and captions compare it with this default to choose
     * between fixed patterns and datformat itself.
     */
    String datformat = "dd-MMM-yyyy hh:mm:ss a";
    ListView list = null;
    MyAdaptor adaptor = null;

    ArrayList<ComposeOption> al = null;
    /**
     * Key and value are both the category label, so a label added twice is kept once.
     *
     * Export choices, matched by value in ComposeEmail.doInBackground.
     */
    Map<String, String> optionforcomprosemail = new HashMap<String, String>();

    boolean repeatMonthLeftScroll = false;
    boolean repeatMonthRightScroll = false;
    boolean repeatCategoryLeftScroll = false;
    boolean repeatCategoryRightScroll = false;
    boolean repeatSubCategoryLeftScroll = false;
    boolean repeatSubCategoryRightScroll = false;
    private Handler repeatUpdateHandler = new Handler();

    /**
     * true after the server reports a custom template, false when it reports none, and unchanged
     * if the response cannot be parsed.
     */
    boolean numreceiptxmltemplate = false;
    /**
     * elements and selections are parallel: selections[i] says whether elements[i] is charted.
     */
    String[] elements = null;
    boolean[] selections = null;


    View lastSelectedMainCatView = null;


    String chartType = "column";
    boolean isMapShown = false;

    String mStartIndex = "";
    String mEndIndex = "";


    MaterialTapTargetSequence materialTapTargetSequence;

    /**
     * Maps a currency to the label printed after amounts; the value "default" means the currency
     * symbol is used.
     *
     * Holds the display label for each currency code, used when printing the report total.
     */
    HashMap<String, String> pdf_currency = new HashMap<String, String>();

    Context mContext = null;
    ViewGroup container = null;

    private String selected_value = "";

    private int selectedCount = 1;
    Spinner empspinner = null;
    RelativeLayout multisel = null;
    /**
     * The chart toggle checks its size: when it is empty, the bar chart stays visible on switching
     * to pie.
     */
    ArrayList<BarEntry> entries = new ArrayList<>();
    /**
     * list1, list_cat_split, list12, entries and entriespiechart are refilled together and must
     * stay aligned by index.
     */
    List<String> list1 = new ArrayList<String>();
    /**
     * Totals indexed by grid position; a grid click reads list12.get(position), so it needs an
     * entry for every item shown in grid_report.
     */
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
     *
     * Tag of a main category cell; subcategories may be null.
     *
     * New categories start selected.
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

    /* Category with its total, sorted by descending price */
    private class SortCategory implements Comparable<SortCategory> {
        String categoryName = null;
        Double price = null;

        @Override
        public int compareTo(SortCategory another) {
            // Orders categories from the highest price to the lowest. A null price throws.
            return another.price.compareTo(price);
        }
    }

    /**
     * Start and end of a range. It is a plain holder with no checks, and either field may be null.
     */
    private class DateRange {
        Date mStartDate;
        Date mEndDate;
    }

    /*
     * Fragment whose strips of month, category and subcategory cells are toggled by dragging across
     * them to choose what a report covers.
     */

    /**
     * Tag of a month cell. monthValue is 0-based (Date.getMonth) and yearValue counts years since
     * 1900 (Date.getYear).
     *
     * The Month Selector holder
     *
     * New months start selected.
     */
    class MonthSeriesHolder {
        boolean isSelected = true;
        int monthValue = 0;
        int yearValue = 0;
    }

    /**
     * Tag of a subcategory cell, naming the main category it belongs to.
     *
     * isSelected starts true, so every subcategory is included until deselected.
     */
    class SubCategorySeriesHolder {
        boolean isSelected = true;
        String subcategorie = null;
        String mainCategory = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // pieact is set only when the context is an Activity; otherwise it keeps its previous
        // value.
        if (context instanceof Activity) {
            this.pieact = (Activity) context;
        }
    }

    /**
     * Rebuilds the month strip from startCalender's month up to last_date's month, wires the
     * scroll buttons and requests report data for the chosen range.
     */
    public void addMonthSeries(final boolean allow_unselected) {

        if (!custom_start && !custom_end) {
            ((TextView) container.findViewById(R.id.spinner_txt)).setVisibility(View.GONE);
            container.findViewById(R.id.view).setVisibility(View.VISIBLE);
            container.findViewById(R.id.view1).setVisibility(View.INVISIBLE);
            container.findViewById(R.id.view2).setVisibility(View.INVISIBLE);
            container.findViewById(R.id.view3).setVisibility(View.INVISIBLE);
            ((LinearLayout) container.findViewById(R.id.toplayer1)).setVisibility(View.GONE);
            ((TextView) container.findViewById(R.id.current_month)).setTextColor(Color.parseColor("#ffffff"));
            ((TextView) container.findViewById(R.id.current_month_value)).setTextColor(Color.parseColor("#ffffff"));

            ((TextView) container.findViewById(R.id.frst_quater_month)).setTextColor(Color.parseColor("#c7d8ff"));
            ((TextView) container.findViewById(R.id.frst_quater_month_value)).setTextColor(Color.parseColor("#c7d8ff"));

            ((TextView) container.findViewById(R.id.frst_quater_month_value)).setTextColor(Color.parseColor("#c7d8ff"));
            ((TextView) container.findViewById(R.id.last_quater_month)).setTextColor(Color.parseColor("#c7d8ff"));

            ((TextView) container.findViewById(R.id.last_quater_month_value)).setTextColor(Color.parseColor("#c7d8ff"));
            ((TextView) container.findViewById(R.id.current_year)).setTextColor(Color.parseColor("#c7d8ff"));

            ((TextView) container.findViewById(R.id.current_year_value)).setTextColor(Color.parseColor("#c7d8ff"));
            // Without a custom range the period is the current month. last_date is today at
            // 23:59:59.000 and first_date is the 1st of this month at 00:00:01. DATE is set last
            // on the same calendar, so the year and month stay today's.
            java.util.Calendar c1 = java.util.Calendar.getInstance();
            c1.set(Calendar.MILLISECOND, 0);
            c1.set(Calendar.SECOND, 59);
            c1.set(Calendar.MINUTE, 59);
            c1.set(Calendar.HOUR_OF_DAY, 23);
            last_date = c1.getTime();
            c1.set(Calendar.HOUR_OF_DAY, 0);
            c1.set(Calendar.MINUTE, 0);
            c1.set(Calendar.SECOND, 1);
            c1.set(Calendar.DATE, 1);
            first_date = c1.getTime();
        }
        String[] monthnames = {getResources().getString(R.string.month_jan), getResources().getString(R.string.month_feb),
                getResources().getString(R.string.month_mar), getResources().getString(R.string.month_apr),
                getResources().getString(R.string.month_may), getResources().getString(R.string.month_jun),
                getResources().getString(R.string.month_jul), getResources().getString(R.string.month_aug),
                getResources().getString(R.string.month_sep), getResources().getString(R.string.month_oct),
                getResources().getString(R.string.month_nov), getResources().getString(R.string.month_dec)};
        final LinearLayout selectmonth = (LinearLayout) container.findViewById(R.id.selectmonth);

        android.widget.LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.setMargins(1, 1, 1, 1);
        llp.gravity = Gravity.CENTER;
        selectmonth.removeAllViews();

        Calendar c = java.util.Calendar.getInstance();
        c.setTime(last_date);
        startCalender.set(Calendar.DAY_OF_MONTH, 1);
        // This local i shadows the static field i. The loop compares (year, month) pairs from
        // Date.getYear and getMonth. It stops once c is earlier than startCalender's month, so
        // that month is included. If startCalender's month is after last_date's, no cells are
        // built and the buttons below are unbound.
        int i = 0;
        // Walks back month by month from last_date until the month of startCalender has been added
        while (!(startCalender.getTime().getYear() >= c.getTime().getYear() &&
                (startCalender.getTime().getMonth() > c.getTime().getMonth() || startCalender.getTime().getYear() != c.getTime().getYear()))) {

            i = i + 1;
            final TextView tv = new TextView(mContext);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(getResources().getColor(R.color.black));
            tv.setText(monthnames[c.getTime().getMonth()] + "\n" + c.get(Calendar.YEAR));
            MonthSeriesHolder tag1 = new MonthSeriesHolder();
            // With allow_unselected only the first cell built, last_date's month, starts selected.
            // Otherwise every month does.
            if (allow_unselected && i > 1) {
                tag1.isSelected = false;
                tv.setBackgroundResource(R.drawable.unfocus);
            } else {
                tag1.isSelected = true;
                tv.setBackgroundResource(R.drawable.titlebar);
            }
            tag1.monthValue = c.getTime().getMonth();
            tag1.yearValue = c.getTime().getYear();
            tv.setTag(tag1);
            // Ids run 112, 113, ... in build order, newest month first. lastchangedviewid is
            // compared against them.
            tv.setId(111 + i);
            // Index 0 puts each older month to the left, so the strip reads oldest to newest with
            // last_date's month at the right end.
            selectmonth.addView(tv, 0, llp);
            // Calendar.add clamps the day, so stepping back from the 31st lands on the last day of
            // a shorter month and never skips one.
            c.add(Calendar.MONTH, -1);
        }
        selectmonth.setOnTouchListener(ote);

        final HorizontalScrollView hsv = (HorizontalScrollView) container.findViewById(R.id.horiscroll);
        // Posted so the scroll runs after layout, when child widths are known. It brings the
        // newest month into view.
        hsv.post(new Runnable() {

            public void run() {
                hsv.fullScroll(View.FOCUS_RIGHT);
            }
        });
        hsv.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Forwards the scroll view's touches to the strip and consumes them, so dragging
                // toggles cells instead of scrolling. The strip moves only through button1 and
                // button2.
                selectmonth.dispatchTouchEvent(event);

                return true;
            }
        });

        if (selectmonth.getChildCount() > 0) {
            container.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Scrolls by one cell, using the first cell's width as the step for every
                    // cell.
                    hsv.scrollBy(-selectmonth.getChildAt(0).getWidth(), 0);
                }
            });
            container.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    hsv.scrollBy(selectmonth.getChildAt(0).getWidth(), 0);
                }
            });
            container.findViewById(R.id.button1).setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // allow repeat updates
                            repeatMonthLeftScroll = true;
                            repeatUpdateHandler.postDelayed(
                                    new RptUpdater(), 200);
                            break;

                        case MotionEvent.ACTION_UP:
                            // stop repeat updates by setting the flag
                            repeatMonthLeftScroll = false;

                            break;
                        case MotionEvent.ACTION_CANCEL:
                            repeatMonthLeftScroll = false;
                            break;
                    }

                    // Returns false so the button still handles the touch and onClick fires on a
                    // plain tap. The repeat flag is cleared on both UP and CANCEL.
                    return false;
                }
            });
            container.findViewById(R.id.button2).setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // allow repeat updates
                            repeatMonthRightScroll = true;
                            repeatUpdateHandler.postDelayed(
                                    new RptUpdater(), 200);
                            break;

                        case MotionEvent.ACTION_UP:
                            // stop repeat updates by setting the flag
                            repeatMonthRightScroll = false;

                            break;
                        case MotionEvent.ACTION_CANCEL:
                            repeatMonthRightScroll = false;
                            break;
                    }

                    return false;
                }
            });
        } else {
            container.findViewById(R.id.button1).setOnClickListener(null);
            container.findViewById(R.id.button1).setOnTouchListener(null);
            container.findViewById(R.id.button2).setOnClickListener(null);
            container.findViewById(R.id.button2).setOnTouchListener(null);
        }

        // dd/MM/yy keeps only the day, the month and a two-digit year, so the times set on these
        // dates never reach the request.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
        Calendar startCl;
        // A missing planType counts as FREE. The three free plans look back one year; every other
        // plan looks back 18 months.
        if (!settings.getString("planType", "FREE").equals("FREE") && !settings.getString("planType", "FREE").equals("BUSINESSFREE") &&
                !settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {

            startCl = java.util.Calendar.getInstance();
            startCl.set(Calendar.HOUR_OF_DAY, 0);
            startCl.set(Calendar.MINUTE, 0);
            startCl.set(Calendar.SECOND, 1);
            startCl.get(Calendar.WEEK_OF_YEAR);
            startCl.add(Calendar.MONTH, -18);
        } else {
            startCl = java.util.Calendar.getInstance();
            startCl.set(Calendar.HOUR_OF_DAY, 0);
            startCl.set(Calendar.MINUTE, 0);
            startCl.set(Calendar.SECOND, 1);
            startCl.add(Calendar.YEAR, -1);
        }


        final Date date = startCl.getTime();
        Calendar cl = java.util.Calendar.getInstance();
        first_time_to_caluate_toatal = true;

        try {
            final JSONObject jsonobj = new JSONObject();
            jsonobj.put("userPID", MainActivity.sUserPID);

            // dateStart is first_date only with a custom start. dateEnd is last_date only with a
            // custom end, otherwise now.
            if (custom_start) {
                jsonobj.put("dateStart", sdf.format(first_date));
            } else if (settings.getString("planType", "FREE").equals("FREE") || settings.getString("planType", "FREE").equals("BUSINESSFREE") ||
                    settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                jsonobj.put("dateStart", sdf.format(date));
            } else {
                jsonobj.put("dateStart", sdf.format(date));
            }

            if (custom_end) {
                jsonobj.put("dateEnd", sdf.format(last_date));
            } else {
                jsonobj.put("dateEnd", sdf.format(cl.getTime()));
            }

            Date curDate = new Date();
            Calendar cc = Calendar.getInstance();
            cc.setTimeZone(TimeZone.getTimeZone("GMT"));
            Log.e("", "now gettime 1" + cc.getTime());
            Calendar nd = Calendar.getInstance();
            TimeZone tz = nd.getTimeZone();
            Log.e("", "gggg" + tz.getID() + "now gettime " + nd.getTime() + "dafault time" + curDate.toGMTString());
            Log.e("", "gggg" + tz.toString());

            SimpleDateFormat formatter = new SimpleDateFormat("Z");
            // Sent as is if formatting the offset throws.
            String currentTime = "GMT+00:00";
            try {
                System.out.println(formatter.getTimeZone().getID() + "\t" + formatter.format(new Date()) + "\t" + formatter.parse(formatter.format(new Date())));
                // "Z" yields a sign and four digits, so "-0800" likewise becomes "GMT-08:00". The
                // split below relies on that five-character form.
                currentTime = formatter.format(new Date(System.currentTimeMillis()));
                // "+0530" becomes "GMT+05:30"
                currentTime = "GMT" + currentTime.substring(0, 3) + ":" + currentTime.substring(3, currentTime.length());
            } catch (Exception I) {

            }
            ((ImageView) container.findViewById(R.id.pdfgeneration)).setEnabled(false);
            ((ImageView) container.findViewById(R.id.xlsgeneration)).setEnabled(false);
            ((ImageView) container.findViewById(R.id.emailgeneration)).setEnabled(false);
            ((ImageView) container.findViewById(R.id.emailgeneration)).setAlpha(40);
            ((ImageView) container.findViewById(R.id.pdfgeneration)).setAlpha(40);
            ((ImageView) container.findViewById(R.id.xlsgeneration)).setAlpha(40);

            // The export icons were just disabled and dimmed to alpha 40 of 255. A new Signin is
            // created for each request.
            singin1 = new Signin();
            // Encoded because the JSON goes out as a form field. "+" becomes %2B and ":" becomes
            // %3A, so the offset's sign is not read back as a space.
            jsonobj.put("timezone", URLEncoder.encode(currentTime));
            String payload = "reportjson=" + jsonobj.toString();
            // Any failure while building the request is only printed by the catch below.
            singin1.execute(new String[]{"8", payload});
        } catch (Exception I) {
            I.printStackTrace();
        }

    }

    /**
     * Rebuilds the subcategory strip for the given main category cell, dropping the earlier cells.
     */
    private void addSubCategorySeriesView(View selectedCatView, boolean isSelected) {
        CategorySeriesHolder tag1 = (CategorySeriesHolder) selectedCatView.getTag();
        final LinearLayout selectmonth = (LinearLayout) container.findViewById(R.id.selectsubcategory);
        selectmonth.removeAllViews();
        android.widget.LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.setMargins(1, 1, 1, 1);
        llp.gravity = Gravity.CENTER;


        // A category without subcategories leaves the strip empty. otsc is then not attached and
        // the scroll buttons are unbound below.
        if (tag1.subcategories != null) {
            for (int i = 0; i < tag1.subcategories.length; i++) {
                TextView tv = new TextView(mContext);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(getResources().getColor(R.color.black));
                tv.setText(tag1.subcategories[i]);
                SubCategorySeriesHolder tag = new SubCategorySeriesHolder();
                // Every subcategory takes the state passed in, so toggling a main category resets
                // all of its subcategory cells.
                tag.isSelected = isSelected;
                tag.subcategorie = tag1.subcategories[i];
                tag.mainCategory = tag1.mainCategory;
                tv.setTag(tag);
                if (isSelected) {
                    tv.setBackgroundResource(R.drawable.report_selected);
                } else {
                    tv.setBackgroundResource(R.drawable.report_unselected);
                }
                tv.setId(524 + i);
                // Index 0 reverses the order, leaving the last subcategory leftmost. Ids run from
                // 524.
                selectmonth.addView(tv, 0, llp);
            }
            selectmonth.setOnTouchListener(otsc);
        }
        if (selectmonth.getChildCount() > 0) {
            final HorizontalScrollView hsv = (HorizontalScrollView) container.findViewById(R.id.HorizontalScrollView02);
            hsv.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    selectmonth.dispatchTouchEvent(event);

                    return true;
                }
            });

            container.findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    hsv.scrollBy(-selectmonth.getChildAt(0).getWidth(), 0);
                }
            });
            container.findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    hsv.scrollBy(selectmonth.getChildAt(0).getWidth(), 0);
                }
            });
            container.findViewById(R.id.button5).setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // allow repeat updates
                            repeatSubCategoryLeftScroll = true;
                            repeatUpdateHandler.postDelayed(
                                    new RptUpdater(), 200);
                            break;

                        case MotionEvent.ACTION_UP:
                            // stop repeat updates by setting the flag
                            repeatSubCategoryLeftScroll = false;

                            break;
                        case MotionEvent.ACTION_CANCEL:
                            repeatSubCategoryLeftScroll = false;
                            break;
                    }

                    return false;
                }
            });
            container.findViewById(R.id.button6).setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // allow repeat updates
                            repeatSubCategoryRightScroll = true;
                            repeatUpdateHandler.postDelayed(
                                    new RptUpdater(), 200);
                            break;

                        case MotionEvent.ACTION_UP:
                            // stop repeat updates by setting the flag
                            repeatSubCategoryRightScroll = false;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            repeatSubCategoryRightScroll = false;
                            break;
                    }

                    return false;
                }
            });
        } else {
            container.findViewById(R.id.button5).setOnClickListener(null);
            container.findViewById(R.id.button5).setOnTouchListener(null);
            container.findViewById(R.id.button6).setOnClickListener(null);
            container.findViewById(R.id.button6).setOnTouchListener(null);
        }
    }

    /**
     * Toggles the month cell under the touch point between selected (titlebar) and unselected
     * (unfocus).
     */
    private void updateSeriesView(View selectedView, MotionEvent event) {
        LinearLayout selectmonth = (LinearLayout) selectedView;
        Rect sbounds = new Rect();
        for (int i = 0; i < selectmonth.getChildCount(); i++) {

            View childview = selectmonth.getChildAt(i);
            childview.getGlobalVisibleRect(sbounds);
            if (sbounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                // lastchangedviewid stops a drag that stays over one cell from toggling it on
                // every move event. Only entering a different cell toggles again. The id is shared
                // by all three strips.
                if (lastchangedviewid != childview.getId()) {

                    MonthSeriesHolder tag = (MonthSeriesHolder) childview.getTag();
                    if (tag.isSelected) {
                        childview.setBackgroundResource(R.drawable.unfocus);

                        tag.isSelected = false;
                        childview.setTag(tag);
                        lastchangedviewid = childview.getId();
                    } else {
                        childview.setBackgroundResource(R.drawable.titlebar);
                        tag.isSelected = true;
                        childview.setTag(tag);
                        lastchangedviewid = childview.getId();
                    }
                }
            }
        }
    }

    /**
     * Toggles the main category under the touch point, mirrors the change into selections for all
     * its entries, then rebuilds the subcategory strip in the new state.
     */
    private void updateCategorySeriesView(View selectedView, MotionEvent event) {
        LinearLayout selectmonth = (LinearLayout) selectedView;
        Rect sbounds = new Rect();
        for (int i = 0; i < selectmonth.getChildCount(); i++) {

            View childview = selectmonth.getChildAt(i);
            childview.getGlobalVisibleRect(sbounds);
            if (sbounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                if (lastchangedviewid != childview.getId()) {

                    CategorySeriesHolder tag = (CategorySeriesHolder) childview.getTag();
                    // lastSelectedMainCatView must already be set before the first touch, because
                    // its holder is read here before being replaced.
                    CategorySeriesHolder tag1 = (CategorySeriesHolder) lastSelectedMainCatView.getTag();
                    if (tag.isSelected) {
                        childview.setBackgroundResource(R.drawable.report_unselected);

                        tag.isSelected = false;
                        // Each entry of elements is either "main" or "main::sub". Cutting at the
                        // first ':' gives the main name, so every entry of the touched category
                        // takes its new state. elements and selections are parallel arrays of
                        // equal length.
                        for (int j = 0; j < elements.length; j++) {
                            String element = elements[j];
                            if (elements[j].indexOf(':') != -1) {
                                element = elements[j].substring(0, elements[j].indexOf(':'));
                            }
                            if (element.equals(tag.mainCategory)) {
                                selections[j] = false;
                            }
                            // Keeps the previously touched category selected if it still is. When
                            // the touched cell is that same view, tag1 is the same holder and was
                            // already set false above, so this check cannot undo the deselection.
                            if (tag1.isSelected && element.equals(tag1.mainCategory)) {
                                selections[j] = true;
                            }
                        }
                        childview.setTag(tag);
                        lastchangedviewid = childview.getId();
                        lastSelectedMainCatView = childview;

                        addSubCategorySeriesView(childview, false);
                    } else {
                        childview.setBackgroundResource(R.drawable.report_selected);
                        tag.isSelected = true;
                        for (int j = 0; j < elements.length; j++) {
                            String element = elements[j];
                            if (elements[j].indexOf(':') != -1) {
                                element = elements[j].substring(0, elements[j].indexOf(':'));
                            }
                            if (element.equals(tag.mainCategory)) {
                                selections[j] = true;
                            }
                            if (tag1.isSelected && element.equals(tag1.mainCategory)) {
                                selections[j] = true;
                            }
                        }
                        childview.setTag(tag);
                        lastchangedviewid = childview.getId();
                        lastSelectedMainCatView = childview;

                        addSubCategorySeriesView(childview, true);
                    }
                }
            }
        }
    }

    /**
     * Toggles one subcategory and keeps the owning main category cell in step with its entries.
     */
    private void updateSubCategorySeriesView(View selectedView, MotionEvent event) {
        LinearLayout selectmonth = (LinearLayout) selectedView;
        Rect sbounds = new Rect();
        for (int i = 0; i < selectmonth.getChildCount(); i++) {

            View childview = selectmonth.getChildAt(i);
            childview.getGlobalVisibleRect(sbounds);
            if (sbounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                if (lastchangedviewid != childview.getId()) {

                    SubCategorySeriesHolder tag = (SubCategorySeriesHolder) childview.getTag();
                    if (tag.isSelected) {
                        childview.setBackgroundResource(R.drawable.report_unselected);
                        tag.isSelected = false;
                        boolean anycategorieselected = false;

                        for (int j = 0; j < elements.length; j++) {
                            // A subcategory named "others" stands for the bare "main" entry, which
                            // has no "::sub" suffix.
                            if (elements[j].equals(tag.mainCategory + "::" + tag.subcategorie)
                                    || (tag.subcategorie.equals("others") && elements[j].equals(tag.mainCategory))) {
                                selections[j] = false;
                            }
                            // Works out whether any entry of this main category is still selected.
                            // The main category cell then follows, so clearing its last
                            // subcategory deselects it and selecting one reselects it.
                            if ((elements[j].equals(tag.mainCategory) || elements[j].contains(tag.mainCategory + "::")) && selections[j]) {
                                anycategorieselected = true;
                            }
                        }

                        // Assumes the subcategory strip belongs to lastSelectedMainCatView, since
                        // updateCategorySeriesView sets that view and rebuilds the strip together.
                        CategorySeriesHolder tag1 = (CategorySeriesHolder) lastSelectedMainCatView.getTag();
                        if (tag1.isSelected != anycategorieselected) {
                            tag1.isSelected = anycategorieselected;
                            if (tag1.isSelected) {
                                lastSelectedMainCatView.setBackgroundResource(R.drawable.report_selected);
                            } else {
                                lastSelectedMainCatView.setBackgroundResource(R.drawable.report_unselected);
                            }
                            lastSelectedMainCatView.setTag(tag1);
                        }

                        childview.setTag(tag);
                        lastchangedviewid = childview.getId();
                    } else {
                        childview.setBackgroundResource(R.drawable.report_selected);
                        tag.isSelected = true;
                        boolean anycategorieselected = false;
                        for (int j = 0; j < elements.length; j++) {
                            if (elements[j].equals(tag.mainCategory + "::" + tag.subcategorie)
                                    || (tag.subcategorie.equals("others") && elements[j].equals(tag.mainCategory))) {
                                selections[j] = true;
                            }
                            if ((elements[j].equals(tag.mainCategory) || elements[j].contains(tag.mainCategory + "::")) && selections[j]) {
                                anycategorieselected = true;
                            }
                        }
                        CategorySeriesHolder tag1 = (CategorySeriesHolder) lastSelectedMainCatView.getTag();
                        if (tag1.isSelected != anycategorieselected) {
                            tag1.isSelected = anycategorieselected;
                            if (tag1.isSelected) {
                                lastSelectedMainCatView.setBackgroundResource(R.drawable.report_selected);
                            } else {
                                lastSelectedMainCatView.setBackgroundResource(R.drawable.report_unselected);
                            }
                            lastSelectedMainCatView.setTag(tag1);
                        }
                        childview.setTag(tag);
                        lastchangedviewid = childview.getId();
                    }
                }
            }
        }
    }

    /*
     * Fragment for the expense report: a pie chart, a category grid and a "Show More/Show Less"
     * toggle, all inflated from R.layout.report.
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // pieact is set only below API 23; from API 23 upward this method leaves it null.
        if (Build.VERSION.SDK_INT < 23)
        {
            pieact =activity;
        }
    }

    public void enableOptionsMenu (boolean flag) { super.setHasOptionsMenu(flag); }

    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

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

    /*
     * Report screen with pie and bar charts, date-range selection and PDF, XLS and email export.
     * createView expects mContext and container to be set before it runs, because both are used from
     * its first lines.
     */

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
            adView = new AdView(mContext, mContext.getResources().getString(R.string.facebook_ad_key), AdSize.BANNER_HEIGHT_50);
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
            new io.fabric.sdk.android.services.concurrency.AsyncTask<Void, Void, Void>() {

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

            public void onClick(View v) {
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
            public void onClick(View v) {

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
            public void onClick(View v) {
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
            public void onClick(View v) {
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

                            public void onClick(View v) {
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
                            public void onClick(View v) {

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
                            public void onClick(View v) {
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
                            public void onClick(View v) {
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

                                    // On acceptance the end label and last_date take the new end
                                    // before the report is redrawn for it.
                                    enddate.setText(sdf.format(endCalender.getTime()));
                                    last_date = endCalender.getTime();
                                    if (startCalender.getTime().compareTo(initialdate) >= 0 && endCalender.getTime().compareTo(first_date) >= 0)
                                        report_data();
                                    else {
                                        custom_start = true;
                                        addMonthSeries(false);
                                    }


                                } else if ((settings.getString("planType", "FREE").equals("PLUS") || settings.getString("planType", "FREE").equals("BUSINESSPLUS")) && startCalender.getTime().compareTo(yearthirddate) >= 0 && endCalender.getTime().compareTo(startCalender.getTime()) >= 0) {
                                    enddate.setText(sdf.format(endCalender.getTime()));
                                    last_date = endCalender.getTime();
                                    if (startCalender.getTime().compareTo(initialdate) >= 0 && endCalender.getTime().compareTo(startCalender.getTime()) >= 0)
                                        report_data();
                                    else {
                                        custom_start = true;
                                        addMonthSeries(false);
                                    }
                                } else if ((settings.getString("planType", "FREE").equals("PRO") || settings.getString("planType", "FREE").equals("BUSINESSPRO") || settings.getString("planType", "FREE").equals("ACCOUNTANTPRO")) && startCalender.getTime().compareTo(yearforthYear) >= 0 && endCalender.getTime().compareTo(startCalender.getTime()) >= 0) {

                                    enddate.setText(sdf.format(endCalender.getTime()));
                                    last_date = endCalender.getTime();
                                    if (startCalender.getTime().compareTo(initialdate) >= 0 && endCalender.getTime().compareTo(startCalender.getTime()) >= 0)
                                        report_data();
                                    else {
                                        custom_start = true;
                                        addMonthSeries(false);
                                    }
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

                                enddate.setText(sdf.format(endCalender.getTime()));
                                last_date = endCalender.getTime();
                                addMonthSeries(false);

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

        // The account-type selection (checkSelected) and the quarter bounds are set before the
        // report task started below reads them.
        initializeDropDown();
        Current_Month_Year_Heading();
        // Called last, once every listener, label and default range above has been set.
        addMonthSeries(true);
    }

    /**
     * Create Option for attachments
     */
    void openComposeEmailOption() {

        // Selections are cleared on every open, so the dialog reopened after an error starts with
        // nothing chosen, though the row images still show it.
        optionforcomprosemail.clear();

        adaptor = new MyAdaptor(mContext);
        al = new ArrayList<ComposeOption>();

        for (int i = 0; i < reporttype.length; i++) {

            ComposeOption composeoption = new ComposeOption();

            composeoption.category = reporttype[i];
            composeoption.isParent = true;

            al.add(composeoption);
        }

        adaptor.notifyDataSetChanged();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater.inflate(R.layout.composemailoption, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Check Field for Error
        if(composeEmailError.equals("NO"))
        {
            ((TextView) alertDialogView.findViewById(R.id.compose_error)).setVisibility(View.GONE);
        }else{
            ((TextView) alertDialogView.findViewById(R.id.compose_error)).setVisibility(View.VISIBLE);
        }
        // Setting Dialog Title
        alertDialog.setTitle("Attachments options");
        // The dialog closes only through Yes or No, and both make the email button clickable
        // again.
        alertDialog.setCancelable(false);

        // Setting Positive "Yes" Button
        alertDialog
                .setView(alertDialogView)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                container.findViewById(R.id.emailgeneration).setClickable(true);

                                String path = Environment.getExternalStorageDirectory().toString()
                                        + "/" + Global.APP_FOLDER + "/PDF/";

                                File directory = new File(path);

                                // Both at least one option and an existing PDF folder are
                                // required. If the folder is missing, this click only creates it
                                // and reopens the dialog, so the user must choose options and
                                // press Yes again.
                                if(optionforcomprosemail.size()!=0 && directory.exists()) {
                                    composeEmailError = "NO";
                                    new ComposeEmail(mContext).execute();
                                }else{
                                    composeEmailError = "YES";

                                    if(!directory.exists())
                                    {
                                        directory = new File(path);
                                        directory.mkdirs();

                                    }

                                    // Reopen the dialog so the error is shown
                                    openComposeEmailOption();

                                }


                            }

                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                container.findViewById(R.id.emailgeneration).setClickable(true);
                                dialog.cancel();
                            }
                        }).create();
        list = (ListView) alertDialogView.findViewById(R.id.composemailoption);
        list.setAdapter(adaptor);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Toggle the option between selected and unselected
                if(al.get(position).parentimage!= R.drawable.subscribe){
                    // "PDF Report" is never added to the map, so choosing only it leaves the map
                    // empty and Yes shows the error again.
                    if(!al.get(position).category.equals("PDF Report")) {
                        optionforcomprosemail.put(al.get(position).category, al.get(position).category);
                    }
                    al.get(position).parentimage = R.drawable.subscribe;

                }
                else {

                    optionforcomprosemail.remove(al.get(position).category) ;
                    al.get(position).parentimage= R.drawable.unsubscribe;
                }
                adaptor.notifyDataSetChanged();
            }
        });
        // Showing Alert Message
        alertDialog.show();

    }


    public boolean isselectedyear(){

        boolean flag = false ;
        // Every child's tag must be a MonthSeriesHolder. With no children or none selected, this
        // returns false.
        for(int i = 0 ; i< monthSelector.getChildCount();i++){
            MonthSeriesHolder monthseries = (MonthSeriesHolder) monthSelector.getChildAt(i).getTag();
            if(monthseries.isSelected)
                return true ;
        }
        return flag;
    }

    /**
     * The Method is used to navigate to the map view activity
     */

    public Intent startMapIntent() {

        Intent mapIntent = new Intent(mContext, MapsActivity.class);

        String start_date = "" ;
        String end_date = "" ;
        try {
            // If the start date fails to parse, both extras stay empty. If only the end date
            // fails, the start date is still sent.
            start_date = sdff.format(sdf.parse(((TextView)container.findViewById(R.id.startdate)).getText().toString().trim()));
            end_date = sdff.format(sdf.parse(((TextView)container.findViewById(R.id.enddate)).getText().toString().trim()));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        mapIntent.putExtra("StartDate",start_date);
        mapIntent.putExtra("EndDate",end_date);
        // The activity is already started here; the returned intent is only for the caller's
        // reference.
        getActivity().startActivity(mapIntent);
        return mapIntent;
    }

    private Bitmap loadChart(String url, String request) {
        Bitmap bm = null;
        HttpURLConnection con = null;

        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");

            con.setDoOutput(true);

            if (request != null) {
                con.setRequestProperty("Content-Length", "" + request.length());
            }

            con.connect();

            // The body is written after connect(), and only when a request is given. A null
            // request sends a POST with no body.
            if (request != null) {
                OutputStream out = con.getOutputStream();
                out.write(request.getBytes());
                out.flush();
            }

            // Returns null when any IOException occurs or when the response cannot be decoded as a
            // bitmap.
            bm = BitmapFactory.decodeStream(con.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }


        return bm;
    }

    /*
     * Fragment that renders the expense report PDF, with its summary, per-user receipt tables and
     * paper receipt images.
     */

    /**
     * Page event for the free plans: every page gets a watermark behind its content and the footer
     * from addFooter.
     */
    class MyPdfPageEventHelper extends PdfPageEventHelper {
        /**
         * Runs as each page ends. It draws the watermark first, then the footer.
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // watermark for the free plans
            // The text is drawn on the under-content layer, so the tables print over it. It is
            // centered at 300, 400 and rotated 45 degrees.
            ColumnText.showTextAligned(writer.getDirectContentUnder(), Element.ALIGN_CENTER,
                    new Phrase("NumReceipt", new Font(Font.FontFamily.HELVETICA, 70f, Font.ITALIC, BaseColor.LIGHT_GRAY)),
                    300f, 400f, 45f);
            PieChart.this.addFooter(writer);
        }
    }

    /**
     * Builds the expense report for mTempReceiptList and writes it to the app's PDF folder.
     * receiptperpage "One", "Two" or "Three" picks that image layout, and any other value gives
     * four per page. mContext, container, empspinner, sdf, first_date and last_date must be set
     * first. Errors are not passed to the caller: JSON and iText errors are only printed, and
     * anything else is also reported to the server.
     */
    public void generatepdf(final String receiptperpage) {

        try {

            ArrayList<InboxItem> mTempReceiptList = this.mTempReceiptList;
            Font cellfont = new Font();
            cellfont.setSize(8f);

            PdfPTable table1; // paper receipt images
            // Eleven relative widths that sum to 250, so the item-details column at 70 gets 28% of
            // the table. Width 110% makes the table wider than the page's text area.
            PdfPTable table2 = new PdfPTable(11); // receipt details table
            table2.setWidthPercentage(110);
            table2.setWidths(new float[]{
                    10f, 20f, 22f, 20f, 20f, 18f, 15f, 15f, 20f, 70f, 20f});

            if (receiptperpage.equals("One"))
            {
                // Each call resets the stored paths to the undated base, because the dated name is
                // made with replace on this value. Without the reset, a second run would add a
                // second suffix after the first.
                pdfstoredlocation = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/Numreceipt_Report.pdf";
                table1 = new PdfPTable(1);
            }
            else if (receiptperpage.equals("Two"))
            {
                pdfstoredlocationTworeceiptperpage = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/Numreceipt_Report.pdf";
                // Four columns hold two receipts per row, each as a narrow empty cell (10)
                // followed by its 85-wide image cell.
                table1 = new PdfPTable(4);
                table1.setWidths(new float[]{
                        10f, 85f, 10f, 85f});
            } else if (receiptperpage.equals("Three"))
            {
                pdfstoredlocationThreereceiptperpage = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/Numreceipt_Report.pdf";
                table1 = new PdfPTable(4);
                table1.setWidths(new float[]{
                        10f, 85f, 10f, 85f});
            } else {
                pdfstoredlocationFourreceiptperpage = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/Numreceipt_Report.pdf";
                table1 = new PdfPTable(4);
                table1.setWidths(new float[]{
                        10f, 85f, 10f, 85f});
            }

            table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table1.setWidthPercentage(100);

            // Holds the missing-paper-receipt message printed after each user's images.
            PdfPTable table3 = new PdfPTable(1);
            table3.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table3.setWidthPercentage(100);


            Phrase mTH_Receipt = new Phrase("Receipt Details");
            PdfPCell cell_RD = new PdfPCell(mTH_Receipt);
            cell_RD.setColspan(11);
            cell_RD.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell_RD.setUseBorderPadding(true);
            cell_RD.setBorderWidthTop(1.5f);
            cell_RD.setBorderWidthLeft(1.5f);
            cell_RD.setBorderWidthRight(1.5f);
            cell_RD.setBorderColor(BaseColor.BLACK);
            table2.addCell(cell_RD);
            BaseFont bf = BaseFont.createFont(BaseFont.TIMES_ROMAN,
                    BaseFont.CP1252, BaseFont.EMBEDDED);
            Font THF_Receipt = new Font(bf, 12);

            // The outer frame uses 1.5 pt on the left of the first column and the right of the
            // last. Inner lines are 0.5 pt and row separators 0.25 pt.
            mTH_Receipt = new Phrase("No", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            cell_RD.setUseBorderPadding(true);
            cell_RD.setBorder(Rectangle.NO_BORDER);
            cell_RD.setBorderWidthTop(0.5f);
            cell_RD.setBorderWidthRight(0.5f);
            cell_RD.setBorderWidthLeft(1.5f);
            cell_RD.setBorderColor(BaseColor.BLACK);
            table2.addCell(cell_RD);


            mTH_Receipt = new Phrase("Retailer Name", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            cell_RD.setUseBorderPadding(true);
            cell_RD.setBorder(Rectangle.NO_BORDER);
            cell_RD.setBorderWidthTop(0.5f);
            cell_RD.setBorderWidthRight(0.5f);
            cell_RD.setBorderColor(BaseColor.BLACK);
            table2.addCell(cell_RD);

            mTH_Receipt = new Phrase("Receipt Date", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            table2.addCell(cell_RD);

            mTH_Receipt = new Phrase("Account Type", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            table2.addCell(cell_RD);

            mTH_Receipt = new Phrase("Payment Mode", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            table2.addCell(cell_RD);

            mTH_Receipt = new Phrase("Notes", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            table2.addCell(cell_RD);

            mTH_Receipt = new Phrase("Total", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            table2.addCell(cell_RD);

            mTH_Receipt = new Phrase("Tax", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            table2.addCell(cell_RD);

            mTH_Receipt = new Phrase("User ID", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            table2.addCell(cell_RD);

            mTH_Receipt = new Phrase("");
            cell_RD = new PdfPCell(mTH_Receipt);

            // Widths match table5 in every row, so item columns line up under these headings.
            PdfPTable cat_table = new PdfPTable(4);
            cat_table.setWidthPercentage(102);
            cat_table.setWidths(new float[]{
                    10f, 20f, 25f, 15f});

            mTH_Receipt = new Phrase("Receipt Item Details");
            PdfPCell rec_item_cat = new PdfPCell(mTH_Receipt);
            rec_item_cat.setHorizontalAlignment(Element.ALIGN_CENTER);
            rec_item_cat.setColspan(4);
            rec_item_cat.setBorder(Rectangle.NO_BORDER);
            cat_table.addCell(rec_item_cat);


            mTH_Receipt = new Phrase("ID", THF_Receipt);
            rec_item_cat = new PdfPCell(mTH_Receipt);
            rec_item_cat.setBorder(Rectangle.NO_BORDER);
            rec_item_cat.setBorderWidthTop(0.5f);
            rec_item_cat.setBorderWidthRight(0.5f);
            rec_item_cat.setBorderColor(BaseColor.BLACK);
            cat_table.addCell(rec_item_cat);

            mTH_Receipt = new Phrase("Name", THF_Receipt);
            rec_item_cat = new PdfPCell(mTH_Receipt);
            rec_item_cat.setBorder(Rectangle.NO_BORDER);
            rec_item_cat.setBorderWidthTop(0.5f);
            rec_item_cat.setBorderWidthRight(0.5f);
            rec_item_cat.setBorderColor(BaseColor.BLACK);
            cat_table.addCell(rec_item_cat);

            mTH_Receipt = new Phrase("Category", THF_Receipt);
            rec_item_cat = new PdfPCell(mTH_Receipt);
            rec_item_cat.setBorder(Rectangle.NO_BORDER);
            rec_item_cat.setBorderWidthTop(0.5f);
            rec_item_cat.setBorderWidthRight(0.5f);
            rec_item_cat.setBorderColor(BaseColor.BLACK);
            cat_table.addCell(rec_item_cat);

            mTH_Receipt = new Phrase("Price", THF_Receipt);
            rec_item_cat = new PdfPCell(mTH_Receipt);
            rec_item_cat.setBorder(Rectangle.NO_BORDER);
            rec_item_cat.setBorderWidthTop(0.5f);
            rec_item_cat.setBorderColor(BaseColor.BLACK);
            cat_table.addCell(rec_item_cat);


            cell_RD.setBorder(Rectangle.NO_BORDER);
            cell_RD.setBorderWidthTop(0.5f);
            cell_RD.setBorderWidthRight(0.5f);
            cell_RD.setBorderColor(BaseColor.BLACK);
            cell_RD.addElement(cat_table);
            table2.addCell(cell_RD);


            mTH_Receipt = new Phrase("Paper Receipt", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            cell_RD.setUseBorderPadding(true);
            cell_RD.setBorder(Rectangle.NO_BORDER);
            cell_RD.setBorderWidthTop(0.5f);
            cell_RD.setBorderWidthRight(1.5f);
            cell_RD.setBorderColor(BaseColor.BLACK);
            table2.addCell(cell_RD);

            // Top block, with the logo and summary on the left and the title, chart and bar chart
            // note on the right.
            PdfPTable table4 = new PdfPTable(2);
            table4.setWidthPercentage(100);
            table4.setWidths(new float[]{
                    50f, 50f});
            table4.getDefaultCell().setBorder(Rectangle.NO_BORDER);


            PdfPTable table = new PdfPTable(1);
            Paragraph pcompanyName = new Paragraph();

            Font ffont = FontFactory.getFont("Times-Roman", 12, Font.BOLD);
            SharedPreferences settings = mContext.getSharedPreferences(
                    "Settings", Context.MODE_PRIVATE);
            PdfPCell cell = null;
            // numbers of the receipts without a paper receipt image, comma separated
            String noPaperReceipts = "";

            String nfile = null;
            try {
                // These plans get the business logo when one is uploaded. All other plans, and
                // these plans without an uploaded logo, get the launcher icon and the website line
                // in the summary.
                if (settings.getString("planType", "FREE").equals("PLUS") || settings.getString("planType", "FREE").equals("PRO")
                        || settings.getString("planType", "FREE").equals("BUSINESSPLUS") || settings.getString("planType", "FREE").equals("BUSINESSPRO")
                        || settings.getString("planType", "FREE").equals("ACCOUNTANTPRO") || settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                    // For Business Logo
                    if (settings.getBoolean("uploadbusinesslogo", false)) {
                        // Online, the logo comes from MainActivity.businessLogoURL. A null or
                        // empty URL leaves nfile null, so Image.getInstance throws and the catch
                        // below puts text in its place.
                        if (Global.dc.isConnectingToInternet()) {
                            if (MainActivity.businessLogoURL != null && !MainActivity.businessLogoURL.equals(""))
                                nfile = MainActivity.businessLogoURL;
                        } else {
                            // Offline, the logo is read from the local file that the other
                            // branches fill with the launcher icon when it is missing.
                            String durl = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/numreceiptnewlogo.png";
                            nfile = durl;
                        }

                    } else {
                        String durl = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/numreceiptnewlogo.png";

                        Bitmap logoBitmap = BitmapFactory.decodeResource(this.mContext.getResources(),
                                R.drawable.launcher_icon);

                        File f11 = new File(durl);

                        // The launcher icon is written only when the file is missing, so an
                        // existing file at this path is used as it is.
                        if (!f11.exists()) {
                            FileOutputStream out = new FileOutputStream(f11);
                            logoBitmap
                                    .compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();

                            out.close();
                        }
                        // Added before the Email line, so the website link is the first line of
                        // the summary.
                        pcompanyName.add(new Chunk("https://www.scanapp.example", ffont));
                        nfile = durl;
                    }
                } else {
                    String durl = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/numreceiptnewlogo.png";

                    Bitmap logoBitmap = BitmapFactory.decodeResource(this.mContext.getResources(),
                            R.drawable.launcher_icon);

                    File f11 = new File(durl);

                    if (!f11.exists()) {
                        FileOutputStream out = new FileOutputStream(f11);
                        logoBitmap
                                .compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();

                        out.close();
                    }
                    pcompanyName.add(new Chunk("https://www.scanapp.example", ffont));
                    nfile = durl;
                }

                Image D = Image.getInstance(nfile);
                // The logo is drawn in an 80 × 80 pt box whatever its aspect ratio.
                D.scaleAbsolute(80f, 80f);
                D.setAlignment(Element.ALIGN_RIGHT);
                cell = new PdfPCell(D);
            } catch (Exception e) {
                Phrase p = new Phrase("NumReceipt");
                cell = new PdfPCell(p);
            }

            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);

            // The header shows the signed-in user, except when a business owner picks one other
            // employee; then it shows that employee's id, which also limits the totals and
            // sections below. For a business owner the spinner must have a selected item, or the
            // equals call throws.
            String emailId = MainActivity.sUsername;
            String spinneremp = (String) empspinner.getSelectedItem();
            String role = settings.getString("RoleName", "");
            Boolean chck_bool = !role.equals("");
            if (chck_bool) {
                if (role.equals("BUSINESSOWNER")) {
                    if (!spinneremp.equals("All Employees") && !spinneremp.equals(MainActivity.sUsername)) {
                        emailId = spinneremp;
                    }

                }
            }

            SimpleDateFormat pickerFormat = new SimpleDateFormat("dd-MMM-yyyy");

            String datepickerStartDate = pickerFormat.format(first_date);
            String datepickerEndDate = pickerFormat.format(last_date);

            String orgStartDate = pickerFormat.format(first_date);
            String orgEndDate = pickerFormat.format(last_date);

            // Both strings come from the same first_date, so neither before nor after holds and
            // the last branch sets showstartdate. The end date below works the same way. These
            // values only go into the file name, since both are formatted again after
            // document.open.
            if(pickerFormat.parse(datepickerStartDate).before(pickerFormat.parse(orgStartDate)))
            {
                boolean type_of = datformat.contains("dd-MMM-yyyy");
                if(type_of)
                    showstartdate = orgStartDate;
                else
                    showstartdate = pickerFormat.format(first_date);


            }
            else if(pickerFormat.parse(datepickerStartDate).after(pickerFormat.parse(orgStartDate)))
            {
                showstartdate = datepickerStartDate;
            }
            else
            {
                showstartdate = datepickerStartDate;
            }

            if(pickerFormat.parse(datepickerEndDate).after(pickerFormat.parse(orgEndDate)))
            {
                showenddate = orgEndDate;
            }
            else if(pickerFormat.parse(datepickerEndDate).before(pickerFormat.parse(orgEndDate)))
            {
                showenddate = datepickerEndDate;
            }
            else
            {
                showenddate = datepickerEndDate;
            }
            String undatedpdf = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/Numreceipt_Report.pdf";
            Document document = new Document();
            // A writer is first opened on the undated path. If creating the dated file below
            // throws, pdfWriter still refers to this one. Only the One layout's path field is
            // dated below, so the other layouts leave the one-per-page path as it is.
            PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(undatedpdf));
            try {
                if(receiptperpage.equals("One"))
                {
                    // The name carries the layout and the range, as
                    // Numreceipt_Report_1perpage_<start>_<end>.pdf with both dates in dd-MMM-yyyy.
                    // Each layout and range gets its own file, and a rerun overwrites it.
                    pdfstoredlocation = pdfstoredlocation.replace("Numreceipt_Report", "Numreceipt_Report_1perpage_"+showstartdate+"_"+showenddate);
                    pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfstoredlocation));
                }
                else if(receiptperpage.equals("Two"))
                {
                    pdfstoredlocationTworeceiptperpage = pdfstoredlocationTworeceiptperpage.replace("Numreceipt_Report", "Numreceipt_Report_2perpage_"+showstartdate+"_"+showenddate);
                    pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfstoredlocationTworeceiptperpage));
                }
                else if(receiptperpage.equals("Three"))
                {
                    pdfstoredlocationThreereceiptperpage = pdfstoredlocationThreereceiptperpage.replace("Numreceipt_Report", "Numreceipt_Report_3perpage_"+showstartdate+"_"+showenddate);
                    pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfstoredlocationThreereceiptperpage));
                }
                else
                {
                    pdfstoredlocationFourreceiptperpage = pdfstoredlocationFourreceiptperpage.replace("Numreceipt_Report", "Numreceipt_Report_4perpage_"+showstartdate+"_"+showenddate);
                    pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfstoredlocationFourreceiptperpage));
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }

            InboxItem MT;
            // Only the free plans get the watermark and footer page event.
            if (settings.getString("planType", "FREE").equals("FREE") || settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {

                MyPdfPageEventHelper objPdfPageEventHelper = new MyPdfPageEventHelper();
                pdfWriter.setPageEvent(objPdfPageEventHelper);
            }
            document.open();

            pcompanyName.add(new Chunk("\n\nEmail\t  : ", ffont));
            pcompanyName.add(new Chunk(emailId, cellfont));
            pcompanyName.add(new Chunk("\nFrom Date : ", ffont));

            // Cutting off the time gives the start date pattern. With the default datformat this
            // is dd-MMM-yyyy followed by a space, and the end date below uses plain dd-MMM-yyyy. A
            // datformat without " hh:mm:ss a" is used unchanged, time included.
            String date_format = datformat.replace(" hh:mm:ss a", " ");
            SimpleDateFormat dataformat = new SimpleDateFormat(date_format);
            showstartdate = dataformat.format(first_date);

            pcompanyName.add(new Chunk(showstartdate, cellfont));
            pcompanyName.add(new Chunk("\nTo date   : ", ffont));
            date_format = datformat.replace(" hh:mm:ss a", "");
            dataformat = new SimpleDateFormat(date_format);
            showenddate = dataformat.format(last_date);
            pcompanyName.add(new Chunk(showenddate, cellfont));

            float itotal = 0, tax = 0;
            ArrayList<String> email = new ArrayList<String>();
            email.add(emailId);

            // Totals count only receipts whose account type passes isValidAccountType and whose
            // currency matches the one picked on screen. A business owner viewing one employee
            // sums only that employee's receipts. Otherwise each new non-null user id is appended
            // to email after emailId, and that order sets the order of the user sections below.
            for (int i = 0; i < mTempReceiptList.size(); i++)
            {
                MT = mTempReceiptList.get(i);
                if (chck_bool) {
                    if (role.equals("BUSINESSOWNER") && !spinneremp.equals("All Employees")) {
                        if (emailId.equals(MT.userid)) {
                            if (isValidAccountType(MT.accounttype)) {
                                if (isValidcurrnecy(MT.currency.trim(), ((TextView)container.findViewById(R.id.currencyselected)).getText().toString())) {
                                    // Amounts go through Global.formatDouble and are parsed back
                                    // with Float.valueOf, so its output has to parse as a number.
                                    // A NumberFormatException ends generation in the outer catch.
                                    // Sums are kept in float.
                                    itotal += Float.valueOf(Global.formatDouble(MT.total));
                                    tax += Float.valueOf(Global.formatDouble(MT.tax));
                                }
                            }
                        }
                    } else {
                        if (isValidAccountType(MT.accounttype)) {
                            if (isValidcurrnecy(MT.currency.trim(), ((TextView)container.findViewById(R.id.currencyselected)).getText().toString())) {
                                itotal += Float.valueOf(Global.formatDouble(MT.total));
                                tax += Float.valueOf(Global.formatDouble(MT.tax));
                                if (MT.userid != null && !email.contains(MT.userid))
                                    email.add(MT.userid);
                            }
                        }
                    }
                } else {
                    if (isValidAccountType(MT.accounttype)) {
                        if (isValidcurrnecy(MT.currency.trim(), ((TextView)container.findViewById(R.id.currencyselected)).getText().toString())) {
                            itotal += Float.valueOf(Global.formatDouble(MT.total));
                            tax += Float.valueOf(Global.formatDouble(MT.tax));
                            if (MT.userid != null && !email.contains(MT.userid))
                                email.add(MT.userid);
                        }
                    }
                }
            }

            // email must not change after this iterator is taken, because it is walked by the
            // section loop below.
            Iterator<String> iterator = email.iterator();
            pcompanyName.add(new Chunk("\nTotal\t  : ", ffont));
            String typeData   = ((TextView)container.findViewById(R.id.currencyselected)).getText().toString();
            if (typeData == null || typeData.equals(""))
                typeData = settings.getString("Default Currency", "USD");

            // pdf_currency maps a currency to the label printed after amounts, and a value of
            // "default" in any case means Global.getCurrencySymbol is used instead. When the map
            // is not empty it needs an entry for typeData: a missing key gives null here, and the
            // whole PDF is abandoned in the outer catch.
            if(pdf_currency != null) {
                if (!typeData.equals("") && pdf_currency.size() > 0) {
                    String j = pdf_currency.get(typeData);
                    if (!j.equalsIgnoreCase("default"))
                    {
                        pcompanyName.add(new Chunk(Global.formatDouble(itotal) + " " + pdf_currency.get(typeData), cellfont));
                    }
                    else
                    {
                        pcompanyName.add(new Chunk(Global.formatDouble(itotal) + " " + Global.getCurrencySymbol(typeData), cellfont));
                    }
                }else
                {
                    pcompanyName.add(new Chunk(Global.formatDouble(itotal) + " " + Global.getCurrencySymbol(typeData), cellfont));
                }
            }else
            {
                pcompanyName.add(new Chunk(Global.formatDouble(itotal) + " " + Global.getCurrencySymbol(typeData), cellfont));

            }

            pcompanyName.add(new Chunk("\nTax \t  : ", ffont));
            // Same label rule as for the total.
            if(pdf_currency != null) {
                if (!typeData.equals("") && pdf_currency.size() > 0) {
                    String j = pdf_currency.get(typeData);
                    if (!j.equalsIgnoreCase("default"))
                    {
                        pcompanyName.add(new Chunk(Global.formatDouble(tax) + " " + pdf_currency.get(typeData), cellfont));
                    }
                    else {
                        pcompanyName.add(new Chunk(Global.formatDouble(tax) + " " + Global.getCurrencySymbol(typeData), cellfont));
                    }
                }else
                {
                    pcompanyName.add(new Chunk(Global.formatDouble(tax) + " " + Global.getCurrencySymbol(typeData), cellfont));
                }
            }else
            {
                pcompanyName.add(new Chunk(Global.formatDouble(tax) + " " + Global.getCurrencySymbol(typeData), cellfont));
            }


            Phrase pname = new Phrase(pcompanyName);

            cell = new PdfPCell(pname);

            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);

            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table4.addCell(table);

            Font paraFont = FontFactory.getFont("Times-Roman", 16, Font.BOLD);
            paraFont.setSize(25);
            table = new PdfPTable(1);
            table.setWidthPercentage(100);
            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            PdfPCell titleCell = new PdfPCell(new Phrase("Expense Report", paraFont));
            titleCell.setPaddingTop(10);
            titleCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            titleCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(titleCell);

            // Used only when present. It is decoded and re-encoded as PNG, then placed at its own
            // width and height.
            String in = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/chart.jpg";
            File imgFile = new File(in);

            if (isvalidedchart) {
                if (imgFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    Image myImg = Image.getInstance(stream.toByteArray());
                    myImg.scaleAbsolute(myImg.getWidth(), myImg.getHeight());
                    myImg.setAlignment(Element.ALIGN_RIGHT);
                    PdfPCell cell2 = new PdfPCell(myImg);
                    cell2.setPaddingTop(10);
                    cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell2.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell2);
                }
            }

            if (barchart_visiblity) {

                Font f5 = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLDITALIC);

                Font noteFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.ITALIC);

                // Underline 0.6 pt thick, 2 pt below the baseline.
                Chunk noteChunk = new Chunk("Note:", f5);
                noteChunk.setUnderline(0.6f, -2f);
                Phrase pname1 = new Phrase(noteChunk);
                pname1.add(new Chunk(" Only 6 categories shown in bar chart view.", noteFont));
                PdfPCell cell8 = new PdfPCell(pname1);
                cell8.setPaddingTop(10);
                cell8.setPaddingLeft(30);
                cell8.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell8.setBorder(Rectangle.NO_BORDER);
                table.addCell(cell8);
            }


            table4.addCell(table);
            PdfPCell cellGap = new PdfPCell();
            cellGap.setMinimumHeight(10);
            cellGap.setColspan(2);
            cellGap.setBorder(Rectangle.NO_BORDER);
            table4.addCell(cellGap);
            // Document() already starts in A4, and setting it here applies to pages begun from now
            // on.
            document.setPageSize(PageSize.A4);
            // getheader is added for every plan except PLUS and PRO, free plans included.
            if (!settings.getString("planType", "FREE").equals("PLUS") && !settings.getString("planType", "FREE").equals("PRO")) {
                document.add(getheader(pdfWriter, cellfont));
            }
            document.add(table4);

            // s: account number shown for business owners, k: receipts laid out two per page,
            // threeCount: receipts laid out three per page
            int s = 1, k = 0, threeCount = 0;
            boolean noReceiptFound = true;

            if (!mTempReceiptList.equals("null") && !mTempReceiptList.isEmpty() && mTempReceiptList.size() > 0) {

                // One section per user id in email, in insertion order. Each section has, for
                // business owners, an account heading, then the detail rows of table2, a new page,
                // the images in table1, the missing-paper list in table3 and another new page.
                while (iterator.hasNext()) {

                    String val = iterator.next();

                    int cnt = 0;
                    // cnt restarts at 1 for each user. The No column, the image captions and the
                    // missing-paper list all share it, so their numbers match.
                    for (int i = 0; i < mTempReceiptList.size(); i++) {
                        MT = mTempReceiptList.get(i);

                        if (val.equals(MT.userid)) {
                            if (isValidAccountType(MT.accounttype)) {
                                String type_dat = ((TextView)container.findViewById(R.id.currencyselected)).getText().toString();

                                if (isValidcurrnecy(MT.currency.trim(), type_dat)) {
                                    Global.getCurrencySymbol(MT.currency);

                                    cnt++;
                                    String processdate;

                                    // The eleven cells of a row must follow the heading order
                                    // built above: No, retailer, date, account type, payment mode,
                                    // notes, total, tax, user id, item table, paper receipt.
                                    mTH_Receipt = new Phrase(String.valueOf(cnt), cellfont);
                                    cell_RD = new PdfPCell(mTH_Receipt);
                                    cell_RD.setUseBorderPadding(true);
                                    cell_RD.setBorder(Rectangle.NO_BORDER);
                                    cell_RD.setBorderWidthTop(0.25f);
                                    cell_RD.setBorderWidthBottom(0.25f);
                                    cell_RD.setBorderWidthRight(0.5f);
                                    cell_RD.setBorderWidthLeft(1.5f);
                                    cell_RD.setBorderColor(BaseColor.BLACK);
                                    table2.addCell(cell_RD);

                                    mTH_Receipt = new Phrase(MT.retailer, cellfont);
                                    cell_RD = new PdfPCell(mTH_Receipt);
                                    cell_RD.setUseBorderPadding(true);
                                    cell_RD.setBorder(Rectangle.NO_BORDER);
                                    cell_RD.setBorderWidthTop(0.25f);
                                    cell_RD.setBorderWidthBottom(0.25f);
                                    cell_RD.setBorderWidthRight(0.5f);
                                    cell_RD.setBorderColor(BaseColor.BLACK);
                                    table2.addCell(cell_RD);

                                    // Rows show the full date and time when datformat contains the
                                    // default pattern, and datformat itself otherwise.
                                    SimpleDateFormat rowFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a");
                                    if (datformat.contains("dd-MMM-yyyy hh:mm:ss a")) {
                                        processdate = rowFormat.format(MT.date).toString();
                                        mTH_Receipt = new Phrase(processdate, cellfont);
                                        // addCell stores a copy of the cell. So the same object
                                        // can take a new phrase and be added again, keeping the
                                        // borders set on the retailer cell.
                                        cell_RD.setPhrase(mTH_Receipt);
                                        table2.addCell(cell_RD);
                                    } else {
                                        rowFormat = new SimpleDateFormat(datformat);
                                        processdate = rowFormat.format(MT.date).toString();
                                        mTH_Receipt = new Phrase(processdate, cellfont);
                                        cell_RD.setPhrase(mTH_Receipt);
                                        table2.addCell(cell_RD);

                                    }

                                    mTH_Receipt = new Phrase(MT.accounttype, cellfont);
                                    cell_RD.setPhrase(mTH_Receipt);
                                    table2.addCell(cell_RD);

                                    mTH_Receipt = new Phrase(MT.paymentmode, cellfont);
                                    cell_RD.setPhrase(mTH_Receipt);
                                    table2.addCell(cell_RD);

                                    mTH_Receipt = new Phrase(MT.notes, cellfont);
                                    cell_RD.setPhrase(mTH_Receipt);
                                    table2.addCell(cell_RD);

                                    String slipCurrencySymbol = MT.currency;

                                    // Row amounts use the receipt's own currency with the same
                                    // label rule as the summary. Whenever the map is not empty, it
                                    // needs an entry for every receipt currency.
                                    if(pdf_currency != null) {
                                        if (!slipCurrencySymbol.equals("") && pdf_currency.size() > 0) {

                                            String j = pdf_currency.get(slipCurrencySymbol);
                                            if (!j.equalsIgnoreCase("default")) {
                                                mTH_Receipt = new Phrase(Global.formatDouble(Global.getDouble(MT.total)) + " " + pdf_currency.get(slipCurrencySymbol), cellfont);
                                                cell_RD.setPhrase(mTH_Receipt);
                                            } else {
                                                mTH_Receipt = new Phrase(Global.formatDouble(Global.getDouble(MT.total)) + " " + Global.getCurrencySymbol(MT.currency), cellfont);
                                                cell_RD.setPhrase(mTH_Receipt);
                                            }
                                        }else
                                        {
                                            mTH_Receipt = new Phrase(Global.formatDouble(Global.getDouble(MT.total)) + " " + Global.getCurrencySymbol(MT.currency), cellfont);
                                            cell_RD.setPhrase(mTH_Receipt);
                                        }
                                    }else
                                    {
                                        mTH_Receipt = new Phrase(Global.formatDouble(Global.getDouble(MT.total)) + " " + Global.getCurrencySymbol(MT.currency), cellfont);
                                        cell_RD.setPhrase(mTH_Receipt);
                                    }
                                    table2.addCell(cell_RD);

                                    // fails on an amount that is not a number
                                    Float.valueOf(MT.total).floatValue();

                                    if(pdf_currency != null) {
                                        if (!slipCurrencySymbol.equals("") && pdf_currency.size() > 0) {

                                            String j = pdf_currency.get(slipCurrencySymbol);
                                            if (!j.equalsIgnoreCase("default")) {
                                                mTH_Receipt = new Phrase(Global.formatDouble(Global.getDouble(MT.tax)) + " " + pdf_currency.get(slipCurrencySymbol), cellfont);
                                                cell_RD.setPhrase(mTH_Receipt);
                                            } else {
                                                mTH_Receipt = new Phrase(Global.formatDouble(Global.getDouble(MT.tax)) + " " + Global.getCurrencySymbol(MT.currency), cellfont);
                                                cell_RD.setPhrase(mTH_Receipt);
                                            }
                                        }else
                                        {
                                            mTH_Receipt = new Phrase(Global.formatDouble(Global.getDouble(MT.tax)) + " " + Global.getCurrencySymbol(MT.currency), cellfont);
                                            cell_RD.setPhrase(mTH_Receipt);
                                        }
                                    }else
                                    {
                                        mTH_Receipt = new Phrase(Global.formatDouble(Global.getDouble(MT.tax)) + " " + Global.getCurrencySymbol(MT.currency), cellfont);
                                        cell_RD.setPhrase(mTH_Receipt);
                                    }
                                    table2.addCell(cell_RD);
                                    // Same parse check for the tax.
                                    Float.valueOf(MT.tax).floatValue();


                                    mTH_Receipt = new Phrase(MT.userid, cellfont);
                                    cell_RD.setPhrase(mTH_Receipt);
                                    table2.addCell(cell_RD);

                                    // Keep these widths equal to cat_table's above.
                                    PdfPTable table5 = new PdfPTable(4);
                                    table5.setWidthPercentage(102);
                                    table5.setWidths(new float[]{
                                            10f, 20f, 25f, 15f});

                                    // A receipt with no item list still gets one empty cell, 25 pt
                                    // high, across the four item columns.
                                    if (MT.category == null) {
                                        mTH_Receipt = new Phrase("");
                                        PdfPCell cell_RD2 = new PdfPCell(mTH_Receipt);
                                        cell_RD2.setColspan(4);
                                        cell_RD2.setBorder(Rectangle.NO_BORDER);
                                        cell_RD2.setMinimumHeight(25);
                                        table5.addCell(cell_RD2);
                                    } else {
                                        PdfPCell cellcategory;

                                        // category is a JSON array of objects with id, name,
                                        // category and price. Bad JSON or a missing key throws
                                        // JSONException, which ends generation without the server
                                        // report.
                                        String categoryJson = mTempReceiptList.get(i).category.toString();
                                        JSONArray jsonArray = new JSONArray(categoryJson);
                                        if (jsonArray.length() > 0) {
                                            for (int j = 0; j < jsonArray.length(); j++) {

                                                Phrase catid = new Phrase(String.valueOf(jsonArray.getJSONObject(j).getString("id")), cellfont);

                                                PdfPCell catid_table = new PdfPCell(catid);
                                                catid_table.setBorder(Rectangle.NO_BORDER);
                                                catid_table.setBorderWidthRight(0.5f);
                                                catid_table.setMinimumHeight(25);

                                                // Only items after the first get a 0.5 pt line above
                                                // them, so no line is drawn between the headings and
                                                // the first item.
                                                if (j > 0) {
                                                    catid_table.setBorderWidthTop(0.5f);
                                                    catid_table.setBorderColor(BaseColor.BLACK);
                                                }

                                                table5.addCell(catid_table);

                                                // An item named exactly Item1 or item1 is shown with
                                                // an empty name cell.
                                                if ("Item1".equals(jsonArray.getJSONObject(j).getString("name")) || "item1".equals(jsonArray.getJSONObject(j).getString("name"))) {
                                                    cellcategory = new PdfPCell(new Phrase(""));
                                                } else {
                                                    cellcategory = new PdfPCell(new Phrase(jsonArray.getJSONObject(j).getString("name"), cellfont));
                                                }

                                                cellcategory.setBorder(Rectangle.NO_BORDER);
                                                cellcategory.setBorderWidthRight(0.5f);
                                                cellcategory.setMinimumHeight(25);

                                                if (j > 0) {
                                                    cellcategory.setBorderWidthTop(0.5f);
                                                    cellcategory.setBorderColor(BaseColor.BLACK);
                                                }


                                                table5.addCell(cellcategory);

                                                Phrase catname = new Phrase(jsonArray.getJSONObject(j).getString("category"), cellfont);

                                                PdfPCell catname_table = new PdfPCell(catname);
                                                catname_table.setBorder(Rectangle.NO_BORDER);
                                                catname_table.setMinimumHeight(25);
                                                catname_table.setBorderWidthRight(0.5f);
                                                if (j > 0) {
                                                    catname_table.setBorderWidthTop(0.5f);
                                                    catname_table.setBorderColor(BaseColor.BLACK);
                                                }
                                                table5.addCell(catname_table);

                                                if(pdf_currency != null) {
                                                    if (!slipCurrencySymbol.equals("") && pdf_currency.size() > 0) {
                                                        String j1 = pdf_currency.get(slipCurrencySymbol);
                                                        if (!j1.equalsIgnoreCase("default")) {
                                                            cellcategory = new PdfPCell(new Phrase(Global.formatDouble(Global.getDouble(jsonArray.getJSONObject(j).getString("price"))) + " " + pdf_currency.get(slipCurrencySymbol), cellfont));
                                                        } else {
                                                            cellcategory = new PdfPCell(new Phrase(Global.formatDouble(Global.getDouble(jsonArray.getJSONObject(j).getString("price"))) + " " + Global.getCurrencySymbol(MT.currency), cellfont));
                                                        }
                                                    }else
                                                    {
                                                        cellcategory = new PdfPCell(new Phrase(Global.formatDouble(Global.getDouble(jsonArray.getJSONObject(j).getString("price"))) + " " + Global.getCurrencySymbol(MT.currency), cellfont));
                                                    }
                                                }else
                                                {
                                                    cellcategory = new PdfPCell(new Phrase(Global.formatDouble(Global.getDouble(jsonArray.getJSONObject(j).getString("price"))) + " " + Global.getCurrencySymbol(MT.currency), cellfont));
                                                }

                                                cellcategory.setBorder(Rectangle.NO_BORDER);
                                                cellcategory.setMinimumHeight(25);
                                                if (j > 0) {
                                                    cellcategory.setBorderWidthTop(0.5f);
                                                    cellcategory.setBorderColor(BaseColor.BLACK);
                                                }


                                                table5.addCell(cellcategory);
                                            }
                                        }
                                    }
                                    mTH_Receipt = new Phrase("");
                                    cell_RD = new PdfPCell(mTH_Receipt);
                                    cell_RD.setUseBorderPadding(true);
                                    cell_RD.setBorder(Rectangle.NO_BORDER);
                                    cell_RD.setBorderWidthTop(0.25f);
                                    cell_RD.setBorderWidthBottom(0.25f);
                                    cell_RD.setBorderWidthRight(0.5f);
                                    cell_RD.setBorderColor(BaseColor.BLACK);
                                    cell_RD.addElement(table5);
                                    table2.addCell(cell_RD);

                                    // Spaces are escaped as %20 so the address can be loaded as a
                                    // URL. A missing or empty address, or one containing "null",
                                    // marks the receipt as having no paper receipt and puts NO in
                                    // the last column.
                                    String trimmedCloudurl = MT.receiptUrl == null ? null : MT.receiptUrl.replaceAll(" ", "%20");
                                    if (trimmedCloudurl == null || trimmedCloudurl.contains("null") || trimmedCloudurl.equals("")) {
                                        noPaperReceipts = noPaperReceipts + String.valueOf(cnt) + ",";

                                        mTH_Receipt = new Phrase("NO", cellfont);
                                        cell_RD = new PdfPCell(mTH_Receipt);
                                        cell_RD.setUseBorderPadding(true);
                                        cell_RD.setBorder(Rectangle.NO_BORDER);
                                        cell_RD.setBorderWidthTop(0.25f);
                                        cell_RD.setBorderWidthBottom(0.25f);
                                        cell_RD.setBorderWidthRight(1.5f);
                                        cell_RD.setHorizontalAlignment(Element.ALIGN_CENTER);
                                        cell_RD.setBorderColor(BaseColor.BLACK);
                                        table2.addCell(cell_RD);
                                    }
                                    else {
                                        // full size paper receipt image
                                        try
                                        {
                                            // A non-null result from Global.chkFileAvailability is
                                            // loaded in place of the URL; null means the URL
                                            // itself is fetched.
                                            String chkavail = Global.chkFileAvailability(trimmedCloudurl,"Receipts");
                                            Image D1;
                                            if(chkavail == null)
                                            {
                                                D1 = Image.getInstance(trimmedCloudurl);
                                            }
                                            else
                                            {
                                                D1 = Image.getInstance(chkavail);
                                            }
                                            mTH_Receipt = new Phrase("");
                                            PdfPCell pdfPCell = new PdfPCell(mTH_Receipt);
                                            pdfPCell.setBorder(Rectangle.NO_BORDER);
                                            // A spacer goes before each receipt, filling the
                                            // 10-wide column in the four-column layouts and a row
                                            // of its own in the one-column layout.
                                            table1.addCell(pdfPCell);

                                            PdfPTable pdfPTable = new PdfPTable(1);

                                            String retailerforpdf = MT.retailer;
                                            // Only the empty string is replaced.
                                            if ("".equals(retailerforpdf))
                                                retailerforpdf = "Unknown Retailer";

                                            // Captions use sdf for any datformat containing
                                            // dd-MMM-yyyy, so sdf must be set before generation.
                                            if (datformat.contains("dd-MMM-yyyy")) {
                                                processdate = sdf.format(MT.date).toString();
                                            } else {
                                                SimpleDateFormat receiptFormat = new SimpleDateFormat(datformat);
                                                processdate = receiptFormat.format(MT.date).toString();
                                            }

                                            // A caption reads like 3) Unknown
                                            // Retailer-<date>-<total> <symbol>. Here the total
                                            // always uses Global.getCurrencySymbol, never the
                                            // pdf_currency label.
                                            mTH_Receipt = new Phrase(String.valueOf(cnt) + ") " + retailerforpdf + "-" + processdate + "-" + String.valueOf(Global.formatDouble(Global.getDouble(MT.total))) + " " + Global.getCurrencySymbol(MT.currency), cellfont);
                                            PdfPCell cell_RD2 = new PdfPCell(mTH_Receipt);
                                            cell_RD2.setBorder(Rectangle.NO_BORDER);
                                            cell_RD2.setHorizontalAlignment(Element.ALIGN_LEFT);
                                            pdfPTable.addCell(cell_RD2);

                                            if (receiptperpage.equals("One")) {
                                                // An image taller than the limit for its layout is
                                                // forced into a fixed box, ignoring aspect ratio.
                                                // The limits are 1500 px to 400 × 700 pt for one per
                                                // page, 2400 to 160 × 700 for two, and 1200 to 160 ×
                                                // 350 for three and four. Smaller images keep their
                                                // own size.
                                                if (D1.getHeight() > 1500) {
                                                    D1.scaleAbsolute(400f, 700f);
                                                }
                                                cell_RD2 = new PdfPCell(D1);
                                                cell_RD2.setBorder(Rectangle.NO_BORDER);
                                                pdfPTable.addCell(cell_RD2);
                                                table1.addCell(pdfPTable);
                                            } else if (receiptperpage.equals("Two")) {

                                                k++;

                                                if (D1.getHeight() > 2400) {
                                                    D1.scaleAbsolute(160f, 700f);
                                                }
                                                cell_RD2 = new PdfPCell(D1);
                                                cell_RD2.setBorder(Rectangle.NO_BORDER);
                                                pdfPTable.addCell(cell_RD2);
                                                table1.addCell(pdfPTable);
                                            } else if (receiptperpage.equals("Three")) {
                                                threeCount++;

                                                if (D1.getHeight() > 1200) {
                                                    D1.scaleAbsolute(160f, 350f);
                                                }

                                                // The first two receipts of each group of three take
                                                // the usual spacer and image cells. Together these
                                                // fill one four-column row.
                                                if (threeCount % 3 != 0) {
                                                    cell_RD2 = new PdfPCell(D1);
                                                    cell_RD2.setBorder(Rectangle.NO_BORDER);
                                                    pdfPTable.addCell(cell_RD2);
                                                    table1.addCell(pdfPTable);
                                                } else {
                                                    // every third receipt gets a full, centred row; the count restarts here
                                                    threeCount = 0;
                                                    PdfPTable table6 = new PdfPTable(1);
                                                    String dateforpdf = String.valueOf(cnt) + ") " + retailerforpdf + "-" + sdf.format(MT.date).toString() + "-" + Global.formatDouble(Global.getDouble(MT.total)) + " " + Global.getCurrencySymbol(MT.currency);

                                                    PdfPCell ddate = new PdfPCell(new Phrase(dateforpdf, cellfont));
                                                    ddate.setPaddingTop(20);
                                                    ddate.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                    ddate.setBorder(Rectangle.NO_BORDER);
                                                    table6.addCell(ddate);

                                                    ddate = new PdfPCell(D1);
                                                    ddate.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                    ddate.setBorder(Rectangle.NO_BORDER);
                                                    table6.addCell(ddate);

                                                    PdfPCell ddate2 = new PdfPCell();
                                                    ddate2.addElement(table6);
                                                    ddate2.setColspan(4);
                                                    ddate2.setBorder(Rectangle.NO_BORDER);
                                                    table1.addCell(ddate2);
                                                }

                                            } else {
                                                if (D1.getHeight() > 1200) {
                                                    D1.scaleAbsolute(160f, 350f);
                                                }
                                                cell_RD2 = new PdfPCell(D1);
                                                cell_RD2.setBorder(Rectangle.NO_BORDER);
                                                pdfPTable.addCell(cell_RD2);
                                                table1.addCell(pdfPTable);
                                            }
                                        } catch (Exception e) {
                                            noPaperReceipts = noPaperReceipts + String.valueOf(cnt) + ",";
                                            ThrowableExtension.printStackTrace(e);
                                        }

                                        // thumbnail in the receipt details table
                                        try {
                                            PdfPCell imgCell;
                                            // A thumbnail that cannot be loaded becomes a NO cell,
                                            // so the row still gets its eleventh cell.
                                            try {
                                                String durl = trimmedCloudurl.trim();
                                                String chkurl = Global.chkFileAvailability(durl, "Thumnail");
                                                Image D;
                                                if (chkurl != null) {
                                                    D = Image.getInstance(chkurl);
                                                } else {
                                                    D = Image.getInstance(durl);
                                                }
                                                D.scalePercent(70f, 70f);
                                                imgCell = new PdfPCell(D);
                                                imgCell.setPaddingLeft(10);
                                            } catch (Exception e) {
                                                mTH_Receipt = new Phrase("NO", cellfont);
                                                imgCell = new PdfPCell(mTH_Receipt);
                                                imgCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                            }
                                            imgCell.setUseBorderPadding(true);
                                            imgCell.setBorder(Rectangle.NO_BORDER);
                                            imgCell.setBorderWidthTop(0.25f);
                                            imgCell.setBorderWidthBottom(0.25f);
                                            imgCell.setBorderWidthRight(1.5f);
                                            imgCell.setPaddingTop(5);
                                            imgCell.setBorderColor(BaseColor.BLACK);
                                            table2.addCell(imgCell);
                                        } catch (Exception e) {
                                            ThrowableExtension.printStackTrace(e);
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    DateFormat df = new SimpleDateFormat(
                                                            "MM-dd-yyyy HH:mm:ss a z");
                                                    df.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                                                    df.format(System.currentTimeMillis());

                                                    // report the failure to the server
                                                    Log.e("", "Error LogVV Response" +
                                                            Global.makeServerCallJsonResponse(15,
                                                                    "userPID=" + MainActivity.sUserPID + "&deviceDetails="
                                                                            + MainActivity.sUsername + "||"
                                                                            + df.format(System
                                                                            .currentTimeMillis())
                                                                            + "|Model:"
                                                                            + Build.MODEL
                                                                            + "|Android Version:"
                                                                            + Build.VERSION.RELEASE

                                                                            + "|MajorVersion"
                                                                            + Build.ID
                                                                            + "|Manufacturer:"
                                                                            + Build.MANUFACTURER

                                                                            + "|NumrAndroid Version:"
                                                                            + Global.getVersionInfo(mContext)
                                                                            + "&errorLog=ERR-xxxxx:"
                                                                            + "ERR-00001-PDF-Generation|StackTrace: "+Global.errorTrace(e)));
                                                }
                                            };

                                            new Thread(runnable).start();
                                        }
                                    }

                                    noReceiptFound = false;
                                }
                            }
                        }

                        // bottom border after the last item of the list
                        if (i == mTempReceiptList.size() - 1)
                        {
                            // The check is on the last list index whether or not that receipt
                            // belongs to this user, so every section ends with this line.
                            cell_RD = new PdfPCell();
                            cell_RD.setBorder(Rectangle.NO_BORDER);
                            cell_RD.setColspan(10);
                            cell_RD.setBorderWidthBottom(1.25f);
                            table2.addCell(cell_RD);
                        }
                    }

                    // write out the section of this user
                    if (noPaperReceipts != null && !noPaperReceipts.equals("")) {

                        Phrase pdf_PaperRec = new Phrase();
                        PdfPCell pdfPCell = new PdfPCell(pdf_PaperRec);
                        pdfPCell.setBorder(Rectangle.NO_BORDER);
                        table1.addCell(pdfPCell);

                        // Drops the trailing comma, so "1,3," becomes "No Paper Receipt available
                        // for Receipt 1,3".
                        String msg = "No Paper Receipt available for Receipt " + noPaperReceipts.substring(0, noPaperReceipts.length() - 1);
                        Phrase norec = new Phrase(msg, cellfont);
                        PdfPCell cellgap = new PdfPCell(norec);
                        cellgap.setMinimumHeight(50);
                        cellgap.setColspan(2);
                        cellgap.setBorder(Rectangle.NO_BORDER);
                        table1.addCell("");
                        table3.addCell(cellgap);
                    }

                    PdfPTable table6 = new PdfPTable(1);

                    if (chck_bool) {
                        if (role.equals("BUSINESSOWNER")) {
                            // The heading reads like Account1:<user id>. s keeps counting across
                            // sections, and the heading is written before that user's detail
                            // table.
                            String msg = "Account" + s + ":<" + val + ">";
                            Phrase norec = new Phrase(msg);

                            PdfPCell cellgap = new PdfPCell(norec);
                            s++;
                            cellgap.setMinimumHeight(50);
                            cellgap.setColspan(2);
                            cellgap.setBorder(Rectangle.NO_BORDER);
                            table6.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                            table6.setWidthPercentage(100);
                            table6.addCell(cellgap);

                            document.add(table6);
                        }

                    }

                    if (noReceiptFound) {

                        Phrase name = new Phrase("Receipt not available");
                        PdfPCell cell_RD2 = new PdfPCell(name);
                        cell_RD2.setColspan(10);
                        cell_RD2.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cell_RD2.setUseBorderPadding(true);
                        cell_RD2.setBorderWidthBottom(1.25f);
                        cell_RD2.setBorderWidthLeft(1.5f);
                        cell_RD2.setBorderWidthRight(1.5f);
                        cell_RD2.setBorderColor(BaseColor.BLACK);
                        table2.addCell(cell_RD2);
                    }

                    // Pads the open last row with default cells. iText leaves an incomplete final
                    // row out when the table is written, so without this the bottom border row,
                    // which spans 10 of 11 columns, would be dropped.
                    table2.completeRow();


                    // For each user, the details table comes first, then a new page, the images
                    // and the missing-paper list.
                    document.add(table2);
                    document.newPage();
                    document.setPageSize(PageSize.A4);



                    Phrase pdf_PaperRec = new Phrase();
                    PdfPCell pdfPCell = new PdfPCell(pdf_PaperRec);
                    pdfPCell.setBorder(Rectangle.NO_BORDER);

                    // table1 prints only complete rows, and in this layout each receipt fills two
                    // of its four columns. With an odd count such as k = 5, the third row holds
                    // one receipt, so two empty cells finish it.
                    if (k % 2 == 1 && receiptperpage.equals("Two"))
                    {
                        table1.addCell("");
                        table1.addCell("");
                    }
                    document.add(table1);
                    table4.addCell(cellGap);
                    document.add(table3);

                    document.newPage();
                    // Rows are cleared only after document.add has written them. This lets the
                    // next user's section start from empty tables; clearing before the add would
                    // lose this section.
                    table6.flushContent();
                    table2.flushContent();

                    table1.flushContent();
                    table3.flushContent();
                }
            }

            // Finishes the file. It is reached only when nothing above threw.
            document.close();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (DocumentException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e1)
        { ThrowableExtension.printStackTrace(e1);
            // Reported from a new thread, with the layout name included in the error log.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    DateFormat df = new SimpleDateFormat(
                            "MM-dd-yyyy HH:mm:ss a z");
                    df.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                    df.format(System.currentTimeMillis());

                    // report the failure to the server
                    Log.e("", "Error LogVV Response" +
                            Global.makeServerCallJsonResponse(15,
                                    "userPID=" + MainActivity.sUserPID + "&deviceDetails="
                                            + MainActivity.sUsername + "||"
                                            + df.format(System
                                            .currentTimeMillis())
                                            + "|Model:"
                                            + Build.MODEL
                                            + "|Android Version:"
                                            + Build.VERSION.RELEASE

                                            + "|MajorVersion"
                                            + Build.ID
                                            + "|Manufacturer:"
                                            + Build.MANUFACTURER

                                            + "|NumrAndroid Version:"
                                            + Global.getVersionInfo(mContext)
                                            + "&errorLog=ERR-xxxxx:"
                                            + "ERR-00001-PDF-Generation | PDF Type :"+receiptperpage+" receipt per page |StackTrace: "+Global.errorTrace(e1)));
                }
            };

            new Thread(runnable).start();
        }

    }

	/**
	 * This function converts a Picture to a Bitmap.
	 */
	private static Bitmap pictureDrawable2Bitmap(Picture picture) {
		PictureDrawable pd = new PictureDrawable(picture);

		Bitmap bitmap = null;
		if (pd != null) {
			if (pd.getIntrinsicWidth() > 0 && pd.getIntrinsicHeight() > 0) {
				bitmap = Bitmap.createBitmap(pd.getIntrinsicWidth(),
						pd.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			} else {
				// createBitmap rejects zero or negative sizes, so a picture with no intrinsic size
				// is drawn onto a 1x1 bitmap.
				bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(bitmap);
			canvas.drawPicture(pd.getPicture());
		}

		return bitmap;
	}

	private void addFooter(PdfWriter writer) {
		PdfPTable footer = new PdfPTable(1);
		try {
			footer.setWidths(new int[]{100});
			// writeSelectedRows needs a total width. With the 34-point x offset below, a
			// 595-point-wide page is left with 34 points on each side.
			footer.setTotalWidth(527);
			footer.setLockedWidth(false);
			footer.getDefaultCell().setFixedHeight(40);
			footer.getDefaultCell().setBorder(Rectangle.TOP);
			footer.getDefaultCell().setBorderColor(BaseColor.LIGHT_GRAY);
			
			footer.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			footer.addCell(new Phrase("Generated By NumReceipt App", new Font(Font.FontFamily.HELVETICA, 32, Font.BOLD)));
			
			PdfContentByte cb = writer.getDirectContent();
			cb.beginMarkedContentSequence(PdfName.AA);
			// Rows 0 to -1 mean all rows. The table's top edge sits 70 points above the page
			// bottom.
			footer.writeSelectedRows(0, -1, 34, 70, cb);
			cb.endMarkedContentSequence();
			
		} catch(DocumentException de) {
			// The checked DocumentException is wrapped in an unchecked one, so callers need not
			// declare it.
			throw new ExceptionConverter(de);
		}
	}


	public PdfPTable getheader(PdfWriter writer, Font descriptionFont) throws DocumentException {
		//Initialise PdfPTable with 1 column.
		PdfPTable header = new PdfPTable(1);
		header.setWidthPercentage(100);
		header.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		
		PdfPCell headerCell = new PdfPCell(new Phrase("This document is generated by NumReceipt application (https://www.scanapp.example)", descriptionFont));
		headerCell.setBorder(Rectangle.NO_BORDER);
		headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
    header.addCell(headerCell);
    
    //Create a PdfPCell which object will be added to PdfPTable.
 		PdfPCell headerSpace = new PdfPCell();
    // This empty borderless cell keeps at least 10 points between the header text and what
    // follows.
    headerSpace.setMinimumHeight(10);
    headerSpace.setBorder(Rectangle.NO_BORDER);
    
    header.addCell(headerSpace);
		
		
		return header;
	}

	/*************************************************
	 ********Generate a generalise XLS**********************
	 ***********************************************************/
	
	/**
	 * Generates an XLS report of the receipts in mTempReceiptList that have a
	 * valid account type (and, for a business owner, belong to the selected
	 * employee), for the period of the selected months.
	 */
	

	public void generatexls()
	{
		
		try
		{
		ArrayList<InboxItem> mTempReceiptList = this.mTempReceiptList;
		defaultxlsstoredlocation = Environment.getExternalStorageDirectory()+"/"+Global.APP_FOLDER+"/XLS/Numreceipt_Report.xls";
		String path = Environment.getExternalStorageDirectory().toString();
		File newpath = new File(path + "/" + Global.APP_FOLDER + "/XLS/");
		// mkdir creates only the last folder, so the app folder must already exist. A false
		// return, including when the folder already exists, is ignored.
		newpath.mkdir();
		Date date_from =null;
		Date date_to =null;
		Context mContext = this.mContext;
		SharedPreferences sharedpref= mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		
		ArrayList<InboxItem> xlslist = new ArrayList<InboxItem>(); 
		if(!mTempReceiptList.equals("null") && !mTempReceiptList.isEmpty() && (mTempReceiptList.size()>0))
		{
		for(int i =0;i<mTempReceiptList.size();i++)
		{
			InboxItem tempreceiptitem = mTempReceiptList.get(i);
			if (isValidAccountType(tempreceiptitem.accounttype))
			{

				// The range runs from the first matching receipt to the last one in list order,
				// not from the earliest date to the latest.
				if(date_from == null)
				 date_from = tempreceiptitem.date;
			 date_to = tempreceiptitem.date;
			
			 
			
			// check who is logged in 
				String role = sharedpref.getString("RoleName", "");
				// Only a business owner filters by employee. In that case empspinner must be set
				// and have a selection, whose text is compared with the receipt's userid.
				if (!role.equals("") && role.equals("BUSINESSOWNER"))
				{
					// Get which employee is selected
					String selectemployee= (String)empspinner.getSelectedItem();
					if (selectemployee.equals("All Employees"))
					{
						xlslist.add(mTempReceiptList.get(i));
					}
					else 
					{
						if (selectemployee.equals(tempreceiptitem.userid))
						{
							xlslist.add(mTempReceiptList.get(i));
						}
					}
				}
				else
				{
					xlslist.add(mTempReceiptList.get(i));
				}
			}
		}
		}
		
		
		SimpleDateFormat formatter= new SimpleDateFormat("dd-MMM-yyyy");
		 // first_date and last_date are static and must be set before this runs. Formatting a null
		 // date throws into the catch.
		 String formater_first_date =formatter.format(first_date);
		 String formater_last_date =formatter.format(last_date);
		
		
		SimpleDateFormat formatter_from = new SimpleDateFormat("dd-MM-yyyy");
		for(int i=0;i<monthSelector.getChildCount();i++)
		{
			// Every child view must carry a MonthSeriesHolder tag. monthValue is zero-based and
			// yearValue counts from 1900, so monthValue 2 with yearValue 124 gives "01-3-2024".
			MonthSeriesHolder n = (MonthSeriesHolder) monthSelector.getChildAt(i).getTag();
			if (n.isSelected == true) {
				// date_from comes from the months only when no receipt matched. date_to is
				// overwritten by every selected month, so the last selected child view sets the
				// end month whatever the receipt dates were.
				if(date_from == null)
					date_from = formatter_from.parse("01-" + (n.monthValue + 1) + "-" + (n.yearValue + 1900));
				date_to = formatter_from.parse("01-" + (n.monthValue + 1) + "-" + (n.yearValue + 1900));
			}
		}
		
		// If no receipt matched and no month is selected, date_to is still null here. setTime then
		// throws and control goes to the catch below.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date_to);
		SimpleDateFormat format = new SimpleDateFormat("MMM-yyyy");
		Date today = new Date();
		Date toDate;
		// The end date is today for the current month, otherwise the last day of that month. A
		// date_to of 01-Feb-2024 in a past month gives 29-Feb-2024.
		if (today.getMonth() == date_to.getMonth() && today.getYear() == date_to.getYear())
			toDate = formatter.parse(today.getDate() + "-" + format.format(cal.getTime()));
		else
			toDate = formatter.parse(cal.getActualMaximum(Calendar.DAY_OF_MONTH) + "-" +
					format.format(cal.getTime()));

		
		
		cal.setTime(date_from);
		// The start is moved back to the first of its month, e.g. 17-Mar-2024 becomes 01-Mar-2024.
		date_from = formatter.parse("01-" + format.format(cal.getTime()));


		cal.setTime(toDate);

		if (today.getMonth() == toDate.getMonth() && today.getYear() == toDate.getYear())
		today.getDate();
		else
			cal.getActualMaximum(Calendar.DAY_OF_MONTH);



		SimpleDateFormat formatter1 = new SimpleDateFormat("dd-MMM-yyyy");
		String date_from_initial_startof_month = formatter1.format(date_from);
		String date_to_initial_endof_month = formatter1.format(toDate);

		// The shown start is the later of first_date and the first of the start month. The shown
		// end is the earlier of toDate and last_date. Equal dates take the same value either way.
		if (formatter.parse(formater_first_date).before(formatter.parse(date_from_initial_startof_month)))
			showstartdate =date_from_initial_startof_month;
		else if (formatter.parse(formater_first_date).after(formatter.parse(date_from_initial_startof_month)))
			showstartdate = formater_first_date;
		else
			showstartdate = formater_first_date;

		if (formatter.parse(date_to_initial_endof_month).after(formatter.parse(formater_last_date)))
			showenddate = formater_last_date;
		else if (formatter.parse(date_to_initial_endof_month).before(formatter.parse(formater_last_date)))
			showenddate = date_to_initial_endof_month;
		else
			showenddate = date_to_initial_endof_month;


		// The static path was reset above so this replace starts from the bare name each call.
		// Without that reset, "Numreceipt_Report" still matches inside an earlier result and the
		// date suffixes would stack up. One result is
		// "Numreceipt_Report_01-Mar-2024_15-Mar-2024.xls".
		defaultxlsstoredlocation = defaultxlsstoredlocation.replace("Numreceipt_Report", "Numreceipt_Report_"+showstartdate+"_"+showenddate);
		WriteExcel excel;
		excel = new WriteExcel();
		
		// The fallback matches the default of the datformat field.
		excel.datformat = sharedpref.getString("Select Date format", "dd-MMM-yyyy hh:mm:ss a");
		
		File maxDensityimage = null;
		// A failed createNewFile is only printed. The write below is still attempted on the same
		// path.
		maxDensityimage = new File(defaultxlsstoredlocation);
		try {
			maxDensityimage.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		excel.setReceiptList(xlslist);
		excel.setDefaultCurrency(sharedpref.getString("Default Currency", "USD"));
		excel.setOutputFile(maxDensityimage.getPath());

		try {
			excel.write();
		} catch (WriteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		}
		catch(Exception e)
		{
			// The error report is sent on a new thread so the network call stays off the calling
			// thread. The user sees no error and no file.
			new Thread(new Runnable() {
	  	    	public void run() {
	  	    		DateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a z");
	  	    		df.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
	  	    		df.format(System.currentTimeMillis());
	  	    		String response = Global.makeServerCallJsonResponse(15, 
	  	    				new StringBuilder()
	  	    			    .append("userPID=").append(MainActivity.sUserPID).append("&")
	  	    				.append("deviceDetails=")
	  	    				.append(MainActivity.sUsername).append("||")
	  	    				.append(df.format(System.currentTimeMillis())).append("|")
	  	    				.append("Model:").append(Build.MODEL).append("|")
	  	    				.append("Android Version:").append(Build.VERSION.RELEASE).append("|")
	  	    				.append("MajorVersion").append(Build.ID).append("|")
	  	    				.append("Manufacturer:").append(Build.MANUFACTURER).append("|")
	  	    				.append("NumrAndroid Version:").append(Global.getVersionInfo(mContext)).append("&")
	  	    			    .append("errorLog=").append("ERR-xxxxx").append(":")
	  	    				.append("ERR-00002-XLS-Generation").append("|")  //Error
	  	    				.append("StackTrace: ").append(Global.errorTrace(e))
	  	    				.toString());  //Stack Trace
	  	    		
					Log.e("","Error LogVV Response" + response);
	  	    	}
	  	    }).start();
		   }	
	}

	/**
	 * Collects the receipts that have a valid account type and the selected
	 * currency, and sets the template XLS file name for the selected period.
	 */
	
	public ArrayList<InboxItem> generatenumreceipttemplatexls(String filename)
	{
		// The list is created first thing in the try, so the method never returns null. After a
		// failure it holds only the receipts added up to that point.
		ArrayList<InboxItem> template_xlslist = null;
		try
		{
			
		template_xlslist = new ArrayList<InboxItem>(); 
		ArrayList<InboxItem> mTempReceiptList = this.mTempReceiptList;
		// This resets the static path for the same reason as in generatexls, so the replace below
		// does not build on an earlier result.
		numreceipttemplatexlsstoredlocation = Environment.getExternalStorageDirectory()+"/"+Global.APP_FOLDER+"/XLS/Numreceipt_Report_Template.xls";
		String path = Environment.getExternalStorageDirectory().toString();
		File newpath = new File(path + "/" + Global.APP_FOLDER + "/XLS/");
		newpath.mkdir();
		Date date_from =null;
		Date date_to =null;
	
		
		if(!mTempReceiptList.equals("null") && !mTempReceiptList.isEmpty() && (mTempReceiptList.size()>0))
		{
		for(int i =0;i<mTempReceiptList.size();i++)
		{
			InboxItem tempreceiptitem = mTempReceiptList.get(i);
			if (isValidAccountType(tempreceiptitem.accounttype))
			if(isValidcurrnecy(tempreceiptitem.currency.trim(),((TextView) container.findViewById(R.id.currencyselected)).getText().toString()))
			{

				if(date_from == null)
				 date_from = tempreceiptitem.date;
			 date_to = tempreceiptitem.date;
			
			
				template_xlslist.add(mTempReceiptList.get(i));
			}
		}
		}
		
		SimpleDateFormat formatter= new SimpleDateFormat("dd-MMM-yyyy");
		 String formater_first_date =formatter.format(first_date);
		 String formater_last_date =formatter.format(last_date);
		
		
		SimpleDateFormat formatter_from = new SimpleDateFormat("dd-MM-yyyy");
		for(int i=0;i<monthSelector.getChildCount();i++)
		{
			MonthSeriesHolder n = (MonthSeriesHolder) monthSelector.getChildAt(i).getTag();
			if (n.isSelected == true) {
				if(date_from == null)
					date_from = formatter_from.parse("01-" + (n.monthValue + 1) + "-" + (n.yearValue + 1900));
				date_to = formatter_from.parse("01-" + (n.monthValue + 1) + "-" + (n.yearValue + 1900));
			}
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date_to);
		SimpleDateFormat format = new SimpleDateFormat("MMM-yyyy");
		Date today = new Date();
		Date toDate;
		if (today.getMonth() == date_to.getMonth() && today.getYear() == date_to.getYear())
			toDate = formatter.parse(today.getDate() + "-" + format.format(cal.getTime()));
		else
			toDate = formatter.parse(cal.getActualMaximum(Calendar.DAY_OF_MONTH) + "-" +
					format.format(cal.getTime()));

		
		cal.setTime(date_from);
		date_from = formatter.parse("01-" + format.format(cal.getTime()));

		
		cal.setTime(toDate);
		
		if (today.getMonth() == toDate.getMonth() && today.getYear() == toDate.getYear())
		today.getDate();
		else
			cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		

		SimpleDateFormat formatter1 = new SimpleDateFormat("dd-MMM-yyyy");
		String date_from_initial_startof_month = formatter1.format(date_from);
		String date_to_initial_endof_month = formatter1.format(toDate);
		
		if (formatter.parse(formater_first_date).before(formatter.parse(date_from_initial_startof_month)))
			showstartdate =date_from_initial_startof_month;
		else if (formatter.parse(formater_first_date).after(formatter.parse(date_from_initial_startof_month)))
			showstartdate = formater_first_date;
		else
			showstartdate = formater_first_date;
		
		if (formatter.parse(date_to_initial_endof_month).after(formatter.parse(formater_last_date)))
			showenddate = formater_last_date;
		else if (formatter.parse(date_to_initial_endof_month).before(formatter.parse(formater_last_date)))
			showenddate = date_to_initial_endof_month;
		else
			showenddate = date_to_initial_endof_month;
		

		if (filename == null || filename.isEmpty())
		{
			numreceipttemplatexlsstoredlocation = numreceipttemplatexlsstoredlocation.replace("Numreceipt_Report_Template", "Numreceipt_Report_Template_"+showstartdate+"_"+showenddate);
		}
		else
		{
			// The name is cut at its first dot, so "My Report.xls" becomes
			// "My_Report_<start>_<end>". A name with no dot makes substring throw, which the catch
			// absorbs.
			numreceipttemplatexlsstoredlocation = numreceipttemplatexlsstoredlocation.replace("Numreceipt_Report_Template", filename.substring(0,filename.indexOf(".")).replaceAll(" ", "_")+"_"+showstartdate+"_"+showenddate);
		}
		
	}
			catch(Exception e)
	{

		Log.e("","Test  : "+e);
		 new Thread(new Runnable() {
    	    	public void run() {
    	    		DateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a z");
    	    		df.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
    	    		df.format(System.currentTimeMillis());
    	    		String response = Global.makeServerCallJsonResponse(15, 
    	    				new StringBuilder()
    	    			    .append("userPID=").append(MainActivity.sUserPID).append("&")
    	    				.append("deviceDetails=")
    	    				.append(MainActivity.sUsername).append("||")
    	    				.append(df.format(System.currentTimeMillis())).append("|")
    	    				.append("Model:").append(Build.MODEL).append("|")
    	    				.append("Android Version:").append(Build.VERSION.RELEASE).append("|")
    	    				.append("MajorVersion").append(Build.ID).append("|")
    	    				.append("Manufacturer:").append(Build.MANUFACTURER).append("|") 
    	    				.append("NumrAndroid Version:").append(Global.getVersionInfo(mContext)).append("&")
    	    			    .append("errorLog=").append("ERR-xxxxx").append(":")
    	    				.append("ERR-00002-XLS-Generation").append("|")  //Error
    	    				.append("StackTrace: ").append(Global.errorTrace(e))
    	    				.toString());  //Stack Trace
    	    		
				Log.e("","Error LogVV Response" + response);
    	    	}
    	    }).start();
	   }
		
		
		
		return template_xlslist;
	
	 }

    /*
     * Fragment that exports the listed receipts as a zip of images and text summaries, and redraws the
     * chart in the default currency.
     */

	// to generate zipped file of images
		public void generatezip() {
			try {

				ArrayList<InboxItem> arrylstFilter = mTempReceiptList;
				// Reset on every call: the dated rename below rewrites this static field, and
				// without the reset a second export would append a second date range to the name.
				zipstoredlocation = Environment
						.getExternalStorageDirectory()
						+ "/"
						+ Global.APP_FOLDER
						+ "/ZIP/NumReceipt_Images.zip";

				String root = Environment.getExternalStorageDirectory() + "/"
						+ Global.APP_FOLDER + "/ZIP/";
				(new File(root)).mkdir();

				ArrayList<String> filelocations = new ArrayList<String>();
				// zip entry names, one for each entry of filelocations
				ArrayList<String> entryNames = new ArrayList<String>();
				int pos = 1;
				
				Object data;
				Date startDate = null;
				Date endDate = null;
				
				// An empty list returns before any folder entry or zip is written.
				if (arrylstFilter.equals("null") || arrylstFilter.isEmpty() || arrylstFilter.size() <= 0) {
					return;
				}
					for (int i = 0; i < arrylstFilter.size(); i++) {
						
						InboxItem item = (InboxItem) arrylstFilter.get(i);
							
							if (isValidAccountType(item.accounttype)
									&& isValidcurrnecy(
											item.currency.trim(),
											((TextView) container.findViewById(R.id.currencyselected))
													.getText().toString())) {

						// startDate and endDate take the dates of the first and last matching
						// items in list order.
						if (startDate == null) {
							startDate = item.date;
						}
						endDate = item.date;
						
				
						String date1 = "";
						String uniqueNumber = "";
						// The running number counts only matching items and starts at 1. It keeps
						// entry names distinct when two receipts share date, retailer and total,
						// as in "1_..." and "2_...".
						uniqueNumber = pos + "_";
						pos++;

						String defaultDate = datformat;
						sdff = new SimpleDateFormat(defaultDate);

						if (datformat.contains("dd-MMM-yyyy")) {
							date1 = sdf.format(item.date).toString()
									.replace("-", "");
						} else {
							date1 = sdff.format(item.date).toString()
									.replace("-", "");
						}

						String retailer1 = item.retailer;
						if ("".equals(retailer1))
							retailer1 = "Unknown Retailer";							

						data = toFileNamePart(uniqueNumber + date1 + "_"+retailer1+"_"
								+ Global.formatDouble(Global.getDouble(item.total))
								+ item.currency);
						
						// entryNames and filelocations get exactly one entry per matching item,
						// and the zip loop pairs them by index, so both adds must happen on every
						// path.
						entryNames.add(data.toString());

						// With no URL, a text summary stands in for the image under the same base
						// name.
						if (item.receiptUrl == null || item.receiptUrl.contains("null") || item.receiptUrl.equals("")) {
							
							String fileName = Environment
									.getExternalStorageDirectory()
									+ "/"
									+ Global.APP_FOLDER
									+ "/ZIP/"
									+ data.toString() + ".txt";
							 
							noReceiptTxt(fileName, item);

							filelocations.add(
									"No Receipt");
						
						} else
						{
							String url = item.receiptUrl.replaceAll(" ", "%20");

							// A non-null result is used as the local path and the download is
							// skipped.
							String checkFleNameExist = Global.chkFileAvailability(url, "Receipts");
							if (checkFleNameExist!=null) {
								filelocations.add(checkFleNameExist.toString());
							} else {
								String localPath = null;

								try {

									int idx = url.lastIndexOf('/');
									
									String path = url.substring(0, idx + 1);

									String file = url.substring(idx + 1);
									String encodedFilePath = file.replaceAll(" ", "%20");
									url = path + encodedFilePath;
									URL receiptURL = new URL(
											url);
									HttpURLConnection conn = (HttpURLConnection) receiptURL
											.openConnection();
									// Connect and read each get 10 s. A timeout lands in the catch
									// below.
									conn.setConnectTimeout(10000);
									conn.setReadTimeout(10000);
									InputStream is = conn.getInputStream();

									String extension = "jpg";

									// The query string is dropped before the extension is taken.
									// "jpg" is used when no dot is found.
									String fname = url.split("\\?")[0];
									if (fname != null && fname.length() > 0
											&& fname.lastIndexOf('.') != -1)
										extension = fname.substring(fname
												.lastIndexOf('.') + 1);

									String fileName1 = fname;
									try {
										if (fileName1.lastIndexOf('/') != -1)
											fileName1 = fileName1
													.substring(fileName1
															.lastIndexOf('/') + 1);
										// For a URL ending "My%20Receipt.PNG?x=1", extension is
										// "PNG" and the name becomes "my20receipt", so the file is
										// saved as "my20receipt.PNG".
										if (fileName1.lastIndexOf('.') != -1) {
											fileName1 = fileName1.replace(
													fileName1.substring(fileName1
															.lastIndexOf('.') + 1),
													"");
											fileName1 =  fileName1.replaceAll( "[^a-zA-Z0-9-_]", "" ).toLowerCase();

										}
										else fileName1 =  fileName1.replaceAll( "[^a-zA-Z0-9-_]", "" ).toLowerCase();
									} catch (Exception apiE2) {
										ThrowableExtension.printStackTrace(apiE2);
									}
									// Create a new file output stream

									String root1 = Environment
											.getExternalStorageDirectory()
											.toString()
											+ "/"
											+ Global.APP_FOLDER + "/Receipts/";
									File myDir = new File(root1);
									if (!myDir.exists()) {
										myDir.mkdirs();
									}

									// Downloads go to the Receipts folder, not the ZIP folder. The
									// zip reads them from there by absolute path.
									File file1 = new File(myDir, fileName1
											+ "." + extension);
									localPath = file1.getAbsolutePath();
									FileOutputStream fos = new FileOutputStream(
											file1);
									// Download the file
									byte[] buf = new byte[1024];
									int len1 = 0;
									while ((len1 = is.read(buf)) != -1) {
										fos.write(buf, 0, len1);
									}

									fos.close();
									is.close();

								
								} catch (Exception apiE2) {
									ThrowableExtension.printStackTrace(apiE2);

									String fileName = Environment
											.getExternalStorageDirectory()
											+ "/"
											+ Global.APP_FOLDER
											+ "/ZIP/"
											+ data.toString() + ".txt";

									noReceiptTxt(fileName, item);
									localPath = "No Receipt";

								}
								filelocations.add(localPath);

							}

						}
						

					}}

										// first_date and last_date are static and must be set
										// before export. A null here ends in the outer catch and
										// no zip is written.
										SimpleDateFormat sdfEmails = new SimpleDateFormat("dd-MMM-yyyy");
										String showStartDate = sdfEmails.format(first_date).toString();
										String showEndDate = sdfEmails.format(last_date).toString();

										// the last selected month sets the end month, the first one the start month if no receipt matched
										SimpleDateFormat monthFormat = new SimpleDateFormat("dd-MM-yyyy");
										// Each child's tag must be a MonthSeriesHolder. monthValue
										// is 0-based and yearValue counts from 1900, so 2 and 121
										// parse as "01-3-2021".
										for (int m = 0; m < monthSelector.getChildCount(); m++) {
											MonthSeriesHolder holder = (MonthSeriesHolder) monthSelector.getChildAt(m).getTag();
											if (holder.isSelected) {
												if (startDate == null)
													startDate = monthFormat.parse("01-" + (holder.monthValue + 1) + "-"
															+ (holder.yearValue + 1900));
												endDate = monthFormat.parse("01-" + (holder.monthValue + 1) + "-"
														+ (holder.yearValue + 1900));
											}
										}

										// If no item matched and no month is selected, endDate is
										// still null and this fails into the outer catch.
										Calendar startDate1 = Calendar.getInstance();
										startDate1.setTime(endDate);
										
										SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM-yyyy");
										// An end month of Feb 2021 that is not the current month
										// gives an end date of "28-Feb-2021".
										Date today = new Date();
										
										// end of the end month, or today when it is the current month
										Date startchartDate = sdfEmails.parse((today.getMonth() == endDate.getMonth()
												&& today.getYear() == endDate.getYear() ? today.getDate()
												: startDate1.getActualMaximum(Calendar.DATE))
												+ "-" + sdfMonth.format(startDate1.getTime()));

										// first day of the start month
										startDate1.setTime(startDate);
										Date displayFirstDate1 = sdfEmails.parse("01-" + sdfMonth.format(startDate1.getTime()));

										startDate1.setTime(startchartDate);
										if (today.getMonth() == startchartDate.getMonth()
												&& today.getYear() == startchartDate.getYear())
											today.getDate();
										else
											startDate1.getActualMaximum(Calendar.DATE);
										
										SimpleDateFormat calen = new SimpleDateFormat( "dd-MMM-yyyy");
										String temps = calen.format(displayFirstDate1);
										String tempe = calen.format(startchartDate);
										// The shown range is the overlap of both ranges: the later
										// of the two starts and the earlier of the two ends. For
										// example, receipts from 05-Mar-2021 with a start month of
										// 01-Mar-2021 show 05-Mar-2021.
										if(calen.parse(showStartDate).before(calen.parse(temps)))
											showstartdate = temps;
										else if(calen.parse(showStartDate).after(calen.parse(temps)))
											showstartdate = showStartDate;
										else
										showstartdate = showStartDate;
										
										if(calen.parse(tempe).after(calen.parse(showEndDate)))
											showenddate = showEndDate;
										else if(calen.parse(tempe).before(calen.parse(showEndDate)))
											showenddate = tempe;
										else
											showenddate = tempe;
										

	
					// This gives a name like NumReceipt_Images_01-Mar-2021_31-Mar-2021.zip.
					zipstoredlocation = zipstoredlocation.replace(
							"NumReceipt_Images", "NumReceipt_Images_"+showstartdate+"_"+showenddate);
				
				File del = new File(zipstoredlocation);
				if (del.exists()) {
					del.delete();
				}

				final int BUFFER = 1000;
				BufferedInputStream origin = null;
				FileOutputStream dest = new FileOutputStream(zipstoredlocation);
				BufferedOutputStream bufferOS = new BufferedOutputStream(dest);
				ZipOutputStream outZip = new ZipOutputStream(bufferOS);
				byte[] data1 = new byte[BUFFER];

				if (!filelocations.equals("null")
						&& !filelocations.isEmpty()
						&& filelocations.size() > 0) {
					for (int ss = 0; ss < filelocations.size(); ss++) {
						if (!filelocations.get(ss).toString()
								.equals("No Receipt")) {
							FileInputStream fi = new FileInputStream(
									filelocations.get(ss));
							origin = new BufferedInputStream(fi);
							ZipEntry entry = new ZipEntry(entryNames.get(ss)+ ".jpg");
							outZip.putNextEntry(entry);
							int count = 0;
							while ((count = origin.read(data1, 0, BUFFER)) != -1) {
								outZip.write(data1, 0, count);
							}
							origin.close();
						} else {
// This rebuilds the path given to noReceiptTxt, so the entry name must equal the data string used
// when the text file was written.
String fileName = Environment
		.getExternalStorageDirectory()
		+ "/"
		+ Global.APP_FOLDER
		+ "/ZIP/"
		+ entryNames.get(ss) + ".txt";
							FileInputStream fi = new FileInputStream(
									fileName);
							origin = new BufferedInputStream(fi);
							ZipEntry entry = new ZipEntry(entryNames.get(ss)
									+ ".txt");
							outZip.putNextEntry(entry);
							int count = 0;
							while ((count = origin.read(data1, 0, BUFFER)) != -1) {
								outZip.write(data1, 0, count);
							}
							origin.close();
						}
					}
					outZip.flush();
					outZip.close();
				}
			} catch (final Exception e) {
				// The report runs on its own thread, so this method returns without waiting for
				// it. The timestamp is formatted in GMT.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						SimpleDateFormat dateformatUTC = new SimpleDateFormat(
								"MM-dd-yyyy HH:mm:ss a z");
						dateformatUTC.setTimeZone(TimeZone
								.getTimeZone("GMT+0000"));
						dateformatUTC.format(System
								.currentTimeMillis());
						Log.e("",
								"Error LogVV Response"
										+ Global.makeServerCallJsonResponse(
												15,
												"userPID=" + MainActivity.sUserPID
												+ "&deviceDetails="
												+ MainActivity.sUsername
												+ "||"
												+ dateformatUTC
														.format(System
																.currentTimeMillis())
												+ "|"
												+ "Model:"
												+ android.os.Build.MODEL
												+ "|"
												+ "Android Version:"
												+ android.os.Build.VERSION.RELEASE
												+ "|"
												+ "MajorVersion"
												+ android.os.Build.ID
												+ "|"
												+ "Manufacturer:"
												+ android.os.Build.MANUFACTURER
												+ "|"
												+ "NumrAndroid Version:"
												+ Global.getVersionInfo(mContext)
												+ "&errorLog="
												+ "ERR-xxxxx:ERR"
												+ "-00004"
												+ "-ZIP-Generation"
												+ "|StackTrace: "
												+ Global.errorTrace(e)));

					}

				};
				Thread thread = new Thread(runnable);
				thread.start();
			}
		}

		/**
		 * Slashes of either kind become "_", so a retailer like "A/B" cannot add a directory to
		 * the entry name or the .txt path.
		 */
		private static String toFileNamePart(String name) {
			return name.replaceAll("[/\\\\]", "_");
		}

		/**
		 * Writes a UTF-8 summary for a receipt without an image. IOExceptions are dropped here,
		 * while a JSONException from the category data reaches the caller.
		 */
		public void noReceiptTxt(String filePath, InboxItem item ) throws JSONException
		{
			BufferedWriter writer = null;
			try {
				

				writer = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(filePath), "utf-8"));
				
				String receiptDate;
				

				String defaultDate = datformat;

				if (datformat.contains("dd-MMM-yyyy")) {
					receiptDate = sdf.format(item.date).toString();
				} else {
					sdff = new SimpleDateFormat(defaultDate);
					receiptDate = sdff.format(item.date).toString();
				}
				
				String retailer1 = item.retailer;
				if ("".equals(retailer1))
					retailer1 = "Unknown Retailer";									
				
		
				
				writer.write("Retailer : " + retailer1);
				writer.newLine();

				writer.write("Date : " + receiptDate);
				writer.newLine();

				writer.write("Notes : " + item.notes);
				writer.newLine();

				writer.write("Total :" + Global.getDouble(item.total) + " "
						+ Global.getCurrencySymbol(item.currency));
				writer.newLine();
				
				writer.write("Tax :" + Global.getDouble(item.tax) + " "
						+ Global.getCurrencySymbol(item.currency));
				writer.newLine();

				if (item.category!=null) {

				
					// category must hold a JSON array of objects with "id", "name", "category" and
					// "price" keys. A missing key throws JSONException.
					JSONArray jsa = new JSONArray(
							item.category.toString());
					if (jsa.length() > 0) {

						writer.write("Receipt item details");
						writer.newLine();

						String item_id;
						String name;
						String item_category;
						String price;
						for (int i = 0; i < jsa.length(); i++) {
							String string = "";
							item_id = jsa.getJSONObject(i).getString(
									"id");
							// The placeholder names "Item1" and "item1" are left out of the line.
							if (!("Item1".equals(jsa.getJSONObject(i)
									.getString("name")))
									&& !("item1".equals(jsa.getJSONObject(i)
											.getString(
													"name"))))
								name = jsa.getJSONObject(i).getString(
										"name");
							else
								name = "";
							item_category = jsa.getJSONObject(i).getString(
									"category");
							price = Global.formatDouble(Global.getDouble(jsa.getJSONObject(i).getString(
									"price")))
									+ " "
									+ Global.getCurrencySymbol(item.currency);

							// Empty parts are skipped, giving lines of the form "id,  name,
							// category,  price symbol".
							if ((item_id != null && !item_id.equals(""))) {
								string = string + item_id + ",  ";
							}
							if ((name != null && !name.equals(""))) {
								string = string + name + ",  ";
							}
							if ((item_category != null && !item_category
									.equals(""))) {
								string = string + item_category + ",  ";
							}
							writer.write(string  + price);
							writer.newLine();
						}
					}
				}
			} catch (IOException ex) {
			} finally {
				// writer is still null when the file could not be opened. The resulting
				// NullPointerException from close is swallowed here as well.
				try {
					writer.close();
				} catch (Exception ex) {
				}
			}
			
		}


	/**
	 * Swaps the currency symbol in the chart strings for the default currency from "Settings" (USD
	 * if unset), then redraws.
	 */
	public void drawChart() {

		String substring = null;
		substring = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("Default Currency",
				"USD");

		String symbol = "$";

		// Arrays.binarySearch needs Global.mCurrencyNames to be sorted.
		if (Arrays.binarySearch(Global.mCurrencyNames, substring) >= 0) {
			symbol = Global.getCurrencySymbol(substring);
			// Below API 11 the symbol is URL-encoded before it goes into the chart strings.
			if (currentapiVersion < 11) {
				symbol = URLEncoder.encode(symbol);
			}
		}

		strtopost = strtopost.trim().replace(currencysymbal, symbol);
		hifhchartdataset = hifhchartdataset.replace(currencysymbal, symbol);

		LoadHighChart();
		// These fields are updated only after the replace, because the replace looks for the
		// previous symbol. The next call then swaps from this one.
		currencyname = substring;
		currencysymbal = symbol;
	}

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

    /*
     * Fragment that shows the income and expense totals per period and a chart of
     * income per category.
     */

    void Total_Last_quater(String expreResult) {
        // Parsing and summing happen on the UI thread as well as the view update.
        pieact.runOnUiThread(new Runnable() {
            public void run() {
                JSONArray jObj = null;
                // This local shadows the field of the same name; only the local is summed and
                // shown.
                Double thisexpensequartertotal = 0.0;
                String expreResult1 = expreResult;
                String start_last_quater1 = start_last_quater;
                String end_last_quater1 = end_last_quater;
                // A null or "null" result shows 0.00. A parse failure shows whatever was summed
                // before the failing record.
                if (expreResult1 != null && !expreResult1.equals("null") && !expreResult1.equals("null")) {
                    try {
                        jObj = new JSONArray(expreResult1);
                        for (int i = 0; i < jObj.length(); i++) {
                            JSONObject jsonobj = jObj.getJSONObject(i);
                            // Only the date range and the selected currency are checked here;
                            // account type is not.
                            if (jsonobj.has("Date") && WithIn_Range_quater(jsonobj.getString("Date").trim(), start_last_quater1, end_last_quater1) && isValidcurrnecy(jsonobj.getString("Currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString())) {
                                String expensedate = jsonobj.getString("Date");
                                String total_amount = jsonobj.getString("Toatl");
                                String category_name = jsonobj.getString("Category");
                                thisexpensequartertotal += jsonobj.getDouble("Toatl");
                            }
                        }
                    } catch (JSONException e12) {
                        e12.printStackTrace();
                    }

                }
                // Two decimals in the default locale, so 1234.5 shows as 1234.50 and the decimal
                // separator follows the device language.
                String strInDouble = String.format("%.2f", thisexpensequartertotal);
                String Amount = String.valueOf(strInDouble);
                ((TextView) container.findViewById(R.id.last_quater_month_value)).setText(Global.getCurrencySymbol(currencyname) + " " + Amount);
            }
        });
    }

    /**
     * This method gets the date range for this year.
     *
     * @return The date range for this year.
     */
    private DateRange setThisYearDateRange() {
        // The range is stored in the field as well as returned; Total_Cal_Income_Tabs ignores the
        // return value and reads the field.
        thisyeardaterange = new DateRange();

        Calendar sDate = Calendar.getInstance();

        sDate.set(Calendar.HOUR_OF_DAY, 0);
        sDate.set(Calendar.MINUTE, 0);
        sDate.set(Calendar.SECOND, 1);
        // Day 1 exists in every month, so setting the day before switching to January cannot roll
        // the date over.
        sDate.set(Calendar.DAY_OF_MONTH, sDate.getActualMinimum(Calendar.DAY_OF_MONTH));
        sDate.set(Calendar.MONTH, 0);
        thisyeardaterange.mStartDate = sDate.getTime();

        Calendar eDate = Calendar.getInstance();

        eDate.set(Calendar.HOUR_OF_DAY, 23);
        eDate.set(Calendar.MINUTE, 59);
        eDate.set(Calendar.SECOND, 59);
        // December is set before the day, so getActualMaximum reads December's length (31) rather
        // than the current month's.
        eDate.set(Calendar.MONTH, 11);
        eDate.set(Calendar.DAY_OF_MONTH, eDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        thisyeardaterange.mEndDate = eDate.getTime();

        return thisyeardaterange;
    }

    void Total_Cal_Income_Tabs(JSONArray jObj)throws Exception {
        // Day, month and year are separated by spaces, followed by a 12-hour time with an AM/PM
        // marker.
        String dateformat = "dd MM yyyy hh:mm:ss a";
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateformat, Locale.US);
        // Income timestamps are read as GMT. Locale.US makes the AM/PM marker parse the same on
        // every device language.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));
        //This Quarter
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        thisqudaterange = new DateRange();
        thisqudaterange.mStartDate = format.parse(start_first_quater);
        thisqudaterange.mEndDate = format.parse(end_first_quater);
        selecteddaterange = thisqudaterange;

        //Last Quarter
        lastqudaterange = new DateRange();
        lastqudaterange.mStartDate = format.parse(start_last_quater);
        lastqudaterange.mEndDate = format.parse(end_last_quater);
        // Each assignment replaces the previous one, so once this method returns selecteddaterange
        // is the current month range, and filterForDateRangeSelected uses that month unless the
        // range is set again.
        selecteddaterange = lastqudaterange;

        //This Month
        Calendar sDate = Calendar.getInstance();

        sDate.set(Calendar.HOUR_OF_DAY, 0);
        sDate.set(Calendar.MINUTE, 0);
        sDate.set(Calendar.SECOND, 1);
        sDate.set(Calendar.DAY_OF_MONTH, sDate.getActualMinimum(Calendar.DAY_OF_MONTH));

        Calendar eDate = Calendar.getInstance();

        eDate.set(Calendar.HOUR_OF_DAY, 23);
        eDate.set(Calendar.MINUTE, 59);
        eDate.set(Calendar.SECOND, 59);
        eDate.set(Calendar.DAY_OF_MONTH, eDate.getActualMaximum(Calendar.DAY_OF_MONTH));

        thismdaterange = new DateRange();
        thismdaterange.mStartDate = sDate.getTime();
        thismdaterange.mEndDate = eDate.getTime();

        selecteddaterange = thismdaterange;

        setThisYearDateRange();

        float sumthismonth = 0;
        float sumthisquater = 0;
        float sumlastquater = 0;
        float sumthisyear = 0;

        for (int i = 0; i < jObj.length(); i++) {
            try {
                JSONObject jsonobj = jObj.getJSONObject(i);
                Date incomedate = dateFormat.parse(jsonobj.getString("incomedate"));
                // A non-numeric total throws, and the catch below skips only that record.
                float amount = Float.parseFloat(jsonobj.getString("total"));

                // The four checks are independent, so a record from this month also counts toward
                // the quarter and year ranges that contain it.
                if (incomedate.compareTo(thismdaterange.mStartDate) >= 0 && incomedate.compareTo(thismdaterange.mEndDate) <= 0 && isValidAccountType(jsonobj.getString("accounttype"))) {
                    if (isValidcurrnecy(jsonobj.getString("currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString())) {
                        sumthismonth += amount;
                    }
                }

                if (incomedate.compareTo(thisqudaterange.mStartDate) >= 0 && incomedate.compareTo(thisqudaterange.mEndDate) <= 0 && isValidAccountType(jsonobj.getString("accounttype"))) {
                    if (isValidcurrnecy(jsonobj.getString("currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString())) {
                        sumthisquater += amount;
                    }
                }

                if (incomedate.compareTo(lastqudaterange.mStartDate) >= 0 && incomedate.compareTo(lastqudaterange.mEndDate) <= 0 && isValidAccountType(jsonobj.getString("accounttype"))) {
                    if (isValidcurrnecy(jsonobj.getString("currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString())) {
                        sumlastquater += amount;
                    }
                }

                if (incomedate.compareTo(thisyeardaterange.mStartDate) >= 0 && incomedate.compareTo(thisyeardaterange.mEndDate) <= 0 && isValidAccountType(jsonobj.getString("accounttype"))) {
                    if (isValidcurrnecy(jsonobj.getString("currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString())) {
                        sumthisyear += amount;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((TextView) container.findViewById(R.id.current_month_value)).setText(Global.getCurrencySymbol(currencyname) + " " + String.format("%.2f", sumthismonth) + "");
        ((TextView) container.findViewById(R.id.frst_quater_month_value)).setText(Global.getCurrencySymbol(currencyname) + " " + String.format("%.2f", sumthisquater) + "");
        ((TextView) container.findViewById(R.id.last_quater_month_value)).setText(Global.getCurrencySymbol(currencyname) + " " + String.format("%.2f", sumlastquater) + "");
        ((TextView) container.findViewById(R.id.current_year_value)).setText(Global.getCurrencySymbol(currencyname) + " " + String.format("%.2f", sumthisyear) + "");
    }

    void Total_Cal_Expense_Tabs(String expreResult) throws Exception {
        JSONArray jObj = null;
        // The field totals go back to zero first; otherwise a second call would add to the first
        // call's totals.
        thisexpensemonthtotal = 0;
        thisexpensequartertotal = 0;
        lastexpensequartertotal = 0;
        thisexpenseyeartotal = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String start_last_quater1 = start_last_quater;
        String end_last_quater1 = end_last_quater;
        Date date;
        JSONObject jsonobj;
        final String user_role = settings.getString("RoleName", "");

        // Any exception inside the loop ends it silently; the totals summed up to that record are
        // still shown.
        if (expreResult != null && !expreResult.equals("") && !expreResult.equals("null")) {
            try {
                jObj = new JSONArray(expreResult);
                for (int i = 0; i < jObj.length(); i++) {
                    jsonobj = jObj.getJSONObject(i);
                    if (jsonobj.has("Date")) {
                        // An empty role or BUSINESSOWNER can filter by employee through the
                        // spinner. Every other role always gets the unfiltered totals.
                        if (user_role.equals("") || user_role.equals("BUSINESSOWNER")) {
                            String category_name1 = (String) empspinner.getSelectedItem();
                            if (category_name1.equals("All Employees")) {
                                date = dateFormat.parse(jsonobj.getString("Date"));
                                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                                cal.setTime(date);
                                // Adds the amount when the expense date is in the current month.
                                if (jsonobj.has("Date") && isValidcurrnecy(jsonobj.getString("Currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString()) && isValidAccountType(jsonobj.getString("AccountType")) && isValidDatefor_Current_Month(jsonobj.getString("Date").trim())) {

                                    String total_amount = jsonobj.getString("Toatl");

                                    thisexpensemonthtotal += jsonobj.getDouble("Toatl");
                                }
                                if (jsonobj.has("Date") && WithIn_Range(jsonobj.getString("Date").trim(), start_first_quater, end_first_quater) && isValidAccountType(jsonobj.getString("AccountType")) && isValidcurrnecy(jsonobj.getString("Currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString())) {
                                    thisexpensequartertotal += jsonobj.getDouble("Toatl");
                                }
                                if (jsonobj.has("Date") && WithIn_Range_quater(jsonobj.getString("Date").trim(), start_last_quater1, end_last_quater1) && isValidAccountType(jsonobj.getString("AccountType")) && isValidcurrnecy(jsonobj.getString("Currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString())) {
                                    lastexpensequartertotal += jsonobj.getDouble("Toatl");
                                }
                                // The year total only compares the year with
                                // cStart_current_month1, which must be set before this runs.
                                if (cStart_current_month1.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && isValidAccountType(jsonobj.getString("AccountType")) && isValidcurrnecy(jsonobj.getString("Currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString())) {
                                    thisexpenseyeartotal += jsonobj.getDouble("Toatl");

                                }

                            }
                            // A single employee is selected: only that employee's expenses are added.
                            else {
                                date = dateFormat.parse(jsonobj.getString("Date"));
                                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                                cal.setTime(date);

                                // The selected spinner text is compared with the record's userId.
                                // A record without userId is compared with "", so it is never
                                // counted for a named employee.
                                if (jsonobj.has("Date") && isValidcurrnecy(jsonobj.getString("Currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString()) && isValidDatefor_Current_Month(jsonobj.getString("Date").trim()) && isValidAccountType(jsonobj.getString("AccountType")) && category_name1.equals(jsonobj.has("userId") ? jsonobj.getString("userId") : "")) {


                                    String total_amount = jsonobj.getString("Toatl");

                                    thisexpensemonthtotal += jsonobj.getDouble("Toatl");
                                }
                                if (jsonobj.has("Date") && WithIn_Range(jsonobj.getString("Date").trim(), start_first_quater, end_first_quater) && isValidcurrnecy(jsonobj.getString("Currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString()) && isValidAccountType(jsonobj.getString("AccountType")) && category_name1.equals(jsonobj.has("userId") ? jsonobj.getString("userId") : "")) {
                                    thisexpensequartertotal += jsonobj.getDouble("Toatl");

                                }
                                if (jsonobj.has("Date") && WithIn_Range_quater(jsonobj.getString("Date").trim(), start_last_quater1, end_last_quater1) && isValidcurrnecy(jsonobj.getString("Currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString()) && isValidAccountType(jsonobj.getString("AccountType")) && category_name1.equals(jsonobj.has("userId") ? jsonobj.getString("userId") : "")) {
                                    lastexpensequartertotal += jsonobj.getDouble("Toatl");
                                }
                                if (cStart_current_month1.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && isValidcurrnecy(jsonobj.getString("Currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString()) && isValidAccountType(jsonobj.getString("AccountType")) && category_name1.equals(jsonobj.has("userId") ? jsonobj.getString("userId") : "")) {
                                    thisexpenseyeartotal += jsonobj.getDouble("Toatl");
                                }
                            }
                        } else {
                            // Other roles: all expenses are added without an employee filter.
                            date = dateFormat.parse(jsonobj.getString("Date"));
                            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                            cal.setTime(date);
                            if (jsonobj.has("Date") && isValidcurrnecy(jsonobj.getString("Currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString()) && isValidAccountType(jsonobj.getString("AccountType")) && isValidDatefor_Current_Month(jsonobj.getString("Date").trim())) {
                                String total_amount = jsonobj.getString("Toatl");
                                thisexpensemonthtotal += jsonobj.getDouble("Toatl");
                            }
                            if (jsonobj.has("Date") && WithIn_Range(jsonobj.getString("Date").trim(), start_first_quater, end_first_quater) && isValidAccountType(jsonobj.getString("AccountType")) && isValidcurrnecy(jsonobj.getString("Currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString())) {
                                thisexpensequartertotal += jsonobj.getDouble("Toatl");
                            }
                            if (jsonobj.has("Date") && WithIn_Range_quater(jsonobj.getString("Date").trim(), start_last_quater1, end_last_quater1) && isValidAccountType(jsonobj.getString("AccountType")) && isValidcurrnecy(jsonobj.getString("Currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString())) {
                                lastexpensequartertotal += jsonobj.getDouble("Toatl");
                            }
                            if (cStart_current_month1.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && isValidAccountType(jsonobj.getString("AccountType")) && isValidcurrnecy(jsonobj.getString("Currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString())) {
                                thisexpenseyeartotal += jsonobj.getDouble("Toatl");
                            }
                        }
                    }
                }
            } catch (Exception e12) {
            }
        }
        // The totals live in fields that the Runnable reads when it runs on the UI thread, so this
        // method can be called from another thread.
        pieact.runOnUiThread(new Runnable() {
            public void run() {
                ((TextView) container.findViewById(R.id.last_quater_month_value)).setText(Global.getCurrencySymbol(currencyname) + " " + String.format("%.2f", lastexpensequartertotal) + "");
                ((TextView) container.findViewById(R.id.frst_quater_month_value)).setText(Global.getCurrencySymbol(currencyname) + " " + String.format("%.2f", thisexpensequartertotal) + "");
                ((TextView) container.findViewById(R.id.current_year_value)).setText(Global.getCurrencySymbol(currencyname) + " " + String.format("%.2f", thisexpenseyeartotal) + "");
                ((TextView) container.findViewById(R.id.current_month_value)).setText(Global.getCurrencySymbol(currencyname) + " " + String.format("%.2f", thisexpensemonthtotal) + "");
            }
        });
    }


    /**
     * Fills the chart lists with the income per category for the selected date range.
     */

    public void filterForDateRangeSelected(JSONArray jObj) {

        // Everything is cleared first, so the chart reflects only this call and never adds to an
        // earlier result.
        entriespiechart.clear();
        entries.clear();
        list1.clear();
        list12.clear();
        list_cat_split.clear();
        listcatforincome.clear();
        hmforincome.clear();
        hmincomecat.clear();
        String dateformat = "dd MM yyyy hh:mm:ss a";
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateformat, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));
        for (int i = 0; i < jObj.length(); i++) {
            try {
                JSONObject jsonobj1 = jObj.getJSONObject(i);
                Date incomedate = dateFormat.parse(jsonobj1.getString("incomedate"));
                if (incomedate.compareTo(selecteddaterange.mStartDate) >= 0 && incomedate.compareTo(selecteddaterange.mEndDate) <= 0) {
                    if (isValidcurrnecy(jsonobj1.getString("currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString()) && isValidAccountType(jsonobj1.getString("accounttype"))) {
                        String categoryname = jsonobj1.getString("incomecategory").trim();

                        // Totals add up per trimmed category name: "Salary" records of 100 and
                        // 50.5 give 150.5. The logo URL comes only from the first record seen for
                        // a category.
                        if (hmforincome.containsKey(categoryname)) {
                            double price = Double.parseDouble((String) jsonobj1.getString("total").trim());
                            final double previousPriceTotal = hmforincome.get(categoryname);
                            final double totalprice = previousPriceTotal + price;
                            hmforincome.put(categoryname, new Double(totalprice));

                        } else {
                            double price = Global.getDouble((String) jsonobj1.getString("total"));
                            hmincomecat.put(categoryname, (String) jsonobj1.getString("incomecategoryurl").trim());
                            hmforincome.put(categoryname, new Double(price));
                        }

                    }
                }
            } catch (Exception e) {
            }
        }

        final Set<String> keySet = hmforincome.keySet();
        final String[] arr = keySet.toArray(new String[keySet.size()]);

        for (int i = 0; i < arr.length; i++) {
            final SortCategory plateFormPojo = new SortCategory();
            plateFormPojo.categoryName = (String) arr[i];
            plateFormPojo.price = Global.getDouble(Global.formatDouble((hmforincome.get(arr[i]))));
            listcatforincome.add(plateFormPojo);
        }

        // After sorting, index 0 holds the largest total; the loop below uses that index as the
        // bar x value and the pie label, and it keeps list1, list_cat_split and list12 in the same
        // order.
        Collections.sort(listcatforincome);

        String logourl = "No Logo";
        for (int i = 0; i < listcatforincome.size(); i++) {
            double amountpercategory = listcatforincome.get(i).price;
            // Both maps get each new category in the same else branch, so this check holds for
            // every sorted category and logourl never carries over from the previous entry.
            if (hmincomecat.containsKey(listcatforincome.get(i).categoryName)) {
                // A JSON null read through getString arrives as the text "null", which is shown as
                // "No Logo".
                if ("null".equals(hmincomecat.get(listcatforincome.get(i).categoryName))) {
                    logourl = "No Logo";
                } else {
                    logourl = hmincomecat.get(listcatforincome.get(i).categoryName);
                }
            }
            list1.add(logourl);
            list_cat_split.add(listcatforincome.get(i).categoryName);

            entries.add(new BarEntry(i, (float) amountpercategory));
            entriespiechart.add(new PieEntry((float) amountpercategory, Integer.valueOf(i)));
            list12.add(amountpercategory);
        }

        // No categories hides the whole report. Fewer than six hides only the "more" option, so
        // five categories hide it and six show it.
        if (list1.size() == 0) {
            report_details.setVisibility(View.GONE);
            more_option_report.setVisibility(View.GONE);
        } else {
            if (list1.size() < 6) {
                more_option_report.setVisibility(View.GONE);
            } else {
                more_option_report.setVisibility(View.VISIBLE);
            }
            report_details.setVisibility(View.VISIBLE);
        }
        // Runs only after all the lists are refilled, so the chart and the adaptor read the same
        // data.
        LoadHighChart();
        reportAdaptor.notifyDataSetChanged();
    }

    /*
     * This fragment shows report periods (current month, current quarter, previous quarter, year), an
     * account-type picker and a category grid.
     */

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

	public void report_data() {
		entriespiechart.clear();
		entries.clear();
		list1.clear();
		list12.clear();
		list_cat_split.clear();
		total = 0;
		
		String sortStr;
		// Each cached receipt is read through the keys Date, AccountType, Currency, userId,
		// Category and "Toatl"; those names must match the cache exactly.
		String s = Global.readFile("cache", "callindex8");

		try {
			JSONArray jArray = new JSONArray(s);

			// Sum the receipt totals per category within the selected period
			HashMap<String, Double> categories = new HashMap<String, Double>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject object = jArray.getJSONObject(i);
				String str_date = object.getString("Date");
				SimpleDateFormat formatter = new SimpleDateFormat(
						"dd/MM/yyyy hh:mm:ss");
				Date date = (Date) formatter.parse(str_date);
				settings.getString("RoleName", "");
				// Both ends of the period are inclusive.
				if (date.compareTo(first_date) >= 0
						&& date.compareTo(last_date) <= 0
						&& isValidAccountType(object.getString("AccountType")
								.trim())
						&& isValidcurrnecy(
								object.getString("Currency").trim(),
								((TextView) container
										.findViewById(R.id.currencyselected))
										.getText().toString())
						&& isValidEmployee((object.has("userId") ? object
								.getString("userId") : ""))) {

					if (object.has("Category")) {
						sortStr = object.getString("Category").trim();
					
						// With category_split on, "Food::Lunch" is counted under "Food", so
						// subcategories add into their parent.
						if(category_split && sortStr.contains("::")){

							sortStr = sortStr.substring(0, sortStr.indexOf("::"));
						}

						double totalprice = 0;
						Double temp;
						if (categories.containsKey(sortStr)) {
							totalprice = categories.get(sortStr)
									+ Double.parseDouble(object.getString(
											"Toatl").trim());
							total += Global.getDouble(object
									.getString("Toatl"));
							temp = new Double(totalprice);
							categories.put(sortStr, temp);

						} else {
							totalprice = Global.getDouble(object
									.getString("Toatl"));
							total += totalprice;
							categories.put(sortStr, new Double(totalprice));
						}
					}
				} else if (date.compareTo(first_date) >= 0
						&& date.compareTo(last_date) <= 0
						&& isValidAccountType(object.getString("AccountType")
								.trim())
						&& isValidcurrnecy(
								object.getString("Currency").trim(),
								((TextView) container
										.findViewById(R.id.currencyselected))
										.getText().toString())
						&& isValidEmployee((object.has("userId") ? object
								.getString("userId") : ""))) { 
					// "All Employees" must match the spinner's item text exactly.
					String selectedEmployee_id = (String) empspinner.getSelectedItem();
					if(selectedEmployee_id.equals("All Employees"))
					{
						
						if (object.has("Category")) {
							
							sortStr = object.getString("Category").trim();
						
							if(category_split && sortStr.contains("::")){

								sortStr = sortStr.substring(0, sortStr.indexOf("::"));
							}
							
							
							double totalprice = 0;
							Double temp;
							
							if (categories.containsKey(sortStr)) {
								totalprice = categories.get(sortStr)
										+ Double.parseDouble(object.getString(
												"Toatl").trim());
								total += Global.getDouble(object
										.getString("Toatl"));
								temp = new Double(totalprice);
								categories.put(sortStr, temp);

							} else {
								totalprice = Global.getDouble(object
										.getString("Toatl"));
								total += totalprice;
								categories.put(sortStr, new Double(totalprice));
							}
						}	
					}
					
          else if(selectedEmployee_id.equals(object.has("userId") ? object
								.getString("userId") : "")){
						if (object.has("Category")) {
							sortStr = object.getString("Category").trim();
							
							if(category_split && sortStr.contains("::")){

								sortStr = sortStr.substring(0, sortStr.indexOf("::"));
							}
							double totalprice = 0;
							Double temp;
							
							if (categories.containsKey(sortStr)) {
								totalprice = categories.get(sortStr)
										+ Double.parseDouble(object.getString(
												"Toatl").trim());
								total += Global.getDouble(object
										.getString("Toatl"));
								temp = new Double(totalprice);
								categories.put(sortStr, temp);

							} else {
								totalprice = Global.getDouble(object
										.getString("Toatl"));
								total += totalprice;
								categories.put(sortStr, new Double(totalprice));
							}
						}	
					}
					
				}
			}

			String htmlData = "";
			String tempsortStr = "";
			Set<String> keySet = null;
			double temptotal = 0;
			// A category deselected in the picker is removed from the map and its amount taken off
			// the total, so percentages are computed over the selected categories only.
			if (isCategoryChanged) {
				// Drop the deselected categories and sort the rest by amount
				listcategory = new ArrayList<SortCategory>();
				// elements and selections are parallel arrays: selections[i] says whether
				// elements[i] stays in the chart.
				for (int i = 0; i < elements.length; i++) {
					if (!selections[i]) {
						temptotal = categories.remove(elements[i]);
						total -= temptotal;
					} else {
						SortCategory objSortItem = new SortCategory();
						objSortItem.categoryName = elements[i];
						objSortItem.price = (Double) categories
								.get(elements[i]);
						listcategory.add(objSortItem);
					}

				}
				arryofstring = new String[listcategory.size()];				
				Collections.sort(listcategory);
				for (int i = 0; i < listcategory.size(); i++) {
					arryofstring[i] = listcategory.get(i).categoryName;
				}  
				// The chart counts as valid only while every category is still selected.
				if (arryofstring.length == elements.length) {
					isvalidedchart = true;
				} else  {
					isvalidedchart = false;
				}
				// Cleared so the next refresh rebuilds the category list from the data instead of
				// reapplying the old selection.
				isCategoryChanged = false;
			} else {
				isvalidedchart = true;
				listcategory = new ArrayList<SortCategory>();
				keySet =categories.keySet();
				arryofstring=(String[])keySet.toArray(new String[keySet.size()]);
				for (int i = 0; i < arryofstring.length; i++) {
					SortCategory objSortItem = new SortCategory();
					objSortItem.categoryName = arryofstring[i];
					objSortItem.price = (Double) categories
							.get(arryofstring[i]);
					listcategory.add(objSortItem);
				}
				arryofstring = new String[listcategory.size()];				
				Collections.sort(listcategory);
				for (int i = 0; i < listcategory.size(); i++) {
					arryofstring[i] = listcategory.get(i).categoryName;
				}  
				// The sorted names become the picker's choices, all selected, so later selections
				// line up with this order.
				elements = arryofstring;
				selections = new boolean[elements.length];
				for (int i = 0; i < elements.length; i++) {
					selections[i] = true;
					
				}
				
			}
			currencyname = ((TextView) container
					.findViewById(R.id.currencyselected)).getText().toString();
			// Arrays.binarySearch needs Global.mCurrencyNames sorted ascending, or a listed
			// currency may not be found.
			if(Arrays.binarySearch(Global.mCurrencyNames,currencyname) >= 0)
				currencysymbal = Global.getCurrencySymbol(currencyname);
			// Below API 11 the symbol is percent-encoded, so "$" becomes "%24".
			if(currentapiVersion<11)
	    	{
	    		currencysymbal =  URLEncoder.encode(currencysymbal);
	    	}
			hifhchartdataset = "[";

			chart_categories = "['";

			String chartcolor[] = { "3072F3", "7777CC", "008000", "80C65A",
					"FF9900", "FFCC33", "C2BDDD", "FFFF88", "49188F", "990066",
					"A02B00", "65D8D8", "95E3F7", "000000" };
			double highestamount = 0;
			for (int i = 0; i < arryofstring.length; i++) {
				double categorytotal = (Double) categories.get(arryofstring[i]);
				if(highestamount < categorytotal){
					highestamount = categorytotal;
				}
				// For example 25 of a 200 total gives 12.5; 0 of a 0 total gives NaN, which is
				// shown as 0.
				float percentage = (float) (categorytotal / total * 100);
				if (Double.isNaN(percentage)) {
					percentage = 0;
				}
				String legenndcolor;
				// The offset grows by 2 per row, so the entry at i = 3 gets ",000000,0,6,12,-1".
				legenndcolor = ",000000" + ",0," + (i * 2) + ",12" + ",-1";

				// Every entry but the last is followed by a separator
				if ((i + 1) < (arryofstring.length))
				{
					htmlData += "t" + arryofstring[i] + " "
							+ String.format("%.2f", categorytotal)
							+ currencysymbal + "("
							+ String.format("%.2f", percentage) + "% )"
							+ legenndcolor + "|";
					tempsortStr += "0," + String.format("%.2f", categorytotal)
							+ ",";
					chart_categories += arryofstring[i] + "','";
					// Colours repeat after 14 categories: i = 14 reuses the first one.
					color_category = ("'#" + chartcolor[i % chartcolor.length])
							+ "',";
					hifhchartdataset += "{name:'" + arryofstring[i] + " "
							+ String.format("%.2f", categorytotal)
							+ currencysymbal + "("
							+ String.format("%.2f", percentage) + "% )"
							+ "',y:" + categorytotal + ",color:'#"
							+ chartcolor[i % chartcolor.length] + "'},";

			// A "Title::Name" label is shortened to the title's first letter and at most 7 name
			// characters, so "Travel::Airfare Tickets" becomes "T...::Airfare...".
			String seperate_cate = arryofstring[i]; 
			if(seperate_cate.contains("::")){
			String splitTitle = seperate_cate.split("::")[0];
			String spliteName = seperate_cate.split("::")[1];
			if(spliteName.length()>7)
			{
				String spliteName2 = spliteName.substring(0, 7)+"...";
				spliteName = spliteName2;
			}
		list_cat_split.add(splitTitle.substring(0,1)+"..."+"::"+spliteName);
	}else
		list_cat_split.add(seperate_cate);
		
	

				list1.add(arryofstring[i]);
				list12.add(categorytotal);
				float i1 = (float) categorytotal;
				// The bar's x value is its position in the sorted order, so bars run from largest
				// to smallest.
				entries.add(new BarEntry(i, i1));
				// Slice sizes use the magnitude, so a negative category total still draws as a
				// positive slice.
				entriespiechart.add(new PieEntry(Math.abs(i1),
						arryofstring[i]));
			} else {
				// The last entry has no trailing separator, and "]" closes the chart dataset.
				htmlData += "t" + arryofstring[i] + " "
						+ String.format("%.2f", categorytotal)
						+ currencysymbal + "("
						+ String.format("%.2f", percentage) + "% )"
						+ legenndcolor;

				tempsortStr += "0," + String.format("%.2f", categorytotal);
				chart_categories += arryofstring[i] + "','";
				hifhchartdataset += "{name:'" + arryofstring[i] + " "
						+ String.format("%.2f", categorytotal)
						+ currencysymbal + "("
						+ String.format("%.2f", percentage) + "% )"
						+ "',y:" + categorytotal + ",color:'#"
						+ chartcolor[i % chartcolor.length] + "'}]";

			String seperate_cate = arryofstring[i]; 
		if(seperate_cate.contains("::")){
				String splitTitle = seperate_cate.split("::")[0];
				String spliteName = seperate_cate.split("::")[1];
				if(spliteName.length()>7)
				{
					String spliteName2 = spliteName.substring(0, 7)+"...";
					spliteName = spliteName2;
				}
			list_cat_split.add(splitTitle.substring(0,1)+"..."+"::"+spliteName);
		}else
			list_cat_split.add(seperate_cate);
				
	
				list1.add(arryofstring[i]);
				list12.add(categorytotal);
				float i1 = (float) categorytotal;
				entries.add(new BarEntry(i, i1));
				entriespiechart.add(new PieEntry(Math.abs(i1),
						arryofstring[i]));
			}

		}

		message = s;
		bm3DPie = null;
		
		scrollView.scrollTo(0, 0);
		 scrollView.pageScroll(ScrollView.FOCUS_UP); 
		scrollView.smoothScrollTo(0, 0);
		// With no categories the details and the more-options link are hidden; the link appears
		// only when there are more than 5 categories.
		if(list1.size()==0)
		{
			report_details.setVisibility(View.GONE);
			more_option_report.setVisibility(View.GONE);
		}else
		{
			if(list1.size()<=5)
			{
				more_option_report.setVisibility(View.GONE);
			}else
			more_option_report.setVisibility(View.VISIBLE);
			report_details.setVisibility(View.VISIBLE);
		}
		
		if (message == null) {
			message = "";
		}

			if (s.equalsIgnoreCase("0.00")) {
				catagory();
				LoadHighChart();
				((LinearLayout) container
						.findViewById(R.id.current_month_layout))
						.setClickable(true);

				((LinearLayout) container
						.findViewById(R.id.first_quarter_layout))
						.setClickable(true);
				((LinearLayout) container
						.findViewById(R.id.last_quarter_layout))
						.setClickable(true);
				((ImageView) container.findViewById(R.id.selectMonth))
						.setClickable(true);
				((LinearLayout) container
						.findViewById(R.id.current_year_layout))
						.setClickable(true);
			}else if (message != null) {
        
				// An expired session only shows the server text; the chart, the export buttons and
				// the period selectors are left as they were.
				if (message
						.toLowerCase().contains("session has been expired.!!")) {
					Toast.makeText(pieact,
							message, Toast.LENGTH_LONG)
							.show();
			

				} else {
					catagory();
					LoadHighChart();
					if(Arrays.binarySearch(Global.mCurrencyNames, currencyname) >= 0)
					{
						
						
						((TextView)container.findViewById(R.id.totalexp)).setText(String.format("%.2f", total)+Global.getCurrencySymbol(currencyname));
					}
					((ImageView) container.findViewById(R.id.pdfgeneration)).setEnabled(true);
				((ImageView) container.findViewById(R.id.xlsgeneration)).setEnabled(true);
				((ImageView) container.findViewById(R.id.emailgeneration)).setEnabled(true);
				((ImageView) container.findViewById(R.id.im_chat_option)).setEnabled(true);
				((ImageView) container.findViewById(R.id.create)).setEnabled(true);
				
				((ImageView) container.findViewById(R.id.emailgeneration)).setAlpha(500);
				((ImageView) container.findViewById(R.id.pdfgeneration)).setAlpha(500);
				((ImageView) container.findViewById(R.id.xlsgeneration)).setAlpha(500);
				((ImageView) container.findViewById(R.id.im_chat_option)).setAlpha(500);
				((ImageView) container.findViewById(R.id.create)).setAlpha(500);

					((LinearLayout) container
							.findViewById(R.id.current_month_layout))
							.setClickable(true);

					((LinearLayout) container
							.findViewById(R.id.first_quarter_layout))
							.setClickable(true);
					((LinearLayout) container
							.findViewById(R.id.last_quarter_layout))
							.setClickable(true);
					((ImageView) container.findViewById(R.id.selectMonth))
							.setClickable(true);
					((LinearLayout) container
							.findViewById(R.id.current_year_layout))
							.setClickable(true);
				}
			}

		} catch (Exception e) {
			// Any parse or lookup failure ends the refresh here, so the lists keep only the rows
			// handled before it.
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * Rebuilds the receipt list from the cached "callindex22" data, whose first element is the
	 * receipt array. Only the date range and the selected currency filter rows here; account type
	 * and employee are not checked.
	 */
	public void report_generation() {
		datavalue.clear();
		
		String result = Global.readFile("cache", "callindex22");

		if (result != null || result != "") {
			mTempReceiptList = new ArrayList<InboxItem>();
			sortTotalValue = new ArrayList<SortValue>();
			JSONArray menuItemArray;
			try {
				JSONArray jArray = new JSONArray(result);
				menuItemArray = jArray.getJSONArray(0);
				for (int i = 0; i < menuItemArray.length(); i++) {
					JSONObject row = menuItemArray.getJSONObject(i);
					Date tempdate = Global.getInboxItem(
							menuItemArray.getJSONObject(i)).date;

					if (tempdate.compareTo(first_date) >= 0
							&& tempdate.compareTo(last_date) <= 0
							&& isValidcurrnecy(
									row.getString("currency").trim(),
									((TextView) container
											.findViewById(R.id.currencyselected))
											.getText().toString())
							) {
						// A receipt that fails to convert is logged and skipped, and the raw cache
						// text is kept in message.
						try {
							InboxItem objInboxItem = Global
									.getInboxItem(menuItemArray
											.getJSONObject(i));
							SortValue obj = new SortValue();
							obj.inboxitem = Global
									.getInboxItem(menuItemArray
											.getJSONObject(i));
							obj.price = Double.parseDouble(Global.formatDouble(objInboxItem.total));
							sortTotalValue.add(obj);

							mTempReceiptList.add(objInboxItem);

						}

						catch (Exception e) {
							message = result;
							ThrowableExtension.printStackTrace(e);
						}

						// Oldest receipts first, undated ones before all others
						Collections.sort(mTempReceiptList,
								new Comparator<InboxItem>() {

									public int compare(InboxItem e1,
											InboxItem e2) {

										if (e1.date == null)
											return (e2.date == null) ? 0 : -1;
										if (e2.date == null)
											return 1;

										return e1.date.compareTo(e2.date);
									}

								});

					}
				}
				// datavalue refers to the same list object as mTempReceiptList, not a copy, and
				// being static it is shared by every instance.
				datavalue = mTempReceiptList;
			} catch (Exception e) {
				message = result;
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from an earlier inflation or from the host activity from
        // being added twice when the menu is rebuilt.
        menu.clear();
        inflater.inflate(R.menu.report_menu, menu);
        report_refresh = menu.findItem(R.id.refresh);
        // From here on settings, mContext and container are dereferenced; they start as null, so
        // they must be set before the menu is created.
        switchAB = (SwitchCompat) menu.findItem(R.id.switchId).getActionView().findViewById(R.id.switchAB);

        RelativeLayout layout=(RelativeLayout)menu.findItem(R.id.currency).getActionView();
        img_report=(ImageView)layout.findViewById(R.id.img_report);

        // The default currency only sets the logo until the user picks one in the dialog, which
        // clears this flag.
        if (firsttime_currency)
            setCurrencyLogocurrency(settings.getString("Default Currency","USD"));


        img_report.setOnClickListener(new View.OnClickListener()     {
            @Override
            public void onClick(View v) {
                firsttime_currency=false;
                final String[] items = Global.mCurrencyNames;
                // Arrays.sort works in place, so this reorders the shared Global.mCurrencyNames
                // array itself and every later reader sees it sorted; items is the same array, not
                // a copy.
                Arrays.sort(items);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Currency");
                // indexOf gives -1 when the shown currency is not in the list, and a checked index
                // of -1 opens the dialog with no item selected.
                int index= Arrays.asList(items).indexOf(((TextView)container.findViewById(R.id.currencyselected)).getText());
                builder.setSingleChoiceItems(items,index, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setCurrencyLogocurrency(items[which]);
                        ((TextView)container.findViewById(R.id.currencyselected)).setText(items[which]);
                        dialog.dismiss();

                        // Recomputes the expense totals in the newly chosen currency from the
                        // cached callindex8 data; any failure, such as a missing cache file, is
                        // swallowed and the chart stays as it was.
                        try {

                            String result = Global.readFile("cache", "callindex8");
                            Total_Cal_Expense_Tabs(result);
                            report_data();
                        }catch (Exception e){}

                    }

                });

                AlertDialog dialog = builder.create();
                dialog.show();



            }
        });


        // The report type defaults to expensereport and is written back either way, so the
        // preference is always set explicitly after the menu is built.
        SharedPreferences.Editor editor = settings.edit();


        if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
            switchAB.setChecked(true);
            editor.putString("reportype", "expensereport");
            editor.commit();
            setSpinnerorAcctype();

            String roletype = settings.getString("RoleName", "");
            // A business owner on the expense report gets no currency picker; it is shown again
            // only when switching to income.
            if (!roletype.equals("") && roletype.equals("BUSINESSOWNER")) {

                img_report.setVisibility(View.GONE);
            }
        }
        else
        {
            editor.putString("reportype", "incomereport");
            editor.commit();
            switchAB.setChecked(false);
        }

        switchAB.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                final SharedPreferences.Editor editor = settings.edit();

                // Switch changes are acted on only while refresh_icon is "show"; in any other
                // state the toggle does nothing to the report, the title or the stored report
                // type.
                if (refresh_icon.equalsIgnoreCase("show")) {

                    String Roletype = settings.getString("RoleName", "");

                    // Only users with a role other than EMPLOYEE on a free plan are stopped here;
                    // an empty role or an employee goes straight to the normal expense or income
                    // switch below.
                    if (!Roletype.equals("") && !Roletype.equals("EMPLOYEE") && (settings.getString("planType", "FREE").equals("FREE") ||
                            settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType","FREE").equals("ACCOUNTANTFREE"))) {

                        // For Trial acccount navigate to Sign Up page
                        if (settings.getBoolean("isTrialAccount", false)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                            // set title
                            builder.setTitle("Caution");

                            // set dialog message
                            builder.setMessage("Please Sign Up to Upgrade")
                                    .setPositiveButton("Sign up", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Global.addEmail(mContext);
                                        }
                                    })
                                    .setNegativeButton("Cancel", null);

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            if (getResources().getBoolean(R.bool.prod))
                                AppEventsLogger.newLogger(getActivity().getApplicationContext()).logEvent("PURCHASE_REPORTPAGE");

                            if (settings.getString("planType", "FREE").equals("BUSINESSFREE") ||
                                    settings.getString("planType", "FREE").equals("BUSINESSBASIC")) {
                                Global.showUpgradeDialog(mContext, "BUSINESSBASIC", "Please upgrade to BUSINESSBASIC/BUSINESSPLUS type to use income report. Tap to select the option");
                            } else if (settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                                Global.showUpgradeDialog(mContext, "ACCOUNTANTFREE", "Please upgrade to ACCOUNTANTPLUS/ACCOUNTANTPRO type to use income report. Tap to select the option");
                            } else if (settings.getString("planType", "FREE").equals("FREE") ||
                                    settings.getString("planType", "FREE").equals("BASIC")) {
                                Global.showUpgradeDialog(mContext, "BASIC", "Please upgrade to PLUS/PRO type to use income report. Tap to select the option");
                            }

                            // Turning the switch back on keeps a locked user on the expense report
                            // whatever they tapped, and the title is reset to match just below.
                            switchAB.setChecked(true);

                            if (!Roletype.equals("") && Roletype.equals("BUSINESSOWNER")) {
                                empspinner.setVisibility(View.VISIBLE);
                                container.findViewById(R.id.empspilayout).setVisibility(View.VISIBLE);
                                img_report.setVisibility(View.GONE);
                            }
                        }
                        getActivity().setTitle("Expense Report");

                    } else {
                        if (isChecked) {
                            getActivity().setTitle("Expense Report");

                            String result = Global.readFile("cache", "callindex8");
                            editor.putString("reportype", "expensereport");
                            editor.commit();
                            try {
                                Total_Cal_Expense_Tabs(result);
                                report_data();


                                if (!Roletype.equals("") && ( Roletype.equals("BUSINESSOWNER"))) {
                                    empspinner.setVisibility(View.VISIBLE);
                                    container.findViewById(R.id.empspilayout).setVisibility(View.VISIBLE);
                                    img_report.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            // The income report is drawn from the cached callindex32 file when it
                            // exists; without it the list is loaded from scratch instead.
                            boolean isIncomeJSONExist=new File(Global.extStorageDirectory + "/" + Global.APP_FOLDER + "/cache/callindex32.txt").isFile();

                            if (isIncomeJSONExist) {
                                reportResult = Global.readFile("cache", "callindex32");
                                try {
                                    incomeArray = new JSONArray(reportResult);
                                    Total_Cal_Income_Tabs(incomeArray);
                                    filterForDateRangeSelected(incomeArray);
                                } catch (Exception e) {

                                }
                            }
                            else
                            {
                                loadinitiallist();
                            }


                            if (!Roletype.equals("") && Roletype.equals("BUSINESSOWNER")) {
                                empspinner.setVisibility(View.GONE);
                                container.findViewById(R.id.empspilayout).setVisibility(View.GONE);
                                img_report.setVisibility(View.VISIBLE);
                            }

                            // The stored report type is written on every switch so the next menu
                            // build restores the same report.
                            editor.putString("reportype", "incomereport");
                            editor.commit();
                            getActivity().setTitle("Income Report");
                        }

                    }

                }

            }

        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case R.id.refresh:
                // Refresh reloads the month series only while refresh_icon is "show"; otherwise a
                // non-cancelable notice tells the user data is still loading.
                if (disableBtnFrstTime) {
                    if (refresh_icon.equalsIgnoreCase("show"))
                        addMonthSeries(true);
                    else
                    {
                        AlertDialog.Builder alertDialog= new AlertDialog.Builder(mContext);
                        alertDialog.setMessage("Please wait report data is loading...");
                        alertDialog.setPositiveButton("close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.create().show();
                    }
                }
                break;
            case R.id.mapview:
                startMapIntent();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows only the tiers above the given plan: free plans list basic, plus and pro, basic plans
     * list plus and pro, and any other plan name lists just pro.
     */
    private void showUpgradeDialog(String planName, String message, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String plan_name = planName;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.report_alert, null);
        final TextView messagealert = (TextView) layout.findViewById(R.id.message_alert);
        final LinearLayout basic_text = (LinearLayout) layout.findViewById(R.id.basic_alert);
        final LinearLayout plus_text = (LinearLayout) layout.findViewById(R.id.plus_alert);
        final LinearLayout pro_text = (LinearLayout) layout.findViewById(R.id.pro_alert);


        if (planName.equals("FREE") || planName.equals("BUSINESSFREE") || planName.equals("ACCOUNTANTFREE")) {

            messagealert.setText(message);
            basic_text.setVisibility(View.VISIBLE);
            plus_text.setVisibility(View.VISIBLE);
            pro_text.setVisibility(View.VISIBLE);

        } else if (planName.equals("BASIC") || planName.equals("BUSINESSBASIC")) {
            messagealert.setText(message);
            basic_text.setVisibility(View.GONE);
            plus_text.setVisibility(View.VISIBLE);
            pro_text.setVisibility(View.VISIBLE);

        } else {
            messagealert.setText(message);
            basic_text.setVisibility(View.GONE);
            plus_text.setVisibility(View.GONE);
            pro_text.setVisibility(View.VISIBLE);

        }
        builder.setView(layout);
        builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getResources().getBoolean(R.bool.prod))
                    AppEventsLogger.newLogger(getActivity().getApplicationContext()).logEvent("PURCHASE_REPORTPAGE");

                // The chosen plan is passed on with an empty message; the message given to this
                // method appears only in this dialog.
                Global.showUpgradeDialog(context, plan_name, "");
            }
        });
        builder.setNegativeButton("Cancel", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Appends the thirteen bar colors in order bar1 to bar13. Each call adds thirteen more, so a
     * second call repeats the palette rather than replacing it. getContext() is null while the
     * fragment is detached, so this must run while it is attached.
     */
    public void chart_colors() {
        colors.add(ContextCompat.getColor(getContext(), R.color.bar1));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar2));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar3));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar4));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar5));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar6));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar7));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar8));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar9));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar10));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar11));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar12));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar13));

    }

    /**
     * Builds the income report PDF from the cached income JSON. It keeps entries inside the
     * selected date range whose currency matches the one selected in the view and whose account
     * type passes isValidAccountType. mContext, container and selecteddaterange must be set before
     * this runs.
     */
    private void PdfIncome() {

        ArrayList<IncomeItem> incomelist=new ArrayList<IncomeItem>();
        incomelist.clear();
        ArrayList userlist = new ArrayList<String>();
        JSONArray  jsonArray=null;
        JSONObject obj=null;
        IncomeItem incomeitems;
        float total = 0;
        SimpleDateFormat idf=null;
        PdfPTable othertable=new PdfPTable(1);
        Font f=new Font();
        f.setSize(8);
        try {
            PdfPTable logoTable=null;
            Document document=null;
            // Eight columns, with one relative width for each header cell added below.
            PdfPTable pdfdetails=new PdfPTable(8);
                pdfdetails.setWidthPercentage(110);
                pdfdetails.setWidths(new float[]{10, 20, 22,20,20,18,15,15});
                 othertable.getDefaultCell().setBorder(0);
                 othertable.setWidthPercentage(100);
                 PdfPTable additinaltotal=new PdfPTable(1);
                 additinaltotal.getDefaultCell().setBorder(0);
                 additinaltotal.setWidthPercentage(100);
                 PdfPCell cell = new PdfPCell(new Phrase("Income Details"));
                 cell.setColspan(11);
                 cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                 cell.setUseBorderPadding(true);
                 cell.setBorderWidthTop(1.5f);
                 cell.setBorderWidthLeft(1.5f);
                 cell.setBorderWidthRight(1.5f);
                 cell.setBorderColor(BaseColor.BLACK);
                 pdfdetails.addCell(cell);
                 BaseFont bf= BaseFont.createFont(BaseFont.TIMES_ROMAN, BaseFont.CP1252, true);
                 Font f1=new Font(bf,12);
                 // The header cells must stay in the same order as the data cells added for each
                 // income row.
                 PdfPCell cell1 = new PdfPCell(new Phrase("No",f1));
                 cell1.setUseBorderPadding(true);
                 cell1.setBorder(0);
                 cell1.setBorderWidthTop(0.5f);
                 cell1.setBorderWidthRight(0.5f);
                 cell1.setBorderWidthLeft(1.5f);
            cell1.setBorderColor(BaseColor.BLACK);
                 pdfdetails.addCell(cell1);
                 PdfPCell cell2 = new PdfPCell(new Phrase("Income Info",f1));
                 cell2.setUseBorderPadding(true);
                 cell2.setBorder(0);
                 cell2.setBorderWidthTop(0.5f);
                 cell2.setBorderWidthRight(0.5f);
                 cell2.setBorderColor(BaseColor.BLACK);
                 pdfdetails.addCell(cell2);
                 PdfPCell cell3 = new PdfPCell(new Phrase("Income Date",f1));
                 pdfdetails.addCell(cell3);
                 PdfPCell cell4 = new PdfPCell(new Phrase("Account Type",f1));
                 pdfdetails.addCell(cell4);
                 PdfPCell cell5 = new PdfPCell(new Phrase("Category",f1));
                 pdfdetails.addCell(cell5);
                 PdfPCell cell6 = new PdfPCell(new Phrase("Notes",f1));
                 pdfdetails.addCell(cell6);
                 PdfPCell cell7 = new PdfPCell(new Phrase("Total",f1));
                 pdfdetails.addCell(cell7);
                 PdfPCell cell8 = new PdfPCell(new Phrase("User ID",f1));
                 pdfdetails.addCell(cell8);
                 PdfPTable mainTable=new PdfPTable(2);
                 mainTable.setWidthPercentage(100);
            mainTable.setWidths(new float[]{50,50});
                 mainTable.getDefaultCell().setBorder(0);
                 logoTable=new PdfPTable(1);
                 Paragraph url=new Paragraph();
                 Font f5 = FontFactory.getFont(FontFactory.TIMES_ROMAN, 12, Font.BOLD);
                 SharedPreferences settings = mContext.getSharedPreferences("Settings", mContext.MODE_PRIVATE);
            PdfPCell logocell;
            // Any failure while preparing the logo falls back to a plain text cell
            try {
                // Only these plan types can use an uploaded business logo. All other plans get the
                // app icon.
                if(settings.getString("planType", "FREE").equals("PLUS")||settings.getString("planType", "FREE").equals("PRO")||
                        settings.getString("planType", "FREE").equals("BUSINESSPLUS")||
                        settings.getString("planType", "FREE").equals("BUSINESSPRO")||settings.getString("planType", "FREE").equals("ACCOUNTANTPRO") ||
                        settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                    if(settings.getBoolean("uploadbusinesslogo", false)) {
                         String businesslogo =null;
                         // Online, the logo comes from the URL held by MainActivity. Offline, it
                         // falls back to the local PNG path.
                         if (Global.dc.isConnectingToInternet() == true) {
                             if (MainActivity.businessLogoURL == null || MainActivity.businessLogoURL.equals("")) {
                                 businesslogo = null;
                             } else {
                                 businesslogo= MainActivity.businessLogoURL;
                             }
                         } else {
                             businesslogo = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/numreceiptnewlogo.png";
                         }

                        Image image = Image.getInstance(businesslogo);
                        // The logo is forced to an 80 by 80 box, whatever its aspect ratio.
                        image.scaleAbsolute(80f, 80f);
                        image.setAlignment(Element.ALIGN_RIGHT);
                        logocell = new PdfPCell(image);

                    }else {
                         // The launcher icon is written out once. An existing file is kept and
                         // reused on later runs. PNG is lossless, so the quality value 100 is
                         // ignored.
                         String url1 = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/numreceiptnewlogo.png";

                        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.launcher_icon);
                        File file = new File(url1);
                        if (!file.exists()) {
                            FileOutputStream fos = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                        }


                        Chunk chunk = new Chunk("https://www.company.example",f5);

                        url.add(chunk);

                        Image image = Image.getInstance(url1);
                        image.scaleAbsolute(80f, 80f);
                        image.setAlignment(Element.ALIGN_RIGHT);
                        logocell = new PdfPCell(image);

                    }

                }
                else {
                    String path = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/numreceiptnewlogo.png";

                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.launcher_icon);
                    File file = new File(path);
                    if (!file.exists()) {
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    }


                    Chunk chunk = new Chunk("https://www.company.example",f5);

                    url.add(chunk);

                    Image image = Image.getInstance(path);
                    image.scaleAbsolute(80f, 80f);
                    image.setAlignment(Element.ALIGN_RIGHT);
                    logocell = new PdfPCell(image);
                }
            } catch (Exception e) {
                logocell = new PdfPCell(new Phrase("NumReceipt"));
            }
            // Every branch above, including the catch, assigns logocell, so it is set by the time
            // it reaches here.
            logocell.setBackgroundColor(BaseColor.WHITE);
            logocell.setHorizontalAlignment(Element.ALIGN_LEFT);
                 logocell.setBorder(0);
                 logoTable.addCell(logocell);
            String pdfusername = MainActivity.sUsername;
            SimpleDateFormat lastupdate = new SimpleDateFormat("dd-MMM-yyyy");
            // selecteddaterange must be non-null here. Its bounds are used both for the header
            // text and for filtering.
            Date strStartDate=selecteddaterange.mStartDate;
            Date strEndDate=selecteddaterange.mEndDate;
            idf = new SimpleDateFormat("dd MM yyyy hh:mm:ss a");
            PdfWriter writer =null;
            // Each run writes to the same fixed path and overwrites the previous report.
            pdfstoredlocation = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/Numreceipt_Report.pdf";
            document = new Document();
            writer = PdfWriter.getInstance(document, new FileOutputStream(pdfstoredlocation));
            // The watermark event is registered before open so that every page of a free-tier
            // report ends with it.
            if (settings.getString("planType", "FREE").equals("FREE")||settings.getString("planType", "FREE").equals("BUSINESSFREE")
                    ||settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                writer.setPageEvent(new MyPdfPageEventHelper());
            }
            document.open();
            Chunk c8 = new Chunk("\n\nEmail\t  : ", f5);
            url.add(c8);
            Chunk chunk8 = new Chunk(pdfusername, f);
            url.add(chunk8);
            Chunk cFrom = new Chunk("\nFrom Date : ", f5);
            url.add(cFrom);
            // Replacing the time part with a space leaves the pattern "dd-MMM-yyyy " with a
            // trailing space. The end-date pattern below drops the time part completely.
            String fromdat = datformat.replace(" hh:mm:ss a", " ");
            SimpleDateFormat display = new SimpleDateFormat(fromdat);
            showstartdate = display.format(strStartDate);
            Chunk chunk6 = new Chunk(showstartdate, f);
            url.add(chunk6);
            Chunk c9 = new Chunk("\nTo date   : ", f5);
            url.add(c9);
            String todat = datformat.replace(" hh:mm:ss a", "");
            SimpleDateFormat display1 = new SimpleDateFormat(todat);
            showenddate = display1.format(strEndDate);
            Chunk chunk7 = new Chunk(showenddate, f);
            url.add(chunk7);
            userlist.add(MainActivity.sUsername);

            // Cached dates are parsed as 12-hour time with an AM/PM marker, so the US locale is
            // needed to match the marker text. The GMT zone makes these instants the ones compared
            // with the selected range below.
            SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MM yyyy hh:mm:ss a", Locale.US);
            mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));
			// Unparsable cache content throws here and goes to the JSONException handler, so no
			// PDF is finished.
			reportResult = Global.readFile("cache","callindex32");
                    jsonArray = new JSONArray(reportResult);
                    // Each entry has its own catch, so a malformed or unparsable entry is skipped
                    // and the rest still count.
                    for(int t=0;t<jsonArray.length();t++){
                        IncomeItem income;
                        Float totalincome;
						try {
							obj = jsonArray.getJSONObject(t);
							Date incomedate =mDateFormat.parse(obj.getString("incomedate"));
							totalincome =Float.parseFloat(obj.getString("total"));
							// Both range ends are inclusive: an entry stamped exactly at the start
							// or end date is kept.
							if ((incomedate.compareTo(selecteddaterange.mStartDate) >= 0) && (incomedate.compareTo(selecteddaterange.mEndDate) <= 0) ) {
								if (isValidcurrnecy(obj.getString("currency").trim(),((TextView) container.findViewById(R.id.currencyselected)).getText().toString() ) == true) {
									if (isValidAccountType(obj.getString("accounttype")) == true) {

										try {
											income = Global.getIncomeItem(jsonArray.getJSONObject(t));
											incomelist.add(income);

										} catch (JSONException ex) {
											ex.printStackTrace();
										} catch (ParseException exc) {
											exc.printStackTrace();
										}
										try {
											// Newest income first; entries without a date go last
											Collections.sort(incomelist, new Comparator<IncomeItem>() {
												@Override
												public int compare(IncomeItem t1, IncomeItem t2) {
													if (t1.date == null) {
														return t2.date == null?0:-1;
													}
													if(t2.date == null) {
														return 1;
													}
													return t2.date.compareTo(t1.date);
												}
											});



											// The sum uses the entry's raw "total" string rather
											// than the IncomeItem, and is kept in a local float
											// that hides the double field of the same name. The
											// field is left unchanged.
											total += totalincome;

											userlist.add(MainActivity.sUsername);
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}

								}
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
                    }


				userlist.iterator();
                 Chunk chunk = new Chunk("\nTotal\t  : ", f5);
                 url.add(chunk);
            String maincurrency = ((TextView) container.findViewById(R.id.currencyselected)).getText().toString();
				 // If no currency is selected in the view, the saved default currency is used, or
				 // USD when none is saved.
				 if(maincurrency == null || maincurrency.equals(""))
					 maincurrency = settings.getString("Default Currency", "USD");

				 // pdf_currency maps a currency code to the label printed after the total. The
				 // value "default" means the generic currency symbol is used instead.
				 if(pdf_currency!=null && maincurrency!=null && !maincurrency.equals("") && pdf_currency.size()>0 ) {
					 if (!pdf_currency.get(maincurrency).equalsIgnoreCase("default")) {
						 Chunk chunk1 = new Chunk(Global.formatDouble(total) + " " + pdf_currency.get(maincurrency), f);
						 url.add(chunk1);
					 } else {
						 Chunk chunk1 = new Chunk(Global.formatDouble(total) + " " + Global.getCurrencySymbol(maincurrency), f);
						 url.add(chunk1);
					 }
				 }else{
					 Chunk chunk1 = new Chunk(Global.formatDouble(total) + " " + Global.getCurrencySymbol(maincurrency), f);
					 url.add(chunk1);
				 }

                     PdfPCell categorylist = new PdfPCell(new Phrase(url));
                     categorylist.setBorder(0);
                     logoTable.addCell(categorylist);


                     logoTable.getDefaultCell().setBorder(0);
                     mainTable.addCell(logoTable);

                 Font f6 = FontFactory.getFont(FontFactory.TIMES_ROMAN, 16, Font.BOLD);
				 f6.setSize(25);
                 PdfPTable chartTable=new PdfPTable(1);
            chartTable.setWidthPercentage(100);
            chartTable.getDefaultCell().setBorder(0);
                 PdfPCell chartname = new PdfPCell(new Phrase("Income Report",f6));
            chartname.setPaddingTop(10);
            chartname.setHorizontalAlignment(Element.ALIGN_LEFT);
                 chartname.setBorder(0);
                 chartTable.addCell(chartname);
				// The chart appears only if chart.jpg was already exported to the PDF folder.
				// Otherwise the chart is left out without any message.
				if(isvalidedchart == true) {
					final String exportpath = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/chart.jpg";
					File checkFile = new File(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/chart.jpg");

					if (checkFile.exists() == true) {

						Image image = Image.getInstance(exportpath);
						// Scaling to its own width and height keeps the image at its native size
						// in points.
						image.scaleAbsolute(image.getWidth(), image.getHeight());
						image.setAlignment(Element.ALIGN_RIGHT);
						PdfPCell chartCell = new PdfPCell(image);
						chartCell.setPaddingTop(10);
						chartCell.setHorizontalAlignment(Element.ALIGN_LEFT);
						chartCell.setBorder(0);
						chartTable.addCell(chartCell);

					}
				}

			if (barchart_visiblity) {
				Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD | Font.ITALIC);
				Font smallBold2 = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.ITALIC);
				Chunk textAsChunk = new Chunk("Note:",smallBold);
				textAsChunk.setUnderline(0.6f, -2);
				Phrase p = new Phrase(textAsChunk);
				Chunk chunk2 = new Chunk(" " + "Only 6 categories shown in bar chart view.", smallBold2);
				p.add(chunk2);
				PdfPCell chartNote=new PdfPCell(p);
				chartNote.setPaddingTop(10);
				chartNote.setPaddingLeft(30);
				chartNote.setHorizontalAlignment(Element.ALIGN_LEFT);
				chartNote.setBorder(0);
				chartTable.addCell(chartNote);

			}

                 mainTable.addCell(chartTable);
                 PdfPCell footertable=new PdfPCell();
                 footertable.setMinimumHeight(10);
                 footertable.setColspan(2);
                 footertable.setBorder(0);
                 mainTable.addCell(footertable);
				 // A Document built with no arguments is already A4. A page size set after open
				 // only applies from the next page.
				 document.setPageSize(PageSize.A4);
				 // The header is added for every plan except PLUS and PRO.
				 if (!settings.getString("planType", "FREE").equals("PLUS") && !settings.getString("planType", "FREE").equals("PRO")) {
					 document.add(getheader(writer, f));
				 }
				  document.add(mainTable);
                // With no matching income, the details table is never added, and the PDF holds
                // only the header block and summary.
                if(incomelist.equals("null")||incomelist.isEmpty()){

                }else{
                    if(incomelist!=null && incomelist.size()>0) {
                        int m=0;
                        // This loop index hides the static field i.
                        for(int i=0;i<incomelist.size();i++){
                            incomeitems=incomelist.get(i);
							String state=incomeitems.currency.trim();

                                 if (isValidcurrnecy(state.trim(),((TextView) container.findViewById(R.id.currencyselected)).getText().toString()) == true) {
									 String incomecurrency = Global.getCurrencySymbol(incomeitems.currency);
									 // m counts only the rows actually printed, so the No column
									 // stays consecutive even when entries fail the currency
									 // check.
									 m = m + 1;

									 Date incomedate;
									 if (m == 1) {
										 incomedate = incomeitems.date;
									 }
									 incomedate = incomeitems.date;
									 // Every later column reuses this one cell and only swaps its
									 // phrase, so each setPhrase must come right before its
									 // addCell. The pairs must stay in the same order as the
									 // header cells, from No through User ID.
									 PdfPCell amount = new PdfPCell(new Phrase(String.valueOf(m), f));
									 amount.setUseBorderPadding(true);
									 amount.setBorder(0);
									 amount.setBorderWidthTop(0.25f);
									 amount.setBorderWidthBottom(0.25f);
									 amount.setBorderWidthRight(0.5f);
									 amount.setBorderWidthLeft(1.5f);
									 amount.setBorderColor(BaseColor.BLACK);
									 pdfdetails.addCell(amount);
									 PdfPCell info = new PdfPCell(new Phrase(incomeitems.incomeinfo, f));
									 info.setUseBorderPadding(true);
									 info.setBorder(0);
									 info.setBorderWidthTop(0.25f);
									 info.setBorderWidthBottom(0.25f);
									 info.setBorderWidthRight(0.5f);
									 info.setBorderColor(BaseColor.BLACK);
									 pdfdetails.addCell(info);
									 info.setPhrase(new Phrase(idf.format(incomeitems.date).toString(), f));
									 pdfdetails.addCell(info);
									 info.setPhrase(new Phrase(incomeitems.accounttype, f));
									 pdfdetails.addCell(info);
									 info.setPhrase(new Phrase(incomeitems.incomecategory, f));
									 pdfdetails.addCell(info);
									 // A literal "null" string from the JSON is printed as an
									 // empty notes cell.
									 if (incomeitems.notes.equals("") || incomeitems.notes.equals("null")) {
										 info.setPhrase(new Phrase("", f));
										 pdfdetails.addCell(info);
									 } else {
										 info.setPhrase(new Phrase(incomeitems.notes, f));
										 pdfdetails.addCell(info);
									 }
									 info.setPhrase(new Phrase(incomeitems.total, f));
									 pdfdetails.addCell(info);
									 info.setPhrase(new Phrase(MainActivity.sUsername, f));
									 pdfdetails.addCell(info);
									 PdfPTable additional = new PdfPTable(4);
									 additional.setWidthPercentage(102);
									 additional.setWidths(new float[]{10, 20, 25, 15});

									 // The closing bottom border is added only when the last list
									 // entry itself passed the currency check above.
									 if (i == incomelist.size() - 1) {
										 PdfPCell footer = new PdfPCell();
										 footer.setBorder(0);
										 footer.setColspan(10);
										 footer.setBorderWidthBottom(1.25f);
										 pdfdetails.addCell(footer);
									 }
								 }
                        }

                        String userrole = settings.getString("RoleName","");

                             PdfPTable essentialTable=new PdfPTable(1);

                                 // completeRow fills out a partial last row, so cells in an
                                 // unfinished row are still rendered.
                                 pdfdetails.completeRow();
                         document.add(pdfdetails);
								 document.setPageSize(PageSize.A4);
							     document.add(othertable);
                                 mainTable.addCell(footertable);
                                 // Rows are cleared only after the tables have been added to the
                                 // document.
                                 pdfdetails.flushContent();
                                 othertable.flushContent();
                                 additinaltotal.flushContent();
                    }
                }
                      // close writes out the file. It is reached only when nothing above threw.
                      document.close();
        } catch (DocumentException e) {
              e.printStackTrace();
          }catch (JSONException e) {
              e.printStackTrace();
          } catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			final Exception finalE = e;
			new Thread(new Runnable() {
				public void run() {
					DateFormat formatters1 = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a z");
					formatters1.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
					String currentdate = formatters1.format(System.currentTimeMillis());
					String errorresponse;
					errorresponse = Global.makeServerCallJsonResponse(15,"userPID=" + MainActivity.sUserPID + "&deviceDetails=" + MainActivity.sUsername + "||" + formatters1.format(System.currentTimeMillis()) + "|Model:" + android.os.Build.MODEL + "|Android Version:" + Build.VERSION.RELEASE + "|MajorVersion" + android.os.Build.ID + "|Manufacturer:" + Build.MANUFACTURER + "|NumrAndroid Version:" + Global.getVersionInfo(mContext) + "&errorLog=" + "ERR-xxxxx" + ":" + "ERR-00001-PDF-Generation | PDF Type : receipt per page |" + "StackTrace: " + Global.errorTrace(finalE));
					Log.e("", "Error LogVV Response" + errorresponse);
				}


			}).start();

		}

    }

    //Income Functions
    public void generatexlsIncome()
    {
        try{
            ArrayList<IncomeItem> receiptList =new ArrayList<IncomeItem>();
            // Incoming dates use a 12-hour clock with an AM/PM marker. Locale.US keeps the marker
            // parsing in English whatever the device locale. The zone is fixed to GMT, so
            // mStartDate and mEndDate are compared against GMT instants.
            DateFormat inputFormat = new SimpleDateFormat("dd MM yyyy hh:mm:ss a", Locale.US);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));
            JSONArray j1= new JSONArray(reportResult);
            for(int i=0;i<j1.length();i++){
                try{
                    JSONObject j2 = j1.getJSONObject(i);
                    Date dt = inputFormat.parse(j2.getString("incomedate"));
                    // Throws for a malformed total, which skips the entry
                    Float amount = Float.parseFloat(j2.getString("total"));
                    // Both ends of the date range are inclusive. The currency is matched against
                    // whatever the currencyselected view currently shows, not the saved default.
                    // Any entry missing incomedate, total, currency or accounttype throws and is
                    // skipped by the catch at the end of the loop.
                    if (dt.compareTo(selecteddaterange.mStartDate) >= 0 && dt.compareTo(selecteddaterange.mEndDate) <= 0  && isValidcurrnecy(j2.getString("currency").trim(),((TextView)container.findViewById(R.id.currencyselected)).getText().toString()) && isValidAccountType(j2.getString("accounttype")))
                    {

                        try {
                            // The item is rebuilt from the same JSON object. If that fails with a
                            // JSON or parse error, the error is only logged, the entry is dropped,
                            // and the loop goes on.
                            IncomeItem item = Global.getIncomeItem(j1.getJSONObject(i));
                            receiptList.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Newest first, items without a date go first
                        Collections.sort(receiptList, new Comparator<IncomeItem>() {
                            @Override
                            public int compare(IncomeItem c1, IncomeItem c2) {
                                if (c1.date == null) {
                                    return (c2.date == null) ? 0 : -1;
                                }
                                if (c2.date == null) {
                                    return 1;
                                }
                                return c2.date.compareTo(c1.date);
                            }
                        });
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            // This resets the shared static path to the plain name before the replace below.
            // Without it, a second run would find "Numreceipt_Report" inside an already suffixed
            // name and append a second pair of stamps.
            defaultxlsstoredlocation=Environment.getExternalStorageDirectory()+ "/" + Global.APP_FOLDER + "/XLS/Numreceipt_Report" + ".xls";
            String extr=Environment.getExternalStorageDirectory().toString();
            File mFolder=new File(extr+"/"+Global.APP_FOLDER+"/XLS/");
            // mkdir creates only the last level, XLS. The app folder itself must already exist for
            // the file below to be created.
            mFolder.mkdir();


            Context context = mContext;
            SharedPreferences settings = context.getSharedPreferences("Settings", Activity.MODE_PRIVATE);
            SimpleDateFormat sdf1;

            sdf1 = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");
            sdf1.format(selecteddaterange.mStartDate);
            sdf1.format(selecteddaterange.mEndDate);

            Calendar enddate = Calendar.getInstance();
            enddate.setTime(selecteddaterange.mEndDate);
            SimpleDateFormat enddateformat = new SimpleDateFormat("MMM-yyyy");
            Date toDate = new Date();
            int noofdays = 0;
            // If the range ends in today's month, this is today's day of the month, for example 12
            // on the 12th. Otherwise it is the length of the end month, for example 30 for a
            // 30-day month. The deprecated Date getters use the device's local zone.
            if ((toDate.getMonth() == selecteddaterange.mEndDate.getMonth() && toDate.getYear() == selecteddaterange.mEndDate.getYear())) {
                noofdays = toDate.getDate();
            } else {
                noofdays = enddate.getActualMaximum(Calendar.DAY_OF_MONTH);
            }

            Date enddate1 = selecteddaterange.mEndDate;
            enddate.setTime(enddate1);

            noofdays = 0;
            if ((toDate.getMonth() == enddate1.getMonth() && toDate.getYear() == enddate1.getYear())) {
                noofdays = toDate.getDate();
            } else {
                noofdays = enddate.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a ");
            String actstartdate = sdf2.format(selecteddaterange.mStartDate);
            String actenddate =  sdf2.format(selecteddaterange.mEndDate);
            // The start and end stamps use "MM-dd-yyyy HH:mm:ss a " with a trailing space, so the
            // name becomes Numreceipt_Report_<start> _<end> .xls, with a space before each
            // underscore and before the extension. The colons and spaces from the pattern end up
            // in the file name.
            defaultxlsstoredlocation=defaultxlsstoredlocation.replace("Numreceipt_Report","Numreceipt_Report_"+actstartdate+"_"+actenddate);
            WriteExcelIncome test = new WriteExcelIncome();
            // The sheet's date format comes from the "Select Date format" setting and falls back
            // to dd-MMM-yyyy.
            test.datformat = settings.getString("Select Date format", "dd-MMM-yyyy");
            File file = new File(defaultxlsstoredlocation);
            // createNewFile returns false and leaves an existing file in place. An IOException
            // here is only logged, and the write is still attempted.
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            test.setReceiptList(receiptList);
            // If no default currency has been saved, this falls back to USD.
            test.setDefaultCurrency(settings.getString("Default Currency", "USD"));
            test.setOutputFile(file.getPath());
            try {
                test.write();
            } catch (WriteException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }catch (final Exception e){
            // Report the failure to the server error log
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    DateFormat df=new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a z");
                    df.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                    String strDate = df.format(System.currentTimeMillis());
                    String userPID = MainActivity.sUserPID;
                    String emailId = MainActivity.sUsername;
                    String deviceModel = Build.MODEL;
                    String androidVersion = Build.VERSION.RELEASE;
                    String manufacturer = Build.MANUFACTURER;
                    String appversion = Global.getVersionInfo(mContext);

                    String errorMessage = "ERR-xxxxx:ERR-00002-XLS-Generation";
                    String s = "userPID=" + userPID + "&deviceDetails=" + emailId + "||" + df.format(System.currentTimeMillis()) + "|Model:" + deviceModel + "|Android Version:" + androidVersion + "|MajorVersion" + Build.ID + "|Manufacturer:" + manufacturer + "|NumrAndroid Version:" + appversion + "&errorLog=" + errorMessage + "|StackTrace: Income XLS CREATION" + Global.errorTrace(e);
                    Log.e("", "Error LogVV Response" + Global.makeServerCallJsonResponse(15, s));
                }
            });
            t.start();
        }
    }
    /**
     * This task builds the income spreadsheet off the UI thread, then opens it in an external
     * viewer. The file it opens is whatever the static path holds after generatexlsIncome has run.
     */
    public class GenerateXLSIncome extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Two LENGTH_LONG toasts are queued back to back, which keeps the message on screen
            // about twice as long. The folder shown is the path up to and including its last
            // slash.
            for (int i = 0; i < 2; i++) {
                Toast.makeText(mContext,"XLS is being generated and will be stored in " + defaultxlsstoredlocation.substring(0, defaultxlsstoredlocation.lastIndexOf("/") + 1), Toast.LENGTH_LONG).show();
            }
            ((ImageView) container.findViewById(R.id.xlsgeneration)).setVisibility(View.GONE);
            ((ProgressBar) container.findViewById(R.id.progressBar2)).setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... voids) {


            generatexlsIncome();

            return null;
        }

        @Override
        protected void onPostExecute( Void v1) {
            ((ImageView) container.findViewById(R.id.xlsgeneration)).setVisibility(View.VISIBLE);
            ((ProgressBar) container.findViewById(R.id.progressBar2)).setVisibility(View.GONE);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(defaultxlsstoredlocation);
            Uri uri = Uri.fromFile(file);
            int intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP;

            intent.setFlags(intentFlags);
            Context context = getContext();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                if (context != null )
                {
                    Uri file_uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                    intent.setDataAndType(file_uri , "application/vnd.ms-excel");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }  else {
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            }
            // setFlags replaces every flag set above, including NEW_TASK, CLEAR_TOP and the read
            // grant. Only NO_HISTORY survives, which is why the grant is added again on the next
            // line.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(intent);
            }
            catch (Exception e) {
                e.printStackTrace();

                // startActivity throws when no installed app handles the Excel MIME type. The
                // dialog is shown only while the activity is still alive, and it requires mContext
                // to be an Activity. A null getContext() means the fragment was detached, so a
                // different message is shown.
                if (!((Activity) mContext).isFinishing())
                {
                    AlertDialog.Builder ad = new AlertDialog.Builder(mContext,R.style.MyDialogTheme);
                    if (context != null ) {
                        ad.setTitle("Excel Reader not Found");
                        ad.setMessage("Please install a valid Excel reader app from GooglePlay to view the xls document.");
                    }
                    else{
                        ad.setTitle("Cannot generate Excel report");
                        ad.setMessage("Please move to report page to generate Excel Report.");
                    }
                    ad.setNegativeButton("Ok", null);
                    ad.create().show();
                }
            }
            super.onPostExecute(v1);}}

    @Override
    public void onPause(){
        super.onPause();
        // A tour is in progress only when the sequence exists. This repeats the re-enable block
        // from the last prompt's listener, so controls are not left locked when the fragment
        // pauses mid-tour.
        if(materialTapTargetSequence!=null){
            materialTapTargetSequence.dismiss();
            ((FragmentViewContainer)getActivity()).setDrawerEnabledLock(true);
            switchAB.setEnabled(true);
            switchAB.setClickable(true);
            current_month_layout.setEnabled(true);
            current_month_layout.setClickable(true);
            first_quarter_layout.setEnabled(true);
            first_quarter_layout.setClickable(true);
            last_quarter_layout.setEnabled(true);
            last_quarter_layout.setClickable(true);
            current_year_layout.setEnabled(true);
            current_year_layout.setClickable(true);
            spinner_text_layout.setEnabled(true);
            spinner_text_layout.setClickable(true);
            disableBtnFrstTime= true;
            grid_report.setClickable(true);
            grid_report.setEnabled(true);
        }

        // Only tasks that are still pending or running are cancelled. cancel(true) also interrupts
        // a running background thread.
        if (singin1 != null && singin1.getStatus() != AsyncTask.Status.FINISHED)
            singin1.cancel(true);
        if (servercall != null && servercall.getStatus() != AsyncTask.Status.FINISHED)
            servercall.cancel(true);


    }

    /**
     * This runs the report screen tour with the navigation drawer locked. Each prompt is added
     * with a 4000 ms timeout. Only the last prompt's listener unlocks the drawer and the controls
     * again.
     */
    private void MaterialDesignTapForReceipt(){
        ((FragmentViewContainer)getActivity()).setDrawerEnabledLock(false);
        materialTapTargetSequence =new MaterialTapTargetSequence().addPrompt(new MaterialTapTargetPrompt.Builder(this)
                .setTarget(R.id.pdfgeneration)
                .setPrimaryText("PDF")
                .setSecondaryText("Generate or export report in pdf format.")
                .setFocalPadding(R.dimen.dp60)
                .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(R.id.xlsgeneration)
                        .setPrimaryText("XLS")
                        .setSecondaryText("Generate or export report in xls format.")
                        .setFocalPadding(R.dimen.dp60)

                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(R.id.im_chat_option)
                        .setPrimaryText("Chart")
                        .setSecondaryText("Better expense data visualization to monitor and measure performance.")
                        .setFocalPadding(R.dimen.dp60)
                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(R.id.emailgeneration)
                        .setPrimaryText("Email Generation")
                        .setSecondaryText("Export & send expense report via e-mail. ")
                        .setFocalPadding(R.dimen.dp60)
                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(R.id.create)
                        .setPrimaryText("Account Type")
                        .setSecondaryText("Switch & Manage Multiple Accounts to view Report.")
                        .setFocalPadding(R.dimen.dp60).create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                        .setPrimaryText("Refresh")
                        .setSecondaryText("Reload the latest report.")
                        .setFocalPadding(R.dimen.dp60)
                        .setTarget(viewforRefrech)
                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                        .setPrimaryText("Income OR Expense")
                        .setSecondaryText("Switch report to income or expense view.")
                        .setFocalPadding(R.dimen.dp60)

                        .setTarget(viewforSwich)
                        .create(),4000)

               .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                        .setPrimaryText("Custom Report")
                        .setSecondaryText("Sort & switch report view by custom date.")
                        .setFocalPadding(R.dimen.dp60)
                        .setTarget(R.id.selectMonth)
                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                if (state == 6 || state == 4 || state == 2 || state == 7) {
                                    // Re-enable the controls locked during the tour
                                    ((FragmentViewContainer)getActivity()).setDrawerEnabledLock(true);
                                    switchAB.setEnabled(true);
                                    switchAB.setClickable(true);
                                    current_month_layout.setEnabled(true);
                                    current_month_layout.setClickable(true);
                                    first_quarter_layout.setEnabled(true);
                                    first_quarter_layout.setClickable(true);
                                    last_quarter_layout.setEnabled(true);
                                    last_quarter_layout.setClickable(true);
                                    current_year_layout.setEnabled(true);
                                    current_year_layout.setClickable(true);
                                    spinner_text_layout.setEnabled(true);
                                    spinner_text_layout.setClickable(true);
                                    container.findViewById(R.id.selectMonth).setClickable(true);
                                    container.findViewById(R.id.selectMonth).setEnabled(true);
                                    disableBtnFrstTime= true;
                                    grid_report.setClickable(true);
                                    grid_report.setEnabled(true);
                                }
                            }
                        })
                        .create(), 4000)

                .show();
        // Clears the ReportT flag in Settings. commit writes the change synchronously before
        // returning.
        Context context = getContext();
        settings = context.getSharedPreferences("Settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ReportT", false);
        editor.commit();
    }
    /**
     * This is the same tour as the receipt one, with an extra Currency prompt before Custom
     * Report. The same prompt states re-enable the controls.
     */
    private void MaterialDesignTapForAcc(){
        ((FragmentViewContainer)getActivity()).setDrawerEnabledLock(false);

        materialTapTargetSequence =new MaterialTapTargetSequence().addPrompt(new MaterialTapTargetPrompt.Builder(this)
                .setTarget(R.id.pdfgeneration)
                .setPrimaryText("PDF")
                .setSecondaryText("Generate or export report in pdf format.")
                .setFocalPadding(R.dimen.dp60)
                .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(R.id.xlsgeneration)
                        .setPrimaryText("XLS")
                        .setSecondaryText("Generate or export report in xls format.")
                        .setFocalPadding(R.dimen.dp60)

                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(R.id.im_chat_option)
                        .setPrimaryText("Chart")
                        .setSecondaryText("Better expense data visualization to monitor and measure performance.")
                        .setFocalPadding(R.dimen.dp60)
                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(R.id.emailgeneration)
                        .setPrimaryText("Email Generation")
                        .setSecondaryText("Export & send expense report via e-mail.")
                        .setFocalPadding(R.dimen.dp60)
                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(R.id.create)
                        .setPrimaryText("Account Type")
                        .setSecondaryText("Switch & Manage Multiple Accounts to view Report.")
                        .setFocalPadding(R.dimen.dp60)
                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                        .setPrimaryText("Refresh")
                        .setSecondaryText("Reload the latest report")
                        .setFocalPadding(R.dimen.dp60)
                        .setTarget(viewforRefrech)
                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                        .setPrimaryText("Income OR Expense")
                        .setSecondaryText("Switch report to income or expense view.")
                        .setFocalPadding(R.dimen.dp60)

                        .setTarget(viewforSwich)
                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setPrimaryText("Currency")
                        .setSecondaryText("Select or change your default currency")
                        .setFocalPadding(R.dimen.dp60)
                        .setTarget(R.id.currencyimageView).create(),4000)
                .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                        .setPrimaryText("Custom Report")
                        .setSecondaryText("Sort & switch report view by custom date.")
                        .setFocalPadding(R.dimen.dp60)
                        .setTarget(R.id.selectMonth)
                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                if (state == 6 || state == 4 || state == 2 || state == 7) {
                                    // Re-enable the controls locked during the tour
                                    ((FragmentViewContainer)getActivity()).setDrawerEnabledLock(true);
                                    switchAB.setEnabled(true);
                                    switchAB.setClickable(true);
                                    current_month_layout.setEnabled(true);
                                    current_month_layout.setClickable(true);
                                    first_quarter_layout.setEnabled(true);
                                    first_quarter_layout.setClickable(true);
                                    last_quarter_layout.setEnabled(true);
                                    last_quarter_layout.setClickable(true);
                                    current_year_layout.setEnabled(true);
                                    current_year_layout.setClickable(true);
                                    spinner_text_layout.setEnabled(true);
                                    spinner_text_layout.setClickable(true);
                                    container.findViewById(R.id.selectMonth).setClickable(true);
                                    container.findViewById(R.id.selectMonth).setEnabled(true);
                                    disableBtnFrstTime= true;
                                    grid_report.setClickable(true);
                                    grid_report.setEnabled(true);
                                }
                            }
                        })
                        .create(), 4000)

                .show();
        // This clears ReportT just as the receipt tour does. commit blocks until the change is
        // saved.
        Context context = getContext();
        settings = context.getSharedPreferences("Settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ReportT", false);
        editor.commit();
    }

    private void findViewById(int id) {}

    private URL setImageDrawable(ImageView img) {
        URL newurl = null;
        return newurl;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    // ViewHolder for report category rows
    class CatagoryHolder {

        RoundRectCornerImageView report_image;
        TextView report_catagory;
        TextView report_cost;
        TextView report_val;
        ProgressBar pr_img_retiler;

    }

    // custom adaptor for the report category list
    class ReportAdaptor extends BaseAdapter {
        Context context = null;

        LayoutInflater minflater = null;
        String categoryURL1 = "No Logo";
        int categorylength = 0;

        public ReportAdaptor(Context context, String SelecectedDay) {
            minflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // "Show Less" caps the list at 6 rows. Any other ViewOption shows every row.
            if (ViewOption.equalsIgnoreCase("Show Less")) {
                if (list1.size() >= 6) {
                    return 6;
                } else
                    return list1.size();
            }
            return list1.size();

        }

        @Override
        public Object getItem(int position) {
            return list1.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            String c = null;
            boolean isValidView = true;
            CatagoryHolder holder = null;
            if (view != null) {

                try {
                    // A recycled view whose tag is not a CatagoryHolder makes the cast throw. The
                    // view is then inflated again instead of reused.
                    holder = (CatagoryHolder) view.getTag();
                } catch (Exception e) {
                    isValidView = false;
                }

            }

            if (view == null || !isValidView) {
                view = minflater.inflate(R.layout.report_category, null);
                holder = new CatagoryHolder();

                holder.report_image = (RoundRectCornerImageView) view.findViewById(R.id.report_image);
                holder.report_catagory = (TextView) view.findViewById(R.id.report_catagory);
                holder.report_cost = (TextView) view.findViewById(R.id.report_cost);
                holder.report_val = (TextView) view.findViewById(R.id.report_val);
                holder.pr_img_retiler = (ProgressBar) view.findViewById(R.id.pr_img_retiler);

                view.setTag(holder);

            }
            // list1, list12 and list_cat_split are parallel lists read at the same position.
            // list12 and list_cat_split must be at least as long as the row count.
            if (list1.size() > 0) {
                String mRes =String.format("%.2f", list12.get(position));
                holder.report_catagory.setText(list_cat_split.get(position));
                holder.report_cost.setText(currencysymbal+mRes);
                // bind data
                String key = list1.get(position);
                String categoryURL1 = "No Logo";
                if(key.contains("::")){

                    String list_id= key.split("::")[0];
                    String list_type = key.split("::")[1];

                }

                // URL resolution order: the allCatURL entry for the key, then a key containing
                // "incomeCategoryIcon" is used as the URL itself, overriding the lookup.
                if(Global.allCatURL.containsKey(key)){
                    categoryURL1= Global.allCatURL.get(key);
                }

                 if(key.contains("incomeCategoryIcon")){
                     categoryURL1=key;
                 }
                if (key.length() >= 1) {
                    holder.report_val.setVisibility(View.GONE);

                    holder.report_image.setVisibility(View.VISIBLE);
                    holder.pr_img_retiler.setVisibility(View.GONE);

                    // "No Logo", the empty string and the literal "null" all mean there is no
                    // logo, and the initial letter is shown instead.
                    if (!"No Logo".equals(categoryURL1) && !"".equals(categoryURL1) && !"null".equals(categoryURL1)) {

                        // A key present with a null value means the download has not produced a
                        // file yet, so the initial is shown. A present path is decoded into
                        // memoryCache only if decoding succeeds.
                        if (Global.mBitmapHolder.containsKey(categoryURL1)) {
                            if (Global.mBitmapHolder.get(categoryURL1) != null) {
                                if (memoryCache.get(categoryURL1) == null && !categoryURL1.equals("No Logo") && BitmapFactory.decodeFile(Global.mBitmapHolder.get(categoryURL1)) != null) {
                                    memoryCache.put(categoryURL1, BitmapFactory.decodeFile(Global.mBitmapHolder.get(categoryURL1)));
                                }
                                if (!categoryURL1.equals("null") && categoryURL1 != null && !categoryURL1.equals("")) {
                                    holder.report_image.setImageBitmap(memoryCache.get(categoryURL1));

                                    holder.report_image.setVisibility(view.VISIBLE);
                                    holder.pr_img_retiler.setVisibility(view.GONE);
                                } else {
                                    String mValue = key.substring(0, 1);
                                    holder.report_val.setText(mValue);
                                    holder.report_val.setVisibility(view.VISIBLE);
                                    holder.report_image.setVisibility(view.GONE);
                                    holder.pr_img_retiler.setVisibility(View.GONE);
                                }
                            } else {
                                String mValue = key.substring(0, 1);
                                holder.report_val.setVisibility(view.VISIBLE);
                                holder.report_val.setText(mValue);
                                holder.report_image.setVisibility(view.GONE);
                                holder.pr_img_retiler.setVisibility(view.GONE);
                            }
                        } else {
                            // The local lookup uses the URL before the storage prefix is added,
                            // while mBitmapHolder is keyed by the prefixed form from here on.
                            String imageLocalpath = Global.chkFileAvailability(categoryURL1, "Logos");
                            if (!categoryURL1.contains("https")) {
                                categoryURL1 = "https://storage.googleapis.com/numrprdstore" + categoryURL1;
                            }
                            // The null placeholder is stored before the download starts. A later
                            // row with the same key then takes the "present but null" branch and
                            // shows its initial instead of starting a second download.
                            Global.mBitmapHolder.put(categoryURL1, null);
                            if (imageLocalpath != null) {
                                Global.mBitmapHolder.put(categoryURL1, imageLocalpath);
                                DownloadImage downloadImage = new DownloadImage();
                                downloadImage.setCallIndex(3);
                                downloadImage.setProgressBar(holder.pr_img_retiler);
                                downloadImage.setImageView(holder.report_image);
                                // The file is already on disk, so onPostExecute is called directly
                                // on the current thread to bind it without downloading.
                                downloadImage.onPostExecute(categoryURL1);

                            } else {
                                DownloadImage downloadImage = new DownloadImage();
                                downloadImage.setCallIndex(3);
                                downloadImage.setProgressBar(holder.pr_img_retiler);
                                downloadImage.setImageView(holder.report_image);
                                downloadImage.execute(categoryURL1);
                            }

                        }
                    }
                    // no logo available: show the category's initial letter instead
                    else {
                        if (key.length() > 0) {
                            if (key.contains("::")) {
                                // For "id::name" keys the initial comes from the first character
                                // after "::". This needs at least one character after the
                                // separator.
                                c = key.substring(key.indexOf("::") + 2, key.indexOf("::") + 3);
                            } else {
                                c = key.substring(0, 1);
                            }
                        }

                        holder.report_val.setBackgroundResource(R.drawable.rounded_corner_btn);
                       int colorid =  Cater_Icon_color(position);

                        // This cast requires the rounded_corner_btn background to be a
                        // GradientDrawable, so it can be tinted per row.
                        GradientDrawable drawable = (GradientDrawable) holder.report_val.getBackground();
                        drawable.setColor(colorid);

                        holder.report_val.setVisibility(view.VISIBLE);
                        if(c != null){
                            holder.report_val.setText(c);
                        }
                        holder.report_image.setVisibility(view.GONE);
                        holder.pr_img_retiler.setVisibility(view.GONE);
                    }
                } else {
                    holder.report_image.setVisibility(view.INVISIBLE);
                }

            }

            // The cache is emptied after every row, so it only carries a bitmap from decode to
            // setImageBitmap within this one call. Each bind decodes the file again.
            memoryCache.clear();
            return view;
        }

    }


    public class GeneratePdfIncome extends android.os.AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            String toastmessage="";
            // Keeps the trailing slash, giving the folder path ending in "/PDF/".
            String path = pdfstoredlocation.substring(0,pdfstoredlocation.lastIndexOf("/")+1);
            toastmessage ="PDF is being generated and will be stored in "+path;
            if(!isvalidedchart){
                toastmessage += "\n"+"Chart will not be embedded in PDF, as some categories are not selected.";
            }
            // Two LENGTH_LONG toasts are queued back to back, which keeps the message on screen
            // about twice as long.
            for(int ii=0;ii<2;ii++){
                Toast.makeText(mContext, toastmessage, Toast.LENGTH_LONG).show();
            }
            ImageView iv = (ImageView)container.findViewById(R.id.pdfgeneration);
            iv.setVisibility(View.GONE);
            ProgressBar pg = (ProgressBar)container.findViewById(R.id.progressBar1);
            pg.setVisibility(View.VISIBLE);
            Bitmap chartBitmap = null;

            Context mcontext = getContext();
            Context libraryname = mContext;
            SharedPreferences chartSettings = mcontext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            if(chartSettings.getString("chart_type","Bar").equalsIgnoreCase("Pie")){
               com.github.mikephil.charting.charts.PieChart chart = (com.github.mikephil.charting.charts.PieChart)container.findViewById(R.id.pie_chart);
                // Clearing the highlighted slice keeps a selection marker out of the captured
                // image.
                chart.getOnTouchListener().setLastHighlighted(null);
                chart.highlightValues(null);

                chart.notifyDataSetChanged();
                chart.invalidate();
                com.github.mikephil.charting.charts.PieChart charts = (com.github.mikephil.charting.charts.PieChart)container.findViewById(R.id.pie_chart);
                // The white background exists only for the capture. It is set back to report_blue
                // right after the cache is taken.
                charts.setBackgroundColor(getResources().getColor(R.color.white));
                // Turning the cache off and on discards any stale cache, so buildDrawingCache
                // renders the chart as it looks now, with the highlight cleared and a white
                // background.
                charts.setDrawingCacheEnabled(false);
                charts.setDrawingCacheEnabled(true);
                charts.buildDrawingCache();

                Bitmap bmppiechart = charts.getDrawingCache();
                charts.setBackgroundColor(getResources().getColor(R.color.report_blue));
                RelativeLayout ll = (RelativeLayout) container.findViewById(R.id.RelativeLayout1);
                ll.setBackgroundColor(getResources().getColor(R.color.white));
                ll.setDrawingCacheEnabled(false);
                ll.setDrawingCacheEnabled(true);

                // Measuring with UNSPECIFIED gives the legend its natural size. If that is zero in
                // either direction, a fixed 420x620 layout is used so the drawing cache is not
                // empty.
                ll.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                int width  = ll.getMeasuredWidth();
                int height = ll.getMeasuredHeight();

                if (width == 0 || height == 0) {
                    ll.layout(0, 0, 420, 620);
                }else{
                    ll.layout(0, 0, width, height);
                }

                ll.buildDrawingCache();
                Bitmap bmplegend = ll.getDrawingCache();
                ll.setBackgroundColor(getResources().getColor(R.color.report_blue));

                //initialised Bitmap width and height
                int bottomHeight = 420;
                int bottomWidth = 1061;
               LinearLayout linear_chart_layout = (LinearLayout)container.findViewById(R.id.chart_layout);
                // With no entries, the bar chart's own bitmap is used even when the pie type is
                // selected.
                if(entries.size()==0){
                    BarChart barchart = (BarChart)container.findViewById(R.id.bar_chart);
                    linear_chart_layout.setBackgroundColor(getResources().getColor(R.color.white));
                    chartBitmap = barchart.getChartBitmap();
                    linear_chart_layout.setBackgroundColor(getResources().getColor(R.color.report_blue));
                }else{
                    // This is static, so the last PDF build sets it for every instance: false
                    // after a pie capture, true after a bar capture.
                    barchart_visiblity = false;
                if ((bmppiechart != null & bmplegend != null)) {

                    // The composite is as wide as chart plus legend if the chart is wider,
                    // otherwise twice the legend width. Either way the legend fits at x = chart
                    // width. Height is the taller of the two. Example: chart 800x600 and legend
                    // 300x700 give 1100x700; chart 300x600 and legend 400x500 give 800x600.
                    if (bmppiechart.getWidth() > bmplegend.getWidth()) {
                        bottomWidth = (bmppiechart.getWidth() + bmplegend.getWidth());
                        bottomHeight = bmppiechart.getHeight();
                    } else {
                        bottomWidth = bmplegend.getWidth() + bmplegend.getWidth();
                        bottomHeight = bmppiechart.getHeight();
                    }

                    if (bmppiechart.getHeight() > bmplegend.getHeight()) {
                        bottomHeight = bmppiechart.getHeight();
                    } else {
                        bottomHeight = bmplegend.getHeight();
                    }

                }

                chartBitmap = Bitmap.createBitmap(bottomWidth, bottomHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(chartBitmap);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bmppiechart, 0f, 0f, null);
                // The legend is placed to the right of the chart, starting at the chart's width.
                canvas.drawBitmap(bmplegend, bmppiechart.getWidth(), 0f, null);
                }


            }else{
                if(entries.size()==0){
                    LinearLayout chart_layout = (LinearLayout)container.findViewById(R.id.chart_layout);
                    BarChart barchart = (BarChart)container.findViewById(R.id.bar_chart);
                    chart_layout.setBackgroundColor(getResources().getColor(R.color.white));
                    chartBitmap = barchart.getChartBitmap();
                    chart_layout.setBackgroundColor(getResources().getColor(R.color.report_blue));
                }else{
                    barchart_visiblity = true;
                    LinearLayout chart_layout = (LinearLayout)container.findViewById(R.id.chart_layout);
                    chart_layout.setBackgroundColor(getResources().getColor(R.color.white));
                    BarChart charts = (BarChart)container.findViewById(R.id.bar_chart);
                    charts.setDrawingCacheEnabled(false);
                    charts.setDrawingCacheEnabled(true);
                    charts.buildDrawingCache();
                    Bitmap bmpbarchart = charts.getDrawingCache();
                    RelativeLayout ll = (RelativeLayout) container.findViewById(R.id.RelativeLayout1);
                    ll.setBackgroundColor(getResources().getColor(R.color.white));
                    ll.setDrawingCacheEnabled(false);
                    ll.setDrawingCacheEnabled(true);

                    ll.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    int width  = ll.getMeasuredWidth();
                    int height = ll.getMeasuredHeight();

                    if (width == 0 || height == 0) {
                        ll.layout(0, 0, 420, 620);
                    }else{
                        ll.layout(0, 0, width, height);
                    }

                    ll.buildDrawingCache();
                    Bitmap bmplegend = Bitmap.createBitmap(ll.getDrawingCache());
                    ll.setBackgroundColor(getResources().getColor(R.color.report_blue));
                    chart_layout.setBackgroundColor(getResources().getColor(R.color.report_blue));
                    //initialised Bitmap width and height
                    int bottomHeight = 420;
                    int bottomWidth = 1061;
                    if ((bmpbarchart != null & bmplegend != null)) {

                        // Same sizing as the pie composite. Example: bar 900x500 and legend
                        // 300x650 give 1200x650.
                        if (bmpbarchart.getWidth() > bmplegend.getWidth()) {
                            bottomWidth = (bmpbarchart.getWidth() + bmplegend.getWidth());
                            bottomHeight = bmpbarchart.getHeight();
                        } else {
                            bottomWidth = bmplegend.getWidth() + bmplegend.getWidth();
                            bottomHeight = bmpbarchart.getHeight();
                        }

                        if (bmpbarchart.getHeight() > bmplegend.getHeight()) {
                            bottomHeight = bmpbarchart.getHeight();
                        } else {
                            bottomHeight = bmplegend.getHeight();
                        }

                    }

                    Bitmap fullBitmap = Bitmap.createBitmap(bottomWidth, bottomHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(fullBitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bmpbarchart, 0f, 0f, null);
                    canvas.drawBitmap(bmplegend, bmpbarchart.getWidth(), 0f, null);
                   chartBitmap = fullBitmap;
                }
            }


            // The capture is written as chart.jpg at JPEG quality 100 in the same PDF folder.
            // mkdirs creates the folder on first use. The bitmap is recycled right after
            // compressing and must not be touched afterwards.
            if( chartBitmap!=null) {
                OutputStream outStream = null;
                try {
                    path = Environment.getExternalStorageDirectory().toString();
                    File dir = new File(path + "/" + Global.APP_FOLDER + "/PDF/");
                    dir.mkdirs();
                    File ShapeFile = new File(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/" + "chart.jpg");
                    outStream = new FileOutputStream(ShapeFile);

                    chartBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    chartBitmap.recycle();
                    outStream.flush();
                    outStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            PdfIncome();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Context context = getContext();
            try {

                ImageView iv = (ImageView)container.findViewById(R.id.pdfgeneration);
                iv.setVisibility(View.VISIBLE);
                ProgressBar pg = (ProgressBar)container.findViewById(R.id.progressBar1);
                pg.setVisibility(View.GONE);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(pdfstoredlocation);
                Uri uriU;
                uriU = Uri.fromFile(file);

                Uri uri;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= 24) {
                    if(context!=null){
                    uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

                    intent.setDataAndType(uri, "application/pdf");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }else{
                    intent.setDataAndType(uriU, "application/pdf");
                }
                // setFlags replaces the NEW_TASK and CLEAR_TOP flags set above. Only NO_HISTORY
                // and the read grant remain when the viewer starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while opening the PDF ends up here, for example when no activity
                // handles application/pdf. A dialog is shown unless the activity is finishing.
                // mContext must be an Activity for this cast. A null getContext() means the
                // fragment is detached, which gets the "move to report page" message.
                if (!((Activity) mContext).isFinishing()) {

                    // create alert dialog
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext,R.style.MyDialogTheme);
                    if(context!=null){
                        dialog.setTitle("PDF Reader not Found");
                        dialog.setMessage("Please install a valid PDF reader app from GooglePlay to view the PDF document.");
                }else{
                    dialog.setTitle("Cannot generate PDF report");
                    dialog.setMessage("Please move to report page to generate PDF Report.");
                }
                    dialog.setNegativeButton("Ok", null);
                    // show the alert dialog
                    dialog.create().show();

                }
            }

            super.onPostExecute(aVoid);
        }
    }

    //custom adaptor for lists of drop down values
    class DropDownListAdapter extends BaseAdapter {
        private ArrayList<String> mListItems = new ArrayList<String>();
        private LayoutInflater mInflater;
        private ViewHolder holder;
        private TextView mSelectedItems;
        private AlertDialog dialog;
        private String firstSelected = "";

        public DropDownListAdapter(Context context,
                                   ArrayList<String> mlistItems, TextView mSelectedItems, AlertDialog dialog) {

            mListItems.addAll(mlistItems);

            mInflater = LayoutInflater.from(context);

            this.mSelectedItems = mSelectedItems;

            this.dialog = dialog;
        }

        @Override
        public int getCount() {
            return mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.drop_down_list_row, null);
                holder = new ViewHolder();

                holder.tv = (TextView) convertView
                        .findViewById(R.id.DropDownList_SelectOption);
                holder.chkbox = (CheckBox) convertView
                        .findViewById(R.id.DropDownList_checkbox);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv.setText((CharSequence) mListItems.get(position));


            // The listener is set again on every bind so it captures this row's position, not the
            // position of a recycled view. A click toggles the item and closes the dialog.
            holder.chkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setText(position);
                    dialog.dismiss();
                }
            });


            // checkSelected is static and shared. It must be at least as long as the item list.
            if (checkSelected[position] == true) {

                holder.chkbox.setChecked(true);
            } else {
                holder.chkbox.setChecked(false);
            }

            return convertView;
        }

        private void setText(int position) {

            if (checkSelected[position] == false) {
                checkSelected[position] = true;

                // selectedCount starts at 1 and changes by one per toggle. "Select account types"
                // is shown only when it reaches exactly zero.
                selectedCount++;
            } else {

                checkSelected[position] = false;
                selectedCount--;

            }

            if (selectedCount == 0) {
                mSelectedItems
                        .setText("Select account types");
            } else if (selectedCount > 0) {

                String selectedAcctypes = "";
                for (int i = 0; i < checkSelected.length; i++) {

                    if (checkSelected[i]) {

                        // The saved list keeps a trailing comma, e.g. "Cash,Card,".
                        selectedAcctypes += mListItems.get(i);

                        selectedAcctypes += ",";
                    }


                }
                SharedPreferences.Editor editor = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
                editor.putString("selectedacctypes",selectedAcctypes);
                // commit writes synchronously, so the new selection is stored before the report is
                // recalculated below.
                editor.commit();
                mSelectedItems
                        .setText(selectedAcctypes);
            }

            // Every toggle recomputes the report. "reportype" is the key as stored, and a missing
            // value counts as the expense report.
            String reporttype = settings.getString("reportype", "expensereport");
            if (reporttype.equalsIgnoreCase("expensereport")) {
                try {
                    Total_Cal_Expense_Tabs(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                report_data();
            } else {

                try {
                    Total_Cal_Income_Tabs(incomeArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                filterForDateRangeSelected(incomeArray);
            }


        }

        private class ViewHolder {
            TextView tv;
            CheckBox chkbox;
        }
    }

    // Chart fragment. ComposeEmail builds a chart image and saves it as a JPEG
    // before the email share is opened.

	/**
	 * Runs all its work in onPreExecute, on the UI thread, because it reads and resizes views; it
	 * captures the chart on screen and writes it to chart.jpg.
	 */
	public class ComposeEmail extends android.os.AsyncTask<Void, Void, Void> {
		/**
		 * Read only in the online template branch, where it must be non-null to obtain
		 * PowerManager.
		 */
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

        /**
         * fileType is set only by the My Template branch and then decides the download target, the
         * fill path, and the final extension.
         */
        String fileType="";
        String error=null;

        /**
         * Runs the selected exports off the UI thread. error holds a user-facing message or exception
         * text. It is reset only when the "Excel-My Template" option starts, so a message from an
         * earlier run can remain.
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                // Every selected option is dispatched by its value alone, and keys are never read.
                // HashMap iteration order is unspecified, so the exports run in no fixed order. A
                // value matching no branch is ignored.
                Iterator iter = optionforcomprosemail.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry mEntry = (Map.Entry) iter.next();
                    // Values are compared exactly and case-sensitively, so the display text must
                    // match these literals.
                    if (mEntry.getValue().equals("One receipt per page")) {

                        generatepdf("One");
                    } else if (mEntry.getValue().equals("Two receipts per page")) {
                        generatepdf("Two");
                    } else if (mEntry.getValue().equals("Three receipts per page")) {
                        generatepdf("Three");
                    } else if (mEntry.getValue().equals("Four receipts per page")) {
                        generatepdf("Four");
                    }

                    else if (mEntry.getValue().equals("Excel-NumReceipt Template")) {
                        generatexls();
                    }

                    else if (mEntry.getValue().equals("Excel-My Template"))
                    {
                        error=null;
                        // The response must be a JSON object with a "response" object inside.
                        // Otherwise JSONException skips the rest of this option.
                        String response = Global.makeServerCallJsonResponse(29, "userPID="+MainActivity.sUserPID);
                        try
                        {
                            JSONObject mainobject = new JSONObject(response);
                            JSONObject accobject = mainobject.getJSONObject("response");
                            if (accobject.has("status"))
                            {
                                String status = accobject.getString("status").trim();

                                // Only the exact status "1" loads a template. Any other value
                                // clears the flag. A response with no "status" key leaves the flag
                                // unchanged.
                                if (status.trim().equals("1"))
                                {
                                    numreceiptxmltemplate = true;
                                    // xlsTemplate arrives as a JSON string nested inside the
                                    // response, so it is parsed a second time here.
                                    JSONObject xlstemplate = new JSONObject(accobject.getString("xlsTemplate").trim());

                                    // columnMapping is a list of entries separated by "~#~", one
                                    // per output column. For example, "A=Retailer~#~B=Total" gives
                                    // two columns.
                                    String columnmapping = xlstemplate.getString("columnMapping");

                                    // rowMapping must be integer text. Anything else throws
                                    // NumberFormatException. The JSONException handler below does
                                    // not catch that, so it reaches the outer Throwable catch and
                                    // leaves doInBackground.
                                    int rowmapping = Integer.valueOf(xlstemplate.getString("rowMapping").trim());
                                    String templatename = xlstemplate.getString("templateName").trim();
                                    String fileurl = xlstemplate.getString("fileURL").trim();
                                    fileType = xlstemplate.getString("fileType").trim();
                                    // An xlsx template produces only this message. No file is
                                    // generated for it on the device.
                                    if (fileType.equals("xlsx"))
                                    {
                                       error= "Only CSV & XLS format is supported in Android. For XLSX format template, please generate the report from website.";
                                    }

                                    else
                                    {

                                        // The offline branch works from the template cached as
                                        // MyTemplate_Orginal.<type> by an earlier online run.
                                        // Nothing is downloaded.
                                        if (!Global.dc.isConnectingToInternet()) {
                                            if (Global.dc.isConnectingToInternet())
                                            {
                                                 error="Please try after login the online";
                                            }
                                            else
                                            {
                                                ArrayList<InboxItem> objdetail = generatenumreceipttemplatexls(templatename);
                                                // Offline, an empty receipt list stops the export
                                                // with a message, and no file is written.
                                                if (objdetail.isEmpty())
                                                {
                                                     error="Receipt details not availabe. Please try again, after login offline mode";

                                                }
                                                else
                                                {
                                                    if (fileType.equals("csv")) {

                                                        // The template is edited through a copy, so the
                                                        // cached original survives for the next offline run.
                                                        // The copy is renamed away once filled.
                                                        copyfiletouseoffline(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS"+"/MyTemplate_Orginal.csv",Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.csv");

                                                        try
                                                        {

                                                            File fileSource = new File(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.csv");

                                                            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileSource)));
                                                            String strLine = "";

                                                            List<String[]> rowz = new ArrayList<String[]>();

                                                            // Template lines are split on every comma with no
                                                            // quote handling, so a quoted field that contains a
                                                            // comma becomes two cells. CSVWriter then writes
                                                            // every cell back quoted.
                                                            while ((strLine=br.readLine()) != null) {
                                                                String[] splitted = strLine.split(",");
                                                                rowz.add(splitted);
                                                            }

                                                            ArrayList<String> cellz= new ArrayList<String>();

                                                            // String.split drops trailing empty strings, so a
                                                            // mapping ending in "~#~" adds no column. An empty
                                                            // entry in the middle survives and is skipped by the
                                                            // check below.
                                                            String[] mapping = columnmapping.split("~#~");

                                                            for(int i=0;i<objdetail.size();i++)
                                                            {
                                                                ArrayList<String> row = new ArrayList<String>();
                                                                for (int k = 0; k < mapping.length; k++) {


                                                                    if (!mapping[k].equals("")) {
                                                                        // Each nonempty mapping entry must contain "=", and
                                                                        // the text after the first "=" is matched by suffix.
                                                                        // For example, "A=Receipt Date" picks the date
                                                                        // branch. An entry with no "=" throws
                                                                        // ArrayIndexOutOfBoundsException and ends this
                                                                        // export in the catch below. A name matching no
                                                                        // branch adds no cell, so in CSV output every later
                                                                        // value shifts one column left.
                                                                        if (mapping[k].split("=")[1].endsWith("SINo")) {

                                                                            // The serial number counts from 1 in the order of
                                                                            // the receipt list, not from any field of the
                                                                            // receipt.
                                                                            row.add("" + (i + 1));
                                                                        } else if (mapping[k].split("=")[1].endsWith("Retailer")) {
                                                                            row.add(objdetail.get(i).retailer);
                                                                        } else if (mapping[k].split("=")[1].endsWith("Receipt Date")) {
                                                                            // "kk" is the 1–24 hour field, so a time just after
                                                                            // midnight prints as 24, not 00. The month
                                                                            // abbreviation follows the device's default locale.
                                                                            SimpleDateFormat postFormater = new SimpleDateFormat("dd-MMM-yyyy kk:mm");
                                                                            String newDateStr = postFormater.format(objdetail.get(i).date);
                                                                            row.add(newDateStr);
                                                                        } else if (mapping[k].split("=")[1].endsWith("Total")) {
                                                                            // A decimal comma becomes a point, so "12,50" parses
                                                                            // to 12.5 and is written as "12.5". A value with a
                                                                            // thousands separator such as "1,234.50" turns into
                                                                            // "1.234.50" and throws NumberFormatException.
                                                                            Double value = new Double(objdetail.get(i).total.replace(",", "."));
                                                                            row.add(value.toString());

                                                                        } else if (mapping[k].split("=")[1].endsWith("Tax")) {
                                                                            Double value = new Double(objdetail.get(i).tax.replace(",", "."));

                                                                            row.add(value.toString());

                                                                        } else if (mapping[k].split("=")[1].endsWith("Notes")) {
                                                                            // An empty note is written as a single space, not
                                                                            // "". A null note throws NullPointerException on
                                                                            // equals.
                                                                            if (!objdetail.get(i).notes.equals("")) {
                                                                                row.add(objdetail.get(i).notes);
                                                                            } else {

                                                                                row.add(" ");
                                                                            }

                                                                        } else if (mapping[k].split("=")[1].endsWith("Currency")) {

                                                                            row.add(objdetail.get(i).currency);

                                                                        } else if (mapping[k].split("=")[1].endsWith("Payment Mode")) {

                                                                            row.add(objdetail.get(i).paymentmode);
                                                                        } else if (mapping[k].split("=")[1].endsWith("Account Type")) {
                                                                            row.add(objdetail.get(i).accounttype);
                                                                        } else if (mapping[k].split("=")[1].endsWith("ReceiptItemCategories")) {

                                                                            // category holds JSON array text whose objects may
                                                                            // carry a "category" key. Objects without the key
                                                                            // are skipped. For example,
                                                                            // [{"category":"Food"},{"x":1},{"category":"Fuel"}]
                                                                            // gives "Food,Fuel", and an empty array gives "".
                                                                            JSONArray mainarray = new JSONArray(objdetail.get(i).category);

                                                                            String category = "";
                                                                            for (int n = 0; n < mainarray.length(); n++) {

                                                                                if(mainarray.getJSONObject(n).has("category"))
                                                                                {
                                                                                    category = category + mainarray.getJSONObject(n).getString("category")+ ",";
                                                                                }
                                                                            }



                                                                            // Drops only the trailing comma. The isEmpty guard
                                                                            // is needed because substring(0, -1) on "" would
                                                                            // throw.
                                                                            row.add(category.isEmpty() ? category : category.substring(0,category.length()-1));
                                                                        }
                                                                    }

                                                                }

                                                                // Receipt rows always come after every line of the
                                                                // template file.
                                                                rowz.add((String[]) row.toArray(new String[row.size()]));

                                                            }

                                                            // This truncates the working copy while br is still
                                                            // open. rowz already holds every template line, so
                                                            // the template content is written back from memory,
                                                            // ahead of the receipt rows.
                                                            CSVWriter cwr = new CSVWriter(new FileWriter(fileSource));
                                                            cwr.writeAll(rowz);
                                                            cwr.close();
                                                            br.close();

                                                            File source = new File(Environment.getExternalStorageDirectory() +"/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.csv");
                                                            // Swaps only the text after the last dot for the
                                                            // template's type. For example,
                                                            // ".../Numreceipt_Report_Template.xls" with fileType
                                                            // "csv" becomes
                                                            // ".../Numreceipt_Report_Template.csv". The field is
                                                            // static, so the new extension carries over to later
                                                            // runs and other instances.
                                                            numreceipttemplatexlsstoredlocation=numreceipttemplatexlsstoredlocation.substring(0, numreceipttemplatexlsstoredlocation.lastIndexOf(".")+1)+fileType;
                                                            File dest = new File(numreceipttemplatexlsstoredlocation);
                                                            // The boolean result of renameTo is not checked. If
                                                            // the rename fails, the filled copy stays at
                                                            // MyTemplate_Copy.csv and nothing reports it.
                                                            source.renameTo(dest);


                                                        }
                                                        catch (Exception e)
                                                        {

                                                        }
                                                    }

                                                    else if (fileType.equals("xls"))
                                                    {
                                                        try
                                                        {
                                                            copyfiletouseoffline(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS"+"/MyTemplate_Orginal.xls",Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls");


                                                            Sheet sheet1 = null;

                                                            // jxl is used only to open the first sheet and count
                                                            // its rows. All edits go through POI's HSSFWorkbook,
                                                            // which reads only BIFF .xls files, one reason xlsx
                                                            // is turned away.
                                                            jxl.Workbook wb = Workbook.getWorkbook(new FileInputStream(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls"));
                                                            sheet1 = wb.getSheet(0);

                                                            HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls"));
                                                            HSSFSheet sheet = workbook.getSheetAt(0);
                                                            Row rowhead;
                                                            Row excelRow;
                                                            Cell cell;

                                                            for (int j = 0; j < sheet1.getRows(); j++)
                                                            {

                                                                excelRow = sheet.getRow(j);
                                                            }




                                                            String[] mapping = columnmapping.split("~#~");

                                                            for(int i=0;i<objdetail.size();i++)
                                                            {
                                                                // Data starts at the template's rowMapping index,
                                                                // zero-based as POI counts rows, one row per
                                                                // receipt. createRow replaces any template row
                                                                // already at that index. The CSV path ignores
                                                                // rowMapping and appends after the last template
                                                                // line.
                                                                rowhead=sheet.createRow(rowmapping+i);


                                                                for (int k = 0; k < mapping.length; k++) {

                                                                    if (!mapping[k].equals("")) {
                                                                        // The cell goes at column k, the entry's position in
                                                                        // the mapping, so empty or unmatched entries leave a
                                                                        // blank column and later values keep their places.
                                                                        // The CSV path adds cells in order instead, so its
                                                                        // columns close up around such entries.
                                                                        cell=rowhead.createCell(k);
                                                                        if (mapping[k].split("=")[1].endsWith("SINo"))
                                                                        {
                                                                            cell.setCellValue(""+(i+1));

                                                                        }

                                                                        else if (mapping[k].split("=")[1].endsWith("Retailer"))
                                                                        {
                                                                            cell.setCellValue(objdetail.get(i).retailer);
                                                                        }

                                                                        else if (mapping[k].split("=")[1].endsWith("Receipt Date")) {
                                                                            SimpleDateFormat postFormater = new SimpleDateFormat("dd-MMM-yyyy kk:mm");
                                                                            String newDateStr = postFormater.format(objdetail.get(i).date);

                                                                            cell.setCellValue(newDateStr);

                                                                        } else if (mapping[k].split("=")[1].endsWith("Total")) {

                                                                            Double value=new Double(objdetail.get(i).total.replace(",","."));
                                                                            // setCellValue(String) stores the amount as a text
                                                                            // cell, not a numeric one, so Excel formulas over
                                                                            // this column see text.
                                                                            cell.setCellValue(value.toString());
                                                                        }

                                                                        else if (mapping[k].split("=")[1].endsWith("Tax")) {

                                                                            Double value=new Double(objdetail.get(i).tax.replace(",","."));
                                                                            cell.setCellValue(value.toString());
                                                                        }

                                                                        else if (mapping[k].split("=")[1].endsWith("Notes"))
                                                                        {
                                                                            if (!objdetail.get(i).notes.equals(""))
                                                                            {
                                                                                cell.setCellValue(objdetail.get(i).notes);
                                                                            }
                                                                            else
                                                                            {

                                                                                cell.setCellValue(" ");
                                                                            }

                                                                        }

                                                                        else if (mapping[k].split("=")[1].endsWith("Currency"))
                                                                        {
                                                                            cell.setCellValue(objdetail.get(i).currency);
                                                                        }

                                                                        else if (mapping[k].split("=")[1].endsWith("Payment Mode"))
                                                                        {
                                                                            cell.setCellValue(objdetail.get(i).paymentmode);
                                                                        }

                                                                        else if (mapping[k].split("=")[1].endsWith("Account Type"))
                                                                        {
                                                                            cell.setCellValue(objdetail.get(i).accounttype);
                                                                        }

                                                                        else if (mapping[k].split("=")[1].endsWith("ReceiptItemCategories"))
                                                                        {
                                                                            JSONArray mainarray = new JSONArray(objdetail.get(i).category);

                                                                            String category = "";
                                                                            for (int n = 0; n < mainarray.length(); n++) {
                                                                                if(mainarray.getJSONObject(n).has("category"))
                                                                                {
                                                                                    category = category + mainarray.getJSONObject(n).getString("category")+ ",";
                                                                                }
                                                                            }

                                                                            cell.setCellValue(category.isEmpty() ? category : category.substring(0, category.length() - 1));


                                                                        }

                                                                    }

                                                                }
                                                            }




                                                            // The workbook is already fully in memory, so
                                                            // overwriting the same file it was loaded from is
                                                            // how the filled copy is saved.
                                                            FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls");
                                                            workbook.write(out);
                                                            out.close();

                                                            File source = new File(Environment.getExternalStorageDirectory() +"/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls");

                                                            numreceipttemplatexlsstoredlocation=numreceipttemplatexlsstoredlocation.substring(0, numreceipttemplatexlsstoredlocation.lastIndexOf(".")+1)+fileType;
                                                            File dest = new File(numreceipttemplatexlsstoredlocation);
                                                            source.renameTo(dest);
                                                        }
                                                        catch (Exception e)
                                                        {

                                                        }
                                                    }

                                                    else if(fileType.equals("xlsx"))
                                                    {

                                                    }

                                                }

                                            }
                                        }
                                        else
                                        {

                                            // A partial wake lock keeps the CPU running through
                                            // the download and template fill. context must be
                                            // non-null here. The lock is released in the finally
                                            // at 709.
                                            PowerManager.WakeLock mWakeLock = null;
                                            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                                            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
                                            mWakeLock.acquire();

                                            try {
                                                InputStream input = null;

                                                OutputStream output = null;
                                                HttpURLConnection connection = null;

                                                try {
                                                    // Only spaces are percent-encoded. Every other
                                                    // character in fileURL is passed to URL as given.
                                                    URL url = new URL(fileurl.replaceAll(" ", "%20"));
                                                    connection = (HttpURLConnection) url.openConnection();
                                                    connection.connect();
                                                    // A non-200 status only records a message. For 4xx
                                                    // and 5xx codes, getInputStream then throws, and the
                                                    // catch replaces this message with the exception
                                                    // text.
                                                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                                                        error="Server returned HTTP " + connection.getResponseCode()
                                                        + " " + connection.getResponseMessage();

                                                    connection.getContentLength();

                                                    // download the file
                                                    input = connection.getInputStream();

                                                    File file = new File(Environment.getExternalStorageDirectory().toString()+"/"+Global.APP_FOLDER+"/"+"XLS/");

                                                    // mkdir creates only the last directory level. The
                                                    // app folder must already exist, or the
                                                    // FileOutputStream below fails.
                                                    file.mkdir();

                                                    // Only csv, xls and xlsx choose an output file. Any
                                                    // other fileType leaves output null, so the first
                                                    // write throws and the catch records it in error.
                                                    if (fileType.equals("csv")) {

                                                        output = new FileOutputStream(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS"+"/MyTemplate_Orginal.csv");
                                                    }

                                                    else if (fileType.equals("xls"))
                                                    {

                                                        output = new FileOutputStream(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS"+"/MyTemplate_Orginal.xls");

                                                    }

                                                    else if (fileType.equals("xlsx"))
                                                    {

                                                        output = new FileOutputStream(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS"+"/MyTemplate_Orginal.xlsx");
                                                    }


                                                    // Copies in 4096-byte chunks and checks for
                                                    // cancellation between chunks. Returning here still
                                                    // runs both finally blocks, which close the streams,
                                                    // disconnect, and release the wake lock. A partly
                                                    // written MyTemplate_Orginal file is left on disk.
                                                    byte data[] = new byte[4096];
                                                    int count;
                                                    while ((count = input.read(data)) != -1) {
                                                        if (isCancelled()) {
                                                            return null;
                                                        }

                                                        output.write(data, 0, count);
                                                    }

                                                } catch (Exception e) {
                                                    error=e.toString();
                                                } finally {
                                                    try {
                                                        if (output != null)
                                                            output.close();
                                                        if (input != null)
                                                            input.close();
                                                    } catch (IOException ignored) {
                                                    }

                                                    if (connection != null)
                                                        connection.disconnect();
                                                }


                                                // After the download, the template is filled the
                                                // same way as in the offline branch above. The only
                                                // differences are that receipts are read here and
                                                // that an empty list is not reported.
                                                if (fileType.equals("csv")) {

                                                    copyfiletouseoffline(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS"+"/MyTemplate_Orginal.csv",Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.csv");
                                                    try
                                                    {

                                                        File fileSource = new File(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.csv");

                                                        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileSource)));
                                                        String strLine = "";

                                                        List<String[]> rowz = new ArrayList<String[]>();

                                                        while ((strLine=br.readLine()) != null) {
                                                            String[] splitted = strLine.split(",");
                                                            rowz.add(splitted);
                                                        }

                                                        ArrayList<String> cellz= new ArrayList<String>();

                                                        // The online path fetches receipts here with no
                                                        // isEmpty check. With no receipts it still produces
                                                        // a file containing only the template lines and sets
                                                        // no error, unlike the offline path at 120.
                                                        ArrayList<InboxItem> objdetail = generatenumreceipttemplatexls(templatename);

                                                        String[] mapping = columnmapping.split("~#~");

                                                        for(int i=0;i<objdetail.size();i++)
                                                        {
                                                            ArrayList<String> row = new ArrayList<String>();
                                                            for (int k = 0; k < mapping.length; k++) {


                                                                if (!mapping[k].equals("")) {
                                                                    if (mapping[k].split("=")[1].endsWith("SINo")) {

                                                                        row.add("" + (i + 1));
                                                                    } else if (mapping[k].split("=")[1].endsWith("Retailer")) {
                                                                        row.add(objdetail.get(i).retailer);
                                                                    } else if (mapping[k].split("=")[1].endsWith("Receipt Date")) {
                                                                        SimpleDateFormat postFormater = new SimpleDateFormat("dd-MMM-yyyy kk:mm");
                                                                        String newDateStr = postFormater.format(objdetail.get(i).date);
                                                                        row.add(newDateStr);
                                                                    } else if (mapping[k].split("=")[1].endsWith("Total")) {
                                                                        Double value = new Double(objdetail.get(i).total.replace(",", "."));
                                                                        row.add(value.toString());

                                                                    } else if (mapping[k].split("=")[1].endsWith("Tax")) {
                                                                        Double value = new Double(objdetail.get(i).tax.replace(",", "."));

                                                                        row.add(value.toString());

                                                                    } else if (mapping[k].split("=")[1].endsWith("Notes")) {
                                                                        if (!objdetail.get(i).notes.equals("")) {
                                                                            row.add(objdetail.get(i).notes);
                                                                        } else {

                                                                            row.add(" ");
                                                                        }

                                                                    } else if (mapping[k].split("=")[1].endsWith("Currency")) {

                                                                        row.add(objdetail.get(i).currency);

                                                                    } else if (mapping[k].split("=")[1].endsWith("Payment Mode")) {

                                                                        row.add(objdetail.get(i).paymentmode);
                                                                    } else if (mapping[k].split("=")[1].endsWith("Account Type")) {
                                                                        row.add(objdetail.get(i).accounttype);
                                                                    } else if (mapping[k].split("=")[1].endsWith("ReceiptItemCategories")) {

                                                                        JSONArray mainarray = new JSONArray(objdetail.get(i).category);

                                                                        String category = "";
                                                                        for (int n = 0; n < mainarray.length(); n++) {

                                                                            if(mainarray.getJSONObject(n).has("category"))
                                                                            {
                                                                                category = category + mainarray.getJSONObject(n).getString("category")+ ",";
                                                                            }
                                                                        }



                                                                        row.add(category.isEmpty() ? category : category.substring(0,category.length()-1));
                                                                    }
                                                                }

                                                            }

                                                            rowz.add((String[]) row.toArray(new String[row.size()]));

                                                        }

                                                        CSVWriter cwr = new CSVWriter(new FileWriter(fileSource));
                                                        cwr.writeAll(rowz);
                                                        cwr.close();
                                                        br.close();

                                                        File source = new File(Environment.getExternalStorageDirectory() +"/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.csv");
                                                        numreceipttemplatexlsstoredlocation=numreceipttemplatexlsstoredlocation.substring(0, numreceipttemplatexlsstoredlocation.lastIndexOf(".")+1)+fileType;
                                                        File dest = new File(numreceipttemplatexlsstoredlocation);
                                                        source.renameTo(dest);


                                                    }
                                                    catch (Exception e)
                                                    {

                                                    }
                                                }

                                                else if (fileType.equals("xls"))
                                                {
                                                    try
                                                    {
                                                        copyfiletouseoffline(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS"+"/MyTemplate_Orginal.xls",Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls");


                                                        Sheet sheet1 = null;

                                                        jxl.Workbook wb = Workbook.getWorkbook(new FileInputStream(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls"));
                                                        sheet1 = wb.getSheet(0);

                                                        HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls"));
                                                        HSSFSheet sheet = workbook.getSheetAt(0);
                                                        Row rowhead;
                                                        Row excelRow;
                                                        Cell cell;

                                                        for (int j = 0; j < sheet1.getRows(); j++)
                                                        {

                                                            excelRow = sheet.getRow(j);
                                                        }


                                                        ArrayList<InboxItem> objdetail = generatenumreceipttemplatexls(templatename);


                                                        String[] mapping = columnmapping.split("~#~");

                                                        for(int i=0;i<objdetail.size();i++)
                                                        {
                                                            rowhead=sheet.createRow(rowmapping+i);


                                                            for (int k = 0; k < mapping.length; k++) {

                                                                if (!mapping[k].equals("")) {
                                                                    cell=rowhead.createCell(k);
                                                                    if (mapping[k].split("=")[1].endsWith("SINo"))
                                                                    {
                                                                        cell.setCellValue(""+(i+1));

                                                                    }

                                                                    else if (mapping[k].split("=")[1].endsWith("Retailer"))
                                                                    {
                                                                        cell.setCellValue(objdetail.get(i).retailer);
                                                                    }

                                                                    else if (mapping[k].split("=")[1].endsWith("Receipt Date")) {
                                                                        SimpleDateFormat postFormater = new SimpleDateFormat("dd-MMM-yyyy kk:mm");
                                                                        String newDateStr = postFormater.format(objdetail.get(i).date);

                                                                        cell.setCellValue(newDateStr);

                                                                    } else if (mapping[k].split("=")[1].endsWith("Total")) {

                                                                        Double value=new Double(objdetail.get(i).total.replace(",","."));
                                                                        cell.setCellValue(value.toString());
                                                                    }

                                                                    else if (mapping[k].split("=")[1].endsWith("Tax")) {

                                                                        Double value=new Double(objdetail.get(i).tax.replace(",","."));
                                                                        cell.setCellValue(value.toString());
                                                                    }

                                                                    else if (mapping[k].split("=")[1].endsWith("Notes"))
                                                                    {
                                                                        if (!objdetail.get(i).notes.equals(""))
                                                                        {
                                                                            cell.setCellValue(objdetail.get(i).notes);
                                                                        }
                                                                        else
                                                                        {

                                                                            cell.setCellValue(" ");
                                                                        }

                                                                    }

                                                                    else if (mapping[k].split("=")[1].endsWith("Currency"))
                                                                    {
                                                                        cell.setCellValue(objdetail.get(i).currency);
                                                                    }

                                                                    else if (mapping[k].split("=")[1].endsWith("Payment Mode"))
                                                                    {
                                                                        cell.setCellValue(objdetail.get(i).paymentmode);
                                                                    }

                                                                    else if (mapping[k].split("=")[1].endsWith("Account Type"))
                                                                    {
                                                                        cell.setCellValue(objdetail.get(i).accounttype);
                                                                    }

                                                                    else if (mapping[k].split("=")[1].endsWith("ReceiptItemCategories"))
                                                                    {
                                                                        JSONArray mainarray = new JSONArray(objdetail.get(i).category);

                                                                        String category = "";
                                                                        for (int n = 0; n < mainarray.length(); n++) {
                                                                            if(mainarray.getJSONObject(n).has("category"))
                                                                            {
                                                                                category = category + mainarray.getJSONObject(n).getString("category")+ ",";
                                                                            }
                                                                        }

                                                                        cell.setCellValue(category.isEmpty() ? category : category.substring(0, category.length() - 1));


                                                                    }

                                                                }

                                                            }
                                                        }




                                                        FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls");
                                                        workbook.write(out);
                                                        out.close();

                                                        File source = new File(Environment.getExternalStorageDirectory() +"/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls");

                                                        numreceipttemplatexlsstoredlocation=numreceipttemplatexlsstoredlocation.substring(0, numreceipttemplatexlsstoredlocation.lastIndexOf(".")+1)+fileType;
                                                        File dest = new File(numreceipttemplatexlsstoredlocation);
                                                        source.renameTo(dest);
                                                    }
                                                    catch (Exception e)
                                                    {

                                                    }
                                                }

                                                else if(fileType.equals("xlsx"))
                                                {

                                                }
                                            } finally {
                                                // Pairs with acquire() at 387 and runs on every exit
                                                // from the try, including the cancellation return.
                                                mWakeLock.release();
                                            }

                                        }
                                    }
                                }
                                else
                                {
                                    // The server sent a status other than "1", so no custom
                                    // template applies.
                                    numreceiptxmltemplate = false;

                                }
                            }

                        }
                        catch (JSONException e) {
                            // Only JSON errors are caught here. error was set to null at 83 and is
                            // not set again, so a malformed response leaves no message for the
                            // caller.
                            e.printStackTrace();
                        }

                    }
                    else if (mEntry.getValue().equals("Zip - Receipt Images")) {
                        // Produces the image archive independently of any template settings.
                        generatezip();
                    }

                }
                // The result is always null. Outcomes reach the caller only through error, the
                // generated files and numreceiptxmltemplate.
                return null;
            } catch (Throwable thrown) {
                // rethrows checked exceptions without declaring them
                throw rethrow$(thrown);
            }
        }

        //dynamically add attachments


        /**
         * Copies inputPath byte for byte to outputPath, replacing its contents. Errors are only
         * logged, so a caller cannot tell whether the copy happened.
         */
        private void copyfiletouseoffline(String inputPath, String outputPath){


            InputStream in = null;
            OutputStream out = null;

            try {

                in = new FileInputStream(new File(inputPath));
                out = new FileOutputStream(new File(outputPath));

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                in = null;
                out.close();
                out = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }



        }

        @Override
        protected void onPostExecute(Void avoid) {

            // fileType starts empty, so this warning shows only after fileType has been set to
            // "xlsx".
            if(optionforcomprosemail.containsKey("Excel-My Template") && fileType.equals("xlsx")){
                Toast.makeText(context,"Only CSV & XLS format is supported in Android. For XLSX format template, please generate the report from website.", Toast.LENGTH_LONG).show();
            }
            String filesstoredlocation="";


            ((ImageView)container.findViewById(R.id.emailgeneration)).setVisibility(View.VISIBLE);
            ((ProgressBar)container.findViewById(R.id.progressBar3)).setVisibility(View.GONE);

            // For a date format other than the default, only the date part of the pattern is kept.
            // For example, "MM/dd/yyyy hh:mm:ss a" becomes "MM/dd/yyyy", and both dates are parsed
            // and reformatted with it. If a parse fails, the exception is logged and any date not
            // yet reformatted keeps its text.
            if(!datformat.contains("dd-MMM-yyyy")){
                String changestartdate=showstartdate;
                String changeenddate=showenddate;
                String datepartformat=datformat.replace(" hh:mm:ss a","");
                SimpleDateFormat sdf=new SimpleDateFormat(datepartformat);
                try {
                    Date changedstartdate = sdf.parse(changestartdate);
                    showstartdate=sdf.format(changedstartdate);

                    Date changedenddate = sdf.parse(changeenddate);
                    showenddate=sdf.format(changedenddate);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }


            String subject = "NumReceipt Report " + showstartdate + " to " + showenddate;
            String username = "";
            // A profile field equal to the text "null" is treated as absent, the same as null or
            // empty.
            if (MainActivity.firstName != null && !MainActivity.firstName.equals("null") &&
                    !MainActivity.firstName.toString().equals("")) {
                username = username + MainActivity.firstName + " ";
            }
            if (MainActivity.lastName != null && !MainActivity.lastName.equals("null") &&
                    !MainActivity.lastName.toString().equals("")) {
                username = username + MainActivity.lastName + "\n";
            }else{
                username = username +  "\n";
            }
            if (MainActivity.designation != null && !MainActivity.designation.equals("null") &&
                        !MainActivity.designation.toString().equals("")) {
                    username = username + MainActivity.designation + "\n";
            }
            if (MainActivity.businessName != null && !MainActivity.businessName.equals("null") &&
                    !MainActivity.businessName.toString().equals("")) {
                username = username + MainActivity.businessName + "\n";
            }
            if (MainActivity.workPhone != null && !MainActivity.workPhone.equals("null") &&
                    !MainActivity.workPhone.toString().equals("")) {
                username = username + MainActivity.workPhone;
            }
            String emailText = "Hi," +
                    "\n\nPlease find the attached receipt report for the period of " + showstartdate + " to " + showenddate +
                    "\n\nThanks,\n" + username;
            //Create the intent needed to start email.
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);



            ArrayList<Uri> uris = new ArrayList<Uri>();
            //The intent does not have directly set a PDF file.
            //although the type is correct, therefore we
            //have to explicitly set the MymeType to PDF
            emailIntent.setType("application/pdf");

            Set<Map.Entry<String,String>> entrySet=optionforcomprosemail.entrySet();
            // Attachments follow the map's iteration order, which a HashMap does not tie to the
            // order in which options were chosen. uris.add(uris.size(), ...) appends to the end.
            for (Map.Entry<String, String> entry : entrySet) {

                if(entry.getValue().equals("One receipt per page")){

                    File fileWithinMyDir = new File(pdfstoredlocation);

                    Uri path = FileProvider.getUriForFile(getContext(),"com.melleria.numr.scanreceipt.provider", fileWithinMyDir);;
                    uris.add(uris.size(), path);
                    // The PDF folder is skipped only when it is the whole list so far, so it is
                    // listed once when PDF options come first.
                    if(!filesstoredlocation.equals(Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/")){
                        if(filesstoredlocation.equals("")){
                            filesstoredlocation+=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/";
                        }else{
                            filesstoredlocation+=","+Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/";
                        }
                    }
                }else if(entry.getValue().equals("Two receipts per page")){

                    File fileWithinMyDir = new File(pdfstoredlocationTworeceiptperpage);

                    Uri path = FileProvider.getUriForFile(getContext(),"com.melleria.numr.scanreceipt.provider", fileWithinMyDir);;
                    uris.add(uris.size(), path);
                    if(!filesstoredlocation.equals(Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/")){
                        if(filesstoredlocation.equals("")){
                            filesstoredlocation+=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/";
                        }else{
                            filesstoredlocation+=","+Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/";
                        }
                    }

                }else if(entry.getValue().equals("Three receipts per page")){

                    File fileWithinMyDir = new File(pdfstoredlocationThreereceiptperpage);

                    Uri path = FileProvider.getUriForFile(getContext(),"com.melleria.numr.scanreceipt.provider", fileWithinMyDir);;
                    uris.add(uris.size(), path);
                    if(!filesstoredlocation.equals(Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/")){
                        if(filesstoredlocation.equals("")){
                            filesstoredlocation+=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/";
                        }else{
                            filesstoredlocation+=","+Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/";
                        }
                    }

                }else if(entry.getValue().equals("Four receipts per page")){

                    File fileWithinMyDir = new File(pdfstoredlocationFourreceiptperpage);

                    Uri path = FileProvider.getUriForFile(getContext(),"com.melleria.numr.scanreceipt.provider", fileWithinMyDir);;
                    uris.add(uris.size(), path);
                    if(!filesstoredlocation.equals(Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/")){
                        if(filesstoredlocation.equals("")){
                            filesstoredlocation+=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/";
                        }else{
                            filesstoredlocation+=","+Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/";
                        }
                    }

                }else if(entry.getValue().equals("Excel-NumReceipt Template")){
                    File fileWithinMyDir = new File(defaultxlsstoredlocation);
                    Uri path = FileProvider.getUriForFile(getContext(),"com.melleria.numr.scanreceipt.provider", fileWithinMyDir);
                    uris.add(uris.size(), path);
                    if(filesstoredlocation.equals("")){
                        filesstoredlocation+=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/XLS/";
                    }else{
                        filesstoredlocation+=","+Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/XLS/";
                    }
                }else if(entry.getValue().equals("Excel-My Template") && numreceiptxmltemplate==true){
                    if(!fileType.equals(".xlsx")) {
                        File fileWithinMyDir = new File(numreceipttemplatexlsstoredlocation);
                        Uri path = FileProvider.getUriForFile(getContext(), "com.melleria.numr.scanreceipt.provider", fileWithinMyDir);
                        uris.add(uris.size(), path);
                        if (filesstoredlocation.equals("")) {
                            filesstoredlocation += Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/";
                        } else {
                            filesstoredlocation += "," + Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/";
                        }
                        numreceiptxmltemplate=false;
                    }

                }else if(entry.getValue().equals("Zip - Receipt Images")){
                    File fileWithinMyDir = new File(zipstoredlocation);
                    Uri path = FileProvider.getUriForFile(getContext(),"com.melleria.numr.scanreceipt.provider", fileWithinMyDir);
                    uris.add(uris.size(), path);
                    if(filesstoredlocation.equals("")){
                        filesstoredlocation+=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/ZIP/";
                    }else{
                        filesstoredlocation+=","+Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/ZIP/";
                    }
                }
            }
            Set<Map.Entry<String,String>> entrySetAgain=optionforcomprosemail.entrySet();
            Iterator <Map.Entry<String,String>> elements=entrySetAgain.iterator();
            // The subject says Images instead of Report only when the zip is the sole option.
            if(optionforcomprosemail.size()==1){
                while(elements.hasNext()){
                    Map.Entry<String,String> entry=elements.next();
                    if(entry.getValue().equals("Zip - Receipt Images")) {
                        subject=subject.replace("NumReceipt Report ","NumReceipt Images ");
                    }
                }

            }
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            //Can also use Intent.EXTRA_EMAIL to pass an array of strings.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);

            // With several options, the intent always starts. With only "Excel-My Template", it
            // starts only if the user has a template (name not "NO") and the type is not xlsx;
            // otherwise no email opens.
            try {
                // the user can choose the email client
                if(optionforcomprosemail.size()>1) {
                    startActivity(emailIntent);
                }else if(optionforcomprosemail.containsKey("Excel-My Template")){
                    if(!MainActivity.userXlsTemplateName.equals("NO") && !fileType.equals("xlsx")){
                        startActivity(emailIntent);
                    }
                }else{
                    startActivity(emailIntent);
                }
            } catch (Exception ex) {
                // Shown when no activity handles the intent. filesstoredlocation lists the folders
                // separated by commas, for example the PDF and ZIP folders.
                Toast.makeText(mContext, "Email share cannot be opened as no email account is setup. Files are stored in "+filesstoredlocation,
                        Toast.LENGTH_SHORT).show();
            }
        }
	}

    /*
     * A Fragment that keeps the export options and template state used by ComposeEmail.
     */

	/**
	 * The cast to T is erased, so any Throwable, checked ones too, leaves unchanged without a
	 * throws clause; the return type only lets callers write "throw rethrow$(e)".
	 */
	private static <T extends Throwable> RuntimeException rethrow$(
			Throwable theThrowable) throws T {
		throw (T) theThrowable;
	}


    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        /**
         * Downloads url[0] into text.csv under the app folder, replacing its contents; at least
         * one URL argument is required. Returns null on success or cancellation, and an error text
         * otherwise.
         */
        @Override
        protected String doInBackground(String... url) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            wl.acquire();
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            boolean completed = false;
            try {
                URL url1 = new URL(url[0]);
                connection = (HttpURLConnection) url1.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // This returns before the output file is opened, so an existing text.csv is
                    // not truncated by an HTTP error.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                // download the file

                Log.e("","Out put"+Environment.getExternalStorageDirectory() + "/" +Global.APP_FOLDER+"/text.csv");
                output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" +Global.APP_FOLDER+"/text.csv");



                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // On cancel, the finally block still closes the streams and releases the wake
                    // lock; the partly written file stays.
                    if (isCancelled()) {
                        return null;
                    }
                    total += count;
                    // getContentLength() returns -1 when the server sends no length, so progress
                    // is only published when the size is known. total is a long, so total * 100
                    // cannot overflow; for example, 2048 of 8192 bytes gives 25.
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                // Set only after the whole body has been read and written.
                completed = true;
            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
                if (completed)
                    Log.e("","Out put Completed");
                // Released in finally so that every return path, including errors and
                // cancellation, gives the wake lock back.
                wl.release();
            }
            return null;
        }
    }


    /**
     * Builds the XLS in the background with generatexls() and then opens it in a viewer app. A
     * progress bar replaces the icon while it runs.
     */
    public class GenerateXLS extends AsyncTask<Void,Void,Void>{


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Toasts queue one after another, so showing the same long toast twice keeps the
            // message on screen for two lengths in a row.
            for (int index = 0;index<2;index++) {
                Toast.makeText(mContext,"XLS is being generated and will be stored in "+ defaultxlsstoredlocation.substring(0,defaultxlsstoredlocation.lastIndexOf("/")+1), Toast.LENGTH_LONG).show();
            }
            ((ImageView)container.findViewById(R.id.xlsgeneration)).setVisibility(View.GONE);
            ((ProgressBar)container.findViewById(R.id.progressBar2)).setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            generatexls();
            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {

            ((ImageView)container.findViewById(R.id.xlsgeneration)).setVisibility(View.VISIBLE);
            ((ProgressBar)container.findViewById(R.id.progressBar2)).setVisibility(View.GONE);

                Intent intent=new Intent(Intent.ACTION_VIEW);
                File file = new File(PieChart.defaultxlsstoredlocation);
                Uri path = Uri.fromFile(file);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Context c = getContext();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // When the fragment is detached, getContext() is null and the intent gets no
                    // data. The failure then lands in the catch below, which shows the "move to
                    // report page" message.
                    if (c != null) {
                        path =FileProvider.getUriForFile(c, c.getApplicationContext().getPackageName() + ".provider",file);
                        intent.setDataAndType(path,"application/vnd.ms-excel");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }else {
                    intent.setDataAndType(path, "application/vnd.ms-excel");
                }
                // setFlags replaces every flag set earlier, including NEW_TASK, CLEAR_TOP and the
                // read grant. The grant is therefore added back on the next line; without it the
                // viewer app could not open the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try
                {
                    startActivity(intent);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    // The dialog needs a live window, so it is skipped while the activity is
                    // finishing. mContext must be an Activity for this cast to hold.
                    if (!((Activity)mContext).isFinishing()) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext,R.style.MyDialogTheme);
                        if(c!=null) {
                            alertDialog.setTitle("Excel Reader not Found");
                            alertDialog.setMessage("Please install a valid Excel reader app from GooglePlay to view the xls document.");
                        }else{
                            alertDialog.setTitle("Cannot generate Excel report");
                            alertDialog.setMessage("Please move to report page to generate Excel Report.");
                        }
                        alertDialog.setNegativeButton("Ok", null);

                        alertDialog.create().show();
                    }
                }
            super.onPostExecute(avoid);
        }

    }

    /*
     * Report fragment that shows either a pie or a bar chart, picked by the "chart_type" setting, and
     * exports the report as a PDF. Its nested tasks read and change its view fields, so they must run
     * only while the fragment's container is inflated.
     */

    /**
     * In expense-report mode this task fetches or reuses the report JSON and fills the fragment's
     * chart fields with per-category totals. Otherwise it fetches one month's items with call 32.
     * It returns the filtered grand total.
     */
    public class Signin extends AsyncTask<String, Void, String> {
		boolean generatereport = false;
		/**
		 * This shadows the fragment's settings and is read first in doInBackground, so it
		 * must be assigned before execute.
		 */
		SharedPreferences settings;
		/**
		 * This shadows the fragment's servercallJSON and is never created here. The caller
		 * must assign it before execute, because the monthly branch appends to it.
		 */
		JSONArray servercallJSON;
		/**
		 * This shadows the fragment's isCategoryChanged; only this copy is read and
		 * cleared in doInBackground.
		 */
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

        /*
         * This fragment builds expense-by-category chart data (pie and bar entries plus chart strings)
         * from a report JSON array, filtered by date range, account type, currency and employee.
         */

                // automatically done on worker
                @Override
                protected String doInBackground(String... params)
                {
                        // All output lists are cleared first, so entries from a previous run never
                        // mix in. These lists belong to the outer fragment.
                        entriespiechart.clear();
                        entries.clear();
                        list1.clear();
                        list12.clear();
                        list_cat_split.clear();

                        result = "";
                        total = 0;

                        // A missing preference counts as "expensereport". Any other value takes
                        // the monthly fetch branch below.
                        if(settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport"))
                        {
                                try
                                {
                                        // params[0] is either a call code written as digits or the
                                        // literal "null". "null" reuses the cached reportJson
                                        // without a server call. Any other non-numeric value makes
                                        // parseInt throw and ends in the catch below.
                                        if(!params[0].equals("null"))
                                        {
                                                // Code 8 fetches the report and sets generatereport
                                                // so aggregation runs. For code 22 the response is
                                                // not used, and since generatereport stays false no
                                                // aggregation follows.
                                                if(8 == Integer.parseInt(params[0]))
                                                {
                                                        generatereport = true;
                                                        result = Global.makeServerCallJsonResponse(Integer.parseInt(params[0]), params[1]);
                                                } else if(22 == Integer.parseInt(params[0]))
                                                {
                                                        callindex = 22;
                                                        Global.makeServerCallJsonResponse(Integer.parseInt(params[0]), params[1]);
                                                }
                                        } else
                                        {
                                                result = reportJson;
                                        }
                                        if(params[0].equals("null") || generatereport)
                                        {

                                                // The tab totals are computed only on the first
                                                // aggregation; the flag is cleared afterwards
                                                // whatever the outcome.
                                                if(first_time_to_caluate_toatal)
                                                {
                                                        Total_Cal_Expense_Tabs(result);

                                                }
                                                first_time_to_caluate_toatal = false;

                                                JSONArray data = new JSONArray(result);
                                                // The response is cached only after it parses as a
                                                // JSON array, so later "null" runs can reuse it.
                                                reportJson = result;

                                                HashMap<String, Double> temp = new HashMap<String, Double>();
                                                for(int i = 0; i < data.length(); i++)
                                                {
                                                                JSONObject currentcategory = data.getJSONObject(i);

                                                                String strDate = currentcategory.getString("Date");
                                                                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
                                                                Date mDate = df.parse(strDate);

                                                                // Both range ends are inclusive, so a record dated
                                                                // exactly first_date or last_date counts. A record
                                                                // without userId is checked as "". Records without
                                                                // Category are skipped below and add nothing to
                                                                // total.
                                                                if((mDate.compareTo(first_date) >= 0 && mDate.compareTo(last_date) <= 0)
                                                                        && isValidAccountType(currentcategory.getString("AccountType").trim())
                                                                        && isValidcurrnecy(currentcategory.getString("Currency").trim(), ((TextView) container.findViewById(R.id.currencyselected)).getText().toString())
                                                                        && isValidEmployee(currentcategory.has("userId") ? currentcategory.getString("userId") : "")
                                                                        )
                                                                {
                                                                        if(currentcategory.has("Category"))
                                                                        {
                                                                                String categorytype = currentcategory.getString("Category").trim();
                                                                                // With the split flag on, "Food::Lunch" is counted
                                                                                // under "Food", merging subcategories into their
                                                                                // parent. With it off, each "parent::sub" key is its
                                                                                // own slice.
                                                                                if(category_split && categorytype.contains("::"))
                                                                                {
                                                                                        categorytype = categorytype.substring(0, categorytype.indexOf("::"));
                                                                                }
                                                                                // total grows by the same amounts as the
                                                                                // per-category map, so the map values always sum to
                                                                                // total. For example, Food records of 10.50 and 4.25
                                                                                // give Food = 14.75 and add 14.75 to total.
                                                                                if(temp.containsKey(categorytype))
                                                                                {
                                                                                        double temp1 = Double.parseDouble(currentcategory.getString("Toatl").trim());
                                                                                        temp1 = temp1 + temp.get(categorytype);
                                                                                        total = total + Global.getDouble(currentcategory.getString("Toatl"));
                                                                                        temp.put(categorytype, new Double(temp1));
                                                                                } else
                                                                                {
                                                                                        double temp1 = Global.getDouble(currentcategory.getString("Toatl"));
                                                                                        total = total + temp1;
                                                                                        temp.put(categorytype, new Double(temp1));
                                                                                }
                                                                        }
                                                                }
                                                }
                                                // category selection changed: drop unselected categories from the total
                                                if(isCategoryChanged)
                                                {
                                                        listcategory = new ArrayList<PieChart.SortCategory>();

                                                        // elements and selections are parallel arrays from
                                                        // the previous run. Unselected categories leave the
                                                        // map and the total, so the percentages below are
                                                        // shares of the selected categories only. For
                                                        // example, with Food 30 and Travel 10 and Travel
                                                        // deselected, total drops from 40 to 30 and Food
                                                        // shows 100%.
                                                        for(int i = 0; i < elements.length; i++)
                                                        {
                                                                if(!selections[i])
                                                                {
                                                                        total = total - temp.remove(elements[i]);
                                                                } else
                                                                {
                                                                        SortCategory temp1 = new SortCategory();
                                                                        temp1.categoryName = elements[i];
                                                                        temp1.price = temp.get(elements[i]);
                                                                        listcategory.add(temp1);
                                                                }
                                                        }

                                                        arryofstring = new String[listcategory.size()];

                                                        Collections.sort(listcategory);
                                                        for(int i = 0; i < listcategory.size(); i++)
                                                        {
                                                                arryofstring[i] = listcategory.get(i).categoryName;
                                                        }
                                                        // This is true only when every category is still
                                                        // selected, and false as soon as one is dropped.
                                                        if(arryofstring.length == elements.length)
                                                        {
                                                                isvalidedchart = true;
                                                        } else
                                                        {
                                                                isvalidedchart = false;
                                                        }
                                                        isCategoryChanged = false;
                                                } else
                                                {
                                                        isvalidedchart = true;
                                                        listcategory = new ArrayList<PieChart.SortCategory>();
                                                        Set<String> keys = temp.keySet();
                                                        // HashMap key order is arbitrary. The sort below
                                                        // puts the categories into descending-total order.
                                                        arryofstring = keys.toArray(new String[keys.size()]);
                                                        for(int i = 0; i < arryofstring.length; i++)
                                                        {
                                                                SortCategory temp1 = new SortCategory();
                                                                temp1.categoryName = arryofstring[i];
                                                                temp1.price = temp.get(arryofstring[i]);
                                                                listcategory.add(temp1);
                                                        }
                                                        arryofstring = new String[listcategory.size()];

                                                        Collections.sort(listcategory);
                                                        for(int i = 0; i < listcategory.size(); i++)
                                                        {
                                                                arryofstring[i] = listcategory.get(i).categoryName;
                                                        }
                                                        // elements takes the freshly sorted categories, and
                                                        // selections is resized to match with every entry
                                                        // true, so all categories start selected.
                                                        elements = arryofstring;
                                                        publishProgress();
                                                        selections = new boolean[elements.length];
                                                        for(int i = 0; i < elements.length; i++)
                                                        {
                                                                selections[i] = true;
                                                        }
                                                }

                                                currencyname = ((TextView) container.findViewById(R.id.currencyselected)).getText().toString();
                                                // Binary search needs Global.mCurrencyNames sorted
                                                // in natural order. When the name is not matched,
                                                // the previous symbol (initially "$") stays.
                                                if(Arrays.binarySearch(Global.mCurrencyNames, currencyname) >= 0)
                                                {
                                                        currencysymbal = Global.getCurrencySymbol(currencyname);
                                                }
                                                // Below API 11 the symbol is URL-encoded, so every
                                                // string built below embeds the encoded form; for
                                                // example, "$" becomes "%24".
                                                if(currentapiVersion < 11)
                                                {
                                                        currencysymbal = URLEncoder.encode(currencysymbal);
                                                }
                                                hifhchartdataset = "[";
                                                chart_categories = "['";
                                                // The palette of 14 colours is reused cyclically
                                                // through i % color.length, so the 15th category
                                                // repeats the first colour.
                                                String[] color = new String[] { "3072F3", "7777CC", "008000", "80C65A", "FF9900", "FFCC33", "C2BDDD", "FFFF88", "49188F", "990066", "A02B00", "65D8D8",
                                                                                        "95E3F7", "000000" };
                                                String valuesforchart = "";
                                                String chart3String = "";
                                                // This tracks the largest single category total.
                                                double chart_hieght = 0;
                                                for(int i = 0; i < arryofstring.length; i++)
                                                {
                                                        double temp1 = temp.get(arryofstring[i]);
                                                        if(chart_hieght < temp1)
                                                        {
                                                                chart_hieght = temp1;
                                                        }
                                                        // This is the category's share of total; for
                                                        // example, 25 out of 200 gives 12.5. When both are
                                                        // zero, 0/0 is NaN and is shown as 0. A nonzero
                                                        // amount over a zero total gives Infinity, which is
                                                        // not reset.
                                                        float index = (float) (temp1 / total * 100);
                                                        if(Double.isNaN(index))
                                                        {
                                                                index = 0;
                                                        }

                                                        int index_color = i * 2;
                                                        String piechartcolor = ",000000,0," + index_color + ",12,-1";
                                                        // Every entry except the last gets a trailing
                                                        // separator ("|", "," or "},"), and the last one
                                                        // closes the dataset with "]". With no categories
                                                        // the loop does not run and the dataset stays "[".
                                                        if(i + 1 < arryofstring.length)
                                                        {
                                                                chart3String = chart3String + "t" + arryofstring[i] + " " + String.format("%.2f", temp1) + currencysymbal + "(" + String.format("%.2f", index)
                                                                                        + "% )"
                                                                                        + piechartcolor
                                                                                        + "|";
                                                                valuesforchart = valuesforchart + "0," + String.format("%.2f", temp1) + ",";
                                                                chart_categories = chart_categories + arryofstring[i] + "','";
                                                                color_category = "'#" + color[i % color.length] + "',";

                                                                hifhchartdataset = hifhchartdataset + "{name:\'" + arryofstring[i] + " " + String.format("%.2f", temp1) + currencysymbal + "(" +
                                                                                        String.format("%.2f", index)
                                                                                        + "% )\',y:" + temp1 + ",color:'#" + color[i % color.length] + "'},";

                                                                // Split keys get short labels: "Food::Restaurants"
                                                                // becomes "F...::Restaur...". A subcategory longer
                                                                // than 7 characters is cut to 7 characters plus
                                                                // "...".
                                                                if(arryofstring[i].contains("::"))
                                                                {

                                                                        String categorytype = arryofstring[i].split("::")[0];
                                                                        String subcategorytype = arryofstring[i].split("::")[1];

                                                                        if(subcategorytype.length() > 7)
                                                                        {
                                                                                subcategorytype = subcategorytype.substring(0, 7) + "...";
                                                                        }
                                                                        list_cat_split.add(categorytype.substring(0, 1) + "...::" + subcategorytype);
                                                                } else
                                                                {
                                                                        list_cat_split.add(arryofstring[i]);
                                                                }
                                                                // list1, list12, list_cat_split and entries all stay
                                                                // index-aligned with arryofstring.
                                                                float temp11 = (float) temp1;
                                                                list1.add(arryofstring[i]);
                                                                list12.add(temp1);
                                                                entries.add(new BarEntry(i, temp11));
                                                                // The pie entry uses the absolute value, so a total
                                                                // of -15.00 draws a 15.00 slice while the bar entry
                                                                // keeps -15.00.
                                                                temp11 = (float) Math.abs(temp11);
                                                                entriespiechart.add(new PieEntry(temp11, arryofstring[i]));
                                                        } else
                                                        {
                                                                chart3String = chart3String + "t" + arryofstring[i] + " " + String.format("%.2f", temp1) + currencysymbal + "(" + String.format("%.2f", index)
                                                                                        + "% )"
                                                                                        + piechartcolor;
                                                                valuesforchart = valuesforchart + "0," + String.format("%.2f", temp1);
                                                                chart_categories = chart_categories + arryofstring[i] + "','";

                                                                hifhchartdataset = hifhchartdataset + "{name:\'" + arryofstring[i] + " " + String.format("%.2f", temp1) + currencysymbal + "(" +
                                                                                        String.format("%.2f", index)
                                                                                        + "% )\',y:" + temp1 + ",color:'#" + color[i % color.length] + "'}]";

                                                                if(arryofstring[i].contains("::"))
                                                                {

                                                                        String categorytype = arryofstring[i].split("::")[0];
                                                                        String subcategorytype = arryofstring[i].split("::")[1];

                                                                        if(subcategorytype.length() > 7)
                                                                        {
                                                                                subcategorytype = subcategorytype.substring(0, 7) + "...";
                                                                        }
                                                                        list_cat_split.add(categorytype.substring(0, 1) + "...::" + subcategorytype);
                                                                } else
                                                                {
                                                                        list_cat_split.add(arryofstring[i]);
                                                                }
                                                                float temp11 = (float) temp1;
                                                                list1.add(arryofstring[i]);
                                                                list12.add(temp1);
                                                                entries.add(new BarEntry(i, temp11));
                                                                temp11 = (float) Math.abs(temp11);
                                                                entriespiechart.add(new PieEntry(temp11, arryofstring[i]));
                                                        }
                                                        // Cancellation is checked after each category. The
                                                        // lists then hold only the categories handled so
                                                        // far, and the dataset string is left unclosed.
                                                        if(isCancelled())
                                                        {
                                                                break;
                                                        }
                                                }
                                                message = result;
                                                bm3DPie = null;

                                        }

                                } catch(Exception e1)
                                {

                                        try
                                        {
                                                reportJson = null;
                                                message = result;
                                        } catch(Exception e)
                                        {
                                                e.printStackTrace();
                                        }
                                        e1.printStackTrace();
                                }
                        } else
                        {
                                String tzutc = "";
                                SimpleDateFormat tz = new SimpleDateFormat("Z");
                                tzutc = "GMT+00:00";
                                try
                                {
                                        tzutc = tz.format(new Date(System.currentTimeMillis()));
                                        // "Z" gives an offset such as "+0530", which becomes
                                        // "GMT+05:30". If formatting fails, "GMT+00:00" is kept.
                                        tzutc = "GMT" + tzutc.substring(0, 3) + ":" + tzutc.substring(3, tzutc.length());
                                } catch(Exception e)
                                {

                                }
                                /* current month report */
                                String data = "dateandyear=" + new SimpleDateFormat("MMM yyyy").format(cStart_current_month1.getTime()).toString()
                                                        + "&userPID=" + MainActivity.sUserPID + "&timezone="
                                                        + URLEncoder.encode(tzutc);
                                // The custom flags are one-shot. Each is cleared after use, so the
                                // next run reverts to the current month unless it is set again.
                                if(custom_start || custom_end)
                                {
                                        if(custom_start)
                                        {
                                                data = "dateandyear=" + new SimpleDateFormat("MMM yyyy").format(first_date.getTime()).toString() + "&userPID=" + MainActivity.sUserPID
                                                                        + "&timezone=" + URLEncoder.encode(tzutc);
                                                custom_start = false;
                                        }
                                        if(custom_end)
                                        {
                                                data = "dateandyear=" + new SimpleDateFormat("MMM yyyy").format(first_date.getTime()).toString() + "&userPID=" + MainActivity.sUserPID
                                                                        + "&timezone=" + URLEncoder.encode(tzutc);
                                                custom_end = false;
                                        }
                                        // This changes selecteddaterange in place, so it must
                                        // already point to a DateRange. After a non-custom run it
                                        // is the same object as thismdaterange, so a later custom
                                        // run also changes thismdaterange.
                                        selecteddaterange.mStartDate = first_date;
                                        selecteddaterange.mEndDate = last_date;
                                } else
                                {
                                        selecteddaterange = thismdaterange;
                                }

                                result = Global.makeServerCallJsonResponse(32, data);
                                try
                                {
                                        JSONArray data1 = new JSONArray(result);

                                        // Items are appended without clearing servercallJSON, so
                                        // repeated runs accumulate. Cancellation stops partway
                                        // through the append.
                                        for(int i = 0; i < data1.length(); i++)
                                        {
                                                servercallJSON.put(data1.getJSONObject(i));
                                                if(isCancelled())
                                                {
                                                        break;
                                                }
                                        }

                                } catch(Exception e)
                                {
                                        e.printStackTrace();
                                }
                        }
                        // Two decimals in the default locale, so the separator may be a comma. In
                        // the monthly branch total is still 0 from the reset above, giving "0.00"
                        // in a locale with a dot separator.
                        return String.format("%.2f", total);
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

}
