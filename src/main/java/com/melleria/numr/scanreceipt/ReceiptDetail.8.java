package com.melleria.numr.scanreceipt;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import pub.devrel.easypermissions.EasyPermissions;

public class ReceiptDetail extends Fragment implements EasyPermissions.PermissionCallbacks {

    View layout;
    String d;
    SimpleDateFormat sdf;
    String day;
    String result;

    Calendar calender = null;
    Calendar c = Calendar.getInstance();
    SimpleDateFormat dfDate = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", Locale.US);

    TextView Date;
    AlertDialog.Builder builder;
    public String receiptImagePath = "";

    public InboxItem mCurrentInboxItem = null;
    ViewGroup container = null;

    /**
     * Needs container to be set before the call. A null or empty path is only stored; any
     * exception below is printed and swallowed.
     */
    public void setReceiptImage(String receiptImagePath) {
        try {
            this.receiptImagePath = receiptImagePath;
            if (this.receiptImagePath != null && !this.receiptImagePath.equals("")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                ((LinearLayout) container.findViewById(R.id.add_receipt_image)).setVisibility(View.GONE);
                ((LinearLayout) container.findViewById(R.id.image_display)).setVisibility(View.VISIBLE);
                ((ImageView) container.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(new File(this.receiptImagePath).getAbsolutePath(), options));
                try {
                    // With no "." in the path, lastIndexOf gives -1 and substring throws; the
                    // inner catch keeps the decoded bitmap in place of the PDF icon. "scan.PDF"
                    // matches because case is ignored.
                    if (new File(this.receiptImagePath).getAbsoluteFile().toString().substring(new File(this.receiptImagePath).getAbsoluteFile().toString().lastIndexOf(".")).equalsIgnoreCase(".pdf")) {
                        ((ImageView) container.findViewById(R.id.imageView5)).setImageResource(R.drawable.pdf_icon);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                ((ImageView) container.findViewById(R.id.imageView5)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(container.getContext(), FullScreenImage.class);
                        // The path is read at click time, so a later setReceiptImage call changes
                        // which file opens.
                        if (ReceiptDetail.this.receiptImagePath != null && !ReceiptDetail.this.receiptImagePath.equals("")) {
                            intent.putExtra("receiptImagePath", ReceiptDetail.this.receiptImagePath);
                        }
                        startActivity(intent);
                    }
                });

                // Fills the form from OCR only when an edited image was scanned with OCR; both
                // flags are reset at the end.
                if (ScanAndUpload.isEditImg && CropImage.isOcrUsed) {

                    ((AutoCompleteTextView) container.findViewById(R.id.textView2)).setText(ScanAndUpload.ocredRetailer);

                    try {
                        String str_Category = CropImage.str_Category;
                        String str_CategoryId = CropImage.str_CategoryId;
                        String str_categoryURL = CropImage.str_categoryURL;
                        if (container.findViewById(R.id.category) != null) {
                            // Tips appear only for a new receipt, not when an existing inbox item
                            // is open.
                            if (mCurrentInboxItem == null)
                                enableTips(str_Category, container);
                            ((TextView) container.findViewById(R.id.category)).setText(str_Category);
                            ((TextView) container.findViewById(R.id.categoryid)).setText(str_CategoryId);
                            ((TextView) container.findViewById(R.id.categoryURL)).setText(str_categoryURL);

                            LinearLayout tablerow_layout = (LinearLayout) container.findViewById(R.id.tablerlayout);
                            if (tablerow_layout != null) {
                                // Visits children 1 to count-2, so the first and last child of the
                                // table are never touched; with 5 children only indexes 1, 2 and 3
                                // get the category.
                                for (int count = 1; count <= tablerow_layout.getChildCount() - 2; count++) {
                                    if ((TextView) tablerow_layout.getChildAt(count).findViewById(R.id.categoryedittextintable) != null) {
                                        ((TextView) tablerow_layout.getChildAt(count).findViewById(R.id.categoryedittextintable)).setText(str_Category);
                                        ((TextView) tablerow_layout.getChildAt(count).findViewById(R.id.categoryedittextintableID)).setText(str_CategoryId);
                                        ((TextView) tablerow_layout.getChildAt(count).findViewById(R.id.categoryedittextintableURL)).setText(str_categoryURL);
                                    }
                                }
                            }
                        }
                        // Handles a layout where the category fields sit directly in the container
                        // rather than inside table rows.
                        if (container.findViewById(R.id.categoryedittextintable) != null) {
                            ((TextView) container.findViewById(R.id.categoryedittextintable)).setText(str_Category);
                            ((TextView) container.findViewById(R.id.categoryedittextintableID)).setText(str_CategoryId);
                            ((TextView) container.findViewById(R.id.categoryedittextintableURL)).setText(str_categoryURL);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ((EditText) container.findViewById(R.id.textView9)).setText(ScanAndUpload.ocredTotal);

                    if (CropImage.isPaidUser) {
                        // Shows a zero tax with two decimals, as "0.00".
                        if (ScanAndUpload.ocredTax.equals("0") || ScanAndUpload.ocredTax.equals("0.0")) {
                            ScanAndUpload.ocredTax = "0.00";
                        }
                        ((EditText) container.findViewById(R.id.textView8)).setText(ScanAndUpload.ocredTax);
                        // Flashes the tax row to draw attention to the filled-in tax value.
                        animateText((LinearLayout) container.findViewById(R.id.ln_tax));

                        if (CropImage.str_date != null && !CropImage.str_date.equals("")) {
                            // "kk" reads hours 1 to 24, while dfDate writes a 12-hour clock with
                            // AM/PM.
                            SimpleDateFormat sdfx = new SimpleDateFormat("dd-MMM-yyyy kk:mm:ss", Locale.US);
                            Date date = sdfx.parse(CropImage.str_date);

                            sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
                            d = sdf.format(date);
                            calender = Calendar.getInstance();
                            calender.setTime(date);

                            ((TextView) container.findViewById(R.id.monthname)).setText(d);
                            // The date field must hold dfDate's format, because showErrorView
                            // parses it back with the same formatter.
                            Date.setText(dfDate.format(date));
                        }
                    } else {
                        // Free users' dates come from ReceiptDetailCrop.date in the format they
                        // picked, not from CropImage.str_date.
                        SimpleDateFormat sdfx = new SimpleDateFormat(CropImage.selectedDateformat, Locale.US);
                        Date date = sdfx.parse(ReceiptDetailCrop.date);
                        sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
                        d = sdf.format(date);
                        calender = Calendar.getInstance();
                        calender.setTime(date);

                        String days[] = new String[]{"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};
                        // Calendar.SUNDAY is 1, so the index is shifted down by one; a Wednesday
                        // (4) gives days[3], "Wed".
                        day = days[calender.get(Calendar.DAY_OF_WEEK) - 1];
                        ((TextView) container.findViewById(R.id.monthname)).setText(day + ", " + d);
                        Date.setText(dfDate.format(date));
                    }
                }
                // Clears the OCR flags and category/date values so the fill-in above runs once per
                // OCR pass. An exception earlier in this try, such as a date that fails to parse,
                // skips this reset.
                if (ScanAndUpload.isEditImg && CropImage.isOcrUsed) {
                    ScanAndUpload.isEditImg = false;
                    CropImage.isOcrUsed = false;
                    Global.existingImage = false;
                    CropImage.str_Category = "";
                    CropImage.str_CategoryId = "";
                    CropImage.str_categoryURL = "";
                    CropImage.str_date = "";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the result field. Errors inside the inner try are only printed, not rethrown.
     */
    public String getJson(final String spcUrl) throws ClientProtocolException, IOException {
        HttpURLConnection httpclient = null;
        try {
            try {
                httpclient = (HttpURLConnection) new URL(spcUrl).openConnection();
                InputStream inputStream = httpclient.getInputStream();

                InputStreamReader isr = new InputStreamReader(inputStream);
                // Reads one char at a time with the platform default charset, echoing each char to
                // standard output while building result.
                int chr = isr.read();
                result = "";
                while (chr != -1) {
                    char chara = (char) chr;
                    chr = isr.read();
                    System.out.print(chara);
                    result = result + chara;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpclient != null) {
                    httpclient.disconnect();
                }
            }

        } catch (Exception ex) {
            result = ex.toString();
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the rate as text, or null on an empty or unparseable reply; "0.00" comes back only
     * when getJson throws IOException.
     */
    public String currencyconvert(String orgcurr, String newcurr) {
        String json = null;
        String price = null;

        try {
            json = getJson("https://free.currencyconverterapi.com/api/v6/convert?apiKey=&q=" + orgcurr + "_" + newcurr + "&compact=ultra&apiKey=" + String.format(getResources().getString(R.string.currency_convertor_api_key)));
            if (json != null && !json.equals("")) {
                JSONObject jObject;
                try {
                    jObject = new JSONObject(json);
                    // With compact=ultra the reply is expected to be an object keyed "FROM_TO",
                    // e.g. "USD_EUR" for orgcurr "USD" and newcurr "EUR".
                    price = jObject.getString(orgcurr + "_" + newcurr);
                    return price;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            price = "0.00";
        }
        return price;


    }

    private void animateText(final Object obj) {
        // ObjectAnimator finds setBackgroundColor(int) on obj by name, so obj must be a View or
        // have that setter. ArgbEvaluator blends each colour channel separately rather than the
        // packed int.
        ValueAnimator colorAnim = ObjectAnimator.ofInt(obj, "backgroundColor", new int[]{getResources().getColor(R.color.incbg), getResources().getColor(R.color.green_light)});
        colorAnim.setDuration(500);
        colorAnim.setEvaluator(new ArgbEvaluator());
        // Three REVERSE repeats make four 500 ms runs, about 2 seconds in all, ending back on the
        // first colour.
        colorAnim.setRepeatCount(3);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.start();
    }


    /**
     * Shows errors on the form fields and builds a message; it returns nothing, so callers cannot
     * tell from it whether the input passed.
     */
    public void showErrorView() {
        String strretailer = ((EditText) container.findViewById(R.id.textView2)).getText().toString();
        String strtotal = ((EditText) container.findViewById(R.id.textView9)).getText().toString();
        String strtax = ((EditText) container.findViewById(R.id.textView8)).getText().toString();
        String strnotes = ((EditText) container.findViewById(R.id.textView3)).getText().toString();
        // Swaps double quotes for single quotes in the local copy only; the length stays the same,
        // so the 500-char check below is unaffected.
        strnotes = strnotes.replace('"', '\'');

        // Allows letters, digits, . ' _ & - and whitespace. The empty string also matches, but
        // that case is caught first.
        Pattern retailerpattern = Pattern.compile("^[a-zA-Z0-9.'_&\\-\\s]*$");
        // Optional minus, up to 20 integer digits and up to 2 decimals. "12.5", "-3.", ".99" and
        // the empty string all match, so an empty tax passes this check.
        Pattern pattern = Pattern.compile("^(\\-)?\\d{0,20}(\\.\\d{0,2})?$");

        String message = "";
        if (CropImage.isOffline)
            message = "OCR extraction not available in offline mode. ";
        // The offline notice is consumed here and shown only once.
        CropImage.isOffline = false;
        if (((EditText) container.findViewById(R.id.textView2)).getText().toString().equals("")) {
            if (message.equals(""))
                message = message + getResources().getString(R.string.error_msg_please) + getResources().getString(R.string.enter_retailer);
            else
                message = message + getResources().getString(R.string.error_msg_please) + getResources().getString(R.string.enter_retailer);
            ((TextInputLayout) container.findViewById(R.id.Input_layout_txt_retailer)).setError("Please Enter retailer");
        } else if (!retailerpattern.matcher(strretailer).matches()) {
            if (message.equals("")) {
                message = message + "Only  special characters like & . ' _ -  and spaces are allowed in retailer.";
            } else {
                message = "Only  special characters like & . ' _ -  and spaces are allowed in retailer.";
            }
            ((TextView) container.findViewById(R.id.error_message)).setVisibility(View.GONE);
            ((TextView) container.findViewById(R.id.error_message)).setText("");
            ((TextView) container.findViewById(R.id.error_message)).setHint(message);
            ((TextView) container.findViewById(R.id.error_message)).setHintTextColor(getResources().getColor(R.color.red));
            message = message + getResources().getString(R.string.error_msg_please) + getResources().getString(R.string.enter_retailer);
            ((TextInputLayout) container.findViewById(R.id.Input_layout_txt_retailer)).setError("Special characters like  & . ' _-  and spaces are allowed. Please review retailer name.");
        } else {
            ((TextInputLayout) container.findViewById(R.id.Input_layout_txt_retailer)).setErrorEnabled(false);
        }

        if (((EditText) container.findViewById(R.id.textView9)).getText().toString().equals("")) {
            if (message.equals(""))
                message = message + getResources().getString(R.string.error_msg_please) + getResources().getString(R.string.enter_total);
            else
                message = message + "/Total";
            ((TextInputLayout) container.findViewById(R.id.Input_layout_total)).setError("Please Enter total");
            ((TextInputLayout) container.findViewById(R.id.Input_layout_total)).setErrorEnabled(true);
        } else if (!pattern.matcher(strtotal).matches()) {

            if (message.equals("")) {
                message = message + "Please enter a maximum of twenty digits and two digits decimal value only in total.";
            } else {
                message = "Please enter a maximum of twenty digits and two digits decimal value only in total.";
            }
            ((TextView) container.findViewById(R.id.error_message)).setVisibility(View.GONE);
            ((TextView) container.findViewById(R.id.error_message)).setText("");
            ((TextView) container.findViewById(R.id.error_message)).setHint(message);
            ((TextView) container.findViewById(R.id.error_message)).setHintTextColor(getResources().getColor(R.color.red));
            ((TextInputLayout) container.findViewById(R.id.Input_layout_total)).setError(message);

        } else {
            ((TextInputLayout) container.findViewById(R.id.Input_layout_total)).setErrorEnabled(false);
        }
        try {
            Date receiptDate1 = null, receiptDate2 = null;

            receiptDate1 = dfDate.parse(((TextView) container.findViewById(R.id.date)).getText().toString());
            // Formatting now and parsing it back drops the milliseconds, so both dates compare at
            // the one-second precision of dfDate.
            receiptDate2 = dfDate.parse(dfDate.format(Calendar.getInstance().getTime()));

            // Future receipt dates are only allowed on paid plans
            if (receiptDate1.compareTo(receiptDate2) > 0) {
                {
                    final Context context = container.getContext();
                    // A missing planType counts as FREE.
                    SharedPreferences sp = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                    String strplan = sp.getString("planType", "FREE");
                    // On these plans a future date only brings up an upgrade prompt; the rest of
                    // the checks still run.
                    if (strplan.equals("FREE") ||
                            strplan.equals("BASIC") || strplan.equals("BUSINESSFREE") || strplan.equals("BUSINESSBASIC") || strplan.equals("ACCOUNTANTFREE")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        String RoleName = sp.getString("RoleName", "");
                        String plan1 = "PLUS / PRO";

                        // The upgrade wording names the plans that match the user's role.
                        if (RoleName.equals("BUSINESSOWNER")) {
                            plan1 = "BUSINESSPLUS / BUSINESSPRO";
                        } else if (RoleName.equals("ACCOUNTANT")) {
                            plan1 = "ACCOUNTANTPRO";
                        }
                        builder.setMessage("Future date is allowed only for " + plan1 + " users. Do you want to upgrade?");
                        builder.setNegativeButton("No", null);
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Global.showUpgradeDialog(context, "BASIC", "");
                            }
                        });
                        android.app.AlertDialog mAlertDialog = builder.create();
                        mAlertDialog.show();
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (!pattern.matcher(strtax).matches()) {

            if (message.equals("")) {
                message = message + "Please enter a maximum of twenty digits and two digits decimal value only in tax.";
            } else {
                message = message + "\nPlease enter a maximum of twenty digits and two digits decimal value only in tax.";
            }
            ((TextView) container.findViewById(R.id.error_message)).setVisibility(View.GONE);
            ((TextView) container.findViewById(R.id.error_message)).setText("");
            ((TextView) container.findViewById(R.id.error_message)).setHint(message);
            ((TextView) container.findViewById(R.id.error_message)).setHintTextColor(getResources().getColor(R.color.red));
            ((TextView) container.findViewById(R.id.error_message)).setHintTextColor(getResources().getColor(R.color.red));
            ((TextInputLayout) container.findViewById(R.id.Input_layout_tax)).setError(message);
        }
        if (strnotes.length() > 500) {

            if (message.equals("")) {
                message = message + "\nNotes field exceeds maximum limit \n";
            } else {
                message = message + "Notes field exceeds maximum limit \n";
            }
            ((TextView) container.findViewById(R.id.error_message)).setVisibility(View.GONE);
            ((TextView) container.findViewById(R.id.error_message)).setText("");
            ((TextView) container.findViewById(R.id.error_message)).setHint(message);
            ((TextView) container.findViewById(R.id.error_message)).setHintTextColor(getResources().getColor(R.color.red));
            ((TextInputLayout) container.findViewById(R.id.Input_layout_notes)).setError(message);

        }
    }


}
