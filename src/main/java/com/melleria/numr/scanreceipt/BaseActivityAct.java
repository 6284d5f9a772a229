/*
 * Installs a process-wide handler for uncaught exceptions each time an activity built on it is
 * created, and does no other setup. On a crash the handler turns the throwable and its cause into
 * a text report and takes its MD5 as a report number. It adds user, device, app-version,
 * cached-login and collection-size details, plus camera settings when the report names an
 * out-of-memory error. It then commits the result to Settings as CRASH_LOG beside AFTER_CRASH,
 * requests MainActivity and ends the process.
 */
package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class BaseActivityAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces whatever default handler was installed before, including one set by another
        // base activity, so the most recently created activity handles crashes.
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Rebuilt from scratch by each call to uncaughtException.
     */
    String report = "";

    public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

        public TopExceptionHandler(Activity app) {
            Thread.getDefaultUncaughtExceptionHandler();
        }

        public void uncaughtException(Thread t, Throwable e) {
            // Each frame is appended on its own line with a four-space indent; a throwable with no
            // frames leaves only the header and the dashed line.
            StackTraceElement[] stackTrace = e.getStackTrace();

            report = e.toString() + "\n\n";
            report += "--------- Stack trace ---------\n\n";
            for (int i = 0; i < stackTrace.length; i++) {
                report += "    " + stackTrace[i].toString() + "\n";
            }
            report += "-------------------------------\n\n";

            // If the exception was thrown in a background thread inside
            // AsyncTask, then the actual exception can be found with getCause
            report += "--------- Cause ---------\n\n";
            // The Cause header is written even when there is no cause, leaving that section empty.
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
            // Staged only; the commit near the end stores it together with the crash log.
            editor.putBoolean("AFTER_CRASH", true);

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
                    // 0xFF & b maps a byte such as -16 to 240, printed as f0; bytes below 16 come
                    // out as one digit with no leading zero.
                    hexString.append(Integer.toHexString(0xFF & aDigest));
                }
                System.out.println("digested:" + digest);
                Log.e("Report ::", "digested(hex):" + hexString.toString());
                reportno = hexString.toString();
            } catch (Exception r) {
                r.printStackTrace();
            }
            // Falls back to Settings when the static value is null, empty or the text null,
            // writing the result back into the static field; an absent preference gives an empty
            // string.
            if(MainActivity.sUserPID ==null||MainActivity.sUserPID.equals("")||MainActivity.sUserPID.equals("null")){
                SharedPreferences prefer1 = getSharedPreferences("Settings", MODE_PRIVATE);
                    MainActivity.sUserPID=prefer1.getString("userpid","");
            }
            if(MainActivity.sUsername ==null|| MainActivity.sUsername.equals("")|| MainActivity.sUsername.equals("null")){
                SharedPreferences prefer1 = getSharedPreferences("Settings", MODE_PRIVATE);
                MainActivity.sUsername=prefer1.getString("username","");
            }
            String readfile;
            try {
                readfile =Global.readFile("cache","callindex0");
            }catch (Exception e1) {
                 readfile="Exception :: "+ Global.getStackTrace(e1);
                e1.printStackTrace();
            }
            int accountTypeCount=0;
            int payModeCount=0;
          String errorLog;
            try {
                // If either collection is null, neither size is read and both counts are reported
                // as 0.
                if(Global.accTypes!=null&& Global.payModeTypeID!=null) {
                     accountTypeCount=Global.accTypes.size();
                     payModeCount=Global.payModeTypeID.size();
                }
                errorLog="AccountType :: " + accountTypeCount + " :: PayMode :: " + payModeCount;
            }catch (Exception e2){
                // keeps whichever count was read before the failure
                errorLog="AccountType :: "+ accountTypeCount + " :: PayMode :: " + payModeCount +" Exception :: "+ Global.errorTrace(e2);

            }
            String trace="userPID="+ MainActivity.sUserPID +"&deviceDetails="+ MainActivity.sUsername + "||" + formatter.format(System.currentTimeMillis()) + "|Model:" + Build.MODEL + "|Android Version:" + Build.VERSION.RELEASE + "|MajorVersion" + Build.ID + "|Manufacturer:" + Build.MANUFACTURER + "|NumrAndroid Version:" + Global.getVersionInfo(getApplicationContext()) + "&errorLog=ERR-xxxxx:ERR-" + reportno + "|StackTrace:" + report+" :: SIZES :: "+errorLog+"\n\n :: LOGIN_RESPONSE :: "+readfile;
            // The match ignores case and also covers an OutOfMemoryError that appears only as the
            // cause, since the report includes it.
            if(report.toLowerCase().contains("outofmemoryerror")){
                String CAMERAAPPsave = prefer.getString("Select Camera App", "NumReceipt App");
                String imageres = prefer.getString("ImgRes", "Default");
                // Device App selects InbuildCamera's counter; every other value, including the
                // NumReceipt App default, selects AndroidCamera's.
                int imagesSnapCount = CAMERAAPPsave.equals("Device App") ?InbuildCamera.snapcount : AndroidCamera.snapcount;
               trace+="|ExtraInfoFor OOM ERROR:Camera App:"+CAMERAAPPsave+",AppendCount:"+imagesSnapCount+",Image Resoulation:"+imageres+",Debug statement:"+ Global.debugstment;
                // Emptied once its text has been appended to the trace.
                Global.debugstment="";
            }

            editor.putString("CRASH_LOG", trace);
            // commit writes synchronously, so both values are stored before System.exit ends the
            // process.
            editor.commit();
            Intent intent = new Intent(BaseActivityAct.this, MainActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
            // Ends the process right after asking for MainActivity; nothing after this runs.
            System.exit(0);
        }
    }
}
