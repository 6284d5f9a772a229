package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import org.json.JSONArray;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

public class Inbox extends ReceiptDetail {
    static boolean bdashboardrefresh;
    static String inboxappRating = "FALSE";
    public static boolean isFloatingButton;
    static boolean isinboxclickingappReated;
    static boolean isopenrating;
    public static int itemPos;
    static int numberofReceipts;
    public static RefreshInbox refresh;
    TextView Date;
    ImageView calender_button;
    String d;
    String day;
    FirebaseAnalytics firebaseAnalytics;
    ImageView gallery_button;
    Inbox inbox;
    ImageView inbox_button;
    boolean loadinpoxprogress;
    private MaterialTapTargetSequence materialTapTargetSequence;
    ImageView reject_receipts_button;
    SimpleDateFormat sdf;
    ArrayList<InboxItem> mTempReceiptList = null;
    ArrayList<InboxItem> mReceiptList = null;
    InboxAdaptor mInboxAdaptor = null;
    int mStartIndex = 0;
    int mEndIndex = 59;
    ListView mInboxListView = null;
    View mFooterView = null;
    String currencyname = "USD";
    String currencysymbal = "$";
    Context mContext = null;
    boolean multichoicemode = false;
    AbsListView.MultiChoiceModeListener multichmlis = null;
    boolean goingtoEdit = false;
    Calendar startCalender = null;
    Calendar calendar = null;
    int displayHeight = 322;
    String mSearchString = null;
    HashMap<Date, ArrayList<InboxItem>> shrinkMap = new HashMap();
    ArrayList<Date> startDates = new ArrayList();
    MemoryCache memoryCache = new MemoryCache();
    View expenseinfo = null;
    Date lastDate = null;
    SharedPreferences settings = null;
    String mode = "Online";
    boolean isSearchCall = false;
    Spinner empspinner = null;
    ArrayList<Integer> selecteditems = new ArrayList();
    ArrayList<String> idlist = new ArrayList();
    Boolean isFABOpen = Boolean.valueOf(false);

