package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melleria.numr.DecimalConverter.DecimalMInusZeroTextWacher;
import com.melleria.numr.dropbox.DBRoulette;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import pub.devrel.easypermissions.EasyPermissions;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

public class ReceiptDetail extends Fragment implements EasyPermissions.PermissionCallbacks{

    class CategoryOption {
        String category;
        boolean isParent = false;
        boolean isExpanded = false;
        int parentimage = R.drawable.arrow_right_black;
        int childimage = android.R.drawable.radiobutton_off_background;
    }

    /**
     * One receipt line: fields[0] name, [1] category, [2] amount, [3] category id, [4] category
     * icon URL.
     */
    class HeaderFields implements Comparable<HeaderFields>{
        public String[] fields= new String[5];
        public int sortpos=0;

        @Override
        public int compareTo(HeaderFields headerFields) {
            // Text columns compare case-insensitively with colons ignored, so "Tax:" sorts with
            // "tax". Column 2 compares as a number instead, so "10.0" sorts after "9.5".
            if (sortpos != 2) {
                return (this.fields[sortpos].toLowerCase().replaceAll(":", "").compareTo(headerFields.fields[sortpos].toLowerCase().replaceAll(":", "")));
            }
            // Both amounts must parse as doubles; empty or non-numeric text throws
            // NumberFormatException.
            return (new Double(this.fields[sortpos]).compareTo(new Double(headerFields.fields[sortpos])));
        }
    }
    String report="";
    ListView list=null;
    String[][] items=null;
    MyAdaptor adaptor = null;
    LinearLayout table;
    int appendCount = 0;
    ArrayList<CategoryOption> al = null;
    ArrayList<CategoryOption> categoryitemal = null;
    AlertDialog mCategoryPopUpDialog = null;
    private long mLastClickTime = 0;
    int loadcount = 0;
    Calendar startCalender = null;
    Calendar calender = null;
    String d;
    static final int DATE_TIME_DIALOG_ID = 999;
    String data = "";
    String[] days = {"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};
    public static int REQUEST_CODE_SIGN_IN = 80;
    String day;
    Calendar c = Calendar.getInstance();

    /**
     * Locale.US keeps the month abbreviations in English whatever the device locale is.
     */
    SimpleDateFormat dfDate = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", Locale.US);
    Button Set;
    Button ReSet;
    Button Cancel;
    String result;
    AlertDialog alert = null;
    AlertDialog.Builder builder;
    AlertDialog.Builder dialog;
    TextView Date;
    Button ShowTimePicker;
    Button ShowDatePicker;
    DatePicker DPic;
    TimePicker TPic;
    SimpleDateFormat sdf;
    String defaultcurrency = null;
    public static String chooserType = "";
    public String receiptImagePath = "";
    public String receiptId = "";
    public InboxItem mCurrentInboxItem = null;
    View layout;

    View.OnClickListener ocl = null;
    String status = "Finish";

    private ViewSwitcher switcher;
    MemoryCache memoryCache = new MemoryCache();
    public final int CREATETABLE_TOEDIT = 0;
    public final int CREATETABLE_FROMJSON = 2;
    String entermaincategory = "";
    String errorMessage = "";
    String entersubcategory;
    String selectedmaincategory = "";
    String finalcategory = "";
    View addsubcategorylayout;
    boolean subcategoryclientside = false;
    String receiptimageSDcardpath = "";
    static private final int RC_Google_Storege_PERM = 122;
    ViewGroup container = null;
    static DBRoulette dbr;
    static boolean freeuserselectedautobackup;
    static boolean isfreeuserselectautoexchange;
    public static int receiptitemscount;
    boolean autoUpdateCategory = true;
    boolean checkType = false;
    String upload_option = "";
    Typeface custom_font;
    FirebaseAnalytics firebaseAnalytics;
    MaterialTapTargetSequence materialTapTargetSequence;
    MenuItem delete;
    MenuItem save_details;
    SharedPreferences settings;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The static dbr is replaced every time the view is created, so it always belongs to the
        // latest instance of this fragment.
        dbr = new DBRoulette(getActivity(), "ReceiptDetail");
        dbr.setBackUpOption("dropbox");
        dbr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.container = container;
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Both durations are in milliseconds: a session starts after 20 s of activity and ends
        // after 0.5 s in the background.
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        firebaseAnalytics.setMinimumSessionDuration(20000);
        firebaseAnalytics.setSessionTimeoutDuration(500);
        // The views this method touches are looked up in the parent container, not inflated here,
        // so they must already be present in it.
        final TextView more_option = (TextView) container.findViewById(R.id.more_option);
        more_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout linearLayout = (LinearLayout)container.findViewById(R.id.linear_option);
               // The toggle keys on the exact label text; any other label leaves the panel as it
               // is.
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

            custom_font = Typeface.createFromAsset(getActivity().getAssets(), "roboto_medium.ttf");
            ((TextView) container.findViewById(R.id.TextView02)).setTypeface(custom_font);
            ((TextView) container.findViewById(R.id.TextView03)).setTypeface(custom_font);
            ((TextView) container.findViewById(R.id.TextView01)).setTypeface(custom_font);
            ((TextView) container.findViewById(R.id.TextView04)).setTypeface(custom_font);

        // The view returned is the one from the base class; the table rows are built later into
        // the container by createReceiptTable.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    public void createReceiptItemTable(int type) {
        ArrayList<HeaderFields> al = getReceiptList(type);
        createReceiptTable(al, type);
    }

