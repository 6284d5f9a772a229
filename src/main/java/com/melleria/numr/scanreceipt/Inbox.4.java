package com.melleria.numr.scanreceipt;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

public class Inbox extends ReceiptDetail {
    public static boolean movetoreceiptdetail = false;
    TextView Date;
    boolean loadinpoxprogress;
    private MaterialTapTargetSequence materialTapTargetSequence;

    ListView mInboxListView = null;
  
    Context mContext = null;

    boolean goingtoEdit = false;
   
    int displayHeight = 322;
    int thisMonth = -1;
    String mSearchString = null;
    String mSearchStringCatergy = null;
    String headerrepotcatery = null;
    String total_fr_repot = "0.0";
    View expenseinfo = null;
    SharedPreferences settings = null;
    boolean stopLoadMoreServerCall = false;

    /**
     * Returns true when it only closed the expense details and restored the list and FAB.
     * Otherwise it runs the Global close handling and returns false, as it also does on any
     * exception.
     */
    public boolean onBack() {
	try {
	    // Above 320 the details are closed here only when getOrientatinInt() is 1. Otherwise
	    // orientation is not checked.
	    if (this.displayHeight > 320) {

		if (getOrientatinInt() == 1 && 
			container.findViewById(R.id.expenseinfo).getVisibility() == View.VISIBLE) {
		    container.findViewById(R.id.expenseinfo).setVisibility(View.GONE);
		    container.findViewById(R.id.searchlistlayout).setVisibility(View.VISIBLE);
		    container.findViewById(R.id.fab).setVisibility(View.VISIBLE);
		    
		} else {
		    Global.getInstance().doWhileClose();
		    return false;
		}
	    } else {
		if (container.findViewById(R.id.expenseinfo).getVisibility() == View.VISIBLE) {
		    container.findViewById(R.id.expenseinfo).setVisibility(View.GONE);
		    container.findViewById(R.id.searchlistlayout).setVisibility(View.VISIBLE);
		    container.findViewById(R.id.fab).setVisibility(View.VISIBLE);
		} else {
		    Global.getInstance().doWhileClose();
		    return false;
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
	// the views were already switched back, so the back press counts as handled
	try {
	    goingtoEdit = false;

	    setHasOptionsMenu(false);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return true;
    }

    /**
     * Reads the first element of the category JSON. "Category" wins over "category" because it is
     * checked last. The result is empty when neither key exists, the array is empty or the text
     * does not parse.
     */
    public String getCategory() {
	String category = "";
        try {
            if (new JSONArray(mCurrentInboxItem.category).getJSONObject(0).has("category")) {
        	category = new JSONArray(mCurrentInboxItem.category).getJSONObject(0)
			.getString("category");
            }    
	} catch (JSONException e1) {
	    e1.printStackTrace();
	}
	try {
	    if (new JSONArray(mCurrentInboxItem.category).getJSONObject(0).has("Category")) {
		category = new JSONArray(mCurrentInboxItem.category).getJSONObject(0)
			.getString("Category");
	    }
	} catch (JSONException e1) {
	    e1.printStackTrace();
	}
        return category;
    }
    
    /**
     * Reads the last element of the category array. An empty array makes the index -1, which
     * throws and yields "".
     */
    public String getCategoryID() {
	    String category = "";
	    try {
		if (new JSONArray(mCurrentInboxItem.category).getJSONObject(new JSONArray(mCurrentInboxItem.category).length()-1).has("categoryID")) {
		    category = new JSONArray(mCurrentInboxItem.category).getJSONObject(new JSONArray(mCurrentInboxItem.category).length()-1).getString("categoryID");
		}
	    
	    } catch (JSONException e1) {
		    e1.printStackTrace();
	    }
	return category;
    }
    
    public String getCategoryURL() {
	    String category = "";
	    try {
		if (new JSONArray(mCurrentInboxItem.category).getJSONObject(new JSONArray(mCurrentInboxItem.category).length()-1).has("categoryURL")) {
		    category = new JSONArray(mCurrentInboxItem.category).getJSONObject(new JSONArray(mCurrentInboxItem.category).length()-1).getString("categoryURL");
		}
	    
	    } catch (JSONException e1) {
		    e1.printStackTrace();
	    }
	return category;
    }
    
    /**
     * Field order is name, category, price, category id, URL. An empty list, or a single row
     * priced "0.0", becomes one blank row priced "0.00", so the array is never empty. Ids are
     * 1-based strings.
     */
    public JSONArray getReceiptItemArray(ArrayList<HeaderFields> receiptItemList) {
	JSONArray jsonArray = new JSONArray();
	try {
	    if (receiptItemList.size() == 0 || (receiptItemList.size() == 1 && receiptItemList.get(0).fields[2].equals("0.0"))) { 
		JSONObject jsObj = new JSONObject();
		jsObj.put("id", "" + 1);
		jsObj.put("name", "");
		jsObj.put("Category", "");
		jsObj.put("CategoryId", "");
		jsObj.put("price", "0.00");
		jsObj.put("categoryURL", "");
		jsonArray.put(jsObj);
            } else {  
        	for (int i = 0; i < receiptItemList.size(); i++) {
        		JSONObject jsObj = new JSONObject();
        		jsObj.put("id", "" + (i + 1));
        		jsObj.put("name", receiptItemList.get(i).fields[0]);
        		jsObj.put("Category", receiptItemList.get(i).fields[1]);
        		jsObj.put("price", receiptItemList.get(i).fields[2]);
        		jsObj.put("CategoryId", receiptItemList.get(i).fields[3]);
        		jsObj.put("categoryURL", receiptItemList.get(i).fields[4]);
        		jsonArray.put(jsObj);
        	}
		}
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return jsonArray;
    }
    
    /**
     * Returns a copy of the list with header InboxItems inserted: day names for this week, "N
     * weeks ago" for earlier weeks of this month, "MMM yyyy" for other months, and "Older" past
     * the twelve-month cut-off. The bounds only move backward, so the items must run newest first.
     * On each header, startdate is the newer bound and enddate the older one.
     */
    public ArrayList<InboxItem> addHeader(boolean isSearch,
		ArrayList<InboxItem> mReceiptList) {
	ArrayList<InboxItem> dummyitemlist = new ArrayList<InboxItem>();
	dummyitemlist.addAll(mReceiptList);
	// Indexed by Date.getDay(), where 0 is Sunday. Only the first three letters are shown.
	final String[] DAYS = new String[] { "Sunday", "Monday", "Tuesday",
		"Wednesday", "Thursday", "Friday", "Saterday" };
		Calendar nowcal = Calendar.getInstance();
		nowcal.set(Calendar.HOUR_OF_DAY, 23);
		nowcal.set(Calendar.MINUTE, 59);
		nowcal.set(Calendar.SECOND, 59);
		java.util.Date Month = nowcal.getTime();
		java.util.Date weekstartdaterandomnum = nowcal.getTime();
		// end of today, kept for the current month header
		java.util.Date todayEnd = Month;
		int curmonth = Month.getMonth();
		
		Calendar cal = (Calendar) nowcal.clone();
		cal.add(Calendar.MONTH, -12);
		// The cut-off for "Older" is the last second of the month twelve months back. In mid-March
		// it is the end of March a year earlier.
		cal.set(Calendar.DATE,
			cal.getActualMaximum(Calendar.DAY_OF_MONTH));
	    cal.set(Calendar.HOUR_OF_DAY, 23);
	    cal.set(Calendar.MINUTE, 59);
	    cal.set(Calendar.SECOND, 59);
		java.util.Date olderdate = cal.getTime();

		int cur_year = Month.getYear();
		int day_of_week = Month.getDay();
		// This is the date of this week's Sunday: on Wednesday the 17th it is 14. Current-month
		// items on or after it get day headers. Early in a month it can be zero or negative.
		int start_date = Month.getDate() - day_of_week;
	
		
		// endDate starts at the end of yesterday, so anything after it is today.
		nowcal.add(Calendar.DATE, -1);
		nowcal.set(Calendar.HOUR_OF_DAY, 23);
	    nowcal.set(Calendar.MINUTE, 59);
	    nowcal.set(Calendar.SECOND, 59);
	    
	
	    Log.e("","end date"+dfDate.format(nowcal.getTime()));
		java.util.Date endDate = nowcal.getTime();

		int index = 0;

		// A search without a category gets a summary row at the top, and the walk starts after it.
		if (mSearchString != null && mSearchStringCatergy == null) {
		    InboxItem item = new InboxItem();

		    item.headername = headerrepotcatery;
		    item.total = String.valueOf(total_fr_repot);
		    dummyitemlist.add(0, item);
		    index = 1;
		}
		java.util.Date lastEndDate = null;
		int headerindex = -1;
		double tot = 0.0;
		int count = 0;
		int monthindex = -1;
		for (int i = index; i < dummyitemlist.size(); i++) {
		    java.util.Date dt = dummyitemlist.get(i).date;
		    int isNextMonthOrYear = dt.compareTo(Month);
		    if (isNextMonthOrYear <= 0) {
		    InboxItem item = new InboxItem();
		    java.util.Date dummyDat = dummyitemlist.get(i).date;

		    int dateresult = dummyDat.compareTo(endDate);
		    // Steps endDate back to the end of the day before the item's day, lowering monthindex
		    // once per day. An item from two days ago takes monthindex from -1 to -3, which
		    // selects the weekday label.
		    while (dateresult <= 0) {

			monthindex = monthindex - 1;

			nowcal.add(Calendar.DATE, -1);
			endDate = nowcal.getTime();

			dateresult = dummyDat.compareTo(endDate);

		    }

		    int enddateresult = dummyDat.compareTo(olderdate);
		    if (enddateresult <= 0) {
			item.headername = "Older";
			item.startdate = Month;
			item.id = item.headername;
			dummyitemlist.add(i, item);
			// The walk ends here, so the Older header gets no total or count and nothing below it
			// is summed.
			break;
		    } else {
			java.util.Date nextEndDate;
			java.util.Date currentdate = dummyitemlist.get(i).date;
			if (currentdate.getMonth() == curmonth
				&& currentdate.getYear() == cur_year) {
			    if (this.thisMonth == -1) {
				
				// thisMonth is set only while it is -1. This method never resets it, so it keeps
				// its first value between calls.
				this.thisMonth = i;
			    }

			    java.util.Date dummy = dummyitemlist.get(i).date;
			    if (start_date <= dummy.getDate()) {

				if (monthindex == -1) {
				    item.headername = getResources()
					    .getString(R.string.today);// "Today"
				    if (headerindex != -1) {
					tot = 0.0;
					count = 0;
					headerindex = -1;
				    }
				}
				if (monthindex == -2) {
				    item.headername = getResources()
					    .getString(R.string.yesterday);// "Yesterday";
				    if (headerindex != -1) {
					tot = 0.0;
					count = 0;
					headerindex = -1;
				    }
				}

				if (monthindex <= -3) {
				    item.headername = DAYS[dummyitemlist
					    .get(i).date.getDay()].substring(0, 3);
				    if (headerindex != -1) {
					tot = 0.0;
					count = 0;
					headerindex = -1;
				    }
				}

				monthindex = monthindex - 1;
				item.startdate = Month;
				item.enddate = endDate;
				nowcal.add(Calendar.DATE, -1);
				nextEndDate = nowcal.getTime();
				lastEndDate = endDate;

			    } else {
				Calendar onecal = Calendar.getInstance();
				onecal.add(Calendar.DATE, day_of_week * -1);

				onecal.set(Calendar.HOUR_OF_DAY, 23);
				onecal.set(Calendar.MINUTE, 59);
				onecal.set(Calendar.SECOND, 59);
				item.startdate = onecal.getTime();

				onecal.add(Calendar.DATE, -7);
				if (onecal.getTime().getMonth() == curmonth) {
				    item.enddate = onecal.getTime();
				} else {
				    onecal.add(Calendar.DATE, 7);
				    // Day 0 rolls back to the last day of the previous month, so a week range
				    // never reaches into last month.
				    onecal.set(Calendar.DATE, 0);
				    item.enddate = onecal.getTime();
				}

				int dateresult1 = dummyDat.compareTo(onecal
					.getTime());

				if (dateresult1 > 0) {
				    item.headername = "1 "
					    + getResources().getString(
						    R.string.weekago);
				} else {
				    item.startdate = onecal.getTime();
				    onecal.add(Calendar.DATE, -7);
				    if (onecal.getTime().getMonth() == curmonth) {
					item.enddate = onecal.getTime();
				    } else {
					onecal.add(Calendar.DATE, 7);
					onecal.set(Calendar.DATE, 0);
					item.enddate = onecal.getTime();
				    }
				    dateresult1 = dummyDat.compareTo(onecal
					    .getTime());

				    if (dateresult1 > 0) {
					item.headername = "2 " 
						+ getResources()
						.getString(
							R.string.weekago);

				    } else {
					item.startdate = onecal.getTime();
					onecal.add(Calendar.DATE, -7);
					if (onecal.getTime().getMonth() == curmonth) {
					    item.enddate = onecal.getTime();
					} else {
					    onecal.add(Calendar.DATE, 7);
					    onecal.set(Calendar.DATE, 0);
					    item.enddate = onecal.getTime();
					}
					dateresult1 = dummyDat.compareTo(onecal
						.getTime());

					if (dateresult1 > 0) {
					    item.headername = "3 "
						    + getResources()
							    .getString(
								    R.string.weekago);
					} else {
					    item.startdate = onecal.getTime();
					    onecal.add(Calendar.DATE, -7);
					    if (onecal.getTime().getMonth() == curmonth) {
						item.enddate = onecal.getTime();
					    } else {
						onecal.add(Calendar.DATE, 7);
						onecal.set(Calendar.DATE, 0);
						item.enddate = onecal.getTime();
					    }
					    dateresult1 = dummyDat
						    .compareTo(onecal.getTime());

					    if (dateresult1 > 0) {
						item.headername = "4 "
							+ getResources()
								.getString(
									R.string.weekago);
					    } else {
						item.startdate = onecal
							.getTime();
						onecal.add(Calendar.DATE, -7);
						if (onecal.getTime().getMonth() == curmonth) {
						    item.enddate = onecal
							    .getTime();
						} else {
						    onecal.add(Calendar.DATE,
							    7);
						    onecal.set(Calendar.DATE,
							    0);
						    item.enddate = onecal
							    .getTime();
						}
						dateresult1 = dummyDat
							.compareTo(onecal
								.getTime());

						if (dateresult1 > 0) {
						    item.headername = "5 "
							    + getResources()
								    .getString(
									    R.string.weekago);
						}
					    }
					}
				    }

				}
				    endDate = onecal.getTime();
			    onecal.add(Calendar.DATE, -7);
			    nextEndDate = onecal.getTime();
			    lastEndDate = onecal.getTime();
			   
			    }
			    try {
				if (dummyitemlist.get(i).currency
					.equals(settings.getString(
						"Default Currency", "USD"))) {
				    Global.getDouble(Global.formatDouble(dummyitemlist
					    .get(i).total));
				}

			    } catch (NumberFormatException e) {
				e.printStackTrace();
			    }
			} else {
			    
			    SimpleDateFormat dateFormate = new SimpleDateFormat(
				    "MMM yyyy");
			    Calendar onecal = Calendar.getInstance();
			    onecal.setTime(dummyitemlist.get(i).date);
			    item.headername = dateFormate.format(onecal.getTime());
			    // The first of the month at 00:00:01 becomes the older bound, and items after it
			    // stay under this header.
			    onecal.set(Calendar.DATE, 1);
				    onecal.set(Calendar.HOUR_OF_DAY, 0);
				    onecal.set(Calendar.MINUTE, 0);
				    onecal.set(Calendar.SECOND, 1);
				    
			    item.enddate = onecal.getTime();
				
			    onecal.set(Calendar.DATE,
					    onecal.getActualMaximum(Calendar.DAY_OF_MONTH));
				    onecal.set(Calendar.HOUR_OF_DAY, 23);
				    onecal.set(Calendar.MINUTE, 59);
				    onecal.set(Calendar.SECOND, 59);
				    
				item.startdate = onecal.getTime();
				    endDate = item.enddate;
			    
			    onecal.add(Calendar.MONTH, -1);
			    onecal.set(Calendar.DATE, 1);

			   nextEndDate = onecal.getTime();

			}
			// Writes the running sum into the previous header before this one starts a fresh sum.
			if (headerindex != -1) {
			    dummyitemlist.get(headerindex).total = Global.formatDouble(tot);
			    dummyitemlist.get(headerindex).count = "" + count;
			    count = 0;
			    tot = 0.0;
			}
			item.id = item.headername;
			dummyitemlist.add(i, item);
			// Month becomes the older bound of the new header. Following items newer than it skip
			// header creation and only add to this header's total.
			Month = endDate;
			endDate = nextEndDate;
			headerindex = i;
			// Skips over the inserted header so the sum below adds the item itself, which now sits
			// one place lower.
			i = i + 1;

		    }
		} else if (dt.compareTo(Month) > 0) {
		    Calendar onecal = Calendar.getInstance();
		    onecal.set(Calendar.HOUR_OF_DAY, 23);
		    onecal.set(Calendar.MINUTE, 59);
		    onecal.set(Calendar.SECOND, 59); 
		    java.util.Date dateTo = onecal.getTime();
		    if (dateTo.getMonth() == dummyitemlist.get(i).date.getMonth()) {
			if (this.thisMonth == -1) {
			    this.thisMonth = i;
			    tot = 0.0;
			    count = 0;
			}
			
		    }

		    int isNextMonthOrYear1 = dateTo
			    .compareTo(dummyitemlist.get(i).date);
		    // Only items dated after the end of today can get a header here. Other items newer
		    // than Month just join the open header.
		    if (isNextMonthOrYear1 < 0) {
			java.util.Date tempdate = dummyitemlist.get(i).date;

			Calendar onecal1 = Calendar.getInstance();
			InboxItem item = new InboxItem();
			int isSameMonthOrYear = weekstartdaterandomnum.compareTo(tempdate);

			// Future-dated items get one "MMM yyyy" header per month. weekstartdaterandomnum moves
			// to the first of each such month, and an item dated before it opens the next header.
			if (isSameMonthOrYear > 0
				&& this.thisMonth != i
				|| i == 0
				&& this.thisMonth != i) {

			    SimpleDateFormat dateFormate = new SimpleDateFormat(
				    "MMM yyyy");
			    item.headername = dateFormate.format(tempdate);

			    item.enddate = onecal1.getTime();

			    onecal1.set(Calendar.DATE,
				    onecal1.getActualMaximum(Calendar.DAY_OF_MONTH));
			    onecal1.set(Calendar.HOUR_OF_DAY, 23);
			    onecal1.set(Calendar.MINUTE, 59);
			    onecal1.set(Calendar.SECOND, 59);
			   item.startdate = onecal1.getTime();
			    
			    onecal1.add(Calendar.MONTH, -1);
			    onecal1.set(Calendar.DATE, 1);

			    onecal1.setTime(tempdate);
			    onecal1.set(Calendar.DATE, 1);

			    onecal1.set(Calendar.HOUR_OF_DAY, 0);
			    onecal1.set(Calendar.MINUTE, 0);
			    onecal1.set(Calendar.SECOND, 1);
			    weekstartdaterandomnum = onecal1.getTime();
			    tot = 0.0;
			    count = 0;
			    item.id = item.headername;
			    dummyitemlist.add(i, item);
			    headerindex = i;
			    i = i + 1;
			}

		    }
		}
		    try {
			if (dummyitemlist.get(i).currency
				.equals(settings.getString("Default Currency",
					"USD"))) {
			    tot = tot + Global.getDouble(dummyitemlist.get(i).total);

			}
		    } catch (NumberFormatException e) {
			e.printStackTrace();
		    }

		    // Every item is counted, but only items in the "Default Currency" setting (USD when
		    // unset) add to the total. An unparsable total is skipped but still counted.
		    count = count + 1;

		    if (headerindex != -1 && this.thisMonth != i) {

			dummyitemlist.get(headerindex).total = Global.formatDouble(tot);
			dummyitemlist.get(headerindex).count = "" + count;
		    }

		}
		if (headerindex != -1) {
		    dummyitemlist.get(headerindex).total = Global.formatDouble(tot);
		    dummyitemlist.get(headerindex).count = "" + count;
		}
		    // For search results, a current-month header is inserted at thisMonth, above this
		    // month's first day or week header. Its total and count are then rebuilt from this
		    // month's items. thisMonth must be a valid index here.
		    if (isSearch && lastEndDate != null) {
			Calendar onecal = Calendar.getInstance();
		    InboxItem item = new InboxItem();

		    SimpleDateFormat dateFormate = new SimpleDateFormat(
			    "MMM yyyy");
		    item.headername = dateFormate.format(onecal.getTime());
		    item.startdate = todayEnd;
		    

		    onecal.set(Calendar.DATE, 1);

		    onecal.set(Calendar.HOUR_OF_DAY, 0);
		    onecal.set(Calendar.MINUTE, 0);
		    onecal.set(Calendar.SECOND, 1);
		    item.enddate = lastEndDate;
		    item.id = item.headername;
		    dummyitemlist.add(this.thisMonth, item);
		    tot = 0.0;
		    count = 0;

		    for (int i = 0; i < dummyitemlist.size(); i++) {
			if (dummyitemlist.get(i).date != null) {
			    Calendar onecal1 = Calendar.getInstance();

			    onecal1.set(Calendar.DATE,
				    onecal1.getActualMaximum(Calendar.DAY_OF_MONTH));
			    onecal1.set(Calendar.HOUR_OF_DAY, 23);
			    onecal1.set(Calendar.MINUTE, 59);
			    onecal1.set(Calendar.SECOND, 59);

			    java.util.Date dateFrom = dummyitemlist.get(i).date;

			    // stop at the first item before the start of the current month
			    int isNextMonthOrYear1 = dateFrom.compareTo(onecal.getTime());
			    if (isNextMonthOrYear1 < 0) {
				break;

			    }
			    try {
				Calendar onecal2 = Calendar.getInstance();

				onecal2.setTime(dummyitemlist.get(i).date);
				String date_Time1 = dateFormate.format(onecal2
					.getTime());

				// The header at thisMonth now has the "MMM yyyy" id, so items match it by their
				// formatted month.
				if (dummyitemlist.get(this.thisMonth).id
					.equals(date_Time1)) {
				    if (dummyitemlist.get(i).currency
					    .equals(settings.getString(
						    "Default Currency", "USD"))) {
					tot = tot + Global.getDouble(dummyitemlist.get(i).total);
				    }
				    count = count + 1;
				}
			    } catch (NumberFormatException e) {
				e.printStackTrace();
			    }
			}
		    }
		    dummyitemlist.get(this.thisMonth).total = Global.formatDouble(tot);
		    dummyitemlist.get(this.thisMonth).count = "" + count;

		}
	    
	return dummyitemlist;
	
    }
    
    public boolean contains(String[] arr, String value){
	boolean result = Arrays.asList(arr).contains(value);
	return result;
    }
	
	/**
	 * Returns "No Receipt" for null or empty input. The thumbnail path is the trimmed receipt
	 * path, so a file already there is returned as is. Otherwise a 60x60 PNG is written there from
	 * the untrimmed path, and the path is returned whether or not the write worked.
	 */
	public static String getReceiptThumbUrl(String receiptUrl) {
		
		if (receiptUrl == null) {
		    return "No Receipt";
		}
		StringBuilder thumb = new StringBuilder(receiptUrl.trim());
		if (receiptUrl.equals("")) {
		    thumb.insert(0, "No Receipt");
		    receiptUrl = "No Receipt";
		}
		
		if (new File(thumb.toString()).exists()) {
		    
		    return thumb.toString();
		} 

          if (new File(receiptUrl).exists()) {
		    
		    try {
                // decodeFile returns null for an unreadable image. The resize then throws and the
                // outer catch skips the write.
                Bitmap b = BitmapFactory.decodeFile(receiptUrl);
                Bitmap out = getResizedBitmap(b, 60, 60);
                File file = new File(thumb.toString());
                FileOutputStream fOut;

                try {
                    fOut = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 40 has no effect.
                    out.compress(Bitmap.CompressFormat.PNG, 40, fOut);
                    fOut.flush();
                    fOut.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (out != null) {
                    out.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
	    }

	    return thumb.toString();
		
	}
	
	/**
	 * Arguments are height first, then width. Source heights above 1400 are cut to the top 1280
	 * rows. A 1000x2000 bitmap is scaled 0.06 by 0.046875 from its upper 1000x1280 part, giving
	 * 60x60.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		 if (height > 1400) {
			 height = 1280;
		 }
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(
		   bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}

	/**
	 * Show views again
	 */
	private void showViews() {
		if (this.materialTapTargetSequence != null) {
			this.materialTapTargetSequence.dismiss();
		}
		container.findViewById(R.id.inboxpage).setVisibility(View.VISIBLE);
		container.findViewById(R.id.textView1).setVisibility(View.GONE);
		// Expense details reappear when getOrientatinInt() is 2 on a display taller than 320, or
		// whenever movetoreceiptdetail is set, provided the view exists.
		if ((this.displayHeight > 320 && getOrientatinInt() == 2) || movetoreceiptdetail) {
			if (expenseinfo != null) {
				
				expenseinfo.setVisibility(View.VISIBLE);
			}
		}
		mInboxListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStart() {
		((AppCompatActivity)mContext).getSupportActionBar().show();
		container.findViewById(R.id.expenseinfo);
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((AppCompatActivity)getContext()).getSupportActionBar().show(); 
		
	}

	@Override
	public void onPause() {
		if (this.materialTapTargetSequence != null) {
			this.materialTapTargetSequence.dismiss();
		}
		super.onPause();
	}

	/**
	 * callIndex selects the setup done in onPreExecute. At the default -1, only the refresh
	 * indicator and the role check run.
	 */
	public class Signin extends AsyncTask<String, Void, String> {

		android.app.ProgressDialog dialog = null;
		boolean isFirst20Items = false;
		boolean islocal = false;
		ArrayList<InboxItem> mReceiptListLocal = null;
		int callIndex = -1;
		ArrayList<HeaderFields> receiptItemList = null;
		
		public void setCallIndex(int callIndex) {
			this.callIndex = callIndex;
		}
		
		int deleteIndex = 0;
		
		public void deleteIndex(int deleteIndex) {
			this.deleteIndex = deleteIndex; 
		}
		
		public void setReceiptItems(
				ArrayList<HeaderFields> receiptItemList) {
			this.receiptItemList = receiptItemList;
		}
		
		@Override
		protected void onPreExecute() {
			loadinpoxprogress = true;
			FragmentViewContainer.mngfarg.startRefreshProgresh();

			// The list spinner shows only for call 5 on a first-20 load.
			if ((callIndex == 14 || callIndex == 5)
					&& isFirst20Items && callIndex == 5) {
				container.findViewById(R.id.inboxlist_progress).setVisibility(View.VISIBLE);
			}
			// Calls 10, 43, 44, 45 and 47 show a modal progress dialog.
			if (callIndex == 10 || callIndex == 47
					|| callIndex == 43 || callIndex == 44 
					|| callIndex == 45) {
				dialog = android.app.ProgressDialog
						.show(mContext, "", "Please wait...", true);
				dialog.show();
			}
			// Raised for call 5. Nothing in this method lowers it.
			if (callIndex == 5) {
				stopLoadMoreServerCall = true;
			}

			
			String roleName = settings.getString("RoleName", "");
			// rejectedcall hides the employee spinner for any role. Otherwise only a BUSINESSOWNER
			// on call 5 sees it.
			if (FragmentViewContainer.rejectedcall) {
				hideEmpSpinner();
			} else if (!roleName.equals("") )  {
				
				if (roleName.equals("BUSINESSOWNER") && callIndex == 5) {
					showEmpSpinner();
				}	
			}
			
			super.onPreExecute();
		}
	}
	
	
}
