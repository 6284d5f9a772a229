/*
 * Serves as a base activity that, each time it is created, installs a process-wide
 * uncaught-exception handler and, for accounts on certain plans, puts the business logo into the
 * action bar. The logo path reads the Settings preferences and looks for a stored copy of the
 * image first. Otherwise it goes through Global to fetch and store the image, then scales it to
 * the launcher icon size. When any thread later throws uncaught, the inner handler turns the
 * throwable and its cause into a text report and takes its MD5 as a report number. It joins this
 * with user, device, app-version and cached-login details, saves the result to Settings as
 * CRASH_LOG with AFTER_CRASH set, asks for MainActivity and exits the process.
 */
package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handler is global to the process, so every activity created from this class
        // replaces the one installed before it, and the report field written on a crash belongs to
        // the newest instance.
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
        SharedPreferences prefer = getSharedPreferences("Settings", MODE_PRIVATE);
        // get the saved logo image url
        String businessLogoURL = prefer.getString("businessLogoURL", "");
        // if no logo image url is saved, fall back to the one held by MainActivity
        if (businessLogoURL.equals("")) {
            businessLogoURL = MainActivity.businessLogoURL;
        }
        Bitmap logoImage = null;
        // whether the business logo should be shown
        boolean isYourLogo = prefer.getBoolean("isYourLogo", true);
        prefer.getString("RoleName", "");
        // checks the plan is one of premium one
        if (prefer.getString("planType", "FREE").equals("ACCOUNTANTPRO") ||
                prefer.getString("planType", "FREE").equals("ACCOUNTANTFREE") ||
                prefer.getString("planType", "FREE").equals("BUSINESSPRO")) {
            try {
                // isYourLogo defaults to true when it was never stored, so a premium plan shows
                // the logo unless the preference was set to false; the true value is then written
                // back explicitly.
                if (isYourLogo) {
                    SharedPreferences.Editor editor = prefer.edit();
                    editor.putBoolean("isYourLogo", true);
                    editor.commit();
                    if (!businessLogoURL.equals("")) {
                        // check the image is avilable in target folder
                        String f = Global.chkFileAvailability(businessLogoURL, "Receipts");
                        if (f != null) {
                            // Decoding the stored file avoids a fetch; if decodeFile cannot decode
                            // it, it returns null and no icon is set.
                            logoImage = BitmapFactory.decodeFile(f);
                        } else {
                            // save image to target folder
                            Global.saveImage(Global.getBitMapFromUrl(businessLogoURL), businessLogoURL, "Receipts", false);
                            logoImage = Global.getBitMapFromUrl(businessLogoURL);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
            // only when a logo image was loaded
            if (logoImage != null) {
                // Width and height both take the launcher's large icon size, so the aspect ratio
                // is not kept: with a size of 144, a 300x150 logo becomes 144x144; the false
                // argument turns off bilinear filtering.
                int iconSize = ((ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
                Bitmap b = Bitmap.createScaledBitmap(logoImage, iconSize, iconSize, false);
                bar.setIcon(new BitmapDrawable(getResources(), b));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shared between the activity and its handler, and overwritten rather than appended to at the
     * start of each uncaught exception.
     */
    String report = "";

    /**
     * Once installed it receives uncaught throwables from any thread; it never passes the
     * throwable on to another handler, because its last step ends the process.
     */
    public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

        public TopExceptionHandler(Activity app) {
            Thread.getDefaultUncaughtExceptionHandler();
        }

        public void uncaughtException(Thread t, Throwable e) {
            StackTraceElement[] stackTrace = e.getStackTrace();

            // The report is the throwable's toString, then each stack frame on its own line
            // indented by four spaces, with each section closed by a dashed line.
            report = e.toString() + "\n\n";
            report += "--------- Stack trace ---------\n\n";
            for (int i = 0; i < stackTrace.length; i++) {
                report += "    " + stackTrace[i].toString() + "\n";
            }
            report += "-------------------------------\n\n";

            // If the exception was thrown in a background thread inside
            // AsyncTask, then the actual exception can be found with getCause
            report += "--------- Cause ---------\n\n";
            Throwable cause = e.getCause();
            if (cause != null) {
                report += cause.toString() + "\n\n";
                stackTrace = cause.getStackTrace();
                for (int i = 0; i < stackTrace.length; i++) {
                    report += "    " + stackTrace[i].toString() + "\n";
                }
            }
            report += "-------------------------------\n\n";
            Log.e("Report ::", "Report" + report);
            SharedPreferences prefer = getSharedPreferences("Settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefer.edit();
            // AFTER_CRASH is only staged here; the single commit further down writes it together
            // with CRASH_LOG.
            editor.putBoolean("AFTER_CRASH", true);

            // Timestamps use US month-day-year with 24-hour fields, an AM/PM marker and the zone
            // name, fixed to GMT so the device's own zone does not change them.
            DateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a z", Locale.US);
            TimeZone z = TimeZone.getTimeZone("GMT+0000");
            formatter.setTimeZone(z);
            formatter.format(System.currentTimeMillis());
            // Stays as the report number if MD5 is unavailable or hashing throws.
            String reportno = "ERR-NOT GENERATED ERROR";
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(report.getBytes());
                byte[] digest = md.digest();
                StringBuffer hexString = new StringBuffer();
                for (byte aDigest : digest) {
                    // Masking with 0xFF maps a signed byte to 0 to 255 before hex conversion, so
                    // byte -1 gives ff; values under 16 give a single digit, such as 10 giving a,
                    // so the string can be shorter than 32 characters.
                    hexString.append(Integer.toHexString(0xFF & aDigest));
                }
                System.out.println("digested:" + digest);
                Log.e("Report ::", "digested(hex):" + hexString.toString());
                reportno = hexString.toString();
            } catch (Exception r) {
                r.printStackTrace();
            }
            // A static user value that is null, empty or the text null is replaced, in the static
            // field itself, by the one stored in Settings, or by an empty string when none is
            // stored.
            if (MainActivity.sUserPID == null || MainActivity.sUserPID.equals("") || MainActivity.sUserPID.equals("null")) {
                SharedPreferences prefer1 = getSharedPreferences("Settings", MODE_PRIVATE);
                MainActivity.sUserPID = prefer1.getString("userpid", "");
            }
            if (MainActivity.sUsername == null || MainActivity.sUsername.equals("") || MainActivity.sUsername.equals("null")) {
                SharedPreferences prefer1 = getSharedPreferences("Settings", MODE_PRIVATE);
                MainActivity.sUsername = prefer1.getString("username", "");
            }
            String readfile;
            try {
                // Holds the cached contents named callindex0, or the text of the read failure, and
                // ends up in the trace after LOGIN_RESPONSE.
                readfile = Global.readFile("cache", "callindex0");
            } catch (Exception e1) {
                readfile = "Exception :: " + Global.getStackTrace(e1);
                e1.printStackTrace();
            }
            int accountTypeCount = 0;
            int payModeCount = 0;
            String errorLog;
            try {
                // Both sizes are read only when both collections exist; otherwise both counts stay
                // 0.
                if (Global.accTypes != null && Global.payModeTypeID != null) {
                    accountTypeCount = Global.accTypes.size();
                    payModeCount = Global.payModeTypeID.size();
                }
                errorLog = "AccountType :: " + accountTypeCount + " :: PayMode :: " + payModeCount;
            } catch (Exception e2) {
                // keeps whichever count was read before the failure
                errorLog = "AccountType :: " + accountTypeCount + " :: PayMode :: " + payModeCount + " Exception :: " + Global.errorTrace(e2);

            }
            // Laid out like a form body with userPID, deviceDetails and errorLog keys:
            // deviceDetails packs the username, GMT time, model, release, build ID, manufacturer
            // and app version between bars, and errorLog carries the MD5 number, the full report,
            // the sizes and the cached file.
            String trace = "userPID=" + MainActivity.sUserPID + "&deviceDetails=" + MainActivity.sUsername + "||" + formatter.format(System.currentTimeMillis()) + "|Model:" + Build.MODEL + "|Android Version:" + Build.VERSION.RELEASE + "|MajorVersion" + Build.ID + "|Manufacturer:" + Build.MANUFACTURER + "|NumrAndroid Version:" + Global.getVersionInfo(getApplicationContext()) + "&errorLog=ERR-xxxxx:ERR-" + reportno + "|StackTrace:" + report + " :: SIZES :: " + errorLog + "\n\n :: LOGIN_RESPONSE :: " + readfile;
            // Lower-casing makes the match case-insensitive, and since the report also holds the
            // cause, an OutOfMemoryError that is only the cause is matched too.
            if (report.toLowerCase().contains("outofmemoryerror")) {
                String CAMERAAPPsave = prefer.getString("Select Camera App", "NumReceipt App");
                String imageres = prefer.getString("ImgRes", "Default");
                // Any camera setting other than Device App, including the NumReceipt App default,
                // reads the counter from AndroidCamera.
                int imagesSnapCount = CAMERAAPPsave.equals("Device App") ? InbuildCamera.snapcount : AndroidCamera.snapcount;
                trace += "|ExtraInfoFor OOM ERROR:Camera App:" + CAMERAAPPsave + ",AppendCount:" + imagesSnapCount + ",Image Resoulation:" + imageres + ",Debug statement:" + Global.debugstment;
                Global.debugstment = "";
            }

            editor.putString("CRASH_LOG", trace);
            // commit writes synchronously, which matters because System.exit follows; the
            // asynchronous apply could lose both values.
            editor.commit();
            Intent intent = new Intent(BaseActivity.this, MainActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
            // Ends the process right after asking for MainActivity, so nothing after this line
            // runs.
            System.exit(0);
        }
    }
}
