package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

/**
 * Fragment showing one month of receipts as a 42-cell grid, with a list below for the selected
 * cell. It also has month paging gated by plan and role, and a banner ad area.
 */
public class Calender extends Fragment {

    static AlertDialog alertDialog;
    /**
     * Static so code outside this fragment can ask the latest instance to reload the current
     * month.
     */
    public static RefreshCalenderView refreshCalenderView = null;
    Calendar currentdate = null;
    Context mContext = null;
    ViewGroup container = null;

    CalenderdAdaptor calenderAdaptor = null;

    /**
     * Static so the paged month survives the fragment being replaced while a receipt is open. All
     * hold dd/MM/yyyy strings, except edited_month, which holds "MMM yyyy".
     */
    static String plan="",start_date = "",end_date="",edited_month="";

    /**
     * overallstardate and overalllenddate bound the range loaded from storage. monthstartdate and
     * monthenddate bound the month on screen.
     */
    String monthstartdate, monthenddate, overalllenddate, overallstardate;

    HashMap<String, Double> finallist = new HashMap<String, Double>();
    HashMap<String, List<InboxItem>> finalreceiptlist = new HashMap<String, List<InboxItem>>();

    ArrayList<InboxItem> particualrdateTranscation = new ArrayList<>();

    double currentmonthtotal = 0;

    int selecteddate = -1;
    MemoryCache memoryCache = new MemoryCache();

    Typeface walkway = null;

    boolean flag = false;
    ListView partiuclardatetran = null;

    boolean isloadservercall = false;


    SharedPreferences settings = null;


    /**
     * calender_intent marks a return from a tapped receipt. curent_month is cleared once the user
     * pages away from the current month.
     */
    public static Boolean calender_intent = false,curent_month=true;
    /**
     * Becomes false only when CalenderT is set. It then turns loadCurrentReceipt into a no-op for
     * this instance.
     */
    Boolean disableBtnFrstTime = true;

    /**
     * Static, and replaced with new lists on every refresh, not cleared.
     */
    public static ArrayList<InboxItem> mTempReceiptList = new ArrayList<>();
    public static ArrayList<InboxItem> mTempReceiptListserver = new ArrayList<>();

    private MaterialTapTargetSequence materialTapTargetSequence;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout params on the root of R.layout.calender are
        // ignored and the group argument is not used.
        container = (ViewGroup) inflater.inflate(R.layout.calender, null);

