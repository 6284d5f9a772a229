package com.melleria.numr.scanreceipt;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptDetailCrop {
    public static String date;
    AlertDialog.Builder builder;
    AlertDialog.Builder dialog;
    Calendar c = Calendar.getInstance();
    /**
     * Locale.US keeps "MMM" month abbreviations in English whatever the device locale. "kk" is the
     * 1 to 24 hour field.
     */
    SimpleDateFormat dfDate = new SimpleDateFormat("dd-MMM-yyyy kk:mm:ss", Locale.US);
    View container = null;
    Context mcontext = null;
    public String receiptImagePath = "";
    public InboxItem mCurrentInboxItem = null;

    public void setCameraOnClick(final Context mContext){
        final View.OnClickListener cameraBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any image from the previous capture is deleted before a new capture starts, even
                // when the limit dialog is shown instead.
                if (receiptImagePath != null && new File(receiptImagePath).exists()) {
                    File DuplicateFile = new File(receiptImagePath);
                    DuplicateFile.delete();
                }
                MainActivity mainActivity = new MainActivity();
                if (mainActivity.exceedsLimit) {
                    // The dialog is built on the mcontext field, while button labels come from the
                    // mContext parameter.
                    AlertDialog.Builder alertdialog = new AlertDialog.Builder(mcontext);
                    alertdialog
                            .setMessage("You have reached the maximum image upload limit.Please upgrade to use this feature.");
                    alertdialog.setPositiveButton(mContext.getResources()
                            .getString(R.string.btn_yes), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Global.dc.isConnectingToInternet()) {
                                Intent intent = new Intent(mContext, WebViewUpgrade.class);
                                intent.putExtra("UpgradeURl", Global.getBillingUrl(25, "PLUS"));

                                SharedPreferences sppf = mcontext.getSharedPreferences(
                                        "Settings", 0);

                                // Only ACCOUNTANTFREE users go straight to the billing page. All
                                // other plans get the upgrade dialog instead.
                                if (sppf.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                                    intent.putExtra("UpgradeURl", Global.getBillingUrl(25, "ACCOUNTANTPRO"));
                                    mcontext.startActivity(intent);
                                } else
                                {
                                    Global.showUpgradeDialog(mcontext, "BASIC", "");
                                }
                            }
                            else
                            {
                                Toast.makeText(mcontext,
                                        "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                    alertdialog.setNegativeButton(mContext.getResources().getString(R.string.btn_no), null);
                    alertdialog.create().show();
                }
                else {

                    String _filePath = null;
                    if (mCurrentInboxItem != null) {
                        _filePath = mCurrentInboxItem.receiptUrl.trim();
                    }

                    String extention = "jpg";
                    // Any path containing the text "null" is treated as having no receipt, the
                    // same as an empty one.
                    if (_filePath != null && !_filePath.contains("null") && !_filePath.equals("")) {
                        // With no dot, lastIndexOf gives -1, so the whole path becomes the
                        // "extension" and falls through to the image branch. For example,
                        // "x/r.pdf" gives "pdf".
                        extention = _filePath.substring(_filePath.lastIndexOf('.') + 1);
                    }

                    // Document receipts skip the append prompt. Snap counters are reset and the
                    // capture fragment opens directly.
                    if (extention.equals("doc") || extention.equals("DOC") || extention.equals("DOCX") || extention.equals("docx") || extention.equals("pdf") || extention.equals("PDF")) {
                        InbuildCamera.snapcount = 0;
                        AndroidCamera.snapcount = 0;

                        FragmentViewContainer.mngfarg.addFragment(4);
                    } else {
                        if (_filePath != null && !_filePath.contains("null") && !_filePath.equals("")) {
                            AlertDialog.Builder alertdialog = new AlertDialog.Builder(mcontext);
                            alertdialog
                                    .setMessage("Do you want to append to already existing receipt");
                            alertdialog.setPositiveButton(mContext.getResources()
                                    .getString(R.string.btn_yes), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    InbuildCamera.snapcount = 0;
                                    AndroidCamera.snapcount = 0;

                                    String _fileURL = mCurrentInboxItem.receiptUrl.trim();

                                    if (_fileURL != null && !_fileURL.contains("null") && !_fileURL.equals("")) {

                                        new AsyncTask<String, String, Void>() {

                                            private ProgressDialog dialog = null;
                                            boolean mResponseStatus = false;
                                            // Do the long-running work in here
                                            protected Void doInBackground(String... params) {

                                                // These assignments write the anonymous task's own
                                                // fields declared further down, not the enclosing
                                                // listener's local. Field initializers run when the
                                                // task is constructed, so they are already set here.
                                                extention = params[0].substring(params[0].lastIndexOf('.') + 1);
                                                urlstr = params[0];

                                                // A null result from the availability check means no
                                                // local copy, which triggers the download. Any
                                                // non-null path is used as is.
                                                filepath = Global.chkFileAvailability(params[0], "Receipts");

                                                if (filepath == null) {
                                                    try {
                                                        int index = urlstr.lastIndexOf("/") + 1;
                                                        String pre_url = urlstr.substring(0, index);
                                                        String post_url = urlstr.substring(index);

                                                        URL url = new URL(pre_url + post_url.replaceAll(" ", "%20"));
                                                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                                        // Connect and read each give up after 10 seconds.
                                                        // The resulting exception falls into the outer catch
                                                        // below.
                                                        urlConnection.setConnectTimeout(10000);
                                                        urlConnection.setReadTimeout(10000);
                                                        InputStream in = urlConnection.getInputStream();

                                                        String path = params[0];
                                                        String extn = "jpg";
                                                        // With no dot in the path, the saved file defaults
                                                        // to a "jpg" extension.
                                                        if (path != null && path.length() > 0) {
                                                            if (path.lastIndexOf('.') != -1) {
                                                                extn = path.substring(path.lastIndexOf('.') + 1);
                                                            }
                                                        }

                                                        try {
                                                            if (path.lastIndexOf('/') != -1)
                                                                path = path.substring(path.lastIndexOf('/') + 1);

                                                            if (path.lastIndexOf('.') != -1) {
                                                                String removeExtn = path;
                                                                // String.replace removes every occurrence of the
                                                                // extension text, not just the suffix, and the regex
                                                                // then drops dots and spaces before lower-casing.
                                                                // For example, "jpgscan.jpg" becomes "scan." and
                                                                // then "scan", and "My Receipt.JPG" becomes
                                                                // "myreceipt".
                                                                removeExtn = removeExtn.replace(path.substring(path.lastIndexOf('.') + 1), "");
                                                                path = removeExtn.replaceAll("[^a-zA-Z0-9-_]", "").toLowerCase();
                                                            } else {
                                                                path = path.replaceAll("[^a-zA-Z0-9-_]", "").toLowerCase();
                                                            }

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        String extState = Environment.getExternalStorageDirectory().toString();
                                                        File folder = new File(extState + "/" + Global.APP_FOLDER + "/Receipts/");
                                                        folder.mkdirs();

                                                        // The sanitized name plus the original extension is
                                                        // the cache file name. A receipt with the same
                                                        // sanitized name overwrites the earlier file.
                                                        File file = new File(folder, path + "." + extn);
                                                        FileOutputStream fos = new FileOutputStream(file);
                                                        byte[] buf = new byte[1024];
                                                        int len;
                                                        while ((len = in.read(buf)) != -1)
                                                            fos.write(buf, 0, len);

                                                        filepath = file.getAbsolutePath();

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        // If the download fails but the argument is itself
                                                        // an existing local file path, that path is used
                                                        // instead. Otherwise filepath stays null.
                                                        if (new File(params[0]).exists()) {
                                                            filepath = params[0];
                                                        }
                                                    }
                                                }

                                                return null;
                                            }

                                            String extention = "";
                                            String urlstr = "";
                                            String filepath = "";
                                            protected void onPreExecute() {
                                                dialog = ProgressDialog.show(mContext, "",
                                                        "Please wait", true);
                                                dialog.show();

                                                super.onPreExecute();
                                            }

                                            Bitmap bm = null;

                                            protected void onPostExecute(Void result) {

                                                if (dialog != null)
                                                    dialog.dismiss();

                                                // filepath is null only when there was no local
                                                // copy, the download failed and the argument was not
                                                // a local file.
                                                if (filepath != null) {
                                                    if (extention.equalsIgnoreCase("pdf") || extention.equalsIgnoreCase("doc") || extention.equalsIgnoreCase("docx")) {
                                                        FragmentViewContainer.mngfarg.addFragment(4);
                                                    } else {
                                                        try {
                                                            // The fragment is added first, and the bitmap is
                                                            // decoded a second later on the main thread into
                                                            // ScanAndUpload.lastimage. Fragment 4 is opened on
                                                            // every outcome of this task.
                                                            FragmentViewContainer.mngfarg.addFragment(4);
                                                            Handler handler = new Handler();
                                                            handler.postDelayed(new Runnable() {
                                                                public void run() {
                                                                    mCurrentInboxItem.receiptUrl.trim();
                                                                    ScanAndUpload.lastimage = BitmapFactory.decodeFile(filepath);
                                                                }
                                                            }, 1000);

                                                        } catch (Exception e) {
                                                            FragmentViewContainer.mngfarg.addFragment(4);
                                                        }
                                                    }
                                                } else {
                                                    FragmentViewContainer.mngfarg.addFragment(4);
                                                }
                                                super.onPostExecute(result);
                                            }

                                        }.execute(_fileURL);
                                    } else {
                                        FragmentViewContainer.mngfarg.addFragment(4);
                                    }
                                }
                            });


                            alertdialog.setNegativeButton(mContext.getResources()
                                    .getString(R.string.btn_no), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FragmentViewContainer.mngfarg.addFragment(4);
                                }
                            });

                            alertdialog.create().show();
                        } else {
                            InbuildCamera.snapcount = 0;
                            AndroidCamera.snapcount = 0;
                            FragmentViewContainer.mngfarg.addFragment(4);
                        }
                    }
                }

            }
        };

        // container must be assigned before this is called. The listener also uses the mcontext
        // field, which is separate from the mContext parameter.
        container.findViewById(R.id.open_camera).setOnClickListener(cameraBtnListener);
    }

    public void setReceiptImage(String strImagePath){
        try {
            // The path is stored even when empty or null, and only a non-empty path is decoded.
            // Decode or view errors are logged and leave the current image unchanged.
            receiptImagePath = strImagePath;
            if (receiptImagePath != null && !receiptImagePath.equals("")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_8888 keeps full colour at 4 bytes per pixel.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                File file = new File(receiptImagePath);
                String path = file.getAbsolutePath();
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                ((ImageView)container.findViewById(R.id.imageView5)).setImageBitmap(bitmap);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    String result="";

    /**
     * A basic implementation that simply pulls data from a source when
     * requested. This implementation includes no caching.
     */
    public String getJson(String url) throws ClientProtocolException, IOException
    {
        HttpURLConnection connection = null;

        try
        {
            try
            {
                connection =(HttpURLConnection)new URL(url).openConnection();
                InputStream in=connection.getInputStream();
                InputStreamReader reader = new InputStreamReader(in);


                // The response is read one char at a time using the platform default charset and
                // echoed to stdout. The result field is reset on each call.
                int data = reader.read();
                result="";
                while (data != -1)
                {
                    char current = (char) data;
                    data = reader.read();
                    System.out.print(current);
                    result =result + current;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();

            }
            finally
            {
                if (connection  != null)
                {
                    connection.disconnect();
                }
            }

            connection.getInputStream().close();
        }
        catch (Exception e)
        {

            // On any failure the exception text is returned instead of a body. currencyconvert
            // then fails to parse it as JSON and returns null.
            result = e.toString();

            e.printStackTrace();
        }

        return result;
    }


    /**
     * The two codes are joined with an underscore, so "USD" and "EUR" query "USD_EUR". The rate is
     * returned as the string under results.USD_EUR.val, or null on any error. This does network
     * I/O, so call it off the main thread.
     */
    public String currencyconvert(String s,String d)
    {
        try {
            String url = "https://free.currencyconverterapi.com/api/v5/convert?q=" + s + "_" + d;


            String responsejson= getJson(url);

            try {
                JSONObject jsnobject = new JSONObject(responsejson);
                JSONObject json_data = jsnobject.getJSONObject("results");

                JSONObject jsonObject = json_data.getJSONObject(s + "_" + d);
                String rate = jsonObject.getString("val");
                return rate;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void animateText(final TextView textview,Context mcontext) {


        int colorFrom = mcontext.getResources().getColor(R.color.incbg);
        int colorTo = mcontext.getResources().getColor(R.color.green_light);
        // ArgbEvaluator interpolates each colour channel separately, whereas plain int
        // interpolation would pass through unrelated colours.
        ValueAnimator colorAnimation = ObjectAnimator.ofInt(textview, "backgroundColor", new int[]{colorFrom, colorTo});
        colorAnimation.setDuration(500);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        // Three repeats in REVERSE mode give four 500 ms passes, 2 seconds in total. The animation
        // ends back on colorFrom.
        colorAnimation.setRepeatCount(3);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.start();
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void animateText1( final LinearLayout layout,Context mcontext) {


        int colorFrom = mcontext.getResources().getColor(R.color.cropbackground);
        int colorTo = mcontext.getResources().getColor(R.color.green_light);
        ValueAnimator colorAnimation = ObjectAnimator.ofInt(layout, "backgroundColor", new int[]{colorFrom, colorTo});
        colorAnimation.setDuration(500);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.setRepeatCount(3);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.start();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void animateTextStartStop( final LinearLayout layout,Context mcontext) {


        int colorFrom = mcontext.getResources().getColor(R.color.incbg);
        int colorTo = mcontext.getResources().getColor(R.color.green_light);
        ValueAnimator colorAnimation = ObjectAnimator.ofInt(layout, "backgroundColor", new int[]{colorFrom, colorTo});
        colorAnimation.setDuration(500);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.setRepeatCount(3);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.start();
    }

    public Boolean showErrorView(View v){
        String strInstruction="";
        if(CropImage.isOffline) {
            strInstruction = "OCR extraction not available in offline mode. ";
        }
        // The offline flag is cleared on every call, so the offline note applies to one validation
        // only.
        CropImage.isOffline=false;
        if (((EditText)v.findViewById(R.id.textView2)).getText().toString().equals("") || ((EditText)v.findViewById(R.id.textView2)).getText().toString().isEmpty()) {
            strInstruction = strInstruction + "Please enter Retailer";
            return false;
        } else if (((EditText) v.findViewById(R.id.textView9)).getText().toString().equals("0.0") || ((EditText) v.findViewById(R.id.textView9)).getText().toString().equals("") || ((EditText) v.findViewById(R.id.textView9)).getText().toString().isEmpty()) {
            if (strInstruction.equals(""))
                strInstruction=strInstruction+"Please enter Total";
            else
                strInstruction=strInstruction+"/Total";
            return false;
        }
        else if (((EditText)v.findViewById(R.id.textView9)).getText().toString().equals("")) {
            if (!strInstruction.equals("")) {

                strInstruction=strInstruction+"/Total";
            }
            return false;
        }
        else {
            try {
                TextView date=(TextView)v.findViewById(R.id.date);

                // "Now" is formatted and re-parsed with the same pattern so both sides lose
                // milliseconds and compare at second precision. A date that fails to parse lands
                // in the ParseException catch, and validation continues without the plan check.
                if (dfDate.parse(date.getText().toString()).compareTo(dfDate.parse(dfDate.format(Calendar.getInstance().getTime()))) > 0) {
                    String planname = "PLUS / PRO";
                    SharedPreferences sp = mcontext.getSharedPreferences("Settings", 0);
                    String productName = sp.getString("planType", "FREE");
                    // Only these plans are blocked from future dates, and they get an upgrade
                    // prompt. Every other plan passes this check.
                    if (productName.equals("FREE") || productName.equals("BASIC")
                            || productName.equals("BUSINESSFREE") || productName.equals("BUSINESSBASIC")
                            || productName.equals("ACCOUNTANTFREE")) {
                        AlertDialog.Builder alertdialog = new AlertDialog.Builder(mcontext);
                        String strRoleName = sp.getString("RoleName", "");
                        // The plan named in the message depends on the stored role. Any other role
                        // keeps "PLUS / PRO".
                        if (strRoleName.equals("BUSINESSOWNER")) {
                            planname = "BUSINESSPLUS / BUSINESSPRO";
                        } else if (strRoleName.equals("ACCOUNTANT")) {
                            planname = "ACCOUNTANTPRO";
                        }
                        alertdialog.setMessage("Future date is allowed only for " + planname + " users. Do you want to upgrade?");
                        alertdialog.setNegativeButton("No", null);
                        alertdialog.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Global.showUpgradeDialog(mcontext, "BASIC", "");
                                    }
                                });
                        alertdialog.create().show();
                        return false;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

                String httpurl = ((EditText) v.findViewById(R.id.textView2)).getText().toString();
                String tot = ((EditText) v.findViewById(R.id.textView9)).getText().toString();
                String taxstr = ((EditText) v.findViewById(R.id.textView8)).getText().toString();

                // Retailer names may contain letters, digits, dot, apostrophe, underscore,
                // ampersand, hyphen and whitespace. Empty would match, but it is rejected earlier.
                String RETAILER_REGX = "^[a-zA-Z0-9.'_&\\-\\s]*$";
                // Amounts allow an optional minus, up to 20 integer digits and at most two
                // decimals. "12.34", "-5." and ".5" match, "12.345" does not, and an empty string
                // matches, so a blank tax field passes.
                String AMOUNT_REGX = "^(\\-)?\\d{0,20}(\\.\\d{0,2})?$";

                Pattern p_retailer = Pattern.compile(RETAILER_REGX);
                Pattern p_amount = Pattern.compile(AMOUNT_REGX);

                if(!p_retailer.matcher(httpurl).matches())
                {
                    return false;
                }
                if(!p_amount.matcher(tot).matches())
                {
                    return false;
                }
                if(!p_amount.matcher(taxstr).matches())
                {
                    return false;
                }

            return true;
        }
    }
}
