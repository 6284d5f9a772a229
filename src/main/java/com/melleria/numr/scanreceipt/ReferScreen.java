/*
 * Shows the user's referral code next to a checklist of reward tasks: rating on the store,
 * registering, following the Facebook page and sharing on Facebook. Each finished task is saved as
 * a boolean in the "Settings" shared preferences, and a set flag hides the task button and shows
 * its done image, both in onCreate and, for play and follow, in onResume through clickedButton.
 * The code is read from preferences or, when absent, fetched by GetReferCodeClass, which caches it
 * and fills the text view. Trial accounts see a masked code, and the register and refer buttons
 * finish the screen with a "Register" result. Share outcomes arrive through onActivityResult,
 * which forwards them to callbackManager so the callback registered in the share button runs.
 */
package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

public class ReferScreen extends AppCompatActivity implements View.OnTouchListener{
    /**
     * Task buttons; each gets the onTouch highlight as well as its own click listener.
     */
    Button playStore,register,followFB,shareFB,refer;
    /**
     * Each done image replaces its task button once the matching preference flag is set; copy puts
     * the shown code on the clipboard.
     */
    ImageView donePlay,doneFollow,doneRegister,doneShare,copy;
    /**
     * Receives the activity results forwarded from onActivityResult, which is how the share
     * dialog's callback gets its outcome.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    SharedPreferences settings;
    FirebaseAnalytics firebaseAnalytics;
    TextView myReferCode;
    /**
     * myRefCode holds the cached code, empty if none; clickedButton is "play" or "follow" after
     * those tasks are started, so onResume can mark them done when the user returns, and empty
     * otherwise.
     */
    String myRefCode="",clickedButton="";
    RelativeLayout infoIcon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_screen);
        playStore=(Button)findViewById(R.id.btn_playstore);
        register=(Button)findViewById(R.id.btn_register);
        followFB=(Button)findViewById(R.id.btn_followFB);
        shareFB=(Button)findViewById(R.id.btn_shareFB);
        refer=(Button)findViewById(R.id.btn_refer);
        myReferCode=(TextView)findViewById(R.id.myReferCode);
        // onTouch returns false, so these touch listeners only change the colour and clicks still
        // reach the click listeners set below.
        playStore.setOnTouchListener(this);
        register.setOnTouchListener(this);
        followFB.setOnTouchListener(this);
        shareFB.setOnTouchListener(this);
        refer.setOnTouchListener(this);
        donePlay=(ImageView)findViewById(R.id.donePlay);
        doneRegister=(ImageView)findViewById(R.id.doneRegister);
        doneFollow=(ImageView)findViewById(R.id.doneFollow);
        doneShare=(ImageView)findViewById(R.id.doneShare);
        copy=(ImageView)findViewById(R.id.copy);
        infoIcon=(RelativeLayout)findViewById(R.id.infoIcon);
        // Initialises the Facebook SDK before the callback manager and share dialog are created
        // from it.
        FacebookSdk.sdkInitialize(ReferScreen.this);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(ReferScreen.this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Both values are in milliseconds: a 20 s minimum session and a 500 ms session timeout.
        firebaseAnalytics.setMinimumSessionDuration(20000);
        firebaseAnalytics.setSessionTimeoutDuration(500);
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        // An empty default means no code is cached yet, which triggers the network fetch below.
        myRefCode=settings.getString("referCode","");
        Drawable d = getResources().getDrawable( R.drawable.cancel_new );
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        // Scales the cancel icon to a 30 x 30 bitmap for the action bar logo; the cast requires
        // the resource to be a bitmap drawable.
        d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 30, 30, true));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setLogo(d);
        actionBar.setTitle("Refer");
        // GetReferCodeClass caches the fetched code in preferences, so later visits take the else
        // branch without a network call.
        if(myRefCode.equals("")){
            GetReferCodeClass getReferCodeClass=new GetReferCodeClass(ReferScreen.this);
            getReferCodeClass.execute();
        }
        else{
            myReferCode.setText(myRefCode);
        }

        // Non-trial accounts (the default) count as registered and may copy their code; trial
        // accounts get asterisks and a disabled copy icon, so the mask is never copied.
        if(!settings.getBoolean("isTrialAccount", false)){
            doneRegister.setVisibility(View.VISIBLE);
            register.setVisibility(View.GONE);
            copy.setEnabled(true);
        }else{
            doneRegister.setVisibility(View.GONE);
            register.setVisibility(View.VISIBLE);
            myReferCode.setText("********");
            copy.setEnabled(false);
        }
        // Each block below pairs a task button with its done image: a saved flag hides the button
        // and shows the image.
        if(settings.getBoolean("FBShare",false)){
            doneShare.setVisibility(View.VISIBLE);
            shareFB.setVisibility(View.GONE);
        }else{
            doneShare.setVisibility(View.GONE);
            shareFB.setVisibility(View.VISIBLE);
        }
        if(settings.getBoolean("isRated",false)){
            donePlay.setVisibility(View.VISIBLE);
            playStore.setVisibility(View.GONE);
        }else{
            donePlay.setVisibility(View.GONE);
            playStore.setVisibility(View.VISIBLE);
        }
        if(settings.getBoolean("FBLike",false)){
            doneFollow.setVisibility(View.VISIBLE);
            followFB.setVisibility(View.GONE);
        }else{
            doneFollow.setVisibility(View.GONE);
            followFB.setVisibility(View.VISIBLE);
        }
        playStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Fallback used when the package info is null or the lookup throws.
                    String packageName = "com.melleria.numr.scanreceipt";
                    try {
                        PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                        packageName = (null == pinfo) ? "com.melleria.numr.scanreceipt" : pinfo.packageName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // If no app handles the market URI, startActivity throws and the outer catch
                    // shows the toast, skipping the flag, server call and analytics below.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));

                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(rateIntent);
                    // onResume reads this when the user comes back from the store and swaps in the
                    // done image.
                    clickedButton="play";
                    try {
                        // The server call runs on its own thread so the request does not block the
                        // UI thread; its response is not read.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String dataURL = "userPID=" + MainActivity.sUserPID + "&Rated=TRUE";
                                Global.globalObj.makeServerCall(34, dataURL);
                            }
                        });
                        thread.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The rating is recorded as soon as the store opens, without any confirmation;
                    // commit writes synchronously.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("isRated",true);
                    editor.commit();

                    Bundle params = new Bundle();
                    params.putString("NumrA_ReferScrn_Play", "NumrA_ReferScrn_Play");
                    firebaseAnalytics.logEvent("NumrA_ReferScrn_Play", params);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ReferScreen.this, "Unable to open the store", Toast.LENGTH_LONG).show();
                }
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        shareFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("NumrA_ReferScrn_FBShare", "NumrA_ReferScrn_FBShare");
                firebaseAnalytics.logEvent("NumrA_ReferScrn_FBShare", params);
                // The callback is registered again on each click; on success the flag is saved and
                // the button swapped at once, while cancel and error leave the task open.
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        try {
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("FBShare", true);
                            editor.commit();
                            shareFB.setVisibility(View.GONE);
                            doneShare.setVisibility(View.VISIBLE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });
                // When link content cannot be shown nothing else happens; the analytics event
                // above is still logged.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    // Appends the text the code view shows at click time, not myRefCode, so it
                    // carries whatever that view displays.
                    String contentStr=". Also, apply my referral code so that you and me can get one month free for yearly plans. Ref. Code : "+myReferCode.getText();
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle("NumReceipt")
                            .setQuote(getResources().getString(R.string.share_content) + contentStr)
                            .setContentUrl(Uri.parse(getResources().getString(R.string.mobileApp_URL)))
                            .build();
                    shareDialog.show(linkContent);
                }
            }
        });

        followFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tries the Facebook app first; if nothing handles the fb URI, startActivity
                    // throws and the web page opens instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/PAGE_ID"));
                    startActivity(intent);
                }
                catch(Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage/")));
                }
                // The follow flag is saved after either launch, without checking whether the page
                // was followed.
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("FBLike",true);
                editor.commit();
                clickedButton="follow";
                Bundle params = new Bundle();
                params.putString("NumrA_ReferScrn_FBFollow", "NumrA_ReferScrn_FBFollow");
                firebaseAnalytics.logEvent("NumrA_ReferScrn_FBFollow", params);
            }
        });

        refer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Facebook app event is logged only when the prod boolean resource is true.
                if (getResources().getBoolean(R.bool.prod))
                {
                    AppEventsLogger logger = AppEventsLogger.newLogger(getApplication());
                    String logString = "REFER_FRIEND";
                    logger.logEvent(logString);
                }
                // Trial accounts, whose code is masked, are routed to register() instead of
                // sharing.
                if(settings.getBoolean("isTrialAccount",false)){
                    register();
                }else {
                    Bundle params = new Bundle();
                    params.putString("NumrA_ReferScrn_ReferFRD", "NumrA_ReferScrn_ReferFRD");
                    firebaseAnalytics.logEvent("NumrA_ReferScrn_ReferFRD", params);
                    String contentStr=". Also, apply my referral code so that you and me can get one month free for yearly plans. Ref. Code : "+myReferCode.getText();
                    // Plain-text send intent holding share_content, the app URL and the shown
                    // code.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_content) + " "
                            + getResources().getString(R.string.mobileApp_URL) + contentStr);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
            }
        });

        donePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done images re-run their task through the button's click listener, so a finished
                // task can be repeated.
                playStore.performClick();
            }
        });

        doneFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followFB.performClick();
            }
        });

        doneShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFB.performClick();
            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only non-empty trimmed text, so a click before the fetch fills the view
                // does nothing.
                String code=myReferCode.getText().toString().trim();
                if(!code.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(ReferScreen.this.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("ReferCode", code);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(ReferScreen.this, "Copied", Toast.LENGTH_LONG).show();
                    Bundle params = new Bundle();
                    params.putString("NumrA_ReferScrn_CopyCode", "NumrA_ReferScrn_CopyCode");
                    firebaseAnalytics.logEvent("NumrA_ReferScrn_CopyCode", params);
                }
            }
        });

        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ReferScreen.this);
                dialogBuilder.setMessage("1. Referral codes are valid for new users only. You can refer as many friends as you want. Make sure your friend uses your referral code when they sign up the app\n2. In case your friend forgets to apply the referral code while signup or do not upgrade to PLUS/PRO, the rewards will not be applicable.");
                dialogBuilder.setNegativeButton("Close", null);
                AlertDialog alert = dialogBuilder.create();
                alert.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers tasks clicked in this instance; flags saved earlier were already applied in
        // onCreate.
        if(clickedButton.equals("play")){
            playStore.setVisibility(View.GONE);
            donePlay.setVisibility(View.VISIBLE);
        }else if(clickedButton.equals("follow")){
            followFB.setVisibility(View.GONE);
            doneFollow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch(item.getItemId()) {
            // Closes the screen; the superclass call below still runs afterwards.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Pressed and released highlight colours.
            view.setBackgroundColor(getResources().getColor(R.color.sapphire_blue_light));
        }else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundColor(getResources().getColor(R.color.light_blue));
        }
        // ACTION_UP and ACTION_CANCEL restore the normal colour and ACTION_DOWN sets the pressed colour; other
        // actions leave the colour unchanged.
        return false; //don't consume the event,
        //so the click listener still receives it
    }

    /**
     * Sends RESULT_OK with Register="nosignup" to whichever activity started this one for a
     * result, logs the event and closes the screen.
     */
    public void register(){
        Intent resultIntent = new Intent();
        resultIntent.putExtra("Register","nosignup");
        setResult(Activity.RESULT_OK, resultIntent);
        Bundle params = new Bundle();
        params.putString("NumrA_ReferScrn_Register", "NumrA_ReferScrn_Register");
        firebaseAnalytics.logEvent("NumrA_ReferScrn_Register", params);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes share results to the callback registered in the shareFB listener; without this
        // line that callback never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the referral code on a background thread while a progress dialog is shown, then
     * writes it to the code view.
     */
    public class GetReferCodeClass extends AsyncTask<Void, String, String> {
        ProgressDialog progressDialog;
        ReferScreen mContext;

        GetReferCodeClass(ReferScreen context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ReferScreen.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // referCode stays empty on any failure (network error, bad JSON, missing keys or a
            // status other than "1"), and the view then shows blank text.
            String serverResponse = "";
            String referCode="";
            try {
                String dataURL = "userPID=" + MainActivity.sUserPID;
                    // Expects JSON shaped like {"response":{"status":"1","referCode":"..."}}.
                    serverResponse = Global.globalObj.makeServerCall(
                        63, dataURL);
                JSONObject jsonObject = new JSONObject(serverResponse);
                JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                String status = jsonObject1.getString("status").trim();
                if (status.equals("1")) {
                    // The trimmed code is cached so onCreate skips the fetch next time; apply
                    // writes asynchronously.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("referCode", jsonObject1.getString("referCode").trim());
                    editor.apply();
                    referCode=jsonObject1.getString("referCode").trim();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return referCode;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Trial accounts still see asterisks even though the real code has just been cached.
            if(settings.getBoolean("isTrialAccount",false)) {
                myReferCode.setText("********");
            }else {
                myReferCode.setText(result);
            }
            // Dismisses only while the activity is not finishing and the dialog is still showing.
            if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

        }
    }
}
