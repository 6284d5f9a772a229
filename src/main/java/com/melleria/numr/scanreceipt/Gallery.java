/*
 * Shows receipts one month at a time in a grid, with that month's total and count, and gates month
 * navigation and upgrades by the stored plan and role. createView sets a date range and the
 * listeners, then a delayed call starts loadSeverCall. That task fetches a year of receipts,
 * writes one serialized cache file per month, and calls assignReceiptList, which reads the file
 * for the month held in cuc. setreceiptdetails then copies those receipts into gridArray for
 * GalleryAdapter. The isservercallinprogress flag stops fetches from overlapping and blocks month
 * changes while one runs. A first-run tutorial, keyed by the GalleryT setting, disables the
 * controls until it ends.
 */
package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

/**
 * One instance keeps its inflated container across view recreation, and callOnCreate decides
 * whether onCreateView builds the view or reuses it. Several static members are shared with other
 * screens and with the static showUpgradeDialog.
 */
public class Gallery extends Fragment {
    /**
     * Fallback banner, created only when the Google banner fails to load. onDestroyView destroys
     * it and sets it to null.
     */
    com.facebook.ads.AdView adView;
    /**
     * Assigned in createView, so this static field points at the callback of the most recently
     * built gallery. Other code can call loadCurrentReceipt on it to return to the current month
     * and fetch the data again.
     */
    public static RefreshGalleryView refreshGalleryView;
    /**
     * Tier picked in showUpgradeDialog. It is static because that method is static, and it is read
     * only to build the billing URL right after it is set.
     */
    static String plan = "";
    /**
     * Upgrade dialog last shown by showUpgradeDialog, kept so that the show-inbox option can
     * dismiss it from its own listener.
     */
    static AlertDialog alertDialog;
    ProgressBar pb = null;
    WebView mWebView = null;
    ImageView imgvt21 = null;
    /**
     * Set to the moment createView ran; the range start is derived from it.
     */
    Calendar currentdate = null;
    Context mContext = null;
    GridView mIncomeGridView = null;
    /**
     * Decoded bitmaps keyed by logo URL or by local receipt path. It is cleared whenever the grid
     * is rebuilt for a new load.
     */
    MemoryCacheGallery memoryCache = new MemoryCacheGallery();
    ViewGroup container = null;
    /**
     * Local path of the receipt being opened. openReceiptImage writes it in the background and
     * reads it in onPostExecute.
     */
    String filepath = null;
    /**
     * Font applied to the letter tiles in every grid cell; loaded once in createView.
     */
    Typeface walkway = null;
    GalleryAdapter galleryAdapter;
    /**
     * Grid position of the receipt opened last, or -1 before any has been opened. openImage moves
     * it by one to step between receipts.
     */
    int currentreceiptimgpos = -1;
    /**
     * Receipts grouped by month key. loadSeverCall fills it on its background thread and clears it
     * once the cache files are written.
     */
    HashMap<String, ArrayList<InboxItem>> hm = null;
    /**
     * Receipts of the month on screen, as read from that month's cache file. setreceiptdetails
     * turns them into grid items.
     */
    public ArrayList<InboxItem> mTempReceiptList = new ArrayList<InboxItem>();
    /**
     * Calendar of the month on screen. The month buttons move it by one, and its MMM_yyyy form
     * names the cache file that is read.
     */
    Calendar cuc = null;
    /**
     * Backing list for GalleryAdapter. It is cleared before each reload, and the adapter must be
     * notified after every change.
     */
    ArrayList<Item> gridArray = new ArrayList<Item>();
    GridView gridView;
    public ArrayList<InboxItem> mTempReceiptListserver = new ArrayList<InboxItem>();
    /**
     * True from loadSeverCall.onPreExecute until its onPostExecute. Loads and month buttons do
     * nothing while it is set. setreceiptdetails stops copying once it turns true, and the fetch
     * stops parsing once it turns false.
     */
    boolean isservercallinprogress = false;
    /**
     * True only until the first onCreateView, so the layout is inflated and wired once per
     * instance and later calls reuse container.
     */
    boolean callOnCreate = false;
    /**
     * Date strings in dd/MM/yyyy form, set in createView. The first two are the year-long range
     * sent to the server; the others bound the current month.
     */
    String overallstardate, overalllenddate, monthstartdate, monthenddate;
    /**
     * The shared Settings preferences, read for plan, role, currency, the ads option and the
     * tutorial flag.
     */
    SharedPreferences settings = null;
    MaterialTapTargetSequence materialTapTargetSequence;
    /**
     * False while the first-run tutorial is showing. loadCurrentReceipt does nothing then, and the
     * end of the tutorial, or onPause, sets it back to true.
     */
    Boolean disableBtnFrstTime = true;

    /**
     * Marks the instance as new so that the first onCreateView builds the view.
     */
    public Gallery() {
        this.callOnCreate = true;
    }

