package com.melleria.numr.scanreceipt;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.melleria.numr.dropbox.DBRoulette;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/*
 * Receipt detail fragment: builds the receipt JSON payload, wires the retailer autocompletion
 * and recurring picker, and handles Google Drive sign-in and the related permission callbacks.
 */
public class ReceiptDetail extends Fragment implements EasyPermissions.PermissionCallbacks {
    String[][] items = null;
    public static int REQUEST_CODE_SIGN_IN = 80;
    View layout;

    /**
     * A 12-hour pattern with an AM/PM marker. It must match the text shown in the date field, or
     * receiptDate is skipped.
     */
    SimpleDateFormat dfDate = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", Locale.US);
    ListView list = null;
    public String receiptImagePath = "";
    public String receiptId = "";
    TextView Date;
    public InboxItem mCurrentInboxItem = null;
    AlertDialog.Builder builder;
    String receiptimageSDcardpath = "";
    ViewGroup container = null;
    /**
     * Static, so one free backup allowance is shared by every instance.
     */
    static boolean freeuserselectedautobackup;
    boolean autoUpdateCategory = true;

    /**
     * This builds the save payload from the form fields. A JSONException ends filling early, and
     * the partly filled object is still returned.
     */
    public JSONObject getBasicReceiptJson() {
         SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);

        String tax = ((EditText) container.findViewById(R.id.textView8)).getText().toString().trim();
        // A trailing comma is dropped and the remaining commas become dots. For example, "12,50"
        // gives "12.50" and "12," gives "12". Text with two separators, such as "1,234,50", fails
        // to parse, and the catch at 196 stores "0.0".
        tax = StringUtils.removeEnd(tax, ",");
        tax = tax.replace(",", ".");

