/*
 * Runs an income screen as a fragment: a month-by-month list with search, an add/edit form and
 * deletion, each backed by background server calls. loadinitiallist starts a Servercall that
 * fetches the full income list or reads the cached copy, rebuilds the static ja sorted by date,
 * and then loadincomeforparticularmonth copies the chosen month's items into the static filterja.
 * IncomeAdaptor draws filterja, and the click and delete handlers index it. The form is checked by
 * isValidationSuccess, serialised by getIncomeJson and sent with SaveIncomeServerCall, which also
 * carries deletes and rating answers; handled save replies and all delete replies go back to the
 * list through refresh.refreshIncomeContent. The headertitle string decides which menu
 * onCreateOptionsMenu inflates, and a one-time tap-target tour locks navigation until it ends.
 */
package com.melleria.numr.income;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melleria.numr.scanreceipt.ConnectionDetector;
import com.melleria.numr.scanreceipt.DashboardView;
import com.melleria.numr.scanreceipt.DecimalConveterTextWacher;
import com.melleria.numr.scanreceipt.DownloadImage;
import com.melleria.numr.scanreceipt.FragmentViewContainer;
import com.melleria.numr.scanreceipt.Global;
import com.melleria.numr.scanreceipt.MainActivity;
import com.melleria.numr.scanreceipt.R;
import com.melleria.numr.scanreceipt.Settings;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

/**
 * Relies on members inherited from IncomeDetails, among them container, memoryCache, the picker
 * fields mYear1, mMonth1 and mDay1, the listener ocl and the alert setup methods called from
 * createView.
 */
