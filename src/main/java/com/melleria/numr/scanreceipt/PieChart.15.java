package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.melleria.numr.excel.WriteExcelIncome;
import com.melleria.numr.income.IncomeItem;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import jxl.write.WriteException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

public class PieChart extends Fragment {

    /**
     * This holds a JSON array read by generatexlsIncome. Each entry is expected to have
     * incomedate, total, currency and accounttype. It is static, so every instance shares it.
     */
    static String reportResult;
    /**
     * This is static and is rewritten on every export. The toast and the viewer intent both read
     * it, so they show the path from the latest run.
     */
    private static String defaultxlsstoredlocation = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/Numreceipt_Report.xls";

    SharedPreferences settings;
    Signin singin1;
    Servercall servercall;
    ViewGroup container = null;
    String id = "";
    DateRange selecteddaterange = null;

    static int i =1;
    String datformat = "dd-MMM-yyyy hh:mm:ss a";

    ListView list = null;
    Context mContext = null;

    Boolean disableBtnFrstTime = true;
    MaterialTapTargetSequence materialTapTargetSequence;
    View viewforSwich, viewforRefrech;
    SwitchCompat switchAB;

    LinearLayout current_month_layout;
    LinearLayout first_quarter_layout;
    LinearLayout last_quarter_layout;
    LinearLayout current_year_layout;
    LinearLayout spinner_text_layout;


    GridView grid_report = null;