        // Only tax gets an empty-string default. Total does not, so an empty total goes to the
        // fallback at 222.
        if (tax.equals("")) {
            tax = "0.00";
        }
        String total = ((EditText) container.findViewById(R.id.textView9)).getText().toString().trim();
        total = StringUtils.removeEnd(total, ",");
        total = total.replace(",", ".");
        JSONObject basicReceiptDataObject = new JSONObject();
        try {
            basicReceiptDataObject.put("receiptid", receiptId);

            if (mCurrentInboxItem != null && mCurrentInboxItem.localid != null)
                basicReceiptDataObject.put("localid", mCurrentInboxItem.localid);
            String role = mSharedPreferences.getString("RoleName", "");
            if (mCurrentInboxItem != null) {
                mCurrentInboxItem.receiptStatus = ((TextView) container.findViewById(R.id.status_value)).getText().toString();
                // A status label that starts with Review or Pending is cut to that word. Any other
                // label passes through unchanged.
                if (mCurrentInboxItem.receiptStatus.startsWith("Review"))
                    mCurrentInboxItem.receiptStatus = "Review";
                else if (mCurrentInboxItem.receiptStatus.startsWith("Pending"))
                    mCurrentInboxItem.receiptStatus = "Pending";
                basicReceiptDataObject.put("receiptStatus", mCurrentInboxItem.receiptStatus);
            } else {
                // With no inbox item, only the EMPLOYEE role gets "Review". Any other role,
                // including none, gets "Approved".
                if (role.equals("") || !role.equals("EMPLOYEE")) {
                    basicReceiptDataObject.put("receiptStatus", "Approved");
                } else
                    basicReceiptDataObject.put("receiptStatus", "Review");
            }


            String account = ((TextView) container.findViewById(R.id.account)).getText().toString();
            try {
                // The format is "<table>,<account>:<typeId>". If either lookup throws, the item's
                // stored type is used, or else the default-account preference, falling back to
                // "Personal".
                basicReceiptDataObject.put("accountType", Global.getAccTableName(account) + "," + account + ":" + Global.getAccTypeId(account));
            } catch (Exception e) {
                if (mCurrentInboxItem != null)
                    basicReceiptDataObject.put("accountType", mCurrentInboxItem.accounttype);
                else
                    basicReceiptDataObject.put("accountType", mSharedPreferences.getString("Default Business or Travel Account", "Personal"));
            }

            // Every total branch below writes currency again with this same text.
            basicReceiptDataObject.put("currency", "" + ((TextView) container.findViewById(R.id.currency)).getText().toString());
            String notes = ((EditText) container.findViewById(R.id.textView3)).getText().toString();

            // Double quotes become single quotes. The retailer field at 227 gets the same
            // treatment.
            basicReceiptDataObject.put("notes", notes.replace('"', '\''));
            // A new image path takes priority. The backup thread starts only for an existing item
            // with a stored URL and no new path.
            if (receiptImagePath != null && !receiptImagePath.equals("")) {
                basicReceiptDataObject.put("receiptUrl", receiptImagePath);
                receiptimageSDcardpath = receiptImagePath;
            } else {
                if (mCurrentInboxItem != null && !mCurrentInboxItem.receiptUrl.trim().equals("")) {
                    basicReceiptDataObject.put("receiptUrl", mCurrentInboxItem.receiptUrl);
                    receiptimageSDcardpath = mCurrentInboxItem.receiptUrl;
                    // The upload runs off the UI thread. Its IOException is only printed, and the
                    // payload is returned before the upload finishes.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences sharedPref = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                            boolean isallow = false;
                            // If "Auto BackUp" is unset, the first default "Dropbox" passes this
                            // test. The upload at 145 still matches neither service, because its
                            // default is "FREE". Any other stored value, such as "None", leaves
                            // isallow false for PLUS and PRO plans.
                            if ((sharedPref.getString("planType", "FREE").contains("PLUS") || sharedPref.getString("planType", "FREE").contains("PRO")) && (sharedPref.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox") || sharedPref.getString("Auto BackUp", "Google Drive").toLowerCase().equals("google drive"))) {
                                isallow = true;
                            } else if (sharedPref.getString("planType", "FREE").contains("FREE") && freeuserselectedautobackup) {
                                freeuserselectedautobackup = false;
                                isallow = true;
                            }
                            if (!Global.dc.isConnectingToInternet()) {
                                return; // stop here, no upload when offline
                            }
                            // This needs either a Dropbox login or a non-empty Drive account name,
                            // besides the plan check.
                            if ((DBRoulette.mLoggedIn || !DriveActivity.accountName.equals("")) && isallow && mCurrentInboxItem.receiptUrl != null && !mCurrentInboxItem.receiptUrl.equals("")) {
                                try {
                                    if (sharedPref.getString("Auto BackUp", "FREE").equalsIgnoreCase("Dropbox"))
                                        Global.uploadImagetoDropbox(mCurrentInboxItem.receiptUrl);
                                    else if (sharedPref.getString("Auto BackUp", "FREE").equalsIgnoreCase("Google Drive"))
                                        Global.saveFileToDrive(mCurrentInboxItem.receiptUrl);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    thread.start();
                }

            }
            // An existing item keeps its stored coordinates. A new receipt takes whatever
            // MyLocationListener holds right now and is marked isgpsprogress "true".
            if (mCurrentInboxItem != null) {
                basicReceiptDataObject.put("latitude", "" + mCurrentInboxItem.latitude);
                basicReceiptDataObject.put("longitude", "" + mCurrentInboxItem.longitude);
                basicReceiptDataObject.put("isgpsprogress","false");
            } else {
                Global.getInstance().enableLocationService();
                Log.e("","Location:latitude receipt detail"+MyLocationListener.latitude+"long:"+MyLocationListener.longitude);
                basicReceiptDataObject.put("latitude", "" + MyLocationListener.latitude);
                basicReceiptDataObject.put("longitude", "" + MyLocationListener.longitude);
                basicReceiptDataObject.put("isgpsprogress","true");
            }
            try {
                // The 12-hour text is read in the device's default zone, because dfDate has no
                // zone set, and rewritten as 24-hour GMT. If parsing fails, receiptDate is left
                // out of the payload.
                String date = ((TextView) container.findViewById(R.id.date)).getText().toString().trim();
                Date mDate = dfDate.parse(date);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy kk:mm:ss", Locale.US);
                // kk counts hours 1 to 24, so the hour after midnight is written as 24, not 00.
                // For example, 12:30:00 AM parsed on a device set to GMT becomes 24:30:00 on the
                // same day.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
                date = sdf.format(mDate);
                basicReceiptDataObject.put("receiptDate", date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                if (((LinearLayout) container.findViewById(R.id.tipsview)).getVisibility()

                        == View.VISIBLE) {
                    String tips = ((EditText) container.findViewById(R.id.tips)).getText().toString();
                    // Tips are sent only while the tips row is visible, with two decimals: "3.5"
                    // gives "3.50". Commas are not converted here, so "3,5" fails, and tips is
                    // left out.
                    if (!tips.equalsIgnoreCase(""))
                        basicReceiptDataObject.put("tips", String.format(Locale.US, "%.2f", Double.valueOf(tips)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            basicReceiptDataObject.put("userPID", MainActivity.sUserPID);
            basicReceiptDataObject.put("paymentMode", "" + ((TextView) container.findViewById(R.id.paymenttype)).getText().toString());
            basicReceiptDataObject.put("paymentModeID", "" + ((TextView) container.findViewById(R.id.paymenttype_ID)).getText().toString());
            try {
                // Locale.US keeps the decimal point a dot, and 7.456 rounds to "7.46". The
                // fallback writes "0.0", with one decimal.
                basicReceiptDataObject.put("tax", "" + String.format(Locale.US, "%.2f", Double.valueOf(tax)));
            } catch (Exception e) {
                basicReceiptDataObject.put("tax", "" + String.valueOf(Double.valueOf(0)));
            }
            try {
                String defCurrency = mSharedPreferences.getString("Default Currency", "USD");
                String currentCurrency = ((TextView) container.findViewById(R.id.currency)).getText().toString();
                // An empty or unparseable total throws here. The catch at 222 then writes total
                // "0.0", and no "recurring" key is added, because that step shares this try.
                if (Global.dc.isConnectingToInternet()) {
                    if (mSharedPreferences.getBoolean("isautoexchangeenable", true)) {
                        // Both online branches give two decimals. The offline branch at 212 uses
                        // Double.toString instead, so 12.5 stays "12.5", and 10000000 becomes
                        // "1.0E7".
                        basicReceiptDataObject.put("total", "" + String.format(Locale.US, "%.2f", Double.valueOf(total)));
                        basicReceiptDataObject.put("currency", "" + ((TextView) container.findViewById(R.id.currency)).getText().toString());
                    } else {
                        basicReceiptDataObject.put("total", "" + String.format(Locale.US, "%.2f", Double.valueOf(total)));
                        basicReceiptDataObject.put("currency", "" + ((TextView) container.findViewById(R.id.currency)).getText().toString());
                    }

                } else {
                    basicReceiptDataObject.put("total", "" + Double.valueOf(total));
                    basicReceiptDataObject.put("currency", "" + ((TextView) container.findViewById(R.id.currency)).getText().toString());
                }
                String recurring = ((TextView) container.findViewById(R.id.txt_recurring)).getText().toString();
                // "Recurring (None)" is the display label for "None" and maps back here. Other
                // text, including empty, is sent as shown.
                if (recurring != null && !recurring.equals("") && recurring.equalsIgnoreCase("Recurring (None)"))
                    basicReceiptDataObject.put("recurring", "None");
                else
                    basicReceiptDataObject.put("recurring", recurring);


            } catch (Exception e) {
                basicReceiptDataObject.put("total", "" + String.valueOf(Double.valueOf(0)));
                basicReceiptDataObject.put("currency", "" + ((TextView) container.findViewById(R.id.currency)).getText().toString());
            }

            basicReceiptDataObject.put("retailer", ((AutoCompleteTextView) container.findViewById(R.id.textView2)).getText().toString().trim().replace('"', '\''));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return basicReceiptDataObject;
    }

    public void setRetailerAutoCompletion(final Context mContext) {
        final AutoCompleteTextView retailerTxtBox = ((AutoCompleteTextView) container.findViewById(R.id.textView2));
        retailerTxtBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The retailer cache file is read only while the holder is null. A failed read
                    // is logged, and the adapter is then not set on this focus.
                    if (Global.RetailerLogoHolder == null) {
                        try {
                            String retailerInfo = Global.readFile("cache", "callindex3");
                            Global.globalObj.setRetailerLogoInfo(retailerInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (hasFocus && Global.RetailerLogoHolder != null) {
                    Object[] arr = Global.RetailerLogoHolder.keySet().toArray();

                    String[] tempStrArr = new String[arr.length];
                    List<Object> mCategoryHolderlist = Arrays.asList(arr);

                    // Every key in RetailerLogoHolder must be a String, or toArray throws
                    // ArrayStoreException. The array allocated at 253 is replaced here.
                    tempStrArr = mCategoryHolderlist.toArray(new String[mCategoryHolderlist.size()]);

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.singlecategory_text, R.id.item, tempStrArr);
                    final AutoCompleteTextView textView = ((AutoCompleteTextView) container.findViewById(R.id.textView2));
                    textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The whole trimmed text after selection is the lookup key.
                            // JSONObject.has needs an exact, case-sensitive match.
                            String firstWord = ((AutoCompleteTextView) container.findViewById(R.id.textView2)).getText().toString().trim();
                            if (Global.retailerWithCategory != null) {

                                if (Global.retailerWithCategory.has(firstWord)) {


                                    if (autoUpdateCategory) {
                                        try {
                                            String category;
                                            String categoryId;
                                            String categoryURL;
                                            // All three getString calls run before any field is
                                            // set. A missing key throws, and no field is changed.
                                            JSONObject catObj = Global.retailerWithCategory.getJSONObject(firstWord);
                                            category = catObj.getString("value");
                                            categoryId = catObj.getString("id");
                                            categoryURL = catObj.getString("iconURL");

                                            if (container.findViewById(R.id.category) != null) {
                                                // Tips are enabled from the category only for new
                                                // receipts.
                                                if (mCurrentInboxItem == null)
                                                    enableTips(category, container);
                                                (((TextView) container.findViewById(R.id.category))).setText(category);
                                                (((TextView) container.findViewById(R.id.categoryid))).setText(categoryId);
                                                (((TextView) container.findViewById(R.id.categoryURL))).setText(categoryURL);
                                                LinearLayout mTablerlayout = (LinearLayout) container.findViewById(R.id.tablerlayout);
                                                if (mTablerlayout != null) {
                                                    // This skips the first and the last child. With 5
                                                    // children it visits rows 1, 2 and 3.
                                                    for (int row = 1; row <= mTablerlayout.getChildCount() - 2; row++) {
                                                        if (mTablerlayout.getChildAt(row).findViewById(R.id.categoryedittextintable) != null) {
                                                            ((TextView) (mTablerlayout.getChildAt(row).findViewById(R.id.categoryedittextintable))).setText(category);
                                                            ((TextView) (mTablerlayout.getChildAt(row).findViewById(R.id.categoryedittextintableID))).setText(categoryId);
                                                            ((TextView) (mTablerlayout.getChildAt(row).findViewById(R.id.categoryedittextintableURL))).setText(categoryURL);
                                                        }
                                                    }
                                                }
                                            }
                                            if (container.findViewById(R.id.categoryedittextintable) != null) {
                                                ((TextView) container.findViewById(R.id.categoryedittextintable)).setText(category);
                                                ((TextView) container.findViewById(R.id.categoryedittextintableID)).setText(categoryId);
                                                ((TextView) container.findViewById(R.id.categoryedittextintableURL)).setText(categoryURL);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }
                        }

                    });
                    textView.setAdapter(adapter);
                }

            }
        });
    }

    public void showRecurringAlert(final Context mContext) {
        LinearLayout recurring_Ln_layout = (LinearLayout) container.findViewById(R.id.recurring_Ln_layout);
        recurring_Ln_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] recurringitems = new String[]{"None", "Weekly", "Biweekly", "Monthly"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Recurring");
                String strrecurring = ((TextView) container.findViewById(R.id.txt_recurring)).getText().toString();
                if (strrecurring.equalsIgnoreCase("") || strrecurring.equalsIgnoreCase("Recurring (None)"))
                    strrecurring = "None";
                // Unknown label text gives index -1, so no choice is pre-checked.
                builder.setSingleChoiceItems(recurringitems, Arrays.asList(recurringitems).indexOf(strrecurring),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String value = recurringitems[which];
                                // "None" is stored as its display label, which getBasicReceiptJson
                                // maps back.
                                if (value.equals("None"))
                                    value = "Recurring (None)";
                                ((TextView) container.findViewById(R.id.txt_recurring)).setText(value);

                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions sends the result on to onPermissionsGranted or onPermissionsDenied and
        // the annotated method.
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, ReceiptDetail.this);
    }

    // after read GET_ACCOUNTS permission granted to save the file into drive
    @AfterPermissionGranted(122)
    private void autoSaveTask() {
        // Below API 23 the permission is granted at install, so saving goes straight ahead.
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= 23) {
            String[] perms = new String[]{android.Manifest.permission.GET_ACCOUNTS};
            if (EasyPermissions.hasPermissions(getContext(), perms)) {
                Google_Drive_Save();
            } else {
                // Code 122 must match @AfterPermissionGranted, so this method runs again once the
                // permission is granted.
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_goole_stroge),
                        122, perms);
            }
        } else
            Google_Drive_Save();
    }

    private void requestSignIn(Context mContext) {
        Log.d("all is well", "Requesting sign-in");

        // The drive.file scope limits access to files this app creates or opens. The credential at
        // 399 asks for the same scope.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(mContext, signInOptions);

        // This starts from the activity, so the result with code 80 reaches the activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Handles the {@code result} of a completed sign-in activity initiated from {@link
     * #requestSignIn(Context)}.
     */
    public void handleSignInResult(Intent result) {
        // On success, the email is saved, a Drive service is built and saving starts. A failure is
        // only logged and changes no state.
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {

                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                            "Settings", Context.MODE_PRIVATE).edit();
                    editor.putString("GoogleDriveID", "" + googleAccount.getEmail());
                    editor.commit();
                    DriveActivity.accountName = googleAccount.getEmail();
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    getActivity(), Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                    credential.setBackOff(new ExponentialBackOff());
                    credential.setSelectedAccount(googleAccount.getAccount());

                    DriveActivity.googleSignInAccount = googleAccount;
                    DriveActivity.service = new Drive.Builder(AndroidHttp.newCompatibleTransport(),
                            new GsonFactory(),
                            credential)
                            .setApplicationName("Numreceipt")
                            .build();
                    Google_Drive_Save();
                })
                .addOnFailureListener(exception -> Log.e("all is well", "Unable to sign in.", exception));

    }

    /**
     * This restores a previous sign-in without any UI. With no earlier account it does nothing and
     * does not call requestSignIn.
     */
    public void LastLoginDetials() {
        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
        if (googleAccount != null) {

            DriveActivity.accountName = googleAccount.getEmail();
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(
                            getActivity(), Collections.singleton("https://www.googleapis.com/auth/drive.file"));
            credential.setBackOff(new ExponentialBackOff());
            credential.setSelectedAccount(googleAccount.getAccount());
            DriveActivity.googleSignInAccount = googleAccount;
            DriveActivity.service = new Drive.Builder(AndroidHttp.newCompatibleTransport(),
                    new GsonFactory(),
                    credential)
                    .setApplicationName("Numreceipt")
                    .build();

            Google_Drive_Save();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Google_Drive_Save();
        Toast.makeText(getActivity(), "save google driver", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(getActivity(), "Unable to save into google Drive.Please go to setting enable permission", Toast.LENGTH_SHORT).show();
        ImageView gdrive = (ImageView) container.findViewById(R.id.gdrive);
        gdrive.setImageDrawable(getResources().getDrawable(R.drawable.drive_unselected));
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        // Setting "None" also stops automatic uploads at 134 on later saves.
        editor.putString("Auto BackUp", "None");
        editor.commit();
    }

}
