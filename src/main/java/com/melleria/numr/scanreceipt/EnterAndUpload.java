/*
 * Runs a screen for entering an expense receipt by hand and either uploading it or keeping it as a
 * reusable auto-fill template. createView wires every listener once the view exists, and
 * initializeViewData resets the form to defaults read from the "Settings" preferences. The save
 * handler checks the fields, then builds the receipt JSON from getBasicReceiptJson plus the item
 * rows, which are collected as HeaderFields and turned into an array by getReceiptItemArray. The
 * save button's label picks the outcome: upload through ServerCall, or append to the templates.
 * Templates are held three ways that must stay in step by position: the AutoFillJson.txt file, the
 * raw text in aBuffer and the parsed items in mReceiptList that InboxAdaptor displays.
 */
package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melleria.numr.DecimalConverter.DecimalConverterWithTax;
import com.melleria.numr.DecimalConverter.DecimalMInusZeroTextWacher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on ReceiptDetail, which supplies the container view, the date formatters, the alert setup
 * helpers, getBasicReceiptJson and showErrorView that this screen relies on.
 */
public class EnterAndUpload extends ReceiptDetail {
    AdView adView;
    /**
     * Static, so every instance of this screen shares the last picked year, month and day; each
     * reset writes today's values here.
     */
    static int mYear;
    static int mMonth;
    static int mDay;
    boolean isLogin = false;
    MenuItem upload_details;
    MenuItem save_details;
    /**
     * Set in onCreateView from the inflated view; every preference read and dialog builder depends
     * on it, so nothing here may run before that assignment.
     */
    Context mContext = null;
    ListView autofilllistview = null;
    Calendar c = Calendar.getInstance();
    /**
     * Parsed templates shown in the auto-fill list; index i here must be the same template as
     * index i of the JSON array in aBuffer, because delete and edit use one position for both.
     */
    ArrayList<InboxItem> mReceiptList = null;
    Calendar startCalender = null;
    /**
     * Raw JSON array text of the saved templates, as read from AutoFillJson.txt or as last
     * written; an empty or blank value is treated as no templates when appending.
     */
    String aBuffer = "";
    InboxAdaptor autofillada = null;
    /**
     * Position of the template opened through the Edit action; the save handler deletes this entry
     * before appending the edited copy.
     */
    int editPos = 0;
    /**
     * Regular face applied to the single-letter retailer badge in each template row.
     */
    Typeface walkway = null;

    /**
     * Puts the form back to its defaults: the default currency, payment method, business or travel
     * account, today's date, and an enabled save button labelled for upload. Pass true to keep an
     * attached receipt image, which the template actions do, and false to clear it.
     */
    public void initializeViewData(boolean retain_image) {
        if (!retain_image)
            receiptImagePath = "";
        // Clears any background drawable on the category field, so a highlight left by an earlier
        // check is removed.
        TextView category = (TextView) container.findViewById(R.id.category);
        category.setBackgroundDrawable(null);
        SharedPreferences pref = this.mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        ((TextView) container.findViewById(R.id.currency)).setText(pref.getString("Default Currency", "USD"));

        // Loads the payment-mode and account lookup tables on first use, so the ID lookup below
        // can work.
        if (Global.payModeTypeID == null || Global.accTypes == null)
            Global.updateValues();

        // set default payment methods.
        if (Global.payModeTypeID != null) {
            ((TextView) container.findViewById(R.id.paymenttype)).setText(pref.getString("Default Payment Method", "CreditCard"));
            ((TextView) container.findViewById(R.id.paymenttype_ID)).setText(Global.payModeTypeID.get(pref.getString("Default Payment Method", "CreditCard")));
        } else {
            ((TextView) container.findViewById(R.id.paymenttype)).setText(pref.getString("Default Payment Method", "CreditCard"));
            ((TextView) container.findViewById(R.id.paymenttype_ID)).setText(MainActivity.payment_mode);
        }

        // Business roles are matched with contains, so any role string holding one of the three
        // names gets "Uncategorized Expenses" as both text and hint; other roles keep whatever
        // category text was already there.
        String role = pref.getString("RoleName", "");

        if ((role.contains("BUSINESSOWNER")) || (role.contains("ACCOUNTANT")) || (role.contains("EMPLOYEE"))) {
            ((TextView) container.findViewById(R.id.category)).setText("Uncategorized Expenses");
            ((TextView) container.findViewById(R.id.category)).setHint("Uncategorized Expenses");
        }

        //Travel Or Business
        ((TextView) container.findViewById(R.id.account)).setText(pref.getString("Default Business or Travel Account", "Personal"));

        // Today's date goes into the static fields that the date picker starts from.
        c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // Locale.US keeps the month abbreviation in English whatever the device language is.
        sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
        startCalender = Calendar.getInstance();
        d = sdf.format(startCalender.getTime());
        calender = Calendar.getInstance();
        String days[] = new String[]{
                "Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"
        };

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // the array: 1 gives "Sun" and 7 gives "Sat".
        day = days[calender.get(Calendar.DAY_OF_WEEK) - 1];
        ((TextView) container.findViewById(R.id.monthname)).setText(day + ", " + d);
        ((TextView) container.findViewById(R.id.date)).setText(dfDate.format(c.getTime()));
        // Registers the date picker listener again, tied to the freshly reset date.
        setDateTimePickerAlert(mContext);
        container.findViewById(R.id.auto_templates).setVisibility(View.GONE);
        // Loads the font from assets on every reset and applies it to the save button, which is
        // re-enabled and labelled for upload.
        Typeface serviceTF = Typeface.createFromAsset(getActivity().getAssets(), "roboto_medium.ttf");
        ((Button) container.findViewById(R.id.save)).setTypeface(serviceTF);
        ((Button) container.findViewById(R.id.save)).setEnabled(true);
        ((Button) container.findViewById(R.id.save)).setText(mContext.getResources().getString(R.string.btn_upload));
        ((Button) container.findViewById(R.id.auto_fill)).setVisibility(View.INVISIBLE);
    }

