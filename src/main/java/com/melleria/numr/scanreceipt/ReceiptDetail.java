package com.melleria.numr.scanreceipt;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewSwitcher;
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
import com.google.api.services.drive.DriveScopes;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melleria.numr.DecimalConverter.DecimalMInusZeroTextWacher;
import com.melleria.numr.dropbox.DBRoulette;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Permission results reach this fragment through EasyPermissions.PermissionCallbacks:
 * onRequestPermissionsResult hands them to EasyPermissions, which then calls onPermissionsGranted
 * or onPermissionsDenied on this instance.
 */
public class ReceiptDetail extends Fragment implements EasyPermissions.PermissionCallbacks{

    /**
     * One row of the category chooser list. category holds either a raw entry of the items array,
     * which the adapter and the click handler split as name=iconURL~id, or one of the literal
     * action rows "Add Category" and "Add Sub Category". isParent separates main rows from the sub
     * rows listed under an expanded main row.
     */
    class CategoryOption {
        String category;
        boolean isParent = false;
        boolean isExpanded = false;
        /**
         * Arrow drawn on main rows. restoredefaultcat switches to the down arrow for the one
         * expanded row, and CategorySearch sets the right arrow again on every main row it lists.
         */
        int parentimage = R.drawable.arrow_right_black;
        int childimage = android.R.drawable.radiobutton_off_background;
    }

    /**
     * One line item as five strings in a fixed order: item name, category, amount, category id and
     * category URL. getReceiptList and createReceiptTable read and write the slots by these
     * indexes.
     */
    class HeaderFields implements Comparable<HeaderFields>{
        public String[] fields= new String[5];
        public int sortpos=0;

        @Override
        public int compareTo(HeaderFields headerFields) {
            // Slot 2 holds the amount and is compared as a number. Every other slot is compared
            // case-insensitively with colons removed, so "Food::Lunch" and "foodlunch" compare as
            // equal.
            if (sortpos != 2) {
                return (this.fields[sortpos].toLowerCase().replaceAll(":", "").compareTo(headerFields.fields[sortpos].toLowerCase().replaceAll(":", "")));
            }
            // A numeric compare orders "9" before "10.5", where a text compare would put "10.5"
            // first. Text that is not a number throws NumberFormatException, and a null slot
            // throws NullPointerException.
            return (new Double(this.fields[sortpos]).compareTo(new Double(headerFields.fields[sortpos])));
        }
    }
    String report="";
    /**
     * ListView of the category dialog, taken again from the newly inflated dialog view each time
     * the dialog opens.
     */
    ListView list=null;
    /**
     * Category table copied from Global.mCategoryItem. items[i][0] is a main category entry and
     * items[i][1..] are its subcategory entries, each in the name=iconURL~id form. It stays null
     * until a loader or restoredefaultcat assigns it, and the search paths do nothing while it is
     * null.
     */
    String[][] items=null;
    /**
     * Adapter of the category list. It is built once in setCategoryChoseAlert and reads the al
     * field on every call, so code may replace al and then call notifyDataSetChanged.
     */
    MyAdaptor adaptor = null;
    LinearLayout table;
    /**
     * Highest category count allowed for the user's plan, set by the add-category dialogs to 29, 9
     * or 4. Plans that match none of those branches keep the value from an earlier call, which
     * starts at 0.
     */
    int appendCount = 0;
    /**
     * Rows currently shown by the category adapter. Most code replaces the list with a new one;
     * only CategorySearch.onPostExecute clears and refills it in place.
     */
    ArrayList<CategoryOption> al = null;
    /**
     * Search results that CategorySearch builds on its background thread and copies into al on the
     * UI thread.
     */
    ArrayList<CategoryOption> categoryitemal = null;
    /**
     * Category dialog that is open now. Its text watcher and CategorySearch enable or disable its
     * positive button, and picking an action row cancels it.
     */
    AlertDialog mCategoryPopUpDialog = null;
    /**
     * Time of the last accepted camera tap, in SystemClock.elapsedRealtime milliseconds, used to
     * ignore repeated taps.
     */
    private long mLastClickTime = 0;
    /**
     * Counts DownloadImage tasks started through execute. A direct onPostExecute call from the
     * adapter does not run onPreExecute, so it does not add to this count.
     */
    int loadcount = 0;
    Calendar startCalender = null;
    Calendar calender = null;
    String d;
    static final int DATE_TIME_DIALOG_ID = 999;
    String data = "";
    String[] days = {"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};
    /**
     * Request code for the Google sign-in intent. requestSignIn starts the intent from the
     * activity, so the result arrives in the activity's onActivityResult, and that code has to
     * pass the Intent to handleSignInResult.
     */
    public static int REQUEST_CODE_SIGN_IN = 80;
    String day;
    /**
     * Calendar edited by the date-time dialog. The datepicker click loads it from the date label,
     * Set writes the picker values into it, and ReSet replaces it with the current time.
     */
    Calendar c = Calendar.getInstance();

    /**
     * Locale.US keeps the month abbreviations in English whatever the device locale is.
     *
     * A 12-hour pattern with an AM/PM marker. It must match the text shown in the date field, or
     * receiptDate is skipped.
     */
    SimpleDateFormat dfDate = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", Locale.US);
    Button Set;
    Button ReSet;
    Button Cancel;
    /**
     * getJson builds the response text in this field instead of a local, so after a failed read
     * the field still holds whatever the previous call left there.
     */
    String result;
    /**
     * convertCurrency.onPostExecute shows and cancels a local dialog of the same name, never this
     * field.
     */
    AlertDialog alert = null;
    /**
     * convertCurrency.onPostExecute never assigns this; it builds its own local builder.
     */
    AlertDialog.Builder builder;
    /**
     * Builder of the date-time dialog. setDateTimePickerAlert replaces it on each call and creates
     * the alert field from it.
     */
    AlertDialog.Builder dialog;
    TextView Date;
    Button ShowTimePicker;
    Button ShowDatePicker;
    DatePicker DPic;
    TimePicker TPic;
    /**
     * Formatter for the "Day, MMM dd yyyy" label. Several methods replace it, so no method relies
     * on the pattern another method left in it.
     */
    SimpleDateFormat sdf;
    /**
     * Default currency from settings. convertCurrency writes it on its background thread and reads
     * it again in onPostExecute before comparing it with the chosen currency.
     */
    String defaultcurrency = null;
    /**
     * Static, so the value survives this fragment. The picker dialogs set it to "image" or "pdf"
     * before the picker starts.
     */
    public static String chooserType = "";
    /**
     * Path of the file picked or captured for this receipt. The camera and folder handlers delete
     * the file at this path before starting a new capture, and getBasicReceiptJson prefers this
     * path over the saved receipt URL.
     */
    public String receiptImagePath = "";
    /**
     * Sent as "receiptid" in the JSON built by getBasicReceiptJson.
     */
    public String receiptId = "";
    /**
     * Receipt being edited. Null means a new receipt, and many branches (status, dates, tax,
     * location, receipt URL) test for it.
     */
    public InboxItem mCurrentInboxItem = null;
    /**
     * convertCurrency.onPostExecute declares a local of the same name for the dialog view. Its
     * listeners capture that local, not this field.
     */
    View layout;

    /**
     * Click listener that opens the category dialog; setCategoryChoseAlert assigns it.
     * createReceiptTable and addRow attach it to item rows, so rows built before
     * setCategoryChoseAlert runs get a null listener.
     */
    View.OnClickListener ocl = null;
    String status = "Finish";

    /**
     * Switches between the date picker and the time picker inside the date-time dialog.
     */
    private ViewSwitcher switcher;
    /**
     * Decoded category icons keyed by icon URL with spaces written as %20, the same key the
     * adapter uses in Global.mBitmapHolder.
     */
    MemoryCache memoryCache = new MemoryCache();
    /**
     * Table modes: CREATETABLE_TOEDIT builds editable rows from HeaderFields, and
     * CREATETABLE_FROMJSON builds read-only rows from the receipt's category JSON.
     */
    public final int CREATETABLE_TOEDIT = 0;
    public final int CREATETABLE_FROMJSON = 2;
    /**
     * Last main-category text typed in an add dialog. It is kept so that a dialog reopened after a
     * validation error shows the same text.
     */
    String entermaincategory = "";
    /**
     * Validation messages collected by the add-category dialogs, joined with newlines. A non-empty
     * value makes the dialog reopen with the messages, and the reopened dialog clears it.
     */
    String errorMessage = "";
    String entersubcategory;
    String selectedmaincategory = "";
    /**
     * Category name sent by AddCategory, either "Main" or "Main::Sub". Its onPostExecute writes
     * the same text into the chosen views.
     */
    String finalcategory = "";
    /**
     * View of the current add-subcategory dialog, read by that dialog's Yes handler.
     */
    View addsubcategorylayout;
    /**
     * Marks a sub-category error found on the device, which makes the reopened dialog draw the
     * field with a red background.
     */
    boolean subcategoryclientside = false;
    /**
     * Image path of the receipt being saved, set by getBasicReceiptJson. ServerCall clears it
     * before a save when Dropbox backup is expected but not connected.
     */
    String receiptimageSDcardpath = "";
    static private final int RC_Google_Storege_PERM = 122;
    /**
     * Every view lookup in this class goes through container, so it must be assigned before any of
     * these methods runs.
     *
     * The conversion task reads and writes the fragment's views (textView9, currency,
     * currencyprogressBar) through this. It must be set before a task result is delivered.
     */
    ViewGroup container = null;
    /**
     * Static Dropbox view. onCreateView, setAutoUploadlert and each Dropbox tap build a new one,
     * and the Dropbox dialog uses the current instance as its content.
     */
    static DBRoulette dbr;
    /**
     * Static Dropbox backup toggle for FREE plans, flipped by the Dropbox icon.
     * getBasicReceiptJson sets it back to false as soon as it allows an upload.
     */
    static boolean freeuserselectedautobackup;
    /**
     * Static flag set when a user on a plan other than PRO taps the auto-exchange checkbox in the
     * conversion dialog.
     */
    static boolean isfreeuserselectautoexchange;
    /**
     * Static count of item rows, written by changeTotal as the table's child count minus the two
     * fixed children.
     */
    public static int receiptitemscount;
    /**
     * True until the user confirms a category with Set. While true, choosing a retailer suggestion
     * also replaces the category.
     */
    boolean autoUpdateCategory = true;
    /**
     * Becomes true when the checkbox in a file-type dialog is checked; nothing in this class sets
     * it back. While it is true, the no-receipt path saves the chosen type under "filepickertype".
     */
    boolean checkType = false;
    /**
     * Type saved under "filepickertype" in settings, "image" or "pdf".
     */
    String upload_option = "";
    Typeface custom_font;
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Guided tour created by MaterialDesignTap. onPause checks it for null to decide whether to
     * dismiss the tour and enable the controls again.
     */
    MaterialTapTargetSequence materialTapTargetSequence;
    MenuItem delete;
    MenuItem save_details;
    SharedPreferences settings;

    /**
     * Sets up Dropbox, analytics, the More/Less toggle and fonts. The screen's views are found in
     * the parent container, not in a view created here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Dropbox view that fills its parent; setAutoUploadlert and each Dropbox tap replace it
        // with a new instance.
        dbr = new DBRoulette(getActivity(), "ReceiptDetail");
        dbr.setBackUpOption("dropbox");
        dbr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The container is kept because every other method in this class looks its views up
        // through it.
        this.container = container;
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Turns on analytics collection, with a 20000 ms minimum session length and a 500 ms
        // session timeout.
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        firebaseAnalytics.setMinimumSessionDuration(20000);
        firebaseAnalytics.setSessionTimeoutDuration(500);
        final TextView more_option = (TextView) container.findViewById(R.id.more_option);
        // The toggle compares the label with the exact texts "More Options" and "Less Options".
        // Any other text leaves both the panel and the label as they are.
        more_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout linearLayout = (LinearLayout)container.findViewById(R.id.linear_option);
               if(more_option.getText().equals("More Options")){
                   linearLayout.setVisibility(View.VISIBLE);
                   more_option.setText("Less Options");
               }
               else if (more_option.getText().equals("Less Options")){
                   linearLayout.setVisibility(View.GONE);
                   more_option.setText("More Options");
               }
            }
        });

            // Applies the roboto_medium asset font to four section labels.
            custom_font = Typeface.createFromAsset(getActivity().getAssets(), "roboto_medium.ttf");
            ((TextView) container.findViewById(R.id.TextView02)).setTypeface(custom_font);
            ((TextView) container.findViewById(R.id.TextView03)).setTypeface(custom_font);
            ((TextView) container.findViewById(R.id.TextView01)).setTypeface(custom_font);
            ((TextView) container.findViewById(R.id.TextView04)).setTypeface(custom_font);

        // The support Fragment base implementation returns null, so the fragment adds no view of
        // its own and every lookup runs against views already in the container.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Reads items with getReceiptList and rebuilds the table in the same mode. With
     * CREATETABLE_TOEDIT the items come from the rows shown now, using the ids name, category,
     * amount, categoryid and categoryURL, which the read-only rows carry. Calling it with that
     * mode therefore turns a read-only table into editable rows holding the same values.
     */
    public void createReceiptItemTable(int type) {
        ArrayList<HeaderFields> al = getReceiptList(type);
        createReceiptTable(al, type);
    }

    /**
     * Clears the item rows of tablerlayout and inflates new ones from al: read-only rows for
     * CREATETABLE_FROMJSON, editable rows with delete icons and total tracking for
     * CREATETABLE_TOEDIT.
     */
    public void createReceiptTable(ArrayList<HeaderFields> al, int type) {
        LinearLayout layout1 = (LinearLayout) container.findViewById(R.id.tablerlayout);

        // Removes every child between the first and the last. With five children, indexes 1 to 3
        // go and the first and last stay, so the layout needs at least two children.
        layout1.removeViews(1, layout1.getChildCount() - 2);
        ((LinearLayout) layout1.findViewById(R.id.add_data)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                addRow();
            }

        });

        LayoutInflater inflater;
        // Uses Global.mContext for inflation when it is set, and the container's context
        // otherwise.
        if (Global.mContext == null)
            inflater = (LayoutInflater) container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        else
            inflater = (LayoutInflater) Global.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (type == CREATETABLE_FROMJSON) {

            // With no items, or one item whose trimmed amount text equals "0.0", the table shows
            // one placeholder row numbered 1 with empty text and amount "0.00". The check compares
            // the exact text, so an amount written in any other way counts as a real item.
            if (al.size() == 0 || (al.size() == 1 && al.get(0).fields[2].trim().equals("0.0"))) {
                View view = inflater.inflate(R.layout.categorytablerow, null, false);
                ((TextView) view.findViewById(R.id.id)).setText("" + 1);
                ((TextView) view.findViewById(R.id.name)).setText("");
                ((TextView) view.findViewById(R.id.category)).setText("");
                ((TextView) view.findViewById(R.id.categoryid)).setText("");
                ((TextView) view.findViewById(R.id.categoryURL)).setText("");

                ((TextView) view.findViewById(R.id.amount)).setText("0.00");
                // Index 1 puts the row just after the first fixed child.
                layout1.addView(view, 1);
            } else {
                // Rows are numbered from 1 and added at index i+1, so they keep list order between
                // the fixed first and last children.
                for (int i = 0; i < al.size(); i++) {
                    View view = inflater.inflate(R.layout.categorytablerow, null, false);
                    ((TextView) view.findViewById(R.id.id)).setText("" + (i + 1));
                    ((TextView) view.findViewById(R.id.name)).setText(al.get(i).fields[0]);
                    ((TextView) view.findViewById(R.id.category)).setText(al.get(i).fields[1]);
                    ((TextView) view.findViewById(R.id.amount)).setText(Global.formatDouble(al.get(i).fields[2]));
                    ((TextView) view.findViewById(R.id.categoryid)).setText(al.get(i).fields[3]);
                    ((TextView) view.findViewById(R.id.categoryURL)).setText(al.get(i).fields[4]);
                    layout1.addView(view, i + 1);
                }
            }

            ((TextView) container.findViewById(R.id.totalsum)).setText(Global.formatDouble(total));
            // Tax comes from the receipt being edited, or "0.00" for a new receipt.
            if (mCurrentInboxItem != null)
                ((TextView) container.findViewById(R.id.tabletaxvalue)).setText(Global.formatDouble(mCurrentInboxItem.tax));
            else
                ((TextView) container.findViewById(R.id.tabletaxvalue)).setText("0.00");
            ((TextView) container.findViewById(R.id.deletespace1)).setVisibility(View.GONE);
            ((TextView) container.findViewById(R.id.deletespace2)).setVisibility(View.GONE);
            ((TextView) container.findViewById(R.id.deletespace3)).setVisibility(View.GONE);
        }