    @Override
    public void onDestroyView() {
        // The fallback banner holds resources that must be released along with the view. Nulling
        // it lets a later failure create a fresh banner.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        // The first call inflates the layout without a parent. The fragment framework attaches the
        // returned view itself.
        if (this.callOnCreate) {
            this.container = (ViewGroup) inflater.inflate(R.layout.gallery,
                    null);
            mContext = container.getContext();
            try {
                // createView declares ParseException only for re-parsing the formatted current
                // date. If it is thrown, the rest of createView does not run, the exception is
                // logged, and the view is still returned.
                createView();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            this.callOnCreate = false;
            // GalleryAdapter reads the gridArray field on every call, so swapping in a new list
            // here keeps the adapter in step. The delayed first load has not run yet.
            gridArray = new ArrayList<Item>();
        } else {
            // Later calls first release the bitmap that ScanAndUpload keeps in a static field,
            // then reuse the container built on the first call.
            if (ScanAndUpload.lastimage != null) {
                ScanAndUpload.lastimage.recycle();
                ScanAndUpload.lastimage = null;
            }
            // The kept container may still be a child of the previous parent, and a view can have
            // only one parent, so it is detached before being returned. A null parent makes this
            // line throw, which is caught and logged.
            try {
                ((ViewGroup) container.getParent()).removeView(container);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If a fetch from earlier is still running, the host's refresh indicator is started
            // again so it stays up until that fetch finishes.
            if (this.isservercallinprogress) {
                FragmentViewContainer.mngfarg.startRefreshProgresh();

            }
            // When isGalleryContentChanged is set, the data is fetched from the server directly;
            // otherwise the request goes through loadOneYearDetails. Both paths first clear the
            // grid, the bitmap cache and the month list and reset the flag, and both are skipped
            // while a fetch runs.
            if (Global.isGalleryContentChanged) {

                if (!this.isservercallinprogress) {
                    gridArray.clear();
                    galleryAdapter.notifyDataSetChanged();
                    memoryCache.clear();
                    mTempReceiptList = new ArrayList<InboxItem>();
                    Global.isGalleryContentChanged = false;
                    loadOneYearDetailsserver(overallstardate, overalllenddate);
                }
            } else {
                if (!this.isservercallinprogress) {
                    gridArray.clear();
                    galleryAdapter.notifyDataSetChanged();
                    memoryCache.clear();
                    mTempReceiptList = new ArrayList<InboxItem>();
                    Global.isGalleryContentChanged = false;
                    loadOneYearDetails(overallstardate, overalllenddate);
                }

            }

        }
        // Ads are initialised and requested on every view creation, including when the container
        // is reused.
        MobileAds.initialize(mContext, getString(R.string.google_adapp_key));
        adcontainer();

        return container;
    }

    /**
     * Shows no ads when plususeradvertisements is true. Otherwise it loads a Google banner, and if
     * that fails to load it swaps in a Facebook banner inside banner_container.
     */
    public void adcontainer() {
        settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (settings.getBoolean("plususeradvertisements", false)) {
            container.findViewById(R.id.banner_container).setVisibility(View.GONE);
            // Both containers are hidden, so the layout keeps no space for either banner.
            container.findViewById(R.id.ln_ads).setVisibility(View.GONE);

        } else {
            container.findViewById(R.id.ln_ads).setVisibility(View.VISIBLE);
            final AdView mAdView = (AdView) container.findViewById(R.id.adView);
            AdRequest adRequest;
            // A production build sends a plain request; any other build names a test device in the
            // request.
            if (getResources().getBoolean(R.bool.prod)) {
                adRequest = new AdRequest.Builder().build();

            } else {
                adRequest = new AdRequest.Builder().addTestDevice("339F6E7CCA009EE534B39AB1F2B7BDFF").build();

            }

            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                public void onAdFailedToLoad(int errorCode) {


                    Log.d("onAdFailed", ">>>>>>>>>>>" + errorCode);
                    // Code to be executed when an ad request fails.
                    //hide the AdMob banner and fill it with the FAN banner.
                    container.findViewById(R.id.adView).setVisibility(View.GONE);
                    // The fallback banner is kept in the adView field so that onDestroyView can
                    // destroy it.
                    adView = new com.facebook.ads.AdView(mContext, mContext.getResources().getString(R.string.facebook_ad_key), AdSize.BANNER_HEIGHT_50);
                    container.findViewById(R.id.banner_container).setVisibility(View.VISIBLE);
                    LinearLayout adContainer = (LinearLayout) container.findViewById(R.id.banner_container);

                    // Add the ad view to your activity layout
                    adContainer.removeAllViews();
                    // The removeAllViews call just before this line stops repeated failures from
                    // stacking banners in the container.
                    adContainer.addView(adView);
                    adView.setAdListener(new com.facebook.ads.AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Ad error callback

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Ad loaded callback
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Ad clicked callback
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Ad impression logged callback
                        }
                    });
                    adView.loadAd();
                }

                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                public void onAdOpened() {
                    // Only the base behaviour runs when the ad opens.
                    super.onAdOpened();

                }

                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }

            });


        }

    }

    /**
     * Builds everything on first creation: font, settings, the refresh callback, the date range,
     * the month-button and grid listeners, and the adapter. The first fetch starts one second
     * later. It needs mContext and container set and the fragment attached, because it calls
     * getActivity.
     */
    public void createView() throws ParseException {

        // Starts on today's month; the month buttons shift it from here.
        this.cuc = Calendar.getInstance();

        // Loaded from the app's assets; a missing asset makes createFromAsset throw and stops
        // createView here.
        walkway = Typeface.createFromAsset(getActivity().getAssets(),
                "Walkway Upper.ttf");

        settings = mContext.getSharedPreferences("Settings",
                Context.MODE_PRIVATE);

        Calendar cal = Calendar.getInstance();

        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // A set GalleryT means the tutorial has still to run. The month buttons start disabled,
        // and loadCurrentReceipt is blocked until the tutorial ends.
        if (settings.getBoolean("GalleryT", false)) {
            disableBtnFrstTime = false;

            container.findViewById(R.id.previousmonth).setClickable(false);
            container.findViewById(R.id.previousmonth).setEnabled(false);
            container.findViewById(R.id.nextmonth).setEnabled(false);
            container.findViewById(R.id.nextmonth).setClickable(false);
        }

        // Callback for outside callers that brings the gallery back to today's month. It resets
        // cuc, clears the grid and caches, updates the header and fetches the whole range again.
        // It is ignored while the tutorial runs.
        refreshGalleryView = new RefreshGalleryView() {

            @Override
            public void loadCurrentReceipt() {
                if (disableBtnFrstTime) {

                    // Moves back to today's month whatever month was on screen.
                    cuc = Calendar.getInstance();
                    gridArray.clear();
                    galleryAdapter.notifyDataSetChanged();
                    memoryCache.clear();
                    mTempReceiptList = new ArrayList<InboxItem>();

                    TextView headermonthname = (TextView) container.findViewById(R.id.headermonthname);
                    SimpleDateFormat month_date_1 = new SimpleDateFormat("MMM yyyy");

                    headermonthname.setText(month_date_1.format(cuc.getTime()));
                    Log.e("", "Galleryy:before loadOneYearDetailsserver overallstardate:" + overallstardate + " overalllenddate:" + overalllenddate);
                    loadOneYearDetailsserver(overallstardate, overalllenddate);
                }


            }


        };
        // Starts with an empty month until the first fetch fills the cache.
        mTempReceiptList = new ArrayList<InboxItem>();
        this.currentdate = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        try {

            // Inside, c becomes 31 December at 23:59:59 of the current year. getActualMaximum is
            // read after the month is set, so it gives December's 31 days rather than the length
            // of the current month.
            if (!settings.getString("planType", "FREE").equals("FREE") || !settings.getString("planType", "FREE").equals("BUSINESSFREE") || !settings.getString("planType", "FREE").equals("ACCOUNTANTFREE") || !settings.getString("planType", "FREE").equals("BASIC") || !settings.getString("planType", "FREE").equals("BUSINESSBASIC")) {
                c.set(Calendar.MONTH, Calendar.DECEMBER);
                c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Formatted as dd/MM/yyyy, so the end date is 31/12 followed by the current year; the time
        // fields do not appear in the string.
        this.overalllenddate = sdf.format(c.getTime());
        Date parsedDate = sdf.parse(sdf.format(currentdate.getTime()));
        // Start of the range: day 01 of the current month one year back, with the month not
        // zero-padded. In March this gives 01/3/ followed by the previous year. getMonth is
        // zero-based, hence the + 1.
        this.overallstardate = "01/" + (parsedDate.getMonth() + 1) + "/" +
                (Integer.parseInt(new SimpleDateFormat("yyyy").format(parsedDate).toString()) - 1);
        Log.e("", "End date" + overallstardate + "<<<<<" + overalllenddate);
        // last day of the current month
        cal.add(Calendar.MONTH, 1);
        // One month ahead, then day 1, then back one day lands on the last day of the current
        // month. In February that is the 28th, or the 29th in a leap year.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.DATE, -1);

        this.monthenddate = sdf.format(cal.getTime());

        TextView headermonthname = (TextView) container.findViewById(R.id.headermonthname);
        SimpleDateFormat month_date = new SimpleDateFormat("MMM yyyy");

        // The header shows the month in cuc, such as Mar followed by the year.
        headermonthname.setText(month_date.format(cuc.getTime()));
        Date currentdate = new Date();
        // Day 01 of the current month, again with the month not zero-padded, such as 01/7/
        // followed by the year.
        this.monthstartdate = "01/" + (currentdate.getMonth() + 1) + "/" +
                new SimpleDateFormat("yyyy").format(new Date());

        View nextmonth = container.findViewById(R.id.nextmonth);

        // The PURCHASE_GALLERYMONTH event is logged only in production builds. The click is
        // ignored while a fetch is running.
        nextmonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getResources().getBoolean(R.bool.prod)) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                    logger.logEvent("PURCHASE_GALLERYMONTH");
                }
                if (!isservercallinprogress) {

                    final String roleName = settings.getString("RoleName", "");
                    // Free plans with a stored role other than EMPLOYEE cannot change month. Trial
                    // accounts are asked to sign up, and USER, BUSINESSOWNER and ACCOUNTANT get
                    // the upgrade dialog for their free tier; any other role on a free plan gets
                    // no response. Everyone else, including employees and users with no stored
                    // role, moves one month forward.
                    if (!roleName.equals("") && !roleName.equals("EMPLOYEE") && (settings.getString("planType", "FREE").equals("FREE") ||
                            settings.getString("planType", "FREE").equals("BUSINESSFREE") ||
                            settings.getString("planType", "FREE").equals("ACCOUNTANTFREE"))) {


                        if (settings.getBoolean("isTrialAccount", false)) {
                            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                    mContext);
                            builder.setTitle("Caution");
                            builder.setMessage("Please Sign Up to Upgrade");
                            builder.setPositiveButton("Sign up",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(

                                                DialogInterface dialog, int which) {

                                            Global.addEmail(mContext);
                                        }
                                    });
                            builder.setNegativeButton("Cancel", null);
                            final android.app.AlertDialog alert = builder
                                    .create();
                            alert.show();

                        } else if (roleName.equals("USER")) {
                            showUpgradeDialog(mContext, "FREE",
                                    "Previous / Next month's data is shown only for " +
                                            "BASIC/PLUS/PRO users. Tap to select the option");
                        } else if (roleName.equals("BUSINESSOWNER")) {
                            showUpgradeDialog(mContext, "BUSINESSFREE",
                                    "Previous / Next month's data is shown only for " +
                                            "BUSINESSBASIC/BUSINESSPLUS/BUSINESSPRO users. Tap to select the option");
                        } else if (roleName.equals("ACCOUNTANT")) {
                            showUpgradeDialog(mContext, "ACCOUNTANTFREE",
                                    "Previous / Next month's data is shown only for " +
                                            "ACCOUNTANTPRO users. Tap to select the option");
                        }
                    } else {
                        // Moves cuc forward one month and shows that month from its cache file; no
                        // server call is made.
                        assignReceiptList(1);
                    }
                }

            }
        });

        View premonth = container.findViewById(R.id.previousmonth);

        // Mirrors the next-month listener with the same checks, but moves back one month.
        premonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getResources().getBoolean(R.bool.prod)) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                    logger.logEvent("PURCHASE_GALLERYMONTH");
                }
                if (!isservercallinprogress) {

                    final String roleName = settings.getString("RoleName", "");
                    if (!roleName.equals("") && !roleName.equals("EMPLOYEE") && (settings.getString("planType", "FREE").equals("FREE") ||
                            settings.getString("planType", "FREE").equals("BUSINESSFREE") ||
                            settings.getString("planType", "FREE").equals("ACCOUNTANTFREE"))) {
                        if (settings.getBoolean("isTrialAccount", false)) {
                            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                    mContext);
                            builder.setTitle("Caution");
                            builder.setMessage("Please Sign Up to Upgrade");
                            builder.setPositiveButton("Sign up",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            Global.addEmail(mContext);
                                        }
                                    });
                            builder.setNegativeButton("Cancel", null);
                            final android.app.AlertDialog alert = builder
                                    .create();
                            alert.show();
                        } else if (roleName.equals("USER")) {
                            showUpgradeDialog(mContext, "FREE",
                                    "Previous / Next month's data is shown only for " +
                                            "BASIC/PLUS/PRO users. Tap to select the option");
                        } else if (roleName.equals("BUSINESSOWNER")) {
                            showUpgradeDialog(mContext, "BUSINESSFREE",
                                    "Previous / Next month's data is shown only for " +
                                            "BUSINESSBASIC/BUSINESSPLUS/BUSINESSPRO users. Tap to select the option");
                        } else if (roleName.equals("ACCOUNTANT")) {
                            showUpgradeDialog(mContext, "ACCOUNTANTFREE",
                                    "Previous / Next month's data is shown only for " +
                                            "ACCOUNTANTPRO users. Tap to select the option");
                        }
                    } else {
                        // Moves cuc back a month. A month outside the fetched range has no cache
                        // file and shows No Data Available.
                        assignReceiptList(-1);
                    }
                }

            }
        });

        // Starts the first build with no bitmaps carried over.
        memoryCache.clear();
        // The adapter reads gridArray, memoryCache and walkway from this fragment directly, so it
        // is created once those exist.
        galleryAdapter = new GalleryAdapter(this.mContext);

        mIncomeGridView = (GridView) this.container
                .findViewById(R.id.gridView1);
        mIncomeGridView.setAdapter(galleryAdapter);
        gridArray.clear();
        galleryAdapter.notifyDataSetChanged();
        memoryCache.clear();
        mTempReceiptList = new ArrayList<InboxItem>();
        // The first fetch is posted to run one second later, after createView and onCreateView
        // have returned.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadOneYearDetails(overallstardate, overalllenddate);

            }
        }, 1000);

        // Tapping a cell records its position for openImage and opens the receipt through
        // openReceiptImage.
        mIncomeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                currentreceiptimgpos = position;
                String url = gridArray.get(position).receiptURL;
                // A null URL, one that contains the text null, or an empty one is treated as a
                // manual receipt with no attachment and opened in the preview as manualreceipt.
                if ((url != null && !url.contains("null") && !url.equals(""))) {
                    String extention = url.substring(url.lastIndexOf('.') + 1);

                    openReceiptImage op = new openReceiptImage();
                    op.setReceiptImage(url);
                    op.execute();
                } else {
                    openReceiptImage op = new openReceiptImage();
                    op.setReceiptImage("manualreceipt");
                    op.execute();
                }

            }

        });


    }

    /**
     * Static, so other screens can call it with any Context. currentPlan decides only which tier
     * options stay visible; the stored planType decides whether the dialog appears at all. Any
     * exception while building it is logged and no dialog is shown.
     */
    public static void showUpgradeDialog(final Context mContext, String currentPlan, String msg) {
        try {
            final SharedPreferences settings = mContext.getSharedPreferences("Settings",
                    Context.MODE_PRIVATE);
            // An empty role gets the default labels and pricing link below.
            final String roleName = settings.getString("RoleName", "");

            // setup the alert builder
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            final LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View alertLayout = inflater.inflate(R.layout.basicupgradedialog, null);
            TextView txtedescription = (TextView) alertLayout.findViewById(R.id.textView1);
            final RadioButton businessfree = (RadioButton) alertLayout.findViewById(R.id.businessfree);
            final RadioButton basic = (RadioButton) alertLayout.findViewById(R.id.basic);
            final RadioButton plus = (RadioButton) alertLayout.findViewById(R.id.plus);
            final RadioButton pro = (RadioButton) alertLayout.findViewById(R.id.pro);
            final RadioButton showInboxView = (RadioButton) alertLayout.findViewById(R.id.showInboxView);
            LinearLayout showInboxView_layout = (LinearLayout) alertLayout.findViewById(R.id.showInboxView_layout);
            showInboxView_layout.setVisibility(View.VISIBLE);
            TextView txtview = (TextView) alertLayout.findViewById(R.id.txtPricing);
            // Pricing link for the role's set of tiers: the default for users, replaced for
            // BUSINESSOWNER and ACCOUNTANT. LinkMovementMethod makes the link tappable.
            Spanned result = Html.fromHtml("<a href='https://www.billing-site.example/pricing/pageUI?planType=Empfreepluspro'>Pricing details</a>");
            if (!roleName.equals("") && roleName.equals("BUSINESSOWNER")) {
                result = Html.fromHtml("<a href='https://www.billing-site.example/pricing/pageUI?planType=Busfreepluspro'>Pricing details</a>");
            } else if (!roleName.equals("") && roleName.equals("ACCOUNTANT")) {
                result = Html.fromHtml("<a href='https://www.billing-site.example/pricing/pageUI?planType=Accountant'>Pricing details</a>");
            }
            txtview.setMovementMethod(LinkMovementMethod.getInstance());
            txtview.setText(result);

            // PRO starts checked. Each role relabels the same three buttons, and businessfree is
            // hidden in every case; an ACCOUNTANT sees only the pro button, labelled
            // ACCOUNTANTPRO.
            pro.setChecked(true);
            txtedescription.setVisibility(View.GONE);
            if (!roleName.equals("") && roleName.equals("BUSINESSOWNER")) {
                businessfree.setVisibility(View.GONE);
                basic.setText("BUSINESSBASIC");
                plus.setText("BUSINESSPLUS");
                pro.setText("BUSINESSPRO");
            } else if (!roleName.equals("") && roleName.equals("ACCOUNTANT")) {
                businessfree.setVisibility(View.GONE);
                basic.setVisibility(View.GONE);
                plus.setVisibility(View.GONE);
                pro.setText("ACCOUNTANTPRO");
            } else {
                businessfree.setVisibility(View.GONE);
                basic.setText("BASIC");
                plus.setText("PLUS");
                pro.setText("PRO");
            }

            // hide the options that are not an upgrade from the current plan
            if (currentPlan.equals("PLUS") || currentPlan.equals("BUSINESSPLUS") || currentPlan.equals("ACCOUNTANTFREE")) {
                // ACCOUNTANTFREE, which the month buttons pass for accountants, lands in this
                // branch and leaves only pro. FREE and BUSINESSFREE match none of these branches
                // and keep all three tiers.
                businessfree.setVisibility(View.GONE);
                basic.setVisibility(View.GONE);
                plus.setVisibility(View.GONE);
            } else if (currentPlan.equals("BASIC") || currentPlan.equals("BUSINESSBASIC")) {
                businessfree.setVisibility(View.GONE);
                basic.setVisibility(View.GONE);
                plus.setVisibility(View.VISIBLE);
            } else if (currentPlan.equals("PRO") || currentPlan.equals("BUSINESSPRO") || currentPlan.equals("ACCOUNTANTPRO")) {
                // For a current top tier every option is hidden.
                businessfree.setVisibility(View.GONE);
                plus.setVisibility(View.GONE);
                basic.setVisibility(View.GONE);
                pro.setVisibility(View.GONE);
                txtedescription.setText("Please contact  support@billing-site.example to upgrade to corporate which allows you to add unlimited employees.");

            }
            final RadioButton finalbasic = basic;
            // Trial accounts get the sign-up prompt. Other users store BASIC or BUSINESSBASIC in
            // plan and open WebViewUpgrade with Global.getBillingUrl(25, plan).
            basic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (settings.getBoolean("isTrialAccount", false)) {
                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                mContext);
                        builder.setTitle("Caution");
                        builder.setMessage("Please Sign Up to Upgrade");
                        builder.setPositiveButton("Sign up",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        Global.addEmail(mContext);
                                    }
                                });
                        builder.setNegativeButton("Cancel", null);
                        final android.app.AlertDialog alert = builder
                                .create();
                        alert.show();


                    } else {
                        if (roleName.equals("BUSINESSOWNER"))
                            plan = "BUSINESSBASIC";
                        else
                            plan = "BASIC";
                        Intent intent = new Intent(mContext, WebViewUpgrade.class);
                        intent.putExtra("UpgradeURl", Global.getBillingUrl(25, plan));
                        mContext.startActivity(intent);
                    }


                    businessfree.setChecked(false);
                    finalbasic.setChecked(true);
                    // The check marks are set by hand after either path, so only the tapped tier
                    // shows as checked.
                    plus.setChecked(false);
                    pro.setChecked(false);


                }

            });
            final RadioButton finalplus = plus;
            // Same flow for the middle tier: BUSINESSPLUS for business owners, PLUS for everyone
            // else.
            plus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (settings.getBoolean("isTrialAccount", false)) {
                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                mContext);
                        builder.setTitle("Caution");
                        builder.setMessage("Please Sign Up to Upgrade");
                        builder.setPositiveButton("Sign up",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        Global.addEmail(mContext);
                                    }
                                });
                        builder.setNegativeButton("Cancel", null);
                        final android.app.AlertDialog alert = builder
                                .create();
                        alert.show();


                    } else {
                        if (roleName.equals("BUSINESSOWNER"))
                            plan = "BUSINESSPLUS";
                        else
                            plan = "PLUS";
                        Intent intent = new Intent(mContext, WebViewUpgrade.class);
                        intent.putExtra("UpgradeURl", Global.getBillingUrl(25, plan));
                        mContext.startActivity(intent);
                    }


                    businessfree.setChecked(false);
                    finalbasic.setChecked(false);
                    finalplus.setChecked(true);
                    pro.setChecked(false);

                }
            });
            // Same flow for the top tier, which also gives accountants ACCOUNTANTPRO.
            pro.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (settings.getBoolean("isTrialAccount", false)) {
                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                mContext);
                        builder.setTitle("Caution");
                        builder.setMessage("Please Sign Up to Upgrade");
                        builder.setPositiveButton("Sign up",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        Global.addEmail(mContext);
                                    }
                                });
                        builder.setNegativeButton("Cancel", null);
                        final android.app.AlertDialog alert = builder
                                .create();
                        alert.show();


                    } else {
                        if (roleName.equals("BUSINESSOWNER"))
                            plan = "BUSINESSPRO";
                        else if (roleName.equals("ACCOUNTANT"))
                            plan = "ACCOUNTANTPRO";
                        else
                            plan = "PRO";
                        Intent intent = new Intent(mContext, WebViewUpgrade.class);
                        intent.putExtra("UpgradeURl", Global.getBillingUrl(25, plan));
                        mContext.startActivity(intent);
                    }

                    businessfree.setChecked(false);
                    finalbasic.setChecked(false);
                    finalplus.setChecked(false);
                    pro.setChecked(true);
                }
            });

            // Leaves for the screen that replaceFragment(1) shows and closes the dialog, which
            // this listener can reach only through the static alertDialog field.
            showInboxView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    FragmentViewContainer.mngfarg.replaceFragment(1);
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            });
            // The optional msg is shown above the custom layout; an empty msg leaves the message
            // out.
            builder.setTitle("Do you want to upgrade?");
            builder.setView(alertLayout);
            if (!msg.equals(""))
                builder.setMessage(msg);
            // The only dialog button closes it, even though it is the positive one.
            builder.setPositiveButton("Cancel", null);
            // The dialog is shown only on a free plan. A paid user gets a caution telling them to
            // downgrade first, naming BUSINESSFREE for business owners and FREE for everyone else.
            if (settings.getString("planType", "FREE").equals("FREE") || settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                // Stored in the static field before it is shown, so the show-inbox listener can
                // dismiss it.
                alertDialog = builder.create();
                alertDialog.show();
            } else {
                android.app.AlertDialog.Builder alertpblrm = new android.app.AlertDialog.Builder(
                        mContext);
                alertpblrm.setTitle(mContext.getString(R.string.txt_errormsg_caution));

                if (roleName.equals("BUSINESSOWNER"))
                    alertpblrm.setMessage("You are already \"" + settings.getString("planType", "FREE") + "\" user. Please Downgrade to \"BUSINESSFREE\" and then Upgrade.");
                else
                    alertpblrm.setMessage("You are already \"" + settings.getString("planType", "FREE") + "\" user. Please Downgrade to \"FREE\" and then Upgrade.");
                alertpblrm.setPositiveButton(mContext.getString(R.string.btn_ok), null);
                alertpblrm.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps to the next receipt for 0 or the previous one for 1 and reopens it through the grid's
     * click listener. At either end of the grid, or for any other value, nothing happens. The
     * listener sets currentreceiptimgpos again to the same value.
     */
    public void openImage(int typ) {
        if (typ == 0) {
            if ((currentreceiptimgpos + 1) < gridArray.size()) {
                currentreceiptimgpos = currentreceiptimgpos + 1;
                mIncomeGridView.performItemClick(mIncomeGridView, currentreceiptimgpos,
                        mIncomeGridView.getItemIdAtPosition(currentreceiptimgpos));
            }
        } else if (typ == 1) {
            if ((currentreceiptimgpos - 1) >= 0) {
                currentreceiptimgpos = currentreceiptimgpos - 1;
                mIncomeGridView.performItemClick(mIncomeGridView, currentreceiptimgpos,
                        mIncomeGridView.getItemIdAtPosition(currentreceiptimgpos));
            }
        }
    }

    /**
     * Creates the GalleryCache folder under the app folder if needed, then starts the server fetch
     * for the given range. It does nothing while a fetch is running and logs any exception.
     */
    private void loadOneYearDetails(String startdate, String enddate) {

        if (!this.isservercallinprogress) {
            try {
                final DateFormat dtf = new SimpleDateFormat("MMM_yyyy");

                final String path = dtf.format(this.cuc.getTime());

                final File dir = new File(Global.extStorageDirectory + "/"
                        + Global.APP_FOLDER + "/GalleryCache/");
                // mkdirs returns false without throwing when the folder already exists.
                dir.mkdirs();

                File file = new File(dir, dtf.format(cuc.getTime()) + ".ser");
                loadOneYearDetailsserver(startdate, enddate);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Starts loadSeverCall with call index 16 and a JSON body holding the user id, the date range
     * and the device time zone. It is skipped while another fetch runs.
     */
    private void loadOneYearDetailsserver(String startdate, String enddate) {
        if (!this.isservercallinprogress) {
            // A fresh list for each fetch.
            this.mTempReceiptListserver = new ArrayList<InboxItem>();
            loadSeverCall lsc = new loadSeverCall();
            lsc.setCallIndex(16);

            final JSONObject inboxRequestData = new JSONObject();

            try {
                inboxRequestData.put("userPID", MainActivity.sUserPID);
                inboxRequestData.put("dateStart", startdate);
                inboxRequestData.put("dateEnd", enddate);

                SimpleDateFormat timezoneConvert = new SimpleDateFormat("Z");
                String timezonesubString = timezoneConvert.format(new Date(System.currentTimeMillis()));
                // The Z pattern gives an offset such as +0530. substring(0, 3) keeps the sign and
                // hours and the rest holds the minutes, giving GMT+05:30, which is URL-encoded as
                // GMT%2B05%3A30.
                inboxRequestData.put("timezone", URLEncoder.encode("GMT" + timezonesubString.substring(0, 3) + ":" + timezonesubString.substring(3, timezonesubString.length())));
                // The body is the form field reportsMapJson holding the JSON text. A JSONException
                // while building it means no request is sent and the flag stays clear.
                lsc.execute("reportsMapJson=" + inboxRequestData.toString());
            } catch (JSONException jEx) {
                jEx.printStackTrace();
            }
        }
    }

    /**
     * Shifts cuc by diff months, with 0 keeping it, and shows that month from its MMM_yyyy.ser
     * cache file. When there is no file, the grid is emptied and a No Data Available toast
     * appears. Any exception, such as a file that cannot be read, is logged and leaves the header
     * and grid as they were.
     */
    public void assignReceiptList(int diff) {
        try {
            if (diff != 0) {
                // Calendar.add carries into the year, so going back from January shows December of
                // the year before.
                cuc.add(Calendar.MONTH, diff);
            }
            final DateFormat dtf = new SimpleDateFormat("MMM_yyyy");

            final String path = dtf.format(this.cuc.getTime());

            final File dir = new File(Global.extStorageDirectory + "/"
                    + Global.APP_FOLDER + "/GalleryCache/");
            dir.mkdirs();
            // The name matches the one loadSeverCall writes: the month's MMM_yyyy form, such as
            // Mar_ followed by the year. Both sides format it in the default locale.
            File file = new File(dir, dtf.format(cuc.getTime()) + ".ser");
            if (file.exists()) {

                // Inbox.openInboxCache opens the stream, and the finally block closes it even if
                // readObject throws.
                ObjectInputStream ois = Inbox.openInboxCache(file);
                try {
                    // The old list is emptied in place before the list read from the file replaces
                    // it.
                    mTempReceiptList.clear();
                    mTempReceiptList = (ArrayList<InboxItem>) ois.readObject();
                } finally {
                    closeQuietly(ois);
                }
                // Sorted by InboxItem's own ordering, so the grid follows its compareTo rather
                // than the order the server sent.
                Collections.sort(mTempReceiptList);

            } else {
                // No cache file for this month, for example a month outside the fetched range.
                mTempReceiptList.clear();

                String plantype = settings.getString("planType", "FREE");

                Calendar c = Calendar.getInstance();
                if (!plantype.equals("FREE") && !plantype.equals("BUSINESSFREE") && !plantype.equals("ACCOUNTANTFREE") && !plantype.equals("BASIC") && !plantype.equals("BUSINESSBASIC")) {
                    c.set(Calendar.MONTH, Calendar.DECEMBER);
                } else {
                    c.add(Calendar.MONTH, -12);
                }
                c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);
                c.getTime();
                c.getTime();
                Toast.makeText(mContext, "No Data Available", Toast.LENGTH_SHORT).show();
            }


            // Header and grid are refreshed for the month in cuc whether or not a file was found.
            TextView headermonthname = (TextView) container.findViewById(R.id.headermonthname);
            SimpleDateFormat month_date = new SimpleDateFormat("MMM yyyy");
            headermonthname.setText(month_date.format(cuc.getTime()));
            setreceiptdetails();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Another upgrade prompt, built from the stored planType alone. Business plans get BUSINESS
     * tiers; all other plans, including ACCOUNTANTFREE, get the personal tiers. Each button checks
     * the connection through Global.dc, then shows the sign-up prompt for trial accounts or opens
     * WebViewUpgrade with Global.getBillingUrl(25, tier).
     */
    public void checkuserplan() {
        String plantype = settings.getString("planType", "FREE");
        if (plantype.contains("BUSINESS")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            if (plantype.equals("BUSINESSFREE")) {
                builder.setMessage("Previous / Next month's data is shown only for BUSINESSBASIC/BUSINESSPLUS/BUSINESSPRO users. Do you want to upgrade?");
            } else {
                builder.setMessage("Do you want to upgrade to BUSINESSPRO?");
            }
            // Only the free business plan gets the BUSINESSPLUS neutral button, so BUSINESSFREE
            // shows the buttons BUSINESSPLUS, BUSINESSPRO and BUSINESSBASIC.
            if (plantype.equals("BUSINESSFREE")) {
                builder.setNeutralButton("BUSINESSPLUS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (Global.dc.isConnectingToInternet()) {
                            if (settings.getBoolean("isTrialAccount", false)) {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                        mContext);
                                builder.setTitle("Caution");
                                builder.setMessage("Please Sign Up to Upgrade.");
                                builder.setPositiveButton("Sign up",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                Global.addEmail(mContext);
                                            }
                                        });
                                builder.setNegativeButton("Cancel", null);
                                android.app.AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                Intent intent = new Intent(mContext, WebViewUpgrade.class);
                                intent.putExtra("UpgradeURl", Global.getBillingUrl
                                        (25, "BUSINESSPLUS"));
                                // This is the fragment's startActivity, so the fragment must still
                                // be attached when the button is tapped.
                                startActivity(intent);
                            }
                        } else {
                            // When Global.dc reports no connection, only a toast appears and no
                            // page opens.
                            Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
            // Labelled Yes for BUSINESSPLUS, whose message asks only about BUSINESSPRO. The target
            // is BUSINESSPRO either way.
            builder.setPositiveButton(plantype.equals("BUSINESSPLUS") ? "Yes" : "BUSINESSPRO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (Global.dc.isConnectingToInternet()) {
                        if (settings.getBoolean("isTrialAccount", false)) {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                    mContext);
                            builder.setTitle("Caution");
                            builder.setMessage("Please Sign Up to Upgrade.");
                            builder.setPositiveButton("Sign up",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Global.addEmail(mContext);
                                        }
                                    });
                            builder.setNegativeButton("Cancel", null);
                            android.app.AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            Intent intent = new Intent(mContext, WebViewUpgrade.class);
                            intent.putExtra("UpgradeURl", Global.getBillingUrl
                                    (25, "BUSINESSPRO"));
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.setNegativeButton(plantype.equals("BASIC") || plantype.equals("BUSINESSBASIC") ? "Not Now" : "BUSINESSBASIC", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (Global.dc.isConnectingToInternet()) {
                        if (settings.getBoolean("isTrialAccount", false)) {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                    mContext);
                            builder.setTitle("Caution");
                            builder.setMessage("Please Sign Up to Upgrade.");
                            builder.setPositiveButton("Sign up",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Global.addEmail(mContext);
                                        }
                                    });
                            builder.setNegativeButton("Cancel", null);
                            android.app.AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            Intent intent = new Intent(mContext, WebViewUpgrade.class);
                            intent.putExtra("UpgradeURl", Global.getBillingUrl
                                    (25, "BUSINESSBASIC"));
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            AlertDialog dialog = builder.create();
            // Created and shown at once; the dialog is not kept in a field.
            dialog.show();
        } else {
            // Personal plans: FREE gets the explanation and a PLUS neutral button, and any other
            // plan is asked about PRO.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            if (plantype.equals("FREE")) {
                builder.setMessage("Previous / Next month's data is shown only for BASIC/PLUS/PRO users. Do you want to upgrade?");
            } else {
                builder.setMessage("Do you want to upgrade to PRO?");
            }
            if (plantype.equals("FREE")) {
                builder.setNeutralButton("PLUS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (Global.dc.isConnectingToInternet()) {
                            if (settings.getBoolean("isTrialAccount", false)) {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                        mContext);
                                builder.setTitle("Caution");
                                builder.setMessage("Please Sign Up to Upgrade.");
                                builder.setPositiveButton("Sign up",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                Global.addEmail(mContext);
                                            }
                                        });
                                builder.setNegativeButton("Cancel", null);
                                android.app.AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                Intent intent = new Intent(mContext, WebViewUpgrade.class);
                                intent.putExtra("UpgradeURl", Global.getBillingUrl
                                        (25, "PLUS"));
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
            // Labelled Yes for PLUS holders and PRO otherwise; both open PRO billing.
            builder.setPositiveButton(plantype.equals("PLUS") ? "Yes" : "PRO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (Global.dc.isConnectingToInternet()) {
                        if (settings.getBoolean("isTrialAccount", false)) {

                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                    mContext);
                            builder.setTitle("Caution");
                            builder.setMessage("Please Sign Up to Upgrade.");
                            builder.setPositiveButton("Sign up",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Global.addEmail(mContext);
                                        }
                                    });
                            builder.setNegativeButton("Cancel", null);
                            android.app.AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            Intent intent = new Intent(mContext, WebViewUpgrade.class);
                            intent.putExtra("UpgradeURl", Global.getBillingUrl
                                    (25, "PRO"));
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.setNegativeButton(plantype.equals("BASIC") ? "Not Now" : "BASIC", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (Global.dc.isConnectingToInternet()) {
                        if (settings.getBoolean("isTrialAccount", false)) {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                    mContext);
                            builder.setTitle("Caution");
                            builder.setMessage("Please Sign Up to Upgrade.");
                            builder.setPositiveButton("Sign up",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Global.addEmail(mContext);
                                        }
                                    });
                            builder.setNegativeButton("Cancel", null);
                            android.app.AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            Intent intent = new Intent(mContext, WebViewUpgrade.class);
                            intent.putExtra("UpgradeURl", Global.getBillingUrl
                                    (25, "BASIC"));
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Rebuilds gridArray from mTempReceiptList and writes the month's total and receipt count to
     * the header. It then notifies the adapter and, after the current main-thread work, starts the
     * first-run tutorial if it is still pending. The progress view and the host's refresh
     * indicator are shown while it runs and hidden before it returns.
     */
    public void setreceiptdetails() {

        Log.e("", "Galleryy:in side setreceiptdetails1");
        // Cleared first, so an empty month leaves an empty grid.
        gridArray.clear();
        View progressview = container.findViewById(R.id.galleryrview_progress);
        progressview.setVisibility(View.VISIBLE);
        FragmentViewContainer.mngfarg.startRefreshProgresh();

        int cnt = 0;
        double spent = 0.0;
        // For example, two receipts with totals 12.50 and 7.25 leave spent at 19.75, shown through
        // Global.formatDouble with the currency symbol, and the count shows as (2).
        if (mTempReceiptList.size() > 0) {
            for (int i = 0; i < mTempReceiptList.size(); i++) {
                InboxItem inboxitem = mTempReceiptList.get(i);
                cnt = cnt + 1;
                try {
                    spent = spent + Global.getDouble(inboxitem.total);
                    gridArray.add(new Item(inboxitem.receiptUrl, inboxitem));
                    // Copying stops as soon as a new fetch begins; that fetch's onPostExecute
                    // rebuilds the list through assignReceiptList.
                    if (this.isservercallinprogress)
                        break;
                } catch (Exception e) {

                }
                if (this.isservercallinprogress)
                    break;
            }

        }

        TextView headertotal = (TextView) container.findViewById(R.id.headertotal);
        // The symbol comes from the Default Currency setting, USD when unset, not from each
        // receipt's own currency.
        headertotal.setText(Global.formatDouble(spent) + Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));

        TextView totalreceiptcount = (TextView) container.findViewById(R.id.totalreceiptcount);
        totalreceiptcount.setText(" (" + cnt + ")");


        Log.e("", "Galleryy:before loadOneYearDetailsserver2 overallstardate:" + overallstardate + " overalllenddate:" + overalllenddate);
        Log.e("", "Galleryy:in side setreceiptdetails2");
        galleryAdapter.notifyDataSetChanged();
        // Hidden here even though the fetch that showed it may still be running in another path.
        container.findViewById(R.id.galleryrview_progress).setVisibility(View.GONE);
        FragmentViewContainer.mngfarg.finishRefreshProgresh();

        // Posted so it runs after the current main-thread work. isAdded stops it if the fragment
        // was detached in the meantime.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                SharedPreferences sharedPreferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                // The tutorial targets the month buttons in this view. The buttons and grid are
                // disabled until its last prompt ends.
                if (isAdded() && sharedPreferences.getBoolean("GalleryT", false)) {

                    container.findViewById(R.id.previousmonth).setClickable(false);
                    container.findViewById(R.id.previousmonth).setEnabled(false);
                    container.findViewById(R.id.nextmonth).setEnabled(false);
                    container.findViewById(R.id.nextmonth).setClickable(false);
                    disableBtnFrstTime = false;
                    mIncomeGridView.setClickable(false);
                    mIncomeGridView.setEnabled(false);
                    MaterialDesignTapForGallery();
                }

            }
        });


    }

    /**
     * Shows three prompts in order, previous month, next month and the activity's Refresh item,
     * each added with 4000, and locks the host's drawer while they run. GalleryT is cleared at
     * once, so the tutorial is offered only once even if the user leaves partway through.
     */
    private void MaterialDesignTapForGallery() {
        ((FragmentViewContainer) getActivity()).setDrawerEnabledLock(false);

        MaterialTapTargetSequence discountShowcaseSequence;

        // The refresh target lives in the activity's layout, not in this fragment's container, so
        // that prompt is built from getActivity.
        View refreshview = getActivity().findViewById(R.id.Refresh);

        discountShowcaseSequence = new MaterialTapTargetSequence()
                .addPrompt(
                        new MaterialTapTargetPrompt.Builder(this)
                                .setTarget(R.id.previousmonth)
                                .setPrimaryText("Previous Month")
                                .setSecondaryText("Click to see Previous Month Receipt Attachments.")
                                .setFocalPadding(R.dimen.dp60)
                                .setIcon(R.drawable.return_back)
                                .create(), 4000
                )
                .addPrompt(
                        new MaterialTapTargetPrompt.Builder(this)
                                .setTarget(R.id.nextmonth)
                                .setPrimaryText("Next Month")
                                .setSecondaryText("Click to see Next Month Receipt Attachments")
                                .setFocalPadding(R.dimen.dp60)
                                .setIcon(R.drawable.return_right)
                                .create(), 4000
                )
                .addPrompt(
                        new MaterialTapTargetPrompt.Builder(getActivity())
                                .setPrimaryText("Refresh")
                                .setSecondaryText("Refresh the Gallery Data")
                                .setFocalPadding(R.dimen.dp60)
                                .setIcon(R.drawable.refresh)
                                .setTarget(refreshview)
                                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                    // Only the last prompt has this listener. It re-enables the
                                    // grid, the month buttons and the drawer on the four listed
                                    // states.
                                    @Override
                                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                        // re-enable the screen once the tutorial prompt is gone
                                        if (state == 6 || state == 4
                                                || state == 2 || state == 7) {
                                            disableBtnFrstTime = true;

                                            mIncomeGridView.setClickable(true);
                                            mIncomeGridView.setEnabled(true);

                                            container.findViewById(R.id.previousmonth).setClickable(true);
                                            container.findViewById(R.id.previousmonth).setEnabled(true);
                                            container.findViewById(R.id.nextmonth).setEnabled(true);
                                            container.findViewById(R.id.nextmonth).setClickable(true);
                                            ((FragmentViewContainer) getActivity()).setDrawerEnabledLock(true);

                                        }


                                    }
                                })
                                .create(), 4000
                );

        // show returns the running sequence, which is kept so onPause can dismiss it.
        materialTapTargetSequence = discountShowcaseSequence.show();
        Context mContext = getContext();
        settings = mContext.getSharedPreferences("Settings",
                Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = settings.edit();
        // commit writes synchronously, so the flag is stored before the first prompt is even
        // dismissed.
        editor.putBoolean("GalleryT", false);
        editor.commit();

    }

    /**
     * If the tutorial was shown, it is dismissed, every control it disabled is enabled again and
     * the drawer is unlocked, so leaving partway through does not keep the screen locked. The
     * reference is not cleared, so each later pause repeats these steps.
     */
    @Override
    public void onPause() {
        if (materialTapTargetSequence != null) {
            materialTapTargetSequence.dismiss();
            ((FragmentViewContainer) getActivity()).setDrawerEnabledLock(true);
            disableBtnFrstTime = true;
            container.findViewById(R.id.previousmonth).setClickable(true);
            container.findViewById(R.id.previousmonth).setEnabled(true);
            container.findViewById(R.id.nextmonth).setEnabled(true);
            container.findViewById(R.id.nextmonth).setClickable(true);
            mIncomeGridView.setClickable(true);
            mIncomeGridView.setEnabled(true);
        }
        super.onPause();
    }

    /**
     * Closes a stream if there is one and logs an IOException instead of throwing it, so it can
     * sit in finally blocks without hiding the first error.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks a sample size from the image bounds alone. The targets are one sixteenth of each side,
     * taken before any swap, and images 120 pixels wide or less are decoded at full size (1). For
     * example, a 3000 by 4000 portrait gives targets 187 and 250 and ratios 16 and 16, and returns
     * 16.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        int reqWidth_orginal = width / 16;
        int reqHeight_orginal = height / 16;
        if (width > 120) {

            // treat the longer side as the height
            if (options.outHeight < options.outWidth) {
                // The longer side is treated as the height. For example, 4000 wide by 3000 high
                // keeps targets 250 and 187 from before the swap, so after swapping 4000/187 gives
                // 21 and 3000/250 gives 12, and round(21.39) = 21 is returned.
                height = options.outWidth;
                width = options.outHeight;
            }
            if (height > reqHeight_orginal || width > reqWidth_orginal) {

                // Calculate ratios of height and width to requested height and
                // width
                final int heightRatio = Math.round((float) height
                        / (float) reqHeight_orginal);
                final int widthRatio = Math.round((float) width
                        / (float) reqWidth_orginal);

                // Integer quotients choose the side, but the value returned is that side's rounded
                // float ratio.
                return height / reqHeight_orginal > width / reqWidth_orginal ? heightRatio
                        : widthRatio;
            }
        }
        return 1;
    }

    /**
     * Binds gridArray entries to row_grid cells and reuses each cell's views through a
     * RecordHolder tag. It reads the fragment's gridArray, memoryCache and walkway directly, so
     * these must be set before the grid draws.
     */
    class GalleryAdapter extends BaseAdapter {
        Context context = null;
        LayoutInflater minflater = null;


        /**
         * The context is later cast to Activity in getView, so it must be one.
         */
        public GalleryAdapter(Context c) {
            this.minflater = LayoutInflater.from(c);
            context = c;
        }

        @Override
        public int getCount() {

            // The count follows the fragment's list, which must not change between a notify and
            // the next draw.
            return gridArray.size();
        }

        @Override
        public Object getItem(int position) {

            // No item objects or ids are exposed. Clicks rely on the position, and
            // getItemIdAtPosition in openImage yields 0.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        /**
         * Fills one cell: first retailer, notes, total and status icon, then the category badge,
         * the retailer logo or letter tile, and last the receipt thumbnail. Images come from
         * memoryCache when present, else from local files recorded in Global.mBitmapHolder, else
         * from a background download that shows up in a later redraw.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Log.e("", "Gallery:get view called");
            RecordHolder holder;

            if (convertView == null) {

                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                convertView = inflater.inflate(R.layout.row_grid, parent,
                        false);
                holder = new RecordHolder();
                holder.retailerText = (TextView) convertView.findViewById(R.id.retailer_txt);

                // The font is set once per inflated cell and survives reuse.
                holder.retailerText.setTypeface(walkway);
                holder.retailerProgress = (ProgressBar) convertView.findViewById(R.id.progressBar1);

                holder.retailername = (TextView) convertView.findViewById(R.id.inbox_retailer);
                holder.total = (TextView) convertView.findViewById(R.id.inbox_total);
                holder.notes = (TextView) convertView.findViewById(R.id.notes);
                holder.categoryLogo = (ImageView) convertView.findViewById(R.id.category_image);

                holder.needtoreview = (RelativeLayout) convertView.findViewById(R.id.reviewrelative);
                holder.retailerLogo = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.statusicon = (ImageView) convertView.findViewById(R.id.status_g);
                holder.category_txt = (TextView) convertView.findViewById(R.id.category_text);
                holder.receiptProgress = (ProgressBar) convertView
                        .findViewById(R.id.receiptProgerss);
                holder.categoryProgress = (ProgressBar) convertView.findViewById(R.id.progressBar3);

                holder.receiptURL = (ImageView) convertView.findViewById(R.id.receipt_image);
                convertView.setTag(holder);

            } else {

                // A reused cell keeps its holder, so every view set below must be set on each call
                // or it keeps the previous receipt's state.
                holder = (RecordHolder) convertView.getTag();

            }
            // A reused cell may still show a spinner from an earlier receipt. It is hidden here
            // and shown again below only when a download starts.
            holder.receiptProgress.setVisibility(View.GONE);

            Item currentitem = gridArray.get(position);

            holder.retailername.setText(currentitem.inboxitem.retailer);

            holder.notes.setText(currentitem.inboxitem.notes);
            final SharedPreferences settings = mContext.getSharedPreferences("Settings",
                    Context.MODE_PRIVATE);
            String roleName = settings.getString("RoleName", "");
            // Status icons appear only for the BUSINESSOWNER and EMPLOYEE roles and are matched by
            // the prefix of the status text, such as App, Rej, Pend, Cre or Revi.
            if (!roleName.equals("") && (roleName.equals("BUSINESSOWNER") || roleName.equals("EMPLOYEE"))) {
                String currentrsts = currentitem.inboxitem.receiptStatus;
                if (currentrsts.startsWith("App")) {
                    holder.statusicon.setImageResource(R.drawable.ic_approve);
                } else if (currentrsts.startsWith("Rej")) {
                    holder.statusicon.setImageResource(R.drawable.ic_reject);
                } else if (currentrsts.startsWith("Pend")) {
                    holder.statusicon.setImageResource(R.drawable.ic_pending);
                } else if (currentrsts.startsWith("Cre")) {
                    holder.statusicon.setImageResource(R.drawable.ic_create);
                } else if (currentrsts.startsWith("Revi")) {
                    holder.statusicon.setImageResource(R.drawable.ic_review);
                }
                holder.statusicon.setVisibility(View.VISIBLE);
            } else
                holder.statusicon.setVisibility(View.GONE);
            // Receipts whose notes name one of the three automatic upload sources show the
            // needtoreview marker. Any other note makes it INVISIBLE, which keeps its space.
            if (currentitem.inboxitem.notes.equals("Uploaded by Bulk Add") || currentitem.inboxitem.notes.equals("Uploaded from Mobile") || currentitem.inboxitem.notes.equals("eReceipt from Autoupload")) {
                holder.needtoreview.setVisibility(View.VISIBLE);
            } else {
                holder.needtoreview.setVisibility(View.INVISIBLE);
            }

            // Each cell shows its own receipt's currency symbol, unlike the header.
            holder.total.setText(Global.formatDouble(currentitem.inboxitem.total) + Global.getCurrencySymbol(currentitem.inboxitem.currency));
            String categoryname = "";
            String categoryurl = "No Logo";
            int cnt = 0;
            // category holds a JSON array and only the first entry is read. A categoryURL that is
            // the text null or is empty falls back to the category name, which the badge then
            // shortens to one letter.
            if (currentitem.inboxitem.category != null) {
                try {
                    JSONArray res = new JSONArray(currentitem.inboxitem.category);
                    if (res.length() > 0) {
                        cnt = res.length();
                        categoryurl = res.getJSONObject(0).getString("categoryURL");
                        if (categoryurl.equals("null"))
                            categoryurl = "No Logo";
                        if (categoryurl.equals("No Logo") || categoryurl == null || categoryurl.equals("")) {
                            categoryname = res.getJSONObject(0).getString("category");
                            if (categoryname.equals("null"))
                                categoryname = "";
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            // With at least one category the logo view is shown with a spinner until an image or
            // letter replaces it.
            if (cnt >= 1) {
                holder.category_txt.setVisibility(View.INVISIBLE);
                holder.categoryLogo.setVisibility(View.VISIBLE);
                holder.categoryProgress.setVisibility(View.VISIBLE);

                if (!categoryurl.equals("No Logo") && !categoryurl.equals("")) {
                    // Global.mBitmapHolder maps a logo URL to its local file path. A key mapped to
                    // null marks a fetch that has already started, so this cell leaves its spinner
                    // up and starts no second download.
                    if (Global.mBitmapHolder.containsKey(categoryurl)) {
                        if (Global.mBitmapHolder.get(categoryurl) != null) {
                            // Decoded once per URL into memoryCache. A file that fails to decode
                            // leaves nothing cached and the logo blank.
                            if (memoryCache.get(categoryurl) == null
                                    && !categoryurl.equals("No Logo")) {
                                Bitmap cm = BitmapFactory.decodeFile(Global.mBitmapHolder.get(categoryurl));
                                if (cm != null) {
                                    memoryCache.put(categoryurl, cm);
                                }
                            }
                            holder.categoryLogo.setImageBitmap(memoryCache.get(categoryurl));
                            holder.categoryProgress.setVisibility(View.INVISIBLE);
                            holder.categoryLogo.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // First time this URL is seen: the key is claimed with null before any
                        // work, so other cells skip it. If chkFileAvailability finds a local copy,
                        // its path is recorded and DownloadImage's onPostExecute is called
                        // directly, so no background task starts. Otherwise the download runs
                        // through execute.
                        String catname = Global.chkFileAvailability(categoryurl, "Logos");


                        Global.mBitmapHolder.put(categoryurl, null);
                        if (catname != null) {
                            Global.mBitmapHolder.put(categoryurl, catname);
                            DownloadImage lsc = new DownloadImage();
                            lsc.setCallIndex(3);
                            lsc.setImageView(holder.categoryLogo);
                            lsc.setProgressBar(holder.categoryProgress);
                            lsc.onPostExecute(categoryurl);
                        } else {
                            DownloadImage lsc = new DownloadImage();
                            lsc.setCallIndex(3);
                            lsc.setProgressBar(holder.categoryProgress);
                            lsc.setImageView(holder.categoryLogo);
                            lsc.execute(categoryurl);
                        }

                    }

                } else {
                    String categorytext = null;
                    // Badge letter: the first character after :: when the name has one, else the
                    // first character. Food::Dining gives D and Travel gives T.
                    if (categoryname.length() > 0) {
                        if (categoryname.contains("::"))
                            categorytext = categoryname.substring(categoryname.indexOf("::") + 2, categoryname.indexOf("::") + 3);
                        else
                            categorytext = categoryname.substring(0, 1);
                    }

                    holder.category_txt.setVisibility(View.VISIBLE);

                    // An empty name leaves the badge with whatever text the reused cell had.
                    if (categorytext != null)
                        holder.category_txt.setText(categorytext);

                    holder.categoryLogo.setVisibility(View.INVISIBLE);
                    holder.categoryProgress.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.categoryLogo.setVisibility(View.INVISIBLE);
                holder.categoryProgress.setVisibility(View.INVISIBLE);
            }

            String nme = currentitem.inboxitem.retailer;
            // Global.getRetailerLogo returns either an http URL, the text No Logo Blue, or
            // something else, and that choice selects one of the three looks below.
            String logo = Global.getRetailerLogo(nme);
            logo = logo.trim();
            holder.retailerText.setVisibility(View.VISIBLE);
            // Logo already known: the logo view is shown. A stored path is decoded once into
            // memoryCache; a null value means the fetch is still pending.
            if (Global.mBitmapHolder.containsKey(logo)) {
                holder.retailerLogo.setVisibility(View.VISIBLE);
                holder.retailerText.setVisibility(View.INVISIBLE);
                if (Global.mBitmapHolder.get(logo) != null) {
                    if (memoryCache.get(logo) == null) {
                        memoryCache.put(logo, BitmapFactory
                                .decodeFile(Global.mBitmapHolder.get(logo)));
                    }
                    holder.retailerLogo.setImageBitmap(memoryCache.get(logo));
                    holder.retailerProgress.setVisibility(View.INVISIBLE);
                }
            } else if (logo.startsWith("http") || logo.equals("No Logo Blue")) {
                holder.retailername.setTextColor(Color.WHITE);
                holder.total.setTextColor(Color.WHITE);
                holder.retailerLogo.setVisibility(View.VISIBLE);
                holder.retailerProgress.setVisibility(View.VISIBLE);
                holder.retailerText.setVisibility(View.INVISIBLE);
                String catname = Global.chkFileAvailability(logo, "Logos");

                Global.mBitmapHolder.put(logo, null);
                if (catname != null) {
                    Global.mBitmapHolder.put(logo, catname);
                    DownloadImage lsc = new DownloadImage();
                    lsc.setCallIndex(3);
                    lsc.setImageView(holder.retailerLogo);
                    lsc.setProgressBar(holder.retailerProgress);
                    lsc.onPostExecute(logo);
                } else {
                    DownloadImage lsc = new DownloadImage();
                    lsc.setCallIndex(3);
                    lsc.setImageView(holder.retailerLogo);
                    lsc.setProgressBar(holder.retailerProgress);
                    lsc.execute(logo);
                }

            } else {
                holder.retailername.setTextColor(Color.BLACK);
                holder.total.setTextColor(Color.BLACK);
                holder.retailerLogo.setVisibility(View.INVISIBLE);
                holder.retailerProgress.setVisibility(View.INVISIBLE);
                // colour derived from the retailer name
                String value = "#" + String.format("FF%06X", (0xFFFFFF & nme.hashCode()));
                holder.retailerText.setBackgroundColor(Color.parseColor(value));
                // Takes the first letter of the name in upper case, so the retailer name must not
                // be empty.
                holder.retailerText.setText(Character.toString(nme.toUpperCase().charAt(0)));
            }

            // Receipt thumbnail: no URL shows the no-paper image, a failed download shows the
            // loading image, Word and PDF files show a file-type icon, and images show a bitmap
            // from the local copy or start a download when there is none yet.
            if (currentitem.getImageURL().equals("")) {
                holder.retailername.setTextColor(Color.BLACK);
                holder.total.setTextColor(Color.BLACK);
                Bitmap image = BitmapFactory.decodeResource(
                        Gallery.this.mContext.getResources(), R.drawable.no_paper);
                holder.receiptURL.setImageBitmap(image);
                holder.receiptURL.setScaleType(ImageView.ScaleType.FIT_XY);
                Log.e("", "Empty");
            } else if (currentitem.getImageURL().equals("DownloadFails")) {
                holder.retailername.setTextColor(Color.BLACK);
                holder.total.setTextColor(Color.BLACK);
                Bitmap image = BitmapFactory.decodeResource(
                        Gallery.this.mContext.getResources(), R.drawable.loading_receipt);
                holder.receiptURL.setImageBitmap(image);
                holder.receiptURL.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {

                String IMGURL = currentitem.getImageURL();
                // A null result means no local copy of the image yet.
                String path = Global.chkFileAvailability(IMGURL, "Receipts");

                // The extension comes from the part before any query string, so a path ending
                // scan.pdf?x=1 gives pdf.
                String extention = IMGURL.split("\\?")[0].substring(IMGURL.split("\\?")[0].lastIndexOf('.') + 1);

                if (extention.equals("doc") || extention.equals("DOC") || extention.equals("DOCX") || extention.equals("docx")) {
                    Bitmap image = BitmapFactory.decodeResource(
                            Gallery.this.mContext.getResources(), R.drawable.wordicon);
                    holder.receiptURL.setImageBitmap(image);
                    holder.retailername.setTextColor(Color.BLACK);
                    holder.total.setTextColor(Color.BLACK);
                } else if (extention.equals("pdf") || extention.equals("PDF")) {
                    Bitmap image = BitmapFactory.decodeResource(
                            Gallery.this.mContext.getResources(), R.drawable.pdf_icon);
                    holder.receiptURL.setImageBitmap(image);
                    holder.retailername.setTextColor(Color.BLACK);
                    holder.total.setTextColor(Color.BLACK);
                } else {
                    // A local copy is decoded in two passes, first bounds only and then sampled by
                    // calculateInSampleSize, and cached under its path.
                    if (path != null) {

                        if (memoryCache.get(path) != null) {
                            holder.receiptURL.setImageBitmap(memoryCache.get(path));
                        } else {
                            Bitmap image = null;
                            File imgFile = new File(path);
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            // inJustDecodeBounds fills outWidth and outHeight without allocating
                            // pixels.
                            options.inJustDecodeBounds = true;
                            try {
                                FileInputStream boundsStream = new FileInputStream(imgFile);
                                try {
                                    BitmapFactory.decodeStream(boundsStream, null, options);
                                } finally {
                                    closeQuietly(boundsStream);
                                }
                                // The 90 and 120 passed here do not change the result; the size
                                // comes from the bounds alone.
                                int inSampleSize = calculateInSampleSize(options, 90, 120);
                                BitmapFactory.Options options2 = new BitmapFactory.Options();
                                if (inSampleSize > 1) {
                                    options2.inSampleSize = inSampleSize;
                                }
                                options2.inPurgeable = true;
                                options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                image = BitmapFactory.decodeFile(imgFile.getPath(), options2);
                                // A decode that returns null is cached too, and the cell shows no
                                // image.
                                memoryCache.put(path, image);
                                holder.receiptURL.setImageBitmap(image);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        holder.retailername.setTextColor(Color.WHITE);
                        holder.total.setTextColor(Color.WHITE);

                    } else {
                        holder.retailername.setTextColor(Color.BLACK);
                        holder.total.setTextColor(Color.BLACK);
                        Bitmap image = BitmapFactory.decodeResource(Gallery.this.mContext.getResources(), R.drawable.loading_receipt);
                        holder.receiptURL.setImageBitmap(image);
                        holder.receiptProgress.setVisibility(View.VISIBLE);
                        DownloadReceiptImage downloadReceiptImage = new DownloadReceiptImage();
                        // The position lets the task find this item again if the download fails.
                        downloadReceiptImage.setPosition(position);
                        downloadReceiptImage.execute(currentitem.getImageURL());
                    }
                }
                holder.receiptURL.setScaleType(ImageView.ScaleType.FIT_XY);
                Log.e("", "Test : " + currentitem.getImageURL() + ">>>" + path);
            }

            return convertView;
        }

    }

    /**
     * Opens one receipt. onPreExecute builds a dialog from the showreceiptimage layout,
     * doInBackground finds or downloads the file and stores its path in filepath, and
     * onPostExecute picks the viewer by extension: Word and PDF files go to an outside ACTION_VIEW
     * app, while other files and manual receipts go to Preview.
     */
    public class openReceiptImage extends AsyncTask<Void, Void, String> {
        /**
         * Extension of the receipt path, set in doInBackground and read in onPostExecute to choose
         * the viewer.
         */
        String extention = "";
        String urlstr = "";
        AlertDialog alert = null;
        AlertDialog.Builder builder;
        String receiptURL;


        /**
         * Must be called before execute. The text manualreceipt skips the lookup and the download.
         */
        public void setReceiptImage(String receiptURL) {
            this.receiptURL = receiptURL;

        }

        @Override
        protected void onPreExecute() {
            LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View alertLayout1 = inflater2.inflate(R.layout.showreceiptimage, null);
            builder = new AlertDialog.Builder(getActivity());

            builder.setView(alertLayout1)
                    .setPositiveButton("", null);
            // The close icon cancels this dialog.
            this.alert = builder.create();
            mWebView = (WebView) alertLayout1.findViewById(R.id.webView1);


            ImageView imgvt21 = (ImageView) alertLayout1
                    .findViewById(R.id.close);
            imgvt21.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.cancel();
                }
            });
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // filepath is reset first, so a path left from an earlier open is not reused when this
            // one fails.
            filepath = null;
            if (!receiptURL.equals("manualreceipt")) {
                // The query string is dropped before taking the extension and file name, but the
                // full URL is what gets downloaded.
                String receiptPath = receiptURL.split("\\?")[0];
                extention = receiptPath.substring(receiptPath.lastIndexOf('.') + 1);
                urlstr = receiptURL;
                // A non-null result means a local copy exists and no download is needed.
                filepath = Global.chkFileAvailability(receiptURL, "Receipts");
                if (filepath == null) {
                    HttpURLConnection conn = null;
                    InputStream input = null;
                    FileOutputStream output = null;
                    try {
                        int index = urlstr.lastIndexOf('/') + 1;
                        // Only spaces in the last path segment are encoded as %20; the host and
                        // earlier segments are used as given.
                        URL url = new URL(urlstr.substring(0, index) + urlstr.substring(index).replaceAll(" ", "%20"));
                        conn = (HttpURLConnection) url.openConnection();
                        // 10-second connect and read timeouts; a timeout lands in the catch below.
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                        input = conn.getInputStream();
                        String extension = "jpg";
                        if (receiptPath != null && receiptPath.length() > 0) {
                            // The extension counts only if the last dot comes after the last
                            // slash, so a path like /v1.2/scan keeps the default jpg.
                            if (receiptPath.lastIndexOf('.') > receiptPath.lastIndexOf('/')) {
                                extension = receiptPath.substring(receiptPath.lastIndexOf('.') + 1);
                            }
                        }
                        // File name example: /docs/scan 01.JPG becomes scan 01. after the JPG text
                        // is removed, then scan01 after the other characters are stripped, and is
                        // saved as scan01.JPG.
                        String filename = receiptPath;
                        try {
                            if (filename.lastIndexOf('/') != -1) {
                                filename = filename.substring(filename.lastIndexOf('/') + 1);
                            }

                            if (filename.lastIndexOf('.') != -1) {

                                filename = filename.replace(filename.substring(filename.lastIndexOf('.') + 1), "");
                                filename = filename.replaceAll("[^a-zA-Z0-9-_]", "");
                                filename = filename.toLowerCase();
                            } else {
                                filename = filename.replaceAll("[^a-zA-Z0-9-_]", "");
                                filename = filename.toLowerCase();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        final String SDpath = Environment.getExternalStorageDirectory().toString();

                        File parentDir = new File(SDpath + "/" + Global.APP_FOLDER + "/Receipts/");
                        parentDir.mkdirs();

                        // Saved under Receipts in the app folder on external storage, replacing
                        // any file with the same name.
                        File file = new File(parentDir, filename + "." + extension);   //Create the file

                        //Here we actually write the file
                        output = new FileOutputStream(file);
                        // Copied in 1024-byte chunks until read returns -1 at the end of the
                        // stream.
                        byte data[] = new byte[1024];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }
                        filepath = file.getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the download fails but the receipt URL is itself the path of an
                        // existing file, that file is used.
                        File file = new File(receiptURL);
                        if (file.exists()) {
                            filepath = receiptURL;
                        }
                    } finally {
                        closeQuietly(output);
                        closeQuietly(input);
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            // Nothing opens once the fragment is detached, since startActivity needs an attached
            // fragment.
            if (isAdded()) {
                if (filepath != null) {
                    final String path;
                    path = "file://" + filepath;
                    if (extention.equals("doc") || extention.equals("DOC") || extention.equals("DOCX") || extention.equals("docx")) {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        File file = new File(filepath);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (mContext != null) {
                                Uri contentUri = FileProvider.getUriForFile(mContext, "com.melleria.numr.scanreceipt.provider", file);
                                i.setDataAndType(contentUri, "application/msword");
                                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        } else {
                            i.setDataAndType(Uri.fromFile(file), "application/msword");
                        }
                        // setFlags replaces the flags set earlier, which is why the
                        // read-permission flag is added again right after.
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(i);
                    } else if (extention.equals("pdf") || extention.equals("PDF")) {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        File file = new File(filepath);
                        if (mContext != null) {
                            // PDFs use the content URI whenever mContext is set, whatever the
                            // Android version.
                            Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
                            i.setDataAndType(contentUri, "application/pdf");
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            i.setDataAndType(Uri.fromFile(file), "application/pdf");
                        }
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(i);

                    } else {
                        Intent intent = new Intent(mContext, Preview.class);
                        intent.putExtra("receiptImagePath", path);
                        startActivity(intent);
                    }
                } else {
                    // No path: a manual receipt, or a failed download with no local fallback,
                    // opens Preview in its manualreceipt mode.
                    Intent intent = new Intent(mContext, Preview.class);
                    intent.putExtra("receiptImagePath", "manualreceipt");
                    startActivity(intent);
                }
            }

        }
    }


    /**
     * Fetches receipts for the request body in args[0], groups them by month, writes each month to
     * GalleryCache/MMM_yyyy.ser, and then reloads the current month from that cache.
     */
    public class loadSeverCall extends AsyncTask<String, Void, Void> {
        HashMap<String, Double> finallistserver = new HashMap<String, Double>();
        int callindex;
        HashMap<String, List<InboxItem>> finalreceiptlistserver = new HashMap<String, List<InboxItem>>();

        public void setCallIndex(int mCallIndex) {
            this.callindex = mCallIndex;
        }

        @Override
        protected void onPreExecute() {
            Log.e("", "Galleryy:in side loadSeverCall onPreExecute");
            // Set on the main thread before the background work starts, so clicks and loads that
            // check it are refused straight away.
            isservercallinprogress = true;
            container.findViewById(R.id.galleryrview_progress).setVisibility(View.VISIBLE);
            FragmentViewContainer.mngfarg.startRefreshProgresh();
        }

        @Override
        protected Void doInBackground(String... args) {
            try {

                // callindex is 16 when started from loadOneYearDetailsserver. The reply must be a
                // JSON array whose first element is the array of receipts; anything else reaches
                // the outer catch, which clears the cache.
                final String responseJson = Global.makeServerCallJsonResponse(callindex, args[0]);
                final JSONArray rootJsonArrayMain = new JSONArray(responseJson);
                final JSONArray rootJsonArray = rootJsonArrayMain.getJSONArray(0);
                // Replaced on each fetch and filled from this background thread.
                hm = new HashMap<String, ArrayList<InboxItem>>();
                final DateFormat dtf = new SimpleDateFormat("MMM_yyyy");

                // group the receipts by month
                List<String> acntList = new ArrayList<String>();
                // acntList records month keys in first-seen order so the write loop can index
                // them; it always has as many entries as hm.
                for (int i = 0; i < rootJsonArray.length(); i++) {
                    try {
                        // A receipt that fails to parse or group is logged and skipped, and the
                        // others still load.
                        InboxItem mInboxItem = Global.getInboxItem(rootJsonArray.getJSONObject(i));
                        ArrayList<InboxItem> tempInbox = hm.get(dtf.format(mInboxItem.date));
                        if (tempInbox != null) {
                            tempInbox.add(mInboxItem);
                        } else {

                            tempInbox = new ArrayList<InboxItem>();
                            tempInbox.add(mInboxItem);
                            String key = dtf.format(mInboxItem.date);
                            hm.put(key, tempInbox);
                            acntList.add(key);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stops parsing if the flag has been cleared in the meantime.
                    if (!isservercallinprogress)
                        break;
                }
                // Cache files are written only while the flag is still set.
                if (isservercallinprogress) {
                    // cache each month in its own file
                    try {
                        final File dir = new File(Global.extStorageDirectory + "/"
                                + Global.APP_FOLDER + "/GalleryCache/");
                        dir.mkdirs();

                        for (int nursnum = 0; nursnum < hm.size(); nursnum++) {
                            try {
                                String key = acntList.get(nursnum);
                                File file = new File(dir, key + ".ser");
                                // false means the month's file is overwritten, not appended to.
                                FileOutputStream fos = new FileOutputStream(file, false);
                                ObjectOutputStream oos = new ObjectOutputStream(fos);
                                oos.writeObject(hm.get(key));
                                // Closing the object stream also closes fos. If an exception
                                // happens before this, the catch only logs it.
                                oos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Emptied once written, since the lists now live in the files.
                    hm.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure of the request or its parsing deletes every file in GalleryCache and
                // then the folder itself, so the months show No Data Available afterwards.
                try {
                    File file = new File(
                            Global.extStorageDirectory + "/"
                                    + Global.APP_FOLDER + "/GalleryCache/");
                    File[] list = file.listFiles();
                    if (file.exists()) {
                        for (File f : list) {
                            if (f.isDirectory()) {
                                continue;
                            }

                            f.delete();
                        }
                    }
                    file.delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            Log.e("", "Galleryy:in side loadSeverCall onPostExecute");
            // Cleared on the main thread before reloading, so assignReceiptList and the buttons
            // work again.
            isservercallinprogress = false;
            container.findViewById(R.id.galleryrview_progress).setVisibility(View.GONE);
            FragmentViewContainer.mngfarg.finishRefreshProgresh();
            // diff 0 redraws the month in cuc from the files just written.
            assignReceiptList(0);

        }
    }


    /**
     * Views of one grid cell, looked up once when the cell is inflated and kept in the cell's tag.
     */
    static class RecordHolder {

        TextView retailername;
        TextView total;
        TextView notes;
        ImageView categoryLogo;
        ImageView receiptURL;
        RelativeLayout needtoreview;
        ImageView retailerLogo;
        ProgressBar retailerProgress;
        ImageView statusicon;
        TextView category_txt;
        ProgressBar receiptProgress;
        ProgressBar categoryProgress;
        TextView retailerText;
        TextView categorycontinue;
    }

    /**
     * Downloads one receipt image into Receipts using the same naming as openReceiptImage. It
     * returns null on success or the URL on failure, which onPostExecute uses to mark the cell.
     */
    public class DownloadReceiptImage extends AsyncTask<String, Void, String> {
        int position = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Grid position of the item that started the download.
         */
        public void setPosition(int positon) {
            this.position = positon;

        }

        @Override
        protected String doInBackground(String... params) {

            String urlstr = params[0];
            HttpURLConnection conn = null;
            InputStream input = null;
            FileOutputStream output = null;
            try {

                int index = urlstr.lastIndexOf('/') + 1;
                // As in openReceiptImage, only spaces in the last path segment are encoded.
                URL url = new URL(urlstr.substring(0, index) + urlstr.substring(index).replaceAll(" ", "%20"));
                conn = (HttpURLConnection) url.openConnection();

                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);

                input = conn.getInputStream();
                String extension = "jpg";

                // The query string is removed before naming, so the stored name matches the one
                // openReceiptImage builds for the same URL.
                String filename = params[0].split("\\?")[0];
                if (filename != null && filename.length() > 0) {
                    if (filename.lastIndexOf('.') > filename.lastIndexOf('/')) {
                        extension = filename.substring(filename.lastIndexOf('.') + 1);
                    }
                }

                try {
                    if (filename.lastIndexOf('/') != -1) {
                        filename = filename.substring(filename.lastIndexOf('/') + 1);
                    }

                    if (filename.lastIndexOf('.') != -1) {

                        filename = filename.replace(filename.substring(filename.lastIndexOf('.') + 1), "");
                        filename = filename.replaceAll("[^a-zA-Z0-9-_]", "");
                        filename = filename.toLowerCase();
                    } else {
                        filename = filename.replaceAll("[^a-zA-Z0-9-_]", "");
                        filename = filename.toLowerCase();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                final String SDpath = Environment.getExternalStorageDirectory().toString();

                File parentDir = new File(SDpath + "/" + Global.APP_FOLDER + "/Receipts/");
                parentDir.mkdirs();

                // Replaces any earlier file with the same name.
                File file = new File(parentDir, filename + "." + extension);   //Create the file

                //Here we actually write the file
                output = new FileOutputStream(file);
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The URL is returned only on failure, and the finally block still closes the
                // streams and the connection.
                return urlstr;
            } finally {
                closeQuietly(output);
                closeQuietly(input);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (result != null) {
                try {
                    // The item is marked only if the cell at that position still holds the same
                    // URL, because the list may have been rebuilt in the meantime. An index that
                    // is now out of range is caught.
                    if (result.equals(gridArray.get(position).getImageURL())) {
                        gridArray.get(position).receiptURL = "DownloadFails";
                    }
                } catch (Exception ex) {
                }
            }
            // Redraws in every case, so a successful download is picked up when the cell is bound
            // again.
            galleryAdapter.notifyDataSetChanged();
        }

    }
}
