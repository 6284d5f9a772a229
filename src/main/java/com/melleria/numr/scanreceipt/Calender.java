/*
 * Draws one month of receipt spending as a six-week grid of 42 day cells. Each cell shows its day
 * number and that day's total, the header shows the month total, and a list below shows the
 * receipts of a tapped day. Two AsyncTasks load every receipt in a date range set by the stored
 * plan type: one reads a cache file first, the other always asks the server. Both group the
 * receipts into the day-keyed maps finallist and finalreceiptlist, which setView and
 * updatebottomview only read. The paging buttons step currentdate one month at a time and redraw
 * from those maps without fetching, unless the plan and role send the user to the upgrade dialogs
 * instead; static fields carry the paged month, the last receipt lists and a refresh callback
 * across fragment instances.
 */
package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.io.File;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

/**
 * Support-library fragment whose every view lookup goes through container. Any method here that
 * touches views must run only after onCreateView has inflated it, and setView and updatebottomview
 * also need the fragment to be attached because they call getResources.
 */
public class Calender extends Fragment {
    /**
     * Facebook banner, built only when the Google banner fails to load and then added to
     * banner_container; onDestroyView destroys it and sets this back to null.
     */
    com.facebook.ads.AdView adView;

    /**
     * The last tier dialog that showUpgradeDialog built and showed for a free plan. The two inbox
     * shortcuts inside that dialog close it through this static field, because their listeners are
     * created before the dialog exists.
     */
    static AlertDialog alertDialog;
    /**
     * Every createView call replaces this with a new callback, so the static field always reaches
     * the most recently created view of this fragment. Calling loadCurrentReceipt on it resets the
     * data and reloads the current month.
     */
    public static RefreshCalenderView refreshCalenderView = null;
    /**
     * The month on screen. Paging moves its day to the 1st and then steps its MONTH field, and the
     * header text and the month start and end strings are all derived from it.
     */
    Calendar currentdate = null;
    /**
     * Context taken from the inflated root view; every dialog, toast, preference read and activity
     * start in this class uses it.
     */
    Context mContext = null;
    /**
     * Root of the inflated calender layout; every findViewById here searches it. Each of the 42
     * cells is made of linearLayoutN, textViewN for the day number and expensetextViewN for the
     * amount.
     */
    ViewGroup container = null;

    /**
     * Adapter for the receipt list below the grid. It reads particualrdateTranscation live, so
     * updatebottomview and clearbootmview change that list and then call notifyDataSetChanged on
     * this.
     */
    CalenderdAdaptor calenderAdaptor = null;

    /**
     * Static so the paged month survives the fragment being replaced while a receipt is open. All
     * hold dd/MM/yyyy strings, except edited_month, which holds "MMM yyyy".
     *
     * This is written by the upgrade click handlers and holds the last plan name sent to billing.
     */
    static String plan="",start_date = "",end_date="",edited_month="";

    /**
     * overallstardate and overalllenddate bound the range loaded from storage. monthstartdate and
     * monthenddate bound the month on screen.
     *
     * The day key is built from this value, which must be in "dd/MM/yyyy" form.
     */
    String monthstartdate, monthenddate, overalllenddate, overallstardate;

    /**
     * This maps a "dd/MM/yyyy" day key to the total spent on that day.
     *
     * Amounts per day, keyed by "dd/MM/yyyy" with a zero-padded day, which is the form fulldf
     * produces in setView. setView only reads this map, so it must be filled before the call. A
     * shown day with no key gets no amount and adds nothing to the month total.
     */
    HashMap<String, Double> finallist = new HashMap<String, Double>();
    /**
     * Receipts of each day, under the same "dd/MM/yyyy" keys as finallist and in the order the
     * loader met them; updatebottomview copies the list of the shown day into
     * particualrdateTranscation.
     */
    HashMap<String, List<InboxItem>> finalreceiptlist = new HashMap<String, List<InboxItem>>();

    /**
     * Receipts of the day shown below the grid and the adapter's only data. The item click handler
     * indexes into it by list position, so every change must be followed by notifyDataSetChanged
     * to keep positions in step.
     */
    ArrayList<InboxItem> particualrdateTranscation = new ArrayList<>();

    /**
     * Month total for the header. setView zeroes it, adds the amount of every filled cell whose
     * key is in finallist, and writes it out after the cell loop.
     */
    double currentmonthtotal = 0;

    int selecteddate = -1;
    /**
     * Decoded bitmaps for category logos, retailer logos and receipt thumbnails, keyed by the same
     * strings as Global.mBitmapHolder. It is emptied in createView and again when getView runs out
     * of memory.
     */
    MemoryCache memoryCache = new MemoryCache();

    /**
     * Typeface for the retailer initial. The adapter loads it from assets again for each row it
     * inflates and keeps the latest here.
     */
    Typeface walkway = null;

    /**
     * Zebra toggle flipped on every getView call, so rows alternate gray and white by the order in
     * which they are bound, not by list position.
     */
    boolean flag = false;
    /**
     * List of the selected day's receipts, bound to calenderAdaptor in createView.
     */
    ListView partiuclardatetran = null;

    /**
     * When true, loadSeverCall shows the progress views in onPreExecute, and in onPostExecute
     * hides them and redraws the grid. When false, the task still replaces finallist and
     * finalreceiptlist but leaves the screen as it is until the next setView.
     */
    boolean isloadservercall = false;


    /**
     * The "Settings" preferences, read for planType, RoleName, isTrialAccount, Default Currency,
     * plususeradvertisements and CalenderT.
     */
    SharedPreferences settings = null;


    /**
     * calender_intent becomes true when a receipt is opened from this screen. Until a paging click
     * clears it, paging restarts from start_date and loadSeverCall redraws the month saved in
     * start_date and end_date. curent_month becomes false on paging and true when that saved month
     * is restored.
     */
    public static Boolean calender_intent = false,curent_month=true;
    /**
     * Becomes false only when CalenderT is set. It then turns loadCurrentReceipt into a no-op for
     * this instance.
     *
     * Set back to true whenever the walkthrough ends or is dismissed in onPause.
     */
    Boolean disableBtnFrstTime = true;

    /**
     * Static, and replaced with new lists on every refresh, not cleared.
     *
     * This is static, so it is shared by every instance of this fragment and replaced on each
     * one-year load.
     */
    public static ArrayList<InboxItem> mTempReceiptList = new ArrayList<>();
    /**
     * Receipts parsed by the last loadSeverCall. When createView finds the receipt set already
     * current, it starts a task that skips the request and regroups whatever is still in this
     * static list.
     */
    public static ArrayList<InboxItem> mTempReceiptListserver = new ArrayList<>();

    /**
     * Walkthrough built by MaterialDesignTapForCalender; if it was ever created, onPause dismisses
     * it and re-enables the month buttons.
     */
    private MaterialTapTargetSequence materialTapTargetSequence;

    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        container = (ViewGroup) inflater.inflate(R.layout.calender, null);