        if (type == CREATETABLE_TOEDIT) {
            // One shared watcher for every amount field, so any keystroke in any row recomputes
            // the total.
            tw = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    changeTotal();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            // Shared handler of the row icons. Tag "delete" removes the icon's parent row and
            // recomputes the total, which also renumbers the rows; any other tag appends a row.
            rowclick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LinearLayout layout = (LinearLayout) container.findViewById(R.id.tablerlayout);
                    String tag = (String) v.getTag();
                    if (tag.contains("delete")) {
                        layout.removeView((View) v.getParent());
                        changeTotal();

                    } else {
                        addRow();
                    }
                }
            };
            // Focusing an amount field that carries this listener appends a row, so an empty row
            // is ready to type into. Listeners are not removed from earlier rows, so focusing
            // those fields also appends rows.
            ofcl = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) addRow();
                }
            };
            // Editable rows go in at index i, from 1 upward, after the fixed first child.
            for (int i = 1; i <= al.size(); i++) {
                View view = inflater.inflate(R.layout.categorytablerowedit, null, true);
                ((EditText) view.findViewById(R.id.id)).setText("" + (i));

                if (i <= al.size()) {
                    ((EditText) view.findViewById(R.id.name)).setText(al.get(i - 1).fields[0]);
                    ((TextView) view.findViewById(R.id.categoryedittextintable)).setText(al.get(i - 1).fields[1]);
                    ((EditText) view.findViewById(R.id.amount)).setText(al.get(i - 1).fields[2]);
                    ((TextView) view.findViewById(R.id.categoryedittextintableID)).setText(al.get(i - 1).fields[3]);
                    ((TextView) view.findViewById(R.id.categoryedittextintableURL)).setText(al.get(i - 1).fields[4]);

                    ((ImageView) view.findViewById(R.id.delete_add_icon)).setImageDrawable(getResources().getDrawable(R.drawable.delete_row));
                    ((ImageView) view.findViewById(R.id.delete_add_icon)).setTag("delete");
                    ((ImageView) view.findViewById(R.id.delete_add_icon)).setOnClickListener(rowclick);
                }
                ((LinearLayout) view.findViewById(R.id.categorytableedit)).setOnClickListener(ocl);
                // Adds the editable row at index i, so rows keep list order between the fixed
                // first and last children.
                layout1.addView(view, i);
                ((EditText) view.findViewById(R.id.amount)).setTag("item");

                ((EditText) view.findViewById(R.id.amount))
                        .addTextChangedListener(new DecimalMInusZeroTextWacher((EditText) view.findViewById(R.id.amount)));
                ((EditText) view.findViewById(R.id.amount)).addTextChangedListener(tw);

            }

            // Index childCount-2 is the last item row because the last child is the fixed footer.
            // With three items the count is 5 and index 3 is the third item.
            layout1.getChildAt(layout1.getChildCount() - 2).findViewById(R.id.amount).setOnFocusChangeListener(ofcl);
            ((TextView) container.findViewById(R.id.deletespace1)).setVisibility(View.VISIBLE);
            ((TextView) container.findViewById(R.id.deletespace2)).setVisibility(View.VISIBLE);
            ((TextView) container.findViewById(R.id.deletespace3)).setVisibility(View.VISIBLE);

        }
    }

    View.OnFocusChangeListener ofcl = null;
    View.OnClickListener rowclick = null;

    /**
     * Appends one editable row before the fixed last child, fills its category from the screen's
     * main category, and wires the same listeners that createReceiptTable attaches.
     */
    public void addRow() {

        LayoutInflater inflater;
        // Unlike createReceiptTable there is no fallback here, so Global.mContext must be set
        // before this runs.
        inflater = (LayoutInflater) Global.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) container.findViewById(R.id.tablerlayout);
        View view = inflater.inflate(R.layout.categorytablerowedit, null, true);
        ((TextView) view.findViewById(R.id.categoryedittextintable)).setText(((TextView) container.findViewById(R.id.category)).getText().toString());
        ((TextView) view.findViewById(R.id.categoryedittextintableID)).setText(((TextView) container.findViewById(R.id.categoryid)).getText().toString());
        ((TextView) view.findViewById(R.id.categoryedittextintableURL)).setText(((TextView) container.findViewById(R.id.categoryURL)).getText().toString());

        // Inserting at childCount-1 keeps the footer as the last child.
        layout.addView(view, layout.getChildCount() - 1);
        ((EditText) view.findViewById(R.id.id)).setText("" + (layout.getChildCount() - 2));
        ((LinearLayout) view.findViewById(R.id.categorytableedit)).setOnClickListener(ocl);
        ((ImageView) layout.getChildAt(layout.getChildCount() - 2).findViewById(R.id.delete_add_icon)).setImageDrawable(getResources().getDrawable(R.drawable.delete_row));
        ((ImageView) layout.getChildAt(layout.getChildCount() - 2).findViewById(R.id.delete_add_icon)).setTag("delete");
        ((ImageView) layout.getChildAt(layout.getChildCount() - 2).findViewById(R.id.delete_add_icon)).setOnClickListener(rowclick);
        // The focus listener moves along with the last row, so tabbing into the newest amount
        // field appends the next row.
        layout.getChildAt(layout.getChildCount() - 2).findViewById(R.id.amount).setOnFocusChangeListener(ofcl);
        ((EditText) view.findViewById(R.id.amount)).setTag("item");
        ((EditText) view.findViewById(R.id.amount))
                .addTextChangedListener(new DecimalMInusZeroTextWacher((EditText) view.findViewById(R.id.amount)));
        ((EditText) layout.getChildAt(layout.getChildCount() - 2).findViewById(R.id.amount)).addTextChangedListener(tw);
    }

    TextWatcher tw = null;
    double total = 0.00;

    /**
     * Sums every row's amount and the tax into the total field, renumbers rows 1 to n in the same
     * pass, and shows the tax and the total inside the table.
     */
    public void changeTotal() {
        try {
            LinearLayout layout = (LinearLayout) container.findViewById(R.id.tablerlayout);
            total = 0.00;
            String amount = "0.0";
            String tax = ((EditText) container.findViewById(R.id.textView8)).getText().toString().trim();
            // The count excludes the fixed first and last children.
            receiptitemscount = layout.getChildCount() - 2;
            for (int i = 1; i <= (layout.getChildCount() - 2); i++) {
                try {

                    amount = ((TextView) layout.getChildAt(i).findViewById(R.id.amount)).getText().toString().trim();
                    ((EditText) layout.getChildAt(i).findViewById(R.id.id)).setText("" + i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!amount.trim().equals("")) {
                    // Empty amounts are skipped. Rows "10", "" and "2.5" with tax "1" give a total
                    // of 13.5.
                    total = total + Global.getDouble(amount);
                }
            }
            if (!tax.equals(""))
                total = total + Global.getDouble(tax);


            ((TextView) layout.findViewById(R.id.tabletaxvalue)).setText(Global.formatDouble(tax));
            ((TextView) layout.findViewById(R.id.totalsum)).setText(Global.formatDouble(total));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds HeaderFields items either from the receipt's category JSON (CREATETABLE_FROMJSON) or
     * from the table rows shown now (CREATETABLE_TOEDIT). Any other type returns an empty list.
     */
    public ArrayList<HeaderFields> getReceiptList(int type) {

        LinearLayout layout = (LinearLayout) container.findViewById(R.id.tablerlayout);
        ArrayList<HeaderFields> al = new ArrayList<HeaderFields>();
        if (type == CREATETABLE_FROMJSON) {
            JSONArray arr;
            try {
                if (mCurrentInboxItem != null) {
                    // Without a receipt being edited, one default "UnCategorized" item with price
                    // 0.0 is parsed instead.
                    arr = new JSONArray(mCurrentInboxItem.category);
                } else {
                    arr = new JSONArray("[{\"id\": \"1\", \"category\": \"UnCategorized\", \"categoryID\": \"5146cd2fb656e515a74bec94\", \"categoryURL\": \"https://storage.example/adminCategoryIcon/UnCategorized.png\",\"price\": \"0.0\", \"name\": \"name\"} ],");
                }
                for (int i = 0; i < arr.length(); i++) {
                    HeaderFields headerFields = new HeaderFields();
                    headerFields.fields[0] = arr.getJSONObject(i).getString("name");
                    // Both key spellings are accepted. When an entry has both, the capitalised
                    // "Category" wins because it is read second; the same holds for "categoryID"
                    // and "CategoryId".
                    if (arr.getJSONObject(i).has("category"))
                        headerFields.fields[1] = arr.getJSONObject(i).getString("category");
                    if (arr.getJSONObject(i).has("Category"))
                        headerFields.fields[1] = arr.getJSONObject(i).getString("Category");

                    // The price text passes through Global.formatDouble before it is stored.
                    headerFields.fields[2] = Global.formatDouble(arr.getJSONObject(i).getString("price"));
                    if (arr.getJSONObject(i).has("categoryID"))
                        headerFields.fields[3] = arr.getJSONObject(i).getString("categoryID");
                    if (arr.getJSONObject(i).has("CategoryId"))
                        headerFields.fields[3] = arr.getJSONObject(i).getString("CategoryId");
                    // "categoryURL" is required. A missing key throws JSONException, which the
                    // catch below handles, so the entries parsed before it are returned and the
                    // rest are dropped.
                    headerFields.fields[4] = arr.getJSONObject(i).getString("categoryURL");
                    al.add(headerFields);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Type 0 is CREATETABLE_TOEDIT; the item rows sit at indexes 1 to childCount-2.
        if (type == 0) {

            boolean invalidItemFound = false;
            for (int i = 1; i <= (layout.getChildCount() - 2); i++) {
               String itemName = ((TextView) layout.getChildAt(i).findViewById(R.id.name)).getText().toString();
                // Allows letters, digits, dot, apostrophe, underscore, ampersand, hyphen and
                // whitespace, and an empty name also matches. "Tea & Cake" passes, "Tea@Home" does
                // not.
                Pattern pattern = Pattern.compile("^[a-zA-Z0-9.'_&\\-\\s]*$");

                // If the name has disallowed characters show an error, else add the item to the list
                if(!pattern.matcher(itemName).matches()){
                    // A rejected name scrolls the form to the top, shows a red message, and leaves
                    // that row out of the returned list.
                    final ScrollView mScrollView = (ScrollView) container.findViewById(R.id.enter_scroll);

                    mScrollView.post(new Runnable() {
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                    ((TextView) container.findViewById(R.id.error_message)).setVisibility(View.VISIBLE);
                    ((TextView) container.findViewById(R.id.error_message)).setText("");
                    ((TextView) container.findViewById(R.id.error_message)).setText("Only special characters like & . ' _ -  and spaces are allowed in receipt Item.");
                    invalidItemFound = true;
                    ((TextView) container.findViewById(R.id.error_message)).setTextColor(getResources().getColor(R.color.red));
                }else {

                    // The message is hidden only while no bad row has been found in this pass, so
                    // a valid row after a bad one does not hide it.
                    if (!invalidItemFound)
                        ((TextView) container.findViewById(R.id.error_message)).setVisibility(View.GONE);

                    HeaderFields headerFields = new HeaderFields();
                    // The five values are stored in HeaderFields slot order: name, category,
                    // amount, id, URL.
                    int j = 0;
                    headerFields.fields[j++] = ((TextView) layout.getChildAt(i).findViewById(R.id.name)).getText().toString();
                    headerFields.fields[j++] = ((TextView) layout.getChildAt(i).findViewById(R.id.category)) != null ? ((TextView) layout.getChildAt(i).findViewById(R.id.category)).getText().toString() : "";
                    headerFields.fields[j++] = (TextView) (layout.getChildAt(i).findViewById(R.id.amount)) != null ? ((TextView) (layout.getChildAt(i).findViewById(R.id.amount))).getText().toString() : "";
                    headerFields.fields[j++] = ((TextView) layout.getChildAt(i).findViewById(R.id.categoryid)).getText().toString();
                    headerFields.fields[j++] = ((TextView) layout.getChildAt(i).findViewById(R.id.categoryURL)).getText().toString();
                    // An empty amount stops the scan, so an empty row, such as the one the focus
                    // listener appends, and every row after it are left out.
                    if(headerFields.fields[2].equals(""))
                        break;
                    al.add(headerFields);
                }
            }

        }

        return al;
    }


	/**
	 * Attaches the account-type chooser to account_button. Lower plans see an upgrade or sign-up
	 * prompt instead, and other plans get a single-choice list that writes the choice into the
	 * account label.
	 */
	public void showAccountAlert(final Context mContext) {
		
		LinearLayout account_button = (LinearLayout)container.findViewById(R.id.account_button);
		account_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refreshes the shared lists through Global.updateValues when either of them is
				// missing.
				if(Global.payModeTypeID==null || Global.accTypes==null)
				{
					Global.updateValues();
				}
				final CharSequence[] items = new CharSequence[Global.accTypes.size()];
				Global.accTypes.toArray(items);
				SharedPreferences settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
				// A missing planType counts as "FREE". FREE, BASIC, BUSINESSBASIC and BUSINESSFREE
				// may not choose an account type.
				if (settings.getString("planType", "FREE").equals("FREE")||
						settings.getString("planType", "FREE").equals("BASIC")||
						settings.getString("planType","FREE").equals("BUSINESSBASIC") ||
						settings.getString("planType","FREE").equals("BUSINESSFREE")) {	
					AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
					dialog.setTitle(getResources().getString(R.string.alert_title_Upgrade));
					dialog.setMessage(getResources().getString(R.string.alert_accounttype_onlyfor_paiduser));

					// Business plans get the business wording of the upgrade message.
					if(settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType","FREE").equals("BUSINESSBASIC"))
						dialog.setMessage(getResources().getString(R.string.alert_accounttype_onlyfor_business_paiduser));

					dialog.setPositiveButton(
							getResources().getString(R.string.btn_yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									// The upgrade dialog opens only with a connection; offline
									// shows a toast.
									if (Global.dc.isConnectingToInternet()) {
										Global.showUpgradeDialog(mContext,"BASIC", "");						
									} else {
										Toast.makeText(mContext, getResources().getString(R.string.txt_errormsg_nointernet), Toast.LENGTH_LONG).show();						
									}
								}
							});
					dialog.setNegativeButton(
							getResources().getString(R.string.btn_no), null);

					// Trial accounts get the sign-up prompt instead of the upgrade dialog built
					// above, which is then not shown.
					if(settings.getBoolean("isTrialAccount", false)){
						AlertDialog.Builder dialog1 = new AlertDialog.Builder(mContext);
						dialog1.setTitle("Caution");
						dialog1.setMessage("Please Sign Up to Upgrade");
						dialog1.setPositiveButton(
								"Sign up",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										Global.addEmail(mContext);
									}
								});
						dialog1.setNegativeButton(
								"Cancel", null);
						dialog1.create().show();
					}
					else
					dialog.create().show();
				}
				else
				{
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(getResources().getString(R.string.account_type));

				// Preselects the entry equal to the label text; when none matches, indexOf returns
				// -1 and the list opens with no row checked.
				dialog.setSingleChoiceItems(items, Arrays.asList(items).indexOf(((TextView) container
						.findViewById(R.id.account)).getText()),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								((TextView) container.findViewById(R.id.account))
								.setText(items[which]);
								dialog.dismiss();
							}
						});
				dialog.create().show();
			}
			}
		});

	}

	/**
	 * Loads currency codes if needed and attaches a chooser to currency_value. Picking a code
	 * writes it into the currency label and, depending on plan and auto-exchange setting, starts
	 * convertCurrency.
	 */
	public void showCurrencyAlert(final Context mContext) {
		
		final SharedPreferences settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		// The codes load once, when this method runs, not on each tap.
		if(Global.currencycodes==null) {
			Global.getCurrencySymbol(settings.getString("Default Currency", "USD"));
		}
		
		LinearLayout currency_button = (LinearLayout)container.findViewById(R.id.currency_value);
		currency_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The codes are read at tap time, so a later load is also seen.
				final CharSequence[] items = Global.currencycodes;
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(getResources().getString(R.string.alert_title_currency));

				dialog.setSingleChoiceItems(items, Arrays.asList(items).indexOf(((TextView) container
						.findViewById(R.id.currency)).getText()),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								((TextView) container.findViewById(R.id.currency))
								.setText(items[which]);
								dialog.dismiss();
								
								// PRO users with auto-exchange on get no conversion dialog; PRO
								// users with it off, and all other plans, start convertCurrency.
								// The progress bar replaces the currency label until
								// convertCurrency.onPostExecute shows the label again.
								if(settings.getString("planType", "FREE").equals("PRO")){
									if(!settings.getBoolean("isautoexchangeenable",false)){
										((TextView) container.findViewById(R.id.currency)).setVisibility(View.GONE);
										((ProgressBar) container.findViewById(R.id.currencyprogressBar)).setVisibility(View.VISIBLE);
										new convertCurrency(mContext).execute();
									}
								}else{
									
									((TextView) container.findViewById(R.id.currency)).setVisibility(View.GONE);
									((ProgressBar) container.findViewById(R.id.currencyprogressBar)).setVisibility(View.VISIBLE);
									new convertCurrency(mContext).execute();
								}
							}
						});
				
				dialog.create().show();

			}
		});
	}
	
	/**
	 * Attaches the payment-method chooser to payment_button. It reloads the payment lists first,
	 * through a background login call if needed, then writes the chosen name and its id into two
	 * labels.
	 */
	public void setPaymentMethodAlert(final Context mContext) {
		
		LinearLayout payment_button = (LinearLayout)container.findViewById(R.id.payment_button);
		payment_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Global.payModeTypeID==null || Global.accTypes==null)
				{
					Global.updateValues();
				}
				// When the lists are still missing after updateValues, an online device runs
				// Global.doLoginCall off the UI thread before showing the chooser; offline only
				// shows a toast.
				if(Global.payModeTypeID==null || Global.accTypes==null)
				{
					if(Global.dc.isConnectingToInternet())
					{
						AsyncTask<String, String, String> task=new AsyncTask<String, String, String>()
						{
							String result="";
							ProgressDialog dialog=null;
							@Override
							protected void onPreExecute() {
								dialog=ProgressDialog.show(mContext, "", "Please wait", true);
								dialog.show();
								super.onPreExecute();
							}

							@Override
							protected String doInBackground(String... params) {

								Global.doLoginCall();
								return result;
							}

							@Override
							protected void onPostExecute(String result) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								// If the lists are still unusable after the login call, building
								// the chooser throws, the error is printed, and no chooser
								// appears.
								try{

									final CharSequence[] items = Global.payModeTypes.toArray(new String[Global.payModeTypes.size()]);
									AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
									dialog.setTitle(getResources().getString(R.string.payment_method));
									String selectedpayMethod = ((TextView) container.findViewById(R.id.paymenttype)).getText().toString();
									// Preselects the current method, or no row when the label
									// matches no entry.
									dialog.setSingleChoiceItems(items, Arrays.asList(items).indexOf(selectedpayMethod),
											new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

											((TextView) container.findViewById(R.id.paymenttype))
											.setText(items[which]);
											// The id of the chosen name goes into the hidden
											// paymenttype_ID label; getBasicReceiptJson sends both
											// the name and the id.
											if(Global.payModeTypeID==null || Global.accTypes==null)
											{
												Global.updateValues();
											}
											((TextView) container.findViewById(R.id.paymenttype_ID))
											.setText(Global.payModeTypeID.get(items[which]));
											dialog.dismiss();
										}
									});
									dialog.create().show();
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						};
						task.execute();
					}
					else
					{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_errormsg_nointernet), Toast.LENGTH_LONG).show();						
					}
				}else{

					// Lists already loaded: the same chooser opens at once, without a background
					// call.
					final CharSequence[] items = Global.payModeTypes.toArray(new String[Global.payModeTypes.size()]);
					AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
					dialog.setTitle(getResources().getString(R.string.payment_method));
					String selectedpayMethod = ((TextView) container.findViewById(R.id.paymenttype)).getText().toString();
					dialog.setSingleChoiceItems(items, Arrays.asList(items).indexOf(selectedpayMethod),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									((TextView) container.findViewById(R.id.paymenttype))
									.setText(items[which]);
									if(Global.payModeTypeID==null || Global.accTypes==null)
									{
										Global.updateValues();
									}
									((TextView) container.findViewById(R.id.paymenttype_ID))
									.setText(Global.payModeTypeID.get(items[which]));
									dialog.dismiss();
								}
							});
					dialog.create().show();
				}
			}
		});

	}
	
	/**
	 * Sets the Dropbox and Drive icons from the stored backup choice and plan, then wires the two
	 * icons. Drive taps sign in or save, and Dropbox taps toggle the choice, send the defaults to
	 * the server and show the Dropbox connection dialog.
	 */
	public void setAutoUploadlert(final Context mContext) {
		final SharedPreferences settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);

		dbr = new DBRoulette(getActivity(),"ReceiptDetail");
		dbr.setBackUpOption("dropbox");
		
		// When DBRoulette.data equals the disconnect_dropbox string, the Dropbox icon is drawn
		// selected and Drive unselected; otherwise only the Dropbox icon is reset.
		if(DBRoulette.data.equals(getResources().getString(R.string.disconnect_dropbox)))
		{
			((ImageView) container.findViewById(R.id.dropbox))
			.setImageDrawable(getResources().getDrawable(R.drawable.drop_selected));
			((ImageView) container.findViewById(R.id.gdrive))
			.setImageDrawable(getResources().getDrawable(R.drawable.drive_unselected));
		}
		else{
			((ImageView) container.findViewById(R.id.dropbox))
			.setImageDrawable(getResources().getDrawable(R.drawable.drop_manual));
		}
		
		// The stored "Auto BackUp" then decides the icons. An unset value reads as "Dropbox" in
		// the first test, so the Drive branch runs only for a stored "Google Drive", and any other
		// value such as "None" resets both icons.
		if(settings.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox"))
		{	
			((ImageView) container.findViewById(R.id.dropbox))
			.setImageDrawable(getResources().getDrawable(R.drawable.drop_selected));
			((ImageView) container.findViewById(R.id.gdrive))
			.setImageDrawable(getResources().getDrawable(R.drawable.drive_unselected));
		}else if(settings.getString("Auto BackUp", "Google Drive").toLowerCase().equals("google drive"))
		{	
			// contains("PLUS") and contains("PRO") already match the BUSINESS and ACCOUNTANT
			// variants; "BUSINESSPRO" contains "PRO", for example.
			if(settings.getString("planType", "FREE").contains("PLUS") || settings.getString("planType", "FREE").contains("PRO")|| settings.getString("planType", "FREE").contains("BUSINESSPLUS")|| settings.getString("planType", "FREE").contains("BUSINESSPRO") || settings.getString("planType", "FREE").contains("ACCOUNTANTPRO")){	
				Google_Drive_Auto_Upload();
			}else
				Google_Drive_Alter_Upgrade();
		}else{
			((ImageView) container.findViewById(R.id.dropbox))
			.setImageDrawable(getResources().getDrawable(R.drawable.drop_manual));
			((ImageView) container.findViewById(R.id.gdrive))
			.setImageDrawable(getResources().getDrawable(R.drawable.drive_unselected));
		}
		//Google drive	save
		Google_Drive_Save();
		
		// A paid user online with no stored GoogleDriveID, or with no last signed-in account, is
		// sent to sign-in. Otherwise the account's email becomes the Drive account name and the
		// backup is set up.
		container.findViewById(R.id.gdrive).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Global.dc.isConnectingToInternet()){
				if(settings.getString("planType", "FREE").contains("PLUS") || settings.getString("planType", "FREE").contains("PRO")|| settings.getString("planType", "FREE").contains("BUSINESSPLUS")|| settings.getString("planType", "FREE").contains("BUSINESSPRO") || settings.getString("planType", "FREE").contains("ACCOUNTANTPRO")){
					DriveActivity.accountName = settings.getString("GoogleDriveID", "");
					if(DriveActivity.accountName.equals("")){
						ReceiptDetail.this.requestSignIn(mContext);
					}else{
						GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(mContext);
						DriveActivity.googleSignInAccount =signInAccount;
						if(signInAccount ==null){
							ReceiptDetail.this.requestSignIn(mContext);
						}else{
							DriveActivity.accountName = signInAccount.getEmail();
							Google_Drive_Save();
						}
					}
				
				} else{
					Google_Drive_Alter_Upgrade();
				}
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.txt_errormsg_nointernet), Toast.LENGTH_LONG).show();	
			}
			}
		});

		container.findViewById(R.id.dropbox).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if(Global.dc.isConnectingToInternet()){
				// A new Dropbox view for each tap, which the dialog below shows.
				dbr = new DBRoulette(getActivity(), "ReceiptDetail");
				dbr.setBackUpOption("dropbox");
				SharedPreferences.Editor editor = settings.edit();
				
					// Plans containing PLUS or PRO toggle the stored choice. "None", an unset
					// value or "Google Drive" become "Dropbox" with the Dropbox icon selected, and
					// "Dropbox" becomes "None".
					if((settings.getString("planType", "FREE").contains("PLUS") || settings.getString("planType", "FREE").contains("PRO")))
					{
						if(settings.getString("Auto BackUp", "None").toLowerCase().equals("none") || settings.getString("Auto BackUp", "Google Drive").toLowerCase().equals("google drive"))
						{

							((ImageView) container.findViewById(R.id.dropbox))
							.setImageDrawable(getResources().getDrawable(R.drawable.drop_selected));
							((ImageView) container.findViewById(R.id.gdrive))
							.setImageDrawable(getResources().getDrawable(R.drawable.drive_unselected));
							
							editor.putString("Auto BackUp", "Dropbox");
						}
						else if(settings.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox") && !settings.getString("planType", "FREE").contains("FREE"))

						{
							((ImageView) container.findViewById(R.id.dropbox))
							.setImageDrawable(getResources().getDrawable(R.drawable.drop_manual));
							
							editor.putString("Auto BackUp", "None");
						}
						// The setting is saved before the server thread starts, so the thread
						// reads the new value.
						editor.commit();
						// Sync the default values with the server
						new Thread(new Runnable() {

							@Override
							public void run() {
								JSONObject arguments = new JSONObject();
								try {
									arguments.put("userPID", MainActivity.sUserPID);
									arguments.put("defaultCurrency", settings.getString("Default Currency", "USD"));
									arguments.put("defaultAccountType", settings.getString("Default Business or Travel Account", "Personal"));
									arguments.put("defaultPaymentMode", settings.getString("Default Payment Method", "CreditCard"));
									arguments.put("autoBackup", settings.getString("Auto BackUp", "None"));
									// An empty logo URL is sent as an empty string.
									if(!MainActivity.businessLogoURL.equals(""))
										arguments.put("businesslogoURL", ""+MainActivity.businessLogoURL);
									else arguments.put("businesslogoURL", "");
									arguments.put("ocr", ""+settings.getBoolean("isocron", false));
									arguments.put("placesapi", ""+settings.getBoolean("isplacesapi", true));

									Global.makeServerCallJsonResponse(13,"defaultValues="+arguments.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					else if(settings.getString("planType", "FREE").contains("FREE"))
					{
						if(!freeuserselectedautobackup)
						{
							((ImageView) container.findViewById(R.id.dropbox))
							.setImageDrawable(getResources().getDrawable(R.drawable.drop_selected));
							freeuserselectedautobackup=true;
						}
						else
						{
							((ImageView) container.findViewById(R.id.dropbox))
							.setImageDrawable(getResources().getDrawable(R.drawable.drop_manual));
							freeuserselectedautobackup=false;
						}
					}
					
					// Every online tap, on any plan, ends by opening the Dropbox connection dialog
					// with the current view. On close the icons are redrawn from DBRoulette.data.
					builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getResources().getString(R.string.alert_title_connect_dropbox));
					builder.setView(dbr).setNegativeButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
							if(DBRoulette.data.equals(getResources().getString(R.string.disconnect_dropbox)))
							{
								((ImageView) container.findViewById(R.id.dropbox))
								.setImageDrawable(getResources().getDrawable(R.drawable.drop_selected));
								((ImageView) container.findViewById(R.id.gdrive))
								.setImageDrawable(getResources().getDrawable(R.drawable.drive_unselected));
							}
							else{
								((ImageView) container.findViewById(R.id.dropbox))
								.setImageDrawable(getResources().getDrawable(R.drawable.drop_manual));
							}
						}
					}).create();
					builder.show();
				}else{
					Toast.makeText(getActivity(), getResources().getString(R.string.txt_errormsg_nointernet), Toast.LENGTH_LONG).show();		
				}

			} 

		});
	}

    /**
     * Shows the receipt's approval status and wires its chooser according to RoleName.
     * BUSINESSOWNER may pick any of three states, EMPLOYEE may switch between Create and Reviewed
     * only while the receipt is in Create or Review, and other roles have the status row hidden.
     */
    public void setStatusChangeAlert(final Context mContext) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("Settings",
                Context.MODE_PRIVATE);
        String value = sharedPref.getString("RoleName", "");
        if (!value.equals("") && value.equals("BUSINESSOWNER")) {
            if (mCurrentInboxItem != null) {
                TextView statusView = (TextView) container
                        .findViewById(R.id.status_value);
                // Stored values beginning with "Review" show as "Reviewed" and those beginning
                // with "Pending" as "PendingApproval"; getBasicReceiptJson maps both labels back
                // to "Review" and "Pending".
                if (mCurrentInboxItem.receiptStatus.startsWith("Review")) {
                    statusView.setText("Reviewed");
                } else if (mCurrentInboxItem.receiptStatus.startsWith("Pending")) {
                    statusView.setText("PendingApproval");
                } else {
                    statusView.setText(mCurrentInboxItem.receiptStatus);
                }
                final ImageView statusimage = (ImageView) container
                        .findViewById(R.id.img_status);
                String str = mCurrentInboxItem.receiptStatus;
                // The icon is chosen by prefix; a status that matches no prefix keeps whatever
                // icon the view had.
                if (str.startsWith("App")) {
                    statusimage.setImageResource(R.drawable.ic_approve);
                } else if (str.startsWith("Rej")) {
                    statusimage.setImageResource(R.drawable.ic_reject);
                } else if (str.startsWith("Pend")) {
                    statusimage.setImageResource(R.drawable.ic_pending);
                } else if (str.startsWith("Cre")) {
                    statusimage.setImageResource(R.drawable.ic_create);
                } else if (str.startsWith("Revi")) {
                    statusimage.setImageResource(R.drawable.ic_review);
                }

                container.findViewById(R.id.status_lay).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The label's enabled flag is set outside this method; while it is
                                // false the chooser does not open and a toast explains why.
                                if (!((TextView) container
                                        .findViewById(R.id.status_value))
                                        .isEnabled()) {
                                    Toast.makeText(
                                            mContext,
                                            "This field is disabled as expense imported from bank and can't be changed.",
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }
                                final String[] items = new String[]{"PendingApproval",
                                        "Approved", "Rejected"};

                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        mContext);
                                builder.setTitle(getResources().getString(
                                        R.string.alert_title_receiptstatus));
                                int checkedItem = 0;
                                CharSequence slectedStatus = ((TextView) container
                                        .findViewById(R.id.status_value))
                                        .getText();
                                String status = slectedStatus + "";
                                // Preselects by first letter: P for PendingApproval, A for
                                // Approved, R for Rejected.
                                if (status.charAt(0) == 'P') {
                                    checkedItem = 0;
                                } else if (status.charAt(0) == 'A') {
                                    checkedItem = 1;
                                } else if (status.charAt(0) == 'R') {
                                    checkedItem = 2;
                                }

                                builder.setSingleChoiceItems(items, checkedItem,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface di,
                                                                int i) {
                                                // The choice changes only the label and icon; it is
                                                // saved when getBasicReceiptJson reads the label.
                                                if (i == 0) {
                                                    ((TextView) container
                                                            .findViewById(R.id.status_value))
                                                            .setText("PendingApproval");
                                                    statusimage
                                                            .setImageResource(R.drawable.ic_pending);
                                                } else if (i == 1) {
                                                    ((TextView) container
                                                            .findViewById(R.id.status_value))
                                                            .setText("Approved");
                                                    statusimage
                                                            .setImageResource(R.drawable.ic_approve);
                                                } else if (i == 2) {
                                                    ((TextView) container
                                                            .findViewById(R.id.status_value))
                                                            .setText("Rejected");
                                                    statusimage
                                                            .setImageResource(R.drawable.ic_reject);
                                                }
                                                di.dismiss();
                                            }
                                        });
                                AlertDialog dialog = builder.create();

                                dialog.show();
                            }
                        });
            }

        } else if (!value.equals("")
                && value.equals("EMPLOYEE")) {
            if (mCurrentInboxItem != null) {
                TextView statusView = (TextView) container
                        .findViewById(R.id.status_value);
                if (mCurrentInboxItem.receiptStatus.startsWith("Review")) {
                    statusView.setText("Reviewed");
                } else if (mCurrentInboxItem.receiptStatus.startsWith("Pending")) {
                    statusView.setText("PendingApproval");
                } else {
                    statusView.setText(mCurrentInboxItem.receiptStatus);
                }
                final ImageView statusimage = (ImageView) container
                        .findViewById(R.id.img_status);
                String str = mCurrentInboxItem.receiptStatus;
                if (str.startsWith("App")) {
                    statusimage.setImageResource(R.drawable.ic_approve);
                } else if (str.startsWith("Rej")) {
                    statusimage.setImageResource(R.drawable.ic_reject);
                } else if (str.startsWith("Pend")) {
                    statusimage.setImageResource(R.drawable.ic_pending);
                } else if (str.startsWith("Cre")) {
                    statusimage.setImageResource(R.drawable.ic_create);
                } else if (str.startsWith("Revi")) {
                    statusimage.setImageResource(R.drawable.ic_review);
                }

                // Employees may edit only an exact "Create" status or one beginning with "Review";
                // for any other status the listener and the spinner background are removed.
                if (mCurrentInboxItem.receiptStatus.equals("Create")
                        || mCurrentInboxItem.receiptStatus.startsWith("Review")) {

                    container.findViewById(R.id.status_lay).setOnClickListener(
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    final String[] items = new String[]{"Create",
                                            "Reviewed"};

                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            mContext);
                                    builder.setTitle(getResources().getString(
                                            R.string.alert_title_receiptstatus));
                                    int checkedItem = 0;
                                    CharSequence slectedStatus = ((TextView) container
                                            .findViewById(R.id.status_value))
                                            .getText();
                                    String status = slectedStatus + "";

                                    // C preselects Create and R preselects Reviewed.
                                    if (status.charAt(0) == 'C') {
                                        checkedItem = 0;
                                    }
                                    else if (status.charAt(0) == 'R') {
                                        checkedItem = 1;
                                    }

                                    builder.setSingleChoiceItems(items, checkedItem,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface di,
                                                                    int i) {
                                                    // The save button text follows the choice: btn_Save
                                                    // for Create, "Send For Approval" for Reviewed.
                                                    if (i == 0) {
                                                        ((TextView) container
                                                                .findViewById(R.id.status_value))
                                                                .setText("Create");
                                                        statusimage
                                                                .setImageResource(R.drawable.ic_create);
                                                        ((Button) container
                                                                .findViewById(R.id.save))
                                                                .setText(getResources()
                                                                        .getString(R.string.btn_Save));

                                                    }
                                                    else if (i == 1) {
                                                        ((TextView) container
                                                                .findViewById(R.id.status_value))
                                                                .setText("Reviewed");
                                                        statusimage
                                                                .setImageResource(R.drawable.ic_review);
                                                        ((Button) container
                                                                .findViewById(R.id.save))
                                                                .setText("Send For Approval");
                                                    }
                                                    di.dismiss();
                                                }
                                            });
                                    AlertDialog dialog = builder.create();

                                    dialog.show();

                                }
                            });
                    // The spinner background marks the row as editable, and a background resource
                    // of 0 removes it.
                    container.findViewById(R.id.status_lay).setBackgroundResource(R.drawable.spinner_background_holo_light);
                } else {
                    container.findViewById(R.id.status_lay).setOnClickListener(null);
                    container.findViewById(R.id.status_lay).setBackgroundResource(0);
                }

            } else {
                // An employee creating a new receipt cannot change the status.
                container.findViewById(R.id.status_lay).setOnClickListener(null);
                container.findViewById(R.id.status_lay).setBackgroundResource(0);
            }

        } else {
            // Any other role, including an empty one, hides the status row and its divider.
            container.findViewById(R.id.status_act_lay).setVisibility(View.GONE);
            container.findViewById(R.id.view_line_business).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the two quick-access rows of the category dialog from a JSON array of objects with
     * value, iconURL and id, keeping entries whose lowercased value contains search_content. The
     * layout field must already hold the dialog's view.
     */
    public void showQuickAccessCategories(String getxtCat, final String search_content) {
        final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        // Null or empty input becomes an empty array, so the rows are only cleared.
        if (getxtCat == null || getxtCat.equals(""))
            getxtCat = "[]";
        try {
            JSONArray jsonArr = new JSONArray(getxtCat);
            LinearLayout row1_lay = (LinearLayout) layout
                    .findViewById(R.id.qaccessrow1);
            LinearLayout row2_lay = (LinearLayout) layout
                    .findViewById(R.id.qaccessrow2);
            // Clearing first lets a later call, such as the server reply after the cached list,
            // replace the rows.
            row1_lay.removeAllViews();
            row2_lay.removeAllViews();
            for (int i = 0; i < jsonArr.length(); i++) {


                String catstr = jsonArr.getJSONObject(i).getString("value");
                // search_content must already be lowercase, as CategorySearch passes it; an empty
                // string keeps every entry.
                if (search_content.equals("")
                        || catstr.toLowerCase().contains(search_content)) {

                    Bitmap bmCategory = null;
                    View view = inflater.inflate(R.layout.alert_quick_catagories, null);

                    TextView catagory = (TextView) view.findViewById(R.id.grid_catagory);
                    view.findViewById(R.id.pr_img_cat)
                            .setVisibility(View.GONE);

                    final String categorystr = jsonArr.getJSONObject(i).getString("value");
                    final String categoryURL = jsonArr.getJSONObject(i).getString("iconURL");
                    final String categoryID = jsonArr.getJSONObject(i).getString("id");
                    catagory.setText(categorystr);

                    final ImageView catimg = (ImageView) view.findViewById(R.id.grid_image);

                    // An icon URL of "null" or empty draws a letter icon from the first character
                    // of the name. An empty name makes substring throw, and the outer catch then
                    // stops the loop, leaving later entries unshown.
                    if (categoryURL.equals("null") || categoryURL == null || categoryURL.equals(""))
                        bmCategory = Global.drawMultipleCategory(categorystr.substring(0, 1));
                    else {
                        // A null entry in Global.mBitmapHolder marks an icon still loading;
                        // removing it here sends the icon through the lookup below again.
                        if (Global.mBitmapHolder.containsKey(categoryURL) && Global.mBitmapHolder.get(categoryURL) == null) {
                            Global.mBitmapHolder.remove(categoryURL);
                        }
                        // Unknown URL: mark it pending with null, use the file in "Logos" when one
                        // exists, or else download it in the background. The download writes
                        // nothing to the holder, so the next call removes the marker and looks
                        // again.
                        if (!Global.mBitmapHolder.containsKey(categoryURL)) {
                            String image_path = Global.chkFileAvailability(categoryURL, "Logos");
                            Global.mBitmapHolder.put(categoryURL, null);
                            if (image_path != null) {
                                bmCategory = BitmapFactory.decodeFile(image_path);
                            } else
                                // Not cached on disk: load the icon in the background
                                new AsyncTask<Void, Void, Void>() {
                                    Bitmap bm = null;

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {
                                            bm = Global.getBitMapFromUrl(categoryURL);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        // A failed download shows no_logo_blue, provided the
                                        // fragment still has its activity.
                                        if (bm == null && getActivity() != null)
                                            bm = BitmapFactory.decodeResource(
                                                    getActivity().getResources(),
                                                    R.drawable.no_logo_blue);
                                        if (bm != null)
                                            catimg.setImageBitmap(bm);
                                        super.onPostExecute(aVoid);
                                    }
                                }.execute();
                        } else if (Global.mBitmapHolder.get(categoryURL) != null) {
                            if (memoryCache.get(categoryURL) != null) {
                                bmCategory = memoryCache.get(categoryURL);
                            } else if (memoryCache.get(categoryURL) == null) {
                                if(!categoryURL.equals("No Logo"))
                                bmCategory = BitmapFactory.decodeFile(Global.mBitmapHolder.get(categoryURL));
                            }
                        }
                    }
                    if (bmCategory != null)
                        catimg.setImageBitmap(bmCategory);
                    // Tapping an entry copies its name, id and URL into the dialog's three fields,
                    // collapses the list through restoredefaultcat(-1) and hides the keyboard.
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((EditText) layout.findViewById(R.id.editText1))
                                    .setText(categorystr);
                            ((EditText) layout.findViewById(R.id.editText2))
                                    .setText(categoryID);
                            ((EditText) layout.findViewById(R.id.editText3))
                                    .setText(categoryURL);
                            restoredefaultcat(-1);
                            InputMethodManager inputManager = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputManager != null)
                                inputManager
                                        .hideSoftInputFromWindow(
                                                ((EditText) layout.findViewById(R.id.editText1))
                                                        .getWindowToken(), 0);
                        }
                    });
                    //Seting the onClick effect to the views
                    int[] attrs = new int[]{R.attr.selectableItemBackground};
                    // Gives each entry the theme's selectable background, so taps show feedback.
                    TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
                    int backgroundResource = typedArray.getResourceId(0, 0);
                    view.setBackgroundResource(backgroundResource);

                    // Placement uses the index in the full array, not the number of matches:
                    // entries 0 to 4 go to the first row and the rest to the second, so a single
                    // match at index 7 appears in the second row.
                    if (i < 5)
                        row1_lay.addView(view);
                    else
                        row2_lay.addView(view);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the category adapter and the ocl listener. Each tap on a category view then inflates
     * a new dialog with quick-access entries, a searchable expandable list and Set/Cancel buttons,
     * and Set writes the choice back into the tapped view.
     */
    public void setCategoryChoseAlert(Context _context) {
        adaptor = new MyAdaptor(_context);

        al = new ArrayList<CategoryOption>();

        // _view1 is the tapped view: the main category row, which contains R.id.category, or an
        // item row, which contains categoryedittextintable; Set updates whichever ids it finds.
        ocl = new View.OnClickListener() {
            @Override
            public void onClick(final View _view1) {

                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The layout field is replaced on each open. showQuickAccessCategories,
                // restoredefaultcat and readsdcardcategoryjson read this field, so they must run
                // after this assignment.
                layout = inflater.inflate(R.layout.category, null);

                // The cached quick list appears at once; server call 57 then replaces it, unless
                // the reply is null, "[]" or the fragment is no longer added.
                String callindex57 = Global.readFile("cache", "callindex57");
                showQuickAccessCategories(callindex57, "");

                AsyncTask<Void, Void, String> at = new AsyncTask<Void, Void, String>() {
                    String categorycallresult = null;

                    @Override
                    protected String doInBackground(Void... params) {

                        String params1 = "userPID=" + MainActivity.sUserPID;

                        categorycallresult = Global.makeServerCallJsonResponse(57, params1);

                        return categorycallresult;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        if (categorycallresult != null) {
                            if (isAdded()) {
                                if (!categorycallresult.equals("[]")) {
                                    showQuickAccessCategories(categorycallresult, "");
                                }
                            }
                        }

                        super.onPostExecute(categorycallresult);
                    }
                };

                at.execute();


                // When Global.mCategoryItem is missing or empty, readsdcardcategoryjson loads it
                // in the background.
                if (Global.mCategoryItem != null) {
                    al = new ArrayList<CategoryOption>();

                    if (Global.mCategoryItem.length <= 0) {
                        try {
                            readsdcardcategoryjson();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (Global.mCategoryItem == null) {
                    al = new ArrayList<CategoryOption>();

                    try {
                        readsdcardcategoryjson();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only when items was already loaded is the list rebuilt at once, with "Add
                // Category" first and then each main category. On the first open items is null, al
                // stays empty, and the branch below starts the loader that fills items and al
                // later.
                if (items != null) {
                    items = Global.mCategoryItem;

                    CategoryOption ct = new CategoryOption();
                    ct.category = "Add Category";
                    ct.isParent = true;
                    al.add(ct);
                    for (int i = 0; i < items.length; i++) {
                        ct = new CategoryOption();
                        ct.category = items[i][0];
                        ct.isParent = true;
                        al.add(ct);
                    }
                    adaptor.notifyDataSetChanged();
                }

                // An empty list shows the progress bar and starts the loader;
                // readsdcardcategoryjson hides the bar when it publishes the list.
                if (al.size() == 0) {

                    ((ProgressBar) layout.findViewById(R.id.loadcategorylist)).setVisibility(View.VISIBLE);
                    try {
                        readsdcardcategoryjson();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    ((ProgressBar) layout.findViewById(R.id.loadcategorylist)).setVisibility(View.GONE);
                    adaptor.notifyDataSetChanged();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setView(layout);
                builder.setTitle(getResources().getString(R.string.alert_title_ChooseCategory))
                        .setPositiveButton(getResources().getString(R.string.btn_Set), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // set selected category
                                autoUpdateCategory = false;
                                String categorytext = ((EditText) layout.findViewById(R.id.editText1)).getText().toString().trim();
                                if (categorytext.equals("") == false) {

                                    String subcategory = null;

                                    // Text with "::" splits at the first occurrence and both parts
                                    // are trimmed; "Food :: Lunch" gives parent "Food" and
                                    // subcategory "Lunch".
                                    if (categorytext.contains("::")) {
                                        String stringparentcategory = categorytext.substring(0, categorytext.indexOf("::")).trim();
                                        subcategory = categorytext.substring(categorytext.indexOf("::") + 2).trim();
                                        categorytext = stringparentcategory;
                                    }

                                    if (items != null) {
                                        boolean parentcategoryexist = false;
                                        boolean subcategoryexists = false;
                                        for (int i = 0; i < items.length; i++) {
                                            // Entries hold name=iconURL~id, so only the part
                                            // before "=" is compared.
                                            if (categorytext.equals(items[i][0].split("=")[0].trim())) {
                                                if (parentcategoryexist == false) {
                                                    parentcategoryexist = true;
                                                }
                                            }

                                            if (subcategory != null) {
                                                if (subcategoryexists == false) {
                                                    // The subcategory search covers every main category,
                                                    // not just the one matched above, so "Food::Lunch"
                                                    // is accepted when any main category has a "Lunch"
                                                    // subcategory.
                                                    for (int j = 1; j < items[i].length; j++) {
                                                        if (subcategory.equals(items[i][j].split("=")[0].trim()))
                                                            subcategoryexists = true;
                                                    }
                                                }
                                            }
                                        }

                                        // Text that names no known category, or no known
                                        // subcategory, only shows a toast. New names must go
                                        // through the Add Category rows.
                                        if ((subcategory != null && (parentcategoryexist == false || subcategoryexists == false))
                                                || subcategory == null && parentcategoryexist == false) {
                                            Toast.makeText(_context, getResources().getString(R.string.errormsg_addingcategory_notallowed), Toast.LENGTH_SHORT).show();
                                        } else {

                                            // The raw text of the three fields is written, not the
                                            // trimmed parts used for the check.
                                            String categoryName = ((EditText) layout.findViewById(R.id.editText1)).getText().toString();
                                            String categoryId = ((EditText) layout.findViewById(R.id.editText2)).getText().toString();
                                            String categoryURL = ((EditText) layout.findViewById(R.id.editText3)).getText().toString();

                                            // For the main category row, tips are shown or hidden
                                            // for a new receipt and every item row takes the same
                                            // category; an item row updates only itself.
                                            if (_view1.findViewById(R.id.category) != null) {
                                                if (mCurrentInboxItem == null)
                                                    enableTips(categoryName, container);
                                                ((TextView) _view1.findViewById(R.id.category)).setText(categoryName);
                                                ((TextView) _view1.findViewById(R.id.categoryid)).setText(categoryId);
                                                ((TextView) _view1.findViewById(R.id.categoryURL)).setText(categoryURL);

                                                LinearLayout tar = (LinearLayout) container.findViewById(R.id.tablerlayout);
                                                if (tar != null) {
                                                    for (int i = 1; i <= (tar.getChildCount() - 2); i++) {
                                                        if (((TextView) tar.getChildAt(i).findViewById(R.id.categoryedittextintable)) != null) {
                                                            ((TextView) tar.getChildAt(i).findViewById(R.id.categoryedittextintable)).setText(categoryName);
                                                            ((TextView) tar.getChildAt(i).findViewById(R.id.categoryedittextintableID)).setText(categoryId);
                                                            ((TextView) tar.getChildAt(i).findViewById(R.id.categoryedittextintableURL)).setText(categoryURL);
                                                        }
                                                    }
                                                }
                                            }
                                            if (_view1.findViewById(R.id.categoryedittextintable) != null) {
                                                ((TextView) _view1.findViewById(R.id.categoryedittextintable)).setText(categoryName);
                                                ((TextView) _view1.findViewById(R.id.categoryedittextintableID)).setText(categoryId);
                                                ((TextView) _view1.findViewById(R.id.categoryedittextintableURL)).setText(categoryURL);
                                            }
                                        }
                                    }
                                }

                                // After Set the list is reset to the collapsed main categories
                                // without the "Add Category" row; while items is null it is left
                                // unchanged.
                                if (items != null) {
                                    al = new ArrayList<CategoryOption>();
                                    for (int i = 0; i < items.length; i++) {
                                        CategoryOption ct = new CategoryOption();
                                        ct.category = items[i][0];
                                        ct.isParent = true;
                                        al.add(ct);
                                    }
                                    adaptor.notifyDataSetChanged();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            // Cancel only hides the keyboard.
                            public void onClick(DialogInterface dialog, int id) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(((EditText) layout.findViewById(R.id.editText1))
                                            .getWindowToken(), 0);
                                }
                            }
                        });

                list = (ListView) layout.findViewById(R.id.listView1);
                list.setAdapter(adaptor);

                // Searching needs a loaded category table and non-empty text; the text is
                // lowercased before it goes to CategorySearch.
                layout.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (items != null) {
                            EditText editText = ((EditText) layout.findViewById(R.id.editText1));
                            String textSearch = editText.getText()
                                    .toString().toLowerCase().trim();
                            if (textSearch.length() > 0) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                }

                                CategorySearch mCategorySearch = new CategorySearch();

                                // The first search after login runs on the thread-pool executor
                                // and later ones on the default serial executor; the static flag
                                // lives in MainActivity.
                                if (MainActivity.first_login_category_button) {
                                    MainActivity.first_login_category_button = false;
                                    mCategorySearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, textSearch);
                                } else {
                                    mCategorySearch.execute(textSearch);
                                }
                            }
                        }
                    }
                });

                ((EditText) layout.findViewById(R.id.editText1))
                        .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId,
                                                          KeyEvent event) {
                                // Returns true only for the keyboard search action, which consumes
                                // it; any other action goes on to default handling.
                                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                                    if (items != null) {
                                        EditText editText = ((EditText) layout.findViewById(R.id.editText1));
                                        String textSearch = editText.getText().
                                                toString().toLowerCase().trim();
                                        if (textSearch.length() > 0) {
                                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                                    Context.INPUT_METHOD_SERVICE);
                                            if (imm != null) {
                                                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                            }

                                            CategorySearch mCategorySearch = new CategorySearch();
                                            if (MainActivity.first_login_category_key) {
                                                MainActivity.first_login_category_key = false;
                                                mCategorySearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, textSearch);
                                            } else {
                                                mCategorySearch.execute(textSearch);
                                            }
                                        }
                                    }
                                    return true;
                                }
                                return false;
                            }
                        });

                ((EditText) layout.findViewById(R.id.editText1)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (s.length() > 0) {
                            mCategoryPopUpDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            Drawable customDrawable = _context.getResources().getDrawable(R.drawable.blue_btn);
                            mCategoryPopUpDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundDrawable(customDrawable);
                            mCategoryPopUpDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(_context.getResources().getColor(R.color.white));
                        } else
                            mCategoryPopUpDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                list.setBackgroundColor(getResources().getColor(R.color.white));
                layout.setBackgroundColor(getResources().getColor(R.color.white));

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        CategoryOption parentCategory = null;
                        // Action rows: employees only get a toast. Other users see the dialog
                        // closed, then an add dialog when online or an offline message otherwise.
                        if (al.get(position).category.equals("Add Category") || al.get(position).category.equals("Add Sub Category")) {
                            String role = getActivity().getSharedPreferences(
                                    "Settings",
                                    Context.MODE_PRIVATE).getString(
                                    "RoleName", "");
                            if (!role.equals("") && role.equals("EMPLOYEE")) {
                                if (al.get(position).category.equals("Add Category")) {
                                    Toast.makeText(_context, getResources().getString(R.string.errormsg_addingcategory_notallowed_forEmployee), Toast.LENGTH_SHORT).show();
                                } else if (al.get(position).category.equals("Add Sub Category")) {
                                    Toast.makeText(_context, getResources().getString(R.string.errormsg_addingcategory_notallowed_forEmployee), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                mCategoryPopUpDialog.cancel();

                                if (!Global.dc.isConnectingToInternet()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage(getResources().getString(R.string.errormsg_Createcategory_nointernet));
                                    builder.setNegativeButton("OK", null);
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    if (al.get(position).category.equals("Add Category")) {
                                        addmaincategory(_view1);
                                    } else {
                                        addsubcategory(_view1);
                                    }
                                }
                            }
                        } else {

                            String catname = "";
                            String catid = "";
                            String caturl = "";
                            int index = -1;
                            // For a sub row, the nearest main row above it supplies the
                            // "Parent::Sub" name, and the sub row's own name=iconURL~id supplies
                            // the id and URL.
                            if (al.get(position).isParent == false) {
                                for (int i = position; i >= 0; i--) {
                                    if (al.get(i).isParent == true) {
                                        parentCategory = al.get(i);
                                        break;
                                    }
                                }

                                if (parentCategory != null) {
                                    catname = parentCategory.category.split("=")[0] + "::"
                                            + al.get(position).category.split("=")[0];
                                    catid = al.get(position).category.split("=")[1].split("~")[1];
                                    caturl = al.get(position).category.split("=")[1].split("~")[0];
                                }

                            } else {
                                // parent category chosen: expand it unless it is already expanded
                                catname = al.get(position).category.split("=")[0];
                                catid = al.get(position).category.split("=")[1].split("~")[1];
                                caturl = al.get(position).category.split("=")[1].split("~")[0];

                                ArrayList<String> categoryname = new ArrayList<String>();
                                for (int i = 0; i < items.length; i++) {
                                    categoryname.add(items[i][0]);
                                }
                                // indexOf compares whole entry strings and returns -1 when the row
                                // is not in items.
                                index = categoryname.indexOf(al.get(position).category);
                                if (al.get(position).isExpanded == true) {

                                    index = -1;
                                }
                            }
                            ((EditText) layout.findViewById(R.id.editText1)).setText(catname);
                            ((EditText) layout.findViewById(R.id.editText2)).setText(catid);
                            ((EditText) layout.findViewById(R.id.editText3)).setText(caturl);
                            // restoredefaultcat puts "Add Category" at position 0, so a main row
                            // sits at its items index plus one. setSelection(index) therefore
                            // makes the row above the expanded one the first visible row.
                            restoredefaultcat(index);

                            if (index != -1)
                                list.setSelection(index);
                        }

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(((EditText) layout.findViewById(R.id.editText1))
                                    .getWindowToken(), 0);
                        }
                    }
                });

                // The dialog is created after every listener is set up, and Set starts disabled
                // until the category field has text.
                mCategoryPopUpDialog = builder.create();
                mCategoryPopUpDialog.show();
                mCategoryPopUpDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        };
    }

    /**
     * Rebuilds al as "Add Category" followed by every main category; when ind is not -1, expands
     * items[ind] with its subcategories and an "Add Sub Category" row. It then refreshes the
     * quick-access rows and the adapter.
     */
    void restoredefaultcat(int ind) {
        al = new ArrayList<CategoryOption>();

        CategoryOption ct = new CategoryOption();
        ct.category = "Add Category";
        ct.isParent = true;
        al.add(ct);

        // When items is missing it comes from Global.mCategoryItem, or from the cached server
        // response when that cache reports status "1".
        if (items == null) {
            if (Global.mCategoryItem == null) {

                try {

                    String callindex26 = Global.readFile("cache", "callindex26");
                    JSONObject obj = new JSONObject(callindex26);
                    JSONObject obj2 = obj.getJSONObject("response");
                    String status = obj2.getString("status").trim();
                    if (status.equals("1")) {
                        Global.globalObj.getCategory2DArray(callindex26);
                        items = Global.mCategoryItem;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                items = Global.mCategoryItem;
        }
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                ct = new CategoryOption();
                ct.category = items[i][0];
                ct.isParent = true;
                // The expanded row gets the down arrow, and its isExpanded flag lets a second tap
                // collapse it.
                if (i == ind) {
                    ct.isExpanded = true;
                    ct.parentimage = R.drawable.arrow_down_black;
                }
                al.add(ct);
            }
            if (ind != -1) {
                // Worked example: ind 1 with items[1] = {main, s1, s2}. The main row sits at
                // position 2, s1 goes to 3 and s2 to 4, and "Add Sub Category" goes to 1 + 3 + 1 =
                // 5.
                for (int i = 1; i < items[ind].length; i++) {
                    ct = new CategoryOption();
                    ct.category = items[ind][i];
                    if (ct != null)
                        ct.isParent = false;
                    al.add(ind + i + 1, ct);
                }
                ct = new CategoryOption();
                ct.category = "Add Sub Category";
                ct.isParent = true;
                al.add(ind + items[ind].length + 1, ct);
            }
        }
        // Also redraws the unfiltered quick-access rows, so the layout field must hold the open
        // dialog's view.
        String callindex57 = Global.readFile("cache", "callindex57");
        showQuickAccessCategories(callindex57, "");
        adaptor.notifyDataSetChanged();
    }

    /**
     * Shows the tips row only when the category name contains "Restaurants", matching case, so
     * "Restaurants::Lunch" shows it and "restaurants" does not. A missing view is caught.
     */
    void enableTips(String categoryName, View layout) {
        try {
            if (categoryName.contains("Restaurants"))
                ((LinearLayout) layout.findViewById(R.id.tipsview)).setVisibility(View.VISIBLE);
            else
                ((LinearLayout) layout.findViewById(R.id.tipsview)).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	/**
	 * Shows the add-main-category dialog. Yes validates the name against the plan limit, the
	 * existing names and the allowed characters; on any error the dialog opens again with the
	 * messages, and otherwise AddCategory sends the name for view.
	 */
	private void addmaincategory(final View view){
		LayoutInflater layoutinflater = (LayoutInflater) getActivity().getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = layoutinflater.inflate(R.layout.addmaincategory, null);
		
		// A non-empty errorMessage means this is a reopen: it shows the messages, restores the
		// typed text with the cursor at its end and a red field, then clears errorMessage so the
		// next check starts empty.
		if(!errorMessage.equals("")){
			((TextView)layout.findViewById(R.id.addmaincategoryerror)).setVisibility(View.VISIBLE);
			((TextView)layout.findViewById(R.id.addmaincategoryerror)).setText(errorMessage);
			((EditText)layout.findViewById(R.id.entermaincategory)).setText(entermaincategory);
	        try{
	            if (!entermaincategory.equals("")) {
	                 EditText textBox = (EditText) layout.findViewById(R.id.entermaincategory);
	                if (textBox.getText().toString().trim().length() > 0) {
	                     int pos = textBox.getText().length();
	                     textBox.setSelection(pos);
	                }    
	            }
	        }catch (Exception e){
	        	
	        }
	        
	        ((EditText)layout.findViewById(R.id.entermaincategory)).setBackgroundResource(R.drawable.textfield_activated_holo_light_red);
	        
	        errorMessage="";
		}else{
			((TextView)layout.findViewById(R.id.addmaincategoryerror)).setVisibility(View.GONE);
			// A fresh open forgets the text from the previous attempt.
			entermaincategory="";
		}
		
		AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(getActivity());
		alertDialogBuilder2.setTitle(getResources().getString(R.string.alert_addcategory));
		alertDialogBuilder2.setView(layout)
		.setPositiveButton(getResources().getString(R.string.btn_yes),new DialogInterface.OnClickListener()
				{
			public void onClick(DialogInterface dialog,	int id) {
				
				entermaincategory = ((EditText)layout.findViewById(R.id.entermaincategory)).getText().toString();
	    		firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
	            Bundle numradd = new Bundle();
	            numradd.putString("Numr_Add_Category" , "Numr_Add_Category");
	            firebaseAnalytics.logEvent("NumA_Add_Category",numradd);
				
				// Allows letters, digits, underscore, hyphen and whitespace.
				Pattern p = Pattern.compile("^[a-zA-Z0-9_\\-\\s]*$");
				
				// Existing main category names, the part before "=". The check matches exact case,
				// so "food" does not clash with "Food".
				Map<String, String> catHashMap = new HashMap<String, String>();
				
				for(int i=0;Global.mCategoryItem != null && i<Global.mCategoryItem.length;i++){
					catHashMap.put(Global.mCategoryItem[i][0].split("=")[0],
							Global.mCategoryItem[i][0].split("=")[0]);
				}
				
				SharedPreferences planTypeSharedpreferences = getActivity()
						.getSharedPreferences("Settings", getActivity().MODE_PRIVATE);
				String planType = planTypeSharedpreferences.getString("planType",	"FREE");
				
				// Highest category count allowed for the current plan
				if(planType.equals("PLUS") || planType.equals("BUSINESSPLUS")|| planType.equals("ACCOUNTANTPLUS")){
					appendCount = 29;
				}
				if(planType.equals("BASIC") || planType.equals("BUSINESSBASIC")){
					appendCount = 9;
				}
				if(planType.equals("FREE") || planType.equals("BUSINESSFREE")|| planType.equals("ACCOUNTANTFREE")){
					appendCount =4; 
				}
				if(planType.equals("FREE") || planType.equals("BUSINESSFREE")){

				}
				if(planType.equals("ACCOUNTANTFREE")){

				}
				
				// Adding is allowed with unlimitedCategory "yes", on a PRO plan, or while
				// Global.maincategorycheck is at most appendCount. A FREE user at 4 may add and
				// one at 5 gets the upgrade dialog.
				if(MainActivity.unlimitedCategory.equalsIgnoreCase("yes")||planType.equals("PRO") || planType.equals("ACCOUNTANTPRO") 
						|| planType.equals("BUSINESSPRO")||Global.maincategorycheck<=appendCount){
				// Messages pile up with newlines between them. An empty name also matches the
				// pattern, so it produces a single message.
				if(entermaincategory.equals("") || entermaincategory.trim().length()==0){
					errorMessage=errorMessage+"Enter the Main Category";
				}else{
					if(catHashMap.get(entermaincategory)!=null){
						if(errorMessage.equals(""))
							errorMessage=errorMessage+"Main category already exists. Please add a new Main category.";
						else
							errorMessage=errorMessage+"\nMain category already exists. Please add a new Main category.";
					}
				}
					if(!p.matcher(entermaincategory).matches()){
					if(errorMessage.equals(""))
						errorMessage=errorMessage+"Only special characters like _ - and spaces are allowed.";
					else
						errorMessage=errorMessage+"\nOnly special characters like _ - and spaces are allowed.";
				}
				
				// Any message opens a new copy of this dialog, which shows the messages and keeps
				// the text.
				if(!errorMessage.equals("")){
						addmaincategory(view);
				}else{
					// The text goes as typed, untrimmed; AddCategory reads it from finalcategory.
					finalcategory="";
					finalcategory = entermaincategory;
					AddCategory addcategory = new AddCategory();
					addcategory.setCategoryView(view);
					addcategory.execute("");
				}
				}else{
					Global.showUpgradeDialog(getContext(), planType, "Please upgrade to PRO to add more categories and subcategories");
					return;
				}
			}
		})

		.setNegativeButton(getResources().getString(R.string.btn_no),
				new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})

		.show();
	}
	
	/**
	 * Shows the add-subcategory dialog for the main category named in the category dialog. Yes
	 * checks the plan limit, an empty name, a duplicate within that main category and the allowed
	 * characters, then either reopens with messages or sends "Main::Sub" through AddCategory.
	 */
	private void addsubcategory(final View view){
		firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle numradd = new Bundle();
        numradd.putString("Numr_Sub_Category" , "Numr_Sub_Category");
        firebaseAnalytics.logEvent("NumA_Sub_Category",numradd);
        
		LayoutInflater layoutinflater = (LayoutInflater) getActivity().getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    addsubcategorylayout = layoutinflater.inflate(R.layout.addsubcategory, null);
		
		// Reopen after an error: the main category, the messages and the typed text come back. The
		// field turns red only for errors found on the device, and both flags are then cleared.
		if(!errorMessage.equals("")){
			((TextView)addsubcategorylayout.findViewById(R.id.selectmaincategoy)).setText(entermaincategory);			
			((TextView)addsubcategorylayout.findViewById(R.id.addsubcategoryerror)).setVisibility(View.VISIBLE);
			((TextView)addsubcategorylayout.findViewById(R.id.addsubcategoryerror)).setText(errorMessage);
			((EditText)addsubcategorylayout.findViewById(R.id.addsubcategory)).setText(entersubcategory);
	        try{
	            if (!entersubcategory.equals("")) {
	                 EditText textBox = (EditText) addsubcategorylayout.findViewById(R.id.addsubcategory);
	                if (textBox.getText().toString().trim().length() > 0) {
	                     int pos = textBox.getText().length();
	                     textBox.setSelection(pos);
	                }    
	            }
	        }catch (Exception e){
	        	
	        }
	        
	        if(subcategoryclientside==true){
	        	((EditText)addsubcategorylayout.findViewById(R.id.addsubcategory)).setBackgroundResource(R.drawable.textfield_activated_holo_light_red);
	        }
	        
	        subcategoryclientside = false;
	        errorMessage="";
		}else{
			((TextView)addsubcategorylayout.findViewById(R.id.selectmaincategoy))
			.setText(((EditText)layout.findViewById(R.id.editText1)).getText().toString().trim());			
			((TextView)addsubcategorylayout.findViewById(R.id.addsubcategoryerror)).setVisibility(View.GONE);
			entermaincategory="";
		}
		
		AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(getActivity());
		alertDialogBuilder2.setTitle(getResources().getString(R.string.alert_add_subcategory));
		
		alertDialogBuilder2.setView(addsubcategorylayout)
		.setPositiveButton(getResources().getString(R.string.btn_yes),new DialogInterface.OnClickListener()
				{
			public void onClick(DialogInterface dialog,	int id) {

				entersubcategory = ((EditText)addsubcategorylayout.findViewById(R.id.addsubcategory)).getText().toString();
				entermaincategory = ((TextView) addsubcategorylayout.findViewById(R.id.selectmaincategoy)).getText().toString();
				Pattern p = Pattern.compile("^[a-zA-Z0-9_\\-\\s]*$");

				SharedPreferences planTypeSharedpreferences = getActivity()
						.getSharedPreferences("Settings", getActivity().MODE_PRIVATE);
				String planType = planTypeSharedpreferences.getString("planType", "FREE");
				
				// Highest category count allowed for the current plan
				if(planType.equals("PLUS") || planType.equals("BUSINESSPLUS")|| planType.equals("ACCOUNTANTPLUS")){
					appendCount = 29;
				}
				if(planType.equals("BASIC") || planType.equals("BUSINESSBASIC")){
					appendCount = 9;
				}
				if(planType.equals("FREE") || planType.equals("BUSINESSFREE")|| planType.equals("ACCOUNTANTFREE")){
					appendCount =4;
				}
				
				if(MainActivity.unlimitedCategory.equalsIgnoreCase("yes")||planType.equals("PRO") || planType.equals("ACCOUNTANTPRO") 
						|| planType.equals("BUSINESSPRO")||Global.subcategorycheck<=appendCount){
						if(entersubcategory.equals("") || entersubcategory.trim().length()==0){
							errorMessage=errorMessage+"Enter the Sub Category";
							subcategoryclientside=true;
						}
					
					
					// Duplicates are checked only within the named main category, keyed as
					// "Main::Sub".
					if(!entersubcategory.equals("") && !entermaincategory.equals("")){
						Map<String, String> catHashMap = new HashMap<String, String>();
						for(int i=0;Global.mCategoryItem != null && i<Global.mCategoryItem.length;i++){
							if(entermaincategory.equals(Global.mCategoryItem[i][0].split("=")[0])){
								for(int j=1;j<Global.mCategoryItem[i].length;j++){
									catHashMap.put(Global.mCategoryItem[i][0].split("=")[0]+"::"+
									Global.mCategoryItem[i][j].split("=")[0],
									Global.mCategoryItem[i][0].split("=")[0]+"::"+Global.mCategoryItem[i][j].split("=")[0]);
								}
							}
						}
	
						if(catHashMap.get(entermaincategory+"::"+entersubcategory)!=null){
							if(errorMessage.equals(""))
								errorMessage=errorMessage+"Sub category already exists. Please add a new Sub category.";
							else
								errorMessage=errorMessage+"\nSub category already exists. Please add a new Sub category.";
							subcategoryclientside=true;
						}
					}
	
					if(!p.matcher(entersubcategory).matches()){
						if(errorMessage.equals(""))
							errorMessage=errorMessage+"Only special characters like _ - and spaces are allowed.";
						else
							errorMessage=errorMessage+"\nOnly special characters like _ - and spaces are allowed.";
						subcategoryclientside=true;
					}
	
					if(!errorMessage.equals("")){
						addsubcategory(view);
					}else{
						finalcategory="";
						// The name sent to the server joins both parts, for example "Food::Lunch".
						finalcategory = entermaincategory + "::" + entersubcategory;
						AddCategory addcategory = new AddCategory();
						addcategory.setCategoryView(view);
						addcategory.execute("");
					}
				}else{
					Global.showUpgradeDialog(getContext(), planType, "Please upgrade to PRO to add more categories and subcategories");
					return;
				}
			}
		})

		.setNegativeButton(getResources().getString(R.string.btn_no),
				new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})

		.show();

	}
	
	// Loads the category list from the cached server response, requesting it again when missing or empty
	private void readsdcardcategoryjson() throws Exception{
		new AsyncTask<Void, Void, Void>(){
			// The context is taken from the layout field while the task is built on the UI thread;
			// toasts and list updates post back through this activity.
			Context mContext = layout.getContext();

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The cache file lives under external storage in APP_FOLDER/cache. Its
					// presence decides the branch, and its content is read through
					// Global.readFile.
					File sdcardpath = new File(Environment.getExternalStorageDirectory()+"/"+Global.APP_FOLDER+"/cache/"+"callindex26"+".txt");
					if(sdcardpath.exists()){
						String calltype = "callindex26";
						String folder = "cache";
						String codeToExecuteonRestart = Global.readFile(folder, calltype);
						// An empty cache file means no usable list. Offline gives a toast; online
						// runs server call 26 on this background thread.
						if(codeToExecuteonRestart.equals("")){
							if(!Global.dc.isConnectingToInternet()){
								((Activity) mContext).runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(mContext, "You are in offline mode. Category will be loaded after login in to online mode", Toast.LENGTH_LONG).show();
									}
								});
							}else{
								// The "Retrieving" toast appears only while
								// Global.isloadedallservercall is false.
								if(!Global.isloadedallservercall)
								((Activity) mContext).runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(mContext, "Retrieving the latest category list. Please wait...", Toast.LENGTH_SHORT).show();
									}
								});
								
								Global.globalObj.makeServerCall(26,"userPID="+MainActivity.sUserPID);
								
								// Reads the cache again after the call, in a new background task,
								// only if the call filled it.
								if(!Global.readFile(folder, calltype).equals(""))
									readsdcardcategoryjson();
							}
						}else{
							// A filled cache is parsed into the shared table. The list is built
							// here, off the UI thread, in a local al and handed over on the UI
							// thread together with hiding the progress bar.
							Global.globalObj.getCategory2DArray(codeToExecuteonRestart);
							if(Global.mCategoryItem!=null){
								final ArrayList<CategoryOption> al = new ArrayList<CategoryOption>();
								items = Global.mCategoryItem;
								
				            	CategoryOption addcategory = new CategoryOption();
			            		addcategory.category = "Add Category";
			            		addcategory.isParent = true;
			            		
			            		al.add(addcategory);
			            		
								for (int i = 0; i < items.length; i++) {
				            		CategoryOption categoryoption = new CategoryOption();
				            		categoryoption.category = items[i][0];
				            		categoryoption.isParent = true;
				            		
				            		al.add(categoryoption);
								}
								
								((Activity) mContext).runOnUiThread(new Runnable() {
									public void run() {
										((ProgressBar)layout.findViewById(R.id.loadcategorylist)).setVisibility(View.GONE);
										ReceiptDetail.this.al = al;
										adaptor.notifyDataSetChanged();
									}
								});
							}
						}
					}else{
						// No cache file: offline gives a toast; online runs server call 26 and
						// starts a new load only if the file exists afterwards.
						if(!Global.dc.isConnectingToInternet()){
							((Activity) mContext).runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(mContext, "You are in offline mode. Category will be loaded after login in to online mode", Toast.LENGTH_SHORT).show();
							}
							});
						}else{
							if(!Global.isloadedallservercall)
							((Activity) mContext).runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(mContext, "Retrieving the latest category list. Please wait...", Toast.LENGTH_SHORT).show();
								}
							});
							
							Global.globalObj.makeServerCall(26,"userPID="+MainActivity.sUserPID);
							
							if(sdcardpath.exists())
								readsdcardcategoryjson();
						}
					}
				} catch (Exception e) {
					// Any failure is printed; the progress bar then stays visible and the list
					// stays empty.
					ThrowableExtension.printStackTrace(e);
				}
			    return null;
			}
		}.execute();
	}


	/**
	 * Sets the date labels and builds the date-time dialog. monthname shows "Day, MMM dd yyyy" and
	 * the date label uses dfDate. The dialog is reused by each tap on datepicker and updates both
	 * labels on Set.
	 */
	public void setDateTimePickerAlert(Context context) {
		final LinearLayout datepicker = (LinearLayout) container.findViewById(R.id.datepicker);
		TextView monthname = (TextView) container.findViewById(R.id.monthname);
		monthname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping the month label acts as a tap on the date picker row.
				datepicker.performClick();
			}
		});
		c = Calendar.getInstance();
		Date = (TextView) container.findViewById(R.id.date);

		if (mCurrentInboxItem != null) {
			sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
			d = sdf.format(mCurrentInboxItem.date);
			calender = Calendar.getInstance();
			calender.setTime(mCurrentInboxItem.date);
				// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes the array;
				// Thursday, 5, gives "Thur".
				day = new String[] { "Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat" }[calender.get(Calendar.DAY_OF_WEEK) - 1];
			((TextView) container.findViewById(R.id.monthname)).setText(day + ", " + d);
			Date.setText(dfDate.format(mCurrentInboxItem.date));
		} else {
			try {
				// For a new receipt, only users who are not paid get dates here; paid users'
				// labels are left as they are.
				if (!CropImage.isPaidUser) {
					if (ReceiptDetailCrop.date != null) {
						// Expects CropImage.selectedDateformat, the pattern that ReceiptDetailCrop's
						// pickers write. If parsing fails, the catch below leaves both labels with
						// their previous text.
						Date date = new SimpleDateFormat(CropImage.selectedDateformat, Locale.US).parse(ReceiptDetailCrop.date);
						Log.e("date", date + "");
						sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
						d = sdf.format(date);
						calender = Calendar.getInstance();
						calender.setTime(date);

							day = new String[] { "Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat" }[calender.get(Calendar.DAY_OF_WEEK) - 1];
						((TextView) container.findViewById(R.id.monthname)).setText(day + ", " + d);

						Date.setText(dfDate.format(date));
					} else {
						sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
						startCalender = Calendar.getInstance();
						d = sdf.format(startCalender.getTime());
						calender = Calendar.getInstance();
						day = new String[] { "Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat" }[calender.get(Calendar.DAY_OF_WEEK) - 1];
						((TextView) container.findViewById(R.id.monthname)).setText(day + ", " + d);
						Date.setText(dfDate.format(c.getTime()));
					}

				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}

		dialog = new AlertDialog.Builder(context);
		getActivity();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View DateTimeView = inflater.inflate(R.layout.datetimepicker, null);
		dialog.setView(DateTimeView);

		switcher = (ViewSwitcher) DateTimeView.findViewById(R.id.DateTimePickerVS);
		DPic = (DatePicker) DateTimeView.findViewById(R.id.DatePicker);
		// Hides the calendar part of the date picker through reflection on API 11 and up; any
		// failure leaves the picker as it is.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				DPic.getClass().getMethod("setCalendarViewShown", boolean.class).invoke(DPic, false);
			} catch (Exception e) {

			}
		}

		TPic = (TimePicker) DateTimeView.findViewById(R.id.TimePicker);

		ShowDatePicker = (Button) DateTimeView.findViewById(R.id.SwitchToDate);
		ShowDatePicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switcher.showPrevious();
				ShowDatePicker.setEnabled(false);
				ShowTimePicker.setEnabled(true);
			}
		});
		ShowTimePicker = (Button) DateTimeView.findViewById(R.id.SwitchToTime);
		ShowTimePicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switcher.showNext();
				ShowDatePicker.setEnabled(true);
				ShowTimePicker.setEnabled(false);
			}
		});

		Set = (Button) DateTimeView.findViewById(R.id.SetDateTime);
		Set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Calendar.set with year to minute leaves the seconds field unchanged, so the date
				// label keeps the seconds of the previous value.
				c.set(DPic.getYear(), DPic.getMonth(), DPic.getDayOfMonth(), TPic.getCurrentHour(),
						TPic.getCurrentMinute());
				sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
				startCalender = Calendar.getInstance();
				d = sdf.format(c.getTime());
				calender = Calendar.getInstance();

				String[] weekDays = new String[] { "Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat" };
				day = weekDays[c.get(Calendar.DAY_OF_WEEK) - 1];

				((TextView) container.findViewById(R.id.monthname)).setText(day + ", " + d);
				Date.setText(dfDate.format(c.getTime()));
				alert.dismiss();
			}
		});

		ReSet = (Button) DateTimeView.findViewById(R.id.ResetDateTime);
		ReSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reset moves only the pickers and c to now; the labels change only when Set is
				// pressed.
				c = Calendar.getInstance();
				DPic.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				TPic.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
				TPic.setCurrentMinute(c.get(Calendar.MINUTE));
			}
		});

		Cancel = (Button) DateTimeView.findViewById(R.id.CancelDialog);
		Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		datepicker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Loads c from the date label before showing the pickers. A label that dfDate
					// cannot parse leaves c at its previous value.
					c.setTime(dfDate.parse(((TextView) container.findViewById(R.id.date)).getText().toString()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				DPic.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				TPic.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
				TPic.setCurrentMinute(c.get(Calendar.MINUTE));
				alert.show();
			}
		});

		// The handlers above show and dismiss the dialog through the alert field, so it must be
		// created before any of them can run.
		alert = dialog.create();

	}

	/**
	 * Wires the camera button: it deletes the previously picked file, shows an upgrade prompt once
	 * the image limit is reached, and otherwise opens the scan screen. For an existing image
	 * receipt it offers to download that image first so the new capture can be appended.
	 */
	public void setCameraOnClick(final Context mContext) {
		container.findViewById(R.id.open_camera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps within 1500 ms of the last accepted one are ignored; a tap 1200 ms later
				// does nothing.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				if (receiptImagePath != null && new File(receiptImagePath).exists()) {
					new File(receiptImagePath).delete();
				}
				new MainActivity();
				// MainActivity.exceedsLimit blocks capture. ACCOUNTANTFREE users online go to the
				// web upgrade page, other users online get the generic upgrade dialog, and offline
				// shows a toast.
				if (MainActivity.exceedsLimit) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(
							"You have reached the maximum image upload limit.Please upgrade to use this feature.");
					builder.setPositiveButton(getResources().getString(R.string.btn_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									if (Global.dc.isConnectingToInternet()) {

										Intent UpgradeActivity = new Intent(mContext, WebViewUpgrade.class);
										UpgradeActivity.putExtra("UpgradeURl", Global.getBillingUrl(25, "PLUS"));

										if (getActivity().getSharedPreferences("Settings",
												Context.MODE_PRIVATE).getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
											UpgradeActivity.putExtra("UpgradeURl", Global.getBillingUrl(25, "ACCOUNTANTPRO"));

											startActivity(UpgradeActivity);

										} else {
											Global.showUpgradeDialog(getActivity(), "BASIC", "");
										}
									} else {
										Toast.makeText(getActivity(),
												getResources().getString(R.string.txt_errormsg_nointernet),
												Toast.LENGTH_LONG).show();
									}

								}
							});

					builder.setNegativeButton(getResources().getString(R.string.btn_no), null);
					AlertDialog alrt = builder.create();
					alrt.show();

					return;
				}
				String url = null;

				if (mCurrentInboxItem != null) {
					url = mCurrentInboxItem.receiptUrl.trim();
				}
				// The extension after the last dot of the receipt URL decides the path; with no
				// usable URL it stays "jpg".
				String extention = "jpg";
				Global.existingImage = false;
				if (url != null && !url.contains("null") && !url.equals("")) {
					extention = url.substring(url.lastIndexOf('.') + 1);
				}
				// Document and PDF receipts go straight to the scan screen with the shot counters
				// reset.
				if (extention.equals("doc") || extention.equals("DOC") || extention.equals("DOCX")
						|| extention.equals("docx") || extention.equals("pdf") || extention.equals("PDF")) {
					InbuildCamera.snapcount = 0;
					AndroidCamera.snapcount = 0;
					FragmentViewContainer.Receipt_to_scan_upload = true;
					FragmentViewContainer.mngfarg.addFragment(3);
				} else {
					// An existing image receipt asks whether to append. Yes downloads the image
					// before opening the scan screen, and No opens it at once.
					if (url != null && !url.contains("null") && !url.equals("")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage("Do you want to append to already existing receipt");
						builder.setPositiveButton(getResources().getString(R.string.btn_yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										InbuildCamera.snapcount = 0;
										AndroidCamera.snapcount = 0;
										String url = mCurrentInboxItem.receiptUrl.trim();
										if (url != null && !url.contains("null") && !url.equals("")) {
											new AsyncTask<String, String, Void>() {
												android.app.ProgressDialog dialog = null;
												boolean mResponseStatus = false;
												String extention = "";
												String urlstr = "";
												String filepath = "";
												Bitmap bm = null;

												protected void onPreExecute() {
													dialog = android.app.ProgressDialog.show(mContext, "",
															"Please wait", true);
													dialog.show();
													super.onPreExecute();
												};

												@Override
												protected Void doInBackground(String... params) {
													extention = params[0].substring(params[0].lastIndexOf('.') + 1);
													urlstr = params[0];
													// A file already saved in "Receipts" is used without
													// downloading.
													filepath = Global.chkFileAvailability(params[0],
															"Receipts");
													if (filepath == null) {
														try {
															// Only the file name part is encoded, with spaces as
															// %20, so ".../my receipt.jpg" is requested as
															// ".../my%20receipt.jpg".
															int lastIndexraw = urlstr.lastIndexOf('/') + 1;
															String urltoencode = urlstr.substring(0, lastIndexraw);
															String encodefilename = urlstr.substring(lastIndexraw)
																	.replaceAll(" ", "%20");

															URL imgUrl = new URL(urltoencode + encodefilename);
															HttpURLConnection conn = (HttpURLConnection) imgUrl
																	.openConnection();
															// Connecting and reading each give up after 10
															// seconds.
															conn.setConnectTimeout(10 * 1000);
															conn.setReadTimeout(10 * 1000);
															InputStream is = conn.getInputStream();

															String filename = "jpg";
															File receiptFile = null;

															if (params[0] != null && params[0].length() > 0) {
																if (params[0].lastIndexOf('.') != -1) {

																	filename = params[0]
																			.substring(params[0].lastIndexOf('.') + 1);
																}
															}
															String Filename = params[0];
															try {
																if (params[0].lastIndexOf('/') != -1) {
																	Filename = params[0]
																			.substring(params[0].lastIndexOf('/') + 1);
																}

																// The saved name drops the extension text and every
																// character outside letters, digits, hyphen and
																// underscore, then is lowercased: "Receipt 01.jpg"
																// is saved as "receipt01.jpg".
																if (Filename.lastIndexOf('.') != -1) {
																	Filename = Filename.replace(
																			Filename.substring(
																					Filename.lastIndexOf('.') + 1),
																			"");

																	Filename = Filename.replaceAll("[^a-zA-Z0-9-_]",
																			"").toLowerCase();
																} else {
																	Filename = Filename.replaceAll("[^a-zA-Z0-9-_]",
																			"").toLowerCase();
																}
															} catch (Exception e) {
																e.printStackTrace();
															}

															String dstrPhoto = Environment
																	.getExternalStorageDirectory().toString();
															File curPhoto = new File(dstrPhoto + "/"
																	+ Global.APP_FOLDER + "/Receipts/");
															curPhoto.mkdirs();
															receiptFile = new File(curPhoto, Filename + "." + filename);

															FileOutputStream fos = new FileOutputStream(receiptFile);

															// Copies the response into the file in 1024-byte
															// chunks until read returns -1.
															byte[] buffer = new byte[1024];
															int len1 = 0;
															while ((len1 = is.read(buffer)) != -1) {
																fos.write(buffer, 0, len1);
															}
															fos.close();
															is.close();
															filepath = receiptFile.getAbsolutePath();
														} catch (Exception e) {
															e.printStackTrace();
															File localReceipts = new File(params[0]);
															if (localReceipts.exists()) {
																filepath = params[0];
															}
														}
													}
													return null;
												}

												@Override
												protected void onPostExecute(Void result) {

													if (dialog != null)
														dialog.dismiss();
													// Every branch opens the scan screen. For an image
													// file, the downloaded file is decoded into
													// ScanAndUpload.lastimage 1000 ms after the screen
													// switch is requested.
													if (filepath != null) {
														if (extention.equalsIgnoreCase("pdf")
																|| extention.equalsIgnoreCase("doc")
																|| extention.equalsIgnoreCase("docx")) {
															FragmentViewContainer.Receipt_to_scan_upload = true;
															FragmentViewContainer.mngfarg.addFragment(3);
														} else {
															try {
																FragmentViewContainer.Receipt_to_scan_upload = true;
																FragmentViewContainer.mngfarg.addFragment(3);
																new Handler().postDelayed(new Runnable() {
																	@Override
																	public void run() {
																		String url = mCurrentInboxItem.receiptUrl.trim();
																		ScanAndUpload.lastimage = BitmapFactory
																				.decodeFile(filepath);
																	}
																}, 1000);

															} catch (Exception e) {
																FragmentViewContainer.Receipt_to_scan_upload = true;
																FragmentViewContainer.mngfarg.addFragment(3);
															}

														}

													} else {
														FragmentViewContainer.Receipt_to_scan_upload = true;
														FragmentViewContainer.mngfarg.addFragment(3);

													}
													super.onPostExecute(result);
												};
											}.execute(new String[] { url });
										} else {

											FragmentViewContainer.Receipt_to_scan_upload = true;
											FragmentViewContainer.mngfarg.addFragment(3);

										}
									}
								});

						builder.setNegativeButton(getResources().getString(R.string.btn_no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										FragmentViewContainer.Receipt_to_scan_upload = true;
										FragmentViewContainer.mngfarg.addFragment(3);

									}
								});
						AlertDialog alrt = builder.create();
						alrt.show();

					} else {
						// No existing receipt: the counters are reset and the scan screen opens.
						InbuildCamera.snapcount = 0;
						AndroidCamera.snapcount = 0;
						FragmentViewContainer.Receipt_to_scan_upload = true;
						FragmentViewContainer.mngfarg.addFragment(3);

					}

				}
			}
		});
	}

    /*
     * Fragment showing the details of a receipt.
     */

    /**
     * Wires the click handler of the receipt image view: checks the upload limit, then
     * offers file-type choices and starts the picker for the chosen file type.
     */
    public void setFolderOnClick(final Context mContext) {

        View tr = container.findViewById(R.id.imageView4);
        tr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The previously picked file is deleted before a new pick.
                if (receiptImagePath != null) {
                    File tempImage = new File(receiptImagePath);
                    if (tempImage.exists()) {
                        tempImage.delete();
                    }
                }
                new MainActivity();
                if (MainActivity.exceedsLimit) {

                    AlertDialog.Builder limitBuilder = new AlertDialog.Builder(getActivity());
                    limitBuilder.setMessage("You have reached the maximum image upload limit.Please upgrade to use this feature.");

                    limitBuilder.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Global.dc.isConnectingToInternet()) {
                                Intent upgradeIntent = new Intent(mContext, WebViewUpgrade.class);
                                upgradeIntent.putExtra("UpgradeURl", Global.getBillingUrl(25, "PLUS"));
                                SharedPreferences settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                                String planType = settings.getString("planType", "FREE");

                                if (planType.equals("ACCOUNTANTFREE")) {
                                    upgradeIntent.putExtra("UpgradeURl", Global.getBillingUrl(25, "ACCOUNTANTPRO"));
                                    startActivity(upgradeIntent);
                                } else
                                    Global.showUpgradeDialog(getActivity(), "BASIC", "");
                            } else
                                Toast.makeText(getActivity(), getResources().getString(R.string.txt_errormsg_nointernet), Toast.LENGTH_LONG).show();
                        }
                    });

                    limitBuilder.setNegativeButton(getResources().getString(R.string.btn_no), null);
                    AlertDialog diag = limitBuilder.create();
                    diag.show();


                } else {
                    // Clearing Global.mBitmapHolder drops every cached path, category icons
                    // included, so they are looked up again on their next use.
                    Global.existingImage = true;
                    Global.mBitmapHolder.clear();



                    final Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);

                    photoPickerIntent.setType("image/*");
                    photoPickerIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    String path = null;
                    String fileType = "jpg";
                    if(mCurrentInboxItem != null)
                        path = mCurrentInboxItem.receiptUrl.trim();

                    if(path != null && !path.contains("null"))
                        fileType = path.substring(path.lastIndexOf('.') + 1);

                    // For a document or PDF receipt the user picks Image or PDF. Image also sets
                    // chooserType, and PDF only widens the MIME type.
                    if(fileType.equals("doc") || fileType.equals("DOC") || fileType.equals("DOCX") || fileType.equals("docx") || fileType.equals("pdf") || fileType.equals("PDF"))
                    {
                        AlertDialog.Builder takePhotoBuilder = new AlertDialog.Builder(getActivity());

                        takePhotoBuilder.setMessage("Please choose the file type you want to upload.");

                        takePhotoBuilder.setPositiveButton("Image",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        chooserType = "image";
                                        startActivityForResult(photoPickerIntent,
                                                2);
                                        FragmentViewContainer.mngfarg.deleteScanObject("");

                                    }
                                });

                        takePhotoBuilder.setNegativeButton("PDF",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        photoPickerIntent.setType("*/*");

                                        startActivityForResult(photoPickerIntent,
                                                2);
                                        FragmentViewContainer.mngfarg.deleteScanObject("");
                                    }
                                });
                        AlertDialog diag = takePhotoBuilder.create();
                        diag.show();

                    }
                    else {
                        // An existing image receipt asks whether to append. Yes downloads the
                        // image as the camera path does, then starts the picker.
                        if(path != null && !path.contains("null"))
                        {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("Do you want to append to already existing receipt");


                            builder.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    InbuildCamera.snapcount=0;
                                    AndroidCamera.snapcount=0;

                                    String path = mCurrentInboxItem.receiptUrl.trim();
                                    if (path != null && !path.contains("null") && !path.equals("")) {

                                        new AsyncTask<String, String, Void>() {
                                            ProgressDialog dialog = null;
                                            boolean mResponseStatus = false;
                                            String extention = "";
                                            String urlstr = "";
                                            String filepath = "";
                                            Bitmap bm = null;

                                            @Override
                                            protected void onPreExecute() {
                                                dialog = ProgressDialog.show(mContext, "", "Please wait", true);
                                                dialog.show();
                                                super.onPreExecute();
                                            }

                                            @Override
                                            protected Void doInBackground(String... params) {
                                                extention = params[0].substring(params[0].lastIndexOf('.') + 1);
                                                urlstr = params[0];
                                                filepath = Global.chkFileAvailability(params[0], "Receipts");
                                                if (filepath == null) {
                                                    try {
                                                        int i = urlstr.lastIndexOf('/');
                                                        String Path = urlstr.substring(i + 1);
                                                        String web = urlstr.substring(0, i + 1);

                                                        Path = Path.replaceAll(" ", "%20");
                                                        String p = web + Path;

                                                        URL url = new URL(p);
                                                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                                        conn.setReadTimeout(10000 /* milliseconds */);
                                                        conn.setConnectTimeout(10000 /* milliseconds */);

                                                        InputStream in = conn.getInputStream();


                                                        String fileName = "";
                                                        String fileExtension = "jpg";
                                                        fileName = params[0];
                                                        if (fileName != null && fileName.length() > 0 && fileName.lastIndexOf('.')!=-1)
                                                            fileExtension = fileName.substring(fileName.lastIndexOf('.')+1);
                                                        try {
                                                            if (fileName.lastIndexOf('/')!=-1)
                                                                fileName = fileName.substring(fileName.lastIndexOf('/')+1);

                                                            if (fileName.lastIndexOf('.')!=-1)
                                                                fileName = fileName.replace(fileName.substring(fileName.lastIndexOf('.')+1),"").replaceAll("[^a-zA-Z0-9-_]","").toLowerCase();
                                                            else fileName = fileName.replaceAll("[^a-zA-Z0-9-_]","").toLowerCase();
                                                        }catch (Exception e){e.printStackTrace();}
                                                        File directory = new File(Environment.getExternalStorageDirectory().toString()
                                                                + "/" + Global.APP_FOLDER + "/Receipts/");
                                                        directory.mkdirs();
                                                        File sd = new File(directory, fileName + "." + fileExtension);

                                                        FileOutputStream fos = new FileOutputStream(sd);

                                                        byte[] buffer = new byte[1024];
                                                        int len1 = 0;
                                                        while ((len1 = in.read(buffer)) != -1) {
                                                            fos.write(buffer, 0, len1);
                                                        }
                                                        fos.close();
                                                        in.close();
                                                        filepath = sd.getAbsolutePath();
                                                    } catch (Exception e) {

                                                        e.printStackTrace();
                                                        filepath = null;
                                                        File localImage = new File(params[0]);
                                                        if (localImage.exists())
                                                            filepath = params[0];
                                                    }
                                                }
                                                return null;
                                            }

                                            @Override
                                            protected void onPostExecute(Void result) {

                                                if (dialog != null)
                                                    dialog.dismiss();

                                                // The picker starts only while the fragment is
                                                // attached, since startActivityForResult throws on a
                                                // detached fragment.
                                                if (isAdded()) {

                                                    if ((filepath != null)) {
                                                        if (extention.equalsIgnoreCase("pdf") || extention.equalsIgnoreCase("doc") || extention.equalsIgnoreCase("docx")) {
                                                            startActivityForResult(
                                                                    photoPickerIntent,
                                                                    2);
                                                            FragmentViewContainer.mngfarg.deleteScanObject("");
                                                        } else {
                                                            try {

                                                                startActivityForResult(
                                                                        photoPickerIntent,
                                                                        2);
                                                                // A successful image download passes the local file
                                                                // to deleteScanObject; every other case passes an
                                                                // empty string.
                                                                FragmentViewContainer.mngfarg.deleteScanObject(filepath);

                                                            } catch (Exception e) {
                                                                startActivityForResult(
                                                                        photoPickerIntent,
                                                                        2);
                                                                FragmentViewContainer.mngfarg.deleteScanObject("");
                                                            }

                                                        }
                                                    } else {
                                                        startActivityForResult(
                                                                photoPickerIntent,
                                                                2);
                                                        FragmentViewContainer.mngfarg.deleteScanObject("");
                                                    }


                                                }

                                                super.onPostExecute(result);
                                            }
                                        }.execute(path);

                                    } else {
                                        startActivityForResult(
                                                photoPickerIntent, 2);
                                        FragmentViewContainer.mngfarg.deleteScanObject("");
                                    }
                                }
                            });

                            builder.setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                                    String option = settings.getString("filepickertype", "");

                                    // No: a saved "filepickertype" other than empty or "Always
                                    // Ask" picks the type at once. Otherwise the user is asked,
                                    // and this path does not store the answer.
                                    if (option != null && !option.equals("") && !option.equalsIgnoreCase("Always Ask")) {
                                        if (option.equalsIgnoreCase("image")) {
                                            startActivityForResult(
                                                    photoPickerIntent,
                                                    2);
                                            FragmentViewContainer.mngfarg.deleteScanObject("");

                                        } else if (option.equalsIgnoreCase("pdf")) {
                                            photoPickerIntent.setType("*/*");
                                            startActivityForResult(
                                                    photoPickerIntent,
                                                    2);
                                            FragmentViewContainer.mngfarg.deleteScanObject("");

                                        }
                                    } else {
                                        final View checkBox = View.inflate(mContext, R.layout.fileupload_typeask, null);

                                        CheckBox chk = (CheckBox) checkBox.findViewById(R.id.checkbox);
                                        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                if (isChecked) {
                                                    checkType = true;

                                                }
                                            }
                                        });


                                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                        alert.setView(checkBox);

                                        alert.setPositiveButton("Image", new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                chooserType = "image";
                                                startActivityForResult(photoPickerIntent,
                                                        2);
                                                FragmentViewContainer.mngfarg.deleteScanObject("");
                                            }
                                        });

                                        alert.setNegativeButton("PDF", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {

                                                chooserType = "pdf";
                                                photoPickerIntent.setType("*/*");
                                                startActivityForResult(
                                                        photoPickerIntent,
                                                        2);
                                                FragmentViewContainer.mngfarg.deleteScanObject("");

                                            }
                                        });

                                        alert.create().show();


                                    }

                                }
                            });

                            AlertDialog diag = builder.create();
                            diag.show();
                        }
                        else {


                            // No receipt image yet: the same stored preference applies, and here
                            // the answer is saved once the checkbox has been checked.
                            final SharedPreferences settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                            String option = settings.getString("filepickertype", "");

                            if (option!=null && !option.equals("") && !option.equalsIgnoreCase("Always Ask")){
                                if (option.equalsIgnoreCase("image")) {
                                    startActivityForResult(
                                            photoPickerIntent,
                                            2);
                                    FragmentViewContainer.mngfarg.deleteScanObject("");

                                } else if (option.equalsIgnoreCase("pdf")) {
                                    photoPickerIntent.setType("*/*");
                                    startActivityForResult(
                                            photoPickerIntent,
                                            2);
                                    FragmentViewContainer.mngfarg.deleteScanObject("");

                                }
                                return;
                            }else {
                                final View checkBox = View.inflate(mContext, R.layout.fileupload_typeask, null);

                                CheckBox chk = (CheckBox) checkBox.findViewById(R.id.checkbox);
                                chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        if (isChecked) {
                                            checkType = true;

                                        }
                                    }
                                });


                                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                alert.setView(checkBox);

                                alert.setPositiveButton("Image", new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        if (checkType){
                                            upload_option = "image";

                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putString("filepickertype",upload_option);
                                            editor.commit();
                                        }
                                        chooserType = "image";
                                        startActivityForResult(photoPickerIntent,
                                                2);
                                        FragmentViewContainer.mngfarg.deleteScanObject("");
                                    }
                                });

                                alert.setNegativeButton("PDF", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        if (checkType){
                                            upload_option = "pdf";

                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putString("filepickertype",upload_option);
                                            editor.commit();
                                        }
                                        photoPickerIntent.setType("*/*");
                                        startActivityForResult(
                                                photoPickerIntent,
                                                2);
                                        FragmentViewContainer.mngfarg.deleteScanObject("");

                                    }
                                });

                                alert.create().show();


                            }

                        }
                    }

                    // Set on each tap that passes the limit check, even before a file is picked.
                    data = "get";
                }
            }
        });
    }

    /**
     * Shows the given file in imageView5, or the PDF icon, and makes it open full screen on tap.
     * After an OCR edit it copies the recognised retailer, category, total, tax and date into the
     * form, then clears the OCR flags. A null or empty path changes nothing.
     */
    public void setReceiptImage(String receiptImagePath) {
        try {
            this.receiptImagePath = receiptImagePath;
            if (this.receiptImagePath != null && !this.receiptImagePath.equals("")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at full 32-bit colour.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                ((LinearLayout) container.findViewById(R.id.add_receipt_image)).setVisibility(View.GONE);
                ((LinearLayout) container.findViewById(R.id.image_display)).setVisibility(View.VISIBLE);
                ((ImageView) container.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(new File(this.receiptImagePath).getAbsolutePath(), options));
                try {
                    // A ".pdf" ending replaces the decoded bitmap with the PDF icon. A path
                    // without a dot makes substring throw, which the catch handles.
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
                        if (ReceiptDetail.this.receiptImagePath != null && !ReceiptDetail.this.receiptImagePath.equals("")) {
                            intent.putExtra("receiptImagePath", ReceiptDetail.this.receiptImagePath);
                        }
                        startActivity(intent);
                    }
                });

                // OCR values apply only when both ScanAndUpload.isEditImg and CropImage.isOcrUsed
                // are set.
                if (ScanAndUpload.isEditImg && CropImage.isOcrUsed) {

                    ((AutoCompleteTextView) container.findViewById(R.id.textView2)).setText(ScanAndUpload.ocredRetailer);

                    try {
                        // The recognised category goes into the main fields and every item row,
                        // the same way retailer autocompletion applies one.
                        String str_Category = CropImage.str_Category;
                        String str_CategoryId = CropImage.str_CategoryId;
                        String str_categoryURL = CropImage.str_categoryURL;
                        if (container.findViewById(R.id.category) != null) {
                            if (mCurrentInboxItem == null)
                                enableTips(str_Category, container);
                            ((TextView) container.findViewById(R.id.category)).setText(str_Category);
                            ((TextView) container.findViewById(R.id.categoryid)).setText(str_CategoryId);
                            ((TextView) container.findViewById(R.id.categoryURL)).setText(str_categoryURL);

                            LinearLayout tablerow_layout = (LinearLayout) container.findViewById(R.id.tablerlayout);
                            if (tablerow_layout != null) {
                                for (int count = 1; count <= tablerow_layout.getChildCount() - 2; count++) {
                                    if ((TextView) tablerow_layout.getChildAt(count).findViewById(R.id.categoryedittextintable) != null) {
                                        ((TextView) tablerow_layout.getChildAt(count).findViewById(R.id.categoryedittextintable)).setText(str_Category);
                                        ((TextView) tablerow_layout.getChildAt(count).findViewById(R.id.categoryedittextintableID)).setText(str_CategoryId);
                                        ((TextView) tablerow_layout.getChildAt(count).findViewById(R.id.categoryedittextintableURL)).setText(str_categoryURL);
                                    }
                                }
                            }
                        }
                        if (container.findViewById(R.id.categoryedittextintable) != null) {
                            ((TextView) container.findViewById(R.id.categoryedittextintable)).setText(str_Category);
                            ((TextView) container.findViewById(R.id.categoryedittextintableID)).setText(str_CategoryId);
                            ((TextView) container.findViewById(R.id.categoryedittextintableURL)).setText(str_categoryURL);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ((EditText) container.findViewById(R.id.textView9)).setText(ScanAndUpload.ocredTotal);

                    // Paid users get tax "0" or "0.0" shown as "0.00" with the tax row flashing.
                    // The date is parsed with "kk" hours (1 to 24), and the month label uses
                    // "EEE", which gives "Thu" where the day array gives "Thur".
                    if (CropImage.isPaidUser) {
                        if (ScanAndUpload.ocredTax.equals("0") || ScanAndUpload.ocredTax.equals("0.0")) {
                            ScanAndUpload.ocredTax = "0.00";
                        }
                        ((EditText) container.findViewById(R.id.textView8)).setText(ScanAndUpload.ocredTax);
                        animateText((LinearLayout) container.findViewById(R.id.ln_tax));

                        if (CropImage.str_date != null && !CropImage.str_date.equals("")) {
                            SimpleDateFormat sdfx = new SimpleDateFormat("dd-MMM-yyyy kk:mm:ss", Locale.US);
                            Date date = sdfx.parse(CropImage.str_date);

                            sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
                            d = sdf.format(date);
                            calender = Calendar.getInstance();
                            calender.setTime(date);

                            ((TextView) container.findViewById(R.id.monthname)).setText(d);
                            Date.setText(dfDate.format(date));
                        }
                    } else {
                        // Other users take the crop screen's date in CropImage.selectedDateformat.
                        // A ParseException jumps to the outer catch, which also skips the flag
                        // reset below.
                        SimpleDateFormat sdfx = new SimpleDateFormat(CropImage.selectedDateformat, Locale.US);
                        Date date = sdfx.parse(ReceiptDetailCrop.date);
                        sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
                        d = sdf.format(date);
                        calender = Calendar.getInstance();
                        calender.setTime(date);

                        String days[] = new String[]{"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};
                        day = days[calender.get(Calendar.DAY_OF_WEEK) - 1];
                        ((TextView) container.findViewById(R.id.monthname)).setText(day + ", " + d);
                        Date.setText(dfDate.format(date));
                    }
                }
                // Clearing the flags stops a later call from applying the same OCR values again.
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
     * Opens the URL and reads the body one character at a time with the platform default charset,
     * echoing each character to standard output. The text is returned through the result field,
     * and the connection is disconnected in every case.
     */
    public String getJson(final String spcUrl) throws ClientProtocolException, IOException {
        HttpURLConnection httpclient = null;
        try {
            try {
                httpclient = (HttpURLConnection) new URL(spcUrl).openConnection();
                InputStream inputStream = httpclient.getInputStream();

                InputStreamReader isr = new InputStreamReader(inputStream);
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
     * Asks the converter service for the rate from orgcurr to newcurr and returns the value stored
     * under the key orgcurr_newcurr. For "EUR" to "USD" it sends q=EUR_USD and reads the "EUR_USD"
     * member. It returns null when the reply is empty or lacks that key.
     */
    public String currencyconvert(String orgcurr, String newcurr) {
        String json = null;
        String price = null;

        try {
            json = getJson(Global.converterUrl() + "?apiKey=&q=" + orgcurr + "_" + newcurr + "&compact=ultra&apiKey=" + String.format(getResources().getString(R.string.currency_convertor_api_key)));
            if (json != null && !json.equals("")) {
                JSONObject jObject;
                try {
                    jObject = new JSONObject(json);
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

    /**
     * Flashes the given view's background between incbg and green_light. With 500 ms per run, 3
     * repeats and REVERSE mode, four runs take 2 seconds and end on incbg.
     */
    private void animateText(final Object obj) {
        ValueAnimator colorAnim = ObjectAnimator.ofInt(obj, "backgroundColor", new int[]{getResources().getColor(R.color.incbg), getResources().getColor(R.color.green_light)});
        colorAnim.setDuration(500);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setRepeatCount(3);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.start();
    }


    /**
     * Checks retailer, total, date, tax and notes. It sets errors on their TextInputLayouts and
     * puts the summary into error_message as a red hint while that view stays hidden; a future
     * date on a lower plan opens an upgrade prompt.
     */
    public void showErrorView() {
        String strretailer = ((EditText) container.findViewById(R.id.textView2)).getText().toString();
        String strtotal = ((EditText) container.findViewById(R.id.textView9)).getText().toString();
        String strtax = ((EditText) container.findViewById(R.id.textView8)).getText().toString();
        String strnotes = ((EditText) container.findViewById(R.id.textView3)).getText().toString();
        strnotes = strnotes.replace('"', '\'');

        Pattern retailerpattern = Pattern.compile("^[a-zA-Z0-9.'_&\\-\\s]*$");
        // Optional minus, up to 20 digits, then optionally a dot and up to 2 decimals: "-12.5"
        // passes, "12.345" fails, and "" and "." also pass.
        Pattern pattern = Pattern.compile("^(\\-)?\\d{0,20}(\\.\\d{0,2})?$");

        String message = "";
        // The offline note is used once; the flag is cleared on each call.
        if (CropImage.isOffline)
            message = "OCR extraction not available in offline mode. ";
        CropImage.isOffline = false;
        if (((EditText) container.findViewById(R.id.textView2)).getText().toString().equals("")) {
            if (message.equals(""))
                message = message + getResources().getString(R.string.error_msg_please) + getResources().getString(R.string.enter_retailer);
            else
                message = message + getResources().getString(R.string.error_msg_please) + getResources().getString(R.string.enter_retailer);
            ((TextInputLayout) container.findViewById(R.id.Input_layout_txt_retailer)).setError("Please Enter retailer");
        } else if (!retailerpattern.matcher(strretailer).matches()) {
            // A bad retailer name replaces any text already collected, such as the offline note,
            // instead of appending to it.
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

            // Both dates go through dfDate, so "now" loses its milliseconds and the receipt counts
            // as future only when it is at least one second later.
            receiptDate1 = dfDate.parse(((TextView) container.findViewById(R.id.date)).getText().toString());
            receiptDate2 = dfDate.parse(dfDate.format(Calendar.getInstance().getTime()));

            // Future receipt dates are only allowed on paid plans
            if (receiptDate1.compareTo(receiptDate2) > 0) {
                {
                    final Context context = container.getContext();
                    SharedPreferences sp = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                    String strplan = sp.getString("planType", "FREE");
                    // Future dates are blocked for FREE, BASIC, BUSINESSFREE, BUSINESSBASIC and
                    // ACCOUNTANTFREE, and the upgrade names depend on the role. This only opens a
                    // prompt; no field error is set.
                    if (strplan.equals("FREE") ||
                            strplan.equals("BASIC") || strplan.equals("BUSINESSFREE") || strplan.equals("BUSINESSBASIC") || strplan.equals("ACCOUNTANTFREE")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        String RoleName = sp.getString("RoleName", "");
                        String plan1 = "PLUS / PRO";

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

        // Tax uses the amount pattern, so an empty tax passes.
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
        // Notes over 500 characters get an error.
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

    /*
     * Receipt detail fragment: builds the receipt JSON payload, wires the retailer autocompletion
     * and recurring picker, and handles Google Drive sign-in and the related permission callbacks.
     */

    public JSONObject getBasicReceiptJson() {
         SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // One trailing comma is removed and the other commas become dots: "1,5," becomes "1.5",
        // and an empty tax becomes "0.00".
        String tax = ((EditText) container.findViewById(R.id.textView8)).getText().toString().trim();
        tax = StringUtils.removeEnd(tax, ",");
        tax = tax.replace(",", ".");

        if (tax.equals("")) {
            tax = "0.00";
        }
        // Total is cleaned the same way, but an empty total stays empty. Double.valueOf then
        // throws below, the catch sends "0.0", and "recurring" is left out of the object.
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
                // The label is mapped back to stored names, "Reviewed" to "Review" and
                // "PendingApproval" to "Pending", and written into the current item too.
                mCurrentInboxItem.receiptStatus = ((TextView) container.findViewById(R.id.status_value)).getText().toString();
                if (mCurrentInboxItem.receiptStatus.startsWith("Review"))
                    mCurrentInboxItem.receiptStatus = "Review";
                else if (mCurrentInboxItem.receiptStatus.startsWith("Pending"))
                    mCurrentInboxItem.receiptStatus = "Pending";
                basicReceiptDataObject.put("receiptStatus", mCurrentInboxItem.receiptStatus);
            } else {
                // New receipts from employees start as "Review", and from everyone else as
                // "Approved".
                if (role.equals("") || !role.equals("EMPLOYEE")) {
                    basicReceiptDataObject.put("receiptStatus", "Approved");
                } else
                    basicReceiptDataObject.put("receiptStatus", "Review");
            }


            String account = ((TextView) container.findViewById(R.id.account)).getText().toString();
            try {
                // Sent as table,name:id, for example the table name, then ",Personal:", then the
                // id for an account named "Personal". If the lookup throws, the item's saved type
                // or the default account setting is sent instead.
                basicReceiptDataObject.put("accountType", Global.getAccTableName(account) + "," + account + ":" + Global.getAccTypeId(account));
            } catch (Exception e) {
                if (mCurrentInboxItem != null)
                    basicReceiptDataObject.put("accountType", mCurrentInboxItem.accounttype);
                else
                    basicReceiptDataObject.put("accountType", mSharedPreferences.getString("Default Business or Travel Account", "Personal"));
            }

            basicReceiptDataObject.put("currency", "" + ((TextView) container.findViewById(R.id.currency)).getText().toString());
            String notes = ((EditText) container.findViewById(R.id.textView3)).getText().toString();

            // Double quotes in notes become single quotes.
            basicReceiptDataObject.put("notes", notes.replace('"', '\''));
            // A newly picked image wins. Otherwise the saved receipt URL is sent and an upload to
            // the chosen backup starts in the background; receiptimageSDcardpath is set either way
            // for ServerCall.
            if (receiptImagePath != null && !receiptImagePath.equals("")) {
                basicReceiptDataObject.put("receiptUrl", receiptImagePath);
                receiptimageSDcardpath = receiptImagePath;
            } else {
                if (mCurrentInboxItem != null && !mCurrentInboxItem.receiptUrl.trim().equals("")) {
                    basicReceiptDataObject.put("receiptUrl", mCurrentInboxItem.receiptUrl);
                    receiptimageSDcardpath = mCurrentInboxItem.receiptUrl;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences sharedPref = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                            boolean isallow = false;
                            // Upload is allowed for PLUS or PRO plans whose backup is Dropbox or
                            // Google Drive, with an unset value read as Dropbox. On FREE plans the
                            // static toggle allows it and is cleared here, before the connection
                            // check below.
                            if ((sharedPref.getString("planType", "FREE").contains("PLUS") || sharedPref.getString("planType", "FREE").contains("PRO")) && (sharedPref.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox") || sharedPref.getString("Auto BackUp", "Google Drive").toLowerCase().equals("google drive"))) {
                                isallow = true;
                            } else if (sharedPref.getString("planType", "FREE").contains("FREE") && freeuserselectedautobackup) {
                                freeuserselectedautobackup = false;
                                isallow = true;
                            }
                            if (!Global.dc.isConnectingToInternet()) {
                                return; // stop here, no upload when offline
                            }
                            // Needs a Dropbox login or a Drive account name and a non-empty URL;
                            // the stored choice, ignoring case, picks Dropbox or Drive.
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
            // An existing receipt keeps its stored position with isgpsprogress "false". A new one
            // turns on location updates and sends the listener's current values with isgpsprogress
            // "true".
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
                // The label is parsed with dfDate and sent in GMT using 24-hour "kk" time.
                // "09:30:00 PM" at UTC+2 becomes "19:30:00", and the hour after midnight prints as
                // 24.
                String date = ((TextView) container.findViewById(R.id.date)).getText().toString().trim();
                Date mDate = dfDate.parse(date);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy kk:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
                date = sdf.format(mDate);
                basicReceiptDataObject.put("receiptDate", date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                // Tips are sent only when the tips row is visible and filled in, with two
                // decimals; text that is not a number is left out.
                if (((LinearLayout) container.findViewById(R.id.tipsview)).getVisibility()

                        == View.VISIBLE) {
                    String tips = ((EditText) container.findViewById(R.id.tips)).getText().toString();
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
                // Tax goes out with two decimals in US format, or "0.0" when it does not parse.
                basicReceiptDataObject.put("tax", "" + String.format(Locale.US, "%.2f", Double.valueOf(tax)));
            } catch (Exception e) {
                basicReceiptDataObject.put("tax", "" + String.valueOf(Double.valueOf(0)));
            }
            try {
                String defCurrency = mSharedPreferences.getString("Default Currency", "USD");
                String currentCurrency = ((TextView) container.findViewById(R.id.currency)).getText().toString();
                if (Global.dc.isConnectingToInternet()) {
                    if (mSharedPreferences.getBoolean("isautoexchangeenable", true)) {
                        // Both online branches and the offline branch give two decimals.
                        basicReceiptDataObject.put("total", "" + String.format(Locale.US, "%.2f", Double.valueOf(total)));
                        basicReceiptDataObject.put("currency", "" + ((TextView) container.findViewById(R.id.currency)).getText().toString());
                    } else {
                        basicReceiptDataObject.put("total", "" + String.format(Locale.US, "%.2f", Double.valueOf(total)));
                        basicReceiptDataObject.put("currency", "" + ((TextView) container.findViewById(R.id.currency)).getText().toString());
                    }

                } else {
                    basicReceiptDataObject.put("total", "" + String.format(Locale.US, "%.2f", Double.valueOf(total)));
                    basicReceiptDataObject.put("currency", "" + ((TextView) container.findViewById(R.id.currency)).getText().toString());
                }
                // The label "Recurring (None)" is sent as "None"; other labels are sent as shown,
                // such as "Weekly".
                String recurring = ((TextView) container.findViewById(R.id.txt_recurring)).getText().toString();
                if (recurring != null && !recurring.equals("") && recurring.equalsIgnoreCase("Recurring (None)"))
                    basicReceiptDataObject.put("recurring", "None");
                else
                    basicReceiptDataObject.put("recurring", recurring);


            } catch (Exception e) {
                basicReceiptDataObject.put("total", "" + String.valueOf(Double.valueOf(0)));
                basicReceiptDataObject.put("currency", "" + ((TextView) container.findViewById(R.id.currency)).getText().toString());
            }

            // The retailer is trimmed and double quotes become single quotes.
            basicReceiptDataObject.put("retailer", ((AutoCompleteTextView) container.findViewById(R.id.textView2)).getText().toString().trim().replace('"', '\''));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return basicReceiptDataObject;
    }

    /**
     * On each focus gain, offers retailer names as suggestions. Picking one also sets the category
     * linked to that retailer while autoUpdateCategory is still true.
     */
    public void setRetailerAutoCompletion(final Context mContext) {
        final AutoCompleteTextView retailerTxtBox = ((AutoCompleteTextView) container.findViewById(R.id.textView2));
        retailerTxtBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The retailer list loads once from the cached response of call 3, when
                    // Global.RetailerLogoHolder is still null.
                    if (Global.RetailerLogoHolder == null) {
                        try {
                            String retailerInfo = Global.readFile("cache", "callindex3");
                            Global.globalObj.setRetailerLogoInfo(retailerInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Suggestions are the keys of Global.RetailerLogoHolder, and the adapter is
                // rebuilt on every focus gain.
                if (hasFocus && Global.RetailerLogoHolder != null) {
                    Object[] arr = Global.RetailerLogoHolder.keySet().toArray();

                    String[] tempStrArr = new String[arr.length];
                    List<Object> mCategoryHolderlist = Arrays.asList(arr);

                    tempStrArr = mCategoryHolderlist.toArray(new String[mCategoryHolderlist.size()]);

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.singlecategory_text, R.id.item, tempStrArr);
                    final AutoCompleteTextView textView = ((AutoCompleteTextView) container.findViewById(R.id.textView2));
                    textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The trimmed field text is the key into Global.retailerWithCategory,
                            // a JSON object whose entries carry value, id and iconURL.
                            String firstWord = ((AutoCompleteTextView) container.findViewById(R.id.textView2)).getText().toString().trim();
                            if (Global.retailerWithCategory != null) {

                                if (Global.retailerWithCategory.has(firstWord)) {


                                    if (autoUpdateCategory) {
                                        try {
                                            String category;
                                            String categoryId;
                                            String categoryURL;
                                            JSONObject catObj = Global.retailerWithCategory.getJSONObject(firstWord);
                                            category = catObj.getString("value");
                                            categoryId = catObj.getString("id");
                                            categoryURL = catObj.getString("iconURL");

                                            // The category goes into the main fields and every
                                            // item row, and tips are shown or hidden for a new
                                            // receipt.
                                            if (container.findViewById(R.id.category) != null) {
                                                if (mCurrentInboxItem == null)
                                                    enableTips(category, container);
                                                (((TextView) container.findViewById(R.id.category))).setText(category);
                                                (((TextView) container.findViewById(R.id.categoryid))).setText(categoryId);
                                                (((TextView) container.findViewById(R.id.categoryURL))).setText(categoryURL);
                                                LinearLayout mTablerlayout = (LinearLayout) container.findViewById(R.id.tablerlayout);
                                                if (mTablerlayout != null) {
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

    /**
     * Attaches a single-choice dialog for None, Weekly, Biweekly or Monthly to the recurring row.
     */
    public void showRecurringAlert(final Context mContext) {
        LinearLayout recurring_Ln_layout = (LinearLayout) container.findViewById(R.id.recurring_Ln_layout);
        recurring_Ln_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] recurringitems = new String[]{"None", "Weekly", "Biweekly", "Monthly"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Recurring");
                String strrecurring = ((TextView) container.findViewById(R.id.txt_recurring)).getText().toString();
                // An empty label or "Recurring (None)" preselects "None".
                if (strrecurring.equalsIgnoreCase("") || strrecurring.equalsIgnoreCase("Recurring (None)"))
                    strrecurring = "None";
                builder.setSingleChoiceItems(recurringitems, Arrays.asList(recurringitems).indexOf(strrecurring),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String value = recurringitems[which];
                                // "None" is shown as "Recurring (None)"; getBasicReceiptJson turns
                                // it back into "None".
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

        // EasyPermissions calls the grant or denial callback and, when every permission is
        // granted, reruns the method annotated with the matching request code.
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, ReceiptDetail.this);
    }

    // after read GET_ACCOUNTS permission granted to save the file into drive
    @AfterPermissionGranted(122)
    private void autoSaveTask() {
        // From API 23 GET_ACCOUNTS is a runtime permission: with it the backup is set up at once,
        // and without it the request uses code 122 so that a grant reruns this method. Older
        // versions set it up directly.
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= 23) {
            String[] perms = new String[]{android.Manifest.permission.GET_ACCOUNTS};
            if (EasyPermissions.hasPermissions(getContext(), perms)) {
                Google_Drive_Save();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_goole_stroge),
                        122, perms);
            }
        } else
            Google_Drive_Save();
    }

    /**
     * Builds a sign-in request for the email and the drive.file scope. The activity starts it, so
     * its result reaches the activity's onActivityResult under REQUEST_CODE_SIGN_IN.
     */
    private void requestSignIn(Context mContext) {
        Log.d("all is well", "Requesting sign-in");

        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(mContext, signInOptions);

        getActivity().startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Handles the {@code result} of a completed sign-in activity initiated from {@link
     * #requestSignIn(Context)}.
     */
    public void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {

                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                            "Settings", Context.MODE_PRIVATE).edit();
                    // The email is stored as GoogleDriveID, which Google_Drive_Save and the Drive
                    // icon handler read.
                    editor.putString("GoogleDriveID", "" + googleAccount.getEmail());
                    editor.commit();
                    DriveActivity.accountName = googleAccount.getEmail();
                    // Builds an OAuth credential with exponential back-off for the signed-in
                    // account and keeps the Drive client in DriveActivity.service.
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
     * Rebuilds the Drive client from the last signed-in account without any sign-in screen, then
     * sets up the backup. Nothing happens when no account has signed in.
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
        // Runs for any granted request code.
        Google_Drive_Save();
        Toast.makeText(getActivity(), "save google driver", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A denial turns the Drive icon off and stores "None" as the backup choice.
        Toast.makeText(getActivity(), "Unable to save into google Drive.Please go to setting enable permission", Toast.LENGTH_SHORT).show();
        ImageView gdrive = (ImageView) container.findViewById(R.id.gdrive);
        gdrive.setImageDrawable(getResources().getDrawable(R.drawable.drive_unselected));
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("Auto BackUp", "None");
        editor.commit();
    }

    /*
     * Receipt detail screen, including Google Drive backup settings, upgrade
     * prompts, the helper that builds a Drive service, and the guided tour that
     * disables and restores the screen controls.
     */

        public void Google_Drive_Save()
        {
                SharedPreferences settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                // The account name comes from the stored GoogleDriveID.
                DriveActivity.accountName = settings.getString("GoogleDriveID", "");
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
                // Nothing happens unless a Google account has signed in before.
                if (account != null) {
                    DriveActivity.googleSignInAccount = account;
                    // The credential is limited to the drive.file scope and retries with
                    // exponential back-off.
                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                            getActivity(), Collections.singleton(DriveScopes.DRIVE_FILE))
                            .setBackOff(new ExponentialBackOff());
                    credential.setSelectedAccount(account.getAccount());

                    DriveActivity.service = new com.google.api.services.drive.Drive.Builder(
                            AndroidHttp.newCompatibleTransport(),
                            new GsonFactory(),
                            credential)
                            .setApplicationName("Numreceipt")
                            .build();

                    DriveActivity.accountName = settings.getString("GoogleDriveID", "");
                    // With a stored Drive account, a choice of "None", "Dropbox" or no value
                    // becomes "Google Drive", as does "Google Drive" itself, and any other value
                    // becomes "None". Because setAutoUploadlert calls this on each run, a
                    // signed-in user's "Dropbox" choice turns into "Google Drive" there.
                    if (!DriveActivity.accountName.equals("")) {
                        if (settings.getString("Auto BackUp", "None").toLowerCase().equals("none")
                                || settings.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox")) {
                            ((ImageView)container.findViewById(R.id.gdrive)).setImageDrawable(getResources().getDrawable(R.drawable.manual_drive));
                            ((ImageView)container.findViewById(R.id.dropbox)).setImageDrawable(getResources().getDrawable(R.drawable.drop_manual));
                            SharedPreferences.Editor edi=settings.edit();
                            edi.putString("Auto BackUp","Google Drive");
                            edi.commit();
                        }
                        else if (settings.getString("Auto BackUp", "Google Drive").toLowerCase().equals("google drive") ) {
                            ((ImageView)container.findViewById(R.id.dropbox)).setImageDrawable(getResources().getDrawable(R.drawable.drop_manual));
                            ((ImageView)container.findViewById(R.id.gdrive)).setImageDrawable(getResources().getDrawable(R.drawable.manual_drive));
                            SharedPreferences.Editor edi=settings.edit();
                            edi.putString("Auto BackUp","Google Drive");
                            edi.commit();
                        }
                        else {
                            ((ImageView)container.findViewById(R.id.gdrive)).setImageDrawable(getResources().getDrawable(R.drawable.drive_unselected));
                            SharedPreferences.Editor edi=settings.edit();
                            edi.putString("Auto BackUp","None");
                            edi.commit();
                        }
                    }
                }

        }

    /**
     * On FREE, BASIC, BUSINESSFREE, BUSINESSBASIC or ACCOUNTANTFREE, offers an upgrade for Drive
     * backup, naming the plans that fit the role. Other plans see nothing.
     */
    private void  Google_Drive_Alter_Upgrade()
    {
        final Context context = container.getContext();
        SharedPreferences settings= context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String Planstatus=settings.getString("planType","FREE");
        if(Planstatus.equals("FREE")||Planstatus.equals("BASIC")||Planstatus.equals("BUSINESSFREE")||Planstatus.equals("BUSINESSBASIC")||Planstatus.equals("ACCOUNTANTFREE")){
            AlertDialog.Builder builder= new AlertDialog.Builder(context);
            String role= settings.getString("RoleName","");
            String upgradetitle="PLUS / PRO";
            if(role.equals("BUSINESSOWNER"))
                upgradetitle="BUSINESSPLUS / BUSINESSPRO";
            else if(role.equals("ACCOUNTANT"))
                upgradetitle="ACCOUNTANTPRO";
            builder.setMessage("Google drive backup is allowed only for "+upgradetitle+" users. Do you want to upgrade?");
            builder.setNegativeButton("No", null);
            builder.setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Global.showUpgradeDialog(context, "BASIC", "");
                }
            });
            AlertDialog alert1 = builder.create();
            alert1.show();
        }
    }


    /**
     * Rebuilds the Drive client from the last signed-in account. Drive stays the backup only with
     * GET_ACCOUNTS granted and "google drive" stored; otherwise any choice other than Dropbox
     * becomes "None".
     */
    private void Google_Drive_Auto_Upload()
    {

        SharedPreferences settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        DriveActivity.accountName=settings.getString("GoogleDriveID","");
        if(DriveActivity.accountName!=null)
        {
            GoogleSignInAccount account= GoogleSignIn.getLastSignedInAccount(getActivity());
            if(account!=null)
            {
                DriveActivity.googleSignInAccount=account;
                 DriveActivity.accountName=account.getEmail();
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                        getActivity(), Collections.singleton(DriveScopes.DRIVE_FILE))
                        .setBackOff(new ExponentialBackOff());
                credential.setSelectedAccount(account.getAccount());

                DriveActivity.service = new com.google.api.services.drive.Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
                        .setApplicationName("Numreceipt")
                        .build();

                // A stored "Google Drive" without GET_ACCOUNTS becomes "None".
                if (!DriveActivity.accountName.equals("")) {
                    if (EasyPermissions.hasPermissions(
                            getContext(), Manifest.permission.GET_ACCOUNTS)&&
                            settings.getString("Auto BackUp", "None").toLowerCase().equals("google drive") && !DriveActivity.accountName.equals("")) {
                        ((ImageView)container.findViewById(R.id.gdrive)).setImageDrawable(getResources().getDrawable(R.drawable.manual_drive));
                        ((ImageView)container.findViewById(R.id.dropbox)).setImageDrawable(getResources().getDrawable(R.drawable.drop_manual));
                        SharedPreferences.Editor edi=settings.edit();
                        edi.putString("Auto BackUp","Google Drive");
                        edi.commit();

                    } else if (!settings.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox")) {
                        SharedPreferences.Editor edi=settings.edit();
                        edi.putString("Auto BackUp","None");
                        edi.commit();
                    }

                }
            }
        }
    }


    /**
     * Builds a Drive client for the given credential with the Android HTTP transport and Gson;
     * unlike the other builders here it sets no application name.
     */
    public Drive getDriveService(GoogleAccountCredential credential) {

        return new com.google.api.services.drive.Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                credential)
                .build();
    }

    public void setOnclickForMoreLess()
    {

    }

    /**
     * Disables the screen's fields and buttons and, when the "receiptT" setting is true or unset,
     * runs a five-step tour over the image picker, camera, retailer, total and save button. The
     * last prompt's state listener turns the controls back on and gives the category row its
     * listener again.
     */
    public void MaterialDesignTap()
    {
        ((FragmentViewContainer)getActivity()).setDrawerEnabledLock(false);
        ((LinearLayout)container.findViewById(R.id.account_button)).setEnabled(false);
        ((LinearLayout)container.findViewById(R.id.currency_value)).setEnabled(false);
        ((LinearLayout)container.findViewById(R.id.payment_button)).setEnabled(false);
        ((ImageView)container.findViewById(R.id.dropbox)).setEnabled(false);
        ((ImageView)container.findViewById(R.id.gdrive)).setEnabled(false);
        ((ImageView) container.findViewById(R.id.imageView4)).setEnabled(false);
        ((ImageView)container.findViewById(R.id.open_camera)).setEnabled(false);
        ((EditText)container.findViewById(R.id.textView9)).setEnabled(false);
        ((EditText)container.findViewById(R.id.textView8)).setEnabled(false);
        ((EditText)container.findViewById(R.id.textView3)).setEnabled(false);
        ((LinearLayout)container.findViewById(R.id.account_button)).setClickable(false);
        ((LinearLayout)container.findViewById(R.id.currency_value)).setClickable(false);
        ((LinearLayout)container.findViewById(R.id.payment_button)).setClickable(false);
        ((ImageView)container.findViewById(R.id.dropbox)).setClickable(false);
        ((ImageView)container.findViewById(R.id.gdrive)).setClickable(false);
        ((ImageView) container.findViewById(R.id.open_camera)).setClickable(false);
        ((ImageView) container.findViewById(R.id.imageView4)).setClickable(false);
        ((TextView) container.findViewById(R.id.more_option)).setClickable(false);
        ((EditText)container.findViewById(R.id.textView9)).setClickable(false);
        ((EditText)container.findViewById(R.id.textView8)).setClickable(false);
        ((EditText)container.findViewById(R.id.textView8)).setEnabled(false);
        ((LinearLayout)container.findViewById(R.id.tablerlayout)).setFocusable(false);
        ((LinearLayout)container.findViewById(R.id.tablerlayout)).setFocusableInTouchMode(false);
        ((LinearLayout)container.findViewById(R.id.tablerlayout)).setClickable(false);
        ((EditText)container.findViewById(R.id.textView2)).setFocusable(false);
        ((EditText)container.findViewById(R.id.textView9)).setCursorVisible(false);
        ((EditText)container.findViewById(R.id.textView9)).setFocusableInTouchMode(false);
        ((EditText)container.findViewById(R.id.textView9)).setFocusable(false);
        ((EditText)container.findViewById(R.id.textView8)).setCursorVisible(false);
        ((EditText)container.findViewById(R.id.textView8)).setFocusableInTouchMode(false);
        ((EditText)container.findViewById(R.id.textView8)).setFocusable(false);
        ((EditText)container.findViewById(R.id.textView3)).setCursorVisible(false);
        ((EditText)container.findViewById(R.id.textView3)).setFocusableInTouchMode(false);
        ((EditText)container.findViewById(R.id.textView3)).setFocusable(false);
        // The save button is looked up in the activity, not in the container.
        View saveButton=(View)getActivity().findViewById(R.id.save);
        SharedPreferences settings= getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        boolean d= settings.getBoolean("receiptT", true);
        if(d) {
            // Each prompt is added with 4000 ms, and the sequence moves on prompt by prompt.
            materialTapTargetSequence = new MaterialTapTargetSequence()
                    .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                            .setTarget(container.findViewById(R.id.imageView4))
                            .setPrimaryText("Pick Photo/Pdf from storage")
                            .setSecondaryText("Upload your Receipt Photo/Pdf from Internal storage.")
                            .setFocalPadding(R.dimen.dp40)
                            .create(), 4000)
                    .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                            .setTarget(container.findViewById(R.id.open_camera))
                            .setPrimaryText("Camera")
                            .setSecondaryText("Click and take picture of your first receipt.")
                            .setFocalPadding(R.dimen.dp40)
                            .create(), 4000)
                    .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                            .setTarget(container.findViewById(R.id.textView2))

                            .setPromptFocal(new RectanglePromptFocal())
                            .setAnimationInterpolator(new FastOutSlowInInterpolator())
                            .setPrimaryText("Enter the Retailer ")
                            .setSecondaryText("Enter the name of the Retailer")
                            .setFocalPadding(R.dimen.dp40)
                            .create(), 4000)
                    .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                            .setTarget(container.findViewById(R.id.textView8))
                            .setPromptFocal(new RectanglePromptFocal())
                            .setAnimationInterpolator(new FastOutSlowInInterpolator())
                            .setPrimaryText("Enter the Total ")
                            .setSecondaryText("Enter the Total ")
                            .setFocalPadding(R.dimen.dp40)
                            .create(), 4000)
                    .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                            .setTarget(saveButton)
                            .setPrimaryText("Save")
                            .setSecondaryText("Click Save button, once all expense details are added.")
                            .setFocalPadding(R.dimen.dp60)
                            .setIcon(R.drawable.saveicon)
                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                @Override
                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                    // Restore the controls once the last prompt reaches one of these states
                                    if (state == 6 || state == 4 || state == 2 || state == 7 || state == 3) {


                                        ((LinearLayout) container.findViewById(R.id.account_button)).setEnabled(true);
                                        ((LinearLayout) container.findViewById(R.id.currency_value)).setEnabled(true);
                                        ((LinearLayout) container.findViewById(R.id.payment_button)).setEnabled(true);
                                        ((ImageView) container.findViewById(R.id.dropbox)).setEnabled(true);
                                        ((ImageView) container.findViewById(R.id.gdrive)).setEnabled(true);
                                        ((ImageView) container.findViewById(R.id.imageView4)).setEnabled(true);
                                        ((ImageView) container.findViewById(R.id.open_camera)).setEnabled(true);
                                        ((EditText) container.findViewById(R.id.textView9)).setEnabled(true);
                                        ((EditText) container.findViewById(R.id.textView8)).setEnabled(true);
                                        ((EditText) container.findViewById(R.id.textView3)).setEnabled(true);
                                        ((EditText) container.findViewById(R.id.textView2)).setEnabled(true);
                                        ((LinearLayout) container.findViewById(R.id.account_button)).setClickable(true);
                                        ((LinearLayout) container.findViewById(R.id.currency_value)).setClickable(true);
                                        ((LinearLayout) container.findViewById(R.id.payment_button)).setClickable(true);
                                        ((ImageView) container.findViewById(R.id.dropbox)).setClickable(true);
                                        ((ImageView) container.findViewById(R.id.gdrive)).setClickable(true);
                                        ((ImageView) container.findViewById(R.id.open_camera)).setClickable(true);
                                        ((ImageView) container.findViewById(R.id.imageView4)).setClickable(true);
                                        ((TextView) container.findViewById(R.id.more_option)).setClickable(true);
                                        ((EditText) container.findViewById(R.id.textView9)).setClickable(true);
                                        ((EditText) container.findViewById(R.id.textView8)).setClickable(true);
                                        ((EditText) container.findViewById(R.id.textView3)).setClickable(true);
                                        ((FragmentViewContainer) getActivity()).setDrawerEnabledLock(true);
                                        ((EditText)container.findViewById(R.id.textView9)).setCursorVisible(true);
                                        ((EditText)container.findViewById(R.id.textView9)).setFocusableInTouchMode(true);
                                        ((EditText)container.findViewById(R.id.textView9)).setFocusable(true);
                                        ((EditText)container.findViewById(R.id.textView8)).setCursorVisible(true);
                                        ((EditText)container.findViewById(R.id.textView8)).setFocusableInTouchMode(true);
                                        ((EditText)container.findViewById(R.id.textView8)).setFocusable(true);
                                        ((EditText)container.findViewById(R.id.textView3)).setCursorVisible(true);
                                        ((EditText)container.findViewById(R.id.textView3)).setFocusableInTouchMode(true);
                                        ((EditText)container.findViewById(R.id.textView3)).setFocusable(true);

                                        ((EditText)container.findViewById(R.id.textView2)).setCursorVisible(true);
                                        ((EditText)container.findViewById(R.id.textView2)).setFocusableInTouchMode(true);
                                        ((EditText)container.findViewById(R.id.textView2)).setFocusable(true);
                                        ((EditText)container.findViewById(R.id.textView2)).setEnabled(true);
                                        ((LinearLayout) container.findViewById(R.id.tablerlayout)).setFocusable(true);
                                        ((LinearLayout) container.findViewById(R.id.categorylayout)).setOnClickListener(ocl);

                                    }

                                }
                            })

                            .create(), 4000)
                    .show();
            SharedPreferences.Editor edi=settings.edit();
            edi.putBoolean("AddExpT",false);
            edi.commit();
        }
    }
    @Override
    public void onPause() {

        // If the tour was created, pausing dismisses it and turns the same controls back on, so
        // the screen is not left locked when the user leaves during the tour.
        if(materialTapTargetSequence!=null)
        {
            materialTapTargetSequence.dismiss();
            ((FragmentViewContainer)getActivity()).setDrawerEnabledLock(true);
            ((LinearLayout)container.findViewById(R.id.account_button)).setEnabled(true);
            ((LinearLayout)container.findViewById(R.id.currency_value)).setEnabled(true);
            ((LinearLayout)container.findViewById(R.id.payment_button)).setEnabled(true);
            ((ImageView)container.findViewById(R.id.dropbox)).setEnabled(true);
            ((ImageView)container.findViewById(R.id.gdrive)).setEnabled(true);
            ((ImageView) container.findViewById(R.id.imageView4)).setEnabled(true);
            ((ImageView)container.findViewById(R.id.open_camera)).setEnabled(true);
            ((EditText)container.findViewById(R.id.textView9)).setEnabled(true);
            ((EditText)container.findViewById(R.id.textView8)).setEnabled(true);
            ((EditText)container.findViewById(R.id.textView3)).setEnabled(true);
            ((LinearLayout)container.findViewById(R.id.account_button)).setClickable(true);
            ((LinearLayout)container.findViewById(R.id.currency_value)).setClickable(true);
            ((LinearLayout)container.findViewById(R.id.payment_button)).setClickable(true);
            ((ImageView)container.findViewById(R.id.dropbox)).setClickable(true);
            ((ImageView)container.findViewById(R.id.gdrive)).setClickable(true);
            ((ImageView) container.findViewById(R.id.open_camera)).setClickable(true);
            ((ImageView) container.findViewById(R.id.imageView4)).setClickable(true);
            ((TextView) container.findViewById(R.id.more_option)).setClickable(true);
            ((EditText)container.findViewById(R.id.textView9)).setClickable(true);
            ((EditText)container.findViewById(R.id.textView8)).setClickable(true);
            ((EditText)container.findViewById(R.id.textView3)).setClickable(true);
            ((EditText)container.findViewById(R.id.textView9)).setCursorVisible(true);
            ((EditText)container.findViewById(R.id.textView9)).setFocusableInTouchMode(true);
            ((EditText)container.findViewById(R.id.textView9)).setFocusable(true);
            ((EditText)container.findViewById(R.id.textView8)).setCursorVisible(true);
            ((EditText)container.findViewById(R.id.textView8)).setFocusableInTouchMode(true);
            ((EditText)container.findViewById(R.id.textView8)).setFocusable(true);
            ((EditText)container.findViewById(R.id.textView3)).setCursorVisible(true);
            ((EditText)container.findViewById(R.id.textView3)).setFocusableInTouchMode(true);
            ((EditText)container.findViewById(R.id.textView3)).setFocusable(true);
            ((EditText)container.findViewById(R.id.textView2)).setCursorVisible(true);
            ((EditText)container.findViewById(R.id.textView2)).setFocusableInTouchMode(true);
            ((EditText)container.findViewById(R.id.textView2)).setFocusable(true);
            ((EditText)container.findViewById(R.id.textView2)).setEnabled(true);
            ((LinearLayout) container.findViewById(R.id.tablerlayout)).setFocusable(true);
            ((LinearLayout) container.findViewById(R.id.categorylayout)).setOnClickListener(ocl);
        }

        super.onPause();

    }

	/**
	 * Sends finalcategory to server call 27 off the UI thread. On status "1" it caches and parses
	 * the new category list, then writes the name and the new id into the view that opened the
	 * dialog, showing the server or success message.
	 */
	public class AddCategory extends AsyncTask<String, Void, String> {
		View CategoryView;
		ProgressDialog dialog = null;
		String finalCategoryID = "";

		/**
		 * Must be called before execute; onPostExecute reads this view without a null check.
		 */
		void setCategoryView(View categoryView) {
			this.CategoryView = categoryView;
		}

		@Override
		protected void onPreExecute() {

			dialog = ProgressDialog.show(getActivity(), "", "Please wait..",
					true);
			dialog.show();
			super.onPreExecute();
		}

		protected String doInBackground(String... param) {

			// URLEncoder.encode with the platform default charset: "Food::Lunch" becomes
			// "Food%3A%3ALunch" and "Home Office" becomes "Home+Office".
			String data = "category="
					+ java.net.URLEncoder.encode(finalcategory) + "&userPID="
					+ MainActivity.sUserPID;

			String result = Global.makeServerCallJsonResponse(27, data);
			try {
				JSONObject json = new JSONObject(result);
				JSONObject finalresponse = json.getJSONObject("response");
				String savecategoryresult = finalresponse.getString(
						"savecategorystatus").trim(); // check final response for
														// saving category
				if (savecategoryresult.trim().equals("1")) {
					// The new list is written to the same cache that readsdcardcategoryjson and
					// restoredefaultcat read, so the category appears there next time.
					finalCategoryID = finalresponse.getString("categoryID")
							.trim();
					String newcategory2darray = finalresponse
							.getString("newCategoryList");
					Global.writeFile(newcategory2darray, "cache",
							"callindex26");
					try {
						Global.globalObj.getCategory2DArray(newcategory2darray);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {// Add Category Check Last
														// Response
			String message = "";
			try {

				JSONObject json = new JSONObject(result);
				JSONObject finalresponse = json.getJSONObject("response");
				if (finalresponse.has("message")) {
					message = finalresponse.getString("message");
				}
				String savecategoryresult = finalresponse.getString(
						"savecategorystatus").trim(); // check final response for
														// saving category
				if (savecategoryresult.trim().equals("1")) // If save category
															// status is 1 then
															// save category
															// result
				{
					// For the main category view, "::" decides between the subcategory and the
					// main-category success message. The view and every item row get the name and
					// id, while the URL fields stay as they were.
					if (CategoryView.findViewById(R.id.category) != null)
					{
						if (finalcategory.contains("::")) { // check it is
															// maincategory or
															// subcategory
							message = getResources().getString(
									R.string.successmsg_subcategory_created);
						} else {
							message = getResources().getString(
									R.string.successmsg_maincategory_created);

						}
						((TextView) CategoryView.findViewById(R.id.category))
								.setText(finalcategory);
						((TextView) CategoryView.findViewById(R.id.categoryid))
								.setText(finalCategoryID);
						LinearLayout linearlayout = (LinearLayout) container
								.findViewById(R.id.tablerlayout);
						if (linearlayout != null) // check tablelayout is
													// whether available or not
						{
							for (int i = 1; i <= linearlayout.getChildCount() - 2; i++) {
								if (((TextView) linearlayout.getChildAt(i)
										.findViewById(
												R.id.categoryedittextintable)) != null) {
									((TextView) linearlayout.getChildAt(i)
											.findViewById(
													R.id.categoryedittextintable))
											.setText(finalcategory);
									((TextView) linearlayout.getChildAt(i)
											.findViewById(
													R.id.categoryedittextintableID))
											.setText(finalCategoryID);
								}
							}
						}
					}
					if (CategoryView.findViewById(R.id.categoryedittextintable) != null) // add
																							// category
																							// in
																							// table
																							// row
					{
						((TextView) CategoryView
								.findViewById(R.id.categoryedittextintable))
								.setText(finalcategory);
						((TextView) CategoryView
								.findViewById(R.id.categoryedittextintableID))
								.setText(finalCategoryID);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The same long toast is queued twice.
			for (int i = 0; i < 2; i++) {
				Toast.makeText(
						getActivity(),
						message,
						Toast.LENGTH_LONG).show();
			} // Here save category result message(Final)

			if (dialog != null)
				dialog.dismiss();
		}

	}

	/**
	 * Filters the category table by a lowercased search text off the UI thread, then shows the
	 * matches in the open dialog and scrolls to the first match.
	 */
	public class CategorySearch extends AsyncTask<String, Void, String> {
		String argstr = "null";
		int positiontoscroll = 0;

		@Override
		protected String doInBackground(String... params) {
			argstr = params[0];
			categoryitemal = new ArrayList<CategoryOption>();
			for (int i = 0; i < items.length; i++) {
				boolean isparentcontains = false;
				// Matching uses the whole entry string, icon URL and id included, so text found
				// only in a URL still matches. A main category is listed when it or any
				// subcategory matches, followed only by its matching subcategories; the results
				// have no "Add Category" row.
				if (items[i][0].toLowerCase().trim().contains(argstr)) {
					isparentcontains = true;
				} else {
					for (int j = 1; j < items[i].length; j++) {
						if (items[i][j].toLowerCase().trim().contains(argstr)) {
							isparentcontains = true;
						}
					}
				}
				if (isparentcontains) {
					CategoryOption opt = new CategoryOption();
					opt.category = items[i][0];
					opt.isParent = true;
					opt.parentimage = R.drawable.arrow_right_black;
					categoryitemal.add(opt);
					for (int j = 1; j < items[i].length; j++) {
						if (items[i][j].toLowerCase().trim().contains(argstr)) {
							CategoryOption childopt = new CategoryOption();
							childopt.category = items[i][j];
							childopt.isParent = false;
							categoryitemal.add(childopt);
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// al is refilled in place on the UI thread, and the adapter picks it up through
			// notifyDataSetChanged.
			al.clear();
			al.addAll(categoryitemal);
			int i = 0;
			// Scrolls to the first row containing the text whose entry does not contain "Other",
			// or stays at row 0.
			for (CategoryOption option : al) {
				if (option.category.toLowerCase().contains(argstr)) {
					if (option.category.contains("Other")) {
					} else {
						positiontoscroll = i;
						break;
					}
				}
				i++;
			}
			// Set is enabled because a search text exists; an empty text disables it.
			mCategoryPopUpDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			if(argstr.length()==0)
				mCategoryPopUpDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			adaptor.notifyDataSetChanged();
			list.setSelection(positiontoscroll);
			// The quick-access rows use the same filter.
			if (isAdded()) {
				showQuickAccessCategories(
						Global.readFile("cache", "callindex57"), argstr);
			}
			super.onPostExecute(result);
		}

	}

	/*
	 * Loads retailer logos and receipt thumbnails in the background
	 */
	private class DownloadImage extends AsyncTask<String, Void, String> {

		/**
		 * 3 means a category or retailer logo saved under "Logos"; any other value saves a receipt
		 * thumbnail under "Thumnail".
		 */
		int callIndex = -1;

		public void setCallIndex(int index) {
			callIndex = index;
		}

		@Override
		protected void onPreExecute() {

			loadcount++;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... keys) {
			// Does nothing once the fragment is detached, and returns the key in every case.
			if (isAdded()) {
				// The two special keys store a bundled drawable instead of downloading anything.
				if (keys[0].equals("No Logo Blue") && callIndex == 3) {

					Bitmap bitmap = BitmapFactory.decodeResource(
							getActivity().getResources(),
							R.drawable.no_logo_blue);
					Global.mBitmapHolder.put(keys[0],
							Global.saveImage(bitmap, keys[0], "Logos", false));
				} else if (keys[0].equals("No Receipt") && callIndex == -1) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getActivity().getResources(), R.drawable.no_receipt);
					Global.mBitmapHolder.put(keys[0], Global.saveImage(bitmap,
							keys[0], "Thumnail", false));
				} else if (!keys[0].startsWith("http") && callIndex == 3) {
					Bitmap bitmap = Global.drawRetailerThumb(keys[0]);
					if (bitmap != null) {
						Global.mBitmapHolder.put(keys[0], Global.saveImage(
								bitmap, keys[0], "Logos", true));
					}
				} else {
					// The saved file path replaces the pending null that the adapter stored under
					// this key. When the download fails or returns no bitmap, a bundled
					// placeholder is saved instead.
					try {
						Bitmap bitmap = Global.getBitMapFromUrl(keys[0]);
						if (bitmap != null) {
							if (callIndex == 3) {
								Global.mBitmapHolder.put(keys[0], Global
										.saveImage(bitmap, keys[0], "Logos",
												false));
							} else {
								Global.mBitmapHolder.put(keys[0], Global
										.saveImage(bitmap, keys[0], "Thumnail",
												false));
							}

						} else {

							if (callIndex == 3) {
								Bitmap b = BitmapFactory.decodeResource(
										getActivity().getResources(),
										R.drawable.no_logo_blue);
								Global.mBitmapHolder.put(keys[0],
										Global.saveImage(b, keys[0], "Logos",
												true));
							} else {
								Bitmap b = BitmapFactory.decodeResource(
										getActivity().getResources(),
										R.drawable.no_thumnail);
								Global.mBitmapHolder.put(keys[0],
										Global.saveImage(b, keys[0],
												"Thumnail", true));
							}
						}
					} catch (MalformedURLException e) {
						if (callIndex == 3) {
							Bitmap b = BitmapFactory.decodeResource(
									getActivity().getResources(),
									R.drawable.no_logo_blue);
							Global.mBitmapHolder.put(keys[0], Global.saveImage(
									b, keys[0], "Logos", true));
						}

						else {
							Bitmap b = BitmapFactory.decodeResource(
									getActivity().getResources(),
									R.drawable.no_receipt);
							Global.mBitmapHolder.put(keys[0], Global.saveImage(
									b, keys[0], "Thumnail", true));
						}
						e.printStackTrace();
					} catch (Exception e) {
						if (callIndex == 3) {
							Bitmap b = null;
							try {
								b = BitmapFactory.decodeResource(
										getActivity().getResources(),
										R.drawable.no_logo_blue);
								Global.mBitmapHolder.put(keys[0],
										Global.saveImage(b, keys[0], "Logos",
												true));
							} catch (Exception e1) {

								e1.printStackTrace();
							}
						} else {
							Bitmap b = BitmapFactory.decodeResource(
									getActivity().getResources(),
									R.drawable.no_thumnail);
							Global.mBitmapHolder.put(keys[0],
									Global.saveImage(b, keys[0], "Thumnail",
											true));
						}

						e.printStackTrace();
					}	
				}
			}
			return keys[0];

		}

		@Override
		protected void onPostExecute(final String keys) {

			// Refreshing the list makes the adapter read the new path. The adapter also calls this
			// method directly, without running a task, when the file is already on disk.
			adaptor.notifyDataSetChanged();
			super.onPostExecute(keys);
		}

	}

	/**
	 * Runs one numbered server call off the UI thread. Call 7 saves a receipt and changes screens,
	 * 26 loads categories, 3 loads retailers and updates the retailer suggestions, and 34 records
	 * the app-rating result.
	 */
	public class ServerCall extends AsyncTask<String, Void, String> {
		ProgressDialog dialog = null;
		int callIndex = -1;
		Context mContext = null;
		/**
		 * The field initialiser looks the bar up when the task is built, so container must already
		 * be set.
		 */
		ProgressBar pb = (ProgressBar) container
				.findViewById(R.id.progressBar1);

		/**
		 * Must be called before execute; call 7 reads settings through this context in
		 * onPreExecute.
		 */
		public void setCallIndex(int index, Context context) {
			callIndex = index;
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			// Global.mContext falls back to the container's context when unset.
			if (Global.mContext == null)
				Global.mContext = container.getContext();

			if (Global.mContext == null)
				Global.mContext = container.getContext();
			// Call 7 checks Dropbox readiness and shows a progress dialog that onPostExecute
			// dismisses.
			if (callIndex == 7) {
				SharedPreferences sprefs = mContext.getSharedPreferences(
						"Settings", mContext.MODE_PRIVATE);
				String backuptype = sprefs.getString("Auto BackUp", "Dropbox");
				SharedPreferences dropboxV2pref = mContext
						.getSharedPreferences("dropboxV2", mContext.MODE_PRIVATE);
				String dpv2key = dropboxV2pref.getString("access-token", "");
				// The toast and the path reset are skipped whenever a dropboxV2 access token is
				// stored.
				if (!DBRoulette.mLoggedIn
						&& (backuptype.toLowerCase().equals("dropbox") || freeuserselectedautobackup)
						&& !receiptimageSDcardpath.equals("") && dpv2key.equals("")) {

					Toast.makeText(
							mContext,
							getResources()
									.getString(
											R.string.errormsg_dropboxconnection_notestablshed), Toast.LENGTH_LONG)
							.show();
					receiptimageSDcardpath = "";

				}

				dialog = ProgressDialog.show(mContext, "", "Please wait..",
						true);
				dialog.show();
			}
			// Calls 26 and 3 set their in-progress flags and show the progress bar; onPostExecute
			// clears both.
			if (callIndex == 26 || callIndex == 3) {
				if(callIndex==26)
					Global.isInCategoryCall=true;
				if(callIndex==3)
					Global.isInRetailerCall=true;
				pb.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				// params[0] is the request body. If the call throws, its message becomes the
				// result and the JSON parsing below then fails and is caught.
				result = Global.makeServerCallJsonResponse(callIndex,
						params[0]);
			} catch (Exception e) {
				if (e.getMessage() != null)
					result = e.getMessage();
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			String message = "";

			try {
				// Hides the keyboard; a missing focused view throws, and the catch skips the step.
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((Activity) mContext)
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}
			if (callIndex == 7) {
				// The save button is enabled again whatever the outcome.
				Button save = (Button) container.findViewById(R.id.save);
				save.setEnabled(true);

				try {

					JSONObject json = new JSONObject(result);
					JSONObject finalresponse = json.getJSONObject("response");

					if (finalresponse.has("message")) {
						message = finalresponse.getString("message");
					}

					String savereceiptresult;
					// "1" means saved and "3" means saved offline. Both mark inbox, report and
					// gallery as changed and reload the calendar, and each shows its own toast
					// three times.
					if (finalresponse.has("savereceiptstatus")) {
						Settings.updatedashboardchart = true;
						savereceiptresult = finalresponse.getString(
								"savereceiptstatus").trim();

						if (savereceiptresult.equals("1")
								|| savereceiptresult.equals("3")) {
							if (savereceiptresult.equals("3")) {
								for (int i = 0; i <= 2; i++) {
									Toast.makeText(
											mContext,
											getResources()
													.getString(
															R.string.successmsg_receiptsaved_inoffline),
											Toast.LENGTH_LONG).show();
								}

							}
							Global.isInboxContentChanged = true;
							Global.isReportContentChanged = true;
							Global.isGalleryContentChanged = true;
							if (Calender.refreshCalenderView != null) {
								Calender.refreshCalenderView.loadCurrentReceipt();
							}
							if (savereceiptresult.equals("1")) {

								for (int i = 0; i <= 2; i++) {
									Toast.makeText(mContext,
											"Expense Saved Successfully",
											Toast.LENGTH_LONG).show();
								}

							}

							// A save started from the calendar replaces the screen, then replaces
							// it again 4000 ms later. The calendar flag is cleared for free plans
							// or the current month.
							if (Calender.calender_intent) {
								SharedPreferences sPref = mContext
										.getSharedPreferences("Settings",
												mContext.MODE_PRIVATE);
								String planType = sPref.getString("planType",
										"FREE");

								if (planType.equals("FREE")
										|| planType.equals("BUSINESSFREE")
										|| planType.equals("ACCOUNTANTFREE")
										|| Calender.curent_month) {
									Calender.calender_intent = false;

								}
								FragmentViewContainer.mngfarg.replaceFragment(1);
								Handler h = new Handler();
								h.postDelayed(new Runnable() {
									@Override
									public void run() {
										FragmentViewContainer.mngfarg.replaceFragment(-1);
									}
								}, 4000);
							} else {
								FragmentViewContainer.mngfarg.replaceFragment(1);
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e.getMessage() != null)
						message = e.getMessage();
				}
				message.equalsIgnoreCase("Session has been expired.!!");
			}
			if (callIndex == 26) {
				try {
					JSONObject json = new JSONObject(result);
					JSONObject finalresponse = json.getJSONObject("response");

					String categorystatus = finalresponse.getString("status")
							.trim();
					// Categories are parsed only for status "1"; the flag and progress bar are
					// cleared in every case.
					if (categorystatus.trim().equals("1")) {
						Global.globalObj.getCategory2DArray(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e.getMessage() != null)
						message = e.getMessage();
				}
				Global.isInCategoryCall=false;
				pb.setVisibility(View.GONE);
			} else if (callIndex == 3) {
				try {
					JSONObject json = new JSONObject(result);
					JSONObject finalresponse = json.getJSONObject("response");

					String retailerstatus = finalresponse.getString("status")
							.trim();
					if (retailerstatus.trim().equals("1")) {
						Global.globalObj.setRetailerLogoInfo(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e.getMessage() != null)
						message = e.getMessage();
				}
				// The retailer field's suggestions are rebuilt from the logo holder keys whenever
				// the holder exists, even after a failed reply.
				if (Global.RetailerLogoHolder != null) {
					Object[] keys = Global.RetailerLogoHolder
							.keySet().toArray();
					String[] logoNames = Arrays.asList(keys).toArray(
							new String[keys.length]);
					AutoCompleteTextView tv = (AutoCompleteTextView) container
							.findViewById(R.id.textView2);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							mContext, R.layout.singlecategory_text,
							R.id.item, logoNames); // adapter for logos
					tv.setAdapter(adapter);
				}
				Global.isInRetailerCall=false;
				pb.setVisibility(View.GONE);
			}
			
			
			if(callIndex==34)
			{
				try {
				JSONObject json = new JSONObject(result);
				JSONObject finalresponse = json.getJSONObject("response");
				String appReated = finalresponse.getString("appRatingUpdate").trim();
				// Marks the app as rated only when the server confirms and the inbox flag is set;
				// any other reply stores "FALSE", and parse errors are ignored.
				if(appReated.equals("1") && Inbox.isinboxclickingappReated)
				{
					Inbox.isinboxclickingappReated=false;
					Inbox.inboxappRating="Rated";
				}
				else
				{
					Inbox.inboxappRating="FALSE";
				}
				}
				catch(Exception e)
				{}
			}
			
			
			// Only call 7 creates this dialog.
			if (dialog != null)
				dialog.dismiss();
			super.onPostExecute(result);
		}
	}


	/**
	 * Async task whose result is an exchange rate; shows the currency conversion dialog.
	 */
	public class convertCurrency extends AsyncTask<Void, Void, String> {
		/**
		 * The chosen currency is read from the label on the UI thread, before doInBackground runs.
		 */
		String newcurrency = "";
		Context mContext = null;

		/**
		 * Set only when an offline PRO lookup finds the currency, and then shown in the dialog.
		 */
		String offlineNote = null;

		convertCurrency(Context c) {
			mContext = c;
		}

		@Override
		protected void onPreExecute() {
			newcurrency = ((TextView) container
					.findViewById(R.id.currency)).getText().toString();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... v) {
			// "0.00" is returned when the fragment is detached, offline on a plan other than PRO,
			// or when the cached file has no match.
			String amountdoubleval="0.00";
			if (isAdded()) {
				SharedPreferences sPref = mContext
						.getSharedPreferences("Settings", getActivity().MODE_PRIVATE);
				defaultcurrency = sPref.getString("Default Currency", "USD");
				if(!Global.dc.isConnectingToInternet())
				{
					String plantype=sPref.getString("planType", "FREE");
					if(plantype.equals("PRO"))
					{	
						ArrayList<String> currencyarray=new ArrayList<String>();
						try {	
							// Offline PRO users read the cached rates. With lines "time",
							// "EUR=1.08" and "GBP=1.27" and GBP chosen, the rate is "1.27".
							String sdCardfolder_path =  Environment
									.getExternalStorageDirectory() + "/NumReceipt/cache/currencyconversion.txt";
							String line = null;
							BufferedReader reader = new BufferedReader(
									new FileReader(sdCardfolder_path));
							while ((line = reader.readLine()) != null) {
								currencyarray.add(line);
							}
							reader.close();
							// first line holds the last update time, the rest are CODE=rate entries
							for (int i=1;i<currencyarray.size();i++)
							{
								if(newcurrency.equals(currencyarray.get(i).split("=")[0]))
								{
									offlineNote = "You are in offline mode. Currency exchange value is last updated at "+currencyarray.get(0);
									amountdoubleval=currencyarray.get(i).split("=")[1];
									break;
								}
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				else
				{
					// Online, the rate is requested from the chosen currency into the default one.
					amountdoubleval=currencyconvert(newcurrency, defaultcurrency);
				}
			}
			return amountdoubleval;
		}

		@Override
		protected void onPostExecute(String rate) {
			if(isAdded())
			{
                SharedPreferences settings = mContext.getSharedPreferences(
                        "Settings", 0);

                defaultcurrency=settings.getString("Default Currency","USD");

                // A null rate restores the label and shows a toast. The same currency as the
                // default only restores the label, with no dialog.
                if(rate!=null)
                {
                    if(!defaultcurrency.equals(newcurrency))
                    {
                        LayoutInflater inflater=(LayoutInflater) mContext.getSystemService
                                (Context.LAYOUT_INFLATER_SERVICE);

                        View layout=inflater.inflate(R.layout.currencyconvert,null);

                        settings.edit();

                        // The auto-exchange checkbox shows the stored setting only for PRO; other
                        // plans see it unchecked.
                        if(settings.getString("planType", "FREE").equals("PRO"))
                        {
                            if(settings.getBoolean("isautoexchangeenable",false))
                            {
                                ((CheckBox)layout.findViewById(R.id.checkBox1)).setChecked(true);
                            }
                            else
                            {
                                ((CheckBox)layout.findViewById(R.id.checkBox1)).setChecked(false);
                            }
                        }
                        else
                        {
                            ((CheckBox)layout.findViewById(R.id.checkBox1)).setChecked(false);
                        }

                        // Offline, the error line is shown with the cached-rate note when one
                        // exists.
                        if(!Global.dc.isConnectingToInternet())
                        {
                            ((TextView)layout.findViewById(R.id.currencyerror)).setVisibility(View.VISIBLE);
                            if(offlineNote!=null)
                                ((TextView)layout.findViewById(R.id.currencyerror)).setText(offlineNote);
                        }

                        ((EditText)layout.findViewById(R.id.exchangerate)).setText(rate);
                        ((EditText)layout.findViewById(R.id.exchangerate)).requestFocus();

                        ((TextView)layout.findViewById(R.id.exchange02)).setText(newcurrency);
                        ((TextView)layout.findViewById(R.id.exchange05)).setText(newcurrency);
                        ((TextView)layout.findViewById(R.id.exchange03)).setText(defaultcurrency);
                        ((TextView)layout.findViewById(R.id.exchange06)).setText(defaultcurrency);
                        ((TextView)layout.findViewById(R.id.exchange08)).setText(defaultcurrency);
                        ((TextView)layout.findViewById(R.id.exchange10)).setText(defaultcurrency);

                        String caltotal=((EditText)container.findViewById(R.id.textView9)).getText().toString().trim();


                        if(!caltotal.equals("0.0") && !caltotal.equals("0") && !caltotal.equals("0.00")
                                && !caltotal.equals("") && !caltotal.equals("."))
                        {
                            ((EditText)layout.findViewById(R.id.totalentervalue)).setText(caltotal);
                            // totalentervalue above gets the text before this strip. Only one
                            // trailing comma is removed, and any remaining commas become dots. For
                            // example, "12,5," becomes "12,5" and is then read as 12.5. With a
                            // rate of 0.8 that gives caluclatetotal "10.0000" and finaltotal
                            // "10.00". Both are formatted with Locale.US, so the separator is a dot.
                            caltotal= StringUtils.removeEnd(caltotal,",");/*Handle a trailing comma in the number*/
                            ((EditText)layout.findViewById(R.id.caluclatetotal)).setText(String.format(Locale.US, "%.4f",Global.getDouble(caltotal.replace(",", ".")) * Global.getDouble(rate)));
                            ((EditText)layout.findViewById(R.id.finaltotal)).setText(String.format(Locale.US, "%.2f",Global.getDouble(caltotal.replace(",", ".")) * Global.getDouble(rate)));
                        }
                        else
                        {
                            ((EditText)layout.findViewById(R.id.totalentervalue)).setText("");
                            ((EditText)layout.findViewById(R.id.caluclatetotal)).setText("");
                            ((EditText)layout.findViewById(R.id.finaltotal)).setText("");
                        }

                        ((TextView)container.findViewById(R.id.currency)).setVisibility(View.VISIBLE);
                        ((ProgressBar) container.findViewById(R.id.currencyprogressBar)).setVisibility(View.GONE);


                        // Yes switches the currency label to the default currency and copies
                        // finaltotal into the total field; an empty finaltotal empties the total.
                        // No only closes.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setView(layout).setPositiveButton(getResources().getString(R.string.btn_yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        ((TextView)container.findViewById(R.id.currency)).setText(defaultcurrency);
                                        ((EditText)container.findViewById(R.id.textView9)).setText(((EditText)layout.findViewById(R.id.finaltotal)).getText());

                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(getResources().getString(R.string.btn_no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancelled the dialog
                                        dialog.cancel();
                                    }
                                });


                        // Create the AlertDialog object
                        AlertDialog alert = builder.create();

                        alert.show();



                        ((CheckBox)layout.findViewById(R.id.checkBox1)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if(!settings.getString("planType", "FREE").equals("PRO")) {
                                    isfreeuserselectautoexchange =true;
                                }

                                alert.cancel();
                            }
                        });


                        ((ImageView) layout.findViewById(R.id.img_info_exchange)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((TextView) layout.findViewById(R.id.currencyexchangealter)).setVisibility(View.VISIBLE);
                                ((TextView) layout.findViewById(R.id.currencyexchangealter)).setText(
                                        Html.fromHtml("<font color=#003866>Note: You can change default currency in " +
                                                "</font><font color=#33b5e5>Setting Page</font>")
                                );
                            }
                        });

                        ((TextView)layout.findViewById(R.id.currencyexchangealter)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                alert.cancel();

                                String selectedRol = settings.getString("RoleName","");

                                if( settings.getBoolean("isTrialAccount",false)){
                                    FragmentViewContainer.mngfarg.replaceFragment(10);
                                }else{

                                    if (selectedRol.equals("USER")) {

                                        if(!(MainActivity.accountantId).equals(""))
                                        {
                                            FragmentViewContainer.mngfarg.replaceFragment(10);
                                        }
                                        else {
                                            FragmentViewContainer
                                                    .mngfarg.replaceFragment(9);
                                        }
                                    } else if (selectedRol
                                            .equals("BUSINESSOWNER")) {
                                        if(!(MainActivity.accountantId).equals(""))
                                        {
                                            FragmentViewContainer.mngfarg.replaceFragment(11);
                                        }
                                        else
                                        {
                                            FragmentViewContainer.mngfarg.replaceFragment(10);
                                        }

                                    } else if (selectedRol
                                            .equals("ACCOUNTANT")) {
                                        FragmentViewContainer.mngfarg.replaceFragment(10);
                                    }
                                }
                            }
                        });

                        ((EditText)layout.findViewById(R.id.creditcardfee)).addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                                String Total=((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString();
                                String chTotal=((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString();

                                if((!Total.equals("0.0") && !Total.equals("0")
                                        && !Total.equals("0.00") && !Total.equals("")
                                        && !Total.equals(".")) && (!chTotal.equals("0.0")
                                        && !chTotal.equals("0") && !chTotal.equals("0.00")
                                        && !chTotal.equals("") && !chTotal.equals(".")))
                                {


                                    ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                            (Locale.US, "%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString())
                                            +Global.getDouble(((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString())));



                                }

                                else if((!Total.equals("0.0") && !Total.equals("0")
                                        && !Total.equals("0.00") && !Total.equals("")
                                        && !Total.equals(".")) || chTotal.equals("0.0")
                                        || chTotal.equals("0") || chTotal.equals("0.00")
                                        || chTotal.equals("") || Total.equals("."))
                                {
                                    if((!Total.equals("0.0") && !Total.equals("0")
                                            && !Total.equals("0.00") && !Total.equals("")
                                            && !Total.equals(".")) && (chTotal.equals("0.0")
                                            || chTotal.equals("0") || chTotal.equals("0.00")
                                            || chTotal.equals("") || chTotal.equals(".")))
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                                (Locale.US, "%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString())));
                                    }
                                    else
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText("");
                                    }
                                }
                                else
                                {
                                    ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                            (Locale.US, "%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString())));
                                }

                                ((EditText) container.findViewById(R.id.textView9)).setText(((EditText)layout.findViewById(R.id.finaltotal)).getText());

                            }
                        });


                        ((EditText)layout.findViewById(R.id.caluclatetotal)).addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                            }
                            @Override
                            public void afterTextChanged(Editable s) {

                                String chTotal=((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString();
                                String crdfee=((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString();
                                if((!chTotal.equals("0.0") && !chTotal.equals("0")
                                        && !chTotal.equals("0.00") && !chTotal.equals("")&&!crdfee.equals("0.0") && !chTotal.equals(".")
                                        && !crdfee.equals("0") && !crdfee.equals("0.00")&&!crdfee.equals("") && !crdfee.equals(".")))
                                {


                                    ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                            (Locale.US, "%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString())
                                            +Global.getDouble(((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString())));

                                }
                                else if((!chTotal.equals("0.0") && !chTotal.equals("0")
                                        && !chTotal.equals("0.00") && !chTotal.equals("")
                                        && !chTotal.equals(".")) && (crdfee.equals("0.0") || crdfee.equals("0")
                                        || crdfee.equals("0.00") || crdfee.equals("") || crdfee.equals(".")))
                                {
                                    ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                            (Locale.US, "%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString())));

                                }
                                else
                                {
                                    ((EditText) layout.findViewById(R.id.finaltotal)).setText("");
                                }


                            }
                        });

                        ((EditText)layout.findViewById(R.id.exchangerate)).addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                                String rate=((EditText)layout.findViewById(R.id.exchangerate)).getText().toString();
                                String total=((EditText)layout.findViewById(R.id.totalentervalue)).getText().toString();

                                if((!rate.equals("0.0") && !rate.equals("0")
                                        && !rate.equals("0.00") && !rate.equals("")
                                        && !rate.equals(".")) && (!total.equals("0.0") && !total.equals("0")
                                        && !total.equals("0.00") && !total.equals("")
                                        && !total.equals(".")))
                                {
                                    ((EditText) layout.findViewById(R.id.caluclatetotal)).setText(String.format
                                            (Locale.US, "%.4f",Global.getDouble(((EditText)layout.findViewById(R.id.totalentervalue)).getText().toString())
                                                    *Global.getDouble(((EditText)layout.findViewById(R.id.exchangerate)).getText().toString())));

                                    String chTotal=((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString();
                                    String crdfee=((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString();

                                    if((!chTotal.equals("0.0") && !chTotal.equals("0")
                                            && !chTotal.equals("0.00") && !chTotal.equals("")
                                            && !chTotal.equals(".")) && (!crdfee.equals("0.0") && !crdfee.equals("0")
                                            && !crdfee.equals("0.00") && !crdfee.equals("")
                                            && !crdfee.equals(".")))
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                                (Locale.US, "%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString())
                                                        +Global.getDouble(((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString())));

                                    }
                                    else if((!chTotal.equals("0.0") && !chTotal.equals("0")
                                            && !chTotal.equals("0.00") && !chTotal.equals("")
                                            && !chTotal.equals(".")) && (crdfee.equals("0.0") || crdfee.equals("0")
                                            || crdfee.equals("0.00") || crdfee.equals("") || crdfee.equals(".")))
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                                (Locale.US, "%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString())));

                                    }
                                    else if((crdfee.equals("0.0") && crdfee.equals("0")
                                            && crdfee.equals("0.00") && crdfee.equals("")
                                            && !chTotal.equals("0.0") && crdfee.equals("."))
                                            || !chTotal.equals("0") || !chTotal.equals("0.00")
                                            || !chTotal.equals("") || !chTotal.equals("."))
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText("");

                                    }
                                    else
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                                (Locale.US, "%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString())));

                                    }

                                }
                                else
                                {
                                    ((EditText) layout.findViewById(R.id.caluclatetotal)).setText("");
                                    ((EditText) layout.findViewById(R.id.finaltotal)).setText("");
                                }

                            }
                        });

                        ((EditText)layout.findViewById(R.id.totalentervalue)).addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                                String total=((EditText)layout.findViewById(R.id.totalentervalue)).getText().toString();
                                String rate=((EditText)layout.findViewById(R.id.exchangerate)).getText().toString();

                                if((!rate.equals("0.0") && !rate.equals("0")
                                        && !rate.equals("0.00") && !rate.equals("")
                                        && !rate.equals(".")) && (!total.equals("0.0") && !total.equals("0")
                                        && !total.equals("0.00") && !total.equals("")
                                        && !total.equals(".")))
                                {

                                    ((EditText) layout.findViewById(R.id.caluclatetotal)).setText(String.format
                                            (Locale.US, "%.4f",Global.getDouble(((EditText)layout.findViewById(R.id.totalentervalue)).getText().toString())
                                                    *Global.getDouble(((EditText)layout.findViewById(R.id.exchangerate)).getText().toString())));

                                    String chTotal=((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString();
                                    String crdfee=((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString();

                                    if((!chTotal.equals("0.0") && !chTotal.equals("0")
                                            && !chTotal.equals("0.00") && !chTotal.equals("")
                                            && !chTotal.equals(".")) && (!crdfee.equals("0.0") && !crdfee.equals("0")
                                            && !crdfee.equals("0.00") && !crdfee.equals("")
                                            && !crdfee.equals(".")))
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                                (Locale.US, "%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString())
                                                        +Global.getDouble(((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString())));

                                    }
                                    else if((!chTotal.equals("0.0") && !chTotal.equals("0")
                                            && !chTotal.equals("0.00") && !chTotal.equals("")
                                            && !chTotal.equals(".")) && (crdfee.equals("0.0") || crdfee.equals("0")
                                            || crdfee.equals("0.00") || crdfee.equals("") || crdfee.equals(".")))
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                                (Locale.US, "%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString())));

                                    }
                                    else if((crdfee.equals("0.0") && crdfee.equals("0")
                                            && crdfee.equals("0.00") && crdfee.equals("")
                                            && !chTotal.equals("0.0") && crdfee.equals("."))
                                            || !chTotal.equals("0") || !chTotal.equals("0.00")
                                            || !chTotal.equals("") || !chTotal.equals("."))
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText("");

                                    }
                                    else
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                                (Locale.US, "%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString())));

                                    }

                                }
                                else
                                {
                                    ((EditText) layout.findViewById(R.id.caluclatetotal)).setText("");
                                    ((EditText) layout.findViewById(R.id.finaltotal)).setText("");
                                }

                                ((EditText) container.findViewById(R.id.textView9)).setText(((EditText)layout.findViewById(R.id.finaltotal)).getText());
                            }
                        });

                    }
                    else
                    {
                        ((TextView)container.findViewById(R.id.currency)).setVisibility(View.VISIBLE);
                        ((ProgressBar) container.findViewById(R.id.currencyprogressBar)).setVisibility(View.GONE);
                    }
                }
                else
                {
                    ((TextView)container.findViewById(R.id.currency)).setVisibility(View.VISIBLE);
                    ((ProgressBar) container.findViewById(R.id.currencyprogressBar)).setVisibility(View.GONE);
                    Toast.makeText(mContext,
                            "Currency Converter is not available at this time, please try again later.",
                            Toast.LENGTH_LONG).show();
                }
            }
		}
		

	}

    /**
     * Draws al as the category list. Action rows and main rows use the parent layout with the
     * row's arrow, sub rows use the child layout, and each row's icon comes from the memory cache,
     * a file in Global.mBitmapHolder, or a DownloadImage task.
     */
    class MyAdaptor extends BaseAdapter {
        Context context = null;

        MyAdaptor(Context context) {
            this.context = context;
        }

        /**
         * The count reads the fragment's al at call time, so replacing that list takes effect on
         * the next notifyDataSetChanged.
         */
        public int getCount() {
            return ReceiptDetail.this.al.size();
        }

        /**
         * The click handler reads al by position, so no item or id is needed here.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a new view for each row, with no convertView reuse.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            LayoutInflater _layoutInflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
            try {
                String imageurl;
                String replaceimageurl;
                if (ReceiptDetail.this.al.get(position).isParent) {
                    // "Add Category" uses the parent layout with the sub_category icon, and "Add
                    // Sub Category" uses an indented child layout.
                    if (ReceiptDetail.this.al.get(position).category.equals("Add Category") || ReceiptDetail.this.al.get(position).category.equals("Add Sub Category")) {
                        if (ReceiptDetail.this.al.get(position).category.equals("Add Category")) {
                            v = _layoutInflater.inflate(R.layout.category_parent, parent, false);
                            ((TextView) v.findViewById(R.id.textView1)).setText(ReceiptDetail.this.al.get(position).category);
                            ((ImageView) v.findViewById(R.id.maincategorylogo)).setImageResource(R.drawable.sub_category);
                            ((ImageView) v.findViewById(R.id.imageView1)).setVisibility(View.GONE);
                            ((TextView) v.findViewById(R.id.textView2)).setVisibility(View.GONE);
                        } else {
                            v = _layoutInflater.inflate(R.layout.settingsrow_child, parent, false);
                            ((TextView) v.findViewById(R.id.textView1)).setText(ReceiptDetail.this.al.get(position).category);
                            ((TextView) v.findViewById(R.id.textView1)).setPadding(2, 0, 0, 0);
                            ((TextView) v.findViewById(R.id.textView1)).setHeight(50);
                            ((ImageView) v.findViewById(R.id.imageView1)).setImageResource(R.drawable.sub_category);
                            ((ImageView) v.findViewById(R.id.imageView1)).setPadding(12, 0, 0, 0);
                        }
                    } else {
                        v = _layoutInflater.inflate(R.layout.category_parent, parent, false);
                        ((TextView) v.findViewById(R.id.textView1)).setText(ReceiptDetail.this.al.get(position).category.split("=")[0]);
                        ((TextView) v.findViewById(R.id.textView2)).setVisibility(View.GONE);
                        ((ImageView) v.findViewById(R.id.imageView1)).setImageResource(ReceiptDetail.this.al.get(position).parentimage);
                        // The icon URL lies between "=" and "~", with spaces written as %20:
                        // "Food=icons/food icon.png~42" gives the key "icons/food%20icon.png".
                        imageurl = ReceiptDetail.this.al.get(position).category.split("=")[1].split("~")[0];
                        replaceimageurl = imageurl.replaceAll(" ", "%20");
                        // Main rows drop a pending null entry, so each redraw of a row whose icon
                        // is still loading checks the disk again and may start another download.
                        if (Global.mBitmapHolder.containsKey(replaceimageurl)) {
                            if (Global.mBitmapHolder.get(replaceimageurl) == null) {
                                Global.mBitmapHolder.remove(replaceimageurl);
                            }
                        }
                        if (Global.mBitmapHolder.containsKey(replaceimageurl)) {
                            if (Global.mBitmapHolder.get(replaceimageurl) != null) {
                                // The saved file is decoded into the memory cache once per key;
                                // "No Logo" is left out.
                                if (ReceiptDetail.this.memoryCache.get(replaceimageurl) == null && !replaceimageurl.equals("No Logo") && BitmapFactory.decodeFile(Global.mBitmapHolder.get(replaceimageurl)) != null) {
                                    ReceiptDetail.this.memoryCache.put(replaceimageurl, BitmapFactory.decodeFile(Global.mBitmapHolder.get(replaceimageurl)));
                                }
                                // A key of "null" or empty draws a letter icon from the first
                                // character of the name.
                                if (!(replaceimageurl.equals("null") || replaceimageurl == null || replaceimageurl.equals(""))) {
                                    ((ImageView) v.findViewById(R.id.maincategorylogo)).setImageBitmap(ReceiptDetail.this.memoryCache.get(replaceimageurl));
                                } else {
                                    Bitmap bmp = Global.drawMultipleCategory(ReceiptDetail.this.al.get(position).category.split("=")[0].substring(0, 1));
                                    if (bmp != null) {
                                        ((ImageView) v.findViewById(R.id.maincategorylogo)).setImageBitmap(bmp);
                                    }
                                }
                            }
                        } else {
                            // Mark the logo as pending, then use the local file or download it.
                            String localImage = Global.chkFileAvailability(replaceimageurl, "Logos");
                            Global.mBitmapHolder.put(replaceimageurl, null);
                            if (localImage != null) {
                                // A file already on disk is stored as the path. The direct
                                // onPostExecute call only refreshes the list, and the next getView
                                // decodes the file.
                                Global.mBitmapHolder.put(replaceimageurl, localImage);
                                DownloadImage imghandler = new DownloadImage();
                                imghandler.setCallIndex(3);
                                imghandler.onPostExecute(replaceimageurl);
                            } else {
                                DownloadImage giffundstext = new DownloadImage();
                                giffundstext.setCallIndex(3);
                                giffundstext.execute(new String[]{replaceimageurl});
                            }
                        }
                    }
                } else {
                    v = _layoutInflater.inflate(R.layout.category_child, parent, false);
                    ((TextView) v.findViewById(R.id.textView1)).setText(ReceiptDetail.this.al.get(position).category.split("=")[0]);
                    ((ImageView) v.findViewById(R.id.imageView1)).setVisibility(View.GONE);
                    // Sub rows take the icon the same way but keep pending null entries, so the
                    // icon appears only after the task stores the path.
                    imageurl = ReceiptDetail.this.al.get(position).category.split("=")[1].split("~")[0];
                    replaceimageurl = imageurl.replaceAll(" ", "%20");
                    if (Global.mBitmapHolder.containsKey(replaceimageurl)) {
                        if (Global.mBitmapHolder.get(replaceimageurl) != null) {
                            if (ReceiptDetail.this.memoryCache.get(replaceimageurl) == null && !replaceimageurl.equals("No Logo") && BitmapFactory.decodeFile(Global.mBitmapHolder.get(replaceimageurl)) != null) {
                                ReceiptDetail.this.memoryCache.put(replaceimageurl, BitmapFactory.decodeFile(Global.mBitmapHolder.get(replaceimageurl)));
                            }
                            if (!(replaceimageurl.equals("null") || replaceimageurl == null || replaceimageurl.equals(""))) {
                                ((ImageView) v.findViewById(R.id.subcategorylogo)).setImageBitmap(ReceiptDetail.this.memoryCache.get(replaceimageurl));
                            } else {
                                Bitmap bmp = Global.drawMultipleCategory(ReceiptDetail.this.al.get(position).category.split("=")[0].substring(0, 1));
                                if (bmp != null) {
                                    ((ImageView) v.findViewById(R.id.subcategorylogo)).setImageBitmap(bmp);
                                }
                            }
                        }
                    } else {
                        String localImage = Global.chkFileAvailability(replaceimageurl, "Logos");
                        Global.mBitmapHolder.put(replaceimageurl, null);
                        if (localImage != null) {
                            Global.mBitmapHolder.put(replaceimageurl, localImage);
                            DownloadImage imghandler = new DownloadImage();
                            imghandler.setCallIndex(3);
                            imghandler.onPostExecute(replaceimageurl);
                        } else {
                            DownloadImage giffundstext = new DownloadImage();
                            giffundstext.setCallIndex(3);
                            giffundstext.execute(new String[]{replaceimageurl});
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                v = _layoutInflater.inflate(R.layout.settingsrow_child, parent, false);
            }
            return v;
        }
    }
}
