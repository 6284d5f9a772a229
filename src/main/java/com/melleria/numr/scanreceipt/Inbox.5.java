package com.melleria.numr.scanreceipt;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the inbox list screen. It loads receipts in pages, filters them by plan and keeps a
 * serialized copy of the first 40.
 */
public class Inbox extends ReceiptDetail {  
    TextView Date;
    ArrayList<InboxItem> mTempReceiptList = null;
    ArrayList<InboxItem> mReceiptList = null;
    InboxAdaptor mInboxAdaptor = null;
    /**
     * The start and end indexes span the first page of 60 items, 0 to 59.
     */
    int mStartIndex = 0;
    int mEndIndex = 59;
    ListView mInboxListView = null;
    View mFooterView = null;
    Context mContext = null;
    public static boolean movetoreceiptdetail;
    /**
     * Compared against 320 together with landscape orientation to decide when to open a receipt
     * beside the list.
     */
    int displayHeight = 322;
    boolean endReached = false;
    /**
     * Maps a start date to the items hidden under it. startDates holds the same keys in sorted
     * order.
     */
    HashMap<Date, ArrayList<InboxItem>> shrinkMap = new HashMap<Date, ArrayList<InboxItem>>();
    ArrayList<Date> startDates = new ArrayList<Date>();
    boolean loadinpoxprogress;
    View expenseinfo = null;
    Date lastDate = null;
    JSONArray jaoff = null;
    SharedPreferences settings = null;
    boolean isSearchCall = false;
    boolean stopLoadMoreServerCall = false;
    Spinner empspinner=null;

