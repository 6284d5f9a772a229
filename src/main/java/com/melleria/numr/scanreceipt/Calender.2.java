package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class Calender extends Fragment {

    /**
     * This is static, so it is shared by every instance of this fragment and replaced on each
     * one-year load.
     */
    public static ArrayList<InboxItem> mTempReceiptList = new ArrayList<InboxItem>();
    public static ArrayList<InboxItem> mTempReceiptListserver = new ArrayList<InboxItem>();
    /**
     * The day key is built from this value, which must be in "dd/MM/yyyy" form.
     */
    String monthstartdate;
    /**
     * This is written by the upgrade click handlers and holds the last plan name sent to billing.
     */
    static String plan = "";
    /**
     * This is static so the listeners created inside showUpgradeDialog can dismiss the dialog it
     * shows.
     */
    static AlertDialog alertDialog;
    ViewGroup container = null;
    CalenderdAdaptor calenderAdaptor = null;
    /**
     * This maps a "dd/MM/yyyy" day key to the total spent on that day.
     */
    HashMap<String, Double> finallist = new HashMap<>();
    /**
     * This uses the same "dd/MM/yyyy" keys as finallist and maps each day to its receipts.
     */
    HashMap<String, List<InboxItem>> finalreceiptlist = new HashMap<String, List<InboxItem>>();
    ArrayList<InboxItem> particualrdateTranscation = new ArrayList<InboxItem>();
    boolean isloadservercall = false;
    SharedPreferences settings = null;

    /**
     * Resets the background of linearLayout1 through linearLayout42 in container. Each of these
     * ids must exist in the inflated view, or the cast call throws NullPointerException.
     */
    private void setDefaultColor() {
        ((LinearLayout) container.findViewById(R.id.linearLayout1))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout2))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout3))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout4))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout5))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout6))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout7))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout8))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout9))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout10))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout11))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout12))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout13))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout14))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout15))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout16))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout17))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout18))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout19))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout20))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout21))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout22))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout23))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout24))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout25))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout26))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout27))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout28))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout29))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout30))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout31))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout32))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout33))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout34))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout35))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout36))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout37))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout38))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout39))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout40))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout41))
                .setBackgroundResource(R.drawable.calenderview_background);
        ((LinearLayout) container.findViewById(R.id.linearLayout42))
                .setBackgroundResource(R.drawable.calenderview_background);
    }

    /**
     * Shows the upgrade choices for the stored role. Any exception, including a null planType or
     * msg, is caught and printed, and no dialog is shown.
     */
    public static void showUpgradeDialog(final Context mContext,
                                         String planType, String msg) {
        try {
            final SharedPreferences settings = mContext
                    .getSharedPreferences("Settings", 0);

            // An empty RoleName falls through to the individual plan names in each role branch
            // below.
            final String roleName = settings.getString("RoleName", "");
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            final LayoutInflater inflate = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflate.inflate(R.layout.basicupgradedialog,
                    null);
            TextView title = (TextView) view.findViewById(R.id.textView1);
            final RadioButton bfree = (RadioButton) view
                    .findViewById(R.id.businessfree);
            final RadioButton basic = (RadioButton) view
                    .findViewById(R.id.basic);
            final RadioButton plus = (RadioButton) view
                    .findViewById(R.id.plus);
            final RadioButton pro = (RadioButton) view.findViewById(R.id.pro);
            RadioButton showInboxView = (RadioButton) view
                    .findViewById(R.id.showInboxView);

            ImageView img_showInboxView = (ImageView) view
                    .findViewById(R.id.img_showInboxView);
            img_showInboxView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setTitle("Inbox Info");
                    alert.setMessage(
                            "Free users can view the data in Expense Inbox by scrolling to the bottom end");
                    alert.setPositiveButton("Move to Inbox",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    com.melleria.numr.scanreceipt.FragmentViewContainer.mngfarg
                                            .replaceFragment(1);
                                    // alertDialog is static and is assigned only when the upgrade
                                    // dialog is shown. The null and isShowing checks cover the
                                    // paths where it was never created or is already gone.
                                    if (alertDialog != null
                                            && alertDialog.isShowing())
                                        alertDialog.dismiss();
                                }
                            });
                    alert.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.create().show();
                }
            });
            LinearLayout linearLayout_showInboxView = (LinearLayout) view
                    .findViewById(R.id.showInboxView_layout);
            linearLayout_showInboxView.setVisibility(View.VISIBLE);
            TextView pricingtextview_id = (TextView) view
                    .findViewById(R.id.txtPricing);

            Spanned termsandconlink = Html
                    .fromHtml("<a href='https://www.expenseapp.example/pricing/pageUI?planType=Empfreepluspro'>Pricing details</a>");
            // The pricing link depends on the role: BUSINESSOWNER and ACCOUNTANT each get their
            // own link, and every other role, including an empty one, keeps the default.
            if (!roleName.equals("") && roleName.equals("BUSINESSOWNER"))
                termsandconlink = Html
                        .fromHtml("<a href='https://www.expenseapp.example/pricing/pageUI?planType=Busfreepluspro'>Pricing details</a>");
            else if (!roleName.equals("") && roleName.equals("ACCOUNTANT"))
                termsandconlink = Html
                        .fromHtml("<a href='https://www.expenseapp.example/pricing/pageUI?planType=Accountant'>Pricing details</a>");

            pricingtextview_id
                    .setMovementMethod(LinkMovementMethod.getInstance());
            pricingtextview_id.setText(termsandconlink);
            // Pro starts out checked. The click handlers below keep exactly one of the four
            // buttons checked.
            pro.setChecked(true);
            title.setVisibility(View.GONE);
            // Role decides which buttons show and what they are labelled. bfree is hidden in every
            // branch.
            if (!roleName.equals("") && roleName.equals("BUSINESSOWNER")) {
                bfree.setVisibility(View.GONE);
                basic.setText("BUSINESSBASIC");
                plus.setText("BUSINESSPLUS");
                pro.setText("BUSINESSPRO");
            } else if (!roleName.equals("") && roleName.equals("ACCOUNTANT")) {
                bfree.setVisibility(View.GONE);
                basic.setVisibility(View.GONE);
                plus.setText("ACCOUNTANTPLUS");
                pro.setText("ACCOUNTANTPRO");
            } else {
                bfree.setVisibility(View.GONE);
                basic.setText("BASIC");
                plus.setText("PLUS");
                pro.setText("PRO");
            }
            // planType hides the options at or below the current plan. Both PLUS and BASIC leave
            // only the higher choices visible.
            if (planType.equals("PLUS") || planType.equals("BUSINESSPLUS")
                    || planType.equals("ACCOUNTANTPLUS")) {
                bfree.setVisibility(View.GONE);
                basic.setVisibility(View.GONE);
                plus.setVisibility(View.GONE);
            } else if (planType.equals("BASIC")
                    || planType.equals("BUSINESSBASIC")) {
                bfree.setVisibility(View.GONE);
                basic.setVisibility(View.GONE);
                plus.setVisibility(View.VISIBLE);
            }
            // For any PRO plan every option is hidden, and only the corporate contact text is set.
            if (planType.equals("PRO") || planType.equals("BUSINESSPRO")
                    || planType.equals("ACCOUNTANTPRO")) {
                bfree.setVisibility(View.GONE);
                plus.setVisibility(View.GONE);
                basic.setVisibility(View.GONE);
                pro.setVisibility(View.GONE);
                title
                        .setText("Please contact  support@expenseapp.example to upgrade to corporate which allows you to add unlimited employees.");
            }

            OnClickListener basicOnClick = new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The trial flag is read on each click, not once at build time, so a sign-up
                    // made while the dialog is open is picked up.
                    boolean isTrialAccount = settings.getBoolean(
                            "isTrialAccount", false);
                    if (isTrialAccount) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                mContext);
                        alert.setTitle("Caution");
                        alert.setMessage("Please Sign Up to Upgrade");
                        alert.setPositiveButton("Sign up",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Global.addEmail(mContext);
                                    }
                                });
                        alert.setNegativeButton("Cancel", null);
                        alert.create().show();
                    } else {
                        // An ACCOUNTANT role would map to "BASIC" here, but that button is already
                        // hidden for accountants above.
                        if (roleName.equals("BUSINESSOWNER"))
                            plan = "BUSINESSBASIC";
                        else
                            plan = "BASIC";
                        // The chosen plan goes to WebViewUpgrade as the "UpgradeURl" extra built
                        // by Global.getBillingUrl. The static plan field keeps the last choice
                        // after the dialog closes.
                        Intent intentUpgrade = new Intent(mContext,
                                WebViewUpgrade.class);
                        intentUpgrade
                                .putExtra(
                                        "UpgradeURl",
                                        Global
                                                .getBillingUrl(
                                                        25,
                                                        plan));
                        mContext.startActivity(intentUpgrade);
                    }
                    bfree.setChecked(false);
                    basic.setChecked(true);
                    plus.setChecked(false);
                    pro.setChecked(false);
                }
            };

            OnClickListener plusOnClick = new OnClickListener() {

                @Override
                public void onClick(View v) {

                    boolean isTrialAccount = settings.getBoolean(
                            "isTrialAccount", false);
                    if (isTrialAccount) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                mContext);
                        alert.setTitle("Caution");
                        alert.setMessage("Please Sign Up to Upgrade");
                        alert.setPositiveButton("Sign up",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Global.addEmail(mContext);
                                    }
                                });
                        alert.setNegativeButton("Cancel", null);
                        alert.create().show();
                    } else {
                        if (roleName.equals("BUSINESSOWNER"))
                            plan = "BUSINESSPLUS";
                        else if (roleName.equals("ACCOUNTANT"))
                            plan = "ACCOUNTANTPLUS";
                        else
                            plan = "PLUS";
                        Intent intentUpgrade = new Intent(mContext,
                                WebViewUpgrade.class);
                        intentUpgrade
                                .putExtra(
                                        "UpgradeURl",
                                        Global
                                                .getBillingUrl(
                                                        25,
                                                        plan));
                        mContext.startActivity(intentUpgrade);
                    }
                    bfree.setChecked(false);
                    basic.setChecked(false);
                    plus.setChecked(true);
                    pro.setChecked(false);
                }
            };

            OnClickListener proOnClick = new OnClickListener() {

                @Override
                public void onClick(View v) {

                    boolean isTrialAccount = settings.getBoolean(
                            "isTrialAccount", false);
                    if (isTrialAccount) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                mContext);
                        alert.setTitle("Caution");
                        alert.setMessage("Please Sign Up to Upgrade");
                        alert.setPositiveButton("Sign up",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Global.addEmail(mContext);
                                    }
                                });
                        alert.setNegativeButton("Cancel", null);
                        alert.create().show();
                    } else {
                        if (roleName.equals("BUSINESSOWNER"))
                            plan = "BUSINESSPRO";
                        else if (roleName.equals("ACCOUNTANT"))
                            plan = "ACCOUNTANTPRO";
                        else
                            plan = "PRO";
                        Intent intentUpgrade = new Intent(mContext,
                                WebViewUpgrade.class);
                        intentUpgrade
                                .putExtra(
                                        "UpgradeURl",
                                        Global
                                                .getBillingUrl(
                                                        25,
                                                        plan));
                        mContext.startActivity(intentUpgrade);
                    }
                    bfree.setChecked(false);
                    basic.setChecked(false);
                    plus.setChecked(false);
                    pro.setChecked(true);
                }
            };
            basic.setOnClickListener(basicOnClick);
            plus.setOnClickListener(plusOnClick);
            pro.setOnClickListener(proOnClick);
            // Opens the inbox fragment and dismisses the dialog through the static alertDialog
            // field, because this listener has no direct reference to it.
            showInboxView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    com.melleria.numr.scanreceipt.FragmentViewContainer.mngfarg
                            .replaceFragment(1);
                    if (alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss();
                }
            });

            alert.setTitle("Do you want to upgrade?");
            alert.setView(view);
            // An empty msg leaves only the custom view. Any other text is set as the dialog
            // message.
            if (!msg.equals("")) {
                alert.setMessage(msg);
            }

            // The positive button is labelled "Cancel" and has no listener, so pressing it only
            // closes the dialog.
            alert.setPositiveButton("Cancel", null);
            // The upgrade dialog opens only for the free plans (FREE, BUSINESSFREE,
            // ACCOUNTANTFREE), and a missing planType counts as FREE. Every other plan gets a
            // message asking the user to downgrade first.
            if (settings.getString("planType", "FREE").equals(
                    "FREE")
                    || settings.getString("planType", "FREE")
                    .equals("BUSINESSFREE")
                    || settings.getString("planType", "FREE")
                    .equals("ACCOUNTANTFREE")) {
                alertDialog = alert.create();
                alertDialog.show();
            } else {
                AlertDialog.Builder alertErrorMsg = new AlertDialog.Builder(
                        mContext);
                alertErrorMsg
                        .setTitle(mContext
                                .getString(R.string.txt_errormsg_caution));
                // Only BUSINESSOWNER is told to downgrade to BUSINESSFREE. Every other role,
                // ACCOUNTANT included, is told FREE.
                if (roleName.equals("BUSINESSOWNER"))
                    alertErrorMsg
                            .setMessage("You are already \""
                                    + settings
                                    .getString(
                                            "planType",
                                            "FREE")
                                    + "\" user. Please Downgrade to \"BUSINESSFREE\" and then Upgrade.");
                else
                    alertErrorMsg
                            .setMessage("You are already \""
                                    + settings
                                    .getString(
                                            "planType",
                                            "FREE")
                                    + "\" user. Please Downgrade to \"FREE\" and then Upgrade.");
                alertErrorMsg.setPositiveButton(mContext
                        .getString(R.string.btn_ok), null);
                alertErrorMsg.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void updatebottomview(String day) {
        try {
            // df keeps only the month and year, df1 formats the label text, and df2 is the full
            // key format.
            DateFormat df = new SimpleDateFormat("/MM/yyyy");
            DateFormat df1 = new SimpleDateFormat("MMM dd");
            DateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");
            // The day number is joined to the "/MM/yyyy" part of monthstartdate, so monthstartdate
            // must be in "dd/MM/yyyy" form or this throws ParseException. For day "7" this gives
            // "7/MM/yyyy", and the parse and format below turn it into the zero-padded
            // "07/MM/yyyy" used as the map key.
            String dateresult = day + df.format(df2.parse(monthstartdate));
            // Keys are compared only after being reformatted through df2, so "7" and "07" both
            // find the same entry. finallist and finalreceiptlist must use the same "dd/MM/yyyy"
            // keys.
            if (finallist
                    .containsKey(df2.format(df2.parse(dateresult)))) {
                String txt_spentonextratxt = getResources().getString(
                        R.string.calendar_spenton);
                ((TextView) container.findViewById(R.id.textView44))
                        .setText(Global.formatDouble(finallist.get(
                                df2.format(df2.parse(dateresult))))
                                + Global.getCurrencySymbol(settings
                                .getString("Default Currency",
                                        "USD")));
                ((TextView) container.findViewById(R.id.textView43))
                        .setText(txt_spentonextratxt + df1.format(df2.parse(dateresult)));
                // This relies on finalreceiptlist holding a list for every key in finallist. temp
                // is read with no null check, and a missing list makes the loop below throw.
                ArrayList<InboxItem> temp = (ArrayList<InboxItem>) finalreceiptlist
                        .get(df2.format(df2.parse(dateresult)));

                // The list is cleared and refilled in place and is never reassigned in this class,
                // so notifyDataSetChanged works on the same instance each time.
                particualrdateTranscation.clear();
                for (int i = 0; i < temp.size(); i++)
                    particualrdateTranscation.add(temp.get(i));

                calenderAdaptor.notifyDataSetChanged();

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LinearLayout.LayoutParams lpView = (LinearLayout.LayoutParams) ((LinearLayout) container
                            .findViewById(R.id.linearLayout43))
                            .getLayoutParams();
                    // Height is 65dp per row plus a fixed 100dp. For example, 3 rows give 3 * 65 +
                    // 100 = 295dp, converted to pixels by dpToPx.
                    lpView.height = particualrdateTranscation.size()
                            * dpToPx(65)
                            + dpToPx(100);
                }
            } else {
                ((TextView) container.findViewById(R.id.textView44))
                        .setText("0.00 "
                                + Global.getCurrencySymbol(settings
                                .getString(
                                        "Default Currency",
                                        "USD")));
                ((TextView) container.findViewById(R.id.textView43))
                        .setText(getResources().getString(R.string.calendar_spenton) + df1.format(df2.parse(dateresult)));
                particualrdateTranscation.clear();
                calenderAdaptor.notifyDataSetChanged();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public int dpToPx(int dp) {
        // Scale is the horizontal dpi over 160. At xdpi 320 the scale is 2.0, so 65dp becomes 130
        // pixels. The result is rounded, not truncated.
        float scale = container.getResources().getDisplayMetrics().xdpi
                / 160.0F;
        return (int) Math.round((float) dp * scale);
    }

    /**
     * Empties both text views and the per-day list, then notifies the adaptor so it shows no rows.
     */
    private void clearbootmview() {
        ((TextView) container.findViewById(R.id.textView44)).setText("");
        ((TextView) container.findViewById(R.id.textView43)).setText("");
        particualrdateTranscation.clear();
        calenderAdaptor.notifyDataSetChanged();
    }

    private void loadOneYearDetails(String startDate, String endDate) {
        // The static receipt list and both per-day maps are replaced before the request starts.
        // Results then fill fresh collections, and nothing from the previous range is left in
        // them.
        mTempReceiptList = new ArrayList<InboxItem>();
        finallist = new HashMap<>();
        finalreceiptlist = new HashMap<String, List<InboxItem>>();
        loadReceiptDetails receiptDetails = new loadReceiptDetails();
        receiptDetails.setCallIndex(16);
        JSONObject reportsJson = new JSONObject();
        try {
            reportsJson.put("userPID", MainActivity.sUserPID);
            reportsJson.put("dateStart", startDate);
            reportsJson.put("dateEnd", endDate);
            // zone offset such as +0530, sent as GMT+05:30
            String zoneOffset = new SimpleDateFormat("Z").format(new Date(System.currentTimeMillis()));
            // URLEncoder.encode turns the "+" or "-" sign and the ":" into percent escapes, so the
            // value is sent already encoded. It uses the platform default charset.
            reportsJson.put("timezone", URLEncoder.encode("GMT" + zoneOffset.substring(0, 3)
                    + ":" + zoneOffset.substring(3, zoneOffset.length())));
            String params = "reportsMapJson=" + reportsJson.toString();
            // The same params string is stored on the task and also passed to execute. Both paths
            // carry the "reportsMapJson=" prefix.
            receiptDetails.setjson(params);
            receiptDetails.execute(new String[]{params});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadOneYearDetailsserver(String startDate, String endDate) {
        // Only the server list is reset here. finallist and finalreceiptlist keep their current
        // contents.
        mTempReceiptListserver = new ArrayList<InboxItem>();
        loadSeverCall severCall = new loadSeverCall();
        // The flag is set before execute, so the task can see it as soon as it runs. It is never
        // cleared in this class.
        isloadservercall = true;
        severCall.setCallIndex(16);
        JSONObject reportsJson = new JSONObject();
        try {
            reportsJson.put("userPID", MainActivity.sUserPID);
            reportsJson.put("dateStart", startDate);
            reportsJson.put("dateEnd", endDate);
            // zone offset such as +0530, sent as GMT+05:30
            String zoneOffset = new SimpleDateFormat("Z").format(new Date(System.currentTimeMillis()));
            // This builds the same GMT offset string as loadOneYearDetails. The two must match so
            // that both calls use the same time zone.
            reportsJson.put("timezone", URLEncoder.encode("GMT" + zoneOffset.substring(0, 3)
                    + ":" + zoneOffset.substring(3, zoneOffset.length())));
            severCall.execute(new String[]{"reportsMapJson=" + reportsJson.toString()});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
