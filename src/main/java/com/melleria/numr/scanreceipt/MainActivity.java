/*
 * Runs the sign-in screen: typed credentials, a Google or Facebook account, or credentials saved
 * in the Settings preferences each become a login request run by the ServerResponse task.
 * makeSignIn checks the fields and makes sure storage write access is granted, then
 * aftersuccessValidation starts the task. The task's background step parses the login JSON into
 * the public statics and into Settings. Its UI-thread step then starts many parallel data fetches,
 * compares app versions and hands over to the home screen through AfterGetPersimmisionOpenHOME.
 * The same task class also runs password-recovery and device-information calls, told apart by the
 * numeric call type in its first parameter, and SignUpProcess creates an account for a social
 * login the server rejected.
 */
package com.melleria.numr.scanreceipt;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.ImageRequest;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melleria.numr.Fcm.SharedPrefManager;
import com.melleria.numr.Permission.PermissionResultCallback;
import com.melleria.numr.Permission.PermissionUtils;
import com.melleria.numr.location.NewTrip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public statics hold the user profile, plan and terms data filled from the login response in
 * ServerResponse. They live for the whole process, so the values outlive this activity after it
 * finishes and hands over to the home screen.
 */
public class MainActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionResultCallback {
    public static boolean exceedsLimit;
    public static String firstName;
    public static String lastName;
    public static String gender;
    public static String mobilePhone = "";
    public static String designation;
    public static String workPhone;
    public static String businessName;
    public static String profilePicURL;
    public static String planType;
    public static String paymentRecurrence;
    public static String userXlsTemplateName;
    public static String businessLogoURL = "";
    public static String current;
    public static String plus;
    public static String free;
    public static String accountType;
    public static boolean disableGPS;
    public static boolean first_login_category_button;
    public static boolean first_login_category_key;
    /**
     * allowoffline is raised when the device is offline at automatic sign-in or after a successful
     * unlock, and cleared each time the form is built.
     */
    public static boolean allowoffline;
    public static boolean sExit;
    static ProgressBar pb;
    public static String pro;
    public static ArrayList<String> currencycode;
    public static String dashboardservercallresult;
    public static String reportservercallresult;
    public static String reportpdfcallresult;
    public static String[] occuptionarray;
    /**
     * isServerCallfailed guards against repeating the automatic sign-in. It is set before a login
     * attempt and cleared on reaching the home screen, or when going back while the form is
     * showing.
     */
    public static boolean isServerCallfailed;
    static ArrayList<String> currencysymbolId;
    public static boolean report_mail;
    /**
     * sUserPID is the server's user identifier from the last login and is sent as userPID with
     * most later calls.
     */
    public static String sUserPID = "";
    public static String termsversion = "";
    public static String comparetoshowalert = "";
    /**
     * loginresponse keeps the inner response object of the last successful login as text.
     */
    public static String loginresponse = "";
    public static String defaultterms = "";
    public static String defaulttermsprivacy = "";
    public static String datefortermsprivacyalert;
    public static String currentAccepted_terms = "";
    public static String Aftertwo_month_plusoneday;
    public static boolean showOffer = true;
    public static String trialDays = "";
    public static String unlimitedCategory = "no";
    /**
     * payment_mode holds the label of the default payment method, the part before ### in the
     * server's option value.
     */
    public static String payment_mode = "";
    public static String sales_tax = "0";
    /**
     * sUsername and sPassword carry the credentials from makeSignIn or a social login into
     * aftersuccessValidation, the error log and the account-creation dialog.
     */
    public static String sPassword = "";
    public static String sUsername = "";
    /**
     * sCookie is nulled whenever the form is built, so every visit to this screen starts from a
     * signed-out state.
     */
    public static String sCookie;
    public static String isUtilizedEmpTrail = "No";
    public static String accountantId = "";

    GoogleSignInClient mGoogleSignInClient;
    EditText mUserField1;
    EditText mPasswordField1;
    EditText mUserField2;
    LoginButton loginButton;
    FirebaseAnalytics firebaseAnalytics;
    CoordinatorLayout coordinatorLayout;
    private int progressStatus = 0;
    private Handler handler = new Handler();
    CallbackManager callbackManager;
    RelativeLayout relative_dash;
    /**
     * deviceinfo and signin keep the running device-info and login tasks so onDestroy can reach
     * their worker threads.
     */
    ServerResponse deviceinfo;
    ProgressDialog progressDialog;
    /**
     * mResponseStatus is written in doInBackground and read in onPostExecute; AsyncTask runs the
     * latter after the former finishes, so the value is seen in that order.
     */
    boolean mResponseStatus = false;
    ImageView dashbaordbackground = null;
    SharedPreferences mSettings = null;
    String mErrorMessage = "";
    ServerResponse signin;
    ImageView mCheckBox = null;
    ImageView mAgreeChechBox = null;
    String versionname = "empty";
    /**
     * settings and editor point at the same Settings file as mSettings; editor is shared by
     * onCreate and the background step of ServerResponse.
     */
    SharedPreferences settings = null;
    SharedPreferences.Editor editor = null;
    boolean isbuttonclicked = false;
    boolean isbuttonclickedappinfo = false;
    PermissionUtils permissionUtils;
    ArrayList<String> permissions = new ArrayList<>();
    String android_id = "";
    /**
     * socialMediaLogin is google or facebook for social logins and stays empty for typed ones; it
     * decides how ServerResponse treats a rejected login.
     */
    String socialMediaLogin = "";


    /**
     * Routes results of launched screens. The Facebook CallbackManager sees every result first,
     * because its LoginButton flow also returns here. Request 1 is the passcode LockScreen started
     * from onCreate, and 1001 is the Google sign-in intent started by the Gmail icon.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {

            // Result code 0 is Activity.RESULT_CANCELED, so backing out of the lock screen closes
            // this screen instead of showing the login form.
            if (resultCode == 0) {
                finish();
            } else if (resultCode == 20) {
                if (!mSettings.getString("username", "").equals("")
                        && !mSettings.getString("password", "").equals("")) {
                    allowoffline = true;
                    makeSignIn(mSettings.getString("username", ""),
                            mSettings.getString("password", ""));
                }
            }

        } else if (requestCode == 1001) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
            return;
        }

    }

    /**
     * Turns a finished Google sign-in into a login request. socialMediaLogin becomes google so
     * that a rejected login in ServerResponse offers account creation instead of an error. The
     * account e-mail and a fixed password go into sUsername/sPassword, which that dialog later
     * hands to processGoogleSigning.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account!=null){
                socialMediaLogin="google";

                SimpleDateFormat sdf2 = new SimpleDateFormat("Z");
                Date d = new Date(System.currentTimeMillis());
                String dateStringnew2 = sdf2.format(d);
                String deftimezone = sdf2.getTimeZone().getID();
                String pwd="NUMRECEIPT";
                String lastupdateststs="0";
                sUsername=account.getEmail();
                sPassword=pwd;
                // The e-mail, password and time-zone ID are URL-encoded; the medium name and the
                // Google ID token are appended as socialMedium and socialToken. Call type 0 routes
                // the answer through the login branch of onPostExecute, and loginstatus is the
                // response key whose value 1 means success.
                String logincallUrl="userId="+URLEncoder.encode(account.getEmail())+"&password="+URLEncoder.encode(pwd)+"&defaultTimeZone="+URLEncoder.encode(deftimezone)+"&socialMedium="+"google"+"&socialToken="+account.getIdToken();
                String[] myTaskParams1 = { lastupdateststs, logincallUrl, "loginstatus" };
                signin = new ServerResponse();
                signin.execute(myTaskParams1);
            }
        } catch (ApiException e) {
            // getResult throws ApiException when the user cancels or Google sign-in fails; the
            // only feedback is a short toast.
            e.printStackTrace();
            Toast.makeText(MainActivity.this, "Google sign-in failed", Toast.LENGTH_SHORT).show();
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up analytics and both social sign-in clients. On first install it hands over to the
        // welcome screen; otherwise it builds the login form, restores saved credentials and may
        // start an automatic sign-in. The preference reads happen before setContentView because
        // the first-install branch never inflates the layout.
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        firebaseAnalytics =FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // A session counts only after 20000 ms of activity and ends after 500 ms in the
        // background, both values in milliseconds.
        firebaseAnalytics.setMinimumSessionDuration(20000);
        firebaseAnalytics.setSessionTimeoutDuration(500);

        // Requests the e-mail, an ID token and a server auth code; handleSignInResult later reads
        // getEmail and getIdToken from the signed-in account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestServerAuthCode("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // Must exist before any Facebook login, since onActivityResult forwards every result to it
        // without a check.
        callbackManager=CallbackManager.Factory.create();
        showOffer = true;
        // ANDROID_ID is sent later as uniqueDeviceID together with the FCM token.
        android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mSettings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The same three tests guard the automatic sign-in further down: a saved username, a saved
        // password and no passcode lock. Pinning the current orientation keeps a rotation from
        // recreating the activity while that sign-in runs. When isServerCallfailed is already set,
        // an attempt has happened and no pin is applied.
        if (!mSettings.getString("username", "").equals("")
                && !mSettings.getString("password", "").equals("")
                && mSettings.getBoolean("ispasscodeon", false) == false) {
            if (!isServerCallfailed) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }


        // Resets the category-selection counters kept in Global before any screen uses them.
        Global.subcategorycheck = 0;
        Global.maincategorycheck = 0;

        settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        editor = settings.edit();

        // Removes a stored lastLanguage on every launch; the language is chosen again in
        // onPostExecute after a successful login.
        if (settings.getString("lastLanguage", null) != null) {
            editor.putString("lastLanguage", null);
            editor.commit();
        }


        // appOpenCount counts launches up to 3. With a stored count of 0, 1 or 2 it is increased
        // and saved, so from the fourth launch on this block is skipped. Only the first launch,
        // when the count becomes 1, switches on the per-screen flags ending in T.
        if (settings.getInt("appOpenCount", 0) <= 2) {

            int inte = settings.getInt("appOpenCount", 0);
            inte++;
            editor.putInt("appOpenCount", inte);
            if (inte == 1) {
                editor.putBoolean("ChatT", true);
                editor.putBoolean("ClientT", true);
                editor.putBoolean("EmployeeT", true);
                editor.putBoolean("IncomeT", true);
                editor.putBoolean("MileT", true);
                editor.putBoolean("GalleryT", true);
                editor.putBoolean("ReportT", true);
                editor.putBoolean("CalenderT", true);
                editor.putBoolean("AddExpT", true);


            }

            editor.commit();
        }

        // Because the default is true, a missing key counts as a first install. After the welcome
        // screen starts, finish() ends this instance, and the else branch, which holds all of the
        // form setup, does not run.
        if (settings.getBoolean("isfirsttimeinstall", true)) {

            Intent intent1 = new Intent(MainActivity.this,
                    WelcomeActivity.class);

            startActivity(intent1);
            finish();

        } else {


            setContentView(R.layout.activity_main);
            coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinator_Layout);

            // Dropping the cookie and the offline permission treats every visit to this screen as
            // signed out, so the next login starts a new session.
            Global.debugstment = "";
            sCookie = null; // user signout
            allowoffline = false; // user signout
            // AFTER_CRASH being set skips the passcode lock screen below.
            boolean isAfterCrash = mSettings.getBoolean("AFTER_CRASH", false);

            Global.getInstance().setContext(MainActivity.this);

            Account[] account = AccountManager.get(getBaseContext()).getAccounts();
            String uname = "";
            if (account.length > 0) {
                uname = account[0].name;
            }
            // sign out after 7 days logic
            String nosignupuserdate = mSettings.getString("nosignupuserDate", "");
            // A saved nosignupuserDate starts a seven-day window. The string is parsed in the
            // Date.toString layout and seven days are added; once the current time is past that,
            // the saved username and password are blanked. This runs before the fields are filled,
            // so expired credentials are neither shown nor used for automatic sign-in. A parse
            // failure is only logged and leaves the credentials as they are.
            if (!nosignupuserdate.equals("")) {
                try {
                    SimpleDateFormat sdf2 = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
                    Date d = sdf2.parse(nosignupuserdate);
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    c.add(Calendar.DAY_OF_YEAR, 7);
                    Date nowdate = c.getTime();
                    Date currentdate = new Date();
                    if (currentdate.compareTo(nowdate) > 0) {
                        SharedPreferences.Editor edit = mSettings.edit();
                        edit.putString("username", "");
                        edit.putString("password", "");
                        edit.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // end sign out after 7 days logic


            if (isAfterCrash == false) {
                // With the passcode on, the lock screen opens with request code 1. The automatic
                // sign-in below is skipped by its own ispasscodeon test, and onActivityResult
                // signs in after a successful unlock instead.
                if (mSettings.getBoolean("ispasscodeon", false) == true) {
                    Intent intent = new Intent(MainActivity.this, LockScreen.class);
                    intent.putExtra("from", "mainactivity");
                    startActivityForResult(intent, 1);
                }
            }

            // sUserPID is cleared here and refilled from the saved userpid a few steps later.
            sExit = false;
            sUserPID = "";
            pb = (ProgressBar) findViewById(R.id.progressBar1);
            dashbaordbackground = (ImageView) findViewById(R.id.backgroundimage);
            relative_dash = (RelativeLayout) findViewById(R.id.relative_dash);

            ImageView gmailLogin = (ImageView) findViewById(R.id.gmail_login);
            ImageView facebookLogin = (ImageView) findViewById(R.id.facebook_login);
            loginButton = (LoginButton) findViewById(R.id.fb_login_button);
            // These are the permissions asked of Facebook; the Graph request in the success
            // callback asks for id, email, first_name, last_name and gender.
            loginButton.setReadPermissions(Arrays.asList("user_friends", "email", "public_profile"));
            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {

                    // After a Facebook login, a Graph me request fetches the profile. Its callback
                    // runs asynchronously, so the login below starts only once the profile has
                    // arrived.
                    GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    // Get facebook data from login
                                    try {
                                        Log.i("Morgan",response.toString());
                                        String email = "";
                                        String firstName = "";
                                        String lastName = "";
                                        String image_url = "";
                                        // Each field is read only when present, so a missing
                                        // e-mail stays an empty string and no login follows.
                                        if (response.getJSONObject().has("email"))
                                            email = response.getJSONObject().getString("email");
                                        if (response.getJSONObject().has("first_name"))
                                            firstName = response.getJSONObject().getString("first_name");
                                        if (response.getJSONObject().has("last_name"))
                                            lastName = response.getJSONObject().getString("last_name");
                                        // The profile picture URI is built at 500 x 500 from the
                                        // Graph id, and only while a current access token exists.
                                        if (AccessToken.getCurrentAccessToken() != null && object!=null) {
                                            image_url = ImageRequest.getProfilePictureUri(object.optString("id"), 500, 500).toString();
                                        }

                                        // An account without an e-mail cannot sign in this way,
                                        // because the e-mail is the login user ID.
                                        // socialMediaLogin is set before makeSignIn so that a
                                        // rejected login offers account creation.
                                        if (email != null && !email.equals("")) {
                                            socialMediaLogin = "facebook";
                                            makeSignIn(email, "NUMRECEIPT");
                                            // Saves the name and picture for other screens.
                                            // isSocialLogin also hides the password show/hide icon
                                            // on the next visit, through the check further down in
                                            // onCreate.
                                            if (!image_url.equals("") || !firstName.equals("") || !lastName.equals("")) {
                                                SharedPreferences.Editor editor = settings.edit();
                                                if (!image_url.equals("")) {
                                                    editor.putString("socialMediaIcon", image_url);
                                                    MainActivity.profilePicURL = image_url;
                                                }
                                                // Trimming drops the stray space when a name part is
                                                // missing: first name Ann with an empty last name
                                                // gives "Ann" rather than "Ann ".
                                                editor.putString("socialMediaName", (firstName + " " + lastName).trim());
                                                if (!firstName.equals(""))
                                                    MainActivity.firstName = firstName;
                                                if (!lastName.equals(""))
                                                    MainActivity.lastName = lastName;
                                                editor.putBoolean("isSocialLogin", true);
                                                editor.apply();
                                            }
                                        }
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                    // The fields parameter lists the profile values the response should carry; the
                    // callback reads email, first_name and last_name from it.
                    Bundle bundle = new Bundle();
                    bundle.putString("fields", "id,email,first_name,last_name,gender");
                    request.setParameters(bundle);
                    request.executeAsync();
                }

                // Cancel and error are both ignored, so the form simply stays visible.
                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException exception) {

                }
            });
            // Starts the Google account picker with request code 1001; the result comes back in
            // onActivityResult.
            gmailLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, 1001);

                }
            });
            // The visible Facebook icon forwards its click to the LoginButton, which owns the
            // login flow and the registered callback.
            facebookLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginButton.performClick();
                }
            });

            String businessLogo = mSettings.getString("businessLogoURL", "");

            // Pro business and accountant plans get isYourLogo set to true before it is read
            // below.
            if (mSettings.getString("planType", "FREE")
                    .equals("BUSINESSPRO")
                    || mSettings.getString("planType", "FREE").equals(
                    "ACCOUNTANTPRO")) {
                SharedPreferences.Editor edit = mSettings.edit();
                edit.putBoolean("isYourLogo", true);
                edit.commit();
            }
            boolean isYourLogo = mSettings.getBoolean("isYourLogo", true);

            // The logo is shown as the background only for a BUSINESSPRO plan with a stored URL. A
            // cached file in the Receipts folder is decoded directly. Otherwise the image is
            // downloaded and saved there for next time, then fetched once more for display. Any
            // failure leaves the bitmap null, and setImageBitmap with null shows no image.
            if (!businessLogo.equals("")
                    && mSettings.getString("planType", "FREE").equals(
                    "BUSINESSPRO") && isYourLogo == true) {
                Bitmap downloadedBitmapDrawable = null;
                try {
                    SharedPreferences.Editor edit = mSettings.edit();
                    edit.putBoolean("isYourLogo", true);
                    edit.commit();

                    if (!businessLogo.equals("")) {

                        String imgpath = Global.chkFileAvailability(businessLogo,
                                "Receipts");
                        if (imgpath != null) {
                            downloadedBitmapDrawable = BitmapFactory
                                    .decodeFile(imgpath);

                        } else {

                            Global.saveImage(
                                    Global.getBitMapFromUrl(businessLogo),
                                    businessLogo, "Receipts", false);

                            downloadedBitmapDrawable = Global
                                    .getBitMapFromUrl(businessLogo);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Drawable d = new BitmapDrawable(getResources(),
                        downloadedBitmapDrawable);

                dashbaordbackground.setImageBitmap(downloadedBitmapDrawable);
            }
            mUserField1 = (EditText) findViewById(R.id.user_name_login); // Username field
            mPasswordField1 = (EditText) findViewById(R.id.password_login); // Password field
            // IME_FLAG_NO_EXTRACT_UI keeps the form visible in landscape instead of switching to a
            // full-screen text editor.
            mUserField1.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            mPasswordField1.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            mAgreeChechBox = (ImageView) findViewById(R.id.agree);


            mUserField1.setText(mSettings.getString("username", "")); /* Set Username */

