package com.melleria.numr.scanreceipt;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This fragment builds expense-by-category chart data (pie and bar entries plus chart strings)
 * from a report JSON array, filtered by date range, account type, currency and employee.
 */
public class PieChart extends Fragment
{

    boolean	isCategoryChanged			= false;
    String	hifhchartdataset			= "";
    String	chart_categories			= "";
    String	color_category				= "";
    static Date	first_date				= null;
    public static Calendar cStart_current_month1	;
    static boolean				custom_start;
    static boolean				custom_end;
    static int					i								= 1;

    static Date					last_date						= null;
    DateRange					thismdaterange					= null;
    DateRange					selecteddaterange				= null;
    String						message;
    /**
     * This holds the categories being charted, sorted by descending total. It is rebuilt on every
     * expense run.
     */
    ArrayList		<SortCategory>	listcategory				= new ArrayList<SortCategory>();
    List<String>				list1							= new ArrayList<String>();
    List<Double>				list12							= new ArrayList<Double>();
    List<String>				list_cat_split					= new ArrayList<String>();
    String						reportJson						= null;
    String						id								= "";
    ViewGroup					container						= null;
    static boolean					category_split					= false;
    List<PieEntry>				entriespiechart					= new ArrayList<PieEntry>();
    String						result;
    Boolean						first_time_to_caluate_toatal;
    JSONArray					servercallJSON;
    SharedPreferences			settings;
    double						total;
    boolean						isvalidedchart					= true;
    Bitmap						bm3DPie							= null;
    String[]					arryofstring					= null;
    String						currencyname					= "USD";
    String						currencysymbal					= "$";
    int							currentapiVersion				= Build.VERSION.SDK_INT;
    /**
     * elements and selections are parallel: selections[i] says whether elements[i] is charted.
     */
    String[]					elements						= null;
    boolean[]					selections						= null;
    ArrayList<BarEntry>			entries							= new ArrayList<BarEntry>();

    /* Category with its total, sorted by descending price */
    private class SortCategory implements Comparable<SortCategory>
    {
                String	categoryName		= null;
                Double	price				= null;

                @Override
                public int compareTo(SortCategory category)
                {
                        // Arguments are reversed (the other price against this one), so
                        // Collections.sort yields descending totals; for example 5, 20 and 12 sort
                        // to 20, 12, 5. Both prices must be non-null, or the comparison throws
                        // NullPointerException.
                        return category.price.compareTo(price);
                }
    }

    /**
     * In expense-report mode this task fetches or reuses the report JSON and fills the fragment's
     * chart fields with per-category totals. Otherwise it fetches one month's items with call 32.
     * It returns the filtered grand total.
     */
    public class Signin extends android.os.AsyncTask<String, Void, String>
    {
                /**
                 * This shadows the fragment's settings and is read first in doInBackground, so it
                 * must be assigned before execute.
                 */
                SharedPreferences			settings;
                int							callindex;
                /**
                 * This shadows the fragment's isCategoryChanged; only this copy is read and
                 * cleared in doInBackground.
                 */
                boolean						isCategoryChanged;
                boolean						generatereport		= false;
                /**
                 * This shadows the fragment's servercallJSON and is never created here. The caller
                 * must assign it before execute, because the monthly branch appends to it.
                 */
                JSONArray					servercallJSON;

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
                                                if(Arrays.binarySearch(Global.mCurrencyNames, currencyname) != -1)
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
    }

}