    /**
     * Inflates the receipt layout without a parent and keeps it in the inherited container field;
     * the parameter has the same name, so the explicit this.container assignment is what makes the
     * view reachable from every other method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        container = (ViewGroup) inflater.inflate(R.layout.receipt_detail, null);
        this.container = container;
        mContext = container.getContext();
        ((EditText) container.findViewById(R.id.textView9)).setTag("EUtol");
        ((EditText) container.findViewById(R.id.textView8)).setTag("EUtax");

        SharedPreferences pref = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The five plan names listed are the free and basic tiers; any other value, PRO for
        // example, fails every inequality and gets the converter that ties the total field to the
        // tax field and the tax row, while the listed tiers get only the plain decimal watcher on
        // the total.
        if (!pref.getString("planType", "FREE").equals("FREE") && !pref.getString("planType", "FREE").equals("BUSINESSFREE") && !pref.getString("planType", "FREE").equals("ACCOUNTANTFREE") && !pref.getString("planType", "FREE").equals("BASIC") && !pref.getString("planType", "FREE").equals("BUSINESSBASIC")) {
            ((EditText) container.findViewById(R.id.textView9)).addTextChangedListener(new DecimalConverterWithTax((EditText) container.findViewById(R.id.textView9), (EditText) container.findViewById(R.id.textView8), mContext, (LinearLayout) container.findViewById(R.id.ln_tax)));
        } else {
            ((EditText) container.findViewById(R.id.textView9)).addTextChangedListener(new DecimalMInusZeroTextWacher((EditText) container.findViewById(R.id.textView9)));
        }

        ((EditText) container.findViewById(R.id.textView8)).addTextChangedListener(new DecimalMInusZeroTextWacher((EditText) container.findViewById(R.id.textView8)));

        // Needed for onCreateOptionsMenu to be called; createView runs last because it reads
        // container and mContext, which are both set above.
        setHasOptionsMenu(true);
        createView();
        return container;
    }

    /**
     * Clears items that other menus added before inflating this screen's menu, then paints the
     * save title white using a span across its full length.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);
        save_details = menu.findItem(R.id.save);
        SpannableString s = new SpannableString(getString(R.string.btn_Save));
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        save_details.setTitle(s);
    }

    /**
     * Forwards the menu's save to a click on the in-layout save button, so both entry points share
     * one validation path; any exception, such as the view being gone, is printed and ignored.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.save) {
            try {
                getView().findViewById(R.id.save).performClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires the whole form: the options toggle, the back action, the ad banner, the auto-fill
     * template list and its actions, the alert pickers, today's date, the item table, and the save
     * and reset handlers.
     */
    public void createView() {
        getActivity().setTitle("Add Expense");
        // The toggle compares the shown text to the English literals, so if the text were neither
        // "More Options" nor "Less Options" a click would do nothing.
        final TextView more_option = (TextView) container.findViewById(R.id.more_option);
        more_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LinearLayout linear_option = (LinearLayout) container.findViewById(R.id.linear_option);
                if (more_option.getText().equals("More Options")) {
                    linear_option.setVisibility(View.VISIBLE);
                    more_option.setText("Less Options");
                } else if (more_option.getText().equals("Less Options")) {
                    linear_option.setVisibility(View.GONE);
                    more_option.setText("More Options");
                }
            }
        });

        (container.findViewById(R.id.return_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves this screen by asking the fragment container to swap in its page 0.
                FragmentViewContainer.mngfarg.replaceFragment(0);
            }
        });

        autoUpdateCategory = true;
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Resets the form before the template adapter exists; the adapter's rows read walkway,
        // which is loaded right after.
        initializeViewData(false);
        walkway = Typeface.createFromAsset(getActivity().getAssets(), "roboto_regular.ttf");

        SharedPreferences pref = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The banner is hidden when the plususeradvertisements preference is true; otherwise a
        // 50dp banner ad is created from the key in resources, added to the banner container and
        // loaded.
        if (pref.getBoolean("plususeradvertisements", false)) {
            container.findViewById(R.id.banner_container).setVisibility(View.GONE);
        }else{
            adView = new AdView(mContext, mContext.getResources().getString(R.string.facebook_ad_key), AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = container.findViewById(R.id.banner_container);
            adContainer.addView(adView);
            // Every callback is empty, so load errors, impressions and clicks on the banner are
            // ignored.
            AdListener adListener = new AdListener() {
                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }
            };
            adView.setAdListener(adListener);
            adView.loadAd();
        }

        // The help button belongs to the activity layout, not this fragment, and is shown only
        // while appOpenCount is 0, 1 or 2.
        MovableFloatingActionButton help = getActivity().findViewById(R.id.fab_help);
        if (pref.getInt("appOpenCount", 0) <= 2) {
            help.setVisibility(View.VISIBLE);
        } else {
            help.setVisibility(View.GONE);
        }
        container.findViewById(R.id.auto_templates).setVisibility(View.GONE);
        // The list starts empty and stays empty until the auto-fill button loads the templates
        // file.
        mReceiptList = new ArrayList<>();
        autofillada = new InboxAdaptor(mContext);
        autofilllistview = (ListView) container.findViewById(R.id.listView1);
        autofilllistview.setAdapter(autofillada);
        // Tapping a template fills the form from it while keeping any attached image; the date is
        // set to today rather than taken from the template.
        autofilllistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
                initializeViewData(true);
                InboxItem item = mReceiptList.get(pos);

                TextView category = (TextView) container.findViewById(R.id.category);
                category.setBackgroundDrawable(null);
                ((EditText) container.findViewById(R.id.textView3)).setText(item.notes.replace("+", " "));
                ((EditText) container.findViewById(R.id.textView8)).setText(item.tax);
                ((EditText) container.findViewById(R.id.textView9)).setText(item.total);
                ((EditText) container.findViewById(R.id.textView2)).setText(item.retailer);

                // The template's category is a JSON array and only its first object is used; if
                // "Category" is missing or the text isn't valid JSON, the exception is printed and
                // the category fields keep their reset values.
                try {
                    JSONArray jarray = new JSONArray(item.category);
                    String category1 = jarray.getJSONObject(0).getString("Category");
                    String categoryId1 = null;
                    String categoryIcon = null;
                    if (jarray.getJSONObject(0).has("CategoryId")) {
                        categoryId1 = jarray.getJSONObject(0).getString("CategoryId");
                    }

                    if (jarray.getJSONObject(0).has("categoryURL")) {
                        categoryIcon = jarray.getJSONObject(0).getString("categoryURL");
                    }

                    ((TextView) container.findViewById(R.id.category)).setText(category1);
                    if (categoryId1 != null) {
                        ((TextView) container.findViewById(R.id.categoryid)).setText(categoryId1);
                    }

                    if (categoryIcon != null) {
                        ((TextView) container.findViewById(R.id.categoryURL)).setText(categoryIcon);
                    }

                    // Copies the template category onto every item row; rows are the children from
                    // index 1 to count minus 2, so the first and last children are skipped. With 5
                    // children, for example, rows 1 to 3 are updated.
                    LinearLayout tableLayout = (LinearLayout) container.findViewById(R.id.tablerlayout);
                    if (tableLayout != null) {
                        // apply the template category to every item row
                        for (int i = 1; i <= tableLayout.getChildCount() - 2; i++) {
                            TextView iCategory = ((TextView) tableLayout.getChildAt(i).findViewById(R.id.categoryedittextintable));
                            if (iCategory != null) {
                                ((TextView) tableLayout.getChildAt(i).findViewById(R.id.categoryedittextintable)).setText(category1);
                                if (categoryId1 != null) {
                                    ((TextView) tableLayout.getChildAt(i).findViewById(R.id.categoryedittextintableID)).setText(categoryId1);
                                }

                                if (categoryIcon != null) {
                                    ((TextView) tableLayout.getChildAt(i).findViewById(R.id.categoryedittextintableURL)).setText(categoryIcon);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((TextView) container.findViewById(R.id.paymenttype)).setText("CreditCard");
                ((TextView) container.findViewById(R.id.paymenttype_ID)).setText("529317db88adce7eef8d4b1a".toString().trim());
                ((TextView) container.findViewById(R.id.account)).setText(item.accounttype);
                ((TextView) container.findViewById(R.id.currency)).setText(item.currency);
                ((TextView) container.findViewById(R.id.paymenttype)).setText(item.paymentmode);

                if (Global.payModeTypeID == null || Global.accTypes == null)
                    Global.updateValues();

                if (Global.payModeTypeID != null)
                    ((TextView) container.findViewById(R.id.paymenttype_ID)).setText(Global.payModeTypeID.get(item.paymentmode));

                // Resets the picker fields to today, and the month label to the month abbreviation
                // alone in the default locale.
                EnterAndUpload.this.c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                ((TextView) container.findViewById(R.id.monthname)).setText(new SimpleDateFormat("MMM").format(c.getTime()));
                ((TextView) container.findViewById(R.id.date)).setText(dfDate.format(c.getTime()));
            }
        });
        // A long press offers Delete (index 0) and Edit (index 1); returning true consumes the
        // press so that no tap is delivered as well.
        autofilllistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                String[] items = new String[]{"Delete", "Edit"};
                AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, items);
                ab.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0)
                            deleteAutoFillTemplate(position);

                        // Edit first clicks "add new" to reset the form and set the button labels,
                        // then replays a tap on the row to load the template, and last relabels
                        // save to btn_Save; that label is what tells the save handler to replace
                        // the template at editPos. The adapter's getItemId always returns 0, so 0
                        // is the ID passed on.
                        if (which == 1) {
                            // Load the selected template into the form for editing.
                            container.findViewById(R.id.add_new_auto_fill).performClick();
                            autofilllistview.performItemClick(autofilllistview, position, autofilllistview.getItemIdAtPosition(position));
                            ((Button) container.findViewById(R.id.save)).setText(getResources().getString(R.string.btn_Save));
                            ((Button) container.findViewById(R.id.auto_fill)).setText(getResources().getString(R.string.btn_cancel));
                            editPos = position;
                        }
                    }
                });
                AlertDialog ad = ab.create();
                ad.show();
                return true;
            }
        });

        // Starts a new template: the form is reset while keeping the image, the template list is
        // hidden, save is labelled as add and the auto-fill button becomes cancel.
        container.findViewById(R.id.add_new_auto_fill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initializeViewData(true);
                ((Button) container.findViewById(R.id.save)).setEnabled(true);
                container.findViewById(R.id.auto_templates).setVisibility(View.GONE);
                ((Button) container.findViewById(R.id.save)).setText(getResources().getString(R.string.btn_add));
                ((Button) container.findViewById(R.id.auto_fill)).setText(getResources().getString(R.string.btn_cancel));
            }
        });

        SharedPreferences preferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        boolean isCot = preferences.getBoolean("enhanceeu", false);

        setRetailerAutoCompletion(mContext);
        setCameraOnClick(mContext);
        setFolderOnClick(mContext);
        showRecurringAlert(mContext);
        // The auto-fill button has two roles chosen by its label: when it reads btn_autofill it
        // loads and shows the saved templates; with any other label, such as cancel, it resets the
        // form without keeping the image.
        container.findViewById(R.id.auto_fill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = ((Button) container.findViewById(R.id.auto_fill)).getText().toString().trim();
                if (str.equals(mContext.getResources().getString(R.string.btn_autofill))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Numr_Upload_AutoFill", "Numr_Upload_AutoFill");
                    firebaseAnalytics.logEvent("NumA_Upload_AutoFill", bundle);

                    container.findViewById(R.id.auto_templates).setVisibility(View.VISIBLE);
                    try {
                        // The templates file is AutoFillJson.txt inside the app folder on external
                        // storage; mkdirs creates the folder when it is missing and does nothing
                        // if it already exists.
                        String data = Environment.getExternalStorageDirectory().toString();
                        File folder = new File(data + "/" + Global.APP_FOLDER + "/");
                        folder.mkdirs();
                        File autoJson = new File(folder, "AutoFillJson.txt");
                        if (autoJson.exists()) {
                            FileInputStream fileis = new FileInputStream(autoJson);
                            BufferedReader reader = new BufferedReader(new InputStreamReader(fileis));
                            aBuffer = "";
                            String mResponse;
                            // Lines are joined with "\n" into aBuffer, which is cleared first so
                            // that a reload doesn't append to the old text.
                            while ((mResponse = reader.readLine()) != null)
                                aBuffer += mResponse + "\n";
                            reader.close();
                            JSONArray jArray = new JSONArray(aBuffer);
                            // Assigning a new list here is enough for the adapter, because its
                            // getCount and getView read the mReceiptList field on every call. If
                            // the file doesn't exist, aBuffer and the list keep their previous
                            // contents.
                            mReceiptList = new ArrayList<>();
                            for (int i = 0; i < jArray.length(); i++)
                                mReceiptList.add(Global.getInboxItem(jArray.getJSONObject(i)));
                            autofillada.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    initializeViewData(false);
                }
            }
        });

        // Sets the date formatter to the device's current time zone before any date is formatted
        // or parsed.
        dfDate.setTimeZone(TimeZone.getDefault());
        adaptor = new MyAdaptor(mContext);
        al = new ArrayList<>();
        container.findViewById(R.id.status_act_lay).setVisibility(View.GONE);
        container.findViewById(R.id.view_line_business).setVisibility(View.GONE);
        showAccountAlert(mContext);
        showCurrencyAlert(mContext);
        setPaymentMethodAlert(mContext);
        setCategoryChoseAlert(mContext);
        setAutoUploadlert(mContext);

        // The tutorial overlay runs only while the fragment is attached and AddExpT is true;
        // posting it to the main thread delays it until after the current layout work.
        SharedPreferences tutPref = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (isAdded() && tutPref.getBoolean("AddExpT", false)) {
            Handler mhandler = new Handler();
            mhandler.post(new Runnable() {
                @Override
                public void run() {
                    MaterialDesignTap();
                }
            });
        }
        // Writes today's date into the picker fields and labels once more after the alert setup.
        c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
        startCalender = Calendar.getInstance();
        d = sdf.format(startCalender.getTime());
        calender = Calendar.getInstance();
        String days[] = new String[]{
                "Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"
        };
        day = days[calender.get(Calendar.DAY_OF_WEEK) - 1];
        ((TextView) container.findViewById(R.id.monthname)).setText(day + ", " + d);
        ((TextView) container.findViewById(R.id.date)).setText(dfDate.format(c.getTime()));
        setCategoryChoseAlert(mContext);
        createReceiptItemTable(2);
        createReceiptItemTable(0);
        // Category picking through ocl is active only while the receiptT preference is true, which
        // is the default.
        LinearLayout categoryLayout = (LinearLayout) container.findViewById(R.id.categorylayout);
        if (pref.getBoolean("receiptT", true))
            categoryLayout.setOnClickListener(ocl);
        else
            categoryLayout.setOnClickListener(null);

        // Checks the form, builds the receipt JSON, and then uploads it or stores it as a
        // template, depending on the button's label and on the currency.
        container.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("Numr_EU_Save", "Numr_EU_Save");
                firebaseAnalytics.logEvent("NumA_EU_Save", bundle);

                ((TextView) container.findViewById(R.id.category)).setBackgroundDrawable(null);

                SharedPreferences pref = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                String m_paymenttype = pref.getString("planType", "FREE");
                boolean isvalieDate = true;

                // Free and basic tiers may not save a date later than today. Today is formatted
                // and then parsed back with dfDate, so both dates keep only what that pattern
                // holds; compareTo above 0 means the entered date is later. If parsing fails, the
                // date counts as valid.
                if (m_paymenttype.equals("FREE") || m_paymenttype.equals("BASIC") || m_paymenttype.equals("BUSINESSFREE") || m_paymenttype.equals("BUSINESSBASIC") || m_paymenttype.equals("ACCOUNTANTFREE")) {
                    try {
                        Date thisdate = dfDate.parse(((TextView) container.findViewById(R.id.date)).getText().toString());
                        Date todatefull = dfDate.parse(dfDate.format(Calendar.getInstance().getTime()));

                        int ichecktodate = thisdate.compareTo(todatefull);
                        if (ichecktodate > 0) {
                            isvalieDate = false;
                        } else {
                            isvalieDate = true;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }


                // An empty retailer, an empty total or a later date ends the save with the generic
                // error view.
                if (((EditText) container.findViewById(R.id.textView2)).getText().toString().equals("") || ((EditText) container.findViewById(R.id.textView9)).getText().toString().equals("") || !isvalieDate) {
                    showErrorView();
                } else {
                    // Every row is checked rather than stopping at the first failure, so each bad
                    // item name gets its own red underline. The pattern accepts letters, digits, .
                    // ' _ & - and whitespace, and because of the * an empty name passes.
                    boolean isvalidScanEntry = true;
                    LinearLayout tableLayout = (LinearLayout) container.findViewById(R.id.tablerlayout);
                    for (int i = 1; i <= tableLayout.getChildCount() - 2; i++) {
                        TextView nameView = ((TextView) tableLayout.getChildAt(i).findViewById(R.id.name));
                        String specialname = nameView.getText().toString();
                        Pattern stringPattern = Pattern.compile("^[a-zA-Z0-9.'_&\\-\\s]*$");
                        boolean iValidscanentry = stringPattern.matcher(specialname).matches();
                        if (!iValidscanentry) {
                            isvalidScanEntry = false;
                            ((TextView) tableLayout.getChildAt(i).findViewById(R.id.name)).setBackgroundResource(R.drawable.textfield_activated_holo_light_red);
                        }
                    }

                    String retailer;
                    String notes;
                    String total;
                    String tax;
                    retailer = ((EditText) container.findViewById(R.id.textView2)).getText().toString();
                    // Double quotes in notes become single quotes.
                    notes = ((EditText) container.findViewById(R.id.textView3)).getText().toString().replace('"', '\'');
                    total = ((EditText) container.findViewById(R.id.textView9)).getText().toString();
                    tax = ((EditText) container.findViewById(R.id.textView8)).getText().toString();
                    Pattern p = Pattern.compile("^[a-zA-Z0-9.'_&\\-\\s]*$");//used for alphabets & spaces
                    // Accepts an optional minus, up to 20 digits and at most two decimals: "12.50"
                    // and "-3" match, and "1.234" does not. An empty string also matches, so an
                    // empty tax passes; an empty total was already rejected above.
                    Pattern numberp = Pattern.compile("^(\\-)?\\d{0,20}(\\.\\d{0,2})?$");
                    if (!p.matcher(retailer).matches()) {
                        showErrorView();
                    } else if (!numberp.matcher(total).matches()) {
                        showErrorView();
                    } else if (!numberp.matcher(tax).matches()) {
                        showErrorView();
                    } else if (notes.length() > 500) {
                        showErrorView();
                    } else if (!isvalidScanEntry) {
                        Boolean isscroll = true;
                        final ScrollView mScrollView = (ScrollView) container.findViewById(R.id.enter_scroll);
                        mScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.fullScroll(View.FOCUS_UP);
                            }
                        });
                        ((TextView) container.findViewById(R.id.error_message)).setVisibility(View.VISIBLE);
                        ((TextView) container.findViewById(R.id.error_message)).setText("");
                        ((TextView) container.findViewById(R.id.error_message)).setText("Only special characters like & . ' _ -  and spaces are allowed in receipt Item.");
                        ((TextView) container.findViewById(R.id.error_message)).setTextColor(getResources().getColor(R.color.red));
                    } else {
                        // When the receipt currency differs from the default, PRO users with
                        // auto-exchange on, and other users who haven't just chosen to keep it,
                        // have the convertCurrency task started and no JSON is built here. PRO
                        // users with auto-exchange off go on to build at once.
                        // isfreeuserselectautoexchange is consumed by being reset to false, so it
                        // covers only a single save.
                        String dCurrency = pref.getString("Default Currency", "USD");
                        boolean isAutoExchanged = false;
                        boolean isDefaultCurrency = false;
                        if (!((TextView) container.findViewById(R.id.currency)).getText().toString().equals(dCurrency)) {
                            if (pref.getString("planType", "FREE").equals("PRO")) {
                                boolean isautoexchange = pref.getBoolean("isautoexchangeenable", false);
                                if (isautoexchange) {
                                    convertCurrency mconvertCurrency = new convertCurrency(mContext);
                                    mconvertCurrency.execute();
                                    isAutoExchanged = false;
                                } else {
                                    isAutoExchanged = true;
                                }
                            } else {
                                if (isfreeuserselectautoexchange) {
                                    isfreeuserselectautoexchange = false;
                                    isAutoExchanged = true;
                                } else {
                                    convertCurrency mconvertCurrency = new convertCurrency(mContext);
                                    mconvertCurrency.execute();
                                    isAutoExchanged = false;
                                }
                            }
                        } else {
                            isDefaultCurrency = true;
                        }
                        // Same-currency path. Save is disabled first so that repeated taps can't
                        // send the receipt twice while it is built and sent.
                        if (isDefaultCurrency) {
                            (container.findViewById(R.id.save)).setEnabled(false);
                            String receiptJson = "";
                            JSONObject j;
                            j = getBasicReceiptJson();
                            try {
                                ArrayList<HeaderFields> list = new ArrayList<>();
                                // Adds up the item prices, with an empty amount counting as
                                // "0.00", and clears the red underline and error message left by
                                // an earlier failed check.
                                double total_amt = 0.0f;
                                // looping through all rows and adding to list
                                for (int i = 1; i <= tableLayout.getChildCount() - 2; i++) {
                                    ((TextView) tableLayout.getChildAt(i).findViewById(R.id.name)).setBackgroundResource(R.drawable.textfield_activated_holo_light);
                                    ((TextView) container.findViewById(R.id.error_message)).setVisibility(View.GONE);
                                    HeaderFields headerFields = new HeaderFields();
                                    headerFields.fields[0] = ((EditText) tableLayout.getChildAt(i).findViewById(R.id.name)).getText().toString();
                                    headerFields.fields[1] = (((TextView) tableLayout.getChildAt(i).findViewById(R.id.categoryedittextintable)) != null) ? ((TextView) tableLayout.getChildAt(i).findViewById(R.id.categoryedittextintable)).getText().toString() : "";

                                    String amount = (((EditText) tableLayout.getChildAt(i).findViewById(R.id.amount)) != null) ? ((EditText) tableLayout.getChildAt(i).findViewById(R.id.amount)).getText().toString() : "";
                                    if (!amount.equals("")) {
                                        headerFields.fields[2] = Global.formatDouble(amount);
                                    } else {
                                        headerFields.fields[2] = "0.00";
                                    }
                                    total_amt = total_amt + Double.parseDouble(headerFields.fields[2]);
                                    // Category IDs are URL-encoded because the body is sent as a
                                    // form field; the icon URL is stored as it is.
                                    headerFields.fields[3] = URLEncoder.encode(((TextView) tableLayout.getChildAt(i).findViewById(R.id.categoryedittextintableID)).getText().toString());
                                    headerFields.fields[4] = ((TextView) tableLayout.getChildAt(i).findViewById(R.id.categoryedittextintableURL)).getText().toString();

                                    if (!headerFields.fields[2].equals("")) {
                                        list.add(headerFields);
                                    }
                                }

                                // If the items add up to less than 1 while the total is at least 1
                                // (intValue truncates, so 0.75 becomes 0), the first row takes
                                // total minus tax minus tips. For example, a total of 25.00, tax
                                // of 2.00, tips of 3.00 and blank item prices give the first row
                                // 20.00.
                                Double dtotal = Double.parseDouble(j.getString("total"));
                                Double dtax = Double.parseDouble(j.getString("tax"));
                                Double dTips;
                                if (j.has("tips")) {
                                    dTips = Double.parseDouble(j.getString("tips"));
                                } else {
                                    dTips = 0.0;
                                }
                                Double tmp = dtotal - dtax - dTips;
                                Double tmpamt = total_amt;
                                int iGrTotal = tmpamt.intValue();
                                int iTotal = dtotal.intValue();
                                if (iGrTotal == 0 && iTotal != 0) {
                                    list.get(0).fields[2] = Global.formatDouble(tmp);
                                }

                                // With tips present, a "Tips" row is added for each category entry
                                // whose text before "=" is "Tips", ignoring case. The part after
                                // "=" is split on "~": index 1 becomes CategoryId and index 0
                                // becomes categoryURL, so "Tips=A~B" gives ID B and URL A.
                                if (j.has("tips")) {
                                    for (int i = 0; i < Global.mCategoryItem.length; i++) {
                                        String mLogo = Global.mCategoryItem[i][0];
                                        HeaderFields headerFields = new HeaderFields();
                                        String categoryVal = mLogo.split("=")[0];
                                        if (categoryVal.equalsIgnoreCase("Tips")) {
                                            String category = mLogo.split("=")[1];
                                            headerFields.fields[0] = "Tips";
                                            headerFields.fields[1] = mLogo.split("=")[0];
                                            headerFields.fields[2] = j.getString("tips");
                                            headerFields.fields[3] = category.split("~")[1];
                                            headerFields.fields[4] = category.split("~")[0];
                                            list.add(headerFields);
                                        }
                                    }
                                }

                                JSONArray array = getReceiptItemArray(list);
                                j.put("receiptitems", array);
                                String re = j.getString("retailer");

                                // An empty logo placeholder is recorded for a retailer not seen
                                // before, and the retailer is mapped to the category currently
                                // shown on the form.
                                if (!Global.RetailerLogoHolder.containsKey(re)) {
                                    Global.RetailerLogoHolder.put(re, "");
                                }

                                JSONObject entity = new JSONObject();
                                entity.put("value", ((TextView) container.findViewById(R.id.category)).getText().toString());
                                entity.put("id", URLEncoder.encode(((TextView) container.findViewById(R.id.categoryid)).getText().toString()));
                                entity.put("iconURL", ((TextView) container.findViewById(R.id.categoryURL)).getText().toString());

                                Global.retailerWithCategory.put(re, entity);
                                // The body is a single form field, receipt=<json>.
                                String rString = "receipt=" + j.toString();
                                receiptJson = rString;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                if (((Button) v).getText().equals(mContext.getResources().getString(R.string.btn_upload))) {
                                    (container.findViewById(R.id.save)).setEnabled(true);
                                    showErrorView();
                                    return;
                                }
                            }
                            Log.e("", "json to post" + receiptJson);

                            // An upload label sends the body with ServerCall call index 7 on the
                            // thread-pool executor, and the save button stays disabled here. Any
                            // other label stores the receipt as a template.
                            final Button mButton = (Button) v;
                            if (mButton.getText().equals(mContext.getResources().getString(R.string.btn_upload))) {
                                ServerCall callServer = new ServerCall();
                                callServer.setCallIndex(7, mContext);
                                callServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{receiptJson});
                            } else {
                                // Editing removes the old entry at editPos before appending, so an
                                // edited template moves to the end of the list: editing entry 0 of
                                // three leaves the old entries 1 and 2 followed by the new copy.
                                if (mButton.getText().equals(mContext.getResources().getString(R.string.btn_Save))) {
                                    deleteAutoFillTemplate(editPos);
                                }
                                try {
                                    mReceiptList.add(Global.getInboxItem(j));
                                    autofillada.notifyDataSetChanged();
                                    // The in-memory list, aBuffer and the file are all appended
                                    // together so that positions stay aligned; a blank aBuffer
                                    // starts a new array. Afterwards save goes back to upload mode
                                    // and the template list is shown.
                                    JSONArray jArray = aBuffer.trim().isEmpty() ? new JSONArray() : new JSONArray(aBuffer);
                                    jArray.put(j);
                                    aBuffer = jArray.toString();
                                    Global.writeAutoFillJson(jArray.toString());
                                    ((Button) container.findViewById(R.id.save)).setEnabled(true);
                                    ((Button) container.findViewById(R.id.save)).setText(mContext.getResources().getString(R.string.btn_upload));
                                    container.findViewById(R.id.auto_templates).setVisibility(View.VISIBLE);
                                    Log.e("", "need to svae" + j.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Converted-currency path. It builds the receipt like the path above,
                        // except that tips are neither subtracted nor added as a row, the row
                        // underlines and error message aren't cleared, the category value is
                        // URL-encoded, and the upload uses execute, which runs tasks one after
                        // another, rather than the thread pool.
                        if (isAutoExchanged) {
                            (container.findViewById(R.id.save)).setEnabled(false);
                            String receiptJson = "";
                            JSONObject j;
                            j = getBasicReceiptJson();
                            try {
                                ArrayList<HeaderFields> list = new ArrayList<>();
                                double total_amt = 0.0f;
                                // looping through all rows and adding to list
                                for (int i = 1; i <= tableLayout.getChildCount() - 2; i++) {
                                    HeaderFields headerFields = new HeaderFields();
                                    headerFields.fields[0] = ((EditText) tableLayout.getChildAt(i).findViewById(R.id.name)).getText().toString();
                                    headerFields.fields[1] = (((TextView) tableLayout.getChildAt(i).findViewById(R.id.categoryedittextintable)) != null) ? ((TextView) tableLayout.getChildAt(i).findViewById(R.id.categoryedittextintable)).getText().toString() : "";

                                    String amount = (((EditText) tableLayout.getChildAt(i).findViewById(R.id.amount)) != null) ? ((EditText) tableLayout.getChildAt(i).findViewById(R.id.amount)).getText().toString() : "";
                                    if (!amount.equals("")) {
                                        headerFields.fields[2] = Global.formatDouble(amount);
                                    } else {
                                        headerFields.fields[2] = "0.00";
                                    }
                                    total_amt = total_amt + Double.parseDouble(headerFields.fields[2]);
                                    headerFields.fields[3] = URLEncoder.encode(((TextView) tableLayout.getChildAt(i).findViewById(R.id.categoryedittextintableID)).getText().toString());
                                    headerFields.fields[4] = ((TextView) tableLayout.getChildAt(i).findViewById(R.id.categoryedittextintableURL)).getText().toString();

                                    if (!headerFields.fields[2].equals("")) {
                                        list.add(headerFields);
                                    }
                                }
                                // The same back-fill as above without tips: a total of 10.00, tax
                                // of 1.00 and items adding up to 0 give the first row 9.00.
                                Double dtotal = Double.parseDouble(j.getString("total"));
                                Double dtax = Double.parseDouble(j.getString("tax"));
                                Double tmp = dtotal - dtax;
                                Double tmpamt = total_amt;
                                int iGrTotal = tmpamt.intValue();
                                int iTotal = dtotal.intValue();
                                if (iGrTotal == 0 && iTotal != 0) {
                                    list.get(0).fields[2] = Global.formatDouble(tmp);
                                }
                                JSONArray array = getReceiptItemArray(list);
                                j.put("receiptitems", array);
                                String re = j.getString("retailer");
                                if (!Global.RetailerLogoHolder.containsKey(re)) {
                                    Global.RetailerLogoHolder.put(re, "");
                                }

                                JSONObject entity = new JSONObject();
                                entity.put("value", URLEncoder.encode(((TextView) container.findViewById(R.id.category)).getText().toString()));
                                entity.put("id", URLEncoder.encode(((TextView) container.findViewById(R.id.categoryid)).getText().toString()));
                                entity.put("iconURL", ((TextView) container.findViewById(R.id.categoryURL)).getText().toString());
                                Global.retailerWithCategory.put(re, entity);
                                String rString = "receipt=" + j.toString();
                                receiptJson = rString;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                if (((Button) v).getText().equals(mContext.getResources().getString(R.string.btn_upload))) {
                                    (container.findViewById(R.id.save)).setEnabled(true);
                                    showErrorView();
                                    return;
                                }
                            }
                            Log.e("", "json to post" + receiptJson);

                            final Button mButton = (Button) v;
                            if (mButton.getText().equals(mContext.getResources().getString(R.string.btn_upload))) {
                                ServerCall callServer = new ServerCall();
                                callServer.setCallIndex(7, mContext);
                                callServer.execute(new String[]{receiptJson});
                            } else {
                                if (mButton.getText().equals(mContext.getResources().getString(R.string.btn_Save))) {
                                    deleteAutoFillTemplate(editPos);
                                }
                                try {
                                    mReceiptList.add(Global.getInboxItem(j));
                                    autofillada.notifyDataSetChanged();
                                    JSONArray jArray = aBuffer.trim().isEmpty() ? new JSONArray() : new JSONArray(aBuffer);
                                    jArray.put(j);
                                    aBuffer = jArray.toString();
                                    Global.writeAutoFillJson(jArray.toString());
                                    ((Button) container.findViewById(R.id.save)).setEnabled(true);
                                    ((Button) container.findViewById(R.id.save)).setText(mContext.getResources().getString(R.string.btn_upload));
                                    container.findViewById(R.id.auto_templates).setVisibility(View.VISIBLE);
                                    Log.e("", "need to svae" + j.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });
        // Reset clears the form when the button shows its reset label; otherwise it puts save back
        // to upload and sets the auto-fill button's text to the reset label.
        container.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Button mButton = (Button) v;
                if (mButton.getText().equals(mContext.getResources().getString(R.string.btn_reset))) {
                    initializeViewData(false);
                } else {
                    ((Button) container.findViewById(R.id.save)).setText(mContext.getResources().getString(R.string.btn_upload));
                    ((Button) container.findViewById(R.id.auto_fill)).setText(mContext.getResources().getString(R.string.btn_reset));
                }
            }
        });

        // Registers the date picker once more so that it reflects the date set above.
        setDateTimePickerAlert(mContext);
    }

    /**
     * Removes a template by position from mReceiptList, the adapter, aBuffer and the file. aBuffer
     * is rebuilt by copying every index except position, so deleting 1 of [0, 1, 2] keeps 0 and 2.
     * If aBuffer doesn't parse, the error is printed and the file is left unchanged, but the list
     * entry is already gone.
     */
    private void deleteAutoFillTemplate(int position) {
        mReceiptList.remove(position);
        autofillada.notifyDataSetChanged();
        try {
            JSONArray jArray = new JSONArray(aBuffer);
            JSONArray list = new JSONArray();
            for (int i = 0; i < jArray.length(); i++)
                if (i != position)
                    list.put(jArray.getJSONObject(i));
            aBuffer = list.toString();
            Global.writeAutoFillJson(aBuffer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the collected rows into receiptitems entries with 1-based string IDs. An empty list,
     * or a single row whose price text is exactly "0.0", becomes one blank placeholder item priced
     * "0.00".
     */
    public JSONArray getReceiptItemArray(ArrayList<HeaderFields> list) {
        JSONArray array = new JSONArray();
        try {
            if (list.size() == 0 || (list.size() == 1 && list.get(0).fields[2].equals("0.0"))) {
                JSONObject object = new JSONObject();
                object.put("id", "1");
                object.put("name", "");
                object.put("Category", "");
                object.put("CategoryId", "");
                object.put("price", "0.00");
                object.put("categoryURL", "");
                array.put(object);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("id", "" + (i + 1));
                    object.put("name", list.get(i).fields[0]);
                    object.put("Category", list.get(i).fields[1]);
                    object.put("price", list.get(i).fields[2]);
                    object.put("CategoryId", list.get(i).fields[3]);
                    object.put("categoryURL", list.get(i).fields[4]);
                    array.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Destroys the ad view before the fragment is torn down and drops the reference so it can't be
     * used again.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    /**
     * Caches a template row's child views in the row's tag, so reused rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        ImageView retailerLogo;
        TextView retailer;
        TextView notes;
        TextView date;
        TextView category;
        TextView retailerText;
        View centreview;
        TextView total;
        ProgressBar retailerProgress;
        TextView acctype;
    }

    /**
     * Resolves a retailer logo key to a saved image file, records the path in
     * Global.mBitmapHolder, and then refreshes the template list so that getView can show it.
     */
    private class DownloadImage extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Three cases: the "No Logo Blue" key saves the bundled drawable, a key not starting
            // with "http" is drawn by drawRetailerThumb and saved only if a bitmap comes back, and
            // anything else is downloaded.
            if (params[0].equals("No Logo Blue")) {
                Bitmap temp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_logo_blue);
                String path = Global.saveImage(temp, params[0], "Logos", false);
                Global.mBitmapHolder.put(params[0], path);
            } else if (!params[0].startsWith("http")) {
                Bitmap temp = Global.drawRetailerThumb(params[0]);
                if (temp != null) {
                    String path = Global.saveImage(temp, params[0], "Logos", true);
                    Global.mBitmapHolder.put(params[0], path);
                }
            } else {
                try {
                    // Only the last path segment is URL-encoded, so a key ending in "/My Shop.png"
                    // requests "My+Shop.png" while the rest of the URL is used as given.
                    int start1 = params[0].lastIndexOf('/') + 1;
                    URL url = new URL(params[0].substring(0, start1) + URLEncoder.encode(params[0].substring(start1), "utf-8"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Ten-second connect and read timeouts; the stream is closed and the
                    // connection released in finally, even when decoding throws.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    Bitmap temp;
                    InputStream in = null;
                    try {
                        in = connection.getInputStream();
                        temp = BitmapFactory.decodeStream(in);
                    } finally {
                        if (in != null)
                            in.close();
                        connection.disconnect();
                    }
                    if (temp != null) {
                        String path = Global.saveImage(temp, params[0], "Logos", false);
                        Global.mBitmapHolder.put(params[0], path);
                    } else {
                        temp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_logo_blue);
                        String path = Global.saveImage(temp, params[0], "Logos", true);
                        Global.mBitmapHolder.put(params[0], path);
                    }
                } catch (MalformedURLException e) {
                    Bitmap temp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_logo_blue);
                    String path = Global.saveImage(temp, params[0], "Logos", true);
                    Global.mBitmapHolder.put(params[0], path);
                    e.printStackTrace();
                } catch (Exception e) {
                    Bitmap temp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_logo_blue);
                    String path = Global.saveImage(temp, params[0], "Logos", true);
                    Global.mBitmapHolder.put(params[0], path);
                    e.printStackTrace();
                }
            }
            return params[0];
        }

        /**
         * Runs on the main thread and redraws the list so that rows pick up the newly recorded
         * logo path.
         */
        @Override
        protected void onPostExecute(String thumb) {
            autofillada.notifyDataSetChanged();
            super.onPostExecute(thumb);
        }
    }

    /**
     * Adapter for the template list; it reads the outer mReceiptList field on every call, so
     * replacing that list is picked up after notifyDataSetChanged.
     */
    class InboxAdaptor extends BaseAdapter {
        String lastheader = "null";
        LayoutInflater minflater = null;
        Context context = null;

        InboxAdaptor(Context mContext) {
            minflater = LayoutInflater.from(mContext);
            context = mContext;
        }

        @Override
        public int getCount() {
            return mReceiptList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item and ID 0 for every position; callers use positions into mReceiptList
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View v = convertView;
            if (v != null)
                holder = (ViewHolder) v.getTag();

            // A recycled view is reused only when its tag holds a filled holder; otherwise a new
            // row is inflated and its holder attached.
            if (v == null || holder.date == null) {
                v = minflater.inflate(R.layout.auto_fill_row, null);
                holder = new ViewHolder();
                holder.date = (TextView) v.findViewById(R.id.textView4);
                holder.total = (TextView) v.findViewById(R.id.textView3);
                holder.retailer = (TextView) v.findViewById(R.id.textView2);
                holder.retailerText = (TextView) v.findViewById(R.id.retailer_txt);
                holder.retailerText.setTypeface(walkway);
                holder.notes = (TextView) v.findViewById(R.id.textView1);
                holder.retailerLogo = (ImageView) v.findViewById(R.id.imageView1);
                holder.centreview = (View) v.findViewById(R.id.centre_view);
                holder.category = (TextView) v.findViewById(R.id.textView5);
                holder.acctype = (TextView) v.findViewById(R.id.textView6);
                v.setTag(holder);
            }
            // The row shows today's date in MM/dd/yyyy rather than a date from the template, and
            // the total is followed by the currency symbol.
            SimpleDateFormat jsdfDate = new SimpleDateFormat("MM/dd/yyyy");
            String convertedDate = jsdfDate.format(System.currentTimeMillis());
            holder.date.setText(convertedDate);
            holder.notes.setText(mReceiptList.get(position).notes);
            holder.total.setText(mReceiptList.get(position).total + Global.getCurrencySymbol(mReceiptList.get(position).currency));
            holder.retailer.setText(mReceiptList.get(position).retailer);
            try {
                // Only the first category object is shown; invalid JSON leaves the category text
                // as the recycled row had it.
                JSONArray array = new JSONArray(mReceiptList.get(position).category);
                String category = array.getJSONObject(0).getString("Category");
                holder.category.setText(category);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            holder.acctype.setText(mReceiptList.get(position).accounttype);
            String rText = mReceiptList.get(position).retailer;
            String rLogo = Global.getRetailerLogo(mReceiptList.get(position).retailer).trim();
            // A key already in mBitmapHolder shows the image; a null value means a download is
            // still pending, so no new bitmap is set.
            if (Global.mBitmapHolder.containsKey(rLogo)) {
                holder.retailerLogo.setVisibility(View.VISIBLE);
                holder.retailerText.setVisibility(View.INVISIBLE);
                if (Global.mBitmapHolder.get(rLogo) != null) {
                    holder.retailerLogo.setImageBitmap(BitmapFactory.decodeFile(Global.mBitmapHolder.get(rLogo)));
                }
            } else {
                // Marking the key with null before anything else keeps later getView calls from
                // starting a second download for the same logo. When a cached file exists, its
                // path is stored and onPostExecute is called directly on this thread just to
                // refresh the list; otherwise the download task is started.
                if (rLogo.startsWith("http") || rLogo.equals("No Logo Blue")) {
                    String rLogoPath = Global.chkFileAvailability(rLogo, "Logos");
                    Global.mBitmapHolder.put(rLogo, null);
                    if (rLogoPath != null) {
                        Global.mBitmapHolder.put(rLogo, rLogoPath);
                        DownloadImage downImg = new DownloadImage();
                        downImg.onPostExecute(rLogo);
                    } else {
                        DownloadImage downImg = new DownloadImage();
                        downImg.execute(rLogo);
                    }
                } else {
                    // Retailers without a logo get a letter badge: the low 24 bits of the name's
                    // hashCode with full alpha give the colour, so a hash of 0x12ABCDEF gives
                    // "#FFABCDEF", and the badge text is the first character in upper case.
                    holder.retailerLogo.setVisibility(View.INVISIBLE);
                    int color = rText.hashCode();
                    String colorCode = "#" + String.format("FF%06X", (0xFFFFFF & color));
                    holder.retailerText.setBackgroundColor(Color.parseColor(colorCode));
                    char[] rTextArr = rText.toUpperCase().toCharArray();
                    String rTextChar = Character.toString(rTextArr[0]);
                    holder.retailerText.setText(rTextChar);
                }
            }
            return v;
        }
    }
}
