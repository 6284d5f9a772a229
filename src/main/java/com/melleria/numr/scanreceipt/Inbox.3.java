package com.melleria.numr.scanreceipt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public class Inbox extends ReceiptDetail {

    ArrayList<InboxItem> mTempReceiptList = null;

    ArrayList<InboxItem> mReceiptList = null;
    InboxAdaptor mInboxAdaptor = null;
    int mStartIndex = 0;
    int mEndIndex = 59;
    ListView mInboxListView = null;
    View mFooterView = null;
    boolean loadinpoxprogress;
    String currencyname = "USD";
    String currencysymbal = "$";
    Context mContext = null;
    int displayHeight = 322;
    String mSearchString = null;
    String mSearchStringCatergy = null;
    HashMap<Date, ArrayList<InboxItem>> shrinkMap = new HashMap<Date, ArrayList<InboxItem>>();
    ArrayList<Date> startDates = new ArrayList<Date>();
    MemoryCache memoryCache = new MemoryCache();
    Date lastDate = null;
    boolean isSearchCall = false;
    Boolean isFABOpen = false;

    public void searchOnServer() {
        ((TextView) mFooterView.findViewById(R.id.footer_textView)).setText(mContext.getResources().getString(R.string.loading));
        ((ProgressBar) mFooterView.findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);

        if (mSearchStringCatergy != null) {
            String url = "startindex=" + mTempReceiptList.size() + "&endindex=" + (mTempReceiptList.size() + 20) +
                    "&userPID=" + MainActivity.sUserPID + "&gmtvalue=" +
                    TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + "&searchKey=" + mSearchString + "&accounttype=ALL";

            Signin signin = new Signin();
            signin.setCallIndex(14);
            signin.execute(url);
        }
    }

    public void localSearch() {

        showViews();
        mReceiptList.clear();
        mTempReceiptList = new ArrayList<>();

        if (mSearchString != null && !mSearchString.trim().equals("") && mSearchString.trim().length() > 1) {

            for (int i = 0; i < Global.mReceiptList.size(); i++) {
                InboxItem tempItem = Global.mReceiptList.get(i);
                if (tempItem.category.toLowerCase().contains(mSearchString.toLowerCase())
                        || tempItem.notes.toLowerCase().contains(mSearchString.toLowerCase())
                        || tempItem.retailer.toLowerCase().contains(mSearchString.toLowerCase())
                        || tempItem.accounttype.toLowerCase().contains(mSearchString.toLowerCase())
                        || tempItem.paymentmode.toLowerCase().contains(mSearchString.toLowerCase())
                        || tempItem.total.toLowerCase().contains(mSearchString.toLowerCase())
                        || tempItem.tax.toLowerCase().contains(mSearchString.toLowerCase())) {

                    mTempReceiptList.add(tempItem);
                }
            }

            if (mTempReceiptList.size() > 0) {
                lastDate = mTempReceiptList.get(mTempReceiptList.size() - 1).date;
                mReceiptList.addAll(addHeader(true, mTempReceiptList));

                if (displayHeight > 320) {
                    if (getOrientatinInt() == 2) {
                        showEditReceipt();
                        container.findViewById(R.id.searchlistlayout).setVisibility(View.VISIBLE);
                        if (mReceiptList.get(1).headername == null) {
                            mInboxListView.performItemClick(mInboxListView, 1, mInboxListView.getItemIdAtPosition(1));
                            mCurrentInboxItem = (mReceiptList.get(1));

                        } else {
                            if (mReceiptList.get(2).headername == null) {
                                mInboxListView.performItemClick(mInboxListView, 2, mInboxListView.getItemIdAtPosition(2));
                                mCurrentInboxItem = mReceiptList.get(2);
                            }
                        }
                    }
                }
            }

            if (mInboxListView.getFooterViewsCount() == 0) {
                mInboxListView.addFooterView(mFooterView);
                ((TextView) mFooterView.findViewById(R.id.footer_textView)).setText(mContext.getResources().getString(R.string.searching_server));
                ((ProgressBar) mFooterView.findViewById(R.id.progressBar1)).setVisibility(View.GONE);
            }
        } else {
            mInboxListView.removeFooterView(mFooterView);
        }
        mInboxAdaptor.notifyDataSetChanged();
    }

    public void getNext20Items() {
        if (this.mInboxListView.getLastVisiblePosition() == -1 || this.mInboxListView.getLastVisiblePosition() >= this.mReceiptList.size() - 1) {

            if (mStartIndex == -1 && mEndIndex == -1) {
                this.refreshInbox(false);
            } else {

                mStartIndex = mEndIndex + 1;
                mEndIndex += 60;
                String url = "startindex=" + mStartIndex +
                        "&endindex=" + mEndIndex + "&userPID=" + MainActivity.sUserPID
                        + "&gmtvalue=+0000&accounttype=" + FragmentViewContainer.accountTypeSelected.toString();


                Signin signin = new Signin();
                signin.setCallIndex(5);
                if (mSearchStringCatergy != null && mSearchString != null) {
                    url = "startindex=" + mTempReceiptList.size() + "&endindex=" + (mTempReceiptList.size() + 20) +
                            "&userPID=" + MainActivity.sUserPID + "&gmtvalue=" +
                            TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + "&accounttype=" + FragmentViewContainer.accountTypeSelected.toString();
                    url += "&searchKey=" + mSearchString;

                    signin.setCallIndex(14);
                }
                signin.execute(url);

            }
        }
    }

    public void addAndNotify() {
        File exportDir = new File(Global.extStorageDirectory + "/" + Global.APP_FOLDER + "/");
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        File file = new File(exportDir, "InboxObjCache.ser");
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            mTempReceiptList = (ArrayList<InboxItem>) ois.readObject();
            JSONArray jHeaderItems = new JSONArray();
            jHeaderItems = Global.getInstance().addReceiptToUpload(jHeaderItems);
            for (int i = 0; i < jHeaderItems.length(); i++) {

                InboxItem inboxitem = Global.getInboxItem(jHeaderItems.getJSONObject(i));
                mTempReceiptList.add(0, inboxitem);

            }


            mReceiptList = addHeader(true, mTempReceiptList);
            lastDate = mTempReceiptList.get(mTempReceiptList.size() - 1).date;
            mInboxAdaptor.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFABMenu() {
        isFABOpen = true;
        container.findViewById(R.id.fab_scan_expense).animate().translationY(-getResources().getDimension(R.dimen.standard_105));
        container.findViewById(R.id.fab_scanexpense_beta).animate().translationY(-getResources().getDimension(R.dimen.standard_55));

        // labels
        container.findViewById(R.id.txt_scan_expense).animate().translationY(-getResources().getDimension(R.dimen.standard_105));
        container.findViewById(R.id.txt_scan_expense_beta).animate().translationY(-getResources().getDimension(R.dimen.standard_55));

        // show items
        container.findViewById(R.id.txt_scan_expense).setVisibility(View.VISIBLE);
        container.findViewById(R.id.txt_scan_expense_beta).setVisibility(View.VISIBLE);
        container.findViewById(R.id.fab_scanexpense_beta).setVisibility(View.VISIBLE);
        container.findViewById(R.id.fab_scan_expense).setVisibility(View.VISIBLE);

        FloatingActionButton fb = (FloatingActionButton) container.findViewById(R.id.fab);
        fb.setImageResource(R.drawable.cancel_new_1);

        container.findViewById(R.id.shadowView).setVisibility(View.VISIBLE);
    }

    private void closeFABMenu() {
        isFABOpen = false;
        container.findViewById(R.id.fab_scan_expense).animate().translationY(0);
        container.findViewById(R.id.fab_scanexpense_beta).animate().translationY(0);

        container.findViewById(R.id.txt_scan_expense).animate().translationY(0);
        container.findViewById(R.id.txt_scan_expense_beta).animate().translationY(0);

        container.findViewById(R.id.fab_scanexpense_beta).setVisibility(View.GONE);
        container.findViewById(R.id.fab_scan_expense).setVisibility(View.GONE);

        container.findViewById(R.id.txt_scan_expense).setVisibility(View.GONE);
        container.findViewById(R.id.txt_scan_expense_beta).setVisibility(View.GONE);

        FloatingActionButton fb = (FloatingActionButton) container.findViewById(R.id.fab);
        container.findViewById(R.id.shadowView).setVisibility(View.GONE);
        fb.setImageResource(R.drawable.camera);

        container.findViewById(R.id.shadowView).setVisibility(View.GONE);
    }

    private void requestCameraPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA}, 100);
        } else {
// Request camera permission the first time.
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA}, 100);
        }

    }

    protected void refreshInbox(boolean openInbox) {
        /* Case when Inbox Content get changed either by adding or deleting a receipt it need to be refresh. */
        isFABOpen = false;
        container.findViewById(R.id.fab_scanexpense_beta).setVisibility(View.GONE);
        container.findViewById(R.id.fab_scan_expense).setVisibility(View.GONE);

        container.findViewById(R.id.txt_scan_expense).setVisibility(View.GONE);
        container.findViewById(R.id.txt_scan_expense_beta).setVisibility(View.GONE);
        container.findViewById(R.id.shadowView).setVisibility(View.GONE);
        FloatingActionButton fb = (FloatingActionButton) container.findViewById(R.id.fab);
        fb.setImageResource(R.drawable.camera);

        Global.isInboxContentChanged = false;
        Global.deleteFiles();
        Global.mBitmapHolder.clear();

        memoryCache.clear();
        shrinkMap = new HashMap<Date, ArrayList<InboxItem>>();
        startDates = new ArrayList<Date>();


        if (!isSearchCall) {
            //refresh inbox
            mStartIndex = 0;
            mEndIndex = 59;

            String url = "startindex=" + mStartIndex +
                    "&endindex=" + mEndIndex + "&userPID=" + MainActivity.sUserPID
                    + "&gmtvalue=+0530&accounttype=" + FragmentViewContainer.accountTypeSelected.toString();

            if (!loadinpoxprogress) {
                Signin signin = new Signin();
                signin.isFirst20Items = true;
                signin.setCallIndex(5);
                signin.execute(url);
            }
        } else {
            try {
                getActivity()
                        .getWindow()
                        .setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } catch (Exception e) {

            }

            mTempReceiptList.clear();
            if (mInboxAdaptor == null) {
                mInboxAdaptor = new InboxAdaptor(mContext);
            }
            mInboxAdaptor.notifyDataSetChanged();

            if (mFooterView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                mFooterView = inflater.inflate(R.layout.footer_layout, null, false);
            }


            ((TextView) mFooterView.findViewById(R.id.footer_textView)).setText(mContext.getResources().getString(R.string.loading));
            ((ProgressBar) mFooterView.findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);

            if (mSearchStringCatergy != null) {
                String url = "startindex=" + 0 + "&endindex=" + 20 +
                        "&userPID=" + MainActivity.sUserPID + "&gmtvalue="
                        + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + "&searchKey=" + mSearchString + "&accounttype=ALL";

                Signin signin = new Signin();
                signin.setCallIndex(14);
                signin.execute(url);
            }


        }

        if (openInbox) {
            this.showInbox();
        }
    }

    protected void refreshCurrencySymbol() {

        currencyname = mContext
                .getSharedPreferences("Settings", Context.MODE_PRIVATE)
                .getString("Default Currency", "USD");

        if (Arrays.binarySearch(Global.mCurrencyNames, currencyname) != -1)
            currencysymbal = Global.getCurrencySymbol(currencyname);

        mInboxAdaptor.notifyDataSetChanged();
    }

    protected void showInbox() {
        if (displayHeight > 320) {
            if (getOrientatinInt() == 2) {
                this.showEditReceipt();
                ((AppCompatActivity) getContext()).getSupportActionBar().show();
                container.findViewById(R.id.searchlistlayout).setVisibility(View.VISIBLE);
                this.container.findViewById(R.id.fab).setVisibility(View.VISIBLE);
                this.setHasOptionsMenu(true);
            } else {
                if (this.container.findViewById(R.id.expenseinfo).getVisibility() == View.VISIBLE) {
                    this.container.findViewById(R.id.expenseinfo).setVisibility(View.GONE);
                    this.container.findViewById(R.id.searchlistlayout).setVisibility(View.VISIBLE);
                    this.container.findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    this.setHasOptionsMenu(false);
                }
            }
        }
    }


    public void saveChanges() {

        LinearLayout layout = (LinearLayout) container
                .findViewById(R.id.tablerlayout);
        Boolean validationcompleted = true;

        for (int i = 1; i <= layout.getChildCount() - 2; i++) {

            String tableitem = ((TextView) layout.getChildAt(i).findViewById(R.id.name)).getText().toString();
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9.'_&\\-\\s]*$");
            Matcher matcher = pattern.matcher(tableitem);
            if (!matcher.matches()) {
                validationcompleted = false;
                ((TextView) layout.getChildAt(i).findViewById(R.id.name)).setBackgroundResource(R.drawable.textfield_activated_holo_light_red);
            }

        }

        String totalamt = ((EditText) container.findViewById(R.id.textView2)).getText().toString();
        String mnotes = ((EditText) container.findViewById(R.id.textView3)).getText().toString().replace('"', '\'');
        String totalmrtxn = ((EditText) container.findViewById(R.id.textView9)).getText().toString();
        String totaltaxes = ((EditText) container.findViewById(R.id.textView8)).getText().toString();

        Pattern pattern1 = Pattern.compile("^[a-zA-Z0-9.'-_&\\s]*$");
        Matcher matcherLNaddress = pattern1.matcher(totalamt);


        Pattern patternamt = Pattern.compile("^(\\-)?\\d{0,20}(\\.\\d{0,2})?$");
        Matcher matchermrtxn = patternamt.matcher(totalmrtxn);
        Matcher matchertaxes = patternamt.matcher(totaltaxes);


        if (!matcherLNaddress.matches()) {
            showErrorView();
        } else {
            if (!matchermrtxn.matches()) {
                showErrorView();
            } else {
                if (!matchertaxes.matches()) {
                    showErrorView();
                } else {
                    if (mnotes.length() > 500) {
                        showErrorView();
                    } else {

                        if (!validationcompleted) {
                            boolean showerrorspace = true;
                            final ScrollView mScrollView = (ScrollView) container.findViewById(R.id.enter_scroll);
                            mScrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mScrollView.fullScroll(ScrollView.FOCUS_UP);

                                }
                            });


                            ((TextView) container.findViewById(R.id.error_message)).setVisibility(View.VISIBLE);
                            ((TextView) container.findViewById(R.id.error_message)).setText("");
                            ((TextView) container.findViewById(R.id.error_message)).setText("Only special characters like & . ' _ -  and spaces are allowed in receipt Item.");
                            ((TextView) container.findViewById(R.id.error_message)).setTextColor(getResources().getColor(R.color.red));

                        } else {
                            ((TextView) container.findViewById(R.id.error_message)).setVisibility(View.GONE);
                            boolean isSaveConverted = false;

                            SharedPreferences sharedPreferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                            String x = sharedPreferences.getString("Default Currency", "USD");
                            if (((TextView) container.findViewById(R.id.currency)).getText().toString().equals(x)) {
                                ((Button) container.findViewById(R.id.save)).setEnabled(false);
                                if (mCurrentInboxItem != null)
                                    receiptId = mCurrentInboxItem.id;

                                JSONObject basic = getBasicReceiptJson();
                                JSONArray jarray = new JSONArray();
                                String response = "";

                                try {
                                    LinearLayout llTable = (LinearLayout) container
                                            .findViewById(R.id.tablerlayout);
                                    ArrayList<HeaderFields> headerfileds = new ArrayList<HeaderFields>();
                                    for (int i = 1; i <= llTable.getChildCount() - 2; i++) {
                                        View llRow = llTable.getChildAt(i);

                                        ((TextView) layout.getChildAt(i)
                                                .findViewById(R.id.name)).setBackgroundResource(R.drawable.textfield_activated_holo_light);
                                        // Amount
                                        EditText etAmount = (EditText) llRow
                                                .findViewById(R.id.amount);
                                        // Caption
                                        EditText etCaption = (EditText) llRow
                                                .findViewById(R.id.name);
                                        //caregory

                                        TextView etvcategory = (TextView) llRow
                                                .findViewById(R.id.categoryedittextintable);
                                        TextView etID = (TextView) llRow
                                                .findViewById(R.id.categoryedittextintableID);
                                        TextView etURL = (TextView) llRow
                                                .findViewById(R.id.categoryedittextintableURL);

                                        HeaderFields catr = new HeaderFields();

                                        catr.fields[0] = etCaption.getText().toString();
                                        catr.fields[1] = etvcategory != null ? etvcategory.getText()
                                                .toString() : "";
                                        String amount = etAmount != null ? etAmount.getText()
                                                .toString() : "";

                                        if (!amount.equals(""))
                                            catr.fields[2] = Global.formatDouble(amount);
                                        else
                                            catr.fields[2] = amount;
                                        catr.fields[3] = URLEncoder.encode(etID.getText().toString());
                                        catr.fields[4] = etURL.getText().toString();
                                        if (!catr.fields[2].equals("")) {
                                            headerfileds.add(catr);
                                        }

                                    }
                                    jarray = getReceiptItemArray(headerfileds);
                                    basic.put("receiptitems", jarray);

                                    // remember the first item's category for this retailer
                                    String rname = basic.getString("retailer");
                                    if (!Global.RetailerLogoHolder.containsKey(rname)) {
                                        Global.RetailerLogoHolder.put(rname, "");
                                    }
                                    JSONObject item = jarray.getJSONObject(0);

                                    JSONObject casurl = new JSONObject();
                                    casurl.put("value", item.get("Category"));
                                    casurl.put("id", item.get("CategoryId"));
                                    casurl.put("iconURL", item.get("categoryURL"));
                                    Global.retailerWithCategory.put(rname, casurl);


                                    response = "receipt=" + basic.toString();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    response = "";
                                }
                                Log.e("", "json to post" + response);
                                ServerCall call = new ServerCall();
                                call.setCallIndex(7, mContext);
                                call.execute(response);
                                // already saved, skip the save below
                                isSaveConverted = true;
                            } else {
                                //Get Exchange Rate...

                                if (sharedPreferences.getString("planType", "FREE").equals("PRO")) {
                                    if (sharedPreferences.getBoolean("isautoexchangeenable", false)) {
                                        new convertCurrency(mContext).execute();
                                        isSaveConverted = true;
                                    } else {
                                        isSaveConverted = false;
                                    }
                                } else {
                                    if (isfreeuserselectautoexchange) {
                                        isSaveConverted = false;
                                        isfreeuserselectautoexchange = false;
                                    } else {
                                        new convertCurrency(mContext).execute();
                                        isSaveConverted = true;
                                    }
                                }
                            }

                            if (!isSaveConverted) {
                                ((Button) container.findViewById(R.id.save)).setEnabled(false);
                                receiptId = mCurrentInboxItem.id;

                                JSONObject basic = getBasicReceiptJson();
                                JSONArray jarray = new JSONArray();
                                String response = "";

                                try {
                                    LinearLayout llTable = (LinearLayout) container
                                            .findViewById(R.id.tablerlayout);
                                    ArrayList<HeaderFields> headerfileds = new ArrayList<HeaderFields>();

                                    for (int i = 1; i <= llTable.getChildCount() - 2; i++) {

                                        View llRow = llTable.getChildAt(i);

                                        // Amount
                                        EditText etAmount = (EditText) llRow
                                                .findViewById(R.id.amount);
                                        // Caption
                                        EditText etCaption = (EditText) llRow
                                                .findViewById(R.id.name);
                                        //caregory

                                        TextView etvcategory = (TextView) llRow
                                                .findViewById(R.id.categoryedittextintable);

                                        TextView etID = (TextView) llRow
                                                .findViewById(R.id.categoryedittextintableID);
                                        TextView etURL = (TextView) llRow
                                                .findViewById(R.id.categoryedittextintableURL);

                                        HeaderFields catr = new HeaderFields();

                                        catr.fields[0] = etCaption.getText().toString().replace('"', '\'');
                                        catr.fields[1] = URLEncoder.encode(etvcategory != null ? etvcategory.getText()
                                                .toString() : "");
                                        String amount = etAmount != null ? etAmount.getText()
                                                .toString() : "";

                                        if (!amount.equals(""))
                                            catr.fields[2] = Global.formatDouble(amount);
                                        else
                                            catr.fields[2] = amount;
                                        catr.fields[3] = URLEncoder.encode(etID.getText().toString());
                                        catr.fields[4] = etURL.getText().toString();
                                        if (!catr.fields[2].equals("")) {
                                            headerfileds.add(catr);
                                        }

                                    }
                                    jarray = getReceiptItemArray(headerfileds);
                                    basic.put("receiptitems", jarray);

                                    // remember the first item's category for this retailer
                                    String rname = basic.getString("retailer");
                                    if (!Global.RetailerLogoHolder.containsKey(rname)) {
                                        Global.RetailerLogoHolder.put(rname, "");
                                    }
                                    JSONObject item = jarray.getJSONObject(0);

                                    JSONObject casurl = new JSONObject();
                                    casurl.put("value", item.get("Category"));
                                    casurl.put("id", item.get("CategoryId"));
                                    casurl.put("iconURL", item.get("categoryURL"));
                                    Global.retailerWithCategory.put(rname, casurl);


                                    response = "receipt=" + basic.toString();
                                    Log.e("", "json to post" + response);
                                    ServerCall call = new ServerCall();
                                    call.setCallIndex(7, mContext);
                                    call.execute(response);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