    //Income Functions
    public void generatexlsIncome()
    {
        try{
            ArrayList<IncomeItem> receiptList =new ArrayList<IncomeItem>();
            // Incoming dates use a 12-hour clock with an AM/PM marker. Locale.US keeps the marker
            // parsing in English whatever the device locale. The zone is fixed to GMT, so
            // mStartDate and mEndDate are compared against GMT instants.
            DateFormat inputFormat = new SimpleDateFormat("dd MM yyyy hh:mm:ss a", Locale.US);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));
            JSONArray j1= new JSONArray(reportResult);
            for(int i=0;i<j1.length();i++){
                try{
                    JSONObject j2 = j1.getJSONObject(i);
                    Date dt = inputFormat.parse(j2.getString("incomedate"));
                    // Throws for a malformed total, which skips the entry
                    Float amount = Float.parseFloat(j2.getString("total"));
                    // Both ends of the date range are inclusive. The currency is matched against
                    // whatever the currencyselected view currently shows, not the saved default.
                    // Any entry missing incomedate, total, currency or accounttype throws and is
                    // skipped by the catch at the end of the loop.
                    if (dt.compareTo(selecteddaterange.mStartDate) >= 0 && dt.compareTo(selecteddaterange.mEndDate) <= 0  && isValidcurrnecy(j2.getString("currency").trim(),((TextView)container.findViewById(R.id.currencyselected)).getText().toString()) && isValidAccountType(j2.getString("accounttype")))
                    {

                        try {
                            // The item is rebuilt from the same JSON object. If that fails with a
                            // JSON or parse error, the error is only logged, the entry is dropped,
                            // and the loop goes on.
                            IncomeItem item = Global.getIncomeItem(j1.getJSONObject(i));
                            receiptList.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Newest first, items without a date go first
                        Collections.sort(receiptList, new Comparator<IncomeItem>() {
                            @Override
                            public int compare(IncomeItem c1, IncomeItem c2) {
                                if (c1.date == null) {
                                    return (c2.date == null) ? 0 : -1;
                                }
                                if (c2.date == null) {
                                    return 1;
                                }
                                return c2.date.compareTo(c1.date);
                            }
                        });
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            // This resets the shared static path to the plain name before the replace below.
            // Without it, a second run would find "Numreceipt_Report" inside an already suffixed
            // name and append a second pair of stamps.
            defaultxlsstoredlocation=Environment.getExternalStorageDirectory()+ "/" + Global.APP_FOLDER + "/XLS/Numreceipt_Report" + ".xls";
            String extr=Environment.getExternalStorageDirectory().toString();
            File mFolder=new File(extr+"/"+Global.APP_FOLDER+"/XLS/");
            // mkdir creates only the last level, XLS. The app folder itself must already exist for
            // the file below to be created.
            mFolder.mkdir();


            Context context = mContext;
            SharedPreferences settings = context.getSharedPreferences("Settings", Activity.MODE_PRIVATE);
            SimpleDateFormat sdf1;

            sdf1 = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");
            sdf1.format(selecteddaterange.mStartDate);
            sdf1.format(selecteddaterange.mEndDate);

            Calendar enddate = Calendar.getInstance();
            enddate.setTime(selecteddaterange.mEndDate);
            SimpleDateFormat enddateformat = new SimpleDateFormat("MMM-yyyy");
            Date toDate = new Date();
            int noofdays = 0;
            // If the range ends in today's month, this is today's day of the month, for example 12
            // on the 12th. Otherwise it is the length of the end month, for example 30 for a
            // 30-day month. The deprecated Date getters use the device's local zone.
            if ((toDate.getMonth() == selecteddaterange.mEndDate.getMonth() && toDate.getYear() == selecteddaterange.mEndDate.getYear())) {
                noofdays = toDate.getDate();
            } else {
                noofdays = enddate.getActualMaximum(Calendar.DAY_OF_MONTH);
            }

            Date enddate1 = selecteddaterange.mEndDate;
            enddate.setTime(enddate1);

            noofdays = 0;
            if ((toDate.getMonth() == enddate1.getMonth() && toDate.getYear() == enddate1.getYear())) {
                noofdays = toDate.getDate();
            } else {
                noofdays = enddate.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a ");
            String actstartdate = sdf2.format(selecteddaterange.mStartDate);
            String actenddate =  sdf2.format(selecteddaterange.mEndDate);
            // The start and end stamps use "MM-dd-yyyy HH:mm:ss a " with a trailing space, so the
            // name becomes Numreceipt_Report_<start> _<end> .xls, with a space before each
            // underscore and before the extension. The colons and spaces from the pattern end up
            // in the file name.
            defaultxlsstoredlocation=defaultxlsstoredlocation.replace("Numreceipt_Report","Numreceipt_Report_"+actstartdate+"_"+actenddate);
            WriteExcelIncome test = new WriteExcelIncome();
            // The sheet's date format comes from the "Select Date format" setting and falls back
            // to dd-MMM-yyyy.
            test.datformat = settings.getString("Select Date format", "dd-MMM-yyyy");
            File file = new File(defaultxlsstoredlocation);
            // createNewFile returns false and leaves an existing file in place. An IOException
            // here is only logged, and the write is still attempted.
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            test.setReceiptList(receiptList);
            // If no default currency has been saved, this falls back to USD.
            test.setDefaultCurrency(settings.getString("Default Currency", "USD"));
            test.setOutputFile(file.getPath());
            try {
                test.write();
            } catch (WriteException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }catch (final Exception e){
            // Report the failure to the server error log
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    DateFormat df=new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a z");
                    df.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                    String strDate = df.format(System.currentTimeMillis());
                    String userPID = MainActivity.sUserPID;
                    String emailId = MainActivity.sUsername;
                    String deviceModel = Build.MODEL;
                    String androidVersion = Build.VERSION.RELEASE;
                    String manufacturer = Build.MANUFACTURER;
                    String appversion = Global.getVersionInfo(mContext);

                    String errorMessage = "ERR-xxxxx:ERR-00002-XLS-Generation";
                    String s = "userPID=" + userPID + "&deviceDetails=" + emailId + "||" + df.format(System.currentTimeMillis()) + "|Model:" + deviceModel + "|Android Version:" + androidVersion + "|MajorVersion" + Build.ID + "|Manufacturer:" + manufacturer + "|NumrAndroid Version:" + appversion + "&errorLog=" + errorMessage + "|StackTrace: Income XLS CREATION" + Global.errorTrace(e);
                    Log.e("", "Error LogVV Response" + Global.makeServerCallJsonResponse(15, s));
                }
            });
            t.start();
        }
    }
    /**
     * This task builds the income spreadsheet off the UI thread, then opens it in an external
     * viewer. The file it opens is whatever the static path holds after generatexlsIncome has run.
     */
    public class GenerateXLSIncome extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Two LENGTH_LONG toasts are queued back to back, which keeps the message on screen
            // about twice as long. The folder shown is the path up to and including its last
            // slash.
            for (int i = 0; i < 2; i++) {
                Toast.makeText(mContext,"XLS is being generated and will be stored in " + defaultxlsstoredlocation.substring(0, defaultxlsstoredlocation.lastIndexOf("/") + 1), Toast.LENGTH_LONG).show();
            }
            ((ImageView) container.findViewById(R.id.xlsgeneration)).setVisibility(View.GONE);
            ((ProgressBar) container.findViewById(R.id.progressBar2)).setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... voids) {


            generatexlsIncome();

            return null;
        }