    private static ObjectInputStream openInboxCache(File file) throws IOException {
        return new ObjectInputStream(new FileInputStream(file)) {
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                String element = name;
                while (element.startsWith("[")) {
                    element = element.substring(1);
                }
                if (element.startsWith("L") && element.endsWith(";")) {
                    element = element.substring(1, element.length() - 1);
                } else if (!element.equals(name) && element.length() == 1) {
                    return super.resolveClass(desc);
                }
                if (!(element.startsWith("java.lang.") || element.startsWith("java.util.") || element.startsWith("com.melleria.numr.scanreceipt."))) {
                    throw new InvalidClassException(name, "Unexpected class in inbox cache");
                }
                return super.resolveClass(desc);
            }
        };
    }

    protected void createView() {
        this.container.findViewById(R.id.expenseinfo).getVisibility();
        this.inbox_button = (ImageView) this.container.findViewById(R.id.inbox_button);
        this.calender_button = (ImageView) this.container.findViewById(R.id.calender_button);
        this.gallery_button = (ImageView) this.container.findViewById(R.id.gallery_button);
        this.reject_receipts_button = (ImageView) this.container.findViewById(R.id.reject_receipts_button);
        SharedPreferences settings = this.mContext.getSharedPreferences("Settings", 0);
        String rolename = settings.getString("RoleName", "");
        if (rolename.equals("") || !(rolename.equals("BUSINESSOWNER") || rolename.equalsIgnoreCase(getString(R.string.sidebar_employee)))) {
            this.reject_receipts_button.setVisibility(8);
            this.inbox_button.setImageDrawable(getResources().getDrawable(R.drawable.inbox_selected));
        } else {
            this.reject_receipts_button.setVisibility(0);
        }
        this.calender_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentViewContainer.mngfarg.replaceFragment(-1);
            }
        });
        this.gallery_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentViewContainer.mngfarg.replaceFragment(-2);
            }
        });
        this.inbox_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Inbox.this.inbox_button.setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.inbox_selected));
                Inbox.this.reject_receipts_button.setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.reject_receipts));
                FragmentViewContainer.rejectedcall = false;
                FragmentTransaction ft = Inbox.this.getFragmentManager().beginTransaction();
                Inbox.this.inbox = new Inbox();
                ft.replace(R.id.content_frame, Inbox.this.inbox);
                ft.commit();
                FragmentViewContainer.mngfarg.finishRefreshProgresh();
                String params = "startindex=" + Inbox.this.mStartIndex + "&endindex=" + Inbox.this.mEndIndex + "&userPID=" + MainActivity.sUserPID + "&gmtvalue=+0000&accounttype=" + FragmentViewContainer.accountTypeSelected.toString();
                Signin signin = Inbox.this.new Signin();
                signin.setCallIndex(5);
                signin.execute(new String[]{params});
                Inbox.this.mInboxAdaptor.notifyDataSetChanged();
                Inbox.this.inbox_button.setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.inbox_selected));
                Inbox.this.reject_receipts_button.setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.reject_receipts));
            }
        });
        this.reject_receipts_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentViewContainer.rejectedcall = true;
                if (Inbox.this.inbox != null) {
                    Inbox.this.refreshInbox(true);
                }
                FragmentTransaction ft = Inbox.this.getFragmentManager().beginTransaction();
                Inbox.this.inbox = new Inbox();
                ft.replace(R.id.content_frame, Inbox.this.inbox);
                ft.commit();
                Inbox.this.inbox_button.setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.inbox_icon));
                Inbox.this.reject_receipts_button.setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.receipts_selected));
            }
        });
        refresh = new RefreshInbox() {
            public void refreshInboxContent() {
                try {
                    Inbox.this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Inbox.bdashboardrefresh = true;
                            Inbox.this.refreshInbox(false);
                        }
                    });
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            public void refreshInboxLocal() {
                if (Inbox.this.isAdded()) {
                    Inbox.bdashboardrefresh = true;
                    Global.isInboxContentChanged = false;
                    Global.deleteFiles();
                    Global.mBitmapHolder.clear();
                    Inbox.this.memoryCache.clear();
                    Inbox.this.shrinkMap = new HashMap();
                    Inbox.this.startDates = new ArrayList();
                    if (Inbox.this.isSearchCall) {
                        try {
                            Inbox.this.getActivity().getWindow().setSoftInputMode(5);
                        } catch (Exception e2) {
                        }
                        Inbox.this.mTempReceiptList.clear();
                        Inbox.this.mInboxAdaptor.notifyDataSetChanged();
                        ((TextView) Inbox.this.mFooterView.findViewById(R.id.footer_textView)).setText(Inbox.this.getResources().getString(R.string.loading));
                        ((ProgressBar) Inbox.this.mFooterView.findViewById(R.id.progressBar1)).setVisibility(0);
                        String params = "startindex=0&endindex=20&userPID=" + MainActivity.sUserPID + "&gmtvalue=" + TimeZone.getDefault().getDisplayName(false, 0) + "&searchKey=" + Inbox.this.mSearchString + "&accounttype=ALL";
                        Signin signin = Inbox.this.new Signin();
                        signin.setCallIndex(14);
                        signin.execute(new String[]{params});
                        return;
                    }
                    Inbox.this.mStartIndex = 0;
                    Inbox.this.mEndIndex = 59;
                    final String params2 = "startindex=" + Inbox.this.mStartIndex + "&endindex=" + Inbox.this.mEndIndex + "&userPID=" + MainActivity.sUserPID + "&gmtvalue=+0530&accounttype=" + FragmentViewContainer.accountTypeSelected.toString();
                    try {
                        Inbox.this.getActivity();
                        if (!Inbox.this.loadinpoxprogress) {
                            Signin signin2 = Inbox.this.new Signin();
                            signin2.islocal = true;
                            signin2.isFirst20Items = true;
                            signin2.setCallIndex(5);
                            signin2.execute(new String[]{params2});
                        }
                    } catch (Exception e3) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (!Inbox.this.loadinpoxprogress) {
                                    Signin signin = Inbox.this.new Signin();
                                    signin.islocal = true;
                                    signin.isFirst20Items = true;
                                    signin.setCallIndex(5);
                                    signin.execute(new String[]{params2});
                                }
                            }
                        }, 1000);
                    }
                    if (ScanExpenseNew.UpgradeScanexpense) {
                        final AlertDialog.Builder upgradedialog = new AlertDialog.Builder(Inbox.this.mContext);
                        upgradedialog.setTitle("Upgrade");
                        upgradedialog.setMessage("Do you want to upgrade to a different plan?");
                        upgradedialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                String planType = Inbox.this.settings.getString("planType", "FREE");
                                String roleName = Inbox.this.settings.getString("RoleName", "");
                                if (roleName.equals("USER")) {
                                    Global.showUpgradeDialog(Inbox.this.mContext, planType, "");
                                } else if (roleName.equals("BUSINESSOWNER")) {
                                    Global.showUpgradeDialog(Inbox.this.mContext, planType, "");
                                } else if (roleName.equals("ACCOUNTANT")) {
                                    Global.showUpgradeDialog(Inbox.this.mContext, planType, "");
                                }
                                ScanExpenseNew.UpgradeScanexpense = false;
                            }
                        });
                        upgradedialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ScanExpenseNew.UpgradeScanexpense = false;
                                dialog.cancel();
                            }
                        });
                        upgradedialog.create().show();
                    }
                }
            }

            public void showAppRatingAlert() {
                try {
                    Inbox.this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (Inbox.inboxappRating.equals("TRUE") || Inbox.inboxappRating.equals("true")) {
                                if (!Inbox.isopenrating) {
                                    Inbox.this.settings = Inbox.this.mContext.getSharedPreferences("Settings", 0);
                                    if (!Inbox.this.settings.getBoolean("RatingAlert", false)) {
                                        Inbox.isopenrating = true;
                                        LayoutInflater li = (LayoutInflater) Inbox.this.mContext.getSystemService("layout_inflater");
                                        View promptsView = li.inflate(R.layout.donotshowaleart, null);
                                        final CheckBox donot = (CheckBox) promptsView.findViewById(R.id.option);
                                        final TextView donotTV = (TextView) promptsView.findViewById(R.id.message);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(Inbox.this.mContext);
                                        donotTV.setText("You have " + Inbox.numberofReceipts + " receipts stored successfully!! Do we deserve a 5 star rating?");
                                        donot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                SharedPreferences.Editor editor = Inbox.this.settings.edit();
                                                editor.putBoolean("RatingAlert", b);
                                                editor.commit();
                                            }
                                        });
                                        builder.setView(promptsView);
                                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Inbox.isopenrating = false;
                                                String packageName = "com.melleria.numr.scanreceipt";
                                                PackageInfo packageInfo = null;
                                                try {
                                                    packageInfo = Inbox.this.mContext.getPackageManager().getPackageInfo(Inbox.this.mContext.getPackageName(), 0);
                                                } catch (PackageManager.NameNotFoundException e) {
                                                    ThrowableExtension.printStackTrace(e);
                                                }
                                                if (packageInfo != null) {
                                                    packageName = packageInfo.packageName;
                                                }
                                                Intent intent = new Intent("android.intent.action.VIEW");
                                                intent.setData(Uri.parse("market://details?id=" + packageName));
                                                intent.addFlags(1074266112);
                                                Inbox.this.startActivity(intent);
                                                Inbox.isinboxclickingappReated = true;
                                                String params = "userPID=" + MainActivity.sUserPID + "&Rated=TRUE";
                                                ReceiptDetail.ServerCall call = Inbox.this.new ServerCall();
                                                call.setCallIndex(34, Inbox.this.mContext);
                                                call.execute(new String[]{params});
                                            }
                                        }).setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Inbox.isopenrating = false;
                                                String params = "userPID=" + MainActivity.sUserPID + "&Rated=FALSE";
                                                ReceiptDetail.ServerCall call = Inbox.this.new ServerCall();
                                                call.setCallIndex(34, Inbox.this.mContext);
                                                call.execute(new String[]{params});
                                            }
                                        });
                                        builder.create().show();
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            public void openReceiptEditpage(final InboxItem inboxitem) {
                try {
                    if ((Inbox.this.displayHeight > 320 && Inbox.this.getOrientatinInt() == 1) || Inbox.this.displayHeight <= 320) {
                        Inbox.this.expenseinfo.setVisibility(0);
                        Inbox.this.container.findViewById(R.id.searchlistlayout).setVisibility(8);
                        Inbox.this.container.findViewById(R.id.fab).setVisibility(8);
                        Inbox.this.container.findViewById(R.id.fab_scanexpense_beta).setVisibility(8);
                        Inbox.this.container.findViewById(R.id.fab_scan_expense).setVisibility(8);
                        Inbox.this.container.findViewById(R.id.txt_scan_expense).setVisibility(8);
                        Inbox.this.container.findViewById(R.id.txt_scan_expense_beta).setVisibility(8);
                        FloatingActionButton fab = (FloatingActionButton) Inbox.this.container.findViewById(R.id.fab);
                        Inbox.this.container.findViewById(R.id.shadowView).setVisibility(8);
                    }
                    Inbox.this.container.findViewById(R.id.auto_fill).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            Bundle bund = new Bundle();
                            bund.putString("Numr_Exp_Edit_Delete", "Numr_Exp_Edit_Delete");
                            Inbox.this.firebaseAnalytics.logEvent("NumA_Exp_Edit_Delete", bund);
                            String roleName = Inbox.this.mContext.getSharedPreferences("Settings", 0).getString("RoleName", "");
                            if (!roleName.equals("EMPLOYEE") || (roleName.equals("EMPLOYEE") && (Inbox.this.mCurrentInboxItem.receiptStatus.equals("Create") || Inbox.this.mCurrentInboxItem.receiptStatus.startsWith("Review")))) {
                                new AlertDialog.Builder(Inbox.this.mContext).setMessage((CharSequence) "Delete  Receipt, Are You Sure?").setPositiveButton((CharSequence) "Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String params = "receiptID=" + inboxitem.id;
                                        Signin signin = Inbox.this.new Signin();
                                        signin.setCallIndex(10);
                                        signin.deleteIndex(-1);
                                        signin.execute(new String[]{params});
                                    }
                                }).setNegativeButton((CharSequence) "No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                            } else {
                                new AlertDialog.Builder(Inbox.this.mContext).setMessage((CharSequence) "Receipt delete is allowed only on Create/Review states.").setPositiveButton((CharSequence) "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                            }
                        }
                    });
                    Inbox.this.mCurrentInboxItem = inboxitem;
                    Inbox.this.setStatusChangeAlert(Inbox.this.mContext);
                    ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView3)).setText(Inbox.this.mCurrentInboxItem.notes);
                    if (Inbox.this.mCurrentInboxItem.notes.equals("Uploaded from Mobile") || Inbox.this.mCurrentInboxItem.notes.equals("Uploaded by Bulk Add") || Inbox.this.mCurrentInboxItem.notes.equals("eReceipt from Autoupload")) {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView3)).setText("");
                    }
                    ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView8)).setText("");
                    ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setText("");
                    if (Inbox.this.mCurrentInboxItem.tax.equals("0.00")) {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView8)).setHint(Inbox.this.mCurrentInboxItem.tax);
                    } else {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView8)).setText(Global.formatDouble(Inbox.this.mCurrentInboxItem.tax));
                    }
                    if (Inbox.this.mCurrentInboxItem.total.equals("0.00")) {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setHint(Inbox.this.mCurrentInboxItem.total);
                    } else {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setText(Global.formatDouble(Inbox.this.mCurrentInboxItem.total));
                    }
                    if (Inbox.this.mCurrentInboxItem.expenseRecurring == null || Inbox.this.mCurrentInboxItem.expenseRecurring.equalsIgnoreCase("null") || Inbox.this.mCurrentInboxItem.expenseRecurring.equalsIgnoreCase("")) {
                        ((TextView) Inbox.this.container.findViewById(R.id.txt_recurring)).setHint("Recurring (None)");
                        ((TextView) Inbox.this.container.findViewById(R.id.txt_recurring)).setText("");
                    } else if (Inbox.this.mCurrentInboxItem.expenseRecurring.equalsIgnoreCase("None")) {
                        ((TextView) Inbox.this.container.findViewById(R.id.txt_recurring)).setText("Recurring (None)");
                    } else {
                        ((TextView) Inbox.this.container.findViewById(R.id.txt_recurring)).setText(Inbox.this.mCurrentInboxItem.expenseRecurring);
                    }
                    if (Inbox.this.mCurrentInboxItem.isBankTransaction) {
                        final EditText tot = (EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9);
                        final TextView ontv = (TextView) Inbox.this.expenseinfo.findViewById(R.id.txtTotal);
                        TextView paymenttype = (TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype);
                        final LinearLayout status_mode = (LinearLayout) Inbox.this.expenseinfo.findViewById(R.id.payment_button);
                        LinearLayout payment_button = (LinearLayout) Inbox.this.expenseinfo.findViewById(R.id.paymentmethod);
                        ((TextView) Inbox.this.container.findViewById(R.id.status_value)).setEnabled(false);
                        status_mode.setEnabled(false);
                        tot.setVisibility(8);
                        ontv.setVisibility(0);
                        ontv.setText(tot.getText());
                        ontv.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (tot.getVisibility() == 8) {
                                    Toast.makeText(Inbox.this.mContext, "This field is disabled as total received from bank and can't be changed.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        payment_button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (!status_mode.isEnabled()) {
                                    Toast.makeText(Inbox.this.mContext, "This field is disabled as expense imported from bank and can't be changed.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        paymenttype.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (!status_mode.isEnabled()) {
                                    Toast.makeText(Inbox.this.mContext, "This field is disabled as expense imported from bank and can't be changed.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setVisibility(0);
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.txtTotal)).setVisibility(8);
                        ((LinearLayout) Inbox.this.expenseinfo.findViewById(R.id.payment_button)).setEnabled(true);
                        ((TextView) Inbox.this.container.findViewById(R.id.status_value)).setEnabled(true);
                    }
                    ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView2)).setText(Inbox.this.mCurrentInboxItem.retailer);
                    if (Inbox.this.getCategory().equals("") || Inbox.this.getCategory().equals("null") || Inbox.this.getCategory() == null) {
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.category)).setText(Inbox.this.getResources().getString(R.string.category_name));
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.categoryid)).setText(Inbox.this.getResources().getString(R.string.category_id));
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.categoryURL)).setText(Inbox.this.getResources().getString(R.string.category_url));
                    } else {
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.category)).setText(Inbox.this.getCategory());
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.categoryid)).setText(Inbox.this.getCategoryID());
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.categoryURL)).setText(Inbox.this.getCategoryURL());
                    }
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype)).setText(Inbox.this.mContext.getResources().getString(R.string.paymode_name));
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype_ID)).setText(Inbox.this.mContext.getResources().getString(R.string.paymode_id));
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.account)).setText(Inbox.this.mCurrentInboxItem.accounttype);
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.currency)).setText(Inbox.this.mCurrentInboxItem.currency);
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype)).setText(Inbox.this.mCurrentInboxItem.paymentmode);
                    if (Global.payModeTypeID == null || Global.accTypes == null) {
                        Global.updateValues();
                    }
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype_ID)).setText(Global.payModeTypeID.get(Inbox.this.mCurrentInboxItem.paymentmode));
                    new SimpleDateFormat("dd-MMM-yyyy", Locale.US).setTimeZone(TimeZone.getDefault());
                    Inbox.this.sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
                    Inbox.this.d = Inbox.this.sdf.format(Inbox.this.mCurrentInboxItem.date);
                    Inbox.this.calendar = Calendar.getInstance();
                    Inbox.this.calendar.setTime(Inbox.this.mCurrentInboxItem.date);
                    String[] days = new String[]{"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};
                    Inbox.this.day = days[Inbox.this.calendar.get(7) - 1];
                    ((TextView) Inbox.this.container.findViewById(R.id.monthname)).setText(Inbox.this.day + ", " + Inbox.this.d);
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.date)).setText(Inbox.this.sdf.format(Inbox.this.mCurrentInboxItem.date));
                    final String receiptUrl = Inbox.this.mCurrentInboxItem.receiptUrl.trim();
                    if (receiptUrl == null || receiptUrl.contains("null") || receiptUrl.equals("")) {
                        Inbox.this.expenseinfo.findViewById(R.id.imageView5).setOnClickListener(null);
                    } else {
                        Inbox.this.expenseinfo.findViewById(R.id.imageView5).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent fullscreenimage2 = new Intent(Inbox.this.mContext, FullScreenImage.class);
                                if (Inbox.this.receiptImagePath == null || Inbox.this.receiptImagePath.equals("")) {
                                    fullscreenimage2.putExtra("receiptUrl", receiptUrl);
                                } else {
                                    fullscreenimage2.putExtra("receiptImagePath", Inbox.this.receiptImagePath);
                                }
                                Inbox.this.startActivity(fullscreenimage2);
                            }
                        });
                    }
                    String thumburl = Inbox.this.mCurrentInboxItem.thumbURL.trim();
                    if (thumburl.equals("")) {
                        ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setBackgroundColor(Inbox.this.getResources().getColor(R.color.incbg));
                    } else {
                        String thumburl1 = Inbox.getReceiptThumbUrl(thumburl);
                        if (new File(thumburl1).exists()) {
                            ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(thumburl1));
                        } else if (Global.chkFileAvailability(thumburl, "Receipts") != null) {
                            try {
                                Global.mBitmapHolder.put(thumburl, Global.chkFileAvailability(thumburl, "Receipts"));
                                ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(Global.mBitmapHolder.get(thumburl)));
                            } catch (OutOfMemoryError localOutOfMemoryError) {
                                ThrowableExtension.printStackTrace(localOutOfMemoryError);
                                Global.mBitmapHolder.put(thumburl1, Global.chkFileAvailability(thumburl1, "Thumnail"));
                                ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(Global.mBitmapHolder.get(thumburl1)));
                            }
                        } else if (Global.chkFileAvailability(thumburl1, "Thumnail") != null) {
                            Global.mBitmapHolder.put(thumburl1, Global.chkFileAvailability(thumburl1, "Thumnail"));
                            ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setVisibility(0);
                            ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(Global.mBitmapHolder.get(thumburl1)));
                        } else {
                            ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.receipt));
                        }
                    }
                    Inbox.this.total = Global.getDouble(Inbox.this.mCurrentInboxItem.total);
                    Inbox.this.setOnclickForMoreLess();
                    Inbox.this.createReceiptItemTable(2);
                    Inbox.this.createReceiptItemTable(0);
                    Inbox.this.showAccountAlert(Inbox.this.mContext);
                    Inbox.this.showCurrencyAlert(Inbox.this.mContext);
                    Inbox.this.setDateTimePickerAlert(Inbox.this.mContext);
                    Inbox.this.setPaymentMethodAlert(Inbox.this.mContext);
                    Inbox.this.setAutoUploadlert(Inbox.this.mContext);
                    Inbox.this.goingtoEdit = true;
                    Inbox.this.setHasOptionsMenu(true);
                } catch (Exception e) {
                }
            }

            public void notifyInboxDataChanged() {
                Inbox.this.mInboxAdaptor.notifyDataSetChanged();
            }
        };
        this.container.findViewById(R.id.status_icon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Inbox.this.empspinner.performClick();
            }
        });
        setSpinnerorNot();
        this.mStartIndex = 0;
        this.mEndIndex = 59;
        itemPos = 0;
        this.expenseinfo = this.container.findViewById(R.id.expenseinfo);
        ((ImageView) this.expenseinfo.findViewById(R.id.return_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentViewContainer.mngfarg.replaceFragment(1);
            }
        });
        ImageView ReceiptImage = (ImageView) this.expenseinfo.findViewById(R.id.imageView5);
        LinearLayout addreceiptimage = (LinearLayout) this.container.findViewById(R.id.add_receipt_image);
        LinearLayout imagedisplay = (LinearLayout) this.container.findViewById(R.id.image_display);
        if (ReceiptImage.getResources() != null) {
            addreceiptimage.setVisibility(8);
            imagedisplay.setVisibility(0);
        } else {
            addreceiptimage.setVisibility(0);
            imagedisplay.setVisibility(8);
        }
        final TextView more_option = (TextView) this.expenseinfo.findViewById(R.id.more_option);
        more_option.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LinearLayout linear_option = (LinearLayout) Inbox.this.expenseinfo.findViewById(R.id.linear_option);
                if (more_option.getText().equals("More Options")) {
                    linear_option.setVisibility(0);
                    more_option.setText("Less Options");
                } else if (more_option.getText().equals("Less Options")) {
                    linear_option.setVisibility(8);
                    more_option.setText("More Options");
                }
            }
        });
        if (this.settings.getBoolean("plususeradvertisements", false)) {
            this.container.findViewById(R.id.ad_view).setVisibility(8);
        } else {
            boolean isTesting = this.mContext.getResources().getBoolean(R.bool.amazon_testing);
            AdRegistration.enableLogging(isTesting);
            AdRegistration.enableTesting(isTesting);
            AdLayout adview = (AdLayout) this.container.findViewById(R.id.ad_view);
            adview.setListener(new SampleAdListener());
            try {
                AdRegistration.setAppKey(this.mContext.getResources().getString(R.string.amazon_ad_key));
            } catch (IllegalArgumentException e) {
                Log.e("Inbox-ADs", "IllegalArgumentException thrown: " + e.toString());
                return;
            }
            adview.loadAd();
        }
        this.currencyname = this.settings.getString("Default Currency", "USD");
        if (Arrays.binarySearch(Global.mCurrencyNames, this.currencyname) != -1) {
            this.currencysymbal = Global.getCurrencySymbol(this.currencyname);
        }
        this.dfDate.setTimeZone(TimeZone.getDefault());
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.displayHeight = dm.heightPixels;
        if (this.displayHeight > 320) {
            if (getOrientatinInt() == 2) {
                this.expenseinfo.setVisibility(4);
            } else {
                this.expenseinfo.setVisibility(8);
            }
        } else {
            this.expenseinfo.setVisibility(8);
            this.goingtoEdit = true;
            setHasOptionsMenu(true);
        }
        this.mTempReceiptList = new ArrayList();
        this.mReceiptList = new ArrayList();
        boolean restoringObjectCache = true;
        if (!FragmentViewContainer.accountTypeSelected.toString().equals("[ALL]")) {
            refreshInbox(true);
        } else {
            // Restore the inbox list cached on storage, with the receipts still waiting for upload on top
            try {
                File directory = new File(Global.extStorageDirectory + "/" + Global.APP_FOLDER + "/");
                directory.mkdirs();
                ObjectInputStream inObjectStream = openInboxCache(new File(directory, "InboxObjCache.ser"));
                if (!this.isSearchCall) {
                    this.mTempReceiptList = (ArrayList) inObjectStream.readObject();
                    JSONArray dummyReceiptArray = Global.getInstance().addReceiptToUpload(new JSONArray());
                    int k = 0;
                    while (k < dummyReceiptArray.length()) {
                        this.mTempReceiptList.add(0, Global.getInboxItem(dummyReceiptArray.getJSONObject(k)));
                        k++;
                    }
                    this.mReceiptList = addHeader(true, this.mTempReceiptList);
                    this.lastDate = this.mTempReceiptList.get(this.mTempReceiptList.size() - 1).date;
                } else {
                    ArrayList<InboxItem> tempTemplist = (ArrayList) inObjectStream.readObject();
                    if (tempTemplist.size() > 0) {
                        for (int i = 0; i < tempTemplist.size(); i++) {
                            if (tempTemplist.get(i).headername == null) {
                                this.mTempReceiptList.add(tempTemplist.get(i));
                            }
                        }
                        this.lastDate = this.mTempReceiptList.get(this.mTempReceiptList.size() - 1).date;
                    }
                }
                inObjectStream.close();
                this.mStartIndex = -1;
                this.mEndIndex = -1;
            } catch (Exception e2) {
                ThrowableExtension.printStackTrace(e2);
                restoringObjectCache = false;
            }
        }
        this.mReceiptList.size();
        this.mInboxAdaptor = new InboxAdaptor(this.mContext);
        this.mInboxListView = (ListView) this.container.findViewById(R.id.listView1);
        this.mFooterView = ((LayoutInflater) this.mContext.getSystemService("layout_inflater")).inflate(R.layout.footer_layout, null, false);
        if (this.isSearchCall) {
            ((TextView) this.mFooterView.findViewById(R.id.footer_textView)).setText(this.mContext.getResources().getString(R.string.searching_server));
            ((ProgressBar) this.mFooterView.findViewById(R.id.progressBar1)).setVisibility(View.GONE);
        } else {
            ((TextView) this.mFooterView.findViewById(R.id.footer_textView)).setText(this.mContext.getResources().getString(R.string.txt_clickto_loadmore));
            ((ProgressBar) this.mFooterView.findViewById(R.id.progressBar1)).setVisibility(View.GONE);
        }
        this.mInboxListView.addFooterView(this.mFooterView);
        this.mInboxListView.setAdapter(this.mInboxAdaptor);
        if (!restoringObjectCache || this.isSearchCall) {
            this.mInboxListView.removeFooterView(this.mFooterView);
        }
        if (restoringObjectCache) {
            showInbox();
        } else {
            refreshInbox(true);
        }
        this.multichmlis = new AbsListView.MultiChoiceModeListener() {
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                mode.setTitle(Inbox.this.mInboxListView.getCheckedItemCount() + " Selected");
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.action_mode_emp, menu);
                return true;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Inbox.this.multichoicemode = true;
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
                Inbox.this.multichoicemode = false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        };
        ((FloatingActionButton) this.container.findViewById(R.id.fab)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Inbox.isFloatingButton = true;
                FragmentViewContainer.Receipt_to_scan_upload = false;
                try {
                    Bundle bundles = new Bundle();
                    bundles.putString("NumA_Inbox_Camera", "NumA_Inbox_Camera");
                    Inbox.this.firebaseAnalytics.logEvent("NumA_Inbox_Camera", bundles);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (Inbox.this.isFABOpen.booleanValue()) {
                    Inbox.this.closeFABMenu();
                } else {
                    Inbox.this.showFABMenu();
                }
            }
        });
        this.container.findViewById(R.id.txt_scan_expense).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FragmentViewContainer.mngfarg.oldcamera();
                Inbox.this.closeFABMenu();
            }
        });
        this.container.findViewById(R.id.fab_scan_expense).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FragmentViewContainer.mngfarg.oldcamera();
                Inbox.this.closeFABMenu();
            }
        });
        this.container.findViewById(R.id.txt_scan_expense_beta).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ActivityCompat.checkSelfPermission((Activity) Inbox.this.mContext, "android.permission.CAMERA") != 0) {
                    ActivityCompat.requestPermissions((Activity) Inbox.this.mContext, new String[]{"android.permission.CAMERA"}, 100);
                    Inbox.this.requestCameraPermission();
                    return;
                }
                ((FragmentViewContainer) Inbox.this.mContext).ScanExpenseBeta("Scan_expense");
                Inbox.this.closeFABMenu();
            }
        });
        this.container.findViewById(R.id.fab_scanexpense_beta).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ActivityCompat.checkSelfPermission((Activity) Inbox.this.mContext, "android.permission.CAMERA") != 0) {
                    ActivityCompat.requestPermissions((Activity) Inbox.this.mContext, new String[]{"android.permission.CAMERA"}, 100);
                    Inbox.this.requestCameraPermission();
                    return;
                }
                ((FragmentViewContainer) Inbox.this.mContext).ScanExpenseBeta("Scan_expense");
                Inbox.this.closeFABMenu();
            }
        });
        this.mInboxListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long arg3) {
                if (Inbox.this.mReceiptList.size() <= position || Inbox.this.mReceiptList.get(position).headername != null || Inbox.this.multichoicemode) {
                    return false;
                }
                String rolename = Inbox.this.settings.getString("RoleName", "");
                if (rolename.equals("BUSINESSOWNER")) {
                    if (Inbox.this.mReceiptList.get(position).receiptStatus.equalsIgnoreCase("Approved") && Inbox.this.mReceiptList.get(position).isBankTransaction) {
                        Toast.makeText(Inbox.this.mContext, "This receipt is disabled as expense imported from bank and can't be rejected.", Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
                Inbox.this.mInboxListView.setItemChecked(position, true);
                ((AppCompatActivity) Inbox.this.getContext()).getSupportActionBar().hide();
                Inbox.this.multichoicemode = true;
                Inbox.this.getActivity().startActionMode(Inbox.this.mActionModeCallback);
                if (!Inbox.this.selecteditems.contains(new Integer(position))) {
                    Inbox.this.selecteditems.add(new Integer(position));
                    Inbox.this.mActionModeCallback.selectItem();
                    Inbox.this.settings = Inbox.this.mContext.getSharedPreferences("Settings", 0);
                    if (!rolename.equals("") && (rolename.equals("BUSINESSOWNER") || rolename.equals("USER"))) {
                        Inbox.this.idlist.add(Inbox.this.mReceiptList.get(position).id);
                    } else if (Inbox.this.mReceiptList.get(position).receiptStatus.startsWith("Review")) {
                        Inbox.this.idlist.add(Inbox.this.mReceiptList.get(position).id);
                    }
                }
                return false;
            }
        });
        this.mInboxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                Log.e("", "on item of inbox called");
                ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setTag("ExpenseEdittotal");
                ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView8)).setTag("ExpenseEdittax");
                Inbox.itemPos = position;
                if (Inbox.this.mReceiptList.size() <= position) {
                    // The footer row was clicked: search further on the server or load more items
                    if (Inbox.this.isSearchCall) {
                        Inbox.this.searchOnServer();
                        return;
                    }
                    ((TextView) Inbox.this.mFooterView.findViewById(R.id.footer_textView)).setText(Inbox.this.mContext.getResources().getString(R.string.loading));
                    ((ProgressBar) Inbox.this.mFooterView.findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);
                    Inbox.this.getNext20Items();
                } else if (Inbox.this.multichoicemode) {
                    String rolename = Inbox.this.settings.getString("RoleName", "");
                    if (rolename.equals("BUSINESSOWNER") && Inbox.this.mReceiptList.get(position).receiptStatus.equalsIgnoreCase("Approved") && Inbox.this.mReceiptList.get(position).isBankTransaction) {
                        Toast.makeText(Inbox.this.mContext, "This receipt is disabled as expense imported from bank and can't be rejected.", Toast.LENGTH_LONG).show();
                    } else if (Inbox.this.mReceiptList.get(position).headername == null) {
                        if (Inbox.this.selecteditems.contains(Integer.valueOf(position))) {
                            if (Inbox.this.selecteditems.size() > 1) {
                                Inbox.this.selecteditems.remove(Integer.valueOf(position));
                                Inbox.this.mActionModeCallback.deselectItem();
                                Inbox.this.settings = Inbox.this.mContext.getSharedPreferences("Settings", 0);
                                if (!rolename.equals("") && (rolename.equals("BUSINESSOWNER") || rolename.equals("USER"))) {
                                    Inbox.this.idlist.remove(Inbox.this.mReceiptList.get(position).id);
                                } else if (Inbox.this.mReceiptList.get(position).receiptStatus.startsWith("Review")) {
                                    Inbox.this.idlist.remove(Inbox.this.mReceiptList.get(position).id);
                                }
                            }
                            return;
                        }
                        Inbox.this.selecteditems.add(Integer.valueOf(position));
                        Inbox.this.mActionModeCallback.selectItem();
                        Inbox.this.settings = Inbox.this.mContext.getSharedPreferences("Settings", 0);
                        Inbox.this.empspinner = (Spinner) Inbox.this.container.findViewById(R.id.empspinner);
                        if (rolename.equals("") || !(rolename.equals("BUSINESSOWNER") || rolename.equals("USER"))) {
                            if (Inbox.this.mReceiptList.get(position).receiptStatus.startsWith("Review")) {
                                Inbox.this.idlist.add(Inbox.this.mReceiptList.get(position).id);
                                return;
                            }
                            return;
                        }
                        Inbox.this.idlist.add(Inbox.this.mReceiptList.get(position).id);
                    }
                } else if (Inbox.this.mReceiptList.get(position).headername != null) {
                    // A date header was clicked: collapse or expand the receipts under it
                    try {
                        InboxItem header = Inbox.this.mReceiptList.get(position);
                        ArrayList<InboxItem> itemstoRemove = new ArrayList();
                        int index = position + 1;
                        while (index < Inbox.this.mReceiptList.size()) {
                            Date itemdate;
                            if (Inbox.this.mReceiptList.get(index).date != null) {
                                itemdate = Inbox.this.mReceiptList.get(index).date;
                            } else {
                                itemdate = Inbox.this.mReceiptList.get(index).enddate;
                            }
                            if (itemdate == null || itemdate.compareTo(header.startdate) > 0 || itemdate.compareTo(header.enddate) < 0) {
                                break;
                            } else {
                                itemstoRemove.add(Inbox.this.mReceiptList.get(index));
                            }
                            index++;
                        }
                        if (itemstoRemove.size() > 0) {
                            Inbox.this.mReceiptList.removeAll(itemstoRemove);
                            if (position != 0) {
                                Inbox.this.shrinkMap.put(header.startdate, itemstoRemove);
                                Inbox.this.startDates.add(header.startdate);
                            }
                            if (Inbox.this.mInboxListView.getFooterViewsCount() != 0 && !Inbox.this.isSearchCall) {
                                Inbox.this.getNext20Items();
                            }
                        } else {
                            ArrayList<InboxItem> list;
                            if (position == 0) {
                                int i = 0;
                                while (i < Inbox.this.mTempReceiptList.size()) {
                                    Date dateofexp = Inbox.this.mTempReceiptList.get(i).date;
                                    if (dateofexp != null && dateofexp.compareTo(header.startdate) <= 0) {
                                        if (dateofexp.compareTo(header.enddate) < 0) {
                                            break;
                                        }
                                        itemstoRemove.add(Inbox.this.mTempReceiptList.get(i));
                                    }
                                    i++;
                                }
                                list = Inbox.this.addHeader(false, itemstoRemove);
                            } else {
                                list = Inbox.this.shrinkMap.get(header.startdate);
                                Inbox.this.shrinkMap.remove(header.startdate);
                                Inbox.this.startDates.remove(header.startdate);
                            }
                            Inbox.this.mReceiptList.addAll(index, list);
                        }
                        Inbox.this.mInboxAdaptor.notifyDataSetChanged();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else if (!Inbox.this.mReceiptList.get(position).upload_status.equals("loading")) {
                    Inbox.this.autoUpdateCategory = false;
                    Inbox.this.receiptImagePath = "";
                    if ((Inbox.this.displayHeight <= 320) || (Inbox.this.displayHeight > 320 && Inbox.this.getOrientatinInt() == 1)) {
                        Inbox.this.goingtoEdit = true;
                        Inbox.this.setHasOptionsMenu(true);
                        Inbox.this.expenseinfo.setVisibility(0);
                        Inbox.this.container.findViewById(R.id.searchlistlayout).setVisibility(8);
                        Inbox.this.container.findViewById(R.id.fab).setVisibility(8);
                        Inbox.this.container.findViewById(R.id.fab_scanexpense_beta).setVisibility(8);
                        Inbox.this.container.findViewById(R.id.fab_scan_expense).setVisibility(8);
                        Inbox.this.container.findViewById(R.id.txt_scan_expense).setVisibility(8);
                        Inbox.this.container.findViewById(R.id.txt_scan_expense_beta).setVisibility(8);
                        Inbox.this.container.findViewById(R.id.shadowView).setVisibility(8);
                    } else {
                        Inbox.this.goingtoEdit = true;
                        Inbox.this.setHasOptionsMenu(true);
                    }
                    final Button btnsave = (Button) Inbox.this.container.findViewById(R.id.save);
                    SharedPreferences settings = Inbox.this.mContext.getSharedPreferences("Settings", 0);
                    String roleName = settings.getString("RoleName", "");
                    Inbox.this.mCurrentInboxItem = Inbox.this.mReceiptList.get(position);
                    if (roleName.equals("EMPLOYEE") && Inbox.this.mCurrentInboxItem != null && Inbox.this.mReceiptList.get(position).receiptStatus.startsWith("Review")) {
                        btnsave.setText("Send For Approval");
                    } else {
                        btnsave.setText(Inbox.this.mContext.getResources().getString(R.string.btn_Save));
                    }
                    final EditText retailer11 = (EditText) Inbox.this.expenseinfo.findViewById(R.id.textView2);
                    final EditText total11 = (EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9);
                    final EditText tax11 = (EditText) Inbox.this.expenseinfo.findViewById(R.id.textView8);
                    if (settings.getBoolean("enhanceeu", false)) {
                        retailer11.setImeOptions(6);
                        total11.setImeOptions(6);
                        tax11.setImeOptions(6);
                    } else {
                        retailer11.setImeOptions(6);
                        total11.setImeOptions(6);
                        tax11.setImeOptions(6);
                    }
                    Inbox.this.container.findViewById(R.id.auto_fill).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            String roleName = Inbox.this.mContext.getSharedPreferences("Settings", 0).getString("RoleName", "");
                            if (roleName.equals("EMPLOYEE") && (!roleName.equals("EMPLOYEE") || (!Inbox.this.mCurrentInboxItem.receiptStatus.equals("Create") && !Inbox.this.mCurrentInboxItem.receiptStatus.startsWith("Review")))) {
                                new AlertDialog.Builder(Inbox.this.mContext).setMessage((CharSequence) "Receipt delete is allowed only on Create/Review states.").setPositiveButton((CharSequence) "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                            } else {
                                new AlertDialog.Builder(Inbox.this.mContext).setMessage((CharSequence) "Delete  Receipt, Are You Sure?").setPositiveButton((CharSequence) "Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Inbox.this.mCurrentInboxItem != null && Inbox.itemPos < Inbox.this.mReceiptList.size()) {
                                            String params = "receiptID=" + Inbox.this.mReceiptList.get(Inbox.itemPos).id;
                                            Signin signin = Inbox.this.new Signin();
                                            signin.setCallIndex(10);
                                            signin.deleteIndex(Inbox.itemPos);
                                            signin.execute(new String[]{params});
                                            return;
                                        }
                                        Toast.makeText(Inbox.this.mContext, (CharSequence) "Receipt already deleted.", Toast.LENGTH_SHORT).show();
                                    }
                                }).setNegativeButton((CharSequence) "No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                            }
                        }
                    });
                    if (Inbox.this.mCurrentInboxItem.notes.equals("Uploaded from Mobile") || Inbox.this.mCurrentInboxItem.notes.equals("Uploaded by Bulk Add") || Inbox.this.mCurrentInboxItem.notes.equals("eReceipt from Autoupload")) {
                        Inbox.this.autoUpdateCategory = true;
                    }
                    ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView3)).setText(Inbox.this.mCurrentInboxItem.notes);
                    if (Inbox.this.mCurrentInboxItem.notes.equals("Uploaded from Mobile") || Inbox.this.mCurrentInboxItem.notes.equals("Uploaded by Bulk Add") || Inbox.this.mCurrentInboxItem.notes.equals("eReceipt from Autoupload")) {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView3)).setText("");
                    }
                    ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView8)).setText("");
                    ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setText("");
                    if (Inbox.this.mCurrentInboxItem.tax.equals("0.00") || Inbox.this.mCurrentInboxItem.tax.equals("0")) {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView8)).setHint("");
                    } else {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView8)).setText(Global.formatDouble(Inbox.this.mCurrentInboxItem.tax));
                    }
                    if (Inbox.this.mCurrentInboxItem.total.equals("0.00") || Inbox.this.mCurrentInboxItem.total.equals("0")) {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setHint("");
                    } else {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setText(Global.formatDouble(Inbox.this.mCurrentInboxItem.total));
                    }
                    if (Inbox.this.mCurrentInboxItem.expenseRecurring == null || Inbox.this.mCurrentInboxItem.expenseRecurring.equalsIgnoreCase("null") || Inbox.this.mCurrentInboxItem.expenseRecurring.equalsIgnoreCase("")) {
                        ((TextView) Inbox.this.container.findViewById(R.id.txt_recurring)).setHint("Recurring (None)");
                        ((TextView) Inbox.this.container.findViewById(R.id.txt_recurring)).setText("");
                    } else if (Inbox.this.mCurrentInboxItem.expenseRecurring.equalsIgnoreCase("None")) {
                        ((TextView) Inbox.this.container.findViewById(R.id.txt_recurring)).setText("Recurring (None)");
                    } else {
                        ((TextView) Inbox.this.container.findViewById(R.id.txt_recurring)).setText(Inbox.this.mCurrentInboxItem.expenseRecurring);
                    }
                    if (Inbox.this.mCurrentInboxItem.isBankTransaction) {
                        final EditText tot = (EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9);
                        final TextView ontv = (TextView) Inbox.this.expenseinfo.findViewById(R.id.txtTotal);
                        TextView paymenttype = (TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype);
                        final LinearLayout status_mode = (LinearLayout) Inbox.this.expenseinfo.findViewById(R.id.payment_button);
                        LinearLayout payment_button = (LinearLayout) Inbox.this.expenseinfo.findViewById(R.id.paymentmethod);
                        ((TextView) Inbox.this.container.findViewById(R.id.status_value)).setEnabled(false);
                        status_mode.setEnabled(false);
                        tot.setVisibility(8);
                        ontv.setVisibility(0);
                        ontv.setText(tot.getText());
                        ontv.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (tot.getVisibility() == 8) {
                                    Toast.makeText(Inbox.this.mContext, "This field is disabled as total received from bank and can't be changed.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        payment_button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (!status_mode.isEnabled()) {
                                    Toast.makeText(Inbox.this.mContext, "This field is disabled as expense imported from bank and can't be changed.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        paymenttype.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (!status_mode.isEnabled()) {
                                    Toast.makeText(Inbox.this.mContext, "This field is disabled as expense imported from bank and can't be changed.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setVisibility(0);
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.txtTotal)).setVisibility(8);
                        ((LinearLayout) Inbox.this.expenseinfo.findViewById(R.id.payment_button)).setEnabled(true);
                        ((TextView) Inbox.this.container.findViewById(R.id.status_value)).setEnabled(true);
                    }
                    ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView2)).setText(Inbox.this.mCurrentInboxItem.retailer);
                    if (Inbox.this.getCategory().equals("") || Inbox.this.getCategory().equals("null") || Inbox.this.getCategory() == null) {
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.category)).setText(Inbox.this.getResources().getString(R.string.category_name));
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.categoryid)).setText(Inbox.this.getResources().getString(R.string.category_id));
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.categoryURL)).setText(Inbox.this.getResources().getString(R.string.category_url));
                        Inbox.this.autoUpdateCategory = true;
                    } else {
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.category)).setText(Inbox.this.getCategory());
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.categoryid)).setText(Inbox.this.getCategoryID());
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.categoryURL)).setText(Inbox.this.getCategoryURL());
                        if (Inbox.this.getCategory().equals("UnCategorized")) {
                            Inbox.this.autoUpdateCategory = true;
                        }
                    }
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype)).setText(Inbox.this.mContext.getResources().getString(R.string.paymode_name));
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype_ID)).setText(Inbox.this.mContext.getResources().getString(R.string.paymode_id));
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.account)).setText(Inbox.this.mCurrentInboxItem.accounttype);
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.currency)).setText(Inbox.this.mCurrentInboxItem.currency);
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype)).setText(Inbox.this.mCurrentInboxItem.paymentmode);
                    if (Global.payModeTypeID == null || Global.accTypes == null) {
                        Global.updateValues();
                    }
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype_ID)).setText(Global.payModeTypeID.get(Inbox.this.mCurrentInboxItem.paymentmode));
                    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                    format.setTimeZone(TimeZone.getDefault());
                    Inbox.this.sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
                    Inbox.this.d = Inbox.this.sdf.format(Inbox.this.mCurrentInboxItem.date);
                    Inbox.this.calendar = Calendar.getInstance();
                    Inbox.this.calendar.setTime(Inbox.this.mCurrentInboxItem.date);
                    String[] days = new String[]{"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};
                    Inbox.this.day = days[Inbox.this.calendar.get(7) - 1];
                    ((TextView) Inbox.this.container.findViewById(R.id.monthname)).setText(Inbox.this.day + ", " + Inbox.this.d);
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.date)).setText(format.format(Inbox.this.mCurrentInboxItem.date));
                    final String receiptUrl = Inbox.this.mCurrentInboxItem.receiptUrl.trim();
                    if (receiptUrl == null || receiptUrl.contains("null") || receiptUrl.equals("")) {
                        Inbox.this.expenseinfo.findViewById(R.id.imageView5).setOnClickListener(null);
                    } else {
                        Inbox.this.expenseinfo.findViewById(R.id.imageView5).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent fullscreenimage2 = new Intent(Inbox.this.mContext, FullScreenImage.class);
                                if (Inbox.this.receiptImagePath == null || Inbox.this.receiptImagePath.equals("")) {
                                    fullscreenimage2.putExtra("receiptUrl", receiptUrl);
                                } else {
                                    fullscreenimage2.putExtra("receiptImagePath", Inbox.this.receiptImagePath);
                                }
                                Inbox.this.startActivity(fullscreenimage2);
                            }
                        });
                    }
                    String thumburl = Inbox.this.mCurrentInboxItem.thumbURL.trim();
                    if (thumburl.contains("?")) {
                        thumburl = thumburl.split("\\?")[0];
                    }
                    String ext = thumburl.substring(thumburl.lastIndexOf(46) + 1);
                    if (thumburl.equals("")) {
                        ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.receipt));
                    } else if (!ext.equals("doc") && !ext.equals("DOC") && !ext.equals("DOCX") && !ext.equals("docx")) {
                        if (ext.equals("pdf") || ext.equals("PDF")) {
                            Bitmap mainReceiptBitmap = BitmapFactory.decodeResource(Inbox.this.mContext.getResources(), R.drawable.pdf_icon);
                            ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(mainReceiptBitmap);
                        } else {
                            String thumburl1 = Inbox.getReceiptThumbUrl(thumburl);
                            if (new File(thumburl1).exists()) {
                                ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(thumburl1));
                            } else if (Global.chkFileAvailability(thumburl, "Receipts") != null) {
                                try {
                                    Global.mBitmapHolder.put(thumburl, Global.chkFileAvailability(thumburl, "Receipts"));
                                    ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(Global.mBitmapHolder.get(thumburl)));
                                } catch (OutOfMemoryError localOutOfMemoryError) {
                                    ThrowableExtension.printStackTrace(localOutOfMemoryError);
                                    Global.mBitmapHolder.put(thumburl1, Global.chkFileAvailability(thumburl1, "Thumnail"));
                                    ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(Global.mBitmapHolder.get(thumburl1)));
                                }
                            } else if (Global.chkFileAvailability(thumburl1, "Thumnail") != null) {
                                Global.mBitmapHolder.put(thumburl1, Global.chkFileAvailability(thumburl1, "Thumnail"));
                                ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(Global.mBitmapHolder.get(thumburl1)));
                            } else {
                                ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.receipt));
                            }
                        }
                    } else {
                        Bitmap mainReceiptBitmap = BitmapFactory.decodeResource(Inbox.this.mContext.getResources(), R.drawable.wordicon);
                        ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(mainReceiptBitmap);
                    }
                    Inbox.this.total = Global.getDouble(Inbox.this.mCurrentInboxItem.total);
                    Inbox.this.setOnclickForMoreLess();
                    Inbox.this.createReceiptItemTable(2);
                    Inbox.this.createReceiptItemTable(0);
                    Inbox.this.showAccountAlert(Inbox.this.mContext);
                    Inbox.this.showCurrencyAlert(Inbox.this.mContext);
                    Inbox.this.setDateTimePickerAlert(Inbox.this.mContext);
                    Inbox.this.setPaymentMethodAlert(Inbox.this.mContext);
                    Inbox.this.setAutoUploadlert(Inbox.this.mContext);
                    Inbox.this.setStatusChangeAlert(Inbox.this.mContext);
                    if (Inbox.this.isAdded() && settings.getBoolean("AddExpT", false)) {
                        new Handler().post(new Runnable() {
                            public void run() {
                                Inbox.this.MaterialDesignTap();
                            }
                        });
                    }
                }
            }
        });
        if (this.displayHeight > 320) {
            if (getOrientatinInt() == 2) {
                showEditReceipt();
            } else {
                this.expenseinfo.setVisibility(8);
            }
        } else {
            this.expenseinfo.setVisibility(8);
        }
        setCategoryChoseAlert(this.mContext);
        LinearLayout categorylayout = (LinearLayout) this.container.findViewById(R.id.categorylayout);
        if (this.settings.getBoolean("receiptT", true)) {
            categorylayout.setOnClickListener(this.ocl);
        } else {
            categorylayout.setOnClickListener(null);
        }
        LinearLayout tablerlayout = (LinearLayout) this.container.findViewById(R.id.tablerlayout);
        if (tablerlayout != null) {
            for (int j = 1; j <= tablerlayout.getChildCount() - 2; j++) {
                if (((TextView) tablerlayout.getChildAt(j).findViewById(R.id.categoryedittextintable)) != null) {
                    ((TextView) tablerlayout.getChildAt(j).findViewById(R.id.categoryedittextintable)).setOnClickListener(this.ocl);
                }
            }
        }
        setCameraOnClick(this.mContext);
        setFolderOnClick(this.mContext);
        setRetailerAutoCompletion(this.mContext);
        showRecurringAlert(this.mContext);
        this.c = Calendar.getInstance();
        EnterAndUpload.mYear = this.c.get(1);
        EnterAndUpload.mMonth = this.c.get(2);
        EnterAndUpload.mDay = this.c.get(5);
        this.sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
        this.startCalender = Calendar.getInstance();
        this.d = this.sdf.format(this.startCalender.getTime());
        this.calendar = Calendar.getInstance();
        this.day = new String[]{"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"}[this.calendar.get(7) - 1];
        ((TextView) this.container.findViewById(R.id.monthname)).setText(this.day + ", " + this.d);
        ((TextView) this.container.findViewById(R.id.date)).setText(this.dfDate.format(this.c.getTime()));
        setDateTimePickerAlert(this.mContext);
        showAccountAlert(this.mContext);
        showCurrencyAlert(this.mContext);
        setPaymentMethodAlert(this.mContext);
        final Button btnsave = (Button) this.container.findViewById(R.id.save);
        String roleName = this.mContext.getSharedPreferences("Settings", 0).getString("RoleName", "");
        if (roleName.equals("EMPLOYEE") && this.mCurrentInboxItem != null && this.mCurrentInboxItem.receiptStatus.startsWith("Review")) {
            btnsave.setText("Send For Approval");
        } else {
            btnsave.setText(this.mContext.getResources().getString(R.string.btn_Save));
        }
        btnsave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bund = new Bundle();
                bund.putString("Numr_Exp_Edit_Save", "Numr_Exp_Edit_Save");
                Inbox.this.firebaseAnalytics.logEvent("NumA_Exp_Edit_Save", bund);
                String roleName = Inbox.this.mContext.getSharedPreferences("Settings", 0).getString("RoleName", "");
                if (!roleName.equals("EMPLOYEE") || (roleName.equals("EMPLOYEE") && (Inbox.this.mCurrentInboxItem.receiptStatus.equals("Create") || Inbox.this.mCurrentInboxItem.receiptStatus.startsWith("Review")))) {
                    if (btnsave.getText().toString().equalsIgnoreCase("Send For Approval")) {
                        ((TextView) Inbox.this.container.findViewById(R.id.status_value)).setText("PendingApproval");
                    }
                    ((TextView) Inbox.this.container.findViewById(R.id.category)).setBackgroundDrawable(null);
                    SharedPreferences setting = Inbox.this.mContext.getSharedPreferences("Settings", 0);
                    String plan = setting.getString("planType", "FREE");
                    // Free and basic plans cannot save expenses dated in the future
                    boolean validDate = true;
                    if (plan.equals("FREE") || plan.equals("BASIC") || plan.equals("BUSINESSFREE") || plan.equals("BUSINESSBASIC") || plan.equals("ACCOUNTANTFREE")) {
                        try {
                            if (Inbox.this.dfDate.parse(((TextView) Inbox.this.container.findViewById(R.id.date)).getText().toString()).compareTo(Inbox.this.dfDate.parse(Inbox.this.dfDate.format(Calendar.getInstance().getTime()))) > 0) {
                                validDate = false;
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    if (((EditText) Inbox.this.container.findViewById(R.id.textView2)) == null || ((EditText) Inbox.this.container.findViewById(R.id.textView2)).getText().toString().equals("") || ((EditText) Inbox.this.container.findViewById(R.id.textView9)) == null || ((EditText) Inbox.this.container.findViewById(R.id.textView9)).getText().toString().equals("") || !validDate) {
                        Inbox.this.showErrorView();
                        return;
                    }
                    String totWoTip = ((EditText) Inbox.this.container.findViewById(R.id.textView9)).getText().toString().trim();
                    if (totWoTip.equals(".") || totWoTip.equals("")) {
                        ((EditText) Inbox.this.container.findViewById(R.id.textView9)).setText("0.0");
                    }
                    double totalValue = Global.getDouble(((EditText) Inbox.this.container.findViewById(R.id.textView9)).getText().toString());
                    double total2 = Inbox.this.total;
                    double tipvalue = 0.0d;
                    if (!((EditText) Inbox.this.container.findViewById(R.id.tips)).getText().toString().trim().equals("")) {
                        tipvalue = Global.getDouble(((EditText) Inbox.this.container.findViewById(R.id.tips)).getText().toString());
                    }
                    LinearLayout tableLayout = (LinearLayout) Inbox.this.container.findViewById(R.id.tablerlayout);
                    double tableMaintax = Global.getDouble(((TextView) tableLayout.findViewById(R.id.tabletaxvalue)).getText().toString());
                    Inbox.this.changeTotal();
                    if (Global.formatDouble(totalValue + tipvalue).equals(Global.formatDouble(Inbox.this.total))) {
                        Inbox.this.saveChanges();
                        return;
                    }
                    String taxText = ((EditText) Inbox.this.container.findViewById(R.id.textView8)).getText().toString();
                    double mainTotal = Global.getDouble(taxText) - tableMaintax;
                    if (ReceiptDetail.receiptitemscount > 2 || (total2 != Inbox.this.total && total2 != Inbox.this.total - mainTotal && total2 != (Inbox.this.total - mainTotal) + tipvalue)) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Inbox.this.mContext);
                        double usetax;
                        double useTotal;
                        if (!taxText.equals("")) {
                            usetax = Global.getDouble(taxText);
                            useTotal = Inbox.this.total - usetax;
                        } else {
                            useTotal = Inbox.this.total;
                            usetax = 0.0d;
                        }
                        String currecode = ((TextView) Inbox.this.container.findViewById(R.id.currency)).getText().toString();
                        dialog.setMessage("Total value (" + Global.formatDouble(totalValue) + " " + currecode + ") is not equal to the total of items price (" + Global.formatDouble(useTotal) + " " + currecode + ") plus tax (" + Global.formatDouble(usetax) + " " + currecode + ")").setPositiveButton((CharSequence) "Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
                        LinearLayout tableLayout2 = (LinearLayout) Inbox.this.container.findViewById(R.id.tablerlayout);
                        String itemprice = "";
                        for (int f = 2; f < tableLayout2.getChildCount() - 1; f++) {
                            itemprice = ((EditText) tableLayout2.getChildAt(f).findViewById(R.id.amount)).getText().toString().trim();
                            if (!itemprice.equals("")) {
                                break;
                            }
                        }
                        if (!itemprice.equals("")) {
                            dialog.show();
                            return;
                        }
                        if (tableLayout2.getChildAt(1).findViewById(R.id.amount) != null) {
                            ((EditText) tableLayout2.getChildAt(1).findViewById(R.id.amount)).setText(Global.formatDouble(totalValue - usetax));
                        }
                        return;
                    }
                    double tax2 = Global.getDouble(((EditText) Inbox.this.container.findViewById(R.id.textView8)).getText().toString());
                    try {
                        ((EditText) tableLayout.getChildAt(1).findViewById(R.id.amount)).setText(Global.formatDouble(totalValue - tax2));
                    } catch (Exception e2) {
                        ThrowableExtension.printStackTrace(e2);
                    }
                    Inbox.this.saveChanges();
                } else {
                    new AlertDialog.Builder(Inbox.this.mContext).setMessage((CharSequence) "Receipt edit is allowed only on Create/Reviewed states.").setPositiveButton((CharSequence) "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                }
            }
        });
        this.expenseinfo.setTag(Integer.valueOf(this.expenseinfo.getVisibility()));
        this.expenseinfo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int currentVisibility = Inbox.this.expenseinfo.getVisibility();
                if (((Integer) Inbox.this.expenseinfo.getTag()).intValue() != currentVisibility) {
                    Inbox.this.expenseinfo.setTag(Integer.valueOf(Inbox.this.expenseinfo.getVisibility()));
                }
            }
        });
        if (settings.getBoolean("ExInboxT", false)) {
            View target1 = ((AppCompatActivity) getContext()).findViewById(R.id.Refreshtt);
            View target2 = ((AppCompatActivity) getContext()).findViewById(R.id.Searchs);
            View target3 = ((AppCompatActivity) getContext()).findViewById(R.id.AddExpense);
            this.materialTapTargetSequence = new MaterialTapTargetSequence().addPrompt(((MaterialTapTargetPrompt.Builder) new MaterialTapTargetPrompt.Builder(getActivity()).setTarget(target3).setPrimaryText("Add Expense").setSecondaryText("Add new  Expense").setFocalPadding(R.dimen.dp60)).create(), 4000L).addPrompt(((MaterialTapTargetPrompt.Builder) new MaterialTapTargetPrompt.Builder(getActivity()).setTarget(target2).setPrimaryText("Search").setSecondaryText("Search the lastest Report based on Retailer & category").setFocalPadding(R.dimen.dp60)).create(), 4000L).addPrompt(((MaterialTapTargetPrompt.Builder) new MaterialTapTargetPrompt.Builder(getActivity()).setTarget(target1).setPrimaryText("Refresh").setSecondaryText("Refresh the  lastest Data").setFocalPadding(R.dimen.dp60)).create(), 4000L).show();
            SharedPreferences.Editor editor = this.mContext.getSharedPreferences("Settings", 0).edit();
            editor.putBoolean("ExInboxT", false);
            editor.commit();
        }
    }
}
