/*
 * Shows a scanned receipt image beside editable receipt fields, checks the user's edits, and then
 * either saves the receipt through the server or hands it back to the scanning screen. onCreate
 * picks the bitmap, either from the Global singleton or from the first one or two files in the
 * camera folder. It then attaches a ReceiptDetailCrop helper to the root view for the pickers, and
 * setinit binds the views, fills them from the JSON extra, and wires validators and buttons. The
 * done button runs a chain of checks before it starts UploadImage or calls ScanAndUpload.ecallb.
 * Google sign-in results all end in Google_Drive_Save, which stores a Drive service in
 * DriveActivity's static fields and rewrites the "Auto BackUp" preference.
 */
package com.melleria.numr.scanreceipt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.melleria.numr.DecimalConverter.DecimalConverterWithTax;
import com.melleria.numr.DecimalConverter.DecimalMInusZeroTextWacher;
import com.melleria.numr.dropbox.DBRoulette;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements both EasyPermissions callback interfaces, so a permission request made with
 * RC_STORAGE_PERM reports back to the overrides near the end of the class and to the annotated
 * saveTask.
 */
public class Scan_Upload_Edit_Page extends AppCompatActivity implements  EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * Static handle to the latest instance, assigned in onCreate so code outside the activity can
     * reach the running screen.
     */
    public static Activity scan_upload_act;
    ImageView su_img_img, su_img_gdrive, su_img_dropbox, su_img_drop,sc_img_back_arraw;
    SharedPreferences settings;
    EditText su_edt_notes, su_edt_tax, su_edt_total;
    AutoCompleteTextView su_edt_retailer;
    TextView su_txt_category, su_txt_currency, su_txt_paymenttype, su_txt_paymenttype_ID,
            su_txt_account, su_txt_showhide, sc_txt_done, sc_txt_categoryURL,
            sc_txt_categoryid,sc_txt_dateonly,sc_txt_monthname,sc_txt_date,sc_date;
    /**
     * Error messages for retailer, total and notes are shown on these layouts; the tax layout is
     * looked up by id inside isValiateTax instead.
     */
    TextInputLayout su_txt_retailer, su_txt_total, su_txt_notes;
    LinearLayout taxview, notesview, sc_ly_tax_notes, ln_total, ln_retailer, morecontent;
    /**
     * cameraDirectory and imgPath name the same folder: camerafile and getBitmap list files
     * through cameraDirectory, then rebuild each path from imgPath plus the listed name, so the
     * two strings must stay equal.
     */
    File cameraDirectory = new File(Global.extStorageDirectory + "/" + Global.APP_FOLDER + "/Camerareceipts/");
    String imgPath = Global.extStorageDirectory + "/" + Global.APP_FOLDER + "/Camerareceipts/";
    private static final int RC_STORAGE_PERM = 123;
    /**
     * onActivityResult compares against this code to recognise the Google sign-in screen started
     * by requestSignIn.
     */
    private static final int REQUEST_CODE_SIGN_IN = 7;
    /**
     * Static helper created for "ReceiptDetail" with Dropbox backup in onCreate; onResume forwards
     * to it on every resume.
     */
    static DBRoulette dbr;
    /**
     * Filled from the intent extra. A non-null value makes onCreate load the preview from the
     * camera folder, and the value "scanExpenseNew" makes the done button upload through
     * UploadImage instead of returning to the caller.
     */
    String scanexpense = "";
    /**
     * mContext is set to this when the object is built, while context is only assigned in
     * onCreate; the upload task and dialogs use mContext, the helper set-up uses context.
     */
    Context context,mContext=this;
    /**
     * bmp is the preview chosen in onCreate; lastimage is rebuilt from the camera files inside
     * UploadImage and is the image actually saved.
     */
    Bitmap bmp,lastimage;
    /**
     * Receipt JSON captured when done is pressed; UploadImage adds receiptUrl to it before
     * posting.
     */
    JSONObject postjson = null;
    /**
     * Static so other code can reach the helper that owns the category, payment, account, currency
     * and date pickers of this screen.
     */
    public static ReceiptDetailCrop sc_rdc;
    String bundle_json_value;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_scan_upload);
        // Built first, before any view work; onResume later forwards to this instance.
        dbr = new DBRoulette(mContext, "ReceiptDetail");
        dbr.setBackUpOption("dropbox");
        // The title is replaced by a custom bar, so the done and back views are found in
        // mCustomView and not in the activity layout.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.scan_upload_action_bar, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        getSupportActionBar().setCustomView(mCustomView, params);
        actionBar.setDisplayShowCustomEnabled(true);
        sc_txt_done = mCustomView.findViewById(R.id.upload);
        sc_img_back_arraw = mCustomView.findViewById(R.id.sc_img_back_arraw);
        // The launching intent is expected to carry extras: json_value feeds Scan_Upload_Set_Text,
        // and scanexpense picks both the image source and the upload path.
        Bundle bundle = getIntent().getExtras();
        bundle_json_value = bundle.getString("json_value");
        scanexpense = bundle.getString("scanexpense");
        // Default preview comes from the Global singleton and is replaced only when scanexpense
        // was passed.
        bmp = Global.getInstance().getBitmap();
        if (scanexpense != null) {
            // With two or more files in the camera folder the first two listed files are merged
            // into one bitmap; with three files, the third is ignored. listFiles gives no
            // guaranteed order, so "first" means the order the file system returns.
            if (camerafile() > 1) {
                bmp = Global.globalObj.combineImages(getBitmap(0), getBitmap(1));
            }
            else {
                bmp = getBitmap(0);
            }
        }
        // Only overwritten when ScanAndUpload already holds an image; setinit stores bmp there
        // again whenever bmp is not null.
        if (ScanAndUpload.lastimage != null) {
            ScanAndUpload.lastimage = bmp;
        }
        settings = mContext.getSharedPreferences("Settings", MODE_PRIVATE);
        context = this;
        scan_upload_act = this;
        View view = getWindow().getDecorView().getRootView();
        // The helper is bound to the root view and context before any of its alerts are set up,
        // since each set-up call looks up views inside that container.
        sc_rdc= new ReceiptDetailCrop();
        sc_rdc.setContainerContext(view, context);
        sc_rdc.setAutoUploadlert(context);
        sc_rdc.setCategoryChoseAlert(context);
        // The category row opens through the helper's ocl listener, read after the set-up calls
        // above have run.
        LinearLayout linearLayout = findViewById(R.id.categorylayout);
        linearLayout.setOnClickListener(sc_rdc.ocl);
        sc_rdc.setPaymentMethodAlert(context, view);
        sc_rdc.setRetailerAutoCompletion(context, view);
        sc_rdc.showAccountAlert(context, view);
        sc_rdc.showCurrencyAlert(context, view);
        sc_rdc.setDateTimePickerAlert(context, view);
        // Static flag on CropImage, set to true each time this screen is created.
        CropImage.Scan_upload_Edit_Page = true;
        // Runs last, because it needs settings, sc_rdc and bmp, all prepared above.
        setinit();
    }

    /**
     * Binds every view first, then fills values, then attaches listeners. The filling step,
     * Scan_Upload_Set_Text, calls into the helper and the bound fields, so binding must come
     * first.
     */
    void setinit() {
        su_edt_retailer = findViewById(R.id.textView2);
        su_txt_category = findViewById(R.id.category);
        su_edt_total = findViewById(R.id.textView9);
        su_edt_notes = findViewById(R.id.textView3);
        su_edt_tax = findViewById(R.id.textView8);
        su_txt_currency = findViewById(R.id.currency);
        su_txt_showhide = findViewById(R.id.showhide);
        sc_txt_categoryid = findViewById(R.id.categoryid);
        sc_txt_categoryURL = findViewById(R.id.categoryURL);
        su_txt_account = findViewById(R.id.account);
        su_txt_paymenttype = findViewById(R.id.paymenttype);
        su_txt_paymenttype_ID = findViewById(R.id.paymenttype_ID);
        sc_txt_monthname = findViewById(R.id.monthname);
        sc_txt_dateonly = findViewById(R.id.dateonly);
        sc_date = findViewById(R.id.sc_date);
        sc_txt_date = findViewById(R.id.date);
        taxview = findViewById(R.id.taxview);
        notesview = findViewById(R.id.notesview);
        sc_ly_tax_notes = findViewById(R.id.sc_ly_tax_notes);
        morecontent = findViewById(R.id.morecontent);
        su_img_dropbox = findViewById(R.id.dropbox);
        su_img_gdrive = findViewById(R.id.gdrive);
        su_img_img = findViewById(R.id.su_img_img);
        su_img_drop = findViewById(R.id.imageView3);
        su_txt_retailer = findViewById(R.id.su_txt_retailer);
        su_txt_total = findViewById(R.id.su_txt_total);
        su_txt_notes = findViewById(R.id.su_txt_notes);
        ln_total = findViewById(R.id.ln_total);
        ln_retailer = findViewById(R.id.ln_retailer);
       // Refreshes the Drive and Dropbox icons from any earlier Google sign-in before the user
       // touches anything.
       Google_Drive_Save();
        // Uses contains, so any role string holding one of the three words gets the default
        // category; Scan_Upload_Set_Text runs after this and can replace it with the receipt's own
        // category.
        String roleNameid = settings.getString("RoleName", "");
        if (roleNameid.contains("BUSINESSOWNER") || roleNameid.contains("ACCOUNTANT") || roleNameid.contains("EMPLOYEE")) {
            TextView categorytxt = findViewById(R.id.category);
            categorytxt.setText("Uncategorized Expenses");
            categorytxt.setHint("Uncategorized Expenses");
        }
        // ScanAndUpload keeps the unfiltered image, while the preview goes through greyScaler,
        // which only desaturates for free and basic plans.
        if (bmp != null) {
            ScanAndUpload.lastimage = bmp;
            Bitmap imgb = greyScaler(bmp);
            su_img_img.setImageBitmap(imgb);
        }
        Scan_Upload_Set_Text(bundle_json_value);
        // For paid users the month and day boxes come from the OCR date, parsed with the user's
        // chosen format. A parse failure is only logged and leaves the values set earlier. getDate
        // gives the day of month unpadded, so the fifth shows as "5".
        if (CropImage.isPaidUser) {
            try {
                SimpleDateFormat localDF = new SimpleDateFormat(CropImage.selectedDateformat, Locale.US);
                Date mDate = localDF.parse(ScanAndUpload.ocredDate);
                sc_txt_monthname.setText(new SimpleDateFormat("MMM").format(mDate));
                sc_txt_dateonly.setText(String.valueOf(mDate.getDate()));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The soft keyboard is hidden first so it does not stay over the dialog; the confirmation
        // then matches onBackPressed, and only "Yes" finishes.
        sc_img_back_arraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getSystemService(
                                    Activity.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(
                                getWindow().getDecorView().getRootView().getWindowToken(), 0);
                    }
                } catch (Exception ignored) {
                }
                AlertDialog.Builder alertDialog =
                        new AlertDialog.Builder(Scan_Upload_Edit_Page.this);
                alertDialog.setTitle("Caution");
                alertDialog.setMessage("Your data is not saved."+" "+"Do you still want to leave this screen?");
                alertDialog.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                alertDialog.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Do Nothing
                            }
                        });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        });
        // The label text is the only state: "Less Option" means the extra fields are open, so a
        // tap collapses them, and any other text expands them. The notes view is made visible in
        // both branches.
        su_txt_showhide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (su_txt_showhide.getText().toString().equals("Less Option")) {
                    su_txt_showhide.setText("More Option");
                    notesview.setVisibility(View.VISIBLE);
                    sc_ly_tax_notes.setVisibility(View.GONE);
                    findViewById(R.id.morecontent).setVisibility(View.GONE);
                }
                else {
                    su_txt_showhide.setText("Less Option");
                    notesview.setVisibility(View.VISIBLE);
                    sc_ly_tax_notes.setVisibility(View.VISIBLE);
                    findViewById(R.id.morecontent).setVisibility(View.VISIBLE);
                }
            }
        });
        // The online check comes first, then the plan. Because contains is used, any plan holding
        // "PLUS" or "PRO" starts sign-in, which already covers the three business and accountant
        // names listed after them. Every other plan goes to Google_Drive_Alter_Upgrade.
        su_img_gdrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Global.dc.isConnectingToInternet()) {
                    if (settings.getString("planType", "FREE").contains("PLUS") || settings.getString("planType", "FREE").contains("PRO") || settings.getString("planType", "FREE").contains("BUSINESSPLUS") || settings.getString("planType", "FREE").contains("BUSINESSPRO") || settings.getString("planType", "FREE").contains("ACCOUNTANTPRO")) {
                        requestSignIn();
                    }
                    else {
                        Google_Drive_Alter_Upgrade();
                    }
                }
                else {
                    Toast.makeText(Scan_Upload_Edit_Page.this, "You are in offline mode. Try again after login in to online mode", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Tags on the two amount fields; nothing in this file reads them.
        su_edt_total.setTag("realedittol");
        su_edt_tax.setTag("realedittax");
        // Plans outside the five free and basic names get DecimalConverterWithTax, which is handed
        // the total, tax and tax row together. Free and basic plans get only
        // DecimalMInusZeroTextWacher on the total. The tax field gets that watcher for every plan.
        if (!settings.getString("planType", "FREE").equals("FREE") // to convert total and tax decimal value.
                && !settings.getString("planType", "FREE").equals("BUSINESSFREE")
                && !settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")
                && !settings.getString("planType", "FREE").equals("BASIC")
                && !settings.getString("planType", "FREE").equals("BUSINESSBASIC")) {
            su_edt_total.addTextChangedListener(new DecimalConverterWithTax(su_edt_total,su_edt_tax,context,taxview));
        }
        else {
            su_edt_total.addTextChangedListener(new DecimalMInusZeroTextWacher(su_edt_total));
        }
        su_edt_tax.addTextChangedListener(new DecimalMInusZeroTextWacher( su_edt_tax));
        // The total is checked only when it loses focus, and the result is only an error message;
        // the done button tests the total just for emptiness.
        su_edt_total.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { // when total loose its focus
                if (!hasFocus) {
                    isValiateTotal(su_edt_total.getText().toString());
                }
            }
        });
        // The tax is checked on every edit and again on focus loss, so the error appears and
        // clears while typing.
        su_edt_tax.addTextChangedListener(new TextWatcher() {// tax widget validation
            @Override
            public void afterTextChanged(Editable s) {
                isValiateTax(su_edt_tax.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        su_edt_tax.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { // when tax loose its focus
                if (!hasFocus) {
                    isValiateTax(su_edt_tax.getText().toString());
                }
            }
        });
        // The button is hidden and disabled first so a second tap cannot start another save. Each
        // branch below that stops the save turns it back on, and UploadImage does so too when the
        // server refuses.
        sc_txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        sc_txt_done.setVisibility(View.GONE);
                        sc_txt_done.setClickable(false);
                        sc_txt_done.setEnabled(false);
                        // The receipt JSON is taken from the helper twice, once for ScanAndUpload
                        // and once for this screen's upload task, before any field is checked.
                        ScanAndUpload.postjson = sc_rdc.getBasicReceiptJson();
                        postjson= sc_rdc.getBasicReceiptJson();
                    Context mcontext1 = Scan_Upload_Edit_Page.this.context;
                        String planType = mcontext1.getSharedPreferences("Settings", MODE_PRIVATE).getString("planType", "FREE");
                        if (planType.equals("FREE")
                                || planType.equals("BASIC")
                                || planType.equals("BUSINESSFREE")
                                || planType.equals("BUSINESSBASIC")
                                || planType.equals("ACCOUNTANTFREE")) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", Locale.US);
                                Date date1 = sdf.parse(sc_txt_date.getText().toString());
                                Date date2 = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
                                date1.compareTo(date2);
                            } catch (Exception ignored) {
                            }
                        }
                        View parentView = getWindow().getDecorView().getRootView();
                        // Checks run in a fixed order: retailer empty, total empty, retailer
                        // characters, the helper's own field checks, notes length, then tax
                        // against total. Only the first failure is reported, and the previous
                        // field's error is cleared as the chain moves on.
                        if (su_edt_retailer.getText().toString().equals("")) {
                            su_txt_retailer.setError("Please Enter Retailer Name");
                            sc_txt_done.setEnabled(true);
                            sc_txt_done.setClickable(true);
                            sc_txt_done.setVisibility(View.VISIBLE);
                        }
                        else {


                            if (su_edt_total.getText().toString().isEmpty()) {
                                su_txt_total.setError("Please Enter total");
                                su_txt_retailer.setError(null);
                                sc_txt_done.setEnabled(true);
                                sc_txt_done.setClickable(true);
                                sc_txt_done.setVisibility(View.VISIBLE);
                            }
                            else {


                                // isValiateReatiler also writes the same error itself, so the
                                // message is set twice when it fails.
                                if (!isValiateReatiler(su_edt_retailer.getText().toString())) {
                                    su_txt_retailer.setError("Only  special characters like & . \' _ -  and spaces are allowed in retailer.");
                                    su_txt_total.setError(null);
                                    sc_txt_done.setEnabled(true);
                                    sc_txt_done.setClickable(true);
                                    sc_txt_done.setVisibility(View.VISIBLE);
                                }
                                else {
                                    // The helper checks its own fields in the parent view and
                                    // returns true only when the save may go on.
                                    if (sc_rdc.showErrorView(parentView)) {


                                        // The limit is 500 characters: 500 passes and 501 shows
                                        // the error.
                                        if (su_edt_notes.getText().toString().length() > 500) {
                                            sc_txt_done.setEnabled(true);
                                            sc_txt_done.setClickable(true);
                                            sc_txt_done.setVisibility(View.VISIBLE);
                                            su_txt_notes.setError("Notes field exceeds maximum limit");
                                        }
                                        else {
                                            // The comparison uses the OCR values kept in
                                            // ScanAndUpload, not the edited field text. When
                                            // ocredTotal is empty both stay 0 and no warning
                                            // appears. A total of "10.00" with tax "12.50" gives
                                            // 10 < 12.5, so the caution dialog asks before going
                                            // on.
                                            double total1 = 0, tax1 = 0;
                                            if (!ScanAndUpload.ocredTotal.isEmpty()) {
                                                total1 = Double.parseDouble(ScanAndUpload.ocredTotal);
                                                tax1 = Double.parseDouble(ScanAndUpload.ocredTax);
                                            }
                                            if (total1 < tax1) {
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Scan_Upload_Edit_Page.this);
                                                alertDialog.setTitle("Caution");
                                                alertDialog.setMessage("Tax is greater than Total. Do you want to continue?");
                                                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The "scanExpenseNew" flow saves the receipt here;
                                                        // any other flow gives the edit back to
                                                        // ScanAndUpload's callback and closes with result
                                                        // code 9.
                                                        if (scanexpense != null && scanexpense.equals("scanExpenseNew")) {
                                                            UploadImage uploadimg = new UploadImage();
                                                            uploadimg.setStatus("Finish");
                                                            uploadimg.execute();
                                                        }
                                                        else {
                                                            ScanAndUpload.ecallb.onUploadFromEdit();
                                                            setResult(9, new Intent());
                                                            finish();
                                                        }
                                                    }
                                                });
                                                // Declining only turns the done button back on, so
                                                // the user can change the amounts and try again.
                                                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        sc_txt_done.setEnabled(true);
                                                        sc_txt_done.setClickable(true);
                                                        sc_txt_done.setVisibility(View.VISIBLE);

                                                    }
                                                });
                                                AlertDialog alert = alertDialog.create();
                                                alert.show();
                                            }
                                            else {
                                                if (scanexpense != null && scanexpense.equals("scanExpenseNew")) {
                                                    UploadImage uploadimg = new UploadImage();
                                                    uploadimg.setStatus("Finish");
                                                    uploadimg.execute();
                                                }
                                                else {
                                                    ScanAndUpload.ecallb.onUploadFromEdit();
                                                    setResult(9, new Intent());
                                                    finish();
                                                }
                                            }

                                        }

                                    }
                                    else {
                                        sc_txt_done.setEnabled(true);
                                        sc_txt_done.setClickable(true);
                                        sc_txt_done.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                        }

                    }



        });
    }

    /**
     * resultCode -1 is Activity.RESULT_OK. A cancelled or empty result falls back to whatever
     * account Google already remembers for this device.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            if (resultCode == -1 && resultData != null) {
                handleSignInResult(resultData);
            }
            else {
                LastLoginDetials();
            }
        }
    }


    /**
     * Asks for the email and the DRIVE_FILE scope; the chosen account returns through
     * onActivityResult under REQUEST_CODE_SIGN_IN.
     */
    private void requestSignIn() {
        Log.d("all is well", "Requesting sign-in");

        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }



    /**
     * Fallback after a cancelled sign-in. It sets up the Drive service only when an account was
     * signed in before; with none, nothing changes. Google_Drive_Save then builds the service
     * again from the same account and updates the backup state.
     */
    public void LastLoginDetials() {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (googleSignInAccount != null) {
            DriveActivity.googleSignInAccount = googleSignInAccount;
            DriveActivity.accountName = googleSignInAccount.getEmail();
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_FILE)).setBackOff(new ExponentialBackOff());
            credential.setSelectedAccount(googleSignInAccount.getAccount());
            Drive googleDriveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setApplicationName("Numreceipt").build();
            DriveActivity.service = googleDriveService;
            Google_Drive_Save();
        }
    }

    /**
     * On success the email is stored under "GoogleDriveID" before Google_Drive_Save runs. That
     * order matters, because Google_Drive_Save reads this key and changes the backup setting only
     * when it is not empty. On failure the error is only logged.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result).addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
            @Override
            public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                Log.d("All is Well", "Signed in as " + googleSignInAccount.getEmail());
                SharedPreferences.Editor editor = settings.edit();
                // String concatenation turns a null email into the text "null", which is not
                // empty, so Google_Drive_Save would still go ahead.
                editor.putString("GoogleDriveID", "" + googleSignInAccount.getEmail());
                editor.commit();
                DriveActivity.accountName = googleSignInAccount.getEmail();
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(Scan_Upload_Edit_Page.this, Collections.singleton(DriveScopes.DRIVE_FILE)).setBackOff(new ExponentialBackOff());
                credential.setSelectedAccount(googleSignInAccount.getAccount());
                DriveActivity.googleSignInAccount = googleSignInAccount;
                Drive googleDriveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setApplicationName("Numreceipt").build();
                DriveActivity.service = googleDriveService;
                Google_Drive_Save();
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Log.e("all is well", "Unable to sign in.", exception);
                    }
                });
    }

    @SuppressLint("SimpleDateFormat")
    private void Scan_Upload_Set_Text(String json) {
        if (ScanAndUpload.postjson == null) {
            try {
                final JSONObject jsonObject1 = new JSONObject(json);
                su_edt_retailer.setText(jsonObject1.getString("Retailer"));
                su_edt_total.setText( jsonObject1.getString("Total"));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                // The stored receipt supplies a value for each field the extra leaves empty.
                InboxItem item = Global.getInboxItem(ScanAndUpload.postjson);
                final JSONObject jsonObject = new JSONObject(json);

                if (!jsonObject.getString("retailer").equals("")) {
                    su_edt_retailer.setText(jsonObject.getString("retailer"));
                }
                else {
                    su_edt_retailer.setText(item.retailer);
                }
                if (!jsonObject.getString("total").equals("")) {
                    su_edt_total.setText(jsonObject.getString("total"));
                }
                else {
                    // A stored total of "0" leaves the field empty, so the hint shows instead of a
                    // zero.
                    if (!item.total.equals("0")) {
                        su_edt_total.setText(item.total);
                    } else {
                        su_edt_total.setText("");
                    }
                }
                // A non-empty tax of "0" in the extra sets nothing and the field keeps its text.
                // Any other non-empty value first opens the tax row through the helper, then fills
                // it. An empty value falls back to the stored tax in the same way.
                if (!jsonObject.getString("tax").equals("")) {
                    if (!jsonObject.getString("tax").equals("0")) {
                        sc_rdc.animateTextStartStop(taxview, context);
                        su_edt_tax.setText(jsonObject.getString("tax"));
                    }
                }
                else {
                    if (!item.tax.equals("0")) {
                        su_edt_tax.setText(item.tax);
                        sc_rdc.animateTextStartStop(taxview, context);
                    }
                    else {
                        su_edt_tax.setText("");
                    }
                }
                // After OCR only one error is flagged: a missing retailer wins over the total. The
                // total test matches the exact text "0.0", so "0" or "0.00" does not trigger it.
                if (CropImage.isOcrUsed) {
                    if (jsonObject.getString("retailer").equals("")) {
                        su_txt_retailer.setError("Please Enter Retailer Name");
                    } else if (jsonObject.getString("total").equals("0.0")) {
                        su_txt_total.setError("Please Enter total");
                    }
                }
                // getting categories and category id list
                try {
                    // item.category holds a JSON array. The name comes from its first element,
                    // while the presence of "CategoryId" and "categoryURL" is tested on the last
                    // element and the value is read from the first. With one element both are the
                    // same. If the first lacks a key the last has, getString throws, the exception
                    // is caught below, and the name already shown is kept.
                    JSONArray categoryArray = new JSONArray(item.category);
                    // getting categories list
                    String categories;
                    JSONObject categoryValue = categoryArray.getJSONObject(0);
                    categories = categoryValue.getString("Category");
                    su_txt_category.setText(categories);
                    //Setting Category ID
                    JSONObject categoryPID = categoryArray.getJSONObject(categoryArray.length() - 1);
                    if (categoryPID.has("CategoryId")) {
                        JSONObject category = categoryArray.getJSONObject(0);
                        sc_txt_categoryid.setText(category.getString("CategoryId"));
                    }
                    //Setting Custom Category URL
                    if (categoryPID.has("categoryURL")) {
                        JSONObject category = categoryArray.getJSONObject(0);
                        sc_txt_categoryURL.setText(category.getString("categoryURL"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // These defaults are replaced a few lines below by the stored payment mode and its
                // id.
                su_txt_paymenttype.setText("CreditCard");
                su_txt_paymenttype_ID.setText("529317db88adce7eef8d4b1a");
                // setting accountType
                su_txt_account.setText(item.accounttype);
                // setting currency
                su_txt_currency.setText(item.currency);
                // setting payment mode
                su_txt_paymenttype.setText(item.paymentmode);
                // Fills the Global lookup maps on first use, so the id for the payment mode can be
                // found.
                if (Global.payModeTypeID == null || Global.accTypes == null) {
                    Global.updateValues();
                }
                su_txt_paymenttype_ID.setText(Global.payModeTypeID.get(item.paymentmode));
                try {
                    // An empty or "0.0" receipt date shows the helper's calendar value. Any other
                    // value is parsed as "dd-MMM-yyyy kk:mm:ss", where kk counts hours 1 to 24.
                    // The two branches fill different boxes: the first sets the day box, the
                    // second sets sc_date, and sc_txt_date gets the full Date.toString text.
                    if (jsonObject.getString("receiptDate") == null || jsonObject.getString("receiptDate").equals("") || jsonObject.getString("receiptDate").equals("0.0")) {
                        sc_txt_monthname.setText(new SimpleDateFormat("MMM").format(sc_rdc.c.getTime()));
                        sc_txt_dateonly.setText(sc_rdc.dfDate.format(sc_rdc.c.getTime()));
                        sc_txt_date.setText(sc_rdc.dfDate.format(sc_rdc.c.getTime()));
                    }
                    else {
                        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy kk:mm:ss", Locale.US);
                        Date convertedDate;
                        convertedDate = df.parse(jsonObject.getString("receiptDate"));
                        sc_txt_monthname.setText(new SimpleDateFormat("MMM").format(convertedDate));
                        sc_date.setText((new SimpleDateFormat("dd-MMM-yyyy").format(convertedDate)));
                        sc_txt_date.setText(convertedDate.toString());

                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Always draws onto a new ARGB_8888 bitmap of the same size. Only the five free and basic
     * plans, including an unset plan that defaults to "FREE", get saturation 0, which makes the
     * image grey. Every other plan gets a plain copy.
     */
    public Bitmap greyScaler(Bitmap sourceBitmap) {
        String filterType = "";
        String planType = settings.getString("planType", "FREE");
        if (planType.equals("FREE") || planType.equals("BASIC") || planType.equals("BUSINESSFREE") || planType.equals("BUSINESSBASIC") || planType.equals("ACCOUNTANTFREE")) {
            filterType = "Black and White";
        }
        Paint paint = new Paint();
        Bitmap mutableBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        if (filterType.equalsIgnoreCase("Black and White")) {
            paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
        }
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        return mutableBitmap;
    }

    /**
     * Despite the name, this checks the GET_ACCOUNTS permission.
     */
    private boolean hasStoregePermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS);
    }

    /**
     * Below API 23 (M), permissions are granted at install, so the save runs at once. From M on it
     * runs only if the permission is held; otherwise it asks, and the annotation reruns this
     * method after a grant.
     */
    @AfterPermissionGranted(RC_STORAGE_PERM)
    public void saveTask() {

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            Google_Drive_Save();
        }
        else {
            if (hasStoregePermission()) {
                Google_Drive_Save();
            }
            else {  // Ask for storage permission.
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_goole_stroge), RC_STORAGE_PERM, Manifest.permission.GET_ACCOUNTS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Google_Drive_Save();
    }

    /**
     * A denial shows the same rationale text as a long toast and stops there.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(getApplicationContext(), getString(R.string.rationale_goole_stroge), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRationaleDenied(int requestCode) {
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        // An accepted rationale goes straight to Google_Drive_Save; it does not wait for the
        // permission result.
        Google_Drive_Save();
    }

    /**
     * Does nothing unless Google remembers a signed-in account. With one, it stores the account
     * and a Drive service in DriveActivity. Then, when "GoogleDriveID" is saved and not empty, it
     * settles "Auto BackUp" and the two icons.
     */
    void Google_Drive_Save() {
        // A local settings shadows the field but reads the same "Settings" file.
        SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
        // The account name is copied even when no account is signed in, so DriveActivity always
        // ends up with the stored id.
        DriveActivity.accountName = settings.getString("GoogleDriveID", "");
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (googleSignInAccount != null) {
            DriveActivity.googleSignInAccount = googleSignInAccount;
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_FILE)).setBackOff(new ExponentialBackOff());
            credential.setSelectedAccount(googleSignInAccount.getAccount());
            Drive googleDriveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setApplicationName("Numreceipt").build();
            DriveActivity.service = googleDriveService;
            DriveActivity.accountName = settings.getString("GoogleDriveID", "");
            if (!(DriveActivity.accountName.equals(""))) {
                // Trace of the stored value, lowercased. Unset, "none", "dropbox" or "google
                // drive" all end as "Google Drive" with the manual icons. Any other text ends as
                // "None" with the unselected Drive icon. The differing defaults only matter when
                // the key is unset, and then the first read gives "none".
                if (!settings.getString("Auto BackUp", "None").toLowerCase().equals("none") && !settings.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox")) {
                    if (settings.getString("Auto BackUp", "Google Drive").toLowerCase().equals("google drive")) {
                        findViewById(R.id.dropbox).setBackgroundResource(R.drawable.drop_manual);
                        ImageView gdrive = findViewById(R.id.gdrive);
                        gdrive.setBackgroundResource(R.drawable.manual_drive);
                        SharedPreferences.Editor editor1 = settings.edit();
                        editor1.putString("Auto BackUp", "Google Drive");
                        editor1.commit();
                    }
                    else {
                        ImageView gdrive = findViewById(R.id.gdrive);
                        gdrive.setBackgroundResource(R.drawable.drive_unselected);
                        SharedPreferences.Editor editor1 = settings.edit();
                        editor1.putString("Auto BackUp", "None");
                        editor1.commit();
                    }
                }
                else {
                    ImageView gdrive = findViewById(R.id.gdrive);
                    gdrive.setBackgroundResource(R.drawable.manual_drive);
                    findViewById(R.id.dropbox).setBackgroundResource(R.drawable.drop_manual);
                    SharedPreferences.Editor editor1 = settings.edit();
                    editor1.putString("Auto BackUp", "Google Drive");
                    editor1.commit();
                }
            }
        }
    }

    /**
     * The pattern allows ASCII letters, digits, . ' _ & - and whitespace. "A&B Store" passes,
     * while "Café" fails because é is outside a-z. The empty string matches, but the done button
     * rejects an empty retailer before calling this. The error is set or cleared here as well as
     * returned.
     */
    Boolean isValiateReatiler(String textdata) {
        Boolean isRetailerValid;
        TextInputLayout textInputLayout = findViewById(R.id.su_txt_retailer);
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9.'_&\\-\\s]*$");
        Matcher matcher;
        matcher = pattern.matcher(textdata);
        isRetailerValid = matcher.matches();
        if (!isRetailerValid) {
            textInputLayout.setError("Only  special characters like & . \' _ -  and spaces are allowed in retailer.");
        }
        else {
            textInputLayout.setError(null);
        }
        return isRetailerValid;
    }

    /**
     * Accepts an optional leading minus, up to twenty digits, and an optional point with up to two
     * decimals. "-12.5" and "12" pass, "12.345" fails, and "" and "." also pass because every part
     * may be empty. It only shows or clears an error and never blocks saving.
     */
    void isValiateTotal(String textdata) {
        TextInputLayout textInputLayout = findViewById(R.id.su_txt_total);
        Pattern pattern;
        Matcher matcher;
        String DATE_PATTERN = "^(\\-)?\\d{0,20}(\\.\\d{0,2})?$";
        pattern = Pattern.compile(DATE_PATTERN);
        matcher = pattern.matcher(textdata);
        if (!matcher.matches()) {
            textInputLayout.setError("Please enter a maximum of twenty digits and two digits decimal value only in total.");
        }
        else {
            textInputLayout.setError(null);
        }
    }

    /**
     * Same rule as the total, reported on the tax layout, which is found by id here.
     */
    void isValiateTax(String textdata) {
        TextInputLayout textInputLayout = findViewById(R.id.su_txt_tax);
        Pattern pattern;
        Matcher matcher;
        String DATE_PATTERN = "^(\\-)?\\d{0,20}(\\.\\d{0,2})?$";
        pattern = Pattern.compile(DATE_PATTERN);
        matcher = pattern.matcher(textdata);
        if (!matcher.matches()) {
            textInputLayout.setError("Please enter a maximum of twenty digits and two digits decimal value only in tax.");
        }
        else {
            textInputLayout.setError(null);
        }
    }

    /**
     * The dialog appears only for the five free and basic plans. Any other plan that failed the
     * Drive button's plan test gets no response. The plan name in the message depends on the exact
     * role: "BUSINESSOWNER" or "ACCOUNTANT", otherwise "PLUS / PRO". "Yes" opens Global's upgrade
     * dialog with "BASIC".
     */
    private void Google_Drive_Alter_Upgrade() {
        Context context = mContext;
        SharedPreferences settings = context.getSharedPreferences("Settings", MODE_PRIVATE);
        String planType = settings.getString("planType", "FREE");
        String plantName = "PLUS / PRO";
        if (planType.equals("FREE") || planType.equals("BASIC") || planType.equals("BUSINESSFREE") || planType.equals("BUSINESSBASIC") || planType.equals("ACCOUNTANTFREE")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            String roleNameid = settings.getString("RoleName", "");
            if (roleNameid.equals("BUSINESSOWNER")) {
                plantName = "BUSINESSPLUS / BUSINESSPRO";
            }
            else if (roleNameid.equals("ACCOUNTANT")) {
                plantName = "ACCOUNTANTPRO";
            }
            alertDialog.setMessage("Google drive backup is allowed only for " + plantName + " users. Do you want to upgrade?");
            alertDialog.setNegativeButton("No", null);
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Global.showUpgradeDialog(context, "BASIC", "");
                }
            });
            alertDialog.create().show();
        }
    }

    /**
     * Works only with a saved Drive id. If GET_ACCOUNTS is held and the setting already reads
     * "google drive", the value is written again and the icons are set. Otherwise any value other
     * than "dropbox" becomes "None". An unset key reads as "Dropbox" in the second test, so
     * nothing is written.
     */
    private void Google_Drive_Auto_Upload() {
        DriveActivity.accountName = settings.getString("GoogleDriveID", "");
        if (!(DriveActivity.accountName.equals(""))) {
            if (hasStoregePermission() && settings.getString("Auto BackUp", "None").toLowerCase().equals("google drive") && !(DriveActivity.accountName.equals(""))) {
                ImageView gdrive = findViewById(R.id.gdrive);
                gdrive.setBackgroundResource(R.drawable.manual_drive);
                findViewById(R.id.dropbox).setBackgroundResource(R.drawable.drop_manual);
                SharedPreferences.Editor editor1 = settings.edit();
                editor1.putString("Auto BackUp", "Google Drive");
                editor1.commit();
            }
            else if (!(settings.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox"))) {
                SharedPreferences.Editor editor1 = settings.edit();
                editor1.putString("Auto BackUp", "None");
                editor1.commit();
            }
        }
    }

    @Override
    protected void onResume() {
        dbr.onResume();
        super.onResume();
    }

@Override
public void onBackPressed() {
    AlertDialog.Builder alertDialog =
            new AlertDialog.Builder(Scan_Upload_Edit_Page.this);
    alertDialog.setTitle("Caution");
    alertDialog.setMessage("Your data is not saved."+" "+"Do you still want to leave this screen?");
    alertDialog.setPositiveButton(
            "Yes",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
    alertDialog.setNegativeButton(
            "No",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do Nothing
                }
            });
    AlertDialog alert = alertDialog.create();
    alert.show();
}
    /**
     * Returns 0 when the camera folder does not exist; otherwise it counts every listed entry.
     */
    int camerafile()
    {
        File[] files = new File[0];
        if (cameraDirectory.exists()) {
            files = cameraDirectory.listFiles();
        }
        return files.length;
    }

    /**
     * Lists the folder again on each call, so the index follows the listing order at that moment.
     * It returns null when the rebuilt path no longer exists or the file cannot be decoded.
     */
    Bitmap getBitmap(int i) {
        File[] files = new File[0];
        if (cameraDirectory.exists()) {
            files = cameraDirectory.listFiles();
        }
        String fileName = files[i].getName();
        File Imgfile = new File(imgPath + fileName);
        Bitmap myBitmap = null;
        if (Imgfile.exists()) {
            myBitmap = BitmapFactory.decodeFile(Imgfile.getAbsolutePath());
        }
        return myBitmap;
    }

    /**
     * setStatus must be called before execute, because onPreExecute and the later steps call
     * status.equals. In this file it is only started with "Finish".
     */
    public class UploadImage extends AsyncTask<Void, String, Void> {
        String filepath = null;
        String status = null,result="";
        String message = null;
        android.app.ProgressDialog dialog = null;
        String mResponseStatus = "0";

        public void setStatus(String s) {
            status = s;
            return;
        }

        /**
         * The progress dialog opens on the main thread before the background work and is closed
         * two seconds after it ends. Global's context is filled if empty, and "Finish" turns on
         * the location service first.
         */
        protected void onPreExecute() {
            Context context = mContext;
            context.getSharedPreferences("Settings", MODE_PRIVATE);
            dialog = android.app.ProgressDialog.show(mContext, "", "Please wait...", true);
            dialog.show();
            if (Global.mContext == null) {
                Global.mContext = getApplicationContext();
            }
            if (status.equals( "Finish")) {
                Global.getInstance().enableLocationService();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (camerafile() > 1) {
                    lastimage = Global.globalObj.combineImages(getBitmap(0), getBitmap(1));
                    lastimage = greyScaler(lastimage);
                }
                else {
                    lastimage= getBitmap(0);
                    lastimage= greyScaler(lastimage);
                }
                Log.e("SCAN", "SCAN:UploadImage before save receipt");
                filepath = Global.saveReceiptImage(lastimage, 1, status);
                Log.e("SCAN", "SCAN:UploadImage after save receipt");
                if (status.equals("Finish")) {
                    Global.setlocationDeletFileName(filepath);
                    postjson.put("receiptUrl", filepath);
                    result = Global.makeServerCallJsonResponse(7, "receipt=" + postjson.toString());
                }
                else if (status.equals("Pending")) {
                    // The pending record has an empty receipt id, the current user's id and the
                    // last coordinates from MyLocationListener.
                    String postDetails = "{\"receiptid\":\"" + "" + "\",\"userPID\":\"" + MainActivity.sUserPID + "\",\"latitude\":\"" + MyLocationListener.latitude + "\"," + "\"longitude\":\"" + MyLocationListener.longitude + "\",\"status\":\"Pending\"}";
                    result = Global.uploadImage(postDetails,filepath,status);
                }
                Log.e("SCAN", "SCAN:UploadImage result got:" + result);
                JSONObject resObj = new JSONObject(result);
                JSONObject res = resObj.getJSONObject("response");
                // "scanstatus" is used when present, otherwise "savereceiptstatus"; both are
                // trimmed before comparing.
                if (!res.has("scanstatus")) {
                    mResponseStatus = res.getString("savereceiptstatus").trim();
                }
                else {
                    mResponseStatus = res.getString("scanstatus").trim();
                }
                message = res.getString("message");
                // Any status other than "1", including "3", starts a separate thread that sends an
                // error log through server call 15.
                if (!mResponseStatus.equals("1")) {
                    new Thread(new Runnable() {
                        public void run() {
                            /*################ Make A Server Request With Error Log. #################*/
                            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a z");
                            // Log timestamps are formatted in GMT, so they do not depend on the
                            // device's time zone.
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                            String currentDate = sdf.format(System.currentTimeMillis());
                            String deviceDetails = MainActivity.sUsername + "||" + currentDate + "|Model:" + android.os.Build.MODEL + "|Android Version:" + android.os.Build.VERSION.RELEASE + "|MajorVersion" + android.os.Build.ID + "|Manufacturer:" + android.os.Build.MANUFACTURER + "|" + "NumrAndroid Version:" + Global.getVersionInfo(mContext);
                            String sServerResponse = Global.makeServerCallJsonResponse(15, "userPID=" + MainActivity.sUserPID + "&" + "deviceDetails=" + deviceDetails + "&" + "errorLog=" + "ERR-xxxxx:ERR-003" + "|StackTrace: " + message + "\n Status :" + status);
                            Log.e("", "Error LogVV Response" + sServerResponse);
                        }
                    }).start();
                }
            }
            catch (Exception e2) {
                // Any failure, including an unreadable reply, replaces the message with a generic
                // retry text, leaves mResponseStatus at "0", and sends an error log that includes
                // the stack trace.
                e2.printStackTrace();
                message = "There's an issue in uploading the receipt. Please try again.";
                new Thread(new Runnable() {
                    public void run() {

                        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a z");
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                        String currentDate = sdf.format(System.currentTimeMillis());
                        String deviceDetails = MainActivity.sUsername + "||" + currentDate + "|Model:" + android.os.Build.MODEL + "|Android Version:" + android.os.Build.VERSION.RELEASE + "|MajorVersion" + android.os.Build.ID + "|Manufacturer:" + android.os.Build.MANUFACTURER + "|" + "NumrAndroid Version:" + Global.getVersionInfo(mContext);
                        String sServerResponse = Global.makeServerCallJsonResponse(15, "userPID=" + MainActivity.sUserPID + "&" + "deviceDetails=" + deviceDetails + "&" + "errorLog=" + "ERR-xxxxx:ERR-003" + "|StackTrace: " + message + "\n Status :" + status+ "\n result "+result+"  :: Exception :: "+ Global.errorTrace(e2));
                        Log.e("", "Error LogVV Response" + sServerResponse);
                    }
                }).start();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (status.equals("Finish")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                if (!mResponseStatus.equals("1") && !mResponseStatus.equals("3")) {
                    alert.setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                    sc_txt_done.setEnabled(true);
                    sc_txt_done.setClickable(true);
                    sc_txt_done.setVisibility(View.VISIBLE);
                }
                else {
                    Settings.updatedashboardchart = true;
                    if (mResponseStatus.equals("3")) {
                        Toast.makeText(mContext, "Receipt is saved in your SD card. It will be uploaded, after internet connection is established.", Toast.LENGTH_SHORT).show();
                    }
                    Global.isInboxContentChanged = true;
                    Global.isReportContentChanged = true;
                    Global.isGalleryContentChanged = true;
                    if (Calender.refreshCalenderView != null) {
                        Calender.refreshCalenderView.loadCurrentReceipt();
                    }
                    FragmentViewContainer.mngfarg.replaceFragment(1);
                }
                if (message.equalsIgnoreCase("Session has been expired.!!")) {
                }
                super.onPostExecute(result);
            }
            // Runs for every status, Pending included. The progress dialog closes after 2000 ms.
            // The screen finishes then, except after a refused Finish, whose alert stays with the
            // entered data for another try. The success toast appears only for "1".
            try {
                // onPostExecute runs on the main thread, so this Handler posts the delayed close
                // back to that thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                            if (mResponseStatus.equals("1")) {
                                Toast.makeText(Scan_Upload_Edit_Page.this, "Receipt is uploaded successfully", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (!status.equals("Finish") || mResponseStatus.equals("1") || mResponseStatus.equals("3")) {
                            finish();
                        }
                    }
                }, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
