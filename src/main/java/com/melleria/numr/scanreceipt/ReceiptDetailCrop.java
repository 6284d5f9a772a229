/*
 * Backs a receipt entry screen. It fills the currency, payment method, account, status, date and
 * category fields of a container view and wires a picker or dialog to each. It also turns those
 * fields into the receipt JSON that getBasicReceiptJson returns. setContainerContext must run
 * first, because almost every method reads the container and mcontext fields it stores. The
 * category chooser shares the items table, the al list, the MyAdaptor adapter, the inflated layout
 * and mCategoryPopUpDialog across setCategoryChoseAlert, restoredefaultcat,
 * showQuickAccessCategories, CategorySearch, readsdcardcategoryjson and the add dialogs, which end
 * in the AddCategory server task. The three date pickers share the Calendar c and the alert field,
 * and features are gated by the "planType", "RoleName" and backup entries of the "Settings"
 * preferences.
 */
package com.melleria.numr.scanreceipt;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewSwitcher;
import com.facebook.appevents.AppEventsLogger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melleria.numr.dropbox.DBRoulette;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills and wires the currency, payment method and account fields of a receipt detail view.
 * Defaults come from the "Settings" preferences and the lists come from Global.
 *
 * Suppresses the warning for reading LAYOUT_INFLATER_SERVICE through the mcontext instance instead
 * of through Context.
 */
@SuppressWarnings("static-access")
public class ReceiptDetailCrop {

	/**
	 * Static, so every instance shares one backup view. setAutoUploadlert replaces it at setup and
	 * again on every tap of the backup icon, and the close handler of its dialog reads dbr.data
	 * from whichever instance was created last.
	 */
	static DBRoulette dbr;

	/**
	 * Last date text shown by the two OCR pickers, in the "EEE, MMM dd yyyy" US pattern.
	 */
	String d ;
	/**
	 * Each date picker setup reassigns these to the buttons of its own inflated dialog, so they
	 * refer to the dialog built last.
	 */
	Button Cancel, ShowDatePicker, ShowTimePicker, Set, ReSet;
	TextView sc_date;
	static final int DATE_TIME_DIALOG_ID = 999;
	/**
	 * This field, entermaincategory and errorMessage survive across dialog rebuilds. That is how
	 * typed text and error messages reach the reopened dialog.
	 */
	String entersubcategory;
	/**
	 * Static flag raised when a user whose plan is not PRO taps the auto-exchange checkbox in the
	 * conversion dialog; the PRO path writes the preference instead.
	 */
	static boolean isfreeuserselectautoexchange = false;
	View layout;
	/**
	 * Static, so shared by every instance. initializeViewData sets it to the current time as
	 * "dd-MMM-yyyy kk:mm". For users who are not paid, the Set buttons of the two OCR pickers
	 * overwrite it with "dd/MM/yyyy kk:mm:ss" text, and those pickers parse it back when their row
	 * is tapped.
	 */
	public static String date;
	TimePicker TPic;
	DatePicker DPic;
	AlertDialog.Builder builder;
	/**
	 * Written by the OCR pickers: calender holds the date being shown, and startCalender holds the
	 * moment a picker fell back to the current time.
	 */
	Calendar startCalender = null, calender = null;
	/**
	 * Category limit chosen from the plan type inside the add dialogs. For a plan matching none of
	 * the listed names it keeps its previous value, starting at 0.
	 */
	int appendCount = 0;
	/**
	 * Shared by all three date pickers. It starts at the moment this object is built. Set copies
	 * the picker values into it, and a tap on the date row reloads it from the shown text, so it
	 * carries the last chosen date from one dialog to the next.
	 */
	Calendar c = Calendar.getInstance();
	SimpleDateFormat sdf;
	/**
	 * Text view holding the full date in dfDate's pattern; getBasicReceiptJson and showErrorView
	 * read the date back from the same view id.
	 */
	TextView Date;
	/**
	 * result is overwritten by getJson on each call and is what that method returns.
	 */
	String day, report = "", result = "";
	ListView list = null;
	/**
	 * Category table: each row starts with a parent entry and continues with its children, every
	 * entry a "name=URL~ID" string. It points at Global.mCategoryItem once that is loaded.
	 */
	String[][] items = null;
	/**
	 * Created by setCategoryChoseAlert. restoredefaultcat, readsdcardcategoryjson, CategorySearch
	 * and DownloadImage call notifyDataSetChanged on it, so that method must run before any of
	 * them.
	 */
	MyAdaptor adaptor = null;
	/**
	 * Rows behind the category list. Several methods assign a new list instead of changing this
	 * one. That works because MyAdaptor reads the field on every call, as long as
	 * notifyDataSetChanged follows the swap.
	 */
	ArrayList<CategoryOption> al = null;
	/**
	 * Search results are built on CategorySearch's background thread and copied into al only in
	 * onPostExecute, so the search never changes al off the UI thread.
	 */
	ArrayList<CategoryOption> categoryitemal = null;
	AlertDialog.Builder dialog;
	/**
	 * The category dialog now shown. The text watcher and CategorySearch enable and disable its
	 * positive button, so both need the dialog to exist; it does once the click handler reaches
	 * its last lines.
	 */
	AlertDialog mCategoryPopUpDialog = null;
	/**
	 * Raised by one by each DownloadImage before it runs.
	 */
	int loadcount = 0;
	/**
	 * Kept as a field because the subcategory dialog's Yes handler reads the entered text from it
	 * after addsubcategory has returned.
	 */
	View addsubcategorylayout;
	private ViewSwitcher switcher;

	/**
	 * Date-time dialog of whichever picker was set up last. The Set, Cancel and row handlers of
	 * every picker refer to this field, not to their own dialog.
	 */
	AlertDialog alert = null;

	SharedPreferences settings;
	/**
	 * Written by convertCurrency from the "Default Currency" preference before each conversion.
	 */
	String defaultcurrency = null;
	 /**
	  * receiptImagePath is a local image file set by setReceiptImage. The camera button deletes
	  * that file, and getBasicReceiptJson prefers it over the stored receipt URL. receiptId is
	  * sent as "receiptid".
	  */
	 public String receiptImagePath = "", receiptId = "";
     /**
      * Set when an existing receipt is being edited. When it is null, the status, location, image
      * and date handling fall back to defaults for a new receipt.
      */
     public InboxItem mCurrentInboxItem = null;
	 /**
	  * Category click listener built by setCategoryChoseAlert. The view it is attached to is the
	  * one that receives the chosen category, as arg0 in that handler.
	  */
	 View.OnClickListener ocl = null;
	 String status = "Finish";

	 /**
	  * Typed main category name. addmaincategory clears it on a fresh open, and addsubcategory
	  * uses it as the parent name when it reopens after an error.
	  */
	 String entermaincategory = "";
		/**
		 * "kk" is the 1-24 hour, so a time of 00:15 formats as "24:15".
		 *
		 * Locale.US keeps "MMM" month abbreviations in English whatever the device locale. "kk" is the
		 * 1 to 24 hour field.
		 */
		java.text.SimpleDateFormat dfDate = new java.text.SimpleDateFormat("dd-MMM-yyyy kk:mm:ss", java.util.Locale.US);

	 /**
	  * A non-empty value means the add dialog is being rebuilt to show this error. Each add dialog
	  * clears it once it has shown it, so the next validation starts empty.
	  */
	 String errorMessage = "";
	 /**
	  * finalcategory is the name AddCategory sends: the bare parent for a new category, or
	  * "Parent::Child" for a new subcategory.
	  */
	 String selectedmaincategory = "",finalcategory = "";
	 /**
	  * Image path recorded by getBasicReceiptJson. ServerCall with index 7 clears it after warning
	  * that the image won't be backed up.
	  */
	 String receiptimageSDcardpath = "";
	 View container = null;
	 Context mcontext = null;
	 /**
	  * True until the user confirms a category with Set in the category dialog. After that,
	  * picking a retailer from auto-completion no longer overwrites the category.
	  */
	 boolean autoUpdateCategory = true;
	 /**
	  * Marks that the pending subcategory error came from checks on this device; only then does
	  * the reopened field get the red background.
	  */
	 boolean subcategoryclientside = false;
	/**
	 * Entry point: stores the view and context that the other methods use, then fills the default
	 * values. Call it before any other setup method.
	 */
	public void setContainerContext(View container,Context mcontext)
	{
		this.container = container;
		this.mcontext = mcontext;

		initializeViewData();
	}


	/**
	 * Fills the default date, currency, payment method and account. When the payment and account
	 * lookups are still missing after one reload, it logs in again in the background if online and
	 * fills the payment ID and account once that finishes; offline, it shows a no-internet toast.
	 */
	public void initializeViewData()
	{
		
		// Unlike dfDate, this pattern has no seconds, and the result goes to the static date
		// field, not to any view.
		SimpleDateFormat df = new SimpleDateFormat(
				"dd-MMM-yyyy kk:mm",Locale.US);
		Date date = Calendar.getInstance().getTime();
		String defaultDate = df.format(date);
	
		this.date = defaultDate;
		
		// Mode 0 is MODE_PRIVATE; every method here reads the same "Settings" file.
		settings = mcontext.getSharedPreferences(
				"Settings", 0);
		TextView currencytxtview = (TextView) container
				.findViewById(R.id.currency);

		// Currency and payment name are set from preferences before any lookup, so they show even
		// when the branch below can't fill the ID and account.
		currencytxtview
				.setText(settings.getString("Default Currency", "USD"));
		TextView pymnttyp = (TextView) container.findViewById(R.id.paymenttype);

		String strPymtType = settings.getString("Default Payment Method",
				"CreditCard");
		pymnttyp.setText(strPymtType);
		// Lookups are loaded lazily; a map still null after this reload sends the code down the
		// login path below.
		if ((Global.payModeTypeID == null) || (Global.accTypes == null)) {
			Global.updateValues();
		}
		if ((Global.payModeTypeID != null) && (Global.accTypes != null)) {
			TextView pymnttypID = (TextView) container
					.findViewById(R.id.paymenttype_ID);
			// The hidden paymenttype_ID view gets the ID that Global.payModeTypeID maps to the
			// default payment name; getBasicReceiptJson sends it as "paymentModeID".
			pymnttypID.setText(Global.payModeTypeID.get(settings.getString(
					"Default Payment Method",
					"CreditCard")));

			TextView accTxtview = (TextView) container
					.findViewById(R.id.account);
			accTxtview
					.setText(settings.getString("Default Business or Travel Account", "Personal"));
		} else {
			// Global.getInstance().setContext runs when Global.dc is still null, before the
			// connectivity check on the next line reads Global.dc.
			if(Global.dc == null)
			{
				Global.getInstance().setContext(mcontext);
			}
			if (Global.dc.isConnectingToInternet()) {
				// Log in again to load the payment and account types, then fill the fields
				AsyncTask<String, String, String> aTask = new AsyncTask<String, String, String>() {
					String result = "";
					android.app.ProgressDialog dialog = null;

					protected void onPreExecute() {
						dialog = android.app.ProgressDialog.show(mcontext, "",
								"Please wait", true);
						dialog.show();

						super.onPreExecute();
					}

					@Override
					protected String doInBackground(String... params) {
						// The result field stays empty; onPostExecute ignores it and reads
						// Global.payModeTypeID afresh after the login.
						Global.doLoginCall();
						return result;
					}

					protected void onPostExecute(final String result) {
						if (dialog != null) {
							if (dialog.isShowing())
								dialog.dismiss();
						}

						TextView pymnttypID = (TextView) container
								.findViewById(R.id.paymenttype_ID);
						pymnttypID.setText(Global.payModeTypeID.get(settings.getString(
								"Default Payment Method",
								"CreditCard")));

						TextView accTxtview = (TextView) container
								.findViewById(R.id.account);
						accTxtview
								.setText(settings.getString("Default Business or Travel Account", "Personal"));
					}

				};
				aTask.execute();
			} else {
				// Offline, only the currency and payment name set above remain; the ID and account
				// views keep their layout text.
				Toast.makeText(
						mcontext,
						mcontext.getResources().getString(
								R.string.txt_errormsg_nointernet),
						Toast.LENGTH_LONG).show();
			}
		}
	}
	 