            // Focus goes to the password when a username is remembered, so the user only types
            // what is missing.
            if (!mSettings.getString("username", "").equals("")) { // If username is not empty
                mUserField1.clearFocus();
                mPasswordField1.requestFocus();

            } else {
                mPasswordField1.clearFocus();
                mUserField1.requestFocus();
            }


            // A remembered userpid points Global.APP_FOLDER at that user's folder under the app
            // directory. ServerResponse uses that folder as the target when it moves files for the
            // same user.
            sUserPID = mSettings.getString("userpid", "");

            try {
                if (!sUserPID.equals("")) {
                    Global.APP_FOLDER = "NumReceipt" + "/" + sUserPID;

                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // For trial or social accounts the show/hide icon is removed from the password field.
            if (mSettings.getBoolean("isTrialAccount", false)
                    || mSettings.getBoolean("isSocialLogin", false)) {
                findViewById(R.id.img_show_hide).setVisibility(View.GONE);
            }


            // Toggles password visibility using the view tag as its state. getTag() is called
            // without a null check, so the layout must give img_show_hide an initial tag. A tag of
            // checked switches to the masked text type with the closed-eye icon and tag unchecked;
            // any other tag switches back with the open-eye icon and tag checked.
            findViewById(R.id.img_show_hide).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (v.getTag().toString().equals("checked")) {
                                mPasswordField1
                                        .setInputType(InputType.TYPE_CLASS_TEXT
                                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                ((ImageView) v).setImageResource(R.drawable.closedeye_white);
                                v.setTag("unchecked");
                            } else {
                                mPasswordField1
                                        .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                ((ImageView) v).setImageResource(R.drawable.openeye_white);
                                v.setTag("checked");
                            }

                            // Changing the input type resets the cursor, so it is moved back to
                            // the end of a non-empty password; errors here are ignored.
                            try {
                                if (mPasswordField1.getText().toString().trim()
                                        .length() > 0) {
                                    mPasswordField1.setSelection(mPasswordField1
                                            .getText().length());

                                }

                            } catch (Exception e) {
                            }
                        }
                    });


            // Instantiate a typeface with the .ttf and set it to the password field

            final Typeface myriadProRegular = Typeface.createFromAsset(
                    getAssets(), "myriad_pro_regular.ttf");

            // The font comes from the bundled asset; createFromAsset throws when the file is
            // absent, which would stop onCreate at this point.
            mPasswordField1.setTypeface(myriadProRegular);

            mPasswordField1
                    .setTransformationMethod(new PasswordTransformationMethod());
            mPasswordField1.setText(mSettings.getString("password", "")); /* Set Password */

            // Automatic sign-in with saved credentials when no passcode is set. Without a
            // connection, allowoffline is raised for later steps. isServerCallfailed is set before
            // the call, so a recreated activity does not start a second automatic login. It is
            // cleared again on reaching the home screen, or when going back while the form is
            // showing.
            if (!mSettings.getString("username", "").equals("")
                    && !mSettings.getString("password", "").equals("")
                    && mSettings.getBoolean("ispasscodeon", false) == false) {

                // Global.dc is assigned here and read later by processGoogleSigning and by
                // onPostExecute.
                Global.dc = new ConnectionDetector(getApplicationContext());
                if (!Global.dc.isConnectingToInternet()) {
                    allowoffline = true;
                }

                if (!isServerCallfailed) {
                    isServerCallfailed = true;
                    makeSignIn(mSettings.getString("username", ""), mSettings.getString("password", ""));
                }
            }

