package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.json.JSONObject;

/**
 * Fragment whose strips of month, category and subcategory cells are toggled by dragging across
 * them to choose what a report covers.
 */
public class PieChart extends Fragment {
    /**
     * Static, so the date range and custom flags are shared by every PieChart instance.
     */
    static Date last_date;
    static Date first_date;
    static int i = 1;
    public static Calendar current_month;
    static boolean custom_start, custom_end;
    Activity pieact;
    Signin singin1;

    Calendar startCalender;
    SharedPreferences settings;

    View.OnTouchListener ote = null, otsc = null;
    Boolean first_time_to_caluate_toatal;

    String id = "";

    boolean repeatMonthLeftScroll = false;
    boolean repeatMonthRightScroll = false;
    boolean repeatSubCategoryLeftScroll = false;
    boolean repeatSubCategoryRightScroll = false;
    private Handler repeatUpdateHandler = new Handler();
    Context mContext = null;
    ViewGroup container = null;

    /**
     * Tag of a month cell. monthValue is 0-based (Date.getMonth) and yearValue counts years since
     * 1900 (Date.getYear).
     */
    class MonthSeriesHolder {
        boolean isSelected = true;
        int monthValue = 0;
        int yearValue = 0;
    }

    /**
     * Tag of a main category cell; subcategories may be null.
     */
    class CategorySeriesHolder {
        boolean isSelected = true;
        String mainCategory = null;
        String[] subcategories = null;
    }

    /**
     * Tag of a subcategory cell, naming the main category it belongs to.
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

    int lastchangedviewid = 0;
    String[] elements = null;
    boolean[] selections = null;
    View lastSelectedMainCatView = null;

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

}