    public void createReceiptTable(ArrayList<HeaderFields> al, int type) {
        LinearLayout layout1 = (LinearLayout) container.findViewById(R.id.tablerlayout);

        // The table's first child is the header and its last is the add-row footer, so this clears
        // only the item rows. With 5 children it removes 3, starting at index 1.
        layout1.removeViews(1, layout1.getChildCount() - 2);
        ((LinearLayout) layout1.findViewById(R.id.add_data)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                addRow();
            }

        });

        LayoutInflater inflater;
        if (Global.mContext == null)
            inflater = (LayoutInflater) container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        else
            inflater = (LayoutInflater) Global.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (type == CREATETABLE_FROMJSON) {

            // An empty list, or a single line whose amount reads "0.0", shows one blank row at
            // 0.00 instead.
            if (al.size() == 0 || (al.size() == 1 && al.get(0).fields[2].trim().equals("0.0"))) {
                View view = inflater.inflate(R.layout.categorytablerow, null, false);
                ((TextView) view.findViewById(R.id.id)).setText("" + 1);
                ((TextView) view.findViewById(R.id.name)).setText("");
                ((TextView) view.findViewById(R.id.category)).setText("");
                ((TextView) view.findViewById(R.id.categoryid)).setText("");
                ((TextView) view.findViewById(R.id.categoryURL)).setText("");

                ((TextView) view.findViewById(R.id.amount)).setText("0.00");
                layout1.addView(view, 1);
            } else {
                for (int i = 0; i < al.size(); i++) {
                    View view = inflater.inflate(R.layout.categorytablerow, null, false);
                    ((TextView) view.findViewById(R.id.id)).setText("" + (i + 1));
                    ((TextView) view.findViewById(R.id.name)).setText(al.get(i).fields[0]);
                    ((TextView) view.findViewById(R.id.category)).setText(al.get(i).fields[1]);
                    ((TextView) view.findViewById(R.id.amount)).setText(Global.formatDouble(al.get(i).fields[2]));
                    ((TextView) view.findViewById(R.id.categoryid)).setText(al.get(i).fields[3]);
                    ((TextView) view.findViewById(R.id.categoryURL)).setText(al.get(i).fields[4]);
                    // Index i + 1 places each row after the header and before the footer.
                    layout1.addView(view, i + 1);
                }
            }

            ((TextView) container.findViewById(R.id.totalsum)).setText(Global.formatDouble(total));
            if (mCurrentInboxItem != null)
                ((TextView) container.findViewById(R.id.tabletaxvalue)).setText(Global.formatDouble(mCurrentInboxItem.tax));
            else
                ((TextView) container.findViewById(R.id.tabletaxvalue)).setText("0.00");
            ((TextView) container.findViewById(R.id.deletespace1)).setVisibility(View.GONE);
            ((TextView) container.findViewById(R.id.deletespace2)).setVisibility(View.GONE);
            ((TextView) container.findViewById(R.id.deletespace3)).setVisibility(View.GONE);
        }


        if (type == CREATETABLE_TOEDIT) {
            // The listeners must exist before the loop below, because every row built in it is
            // wired to them.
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
            rowclick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LinearLayout layout = (LinearLayout) container.findViewById(R.id.tablerlayout);
                    String tag = (String) v.getTag();
                    // The tag must be a non-null String. A "delete" icon removes its whole row and
                    // then recomputes the total, which also renumbers the remaining rows.
                    if (tag.contains("delete")) {
                        layout.removeView((View) v.getParent());
                        changeTotal();

                    } else {
                        addRow();
                    }
                }
            };
            ofcl = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Focusing the amount field of the last row appends a fresh empty row, so
                    // there is always a row to type into.
                    if (b) addRow();
                }
            };
            for (int i = 1; i <= al.size(); i++) {
                View view = inflater.inflate(R.layout.categorytablerowedit, null, true);
                ((EditText) view.findViewById(R.id.id)).setText("" + (i));

                if (i <= al.size()) {
                    ((EditText) view.findViewById(R.id.name)).setText(al.get(i - 1).fields[0]);
                    ((TextView) view.findViewById(R.id.categoryedittextintable)).setText(al.get(i - 1).fields[1]);
                    ((EditText) view.findViewById(R.id.amount)).setText(al.get(i - 1).fields[2]);
                    ((TextView) view.findViewById(R.id.categoryedittextintableID)).setText(al.get(i - 1).fields[3]);
                    ((TextView) view.findViewById(R.id.categoryedittextintableURL)).setText(al.get(i - 1).fields[4]);

                    ((ImageView) view.findViewById(R.id.delete_add_icon)).setTag("delete");
                    ((ImageView) view.findViewById(R.id.delete_add_icon)).setOnClickListener(rowclick);
                }
                ((LinearLayout) view.findViewById(R.id.categorytableedit)).setOnClickListener(ocl);
                // Row i goes at index i, directly after the header at index 0.
                layout1.addView(view, i);
                ((EditText) view.findViewById(R.id.amount)).setTag("item");

                ((EditText) view.findViewById(R.id.amount))
                        .addTextChangedListener(new DecimalMInusZeroTextWacher((EditText) view.findViewById(R.id.amount)));
                ((EditText) view.findViewById(R.id.amount)).addTextChangedListener(tw);

            }

            // Index getChildCount() - 2 is the last item row, the one just before the footer.
            layout1.getChildAt(layout1.getChildCount() - 2).findViewById(R.id.amount).setOnFocusChangeListener(ofcl);
            ((TextView) container.findViewById(R.id.deletespace1)).setVisibility(View.VISIBLE);
            ((TextView) container.findViewById(R.id.deletespace2)).setVisibility(View.VISIBLE);
            ((TextView) container.findViewById(R.id.deletespace3)).setVisibility(View.VISIBLE);

        }
    }

    View.OnFocusChangeListener ofcl = null;
    View.OnClickListener rowclick = null;

    /**
     * Appends an empty editable row before the footer, preset to the category currently chosen in
     * the container.
     */
    public void addRow() {

        LayoutInflater inflater;
        inflater = (LayoutInflater) Global.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) container.findViewById(R.id.tablerlayout);
        View view = inflater.inflate(R.layout.categorytablerowedit, null, true);
        ((TextView) view.findViewById(R.id.categoryedittextintable)).setText(((TextView) container.findViewById(R.id.category)).getText().toString());
        ((TextView) view.findViewById(R.id.categoryedittextintableID)).setText(((TextView) container.findViewById(R.id.categoryid)).getText().toString());
        ((TextView) view.findViewById(R.id.categoryedittextintableURL)).setText(((TextView) container.findViewById(R.id.categoryURL)).getText().toString());

        // Inserting at getChildCount() - 1 keeps the footer last. With a header, 3 rows and the
        // footer, the new row lands at index 4 and is numbered 4.
        layout.addView(view, layout.getChildCount() - 1);
        ((EditText) view.findViewById(R.id.id)).setText("" + (layout.getChildCount() - 2));
        ((LinearLayout) view.findViewById(R.id.categorytableedit)).setOnClickListener(ocl);
        ((ImageView) layout.getChildAt(layout.getChildCount() - 2).findViewById(R.id.delete_add_icon)).setImageDrawable(getResources().getDrawable(R.drawable.delete_row));
        ((ImageView) layout.getChildAt(layout.getChildCount() - 2).findViewById(R.id.delete_add_icon)).setTag("delete");
        ((ImageView) layout.getChildAt(layout.getChildCount() - 2).findViewById(R.id.delete_add_icon)).setOnClickListener(rowclick);
        layout.getChildAt(layout.getChildCount() - 2).findViewById(R.id.amount).setOnFocusChangeListener(ofcl);
        ((EditText) view.findViewById(R.id.amount)).setTag("item");
        ((EditText) view.findViewById(R.id.amount))
                .addTextChangedListener(new DecimalMInusZeroTextWacher((EditText) view.findViewById(R.id.amount)));
        ((EditText) layout.getChildAt(layout.getChildCount() - 2).findViewById(R.id.amount)).addTextChangedListener(tw);
    }

    TextWatcher tw = null;
    double total = 0.00;

    /**
     * Sums the amounts of all item rows plus the tax and renumbers the rows 1..n, so the numbers
     * stay sequential after a delete. For example, 2.50 + 3.00 with 0.45 tax gives 5.95.
     */
    public void changeTotal() {
        try {
            LinearLayout layout = (LinearLayout) container.findViewById(R.id.tablerlayout);
            total = 0.00;
            String amount = "0.0";
            String tax = ((EditText) container.findViewById(R.id.textView8)).getText().toString().trim();
            // The count of item rows excludes the header and the footer.
            receiptitemscount = layout.getChildCount() - 2;
            for (int i = 1; i <= (layout.getChildCount() - 2); i++) {
                try {

                    amount = ((TextView) layout.getChildAt(i).findViewById(R.id.amount)).getText().toString().trim();
                    ((EditText) layout.getChildAt(i).findViewById(R.id.id)).setText("" + i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Blank amounts are skipped rather than counted as zero or treated as parse
                // errors.
                if (!amount.trim().equals("")) {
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
     * CREATETABLE_FROMJSON reads the lines from the inbox item's JSON; type 0 reads them back from
     * the editable rows.
     */
    public ArrayList<HeaderFields> getReceiptList(int type) {

        LinearLayout layout = (LinearLayout) container.findViewById(R.id.tablerlayout);
        ArrayList<HeaderFields> al = new ArrayList<HeaderFields>();
        if (type == CREATETABLE_FROMJSON) {
            JSONArray arr;
            try {
                if (mCurrentInboxItem != null) {
                    arr = new JSONArray(mCurrentInboxItem.category);
                } else {
                    // With no inbox item, this becomes a single uncategorized line priced 0.0.
                    arr = new JSONArray("[{\"id\": \"1\", \"category\": \"UnCategorized\", \"categoryID\": \"5146cd2fb656e515a74bec94\", \"categoryURL\": \"https://storage.example/adminCategoryIcon/UnCategorized.png\",\"price\": \"0.0\", \"name\": \"name\"} ],");
                }
                for (int i = 0; i < arr.length(); i++) {
                    HeaderFields headerFields = new HeaderFields();
                    headerFields.fields[0] = arr.getJSONObject(i).getString("name");
                    // Both key spellings are accepted; when both are present, the capitalized one
                    // is read last and wins.
                    if (arr.getJSONObject(i).has("category"))
                        headerFields.fields[1] = arr.getJSONObject(i).getString("category");
                    if (arr.getJSONObject(i).has("Category"))
                        headerFields.fields[1] = arr.getJSONObject(i).getString("Category");

                    headerFields.fields[2] = Global.formatDouble(arr.getJSONObject(i).getString("price"));
                    if (arr.getJSONObject(i).has("categoryID"))
                        headerFields.fields[3] = arr.getJSONObject(i).getString("categoryID");
                    if (arr.getJSONObject(i).has("CategoryId"))
                        headerFields.fields[3] = arr.getJSONObject(i).getString("CategoryId");
                    // "name", "price" and "categoryURL" are required. A missing key throws, and
                    // the lines parsed before it stay in the list.
                    headerFields.fields[4] = arr.getJSONObject(i).getString("categoryURL");
                    al.add(headerFields);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (type == 0) {

            for (int i = 1; i <= (layout.getChildCount() - 2); i++) {
               String itemName = ((TextView) layout.getChildAt(i).findViewById(R.id.name)).getText().toString();
                // The name may hold only letters, digits, whitespace and . ' _ & -; an empty name
                // matches.
                Pattern pattern = Pattern.compile("^[a-zA-Z0-9.'_&\\-\\s]*$");

                // If the name has disallowed characters show an error, else add the item to the list
                if(!pattern.matcher(itemName).matches()){
                    // An invalid row is left out of the list. The view scrolls to the top so the
                    // error message above the table is visible.
                    final ScrollView mScrollView = (ScrollView) container.findViewById(R.id.enter_scroll);

                    // The scroll is posted so that it runs after the pending layout pass.
                    mScrollView.post(new Runnable() {
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                    ((TextView) container.findViewById(R.id.error_message)).setVisibility(View.VISIBLE);
                    ((TextView) container.findViewById(R.id.error_message)).setText("");
                    ((TextView) container.findViewById(R.id.error_message)).setText("Only special characters like & . ' _ -  and spaces are allowed in receipt Item.");
                    ((TextView) container.findViewById(R.id.error_message)).setTextColor(getResources().getColor(R.color.red));
                }else {

                    ((TextView) container.findViewById(R.id.error_message)).setVisibility(View.GONE);

                    HeaderFields headerFields = new HeaderFields();
                    int j = 0;
                    headerFields.fields[j++] = ((TextView) layout.getChildAt(i).findViewById(R.id.name)).getText().toString();
                    headerFields.fields[j++] = ((TextView) layout.getChildAt(i).findViewById(R.id.category)) != null ? ((TextView) layout.getChildAt(i).findViewById(R.id.category)).getText().toString() : "";
                    headerFields.fields[j++] = (TextView) (layout.getChildAt(i).findViewById(R.id.amount)) != null ? ((TextView) (layout.getChildAt(i).findViewById(R.id.amount))).getText().toString() : "";
                    headerFields.fields[j++] = ((TextView) layout.getChildAt(i).findViewById(R.id.categoryid)).getText().toString();
                    headerFields.fields[j++] = ((TextView) layout.getChildAt(i).findViewById(R.id.categoryURL)).getText().toString();
                    // Reading stops at the first row with an empty amount, so the blank row added
                    // by addRow and any rows after it are not returned.
                    if(headerFields.fields[2].equals(""))
                        break;
                    al.add(headerFields);
                }
            }

        }

        return al;
    }


}
