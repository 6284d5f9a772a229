package com.melleria.numr.scanreceipt;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.facebook.appevents.AppEventsLogger;
import com.melleria.numr.dropbox.DBRoulette;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fills and wires the currency, payment method and account fields of a receipt detail view.
 * Defaults come from the "Settings" preferences and the lists come from Global.
 */
public class ReceiptDetailCrop {

	static DBRoulette dbr;

	String d ;
	Button Cancel, ShowDatePicker, ShowTimePicker, Set, ReSet;
	TextView sc_date;
	static final int DATE_TIME_DIALOG_ID = 999;
	String entersubcategory;
	static boolean isfreeuserselectautoexchange = false;
	View layout;
	public static String date;
	TimePicker TPic;
	DatePicker DPic;
	AlertDialog.Builder builder;
	Calendar startCalender = null, calender = null;
	int appendCount = 0;
	Calendar c = Calendar.getInstance();
	SimpleDateFormat sdf;
	TextView Date;
	String day, report = "", result = "";
	ListView list = null;
	String[][] items = null;
	MyAdaptor adaptor = null;
	ArrayList<CategoryOption> al = null;
	ArrayList<CategoryOption> categoryitemal = null;
	AlertDialog.Builder dialog;
	AlertDialog mCategoryPopUpDialog = null;
	int loadcount = 0;
	View addsubcategorylayout;
	private ViewSwitcher switcher;

	AlertDialog alert = null;

	SharedPreferences settings;
	String defaultcurrency = null;
	 public String receiptImagePath = "", receiptId = "";
     public InboxItem mCurrentInboxItem = null;
	 View.OnClickListener ocl = null;
	 String status = "Finish";

	 String entermaincategory = "";
		java.text.SimpleDateFormat dfDate = new java.text.SimpleDateFormat("dd-MMM-yyyy kk:mm:ss", java.util.Locale.US);

	 String errorMessage = "";
	 String selectedmaincategory = "",finalcategory = "";
	 String receiptimageSDcardpath = "";
	 View container = null;
	 Context mcontext = null;
	 boolean autoUpdateCategory = true;
	 boolean subcategoryclientside = false;
	/**
	 * Stores the view and context, then fills the fields at once. The field methods below take
	 * their own context and view instead of these.
	 */
	public void setContainerContext(View container,Context mcontext)
	{
		this.container = container;
		this.mcontext = mcontext;

		initializeViewData();
	}


	public void initializeViewData()
	{
		
		SimpleDateFormat df = new SimpleDateFormat(
				"dd-MMM-yyyy kk:mm",Locale.US);
		Date date = Calendar.getInstance().getTime();
		String defaultDate = df.format(date);
	
		// date is static, so this writes the one value shared by every instance, and the last call
		// to initializeViewData wins. The kk pattern gives hours 1 to 24, so half past midnight
		// prints as 24:30, not 00:30.
		this.date = defaultDate;
		
		// Mode 0 is private, and the same "Settings" file is read by the alert methods below.
		settings = mcontext.getSharedPreferences(
				"Settings", 0);
		TextView currencytxtview = (TextView) container
				.findViewById(R.id.currency);

		currencytxtview
				.setText(settings.getString("Default Currency", "USD"));
		TextView pymnttyp = (TextView) container.findViewById(R.id.paymenttype);

		String strPymtType = settings.getString("Default Payment Method",
				"CreditCard");
		pymnttyp.setText(strPymtType);
		// updateValues is tried once, and the lists are checked again after it. Only when one is
		// still null does the code fall back to a login call.
		if ((Global.payModeTypeID == null) || (Global.accTypes == null)) {
			Global.updateValues();
		}
		if ((Global.payModeTypeID != null) && (Global.accTypes != null)) {
			TextView pymnttypID = (TextView) container
					.findViewById(R.id.paymenttype_ID);
			pymnttypID.setText(Global.payModeTypeID.get(settings.getString(
					"Default Payment Method",
					"CreditCard")));

			TextView accTxtview = (TextView) container
					.findViewById(R.id.account);
			accTxtview
					.setText(settings.getString("Default Business or Travel Account", "Personal"));
		} else {
			// The next line reads Global.dc, so the singleton is given the context first when it
			// is missing.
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
						Global.doLoginCall();
						return result;
					}

					protected void onPostExecute(final String result) {
						if (dialog != null) {
							// The dialog may already be gone if the screen was closed during the
							// login call, so it is dismissed only while showing.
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
				// Offline, the currency, payment type and account fields still show their setting
				// values, but paymenttype_ID is left as it was.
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
				
				if ((Global.payModeTypeID == null) || (Global.accTypes == null)) {
					Global.updateValues();
				}
				if ((Global.payModeTypeID != null) && (Global.accTypes != null)) {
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
						
						// Any plan name outside the four listed reaches here, including a value
						// this code does not know. A missing planType reads as FREE.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								m_Context);
						builder.setTitle("Account Type");
						// indexOf is -1 when the shown account text is not in the list, and -1
						// opens the dialog with no choice checked.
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
						// Business plans get a resource message that replaces the generic PLUS /
						// PRO text set just above.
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
						// The Yes label sits on the negative button, so the upgrade path is this
						// handler. The No label on the positive button has no listener and only
						// closes the dialog.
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
						// Trial accounts get the sign-up prompt instead, and the upgrade dialog
						// built above is never shown.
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
					// Reached when updateValues left either list null. A login call is made in the
					// background, and then the same plan check and dialogs as above run in
					// onPostExecute.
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
								
								// Only the dialog building is inside this try. A failure there is
								// printed and no dialog appears. The array built just above runs
								// before the try, with Global.accTypes taken as already filled by
								// the login call.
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
													
													// The purchase event is logged only when the prod
													// flag is true, and only on this after-login path.
													// The Yes handler in the first path logs nothing.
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
	
	
	

	public void showCurrencyAlert(final Context m_Context,final View containers){
		
		final SharedPreferences settings = m_Context.getSharedPreferences(
				"Settings", 0);
		if (Global.currencycodes == null) {
			
			Global.getCurrencySymbol(settings.getString(
					"Default Currency", "USD"));
		}
		

		((LinearLayout) containers.findViewById(R.id.currency_value))
		.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The currency list is read when the row is tapped, not when the listener is set,
				// so codes loaded after this call are still used.
				final String[] items = Global.currencycodes;

				AlertDialog.Builder builder = new AlertDialog.Builder(
						m_Context);
				builder.setTitle("Currency");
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

									// Under PRO, conversion runs only while auto exchange is off.
									// Every other plan always converts after a pick. The currency
									// text is hidden and the progress bar shown before the task
									// starts.
									if (!settings
											.getBoolean(
													"isautoexchangeenable",
													false)) {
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

				// The payment method names are read at tap time, and Global.payModeTypes must be
				// non-null by then.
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
								// The ID is looked up by the chosen display name, so the name list
								// and the ID map must share the same keys.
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
	
	MemoryCache memoryCache = new MemoryCache();
	
	/**
	 * One row of a category list. Rows start collapsed, with a right arrow for parents and an
	 * unchecked radio icon for children.
	 */
	class CategoryOption{
		String category;
		boolean isParent = false;
		boolean isExpanded = false;
		int parentimage = R.drawable.arrow_right_black;
		int childimage = android.R.drawable.radiobutton_off_background;
	}
}
