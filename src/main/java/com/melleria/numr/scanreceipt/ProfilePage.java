/*
 * Shows and edits the user's profile (names, phone, job title, currency, distance unit, sales tax,
 * referral code and picture) and posts changed values to the server. onCreate fills the widgets
 * from MainActivity's static profile fields, the cached login response and the "Settings"
 * preferences, then wires handlers that open chooser or text-entry dialogs. Those dialogs write
 * into the fields str_currency, str_distanceunit, str_Occuption and the static name fields. A
 * picked picture is downscaled and uploaded by UploadProfilePicture, which stores the returned URL
 * in profileURl. The back key, and the Done button when its sales tax check passes, end in save,
 * which sends only non-empty values on a background thread, updates MainActivity and the
 * preferences on success, and then finishes the activity.
 */
package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.util.Arrays.asList;

public class ProfilePage extends AppCompatActivity {
	/**
	 * Set only by the first and last name dialogs after their checks pass. save sends these
	 * values, and copies them to MainActivity, only when they are non-blank and differ from the
	 * placeholder string resource. Being static, a value outlives this activity instance.
	 */
	public static String firstname_profile = "";
	public static String lastname_profile = "";
	/**
	 * An empty value means nothing was picked during this visit, and save leaves empty values out
	 * of the request. str_distanceunit and str_currency are set by the chooser dialogs,
	 * str_Occuption only when a job title from the list is accepted, and str_Occuption1 by tapping
	 * a list row.
	 */
	String str_distanceunit = "", str_currency = "", str_phonenumber = "",
			str_Occuption = "", str_Occuption1 = "";
	/**
	 * profileImagePath first holds the picked gallery file, then the path of the downscaled cache
	 * copy. profileURl holds the URL returned by the upload, and save sends it under the key
	 * profileURl.
	 */
	String profileImagePath = "", profileURl = "";
	String referedBy = "";
	/**
	 * The activity itself, captured so that inner tasks and listeners can use it as the dialog
	 * context.
	 */
	final Context context = this;
	String profile_imagepath = "";
	SharedPreferences settings;
	/**
	 * The job-title dialog that is currently built. Its search text watcher reads this field to
	 * enable the Set button, so it is assigned before the dialog is shown and the user can type.
	 */
	AlertDialog aleroccuption;
	/**
	 * Backs the job-title list. Both the search button and the text watcher filter it by the typed
	 * text.
	 */
	ArrayAdapter<String> adapter;
	String sales_tax = "";
	/**
	 * Checking referalCode shows referersContainer, which holds edit_referCode. save reads
	 * edit_referCode whether or not the box is checked.
	 */
	CheckBox referalCode;
	EditText edit_referCode;
	CardView referersContainer;
	LinearLayout referalsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_screen_phone_number);
		getSupportActionBar().hide();
		// Clears the isprofileview flag each time the screen is created. commit writes the change
		// before the method continues.
		SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isprofileview", false);
		editor.commit();

		final LinearLayout country_name_lay = (LinearLayout) findViewById(R.id.ln_country_name);
		final TextView ln_default_user_currency = (TextView) findViewById(R.id.ln_default_user_currency);
		final TextView txt_currencyselected = (TextView) findViewById(R.id.txt_currencyselected);
		final EditText txt_select_user_occuptation = (EditText) findViewById(R.id.txt_select_user_occuptation);
		final TextView txt_distance = (TextView) findViewById(R.id.txt_distance);
		final TextView txt_first_name = (TextView) findViewById(R.id.txt_first_name);
		final TextView txt_last_name = (TextView) findViewById(R.id.txt_last_name);
		final EditText sales_tax_value = (EditText) findViewById(R.id.sales_tax_value);
		final ImageView img_sales_info_tax = (ImageView) findViewById(R.id.sales_tax_info);
		final SharedPreferences setting =getSharedPreferences("Settings",Context.MODE_PRIVATE);
		
		
		// Plans FREE, BUSINESSFREE, ACCOUNTANTFREE, BASIC and BUSINESSBASIC get a disabled,
		// unfocusable sales tax field; any other plan value can edit it. A missing planType reads
		// as FREE, so it also disables the field.
		if (setting.getString("planType", "FREE").equals("FREE")
				|| setting.getString("planType", "FREE").equals("BUSINESSFREE")
				|| setting.getString("planType", "FREE")
						.equals("ACCOUNTANTFREE")
				|| setting.getString("planType", "FREE").equals("BASIC")
				|| setting.getString("planType", "FREE").equals("BUSINESSBASIC")) {
			sales_tax_value.setEnabled(false);
			sales_tax_value.setFocusable(false);
		} else {
			sales_tax_value.setEnabled(true);
			sales_tax_value.setFocusable(true);
		}
		img_sales_info_tax.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tax_info = "";
				// The same five plans get a note appended to the help text saying the feature
				// needs a higher plan; other plans see only the base sentence.
				if (setting.getString("planType", "FREE").equals("FREE")
						|| setting.getString("planType", "FREE").equals(
								"BUSINESSFREE")
						|| setting.getString("planType", "FREE").equals(
								"ACCOUNTANTFREE")
						|| setting.getString("planType", "FREE")
								.equals("BASIC")
						|| setting.getString("planType", "FREE").equals(
								"BUSINESSBASIC")) {
					tax_info = "This features is for plus/pro users only";

				} else {
					tax_info = "";
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("SalesTax Info");
				builder.setMessage("Please enter your sales tax percentage for automatic calculation! "
						+ "" + tax_info);
				builder.setPositiveButton("ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		final EditText edt_contry_code = (EditText) findViewById(R.id.edt_contry_code);
		final EditText user_phone_number = (EditText) findViewById(R.id.user_phone_number);
		ImageView img_wel_profilePic = (ImageView) findViewById(R.id.img_wel_profilePic);
		ImageView img_phone_info = (ImageView) findViewById(R.id.img_phone_info);
		ImageView img_occuption_info = (ImageView) findViewById(R.id.img_occuption_info);
		Button btn_done = (Button) findViewById(R.id.btn_done);
		referalCode = (CheckBox) findViewById(R.id.referalCode);
		referersContainer = (CardView) findViewById(R.id.referersContainer);
		edit_referCode = (EditText) findViewById(R.id.edit_referCode);
		// Prefills the referral code received earlier. A blank or whitespace-only stored value
		// leaves the field empty.
		String referCodeSht = settings.getString("referCodeReceived", "")
				.trim();
		if (!referCodeSht.equals("")) {
			edit_referCode.setText(referCodeSht);
		}

		// The currency defaults to USD and the distance unit to Miles when nothing is stored.
		// setCurrencysymbol may start a background rebuild of the currency images when the image
		// for this code is not on disk.
		String currecnycode = settings.getString("Default Currency", "USD");

		String distance_value = settings.getString("Select Distance option",
				"Miles");
		txt_distance.setText(distance_value);

		setCurrencysymbol(currecnycode, context);
		txt_currencyselected.setText(currecnycode);

		// Each name is shown only when it is set, non-blank and not the literal text "null". The
		// last name gets a trailing ", ", so "Smith" shows as "Smith, ".
		if (MainActivity.firstName != null
				&& !MainActivity.firstName.equalsIgnoreCase("null")
				&& !MainActivity.firstName.trim().equalsIgnoreCase("")) {
			txt_first_name.setText(MainActivity.firstName);
		}
		if (MainActivity.lastName != null
				&& !MainActivity.lastName.equalsIgnoreCase("null")
				&& !MainActivity.lastName.trim().equalsIgnoreCase("")) {
			txt_last_name.setText(MainActivity.lastName + ", ");
		}

		if (MainActivity.designation != null
				&& !MainActivity.designation.equals("null")
				&& !MainActivity.designation.toString().equals("")) {
			txt_select_user_occuptation.setText(MainActivity.designation);

		}

		// Sales tax prefill: with a cached login response, its defaultSalesTax is used unless it
		// is "null", "0.0" or "0". In that case the stored sales_tax preference (default "0.0") is
		// used unless it is zero too. Without a cached response, MainActivity.sales_tax is shown
		// unless it is "0".
		String reponse_create_callfile = Global.readFile("cache", "callindex0");

		if (!reponse_create_callfile.equals("")) {

			try {
				JSONObject json_create_call = new JSONObject(
						reponse_create_callfile);
				JSONObject jresponse = json_create_call.getJSONObject("response");
				String salesTax = jresponse.getString("defaultSalesTax");
				if (salesTax != null && !salesTax.equals("null")
						&& !salesTax.equals("0.0") && !salesTax.equals("0")) {
					sales_tax_value.setText(salesTax);
				} else {
					String salesTaxSht = setting.getString("sales_tax", "0.0");
					if (!salesTaxSht.equals("0.0") && !salesTaxSht.equals("0")) {
						sales_tax_value.setText(salesTaxSht);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			if (!MainActivity.sales_tax.equals("0")) {
				sales_tax_value.setText(MainActivity.sales_tax);
			}
		}

		// Splits the stored phone into country code and number. "+1(555) 123" has "(" turned into
		// "-" and is split once, giving "+1" and "(555) 123". "+44-7700" gives "+44" and "7700". A
		// number with neither character goes wholly into the number field.
		if (MainActivity.mobilePhone != null
				&& !MainActivity.mobilePhone.equals("null")
				&& !MainActivity.mobilePhone.toString().equals("")) {
			if (MainActivity.mobilePhone.contains("(")) {
				String phone = MainActivity.mobilePhone.replace("(", "-");
				// A limit of 2 keeps the number part intact even if it contains further "-"
				// characters. Because the "(" or "-" was checked first, the split always yields a
				// second element, possibly empty.
				String[] country_code = phone.split("-", 2);
				if (country_code[0] != null) {
					edt_contry_code.setText(country_code[0]);
				}
				if (country_code[1] != null) {
					user_phone_number.setText("(" + country_code[1]);
				}
			} else if (MainActivity.mobilePhone.contains("-")) {
				String[] country_code = MainActivity.mobilePhone.split("-", 2);
				if (country_code[0] != null) {
					edt_contry_code.setText(country_code[0]);
				}
				if (country_code[1] != null) {
					user_phone_number.setText(country_code[1]);
				}
			} else {
				user_phone_number.setText(MainActivity.mobilePhone);
			}

		}
		// With a picture URL, the image is fetched off the main thread through
		// Global.getProfilePic and set in onPostExecute. Otherwise a female avatar is shown only
		// for gender "Female", and the male avatar is shown for any other or missing gender.
		if (MainActivity.profilePicURL != null
				&& !MainActivity.profilePicURL.equals("")) {
			new AsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... params) {

					Bitmap karma_img = Global.getProfilePic(MainActivity.profilePicURL);

					return karma_img;
				}

				protected void onPostExecute(Bitmap image1) {
					((ImageView) findViewById(R.id.img_wel_profilePic))
							.setImageBitmap(image1);

					super.onPostExecute(image1);
				}

			}.execute(MainActivity.profilePicURL);

		} else if (MainActivity.gender != null && !MainActivity.gender.equals("")) {
			if (MainActivity.gender.equals("Female")) {
				img_wel_profilePic.setImageDrawable(getResources().getDrawable(R.drawable.female_avatar));
			} else {
				img_wel_profilePic.setImageDrawable(getResources().getDrawable(R.drawable.male_avatar));
			}
		} else {
			img_wel_profilePic.setImageDrawable(getResources().getDrawable(R.drawable.male_avatar));
		}

		// Tapping the job-title field hides the soft keyboard for the focused view, then opens the
		// job-title list dialog. Any failure in either step is swallowed.
		txt_select_user_occuptation
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							final InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
							if (imm != null) {
								View view = getCurrentFocus();
								if (view != null) {
									IBinder binder = view.getWindowToken();
									try {
										imm.hideSoftInputFromWindow(binder, 2);
									} catch (Exception e) {
									}
								}
							}
							OccuptionList(context,
									txt_select_user_occuptation);
						} catch (Exception e) {

						}
					}
				});
		btn_done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone is rebuilt from its two fields. A number starting with "(" is appended
				// directly ("+1" and "(555) 123" give "+1(555) 123"); otherwise a "-" joins them
				// ("+1" and "5551234" give "+1-5551234"). An empty number yields "+1-", which save
				// does not send.
				String country_code = ((EditText) findViewById(R.id.edt_contry_code))
						.getText().toString();
				String phone_number = ((EditText) findViewById(R.id.user_phone_number))
						.getText().toString();
				String occuption = ((EditText) findViewById(R.id.txt_select_user_occuptation))
						.getText().toString();
				String full_phone_number = "";
				if (phone_number.startsWith("(")) {
					full_phone_number = country_code + phone_number;
				} else {
					full_phone_number = country_code + "-" + phone_number;
				}
				String sales_text;
				if (setting.getString("planType", "FREE").equals("FREE")
						&& setting.getString("planType", "FREE").equals(
								"BUSINESSFREE")
						&& setting.getString("planType", "FREE").equals(
								"ACCOUNTANTFREE")
						&& setting.getString("planType", "FREE")
								.equals("BASIC")
						&& setting.getString("planType", "FREE").equals(
								"BUSINESSBASIC")) {

					sales_text = "0";
					// The occupation passed on is str_Occuption, which is set only by accepting a
					// title in the list dialog. A title that was only prefilled from
					// MainActivity.designation is therefore passed as empty and left out of the
					// request.
					save(context, full_phone_number, str_Occuption, sales_text);
				} else {
					// An empty field is saved as "0", which save leaves out of the request. Text
					// that Double.parseDouble rejects, such as "abc", shows a toast and saves
					// nothing. A value above 100, such as "105", is refused with a toast. "8.25"
					// is saved as typed.
					if ((sales_tax_value.getText().toString() != null && !((EditText) findViewById(R.id.sales_tax_value))
							.getText().toString().equals(""))) {
						double tax;
						try {
							tax = Double.parseDouble(sales_tax_value
									.getText().toString());
						} catch (NumberFormatException e) {
							Toast.makeText(ProfilePage.this,
									"Please enter a valid sales tax value",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (tax <= 100) {
							sales_text = sales_tax_value.getText().toString();
							save(context, full_phone_number, str_Occuption,
									sales_text);
						} else {
							Toast.makeText(ProfilePage.this,
									"Salestax value should not be greater than 100",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						sales_text = "0";
						save(context, full_phone_number, str_Occuption,
								sales_text);
					}
				}
			}
		});

		// Tapping either name opens its text-entry dialog. On success the dialog writes the static
		// name field and updates the tapped view.
		txt_last_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				altergetlastname(context, txt_last_name);
			}
		});
		txt_first_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertgetfirstname(context, txt_first_name);
			}
		});
		// The info, distance and currency handlers below each hide the soft keyboard using the
		// decor view's window token before opening their dialog, and ignore any failure to do so.
		img_phone_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(getWindow().getDecorView()
								.getRootView().getWindowToken(), 0);
					}
				} catch (Exception e) {
				}

				alterinfo(context, "Why we get this info for phone?");
			}
		});
		img_occuption_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(getWindow().getDecorView()
								.getRootView().getWindowToken(), 0);
					}
				} catch (Exception e) {
				}
				alterinfo(context, "Why we get this info for Job Title?");
			}
		});
		txt_distance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(getWindow().getDecorView()
								.getRootView().getWindowToken(), 0);
					}
				} catch (Exception e) {
				}
				alterShowingdistance(context);
			}
		});
		ln_default_user_currency.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(getWindow().getDecorView()
								.getRootView().getWindowToken(), 0);
					}
				} catch (Exception e) {
				}
				alterShowingCurrency(context);
			}
		});

		// Opens an image picker. The result arrives in onActivityResult, which does not look at
		// the request code 500.
		img_wel_profilePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK);
				i.setType("image/*");
				startActivityForResult(i, 500);
			}
		});

		// The referral input card is shown only while the box is checked.
		referalCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					referersContainer.setVisibility(View.VISIBLE);
				} else {
					referersContainer.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Uses the currency codes already loaded into Global.mCurrencyNames. When none are loaded,
	 * CurrencyTxtsync rebuilds the list from the saved currency file and shows the same chooser
	 * itself.
	 */
	private void alterShowingCurrency(final Context context) {
		final String currencysyms[] = Global.mCurrencyNames;
		if (currencysyms == null || currencysyms.length == 0) {
			CurrencyTxtsync Currencytextsync = new CurrencyTxtsync();
			Currencytextsync.execute();
		} else {
			// Sorts the array held by Global.mCurrencyNames in place, because currencysyms refers
			// to that same array.
			Arrays.sort(currencysyms);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Currency");
			String currencytxt = ((TextView) findViewById(R.id.txt_currencyselected))
					.getText().toString();
			// Checks the row matching the displayed code. indexOf returns -1 when it is absent,
			// and then no row is checked. Picking a code updates the icon and labels and records
			// str_currency for save.
			builder.setSingleChoiceItems(currencysyms,
					asList(currencysyms).indexOf(currencytxt),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setCurrencysymbol(currencysyms[which], context);
							str_currency = currencysyms[which];
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i) {

		// Only a successful pick with data is used. The file path is read from the media DATA
		// column. If the cursor is null, profileImagePath keeps its earlier value, and the upload
		// runs only while the path is non-null.
		if (resultCode == RESULT_OK && i.getData() != null) {
			Uri selectedImage = i.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				profileImagePath = cursor.getString(columnIndex);
				cursor.close();
			}

			if (profileImagePath != null) {
				UploadProfilePicture Uploadpic = new UploadProfilePicture();
				Uploadpic.execute();
			}
		}
	}

	/**
	 * Offers the two distance units with the current one checked. A pick updates the label, which
	 * save later stores in preferences, and records str_distanceunit for the request.
	 */
	private void alterShowingdistance(final Context context) {
		SharedPreferences setting = getSharedPreferences("Settings", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = setting.edit();
		final TextView txt_distance = (TextView) findViewById(R.id.txt_distance);
		final String items[] = { "Miles", "KMs" };
		// Sorting reorders the list to "KMs", "Miles", so the indexes used by the click handler
		// refer to the sorted order.
		Arrays.sort(items);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Distance option");
		String presentvalue = txt_distance.getText().toString();

		builder.setSingleChoiceItems(items, asList(items).indexOf(presentvalue),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						txt_distance.setText(items[which]);
						str_distanceunit = items[which];
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shows a fixed explanation under the given title. An OK button with a null listener just
	 * closes the dialog.
	 */
	private void alterinfo(Context context, String msg) {
		AlertDialog.Builder Con_dialog;
		AlertDialog alert;
		Con_dialog = new AlertDialog.Builder(context);
		Con_dialog.setTitle(msg);
		Con_dialog
				.setMessage("This info will be used in your PDF reports being sent by email.");
		Con_dialog.setPositiveButton("OK", null);
		alert = Con_dialog.create();
		alert.show();
	}

	/**
	 * Error text shared by both name dialogs. A failed entry fills it and reopens the dialog,
	 * which shows it once and clears it.
	 */
	String errorMessage = "";

	/**
	 * Asks for the first name in a non-cancellable dialog. Invalid input reopens a fresh dialog
	 * carrying the error; valid input sets firstname_profile and the tapped view, then hides the
	 * soft keyboard.
	 */
	private void alertgetfirstname(Context context, final TextView cameratopic) {
		// Matches letters, digits, underscore, hyphen and whitespace in any number, including
		// none. "Anne-Marie" passes and "O'Neil" fails. Because an empty string also matches,
		// emptiness is checked separately.
		final Pattern p = Pattern.compile("^[a-zA-Z0-9_\\-\\s]*$");
		LayoutInflater li = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View textEntryView = li.inflate(R.layout.alertusername, null);
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCancelable(false);
		alert.setView(textEntryView);
		// Shows the error left by the previous attempt and clears it, so it appears on only one
		// reopened dialog.
		if (!errorMessage.equals(""))
		{
			((TextView) textEntryView.findViewById(R.id.txt_app_user_name_error))
					.setVisibility(View.VISIBLE);
			((TextView) textEntryView.findViewById(R.id.txt_app_user_name_error))
					.setText(errorMessage);
			errorMessage = "";
		}
		alert.setTitle("Enter Your First Name")
				.setPositiveButton(getResources().getString(R.string.btn_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The first name length is taken without trimming, so a name of
								// only spaces passes this check and the pattern. save later
								// ignores such a value because it trims before checking length.
								int userLength = ((EditText) textEntryView
										.findViewById(R.id.Edtxt_get_user_name))
										.getText().toString().length();
								if (((EditText) textEntryView
										.findViewById(R.id.Edtxt_get_user_name))
										.getText().toString().equals("")
										|| ((EditText) textEntryView
												.findViewById(R.id.Edtxt_get_user_name))
												.getText().toString()
												.length() == 0 || userLength == 0) {
									errorMessage += "Please Enter Your   First name";
								}
								Matcher any_fiel = p
										.matcher(((EditText) textEntryView
												.findViewById(R.id.Edtxt_get_user_name))
												.getText().toString());
								// When both checks fail, the messages are joined with a newline,
								// for example an empty-name message followed by the
								// allowed-characters message.
								if (!any_fiel.matches()) {
									if (errorMessage.equals("")) {
										errorMessage += "Only special characters like _ - and spaces are allowed.";
									} else {
										errorMessage += "\nOnly special characters like _ - and spaces are allowed.";
									}
								}
								// Builder buttons close their dialog after the click, so calling
								// the method again opens a new dialog that displays errorMessage.
								if (!errorMessage.equals("")) {
									alertgetfirstname(context,
											cameratopic);
								} else {
									firstname_profile = ((EditText) textEntryView
											.findViewById(R.id.Edtxt_get_user_name))
											.getText().toString();
									int firstNAme = firstname_profile.length();
									// The view is updated only when the text differs from the
									// placeholder string resource, so entering the placeholder
									// itself leaves the displayed name unchanged.
									if (firstNAme > 0) {
										if (!firstname_profile
												.equals(getResources()
														.getString(R.string.firstname))) {
											cameratopic
													.setText(firstname_profile);
										}
									}

									dialog.dismiss();
									getWindow()
											.setSoftInputMode(
													WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								}
							}
						})
				.setNegativeButton(getResources().getString(R.string.btn_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							}
						}).create();

		((TextView) textEntryView.findViewById(R.id.txt_app_user_name))
				.setText(getResources().getString(R.string.alterfirstname));
		((EditText) textEntryView.findViewById(R.id.Edtxt_get_user_name))
				.setHint(getResources().getString(R.string.alterfirstname));

		((TextView) textEntryView.findViewById(R.id.txt_app_user_name))
				.setVisibility(View.GONE);
		alert.show();

	}

	/**
	 * Works like the first-name dialog, but trims before checking the length, so a name of only
	 * spaces is rejected. The saved name is displayed with a trailing ", ".
	 */
	private void altergetlastname(Context context, final TextView lastname) {
		final Pattern p = Pattern.compile("^[a-zA-Z0-9_\\-\\s]*$");
		LayoutInflater li = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View textEntryView = li.inflate(R.layout.alertusername, null);
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setView(textEntryView);

		if (!errorMessage.equals(""))
		{
			((TextView) textEntryView.findViewById(R.id.txt_app_user_name_error))
					.setVisibility(View.VISIBLE);
			((TextView) textEntryView.findViewById(R.id.txt_app_user_name_error))
					.setText(errorMessage);
			errorMessage = "";
		}
		alert.setCancelable(false);
		alert.setTitle("Enter Your Last Name")
				.setPositiveButton(getResources().getString(R.string.btn_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								int lastName = ((EditText) textEntryView
										.findViewById(R.id.Edtxt_get_user_name))
										.getText().toString().trim().length();
								if (((EditText) textEntryView
										.findViewById(R.id.Edtxt_get_user_name))
										.getText().toString().equals("")
										|| lastName == 0) {
									errorMessage += "Please Enter Your  Last name";
								}
								Matcher any_fiel = p
										.matcher(((EditText) textEntryView
												.findViewById(R.id.Edtxt_get_user_name))
												.getText().toString());
								if (!any_fiel.matches()) {
									if (errorMessage.equals("")) {
										errorMessage += "Only special characters like _ - and spaces are allowed.";
									} else {
										errorMessage += "\nOnly special characters like _ - and spaces are allowed.";
									}
								}
								if (!errorMessage.equals("")) {
									altergetlastname(context, lastname);
								} else {
									lastname_profile = ((EditText) textEntryView
											.findViewById(R.id.Edtxt_get_user_name))
											.getText().toString();
									int lastNAme = lastname_profile.length();
									if (lastNAme > 0) {
										if (!lastname_profile
												.equals(getResources()
														.getString(R.string.lastname))) {
											lastname.setText(lastname_profile
													+ ", ");
										}
									}
									dialog.cancel();
									getWindow()
											.setSoftInputMode(
													WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								}
							}
						})
				.setNegativeButton(getResources().getString(R.string.btn_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							}
						}).create();

		((TextView) textEntryView.findViewById(R.id.txt_app_user_name))
				.setText(getResources().getString(R.string.alterlastname));
		((EditText) textEntryView.findViewById(R.id.Edtxt_get_user_name))
				.setHint(getResources().getString(R.string.alterlastname));

		((TextView) textEntryView.findViewById(R.id.txt_app_user_name))
				.setVisibility(View.GONE);
		alert.show();

	}

	/**
	 * Shows the cached image and the code for a currency. The image is read from CurrencyImages
	 * under the app folder on external storage, named after the lower-cased code, so "USD" looks
	 * for usd.jpg. The code labels are set at once, even while a missing image is still being
	 * rebuilt.
	 */
	private void setCurrencysymbol(String currency_code, final Context context) {

		final TextView txt_currencyselected = (TextView) findViewById(R.id.txt_currencyselected);
		final TextView ln_default_user_currency = (TextView) findViewById(R.id.ln_default_user_currency);
		String imgPath_dir = Environment.getExternalStorageDirectory() + "/"
				+ Global.APP_FOLDER + "/" + "CurrencyImages" + "/"
				+ currency_code.toLowerCase() + ".jpg";

		final File imgFile = new File(imgPath_dir);
		if (imgFile.exists()) {

			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

			ImageView myImage = (ImageView) findViewById(R.id.img_currency);

			myImage.setImageBitmap(myBitmap);
		} else {
			// Image not cached yet: rebuild the currency files from the login response
			final ProgressDialog progressDialog = new ProgressDialog(this);
			{
				// The worker thread posts the progress dialog to the UI thread before doing any
				// parsing, since dialogs must be shown from the main thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.setMessage("Please wait...");
								progressDialog.show();
							}
						});
						final String loginresponse = MainActivity.loginresponse;
						// Only a non-empty login response that carries "allcurrency" is used.
						// Otherwise nothing is rebuilt and only the final dismissal below runs.
						if (loginresponse.length() > 0) {
							try {
								final JSONObject resultres = new JSONObject(
										loginresponse);
								if (resultres.has("allcurrency")) {
									ArrayList<String> codes = new ArrayList<String>();
									ArrayList<String> symbols = new ArrayList<String>();

									JSONObject ApiMenuObj = new JSONObject(
											resultres.getString("allcurrency"));
									Iterator<String> iter = ApiMenuObj.keys();
									while (iter.hasNext()) {
										String key = (String) iter.next();
										codes.add(key);
									}

									// The currency codes are the keys of "allcurrency", sorted
									// alphabetically before their symbols are collected in that
									// order.
									Collections.sort(codes);
									for (int m = 0; m < codes.size(); m++) {
										symbols.add(ApiMenuObj
												.getString(codes.get(m)));
									}

									// Saves the currency images for every code, rewrites the
									// cached login response, and writes the raw "allcurrency" JSON
									// to the Currency file that CurrencyTxtsync reads later.
									Global.saveCurrencyImages(codes);

									Global.writeFile(loginresponse, "cache",
											"callindex0");

									Global.writeFile(
											resultres.getString("allcurrency"), "",
											"Currency");

									runOnUiThread(new Runnable() {

										@Override
										public void run() {

											progressDialog.dismiss();
											// The image is loaded only if the rebuild actually
											// created the file for this code; otherwise the icon
											// stays unchanged.
											if (imgFile.exists()) {

												Bitmap myBitmap = BitmapFactory
														.decodeFile(imgFile
																.getAbsolutePath());

												ImageView myImage = (ImageView) findViewById(R.id.img_currency);

												myImage.setImageBitmap(myBitmap);
											}

										}
									});
								}

							} catch (Exception e) {
								Log.d("exeception", e.toString());
							}
						}
						// Runs on every path through the thread, including an empty response or a
						// parse failure, so the progress dialog never stays open.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
							}
						});
					}

				}).start();

			}
		}

		txt_currencyselected.setText(currency_code);
		ln_default_user_currency.setText(currency_code);

	}

	/**
	 * Rebuilds the currency code list from the Currency file on a background thread, then shows
	 * the currency chooser. It is used when Global.mCurrencyNames holds nothing.
	 */
	public class CurrencyTxtsync extends AsyncTask<String, Void, String[]> {
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context, "", "Please wait..", true);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(String... params) {
			// arrayRefresh stays null when the file is missing or cannot be parsed, and
			// onPostExecute then shows no chooser.
			String arrayRefresh[] = null;
			try {
				String exitingcurrency = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/" + Global.APP_FOLDER + "/" + "Currency.txt";
				File filecurrency = new File(exitingcurrency);
				if (filecurrency.exists()) {
					String currencyReponse = Global.readFile("", "Currency");
					JSONObject resultres = new JSONObject(currencyReponse);
					// Refills MainActivity's shared currencycode and currencysymbolId lists: the
					// keys are sorted, and each symbol is added at the same index as its code.
					MainActivity.currencycode.clear();
					MainActivity.currencysymbolId.clear();
					Iterator<String> iter = resultres.keys();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						MainActivity.currencycode.add(key);
					}
					Collections.sort(MainActivity.currencycode);
					for (int m = 0; m < MainActivity.currencycode.size(); m++) {
						MainActivity.currencysymbolId.add(resultres
								.getString(MainActivity.currencycode.get(m)));
					}
					// The array gets one slot per code and is then filled from the sorted list, so
					// it holds the codes in the same order.
					arrayRefresh = new String[MainActivity.currencycode.size()];
				} else {
					return arrayRefresh;
				}

			} catch (Exception e) {
				return arrayRefresh;
			}
			try {
				for (int position = 0; position < MainActivity.currencycode
						.size(); position++) {

					arrayRefresh[position] = MainActivity.currencycode
							.get(position);

				}

			} catch (Exception e) {

			}
			return arrayRefresh;
		}

		@Override
		protected void onPostExecute(final String[] currencysyms) {

			// The chooser opens only if the activity is not finishing and the progress dialog is
			// still showing, so a dialog that was dismissed some other way suppresses it.
			if (!isFinishing() && null != dialog && dialog.isShowing()) {
				dialog.dismiss();
				if (currencysyms == null || currencysyms.equals("")) {

				} else {

					Arrays.sort(currencysyms);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("Currency");

					String currencytxt = ((TextView) findViewById(R.id.txt_currencyselected))
							.getText().toString();
					builder.setSingleChoiceItems(currencysyms, asList(
							currencysyms).indexOf(currencytxt),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setCurrencysymbol(currencysyms[which],
											context);
									str_currency = currencysyms[which];
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();

				}

			}

		}

	}

	/**
	 * Downscales the picked image, uploads it, reads the new picture URL, then downloads and
	 * decodes that picture for display.
	 */
	public class UploadProfilePicture extends AsyncTask<String, Void, Bitmap> {
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context, "",
					"Uploading..Please wait..", true);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			FileInputStream fis = null;
			FileOutputStream fOut = null;
			File file = new File(profileImagePath);
			try {
				// The first pass decodes only the bounds, which fills outWidth and outHeight
				// without allocating pixels.
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				o.inSampleSize = 6;
				fis = new FileInputStream(file);
				BitmapFactory.decodeStream(fis, null, o);
				fis.close();
				int scale = 1;

				// Doubles the sample size while both halved dimensions stay at least 75. For
				// bounds of 1200 by 900: scale 1 gives 600 and 450, scale 2 gives 300 and 225,
				// scale 4 gives 150 and 112, and at scale 8 the height check 56 fails, so the
				// final scale is 8.
				while (o.outWidth / scale / 2 >= 75
						&& o.outHeight / scale / 2 >= 75) {
					scale *= 2;
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				fis = new FileInputStream(file);
				Bitmap bitmap1 = BitmapFactory.decodeStream(fis, null, o2);
				fis.close();
				// A downscaled JPEG copy at quality 100 is written to the app cache, and that copy
				// is what gets uploaded.
				File outFile = new File(getCacheDir(), file.getName());
				// The cache copy is named after the source file, so picking a file with the same
				// name overwrites the earlier copy.
				outFile.createNewFile();
				fOut = new FileOutputStream(outFile);
				bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.close();

				profileImagePath = outFile.toString();

			} catch (Exception e1) {

				// Any failure while reading or writing the image ends the task with null, with
				// nothing uploaded and the current picture left unchanged.
				return null;

			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e) {
				}
				try {
					if (fOut != null) {
						fOut.close();
					}
				} catch (Exception e) {
				}
			}
			// Uploads with the current picture URL. If the response message is "Session has been
			// expired.!!" the task logs in again and uploads once more, and only that second
			// response is kept.
			String response_json = Global.uploadprofilepicture(
					profileImagePath, MainActivity.profilePicURL);
			try {
				JSONObject resultfinal = new JSONObject(response_json);
				JSONObject resultres = resultfinal.getJSONObject("response");
				String error_message = "";
				if (resultres.has("message")) {
					error_message = resultres.getString("message");
				}
				if (error_message
						.equalsIgnoreCase("Session has been expired.!!")) {
					Global.doLoginCall();
					response_json = Global.uploadprofilepicture(
							profileImagePath, MainActivity.profilePicURL);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				JSONObject resultfinal = new JSONObject(response_json);
				JSONObject resultres = resultfinal.getJSONObject("response");
				String error_message = "";
				if (resultres.has("message")) {
					error_message = resultres.getString("message");
				}
				if (error_message
						.equalsIgnoreCase("Session has been expired.!!")) {

				}
				// A response without "profileURL" throws JSONException, and profileURl then keeps
				// its earlier value.
				profileURl = resultres.getString("profileURL");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The returned picture is downloaded, saved through Global.saveImage under "Profile",
			// and decoded from that file at one third of its width and height.
			if (!profileURl.equals("")) {
				try {
					Bitmap karma_img = Global.getProfilePic(profileURl);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 3;
					return BitmapFactory.decodeFile(Global.saveImage(karma_img,
							profileURl, "Profile", false), options);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(Bitmap image) {

			if (image != null) {
				((ImageView) findViewById(R.id.img_wel_profilePic))
						.setImageBitmap(image);
				((ImageView) findViewById(R.id.img_wel_profilePic))
						.setVisibility(View.VISIBLE);
			}
			// The progress dialog is dismissed only while the activity is not finishing; a new
			// image is set whenever one was decoded.
			if (!isFinishing() && null != dialog) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

		}

	}

	/**
	 * Sends the changed profile values on a background thread and finishes the activity when done,
	 * whether the call succeeded, failed or was skipped.
	 */
	private void save(Context context, String full_phone_number,
			String str_select_user_occuptation, String salesTax) {
		SharedPreferences sCache = getSharedPreferences("Settings", Context.MODE_PRIVATE);

		final ProgressDialog progressDialog2 = new ProgressDialog(this);
		{
			new Thread(new Runnable() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								if (progressDialog2 != null) {
									if (!progressDialog2.isShowing()) {
										progressDialog2
												.setMessage("Please wait...");
										progressDialog2.show();
									}
								}
							}
						}
					});

					try {
						// Only values that are set are added, so the request carries just the
						// fields the user changed.
						JSONObject json_profileValues = new JSONObject();
						if (firstname_profile != null
								&& !firstname_profile.equals("")
								&& firstname_profile.trim().length() > 0
								&& !firstname_profile.equals(getResources()
										.getString(R.string.firstname))) {
							json_profileValues.put("profilefirstname",
									firstname_profile);
						}
						if (lastname_profile != null
								&& !lastname_profile.equals("")
								&& lastname_profile.trim().length() > 0
								&& !lastname_profile.equals(getResources()
										.getString(R.string.lastname))) {
							json_profileValues.put("profilelastname",
									lastname_profile);
						}
						if (str_currency != null && !str_currency.equals("")
								&& str_currency.trim().length() > 0) {
							json_profileValues
									.put("profileCurrency", str_currency);
						}
						if (str_select_user_occuptation != null
								&& !str_select_user_occuptation.equals("")
								&& str_select_user_occuptation.trim().length() > 0) {
							json_profileValues.put("profileOccuption",
									str_select_user_occuptation);
						}
						// A sales tax of "0" is omitted from the request, but it is still stored
						// in the sales_tax preference on success.
						if (salesTax != null && !salesTax.equals("0")) {
							json_profileValues.put("salestax", salesTax);
						}
						// The phone is sent only if it is non-blank, is not the bare prefix "+1-"
						// produced by an empty number field, and differs from the phone already
						// held in MainActivity.
						if (full_phone_number != null
								&& !full_phone_number.equals("")
								&& full_phone_number.trim().length() > 0
								&& !full_phone_number.equalsIgnoreCase("+1-")
								&& !full_phone_number
										.equalsIgnoreCase(MainActivity.mobilePhone)) {
							json_profileValues.put("profilephone",
									full_phone_number);
						}
						if (profileURl != null && !profileURl.equals("")
								&& profileURl.trim().length() > 0
								&& !profileURl.equalsIgnoreCase("+1")) {
							json_profileValues.put("profileURl", profileURl);
						}
						if (str_distanceunit != null
								&& !str_distanceunit.equals("")
								&& str_distanceunit.trim().length() > 0) {
							json_profileValues.put("distanceUnit",
									str_distanceunit);
						}
						if (edit_referCode != null
								&& !edit_referCode.getText().toString().trim()
										.equals("")) {
							json_profileValues.put("referedBy",
									edit_referCode.getText().toString().trim());
						}
						// When no field was added the server is not called at all. Otherwise
						// userPID is added and the JSON is posted as the profileValues form value.
						if (!json_profileValues.toString().equalsIgnoreCase(
								"{}")) {
							json_profileValues.put("userPID",
									MainActivity.sUserPID);
							String profileValues = "profileValues="
									+ json_profileValues.toString();
							final String server_call_response = Global
									.makeServerCallJsonResponse(
											60,
											profileValues);
							if (server_call_response != null) {
								// The outer "response" value is itself parsed again as JSON, then
								// its profileValueStatus is read: 1 is success, 0 shows a retry
								// toast, and other values do nothing.
								String response = new JSONObject(
										server_call_response)
										.getString("response");
								JSONObject jobj_signup = new JSONObject(
										response);
								int profileValueStatus = jobj_signup
										.getInt("profileValueStatus");
								String refercoderesponse = "";
								if (jobj_signup.has("refercoderesponse")) {
									refercoderesponse = jobj_signup
											.getString("refercoderesponse");
								}
								if (profileValueStatus == 1) {
									final String repstr = refercoderesponse;
									ProfilePage.this.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// The referral result text from the server, if
											// present, is shown as a toast on the UI thread.
											if (!repstr.equalsIgnoreCase("")) {
												Toast.makeText(
														ProfilePage.this,
														repstr,
														Toast.LENGTH_SHORT)
														.show();
											}

										}
									});

									// On success, MainActivity's copies of the profile are updated
									// with the same non-blank rules that were used to build the
									// request.
									if (firstname_profile != null
											&& !firstname_profile.equals("")
											&& firstname_profile.trim()
													.length() > 0
											&& !firstname_profile
													.equals(getResources()
															.getString(
																	R.string.firstname))) {
										MainActivity.firstName = firstname_profile;
									}

									if (lastname_profile != null
											&& !lastname_profile.equals("")
											&& lastname_profile.trim()
													.length() > 0
											&& !lastname_profile
													.equals(getResources()
															.getString(
																	R.string.lastname))) {
										MainActivity.lastName = lastname_profile;
									}

									if (profileURl != null
											&& !profileURl.equals("")
											&& profileURl.trim().length() > 0
											&& !profileURl
													.equalsIgnoreCase("+1")) {
										MainActivity.profilePicURL = profileURl;
									}

									if (str_select_user_occuptation != null
											&& !str_select_user_occuptation
													.equals("")
											&& str_select_user_occuptation
													.trim().length() > 0) {
										MainActivity.designation = str_select_user_occuptation;

									}
									if (full_phone_number != null
											&& !full_phone_number.equals("")
											&& full_phone_number.trim()
													.length() > 0
											&& !full_phone_number
													.equalsIgnoreCase("+1")) {
										MainActivity.mobilePhone = full_phone_number;
									}
									if (salesTax != null
											&& !salesTax.equals("0")) {
										MainActivity.sales_tax = salesTax;

									}

									Context context = ProfilePage.this;
									Context mContext = ProfilePage.this;
									SharedPreferences sCacheNewFile = context
											.getSharedPreferences(
													"Settings",
													Context.MODE_PRIVATE);
									SharedPreferences.Editor editorNewFile = sCacheNewFile
											.edit();
									// The distance and currency are read from their labels, not
									// from the str_ fields, so the labels shown on screen become
									// the stored defaults.
									String distanceTxt = ((TextView) findViewById(R.id.txt_distance))
											.getText().toString();
									editorNewFile.putString(
											"Select Distance option",
											distanceTxt);

									String currencytxt = ((TextView) findViewById(R.id.ln_default_user_currency))
											.getText().toString();
									editorNewFile.putString("Default Currency",
											currencytxt);
									editorNewFile.putString("sales_tax",
											salesTax);
									editorNewFile.commit();
									// Patches the cached login response so that later screens see
									// the new sales tax and currency. Only keys that already exist
									// are replaced, and the file is rewritten holding just the
									// "response" object.
									String reponse_create_callfile = Global
											.readFile("cache", "callindex0");
									if (!reponse_create_callfile.equals("")) {
										JSONObject json_create_call = new JSONObject(
												reponse_create_callfile);
										JSONObject jresponse = json_create_call
												.getJSONObject("response");
										if (jresponse.has("defaultSalesTax")) {
											jresponse.put("defaultSalesTax",
													salesTax);
										}
										if (jresponse.has("currency")) {
											String currencycode = sCacheNewFile
													.getString(
															"Default Currency",
															"USD");
											jresponse.put("currency",
													currencycode);
										}
										JSONObject json_create_cal_new = new JSONObject();
										json_create_cal_new.put("response",
												jresponse);
										Global.writeFile(
												json_create_cal_new.toString(),
												"cache", "callindex0");
									}

								} else if (profileValueStatus == 0) {
									ProfilePage.this.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(
													ProfilePage.this,
													"Something Went Wrong.Please Retry It",
													Toast.LENGTH_SHORT).show();
										}
									});
								}
							}

						}
						// Dismisses the progress dialog on the UI thread if the activity is not
						// finishing.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!isFinishing()) {
									if (progressDialog2 != null) {
										if (progressDialog2.isShowing()) {
											progressDialog2.dismiss();
										}
									}
								}
							}
						});

					} catch (Exception e) {
						Log.d("e", e.toString());
					}

					// Called on every path, including an empty request and any exception caught
					// above.
					finish();
				}
			}).start();
		}

	}

	/**
	 * Loads the job-title list once and shows a searchable picker. Only a title that matches a
	 * list entry, ignoring case, is accepted.
	 */
	private void OccuptionList(final Context context,
			final EditText user_occuption) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The list is fetched only while MainActivity.occuptionarray is null. After
					// one successful load it is reused for the rest of the process.
					if (MainActivity.occuptionarray == null) {
						String Occuption = Global.makeServerCallJsonResponse(
								59,
								"userPID=" + MainActivity.sUserPID);
						JSONObject jobj_occuption = new JSONObject(Occuption);
						if (jobj_occuption.has("response")) {
							JSONObject jobj_occuption_res = jobj_occuption
									.getJSONObject("response");
							int occuption_assign = jobj_occuption_res
									.getInt("occuptionstatus");
							if (occuption_assign == 1) {
								JSONArray occuption_jarray = jobj_occuption_res
										.getJSONArray("occuptionlist");
								// Titles come from the first inner array of "occuptionlist";
								// optString turns non-string entries into text. A status other
								// than 1 leaves the array null, and then no dialog appears.
								JSONArray jarray_occuption = occuption_jarray
										.getJSONArray(0);
								MainActivity.occuptionarray = new String[jarray_occuption
										.length()];
								for (int i = 0; i < MainActivity.occuptionarray.length; i++) {
									MainActivity.occuptionarray[i] = jarray_occuption
											.optString(i);

								}

							}
						}

					}
					// The dialog is built on the UI thread through runOnUiThread, because the
					// network step above runs on a worker thread.
					Thread thread = new Thread() {
						@Override
						public void run() {
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									final String[] items = MainActivity.occuptionarray;
									if (items == null) {
										return;
									}
									LayoutInflater inflater = (LayoutInflater) context
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									View occuption_view = inflater.inflate(
											R.layout.occuption_list, null);

									AlertDialog.Builder alertDialog_occuption = new AlertDialog.Builder(
											context);
									alertDialog_occuption
											.setTitle("Select Job Title");
									alertDialog_occuption
											.setView(occuption_view);

									final ListView list_view_occuption = (ListView) occuption_view
											.findViewById(R.id.list_view_occuption);
									final EditText et_Search = (EditText) occuption_view
											.findViewById(R.id.et_Search);
									ImageView search_job_btn = (ImageView) occuption_view
											.findViewById(R.id.search_job_btn);

									adapter = new ArrayAdapter<String>(
											ProfilePage.this,
											R.layout.occuption_list_apadter,
											R.id.txt_occuption_name, items);
									list_view_occuption.setAdapter(adapter);
									// Only a title from the list may be set
									alertDialog_occuption
											.setPositiveButton(
													getResources()
															.getString(
																	R.string.btn_Set),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

															// Scans all titles for one equal to the search text,
															// ignoring case. The typed text itself is stored, so
															// "engineer" typed against "Engineer" is saved as
															// "engineer".
															boolean status = false;
															for (int i = 0; i < items.length; i++) {
																if (et_Search
																		.getText()
																		.toString()
																		.equalsIgnoreCase(
																				items[i])) {
																	str_Occuption = et_Search
																			.getText()
																			.toString();
																	((EditText) findViewById(R.id.txt_select_user_occuptation))
																			.setText(str_Occuption);
																	status = true;
																}

															}

															getWindow()
																	.setSoftInputMode(
																			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
															// When nothing matched, the job-title field is
															// cleared and a toast says new titles cannot be
															// added.
															if (status == false) {
																((EditText) findViewById(R.id.txt_select_user_occuptation))
																		.setText("");
																Toast.makeText(
																		ProfilePage.this,
																		"Adding New Job Title Not Allowed",
																		Toast.LENGTH_SHORT)
																		.show();
															}

														}
													});

									alertDialog_occuption.setNegativeButton(
											getResources().getString(
													R.string.btn_cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													getWindow()
															.setSoftInputMode(
																	WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
												}
											});

									list_view_occuption
											.setOnItemClickListener(new OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view, int position,
														long id) {

													// Copies the tapped title into the search box. That
													// text change fires the watcher, which filters the
													// list and enables Set.
													String string_position = list_view_occuption
															.getItemAtPosition(
																	position)
															.toString();
													TextView txt_occuption_name = (TextView) view
															.findViewById(R.id.txt_occuption_name);
													str_Occuption1 = txt_occuption_name
															.getText()
															.toString();
													et_Search
															.setText(str_Occuption1);

												}
											});

									search_job_btn
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													adapter.getFilter()
															.filter(et_Search
																	.getText()
																	.toString());

												}
											});

									et_Search
											.addTextChangedListener(new TextWatcher() {

												@Override
												public void onTextChanged(
														CharSequence s,
														int start,
														int before, int count) {
													{
														// Set is enabled and styled only while the search
														// text is non-empty, and disabled again when it is
														// cleared. Each change also filters the list by the
														// text.
														if (s.length() > 0) {
															aleroccuption
																	.getButton(
																			DialogInterface.BUTTON_POSITIVE)
																	.setEnabled(
																			true);
															Drawable btndrawable = getResources()
																	.getDrawable(
																			R.drawable.blue_btn);
															aleroccuption
																	.getButton(
																			DialogInterface.BUTTON_POSITIVE)
																	.setBackgroundDrawable(
																			btndrawable);
															aleroccuption
																	.getButton(
																			DialogInterface.BUTTON_POSITIVE)
																	.setTextColor(
																			getResources()
																					.getColor(
																							R.color.white));
														} else {
															aleroccuption
																	.getButton(
																			DialogInterface.BUTTON_POSITIVE)
																	.setEnabled(
																			false);
														}

													}

													adapter.getFilter().filter(
															s);
												}

												@Override
												public void beforeTextChanged(
														CharSequence s,
														int start, int count,
														int after) {
												}

												@Override
												public void afterTextChanged(
														Editable s) {
												}
											});

									// The dialog is stored in aleroccuption before it is shown, so
									// the watcher can reach its buttons. Set starts disabled until
									// something is typed or tapped.
									aleroccuption = alertDialog_occuption
											.create();
									aleroccuption.show();
									aleroccuption.getButton(
											DialogInterface.BUTTON_POSITIVE)
											.setEnabled(false);
								}
							});
						}

					};

					thread.start();

				} catch (Exception e) {
					Log.d("sesion", "============>" + e.toString());
				}
			}
		}).start();

	}

	/**
	 * Asks whether to leave without saving. Yes finishes the activity and No only closes the
	 * prompt.
	 */
	private void alterCaution(Context context) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Caution");

		alertDialogBuilder
				.setMessage(
						"Your data is not saved. Do you still want to leave this screen?")

				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Back does not close the screen directly; it saves with the current field values, and save
	 * finishes the activity afterwards. Sales tax is the field text when it is non-empty,
	 * otherwise "0". The phone is rebuilt the same way as on the Done button.
	 */
	@Override
	public void onBackPressed() {
		String country_code = ((EditText) findViewById(R.id.edt_contry_code)).getText().toString();
		String phone_number = ((EditText) findViewById(R.id.user_phone_number)).getText().toString();
		String occuption = ((EditText) findViewById(R.id.txt_select_user_occuptation)).getText().toString();
		Context context = ProfilePage.this;
		Context mContext = ProfilePage.this;
		SharedPreferences sCacheNewFile = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		String sales_tax = "0";
		if ((!sCacheNewFile.getString("planType", "FREE").equals("FREE") || !sCacheNewFile.getString("planType", "FREE").equals("BUSINESSFREE")
				|| !sCacheNewFile.getString("planType", "FREE").equals("ACCOUNTANTFREE") ||
				!sCacheNewFile.getString("planType", "FREE").equals("BASIC") || !sCacheNewFile.getString("planType", "FREE").equals("BUSINESSBASIC"))
				&& ((EditText) findViewById(R.id.sales_tax_value)).getText().toString() != null
				&& !((EditText) findViewById(R.id.sales_tax_value)).getText().toString().equals("")) {
			sales_tax = ((EditText) findViewById(R.id.sales_tax_value)).getText().toString();
		}
		String full_phone_number;
		if (phone_number.startsWith("(")) {

			full_phone_number = country_code + phone_number;
		} else {
			full_phone_number = country_code + "-" + phone_number;
		}
		save(ProfilePage.this, full_phone_number, str_Occuption, sales_tax);

	}
}
