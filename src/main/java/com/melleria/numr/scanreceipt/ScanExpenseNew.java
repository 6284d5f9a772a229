package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melleria.numr.DecimalConverter.DecimalConverterScanwithTax;
import com.melleria.numr.DecimalConverter.DecimalMInusZeroTextWacher;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The scan-expense screen that follows a capture. AndroidCameraNew and InbuildCameraNew start it,
 * unless the capture is for "Add_Expense" or "append", and pass the receipt type in "recipt_type":
 * "Receipt" or "Document" from the camera's tabs, or "INbuildCamera" from the device camera.
 *
 * It shows the captured image (Global.getInstance().getBitmap()) next to the expense fields. A
 * ReceiptDetailCrop drives those fields over this screen's views: retailer auto-completion,
 * category, currency, payment method, account type and its date picker, which is backed by the
 * static fields below. "Crop image" opens CropReceipt on the image; the cropped receipt then goes on
 * to Scan_Upload_Edit_Page with the text the server read from it.
 * Save checks the fields, stores the image with Global.saveReceiptImage and sends the receipt with
 * call 7. It then shows the inbox and closes, as Scan_Upload_Edit_Page does.
 */
public class ScanExpenseNew extends AppCompatActivity {

    /**
     * Plan is none of FREE, BASIC, BUSINESSFREE, BUSINESSBASIC, ACCOUNTANTFREE. Set in onCreate.
     * For paid users ReceiptDetailCrop keeps the picked date in ocredDate, and
     * DecimalConverterScanwithTax works out the tax from the total.
     */
    public static boolean isPaidUser = false;
    /**
     * Receipt date in selectedDateformat, "" when there is none. No text is read from the image
     * on the device, so it starts empty. ReceiptDetailCrop's date picker writes the picked date
     * here for paid users.
     */
    public static String ocredDate = "";
    /**
     * Tax read from the image, "" when there is none; it starts empty, see ocredDate. While it is
     * empty, DecimalConverterScanwithTax fills the tax from the total and the "sales_tax" setting
     * for paid users.
     */
    public static String ocredTax = "";
    /** Pattern of ocredDate: the one ReceiptDetailCrop's date picker writes it in. */
    public static String selectedDateformat = "dd/MM/yyyy kk:mm:ss";
    /**
     * Set after an unpaid user saved a scanned expense. Inbox asks once, on its next local refresh,
     * whether to upgrade, and clears it.
     */
    public static boolean UpgradeScanexpense = false;

    private static final int REQUEST_CROP = 21;

    /** Same rules as ReceiptDetailCrop.showErrorView and Scan_Upload_Edit_Page. */
    private static final Pattern RETAILER_PATTERN = Pattern.compile("^[a-zA-Z0-9.'_&\\-\\s]*$");
    private static final Pattern AMOUNT_PATTERN = Pattern.compile("^(\\-)?\\d{0,20}(\\.\\d{0,2})?$");

