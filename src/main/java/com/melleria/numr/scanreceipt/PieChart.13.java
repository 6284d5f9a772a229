package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.facebook.appevents.AppEventsLogger;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONArray;

public class PieChart extends Fragment {


    SharedPreferences settings;
    ArrayList<Integer> colors = new ArrayList<Integer>();

    /**
     * Static fields are shared by every instance of this fragment and outlive any single one.
     */
    static int i = 1;


    SwitchCompat switchAB;


    static String reportResult;

    MenuItem report_refresh;

    String refresh_icon="show";
    Boolean disableBtnFrstTime=true,firsttime_currency=true;

    Context mContext = null;
    ViewGroup container = null;
    Spinner empspinner = null;

    String id = "";

    ImageView img_report;


    JSONArray incomeArray;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from an earlier inflation or from the host activity from
        // being added twice when the menu is rebuilt.
        menu.clear();
        inflater.inflate(R.menu.report_menu, menu);
        report_refresh = menu.findItem(R.id.refresh);
        // From here on settings, mContext and container are dereferenced; they start as null, so
        // they must be set before the menu is created.
        switchAB = (SwitchCompat) menu.findItem(R.id.switchId).getActionView().findViewById(R.id.switchAB);

        RelativeLayout layout=(RelativeLayout)menu.findItem(R.id.currency).getActionView();
        img_report=(ImageView)layout.findViewById(R.id.img_report);

        // The default currency only sets the logo until the user picks one in the dialog, which
        // clears this flag.
        if (firsttime_currency)
            setCurrencyLogocurrency(settings.getString("Default Currency","USD"));


