package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.melleria.numr.dropbox.DBRoulette;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the backup and status controls of a receipt detail view. container must be set before the
 * alert methods run, and layout and mcontext before showQuickAccessCategories, since none of them
 * is assigned here.
 */
public class ReceiptDetailCrop {

    public InboxItem mCurrentInboxItem = null;
    MemoryCache memoryCache = new MemoryCache();

    AlertDialog.Builder builder;
    static DBRoulette dbr;

    View container=null;

    View layout;
    Context mcontext = null;

    /**
     * Sets the Dropbox icon from the saved "Auto BackUp" setting and link state, then wires the
     * Dropbox button to toggle auto backup and open the Dropbox connect dialog.
     */
    public void setAutoUploadlert(final Context mContext) {

        final SharedPreferences settings = mContext.getSharedPreferences("Settings", 0);
        final SharedPreferences.Editor editor = settings.edit();

        dbr = new DBRoulette(mContext,"ReceiptDetail");
        dbr.setBackUpOption("dropbox");

        if(settings.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox")) {
            // A dbr.data equal to the disconnect label marks the account as linked, so Dropbox is
            // shown selected and the setting is saved again.
            if(!dbr.data.equals(mContext.getResources().getString(R.string.disconnect_dropbox))) {
                ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_manual);
            } else {
                ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_selected);
                ((ImageView)container.findViewById(R.id.gdrive)).setBackgroundResource(R.drawable.drive_unselected);
                editor.putString("Auto BackUp", "Dropbox");
                editor.commit();
            }
        } else {
            ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_manual);
        }

        container.findViewById(R.id.dropbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if(Global.dc.isConnectingToInternet()) {

                    // Builds a fresh view for each click because it becomes the dialog content,
                    // and a View can have only one parent.
                    dbr = new DBRoulette(mContext,"ReceiptDetail");
                    dbr.setBackUpOption("dropbox");

                    final SharedPreferences.Editor editor = settings.edit();

                    if(settings.getString("planType", "FREE").contains("PLUS") || settings.getString("planType", "FREE").contains("PRO")) {

                        // A missing key reads as "None" in the first test, so an unset setting
                        // switches to Dropbox. Dropbox switches back to None, so each tap toggles.
                        if(settings.getString("Auto BackUp", "None").toLowerCase().equals("none") || settings.getString("Auto BackUp", "Google Drive").toLowerCase().equals("google drive")) {
                            ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_selected);
                            ((ImageView)container.findViewById(R.id.gdrive)).setBackgroundResource(R.drawable.drive_unselected);
                            editor.putString("Auto BackUp", "Dropbox");
                        } else if(settings.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox") && !settings.getString("planType", "FREE").contains("FREE")) {
                            ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_manual);
                            editor.putString("Auto BackUp", "None");
                        }
                        // Committed synchronously before the thread starts, so the thread reads
                        // the new "Auto BackUp" value.
                        editor.commit();

                        final Thread thr = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject paramsData = new JSONObject();
                                try {
                                    paramsData.put("userPID", MainActivity.sUserPID);
                                    paramsData.put("defaultCurrency", settings.getString("Default Currency", "USD"));
                                    paramsData.put("defaultAccountType", settings.getString("Default Business or Travel Account", "Personal"));
                                    paramsData.put("defaultPaymentMode", settings.getString("Default Payment Method", "CreditCard"));
                                    paramsData.put("autoBackup", settings.getString("Auto BackUp", "None"));

                                    // The key is always sent, with an empty string when there is
                                    // no logo URL.
                                    if(!MainActivity.businessLogoURL.equals(""))
                                        paramsData.put("businesslogoURL", "" + MainActivity.businessLogoURL);
                                    else
                                        paramsData.put("businesslogoURL", "");

                                    // Booleans are sent as the strings "true" or "false".
                                    paramsData.put("ocr", "" + settings.getBoolean("isocron", false));
                                    paramsData.put("placesapi", "" + settings.getBoolean("isplacesapi", true));

                                    // Sends every default value, not only the backup choice, as
                                    // one "defaultValues=" form field.
                                    Global.makeServerCallJsonResponse(13, "defaultValues=" + paramsData.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }});
                        thr.start();

                    } else {
                        // For free plans only the static flag and icon toggle; nothing is written
                        // to settings or sent.
                        if(settings.getString("planType", "FREE").contains("FREE")) {
                            if(!ReceiptDetail.freeuserselectedautobackup) {
                                ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_selected);
                                ReceiptDetail.freeuserselectedautobackup = true;
                            } else {
                                ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_manual);
                                ReceiptDetail.freeuserselectedautobackup = false;
                            }
                        }
                    }

                    // Shown whenever there is a connection, whatever the plan.
                    builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(mContext.getResources().getString(R.string.alert_title_connect_dropbox));
                    builder.setView(dbr)
                            .setNegativeButton(mContext.getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();

                                    // performClick runs this listener again, so the toggle and the
                                    // dialog run once more.
                                    if(dbr.mApi.getSession().isLinked())
                                        v.performClick();

                                    if(dbr.data.equals(mContext.getResources().getString(R.string.disconnect_dropbox))) {
                                        ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_selected);
                                        ((ImageView)container.findViewById(R.id.gdrive)).setBackgroundResource(R.drawable.drive_unselected);
                                    } else
                                        ((ImageView)container.findViewById(R.id.dropbox)).setBackgroundResource(R.drawable.drop_manual);
                                }
                            }).create();

                    builder.show();
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_errormsg_nointernet), Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * Business owners can change the status by tapping it, employees only see it, and any other
     * role hides the status row.
     */
    public void setStatusChangeAlert(final Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences("Settings", 0);
        String roleName = settings.getString("RoleName", "");
        if(!roleName.equals("") && roleName.equals("BUSINESSOWNER")) {
            if(mCurrentInboxItem != null) {
                ((TextView) container.findViewById(R.id.status_value)).setText(mCurrentInboxItem.receiptStatus);
                container.findViewById(R.id.status_lay).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        final String[] stsArray = {"Pending","Approve","Reject"};
                        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("Receipt Status");

                        int selectedstslocation = 0;

                        CharSequence receiptSts = ((TextView) container.findViewById(R.id.status_value)).getText();
                        // Matches on the first letter so both the option labels ("Approve") and
                        // the stored forms ("Approved") map to the right index. The text must not
                        // be empty.
                        if(receiptSts.charAt(0) == 'P')
                            selectedstslocation = 0;
                        else if(receiptSts.charAt(0) == 'A')
                            selectedstslocation = 1;
                        else if(receiptSts.charAt(0) == 'R')
                            selectedstslocation = 2;

                        builder.setSingleChoiceItems(stsArray, selectedstslocation, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Only the on-screen label changes here.
                                if(which == 0) {
                                    ((TextView) container.findViewById(R.id.status_value)).setText("Pending");
                                } else if(which == 1) {
                                    ((TextView) container.findViewById(R.id.status_value)).setText("Approved");
                                } else if(which == 2) {
                                    ((TextView) container.findViewById(R.id.status_value)).setText("Rejected");
                                }

                                dialog.dismiss();
                            }
                        });

                        builder.create().show();
                    }
                });
            }

        } else if(!roleName.equals("") && roleName.equals("EMPLOYEE")) {
            if(mCurrentInboxItem != null) {
                ((TextView) container.findViewById(R.id.status_value)).setText(mCurrentInboxItem.receiptStatus);
            }
            // A resource id of 0 clears the background of the status row.
            container.findViewById(R.id.status_lay).setBackgroundResource(0);
        } else {
            container.findViewById(R.id.status_act_lay).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the two quick-access rows from a JSON array of objects with "value", "iconURL" and
     * "id". Entries whose value contains searchKey are kept; an empty key keeps all.
     */
    public void showQuickAccessCategories(String catstring, String searchKey) {
        LayoutInflater layoutInflater=(LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {
            // A null or empty string is read as an empty array, which leaves both rows cleared.
            if(catstring == null || catstring.equals(""))
                catstring = "[]";

            JSONArray jsonArray = new JSONArray(catstring);

            LinearLayout row1 = (LinearLayout)layout.findViewById(R.id.qaccessrow1);
            LinearLayout row2 = (LinearLayout)layout.findViewById(R.id.qaccessrow2);

            // Cleared first so that repeated searches do not add views on top of earlier results.
            row1.removeAllViews();
            row2.removeAllViews();

            for(int i = 0; i < jsonArray.length(); i++) {

                final String categorystr = jsonArray.getJSONObject(i).getString("value");
                // Only the value is lowercased, so searchKey must be lowercase and non-null. For
                // example, "foo" matches "Food" but "Foo" does not.
                if(searchKey.equals("") || categorystr.toLowerCase().contains(searchKey)) {

                    View view = layoutInflater.inflate(R.layout.alert_quick_catagories, null);
                    TextView text = (TextView)view.findViewById(R.id.grid_catagory);
                    final ImageView img = (ImageView)view.findViewById(R.id.grid_image);
                    view.findViewById(R.id.pr_img_cat).setVisibility(View.GONE);
                    Bitmap bm = null;

                    final String categoryURL = jsonArray.getJSONObject(i).getString("iconURL");
                    final String categoryID = jsonArray.getJSONObject(i).getString("id");

                    text.setText(categorystr);

                    final ImageView catimg = img;

                    // getString returns the text "null" for a JSON null, so that text counts as no
                    // icon.
                    if(!categoryURL.equals("null") && categoryURL != null && !categoryURL.equals("")) {
                        // A null entry is a placeholder left by an earlier lookup. Removing it
                        // sends this URL back through the file check and download below.
                        if(Global.mBitmapHolder.containsKey(categoryURL) && Global.mBitmapHolder.get(categoryURL) == null ) {
                            Global.mBitmapHolder.remove(categoryURL);
                        }

                        if(Global.mBitmapHolder.containsKey(categoryURL)) {

                            if(Global.mBitmapHolder.get(categoryURL) != null) {
                                // The memory cache is checked before decoding the file from disk.
                                if(memoryCache.get(categoryURL) != null)
                                    bm = memoryCache.get(categoryURL);
                                else if(memoryCache.get(categoryURL) == null && !categoryURL.equals("No Logo")) {
                                    bm = BitmapFactory.decodeFile(Global.mBitmapHolder.get(categoryURL));
                                }
                            }
                        } else {
                            String logpath = Global.chkFileAvailability(categoryURL, "Logos");
                            // Records the URL as seen before any download. The downloaded bitmap
                            // is only set on this view, not stored in the map.
                            Global.mBitmapHolder.put(categoryURL, null);

                            if(logpath == null) {
                                new AsyncTask<Void, Void, Void>() {
                                    Bitmap bm = null;
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        //Download image from URL
                                        try {
                                            bm = Global.getBitMapFromUrl(categoryURL);
                                        } catch (Exception e) {
                                            e.printStackTrace(); 
                                        } 
                                        return null;
                                    }

                                    @Override 
                                    protected void onPostExecute(Void result) { 

                                        if (bm == null) {
                                            // Falls back to the bundled no-logo image when the
                                            // download fails or returns nothing.
                                            bm = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_logo_blue);
                                        }
                                        if(bm != null) {
                                            catimg.setImageBitmap(bm);
                                        }
                                        super.onPostExecute(result);
                                    }
                                }.execute();
                            } else {
                                // A logo already on disk is decoded on this thread.
                                bm = BitmapFactory.decodeFile(logpath);
                            }
                        }
                    } else {
                        // Without an icon, a bitmap is drawn from the first letter of the
                        // category. An empty value throws here, and the outer catch then stops the
                        // loop.
                        bm = Global.drawMultipleCategory(categorystr.substring(0, 1));
                    }

                    if(bm != null)
                        catimg.setImageBitmap(bm);

                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((EditText)layout.findViewById(R.id.editText1)).setText(categorystr);
                            ((EditText)layout.findViewById(R.id.editText2)).setText(categoryID);
                            ((EditText)layout.findViewById(R.id.editText3)).setText(categoryURL);

                            restoredefaultcat(-1);

                            InputMethodManager inputMgr = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if(inputMgr != null)
                                inputMgr.hideSoftInputFromWindow(((EditText)layout.findViewById(R.id.editText1)).getWindowToken(), 0);
                        }
                    });

                    // The theme's selectable background gives the tile pressed-state feedback.
                    int[] attrs = new int[] { R.attr.selectableItemBackground };
                    TypedArray ta = mcontext.obtainStyledAttributes(attrs);
                    int drawableFromTheme = ta.getResourceId(0, 0);

                    view.setBackgroundResource(drawableFromTheme);

                    // the first five entries of the list go to the first row
                    if(i < 5)
                        row1.addView(view);
                    else
                        row2.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