            // Manual login: the username is lower-cased before it is checked and sent. Setting
            // isServerCallfailed blocks an automatic login if the activity is recreated. A manual
            // login also clears isSocialLogin, so the next launch shows the password toggle again.
            findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    isServerCallfailed = true;
                    report_mail = true;
                    String username = mUserField1.getText().toString().toLowerCase();
                    String password = mPasswordField1.getText().toString();
                    makeSignIn(username, password);
                    firebaseAnalytics.setUserProperty("name",username);
                    if (mSettings.getBoolean("isSocialLogin", false)) {
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putBoolean("isSocialLogin", false);
                        editor.apply();
                    }
                }
            });

            // Consumes the one-shot signup-success flag from SignupActivity so it does not carry
            // into later visits.
            if (SignupActivity.issignupsuccess) {
                SignupActivity.issignupsuccess = false;
            }
            mUserField1.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // strip whitespace from the username
                    String username = mUserField1.getText().toString();
                    // Removes every run of whitespace, so "a b" becomes "ab". setText fires this
                    // watcher again, but the new text has no space, so the recursion stops after
                    // one round. The cursor is then put back at the end.
                    if (username.contains(" ")) {
                        mUserField1.setText(username.replaceAll("\\s+", ""));

                        try {
                            if (mUserField1.getText().toString().trim().length() > 0) {
                                mUserField1.setSelection(mUserField1.getText().length());

                            }

                        } catch (Exception e) {
                        }
                    }
                }
            });
            // isbuttonclicked lets only the first tap open the signup screen; a quick second tap
            // would otherwise start it twice before finish() takes effect.
            findViewById(R.id.goto_Sign_up).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            if (isbuttonclicked == false) {
                                isbuttonclicked = true;
                                Intent intent = new Intent(MainActivity.this,
                                        SignupActivity.class);

                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.slide_in_right,
                                        R.anim.slide_out_left);
                            }
                        }

                    });

            // The password field is looked up again to set the masked text input type after the
            // saved text is in place.
            TextView v = (TextView) findViewById(R.id.password_login);
            v.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            // Opens a dialog prefilled with the current username. Yes checks the address with
            // doForgotPasswordValidation and runs ServerResponse with call type 2 and result key
            // recoverymailstatus; No cancels. A failed check shows mErrorMessage, but the dialog
            // still closes, because an AlertDialog positive button dismisses the dialog on its
            // own.
            TextView forgotpassword = (TextView) findViewById(R.id.forgot_password);
            forgotpassword.setMovementMethod(LinkMovementMethod.getInstance());

            forgotpassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lower-cased so the prefilled address matches the form in which logins are
                    // sent.
                    sUsername = mUserField1.getText().toString().toLowerCase();

                    LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View layout = inflater.inflate(
                            R.layout.forgot_password, null);

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                            MainActivity.this);
                    builder.setView(layout)
                            // Add action buttons
                            .setPositiveButton(
                                    getResources().getString(R.string.btn_yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            sUsername = ((EditText) layout
                                                    .findViewById(R.id.editText_forget_password))
                                                    .getText().toString().trim()
                                                    .toLowerCase();

                                            if (doForgotPasswordValidation(sUsername)) {

                                                String[] myTaskParams = { "2",
                                                        "userId=" + URLEncoder.encode(sUsername),
                                                        "recoverymailstatus" };
                                                new ServerResponse()
                                                        .execute(myTaskParams);
                                                dialog.dismiss();
                                            } else {
                                                Toast.makeText(MainActivity.this,
                                                        mErrorMessage,
                                                        Toast.LENGTH_SHORT)
                                                        .show();

                                            }

                                        }

                                    })
                            .setNegativeButton(
                                    getResources().getString(R.string.btn_no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.cancel();
                                        }
                                    }).create();

                    // The help text and the prefill are set on the inflated layout before show(),
                    // when the dialog first appears.
                    TextView help = (TextView) layout
                            .findViewById(R.id.medium_text);
                    help.setText(getResources().getString(
                            R.string.alert_forgotpassword));

                    EditText emailAddress = (EditText) layout
                            .findViewById(R.id.editText_forget_password);
                    emailAddress.setText(sUsername);

                    builder.show();
                }
            });

            // Repeats the seven-day test to tell the user why the saved login was cleared near the
            // start of onCreate. It uses the same parsing and the same window, so both decisions
            // agree except for the moment the clock is read.
            if (!nosignupuserdate.equals("")) {
                // sign out after 7 days logic

                try {
                    SimpleDateFormat sdf2 = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
                    Date d = sdf2.parse(nosignupuserdate);
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    c.add(Calendar.DAY_OF_YEAR, 7);
                    Date nowdate = c.getTime();
                    Date currentdate = new Date();
                    if (currentdate.compareTo(nowdate) > 0) {

                        Snackbar snackbar = Snackbar.make(coordinatorLayout,
                                "Your 7 days trail period is expired. Please signup with your email and use NumReceipt.",
                                Snackbar.LENGTH_LONG);

                        View snackbarView = snackbar.getView();
                        ((TextView)snackbarView.findViewById(R.id.snackbar_text)).setTextColor(Color.RED);
                        snackbarView.setBackgroundColor(Color.WHITE);
                        snackbar.show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // end sign out after 7 days logic
            }

            // Keeps the keyboard hidden on entry even though one of the fields has focus.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Creates a new account for a social login the server rejected, using the given e-mail and the
     * fixed password. The form-encoded request carries age 0, sex Male, the device time-zone ID
     * and a role name. Without a connection it only shows a toast.
     */
    void processGoogleSigning(String email,String defaultpwd){
        if (Global.dc.isConnectingToInternet()) {

            SimpleDateFormat sdf2 = new SimpleDateFormat("Z",Locale.US);
            SimpleDateFormat sdf3 = new SimpleDateFormat("MMddyyyy",Locale.US);
            String dateStringnew2 = sdf2.format(new Date(System.currentTimeMillis()));
            String deftimezone = sdf2.getTimeZone().getID();
            String pwd=defaultpwd;
            int age=0;
            String gender="Male";
            String logincallUrl="userId="+ URLEncoder.encode(email) +"&password="+URLEncoder.encode(pwd)+"&age="+age+"&sex="+gender+"&defaultTimeZone="+URLEncoder.encode(deftimezone)+"&rolename="+"Indivitual";
            String lastupdateststs="1";
            String[] myTaskParams = { lastupdateststs, logincallUrl,
                    "loginstatus" };
            // Credentials are saved to Settings before SignUpProcess runs, so the new instance of
            // this activity it starts on success finds them on the saved-credentials path in
            // onCreate.
            SharedPreferences.Editor edit = getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
            edit.putString("username", email);
            edit.putString("password", pwd);
            edit.apply();
            new SignUpProcess().execute(myTaskParams);

        } else {
            Toast.makeText(MainActivity.this,
                    "No Internet connection available",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Each parse method expects an envelope with a response object whose status is "1"; only then
     * is the payload stored in Global. Any other status, invalid JSON or a null string is caught
     * and logged, and the earlier Global value stays. doInBackground feeds these methods cached
     * results first, and the onPostExecute threads feed them fresh ones later.
     */
    public void parseRetailer(String retailerresult) {
        try {
            JSONObject obj = new JSONObject(retailerresult);
            obj = obj.getJSONObject("response");

            if (obj.getString("status").trim().equals("1")) {
                // Stores the whole raw string, not just the inner response object.
                Global.globalObj.setRetailerLogoInfo(retailerresult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the retailerCategory object from inside the response.
     */
    public void parseRetailerCategory(String retailerresult) {
        try {
            JSONObject obj = new JSONObject(retailerresult);
            obj = obj.getJSONObject("response");

            if (obj.getString("status").trim().equals("1")) {
                Global.retailerWithCategory = obj.getJSONObject("retailerCategory");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the full raw string on to the Global object, not the inner response.
     */
    public void parseCategory(String categoryresult) {
        try {
            JSONObject obj = new JSONObject(categoryresult);
            obj = obj.getJSONObject("response");

            if (obj.getString("status").trim().equals("1")) {
                Global.globalObj.getCategory2DArray(categoryresult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same envelope check as the other parse methods, for income categories; the static Global
     * helper receives the raw string.
     */
    public void parseIcomeCategory(String icomeresult) {
        try {
            JSONObject obj = new JSONObject(icomeresult);
            obj = obj.getJSONObject("response");

            if (obj.getString("status").trim().equals("1")) {
                Global.getIncomeCategory2DArray(icomeresult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a local part of dot-separated segments made of letters, digits, _, + or -, then @,
     * then dot-separated domain segments ending in a suffix of 2 to 4 letters. A six-letter suffix
     * fails, and so does a domain with no dot at all.
     */
    public boolean ValidateEmail(String sEmail) {
        Pattern p = Pattern
                .compile("^[a-zA-Z0-9_\\+-]+(\\.[a-zA-Z0-9_\\+-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.([a-zA-Z]{2,4})$");
        Matcher m = p.matcher(sEmail);
        return m.matches();
    }

    /**
     * Matches 8 to 25 characters drawn from letters, digits and !@#$%^&*()_-, so a 7-character
     * value or one containing a space fails.
     */
    public boolean Validatepassword(String sEmail) {
        Pattern p = Pattern.compile("^[A-Za-z0-9!@#$%^&*()_-]{8,25}$");
        Matcher m = p.matcher(sEmail);
        return m.matches();
    }

    /**
     * Sets mErrorMessage for the caller's toast: an empty ID reports a missing user ID, and
     * otherwise the value must pass ValidateEmail.
     */
    public boolean doForgotPasswordValidation(String userId) {
        mErrorMessage = "";

        if (userId.equals("")) {
            mErrorMessage = "Enter UserId";
            return false;
        }

        if (!ValidateEmail(userId)) {
            mErrorMessage = "Invalid Email";
            return false;
        }
        return true;
    }

    /**
     * Only emptiness is checked here; the server judges the rest. Each blank field gets a red
     * background, and the resource message is narrowed: a filled username removes "Username/" and
     * a filled password removes "/Password". A message of the form "Enter Username/Password" with
     * only the password blank becomes "Enter Password".
     */
    public boolean doSigninValidation(String username, String password) {
        mErrorMessage = "";
        boolean status = true;
        if (username.equals("") || password.equals("")) {
            mErrorMessage = getResources().getString(R.string.error_signin);

            if (username.equals("")) {
                mUserField1
                        .setBackgroundResource(R.drawable.textfield_activated_holo_light_red);
            } else {
                mErrorMessage = mErrorMessage.replace("Username/", "");
            }

            if (password.equals("")) {
                mPasswordField1
                        .setBackgroundResource(R.drawable.textfield_activated_holo_light_red);
            } else {
                mErrorMessage = mErrorMessage.replace("/Password", "");
            }
            status = false;
        }
        return status;
    }

    /**
     * Shared entry for every login path. The credentials are kept in sUsername and sPassword, from
     * which aftersuccessValidation builds the request. Valid input leads straight to the request
     * when storage write access is granted. Otherwise a permission request with code 2020 follows,
     * and onRequestPermissionsResult continues the login. Invalid input shows mErrorMessage in a
     * red-on-white snackbar.
     */
    public void makeSignIn(String username, String password) {

        sUsername = username;
        sPassword = password;

        boolean status = doSigninValidation(username, password);
        if (status) {

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2020);

            } else {
                aftersuccessValidation();
            }

        } else {
            Snackbar snackbar = Snackbar.make(
                    (LinearLayout) findViewById(R.id.mainlayout), mErrorMessage,
                    Snackbar.LENGTH_LONG);

            View snackbarView = snackbar.getView();
            ((TextView)snackbarView.findViewById(R.id.snackbar_text)).setTextColor(Color.RED);
            snackbarView.setBackgroundColor(Color.WHITE);
            snackbar.show();

        }
        // Runs whether or not the check passed. Both credentials are saved, or both blanked if
        // either is empty, so Settings never holds half a pair; the copies keep what was typed.
        // Emptying fcmId makes the token thread after login treat any non-null device token as new
        // and send it again.
        SharedPreferences.Editor edit = mSettings.edit();

        if (sUsername.length() != 0 && sPassword.length() != 0) {
            edit.putString("username", username);
            edit.putString("password", password);
        } else {
            edit.putString("username", "");
            edit.putString("password", "");
        }

        edit.putString("fcmId", "");
        edit.putString("usernamecopy", username);
        edit.putString("passwordcopy", password);
        edit.commit();

    }

    /**
     * Opens the dashboard after a successful sign in.
     */
    public void openHomePge() {
        // Delegates to AfterGetPersimmisionOpenHOME; onPostExecute reaches it from every outcome
        // of the version check.
        AfterGetPersimmisionOpenHOME();
    }

    /**
     * Clears the failed server call flag when going back from the login form.
     */
    @Override
    public void onBackPressed() {
        // The dashboard background is visible while a login runs. Going back while it is hidden,
        // that is from the plain form, clears isServerCallfailed so a later launch may sign in
        // automatically again.
        if (dashbaordbackground != null
                && dashbaordbackground.getVisibility() != View.VISIBLE) {

            isServerCallfailed = false;
            super.onBackPressed();
        } else {

            super.onBackPressed();

        }

    }

    /**
     * Stops the running server calls.
     */
    @Override
    protected void onDestroy() {
        // Asks the worker threads of the login and device-info tasks to stop, then drops the
        // references. Thread.destroy raises NoSuchMethodError or UnsupportedOperationException on
        // Java runtimes, and catching both lets super.onDestroy still run.
        try {
            if (signin != null) {
                if (signin.thisthread != null) {
                    signin.thisthread.destroy();
                }
            }

            if (deviceinfo != null) {
                if (deviceinfo.thisthread != null) {
                    deviceinfo.thisthread.destroy();
                }
            }

            signin = null;
            deviceinfo = null;
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Server call as an AsyncTask; handles login, password recovery and device information.
     */
    private class ServerResponse extends AsyncTask<String, Void, String> {

        /**
         * result holds the raw server text so the outer catch and the error log can inspect it.
         * message is what onPostExecute shows. thisthread is the pool thread running
         * doInBackground, kept so onPostExecute and onDestroy can reach it.
         */
        String result = "";
        String message = null;
        Thread thisthread = null;

        /**
         * Runs on the UI thread before the call. It hides the keyboard, swaps the login form for
         * the dashboard background, and pins the current orientation so a rotation does not
         * recreate the activity mid-call. It also shows a progress dialog, which the failure,
         * signup and recovery branches of onPostExecute dismiss.
         */
        @Override
        protected void onPreExecute() {
            Log.e("", "THREADQUEUE:started here in main");
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                try {
                    // getCurrentFocus() returns null when no view has focus; the resulting
                    // exception is caught so the remaining setup still runs.
                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            LinearLayout linearLayout;
            linearLayout = (LinearLayout) findViewById(R.id.mainlayout);
            linearLayout.setVisibility(View.GONE);
            dashbaordbackground.setVisibility(View.VISIBLE);
            relative_dash.setVisibility(View.VISIBLE);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            } else {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }

            // ProgressDialog here is a class of this package shown as a dialog fragment through
            // the support fragment manager, not the platform dialog.
            progressDialog = new ProgressDialog();
            progressDialog.show(getSupportFragmentManager(), "receipt");

        }

        /**
         * 0 -------> server call for login
         * 2 -------> server call for forgot password
         * 9 -------> server call for device information
         */
        @Override
        protected String doInBackground(String... params) {

            // params[0] is the call type, params[1] the query string, and params[2] the response
            // key whose value "1" marks success. The method always returns params[0], so
            // onPostExecute branches on the call type whether or not the call succeeded, while
            // mResponseStatus carries the outcome.
            mResponseStatus = false; //intial value false set
            try {

                // Kept for onPostExecute and onDestroy; the name suffix marks the pool thread in
                // logs and thread dumps.
                thisthread = Thread.currentThread();
                Thread.currentThread().setName(
                        Thread.currentThread().getName() + "MainAct");

                // Blocking network call on the background thread. When the answer is plain text
                // such as Unauthorized or Not Found rather than JSON, the parse below fails and
                // control reaches the outer catch.
                result = Global.makeServerCallJsonResponse(
                        Integer.parseInt(params[0]), params[1]);

                // JSON parse
                try {
                    // First pass: picks payment_mode from paymentModeOptions for the method saved
                    // as Default Payment Method, or CreditCard when none is saved. Admin options
                    // are searched first, and user options only while payment_mode is still empty.
                    // Each value keeps its text before ###, so Card###7 gives Card. A response
                    // without paymentModeOptions, such as the recovery answer, only logs a
                    // JSONException here.
                    JSONObject jsonResponse = new JSONObject(result);
                    jsonResponse = jsonResponse.getJSONObject("response");
                    JSONObject paymentModeoptionsResponse = new JSONObject(jsonResponse.getString("paymentModeOptions"));
                    if (paymentModeoptionsResponse.has("adminPaymentMode")) {
                        JSONObject adminPayment = paymentModeoptionsResponse.getJSONObject("adminPaymentMode");

                        Iterator<String> keys = adminPayment.keys();

                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (key.equals(settings.getString("Default Payment Method", "CreditCard"))) {

                                payment_mode = (adminPayment.get(key).toString().split("###"))[0];
                            }
                        }
                    }
                    if (payment_mode.equals("") && paymentModeoptionsResponse.has("userPaymentMode")) {
                        JSONObject userPayment = paymentModeoptionsResponse.getJSONObject("userPaymentMode");

                        Iterator<String> keys = userPayment.keys();

                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (key.equals(settings.getString("Default Payment Method", "CreditCard"))) {

                                payment_mode = (userPayment.get(key).toString().split("###"))[0];
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Second parse of the same text. A failure here is not handled locally; it reaches
                // the outer catch, which turns it into an error message.
                JSONObject jsonResponse = new JSONObject(result);
                String st = "";
                jsonResponse = jsonResponse.getJSONObject("response");

                // A userPID marks a login response. It is saved with a lastlogin timestamp in
                // dd-MMM-yyyy HH:mm:ss form through the shared editor. It is then compared with
                // the userPID of the previously cached login response to decide where old files
                // go.
                if (jsonResponse.has("userPID")) {

                    Calendar cal = Calendar.getInstance();
                    sUserPID = jsonResponse.getString("userPID");


                    editor.putString("userpid", sUserPID);

                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "dd-MMM-yyyy HH:mm:ss");

                    editor.putString("lastlogin",
                            sdf.format(cal.getTime()));

                    editor.commit();
                    String check = "";

                    // userPID of the previously cached login response
                    File file = new File(Global.extStorageDirectory + "/NumReceipt/cache/",
                            "callindex0.txt");
                    // callindex0.txt in the cache folder holds the last stored login response. It
                    // is read line by line, and an unreadable file or a missing userPID leaves
                    // check empty.
                    if (file.exists()) {

                        try {
                            FileInputStream fis = new FileInputStream(file);
                            BufferedReader br = new BufferedReader(
                                    new InputStreamReader(fis));
                            String strLine;

                            while ((strLine = br.readLine()) != null) {

                                st = st + strLine + "\n";
                            }

                            br.close();
                        } catch (Exception e) {
                        }

                        try {
                            JSONObject json = new JSONObject(st);
                            json = json.getJSONObject("response");
                            if (json.has("userPID")) {
                                check = json.getString("userPID");
                            }
                        } catch (Exception e1) {
                        }
                    }


                    // move files of the old folder layout into the user folder
                    try {
                        // Moves the entries of the top-level app folder on external storage. For
                        // the same user as before they go into Global.APP_FOLDER; after another
                        // user they go into a folder named after that user's userPID; with no
                        // previous user they go into the old-folder holding directory. Folders
                        // whose names start with a digit, and the holding directory itself, stay
                        // where they are, while plain files always move. Failures are swallowed,
                        // so an interrupted move leaves the rest in place.
                        File fileCheck = new File(Environment.getExternalStorageDirectory(), "NumReceipt");
                        if (jsonResponse.has("userPID")) {
                            if (check.equalsIgnoreCase(jsonResponse.getString("userPID"))) {
                                if (fileCheck.exists()) {
                                    for (File f : fileCheck.listFiles()) {
                                        if (f.isDirectory()) {
                                            if (!Character.isDigit(f.getName().charAt(0)) &&
                                                    !f.getName().equals("numreceipt-oldfolder")) {
                                                File fileMigrate = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                                        + "/NumReceipt/" + f.getName());
                                                File newPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                                        + "/" + Global.APP_FOLDER + "/" + f.getName());
                                                try {
                                                    // When the rename is refused, for example because
                                                    // the target folder already exists, that folder is
                                                    // deleted and the rename is tried once more, so the
                                                    // moved folder replaces it.
                                                    if (!fileMigrate.renameTo(newPath)) {
                                                        Global.deleteDirectory(newPath);
                                                        fileMigrate.renameTo(newPath);
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        } else {
                                            File fileMigrate = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                                    + "/" + "NumReceipt" + "/" + f.getName());
                                            File newPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                                    + "/" + Global.APP_FOLDER + "/" + f.getName());
                                            fileMigrate.renameTo(newPath);
                                        }
                                    }

                                }
                            } else if (check.isEmpty() == false && !check.equalsIgnoreCase("")) {
                                if (!fileCheck.exists()) {
                                    fileCheck.mkdirs();
                                }
                                File fileMigrate;
                                File f2 = new File(Environment.getExternalStorageDirectory()
                                        + "/NumReceipt", check);
                                if (!f2.exists()) {
                                    f2.mkdirs();
                                }
                                for (File f : fileCheck.listFiles()) {
                                    if (f.isDirectory()) {
                                        if (!Character.isDigit(f.getName().charAt(0)) &&
                                                !f.getName().equals("numreceipt-oldfolder")) {
                                            fileMigrate = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                                    + "/NumReceipt" + "/" + f.getName());
                                            fileMigrate.renameTo(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                                    + "/NumReceipt" + "/" + check + "/" + f.getName()));
                                        }

                                    } else {
                                        fileMigrate = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                                + "/NumReceipt" + "/" + f.getName());

                                        fileMigrate.renameTo(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                                + "/NumReceipt" + "/" + check + "/" + f.getName()));
                                    }
                                }

                            } else {
                                if (!fileCheck.exists()) {
                                    fileCheck.mkdirs();
                                }
                                File fileMigrate;
                                for (File f : fileCheck.listFiles()) {
                                    if (f.isDirectory()) {
                                        if (!Character.isDigit(f.getName().charAt(0)) &&
                                                !f.getName().equals("numreceipt-oldfolder")) {
                                            File f2 = new File(Environment.getExternalStorageDirectory()
                                                    + "/NumReceipt", "numreceipt-oldfolder");
                                            if (!f2.exists()) {
                                                f2.mkdirs();
                                            }

                                            fileMigrate = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                                    + "/NumReceipt" + "/" + f.getName());
                                            fileMigrate.renameTo(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                                    + "/NumReceipt/numreceipt-oldfolder" + "/" + f.getName()));
                                        }

                                    } else {
                                        fileMigrate = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                                + "/NumReceipt" + "/" + f.getName());

                                        fileMigrate.renameTo(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                                + "/NumReceipt/numreceipt-oldfolder" + "/" + f.getName()));
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {

                    }

                    Log.e("", "here made category server calllll");


                    // Loads the cached results of calls 28, 26, 3, 35 and 30 (files named
                    // callindex plus the number), so categories and retailers are available before
                    // the fresh calls started in onPostExecute return. dashboardservercallresult
                    // is later overwritten by the live call 28.
                    dashboardservercallresult = Global.readFile(
                            "cache", "callindex" + "28");
                    // category
                    String categoryresult = Global.readFile(
                            "cache", "callindex" + "26");
                    parseCategory(categoryresult);
                    // retailer
                    String retailerresult = Global.readFile(
                            "cache", "callindex" + "3");
                    parseRetailer(retailerresult);

                    //Category With Retailer
                    String retailerCategoryresult = Global.readFile(
                            "cache", "callindex" + "35");
                    parseRetailerCategory(retailerCategoryresult);

                    // income category
                    String incomeresult = Global.readFile(
                            "cache", "callindex" + "30");
                    parseIcomeCategory(incomeresult);
                }
                // A missing params[2] key throws and ends in the outer catch; any value other than
                // "1" makes the call a failure whose message is shown.
                if (jsonResponse.getString(params[2]).equals("1")) {
                    mResponseStatus = true;
                } else {
                    mResponseStatus = false;
                }
                // message is required as well; without it the outer catch sets a resource string
                // instead.
                message = jsonResponse.getString("message");


                // Only a successful login (type 0) goes on to fill the statics and preferences;
                // recovery and device-info answers stop here.
                if (Integer.parseInt(params[0]) == 0 && mResponseStatus == true) {
                    loginresponse = jsonResponse.toString();

                    // daily reminder alarm
                    Boolean isOn = settings.getBoolean("Reminder_daily_alarm",
                            false);
                    Boolean isOn1 = settings.getBoolean("NumReceipt Reminder",
                            false);

                    // Schedules the daily reminder at 18:00, once, and only when the user switched
                    // it on and the scheduled flag is not yet set. If 18:00 today has passed, the
                    // first trigger moves to tomorrow: at 19:30 it fires at 18:00 the next day,
                    // then every 86400000 ms, which is one day. Request code 12 with
                    // FLAG_UPDATE_CURRENT identifies the PendingIntent, so scheduling again
                    // replaces it rather than adding a second one.
                    Calendar calnow = Calendar.getInstance();
                    calnow.set(Calendar.HOUR_OF_DAY, 18); // for 6 hour
                    calnow.set(Calendar.MINUTE, 0); // for 0 min
                    calnow.set(Calendar.SECOND, 0); // for 0 sec
                    if (calnow.getTimeInMillis() < System.currentTimeMillis()) {
                        calnow.add(Calendar.DAY_OF_YEAR, 1);
                    }

                    if (isOn1 == false) {
                        if (isOn == true) {

                            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                            Intent intent2 = new Intent(MainActivity.this,
                                    ReminderReceiver.class);
                            PendingIntent pendingIntent = PendingIntent
                                    .getBroadcast(MainActivity.this, 12,
                                            intent2,
                                            PendingIntent.FLAG_UPDATE_CURRENT);

                            // Repeat at the same time every day
                            am.setRepeating(AlarmManager.RTC_WAKEUP,
                                    calnow.getTimeInMillis(), 86400000,
                                    pendingIntent);

                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("NumReceipt Reminder", true);

                            // ReminderTime is stored as hour::minute::AM/PM with the 24-hour kk
                            // field, so 18:00 is saved as 18::00::PM.
                            String am_pm_value = "AM";
                            if (calnow.get(Calendar.AM_PM) == 0) {
                                am_pm_value = "AM";
                            } else {
                                am_pm_value = "PM";
                            }
                            editor.putString("ReminderTime", new SimpleDateFormat(
                                    "kk::mm").format(calnow.getTime())
                                    + "::" + am_pm_value);
                            editor.commit();
                        }
                    }

                    // From here to the final commit the login payload is parsed. Any exception
                    // skips the remaining fields and the commit and sends an error log instead.
                    try {
                        // Currency codes are sorted alphabetically, then the symbol ids are read
                        // in that order, so index i of both lists refers to the same currency. For
                        // keys USD and EUR the code list becomes EUR, USD and the ids follow the
                        // same order. The raw JSON is also written to the Currency file.
                        if (jsonResponse.has("allcurrency")) {
                            currencycode = new ArrayList<String>();
                            currencysymbolId = new ArrayList<String>();

                            JSONObject jsonobject = new JSONObject(jsonResponse
                                    .getString("allcurrency"));

                            Iterator<String> keys = jsonobject.keys();

                            while (keys.hasNext()) {
                                String key = keys.next();

                                currencycode.add(key);

                            }
                            Collections.sort(currencycode);

                            for (int i = 0; i < currencycode.size(); i++) {

                                currencysymbolId.add(jsonobject
                                        .getString(currencycode.get(i)));
                            }

                            Global.saveCurrencyImages(currencycode);
                            Global.writeFile(jsonResponse
                                            .getString("allcurrency"), "",
                                    "Currency");

                        }
                        // Storage limits for the plan. Business accounts on business plans get the
                        // BUSINESSFREE size in MB and Unlimited for both paid tiers. Other
                        // non-accountant plans get FREE in MB and PLUS divided by 1024 as whole
                        // GB, so 5120 gives 5GB and 1500 gives 1GB. Accountant plans take
                        // ACCOUNTANTFREE in MB and ACCOUNTANTPLUS in GB. Nothing is set when
                        // accountType is absent.
                        if (jsonResponse.has("mSize")) {

                            String plantype = "FREE";

                            if (jsonResponse.has("planType"))
                                plantype = jsonResponse
                                        .getString("planType").trim();


                            JSONObject jsonobjectsize = new JSONObject(
                                    jsonResponse.getString("mSize"));

                            // check user accounttype

                            if (jsonResponse.has("accountType")) {
                                accountType = jsonResponse.getString(
                                        "accountType").trim();

                                if (jsonResponse.getString("accountType").equals("Business")
                                        && ((plantype.equals("BUSINESSFREE")) || (plantype.equals("BUSINESSBASIC"))
                                        || (plantype.equals("BUSINESSPLUS"))
                                        || (plantype.equals("BUSINESSPRO")))) {

                                    int plussize = Integer.parseInt(jsonobjectsize.getString("BUSINESSPLUS"));
                                    int prosize = Integer.parseInt(jsonobjectsize.getString("BUSINESSPRO"));
                                    free = jsonobjectsize.getString("BUSINESSFREE") + "MB";
                                    plus = "Unlimited";
                                    pro = "Unlimited";
                                } else if (!plantype.equals("ACCOUNTANTFREE") && !plantype.equals("ACCOUNTANTPRO")
                                        && !plantype.equals("ACCOUNTANTPLUS")) {

                                    int plussize = Integer.parseInt(jsonobjectsize.getString("PLUS"));
                                    int prosize = Integer.parseInt(jsonobjectsize.getString("PRO"));

                                    free = jsonobjectsize.getString("FREE") + "MB";

                                    plus = (plussize / 1024) + "GB";
                                    pro = "Unlimited";
                                } else {

                                    int freesize = Integer.parseInt(jsonobjectsize.getString("ACCOUNTANTFREE"));
                                    int plussize = Integer.parseInt(jsonobjectsize.getString("ACCOUNTANTPRO"));
                                    int prosize = Integer.parseInt(jsonobjectsize.getString("ACCOUNTANTPLUS"));
                                    free = jsonobjectsize.getString("ACCOUNTANTFREE") + "MB";
                                    plus = prosize / 1024 + "GB";
                                    pro = "Unlimited";
                                }

                            }

                        }

                        // currency, costPerMile and exceedsLimit are read without has(), so each
                        // is required: a missing key throws into the catch below and the remaining
                        // settings are not committed.
                        String currency_value = jsonResponse.getString("currency").trim();

                        SharedPreferences mPrefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = mPrefs.edit();
                        edit.putString("Default Currency", currency_value);

                        Log.e("curr", "currency value " + currency_value);

                        // The mileage rate is handed straight to the NewTrip static.
                        NewTrip.ratevalue = jsonResponse.getString("costPerMile").trim();

                        // parseBoolean yields true only for the text true in any letter case;
                        // anything else is false.
                        exceedsLimit = Boolean.parseBoolean(jsonResponse.getString("exceedsLimit").trim());


                        if (jsonResponse.has("firstName")) {
                            firstName = jsonResponse.getString("firstName").trim();
                        }

                        if (jsonResponse.has("lastName")) {
                            lastName = jsonResponse.getString("lastName").trim();
                        }
                        if (jsonResponse.has("occupation")) {
                            designation = jsonResponse.getString("occupation").trim();
                        }
                        if (jsonResponse.has("workPhone")) {
                            workPhone = jsonResponse.getString("workPhone").trim();
                        }
                        if (jsonResponse.has("businessName")) {
                            businessName = jsonResponse.getString("businessName").trim();
                        }
                        if (jsonResponse.has("profilePicURL")) {
                            profilePicURL = jsonResponse.getString("profilePicURL").trim();
                        }
                        if (jsonResponse.has("gender")) {
                            gender = jsonResponse.getString("gender").trim();
                        }
                        if (jsonResponse.has("unlimitedCategory")) {
                            unlimitedCategory = jsonResponse.getString("unlimitedCategory")
                                    .trim();
                        }


                        // termsversion has the form eusa|privacy|date, and comparetoshowalert
                        // keeps the first two parts. A value with fewer than three parts throws,
                        // and parsing ends through the catch.
                        if (jsonResponse.has("termsversion")) {
                            MainActivity.termsversion = jsonResponse.getString("termsversion").trim();
                            if (!MainActivity.termsversion.isEmpty()) {
                                String[] termsversion1 = MainActivity.termsversion.split("\\|");
                                String eusaversion = termsversion1[0];
                                String privacyversion = termsversion1[1];
                                String datevalue = termsversion1[2];
                                MainActivity.comparetoshowalert = eusaversion + "|" + privacyversion;
                            }
                        }
                        // defaultterms is cleared first, so an absent key leaves it empty. From
                        // the same three-part form it stores the alert date, the two versions
                        // joined with today's MM/dd/yyyy date as the accepted-terms string, and
                        // the two versions alone.
                        SimpleDateFormat sdformat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                        String currentdate = sdformat.format(new Date());
                        // terms version | privacy version | update date
                        defaultterms = "";
                        if (jsonResponse.has("defaultterms")) {
                            MainActivity.defaultterms = jsonResponse.getString("defaultterms").trim();
                            if (!MainActivity.defaultterms.isEmpty()) {
                                String[] defaultterms1 = MainActivity.defaultterms.split("\\|");
                                String eusaversion = defaultterms1[0];
                                String privacyversion = defaultterms1[1];
                                datefortermsprivacyalert = defaultterms1[2];
                                currentAccepted_terms = eusaversion + "|" + privacyversion + "|" + currentdate;
                                defaulttermsprivacy = eusaversion + "|" + privacyversion;
                            }
                        }


                        if (jsonResponse.has("mobilenumber")) {
                            mobilePhone = jsonResponse.getString("mobilenumber").trim();
                        }


                        // trialDays is reset on each login, so a blank or missing trialUser clears
                        // an earlier value.
                        trialDays = "";
                        if (jsonResponse.has("trialUser")) {
                            if (!jsonResponse.getString("trialUser").trim()
                                    .equals("")) {
                                trialDays = jsonResponse.getString("trialUser").trim();
                            }
                        }
                        // versionname is nulled so that a response without a version makes the
                        // version comparison in onPostExecute throw and go straight to the home
                        // screen.
                        versionname = null;

                        // version
                        if (jsonResponse.has("version")) {
                            versionname = jsonResponse.getString("version").trim();
                        }

                        // Server-side choices for distance unit, date format and account type are
                        // copied into Settings under their display keys.
                        if (jsonResponse.has("distanceUnit")) {
                            //distanceUnit
                            edit.putString("Select Distance option",
                                    jsonResponse.getString("distanceUnit").trim());

                        }
                        if (jsonResponse.has("dateFormat")) {

                            edit.putString("Select Date format",
                                    jsonResponse.getString("dateFormat").trim());
                        }
                        if (jsonResponse.has("accountType")) {

                            edit.putString("Default Business or Travel Account",
                                    jsonResponse.getString("accountType").trim());
                        }

                        // Account types come from the response. If Global still has none, they
                        // come from the cached login response, so a payload without them keeps the
                        // last known list.
                        if (jsonResponse.has("accountTypes")) {

                            Global.setAccountTypes(jsonResponse
                                    .getString("accountTypes"));
                        }

                        // A non-zero tax updates both the static and Settings. When the key is
                        // missing, Settings gets "0"; when it is present but zero or the text
                        // null, neither is changed.
                        if (jsonResponse.has("defaultSalesTax")) {

                            if (jsonResponse.getString("defaultSalesTax") != null && !jsonResponse.getString("defaultSalesTax").equals("null") &&
                                    !jsonResponse.getString("defaultSalesTax").equals("0.0") && !jsonResponse.getString("defaultSalesTax").equals("0")) {
                                sales_tax = jsonResponse.getString("defaultSalesTax");
                                edit.putString("sales_tax", jsonResponse.getString("defaultSalesTax"));
                            }
                        } else {

                            edit.putString("sales_tax", "0");
                        }


                        if (Global.accTypes == null) {
                            try {

                                JSONObject json = new JSONObject(
                                        Global.readFile(
                                                "cache",
                                                "callindex" + "0"));
                                JSONObject obj = json
                                        .getJSONObject("response");
                                if (obj.has("accountTypes")) {
                                    Global.setAccountTypes(obj
                                            .getString("accountTypes"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // get ocr state

                        edit.putBoolean("isocron", false);
                        // Each flag is first written with its default and then overridden. OCR is
                        // off unless ocr is true, the places API is on unless placesapi is false,
                        // and exceedsLimit is false unless the key says true.
                        if (jsonResponse.has("ocr")) {
                            if (jsonResponse.getString("ocr").equals("true")) {
                                edit.putBoolean("isocron", true);
                            }
                        }
                        //placesapi
                        edit.putBoolean("isplacesapi", true);
                        if (jsonResponse.has("placesapi")) {
                            if (jsonResponse.getString("placesapi").equals("false")) {
                                edit.putBoolean("isplacesapi", false);
                            }
                        }

                        edit.putBoolean("exceedsLimit", false);
                        if (jsonResponse.has("exceedsLimit")) {
                            if (jsonResponse.getString("exceedsLimit").equals("true")) {
                                edit.putBoolean("exceedsLimit", true);
                            }
                        }


                        // The logo URL is stored, and uploadbusinesslogo becomes false only for an
                        // empty URL. The edits made so far are committed before the accountant
                        // logo is fetched through Global; a failure of that fetch is only logged.
                        if (jsonResponse.has("businessLogoURL")) {

                            businessLogoURL = jsonResponse.getString("businessLogoURL").trim();

                            if (businessLogoURL != null || (!businessLogoURL.equals(""))) {
                                edit.putString("businessLogoURL", businessLogoURL);
                            }


                            if (businessLogoURL.equals("") && businessLogoURL != null && !businessLogoURL.equals("Null")) {
                                edit.putBoolean("uploadbusinesslogo", false);
                            } else {
                                edit.putBoolean("uploadbusinesslogo", true);
                            }
                            edit.commit();
                            try {
                                Global.globalObj.getAccountantLogo();
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // planType defaults to FREE for responses that carry none.
                        edit.putString("planType", "FREE");

                        if (jsonResponse.has("planType")) {

                            // The advertising flags follow the plan change, judged by whether the
                            // name contains FREE. Going from a FREE plan to PLUS switches
                            // plususeradvertisements on; going from PLUS to FREE switches it off
                            // together with the calendar and notification flags. The new plan is
                            // then saved as previousplantype for the next login.
                            String oldplan = mPrefs.getString("previousplantype", "FREE");
                            if (oldplan.contains("FREE") && !(jsonResponse.getString("planType").trim().contains("FREE"))) {
                                edit.putBoolean("plususeradvertisements", true);
                            }
                            if (!oldplan.contains("FREE") && jsonResponse.getString("planType").trim().contains("FREE")) {
                                edit.putBoolean("plususeradvertisements", false);
                                edit.putBoolean("calenderprevious", false);
                                edit.putBoolean("plususernotification", false);
                            }

                            edit.putString("previousplantype", jsonResponse.getString("planType"));

                            planType = jsonResponse.getString("planType").trim();
                            edit.putString("planType", jsonResponse.getString("planType").trim());


                            // Any plan name containing FREE or BASIC gets the free size, passcode
                            // and isquickbook off, and basic defaults for account type, image
                            // colour and backup. Other plans are sized by substring: a name
                            // containing PLUS gets the plus size, and one containing PRO gets the
                            // pro size with isquickbook on, so BUSINESSPRO counts as PRO.
                            if ((jsonResponse.getString("planType").trim()
                                    .contains("FREE") == true)
                                    || (jsonResponse.getString("planType").trim()
                                    .contains("BASIC"))
                                    || (jsonResponse.getString("planType").trim()
                                    .contains("BUSINESSBASIC"))
                                    || (jsonResponse.getString("planType").trim()
                                    .contains("BUSINESSFREE"))) {

                                edit.putString("Size", free);
                                edit.putString("Storage Size", free);
                                edit.putBoolean("ispasscodeon", false);
                                edit.putBoolean("isquickbook", false);
                                edit.putString("Default Account Type", "Personal");
                                edit.putString("Set Image Color", "Black and White");
                                edit.putString("Auto BackUp", "None");


                            } else {

                                if (jsonResponse.getString("planType").trim()
                                        .contains("PLUS") == true
                                        || jsonResponse.getString("planType").trim()
                                        .contains("BUSINESSPLUS")) {

                                    if (jsonResponse.getString("planType").trim()
                                            .equalsIgnoreCase("PLUS")) {
                                        edit.putString("Size", plus);
                                        edit.putString("Storage Size", plus);
                                    } else {
                                        edit.putString("Size", plus);
                                        edit.putString("Storage Size", plus);
                                    }


                                }


                                edit.putBoolean("isquickbook", false);

                                if (jsonResponse.getString("planType").trim()
                                        .contains("PRO") == true
                                        || jsonResponse.getString("planType").trim()
                                        .contains("BUSINESSPRO")) {

                                    edit.putBoolean("isquickbook", true);
                                    if (jsonResponse.getString("planType").trim()
                                            .equalsIgnoreCase("PRO")) {
                                        edit.putString("Size", pro);
                                        edit.putString("Storage Size", pro);
                                    } else {
                                        edit.putString("Size", pro);
                                        edit.putString("Storage Size", pro);
                                    }


                                }

                                // Paid plans use no auto backup unless the server sends
                                // defaultandroidautobackUp.
                                edit.putString("Auto BackUp", "None");
                                if (jsonResponse.has("defaultandroidautobackUp")) {
                                    edit.putString("Auto BackUp", jsonResponse.getString("defaultandroidautobackUp"));
                                }

                            }
                            // For these two free plans isUtilizedEmpTrail becomes Yes for a Yes
                            // value and No when the key is missing; any other value leaves the
                            // static as it was.
                            if (jsonResponse.getString("planType").equals("ACCOUNTANTFREE") || jsonResponse.getString("planType").equals("BUSINESSFREE")) {

                                if (jsonResponse.has("isUtilizedEmpTrail")) {
                                    if (jsonResponse.getString("isUtilizedEmpTrail").equals("Yes")) {
                                        isUtilizedEmpTrail = "Yes";
                                    }
                                } else {
                                    isUtilizedEmpTrail = "No";
                                }
                            }


                        }

                        // The server's default payment mode replaces the local one; the
                        // payment_mode lookup at the top of this method used the value stored
                        // before this login.
                        if (jsonResponse.has("defaultPaymentMode")) {

                            edit.putString("Default Payment Method", jsonResponse.getString("defaultPaymentMode").trim());
                        }
                        // noNotification is parsed as a boolean into plususernotification unless
                        // it is the text null.
                        if (jsonResponse.has("noNotification")) {
                            if (jsonResponse.getString("noNotification") != null && !jsonResponse.getString("noNotification").equals("null")) {
                                edit.putBoolean("plususernotification", Boolean.parseBoolean(jsonResponse.getString("noNotification")));
                            }
                        }
                        if (jsonResponse.has("roleName")) {
                            edit.putString("RoleName",
                                    jsonResponse.getString("roleName").trim());
                        }


                        // Payment modes come from the response, or from the cached login response
                        // when Global still has none.
                        if (jsonResponse.has("paymentModeOptions")) {
                            Global.setPayMode(jsonResponse
                                    .getString("paymentModeOptions"));
                        }

                        if (Global.payModeTypeID == null) {
                            try {

                                JSONObject json = new JSONObject(
                                        Global.readFile(
                                                "cache",
                                                "callindex" + "0"));
                                JSONObject obj = json
                                        .getJSONObject("response");
                                if (obj.has("paymentModeOptions")) {
                                    Global.setPayMode(obj
                                            .getString("paymentModeOptions"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        if (jsonResponse.has("PaymentRecurrence")) {
                            paymentRecurrence = jsonResponse
                                    .getString("PaymentRecurrence");
                        }

                        if (jsonResponse.has("userXlsTemplateName")) {
                            userXlsTemplateName = jsonResponse.getString("userXlsTemplateName").trim();
                        }

                        // googlesubscription is true only for the exact text true.
                        if (jsonResponse.has("googlePlaySubscription")) {
                            String subscriptionString = jsonResponse.getString("googlePlaySubscription").trim();

                            if (subscriptionString.equals("true")) {
                                edit.putBoolean("googlesubscription", true);
                            } else {
                                edit.putBoolean("googlesubscription", false);
                            }
                        }

                        // accountantId is cleared on each login. An accountant mail ID becomes the
                        // single entry of the chat client list.
                        accountantId = "";
                        if (jsonResponse.has("accountantId"))
                            accountantId = jsonResponse.getString("accountantId");

                        if (jsonResponse.has("accountantMailID")) {

                            AccountantChat.clientList = new ArrayList<>();
                            AccountantChat.clientList.add(jsonResponse.getString("accountantMailID"));

                        }

                        edit.commit();

                        // The server's userId replaces the typed name. The credentials are then
                        // rewritten on the UI thread by the same rule as makeSignIn: both saved,
                        // or both blanked.
                        if (jsonResponse.has("userId")) {
                            sUsername = jsonResponse.getString("userId").trim();

                            if (sUsername != null && (!sUsername.equals(""))) {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        SharedPreferences.Editor edit = mSettings.edit();

                                        if (sUsername.length() != 0 && sPassword.length() != 0) {
                                            edit.putString("username", sUsername);
                                            edit.putString("password", sPassword);
                                        } else {
                                            edit.putString("username", "");
                                            edit.putString("password", "");
                                        }
                                        edit.putString("usernamecopy", sUsername);
                                        edit.putString("passwordcopy", sPassword);
                                        edit.commit();
                                    }
                                });

                            }
                        }
                        // isRated is only ever set to true here, for Rated or TRUE in any letter
                        // case; other values leave it unchanged.
                        if (jsonResponse.has("appRating")) { //if user has rated the app.
                            if (jsonResponse.getString("appRating").trim().equalsIgnoreCase("Rated") || jsonResponse.getString("appRating").trim().equalsIgnoreCase("TRUE")) {
                                edit.putBoolean("isRated", true);
                                edit.commit();
                            }
                        }

                    } catch (Exception e) {
                        // A parsing failure sends an error log (call 15) from a separate thread,
                        // with device details, the stack trace and the raw response. The login
                        // still counts as successful, because mResponseStatus was already set.
                        e.printStackTrace();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a z", Locale.US);
                                sdf.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                                String newdate = sdf.format(System.currentTimeMillis());
                                // Device details are joined with | in the same layout
                                // AfterGetPersimmisionOpenHOME sends, with the time formatted in
                                // GMT.
                                String requrl = "userPID=" + sUserPID + "&deviceDetails=" + sUsername + "||" + sdf.format(System.currentTimeMillis()) + "|" + "Model:"
                                        + android.os.Build.MODEL + "|" + "Android Version:" + android.os.Build.VERSION.RELEASE + "|" + "MajorVersion" + android.os.Build.ID + "|" + "Manufacturer:" + android.os.Build.MANUFACTURER + "|" + "NumrAndroid Version:"
                                        + Global.getVersionInfo(MainActivity.this);

                                String errorlog = "ERR-00006-MainActivity - LoginFailed|StackTrace: " + " :: " + Global.errorTrace(e) + " :: " + "LOGIN_RESPONSE :: " + result;
                                String finalurl = requrl + "&errorLog=ERR-xxxxx:" + errorlog;
                                Log.e("", "Error LogVV Response" + Global.makeServerCallJsonResponse(15, finalurl));

                            }
                        }).start();
                    }
                }

            } catch (Exception e) {

                // Outer failure, caused by non-JSON text or a missing status key. For a Google or
                // Facebook login answered with Unauthorized or Not Found, the saved credentials
                // are cleared, and a dialog on the UI thread offers to create the account through
                // processGoogleSigning. Typed logins get an invalid-credentials message for those
                // two answers and a server-problem message otherwise. Other social failures leave
                // message null, so no snackbar appears.
                if (socialMediaLogin.equals("google") || socialMediaLogin.equals("facebook")) {
                    if (result.equals("Unauthorized") || result.equals("Not Found")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences.Editor editor1 = mSettings.edit();
                                editor1.putString("username", "");
                                editor1.putString("password", "");
                                editor1.commit();
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle("Create new account");
                                builder.setMessage("Selected Gmail is not registered in NumReceipt, Do you want to create a new account and continue?");

                                String positiveText = "Yes";
                                builder.setPositiveButton(positiveText,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                processGoogleSigning(sUsername, sPassword);
                                            }
                                        });

                                String negativeText = "Cancel";
                                builder.setNegativeButton(negativeText, null);

                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        });
                    }
                } else {
                    if (result.equals("Unauthorized") || result.equals("Not Found")) {
                        message = getResources().getString(
                                R.string.error_signin_invalid);
                    } else {
                        message = getResources().getString(
                                R.string.error_signin_serverIssue);
                        e.printStackTrace();
                    }
                }
            }

            // Returns the call type rather than the response; onPostExecute parses it back to an
            // int.
            return params[0];
        }

        /**
         * Runs on the UI thread and branches on the call type returned by doInBackground: 0 is
         * login, 1 signup, 2 password recovery, and any other value device information, which is
         * only logged.
         */
        @Override
        protected void onPostExecute(String result) {


            // Interrupts the pool thread that ran doInBackground and waits up to 500 ms for it;
            // the errors these calls may raise are only logged.
            if (thisthread != null) {
                try {
                    thisthread.interrupt();
                    thisthread.join(500);
                    thisthread.isAlive();

                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }
            }


            // Calling get message from server call for Accountants updating client message
            if (settings.getString("RoleName", "USER").equalsIgnoreCase("ACCOUNTANT")) {
                Global.getMsgCount();
            }

            int integerType = Integer.parseInt(result);

            // A login made while online warns with a toast when the GPS provider is off; the login
            // goes on either way.
            if (0 == integerType) {

                if (Global.dc.isConnectingToInternet()) {
                    LocationManager locationManager = (LocationManager) getBaseContext()
                            .getSystemService(Context.LOCATION_SERVICE);
                    boolean statusOfGPS = locationManager
                            .isProviderEnabled(LocationManager.GPS_PROVIDER);

                    if (!statusOfGPS) {
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.alert_gps_disabled),
                                Toast.LENGTH_LONG).show();
                    }
                }


                // The language follows the saved choice only on PRO, BUSINESSPRO or ACCOUNTANTPRO
                // plans; other plans have Language reset to English. French maps to fr, Spanish to
                // es and anything else to en. The locale is applied to the process default and to
                // the base context's resources before the home screen opens.
                if (mResponseStatus) {
                    /*
                     * Change the default language of the application according
                     * to the selected language in the settings.
                     */
                    String LanguageSelected = "English";
                    if (settings.getString("planType", "FREE").equals("PRO")
                            || settings.getString("planType", "FREE").equals(
                            "BUSINESSPRO") || settings.getString("planType", "FREE").equals("ACCOUNTANTPRO")) {
                        LanguageSelected = settings.getString(
                                "Language", "English");
                    } else {

                        settings = getSharedPreferences("Settings",
                                0);

                        editor = settings.edit();
                        editor.putString("Language", "English");
                        editor.commit();
                    }

                    String LanguageCode = "en";
                    if (LanguageSelected.equals("French")) {
                        LanguageCode = "fr";
                    } else if (LanguageSelected.equals("Spanish")) {
                        LanguageCode = "es";
                    }

                    Locale locale = new Locale(LanguageCode);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    MainActivity.this.getBaseContext().getResources()
                            .updateConfiguration(config,
                                    MainActivity.this.getBaseContext().getResources().getDisplayMetrics());

                    // With a connection, eleven independent threads refresh data: the FCM token,
                    // occupations, dashboard, yearly report, PDF report, call 32, call 20, and the
                    // category, retailer, retailer-category and income lists. They run in no fixed
                    // order and may finish after this activity is gone. Their results land in
                    // statics and Global, so readers must cope with values that arrive late.
                    if (Global.dc.isConnectingToInternet()) {

                        // send the FCM device token to the server when it changed
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // The token is sent with call 62 only when it differs from the
                                // stored fcmId. makeSignIn empties fcmId, so a new login always
                                // resends a non-null token, and the token is saved after the call.
                                String FcmIdOld = settings.getString("fcmId",
                                        "");
                                String FcmIdnew = SharedPrefManager.getInstance(getApplicationContext()).getDeviceToken();
                                if (FcmIdnew != null) {

                                    if (!FcmIdnew.equals(FcmIdOld)) {

                                        String requrl = "userPID=" + sUserPID + "&fcmDeviceID=" + SharedPrefManager.getInstance(getApplicationContext()).getDeviceToken() +
                                                "&uniqueDeviceID=" + android_id;
                                        Global.globalObj.makeServerCall(62, requrl);
                                        SharedPreferences.Editor edit2 = mSettings.edit();
                                        edit2.putString("fcmId",
                                                FcmIdnew);
                                        edit2.commit();
                                    }
                                }
                            }
                        }).start();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {


                                JSONObject jsonobject = new JSONObject();
                                // Call 59 returns occupation lists. When occuptionstatus is 1, the
                                // first inner array becomes occuptionarray, with optString turning
                                // non-string entries into text. Any failure leaves the previous
                                // array.
                                String result5 = Global.makeServerCallJsonResponse(59, "userPID=" + sUserPID);
                                try {
                                    JSONObject jsonResponse5 = new JSONObject(result5);
                                    if (jsonResponse5.has("response")) {
                                        JSONObject jsonreponse5 = jsonResponse5.getJSONObject("response");
                                        if (jsonreponse5.getInt("occuptionstatus") == 1) {
                                            JSONArray jsonarray = jsonreponse5.getJSONArray("occuptionlist");
                                            JSONArray jsonoccupation = jsonarray.getJSONArray(0);
                                            occuptionarray = new String[jsonoccupation.length()];
                                            for (int i = 0; i < occuptionarray.length; i++) {
                                                occuptionarray[i] = jsonoccupation.optString(i);
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                }

                            }
                        }).start();

                        // dashboard data

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Turns the RFC 822 offset into GMT notation: +0530 gives
                                // GMT+05:30 and -0800 gives GMT-08:00. If anything fails, the
                                // default GMT+00:00 stays. The println is diagnostic output only.
                                SimpleDateFormat sdf = new SimpleDateFormat(
                                        "Z");
                                String reportTimeZone = "GMT+00:00";

                                try {
                                    System.out.println(sdf.getTimeZone().getID()
                                            + "\t"
                                            + sdf.format(new java.util.Date())
                                            + "\t"
                                            + sdf.parse(sdf.format(new java.util.Date())));

                                    String dateStringnew = sdf.format(new Date(System.currentTimeMillis()));
                                    reportTimeZone = "GMT"
                                            + dateStringnew.substring(0,
                                            3)
                                            + ":"
                                            + dateStringnew
                                            .substring(
                                                    3,
                                                    dateStringnew
                                                            .length());

                                } catch (Exception e) {
                                }

                                // Dashboard ranges: five months back for the longer series, so
                                // that it spans six months counting the current one, and three
                                // months back for the shorter one.
                                SimpleDateFormat sdf31 = new SimpleDateFormat(
                                        "dd/MM/yyyy");

                                // six months ago
                                Calendar c3 = Calendar.getInstance();

                                // Both range starts are the first of their month written as
                                // 01/M/year, with an unpadded month number because getMonth()+1 is
                                // an int. The short range uses a two-digit year and the long one
                                // four digits.
                                c3.setTime(new Date());
                                c3.add(Calendar.MONTH, -5);
                                Date sixMonthago = c3.getTime();

                                // paid plans: end of the current month
                                Calendar cal4 = Calendar.getInstance();
                                // For free and basic plans the end date stays at the current time.
                                // Paid plans move it to 23:59:59 on the last day of this month,
                                // for example the 30th in a 30-day month.
                                if (!mSettings.getString("planType", "FREE")
                                        .equals("FREE")
                                        && !(mSettings.getString("planType",
                                        "FREE"))
                                        .equals("BUSINESSFREE")
                                        && !mSettings.getString("planType",
                                        "FREE")
                                        .equals("ACCOUNTANTFREE")
                                        && !mSettings.getString("planType",
                                        "FREE").equals("BASIC")
                                        && !mSettings.getString("planType",
                                        "FREE").equals(
                                        "BUSINESSBASIC")) {

                                    cal4.set(Calendar.DAY_OF_MONTH,
                                            cal4.getActualMaximum(Calendar.DAY_OF_MONTH));
                                    cal4.set(Calendar.HOUR_OF_DAY, 23);
                                    cal4.set(Calendar.MINUTE, 59);
                                    cal4.set(Calendar.SECOND, 59);

                                }

                                Calendar c = Calendar.getInstance();

                                c.setTime(new Date());
                                c.add(Calendar.MONTH, -3);
                                Date three = c.getTime();

                                JSONObject jsonobject = new JSONObject();
                                try {
                                    jsonobject.put("userPID", sUserPID);
                                    jsonobject.put("onemonthdateStart", "01/"
                                            + (three.getMonth() + 1) + "/"
                                            + new SimpleDateFormat("yy")
                                            .format(three));
                                    jsonobject.put("sixmonthdateStart", "01/"
                                            + (sixMonthago.getMonth() + 1)
                                            + "/"
                                            + new SimpleDateFormat("yyyy")
                                            .format(sixMonthago));
                                    jsonobject.put("dateEnd", sdf31.format(cal4
                                            .getTime()));
                                    jsonobject.put("timezone",
                                            URLEncoder.encode(reportTimeZone));
                                    jsonobject.put("selectedCurrency", settings.getString("Default Currency", "USD"));
                                    // The request goes out as one reportjson parameter holding the
                                    // JSON text, with the time zone already URL-encoded inside it;
                                    // the answer is stored in dashboardservercallresult.
                                    String reporttime = "reportjson="
                                            + jsonobject.toString();

                                    dashboardservercallresult = Global.globalObj
                                            .makeServerCall(28, reporttime);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }).start();
                        // Yearly report (call 8): from 1 January of last year, written 01/01/yy,
                        // up to today in dd/MM/yy, with the same time-zone conversion; the answer
                        // is stored in reportservercallresult.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SimpleDateFormat sdf = new SimpleDateFormat(
                                        "Z");
                                String reportTimeZone = "GMT+00:00";

                                try {
                                    System.out.println(sdf.getTimeZone().getID()
                                            + "\t"
                                            + sdf.format(new java.util.Date())
                                            + "\t"
                                            + sdf.parse(sdf.format(new java.util.Date())));

                                    String dateStringnew = sdf.format(new Date(System.currentTimeMillis()));
                                    reportTimeZone = "GMT"
                                            + dateStringnew.substring(0,
                                            3)
                                            + ":"
                                            + dateStringnew
                                            .substring(
                                                    3,
                                                    dateStringnew
                                                            .length());

                                } catch (Exception e) {
                                }

                                SimpleDateFormat sdf32 = new SimpleDateFormat(
                                        "dd/MM/yy");

                                // one year ago
                                Calendar c3 = Calendar.getInstance();

                                c3.add(Calendar.YEAR, -1);
                                Date twelmonthago = c3.getTime();

                                Calendar cal4 = Calendar.getInstance();


                                JSONObject jsonobject = new JSONObject();
                                try {
                                    jsonobject.put("userPID", sUserPID);
                                    jsonobject.put("dateStart", "01/01/"
                                            + new SimpleDateFormat("yy")
                                            .format(twelmonthago));
                                    jsonobject.put("dateEnd", sdf32.format(cal4
                                            .getTime()));
                                    jsonobject.put("timezone",
                                            URLEncoder.encode(reportTimeZone));
                                    String reporttime = "reportjson="
                                            + jsonobject.toString();

                                    reportservercallresult = Global.globalObj
                                            .makeServerCall(8, reporttime);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }).start();
                        // The PDF report request (call 22) uses the same range as the yearly
                        // report but sends it as plain query parameters; the answer is stored in
                        // reportpdfcallresult.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (Global.dc.isConnectingToInternet()) {
                                    SimpleDateFormat sdftime = new SimpleDateFormat("Z");

                                    try {
                                        System.out.println(sdftime.getTimeZone()
                                                .getID()
                                                + "\t"
                                                + sdftime
                                                .format(new java.util.Date())
                                                + "\t"
                                                + sdftime
                                                .parse(sdftime
                                                        .format(new java.util.Date())));

                                        String dateStringnew = sdftime.format(new Date(System.currentTimeMillis()));
                                        String dateStringnew2 = "GMT"
                                                + dateStringnew.substring(0,
                                                3)
                                                + ":"
                                                + dateStringnew
                                                .substring(
                                                        3,
                                                        dateStringnew
                                                                .length());

                                        SimpleDateFormat sdf33 = new SimpleDateFormat(
                                                "dd/MM/yy");

                                        // pdf report from one year ago
                                        Calendar c3 = Calendar.getInstance();

                                        c3.add(Calendar.YEAR, -1);
                                        Date twelmonthago = c3.getTime();

                                        Calendar cal4 = Calendar.getInstance();
                                        String pdfreportrequest = "dateStart=01/01/"
                                                + new SimpleDateFormat("yy")
                                                .format(twelmonthago)
                                                + "&dateEnd="
                                                + sdf33.format(cal4.getTime())
                                                + "&timezone="
                                                + URLEncoder
                                                .encode(dateStringnew2)
                                                + "&userPID=" + sUserPID;
                                        reportpdfcallresult = Global.globalObj
                                                .makeServerCall(
                                                        22, pdfreportrequest);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        // Call 32 sends the current month as MMM yyyy in the default locale, plus
                        // the user and the GMT offset; its answer is not kept here.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (Global.dc.isConnectingToInternet()) {

                                    SimpleDateFormat sdftime = new SimpleDateFormat(
                                            "Z");
                                    String deftimezone = "GMT+00:00";
                                    Calendar cal = Calendar.getInstance();
                                    SimpleDateFormat dateformater = new SimpleDateFormat(
                                            "MMM yyyy");
                                    String changedFormatDate = dateformater
                                            .format(cal.getTime()).toString();
                                    try {
                                        String dateStringnew = sdftime.format(new Date(System.currentTimeMillis()));
                                        deftimezone = "GMT"
                                                + dateStringnew.substring(0,
                                                3)
                                                + ":"
                                                + dateStringnew
                                                .substring(
                                                        3,
                                                        dateStringnew
                                                                .length());

                                    } catch (Exception e) {

                                    }
                                    String requesturl = "dateandyear="
                                            + changedFormatDate + "&"
                                            + "userPID=" + sUserPID + "&"
                                            + "timezone="
                                            + URLEncoder.encode(deftimezone);

                                    Global.globalObj.makeServerCall(32, requesturl);

                                }

                            }
                        }).start();
                        // Call 20 asks for indexes 0 through 19 for the user, that is twenty
                        // items.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (Global.dc.isConnectingToInternet()) {


                                    String requesturl = "startindex=" + "0"
                                            + "&" + "endindex=" + "19" + "&"
                                            + "userPID=" + sUserPID + "";
                                    Global.globalObj.makeServerCall(20, requesturl);
                                }

                            }
                        }).start();


                        // These four threads fetch fresh categories, retailers, retailer
                        // categories and income categories. Each result passes through the same
                        // parse method used for the cached copy and replaces it only when its
                        // status is 1.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (Global.dc.isConnectingToInternet()) {
                                    Log.e("", "LongTime:here made cat get from category servercall");
                                    String categoryresult = Global.globalObj
                                            .makeServerCall(
                                                    26,
                                                    "userPID="
                                                            + sUserPID);
                                    parseCategory(categoryresult);
                                }

                            }
                        }).start();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (Global.dc.isConnectingToInternet()) {
                                    Log.e("", "LongTime:here made pardse retailer");
                                    String retailerresult = Global.globalObj
                                            .makeServerCall(3,
                                                    "userPID=" + sUserPID);
                                    parseRetailer(retailerresult);
                                }

                            }
                        }).start();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (Global.dc.isConnectingToInternet()) {
                                    Log.e("", "LongTime:here made pardse retailer");
                                    String retailerCategoryResult = Global.globalObj
                                            .makeServerCall(35,
                                                    "userPID=" + sUserPID);
                                    parseRetailerCategory(retailerCategoryResult);
                                }

                            }
                        }).start();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (Global.dc.isConnectingToInternet()) {
                                    Log.e("", "LongTime:here made cat get from income category servercall");
                                    String incomeresult = Global.globalObj
                                            .makeServerCall(
                                                    30,
                                                    "userPID="
                                                            + sUserPID);
                                    parseIcomeCategory(incomeresult);

                                }

                            }
                        }).start();

                    }
                    // Compares the server version with the installed one, part by part over the
                    // first three numbers. Server 2.5.0 against installed 2.4.9 finds 4 < 5 at the
                    // second part and offers the update. A larger installed part, or three equal
                    // parts, means no prompt. Fewer than three parts, a non-number or a null
                    // versionname throws, and the catch opens the home screen.
                    try {
                        // compare the server version with the installed one
                        String[] nw = versionname.split("\\.");

                        String[] current = Global.getVersionInfo(MainActivity.this.getApplicationContext()).split("\\.");
                        int ischange = 0;
                        for (int i = 0; i <= 2; i++) {

                            int vers = Integer.parseInt(nw[i]);
                            int vers2 = Integer.parseInt(current[i]);

                            if (vers2 < vers) {

                                ischange = 1;
                                break;
                            } else {
                                if (vers2 > vers) {
                                    ischange = 0;
                                    break;
                                }

                            }

                        }
                        if (ischange == 1) {
                            // Both dialog buttons open the home screen first. OK then opens the
                            // market details page for the installed package name, falling back to
                            // the fixed name, in a new document without history.
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                    MainActivity.this);

                            final String appPackageName = "com.melleria.numr.scanreceipt";
                            builder.setMessage(
                                            "A newer version of NumReceipt app is available. Press ok to download.")
                                    // Add action buttons
                                    .setPositiveButton(
                                            getResources()
                                                    .getString(R.string.btn_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {

                                                    try {
                                                        openHomePge();

                                                        String packageName = appPackageName;
                                                        try {
                                                            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                                                            if (packageInfo != null) {
                                                                packageName = packageInfo.packageName;
                                                            }
                                                        } catch (PackageManager.NameNotFoundException e) {
                                                            e.printStackTrace();
                                                        }

                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT));
                                                    } catch (Exception anfe) {
                                                    }
                                                }
                                            })
                                    .setNegativeButton(
                                            getResources().getString(
                                                    R.string.btn_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {

                                                    openHomePge();

                                                }
                                            });
                            builder.create();
                            builder.show();
                        } else {

                            openHomePge();

                        }
                    } catch (Exception e) {
                        openHomePge();
                        e.printStackTrace();
                    }
                } else {
                    // Failed login: hides the background and progress, shows the server or local
                    // message in red on white when there is one, and brings the form back.
                    dashbaordbackground.setVisibility(View.GONE);
                    relative_dash.setVisibility(View.GONE);
                    pb.setVisibility(View.GONE);
                    progressDialog.dismissAllowingStateLoss();
                    if (message != null && (!message.equals(""))) {

                        Snackbar snackbar = Snackbar.make(
                                (LinearLayout) findViewById(R.id.mainlayout),
                                message, Snackbar.LENGTH_LONG);

                        View snackbarView = snackbar.getView();
                        ((TextView)snackbarView.findViewById(R.id.snackbar_text)).setTextColor(Color.RED);
                        snackbarView.setBackgroundColor(Color.WHITE);
                        snackbar.show();

                    }
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mainlayout);
                    linearLayout.setVisibility(View.VISIBLE);
                }
            } else if (1 == integerType) // if Signup Success --> call dashboard
            {

                // Signup result: restores the form and the action bar and hides the keyboard; on
                // success the server message is shown as a toast.
                dashbaordbackground.setVisibility(View.GONE);
                relative_dash.setVisibility(View.GONE);
                getSupportActionBar().show();
                pb.setVisibility(View.GONE);
                progressDialog.dismissAllowingStateLoss();
                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (mgr != null) {
                    mgr.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY
                            | InputMethodManager.HIDE_NOT_ALWAYS);
                }

                if (mResponseStatus) {
                    Toast.makeText(MainActivity.this, message,
                            Toast.LENGTH_SHORT).show();

                    mUserField1.setText(mUserField2.getText().toString()
                            .toLowerCase());

                }
                LinearLayout linearLayout;

                linearLayout = (LinearLayout) findViewById(R.id.mainlayout);
                linearLayout.setVisibility(View.VISIBLE);

            } else if (2 == integerType) { // password recovery mail sent

                // Recovery result: restores the form and shows the server message whether or not
                // the mail was sent.
                dashbaordbackground.setVisibility(View.GONE);
                relative_dash.setVisibility(View.GONE);
                pb.setVisibility(View.GONE);
                progressDialog.dismissAllowingStateLoss();
                Toast.makeText(MainActivity.this, message,
                        Toast.LENGTH_LONG).show();
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mainlayout);
                linearLayout.setVisibility(View.VISIBLE);

            } else {
                // Device-information call (type 9): the message is only logged.
                String deviceinfo = message;
                Log.e("", "Device Info:" + deviceinfo);
            }

            Log.e("", "THREADQUEUE:ended here in main");

            this.cancel(true);
            System.gc();
            super.onPostExecute(result);

        }
    }

    /**
     * All PermissionResultCallback methods check storage write access again. When it is granted,
     * or on devices below API 23, the login continues through aftersuccessValidation.
     */
    @Override
    public void PermissionGranted(int request_code) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                aftersuccessValidation();
            } else {
                Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT).show();
            }
        } else {


            aftersuccessValidation();
        }
    }

    /**
     * Same check as PermissionGranted; the list of partly granted permissions is not consulted.
     */
    @Override
    public void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                aftersuccessValidation();
            } else {
                Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT).show();
            }
        } else {


            aftersuccessValidation();
        }
    }

    /**
     * A denial that turns out to be granted on the second check still continues; otherwise a long
     * toast asks for storage access.
     */
    @Override
    public void PermissionDenied(int request_code) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                aftersuccessValidation();
            } else {
                Toast.makeText(MainActivity.this, "Please provide Storage Access Permission to avail access to external Storage", Toast.LENGTH_LONG).show();
            }
        } else {


            aftersuccessValidation();
        }
    }

    /**
     * When the user chose never to be asked again, the toast is followed by this app's system
     * settings page, where the permission can be switched on by hand.
     */
    @Override
    public void NeverAskAgain(int request_code) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                aftersuccessValidation();
            } else {
                Toast.makeText(MainActivity.this, "To Upload Receipts Numreceipt need to access Storage " +
                        "Permission so please enable it in mobile settings ", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.setAction(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        } else {


            aftersuccessValidation();
        }
    }

    /**
     * Answer to the request made in makeSignIn with code 2020; the code is not checked, as that is
     * the only request shown. An empty result, which the platform delivers when a request is
     * interrupted, does nothing. A grant continues the login, and below API 23 the login continues
     * as well.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                aftersuccessValidation();
            } else if (Build.VERSION.SDK_INT >= 23) {

                // Right after a denial, shouldShowRequestPermissionRationale is false when the
                // user chose never to be asked again, so only a toast appears; otherwise an
                // explanation dialog offers to ask again.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    Toast.makeText(MainActivity.this,
                            "NumReceipt app need folder access to create and store receipts in your storage."
                                    + "Please allow access for  Numreceipt to login and function properly!", Toast.LENGTH_SHORT).show();

                } else {
                    showMessageOKCancel(
                            "Unless you enable permission to access camera and storage you cannot capture receipt image and save receipts.",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel shares this listener, but only the positive button
                                    // asks again, so Cancel simply closes the dialog.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    2020);
                                            break;
                                    }
                                }
                            }
                    );

                }

            } else {

                aftersuccessValidation();

            }

        }


    }

    /**
     * Both buttons get the same listener; callers tell them apart by the which argument.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okLoastener) {
        new android.support.v7.app.AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton("Ok", okLoastener)
                .setNegativeButton("Cancel", okLoastener)
                .create()
                .show();
    }


    /**
     * Last step of a login. It clears the guard and the session-expired flag, opens
     * FragmentViewContainer with NEW_TASK and CLEAR_TOP, and finishes this activity. It then
     * reports device details through ServerResponse as call type 9: the username, an empty field,
     * the GMT time, model, Android release, build ID, manufacturer and app version, joined by |.
     */
    void AfterGetPersimmisionOpenHOME() {
        isServerCallfailed = false;
        Global.isSessionExpired = false;

        Intent intent = new Intent(MainActivity.this, FragmentViewContainer.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a z", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
        String newdate = sdf.format(System.currentTimeMillis());
        String requrl = "userPID=" + sUserPID + "&deviceDetails=" + sUsername + "||" + sdf.format(System.currentTimeMillis()) + "|" + "Model:"
                + android.os.Build.MODEL + "|" + "Android Version:" + android.os.Build.VERSION.RELEASE + "|" + "MajorVersion" + android.os.Build.ID + "|" + "Manufacturer:" + android.os.Build.MANUFACTURER + "|" + "NumrAndroid Version:"
                + Global.getVersionInfo(getApplicationContext());
        String finalurl = requrl;
        String[] deviceparams = {"9", finalurl, "Device Information"};
        deviceinfo = new ServerResponse();
        deviceinfo.execute(deviceparams);

    }

    /**
     * Builds the login query from the lower-cased sUsername, sPassword and the default time-zone
     * ID, and raises the first-login category hints. It then starts ServerResponse as type 0 with
     * result key loginstatus. It relies on makeSignIn or a permission callback having set the two
     * statics first.
     */
    private void aftersuccessValidation() {
        first_login_category_button = true;
        first_login_category_key = true;

        SimpleDateFormat sdf2 = new SimpleDateFormat("Z");
        Date d = new Date(System.currentTimeMillis());
        String dateStringnew2 = sdf2.format(d);
        String deftimezone = sdf2.getTimeZone().getID();
        String pwd=sPassword;
        String lastupdateststs="0";
        String logincallUrl="userId="+URLEncoder.encode(sUsername.toLowerCase())+"&password="+URLEncoder.encode(pwd)+"&defaultTimeZone="+URLEncoder.encode(deftimezone);
        String[] myTaskParams = { lastupdateststs, logincallUrl, "loginstatus" };
        signin = new ServerResponse();
        signin.execute(myTaskParams);
    }


    /**
     * Posts params[1] as the body of a createUser request. When the response's loginstatus is 1,
     * it starts a new instance of this activity, which finds the credentials saved in
     * processGoogleSigning.
     */
    private class SignUpProcess extends AsyncTask<String, Void, String> {
        android.app.ProgressDialog pd = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            HttpURLConnection client = null;
            BufferedReader br = null;
            try {
                // Global.baseUrl() supplies the server root. The connection is opened, the body
                // written and flushed, and the response lines are then joined without separators,
                // which leaves JSON text intact.
                String sUrl = Global.baseUrl() + "createUser";

                URL url = new URL(sUrl);
                client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");
                client.setDoOutput(true);
                // Each read waits up to 60000 ms, that is 60 seconds, before timing out.
                client.setReadTimeout(60000); // 60 seconds
                client.connect();
                String postParameters = params[1];

                if (postParameters != null) {
                    OutputStream os = client.getOutputStream();
                    os.write(postParameters.getBytes());
                    os.flush();
                    os.close();
                }
                Log.e("", "starts here");
                br = new BufferedReader(new InputStreamReader(
                        (client.getInputStream())));
                String output;
                while ((output = br.readLine()) != null) {
                    result = result + output;
                }

                client.disconnect();
                // A userid in the response replaces sUsername before onPostExecute runs.
                JSONObject jsonResponse = (new JSONObject(result)).getJSONObject("response");
                if (jsonResponse.has("userid")) {

                    sUsername = jsonResponse.getString("userid");

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The reader is closed and the connection dropped even after a failure, and the
                // method returns whatever text was read, possibly empty.
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (client != null) {
                    client.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject jsonResponse;
            try {
                // An empty or non-JSON result is caught and logged, which leaves the user on this
                // screen.
                jsonResponse = new JSONObject(result);
                jsonResponse = jsonResponse.getJSONObject("response");
                if (jsonResponse.has("loginstatus")) {
                    if (jsonResponse.getString("loginstatus").equals("1")) {
                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

    }

}