        img_report.setOnClickListener(new View.OnClickListener()     {
            @Override
            public void onClick(View v) {
                firsttime_currency=false;
                final String[] items = Global.mCurrencyNames;
                // Arrays.sort works in place, so this reorders the shared Global.mCurrencyNames
                // array itself and every later reader sees it sorted; items is the same array, not
                // a copy.
                Arrays.sort(items);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Currency");
                // indexOf gives -1 when the shown currency is not in the list, and a checked index
                // of -1 opens the dialog with no item selected.
                int index= Arrays.asList(items).indexOf(((TextView)container.findViewById(R.id.currencyselected)).getText());
                builder.setSingleChoiceItems(items,index, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setCurrencyLogocurrency(items[which]);
                        ((TextView)container.findViewById(R.id.currencyselected)).setText(items[which]);
                        dialog.dismiss();

                        // Recomputes the expense totals in the newly chosen currency from the
                        // cached callindex8 data; any failure, such as a missing cache file, is
                        // swallowed and the chart stays as it was.
                        try {

                            String result = Global.readFile("cache", "callindex8");
                            Total_Cal_Expense_Tabs(result);
                            report_data();
                        }catch (Exception e){}

                    }

                });

                AlertDialog dialog = builder.create();
                dialog.show();



            }
        });


        // The report type defaults to expensereport and is written back either way, so the
        // preference is always set explicitly after the menu is built.
        SharedPreferences.Editor editor = settings.edit();


        if (settings.getString("reportype", "expensereport").equalsIgnoreCase("expensereport")) {
            switchAB.setChecked(true);
            editor.putString("reportype", "expensereport");
            editor.commit();
            setSpinnerorAcctype();

            String roletype = settings.getString("RoleName", "");
            // A business owner on the expense report gets no currency picker; it is shown again
            // only when switching to income.
            if (!roletype.equals("") && roletype.equals("BUSINESSOWNER")) {

                img_report.setVisibility(View.GONE);
            }
        }
        else
        {
            editor.putString("reportype", "incomereport");
            editor.commit();
            switchAB.setChecked(false);
        }

        switchAB.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                final SharedPreferences.Editor editor = settings.edit();

                // Switch changes are acted on only while refresh_icon is "show"; in any other
                // state the toggle does nothing to the report, the title or the stored report
                // type.
                if (refresh_icon.equalsIgnoreCase("show")) {

                    String Roletype = settings.getString("RoleName", "");

                    // Only users with a role other than EMPLOYEE on a free plan are stopped here;
                    // an empty role or an employee goes straight to the normal expense or income
                    // switch below.
                    if (!Roletype.equals("") && !Roletype.equals("EMPLOYEE") && (settings.getString("planType", "FREE").equals("FREE") ||
                            settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType","FREE").equals("ACCOUNTANTFREE"))) {

                        // For Trial acccount navigate to Sign Up page
                        if (settings.getBoolean("isTrialAccount", false)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                            // set title
                            builder.setTitle("Caution");

                            // set dialog message
                            builder.setMessage("Please Sign Up to Upgrade")
                                    .setPositiveButton("Sign up", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Global.addEmail(mContext);
                                        }
                                    })
                                    .setNegativeButton("Cancel", null);

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            if (getResources().getBoolean(R.bool.prod))
                                AppEventsLogger.newLogger(getActivity().getApplicationContext()).logEvent("PURCHASE_REPORTPAGE");

                            if (settings.getString("planType", "FREE").equals("BUSINESSFREE") ||
                                    settings.getString("planType", "FREE").equals("BUSINESSBASIC")) {
                                Global.showUpgradeDialog(mContext, "BUSINESSBASIC", "Please upgrade to BUSINESSBASIC/BUSINESSPLUS type to use income report. Tap to select the option");
                            } else if (settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                                Global.showUpgradeDialog(mContext, "ACCOUNTANTFREE", "Please upgrade to ACCOUNTANTPLUS/ACCOUNTANTPRO type to use income report. Tap to select the option");
                            } else if (settings.getString("planType", "FREE").equals("FREE") ||
                                    settings.getString("planType", "FREE").equals("BASIC")) {
                                Global.showUpgradeDialog(mContext, "BASIC", "Please upgrade to PLUS/PRO type to use income report. Tap to select the option");
                            }

                            // Turning the switch back on keeps a locked user on the expense report
                            // whatever they tapped, and the title is reset to match just below.
                            switchAB.setChecked(true);

                            if (!Roletype.equals("") && Roletype.equals("BUSINESSOWNER")) {
                                empspinner.setVisibility(View.VISIBLE);
                                container.findViewById(R.id.empspilayout).setVisibility(View.VISIBLE);
                                img_report.setVisibility(View.GONE);
                            }
                        }
                        getActivity().setTitle("Expense Report");

                    } else {
                        if (isChecked) {
                            getActivity().setTitle("Expense Report");

                            String result = Global.readFile("cache", "callindex8");
                            editor.putString("reportype", "expensereport");
                            editor.commit();
                            try {
                                Total_Cal_Expense_Tabs(result);
                                report_data();


                                if (!Roletype.equals("") && ( Roletype.equals("BUSINESSOWNER"))) {
                                    empspinner.setVisibility(View.VISIBLE);
                                    container.findViewById(R.id.empspilayout).setVisibility(View.VISIBLE);
                                    img_report.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            // The income report is drawn from the cached callindex32 file when it
                            // exists; without it the list is loaded from scratch instead.
                            boolean isIncomeJSONExist=new File(Global.extStorageDirectory + "/" + Global.APP_FOLDER + "/cache/callindex32.txt").isFile();

                            if (isIncomeJSONExist) {
                                reportResult = Global.readFile("cache", "callindex32");
                                try {
                                    incomeArray = new JSONArray(reportResult);
                                    Total_Cal_Income_Tabs(incomeArray);
                                    filterForDateRangeSelected(incomeArray);
                                    switchAB.setChecked(true);
                                } catch (Exception e) {

                                }
                            }
                            else
                            {
                                loadinitiallist();
                            }


                            if (!Roletype.equals("") && Roletype.equals("BUSINESSOWNER")) {
                                empspinner.setVisibility(View.GONE);
                                container.findViewById(R.id.empspilayout).setVisibility(View.GONE);
                                img_report.setVisibility(View.VISIBLE);
                            }

                            // The stored report type is written on every switch so the next menu
                            // build restores the same report.
                            editor.putString("reportype", "incomereport");
                            editor.commit();
                            getActivity().setTitle("Income Report");
                        }

                    }

                }

            }

        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case R.id.refresh:
                // Refresh reloads the month series only while refresh_icon is "show"; otherwise a
                // non-cancelable notice tells the user data is still loading.
                if (disableBtnFrstTime) {
                    if (refresh_icon.equalsIgnoreCase("show"))
                        addMonthSeries(true);
                    else
                    {
                        AlertDialog.Builder alertDialog= new AlertDialog.Builder(mContext);
                        alertDialog.setMessage("Please wait report data is loading...");
                        alertDialog.setPositiveButton("close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.create().show();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows only the tiers above the given plan: free plans list basic, plus and pro, basic plans
     * list plus and pro, and any other plan name lists just pro.
     */
    private void showUpgradeDialog(String planName, String message, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String plan_name = planName;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.report_alert, null);
        final TextView messagealert = (TextView) layout.findViewById(R.id.message_alert);
        final LinearLayout basic_text = (LinearLayout) layout.findViewById(R.id.basic_alert);
        final LinearLayout plus_text = (LinearLayout) layout.findViewById(R.id.plus_alert);
        final LinearLayout pro_text = (LinearLayout) layout.findViewById(R.id.pro_alert);


        if (planName.equals("FREE") || planName.equals("BUSINESSFREE") || planName.equals("ACCOUNTANTFREE")) {

            messagealert.setText(message);
            basic_text.setVisibility(View.VISIBLE);
            plus_text.setVisibility(View.VISIBLE);
            pro_text.setVisibility(View.VISIBLE);

        } else if (planName.equals("BASIC") || planName.equals("BUSINESSBASIC")) {
            messagealert.setText(message);
            basic_text.setVisibility(View.GONE);
            plus_text.setVisibility(View.VISIBLE);
            pro_text.setVisibility(View.VISIBLE);

        } else {
            messagealert.setText(message);
            basic_text.setVisibility(View.GONE);
            plus_text.setVisibility(View.GONE);
            pro_text.setVisibility(View.VISIBLE);

        }
        builder.setView(layout);
        builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getResources().getBoolean(R.bool.prod))
                    AppEventsLogger.newLogger(getActivity().getApplicationContext()).logEvent("PURCHASE_REPORTPAGE");

                // The chosen plan is passed on with an empty message; the message given to this
                // method appears only in this dialog.
                Global.showUpgradeDialog(context, plan_name, "");
            }
        });
        builder.setNegativeButton("Cancel", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }



    /**
     * Appends the thirteen bar colors in order bar1 to bar13. Each call adds thirteen more, so a
     * second call repeats the palette rather than replacing it. getContext() is null while the
     * fragment is detached, so this must run while it is attached.
     */
    public void chart_colors() {
        colors.add(ContextCompat.getColor(getContext(), R.color.bar1));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar2));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar3));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar4));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar5));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar6));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar7));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar8));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar9));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar10));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar11));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar12));
        colors.add(ContextCompat.getColor(getContext(), R.color.bar13));

    }



}
