package com.melleria.numr.scanreceipt;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReceiptDetailCrop {

    ListView list = null;
    AlertDialog alert = null;
    String defaultcurrency = null;
    View layout;
    AlertDialog.Builder builder;
    View container = null;
    Context mcontext = null;
    SharedPreferences settings;
    /**
     * This flag is set when a non-PRO user taps the auto-exchange box. It is static, so it is
     * shared by every instance and outlives the dialog. This class only ever sets it to true.
     */
    static boolean isfreeuserselectautoexchange = false;

    /**
     * This task reads the receipt's currency and fetches a rate into the default currency. Online
     * it calls currencyconvert; offline, and only for PRO users, it uses a cached file. If the two
     * currencies differ it then offers a dialog that converts the receipt total.
     */
    public class convertCurrency extends AsyncTask<Void, Void, String> {

        View containers;
        Context mcontext;
        /**
         * This stays empty until onPreExecute copies the receipt's currency text into it.
         */
        String newcurrency = "";

        /**
         * The view passed in must contain the currency label, the total field and the currency
         * progress bar. This task reads from and writes to all three.
         */
        public convertCurrency(View container, Context context) {
            this.containers = container;
            this.mcontext = context;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so the receipt's currency code is captured here
            // for use in doInBackground.
            newcurrency = ((TextView) (containers.findViewById(R.id.currency)))
                    .getText().toString();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // A missing default currency falls back to "USD". Both this method and onPostExecute
            // read it, and the value read later decides whether the dialog is shown.
            SharedPreferences settings = mcontext.getSharedPreferences(
                    "Settings", Context.MODE_PRIVATE);
            defaultcurrency = settings.getString("Default Currency", "USD");

            // "0.00" is returned in three cases: offline for non-PRO users, no matching cache
            // entry, or an unreadable cache file. The dialog then shows that rate.
            String convrt = "0.00";

            if (Global.dc.isConnectingToInternet()) {
                convrt = currencyconvert(newcurrency, defaultcurrency);
            } else {

                // The offline fallback to the cached rate file is limited to the PRO plan. Other
                // plans get the "0.00" rate.
                if (settings.getString("planType", "FREE")
                        .equals("PRO")) {

                    List<String> currencyset = new ArrayList<String>();

                    try {
                        // The cache file sits on external storage under the app folder's cache
                        // directory.
                        String sdfile = Environment.getExternalStorageDirectory()
                                + File.separator + Global.APP_FOLDER
                                + File.separator + "cache"
                                + File.separator + "currencyconversion.txt";

                        File afile = new File(sdfile);
                        BufferedReader br = new BufferedReader(new FileReader(
                                afile));

                        String zeile = "";

                        while ((zeile = br.readLine()) != null) {

                            currencyset.add(zeile);

                        }

                        br.close();

                        // first line holds the last update time, the others are "CODE=rate" entries
                        for (int i = 1; i < currencyset.size(); i++) {

                            String splitvalue = currencyset.get(i);

                            // A line such as "EUR=0.91" splits into the code "EUR" and the rate
                            // text "0.91". The rate is returned as text and parsed later by the
                            // dialog.
                            String[] datavalue = splitvalue.split("=");

                            // The match is exact and case-sensitive against the code shown on the
                            // receipt. The first matching line wins, and later duplicates are
                            // ignored.
                            if (newcurrency.equals(datavalue[0])) {

                                TextView tverror = (TextView) layout
                                        .findViewById(R.id.currencyerror);
                                // The first cache line is shown to the user as the time the rates
                                // were last updated.
                                tverror.setText("You are in offline mode. Currency exchange value is last updated at "
                                        + currencyset.get(0));

                                // The cached rate is returned without reading the rest of the
                                // file.
                                return datavalue[1];

                            }
                        }

                    } catch (FileNotFoundException e1) {
                        // A missing cache file is logged only, so the method falls through to the
                        // "0.00" rate.
                        e1.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }

                }

            }

            return convrt;
        }

        /**
         * This runs on the UI thread and receives the rate as text: either the fetched value, the
         * cached entry or "0.00".
         */
        @Override
        protected void onPostExecute(final String convertpricerate) {

            Context context = mcontext;

            final SharedPreferences settings = context.getSharedPreferences(
                    "Settings", Context.MODE_PRIVATE);
            // The default is read again on the UI thread so the comparison below and the dialog
            // labels use the same value.
            defaultcurrency = settings.getString("Default Currency", "USD");

            // When the receipt is already in the default currency, no dialog is shown. The else
            // branch only restores the currency label and hides the spinner.
            if (!defaultcurrency.equals(newcurrency)) {

                LayoutInflater inflater = (LayoutInflater) mcontext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // This local layout shadows the outer field, and every listener below captures
                // this instance.
                final View layout = inflater.inflate(R.layout.currencyconvert, null);
                settings.edit();

                // The checkbox reflects the saved auto-exchange choice only for PRO users. Every
                // other plan always sees it unchecked.
                if (settings.getString("planType", "FREE").equals(
                        "PRO")) {

                    if (settings.getBoolean("isautoexchangeenable", false)) {
                        ((CheckBox) (layout.findViewById(R.id.checkBox1)))
                                .setChecked(true);

                    } else {
                        ((CheckBox) (layout.findViewById(R.id.checkBox1)))
                                .setChecked(false);

                    }
                } else {
                    ((CheckBox) (layout.findViewById(R.id.checkBox1)))
                            .setChecked(false);

                }

                // The offline notice is made visible whenever there is no connection. Its text is
                // only set by the cached-rate path.
                if (!Global.dc.isConnectingToInternet()) {
                    TextView tverror = (TextView) layout
                            .findViewById(R.id.currencyerror);
                    tverror.setVisibility(View.VISIBLE);
                }

                ((EditText) (layout.findViewById(R.id.exchangerate)))
                        .setText(convertpricerate);

                ((EditText) (layout.findViewById(R.id.exchangerate)))
                        .requestFocus();

                ((TextView) (layout.findViewById(R.id.exchange02)))
                        .setText(newcurrency);

                ((TextView) (layout.findViewById(R.id.exchange05)))
                        .setText(newcurrency);

                ((TextView) (layout.findViewById(R.id.exchange03)))
                        .setText(defaultcurrency);

                ((TextView) (layout.findViewById(R.id.exchange06)))
                        .setText(defaultcurrency);
                ((TextView) (layout.findViewById(R.id.exchange08)))
                        .setText(defaultcurrency);

                ((TextView) (layout.findViewById(R.id.exchange10)))
                        .setText(defaultcurrency);

                // The totals are computed here directly because the TextWatchers are attached only
                // further down. Filling the dialog fields above therefore fires no recalculation,
                // and each watcher's first run happens on the first user edit.
                String caltotal = ((EditText) (container
                        .findViewById(R.id.textView9))).getText().toString()
                        .trim();

                // The strings "0", "0.0", "0.00", "." and empty all count as no amount, and the
                // fields are then left blank. Other zero spellings such as "0.000" pass this test.
                // A trailing comma is dropped and the remaining commas become dots, so "12,50" is
                // read as 12.50. With a rate of "0.9" that gives 11.25, shown as "11.2500" in the
                // computed total and "11.25" in the final total.
                if (!caltotal.equals("0.0") && !caltotal.equals("0")
                        && !caltotal.equals("0.00") && !caltotal.equals("")
                        && !caltotal.equals(".")) {

                    ((EditText) (layout.findViewById(R.id.totalentervalue)))
                            .setText(caltotal);

                    ((EditText) (layout.findViewById(R.id.caluclatetotal)))
                            .setText(String.format(
                                    "%.4f",
                                    (Global.getDouble(org.apache.commons.lang3.StringUtils.removeEnd(caltotal, ",").replace(",", ".")) * Global
                                            .getDouble(convertpricerate))));

                    ((EditText) (layout.findViewById(R.id.finaltotal)))
                            .setText(String.format(
                                    "%.2f",
                                    (Global.getDouble(org.apache.commons.lang3.StringUtils.removeEnd(caltotal, ",").replace(",", ".")) * Global
                                            .getDouble(convertpricerate))));
                } else {
                    ((EditText) (layout.findViewById(R.id.totalentervalue)))
                            .setText("");

                    ((EditText) (layout.findViewById(R.id.caluclatetotal)))
                            .setText("");

                    ((EditText) (layout.findViewById(R.id.finaltotal)))
                            .setText("");
                }

                ((TextView) (containers.findViewById(R.id.currency)))
                        .setVisibility(View.VISIBLE);
                ((ProgressBar) (containers
                        .findViewById(R.id.currencyprogressBar)))
                        .setVisibility(View.GONE);

                // The builder needs a context that can host a window. The spinner is hidden before
                // the dialog is built, so it is gone even if showing fails.
                AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);

                builder.setView(layout)
                        .setPositiveButton(
                                context.getResources().getString(
                                        R.string.btn_yes),
                                new DialogInterface.OnClickListener() {
                                    // Yes switches the receipt currency to the default and
                                    // replaces the receipt total with the final total. An empty
                                    // final total clears the receipt total.
                                    public void onClick(DialogInterface dialog,
                                            int id) {

                                        ((TextView) (containers
                                                .findViewById(R.id.currency)))
                                                .setText(defaultcurrency);

                                        ((EditText) (containers
                                                .findViewById(R.id.textView9)))
                                                .setText(((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .getText());

                                        dialog.dismiss();

                                    }
                                })
                        .setNegativeButton(
                                context.getResources().getString(
                                        R.string.btn_no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        // No leaves the receipt currency and total as they were.
                                        dialog.cancel();

                                    }
                                });

                // The dialog is held in a final local so the note and checkbox listeners can
                // cancel it.
                final AlertDialog alert = builder.create();

                try {
                    // An exception from show is only logged. The listeners below are still
                    // attached to the layout that was not shown.
                    alert.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The info icon only reveals the note; tapping the note itself opens the settings
                // page.
                ImageView infoicon = ((ImageView) (layout
                        .findViewById(R.id.img_info_exchange)));

                infoicon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ((TextView) (layout
                                .findViewById(R.id.currencyexchangealter)))
                                .setVisibility(View.VISIBLE);

                        ((TextView) (layout
                                .findViewById(R.id.currencyexchangealter)))
                                .setText(Html
                                        .fromHtml("<font color=#003866>Note: You can change default currency in </font>"
                                                + "<font color=#33b5e5>Setting Page</font>"));

                    }
                });

                ((TextView) (layout.findViewById(R.id.currencyexchangealter)))
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The dialog is cancelled first so it does not outlive the
                                // activity finished below. NEW_TASK is required when starting an
                                // activity from a non-Activity context, and CLEAR_TASK only takes
                                // effect together with it. The "startscreen" extra selects the
                                // settings page.
                                alert.cancel();

                                Intent Setting_page_intent = new Intent(
                                        context,
                                        FragmentViewContainer.class);
                                Setting_page_intent
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                Setting_page_intent.putExtra(
                                        "startscreen",
                                        "settingpage");
                                mcontext.startActivity(Setting_page_intent);

                                // The scan page is finished through its static activity reference,
                                // which must still be set when the note is tapped.
                                Scan_Upload_Edit_Page.scan_upload_act.finish();

                            }
                        });

                ((CheckBox) (layout.findViewById(R.id.checkBox1)))
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Only PRO users have the checkbox state saved. For free users any
                                // tap sets the static flag to true, whatever the box shows. In
                                // both cases the tap closes the dialog without applying the
                                // conversion.
                                if (settings.getString("planType", "FREE")
                                        .equals("PRO")) {

                                    SharedPreferences.Editor editor = settings
                                            .edit();

                                    if (((CheckBox) v).isChecked()) {

                                        editor.putBoolean(
                                                "isautoexchangeenable",
                                                true);

                                    } else {
                                        editor.putBoolean(
                                                "isautoexchangeenable",
                                                false);

                                    }

                                    // commit writes the preference synchronously on the UI thread
                                    // before the dialog closes.
                                    editor.commit();

                                } else {
                                    isfreeuserselectautoexchange = true;
                                }

                                // Any tap on the checkbox closes the dialog after the choice is
                                // recorded.
                                alert.cancel();

                            }
                        });

                ((EditText) (layout.findViewById(R.id.creditcardfee)))
                        .addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s,
                                    int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s,
                                    int start, int count, int after) {
                            }

                            // The final total is the computed total plus the fee, formatted to two
                            // decimals. For example, "11.2500" plus "1.5" gives "12.75". A fee
                            // with no computed total becomes the final total on its own, and with
                            // neither the field is cleared. The result is copied to the receipt
                            // total at once, before Yes is pressed.
                            @Override
                            public void afterTextChanged(Editable s) {

                                String creditcardvalue = ((EditText) (layout
                                        .findViewById(R.id.creditcardfee)))
                                        .getText().toString();

                                String caltotal = ((EditText) (layout
                                        .findViewById(R.id.caluclatetotal)))
                                        .getText().toString();

                                if (!creditcardvalue.equals("0.0")
                                        && !creditcardvalue.equals("0")
                                        && !creditcardvalue.equals("0.00")
                                        && !creditcardvalue.equals("")
                                        && !creditcardvalue.equals(".")) {

                                    if (!caltotal.equals("0.0")
                                            && !caltotal.equals("0")
                                            && !caltotal.equals("0.00")
                                            && !caltotal.equals("")
                                            && !caltotal.equals(".")) {

                                        ((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .setText(String
                                                        .format("%.2f",
                                                                (Global.getDouble(((EditText) (layout
                                                                        .findViewById(R.id.caluclatetotal)))
                                                                        .getText()
                                                                        .toString())
                                                                        + Global.getDouble(((EditText) (layout
                                                                                .findViewById(R.id.creditcardfee)))
                                                                                .getText()
                                                                                .toString()))));

                                    } else {

                                        ((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .setText(String
                                                        .format("%.2f",
                                                                (Global.getDouble(((EditText) (layout
                                                                        .findViewById(R.id.creditcardfee)))
                                                                        .getText()
                                                                        .toString()))));

                                    }

                                } else {
                                    // With no fee, the final total is the computed total rounded
                                    // to two decimals, or blank when there is no computed total
                                    // either.
                                    if (!caltotal.equals("0.0")
                                            && !caltotal.equals("0")
                                            && !caltotal.equals("0.00")
                                            && !caltotal.equals("")
                                            && !caltotal.equals(".")) {

                                        ((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .setText(String
                                                        .format("%.2f",
                                                                (Global.getDouble(((EditText) (layout
                                                                        .findViewById(R.id.caluclatetotal)))
                                                                        .getText()
                                                                        .toString()))));

                                    } else {
                                        ((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .setText("");

                                    }
                                }

                                ((EditText) (containers
                                        .findViewById(R.id.textView9)))
                                        .setText(((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .getText());

                            }
                        });

                ((EditText) (layout.findViewById(R.id.caluclatetotal)))
                        .addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s,
                                    int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s,
                                    int start, int count, int after) {
                            }

                            // This watcher also fires whenever the rate or amount watchers call
                            // setText on the computed total. Those calls re-enter it
                            // synchronously, so the final total is written here and then written
                            // again by the caller. Unlike the fee and amount watchers, it does not
                            // copy the result back to the receipt total.
                            @Override
                            public void afterTextChanged(Editable s) {

                                String caltotal = ((EditText) (layout
                                        .findViewById(R.id.caluclatetotal)))
                                        .getText().toString();

                                String creditcardvalue = ((EditText) (layout
                                        .findViewById(R.id.creditcardfee)))
                                        .getText().toString();

                                if (!caltotal.equals("0.0")
                                        && !caltotal.equals("0")
                                        && !caltotal.equals("0.00")
                                        && !caltotal.equals("")
                                        && !creditcardvalue.equals("0.0")
                                        && !caltotal.equals(".")
                                        && !creditcardvalue.equals("0")
                                        && !creditcardvalue.equals("0.00")
                                        && !creditcardvalue.equals("")
                                        && !creditcardvalue.equals(".")) {

                                    ((EditText) (layout
                                            .findViewById(R.id.finaltotal)))
                                            .setText(String
                                                    .format("%.2f",
                                                            (Global.getDouble(((EditText) (layout
                                                                    .findViewById(R.id.caluclatetotal)))
                                                                    .getText()
                                                                    .toString())
                                                                    + Global.getDouble(((EditText) (layout
                                                                            .findViewById(R.id.creditcardfee)))
                                                                            .getText()
                                                                            .toString()))));

                                } else {

                                    if (!caltotal.equals("0.0")
                                            && !caltotal.equals("0")
                                            && !caltotal.equals("0.00")
                                            && !caltotal.equals("")
                                            && !caltotal.equals(".")) {

                                        // With a computed total but no fee, the final total is
                                        // just the computed total rounded to two decimals. For
                                        // example, "17.0000" becomes "17.00".
                                        if (creditcardvalue.equals("0.0")
                                                || creditcardvalue.equals("0")
                                                || creditcardvalue
                                                .equals("0.00")
                                                || creditcardvalue.equals("")
                                                || creditcardvalue.equals(".")) {

                                            ((EditText) (layout
                                                    .findViewById(R.id.finaltotal)))
                                                    .setText(String
                                                            .format("%.2f",
                                                                    (Global.getDouble(((EditText) (layout
                                                                            .findViewById(R.id.caluclatetotal)))
                                                                            .getText()
                                                                            .toString()))));

                                        }

                                    } else {
                                        ((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .setText("");

                                    }

                                }

                            }
                        });

                ((EditText) (layout.findViewById(R.id.exchangerate)))
                        .addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s,
                                    int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s,
                                    int start, int count, int after) {
                            }

                            // A rate change recomputes amount times rate to four decimals and then
                            // refreshes the final total with any fee. For example, "20" times
                            // "0.85" gives "17.0000". A zero-spelled rate or amount clears both
                            // totals. The receipt total is not updated here; only Yes or the fee
                            // and amount watchers write it.
                            @Override
                            public void afterTextChanged(Editable s) {

                                String exchangerate = ((EditText) (layout
                                        .findViewById(R.id.exchangerate)))
                                        .getText().toString();

                                String totalentervalue = ((EditText) (layout
                                        .findViewById(R.id.totalentervalue)))
                                        .getText().toString();

                                if (!exchangerate.equals("0.0")
                                        && !exchangerate.equals("0")
                                        && !exchangerate.equals("0.00")
                                        && !exchangerate.equals("")
                                        && !exchangerate.equals(".")) {

                                    // The amount is only multiplied when both it and the rate are
                                    // non-zero spellings. Otherwise both totals are cleared.
                                    if (!totalentervalue.equals("0.0")
                                            && !totalentervalue.equals("0")
                                            && !totalentervalue.equals("0.00")
                                            && !totalentervalue.equals("")
                                            && !totalentervalue.equals(".")) {

                                        ((EditText) (layout
                                                .findViewById(R.id.caluclatetotal)))
                                                .setText(String
                                                        .format("%.4f",
                                                                (Global.getDouble(((EditText) (layout
                                                                        .findViewById(R.id.totalentervalue)))
                                                                        .getText()
                                                                        .toString()) * Global
                                                                        .getDouble(((EditText) (layout
                                                                                .findViewById(R.id.exchangerate)))
                                                                                .getText()
                                                                                .toString()))));

                                        // The computed total is re-read after setText, so it
                                        // carries four decimals. A zero product arrives as
                                        // "0.0000", which is not one of the zero spellings tested
                                        // below.
                                        String caltotal = ((EditText) (layout
                                                .findViewById(R.id.caluclatetotal)))
                                                .getText().toString();

                                        String creditcardvalue = ((EditText) (layout
                                                .findViewById(R.id.creditcardfee)))
                                                .getText().toString();

                                        if (!caltotal.equals("0.0")
                                                && !caltotal.equals("0")
                                                && !caltotal.equals("0.00")
                                                && !caltotal.equals("")
                                                && !caltotal.equals(".")) {

                                            // A non-zero fee is added to the new computed total.
                                            // Otherwise the computed total alone becomes the final
                                            // total.
                                            if (!creditcardvalue.equals("0.0")
                                                    && !creditcardvalue
                                                    .equals("0")
                                                    && !creditcardvalue
                                                    .equals("0.00")
                                                    && !creditcardvalue.equals("")
                                                    && !creditcardvalue
                                                    .equals(".")) {

                                                ((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .setText(String
                                                                .format("%.2f",
                                                                        (Global.getDouble(((EditText) (layout
                                                                                .findViewById(R.id.caluclatetotal)))
                                                                                .getText()
                                                                                .toString())
                                                                                + Global.getDouble(((EditText) (layout
                                                                                        .findViewById(R.id.creditcardfee)))
                                                                                        .getText()
                                                                                        .toString()))));

                                            } else {
                                                ((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .setText(String
                                                                .format("%.2f",
                                                                        (Global.getDouble(((EditText) (layout
                                                                                .findViewById(R.id.caluclatetotal)))
                                                                                .getText()
                                                                                .toString()))));

                                            }

                                        } else {

                                            if (creditcardvalue.equals("0.0")
                                                    && creditcardvalue
                                                    .equals("0")
                                                    && creditcardvalue
                                                    .equals("0.00")
                                                    && creditcardvalue.equals("")
                                                    && !caltotal.equals("0.0")
                                                    && creditcardvalue.equals(".")
                                                    || !caltotal
                                                    .equals("0")
                                                    || !caltotal
                                                    .equals("0.00")
                                                    || !caltotal
                                                    .equals("")
                                                    || !caltotal
                                                    .equals(".")) {

                                                ((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .setText("");

                                            } else {

                                                ((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .setText(String
                                                                .format("%.2f",
                                                                        (Global.getDouble(((EditText) (layout
                                                                                .findViewById(R.id.creditcardfee)))
                                                                                .getText()
                                                                                .toString()))));

                                            }
                                        }

                                    } else {

                                        ((EditText) (layout
                                                .findViewById(R.id.caluclatetotal)))
                                                .setText("");

                                        ((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .setText("");

                                    }

                                } else {

                                    ((EditText) (layout
                                            .findViewById(R.id.caluclatetotal)))
                                            .setText("");

                                    ((EditText) (layout
                                            .findViewById(R.id.finaltotal)))
                                            .setText("");

                                }

                            }
                        });
                ((EditText) (layout.findViewById(R.id.totalentervalue)))
                        .addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s,
                                    int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s,
                                    int start, int count, int after) {
                            }

                            // This mirrors the rate watcher with the roles of amount and rate
                            // swapped. Unlike the rate watcher, it ends by copying the final
                            // total, possibly empty, into the receipt total.
                            @Override
                            public void afterTextChanged(Editable s) {

                                String totalentervalue = ((EditText) (layout
                                        .findViewById(R.id.totalentervalue)))
                                        .getText().toString();

                                String exchangerate = ((EditText) (layout
                                        .findViewById(R.id.exchangerate)))
                                        .getText().toString();

                                // Both totals are cleared unless the amount and the rate are
                                // non-zero spellings.
                                if (!totalentervalue.equals("0.0")
                                        && !totalentervalue.equals("0")
                                        && !totalentervalue.equals("0.00")
                                        && !totalentervalue.equals("")
                                        && !totalentervalue.equals(".")) {

                                    if (!exchangerate.equals("0.0")
                                            && !exchangerate.equals("0")
                                            && !exchangerate.equals("0.00")
                                            && !exchangerate.equals("")
                                            && !exchangerate.equals(".")) {

                                        ((EditText) (layout
                                                .findViewById(R.id.caluclatetotal)))
                                                .setText(String
                                                        .format("%.4f",
                                                                (Global.getDouble(((EditText) (layout
                                                                        .findViewById(R.id.totalentervalue)))
                                                                        .getText()
                                                                        .toString()) * Global
                                                                        .getDouble(((EditText) (layout
                                                                                .findViewById(R.id.exchangerate)))
                                                                                .getText()
                                                                                .toString()))));

                                        String caltotal = ((EditText) (layout
                                                .findViewById(R.id.caluclatetotal)))
                                                .getText().toString();

                                        String creditcardvalue = ((EditText) (layout
                                                .findViewById(R.id.creditcardfee)))
                                                .getText().toString();

                                        if (!caltotal.equals("0.0")
                                                && !caltotal.equals("0")
                                                && !caltotal.equals("0.00")
                                                && !caltotal.equals("")
                                                && !caltotal.equals(".")) {

                                            // A non-zero fee is added to the new computed total.
                                            // Otherwise the computed total alone becomes the final
                                            // total.
                                            if (!creditcardvalue.equals("0.0")
                                                    && !creditcardvalue
                                                    .equals("0")
                                                    && !creditcardvalue
                                                    .equals("0.00")
                                                    && !creditcardvalue.equals("")
                                                    && !creditcardvalue
                                                    .equals(".")) {

                                                ((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .setText(String
                                                                .format("%.2f",
                                                                        (Global.getDouble(((EditText) (layout
                                                                                .findViewById(R.id.caluclatetotal)))
                                                                                .getText()
                                                                                .toString())
                                                                                + Global.getDouble(((EditText) (layout
                                                                                        .findViewById(R.id.creditcardfee)))
                                                                                        .getText()
                                                                                        .toString()))));

                                            } else {
                                                ((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .setText(String
                                                                .format("%.2f",
                                                                        (Global.getDouble(((EditText) (layout
                                                                                .findViewById(R.id.caluclatetotal)))
                                                                                .getText()
                                                                                .toString()))));

                                            }

                                        } else {

                                            if (creditcardvalue.equals("0.0") && creditcardvalue.equals("0") && creditcardvalue.equals("0.00") && creditcardvalue.equals("") && !caltotal.equals("0.0") && creditcardvalue.equals(".") || !caltotal.equals("0") || !caltotal.equals("0.00") || !caltotal.equals("") || !caltotal.equals(".")) {

                                                ((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .setText("");

                                            } else {

                                                ((EditText) (layout
                                                        .findViewById(R.id.finaltotal)))
                                                        .setText(String
                                                                .format("%.2f",
                                                                        (Global.getDouble(((EditText) (layout
                                                                                .findViewById(R.id.creditcardfee)))
                                                                                .getText()
                                                                                .toString()))));
                                            }
                                        }

                                    } else {
                                        ((EditText) (layout
                                                .findViewById(R.id.caluclatetotal)))
                                                .setText("");
                                        ((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .setText("");

                                    }

                                } else {
                                    ((EditText) (layout
                                            .findViewById(R.id.caluclatetotal)))
                                            .setText("");
                                    ((EditText) (layout
                                            .findViewById(R.id.finaltotal)))
                                            .setText("");

                                }

                                ((EditText) (containers
                                        .findViewById(R.id.textView9)))
                                        .setText(((EditText) (layout
                                                .findViewById(R.id.finaltotal)))
                                                .getText());

                            }
                        });

            } else {

                ((TextView) (containers.findViewById(R.id.currency)))
                        .setVisibility(View.VISIBLE);
                ((ProgressBar) (containers
                        .findViewById(R.id.currencyprogressBar)))
                        .setVisibility(View.GONE);

            }

        }
    }


}
