package com.melleria.numr.scanreceipt;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.melleria.numr.dropbox.DBRoulette;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptDetailCrop {
	public static String date;
	TextView Date;
	SimpleDateFormat dfDate = new SimpleDateFormat("dd-MMM-yyyy kk:mm:ss", java.util.Locale.US);
	View layout;
	public String receiptImagePath = "", receiptId = "";
	public InboxItem mCurrentInboxItem = null;
	String receiptimageSDcardpath = "";
	View container = null;
	Context mcontext = null;
	boolean autoUpdateCategory = true;

	public JSONObject getBasicReceiptJson() {
		SharedPreferences pref = mcontext.getSharedPreferences("Settings", 0);
		// A trailing comma is dropped and any other comma is read as the decimal point, so "4,50"
		// becomes "4.50". An empty tax counts as zero.
		String tax = StringUtils.removeEnd(((EditText) (container.findViewById(R.id.textView8))).getText().toString().trim(), ",");
		tax = tax.replace(",", ".");
		if (tax.equals(""))
			tax = "0.00";
		// Unlike tax, an empty total gets no default. It fails to parse further down and is stored
		// as "0.0".
		String Total = StringUtils
				.removeEnd(((EditText) (container.findViewById(R.id.textView9))).getText().toString().trim(), ",");
		Total = Total.replace(",", ".");
		JSONObject obj = new JSONObject();
		try {
			obj.put("receiptid", receiptId);
			if (mCurrentInboxItem != null && mCurrentInboxItem.localid != null) {
				obj.put("localid", mCurrentInboxItem.localid);
			}

			String roleName = pref.getString("RoleName", "");

			// An existing item keeps the status shown on screen. A new receipt goes to "Review"
			// for the EMPLOYEE role and is "Approved" for any other role, including none.
			if (mCurrentInboxItem != null) {
				mCurrentInboxItem.receiptStatus = ((TextView) (container.findViewById(R.id.status_value))).getText()
						.toString();
				obj.put("receiptStatus", mCurrentInboxItem.receiptStatus);
			} else if (!roleName.equals("") && roleName.equals("EMPLOYEE")) {
				obj.put("receiptStatus", "Review");
			} else {
				obj.put("receiptStatus", "Approved");
			}

			String accounttype = ((TextView) (container.findViewById(R.id.account))).getText().toString();
			// The value has the form "table,name:id". If the lookup throws, the account type falls
			// back to the item's stored type, or to the default account setting ("Personal" if
			// unset).
			try {
				obj.put("accountType", Global.getAccTableName(accounttype) + "," + accounttype + ":"
						+ Global.getAccTypeId(accounttype));
			} catch (Exception e) {

				if (mCurrentInboxItem != null) {
					obj.put("accountType", mCurrentInboxItem.accounttype);
				} else {
					obj.put("accountType", pref.getString("Default Business or Travel Account", "Personal"));
				}

			}

			obj.put("currency", "" + ((TextView) (container.findViewById(R.id.currency))).getText().toString());
			// Double quotes become single quotes here and in the retailer name.
			obj.put("notes", ((EditText) (container.findViewById(R.id.textView3))).getText().toString()
					.replace('"', '\''));
			// Setting receipt Image
			if (receiptImagePath != null && !receiptImagePath.equals("")) {
				obj.put("receiptUrl", receiptImagePath);
				receiptimageSDcardpath = receiptImagePath;
			} else if (mCurrentInboxItem != null && !mCurrentInboxItem.receiptUrl.trim().equals("")) {
				obj.put("receiptUrl", mCurrentInboxItem.receiptUrl);
				receiptimageSDcardpath = mCurrentInboxItem.receiptUrl;

				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						boolean backtodropbox = false;
						SharedPreferences pref = mcontext.getSharedPreferences("Settings", 0);

						// PLUS or PRO plans upload when the auto backup setting is "dropbox",
						// which is also its default. A FREE plan uploads only while the one-time
						// flag is set, and the flag is cleared here so later saves do not upload
						// again.
						if ((pref.getString("planType", "FREE").contains("PLUS") || pref
								.getString("planType", "FREE").contains("PRO"))
								&& pref.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox")) {
							backtodropbox = true;
						} else if (pref.getString("planType", "FREE").contains("FREE")
								&& ReceiptDetail.freeuserselectedautobackup) {
							backtodropbox = true;
							ReceiptDetail.freeuserselectedautobackup = false;

						}
						// The upload also needs a connection and a logged-in Dropbox session. It
						// runs after this method has returned, so it reads the item's URL at that
						// later time.
						if (Global.dc.isConnectingToInternet() && DBRoulette.mLoggedIn && backtodropbox
								&& mCurrentInboxItem.receiptUrl != null && !mCurrentInboxItem.receiptUrl.equals("")) {
							try {
								Global.uploadImagetoDropbox(mCurrentInboxItem.receiptUrl);
							} catch (IOException e) {

								e.printStackTrace();
							}
						}

					}
				});
				thread.start();
			}

			// An existing item keeps its saved coordinates. A new receipt takes the listener's
			// current values, and isgpsprogress "true" marks them as possibly not yet final.
			if (mCurrentInboxItem != null) {
				obj.put("latitude", mCurrentInboxItem.latitude + "");
				obj.put("longitude", mCurrentInboxItem.longitude + "");
				obj.put("isgpsprogress", "false");
			} else {
				Global.getInstance().enableLocationService();
				Log.e("", "Location:latitude receipt detail" + MyLocationListener.latitude + "long:" +
						MyLocationListener.longitude);
				obj.put("latitude", MyLocationListener.latitude + "");
				obj.put("longitude", MyLocationListener.longitude + "");
				obj.put("isgpsprogress", "true");
			}

			// Date ...
			try {

				// The date is parsed in the device's default time zone and re-emitted in GMT. On a
				// UTC+2 device, "05-Mar-2020 10:00:00" is sent as "05-Mar-2020 08:00:00". With kk
				// the midnight hour is written as 24.
				Date d = dfDate.parse(((TextView) (container.findViewById(R.id.date))).getText().toString().trim());
				SimpleDateFormat sdfr = new SimpleDateFormat("dd-MMM-yyyy kk:mm:ss", java.util.Locale.US);
				sdfr.setTimeZone(TimeZone.getTimeZone("GMT0"));
				obj.put("receiptDate", sdfr.format(d));
			} catch (ParseException e1) {

				e1.printStackTrace();
				// The second attempt accepts the Date.toString() form. If both attempts fail,
				// receiptDate is left out.
				try {

					Date d = new SimpleDateFormat("EEE MMM dd kk:mm:ss z yyyy", java.util.Locale.US).parse(((TextView) (container
							.findViewById(R.id.date))).getText().toString().trim());
					SimpleDateFormat sdfr = new SimpleDateFormat("dd-MMM-yyyy kk:mm:ss",
							java.util.Locale.US);
					sdfr.setTimeZone(TimeZone.getTimeZone("GMT0"));
					obj.put("receiptDate", sdfr.format(d));
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			// tips values

			try {

				// Tips are sent only while the tips row is visible and not empty. A non-numeric
				// value is swallowed and leaves no "tips" key.
				LinearLayout tipsview = (LinearLayout) ((container.findViewById(R.id.tipsview)));
				if (tipsview.getVisibility() == View.VISIBLE) {
					String tips = ((EditText) (container.findViewById(R.id.tips))).getText().toString();
					if (!tips.equalsIgnoreCase("")) {
						obj.put("tips", String.format(java.util.Locale.US, "%.2f", Double.valueOf(tips)));
					}
				}

			} catch (Exception e1) {

				e1.printStackTrace();
			}

			obj.put("userPID", MainActivity.sUserPID);

			obj.put("paymentMode",
					""
							+ ((TextView) (container.findViewById(R.id.paymenttype))).getText()
									.toString());
			obj.put("paymentModeID",
					""
							+ ((TextView) (container.findViewById(R.id.paymenttype_ID))).getText()
									.toString());

			try {

				// Formatting with Locale.US keeps a dot separator whatever the device locale. An
				// unparsable tax is stored as "0.0".
				obj.put("tax", "" + String.format(java.util.Locale.US, "%.2f", Double.valueOf(tax)));
			} catch (Exception e) {
				obj.put("tax", "" + String.valueOf(Double.valueOf(0)));
			}
			try
			{
				String defCurrency = pref.getString("Default Currency", "USD");
				String rec_curncy = ((TextView) (container.findViewById(R.id.currency))).getText().toString();

				// Online, the total always has two decimals. Offline it is plain Double text, so
				// 12.5 stays "12.5".
				if (Global.dc.isConnectingToInternet())
				{
					if (pref.getBoolean("isautoexchangeenable", true))
					{

						obj.put("total", String.format(java.util.Locale.US, "%.2f", Double.valueOf(Total)));
						obj.put("currency", "" + ((TextView) (container.findViewById(R.id.currency))).getText().toString());
		
						
					} else
					{
						obj.put("total", String.format(java.util.Locale.US, "%.2f", Double.valueOf(Total)));
						obj.put("currency", "" + ((TextView) (container.findViewById(R.id.currency))).getText().toString());

					}
				}
				else
				{
					obj.put("total", "" + Double.valueOf(Total));
					obj.put("currency", "" + ((TextView) (container.findViewById(R.id.currency))).getText().toString());
				}
			} catch (Exception e)
			{
				obj.put("total", "" + String.valueOf(Double.valueOf(0)));
				obj.put("currency", "" + ((TextView) (container.findViewById(R.id.currency))).getText().toString());
			}

			obj.put("retailer", ((AutoCompleteTextView) (container.findViewById(R.id.textView2))).getText()
					.toString().trim().replace('"', '\''));
			
		} catch (JSONException e) {

			e.printStackTrace();
		}

		// The tips field is read again here. That is safe only because "tips" exists only after
		// the same text parsed earlier.
		try {
			// Set also receiptitems
			JSONArray items = new JSONArray();
			JSONObject singleitem = new JSONObject();
			double tips = 0.0d;
			if (obj.has("tips")) {
				tips = Double.valueOf(((EditText) container.findViewById(R.id.tips)).getText().toString().trim());
			}

			singleitem.put("Category", ((TextView) container.findViewById(R.id.category)).getText().toString());
			singleitem.put("CategoryId",
					URLEncoder.encode(((TextView) container.findViewById(R.id.categoryid)).getText().toString()));
			singleitem.put("categoryURL", ((TextView) container.findViewById(R.id.categoryURL)).getText().toString());
			// The main item gets what is left of the total. For example, total 50.00, tax 4.00 and
			// tips 6.00 give a price of "40.00".
			singleitem.put("price", String.format(java.util.Locale.US, "%.2f",
					Double.valueOf(obj.getString("total")) - Double.valueOf(obj.getString("tax")) - tips));
			singleitem.put("name", "");
			singleitem.put("id", "1");
			items.put(singleitem);
			try {
				if (obj.has("tips")) {
					JSONObject immdodricatid = new JSONObject();
					// Category entries look like "name=url~id". The first one named "Tips"
					// (ignoring case) becomes item "2". For example, "Tips=u~7" gives CategoryId
					// "7" and categoryURL "u". If no entry matches, only the single item is sent.
					for (int i = 0; i < Global.mCategoryItem.length; ++i) {
						String categoryvalue = Global.mCategoryItem[i][0];
						String cat_name = categoryvalue.split("=")[0];
						String str = cat_name.split("=")[0];
						if (str.equalsIgnoreCase("Tips")) {
							String categoryname = Global.mCategoryItem[i][0].split("=")[1];
							immdodricatid.put("price", obj.getString("tips"));
							immdodricatid.put("Category", cat_name.split("=")[0]);
							immdodricatid.put("CategoryId", categoryname.split("~")[1]);
							immdodricatid.put("categoryURL", categoryname.split("~")[0]);
							immdodricatid.put("name", "Tips");
							immdodricatid.put("id", "2");
							items.put(immdodricatid);
							break;
						}
					}

				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			// If anything above throws, everything from here on is skipped. The receipt then has
			// no items, and the retailer is not remembered for auto-completion.
			obj.put("receiptitems", items);

			// Remember the retailer and its category for auto-completion

			String retailername = obj.getString("retailer");
			if (!Global.RetailerLogoHolder.containsKey(retailername))
				Global.RetailerLogoHolder.put(retailername, "");
			JSONObject map = new JSONObject();
			map.put("value", singleitem.get("Category"));
			map.put("id", singleitem.get("CategoryId"));
			map.put("iconURL", singleitem.get("categoryURL"));
			
			// The last category saved for a retailer replaces any earlier one. This is what the
			// retailer auto-completion later applies.
			Global.retailerWithCategory.put(retailername, map);
			ScanAndUpload.ocredTotal = obj.getString("total");
			ScanAndUpload.ocredRetailer = obj.getString("retailer");
			ScanAndUpload.ocredTax = obj.getString("tax");
		} catch (Exception e1) {

			e1.printStackTrace();
		}

		
		return obj;
	}

	/**
	 * The tips row is shown only for category names containing "Restaurants", and the match is
	 * case-sensitive.
	 */
	void enableTips(String categoryname, View container) {
		try {

			if (!categoryname.contains("Restaurants")) {
				((LinearLayout) (container.findViewById(R.id.tipsview))).setVisibility(View.GONE);
				((TextView) (container.findViewById(R.id.sepTips))).setVisibility(View.GONE);
			} else {
				((LinearLayout) (container.findViewById(R.id.tipsview))).setVisibility(View.VISIBLE);
				((TextView) (container.findViewById(R.id.sepTips))).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Sets the click listener for the arrow that shows or hides the extra
	 * fields of the detail screen.
	 */
	public void setOnclickForMoreLess() {
		// The screen starts collapsed. The tag "less" marks the collapsed state, and "more" marks
		// the expanded state.
		final View morelesscontent = (View) container.findViewById(R.id.morecontent);
		morelesscontent.setVisibility(View.GONE);
		final ImageView moreless = (ImageView) container.findViewById(R.id.imageView3);
		moreless.setTag("less");
		moreless.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getTag().toString().equals("less")) {
					morelesscontent.setVisibility(View.VISIBLE);
					moreless.setImageResource(R.drawable.arrow_grey_up);
					moreless.setTag("more");
					Context m_context = container.getContext();
					SharedPreferences pref = m_context.getSharedPreferences("Settings", 0);
					String roleName = pref.getString("RoleName", "");

					// This check runs again on every expand. ACCOUNTANT gets a relabeled row and
					// no account row, and every other role sees the account row.
					if (!roleName.equals("") && roleName.equals("ACCOUNTANT")) {
						((TextView) (container.findViewById(R.id.TextView03))).setText("Travel Type");
						container.findViewById(R.id.accountrow).setVisibility(View.GONE);
						container.findViewById(R.id.sepAc).setVisibility(View.GONE);
					} else {
						container.findViewById(R.id.accountrow).setVisibility(View.VISIBLE);
						container.findViewById(R.id.sepAc).setVisibility(View.VISIBLE);
					}
				} else {
					morelesscontent.setVisibility(View.GONE);
					moreless.setImageResource(R.drawable.arrow_grey_down);
					moreless.setTag("less");
				}
			}
		});
	}

	public void setRetailerAutoCompletion(final Context m_Context, final View containers) {
		((AutoCompleteTextView) (containers.findViewById(R.id.textView2)))
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						// The check runs on losing focus. The pattern matches an empty retailer
						// too, and the error only toggles visibility without blocking the save.
						if (!hasFocus) {
							TextView error = (TextView) containers.findViewById(R.id.error);
							EditText retailer = ((EditText) v);
							Pattern p1 = Pattern.compile("^[a-zA-Z0-9.'_&\\-\\s]*$");
							Matcher m1 = p1.matcher(retailer.getText());
							if (!m1.matches()) {
								error.setVisibility(View.VISIBLE);
								error.setText("Only  special characters like & . ' _ -  and spaces are allowed in retailer.");
							} else {
								error.setVisibility(View.GONE);
							}
						}

						// The suggestions are rebuilt on each focus from the known retailer names,
						// so retailers saved since the last focus appear.
						if (hasFocus && Global.RetailerLogoHolder != null) {
							String favorites[] = null;
							Object[] tempArray = Global.RetailerLogoHolder.keySet().toArray();
							favorites = (String[]) Arrays.asList(tempArray).toArray(new String[tempArray.length]);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_Context,
									R.layout.singlecategory_text, R.id.item, favorites);
							final AutoCompleteTextView actv = (AutoCompleteTextView) (container
									.findViewById(R.id.textView2));
							actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

									String selectedretailer = ((AutoCompleteTextView) (containers
											.findViewById(R.id.textView2))).getText().toString().trim();
									if (Global.retailerWithCategory != null
											&& Global.retailerWithCategory.has(selectedretailer)) {
										// Picking a known retailer copies its remembered category
										// into the main fields, but only while autoUpdateCategory
										// is set.
										if (autoUpdateCategory) {
											JSONObject info;

											try {
												info = Global.retailerWithCategory.getJSONObject(selectedretailer);
												String catm = info.getString("value");
												String cati = info.getString("id");
												String caturl = info.getString("iconURL");
												if (containers.findViewById(R.id.category) != null) {
													enableTips(catm, containers);
													((TextView) (containers.findViewById(R.id.category))).setText(catm);
													((TextView) (containers.findViewById(R.id.categoryid)))
															.setText(cati);
													((TextView) (containers.findViewById(R.id.categoryURL)))
															.setText(caturl);
													LinearLayout tableLayout = (LinearLayout) containers
															.findViewById(R.id.tablerlayout);
													if (tableLayout != null) {
														// The first and last children of the table are
														// skipped. Only rows that contain a category field
														// are updated.
														for (int k = 1; k <= tableLayout.getChildCount() - 2; k++) {

															if ((TextView) tableLayout.getChildAt(k).findViewById(
																	R.id.categoryedittextintable) != null) {
																((TextView) tableLayout.getChildAt(k).findViewById(
																		R.id.categoryedittextintable)).setText(catm);
																((TextView) tableLayout.getChildAt(k).findViewById(
																		R.id.categoryedittextintableID)).setText(cati);
																((TextView) tableLayout.getChildAt(k).findViewById(
																		R.id.categoryedittextintableURL))
																		.setText(caturl);
															}
														}
													}

												}
												if (containers.findViewById(R.id.categoryedittextintable) != null) {
													((TextView) (containers.findViewById(R.id.categoryedittextintable)))
															.setText(catm);
													((TextView) (containers
															.findViewById(R.id.categoryedittextintableID)))
																	.setText(cati);
													((TextView) (containers
															.findViewById(R.id.categoryedittextintableURL)))
																	.setText(caturl);

												}

											} catch (JSONException e) {

												e.printStackTrace();
											}
										}
									}
								}
							});

							actv.setAdapter(adapter);
						}

					}

				});
		((AutoCompleteTextView) (containers.findViewById(R.id.textView2))).addTextChangedListener( new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence seq, int order1, int order2, int order3)
			{
				// sync data
				ScanAndUpload.ocredRetailer = ((AutoCompleteTextView) (containers.findViewById(R.id.textView2))).getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{
			}
		});

	}
}
