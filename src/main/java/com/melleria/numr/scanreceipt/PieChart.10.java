package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the income and expense totals per period and a chart of
 * income per category.
 */
public class PieChart extends Fragment {
    static int i = 1;
    String start_last_quater;
    String end_last_quater;
    TextView more_option_report;
    LinearLayout report_details;
    /**
     * list1, list_cat_split, list12, entries and entriespiechart are refilled together and must
     * stay aligned by index.
     */
    List<String> list1 = new ArrayList<>();
    List<Double> list12 = new ArrayList<>();
    List<String> list_cat_split = new ArrayList<>();
    List<PieEntry> entriespiechart = new ArrayList<>();
    ArrayList<BarEntry> entries = new ArrayList<>();
    Activity pieact;
    String currencyname = "USD";
    String id = "";
    ViewGroup container = null;
    Spinner empspinner = null;
    SharedPreferences settings;
    static ReportAdaptor reportAdaptor;
    DateRange selecteddaterange = null;
    DateRange thismdaterange = null;
    DateRange thisqudaterange = null;
    DateRange lastqudaterange = null;
    DateRange thisyeardaterange = null;
    HashMap<String, Double> hmforincome = new HashMap<String, Double>();
    HashMap<String, String> hmincomecat = new HashMap<String, String>();
    ArrayList<SortCategory> listcatforincome = new ArrayList<>();
    float thisexpensemonthtotal = 0;
    float thisexpensequartertotal = 0;
    float lastexpensequartertotal = 0;
    float thisexpenseyeartotal = 0;
    /**
     * Static, so its value is shared by every instance of this fragment.
     */
    public static Calendar cStart_current_month1;
    String start_first_quater;
    String end_first_quater;

    private class SortCategory implements Comparable<SortCategory> {
        String categoryName = null;
        Double price = null;

        @Override
        public int compareTo(SortCategory plateFormPojo) {
            // Compares the other price against this one, so sorting puts the highest price first;
            // a null price on either side throws NullPointerException.
            return plateFormPojo.price.compareTo(price);
        }
    }

    /**
     * Date Range class used.
     */
    private class DateRange {
        Date mStartDate;
        Date mEndDate;
    }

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

}