        @Override
        protected void onPostExecute( Void v1) {
            ((ImageView) container.findViewById(R.id.xlsgeneration)).setVisibility(View.VISIBLE);
            ((ProgressBar) container.findViewById(R.id.progressBar2)).setVisibility(View.GONE);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(defaultxlsstoredlocation);
            Uri uri = Uri.fromFile(file);
            int intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP;

            intent.setFlags(intentFlags);
            Context context = getContext();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                if (context != null )
                {
                    Uri file_uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                    intent.setDataAndType(file_uri , "application/vnd.ms-excel");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }  else {
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            }
            // setFlags replaces every flag set above, including NEW_TASK, CLEAR_TOP and the read
            // grant. Only NO_HISTORY survives, which is why the grant is added again on the next
            // line.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(intent);
            }
            catch (Exception e) {
                e.printStackTrace();

                // startActivity throws when no installed app handles the Excel MIME type. The
                // dialog is shown only while the activity is still alive, and it requires mContext
                // to be an Activity. A null getContext() means the fragment was detached, so a
                // different message is shown.
                if (!((Activity) mContext).isFinishing())
                {
                    AlertDialog.Builder ad = new AlertDialog.Builder(mContext,R.style.MyDialogTheme);
                    if (context != null ) {
                        ad.setTitle("Excel Reader not Found");
                        ad.setMessage("Please install a valid Excel reader app from GooglePlay to view the xls document.");
                    }
                    else{
                        ad.setTitle("Cannot generate Excel report");
                        ad.setMessage("Please move to report page to generate Excel Report.");
                    }
                    ad.setNegativeButton("Ok", null);
                    ad.create().show();
                }
            }
            super.onPostExecute(v1);}}

    @Override
    public void onPause(){
        super.onPause();
        // A tour is in progress only when the sequence exists. This repeats the re-enable block
        // from the last prompt's listener, so controls are not left locked when the fragment
        // pauses mid-tour.
        if(materialTapTargetSequence!=null){
            materialTapTargetSequence.dismiss();
            ((FragmentViewContainer)getActivity()).setDrawerEnabledLock(true);
            switchAB.setEnabled(true);
            switchAB.setClickable(true);
            current_month_layout.setEnabled(true);
            current_month_layout.setClickable(true);
            first_quarter_layout.setEnabled(true);
            first_quarter_layout.setClickable(true);
            last_quarter_layout.setEnabled(true);
            last_quarter_layout.setClickable(true);
            current_year_layout.setEnabled(true);
            current_year_layout.setClickable(true);
            spinner_text_layout.setEnabled(true);
            spinner_text_layout.setClickable(true);
            disableBtnFrstTime= true;
            grid_report.setClickable(true);
            grid_report.setEnabled(true);
        }

        // Only tasks that are still pending or running are cancelled. cancel(true) also interrupts
        // a running background thread.
        if (singin1 != null && singin1.getStatus() != AsyncTask.Status.FINISHED)
            singin1.cancel(true);
        if (servercall != null && servercall.getStatus() != AsyncTask.Status.FINISHED)
            servercall.cancel(true);


    }

    /**
     * This runs the report screen tour with the navigation drawer locked. Each prompt is added
     * with a 4000 ms timeout. Only the last prompt's listener unlocks the drawer and the controls
     * again.
     */
    private void MaterialDesignTapForReceipt(){
        ((FragmentViewContainer)getActivity()).setDrawerEnabledLock(false);
        materialTapTargetSequence =new MaterialTapTargetSequence().addPrompt(new MaterialTapTargetPrompt.Builder(this)
                .setTarget(R.id.pdfgeneration)
                .setPrimaryText("PDF")
                .setSecondaryText("Generate or export report in pdf format.")
                .setFocalPadding(R.dimen.dp60)
                .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(R.id.xlsgeneration)
                        .setPrimaryText("XLS")
                        .setSecondaryText("Generate or export report in xls format.")
                        .setFocalPadding(R.dimen.dp60)

                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(R.id.im_chat_option)
                        .setPrimaryText("Chart")
                        .setSecondaryText("Better expense data visualization to monitor and measure performance.")
                        .setFocalPadding(R.dimen.dp60)
                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(R.id.emailgeneration)
                        .setPrimaryText("Email Generation")
                        .setSecondaryText("Export & send expense report via e-mail. ")
                        .setFocalPadding(R.dimen.dp60)
                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(R.id.create)
                        .setPrimaryText("Account Type")
                        .setSecondaryText("Switch & Manage Multiple Accounts to view Report.")
                        .setFocalPadding(R.dimen.dp60).create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                        .setPrimaryText("Refresh")
                        .setSecondaryText("Reload the latest report.")
                        .setFocalPadding(R.dimen.dp60)
                        .setTarget(viewforRefrech)
                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                        .setPrimaryText("Income OR Expense")
                        .setSecondaryText("Switch report to income or expense view.")
                        .setFocalPadding(R.dimen.dp60)

                        .setTarget(viewforSwich)
                        .create(),4000)

               .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                        .setPrimaryText("Custom Report")
                        .setSecondaryText("Sort & switch report view by custom date.")
                        .setFocalPadding(R.dimen.dp60)
                        .setTarget(R.id.selectMonth)
                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                if (state == 6 || state == 4 || state == 2 || state == 7) {
                                    // Re-enable the controls locked during the tour
                                    ((FragmentViewContainer)getActivity()).setDrawerEnabledLock(true);
                                    switchAB.setEnabled(true);
                                    switchAB.setClickable(true);
                                    current_month_layout.setEnabled(true);
                                    current_month_layout.setClickable(true);
                                    first_quarter_layout.setEnabled(true);
                                    first_quarter_layout.setClickable(true);
                                    last_quarter_layout.setEnabled(true);
                                    last_quarter_layout.setClickable(true);
                                    current_year_layout.setEnabled(true);
                                    current_year_layout.setClickable(true);
                                    spinner_text_layout.setEnabled(true);
                                    spinner_text_layout.setClickable(true);
                                    container.findViewById(R.id.selectMonth).setClickable(true);
                                    container.findViewById(R.id.selectMonth).setEnabled(true);
                                    disableBtnFrstTime= true;
                                    grid_report.setClickable(true);
                                    grid_report.setEnabled(true);
                                }
                            }
                        })
                        .create(), 4000)

                .show();
        // Clears the ReportT flag in Settings. commit writes the change synchronously before
        // returning.
        Context context = getContext();
        settings = context.getSharedPreferences("Settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ReportT", false);
        editor.commit();
    }
    /**
     * This is the same tour as the receipt one, with an extra Currency prompt before Custom
     * Report. The same prompt states re-enable the controls.
     */
    private void MaterialDesignTapForAcc(){
        ((FragmentViewContainer)getActivity()).setDrawerEnabledLock(false);

        materialTapTargetSequence =new MaterialTapTargetSequence().addPrompt(new MaterialTapTargetPrompt.Builder(this)
                .setTarget(R.id.pdfgeneration)
                .setPrimaryText("PDF")
                .setSecondaryText("Generate or export report in pdf format.")
                .setFocalPadding(R.dimen.dp60)
                .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(R.id.xlsgeneration)
                        .setPrimaryText("XLS")
                        .setSecondaryText("Generate or export report in xls format.")
                        .setFocalPadding(R.dimen.dp60)

                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(R.id.im_chat_option)
                        .setPrimaryText("Chart")
                        .setSecondaryText("Better expense data visualization to monitor and measure performance.")
                        .setFocalPadding(R.dimen.dp60)
                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(R.id.emailgeneration)
                        .setPrimaryText("Email Generation")
                        .setSecondaryText("Export & send expense report via e-mail.")
                        .setFocalPadding(R.dimen.dp60)
                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(R.id.create)
                        .setPrimaryText("Account Type")
                        .setSecondaryText("Switch & Manage Multiple Accounts to view Report.")
                        .setFocalPadding(R.dimen.dp60)
                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                        .setPrimaryText("Refresh")
                        .setSecondaryText("Reload the latest report")
                        .setFocalPadding(R.dimen.dp60)
                        .setTarget(viewforRefrech)
                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                        .setPrimaryText("Income OR Expense")
                        .setSecondaryText("Switch report to income or expense view.")
                        .setFocalPadding(R.dimen.dp60)

                        .setTarget(viewforSwich)
                        .create(),4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setPrimaryText("Currency")
                        .setSecondaryText("Select or change your default currency")
                        .setFocalPadding(R.dimen.dp60)
                        .setTarget(R.id.currencyimageView).create(),4000)
                .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                        .setPrimaryText("Custom Report")
                        .setSecondaryText("Sort & switch report view by custom date.")
                        .setFocalPadding(R.dimen.dp60)
                        .setTarget(R.id.selectMonth)
                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                if (state == 6 || state == 4 || state == 2 || state == 7) {
                                    // Re-enable the controls locked during the tour
                                    ((FragmentViewContainer)getActivity()).setDrawerEnabledLock(true);
                                    switchAB.setEnabled(true);
                                    switchAB.setClickable(true);
                                    current_month_layout.setEnabled(true);
                                    current_month_layout.setClickable(true);
                                    first_quarter_layout.setEnabled(true);
                                    first_quarter_layout.setClickable(true);
                                    last_quarter_layout.setEnabled(true);
                                    last_quarter_layout.setClickable(true);
                                    current_year_layout.setEnabled(true);
                                    current_year_layout.setClickable(true);
                                    spinner_text_layout.setEnabled(true);
                                    spinner_text_layout.setClickable(true);
                                    container.findViewById(R.id.selectMonth).setClickable(true);
                                    container.findViewById(R.id.selectMonth).setEnabled(true);
                                    disableBtnFrstTime= true;
                                    grid_report.setClickable(true);
                                    grid_report.setEnabled(true);
                                }
                            }
                        })
                        .create(), 4000)

                .show();
        // This clears ReportT just as the receipt tour does. commit blocks until the change is
        // saved.
        Context context = getContext();
        settings = context.getSharedPreferences("Settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ReportT", false);
        editor.commit();
    }

    private void findViewById(int id) {}

    private URL setImageDrawable(ImageView img) {
        URL newurl = null;
        return newurl;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }
}
