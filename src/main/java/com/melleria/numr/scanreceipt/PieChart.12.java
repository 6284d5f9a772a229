package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

public class PieChart extends Fragment {
	static boolean category_split;
	/**
	 * first_date and last_date are static, so every instance filters on the same period.
	 */
	static Date first_date;
	static int i = 1;
	static Date last_date;
	TextView more_option_report;
	LinearLayout report_details;
boolean isCategoryChanged;
  ScrollView scrollView;
	SharedPreferences settings;

  int currentapiVersion=android.os.Build.VERSION.SDK_INT;
	Bitmap bm3DPie  = null;
	String[] arryofstring = null;
	Activity pieact;
	String result;
	double total ; 
	boolean isvalidedchart= true;
	String currencyname = "USD";
	String currencysymbal = "$";
	String hifhchartdataset = "";
	String chart_categories = "";
	String color_category = "";
	ArrayList<SortCategory> listcategory = new ArrayList<SortCategory>();
	String[] elements = null;
	boolean[] selections = null;
	ViewGroup container = null;
	ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
	List<String> list1 = new ArrayList<String>();
	List<Double> list12 = new ArrayList<Double>();
	List<String> list_cat_split = new ArrayList<String>();
	List<PieEntry> entriespiechart = new ArrayList<PieEntry>();
	private class SortCategory implements Comparable<SortCategory>
		{
			String categoryName = null;
		    Double price = null;
		 
		    /**
		     * The argument's price is compared to this one's, so sorting puts the largest category
		     * amount first.
		     */
		    public int compareTo(SortCategory sortCatagory) {
		    return sortCatagory.price.compareTo(price);
		    }
		}
	String message;
	Spinner empspinner = null;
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
			if(Arrays.binarySearch(Global.mCurrencyNames,currencyname) != -1)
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
					if(Arrays.binarySearch(Global.mCurrencyNames, currencyname) != -1)
					{
						
						
						((TextView)container.findViewById(R.id.totalexp)).setText(result+Global.getCurrencySymbol(currencyname));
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

	ArrayList<InboxItem> mTempReceiptList = new ArrayList<InboxItem>();

	class SortValue implements Comparable<SortValue> {
		InboxItem inboxitem = null;
		Double price = null;

		@Override
		public int compareTo(SortValue arg0) {
			// The argument's price is compared to this one's, so a sort puts the highest receipt
			// total first.
			return arg0.price.compareTo(price);
		}

	}

	/**
	 * Static, so these results are shared across instances and stay after a new fragment is
	 * created.
	 */
	static ArrayList<InboxItem> datavalue = new ArrayList<InboxItem>();
	static ArrayList<SortValue> sortTotalValue = new ArrayList<SortValue>();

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

}
