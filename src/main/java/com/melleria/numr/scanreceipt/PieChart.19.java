package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PieChart extends Fragment {

    /**
     * The four PDF fields hold the same path, so every page-layout option attaches the same file.
     */
    private static String pdfstoredlocation=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/Numreceipt_Report.pdf";
    private static String pdfstoredlocationTworeceiptperpage=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/Numreceipt_Report.pdf";
    private static String pdfstoredlocationThreereceiptperpage=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/Numreceipt_Report.pdf";
    private static String pdfstoredlocationFourreceiptperpage=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/Numreceipt_Report.pdf";
    private static String defaultxlsstoredlocation=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/XLS/Numreceipt_Report.xls";
    private static String numreceipttemplatexlsstoredlocation=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/XLS/Numreceipt_Report_Template.xls";
    private static String zipstoredlocation=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/ZIP/NumReceipt_Images.zip";

    static int i=1;
    String showstartdate=null;
    String showenddate=null;
    String id="";
    String datformat="dd-MMM-yyyy hh:mm:ss a";
    Map<String,String> optionforcomprosemail=new HashMap<String,String>();
    boolean numreceiptxmltemplate=false;
    Context mContext=null;
    ViewGroup container=null;

    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        /**
         * Downloads url[0] into text.csv under the app folder, replacing its contents; at least
         * one URL argument is required. Returns null on success or cancellation, and an error text
         * otherwise.
         */
        @Override
        protected String doInBackground(String... url) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            wl.acquire();
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            boolean completed = false;
            try {
                URL url1 = new URL(url[0]);
                connection = (HttpURLConnection) url1.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // This returns before the output file is opened, so an existing text.csv is
                    // not truncated by an HTTP error.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                // download the file

                Log.e("","Out put"+Environment.getExternalStorageDirectory() + "/" +Global.APP_FOLDER+"/text.csv");
                output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" +Global.APP_FOLDER+"/text.csv");



                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // On cancel, the finally block still closes the streams and releases the wake
                    // lock; the partly written file stays.
                    if (isCancelled()) {
                        return null;
                    }
                    total += count;
                    // getContentLength() returns -1 when the server sends no length, so progress
                    // is only published when the size is known. total is a long, so total * 100
                    // cannot overflow; for example, 2048 of 8192 bytes gives 25.
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                // Set only after the whole body has been read and written.
                completed = true;
            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
                if (completed)
                    Log.e("","Out put Completed");
                // Released in finally so that every return path, including errors and
                // cancellation, gives the wake lock back.
                wl.release();
            }
            return null;
        }
    }

    public class ComposeEmail extends AsyncTask<Void,Void,Void>{
        //dynamically add attachments

        String fileType="";

        /**
         * Copies inputPath byte for byte to outputPath, replacing its contents. Errors are only
         * logged, so a caller cannot tell whether the copy happened.
         */
        private void copyfiletouseoffline(String inputPath, String outputPath){


            InputStream in = null;
            OutputStream out = null;

            try {

                in = new FileInputStream(new File(inputPath));
                out = new FileOutputStream(new File(outputPath));

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                in = null;
                out.close();
                out = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }



        }


        private Context context;

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {

            // fileType starts empty, so this warning shows only after fileType has been set to
            // "xlsx".
            if(optionforcomprosemail.containsKey("Excel-My Template") && fileType.equals("xlsx")){
                Toast.makeText(context,"Only CSV & XLS format is supported in Android. For XLSX format template, please generate the report from website.", Toast.LENGTH_LONG).show();
            }
            String filesstoredlocation="";


            ((ImageView)container.findViewById(R.id.emailgeneration)).setVisibility(View.VISIBLE);
            ((ProgressBar)container.findViewById(R.id.progressBar3)).setVisibility(View.GONE);

            // For a date format other than the default, only the date part of the pattern is kept.
            // For example, "MM/dd/yyyy hh:mm:ss a" becomes "MM/dd/yyyy", and both dates are parsed
            // and reformatted with it. If a parse fails, the exception is logged and any date not
            // yet reformatted keeps its text.
            if(!datformat.contains("dd-MMM-yyyy")){
                String changestartdate=showstartdate;
                String changeenddate=showenddate;
                String datepartformat=datformat.replace(" hh:mm:ss a","");
                SimpleDateFormat sdf=new SimpleDateFormat(datepartformat);
                try {
                    Date changedstartdate = sdf.parse(changestartdate);
                    showstartdate=sdf.format(changedstartdate);

                    Date changedenddate = sdf.parse(changeenddate);
                    showenddate=sdf.format(changedenddate);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }


            String subject = "NumReceipt Report " + showstartdate + " to " + showenddate;
            String username = "";
            // A profile field equal to the text "null" is treated as absent, the same as null or
            // empty.
            if (MainActivity.firstName != null && !MainActivity.firstName.equals("null") &&
                    !MainActivity.firstName.toString().equals("")) {
                username = username + MainActivity.firstName + " ";
            }
            if (MainActivity.lastName != null && !MainActivity.lastName.equals("null") &&
                    !MainActivity.lastName.toString().equals("")) {
                username = username + MainActivity.lastName + "\n";
            }else{
                username = username +  "\n";
            }
            if (MainActivity.designation != null && !MainActivity.designation.equals("null") &&
                        !MainActivity.designation.toString().equals("")) {
                    username = username + MainActivity.designation + "\n";
            }
            if (MainActivity.businessName != null && !MainActivity.businessName.equals("null") &&
                    !MainActivity.businessName.toString().equals("")) {
                username = username + MainActivity.businessName + "\n";
            }
            if (MainActivity.workPhone != null && !MainActivity.workPhone.equals("null") &&
                    !MainActivity.workPhone.toString().equals("")) {
                username = username + MainActivity.workPhone;
            }
            String emailText = "Hi," +
                    "\n\nPlease find the attached receipt report for the period of " + showstartdate + " to " + showenddate +
                    "\n\nThanks,\n" + username;
            //Create the intent needed to start email.
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);



            ArrayList<Uri> uris = new ArrayList<Uri>();
            //The intent does not have directly set a PDF file.
            //although the type is correct, therefore we
            //have to explicitly set the MymeType to PDF
            emailIntent.setType("application/pdf");

            Set<Map.Entry<String,String>> entrySet=optionforcomprosemail.entrySet();
            // Attachments follow the map's iteration order, which a HashMap does not tie to the
            // order in which options were chosen. uris.add(uris.size(), ...) appends to the end.
            for (Map.Entry<String, String> entry : entrySet) {

                if(entry.getValue().equals("One receipt per page")){

                    File fileWithinMyDir = new File(pdfstoredlocation);

                    Uri path = FileProvider.getUriForFile(getContext(),"com.melleria.numr.scanreceipt.provider", fileWithinMyDir);;
                    uris.add(uris.size(), path);
                    // The PDF folder is skipped only when it is the whole list so far, so it is
                    // listed once when PDF options come first.
                    if(!filesstoredlocation.equals(Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/")){
                        if(filesstoredlocation.equals("")){
                            filesstoredlocation+=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/";
                        }else{
                            filesstoredlocation+=","+Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/";
                        }
                    }
                }else if(entry.getValue().equals("Two receipts per page")){

                    File fileWithinMyDir = new File(pdfstoredlocationTworeceiptperpage);

                    Uri path = FileProvider.getUriForFile(getContext(),"com.melleria.numr.scanreceipt.provider", fileWithinMyDir);;
                    uris.add(uris.size(), path);
                    if(!filesstoredlocation.equals(Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/")){
                        if(filesstoredlocation.equals("")){
                            filesstoredlocation+=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/";
                        }else{
                            filesstoredlocation+=","+Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/";
                        }
                    }

                }else if(entry.getValue().equals("Three receipts per page")){

                    File fileWithinMyDir = new File(pdfstoredlocationThreereceiptperpage);

                    Uri path = FileProvider.getUriForFile(getContext(),"com.melleria.numr.scanreceipt.provider", fileWithinMyDir);;
                    uris.add(uris.size(), path);
                    if(!filesstoredlocation.equals(Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/")){
                        if(filesstoredlocation.equals("")){
                            filesstoredlocation+=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/";
                        }else{
                            filesstoredlocation+=","+Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/";
                        }
                    }

                }else if(entry.getValue().equals("Four receipts per page")){

                    File fileWithinMyDir = new File(pdfstoredlocationFourreceiptperpage);

                    Uri path = FileProvider.getUriForFile(getContext(),"com.melleria.numr.scanreceipt.provider", fileWithinMyDir);;
                    uris.add(uris.size(), path);
                    if(!filesstoredlocation.equals(Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/")){
                        if(filesstoredlocation.equals("")){
                            filesstoredlocation+=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/";
                        }else{
                            filesstoredlocation+=","+Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/PDF/";
                        }
                    }

                }else if(entry.getValue().equals("Excel-NumReceipt Template")){
                    File fileWithinMyDir = new File(defaultxlsstoredlocation);
                    Uri path = FileProvider.getUriForFile(getContext(),"com.melleria.numr.scanreceipt.provider", fileWithinMyDir);
                    uris.add(uris.size(), path);
                    if(filesstoredlocation.equals("")){
                        filesstoredlocation+=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/XLS/";
                    }else{
                        filesstoredlocation+=","+Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/XLS/";
                    }
                }else if(entry.getValue().equals("Excel-My Template") && numreceiptxmltemplate==true){
                    if(!fileType.equals(".xlsx")) {
                        File fileWithinMyDir = new File(numreceipttemplatexlsstoredlocation);
                        Uri path = FileProvider.getUriForFile(getContext(), "com.melleria.numr.scanreceipt.provider", fileWithinMyDir);
                        uris.add(uris.size(), path);
                        if (filesstoredlocation.equals("")) {
                            filesstoredlocation += Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/";
                        } else {
                            filesstoredlocation += "," + Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/";
                        }
                        numreceiptxmltemplate=false;
                    }

                }else if(entry.getValue().equals("Zip - Receipt Images")){
                    File fileWithinMyDir = new File(zipstoredlocation);
                    Uri path = FileProvider.getUriForFile(getContext(),"com.melleria.numr.scanreceipt.provider", fileWithinMyDir);
                    uris.add(uris.size(), path);
                    if(filesstoredlocation.equals("")){
                        filesstoredlocation+=Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/ZIP/";
                    }else{
                        filesstoredlocation+=","+Environment.getExternalStorageDirectory()+ "/" +Global.APP_FOLDER+"/ZIP/";
                    }
                }
            }
            Set<Map.Entry<String,String>> entrySetAgain=optionforcomprosemail.entrySet();
            Iterator <Map.Entry<String,String>> elements=entrySetAgain.iterator();
            // The subject says Images instead of Report only when the zip is the sole option.
            if(optionforcomprosemail.size()==1){
                while(elements.hasNext()){
                    Map.Entry<String,String> entry=elements.next();
                    if(entry.getValue().equals("Zip - Receipt Images")) {
                        subject=subject.replace("NumReceipt Report ","NumReceipt Images ");
                    }
                }

            }
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            //Can also use Intent.EXTRA_EMAIL to pass an array of strings.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);

            // With several options, the intent always starts. With only "Excel-My Template", it
            // starts only if the user has a template (name not "NO") and the type is not xlsx;
            // otherwise no email opens.
            try {
                // the user can choose the email client
                if(optionforcomprosemail.size()>1) {
                    startActivity(emailIntent);
                }else if(optionforcomprosemail.containsKey("Excel-My Template")){
                    if(!MainActivity.userXlsTemplateName.equals("NO") && !fileType.equals("xlsx")){
                        startActivity(emailIntent);
                    }
                }else{
                    startActivity(emailIntent);
                }
            } catch (Exception ex) {
                // Shown when no activity handles the intent. filesstoredlocation lists the folders
                // separated by commas, for example the PDF and ZIP folders.
                Toast.makeText(mContext, "Email share cannot be opened as no email account is setup. Files are stored in "+filesstoredlocation,
                        Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Builds the XLS in the background with generatexls() and then opens it in a viewer app. A
     * progress bar replaces the icon while it runs.
     */
    public class GenerateXLS extends AsyncTask<Void,Void,Void>{


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Toasts queue one after another, so showing the same long toast twice keeps the
            // message on screen for two lengths in a row.
            for (int index = 0;index<2;index++) {
                Toast.makeText(mContext,"XLS is being generated and will be stored in "+ defaultxlsstoredlocation.substring(0,defaultxlsstoredlocation.lastIndexOf("/")+1), Toast.LENGTH_LONG).show();
            }
            ((ImageView)container.findViewById(R.id.xlsgeneration)).setVisibility(View.GONE);
            ((ProgressBar)container.findViewById(R.id.progressBar2)).setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            generatexls();
            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {

            ((ImageView)container.findViewById(R.id.xlsgeneration)).setVisibility(View.VISIBLE);
            ((ProgressBar)container.findViewById(R.id.progressBar2)).setVisibility(View.GONE);

                Intent intent=new Intent(Intent.ACTION_VIEW);
                File file = new File(PieChart.defaultxlsstoredlocation);
                Uri path = Uri.fromFile(file);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Context c = getContext();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // When the fragment is detached, getContext() is null and the intent gets no
                    // data. The failure then lands in the catch below, which shows the "move to
                    // report page" message.
                    if (c != null) {
                        path =FileProvider.getUriForFile(c, c.getApplicationContext().getPackageName() + ".provider",file);
                        intent.setDataAndType(path,"application/vnd.ms-excel");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }else {
                    intent.setDataAndType(path, "application/vnd.ms-excel");
                }
                // setFlags replaces every flag set earlier, including NEW_TASK, CLEAR_TOP and the
                // read grant. The grant is therefore added back on the next line; without it the
                // viewer app could not open the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try
                {
                    startActivity(intent);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    // The dialog needs a live window, so it is skipped while the activity is
                    // finishing. mContext must be an Activity for this cast to hold.
                    if (!((Activity)mContext).isFinishing()) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext,R.style.MyDialogTheme);
                        if(c!=null) {
                            alertDialog.setTitle("Excel Reader not Found");
                            alertDialog.setMessage("Please install a valid Excel reader app from GooglePlay to view the xls document.");
                        }else{
                            alertDialog.setTitle("Cannot generate Excel report");
                            alertDialog.setMessage("Please move to report page to generate Excel Report.");
                        }
                        alertDialog.setNegativeButton("Ok", null);

                        alertDialog.create().show();
                    }
                }
            super.onPostExecute(avoid);
        }

    }
}