        mContext = container.getContext();
        try {

            createView();
        } catch (ParseException e) {

            e.printStackTrace();
        }
        // Runs after createView, which has already requested the Google banner.
        MobileAds.initialize(mContext, getString(R.string.google_adapp_key));
        return container;
    }

    public void createView() throws ParseException {
        Calendar calendar = Calendar.getInstance();

        // All plan, role and ad flags below come from the "Settings" preferences file.
        settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // Callback that reloads the data of the current month
        SimpleDateFormat datepickerdf = new SimpleDateFormat("dd/MM/yyyy");
        // refreshCalenderView is static and replaced on every createView, so callers always reach
        // the most recently created instance. That instance's fields and container are what it
        // updates.
        refreshCalenderView = new RefreshCalenderView() {

            @Override
            public void loadCurrentReceipt() {
                // While disableBtnFrstTime is false (set only when CalenderT is true), this
                // callback returns without touching the lists or the view.
                if (disableBtnFrstTime) {
                    clearbootmview();
                    // iscurrentreceipt is cleared here, so the next createView takes
                    // loadOneYearDetailsserver and not the index-16 server call.
                    FragmentViewContainer.iscurrentreceipt = false;
                    // These are new objects, not cleared ones. Any code still holding the old
                    // static lists or the old maps keeps their previous contents.
                    mTempReceiptList = new ArrayList<>();
                    mTempReceiptListserver = new ArrayList<>();
                    finallist = new HashMap<String, Double>();
                    finalreceiptlist = new HashMap<String, List<InboxItem>>();
                    Calendar calendar = Calendar.getInstance();
                    currentdate = Calendar.getInstance();
                    SimpleDateFormat datepickerdf = new SimpleDateFormat(
                            "dd/MM/yyyy");
                    Calendar enddate = Calendar.getInstance();
                    try {
                        // The FREE and BASIC plan types end the overall range today. Every other
                        // value, unknown ones included, ends it on the last day of December of the
                        // current year.
                        if (settings.getString("planType", "FREE").equals("FREE") || settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType", "FREE").equals("ACCOUNTANTFREE") || settings.getString("planType", "FREE").equals("BASIC") || settings.getString("planType", "FREE").equals("BUSINESSBASIC")) {
                            overalllenddate = datepickerdf.format(currentdate.getTime());
                        } else {
                            // December is set before getActualMaximum is read, so the day is
                            // December's maximum, 31. Setting MONTH first is safe from day
                            // overflow because no month has more than 31 days.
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
                        // Formatting and reparsing with dd/MM/yyyy drops the time of day, so date
                        // is today at midnight.
                        Date date = datepickerdf.parse(datepickerdf.format(currentdate.getTime()));
                        if (settings.getString("planType", "FREE").equals("BASIC") || settings.getString("planType", "FREE").equals("BUSINESSBASIC")) {
                            // Date.getMonth() is 0-based, so getMonth() - 1 is the 1-based month
                            // number minus two, and the year is the current year minus 2. With
                            // getMonth() = 5 the month field is "04".
                            overallstardate = "01/" + String.format("%02d", date.getMonth() - 1) + "/" + (Integer.parseInt(new SimpleDateFormat("yyyy").format(date).toString()) - 2);
                        } else if (settings.getString("planType", "FREE").equals("PLUS") || settings.getString("planType", "FREE").equals("BUSINESSPLUS") || settings.getString("planType", "FREE").equals("ACCOUNTANTPLUS")) {
                            // Same month rule as BASIC, with the year going back 3.
                            overallstardate = "01/" + String.format("%02d", date.getMonth() - 1) + "/" + (Integer.parseInt(new SimpleDateFormat("yyyy").format(date).toString()) - 3);
                        } else if (settings.getString("planType", "FREE").equals("PRO") || settings.getString("planType", "FREE").equals("BUSINESSPRO") || settings.getString("planType", "FREE").equals("ACCOUNTANTPRO")) {
                            // Same month rule as BASIC, with the year going back 10.
                            overallstardate = "01/" + String.format("%02d", date.getMonth() - 1) + "/" + (Integer.parseInt(new SimpleDateFormat("yyyy").format(date).toString()) - 10);
                        } else {
                            // Any plan not named above, FREE variants included, starts on the 1st
                            // of the current month one year back. With getMonth() = 5 this gives
                            // "01/06/" and the current year minus 1.
                            overallstardate = "01/" + String.format("%02d", date.getMonth() + 1) + "/" + (Integer.parseInt(new SimpleDateFormat("yyyy").format(date).toString()) - 1);
                        }
                        Log.e("", "End date" + overallstardate + "<<<<<" + overalllenddate);
                        // Moving forward a month, going to day 1, then back a day yields the last
                        // day of the current month, 28 to 31. Adding the month before setting day
                        // 1 matters only for clamping. A start on January 31 goes to February's
                        // last day, then day 1, then January 31.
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

                        // Built from new Date(), not currentdate, so the refresh always shows the
                        // real current month, whatever month was being paged.
                        monthstartdate = "01/"
                                + String.format("%02d", (new Date()).getMonth() + 1)
                                + "/"
                                + new SimpleDateFormat("yyyy")
                                .format(new Date());
                        // setView runs only while the fragment is attached. This static callback
                        // can be invoked after the fragment has been detached.
                        if (isAdded()) {
                            setView(monthstartdate, lastDate);
                        }


                        // A refresh always reloads through the server variant, not
                        // loadOneYearDetails.
                        loadOneYearDetailsserver(overallstardate, overalllenddate);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

        };

        finallist = new HashMap<String, Double>();
        finalreceiptlist = new HashMap<String, List<InboxItem>>();
        // The adapter is bound once here. Later refreshes replace the backing maps, not the
        // adapter.
        calenderAdaptor = new CalenderdAdaptor(mContext);
        partiuclardatetran = (ListView) container.findViewById(R.id.listView1);
        partiuclardatetran.setAdapter(calenderAdaptor);
        partiuclardatetran
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            final int postion, long id) {
                        // Taps on rows past the end of particualrdateTranscation are ignored, so
                        // the get in onFinish gets only positions that were valid when the tap
                        // happened.
                        if (particualrdateTranscation.size() > postion) {
                            // This flag is set before the fragment is replaced, so the month
                            // handlers of the next Calender instance can bring back the month
                            // shown now.
                            calender_intent = true;
                            FragmentViewContainer.mngfarg.replaceFragment(1);
                            // The 400 ms single-tick timer delays openReceiptEditpage until after
                            // replaceFragment(1) has been requested, so the receipt page opens on
                            // top of the fragment switched to. The position was bounds-checked at
                            // click time, and the item is read from the list field when the timer
                            // finishes.
                            new CountDownTimer(400, 400) {

                                public void onTick(long millisUntilFinished) {
                                }

                                public void onFinish() {
                                    Inbox.refresh.openReceiptEditpage(particualrdateTranscation.get(postion));
                               }
                            }.start();

                        }
                    }
                });
        // currentdate starts at today on every new instance, which is why the month handlers need
        // the calender_intent restore.
        currentdate = Calendar.getInstance();

        // Clears the cache before the first load of this instance.
        memoryCache.clear();


        Calendar enddate = Calendar.getInstance();
        try {
            // Same plan rule as in loadCurrentReceipt: FREE and BASIC types end today, others at
            // December 31 of this year.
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
        // Outside any try, so a ParseException here leaves createView early. onCreateView catches
        // it and still returns the partly set-up view.
        Date date = datepickerdf.parse(datepickerdf.format(currentdate.getTime()));
        // Same start-date rules as in loadCurrentReceipt. Both copies must change together or the
        // first load and a refresh use different ranges.
        if (settings.getString("planType", "FREE").equals("BASIC") || settings.getString("planType", "FREE").equals("BUSINESSBASIC")) {
            overallstardate = "01/" + String.format("%02d", date.getMonth() - 1) + "/" + (Integer.parseInt(new SimpleDateFormat("yyyy").format(date).toString()) - 2);
        } else if (settings.getString("planType", "FREE").equals("PLUS") || settings.getString("planType", "FREE").equals("BUSINESSPLUS") || settings.getString("planType", "FREE").equals("ACCOUNTANTPLUS")) {
            overallstardate = "01/" + String.format("%02d", date.getMonth() - 1) + "/" + (Integer.parseInt(new SimpleDateFormat("yyyy").format(date).toString()) - 3);
        } else if (settings.getString("planType", "FREE").equals("PRO") || settings.getString("planType", "FREE").equals("BUSINESSPRO") || settings.getString("planType", "FREE").equals("ACCOUNTANTPRO")) {
            overallstardate = "01/" + String.format("%02d", date.getMonth() - 1) + "/" + (Integer.parseInt(new SimpleDateFormat("yyyy").format(date).toString()) - 10);
        } else {
            overallstardate = "01/" + String.format("%02d", date.getMonth() + 1) + "/" + (Integer.parseInt(new SimpleDateFormat("yyyy").format(date).toString()) - 1);
        }
        Log.e("", "End date" + overallstardate + "<<<<<" + overalllenddate);
        // Same last-day-of-month step as in the refresh callback.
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

        Calendar c = Calendar.getInstance();
        // getActualMinimum(DATE) is 1, so monthstartdate is the first of the current month.
        c.set(Calendar.DATE, c.getActualMinimum(Calendar.DATE));
        monthstartdate = datepickerdf.format(c.getTime());
        // Attached-only, as in the refresh callback.
        if (isAdded()) {
            setView(monthstartdate, lastDate);
        }

        // Same preferences file as read at the top of createView.
        settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Users with plususeradvertisements set get the ad area hidden, and no ad request is made.
        if (settings.getBoolean("plususeradvertisements", false)) {
            container.findViewById(R.id.ln_adView).setVisibility(View.GONE);
        } else {
            container.findViewById(R.id.ln_adView).setVisibility(View.VISIBLE);

            AdView mAdView = (AdView) container.findViewById(R.id.adView);


            // isDebug holds R.bool.prod. When it is true a plain request is built. Otherwise the
            // request carries the test device id.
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


            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("onAdFailed", ">>>>Google>>>>>>>" + errorCode);
                    container.findViewById(R.id.adView).setVisibility(View.GONE);
                    container.findViewById(R.id.banner_container).setVisibility(View.VISIBLE);

                    // When the Google banner fails, it is hidden and a 50-dp Facebook banner is
                    // shown in banner_container instead.
                    com.facebook.ads.AdView adView = new com.facebook.ads.AdView(mContext, mContext.getResources().getString(R.string.facebook_ad_key), AdSize.BANNER_HEIGHT_50);
                    LinearLayout adContainer = (LinearLayout) container.findViewById(R.id.banner_container);
                    // Existing children are removed first, so repeated Google failures do not
                    // stack several Facebook banners.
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

        // With CalenderT set, both month buttons are disabled and disableBtnFrstTime becomes
        // false, which also makes loadCurrentReceipt do nothing for this instance.
        if (settings.getBoolean("CalenderT", false)) {
            container.findViewById(R.id.nextmonth).setEnabled(false);
            container.findViewById(R.id.nextmonth).setClickable(false);
            container.findViewById(R.id.previousmonth).setEnabled(false);
            container.findViewById(R.id.previousmonth).setClickable(false);
            disableBtnFrstTime=false;
        }
        // setOnClickListener makes a view clickable again, so setClickable(false) above is undone
        // here. setEnabled(false) is what keeps a disabled button from reaching onClick.
        container.findViewById(R.id.nextmonth).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The purchase event is logged only when R.bool.prod is true.
                        boolean isDebug = getResources().getBoolean(R.bool.prod);
                        if (isDebug)
                            AppEventsLogger.newLogger(mContext).logEvent("PURCHASE_CALENDERMONTH");

                        String roleName = settings.getString("RoleName", "");
                        // Month paging is blocked only when RoleName is set, is not EMPLOYEE, and
                        // the plan is one of the three FREE types. An empty RoleName or EMPLOYEE
                        // always pages, whatever the plan.
                        if(!roleName.equals("")&&!roleName.equals("EMPLOYEE")&& (settings.getString("planType", "FREE").equals("FREE")||settings.getString("planType", "FREE").equals("BUSINESSFREE")||settings.getString("planType", "FREE").equals("ACCOUNTANTFREE"))){
                            // A trial account gets the sign-up prompt, whatever its role.
                            // Non-trial accounts get an upgrade dialog chosen by role.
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
                            }else {
                                // A role other than USER, BUSINESSOWNER or ACCOUNTANT that reaches
                                // this branch gets no dialog, and the tap does nothing.
                                if(roleName.equals("USER")){
                                    showUpgradeDialog(mContext, "FREE", "Previous / Next month's data is shown only for BASIC/PLUS/PRO users. Tap to select the option");
                                }else if(roleName.equals("BUSINESSOWNER")){
                                    showUpgradeDialog(mContext, "BUSINESSFREE", "Previous / Next month's data is shown only for BUSINESSBASIC/BUSINESSPLUS/BUSINESSPRO users. Tap to select the option");
                                }else if(roleName.equals("ACCOUNTANT")){
                                    showUpgradeDialog(mContext, "ACCOUNTANTFREE", "Previous / Next month's data is shown only for ACCOUNTANTPRO users. Tap to select the option");
                                }
                            }
                        }else {

                            clearbootmview();
                            setDefaultColor();
                            SimpleDateFormat datepickerdf = new SimpleDateFormat(
                                    "dd/MM/yyyy");

                            // curent_month is static and is cleared by either month button.
                            // Nothing here sets it back to true.
                            curent_month = false;

                            // calender_intent is static and is set just before leaving for the
                            // receipt page. The recreated fragment starts with currentdate at
                            // today, so this block moves currentdate back to the month stored in
                            // start_date, and paging continues from the month the user left
                            // instead of the current one.
                            if (calender_intent) {

                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                try {
                                    // start_date starts as "" and is only filled after a month
                                    // step. If it is empty or cannot be parsed, the ParseException
                                    // is printed, currentdate stays as it was and calender_intent
                                    // stays true, so the next click tries the restore again.
                                    Date d1 = sdf.parse(start_date);
                                    currentdate = Calendar.getInstance();
                                    currentdate.setTime(d1);
                                    currentdate.set(
                                            Calendar.MONTH,
                                            currentdate
                                                    .getTime().getMonth());
                                    // The flag is cleared only after a successful parse, so the
                                    // restore runs once per return from the receipt page.
                                    calender_intent = false;
                                } catch (ParseException e) {

                                    e.printStackTrace();
                                }

                            }
                            // Calendar is lenient by default, so setting MONTH to 12 rolls over to
                            // January of the next year instead of throwing. currentdate keeps its
                            // day of month, so that day must exist in the target month or the
                            // extra days roll into the month after.
                            currentdate.set(
                                    Calendar.MONTH,
                                    currentdate
                                            .getTime().getMonth() + 1);


                            // The header, edited_month, monthstartdate and monthenddate all come
                            // from the updated currentdate, so the header and the loaded range
                            // always show the same month.
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "MMM yyyy");
                            TextView headermonthname = (TextView) container
                                    .findViewById(R.id.headermonthname);
                            headermonthname.setText(sdf.format(currentdate
                                    .getTime()));
                            // edited_month is static and keeps the header text, "MMM yyyy", of the
                            // month last paged to.
                            edited_month = sdf.format(currentdate.getTime());
                            monthstartdate = "01/"
                                    + String.format(
                                    "%02d",
                                    currentdate
                                            .getTime()
                                            .getMonth() + 1)
                                    + "/"
                                    + new SimpleDateFormat("yyyy")
                                    .format(currentdate.getTime());
                            // This string can name month 13: in December getMonth() is 11, so the
                            // field is "13". SimpleDateFormat is lenient by default and parses
                            // "01/13/yyyy" as January 1 of the next year, so the next step still
                            // lands on December 31. For June (getMonth() = 5) the string is
                            // "01/07/yyyy".
                            monthenddate = "01/"
                                    + String.format(
                                    "%02d",
                                    currentdate
                                            .getTime()
                                            .getMonth() + 2)
                                    + "/"
                                    + new SimpleDateFormat("yyyy")
                                    .format(currentdate.getTime());

                            // start_date is static and always holds a first-of-month string, so
                            // the restore path in both handlers lands on day 1. That avoids the
                            // day-of-month carry-over there.
                            start_date=monthstartdate;
                            try {
                                // Both dates are parsed inside the try only to log them. If
                                // overalllenddate or monthstartdate cannot be parsed, the
                                // ParseException skips setView for this step.
                                Log.e("","Test :"+datepickerdf.format(datepickerdf.parse(overalllenddate))+"<<<<"+datepickerdf.format(datepickerdf.parse(monthstartdate)));
                                Date date = datepickerdf.parse(monthenddate);
                                // Taking 2 ms off midnight of the first day of the next month
                                // gives the last moment of the shown month. For June, midnight on
                                // 01/07 minus 2 ms is 30/06 at 23:59:59.998, which formats as
                                // "30/06/yyyy". Because only the day is kept, any small positive
                                // offset gives the same end_date.
                                Date enddate = new Date(date.getTime() - 2);

                                // end_date is static, like start_date, and keeps the last day of
                                // the paged month as dd/MM/yyyy.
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

        container.findViewById(R.id.previousmonth).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean isDebug = getResources().getBoolean(R.bool.prod);
                        if (isDebug)
                            AppEventsLogger.newLogger(mContext).logEvent("PURCHASE_CALENDERMONTH");

                        String roleName = settings.getString("RoleName", "");
                        // Same gate as the next-month handler. Only the ACCOUNTANT message text
                        // differs.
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
                            clearbootmview();
                            setDefaultColor();

                            curent_month = false;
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
                            // Calendar to December of the previous year. The same day-of-month
                            // carry-over as in the next-month handler applies here.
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
                            // Same header and edited_month update as in the next-month handler.
                            edited_month = sdf.format(currentdate.getTime());
                            monthstartdate = "01/"
                                    + String.format(
                                    "%02d",
                                    currentdate
                                            .getTime()
                                            .getMonth() + 1)
                                    + "/"
                                    + new SimpleDateFormat("yyyy")
                                    .format(currentdate.getTime());
                            // The same lenient month-13 handling and 2 ms end step as in the
                            // next-month handler apply here.
                            monthenddate = "01/"
                                    + String.format(
                                    "%02d",
                                    currentdate
                                            .getTime()
                                            .getMonth() + 2)
                                    + "/"
                                    + new SimpleDateFormat("yyyy")
                                    .format(currentdate.getTime());

                            // Stored before the range check, so start_date holds the new month
                            // even when it is older than overallstardate.
                            start_date=monthstartdate;



                            try{
                                // The toast only warns. Paging continues and setView is still
                                // called for months before overallstardate. Plans outside the
                                // three listed groups get no toast.
                                if (datepickerdf.parse(monthstartdate).before(datepickerdf.parse(overallstardate))) {

                                        if (settings.getString("planType", "FREE").equals("BASIC") || settings.getString("planType", "FREE").equals("BUSINESSBASIC"))
                                             Toast.makeText(mContext, "Only last two years data is shown.", Toast.LENGTH_SHORT).show();
                                        else if(settings.getString("planType", "FREE").equals("PLUS") || settings.getString("planType", "FREE").equals("BUSINESSPLUS")|| settings.getString("planType", "FREE").equals("ACCOUNTANTPLUS"))
                                            Toast.makeText(mContext, "Only last three years data is shown.", Toast.LENGTH_SHORT).show();
                                        else if(settings.getString("planType", "FREE").equals("PRO") || settings.getString("planType", "FREE").equals("BUSINESSPRO")|| settings.getString("planType", "FREE").equals("ACCOUNTANTPRO"))
                                            Toast.makeText(mContext, "Only last ten years data is shown.", Toast.LENGTH_SHORT).show();
                                }

                                Date date = datepickerdf.parse(monthenddate);
                                // Same 2 ms step back to the last day of the month as in the
                                // next-month handler.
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


        // isopenfirstime is shared across instances. Only the first Calender created loads through
        // loadOneYearDetails, and later ones load from the server.
        if (!FragmentViewContainer.isopenfirstime) {
            FragmentViewContainer.isopenfirstime = true;
            loadOneYearDetails(overallstardate, overalllenddate);
        } else {
            // When iscurrentreceipt is still true, the index-16 server call is used instead, and
            // isloadservercall is set before execute so the task sees it.
            if (!FragmentViewContainer.iscurrentreceipt) {
                loadOneYearDetailsserver(overallstardate, overalllenddate);
            } else {

                loadSeverCall loadcall = new loadSeverCall();
                isloadservercall = true;
                loadcall.setCallIndex(16);
                loadcall.execute("");
            }
        }

        ((LinearLayout) container.findViewById(R.id.linearLayout1))
                .setOnClickListener(new View.OnClickListener() {

                    // The 42 day cells (six rows of seven) all follow this pattern.
                    // setDefaultColor resets every cell, then only the tapped one is painted grey.
                    @Override
                    public void onClick(View v) {
                        setDefaultColor();
                        ((LinearLayout) container.findViewById(R.id.linearLayout1))
                                .setBackgroundColor(0);
                        ((LinearLayout) container
                                .findViewById(R.id.linearLayout1))
                                .setBackgroundColor(getResources().getColor(
                                        R.color.grey));
                        // The cell's text is the value handed to updatebottomview. A cell with no
                        // text clears the bottom list instead.
                        String currentprice = ((TextView) container
                                .findViewById(R.id.textView1)).getText()
                                .toString();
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



}
