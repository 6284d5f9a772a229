package com.melleria.numr.scanreceipt;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inbox extends ReceiptDetail {

	class InboxAdaptor extends BaseAdapter {

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	class CustomView extends LinearLayout implements
			Comparable<CustomView> {

		public CustomView(Context context) {
			super(context);
		}

		@Override
		public int compareTo(CustomView another) {

			TextView t1 = ((TextView) findViewById(R.id.category));
			TextView t2 = ((TextView) another.findViewById(R.id.category));

			return ((t1.getText().toString().trim())
					.compareTo(t2.getText().toString().trim()));

		}
	}

	class ActionMosdeOverride implements ActionMode.Callback {

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		public void deselectItem() {

		}

		public void selectItem() {

		}

	}

	ArrayList<InboxItem> mTempReceiptList = null;
	ArrayList<InboxItem> mReceiptList = null;
	InboxAdaptor mInboxAdaptor = null;
	ListView mInboxListView = null;
	View mFooterView = null;
	Context mContext = null;
	int displayHeight = 322;

	String mSearchString = null;

	boolean endReached = false;
	Date lastDate = null;

	SharedPreferences settings = null;

	// Filters the cached receipts locally; falls back to the server when nothing matches.
	public class LocalSearch extends
			AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			FragmentViewContainer.mngfarg.startRefreshProgresh();
			showViews();
			mReceiptList.clear();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A new list is built on every run, so onPostExecute only ever sees this run's
			// matches.
			mTempReceiptList = new ArrayList<InboxItem>();

			// Search strings shorter than two characters after trimming match nothing, and because
			// onPreExecute already cleared mReceiptList, the list stays empty.
			if (mSearchString == null
					|| mSearchString.trim().equals("")
					|| mSearchString.trim().length() < 2) {
			} else {
				for (int i = 0; i < Global.mReceiptList.size(); i++) {

					InboxItem item = Global.mReceiptList.get(i);
					JSONArray categoryArray = new JSONArray();
					try {
						JSONArray jcategoryIdArray = new JSONArray(
								item.category);
						for (int j = 0; j < jcategoryIdArray.length(); j++) {
							JSONObject jtempObj = jcategoryIdArray
									.getJSONObject(j);
							// URL and ID are dropped so the text match runs only against the
							// remaining category fields.
							jtempObj.remove("categoryURL");
							jtempObj.remove("categoryID");
							categoryArray.put(jtempObj);
						}

					} catch (JSONException ex) {
						ex.printStackTrace();
					}

					// All fields are matched case-insensitively as substrings, so searching "12"
					// matches a total of "112.50".
					if (categoryArray.toString().toLowerCase()
							.contains(mSearchString.toLowerCase())
							|| item.notes.toLowerCase().contains(
									mSearchString.toLowerCase())
							|| item.retailer.toLowerCase().contains(
									mSearchString.toLowerCase())
							|| item.accounttype.toLowerCase().contains(
									mSearchString.toLowerCase())
							|| item.paymentmode.toLowerCase().contains(
									mSearchString.toLowerCase())
							|| item.total.toLowerCase().contains(
									mSearchString.toLowerCase())
							|| item.tax.toLowerCase().contains(
									mSearchString.toLowerCase())) {
						mTempReceiptList.add(item);
					}

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			FragmentViewContainer.mngfarg.finishRefreshProgresh();

			if (mSearchString == null
					|| mSearchString.trim().equals("")
					|| mSearchString.trim().length() < 2) {

			} else {
				// Local matches never set endReached, so paging can still continue.
				endReached = false;
				if (mTempReceiptList.size() > 0) {
					showViews();
					// The date of the last match is kept as the paging cursor.
					lastDate = mTempReceiptList
							.get(mTempReceiptList.size() - 1).date;
					mReceiptList.addAll(addHeader(true, mTempReceiptList));
					// With displayHeight at its default of 322, this two-pane branch runs in every
					// landscape layout.
					if ((displayHeight > 320)
							&& (getOrientatinInt() == Configuration.ORIENTATION_LANDSCAPE)) {
						showEditReceipt();
						container.findViewById(R.id.searchlistlayout)
								.setVisibility(View.VISIBLE);
						container.findViewById(R.id.fab).setVisibility(
								View.VISIBLE);

						// The first row whose headername is null is selected, trying positions 1
						// and then 2, since a header row can come first.
						if (mReceiptList.get(1).headername == null) {
							mInboxListView.performItemClick(
									mInboxListView,
									1,
									mInboxListView
											.getItemIdAtPosition(1));
							mCurrentInboxItem = mReceiptList.get(1);
						} else if (mReceiptList.get(2).headername == null) {
							mInboxListView.performItemClick(
									mInboxListView,
									2,
									mInboxListView
											.getItemIdAtPosition(2));
							mCurrentInboxItem = mReceiptList.get(2);
						}

					}

					// Each successful local search toggles the footer: it is added showing the
					// searching_server text without a spinner if absent, otherwise removed.
					if (mInboxListView.getFooterViewsCount() == 0) {
						mInboxListView.addFooterView(mFooterView);
						((TextView) (mFooterView
								.findViewById(R.id.footer_textView)))
								.setText(mContext.getResources().getString(
										R.string.searching_server));
						((ProgressBar) mFooterView
								.findViewById(R.id.progressBar1))
								.setVisibility(View.GONE);
					} else {
						mInboxListView.removeFooterView(mFooterView);
					}
					mInboxAdaptor.notifyDataSetChanged();
				} else {
					// No local match falls through to a server search.
					searchOnServer();
				}
			}

			super.onPostExecute(null);
		}

	}

	// Filters the pie chart receipts by category name, or by non-zero tax when searching for "tax".
	public class LocalBasedSearch extends
			AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			FragmentViewContainer.mngfarg.startRefreshProgresh();
			showViews();
			mReceiptList.clear();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			mTempReceiptList = new ArrayList<InboxItem>();

			JSONArray jCatArray = new JSONArray();
			// This sorts the shared PieChart.datavalue list in place, so other readers see the new
			// order.
			Collections.sort(PieChart.datavalue);
			if (mSearchString == null
					|| mSearchString.trim().equals("")
					|| mSearchString.trim().length() < 2) {

			} else {
				String baseCategaryURL = "No Logo";
				String catName = "";
				for (int i = 0; i < PieChart.datavalue.size(); i++) {

					InboxItem item = PieChart.datavalue.get(i);

					try {
						JSONArray tempArray = new JSONArray(item.category);
						// The fallback logo is reset for each item, not for each category entry.
						baseCategaryURL = "No Logo";
						for (int s = 0; s < tempArray.length(); s++) {
							JSONArray tempCatArray = new JSONArray();
							catName = tempArray.getJSONObject(s).getString(
									"category");
							if (Global.allCatURL != null
									&& Global.allCatURL
											.containsKey(catName)) {
								baseCategaryURL = Global.allCatURL.get(catName);
							}
							// Income category names carry their own icon reference and are used as
							// the URL directly.
							if (catName
									.contains("incomeCategoryIcon")) {
								baseCategaryURL = catName;
							}
							JSONObject innerObj = tempArray.getJSONObject(s);
							innerObj.put("categoryURL",
									baseCategaryURL);

							jCatArray.put(innerObj);
							item.category = String.valueOf(jCatArray);
							jCatArray.remove(s);
							tempCatArray.put(innerObj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// selectedacctypes is a comma-separated list defaulting to "Personal"; items
					// outside it never match.
					String setting = settings.getString("selectedacctypes",
							"Personal");
					ArrayList<String> acctTypes = new ArrayList<String>(
							Arrays.asList(setting.split(",")));

					// A search for "tax" selects items with a non-zero tax instead of matching a
					// category.
					if ("tax".equalsIgnoreCase(mSearchString.toLowerCase())
							&& acctTypes.contains(item.accounttype)) {

						// Only the literal values "", "0", "00" and "0.00" count as no tax.
						if (item.tax.toLowerCase().equalsIgnoreCase("")
								|| item.tax.toLowerCase().equalsIgnoreCase("0")
								|| item.tax.toLowerCase().equalsIgnoreCase(
										"0.00")
								|| item.tax.toLowerCase().equalsIgnoreCase("00")) {

						} else {
							mTempReceiptList.add(item);
						}

					} else if (catName.equalsIgnoreCase(mSearchString
							.toLowerCase())
							&& acctTypes.contains(item.accounttype)) {
						mTempReceiptList.add(item);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			FragmentViewContainer.mngfarg.finishRefreshProgresh();

			if (mSearchString == null
					|| mSearchString.trim().equals("")
					|| mSearchString.trim().length() < 2) {

			} else {
				if (mTempReceiptList.size() > 0) {
					// Category-based results are complete, so further paging is stopped.
					endReached = true;
					lastDate = mTempReceiptList
							.get(mTempReceiptList.size() - 1).date;
					mReceiptList.addAll(addHeader(true, mTempReceiptList));
					if ((displayHeight > 320)
							&& (getOrientatinInt() == Configuration.ORIENTATION_LANDSCAPE)) {
						showEditReceipt();
						container.findViewById(R.id.searchlistlayout)
								.setVisibility(View.VISIBLE);
						container.findViewById(R.id.fab).setVisibility(
								View.VISIBLE);

						if (mReceiptList.get(1).headername == null) {
							mInboxListView.performItemClick(
									mInboxListView,
									1,
									mInboxListView
											.getItemIdAtPosition(1));
							mCurrentInboxItem = mReceiptList.get(1);
						} else if (mReceiptList.get(2).headername == null) {
							mInboxListView.performItemClick(
									mInboxListView,
									2,
									mInboxListView
											.getItemIdAtPosition(2));
							mCurrentInboxItem = mReceiptList.get(2);
						}
					}
					// The footer is always removed here, unlike in LocalSearch.
					mInboxListView.removeFooterView(mFooterView);
					mInboxAdaptor.notifyDataSetChanged();
				}
			}

			super.onPostExecute(null);
		}

	}

}
