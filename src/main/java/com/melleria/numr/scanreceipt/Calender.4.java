package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.HashMap;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

public class Calender extends Fragment {


    Context mContext = null;
    ViewGroup container = null;
    /**
     * Set back to true whenever the walkthrough ends or is dismissed in onPause.
     */
    Boolean disableBtnFrstTime = true;
    SharedPreferences settings = null;
    private MaterialTapTargetSequence materialTapTargetSequence;

    /**
     * Maps a localized day name from string resources to 1 for Sunday through 7 for Saturday. A
     * name not among the seven makes get() return null, which throws NullPointerException when
     * unboxed to int.
     */
    public int getstardate(String stdate) {
        HashMap<String, Integer> weekName = new HashMap<String, Integer>();
        weekName.put(getResources().getString(R.string.day_sun), 1);
        weekName.put(getResources().getString(R.string.day_mon), 2);
        weekName.put(getResources().getString(R.string.day_tue), 3);
        weekName.put(getResources().getString(R.string.day_wed), 4);
        weekName.put(getResources().getString(R.string.day_thu), 5);
        weekName.put(getResources().getString(R.string.day_fri), 6);
        weekName.put(getResources().getString(R.string.day_sat), 7);
        return weekName.get(stdate);

    }

    /**
     * The drawer lock is set to false for the length of the walkthrough. It is set back to true
     * either by the last prompt's listener or by onPause.
     */
    private void MaterialDesignTapForCalender() {

        ((FragmentViewContainer) getActivity()).setDrawerEnabledLock(false);
        // Refresh is looked up on the activity rather than in the fragment, which is why its
        // prompt is built from getActivity() while the first two prompts are built from the
        // fragment.
        final View view = (View) getActivity().findViewById(R.id.Refresh);
         // Each of the three prompts is added with a 4000 ms duration and shown in order: previous
         // month, next month, refresh.
         materialTapTargetSequence = new MaterialTapTargetSequence()
                .addPrompt(new MaterialTapTargetPrompt.Builder(Calender.this)
                        .setTarget(R.id.previousmonth)
                        .setPrimaryText("Previous Month")
                        .setSecondaryText("Click to see Previous Month Expense details.")
                        .setFocalPadding(R.dimen.dp60)
                        .setIcon(R.drawable.return_back)
                        .create(), 4000)


                .addPrompt(new MaterialTapTargetPrompt.Builder(Calender.this)
                        .setTarget(R.id.nextmonth)
                        .setPrimaryText("Next Month")
                        .setSecondaryText("Click to see Next Month Expense details.")
                        .setFocalPadding(R.dimen.dp60)
                        .setIcon(R.drawable.return_right)
                        .create(), 4000)

                .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                        .setPrimaryText("Refresh")
                        .setSecondaryText("Refresh the Calender Data")
                        .setFocalPadding(R.dimen.dp60)
                        .setIcon(R.drawable.refresh)
                        .setTarget(view)
                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            // This listener sits only on the last prompt, so the month buttons and
                            // the drawer are restored once, after the whole sequence ends.
                            @Override
                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                // Re-enable the month buttons and the drawer once the last prompt goes away
                                if (state == 6 || state == 4 || state == 2
                                        || state == 7) {
                                    disableBtnFrstTime = true;
                                    container.findViewById(R.id.nextmonth).setEnabled(true);
                                    container.findViewById(R.id.nextmonth).setClickable(true);
                                    container.findViewById(R.id.previousmonth).setEnabled(true);
                                    container.findViewById(R.id.previousmonth).setClickable(true);
                                    ((FragmentViewContainer) getActivity()).setDrawerEnabledLock(true);
                                }
                            }
                        })
                        .create(),  4000)
                .show();

        // The "CalenderT" flag is stored as false right after show() is called. commit() writes
        // synchronously.
        settings= getContext().getSharedPreferences("Settings",mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("CalenderT", false);
        editor.commit();

    }

    @Override
    public void onPause() {

        // Only runs if the walkthrough was created. It dismisses the sequence and restores the
        // same state the prompt listener restores, so leaving the fragment mid-walkthrough still
        // re-enables the month buttons and the drawer.
        if (materialTapTargetSequence != null) {
            materialTapTargetSequence.dismiss();
            disableBtnFrstTime = true;
            ((FragmentViewContainer) getActivity()).setDrawerEnabledLock(true);
            // container must be non-null here, as it is in the prompt listener.
            container.findViewById(R.id.nextmonth).setEnabled(true);
            container.findViewById(R.id.nextmonth).setClickable(true);
            container.findViewById(R.id.previousmonth).setEnabled(true);
            container.findViewById(R.id.previousmonth).setClickable(true);
        }
        // The cleanup runs before super.onPause() while the activity and container are still
        // reachable.
        super.onPause();
    }

    /**
     * settings must already be assigned before this runs, because it is read here without a null
     * check. mContext must also be set, since every dialog, toast and intent below uses it.
     */
    public void checkuserplan(){
        final String userPlan = settings.getString("planType", "FREE");
        // Any plan name containing "BUSINESS" takes this branch, so BUSINESSFREE, BUSINESSBASIC
        // and BUSINESSPLUS all get the business dialog. A missing "planType" reads as "FREE" and
        // falls to the else branch.
        if(userPlan.contains("BUSINESS")) {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
            if(userPlan.equals("BUSINESSFREE"))
                builder2.setMessage("Previous / Next month's data is shown only for BUSINESSBASIC/BUSINESSPLUS/BUSINESSPRO users. Do you want to upgrade?");
            else
                builder2.setMessage("Do you want to upgrade to BUSINESSPRO?");
            // Only BUSINESSFREE gets the third, neutral button. The other business plans see just
            // two choices.
            if(userPlan.equals("BUSINESSFREE")){
                builder2.setNeutralButton("BUSINESSPLUS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Every upgrade button follows the same order. Offline shows a toast. A
                        // trial account is asked to sign up first. Otherwise the billing page
                        // opens in WebViewUpgrade.
                        if (Global.dc.isConnectingToInternet()) {
                            if (settings.getBoolean("isTrialAccount", false)) {
                                AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                                builder3.setTitle("Caution");
                                builder3.setMessage("Please Sign Up to Upgrade.");
                                builder3.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Signing up is handed to Global.addEmail, and no billing
                                        // page is opened from this path.
                                        Global.addEmail(mContext);
                                    }
                                });
                                builder3.setNegativeButton("Cancel", null);
                                builder3.create().show();
                            } else {
                                Intent in = new Intent(mContext, WebViewUpgrade.class);
                                // All upgrade paths pass the same 25 to getBillingUrl, and only
                                // the plan name differs. The extra key is spelled "UpgradeURl",
                                // and any reader must use that exact spelling.
                                in.putExtra("UpgradeURl", Global.getBillingUrl(25, "BUSINESSPLUS"));
                                mContext.startActivity(in);
                            }
                        } else {
                            Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            // For BUSINESSPLUS the label reads "Yes", otherwise "BUSINESSPRO". Either way the
            // button bills for BUSINESSPRO.
            builder2.setPositiveButton(userPlan.equals("BUSINESSPLUS")?"Yes":"BUSINESSPRO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (Global.dc.isConnectingToInternet()) {
                        if (settings.getBoolean("isTrialAccount", false)) {
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                            builder3.setTitle("Caution");
                            builder3.setMessage("Please Sign Up to Upgrade.");
                            builder3.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Global.addEmail(mContext);
                                }
                            });
                            builder3.setNegativeButton("Cancel", null);
                            builder3.create().show();
                        } else {
                            Intent in = new Intent(mContext, WebViewUpgrade.class);
                            in.putExtra("UpgradeURl", Global.getBillingUrl(25, "BUSINESSPRO"));
                            mContext.startActivity(in);
                        }
                    } else {
                        Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();

                    }
                }
            });
            // BASIC and BUSINESSBASIC see "Not Now", which only closes the dialog. Every other
            // plan sees "BUSINESSBASIC", which starts the upgrade.
            builder2.setNegativeButton(userPlan.equals("BASIC") || userPlan.equals("BUSINESSBASIC") ? "Not Now" : "BUSINESSBASIC", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // "Not Now" only closes the dialog
                    if (userPlan.equals("BASIC") || userPlan.equals("BUSINESSBASIC")) {
                        return;
                    }
                    if (Global.dc.isConnectingToInternet()) {

                        if (settings.getBoolean("isTrialAccount", false)) {
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                            builder3.setTitle("Caution");
                            builder3.setMessage("Please Sign Up to Upgrade.");
                            builder3.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Global.addEmail(mContext);
                                }
                            });
                            builder3.setNegativeButton("Cancel", null);
                            builder3.create().show();
                        } else {
                            Intent in = new Intent(mContext, WebViewUpgrade.class);
                            in.putExtra("UpgradeURl", Global.getBillingUrl(25, "BUSINESSBASIC"));
                            mContext.startActivity(in);
                        }
                    } else {
                        Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();

                    }
                }
            });
            builder2.create().show();
        }else
        {
            // Non-business plans follow the same layout as the business branch, with FREE, BASIC,
            // PLUS and PRO in place of the business names.
            AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
            if(userPlan.equals("FREE")) {
                builder2.setMessage("Previous / Next month's data is shown only for BASIC/PLUS/PRO users. Do you want to upgrade?");
            }else
                builder2.setMessage("Do you want to upgrade to PRO?");
            // Only FREE gets the neutral "PLUS" button.
            if(userPlan.equals("FREE")){
            builder2.setNeutralButton("PLUS", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (Global.dc.isConnectingToInternet()) {
                        if (settings.getBoolean("isTrialAccount", false)) {
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                            builder3.setTitle("Caution");
                            builder3.setMessage("Please Sign Up to Upgrade.");
                            builder3.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Global.addEmail(mContext);
                                }
                            });
                            builder3.setNegativeButton("Cancel", null);
                            builder3.create().show();
                        } else {
                            Intent in = new Intent(mContext, WebViewUpgrade.class);
                            in.putExtra("UpgradeURl", Global.getBillingUrl(25, "PLUS"));
                            mContext.startActivity(in);
                        }
                    } else {
                        Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();

                    }
                }
            });
            }
            // For PLUS the label reads "Yes", otherwise "PRO". Either way the button bills for
            // PRO.
            builder2.setPositiveButton(userPlan.equals("PLUS")?"Yes":"PRO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (Global.dc.isConnectingToInternet()) {
                        if (settings.getBoolean("isTrialAccount", false)) {
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                            builder3.setTitle("Caution");
                            builder3.setMessage("Please Sign Up to Upgrade.");
                            builder3.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Global.addEmail(mContext);
                                }
                            });
                            builder3.setNegativeButton("Cancel", null);
                            builder3.create().show();
                        } else {
                            Intent in = new Intent(mContext, WebViewUpgrade.class);
                            in.putExtra("UpgradeURl", Global.getBillingUrl(25, "PRO"));
                            mContext.startActivity(in);
                        }
                    } else {
                        Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();

                    }
                }
            });
            // BASIC sees "Not Now", which only closes the dialog. Every other plan sees "BASIC",
            // which bills for BASIC.
            builder2.setNegativeButton(userPlan.equals("BASIC") ? "Not Now" : "BASIC", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // "Not Now" only closes the dialog
                    if (userPlan.equals("BASIC")) {
                        return;
                    }
                    if (Global.dc.isConnectingToInternet()) {
                        if (settings.getBoolean("isTrialAccount", false)) {
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                            builder3.setTitle("Caution");
                            builder3.setMessage("Please Sign Up to Upgrade.");
                            builder3.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Global.addEmail(mContext);
                                }
                            });
                            builder3.setNegativeButton("Cancel", null);
                            builder3.create().show();
                        } else {
                            Intent in = new Intent(mContext, WebViewUpgrade.class);
                            in.putExtra("UpgradeURl", Global.getBillingUrl(25, "BASIC"));
                            mContext.startActivity(in);
                        }
                    } else {
                        Toast.makeText(mContext, "You are running in offline mode. Please make sure you have an internet connection and try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder2.create().show();
        }

    }

    /**
     * Holds references to one row's views, text, images, progress bars and error layout, so they
     * can be reached without further lookups.
     */
    class InboxRowViewHolder {

        View inboxrow;
        View inboxHeader;
        TextView category_txt;
        TextView retailer;
        TextView retailerText;
        TextView accType;
        TextView date;
        TextView total;
        TextView notes;
        TextView categorycontinue;
        ImageView receiptThumb;
        ImageView categoryLogo;
        ImageView retailerLogo;
        ProgressBar receiptProgress;
        ProgressBar categoryProgress;
        ProgressBar retailerProgress;
        RelativeLayout errorlayout;
        ImageView statusicon;
        View centreview;
    }


}