    /**
     * One task serves inbox loads (5, 14), deletes (10, 47) and the approval calls (43, 44, 45).
     * callIndex must be set before execute. doInBackground runs off the UI thread and
     * onPostExecute runs on it.
     */
    public class Signin extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // Checked first, so a rejected-list request wins over the local and online paths.
                if (callIndex == 5 && FragmentViewContainer.rejectedcall == true) {
                    result = Global.makeServerCallJsonResponse(46, params[0]);
                    // Reset to 5 so that onPostExecute handles this as an inbox load, whichever of
                    // 38, 39 or 42 was actually sent.
                    callIndex = 5;
                } else if (callIndex == 5 && islocal == true && !Global.isGPSInprogress) {
                    Global.startUploadPendingReceipt();
                    result = Global.readFile("cache", "InboxCache");
                } else if (callIndex == 5 && Global.dc.isConnectingToInternet()) {
                    // With no selected employee, only the EMPLOYEE role is narrowed to its own
                    // user id. Other roles keep 5 unchanged.
                    String roleName = settings.getString("RoleName", "");
                    if (empspinner.getSelectedItem() != null) {
                        if (((String) empspinner.getSelectedItem()).equals("All Employees"))
                            callIndex = 39;
                        else {
                            callIndex = 42;
                            // The selected spinner text is appended as the userId query value.
                            params[0] = params[0] + "&userId=" + (String) empspinner.getSelectedItem();
                        }
                    } else {
                        if (!roleName.equals("") && roleName.equals("EMPLOYEE")) {
                            callIndex = 38;
                            params[0] = params[0] + "&userId=" + MainActivity.sUsername;
                        }
                    }
                    result = Global.makeServerCallJsonResponse(callIndex, params[0]);
                    // The call index was switched to 38, 39 or 42 only for this request. Restoring
                    // 5 here keeps onPostExecute on the inbox-list branch.
                    callIndex = 5;
                } else if ((callIndex == 14 || callIndex == 43 || callIndex == 44 || callIndex == 45 || callIndex == 10 || callIndex == 47)) {
                    // These calls go straight to the server with params[0] unchanged.
                    result = Global.makeServerCallJsonResponse(callIndex, params[0]);
                } else {
                    // Any other call index, including -1, just reads the cached inbox.
                    result = Global.readFile("cache", "InboxCache");
                }
            } catch (Exception e) {
                // On failure, the exception text becomes the result. onPostExecute then fails to
                // parse it and falls back to the cache.
                if (e.getMessage() != null) {
                    result = e.getMessage();
                }
                e.printStackTrace();
            }
            return result;
        }

        android.app.ProgressDialog dialog = null;
        boolean isFirst20Items = false;
        boolean islocal = false;
        ArrayList<InboxItem> mReceiptListLocal = null;
        int deleteIndex;

        @Override
        protected void onPostExecute(String result) {
            String status = "Error";
            String message = result;
            FragmentViewContainer.mngfarg.finishRefreshProgresh();

            if ((callIndex == 5 || callIndex == 14 || callIndex == 38 || callIndex == 42 || callIndex == 39)) {
                JSONArray receiptarray = null;
                try {
                    JSONArray array;
                    try {
                        array = new JSONArray(result);
                    } catch (JSONException je) {
                        // Fall back to the cached inbox when the response is not a receipt list
                        String cached = Global.readFile("cache", "InboxCache");
                        // An empty cache becomes one empty inner list. That way getJSONArray(0)
                        // below still succeeds, and the empty-inbox check further down can match
                        // "[[]]".
                        if (cached.equals(""))
                            cached = "[[]]";
                        message = cached;
                        array = new JSONArray(message);
                    }
                    // The receipt list is the first element of the outer array.
                    receiptarray = array.getJSONArray(0);
                    JSONArray array1 = array.getJSONArray(0);
                    // First page: the raw response is cached only when online and no background
                    // thread is running. The page is then passed through addReceiptToUpload, and
                    // that result replaces jaoff.
                    if (isFirst20Items == true) {
                        if (Global.dc.isConnectingToInternet() && Global.isThreadInprogress == false)
                            Global.writeFile(array.toString(), "cache", "InboxCache");
                        receiptarray = Global.getInstance().addReceiptToUpload(array.getJSONArray(0));
                        jaoff = receiptarray;
                    } else {
                        // Later pages are appended to jaoff, so it grows across pages.
                        if (jaoff == null)
                            jaoff = new JSONArray();
                        receiptarray = array.getJSONArray(0);
                        // Worked example: mStartIndex 60 and a page of 45 receipts give mEndIndex
                        // = 60 + 45 - 1 = 104.
                        mEndIndex = mStartIndex + receiptarray.length() - 1;
                        for (int i = 0; i < receiptarray.length(); i++) {
                            jaoff.put(receiptarray.getJSONObject(i));
                        }
                    }
                    if (isFirst20Items == true && callIndex == 5) {
                        // Only the first page of a 5 load starts from an empty list. Later pages
                        // and 14 calls add to what is already there.
                        mTempReceiptList.clear();
                    }
                    // Counts the raw page, before pending uploads are merged in. A full page of 60
                    // means more may follow, but only while online with no background thread
                    // running; otherwise the list is treated as finished.
                    if (array1.length() >= 60) {
                        if (Global.dc.isConnectingToInternet() && Global.isThreadInprogress == false)
                            endReached = false;
                        else
                            endReached = true;
                    } else
                        endReached = true;

                    for (int i = 0; i < receiptarray.length(); i++) {
                        try {
                            InboxItem inboxItem = Global.getInboxItem(receiptarray.getJSONObject(i));

                            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                            Date now = new Date();
                            String CurrentDate = format.format(inboxItem.date);

                            // The cutoff is one second past midnight today, moved back one year.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 1);
                            calendar.add(Calendar.YEAR, -1);
                            Date newDate = calendar.getTime();
                            String newDateNewFormat = format.format(newDate);
                            String[] currentDate1 = CurrentDate.split("\\/");
                            String CurrentMonth = currentDate1[0];
                            String CurrentDay = currentDate1[1];
                            String CurrentYear = currentDate1[2];
                            String[] previousDate1 = newDateNewFormat.split("\\/");
                            String PreviousMonth = previousDate1[0];
                            String PreviousDay = previousDate1[1];
                            String PreviousYear = previousDate1[2];

                            if (inboxItem.date != null) {
                                try {
                                    String planType = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("planType", "FREE");
                                    if (planType.equals("FREE") || planType.equals("ACCOUNTANTFREE")||planType.equals("BUSINESSFREE")) {
                                        // Free plans keep only receipts strictly between the
                                        // cutoff and now. Every older or future receipt shows its
                                        // own toast.
                                        if (inboxItem.date.after(newDate) && inboxItem.date.before(now)) {
                                            // Remove-then-add keeps one entry per item, as matched
                                            // by InboxItem.equals, so reloading a page does not
                                            // list a receipt twice.
                                            mTempReceiptList.remove(inboxItem);
                                            mTempReceiptList.add(inboxItem);
                                        } else {

                                            if (planType.equals("ACCOUNTANTFREE"))
                                                Toast.makeText(mContext, "Previous year data shown only for PLUS/PRO users", Toast.LENGTH_LONG).show();
                                            else
                                                Toast.makeText(mContext, "Previous year data shown only for Basic/PLUS/PRO users", Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        mTempReceiptList.remove(inboxItem);
                                        mTempReceiptList.add(inboxItem);
                                    }
                                } catch (Exception e) {
                                    System.out.print(e);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Collections.sort(mTempReceiptList);
                    if (mTempReceiptList.size() > 0) {
                        // Global.mReceiptList now refers to this same list object, so later
                        // changes here are visible through it.
                        if (callIndex == 5)
                            Global.mReceiptList = mTempReceiptList;
                        // Taken after sorting, so this is the date of the last item in sort order.
                        lastDate = mTempReceiptList.get(mTempReceiptList.size() - 1).date;
                        mReceiptListLocal = addHeader(true, mTempReceiptList);

                        if (isFirst20Items == true) {
                            // This writes up to 40 items to InboxObjCache.ser, skipping any whose
                            // upload_status is "loading" or contains "tryagain". It only writes
                            // when the "[ALL]" account type is selected, and it reads
                            // mTempReceiptList from this thread while the UI thread also uses it.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    ArrayList<InboxItem> cacheInboxItem = new ArrayList<InboxItem>();
                                    int size = mTempReceiptList.size() < 40 ? mTempReceiptList.size() : 40;
                                    for (int index = 0; index < size; index++) {
                                        if (!mTempReceiptList.get(index).upload_status.equals("loading") && !mTempReceiptList.get(index).upload_status.contains("tryagain") )
                                            cacheInboxItem.add(mTempReceiptList.get(index));
                                    }
                                    if(FragmentViewContainer.accountTypeSelected.toString().equals("[ALL]")) {
                                        try {
                                            File file = new File(Global.extStorageDirectory + "/" + Global.APP_FOLDER + "/");
                                            file.mkdirs();
                                            File file2 = new File(file, "InboxObjCache.ser");
                                            FileOutputStream fout = new FileOutputStream(file2);
                                            ObjectOutputStream oos = new ObjectOutputStream(fout);
                                            oos.writeObject(cacheInboxItem);
                                            oos.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).start();
                        }
                        try {
                            Collections.sort(startDates);
                            // After addHeader rebuilds the rows, each collapsed group is re-keyed
                            // by the startdate of the row just before its first item. Its items
                            // are then removed again, so the group stays collapsed. The first
                            // sorted key is not carried over. Any exception skips the re-keying
                            // and leaves both collections as they were.
                            ArrayList<Date> udpatedstartDates = new ArrayList<Date>();
                            HashMap<Date, ArrayList<InboxItem>> udpatedshrinkMap = new HashMap<Date, ArrayList<InboxItem>>();
                            for (int i = 1; i < startDates.size(); i++) {
                                ArrayList<InboxItem> ll = new ArrayList<InboxItem>();
                                ll = shrinkMap.get(startDates.get(i));
                                Date startdate = mReceiptListLocal.get(mReceiptListLocal.indexOf(ll.get(0)) - 1).startdate;
                                mReceiptListLocal.removeAll(ll);
                                udpatedshrinkMap.put(startdate, ll);
                                udpatedstartDates.add(startdate);
                            }
                            shrinkMap.clear();
                            shrinkMap.putAll(udpatedshrinkMap);
                            startDates.clear();
                            startDates.addAll(udpatedstartDates);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // An empty result overwrites the serialized cache with an empty list,
                            // so older items are not read back later.
                            ArrayList<InboxItem> cacheInboxItem = new ArrayList<InboxItem>();
                            File file = new File(Global.extStorageDirectory + "/" + Global.APP_FOLDER + "/");
                            file.mkdirs();
                            File file2 = new File(file, "InboxObjCache.ser");
                            FileOutputStream fout = new FileOutputStream(file2);
                            ObjectOutputStream oos = new ObjectOutputStream(fout);
                            oos.writeObject(cacheInboxItem);
                            oos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Auto-selects the first receipt row, at index 1 or 2. Rows with a non-null
                    // headername are section headers.
                    if (isFirst20Items == true && mTempReceiptList.size() > 0 && mReceiptListLocal.size() > 1 && mCurrentInboxItem == null) {
                        if (mReceiptListLocal.get(1).headername == null)
                            mCurrentInboxItem = mReceiptListLocal.get(1);
                        else {
                            if (mReceiptListLocal.get(2).headername == null)
                                mCurrentInboxItem = mReceiptListLocal.get(2);
                        }
                        // Because && binds tighter than ||, movetoreceiptdetail alone is enough to
                        // open the first receipt. The display-height and landscape test only
                        // matters when that flag is false.
                        if (displayHeight > 320 && getOrientatinInt() == Configuration.ORIENTATION_LANDSCAPE || movetoreceiptdetail==true) {
                            String ImageUrl = null;
                            if (mReceiptListLocal.get(1).headername == null) {
                                mInboxListView.performItemClick(mInboxListView, 1, mInboxListView.getItemIdAtPosition(1));
                                mCurrentInboxItem = mReceiptListLocal.get(1);
                                ImageUrl = mReceiptListLocal.get(1).thumbURL;
                            } else {
                                if (mReceiptListLocal.get(2).headername == null) {
                                    mInboxListView.performItemClick(mInboxListView, 2, mInboxListView.getItemIdAtPosition(2));
                                    mCurrentInboxItem = mReceiptListLocal.get(2);
                                    ImageUrl = mReceiptListLocal.get(2).thumbURL;
                                }
                            }
                            if (ImageUrl != null) {
                                String url = getReceiptThumbUrl(ImageUrl);
                                // Starts a thumbnail download only when no bitmap is held for that
                                // URL.
                                if (!Global.mBitmapHolder.containsKey(url)) {
                                    com.melleria.numr.scanreceipt.DownloadImage dc = new com.melleria.numr.scanreceipt.DownloadImage();
                                    dc.setCallIndex(-1);
                                    dc.execute(url);
                                }
                            }

                            // This is a one-shot flag, cleared once the first receipt has been
                            // opened.
                            if (movetoreceiptdetail==true)
                                movetoreceiptdetail=false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // When parsing failed, the server's response.message replaces the text
                        // handed to super.onPostExecute.
                        JSONObject object = new JSONObject(message).getJSONObject("response");
                        message = object.getString("message");
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
                // The empty-inbox screen applies only to the first page. message equals "[[]]"
                // only when the fallback cache was empty or held exactly that.
                if (message != null && message.equals("[[]]") && mStartIndex == 0) {
                    if(callIndex == 5){
                        String roleName = settings.getString("RoleName", "");
                        if (!roleName.equals("") && roleName.equals("BUSINESSOWNER")) {
                            if (expenseinfo != null)
                                expenseinfo.setVisibility(View.GONE);
                            mInboxListView.setVisibility(View.GONE);
                        } else {
                            container.findViewById(R.id.inboxpage).setVisibility(View.GONE);
                            container.findViewById(R.id.textView1).setVisibility(View.VISIBLE);
                        }
                    }
                }

                // The footer is removed first. It is then added back only when more data may
                // exist; otherwise further load-more calls are blocked.
                stopLoadMoreServerCall = false;
                mInboxListView.removeFooterView(mFooterView);
                Log.e("", "INBOX:endReached value" + endReached);
                if (endReached == true) {
                    stopLoadMoreServerCall = true;
                } else {
                    if (mInboxListView.getFooterViewsCount() == 0) {
                        ((TextView) mFooterView.findViewById(R.id.footer_textView)).setText("Click to Load more data....");
                        ((ProgressBar) mFooterView.findViewById(R.id.progressBar1)).setVisibility(View.GONE);
                        mInboxListView.addFooterView(mFooterView);
                    }
                }
                Collections.sort(mTempReceiptList);
                // The adapter switches to the rebuilt rows only when at least one receipt survived
                // filtering.
                if (mReceiptListLocal != null && mTempReceiptList.size() > 0) {
                    mReceiptList = mReceiptListLocal;
                    mInboxAdaptor.notifyDataSetChanged();
                    showViews();
                }

                // In wide landscape, a 14 load goes straight on to the edit view.
                if (callIndex == 14 && displayHeight > 320 && getOrientatinInt() == Configuration.ORIENTATION_LANDSCAPE) {
                    showEditReceipt();
                }
                if (isFirst20Items == true && mTempReceiptList.size() > 0 && mReceiptList.size() > 1)
                    showViews();
                if (mInboxAdaptor.getCount() == 0) {
                    String roleName = settings.getString("RoleName", "");
                    if (!roleName.equals("") && roleName.equals("BUSINESSOWNER")) {
                        if (expenseinfo != null)
                            expenseinfo.setVisibility(View.GONE);
                        mInboxListView.setVisibility(View.GONE);
                    } else {
                        container.findViewById(R.id.inboxpage).setVisibility(View.GONE);
                        container.findViewById(R.id.textView1).setVisibility(View.VISIBLE);
                    }
                }
                // The superclass receives message, which may be the cache text or the server's
                // error text rather than the raw result.
                super.onPostExecute(message);
            } else if (callIndex == 10) {
                try {
                    JSONObject object = new JSONObject(result).getJSONObject("response");
                    if(object.has("deletereceiptstatus")) {
                        status = object.getString("deletereceiptstatus");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status.equals("1")) {
                    Settings.updatedashboardchart = true;
                    // A deleteIndex of -1 reloads the whole inbox. Any other value is a position
                    // in mReceiptList, header rows included, and the row is removed locally.
                    if (deleteIndex == -1) {
                        Toast.makeText(mContext, "Receipt deleted successfully.", Toast.LENGTH_SHORT).show();
                        loadinpoxprogress = false;
                        refreshInbox(true);
                    } else {
                        InboxItem itemtodeleteInboxItem=mReceiptList.remove(deleteIndex);
                        mCurrentInboxItem = null;
                        mTempReceiptList.remove(itemtodeleteInboxItem);
                        mReceiptList = addHeader(true, mTempReceiptList);
                        mInboxAdaptor.notifyDataSetChanged();
                        Global.isReportContentChanged = true;
                        Toast.makeText(mContext, "Receipt deleted successfully.", Toast.LENGTH_SHORT).show();
                        if (expenseinfo.getVisibility() != View.GONE && getOrientatinInt() == Configuration.ORIENTATION_LANDSCAPE) {
                            int index = deleteIndex;
                            // Header rows are skipped so that the receipt now at the deleted
                            // position is opened. If none is left, the inbox is shown instead.
                            while (index < mReceiptList.size() && mReceiptList.get(index).headername != null) {
                                ++index;
                            }
                            if(index < mReceiptList.size()&&mReceiptList.get(index)!=null) {
                                mInboxListView.performItemClick(mInboxListView, index, mInboxListView.getItemIdAtPosition(index));
                            } else {
                                loadinpoxprogress = false;
                                showInbox();
                            }
                        } else {
                            loadinpoxprogress = false;
                            showInbox();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<InboxItem> cacheInboxItem = new ArrayList<InboxItem>();
                                int size = mTempReceiptList.size() < 40 ? mTempReceiptList.size() : 40;
                                for (int index = 0; index < size; index++) {
                                    if (!mTempReceiptList.get(index).upload_status.equals("loading") && !mTempReceiptList.get(index).upload_status.contains("tryagain") )
                                        cacheInboxItem.add(mTempReceiptList.get(index));
                                }
                                cacheInboxItem.remove(itemtodeleteInboxItem);
                                try {
                                    File file = new File(Global.extStorageDirectory + "/" + Global.APP_FOLDER + "/");
                                    file.mkdirs();
                                    File file2 = new File(file, "InboxObjCache.ser");
                                    FileOutputStream fout = new FileOutputStream(file2);
                                    ObjectOutputStream oos = new ObjectOutputStream(fout);
                                    oos.writeObject(cacheInboxItem);
                                    oos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                } else
                    Toast.makeText(mContext, "Deletion failed", Toast.LENGTH_SHORT).show();
            } else if (callIndex == 47) {
                try {
                    JSONObject object = new JSONObject(result).getJSONObject("response");
                    if (object.has("deletereceiptstatus")) {
                        status = object.getString("deletereceiptstatus");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status.equals("1")) {
                    loadinpoxprogress = false;
                    refreshInbox(true);
                    Toast.makeText(mContext, "Receipt deleted successfully.", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(mContext, "Deletion failed", Toast.LENGTH_SHORT).show();
            } else if ((callIndex == 44 || callIndex == 45 || callIndex == 43)) {
                try {
                    JSONObject object = new JSONObject(result).getJSONObject("response");
                    if (object.has("status")) {
                        status = object.getString("status");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status.equals("1")) {
                    loadinpoxprogress = false;
                    refreshInbox(true);
                    if (callIndex == 43)
                        Toast.makeText(mContext, "Send for approval success.", Toast.LENGTH_SHORT).show();
                    else if (callIndex == 44)
                        Toast.makeText(mContext, "Approved successfully.", Toast.LENGTH_SHORT).show();
                    else if (callIndex == 45)
                        Toast.makeText(mContext, "Rejected successfully.", Toast.LENGTH_SHORT).show();
                }else {
                    if (callIndex == 43)
                        Toast.makeText(mContext, "Send for approval failed.", Toast.LENGTH_SHORT).show();
                    else if (callIndex == 44)
                        Toast.makeText(mContext, "Approval failed.", Toast.LENGTH_SHORT).show();
                    else if (callIndex == 45)
                        Toast.makeText(mContext, "Reject failed.", Toast.LENGTH_SHORT).show();
                }
            }
            // The dialog is dismissed and the busy flag cleared on every branch, including unknown
            // call indexes.
            if (dialog != null)
                dialog.dismiss();
            // The list spinner is hidden only for inbox loads and searches.
            if (callIndex == 5 || isSearchCall) {
                container.findViewById(R.id.inboxlist_progress).setVisibility(View.INVISIBLE);
            }
            loadinpoxprogress = false;
        }

        /**
         * The default -1 matches no branch in onPostExecute; it only reads the cache.
         */
        int callIndex = -1;

    }



}