	// Account type alerts
	public void showAccountAlert(final Context m_Context,final View containers){
		((LinearLayout) containers.findViewById(R.id.accountlayout)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Runs at tap time, not at setup, so it picks up lookups loaded later. With the
				// lookups present the dialog opens at once. Otherwise the login task below loads
				// them first and opens the same dialog from onPostExecute.
				if ((Global.payModeTypeID == null) || (Global.accTypes == null)) {
					Global.updateValues();
				}
				if ((Global.payModeTypeID != null) && (Global.accTypes != null)) {
					// The choice list is copied from Global.accTypes on every tap, so it follows
					// the latest lookup.
					final CharSequence[] items = new CharSequence[Global.accTypes
							.size()];
					Global.accTypes.toArray(items);
				
					final SharedPreferences settings = m_Context.getSharedPreferences(
							"Settings", 0);
					
					// Only paid plans may choose another account type
					if (!settings.getString("planType", "FREE")
							.equals("FREE")
							&& !settings
									.getString("planType", "FREE")
									.equals("BASIC")
							&& !settings
									.getString("planType", "FREE")
									.equals("BUSINESSBASIC")
							&& !settings
									.getString("planType", "FREE")
									.equals("BUSINESSFREE"))

					{
						
						// Reached for any plan other than FREE, BASIC, BUSINESSBASIC and
						// BUSINESSFREE. For example, "PLUS" or "PRO" opens the picker, while
						// "BASIC" gets the upgrade prompt below.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								m_Context);
						builder.setTitle("Account Type");
						// The checked row is the index of the current account text in the list.
						// indexOf returns -1 when the text is not found, and -1 leaves no row
						// checked.
						builder.setSingleChoiceItems(items, java.util.Arrays
								.asList(items)
								.indexOf(
										((TextView) containers
												.findViewById(R.id.account))
												.getText()),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int item) {
										((TextView) containers
												.findViewById(R.id.account))
												.setText(items[item]);
										dialog.dismiss();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					} else {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								m_Context);
						builder.setTitle("Upgrade?");
						builder.setMessage("Choosing different Account types only for PLUS / PRO users. Do you want to Upgrade?");
						// Business plans get the string resource message in place of the default
						// text set just before.
						if (settings
								.getString("planType", "FREE")
								.equals("BUSINESSFREE")
								|| settings
										.getString("planType",
												"FREE")
										.equals("BUSINESSBASIC"))
							builder.setMessage(m_Context.getResources()
									.getString(
											R.string.alert_accounttype_onlyfor_business_paiduser));
						// The Yes label sits on the negative button and No on the positive one, so
						// this handler runs when the user agrees to upgrade.
						builder.setNegativeButton(
								m_Context.getResources().getString(
										R.string.btn_yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										if (Global.dc
												.isConnectingToInternet()) {
											Global.showUpgradeDialog(
													m_Context,
													"BASIC", "");
										} else {
											Toast.makeText(
													m_Context,
													"You are running in offline mode. Please make sure you have an internet connection and try again.",
													Toast.LENGTH_LONG).show();
										}

									}
								});
						builder.setPositiveButton(
								m_Context.getResources().getString(
										R.string.btn_no), null);
						// Trial accounts see a sign-up prompt instead, and the upgrade builder
						// prepared above is never shown for them.
						if (settings
								.getBoolean(
										"isTrialAccount",
										false)) {
							android.app.AlertDialog.Builder builder_exittrial = new AlertDialog.Builder(
									m_Context);
							builder_exittrial.setTitle("Caution");
							builder_exittrial
									.setMessage("Please Sign Up to Upgrade");
							builder_exittrial.setPositiveButton("Sign up",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0, int arg1) {
											Global.addEmail(m_Context);
										}
									});
							builder_exittrial.setNegativeButton("Cancel", null);
							builder_exittrial.create().show();
						} else {
							builder.create().show();
						}
						
					}

				}else{
					// Lookups still null after the reload: log in again, then build the dialog in
					// onPostExecute with the same plan rules.
					if (Global.dc.isConnectingToInternet()) {
						AsyncTask<String, String, String> aTask = new AsyncTask<String, String, String>() {
							String result = "";
							android.app.ProgressDialog dialog = null;

							protected void onPreExecute() {
								dialog = android.app.ProgressDialog.show(m_Context, "",
										"Please wait", true);
								dialog.show();

								super.onPreExecute();
							}

							@Override
							protected String doInBackground(String... params) {
								Global.doLoginCall();
								return result;
							}

							protected void onPostExecute(final String result) {
								if (dialog != null) {
									if (dialog.isShowing())
										dialog.dismiss();
								}
								final CharSequence[] items = new CharSequence[Global.accTypes
										.size()];
								Global.accTypes.toArray(items);
							
								
								final SharedPreferences settings = m_Context.getSharedPreferences(
										"Settings", 0);
								
								// Wrapped in a catch, so a failure after the login, such as
								// Global.accTypes still being null, prints a trace instead of
								// ending the app.
								try {
								if (!settings.getString("planType", "FREE")
										.equals("FREE")
										&& !settings
												.getString("planType",
														"FREE")
												.equals("BASIC")
										&& !settings
												.getString("planType",
														"FREE")
												.equals("BUSINESSBASIC")
										&& !settings
												.getString("planType",
														"FREE")
												.equals("BUSINESSFREE")) {

									AlertDialog.Builder builder = new AlertDialog.Builder(
											m_Context);
									builder.setTitle("Account Type");
									builder.setSingleChoiceItems(items, java.util.Arrays
											.asList(items)
											.indexOf(
													((TextView) containers
															.findViewById(R.id.account))
															.getText()),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog, int item) {
													((TextView) containers
															.findViewById(R.id.account))
															.setText(items[item]);
													dialog.dismiss();
												}
											});
									AlertDialog alert = builder.create();
									alert.show();
								} 
								else {

									AlertDialog.Builder builder = new AlertDialog.Builder(
											m_Context);
									builder.setTitle("Upgrade?");
									builder.setMessage("Choosing different Account types only for PLUS / PRO users. Do you want to Upgrade?");
									if (settings
											.getString("planType",
													"FREE")
											.equals("BUSINESSFREE")
											|| settings
													.getString("planType",
															"FREE")
													.equals("BUSINESSBASIC"))
										builder.setMessage(m_Context.getResources()
												.getString(
														R.string.alert_accounttype_onlyfor_business_paiduser));
									builder.setNegativeButton(
											m_Context.getResources().getString(
													R.string.btn_yes),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
													
													// Unlike the copy above, this one also logs an app
													// event when the prod boolean resource is true,
													// before the upgrade dialog.
													if (m_Context.getResources()
															.getBoolean(R.bool.prod)) {
														AppEventsLogger logger = AppEventsLogger
																.newLogger(m_Context);
														logger.logEvent("PURCHASE_FUTUREDATESELECT");
													}
													
													if (Global.dc
															.isConnectingToInternet()) {
														Global.showUpgradeDialog(
																m_Context,
																"BASIC", "");
													} else {
														Toast.makeText(
																m_Context,
																"You are running in offline mode. Please make sure you have an internet connection and try again.",
																Toast.LENGTH_LONG).show();
													}

												}
											});
									builder.setPositiveButton(
											m_Context.getResources().getString(
													R.string.btn_no), null);
									if (settings
											.getBoolean(
													"isTrialAccount",
													false)) {
										android.app.AlertDialog.Builder builder_exittrial = new AlertDialog.Builder(
												m_Context);
										builder_exittrial.setTitle("Caution");
										builder_exittrial
												.setMessage("Please Sign Up to Upgrade");
										builder_exittrial.setPositiveButton("Sign up",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface arg0, int arg1) {
														Global.addEmail(m_Context);
													}
												});
										builder_exittrial.setNegativeButton("Cancel", null);
										builder_exittrial.create().show();
									} else {
										builder.create().show();
									}
									
								}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

						};
						aTask.execute();
					} else {
						Toast.makeText(
								m_Context,
								m_Context.getResources().getString(
										R.string.txt_errormsg_nointernet),
								Toast.LENGTH_LONG).show();
					}
				
					
				}
			}
		});
	}
	
	
	

	/**
	 * Wires the currency row. After a new currency is chosen, a conversion into the default
	 * currency is started, except for PRO users who have turned auto exchange on.
	 */
	public void showCurrencyAlert(final Context m_Context,final View containers){
		
		final SharedPreferences settings = m_Context.getSharedPreferences(
				"Settings", 0);
		// getCurrencySymbol is called once at setup when Global.currencycodes is still null; the
		// click handler reads the codes only at tap time.
		if (Global.currencycodes == null) {
			
			Global.getCurrencySymbol(settings.getString(
					"Default Currency", "USD"));
		}
		

		((LinearLayout) containers.findViewById(R.id.currency_value))
		.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				final String[] items = Global.currencycodes;

				AlertDialog.Builder builder = new AlertDialog.Builder(
						m_Context);
				builder.setTitle("Currency");
				// Same checked-row rule as the account picker: an unknown current code gives -1
				// and no row is checked.
				builder.setSingleChoiceItems(items, java.util.Arrays
						.asList(items).indexOf(
								((TextView) containers
										.findViewById(R.id.currency))
										.getText()),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int item) {
								((TextView) containers
										.findViewById(R.id.currency))
										.setText(items[item]);

								dialog.dismiss();

								// PRO users with auto exchange enabled skip the conversion here
								if (settings
										.getString("planType", "FREE")
										.equals("PRO")) {

									if (!settings
											.getBoolean(
													"isautoexchangeenable",
													false)) {
										// The currency label is hidden and a spinner shown while
										// convertCurrency runs. Both branches of its onPostExecute
										// show the label again and hide the spinner.
										containers
												.findViewById(
														R.id.currency)
												.setVisibility(
														View.GONE);
										containers
												.findViewById(
														R.id.currencyprogressBar)
												.setVisibility(
														View.VISIBLE);
										new convertCurrency(
												containers,
												m_Context)
										.execute();

									}
								} else {
									// Plans other than PRO always get the conversion, whatever the
									// auto-exchange preference holds.
									containers
											.findViewById(R.id.currency)
											.setVisibility(View.GONE);
									containers
											.findViewById(
													R.id.currencyprogressBar)
											.setVisibility(View.VISIBLE);
									new convertCurrency(
											containers,
											m_Context)
									.execute();
								}

							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
	}
	// Payment method picker
	public void setPaymentMethodAlert(final Context m_Context,final View containers){
		((LinearLayout) containers.findViewById(R.id.paymentmethod))
		.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Names are copied from Global.payModeTypes on each tap, so the list follows the
				// latest lookup.
				final String[] items = Global.payModeTypes
						.toArray(new String[Global.payModeTypes.size()]);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						m_Context);
				builder.setTitle("Payment Method");
				builder.setSingleChoiceItems(items, java.util.Arrays
						.asList(items).indexOf(
								((TextView) containers
										.findViewById(R.id.paymenttype))
										.getText()),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int item) {
								((TextView) containers
										.findViewById(R.id.paymenttype))
										.setText(items[item]);
								// The name and its ID are set together so that paymenttype and
								// paymenttype_ID stay in step. The lookup map is reloaded first
								// when it is missing.
								if ((Global.payModeTypeID == null)
										|| (Global.accTypes == null)) {
									Global.updateValues();
								}
								((TextView) containers
										.findViewById(R.id.paymenttype_ID))
										.setText(Global.payModeTypeID
												.get(items[item]));

								dialog.dismiss();

							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	
	/**
	 * Decoded logo bitmaps keyed by logo URL. MyAdaptor fills it, and both the adapter and
	 * showQuickAccessCategories read from it.
	 */
	MemoryCache memoryCache = new MemoryCache();
	
	/**
	 * One row of a category list. Rows start collapsed, with a right arrow for parents and an
	 * unchecked radio icon for children.
	 *
	 * category holds a raw "name=URL~ID" entry or one of the action labels. isExpanded is set only
	 * on the parent whose children are showing.
	 */
	class CategoryOption{
		String category;
		boolean isParent = false;
		boolean isExpanded = false;
		/**
		 * restoredefaultcat swaps this to the down arrow on the one expanded parent, and MyAdaptor
		 * draws whatever this field holds.
		 */
		int parentimage = R.drawable.arrow_right_black;
		int childimage = android.R.drawable.radiobutton_off_background;
	}


    /**
     * Sets the backup icon from the "Auto BackUp" preference and makes it a toggle. Plans
     * containing PLUS or PRO switch the saved preference and send the defaults to the server. Free
     * plans switch an in-memory flag. Every tap made while online ends in the connection dialog.
     */
    public void setAutoUploadlert(final Context mContext) {

        final SharedPreferences settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        dbr = new DBRoulette(mContext,"ReceiptDetail");
        dbr.setBackUpOption("dropbox");

        // The icon is shown selected only when the preference says dropbox and dbr.data equals the
        // disconnect_dropbox string; in that case the preference is also written back as
        // "Dropbox".
        if(settings.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox")) {
            if(!dbr.data.equals(mContext.getResources().getString(R.string.disconnect_dropbox))) {
                ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_manual);
            } else {
                ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_selected);
                ((ImageView)container.findViewById(R.id.gdrive)).setBackgroundResource(R.drawable.drive_unselected);
                editor.putString("Auto BackUp", "Dropbox");
                editor.commit();
            }
        } else {
            ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_manual);
        }

        container.findViewById(R.id.dropbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // A fresh DBRoulette is built on every tap, so the dialog below shows a new view
                // and the static dbr is replaced.
                if(Global.dc.isConnectingToInternet()) {

                    dbr = new DBRoulette(mContext,"ReceiptDetail");
                    dbr.setBackUpOption("dropbox");

                    final SharedPreferences.Editor editor = settings.edit();

                    // contains is a substring test, so "BUSINESSPLUS" and "ACCOUNTANTPRO" pass as
                    // well as "PLUS" and "PRO".
                    if(settings.getString("planType", "FREE").contains("PLUS") || settings.getString("planType", "FREE").contains("PRO")) {

                        // The two reads use different defaults, so a missing key matches the first
                        // test and counts as no backup: the tap then selects the icon and stores
                        // "Dropbox". A stored "Google Drive" also switches to "Dropbox".
                        if(settings.getString("Auto BackUp", "None").toLowerCase().equals("none") || settings.getString("Auto BackUp", "Google Drive").toLowerCase().equals("google drive")) {
                            ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_selected);
                            ((ImageView)container.findViewById(R.id.gdrive)).setBackgroundResource(R.drawable.drive_unselected);
                            editor.putString("Auto BackUp", "Dropbox");
                        } else if(settings.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox") && !settings.getString("planType", "FREE").contains("FREE")) {
                            ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_manual);
                            // Turning the backup off is limited to plans whose name has no "FREE"
                            // in it.
                            editor.putString("Auto BackUp", "None");
                        }
                        editor.commit();

                        // The server call blocks, so it runs on a plain thread. It sends all
                        // current defaults, including the backup choice just committed, as one
                        // "defaultValues=" JSON parameter to server call 13.
                        final Thread thr = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject paramsData = new JSONObject();
                                try {
                                    paramsData.put("userPID", MainActivity.sUserPID);
                                    paramsData.put("defaultCurrency", settings.getString("Default Currency", "USD"));
                                    paramsData.put("defaultAccountType", settings.getString("Default Business or Travel Account", "Personal"));
                                    paramsData.put("defaultPaymentMode", settings.getString("Default Payment Method", "CreditCard"));
                                    paramsData.put("autoBackup", settings.getString("Auto BackUp", "None"));

                                    // An empty business logo URL is sent as an empty string; any
                                    // other value is sent as text.
                                    if(!MainActivity.businessLogoURL.equals(""))
                                        paramsData.put("businesslogoURL", "" + MainActivity.businessLogoURL);
                                    else
                                        paramsData.put("businesslogoURL", "");

                                    paramsData.put("ocr", "" + settings.getBoolean("isocron", false));
                                    paramsData.put("placesapi", "" + settings.getBoolean("isplacesapi", true));

                                    Global.makeServerCallJsonResponse(13, "defaultValues=" + paramsData.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }});
                        thr.start();

                    } else {
                        // Free plans only flip ReceiptDetail.freeuserselectedautobackup in memory,
                        // and getBasicReceiptJson's backup thread clears it after using it once. A
                        // plan such as "BASIC", which matches neither test, changes nothing here.
                        if(settings.getString("planType", "FREE").contains("FREE")) {
                            if(!ReceiptDetail.freeuserselectedautobackup) {
                                ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_selected);
                                ReceiptDetail.freeuserselectedautobackup = true;
                            } else {
                                ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_manual);
                                ReceiptDetail.freeuserselectedautobackup = false;
                            }
                        }
                    }

                    // Shown for every plan while online. When the dialog is closed with its
                    // button, dbr.data is read again to set both icons, so that handler has the
                    // last word on the icon after the toggle above.
                    builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(mContext.getResources().getString(R.string.alert_title_connect_dropbox));
                    builder.setView(dbr)
                            .setNegativeButton(mContext.getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();

                                    if(dbr.data.equals(mContext.getResources().getString(R.string.disconnect_dropbox))) {
                                        ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_selected);
                                        ((ImageView)container.findViewById(R.id.gdrive)).setBackgroundResource(R.drawable.drive_unselected);
                                    } else
                                        ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_manual);
                                }
                            }).create();

                    builder.show();
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_errormsg_nointernet), Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * The role decides the status row. A business owner gets a picker. An employee sees the status
     * as plain text with the row background removed. Any other role has the status row hidden.
     */
    public void setStatusChangeAlert(final Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String roleName = settings.getString("RoleName", "");
        if(!roleName.equals("") && roleName.equals("BUSINESSOWNER")) {
            if(mCurrentInboxItem != null) {
                ((TextView) container.findViewById(R.id.status_value)).setText(mCurrentInboxItem.receiptStatus);
                container.findViewById(R.id.status_lay).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The labels offered differ from the text stored: choosing "Approve"
                        // writes "Approved" and "Reject" writes "Rejected", and
                        // getBasicReceiptJson sends the stored text.
                        final String[] stsArray = {"Pending","Approve","Reject"};
                        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("Receipt Status");

                        int selectedstslocation = 0;

                        CharSequence receiptSts = ((TextView) container.findViewById(R.id.status_value)).getText();
                        // The current choice is found from the first letter of the shown status,
                        // so "Approved" selects index 1. Any other first letter leaves index 0.
                        if(receiptSts.charAt(0) == 'P')
                            selectedstslocation = 0;
                        else if(receiptSts.charAt(0) == 'A')
                            selectedstslocation = 1;
                        else if(receiptSts.charAt(0) == 'R')
                            selectedstslocation = 2;

                        builder.setSingleChoiceItems(stsArray, selectedstslocation, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if(which == 0) {
                                    ((TextView) container.findViewById(R.id.status_value)).setText("Pending");
                                } else if(which == 1) {
                                    ((TextView) container.findViewById(R.id.status_value)).setText("Approved");
                                } else if(which == 2) {
                                    ((TextView) container.findViewById(R.id.status_value)).setText("Rejected");
                                }

                                dialog.dismiss();
                            }
                        });

                        builder.create().show();
                    }
                });
            }

        } else if(!roleName.equals("") && roleName.equals("EMPLOYEE")) {
            if(mCurrentInboxItem != null) {
                ((TextView) container.findViewById(R.id.status_value)).setText(mCurrentInboxItem.receiptStatus);
            }
            container.findViewById(R.id.status_lay).setBackgroundResource(0);
        } else {
            container.findViewById(R.id.status_act_lay).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the two quick-access rows of the category dialog from a JSON array of objects with
     * "value", "id" and "iconURL". searchKey filters by substring on the lowercased value, so it
     * must already be lowercase; an empty key keeps every entry. It needs the layout field set by
     * the category dialog.
     */
    public void showQuickAccessCategories(String catstring, String searchKey) {
        LayoutInflater layoutInflater=(LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {
            // A null or empty string becomes an empty array, so the rows are just cleared.
            if(catstring == null || catstring.equals(""))
                catstring = "[]";

            JSONArray jsonArray = new JSONArray(catstring);

            LinearLayout row1 = (LinearLayout)layout.findViewById(R.id.qaccessrow1);
            LinearLayout row2 = (LinearLayout)layout.findViewById(R.id.qaccessrow2);

            // The rows are emptied first because this runs twice per dialog, once from the cached
            // file and again with the server result, and the second call must replace the first
            // set of tiles.
            row1.removeAllViews();
            row2.removeAllViews();

            for(int i = 0; i < jsonArray.length(); i++) {

                final String categorystr = jsonArray.getJSONObject(i).getString("value");
                if(searchKey.equals("") || categorystr.toLowerCase().contains(searchKey)) {

                    View view = layoutInflater.inflate(R.layout.alert_quick_catagories, null);
                    TextView text = (TextView)view.findViewById(R.id.grid_catagory);
                    final ImageView img = (ImageView)view.findViewById(R.id.grid_image);
                    view.findViewById(R.id.pr_img_cat).setVisibility(View.GONE);
                    Bitmap bm = null;

                    final String categoryURL = jsonArray.getJSONObject(i).getString("iconURL");
                    final String categoryID = jsonArray.getJSONObject(i).getString("id");

                    text.setText(categorystr);

                    final ImageView catimg = img;

                    // Three icon sources: a stored file path known to Global.mBitmapHolder; a file
                    // found in the Logos folder or downloaded; or, when there is no URL, a letter
                    // image drawn from the category's first character.
                    if(!categoryURL.equals("null") && categoryURL != null && !categoryURL.equals("")) {
                        // A null entry is a placeholder left by an earlier lookup. Removing it
                        // sends this URL through the disk check below again instead of leaving the
                        // tile without an icon.
                        if(Global.mBitmapHolder.containsKey(categoryURL) && Global.mBitmapHolder.get(categoryURL) == null ) {
                            Global.mBitmapHolder.remove(categoryURL);
                        }

                        if(Global.mBitmapHolder.containsKey(categoryURL)) {

                            if(Global.mBitmapHolder.get(categoryURL) != null) {
                                if(memoryCache.get(categoryURL) != null)
                                    bm = memoryCache.get(categoryURL);
                                else if(memoryCache.get(categoryURL) == null && !categoryURL.equals("No Logo")) {
                                    // Decoded straight from the stored path each time; the result
                                    // is not put into memoryCache here.
                                    bm = BitmapFactory.decodeFile(Global.mBitmapHolder.get(categoryURL));
                                }
                            }
                        } else {
                            String logpath = Global.chkFileAvailability(categoryURL, "Logos");
                            // The placeholder is stored before any download starts. The download
                            // below sets the image directly and does not record a path in the
                            // holder.
                            Global.mBitmapHolder.put(categoryURL, null);

                            if(logpath == null) {
                                // Downloads on a background thread and falls back to the bundled
                                // no_logo_blue image when nothing could be fetched.
                                new AsyncTask<Void, Void, Void>() {
                                    Bitmap bm = null;
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        //Download image from URL
                                        try {
                                            bm = Global.getBitMapFromUrl(categoryURL);
                                        } catch (Exception e) {
                                            e.printStackTrace(); 
                                        } 
                                        return null;
                                    }

                                    @Override 
                                    protected void onPostExecute(Void result) { 

                                        if (bm == null) {
                                            bm = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_logo_blue);
                                        }
                                        if(bm != null) {
                                            catimg.setImageBitmap(bm);
                                        }
                                        super.onPostExecute(result);
                                    }
                                }.execute();
                            } else {
                                bm = BitmapFactory.decodeFile(logpath);
                            }
                        }
                    } else {
                        // An empty "value" makes substring throw here; the outer catch then stops
                        // the loop, so later entries get no tile.
                        bm = Global.drawMultipleCategory(categorystr.substring(0, 1));
                    }

                    if(bm != null)
                        catimg.setImageBitmap(bm);

                    // A tile tap fills the name, ID and URL fields just as picking a list row
                    // does, collapses the list and hides the keyboard. restoredefaultcat also
                    // calls this method again, so the tiles are rebuilt without a search filter.
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((EditText)layout.findViewById(R.id.editText1)).setText(categorystr);
                            ((EditText)layout.findViewById(R.id.editText2)).setText(categoryID);
                            ((EditText)layout.findViewById(R.id.editText3)).setText(categoryURL);

                            restoredefaultcat(-1);

                            InputMethodManager inputMgr = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if(inputMgr != null)
                                inputMgr.hideSoftInputFromWindow(((EditText)layout.findViewById(R.id.editText1)).getWindowToken(), 0);
                        }
                    });

                    // Uses the theme's selectableItemBackground so the tile shows press feedback;
                    // the TypedArray is recycled straight after the resource ID is read.
                    int[] attrs = new int[] { R.attr.selectableItemBackground };
                    TypedArray ta = mcontext.obtainStyledAttributes(attrs);
                    int drawableFromTheme = ta.getResourceId(0, 0);
                    ta.recycle();

                    // The row split uses i, the index in the whole array, not the count of shown
                    // tiles. With a search key, a match at index 7 goes to the second row even
                    // when the first row is empty.
                    view.setBackgroundResource(drawableFromTheme);

                    // the first five entries of the list go to the first row
                    if(i < 5)
                        row1.addView(view);
                    else
                        row2.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the adapter and the category click listener, storing the listener in ocl without
     * attaching it. Each click inflates a new dialog and loads the quick-access tiles. It fills
     * the list from the loaded table or starts loading it, and wires search, Set and row taps.
     */
    public void setCategoryChoseAlert(Context mContext) {

        adaptor = new MyAdaptor(mContext);
        al = new ArrayList<ReceiptDetailCrop.CategoryOption>();

        ocl = new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {

                LayoutInflater _factory = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                // A new layout on every click, assigned to the field, so restoredefaultcat,
                // showQuickAccessCategories and CategorySearch always work on the dialog just
                // opened.
                layout = _factory.inflate(R.layout.category, null);
                // Cached tiles show at once; the task below replaces them with the result of
                // server call 57 when that result is non-null.
                showQuickAccessCategories(Global.readFile("cache", "callindex57"), "");
                // Refresh the quick access categories from the server
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... arg0) {

                        return Global.globalObj
                                .makeServerCallJsonResponse(57, "userPID="+ MainActivity.sUserPID);
                    }
                    @Override
                    protected void onPostExecute(String result) {

                        if(result!=null) {
                            showQuickAccessCategories(result, "");
                        }
                        super.onPostExecute(result);
                    };

                }.execute(new Void[] {});

                // When categories are already loaded, al becomes the "Add Category" row followed
                // by every parent, all collapsed.
                if (Global.mCategoryItem != null) {
                    al = new ArrayList<ReceiptDetailCrop.CategoryOption>();
                    items = Global.mCategoryItem;

                    CategoryOption ec = new CategoryOption();
                    ec.category = "Add Category";
                    ec.isParent = true;
                    al.add(ec);

                    for (int i = 0; i < items.length; i++) {
                        CategoryOption co = new CategoryOption();
                        co.category = items[i][0];
                        co.isParent = true;
                        al.add(co);
                    }
                    adaptor.notifyDataSetChanged();

                }

                // No categories loaded yet: show the progress bar and load them from the stored file
                if(al.size()==0) {
                    layout.findViewById(R.id.loadcategorylist).setVisibility(View.VISIBLE);
                    try {
                        // Loading runs in its own AsyncTask, which hides the progress bar and
                        // swaps in the list once the table is ready.
                        readsdcardcategoryjson();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                else {
                    layout.findViewById(R.id.loadcategorylist).setVisibility(View.GONE);
                    adaptor.notifyDataSetChanged();
                }


                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setView(layout);
                builder.setTitle("Choose Category");
                builder.setNegativeButton(mContext.getResources().getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(((EditText) layout.findViewById(R.id.editText1)).getWindowToken(), 0);
                                }
                            }
                        });

                // Set checks the typed text against the loaded table before writing anything. A
                // name with "::" is split at the first "::" into parent and child, and both must
                // already exist; new names are refused with a toast.
                builder.setPositiveButton(mcontext.getResources().getString(R.string.btn_Set),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cleared before validation, so even a refused entry stops
                                // retailer auto-completion from overwriting the category.
                                autoUpdateCategory = false;
                                String enteredCategory = ((EditText) layout.findViewById(R.id.editText1)).getText().toString().trim();
                                String enteredCategoryParent = null;
                                String enteredCategoryChild = null;
                                if (!enteredCategory.equals("")) {
                                    if (enteredCategory.contains("::")) {
                                        enteredCategoryParent = enteredCategory.substring(0, enteredCategory.indexOf("::")).trim();
                                        enteredCategoryChild = enteredCategory.substring(enteredCategory.indexOf("::")+2).trim();
                                        enteredCategory = enteredCategoryParent;
                                    }
                                    boolean flag = false;
                                    boolean flag2 = false;
                                    if (items != null) {
                                        for (int i = 0; i < items.length; i++) {
                                            // Only the name part before "=" is compared, and the
                                            // match is exact and case-sensitive.
                                            if (enteredCategory.equals(items[i][0].split("=")[0].trim())) {
                                                if (!flag)
                                                    flag = true;
                                            }
                                            // The child is looked for in every row, not only the
                                            // matched parent's row. For "Food::Lunch" it is enough
                                            // that some parent is named "Food" and some parent has
                                            // a child named "Lunch".
                                            if (enteredCategoryChild != null && !flag2) {
                                                for (int j = 1; j < items[i].length; j++) {
                                                    if (enteredCategoryChild.equals(items[i][j].split("=")[0].trim())) {
                                                        flag2 = true;
                                                    }
                                                }
                                            }
                                        }

                                        if (enteredCategoryChild != null && (flag==false || flag2==false)) {
                                            Toast.makeText(mContext, "Adding New Category Not Allowed", Toast.LENGTH_SHORT).show();
                                        } else if (enteredCategoryChild == null && !flag) {
                                            Toast.makeText(mContext, "Adding New Category Not Allowed", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // str1 is the untrimmed field text, such as
                                            // "Food::Lunch", so the views receive the full
                                            // parent::child form.
                                            String str1 = ((EditText) layout.findViewById(R.id.editText1)).getText().toString();
                                            String str2 = ((EditText) layout.findViewById(R.id.editText2)).getText().toString();
                                            String str3 = ((EditText) layout.findViewById(R.id.editText3)).getText().toString();
                                            // arg0 is the view this listener was attached to. When
                                            // it holds the main category views, those are set and
                                            // every item row of the table gets the same category.
                                            if (arg0.findViewById(R.id.category) != null) {
                                                // Shows or hides the tips row based on the new name
                                                // before the views change.
                                                enableTips(str1, container);
                                                ((TextView) arg0.findViewById(R.id.category)).setText(str1);
                                                ((TextView) arg0.findViewById(R.id.categoryid)).setText(str2);
                                                ((TextView) arg0.findViewById(R.id.categoryURL)).setText(str3);
                                                LinearLayout tl = (LinearLayout) container
                                                        .findViewById(R.id.tablerlayout);
                                                if (tl != null) {

                                                    // Rows 1 to childCount - 2 are updated, skipping the
                                                    // first and last children; with five children, rows
                                                    // 1, 2 and 3 change.
                                                    for (int a = 1; a <= tl.getChildCount() - 2; a++) {
                                                        if (((TextView) tl.getChildAt(a).findViewById(R.id.categoryedittextintable)) != null) {
                                                            ((TextView) tl.getChildAt(a).findViewById(R.id.categoryedittextintable)).setText(str1);
                                                            ((TextView) tl.getChildAt(a).findViewById(R.id.categoryedittextintableID)).setText(str2);
                                                            ((TextView) tl.getChildAt(a).findViewById(R.id.categoryedittextintableURL)).setText(str3);
                                                        }
                                                    }
                                                }
                                            }
                                            // When the listener belongs to a single table row,
                                            // only that row's three views are set.
                                            if (arg0.findViewById(R.id.categoryedittextintable) != null) {
                                                ((TextView) arg0.findViewById(R.id.categoryedittextintable)).setText(str1);
                                                ((TextView) arg0.findViewById(R.id.categoryedittextintableID)).setText(str2);
                                                ((TextView) arg0.findViewById(R.id.categoryedittextintableURL)).setText(str3);
                                            }
                                        }
                                    }
                                }


                                // After Set, the list holds only the parents, without the "Add
                                // Category" row.
                                al = new ArrayList<ReceiptDetailCrop.CategoryOption>();

                                if (items != null) {
                                    for (int i = 0; i < items.length; i++) {
                                        CategoryOption co = new CategoryOption();
                                        co.category = items[i][0];
                                        co.isParent = true;
                                        al.add(co);
                                    }
                                }
                                // Tells the adapter about the swapped list.
                                adaptor.notifyDataSetChanged();
                            }
                        });

                list = (ListView) layout.findViewById(R.id.listView1);
                list.setAdapter(adaptor);

                layout.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // There is nothing to search until the table is loaded. The term is
                        // lowercased and trimmed, and an empty term starts no search.
                        if (items == null)	return;
                        EditText et = (EditText) layout.findViewById(R.id.editText1);
                        InputMethodManager imm = (InputMethodManager)mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(((EditText) layout.findViewById(R.id.editText1)).getWindowToken(), 0);
                        }
                        String inStr = et.getText().toString().toLowerCase().trim();
                        if (inStr.length() > 0) {
                            CategorySearch locSearchCategories = new CategorySearch();
                            locSearchCategories.execute(inStr);
                        }
                    }
                });

                ((EditText) layout.findViewById(R.id.editText1))
                        .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                            @Override
                            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                                // Handles the keyboard's search action like the search button and
                                // returns true so the event is consumed; other actions return
                                // false and keep their default handling.
                                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                    if (items == null)	return true;
                                    EditText et = (EditText) layout.findViewById(R.id.editText1);
                                    InputMethodManager imm = (InputMethodManager)mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        imm.hideSoftInputFromWindow(((EditText) layout.findViewById(R.id.editText1)).getWindowToken(), 0);
                                    }
                                    String inStr = et.getText().toString().toLowerCase().trim();
                                    if (inStr.length() > 0) {
                                        CategorySearch locSearchCategories = new CategorySearch();
                                        locSearchCategories.execute(inStr);
                                    }

                                    return true;
                                }
                                return false;
                            }
                        });

                // Enable the Set button only while some category text is entered
                ((EditText) layout.findViewById(R.id.editText1))
                        .addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Enabling also restyles the button blue with white text;
                                // disabling leaves the current style.
                                if (s.length() > 0) {
                                    mCategoryPopUpDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                    Drawable dr = mContext.getResources().getDrawable(R.drawable.blue_btn);
                                    mCategoryPopUpDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundDrawable(dr);
                                    mCategoryPopUpDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.white));
                                } else
                                    mCategoryPopUpDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                          int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });

                list.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Action rows: employees get a refusal toast. For anyone else the chooser
                        // is cancelled, then either an offline message appears or the add dialog
                        // opens, receiving arg0 as the view to fill.
                        if (al.get(position).category.equals("Add Category") || al.get(position).category.equals("Add Sub Category")) {
                            SharedPreferences pref = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                            String session_RoleName = pref.getString("RoleName", "");
                            if (!session_RoleName.equals("") && session_RoleName.equals("EMPLOYEE")) {
                                if (al.get(position).category.equals("Add Category")) {
                                    Toast.makeText(mContext, "Adding New Category Not Allowed for Employee.", Toast.LENGTH_SHORT).show();
                                } else if (al.get(position).category.equals("Add Sub Category")) {
                                    Toast.makeText(mContext, "Adding New subCategory Not Allowed for Employee.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                mCategoryPopUpDialog.cancel();
                                if (!Global.dc.isConnectingToInternet()) {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(mcontext);
                                    builder1.setMessage("Please create category/subcategory, after internet connection is established.");
                                    builder1.setNegativeButton("OK", null);
                                    builder1.create().show();
                                } else {
                                    if (al.get(position).category.equals("Add Category"))
                                        addmaincategory(arg0, mContext);
                                    else
                                        addsubcategory(arg0, mContext);
                                }
                            }
                        } else {

                            String categoryName = "";
                            String categoryID = "";
                            String categoryURL = "";

                            CategoryOption defaultCategory = null;
                            int expandedPosition;
                            // A child row needs its parent for the full name, so the loop walks up
                            // to the nearest parent row above it.
                            if (!al.get(position).isParent) {
                                // Find the parent category of the selected sub category
                                for (int j = position; j >= 0; j--) {
                                    if (al.get(j).isParent) {
                                        defaultCategory = al.get(j);

                                        break;
                                    }
                                }

                                if (defaultCategory != null) {
                                    // From a parent "Food=f.png~12" and a child "Lunch=l.png~34",
                                    // the name becomes "Food::Lunch", the ID "34" and the URL
                                    // "l.png".
                                    categoryName = defaultCategory.category.split("=")[0] + "::" + al.get(position).category.split("=")[0];
                                    categoryID = al.get(position).category.split("=")[1].split("~")[1];
                                    categoryURL = al.get(position).category.split("=")[1].split("~")[0];
                                }
                                // -1 asks restoredefaultcat to collapse everything after a child
                                // is chosen.
                                expandedPosition = -1;
                            } else {
                                // For a parent, expandedPosition is its index in items, not in al.
                                // Tapping an expanded parent gives -1 and collapses it.
                                categoryName = al.get(position).category.split("=")[0];
                                categoryID = al.get(position).category.split("=")[1].split("~")[1];
                                categoryURL = al.get(position).category.split("=")[1].split("~")[0];
                                ArrayList<String> exp_items_list = new ArrayList<String>();
                                for (int i = 0; i < items.length; i++)
                                    exp_items_list.add(items[i][0]);
                                expandedPosition = exp_items_list.indexOf(al.get(position).category);
                                if (al.get(position).isExpanded)
                                    expandedPosition = -1;
                            }

                            ((EditText) layout.findViewById(R.id.editText1)).setText(categoryName);
                            ((EditText) layout.findViewById(R.id.editText2)).setText(categoryID);
                            ((EditText) layout.findViewById(R.id.editText3)).setText(categoryURL);

                            restoredefaultcat(expandedPosition);
                            // setSelection gets the items index, which is one less than the
                            // parent's position in al because of the leading "Add Category" row,
                            // so the row just above the parent is scrolled to the top.
                            if (expandedPosition != -1)
                                list.setSelection(expandedPosition);

                            InputMethodManager imm = (InputMethodManager)mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(((EditText) layout.findViewById(R.id.editText1)).getWindowToken(), 0);
                            }
                        }
                    }
                });

                mCategoryPopUpDialog = builder.create();
                mCategoryPopUpDialog.show();
                // Set starts disabled. Any change to the search field turns it on, including the
                // text set by a tile or row tap, and so does a finished search.
                mCategoryPopUpDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        };

    }

    // Rebuilds the category list, expanding the parent at the given index (-1 for none)
    void restoredefaultcat(int defaultexpandedcategory) {

        al = new ArrayList<ReceiptDetailCrop.CategoryOption>();

        CategoryOption ec = new CategoryOption();
        ec.category = "Add Category";
        ec.isParent = true;
        al.add(ec);

        // When items is still null, it is taken from Global.mCategoryItem, or parsed from the
        // cached "callindex26" file when that file's response status is "1". A parse failure
        // leaves items null, and only the "Add Category" row is shown.
        if (items == null) {
            if (Global.mCategoryItem == null) {
                try {
                    String s = Global.readFile("cache", "callindex26");

                    if (new JSONObject(s).getJSONObject("response")
                            .getString("status").trim().equals("1")) {
                        Global.globalObj.getCategory2DArray(s);
                        items = Global.mCategoryItem;
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            } else
                items = Global.mCategoryItem;
        }

        // Layout of al: index 0 is "Add Category" and parent i sits at i + 1. For expanded index
        // e, child j (from 1) goes to e + j + 1, right after its parent, and "Add Sub Category"
        // goes to e + items[e].length + 1, right after the last child. With e = 2 and three
        // entries in items[2], the parent is at 3, its children at 4 and 5, and the action row at
        // 6.
        if (items != null)
        {
            for (int i = 0; i < items.length; i++) {
                CategoryOption co = new CategoryOption();
                co.category = items[i][0];
                co.isParent = true;
                if (i==defaultexpandedcategory) {
                    co.isExpanded = true;
                    co.parentimage = R.drawable.arrow_down_black;
                }

                al.add(co);
            }
            if (defaultexpandedcategory!=-1) {
                for (int j = 1; j < items[defaultexpandedcategory].length; j++) {
                    CategoryOption co1 = new CategoryOption();
                    co1.category = items[defaultexpandedcategory][j];
                    if (co1!=null)
                        co1.isParent = false;
                    al.add(defaultexpandedcategory+j+1, co1);
                }
                CategoryOption ec1 = new CategoryOption();
                ec1.category = "Add Sub Category";
                ec1.isParent = true;
                al.add(defaultexpandedcategory+items[defaultexpandedcategory].length+1, ec1);
            }
        }

        // Quick-access tiles are redrawn from the cached file without a filter, which also clears
        // a search filter applied earlier.
        String quickAccessCategory = Global.readFile("cache",
                "callindex57");
        showQuickAccessCategories(quickAccessCategory, "");

        adaptor.notifyDataSetChanged();
    }

    /**
     * Shows the new-category dialog. A failed check stores the message in errorMessage and calls
     * this method again, which builds a fresh dialog showing the error and the typed text. A
     * passing check hands the name to AddCategory.
     */
    private void addmaincategory(final View categoryView, final Context context) {
        // The inflater and string resources come from the application context, while the dialog
        // itself is built on the passed context.
        Context dcontext=context.getApplicationContext();
        LayoutInflater li =
                (LayoutInflater) dcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = li.inflate(R.layout.addmaincategory, null);
        // Reopening after an error: the message is shown, the typed text is restored with the
        // cursor at its end, the field is drawn red, and errorMessage is cleared for the next
        // check.
        if(!errorMessage.equals("")) {
            ((TextView) layout.findViewById(R.id.addmaincategoryerror))
                    .setVisibility(View.VISIBLE);
            ((TextView) layout.findViewById(R.id.addmaincategoryerror))
                    .setText(errorMessage);
            ((EditText) layout.findViewById(R.id.entermaincategory)).setText(entermaincategory);
            try{
                if(!entermaincategory.equals("")){
                    EditText editText= ((EditText) layout.findViewById(R.id.entermaincategory));
                    int len=editText.getText().toString().trim().length();
                    if(len>0){
                        editText.setSelection(editText.getText().length());
                    }
                }
            }
            catch(Exception e){

            }
            ((EditText) layout.findViewById(R.id.entermaincategory))
                    .setBackgroundResource(R.drawable.textfield_activated_holo_light_red);
            errorMessage="";
        }
        else{
            ((TextView) layout.findViewById(R.id.addmaincategoryerror))
                    .setVisibility(View.GONE);
            ((EditText) layout.findViewById(R.id.entermaincategory))
                    .setBackgroundResource(R.drawable.edit_text_holo_light);
            // Fresh open: no error, normal background, and the saved name is reset.
            entermaincategory="";
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle("Add Category");

        // Setting Pos: Yes
        alertDialog.setView(layout).setPositiveButton(dcontext.getResources().getString(R.string.btn_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved before checking so that a reopened dialog can put the text back.
                        entermaincategory =  ((EditText)layout.findViewById(R.id.entermaincategory)).getText().toString();

                        // Allows letters, digits, underscore, hyphen and whitespace, and also the
                        // empty string; "Food & Drinks" fails because of the ampersand.
                        Pattern p = Pattern.compile("^[a-zA-Z0-9_\\-\\s]*$");

                        // Set of existing parent names, the part before "=", used for an exact,
                        // case-sensitive duplicate test.
                        HashMap hashMap = new HashMap();
                        for(int i = 0;Global.mCategoryItem != null && i< Global.mCategoryItem.length; i++){
                            hashMap.put(Global.mCategoryItem[i][0].split("=")[0],Global.mCategoryItem[i][0].split("=")[0]);
                        }
                        // Limits by plan: 29 for the PLUS plans, 9 for the BASIC plans and 4 for
                        // the FREE plans. The later FREE lines set the same value again.
                        String planType=dcontext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("planType", "FREE");
                        if(planType.equals("PLUS") || planType.equals("BUSINESSPLUS") || planType.equals("ACCOUNTANTPLUS"))
                            appendCount=29;
                        if(planType.equals("BASIC") || planType.equals("BUSINESSBASIC"))
                            appendCount=9;
                        if(planType.equals("FREE") || planType.equals("BUSINESSFREE") || planType.equals("ACCOUNTANTFREE"))
                            appendCount=4;
                        if(planType.equals("FREE") || planType.equals("BUSINESSFREE"))
                            appendCount=4;
                        if(planType.equals("ACCOUNTANTFREE"))
                            appendCount=4;
                        // The upgrade prompt shows when categories are not unlimited, the plan is
                        // not a PRO plan and the count is above the limit; on FREE, a count of 5
                        // exceeds 4. The handler then returns without reopening, so the typed name
                        // is dropped.
                        if(!MainActivity.unlimitedCategory.equalsIgnoreCase("yes")
                                && !planType.equals("PRO")
                                && !planType.equals("ACCOUNTANTPRO")
                                && !planType.equals("BUSINESSPRO")
                                && Global.maincategorycheck>appendCount){
                            Global.showUpgradeDialog(context,planType,"Please upgrade to PRO to add more categories");
                            return;
                        }

                        // Errors are collected in errorMessage, joined by newlines when there is
                        // more than one.
                        if(entermaincategory.equals("") || entermaincategory.trim().length()==0){
                            errorMessage+="Enter the Main Category";
                        }
                        else if(hashMap.get(entermaincategory)!=null){
                            if(errorMessage.equals("")){
                                errorMessage+="Main category already exists. Please add a new Main category.";
                            }else{
                                errorMessage+="\nMain category already exists. Please add a new Main category.";
                            }
                        }

                        if(!p.matcher(entermaincategory).matches()){
                            if(errorMessage.equals("")){
                                errorMessage+="Only special characters like _ - and spaces are allowed.";
                            }else{
                                errorMessage+="\nOnly special characters like _ - and spaces are allowed.";
                            }
                        }
                        // Any error reopens the dialog through recursion. Otherwise the name
                        // becomes finalcategory and AddCategory sends it, with categoryView as the
                        // view to fill on success.
                        if(!errorMessage.equals("")){
                            addmaincategory(categoryView, context);
                        }else{
                            finalcategory="";
                            finalcategory=entermaincategory;
                            AddCategory addCategory = new AddCategory(context);
                            addCategory.setCategoryView(categoryView);
                            addCategory.execute("");
                        }
                    }
                }).setNegativeButton(dcontext.getResources().getString(R.string.btn_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Same flow as addmaincategory for a subcategory under the parent shown in the dialog: errors
     * reopen it through recursion, and success sends "Parent::Child" through AddCategory.
     */
    private void addsubcategory(final View categoryView, final Context context) {
        Context dcontext=context.getApplicationContext();
        LayoutInflater li =
                (LayoutInflater) dcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addsubcategorylayout = li.inflate(R.layout.addsubcategory, null);
        // On a reopen, the parent name and typed text come from the saved fields. On a fresh open,
        // the parent is the trimmed text of the category dialog's search field.
        if(!errorMessage.equals("")) {
            ((TextView) addsubcategorylayout.findViewById(R.id.selectmaincategoy)).setText(entermaincategory);
            ((TextView) addsubcategorylayout.findViewById(R.id.addsubcategoryerror)).setVisibility(View.VISIBLE);
            ((TextView) addsubcategorylayout.findViewById(R.id.addsubcategoryerror)).setText(errorMessage);
            ((EditText) addsubcategorylayout.findViewById(R.id.addsubcategory)).setText(entersubcategory);
            try{
                if(!entersubcategory.equals("")){
                    EditText editText= ((EditText) addsubcategorylayout.findViewById(R.id.addsubcategory));
                    int len=editText.getText().toString().trim().length();
                    if(len>0){
                        editText.setSelection(editText.getText().length());
                    }
                }
            }
            catch(Exception e){

            }
            // Only errors found on this device turn the field red; the flag is then reset along
            // with the message.
            if(subcategoryclientside) {
                ((EditText) addsubcategorylayout.findViewById(R.id.addsubcategory))
                        .setBackgroundResource(R.drawable.textfield_activated_holo_light_red);
            }
            subcategoryclientside=false;
            errorMessage="";
        }
        else{
            ((TextView) addsubcategorylayout.findViewById(R.id.selectmaincategoy))
                    .setText(((EditText)layout.findViewById(R.id.editText1)).getText().toString().trim());
            ((TextView) addsubcategorylayout.findViewById(R.id.addsubcategoryerror)).setVisibility(View.GONE);
            ((EditText) addsubcategorylayout.findViewById(R.id.addsubcategory))
                    .setBackgroundResource(R.drawable.edit_text_holo_light);
            entermaincategory="";
        }

        // The dialog is built on the mcontext field rather than the passed context.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mcontext);

        // Setting Dialog Title
        alertDialog.setTitle("Add Sub Category");

        // Setting Pos: Yes
        alertDialog.setView(addsubcategorylayout).setPositiveButton(dcontext.getResources().getString(R.string.btn_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        entersubcategory =  ((EditText)addsubcategorylayout.findViewById(R.id.addsubcategory)).getText().toString();
                        entermaincategory =  ((TextView)addsubcategorylayout.findViewById(R.id.selectmaincategoy)).getText().toString();

                        Pattern p = Pattern.compile("^[a-zA-Z0-9_\\-\\s]*$");
                        // Same plan limits as for main categories, but checked against
                        // Global.subcategorycheck.
                        String planType=dcontext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("planType", "FREE");
                        if(planType.equals("PLUS") || planType.equals("BUSINESSPLUS") || planType.equals("ACCOUNTANTPLUS"))
                            appendCount=29;
                        if(planType.equals("BASIC") || planType.equals("BUSINESSBASIC"))
                            appendCount=9;
                        if(planType.equals("FREE") || planType.equals("BUSINESSFREE") || planType.equals("ACCOUNTANTFREE"))
                            appendCount=4;
                        if(!MainActivity.unlimitedCategory.equalsIgnoreCase("yes")
                                && !planType.equals("PRO")
                                && !planType.equals("ACCOUNTANTPRO")
                                && !planType.equals("BUSINESSPRO")
                                && Global.subcategorycheck>appendCount){
                            Global.showUpgradeDialog(mcontext,planType,"Please upgrade to PRO to add more subcategories");
                            return;
                        }

                        // A blank name and the other errors below are added to errorMessage and
                        // flagged as found here, which makes the reopened field red.
                        if(entersubcategory.equals("") || entersubcategory.trim().length()==0){
                            errorMessage+="Enter the Sub Category";
                            subcategoryclientside=true;
                        }

                        if(!entersubcategory.equals("")
                                && !entermaincategory .equals("")){
                            // Keys are "Parent::Child" for every child of the chosen parent;
                            // entering "Lunch" under "Food" is a duplicate when "Food::Lunch" is a
                            // key.
                            HashMap hashMap = new HashMap();
                            for(int i = 0;Global.mCategoryItem != null && i< Global.mCategoryItem.length; i++){
                                if(entermaincategory.equals(Global.mCategoryItem[i][0].split("=")[0])) {
                                    for(int j = 1;j< Global.mCategoryItem[i].length; j++){
                                        hashMap.put(Global.mCategoryItem[i][0].split("=")[0]+"::"+Global.mCategoryItem[i][j].split("=")[0],Global.mCategoryItem[i][0].split("=")[0]+"::"+Global.mCategoryItem[i][j].split("=")[0]);
                                    }
                                }
                            }
                            if(hashMap.get(entermaincategory+"::"+entersubcategory)!=null){
                                if(errorMessage.equals("")){
                                    errorMessage+="Sub category already exists. Please add a new Sub category.";
                                }else{
                                    errorMessage+="\nSub category already exists. Please add a new Sub category.";
                                }
                                subcategoryclientside=true;
                            }
                        }

                        // Same allowed characters as for main categories.
                        if(!p.matcher(entersubcategory).matches()){
                            if(errorMessage.equals("")){
                                errorMessage+=(errorMessage.equals("") ? "" : "\n")+"Only special characters like _ - and spaces are allowed.";
                            }else{
                                errorMessage+="\nOnly special characters like _ - and spaces are allowed.";
                            }
                            subcategoryclientside=true;
                        }
                        if(!errorMessage.equals("")){
                            addsubcategory(categoryView, context);
                        }else{
                            finalcategory="";
                            // finalcategory carries the "::" that AddCategory's onPostExecute uses
                            // to choose the success message.
                            finalcategory=entermaincategory + "::" + entersubcategory;
                            AddCategory addCategory = new AddCategory(context);
                            addCategory.setCategoryView(categoryView);
                            addCategory.execute("");
                        }
                    }
                }).setNegativeButton(dcontext.getResources().getString(R.string.btn_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Loads the category list off the UI thread from the cached "callindex26" file. If that file
     * is missing or empty and the device is online, it makes the server call and then calls itself
     * again once, only if the call filled the cache.
     */
    private void readsdcardcategoryjson() throws Exception{
        AsyncTask<Void, Void, Void> asyncTask=new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... arg0) {
                try{
                    // Existence is tested on the .txt file in the app folder's cache directory,
                    // while the content is read through Global.readFile with the same folder and
                    // name.
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/cache", "callindex26.txt");
                    if(file.exists()) {
                        String result = Global.readFile("cache", "callindex26");
                        // An empty file is handled like a missing one: an offline toast, or a
                        // server call followed by another attempt.
                        if(result.equals("")){
                            // Toasts here go through runOnUiThread because doInBackground runs off
                            // the UI thread; the cast means mcontext must be an Activity.
                            if(!Global.dc.isConnectingToInternet()){
                                ((Activity)mcontext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mcontext, "You are in offline mode. Category will be loaded after login in to online mode", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            else{
                                if(!Global.isloadedallservercall){
                                    ((Activity)mcontext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mcontext, "Retrieving the latest category list. Please wait...", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                // The server call blocks this background thread. The cache is read
                                // again afterwards, and a non-empty result starts this method
                                // anew.
                                Global.globalObj.makeServerCall(26, "userPID=" + MainActivity.sUserPID);
                                if(!Global.readFile("cache", "callindex26").equals(""))
                                    readsdcardcategoryjson();
                            }
                        }
                        else{
                            // The list is built off the UI thread into a new ArrayList; only the
                            // swap into al, the progress bar and the adapter notification run on
                            // the UI thread.
                            Global.globalObj.getCategory2DArray(result);
                            if(Global.mCategoryItem!=null) {
                                final ArrayList<CategoryOption> loadedal=new ArrayList<CategoryOption>();
                                items = Global.mCategoryItem;
                                CategoryOption categoryOption = new CategoryOption();
                                categoryOption.category="Add Category";
                                categoryOption.isParent=true;
                                loadedal.add(categoryOption);
                                for(int i=0;i<items.length;i++){
                                    categoryOption = new CategoryOption();
                                    categoryOption.category=items[i][0];
                                    categoryOption.isParent=true;
                                    loadedal.add(categoryOption);
                                }

                                ((Activity)mcontext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        al = loadedal;
                                        ((ProgressBar)layout.findViewById(R.id.loadcategorylist)).setVisibility(View.GONE);
                                        adaptor.notifyDataSetChanged();
                                    }
                                });
                            }


                        }
                    }
                    else{
                        if(!Global.dc.isConnectingToInternet()){
                            ((Activity)mcontext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mcontext, "You are in offline mode. Category will be loaded after login in to online mode", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else{
                            if(!Global.isloadedallservercall){
                                ((Activity)mcontext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mcontext, "Retrieving the latest category list. Please wait...", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            Global.globalObj.makeServerCall(26, "userPID=" + MainActivity.sUserPID);
                            // When there was no file at first, the method starts again only if the
                            // server call has since created it.
                            if(file.exists())
                                readsdcardcategoryjson();
                        }

                    }

                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
                return null;
            }
        };
    asyncTask.execute();
    }

	/**
	 * Sets up the receipt date row: shows the month, day and full date, and builds the date-time
	 * dialog once, storing it in alert. A tap on the row reloads the pickers from the shown text
	 * before showing the dialog.
	 */
	public void setDateTimePickerAlert( Context mcontext,View contain) {
		final View containers=contain;
		final Context context = mcontext;	
		LinearLayout layout = (LinearLayout) containers.findViewById(R.id.datepicker);
		if (c == null) {
			c = Calendar.getInstance();
		}
		
		Date = (TextView) containers.findViewById(R.id.date);
		sc_date = (TextView) containers.findViewById(R.id.sc_date);		
		if (mCurrentInboxItem != null) {
			((TextView) containers.findViewById(R.id.monthname))
					.setText(new SimpleDateFormat("MMM")
							.format(mCurrentInboxItem.date));
			((TextView) containers.findViewById(R.id.dateonly))
					.setText(String.valueOf(mCurrentInboxItem.date.getDate()));
			Date.setText(dfDate.format(mCurrentInboxItem.date));
			
			sc_date.setText(new SimpleDateFormat("dd-MMM-yyyy").format(mCurrentInboxItem.date));

		} else {
			((TextView) containers.findViewById(R.id.monthname))
					.setText(new SimpleDateFormat("MMM").format(c.getTime()));
			((TextView) containers.findViewById(R.id.dateonly)).setText(dfDate
					.format(c.getTime()).substring(0, 2));
			Date.setText(dfDate.format(c.getTime()));
			
			sc_date.setText(new SimpleDateFormat("dd-MMM-yyyy").format(c.getTime()));

		}
		
		

		dialog = new AlertDialog.Builder(context);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(mcontext.LAYOUT_INFLATER_SERVICE);
		View view1 = inflater.inflate(R.layout.datetimepicker, null);
		dialog.setView(view1);

		switcher = (ViewSwitcher) view1.findViewById(R.id.DateTimePickerVS);
		DPic = (DatePicker) view1.findViewById(R.id.DatePicker);

		// Hide the calendar view where the platform supports it
		if (Build.VERSION.SDK_INT >= 11) {
			try {				
				DPic.getClass()
						.getMethod("setCalendarViewShown", boolean.class)
						.invoke(DPic, false);
				
			} catch (Exception e) {
			}
		}

		TPic = (TimePicker) view1.findViewById(R.id.TimePicker);

		// SwitchToTime is hidden, so SwitchToDate is the only way to move the switcher, and it
		// disables itself after one use.
		ShowDatePicker = (Button) view1.findViewById(R.id.SwitchToDate);
		ShowDatePicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switcher.showPrevious();
				ShowDatePicker.setEnabled(false);
			}
		});
		ShowTimePicker = (Button) view1.findViewById(R.id.SwitchToTime);
		ShowTimePicker.setVisibility(View.GONE);

		Set = (Button) view1.findViewById(R.id.SetDateTime);
		Set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Calendar.set with five fields leaves seconds and milliseconds as they were in c,
				// so the seconds in the shown text come from c's previous value.
				c.set(DPic.getYear(), DPic.getMonth(), DPic.getDayOfMonth(),
						TPic.getCurrentHour().intValue(), TPic
								.getCurrentMinute().intValue());
				
				((TextView) containers.findViewById(R.id.monthname))
						.setText(new SimpleDateFormat("MMM").format(c.getTime()));
				((TextView) containers.findViewById(R.id.dateonly)).setText(dfDate
						.format(c.getTime()).substring(0, 2));				


				// Same pattern and locale as dfDate, so the row click can parse this text back.
				SimpleDateFormat df1 = new SimpleDateFormat(
						"dd-MMM-yyyy kk:mm:ss", Locale.US);
				Date.setText(df1.format(c.getTime()));
				
				sc_date.setText(new SimpleDateFormat("dd-MMM-yyyy").format(c.getTime()));
				
				Log.e("Jordan", "Settingdate :: "+ new SimpleDateFormat("MMM").format(c.getTime())+" :: "+dfDate
						.format(c.getTime()).substring(0, 2)+" :: "+dfDate.format(c.getTime())+" :: "+new SimpleDateFormat("dd-MMM-yyyy").format(c.getTime()));

				// alert is the field, so this dismisses the dialog built last by any picker setup.
				alert.dismiss();
			}
		});

		ReSet = (Button) view1.findViewById(R.id.ResetDateTime);
		ReSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reset only moves the pickers to the current time and replaces c; the shown date
				// changes only when Set is tapped.
				c = Calendar.getInstance();
				DPic.updateDate(c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				TPic.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
				TPic.setCurrentMinute(c.get(Calendar.MINUTE));
			}
		});

		Cancel = (Button) view1.findViewById(R.id.CancelDialog);
		Cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				alert.dismiss();
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
					try {
						
						// Parsing the shown text keeps the pickers in step with the row. A
						// ParseException leaves c unchanged, and the pickers show its current
						// value.
						c.setTime(dfDate.parse(((TextView)containers.findViewById(R.id.date)).getText().toString()));
						
					} catch (ParseException e) {
						e.printStackTrace();
					}
								
				DPic.updateDate(c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				TPic.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
				TPic.setCurrentMinute(c.get(Calendar.MINUTE));
				alert.show();

			}
		});

		// Built once here; the row handler only shows it, so the same dialog and pickers are
		// reused on every tap.
		alert = dialog.create();

	}
	
	/**
	 * The OCR screen's version of the plain date picker, showing the date as "EEE, MMM dd yyyy".
	 * The date comes from the edited receipt first, then from a non-empty OCR date other than
	 * "0.0", then from the current time. The chosen date is stored back into
	 * ScanAndUpload.ocredDate for paid users, or into the static date field otherwise.
	 */
	public void set_DateTime_Picker_Alert_Ocr( Context mcontext,View contains) {
		final View containers=contains;
		final Context context = mcontext;	
		TextView txt_date_month;
		txt_date_month = (TextView) containers.findViewById(R.id.txt_date_month);				
		LinearLayout layout = (LinearLayout) containers.findViewById(R.id.ln_date_month);
		if (c == null) {
			c = Calendar.getInstance();
		}
		
		
		
		if (mCurrentInboxItem != null) {
			sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
			d = sdf.format(mCurrentInboxItem.date);
			calender = Calendar.getInstance();
			calender.setTime(mCurrentInboxItem.date);
			txt_date_month.setText(d);
		} else if (ScanAndUpload.ocredDate != null && !ScanAndUpload.ocredDate.equals("") && !ScanAndUpload.ocredDate.equals("0.0")) {			
			try {
				
				final SimpleDateFormat dateFormat=new SimpleDateFormat(CropImage.selectedDateformat, Locale.US);				
				Date inputDate = dateFormat.parse(ScanAndUpload.ocredDate);
				
				sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
				d = sdf.format(inputDate);
				calender = Calendar.getInstance();
				calender.setTime(inputDate);
				txt_date_month.setText(d);
				
			} catch (ParseException e) {
								
				e.printStackTrace();
			}
		} else {
			sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
			startCalender = Calendar.getInstance();
			d = sdf.format(startCalender.getTime());
			calender = Calendar.getInstance();
			txt_date_month.setText(d);
		}
		
		

		dialog = new AlertDialog.Builder(context);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(mcontext.LAYOUT_INFLATER_SERVICE);
		View view2 = inflater.inflate(R.layout.datetimepicker, null);
		dialog.setView(view2);

		switcher = (ViewSwitcher) view2.findViewById(R.id.DateTimePickerVS);
		DPic = (DatePicker) view2.findViewById(R.id.DatePicker);

		// Hide the calendar view where the platform supports it
		if (Build.VERSION.SDK_INT >= 11) {
			try {				
				DPic.getClass()
						.getMethod("setCalendarViewShown", boolean.class)
						.invoke(DPic, false);
				
			} catch (Exception e) {
			}
		}

		TPic = (TimePicker) view2.findViewById(R.id.TimePicker);

		ShowDatePicker = (Button) view2.findViewById(R.id.SwitchToDate);
		ShowDatePicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switcher.showPrevious();
				ShowDatePicker.setEnabled(false);
			}
		});
		ShowTimePicker = (Button) view2.findViewById(R.id.SwitchToTime);
		ShowTimePicker.setVisibility(View.GONE);

		Set = (Button) view2.findViewById(R.id.SetDateTime);
		Set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				c.set(DPic.getYear(), DPic.getMonth(), DPic.getDayOfMonth(),
						TPic.getCurrentHour().intValue(), TPic
								.getCurrentMinute().intValue());

				
				sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
				startCalender = Calendar.getInstance();
				d = sdf.format(c.getTime());
				calender = Calendar.getInstance();
				txt_date_month.setText(d);
				// Stored as "dd/MM/yyyy kk:mm:ss" with the US locale; kk writes midnight as 24.
				if(CropImage.isPaidUser)
{					ScanAndUpload.ocredDate = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss", Locale.US).format(c.getTime());
}
				else
				 date = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss", Locale.US).format(c.getTime());				
				alert.dismiss();
			}
		});

		// Only the date picker is reset here; the time picker keeps its value.
		ReSet = (Button) view2.findViewById(R.id.ResetDateTime);
		ReSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				c = Calendar.getInstance();
				DPic.updateDate(c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));				
			}
		});

		Cancel = (Button) view2.findViewById(R.id.CancelDialog);
		Cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				alert.dismiss();
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
					try {
						// This reads the date back from the same place the Set handler stored it,
						// with the pattern the Set handler used (CropImage.selectedDateformat).
						SimpleDateFormat setFormat = new SimpleDateFormat(CropImage.selectedDateformat, Locale.US);
						if(CropImage.isPaidUser)
						{
							if(ScanAndUpload.ocredDate != null)
							{
								c.setTime(setFormat.parse(ScanAndUpload.ocredDate));
							}
						}
						else if(date != null)
						{
							c.setTime(setFormat.parse(date));
						}
						
					} catch (ParseException e) {
						e.printStackTrace();
					}
								
				// Only the date picker is loaded from c; the time picker keeps whatever it showed
				// last.
				DPic.updateDate(c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));				
				alert.show();

			}
		});

		alert = dialog.create();

	}
	
	/**
	 * Same as set_DateTime_Picker_Alert_Ocr, but it reads and writes ScanExpenseNew.ocredDate,
	 * checks ScanExpenseNew.isPaidUser and parses the OCR date with
	 * ScanExpenseNew.selectedDateformat.
	 */
	public void set_DateTime_Picker_Alert_Ocr_ScanExpenseBeta(Context mcontext,View contains) {
		final View containers=contains;
		final Context context = mcontext;	
		TextView txt_date_month;
		txt_date_month = (TextView) containers.findViewById(R.id.txt_date_month);				
		LinearLayout layout = (LinearLayout) containers.findViewById(R.id.ln_date_month);
		if (c == null) {
			c = Calendar.getInstance();
		}
		
		
		
		if (mCurrentInboxItem != null) {
			sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
			d = sdf.format(mCurrentInboxItem.date);
			calender = Calendar.getInstance();
			calender.setTime(mCurrentInboxItem.date);
			txt_date_month.setText(d);
		} else if (ScanExpenseNew.ocredDate != null && !ScanExpenseNew.ocredDate.equals("") && !ScanExpenseNew.ocredDate.equals("0.0")) {			
			try {
				
				final SimpleDateFormat dateFormat=new SimpleDateFormat(ScanExpenseNew.selectedDateformat, Locale.US);				
				Date inputDate = dateFormat.parse(ScanExpenseNew.ocredDate);
				
				sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
				d = sdf.format(inputDate);
				calender = Calendar.getInstance();
				calender.setTime(inputDate);
				txt_date_month.setText(d);
				
			} catch (ParseException e) {
								
				e.printStackTrace();
			}
		} else {
			sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
			startCalender = Calendar.getInstance();
			d = sdf.format(startCalender.getTime());
			calender = Calendar.getInstance();
			txt_date_month.setText(d);
		}
		
		

		dialog = new AlertDialog.Builder(context);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(mcontext.LAYOUT_INFLATER_SERVICE);
		View view2 = inflater.inflate(R.layout.datetimepicker, null);
		dialog.setView(view2);

		switcher = (ViewSwitcher) view2.findViewById(R.id.DateTimePickerVS);
		DPic = (DatePicker) view2.findViewById(R.id.DatePicker);

		// Hide the calendar view where the platform supports it
		if (Build.VERSION.SDK_INT >= 11) {
			try {				
				DPic.getClass()
						.getMethod("setCalendarViewShown", boolean.class)
						.invoke(DPic, false);
				
			} catch (Exception e) {
			}
		}

		TPic = (TimePicker) view2.findViewById(R.id.TimePicker);

		ShowDatePicker = (Button) view2.findViewById(R.id.SwitchToDate);
		ShowDatePicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switcher.showPrevious();
				ShowDatePicker.setEnabled(false);
			}
		});
		ShowTimePicker = (Button) view2.findViewById(R.id.SwitchToTime);
		ShowTimePicker.setVisibility(View.GONE);

		Set = (Button) view2.findViewById(R.id.SetDateTime);
		Set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				c.set(DPic.getYear(), DPic.getMonth(), DPic.getDayOfMonth(),
						TPic.getCurrentHour().intValue(), TPic
								.getCurrentMinute().intValue());

				
				sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
				startCalender = Calendar.getInstance();
				d = sdf.format(c.getTime());
				calender = Calendar.getInstance();
				txt_date_month.setText(d);
				if(ScanExpenseNew.isPaidUser)
{					ScanExpenseNew.ocredDate = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss", Locale.US).format(c.getTime());
}
				else
				 date = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss", Locale.US).format(c.getTime());				
				alert.dismiss();
			}
		});

		ReSet = (Button) view2.findViewById(R.id.ResetDateTime);
		ReSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				c = Calendar.getInstance();
				DPic.updateDate(c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));				
			}
		});

		Cancel = (Button) view2.findViewById(R.id.CancelDialog);
		Cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				alert.dismiss();
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
					try {
						// Paid users parse ScanExpenseNew.ocredDate with ScanExpenseNew's pattern;
						// others parse the static date field with CropImage's pattern.
						if(ScanExpenseNew.isPaidUser)
						{
							final SimpleDateFormat df=new SimpleDateFormat(ScanExpenseNew.selectedDateformat, Locale.US);
						c.setTime(df.parse(ScanExpenseNew.ocredDate));
						}
						else if(date != null)
						{
							c.setTime(new SimpleDateFormat(CropImage.selectedDateformat, Locale.US).parse(date));
						}
						
					} catch (ParseException e) {
						e.printStackTrace();
					}
								
				DPic.updateDate(c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));				
				alert.show();

			}
		});

		alert = dialog.create();

	}

    /**
     * Wires the camera button. A local image at receiptImagePath is deleted first. A user over the
     * upload limit then gets an upgrade prompt, and a document receipt opens fragment 4 directly.
     * An image receipt asks whether to append to it, downloading the image first when needed.
     */
    public void setCameraOnClick(final Context mContext){
        final View.OnClickListener cameraBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The local image is removed before anything else, even when the limit prompt
                // follows.
                if (receiptImagePath != null && new File(receiptImagePath).exists()) {
                    File DuplicateFile = new File(receiptImagePath);
                    DuplicateFile.delete();
                }
                MainActivity mainActivity = new MainActivity();
                if (mainActivity.exceedsLimit) {
                    AlertDialog.Builder alertdialog = new AlertDialog.Builder(mcontext);
                    alertdialog
                            .setMessage("You have reached the maximum image upload limit.Please upgrade to use this feature.");
                    alertdialog.setPositiveButton(mContext.getResources()
                            .getString(R.string.btn_yes), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For ACCOUNTANTFREE, the extra is replaced with the ACCOUNTANTPRO
                            // billing URL before WebViewUpgrade starts; other plans get the
                            // upgrade dialog instead of the activity.
                            if (Global.dc.isConnectingToInternet()) {
                                Intent intent = new Intent(mContext, WebViewUpgrade.class);
                                intent.putExtra("UpgradeURl", Global.getBillingUrl(25, "PLUS"));

                                SharedPreferences sppf = mcontext.getSharedPreferences(
                                        "Settings", 0);

                                if (sppf.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                                    intent.putExtra("UpgradeURl", Global.getBillingUrl(25, "ACCOUNTANTPRO"));
                                    mcontext.startActivity(intent);
                                } else
                                {
                                    Global.showUpgradeDialog(mcontext, "BASIC", "");
                                }
                            }
                            else
                            {
                                Toast.makeText(mcontext,
                                        "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                    alertdialog.setNegativeButton(mContext.getResources().getString(R.string.btn_no), null);
                    alertdialog.create().show();
                }
                else {

                    String _filePath = null;
                    if (mCurrentInboxItem != null) {
                        _filePath = mCurrentInboxItem.receiptUrl.trim();
                    }

                    // The extension is the text after the last '.' of the stored receipt URL,
                    // "jpg" by default; a URL ending in ".PDF" gives "PDF" and takes the document
                    // branch.
                    String extention = "jpg";
                    if (_filePath != null && !_filePath.contains("null") && !_filePath.equals("")) {
                        extention = _filePath.substring(_filePath.lastIndexOf('.') + 1);
                    }

                    // Documents skip the append question; the snap counters are reset before the
                    // camera fragment opens.
                    if (extention.equals("doc") || extention.equals("DOC") || extention.equals("DOCX") || extention.equals("docx") || extention.equals("pdf") || extention.equals("PDF")) {
                        InbuildCamera.snapcount = 0;
                        AndroidCamera.snapcount = 0;

                        FragmentViewContainer.mngfarg.addFragment(4);
                    } else {
                        // An image receipt with a usable URL asks whether to append. "Yes" resets
                        // the counters and fetches the image; "No" opens the fragment without
                        // resetting them.
                        if (_filePath != null && !_filePath.contains("null") && !_filePath.equals("")) {
                            AlertDialog.Builder alertdialog = new AlertDialog.Builder(mcontext);
                            alertdialog
                                    .setMessage("Do you want to append to already existing receipt");
                            alertdialog.setPositiveButton(mContext.getResources()
                                    .getString(R.string.btn_yes), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    InbuildCamera.snapcount = 0;
                                    AndroidCamera.snapcount = 0;

                                    String _fileURL = mCurrentInboxItem.receiptUrl.trim();

                                    if (_fileURL != null && !_fileURL.contains("null") && !_fileURL.equals("")) {

                                        // Fetch task: doInBackground finds or downloads the image,
                                        // and onPostExecute opens the fragment and, for images,
                                        // loads the file into ScanAndUpload.lastimage.
                                        new AsyncTask<String, String, Void>() {

                                            private ProgressDialog dialog = null;
                                            boolean mResponseStatus = false;
                                            // Do the long-running work in here
                                            protected Void doInBackground(String... params) {

                                                // These assignments go to the task's own fields
                                                // declared below, not to the outer extention
                                                // variable.
                                                extention = params[0].substring(params[0].lastIndexOf('.') + 1);
                                                urlstr = params[0];

                                                // A file already in the Receipts folder is used as
                                                // is; the URL is downloaded only when none is found.
                                                filepath = Global.chkFileAvailability(params[0], "Receipts");

                                                if (filepath == null) {
                                                    try {
                                                        // Only spaces in the last path segment are encoded:
                                                        // "scan 1.jpg" becomes "scan%201.jpg".
                                                        int index = urlstr.lastIndexOf("/") + 1;
                                                        String pre_url = urlstr.substring(0, index);
                                                        String post_url = urlstr.substring(index);

                                                        URL url = new URL(pre_url + post_url.replaceAll(" ", "%20"));
                                                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                                        // Ten-second connect and read timeouts bound how
                                                        // long a stalled server keeps the progress dialog
                                                        // open.
                                                        urlConnection.setConnectTimeout(10000);
                                                        urlConnection.setReadTimeout(10000);
                                                        InputStream in = urlConnection.getInputStream();

                                                        String path = params[0];
                                                        String extn = "jpg";
                                                        // The saved file keeps the URL's extension, or "jpg"
                                                        // when there is no '.'.
                                                        if (path != null && path.length() > 0) {
                                                            if (path.lastIndexOf('.') != -1) {
                                                                extn = path.substring(path.lastIndexOf('.') + 1);
                                                            }
                                                        }

                                                        try {
                                                            if (path.lastIndexOf('/') != -1)
                                                                path = path.substring(path.lastIndexOf('/') + 1);

                                                            if (path.lastIndexOf('.') != -1) {
                                                                String removeExtn = path;
                                                                // replace removes every occurrence of the extension
                                                                // text from the name. Characters other than letters,
                                                                // digits, '-' and '_' are then dropped and the rest
                                                                // is lowercased: "jpgscan.jpg" becomes "scan" and is
                                                                // saved as "scan.jpg".
                                                                removeExtn = removeExtn.replace(path.substring(path.lastIndexOf('.') + 1), "");
                                                                path = removeExtn.replaceAll("[^a-zA-Z0-9-_]", "").toLowerCase();
                                                            } else {
                                                                path = path.replaceAll("[^a-zA-Z0-9-_]", "").toLowerCase();
                                                            }

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        String extState = Environment.getExternalStorageDirectory().toString();
                                                        File folder = new File(extState + "/" + Global.APP_FOLDER + "/Receipts/");
                                                        folder.mkdirs();

                                                        File file = new File(folder, path + "." + extn);
                                                        FileOutputStream fos = new FileOutputStream(file);
                                                        // Copies the response in 1024-byte chunks until read
                                                        // returns -1.
                                                        byte[] buf = new byte[1024];
                                                        int len;
                                                        while ((len = in.read(buf)) != -1)
                                                            fos.write(buf, 0, len);
                                                        fos.close();
                                                        in.close();
                                                        urlConnection.disconnect();

                                                        filepath = file.getAbsolutePath();

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        // On any failure, a params[0] that is itself an
                                                        // existing local file is used; otherwise filepath
                                                        // keeps the value from chkFileAvailability.
                                                        if (new File(params[0]).exists()) {
                                                            filepath = params[0];
                                                        }
                                                    }
                                                }

                                                return null;
                                            }

                                            String extention = "";
                                            String urlstr = "";
                                            String filepath = "";
                                            protected void onPreExecute() {
                                                dialog = ProgressDialog.show(mContext, "",
                                                        "Please wait", true);
                                                dialog.show();

                                                super.onPreExecute();
                                            }

                                            Bitmap bm = null;

                                            protected void onPostExecute(Void result) {

                                                if (dialog != null)
                                                    dialog.dismiss();

                                                // Every branch opens fragment 4. For images, the
                                                // file is also decoded into ScanAndUpload.lastimage
                                                // one second later, through a Handler on the UI
                                                // thread.
                                                if (filepath != null) {
                                                    if (extention.equalsIgnoreCase("pdf") || extention.equalsIgnoreCase("doc") || extention.equalsIgnoreCase("docx")) {
                                                        FragmentViewContainer.mngfarg.addFragment(4);
                                                    } else {
                                                        try {
                                                            FragmentViewContainer.mngfarg.addFragment(4);
                                                            Handler handler = new Handler();
                                                            handler.postDelayed(new Runnable() {
                                                                public void run() {
                                                                    mCurrentInboxItem.receiptUrl.trim();
                                                                    ScanAndUpload.lastimage = BitmapFactory.decodeFile(filepath);
                                                                }
                                                            }, 1000);

                                                        } catch (Exception e) {
                                                            FragmentViewContainer.mngfarg.addFragment(4);
                                                        }
                                                    }
                                                } else {
                                                    FragmentViewContainer.mngfarg.addFragment(4);
                                                }
                                                super.onPostExecute(result);
                                            }

                                        }.execute(_fileURL);
                                    } else {
                                        FragmentViewContainer.mngfarg.addFragment(4);
                                    }
                                }
                            });


                            alertdialog.setNegativeButton(mContext.getResources()
                                    .getString(R.string.btn_no), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FragmentViewContainer.mngfarg.addFragment(4);
                                }
                            });

                            alertdialog.create().show();
                        } else {
                            InbuildCamera.snapcount = 0;
                            AndroidCamera.snapcount = 0;
                            FragmentViewContainer.mngfarg.addFragment(4);
                        }
                    }
                }

            }
        };

        container.findViewById(R.id.open_camera).setOnClickListener(cameraBtnListener);
    }

    /**
     * Remembers the image path and shows the image decoded at full size in ARGB_8888; a null or
     * empty path only updates the field. decodeFile returns null for an unreadable file, which
     * leaves the image view empty.
     */
    public void setReceiptImage(String strImagePath){
        try {
            receiptImagePath = strImagePath;
            if (receiptImagePath != null && !receiptImagePath.equals("")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                File file = new File(receiptImagePath);
                String path = file.getAbsolutePath();
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                ((ImageView)container.findViewById(R.id.imageView5)).setImageBitmap(bitmap);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A basic implementation that simply pulls data from a source when
     * requested. This implementation includes no caching.
     */
    public String getJson(String url) throws ClientProtocolException, IOException
    {
        // The response is read one character at a time into the result field and echoed to
        // standard output. When the URL can't be opened, connection stays null and the close call
        // after the finally block throws. result then becomes the exception's text, which the JSON
        // parse in currencyconvert rejects.
        HttpURLConnection connection = null;

        try
        {
            try
            {
                connection =(HttpURLConnection)new URL(url).openConnection();
                InputStream in=connection.getInputStream();
                InputStreamReader reader = new InputStreamReader(in);


                int data = reader.read();
                result="";
                while (data != -1)
                {
                    char current = (char) data;
                    data = reader.read();
                    System.out.print(current);
                    result =result + current;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();

            }
            finally
            {
                if (connection  != null)
                {
                    connection.disconnect();
                }
            }

            connection.getInputStream().close();
        }
        catch (Exception e)
        {

            result = e.toString();

            e.printStackTrace();
        }

        return result;
    }


    /**
     * Asks the converter URL for one pair as "?q=FROM_TO" and expects
     * {"results":{"FROM_TO":{"val":...}}}; for s "EUR" and d "USD" the key is "EUR_USD". The rate
     * comes back as text, or null when the response can't be parsed.
     */
    public String currencyconvert(String s,String d)
    {
        try {
            String url = Global.converterUrl() + "?q=" + s + "_" + d;


            String responsejson= getJson(url);

            try {
                JSONObject jsnobject = new JSONObject(responsejson);
                JSONObject json_data = jsnobject.getJSONObject("results");

                JSONObject jsonObject = json_data.getJSONObject(s + "_" + d);
                String rate = jsonObject.getString("val");
                return rate;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ObjectAnimator calls setBackgroundColor with values blended by ArgbEvaluator, which mixes
     * each color channel separately; plain int interpolation would pass through unrelated colors.
     * Each run lasts 500 ms, and three reverse repeats make four runs, two seconds in all, ending
     * on the start color.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void animateText(final TextView textview,Context mcontext) {


        int colorFrom = mcontext.getResources().getColor(R.color.incbg);
        int colorTo = mcontext.getResources().getColor(R.color.green_light);
        ValueAnimator colorAnimation = ObjectAnimator.ofInt(textview, "backgroundColor", new int[]{colorFrom, colorTo});
        colorAnimation.setDuration(500);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.setRepeatCount(3);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.start();
    }


    /**
     * Same flash as animateText, on a layout and starting from the crop background color.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void animateText1( final LinearLayout layout,Context mcontext) {


        int colorFrom = mcontext.getResources().getColor(R.color.cropbackground);
        int colorTo = mcontext.getResources().getColor(R.color.green_light);
        ValueAnimator colorAnimation = ObjectAnimator.ofInt(layout, "backgroundColor", new int[]{colorFrom, colorTo});
        colorAnimation.setDuration(500);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.setRepeatCount(3);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.start();
    }

    /**
     * Same flash on a layout, starting from the incbg color.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void animateTextStartStop( final LinearLayout layout,Context mcontext) {


        int colorFrom = mcontext.getResources().getColor(R.color.incbg);
        int colorTo = mcontext.getResources().getColor(R.color.green_light);
        ValueAnimator colorAnimation = ObjectAnimator.ofInt(layout, "backgroundColor", new int[]{colorFrom, colorTo});
        colorAnimation.setDuration(500);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.setRepeatCount(3);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.start();
    }

    /**
     * Validates the detail form and returns true only when retailer, total, tax and date are
     * acceptable. A dialog appears only for a future date on a lower plan; other failures just
     * return false. It also resets CropImage.isOffline on every call.
     */
    public Boolean showErrorView(View v){
        String strInstruction="";
        if(CropImage.isOffline) {
            strInstruction = "OCR extraction not available in offline mode. ";
        }
        CropImage.isOffline=false;
        // A blank retailer fails first. Then a total that is blank or exactly "0.0" fails, while
        // "0" or "0.00" pass this test.
        if (((EditText)v.findViewById(R.id.textView2)).getText().toString().equals("") || ((EditText)v.findViewById(R.id.textView2)).getText().toString().isEmpty()) {
            strInstruction = strInstruction + "Please enter Retailer";
            return false;
        } else if (((EditText) v.findViewById(R.id.textView9)).getText().toString().equals("0.0") || ((EditText) v.findViewById(R.id.textView9)).getText().toString().equals("") || ((EditText) v.findViewById(R.id.textView9)).getText().toString().isEmpty()) {
            if (strInstruction.equals(""))
                strInstruction=strInstruction+"Please enter Total";
            else
                strInstruction=strInstruction+"/Total";
            return false;
        }
        else if (((EditText)v.findViewById(R.id.textView9)).getText().toString().equals("")) {
            if (!strInstruction.equals("")) {

                strInstruction=strInstruction+"/Total";
            }
            return false;
        }
        else {
            try {
                TextView date=(TextView)v.findViewById(R.id.date);

                // Both sides go through dfDate, so the current time is cut to whole seconds before
                // comparing, and any later date counts as future. If the date text can't be
                // parsed, the future check is skipped.
                if (dfDate.parse(date.getText().toString()).compareTo(dfDate.parse(dfDate.format(Calendar.getInstance().getTime()))) > 0) {
                    String planname = "PLUS / PRO";
                    SharedPreferences sp = mcontext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                    String productName = sp.getString("planType", "FREE");
                    // Lower plans are refused a future date; the message names the plan tier that
                    // fits the user's role.
                    if (productName.equals("FREE") || productName.equals("BASIC")
                            || productName.equals("BUSINESSFREE") || productName.equals("BUSINESSBASIC")
                            || productName.equals("ACCOUNTANTFREE")) {
                        AlertDialog.Builder alertdialog = new AlertDialog.Builder(mcontext);
                        String strRoleName = sp.getString("RoleName", "");
                        if (strRoleName.equals("BUSINESSOWNER")) {
                            planname = "BUSINESSPLUS / BUSINESSPRO";
                        } else if (strRoleName.equals("ACCOUNTANT")) {
                            planname = "ACCOUNTANTPRO";
                        }
                        alertdialog.setMessage("Future date is allowed only for " + planname + " users. Do you want to upgrade?");
                        alertdialog.setNegativeButton("No", null);
                        alertdialog.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Global.showUpgradeDialog(mcontext, "BASIC", "");
                                    }
                                });
                        alertdialog.create().show();
                        return false;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

                // The raw texts are checked as typed, so a comma in an amount fails the amount
                // rule, while getBasicReceiptJson would turn it into a dot.
                String httpurl = ((EditText) v.findViewById(R.id.textView2)).getText().toString();
                String tot = ((EditText) v.findViewById(R.id.textView9)).getText().toString();
                String taxstr = ((EditText) v.findViewById(R.id.textView8)).getText().toString();

                // Retailer may hold letters, digits, '.', ''', '_', '&', '-' and whitespace. An
                // amount is an optional minus, up to 20 digits and at most two decimals. "12.5"
                // and "-3" pass, "12.345" and "1,5" fail, and "" or "." pass because every part is
                // optional.
                String RETAILER_REGX = "^[a-zA-Z0-9.'_&\\-\\s]*$";
                String AMOUNT_REGX = "^(\\-)?\\d{0,20}(\\.\\d{0,2})?$";

                Pattern p_retailer = Pattern.compile(RETAILER_REGX);
                Pattern p_amount = Pattern.compile(AMOUNT_REGX);

                if(!p_retailer.matcher(httpurl).matches())
                {
                    return false;
                }
                if(!p_amount.matcher(tot).matches())
                {
                    return false;
                }
                if(!p_amount.matcher(taxstr).matches())
                {
                    return false;
                }

            return true;
        }
    }

	/**
	 * Collects the form into the receipt JSON. Besides building the object, it starts a backup
	 * upload for an existing image, turns on location for a new receipt, remembers the retailer's
	 * category, and copies total, retailer and tax into ScanAndUpload.
	 */
	public JSONObject getBasicReceiptJson() {
		SharedPreferences pref = mcontext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		// A trailing comma is dropped and other commas become dots. "12,50" becomes "12.50", while
		// "1,234.5" becomes "1.234.5", which fails to parse below and is sent as "0.0".
		String tax = StringUtils.removeEnd(((EditText) (container.findViewById(R.id.textView8))).getText().toString().trim(), ",");
		tax = tax.replace(",", ".");
		if (tax.equals(""))
			tax = "0.00";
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

			// Status: an edited receipt sends the status view's text and stores it in the item. A
			// new receipt is "Review" for employees and "Approved" for everyone else.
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
			try {
				// Sent as "table,name:id". When the lookup throws, the edited receipt's account
				// type or the default account is sent instead.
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
						SharedPreferences pref = mcontext.getSharedPreferences("Settings", Context.MODE_PRIVATE);

						// The backup goes ahead for plans containing PLUS or PRO with backup set
						// to dropbox, a missing key counting as dropbox. It also goes ahead for
						// free plans whose in-memory flag is set; that flag is cleared here, so it
						// covers one save.
						if ((pref.getString("planType", "FREE").contains("PLUS") || pref
								.getString("planType", "FREE").contains("PRO"))
								&& pref.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox")) {
							backtodropbox = true;
						} else if (pref.getString("planType", "FREE").contains("FREE")
								&& ReceiptDetail.freeuserselectedautobackup) {
							backtodropbox = true;
							ReceiptDetail.freeuserselectedautobackup = false;

						}
						// The upload needs a connection and a logged-in backup session besides the
						// choice above.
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

			// An edited receipt keeps its stored coordinates. A new one turns on location and
			// sends whatever MyLocationListener holds at this moment, with isgpsprogress set to
			// "true".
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

				// The date is parsed in the device's time zone and formatted in GMT, so on a
				// device at GMT+2 a time of 10:00:00 is sent as 08:00:00. If dfDate can't parse
				// it, the Date.toString pattern is tried.
				Date d = dfDate.parse(((TextView) (container.findViewById(R.id.date))).getText().toString().trim());
				SimpleDateFormat sdfr = new SimpleDateFormat("dd-MMM-yyyy kk:mm:ss", java.util.Locale.US);
				sdfr.setTimeZone(TimeZone.getTimeZone("GMT0"));
				obj.put("receiptDate", sdfr.format(d));
			} catch (ParseException e1) {

				e1.printStackTrace();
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

				// Tips are sent only when the tips row is visible and filled; a value that isn't a
				// number leaves the key out.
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

				// Tax is sent with two decimals, or as "0.0" when it is not a number.
				obj.put("tax", "" + String.format(java.util.Locale.US, "%.2f", Double.valueOf(tax)));
			} catch (Exception e) {
				obj.put("tax", "" + String.valueOf(Double.valueOf(0)));
			}
			try
			{
				// Every branch sends the total as entered, with two decimals, and the shown
				// currency; no conversion happens here. A total that isn't a number is sent as
				// "0.0".
				String defCurrency = pref.getString("Default Currency", "USD");
				String rec_curncy = ((TextView) (container.findViewById(R.id.currency))).getText().toString();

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
					obj.put("total", String.format(java.util.Locale.US, "%.2f", Double.valueOf(Total)));
					obj.put("currency", "" + ((TextView) (container.findViewById(R.id.currency))).getText().toString());
				}
			} catch (Exception e)
			{
				obj.put("total", "" + String.valueOf(Double.valueOf(0)));
				obj.put("currency", "" + ((TextView) (container.findViewById(R.id.currency))).getText().toString());
			}

			// Retailer is added last, so a JSONException earlier in this block leaves it out of
			// the object.
			obj.put("retailer", ((AutoCompleteTextView) (container.findViewById(R.id.textView2))).getText()
					.toString().trim().replace('"', '\''));
			
		} catch (JSONException e) {

			e.printStackTrace();
		}

		try {
			// Set also receiptitems
			JSONArray items = new JSONArray();
			JSONObject singleitem = new JSONObject();
			// Tips are read again from the field, not from the formatted "tips" value, and
			// subtracted along with the tax: a total of 50.00, tax of 5.00 and tips of 7.50 give
			// an item price of 37.50.
			double tips = 0.0d;
			if (obj.has("tips")) {
				tips = Double.valueOf(((EditText) container.findViewById(R.id.tips)).getText().toString().trim());
			}

			singleitem.put("Category", ((TextView) container.findViewById(R.id.category)).getText().toString());
			// URLEncoder.encode with one argument uses the platform default charset.
			singleitem.put("CategoryId",
					URLEncoder.encode(((TextView) container.findViewById(R.id.categoryid)).getText().toString()));
			singleitem.put("categoryURL", ((TextView) container.findViewById(R.id.categoryURL)).getText().toString());
			singleitem.put("price", String.format(java.util.Locale.US, "%.2f",
					Double.valueOf(obj.getString("total")) - Double.valueOf(obj.getString("tax")) - tips));
			singleitem.put("name", "");
			singleitem.put("id", "1");
			items.put(singleitem);
			try {
				// A second item carries the tips only when a parent category is named "Tips", in
				// any letter case, and takes that category's ID and URL. Otherwise the tips are
				// subtracted but not listed. A null category table throws here and is caught, with
				// the same result.
				if (obj.has("tips")) {
					JSONObject immdodricatid = new JSONObject();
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

			obj.put("receiptitems", items);

			// Remember the retailer and its category for auto-completion

			String retailername = obj.getString("retailer");
			// Remembered retailers feed auto-completion. The name is added with an empty logo if
			// it is new, and it is mapped to its category as "value", "id" and "iconURL", the keys
			// setRetailerAutoCompletion reads back.
			if (!Global.RetailerLogoHolder.containsKey(retailername))
				Global.RetailerLogoHolder.put(retailername, "");
			JSONObject map = new JSONObject();
			map.put("value", singleitem.get("Category"));
			map.put("id", singleitem.get("CategoryId"));
			map.put("iconURL", singleitem.get("categoryURL"));
			
			Global.retailerWithCategory.put(retailername, map);
			// These reads throw when total, retailer or tax is missing from obj; the catch then
			// skips the copy.
			ScanAndUpload.ocredTotal = obj.getString("total");
			ScanAndUpload.ocredRetailer = obj.getString("retailer");
			ScanAndUpload.ocredTax = obj.getString("tax");
		} catch (Exception e1) {

			e1.printStackTrace();
		}

		
		return obj;
	}

	/**
	 * Shows the tips row and its separator only when the category name contains "Restaurants",
	 * case-sensitive; "Restaurants::Dinner" shows them, "restaurants" does not.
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
		final View morelesscontent = (View) container.findViewById(R.id.morecontent);
		morelesscontent.setVisibility(View.GONE);
		final ImageView moreless = (ImageView) container.findViewById(R.id.imageView3);
		// The tag holds the state: "less" means collapsed, so the next tap expands.
		moreless.setTag("less");
		moreless.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getTag().toString().equals("less")) {
					morelesscontent.setVisibility(View.VISIBLE);
					moreless.setImageResource(R.drawable.arrow_grey_up);
					moreless.setTag("more");
					Context m_context = container.getContext();
					SharedPreferences pref = m_context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
					String roleName = pref.getString("RoleName", "");

					// Whenever the section expands, accountants see the label changed to "Travel
					// Type" and the account row hidden.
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

	/**
	 * Wires the retailer field. Losing focus checks the allowed characters and shows an error
	 * line. Gaining focus builds the suggestion list from the remembered retailers, and a picked
	 * suggestion copies its stored category unless the user already set one. Every text change is
	 * copied to ScanAndUpload.ocredRetailer.
	 */
	public void setRetailerAutoCompletion(final Context m_Context, final View containers) {
		((AutoCompleteTextView) (containers.findViewById(R.id.textView2)))
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						if (!hasFocus) {
							TextView error = (TextView) containers.findViewById(R.id.error);
							EditText retailer = ((EditText) v);
							// Same retailer character rule as showErrorView.
							Pattern p1 = Pattern.compile("^[a-zA-Z0-9.'_&\\-\\s]*$");
							Matcher m1 = p1.matcher(retailer.getText());
							if (!m1.matches()) {
								error.setVisibility(View.VISIBLE);
								error.setText("Only  special characters like & . ' _ -  and spaces are allowed in retailer.");
							} else {
								error.setVisibility(View.GONE);
							}
						}

						if (hasFocus && Global.RetailerLogoHolder != null) {
							String favorites[] = null;
							Object[] tempArray = Global.RetailerLogoHolder.keySet().toArray();
							// Suggestions are the keys of Global.RetailerLogoHolder, in that map's
							// key order.
							favorites = (String[]) Arrays.asList(tempArray).toArray(new String[tempArray.length]);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_Context,
									R.layout.singlecategory_text, R.id.item, favorites);
							// The field is looked up in the container field rather than the
							// containers argument, so this relies on both holding the same view.
							final AutoCompleteTextView actv = (AutoCompleteTextView) (container
									.findViewById(R.id.textView2));
							actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

									String selectedretailer = ((AutoCompleteTextView) (containers
											.findViewById(R.id.textView2))).getText().toString().trim();
									if (Global.retailerWithCategory != null
											&& Global.retailerWithCategory.has(selectedretailer)) {
										// Skipped once the user has confirmed a category with Set,
										// so a manual choice is not overwritten.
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
														// Rows 1 to childCount - 2 get the category, the
														// same range the category dialog updates.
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

	 /**
	  * Sends finalcategory to server call 27 off the UI thread. On status "1", it saves the
	  * returned list to the "callindex26" cache file, rebuilds Global.mCategoryItem from it, and
	  * writes the new name and ID into CategoryView and the table rows. The server's message, or a
	  * success text, is then toasted.
	  */
	 public class AddCategory extends AsyncTask<String, Void, String> {
			
			Context m_context;
			String finalCategoryID = "";
			android.app.ProgressDialog dialog = null;
			View CategoryView;
			void setCategoryView(View cview) {
				
				CategoryView = cview;
			}
			AddCategory(Context context) {
				m_context = context;
			}
			
			@Override
			protected void onPreExecute() {
				
				// The progress dialog uses the mcontext field, not m_context.
				dialog = android.app.ProgressDialog.show(mcontext, "", "Please wait..", true);
				dialog.show();
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... args) {
				
				String response="";
				
				int callIndex = 27;
				// URLEncoder escapes the name, so "Food::Lunch" is sent as "Food%3A%3ALunch" and a
				// space becomes "+".
				String params = "category="+URLEncoder.encode(finalcategory)+"&userPID="+MainActivity.sUserPID;
				response = Global.makeServerCallJsonResponse(callIndex, params);
				JSONObject res;
				try {
					res = new JSONObject(response).getJSONObject("response");
					String status = res.getString("savecategorystatus").trim();
					if (status.equals("1")) {
						
						finalCategoryID = res.getString("categoryID").trim();
						
						String result = res.getString("newCategoryList");
						
						// The new list replaces the cache file that restoredefaultcat and
						// readsdcardcategoryjson read.
						Global.writeFile(result, "cache", "callindex"+26);
						
						
						try {
									
							Global.globalObj.getCategory2DArray(result);
												
						} catch (Exception e) {
							e.printStackTrace();
								}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The raw response goes to onPostExecute, which parses it again for the status and
				// message.
				return response;
			}
			
			@Override
			protected void onPostExecute(String response) {
				
				String message = "";
				try {
					JSONObject res = new JSONObject(response).getJSONObject("response");
					if(res.has("message"))
					 message = res.getString("message");
					
					String status = res.getString("savecategorystatus").trim();
					if (status.equals("1")) {
						// Only the name and ID are written; the URL views keep their previous
						// value.
						if (CategoryView.findViewById(R.id.category)!=null) {
														
							if (finalcategory.contains("::"))
								message = "New sub category is created successfully!!";
							else
								message = "New category is created successfully!!";
							
							((TextView) CategoryView.findViewById(R.id.category)).setText(finalcategory);
							((TextView) CategoryView.findViewById(R.id.categoryid)).setText(finalCategoryID);
							
							LinearLayout tablerlayout = (LinearLayout) container.findViewById(R.id.tablerlayout);
							if (tablerlayout!=null) {	
								
								int totalrows = tablerlayout.getChildCount()-2;
								for (int iii=1; iii<=totalrows; iii++) {
									// set category in items of table too
									TextView categoryview = (TextView) tablerlayout.getChildAt(iii).findViewById(R.id.categoryedittextintable);
									if (categoryview!=null) {
										categoryview.setText(finalcategory);
										((TextView) tablerlayout.getChildAt(iii).findViewById(R.id.categoryedittextintableID)).setText(finalCategoryID);
									}
								}
							}
						}
						if (CategoryView.findViewById(R.id.categoryedittextintable)!=null) {
														
							((TextView) CategoryView.findViewById(R.id.categoryedittextintable)).setText(finalcategory);
							((TextView) CategoryView.findViewById(R.id.categoryedittextintableID)).setText(finalCategoryID);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The loop queues the same toast twice; when there is no message, an empty toast
				// is shown.
				for (int showmessage = 0	; showmessage < 2; showmessage++) {
					Toast.makeText(mcontext, message, Toast.LENGTH_LONG).show();	
				}
				
				if (dialog!=null) {
					dialog.dismiss();
				}
			}
		}
		/**
		 * Searches the category table in the background for a lowercase term. It shows matching
		 * parents, each followed only by its matching children, all collapsed. It then scrolls to
		 * the first suitable hit and filters the quick-access tiles with the same term.
		 */
		public class CategorySearch extends AsyncTask<String, Void, String> {
			
			int positiontoscroll=0;
			String argstr = "null";
			@Override
			protected String doInBackground(String... arg) {
				
				argstr = arg[0];
				
				categoryitemal = new ArrayList<CategoryOption>();
				
				for (int i =0; i< items.length; i++) {
					
					boolean categoryfound = false;
					// The test runs on the whole raw entry, so text in the logo URL or ID can
					// match as well as the name.
					if (items[i][0].toLowerCase().trim().contains(argstr))
						categoryfound = true;
					
					for (int j =1; j< items[i].length; j++) {
						
						if (items[i][j].toLowerCase().trim().contains(argstr)) {
							
							categoryfound = true;
						}
					}
					if (categoryfound) {
						
						CategoryOption co = new CategoryOption();
						co.category = items[i][0];
						co.isParent = true;
						co.parentimage = R.drawable.arrow_right_black;
						categoryitemal.add(co);
						
						for (int j =1; j< items[i].length; j++) {
							
							if (items[i][j].toLowerCase().trim().contains(argstr )) {
								
								CategoryOption co1 = new CategoryOption();
								co1.category = items[i][j];
								co1.isParent = false;
								categoryitemal.add(co1);
							}						
						}
					}				
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				// al is changed in place on the UI thread; search results have no "Add Category"
				// row.
				al.clear();
				al.addAll(categoryitemal);
				int index = 0;
				// Scrolls to the first row that contains the term and has no "Other" in its text
				// (case-sensitive); when there is no such row it stays at 0.
				for (CategoryOption co1: al) {
										
					if (co1.category.toLowerCase().contains(argstr) && !co1.category.contains("Other")) {
						positiontoscroll = index;
						break;
					}
					index++;
				}
				
				mCategoryPopUpDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				
				if (argstr.length()==0) {
					
					mCategoryPopUpDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);	
				}
				
				adaptor.notifyDataSetChanged();
				list.setSelection(positiontoscroll);
				
				EditText searhboxedittext = (EditText) layout.findViewById(R.id.editText1);
				InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
	            if(imm != null){
	                imm.hideSoftInputFromWindow(searhboxedittext.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            }
				
	            // Tiles are filtered with the same term, which is already lowercase as
	            // showQuickAccessCategories expects.
	            showQuickAccessCategories(Global.readFile("cache", "callindex"+57), argstr);
				
				super.onPostExecute(result);
			}
		}

		/**
		 * Produces a logo or thumbnail file for key param[0], records its path in
		 * Global.mBitmapHolder and refreshes the adapter. callIndex 3 saves into "Logos", any
		 * other value into "Thumnail". Failures save a bundled placeholder with the last saveImage
		 * argument set to true.
		 */
		private class DownloadImage extends AsyncTask<String, Void, String> {

			int callIndex = -1;
			public void setCallIndex(int i) {
				callIndex = i;
			}		
			@Override
			protected void onPreExecute() {
				
				loadcount++;
				
				
				super.onPreExecute();
			}
			
			@Override
			protected String doInBackground(String... param) {				
				
				// Special keys: "No Logo Blue" with index 3 and "No Receipt" with index -1 use
				// bundled images; any other key not starting with "http" under index 3 is drawn by
				// drawRetailerThumb.
				if (param[0].equals("No Logo Blue") && callIndex==3) {
					
					Bitmap b = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_logo_blue);
					Global.mBitmapHolder.put(param[0], Global.saveImage(b, param[0], "Logos", false));
				} else {
					if (param[0].equals("No Receipt") && callIndex==-1) {
						
						Bitmap b = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_receipt);
						Global.mBitmapHolder.put(param[0], Global.saveImage(b, param[0], "Thumnail", false));
												
						
					} else if (!param[0].startsWith("http") && callIndex==3) {
						
						Bitmap bmp =  Global.drawRetailerThumb(param[0]);
						if (bmp!=null)
							Global.mBitmapHolder.put(param[0], Global.saveImage(bmp, param[0], "Logos", true));
						
					} else {
						
						Bitmap newbitmp;					
													
						try {
							// A null download result and both exception paths fall back to a
							// bundled placeholder, so the key gets a placeholder path instead of
							// staying null. A malformed URL gives the no_receipt image for
							// thumbnails, other failures give no_thumnail.
							newbitmp = Global.getBitMapFromUrl(param[0]);
							if (newbitmp!=null) {						
								
								if (callIndex==3)
									Global.mBitmapHolder.put(param[0], Global.saveImage(newbitmp, param[0], "Logos", false));
								else 
									Global.mBitmapHolder.put(param[0], Global.saveImage(newbitmp, param[0], "Thumnail", false));
							} else {
								
								if (callIndex==3) {
									
									Bitmap b = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_logo_blue);
									Global.mBitmapHolder.put(param[0], Global.saveImage(b, param[0], "Logos", true));
								} else {
									
									Bitmap b = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_thumnail);
									Global.mBitmapHolder.put(param[0], Global.saveImage(b, param[0], "Thumnail", true));
								}												
							}
						} catch (MalformedURLException e) {
							
							if (callIndex==3) {
								
								Bitmap b = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_logo_blue);
								Global.mBitmapHolder.put(param[0], Global.saveImage(b, param[0], "Logos", true));
							} else {
								
								Bitmap b = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_receipt);
								Global.mBitmapHolder.put(param[0], Global.saveImage(b, param[0], "Thumnail", true));
							}
							e.printStackTrace();
						} 
						catch (Exception e) {
							
							if (callIndex==3) {
								try {
								Bitmap b = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_logo_blue);
								Global.mBitmapHolder.put(param[0], Global.saveImage(b, param[0], "Logos", true));
								} catch (Exception g) {
									
									g.printStackTrace();
								}
							} else {
								
								Bitmap b = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_thumnail);
								Global.mBitmapHolder.put(param[0], Global.saveImage(b, param[0], "Thumnail", true));
							}
							e.printStackTrace();
						}					
					}
				}
						

				return param[0];
			}

			@Override
			protected void onPostExecute(String bmp) {
				
				// MyAdaptor also calls this directly, without running the task, when a logo file
				// is found on disk; it just refreshes the list.
				adaptor.notifyDataSetChanged();
				super.onPostExecute(bmp);
			}
		}

		/**
		 * Runs one server call off the UI thread and handles its result by index. setCallIndex
		 * must be called before execute, since onPreExecute already reads callIndex and mContext.
		 */
		public class ServerCall extends AsyncTask<String, Void, String> {
			
			android.app.ProgressDialog dialog = null;
			int callIndex = -1;
			Context mContext = null;
			public void setCallIndex(int i, Context context) {
				callIndex = i;
				mContext = context;
			}
			@Override
			protected void onPreExecute() {
				
				// Before showing the progress dialog, index 7 warns when backup is wanted but the
				// session is not logged in and an image path is pending. The path is then cleared,
				// so later saves don't repeat the warning until a new path is recorded.
				if (callIndex==7) {
					
					SharedPreferences pref = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE); 
					if (!DBRoulette.mLoggedIn) {
						
						if (pref.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox") || ReceiptDetail.freeuserselectedautobackup) {
							
							if (!receiptimageSDcardpath.equals("")) {
								
								Toast.makeText(mContext, "Dropbox connection is not established. Receipt will NOT be uploaded to Dropbox!!", Toast.LENGTH_LONG).show();
								receiptimageSDcardpath="";
							}
						}
					}
					dialog = android.app.ProgressDialog.show(mContext, "", "Please wait..", true);
					dialog.show();
				}
				// Indexes 26 and 3 raise a Global in-progress flag that onPostExecute lowers
				// again, whatever the result.
				if (callIndex==26||callIndex==3) {
					
					if (callIndex==26)
						Global.isInCategoryCall = true;
					
					if (callIndex==3)
						Global.isInRetailerCall = true;
				}
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... arg) {				
				
				String response="";
				
				try {
					
					// On an exception, its message becomes the response, which the parsing in
					// onPostExecute then rejects.
					response = Global.makeServerCallJsonResponse(callIndex, arg[0]);	
					
				} catch (Exception e) {
					
					if (e.getMessage()!=null)					
						response = e.getMessage();					
					e.printStackTrace();
				}
				
				return response;
			}
			
			@Override
			protected void onPostExecute(String response) {
				
				String message = "";
				
				// Index 7 re-enables save and dismisses the dialog first, so both happen even when
				// the response can't be parsed.
				if (callIndex == 7) {
					
					((Button)container.findViewById(R.id.save)).setEnabled(true);
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					
					try {
						
						JSONObject res = new JSONObject(response).getJSONObject("response");						
						if(res.has("message"))
							message = res.getString("message");
						
						if (res.has("savereceiptstatus")) {
							Settings.updatedashboardchart = true;
							
							String status = res.getString("savereceiptstatus").trim();
							// Statuses "1" and "3" both count as saved, and "3" also queues a
							// stored-for-later toast three times. Either way, the inbox, report
							// and gallery are marked changed, the calendar reloads when it exists,
							// and fragment 2 replaces the screen.
							if (status.equals("1")||status.equals("3")) {
								
								if (status.equals("3")) {
									for (int showmessage=0;showmessage<=2;showmessage++)
										Toast.makeText(mContext, "Receipt is saved in your SD card. It will be uploaded, after internet connection is established.", Toast.LENGTH_LONG).show();
								}
								
								Global.isInboxContentChanged = true;
								Global.isReportContentChanged = true;
								Global.isGalleryContentChanged = true;
								if (Calender.refreshCalenderView != null) {
									Calender.refreshCalenderView.loadCurrentReceipt();
								}
								
								FragmentViewContainer.mngfarg.replaceFragment(2);
							}
						}
						
					} catch (Exception e) {
						
						e.printStackTrace();
						
						if (e.getMessage()!=null)					
							message = e.getMessage();	

					}
					message.equalsIgnoreCase("Session has been expired.!!");
					
				}
				// Index 26 rebuilds the category table and index 3 the retailer logos, each only
				// for status "1".
				if (callIndex == 26) {
										
					try {
						
						JSONObject res = new JSONObject(response).getJSONObject("response");
						String status = res.getString("status").trim();						
						if (status.equals("1")) {
							
							Global.globalObj.getCategory2DArray(response);							
						}					
						
					} catch (Exception e) {
						
						e.printStackTrace();
						if (e.getMessage()!=null)					
							message = e.getMessage();
						
					}
					Global.isInCategoryCall = false;
				}
				else if (callIndex==3) {
					
					try {
						
						JSONObject res = new JSONObject(response).getJSONObject("response");
						String status = res.getString("status").trim();						
						if (status.equals("1")) {
							
							Global.globalObj.setRetailerLogoInfo(response);
						}					
						
					} catch (Exception e) {
						
						e.printStackTrace();
						if (e.getMessage()!=null)					
							message = e.getMessage();
						
					}
					Global.isInRetailerCall = false;
				}
				if (callIndex == 34) {
					
					
					try {
						
						JSONObject res = new JSONObject(response).getJSONObject("response");
						String status = res.getString("appRatingUpdate").trim();						
						// The rating becomes "Rated" only when the update succeeded and
						// Inbox.isinboxclickingappReated was set, and that flag is then cleared;
						// every other reply sets "FALSE". Parse errors are ignored and leave both
						// unchanged.
						if (status.equals("1") && Inbox.isinboxclickingappReated) {
							
							Inbox.isinboxclickingappReated = false;
							Inbox.inboxappRating = "Rated";
						}	
						else {
							
							Inbox.inboxappRating = "FALSE";
						}
						
					} catch (Exception e) {
					}
					
				}
				
				super.onPostExecute(response);
			}
		}

    /**
     * Offers to convert the total from the newly chosen currency into the default one.
     * doInBackground finds the rate online, or for PRO users offline from the cached
     * currencyconversion file. onPostExecute shows an editable dialog whose fields recompute the
     * converted total as they change.
     */
    public class convertCurrency extends AsyncTask<Void, Void, String> {

        View containers;
        /**
         * This field shadows the outer mcontext inside the task.
         */
        Context mcontext;
        String newcurrency = "";
        String offlinenote = null;

        public convertCurrency(View container, Context context) {
            this.containers = container;
            this.mcontext = context;
        }

        @Override
        protected void onPreExecute() {
            // Read on the UI thread before the background work, so doInBackground uses the code
            // chosen at that moment.
            newcurrency = ((TextView) (containers.findViewById(R.id.currency)))
                    .getText().toString();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            SharedPreferences settings = mcontext.getSharedPreferences(
                    "Settings", Context.MODE_PRIVATE);
            // Also updates the outer defaultcurrency field, which onPostExecute reads from
            // preferences again.
            defaultcurrency = settings.getString("Default Currency", "USD");

            String convrt = "0.00";

            if (Global.dc.isConnectingToInternet()) {
                // The rate converts from the new currency into the default: a total of 10 at a
                // rate of 1.1 becomes 11.
                convrt = currencyconvert(newcurrency, defaultcurrency);
            } else {

                if (settings.getString("planType", "FREE")
                        .equals("PRO")) {

                    List<String> currencyset = new ArrayList<String>();

                    try {
                        String sdfile = Environment.getExternalStorageDirectory()
                                + File.separator + Global.APP_FOLDER
                                + File.separator + "cache"
                                + File.separator + "currencyconversion.txt";

                        File afile = new File(sdfile);
                        BufferedReader br = new BufferedReader(new FileReader(
                                afile));

                        String zeile = "";

                        while ((zeile = br.readLine()) != null) {

                            currencyset.add(zeile);

                        }

                        br.close();

                        // first line holds the last update time, the others are "CODE=rate" entries
                        for (int i = 1; i < currencyset.size(); i++) {

                            String splitvalue = currencyset.get(i);

                            String[] datavalue = splitvalue.split("=");

                            // The first line whose code equals the new currency exactly returns
                            // its rate and sets the offline note; with no match the method returns
                            // "0.00".
                            if (newcurrency.equals(datavalue[0])) {

                                offlinenote = "You are in offline mode. Currency exchange value is last updated at "
                                        + currencyset.get(0);

                                return datavalue[1];

                            }
                        }

                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }

                }

            }

            return convrt;
        }

        @Override
        protected void onPostExecute(final String convertpricerate) {

            Context context = mcontext;

            final SharedPreferences settings = context.getSharedPreferences(
                    "Settings", Context.MODE_PRIVATE);
            defaultcurrency = settings.getString("Default Currency", "USD");

            // Same currency as the default: there is nothing to convert, so only the label and
            // spinner are restored.
            if (!defaultcurrency.equals(newcurrency)) {

                LayoutInflater inflater = (LayoutInflater) mcontext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                final View layout = inflater.inflate(R.layout.currencyconvert, null);
                settings.edit();

                // The checkbox mirrors the auto-exchange preference for PRO and is always
                // unchecked for other plans.
                if (settings.getString("planType", "FREE").equals(
                        "PRO")) {

                    if (settings.getBoolean("isautoexchangeenable", false)) {
                        ((CheckBox) (layout.findViewById(R.id.checkBox1)))
                                .setChecked(true);

                    } else {
                        ((CheckBox) (layout.findViewById(R.id.checkBox1)))
                                .setChecked(false);

                    }
                } else {
                    ((CheckBox) (layout.findViewById(R.id.checkBox1)))
                            .setChecked(false);

                }

                // Offline, the error line is shown; it gets the last-updated note only when a
                // cached rate was found.
                if (!Global.dc.isConnectingToInternet()) {
                    TextView tverror = (TextView) layout
                            .findViewById(R.id.currencyerror);
                    tverror.setVisibility(View.VISIBLE);
                    if (offlinenote != null)
                        tverror.setText(offlinenote);
                }

                ((EditText) (layout.findViewById(R.id.exchangerate)))
                        .setText(convertpricerate);

                ((EditText) (layout.findViewById(R.id.exchangerate)))
                        .requestFocus();

                ((TextView) (layout.findViewById(R.id.exchange02)))
                        .setText(newcurrency);

                ((TextView) (layout.findViewById(R.id.exchange05)))
                        .setText(newcurrency);

                ((TextView) (layout.findViewById(R.id.exchange03)))
                        .setText(defaultcurrency);

                ((TextView) (layout.findViewById(R.id.exchange06)))
                        .setText(defaultcurrency);
                ((TextView) (layout.findViewById(R.id.exchange08)))
                        .setText(defaultcurrency);

                ((TextView) (layout.findViewById(R.id.exchange10)))
                        .setText(defaultcurrency);

                String caltotal = ((EditText) (container
                        .findViewById(R.id.textView9))).getText().toString()
                        .trim();

                // The dialog's total is prefilled only when the main total is not one of "0.0",
                // "0", "0.00", "" or "."; the watchers below treat those five strings as empty
                // too. Commas become dots before multiplying: "12,5" at a rate of 2 gives
                // "25.0000" and a final "25.00".
                if (!caltotal.equals("0.0") && !caltotal.equals("0")
                        && !caltotal.equals("0.00") && !caltotal.equals("")
                        && !caltotal.equals(".")) {

                    ((EditText) (layout.findViewById(R.id.totalentervalue)))
                            .setText(caltotal);

                    ((EditText) (layout.findViewById(R.id.caluclatetotal)))
                            .setText(String.format(
                                    "%.4f",
                                    (Global.getDouble(org.apache.commons.lang3.StringUtils.removeEnd(caltotal, ",").replace(",", ".")) * Global
                                            .getDouble(convertpricerate))));

                    ((EditText) (layout.findViewById(R.id.finaltotal)))
                            .setText(String.format(
                                    "%.2f",
                                    (Global.getDouble(org.apache.commons.lang3.StringUtils.removeEnd(caltotal, ",").replace(",", ".")) * Global
                                            .getDouble(convertpricerate))));
                } else {
                    ((EditText) (layout.findViewById(R.id.totalentervalue)))
                            .setText("");

                    ((EditText) (layout.findViewById(R.id.caluclatetotal)))
                            .setText("");

                    ((EditText) (layout.findViewById(R.id.finaltotal)))
                            .setText("");
                }

                ((TextView) (containers.findViewById(R.id.currency)))
                        .setVisibility(View.VISIBLE);
                ((ProgressBar) (containers
                        .findViewById(R.id.currencyprogressBar)))
                        .setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);

                builder.setView(layout)
                        .setPositiveButton(
                                context.getResources().getString(
                                        R.string.btn_yes),
                                new DialogInterface.OnClickListener() {
                                    // Yes switches the main currency to the default and copies the
                                    // final total into the main total.
                                    public void onClick(DialogInterface dialog,
                                            int id) {

                                        ((TextView) (containers
                                                .findViewById(R.id.currency)))
                                                .setText(defaultcurrency);

                                        ((EditText) (containers
                                                .findViewById(R.id.textView9)))
                                                .setText(((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .getText());

                                        dialog.dismiss();

                                    }
                                })
                        .setNegativeButton(
                                context.getResources().getString(
                                        R.string.btn_no),
                                new DialogInterface.OnClickListener() {
                                    // No closes the dialog, but the fee and entered-total watchers
                                    // have already copied any edits there into the main total.
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        dialog.cancel();

                                    }
                                });

                final AlertDialog alert = builder.create();

                try {
                    alert.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                ImageView infoicon = ((ImageView) (layout
                        .findViewById(R.id.img_info_exchange)));

                infoicon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ((TextView) (layout
                                .findViewById(R.id.currencyexchangealter)))
                                .setVisibility(View.VISIBLE);

                        ((TextView) (layout
                                .findViewById(R.id.currencyexchangealter)))
                                .setText(Html
                                        .fromHtml("<font color=#003866>Note: You can change default currency in </font>"
                                                + "<font color=#33b5e5>Setting Page</font>"));

                    }
                });

                ((TextView) (layout.findViewById(R.id.currencyexchangealter)))
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                alert.cancel();

                                // Opens the settings screen in a new task with the old task
                                // cleared, then finishes the scan-upload activity.
                                Intent Setting_page_intent = new Intent(
                                        context,
                                        FragmentViewContainer.class);
                                Setting_page_intent
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                Setting_page_intent.putExtra(
                                        "startscreen",
                                        "settingpage");
                                mcontext.startActivity(Setting_page_intent);

                                Scan_Upload_Edit_Page.scan_upload_act.finish();

                            }
                        });

                ((CheckBox) (layout.findViewById(R.id.checkBox1)))
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // PRO users store the choice in preferences; others only raise the
                                // static flag. Both paths close the dialog.
                                if (settings.getString("planType", "FREE")
                                        .equals("PRO")) {

                                    SharedPreferences.Editor editor = settings
                                            .edit();

                                    if (((CheckBox) v).isChecked()) {

                                        editor.putBoolean(
                                                "isautoexchangeenable",
                                                true);

                                    } else {
                                        editor.putBoolean(
                                                "isautoexchangeenable",
                                                false);

                                    }

                                    editor.commit();

                                } else {
                                    isfreeuserselectautoexchange = true;
                                }

                                alert.cancel();

                            }
                        });

                ((EditText) (layout.findViewById(R.id.creditcardfee)))
                        .addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s,
                                    int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s,
                                    int start, int count, int after) {
                            }

                            // The final total is the converted total plus the fee: 11.0000 and a
                            // fee of 0.35 give 11.35. With no fee it is the converted total, with
                            // no converted total it is the fee, and with neither it is empty. The
                            // result is then copied to the main total.
                            @Override
                            public void afterTextChanged(Editable s) {

                                String creditcardvalue = ((EditText) (layout
                                        .findViewById(R.id.creditcardfee)))
                                        .getText().toString();

                                String caltotal = ((EditText) (layout
                                        .findViewById(R.id.caluclatetotal)))
                                        .getText().toString();

                                if (!creditcardvalue.equals("0.0")
                                        && !creditcardvalue.equals("0")
                                        && !creditcardvalue.equals("0.00")
                                        && !creditcardvalue.equals("")
                                        && !creditcardvalue.equals(".")) {

                                    if (!caltotal.equals("0.0")
                                            && !caltotal.equals("0")
                                            && !caltotal.equals("0.00")
                                            && !caltotal.equals("")
                                            && !caltotal.equals(".")) {

                                        ((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .setText(String
                                                        .format("%.2f",
                                                                (Global.getDouble(((EditText) (layout
                                                                        .findViewById(R.id.caluclatetotal)))
                                                                        .getText()
                                                                        .toString())
                                                                        + Global.getDouble(((EditText) (layout
                                                                                .findViewById(R.id.creditcardfee)))
                                                                                .getText()
                                                                                .toString()))));

                                    } else {

                                        ((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .setText(String
                                                        .format("%.2f",
                                                                (Global.getDouble(((EditText) (layout
                                                                        .findViewById(R.id.creditcardfee)))
                                                                        .getText()
                                                                        .toString()))));

                                    }

                                } else {
                                    if (!caltotal.equals("0.0")
                                            && !caltotal.equals("0")
                                            && !caltotal.equals("0.00")
                                            && !caltotal.equals("")
                                            && !caltotal.equals(".")) {

                                        ((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .setText(String
                                                        .format("%.2f",
                                                                (Global.getDouble(((EditText) (layout
                                                                        .findViewById(R.id.caluclatetotal)))
                                                                        .getText()
                                                                        .toString()))));

                                    } else {
                                        ((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .setText("");

                                    }
                                }

                                ((EditText) (containers
                                        .findViewById(R.id.textView9)))
                                        .setText(((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .getText());

                            }
                        });

                ((EditText) (layout.findViewById(R.id.caluclatetotal)))
                        .addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s,
                                    int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s,
                                    int start, int count, int after) {
                            }

                            // Recomputes the final total from the converted total and the fee, as
                            // the fee watcher does, but does not copy it to the main total.
                            @Override
                            public void afterTextChanged(Editable s) {

                                String caltotal = ((EditText) (layout
                                        .findViewById(R.id.caluclatetotal)))
                                        .getText().toString();

                                String creditcardvalue = ((EditText) (layout
                                        .findViewById(R.id.creditcardfee)))
                                        .getText().toString();

                                if (!caltotal.equals("0.0")
                                        && !caltotal.equals("0")
                                        && !caltotal.equals("0.00")
                                        && !caltotal.equals("")
                                        && !creditcardvalue.equals("0.0")
                                        && !caltotal.equals(".")
                                        && !creditcardvalue.equals("0")
                                        && !creditcardvalue.equals("0.00")
                                        && !creditcardvalue.equals("")
                                        && !creditcardvalue.equals(".")) {

                                    ((EditText) (layout
                                            .findViewById(R.id.finaltotal)))
                                            .setText(String
                                                    .format("%.2f",
                                                            (Global.getDouble(((EditText) (layout
                                                                    .findViewById(R.id.caluclatetotal)))
                                                                    .getText()
                                                                    .toString())
                                                                    + Global.getDouble(((EditText) (layout
                                                                            .findViewById(R.id.creditcardfee)))
                                                                            .getText()
                                                                            .toString()))));

                                } else {

                                    if (!caltotal.equals("0.0")
                                            && !caltotal.equals("0")
                                            && !caltotal.equals("0.00")
                                            && !caltotal.equals("")
                                            && !caltotal.equals(".")) {

                                        if (creditcardvalue.equals("0.0")
                                                || creditcardvalue.equals("0")
                                                || creditcardvalue
                                                .equals("0.00")
                                                || creditcardvalue.equals("")
                                                || creditcardvalue.equals(".")) {

                                            ((EditText) (layout
                                                    .findViewById(R.id.finaltotal)))
                                                    .setText(String
                                                            .format("%.2f",
                                                                    (Global.getDouble(((EditText) (layout
                                                                            .findViewById(R.id.caluclatetotal)))
                                                                            .getText()
                                                                            .toString()))));

                                        }

                                    } else {
                                        ((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .setText("");

                                    }

                                }

                            }
                        });

                ((EditText) (layout.findViewById(R.id.exchangerate)))
                        .addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s,
                                    int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s,
                                    int start, int count, int after) {
                            }

                            // A new rate recomputes the converted total as entered total times
                            // rate, with four decimals; setting that text also fires the
                            // converted-total watcher. Both fields are cleared when the rate or
                            // the entered total counts as empty.
                            @Override
                            public void afterTextChanged(Editable s) {

                                String exchangerate = ((EditText) (layout
                                        .findViewById(R.id.exchangerate)))
                                        .getText().toString();

                                String totalentervalue = ((EditText) (layout
                                        .findViewById(R.id.totalentervalue)))
                                        .getText().toString();

                                if (!exchangerate.equals("0.0")
                                        && !exchangerate.equals("0")
                                        && !exchangerate.equals("0.00")
                                        && !exchangerate.equals("")
                                        && !exchangerate.equals(".")) {

                                    if (!totalentervalue.equals("0.0")
                                            && !totalentervalue.equals("0")
                                            && !totalentervalue.equals("0.00")
                                            && !totalentervalue.equals("")
                                            && !totalentervalue.equals(".")) {

                                        ((EditText) (layout
                                                .findViewById(R.id.caluclatetotal)))
                                                .setText(String
                                                        .format("%.4f",
                                                                (Global.getDouble(((EditText) (layout
                                                                        .findViewById(R.id.totalentervalue)))
                                                                        .getText()
                                                                        .toString()) * Global
                                                                        .getDouble(((EditText) (layout
                                                                                .findViewById(R.id.exchangerate)))
                                                                                .getText()
                                                                                .toString()))));

                                        String caltotal = ((EditText) (layout
                                                .findViewById(R.id.caluclatetotal)))
                                                .getText().toString();

                                        String creditcardvalue = ((EditText) (layout
                                                .findViewById(R.id.creditcardfee)))
                                                .getText().toString();

                                        if (!caltotal.equals("0.0")
                                                && !caltotal.equals("0")
                                                && !caltotal.equals("0.00")
                                                && !caltotal.equals("")
                                                && !caltotal.equals(".")) {

                                            if (!creditcardvalue.equals("0.0")
                                                    && !creditcardvalue
                                                    .equals("0")
                                                    && !creditcardvalue
                                                    .equals("0.00")
                                                    && !creditcardvalue.equals("")
                                                    && !creditcardvalue
                                                    .equals(".")) {

                                                ((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .setText(String
                                                                .format("%.2f",
                                                                        (Global.getDouble(((EditText) (layout
                                                                                .findViewById(R.id.caluclatetotal)))
                                                                                .getText()
                                                                                .toString())
                                                                                + Global.getDouble(((EditText) (layout
                                                                                        .findViewById(R.id.creditcardfee)))
                                                                                        .getText()
                                                                                        .toString()))));

                                            } else {
                                                ((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .setText(String
                                                                .format("%.2f",
                                                                        (Global.getDouble(((EditText) (layout
                                                                                .findViewById(R.id.caluclatetotal)))
                                                                                .getText()
                                                                                .toString()))));

                                            }

                                        } else {

                                            if (creditcardvalue.equals("0.0")
                                                    && creditcardvalue
                                                    .equals("0")
                                                    && creditcardvalue
                                                    .equals("0.00")
                                                    && creditcardvalue.equals("")
                                                    && !caltotal.equals("0.0")
                                                    && creditcardvalue.equals(".")
                                                    || !caltotal
                                                    .equals("0")
                                                    || !caltotal
                                                    .equals("0.00")
                                                    || !caltotal
                                                    .equals("")
                                                    || !caltotal
                                                    .equals(".")) {

                                                ((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .setText("");

                                            } else {

                                                ((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .setText(String
                                                                .format("%.2f",
                                                                        (Global.getDouble(((EditText) (layout
                                                                                .findViewById(R.id.creditcardfee)))
                                                                                .getText()
                                                                                .toString()))));

                                            }
                                        }

                                    } else {

                                        ((EditText) (layout
                                                .findViewById(R.id.caluclatetotal)))
                                                .setText("");

                                        ((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .setText("");

                                    }

                                } else {

                                    ((EditText) (layout
                                            .findViewById(R.id.caluclatetotal)))
                                            .setText("");

                                    ((EditText) (layout
                                            .findViewById(R.id.finaltotal)))
                                            .setText("");

                                }

                            }
                        });
                ((EditText) (layout.findViewById(R.id.totalentervalue)))
                        .addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s,
                                    int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s,
                                    int start, int count, int after) {
                            }

                            // Same recomputation as the rate watcher, started from the entered
                            // total, and it ends by copying the final total to the main total.
                            @Override
                            public void afterTextChanged(Editable s) {

                                String totalentervalue = ((EditText) (layout
                                        .findViewById(R.id.totalentervalue)))
                                        .getText().toString();

                                String exchangerate = ((EditText) (layout
                                        .findViewById(R.id.exchangerate)))
                                        .getText().toString();

                                if (!totalentervalue.equals("0.0")
                                        && !totalentervalue.equals("0")
                                        && !totalentervalue.equals("0.00")
                                        && !totalentervalue.equals("")
                                        && !totalentervalue.equals(".")) {

                                    if (!exchangerate.equals("0.0")
                                            && !exchangerate.equals("0")
                                            && !exchangerate.equals("0.00")
                                            && !exchangerate.equals("")
                                            && !exchangerate.equals(".")) {

                                        ((EditText) (layout
                                                .findViewById(R.id.caluclatetotal)))
                                                .setText(String
                                                        .format("%.4f",
                                                                (Global.getDouble(((EditText) (layout
                                                                        .findViewById(R.id.totalentervalue)))
                                                                        .getText()
                                                                        .toString()) * Global
                                                                        .getDouble(((EditText) (layout
                                                                                .findViewById(R.id.exchangerate)))
                                                                                .getText()
                                                                                .toString()))));

                                        String caltotal = ((EditText) (layout
                                                .findViewById(R.id.caluclatetotal)))
                                                .getText().toString();

                                        String creditcardvalue = ((EditText) (layout
                                                .findViewById(R.id.creditcardfee)))
                                                .getText().toString();

                                        if (!caltotal.equals("0.0")
                                                && !caltotal.equals("0")
                                                && !caltotal.equals("0.00")
                                                && !caltotal.equals("")
                                                && !caltotal.equals(".")) {

                                            if (!creditcardvalue.equals("0.0")
                                                    && !creditcardvalue
                                                    .equals("0")
                                                    && !creditcardvalue
                                                    .equals("0.00")
                                                    && !creditcardvalue.equals("")
                                                    && !creditcardvalue
                                                    .equals(".")) {

                                                ((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .setText(String
                                                                .format("%.2f",
                                                                        (Global.getDouble(((EditText) (layout
                                                                                .findViewById(R.id.caluclatetotal)))
                                                                                .getText()
                                                                                .toString())
                                                                                + Global.getDouble(((EditText) (layout
                                                                                        .findViewById(R.id.creditcardfee)))
                                                                                        .getText()
                                                                                        .toString()))));

                                            } else {
                                                ((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .setText(String
                                                                .format("%.2f",
                                                                        (Global.getDouble(((EditText) (layout
                                                                                .findViewById(R.id.caluclatetotal)))
                                                                                .getText()
                                                                                .toString()))));

                                            }

                                        } else {

                                            if (creditcardvalue.equals("0.0") && creditcardvalue.equals("0") && creditcardvalue.equals("0.00") && creditcardvalue.equals("") && !caltotal.equals("0.0") && creditcardvalue.equals(".") || !caltotal.equals("0") || !caltotal.equals("0.00") || !caltotal.equals("") || !caltotal.equals(".")) {

                                                ((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .setText("");

                                            } else {

                                                ((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .setText(String
                                                                .format("%.2f",
                                                                        (Global.getDouble(((EditText) (layout
                                                                                .findViewById(R.id.creditcardfee)))
                                                                                .getText()
                                                                                .toString()))));
                                            }
                                        }

                                    } else {
                                        ((EditText) (layout
                                                .findViewById(R.id.caluclatetotal)))
                                                .setText("");
                                        ((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .setText("");

                                    }

                                } else {
                                    ((EditText) (layout
                                            .findViewById(R.id.caluclatetotal)))
                                            .setText("");
                                    ((EditText) (layout
                                            .findViewById(R.id.finaltotal)))
                                            .setText("");

                                }

                                ((EditText) (containers
                                        .findViewById(R.id.textView9)))
                                        .setText(((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .getText());

                            }
                        });

            } else {

                ((TextView) (containers.findViewById(R.id.currency)))
                        .setVisibility(View.VISIBLE);
                ((ProgressBar) (containers
                        .findViewById(R.id.currencyprogressBar)))
                        .setVisibility(View.GONE);

            }

        }
    }

	/**
	 * Adapter over the al field. It reads al on every call, so swapping the list needs only
	 * notifyDataSetChanged. Rows are inflated fresh each time, and convertView is ignored.
	 */
	class MyAdaptor extends BaseAdapter
	{
		Context context=null;
		MyAdaptor(Context c)
		{
			context=c;
		}

		@Override
		public int getCount() {
			return al.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handler reads al by position directly, so these two return fixed values.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v=null;

			try {
				// Four row kinds: a category parent, the "Add Category" row, the "Add Sub
				// Category" row drawn with the child layout, and a child.
				if (al.get(pos).isParent) {
					if (!al.get(pos).category.equals("Add Category") && !al.get(pos).category.equals("Add Sub Category")) {
						v = layoutInflater.inflate(R.layout.category_parent, parent, false);
						((TextView) v.findViewById(R.id.textView1)).setText(al.get(pos).category.split("=")[0]);
						((TextView) v.findViewById(R.id.textView2)).setVisibility(View.GONE);
						((ImageView) v.findViewById(R.id.imageView1)).setImageResource(al.get(pos).parentimage);

						// Logo key: the part after "=" up to "~", with spaces URL-encoded
						String str = al.get(pos).category.split("=")[1].split("~")[0].replaceAll(" ", "%20");
						// Logo lookup: a recorded path is decoded into memoryCache once and shown,
						// while a null entry means a lookup is pending and the row shows no logo.
						// An unknown key is checked in the Logos folder. A found file is recorded
						// and the list refreshed at once; otherwise DownloadImage fetches it and
						// refreshes the list when done.
						if(Global.mBitmapHolder.containsKey(str)) {
							if (Global.mBitmapHolder.get(str) != null) {
								if (memoryCache.get(str) == null && !str.equals("No Logo")) {
									if (BitmapFactory.decodeFile(Global.mBitmapHolder.get(str)) != null)
										memoryCache.put(str, BitmapFactory.decodeFile(Global.mBitmapHolder.get(str)));
								}
								// With a recorded path, a logo part that is empty or the text
								// "null" draws the first letter of the name instead.
								if (str.equals("null") || str == null || str.equals(""))
								{
									Bitmap b = Global.drawMultipleCategory(al.get(pos).category.split("=")[0].substring(0, 1));
									if (b != null) {
										((ImageView) v.findViewById(R.id.maincategorylogo)).setImageBitmap(b);
									}
								}
								else
									((ImageView) v.findViewById(R.id.maincategorylogo)).setImageBitmap(memoryCache.get(str));
							}
						}
						else
						{
							String filslogostr = Global.chkFileAvailability(str, "Logos");
							Global.mBitmapHolder.put(str, null);
							if (filslogostr != null) {
								Global.mBitmapHolder.put(str, filslogostr);
								DownloadImage d = new DownloadImage();
								d.setCallIndex(3);
								// onPostExecute is called directly on the UI thread, without
								// starting the task, only to refresh the list so the next getView
								// uses the recorded path.
								d.onPostExecute(str);
							} else {
								DownloadImage d = new DownloadImage();
								d.setCallIndex(3);
								d.execute(str);
							}
						}
					} else if ((al.get(pos).category.equals("Add Category"))) {
						v = layoutInflater.inflate(R.layout.category_parent, parent, false);
						((TextView) v.findViewById(R.id.textView1)).setText(al.get(pos).category);
						((ImageView) v.findViewById(R.id.maincategorylogo)).setImageResource(R.drawable.sub_category);
						((ImageView) v.findViewById(R.id.imageView1)).setVisibility(View.GONE);
						((TextView) v.findViewById(R.id.textView2)).setVisibility(View.GONE);
					} else {
						v = layoutInflater.inflate(R.layout.settingsrow_child, parent, false);
						((TextView) v.findViewById(R.id.textView1)).setText(al.get(pos).category);
						((TextView) v.findViewById(R.id.textView1)).setPadding(2, 0, 0, 0);
						((TextView) v.findViewById(R.id.textView1)).setHeight(50);
						((ImageView) v.findViewById(R.id.imageView1)).setImageResource(R.drawable.sub_category);
						((ImageView) v.findViewById(R.id.imageView1)).setPadding(33, 0, 0, 0);
					}
				}
				else {
					// Child rows use the child layout with the radio icon held in childimage.
					v = layoutInflater.inflate(R.layout.category_child, parent, false);
					((TextView) v.findViewById(R.id.textView1)).setText(al.get(pos).category.split("=")[0]);
					((ImageView) v.findViewById(R.id.imageView1)).setImageResource(al.get(pos).childimage);

					String str = al.get(pos).category.split("=")[1].split("~")[0].replaceAll(" ", "%20");
					if(Global.mBitmapHolder.containsKey(str))
					{
						if (Global.mBitmapHolder.get(str) != null) {
							if (memoryCache.get(str) == null && !str.equals("No Logo")) {
								if (BitmapFactory.decodeFile(Global.mBitmapHolder.get(str)) != null)
									memoryCache.put(str, BitmapFactory.decodeFile(Global.mBitmapHolder.get(str)));
							}
							if (str.equals("null") || str == null || str.equals("")) {
								Bitmap b = Global.drawMultipleCategory(al.get(pos).category.split("=")[0].substring(0, 1));
								if (b != null) {
									((ImageView) v.findViewById(R.id.subcategorylogo)).setImageBitmap(b);
								}
							} else
								((ImageView) v.findViewById(R.id.subcategorylogo)).setImageBitmap(memoryCache.get(str));
						}
					}
					else {
						String filslogostr = Global.chkFileAvailability(str, "Logos");
						Global.mBitmapHolder.put(str, null);
						if (filslogostr != null) {
							Global.mBitmapHolder.put(str, filslogostr);
							DownloadImage d = new DownloadImage();
							d.setCallIndex(3);
							d.onPostExecute(str);
						} else {
							DownloadImage d = new DownloadImage();
							d.setCallIndex(3);
							d.execute(str);
						}
					}
				}
			}
			catch(Exception ex)
			{
				// Any failure, such as an entry without "=", yields a blank child row, so the list
				// still gets a view for this position.
				ThrowableExtension.printStackTrace(ex);
				v = layoutInflater.inflate(R.layout.settingsrow_child, parent, false);
			}
			return v;
		}
		
	}
}