    Context mContext = this;
    SharedPreferences settings;
    String receiptType = "Receipt";
    /** The image that is shown and saved: the capture, in black and white on unpaid plans. */
    Bitmap receiptBitmap;
    ReceiptDetailCrop rdc;
    View root;
    ImageView imgReceipt;
    TextView txtSave, txtDate;
    AutoCompleteTextView edtRetailer;
    EditText edtTotal, edtTax;
    LinearLayout taxview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_expense_new);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The layout has its own header bar.
            actionBar.hide();
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("recipt_type") != null) {
            receiptType = extras.getString("recipt_type");
        }
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        if (Global.dc == null) {
            Global.getInstance().setContext(getApplicationContext());
        }
        if (Global.mContext == null) {
            Global.mContext = getApplicationContext();
        }
        isPaidUser = CropImage.isPaidPlan(settings.getString("planType", "FREE"));
        ocredDate = "";
        ocredTax = "";

        root = findViewById(R.id.scanexpense_root);
        imgReceipt = (ImageView) findViewById(R.id.scanexpense_image);
        txtSave = (TextView) findViewById(R.id.scanexpense_save);
        txtDate = (TextView) findViewById(R.id.date);
        edtRetailer = (AutoCompleteTextView) findViewById(R.id.textView2);
        edtTotal = (EditText) findViewById(R.id.textView9);
        edtTax = (EditText) findViewById(R.id.textView8);
        taxview = (LinearLayout) findViewById(R.id.taxview);

        ((TextView) findViewById(R.id.scanexpense_title)).setText("Document".equals(receiptType)
                ? R.string.scan_expense_title_document : R.string.scan_expense_title);

        Bitmap captured = Global.getInstance().getBitmap();
        if (captured == null || captured.isRecycled()) {
            Toast.makeText(this, getString(R.string.scan_expense_no_image), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        showReceipt(captured);

        // Category starts on the uncategorized entry, the default the other expense forms use.
        ((TextView) findViewById(R.id.category)).setText(getString(R.string.category_name));
        ((TextView) findViewById(R.id.categoryid)).setText(getString(R.string.category_id));
        ((TextView) findViewById(R.id.categoryURL)).setText(getString(R.string.category_url));

        // The helper fills currency, payment method and account from the settings and wires the
        // pickers to this screen's views.
        rdc = new ReceiptDetailCrop();
        rdc.setContainerContext(root, mContext);
        rdc.setCategoryChoseAlert(mContext);
        findViewById(R.id.categorylayout).setOnClickListener(rdc.ocl);
        rdc.setPaymentMethodAlert(mContext, root);
        rdc.setRetailerAutoCompletion(mContext, root);
        rdc.showAccountAlert(mContext, root);
        rdc.showCurrencyAlert(mContext, root);
        rdc.set_DateTime_Picker_Alert_Ocr_ScanExpenseBeta(mContext, root);

        // Both watchers recognise these tags. Paid plans get the converter that also fills the
        // tax from the total.
        edtTotal.setTag("ExpenseEdittotal");
        edtTax.setTag("ExpenseEdittax");
        if (isPaidUser) {
            edtTotal.addTextChangedListener(new DecimalConverterScanwithTax(edtTotal, edtTax, mContext, taxview));
        } else {
            edtTotal.addTextChangedListener(new DecimalMInusZeroTextWacher(edtTotal));
        }
        edtTax.addTextChangedListener(new DecimalMInusZeroTextWacher(edtTax));

        findViewById(R.id.scanexpense_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CropReceipt crops this file in place; Scan_Upload_Edit_Page reads the receipt
                // image back from the same folder.
                String file = Global.saveImage(Global.getInstance().getBitmap(), "receipt.jpg", "Camerareceipts", false);
                CropImage.isOffline = Global.dc != null && !Global.dc.isConnectingToInternet();
                startActivityForResult(new Intent(mContext, CropReceipt.class).putExtra("filename", file), REQUEST_CROP);
            }
        });
        findViewById(R.id.scanexpense_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    void showReceipt(Bitmap captured) {
        receiptBitmap = greyScaler(captured);
        imgReceipt.setImageBitmap(receiptBitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CropReceipt answers 6 with the cropped file: the server reads its text, and
        // Scan_Upload_Edit_Page takes the receipt on from there.
        if (requestCode == REQUEST_CROP && resultCode == 6) {
            new ReadText().execute(data.getStringExtra("filepath"));
        }
    }

    /**
     * Uploads the cropped image for its text (Global.readReceiptText) and fills the read-text
     * state from the answer, as ScanAndUpload does for a new scan. Nothing read leaves the fields
     * empty for the user to type.
     */
    class ReadText extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... filepath) {
            return Global.readReceiptText(filepath[0]);
        }

        @Override
        protected void onPostExecute(String answer) {
            JSONObject read = new JSONObject();
            try {
                read = new JSONObject(answer).getJSONObject("response");
            } catch (Exception e) {
                e.printStackTrace();
            }
            ScanAndUpload.postjson = null;
            ScanAndUpload.ocredRetailer = read.optString("Retailer");
            ScanAndUpload.ocredTotal = read.optString("Total");
            CropImage.isPaidUser = isPaidUser;
            startActivity(new Intent(mContext, Scan_Upload_Edit_Page.class)
                    .putExtra("json_value", read.toString()).putExtra("scanexpense", "scanExpenseNew"));
            finish();
        }
    }

    /**
     * Checks the fields one at a time and stops at the first problem. Retailer and total must be
     * filled and follow the retailer and amount rules. The tax must follow the amount rule.
     * ReceiptDetailCrop.showErrorView then runs its own checks, which include the upgrade prompt
     * for a future date on unpaid plans. After that the receipt is uploaded.
     */
    void save() {
        hideKeyboard();
        String retailer = edtRetailer.getText().toString().trim();
        String total = edtTotal.getText().toString().trim();
        String tax = edtTax.getText().toString().trim();
        if (retailer.equals("")) {
            edtRetailer.setError(getString(R.string.scan_expense_enter_retailer));
            edtRetailer.requestFocus();
            return;
        }
        if (!RETAILER_PATTERN.matcher(retailer).matches()) {
            edtRetailer.setError(getString(R.string.scan_expense_retailer_characters));
            edtRetailer.requestFocus();
            return;
        }
        if (total.equals("") || total.equals("0.0")) {
            edtTotal.setError(getString(R.string.scan_expense_enter_total));
            edtTotal.requestFocus();
            return;
        }
        if (!AMOUNT_PATTERN.matcher(total).matches()) {
            edtTotal.setError(getString(R.string.scan_expense_amount_format));
            edtTotal.requestFocus();
            return;
        }
        if (!AMOUNT_PATTERN.matcher(tax).matches()) {
            edtTax.setError(getString(R.string.scan_expense_amount_format));
            edtTax.requestFocus();
            return;
        }
        edtRetailer.setError(null);
        edtTotal.setError(null);
        edtTax.setError(null);

        syncDateField();
        if (!rdc.showErrorView(root)) {
            // Everything else was checked above, so this is the future-date case, and
            // showErrorView has already shown its upgrade prompt.
            return;
        }

        JSONObject receipt = rdc.getBasicReceiptJson();
        new UploadScan(receipt, receiptBitmap).execute();
    }

    /**
     * The date picker shows its pick in txt_date_month and keeps the date itself in ocredDate for
     * paid users and in ReceiptDetailCrop.date for the others, both in selectedDateformat. The
     * receipt JSON and showErrorView read the hidden date field in ReceiptDetailCrop's dfDate
     * format, so the date is copied there. Before any pick the value is the helper's calendar,
     * which holds the current time.
     */
    void syncDateField() {
        Date chosen = rdc.c.getTime();
        String picked = isPaidUser ? ocredDate : ReceiptDetailCrop.date;
        if (picked != null && !picked.equals("")) {
            try {
                chosen = new SimpleDateFormat(selectedDateformat, Locale.US).parse(picked);
            } catch (ParseException e) {
                // Not a picked date: ReceiptDetailCrop starts its shared date field in
                // another format. The calendar value stays.
            }
        }
        txtDate.setText(rdc.dfDate.format(chosen));
    }

    void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(root.getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns a desaturated copy on the plans other screens keep in black and white. On other
     * plans it returns src itself.
     */
    public Bitmap greyScaler(Bitmap src) {
        if (isPaidUser) {
            return src;
        }
        Bitmap grey = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(grey);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(src, 0, 0, paint);
        return grey;
    }

    /**
     * Saves the image to the receipts folder and sends the receipt with call 7, with the saved
     * path as receiptUrl. The answer is {"response":{...}}, with savereceiptstatus (or
     * scanstatus): "1" means saved, and "3" means kept on the device until a connection is back.
     * Any other answer shows its message, and the screen stays open.
     */
    class UploadScan extends AsyncTask<Void, Void, Void> {
        final JSONObject receipt;
        final Bitmap image;
        String responseStatus = "0";
        String message = "";
        android.app.ProgressDialog dialog;

        UploadScan(JSONObject receipt, Bitmap image) {
            this.receipt = receipt;
            this.image = image;
        }

        @Override
        protected void onPreExecute() {
            txtSave.setEnabled(false);
            dialog = android.app.ProgressDialog.show(mContext, "", getString(R.string.scan_expense_please_wait), true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String filepath = Global.saveReceiptImage(image, 1, "Finish");
                Global.setlocationDeletFileName(filepath);
                receipt.put("receiptUrl", filepath);
                String result = Global.makeServerCallJsonResponse(7, "receipt=" + receipt.toString());
                JSONObject response = new JSONObject(result).getJSONObject("response");
                if (response.has("scanstatus")) {
                    responseStatus = response.getString("scanstatus").trim();
                } else {
                    responseStatus = response.getString("savereceiptstatus").trim();
                }
                message = response.optString("message");
            } catch (Exception e) {
                e.printStackTrace();
                message = getString(R.string.scan_expense_upload_error);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
            if (responseStatus.equals("1") || responseStatus.equals("3")) {
                Settings.updatedashboardchart = true;
                Global.isInboxContentChanged = true;
                Global.isReportContentChanged = true;
                Global.isGalleryContentChanged = true;
                if (Calender.refreshCalenderView != null) {
                    Calender.refreshCalenderView.loadCurrentReceipt();
                }
                Toast.makeText(mContext, getString(responseStatus.equals("3")
                        ? R.string.scan_expense_saved_offline : R.string.scan_expense_uploaded), Toast.LENGTH_SHORT).show();
                if (!isPaidUser) {
                    UpgradeScanexpense = true;
                }
                if (FragmentViewContainer.mngfarg != null) {
                    FragmentViewContainer.mngfarg.replaceFragment(1);
                }
                finish();
            } else {
                txtSave.setEnabled(true);
                new AlertDialog.Builder(mContext)
                        .setMessage(message == null || message.equals("") ? getString(R.string.scan_expense_upload_error) : message)
                        .setPositiveButton(getString(R.string.btn_ok), null)
                        .create().show();
            }
        }
    }

    /** Leaving asks first, since nothing on this screen has been saved. */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.scan_expense_leave_title))
                .setMessage(getString(R.string.scan_expense_leave_message))
                .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.btn_no), null)
                .create().show();
    }
}
