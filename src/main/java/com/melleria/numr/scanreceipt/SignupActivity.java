/*
 * Drives the sign-up screen, which has three routes: an email form that is validated and handed on
 * to SignupRoleChooser, a Google sign-in, and a "without Sign Up" trial that makes up its own
 * account. The last two send a form-encoded request through the inner ServerResponse AsyncTask.
 * onCreate wires every listener, and each tab tap rebinds the plan buttons so that each plan fills
 * one shared detail panel with its own fixed text. ServerResponse hides the active form page and
 * shows a progress overlay, then calls Global on a background thread and passes the outcome back
 * through the message and mResponseStatus fields. On success it writes flags to the "Settings"
 * preferences and opens MainActivity, and socialMediaLogin decides which form page is hidden and
 * later restored.
 */
package com.melleria.numr.scanreceipt;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {
	EditText mUserField2;
	EditText mPasswordField2, edit_referCode;
	/**
	 * Error text shown in the sign-up Snackbar. doSignUpValidation resets and rebuilds it, and
	 * email_checker overwrites it on every keystroke that leaves the email invalid.
	 */
	String mErrorMessage = "";
	SharedPreferences settings = null;
	/**
	 * Written on the AsyncTask's background thread in doInBackground and read in onPostExecute. It
	 * is true only when the reply's status key equals "1".
	 */
	boolean mResponseStatus = false;
	CoordinatorLayout coordinatorLayout;
	TextView strong_password;
	/**
	 * Static flag set to true after a successful server request. Nothing in this class reads it or
	 * sets it back to false.
	 */
	static boolean issignupsuccess;
	/**
	 * Guards the go-to-sign-in handler so repeated taps start MainActivity only once. It is never
	 * reset, because the activity finishes right after the first tap.
	 */
	boolean isbuttonclicked = false;
	/**
	 * Empty for the trial request and set to "google" for a Google sign-in request. ServerResponse
	 * uses it to choose which form page to hide and restore, and onPostExecute clears it on
	 * success.
	 */
	String socialMediaLogin = "";
	GoogleSignInClient mGoogleSignInClient;
	TextView free;
	Button basic, plus, pro;
	/**
	 * Static, so a later SignupActivity instance overwrites it. onDestroy nulls it only while it
	 * still points at this instance's view, and onPostExecute null-checks it before use.
	 */
	static ImageView dashbaordbackground;
	RelativeLayout relative_value;
	/**
	 * Static for the same reason as dashbaordbackground, and cleared by the same identity check in
	 * onDestroy.
	 */
	static ProgressBar pb;
	TabLayout tabLayout;
	EditText musername;
	/**
	 * Static reply text set in doInBackground and shown by onPostExecute. It holds the server's
	 * "message" value, or the raw reply when parsing fails.
	 */
	static String message;
	TextView personal_text, business_text, accountant_text;
	/**
	 * Static user category taken from the label of the tapped tab. It starts as "PERSONAL" and
	 * only the tab handlers in onCreate change it.
	 */
	static String catagory = "PERSONAL";
	/**
	 * Holds the most recent "without Sign Up" dialog so that its two buttons can dismiss it. Each
	 * tap on the link builds a fresh dialog and replaces this reference.
	 */
	AlertDialog dialog;
	CheckBox referalCode;
	CardView referalCodeReceived;
	LinearLayout referalsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.signup);
		getSupportActionBar().hide();
		// Gives the shared Global instance this activity as its context before any listener below
		// can start a request.
		Global.getInstance ().setContext (this);

		musername=(EditText)findViewById (R.id.name);
		mUserField2 = (EditText) findViewById(R.id.editText3);
		TextView signinView = (TextView) findViewById (R.id.signin);

		// Configure sign-in to request the user's email address.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder (GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail ().build ();

		// Build a GoogleSignInClient with the options specified by gso.
		mGoogleSignInClient = GoogleSignIn.getClient (this, gso);

		// Bold font used only for the clickable part of the no-sign-up prompt.
		Typeface normal = Typeface.createFromAsset (getAssets (), "gotham_rounded_bold.otf");
		TextView nosignupView = (TextView) findViewById (R.id.nosignup_click);
		final String textUnderline = "Want to try ";
		final String textClick = "without Sign Up?";
		SpannableString content = new SpannableString (textUnderline + textClick);
		// The span covers only textClick. It starts at index 12, the length of "Want to try ", and
		// ends at 28, which is 12 plus the 16 characters of "without Sign Up?". The leading words
		// therefore keep the view's own font.
		content.setSpan (new CustomTypefaceSpan ("gotham_rounded_bold", normal), textUnderline.length (), textUnderline.length () + textClick.length (), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The same 12–28 range gets a ClickableSpan. Its onClick inflates a dialog whose two
		// buttons either create a throwaway trial account or jump to the email form.
		content.setSpan (new ClickableSpan () {

			@Override
			public void onClick (View widget) {
				LayoutInflater inflater = LayoutInflater.from (SignupActivity.this);
				View promptsView = inflater.inflate (R.layout.alert_whysignup, null);
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder (SignupActivity.this);
				Button use_without_signup = (Button) promptsView.findViewById (R.id.use_without_signup);
				Button skip_signup = (Button) promptsView.findViewById (R.id.skip_signup);

				dialogBuilder.setView (promptsView);

				use_without_signup.setOnClickListener (new View.OnClickListener () {
					@Override
					public void onClick (View view) {

						// Marks the install as a trial and records the time as Date.toString().
						// This happens before the connectivity check, so the flag is committed
						// even when no request is sent.
						Date userDate = new Date ();
						SharedPreferences settings = getSharedPreferences ("Settings", 0);
						SharedPreferences.Editor editor = settings.edit ();
						editor.putBoolean ("isTrialAccount", true);
						editor.putString ("nosignupuserDate", userDate.toString ());
						editor.commit ();
						// Dismissed before the request starts, so the progress overlay shown by
						// onPreExecute is not covered by the dialog.
						if(dialog != null && dialog.isShowing()) {
							dialog.dismiss ();
						}
						// Each tap stores a new ConnectionDetector in the static Global.dc and
						// asks it whether the device is online.
						Global.dc = new ConnectionDetector (getApplicationContext ());
						if (Global.dc.isConnectingToInternet ()) {
							// The formatted string is discarded. tmzone is the ID of the
							// formatter's time zone, which is the device default, e.g.
							// "Europe/Paris".
							SimpleDateFormat sdf = new SimpleDateFormat ("Z", Locale.US);
							SimpleDateFormat sdf1 = new SimpleDateFormat ("MMddyyyy", Locale.US);
							sdf.format (new Date (System.currentTimeMillis ()));
							TimeZone timeZone = sdf.getTimeZone ();
							String tmzone = timeZone.getID ();
							String username ="";
							String password ="";
							// The account name is "nosignup_", then the current month, day and
							// four-digit year with no separators, then an underscore and a random
							// UUID, then a fixed domain. The UUID keeps names from repeated taps
							// distinct.
							username="nosignup_"+sdf1.format (new Date ())+"_"+UUID.randomUUID ()+"@examplesoft.example";
							// With start and end both 0, letters true and numbers false,
							// RandomStringUtils draws ten random letters and no digits from the
							// SecureRandom.
							password= RandomStringUtils.random (10, 0, 0, true, false, null, new SecureRandom ());

							// This reassigns the local settings, not the field. The editor taken
							// above still writes to the same "Settings" file, so the generated
							// credentials are committed before the request starts.
							settings = getSharedPreferences ("Settings", 0);
							editor.putString ("username", username);
							editor.putString ("password", password);
							editor.commit ();
							// Form-encoded body in which every free value is URL-encoded. This
							// trial body sends age 0 and sex Male, which the Google body leaves
							// out.
							String userdetails = "userId=" + URLEncoder.encode(username) + "&password=" + URLEncoder.encode (password) + "&age=0" + "&sex=Male" + "&defaultTimeZone=" + URLEncoder.encode (tmzone) + "&rolename=" +"Indivitual";
							// The arguments are positional for doInBackground: the request number
							// passed to Global, the body, and the reply key whose value must be
							// "1" for success.
							new ServerResponse ().execute ("1", userdetails, "loginstatus");
						} else {
							Toast.makeText (SignupActivity.this, "No Internet connection available", Toast.LENGTH_LONG).show ();
						}
					}
				});

				skip_signup.setOnClickListener (new View.OnClickListener () {
					@Override
					public void onClick (View view) {
						// Reuses the email button's handler, so this also switches to the second
						// form page before the dialog closes.
						findViewById (R.id.signup_by_email).performClick ();
						if(dialog != null && dialog.isShowing()) {
							dialog.dismiss ();
						}
					}
				});

				dialog = dialogBuilder.create ();
				// A transparent window background lets the inflated layout supply the dialog's
				// visible shape.
				dialog.getWindow ().setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));
				dialog.show ();
			}

			@Override
			public void updateDrawState (@NonNull TextPaint ds) {
				super.updateDrawState (ds);
				// ClickableSpan's default drawing applies the link colour and an underline. The
				// super call keeps the underline, and the colour is then forced to white.
				ds.setColor (Color.WHITE);
			}
		}, textUnderline.length (), textUnderline.length () + textClick.length (), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		nosignupView.setText (content);
		// Without LinkMovementMethod the ClickableSpan would never receive taps.
		nosignupView.setMovementMethod (LinkMovementMethod.getInstance ());

		mPasswordField2=(EditText)findViewById(R.id.editText4);

		coordinatorLayout=(CoordinatorLayout)findViewById (R.id.coordinator_Layout);

		// Page switching only changes visibility. This handler shows signup_page2 and hides
		// signup_page1, and goto_Sign_up1 below does the reverse.
		findViewById (R.id.signup_by_email).setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View view) {
				LinearLayout layoutpage2=(LinearLayout)findViewById (R.id.signup_page2);
				layoutpage2.setVisibility (View.VISIBLE);
				LinearLayout layoutpage1=(LinearLayout)findViewById (R.id.signup_page1);
				layoutpage1.setVisibility (View.GONE);

			}
		});

		findViewById (R.id.goto_Sign_up1).setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View view) {
				LinearLayout layoutpage2=(LinearLayout)findViewById (R.id.signup_page2);
				layoutpage2.setVisibility (View.GONE);
				LinearLayout layoutpage1=(LinearLayout)findViewById (R.id.signup_page1);
				layoutpage1.setVisibility (View.VISIBLE);
			}
		});

		findViewById (R.id.signup_by_gmail).setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View view) {
				Intent signInIntent = mGoogleSignInClient.getSignInIntent ();
				// onActivityResult checks for request code 1001 before passing the result to
				// handleSignInResult, so the two values must stay equal.
				startActivityForResult (signInIntent, 1001);
			}
		});

		final InputMethodManager imm = (InputMethodManager) this.getSystemService (Context.INPUT_METHOD_SERVICE);
		// The keyboard is dismissed for both fields when the screen opens.
		imm.hideSoftInputFromWindow (mUserField2.getWindowToken (), 0);
		imm.hideSoftInputFromWindow (mPasswordField2.getWindowToken (), 0);

		strong_password=(TextView)findViewById(R.id.strong_password);

		// Shows the password-rules string from resources in a plain dialog with an OK button.
		strong_password.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View view) {
				AlertDialog.Builder dialog = new AlertDialog.Builder (SignupActivity.this);
				dialog.setMessage (getResources ().getString (R.string.alert_passwordInfo));

				dialog.setPositiveButton (getResources ().getString (R.string.btn_ok), new DialogInterface.OnClickListener () {
					@Override
					public void onClick (DialogInterface dialog, int which) {
						dialog.dismiss ();
					}
				});

				AlertDialog alert = dialog.create ();
				alert.show ();

			}
		});

		Typeface tf= Typeface.createFromAsset (getAssets (), "myriad_pro_regular.ttf");
		mPasswordField2.setTypeface (tf);

		// The password starts masked. The eye toggle below switches input types, and a later
		// setInputType on the same view (id editText4) also sets the masked text type.
		mPasswordField2.setTransformationMethod(new PasswordTransformationMethod());

		findViewById (R.id.img_show_hide_signup).setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View view) {
				// The tag string tracks state: "checked" means the password is currently visible,
				// so this branch masks it. The view must already carry a tag, because
				// getTag().toString() is called on it directly.
				if(view.getTag().toString().equals("checked"))
				{
					mPasswordField2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					((ImageView) view).setImageResource(R.drawable.closedeye_white);
					view.setTag("unchecked");
				}
				else
				{
					mPasswordField2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					((ImageView) view).setImageResource(R.drawable.openeye_white);
					view.setTag("checked");
				}
				// Changing the input type moves the caret, so it is put back at the end of the
				// text. Any exception from setSelection is ignored.
				try {
					if(mPasswordField2.getText().toString().trim ().length() > 0)
						mPasswordField2.setSelection(mPasswordField2.getText().length());
				} catch (Exception ex) {}
			}
		});

		pb = (ProgressBar) findViewById(R.id.progressBar1);

		dashbaordbackground=(ImageView)findViewById(R.id.backgroundimage);
		relative_value=(RelativeLayout)findViewById(R.id.relative_value);

		referalCode=(CheckBox)findViewById(R.id.referalCode);
		referalCodeReceived=(CardView) findViewById(R.id.referalCodeReceived);
		edit_referCode=(EditText)findViewById(R.id.edit_referCode);

		free = findViewById(R.id.free_button);
		basic = findViewById(R.id.basic_button);
		pro = findViewById(R.id.pro_button);
		plus = findViewById(R.id.plus_button);

		personal_text = findViewById (R.id.personal_text);
		business_text = findViewById (R.id.business_text);
		accountant_text = findViewById (R.id.accountant_text);

		// plan details panel
		RelativeLayout relative_signup=(RelativeLayout)findViewById(R.id.relative_signup);
		// sign_up_layout and relative_signup are shown one at a time. The free button and every
		// continue handler show the first; the paid plan buttons show the second.
		final LinearLayout sign_up_layout=(LinearLayout)findViewById (R.id.sign_up_layout);


		// Personal is highlighted at start. The selected tab gets the tab_indicator background
		// with white text, and the others get white with setting_text.
		personal_text.setBackgroundColor(getResources ().getColor(R.color.tab_indicator));
		personal_text.setTextColor (getResources ().getColor (R.color.white));
		final TextView continueDismissView = (TextView) findViewById (R.id.continue_dismiss);

		// IME_FLAG_NO_EXTRACT_UI stops the keyboard from replacing these fields with a full-screen
		// editor in landscape.
		edit_referCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mPasswordField2.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mUserField2.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		// This initial plan wiring runs only when the personal tab's text equals "PERSONAL".
		// Otherwise the plan buttons get no listeners until a tab is tapped.
		if(personal_text.getText ().equals ("PERSONAL"))
		{
			catagory=personal_text.getText ().toString ();
			personal_text.setBackgroundColor(getResources ().getColor(R.color.tab_indicator));
			accountant_text.setBackgroundColor(getResources ().getColor(R.color.white));
			business_text.setBackgroundColor(getResources ().getColor(R.color.white));
			personal_text.setTextColor (getResources ().getColor (R.color.white));
			business_text.setTextColor (getResources ().getColor (R.color.setting_text));
			accountant_text.setTextColor (getResources ().getColor (R.color.setting_text));
			free.setVisibility(View.VISIBLE);
			basic.setVisibility(View.VISIBLE);
			pro.setVisibility(View.VISIBLE);
			plus.setVisibility(View.VISIBLE);

			free.setTextColor(getResources ().getColor(R.color.white));
			sign_up_layout.setVisibility(View.VISIBLE);

			basic.setTextColor(getResources ().getColor(R.color.tab_text));
			plus.setTextColor(getResources ().getColor(R.color.tab_text));
			pro.setTextColor(getResources ().getColor(R.color.tab_text));

			// The free plan has no detail panel. Its handler returns to the form and asks for the
			// keyboard on both fields.
			free.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imm.showSoftInput (mUserField2, InputMethodManager.SHOW_IMPLICIT);
					imm.showSoftInput(mPasswordField2, InputMethodManager.SHOW_IMPLICIT);
					sign_up_layout.setVisibility(View.VISIBLE);
					relative_signup.setVisibility(View.GONE);
					free.setTextColor(getResources ().getColor(R.color.white));
					basic.setTextColor(getResources ().getColor(R.color.tab_text));
					plus.setTextColor(getResources ().getColor(R.color.tab_text));
					pro.setTextColor(getResources ().getColor(R.color.tab_text));
				}
			});

			// Each paid plan button hides the keyboard, swaps in the detail panel and fills its
			// nine rows with the plan's text. It then rebinds continue_dismiss so that leaving the
			// panel resets this button's colour and brings the form back.
			basic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imm.hideSoftInputFromWindow (mUserField2.getWindowToken (), 0);
					imm.hideSoftInputFromWindow (mPasswordField2.getWindowToken (), 0);
					sign_up_layout.setVisibility(View.GONE);
					relative_signup.setVisibility(View.VISIBLE);

					basic.setTextColor(getResources ().getColor(R.color.white));
					TextView title=(TextView)findViewById(R.id.title);
					TextView amount=(TextView)findViewById(R.id.amount);
					TextView advertisement=(TextView)findViewById(R.id.advertisement);
					TextView reciept=(TextView)findViewById(R.id.reciept);
					TextView storage=(TextView)findViewById(R.id.storage);
					TextView approx=(TextView)findViewById(R.id.approx);
					TextView currency=(TextView)findViewById(R.id.currency);
					TextView new_field=(TextView)findViewById(R.id.new_field);
					TextView report=(TextView)findViewById(R.id.report);



					title.setText ("Basic");
					amount.setText ("$9.99/year");
					advertisement.setText ("No Advertisement");
					reciept.setText ("Calender/Gallery View");
					storage.setText ("Black & white Reciept");
					approx.setText ("500 MB Storage");
					currency.setText ("1 Personal Account");
					new_field.setText ("Pull Bank Transaction (30 days trial)");
					report.setText ("");

					free.setTextColor(getResources ().getColor(R.color.tab_text));

					plus.setTextColor(getResources ().getColor(R.color.tab_text));
					pro.setTextColor(getResources ().getColor(R.color.tab_text));


					// continue_dismiss keeps only one listener, so the plan opened last decides
					// which button colour is reset.
					continueDismissView.setOnClickListener (new View.OnClickListener () {
						@Override
						public void onClick (View view) {
							basic.setTextColor(getResources ().getColor(R.color.tab_text));
							free.setTextColor(getResources ().getColor(R.color.white));
							sign_up_layout.setVisibility(View.VISIBLE);
							relative_signup.setVisibility(View.GONE);
						}
					});

				}
			});

			plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imm.hideSoftInputFromWindow (mUserField2.getWindowToken (), 0);
					imm.hideSoftInputFromWindow (mPasswordField2.getWindowToken (), 0);
					sign_up_layout.setVisibility(View.GONE);
					relative_signup.setVisibility(View.VISIBLE);
					plus.setTextColor(getResources ().getColor(R.color.white));

					TextView title=(TextView)findViewById(R.id.title);
					TextView amount=(TextView)findViewById(R.id.amount);
					TextView advertisement=(TextView)findViewById(R.id.advertisement);
					TextView reciept=(TextView)findViewById(R.id.reciept);
					TextView storage=(TextView)findViewById(R.id.storage);
					TextView approx=(TextView)findViewById(R.id.approx);
					TextView currency=(TextView)findViewById(R.id.currency);
					TextView new_field=(TextView)findViewById(R.id.new_field);
					TextView report=(TextView)findViewById(R.id.report);



					// Row ids are positional slots, not meanings. For Plus, the advertisement row
					// carries the colour-receipt line and reciept carries storage.
					title.setText ("Plus");
					amount.setText ("$4.99/month");
					advertisement.setText ("Color Reciept");
					reciept.setText ("1GB Storage");
					storage.setText ("3 Business Accounts");
					approx.setText ("Google Drive Backup");
					currency.setText ("Income Report/Business Logo");
					new_field.setText ("Pull Bank Transaction");
					report.setText ("MultiBusiness/Personal accounts");

					free.setTextColor(getResources ().getColor(R.color.tab_text));

					basic.setTextColor(getResources ().getColor(R.color.tab_text));
					pro.setTextColor(getResources ().getColor(R.color.tab_text));

					continueDismissView.setOnClickListener (new View.OnClickListener () {
						@Override
						public void onClick (View view) {
							plus.setTextColor(getResources ().getColor(R.color.tab_text));
							free.setTextColor(getResources ().getColor(R.color.white));
							sign_up_layout.setVisibility(View.VISIBLE);
							relative_signup.setVisibility(View.GONE);
						}
					});
				}
			});

			pro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imm.hideSoftInputFromWindow (mUserField2.getWindowToken (), 0);
					imm.hideSoftInputFromWindow (mPasswordField2.getWindowToken (), 0);
					sign_up_layout.setVisibility(View.GONE);
					relative_signup.setVisibility(View.VISIBLE);
					pro.setTextColor(getResources ().getColor(R.color.white));

					TextView title=(TextView)findViewById(R.id.title);
					TextView amount=(TextView)findViewById(R.id.amount);
					TextView advertisement=(TextView)findViewById(R.id.advertisement);
					TextView reciept=(TextView)findViewById(R.id.reciept);
					TextView storage=(TextView)findViewById(R.id.storage);
					TextView approx=(TextView)findViewById(R.id.approx);
					TextView currency=(TextView)findViewById(R.id.currency);
					TextView new_field=(TextView)findViewById(R.id.new_field);
					TextView report=(TextView)findViewById(R.id.report);


					title.setText ("Pro");
					amount.setText ("$14.99/month");
					advertisement.setText ("Unlimited Accounts");
					reciept.setText ("Unlimited Storage");
					storage.setText ("Profit and Loss Report");
					approx.setText ("Tax and Date Extraction");
					currency.setText ("Automatic Exchange Rate");
					new_field.setText ("Pull Bank Transaction");
					report.setText ("Multiple Currency Support");

					free.setTextColor(getResources ().getColor(R.color.tab_text));
					plus.setTextColor(getResources ().getColor(R.color.tab_text));
					basic.setTextColor(getResources ().getColor(R.color.tab_text));
					continueDismissView.setOnClickListener (new View.OnClickListener () {
						@Override
						public void onClick (View view) {
							pro.setTextColor(getResources ().getColor(R.color.tab_text));

							free.setTextColor(getResources ().getColor(R.color.white));
							sign_up_layout.setVisibility(View.VISIBLE);
							relative_signup.setVisibility(View.GONE);


						}
					});
				}
			});


		}







		// Each tab tap sets the category, restyles the three tabs and resets the plan row to
		// free-selected with the form showing. It then replaces the plan buttons' listeners with
		// this tab's texts; because setOnClickListener replaces the old listener, the last tab
		// tapped decides what every plan button shows.
		personal_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				catagory=personal_text.getText ().toString ();
				personal_text.setBackgroundColor(getResources ().getColor(R.color.tab_indicator));
				accountant_text.setBackgroundColor(getResources ().getColor(R.color.white));
				business_text.setBackgroundColor(getResources ().getColor(R.color.white));
				personal_text.setTextColor (getResources ().getColor (R.color.white));
				business_text.setTextColor (getResources ().getColor (R.color.setting_text));
				accountant_text.setTextColor (getResources ().getColor (R.color.setting_text));
				free.setVisibility(View.VISIBLE);
				basic.setVisibility(View.VISIBLE);
				pro.setVisibility(View.VISIBLE);
				plus.setVisibility(View.VISIBLE);

				free.setTextColor(getResources ().getColor(R.color.white));
				sign_up_layout.setVisibility(View.VISIBLE);
				relative_signup.setVisibility(View.GONE);
				basic.setTextColor(getResources ().getColor(R.color.tab_text));
				plus.setTextColor(getResources ().getColor(R.color.tab_text));
				pro.setTextColor(getResources ().getColor(R.color.tab_text));

				free.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imm.showSoftInput (mUserField2, InputMethodManager.SHOW_IMPLICIT);
						imm.showSoftInput(mPasswordField2, InputMethodManager.SHOW_IMPLICIT);
						sign_up_layout.setVisibility(View.VISIBLE);

						free.setTextColor(getResources ().getColor(R.color.white));
						basic.setTextColor(getResources ().getColor(R.color.tab_text));
						plus.setTextColor(getResources ().getColor(R.color.tab_text));
						pro.setTextColor(getResources ().getColor(R.color.tab_text));
						relative_signup.setVisibility(View.GONE);
					}
				});


				basic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imm.hideSoftInputFromWindow (mUserField2.getWindowToken (), 0);
						imm.hideSoftInputFromWindow (mPasswordField2.getWindowToken (), 0);
						sign_up_layout.setVisibility(View.GONE);
						relative_signup.setVisibility(View.VISIBLE);

						basic.setTextColor(getResources ().getColor(R.color.white));
						TextView title=(TextView)findViewById(R.id.title);
						TextView amount=(TextView)findViewById(R.id.amount);
						TextView advertisement=(TextView)findViewById(R.id.advertisement);
						TextView reciept=(TextView)findViewById(R.id.reciept);
						TextView storage=(TextView)findViewById(R.id.storage);
						TextView approx=(TextView)findViewById(R.id.approx);
						TextView currency=(TextView)findViewById(R.id.currency);
						TextView new_field=(TextView)findViewById(R.id.new_field);
						TextView report=(TextView)findViewById(R.id.report);
						// These handlers also clear the last row. Only the business Pro and
						// accountant Pro texts fill that row.
						TextView last=(TextView)findViewById(R.id.last);


						title.setText ("Basic");
						amount.setText ("$9.99/year");
						advertisement.setText ("No Advertisement");
						reciept.setText ("Calender/Gallery View");
						storage.setText ("Black & white Reciept");
						approx.setText ("500 MB Storage");
						currency.setText ("1 Personal Account");
						new_field.setText ("Pull Bank Transaction (30 days trial)");
						report.setText ("");
						last.setText ("");

						free.setTextColor(getResources ().getColor(R.color.tab_text));

						plus.setTextColor(getResources ().getColor(R.color.tab_text));
						pro.setTextColor(getResources ().getColor(R.color.tab_text));
						continueDismissView.setOnClickListener (new View.OnClickListener () {
							@Override
							public void onClick (View view) {
								basic.setTextColor(getResources ().getColor(R.color.tab_text));
								free.setTextColor(getResources ().getColor(R.color.white));
								sign_up_layout.setVisibility(View.VISIBLE);
								relative_signup.setVisibility(View.GONE);
							}
						});

					}
				});

				plus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imm.hideSoftInputFromWindow (mUserField2.getWindowToken (), 0);
						imm.hideSoftInputFromWindow (mPasswordField2.getWindowToken (), 0);
						sign_up_layout.setVisibility(View.GONE);
						relative_signup.setVisibility(View.VISIBLE);
						plus.setTextColor(getResources ().getColor(R.color.white));

						TextView title=(TextView)findViewById(R.id.title);
						TextView amount=(TextView)findViewById(R.id.amount);
						TextView advertisement=(TextView)findViewById(R.id.advertisement);
						TextView reciept=(TextView)findViewById(R.id.reciept);
						TextView storage=(TextView)findViewById(R.id.storage);
						TextView approx=(TextView)findViewById(R.id.approx);
						TextView currency=(TextView)findViewById(R.id.currency);
						TextView new_field=(TextView)findViewById(R.id.new_field);
						TextView report=(TextView)findViewById(R.id.report);
						TextView last=(TextView)findViewById(R.id.last);



						title.setText ("Plus");
						amount.setText ("$4.99/month");
						advertisement.setText ("Color Reciept");
						reciept.setText ("1GB Storage");
						storage.setText ("3 Business Accounts");
						approx.setText ("Google Drive Backup");
						currency.setText ("Income Report/Business Logo");
						new_field.setText ("Pull Bank Transaction");
						report.setText ("MultiBusiness/Personal accounts");
						last.setText ("");

						free.setTextColor(getResources ().getColor(R.color.tab_text));

						basic.setTextColor(getResources ().getColor(R.color.tab_text));
						pro.setTextColor(getResources ().getColor(R.color.tab_text));
						continueDismissView.setOnClickListener (new View.OnClickListener () {
							@Override
							public void onClick (View view) {
								plus.setTextColor(getResources ().getColor(R.color.tab_text));

								free.setTextColor(getResources ().getColor(R.color.white));
								sign_up_layout.setVisibility(View.VISIBLE);
								relative_signup.setVisibility(View.GONE);


							}
						});
					}
				});

				pro.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imm.hideSoftInputFromWindow (mUserField2.getWindowToken (), 0);
						imm.hideSoftInputFromWindow (mPasswordField2.getWindowToken (), 0);
						sign_up_layout.setVisibility(View.GONE);
						relative_signup.setVisibility(View.VISIBLE);
						pro.setTextColor(getResources ().getColor(R.color.white));

						TextView title=(TextView)findViewById(R.id.title);
						TextView amount=(TextView)findViewById(R.id.amount);
						TextView advertisement=(TextView)findViewById(R.id.advertisement);
						TextView reciept=(TextView)findViewById(R.id.reciept);
						TextView storage=(TextView)findViewById(R.id.storage);
						TextView approx=(TextView)findViewById(R.id.approx);
						TextView currency=(TextView)findViewById(R.id.currency);
						TextView new_field=(TextView)findViewById(R.id.new_field);
						TextView report=(TextView)findViewById(R.id.report);
						TextView last=(TextView)findViewById(R.id.last);

						title.setText ("Pro");
						amount.setText ("$14.99/month");
						advertisement.setText ("Unlimited Accounts");
						reciept.setText ("Unlimited Storage");
						storage.setText ("Profit and Loss Report");
						approx.setText ("Tax and Date Extraction");
						currency.setText ("Automatic Exchange Rate");
						new_field.setText ("Pull Bank Transaction");
						report.setText ("Multiple Currency Support");
						last.setText ("");

						free.setTextColor(getResources ().getColor(R.color.tab_text));
						plus.setTextColor(getResources ().getColor(R.color.tab_text));
						basic.setTextColor(getResources ().getColor(R.color.tab_text));
						continueDismissView.setOnClickListener (new View.OnClickListener () {
							@Override
							public void onClick (View view) {
								pro.setTextColor(getResources ().getColor(R.color.tab_text));

								free.setTextColor(getResources ().getColor(R.color.white));
								sign_up_layout.setVisibility(View.VISIBLE);
								relative_signup.setVisibility(View.GONE);


							}
						});
					}
				});
			}
		});

		// Business tab: all four plan buttons are visible with business pricing. free keeps
		// whichever listener was set last, because this handler does not replace it.
		business_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				catagory=business_text.getText ().toString ();
				business_text.setBackgroundColor(getResources ().getColor(R.color.tab_indicator));
				personal_text.setBackgroundColor(getResources ().getColor(R.color.white));
				accountant_text.setBackgroundColor(getResources ().getColor(R.color.white));
				business_text.setTextColor (getResources ().getColor (R.color.white));
				personal_text.setTextColor (getResources ().getColor (R.color.setting_text));
				accountant_text.setTextColor (getResources ().getColor (R.color.setting_text));
				free.setVisibility(View.VISIBLE);
				basic.setVisibility(View.VISIBLE);
				pro.setVisibility(View.VISIBLE);
				plus.setVisibility(View.VISIBLE);

				free.setTextColor(getResources ().getColor(R.color.white));
				sign_up_layout.setVisibility(View.VISIBLE);
				relative_signup.setVisibility(View.GONE);
				basic.setTextColor(getResources ().getColor(R.color.tab_text));
				plus.setTextColor(getResources ().getColor(R.color.tab_text));
				pro.setTextColor(getResources ().getColor(R.color.tab_text));

				basic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imm.hideSoftInputFromWindow (mUserField2.getWindowToken (), 0);
						imm.hideSoftInputFromWindow (mPasswordField2.getWindowToken (), 0);
						sign_up_layout.setVisibility(View.GONE);
						relative_signup.setVisibility(View.VISIBLE);

						basic.setTextColor(getResources ().getColor(R.color.white));
						TextView title=(TextView)findViewById(R.id.title);
						TextView amount=(TextView)findViewById(R.id.amount);
						TextView advertisement=(TextView)findViewById(R.id.advertisement);
						TextView reciept=(TextView)findViewById(R.id.reciept);
						TextView storage=(TextView)findViewById(R.id.storage);
						TextView approx=(TextView)findViewById(R.id.approx);
						TextView currency=(TextView)findViewById(R.id.currency);
						TextView new_field=(TextView)findViewById(R.id.new_field);
						TextView report=(TextView)findViewById(R.id.report);
						TextView last=(TextView)findViewById(R.id.last);

						title.setText ("Basic");
						amount.setText ("$9.99/year");
						advertisement.setText ("No Advertisement");
						reciept.setText ("Calender/Gallery View");
						storage.setText ("Black & white Reciept");
						approx.setText ("500MB Storage");
						currency.setText ("1 Employee ($4.99 per month)");
						new_field.setText ("Pull Bank Transaction (30 days trial)");
						report.setText ("");
						last.setText ("");

						free.setTextColor(getResources ().getColor(R.color.tab_text));
						plus.setTextColor(getResources ().getColor(R.color.tab_text));
						pro.setTextColor(getResources ().getColor(R.color.tab_text));
						continueDismissView.setOnClickListener (new View.OnClickListener () {
							@Override
							public void onClick (View view) {
								basic.setTextColor(getResources ().getColor(R.color.tab_text));
								free.setTextColor(getResources ().getColor(R.color.white));
								sign_up_layout.setVisibility(View.VISIBLE);
								relative_signup.setVisibility(View.GONE);
							}
						});

					}
				});

				plus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imm.hideSoftInputFromWindow (mUserField2.getWindowToken (), 0);
						imm.hideSoftInputFromWindow (mPasswordField2.getWindowToken (), 0);
						sign_up_layout.setVisibility(View.GONE);
						relative_signup.setVisibility(View.VISIBLE);
						plus.setTextColor(getResources ().getColor(R.color.white));

						TextView title=(TextView)findViewById(R.id.title);
						TextView amount=(TextView)findViewById(R.id.amount);
						TextView advertisement=(TextView)findViewById(R.id.advertisement);
						TextView reciept=(TextView)findViewById(R.id.reciept);
						TextView storage=(TextView)findViewById(R.id.storage);
						TextView approx=(TextView)findViewById(R.id.approx);
						TextView currency=(TextView)findViewById(R.id.currency);
						TextView new_field=(TextView)findViewById(R.id.new_field);
						TextView report=(TextView)findViewById(R.id.report);
						TextView last=(TextView)findViewById(R.id.last);



						title.setText ("Plus");
						amount.setText ("$9.99/month");
						advertisement.setText ("Color Reciept");
						reciept.setText ("25 GB Storage");
						storage.setText ("($4.99 per employee per month)");
						approx.setText ("Google Drive Backup");
						currency.setText ("Income Report/Business Logo");
						new_field.setText ("Pull Bank Transaction");
						report.setText ("MultiBusiness/Personal accounts");
						last.setText ("");

						free.setTextColor(getResources ().getColor(R.color.tab_text));

						basic.setTextColor(getResources ().getColor(R.color.tab_text));
						pro.setTextColor(getResources ().getColor(R.color.tab_text));
						continueDismissView.setOnClickListener (new View.OnClickListener () {
							@Override
							public void onClick (View view) {
								plus.setTextColor(getResources ().getColor(R.color.tab_text));

								free.setTextColor(getResources ().getColor(R.color.white));
								sign_up_layout.setVisibility(View.VISIBLE);
								relative_signup.setVisibility(View.GONE);


							}
						});
					}
				});

				pro.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imm.hideSoftInputFromWindow (mUserField2.getWindowToken (), 0);
						imm.hideSoftInputFromWindow (mPasswordField2.getWindowToken (), 0);
						sign_up_layout.setVisibility(View.GONE);
						relative_signup.setVisibility(View.VISIBLE);
						pro.setTextColor(getResources ().getColor(R.color.white));

						TextView title=(TextView)findViewById(R.id.title);
						TextView amount=(TextView)findViewById(R.id.amount);
						TextView advertisement=(TextView)findViewById(R.id.advertisement);
						TextView reciept=(TextView)findViewById(R.id.reciept);
						TextView storage=(TextView)findViewById(R.id.storage);
						TextView approx=(TextView)findViewById(R.id.approx);
						TextView currency=(TextView)findViewById(R.id.currency);
						TextView new_field=(TextView)findViewById(R.id.new_field);
						TextView report=(TextView)findViewById(R.id.report);
						TextView last=(TextView)findViewById(R.id.last);




						title.setText ("Pro");
						amount.setText ("$49.99/month");
						advertisement.setText ("Unlimited Storage");
						reciept.setText ("($7.99 per employee per month)");
						storage.setText ("Profit and Loss Report");
						approx.setText ("Tax and Date Extraction");
						currency.setText ("Automatic Exchange Rate");
						new_field.setText ("Pull Bank Transaction");
						report.setText ("Multiple Currency Support");
						last.setText ("Business Logo in Report ");

						free.setTextColor(getResources ().getColor(R.color.tab_text));
						plus.setTextColor(getResources ().getColor(R.color.tab_text));
						basic.setTextColor(getResources ().getColor(R.color.tab_text));
						continueDismissView.setOnClickListener (new View.OnClickListener () {
							@Override
							public void onClick (View view) {
								pro.setTextColor(getResources ().getColor(R.color.tab_text));

								free.setTextColor(getResources ().getColor(R.color.white));
								sign_up_layout.setVisibility(View.VISIBLE);
								relative_signup.setVisibility(View.GONE);


							}
						});

					}
				});
			}
		});

		// The accountant tab hides basic, leaving only free, plus and pro. Like the business tab,
		// it leaves free's listener as it was.
		accountant_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				catagory=accountant_text.getText ().toString ();
				accountant_text.setBackgroundColor(getResources ().getColor(R.color.tab_indicator));
				personal_text.setBackgroundColor(getResources ().getColor(R.color.white));
				business_text.setBackgroundColor(getResources ().getColor(R.color.white));
				accountant_text.setTextColor (getResources ().getColor (R.color.white));
				personal_text.setTextColor (getResources ().getColor (R.color.setting_text));
				business_text.setTextColor (getResources ().getColor (R.color.setting_text));
				free.setVisibility(View.VISIBLE);
				basic.setVisibility(View.GONE);
				pro.setVisibility(View.VISIBLE);
				plus.setVisibility(View.VISIBLE);

				free.setTextColor(getResources ().getColor(R.color.white));
				sign_up_layout.setVisibility(View.VISIBLE);
				relative_signup.setVisibility(View.GONE);
				plus.setTextColor(getResources ().getColor(R.color.tab_text));
				basic.setTextColor(getResources ().getColor(R.color.tab_text));
				pro.setTextColor(getResources ().getColor(R.color.tab_text));

				plus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imm.hideSoftInputFromWindow (mUserField2.getWindowToken (), 0);
						imm.hideSoftInputFromWindow (mPasswordField2.getWindowToken (), 0);
						sign_up_layout.setVisibility(View.GONE);
						relative_signup.setVisibility(View.VISIBLE);
						pro.setTextColor(getResources ().getColor(R.color.tab_text));

						TextView title=(TextView)findViewById(R.id.title);
						TextView amount=(TextView)findViewById(R.id.amount);
						TextView advertisement=(TextView)findViewById(R.id.advertisement);
						TextView reciept=(TextView)findViewById(R.id.reciept);
						TextView storage=(TextView)findViewById(R.id.storage);
						TextView approx=(TextView)findViewById(R.id.approx);
						TextView currency=(TextView)findViewById(R.id.currency);
						TextView new_field=(TextView)findViewById(R.id.new_field);
						TextView report=(TextView)findViewById(R.id.report);
						TextView last=(TextView)findViewById(R.id.last);

						title.setText ("Plus");
						amount.setText ("$11.99/month");
						advertisement.setText ("No - Advertisement");
						reciept.setText ("Color Receipts");
						storage.setText ("Unlimited Clients");
						approx.setText ("25GB Storage/1 Million Receipt");
						currency.setText ("Pull Bank Transaction");
						new_field.setText ("OCR (Intermediate)");
						last.setText ("");
						report.setText ("");

						free.setTextColor(getResources ().getColor(R.color.tab_text));
						basic.setTextColor(getResources ().getColor(R.color.tab_text));
						plus.setTextColor(getResources ().getColor(R.color.white));
						continueDismissView.setOnClickListener (new View.OnClickListener () {
							@Override
							public void onClick (View view) {
								pro.setTextColor(getResources ().getColor(R.color.tab_text));
								plus.setTextColor(getResources ().getColor(R.color.tab_text));
								free.setTextColor(getResources ().getColor(R.color.white));
								sign_up_layout.setVisibility(View.VISIBLE);
								relative_signup.setVisibility(View.GONE);


							}
						});
					}
				});

				pro.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imm.hideSoftInputFromWindow (mUserField2.getWindowToken (), 0);
						imm.hideSoftInputFromWindow (mPasswordField2.getWindowToken (), 0);
						sign_up_layout.setVisibility(View.GONE);
						relative_signup.setVisibility(View.VISIBLE);
						pro.setTextColor(getResources ().getColor(R.color.white));

						TextView title=(TextView)findViewById(R.id.title);
						TextView amount=(TextView)findViewById(R.id.amount);
						TextView advertisement=(TextView)findViewById(R.id.advertisement);
						TextView reciept=(TextView)findViewById(R.id.reciept);
						TextView storage=(TextView)findViewById(R.id.storage);
						TextView approx=(TextView)findViewById(R.id.approx);
						TextView currency=(TextView)findViewById(R.id.currency);
						TextView new_field=(TextView)findViewById(R.id.new_field);
						TextView report=(TextView)findViewById(R.id.report);
						TextView last=(TextView)findViewById(R.id.last);

						title.setText ("Pro");
						amount.setText ("$99.00/month");
						advertisement.setText ("No - Advertisement");
						reciept.setText ("Color Receipts");
						storage.setText ("Unlimited clients ($14.99 per Client per month)");
						approx.setText ("Unlimited Storage/Receipts");
						currency.setText ("Pull Bank Transaction");
						new_field.setText ("Multiple Currency Support");
						report.setText ("OCR (Advanced)");
						last.setText ("Profit & Loss Report");



						free.setTextColor(getResources ().getColor(R.color.tab_text));
						basic.setTextColor(getResources ().getColor(R.color.tab_text));
						plus.setTextColor(getResources ().getColor(R.color.tab_text));
						continueDismissView.setOnClickListener (new View.OnClickListener () {
							@Override
							public void onClick (View view) {
								pro.setTextColor(getResources ().getColor(R.color.tab_text));

								free.setTextColor(getResources ().getColor(R.color.white));
								sign_up_layout.setVisibility(View.VISIBLE);
								relative_signup.setVisibility(View.GONE);


							}
						});
					}
				});
			}
		});




		// First watcher on the email field. Every change runs email_checker, which updates the
		// field's icon and background.
		mUserField2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				email_checker(s.toString());
			}
		});

		Button mSignInButton = (Button) findViewById(R.id.Button01);
		mSignInButton.setOnClickListener(new View.OnClickListener()
		{
			// Email sign-up does no network call here. It validates the form and passes the
			// credentials on to the next screen.
			public void onClick(View v)
			{
				// The email is lowercased before validation and before it is passed on. The
				// password is used exactly as typed.
				final String username = mUserField2.getText().toString().toLowerCase();
				String password= mPasswordField2.getText().toString();

				// On failure, validation fills mErrorMessage, which the Snackbar below shows.
				if (doSignUpValidation(username,password))
				{
					// the profile page fills its referral field from this and sends it with the profile
					if (referalCode.isChecked())
						getSharedPreferences("Settings", MODE_PRIVATE).edit().putString("referCodeReceived", edit_referCode.getText().toString().trim()).commit();
					// Extras are read by key, so these strings, including the "userEamil"
					// spelling, form the contract with SignupRoleChooser.
					Intent obj = new Intent(SignupActivity.this, SignupRoleChooser.class);
					obj.putExtra("userEamil", username);
					obj.putExtra("userPassword", password);
					// username carries the name field's text, separate from the lowercased email.
					obj.putExtra("username",musername.getText ().toString ());
					startActivity(obj);
					// finish removes this screen from the back stack before the slide animation is
					// applied.
					finish();
					overridePendingTransition ( R.anim.slide_in_right, R.anim.slide_out_left );
				}
				else
				{
					Snackbar snackbar = Snackbar
							.make(coordinatorLayout, mErrorMessage, Snackbar.LENGTH_LONG);

					// Changing message text color
					View sbView = snackbar.getView();
					TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
					// The error Snackbar shows red text on a white background. Its text view is
					// found by R.id.snackbar_text.
					textView.setTextColor(Color.RED);

					sbView.setBackgroundColor(Color.WHITE);
					snackbar.show();
				}
			}
		});

		// The strength label is recalculated after every change to the password.
		mPasswordField2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				calculateStrength(s.toString());
			}
		});

		// The referral card is visible only while the box is checked. The sign-up button and
		// doSignUpValidation check the box too, so text in a hidden card is ignored.
		referalCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged ( CompoundButton compoundButton, boolean b) {
				if(b){
					referalCodeReceived.setVisibility(View.VISIBLE);
				}else{
					referalCodeReceived.setVisibility(View.GONE);
				}
			}
		});


		// Both links come from one base URL resource. The "expense-manager-mobile/" segment is
		// removed and "terms-of-service" or "privacy-policy" is appended, so the links depend on
		// that segment's position in the resource.
		String baseUrl =getResources ().getString (R.string.numreceipt_base_url);
		String baseUrl1= getResources ().getString (R.string.numreceipt_base_url);
		baseUrl = baseUrl.replace ("expense-manager-mobile/", "");
		baseUrl1 = baseUrl1.replace ("expense-manager-mobile/", "");
		baseUrl = baseUrl + "terms-of-service";
		baseUrl1 = baseUrl1 + "privacy-policy";
		// Html.fromHtml turns the two anchors into URL spans, and the LinkMovementMethod set just
		// after makes them open when tapped.
		String textViewText ="By clicking Sign Up, you agree to the Examplesoft’s"  + "<a style=\"color: #ffffff\" href=\"" + baseUrl + "\"> Terms of Service</a>" + " and " + "<a style=\"color: #ffffff\" href=\"" + baseUrl1 + "\">Privacy Policy</a>";
		TextView txtterm = (TextView) findViewById(R.id.terms);
		txtterm.setMovementMethod(LinkMovementMethod.getInstance());
		txtterm.setText(Html.fromHtml(textViewText));


		String possibleGmail = null;

		// If the device lists any accounts, the first one's name becomes a candidate for
		// prefilling the email field.
		android.accounts.AccountManager accountManager = AccountManager.get(this.getBaseContext());
		Account[] accounts = accountManager.getAccounts();
		if (accounts.length > 0) {
			possibleGmail =accounts[0].name;
		}

		settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Prefill happens only while isfirsttime is true and a non-empty account name exists.
		// isfirsttime is cleared only after a prefill, so a device with no accounts checks again
		// on each visit.
		if(settings.getBoolean("isfirsttime",true))
		{
			if (possibleGmail != null && !possibleGmail.equals(""))
			{
				mUserField2.setText(possibleGmail.toLowerCase ());
				editor.putBoolean("isfirsttime",false);
				editor.commit();
				mUserField2.requestFocus ();
			}
		}
		else
		{
			mUserField2.clearFocus ();
		}

		mUserField2.addTextChangedListener (new TextWatcher () {
			@Override
			public void beforeTextChanged (CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count) {

			}
			@Override
			public void afterTextChanged (Editable s) {
				String str = mUserField2.getText ().toString ();
				if (str.contains (" "))
				{
					String str1 = str.replaceAll("\\s+","");
					mUserField2.setText (str1);

					try
					{
						// setText puts the caret at the start, so it is moved back to the end. Any
						// exception from setSelection is ignored.
						if(mUserField2.getText().toString().trim ().length() > 0)
							mUserField2.setSelection(mUserField2.getText().length());
					}
					catch (Exception ex) {}
				}
			}
		});


		// This is the same view as mPasswordField2 (id editText4), so this call sets the masked
		// text input type on the password field.
		final EditText password1= (EditText)findViewById(R.id.editText4);
		password1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		final TextWatcher password_watcher = new TextWatcher()
		{
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void afterTextChanged(Editable s) {}
		};

		View mSignButton = findViewById(R.id.gotoSignin);
		mSignButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(!isbuttonclicked)
				{
					isbuttonclicked=true;
					Intent obj = new Intent(SignupActivity.this, MainActivity.class);
					startActivity(obj);
					finish();
					overridePendingTransition ( R.anim.slide_in_left, R.anim.slide_out_right );
				}
			}
		});

		View sign_tex=findViewById(R.id.goto_login);
		sign_tex.setOnClickListener(new View.OnClickListener()
		{
			// Both secondary sign-in links route through gotoSignin's click, so they share its
			// isbuttonclicked guard.
			public void onClick(View v)
			{
				findViewById(R.id.gotoSignin).performClick ();
			}
		});

		findViewById (R.id.goto_Sign_in).setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View view) {
				findViewById (R.id.gotoSignin).performClick ();
			}
		});

	}

	//gmailcodes
	@Override
	protected void onActivityResult (int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult (requestCode, resultCode, data);
		// Only the Google sign-in request is handled. Every result code, including a cancelled
		// one, goes through the Google task parsing, where a failure surfaces as ApiException.
		if(requestCode==1001){
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent (data);
			handleSignInResult (task);
		}
	}

	/**
	 * Turns a finished Google sign-in into a server request using the account email and a fixed
	 * password constant. The credentials are saved to "Settings" before the request starts. An
	 * ApiException is swallowed, leaving the screen unchanged, and a null account sends nothing.
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			GoogleSignInAccount account = completedTask.getResult (ApiException.class);

			if(account!=null){
				// Unlike the trial path, this formatter has no explicit locale. Only its time zone
				// is used, so the device's default zone ID is sent.
				SimpleDateFormat sdf= new SimpleDateFormat("Z");
				sdf.format(new Date(System.currentTimeMillis()));
				TimeZone timeZone = sdf.getTimeZone();
				String tmzone = timeZone.getID ();
				// Set before execute so that onPreExecute hides signup_page1 rather than the email
				// page.
				socialMediaLogin ="google";
				String email = account.getEmail ();
				// Same body shape as the trial request, without age and sex.
				String userdetails="userId="+URLEncoder.encode(email)+"&password="+URLEncoder.encode("<SOCIAL_LOGIN_PASSWORD>")+"&defaultTimeZone="+URLEncoder.encode(tmzone)+"&rolename="+"Indivitual";
				settings = getSharedPreferences ("Settings", 0);
				SharedPreferences.Editor editor = settings.edit ();
				editor.putString("username",email);
				editor.putString("password","<SOCIAL_LOGIN_PASSWORD>");
				editor.commit();
				new ServerResponse().execute("1",userdetails,"loginstatus");
			}

		} catch (ApiException e) {

		}

	}

	/**
	 * Returns true only when every check passes. Empty fields stop at one message. Otherwise the
	 * email format, password length, password characters and optional referral code are each
	 * checked, with messages joined by newlines and the bad fields' backgrounds turned red.
	 */
	public boolean doSignUpValidation(String username,String password)
	{
		boolean returnStatus = true;
		// Reset first, so a message left by email_checker or an earlier attempt does not leak into
		// this result.
		mErrorMessage = "";
		mUserField2.setBackgroundResource(R.drawable.edit_text_holo_light);
		mPasswordField2.setBackgroundResource(R.drawable.edit_text_holo_light);

		// The "UserId/" or "PassWord/" piece of the resource text is removed for whichever field
		// is filled. For example, email typed and password empty removes "UserId/".
		if(username.equals("")||password.equals(""))
		{
			mErrorMessage = getResources().getString(R.string.error_signup);

			if(username.equals(""))
			{
				mUserField2.setBackgroundResource(R.drawable.textfield_activated_holo_light_red);
			}
			else
			{
				mErrorMessage = mErrorMessage.replace("UserId/", "");
			}
			if(password.equals(""))
			{
				mPasswordField2.setBackgroundResource(R.drawable.textfield_activated_holo_light_red);
			}
			else
			{
				mErrorMessage = mErrorMessage.replace("PassWord/", "");
			}
			returnStatus = false;
		}
		else
		{
			// The email and password checks both run, so both messages can appear, the second
			// after a newline.
			if (!ValidateEmail(username))
			{
				mUserField2.setBackgroundResource(R.drawable.textfield_activated_holo_light_red);
				mErrorMessage = mErrorMessage+getResources().getString(R.string.error_signup_invalidEmail);
				returnStatus = false;
			}

			// Length is checked first, so Validatepassword sees only passwords of 8 or more
			// characters. It then fails on a character outside its set or a length over 25, and
			// both cases get the allowed-characters message.
			if (password.length()< 8 )
			{
				if(mErrorMessage.equals(""))
					mErrorMessage = mErrorMessage+getResources().getString(R.string.error_signup_atleast8characters);
				else
					mErrorMessage = mErrorMessage+"\n"+ getResources().getString(R.string.error_signup_atleast8characters);
				returnStatus = false;
			} else {
				if (!Validatepassword(password)) {
					if (mErrorMessage.equals(""))
						mErrorMessage = mErrorMessage + "Only  ! @ # $ % ^ _ & * - ( )  are  allowed in password";
					else
						mErrorMessage = mErrorMessage + "\nOnly  ! @ # $ % ^ _ & * - ( )  are  allowed in password";
					returnStatus = false;
				}
			}

			// An empty code is accepted. Any length other than 8 fails and replaces all earlier
			// messages with the referral error: "AB12CD" (6 characters) fails, and "AB12CD34"
			// passes.
			if(referalCode.isChecked()){
				String referCode = edit_referCode.getText().toString().trim();
				if(referCode.length() != 0 && referCode.length() != 8){
					returnStatus = false;
					mErrorMessage = "Invalid referal code";
				}
			}

		}
		return returnStatus;
	}

	public boolean ValidateEmail(String email)
	{
		String emailExpression;
		emailExpression = "^[a-zA-Z0-9_\\+-]+(\\.[a-zA-Z0-9_\\+-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.([a-zA-Z]{2,4})$";
		Pattern pattern = Pattern.compile(emailExpression);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Whole-string match of 8 to 25 characters from letters, digits and !@#$%^&*()_-, where the
	 * trailing hyphen in the class is literal. "Pass_word1" matches, and "pass word1" fails on the
	 * space.
	 */
	public boolean Validatepassword(String password1)
	{
		String emailExpression;
		emailExpression = "^[A-Za-z0-9!@#$%^&*()_-]{8,25}$";
		Pattern pattern = Pattern.compile(emailExpression);
		Matcher matcher = pattern.matcher(password1);
		return matcher.matches();
	}


	/**
	 * Back leads to MainActivity. It is started, this screen is finished and the slide animation
	 * applied before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(SignupActivity.this, MainActivity.class);
		startActivity(i);
		finish ();

		overridePendingTransition ( R.anim.slide_in_left, R.anim.slide_out_right );
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Compares by identity with this instance's views. If a newer SignupActivity has already
		// stored its own views in these static fields, they are left alone.
		if (dashbaordbackground == findViewById(R.id.backgroundimage)) {
			dashbaordbackground = null;
		}
		if (pb == findViewById(R.id.progressBar1)) {
			pb = null;
		}
		super.onDestroy();
	}

	/**
	 * Runs one server request with parameters [request number for Global, form body, status key].
	 * The request number is returned from doInBackground and parsed again in onPostExecute. The
	 * outcome travels through the outer fields mResponseStatus and message, not through the return
	 * value.
	 */
	public class ServerResponse extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute ( )
		{

			InputMethodManager imm = (InputMethodManager)getSystemService( INPUT_METHOD_SERVICE);
			if (imm != null )
			{
				try {
					// getCurrentFocus can return null, and the exception that follows is caught
					// and logged.
					imm.hideSoftInputFromWindow (getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				catch (Exception e) {
					e.printStackTrace ();
				}
			}

			// Hides the page the request started from: page 1 for Google, page 2 otherwise.
			// onPostExecute re-shows one page based on the same field.
			if(!socialMediaLogin.equals("")){
				LinearLayout layoutpage2=(LinearLayout)findViewById (R.id.signup_page1);
				layoutpage2.setVisibility (View.GONE);
			}else {
				LinearLayout layoutpage2=(LinearLayout)findViewById (R.id.signup_page2);
				layoutpage2.setVisibility (View.GONE);
			}
			// Background image, overlay and progress bar cover the screen while the request runs.
			dashbaordbackground.setVisibility(View.VISIBLE);
			relative_value.setVisibility(View.VISIBLE);
			pb.setVisibility(View.VISIBLE);
			getSupportActionBar().hide();
			super.onPreExecute ( );
		}

		@Override
		protected String doInBackground (String... signupResponse)
		{

			// Reset so that a failed or unparsable reply reports failure.
			mResponseStatus = false;
			String serverResponse = "";
			try
			{
				// Blocking call through Global, made off the UI thread. The first argument is
				// parsed as an int, so it must be a decimal string.
				serverResponse = Global.makeServerCallJsonResponse(Integer.parseInt(signupResponse[0]),signupResponse[1]); // does request to server and gets response
				// Every value is read from the nested "response" object. A missing object or key
				// throws JSONException, which the catch handles.
				JSONObject jsonObj = (new JSONObject(serverResponse)).getJSONObject("response");
				// expected format: {"response": {"message": "...", "loginstatus": "0"}}
				if (jsonObj.getString(signupResponse[2]).equals("1"))
				{
					mResponseStatus = true;
				}
				else
					mResponseStatus = false;
				message=jsonObj.getString("message");
			}
			catch (Exception e)
			{
				// On any failure the raw reply becomes the message shown to the user; it is empty
				// when the call itself threw.
				message=serverResponse;
				e.printStackTrace();
			}
			// Returned unchanged so that onPostExecute can branch on it.
			return signupResponse[0];
		}

		@Override
		protected void onPostExecute(String isLogin)
		{

			int serverResponseCode=Integer.parseInt(isLogin);
			// Both callers in this class pass "1", so this branch handles every reply they start.
			if(1==serverResponseCode)
			{
				if (dashbaordbackground != null)
					dashbaordbackground.setVisibility(View.GONE);
				relative_value.setVisibility(View.GONE);
				if (pb != null)
					pb.setVisibility(View.GONE);
				// The reply message is shown in the red-on-white Snackbar whether or not the
				// request succeeded.
				Snackbar snackbar = Snackbar
						.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);

				// Changing message text color
				View sbView = snackbar.getView();
				TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
				textView.setTextColor(Color.RED);

				sbView.setBackgroundColor(Color.WHITE);
				snackbar.show();

				// On success a toast repeats the message, MainActivity is started and this screen
				// is finished. The preference writes below still run in this call after finish.
				if(mResponseStatus)
				{
					Toast.makeText(SignupActivity.this, message,
							Toast.LENGTH_SHORT).show();

					issignupsuccess=true;

					Intent obj = new Intent(SignupActivity.this, MainActivity.class);
					startActivity(obj);
					finish();

					SharedPreferences.Editor editor = settings.edit();

					// The typed email and a blank password are stored only when socialMediaLogin
					// is empty and isTrialAccount is false. The trial and Google paths both fail
					// this test, so the credentials they saved before the request stay in place.
					if(socialMediaLogin.equals("") && !settings.getBoolean("isTrialAccount", false)){
						editor.putString("username",mUserField2.getText ().toString ());
						editor.putString("password","");

						editor.putBoolean("isTrialAccount", false);
					}

					// Every successful request resets appOpenCount to 0 and sets isTour.
					editor.putInt("appOpenCount", 0);
					editor.putBoolean("isTour", true);
					// the no-sign-up trial keeps its start date for the 7-day rule
					if(!settings.getString("nosignupuserDate", "").equals("") && !socialMediaLogin.equals("")){
						// Cleared only when the success came from Google sign-in. This check runs
						// before socialMediaLogin is reset below.
						editor.putString("nosignupuserDate", "");
					}
					editor.commit();
					// Cleared on success, so the page check after this block re-shows
					// signup_page2. After a failed Google request the field is still set, and
					// signup_page1 comes back instead.
					socialMediaLogin="";
					overridePendingTransition ( R.anim.slide_in_right, R.anim.slide_out_left );

				}
				if(!socialMediaLogin.equals("")){
					LinearLayout layoutpage2=(LinearLayout)findViewById (R.id.signup_page1);
					layoutpage2.setVisibility (View.VISIBLE);
				}else {
					LinearLayout layoutpage2=(LinearLayout)findViewById (R.id.signup_page2);
					layoutpage2.setVisibility (View.VISIBLE);
				}
			}
		}
	}


	/**
	 * Maps the password to a label. Length 0–4 is WEAK and 5–7 is MEDIUM. Length 8 or more is
	 * STRONG only with a digit, a lower-case and an upper-case letter, one of !@#$%^&*()_- and no
	 * whitespace; otherwise the label is cleared. For example, "abcdefgh" gets no label,
	 * "Abcdef1!" gets STRONG, and an empty field shows WEAK.
	 */
	private void calculateStrength(String s){

		int strength = 0; // no rating shown
		if(s.length() <= 4){
			strength = 1;  // weak
		}else  if (s.length() < 8){
			strength = 2;   //  medium
		}else if (s.matches("(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[!@#$%^&*()_-])(?=\\S+$).{8,}")) {
			// special character one upper case one number one lower case
			strength = 3;   // strong
		}
		if(strength==0){
			strong_password.setText ("");
		}
		if(strength==1){
			strong_password.setText ("WEAK");
			strong_password.setTextColor (
					getResources().getColor(R.color.red));
		}
		if(strength==2){
			strong_password.setText ("MEDIUM");

			strong_password.setTextColor (
					getResources().getColor(R.color.calenderview_orange));
		}
		if(strength==3){
			strong_password.setText (" STRONG");
			strong_password.setTextColor (
					getResources().getColor(R.color.green));
		}





	}
	/**
	 * Live email feedback on every keystroke. A match sets the crct1 icon and the normal
	 * underline; a mismatch sets the red underline, the wrng1 icon and the invalid-email message
	 * in mErrorMessage. The pattern must stay identical to ValidateEmail's, or the icon and the
	 * final check can disagree.
	 */
	private void email_checker(String s){
		String emailExpression;
		emailExpression = "^[a-zA-Z0-9_\\+-]+(\\.[a-zA-Z0-9_\\+-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.([a-zA-Z]{2,4})$";
		if(s.matches (emailExpression)){
			mUserField2.setCompoundDrawablesWithIntrinsicBounds (0,0,R.drawable.crct1,0);

			mUserField2.setBackgroundResource(R.drawable.textfield_activated_holo_light);
		}else {
			mErrorMessage = getResources().getString(R.string.error_signup_invalidEmail);
			mUserField2.setBackgroundResource(R.drawable.textfield_activated_holo_light_red);

			mUserField2.setCompoundDrawablesWithIntrinsicBounds (0,0,R.drawable.wrng1,0);

		}
	}

}