public class Income extends IncomeDetails {
	ArrayList<IncomeItem> mTempIncomeList = new ArrayList<IncomeItem>();
	ArrayList<IncomeItem> mIncomeList = new ArrayList<IncomeItem>();
	ArrayList<Date> startDates = new ArrayList<Date>();
	int mStartIndex = 0, mEndIndex = 39;
	Date lastDate = null;
	/**
	 * Lets the first Servercall run use the cached list when offline or without a session cookie;
	 * once cleared, later loads in this fragment instance go to the server even when offline.
	 */
	Boolean run_once = true;
	ListView mIncomeListView = null;
	IncomeAdaptor mIncomeAdaptor = null;
	String currencyname = "USD";
	boolean flag = false;
	long starttime = 0L;
	String currencysymbal = "$";
	boolean endReached = false;
	boolean editIncome = false;
	public String incomeid = "";
	/**
	 * Position of the row last tapped in the list; the edit form's delete button and field fills
	 * read filterja at this index, so it must stay in step with filterja while the form is open.
	 */
	public static int itemPos;
	Calendar currentdate = null;
	Context mContext = null;
	/**
	 * Running sum of item totals in the default currency, reset to zero before each month filter
	 * or search.
	 */
	Double total = 0.0;
	Calendar startCalender = null;
	Calendar calendar = null;
	SharedPreferences settings = null;
	HashMap<Date, ArrayList<IncomeItem>> shrinkMap = new HashMap<Date, ArrayList<IncomeItem>>();
	/**
	 * Static handle set by each createView, so the save and delete tasks, the menu and onBack
	 * reach the newest fragment's list reload.
	 */
	public static RefreshIncome refresh;
	/**
	 * Set after a save when the device is online but MainActivity.sCookie is null; a save reply
	 * with status 3 while it is set shows the session-restart dialog instead of the offline toast.
	 */
	public static boolean doRestart = false;
	MenuItem income, save_details;
	/**
	 * Rating prompt state: "false"/"FALSE" lets a successful save read appRating from the reply,
	 * "true"/"TRUE" makes refreshIncomeContent show the prompt, and "Rated" matches neither, so
	 * after a confirmed rating neither happens again.
	 */
	String incomeappRating = "FALSE";
	/**
	 * Income count taken from a save reply and shown in the rating prompt; the prompt is built
	 * only when it is above zero.
	 */
	int numberofIncome = 0;
	boolean isclickingappReated = false;
	/**
	 * Screen state read by onCreateOptionsMenu: "IncomeList" for the inbox, "IncomeEdit" for an
	 * existing item and "IncomeSave" for a new one; set it before invalidateOptionsMenu so the
	 * matching menu is inflated.
	 */
	String headertitle;
	MenuItem delete;
	MaterialTapTargetSequence materialTapTargetSequence;
	/**
	 * False while the tour is running, which blocks the Add and Refresh menu actions; it returns
	 * to true 500 ms after the last prompt ends, or at once in onPause.
	 */
	Boolean refreshinbox = true;
	View viewforAdd, viewforRefrech, viewforsearch;
	/**
	 * Becomes true on the first search submit; after that, the search box losing focus no longer
	 * reloads the current month.
	 */
	Boolean searchviewclose = false;
	FirebaseAnalytics firebaseAnalytics;
	AdView adView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle savedInstanceState) {

		container = (ViewGroup) inflater.inflate(R.layout.income, null);
		// The context is taken from the inflated view, and most later dialogs, preference reads
		// and tasks in this fragment use it.
		mContext = container.getContext();

		// All view wiring happens in createView, which expects container and mContext to be set
		// first.
		createView();
		return container;
	}

	/**
	 * Wires the screen in order: fonts, the collapsible extra fields, the ad banner, the refresh
	 * callback, category data, form defaults, the list and its click handlers, month navigation,
	 * and finally the first list load.
	 */
	public void createView() {
		headertitle = "IncomeList";
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(),
				"roboto_regular.ttf");

		TextView dateinc = (TextView) container.findViewById(R.id.date);
		TextView textinfo = (TextView) container.findViewById(R.id.textView2);
		TextView income_category = (TextView) container
				.findViewById(R.id.income_category);
		TextView account = (TextView) container.findViewById(R.id.account);
		TextView total = (TextView) container.findViewById(R.id.textView9);
		TextView recurring = (TextView) container.findViewById(R.id.recurring);
		TextView editnotes = (TextView) container.findViewById(R.id.editNotes);
		dateinc.setTypeface(tf);
		textinfo.setTypeface(tf);
		income_category.setTypeface(tf);
		account.setTypeface(tf);
		total.setTypeface(tf);
		recurring.setTypeface(tf);
		editnotes.setTypeface(tf);

		// The options menu is turned on here and again in onResume because onPause turns it off.
		enableOptionsMenu(true);

		((EditText) container.findViewById(R.id.textView9)).setTag("income");
		((EditText) container.findViewById(R.id.textView9))
				.addTextChangedListener(new DecimalConveterTextWacher(
						(EditText) container.findViewById(R.id.textView9)));

		// Clears a restart request left by an earlier fragment instance, since the field is
		// static.
		doRestart = false;
		final LinearLayout accountType = (LinearLayout) container
				.findViewById(R.id.accountType);
		final LinearLayout recurringlayout = (LinearLayout) container
				.findViewById(R.id.recurringlayout);
		final LinearLayout ln_edit_notes = (LinearLayout) container
				.findViewById(R.id.ln_edit_notes);
		TextView moreoption = (TextView) container
				.findViewById(R.id.editNotes);
		// Account type, recurring and notes rows start collapsed; the More Option label toggles
		// them.
		accountType.setVisibility(View.GONE);
		recurringlayout.setVisibility(View.GONE);
		ln_edit_notes.setVisibility(View.GONE);
		container.findViewById(R.id.view_line_recurring).setVisibility(
				View.GONE);
		container.findViewById(R.id.view_line_accoutant).setVisibility(
				View.GONE);

		final TextView more_option = (TextView) container
				.findViewById(R.id.more_option);
		more_option.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle decides by the label's current text, so the two strings set below
				// must match these comparisons exactly.
				if (more_option.getText().equals("More Option")) {

					accountType.setVisibility(View.VISIBLE);
					recurringlayout.setVisibility(View.VISIBLE);
					ln_edit_notes.setVisibility(View.VISIBLE);
					container.findViewById(R.id.view_line_recurring)
							.setVisibility(View.VISIBLE);
					container.findViewById(R.id.view_line_accoutant)
							.setVisibility(View.VISIBLE);

					more_option.setText("Less Option");
				} else if (more_option.getText().equals("Less Option")) {
					accountType.setVisibility(View.GONE);
					recurringlayout.setVisibility(View.GONE);
					ln_edit_notes.setVisibility(View.GONE);
					container.findViewById(R.id.view_line_recurring)
							.setVisibility(View.GONE);
					container.findViewById(R.id.view_line_accoutant)
							.setVisibility(View.GONE);
					more_option.setText("More Option");
				}

			}
		});
		incomeid = "";
		// The field keeps this preference handle for later reads of the default currency and the
		// tour flag.
		settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);

		firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

		// ADS PART
		if (settings.getBoolean("plususeradvertisements", false))
			container.findViewById(R.id.banner_container)
					.setVisibility(View.GONE);
		else {

			// Reached only when the plususeradvertisements preference is false; the banner uses
			// the ad key from resources and is destroyed in onDestroyView.
			adView = new AdView(mContext, mContext.getResources()
					.getString(R.string.facebook_ad_key),
					AdSize.BANNER_HEIGHT_50);

			// Find the Ad Container
			LinearLayout adContainer = (LinearLayout) container
					.findViewById(R.id.banner_container);

			// Emptying the container first keeps a recreated view from holding more than one
			// banner.
			adContainer.removeAllViews();
			// Add the ad view to your activity layout
			adContainer.addView(adView);

			// Set an adListener
			adView.setAdListener(new AdListener() {

				@Override
				public void onLoggingImpression(Ad ad) {

				}

				@Override
				public void onError(Ad ad, AdError error) {

				}

				@Override
				public void onAdLoaded(Ad ad) {

				}

				@Override
				public void onAdClicked(Ad ad) {
				}
			});

			adView.loadAd();
		}

		// The callback is rebuilt on each createView so it captures this instance's container and
		// state.
		refresh = new RefreshIncome() {

			// Switches back to the list layout, hides the form, selects the list menu and reloads
			// the current month from the server; the header total is blanked until the reply's
			// filter step fills it, and currentdate is reset so the arrows start from today.
			public void refreshIncomeContent() {
				container.findViewById(R.id.relativelayout).setVisibility(
						View.VISIBLE);
				container.findViewById(R.id.listView1).setVisibility(
						View.VISIBLE);
				container.findViewById(R.id.detailslayout).setVisibility(
						View.VISIBLE);
				container.findViewById(R.id.incomedetails).setVisibility(
						View.GONE);
				headertitle = "IncomeList";
				getActivity().invalidateOptionsMenu();
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("MMM yyyy");
				String formattedDate = df.format(c.getTime()).toString();
				loadinitiallist(formattedDate);
				((TextView) container.findViewById(R.id.headermonthname))
						.setText(new SimpleDateFormat("MMM yyyy").format(c
								.getTime()));

				((TextView) container.findViewById(R.id.headertotal))
						.setText("");

				currentdate = Calendar.getInstance();

				// The rating check runs after each reload, so the prompt can appear right after a
				// save whose reply set incomeappRating to true.
				showAppRatingAlert();
			}

			@Override
			public void showAppRatingAlert() {
				// Builds the prompt only when incomeappRating is true, the RatingAlert preference
				// is not set to true, and numberofIncome is positive; the checkbox writes
				// RatingAlert at once, so ticking it suppresses later prompts even if the dialog
				// is then dismissed.
				if (incomeappRating.equals("TRUE")
						|| incomeappRating.equals("true")) {

					settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
					if (settings.getBoolean("RatingAlert", false)) {

					} else {
						LayoutInflater layoutInflater = (LayoutInflater) mContext
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View popupView = layoutInflater.inflate(
								R.layout.donotshowaleart, null);
						final CheckBox cb = (CheckBox) popupView
								.findViewById(R.id.option);
						TextView ratingalerttext = (TextView) popupView
								.findViewById(R.id.message);

						if (numberofIncome > 0) {
							AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
							ratingalerttext.setText("You have "
									+ numberofIncome
									+ " incomes stored successfully!! Do we deserve a 5 star rating?");

							cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									SharedPreferences.Editor edit = settings.edit();
									edit.putBoolean("RatingAlert", isChecked);
									edit.commit();
								}
							});
							alert.setView(popupView);

							alert.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Fallback package name used if the package lookup
											// fails; otherwise the running app's own package name
											// replaces it.
											String packageName = "com.melleria.numr.scanreceipt";
											PackageInfo packageinfo = null;
											try {
												packageinfo = mContext
														.getPackageManager()
														.getPackageInfo(
																mContext.getPackageName(),
																0);
											} catch (PackageManager.NameNotFoundException e) {
												e.printStackTrace();
											}
											if (packageinfo != null) {
												packageName = packageinfo.packageName;

											}
											Intent intent = new Intent(
													Intent.ACTION_VIEW, Uri
															.parse("market://details?id=" +packageName));
											// Opens the store page as a separate document that is
											// not kept in history.
											intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
													| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
											startActivity(intent);
											// Marks that the user went to the store, so the
											// index-34 reply sets incomeappRating to "Rated" only
											// in that case.
											isclickingappReated = true;

											// Reports the answer with call index 34, which
											// SaveIncomeServerCall runs without a progress dialog.
											String params = "userPID="
													+ MainActivity.sUserPID
													+ "&Rated=TRUE";
											SaveIncomeServerCall servercall1 = new SaveIncomeServerCall();
											servercall1.setCallIndex(34,
													mContext);
											servercall1.execute(params);
										}
									})
									.setNegativeButton(
											"Not Now",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// Declining sends Rated=FALSE; a reply whose status
													// is not 1 with the store opened resets
													// incomeappRating to "FALSE", so a later save can
													// ask again.
													String params = "userPID="
															+ MainActivity.sUserPID
															+ "&Rated=FALSE";
													SaveIncomeServerCall servercall1 = new SaveIncomeServerCall();
													servercall1.setCallIndex(
															34, mContext);
													servercall1
															.execute(params);
												}
											}).create().show();
						}
					}
				}
			}
		};

		// Categories load only while Global.mIncomeCategoryItem is still null: from the cached
		// call-30 reply when it holds status 1, otherwise from the network if a connection exists;
		// a cached reply with another status loads nothing.
		if (Global.mIncomeCategoryItem == null) {
			String mCallIndexCache = Global.readFile("cache", "callindex30");
			if (mCallIndexCache != null && !mCallIndexCache.equals("")
					&& !mCallIndexCache.equals("null")) {
				try {
					String status = new JSONObject(mCallIndexCache)
							.getJSONObject("response").getString("status")
							.trim();

					if (status.equals("1"))
						Global.getIncomeCategory2DArray(mCallIndexCache);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Global.dc is created here when still null, because the connectivity checks below
				// and in the tasks dereference it.
				if (Global.dc == null && mContext != null)
					Global.dc = new ConnectionDetector(mContext);

				if (Global.dc.isConnectingToInternet())
					Global.parseIcomeCategory();
			}
		}

		// This local copy shadows the settings field for the rest of createView, including the
		// listeners created below.
		SharedPreferences settings = mContext.getSharedPreferences("Settings",
				0);

		((TextView) container.findViewById(R.id.account)).setText(settings
				.getString("Default Business or Travel Account", "Personal"));
		((TextView) container.findViewById(R.id.currency)).setText(settings
				.getString("Default Currency", "USD"));

		showCurrencyAlert(mContext);
		showRecurringAlert(mContext);
		setCategoryChoseAlert(mContext);

		((LinearLayout) container.findViewById(R.id.income_categorylayout))
				.setOnClickListener(ocl);

		container.findViewById(R.id.incomedetails).setVisibility(View.GONE);

		// This pattern is the date text format that getIncomeJson and isValidationSuccess parse
		// back, so the three must stay identical.
		final SimpleDateFormat sdf = new SimpleDateFormat(
				"dd MM yyyy hh:mm:ss a", Locale.US);
		final SimpleDateFormat noTimeSdf = new SimpleDateFormat("dd MM yyyy");
		startCalender = Calendar.getInstance();
		mYear1 = startCalender.get(Calendar.YEAR);
		mMonth1 = startCalender.get(Calendar.MONTH);
		mDay1 = startCalender.get(Calendar.DAY_OF_MONTH);
		((TextView) container.findViewById(R.id.date)).setText(sdf
				.format(startCalender.getTime()));
		// The account type row is hidden at start for users whose RoleName is Accountant in any
		// letter case, although the More Option toggle shows it again.
		if (settings.getString("RoleName", "").equalsIgnoreCase("Accountant")) {
			((LinearLayout) container.findViewById(R.id.accountType))
					.setVisibility(View.GONE);
		}

		TextView tv = (TextView) container.findViewById(R.id.date);
		sdformat = new SimpleDateFormat("MMM dd yyyy", Locale.US);
		d = sdformat.format(startCalender.getTime());
		calendar = Calendar.getInstance();
		calendar.setTime(startCalender.getTime());
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one
		// indexes this array; a Wednesday gives 4 - 1 = 3, "Wed".
		day = new String[] { "Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat" }[calendar
				.get(Calendar.DAY_OF_WEEK) - 1];
		((TextView) container.findViewById(R.id.monthname)).setText(day + ", "
				+ d);
		((LinearLayout) container.findViewById(R.id.date_layout))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// The picker opens on the last chosen date kept in mYear1, mMonth1 and
						// mDay1; choosing a day keeps startCalender's time of day and updates both
						// the full date text and the weekday label.
						DatePickerDialog ad = new DatePickerDialog(mContext,
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {
										mYear1 = year;
										mMonth1 = monthOfYear;
										mDay1 = dayOfMonth;
										startCalender.set(year, monthOfYear,
												dayOfMonth);
										((TextView) container
												.findViewById(R.id.date))
												.setText(sdf
														.format(startCalender
																.getTime()));

										sdformat = new SimpleDateFormat(
												"MMM dd yyyy", Locale.US);
										d = sdformat.format(startCalender
												.getTime());
										calendar = Calendar.getInstance();
										calendar.setTime(startCalender
												.getTime());
										day = new String[] { "Sun", "Mon",
												"Tue", "Wed", "Thur", "Fri",
												"Sat" }[calendar
												.get(Calendar.DAY_OF_WEEK) - 1];
										((TextView) container
												.findViewById(R.id.monthname))
												.setText(day + ", " + d);
									}
								}, mYear1, mMonth1, mDay1);
						ad.show();
					}
				});
		container.findViewById(R.id.accountlayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final LinearLayout linearlayoutact = ((LinearLayout) container
								.findViewById(R.id.accountlayout));
						// The first tap only installs this real listener and then fires it with
						// performClick, so from the second tap on the inner listener runs
						// directly.
						linearlayoutact.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// FREE, BASIC, BUSINESSFREE and BUSINESSBASIC plans, with FREE as
								// the default when unset, get an upgrade offer instead of the
								// account list; the two business plans see business wording.
								if (settings.getString("planType", "FREE")
										.equals("FREE")
										|| settings.getString("planType",
												"FREE").equals("BASIC")
										|| settings.getString("planType",
												"FREE").equals("BUSINESSFREE")
										|| settings.getString("planType",
												"FREE").equals("BUSINESSBASIC")) {
									AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
									alert.setTitle("Upgrade?");
									alert.setMessage("Choosing different Account types only for PLUS / PRO users. Do you want to Upgrade?");

									if (settings.getString("planType", "FREE")
											.equals("BUSINESSFREE")
											|| settings.getString("planType",
													"FREE").equals(
													"BUSINESSBASIC"))
										alert.setMessage("Choosing different Account types only for BUSINESSPLUS / BUSINESSPRO users. Do you want to Upgrade?");
									alert.setPositiveButton(
											"Yes",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													if (getResources()
															.getBoolean(
																	R.bool.prod)) {
														AppEventsLogger logger = AppEventsLogger
																.newLogger(mContext);
														logger.logEvent("PURCHASE_INCOMEACCOUNT");
													}
													if (Global.dc.isConnectingToInternet()) {
														Global.showUpgradeDialog(
																mContext,
																"BASIC", "");
													} else {
														Toast.makeText(
																mContext,
																"You are running in offline mode. Please make sure you have an internet connection and try again.",
																Toast.LENGTH_LONG)
																.show();
													}
												}
											});
									alert.setNegativeButton("No", null);
									// Trial accounts are asked to sign up first, and the upgrade
									// dialog is not shown to them.
									if (settings.getBoolean("isTrialAccount",
											false)) {
										AlertDialog.Builder alert1 = new AlertDialog.Builder(
												mContext);
										alert1.setTitle("Caution");
										alert1.setMessage("Please Sign Up to Upgrade");
										alert1.setPositiveButton(
												"Sign up",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {

														Global.addEmail(mContext);
													}
												});
										alert1.setNegativeButton("Cancel", null);
										alert1.create().show();
									} else
										alert.create().show();
								} else {
									final CharSequence[] dialogitem;
									// Account types are loaded on demand through
									// Global.updateValues when not yet present.
									if (Global.accTypes == null)
										Global.updateValues();

									dialogitem = new CharSequence[Global.accTypes
											.size()];
									Global.accTypes.toArray(dialogitem);

									AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
									builder.setTitle("Account Type");
									// The current account text preselects its entry; if indexOf
									// finds no match it returns -1 and nothing is checked.
									builder.setSingleChoiceItems(
											dialogitem,
											Arrays.asList(dialogitem)
													.indexOf(
															((TextView) container
																	.findViewById(R.id.account))
																	.getText()),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													((TextView) container
															.findViewById(R.id.account))
															.setText(dialogitem[which]);

													dialog.dismiss();

												}
											});
									AlertDialog alert = builder.create();
									alert.show();
								}
							}
						});
						linearlayoutact.performClick();
					}
				});

		// The adapter reads the static filterja directly, so each change to that list needs a
		// following notifyDataSetChanged.
		mIncomeAdaptor = new IncomeAdaptor(mContext);

		mIncomeListView = (ListView) container.findViewById(R.id.listView1);
		mIncomeListView.setAdapter(mIncomeAdaptor);
		mIncomeListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, final int i, long arg3) {
						// The size check keeps a stale position from throwing after filterja was
						// replaced; the delete sends call 33 with the item id, and its reply
						// reloads the list.
						if (filterja.size() > i && filterja.get(i) != null) {
							new AlertDialog.Builder(mContext)
									.setMessage(mContext.getResources()
											.getString(
													R.string.alert_deleteincome))
									.setPositiveButton(
											mContext.getResources().getString(
													R.string.btn_yes),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													String param = "incomeID="
															+ filterja
																	.get(i).id;
													SaveIncomeServerCall servercall1 = new SaveIncomeServerCall();
													servercall1.setCallIndex(
															33, mContext);
													servercall1.execute(param);
												}
											})
									.setNegativeButton(
											mContext.getResources().getString(
													R.string.btn_no),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create().show();
						}
						return true;
					}
				});
		// Opens the tapped item in the edit form, fills each field from it, turns the reset button
		// into Delete and rebinds Save, so both act on this item.
		mIncomeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int itemPos, long id) {
				// Stored statically so the nested button listeners read the position chosen at tap
				// time.
				Income.itemPos = itemPos;
				// Items still marked loading cannot be edited; getView changes loading to finish
				// when it draws a row while online, so rows drawn online pass this check.
				if (!filterja.get(Income.itemPos).upload_status.equals(
						"loading")) {
					if (filterja.size() > itemPos) {
						editIncome = true;
						container.findViewById(R.id.listView1).setVisibility(
								View.GONE);
						container.findViewById(R.id.relativelayout)
								.setVisibility(View.GONE);
						container.findViewById(R.id.detailslayout)
								.setVisibility(View.GONE);
						container.findViewById(R.id.incomedetails)
								.setVisibility(View.VISIBLE);
						headertitle = "IncomeEdit";
						getActivity().invalidateOptionsMenu();
						((Button) container.findViewById(R.id.income_reset))
								.setText(mContext.getResources().getString(
										R.string.btn_Delete));
						container
								.findViewById(R.id.income_reset)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										Bundle bundle = new Bundle();
										bundle.putString("NumrIncome_Reset",
												"NumrIncome_Reset");
										firebaseAnalytics.logEvent(
												"NumA_Income_Reset", bundle);

										new AlertDialog.Builder(mContext)
												.setMessage(
														mContext.getResources()
																.getString(
																		R.string.alert_deleteincome))
												.setPositiveButton(
														mContext.getResources()
																.getString(
																		R.string.btn_yes),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {

																// If the list emptied while the form was open, the
																// dialog just returns to the list instead of sending
																// a delete.
																if (filterja != null
																		&& filterja
																				.size() > 0
																		&& filterja
																				.get(Income.itemPos) != null) {
																	String param = "incomeID="
																			+ filterja
																					.get(Income.itemPos).id;
																	SaveIncomeServerCall servercall1 = new SaveIncomeServerCall();
																	servercall1
																			.setCallIndex(
																					33,
																					mContext);
																	servercall1
																			.execute(param);

																} else {
																	refresh.refreshIncomeContent();
																}
															}
														})
												.setNegativeButton(
														mContext.getResources()
																.getString(
																		R.string.btn_no),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}
														}).create().show();
									}
								});
						((TextView) container.findViewById(R.id.textView9))
								.setText(Global.formatDouble(filterja
										.get(Income.itemPos).total));
						((TextView) container.findViewById(R.id.currency))
								.setText(filterja.get(Income.itemPos).currency);
						((TextView) container.findViewById(R.id.textView2))
								.setText(filterja.get(Income.itemPos).incomeinfo);
						((TextView) container.findViewById(R.id.recurring))
								.setText(filterja.get(Income.itemPos).recurring);
						((TextView) container
								.findViewById(R.id.income_category))
								.setText(filterja.get(Income.itemPos).incomecategory);
						((TextView) container
								.findViewById(R.id.income_categoryid))
								.setText(filterja.get(Income.itemPos).incomecategoryid);
						((TextView) container
								.findViewById(R.id.income_categoryURL))
								.setText(filterja.get(Income.itemPos).incomecategoryurl);
						((TextView) container.findViewById(R.id.date))
								.setText(sdf.format(filterja.get(Income.itemPos).date));

						sdformat = new SimpleDateFormat("MMM dd yyyy",
								Locale.US);
						d = sdformat.format(filterja.get(Income.itemPos).date);
						calendar = Calendar.getInstance();
						calendar.setTime(filterja.get(Income.itemPos).date);
						day = new String[] { "Sun", "Mon", "Tue", "Wed",
								"Thur", "Fri", "Sat" }[calendar
								.get(Calendar.DAY_OF_WEEK) - 1];
						((TextView) container.findViewById(R.id.monthname))
								.setText(day + ", " + d);
						((TextView) container.findViewById(R.id.account))
								.setText(filterja.get(Income.itemPos).accounttype);
						if (filterja.get(Income.itemPos).notes != null
								&& !filterja.get(Income.itemPos).notes
										.equals("null")
								&& !filterja.get(Income.itemPos).notes
										.equals("")) {

							((TextView) container.findViewById(R.id.editNotes))
									.setText(filterja.get(Income.itemPos).notes);
						} else {
							((TextView) container.findViewById(R.id.editNotes))
									.setText("");
						}

						// A non-empty incomeid makes getIncomeJson send this id; a new item sends
						// an empty id instead.
						incomeid = filterja.get(Income.itemPos).id;

						((Button) container.findViewById(R.id.income_save))
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										Bundle bundle = new Bundle();
										bundle.putString("NumrIncome_Save",
												"NumrIncome_Save");
										firebaseAnalytics.logEvent(
												"NumA_Income_Save", bundle);

										if (isValidationSuccess()) {
											((Button) container
													.findViewById(R.id.income_save))
													.setEnabled(false);
											// Save is disabled before sending so a second tap
											// cannot send again; the save reply enables it.
											String params = "incomedetails="
													+ URLEncoder.encode(getIncomeJson()
															.toString());
											SaveIncomeServerCall servercall1 = new SaveIncomeServerCall();
											servercall1.setCallIndex(31,
													mContext);
											servercall1.execute(params);
										}
									}
								});
					}
				} else {
					Toast.makeText(
							mContext,
							"You cannot edit in offline. Please check your internet connection",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("MMM yyyy");
		String formattedDate = df.format(c.getTime()).toString();
		// Starts the first load for the current month as "MMM yyyy" text; the reply's filter step
		// reads currentdate, set just below, which is in place before onPostExecute runs on the
		// main thread.
		loadinitiallist(formattedDate);
		currentdate = Calendar.getInstance();
		((TextView) container.findViewById(R.id.headermonthname))
				.setText(new SimpleDateFormat("MMM yyyy").format(c.getTime()));
		((ImageView) container.findViewById(R.id.nextmonth))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// The day is set to 1 before moving the month so the lenient Calendar
						// cannot overflow: from the 31st, moving into a 30-day month would
						// otherwise land in the month after. Month 11 plus one becomes 12, which
						// rolls into January of the next year.
						currentdate.set(Calendar.DATE, 1);
						currentdate.set(Calendar.MONTH, currentdate.getTime()
								.getMonth() + 1);
						((TextView) container
								.findViewById(R.id.headermonthname))
								.setText(new SimpleDateFormat("MMM yyyy")
										.format(currentdate.getTime()));
						loadincomeforparticularmonth(new SimpleDateFormat(
								"MMM yyyy").format(currentdate.getTime())
								.toString());
					}
				});
		((ImageView) container.findViewById(R.id.previousmonth))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						currentdate.set(Calendar.DATE, 1);
						// Going back from January gives month -1, which the lenient Calendar turns
						// into December of the previous year.
						currentdate.set(Calendar.MONTH, currentdate.getTime()
								.getMonth() - 1);
						((TextView) container
								.findViewById(R.id.headermonthname))
								.setText(new SimpleDateFormat("MMM yyyy")
										.format(currentdate.getTime()));
						loadincomeforparticularmonth(new SimpleDateFormat(
								"MMM yyyy").format(currentdate.getTime())
								.toString());
					}
				});

		// DashboardView.add_income asks for the blank add form on entry; it is cleared once used,
		// and the list load just started is cancelled if it is still running.
		if (DashboardView.add_income) {
			showincomedetailspage();
			DashboardView.add_income = false;
			if (servercall != null
					&& servercall.getStatus() != AsyncTask.Status.FINISHED) {
				servercall.cancel(true);
			}
		}

	}

	/**
	 * Returns true when the list is hidden, meaning a form is open, after switching back to the
	 * list, so the caller can treat the back press as handled.
	 */
	public boolean onBack() {
		boolean result = false;
		if (container.findViewById(R.id.relativelayout).getVisibility() == View.GONE) {
			refresh.refreshIncomeContent();
			result = true;
		}
		return result;
	}

	/**
	 * Inflates one of three menus chosen by headertitle; any other value leaves the menu as the
	 * super call makes it.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (headertitle.equalsIgnoreCase("IncomeList")) {
			menu.clear();
			getActivity().setTitle("Income Inbox");
			menu.clear();

			inflater.inflate(R.menu.income_menu, menu);
			final MenuItem search = menu.findItem(R.id.search);
			searchView = (SearchView) search.getActionView();
			editText = (EditText) searchView
					.findViewById(R.id.search_src_text);
			editText.setTextColor(Color.WHITE);
			searchView
					.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
						@Override
						public boolean onQueryTextSubmit(String query) {
							// Submitting filters all loaded incomes, not only the shown month, and
							// hides the month header.
							searchviewclose = true;
							SearchLocal(query);
							searchView.setFocusable(true);

							if (container.findViewById(R.id.detailslayout)
									.getVisibility() == View.VISIBLE) {
								container.findViewById(R.id.detailslayout)
										.setVisibility(View.GONE);
							}

							return false;
						}

						@Override
						public boolean onQueryTextChange(String newText) {
							return false;
						}
					});
			// Closing the search view restores the header and reloads today's month from the data
			// already loaded.
			searchView
					.setOnCloseListener(new SearchView.OnCloseListener() {
						@Override
						public boolean onClose() {

							container.findViewById(R.id.detailslayout)
									.setVisibility(View.VISIBLE);
							currentdate = Calendar.getInstance();

							loadincomeforparticularmonth(new SimpleDateFormat(
									"MMM yyyy").format(currentdate.getTime())
									.toString());
							return false;
						}
					});
			searchView
					.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// Losing focus before any submit also returns to today's month and
							// refreshes the menu.
							if (!hasFocus && !searchviewclose) {
								container.findViewById(R.id.detailslayout)
										.setVisibility(View.VISIBLE);
								currentdate = Calendar.getInstance();

								loadincomeforparticularmonth(new SimpleDateFormat(
										"MMM yyyy").format(
										currentdate.getTime()).toString());
								getActivity().invalidateOptionsMenu();
							}
						}
					});
		} else if (headertitle.equalsIgnoreCase("IncomeEdit")) {
			// Edit mode gets a menu with Save and Delete; the Delete action forwards to the form's
			// reset button.
			menu.clear();
			inflater.inflate(R.menu.menu_inbox, menu);
			save_details = menu.findItem(R.id.save);
			delete = menu.findItem(R.id.delete);
			getActivity().setTitle("Income");
		} else if (headertitle.equalsIgnoreCase("IncomeSave")) {
			// Add mode gets a menu with Save only.
			menu.clear();
			inflater.inflate(R.menu.menu_main, menu);
			save_details = menu.findItem(R.id.save);
			getActivity().setTitle("Income");
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * All incomes from the last list load, sorted by date; being static, it outlives this fragment
	 * and is shared by every instance.
	 */
	static ArrayList<IncomeItem> ja = new ArrayList<IncomeItem>();
	/**
	 * The rows on screen, either one month's items or search hits; the adapter, the click handlers
	 * and the delete dialogs all index it.
	 */
	static ArrayList<IncomeItem> filterja = new ArrayList<IncomeItem>();
	/**
	 * Matches the query, ignoring case, against total, category, account type, info and notes of
	 * each loaded income; an item with a null field throws inside the try and is skipped.
	 */
	public void SearchLocal(String query) {
		total = 0.0;
		filterja.clear();
		// An empty query clears the list and reports no results.
		if (query.equals("")) {
			filterja.clear();
			Toast.makeText(mContext, "No Search Results Found",
					Toast.LENGTH_LONG).show();
			mIncomeAdaptor.notifyDataSetChanged();
		} else {
			if (ja.size() > 0) {
				container.findViewById(R.id.incomepage).setVisibility(
						View.VISIBLE);
				for (int i = 0; i < ja.size(); i++) {
					DateFormat dateformatEOD = new SimpleDateFormat(
							"dd MM yyyy hh:mm:ss a", Locale.US);
					DateFormat dateformat = new SimpleDateFormat("MMM yyyy");
					dateformatEOD.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
					try {
						if (ja.get(i).total.toLowerCase().contains(
								query.toLowerCase())
								|| ja.get(i).incomecategory.toLowerCase()
										.contains(query.toLowerCase())
								|| ja.get(i).accounttype.toLowerCase()
										.contains(query.toLowerCase())
								|| ja.get(i).incomeinfo.toLowerCase()
										.contains(query.toLowerCase())
								|| ja.get(i).notes.toLowerCase().contains(
										query.toLowerCase())) {
							// Only hits in the default currency add to total; others are listed
							// but not summed.
							if (ja.get(i).currency.equals(settings.getString(
									"Default Currency", "USD")))
								total += Global.getDouble(ja.get(i).total);
							filterja.add(ja.get(i));
						}
					} catch (Exception e) {
					}
				}
			} else {
				Toast.makeText(mContext, "No Search Results Found",
						Toast.LENGTH_LONG).show();
			}
			if (filterja.size() == 0) {
				Toast.makeText(mContext, "No Search Results Found",
						Toast.LENGTH_LONG).show();

			}
			mIncomeAdaptor.notifyDataSetChanged();
		}

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.Add:

			// Add and Refresh do nothing while the tour runs; Add sets the flag and replaces the
			// fragment so the new one opens the blank form.
			if (refreshinbox) {
				DashboardView.add_income = true;
				FragmentViewContainer.mngfarg.replaceFragment(5);
			}
			break;
		case R.id.delete:
			// Delete in the edit menu triggers the form's Delete button and its confirmation.
			getView().findViewById(R.id.income_reset).performClick();
			break;

		case R.id.save:
			// The keyboard is hidden first; a null current focus throws inside the try and is only
			// logged.
			InputMethodManager imm = (InputMethodManager) ((Activity) mContext)
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				try {
					imm.hideSoftInputFromWindow(((Activity) mContext)
							.getCurrentFocus().getWindowToken(), 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (isValidationSuccess()) {
				((Button) container.findViewById(R.id.income_save))
						.setEnabled(false);
				// Sends the form as URL-encoded JSON with call index 31 after validation passes,
				// the same path as the form's Save button and save().
				String params = "incomedetails=" + URLEncoder.encode(getIncomeJson().toString());
				SaveIncomeServerCall servercall1 = new SaveIncomeServerCall();
				servercall1.setCallIndex(31, mContext);
				servercall1.execute(params);
			} else {
				if (mErrorMessage != null && !mErrorMessage.equals("")) {
				}
			}
			// Save consumes the event; other items fall through to the super call.
			return true;
		case R.id.Refresh:
			if (refreshinbox)
				refresh.refreshIncomeContent();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Prepares a blank add form: clears incomeid so the JSON carries an empty id, resets the date
	 * to now, the account to the preference default and the category to the resource defaults, and
	 * switches the menu to add mode.
	 */
	public void showincomedetailspage() {
		if (container.findViewById(R.id.incomepage).getVisibility() == View.GONE)
			container.findViewById(R.id.incomepage).setVisibility(View.VISIBLE);
		container.findViewById(R.id.relativelayout)
				.setVisibility(View.GONE);
		((Button) container.findViewById(R.id.income_save)).setEnabled(true);
		incomeid = "";
		container.findViewById(R.id.listView1).setVisibility(View.GONE);
		container.findViewById(R.id.relativelayout)
				.setVisibility(View.GONE);

		final SimpleDateFormat sdf = new SimpleDateFormat(
				"dd MM yyyy hh:mm:ss a", Locale.US);
		SimpleDateFormat noTimeSdf = new SimpleDateFormat("dd-MM-yyyy",
				Locale.US);
		sdf.setTimeZone(TimeZone.getDefault());
		startCalender = Calendar.getInstance();
		mYear1 = startCalender.get(Calendar.YEAR);
		mMonth1 = startCalender.get(Calendar.MONTH);
		mDay1 = startCalender.get(Calendar.DAY_OF_MONTH);
		((TextView) container.findViewById(R.id.date)).setText(noTimeSdf
				.format(startCalender.getTime()));
		sdformat = new SimpleDateFormat("MMM dd yyyy", Locale.US);
		d = sdformat.format(startCalender.getTime());
		calendar = Calendar.getInstance();
		calendar.setTime(startCalender.getTime());
		day = new String[] { "Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat" }[calendar
				.get(Calendar.DAY_OF_WEEK) - 1];
		((TextView) container.findViewById(R.id.monthname)).setText(day + ", "
				+ d);
		SharedPreferences settings = mContext.getSharedPreferences("Settings",
				0);

		((TextView) container.findViewById(R.id.account)).setText(settings
				.getString("Default Business or Travel Account", "Personal"));
		container.findViewById(R.id.detailslayout).setVisibility(View.GONE);
		container.findViewById(R.id.incomedetails).setVisibility(View.VISIBLE);
		headertitle = "IncomeSave";
		getActivity().invalidateOptionsMenu();
		((TextView) container.findViewById(R.id.income_category))
				.setText(getResources().getString(
						R.string.income_category_name));
		((TextView) container.findViewById(R.id.income_categoryid))
				.setText(getResources().getString(
						R.string.income_category_id));
		((TextView) container.findViewById(R.id.income_categoryURL))
				.setText(getResources().getString(
						R.string.income_category_url));

		((TextView) container.findViewById(R.id.recurring)).setText("None");
		((TextView) container.findViewById(R.id.textView2)).setText("");
		((TextView) container.findViewById(R.id.textView9)).setText("");
		((TextView) container.findViewById(R.id.editNotes)).setText("");
	}

	/**
	 * Sends the month text, user id and the device's current UTC offset to call 32, keeping the
	 * task in servercall so onPause and the add flow can cancel it.
	 */
	private void loadinitiallist(String dateandyear) {
		String params = null;

		SimpleDateFormat sdf = new SimpleDateFormat("Z");
		String DSTTImeZone = "GMT+00:00";
		try {
			DSTTImeZone = sdf.format(new Date(System.currentTimeMillis()));
			// "Z" formats an offset such as "+0530"; the first three characters, a colon and the
			// rest give "GMT+05:30". If anything throws, the value stays "GMT+00:00".
			DSTTImeZone = "GMT" + DSTTImeZone.substring(0, 3) + ":"
					+ DSTTImeZone.substring(3, DSTTImeZone.length());
		} catch (Exception e) {
		}

		params = "dateandyear=" + dateandyear + "&userPID="
				+ MainActivity.sUserPID + "&timezone="
				+ URLEncoder.encode(DSTTImeZone);

		servercall = new Servercall();
		servercall.setCallIndex(32, mContext);
		servercall.execute(params);
	}

	/**
	 * Builds the JSON sent for a save from the form views; the id is empty for a new income and
	 * the chosen item's id when editing.
	 */
	protected JSONObject getIncomeJson() {
		JSONObject servercall = new JSONObject();
		try {
			if (incomeid.equals(""))
				servercall.put("id", "");
			else
				servercall.put("id", incomeid);
			servercall.put("incomeinfo",
					((EditText) container.findViewById(R.id.textView2))
							.getText().toString().trim());
			servercall.put("userPID", MainActivity.sUserPID);
			servercall.put(
					"accounttype",
					((TextView) container.findViewById(R.id.account))
							.getText().toString());
			servercall.put(
					"incomecategory",
					((TextView) container.findViewById(R.id.income_category))
							.getText().toString());

			servercall.put(
					"incomecategoryid",
					((TextView) container
							.findViewById(R.id.income_categoryid)).getText()
							.toString());
			servercall.put(
					"incomecategoryurl",
					((TextView) container
							.findViewById(R.id.income_categoryURL))
							.getText().toString());

			servercall.put("total",
					((EditText) container.findViewById(R.id.textView9))
							.getText().toString().trim());
			servercall.put("currency", ((TextView)
					container.findViewById(R.id.currency)).getText()
					.toString());
			servercall.put("recurring", ((TextView) container
					.findViewById(R.id.recurring)).getText().toString());

			// Double quotes in notes become single quotes before they are put in the JSON.
			servercall.put(
					"notes",
					((EditText) container.findViewById(R.id.editNotes))
							.getText()
							.toString()
							.trim()
							.replace('"', '\''));
			// Each saved item is marked loading; getView later switches rows to finish when
			// online.
			servercall.put("upload_status", "loading");

			SimpleDateFormat formatter = new SimpleDateFormat(
					"dd MM yyyy hh:mm:ss a", Locale.US);
			// The current time is the fallback when the date text does not parse.
			Date purdate = new Date(System.currentTimeMillis());
			try {
				purdate = formatter
						.parse(((TextView) container.findViewById(R.id.date))
								.getText().toString().trim());

			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// The date is parsed in local time and written in GMT: a local 10:00:00 AM at
			// GMT+05:30 is sent as 04:30:00 AM.
			formatter.setTimeZone(TimeZone.getTimeZone("GMT0"));
			servercall.put("incomedate", formatter.format(purdate));

			formatter.setTimeZone(TimeZone.getDefault());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return servercall;
	}

	/**
	 * Accepts 1 to 300 characters of letters, digits, '.', '(', ')', whitespace, '_' and '-';
	 * "Salary (part 2)" matches, "Salary & bonus" fails on '&'.
	 */
	public boolean ValidateIncomeinfo(String str) {
		Pattern pp = Pattern
				.compile("^[A-Za-z0-9.()\\s_-]{1,300}$");
		Matcher mm = pp.matcher(str);
		return mm.matches();
	}

	/**
	 * Same length rule for notes, with ', !, @, #, $, ^ and * also allowed.
	 */
	public boolean ValidateIncomeNotes(String str) {
		Pattern pp = Pattern
				.compile("^[A-Za-z0-9'!@#$^*()\\s_-]{1,300}$");
		Matcher mm = pp.matcher(str);
		return mm.matches();
	}

	/**
	 * Checks the form in order and stops at the first failure, setting its error on the field,
	 * focusing it and returning false: income info present, income info characters, total present,
	 * total format, then the future-date rule; mErrorMessage holds the failing text.
	 */
	protected boolean isValidationSuccess() {

		mErrorMessage = "";
		SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy hh:mm:ss a", Locale.US);

		String total = ((EditText) container.findViewById(R.id.textView9))
				.getText().toString().trim();
		String incomeinfo = ((EditText) container.findViewById(R.id.textView2))
				.getText().toString().trim();
		String notes = ((EditText) container.findViewById(R.id.editNotes))
				.getText().toString().trim();

		if (incomeinfo.equals("")) {
			if (mErrorMessage.equals("")) {
				mErrorMessage = mErrorMessage
						+ getResources().getString(
								R.string.error_msg_please)
						+ getResources().getString(R.string.enterIncome);
				((TextInputLayout) container
						.findViewById(R.id.Input_layout_income_info))
						.setError(getResources().getString(
								R.string.error_msg_please)
								+ " "
								+ getResources().getString(
										R.string.enterIncome));
			} else {
				mErrorMessage = mErrorMessage
						+ "\n"
						+ getResources().getString(
								R.string.error_msg_please)
						+ getResources().getString(R.string.enterIncome);
				((TextInputLayout) container
						.findViewById(R.id.Input_layout_income_info))
						.setError(getResources().getString(
								R.string.error_msg_please)
								+ " "
								+ getResources().getString(
										R.string.enterIncome));

			}
			((EditText) container.findViewById(R.id.textView2))
					.requestFocus();
			return false;
		}

		// Passing clears the income-info error left by an earlier attempt.
		if (!ValidateIncomeinfo(incomeinfo)) {
			if (mErrorMessage.equals("")) {
				mErrorMessage = mErrorMessage
						+ "Only - _ . and spaces are allowed in Income info";
				((TextInputLayout) container.findViewById(R.id.Input_layout_income_info)).setError("Only - _ . and spaces are allowed in Income info");

			} else {
				mErrorMessage = mErrorMessage
						+ "Only - _ . and spaces are allowed in Income info";
				((TextInputLayout) container.findViewById(R.id.Input_layout_income_info)).setError(mErrorMessage);
			}
			((EditText) container.findViewById(R.id.textView2))
					.requestFocus();
			return false;
		} else {

			((TextInputLayout) container.findViewById(R.id.Input_layout_income_info)).setErrorEnabled(false);

		}

		// After this empty check, the total must match ^\d{0,8}(\.\d{0,3})?$: "1500.25" and
		// "12345678.125" pass, "123456789" and "1.2345" fail.
		if (total.equals("")) {
			if (mErrorMessage.equals("")) {
				mErrorMessage = mErrorMessage
						+ getResources().getString(
								R.string.error_msg_please)
						+ getResources().getString(R.string.enter_total);
				((TextInputLayout) container
						.findViewById(R.id.Input_layout_income_total))
						.setError(getResources().getString(
								R.string.error_msg_please)
								+ " "
								+ getResources().getString(
										R.string.enter_total));

			} else {
				mErrorMessage = mErrorMessage
						+ "\n"
						+ getResources().getString(
								R.string.error_msg_please)
						+ getResources().getString(R.string.enter_total);
				((TextInputLayout) container
						.findViewById(R.id.Input_layout_income_total))
						.setError(getResources().getString(
								R.string.error_msg_please)
								+ " "
								+ getResources().getString(
										R.string.enter_total));

			}
			((EditText) container.findViewById(R.id.textView9))
					.requestFocus();
			return false;
		}

		else if (!Pattern.compile("^\\d{0,8}(\\.\\d{0,3})?$").matcher(total)
				.matches()) {

			if (mErrorMessage.equals("")) {
				mErrorMessage = mErrorMessage
						+ "Please enter a maximum of 8 digits and 3 digits decimal point value in total";
				((TextInputLayout) container
						.findViewById(R.id.Input_layout_income_total))
						.setError("Please enter a maximum of 8 digits and 3 digits decimal point value in total");

			} else {
				mErrorMessage = mErrorMessage
						+ "\nPlease enter a maximum of 8 digits and 3 digits decimal point value in total";
				((TextInputLayout) container
						.findViewById(R.id.Input_layout_income_total))
						.setError("Please enter a maximum of 8 digits and 3 digits decimal point value in total");

			}
			((EditText) container.findViewById(R.id.textView9))
					.requestFocus();
			return false;
		}

		else {

			((TextInputLayout) container
					.findViewById(R.id.Input_layout_income_total))
					.setErrorEnabled(false);

		}

		try {
			Date selectedDate = sdf.parse(((TextView) container
					.findViewById(R.id.date)).getText().toString());
			// Today is formatted and parsed again so both dates lose their milliseconds and
			// compare at the second precision of the text.
			String todayDateStr = sdf.format(Calendar.getInstance().getTime());
			Date todayDate = sdf.parse(todayDateStr);

			if (selectedDate.compareTo(todayDate) > 0) {
				String plantype = "PLUS / PRO";
				settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
				String planType = settings.getString("planType", "FREE");
				// Only these plans are blocked from future dates; they get an upgrade offer worded
				// for the role and the save stops. Other plans pass, and a date that does not
				// parse skips this check.
				if (planType.equals("FREE") || planType.equals("BASIC")
						|| planType.equals("BUSINESSFREE")
						|| planType.equals("BUSINESSBASIC")
						|| planType.equals("ACCOUNTANTFREE")) {
					String roleName = settings.getString("RoleName", "");
					if (roleName.equals("BUSINESSOWNER")) {
						plantype = "BUSINESSPLUS / BUSINESSPRO";
					} else if (roleName.equals("ACCOUNTANT")) {
						plantype = "ACCOUNTANTPRO";
					}
					AlertDialog.Builder alert = new AlertDialog.Builder(container
							.getContext());
					alert.setMessage("Future date is allowed only for "
							+ plantype + " users. Do you want to upgrade?");
					alert.setNegativeButton("No", null);
					alert.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (getResources().getBoolean(R.bool.prod)) {
										AppEventsLogger logger = AppEventsLogger
												.newLogger(getActivity());
										logger.logEvent("PURCHASE_FUTUREDATEINCOME");
									}
									Global.showUpgradeDialog(mContext, "BASIC",
											"");
								}
							});
					alert.create().show();
					return false;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Cancels an unfinished list load so its onPostExecute does not run on the paused view; if the
	 * tour was created, it is dismissed and the drawer, arrows, list and Add/Refresh actions are
	 * re-enabled.
	 */
	@Override
	public void onPause() {
		if (servercall != null
				&& servercall.getStatus() != AsyncTask.Status.FINISHED) {
			servercall.cancel(true);
		}
		if (materialTapTargetSequence != null) {
			materialTapTargetSequence.dismiss();
			((FragmentViewContainer) getActivity())
					.setDrawerEnabledLock(true);
			((ImageView) container.findViewById(R.id.nextmonth))
					.setClickable(true);
			((ImageView) container.findViewById(R.id.previousmonth))
					.setClickable(true);
			refreshinbox = true;
			mIncomeListView.setClickable(true);
		}
		setHasOptionsMenu(false);
		super.onPause();
	}

	@Override
	public void onResume() {
		enableOptionsMenu(true);
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// The ad view is destroyed and dropped together with the fragment's views.
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		super.onDestroyView();
	}

	/**
	 * Rebuilds filterja from ja with the items whose date falls in the given "MMM yyyy" month,
	 * sets the header month and total, and may start the tour.
	 */
	public void loadincomeforparticularmonth(String params) {
		total = 0.0;
		// A new list is assigned rather than cleared; the adapter reads the field on each call, so
		// it sees the new list.
		filterja = new ArrayList<IncomeItem>();
		if (ja.size() > 0) {
			container.findViewById(R.id.incomepage).setVisibility(
					View.VISIBLE);
			for (int i = 0; i < ja.size(); i++) {
				DateFormat dateformatEOD = new SimpleDateFormat(
						"dd MM yyyy hh:mm:ss a", Locale.US);
				DateFormat dateformat = new SimpleDateFormat("MMM yyyy");
				dateformatEOD.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
				try {
					// Parsing and reformatting normalises the argument before it is compared with
					// each item's date in the same pattern; a failure skips that item.
					String containedtime = dateformat
							.format(dateformat.parse(params));
					if (containedtime.equals(new SimpleDateFormat("MMM yyyy")
							.format(ja.get(i).date).toString())) {
						// With default USD, a month holding items of 100 USD and 50 EUR lists both
						// rows, but the header total is 100.
						if (ja.get(i).currency
								.equals(settings.getString("Default Currency",
										"USD")))
							total += Global.getDouble(ja.get(i).total);
						filterja.add(ja.get(i));
					}
				} catch (Exception e) {

				}
			}
		}
		// When the month has no items, the empty text shows, the list area hides and the header
		// total reads 0.
		if (filterja.size() > 0) {
			container.findViewById(R.id.textView1).setVisibility(View.GONE);
			((TextView) container.findViewById(R.id.headermonthname))
					.setText(new SimpleDateFormat("MMM yyyy")
							.format(currentdate.getTime()));
			((TextView) container.findViewById(R.id.headertotal))
					.setText(Global.getCurrencySymbol(settings.getString(
							"Default Currency", "USD"))
							+ " "
							+ Global.formatDouble(total.doubleValue()));
			// total is zeroed after display so later sums start from zero.
			total = 0.0;
		} else {
			container.findViewById(R.id.textView1).setVisibility(
					View.VISIBLE);
			container.findViewById(R.id.incomepage).setVisibility(
					View.GONE);
			((TextView) container.findViewById(R.id.headermonthname))
					.setText(new SimpleDateFormat("MMM yyyy")
							.format(currentdate.getTime()));
			((TextView) container.findViewById(R.id.headertotal))
					.setText(Global.getCurrencySymbol(settings.getString(
							"Default Currency", "USD"))
							+ " 0");

		}

		// Posting runs the tour check after the current message, reaching the menu's action views
		// through the activity, and only while the fragment is attached.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {

				if (isAdded()) {
				viewforRefrech = getActivity().findViewById(R.id.Refresh);
				viewforAdd = getActivity().findViewById(R.id.Add);
				viewforsearch = getActivity().findViewById(R.id.search);
					// IncomeT set to true starts the tour and disables the arrows, list and menu
					// actions; MaterialDesignTapForIncome then writes it false so it starts only
					// once.
					if (settings.getBoolean("IncomeT", false)) {
						refreshinbox = false;

						((ImageView) container.findViewById(R.id.nextmonth))
								.setClickable(false);
						((ImageView) container
								.findViewById(R.id.previousmonth))
								.setClickable(false);
						mIncomeListView.setClickable(false);

						((ImageView) container.findViewById(R.id.nextmonth))
								.setEnabled(false);
						((ImageView) container
								.findViewById(R.id.previousmonth))
								.setEnabled(false);
						mIncomeListView.setEnabled(false);
						MaterialDesignTapForIncome();
					}
				}

			}

		});
		mIncomeAdaptor.notifyDataSetChanged();
	}

	/**
	 * Shows the list, header and month bar and hides the form, without reloading data or changing
	 * the menu.
	 */
	public void initializeview() {

		container.findViewById(R.id.listView1).setVisibility(View.VISIBLE);
		container.findViewById(R.id.detailslayout).setVisibility(
				View.VISIBLE);
		container.findViewById(R.id.relativelayout).setVisibility(View.VISIBLE);
		container.findViewById(R.id.incomedetails).setVisibility(View.GONE);


	}

	/**
	 * Reloads through the static callback; the argument is not read.
	 */
	public void incomerefreshclick(boolean refresh) {
		Income.refresh.refreshIncomeContent();

	}

	/**
	 * Validates and sends the form the same way as the menu's Save action.
	 */
	public void save() {
		if (isValidationSuccess()) {
		    ((Button) container.findViewById(R.id.income_save))
		            .setEnabled(false);
		    String params = "incomedetails=" + URLEncoder.encode(getIncomeJson().toString());
		    SaveIncomeServerCall servercall1 = new SaveIncomeServerCall();
		    servercall1.setCallIndex(31, mContext);
		    servercall1.execute(params);
		}

	}

	/**
	 * Adapter over filterja; getItem and getItemId return placeholders because the click handlers
	 * read filterja by position themselves.
	 */
	class IncomeAdaptor extends BaseAdapter {

		Context context = null;
		LayoutInflater minflater = null;

		public IncomeAdaptor(Context c) {
			minflater = LayoutInflater.from(c);
			context = c;
		}

		public int getCount() {
			return filterja.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			InboxRowViewHolder holder1;
			SharedPreferences settings = mContext.getSharedPreferences(
					"Settings", 0);
			// The currency name and symbol are read from preferences for each row; the symbol is
			// replaced only when binary search finds the name in Global.mCurrencyNames, which
			// therefore must be sorted.
			currencyname = settings.getString("Default Currency", "USD");
			if (Arrays.binarySearch(Global.mCurrencyNames, currencyname) >= 0)
				currencysymbal = Global.getCurrencySymbol(currencyname);

			// A recycled view whose tag is not a holder is discarded and a new row is inflated.
			if (convertView != null) {
				holder1 = null;
				try {
					holder1 = (InboxRowViewHolder) convertView.getTag();
				} catch (Exception e) {
					convertView = null;
				}
			} else
				holder1 = null;

			if (convertView == null) {
				convertView = minflater.inflate(R.layout.income_row, null);
				holder1 = new InboxRowViewHolder();
				holder1.incomeinfo = ((TextView) convertView
						.findViewById(R.id.income_info));
				holder1.income_category_name = ((TextView) convertView
						.findViewById(R.id.income_category_name));
				holder1.date = ((TextView) convertView
						.findViewById(R.id.textView4));
				holder1.total = ((TextView) convertView
						.findViewById(R.id.inbox_total));
				holder1.incomeCategoryProgress = (ProgressBar) convertView
						.findViewById(R.id.progressBar3);
				holder1.incomeCategoryLogo = (ImageView) convertView
						.findViewById(R.id.income_category_image);

				convertView.setTag(holder1);
			}

			IncomeItem ii = filterja.get(position);
			// Drawing a row while online changes its loading status to finish, which then permits
			// editing.
			if (ii.upload_status.equals("loading")
					&& Global.dc.isConnectingToInternet())
				ii.upload_status = "finish";

			// Income info is URL-decoded for display.
			String incomename = URLDecoder.decode(ii.incomeinfo);
			holder1.incomeinfo.setText(incomename);
			holder1.income_category_name.setText(ii.incomecategory);

			DecimalFormat twoDigitDecimalFormat = new DecimalFormat("###.##");
			holder1.total.setText(Global.getCurrencySymbol(ii.currency)
					+ Global.formatDouble(ii.total));

			String[] months = {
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

			final DateFormat dateformatEOD = new SimpleDateFormat(
					"dd MM yyyy hh:mm:ss a", Locale.US);
			dateformatEOD.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
			// Date.getMonth is zero-based, so it indexes the months array directly; getDate gives
			// the day of the month.
			holder1.date.setText((months[ii.date.getMonth()] + " " + ii.date
					.getDate()));

			// If a logo path is already known, the decoded bitmap is cached in memoryCache by URL,
			// unless the URL is "No Logo", and shown at once.
			if (Global.mBitmapHolder.containsKey(ii.incomecategoryurl)
					&& Global.mBitmapHolder.get(ii.incomecategoryurl) != null) {
				if (memoryCache.get(ii.incomecategoryurl) == null
						&& !ii.incomecategoryurl.equals("No Logo")
						&& BitmapFactory.decodeFile(Global.mBitmapHolder
								.get(ii.incomecategoryurl)) != null)
					memoryCache.put(
							ii.incomecategoryurl,
							BitmapFactory.decodeFile(Global.mBitmapHolder
									.get(ii.incomecategoryurl)));

				holder1.incomeCategoryLogo.setImageBitmap(memoryCache
						.get(ii.incomecategoryurl));
				holder1.incomeCategoryProgress.setVisibility(View.INVISIBLE);
				holder1.incomeCategoryLogo.setVisibility(View.VISIBLE);
			}

			// The file check then runs for each row; the holder entry is cleared and then set to
			// the found path, or left null when no file exists, in which case dder is started with
			// the URL.
			String bitmapFileName = Global.chkFileAvailability(
					ii.incomecategoryurl, "Logos");

			Global.mBitmapHolder.put(ii.incomecategoryurl, null);

			if (bitmapFileName != null) {
				Global.mBitmapHolder.put(ii.incomecategoryurl, bitmapFileName);
				DownloadImage dder = new DownloadImage();
				dder.setCallIndex(3);
				dder.setImageView(holder1.incomeCategoryLogo);
				dder.setProgressBar(holder1.incomeCategoryProgress);
				// With a local file, onPostExecute is called directly on this thread with the URL
				// rather than through execute.
				dder.onPostExecute(ii.incomecategoryurl);
			} else {
				DownloadImage dder = new DownloadImage();
				dder.setCallIndex(3);
				dder.setProgressBar(holder1.incomeCategoryProgress);
				dder.setImageView(holder1.incomeCategoryLogo);
				dder.execute(ii.incomecategoryurl);
			}

			return convertView;
		}
	}

	class InboxRowViewHolder {
		TextView incomeinfo, income_category_name, date, total, notes;
		ProgressBar incomeCategoryProgress;
		ImageView incomeCategoryLogo;
	}

	/**
	 * Loads the full income list for call 32 and rebuilds the static list; its inner ja field
	 * shadows Income.ja, which onPostExecute names explicitly.
	 */
	public class Servercall extends AsyncTask<String, Void, String> {
		int callIndex;
		JSONArray ja = new JSONArray();
		ArrayList<IncomeItem> mTempIncomeList = null;
		boolean listLoaded = false;
		ProgressDialog dialog = null;
		Context mContext = null;

		public void setCallIndex(int callIndex, Context mContext) {
			this.callIndex = callIndex;
			this.mContext = mContext;
		}

		/**
		 * The in-list progress bar and the container's refresh indicator start here and stop in
		 * onPostExecute while the fragment is attached.
		 */
		protected void onPreExecute() {
			container.findViewById(R.id.incomelist_progress).setVisibility(
					View.VISIBLE);
			FragmentViewContainer.mngfarg.startRefreshProgresh();
		}

		/**
		 * Reads the cache or calls the server, then tries to read the text as a JSON array; if it
		 * is not one, it tries response.message instead, and an exception's message replaces the
		 * text when a call throws.
		 */
		protected String doInBackground(String... param) {
			String mCallIndexResponse = "";

			try {
				// offline or not logged in: use the cached list once
				if (!Global.dc.isConnectingToInternet() && run_once
						|| MainActivity.sCookie == null && run_once) {
					run_once = false;

					mCallIndexResponse = Global.readFile("cache",
							"callindex32");
				} else {
					mCallIndexResponse = Global.makeServerCallJsonResponse(
							callIndex, param[0]);

				}
			}

			catch (Exception e) {
				if (e.getMessage() != null)
					mCallIndexResponse = e.getMessage();
				e.printStackTrace();
			}

			if (callIndex == 32) {
				mTempIncomeList = new ArrayList<IncomeItem>();
				try {
					JSONArray jr = new JSONArray(mCallIndexResponse);
					for (int i = 0; i < jr.length(); i++)
						ja.put(jr.getJSONObject(i));
					listLoaded = true;
				} catch (Exception e) {
					e.printStackTrace();
					try {
						mCallIndexResponse = new JSONObject(mCallIndexResponse)
								.getJSONObject("response").getString("message");

					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
			}

			return mCallIndexResponse;
		}

		/**
		 * Runs on the main thread: converts each JSON object with Global.getIncomeItem, skipping
		 * those that throw, sorts, caches a good reply and filters for currentdate's month.
		 */
		protected void onPostExecute(String result) {
			Income.ja = new ArrayList<IncomeItem>();
			for (int i = 0; i < ja.length(); i++) {
				try {
					Income.ja.add(Global.getIncomeItem(ja.getJSONObject(i)));

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// newest first, items without a date last
			Collections.sort(Income.ja, new Comparator<IncomeItem>() {
				// A null o1 date returns -1, placing undated items ahead of dated ones; two dates
				// compare reversed, so a later date comes first.
				public int compare(IncomeItem o1, IncomeItem o2) {
					if (o1.date == null) {
						return (o2.date == null) ? 0 : -1;
					} else if (o2.date == null) {
						return 1;
					} else {
						return o2.date.compareTo(o1.date);
					}
				}
			});
			// Only a reply that parsed as an array overwrites the callindex32 cache, so an error
			// reply does not replace cached data.
			if (listLoaded)
				Global.writeFile(ja.toString(), "cache", "callindex32");

			// When the form is closed, the list header returns and the list menu is requested; an
			// open form is left as it is.
			if (container.findViewById(R.id.incomedetails).getVisibility() == View.GONE) {
				container.findViewById(R.id.detailslayout).setVisibility(
						View.VISIBLE);
				headertitle = "IncomeList";

				if (getActivity() != null)
					getActivity().invalidateOptionsMenu();
			}
			// Filtering and stopping the progress indicators happen only while the fragment is
			// attached to an activity.
			if (getActivity() != null) {
				loadincomeforparticularmonth(new SimpleDateFormat("MMM yyyy")
						.format(currentdate.getTime()).toString());
				container.findViewById(R.id.incomelist_progress).setVisibility(
						View.GONE);
				FragmentViewContainer.mngfarg.finishRefreshProgresh();
			}
		}
	}

	/**
	 * Runs save (31), delete (33) and rating (34) calls; the first two show a blocking progress
	 * dialog, and a reply reporting an expired session leads to one re-login and retry.
	 */
	public class SaveIncomeServerCall extends AsyncTask<String, Void, String> {

		int callIndex;
		ProgressDialog dialog = null;
		Context mContext = null;

		public void setCallIndex(int callIndex, Context mContext) {
			this.callIndex = callIndex;
			this.mContext = mContext;
		}

		protected void onPreExecute() {
			String message = "";
			if (callIndex != 34) {

				if (callIndex == 31) {
					message = mContext.getResources().getString(
							R.string.uploading_pleasewait);
				} else if (callIndex == 33) {
					message = mContext.getResources().getString(
							R.string.deleting_pleasewait);
				}
				dialog = ProgressDialog.show(mContext, "", message, true);
				dialog.show();
			}
			super.onPreExecute();
		}

		protected String doInBackground(String... param) {
			String mCallIndexResponse = "";

			try {
				mCallIndexResponse = Global.makeServerCallJsonResponse(
						callIndex, param[0]);

				// On the session-expired text, credentials come from MainActivity or, if empty or
				// "null", from the saved preferences; the login goes through call 0, and then the
				// original call is repeated once.
				if (mCallIndexResponse.contains("Session has been expired.!!")) {
					String DSTTImeZone = "GMT+00:00";
					SimpleDateFormat sdf = new SimpleDateFormat("Z");

					try {sdf.format(new Date(System.currentTimeMillis()));
						// Here the default zone's ID is sent, not the numeric offset built in
						// loadinitiallist.
						DSTTImeZone = sdf.getTimeZone().getID();
					} catch (Exception e) {
					}

					SharedPreferences settings = mContext
							.getSharedPreferences("Settings", Context.MODE_PRIVATE);
					if (MainActivity.sUsername == null
							|| MainActivity.sUsername.equals("")
							|| MainActivity.sUsername.equals("null")) {

						MainActivity.sUsername = settings.getString("username",
								"");
					}

					if (MainActivity.sPassword == null
							|| MainActivity.sPassword.equals("")
							|| MainActivity.sPassword.equals("null")) {

						MainActivity.sPassword = settings.getString("password",
								"");
					}

					// log in again, then repeat the original call
					String params = "userId="
							+ MainActivity.sUsername.toLowerCase() + "&password="
							+ URLEncoder.encode((MainActivity.sPassword))
							+ "&defaultTimeZone="
							+ URLEncoder.encode(DSTTImeZone);

					Global.makeServerCallJsonResponse(0, params);
					mCallIndexResponse = Global.makeServerCallJsonResponse(
							callIndex, param[0]);
				}
			}

			catch (Exception e) {

				if (e.getMessage() != null)
					mCallIndexResponse = e.getMessage();
				e.printStackTrace();
			}
			return mCallIndexResponse;
		}

		/**
		 * Handles the reply for each call kind; result is the raw JSON text, or an exception
		 * message when the call threw.
		 */
		protected void onPostExecute(String result) {
			String mCallIndexResponse = "";
			if (callIndex != 34) {
				if (callIndex == 31) {
                    // A save while online but with no session cookie sets doRestart, and Save is
                    // enabled again whatever the reply.
                    if (Global.dc.isConnectingToInternet()
                            && MainActivity.sCookie == null)
                        Income.doRestart = true;

                    ((Button) container.findViewById(R.id.income_save))
                            .setEnabled(true);
                    try {
						JSONObject obj = new JSONObject(result)
								.getJSONObject("response");
						if (obj.has("message"))
							mCallIndexResponse = obj.getString("message");
						// Only replies carrying saveincomestatus change state: the dashboard chart
						// is flagged for update and incomeid is cleared.
						if (obj.has("saveincomestatus")) {
							Settings.updatedashboardchart = true;
							incomeid = "";
							String result1 = obj.getString("saveincomestatus")
									.trim();
							// Status 1 is a stored save; status 3 shows the offline message, or
							// the session dialog when doRestart is set; any other status shows the
							// server message.
							if (result1.equals("1") || result1.equals("3")) {
								if (result1.equals("1")) {
									Toast.makeText(
											mContext,
											mContext.getResources().getString(
													R.string.income_success),
											Toast.LENGTH_SHORT).show();
									// The rating flag is read from the reply only while
									// incomeappRating is false; a true appRating also records
									// numberOfIncome for the prompt.
									if (incomeappRating.equals("false")
											|| incomeappRating.equals("FALSE")) {

										String appRating = obj.getString(
												"appRating").trim();

										if (appRating.equals("TRUE")
												|| appRating.equals("true")) {
											numberofIncome = Integer
													.parseInt(obj.getString(
															"numberOfIncome")
															.trim());
											incomeappRating = "true";
										} else {
											incomeappRating = "false";
										}
									}
								}
								if (result1.equals("0")) {
									handleSession();
								} else {
									if (result1.equals("3") && doRestart) {
										doRestart = false;
										handleSession();
									} else if (result1.equals("3"))
										Toast.makeText(
												mContext,
												mContext.getResources()
														.getString(
																R.string.income_offline),
												Toast.LENGTH_LONG).show();

								}
							} else {

								Toast.makeText(mContext, mCallIndexResponse,
										Toast.LENGTH_SHORT).show();
							}
							// Returning to the list reloads data and, through showAppRatingAlert,
							// can show the rating prompt.
							refresh.refreshIncomeContent();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (e.getMessage() != null)
							mCallIndexResponse = e.getMessage();
						Toast.makeText(mContext, mCallIndexResponse,
								Toast.LENGTH_SHORT).show();

					}
				} else if (callIndex == 33) {
					try {

						JSONObject obj = new JSONObject(result)
								.getJSONObject("response");
						if (obj.has("deleteincomestatus"))
							mCallIndexResponse = obj
									.getString("deleteincomestatus");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A delete counts as done only when deleteincomestatus is "1"; a missing field
					// or bad JSON shows the failure toast, and the list reloads either way.
					if (mCallIndexResponse.equals("1")) {
						Settings.updatedashboardchart = true;
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.income_delete_success),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.delete_failed),
								Toast.LENGTH_SHORT).show();
					}
					refresh.refreshIncomeContent();
				}

				if (Income.this.isAdded() && dialog != null)
					dialog.dismiss();
				if (dialog != null) {
					if (dialog.isShowing())
						dialog.dismiss();
				}
			} else {
				// A rating reply sets "Rated" only when the server answers 1 and the user opened
				// the store; any other status resets it to "FALSE", and a parse error leaves it
				// unchanged.
				try {
					JSONObject newobj = new JSONObject(result)
							.getJSONObject("response");
					String status = newobj.getString("appRatingUpdate").trim();
					if (status.equals("1") && isclickingappReated) {
						isclickingappReated = false;
						incomeappRating = "Rated";
					} else {
						incomeappRating = "FALSE";
					}
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Non-cancelable dialog; Restart Now starts MainActivity with a new, cleared task and ends the
	 * process with System.exit, while Not now just closes it.
	 */
	public void handleSession() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setMessage("Session has been expired!!.Please restart the app.");
		alert.setPositiveButton("Restart Now", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(mContext, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				System.exit(0);
			}
		});

		alert.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alert.setCancelable(false);
		alert.create().show();

	}

	/**
	 * Thin wrapper over setHasOptionsMenu, used by createView and onResume.
	 */
	public void enableOptionsMenu(boolean enabled) {
		super.setHasOptionsMenu(enabled);
	}

	
	 @Override
	    public void onPrepareOptionsMenu(Menu menu) {

		 
	 }

	/**
	 * Shows a five-prompt tour over Search, Add, Refresh and the two month arrows, calls
	 * setDrawerEnabledLock(false) while it runs and (true) when it ends, and clears the IncomeT
	 * preference.
	 */
	private void MaterialDesignTapForIncome() {

		((FragmentViewContainer) getActivity()).setDrawerEnabledLock(false);
		// The first three prompts target views found in the activity during
		// loadincomeforparticularmonth; the arrow prompts target ids in this fragment.
		materialTapTargetSequence = new MaterialTapTargetSequence()
				.addPrompt(
						new MaterialTapTargetPrompt.Builder(getActivity())
								.setPrimaryText("Search")
								.setSecondaryText(
										"Click the Button to search by IncomeInfo,Category, AccountType and Total")
								.setFocalPadding(R.dimen.dp60)
								.setIcon(R.drawable.search_top)
								.setTarget(viewforsearch).create(), 4000)
				.addPrompt(
						new MaterialTapTargetPrompt.Builder(getActivity())
								.setPrimaryText("Add")
								.setSecondaryText("Click + to Add your Income.")
								.setFocalPadding(R.dimen.dp60)
								.setIcon(R.drawable.add).setTarget(viewforAdd)
								.create(), 4000)
				.addPrompt(
						new MaterialTapTargetPrompt.Builder(getActivity())
								.setPrimaryText("Refresh")
								.setSecondaryText("Refresh the Income Report")
								.setFocalPadding(R.dimen.dp60)
								.setIcon(R.drawable.refresh)
								.setTarget(viewforRefrech).create(), 4000)
				.addPrompt(
						new MaterialTapTargetPrompt.Builder(this)
								.setTarget(R.id.previousmonth)
								.setPrimaryText("Previous Month")
								.setSecondaryText(
										"Go for previous month's income.")
								.setFocalPadding(R.dimen.dp60)
								.setIcon(R.drawable.return_back).create(), 4000)
				.addPrompt(
						new MaterialTapTargetPrompt.Builder(this)
								.setTarget(R.id.nextmonth)
								.setPrimaryText("Next Month")
								.setSecondaryText("Go for next month's income.")
								.setFocalPadding(R.dimen.dp60)
								.setIcon(R.drawable.return_right)
								.setPromptStateChangeListener(
										new MaterialTapTargetPrompt.PromptStateChangeListener() {

											@Override
											public void onPromptStateChanged(
													MaterialTapTargetPrompt prompt,
													int state) {
												// states after which the tour has ended
												if (state == 6
														|| state == 4
														|| state == 2
														|| state == 7) {
													// When the last prompt ends, the drawer, arrows and
													// list are restored at once, and refreshinbox is
													// restored after a 500 ms delay.
													if (isAdded()) {
														Handler handler = new Handler();
														handler.postDelayed(
																new Runnable() {
																	public void run() {
																		refreshinbox = true;
																	}
																}, 500);
														((FragmentViewContainer) getActivity())
																.setDrawerEnabledLock(true);
														((ImageView) container
																.findViewById(R.id.nextmonth))
																.setClickable(true);
														((ImageView) container
																.findViewById(R.id.previousmonth))
																.setClickable(true);

														mIncomeListView
																.setClickable(true);
														((ImageView) container
																.findViewById(R.id.nextmonth))
																.setEnabled(true);
														((ImageView) container
																.findViewById(R.id.previousmonth))
																.setEnabled(true);
														mIncomeListView.setEnabled(true);
													}

												}

											}
										}).create(), 4000).show();
		// The preference is cleared right after show, so a tour interrupted by onPause does not
		// start again.
		settings = getContext()
				.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		e.putBoolean("IncomeT", false);
		e.commit();
	}

	EditText editText;
	SearchView searchView;
	String mErrorMessage;
	Servercall servercall;
	String day, d;
	SimpleDateFormat sdformat;
}