        mContext = container.getContext();
        try {

            createView();
        } catch (ParseException e) {

            e.printStackTrace();
        }
        MobileAds.initialize(mContext, getString(R.string.google_adapp_key));
        return container;
    }

    /**
     * Sets up a freshly inflated view in a fixed order: the refresh callback, the receipt list,
     * the plan's date range, an empty grid for this month, the ad banner, the walkthrough lock,
     * the paging and day-cell handlers, and finally the first data load. The grid is drawn before
     * any receipts arrive, so it first shows bare day numbers; the loader that finishes redraws
     * it.
     */
    public void createView() throws ParseException {
        // Starts at now. Further down it becomes the last day of this month, the end date up to
        // which setView counts days.
        Calendar calendar = Calendar.getInstance();

        // Read here because both the callback and the range code below need planType.
        settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // Callback that reloads the data of the current month
        SimpleDateFormat datepickerdf = new SimpleDateFormat("dd/MM/yyyy");
        // While disableBtnFrstTime is true, the callback resets everything to today's month. It
        // clears the day panel, replaces both static receipt lists and both maps, recomputes the
        // plan's range, draws the empty grid and starts loadOneYearDetailsserver. While the
        // walkthrough holds the screen it does nothing.
        refreshCalenderView = new RefreshCalenderView() {

            @Override
            public void loadCurrentReceipt() {
                // disableBtnFrstTime is false only from the moment createView sees CalenderT until
                // the walkthrough ends, so a refresh during the walkthrough has no effect.
                if (disableBtnFrstTime) {
                    clearbootmview();
                    // doInBackground sends its request only while this flag is false and sets it
                    // true when it does, so clearing it here lets the coming fetch go out.
                    FragmentViewContainer.iscurrentreceipt = false;
                    // The lists and maps are replaced rather than cleared, so the setView call
                    // below finds finallist empty and draws no amounts until the fetch completes.
                    mTempReceiptList = new ArrayList<>();
                    mTempReceiptListserver = new ArrayList<>();
                    finallist = new HashMap<String, Double>();
                    finalreceiptlist = new HashMap<String, List<InboxItem>>();
                    // calendar is today here; the steps after the range computation turn it into
                    // the last day of this month.
                    Calendar calendar = Calendar.getInstance();
                    currentdate = Calendar.getInstance();
                    SimpleDateFormat datepickerdf = new SimpleDateFormat(
                            "dd/MM/yyyy");
                    Calendar enddate = Calendar.getInstance();
                    try {
                        // Free plans and both basic plans end the range today; every other plan
                        // type ends it at 23:59:59 on 31 December of this year. On 15/06/2024 a
                        // PLUS plan gets "31/12/2024" and a BASIC plan gets "15/06/2024".
                        if (settings.getString("planType", "FREE").equals("FREE") || settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType", "FREE").equals("ACCOUNTANTFREE") || settings.getString("planType", "FREE").equals("BASIC") || settings.getString("planType", "FREE").equals("BUSINESSBASIC")) {
                            overalllenddate = datepickerdf.format(currentdate.getTime());
                        } else {
                            // MONTH is set to December before getActualMaximum is read, so the
                            // maximum is December's 31 rather than the current month's length.
                            enddate.set(Calendar.MONTH, 11);
                            enddate.set(Calendar.HOUR_OF_DAY, 23);
                            enddate.set(Calendar.MINUTE, 59);
                            enddate.set(Calendar.SECOND, 59);
                            int dayOfMonth = enddate.getActualMaximum(Calendar.DAY_OF_MONTH);
                            enddate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            overalllenddate = datepickerdf.format(enddate.getTime());
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        overalllenddate = datepickerdf.format(currentdate.getTime());
                    }
                    try {
                        // Formatting and reparsing drops the time of day, so date is today at
                        // midnight and only its day, month and year feed the range start.
                        Date date = datepickerdf.parse(datepickerdf.format(currentdate.getTime()));
                        if (settings.getString("planType", "FREE").equals("BASIC") || settings.getString("planType", "FREE").equals("BUSINESSBASIC")) {
                            // The start is the 1st of the month two months back, then 2 more
                            // years back; January and February roll into the previous year. With
                            // getMonth() = 5 the month field is "04".
                            overallstardate = rangeStart(date, 2);
                        } else if (settings.getString("planType", "FREE").equals("PLUS") || settings.getString("planType", "FREE").equals("BUSINESSPLUS") || settings.getString("planType", "FREE").equals("ACCOUNTANTPLUS")) {
                            // PLUS plans reach back three years from the 1st of the month two
                            // months earlier; on 15/06/2024 rangeStart gives "01/04/2021".
                            overallstardate = rangeStart(date, 3);
                        } else if (settings.getString("planType", "FREE").equals("PRO") || settings.getString("planType", "FREE").equals("BUSINESSPRO") || settings.getString("planType", "FREE").equals("ACCOUNTANTPRO")) {
                            // PRO plans reach back ten years from the 1st of the month two months
                            // earlier; on 15/06/2024 that is "01/04/2014".
                            overallstardate = rangeStart(date, 10);
                        } else {
                            // Free plans and any unknown plan type start on the 1st of this month
                            // one year earlier. getMonth() is zero-based, hence the + 1, so
                            // 15/06/2024 gives "01/06/2023".
                            overallstardate = "01/" + String.format("%02d", date.getMonth() + 1) + "/" + (Integer.parseInt(new SimpleDateFormat("yyyy").format(date).toString()) - 1);
                        }
                        Log.e("", "End date" + overallstardate + "<<<<<" + overalllenddate);
                        // Going forward a month, back to its 1st, then one day back lands on the
                        // last day of this month: 15/06 becomes 15/07, then 01/07, then 30/06.
                        calendar.add(Calendar.MONTH, 1);
                        calendar.set(Calendar.DATE, 1);
                        calendar.add(Calendar.DATE, -1);
                        Date lastDate = calendar.getTime();

                        // Holds the last day of the month here. The paging handlers instead store
                        // the 1st of the following month and pass setView a date 2 ms earlier.
                        monthenddate = datepickerdf.format(lastDate);

                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "MMM yyyy");
                        // The header shows "MMM yyyy" of now, such as "Jun 2024" in an English
                        // locale; edited_month uses the same pattern.
                        TextView headermonthname = (TextView) container
                                .findViewById(R.id.headermonthname);
                        headermonthname.setText(sdf.format(currentdate
                                .getTime()));

                        // Built from a new Date, so this is the 1st of the current month, such as
                        // "01/06/2024". setView uses the weekday of this exact date to find the
                        // first filled cell, so it must be the 1st.
                        monthstartdate = "01/"
                                + String.format("%02d", (new Date()).getMonth() + 1)
                                + "/"
                                + new SimpleDateFormat("yyyy")
                                .format(new Date());
                        // setView calls getResources, which needs an attached fragment; a detached
                        // one skips the draw and only starts the fetch.
                        if (isAdded()) {
                            setView(monthstartdate, lastDate);
                        }


                        // Fetches the whole plan range rather than this month alone, so later
                        // paging within the range redraws from memory without another request.
                        loadOneYearDetailsserver(overallstardate, overalllenddate);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

        };

        // Fresh empty maps, so the setView call below draws only day numbers and no amounts.
        finallist = new HashMap<String, Double>();
        finalreceiptlist = new HashMap<String, List<InboxItem>>();
        // The adapter and list are bound here, before any load, because the first setView call can
        // reach updatebottomview, which notifies this adapter.
        calenderAdaptor = new CalenderdAdaptor(mContext);
        partiuclardatetran = (ListView) container.findViewById(R.id.listView1);
        partiuclardatetran.setAdapter(calenderAdaptor);
        partiuclardatetran
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            final int postion, long id) {
                        // A tap on a position outside the day's list is ignored. Opening a receipt
                        // sets calender_intent, so that after returning here, paging or a reload
                        // starts from the month saved in start_date.
                        if (particualrdateTranscation.size() > postion) {
                            calender_intent = true;
                            // The fragment switch is requested first; the receipt is opened from a
                            // 400 ms timer, after the switch has had that time to take effect.
                            FragmentViewContainer.mngfarg.replaceFragment(1);
                            new CountDownTimer(400, 400) {

                                public void onTick(long millisUntilFinished) {
                                }

                                public void onFinish() {
                                    // The list is read when the timer fires, not at the tap, using
                                    // the position captured at the tap.
                                    Inbox.refresh.openReceiptEditpage(particualrdateTranscation.get(postion));
                               }
                            }.start();

                        }
                    }
                });
        // Now, with its day of month kept until the first paging click moves it to the 1st.
        currentdate = Calendar.getInstance();

        // Empties the bitmap cache left by any earlier view of this instance before the list draws
        // rows again.
        memoryCache.clear();


        Calendar enddate = Calendar.getInstance();
        try {
            // Same end-date rule as in loadCurrentReceipt: free and basic plans end today, the
            // others on 31 December. The two copies must agree, because the callback recomputes
            // the range on every refresh.
            if (settings.getString("planType", "FREE").equals("FREE") || settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType", "FREE").equals("ACCOUNTANTFREE") || settings.getString("planType", "FREE").equals("BASIC") || settings.getString("planType", "FREE").equals("BUSINESSBASIC")) {
                overalllenddate = datepickerdf.format(currentdate.getTime());
            } else {
                enddate.set(Calendar.MONTH, 11);
                enddate.set(Calendar.HOUR_OF_DAY, 23);
                enddate.set(Calendar.MINUTE, 59);
                enddate.set(Calendar.SECOND, 59);
                int dayOfMonth = enddate.getActualMaximum(Calendar.DAY_OF_MONTH);
                enddate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                overalllenddate = datepickerdf.format(enddate.getTime());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            overalllenddate = datepickerdf.format(currentdate.getTime());
        }
        // Unlike in the callback, a ParseException here leaves createView and stops it;
        // onCreateView only prints it.
        Date date = datepickerdf.parse(datepickerdf.format(currentdate.getTime()));
        // Same start rules as in the callback: BASIC two years, PLUS three, PRO ten, each counted
        // from the 1st of the month two months back, and one year from the 1st of this month for
        // everything else.
        if (settings.getString("planType", "FREE").equals("BASIC") || settings.getString("planType", "FREE").equals("BUSINESSBASIC")) {
            overallstardate = rangeStart(date, 2);
        } else if (settings.getString("planType", "FREE").equals("PLUS") || settings.getString("planType", "FREE").equals("BUSINESSPLUS") || settings.getString("planType", "FREE").equals("ACCOUNTANTPLUS")) {
            overallstardate = rangeStart(date, 3);
        } else if (settings.getString("planType", "FREE").equals("PRO") || settings.getString("planType", "FREE").equals("BUSINESSPRO") || settings.getString("planType", "FREE").equals("ACCOUNTANTPRO")) {
            overallstardate = rangeStart(date, 10);
        } else {
            overallstardate = "01/" + String.format("%02d", date.getMonth() + 1) + "/" + (Integer.parseInt(new SimpleDateFormat("yyyy").format(date).toString()) - 1);
        }
        Log.e("", "End date" + overallstardate + "<<<<<" + overalllenddate);
        // Same month-end steps as in the callback; in a leap year 10/02/2024 becomes 10/03, then
        // 01/03, then 29/02/2024.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.DATE, -1);
        Date lastDate = calendar.getTime();

        monthenddate = datepickerdf.format(lastDate);

        SimpleDateFormat sdf = new SimpleDateFormat(
                "MMM yyyy");
        TextView headermonthname = (TextView) container
                .findViewById(R.id.headermonthname);
        headermonthname.setText(sdf.format(currentdate
                .getTime()));

        // getActualMinimum(DATE) is 1 in every month, so this equals the "01/MM/yyyy" string the
        // callback builds by hand.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, c.getActualMinimum(Calendar.DATE));
        monthstartdate = datepickerdf.format(c.getTime());
        // The maps are still empty here, so this draw shows day numbers, turns today's cell grey
        // and shows a zero total for today in the panel.
        if (isAdded()) {
            setView(monthstartdate, lastDate);
        }

        settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // A true plususeradvertisements hides the ad row and makes no banner request at all.
        if (settings.getBoolean("plususeradvertisements", false)) {
            container.findViewById(R.id.ln_adView).setVisibility(View.GONE);
        } else {
            container.findViewById(R.id.ln_adView).setVisibility(View.VISIBLE);

            AdView mAdView = (AdView) container.findViewById(R.id.adView);


            // isDebug holds the R.bool.prod value: when it is true a plain request is sent, when
            // false the test device id is registered first.
            boolean isDebug = getResources().getBoolean(R.bool.prod);
            AdRequest adRequest;
            if (isDebug) {

                adRequest = (new AdRequest.Builder()).build();

            } else {
                adRequest = (new AdRequest.Builder())
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build();
            }
            mAdView.loadAd(adRequest);


            // The Google listener acts only on failure; the other callbacks do nothing beyond the
            // superclass.
            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A Google failure hides that view, shows banner_container and fills it with a
                    // new 50 dp Facebook banner, removing anything added before; a Facebook
                    // failure is only logged. The banner is kept in adView so onDestroyView can
                    // destroy it.
                    Log.d("onAdFailed", ">>>>Google>>>>>>>" + errorCode);
                    container.findViewById(R.id.adView).setVisibility(View.GONE);
                    container.findViewById(R.id.banner_container).setVisibility(View.VISIBLE);

                    adView = new com.facebook.ads.AdView(mContext, mContext.getResources().getString(R.string.facebook_ad_key), AdSize.BANNER_HEIGHT_50);
                    LinearLayout adContainer = (LinearLayout) container.findViewById(R.id.banner_container);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                    adView.setAdListener(new com.facebook.ads.AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            Log.d("onAdFailed", ">>>>>>Facebook>>>>>" + adError);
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

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                }
            });
        }

        // CalenderT marks first use: both month buttons stay disabled, and loadCurrentReceipt does
        // nothing, until the walkthrough ends or onPause dismisses it. The walkthrough is started
        // after the first server load.
        if (settings.getBoolean("CalenderT", false)) {
            container.findViewById(R.id.nextmonth).setEnabled(false);
            container.findViewById(R.id.nextmonth).setClickable(false);
            container.findViewById(R.id.previousmonth).setEnabled(false);
            container.findViewById(R.id.previousmonth).setClickable(false);
            disableBtnFrstTime=false;
        }
        // Shows the next month from memory. A non-empty role other than EMPLOYEE on a free plan
        // gets a sign-up prompt on a trial account or the upgrade dialog for its role, and an
        // unknown role gets nothing. Everyone else steps currentdate forward, updates the header,
        // start_date, end_date and edited_month, and calls setView; nothing is fetched, so months
        // past the loaded range show no amounts.
        container.findViewById(R.id.nextmonth).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // When the R.bool.prod value is true, every click logs a Facebook app
                        // event, whether or not the month changes.
                        boolean isDebug = getResources().getBoolean(R.bool.prod);
                        if (isDebug)
                            AppEventsLogger.newLogger(mContext).logEvent("PURCHASE_CALENDERMONTH");

                        String roleName = settings.getString("RoleName", "");
                        // Empty and EMPLOYEE roles always page whatever the plan, and so does any
                        // BASIC, PLUS or PRO plan; only the three free plans meet this gate.
                        if(!roleName.equals("")&&!roleName.equals("EMPLOYEE")&& (settings.getString("planType", "FREE").equals("FREE")||settings.getString("planType", "FREE").equals("BUSINESSFREE")||settings.getString("planType", "FREE").equals("ACCOUNTANTFREE"))){
                            if(settings.getBoolean("isTrialAccount",false)){
                                // Trial accounts are asked to sign up first; the positive button
                                // hands over to Global.addEmail.
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("Caution"   );
                                builder.setMessage("Please Sign Up to Upgrade");
                                builder.setPositiveButton("Sign up",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Global.addEmail(mContext);
                                            }
                                        });
                                builder.setNegativeButton("Cancel", null);
                                builder.create().show();
                            }else {
                                if(roleName.equals("USER")){
                                    // Passing the role's free plan makes showUpgradeDialog hide no
                                    // tier, and since the stored plan is free here, it shows the
                                    // tier dialog rather than its downgrade notice.
                                    showUpgradeDialog(mContext, "FREE", "Previous / Next month's data is shown only for BASIC/PLUS/PRO users. Tap to select the option");
                                }else if(roleName.equals("BUSINESSOWNER")){
                                    showUpgradeDialog(mContext, "BUSINESSFREE", "Previous / Next month's data is shown only for BUSINESSBASIC/BUSINESSPLUS/BUSINESSPRO users. Tap to select the option");
                                }else if(roleName.equals("ACCOUNTANT")){
                                    showUpgradeDialog(mContext, "ACCOUNTANTFREE", "Previous / Next month's data is shown only for ACCOUNTANTPRO users. Tap to select the option");
                                }
                            }
                        }else {

                            // Clears the day panel and every cell highlight before the month
                            // changes, so no grey cell or receipt list from the old month remains.
                            clearbootmview();
                            setDefaultColor();
                            SimpleDateFormat datepickerdf = new SimpleDateFormat(
                                    "dd/MM/yyyy");

                            // Marks that the screen no longer shows the month createView drew.
                            curent_month = false;

                            // createView resets currentdate to today, so after a receipt visit the
                            // month last paged to is taken back from start_date before stepping;
                            // the flag is cleared once that parse succeeds.
                            if (calender_intent) {

                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                try {
                                    Date d1 = sdf.parse(start_date);
                                    currentdate = Calendar.getInstance();
                                    currentdate.setTime(d1);
                                    currentdate.set(
                                            Calendar.MONTH,
                                            currentdate
                                                    .getTime().getMonth());
                                    calender_intent = false;
                                } catch (ParseException e) {

                                    e.printStackTrace();
                                }

                            }
                            // Calendar is lenient by default, so setting MONTH to 12 rolls over to
                            // January of the next year instead of throwing. currentdate keeps its
                            // day of month, so the day is moved to the 1st first, which exists
                            // in every month.
                            currentdate.set(Calendar.DATE, 1);
                            // Example: 31/01/2024 becomes 01/01/2024 and then 01/02/2024, not a
                            // date in March.
                            currentdate.set(
                                    Calendar.MONTH,
                                    currentdate
                                            .getTime().getMonth() + 1);


                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "MMM yyyy");
                            TextView headermonthname = (TextView) container
                                    .findViewById(R.id.headermonthname);
                            headermonthname.setText(sdf.format(currentdate
                                    .getTime()));
                            // Saved header text; loadSeverCall writes it back into the header when
                            // it redraws the saved month.
                            edited_month = sdf.format(currentdate.getTime());
                            // The 1st of the new month, such as "01/03/2024" for March.
                            // updatebottomview joins tapped day numbers to this string's month and
                            // year, so it must change together with the grid.
                            monthstartdate = "01/"
                                    + String.format(
                                    "%02d",
                                    currentdate
                                            .getTime()
                                            .getMonth() + 1)
                                    + "/"
                                    + new SimpleDateFormat("yyyy")
                                    .format(currentdate.getTime());
                            // Month number plus two makes this the 1st of the next month,
                            // "01/04/2024" for March. For December it reads "01/13/2024", which
                            // the lenient parser reads as 01/01/2025.
                            monthenddate = "01/"
                                    + String.format(
                                    "%02d",
                                    currentdate
                                            .getTime()
                                            .getMonth() + 2)
                                    + "/"
                                    + new SimpleDateFormat("yyyy")
                                    .format(currentdate.getTime());

                            // Stored in the static field so loadSeverCall can redraw this month
                            // after a receipt visit; end_date is set below.
                            start_date=monthstartdate;
                            try {
                                // Both dates are parsed only for this log line, and a
                                // ParseException in either one skips the redraw below.
                                Log.e("","Test :"+datepickerdf.format(datepickerdf.parse(overalllenddate))+"<<<<"+datepickerdf.format(datepickerdf.parse(monthstartdate)));
                                Date date = datepickerdf.parse(monthenddate);
                                // Two milliseconds before midnight of the next month's 1st is the
                                // last day of this month: "01/04/2024" gives 31/03/2024
                                // 23:59:59.998, so setView counts to 31, and "01/03/2024" gives
                                // 29/02/2024.
                                Date enddate = new Date(date.getTime() - 2);

                                // end_date is the last day in "dd/MM/yyyy", the form loadSeverCall
                                // parses back for setView.
                                end_date = datepickerdf.format(enddate);
                                if (isAdded()) {
                                    // The round trip drops the time but keeps the day, and the day
                                    // is all setView reads from this date.
                                    setView(monthstartdate, datepickerdf.parse(datepickerdf.format(enddate)));
                                }
                            } catch (ParseException e) {

                                e.printStackTrace();
                            }
                        }

                    }
                });

        // Previous month: same plan and role gate and same steps as the next-month handler, moving
        // one month back instead. Going before the start of the loaded range shows a toast for the
        // paid plans but still draws the month, whose days then find no amounts.
        container.findViewById(R.id.previousmonth).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Logs the same event under the same name as the next-month button.
                        boolean isDebug = getResources().getBoolean(R.bool.prod);
                        if (isDebug)
                            AppEventsLogger.newLogger(mContext).logEvent("PURCHASE_CALENDERMONTH");

                        String roleName = settings.getString("RoleName", "");
                        if(!roleName.equals("")&&!roleName.equals("EMPLOYEE")&&(settings.getString("planType", "FREE").equals("FREE")||settings.getString("planType", "FREE").equals("BUSINESSFREE")||settings.getString("planType", "FREE").equals("ACCOUNTANTFREE"))){
                            if(settings.getBoolean("isTrialAccount",false)){
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("Caution"   );
                                builder.setMessage("Please Sign Up to Upgrade");
                                builder.setPositiveButton("Sign up",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Global.addEmail(mContext);
                                            }
                                        });
                                builder.setNegativeButton("Cancel", null);
                                builder.create().show();
                            } else {
                                if(roleName.equals("USER")){
                                    showUpgradeDialog(mContext, "FREE", "Previous / Next month's data is shown only for BASIC/PLUS/PRO users. Tap to select the option");
                                }else if(roleName.equals("BUSINESSOWNER")){
                                    showUpgradeDialog(mContext, "BUSINESSFREE", "Previous / Next month's data is shown only for BUSINESSBASIC/BUSINESSPLUS/BUSINESSPRO users. Tap to select the option");
                                }else if(roleName.equals("ACCOUNTANT")){
                                    showUpgradeDialog(mContext, "ACCOUNTANTFREE", "Previous / Next month's data is shown only for ACCOUNTANTPLUS/ACCOUNTANTPRO users. Tap to select the option");
                                }
                            }
                        }else {
                            // Clears the panel and highlights first, as in the next-month handler.
                            clearbootmview();
                            setDefaultColor();

                            curent_month = false;
                            // Takes back the month last paged to from start_date, because
                            // createView set currentdate to today.
                            if (calender_intent) {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                try {
                                    Date d1 = sdf.parse(start_date);
                                    currentdate = Calendar.getInstance();
                                    currentdate.setTime(d1);
                                    currentdate.set(
                                            Calendar.MONTH,
                                            currentdate
                                                    .getTime().getMonth());
                                    calender_intent = false;
                                } catch (ParseException e) {

                                    e.printStackTrace();
                                }

                            }
                            // Setting MONTH to -1 in January is rolled back by the lenient
                            // Calendar to December of the previous year. As in the next-month
                            // handler, the day is moved to the 1st first.
                            currentdate.set(Calendar.DATE, 1);
                            // Example: 01/01/2024 with MONTH set to -1 becomes 01/12/2023.
                            currentdate.set(
                                    Calendar.MONTH,
                                    currentdate
                                            .getTime().getMonth() - 1);


                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "MMM yyyy");
                            TextView headermonthname = (TextView) container
                                    .findViewById(R.id.headermonthname);
                            headermonthname.setText(sdf.format(currentdate
                                    .getTime()));
                            edited_month = sdf.format(currentdate.getTime());
                            // The 1st of the new month, such as "01/12/2023" after stepping back
                            // from January 2024.
                            monthstartdate = "01/"
                                    + String.format(
                                    "%02d",
                                    currentdate
                                            .getTime()
                                            .getMonth() + 1)
                                    + "/"
                                    + new SimpleDateFormat("yyyy")
                                    .format(currentdate.getTime());
                            // The 1st of the month after, such as "01/13/2023" for December 2023,
                            // which parses as 01/01/2024.
                            monthenddate = "01/"
                                    + String.format(
                                    "%02d",
                                    currentdate
                                            .getTime()
                                            .getMonth() + 2)
                                    + "/"
                                    + new SimpleDateFormat("yyyy")
                                    .format(currentdate.getTime());

                            start_date=monthstartdate;



                            try{
                                // before() compares the 1st of the shown month with the range
                                // start: with overallstardate "01/04/2022", paging to March 2022
                                // gives "01/03/2022" and the toast. Free plans reach this line
                                // only with an empty or EMPLOYEE role, and none of the three
                                // toasts matches them.
                                if (datepickerdf.parse(monthstartdate).before(datepickerdf.parse(overallstardate))) {

                                        if (settings.getString("planType", "FREE").equals("BASIC") || settings.getString("planType", "FREE").equals("BUSINESSBASIC"))
                                             Toast.makeText(mContext, "Only last two years data is shown.", Toast.LENGTH_SHORT).show();
                                        else if(settings.getString("planType", "FREE").equals("PLUS") || settings.getString("planType", "FREE").equals("BUSINESSPLUS")|| settings.getString("planType", "FREE").equals("ACCOUNTANTPLUS"))
                                            Toast.makeText(mContext, "Only last three years data is shown.", Toast.LENGTH_SHORT).show();
                                        else if(settings.getString("planType", "FREE").equals("PRO") || settings.getString("planType", "FREE").equals("BUSINESSPRO")|| settings.getString("planType", "FREE").equals("ACCOUNTANTPRO"))
                                            Toast.makeText(mContext, "Only last ten years data is shown.", Toast.LENGTH_SHORT).show();
                                }

                                // As in the next-month handler, 2 ms before the next 1st gives the
                                // last day passed to setView.
                                Date date = datepickerdf.parse(monthenddate);
                                Date enddate = new Date(date.getTime() - 2);

                                end_date = datepickerdf.format(enddate);
                                if (isAdded()) {
                                    setView(monthstartdate, datepickerdf.parse(datepickerdf.format(enddate)));
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });


        // While FragmentViewContainer.isopenfirstime is false, the cache-first loader runs and the
        // flag is set. Later views fetch from the server unless iscurrentreceipt says the data is
        // current; then a loadSeverCall runs without a request and regroups the receipts still in
        // the static mTempReceiptListserver.
        if (!FragmentViewContainer.isopenfirstime) {
            FragmentViewContainer.isopenfirstime = true;
            loadOneYearDetails(overallstardate, overalllenddate);
        } else {
            if (!FragmentViewContainer.iscurrentreceipt) {
                loadOneYearDetailsserver(overallstardate, overalllenddate);
            } else {

                loadSeverCall loadcall = new loadSeverCall();
                // Setting isloadservercall here makes that task show progress and redraw, which is
                // also where a month saved through calender_intent is restored.
                isloadservercall = true;
                loadcall.setCallIndex(16);
                loadcall.execute("");
            }
        }

        ((LinearLayout) container.findViewById(R.id.linearLayout1))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // On a tap, every cell gets its drawable back, this one turns grey, and
                        // its day number text goes to updatebottomview; an empty cell clears the
                        // panel instead. setView writes day N − w + 1 into cell N, where w is the
                        // weekday of the 1st from Sunday 1 to Saturday 7, so cell 1 holds day 1
                        // only for a Sunday start.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout1))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout1))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        // The text is a bare day number such as "1"; updatebottomview adds the
                        // month and year of monthstartdate to it.
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView1)).getText()
                                .toString();
                        // Empty text marks a cell outside the month, which has no receipts to
                        // show.
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }

                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout2))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 2 holds day 1 when the 1st is a Monday (w = 2), day 2 when it is a
                        // Sunday, and is empty for any later weekday.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout2))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout2))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView2)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout3))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 3 holds day 3 − w + 1: day 3 for a Sunday start, day 1 for a
                        // Tuesday start, and nothing from a Wednesday start on.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout3))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout3))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView3)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }

                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout4))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 4 holds days 1 to 4; with the 1st on a Wednesday (w = 4) it is the
                        // first filled cell and holds day 1.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout4))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout4))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView4)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }

                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout5))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 5 holds days 1 to 5 and is empty only when the 1st is a Friday or
                        // Saturday.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout5))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout5))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView5)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }

                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout6))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 6 holds days 1 to 6 and is empty only for a Saturday start, when
                        // day 1 lands in cell 7.
                        setDefaultColor();

                        ((LinearLayout) container.findViewById(R.id.linearLayout6))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout6))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView6)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout7))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 7 ends the first row and is filled in every month, with day 8 − w:
                        // day 7 for a Sunday start down to day 1 for a Saturday start.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout7))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout7))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView7)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }

                    }
                });
        ((LinearLayout) container.findViewById(R.id.linearLayout8))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 8 opens the second row and holds days 2 to 8. From here to cell 28
                        // every cell holds a day in any month, since every month has at least 28
                        // days.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout8))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout8))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView8)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout9))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 9 holds days 3 to 9, for example day 3 when the month starts on a
                        // Saturday.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout9))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout9))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView9)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }

                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout10))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 10 holds days 4 to 10; a Sunday start puts day 10 here.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout10))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout10))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView10)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout11))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 11 holds days 5 to 11; with a Wednesday start (w = 4) it holds day
                        // 8.
                        setDefaultColor();

                        ((LinearLayout) container.findViewById(R.id.linearLayout11))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout11))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView11)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout12))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 12 holds days 6 to 12; a Tuesday start (w = 3) puts day 10 here.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout12))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout12))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView12)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }

                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout13))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 13 holds days 7 to 13; a Friday start (w = 6) puts day 8 here.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout13))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout13))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView13)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout14))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 14 ends the second row and holds days 8 to 14.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout14))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout14))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView14)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout15))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 15 opens the third row and holds days 9 to 15, for example day 12
                        // for a Wednesday start.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout15))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout15))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView15)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout16))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 16 holds days 10 to 16; a Monday start (w = 2) puts day 15 here.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout16))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout16))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView16)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }

                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout17))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 17 holds days 11 to 17, for example day 13 with the 1st on a
                        // Thursday (w = 5).
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout17))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout17))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView17)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout18))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 18 holds days 12 to 18; a Tuesday start gives day 16.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout18))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout18))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView18)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }

                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout19))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 19 holds days 13 to 19; a Saturday start gives day 13.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout19))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout19))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView19)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout20))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 20 holds days 14 to 20; a Sunday start gives day 20.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout20))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout20))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView20)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout21))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 21 ends the third row and holds days 15 to 21, for example day 18
                        // for a Wednesday start.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout21))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout21))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView21)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }

                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout22))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 22 opens the fourth row and holds days 16 to 22, for example day 19
                        // with the 1st on a Wednesday.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout22))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout22))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView22)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout23))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 23 holds days 17 to 23; a Monday start gives day 22.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout23))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout23))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView23)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout24))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 24 holds days 18 to 24; with a Friday start it holds day 19.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout24))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout24))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView24)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }

                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout25))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 25 holds days 19 to 25; a Thursday start gives day 21.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout25))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout25))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView25)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout26))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 26 holds days 20 to 26; a Tuesday start gives day 24.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout26))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout26))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView26)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout27))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 27 holds days 21 to 27; a Saturday start gives day 21.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout27))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout27))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView27)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout28))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 28 ends the fourth row and holds days 22 to 28; it is the last cell
                        // that is filled in every month.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout28))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout28))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView28)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout29))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 29 opens the fifth row and holds days 23 to 29. It is empty only
                        // for a 28-day February starting on a Sunday, and a tap then clears the
                        // panel.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout29))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout29))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView29)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout30))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 30 holds days 24 to 30 and is empty when its day would pass the
                        // month's end, for example in a 29-day February starting on a Sunday.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout30))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout30))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView30)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout31))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 31 holds days 25 to 31; a 30-day month starting on a Sunday leaves
                        // it empty, since day 31 does not exist.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout31))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout31))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView31)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout32))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 32 would hold day 33 − w: a Saturday start gives day 26, while a
                        // Sunday start would need day 32, so the cell stays empty.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout32))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout32))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView32)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });
        ((LinearLayout) container.findViewById(R.id.linearLayout33))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 33 holds day 34 − w, that is days 27 to 31 as w runs from 7 down to
                        // 3; a Monday or Sunday start leaves it empty.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout33))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout33))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView33)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });
        ((LinearLayout) container.findViewById(R.id.linearLayout34))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 34 holds day 35 − w, days 28 to 31 for a start from Saturday back
                        // to Wednesday; in a 28-day February only a Saturday start fills it.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout34))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout34))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView34)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });
        ((LinearLayout) container.findViewById(R.id.linearLayout35))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 35 ends the fifth row and holds day 36 − w: day 29 for a Saturday
                        // start, up to day 31 for a Thursday start.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout35))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout35))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView35)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }

                    }
                });
        ((LinearLayout) container.findViewById(R.id.linearLayout36))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 36 opens the sixth row and holds day 37 − w: day 30 for a Saturday
                        // start, or day 31 for a Friday start in a 31-day month.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout36))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout36))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView36)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });
        ((LinearLayout) container.findViewById(R.id.linearLayout37))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 37 holds day 38 − w, which falls inside a month only as day 31 of a
                        // 31-day month starting on a Saturday.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout37))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout37))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView37)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout38))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 38 is given day 39 − w by setView when that does not exceed the
                        // month's last day; otherwise its text is empty and a tap clears the
                        // panel.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout38))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout38))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView38)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout39))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 39 is given day 40 − w when that fits in the month, with the same
                        // empty-text rule.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout39))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout39))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView39)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout40))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 40 is given day 41 − w when that fits in the month.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout40))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout40))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView40)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout41))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 41 is given day 42 − w when that fits in the month.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout41))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout41))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView41)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

        ((LinearLayout) container.findViewById(R.id.linearLayout42))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cell 42, the last of the grid, is given day 43 − w when that fits in the
                        // month.
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout42))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout42))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView42)).getText()
                                .toString();
                        if (!currentprice.equals("")) {
                            updatebottomview(currentprice);
                        } else {
                            clearbootmview();
                        }
                    }
                });

    }

    /**
     * Gives all 42 cells their drawable background back, undoing the grey of a tapped day or of
     * today. Every cell handler and both paging handlers call it first, so a tap leaves only the
     * tapped cell grey.
     */
    private void setDefaultColor() {
        ((LinearLayout) container.findViewById(R.id.linearLayout1))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout2))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout3))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout4))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout5))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout6))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout7))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout8))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout9))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout10))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout11))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout12))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout13))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout14))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout15))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout16))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout17))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout18))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout19))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout20))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout21))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout22))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout23))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout24))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout25))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout26))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout27))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout28))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout29))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout30))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout31))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout32))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout33))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout34))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout35))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout36))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout37))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout38))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout39))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout40))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout41))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout42))
                .setBackgroundResource(R.drawable.calenderview_background);
    }

    /**
     * Builds the tier dialog from basicupgradedialog. It relabels the tier buttons for the stored
     * role, hides the tiers at or below planType, sends each tier to the billing page and both
     * inbox shortcuts to the inbox fragment, and shows the dialog only when the stored plan is
     * free. A paid stored plan gets a notice to downgrade first; any exception while building is
     * only printed.
     */
    public static void showUpgradeDialog(final Context mContext,
                                         String planType, String msg) {
        try {
            final SharedPreferences settings = mContext
                    .getSharedPreferences("Settings", Context.MODE_PRIVATE);

            // An empty role gets the plain BASIC, PLUS and PRO labels below.
            final String roleName = settings.getString("RoleName", "");
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            final LayoutInflater inflate = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflate.inflate(R.layout.basicupgradedialog,
                    null);
            TextView title = (TextView) view.findViewById(R.id.textView1);
            final RadioButton bfree = (RadioButton) view
                    .findViewById(R.id.businessfree);
            final RadioButton basic = (RadioButton) view
                    .findViewById(R.id.basic);
            final RadioButton plus = (RadioButton) view
                    .findViewById(R.id.plus);
            final RadioButton pro = (RadioButton) view.findViewById(R.id.pro);
            RadioButton showInboxView = (RadioButton) view
                    .findViewById(R.id.showInboxView);

            ImageView img_showInboxView = (ImageView) view
                    .findViewById(R.id.img_showInboxView);
            // The info image opens a second dialog; its Move to Inbox button switches to fragment
            // 1 and closes the tier dialog through the static alertDialog.
            img_showInboxView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setTitle("Inbox Info");
                    alert.setMessage(
                            "Free users can view the data in Expense Inbox by scrolling to the bottom end");
                    alert.setPositiveButton("Move to Inbox",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    com.melleria.numr.scanreceipt.FragmentViewContainer.mngfarg
                                            .replaceFragment(1);
                                    if (alertDialog != null
                                            && alertDialog.isShowing())
                                        alertDialog.dismiss();
                                }
                            });
                    alert.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.create().show();
                }
            });
            LinearLayout linearLayout_showInboxView = (LinearLayout) view
                    .findViewById(R.id.showInboxView_layout);
            linearLayout_showInboxView.setVisibility(View.VISIBLE);
            TextView pricingtextview_id = (TextView) view
                    .findViewById(R.id.txtPricing);

            // Html.fromHtml turns the anchor into a clickable span; BUSINESSOWNER and ACCOUNTANT
            // roles each get their own pricing page.
            Spanned termsandconlink = Html
                    .fromHtml("<a href='https://www.expenseapp.example/pricing/pageUI?planType=Empfreepluspro'>Pricing details</a>");
            if (!roleName.equals("") && roleName.equals("BUSINESSOWNER"))
                termsandconlink = Html
                        .fromHtml("<a href='https://www.expenseapp.example/pricing/pageUI?planType=Busfreepluspro'>Pricing details</a>");
            else if (!roleName.equals("") && roleName.equals("ACCOUNTANT"))
                termsandconlink = Html
                        .fromHtml("<a href='https://www.expenseapp.example/pricing/pageUI?planType=Accountant'>Pricing details</a>");

            // LinkMovementMethod makes a tap on that span open the link.
            pricingtextview_id
                    .setMovementMethod(LinkMovementMethod.getInstance());
            pricingtextview_id.setText(termsandconlink);
            // PRO starts checked; the tier buttons have no other default.
            pro.setChecked(true);
            title.setVisibility(View.GONE);
            // The role decides the labels: owners see the BUSINESS tiers, accountants only
            // ACCOUNTANTPLUS and ACCOUNTANTPRO, and everyone else BASIC, PLUS and PRO. The free
            // tier button is hidden in all three branches.
            if (!roleName.equals("") && roleName.equals("BUSINESSOWNER")) {
                bfree.setVisibility(View.GONE);
                basic.setText("BUSINESSBASIC");
                plus.setText("BUSINESSPLUS");
                pro.setText("BUSINESSPRO");
            } else if (!roleName.equals("") && roleName.equals("ACCOUNTANT")) {
                bfree.setVisibility(View.GONE);
                basic.setVisibility(View.GONE);
                plus.setText("ACCOUNTANTPLUS");
                pro.setText("ACCOUNTANTPRO");
            } else {
                bfree.setVisibility(View.GONE);
                basic.setText("BASIC");
                plus.setText("PLUS");
                pro.setText("PRO");
            }
            // A PLUS plan leaves only the PRO tier and a BASIC plan leaves PLUS and PRO; the free
            // plans that callers pass hide nothing.
            if (planType.equals("PLUS") || planType.equals("BUSINESSPLUS")
                    || planType.equals("ACCOUNTANTPLUS")) {
                bfree.setVisibility(View.GONE);
                basic.setVisibility(View.GONE);
                plus.setVisibility(View.GONE);
            } else if (planType.equals("BASIC")
                    || planType.equals("BUSINESSBASIC")) {
                bfree.setVisibility(View.GONE);
                basic.setVisibility(View.GONE);
                plus.setVisibility(View.VISIBLE);
            }
            // A PRO plan hides every tier and puts the corporate text into the title view, which
            // stays hidden from the step above.
            if (planType.equals("PRO") || planType.equals("BUSINESSPRO")
                    || planType.equals("ACCOUNTANTPRO")) {
                bfree.setVisibility(View.GONE);
                plus.setVisibility(View.GONE);
                basic.setVisibility(View.GONE);
                pro.setVisibility(View.GONE);
                title
                        .setText("Please contact  support@expenseapp.example to upgrade to corporate which allows you to add unlimited employees.");
            }

            // Basic tier: trial accounts are asked to sign up. Others store the plan name in the
            // static plan field and open WebViewUpgrade with the billing URL for it; BUSINESSOWNER
            // gets BUSINESSBASIC and any other role BASIC.
            OnClickListener basicOnClick = new OnClickListener() {

                @Override
                public void onClick(View v) {

                    boolean isTrialAccount = settings.getBoolean(
                            "isTrialAccount", false);
                    if (isTrialAccount) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                mContext);
                        alert.setTitle("Caution");
                        alert.setMessage("Please Sign Up to Upgrade");
                        alert.setPositiveButton("Sign up",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Global.addEmail(mContext);
                                    }
                                });
                        alert.setNegativeButton("Cancel", null);
                        alert.create().show();
                    } else {
                        if (roleName.equals("BUSINESSOWNER"))
                            plan = "BUSINESSBASIC";
                        else
                            plan = "BASIC";
                        Intent intentUpgrade = new Intent(mContext,
                                WebViewUpgrade.class);
                        intentUpgrade
                                .putExtra(
                                        "UpgradeURl",
                                        Global
                                                .getBillingUrl(
                                                        25,
                                                        plan));
                        mContext.startActivity(intentUpgrade);
                    }
                    // The four buttons are then set by hand so that only the tapped tier shows as
                    // checked.
                    bfree.setChecked(false);
                    basic.setChecked(true);
                    plus.setChecked(false);
                    pro.setChecked(false);
                }
            };

            // Plus tier: same flow with BUSINESSPLUS for owners, ACCOUNTANTPLUS for accountants
            // and PLUS otherwise.
            OnClickListener plusOnClick = new OnClickListener() {

                @Override
                public void onClick(View v) {

                    boolean isTrialAccount = settings.getBoolean(
                            "isTrialAccount", false);
                    if (isTrialAccount) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                mContext);
                        alert.setTitle("Caution");
                        alert.setMessage("Please Sign Up to Upgrade");
                        alert.setPositiveButton("Sign up",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Global.addEmail(mContext);
                                    }
                                });
                        alert.setNegativeButton("Cancel", null);
                        alert.create().show();
                    } else {
                        if (roleName.equals("BUSINESSOWNER"))
                            plan = "BUSINESSPLUS";
                        else if (roleName.equals("ACCOUNTANT"))
                            plan = "ACCOUNTANTPLUS";
                        else
                            plan = "PLUS";
                        Intent intentUpgrade = new Intent(mContext,
                                WebViewUpgrade.class);
                        intentUpgrade
                                .putExtra(
                                        "UpgradeURl",
                                        Global
                                                .getBillingUrl(
                                                        25,
                                                        plan));
                        mContext.startActivity(intentUpgrade);
                    }
                    bfree.setChecked(false);
                    basic.setChecked(false);
                    plus.setChecked(true);
                    pro.setChecked(false);
                }
            };

            // Pro tier: same flow with BUSINESSPRO, ACCOUNTANTPRO or PRO, by role.
            OnClickListener proOnClick = new OnClickListener() {

                @Override
                public void onClick(View v) {

                    boolean isTrialAccount = settings.getBoolean(
                            "isTrialAccount", false);
                    if (isTrialAccount) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                mContext);
                        alert.setTitle("Caution");
                        alert.setMessage("Please Sign Up to Upgrade");
                        alert.setPositiveButton("Sign up",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Global.addEmail(mContext);
                                    }
                                });
                        alert.setNegativeButton("Cancel", null);
                        alert.create().show();
                    } else {
                        if (roleName.equals("BUSINESSOWNER"))
                            plan = "BUSINESSPRO";
                        else if (roleName.equals("ACCOUNTANT"))
                            plan = "ACCOUNTANTPRO";
                        else
                            plan = "PRO";
                        Intent intentUpgrade = new Intent(mContext,
                                WebViewUpgrade.class);
                        intentUpgrade
                                .putExtra(
                                        "UpgradeURl",
                                        Global
                                                .getBillingUrl(
                                                        25,
                                                        plan));
                        mContext.startActivity(intentUpgrade);
                    }
                    bfree.setChecked(false);
                    basic.setChecked(false);
                    plus.setChecked(false);
                    pro.setChecked(true);
                }
            };
            // The free tier button gets no listener; every role branch above hides it.
            basic.setOnClickListener(basicOnClick);
            plus.setOnClickListener(plusOnClick);
            pro.setOnClickListener(proOnClick);
            // The inbox radio option switches to fragment 1 at once and closes the tier dialog.
            showInboxView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    com.melleria.numr.scanreceipt.FragmentViewContainer.mngfarg
                            .replaceFragment(1);
                    if (alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss();
                }
            });

            alert.setTitle("Do you want to upgrade?");
            alert.setView(view);
            // An empty message leaves the dialog with only its title and custom view.
            if (!msg.equals("")) {
                alert.setMessage(msg);
            }

            // The single dialog button is labelled Cancel and only closes the dialog; the tiers
            // act through their own listeners.
            alert.setPositiveButton("Cancel", null);
            // Only the three free plans see the tier dialog, and only then is alertDialog
            // replaced. Any other stored plan gets a caution naming that plan and asking to
            // downgrade to BUSINESSFREE for owners or to FREE for everyone else.
            if (settings.getString("planType", "FREE").equals(
                    "FREE")
                    || settings.getString("planType", "FREE")
                    .equals("BUSINESSFREE")
                    || settings.getString("planType", "FREE")
                    .equals("ACCOUNTANTFREE")) {
                alertDialog = alert.create();
                alertDialog.show();
            } else {
                AlertDialog.Builder alertErrorMsg = new AlertDialog.Builder(
                        mContext);
                alertErrorMsg
                        .setTitle(mContext
                                .getString(R.string.txt_errormsg_caution));
                if (roleName.equals("BUSINESSOWNER"))
                    alertErrorMsg
                            .setMessage("You are already \""
                                    + settings
                                    .getString(
                                            "planType",
                                            "FREE")
                                    + "\" user. Please Downgrade to \"BUSINESSFREE\" and then Upgrade.");
                else
                    alertErrorMsg
                            .setMessage("You are already \""
                                    + settings
                                    .getString(
                                            "planType",
                                            "FREE")
                                    + "\" user. Please Downgrade to \"FREE\" and then Upgrade.");
                alertErrorMsg.setPositiveButton(mContext
                        .getString(R.string.btn_ok), null);
                alertErrorMsg.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the panel below the grid for one day of the month on screen. day is the bare day
     * number from a cell, joined to the month and year of monthstartdate; the parse and format
     * round trip pads it into a key. A day with a key shows its total, label and receipts, and one
     * without shows a zero total and an empty list.
     */
    private void updatebottomview(String day) {
        try {
            DateFormat df = new SimpleDateFormat("/MM/yyyy");
            DateFormat df1 = new SimpleDateFormat("MMM dd");
            DateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");
            // Example: monthstartdate "01/06/2024" formats to "/06/2024", so a day of "5" gives
            // "5/06/2024", looked up as "05/06/2024".
            String dateresult = day + df.format(df2.parse(monthstartdate));
            if (finallist
                    .containsKey(df2.format(df2.parse(dateresult)))) {
                // The label is calendar_spenton followed by the date as "MMM dd", such as "Jun 05"
                // in an English locale.
                String txt_spentonextratxt = getResources().getString(
                        R.string.calendar_spenton);
                ((TextView) container.findViewById(R.id.textView44))
                        .setText(Global.formatDouble(finallist.get(
                                df2.format(df2.parse(dateresult))))
                                + Global.getCurrencySymbol(settings
                                .getString("Default Currency",
                                        "USD")));
                ((TextView) container.findViewById(R.id.textView43))
                        .setText(txt_spentonextratxt + df1.format(df2.parse(dateresult)));
                // The loaders write the same keys into finallist and finalreceiptlist, so a key
                // found in the first has a list here.
                ArrayList<InboxItem> temp = (ArrayList<InboxItem>) finalreceiptlist
                        .get(df2.format(df2.parse(dateresult)));

                // Copied element by element into the adapter's own list, so replacing the maps
                // later does not change the rows on screen.
                particualrdateTranscation.clear();
                for (int i = 0; i < temp.size(); i++)
                    particualrdateTranscation.add(temp.get(i));

                calenderAdaptor.notifyDataSetChanged();

                // In landscape the panel height is computed from the row count: with dpToPx(65) =
                // 130 and dpToPx(100) = 200, three receipts give 3 × 130 + 200 = 590 px.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LinearLayout.LayoutParams lpView = (LinearLayout.LayoutParams) ((LinearLayout) container
                            .findViewById(R.id.linearLayout43))
                            .getLayoutParams();
                    lpView.height = particualrdateTranscation.size()
                            * dpToPx(65)
                            + dpToPx(100);
                }
            } else {
                ((TextView) container.findViewById(R.id.textView44))
                        .setText("0.00 "
                                + Global.getCurrencySymbol(settings
                                .getString(
                                        "Default Currency",
                                        "USD")));
                ((TextView) container.findViewById(R.id.textView43))
                        .setText(getResources().getString(R.string.calendar_spenton) + df1.format(df2.parse(dateresult)));
                // No key means no receipts that day: the total reads "0.00 " plus the currency
                // symbol, and the list is emptied.
                particualrdateTranscation.clear();
                calenderAdaptor.notifyDataSetChanged();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales by the screen's physical horizontal density, xdpi / 160, rather than the logical
     * density. At 320 xdpi, 65 dp becomes 130 px; at 401 xdpi the scale is 2.50625, and 65 dp
     * rounds from 162.9 to 163.
     */
    public int dpToPx(int dp) {
        float scale = container.getResources().getDisplayMetrics().xdpi
                / 160.0F;
        return (int) Math.round((float) dp * scale);
    }

    /**
     * Empties both text views of the panel and the receipt list; called before every month change
     * and when an empty cell is tapped.
     */
    private void clearbootmview() {
        ((TextView) container.findViewById(R.id.textView44)).setText("");
        ((TextView) container.findViewById(R.id.textView43)).setText("");
        particualrdateTranscation.clear();
        calenderAdaptor.notifyDataSetChanged();
    }

    /**
     * Returns the 1st of the month two months before date, moved back a further years years, as
     * "dd/MM/yyyy". The day is set to 1 before the month step, so no month-end rollover occurs;
     * January and February step into the previous year, so 10/01/2024 with 2 years gives
     * 01/11/2023 and then "01/11/2021".
     */
    private String rangeStart(Date date, int years) {
        Calendar start = Calendar.getInstance();
        start.setTime(date);
        start.set(Calendar.DATE, 1);
        start.add(Calendar.MONTH, -2);
        start.add(Calendar.YEAR, -years);
        return new SimpleDateFormat("dd/MM/yyyy").format(start.getTime());
    }

    /**
     * Cache-first load: resets the static list and both maps, then runs loadReceiptDetails with
     * call index 16 and a request "reportsMapJson=" followed by JSON holding userPID, dateStart,
     * dateEnd and timezone. The request is also stored in the task, which passes it on to the
     * server refresh it chains.
     */
    private void loadOneYearDetails(String startDate, String endDate) {
        mTempReceiptList = new ArrayList<InboxItem>();
        finallist = new HashMap<>();
        finalreceiptlist = new HashMap<String, List<InboxItem>>();
        loadReceiptDetails receiptDetails = new loadReceiptDetails();
        receiptDetails.setCallIndex(16);
        JSONObject reportsJson = new JSONObject();
        try {
            reportsJson.put("userPID", MainActivity.sUserPID);
            reportsJson.put("dateStart", startDate);
            reportsJson.put("dateEnd", endDate);
            // zone offset such as +0530, sent as GMT+05:30
            String zoneOffset = new SimpleDateFormat("Z").format(new Date(System.currentTimeMillis()));
            // An offset of "-0800" becomes "GMT-08:00"; URLEncoder then writes ":" as %3A and a
            // "+" as %2B, so it is sent as "GMT-08%3A00".
            reportsJson.put("timezone", URLEncoder.encode("GMT" + zoneOffset.substring(0, 3)
                    + ":" + zoneOffset.substring(3, zoneOffset.length())));
            String params = "reportsMapJson=" + reportsJson.toString();
            receiptDetails.setjson(params);
            receiptDetails.execute(new String[]{params});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Server load: replaces only the static server list, sets isloadservercall so the task shows
     * progress and redraws, and runs loadSeverCall with the same request shape as
     * loadOneYearDetails. The maps stay in place until the task swaps in its own.
     */
    private void loadOneYearDetailsserver(String startDate, String endDate) {
        mTempReceiptListserver = new ArrayList<InboxItem>();
        loadSeverCall severCall = new loadSeverCall();
        isloadservercall = true;
        severCall.setCallIndex(16);
        JSONObject reportsJson = new JSONObject();
        try {
            reportsJson.put("userPID", MainActivity.sUserPID);
            reportsJson.put("dateStart", startDate);
            reportsJson.put("dateEnd", endDate);
            // zone offset such as +0530, sent as GMT+05:30
            String zoneOffset = new SimpleDateFormat("Z").format(new Date(System.currentTimeMillis()));
            // Same offset conversion as in loadOneYearDetails.
            reportsJson.put("timezone", URLEncoder.encode("GMT" + zoneOffset.substring(0, 3)
                    + ":" + zoneOffset.substring(3, zoneOffset.length())));
            severCall.execute(new String[]{"reportsMapJson=" + reportsJson.toString()});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/*
	 * Fragment that displays a Calendar view
	 *
	 */

	/**
	 * Method to dynamically set the calendar view when the fragment is loaded
	 * @param month Month to show calendar view for
	 * @param current Current date
	 */
	public void setView(String month, Date current){
		// Draws the grid. month must be the 1st of the month to show, in "dd/MM/yyyy", and only
		// the day field of current is used, as the number of days to draw. Taking w as the weekday
		// of the 1st, cell i holds day i − w + 1 until that passes numday; for a 30-day month
		// starting on a Saturday, cells 7 to 36 hold days 1 to 30. Each filled cell is looked up
		// in finallist, then the largest amounts turn orange and the total goes to the header.
		currentmonthtotal = 0;
		// The "dd" of current is numday, the last day to place; once dayscount passes it, the
		// remaining cells are blanked.
		SimpleDateFormat df = new SimpleDateFormat("dd");
		SimpleDateFormat fulldf = new SimpleDateFormat("dd/MM/yyyy");
		// "/MM/yyyy" supplies the suffix joined to a bare day number to build each cell's key.
		SimpleDateFormat sdf = new SimpleDateFormat("/MM/yyyy");

		try {
			//find what would be the start day of week of the month we received for display
			int numday = Integer.parseInt(df.format(current)); //pick current day just to use in out calculation of days to display
			Date selectedmonth = fulldf.parse(month);

			Calendar lc = Calendar.getInstance();
			lc.setTime(selectedmonth);

			// DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, matching the first row of cells;
			// a 1st on a Wednesday gives 4, leaving cells 1 to 3 empty.
			int day = lc.get(Calendar.DAY_OF_WEEK);   

			// The next day number to place; it advances only when a cell is filled.
			int dayscount = 1;

			// Today as "dd/MM/yyyy"; the cell whose key equals it turns grey and opens its day in
			// the panel.
			String currentfulldate = fulldf.format(Calendar.getInstance().getTime());
			//main calendar logic to fill data for each day that needs to be shown
			String topcategory = "";
			// Largest day amount seen so far; topcategory holds the comma-separated numbers of the
			// cells with that amount. Both start empty, so any positive amount wins the first
			// comparison.
			double topcategory_amt = 0;
			// One switch case per cell; the cases differ only in view ids and, from case 18 on, in
			// how the key is looked up.
			for(int i=1;i<=42;i++){
				switch(i){
				case 1:
					// Cell 1 is filled only when the 1st is a Sunday (w = 1), and then always with
					// day 1.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						// dayevent is the unpadded key, such as "1/06/2024"; the lookups below
						// parse and reformat it into "01/06/2024", the padded form the loaders
						// write.
						String dayevent = dayscount + sdf.format(dt);

						// With an empty map, this cell's amount text and background are left
						// untouched.
						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								// The day's amount is added to the month total before it is shown.
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));

								((TextView)container.findViewById(R.id.expensetextView1)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView1)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));
								// A larger amount replaces the list of top cells and an equal one
								// is appended, so 40 in cells 5 and 12 leaves "5,12". A zero
								// amount matches the starting 0 and is appended too, but the
								// orange marking runs only when the final top amount is above
								// zero.
								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "1";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "1";
									} else {
										topcategory = topcategory + "," + "1";
									}
								}
							} else{

								((TextView)container.findViewById(R.id.expensetextView1)).setText("");
								((TextView)container.findViewById(R.id.expensetextView1)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView1)).setText((dayscount)+"");

						// Today's cell turns grey and its day goes to updatebottomview, so opening
						// the current month shows today's receipts in the panel.
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout1)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout1)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						// Advances only after this cell has used the current day number.
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView1)).setText("");
						((TextView)container.findViewById(R.id.expensetextView1)).setText("");
					}
					break;
				case 2:
					// Cell 2 holds day 1 for a Monday start or day 2 for a Sunday start; for any
					// later weekday, day <= 2 fails and the cell is blanked.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						// Same padding as in cell 1: day 2 of June 2024 gives "2/06/2024", looked
						// up as "02/06/2024".
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView2)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView2)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));
								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "2";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "2";
									} else {
										topcategory = topcategory + "," + "2";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView2)).setText("");
								((TextView)container.findViewById(R.id.expensetextView2)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView2)).setText((dayscount)+"");

						// Today is compared with the padded key, so a single-digit day still
						// matches currentfulldate.
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout2)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout2)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}

						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView2)).setText("");
						((TextView)container.findViewById(R.id.expensetextView2)).setText("");
					}
					break;
				case 3:
					// day <= 3 means a start on Sunday, Monday or Tuesday, and dayscount is then
					// 3, 2 or 1.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView3)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView3)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								// Cell 3 enters the top list as "3", or after a comma when it ties
								// an earlier cell.
								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "3";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "3";
									} else {
										topcategory = topcategory + "," + "3";
									}
								}
							} else{

								((TextView)container.findViewById(R.id.expensetextView3)).setText("");
								((TextView)container.findViewById(R.id.expensetextView3)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView3)).setText((dayscount)+"");

						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout3)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout3)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}

						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView3)).setText("");
						((TextView)container.findViewById(R.id.expensetextView3)).setText("");
					}
					break;
				case 4:
					// Filled for w from 1 to 4; with a Wednesday start this is the first filled
					// cell.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));

								((TextView)container.findViewById(R.id.expensetextView4)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView4)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								// Ties keep earlier cells in the list, so equal amounts in cells 2
								// and 4 leave "2,4".
								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "4";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "4";
									} else {
										topcategory = topcategory + "," + "4";
									}
								}
							} else{

								((TextView)container.findViewById(R.id.expensetextView4)).setText("");
								((TextView)container.findViewById(R.id.expensetextView4)).setBackgroundColor(Color.TRANSPARENT);
							}

						}


						((TextView)container.findViewById(R.id.textView4)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout4)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout4)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}

						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView4)).setText("");
						((TextView)container.findViewById(R.id.expensetextView4)).setText("");
					}
					break;
				case 5:
					// Filled unless the 1st is a Friday or Saturday.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));

								((TextView)container.findViewById(R.id.expensetextView5)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView5)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "5";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "5";
									} else {
										topcategory = topcategory + "," + "5";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView5)).setText("");
								((TextView)container.findViewById(R.id.expensetextView5)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 



						((TextView)container.findViewById(R.id.textView5)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout5)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout5)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;


					} else{
						((TextView)container.findViewById(R.id.textView5)).setText("");
						((TextView)container.findViewById(R.id.expensetextView5)).setText("");
					}
					break;
				case 6:
					// Filled unless the 1st is a Saturday, in which case day 1 goes into cell 7.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));

								((TextView)container.findViewById(R.id.expensetextView6)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView6)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "6";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "6";
									} else {
										topcategory = topcategory + "," + "6";
									}
								}
							} else{

								((TextView)container.findViewById(R.id.expensetextView6)).setText("");
								((TextView)container.findViewById(R.id.expensetextView6)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 



						((TextView)container.findViewById(R.id.textView6)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout6)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout6)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;

					} else{
						((TextView)container.findViewById(R.id.textView6)).setText("");
						((TextView)container.findViewById(R.id.expensetextView6)).setText("");
					}
					break;
				case 7:
					// day <= 7 holds for every weekday, so cell 7 is filled in every month, with
					// day 8 − w.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));

								((TextView)container.findViewById(R.id.expensetextView7)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView7)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "7";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "7";
									} else {
										topcategory = topcategory + "," + "7";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView7)).setText("");
								((TextView)container.findViewById(R.id.expensetextView7)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 



						((TextView)container.findViewById(R.id.textView7)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout7)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout7)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;

					} else{
						((TextView)container.findViewById(R.id.textView7)).setText("");
						((TextView)container.findViewById(R.id.expensetextView7)).setText("");
					}
					break;
				case 8:
					// From cell 8 through cell 28 both conditions hold in every month, because
					// dayscount there is at most 28.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						// Key for cell 8, such as "2/06/2024" when the month starts on a Saturday.
						String dayevent = dayscount + sdf.format(dt);
						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));

								((TextView)container.findViewById(R.id.expensetextView8)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView8)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "8";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "8";
									} else {
										topcategory = topcategory + "," + "8";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView8)).setText("");
								((TextView)container.findViewById(R.id.expensetextView8)).setBackgroundColor(Color.TRANSPARENT);
							}

						}




						((TextView)container.findViewById(R.id.textView8)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout8)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout8)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;

					} else{
						((TextView)container.findViewById(R.id.textView8)).setText("");
					}
					break;
				case 9:
					// dayscount here is 10 − w: day 9 for a Sunday start, day 3 for a Saturday
					// start.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView9)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView9)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "9";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "9";
									} else {
										topcategory = topcategory + "," + "9";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView9)).setText("");
								((TextView)container.findViewById(R.id.expensetextView9)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 

						((TextView)container.findViewById(R.id.textView9)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout9)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout9)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;

					} else{
						((TextView)container.findViewById(R.id.textView9)).setText("");
					}
					break;
				case 10:
					// dayscount is 11 − w, from 4 to 10; days 4 to 9 need the padding round trip,
					// while day 10 would match unpadded too.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView10)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView10)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "10";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "10";
									} else {
										topcategory = topcategory + "," + "10";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView10)).setText("");
								((TextView)container.findViewById(R.id.expensetextView10)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 

						((TextView)container.findViewById(R.id.textView10)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout10)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout10)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView10)).setText("");
					}
					break;
				case 11:
					// Holds day 12 − w, from 5 to 11.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView11)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView11)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									// The comma separator keeps two-digit cell numbers such as
									// "11" apart when the list is split after the loop.
									topcategory = "11";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "11";
									} else {
										topcategory = topcategory + "," + "11";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView11)).setText("");
								((TextView)container.findViewById(R.id.expensetextView11)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView11)).setText((dayscount)+"");	
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout11)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout11)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView11)).setText("");
					}
					break;
				case 12:
					// Holds day 13 − w, from 6 to 12.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView12)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView12)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "12";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "12";
									} else {
										topcategory = topcategory + "," + "12";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView12)).setText("");
								((TextView)container.findViewById(R.id.expensetextView12)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 



						((TextView)container.findViewById(R.id.textView12)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout12)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout12)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView12)).setText("");
					}

					break;
				case 13:
					// Holds day 14 − w, from 7 to 13; day 7 appears here only for a Saturday
					// start.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView13)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView13)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "13";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "13";
									} else {
										topcategory = topcategory + "," + "13";
									}
								}
							} else{

								((TextView)container.findViewById(R.id.expensetextView13)).setText("");
								((TextView)container.findViewById(R.id.expensetextView13)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView13)).setText((dayscount)+"");	
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout13)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout13)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView13)).setText("");
					}
					break;
				case 14:
					// Holds day 15 − w, from 8 to 14, ending the second row.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView14)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView14)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "14";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "14";
									} else {
										topcategory = topcategory + "," + "14";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView14)).setText("");
								((TextView)container.findViewById(R.id.expensetextView14)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 		

						((TextView)container.findViewById(R.id.textView14)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout14)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout14)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView14)).setText("");
					}
					break;
				case 15:
					// Holds day 16 − w, from 9 to 15; only a Saturday start gives a single-digit
					// day here, day 9.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView15)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView15)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "15";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "15";
									} else {
										topcategory = topcategory + "," + "15";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView15)).setText("");
								((TextView)container.findViewById(R.id.expensetextView15)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView15)).setText((dayscount)+"");	
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout15)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout15)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView15)).setText("");
					}
					break;
				case 16:
					// Holds day 17 − w, from 10 to 16, already two digits, so the padding round
					// trip returns the key unchanged.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView16)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView16)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "16";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "16";
									} else {
										topcategory = topcategory + "," + "16";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView16)).setText("");
								((TextView)container.findViewById(R.id.expensetextView16)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 



						((TextView)container.findViewById(R.id.textView16)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout16)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout16)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView16)).setText("");
					}
					break;
				case 17:
					// Holds day 18 − w, from 11 to 17; the round trip is still used, although the
					// day is always two digits here.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView17)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView17)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "17";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "17";
									} else {
										topcategory = topcategory + "," + "17";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView17)).setText("");
								((TextView)container.findViewById(R.id.expensetextView17)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 



						((TextView)container.findViewById(R.id.textView17)).setText((dayscount)+"");	
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout17)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout17)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView17)).setText("");
					}
					break;
				case 18:
					// Holds day 19 − w, from 12 to 18. From this cell on the day is always 12 or
					// more and so has two digits, which means the raw dayevent already equals the
					// padded key and is looked up directly.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							// "14/06/2024" is both the raw and the padded form, so containsKey
							// finds it without the round trip.
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView18)).setText(Global.formatDouble(Global.formatDouble(finallist.get(dayevent).toString())) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView18)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "18";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "18";
									} else {
										topcategory = topcategory + "," + "18";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView18)).setText("");
								((TextView)container.findViewById(R.id.expensetextView18)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 




						((TextView)container.findViewById(R.id.textView18)).setText((dayscount)+"");
						// Compared raw with today for the same reason.
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout18)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout18)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView18)).setText("");
					}
					break;
				case 19:
					// Holds day 20 − w, from 13 to 19, looked up raw.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView19)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView19)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "19";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "19";
									} else {
										topcategory = topcategory + "," + "19";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView19)).setText("");
								((TextView)container.findViewById(R.id.expensetextView19)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView19)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout19)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout19)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView19)).setText("");
					}
					break;
				case 20:
					// Holds day 21 − w, from 14 to 20.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView20)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView20)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "20";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "20";
									} else {
										topcategory = topcategory + "," + "20";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView20)).setText("");
								((TextView)container.findViewById(R.id.expensetextView20)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView20)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout20)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout20)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView20)).setText("");
					}
					break;
				case 21:
					// Holds day 22 − w, from 15 to 21, ending the third row.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView21)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView21)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "21";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "21";
									} else {
										topcategory = topcategory + "," + "21";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView21)).setText("");
								((TextView)container.findViewById(R.id.expensetextView21)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 

						((TextView)container.findViewById(R.id.textView21)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout21)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout21)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView21)).setText("");
					}
					break;
				case 22:
					// Holds day 23 − w, from 16 to 22, opening the fourth row.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView22)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView22)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "22";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "22";
									} else {
										topcategory = topcategory + "," + "22";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView22)).setText("");
								((TextView)container.findViewById(R.id.expensetextView22)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView22)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout22)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout22)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;

					} else{
						((TextView)container.findViewById(R.id.textView22)).setText("");
					}
					break;
				case 23:
					// Holds day 24 − w, from 17 to 23.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView23)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView23)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "23";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "23";
									} else {
										topcategory = topcategory + "," + "23";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView23)).setText("");
								((TextView)container.findViewById(R.id.expensetextView23)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 



						((TextView)container.findViewById(R.id.textView23)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout23)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout23)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView23)).setText("");
					}
					break;
				case 24:
					// Holds day 25 − w, from 18 to 24.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView24)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView24)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "24";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "24";
									} else {
										topcategory = topcategory + "," + "24";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView24)).setText("");
								((TextView)container.findViewById(R.id.expensetextView24)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView24)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout24)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout24)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView24)).setText("");
					}
					break;
				case 25:
					// Holds day 26 − w, from 19 to 25.
					if(day <= i && dayscount <= numday ){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView25)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView25)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "25";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "25";
									} else {
										topcategory = topcategory + "," + "25";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView25)).setText("");
								((TextView)container.findViewById(R.id.expensetextView25)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView25)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout25)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout25)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView25)).setText("");
					}
					break;
				case 26:
					// Holds day 27 − w, from 20 to 26.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView26)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView26)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "26";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "26";
									} else {
										topcategory = topcategory + "," + "26";
									}
								}

							} else{
								((TextView)container.findViewById(R.id.expensetextView26)).setText("");
								((TextView)container.findViewById(R.id.expensetextView26)).setBackgroundColor(Color.TRANSPARENT);
							}


						} 

						((TextView)container.findViewById(R.id.textView26)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout26)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout26)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView26)).setText("");
					}
					break;
				case 27:
					// Holds day 28 − w, from 21 to 27.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView27)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView27)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "27";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "27";
									} else {
										topcategory = topcategory + "," + "27";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView27)).setText("");
								((TextView)container.findViewById(R.id.expensetextView27)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView27)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout27)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout27)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView27)).setText("");
					}
					break;
				case 28:
					// Holds day 29 − w, from 22 to 28; this is the last cell where both conditions
					// pass in every month.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView28)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView28)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "28";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "28";
									} else {
										topcategory = topcategory + "," + "28";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView28)).setText("");
								((TextView)container.findViewById(R.id.expensetextView28)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView28)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout28)).setBackgroundColor(Color.TRANSPARENT);		
							((LinearLayout)container.findViewById(R.id.linearLayout28)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView28)).setText("");
					}
					break;
				case 29:
					// Holds day 30 − w, from 23 to 29. Here dayscount <= numday starts to matter:
					// a 28-day month starting on a Sunday leaves this cell empty.
					if(day <= i && dayscount <= numday){


						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView29)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView29)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "29";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "29";
									} else {
										topcategory = topcategory + "," + "29";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView29)).setText("");
								((TextView)container.findViewById(R.id.expensetextView29)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView29)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout29)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout29)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView29)).setText("");
					}
					break;
				case 30:
					// Holds day 31 − w, from 24 to 30, and is blanked when that exceeds numday,
					// for example day 30 in a 29-day month starting on a Sunday.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView30)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView30)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "30";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "30";
									} else {
										topcategory = topcategory + "," + "30";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView30)).setText("");
								((TextView)container.findViewById(R.id.expensetextView30)).setBackgroundColor(Color.TRANSPARENT);
							}

						}


						((TextView)container.findViewById(R.id.textView30)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout30)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout30)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView30)).setText("");
						((TextView)container.findViewById(R.id.expensetextView30)).setText("");
					}
					break;
				case 31:
					// Holds day 32 − w; a 30-day month starting on a Sunday would need day 31
					// here, so the cell is blanked instead.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView31)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView31)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "31";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "31";
									} else {
										topcategory = topcategory + "," + "31";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView31)).setText("");
								((TextView)container.findViewById(R.id.expensetextView31)).setBackgroundColor(Color.TRANSPARENT);
							}

						}

						((TextView)container.findViewById(R.id.textView31)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout31)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout31)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView31)).setText("");
						((TextView)container.findViewById(R.id.expensetextView31)).setText("");
					}
					break;
				case 32:
					// Holds day 33 − w when that is at most numday, so days 26 to 31.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView32)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView32)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "32";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "32";
									} else {
										topcategory = topcategory + "," + "32";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView32)).setText("");
								((TextView)container.findViewById(R.id.expensetextView32)).setBackgroundColor(Color.TRANSPARENT);
							}

						}


						((TextView)container.findViewById(R.id.textView32)).setText((dayscount)+"");
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout32)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout32)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;

					} else{
						((TextView)container.findViewById(R.id.textView32)).setText("");
						((TextView)container.findViewById(R.id.expensetextView32)).setText("");
					}
					break;
				case 33:
					// Holds day 34 − w, days 27 to 31 for w from 7 down to 3.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView33)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView33)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "33";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "33";
									} else {
										topcategory = topcategory + "," + "33";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView33)).setText("");
								((TextView)container.findViewById(R.id.expensetextView33)).setBackgroundColor(Color.TRANSPARENT);
							}

						}

						((TextView)container.findViewById(R.id.textView33)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout33)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout33)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView33)).setText("");
						((TextView)container.findViewById(R.id.expensetextView33)).setText("");
					}
					break;
				case 34:
					// Holds day 35 − w; a 28-day February fills it only with a Saturday start, as
					// day 28.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);
						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView34)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView34)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "34";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "34";
									} else {
										topcategory = topcategory + "," + "34";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView34)).setText("");
								((TextView)container.findViewById(R.id.expensetextView34)).setBackgroundColor(Color.TRANSPARENT);
							}

						}

						((TextView)container.findViewById(R.id.textView34)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout34)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout34)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView34)).setText("");
						((TextView)container.findViewById(R.id.expensetextView34)).setText("");
					}
					break;
				case 35:
					// Holds day 36 − w, ending the fifth row; day 31 here needs a Thursday start.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);
						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView35)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView35)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "35";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "35";
									} else {
										topcategory = topcategory + "," + "35";
									}
								}


							} else{
								((TextView)container.findViewById(R.id.expensetextView35)).setText("");
								((TextView)container.findViewById(R.id.expensetextView35)).setBackgroundColor(Color.TRANSPARENT);
							}

						}

						((TextView)container.findViewById(R.id.textView35)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout35)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout35)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView35)).setText("");
						((TextView)container.findViewById(R.id.expensetextView35)).setText("");
					}
					break;
				case 36:
					// Holds day 37 − w: day 30 for a Saturday start, or day 31 for a Friday start
					// in a 31-day month.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);
						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView36)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView36)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "36";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "36";
									} else {
										topcategory = topcategory + "," + "36";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView36)).setText("");
								((TextView)container.findViewById(R.id.expensetextView36)).setBackgroundColor(Color.TRANSPARENT);
							}

						}


						((TextView)container.findViewById(R.id.textView36)).setText((dayscount)+"");								
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout36)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout36)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView36)).setText("");
						((TextView)container.findViewById(R.id.expensetextView36)).setText("");
					}

					break;
				case 37:
					// Holds day 38 − w, which lies inside a month only as day 31 of a 31-day month
					// starting on a Saturday.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);
						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView37)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView37)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "37";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "37";
									} else {
										topcategory = topcategory + "," + "37";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView37)).setText("");
								((TextView)container.findViewById(R.id.expensetextView37)).setBackgroundColor(Color.TRANSPARENT);
							}

						}

						((TextView)container.findViewById(R.id.textView37)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout37)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout37)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView37)).setText("");
						((TextView)container.findViewById(R.id.expensetextView37)).setText("");
					}
					break;
				case 38:
					// Holds day 39 − w when that does not exceed numday.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);
						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView38)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView38)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "38";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "38";
									} else {
										topcategory = topcategory + "," + "38";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView38)).setText("");
								((TextView)container.findViewById(R.id.expensetextView38)).setBackgroundColor(Color.TRANSPARENT);
							}

						}

						((TextView)container.findViewById(R.id.textView38)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout38)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout38)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView38)).setText("");
						((TextView)container.findViewById(R.id.expensetextView38)).setText("");
					}
					break;
				case 39:
					// Holds day 40 − w when that does not exceed numday.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);
						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView39)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView39)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "39";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "39";
									} else {
										topcategory = topcategory + "," + "39";
									}
								}


							} else{
								((TextView)container.findViewById(R.id.expensetextView39)).setText("");
								((TextView)container.findViewById(R.id.expensetextView39)).setBackgroundColor(Color.TRANSPARENT);
							}

						}

						((TextView)container.findViewById(R.id.textView39)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout39)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout39)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView39)).setText("");
						((TextView)container.findViewById(R.id.expensetextView39)).setText("");
					}
					break;
				case 40:
					// Holds day 41 − w when that does not exceed numday.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);
						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView40)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView40)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "40";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "40";
									} else {
										topcategory = topcategory + "," + "40";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView40)).setText("");
								((TextView)container.findViewById(R.id.expensetextView40)).setBackgroundColor(Color.TRANSPARENT);
							}

						}

						((TextView)container.findViewById(R.id.textView40)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout40)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout40)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView40)).setText("");
						((TextView)container.findViewById(R.id.expensetextView40)).setText("");
					}
					break;
				case 41:
					// Holds day 42 − w when that does not exceed numday.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView41)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView41)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "41";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "41";
									} else {
										topcategory = topcategory + "," + "41";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView41)).setText("");
								((TextView)container.findViewById(R.id.expensetextView41)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 

						((TextView)container.findViewById(R.id.textView41)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout41)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout41)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView41)).setText("");
						((TextView)container.findViewById(R.id.expensetextView41)).setText("");
					}
					break;
				case 42:
					// Holds day 43 − w when that does not exceed numday; the key is built in one
					// step from the same two formats.
					if(day <= i && dayscount <= numday){
						String dayevent = dayscount + sdf.format(fulldf.parse(month));

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								// This case rebuilds the top list from a copy taken before the
								// comparison, with the same result as the other cases: replaced on
								// a larger amount, appended on a tie, otherwise unchanged.
								String prevtopcategory = topcategory;
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView42)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView42)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "42";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(prevtopcategory.equals("")){
										topcategory = prevtopcategory + "42";
									} else {
										topcategory = prevtopcategory + "," + "42";
									}
								} else{
									topcategory = prevtopcategory;
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView42)).setText("");
								((TextView)container.findViewById(R.id.expensetextView42)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 

						((TextView)container.findViewById(R.id.textView42)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout42)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout42)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView42)).setText("");
						((TextView)container.findViewById(R.id.expensetextView42)).setText("");
					}
					break;
				}

			} 

			// highlight the day(s) with the highest expense amount
			if(topcategory_amt > 0 && !topcategory.equals("")){
				// Runs only when the top amount is positive, so a month with no spending, or only
				// zero or negative day totals, marks nothing orange. Example: "5,12" splits into
				// cells 5 and 12.
				String[] split_topcategory;
				if(topcategory.contains(",")){
					split_topcategory = topcategory.split(",");
				} else{
					split_topcategory = new String[]{topcategory};
				}

				// Each listed cell's amount background turns from green to orange; unlisted cells
				// with amounts stay green.
				for(int k = 0; k<split_topcategory.length;k++){
					// parseInt reads the cell numbers written by the cases above, all between 1
					// and 42.
					switch(Integer.parseInt(split_topcategory[k])){
					case 1:

						((TextView)container.findViewById(R.id.expensetextView1)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView1)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 2:
						((TextView)container.findViewById(R.id.expensetextView2)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView2)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 3:
						((TextView)container.findViewById(R.id.expensetextView3)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView3)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 4:
						((TextView)container.findViewById(R.id.expensetextView4)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView4)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 5:
						((TextView)container.findViewById(R.id.expensetextView5)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView5)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 6:
						((TextView)container.findViewById(R.id.expensetextView6)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView6)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 7:
						((TextView)container.findViewById(R.id.expensetextView7)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView7)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 8:
						((TextView)container.findViewById(R.id.expensetextView8)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView8)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 9:
						((TextView)container.findViewById(R.id.expensetextView9)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView9)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 10:
						((TextView)container.findViewById(R.id.expensetextView10)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView10)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 11:
						((TextView)container.findViewById(R.id.expensetextView11)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView11)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 12:
						((TextView)container.findViewById(R.id.expensetextView12)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView12)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 13:
						((TextView)container.findViewById(R.id.expensetextView13)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView13)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 14:
						((TextView)container.findViewById(R.id.expensetextView14)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView14)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 15:
						((TextView)container.findViewById(R.id.expensetextView15)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView15)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 16:
						((TextView)container.findViewById(R.id.expensetextView16)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView16)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 17:
						((TextView)container.findViewById(R.id.expensetextView17)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView17)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 18:
						((TextView)container.findViewById(R.id.expensetextView18)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView18)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 19:
						((TextView)container.findViewById(R.id.expensetextView19)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView19)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 20:
						((TextView)container.findViewById(R.id.expensetextView20)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView20)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 21:
						((TextView)container.findViewById(R.id.expensetextView21)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView21)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 22:
						((TextView)container.findViewById(R.id.expensetextView22)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView22)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 23:
						((TextView)container.findViewById(R.id.expensetextView23)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView23)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 24:
						((TextView)container.findViewById(R.id.expensetextView24)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView24)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 25:
						((TextView)container.findViewById(R.id.expensetextView25)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView25)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 26:
						((TextView)container.findViewById(R.id.expensetextView26)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView26)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 27:
						((TextView)container.findViewById(R.id.expensetextView27)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView27)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 28:
						((TextView)container.findViewById(R.id.expensetextView28)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView28)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 29:
						((TextView)container.findViewById(R.id.expensetextView29)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView29)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 30:
						((TextView)container.findViewById(R.id.expensetextView30)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView30)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 31:
						((TextView)container.findViewById(R.id.expensetextView31)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView31)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 32:
						((TextView)container.findViewById(R.id.expensetextView32)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView32)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 33:
						((TextView)container.findViewById(R.id.expensetextView33)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView33)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 34:
						((TextView)container.findViewById(R.id.expensetextView34)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView34)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 35:
						((TextView)container.findViewById(R.id.expensetextView35)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView35)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 36:
						((TextView)container.findViewById(R.id.expensetextView36)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView36)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 37:
						((TextView)container.findViewById(R.id.expensetextView37)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView37)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 38:
						((TextView)container.findViewById(R.id.expensetextView38)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView38)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 39:
						((TextView)container.findViewById(R.id.expensetextView39)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView39)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 40:
						((TextView)container.findViewById(R.id.expensetextView40)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView40)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 41:
						((TextView)container.findViewById(R.id.expensetextView41)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView41)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 42:
						((TextView)container.findViewById(R.id.expensetextView42)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView42)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;

					}

				}

			}

			((TextView)container.findViewById(R.id.headertotal)).setText(Global.formatDouble(currentmonthtotal)+""+
					Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
		} catch (ParseException e) {
			// A ParseException stops the drawing at the failing cell; later cells keep the text of
			// the previous draw and the header total is not updated.
			e.printStackTrace();
		}

	}

    /**
     * Maps a localized weekday name from the day_ strings to 1 for Sunday through 7 for Saturday,
     * the same numbering as Calendar.DAY_OF_WEEK. stdate must equal one of those seven strings:
     * for any other value, get returns null and unboxing it to int throws NullPointerException.
     */
    public int getstardate(String stdate) {
        HashMap<String, Integer> weekName = new HashMap<String, Integer>();
        weekName.put(getResources().getString(R.string.day_sun), 1);
        weekName.put(getResources().getString(R.string.day_mon), 2);
        weekName.put(getResources().getString(R.string.day_tue), 3);
        weekName.put(getResources().getString(R.string.day_wed), 4);
        weekName.put(getResources().getString(R.string.day_thu), 5);
        weekName.put(getResources().getString(R.string.day_fri), 6);
        weekName.put(getResources().getString(R.string.day_sat), 7);
        return weekName.get(stdate);

    }

    /**
     * Locks the drawer and shows three prompts in sequence: previous month, next month, then the
     * activity's Refresh view. Only the last prompt has a state listener, and that listener
     * unlocks the drawer, re-enables both month buttons and sets disableBtnFrstTime back to true.
     * CalenderT is written false as soon as the prompts are shown, so the walkthrough starts only
     * once even if it is left early.
     */
    private void MaterialDesignTapForCalender() {

        ((FragmentViewContainer) getActivity()).setDrawerEnabledLock(false);
        // The refresh view belongs to the activity, not to container, so it is found through
        // getActivity.
        final View view = (View) getActivity().findViewById(R.id.Refresh);
         materialTapTargetSequence = new MaterialTapTargetSequence()
                .addPrompt(new MaterialTapTargetPrompt.Builder(Calender.this)
                        .setTarget(R.id.previousmonth)
                        .setPrimaryText("Previous Month")
                        .setSecondaryText("Click to see Previous Month Expense details.")
                        .setFocalPadding(R.dimen.dp60)
                        .setIcon(R.drawable.return_back)
                        .create(), 4000)


                .addPrompt(new MaterialTapTargetPrompt.Builder(Calender.this)
                        .setTarget(R.id.nextmonth)
                        .setPrimaryText("Next Month")
                        .setSecondaryText("Click to see Next Month Expense details.")
                        .setFocalPadding(R.dimen.dp60)
                        .setIcon(R.drawable.return_right)
                        .create(), 4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                        .setPrimaryText("Refresh")
                        .setSecondaryText("Refresh the Calender Data")
                        .setFocalPadding(R.dimen.dp60)
                        .setIcon(R.drawable.refresh)
                        .setTarget(view)
                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                // Re-enable the month buttons and the drawer once the last prompt goes away
                                if (state == 6 || state == 4 || state == 2
                                        || state == 7) {
                                    disableBtnFrstTime = true;
                                    container.findViewById(R.id.nextmonth).setEnabled(true);
                                    container.findViewById(R.id.nextmonth).setClickable(true);
                                    container.findViewById(R.id.previousmonth).setEnabled(true);
                                    container.findViewById(R.id.previousmonth).setClickable(true);
                                    ((FragmentViewContainer) getActivity()).setDrawerEnabledLock(true);
                                }
                            }
                        })
                        .create(),  4000)
                .show();

        // commit writes synchronously, so the cleared flag is stored before this method returns.
        settings= getContext().getSharedPreferences("Settings",mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("CalenderT", false);
        editor.commit();

    }

    /**
     * If the walkthrough was ever created, it is dismissed and the screen is unlocked as the last
     * prompt's listener would have done, so leaving the fragment mid-walkthrough does not keep the
     * drawer locked or the buttons disabled.
     */
    @Override
    public void onPause() {

        if (materialTapTargetSequence != null) {
            materialTapTargetSequence.dismiss();
            disableBtnFrstTime = true;
            ((FragmentViewContainer) getActivity()).setDrawerEnabledLock(true);
            container.findViewById(R.id.nextmonth).setEnabled(true);
            container.findViewById(R.id.nextmonth).setClickable(true);
            container.findViewById(R.id.previousmonth).setEnabled(true);
            container.findViewById(R.id.previousmonth).setClickable(true);
        }
        super.onPause();
    }

    /**
     * Offers upgrades by plan in one dialog. Plans containing BUSINESS get a BUSINESSPLUS neutral
     * button only on BUSINESSFREE, a positive button for BUSINESSPRO that reads Yes on
     * BUSINESSPLUS, and a negative button that is either Not Now or BUSINESSBASIC; other plans get
     * the same layout with PLUS, PRO and BASIC. Each tier button checks the connection, asks trial
     * accounts to sign up, and otherwise opens WebViewUpgrade with that tier's billing URL.
     */
    public void checkuserplan(){
        final String userPlan = settings.getString("planType", "FREE");
        // contains rather than equals, so any plan name with BUSINESS in it takes this branch;
        // ACCOUNTANT plans do not, and fall to the else branch.
        if(userPlan.contains("BUSINESS")) {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
            if(userPlan.equals("BUSINESSFREE"))
                builder2.setMessage("Previous / Next month's data is shown only for BUSINESSBASIC/BUSINESSPLUS/BUSINESSPRO users. Do you want to upgrade?");
            else
                builder2.setMessage("Do you want to upgrade to BUSINESSPRO?");
            if(userPlan.equals("BUSINESSFREE")){
                builder2.setNeutralButton("BUSINESSPLUS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Offline users get a toast and no billing page.
                        if (Global.dc.isConnectingToInternet()) {
                            if (settings.getBoolean("isTrialAccount", false)) {
                                AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                                builder3.setTitle("Caution");
                                builder3.setMessage("Please Sign Up to Upgrade.");
                                builder3.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Global.addEmail(mContext);
                                    }
                                });
                                builder3.setNegativeButton("Cancel", null);
                                builder3.create().show();
                            } else {
                                Intent in = new Intent(mContext, WebViewUpgrade.class);
                                in.putExtra("UpgradeURl", Global.getBillingUrl(25, "BUSINESSPLUS"));
                                mContext.startActivity(in);
                            }
                        } else {
                            Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            // Both labels of this button lead to the BUSINESSPRO billing page.
            builder2.setPositiveButton(userPlan.equals("BUSINESSPLUS")?"Yes":"BUSINESSPRO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (Global.dc.isConnectingToInternet()) {
                        if (settings.getBoolean("isTrialAccount", false)) {
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                            builder3.setTitle("Caution");
                            builder3.setMessage("Please Sign Up to Upgrade.");
                            builder3.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Global.addEmail(mContext);
                                }
                            });
                            builder3.setNegativeButton("Cancel", null);
                            builder3.create().show();
                        } else {
                            Intent in = new Intent(mContext, WebViewUpgrade.class);
                            in.putExtra("UpgradeURl", Global.getBillingUrl(25, "BUSINESSPRO"));
                            mContext.startActivity(in);
                        }
                    } else {
                        Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();

                    }
                }
            });
            // Only BUSINESSBASIC, among the business plans, gets Not Now here; the others see a
            // BUSINESSBASIC button.
            builder2.setNegativeButton(userPlan.equals("BASIC") || userPlan.equals("BUSINESSBASIC") ? "Not Now" : "BUSINESSBASIC", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // "Not Now" only closes the dialog
                    if (userPlan.equals("BASIC") || userPlan.equals("BUSINESSBASIC")) {
                        return;
                    }
                    // Same connection and trial checks as the other buttons, before the
                    // BUSINESSBASIC billing page.
                    if (Global.dc.isConnectingToInternet()) {

                        if (settings.getBoolean("isTrialAccount", false)) {
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                            builder3.setTitle("Caution");
                            builder3.setMessage("Please Sign Up to Upgrade.");
                            builder3.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Global.addEmail(mContext);
                                }
                            });
                            builder3.setNegativeButton("Cancel", null);
                            builder3.create().show();
                        } else {
                            Intent in = new Intent(mContext, WebViewUpgrade.class);
                            in.putExtra("UpgradeURl", Global.getBillingUrl(25, "BUSINESSBASIC"));
                            mContext.startActivity(in);
                        }
                    } else {
                        Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();

                    }
                }
            });
            builder2.create().show();
        }else
        {
            // The else branch covers FREE, BASIC, PLUS, PRO and every ACCOUNTANT plan; only FREE
            // gets the longer message and the neutral PLUS button.
            AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
            if(userPlan.equals("FREE")) {
                builder2.setMessage("Previous / Next month's data is shown only for BASIC/PLUS/PRO users. Do you want to upgrade?");
            }else
                builder2.setMessage("Do you want to upgrade to PRO?");
            if(userPlan.equals("FREE")){
            builder2.setNeutralButton("PLUS", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (Global.dc.isConnectingToInternet()) {
                        if (settings.getBoolean("isTrialAccount", false)) {
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                            builder3.setTitle("Caution");
                            builder3.setMessage("Please Sign Up to Upgrade.");
                            builder3.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Global.addEmail(mContext);
                                }
                            });
                            builder3.setNegativeButton("Cancel", null);
                            builder3.create().show();
                        } else {
                            Intent in = new Intent(mContext, WebViewUpgrade.class);
                            in.putExtra("UpgradeURl", Global.getBillingUrl(25, "PLUS"));
                            mContext.startActivity(in);
                        }
                    } else {
                        Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();

                    }
                }
            });
            }
            // Both labels lead to the PRO billing page.
            builder2.setPositiveButton(userPlan.equals("PLUS")?"Yes":"PRO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (Global.dc.isConnectingToInternet()) {
                        if (settings.getBoolean("isTrialAccount", false)) {
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                            builder3.setTitle("Caution");
                            builder3.setMessage("Please Sign Up to Upgrade.");
                            builder3.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Global.addEmail(mContext);
                                }
                            });
                            builder3.setNegativeButton("Cancel", null);
                            builder3.create().show();
                        } else {
                            Intent in = new Intent(mContext, WebViewUpgrade.class);
                            in.putExtra("UpgradeURl", Global.getBillingUrl(25, "PRO"));
                            mContext.startActivity(in);
                        }
                    } else {
                        Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();

                    }
                }
            });
            // Only BASIC gets Not Now; FREE, PLUS, PRO and the ACCOUNTANT plans see a BASIC button
            // that opens the BASIC billing page.
            builder2.setNegativeButton(userPlan.equals("BASIC") ? "Not Now" : "BASIC", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // "Not Now" only closes the dialog
                    if (userPlan.equals("BASIC")) {
                        return;
                    }
                    if (Global.dc.isConnectingToInternet()) {
                        if (settings.getBoolean("isTrialAccount", false)) {
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                            builder3.setTitle("Caution");
                            builder3.setMessage("Please Sign Up to Upgrade.");
                            builder3.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Global.addEmail(mContext);
                                }
                            });
                            builder3.setNegativeButton("Cancel", null);
                            builder3.create().show();
                        } else {
                            Intent in = new Intent(mContext, WebViewUpgrade.class);
                            in.putExtra("UpgradeURl", Global.getBillingUrl(25, "BASIC"));
                            mContext.startActivity(in);
                        }
                    } else {
                        Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder2.create().show();
        }

    }

	/**
	 * Row views looked up once when a row is inflated and stored in the row's tag, so a recycled
	 * row skips the findViewById calls.
	 */
	class InboxRowViewHolder {
		View inboxHeader;
		View centreview;
		ImageView categoryLogo;
		TextView category_txt;
		ImageView receiptThumb;
		ImageView retailerLogo;
		ImageView statusicon;
		TextView retailer;
		TextView notes;
		TextView date;
		TextView total;
		TextView accType;
		TextView retailerText;
		ProgressBar retailerProgress;
		ProgressBar receiptProgress;
		ProgressBar categoryProgress;
		RelativeLayout errorlayout;
		View inboxrow;
		TextView categorycontinue;
	}

	/**
	 * Server loader. doInBackground fetches the range only while
	 * FragmentViewContainer.iscurrentreceipt is false, parsing receipts into the static
	 * mTempReceiptListserver. onPostExecute groups that list by day into maps of its own, swaps
	 * them in for finallist and finalreceiptlist, and when isloadservercall is set, hides progress
	 * and redraws either the month saved by a receipt visit or the current one. It then posts the
	 * walkthrough check.
	 */
	public class loadSeverCall extends AsyncTask<String, Void, Void> {
		/**
		 * Index passed to Global.makeServerCallJsonResponse; every caller in this class sets 16.
		 */
		int callindex;
		/**
		 * Created per task, so each run groups into empty maps and the swap replaces the old data
		 * entirely rather than adding to it.
		 */
		HashMap<String, Double> finallistserver = new HashMap<String, Double>();
		HashMap<String, List<InboxItem>> finalreceiptlistserver = new HashMap<String, List<InboxItem>>();

		public void setCallIndex(int callindex) {
			this.callindex = callindex;
		}

		@Override
		protected void onPreExecute() {
			// Progress is shown only for loads that will redraw; the refresh chained by
			// loadReceiptDetails shows none.
			if (isloadservercall) {

				container
						.findViewById(R.id.calenderview_progress)
						.setVisibility(View.VISIBLE);
				FragmentViewContainer.mngfarg.startRefreshProgresh();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// The flag is set before the request, so a later task finds it true and skips its own
			// request until something clears it.
			if (!FragmentViewContainer.iscurrentreceipt) {
				FragmentViewContainer.iscurrentreceipt = true;

				String jsonResult = Global.makeServerCallJsonResponse(
						callindex, params[0]);

				try {
					// The response is a JSON array whose first element is the array of receipt
					// objects; a missing or malformed response is printed and leaves the list as
					// it was.
					JSONArray jTransArray = new JSONArray(jsonResult).getJSONArray(0);
					for (int i = 0; i < jTransArray.length(); i++) {
						// Each receipt is parsed on its own, so one bad object is skipped without
						// losing the rest.
						try {
							InboxItem reciptItem = Global
									.getInboxItem(jTransArray.getJSONObject(i));
							mTempReceiptListserver.add(reciptItem);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();

				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Groups by each receipt's date as "dd/MM/yyyy": receipts of 12.50 and 7.25 dated
			// 03/06/2024 give 19.75 under "03/06/2024" and a list of both.
			if (mTempReceiptListserver.size() > 0) {
				for (int i = 0; i < mTempReceiptListserver.size(); i++) {
					List<InboxItem> itemlist = new ArrayList();
					InboxItem item = mTempReceiptListserver.get(i);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"dd/MM/yyyy");
					String Date = formatter.format(item.date);
					if (finallistserver.containsKey(Date)) {
						double total = finallistserver.get(Date);

						total = total + Global.getDouble(item.total);
						finallistserver.put(Date, new Double(total));
						// A new list is built from the stored one plus this receipt and put back
						// under the key, replacing the earlier list object.
						itemlist.addAll(finalreceiptlistserver.get(Date));
						itemlist.add(mTempReceiptListserver.get(i));
						finalreceiptlistserver.put(Date, itemlist);
					} else {
						double total = Global.getDouble(item.total);
						finallistserver.put(Date, new Double(total));
						itemlist.add(mTempReceiptListserver.get(i));
						finalreceiptlistserver.put(Date, itemlist);

					}
				}
			}
			// The old maps are emptied, then the fields point at this task's maps, so setView and
			// updatebottomview read the new data from here on.
			finallist.clear();
			finalreceiptlist.clear();
			finallist = finallistserver;
			finalreceiptlist = finalreceiptlistserver;
			if (isloadservercall) {
				isloadservercall = false;
				container
						.findViewById(R.id.calenderview_progress)
						.setVisibility(View.GONE);
				FragmentViewContainer.mngfarg.finishRefreshProgresh();
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				try {
					// After a receipt visit, the month saved by paging is restored: its header
					// from edited_month and its grid from start_date to end_date, the last day.
					// calender_intent stays true, so the next paging click also starts from
					// start_date.
					if (calender_intent && start_date != null && end_date != null && !start_date.equals("") && !end_date.equals("")) {
						curent_month = true;
						clearbootmview();
						// updatebottomview builds its key from monthstartdate, so this keeps later
						// day taps in the restored month.
						monthstartdate = start_date;
						monthenddate = end_date;
						((TextView)container.findViewById(R.id.headermonthname)).setText(edited_month);
						setView(start_date, format.parse(end_date));
						currentdate.set(Calendar.MONTH,
								Integer.parseInt(start_date));
					} else
					{
					// Otherwise the month in monthstartdate is redrawn, up to the day parsed from
					// monthenddate.
					if(isAdded())
						setView(monthstartdate, format.parse(monthenddate));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Posted to the main thread's queue, so the walkthrough check runs after this redraw;
			// it starts the walkthrough only while the fragment is attached and CalenderT is still
			// true.
			new Handler().post(new Runnable() {
				public void run() {

					SharedPreferences sqLiteSharedPreferences = mContext
							.getSharedPreferences("Settings", Context.MODE_PRIVATE);
					if(isAdded())
						if (sqLiteSharedPreferences.getBoolean("CalenderT", false)) {
							MaterialDesignTapForCalender();
						}
				}
			});
		}
	}

	/**
	 * Cache-first loader used on the first open. It reads the receipts from this call index's
	 * cache file when that exists, otherwise from the server, then groups them into finallist and
	 * finalreceiptlist and redraws. When the cache was used, it then starts a loadSeverCall with
	 * the same request and isloadservercall false, which later swaps in the server data without
	 * redrawing.
	 */
	public class loadReceiptDetails extends AsyncTask<String, Void, Void> {
		int callindex;
		/**
		 * The request string, kept to pass on to the chained server call.
		 */
		String json;

		public void setCallIndex(int callindex) {
			this.callindex = callindex;
		}

		public void setjson(String json) {
			this.json = json;
		}

		@Override
		protected void onPreExecute() {

			container.findViewById(R.id.calenderview_progress)
					.setVisibility(View.VISIBLE);
			// Progress is shown for every cache-first load, unlike the server task, which shows it
			// only when isloadservercall is set.
			FragmentViewContainer.mngfarg.startRefreshProgresh();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Same guard as the server task: the read happens only while iscurrentreceipt is
			// false, and the flag is set true first.
			if (!FragmentViewContainer.iscurrentreceipt) {
				FragmentViewContainer.iscurrentreceipt = true;
				String jsonResult = "";

				File tempdir = new File(
						Global.extStorageDirectory + "/" + Global.APP_FOLDER
								+ "/cache/");
				// With call index 16 the cache file is "callindex16.txt" in the cache folder under
				// the app folder; when it exists, it is used instead of the server.
				File filetemp = new File(tempdir, "callindex" + callindex
						+ ".txt");
				if (filetemp.exists()) {

					jsonResult = Global.readFile("cache", "callindex"
							+ callindex);

				} else {
					jsonResult = Global.makeServerCallJsonResponse(callindex,
							params[0]);
				}

				try {
					// Same response shape as the server task: the receipts sit in the first
					// element of the outer array.
					JSONArray jTransArray = new JSONArray(jsonResult).getJSONArray(0);
					for (int i = 0; i < jTransArray.length(); i++) {
						try {
							InboxItem reciptItem = Global
									.getInboxItem(jTransArray.getJSONObject(i));

							mTempReceiptList.add(reciptItem);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();

				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mTempReceiptList.size() > 0) {
				for (int i = 0; i < mTempReceiptList.size(); i++) {
					List<InboxItem> itemlist = new ArrayList();
					InboxItem item = mTempReceiptList.get(i);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"dd/MM/yyyy");
					String Date = formatter.format(item.date);
					// loadOneYearDetails emptied both maps before starting this task, so grouping
					// starts from nothing.
					if (finallist.containsKey(Date)) {
						double total = finallist.get(Date);
						total = total + Global.getDouble(item.total);
						finallist.put(Date, new Double(total));
						itemlist.addAll(finalreceiptlist.get(Date));
						itemlist.add(mTempReceiptList.get(i));
						finalreceiptlist.put(Date, itemlist);
					} else {
						double total = Global.getDouble(item.total);
						finallist.put(Date, new Double(total));
						itemlist.add(mTempReceiptList.get(i));
						finalreceiptlist.put(Date, itemlist);

					}
				}
			}
			// Progress is hidden and the grid redrawn whether or not any receipts were found.
			container.findViewById(R.id.calenderview_progress)
					.setVisibility(View.GONE);
			FragmentViewContainer.mngfarg.finishRefreshProgresh();
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			try {
				// monthenddate bounds the redraw; on the first open it is the last day of this
				// month.
				if(isAdded())
					setView(monthstartdate, format.parse(monthenddate));
			} catch (Exception e) {
				e.printStackTrace();
			}
			File tempdir = new File(Global.extStorageDirectory + "/"
					+ Global.APP_FOLDER + "/cache/");
			File filetemp = new File(tempdir, "callindex" + callindex + ".txt");

			// cached data was shown; refresh it from the server
			if (filetemp.exists()) {
				// isloadservercall false makes the refresh silent, and clearing iscurrentreceipt
				// lets it actually fetch.
				isloadservercall = false;
				FragmentViewContainer.iscurrentreceipt = false;
				loadSeverCall loadservercall = new loadSeverCall();
				loadservercall.setCallIndex(callindex);
				loadservercall.execute(new String[] { json });
			}
		}
	}

	/**
	 * Adapter over particualrdateTranscation for the day panel. It returns no items or ids, and
	 * the click handler in createView reads the list itself. getView fills a row from one receipt:
	 * date, notes, status or account type, total with currency, category logo or letter, retailer
	 * logo or coloured initial, and receipt thumbnail.
	 */
	class CalenderdAdaptor extends BaseAdapter {
		@Override
		public int getCount() {

			// Counts directly from the shared list, so the rows follow whatever updatebottomview
			// or clearbootmview left in it.
			return particualrdateTranscation.size();
		}

		Context context = null;
		LayoutInflater minflater = null;

		public CalenderdAdaptor(Context mcontext) {
			minflater = LayoutInflater.from(mcontext);
			this.context = mcontext;
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			InboxRowViewHolder holder = null;

			// A recycled row whose tag is not an InboxRowViewHolder makes the cast throw; that row
			// is dropped and a new one inflated.
			if (convertView != null) {
				try {
					holder = (InboxRowViewHolder) convertView.getTag();
				} catch (Exception e) {
					convertView = null;
					holder = null;
				}
			}

			if (convertView == null) {
				// Created again for each inflated row and applied once to its retailer initial;
				// recycled rows keep the typeface set when they were inflated.
				walkway = Typeface.createFromAsset(mContext.getAssets(),
						"Walkway Upper.ttf");
				convertView = minflater.inflate(R.layout.inbox_row_2, null);
				holder = new InboxRowViewHolder();
				holder.date = (TextView) convertView
						.findViewById(R.id.textView4);
				holder.total = (TextView) convertView
						.findViewById(R.id.inbox_total);
				holder.retailer = (TextView) convertView
						.findViewById(R.id.inbox_retailer);
				holder.notes = (TextView) convertView.findViewById(R.id.notes);
				holder.accType = (TextView) convertView
						.findViewById(R.id.acc_type_txt);
				holder.retailerText = (TextView) convertView
						.findViewById(R.id.retailer_txt);
				holder.retailerText.setTypeface(walkway);
				holder.retailerProgress = (ProgressBar) convertView
						.findViewById(R.id.progressBar1);
				holder.receiptProgress = (ProgressBar) convertView
						.findViewById(R.id.progressBar2);
				holder.categoryProgress = (ProgressBar) convertView
						.findViewById(R.id.progressBar3);
				holder.retailerLogo = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.receiptThumb = (ImageView) convertView
						.findViewById(R.id.imageView2);
				holder.categoryLogo = (ImageView) convertView
						.findViewById(R.id.category_image);
				holder.statusicon = (ImageView) convertView
						.findViewById(R.id.status_icon);
				holder.category_txt = (TextView) convertView
						.findViewById(R.id.category_text);
				holder.centreview = (View) convertView
						.findViewById(R.id.centre_view);
				holder.inboxrow = (View) convertView
						.findViewById(R.id.inbox_row);
				convertView.setTag(holder);
			}

			String[] monthNames = {
					getResources().getString(R.string.month_jan),
					getResources().getString(R.string.month_feb),
					getResources().getString(R.string.month_mar),
					getResources().getString(R.string.month_apr),
					getResources().getString(R.string.month_may),
					getResources().getString(R.string.month_jun),
					getResources().getString(R.string.month_jul),
					getResources().getString(R.string.month_aug),
					getResources().getString(R.string.month_sep),
					getResources().getString(R.string.month_oct),
					getResources().getString(R.string.month_nov),
					getResources().getString(R.string.month_dec) };

			// Date.getMonth() is zero-based and indexes the twelve localized names, and getDate()
			// is the unpadded day, so a receipt dated 7 March shows the March name followed by
			// "7".
			holder.date.setText(monthNames[particualrdateTranscation
					.get(position).date.getMonth()]
					+ " "
					+ particualrdateTranscation.get(position).date.getDate());
			holder.notes.setText(particualrdateTranscation.get(position).notes);
			
			// The role is read from preferences again for every row.
			String curntRole = mContext.getSharedPreferences("Settings",
					mContext.MODE_PRIVATE).getString("RoleName", "");
			
			// Business owners and employees see an approval status icon chosen by the status
			// prefix; other roles see the account type text instead.
			if (!curntRole.equals("")
					&& (curntRole.equals("BUSINESSOWNER") || curntRole
							.equals("EMPLOYEE"))) {

				String status = particualrdateTranscation.get(position).receiptStatus;
				if (status.startsWith("App")) {
					holder.statusicon.setImageResource(R.drawable.ic_approve);
				} else if (status.startsWith("Rej")) {
					holder.statusicon.setImageResource(R.drawable.ic_reject);
				} else if (status.startsWith("Pend")) {
					holder.statusicon.setImageResource(R.drawable.ic_pending);
				} else if (status.startsWith("Cre"))
					holder.statusicon.setImageResource(R.drawable.ic_create);
				else if (status.startsWith("Revi"))
					holder.statusicon.setImageResource(R.drawable.ic_review);

				holder.statusicon.setVisibility(View.VISIBLE);
				holder.accType.setVisibility(View.GONE);

			} else {

				holder.statusicon.setVisibility(View.GONE);
				holder.accType.setVisibility(View.VISIBLE);
			}

			holder.total.setText(Global
					.formatDouble(particualrdateTranscation.get(position).total)
					+ Global.getCurrencySymbol(particualrdateTranscation.get(
							position).currency));
			holder.retailer.setText(particualrdateTranscation.get(position).retailer);
			int count = 0;
			String definiedTag = "";
			String catgUrl = "No Logo";

			// category is parsed as a JSON array. Only the first entry's categoryURL and category
			// are used, and count is the number of entries.
			if (particualrdateTranscation.get(position).category != null) {
				try {
					JSONArray categoryobj = new JSONArray(
							particualrdateTranscation.get(position).category.toString());

					if (categoryobj.length() > 0) {
						count = categoryobj.length();
						catgUrl = categoryobj.getJSONObject(0).getString(
								"categoryURL");
						// The literal text "null" from the JSON counts as no logo.
						if (catgUrl.equals("null"))
							catgUrl = "No Logo";
						if (catgUrl.equals("No Logo") || catgUrl == null
								|| catgUrl.equals("")) {
							definiedTag = categoryobj.getJSONObject(0)
									.getString("category");
							if (definiedTag.equals("null"))
								definiedTag = "";
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (count >= 1) {
				holder.category_txt.setVisibility(View.INVISIBLE);
				holder.categoryLogo.setVisibility(View.VISIBLE);
				holder.categoryProgress.setVisibility(View.VISIBLE);

				// Without a logo a letter stands in: "Travel::Hotel" gives "H", the letter after
				// "::", and "Food" gives "F"; an empty category leaves the text view as it was.
				if (catgUrl.equals("No Logo") || catgUrl.equals("")) {
					String text = null;
					if (definiedTag.length() > 0) {
						if (definiedTag.contains("::")) {
							text = definiedTag.substring(
									definiedTag.indexOf("::") + 2,
									definiedTag.indexOf("::") + 3);
						} else {
							text = definiedTag.substring(0, 1);
						}
					}

					holder.category_txt.setVisibility(View.VISIBLE);
					if (text != null)
						holder.category_txt.setText(text);
					holder.categoryLogo.setVisibility(View.INVISIBLE);
					holder.categoryProgress.setVisibility(View.INVISIBLE);
				} else {

					// Global.mBitmapHolder records each logo URL: an absent key means never seen,
					// a null value means a lookup or download is under way, and a path means the
					// file is ready to decode into memoryCache.
					if (Global.mBitmapHolder.containsKey(catgUrl)) {
						String Url = Global.mBitmapHolder.get(catgUrl);
						if (Url != null) {
							// Decoded once and cached. A file that fails to decode is not stored,
							// and the image view is then given null.
							if (memoryCache.get(catgUrl) == null) {
								if (!catgUrl.equals("No Logo"))
									if (BitmapFactory
											.decodeFile(Global.mBitmapHolder
													.get(catgUrl)) != null)
										memoryCache.put(catgUrl, BitmapFactory
												.decodeFile(Global.mBitmapHolder
														.get(catgUrl)));
							}
							holder.categoryLogo.setImageBitmap(memoryCache
									.get(catgUrl));
							holder.categoryProgress
									.setVisibility(View.INVISIBLE);
							holder.categoryLogo.setVisibility(View.VISIBLE);
						}
					} else {
						// The key is first recorded with null so other rows treat it as in
						// progress. A file found on disk is recorded and shown at once by calling
						// onPostExecute directly on this thread; otherwise DownloadImage runs in
						// the background.
						String path = Global.chkFileAvailability(catgUrl,
								"Logos");
						Global.mBitmapHolder.put(catgUrl, null);

						if (path != null) {
							if (path != null) {
								Global.mBitmapHolder.put(catgUrl, path);
								DownloadImage logo = new DownloadImage();
								logo.setCallIndex(3);
								logo.setImageView(holder.categoryLogo);
								logo.setProgressBar(holder.categoryProgress);
								logo.onPostExecute(catgUrl);

							}
						} else {
							DownloadImage logo = new DownloadImage();
							logo.setCallIndex(3);
							logo.setProgressBar(holder.categoryProgress);
							logo.setImageView(holder.categoryLogo);
							logo.execute(new String[] { catgUrl });
						}
					}
				}
			} else {
				holder.categoryLogo.setVisibility(View.INVISIBLE);
				holder.categoryProgress.setVisibility(View.INVISIBLE);
			}
			// The account type text is set for every row but is visible only for roles without the
			// status icon.
			holder.accType.setText(particualrdateTranscation.get(position).accounttype);

			// Opens the full-size receipt only when the trimmed receiptUrl is non-empty and does
			// not contain "null".
			holder.receiptThumb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String receiptUrl = particualrdateTranscation
							.get(position).receiptUrl.trim();
					if (receiptUrl != null && !receiptUrl.contains("null")
							&& !receiptUrl.equals("")) {
						Intent fullscreenimage = new Intent(mContext,
								FullScreenImage.class);
						fullscreenimage.putExtra("receiptUrl", receiptUrl);
						mContext.startActivity(fullscreenimage);
					}
				}
			});

			try {
				String retailerLocalUrl = particualrdateTranscation
						.get(position).retailer;
				// The returned string is used as a logo URL when it starts with http or equals "No
				// Logo Blue"; any other value gets the coloured initial.
				String retalrUrl = Global.getRetailerLogo(retailerLocalUrl)
						.trim();

				holder.retailerText.setVisibility(View.VISIBLE);
				// Same three states in mBitmapHolder as for category logos; a known URL shows the
				// logo and hides the initial.
				if (Global.mBitmapHolder.containsKey(retalrUrl)) {
					holder.retailerLogo.setVisibility(View.VISIBLE);
					holder.retailerText.setVisibility(View.INVISIBLE);

					String Url = Global.mBitmapHolder.get(retalrUrl);
					if (Url != null) {
						if (memoryCache.get(retalrUrl) == null)
							memoryCache.put(
									retalrUrl,
									BitmapFactory
											.decodeFile(Global.mBitmapHolder
													.get(retalrUrl)));

						holder.retailerLogo.setImageBitmap(memoryCache
								.get(retalrUrl));
						holder.retailerProgress.setVisibility(View.INVISIBLE);
					}

				} else {

					if (retalrUrl.startsWith("http")
							|| retalrUrl.equals("No Logo Blue")) {
						holder.retailerLogo.setVisibility(View.VISIBLE);
						holder.retailerProgress.setVisibility(View.VISIBLE);
						holder.retailerText.setVisibility(View.INVISIBLE);

						String path = Global.chkFileAvailability(retalrUrl,
								"Logos");
						Global.mBitmapHolder.put(retalrUrl, null);

						if (path != null) {
							if (path != null) {
								Global.mBitmapHolder.put(retalrUrl, path);
								DownloadImage logo = new DownloadImage();
								logo.setCallIndex(3);
								logo.setImageView(holder.retailerLogo);
								logo.setProgressBar(holder.retailerProgress);
								logo.onPostExecute(retalrUrl);

							}
						} else {
							DownloadImage logo = new DownloadImage();
							logo.setCallIndex(3);
							logo.setImageView(holder.retailerLogo);
							logo.setProgressBar(holder.retailerProgress);
							logo.execute(new String[] { retalrUrl });
						}
					} else {
						holder.retailerLogo.setVisibility(View.INVISIBLE);
						holder.retailerProgress.setVisibility(View.INVISIBLE);
						// The colour comes from the retailer name's hash: its low 24 bits become
						// the RGB under an opaque FF alpha, so a hash of 0x12345678 gives
						// "#FF345678", and the same name always gets the same colour.
						String color = "#"
								+ String.format("FF%06X",
										(0xFFFFFF & retailerLocalUrl.hashCode()));
						holder.retailerText.setBackgroundColor(Color
								.parseColor(color));
						// The initial is the first character of the upper-cased retailer name.
						holder.retailerText.setText(Character
								.toString(((retailerLocalUrl.toUpperCase())
										.charAt(0))));
					}
				}

				// Inbox.getReceiptThumbUrl gives the thumbnail's location; a file already at that
				// path is decoded straight away and recorded in mBitmapHolder under its own path.
				String rcptLocUrl = Inbox
						.getReceiptThumbUrl(particualrdateTranscation.get(
								position).thumbURL);

				if (new File(rcptLocUrl).exists()
						|| rcptLocUrl.contains("pendingreceipts")) {
					if (new File(rcptLocUrl).exists()) {
						Global.mBitmapHolder.put(rcptLocUrl, rcptLocUrl);
						holder.receiptThumb.setImageBitmap(BitmapFactory
								.decodeFile(rcptLocUrl));
						holder.receiptProgress.setVisibility(View.INVISIBLE);
					}
				} else {

					// A location with no local file follows the same cache states as the logos,
					// looked up in the "Thumnail" folder before any download.
					if (Global.mBitmapHolder.containsKey(rcptLocUrl)) {
						String Url = Global.mBitmapHolder.get(rcptLocUrl);
						if (Url != null) {
							if (memoryCache.get(rcptLocUrl) == null)
								memoryCache.put(rcptLocUrl, BitmapFactory
										.decodeFile(Global.mBitmapHolder
												.get(rcptLocUrl)));

							holder.receiptThumb.setImageBitmap(memoryCache
									.get(rcptLocUrl));
							holder.receiptProgress.setVisibility(View.INVISIBLE);
						}
					} else {

						String path = Global.chkFileAvailability(rcptLocUrl,
								"Thumnail");
						Global.mBitmapHolder.put(rcptLocUrl, null);

						if (path != null) {

							if (path != null) {
								Global.mBitmapHolder.put(rcptLocUrl, path);
								DownloadImage logo = new DownloadImage();
								logo.setCallIndex(-1);
								logo.setImageView(holder.receiptThumb);
								logo.setProgressBar(holder.receiptProgress);
								logo.onPostExecute(rcptLocUrl);

							}
						} else {

							DownloadImage logo = new DownloadImage();
							logo.setCallIndex(-1);
							logo.setImageView(holder.receiptThumb);
							logo.setProgressBar(holder.receiptProgress);
							logo.execute(new String[] { rcptLocUrl });
						}
					}

				}
			} catch (OutOfMemoryError e) {
				// When decoding runs out of memory, both caches are emptied, so later rows look up
				// and decode every image again; this row keeps whatever it had been given before
				// the error.
				Global.mBitmapHolder.clear();
				memoryCache.clear();

			}

			// The toggle is shared by all rows and flips on each call, so rebinding the same
			// position can change its shade.
			if (!flag) {// zebra view
				flag = true;

				holder.centreview
						.setBackgroundResource(R.drawable.inbox_row_gray_state);
			} else {
				flag = false;

				holder.centreview
						.setBackgroundResource(R.drawable.inbox_row_white_state);
			}
			return convertView;
		}
	}



}
